/*
 * Supplies the client side of attribute configuration: attribute display names, editors, input
 * verifiers, enumeration value labels, and attribute, model-type and relation properties. start()
 * marks the service started, fetches the poolable attribute set, obtains the type repository and
 * parses each sub-application's attribute-config elements into the editor, verifier, enumeration
 * and label maps. The editor, verifier and configured-enumeration maps are static and so shared by
 * every instance, while labels and server-fetched enumerations belong to one instance. The
 * server-backed lookups request an object from a relative common/attrConfig path through
 * HttpUtils, log the status when nothing usable comes back, and return null instead of throwing.
 * Map lookups reuse one mutable key per map, so each lookup synchronizes on that key or on its
 * map.
 */
package com.rendato.spectrum.app.client.attribute;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.customer.CustomerManager;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.InputVerifier;

import org.jdom.Element;

/** This class implements access to the attribute configuration 
    information at runtime in the client. */
public class ClientAttributeConfig extends AbstractAttributeConfig {
    
    /**
     * Pairs a configured editor or verifier class with the parameter map read from its XML
     * element; getAttributeEditor and getAttributeVerifier build a new instance from it on every
     * call and apply these parameters to it.
     */
    private static class ClassEntry {
        Class<?> clazz;
        Map<?,?> paramMap;
        ClassEntry(Class<?> clazz, Map<?,?> paramMap) {
            this.clazz = clazz;
            this.paramMap = paramMap;
        }
    }    
    /**
     * Reusable lookup key for attrEditorMap: getAttributeEditor sets it to the requested ID
     * instead of allocating a key, and synchronizes on it so two lookups cannot overwrite it
     * mid-lookup. Entries are stored under separate MutableInt objects, so lookups rely on keys
     * matching by their int value.
     */
    private static MutableInt attrEditorMapKey = new MutableInt(0);
    /**
     * Static, so editor classes configured through any instance are visible to all; filled by
     * parseAttrEditor only when the editor element names a class.
     */
    private static Map<MutableInt, ClassEntry> attrEditorMap = new HashMap<MutableInt, ClassEntry>();
    /**
     * Same shared-key scheme as attrEditorMapKey, used by getAttributeVerifier.
     */
    private static MutableInt attrVerifierMapKey = new MutableInt(0);
    private static Map<MutableInt, ClassEntry> attrVerifierMap = new HashMap<MutableInt, ClassEntry>();
    /**
     * Guards the one-time key conversion in initAttrEnumMap; being static, the conversion runs
     * once for the class, not once per instance.
     */
    private static boolean attrEnumMapInitialized = false;
    private static MutableInt attrEnumMapKey = new MutableInt(0);
    /**
     * Filled by parseAttrEditor from enum-list or enum-pattern elements with Integer keys, which
     * initAttrEnumMap later replaces with the values parseAttrValue yields.
     */
    private static Map<MutableInt, Map<Number, String>> attrEnumMap = new HashMap<MutableInt, Map<Number, String>>(); // config per attr id
    /**
     * Lookup key for enumMap, only touched while holding the enumMap lock.
     */
    private MutableInt enumKey = new MutableInt(0);
    /**
     * Holds a server response only after an HTTP 200 status, so a failed request is tried again on
     * the next call.
     */
    private Map<MutableInt, Map<Number, String>> enumMap = new HashMap<MutableInt, Map<Number, String>>(); // from server per attr id
    /**
     * Lookup key for attrLabelMap, only touched while holding the attrLabelMap lock.
     */
    private MutableInt attrLabelMapKey = new MutableInt(0);
    /**
     * Labels from attribute-config elements; getAttributeName passes each through ResourceManager
     * before returning it.
     */
    private Map<MutableInt, String> attrLabelMap = new HashMap<MutableInt, String>();
    /**
     * Set in start(); getAttributeName relies on it to resolve the type of USM attribute IDs.
     */
    private TypeRepository typeRepo;
    // Are we started?
    private boolean started = false;
    
    public static final String USM_ATTR_FMT_1 = "{0}"; // property name or I18N message
    public static final String USM_ATTR_FMT_2 = "{0}.{1}"; // typetag.property or I18N type.property
    
    ////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////

    /** The constructor takes an application context and the ID of this
        service. */
    public ClientAttributeConfig(ApplicationContext context, String id) throws ContextException {
    }

    ////////////////////////////////////////////////////////////////////////
    // api.Service methods
    ////////////////////////////////////////////////////////////////////////


    /** Obtain configuration parameters from the application configuration. */
    @Override
    public void start(ApplicationContext context) throws ContextException { 
        // Set before any loading, so isStarted() reports true even when the fetches below fail.
        started = true;
        
        try {
            MutableInt status = new MutableInt(0);
            // A null result leaves the inherited poolableSet unchanged and only the returned
            // status is logged.
            Set<MutableInt> tempSet = (Set<MutableInt>)HttpUtils.getObject("common/attrConfig/poolable", status, true);
            if (tempSet != null) {
                poolableSet = tempSet;
            }
            else {
                ErrorLog.log("ClientAttributeConfig: URL /common/attrConfig/poolable returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            // Errors are only logged, so start still goes on to the type repository and the
            // sub-applications.
            ErrorLog.log("ClientAttributeConfig: Error obtaining poolable attribute set: " + e);
        }
        typeRepo = TypeRepository.Context.getDefaultRepository(context);
        if (null == typeRepo) {
            ErrorLog.log("ClientAttributeConfig: Can't get TypeRepository");
        }
        
        // Only sub-applications that define an app-config-xml parameter contribute attribute
        // configuration.
        String[] subApplications = context.getSubAppNames();
        for (int i=0; i<subApplications.length; i++) {
            ApplicationContext subAppContext = context.getSubAppContext(subApplications[i]);
            String subAppConfigName = subAppContext.getParameter("app-config-xml", "sub-application");
            if (subAppConfigName != null) {
                // Get the application configuration for the sub-application
                try {
                    // Any failure while loading one sub-application's configuration is swallowed,
                    // so the loop continues with the next sub-application.
                    ApplicationConfig subAppConf = (ApplicationConfig)ContextFactory.getContextObject(
                        "com.rendato.util.config.applicationConfig", "sub-application", subAppContext);
                    // Process attribute configuration entries
                    Iterator<Element> iter = subAppConf.getElementIterator("attribute-config");
                    if (iter != null) {
                        while (iter.hasNext()) {
                            parseAttrConfig(iter.next());
                        }
                    }
                }
                catch (Throwable e) {
                }
            }
        }
    } 
    
    /**
     * Loads all attribute properties in one request instead of one per attribute; see
     * loadAttrProperties.
     */
    public void preload() {    
        loadAttrProperties();
    }
    
    /**
     * Reads one attribute-config element: the id child selects the attribute, optional editor and
     * verifier children are parsed, and a non-empty label is stored for this instance. An error
     * abandons only the rest of this element and is printed to standard error.
     */
    private void parseAttrConfig(Element elem) {
        try {
            int attrID = Attribute.parseAttrID(elem.getChildTextNormalize("id"));
            Element editorElem = elem.getChild("editor");
            if (editorElem != null) {
                parseAttrEditor(editorElem, attrID);
            }
			Element verifierElem = elem.getChild("verifier");
            if (verifierElem != null) {
                parseAttrVerifier(verifierElem, attrID);
            }
            String label = elem.getChildTextNormalize("label");
            if (label != null && label.length() > 0) {
                attrLabelMap.put(new MutableInt(attrID), label);
            }
        }
        catch (Throwable e) {
            System.err.println("Error parsing attribute-config tag: ");
            e.printStackTrace();
        }
    }
    
    /**
     * Takes exactly one source for the editor: a class child wins, otherwise an enum-list,
     * otherwise an enum-pattern. A class that does not implement AttributeEditor is reported and
     * not stored.
     */
    private void parseAttrEditor(Element elem, int attrID) {
        try {
            String editorClass = elem.getChildTextNormalize("class");
            if (editorClass != null && editorClass.length() > 0) {
                try {
                    Class<?> clazz = Class.forName(editorClass);
                    if (AttributeEditor.class.isAssignableFrom(clazz)) {
                        // Parameters are captured once here and applied to every editor instance
                        // created later.
                        Map<String, String> paramMap = ParamConfig.getParameterMap(elem);
                        attrEditorMap.put(new MutableInt(attrID), new ClassEntry(clazz, paramMap));
                    }
                    else {
                        System.err.println("Attribute editor class " + clazz + " does not implement AttributeEditor.");
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }   
            }
            else {
                Element enumListElem = elem.getChild("enum-list");
                if (enumListElem != null) {
                    // Enum entries missing either a value or a display-string are skipped.
                    Map<Number, String> mapOfVals = new HashMap<Number, String>();
                    Iterator<Element> children = enumListElem.getChildren("enum").iterator();
                    while (children.hasNext()) {
                        Element child = children.next();
                        String valueStr = child.getChildTextNormalize("value");
                        String dispStr = child.getChildTextNormalize("display-string");
                        if (valueStr != null && dispStr != null) {
                            // The value text must parse as an integer; a non-numeric value throws
                            // to the outer catch and the whole list for this attribute is lost.
                            mapOfVals.put(Integer.valueOf(valueStr), ResourceManager.getString(dispStr));
                        }
                    }
                    // An empty result stores nothing, so getEnumsByAttrID falls through to its
                    // other sources for this attribute.
                    if (mapOfVals.size() > 0) {
                        attrEnumMap.put(new MutableInt(attrID), mapOfVals);
                    }
                } 
                else {
                    Element enumPatternElem = elem.getChild("enum-pattern");
                    if (enumPatternElem != null) {
                        Map<Number, String> mapOfVals = new HashMap<Number, String>();
                        Iterator<Element> children = enumPatternElem.getChildren("enum").iterator();
                        while (children.hasNext()) {
                            Element child = children.next();
                            try {
                                // Each enum child expands an inclusive range into resource keys.
                                // Example: val-min 1, val-max 3 and display-root "state" become
                                // root "state." and keys state.1, state.2 and state.3 for values 1
                                // to 3. A malformed child is reported and skipped while the others
                                // still count.
                                int valMin = Integer.valueOf(child.getChildTextNormalize("val-min"));
                                int valMax = Integer.valueOf(child.getChildTextNormalize("val-max"));
                                String dispRoot = child.getChildTextNormalize("display-root");
                                if (false == dispRoot.endsWith(".")) {
                                    dispRoot = dispRoot+".";
                                }
                                // When val-min exceeds val-max this loop adds nothing for that
                                // child.
                                for (int i=valMin; i<=valMax; i++) {
                                    mapOfVals.put(i, ResourceManager.getString(dispRoot + String.valueOf(i)));
                                }
                            }
                            catch (Exception ex) {
                                System.err.println("Error parsing enum-pattern attribute editor tag: ");
                                ex.printStackTrace();
                            }
                        }
                        
                        if (mapOfVals.size() > 0) {
                            attrEnumMap.put(new MutableInt(attrID), mapOfVals);
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            System.err.println("Error parsing attribute editor tag: ");
            e.printStackTrace();
        }
    }
	
    /**
     * Stores the verifier class and its parameters without checking the type; the cast to
     * InputVerifier happens in getAttributeVerifier, where a failure is printed and null is
     * returned.
     */
    private void parseAttrVerifier(Element elem, int attrID) {
       try {
            String classStr = elem.getChildTextNormalize("class");
            if (classStr != null && classStr.length() > 0) {
                try {
                    Class<?> clazz = Class.forName(classStr);
                    Map<String, String> paramMap = ParamConfig.getParameterMap(elem);
                    attrVerifierMap.put(new MutableInt(attrID), new ClassEntry(clazz, paramMap));
                } catch (ClassCastException e) {
                    ErrorLog.logException("Attribute verifier class is not InputVerifer: " + classStr, e, true);
                } catch (Exception e) {
                    ErrorLog.logException("Attribute verifier class not found " + classStr, e, true);
                }
            }
        }
        catch (Throwable e) {
            System.err.println("Error parsing attribute editor tag: ");
            e.printStackTrace();
        }
    }

    /** Is this service currently started? */
    @Override
    public boolean isStarted() {
        return started;
    }

    /** Terminate this service. */
    @Override
    public void stop() {
        started = false;
    }

    ////////////////////////////////////////////////////////////////////////
    // AttributeConfig methods
    ////////////////////////////////////////////////////////////////////////

    /** Get the default attribute name */
    @Override
    public String getAttributeName(int attrID) {
        return getAttributeName(attrID, false, false);
    }
    
    /** Given a nonnegative integer ID of an attribute, return the name
        of this attribute.  The flag determines whether the attribute name
        is looked up in the application resource bundle or not. */
    @Override
    public String getAttributeName(int attrID, boolean bLocalized) {
        return getAttributeName(attrID, bLocalized, false);
    }
    
    /**
     * Resolves a display name in tiers. USM IDs go through the type repository, giving the raw
     * property name, the localized name, or either one prefixed with the type tag or localized
     * type name. Other IDs try a configured label, then an attr.<tag>.label resource, then the
     * superclass name. "???" is returned when nothing is found.
     */
    @Override
    public String getAttributeName(int attrID, boolean bLocalized, boolean bIncludeMType) {
        String label = null;
        if (isUsmAttrID(attrID)) {
            // The type index comes from the attribute ID itself, and the property is then looked
            // up within that type.
            int typeID = PropertyInfo.getPropertyTypeIndex(attrID);
            USMType type = typeRepo.getType(typeID);
            if (null != type) {
                PropertyInfo prop = type.findPropertyInfo(attrID);
                if (null != prop) {
                    if ((false == bLocalized) && (false == bIncludeMType)) {
                        label = prop.getName();
                    }
                    else if (bLocalized){ // localized
                        if (bIncludeMType) {
                            // Example: if the type key resolves to Router and the property key to
                            // Name, the label is "Router.Name".
                            label = MessageFormat.format(USM_ATTR_FMT_2, 
                                ResourceManager.getString(type.getI18nKeySSAType()),
                                ResourceManager.getString(prop.getI18nKeySSA()));
                        }
                        else {
                            label = MessageFormat.format(USM_ATTR_FMT_1, 
                                ResourceManager.getString(prop.getI18nKeySSA()));
                        }
                    }
                    else { // not localized but include mtype
                        // Example: type tag host and property ipAddress give "host.ipAddress".
                        label = MessageFormat.format(USM_ATTR_FMT_2, type.getTypeTag(), prop.getName());
                    }
                }
            }
        }
        else {
            // Check to see if we already have a label defined for this attribute.
            synchronized (attrLabelMap) {
                // The shared key is set and read inside the attrLabelMap lock so concurrent calls
                // cannot change it between the two steps.
                attrLabelMapKey.setValue(attrID);
                label = attrLabelMap.get(attrLabelMapKey);
                if (label != null) {
                    label = ResourceManager.getString(label, null);
                }
            }
            // If no label is defined, then look up a resource label corresponding to the attribute tag.
            if (label == null) {
                // Builds the key from the attribute's string form; a result that begins with the
                // key itself is taken to mean no such resource exists.
                String tag = "attr." + Attribute.toString(attrID) + ".label";
                label = ResourceManager.getString(tag, null);
                if (label.startsWith(tag)) {
                    label = null;
                }
            }
            // If no label configured, fall back to superclass implementation.
            if (label == null) {
                // Example: a superclass name MODEL_NAME is shown as "MODEL NAME".
                label = super.getAttributeName(attrID, false, false);
                if (label != null) {
                    label = label.replace('_', ' ');
                }
            }
        }
        return ((label != null) ? label : "???");
    }
    
    /**
     * A null result with status 200 yields an empty AttributeProperties carrying only the ID, so
     * the attribute still gets an entry; any other status, or an exception, returns null.
     */
    @Override
    protected AttributeProperties getAttributePropertiesInt(int attrID) {
        AttributeProperties props = null;
        
        try {
            String path = "common/attrConfig/props?id=" + attrID;
            MutableInt status = new MutableInt(0);
            props = (AttributeProperties)HttpUtils.getObject(path, status, true);
            if (props == null) {
                if (status.intValue() != 200) {
                    ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
                }
                else {
                    props = new AttributeProperties();
                    props.attributeID = attrID;
                }
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getAttrProperties failed: ", e, false);
        }
        
        return props;
    }

    /**
     * Requests every attribute's properties at once and passes each to the inherited
     * addAttrProperties. A null list is logged with its status and exceptions are logged without
     * rethrowing, so preload never fails its caller.
     */
    private void loadAttrProperties() {
        try {
            MutableInt status = new MutableInt(0);
            List<AttributeProperties> propList = (List<AttributeProperties>)HttpUtils.getObject("common/attrConfig/props", status, true);
            if (propList == null) {
                ErrorLog.log("ClientAttributeConfig: URL /common/attrConfig/props returned error status: " + status.intValue());
            }
            else {
                for (int i=0; i<propList.size(); i++) {
                    addAttrProperties(propList.get(i));
                }
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.loadAttrProperties failed: ", e, false);
        }
    }    

    /** This method returns the attribute editor used for the given attribute. */
    @Override
    public AttributeEditor getAttributeEditor(int attrID) {
        // Creates a fresh editor on every call through the class's no-argument constructor and
        // applies the stored parameters; returns null when no class is configured or creation
        // fails.
        AttributeEditor editor = null;
        synchronized(attrEditorMapKey) {
            attrEditorMapKey.setValue(attrID);
            ClassEntry e = attrEditorMap.get(attrEditorMapKey);
            if (e != null) {
                try {
                    editor = (AttributeEditor)e.clazz.newInstance();
                    ParamConfig.setParameters(editor, e.paramMap);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return editor;
    }
	
    /** This method returns the attribute verifier used for the given attribute. */
    @Override
    public InputVerifier getAttributeVerifier(int attrID) {
        // Same pattern as getAttributeEditor; a configured class that is not an InputVerifier
        // fails the cast here, is printed, and leaves the result null.
        InputVerifier verifier = null;
        synchronized(attrVerifierMapKey) {
            attrVerifierMapKey.setValue(attrID);
            ClassEntry e = attrVerifierMap.get(attrVerifierMapKey);
            if (e != null) {
                try {
                    verifier = (InputVerifier)e.clazz.newInstance();
                    ParamConfig.setParameters(verifier, e.paramMap);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return verifier;
    }

    
    /**
     * Converts every configured enumeration's keys once, from the raw integers parsed from XML to
     * the values parseAttrValue gives for that attribute, passing each key as its decimal string.
     * Entries whose conversion fails are printed and dropped. The caller holds the attrEnumMapKey
     * lock.
     */
    private void initAttrEnumMap() {
        if (!attrEnumMapInitialized) {
			attrEnumMapInitialized = true;
            Iterator<Map.Entry<MutableInt, Map<Number, String>>> iter = attrEnumMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<MutableInt, Map<Number, String>> entry = iter.next();
                int attrID = entry.getKey().intValue();
                Map<Number, String> map = entry.getValue();
                Map<Number, String> newMap = new HashMap<Number, String>();
                Iterator<Map.Entry<Number, String>> iter2 = map.entrySet().iterator();
                while (iter2.hasNext()) {
                    Map.Entry<Number, String> e = iter2.next();
                    String value = String.valueOf(e.getKey());
                    String dispStr = e.getValue();
                    try {
                        Object obj = parseAttrValue(attrID, value);
                        if (obj instanceof Boolean) {
                            // A Boolean result is stored as a number: 0 when it is the
                            // Boolean.FALSE instance, 1 otherwise.
                            obj = (Boolean.FALSE == obj ? 0 : 1);
                        }
                        // A result that is neither a Number nor a Boolean throws here and that
                        // entry is dropped.
                        newMap.put((Number)obj, dispStr);
                    }
                    catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                // Replace with mapped values
                map.clear();
                map.putAll(newMap);
            }
        }
    }
    
    /**
     * Looks up labels in order: configured XML enumerations, then the customer priority map for
     * the two priority attributes, then the server with a per-instance cache. An empty map from
     * the configured or server sources is returned as null.
     */
    @Override
    public Map<Number, String> getEnumsByAttrID(int attrID) {
        Map<Number, String> enums = null;
		synchronized(attrEnumMapKey) {
			// Conversion runs under the same lock as the lookup, so it cannot run twice or overlap
			// another lookup.
			initAttrEnumMap();
			attrEnumMapKey.setValue(attrID);
			enums = attrEnumMap.get(attrEnumMapKey);
		}
		if (enums != null) {
		    return (enums.size() > 0) ? enums : null;
		}
        
        // If the enumeration values were not configured, then check if this is
        // one of the customer priority map attributes.  If so then use the
        // customer priority map.
		if (attrID == AttributeID.CUSTOMER_PRIORITY || attrID == AlarmAttrID.CUSTOMER_MAX_PRIORITY) {
            try {
                // For the two priority attributes the server is never asked; if the customer
                // manager fails, null is returned.
                enums = CustomerManager.getInstance().getPriorityMap();
            }
            catch (Throwable e) {
                // ignore.
            }
            return enums;
        }

        // Pull the enumeration mapping information from the server.
        try {
            // The check, fetch and store all run under the enumMap lock, so callers for uncached
            // IDs wait for each request in turn.
            synchronized (enumMap) {
                enumKey.setValue(attrID);
                enums = enumMap.get(enumKey);
                if (enums == null) {
                    String path = "common/attrConfig/enum?id=" + attrID;
                    MutableInt status = new MutableInt(0);
                    Map<Number, String> enumsHttp = (Map<Number, String>)HttpUtils.getObject(path, status, true);
                    enums = enumsHttp;
                    // A 200 status is cached even when the body was null; a cached null looks the
                    // same as a missing entry, so it is requested again next time.
                    if (status.intValue() == 200) {
                        enumMap.put(new MutableInt(attrID), enums);
                    }
                    else {
                        ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
                    }
                }
            }
        }
        catch (Throwable e) {	
            ErrorLog.logException("ClientAttributeConfig.getEnumsByAttrID failed: ", e, false);
        }
        
        // Example: an empty map from the server or cache becomes null; a null stays null.
        return (enums != null && enums.size() <= 0) ? null : enums; 
    }
    
    /**
     * The returned array is copied into a HashSet, so entries that compare equal collapse into
     * one; null when the request fails.
     */
    @Override
    protected Set<MtypeProperties> getDerivedMtypesInt(int parentMtypeID) {
        Set<MtypeProperties> derivedMtypes = null;
        
        try {
            String path = "common/attrConfig/derived?id=" + parentMtypeID;
            MutableInt status = new MutableInt(0);
            MtypeProperties[] props = (MtypeProperties[])HttpUtils.getObject(path, status, true);
            if (props == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
            else {
                derivedMtypes = new HashSet<MtypeProperties>(props.length);
                Collections.addAll(derivedMtypes, props);
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getEnumsByAttrID failed: ", e, false);
        }
        
        return derivedMtypes;
    }

    /**
     * Returns the server array as received, or null when the request fails.
     */
    @Override
    protected MtypeProperties[] getInstantiableMtypesInt() {
        MtypeProperties[] props = null;
        
        try {
            String path = "common/attrConfig/instantiable";
            MutableInt status = new MutableInt(0);
            props = (MtypeProperties[])HttpUtils.getObject(path, status, true);
            if (props == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getInstantiableMtypesInt failed: ", e, false);
        }
        
        return props;
    }

    /**
     * Returns the rules map for one relation as received, or null after logging when the request
     * fails.
     */
    @Override
    protected Map getRelationRules(int relationID) {
        Map relationRules = null;
        
        try {
            String path = "common/attrConfig/rules?id=" + relationID;
            MutableInt status = new MutableInt(0);
            relationRules = (Map)HttpUtils.getObject(path, status, true);
            if (relationRules == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getRelationRules failed: ", e, false);
        }
        
        return relationRules;
    }
  
    /**
     * Returns the relation's properties, or null after logging when the request fails.
     */
    @Override
    protected RelProperties getRelPropertiesInt(int relationID) {
        RelProperties relProps = null;
        
        try {
            String path = "common/attrConfig/rel?id=" + relationID;
            MutableInt status = new MutableInt(0);
            relProps = (RelProperties)HttpUtils.getObject(path, status, true);
            if (relProps == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getRelPropertiesInt failed: ", e, false);
        }
        
        return relProps;
    }

    /**
     * Example: mtypeID 42 with domainID 7 requests common/attrConfig/mtypeattrs?id=42&domainID=7;
     * a domainID of 0 leaves the parameter off.
     */
    @Override
    public MtypeAttr[] getMtypeAttrs(int mtypeID, long domainID) {
        MtypeAttr[] p = null;
        try {
            String path = "common/attrConfig/mtypeattrs?id=" + mtypeID;
            if (domainID != 0L) {
                path += ("&domainID=" + domainID);
            }
            MutableInt status = new MutableInt(0);
            p = (MtypeAttr[])HttpUtils.getObject(path, status, true);
            if (p == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getMTypeAttrs failed: ", e, false);
        }
        
        return p;
    }

    /**
     * Returns the model type's properties, or null after logging when the request fails.
     */
    @Override
    protected MtypeProperties getMtypePropertiesInt(int mtypeID) {
        MtypeProperties props = null;
        try {
            String path = "common/attrConfig/mtype?id=" + mtypeID;
            MutableInt status = new MutableInt(0);
            props = (MtypeProperties)HttpUtils.getObject(path, status, true);
            if (props == null) {
                ErrorLog.log("ClientAttributeConfig: URL " + path + " returned error status: " + status.intValue());
            }
        }
        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.getMtypePropertiesInt failed: ", e, false);
        }
        return props;
    }

    /**
     * This fetch checks the status rather than the result, and returns whatever was read even when
     * the status is not 200.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Map<Integer, Set<Integer>> readClassRelationshipMap() {
        Map<Integer, Set<Integer>> map = null;
        try {
            String path = "common/attrConfig/getClassRelMap";
            MutableInt status = new MutableInt(0);
            map = (Map<Integer, Set<Integer>>)HttpUtils.getObject(path, status, true);
            if (status.intValue() != 200) {
                ErrorLog.log("readClassRelationshipMap: URL " + path + " returned error status: " + status);
            }
        }

        catch (Throwable e) {
            ErrorLog.logException("ClientAttributeConfig.readClassRelationshipMap failed: ", e, false);
        }
        return map;
    }
}
