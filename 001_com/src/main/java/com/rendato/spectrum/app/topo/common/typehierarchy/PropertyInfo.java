package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.util.MutableInt;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Static type metadata for a single property.
 */
public class PropertyInfo implements Serializable
{
    /**
     * Changing this stops earlier serialized instances from being read. i18nKey is transient and
     * is null after deserialization.
     */
    private static final long serialVersionUID = 3000;// version
    public  static final String USM_ENUM_KEY_PREFIX  = "usm-core.enum.";
    public  static final int NOT_IN_CORRELATION_LIST = -1;
    /**
     * Id layout: bits 0-11 are the property index, bits 12-27 the type definition id, bit 28 the
     * dynamic flag, which lies inside the top four bits.
     */
    private static final int ATTR_RANGE_MASK           = 0xf0000000;// top 4 bits
    private static final int PROP_INDEX_MASK           = 0xfff;     //12 bits low
    private static final int TYPE_INDEX_MASK           = 0xffff000; //16 bits above the property index
    private static final int DYNAMIC_PROP_BIT          = 0x10000000;
    /**
     * Highest property index for each type definition id
     */
    private final static Hashtable<Integer,MutableInt> s_mapNextID = new Hashtable<Integer,MutableInt>();

    /**
     * Records the highest property index seen for a type so makePropertyInfoId hands out indexes
     * above it. Only the low 12 bits of iIndex count, and a lower value never reduces the maximum.
     */
    public static final void parseMaxPropertyInfoIndex(final int typeDefId, final int iIndex)
    {
        MutableInt currMaxID  = s_mapNextID.get(typeDefId);
        final int iRawIndex = iIndex & PROP_INDEX_MASK;
        if(null == currMaxID)
        {
            currMaxID = new MutableInt(iRawIndex);
            s_mapNextID.put(typeDefId, currMaxID);
        }
        else if(currMaxID.intValue() < iRawIndex)
        {
            currMaxID.setValue(iRawIndex);
        }
    }

    /**
     * Allocates the next dynamic id for a type. Example: typeDefId 5 whose highest index so far is
     * 2 gives 0x10000000 | 0x5000 | 3 = 0x10005003. The index is masked to 12 bits, so after 4095
     * it wraps to 0 and can repeat an earlier id; type ids above 0xffff lose their high bits.
     */
    protected static final int makePropertyInfoId(final int typeDefId)
    {
        MutableInt nextID = s_mapNextID.get(typeDefId);
        if(null == nextID)
        {
            nextID = new MutableInt(0);
            s_mapNextID.put(typeDefId, nextID);
        }
        // Increment before use: the first id for a new type gets index 1, and a type parsed up to
        // index n gets n+1.
        nextID.increment();
        return DYNAMIC_PROP_BIT
        |((typeDefId<<12) & TYPE_INDEX_MASK)
        |(nextID.intValue() & PROP_INDEX_MASK);
    }

    public static int getPropertyIndex(int propertyID)
    {
        return propertyID & PROP_INDEX_MASK;
    }

    public static int getPropertyTypeIndex(int propertyID)
    {
        // Example: 0x10005003 gives 5.
        return (propertyID & TYPE_INDEX_MASK)>>12;
    }

    public static int getAttrRange(int propertyID)
    {
        return propertyID & ATTR_RANGE_MASK;
    }

    /**
     * Dynamic property ids have DYNAMIC_PROP_BIT set.
     * @param propertyID int propertyID possibly a custom property id.
     * @return boolean true if the dynamic property bit is set
     */
    public static boolean isDynamicProperty(int propertyID)
    {
        // Only bit 28 is tested; it is below the sign bit, so the masked result is positive when
        // set.
        return (propertyID & ATTR_RANGE_MASK & DYNAMIC_PROP_BIT) > 0;
    }

    /**
     * @param propId int property id
     */
    public PropertyInfo(int propId)
    {
        // name, type, the boolean flags and i18nKeySSA keep Java defaults (null, false, 0). A null
        // facet means the facet is absent.
        this.id          = propId;
        this.qName       = "";
        // Enum props:
        this.isEnum      = false;
        this.enumType    = "";
        this.definedBy   = "";
        this.enumTypeId  = -1;
        // Correlation index props:
        this.iCorrelPrioInx = NOT_IN_CORRELATION_LIST;
        // SimpleType props:
        this.length      = null;
        this.maxExclusive= null;
        this.minExclusive= null;
        this.maxInclusive= null;
        this.minInclusive= null;
        this.maxLength   = null;
        this.minLength   = null;
        this.patterns    = new ArrayList<String>();
    }

    /**
     * Get attr full path with class qualifers.
     */
    public String getQName()
    {
        return qName;
    }

    /**
     * Set attr path with class qualifiers.
     */
    public void setQName(String name)
    {
        this.qName = name;
    }

    /**
     * Get attr unique id.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * Set attr unique id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Get attr name.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Set attr name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get attr type.
     */
    public String getType()
    {
        return this.type;
    }

    /**
     * Set attr type.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Is attr inherited from parent.
     */
    public boolean isInherited()
    {
        return isInher;
    }

    /**
     * Set attr inherited from parent.
     */
    public void setInherited(boolean isInherited)
    {
        this.isInher = isInherited;
    }

    /**
     * Is attr an extension.
     */
    public boolean isExtension()
    {
        return this.isExten;
    }

    /**
     * Set attr is an extension.
     */
    public void setExtension(boolean isExten)
    {
        this.isExten = isExten;
    }

    /**
     * Get canonical path to defining parent
     * @return String dot separated name, starting at the defining class if inherited.
     */
    public String getDefinedByQName()
    {
        // Example: inherited, qName "A.B.C.p", definedBy "B" gives "B.C.p". When not inherited, or
        // definedBy is not found as a whole inner segment, the full qName is returned; the first
        // match is used.
        if(false == isInher)
            return qName;
        int iPosDef = qName.indexOf("."+definedBy+".");
        if(-1==iPosDef)
            return qName;
        return qName.substring(iPosDef+1);
    }

    /**
     * Returns the unqualified name of the defining class
     */
    public String getDefinedByType()
    {
        // For a non-inherited property the first segment of qName is the defining class, e.g.
        // "A.B.p" gives "A"; a qName without dots is returned whole.
        if(isInher)
            return definedBy;
        int iPosDot = qName.indexOf(".");
        if(-1 == iPosDot)
            return qName;
        return qName.substring(0, iPosDot);
    }

    /**
     * Get attr defining ancestor.
     */
    public String getDefinedBy()
    {
        return this.definedBy;
    }

    /**
     * Set attr defining ancestor.
     */
    public void setDefinedBy(String definedBy)
    {
        // null is stored as empty so getDefinedByQName can always build its search string.
        this.definedBy = (null == definedBy ? "" : definedBy);
    }

    /**
     * Is attr queriable.
     */
    public boolean isQueriable()
    {
        return this.isQuer;
    }

    /**
     * Set attr queriable.
     */
    public void setQueriable(boolean isQuer)
    {
        this.isQuer = isQuer;
    }

    /**
     * Is attr a list.
     */
    public boolean isMany()
    {
        return this.isMany;
    }

    /**
     * Set is attr list.
     */
    public void setMany(boolean isMany)
    {
        this.isMany = isMany;
    }

    /**
     * Is attr nullable.
     */
    public boolean isNullable()
    {
        return this.isNulb;
    }

    /**
     * Set attr nullable.
     */
    public void setNullable(boolean isNulb)
    {
        this.isNulb = isNulb;
    }

    /**
     * Get attr USM i18n key tag.
     */
    public String getI18nKey()
    {
        return this.i18nKey;
    }

    /**
     * Set attr i18n key tag.
     */
    public void setI18nKey(String name)
    {
        this.i18nKey = name;
    }

    /**
     * Get attr i18n key SSA.
     */
    public String getI18nKeySSA()
    {
        // Example: 255 gives "usm.P.ff"; unlike the EnumType key there is no trailing dot.
        return "usm.P." + Integer.toString(i18nKeySSA, 16);
    }

    /**
     * Set attr i18n key SSA.
     */
    public void setI18nKeySSA(int name)
    {
        this.i18nKeySSA = name;
    }

    /**
     * Is enum attr.
     */
    public boolean isEnum()
    {
        return this.isEnum;
    }

    /**
     * Set enum attr.
     */
    public void setIsEnum(boolean isEnumerated)
    {
        this.isEnum = isEnumerated;
    }

    /**
     * Get enum defining type.
     */
    public String getEnumType()
    {
        return this.enumType;
    }

    /**
     * Set enum defining type.
     * @param enumType Defining enum type, null is stored as empty.
     */
    public void setEnumType(String enumType)
    {
        this.enumType = (null == enumType ? "" : enumType);
    }

    /**
     * Get enum defining type id, -1 if not set.
     */
    public int getEnumTypeId()
    {
        return this.enumTypeId;
    }

    /**
     * Set enum defining type id.
     * @param enumTypeId enum type id
     */
    public void setEnumTypeId(int enumTypeId)
    {
        this.enumTypeId = enumTypeId;
    }

    /**
     * Has correlation property.
     */
    public boolean isCorrelationProperty()
    {
        // Any value other than -1 counts as a correlation property, other negatives included.
        return -1 != iCorrelPrioInx;
    }

    /**
     * Get correlation priority array index.
     */
    public int getCorrelationPriorityIndex()
    {
        return this.iCorrelPrioInx;
    }

    /**
     * Set correlation priority index.
     * @param iCorrelPrioInx Correlation priority array index
     */
    public void setCorrelationPriorityIndex(int iCorrelPrioInx)
    {
        this.iCorrelPrioInx = iCorrelPrioInx;
    }

    /**
     * Length Facet.
     */
    public Integer getLength()
    {
        return this.length;
    }

    /**
     * Length Facet.
     * @param length facet value
     */
    public void setLength(Integer length)
    {
        this.length = length;
    }

    /**
     * MaxExclusive facet.
     */
    public BigInteger getMaxExclusive()
    {
        return this.maxExclusive;
    }

    /**
     * MaxExclusive Facet.
     * @param maxExclusive Facet value
     */
    public void setMaxExclusive(BigInteger maxExclusive)
    {
        this.maxExclusive = maxExclusive;
    }

    /**
     * MinExclusive facet.
     */
    public BigInteger getMinExclusive()
    {
        return this.minExclusive;
    }

    /**
     * MinExclusive Facet.
     * @param minExclusive Facet value
     */
    public void setMinExclusive(BigInteger minExclusive)
    {
        this.minExclusive = minExclusive;
    }

    /**
     * MaxInclusive facet.
     */
    public BigInteger getMaxInclusive()
    {
        return this.maxInclusive;
    }

    /**
     * MaxInclusive Facet.
     * @param maxInclusive Facet value
     */
    public void setMaxInclusive(BigInteger maxInclusive)
    {
        this.maxInclusive = maxInclusive;
    }

    /**
     * MinInclusive facet.
     */
    public BigInteger getMinInclusive()
    {
        return this.minInclusive;
    }

    /**
     * MinInclusive Facet.
     * @param minInclusive Facet value
     */
    public void setMinInclusive(BigInteger minInclusive)
    {
        this.minInclusive = minInclusive;
    }

    /**
     * MaxLength facet.
     */
    public Integer getMaxLength()
    {
        return this.maxLength;
    }

    /**
     * MaxLength Facet.
     * @param maxLength Facet value
     */
    public void setMaxLength(Integer maxLength)
    {
        this.maxLength = maxLength;
    }

    /**
     * MinLength facet.
     */
    public Integer getMinLength()
    {
        return this.minLength;
    }

    /**
     * MinLength Facet.
     * @param minLength Facet value
     */
    public void setMinLength(Integer minLength)
    {
        this.minLength = minLength;
    }

    /**
     * Pattern facet.
     */
    public List<String> getPatterns()
    {
        // Returns the live list; after setPatterns(null) this is null.
        return this.patterns;
    }

    /**
     * Pattern Facet.
     * @param patterns Facet value list
     */
    public void setPatterns(List<String> patterns)
    {
        this.patterns = patterns;
    }

    /**
     * toString
     */
    @Override
    public String toString()
    {
        return "id="+id+" (0x"+Integer.toHexString(id)+"), name="+name+", type="+type
            +", isInher="+isInher+", isExten="+isExten+", definedBy="+definedBy+", isQuer="+isQuer
            +", isMany="+isMany+", isNulb="+isNulb+", i18nTag="+i18nKey+", i18nKey="+getI18nKeySSA()
            +", qName="+qName
            +", isEnum="+isEnum+", enumType="+enumType+", enumTypeID="+enumTypeId
            +", correlIndx="+iCorrelPrioInx
            +", length="+String.valueOf(length)
            +", maxExcl="+String.valueOf(maxExclusive)
            +", minExcl="+String.valueOf(minExclusive)
            +", maxIncl="+String.valueOf(maxInclusive)
            +", minIncl="+String.valueOf(minInclusive)
            +", maxLen="+String.valueOf(maxLength)
            +", minLen="+String.valueOf(minLength)
            +", patterns="+String.valueOf(patterns)
            ;
    }

    //================
    //=== PROTECTED ==
    //================
    protected String qName;
    protected int    id;
    protected String name;
    protected String type;
    protected boolean isInher;
    protected boolean isExten;
    protected String definedBy;
    protected boolean isQuer;
    protected boolean isMany;
    protected boolean isNulb;
    protected int     i18nKeySSA;
    protected boolean isEnum;
    protected String enumType;
    protected int    enumTypeId;// -1 if not set
    protected int    iCorrelPrioInx;
    // Additional and optional constraints
    protected Integer length;
    protected BigInteger maxExclusive;
    protected BigInteger minExclusive;
    protected BigInteger maxInclusive;
    protected BigInteger minInclusive;
    protected Integer maxLength;
    protected Integer minLength;
    protected List<String> patterns;
    // optional USM i18n key tag
    protected transient String i18nKey;
}
