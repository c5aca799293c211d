package com.rendato.spectrum.app.util.common.search;

import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.HashSet;
import java.util.Set;

/**
 * This defines additional functionality related to attribute based
 * filtering specialized to work with TopoSearchExpressions.
 */
public abstract class AttrFilterSearchExpression extends SearchExpression
{
    /**
     * Hides the base class's empty-set version. Static methods bind to the class named at the call
     * site, so callers must name AttrFilterSearchExpression to get this set. The returned set is
     * the live, shared instance.
     */
    public static Set<Integer> getSearchableAttributeIDs()
    {
        return SEARCHABLE_ATTR_IDS;
    }
    
    public static String getTopLevelFilterTag()
    {
        // Hides the base class version, which returns null. As a static method, it is chosen by
        // the class named in the call, not by the runtime type.
        return "filtered-models";
    }

    // Data inclusion attributes
    public static final transient int INCLUDENONE = 0x00;
    /**
     * Single-bit flags meant to be combined with |. For example, INCLUDEALL = 1 | 2 = 3.
     * INCLUDENONE (0) matches neither check.
     */
    public static final transient int INCLUDECI = 1 << 0;
    public static final transient int INCLUDESTAGING = 1 << 1;
    public static final transient int INCLUDEALL = INCLUDECI | INCLUDESTAGING;

    private static final long serialVersionUID = 3200L;
    
    /**
     * Filled once by the static block below. It is public and mutable, and every caller of
     * getSearchableAttributeIDs receives this same instance.
     */
    public static final Set<Integer> SEARCHABLE_ATTR_IDS = new HashSet<Integer>();
    
    static 
    {
        // A HashSet keeps membership only: insertion order is lost and adding an ID twice has no
        // effect.
        SEARCHABLE_ATTR_IDS.add(AttributeID.INSTANCE_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.DEVICE_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.MODEL_CLASS);
        SEARCHABLE_ATTR_IDS.add(AttributeID.NETWORK_ADDRESS);
        SEARCHABLE_ATTR_IDS.add(AttributeID.MODEL_NAME);
        SEARCHABLE_ATTR_IDS.add(AttributeID.MODEL_DESCRIPTION);
        SEARCHABLE_ATTR_IDS.add(AttributeID.CATEGORY);
        SEARCHABLE_ATTR_IDS.add(AttributeID.MODEL_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.CORRELATION_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.SHEET_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.LOCATION);
        SEARCHABLE_ATTR_IDS.add(AttributeID.OFFLINE);
        SEARCHABLE_ATTR_IDS.add(AttributeID.LIC_URL_LIST);
        SEARCHABLE_ATTR_IDS.add(AttributeID.CONNECTOR_LIST);
        SEARCHABLE_ATTR_IDS.add(AttributeID.NAMESPACE_MAP_ID);
        SEARCHABLE_ATTR_IDS.add(AttributeID.MODEL_GRANULARITY);
    }

    /**
     * The dataInclusion attribute allows for searches to
     * identify which data should be part of the search.
     * The supported types are:
     * None, CI, Staging, All
     */
    private int dataInclusion = INCLUDENONE;

    /**
     * Sets which data is part of the search
     */
    public void setDataInclusion(final int incl)
    {
        // Just sets the bits
        dataInclusion |= incl;
    }

    /**
     * Is CI data a part of the search
     */
    public boolean includeCI()
    {
        // Masks out the CI bit. With dataInclusion 3: 3 & 1 = 1, so true. With 2: 2 & 1 = 0, so
        // false.
        return (dataInclusion & INCLUDECI) == INCLUDECI;
    }

    /**
     * Is CI data a part of the search
     */
    public static boolean checkCI(final int checkTable)
    {
        // Same test as includeCI, applied to a flags value supplied by the caller instead of this
        // object's own setting.
        return (checkTable & INCLUDECI) == INCLUDECI;
    }

    /**
     * Is Staging data a part of the search
     */
    public boolean includeStaging()
    {
        return (dataInclusion & INCLUDESTAGING) == INCLUDESTAGING;
    }

    /**
     * Is Staging data a part of the search
     */
    public static boolean checkStaging(final int checkTable)
    {
        // Staging is bit 1. With checkTable 3: 3 & 2 = 2, so true. With 1: 1 & 2 = 0, so false.
        return (checkTable & INCLUDESTAGING) == INCLUDESTAGING;
    }
}
