package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.omg.CORBA.StringHolder;

/**
 * A {@link ConfigFileParser} which handles the logic which determines
 * how to read actual configuration files using the SAX XML parsing model.
 * This parser loads the files from the jar file
 * the supplied xml path is used as the opening criteria
 * (Note: File editing is not implemented on this class)
 * This implementation expects the package where to look for the files
 * to be defined on the context.
 *
 */
public class JarConfigFileParser implements ConfigFileParser
{
  /**
   * Context key for a String[] of package paths. These are tried in order when a file is not found
   * at the class loader root.
   */
  public static String PACKAGE_SEARCH_LIST = JarConfigFileParser.class.getName() + ".searchList";
  /**
   * The name used to lookup this parser in its context.
   *
   */
  public static String ATTRIBUTE_NAME =
     "com.rendato.spectrum.app.swing.config.jarConfigFileParser";

  //--------------------------------------------------------------------------
  //
  //                   - - -  Methods  - - -
  //
  //--------------------------------------------------------------------------

  public JarConfigFileParser (ApplicationContext context, String id)
  {
  }

  /*
   * (non-Javadoc)
   * @see
   * com.rendato.spectrum.app.util.context.ApplicationObject#start
   * (com.rendato.spectrum.app.util.context.ApplicationContext)
   */
  public void start(ApplicationContext context) throws ContextException
  {
  }

  /*
   * (non-Javadoc)
   * @see com.rendato.spectrum.app.util.context.ApplicationObject#isStarted()
   */
  public boolean isStarted()
  {
    // Always reports started; start and stop do nothing.
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.rendato.spectrum.app.util.context.ApplicationObject#stop
   */
  public void stop()
  {
  }

  /**
   * Answer the root document element of the supplied configuration path.
   *
   * @param xmlFile            The name of the file to be opened. This should
   *                              be the name of the directory/file pair relative
   *                              to the configuration file resource root.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param foundAppName       Pointer to a String which is filled with the subapplication name
   *                           which is found for the root element; this parser always sets it to null
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Element which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  public Element parseRootElement (String xmlFile, String imposedSubAppName,
                  		               StringHolder foundAppName,
                  		               ApplicationContext context, boolean validate)
      throws Exception
  {
    // Wraps the single file as a one-element array. found[0] is always left null.
    String[] found = new String[1];
    Element[] elements = parseRootElements(new String[] {xmlFile},
																		      new String[] {imposedSubAppName},
																		      found, context, validate);
    if (foundAppName != null) foundAppName.value = found[0];
    // Null when the resource was not found or failed to parse. Parse errors are logged, not
    // thrown.
    return elements[0];
  }

  /**
   * Answer the root document element of the supplied file path.
   *
   * @param xmlFile            The name of the file to be opened. This should
   *                              be the name of the directory/file pair relative
   *                              to the configuration file resource root.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Element which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  public Element parseRootElement(String xmlFile, String imposedSubAppName,
                  		            ApplicationContext context, boolean validate)
      throws Exception
  {
    // Passes no holder, so no found name is reported.
    return parseRootElement(xmlFile, imposedSubAppName, null, context, validate);
  }

  /**
   * Answer the root document element for each of the supplied configuration files.
   *
   * @param xmlFiles            The names of the files to be opened. These should
   *                              be the names of the directory/file pair relative
   *                              to the configuration file resource roots.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Element which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  public Element[] parseRootElements (String[] xmlFiles, String[] imposedSubAppName,
                               ApplicationContext context, boolean validate)
      throws Exception
  {
    return parseRootElements(xmlFiles, imposedSubAppName, null, context, validate);
  }

  /**
   * Answer the root document element for each of the supplied configuration files.
   *
   * @param xmlFiles           The names of the files to be opened. These should
   *                           be the names of the directory/file pair relative
   *                           to the configuration file resource root.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param foundAppName       Pointer to a String[] which is filled with each of the found
   *                           subapplication names for the respective files; this parser
   *                           sets every entry to null
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Element array which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  public Element[] parseRootElements (String[] xmlFiles, String[] imposedSubAppName,
                                      String[] foundAppName,
                                      ApplicationContext context, boolean validate)
      throws Exception
  {
    // The result has the same length as xmlFiles, and each entry is at the same index as its file.
    Document[] docs = parseDocuments(xmlFiles, imposedSubAppName,
                                              context, validate);
    Element[] elems = new Element[docs.length];
    for (int i = 0; i < docs.length; i++)
    {
      // A missing document leaves null at that index, so positions still match the input.
      if (docs[i] != null)
        elems[i] = docs[i].getRootElement();
      // When given, foundAppName must be at least as long as xmlFiles.
      if (foundAppName != null) foundAppName[i] = null;
    }
    return elems;
  }
  
  /**
   * Answer the JDOM document for the supplied configuration file.
   *
   * @param xmlFile            The name of the file to be opened. This should
   *                              be the name of the directory/file pair relative
   *                              to the configuration file resource root.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Document  which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  public Document parseDocument(String xmlFile, String imposedSubAppName,
                                         ApplicationContext context, boolean validate)
      throws Exception
  {
    Document[] docs =
      parseDocuments(new String[] {xmlFile}, new String[] {imposedSubAppName}, context, validate);
    return docs[0];
  }

  /**
   * Answer the JDOM document Elements for each of the supplied configuration files.
   *
   * @param xmlFiles           The names of the files to be opened. These should
   *                              be the names of the directory/file pair relative
   *                              to the configuration file resource root.
   * @param imposedSubAppName  Name of sub-application that any configuration entry will be
   *                           imposed upon. This is used to contextualize tags of form ApConstant.YOUR_ATTRIBUTE in
   *                           Element arguments.
   * @param context            the context to use for any further needed info
   * @param  validate          ignored; this parser never validates documents.
   * @return the Document array which is parsed from the supplied file
   * @exception  Exception     For problems parsing document.
   */
  private Document[] parseDocuments (String[] xmlFiles, String[] imposedSubAppName,
                                  ApplicationContext context, boolean validate)
      throws Exception
  {
    // imposedSubAppName and validate are not used when loading.
    Document[] documents = new Document[xmlFiles.length];
    SAXBuilder sax_builder = new SAXBuilder();
    Document doc;
    // Iterate through the list of filenames and retrieve the resource.
    for (int i = 0; i < xmlFiles.length; i++)
    {
      try
      {
        // ClassLoader resource names are relative to the root and take no leading slash.
        InputStream stream = getClass().getClassLoader().getResourceAsStream(xmlFiles[i]);
        if (stream == null)
        {
          int j = 0;
          // Try to load file from packages found on the search path:
          String[] pkgs = (String[]) context.getObject(PACKAGE_SEARCH_LIST, "sub-application");
          while (stream == null && pkgs != null && j < pkgs.length)
          {
            // The leading slash is stripped for the same reason. The prefix is joined without a
            // separator, so entries need a trailing "/". For example, "/conf/" + "a.xml" gives
            // "conf/a.xml". The first match wins.
            String path = pkgs[j].startsWith("/") ? pkgs[j].substring(1) : pkgs[j];
            stream = getClass().getClassLoader().getResourceAsStream(path + xmlFiles[i]);
            j++;
          }
        }
        if (stream != null)
        {
          SAXBuilder sax = new SAXBuilder();
          // Validation is always off, whatever the validate argument says.
          sax.setValidation(false);
          try
          {
            doc = sax.build(stream);
            documents[i] = doc;
          }
          finally
          {
            stream.close();
          }
        }
      }
      catch (Exception e)
      {
        // An Exception for one file is logged and the loop goes on. That slot stays null. Errors
        // that are not Exceptions propagate to the caller.
        ErrorLog.logException("Error parsing file " + xmlFiles[i] + ": ", e, true);
      }
    }
    return documents;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //////
  //////     This class handles parsing of XML files from Jars / resources only !
  //////     Saving is not supported.
  //////
  ///////////////////////////////////////////////////////////////////////////////


  /**
   * {@inheritDoc}
   */
  public void saveRootElement(Element root, File file) throws Exception
  {
    // This parser is read-only; every save method throws.
    throw new UnsupportedOperationException("saveRootElement");
  }

  /**
   * Save the root element to the file location specified by the supplied file
   * path or URL.
   *
   * @param root  root element to save.
   * @param xmlFile     The name of the file to be opened. This should
   *                         be the name of the directory/file pair relative
   *                         to the configuration file resource root.
   * @param context          the context to use for any further needed info
   * @throws Exception       on error generating the document.
   */
  public void saveRootElement(Element root, String xmlFile,
                              ApplicationContext context)
      throws Exception
  {
    throw new UnsupportedOperationException("saveRootElement");
  }

  /**
   * Save the document  file location specified by the supplied file
   * path or URL.
   *
   * @param doc              the Document to save.
   * @param xmlFile          The name of the file to be opened. This should
   *                         be the name of the directory/file pair relative
   *                         to the configuration file resource root.
   * @param context   the context to use for any further needed info
   * @throws Exception       on error generating the document.
   */
  public void saveDocument (Document doc, String xmlFile, ApplicationContext context)
      throws Exception
  {
    throw new UnsupportedOperationException("saveDocument");
  }
}
