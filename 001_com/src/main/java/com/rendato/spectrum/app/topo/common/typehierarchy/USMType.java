package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.util.ObjectRowList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Represents a USM Class Type.
 *
 *         <br><br>Immutability of this class is not enforced, but modification is not supported.
 */
public class USMType extends ObjectRowList
{
    private static final long serialVersionUID = 3000L;

    public static final String SMALL_ICON_NAME_FORMAT = "class_ico_{0}_14.png";
    public static final String LARGE_ICON_NAME_FORMAT = "class_ico_{0}_48.png";

    /**
     * String name for the type.<br>
     * Used as the key for the SSA name i18n key.
     */
    protected String m_strTag;
    /**
     * The TypeFamily of which this USMType is a member.
     */
    protected int m_iFamilyId;

    /**
     * Class significance.
     */
    protected int m_iSignificance;

    /**
     * Default class significance.
     */
    protected int m_iDefaultSig;

    /**
     * Flag indicating the class is a top-level class.
     */
    protected boolean m_bIsTopLevel;

    /**
     * Flag indicating the class is viewed.
     */
    protected boolean m_bIsViewed;

    /**
     * Flag indicating the class is modeled.
     */
    protected boolean m_bIsModeled;

    /**
     * Flag indicating the class is aggregating.
     */
    protected boolean m_bIsAggregating;

    /**
     * The name of the distribution enum for this type.
     */
    protected String m_strDistEnumName;

    /**
     * Name of the alarm category to which this class belongs.
     */
    protected String m_strAlertCatName;

    /**
     * Type name from which this type inherits explicitly.
     */
    protected String m_strParentTypeName;

    /**
     * Property map, keyed by ID.
     * This map is a temporary index of the values in the list property, rebuilt by {@link #reindexProperties()}.
     */
    private transient Map<Integer, PropertyInfo> m_propIdIndex = new Hashtable<>();

    /**
     * Property map, keyed by unqualified name.
     * This map is a temporary index of the values in the list property, rebuilt by {@link #reindexProperties()}.
     */
    private transient Map<String, PropertyInfo>  m_propNameIndex = new Hashtable<>();

    /**
     * Flag that indicates whether the
     * {@link #m_propIdIndex idIndex} and
     * {@link #m_propNameIndex nameIndex}
     * caches are up-to-date with the list.
     */
    private transient Boolean                    m_hasIndex = Boolean.FALSE;

    /**
     * The I18N key
     */
    protected transient String m_strI18nKey;

    /**
     * The Small Icon Name
     */
    public String smallIconName;

    /**
     * The Buffer containing the small icon bytes
     */
    public byte[] smallIconBuff = new byte[0];

    /**
     * The Large Icon Name
     */
    public String largeIconName;

    /**
     * The Buffer containing the large icon bytes
     */
    public byte[] largeIconBuff = new byte[0];
    /**
     * @param  strTypeID
     * @return The I18N key for the SSA type
     */
    public static String getI18nKeySSAType (String strTypeID) { return "usm.T." + strTypeID; }

    /**
     * @param  strName
     * @return The I18N key for the SSA name
     */
    public static String getI18nKeySSAName (String strName)   { return "usm.T."  + strName; }

    /**
     * Constructor.
     *
     * @param  typeID    The ID of the type
     */
    public USMType (int typeID)
    {
        // A new type starts with no family (-1) and significance equal to the default of 5. It is
        // viewed and modeled, but not top-level or aggregating.
        setRowIdentifier (typeID);
        m_iFamilyId = -1;
        m_iDefaultSig = 5;
        m_iSignificance = m_iDefaultSig;
        m_bIsTopLevel = false;
        m_bIsViewed = true;
        m_bIsModeled = true;
        m_bIsAggregating = false;
    }

    public void setTypeTag (String tag) { m_strTag = tag; }

    /**
     * Returns the type simple name.
     * @return type name
     */
    public String getTypeTag()          { return m_strTag; }

    public int    getTypeID()           { return (Integer)getRowIdentifier(); }

    public String getI18nKey()          { return  m_strI18nKey; }
    public void   setI18nKey (String key) { m_strI18nKey = key; }

    public String getI18nKeySSAType()
    {
        // The ID 42 gives "usm.T.42". getI18nKeySSAName uses the same "usm.T." prefix, so a tag
        // spelled "42" yields the same key.
        return "usm.T." + Integer.toString ( ((Integer)getRowIdentifier()).intValue() );
    }
    public String getI18nKeySSAName()
    {
        return "usm.T." + m_strTag;
    }

    public int    getSignificance()     { return m_iSignificance; }

    public int    getFamilyId()         { return m_iFamilyId; }
    public void   setFamilyId ( int familyID ) { m_iFamilyId = familyID; }
    public void   setSignificance ( int significance ) { m_iSignificance = significance; }

    public int    getDefaultSig()       { return m_iDefaultSig; }
    public void   setDefaultSig ( int defaultSig ) { m_iDefaultSig = defaultSig; }

    public boolean isTopLevel()         { return m_bIsTopLevel; }
    public void    setTopLevel (boolean isTopLevel)   { m_bIsTopLevel = isTopLevel; }

    public boolean isViewed()           { return m_bIsViewed; }
    public void    setIsViewed(boolean isViewed)   { m_bIsViewed = isViewed; }

    public boolean isModeled()          { return m_bIsModeled; }
    public void    setIsModeled( boolean isModeled )   { m_bIsModeled = isModeled; }

    public boolean isAggregating()      { return m_bIsAggregating; }
    public void    setIsAggregating ( boolean isAggregating )   { m_bIsAggregating = isAggregating; }

    public String getDistEnumName()     { return m_strDistEnumName; }
    public void   setDistEnumName (String distEnumName)     { m_strDistEnumName = distEnumName; }

    public String getAlertCatName()     { return m_strAlertCatName; }
    public void   setAlertCatName (String alertCatName)     { m_strAlertCatName = alertCatName; }

    public String getParentTypeName()   { return m_strParentTypeName; }
    public void   setParentTypeName (String strDefTypeName)   { m_strParentTypeName = strDefTypeName; }

    /**
     * Find the PropertyInfo object of the specified property name in this class.
     * <p>
     * Uses the name index if it is current; otherwise, or when searching by qualified name,
     * the list of properties is scanned.  See {@link #reindexProperties()}.
     *
     * @param  propName    the name of the property
     * @param  bUseQName   if {@code true}, search against the property's Qualified Name (QName) property, else use the property name
     * @return PropertyInfo or {@code null} if the property was not found
     */
    public PropertyInfo findPropertyInfo (String propName, boolean bUseQName)
    {
        PropertyInfo   info = null;

        if (null != propName)
        {
            // The name index is keyed by plain name only, so qualified-name lookups always scan
            // the list. Unqualified lookups also scan whenever the index is stale or the flag is
            // null, as it is after deserialization.
            if ( bUseQName || ! Boolean.TRUE.equals ( m_hasIndex ) )
            {
                Object   pi = null;

                for (int index = 0; index < size(); index++)
                {
                    pi = getAt (index);

                    // Entries that are not PropertyInfo are skipped. The scan returns the first
                    // match, but the index keeps the last one put. With duplicate names, the two
                    // paths can return different properties.
                    if ( pi instanceof PropertyInfo &&
                         propName.equals ( ( bUseQName ? ((PropertyInfo)pi).qName : ((PropertyInfo)pi).name ) ) )
                    {
                        info = (PropertyInfo)pi;
                        break;
                    }
                }
            }
            else
            {
                // Lookups never rebuild the index themselves; only reindexProperties makes this
                // branch reachable again after an append.
                info = m_propNameIndex.get (propName);
            }
        }
        return info;
    }

    /**
     * Find the PropertyInfo of a property whose ID matches the given ID.
     * <p>
     * Uses the ID index if it is current; otherwise the list of properties is scanned.
     * See {@link #reindexProperties()}.
     *
     * @param  propID    the ID of the property being searched for
     * @return PropertyInfo for the property with the same ID, or {@code null} if no property has the same ID
     */
    public PropertyInfo findPropertyInfo (int propID)
    {
        PropertyInfo    pi = null;

        // This path is also taken when the flag is null, because transient fields come back as
        // null after deserialization.
        if ( ! Boolean.TRUE.equals ( m_hasIndex ) )
        {
            Object    obj = null;

            for (int iAttr = 0; iAttr < size(); iAttr++)
            {
                obj = getAt (iAttr);

                if ( obj instanceof PropertyInfo && propID == ( (PropertyInfo)obj ).getId() )
                {
                    pi = (PropertyInfo)obj;
                    break;
                }
            }

        }
        else
        {
            // The ID map is keyed by the autoboxed int, so the property IDs must be unique for
            // this lookup to match the scan. With duplicate IDs, the index keeps the last property
            // and the scan returns the first.
            pi = m_propIdIndex.get (propID);
        }

        return pi;
    }

    /**
     * Append a new object to the container.
     * <p>
     * The index is only updated lazily, so it is marked as out of date
     * (see {@link #reindexProperties()}).
     *
     * @param  obj    {@link Object} to append
     */
    @Override
    public void append(Object obj)
    {
        // The lock is the class object, so it is shared by every USMType. Appends on different
        // types wait for each other and for any index rebuild. The find methods read without
        // taking it.
        synchronized (USMType.class)
        {
            super.setAt (-1, obj);              // append at the end of the list
            // Any append marks both indexes stale; lookups scan the list until reindexProperties
            // runs again.
            m_hasIndex = false;
        }
    }

    /**
     * Rebuild the property indexes if any new entries have been added that are not yet exposed by them.
     *
     * @return always {@code true}
     */
    public boolean reindexProperties()
    {
        // Transient field initializers do not run on deserialization, so the flag can be null
        // here. It is reset before the locked check reads it as a primitive.
        if ( null == m_hasIndex) m_hasIndex = false;

        synchronized (USMType.class)
        {
            if ( ! m_hasIndex)
            {
                Object                    obj = null;
                PropertyInfo         pi = null;
                // Both maps are sized to the current list with load factor 1.0, so they hold every
                // property without growing first.
                Map<Integer, PropertyInfo>   idMap    = new Hashtable<Integer, PropertyInfo> ( size(), 1.0f );
                Map<String, PropertyInfo>    nameMap  = new Hashtable<String, PropertyInfo> ( size(), 1.0f );

                for (int index = 0; index < size(); index++)
                {
                    obj = getAt (index);

                    if ( obj instanceof PropertyInfo )
                    {
                        pi = (PropertyInfo)obj;
                        idMap.put ( pi.getId(), pi );
                        // Hashtable rejects null keys, so a PropertyInfo with a null name makes
                        // the rebuild throw NullPointerException.
                        nameMap.put ( pi.getName(), pi );           // use Name, not QName
                    }
                }

                // The old maps are null on a deserialized instance, hence the checks before
                // clearing.
                if ( null != m_propIdIndex )
                {
                    m_propIdIndex.clear();
                }

                if ( null != m_propNameIndex )
                {
                    m_propNameIndex.clear();
                }

                // The new maps are swapped in first and the flag is set last, once both are fully
                // built.
                m_propIdIndex = idMap;
                m_propNameIndex = nameMap;
                m_hasIndex = true;
            }
        }

        // The result carries no information; it is true whether or not a rebuild happened.
        return true;
    }


    /**
     * Get a list of the properties of this class.
     *
     * @return List
     */
    public List<PropertyInfo> getProperties()
    {
        // A new list is built on each call, so sorting or editing it leaves this type unchanged.
        List<PropertyInfo>         propList = new ArrayList<PropertyInfo> ( );

        for (int iAttr = 0; iAttr < size(); iAttr++)
        {
            Object    obj = getAt (iAttr);

            if ( obj instanceof PropertyInfo )
            {
                propList.add ( (PropertyInfo)obj );
            }
        }

        return propList;
    }

    /**
     * Return a single line formatted describing the type.
     * Alias to {@code toString (false)}.
     *
     * @return a formatted description
     */
    @Override
    public String toString()
    {
        return toString (false);
    }

    /**
     * Return a formatted string describing the type, optionally including the properties or a multi-line string.
     *
     * @param  bWithDetails    {@code true} to include all details, including properties, or {@code false} to omit them
     *
     * @return a formatted description
     */
    public String toString (boolean bWithDetails)
    {
        StringBuilder      buf = new StringBuilder();
        String             className = getClass().getSimpleName();      // resolve inner/anon class names

        buf.append (
                    className + " ::" +
                    "  tag='" + getTypeTag() + "'" +
                    ", ID=" + getRowIdentifier() +
                    ", Sig=" + getSignificance() +
                    ", DefSig=" + getDefaultSig() +
                    ", TopLvl=" + isTopLevel() +
                    ", View=" + isViewed() +
                    ", Model=" + isModeled() +
                    ", Aggreg=" + isAggregating() +
                    ", #Attr=" + size() +
                    ", DistEnum=" + m_strDistEnumName +
                    ", AlertCat=" + m_strAlertCatName +
                    ", ParentName=" + m_strParentTypeName +
                    ", HasIndex=" + m_hasIndex +
                    "\n"
                   );


        if (bWithDetails)
        {
            List<PropertyInfo>         propList = getProperties ();
            int                        iProp = 1;

            // list the properties sorted by name, ignoring case
            Collections.sort ( propList, new Comparator<PropertyInfo>()
            {
                @Override
                public int compare(PropertyInfo o1, PropertyInfo o2)
                {
                    // A property with a null name makes this sort throw NullPointerException.
                    return getName ( o1 ).compareToIgnoreCase ( getName ( o2 ) );
                }

                String getName ( PropertyInfo pi1)
                {
                    return pi1.getName();
                }
            });

            for (PropertyInfo info : propList)
            {
                // Properties are numbered from 1 in name order, not list order.
                buf.append ( "    Prop " + String.valueOf ( iProp++) + " :: " );
                buf.append ( info.toString() + "\n" );
            }
        }

        return buf.toString();
    }
}
