package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Builds configuration objects (ReferenceConfig) from XML elements, and resolves references to
 * configurations by id. A configuration with id "x" is the root element of the file "x.xml" of
 * the sub-application (an id that already ends in ".xml" names the file itself); the file is read
 * through the configuration file parser, in the imposed sub-application when one is given.
 * <p>
 * An element with an "idref" attribute stands for a copy of the referenced configuration, to
 * which the element's own children, if it has any, are then applied. Each referenced configuration is read once
 * per class, parse context class and imposed sub-application; callers get copies (clone).
 * <p>
 * Kept in sub-application scope as "com.rendato.util.config.refConfigFactory"; usable without
 * being started.
 */
public class RefConfigFactory extends AbstractConfigFactory implements ContextObject {

  public static final String ATTRIBUTE_NAME = "com.rendato.util.config.refConfigFactory";

  public static final String ATTRIBUTE_SCOPE = "sub-application";

  /** attribute of an element that references a configuration by id */
  public static final String IDREF_ATTRIBUTE = "idref";

  private static final String FILE_SUFFIX = ".xml";

  private ApplicationContext appContext;

  private boolean started = false;

  /** cache key to the configuration read for it */
  private Map<String, ReferenceConfig> referenceMap = new HashMap<String, ReferenceConfig>();

  public RefConfigFactory(ApplicationContext context, String id) {
    super(context, id);
    appContext = context;
  }

  public void start(ApplicationContext context) throws ContextException {
    started = true;
  }

  public boolean isStarted() {
    return started;
  }

  /**
   * Drops every configuration read so far.
   */
  public void stop() {
    synchronized (referenceMap) {
      referenceMap.clear();
    }
    started = false;
  }

  /**
   * The context this factory belongs to; its sub-application is the one configurations are read
   * for.
   */
  public ApplicationContext getAppContext() {
    return appContext;
  }

  /**
   * Builds the configuration object an element describes.
   *
   * @param configClass a ReferenceConfig class with a no-argument constructor
   * @throws ConfigException when the object cannot be made, the element's reference cannot be
   *                         resolved, or the element is not valid for the class
   */
  public Object getConfigObject(Element element, ParseContext parseContext, Class configClass,
                                String imposedSubAppName) throws ConfigException {
    String idref = element.getAttributeValue(IDREF_ATTRIBUTE);
    if (idref == null) {
      ReferenceConfig config = newInstance(configClass);
      config.updateFromXML(element, parseContext, this, imposedSubAppName);
      return config;
    }
    ReferenceConfig config = getReferencedObject(idref, parseContext, configClass, imposedSubAppName);
    // a referencing element with children changes its copy of the referenced configuration
    if (!element.getChildren().isEmpty()) {
      config.updateFromXML(element, parseContext, this, imposedSubAppName);
    }
    return config;
  }

  /**
   * A copy of the configuration with the given id.
   *
   * @throws ConfigException when there is no such configuration or it cannot be built
   */
  public ReferenceConfig getReferencedObject(String id, ParseContext parseContext, Class configClass,
                                             String imposedSubAppName) throws ConfigException {
    String key = cacheKey(id, parseContext, configClass, imposedSubAppName);
    ReferenceConfig config = getCached(key);
    if (config == null) {
      Element root;
      try {
        root = parseRootElement(fileName(id), imposedSubAppName, appContext, false);
      }
      catch (Exception e) {
        throw new ConfigException("Error reading configuration " + id + ": " + e);
      }
      config = build(key, id, root, parseContext, configClass, imposedSubAppName);
    }
    return (ReferenceConfig) config.clone();
  }

  /**
   * Copies of several configurations, read together. An entry is null when its configuration
   * cannot be had (logged).
   */
  public ReferenceConfig[] getReferencedObjects(String[] ids, ParseContext parseContext, Class[] configClasses,
                                                String[] imposedSubAppNames) {
    ReferenceConfig[] configs = new ReferenceConfig[ids.length];
    String[] keys = new String[ids.length];
    int missing = 0;
    for (int i = 0; i < ids.length; i++) {
      keys[i] = cacheKey(ids[i], parseContext, configClasses[i], imposedSubAppNames[i]);
      configs[i] = getCached(keys[i]);
      if (configs[i] == null) {
        missing++;
      }
    }

    if (missing > 0) {
      // read every missing file in one request
      int[] index = new int[missing];
      String[] files = new String[missing];
      String[] subApps = new String[missing];
      for (int i = 0, j = 0; i < ids.length; i++) {
        if (configs[i] == null) {
          index[j] = i;
          files[j] = fileName(ids[i]);
          subApps[j++] = imposedSubAppNames[i];
        }
      }
      Element[] roots = null;
      try {
        ConfigFileParser parser = (ConfigFileParser) ContextFactory.getContextObject(CONFIG_FILE_PARSER_NAME,
            "global", appContext);
        roots = parser.parseRootElements(files, subApps, appContext, false);
      }
      catch (Exception e) {
        ErrorLog.logException("Error reading configurations: ", e, true);
      }
      for (int j = 0; roots != null && j < missing; j++) {
        int i = index[j];
        try {
          configs[i] = build(keys[i], ids[i], roots[j], parseContext, configClasses[i], imposedSubAppNames[i]);
        }
        catch (ConfigException e) {
          ErrorLog.logException("Error building configuration " + ids[i] + ": ", e, true);
        }
      }
    }

    for (int i = 0; i < configs.length; i++) {
      if (configs[i] != null) {
        configs[i] = (ReferenceConfig) configs[i].clone();
      }
    }
    return configs;
  }

  /**
   * Builds and caches the configuration read from a file's root element.
   */
  private ReferenceConfig build(String key, String id, Element root, ParseContext parseContext, Class configClass,
                                String imposedSubAppName) throws ConfigException {
    if (root == null) {
      throw new ConfigException("Configuration " + id + " not found");
    }
    ReferenceConfig config = newInstance(configClass);
    if (config instanceof AbstractBaseConfig) {
      // the id names the object unless its element gives another
      ((AbstractBaseConfig) config).setName(id.endsWith(FILE_SUFFIX)
                                            ? id.substring(0, id.length() - FILE_SUFFIX.length()) : id);
    }
    config.updateFromXML(root, parseContext, this, imposedSubAppName);
    synchronized (referenceMap) {
      referenceMap.put(key, config);
    }
    if (debugOn()) {
      log("RefConfigFactory: read " + id + " as " + configClass.getName());
    }
    return config;
  }

  private ReferenceConfig getCached(String key) {
    synchronized (referenceMap) {
      return referenceMap.get(key);
    }
  }

  private static String cacheKey(String id, ParseContext parseContext, Class configClass, String imposedSubAppName) {
    return id + '|' + configClass.getName() + '|' + (parseContext != null ? parseContext.getClass().getName() : null)
        + '|' + imposedSubAppName;
  }

  private static String fileName(String id) {
    return id.endsWith(FILE_SUFFIX) ? id : id + FILE_SUFFIX;
  }

  private static ReferenceConfig newInstance(Class configClass) throws ConfigException {
    if (configClass == null || !ReferenceConfig.class.isAssignableFrom(configClass)) {
      throw new ConfigException("Not a configuration class: " + configClass);
    }
    try {
      Constructor c = configClass.getDeclaredConstructor();
      c.setAccessible(true);
      return (ReferenceConfig) c.newInstance();
    }
    catch (Exception e) {
      throw new ConfigException("Cannot create " + configClass.getName() + ": " + e);
    }
  }
}
