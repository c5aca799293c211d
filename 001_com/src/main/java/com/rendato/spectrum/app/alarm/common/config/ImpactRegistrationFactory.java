package com.rendato.spectrum.app.alarm.common.config;

import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.preferences.GenericListFilterPreference;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

//----------------------------------------------------------------------------
/**
 *  Keeps track of the installed ImpactRegistrationConfigs (which in turn
 *  keep track of the different types of impacts that can go into an alarm).
 */

public class
ImpactRegistrationFactory
    extends AbstractConfigFactory
    implements ContextObject
{
    //------------------------------------------------------------------------
    /**
     *  The context attribute name and scope for the ImpactRegistrationFactory
     */
    public static final String ATTRIBUTE_NAME =
	      "com.rendato.alarm.config.impactRegistrationFactory";
    public static final String ATTRIBUTE_SCOPE = "global";

    //------------------------------------------------------------------------
    /**
     *  The name of the request-scope object holding the parse context used
     *  when creating this factory.
     */

    public static final String PARSE_CONTEXT_PARAM =
            "ImpactRegistrationFactory.PARSE_CONTEXT";

    //------------------------------------------------------------------------
    /**
     *  The tag for the parse context exception (will be looked up in a resource
     *  file).
     */

    private static final String PARSE_CONTEXT_EX_TAG =
            "UnableToFindTableParseContextException";

    //------------------------------------------------------------------------
    /**
     *  Initialize the impact registry (using the app-config file).
     *
     *  @param              context                     The application context
     *                                                    (may be in a different
     *                                                    subapp from this
     *                                                    object).
     *  @param              id                          The id of this factory.
     *
     *  @exception          ContextException
     *                          Thrown if there is an exception creating the
     *                          factory (i.e. trying to find the parse context).
     */

    public
    ImpactRegistrationFactory(ApplicationContext context,
                              String             id)
        throws ContextException
    {
        super(context, id);

        String[]      subAppNames = context.getSubAppNames();
        // The parse context must already be in request scope when the factory is constructed.
        // Without it, the constructor throws before any subapp is parsed, so no half-filled
        // factory is created.
        ParseContext  parseContext =
            (ParseContext) context.getObject(PARSE_CONTEXT_PARAM,
                "request");

        if (parseContext != null) {
            // Subapps are parsed in the order getSubAppNames returns them. This order decides the
            // sequence of registrations that share a position.
            for (int i = 0; i < subAppNames.length; i++) {
                parseAppConfig(subAppNames[i], context,
                               parseContext);
            }
        } else {
            throw new
                ContextException(PARSE_CONTEXT_EX_TAG,
                                 id,
                                 "global",
                                 ImpactRegistrationFactory.class.
                                     getName());
        }
    }

    //------------------------------------------------------------------------
    /**
     *  This is the method required by ContextObject. This class is always
     *  started upon construction, so this method does nothing.
     */

    public void
    start(ApplicationContext context)
      throws ContextException
    {
    }

    //------------------------------------------------------------------------
    /**
     *  This is the method required by ContextObject. This class is always
     *  started upon construction, so this method always returns true.
     *
     *  @return             True (always).
     */

    public boolean
    isStarted()
    {
        return true;
    }
    
    //------------------------------------------------------------------------
    /**
     *  This is the method required by ContextObject. Since this class isn't
     *  resource-intensive, there's no point in stopping it, so this method
     *  does nothing.
     */

    public void
    stop()
    {
    }

    //------------------------------------------------------------------------
    /**
     *  Parse the app-config file for impact registrations. Any error is
     *  logged rather than thrown.
     *
     *  @param              appName            The application to look under.
     *  @param              context            The application context.
     *  @param              parseContext       The parse context.
     *
     *  @exception          ContextException
     */

    private void
    parseAppConfig(String             appName,
                   ApplicationContext context,
                   ParseContext       parseContext)
        throws ContextException
    {
        try {
            // Any context class whose name contains ServletApplicationContext counts as a servlet
            // context.
            String contextClass = context.getClass ().getName ();
            // Table configs are not parsed within a servlet context.
            boolean parseTableConfigs =
                (contextClass.
                 indexOf ("ServletApplicationContext") == -1);
            // A subapp with no context or no application config adds nothing and raises no error.
            ApplicationContext appContext = context.getSubAppContext(appName);
            TableConfigFactory tableConfigFactory = null;

            if (appContext != null) {
                ApplicationConfig appConfig = (ApplicationConfig)
                    ContextFactory.
                    getContextObject("com.rendato.util.config.applicationConfig",
                                     "sub-application",
                                     appContext);
                if (appConfig != null) {
                    if (parseTableConfigs) {
                        // The table config factory is built against the outer context, while
                        // registrations are parsed with the subapp's context.
                        tableConfigFactory = (TableConfigFactory)
                            ContextFactory.
                            constructContextObject("com.rendato.util.table.config.tableConfigFactory",
                                                   "sub-application",
                                                   context);
                    }

                    Iterator                  iter =
                        appConfig.getElementIterator(
                            ImpactRegistrationConfig.XML_TAG_NAME);
                    // A null iterator is treated as no impact-registration elements.
                    while ((iter != null) && iter.hasNext()) {
                        Element                   elem = (Element) iter.next();
                        try {
                            ImpactRegistrationConfig regConfig =
                                new ImpactRegistrationConfig(
                                              elem, parseContext, appContext,
                                              tableConfigFactory);
                            addImpactRegistrationToList(regConfig);
                        } catch(ConfigException e) {
                            // Only a ConfigException skips just this element. Any other exception,
                            // such as NumberFormatException from a bad key, goes to the outer
                            // catch and ends parsing for the rest of this subapp.
                            ErrorLog.log("Not adding config to list due to: "
                                         + e.getMessage());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Catching Throwable keeps one subapp's failure to a log entry. The constructor then
            // goes on to the next subapp.
            ErrorLog.logException(ImpactRegistrationConfig.class,
                                  "parseErr",
                                  new Object[] {appName}, t, false);
        }
    }

    /**
     * This private method takes in an ImpactRegistrationConfig and 
     * inserts it into the list, ordered by position. It goes before the
     * first entry whose position is not lower, otherwise at the end.
     * @param impact - the impact to add to the registry list
     */
    private void addImpactRegistrationToList(ImpactRegistrationConfig impact) {
        boolean added = false;
        ListIterator li = registryList.listIterator();
        while (li.hasNext()) {
            ImpactRegistrationConfig next = (ImpactRegistrationConfig) li.next();
            // Using <= puts a new entry before any existing entries with the same position. For
            // example, adding a 5 to [1, 5, 9] gives [1, 5(new), 5, 9]. Among equal positions, the
            // entry parsed later comes first.
            if (impact.getPosition() <= next.getPosition()) {
                added = true;
                // After next(), previousIndex() is the index of the entry just read, so the insert
                // lands in front of it. Breaking right after the add stops the iterator from
                // advancing over a changed list, which would throw
                // ConcurrentModificationException.
                registryList.add(li.previousIndex(), impact);
                break;
            } 
        }
        if (!added) {
            registryList.add(impact);
        }

    }
    
    public int
    size()
    {
        return registryList.size();
    }

    ImpactRegistrationConfig
    getRegistrationByIndex(int index)
    {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException instead of returning null.
        return (ImpactRegistrationConfig) registryList.get(index);
    }

    ImpactRegistrationConfig
    getRegistrationByType(long type)
    {
        ImpactRegistrationConfig regConfig = null;
        Iterator impactIter = registryList.iterator();

        while (impactIter.hasNext()) {
            ImpactRegistrationConfig testConfig =
                (ImpactRegistrationConfig) impactIter.next();
            // If several registrations share a key, the first one in position order wins.
            if (testConfig.getKey() == type) {
                regConfig = testConfig;
                break;
            }
        }

        return regConfig;
    }

    ImpactRegistrationConfig
    getRegistrationByTitleTag(String title)
    {
        ImpactRegistrationConfig regConfig = null;
        Iterator impactIter = registryList.iterator();

        while (impactIter.hasNext()) {
            ImpactRegistrationConfig testConfig =
                (ImpactRegistrationConfig) impactIter.next();
            // If several registrations share a title tag, the first one in position order wins.
            if (testConfig.getTitleTag().equals(title)) {
                regConfig = testConfig;
                break;
            }
        }

        return regConfig;
    }

    public ImpactRegistrationConfig
    getRegistrationByIndex(int                index,
                           ApplicationContext context)
    {
        ImpactRegistrationConfig regConfig = null;
        // The user name may be null. The authorization check does not examine it.
        String      user = context.getParameter("user.name",
                                                "request");

        ImpactRegistrationConfig testConfig = getRegistrationByIndex(index);
        if ((testConfig != null) && testConfig.isUserAuthorizedFor(user)) {
            regConfig = testConfig;
        }

        return regConfig;
    }

    public ImpactRegistrationConfig
    getRegistrationByType(long                type,
                          ApplicationContext context)
    {
        ImpactRegistrationConfig regConfig = null;
        String      user = context.getParameter("user.name",
                                                "request");

        ImpactRegistrationConfig testConfig = getRegistrationByType(type);
        if ((testConfig != null) && testConfig.isUserAuthorizedFor(user)) {
            regConfig = testConfig;
        }

        return regConfig;
    }

    public ImpactRegistrationConfig
    getRegistrationByTitleTag(String                title,
                              ApplicationContext context)
    {
        ImpactRegistrationConfig regConfig = null;
        String      user = context.getParameter("user.name",
                                                "request");

        ImpactRegistrationConfig testConfig = getRegistrationByTitleTag(title);
        if ((testConfig != null) && testConfig.isUserAuthorizedFor(user)) {
            regConfig = testConfig;
        }

        return regConfig;
    }

    public Iterator
    iterator(ApplicationContext context)
    {
        // Each call builds a new filtered snapshot for the current user and preference.
        return (new PreferenceImpactTypeIterator(registryList, context));
    }

    //------------------------------------------------------------------------
    /**
     *  Returns the XML representation of this registry.
     *
     *  @return             The XML representation.
     */

    public String
    toString()
    {
        StringBuffer sb = new StringBuffer ();

        sb.append("<impact-registration-list>");
        Iterator impactIter = registryList.iterator();

        while (impactIter.hasNext()) {
            sb.append('\n').append(impactIter.next().toString());
        }
        sb.append("\n</impact-registration-list>");

        return sb.toString();
    }

    //------------------------------------------------------------------------
    /**
     *  List holding all registered impact types.
     */

    private List registryList =
        Collections.synchronizedList(new ArrayList());

    // PreferenceImpactTypeIterator iterates over the registered impact
    // types allowed by the user's impact-type preference (if any) and
    // authorization.
    class PreferenceImpactTypeIterator implements Iterator {

        private Iterator allowedImpactTypeIterator;

        private String PREFERENCE_ATTRIBUTE_NAME =
            GenericListFilterPreference.generateContextName("impact-type-preference");

        PreferenceImpactTypeIterator(List registryList, ApplicationContext context)
        {

            //get the impact filter preference, if there is one.
            GenericListFilterPreference preferenceList = null;
            try {
                preferenceList =
                    (GenericListFilterPreference) ContextFactory.
                    getContextObject(PREFERENCE_ATTRIBUTE_NAME, "session",
                                     context);
            } catch (Exception ex) {
                // If the preference cannot be read, the failure is printed and the iterator
                // behaves as if there were no preference.
                ex.printStackTrace();
            }

            // This is a copy taken at construction and kept in registry order. Registrations added
            // later are not seen, and remove() leaves the registry unchanged.
            List impactTypeList = new ArrayList();

            // Get User Name.
            String user = context.getParameter("user.name", "request");

            // A preference that exists but is not usable is treated the same as a missing one.
            if (preferenceList != null && preferenceList.isUsable()) {
                //The preference is in use in this iterator.

                if (preferenceList.isAnOptInList()) {
                    //The impacts in this preference are those we opt-in.
                    Iterator registryListIter = registryList.iterator();

                    while (registryListIter.hasNext()) {
                        ImpactRegistrationConfig regConfig =
                            (ImpactRegistrationConfig) registryListIter.next();

                        // Preference entries are matched against title tags, not keys.
                        if (preferenceList.contains(regConfig.getTitleTag())) {
                            if (regConfig.isUserAuthorizedFor(user)) {
                                impactTypeList.add(regConfig);
                            }
                        }
                    }
                } else {
                    //The list is an opt-out list.

                    Iterator registryListIter = registryList.iterator();

                    while (registryListIter.hasNext()) {
                        ImpactRegistrationConfig regConfig =
                            (ImpactRegistrationConfig) registryListIter.next();

                        if (!preferenceList.contains(regConfig.getTitleTag())) {
                            if (regConfig.isUserAuthorizedFor(user)) {
                                impactTypeList.add(regConfig);
                            }
                        }
                    }
                }
            } else {
                //No preference in use, only filter by authorization.
                Iterator registryListIter = registryList.iterator();
                while (registryListIter.hasNext()) {
                    ImpactRegistrationConfig regConfig =
                        (ImpactRegistrationConfig) registryListIter.next();
                    if (regConfig.isUserAuthorizedFor(user)) {
                        impactTypeList.add(regConfig);
                    }
                }
            }
            allowedImpactTypeIterator = impactTypeList.iterator();
        }

        public boolean hasNext() {
            return allowedImpactTypeIterator.hasNext();
        }

        public Object next() {
            return allowedImpactTypeIterator.next();
        }

        public void remove() {
        }
    }
}
