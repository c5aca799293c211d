/*
 * Keeps host, port, user, password and SSL settings for a connection and moves them to and from a
 * small XML file. readConfigFile parses the file, copies the normalized text of each child element
 * into the public fields and decrypts the stored password. save builds a root element with the
 * same five children, encrypts the password and writes the result through WriteXMLFile. The
 * getters and setters work on those same fields, so the usual flow is read, change, then save.
 */
package com.ca.sam.common.escalation;

import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.util.Encryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class ConnectionConfig implements Serializable 
{

  private static final long serialVersionUID = 1L;
  
  /*
   * The names of the XML nodes in the configuration file
   */
  public static final String HOST = "host";
  /**
   * Each constant is the element name that save writes and that readConfigFile reads, so changing
   * one stops files already on disk from being read correctly.
   */
  public static final String PORT = "port";
  public static final String USER = "user";
  public static final String PSSWD = "psswd";
  public static final String SSL = "isSSL";
  
  /**
   * Connection information is stored here
   */
  public String connSrvr = "localhost";
  public String connPort = "8080";
  public String connUser = "";
  public String connPasswd = "";
  public boolean connIsSSL = false;

  /**
   * Registered with DebugLog once, by the static block below, when the class loads.
   */
  private static String DEBUG_MODULE_NAME = "ConnectionConfig";
  public static final String ATTRIBUTE_SCOPE = "global";
  public final static String ATTRIBUTE_NAME = "com.ca.sam.manager.config." + DEBUG_MODULE_NAME;

  static {
    DebugLog.addModule(DEBUG_MODULE_NAME, "CONNECTIONCONFIG", "Connection Config", false);
  }

  /**
   * Logging happens only when some debug level is on globally and this module's debug is also
   * enabled.
   */
  private boolean debugOn()
  {
    return((DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD|| DebugLog.DEBUG_MAX)
	  && DebugLog.debugOn (DEBUG_MODULE_NAME));
  }

  private void log(Object o)
  {
    DebugLog.log(DEBUG_MODULE_NAME, o != null ? o.toString() : "NULL");
  }

  /*
   * Return the file root element. The caller will query for values
   * from the resulting element.
   */
  public Element GetXMLFileRoot(String fileName)
  {
    // Returns null both when the file is absent and when parsing fails, so the result alone does
    // not show which happened; parse errors go to ErrorLog.
    Element root;
    File file = new File(fileName);
    if(!file.exists()) {
      if(debugOn())
        log("ConnectionConfig(readConfigFile):  Configuration file " + fileName + " does not exist!");
      root = null;
    }
    else {
      try {
        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
          }
        });
        Document doc = builder.build(file);
        root = doc.getRootElement();
      }
      catch(Throwable e) {
        root = null;
        ErrorLog.logException("ConnectionConfig(GetXMLFileRoot): Error getting connection config: ", e, true);
      }
    }
    return root;
  }

  /*
   * Write the element to the given file; returns the error text or null
   */
  public String WriteXMLFile(String fileName, Element root)
  {
    // Returns null on success or the exception's text on failure; the finally block closes the
    // stream even when writing throws.
    String error = null;
    try {
        File file = new File(fileName);
        XMLOutputter op = new UnicodeXMLOutputter("  ", true);
        FileOutputStream fos = new FileOutputStream(file);
        try {
          op.output(root, fos);
        }
        finally {
          fos.close();
        }
    }
    catch(Throwable e) {
        error = new String(e.toString());
    }

    return error;
  }

  public boolean readConfigFile(String cfgFilePath) {
    // Returns true only when a root element was obtained. A missing or unparsable file leaves
    // every field unchanged. A Throwable thrown partway still returns false, but any fields
    // already assigned keep their new values.
    boolean bCfg = false;

    try {
        if(debugOn())
          log("ConnectionConfig(readConfigFile): START...configfile="+cfgFilePath);

        Element root = GetXMLFileRoot(cfgFilePath);
        
        if(root != null) {
          // A missing key comes back as null; use blanks then.
          
          // connSrvr
          connSrvr = root.getChildTextNormalize(HOST);
          if(debugOn())
            log("ConnectionConfig(readConfigFile): host="+connSrvr);
          if(connSrvr == null)
            connSrvr = "";
          
          // connPort
          connPort = root.getChildTextNormalize(PORT);
          if(debugOn())
            log("ConnectionConfig(readConfigFile): port="+connPort);
          if(connPort == null)
            connPort = "";
          
          // connUser
          connUser = root.getChildTextNormalize(USER);
          if(debugOn())
            log("ConnectionConfig(readConfigFile): user="+connUser);
          if (connUser == null)
            connUser = "";
          
          // connPasswd
          String sdPass = root.getChildTextNormalize(PSSWD);
          // An empty or missing psswd element gives an empty password without calling the
          // decryptor; a decryption failure also gives an empty string, and the error is logged.
          if (sdPass == null || sdPass.isEmpty())
            connPasswd = "";
          else
            connPasswd  = decryptPasswordAsString(sdPass);
          
          // Only the exact text "true" turns SSL on; any other value, including "TRUE", or a
          // missing isSSL element turns it off.
          String isSSLStr = root.getChildTextNormalize(SSL);
          connIsSSL = "true".equals(isSSLStr);
          if(debugOn())
            log("ConnectionConfig(readConfigFile): isSSL="+isSSLStr);

          bCfg = true;
        }
    }
    catch (Throwable e) {
        bCfg = false;
        ErrorLog.logException("ConnectionConfig(readConfigFile): Error getting SD config info: ", e, true);
    }

    return(bCfg);
  }


  /*
   * Write the XML config info to the configuration file
   */
  public String save(String cfgFilePath)
  {
    // Returns null on success, otherwise an error message; the psswd element receives the
    // encrypted text rather than connPasswd itself.
    String error = null;
    try{
      Element root = new Element("root");
      Element elem = new Element(HOST);
      elem.setText(connSrvr);
      root.addContent(elem);

      elem = new Element(PORT);
      elem.setText(connPort);
      root.addContent(elem);

      elem = new Element(USER);
      elem.setText(connUser);
      root.addContent(elem);

      elem = new Element(PSSWD);
      String encPasswd = encryptPasswordAsString(connPasswd);
      // When encryption fails for a non-null password, save returns before calling WriteXMLFile,
      // so any existing file is left as it was.
      if (encPasswd == null && connPasswd != null)
        return "Unable to encrypt password";
      elem.setText(encPasswd);
      root.addContent(elem);
      
      String isSSLStr = new String("");
      elem = new Element(SSL);
      // SSL is written only as "true" or "false", and "true" is the exact form readConfigFile
      // turns back into true.
      isSSLStr = connIsSSL ? "true" : "false";
      elem.setText(isSSLStr);
      root.addContent(elem);
      error = WriteXMLFile(cfgFilePath, root);
    }
    catch(Throwable e){
      error = e.toString();
    }
    return error;
  }


  /**
    * return the encrypted password as a string
    */
  public static String encryptPasswordAsString(String password)
  {
    // Returns null when the Encryptor throws, and save treats that null as a failure.
    try 
    {
      return Encryptor.getInstance().encrypt(password);
    }
    catch (Exception e) {
      ErrorLog.logException("ConnectionConfig Unable to encrypt password ", e, true);
    }
    
    return null;
  }

  public static String decryptPasswordAsString(String password) 
  {
    // Returns an empty string rather than null on failure, so readConfigFile stores a blank
    // password instead of null.
    try
    {
      return Encryptor.getInstance().decrypt(password);
    } 
    catch (Exception e) 
    {
        ErrorLog.logException("ConnectionConfig Unable to decrypt password ", e, true);
    }
    return "";
  }

  public String getServerName(){
    return connSrvr;
  }

  public void setServerName(String hostName){
    connSrvr = hostName;
  }

  public String getPort(){
    return connPort;
  }

  public void setPort(String port){
    connPort = port;
  }

  public String getUser(){
    return connUser;
  }

  public void setUser(String user){
    connUser = user;
  }

  public String getPassword(){
    return connPasswd;
  }

  public void setPassword(String psswd){
    connPasswd = psswd;
  }

  public boolean isSSL(){
    return connIsSSL;
  }

  public void setSSL(boolean isSSL){
	  // This is the only setter that writes a debug log line; the others assign the field
	  // directly.
	  if(debugOn())
      log("ConnectionInfo(setConnSSL): IsSSL=" + isSSL);
    connIsSSL = isSSL;
  }
  
}
