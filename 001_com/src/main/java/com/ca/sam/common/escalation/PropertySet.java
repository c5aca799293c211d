package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * PropertySet is an object 
 * that contains the properties defining an instance of a Property Set as defined by the 
 * <propertyset> XML element.
 *
 */
public class PropertySet implements Serializable {
	
	private static final long serialVersionUID = 1L;
    /*
     * Constants
     */
    private static final String DEBUG_MODULE_NAME = "PropertySet";
    private static final String TYPE_TAG = "type";
    private static final String DEFAULT_TAG = "default";
    private static final String OVERRIDE_TAG = "override";
    private static final String PROPERTYSET_TAG = "propertyset";
    private static final String PROPERTY_TAG = "property";    
    private static final String CREATE_STRING = "create";
    private static final String NAME_STRING = "name";
    private static final String VALUE_STRING = "value";    
    private static final String TRUE_STRING = "true";
    private static final String FALSE_STRING = "false";

    private static final String ELEMENT_STARTTAG = "<";
    private final static String ELEMENT_ENDTAG = "</";
    private static final String ELEMENT_CLOSETAG = ">";
    private static final String EQUAL_STRING = "=";
    private static final String QUOTE_STRING = "\"";
    private static final String SPACE_STRING = " ";
    private static final String CDATA_STARTTAG = "<![CDATA[";
    private static final String CDATA_ENDTAG = "]]>";    
    
    /**
     * Ends with "type=", so the quoted attribute value must follow it. For example, with
     * DEFAULT_ATTRIBUTE_TAG it gives <propertyset type="default".
     */
    private static final String PROPERTYSET_STARTTAG = ELEMENT_STARTTAG +
    			            PROPERTYSET_TAG +
    			            SPACE_STRING +
    			            TYPE_TAG + EQUAL_STRING;
    private static final String PROPERTYSET_ENDTAG = ELEMENT_ENDTAG +
				            PROPERTYSET_TAG +
				            ELEMENT_CLOSETAG;
    private static final String PROPERTYSET_NAME_ATTR = SPACE_STRING + NAME_STRING + EQUAL_STRING;

    private static final String PROPERTY_CREATE_STARTTAG = ELEMENT_STARTTAG +
			            PROPERTY_TAG +
			            SPACE_STRING +
			            CREATE_STRING + EQUAL_STRING;
    private static final String PROPERTY_STARTTAG = ELEMENT_STARTTAG +
			            PROPERTY_TAG +
			            ELEMENT_CLOSETAG;
    private static final String PROPERTY_ENDTAG = ELEMENT_ENDTAG +
				            PROPERTY_TAG +
			            ELEMENT_CLOSETAG;
    private static final String NAME_STARTTAG = ELEMENT_STARTTAG +
		            NAME_STRING +
			            ELEMENT_CLOSETAG;
    private static final String NAME_ENDTAG = ELEMENT_ENDTAG +
	            NAME_STRING +
		            ELEMENT_CLOSETAG;
    /**
     * The value is wrapped in CDATA and written unescaped. Together with VALUE_ENDTAG this gives
     * <value><![CDATA[ ... ]]></value>.
     */
    private static final String VALUE_STARTTAG = ELEMENT_STARTTAG +
		            VALUE_STRING +
			            ELEMENT_CLOSETAG +
		            CDATA_STARTTAG;
    private static final String VALUE_ENDTAG = CDATA_ENDTAG +
            ELEMENT_ENDTAG +
	            VALUE_STRING +
		            ELEMENT_CLOSETAG;

    private static final String TRUE_ATTRIBUTE_TAG = QUOTE_STRING +
    			TRUE_STRING +
    			QUOTE_STRING;
    private static final String FALSE_ATTRIBUTE_TAG = QUOTE_STRING +
			FALSE_STRING +
			QUOTE_STRING;
	private static final String DEFAULT_ATTRIBUTE_TAG = QUOTE_STRING +
				DEFAULT_TAG +
				QUOTE_STRING;
	private static final String OVERRIDE_ATTRIBUTE_TAG = QUOTE_STRING +
				OVERRIDE_TAG +
				QUOTE_STRING;
    
    private static final int DEFAULT_INDEX = 0;

    // Module/class specific initialization
    static {

        String debugModDesc = "Property Set";
        String debugModPrintVerbose = "PROPERTYSET";
        DebugLog.addModule(DEBUG_MODULE_NAME, debugModPrintVerbose, debugModDesc, false);
    }

    private static boolean debugOn() {
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    private static void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }

    /**
     * A non-static inner class, so each Property needs an enclosing PropertySet and is serialized
     * together with it.
     */
    public class Property implements java.io.Serializable
    {
		public String name;
        public RuntimeParams value;
        public Boolean bCreate = null;

        /**
         * Constructor for this class.
         *
         * @param Name holds the name of the property.
         * @param Value holds the value of the property (i.e. the name of the RuntimeParams).
         */
        public Property(String Name, RuntimeParams Value, Boolean createFlag)
        {
        	// A null createFlag means the create attribute is absent, and getPropertyXML then
        	// omits it.
        	this.bCreate = createFlag;
        	this.name = new String(Name);
            this.value = Value;
        }
        
        /**
         * Constructor for this class.
         *
         * @param propElement holds the JDOM element for the property.
         */
        public Property(Element propElement)
        {
        	// Only "true", in any case, gives TRUE; any other value gives FALSE. An absent
        	// attribute leaves bCreate null.
        	if (propElement.getAttributeValue(CREATE_STRING) != null)
        	{
	        	bCreate = (propElement.getAttributeValue(CREATE_STRING).equalsIgnoreCase(TRUE_STRING));
        	}
        	// getChildText returns null for a missing child, so a property element without both
        	// name and value children throws NullPointerException here.
        	name = new String(propElement.getChildText(NAME_STRING));
        	String valueStr = new String(propElement.getChildText(VALUE_STRING));
        	value = new RuntimeParams();
        	value.setPropName(valueStr);
        	String propKey = null;
        	// Tokens found in ALL_KEY_MAP get the resource key RESOURCE_KEY plus the mapped value.
        	// Any other token uses its own text as the key, and RuntimeParams.toString then
        	// returns that text.
        	if (EscalationAction.ALL_KEY_MAP.containsKey(valueStr))
        	{
        		propKey = new String(RuntimeParams.RESOURCE_KEY + EscalationAction.ALL_KEY_MAP.get(valueStr));
        	}
        	else
        	{
        		propKey = new String(valueStr);
        	}
        	value.setPropKey(propKey);
            if (debugOn()) {
                log("Property(CTOR): prop name="+name+" value name="+valueStr+" value key="+propKey+"create="+bCreate);
            }
        }

        /**
         * Get the Property name.
         *
         * @return Returns the Property name.
         */
        public String getName()
        {
            return name;
        }

        /**
         * Get the Property value.
         *
         * @return Returns the Property value.
         */
        public RuntimeParams getValue()
        {
            return value;
        }

        /**
         * Gets the property's create attribute.
         * If no create attribute was given, then this flag will be null.
         *
         * @return Returns the create attribute value.
         */
        public Boolean getCreateFlag()
        {
            return bCreate;
        }

        
        /**
         * Returns the property as XML.
         *
         * @return XML of property and its name and value(s).
         */
        public String getPropertyXML() {
        	String propTagStr = null;
        	
        	// The create attribute is written only when the flag was given, so a null flag
        	// round-trips as a bare <property>.
        	if (this.bCreate != null)
        	{
	         	String createFlagStr = new String(this.bCreate.booleanValue() ? TRUE_ATTRIBUTE_TAG : FALSE_ATTRIBUTE_TAG);
	        	propTagStr = PROPERTY_CREATE_STARTTAG + createFlagStr + ELEMENT_CLOSETAG;
        	}
        	else
        	{
        		propTagStr = PROPERTY_STARTTAG;
        	}
	        	// The name is entity-escaped between the name tags; only the value is enclosed
	        	// in CDATA.
	        	String xmlStr = propTagStr + 
	            NAME_STARTTAG +
	            escapeAttributeEntities(this.name) +
	            NAME_ENDTAG;
        	
	        	// A null value, a null name or an empty name all produce an empty CDATA section,
	        	// so the value element is always present.
	        	if (value != null && value.getPropName() != null && value.getPropName().length() > 0)
	        	{
		        	// Writes the token name as read, not the key or toString(), so
		        	// Property(Element) can parse the output back into the same token.
		        	xmlStr += VALUE_STARTTAG +
                        value.getPropName() +
                        VALUE_ENDTAG;
	        	}
	        	else
	        	{
		        	xmlStr += VALUE_STARTTAG + VALUE_ENDTAG;
	        	}
	        	xmlStr += PROPERTY_ENDTAG;
	
	            if (debugOn())
	            {
	            	if (value != null)
	            	{
		            	if (value.getPropName() != null)
		            	{
		            		log("PropertySet(getPropertyXML): value name="+value.getPropName());
		            	}
		            	else
		            	{
		            		log("PropertySet(getPropertyXML): propName IS NULL");
		            	}
		              	if (value.getPropKey() != null)
		            	{
		            		log("PropertySet(getPropertyXML): value key="+value.getPropKey());
		            	}
		            	else
		            	{
		            		log("PropertySet(getPropertyXML): propKey IS NULL");
		            	}
	            	}
	            	else
	            	{
	            		log("PropertySet(getPropertyXML): value IS NULL");
	            	}
	            	
	            	log("PropertySet(getPropertyXML): returning xmlStr="+xmlStr);
	            }
            return xmlStr;
        }
    }
    /**
     * propList and propMap must describe the same properties; setPropertyList rebuilds the map to
     * keep them in step.
     */
    private boolean defaultPropSet = false;
    private String propSetName = null;
    private String criteriaXml = null;
    private List<Property> propList = null;
    private Map<String, Property> propMap = null;
    public long propSetId;
    public long actionPropId;

    /**
     * Constructor for this class.
     */
    public PropertySet() {
    }

    /**
     * Constructor for this class.
     * Builds a property set from an existing list of properties.
     *
     * @param pList the list of properties.
     * @param bDefault the "default" flag.
     * @param psetName the property set name, used only when bDefault is false.
     */
    public PropertySet(List<Property> pList, boolean bDefault, String psetName) {
    	// The name is copied only for override sets, where a null psetName throws
    	// NullPointerException. For default sets the name stays null and psetName is ignored.
    	this.defaultPropSet = bDefault;
    	if (!bDefault)
    	{
    		this.propSetName = new String(psetName);
    	}
        this.propList = pList;
        createPropMap();
    }

    /**
     * Constructor for this class.
     * Builds a property set from a parsed propertyset element.
     *
     * @param propSetElement the propertyset JDOM element.
     * @param bDefault the "default" flag.
     * @param psetName the property set name, used only when bDefault is false.
     */
    public PropertySet(Element propSetElement, boolean bDefault, String psetName) {
    	this.defaultPropSet = bDefault;
    	if (!bDefault)
    	{
    		this.propSetName = new String(psetName);
    	}
        // Only direct children named property are read; other children and deeper elements are
        // ignored.
        List<Element> properties = propSetElement.getChildren(PROPERTY_TAG);        
        propMap = new HashMap<String, Property>();
        propList = new ArrayList<Property>();

        //  build list of properties for the property set

        for (Element property : properties)
        {            		
			Property prop = new Property(property);
			propList.add(prop);
			String name = prop.getName();
			// On duplicate names the list keeps every property, but the map keeps only the last
			// one.
			propMap.put(name, prop);
        }
    }

    /**
     * Returns the property set as XML format string.
     *
     * @return Property set XML.
     */
    public String getPropertySetXML() {
    	// The default/override choice comes only from the flag. A name attribute is added only for
    	// override sets.
    	String attrTag = new String(this.defaultPropSet ? DEFAULT_ATTRIBUTE_TAG : OVERRIDE_ATTRIBUTE_TAG);
    	String propSetXML = new String(
            PROPERTYSET_STARTTAG +
            attrTag);

    	//  Override property set might be named
        
    	if (propSetName != null && !propSetName.isEmpty() && attrTag.equals(OVERRIDE_ATTRIBUTE_TAG))
    	{
            // The name sits inside a double-quoted attribute, so it is entity-escaped; property
            // values rely on CDATA instead.
            propSetXML += PROPERTYSET_NAME_ATTR + QUOTE_STRING +
            	escapeAttributeEntities(propSetName) + QUOTE_STRING;
    	}
    	propSetXML += ELEMENT_CLOSETAG;

        // propList must be set first; the no-argument constructor leaves it null until
        // setPropertyList is called.
        for (PropertySet.Property pl : propList) {
            propSetXML += pl.getPropertyXML();
        }        
        
        propSetXML += PROPERTYSET_ENDTAG;

        return propSetXML;
    }

    /**
     * Rebuilds the map from scratch from propList, so entries removed from the list disappear.
     * With duplicate names, the last one wins.
     */
    private void createPropMap() {
        propMap = new HashMap<String, Property>();
        Iterator plIter = propList.iterator();

        while (plIter.hasNext()) {
        	Property prop = (Property) plIter.next();
            String name = prop.getName();
            propMap.put(name, prop);
            if (debugOn()) {
                // Every property must have a non-null value when debugging is on, or this call
                // throws.
                log("PropertySet(createPropMap): adding name="+name+" value="+prop.getValue().getPropName());
            }
        }
    }

    /**
     * Get the property list.
     *
     * @return Returns the parameter list.
     */
    public List<Property> getPropertyList() {
        // Returns the internal list; changes to it are not reflected in the map until
        // setPropertyList is called again.
        return propList;
    }

    /**
     * Sets the property list.
     *
     * @param pList the param list.
     */
    public void setPropertyList(List<Property> pList) {
        this.propList = pList;
        createPropMap();
    }

     /**
     * Gets the property set's properties keyed by property name.
     *
     * @return Returns the map of property name to property.
     */
    public Map<String, Property> getPropertyMap()
    {
    	return propMap;
    }

   /**
     * Is this the default (i.e. base) property set?
     *
     * @return Returns True if this is the default property set, False otherwise.
     */
    public boolean isDefaultPropSet()
    {
    	return defaultPropSet;
    }

    public void setDefaultPropSet(boolean defaultPropSet)
    {
    	this.defaultPropSet = defaultPropSet;
    }

   /**
     * Gets the property set's criteria in XML format.
     *
     * @return Returns the criteria for this propertyset.
     */
    public String getCriteriaXml()
    {
    	return criteriaXml;
    }

    public void setCriteriaXml(String criteriaXml)
    {
    	this.criteriaXml = criteriaXml;
    }

   /**
     * Gets the property set's name.
     *
     * @return Returns the name of the property set.
     */
    public String getPropSetName()
    {
    	return propSetName;
    }

    public void setPropSetName(String propSetName)
    {
    	this.propSetName = propSetName;
    }
    
    /**
     * Returns the string with XML attribute entities escaped.
     *
     * @return the string with escaped XML attribute characters.
     */
    public String escapeAttributeEntities(String str) {
        // The buffer is created only when the first character that needs an entity appears.
        // Without one, the same string object is returned. A null str throws.
        StringBuffer buffer = null;
        for (int i = 0; i<str.length(); ++i) {
            char ch = str.charAt(i);
            String entity = null;
            switch (ch) {
                case '<':
                    entity = "&lt;";
                    break;
                case '>':
                    entity = "&gt;";
                    break;
                case '&':
                    entity = "&amp;";
                    break;
                case '"':
                    entity = "&quot;";
                    break;
                default:
                    // non-ASCII characters become numeric character references
                    if (ch > 127) {
                        // For example, 'é' (0xE9) becomes "&#xe9;". ASCII characters other than
                        // the four above, including the apostrophe, are kept, so the result is
                        // meant for double-quoted attributes.
                        if (Character.isLowSurrogate(ch) && i > 0 && Character.isHighSurrogate(str.charAt(i - 1))) {
                            // already written as part of the preceding code point
                            entity = "";
                        } else {
                            String hex = Integer.toHexString(str.codePointAt(i));
                            entity = "&#x"+hex+";";
                        }
                    }
            }
            if (buffer == null) {
                if (entity  != null) {
                    // An entity occurred, so we'll have to use StringBuffer (allocate room for a reasonable number of entities based on what we've seen so far)
                    buffer = new StringBuffer(str.length() + 20);
                    // Copies the unescaped prefix before the first entity; later characters are
                    // appended one at a time below.
                    buffer.append(str.substring(0, i));
                    buffer.append(entity);
                }
            } else if (entity == null){
                buffer.append(ch);
            }else{
                buffer.append(entity);
            }
        }
        return (buffer != null ? buffer.toString() : str);
    }    
    
}
