package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import org.jdom.Element;

/**
 * Base of the factories that build objects from configuration files.
 */
public abstract class AbstractConfigFactory {

  /** id of the configuration file parser in global scope */
  public static final String CONFIG_FILE_PARSER_NAME = "com.rendato.spectrum.app.util.config.configFileParser";

  protected AbstractConfigFactory(ApplicationContext context, String id) {
  }

  /**
   * The root element of a configuration file, read through the context's configuration file
   * parser; null when the file is not found.
   */
  protected Element parseRootElement(String xmlFile, String imposedSubAppName, ApplicationContext context,
                                     boolean validate) throws Exception {
    ConfigFileParser parser = (ConfigFileParser) ContextFactory.getContextObject(CONFIG_FILE_PARSER_NAME,
        "global", context);
    return parser.parseRootElement(xmlFile, imposedSubAppName, context, validate);
  }

  public static boolean debugOn() {
    return AbstractBaseConfig.debugOn();
  }

  public static void log(String message) {
    AbstractBaseConfig.log(message);
  }
}
