/*
 * Client-side type hierarchy repository that gets its data from a shared client update poller. The
 * constructor builds the poller, and start() starts it, registers for reconnects and waits for the
 * first data, which goes through dataUpdated just like later pushes. dataUpdated merges types,
 * per-locale resource overrides, relationship types, propagation defaults, enums and the default
 * locale, then sets the shared load flag to loaded and wakes any waiters. stop() sets the same
 * flag to stopped, and isLoaded and waitForLoad read it under its own monitor.
 * updateClassSignificance sends changes over HTTP and copies them into cached types only when no
 * error comes back.
 */
package com.rendato.spectrum.app.topo.client.typehierarchy;

import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.client.util.ReconnectListener;
import com.rendato.spectrum.app.swing.widget.RegexInputVerifier;
import com.rendato.spectrum.app.topo.common.typehierarchy.AbstractTypeHierarchyRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeHierarchyClientConfiguration;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMTypeHierarchyUpdate;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.web.model.ServerDataUpdate;
import com.rendato.util.MutableInt;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.InputVerifier;

/**
 * The client-side repository for type hierarchy.
 */
public class TypeHierarchyRepositoryClient extends AbstractTypeHierarchyRepository implements ClientUpdateListener, ReconnectListener,
    UserPrivilegeListener {
    /**
     * Constructor for TypeHierarchyRepositoryClient.
     *
     * @throws ContextException upon error.
     */
    public TypeHierarchyRepositoryClient(ApplicationContext context, String id) throws ContextException {
        // The poller is only built here, not started; start() must run before any data arrives.
        super(context, id);
        // instantiate the client update poller.
        updatePoller = (ClientUpdatePoller) ContextFactory.constructContextObject("com.rendato.client.ClientUpdatePoller", "global", context);
    }

    /**
     * @see ContextObject#destroy()
     */
    @Override
    protected void destroy() {
        super.destroy();
    }

    /**
     * @see ContextObject#stop()
     */
    @Override
    public void stop() {
        DebugLog.log("Stopping");
        // Setting the state to 2 and notifying releases any thread blocked in waitForLoad, which
        // then returns false because isLoaded only accepts state 1.
        synchronized (m_isLoaded) {
            m_isLoaded.setValue(2);
            m_isLoaded.notifyAll();
        }
        super.stop();
    }

    /**
     * @see AbstractTypeHierarchyRepository#getUpdate()
     */
    @Override
    protected ServerDataUpdate getUpdate() {
        // Always returns null, because this side receives updates through dataUpdated instead of
        // producing them.
        return null;
    }

    /**
     * Returns the locale under which messages are displayed to user
     *
     * @return Current Locale under which messages are displayed to user
     */
    public Locale getResLocale() {
        return m_locale;
    }

    /**
     * Returns the properties for the current locale.
     *
     * @return Current Properties
     */
    public Properties getResProperties() {
        // Delegates to the locale-keyed overload with the client locale fixed when the object was
        // created.
        return (getResProperties(m_locale));
    }

    /**
     * @see AbstractTypeHierarchyRepository#start(ApplicationContext)
     */
    @Override
    public void start(ApplicationContext context) throws ContextException {
        // A second call returns early, so the poller is not started again and the listeners are
        // not registered twice.
        if (started) {
            return;
        }

        // Init abstract class.
        super.start(context);

        // Start poller.
        updatePoller.start(context);

        // wait for reconnect.
        updatePoller.addReconnectListener(this);

        // Any failure while getting the initial data is printed and start returns normally, so the
        // load state stays unloaded until a later update arrives.
        try {
            // The configuration carries the client locale so the update can include resources for
            // it.
            ClientConfiguration config = new TypeHierarchyClientConfiguration(null, m_locale);
            ClientDataUpdate initialData = updatePoller.addDataListenerAndWait(this, config, true);

            // Null or empty initial data skips dataUpdated, so waitForLoad keeps blocking until
            // the poller pushes real data or stop() is called.
            if ((null != initialData) && (false == initialData.empty())) {
                // init data from what the poller already fetched.
                dataUpdated(initialData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Implementation of ClientUpdateListener
    /**
     * @see ClientUpdateListener#dataUpdated(ClientDataUpdate)
     */
    @Override
    public void dataUpdated(ClientDataUpdate update) {
        // Other update kinds are ignored and leave the load state unchanged.
        if (!(update instanceof USMTypeHierarchyUpdate)) {
            return;
        }

        USMTypeHierarchyUpdate usmUpdate = (USMTypeHierarchyUpdate) update;

        // add types
        addTypes(usmUpdate.getAddedTypes());

        // Init resources
        DebugLog.log("Requesting USM data for client locale: " + makeLocaleString(m_locale));

        // Every locale in the update is applied, even one that differs from the client locale; the
        // difference is only logged as a fallback.
        for (Locale locale : usmUpdate.getLocaleSet()) {
            if (!m_locale.equals(locale)) {
                DebugLog.log("Requested client locale is not supported.");
                DebugLog.log("Falling back to: " + makeLocaleString(locale));
            } else {
                DebugLog.log("Received data for client locale: " + makeLocaleString(locale));
            }

            // From the server we send a properties with only the strings we want to
            // over-ride.
            Properties bundle = usmUpdate.getResourcesForLocale(locale);

            // Each override key and value is stored in the global ResourceManager as a string.
            for (Map.Entry<Object, Object> entry : bundle.entrySet()) {
                ResourceManager.addResourceString(entry.getKey().toString(), entry.getValue().toString());
            }

            // The same bundle is also kept per locale so getResProperties can return it later.
            addResProperties(locale, usmUpdate.getResourcesForLocale(locale));
        }

        // add relationship types
        addRelationshipTypes(usmUpdate.getAddedRelTypes());

        // Propagation defaults are merged after relationship types and before enums, the same
        // order the update is read in.
        addPropagationTypeMappings(usmUpdate.getAddedPropagationDefaults());

        // add enums
        addEnumTypes(usmUpdate.getAddedEnums());

        // set default locale
        setDefaultLocale(usmUpdate.getDefaultLocale());

        // print debug info.
        if (debugOn()) {
            log("ClassRepo data updated: ");
            log("            Type count: " + usmUpdate.getAddedTypes().size());
            log("            Locale set: " + usmUpdate.getLocaleSet());
            log("         RelType count: " + usmUpdate.getAddedRelTypes().size());
            log("        EnumType count: " + usmUpdate.getAddedEnums().size());
        }

        // mark as loaded.
        synchronized (m_isLoaded) {
            // The flag is set only after every part has been merged, so a thread woken in
            // waitForLoad sees complete data; an update arriving after stop() sets it back to
            // loaded.
            m_isLoaded.setValue(1);
            m_isLoaded.notifyAll();
        }
    }

    /**
     * @see ClientUpdateListener#dataError(String)
     */
    @Override
    public void dataError(String errorStatus) {
    }

    /**
     * Used for debug output
     */
    private static String makeLocaleString(Locale locale) {
        // For a locale with language en and country US, this gives en_US followed by the display
        // name in single quotes.
        return (locale.getLanguage() + "_" + locale.getCountry() + " '" + locale.getDisplayName() + "'");
    }

    // implementation of ReconnectListener
    /**
     * @see ReconnectListener#reconnected()
     */
    @Override
    public void reconnected() {
    }

    /**
     * @see com.rendato.spectrum.app.util.security.UserPrivilegeListener#privilegeChanged(String, String)
     */
    @Override
    public void privilegeChanged(String group, String privilege) {
    }

    @Override
    public void initialize() throws Exception {
    }

    // load state: 0 = unloaded, 1 = loaded, 2 = stopped.
    MutableInt m_isLoaded = new MutableInt(0);

    /**
     * Reports true only in state 1; both unloaded and stopped count as not loaded.
     */
    @Override
    public boolean isLoaded() {
        synchronized (m_isLoaded) {
            return (1 == m_isLoaded.intValue());
        }
    }

    // waits until the repository is loaded or stopped, re-checking every 60 seconds
    @Override
    public boolean waitForLoad() {
        synchronized (m_isLoaded) {
            try {
                // wait until not unloaded.
                while (0 == m_isLoaded.intValue()) {
                    // The 60-second timeout only makes the loop re-check; it keeps waiting as long
                    // as the state is 0, whether it wakes from a timeout or without a notify.
                    m_isLoaded.wait(1000 * 60);
                }
            } catch (InterruptedException e) {
                // not loaded.
                return false;
            }
        }
        // Once the loop ends, the result is true for loaded and false for stopped.
        return isLoaded();
    }

    /**
     * @see TypeHierarchyRepository#updateClassSignificance(long,HashMap,String)
     */
    @Override
    public ModelActionResults<?> updateClassSignificance(long domainID, HashMap<Number, Number> changedValueMap, String localeLang) {

        // Starts with a generic result so that a result object is always returned.
        ModelActionResults<?> results = ModelActionResults.makeGenericMAR();

        try {
            MutableInt status = new MutableInt(0);

            // The domain ID and language go in the query string; the changed-value map is sent as
            // the request object.
            String request = "topo/updateClassSignificance?domainID=" + domainID + "&lang=" + localeLang;

            results = (ModelActionResults<?>) HttpUtils.getObject(request, changedValueMap, status, true);
            // A null response becomes a generic result whose error text comes from the status
            // filled in by the call.
            if (results == null) {
                results = ModelActionResults.makeGenericMAR();
                results.errorMsg = HttpUtils.getErrorText(status);
            }

            // Cached types change only when the error message is null or empty, so a failed
            // request leaves the local significance values unchanged.
            if ((null == results.errorMsg) || (results.errorMsg.length() < 1)) {
                Iterator<Number> iIDs = changedValueMap.keySet().iterator();

                while (iIDs.hasNext()) {
                    Number classID = iIDs.next();

                    // Keys are narrowed to int for the lookup; IDs with no cached type are
                    // skipped.
                    USMType usmType = getType(classID.intValue());

                    if (null != usmType) {
                        // Update the cached type with the new significance.
                        usmType.setSignificance(changedValueMap.get(classID).intValue());
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception replaces the result with one holding the exception text; types already
            // changed earlier in the loop keep their new significance.
            results = ModelActionResults.makeGenericMAR();
            results.errorMsg = HttpUtils.getExceptionText(e);
        }

        return (results);
    }

    /**
     * @see AbstractTypeHierarchyRepository#getAttributeVerifier(int)
     */
    @Override
    public InputVerifier getAttributeVerifier(int attrID) {
        InputVerifier iv = super.getAttributeVerifier(attrID);
        // Regex verifiers from the base class are replaced by one built for the attribute's
        // property type; any other verifier is returned unchanged.
        if (iv instanceof RegexInputVerifier) {
            PropertyInfo info = getPropertyInfoFromAttribute(attrID);
            iv = RegexInputVerifier.createVerifier(info.getType());
        }
        return iv;
    }

    /**
     * Returns the string representation of a client type hierarchy.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(super.toString());
        // append resource string information
        buf.append("\n\n");

        // The full resource report is added only at maximum debug level; otherwise a hint is added
        // instead.
        if (maxDebugOn()) {
            buf.append("==== RESOURCE MANAGER REPORT ====\n\n");
            buf.append(ResourceManager.report());
        } else {
            buf.append(">>> NOTE: Turn on debug for 'TypeHierarchy Repository' to include ResourceManager report.");
        }

        return (buf.toString());
    }

    // data update poller
    private ClientUpdatePoller updatePoller;

    // locale for client.
    private Locale m_locale = LocaleManager.getApplicationLocale();

}
