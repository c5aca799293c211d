/*
 * Wraps one topology vertex around a Model row keyed by a model handle. The row holds name, class,
 * IDs, hidden flag and position in columns from a shared static map, while the five service
 * metrics live in a separate int cache. Nodes are built from CI data, where templates and unsaved
 * CIs get locally numbered handles, or from XML attributes. Refreshes go through updateModelData,
 * which feeds each attribute to updateValue; that sends the service properties list to
 * updateProperties and writes other values only when non-null and changed. getPK builds an
 * instance/device key, substituting UUIDs made by adjustPK for missing IDs.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;
import com.ca.sam.client.topology.util.TopoAttrID;
import com.ca.sam.common.CIData;
import com.ca.sam.common.PersistableData;
import com.ca.sam.common.ServiceProperties;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.xml.sax.Attributes;

//
// NodeData represents a vertex of a graph.
// The NodeData object backs up a visual Node.
// It holds a map of attributes, which includes service results (managed state, alarm state, etc)
//
public class NodeData extends PersistableData {
    static public final long DOMAIN_ID_NONE = 0;
    /**
     * Last handle value issued for nodes without a persisted ID.
     */
    static private long s_tempCiID = 0; // referred to locally

    /**
     * Pre-increments the shared counter, so each call returns a handle one above the previous one
     * and the seed value itself is never handed out.
     */
    static public CsModelHandle getNextNonpersistedHandle() {
        return new CsModelHandle(++s_tempCiID);
    }

    // any bits above the model ID part mark a persisted ID
    static public boolean isPersistedID(long id) {
        // The mask keeps bits 52 to 63, since 0xfffffffffffff covers the low 52 bits; e.g. 0x123
        // gives false and 0x10000000000000 gives true. wasPersisted applies this to the handle's
        // domain ID.
        return 0 != (id & ~0xfffffffffffffL);
    }

    /**
     * Each mask is one bit at its SvcProp ordinal (IMPACT 1, MANAGED 2, RISK 4, QUALITY 8, LOFI
     * 16), the same bits updateProperties sets in the mask it returns.
     */
    static final public int UPDATE_MASK_IMPACT = (1 << SvcProp.IMPACT.ordinal());
    static final public int UPDATE_MASK_MANAGED = (1 << SvcProp.MANAGED.ordinal());
    static final public int UPDATE_MASK_RISK = (1 << SvcProp.RISK.ordinal());
    static final public int UPDATE_MASK_QUALITY = (1 << SvcProp.QUALITY.ordinal());
    static final public int UPDATE_MASK_LOFI = (1 << SvcProp.LOFI.ordinal());

    /**
     * Order matters: the ordinals index m_arrServiceProps and s_propMapping and fix the bit of
     * each UPDATE_MASK constant.
     */
    public enum SvcProp {IMPACT, MANAGED, RISK, QUALITY, LOFI}

    // indexes into the service properties array, in SvcProp order
    private static final int s_propMapping[] =
            new int[]{
                    0,
                    1,
                    8,
                    9,
                    10
            };

    /**
     * Inverse of s_propMapping, indexed by service-properties array position and yielding the
     * SvcProp ordinal; e.g. position 8 gives RISK's ordinal 2. Positions 2 to 7 are never assigned
     * and so hold 0.
     */
    private static final int s_propLookup[];

    static {
        s_propLookup = new int[11];
        s_propLookup[0] = SvcProp.IMPACT.ordinal();
        s_propLookup[1] = SvcProp.MANAGED.ordinal();

        s_propLookup[8] = SvcProp.RISK.ordinal();
        s_propLookup[9] = SvcProp.QUALITY.ordinal();
        s_propLookup[10] = SvcProp.LOFI.ordinal();
    }

    /**
     * Five, one per SvcProp value; bounds the metric loop in updateProperties.
     */
    private static final int NUM_METRICS = s_propMapping.length;

    static protected AttributeColumnMap s_repoColumnMap;
    static protected AttributeColumnMap s_attrColumnMap;

    static {
        // basic data map columns and attributes
        CsModelHandle tempCiID = new CsModelHandle(0L, 0L);
        // Seeds s_tempCiID from this handle's value once its model type ID is set;
        // getNextNonpersistedHandle counts upward from there.
        tempCiID.setMTypeID(603979776);
        s_tempCiID = tempCiID.getModelHandle();

        // Columns a repository model row provides; SERVICE_PROPERTIES holds a list of
        // ServiceProperties, as updateProperties casts it.
        s_repoColumnMap = new AttributeColumnMap();
        s_repoColumnMap.add(AttributeID.MODEL_ID, Long.class); // model ID
        s_repoColumnMap.add(AttributeID.INSTANCE_ID, String.class); // instance ID
        s_repoColumnMap.add(AttributeID.DEVICE_ID, String.class); // device ID
        s_repoColumnMap.add(AttributeID.MODEL_CLASS, Integer.class); // class ID
        s_repoColumnMap.add(AttributeID.CONDITION, Integer.class); // severity
        s_repoColumnMap.add(AttributeID.VENDOR_NAME, String.class); // vendor name
        s_repoColumnMap.add(AttributeID.MODEL_NAME, String.class); // name
        s_repoColumnMap.add(AttributeID.MODEL_DESCRIPTION, String.class); // description
        s_repoColumnMap.add(AttributeID.CATEGORY, String.class); // category
        s_repoColumnMap.add(AttributeID.OFFLINE, Integer.class);
        s_repoColumnMap.add(AttributeID.MTYPE_NAME, String.class);
        s_repoColumnMap.add(AttributeID.SERVICE_PROPERTIES, ArrayList.class); // service properties
        s_repoColumnMap.add(AttributeID.MODEL_GRANULARITY, Integer.class);
        s_repoColumnMap.add(AttributeID.ENTERPRISE_CI, Boolean.class);
        s_repoColumnMap.add(AttributeID.SECURITY_STRING, String.class);
        s_repoColumnMap.add(AttributeID.CONNECTOR_LIST, Collection.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_1, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_2, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_3, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_4, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_5, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_6, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_7, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_8, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_9, String.class);
        s_repoColumnMap.add(AttributeID.USER_ATTR_10, String.class);


        // superset of the repository columns
        s_attrColumnMap = new AttributeColumnMap();
        // addAll must come before the remove below, or SERVICE_PROPERTIES would be copied back in
        // from the repository map.
        s_attrColumnMap.addAll(s_repoColumnMap);
        // the hidden flag
        s_attrColumnMap.add(TopoAttrID.TOPO_OBJECT_HIDDEN, Boolean.class);
        // local positioning
        s_attrColumnMap.add(TopoAttrID.TOPO_NODE_POS_X, Double.class);
        s_attrColumnMap.add(TopoAttrID.TOPO_NODE_POS_Y, Double.class);
        // and their modifiers
        s_attrColumnMap.add(TopoAttrID.TOPO_NODE_POS_DX, Double.class);
        s_attrColumnMap.add(TopoAttrID.TOPO_NODE_POS_DY, Double.class);
        // ignore existing service properties array
        s_attrColumnMap.remove(AttributeID.SERVICE_PROPERTIES); // explicitly represented by member below
    }

    /**
     * Attribute row for this node; null after clear().
     */
    Model m_dataModel;
    /**
     * Null until populatePolicyContainer or setPolicyContainer supplies one.
     */
    PolicyGroupContainer m_policyGroupContainer;
    // cache some attribute values
    int[] m_arrServiceProps = new int[]{
            -1,
            AdminStatusType.UNMANAGED.ordinal(),
            -1,
            -1,
            0
    };

    /**
     * Random fallback IDs set by adjustPK when the instance or device ID is missing; getPK uses
     * each only while the stored value is null.
     */
    UUID m_tempInstanceID = null;
    UUID m_tempDeviceID = null;


    /**
     * Template CIs keep their CI ID as template ID and get a fresh non-persisted handle instead; a
     * CI ID of 0 also gets one. Position and offsets start as NaN and the hidden flag as false.
     */
    public NodeData(CIData ciData, boolean bTreatAsTemplate) {
        double dIniX, dIniY, dIniDX, dIniDY;
        dIniDX = dIniDY = dIniX = dIniY = Double.NaN;
        long nodeID = ciData.ciID;
        if (bTreatAsTemplate) {
            setTemplateID(nodeID);
            setTemplateData(true);
            nodeID = 0L;
        }

        CsModelHandle modelHandle;
        // E.g. a template with ciID 42: the template ID becomes 42, nodeID becomes 0, and the node
        // gets the next counter handle rather than handle 42.
        if (0L == nodeID) { // from a template instance
            modelHandle = getNextNonpersistedHandle();
        } else {
            modelHandle = new CsModelHandle(nodeID);
        }

        m_dataModel = new Model(modelHandle, s_attrColumnMap);
        m_dataModel.setValueByAttrID(AttributeID.MODEL_ID, modelHandle.getModelID());
        // Take values from the ciData object
        m_dataModel.setValueByAttrID(AttributeID.MODEL_CLASS, ciData.classID);
        m_dataModel.setValueByAttrID(AttributeID.MODEL_NAME, ciData.name);
        m_dataModel.setValueByAttrID(AttributeID.INSTANCE_ID, ciData.instanceID);
        m_dataModel.setValueByAttrID(AttributeID.DEVICE_ID, ciData.deviceID);
        m_dataModel.setValueByAttrID(AttributeID.VENDOR_NAME, ciData.vendorName);
        m_dataModel.setValueByAttrID(AttributeID.NETWORK_ADDRESS, ciData.ipAddress);
        m_dataModel.setValueByAttrID(AttributeID.MODEL_DESCRIPTION, ciData.description);
        m_dataModel.setValueByAttrID(AttributeID.CATEGORY, ciData.category);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_OBJECT_HIDDEN, new Boolean(false));
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_X, dIniX);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_Y, dIniY);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_DX, dIniDX);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_DY, dIniDY);
    }

    /**
     * Reads id (decimal, or hex with 0x, via Long.decode), cl, tg, x and y; a missing or malformed
     * id, cl, x or y throws out of the constructor.
     */
    public NodeData(Attributes attributes) { // constructed from the XML
        double dIniX, dIniY, dIniDX, dIniDY;
        dIniDX = dIniDY = Double.NaN;
        boolean bHidden = false;
        int iTempl = 0;
        long nodeID = Long.decode(attributes.getValue("id")); // from 0x...
        int iClass = Integer.parseInt(attributes.getValue("cl"));
        String strTag = attributes.getValue("tg");
        // Coordinates are parsed as integers and widened to double, so a value such as "12.5" is
        // rejected rather than rounded.
        dIniX = Integer.parseInt(attributes.getValue("x"));
        dIniY = Integer.parseInt(attributes.getValue("y"));
        // If dx parses but dy does not, dx keeps its value while dy stays NaN.
        try { // optional
            dIniDX = Integer.parseInt(attributes.getValue("dx"));
            dIniDY = Integer.parseInt(attributes.getValue("dy"));
        } catch (Exception ignor) {
        }
        // Unlike dx, dy and tm, a missing or bad h is logged; the node then stays visible.
        try {
            Integer ihidden = Integer.valueOf(attributes.getValue("h"));
            bHidden = 1 == ihidden;
        } catch (Exception e) {
            ErrorLog.log(e.toString());
        }
        // The template flag is set only when tm is present; 1 marks template data, any other
        // number clears it.
        try { // optional
            iTempl = Integer.parseInt(attributes.getValue("tm"));
            setTemplateData(1 == iTempl);
        } catch (Exception ignor) {
        }

        m_dataModel = new Model(nodeID, s_attrColumnMap);
        // use what is, assume correct
        m_dataModel.setValueByAttrID(AttributeID.MODEL_ID, m_dataModel.getModelID());

        m_dataModel.setValueByAttrID(AttributeID.MODEL_CLASS, iClass);
        m_dataModel.setValueByAttrID(AttributeID.MODEL_NAME, strTag);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_OBJECT_HIDDEN, new Boolean(bHidden));
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_X, dIniX);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_Y, dIniY);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_DX, dIniDX);
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_DY, dIniDY);
    }

    public boolean wasPersisted() {
        return isPersistedID(getNodeModelHandle().getModelDomainID());
    }

    /**
     * Afterwards the node holds no model, so getValueByAttrID returns null and methods that reach
     * m_dataModel directly fail.
     */
    public void clear() {
        m_dataModel.clear();
        m_dataModel = null;
        if (null != m_policyGroupContainer) { // created lazily
            m_policyGroupContainer.clear();
        }
        m_policyGroupContainer = null;
    }

    public boolean isHidden() {
        Boolean hidden = (Boolean) m_dataModel.getValueByAttrID(TopoAttrID.TOPO_OBJECT_HIDDEN);
        // A missing flag counts as not hidden.
        return null == hidden ? false : hidden.booleanValue();
    }

    public void setHidden(boolean bHidden) {
        m_dataModel.setValueByAttrID(TopoAttrID.TOPO_OBJECT_HIDDEN, bHidden);
    }

    public Model getDataModel() {
        return m_dataModel;
    }

    public long getNodeID() {
        return m_dataModel.getMH().getModelHandle();
    }

    protected String getPK() { // for topology map element uniquely identified by instance/device IDs
        // E.g. instance ID null with temp UUID u and device ID "d1" gives "u/d1". Fallback happens
        // only on null, and once a stored value exists the matching temp UUID is cleared, so later
        // calls use the stored value.
        String strInstanceID, strDeviceID;
        if (null == m_tempInstanceID) {
            strInstanceID = (String) getValueByAttrID(AttributeID.INSTANCE_ID);
        } else { // fall back to temp
            strInstanceID = (String) getValueByAttrID(AttributeID.INSTANCE_ID);
            if (null == strInstanceID) {
                strInstanceID = m_tempInstanceID.toString();
            } else {
                m_tempInstanceID = null; // not needed
            }
        }

        if (null == m_tempDeviceID) {
            strDeviceID = (String) getValueByAttrID(AttributeID.DEVICE_ID);
        } else { // fall back to temp
            strDeviceID = (String) getValueByAttrID(AttributeID.DEVICE_ID);
            if (null == strDeviceID) {
                strDeviceID = m_tempDeviceID.toString();
            } else {
                m_tempDeviceID = null; // not needed
            }
        }
        return strInstanceID + "/" + strDeviceID;
    }

    protected void adjustPK() { // the instance/device IDs of this node
        // Each call draws new UUIDs for missing IDs, so keys from getPK before and after a second
        // call differ; null or empty values count as missing, and present IDs clear any earlier
        // temp UUID.
        String strVal = (String) getValueByAttrID(AttributeID.INSTANCE_ID);
        if (null == strVal || strVal.length() < 1) { // set it, mark it
            m_tempInstanceID = UUID.randomUUID();
        } else {
            m_tempInstanceID = null;
        }
        // device
        strVal = (String) getValueByAttrID(AttributeID.DEVICE_ID);
        if (null == strVal || strVal.length() < 1) { // set it, mark it
            m_tempDeviceID = UUID.randomUUID();
        } else {
            m_tempDeviceID = null;
        }
    }

    public CsModelHandle getNodeModelHandle() {
        return m_dataModel.getMH();
    }

    public void setNodeModelHandle(CsModelHandle mh) {
        // The row identifier is set first, then MODEL_ID goes through updateValue so it gets the
        // same compare and debug trace; service ID 0 is ignored for non-service attributes.
        m_dataModel.setRowIdentifier(mh);
        // and use the update tracking
        updateValue(AttributeID.MODEL_ID, new Long(mh.getModelID()), 0L);
    }

    public Object getValueByAttrID(int attrID) {
        Object val;
        val = null;
        if (null != m_dataModel) {
            // Template nodes report UNKNOWN severity for CONDITION whatever the model holds; other
            // attributes read through unchanged.
            if (isTemplateData()) { // restrictions for templates
                if (AttributeID.CONDITION == attrID) { // severity not available
                    val = new Integer(DefaultTopoNodeUI.NodeSeverity.UNKNOWN.ordinal());
                } else {
                    val = m_dataModel.getValueByAttrID(attrID);
                }
            } else {
                val = m_dataModel.getValueByAttrID(attrID);
            }
        }
        return val;
    }

    public Number getNodeServiceProperty(int iPropIndex) { // return the requested service property
        // iPropIndex is a position in the service-properties array (0, 1, 8, 9 or 10), not a
        // SvcProp ordinal; e.g. 9 maps to QUALITY and returns m_arrServiceProps[3], autoboxed as
        // an Integer.
        return m_arrServiceProps[s_propLookup[iPropIndex]];
    }


    /**
     * newValue must be a List of ServiceProperties, and only the first entry whose service CI ID
     * equals lServiceID is read. Slots start as -1 (IMPACT, RISK, QUALITY), UNMANAGED's ordinal
     * (MANAGED) and 0 (LOFI), and a slot changes only for a differing Integer. Example: RISK
     * cached -1, arrProps[8] = 3, so slot 2 becomes 3 and the mask gains 4 (UPDATE_MASK_RISK). The
     * result is 0 for null input, no matching service or no change.
     */
    protected int updateProperties(long lServiceID, Object newValue) {
        int updateMask = 0;
        if (null != newValue) {
            List<ServiceProperties> arrUpdList = (ArrayList<ServiceProperties>) newValue;

            for (ServiceProperties props : arrUpdList) { // locate and process this service ID
                if (lServiceID == props.getServiceCIID()) {
                    Number[] arrProps = props.getProperties();
                    for (int iIndex = 0; iIndex < NUM_METRICS; ++iIndex) {
                        Number numUpdate = arrProps[s_propMapping[iIndex]]; // properly mapped
                        // Null entries and non-Integer numbers leave the cached value untouched.
                        if (null != numUpdate && numUpdate instanceof Integer) { // any update?
                            int intUpdValue = ((Integer) numUpdate);
                            if (intUpdValue != m_arrServiceProps[iIndex]) {
                                m_arrServiceProps[iIndex] = intUpdValue;
                                updateMask |= (1 << iIndex); // include in the processing
                            }
                        }
                    }
                    break;
                }
            }
        }

        return updateMask;
    }

    //
    // Update the value; the service ID is used to locate service property updates.
    // Return true if the value changed.
    //
    public boolean updateValue(int attrID, Object newValue, long lServiceID) {
        boolean bRes = false;
        boolean bNoTrace = true;

        // Tracing is on only at debug level 3, and then covers every attribute except
        // SERVICE_TOPO_LAYOUT, which takes the quiet branch.
        if (DebugHelper.isDebugLevel(3)) { // trace all but this attribute
            bNoTrace = (attrID == AttributeID.SERVICE_TOPO_LAYOUT);
        }

        // Service properties bypass the model row, since the attribute map has no such column, and
        // are never traced.
        if (AttributeID.SERVICE_PROPERTIES == attrID) { // service properties, must be handled differently
            bRes = (0 != updateProperties(lServiceID, newValue));
        } else { // the regular update
            Object currVal;
            currVal = m_dataModel.getValueByAttrID(attrID);
            if (bNoTrace) {
                // A null value never overwrites, so an attribute absent from an update keeps its
                // cached value; equal values are no-ops.
                if (null != newValue && false == newValue.equals(currVal)) { // must be a change
                    m_dataModel.setValueByAttrID(attrID, newValue);
                    bRes = true;
                }
            } else { // ever more trace
                String strCurrVal = (null == currVal) ? "" : " > current val: '" + currVal.toString() + "'";
                if (null == newValue) {
                    DebugLog.log("no value for: " + Attribute.getAttrDescription(attrID) + strCurrVal);
                } else if (false == newValue.equals(currVal)) { // must be a change
                    m_dataModel.setValueByAttrID(attrID, newValue);
                    bRes = true;
                    DebugLog.log("   value for: " + Attribute.getAttrDescription(attrID) + " - '" + newValue + "'" + strCurrVal);
                }
            }
        }

        return bRes;
    }

    //
    // Update the node data from another model
    // The return list contains IDs of all monitored attributes that got updated
    //
    public List<Integer> updateModelData(Model model, AttributeColumnMap attrMap, long lServiceID, HashSet<Integer> reportSet) {
        if (DebugHelper.isDebugLevel(3)) {
            DebugLog.log("------- setModelData() -- Model " + model.getMH().toString() + ": '" + m_dataModel.getValueByAttrID(AttributeID.MODEL_NAME) + "'");
        }

        // Every mapped attribute is applied, but only those that changed and are listed in
        // reportSet are returned; a null reportSet still applies updates yet returns an empty
        // list.
        List<Integer> updList = new ArrayList<Integer>();
        for (int attrID : attrMap.getAttrIDs()) {
            Object newValue = model.getValueByAttrID(attrID);
            if (updateValue(attrID, newValue, lServiceID)) {
                if (null != reportSet && reportSet.contains(attrID)) {
                    updList.add(attrID);
                }
            }
        }
        return updList;
    }

    public PolicyGroupContainer getPolicyContainer() {
        return m_policyGroupContainer;
    }

    public PolicyGroupContainer setPolicyContainer(PolicyGroupContainer pgContainer) {
        PolicyGroupContainer oldPGC = m_policyGroupContainer;
        m_policyGroupContainer = pgContainer;
        return oldPGC;
    }

    /**
     * Adds to the existing container, creating it on first use; getPolicyContainer returns null
     * until then.
     */
    protected void populatePolicyContainer(PolicyGroupData pgData) {
        if (null == m_policyGroupContainer) {
            m_policyGroupContainer = new PolicyGroupContainer(); // lazy creation
        }
        m_policyGroupContainer.addPolicyGroupData(pgData);
    }

    public String dump() {
        String strDump = "";

        strDump += super.getDump();
        strDump += " id: " + getNodeModelHandle() + " (" + getNodeModelHandle().getModelHandle() + "), name: '" + m_dataModel.getValueByAttrID(AttributeID.MODEL_NAME) + "'";

        return strDump;
    }


}
