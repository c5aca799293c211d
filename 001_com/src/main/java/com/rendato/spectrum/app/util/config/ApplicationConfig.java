package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * The configuration file of a sub-application, named by its "app-config-xml" parameter
 * (sub-application scope). Kept in sub-application scope as
 * "com.rendato.util.config.applicationConfig"; other parts read their top-level elements from it
 * by tag.
 */
public class ApplicationConfig extends AbstractConfigFactory implements ContextObject {

  public static final String ATTRIBUTE_NAME = "com.rendato.util.config.applicationConfig";

  public static final String ATTRIBUTE_SCOPE = "sub-application";

  /** sub-application parameter naming the configuration file */
  public static final String CONFIG_FILE_PARAMETER = "app-config-xml";

  private Element root;

  private boolean started = false;

  public ApplicationConfig(ApplicationContext context, String id) {
    super(context, id);
  }

  /**
   * Reads the configuration file. A sub-application without one has no elements.
   */
  public void start(ApplicationContext context) throws ContextException {
    String fileName = context.getParameter(CONFIG_FILE_PARAMETER, ApplicationContext.SUB_APPLICATION_SCOPE);
    if (fileName != null) {
      try {
        root = parseRootElement(fileName, context.getSubAppName(), context, false);
      }
      catch (Exception e) {
        throw new ContextException(ApplicationConfig.class.getName() + ".PARSE_ERROR", ATTRIBUTE_NAME,
            ATTRIBUTE_SCOPE, fileName, e);
      }
    }
    if (debugOn()) {
      log("ApplicationConfig.start: " + fileName + " of " + context.getSubAppName()
          + (root != null ? " read" : " not found"));
    }
    started = true;
  }

  public boolean isStarted() {
    return started;
  }

  public void stop() {
    started = false;
  }

  /**
   * The top-level elements with the given name, whatever their namespace, in file order; null
   * when the sub-application has no configuration file.
   */
  public Iterator<Element> getElementIterator(String tag) {
    if (root == null) {
      return null;
    }
    List<Element> list = new ArrayList<Element>();
    Iterator i = root.getChildren().iterator();
    while (i.hasNext()) {
      Element child = (Element) i.next();
      if (child.getName().equals(tag)) {
        list.add(child);
      }
    }
    return list.iterator();
  }
}
