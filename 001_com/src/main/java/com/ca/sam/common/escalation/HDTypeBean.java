/*
 * Reads help-desks.xml from the custom directory under catalina.home. For a given child element
 * name, it returns a table that maps each child's code attribute to its text. getTypeNames is the
 * public entry, and it parses the file again on every call.
 */
package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class HDTypeBean  {
    public static final String hlpdskfile = "help-desks.xml";
   private static String DEBUG_MODULE_NAME = "HDTypeBean";

    
    static { DebugLog.addModule(DEBUG_MODULE_NAME, "HDTYPEBEAN", "HD Type Bean", false); }
   
    public Hashtable<String, String> getTypeNames(String type){
    	return getTypeFromXML(type);
    }
    
    /**
     * If catalina.home is unset, the concatenation yields a path starting with "null", and the
     * missing-file branch below then returns null.
     */
    private String getHlpDsksXMLFilePath() {
        String abspath = System.getProperty("catalina.home");
        if (debugOn()) {
            log("HDTypeBean(getHlpDsksXMLFilePath): START...file=" + abspath);
        }
        return abspath + File.separator + "custom"+ File.separator + hlpdskfile;
        
    }
    /**
     * Returns null when the file is missing or has no children of that name. An empty table comes
     * back when children exist but lack text or a code. On any Throwable the error is logged and
     * whatever was gathered so far is returned.
     */
    private Hashtable<String, String> getTypeFromXML(String type) {
    	Hashtable<String, String> typeNames = null;
    	String hlpdsksFilePath = getHlpDsksXMLFilePath();
    	if ( (hlpdsksFilePath != null) && (hlpdsksFilePath.length()>0) ) {
    		try {
    			if (debugOn()) {
    				log("HDTypeBean(getTypeFromXML): START...file=" + hlpdsksFilePath);
    			}
    			File file = new File(hlpdsksFilePath);
    			if (! file.exists()) {
    				if (debugOn()) {
    					log("HDTypeBean(getTypeFromXML): Help Desks XML file does not exist!");
    				}
    				return typeNames;
    			}
    			SAXBuilder builder = new SAXBuilder();
    			// do not resolve external entities
    			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	        Document doc = builder.build(file);
    	        Element root = doc.getRootElement();
    	        if (debugOn()) {
    				log("HDTypeBean(getTypeFromXML): type=" + type);
				}
    	        
    			List<Element> children = root.getChildren(type);
    			for (Element child : children) {
    				if (child != null) {
    					if (typeNames==null) {
    						typeNames = new Hashtable<String, String>();
    					}
    					String hdtype = child.getText();
    					 String hdcode = child.getAttributeValue("code");
    					if (debugOn()) {
    	    				log("HDTypeBean(getTypeFromXML): type=" + type + " HDtype=" + hdtype);
    					}
    					// Hashtable rejects null keys and values, so incomplete children are
    					// skipped; if a code repeats, the last text wins.
    					if (hdtype != null && hdcode != null) {
    					  typeNames.put(hdcode, hdtype);
    					}
    				}
    			}
    		} catch (Throwable e) {
    			ErrorLog.logException("HDTypeBean(getTypeFromXML): Error getting Help Desk List: ", e, true);
    		}
    	}
        return typeNames;
    }
    
    private boolean debugOn() {
        // True only when some debug level is on and this module is enabled.
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private void log(Object object) {
        DebugLog.log(DEBUG_MODULE_NAME, object != null ? object.toString() : "NULL");
    }
}
