package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.expression.parse.ParseContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * This class provides a configuration interface for an
 * {@link AbstractView AbstractView}.  A <code>ViewConfig</code> object does
 * not create any actual sub-views, but rather uses the configuration data
 * defined in this object to do so.
 */
public abstract class AbstractViewConfig extends ExtensibleViewConfig
        implements ReferenceConfig, TitledConfig {
    /**
     * The only uppercase TEXT here is the placeholder inside localize. generateTextSubviewXML
     * replaces just the first match, so an uppercase TEXT placed earlier would take the
     * substitution instead.
     */
    private static final String TEXT_SUBVIEW_TEMPLATE =
                    "<field-subview expanded=\"true\"> <show-labels>false</show-labels> <field-column>   <column>     <content><localize>TEXT</localize></content>     <swing-cell-template>       <text/>       <renderer-class>         com.rendato.spectrum.app.swing.table.render.TextAreaCellRenderer         <param name=\"html\">true</param>       </renderer-class>     </swing-cell-template>   </column> </field-column></field-subview>";

    /**
     * Tag used to extract an displayable group title from the configuration
     * file.
     */
    private String titleTag = null;

    /**
     * This map is not complete until the <code>initialize</code> method has
     * been completely executed.  The mapping is from the title tag of each
     * {@link TitledConfig} object in this <code>ViewConfig</code>
     * object to the most recently added {@link TitledConfig} object with
     * that title tag.  Objects without a title tag are not mapped.
     */
    private Map configMap = null;

    /**
     * This list is not complete until the <code>initialize</code> method has
     * been completely executed.  It contains references to the
     * <code>TitledConfig</code> objects that makeup this
     * <code>ViewConfig</code> object.  The method <code>size</code> will
     * return the number of cells in this list.
     */
    private List configList = null;

    /**
     * This set is not complete until the <code>initialize</code> method has
     * been completely executed.  The reference is <code>null</code> prior to
     * creation.
     */
    protected Set attributeSet = null;

    /**
     * This list is not complete until the <code>initialize</code> method has
     * been completely executed.  The reference is <code>null</code> prior to
     * the call the <code>getAttributeList()</code>.
     */
    protected List attributeList = null;

    /**
     * Create an AbstractViewConfig.
     */
    public AbstractViewConfig() {
        // Both collections exist from construction on, so size and getConfig work before
        // initialize, though they may report an empty configuration.
        configMap = new HashMap();
        configList = new ArrayList();
    }

    /**
     * Duplicate information about the given AbstractViewConfig in this
     * AbstractViewConfig.
     *
     * @param from The AbstractViewConfig from which information
     *             is copied to form this AbstractViewConfig.
     */
    protected AbstractViewConfig(AbstractViewConfig from) {
        super(from);

        // defer creation
        attributeSet = from.attributeSet;
        // The attribute set and list are shared by reference with the source. If the source has
        // not built them yet, each copy computes its own later.
        attributeList = from.attributeList;

        titleTag = from.titleTag;
        // These clones are shallow: the copy gets its own map and list, but the TitledConfig
        // entries are the same objects as in the source. The casts hold because only HashMap and
        // ArrayList instances are ever stored in these fields.
        configMap = (Map) ((HashMap) from.configMap).clone();
        configList = (List) ((ArrayList) from.configList).clone();
        privilegeTag = from.privilegeTag;
    }

    /**
     * Duplicate information about this ViewConfig object.
     *
     * @return The duplicated information in a new ViewConfig object.
     */
    public abstract Object clone();

    /**
     * Return a reference to the list of attributeTags in this action.
     * For optimization reasons this is generated only during the first
     * call to this method, and not during the <code>initialize</code>
     * method.  This means that we do not need to generate the information
     * for the config files unless the client requires it.  The info is
     * derived from the {@link #getAttributeSet attribute set}.
     *
     * @return A reference to the list of attribute Tags.
     */
    public List getAttributeList() {
        // Built once, from the set's iteration order. Configs added after the first call are not
        // reflected.
        if (attributeList == null) {
            Set attribute_set = getAttributeSet();
            attributeList = (attribute_set != null)
                    ? new ArrayList(attribute_set) : new ArrayList();
        }
        return attributeList;
    }

    /**
     * Return a reference to the set of attributeTags in this action.
     * For optimization reasons this is generated only during the first
     * call to this method, and not during the <code>initialize</code>
     * method.  This means that we do not need to generate the information
     * for the config files unless the client requires it.  The info is
     * gathered from all {@link TitledConfig} objects making up this
     * <code>ViewConfig</code>.
     *
     * @return A reference to the
     *         set of attribute tags.
     */
    public Set getAttributeSet() {
        // Computed only once. A later addConfig does not refresh it.
        if (attributeSet == null) {
            // calculate the attribute set for this view
            calculateAttributeSet();
        }

        return attributeSet;
    }

    /**
     * Generate the attribute set by iterating over all of the {@link
     * AttributeListConfig} objects making up this
     * <code>ViewConfig</code>.
     */
    protected void calculateAttributeSet() {
        // Every entry must be an AttributeListConfig, or the cast throws ClassCastException. With
        // an empty list the loop never runs and attributeSet stays null, so the next
        // getAttributeSet call computes again.
        for (int i = 0; i < configList.size(); i++) {
            AttributeListConfig config =
                    (AttributeListConfig) configList.get(i);
            Set attrSet = config.getAttributeSet();
            // mergeSets receives the running result first, and that result is null on the first
            // pass.
            attributeSet = ConfigUtils.mergeSets(attributeSet, attrSet);
        }
    }

    /**
     * Returns the tag that identifies the title for this
     * <code>ViewConfig</code> object.
     *
     * @return The tag used to find a localized title
     *         string.
     */
    public String getTitleTag() {
        return titleTag;
    }

    /**
     * Return the number of elements in the configuration.  This method will
     * return a correct value only after the {@link #initialize initialize}
     * method has been called.
     *
     * @return The number of elements in the configuration.
     */
    public int size() {
        // Counts entries after replacement, so configs sharing a title tag count once.
        return configList.size();
    }

    /**
     * Return the title for the {@link TitledConfig TitledConfig}
     * object at the specified index.  This method will return a correct
     * value only after the <code>initialize</code> method has been called.
     *
     * @param index The index into the configuration list.
     * @return The title for the object at <code>index</code> or
     *         <code>null</code> if no title is found.
     */
    public String getTitleTag(int index) {
        TitledConfig config = getConfig(index);
        // Null when the index is out of range or when the config has no title tag.
        return (config != null) ? config.getTitleTag() : null;
    }

    /**
     * Return the configuration object referred to by <code>index</code>.
     * Note that this method will return a correct value only after the
     * <code>initialize</code> method has been called.
     *
     * @param index The index into the configuration list.
     * @return A TitledConfig object that could by <code>null</code> in the
     *         event that an invalid object is referenced.
     */
    public TitledConfig getConfig(int index) {
        TitledConfig config = null;
        // Only the upper bound is checked. An index at or beyond size gives null, but a negative
        // index throws IndexOutOfBoundsException from ArrayList.get.
        if (index < configList.size()) {
            config = (TitledConfig) configList.get(index);
        }
        return config;
    }

    /**
     * Add a configuration object.
     *
     * @param config The TitledConfig object to be added.
     */
    protected void addConfig(TitledConfig config) {
        // Config must not be null. A titled config replaces the earlier one with the same tag in
        // place, while an untitled one is always appended. For example, adding A("t1"),
        // B(untitled) and C("t1") leaves the list as [C, B] and maps t1 to C.
        Object prevConfig = null;
        if (config.getTitleTag() != null) {
            prevConfig = configMap.put(config.getTitleTag(), config);
        }

        // indexOf compares with equals. When no earlier config had this tag, the index stays -1
        // and the config is appended.
        int i = (prevConfig == null) ? -1 : configList.indexOf(prevConfig);

        if (i != -1) {
            // The list contains the object - replace it with this one.
            configList.set(i, config);
        } else {
            configList.add(config);
        }
    }

    /**
     * Copy the information from the given element containing a field-view.
     *
     * @param element         The element containing subview information.
     * @param parseContext    The parseContext that handles expressions.
     * @param refConfigFactory config factory
     * @throws ConfigException If the class can not be found.
     */
    public void updateFromXML(Element element, ParseContext parseContext,
                              RefConfigFactory refConfigFactory,
                              String imposedSubAppName)
            throws ConfigException {
        // Get the (hopefully unique) name
        name = element.getAttributeValue("id");

        // now walk over each element.
        for (Iterator children = element.getChildren().iterator(); children.hasNext(); ) {
            Element child = (Element) children.next();
            String childName = child.getName();

            // An unrecognized child is only logged, and only when debugging is on. Parsing
            // continues with the next child.
            if (!parseElemment(childName, child, parseContext,
                    refConfigFactory, imposedSubAppName)) {
                if (debugOn()) {
                    String className = getClass().getName();
                    int dot = className.lastIndexOf('.');
                    // Strips the package, so "a.b.FooViewConfig" becomes "FooViewConfig".
                    if (dot >= 0) className = className.substring(dot + 1);
                    log(className + ".updateFromXML: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }
    }

    /**
     * Builds a field-subview that shows the given text in a single HTML text-area column.
     */
    public static String generateTextSubviewXML(String text) {
        // quoteReplacement keeps '$' and '\' in the text literal. Without it, a "$1" in the text
        // would be read as a group reference.
        return TEXT_SUBVIEW_TEMPLATE.replaceFirst("TEXT", Matcher.quoteReplacement(escapeXml(text)));
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Attempt to parse the element into a ViewConfig.
     *
     * @param elementName     The name for the element or the name for the
     *                        subview.  This name is normally used to tell if
     *                        the element is the container, the outer-most
     *                        element of a multi-panel container or a sub-view
     *                        of some type.  However, the name may be
     *                        overridden, as in the case of the
     *                        &quot;<code>display-if-app-installed</code>&quot; tag.
     * @param element         The element representing the ViewConfig.
     * @param parseContext    The context used to evaluate string expressions.
     * @param refConfigFactory config factory
     * @return Whether the sub-element could be parsed into a
     *         <code>ViewConfig</code> object.
     * @throws ConfigException If unable to create an object instance for a
     *                         <code>AbstractSubView</code> that references a subview class.
     */
    protected boolean parseElemment(String elementName, Element element,
                                    ParseContext parseContext,
                                    RefConfigFactory refConfigFactory,
                                    String imposedSubAppName)
            throws ConfigException {
        boolean parsed = false;

        // subviews and title are tested before the extension handler, so an extension cannot claim
        // either tag.
        if ("subviews".equals(elementName)) {
            parsed = true;
            parseSubViews(elementName, element, parseContext, refConfigFactory,
                    imposedSubAppName);
        } else if ("title".equals(elementName)) {
            parsed = true;
            // A later title element overwrites an earlier one.
            titleTag = element.getTextNormalize();
        } else if (updateFromExtendedXML(element, parseContext, refConfigFactory,
                imposedSubAppName)) {
            parsed = true;
        }
        return parsed;
    }

    protected void parseSubViews(String elementName, Element element,
                                 ParseContext parseContext,
                                 RefConfigFactory refConfigFactory,
                                 String imposedSubAppName)
            throws ConfigException {
        // the container contains subview objects and zero or more
        // "tabs", which are treated as new subview objects.
        for (Iterator svIter = element.getChildren().iterator(); svIter.hasNext(); ) {
            Element svElem = (Element) svIter.next();
            String svName = svElem.getName();

            // Nested subviews are parsed only if the listed apps are installed. If allowanyapp is
            // absent, one installed app suffices. Any value other than "true" (case-insensitive)
            // requires every listed app.
            if ("display-if-app-installed".equals(svName)) {
                // This item represents a syntax in which the
                // contained subviews are only installed if
                // the enclosed sub-applications are installed.
                String allowAny = svElem.getAttributeValue("allowanyapp");

                // Default is true
                Boolean allowAnyApp = (allowAny != null)
                        ? Boolean.valueOf(allowAny).booleanValue() : true;

                // We have two options here.  Either <app> tags
                // exist that name the app or they do not exist, and the
                // app name is inherited from the parent.
                List appChildren = svElem.getChildren("app");

                // It is possible that only the non-contained app is
                // installed.  In this case, a check should be done and the
                // other app to see if it is installed as well.
                ApplicationContext context = refConfigFactory.getAppContext();

                boolean parseSubView = false;

                int appsExists = 0;
                String appNameToUse = imposedSubAppName;

                for (int i = 0; appChildren != null && i < appChildren.size(); i++) {
                    Element appElem = (Element) appChildren.get(i);
                    String appName = appElem.getTextNormalize();

                    // Entries with no text, or any entry while no application context is
                    // available, never count as installed.
                    if (context != null && appName != null) {
                        boolean subExists = context.subAppExists(appName);
                        if (subExists && allowAnyApp) {
                            // We just need to break here and parse the subview
                            parseSubView = true;
                            break;
                        }

                        // One missing app when all are required ends the check early, leaving
                        // appsExists below the list size.
                        if (!subExists && !allowAnyApp) {
                            // Since all of the apps need to exist we
                            // need to break out
                            break;
                        }

                        if (subExists && !allowAnyApp) {
                            appsExists++;
                        }
                    }
                }

                // Apps [a, b] with allowanyapp="false" and both installed give 2 == 2, so the
                // subviews are parsed. With b missing, 1 != 2, so nothing is parsed. With no app
                // children, 0 == 0, so the subviews are always parsed.
                if (parseSubView || (appChildren != null
                        && appsExists == appChildren.size())) {
                    // Only a single app element overrides the inherited sub-app name. With
                    // several, the imposed name passes through unchanged.
                    if (appChildren != null && appChildren.size() == 1) {
                        // More than one is ambiguous
                        Element appElem = (Element) appChildren.get(0);
                        String appName = appElem.getTextNormalize();
                        appNameToUse = appName;
                    }
                    // The wrapper is parsed like a subviews container. Nested conditions therefore
                    // stack, and the configs they yield join this same list.
                    parseSubViews(svName, svElem, parseContext,
                            refConfigFactory, appNameToUse);
                }

                parseSubView = true;
                // Skips parseSubViewElemment, so the wrapper itself never becomes a config.
                continue;
            } else if ("text-subview".equals(svName)) {
                // The text child is put into the template, and the resulting field-subview element
                // takes the place of svElem. It then goes through parseSubViewElemment like an
                // ordinary field-subview.
                String text = svElem.getChildTextNormalize("text");
                String xml = generateTextSubviewXML(text);

                try {
                    SAXBuilder saxBuilder = new SAXBuilder();
                    // The generated XML has no DOCTYPE, so there is nothing to validate against.
                    saxBuilder.setValidation(false);
                    Document doc = saxBuilder.build(new InputSource(new StringReader(xml)));
                    svElem = doc.getRootElement();
                    svName = svElem.getName();
                }
                catch (Throwable e) {
                    // On failure the stack trace is printed and the original text-subview element
                    // is passed on unchanged.
                    e.printStackTrace();
                }
            }

            TitledConfig config = parseSubViewElemment(svName, svElem,
                    parseContext,
                    refConfigFactory,
                    imposedSubAppName);
            // Null means the subclass does not know this tag. It is logged only when debugging and
            // otherwise ignored.
            if (config != null) {
                addConfig(config);
            } else {
                if (debugOn()) {
                    String className = getClass().getName();
                    int dot = className.lastIndexOf('.');
                    if (dot >= 0) className = className.substring(dot + 1);
                    log(className + ".parseElemment: Unknown subview tag: \"" +
                            svName + "\"");
                }
            }
        }
    }

    /**
     * Returns null for tags the subclass does not handle. A non-null result goes through
     * addConfig, so a repeated title tag replaces the earlier config.
     */
    protected abstract TitledConfig parseSubViewElemment(String elementName,
                                                         Element element,
                                                         ParseContext parseContext,
                                                         RefConfigFactory refConfigFactory,
                                                         String imposedSubAppName)
            throws ConfigException;
}
