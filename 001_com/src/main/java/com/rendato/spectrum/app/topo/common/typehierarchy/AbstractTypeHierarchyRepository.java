/*
 * Keeps an in-memory catalogue of USM types, relationship types, enum types, per-locale resource
 * properties and default propagation-to-relationship mappings, and answers attribute questions
 * from it. A shared static table maps each W3C primitive name to a DatatypeInfo holding a storage
 * class and an optional input verifier, and the constructor fills it. Concrete subclasses fill the
 * instance maps through the add methods from initialize() and signal completion through
 * waitForLoad(). Attribute queries first turn an attribute ID into its owning type and
 * PropertyInfo, then look up the property's primitive in the datatype table. Interface members
 * this repository does not back log a notice through notImplemented and return false or null, and
 * destroy() empties every map.
 */
package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeAttrProperties;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.web.model.BackEndDataModel;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.catalyst.USMPrimitives;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.InputVerifier;

/**
 * <p>
 * The abstract class for all <code>TypeRepository</code> implementations. This class performs the following tasks:
 * </p>
 * <li>Maps the built-in W3C datatype primitives to a storage class and, where available, an input verifier.
 * Unsupported primitives fall back to the default storage class <code>java.lang.String</code>.</li>
 * <li>Maintains the USM type hierarchy including top level types, relationship types, EnumTypes, i18n resource
 * properties and default propagation-to-relationship mapping. All subclasses MUST provide an implementation for
 * <code>initialize()</code> and <code>waitForLoad()</code> to populate the class hierarchy.</li>
 * <li>Exposes a <strong>protected</strong> <code>getPropertyInfoFromAttribute</code> to all subclasses that enables
 * correlation of property attributes to properties. Refer to the <code>PropertyInfo</code> for specific details.</li>
 * 
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.DatatypeInfo
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.USMType
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.EnumType
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo
 * @see com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository
 */
public abstract class AbstractTypeHierarchyRepository extends BackEndDataModel implements TypeRepository {

    /**
     * Scope and key under which the repository is meant to be registered as an application
     * attribute.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    public static final String ATTRIBUTE_NAME = "com.rendato.topo.TypeHierarchyRepository";
    public static final String ASYNCH_START = "AsynchStart";
    /**
     * The class's fully qualified name, reused as the log4j module name.
     */
    public static final String LOG4J_MODULE_NAME = AbstractTypeHierarchyRepository.class.getName();
    /**
     * For example,
     * "log4j:com.rendato.spectrum.app.topo.common.typehierarchy.AbstractTypeHierarchyRepository".
     */
    public static final String DEBUG_MODULE_NAME = "log4j:" + LOG4J_MODULE_NAME;
    public static final String DEBUG_MODULE_ABBR = "TYPEREPO";
    public static final String DEBUG_MODULE_DESC = "TypeHierarchy Repository";
    /**
     * Storage class handed out for any primitive that is unknown or not marked supported, so the
     * value can still be shown as text.
     */
    private static final Class<?> DEFAULT_STORAGE_CLASS = java.lang.String.class;
    public static final String DEFAULT_VERIFIER_PACKAGE = "com.rendato.spectrum.app.swing.widget.";

    /**
     * Keyed by primitive name. It is static, so every repository instance shares the same table.
     */
    protected static final Map<String, DatatypeInfo> s_datatypeMap;

    /**
     * Keyed by type tag. addType keeps this map, m_typeIDMap and m_topLevelClassIDs in step.
     */
    protected Map<String, USMType> m_typeNameMap;
    /**
     * Keyed by each type's row identifier, not by getTypeID(). getType(int) and attribute lookups
     * use this key.
     */
    protected Map<Integer, USMType> m_typeIDMap;
    protected Map<Integer, EnumType> m_enumTypeIDMap;
    protected Map<Locale, Properties> m_resProperties;
    /**
     * Holds the getTypeID() values of the types whose isTopLevel() was true the last time addType
     * received them.
     */
    protected Set<Integer> m_topLevelClassIDs;
    protected Locale m_defaultLocale;
    /**
     * Volatile so that a destroy() on one thread is seen by other threads without locking.
     */
    private volatile boolean m_bIsDestroyed;

    protected Map<Integer, USMRelationshipType> m_relTypeIDMap;
    protected Map<String, USMRelationshipType> m_relTypeNameMap;
    /**
     * Maps a propagation type to the ID of its default relationship type.
     * getDefaultRelForPropagType resolves the ID through m_relTypeIDMap.
     */
    protected Map<Integer, Integer> m_propagTypeRelMap;

    static {
        // Registers the debug module only if no other code has registered it yet, so loading the
        // class twice does not add a duplicate module.
        if (false == DebugLog.isRegisteredModule(DEBUG_MODULE_NAME)) {
            DebugLog.addModule(DEBUG_MODULE_NAME, DEBUG_MODULE_ABBR, DEBUG_MODULE_DESC, false);
        }

        // Created empty here. The datatype entries are added in the constructor through
        // DatatypeInfo.createEntry.
        s_datatypeMap = new HashMap<String, DatatypeInfo>();
    }

    /**
     * Returns null when the primitive name has no entry in the table.
     */
    public static DatatypeInfo getDatatypeInfo(String primitive) {
        return s_datatypeMap.get(primitive);
    }

    /**
     * Unknown primitives count as unsupported. A known primitive reports its own isSupported flag.
     */
    public static boolean isSupportedDatatype(String primitive) {
        DatatypeInfo cm = getDatatypeInfo(primitive);
        return null == cm ? false : cm.isSupported;
    }

    /**
     * True only when this module is enabled and at least one of the global debug levels MIN, MOD
     * or MAX is set. log() uses it as its guard.
     */
    public static boolean debugOn() {
        return (DebugLog.debugOn(DEBUG_MODULE_NAME) && (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX));
    }

    /**
     * Needs the MAX level and this module to be enabled. print(Writer) uses it to decide whether
     * to print full detail.
     */
    public static boolean maxDebugOn() {
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }

    /**
     * Writes the text only when debugOn() is true. Callers still build the message string even
     * when nothing is written.
     */
    public static void log(String text) {
        if (debugOn()) {
            DebugLog.log(DEBUG_MODULE_NAME, text);
        }
    }

    public AbstractTypeHierarchyRepository(ApplicationContext context, String id)
        throws ContextException
    {
        super(context, id);

        // Each createEntry call takes a support flag, a primitive name, a storage class and, for
        // some entries, the simple name of a verifier class. The entries run again every time an
        // instance is constructed.
        DatatypeInfo.createEntry(false, USMPrimitives.Type._anyType, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._anySimpleType, java.lang.String.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._string, java.lang.String.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._boolean, java.lang.Boolean.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._decimal, java.math.BigDecimal.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._float, java.lang.Float.class,
            "FloatInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._double, java.lang.Double.class,
            "DoubleInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._duration, java.lang.String.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(false, USMPrimitives.Type._dateTime, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._time, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._date, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._gYearMonth, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._gYear, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._gMonthDay, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._gDay, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._gMonth, java.util.Date.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._hexBinary, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._base64Binary, java.lang.String.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._anyURI, java.lang.String.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(false, USMPrimitives.Type._QName, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._NOTATION, java.lang.String.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._integer, java.lang.Integer.class,
            "IntegerInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._nonPositiveInteger, java.lang.Integer.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._negativeInteger, java.lang.Integer.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._long, java.lang.Long.class,
            "LongInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._int, java.lang.Integer.class,
            "IntegerInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._short, java.lang.Short.class,
            "IntegerInputVerifier");
        // byte, unsignedShort and unsignedByte are given no verifier name, so getAttributeVerifier
        // returns null for them.
        DatatypeInfo.createEntry(true, USMPrimitives.Type._byte, java.lang.Byte.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._nonNegativeInteger, java.lang.Integer.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._positiveInteger, java.lang.Integer.class,
            "RegexInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._unsignedLong, java.lang.Long.class,
            "LongInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._unsignedInt, java.lang.Integer.class,
            "IntegerInputVerifier");
        DatatypeInfo.createEntry(true, USMPrimitives.Type._unsignedShort, java.lang.Short.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._unsignedByte, java.lang.Byte.class);
        DatatypeInfo.createEntry(true, USMPrimitives.Type._normalizedString, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._token, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._language, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._Name, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._NCName, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._ID, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._IDREF, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._IDREFS, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._ENTITY, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._ENTITIES, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._NMTOKEN, java.lang.String.class);
        DatatypeInfo.createEntry(false, USMPrimitives.Type._NMTOKENS, java.lang.String.class);

        // The initial capacity of 80 with a load factor of 1.0 lets at least 80 types be stored
        // before any resize.
        m_typeNameMap = new HashMap<String, USMType>(80, 1.0F);
        m_typeIDMap = new HashMap<Integer, USMType>(80, 1.0F);
        m_enumTypeIDMap = new HashMap<Integer, EnumType>(80, 1.0F);
        m_resProperties = new HashMap<Locale, Properties>();
        m_topLevelClassIDs = new HashSet<Integer>();
        // Stays null until a subclass calls setDefaultLocale. print() reports this case as "Not
        // initialized".
        m_defaultLocale = null;
        m_bIsDestroyed = false;

        m_relTypeIDMap = new HashMap<Integer, USMRelationshipType>();
        m_relTypeNameMap = new HashMap<String, USMRelationshipType>();
        m_propagTypeRelMap = new HashMap<Integer, Integer>();
    }

    @Override
    protected void destroy() {
        // The flag is set before the maps are emptied. After this call every lookup returns null,
        // -1 or an empty set.
        m_bIsDestroyed = true;

        m_typeNameMap.clear();
        m_typeIDMap.clear();
        m_enumTypeIDMap.clear();
        m_resProperties.clear();
        m_topLevelClassIDs.clear();
        m_relTypeIDMap.clear();
        m_relTypeNameMap.clear();
        m_propagTypeRelMap.clear();
    }

    /**
     * A null locale is ignored, so the previously set default is kept.
     */
    protected void setDefaultLocale(Locale locale) {
        if (null != locale) {
            m_defaultLocale = locale;
        }
    }

    /**
     * A null list is a no-op. Null elements are skipped by addType.
     */
    public void addTypes(List<USMType> types) {
        if (null != types) {
            // addType() handles the nuances of adding each type
            for (USMType usmType : types) {
                addType(usmType);
            }
        }
    }

    /**
     * A type whose tag is already present replaces the old entry, and only a debug line records
     * this. Re-adding a type also re-syncs its top-level membership and reindexes its properties.
     */
    public void addType(USMType usmType) {
        if (null != usmType) {
            String strTypeName = usmType.getTypeTag();

            if (m_typeNameMap.containsKey(strTypeName)) {
                log("USM Type updated. TypeName=" + strTypeName);
            }

            m_typeNameMap.put(strTypeName, usmType);
            // The cast requires getRowIdentifier() to return an Integer, otherwise a
            // ClassCastException is thrown. This key can differ from getTypeID(), which drives the
            // top-level set below.
            m_typeIDMap.put((Integer) usmType.getRowIdentifier(), usmType);

            Integer typeID = usmType.getTypeID();
            // Keeps the top-level set in line with the latest version of the type. For example, if
            // type ID 12 was top-level and is re-added with isTopLevel() false, 12 leaves the set,
            // and if it comes back as top-level it is added again.
            if ((m_topLevelClassIDs.contains(typeID)) && (false == usmType.isTopLevel())) {
                m_topLevelClassIDs.remove(typeID);
            }
            else if ((false == m_topLevelClassIDs.contains(typeID)) && (usmType.isTopLevel())) {
                m_topLevelClassIDs.add(typeID);
            }

            // Since the hierarchy changed, force a reindexing of the properties
            usmType.reindexProperties();
        }
    }

    /**
     * A later call for the same locale replaces that locale's properties. A null locale or null
     * properties are ignored.
     */
    public void addResProperties(Locale locale, Properties resProperties) {
        if ((null != locale) && (null != resProperties)) {
            m_resProperties.put(locale, resProperties);
        }
    }

    /**
     * The list must not be null, and neither may its elements, because addRelationshipType
     * dereferences each one.
     */
    protected void addRelationshipTypes(List<USMRelationshipType> relTypes) {
        for (USMRelationshipType relType : relTypes) {
            addRelationshipType(relType);
        }
    }

    /**
     * Returns true only when no relationship type with this ID was stored before. Either way, the
     * entries for this ID and this name are overwritten.
     */
    protected boolean addRelationshipType(USMRelationshipType relType) {
        boolean bIsNew = !m_relTypeIDMap.containsKey(relType.getId());

        m_relTypeIDMap.put(relType.getId(), relType);
        m_relTypeNameMap.put(relType.getName(), relType);

        return bIsNew;
    }

    protected void addEnumTypes(List<EnumType> enumTypes) {
        for (EnumType enumType : enumTypes) {
            addEnumType(enumType);
        }
    }

    /**
     * The ID is the key, so an enum type with an existing ID replaces the earlier one.
     */
    protected void addEnumType(EnumType enumType) {
        m_enumTypeIDMap.put(enumType.getId(), enumType);
    }

    /**
     * Entries for propagation types that are already mapped are overwritten by the new map.
     */
    protected void addPropagationTypeMappings(Map<Integer, Integer> propagTypeMap) {
        m_propagTypeRelMap.putAll(propagTypeMap);
    }

    protected void addPropagationTypeMapping(int propagationType, int usmRelTypeID) {
        m_propagTypeRelMap.put(propagationType, usmRelTypeID);
    }

    @Override
    public USMRelationshipType getRelationshipType(int relTypeID) {
        return m_relTypeIDMap.get(relTypeID);
    }

    @Override
    public USMRelationshipType getRelationshipType(String relTypeName) {
        return m_relTypeNameMap.get(relTypeName);
    }

    /**
     * Returns only an exact locale match. No fallback to m_defaultLocale or to a parent locale
     * happens here.
     */
    public Properties getResProperties(Locale locale) {
        return m_resProperties.get(locale);
    }

    /**
     * The ID here is the row identifier used as the key in addType, not getTypeID().
     */
    @Override
    public USMType getType(int typeID) {
        return m_typeIDMap.get(typeID);
    }

    @Override
    public USMType getType(String typeName) {
        return m_typeNameMap.get(typeName);
    }

    /**
     * Returns null when the type ID is unknown or the type has no matching property. bUseQName is
     * passed on to USMType to choose how propName is matched.
     */
    @Override
    public PropertyInfo getTypePropertyInfo(int typeID, String propName,
        boolean bUseQName)
    {
        PropertyInfo propInfo = null;

        USMType usmType = m_typeIDMap.get(typeID);
        if (null != usmType) {
            // Search the type's properties for the named property
            propInfo = usmType.findPropertyInfo(propName, bUseQName);
        }

        return propInfo;
    }

    @Override
    public PropertyInfo getTypePropertyInfo(String typeName, String propName,
        boolean bUseQName)
    {
        PropertyInfo propInfo = null;

        USMType usmType = m_typeNameMap.get(typeName);
        if (null != usmType) {
            // Search the type's properties for the named property
            propInfo = usmType.findPropertyInfo(propName, bUseQName);
        }

        return propInfo;
    }

    @Override
    public EnumType getEnumType(int iEnumTypeID) {
        return m_enumTypeIDMap.get(iEnumTypeID);
    }

    @Override
    abstract public void initialize() throws Exception;

    @Override
    abstract public boolean waitForLoad();

    /**
     * Returns the map's live key view, not a copy, so later adds and destroy() show through to the
     * caller.
     */
    @Override
    public Set<String> getClassNames() {
        return m_typeNameMap.keySet();
    }

    @Override
    public Set<Integer> getClassIDs() {
        return m_typeIDMap.keySet();
    }

    /**
     * Returns the internal set itself, so the caller sees later changes and can modify the
     * repository's state through it.
     */
    @Override
    public Set<Integer> getTopLevelClassIDs() {
        return m_topLevelClassIDs;
    }

    @Override
    public String getUsmRelationshipTypeName(int ssaRelationshipID) {
        USMRelationshipType rel = m_relTypeIDMap.get(ssaRelationshipID);

        // Returns null for an unknown relationship ID.
        return null == rel ? null : rel.getName();
    }

    @Override
    public int getRelationshipTypeID(String usmRelationshipTypeName) {
        USMRelationshipType rel = m_relTypeNameMap.get(usmRelationshipTypeName);

        // -1 marks an unknown name. A real relationship type is never distinguished from it
        // otherwise.
        return null == rel ? -1 : rel.getId();
    }

    /**
     * Returns a fresh copy, so the caller may change it freely. The order follows HashMap
     * iteration and is not sorted.
     */
    @Override
    public List<String> getUsmRelationshipTypeNames() {
        List<String> list = new ArrayList<String>();
        list.addAll(m_relTypeNameMap.keySet());
        return list;
    }

    @Override
    public List<Integer> getUsmRelationshipTypeIDs() {
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(m_relTypeIDMap.keySet());
        return list;
    }

    /**
     * Returns the relationship's SSA association value, or -1 when no relationship type has that
     * name.
     */
    @Override
    public int getUsmPolicyMapping(String usmRelationshipType) {
        USMRelationshipType rel = m_relTypeNameMap.get(usmRelationshipType);

        return null == rel ? -1 : rel.getSsaAssoc();
    }

    @Override
    public int getUsmPolicyMapping(int ssaRelationshipID) {
        USMRelationshipType rel = m_relTypeIDMap.get(ssaRelationshipID);

        return null == rel ? -1 : rel.getSsaAssoc();
    }

    /**
     * Two lookups: propagation type to relationship ID in m_propagTypeRelMap, then ID to
     * relationship type. It returns null if either step finds nothing.
     */
    @Override
    public USMRelationshipType getDefaultRelForPropagType(int ssaRelationshipID) {
        Integer usmRelTypeID = m_propagTypeRelMap.get(ssaRelationshipID);

        return null == usmRelTypeID ? null : getRelationshipType(usmRelTypeID.intValue());
    }

    /**
     * The same fixed value is returned for every type ID. usmTypeID is not consulted.
     */
    @Override
    public int getDefaultPropagationPolicy(int usmTypeID) {
        // Hard coded default propagation policy
        return 6;
    }

    /**
     * Chains the default propagation policy into the propagation-to-relationship map. When no
     * mapping exists, getDefaultRelForPropagType returns null, and the resulting exception is
     * caught, logged with the type ID, and turned into -1.
     */
    @Override
    public int getDefaultAssociationType(int usmTypeID) {
        try {
            int iPropagType = getDefaultPropagationPolicy(usmTypeID);

            return getDefaultRelForPropagType(iPropagType).getId();
        }
        catch (Exception ex) {
            ErrorLog.logException("usmTypeID=" + String.valueOf(usmTypeID), ex, true);

            return -1;
        }
    }

    @Override
    public String getMdrProductDescription(String mdrProductID) {
        // The product ID serves as its own description
        return mdrProductID;
    }

    /**
     * Full detail is printed only when maximum debug is on for this module.
     */
    @Override
    public void print(Writer out) throws java.io.IOException {
        print(out, maxDebugOn());
    }

    /**
     * Writes, in order, the locales, the default locale, the types, the relationship types, the
     * propagation mappings and the enum types. Each section has a count header, and its numbering
     * restarts at 1. The headers carry <strong> markup, so the output is meant to be shown as
     * HTML.
     */
    @Override
    public void print(Writer out, boolean bWithDetails) throws java.io.IOException {
        out.write("Type Repository: '" + this.getClass().getName() + "'\n");
        int iCnt = 0;

        // Print supported Resource Property Locales
        out.write("\n<strong>Locales [" + m_resProperties.size() + "]:</strong>\n");
        // Locales come out in HashMap order, which is not sorted.
        for (Locale locale : m_resProperties.keySet()) {
            out.write(new StringBuilder().append(String.valueOf(++iCnt)).append(") ").append(locale.getDisplayName()).append("\n").toString());
        }

        out.write("\nDefault USM resource bundle locale = '" + (null == m_defaultLocale ? "Not initialized" : m_defaultLocale.getDisplayName()) + "'\n");
        iCnt = 0;

        // Print USM types
        out.write("\n<strong>Types [" + m_typeNameMap.entrySet().size() + "]:</strong>\n");

        List<USMType> typeList = new ArrayList<USMType>();
        typeList.addAll(m_typeNameMap.values());
        // Types are sorted by tag ignoring case, so "Router" and "router" compare equal and "host"
        // comes before "Switch".
        Collections.sort(typeList, new Comparator<USMType>() {
            @Override
            public int compare(USMType t1, USMType t2) {
                return t1.getTypeTag().compareToIgnoreCase(t2.getTypeTag());
            }
        });
        for (USMType usmType : typeList) {
            out.write(String.valueOf(++iCnt) + ") " + usmType.toString(bWithDetails) + (bWithDetails ? "\n" : ""));
        }
        iCnt = 0;

        // Print USM association types
        out.write("\n<strong>RelationshipTypes [" + m_relTypeIDMap.size() + "]:</strong>\n");
        List<USMRelationshipType> relTypeList = new ArrayList<USMRelationshipType>();
        relTypeList.addAll(m_relTypeIDMap.values());
        Collections.sort(relTypeList, new Comparator<USMRelationshipType>() {

            @Override
            public int compare(USMRelationshipType t1, USMRelationshipType t2) {
                // Non-USM relationship types come first and USM types after them, each group by
                // name ignoring case. For example, a non-USM "zeta" is printed before a USM
                // "alpha".
                if ((t1.isUsm() && t2.isUsm()) || (false == t1.isUsm() && false == t2.isUsm())) {
                    return t1.getName().compareToIgnoreCase(t2.getName());
                }
                else if ((t1.isUsm() && false == t2.isUsm())) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        });
        for (USMRelationshipType relType : relTypeList) {
            out.write(new StringBuilder().append(String.valueOf(++iCnt)).append(") ").append(relType.toString(bWithDetails)).toString());
        }
        iCnt = 0;

        // Log default propagation to relationship mapping
        out.write("\n<strong>Default Propagation/Relationship [" + m_propagTypeRelMap.size() + "]:</strong>\n");
        for (Integer propagType : m_propagTypeRelMap.keySet()) {
            // Looks the propagation type up as if it were a relationship ID to get a display name,
            // and prints "unknown" when nothing matches.
            USMRelationshipType propag = getRelationshipType(propagType.intValue());
            USMRelationshipType relship = getDefaultRelForPropagType(propagType);
            String propType = null == propag ? "unknown" : propag.getName();
            String relType = null == relship ? "unknown" : relship.getName();
            String relID = null == relship ? "unknown" : Integer.toString(relship.getId());
            out.write(String.valueOf(++iCnt) + ") " + propagType + "(" + propType + ") :: " + relType + "(" + relID + ")\n");
        }
        iCnt = 0;

        // Print EnumType information
        out.write("\n<strong>EnumTypes [" + m_enumTypeIDMap.size() + "]:</strong>\n");
        List<EnumType> enumTypeList = new ArrayList<EnumType>();
        enumTypeList.addAll(m_enumTypeIDMap.values());
        // Enum types are sorted by name with a case-sensitive comparison, so uppercase names come
        // before lowercase ones.
        Collections.sort(enumTypeList, new Comparator<EnumType>() {
            @Override
            public int compare(EnumType t1, EnumType t2) {
                return t1.getName().compareTo(t2.getName());
            }
        });
        for (EnumType enumType : enumTypeList) {
            out.write(new StringBuilder().append(String.valueOf(++iCnt)).append(") ").append(enumType.toString()).toString());
        }
    }

    /**
     * Returns a PropertyInfo instance indicated by the specified attrID.
     * 
     * @param attrID
     *        the property attribute ID
     * @return the matching PropertyInfo, or null if none is found
     */
    protected PropertyInfo getPropertyInfoFromAttribute(int attrID) {
        // Resolves the owning type first. Both a non-USM attribute ID and an unknown type give
        // null without searching any properties.
        USMType usmType = getTypeFromAttribute(attrID);
        if (null == usmType) {
            return null;
        }

        return usmType.findPropertyInfo(attrID);
    }

    /**
     * Returns an USMType instance indicated by the specified attrID.
     * 
     * @param attrID
     *        the property attribute ID
     * @return the owning USMType, or null if the ID is not a USM attribute or the type is unknown
     */
    protected USMType getTypeFromAttribute(int attrID) {
        if (false == AbstractAttributeConfig.isUsmAttrID(attrID)) {
            return null;
        }

        // The type index is taken from the attribute ID itself and is then looked up by row
        // identifier in m_typeIDMap.
        int typeID = PropertyInfo.getPropertyTypeIndex(attrID);
        return getType(typeID);
    }

    /**
     * Returns the correct storage class for the specified USMPrimitive dataType(one of the Type members).
     * 
     * @param primitive
     *        dataType is a non-null value returned by <code>PropertyInfo.getType()</code>.
     * @return the storage class, or <code>java.lang.String</code> for unsupported datatypes
     */
    protected Class<?> getValueClassFromPrimitive(String primitive) {
        // A primitive with no table entry, or one whose entry is not supported, falls back to
        // String. For example, an unknown primitive name gives String even though it was never
        // registered.
        if (false == isSupportedDatatype(primitive)) {
            // Default storage class is String so the value can be presented in text.
            return DEFAULT_STORAGE_CLASS;
        }
        else {
            // Reached only for supported primitives, so getDatatypeInfo is not null here.
            return getDatatypeInfo(primitive).storageClass;
        }
    }

    /**
     * Interface members like this one only log their own name through notImplemented and return
     * false or null. A subclass that needs them must override them.
     */
    @Override
    public boolean canBeRelated(int relationID, int leftMtypeID,
        int rightMtypeID)
    {
        notImplemented();
        return false;
    }

    @Override
    public List<AttributeProperties> getAllAttributeProperties() {
        notImplemented();
        return null;
    }

    @Override
    public AttributeProperties getAttrProperties(int attrID) {
        // Stays null when the attribute does not resolve to a USM property.
        AttributeProperties attrProp = null;

        PropertyInfo prop = getPropertyInfoFromAttribute(attrID);
        if (null != prop) {
            attrProp = new AttributeProperties();
            attrProp.attributeID = attrID;
            // Every USM property is reported with the same fixed flags: writable, not calculated,
            // not static, not a list and not pollable. Only the name and the value class vary.
            attrProp.calculated = false;
            attrProp.isStatic = false;
            attrProp.list = false;
            attrProp.name = prop.getName();
            attrProp.pollable = false;
            attrProp.valueClass = getValueClassFromPrimitive(prop.getType());
            attrProp.writable = true;
        }

        return attrProp;
    }

    @Override
    public Class<?> getAttributeClass(int attrID) {
        PropertyInfo prop = getPropertyInfoFromAttribute(attrID);
        if (null != prop) {
            return getValueClassFromPrimitive(prop.getType());
        }

        // An unresolved attribute ID still yields String rather than null, so callers always
        // receive a class.
        return DEFAULT_STORAGE_CLASS;
    }

    @Override
    public AttributeEditor getAttributeEditor(int attrID) {
        // The unsupported-method notice is logged only when debugging is on. The method returns
        // null in every case.
        if (debugOn()) {
            notImplemented();
        }
        return null;
    }

    @Override
    public String getAttributeName(int attrID) {
        PropertyInfo info = getPropertyInfoFromAttribute(attrID);
        if (null != info) {
            // The display name comes from the resource manager using the property's SSA i18n key.
            return ResourceManager.getString(info.getI18nKeySSA());
        }

        // Falls back to the ID as decimal text, for example "1234", when no USM property matches.
        return String.valueOf(attrID);
    }

    @Override
    public String getAttributeName(int attrID, boolean localized) {
        notImplemented();
        return null;
    }

    @Override
    public String getAttributeName(int attrID, boolean localized,
        boolean withType)
    {
        notImplemented();
        return null;
    }

    @Override
    public InputVerifier getAttributeVerifier(int attrID) {
        PropertyInfo info = getPropertyInfoFromAttribute(attrID);
        if (null != info) {
            DatatypeInfo datatype = getDatatypeInfo(info.getType());
            if (null != datatype) {
                // Unsupported datatypes never get a verifier, even when one is configured.
                if (false == datatype.isSupported) {
                    return null;
                }

                Class<?> verifierClass = datatype.verifier;
                if (null != verifierClass) {
                    try {
                        // Always hand out a new instance, never a cached one
                        return (InputVerifier) verifierClass.newInstance();
                    }
                    catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Map<Integer, Set<Integer>> getClassRelationshipMap() {
        notImplemented();
        return null;
    }

    @Override
    public MtypeProperties[] getDerivedMtypes(int mtypeID, int[] excludeMtypes) {
        notImplemented();
        return null;
    }

    @Override
    public MtypeProperties[] getDerivedMtypes(int mtypeID, int[] excludeMtypes,
        boolean includeNonInstantiable)
    {
        notImplemented();
        return null;
    }

    @Override
    public Map<Number, String> getEnumsByAttrID(int attrID) {
        // Like getAttributeEditor, this logs only in debug mode and always returns null.
        if (debugOn()) {
            notImplemented();
        }
        return null;
    }

    @Override
    public MtypeProperties[] getInstantiableMtypes() {
        notImplemented();
        return null;
    }

    @Override
    public MtypeAttrProperties[] getMtypeAttrProperties(int mtypeID, long domainID) {
        notImplemented();
        return null;
    }

    @Override
    public MtypeAttr[] getMtypeAttrs(int mtypeID, long domainID) {
        notImplemented();
        return null;
    }

    @Override
    public MtypeProperties getMtypeProperties(int mtypeID) {
        notImplemented();
        return null;
    }

    @Override
    public Set<Integer> getPoolableAttrIDSet() {
        notImplemented();
        return null;
    }

    @Override
    public Map getRelMTypeMap(int relationID) {
        notImplemented();
        return null;
    }

    @Override
    public RelProperties getRelProperties(int relationID) {
        notImplemented();
        return null;
    }

    @Override
    public MtypeProperties[] getRelationMTypes(int relationID, int mtypeID) {
        notImplemented();
        return null;
    }

    @Override
    public boolean isDerivedFrom(int parentMtypeID, int childMtypeID) {
        notImplemented();
        return false;
    }

    @Override
    public void packAttrValue(ObjectOutputStream out, Object value)
        throws IOException
    {
        notImplemented();
    }

    @Override
    public Object parseAttrValue(int attrID, String valueStr) throws Exception {
        notImplemented();
        return null;
    }

    @Override
    public Object parseAttrValue(int attrID, String valueStr,
        Class<?> valueClass) throws Exception
    {
        notImplemented();
        return null;
    }

    @Override
    public Object unPackAttrValue(ObjectInputStream in, int attrID)
        throws IOException, ClassNotFoundException
    {
        notImplemented();
        return null;
    }

    /**
     * Index 1 of the new exception's stack trace is the frame of the method that called
     * notImplemented, so its name is logged. For example, a call from getMtypeProperties logs
     * "Method name=getMtypeProperties" together with the subclass's simple name.
     */
    protected void notImplemented() {
        Exception ex = new Exception();
        StackTraceElement callerFrame = ex.getStackTrace()[1];

        DebugLog.log(">>> Method not supported by " + this.getClass().getSimpleName() + ".  Method name=" + callerFrame.getMethodName());
    }
}
