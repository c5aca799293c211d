package com.rendato.spectrum.app.alarm.common.config;

import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.util.Iterator;
import java.util.Locale;

import org.jdom.Element;

//----------------------------------------------------------------------------
/**
 *  Holds config data for adding impact instances to the alarm table. Also
 *  indicates if there is extra data to be stored and extra columns to be
 *  displayed in the alarm table for this type of impact.
 */

public class
ImpactRegistrationConfig
    extends AbstractBaseConfig
{
    //------------------------------------------------------------------------
    /**
     *  The tag name of the impact-registration element in the config file.
     */

    static final String XML_TAG_NAME = "impact-registration";

    //------------------------------------------------------------------------
    /**
     *  Constructs a new ImpactRegistrationConfig with the given JDOM
     *  Element.
     *
     *  @param              elem               The XML element to parse.
     *  @param              parseContext       The parse context to use
     *                                           with applicationConfig
     *                                           elements.
     *  @param              context            The application context to
     *                                           use.
     *  @param              tableFactory       The factory to use to get
     *                                           table-configs from.
     */

    ImpactRegistrationConfig(
            Element elem,
            ParseContext parseContext,
            ApplicationContext context,
            TableConfigFactory tableFactory)
        throws ConfigException
    {
        // All parsing happens here. If a ConfigException is thrown, no instance is created, so a
        // constructed registration has a non-null, resolvable title tag unless a setter changes it
        // later.
        fromXML (elem, parseContext, context, tableFactory);
    }

    //------------------------------------------------------------------------
    /**
     *  Populate the attributes of this class with the values from the
     *  given XML element.
     *
     *  @param              elem                The XML element to parse.
     *  @param              parseContext        The parse context to use
     *                                            with applicationConfig
     *                                            elements.
     *  @param              context             The application context to
     *                                            use.
     *  @param              tableFactory        The factory to use to get
     *                                            table-configs from.
     *
     *  @exception          ConfigException
     *                          Thrown if a configuration value is
     *                          incorrect.
     */

    private void fromXML(
            Element elem,
            ParseContext parseContext,
            ApplicationContext context,
            TableConfigFactory tableFactory)
        throws ConfigException
    {
        String    tableConfigName = null;
        // Children are handled in document order. A repeated tag overwrites the earlier value,
        // while each resource-file element adds another bundle.
        Iterator iter = elem.getChildren().iterator();

        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            String name = e.getName();

            if ("key".equals(name)) {
                // Long.decode accepts decimal, 0x, 0X or # hex, and leading-zero octal, so "16",
                // "0x10" and "020" all give 16. Malformed text throws NumberFormatException, not
                // ConfigException. The factory's per-element catch therefore does not handle it.
                key = Long.decode(e.getTextNormalize()).longValue();
            } else if ("title".equals(name)) {
                titleTag = e.getTextNormalize();
            } else if ("disabled".equals(name)) {
                disabledTag = e.getTextNormalize();
            } else if ("summary".equals(name)) {
                summaryTag = e.getTextNormalize();
            } else if ("resource-file".equals(name)) {
                // The bundle is added at once and stays added even if this registration is later
                // rejected. The title check runs only after the loop, so a resource-file element
                // may come after the title element and still resolve it.
                ResourceManager.addResourceBundle(e.getTextNormalize());
            } else if ("app".equals(name)) {
                subAppName = e.getTextNormalize();
            } else if ("table-config".equals(name)) {
                tableConfigName = e.getTextNormalize();
            } else if ("position".equals(name)){
                // Integer.decode takes the same number forms as the key. A malformed value throws
                // NumberFormatException, and a missing element keeps the default position.
                position = Integer.decode(e.getTextNormalize()).intValue();
            } else if ("root-cause-value".equals(name)) {
                rootCauseValueTag = e.getTextNormalize();
            } else if ("use-reverse-impact-root-cause".equals(name)) {
                String useRevImpactRootCause = e.getTextNormalize();

                // The match is exact and case-sensitive. Any other value, such as "TRUE" or "yes",
                // keeps the current value (true unless set earlier) and is logged only when
                // debugging.
                if ("true".equals(useRevImpactRootCause)) {
                    this.useRevImpactRootCause = true;
                } else if ("false".equals(useRevImpactRootCause)) {
                    this.useRevImpactRootCause = false;
                } else if (debugOn()) {
                    log("ImpactRegistrationConfig.fromXML: " + 
                        "Unknown use-reverse-impact-root-cause tag: " + "\"" + 
                        useRevImpactRootCause + "\"");
                }
            } else {
                // Unknown tags are ignored rather than rejected, so spelling mistakes only show up
                // in debug logging.
                if (debugOn()) {
                    log("ImpactRegistrationConfig.fromXML: " +
                        "Unknown tag: " + "\"" + name + "\"");
                }
            }
        } // while

        // A missing title, or one that can't be resolved in a resource
        // bundle, makes the registration unusable.
        if ((titleTag == null) ||
            titleTag.equals(ResourceManager.getString(titleTag, null)))
        {
            throw new ConfigException(
                            "ImpactRegistrationConfig.fromXML: " +
                            "Unable to parse impact for: " + 
                            titleTag);
        }

        // In a servlet context the factory passes no table factory, so a table-config element is
        // ignored and tableConfig stays null. subAppName is null here if no app element was given.
        if ((tableConfigName != null) && (tableFactory != null)) {
            tableConfig =
                tableFactory.
                    newInstance(tableConfigName, parseContext,
                                context, subAppName);
            // A table-config name that the factory cannot build rejects the whole registration,
            // not just the table.
            if (tableConfig == null) {
                throw new ConfigException(
                        "ImpactRegistrationConfig.fromXML: " +
                        "Unable to parse table config \""+ 
                        tableConfigName + "\"");
            }
        }
    }

    //------------------------------------------------------------------------
    /**
     *  Get the key (event type) this impact registration refers to.
     *
     *  @return             The event type.
     */

    public long
    getKey()
    {
        return key;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the key (event type) this impact registration refers to.
     *
     *  @param              key               The event type.
     */

    void
    setKey (long key)
    {
        this.key = key;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the position this impact has in the list of displayed impacts.
     *
     *  @return             The position.
     */

    public int
    getPosition()
    {
        return position;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the position this impact has in the list of displayed impacts.
     *
     *  @param              position          The position.
     */

    void
    setPosition(int position)
    {
        this.position = position;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the title for use in the GUI. It is localized if possible.
     *
     *  @param              locale          The Locale to localize to.
     *
     *  @return             The title string.
     */

    public String
    getTitle(Locale locale)
    {
        return (titleTag == null
                ? null
                : ResourceManager.getString(titleTag, locale));
    }

    //------------------------------------------------------------------------
    /**
     *  Get the title tag (to be looked up in a resource file) for this
     *  impact.
     *
     *  @return             The title tag.
     */

    public String
    getTitleTag()
    {
        return titleTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the title tag (to be looked up in a resource file) for this
     *  impact.
     *
     *  @param              titleTag        The title tag.
     */

    void
    setTitleTag(String titleTag)
    {
        this.titleTag = titleTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Get a message explaining why this registration is not usable. It
     *  is localized if possible.
     *
     *  @param              locale          The Locale to localize to.
     *
     *  @return             The message (or null if the registration is
     *                      usable).
     */

    public String
    getDisabledMessage(Locale locale)
    {
        return (disabledTag == null
                ? null
                : ResourceManager.getString(disabledTag, locale));
    }

    //------------------------------------------------------------------------
    /**
     *  Get the tag to retrieve a message explaining why this registration is
     * not usable.
     *
     *  @return             The tag (or null if the registration is usable).
     */

    public String
    getDisabledTag()
    {
        return disabledTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the tag to retrieve a message explaining why this registration is
     * not usable.
     *
     *  @param              disabledTag     The tag.
     */

    void
    setDisabledTag(String disabledTag)
    {
        this.disabledTag = disabledTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the summary tag for this impact (summary tags are stored in the
     *  alarm table if they are used).
     *
     *  @return             The summary tag string.
     */

    public String
    getSummaryTag()
    {
        return summaryTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the summary tag for this impact (summary tags are stored in the
     *  alarm table if they are used).
     *
     *  @param              summaryTag      The summary tag.
     */

    void
    setSummaryTag(String summaryTag)
    {
        this.summaryTag = summaryTag;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the value this impact should use in the root-cause field of the
     *  alarm table.
     *
     *  @return             The root cause value (empty if none is set).
     */

    public String
    getRootCauseValueTag()
    {
        // Never returns null. An unset value comes back as the empty string.
        return (rootCauseValueTag != null ? rootCauseValueTag : "");
    }

    //------------------------------------------------------------------------
    /**
     *  Set the value this impact should use in the root-cause field of the
     *  alarm table.
     *
     *  @param               rootCauseValueTag The root cause value.
     */

    void
    setRootCauseValueTag(String rootCauseValueTag)
    {
        this.rootCauseValueTag = rootCauseValueTag;
    }

    //------------------------------------------------------------------------
    /**
     * Get the flag indicating whether the root cause is calculated with the
     * reverse impacts or that the root cause should be the alarm event which
     * created this impact.  Returns true if reverse impacts are used to find
     * the root cause, otherwise returns false in which case the impacted
     * event (the alarm originating this impact) is the root cause. This
     * funtion defaults to true if there is no use-reverse-impact-root-cause
     * tag
     *
     *  @return    true if reverse impacts are used to find the root cause,
     *             otherwise false.
     *
     */
    public boolean 
    getUseRevImpactRootCause() 
    {
        return useRevImpactRootCause;
    }

    //------------------------------------------------------------------------
    /**
     * Set the flag indicating that a root cause should be calculated or that
     * the root cause should be the alarm event which created this impact.
     * Set to true if the root cause is to be calculated by using all of the
     * reverse impacts, or to false if the root cause should be the alarm
     * event which created this impact.  The flag defaults to true if
     * there is no use-reverse-impact-root-cause tag.
     *
     *  @param    useRevImpactRootCause - Reverse impact root cause flag
     *
     */
    public void 
    setUseRevImpactRootCause(boolean useRevImpactRootCause) 
    {
        this.useRevImpactRootCause = useRevImpactRootCause;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the subapp associated with the table-config for this
     *  registration.
     *
     *  @return             The subapp.
     */

    public String
    getSubAppName()
    {
        return subAppName;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the subapp associated with the table-config for this
     *  registration.
     *
     *  @param              subAppName      The subapp.
     */

    void
    setSubAppName(String subAppName)
    {
        this.subAppName = subAppName;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the config for the extra table associated with this type of
     *  impact.
     *
     *  @return             The table config.
     */

    public TableConfig
    getTableConfig()
    {
        return tableConfig;
    }

    //------------------------------------------------------------------------
    /**
     *  Set the table config associated with this type of impact.
     *
     *  @param              tableConfig     The table config.
     */

    void
    setTableConfig(TableConfig tableConfig)
    {
        this.tableConfig = tableConfig;
    }

    //------------------------------------------------------------------------
    /**
     *  Check if the given user is authorized to add this type of impact to
     *  alarms.
     *
     *  @param              user            The user to check for.
     *
     *  @return             True if the user is authorized, false otherwise.
     */

    public boolean
    isUserAuthorizedFor(String user)
    {
        // Returns true for every user without looking at the argument, so every authorization
        // check in the factory keeps every registration.
        return true;
    }

    //------------------------------------------------------------------------
    /**
     *  Returns the XML representation of this registration.
     *
     *  @return             The XML representation.
     */

    public String
    toString()
    {
        StringBuffer sb = new StringBuffer ();

        sb.append("<" + XML_TAG_NAME + ">");
        // The key is written with a 0x prefix so that Long.decode in fromXML reads it back. For
        // example, key 255 is written as 0xff, and key -1 is written as -0x1.
        sb.append("\n  <key>").append(key < 0 ? "-0x" : "0x").
            append(Long.toHexString(key < 0 ? -key : key)).append("</key>");
        sb.append("\n  <title>").append(titleTag).append("</title>");
        // A null disabled or summary tag is written as the text null. A null root-cause value or
        // table config is left out instead.
        sb.append("\n  <disabled>").append(disabledTag).append("</disabled>");
        sb.append("\n  <summary>").append(summaryTag).append("</summary>");
        if (rootCauseValueTag != null) {
            sb.append("\n  <root-cause-value>").
               append(rootCauseValueTag).
               append("</root-cause-value>");
        }
        sb.append("\n  <use-reverse-impact-root-cause>").
            append(useRevImpactRootCause).
            append("</use-reverse-impact-root-cause>");
        if (tableConfig != null) {
            // Only the table config's name is written. The subapp name is not part of the output.
            sb.append("\n  <table-config>").
                append(tableConfig.getName()).
                append("</table-config>");
        }
        sb.append("\n  <position>").append(position).append("</position>");
        sb.append("\n</" + XML_TAG_NAME + ">");

        return sb.toString();
    }

    //------------------------------------------------------------------------
    /**
     *  Data
     */

    private long key = -1;
    private String titleTag = null;
    private String disabledTag = null;
    private String summaryTag = null;
    private String rootCauseValueTag = null;
    private boolean useRevImpactRootCause = true;
    private String subAppName = null;
    private TableConfig tableConfig = null;
    /**
     * An unset position sorts after every explicit position up to Integer.MAX_VALUE - 2 and before
     * an explicit Integer.MAX_VALUE. For example, entries with positions 3, unset and
     * Integer.MAX_VALUE are ordered in that sequence.
     */
    private int position = Integer.MAX_VALUE - 1;
}
