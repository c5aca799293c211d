package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.omg.CORBA.StringHolder;

/**
 * Reads and writes configuration files by name (context object
 * "com.rendato.spectrum.app.util.config.configFileParser"). A file is looked for in the imposed
 * sub-application, then in the context's own sub-application, then along
 * STANDARD_SEARCH_PATH_ARRAY. A file that is not found gives a null element or document.
 */
public interface ConfigFileParser extends ContextObject {

  /**
   * Sub-applications searched, in order, after the imposed and the current one.
   */
  public static final String[] STANDARD_SEARCH_PATH_ARRAY = {"custom", ApplicationContext.COMMON_APP_NAME};

  public Element parseRootElement(String xmlFile, String imposedSubAppName, ApplicationContext context,
                                  boolean validate) throws Exception;

  /**
   * @param foundAppName receives the sub-application the file was found in
   */
  public Element parseRootElement(String xmlFile, String imposedSubAppName, StringHolder foundAppName,
                                  ApplicationContext context, boolean validate) throws Exception;

  /**
   * One element per file, at the file's index.
   */
  public Element[] parseRootElements(String[] xmlFiles, String[] imposedSubAppName, ApplicationContext context,
                                     boolean validate) throws Exception;

  public Element[] parseRootElements(String[] xmlFiles, String[] imposedSubAppName, String[] foundAppName,
                                     ApplicationContext context, boolean validate) throws Exception;

  public Document parseDocument(String xmlFile, String imposedSubAppName, ApplicationContext context,
                                boolean validate) throws Exception;

  public void saveRootElement(Element root, File file) throws Exception;

  public void saveRootElement(Element root, String xmlFile, ApplicationContext context) throws Exception;

  public void saveDocument(Document doc, String xmlFile, ApplicationContext context) throws Exception;
}
