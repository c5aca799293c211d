package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class parses the XML used to augment the standard ticketing system
 * functional attributes.
 */
public final class TicketPropertiesList implements Serializable {
	private final static long serialVersionUID = 1L;

    /**
     * flag set if the object is initialized from the given xml string
     */
    private static boolean isInitialized = false;

	/**
	 * default value set belongs to the root node
	 */
	private List<RuntimeParams> defaultValueList = null;
	
	/**
	 * default data type set belongs to the root node
	 */
	private List<String> defaultDataTypeList = null;

    /**
     * The property list
     */
    private List<TicketProperty> propertyList = null;
	
    /**
     * Module name to the DebugLog
     */
    private static final String DEBUG_MODULE_NAME = "TicketPropertiesList";

    /**
     * resource key of the ticket configuration
     */
    public static final String RESOURCE_KEY = "com.ca.sam.common.escalation.HelpDeskConfig.PropertyAttrLabel.";

    /**
     * resource key length
     */
    public static final int ResStrLen = TicketPropertiesList.RESOURCE_KEY.length();

    /**
     * The section element tag
     */
    private static final String PROPERTYSET_TAG = "propertyset";
    
    /**
     * valueset tag - it's a list of values, and it can include $USER_ATTRIBUTES token
     * which will indicate it needs all default user attributes
     */
    private static final String VALUESET_TAG = "valueset";
    
    
    /**
     * datatypeset tag - it's a list of datatypes for user attributes
     */
    private static final String DATATYPESET_TAG = "datatypeset";

    /**
     * The field element tag
     */
    private static final String PROPERTY_TAG = "property";
    
    /**
     * The name tag
     */
    private static final String NAME_TAG = "name";

    /**
     * The label tag
     */
    private static final String LABEL_TAG = "label";
    
    /**
     * The value tag - it's a value of the list which is used for combo boxes
     */
    private static final String VALUE_TAG = "value";
    
    /**
     * The hint tag
     */
    private static final String HINT_TAG = "hint";
    
    /**
     * The default value attribute of the valueset tag
     */
    private static final String DEFAULT_TAG = "default";

    /**
     * The data type tag - data type of the constant value or the value selected
     */
    private static final String DATATYPE_TAG = "datatype";

    /**
     * The input type tag - input type for related value
     */
    private static final String INPUTTYPE_TAG = "inputtype";
    
    /**
     * The sub-property tag
     */
    private static final String SUBPROPERTIES_TAG = "subproperties";

    /**
     * The property type attribute of the property tag for the standard 
     * ticket properties and its value
     */
    public static final String STANDARD_PROPERTY_TYPE = "standard";

    /**
     * The property type attribute of the property tag for the custom 
     * ticket properties and its value
     */
    public static final String CUSTOM_PROPERTY_TYPE = "custom";
    
    private static final String USER_ATTRIBUTES_TOKEN = "$USER_ATTRIBUTES";
    private static final String TRUE_TOKEN = "$TRUE";
    private static final String FALSE_TOKEN = "$FALSE";
    
    private static final String TRUE_STRING = "True";
    private static final String FALSE_STRING = "False";

    static {
        // Registers the debug module once, when the class loads, before any debugOn() check can
        // run.
        DebugLog.addModule(TicketPropertiesList.DEBUG_MODULE_NAME, "TICKETPROPERTIESLIST", "Ticket Properties", false);
    }

    /**
     * Default constructor
     */
    public TicketPropertiesList() {
    }

    /**
     * Constructor - builds an object from the given xml string
     * @param xmlPropStr the XML describing the ticket properties
     */
     public TicketPropertiesList(String xmlPropStr) {
        // Any failure, including malformed XML or a missing required child, is caught and only
        // logged. The caller must check isInitialized().
        try {
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            // Parsing is from the in-memory string, so no base location exists for relative
            // references.
            Reader reader = new StringReader(xmlPropStr);
            Document theDocument = builder.build(reader);
            Element root = theDocument.getRootElement();
            if (root != null) {
                // The default value and data type sets of the root node, read first: a property
                // without a valueset takes the default values.
                Element valSet = root.getChild(VALUESET_TAG);
                if (valSet != null) {
                    defaultValueList = getValues(valSet);
                }
                Element dtSet = root.getChild(DATATYPESET_TAG);
                if (dtSet != null) {
                    defaultDataTypeList = getDataTypes(dtSet);
                }
                // Get the properties
                Element propSet = root.getChild(PROPERTYSET_TAG);
                // Without a propertyset, the object still counts as initialised but propertyList
                // stays null.
                if (propSet != null) {
                     propertyList = getProperties(propSet);
                }
                isInitialized = true;
                if (debugOn()) {
                    log("TicketPropertiesList(): isInitialized=true");
                }
            } else {
            	if (debugOn()) {
            		log("TicketPropertiesList(): isInitialized=false");
            	}
            }
        } catch (Throwable e) {
            // isInitialized is static, so it describes the last parse made by any instance, not
            // this one. A failed parse here clears the flag for every instance, and the next
            // successful parse sets it again.
            isInitialized = false;
            ErrorLog.logException("TicketPropertiesList(CTOR): Exception caught!  ", e, true);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Get the value list from the values set defined in the XML file.
     * @param valSetTag The value set element.
     * @return the list of values
     */
    public List<RuntimeParams> getValues(Element valSetTag) {
        List<RuntimeParams> values = new ArrayList<RuntimeParams>();
        List<Element> valSet = valSetTag.getChildren(VALUE_TAG);
        
        if (valSet != null) {
        	if (debugOn()) {
        		log("TicketProperty(getValues): returning number of values =" + valSet.size());
        	}
            // Get the list of values
            for (Element val : valSet) {
                String value = new String(val.getText());
                if (value != null) {
                    // Runtime tokens are matched before the $ tokens below, so a value listed in
                    // ALL_KEY_MAP always takes this branch.
                    if (EscalationAction.ALL_KEY_MAP.containsKey(value)) {
                        // special case: translate the standard runtime token into the resource key. 
                    	String resKey = EscalationAction.ALL_KEY_MAP.get(value);
                    	RuntimeParams rtp = new RuntimeParams();
                    	rtp.setPropName(value);
                    	rtp.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
                    			resKey);
                    	rtp.setFrequentlyUsed(true);
                    	rtp.setClassesOfPropName(null);
                    	values.add(rtp);
                    } else if (value.equals(USER_ATTRIBUTES_TOKEN)) {
                    	// Create values for Default Alarm User Attributes that uses token
                    	Set<Map.Entry<String,String>> usrkeys = EscalationAction.ALARM_USER_KEY_MAP.entrySet();
        				for (Map.Entry<String, String> usrkeyMap : usrkeys) {
        					RuntimeParams rtp = new RuntimeParams();
            				rtp.setPropName(usrkeyMap.getKey());
            				rtp.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
                			usrkeyMap.getValue());
            				rtp.setFrequentlyUsed(true);
            				rtp.setClassesOfPropName(null);
            				values.add(rtp);
        				}
                		
                    } else if (value.equals(TRUE_TOKEN)) {
                    	RuntimeParams rtp = new RuntimeParams();
            			// The stored name becomes "True", so ObjectToXML writes "True" rather than
            			// "$TRUE". The token is not reproduced.
            			rtp.setPropName(TRUE_STRING);
            			rtp.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
            					TRUE_STRING);
        				rtp.setFrequentlyUsed(true);
        				rtp.setClassesOfPropName(null);
        				values.add(rtp);
                    } else if (value.equals(FALSE_TOKEN)) {
                    	RuntimeParams rtp = new RuntimeParams();
            			rtp.setPropName(FALSE_STRING);
            			rtp.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
            					FALSE_STRING);
                    	rtp.setFrequentlyUsed(true);
                    	rtp.setClassesOfPropName(null);
                    	values.add(rtp);
                    } else {
                        // not a special case
                    	RuntimeParams rtp = new RuntimeParams();
            			rtp.setPropName(value);
            			// A plain value is its own display key.
            			rtp.setPropKey(value);
                    	rtp.setFrequentlyUsed(true);
                    	rtp.setClassesOfPropName(null);
                    	values.add(rtp);
                    }
                    if (debugOn()) {
                    	log("TicketProperty(getValues): value=" + value);
                    }
                }
            }
        }
        
        return values;
    }

    /**
     * Get the data type list from the data type set in the XML file
     * @param datatypeSetTag the data type set element
     * @return the list of data types
     */
    public List<String> getDataTypes(Element datatypeSetTag) {
       List<String> dataTypes = new ArrayList<String>();
       List<Element> dtSet = datatypeSetTag.getChildren(DATATYPE_TAG);
       
       for (Element dtElem : dtSet) {
    	   String dtStr = new String(dtElem.getText());
    	   // The data type of the default value list should be from $USER_ATTRIBUTES
    	   if (dtStr.equals(USER_ATTRIBUTES_TOKEN)) {
    		   // User Attributes are all linked to datatype.  Create a list of UserAttributes datatype
    		   Set<String> userAttrs = EscalationAction.ALARM_USER_PARAM_MAP.keySet();
    		   dataTypes.addAll(userAttrs);
    	   } else {
    		   dataTypes.add(dtStr);
    	   }
    	   if (debugOn()) {
        		log("TicketProperty(getValues): dataType=" + dtStr);
    	   }
       }
       return dataTypes;
     }

    /**
     * Get the list of properties
     * @param propSetTag - the set of property definitions from the XML file
     * @return List<TicketProperty> objects
     */
    public  List<TicketProperty> getProperties(Element propSetTag) {
        List<TicketProperty> propSetList = new ArrayList<TicketProperty>();
        List<Element> propSet = propSetTag.getChildren(PROPERTY_TAG);

        // Properties keep their document order.
        for (Element prop : propSet ) {
            if (prop != null) {
                TicketProperty tktPropObj = new TicketProperty(prop);
                propSetList.add(tktPropObj);
            }
        }
        return propSetList;
    }

    public List<RuntimeParams> getDefaultValueSet() {
    	return defaultValueList;
    }
	
    public List<String> getDefaultDataTypeSet() {
    	return defaultDataTypeList;
     }
    
    public List<TicketProperty> getPropertySet() {
       return propertyList;
    }
	
    public void setDefaultValueSet(List<RuntimeParams> valList) {
    	defaultValueList = valList;
    }
	
    public void setDefaultDataTypeSet(List<String> dtList) {
    	defaultDataTypeList = dtList;
    }
     
    public void setPropertySet(List<TicketProperty> tktPropList) {
       propertyList = tktPropList;
    }
     
    /**
     * Dumps the object into the xml format
     * root - root tag of the XML file
     */
    public String ObjectToXML(String root) {
         Element rootElem = new Element(root);
         Element PropSetElem = new Element(PROPERTYSET_TAG);
         rootElem.addContent(PropSetElem);
         
         // propertyList must be set before serialising. It stays null after a failed parse or when
         // the document has no propertyset.
         for (TicketProperty tp : propertyList) {
        	 Element PropElem = new Element(PROPERTY_TAG);
        	 // Flags are written only when set, because an absent attribute reads back as false.
        	 if (tp.bCreate) {
        		 PropElem.setAttribute(TicketProperty.CREATE_TAG, "true");
         	}
        	if (tp.bRequired) {
        		PropElem.setAttribute(TicketProperty.REQUIRED_TAG, "true");
        	}
        	if (tp.proptype != null) {
        		// Any type other than "custom" is written as standard. A null type writes no
        		// attribute, which the constructor reads back as standard anyway.
        		if (tp.proptype.equals(CUSTOM_PROPERTY_TYPE)) {
        			PropElem.setAttribute(TicketProperty.TYPE_TAG, CUSTOM_PROPERTY_TYPE);
        		} else {
        			PropElem.setAttribute(TicketProperty.TYPE_TAG, TicketProperty.STANDARD_TYPE_TAG);
        		}
        	}
        	PropSetElem.addContent(PropElem);
        	Element elem = new Element(NAME_TAG);
        	elem.setText(tp.name);
        	PropElem.addContent(elem);
			
			String labelStr;
			// A property created through the default constructor can have a null type. Its label
			// is then written whole.
			if (null != tp.proptype && tp.proptype.equals(TicketProperty.STANDARD_TYPE_TAG)) {
				// Only store the suffix string.
				int pos = TicketPropertiesList.ResStrLen;
				// Reverses the prefixing done in the TicketProperty constructor. ResStrLen is 62,
				// so a stored label
				// "com.ca.sam.common.escalation.HelpDeskConfig.PropertyAttrLabel.Summary" (69
				// chars) is written back as "Summary". The label must start with RESOURCE_KEY, or
				// the result is truncated wrongly.
				labelStr = new String(tp.label.substring(pos));
			} else {
				// Store the whole string
				labelStr	= new String(tp.label);	
			}
        	elem = new Element(LABEL_TAG);
			elem.setText(labelStr);
        		PropElem.addContent(elem);
        		
        		if (tp.hint != null && tp.hint.length() > 0) {
        			String hintStr;
        			if (tp.proptype.equals(TicketProperty.STANDARD_TYPE_TAG)) {
        				// store the suffix string.
        				int pos = TicketPropertiesList.ResStrLen;
        				// Same prefix stripping as for the label. This reads proptype without a
        				// null check, so a standard hint needs a non-null proptype. The XML
        				// constructor always guarantees that.
        				hintStr = new String(tp.hint.substring(pos));
        			} else {
        				hintStr = new String(tp.hint);
        			}
        			elem = new Element(HINT_TAG);
        			elem.setText(hintStr);
        			PropElem.addContent(elem);
        		}
        	
        		// An inputtype or datatype child that is present but empty is read as "" and is
        		// dropped on output.
        		if (tp.inputtype != null && tp.inputtype.length() > 0) {
        			elem = new Element(INPUTTYPE_TAG);
        			elem.setText(tp.inputtype);
        			PropElem.addContent(elem);
        		}
        		
        		if (tp.datatype != null && tp.datatype.length() > 0) {
        			elem = new Element(DATATYPE_TAG);
        			elem.setText(tp.datatype);	
        			PropElem.addContent(elem);
        		}
        		
        		// A value list the same size as the global defaults is taken to be the defaults
        		// and is not written. Without global defaults, every value list is written.
        		if (tp.propValueList != null 
        				&& (defaultValueList == null 
        				|| tp.propValueList.size() != defaultValueList.size())) {
        			Element valuesetElem = new Element(VALUESET_TAG);
        			if (tp.defaultValue != null) {
        				// Writes the name exactly as read, so a "$TRUE" default round-trips as
        				// "$TRUE", even though the list entries were renamed.
        				valuesetElem.setAttribute(DEFAULT_TAG, tp.defaultValue.getPropName());
        			}
        			for (RuntimeParams params : tp.propValueList) {
        				Element valueElem = new Element(VALUE_TAG);
        				valueElem.setText(params.getPropName());
        				valuesetElem.addContent(valueElem);
        			}
        			PropElem.addContent(valuesetElem);
        		}
        	}
        
                Document doc = new Document(rootElem);
                XMLOutputter serializer = new XMLOutputter();
                String xmlStr = serializer.outputString(doc);
                		
        return new String(xmlStr);
    }
	
    /**
     * Dumps the object for debugging
     * @param dbugOn
     */
    public void dumpObject(boolean dbugOn) {
            if (dbugOn) {
            	if (propertyList != null) {
            		log("TicketPropertiesList(dumpObject): size of propertyList=" + propertyList.size());
            		for (TicketProperty tp : propertyList) {
                		tp.dumpObject(dbugOn);
                	}
            	} else {
            		log("TicketPropertiesList(dumpObject): List<TicketProperty> propertyList IS NULL");
            	}
        		
        		if (defaultValueList != null) {
        			log("TicketPropertiesList(dumpObject): size of defaultValueList=" + defaultValueList.size());
        			for (RuntimeParams rtp : defaultValueList) {
        				log("TicketPropertiesList(dumpObject): defaultValueList=" + rtp.getPropName());
        			}
        		} else {
        			log("TicketPropertiesList(dumpObject): defaultValueList = NULL");
        		}
        		
        		if (defaultDataTypeList != null) {
        			log("TicketPropertiesList(dumpObject): size of defaultDataTypeList=" + defaultDataTypeList.size());
        			for (String str : defaultDataTypeList) {
        				log("TicketPropertiesList(dumpObject): defaultDataTypeList=" + str);
        			}
        		} else {
        			log("TicketPropertiesList(dumpObject): defaultDataTypeList = NULL");
        		}
        }
    }

    /**
     * Individual property object
     *
     */
    public class TicketProperty implements Serializable {

            private final static long serialVersionUID = 1L;
            
    	/**
    	 * The create tag
    	 */
    	public static final String CREATE_TAG = "create";

       /**
        * The required tag
        */
    	public static final String REQUIRED_TAG = "required";
    	
       /**
        * The property type tag
        */
    	public static final String TYPE_TAG = "type";

    	/**
    	 * The property of the standard system attributes
    	 */
    	public static final String STANDARD_TYPE_TAG = "standard";
            
       /**
        * The property name
        */
    	public String name = null;
            
       /**
        * The label
        */
    	public String label = null;
            
       /**
        * The hint
        */
    	public String hint = null;

    	/**
    	 * The create or read-only flag
    	 */
    	public boolean bCreate = false;
       
       /**
        * The required flag 
        */
    	public boolean bRequired = false;
         
       /**
        * The extended properties type flag
        */
    	public String proptype = null;
          
       /**
        * The data type of the value which is selected or is in the text field
        */
       public String datatype = null;
         
       /**
        * The specialized input type used for the display
        */
       public String inputtype = null;

       /**
        * The default value of the list 
        */
       public RuntimeParams defaultValue = null;
             
       /**
        * The list of values belongs to this field
        */
       public List<RuntimeParams> propValueList = new ArrayList<RuntimeParams>();

        /**
        * TicketProperty (default) Constructor
        */

        public TicketProperty() {
        }
             
        /**
        * TicketProperty Constructor - builds from the xml tag 
        * @param property The property element
        */
       TicketProperty(Element property) {
          
    	   proptype = property.getAttributeValue(TicketProperty.TYPE_TAG);
    	   // Defaults if not specified
    	   if ((proptype == null) || (proptype.length() <= 0)) {
    		   // A missing or empty type means standard. ObjectToXML relies on this when it strips
    		   // the resource prefix.
    		   proptype = new String(TicketProperty.STANDARD_TYPE_TAG);
    	   }
    	 
    	   String requiredAttr = property.getAttributeValue(TicketProperty.REQUIRED_TAG);
    	   if (null != requiredAttr && requiredAttr.length() > 0) {
    		   // Only the exact lowercase string "true" sets the flag; "TRUE" or "yes" give false.
    		   // An absent or empty attribute leaves it false.
    		   bRequired = requiredAttr.equals("true");  //Attribute is String, but RuntimeClass is Boolean
    	   }
    	   
    	   String createAttr = property.getAttributeValue(TicketProperty.CREATE_TAG);
    	   if (null != createAttr && createAttr.length() > 0) {
    		   bCreate = createAttr.equals("true");  //Attribute is String, but RuntimeClass is Boolean
    	   }
      	
    	   // A property needs a name child. getChildText gives null when the child is absent, the
    	   // String copy then throws, and the constructor's catch abandons the whole list.
    	   name = new String(property.getChildText(NAME_TAG));
       		   
    	   if (proptype.equals(TicketProperty.STANDARD_TYPE_TAG)) {
    		   // Standard labels are stored as full resource keys; custom labels are kept as
    		   // literal text. A missing label child yields the key ending in "null" here, but
    		   // throws in the custom branch.
    		   label = new String(TicketPropertiesList.RESOURCE_KEY + property.getChildText(LABEL_TAG));
    	   } else {
    		   label = new String(property.getChildText(LABEL_TAG));
    	   }
               
    	   if (null != property.getChild(HINT_TAG)) {
    		   if (proptype.equals(TicketProperty.STANDARD_TYPE_TAG)) {
    			   hint = new String(TicketPropertiesList.RESOURCE_KEY + property.getChildText(HINT_TAG));
    		   } else {
    			   hint = new String(property.getChildText(HINT_TAG));
    		   }
    	   } 
               
    	   if (null != property.getChild(INPUTTYPE_TAG)) {
            	   inputtype = property.getChildText(INPUTTYPE_TAG);
    	   }
            
    	   if (null != property.getChild(DATATYPE_TAG)) {
    		   datatype = property.getChildText(DATATYPE_TAG);
    	   }

    	   if (debugOn()) {
    		   log("TicketProperty(CTOR): prop name=" + name + " label=" + label + " hint=" + hint + " inputtype=" + inputtype);
    	   }

    	   // The selection list of each attribute
    	   Element valSetElement = property.getChild(VALUESET_TAG);
    	   if (valSetElement != null) {
    		   // The default value of the list
    		   String defValStr = valSetElement.getAttributeValue(DEFAULT_TAG);
    		   // An absent or empty default attribute leaves defaultValue null. The default is a
    		   // separate object that need not appear in propValueList. Only runtime tokens and
    		   // $TRUE/$FALSE get a key here; any other value, including $USER_ATTRIBUTES, is kept
    		   // by name only.
    		   if (null != defValStr && defValStr.length() > 0) {
    			   defaultValue = new RuntimeParams();
    			   defaultValue.setPropName(new String(defValStr));
    			   if (EscalationAction.ALL_KEY_MAP.containsKey(defValStr)) {
    				   defaultValue.setPropKey(new String("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
                                		EscalationAction.ALL_KEY_MAP.get(defValStr)));
    			   } else if (defValStr.equals(TRUE_TOKEN)) {
    				   defaultValue.setPropKey(new String("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
              					TRUE_STRING));
    			   } else if (defValStr.equals(FALSE_TOKEN)) {
    				   defaultValue.setPropKey(new String("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." +
              					FALSE_STRING));
               		}
    		   }
    		   // Separate out the list values into each element
    		   propValueList = getValues(valSetElement);
    	   } else {
    		   // Initialize this with global defaults
    		   propValueList = defaultValueList;
    	   }
       }
       
       /**
        * Get the list of property types
        * @return List<RuntimeParams> objects
        */
       public List<RuntimeParams> getPropValueList() {
           return propValueList;
       }
       
       public void dumpObject (boolean dbugOn) {
		if (dbugOn) {
			log("TicketProperty(dumpObject): property name=" + name);
			log("TicketProperty(dumpObject): property label=" + label);
			log("TicketProperty(dumpObject): property hint=" + hint);
			log("TicketProperty(dumpObject): property bCreate=" + bCreate);
			log("TicketProperty(dumpObject): property bRequired=" + bRequired);
			log("TicketProperty(dumpObject): property proptype=" + proptype);
			log("TicketProperty(dumpObject): property inputtype=" + inputtype);
			log("TicketProperty(dumpObject): property datatype=" + datatype);
			if (defaultValue != null) {
				log("TicketProperty(dumpObject): property defaultValue name=" + defaultValue.getPropName());
				log("TicketProperty(dumpObject): property defaultValue key=" + defaultValue.getPropKey());
			} else {
				log("TicketProperty(dumpObject): property defaultValue IS NULL");
			}
			if (propValueList != null) {
				log("TicketProperty(dumpObject): property value list size=" + propValueList.size());
				for (RuntimeParams rtp : propValueList) {
					if (rtp != null) {
						log("TicketProperty(dumpObject): property ValueSet element=" + rtp.getPropName());
						List<String> clsList = rtp.getClassesOfPropName();
						if (clsList != null) {
							for (String clsStr : clsList) {
								log("TicketProperty(dumpObject): property ValueSet class List element=" + clsStr); 								
							}
						}
					}
				}
			} else {
				log("TicketProperty(dumpObject): property propValueList=NULL");
			}
		}
        }
    }

    /**
     * Is debugging on?
     *
     * @return The flag indicating whether debugging is on or not.
     */
    private boolean debugOn() {
        // A global debug level must be active, and this module must also be enabled.
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && 
               DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Is maximum debugging on?
     *
     * @return The flag indicating whether maximum debugging is on or not.
     */
    private boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Interface to the logging facility
     *
     * @param o - the object to be logged, usually a string
     */
    private void log(Object o) {
        // A null argument is logged as "NULL".
        DebugLog.log(DEBUG_MODULE_NAME, o != null ? o.toString() : "NULL");
    }
}
