package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.swing.config.CellIconConfig;
import com.rendato.spectrum.app.swing.util.IconTheme;
import com.rendato.spectrum.app.swing.util.IconThemeManager;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconConfig;
import com.rendato.spectrum.app.topo.client.topology.render.TopologyModelParseContext;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.config.AbstractConfigFactory;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.config.TableConfigFinder;
import com.rendato.util.MutableDouble;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;

import org.jdom.Element;
import org.omg.CORBA.StringHolder;

/**
 * <code>IconConfigFactory</code> is a {@link ContextObject} that provides
 * simple access to various icon based configuration objects, specifically:
 * <ul>
 * <li> Returns the on/off topology page {@link TopologyIconConfig}s
 * based on a model class and model type</li>
 * <li> Returns a {@link CellIconConfig} based on a model class and model type</li>
 * <li> Returns the attribute IDs required by the on/off page
 * and cell icon configurations associated with a set of model types and classes</li>
 * <li> Returns tool tip text from the <code>tooltip-config</code> {@link ToolTipConfig}
 * associated with a model type or class, or from the default one</li>
 * <li> Returns the <code>details-config</code> name, optionally the "global"
 * <code>global-information-config</code> name, and optionally the
 * <code>interface-table-config</code> associated with a model type</li>
 * <li> Returns the <code>performance-config</code> name for a model type</li>
 * </ul>
 * <p>
 * The configurations are read from the <code>theme-config</code>, <code>icon-config</code>,
 * <code>contents-registry</code>, <code>icon-registry</code> and
 * <code>component-details-registry</code> elements of each sub application's
 * {@link ApplicationConfig}, using the <code>sub-application</code> scope
 * {@link RefConfigFactory}.
 */
public class IconConfigFactory extends AbstractConfigFactory implements ContextObject, Runnable
{
    /**
     * The preference key under the "topo" group. start() reads it and setTheme() writes it.
     */
    public static final String ICON_THEME_PREF_NAME = "IconTheme";
    
    /**
     * The name identifying <code>IconConfigFactory</code> as an attributed object.
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.topo.client.config.iconConfigFactory";

    public static final String ATTRIBUTE_SCOPE = "global";
    
    /**
     * The <code>contents-registry</code> TAG
     */
    public static final String CONTENTS_REG_TAG = "contents-registry";

    /**
     * The old <code>icon-registry</code> TAG
     */
    public static final String OLD_CONTENTS_REG_TAG = "icon-registry";

    /**
     * The <code>component-details-registry</code> TAG
     */
    public static final String COMPONENT_DETAILS_REG_TAG = "component-details-registry";

    /**
     * The <code>theme-config</code> TAG
     */
    public static final String THEME_CONF_TAG = "theme-config";

    /**
     * The old <code>icon-config</code> TAG
     */
    public static final String OLD_ICON_CONF_TAG = "icon-config";

    public static final String DEFAULT_THEME = "OneClick";
    
    /**
     * These defaults are shared by every instance. The first start() builds them, and stop() never
     * resets them.
     */
    public static ThemedIconConfig DEFAULT_ICON_CONFIG = null;
    public static ToolTipConfig DEFAULT_TOOLTIP_CONFIG = null;
    
    /**
     * The <code>view-defaultdetails-config</code> that is used when no
     * registry entry specifies a details configuration.
     */
    public static final String DEFAULT_DETAILS_CONFIG_ID = "view-defaultdetails-config";

    /**
     * The <code>interfaces-table-config</code> that is used when no
     * registry entry specifies an interface table configuration.
     */
    public static final String DEFAULT_INTERFACE_CONFIG_ID = "interfaces-table-config";

    /**
     * The <code>table-model-config</code> that is used when no
     * <code>contents-registry</code> entry specifies a table configuration.
     */
    public static final String DEFAULT_TABLE_CONFIG_ID = "table-model-config";

    private boolean started = false;
    private ApplicationContext appContext;
    /**
     * This is a shared lookup key, set to each model type or class just before a get. It is only
     * used while holding its own lock, because its value changes from one lookup to the next. It
     * is never stored as a map key: every put uses a fresh MutableInt, since a stored searchInt
     * would change whenever a later lookup reset it.
     */
    private MutableInt searchInt = new MutableInt(0);
    /**
     * This is the lookup key for the zoom cache, under the same rules as searchInt. It is only
     * changed while its lock is held, and it is never stored as a key.
     */
    private MutableDouble searchDouble = new MutableDouble(0.0);
    private ParseContext topologyParseContext;

    /**
     * Maps a theme name to that theme's default template.
     */
    private Map<String,ThemedIconConfig> defaultTheme = new HashMap<>();
    /**
     * Maps a theme name to a map from regID to template.
     */
    private Map<String,Map<String,ThemedIconConfig>> themeMap = new HashMap<>();
    /**
     * Maps a zoom scale to a map from unzoomed config name to its zoomed clone. It is emptied on
     * every theme change.
     */
    private Map<MutableDouble,Map<String,TopologyIconConfig>> zoomedTopoIconConfigCache = new HashMap<>();

    // per ModelType, maintain detailed configurations
    // and tableConfigs for the associated device contents
    private Map<MutableInt,ComponentDetailsRegConfig> mtypeContRegistryMap = new HashMap<>();
    /**
     * Both contents maps hold only ContentsRegConfig values, which the lookups cast to.
     */
    private Map<MutableInt,ComponentDetailsRegConfig> mclassContRegistryMap = new HashMap<>();

    // per ModelType, maintain detailed configurations
    // for the device component (i.e., interfaces)
    private Map<MutableInt,ComponentDetailsRegConfig> mtypeCompRegistryMap = new HashMap<>();
    /**
     * The component maps are consulted before the contents maps for the same model type or class.
     */
    private Map<MutableInt,ComponentDetailsRegConfig> mclassCompRegistryMap = new HashMap<>();

    // current theme name
    private String currentTheme;

    /**
     * These are the tool tip caches, filled lazily by icon lookups and by the attribute-list
     * methods. Their keys are always fresh MutableInt instances.
     */
    private Map<MutableInt,ToolTipConfig> mclassToolTipMap = new HashMap<>();
    private Map<MutableInt,ToolTipConfig> mtypeToolTipMap = new HashMap<>();

    private RefConfigFactory refConfigFactory = null;
    private AttributeConfig attrConfig = null;

    /**
     * A single message instance is reused for every theme change.
     */
    private IconThemeChangedMessage iconThemeChangedMessage =
        new IconThemeChangedMessage(null);

    static {
        // The bundle is registered once when the class is loaded, before any instance exists.
        ResourceManager.addResourceBundle(
                "com.rendato.spectrum.app.topo.client.config.package");
    }

    public IconConfigFactory(ApplicationContext context, String id) {
        super(context, id);

        topologyParseContext = new TopologyModelParseContext();
        // This theme is used until start() reads the saved one.
        currentTheme = DEFAULT_THEME;
    }
 
    public void start(ApplicationContext context) throws ContextException {

        // The preference manager and every later lookup use the "topo" sub-application context,
        // not the context passed in.
        appContext = context.getSubAppContext("topo");

        PreferenceManager prefManager =  null;
        try {
            prefManager = (PreferenceManager) 
                    ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", 
                    "global",
                    appContext);
        } catch (Throwable e) {
            if (debugOn()) {
                log("IconConfigFactory.start " +
                        "Unable to retrieve theme from preference manager.");
            }
            e.printStackTrace();
        }
        // When the preference manager cannot be obtained, the theme falls back to DEFAULT_THEME.
        String savedTheme = null;
        if (prefManager != null) {
            savedTheme = prefManager.getString(
                    "topo", ICON_THEME_PREF_NAME, DEFAULT_THEME);
        }
        else {
            savedTheme = DEFAULT_THEME;
        }
        currentTheme = savedTheme;
        if (topologyParseContext == null) {
            topologyParseContext = new TopologyModelParseContext();
        }
        // The starting theme is registered with the theme manager as the default theme. Themes met
        // later while reading templates are registered as non-default.
        manageIconTheme(savedTheme, true);

        // refConfigFactory must exist before the default icon config is built and before run(),
        // which reads every template and registry through it.
        refConfigFactory = (RefConfigFactory) 
        ContextFactory.constructContextObject(
                "com.rendato.util.config.refConfigFactory", 
                "sub-application", 
                appContext);

        attrConfig = (AttributeConfig) 
        ContextFactory.constructContextObject(
                "com.rendato.util.attribute.attrConfig", 
                "application", 
                appContext);

        // DEFAULT_ICON_CONFIG and DEFAULT_TOOLTIP_CONFIG are static. Only the first instance to
        // start builds them, using its own reference factory, and every instance then shares them.
        if (DEFAULT_ICON_CONFIG == null) {
            DEFAULT_ICON_CONFIG = new ThemedIconConfig(
                    "unknown-iconbase-config", 
                    "unknown-oprbase-config", 
                    null, 
                    topologyParseContext, 
                    refConfigFactory, 
                    null);

        }
        
        if (DEFAULT_TOOLTIP_CONFIG == null) {
            // If loading fails, the stack trace is printed and DEFAULT_TOOLTIP_CONFIG stays null,
            // so the next start() tries again.
            try {
                DEFAULT_TOOLTIP_CONFIG = (ToolTipConfig) 
                    refConfigFactory.getReferencedObject(
                        "default-tooltip-config", 
                         topologyParseContext, 
                         ToolTipConfig.class, 
                         null);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }

        // ok, now that we've defined the default iconConfig...
        // we can read all of our config templates!
        run();

        // started is set only after all registries have been read, so an exception earlier in
        // start() leaves the factory unstarted.
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
    /**
     * Only the theme tables and the parse context are dropped. The registry maps, tool tip caches
     * and zoom cache are kept. After this, icon lookups fall back to DEFAULT_ICON_CONFIG.
     */
    public void stop() {
        started = false;
        topologyParseContext = null;
        themeMap.clear();
        defaultTheme.clear();
    }
    
    /**
     * Sets the "current" {@link IconTheme} name. Intended to support dynamic
     * themes. Clears the zoomed icon cache, posts an
     * {@link IconThemeChangedMessage} to the {@link WindowBus} and saves the
     * theme as a user preference.
     * 
     * @param theme the {@link IconTheme} name
     */
    public void setTheme(String theme) {
        if (theme == null) {
            theme = DEFAULT_THEME;
        }

        // Setting the current theme again does nothing: there is no broadcast, no cache clearing
        // and no preference save.
        if (!theme.equals(currentTheme)) {
            // The zoom cache is keyed by config name, which may be the same in two themes, so the
            // cache has to be emptied when the theme changes.
            currentTheme = theme;

            // clear out the "already zoomed out" icon cache
            synchronized(searchDouble) {
                zoomedTopoIconConfigCache.clear();
            }

            // The same message instance is reused for every broadcast, so it only ever carries the
            // newest theme name.
            iconThemeChangedMessage.setThemeName(theme);
            WindowBus bus = WindowBus.getBus(null);
            bus.broadcast(iconThemeChangedMessage);

            PreferenceManager prefManager = null;
            try {
                prefManager =  (PreferenceManager) 
                ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", 
                     "global",
                     appContext);
            } catch (Throwable e) {
                if (debugOn())
                {
                    log("IconConfigFactory.setTheme " +
                            "Unable save theme as preference.");
                }
                e.printStackTrace();
            }
            if (prefManager != null) {
                prefManager.setString("topo",
                        ICON_THEME_PREF_NAME, theme);
                // The preference is saved asynchronously. If the preference manager cannot be
                // found, only the saving is skipped; the theme is still switched and broadcast.
                prefManager.saveUserPreferencesAsync("topo",
                        ICON_THEME_PREF_NAME);
            }
        }
    }
    
    /**
     * Returns the "current" {@link IconTheme}
     * @return the "current" {@link IconTheme}
     */
    public String getCurrentTheme(){
        return currentTheme;
    }

    /**
     * This method loads all {@link ThemedIconConfig}s and default {@link ContentsRegConfig}s and
     * {@link ComponentDetailsRegConfig}s for both Mtype and Mclass
     */
    @Override
    public void run() {

        // Sub-applications are read in the order getSubAppNames returns them. A later entry for
        // the same theme and regID, model type or model class replaces an earlier one. The maps
        // are not cleared first, so running this again only adds or replaces entries.
        String[] subApplications = appContext.getSubAppNames();

        for (int i = 0; i< subApplications.length; i++) {

            ApplicationContext subAppContext = 
                appContext.getSubAppContext(subApplications[i]);

            String subAppConfigName = subAppContext.getParameter(
                    "app-config-xml", 
                    "sub-application");

            // A sub-application with no app-config-xml parameter, or whose ApplicationConfig
            // cannot be obtained, is skipped without logging.
            if (subAppConfigName != null) {
                ApplicationConfig subAppConf = null;
                try {
                    subAppConf = (ApplicationConfig) 
                    ContextFactory.getContextObject(
                        "com.rendato.util.config.applicationConfig", 
                         "sub-application", 
                         subAppContext);
                } catch (Throwable e) {
                }

                if (subAppConf != null) {          

                    Iterator<Element> themeConfIterator = 
                        subAppConf.getElementIterator(THEME_CONF_TAG);
                    if (themeConfIterator != null) {
                        while (themeConfIterator.hasNext()) {
                            Element template = themeConfIterator.next();
                            createAndMapTemplate(
                                template, 
                                refConfigFactory, 
                                subApplications[i]);
                        }
                    }

                    // Within one sub-application, icon-config elements are read after theme-config
                    // elements, so for the same theme and regID the icon-config one wins. regIDs
                    // are only resolved to templates at lookup time, so the order of templates
                    // relative to registries does not matter.
                    Iterator<Element> oldIconConfIterator = 
                        subAppConf.getElementIterator(OLD_ICON_CONF_TAG);
                    if (oldIconConfIterator != null) {
                        while (oldIconConfIterator.hasNext()) {
                            Element template = oldIconConfIterator.next();
                            createAndMapTemplate(
                                template,
                                refConfigFactory, 
                                subApplications[i]);
                        }
                    }

                    Iterator<Element> contRegIterator = 
                        subAppConf.getElementIterator(CONTENTS_REG_TAG);
                    if (contRegIterator != null) {
                        while (contRegIterator.hasNext()) {
                            Element registry = contRegIterator.next();
                            parseContentsRegistry(
                                registry,
                                refConfigFactory, 
                                subApplications[i]);
                        }
                    }

                    Iterator<Element> oldContRegIterator = 
                        subAppConf.getElementIterator(OLD_CONTENTS_REG_TAG);
                    if (oldContRegIterator != null) {
                        while (oldContRegIterator.hasNext()) {
                            Element registry = oldContRegIterator.next();
                            parseContentsRegistry(
                                registry,
                                refConfigFactory, 
                                subApplications[i]);
                        }
                    }

                    // Component details registries fill their own pair of maps. Lookups consult
                    // those maps before the contents maps.
                    Iterator<Element> compDetRegIterator = 
                        subAppConf.getElementIterator(COMPONENT_DETAILS_REG_TAG);
                    if (compDetRegIterator != null) {
                        while (compDetRegIterator.hasNext()) {
                            Element registry = compDetRegIterator.next();
                            parseCompDetailsRegistry(
                                registry,
                                refConfigFactory, 
                                subApplications[i]);
                        }
                    }
                }
            }
        }
    }
    
    private void createAndMapTemplate(
        Element template, 
        RefConfigFactory srcRefConfigFactory,
        String imposedSubAppName) {

        try {
            ThemedIconConfig iconConfig =
                (ThemedIconConfig) srcRefConfigFactory.getConfigObject(
                    template, 
                    topologyParseContext, 
                    ThemedIconConfig.class, 
                    imposedSubAppName);
            String regID = iconConfig.getRegID();
            if (regID != null) {
                // Templates without a theme are not added to themeMap, but they can still be
                // recorded as a default below.
                if (iconConfig.getTheme() != null) {
                    Map<String,ThemedIconConfig> theme = 
                        themeMap.get(iconConfig.getTheme());
                    if (theme == null)
                    {
                        // The first template seen for a theme registers that theme with the theme
                        // manager as non-default.
                        manageIconTheme(iconConfig.getTheme(), false);
                        theme = new HashMap<>();
                        themeMap.put(iconConfig.getTheme(), theme);
                    }
                    // A later template with the same theme and regID replaces this one.
                    theme.put(regID, iconConfig);
                }
                
                // Each theme keeps one default template, used when a registry's regID is not found
                // in that theme. The last one read wins.
                if (iconConfig.isDefaultTheme()) {
                    defaultTheme.put(
                        iconConfig.getTheme(), 
                        iconConfig);
                }
            }
            else {
                // A template without a regID is dropped and is logged only in debug mode.
                if (debugOn())
                {
                    log("IconConfigFactory.createAndMapTemplate " +
                            "Unable to parse a icon-reg-id from element: "
                            + template); 
                }
            }
        }
        catch (ConfigException e) {
            // A config error is logged only in debug mode, and the template is skipped.
            if (debugOn())
            {
                ErrorLog.logException(
                    IconConfigFactory.class, 
                    "CREATE_ICON_CONFIG", 
                    new Object[]{
                        template, 
                        TopologyModelParseContext.class, 
                        imposedSubAppName}, 
                    e, 
                    true);
            }
        }
    }

    /**
     * Each registry element gets its own ContentsRegConfig carrying the imposed sub-application
     * name. That object is shared by every model type and model class the element names. Unknown
     * child tags are logged only in debug mode.
     */
    private void parseContentsRegistry(
        Element registry,
        RefConfigFactory srcRefConfigFactory,
        String imposedSubAppName)
    {
        Iterator<Element> children = registry.getChildren().iterator();
        ContentsRegConfig registryConfig = new ContentsRegConfig();
        registryConfig.setImposedSubAppName(imposedSubAppName);
        
        while (children.hasNext()) {
            Element child = children.next();
            String childName = child.getName();
            
            boolean parsed = parseContentsRegEntry(
                child, childName, registryConfig,
                mtypeContRegistryMap, mclassContRegistryMap);

            if (!parsed) {
                if (debugOn()) {
                    log("IconConfigFactory.parseContentsRegistry: " +
                        "Unknown tag: \"" + childName + "\"");
                }
            }
        }
    }

    private boolean parseContentsRegEntry(
        Element child,
        String childName,
        ContentsRegConfig registryConfig,
        Map<MutableInt,ComponentDetailsRegConfig> mtypeRegistryMap,
        Map<MutableInt,ComponentDetailsRegConfig> mclassRegistryMap)
    {
        boolean parsed = false;
        
         // Both tag names set the same registry ID, so the later one wins.
         if ("icon-reg-id".equals(childName) || "reg-id".equals(childName))
        {
            parsed = true;
            registryConfig.setRegID(child.getTextNormalize());
        }
        else if ("tooltip-config".equals(childName))
        {
            parsed = true;
            registryConfig.setToolTipID(child.getTextNormalize());
        }
        else if ("table-config".equals(childName))
        {
            parsed = true;
            registryConfig.setTableConfigID(child.getTextNormalize());
        }
        else if ("table-config-finder".equals(childName))
        {
            /*
             * Use reflection to instantiate an implementation of
             * TableConfigFinder. The child node value is expected to be the
             * fully qualified class name of a concrete implementation of
             * TableConfigFinder with a public no-argument constructor.
             */
            parsed = true;
            String finderClassName = null;
            try
            {
                finderClassName = child.getTextNormalize();
                // Class.forName(String) resolves the name through the class loader that loaded
                // IconConfigFactory.
                Class<?> clazz = Class.forName(finderClassName);
                Class<?>[] acList = new Class[0];
                Constructor<?> fConstructor = 
                    clazz.getConstructor(acList);
                Object[] args = new Object[] {};
                TableConfigFinder finder =(TableConfigFinder)
                fConstructor.newInstance(args);
                registryConfig.setTableConfigFinder(finder);
            }
            catch(Throwable e)
            {
                // On any failure the registry keeps whatever table-config it already had. These
                // messages are logged even when debug is off.
                if (e instanceof ClassNotFoundException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "unable to find Class for TableConfigFinder class: "
                        + finderClassName);
                }
                else if (e instanceof NoSuchMethodException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "unable to find default constructor for " +
                        "TableConfigFinder class: "
                        + finderClassName);
                }
                else if (e instanceof InstantiationException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "unable to construct a TableConfigFinder of type: "
                        + finderClassName);
                }
                else if (e instanceof IllegalAccessException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "unable to access default constructor for " +
                        "TableConfigFinder class: "
                        + finderClassName);
                }
                else if (e instanceof InvocationTargetException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "unable to invoke default constructor for " +
                        "TableConfigFinder class: "
                        + finderClassName);
                    e.printStackTrace();
                }
                else if (e instanceof ClassCastException)
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "ERROR class: " + finderClassName +
                        " does not implement the TableConfigFinder " +
                        "interface...");
                }
                else
                {
                    log("IconConfigFactory.parseContentsRegEntry: " +
                        "UNKNOWN ERROR: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
         else {
             // if the childName is not labeled as a "ContentsRegConfig" tag,
             // try to parse CompDetailRegConfig specific tags.
             parsed = parseCompDetailsRegEntry(child, childName,
                     registryConfig, 
                     mtypeRegistryMap, mclassRegistryMap);
         }
        
        return parsed;
    }

    /**
     * Each component-details-registry element gets its own ComponentDetailsRegConfig, shared by
     * every model type and model class it names. Unknown child tags are logged only in debug mode.
     */
    private void parseCompDetailsRegistry(
        Element registry,
        RefConfigFactory srcRefConfigFactory,
        String imposedSubAppName)
    {
        Iterator<Element> children = registry.getChildren().iterator();
        ComponentDetailsRegConfig registryConfig = new ComponentDetailsRegConfig();
        registryConfig.setImposedSubAppName(imposedSubAppName);
        
        while (children.hasNext()) {
            Element child = children.next();
            String childName = child.getName();
            
            boolean parsed = parseCompDetailsRegEntry(
                child, childName, registryConfig,
                mtypeCompRegistryMap, mclassCompRegistryMap);

            if (!parsed) {
                if (debugOn()) {
                    log("IconConfigFactory.parseCompDetailsRegistry: " +
                        "Unknown tag: \"" + childName + "\"");
                }
            }
        }
    }

    /**
     * Returns true when the tag is recognised, even if its value could not be used. A repeated tag
     * overwrites the earlier value, and information-config and details-config set the same field.
     */
    private boolean parseCompDetailsRegEntry(
        Element child,
        String childName,
        ComponentDetailsRegConfig registryConfig,
        Map<MutableInt,ComponentDetailsRegConfig> mtypeRegistryMap,
        Map<MutableInt,ComponentDetailsRegConfig> mclassRegistryMap)
    {
        boolean parsed = false;
        
         if ("information-config".equals(childName) ||
             "details-config".equals(childName))
        {
            parsed = true;
            registryConfig.setDetailsConfigID(child.getTextNormalize());
        }
        else if ("global-information-config".equals(childName))
         {
             parsed = true;
             registryConfig.setGlobalDetailsConfigID(child.getTextNormalize());
         }
         else if ("list-toolbar".equals(childName))
        {
            parsed = true;
            registryConfig.setListToolBar(child.getTextNormalize());
        }
        else if ("interface-table-config".equals(childName))
        {
            parsed = true;
            registryConfig.setInterfaceTableConfigID(
                child.getTextNormalize());
        }
        else if ("performance-config".equals(childName))
        {
            parsed = true;
            registryConfig.setPerfConfigID(
                child.getTextNormalize());
        }
        else if ("dynamic-performance-config-class".equals(childName))
        {
            parsed = true;
            registryConfig.setDynamicPerformanceConfigClass(
                child.getTextNormalize());
        }
        else if ("model-class".equals(childName))
        {
            parsed = true;
            try
            {
                String strText=child.getTextNormalize();
                int mc=-1;
                if (strText.startsWith("USM:"))
                {
                    if (strText.equalsIgnoreCase("USM:Service"))
                    {
                        // "USM:" is a prefix to access the USM class/type repository;
                        // "USM:Service" represents the Service ModelClass
                        mc=5;
                    }
                    else
                    {
                        TypeRepository typeRepo=TypeRepository.Context.getDefaultRepository();
                        if (strText.startsWith("USM:*"))
                        {
                            // "USM:*" is a prefix to apply to all of the class/type repository entries
                            // "USM:*V" is also a prefix to apply to all of the repository's *viewed* entries only
                            // "USM:*M" is also a prefix to apply to all of the repository's *modeled* entries only
                            String strModelClassUC=strText.toUpperCase(Locale.ENGLISH);
                            Set<Integer> classIDs=typeRepo.getClassIDs();
                            for (Integer classID : classIDs)
                            {
                                USMType type=typeRepo.getType(classID.intValue());
                                // With "USM:*V" only viewed types match. Otherwise the second test
                                // matches modeled types, and only for "USM:*M".
                                if (strModelClassUC.equals("USM:*")
                                    ||(strModelClassUC.equals("USM:*V")?type.isViewed()!=false:
                                    strModelClassUC.equals("USM:*M")&&type.isModeled()!=false))
                                {
                                    MutableInt mclass = new MutableInt(classID.intValue());
                                    mclassRegistryMap.put(mclass, registryConfig);
                                }
                            }
                        }
                        else
                        {
                            // The text after the four-character "USM:" prefix is taken as the type
                            // name, so "USM:X" looks up "X".
                            mc=typeRepo.getType(strText.substring(4)).getTypeID();
                        }
                    }
                }
                else
                {
                    mc=Attribute.parseAttrID(strText);
                }
                // A value that parses negative is not mapped.
                if (mc>=0)
                {
                    // a single model class was resolved above
                    MutableInt mclass = new MutableInt(mc);
                    mclassRegistryMap.put(mclass, registryConfig);
                }
            }
            catch(Exception e){
                // Any failure while resolving the text skips this entry. parsed is already true,
                // so the tag is not also reported as unknown.
                if (debugOn()) {
                    log(
                        "Format Exception: " +
                        "<model-class>" + child.getTextNormalize() + "</model-class>" +
                        " exception: " + e.getMessage());
                }
            }
        }
        else if ("model-type".equals(childName))
        {
            parsed = true;
            try
            {
                int mt=Attribute.parseAttrID(child.getTextNormalize());
                MutableInt mtype = new MutableInt(mt);
                // The same registryConfig object is stored under every model-type key of this
                // registry. It is still being filled as later child tags are read, so tag order
                // inside a registry does not matter. A later registry that names the same model
                // type replaces this mapping.
                mtypeRegistryMap.put(mtype, registryConfig);
            }
            catch(Exception e){
                if (debugOn()) {
                    log(
                        "Number Format Exception: " +
                        "<model-type>" + child.getTextNormalize() + "</model-type>" +
                        " exception: " + e.getMessage());
                }
            }
        }
        else if ("is-derived-from".equals(childName))
        {
            parsed = true;
            Iterator<Element> mtypesIter = 
                child.getChildren().iterator();
            while(mtypesIter.hasNext()){
                Element mtypeElem = mtypesIter.next();
                if ("model-type".equals(mtypeElem.getName()))
                {
                    try{
                        // Long.decode accepts decimal, 0x or # hex and leading-0 octal text, and
                        // parsing into a long lets 32-bit hex values above Integer.MAX_VALUE
                        // parse. intValue() keeps the low 32 bits, so 0xFFFFFFFF becomes -1, the
                        // same key an int model type of -1 gives.
                        Long mt = Long.decode(mtypeElem.getTextNormalize());
                        MutableInt mtype = new MutableInt(mt.intValue());
                        ComponentDetailsRegConfig currentMapping = 
                            mtypeRegistryMap.get(mtype);
                        // only change mapping if its not already mapped to
                        // our more specific ModelType
                        if (currentMapping == null) {
                            mtypeRegistryMap.put(mtype, registryConfig);
                        }
                        // ok, so its ok to add this mapping, now we
                        // need to acquire any "derived" MTypes and
                        // map them to our more specific ModelType
                        // as well.
                        MtypeProperties[] mtypes =
                            attrConfig.getDerivedMtypes(mt.intValue(), null);
                        if (mtypes != null)
                        {
                            // Derived model types are also filled only where they are still
                            // unmapped. A registry read later that names one of these types in its
                            // own model-type tag still replaces the mapping, because that path
                            // uses a plain put.
                            for (int i = 0; i < mtypes.length; i++)
                            {
                                mtype = new MutableInt(mtypes[i].mtypeID);
                                currentMapping = mtypeRegistryMap.get(mtype);
                                // only change mapping if its not already
                                // mapped to our more specific ModelType
                                if (currentMapping == null) {
                                    mtypeRegistryMap.put(mtype, registryConfig);
                                }
                            }
                        }
                    }
                    catch(NumberFormatException e){
                        if (debugOn()) {
                            log(
                                "Number Format Exception: " +
                                "<is-derived-from><model-type>" + mtypeElem.getTextNormalize() +
                                "</model-type></is-derived-from>" +
                                " exception: " + e.getMessage());
                        }
                    }
                }
                else
                {
                    if (debugOn()) {
                        log("IconConfigFactory.parseCompDetailsRegEntry: " +
                            "Unknown is-derived-from tag: \""
                            + mtypeElem.getName() + "\"");
                    }
                }
            }
        }
        
        return parsed;
    }

    /**
     * Returns a {@link TopologyIconConfig} based on a model class, model type and
     * a zoom scale. Configurations for a zoom scale other than 1 are cloned
     * from the unzoomed configuration and cached.
     * @param modelClass the <i>mclass</i> to lookup a {@link TopologyIconConfig} for
     * @param modelType the <i>mtype</i> to lookup a {@link TopologyIconConfig} for
     * @param zoomScale the zoom factor to apply to a {@link TopologyIconConfig}
     * @return a <code>on-page-topology-icon-config</code> {@link TopologyIconConfig}
     * reference
     */
    public TopologyIconConfig getOnPageTopologyIconConfig(
        int modelClass, int modelType, double zoomScale){
        
        ThemedIconConfig iconConfig = getThemedIconConfig(modelClass, modelType);
        TopologyIconConfig retConfig = null;
        if (iconConfig != null)
        {
	        retConfig = getTopologyIconConfig(
	                iconConfig.getOnPageTopologyIconConfig(
	                        refConfigFactory, topologyParseContext),
	                zoomScale);
        }
        return retConfig;
    }

    /**
     * Returns a {@link TopologyIconConfig} based on a model class, model type and
     * a zoom scale. Configurations for a zoom scale other than 1 are cloned
     * from the unzoomed configuration and cached.
     * @param modelClass the <i>mclass</i> to lookup a {@link TopologyIconConfig} for
     * @param modelType the <i>mtype</i> to lookup a {@link TopologyIconConfig} for
     * @param zoomScale the zoom factor to apply to a {@link TopologyIconConfig}
     * @return an <code>off-page-topology-icon-config</code> {@link TopologyIconConfig}
     * reference
     */
    public TopologyIconConfig getOffPageTopologyIconConfig(
        int modelClass, int modelType, double zoomScale){
        
        ThemedIconConfig iconConfig = getThemedIconConfig(modelClass, modelType);
        TopologyIconConfig retConfig = null;
        if (iconConfig != null)
        {
	        retConfig = getTopologyIconConfig(
	                iconConfig.getOffPageTopologyIconConfig(
	                        refConfigFactory, topologyParseContext),
	                zoomScale);
        }
        return retConfig;
    }

    /**
     * Returns a {@link CellIconConfig} based on a model class and model type.
     * @param modelClass the <i>mclass</i> to lookup a {@link CellIconConfig} for
     * @param modelType the <i>mtype</i> to lookup a {@link CellIconConfig} for
     * @return a {@link CellIconConfig} reference
     */
    public CellIconConfig getCellIconConfig(int modelClass, int modelType){
        ThemedIconConfig iconConfig = getThemedIconConfig(modelClass, modelType);
        return iconConfig.getCellIconConfig(
            refConfigFactory, topologyParseContext);
    }

    private TopologyIconConfig getTopologyIconConfig(
        TopologyIconConfig unzoomed, double zoomScale)
        throws IllegalArgumentException {
        
        TopologyIconConfig iconConfig = null;
        
        // A scale of exactly 1 returns the shared unzoomed config itself, uncloned and uncached,
        // so a change made to it by one caller is seen by every other user of that config. Any
        // other scale gets its own clone. A null unzoomed config with any other scale yields null.
        if (zoomScale == 1) {
            iconConfig = unzoomed;
        }
        else if (unzoomed != null) {
            Map<String,TopologyIconConfig> map = null;
            
            // The outer cache is keyed by zoom scale and the inner one by the unzoomed config's
            // name. For example, scale 0.5 with a config named n produces one clone, and every
            // later call for 0.5 and n reuses it until the theme changes.
            synchronized(searchDouble) {
                searchDouble.setValue(zoomScale);
                map = zoomedTopoIconConfigCache.get(searchDouble);
            
            if (map != null) {
                iconConfig = map.get(unzoomed.getName());
            }
            else {
                map = new HashMap<>();
                zoomedTopoIconConfigCache.put(
                    new MutableDouble(zoomScale), 
                    map);
            }
            
            if (iconConfig == null) {
                iconConfig = (TopologyIconConfig) unzoomed.clone();
                iconConfig.setZoomScale(zoomScale);
                map.put(unzoomed.getName(), iconConfig);
            }
            }
        }
        
        return iconConfig;
    }

    /**
     * Returns the device type specific <code>dynamic-performance-config-class</code>
     * class name.
     * @param modelClass the <i>mclass</i> to lookup a dynamic performance configuration for
     * @param modelType the <i>mtype</i> to lookup a dynamic performance configuration for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the fully qualified <code>dynamic-performance-config-class</code> class name
     */
    public String getDynamicPerfConfigClassName(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        // The lookup order is the component registry by model type, then the contents registry by
        // model type, then the same two by model class. The first registry with a non-null value
        // supplies both the class name and the imposed sub-application. There is no default: when
        // nothing is found, both the result and imposedSubAppName.value are null.
        String className = null;
        ComponentDetailsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            regConfig = mtypeCompRegistryMap.get(searchInt);
            
            if (regConfig != null) {
                 className = regConfig.getDynamicPerfConfigClassName();
            }
            
            if (className == null) {
                regConfig = mtypeContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    className = regConfig.getDynamicPerfConfigClassName();
                }
                
                if (className == null) {
                    searchInt.setValue(modelClass);
                    regConfig = mclassCompRegistryMap.get(searchInt);
                    if (regConfig != null) {
                        className = regConfig.getDynamicPerfConfigClassName();
                    }
                    
                    if (className == null) {
                        regConfig = mclassContRegistryMap.get(searchInt);
                        if (regConfig != null) {
                            className = regConfig.getDynamicPerfConfigClassName();
                        }
                        
                        if (className == null) {
                            regConfig = null;
                        }
                    }
                }
            }
        }
        if (debugOn()){
            log("IconConfigFactory.getDynamicPerfConfigClassName ( mtype 0x" +
                    Integer.toHexString(modelType) + ", mclass " + modelClass + " )" +
                    " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()){
            log(
                "    Returning dynamicPerfConfigClassName = \"" + className + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return className;
    }
    /**
     * Returns the list toolbar name for a given device type.
     * @param modelTypeID the <i>mtype</i> to lookup the toolbar name for
     * @return a toolbar name or null
     */
    public String getListToolBarClassName(int modelTypeID)
    {
        // Only model type registries are searched, the component registry first. Model class
        // entries are never consulted, and there is no default.
        String className = null;
        ComponentDetailsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelTypeID);
            regConfig = mtypeCompRegistryMap.get(searchInt);
            
            if (regConfig != null) {
                 className = regConfig.getListToolBar();
            }
            if (className == null) {
                regConfig = mtypeContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    className = regConfig.getListToolBar();
                }
            }
        }
        return className;
    }
    
    /**
     * Returns the "global" <code>global-information-config</code> associated with a
     * given model class and model type.
     * @param modelClass the <i>mclass</i> to lookup the <code>global-information-config</code> for
     * @param modelType the <i>mtype</i> to lookup the <code>global-information-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>global-information-config</code> or
     * DEFAULT_DETAILS_CONFIG_ID ("view-defaultdetails-config") if none configured
     */
    public String getGlobalDetailsConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        // This uses the same lookup as getDetailsConfigID, but only global-information-config
        // values count.
        return getDetailsConfigID(
                modelClass, modelType, true, imposedSubAppName);
    }

    /**
     * Returns the <code>details-config</code> (on-page presentation
     * configuration) name associated with a model class and model type.
     * @param modelClass the <i>mclass</i> to lookup the<code>details-config</code> for
     * @param modelType the <i>mtype</i> to lookup the <code>details-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>details-config</code> or 
     * DEFAULT_DETAILS_CONFIG_ID ("view-defaultdetails-config")
     * if none configured
     */
    public String getDetailsConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        return getDetailsConfigID(
                modelClass, modelType, false, imposedSubAppName);
    }

    /**
     * Returns the <code>details-config</code> (on-page presentation
     * configuration) name associated with a model class and model type.
     * @param modelClass the <i>mclass</i> to lookup the<code>details-config</code> for
     * @param modelType the <i>mtype</i> to lookup the <code>details-config</code> for
     * @param getGlobalConfig return global context configuration if available
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>details-config</code> or 
     * DEFAULT_DETAILS_CONFIG_ID ("view-defaultdetails-config")
     * if none configured
     */
    public String getDetailsConfigID(
        int modelClass,
        int modelType,
        boolean getGlobalConfig,
        StringHolder imposedSubAppName)
    {
        // The lookup follows the same four steps as getDynamicPerfConfigClassName. With
        // getGlobalConfig true, only global-information-config values count, so a registry that
        // has only a details-config is passed over. When nothing is found, the default ID is
        // returned and imposedSubAppName.value is set to null.
        String configID = null;
        ComponentDetailsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            regConfig = mtypeCompRegistryMap.get(searchInt);
            if (regConfig != null) {
                 configID = regConfig.getDetailsConfigID(getGlobalConfig);
            }
            if (configID == null) {
                regConfig = mtypeContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    configID = regConfig.getDetailsConfigID(getGlobalConfig);
                }
                if (configID == null) {
                    searchInt.setValue(modelClass);
                    regConfig = mclassCompRegistryMap.get(searchInt);
                    if (regConfig != null) {
                        configID = regConfig.getDetailsConfigID(getGlobalConfig);
                    }
                    if (configID == null) {
                        regConfig = mclassContRegistryMap.get(searchInt);
                        if (regConfig != null) {
                            configID = regConfig.getDetailsConfigID(getGlobalConfig);
                        }
                        if (configID == null) {
                            configID = DEFAULT_DETAILS_CONFIG_ID;
                            regConfig = null;
                        }
                    }
                }
            }
        }

        if (debugOn()){
            log("IconConfigFactory.getDetailsConfigID ( mtype 0x" +
                Integer.toHexString(modelType) + ", mclass " + modelClass + " )" +
                " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()){
            log(
                "    Returning detailsConfigID = \"" + configID + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return configID;
    }
    
    /**
     * Returns the <code>table-config</code> (on-page presentation
     * configuration) name associated with the device contents.
     * @param modelClass the <i>mclass</i> to lookup a <code>table-config</code> for
     * @param modelType the <i>mtype</i> to lookup a <code>table-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>table-config</code> or
     * DEFAULT_TABLE_CONFIG_ID ("table-model-config") if none configured
     */
    public String getTableConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        return getTableConfigID(modelClass, modelType,
                imposedSubAppName, DEFAULT_TABLE_CONFIG_ID);
    }
    
    /**
     * Returns the <code>table-config</code> (on-page presentation
     * configuration) name associated with the device contents.
     * @param modelClass the <i>mclass</i> to lookup a <code>table-config</code> for
     * @param modelType the <i>mtype</i> to lookup a <code>table-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @param defaultConfigFile the <code>table-config</code> name to use if the
     * <code>contents-registry</code> entry is missing or does not specify a
     * <code>table-config</code>.
     * @return the name of an associated <code>table-config</code> or
     * DEFAULT_TABLE_CONFIG_ID ("table-model-config") if none configured and the
     * defaultConfigFile is also null.
     */
    public String getTableConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName,
        String defaultConfigFile)
    {
        // Only contents registries hold table configs, searched by model type and then by model
        // class. When neither has one, defaultConfigFile is used, or DEFAULT_TABLE_CONFIG_ID if
        // that is null, and imposedSubAppName.value is set to null.
        String configID = null;
        ContentsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            // These casts hold because only parseContentsRegistry fills the contents maps, and it
            // always stores a ContentsRegConfig.
            regConfig = (ContentsRegConfig) mtypeContRegistryMap.get(searchInt);
            if (regConfig != null) {
                 configID = regConfig.getTableConfigID();
            }
            if (configID == null) {
                searchInt.setValue(modelClass);
                regConfig = (ContentsRegConfig) mclassContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    configID = regConfig.getTableConfigID();
                }
                if (configID == null) {
                    configID = defaultConfigFile;
                    if (configID == null)
                    {
                        configID = DEFAULT_TABLE_CONFIG_ID;
                    }
                    regConfig = null;
                }
            }
        }

        if (debugOn()) {
            log(
                "IconConfigFactory.getTableConfigID ( mtype 0x" +
                Integer.toHexString(modelType) + ", mclass "  + modelClass + " )" +
                " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()) {
            log(
                "    Returning tableConfigID = \"" + configID + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return configID;
    }
    
    /**
     * Returns the <code>table-config-finder</code> associated with the device contents
     * @param modelClass the <i>mclass</i> to lookup a <code>table-config-finder</code> for
     * @param modelType the <i>mtype</i> to lookup a <code>table-config-finder</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the associated <code>table-config-finder</code> or null
     */
    public TableConfigFinder getTableConfigFinder(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        // The model type contents registry is tried first, then the model class one. When neither
        // has a finder, null is returned, and imposedSubAppName.value comes from the model class
        // registry if there is one, otherwise it is null.
        TableConfigFinder tcFinder = null;
        ContentsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            regConfig = (ContentsRegConfig) mtypeContRegistryMap.get(searchInt);
            if (regConfig != null) {
                 tcFinder = regConfig.getTableConfigFinder();
            }
            if (tcFinder == null) {
                searchInt.setValue(modelClass);
                regConfig = (ContentsRegConfig) mclassContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    tcFinder = regConfig.getTableConfigFinder();
                }
            }
        }

        if (debugOn()) {
            log(
                "IconConfigFactory.getTableConfigFinder ( mtype 0x" +
                Integer.toHexString(modelType) + ", mclass "  + modelClass + " )" +
                " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()) {
            log(
                "    Returning tableConfigFinder = \"" +
                (tcFinder == null ? "NULL" : tcFinder.toString()) + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return tcFinder;
    }

    /**
     * Returns the <code>interface-table-config</code> associated with the device type
     * @param modelClass the <i>mclass</i> to lookup a <code>interface-table-config</code> for
     * @param modelType the <i>mtype</i> to lookup a <code>interface-table-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>interface-table-config</code> or whatever is
     * assigned to DEFAULT_INTERFACE_CONFIG_ID if none configured
     */
    public String getInterfaceTableConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        // The lookup follows the same four steps as getDynamicPerfConfigClassName. It falls back
        // to DEFAULT_INTERFACE_CONFIG_ID, with imposedSubAppName.value set to null.
        String configID = null;
        ComponentDetailsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            regConfig = mtypeCompRegistryMap.get(searchInt);
            if (regConfig != null) {
                 configID = regConfig.getInterfaceTableConfigID();
            }
            if (configID == null) {
                regConfig = mtypeContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    configID = regConfig.getInterfaceTableConfigID();
                }
                if (configID == null) {
                    searchInt.setValue(modelClass);
                    regConfig = mclassCompRegistryMap.get(searchInt);
                    if (regConfig != null) {
                        configID = regConfig.getInterfaceTableConfigID();
                    }
                    if (configID == null) {
                        regConfig = mclassContRegistryMap.get(searchInt);
                        if (regConfig != null) {
                            configID = regConfig.getInterfaceTableConfigID();
                        }
                        if (configID == null) {
                            configID = DEFAULT_INTERFACE_CONFIG_ID;
                            regConfig = null;
                        }
                    }
                }
            }
        }

        if (debugOn()){
            log("IconConfigFactory.getInterfaceTableConfigID ( mtype 0x" +
                Integer.toHexString(modelType) + ", mclass " + modelClass + " )" +
                " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()){
            log(
                "    Returning interfaceConfigID = \"" + configID + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return configID;
    }

    /**
     * Returns the <code>performance-config</code> associated with the device type
     * @param modelClass the <i>mclass</i> to lookup a <code>performance-config</code> for
     * @param modelType the <i>mtype</i> to lookup a <code>performance-config</code> for
     * @param imposedSubAppName a reference to a StringHolder that will contain
     * the name of the imposed sub application to use when attempts to retrieve a
     * contents specific configuration. If the mtype or mclass is mapped to a
     * <code>contents-registry</code> that specifies an imposed sub application,
     * then the <i>imposedSubAppName</i> should be set to that name, otherwise
     * the <i>imposedSubAppName</i> should be null.
     * @return the name of an associated <code>performance-config</code> or null if none
     */
    public String getPerfConfigID(
        int modelClass,
        int modelType,
        StringHolder imposedSubAppName)
    {
        // The lookup follows the same four steps as getDynamicPerfConfigClassName. There is no
        // default: when nothing is found, null is returned with a null imposed sub-application.
        String configID = null;
        ComponentDetailsRegConfig regConfig = null;
        synchronized(searchInt){
            searchInt.setValue(modelType);
            regConfig = mtypeCompRegistryMap.get(searchInt);
            if (regConfig != null) {
                 configID = regConfig.getPerfConfigID();
            }
            if (configID == null) {
                regConfig = mtypeContRegistryMap.get(searchInt);
                if (regConfig != null) {
                    configID = regConfig.getPerfConfigID();
                }
                if (configID == null) {
                    searchInt.setValue(modelClass);
                    regConfig = mclassCompRegistryMap.get(searchInt);
                    if (regConfig != null) {
                        configID = regConfig.getPerfConfigID();
                    }
                    if (configID == null) {
                        regConfig = mclassContRegistryMap.get(searchInt);
                        if (regConfig != null) {
                            configID = regConfig.getPerfConfigID();
                        }
                        if (configID == null) {
                            regConfig = null;
                        }
                    }
                }
            }
        }

        if (debugOn()){
            log("IconConfigFactory.getPerfConfigID ( mtype 0x" +
                Integer.toHexString(modelType) + ", mclass " + modelClass + " )" +
                " registry: " + regConfig);
        }
        
        if (imposedSubAppName != null){
            if (regConfig != null){
                imposedSubAppName.value = regConfig.getImposedSubAppName();
            }
            else{
                imposedSubAppName.value = null;
            }
        }

        if (debugOn()){
            log(
                "    Returning perfConfigID = \"" + configID + "\" " +
                "imposed sub app = " +
                (imposedSubAppName != null ? imposedSubAppName.value : "NULL"));
        }
        
        return configID;
    }
    
    /**
     * Returns the contents registry for the model type, else the one for the model class, or null
     * if neither exists.
     */
    private ContentsRegConfig getContentsRegConfig(int modelClass, int modelType) {
        ContentsRegConfig registry = null;
        
        synchronized(searchInt) {
            searchInt.setValue(modelType);
            registry = (ContentsRegConfig) mtypeContRegistryMap.get(searchInt);
            if (registry == null) {
                searchInt.setValue(modelClass);
                registry = (ContentsRegConfig) mclassContRegistryMap.get(searchInt);
            }
        }
        
        return registry;
    }
    
    /**
     * The fallback order is the registry's regID in the current theme, then the current theme's
     * default template, then DEFAULT_ICON_CONFIG. A null registry or regID goes straight to the
     * defaults. Once DEFAULT_ICON_CONFIG is built, this never returns null.
     */
    private ThemedIconConfig getThemedIconConfig(ContentsRegConfig registry) {
        ThemedIconConfig iconConfig = null;

        if (registry != null) {
            if (registry.getRegID() != null) {
                Map<String, ThemedIconConfig> theme = themeMap.get(currentTheme);
                if (theme != null)
                {
                    iconConfig = theme.get(registry.getRegID());
                }
            }
        }
        
        if (iconConfig == null) {
            iconConfig = defaultTheme.get(currentTheme);
        }

        if (iconConfig == null) {
            iconConfig = DEFAULT_ICON_CONFIG;
        }

        return iconConfig;
    }
    
    private ThemedIconConfig getThemedIconConfig(int modelClass, int modelType) {
        ContentsRegConfig registry = getContentsRegConfig(modelClass, modelType);
        ThemedIconConfig iconConfig = getThemedIconConfig(registry);

        if ((iconConfig == DEFAULT_ICON_CONFIG) && debugOn()) {
            // The model type is masked to 32 bits before it is printed as hex, so -1 prints as
            // ffffffff.
            log("IconConfigFactory.getThemedIconConfig " +
                    "Unable to find icon config for model class: " + modelClass +
                    " type: 0x" + Long.toHexString(((long)modelType) & 0xFFFFFFFFL));
        }

        // if we have a tooltip id for our registry entry, 
        // ensure we add the found tooltip to our 
        // map so we don't have to search each time.
        if (registry != null && registry.getToolTipID() != null 
            && iconConfig != null && iconConfig != DEFAULT_ICON_CONFIG) 
        {
            // Tool tips are loaded lazily. The first icon lookup for a model type resolves its
            // tool tip and caches it; if the type has no contents registry, the tool tip is cached
            // for its model class instead. Until then getToolTipText finds nothing for the model
            // and uses the default. Nothing is cached when only DEFAULT_ICON_CONFIG was found. A
            // loading failure is printed and the icon config is still returned.
            try {
                synchronized(searchInt) {
                    searchInt.setValue(modelType);
                    // The cache key follows where the registry came from. The model type map is
                    // tried first, matching the order used in getContentsRegConfig.
                    if (mtypeContRegistryMap.get(searchInt) != null) {
                        if (mtypeToolTipMap.get(searchInt) == null) {
                            ToolTipConfig ttConfig = 
                                (ToolTipConfig) 
                                refConfigFactory.getReferencedObject(
                                        registry.getToolTipID(), 
                                        topologyParseContext, 
                                        ToolTipConfig.class, 
                                        iconConfig.getImposedSubAppName());
                            mtypeToolTipMap.put(new MutableInt(modelType), ttConfig);
                        }
                    }
                    else {
                        searchInt.setValue(modelClass);
                        if (mclassContRegistryMap.get(searchInt) != null) {
                            if (mclassToolTipMap.get(searchInt) == null) {
                                ToolTipConfig ttConfig = 
                                    (ToolTipConfig) 
                                    refConfigFactory.getReferencedObject(
                                        registry.getToolTipID(), 
                                        topologyParseContext, 
                                        ToolTipConfig.class, 
                                        iconConfig.getImposedSubAppName());
                                mclassToolTipMap.put(new MutableInt(modelClass), ttConfig);
                            }
                        }
                    }
                }
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        
        return iconConfig;
    }

    /**
     * Returns the tool tip text for the rendered model, using the
     * {@link ToolTipConfig} of its model type, then of its model class,
     * then the default one.
     */
    public String getToolTipText(RenderContext context) {

        String text = null;
        
        // 65537 is the model type attribute, 73448 the model class attribute
        Integer mType = (Integer) context.getAttrValue(AttributeID.MTYPE_HANDLE);
        Integer mClass = (Integer) context.getAttrValue(AttributeID.MODEL_CLASS);
        // Both attribute values must be Integer or null. A model type tool tip that yields null
        // text falls through to the model class one, and then to the default. Only tool tips
        // already cached, by icon lookups or by the attribute-list methods, are found here.
        ToolTipConfig config = null;

        synchronized(searchInt)
        {
            if (mType != null) {
                searchInt.setValue(mType);
                config = mtypeToolTipMap.get(searchInt);
                if (config != null) {
                    text = config.getToolTipText(context);
                }
            }

            if (text == null) {
                if (mClass != null) {
                    searchInt.setValue(mClass);
                    config = mclassToolTipMap.get(searchInt);
                    if (config != null) {
                        text = config.getToolTipText(context);
                    }
                }
            }
        }

        if (text == null)
        {
            if (DEFAULT_TOOLTIP_CONFIG != null) {
                text = DEFAULT_TOOLTIP_CONFIG.getToolTipText(context);
            }
        }

        return text;
    }

    /**
     * The caller must hold the searchInt lock. A tool tip that is not yet cached is queued under
     * its ID, together with a fresh MutableInt for the model, for one batched fetch. A cached tool
     * tip adds its attributes at once. Imposed sub-application names share one map with icon
     * config names, so the last name recorded for a config name is the one used.
     */
    private void addToolTipConfigsToSet(
        int id,
        Map tooTipMap,
        ContentsRegConfig registry,
        HashMap ttConfigMap,
        String imposedSubAppName,
        HashMap imposedSubAppNames,
        HashSet attrSet) {

        if (registry.getToolTipID() != null) {
            searchInt.setValue(id);
            ToolTipConfig ttConfig = (ToolTipConfig) tooTipMap.get(searchInt);
            if (ttConfig == null) {
                ArrayList list = (ArrayList) ttConfigMap.get(registry.getToolTipID());
                if (list == null) {
                    list = new ArrayList<>();
                    ttConfigMap.put(registry.getToolTipID(), list);
                }
                list.add(new MutableInt(id));
                imposedSubAppNames.put(registry.getToolTipID(), imposedSubAppName);
            }
            else {
                attrSet.addAll(ttConfig.getAttributeSet());
            }
        }
    }

    /**
     * The caller must hold the searchInt lock. An icon config that is already resolved adds its
     * attribute set. An unresolved on-page or off-page name is queued with every ThemedIconConfig
     * that needs it, so one fetch can fill them all. A model ID without a contents registry adds
     * nothing.
     */
    private void addConfigsToSet(
        int id, Map tooTipMap, Map registryMap,
        HashMap onPageMap, HashMap offPageMap,
        HashMap ttConfigMap, HashMap imposedSubAppNames,
        HashSet attrSet) {

        searchInt.setValue(id);
        ContentsRegConfig registry = (ContentsRegConfig) registryMap.get(searchInt);
        if (registry != null) {
            ThemedIconConfig tConfig = getThemedIconConfig(registry);

            TopologyIconConfig ic = tConfig.getOnPageTopologyIconConfig();
            if (ic == null) {
                String name = tConfig.getOnPageTopologyIconConfigName();
                if (name != null) {
                    ArrayList list = (ArrayList) onPageMap.get(name);
                    if (list == null) {
                        list = new ArrayList<>();
                        onPageMap.put(name, list);
                    }
                    list.add(tConfig);
                    imposedSubAppNames.put(name, tConfig.getImposedSubAppName());
                }
            }
            else {
                attrSet.addAll(ic.getAttributeSet());
            }
            ic = tConfig.getOffPageTopologyIconConfig();
            if (ic == null) {
                String name = tConfig.getOffPageTopologyIconConfigName();
                if (name != null) {
                    ArrayList list = (ArrayList) offPageMap.get(name);
                    if (list == null) {
                        list = new ArrayList<>();
                        offPageMap.put(name, list);
                    }
                    list.add(tConfig);
                    imposedSubAppNames.put(name, tConfig.getImposedSubAppName());
                }
            }
            else {
                attrSet.addAll(ic.getAttributeSet());
            }

            addToolTipConfigsToSet(
                id, tooTipMap, registry, ttConfigMap,
                tConfig.getImposedSubAppName(), imposedSubAppNames, attrSet);
        }
    }

    /**
     * Returns the index just past this map's entries, as the start for the next call.
     */
    private int setTopoIconConfigs(
        ReferenceConfig[] configs, Map configMap, int count, 
        boolean isOnPage, HashSet attrSet) {

        // values() of this map visits entries in the same order keySet() did when the names were
        // queued, because the map is not changed in between. That order is what keeps
        // configs[count] matched to this list.
        Iterator iter = configMap.values().iterator();
        while(iter.hasNext()) {
            List list = (List) iter.next();
            if (configs[count] != null) {
                TopologyIconConfig ic = (TopologyIconConfig) configs[count];
                attrSet.addAll(ic.getAttributeSet());
                for(int i=0; i<list.size(); i++) {
                    ThemedIconConfig tConfig = (ThemedIconConfig) list.get(i);
                    if (isOnPage) {
                        tConfig.setOnPageTopologyIconConfig(ic);
                    } 
                    else {
                        tConfig.setOffPageTopologyIconConfig(ic);
                    }
                }
            }
            // The index advances even when the fetched config is null, so later entries stay
            // aligned with their names.
            count++;
        }

        return count;
    }

    private int setToolTipConfigs(
        ReferenceConfig[] configs, Map ttConfigMap, 
        Map tooTipMap, int count, HashSet attrSet)
    {
        Iterator iter = ttConfigMap.values().iterator();
        while(iter.hasNext()) {
            List list = (List) iter.next();
            if (configs[count] != null) {
                ToolTipConfig ttc = (ToolTipConfig) configs[count];
                attrSet.addAll(ttc.getAttributeSet());
                for(int i=0; i<list.size(); i++) {
                    tooTipMap.put(list.get(i), ttc);
                }
            }
            count++;
        }

        return count;
    }

    /**
     * Returns the attribute IDs needed by the on-page, off-page and tool tip configs of the given
     * model types and classes, plus those of the defaults. Elements of both collections must be
     * Numbers. Unresolved configs are fetched in one getReferencedObjects call and stored on their
     * ThemedIconConfig and in the tool tip caches, so later calls only collect attributes.
     */
    public List getTopoIconAttrIDList(Collection mTypes, Collection mClasses) {

        HashSet attrSet = new HashSet();

        synchronized(searchInt) {

            HashMap onPageMap = new HashMap();
            HashMap offPageMap = new HashMap();
            HashMap mClassTTMap = new HashMap();
            HashMap mTypeTTMap = new HashMap();
            HashMap imposedSubAppNames = new HashMap();

            Iterator iter = mTypes.iterator();
            while(iter.hasNext()) {
                Number id = (Number) iter.next();
                addConfigsToSet(
                    id.intValue(), 
                    mtypeToolTipMap, 
                    mtypeContRegistryMap,
                    onPageMap, offPageMap, 
                    mTypeTTMap, imposedSubAppNames, attrSet);
            }

            iter = mClasses.iterator();
            while(iter.hasNext()) {
                Number id = (Number) iter.next();
                addConfigsToSet(
                    id.intValue(),
                    mclassToolTipMap, mclassContRegistryMap,
                    onPageMap, offPageMap, 
                    mClassTTMap, imposedSubAppNames, attrSet);
            }

            // The default tool tip attributes, when it was loaded, and the default icon attributes
            // are always included, because any model can fall back to them.
            if (DEFAULT_TOOLTIP_CONFIG != null) {
                attrSet.addAll(DEFAULT_TOOLTIP_CONFIG.getAttributeSet());
            }
            TopologyIconConfig ic = DEFAULT_ICON_CONFIG.getOnPageTopologyIconConfig();
            if (ic != null) {
                attrSet.addAll(ic.getAttributeSet());
            }
            ic = DEFAULT_ICON_CONFIG.getOffPageTopologyIconConfig();
            if (ic != null) {
                attrSet.addAll(ic.getAttributeSet());
            }

            // The batched fetch runs only when something is still unresolved.
            if ((onPageMap.size() > 0) || (offPageMap.size() > 0) ||
                (mTypeTTMap.size() > 0) || (mClassTTMap.size() > 0)) {

                // The three arrays are parallel. Index i holds a config name, the sub-application
                // it is resolved in, and the class it is read as.
                String[] configNames = 
                    new String[onPageMap.size() + offPageMap.size() + 
                               mTypeTTMap.size() + mClassTTMap.size()];
                String[] impSubAppNames = 
                    new String[onPageMap.size() + offPageMap.size() + 
                               mTypeTTMap.size() + mClassTTMap.size()];
                Class[] classes = 
                    new Class[onPageMap.size() + offPageMap.size() + 
                              mTypeTTMap.size() + mClassTTMap.size()];
                int count = 0;

                iter = onPageMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = TopologyIconConfig.class;
                }

                iter = offPageMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = TopologyIconConfig.class;
                }

                iter = mTypeTTMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = ToolTipConfig.class;
                }

                iter = mClassTTMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = ToolTipConfig.class;
                }

                ReferenceConfig[] configs = refConfigFactory.getReferencedObjects(
                    configNames, topologyParseContext, classes, impSubAppNames);

                count = 0;

                // The referenced objects come back in the order the names were queued above:
                // on-page names, then off-page names, then model type tool tips, then model class
                // tool tips. Each helper walks the same map in that same order and returns the
                // advanced index, so these four calls must stay in this order. For example, with 2
                // on-page names, 1 off-page name, 1 model type tool tip and no model class tool
                // tips, indexes 0 and 1 are on-page, 2 is off-page and 3 is the model type tool
                // tip.
                count = setTopoIconConfigs(configs, onPageMap, count, true, attrSet);
                count = setTopoIconConfigs(configs, offPageMap, count, false, attrSet);
                count = setToolTipConfigs(configs, mTypeTTMap, mtypeToolTipMap, count, attrSet);
                count = setToolTipConfigs(configs, mClassTTMap, mclassToolTipMap, count, attrSet);
            }
        }
        return new ArrayList<>(attrSet);
    }

    /**
     * The caller must hold the searchInt lock. A cell config name is queued only when both its
     * name and its class are known, since the class is needed to read it. One ThemedIconConfig is
     * kept per name: the last one seen.
     */
    private void addCellConfigsToSet(
        int id, 
        Map tooTipMap,
        Map registryMap, 
        HashMap cellConfigMap,
        HashMap ttConfigMap, 
        HashMap imposedSubAppNames,
        HashSet attrSet) {
        
        searchInt.setValue(id);
        ContentsRegConfig registry = (ContentsRegConfig) registryMap.get(searchInt);
        if (registry != null) {
            ThemedIconConfig tConfig = getThemedIconConfig(registry);
            CellIconConfig ic = tConfig.getCellIconConfig();
            if (ic == null) {
                String name = tConfig.getCellIconConfigName();
                if ((name != null) && (tConfig.getCellIconConfigClass() != null)) {
                    cellConfigMap.put(name, tConfig);
                    imposedSubAppNames.put(name, tConfig.getImposedSubAppName());
                }
            }
            else {
                attrSet.addAll(ic.getAttributeSet());
            }

            addToolTipConfigsToSet(
                id,
                tooTipMap, registry, ttConfigMap, 
                tConfig.getImposedSubAppName(), 
                imposedSubAppNames, 
                attrSet);
        }
    }

    /**
     * This is the cell icon counterpart of getTopoIconAttrIDList. Elements must be Numbers,
     * resolved cell configs are stored on their ThemedIconConfig, and default attributes are
     * always included.
     */
    public List getCellIconAttrIDList(Collection mTypes, Collection mClasses) {
        HashSet attrSet = new HashSet();

        synchronized(searchInt) {
            HashMap cellConfigMap = new HashMap();
            HashMap mClassTTMap = new HashMap();
            HashMap mTypeTTMap = new HashMap();
            HashMap imposedSubAppNames = new HashMap();

            Iterator iter = mTypes.iterator();
            while(iter.hasNext()) {
                Number id = (Number) iter.next();
                addCellConfigsToSet(
                    id.intValue(), 
                    mtypeToolTipMap, 
                    mtypeContRegistryMap,
                    cellConfigMap,
                    mTypeTTMap, imposedSubAppNames,
                    attrSet);
            }

            iter = mClasses.iterator();
            while(iter.hasNext()) {
                Number id = (Number) iter.next();
                addCellConfigsToSet(
                    id.intValue(), 
                    mclassToolTipMap, mclassContRegistryMap,
                    cellConfigMap, mClassTTMap, imposedSubAppNames,
                    attrSet);
            }

            if (DEFAULT_TOOLTIP_CONFIG != null) {
                attrSet.addAll(DEFAULT_TOOLTIP_CONFIG.getAttributeSet());
            }
            CellIconConfig ic = DEFAULT_ICON_CONFIG.getCellIconConfig();
            if (ic != null) {
                attrSet.addAll(ic.getAttributeSet());
            }

            if ((cellConfigMap.size() > 0) || 
                (mTypeTTMap.size() > 0) || 
                (mClassTTMap.size() > 0)) {

                String[] configNames = 
                        new String[cellConfigMap.size() + mTypeTTMap.size() + mClassTTMap.size()];
                String[] impSubAppNames = 
                        new String[cellConfigMap.size() + mTypeTTMap.size() + mClassTTMap.size()];
                Class[] classes = 
                        new Class[cellConfigMap.size() + mTypeTTMap.size() + mClassTTMap.size()];
                int count = 0;

                iter = cellConfigMap.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String name = (String) entry.getKey();
                    ThemedIconConfig tConfig = (ThemedIconConfig) entry.getValue();
                    configNames[count] = name;
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(name);
                    // Each cell config is read as the class its template names, unlike tool tips,
                    // which always use ToolTipConfig.
                    classes[count++] = tConfig.getCellIconConfigClass();
                }

                iter = mTypeTTMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = ToolTipConfig.class;
                }

                iter = mClassTTMap.keySet().iterator();
                while(iter.hasNext()) {
                    configNames[count] = (String) iter.next();
                    impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(configNames[count]);
                    classes[count++] = ToolTipConfig.class;
                }

                ReferenceConfig[] configs = 
                    refConfigFactory.getReferencedObjects(
                        configNames, 
                        topologyParseContext, 
                        classes, 
                        impSubAppNames);

                count = 0;
                // values() of the unchanged cellConfigMap follows the same order as the entrySet()
                // walk above, so configs[count] belongs to this ThemedIconConfig. Cell configs
                // fill the first cellConfigMap.size() slots and the tool tips follow.
                iter = cellConfigMap.values().iterator();
                while(iter.hasNext()) {
                    ThemedIconConfig tConfig = (ThemedIconConfig) iter.next();
                    if (configs[count] != null) {
                        ic = (CellIconConfig) configs[count];
                        attrSet.addAll(ic.getAttributeSet());
                        tConfig.setCellIconConfig(ic);
                    }
                    count++;
                }

                // The tool tips follow the cell configs in the order they were queued: model type
                // tool tips first, then model class ones.
                count = setToolTipConfigs(
                    configs, mTypeTTMap, mtypeToolTipMap, count, attrSet);
                count = setToolTipConfigs(
                    configs, mClassTTMap, mclassToolTipMap, count, attrSet);
            }
        }
        return new ArrayList<>(attrSet);
    }
    
    /**
     * Walks every contents registry, by model type and by model class, and returns the cell icon
     * attribute IDs. No tool tip or default attributes are added. Imposed sub-application names
     * are keyed by the ThemedIconConfig instance itself.
     */
    public Set getAllCellIconAttrIDSet() {
        HashSet attrSet = new HashSet();
        HashMap cellConfigMap = new HashMap();
        IdentityHashMap imposedSubAppNames = new IdentityHashMap();
        
        Iterator iter = mtypeContRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mtype = (MutableInt) next.getKey();
            ContentsRegConfig registry = (ContentsRegConfig) next.getValue();
            ThemedIconConfig tConfig = getThemedIconConfig(registry);
            CellIconConfig ic = tConfig.getCellIconConfig();
            if (ic == null) {
                String name = tConfig.getCellIconConfigName();
                if ((name != null) && (tConfig.getCellIconConfigClass() != null)) {
                    cellConfigMap.put(name, tConfig);
                    imposedSubAppNames.put(tConfig, tConfig.getImposedSubAppName());
                }
            }
            else {
                attrSet.addAll(ic.getAttributeSet());
            }
        }

        iter = mclassContRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mclass = (MutableInt) next.getKey();
            ContentsRegConfig registry = (ContentsRegConfig) next.getValue();
            ThemedIconConfig tConfig = getThemedIconConfig(registry);
            CellIconConfig ic = tConfig.getCellIconConfig();
            if (ic == null) {
                String name = tConfig.getCellIconConfigName();
                if ((name != null) && (tConfig.getCellIconConfigClass() != null)) {
                    cellConfigMap.put(name, tConfig);
                    imposedSubAppNames.put(tConfig, tConfig.getImposedSubAppName());
                }
            }
            else {
                attrSet.addAll(ic.getAttributeSet());
            }
        }
        
        if (cellConfigMap.size() > 0) {
            String[] configNames = new String[cellConfigMap.size()];
            String[] impSubAppNames = new String[cellConfigMap.size()];
            Class[] classes = new Class[cellConfigMap.size()];
            int count = 0;

            iter = cellConfigMap.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                ThemedIconConfig tConfig = (ThemedIconConfig) entry.getValue();
                configNames[count] = name;
                impSubAppNames[count] = 
                        (String) imposedSubAppNames.get(tConfig);
                classes[count++] = tConfig.getCellIconConfigClass();
            }
            
            ReferenceConfig[] configs = refConfigFactory.getReferencedObjects(
                configNames, topologyParseContext, classes, impSubAppNames);

            count = 0;
            iter = cellConfigMap.values().iterator();
            while(iter.hasNext()) {
                ThemedIconConfig tConfig = (ThemedIconConfig) iter.next();
                if (configs[count] != null) {
                    CellIconConfig ic = (CellIconConfig) configs[count];
                    attrSet.addAll(ic.getAttributeSet());
                    tConfig.setCellIconConfig(ic);
                }
                count++;
            }
        }
        return (attrSet);
    }

    /**
     * Each theme gets a menu action bound to this factory, so choosing the theme calls setTheme.
     */
    private void manageIconTheme(String themeName, boolean isDefault)
    {
        IconThemeMenuAction themeAction = 
            new IconThemeMenuAction(themeName);
        IconThemeManager themeManager = IconThemeManager.getThemeManager();
        IconTheme iconTheme =
            new IconTheme(
                themeName,
                themeAction,
                isDefault);
        themeManager.addIconTheme(iconTheme);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("====================================================\n");
        sb.append("== Icon Configuration Factory\n");
        sb.append("====================================================\n");
        sb.append(" Current theme: ").append(currentTheme).append('\n');
        
        sb.append(" == Contents Model Type Map: =======================\n");
        Iterator iter = mtypeContRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mtype = (MutableInt) next.getKey();
            ContentsRegConfig registry = (ContentsRegConfig) next.getValue();
            // Model types are printed as 32-bit hex, so a negative type prints as 8 digits.
            sb.append("    Model Type 0x")
                .append(Long.toHexString(mtype.longValue() & 0xFFFFFFFFL))
                .append('\n');
            registry.toString("        ", sb);
            sb.append('\n');
        }

        sb.append(" == Contents Model Class Map: ======================\n");
        iter = mclassContRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mclass = (MutableInt) next.getKey();
            ContentsRegConfig registry = (ContentsRegConfig) next.getValue();
            sb.append("    Model Class ")
                .append(mclass)
                .append('\n');
            registry.toString("        ", sb);
            sb.append('\n');
        }
        
        sb.append(" == Component Details Model Type Map: ==============\n");
        iter = mtypeCompRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mtype = (MutableInt) next.getKey();
            ComponentDetailsRegConfig registry = (ComponentDetailsRegConfig) next.getValue();
            sb.append("    Model Type 0x")
                .append(Long.toHexString(mtype.longValue() & 0xFFFFFFFFL))
                .append('\n');
            registry.toString("        ", sb);
            sb.append('\n');
        }

        sb.append(" == Component Details Model Class Map: =============\n");
        iter = mclassCompRegistryMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry next = (Map.Entry) iter.next();
            MutableInt mclass = (MutableInt) next.getKey();
            ComponentDetailsRegConfig registry = (ComponentDetailsRegConfig) next.getValue();
            sb.append("    Model Class ")
                .append(mclass)
                .append('\n');
            registry.toString("        ", sb);
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * The <code>ComponentDetailsRegConfig</code> encapsulates the configuration
     * names of supported details configurations related to a "component" of
     * some model type, and the "global details" for a specific model type.
     */
    static class ComponentDetailsRegConfig
    {
        /**
         * A null field means this registry does not configure that item, and lookups move on to
         * the next registry.
         */
        private String detailsConfigID = null;
        private String interfaceTableConfigID = null;
        private String perfConfigID = null;
        private String dynamicPerfConfigClassName = null;
        private String imposedSubAppName = null;
        private String globalDetailsConfigID = null;

        private String listToolBar = null;

        ComponentDetailsRegConfig() { }
        
        String getDetailsConfigID(){return detailsConfigID;}
        /**
         * With getGlobal true, only the global-information-config is returned, never the plain
         * details-config.
         */
        String getDetailsConfigID(boolean getGlobal)
        {
            return getGlobal?getGlobalDetailsConfigID():getDetailsConfigID();
        }
        String getGlobalDetailsConfigID(){return globalDetailsConfigID;}

        String getListToolBar(){return listToolBar;}
        
        String getInterfaceTableConfigID(){return interfaceTableConfigID;}        

        String getPerfConfigID(){return perfConfigID;}

        String getDynamicPerfConfigClassName(){return dynamicPerfConfigClassName;}        

        void setDetailsConfigID(String detailsConfigID){this.detailsConfigID = detailsConfigID;}
        void setGlobalDetailsConfigID(String globalDetailsConfigID)
        {
            this.globalDetailsConfigID=globalDetailsConfigID;
        }

        void setListToolBar(String toolBar){listToolBar=toolBar;}
        

        void setInterfaceTableConfigID(String interfaceTableConfigID){
            this.interfaceTableConfigID = interfaceTableConfigID;
        }
        void setPerfConfigID(String perfConfigID){this.perfConfigID = perfConfigID;}

        void setDynamicPerformanceConfigClass(String testClassName){
            dynamicPerfConfigClassName = testClassName;
        }
        
        String getImposedSubAppName(){return imposedSubAppName;}
        void setImposedSubAppName(String imposedSubAppName){this.imposedSubAppName = imposedSubAppName;}

        public String toString(){
            StringBuffer sb = new StringBuffer();
            toString("", sb);
            return sb.toString();
        }
        
        public void toString(String indent, StringBuffer sb){
            sb.append(indent).append("=== Component Details Registry ==").append('\n');
            String dataIndent = indent + "    ";
            sb.append(dataIndent).append("details: ").
                append(getDetailsConfigID()).append('\n');
            sb.append(dataIndent).append("Global details: ").
                append(getGlobalDetailsConfigID()).append('\n');
            sb.append(dataIndent).append("list toolbar: ").
                append(getListToolBar()).append('\n');
            sb.append(dataIndent).append("interface table: ").
                append(getInterfaceTableConfigID()).append('\n');
            sb.append(dataIndent).append("performance: ").
                append(getPerfConfigID()).append('\n');
            sb.append(dataIndent).append("dynamic-performance class: ").
                append(getDynamicPerfConfigClassName()).append('\n');
            sb.append(dataIndent).append("imposed sub app: ").
                append(getImposedSubAppName()).append('\n');
        }
    }
        
    /**
     * The <code>ContentsRegConfig</code> encapsulates the references to the
     * element configuration names (such as the icon registry id, tool tip and
     * table configurations) for a model type or class.
     */
    static class ContentsRegConfig extends ComponentDetailsRegConfig
    {
        /**
         * ContentsRegConfig extends ComponentDetailsRegConfig so that a contents-registry can also
         * carry every component details tag, and lookups in the contents maps can read those
         * fields.
         */
        private String regID = null;
        private String ttConfigID = null;
        private String tableConfigID = null;
        private TableConfigFinder tableConfigFinder;

        ContentsRegConfig() { }

        String getRegID(){return regID;}
        void setRegID(String regID){this.regID = regID;}

        String getToolTipID(){return ttConfigID;}
        void setToolTipID(String ttConfigID){this.ttConfigID = ttConfigID;}

        String getTableConfigID(){return tableConfigID;}
        void setTableConfigID(String tableConfigID){
            this.tableConfigID = tableConfigID;
            // table-config and table-config-finder exclude each other. Each setter clears the
            // other, so whichever tag comes later in the registry wins.
            this.tableConfigFinder = null;
        }
        TableConfigFinder getTableConfigFinder(){return tableConfigFinder;}
        void setTableConfigFinder(TableConfigFinder tableConfigFinder)
        {
            this.tableConfigFinder = tableConfigFinder;
            tableConfigID = null;
        }

        public void toString(String indent, StringBuffer sb){
            sb.append(indent)
                .append("REG ID = ").
                append(getRegID()).append('\n');
            String dataIndent = indent + "    ";
            sb.append(dataIndent).append("tool tip: ").
                append(getToolTipID()).append('\n');
            sb.append(dataIndent).append("details: ").
                append(getDetailsConfigID()).append('\n');
            if (getTableConfigFinder() == null){
                sb.append(dataIndent).append("table: ").
                    append(getTableConfigID()).append('\n');
            }
            else{
                sb.append(dataIndent).append("table finder: ").
                    append(getTableConfigFinder()).append('\n');
            }
            sb.append(dataIndent).append("interface table: ").
                append(getInterfaceTableConfigID()).append('\n');
            sb.append(dataIndent).append("performance: ").
                append(getPerfConfigID()).append('\n');
            sb.append(dataIndent).append("dynamic-performance class: ").
                append(getDynamicPerfConfigClassName()).append('\n');
            sb.append(dataIndent).append("imposed sub app: ").
                append(getImposedSubAppName()).append('\n');
        }
    }

    private class IconThemeMenuAction extends AbstractAction
    {
        public IconThemeMenuAction(String name)
        {
            super(name);
        }
        public void actionPerformed(ActionEvent e)
        {
            // The action command is taken as the theme name. For a Swing button built from this
            // action, it defaults to the action's name, which is the theme name.
            String themeName = e.getActionCommand();
            setTheme(themeName);
            // setTheme ignores a repeat of the current theme, but the manager's selection is still
            // updated.
            IconThemeManager themeManager = IconThemeManager.getThemeManager();
            themeManager.setSelected(themeName);
        }
    };
}
