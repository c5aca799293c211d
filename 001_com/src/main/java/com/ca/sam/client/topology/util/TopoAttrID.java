/*
 * Declares integer attribute IDs for topology nodes and edges, each one an offset from a shared
 * base.
 */
package com.ca.sam.client.topology.util;

public interface TopoAttrID
{
    /**
     * IDs run from base plus 1 through 15 with no gaps, so TOPO_NODE_POS_X is 0x04820201 and
     * TOPO_OBJECT_HIDDEN is 0x0482020F. A new ID needs the next free offset to stay unique.
     */
    public static final int ATTR_ID_BASE            = 0x04820200;
    public static final int TOPO_NODE_POS_X         = ATTR_ID_BASE + 1;
    public static final int TOPO_NODE_POS_Y         = ATTR_ID_BASE + 2;
    public static final int TOPO_EDGE_SOURCE_ID     = ATTR_ID_BASE + 3;
    public static final int TOPO_EDGE_TARGET_ID     = ATTR_ID_BASE + 4;
    /**
     * DX and DY sit at offsets 5 and 6, after the edge endpoint IDs, not beside X and Y.
     */
    public static final int TOPO_NODE_POS_DX        = ATTR_ID_BASE + 5;
    public static final int TOPO_NODE_POS_DY        = ATTR_ID_BASE + 6;
    public static final int TOPO_NODE_IMPACT        = ATTR_ID_BASE + 7;
    public static final int TOPO_NODE_MANAGED       = ATTR_ID_BASE + 8;
    public static final int TOPO_NODE_RISK          = ATTR_ID_BASE + 9;
    public static final int TOPO_NODE_QUALITY       = ATTR_ID_BASE + 10;
    public static final int TOPO_NODE_LOFI          = ATTR_ID_BASE + 11;
    public static final int TOPO_EDGE_SRC_TGT       = ATTR_ID_BASE + 12;
    public static final int TOPO_EDGE_ROOTCAUSE     = ATTR_ID_BASE + 13;  // bitfield of aggr edge data
    public static final int TOPO_EDGE_ASSOC_DATA    = ATTR_ID_BASE + 14;  // assoc_array/QoS data as a String
    public static final int TOPO_OBJECT_HIDDEN      = ATTR_ID_BASE + 15;  // egoGraph support for extent-hiding of CEODs
}
