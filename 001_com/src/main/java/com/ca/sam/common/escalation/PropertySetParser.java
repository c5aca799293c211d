package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * PropertySetParser is a static class that contains methods for parsing an optional
 * PropertySet intance XML string for an Escalation Action.
 * 
 */
public class PropertySetParser implements Serializable {
	
	/**
	 * Fixed serialization ID.
	 */
	private static final long serialVersionUID = 1L;
	
    /*
     * Constants
     */
    private static final String DEBUG_MODULE_NAME = "PropertySetParser";
    private static final String TYPE_TAG = "type";
    private static final String NAME_TAG = "name";
    private static final String DEFAULT_TAG = "default";
    private static final String OVERRIDE_TAG = "override";
    
    private static final String EXCEPTION_LABEL = "Exception";

    /**
     * Creates a PropertySet object from the propertyset 
     * instance XML passed in as an input parameter.
     * 
     * @param propSetXML the XML string for a propertyset instance.
     */
    @SuppressWarnings("unchecked")
    public static PropertySet ParsePropertySetXML(String propSetXML)
    {
    	PropertySet propSetObj = null;

        try {
        	SAXBuilder builder = new SAXBuilder();
        	// do not resolve external entities or DTDs
        	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	Reader reader = new StringReader(propSetXML);
			Document theDocument = builder.build(reader);
			Element propertySetElement = theDocument.getRootElement();
			// The root must carry type="default" or type="override". A missing or different type
			// returns null rather than throwing.
			String propSetType = propertySetElement.getAttributeValue(TYPE_TAG);

			if (propSetType != null)
			{
				//  Are we creating the default (base) property set or an override property set?

				if (propSetType.equals(DEFAULT_TAG))
				{
		        	// Default sets ignore any name attribute.
		        	propSetObj = new PropertySet(propertySetElement, true, null);
				}
				else if (propSetType.equals(OVERRIDE_TAG))
				{
		        	// An override set without a usable name is named EXCEPTION_LABEL, so it still
		        	// carries a name.
		        	String propSetName = propertySetElement.getAttributeValue(NAME_TAG);
		        	if (propSetName != null && !propSetName.isEmpty())
		        		propSetObj = new PropertySet(propertySetElement, false, propSetName);
		        	else
		        		propSetObj = new PropertySet(propertySetElement, false, EXCEPTION_LABEL);
				}
			}
        }
        catch (Exception e)
        {
		    // Every parsing failure, including malformed XML or a property lacking name or value,
		    // gives null and is always logged.
		    ErrorLog.logException("PropertySetParser(ParsePropertySetXML): Error parsing Property Set XML ", e, true);
        }
    	return propSetObj;
    }

    /**
     * Method to create a propertyset instance XML from the PropertySet object passed in as an input parameter.
     * 
     * @param propSetObj object containing property set data.
     */
    public static String CreatePropertySetXML(PropertySet propSetObj)
    {

    	// propSetObj must be non-null, which ParsePropertySetXML does not guarantee.
    	return propSetObj.getPropertySetXML();
    }

    /**
     * Static so the static parse method can call it.
     */
    private static boolean debugOn() {
        return
            (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
            DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    private boolean maxDebugOn() { return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);}
    private void log(Object o) {
        DebugLog.log(DEBUG_MODULE_NAME, (o != null ? o.toString() : "NULL"));
    }
}
