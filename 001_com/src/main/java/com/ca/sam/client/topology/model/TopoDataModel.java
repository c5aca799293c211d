package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.spectrum.app.topo.common.relation.RelationUpdateListener;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelWriteRequest;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttrValDefs;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.ca.sam.client.service.lookup.PolicyMapLookup;
import com.ca.sam.client.topology.chart.ChartDropContext;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.ExCanvas;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoAttrID;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.CIData;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.PersistableData;
import com.ca.sam.common.TraceTimer;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.policy.OperativePolicyTypeData;
import com.ca.sam.common.policy.PolicyGroupCIData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.DebugHelper;
import com.ca.sam.common.topology.LayoutReader;
import com.ca.sam.common.topology.TopoLayoutParser;
import com.ca.sam.common.topology.servlet.AddPolicyGroupRes;
import com.ca.sam.common.topology.servlet.DelPolicyGroupRes;
import com.ca.sam.common.topology.servlet.GetPolicyGroupRes;
import com.ca.sam.common.topology.servlet.PolicyPersistInfo;
import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;
import com.ca.sam.common.topology.servlet.UpdPolicyGroupRes;

import java.awt.Component;
import java.awt.Point;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.xml.sax.Attributes;

/**
 * Data model of a topology chart.
 * The model keeps track of node and edge data with their state flags and dispatches data events.
 * It constructs policy views on the nodes and edges and handles edits on them.
 * It also saves the data modifications to the repositories.
 */
public class TopoDataModel implements ModelListener, LayoutReader, RelationUpdateListener {

    /**
     * Device ID used for model CIs created by this data model.
     */
    public static String SAM_MODEL_DEVICE = "SSA.Model";

    private static AttributeIdSet s_modrepAttrSet;
    private static AttributeIdSet s_notnulAttrSet;
    protected static AttributeIdSet s_visiblAttrSet;
    private static AttributeIdSet s_modrwrAttrSet;
    private static AttributeIdSet s_perupdAttrSet;
    protected static Map<Integer, String> s_attrIDs = new Hashtable<>();

    boolean m_bModelStarted;
    NodeData m_rootNodeData;
    long m_contextObjID;
    TopoLayoutWatcher m_layoutWatcher;
    boolean m_bInitLayout;
    MappedNodeList m_nodeDataList;
    MappedEdgeList m_edgeDataList;
    String m_strBgImageName;
    CsModelHandle m_rootServiceMH;

    boolean m_bIncrLoad;
    GraphAttributes m_layoutAttrs;
    MappedNodeList m_nodeDataBuffer;
    MappedEdgeList m_edgeDataBuffer;
    Map<Long, Long> m_newNodeIDMap;

    private long m_localDomainID;
    private int m_iDefaultGranularity;
    private boolean m_bModeEdit;
    private boolean m_bModeTemplate;
    private boolean m_bDetailMode;
    private ModelRepository m_modelRepo;
    private RelationRepository m_relatRepo;
    private UserSecurityManager m_userSecMgr;
    private ApplicationContext m_appContext;

    /**
     * Map an attribute id to its name.
     * @param iAttrID        Attribute id.
     * @return String        Name of attribute id.
     */
    public static String getAttrName(int iAttrID)
    {
        String strName = s_attrIDs.get(iAttrID);

        return (null == strName) ? "unknown" : strName;
    }

    /**
     * Return formatted description for attribute id.
     * @param  iAttrID       Attribute id.
     * @return String        Description.
     */
    public static String getAttrDescription(int iAttrID)
    {
        String strName = s_attrIDs.get(iAttrID);

        // For example, id 26 gives " (0x1a/26) - " followed by the name, plus " (pseudo)" for
        // pseudo ids.
        return (null == strName)
                ? "unknown"
                : " (0x" + Integer.toHexString(iAttrID) + "/" + iAttrID + ") - "
                + strName + (AbstractAttributeConfig.isPseudoID(iAttrID) ? " (pseudo)" : "");
    }

    /**
     * Convert a String object to a non-null String.
     * @param  strObj        Object.
     * @return String        String.
     */
    protected static String notNullString(Object strObj)
    {
        // Any non-null value that is not a String throws ClassCastException.
        return (null == strObj) ? "" : (String) strObj;
    }

// PROPERTIES -------------------------------------------------------------------------------------


    /**
     * Set the layout watcher to be associated with the model
     * @param layoutWatcher     layout watcher to be associated with the model
     */
    public void setLayoutWatcher(TopoLayoutWatcher layoutWatcher) {
        this.m_layoutWatcher = layoutWatcher;
    }

    private String m_privAppScope = null;   // passed to some repo methods
    private String m_privName     = null;   // passed to some repo methods

    private HashSet<TopoDataEventListener> m_dataListenerList =
            new HashSet<>();


    /**
     * Constructor.
     * @param lDomainID      Domain id.
     * @param bEdit          Edit mode or view.
     * @param bTemplateEdit  Edit mode includes templates.
     * @param creationContextObjID object id of parent context, 0L otherwise.
     */
    public TopoDataModel(long lDomainID, boolean bEdit, boolean bTemplateEdit, long creationContextObjID) {
        m_localDomainID = lDomainID;
        m_bModeEdit = bEdit;
        m_bDetailMode = false;
        // Template editing needs edit mode. In view mode bTemplateEdit is ignored.
        m_bModeTemplate = bEdit && bTemplateEdit;
        m_contextObjID = creationContextObjID;
        m_bModelStarted = false;
        m_nodeDataList = new MappedNodeList();
        m_edgeDataList = new MappedEdgeList();
        m_nodeDataBuffer = new MappedNodeList();
        m_edgeDataBuffer = new MappedEdgeList();
        m_strBgImageName = "";

        if (DebugHelper.isChartDebugOn()) {
            DebugLog.log("TopoDataModel() ctor: edit=" + m_bModeEdit + ", template=" + m_bModeTemplate);
        }
    }

    /**
     * Return the node data for the selected (root) service CI.
     * @return NodeData      Node data for the selected service CI.
     */
    private NodeData getRootServiceNodeData()
    {
        // While m_rootServiceMH is set, the root is looked up by that handle and may be null until
        // the node is loaded. Otherwise the cached root node is returned.
        return (null == m_rootServiceMH) ? m_rootNodeData : getNodeDataByID(m_rootServiceMH.getModelHandle());
    }

    /**
     * Return domain id.
     * @return long          Domain id.
     */
    public long getDomainID() {
        return m_localDomainID;
    }

    /**
     * Return whether or not model is in EDIT mode or in VIEW mode.
     * @return boolean       Edit-mode or view-mode.
     */
    protected boolean isEditMode()
    {
        return m_bModeEdit;
    }

    /**
     * Return whether or not model is in EDIT DETAIL mode.
     * @return boolean       Edit-mode detail.
     */
    public boolean isDetailMode()
    {
        return m_bDetailMode;
    }

    /**
     * Return the node id for the selected service CI.
     * @return long          Node id for the selected service CI.
     */
    public long getRootNodeID()
    {
        NodeData rootNode = getRootServiceNodeData();

        // This gives the node's id if the root node is known, otherwise the handle's id, otherwise
        // 0. A value of 0 means no root has been determined yet.
        return null == rootNode
                   ?m_rootServiceMH==null
                   ? 0 : m_rootServiceMH.getModelHandle() : getRootServiceNodeData().getNodeID();
    }

    /**
     * Return whether or not model is to be laid out starting from initial point.
     * @return boolean       Whether or not model is to be laid out starting from initial point.
     */
    public boolean getDoInitLayout() { return m_bInitLayout; }

    /**
     * Return whether or not model is in a TEMPLATE mode.
     * @return boolean       Whether or not model is in a TEMPLATE mode.
     */
    public boolean getTemplateMode() { return m_bModeTemplate; }

    /**
     * Return the layout watcher associated with the model.
     * @return m_layoutWatcher The layout watcher.
     */
    public TopoLayoutWatcher getLayoutWatcher() {
        return m_layoutWatcher;
    }

    /**
     * Return the name of the background image.
     * @return String        Background image name.
     */
    public String getBgImageName() { return m_strBgImageName; }

    /**
     * Set the name of the background image.
     * @param strImageName   Name of background image.
     */
    public void setBgImageName(String strImageName)
    {
        m_strBgImageName = strImageName;
    }

    /**
     * Return the nodes data.
     */
    public Iterable<NodeData> nodeData() { return m_nodeDataList; }

    /**
     * Return the edge data.
     */
    public Iterable<EdgeData> edgeData() { return m_edgeDataList; }

// REFRESH -----------------------------------------------------------------------------------------

    /**
     * Refresh the layout through the layout watcher, if there is one.
     * @param parentComp     Parent Swing component.
     * @param option         Refresh option.
     * @return boolean       Result of the refresh, true if there is no layout watcher.
     */
    public boolean refreshLayout(Component parentComp, RefreshReq.REFRESH_OPTION option)
    {
        return null == m_layoutWatcher ? true
               : m_layoutWatcher.refreshLayout(true, parentComp, option);
    }

// LAYOUT ------------------------------------------------------------------------------------------

    /**
     * Load the data model from a service layout.
     * @param strLayout      XML representation of chart layout.
     * @param bIncremental   Add to existing layout or new data model.
     * @param bActivate      Activate data or not.
     * @return boolean       Was data model started or not.
     */
    public boolean loadLayout(String strLayout, boolean bIncremental, boolean bActivate)
    {

            // this could be called externally before data model was started
        if (false == start())
        {
            return false;
        }

        // m_bIncrLoad is read later by activateAddedData to choose between a synchronous or a
        // background fetch, so it must be set before parsing.
        m_bIncrLoad = bIncremental;
            m_bInitLayout = false;
            // A fresh load drops the old contents and the root. With the root unset,
            // getRootNodeID() returns 0, which lets setLayoutAttrs take the root from the parsed
            // layout. An incremental load keeps the current root.
            if (false == m_bIncrLoad)
            {
                if (null != m_modelRepo)
                {
                    m_modelRepo.stopListening(this);
                }
                m_nodeDataList.clear();
                m_edgeDataList.clear();
                m_rootNodeData = null;
                m_rootServiceMH = null;
            }

            // The parser fills the buffers through the LayoutReader callbacks. Nothing reaches the
            // live lists until activateAddedData runs.
            m_layoutAttrs = new GraphAttributes(0);
            m_nodeDataBuffer.clear();
            m_edgeDataBuffer.clear();

            final TopoLayoutParser layoutParser = new TopoLayoutParser(this);
            boolean bRes = layoutParser.readLayout(strLayout);
            if (false == bRes)
            {
                ErrorLog.log("Failed to parse topology layout.  Handle = " + m_rootServiceMH);
            }
            else
            {
                // On a fresh load the live lists are still empty here, so the root node is usually
                // not found yet and the merge falls back to m_rootServiceMH.
                m_rootNodeData = getRootServiceNodeData();
                final CsModelHandle mergeToHandle = null == m_rootNodeData ? m_rootServiceMH : m_rootNodeData.getNodeModelHandle();
                mergeTemplateData(mergeToHandle, bIncremental);
                if (bActivate)
                {
                    activateAddedData(m_nodeDataBuffer, m_edgeDataBuffer, bIncremental);
                    // Once activation has put the root node into the live list, the cached node
                    // takes over and the handle is cleared. From then on getRootServiceNodeData
                    // returns m_rootNodeData.
                    if (null == m_rootNodeData)
                    {
                        m_rootNodeData = getRootServiceNodeData();
                        m_rootServiceMH = null;
                    }
                }
                if (m_layoutAttrs.m_strImageName.length() > 0)
                {
                    m_strBgImageName = m_layoutAttrs.m_strImageName;
                }
            }

        layoutParser.dispose();
        // After an incremental load the added items count as unsaved changes. A fresh load starts
        // clean.
        m_bChanged = bIncremental;

        return true;
    }

    /**
     * Return layout attributes.
     * @return GraphAttributes Container with all XML graph attributes.
     */
    public GraphAttributes getLayoutAttrs()
    {
        return m_layoutAttrs;
    }

    /**
     * Set layout attributes.
     * @param   layoutAttrs Container with all XML graph attributes.
     * @see     LayoutReader#setLayoutAttrs(GraphAttributes)
     */
    @Override
    public void setLayoutAttrs(GraphAttributes layoutAttrs)
    {
        m_layoutAttrs = layoutAttrs;

            // if root not already determined
        if (0 == getRootNodeID())
        {
            m_rootServiceMH = new CsModelHandle(m_layoutAttrs.m_lRootID);
            if (false != m_bModeEdit)
            {
                if (m_bModeTemplate)
                {
                    // In template editing, a built-in template does not keep its own handle as the
                    // root. It gets a fresh non-persisted handle with the type id set here.
                    if (TemplateManager.isBuiltInTemplateHandle(m_layoutAttrs.m_lRootID))
                    {
                        m_rootServiceMH = NodeData.getNextNonpersistedHandle();
                        m_rootServiceMH.setMTypeID(671088640);
                    }
                    else
                    {
                        m_rootServiceMH = new CsModelHandle(m_layoutAttrs.m_lRootID);
                    }
                }
                else if (TemplateManager.isTemplateHandle(m_layoutAttrs.m_lRootID))
                {
                    m_rootServiceMH = NodeData.getNextNonpersistedHandle();
                }
            }
            m_bInitLayout = m_layoutAttrs.m_bDoInitLayout;
        }
    }

    /**
     * Add a node to the data model.  This is used while parsing XML layout to create nodes.
     * @param attributes     XML attributes including node id.
     */
    @Override
    public void addNodeFromXML(Attributes attributes)
    {
        NodeData nodeData = new NodeData(attributes);
        // Every node read from a template layout counts as new template data, whatever the flags
        // stored in the XML.
        if (false != m_layoutAttrs.m_bIsTemplate)
        {
            nodeData.setNewData(true);
            nodeData.setTemplateData(true);
        }

        if (null != nodeData)
        {
            // adjustPK runs before the node enters the buffer so the buffer indexes it under its
            // final key.
            nodeData.adjustPK();
            m_nodeDataBuffer.add(nodeData);
            if (m_bModeEdit)
            {
                // The granularity default is only needed when editing. For a persisted service
                // node this is a synchronous repository read per node.
                setDefaultGranularity(nodeData);
            }
        }
    }

    /**
     * Add template filler copies of a node to the data model, each linked to the source node.
     * @param srcData        Template source model CI.
     * @param attributes     XML attributes including node id.
     * @param nCopies        Number of copies to be created.
     */
    @SuppressWarnings("unused")
    private void addFillerTemplateNodes(final NodeData srcData, final Attributes attributes, int nCopies)
    {
            // no copies for a service CI source
        if (5 == ((Integer) srcData.getDataModel().getValueByAttrID(AttributeID.MODEL_CLASS)).intValue())
        {
            return;
        }

        final String strTag = attributes.getValue("tg");
        // The increment makes the loop run exactly nCopies times. With nCopies 2, copies 1 and 2
        // get handle offsets of +200000 and +300000 and, for tag "db", the names "db(1)" and
        // "db(2)".
        nCopies++;
        for (int iCopy = 1; iCopy < nCopies; iCopy++)
        {
            NodeData nodeData = new NodeData(attributes);

            final long lHandle = nodeData.getNodeModelHandle().getModelID();
            final long lOffset = lHandle + (100000 * (1+iCopy));

            final CsModelHandle mh = TemplateManager.createTemplateHandle(lOffset);
            nodeData.setNodeModelHandle(mh);

            nodeData.setNewData(true);
            nodeData.setTemplateData(true);

            final Model model = nodeData.getDataModel();
            // Clearing these two attributes changes the copy's key, which is why adjustPK follows.
            model.setValueByAttrID(AttributeID.INSTANCE_ID, null);
            model.setValueByAttrID(AttributeID.DEVICE_ID, null);
            model.setValueByAttrID(AttributeID.MODEL_NAME, strTag + "(" + iCopy + ")");
            nodeData.adjustPK();

            m_nodeDataBuffer.add(nodeData);

            EdgeData edgeData = new EdgeData(getRootNodeID(),
                        4, 105, srcData, nodeData, true);
            edgeData.setNewData(true);
            edgeData.setTemplateData(true);
            m_edgeDataBuffer.add(edgeData);
        }
    }

    /**
     * Add an edge to the data model.  This is used while parsing XML layout to create edges.
     * @param attributes     XML attributes including edge id.
     * @return Object        Edge data added to data model, or null.
     */
    @Override
    public Object addEdgeFromXML(Attributes attributes)
    {
        EdgeData edgeData = null;
        // Edges of an ordinary layout are bound to the current root service. Template edges are
        // resolved against the nodes buffered so far, so their nodes must appear earlier in the
        // XML. A null result is neither buffered nor returned as a live edge.
        if (false == m_layoutAttrs.m_bIsTemplate)
        {
            edgeData = new EdgeData(getRootNodeID(), attributes);
        }
        else
        {
            edgeData = EdgeData.createEdgeID(m_layoutAttrs.m_lRootID, attributes, m_nodeDataBuffer);
            if (null != edgeData)
            {
                edgeData.setNewData(true);
                edgeData.setTemplateData(true);
            }
        }

        if (null != edgeData)
        {
            m_edgeDataBuffer.add(edgeData);
        }

        return edgeData;
    }

    /**
     * Add an edge bend-point to the associated edge.  This is used while parsing XML layout to set edges.
     * @param   data         Edge data.
     * @param   attributes   XML attributes including bend-point coordinates.
     */
    @Override
    public void addEdgeBendPointFromXML(Object data, Attributes attributes)
    {
        final EdgeData edgeData = (EdgeData) data;
        // The parser passes back whatever addEdgeFromXML returned, which may be null. Only edges
        // buffered in this parse accept bend points.
        if (m_edgeDataBuffer.contains(edgeData))
        {
            edgeData.addBendPoint(attributes);
        }
    }

    /**
     * Merge the loaded layout data into the active data model: remap the layout root
     * node to the given root handle and adjust its template flag.
     * @param   rootServiceMH  Root handle to merge to.
     * @param   bIncremental   Incremental or new load.
     */
    private void mergeTemplateData(final CsModelHandle rootServiceMH, boolean bIncremental)
    {
        if (m_nodeDataBuffer.size() < 1) { return; }

        final TraceTimer tt = new TraceTimer(null, DebugHelper.isChartDebugOn());
        final String strMergeDescr = "From: 0x" + Long.toHexString(m_layoutAttrs.m_lRootID) + " to: " + rootServiceMH;

        final Map<Long, Long> mapOldToNewID = new HashMap<>(m_nodeDataBuffer.size());

        final NodeData layoutRootNodeData = m_nodeDataBuffer.getNodeByID(m_layoutAttrs.m_lRootID);
        if (null == layoutRootNodeData)
        {
            ErrorLog.log("mergeTemplateData() failed.  Missing layout root node. " + strMergeDescr);
            return;
        }
        final boolean bModelIsEmpty = (m_nodeDataList.size() < 1);

        CsModelHandle newLayoutRootMH = null;
        // The layout root is remapped only if it differs from the target handle. On an incremental
        // load into a non-empty model, a fresh non-persisted handle avoids a clash with the root
        // that is already there. A fresh load or an empty model takes the target handle directly.
        if (m_layoutAttrs.m_lRootID != rootServiceMH.getModelHandle())
        {
            if (bIncremental)
            {
                if (bModelIsEmpty)
                {
                    newLayoutRootMH = rootServiceMH;
                }
                else
                {
                    newLayoutRootMH = NodeData.getNextNonpersistedHandle();
                }
            }
            else
            {
                newLayoutRootMH = rootServiceMH;
            }
            mapOldToNewID.put(m_layoutAttrs.m_lRootID, newLayoutRootMH.getModelHandle());
            layoutRootNodeData.setNodeModelHandle(newLayoutRootMH);
        }

        // In template mode the root stays a template. When a template is loaded into an empty
        // model outside template mode, it becomes the service itself and loses the template flag.
        // Merging it into an existing service keeps the flag.
        if (layoutRootNodeData.isTemplateData())
        {
            if (m_bModeTemplate)
            {
                layoutRootNodeData.setTemplateData(true);
            }
            else if (bModelIsEmpty)
            {
                layoutRootNodeData.setTemplateData(false);
            }
            else
            {
                layoutRootNodeData.setTemplateData(true);
            }
        }

        if (m_nodeDataBuffer.size() >= 2)
        {
            for (final NodeData nodeData : m_nodeDataBuffer)
            {
                if (false == nodeData.isTemplateData() || (nodeData == layoutRootNodeData))
                {
                    continue;
                }
            }
        }
        tt.printDuration(strMergeDescr);
    }

// ADD MODELS & EDGES ------------------------------------------------------------------------------

    /**
     * Return whether source auto-maintenance is eligible type.
     * @param iUsmRelType    USM Relationship Type.
     * @return boolean       Is auto-maint eligible.
     */
    private boolean isAutoMaintEligibleType(final int iUsmRelType)
    {
        final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
        final USMRelationshipType usmRelType = typeRepo.getRelationshipType(iUsmRelType);
        final int iAssocType = usmRelType.getSsaAssoc();
        if (4 == iAssocType)
        {
            return true;
        }
        else if (6 == iAssocType)
        {
            if (TopoPref.getBooleanPref(TopoPref.Item.pg_automaint_aggregate, 5, false))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The default operative policy of a new relation 1 edge between two nodes, made only when the
     * relationship's default threshold differs from 20, under the generic propagation type id (65535),
     * which needs that default to exist.
     * @return the policy, or null if none is made
     */
    private OperativePolicyData makeDefaultOperativePolicy(final Map<Integer, PolicyTypeData> dpdMap, final int iUsmRelatID
                                                         , final NodeData leftNodeData, final NodeData rightNodeData)
    {
        OperativePolicyData defPolicy = null;
        try
        {
            final int iRelTypeDefaultID = AbstractPolicyTypeData.makePolicyTypeID(iUsmRelatID
                                                        , PolicyTypeData.PROPAGATION_TYPE.OPERATIVE
                                                        , PolicyTypeData.DATA_OPTION.THRESHOLD);
            final int iPropagDefaultID = AbstractPolicyTypeData.makePolicyTypeID(65535
                                                        , PolicyTypeData.PROPAGATION_TYPE.OPERATIVE
                                                        , PolicyTypeData.DATA_OPTION.THRESHOLD);
            final PolicyTypeData ptRelDefault = dpdMap.get(iRelTypeDefaultID);
            final PolicyTypeData ptPropagDefault = dpdMap.get(iPropagDefaultID);

            if (ptRelDefault instanceof OperativePolicyTypeData)
            {
                final OperativePolicyTypeData optData = (OperativePolicyTypeData) ptRelDefault;
                if (20 != optData.getThreshold().intValue())
                {
                    if (null == ptPropagDefault)
                    {
                        ErrorLog.log("Missing Operative Policy default for relationship type. Assuming standard propagation threshold. Key=" + iRelTypeDefaultID);
                    }
                    else
                    {
                        defPolicy = new OperativePolicyData();
                        defPolicy.fromDefault((OperativePolicyTypeData) ptRelDefault);
                        defPolicy.setTypeID(iPropagDefaultID);
                        defPolicy.setUsmRelTypeID(iUsmRelatID);
                        defPolicy.setServiceID(getRootNodeID());
                        defPolicy.setANodeID(leftNodeData.getNodeID());
                        defPolicy.setBNodeID(rightNodeData.getNodeID());
                        defPolicy.setNewData(true);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }
        return defPolicy;
    }

    /**
     * Add an edge between two nodes to the data model.  Create default policies if appropriate.
     * @param iAssocType     Association type.
     * @param iRelatType     Relationship type.
     * @param leftNodeData   Source model node data.
     * @param rightNodeData  Target model node data.
     * @param bTryAutoMaint  Whether to make use of policy auto-maintenance if appropriate).
     * @param exclListener   Single listener for exclusion.
     * @return EdgeData      Edge data associated with the edge.
     */
    public EdgeData makeEdgeData(int iAssocType, int iRelatType,
                                 final NodeData leftNodeData, final NodeData rightNodeData
                               , boolean bTryAutoMaint, TopoDataEventListener exclListener)
    {
        // The association starts with the caller's types. If auto-maintenance is used, the policy
        // group may replace them.
        final Association assoc = new Association(iAssocType
                                                 , leftNodeData.getNodeModelHandle(), rightNodeData.getNodeModelHandle());
        assoc.setServiceCIID(getRootNodeID());
        assoc.setUsmRelatID(iRelatType);

        final Long leftNodeID = leftNodeData.getNodeID();
        PolicyGroupContainer pgContainer = null;

        boolean bUsedAutoMaint = false;
        if (bTryAutoMaint)
        {
            // Auto-maintenance is used only when the preference is on, the relation type
            // qualifies, and the left node already has its policies loaded. Any failure is logged
            // and the edge is made without it.
            final boolean bCheckAutoMaint = TopoPref.getBooleanPref(TopoPref.Item.pg_automaint_on, 5, false)
                                    && isAutoMaintEligibleType(iRelatType);
            if (bCheckAutoMaint)
            {
                try
                {
                        // only add if policies are loaded in the model
                    if (null != leftNodeData.getPolicyContainer())
                    {
                        pgContainer = createPolicyViewForNode(leftNodeID, true);
                        if (null != pgContainer)
                        {
                            bUsedAutoMaint = addToAutoMaintPolicy(pgContainer, assoc, rightNodeData);
                            if (bUsedAutoMaint)
                            {
                                iAssocType = assoc.getRelationID();
                                iRelatType = assoc.getUsmRelatID();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    ErrorLog.logExceptionWithStack(ex);
                }
            }
        }

        OperativePolicyData defPolicy = null;
        // A default operative policy is attached only to relation 1 edges not covered by
        // auto-maintenance, and only when the relationship's default threshold differs from 20. It
        // is created under the generic propagation type id (65535) and needs that default to
        // exist.
        if (!bUsedAutoMaint && 1 == assoc.getRelationID())
        {
                // get the default policy data map for operative policy
            final Map<Integer, PolicyTypeData> dpdMap =
                PolicyMapLookup.getDefaultPolicyDataMap(m_localDomainID, PolicyTypeData.PROPAGATION_TYPE.OPERATIVE);
            defPolicy = makeDefaultOperativePolicy(dpdMap, assoc.getUsmRelatID(), leftNodeData, rightNodeData);
        }

            // add/reactivate edge
        final String edgeID = EdgeData.makeEdgeID(assoc);
        EdgeData edgeData = m_edgeDataList.getEdgeByID(edgeID);
        // An edge with the same id is reused instead of duplicated. It is revived, its USM type
        // follows the new request, and any policy it held is either marked deleted or replaced by
        // the new default.
        if (null == edgeData)
        {
            edgeData = new EdgeData(getRootNodeID(), iAssocType, iRelatType, leftNodeData, rightNodeData, true);
            edgeData.setNewData(true);
            if (null != defPolicy)
            {
                edgeData.populatePolicyData(defPolicy);
                defPolicy.setNewData(true);
                edgeData.getPolicyData().setNewData(true);
            }
            m_edgeDataList.add(edgeData);
        }
        else
        {
                // update existing edge if appropriate
            edgeData.setDeletedData(false);
            final Association existingAssoc = edgeData.getAssociation();
            if (iRelatType != existingAssoc.getUsmRelatID())
            {
                existingAssoc.setUsmRelatID(iRelatType);
            }

            final PolicyContainer policyData = edgeData.getPolicyData();
            if (null == defPolicy)
            {
                if (null != policyData)
                {
                    policyData.setDeletedData(true);
                }
            }
            else
            {
                if (null != policyData)
                {
                    final PolicyContainer newPolicyData = new PolicyContainer();
                    newPolicyData.addPolicyData(defPolicy);
                    newPolicyData.setNewData(true);
                    policyData.applyUpdates(newPolicyData);
                }
                else
                {
                    edgeData.populatePolicyData(defPolicy);
                }
            }
        }

        // The first view only decided the association types. A fresh view is built from the node
        // and the child is added again, this time against the edge's stored association, and this
        // second view is what gets applied.
        if (null != pgContainer)
        {
            pgContainer = createPolicyViewForNode(leftNodeID, true);
            addToAutoMaintPolicy(pgContainer, edgeData.getAssociation(), rightNodeData);
        }

            // get significance from pre-existing edge to same node
        final long lRightID = rightNodeData.getNodeModelHandle().getModelHandle();
        // The new edge copies its significance from the first other live edge that ends at the
        // same node, if there is one.
        for (final EdgeData ed : m_edgeDataList)
        {
            if (ed.isDeletedData() || (ed == edgeData))
            {
                continue;
            }
            if (lRightID == ed.getAssociation().getRightMH().getModelHandle())
            {
                edgeData.getAssociation().setSignificance(ed.getAssociation().getSignificance());
                break;
            }
        }

        if (null != pgContainer)
        {
            updatePoliciesForNode(leftNodeData.getNodeID(), pgContainer);
        }

        final List<String> edgeIDList = new ArrayList<>(1);
        edgeIDList.add(edgeData.getEdgeID());
        // exclListener is skipped, so the caller that created the edge is not notified of its own
        // edit. The policy event below follows the add, so listeners know the edge before its
        // policy.
        fireDataModelEvent(TopoDataEvent.DataEventID.EDGES_ADDED, edgeIDList
                           , 0
                           , null, null/*objHint*/, exclListener, false);

        if (null != edgeData.getPolicyData())
        {
            updatePoliciesForEdge(edgeData, edgeData.getPolicyData());
        }

        return edgeData;
    }

// RELATION UPDATES --------------------------------------------------------------------------------

    /**
     * Event notification - an association was added.
     */
    @Override
    public void associationAdded(final Association association) {}

    /**
     * Event notification - an association was removed.
     */
    @Override
    public void associationRemoved(final Association association) {}

    /**
     * Event notification - a change on the listened type(s) is imminent, is someone interested?
     * @param relationId    the relation type id
     * @param mh            the model handle
     * @param  side         the model handle's side.
     * @return boolean      {@code true} for all relation types except 5.
     */
    @Override
    public boolean areYouInterestedInRelation(final int relationId, final CsModelHandle mh, Side side) {
        // Relation type 5 is ignored here. registerAssociationListener never listens for it
        // either.
        return (5 != relationId);
    }

    /**
     * Event notification - a change on an association occurred.
     * Update the relevant edge.
     * @param association   the updated association
     * @param updateType    the update type
     */
    @Override
    public void associationUpdated(Association association, Integer updateType) {

        // Only associations that belong to the displayed root service update edges.
        if (getRootNodeID() != association.getServiceCIID()) {
            return;
        }

        final String strEdgeID = EdgeData.makeEdgeID(association);
        final EdgeData eData = getEdgeDataByID(strEdgeID);
        if (null == eData) {
            return;
        }

        final Association edgeAssoc = eData.getAssociation();
        boolean bNewValue = association.getRootCause();
        if (bNewValue != edgeAssoc.getRootCause()) {
            edgeAssoc.setRootCause(bNewValue);
            final AttributeUpdateList auList
                    = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_ROOTCAUSE);
            auList.add(new AttributeUpdate(strEdgeID, null, bNewValue));
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                    , null, TopoAttrID.TOPO_EDGE_ROOTCAUSE, auList, null, null, false);
        }

        // A policy id change is stored without firing any event.
        long lPolicyID = association.getPolicyID();
        if (lPolicyID != eData.getAssociation().getPolicyID()) {
            eData.getAssociation().setPolicyID(lPolicyID);
        }

        boolean bAttrUpdated = false;

        int iNewValue = association.getImpact();
        if (iNewValue != edgeAssoc.getImpact()) {
            edgeAssoc.setImpact(iNewValue);
            bAttrUpdated = true;
        }

        iNewValue = association.getRelevance();
        if (iNewValue != edgeAssoc.getRelevance()) {
            edgeAssoc.setRelevance(iNewValue);
            bAttrUpdated = true;
        }

        iNewValue = association.getSignificance();
        if (iNewValue != edgeAssoc.getSignificance()) {
            edgeAssoc.setSignificance(iNewValue);
            bAttrUpdated = true;
        }

        // Impact, relevance and significance changes share one event. Its value is the new
        // significance.
        if (bAttrUpdated) {
            final AttributeUpdateList auList
                    = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_ASSOC_DATA);
            auList.add(new AttributeUpdate(strEdgeID, null, iNewValue));
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                    , null, TopoAttrID.TOPO_EDGE_ASSOC_DATA, auList, null, null, false);
        }
    }


// MODEL UPDATES -----------------------------------------------------------------------------------

    int m_iAreYouCount = 0;

    /**
     * Event notification - a change to a model attribute is imminent, are you interested?
     * @param  mh            Model handle.
     * @param  attrID        Attribute id.
     * @return boolean       Whether the attribute is one of the repository attributes.
     */
    @Override
    public boolean areYouInterested(CsModelHandle mh, Integer attrID)
    {
        // 76480 is left out even though it is among the repository attributes.
        boolean bYes = (AttributeID.SERVICE_TOPO_LAYOUT == attrID.intValue()) ? false
                     : s_modrepAttrSet.contains(attrID);

        return bYes;
    }

    /**
     * Notify visual components that significance of N edges has changed.
     * @param edgeDataList   Edge data list.
     */
    public void significanceChanged(final List<EdgeData> edgeDataList)
    {
        final AttributeUpdateList auList
            = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_ASSOC_DATA);
        for (final EdgeData edgeData : edgeDataList)
        {
            final Association assoc = edgeData.getAssociation();
            auList.add(new AttributeUpdate(edgeData.getEdgeID(), null, assoc.getSignificance()));
        }

        // An empty list still fires an event but does not mark the model changed.
        fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                           , null, TopoAttrID.TOPO_EDGE_ASSOC_DATA, auList, null, null, false);
        m_bChanged = m_bChanged | (edgeDataList.size() > 0);
    }

    /**
     * Event notification - a change to a model attribute occurred.
     * @param  mh            Model handle where change occurred.
     * @param  attrID        Attribute id that was changed.
     * @param  prevValue     Previous value.
     * @param  newValue      New value.
     */
    @Override
    public void attributeChanged(final CsModelHandle mh, final int attrID
                               , final Object prevValue, final Object newValue)
    {
        TopoDataEvent.DataEventID eventID = null;
        AttributeUpdateList auList = null;

        final NodeData nodeData = m_nodeDataList.getNodeByID(mh.getModelHandle());
        if (null != nodeData)
        {
            Long nodeID = mh.getModelHandle();
            if (AttributeID.SERVICE_PROPERTIES == attrID)
            {
                // The returned mask says which service properties changed. Each set bit becomes
                // one entry in a single event: MANAGED maps to property 1, IMPACT to property 0
                // and LOFI to property 10.
                final int updatedMask = nodeData.updateProperties(getRootNodeID(), newValue);
                if (DebugHelper.isChartDebugOn())
                {
                    DebugLog.log("SERVICE_PROPERTIES UpdatedMask: " + updatedMask);
                }
                // If none of these three bits is set, the change is absorbed without any event.
                if (0 != (updatedMask
                        & (NodeData.UPDATE_MASK_IMPACT
                        | NodeData.UPDATE_MASK_MANAGED | NodeData.UPDATE_MASK_LOFI)))
                {
                    Number newProp = null;
                    auList = new AttributeUpdateList(AttributeID.SERVICE_PROPERTIES);
                    if (0 != (updatedMask & NodeData.UPDATE_MASK_MANAGED))
                    {
                        newProp = nodeData.getNodeServiceProperty(1);
                        auList.add(new AttributeUpdate(nodeID, TopoAttrID.TOPO_NODE_MANAGED, newProp));
                    }
                    if (0 != (updatedMask & NodeData.UPDATE_MASK_IMPACT))
                    {
                        newProp = nodeData.getNodeServiceProperty(0/*impact*/);
                        auList.add(new AttributeUpdate(nodeID, TopoAttrID.TOPO_NODE_IMPACT, newProp));
                    }
                    if (0 != (updatedMask & NodeData.UPDATE_MASK_LOFI))
                    {
                        newProp = nodeData.getNodeServiceProperty(10);
                        auList.add(new AttributeUpdate(nodeID, TopoAttrID.TOPO_NODE_LOFI, newProp));
                    }
                    fireDataModelEvent(TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED
                            , nodeID, AttributeID.SERVICE_PROPERTIES
                            , auList, null, null, true);
                }
            }
            else
            {
                String strOldPK = null;
                // The node list indexes nodes by PK. The old PK is captured before a change to
                // attribute 65584 or 2293774 so the index can be re-keyed after the value changes.
                switch (attrID)
                {
                case AttributeID.INSTANCE_ID:
                case AttributeID.DEVICE_ID:
                    strOldPK = nodeData.getPK();
                    break;
                }

                if (nodeData.updateValue(attrID, newValue, getRootNodeID()))
                {
                    // Re-keying happens only if the value really changed. strOldPK is null for
                    // every other attribute.
                    if (null != strOldPK)
                    {
                        m_nodeDataList.adjustPK(nodeData, strOldPK);
                    }
                    eventID = TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED;
                    auList = new AttributeUpdateList(attrID, nodeID
                                                    , prevValue, newValue);
                    // The node always takes the new value, but listeners hear about it only for
                    // attributes in s_visiblAttrSet.
                    if (s_visiblAttrSet.contains(attrID))
                    {
                        fireDataModelEvent(eventID, nodeID, attrID, auList, null, null, true);
                    }
                }
            }
        }
    }

// DATA MODEL EVENT FIRING -------------------------------------------------------------------------

    /**
     * Notify all listeners (SYNC mode), call is blocked until return.
     * @param eventID        Data model event id.
     */
    private void fireDataModelEventSync(TopoDataEvent.DataEventID eventID)
    {
        fireDataModelEventEx(true, eventID, null, 0, null, null, null, true);
    }

    /**
     * Notify all listeners (ASYNC mode), call is NOT blocked until return.
     * @param eventID        Data model event id.
     */
    protected void fireDataModelEvent(TopoDataEvent.DataEventID eventID)
    {
        fireDataModelEventEx(false, eventID, null, 0, null, null, null, true);
    }

    /**
     * Notify all listeners (ASYNC mode), call is NOT blocked until return.
     * @param eventID        Data model event id.
     * @param objectID       Related object id.
     * @param attrValue      Related attribute.
     */
    protected void fireDataModelEvent(TopoDataEvent.DataEventID eventID
                                    , Object objectID, Object attrValue)
    {
        fireDataModelEventEx(false, eventID, objectID, 0, attrValue, null, null, true);
    }

    /**
     * Notify all listeners (ASYNC mode), call is NOT blocked until return.
     * @param eventID        Data model event id.
     * @param objectID       Related object id.
     */
    private void fireDataModelEvent(TopoDataEvent.DataEventID eventID, Object objectID)
    {
        fireDataModelEventEx(false, eventID, objectID, 0, null, null, null, true);
    }

    /**
     * Notify all listeners (ASYNC mode), call is NOT blocked until return.
     * @param eventID        Data model event id.
     * @param objectID       Related object id.
     * @param attrID         Related attribute rid.
     * @param attrValue      Related attribute.
     * @param objHint        Object hint.
     * @param oneListener    One specific listener or null for all.
     * @param bInclude       Notify only the one listener, or all but the one listener.
     */
    private void fireDataModelEvent(TopoDataEvent.DataEventID eventID, Object objectID, int attrID
                                  , Object attrValue, Object objHint
                                  , TopoDataEventListener oneListener, boolean bInclude)
    {
        fireDataModelEventEx(false, eventID, objectID, attrID, attrValue, objHint
                           , oneListener, bInclude);
    }

    /**
     * Send data model events to listeners.
     * @param bSync          ASYNC or SYNC.
     * @param eventID        Data model event id.
     * @param objectID       Related object id.
     * @param attrID         Related attribute rid.
     * @param attrValue      Related attribute.
     * @param objHint        Object hint.
     * @param oneListener    One specific listener or null for all.
     * @param bInclude       Notify only the one listener, or all but the one listener.
     */
    private void fireDataModelEventEx(final boolean bSync
                                    , final TopoDataEvent.DataEventID eventID
                                    , final Object objectID, final int attrID
                                    , final Object attrValue, final Object objHint
                                    , TopoDataEventListener oneListener, boolean bInclude)
    {
        // Events fired before start() or after stop() are dropped silently. Callers such as
        // loadLayout therefore start the model first.
        if (false == m_bModelStarted) { return; }

        final TopoDataEvent f_event = new TopoDataEvent(eventID, this, objectID, attrID, attrValue, objHint);

        final TraceTimer ttFIRE = DebugHelper.isDebugLevel(3) ? new TraceTimer() : null;
        // The listener set is locked for the whole loop. In sync mode each listener runs on the
        // caller's thread while the lock is held, so a listener that adds or removes listeners
        // during a sync event changes the HashSet mid-iteration and gets a
        // ConcurrentModificationException.
        synchronized(m_dataListenerList)
        {
            for (final TopoDataEventListener listener : m_dataListenerList)
            {
                // With no single listener given, every listener is notified. bInclude true means
                // only oneListener is notified. bInclude false means everyone except oneListener
                // is notified, which is how exclListener keeps the originator of a change from
                // hearing its own edit.
                if (null != oneListener)
                {
                    if (bInclude)
                    {
                        if (listener != oneListener)
                        {
                            continue;
                        }
                    }
                    else
                    {
                        if (listener == oneListener)
                        {
                            continue;
                        }
                    }
                }
                if (bSync)
                {
                    listener.onTopoDataEvent(f_event);
                }
                else
                {
                    final TopoDataEventListener f_listener = listener;
                    SwingUtilities.invokeLater(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Listeners run later on the Swing event thread. clear() sets
                                    // m_modelRepo to null, and this check makes events that are
                                    // still queued after clear() get dropped instead of delivered.
                                    if (null != m_modelRepo)
                                    {
                                        f_listener.onTopoDataEvent(f_event);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ErrorLog.logExceptionWithStack(ex);
                                }
                            }
                        }
                    );
                }
            }
        }

        String strAttrName = getAttrName(attrID);
        // "unknown" is the sentinel returned by getAttrName. Both lookups must keep returning
        // exactly that string for this fallback to work.
        if ("unknown".equals(strAttrName))
        {
            strAttrName = Attribute.getAttrName(attrID);
            if ("unknown".equals(strAttrName))
            {
                strAttrName = "";
            }
        }

        if (null != ttFIRE)
            ttFIRE.printDuration(eventID.toString() + ", " + strAttrName);
    }

// CONTROL -----------------------------------------------------------------------------------------

    /**
     * Start the data model - may be called more than once.
     * @return boolean       Whether or not data model is started.
     */
    public boolean start()
    {
        // Safe to call repeatedly. Once started, it only returns true. The application context is
        // created only once and kept across stop() and start().
        if (false == m_bModelStarted)
        {
            try
            {
                if (DebugHelper.isChartDebugOn())
                {
                    DebugLog.log("\nTOPO DATA MODEL START");
                }

                if (null == m_appContext)
                {
                    m_appContext = new ClientApplicationContext("sam");
                }

                m_modelRepo = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", m_appContext);
                m_relatRepo = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository", "global", m_appContext);
                m_userSecMgr = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", m_appContext);

                final GlobalDefaults gd = GlobalDefaults.Context.getHandler();
                if (null != gd)
                {
                    try
                    {
                        final String strGran = gd.getConfigValue(m_localDomainID, GlobalDefaults.ConfigType.Granularity);
                        // A missing or non-numeric setting throws and falls back to NORMAL.
                        // Without a GlobalDefaults handler the field keeps its previous value, 0
                        // on a new model.
                        m_iDefaultGranularity = Integer.valueOf(strGran);
                    }
                    catch (Exception ex)
                    {
                        ErrorLog.log("Could not determine default granularity setting.  Assuming 'NORMAL'.");
                        m_iDefaultGranularity = AttrValDefs.MODEL_GRANULARITY_NORMAL;
                    }
                }

                m_bModelStarted = true;
            }
            catch (Exception ex)
            {
                ErrorLog.logExceptionWithStack(ex);
                // A failed start resets contents and listeners through stop() and returns false.
                stop();
            }
        }
        return m_bModelStarted;
    }

    /**
     * Add the loaded nodes and edges to the data model, fetch their repository data
     * and notify the listeners.
     * @param nodeDataList   Loaded nodes.
     * @param edgeDataList   Loaded edges.
     * @param bIncremental   Add to existing layout or new data model.
     * @return boolean       Whether or not the data was activated.
     */
    private boolean activateAddedData(MappedNodeList nodeDataList, MappedEdgeList edgeDataList, boolean bIncremental)
    {
        boolean bRes = false;

        final List<CsModelHandle> newNodes = new ArrayList<>();
        final List<String> newEdges = new ArrayList<>();
        final List<CsModelHandle> perNodes = new ArrayList<>();
        final List<ModelListener> listeners = new ArrayList<>();
        for (final NodeData nodeData : nodeDataList)
        {
            final CsModelHandle mh = new CsModelHandle(nodeData.getNodeID());
            newNodes.add(mh);
                // only persisted, non-template nodes have repository data
            if (0L == mh.getModelID() || TemplateManager.isTemplateHandle(mh) || nodeData.isTemplateData()
                || 0L == mh.getModelDomainID())
            {
                continue;
            }
            perNodes.add(mh);
            listeners.add(this);
        }

        if (perNodes.size() < 1)
        {
            m_nodeDataList.addAll(nodeDataList);
            m_edgeDataList.addAll(edgeDataList);
            if (false == bIncremental)
            {
                fireDataModelEvent(TopoDataEvent.DataEventID.LAYOUT_LOADED);
            }
            if (newNodes.size() > 0)
            {
                if (false == bIncremental)
                {
                    fireDataModelEvent(TopoDataEvent.DataEventID.MODEL_LOADED);
                }
                else
                {
                    fireDataModelEvent(TopoDataEvent.DataEventID.NODES_ADDED, newNodes, 0, null, null, null, true);
                    for (final EdgeData edgeData : edgeDataList)
                    {
                        final String strEdgeID = edgeData.getEdgeID();
                        if (null != strEdgeID)
                        {
                            newEdges.add(strEdgeID);
                        }
                    }
                    if (newEdges.size() > 0)
                    {
                        fireDataModelEvent(TopoDataEvent.DataEventID.EDGES_ADDED, newEdges, 0, null, null, null, true);
                    }
                }
            }
            return true;
        }

        if (false == m_bIncrLoad)
        {
            m_nodeDataList.addAll(nodeDataList);
            m_edgeDataList.addAll(edgeDataList);
            fireDataModelEvent(TopoDataEvent.DataEventID.LAYOUT_LOADED);

            m_bDetailMode = false;
            if (m_bModeEdit)
            {
                m_bDetailMode = true;
            }
            else
            {
                m_bDetailMode = true;
            }

            // On a fresh load, model and association data are fetched in the background. The
            // tracker expects 2 completions, task indexes 0 and 1, before it reports MODEL_LOADED.
            if (m_bDetailMode)
            {
                    // fetch model and association data in the background
                final DataFetchTracker fetchTracker = new DataFetchTracker(2, this, TopoDataEvent.DataEventID.MODEL_LOADED);
                ThreadPool.scheduleGlobalTask(new ModelDataFetchTask(this, m_modelRepo, getRootNodeID(), perNodes
                                                                     , fetchTracker, 0), 0, 0);

                final List<Association> newAssocList = new ArrayList<>();
                for (final EdgeData edgeData : edgeDataList)
                {
                    final String strEdgeID = edgeData.getEdgeID();
                    if (null != strEdgeID)
                    {
                        newEdges.add(strEdgeID);
                    }
                    newAssocList.add(edgeData.getAssociation());
                }
                ThreadPool.scheduleGlobalTask(new AssocDataFetchTask(this, getRootNodeID(), newAssocList
                                                                     , fetchTracker, 1), 0, 0);
            }
            else
            {
                fireDataModelEvent(TopoDataEvent.DataEventID.MODEL_LOADED);
            }
        }
        else
        {
            final TraceTimer tt = new TraceTimer("!getModels, sync", DebugHelper.isChartDebugOn());
            // An incremental load fetches synchronously on the calling thread. Only models without
            // error update their nodes.
            final Model[] arrModels = m_modelRepo.getModels(perNodes, NodeData.s_repoColumnMap.getAttrIDs());
            // If the fetch returns null, the buffered nodes and edges are not merged into the
            // model and false is returned.
            if (null != arrModels)
            {
                tt.printDuration(arrModels.length + " models fetched");
                for (int iModel = 0; iModel < arrModels.length; iModel++)
                {
                    final Model model = arrModels[iModel];
                    if (model.getError() == 0)
                    {
                        final long mdlID = model.getMH().getModelHandle();
                        model.setAttrColumnMap(NodeData.s_repoColumnMap);
                        final NodeData nodeData = nodeDataList.getNodeByID(mdlID);
                        if (null != nodeData)
                        {
                            nodeData.updateModelData(model, NodeData.s_repoColumnMap, getRootNodeID(), null);
                        }
                    }
                }
                m_modelRepo.enableListener(this);
                bRes = true;
            }

            final List<Association> newAssocList = new ArrayList<>();
            if (bRes)
            {
                for (final EdgeData edgeData : edgeDataList)
                {
                    final String strEdgeID = edgeData.getEdgeID();
                    if (null != strEdgeID)
                    {
                        newEdges.add(strEdgeID);
                    }
                    newAssocList.add(edgeData.getAssociation());
                }
            }

            if (bRes)
            {
                bRes = m_nodeDataList.addAll(nodeDataList);
                m_edgeDataList.addAll(edgeDataList);
            }

            // NODES_ADDED is fired before EDGES_ADDED so listeners already know both endpoints
            // when an edge arrives.
            if (bRes && newNodes.size() > 0)
            {
                fireDataModelEvent(TopoDataEvent.DataEventID.NODES_ADDED, newNodes, 0, null, null, null, true);
                if (newEdges.size() > 0)
                {
                    fireDataModelEvent(TopoDataEvent.DataEventID.EDGES_ADDED, newEdges, 0, null, null, null, true);
                }
                if (newAssocList.size() > 0)
                {
                    registerAssociationListener(newAssocList, false);
                }
            }

            // In edit mode, policies for the added persisted nodes are fetched in the background.
            if (m_bModeEdit && perNodes.size() > 0)
            {
                final long serviceID = getRootNodeID();
                final List<Long> ciList = new ArrayList<>();
                for (final CsModelHandle mh : perNodes)
                {
                    ciList.add(mh.getModelHandle());
                }
                ThreadPool.scheduleGlobalTask(new PolicyFetchTask(this, serviceID, ciList), 0, 0);
            }
        }

        return bRes;
    }

    /**
     * Stop the data model and release the repositories and the layout watcher.
     */
    public void clear()
    {
        // stop() first, so the listeners are released before the repositories are nulled. The null
        // repository then makes queued async events do nothing.
        stop();
        m_layoutWatcher = null;
        m_modelRepo = null;
        m_relatRepo = null;
    }

    /**
     * Stop the data model.
     */
    public void stop()
    {
        m_bModelStarted = false;
        clearContents();

        synchronized(m_dataListenerList)
        {
            m_dataListenerList.clear();
        }

        // This assumes both repositories were set together, as start() does. m_relatRepo is not
        // checked separately.
        if (null != m_modelRepo)
        {
            m_modelRepo.stopListening(this);
            m_relatRepo.stopListening(this);
        }
    }

    /**
     * Clear the model contents.
     */
    public void clearContents()
    {
        m_edgeDataList.clear();
        m_nodeDataList.clear();
        m_nodeDataBuffer.clear();
        m_edgeDataBuffer.clear();

        m_rootServiceMH = null;
        m_rootNodeData = null;
        // The layout watcher is released here too, so after stop() refreshLayout returns true
        // without refreshing.
        m_layoutWatcher = null;

        m_bIncrLoad = false;
        m_layoutAttrs = null;
    }

// LISTENERS ---------------------------------------------------------------------------------------

    /**
     * Adds a {@link TopoDataEventListener} to the model
     */
    public void addTopoDataListener(TopoDataEventListener listener)
    {
        synchronized(m_dataListenerList)
        {
            m_dataListenerList.add(listener);
        }
    }

    /**
     * Removes a {@link TopoDataEventListener} from the model
     */
    public void removeTopoDataListener(TopoDataEventListener listener)
    {
        synchronized(m_dataListenerList)
        {
            m_dataListenerList.remove(listener);
        }
    }

// NODE & EDGE MODEL ATTRIBUTE OPERATIONS ----------------------------------------------------------

    /**
     * Return information about the node attributes for the model.
     * @param nodeID         Model handle id.
     * @param attrColumnMap  Map we want values for.
     * @param row            Row of attribute values.
     * @return boolean       Whether model was found or not.
     */
    public boolean getNodeData(long nodeID, AttributeColumnMap attrColumnMap, ObjectRowList row)
    {
        final NodeData nodeData = m_nodeDataList.getNodeByID(nodeID);
        if (null == nodeData)
        {
            return false;
        }

        if (nodeData.isDeletedData())
        {
            return false;
        }

        final int[] attrIDs = attrColumnMap.getAttrIDs();
        for (int iAttr = 0; iAttr < attrIDs.length; iAttr++)
        {
            Object val = getNodeAttributeValue(nodeData, attrIDs[iAttr]);

            row.setAt(iAttr, val);
        }

        return true;
    }

    /**
     * Return information about the edge attributes for the model.
     * @param edgeID         Edge id.
     * @param attrColumnMap  Map we want values for.
     * @param row            Row of attribute values.
     * @return boolean       Whether model was found or not.
     */
    public boolean getEdgeData(String edgeID, AttributeColumnMap attrColumnMap, ObjectRowList row)
    {
        final EdgeData edgeData = m_edgeDataList.getEdgeByID(edgeID);
        if (null == edgeData)
        {
            return false;
        }

        if (edgeData.isDeletedData())
        {
            return false;
        }

        final int[] attrIDs = attrColumnMap.getAttrIDs();
        for (int iAttr = 0; iAttr < attrIDs.length; iAttr++)
        {
            Object val = getEdgeAttributeValue(edgeData, attrIDs[iAttr]);

            row.setAt(iAttr, val);
        }

        return true;
    }

    /**
     * Set a node attribute in the data model and notify listeners.
     * @param nodeData       Node data model used for update.
     * @param attrID         Node's attribute id.
     * @param newValue       Value assigned to node attribute.
     * @param exclListener   Single listener for exclusion.
     */
    public void setNodeAttributeValue(final NodeData nodeData, final int attrID
                                    , final Object newValue, TopoDataEventListener exclListener)
    {
        if (null == nodeData)
        {
            return;
        }
        if (nodeData.updateValue(attrID, newValue, 0L))
        {
            sendNodeAttributeNotifications(nodeData, attrID, newValue, exclListener);
        }
    }

    /**
     * Notify listeners of the node attribute change and of the change of the node's edges.
     * @param nodeData       Node data model.
     * @param attrID         Node's attribute id.
     * @param newValue       Value assigned to node attribute.
     * @param exclListener   Single listener for exclusion.
     */
    protected void sendNodeAttributeNotifications(NodeData nodeData, int attrID
                                                , final Object newValue
                                                , TopoDataEventListener exclListener)
    {
        nodeData.setModifiedData(true);

        Long nodeID = nodeData.getNodeID();
        final TopoDataEvent.DataEventID eventID = TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED;
        AttributeUpdateList auList = new AttributeUpdateList(attrID, nodeID, null, newValue);

        fireDataModelEvent(eventID, nodeID, attrID, auList, null/*objHint*/, exclListener, false);

            // fire synthesized edge changed events
        auList = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_SRC_TGT);
        for (final EdgeData edgeData : m_edgeDataList)
        {
            if ((nodeID.longValue() != edgeData.getSourceID()) && (nodeID.longValue() != edgeData.getTargetID()))
            {
                continue;
            }
            if (edgeData.isDeletedData())
            {
                continue;
            }
            auList.add(new AttributeUpdate(edgeData.getEdgeID(), null, null));
        }
        if (auList.size() > 0)
        {
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                               , null, TopoAttrID.TOPO_EDGE_SRC_TGT, auList, null, exclListener, false);
        }
    }

    /**
     * Return model attribute value from the node model.
     * @param nodeData       Node data model used for query.
     * @param attrID         Attribute id or pseudo-id.
     * @return Object        Value for node attribute.
     */
    protected Object getNodeAttributeValue(NodeData nodeData, int attrID)
    {
        // Null values are shown as an empty string, so row cells are never null.
        Object val = nodeData.getValueByAttrID(attrID);
        if (null == val)
        {
            val = new String("");
        }
        else
        {
            switch (attrID)
            {
            case AttributeID.MODEL_GRANULARITY:
                {
                        // granularity is shown for class 5 only
                    final int iClass = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
                    if (5 != iClass)
                    {
                        val = "";
                    }
                }
                break;

            case AttributeID.MODEL_CLASS:
                {
                    final int iClass = (Integer) val;

                    // The class id is replaced by its class name only when the lookup finds one.
                    final String strClass = CIClassLookup.getClassName(m_localDomainID, iClass);
                    if (null != strClass)
                    {
                        val = strClass;
                    }
                }
                break;
            }
        }

        return val;
    }

    /**
     * Return model attribute value from the edge model.
     * @param edgeData       Edge data model used for query.
     * @param attrID         Attribute id or pseudo-id.
     * @return Object        Value for edge attribute.
     */
    public Object getEdgeAttributeValue(EdgeData edgeData, int attrID)
    {
        Object val = edgeData.getValueByAttrID(attrID, m_nodeDataList);
        if (null == val)
        {
            val = new String("");
        }
        else
        {
            switch (attrID)
            {
            case AttributeID.TOPO_EDGE_ASSOC_NAME:
                {
                    final int iAssocType = (Integer) val;

                    final PolicyTypeData.PROPAGATION_TYPE propType = PolicyTypeData.PROPAGATION_TYPE.fromOrdinal(iAssocType);
                    final String strName = ResourceManager.getString(
                                    propType.getI18nKey());
                    if (null != strName)
                    {
                        val = strName;
                    }
                }
                break;

            case AttributeID.TOPO_EDGE_SIGNIFICANCE:
                {
                    // A value of -1 is shown as 0.
                    if ((null == val) || (-1 == (Integer) val))
                    {
                        val = Integer.valueOf(0);
                    }
                }
                break;

            case AttributeID.TOPO_EDGE_RELAT_NAME:
                {
                    final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
                    // Without a type repository the raw relationship id is shown. An unknown type
                    // gets the resource for "com.ca.sam.common.unknown".
                    if (null != typeRepo)
                    {
                        final int iRelatType = (Integer) val;
                        final USMRelationshipType usmRelType = typeRepo.getRelationshipType(iRelatType);
                        val = ResourceManager.getString(
                                null != usmRelType ? usmRelType.getI18nKeySSA() : "com.ca.sam.common.unknown");
                    }
                }
                break;
            }
        }

        return val;
    }

// INSERT MODELS & EDGES ---------------------------------------------------------------------------

    /**
     * Return whether or not the dropped item successfully added to the model or not.
     * @param ciDataList     CI Data list.
     * @param assocList      Future Association list.
     * @param dropContext    Drop context.
     * @param bCreateDepends Create depends else includes.
     * @return boolean       Whether or not the dropped item successfully added to the model.
     */
    public boolean addDroppedItems(final List<CIData> ciDataList, final List<FutureAssociation> assocList
                                 , final ChartDropContext dropContext, boolean bCreateDepends)
    {
        NodeData droppedOnNode = null == dropContext.dropNode
                                     ? null : dropContext.dropNode.getNodeData();
        Point ptDrop = dropContext.ptDropLocation;
        boolean bRes = true;

        if (DebugHelper.isChartDebugOn())
        {
            DebugLog.log("addItems: " + ciDataList);
        }

        final Map<CIData, NodeData> ciDataMap = new HashMap<>();
        final List<CIData> ciDupList = new ArrayList<>();
        final List<CsModelHandle> ciNewList = new ArrayList<>();
        for (CIData ciData : ciDataList)
        {
            NodeData nodeData = null;

            CsModelHandle testedMH = new CsModelHandle(ciData.ciID);
            final boolean bIsTemplateCI = TemplateManager.isTemplateHandle(testedMH);
            // Template CIs always get a new node. Other CIs are matched first by id and then by
            // instance/device key. A live match counts as a duplicate. A deleted match is revived
            // and reused.
            if (!bIsTemplateCI)
            {
                if (0 != ciData.ciID)
                {
                    nodeData = m_nodeDataList.getNodeByID(testedMH.getModelHandle());
                    if (null != nodeData)
                    {
                        if (!nodeData.isDeletedData())
                        {
                            ciDataMap.put(ciData, nodeData);
                            ciDupList.add(ciData);
                            continue;
                        }
                        else
                        {
                            nodeData.setDeletedData(false);
                        }
                    }
                }
                if (null == nodeData)
                {
                    nodeData = m_nodeDataList.getNodeByInstanceID(makeCIDataKey(ciData));
                    if (null != nodeData)
                    {
                        if (!nodeData.isDeletedData())
                        {
                            ciDataMap.put(ciData, nodeData);
                            ciDupList.add(ciData);
                            continue;
                        }
                        else
                        {
                            nodeData.setDeletedData(false);
                        }
                    }
                }
            }

            if (null == nodeData)
            {
                nodeData = new NodeData(ciData, bIsTemplateCI);
                nodeData.setNewData(true);
                setDefaultGranularity(nodeData);
                // Only new nodes get a position. Revived nodes keep theirs.
                if (null != ptDrop)
                {
                        // place the new node at the drop location
                    nodeData.m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_X, ptDrop.getX());
                    nodeData.m_dataModel.setValueByAttrID(TopoAttrID.TOPO_NODE_POS_Y, ptDrop.getY());
                }
                nodeData.adjustPK();
                m_nodeDataList.add(nodeData);
            }
            ciDataMap.put(ciData, nodeData);
            final CsModelHandle mh = nodeData.getNodeModelHandle();
            ciNewList.add(mh);

                // use the association supplied by the caller, if any
            boolean bIsContained = false;
            // If the caller already supplied an association for this CI, only its significance is
            // set and no default association is added.
            for (FutureAssociation fAssoc: assocList)
            {
                if (ciData == fAssoc.getRightCIData())
                {
                    fAssoc.setSignificance(CIClassLookup.getSignificance(m_localDomainID, ciData.classID));
                    bIsContained = true;
                    break;
                }
            }

            // Without a drop target, a default association to the root service is added, unless
            // the drop context asks for no service hook.
            if ((false == bIsContained && (null != droppedOnNode || !dropContext.bNoServiceHook)))
            {
                final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
                // Depends mode uses association type 4 with no USM relationship (-1). Otherwise
                // the type repository's default relationship decides both values.
                int assocType = bCreateDepends
                              ? 4
                              : 6;
                int relatType = -1;
                if (null != typeRepo)
                {
                    if (false == bCreateDepends)
                    {
                        relatType = typeRepo.getDefaultAssociationType(5);
                        assocType = typeRepo.getRelationshipType(relatType).getSsaAssoc();
                    }
                }

                final FutureAssociation assoc = new FutureAssociation();
                assoc.setRelationID(assocType);
                assoc.setUsmRelatID(relatType);
                if (null == droppedOnNode)
                {
                    assoc.setLeftNodeData(getRootServiceNodeData());
                }
                else
                {
                    assoc.setLeftNodeData(droppedOnNode);
                }
                assoc.setRightNodeData(nodeData);

                final Integer classID = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
                if (null != classID)
                {
                    assoc.setSignificance(CIClassLookup.getSignificance(m_localDomainID, classID));
                }
                else
                {
                    assoc.setSignificance(CIClassLookup.getSignificance(m_localDomainID, ciData.classID));
                }

                assocList.add(assoc);
            }
        }

            // remove duplicate dropped items from the callers list
            // this does not affect the local processing here
        for (final CIData ciDupData : ciDupList)
        {
            ciDataList.remove(ciDupData);
        }
        ciDupList.clear();

        final List<String> relNewList = new ArrayList<>();
        final boolean bCheckAutoMaint
                = TopoPref.getBooleanPref(TopoPref.Item.pg_automaint_on, 5, false);

        final Map<Integer, Boolean> typeEligMap = new HashMap<>();
        final Map<Long, PolicyGroupContainer> policyUpdates = new HashMap<>();
        Map<Integer, PolicyTypeData> dpdMap = null;

            // have resolved node list so we can create edges
        for (final FutureAssociation assoc : assocList)
        {
            assoc.setServiceCIID(getRootNodeID());
            NodeData assocNodeDataL = assoc.getLeftNodeData();
            if (null == assocNodeDataL)
            {
                assocNodeDataL = ciDataMap.get(assoc.getLeftCIData());
                assoc.setLeftNodeData(assocNodeDataL);
            }

            NodeData assocNodeDataR = assoc.getRightNodeData();
            if (null == assocNodeDataR)
            {
                assocNodeDataR = ciDataMap.get(assoc.getRightCIData());
                assoc.setRightNodeData(assocNodeDataR);
            }

            boolean bUsedAutoMaint = false;
            if (bCheckAutoMaint)
            {
                final Integer usmRelType = assoc.getUsmRelatID();
                // Eligibility is looked up once per relation type, and one policy view is built
                // per source node. All edges from the same source add to that one view.
                Boolean typeElig = typeEligMap.get(usmRelType);
                if (null == typeElig)
                {
                    typeElig = isAutoMaintEligibleType(assoc.getUsmRelatID());
                    typeEligMap.put(usmRelType, typeElig);
                }

                if (typeElig)
                {
                    try
                    {
                            // only add if policies are loaded in the model
                        final Long sourceNodeID = assocNodeDataL.getNodeID();
                        PolicyGroupContainer pgContainer = policyUpdates.get(sourceNodeID);
                        if ((null == pgContainer) && (null != assocNodeDataL.getPolicyContainer()))
                        {
                            pgContainer = createPolicyViewForNode(sourceNodeID, true);
                            policyUpdates.put(sourceNodeID, pgContainer);
                        }
                        if (null != pgContainer)
                        {
                            bUsedAutoMaint = addToAutoMaintPolicy(pgContainer, assoc, assocNodeDataR);
                        }
                    }
                    catch (Exception ex)
                    {
                        ErrorLog.logExceptionWithStack(ex);
                    }
                }
            }

            OperativePolicyData defPolicy = null;
            if (!bUsedAutoMaint && 1 == assoc.getRelationID())
            {
                if (null == dpdMap)
                {
                        // get the default policy data map for operative policy
                    dpdMap = PolicyMapLookup.getDefaultPolicyDataMap(m_localDomainID
                                                                     , PolicyTypeData.PROPAGATION_TYPE.OPERATIVE);
                }
                defPolicy = makeDefaultOperativePolicy(dpdMap, assoc.getUsmRelatID(), assocNodeDataL, assocNodeDataR);
            }

                // add/reactivate edge
            final String strAssocID = EdgeData.makeEdgeID(assoc);
            EdgeData edgeData = m_edgeDataList.getEdgeByID(strAssocID);
            if (null == edgeData)
            {
                edgeData = new EdgeData(assoc);
                edgeData.setNewData(true);
                if (null != defPolicy)
                {
                    edgeData.populatePolicyData(defPolicy);
                    edgeData.getPolicyData().setNewData(true);
                }
                m_edgeDataList.add(edgeData);
            }
            else
            {
                edgeData.setDeletedData(false);
            }
            relNewList.add(edgeData.getEdgeID());
        }

        if (ciNewList.size() > 0)
        {
            // Revived and new nodes are reported together. The event tells listeners whether edges
            // follow.
            final TopoDataEvent.DataEventID evID = relNewList.size() > 0
                                                 ? TopoDataEvent.DataEventID.NODES_ADDED_EDGES_TO_FOLLOW
                                                 : TopoDataEvent.DataEventID.NODES_ADDED;
            fireDataModelEvent(evID, ciNewList, 0, null, ptDrop, null, true);
        }

        if (relNewList.size() > 0)
        {
                // update after automaint edges added
            for (Long nodeID : policyUpdates.keySet())
            {
                final PolicyGroupContainer pgContainer = policyUpdates.get(nodeID);
                updatePoliciesForNode(nodeID, pgContainer);
            }

            fireDataModelEvent(TopoDataEvent.DataEventID.EDGES_ADDED, relNewList);
        }

        // bRes is never changed, so this method always returns true.
        return bRes;
    }

    /**
     * Add the child node to the first auto-maintained policy group of the container
     * and adapt the association to that group.
     * @param pgContainer    Policy group container of the source node.
     * @param assoc          Association to the child node.
     * @param childNodeData  Child node data.
     * @return boolean       Whether an auto-maintained policy group was found.
     */
    private boolean addToAutoMaintPolicy(final PolicyGroupContainer pgContainer, final Association assoc, final NodeData childNodeData)
    {
        // Only the first auto-maintained group is used. The association takes that group's
        // relationship type, association type and policy id, and the default significance of the
        // child's class.
        for (final PolicyGroupData pgData : pgContainer.policyGroupList)
        {
            if (pgData.getIsAutoMaint())
            {
                    // found it, update B nodes
                final int iUsmRelID = pgData.getUsmRelTypeID();
                final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
                final USMRelationshipType usmRelType = typeRepo.getRelationshipType(iUsmRelID);
                // The child node must carry attribute 73448. The unboxing throws without it.
                final USMType usmType = typeRepo.getType(((Integer) childNodeData.getValueByAttrID(AttributeID.MODEL_CLASS)).intValue());

                assoc.setUsmRelatID(iUsmRelID);
                assoc.setRelationID(usmRelType.getSsaAssoc());
                assoc.setSignificance(usmType.getDefaultSig());
                assoc.setPolicyID(pgData.getTypeID().intValue());

                final PolicyGroupCIData pgciData = pgData.addBNodeID(childNodeData.getNodeModelHandle().getModelHandle(), true);
                pgciData.setNewData(true);
                pgData.setModifiedData(true);
                pgContainer.setModifiedData(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Return a unique CI key based on instance and device ids.
     * @param ciData         CI Data.
     * @return String        Unique CI key.
     */
    private String makeCIDataKey(final CIData ciData)
    {
        // Null parts become empty strings. For example, instance "abc" with no device gives the
        // key "abc/".
        return notNullString(ciData.instanceID) + "/" + notNullString(ciData.deviceID);
    }

    /**
     * Determine the default granularity for the selected CI and assign it
     * to the CI data model.
     * @param nodeData       Node data model.
     */
    private void setDefaultGranularity(NodeData nodeData)
    {
        // The node must carry attribute 73448. Only class 5 nodes get a granularity.
        final int iClassID = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
        if (5 == iClassID)
        {
            Integer gran = null;
            if (false == NodeData.isPersistedID(nodeData.getNodeID()))
            {
                // Nodes that are not persisted take the domain default read in start(). That
                // default stays 0 if no GlobalDefaults handler exists.
                gran = m_iDefaultGranularity;
            }
            else
            {
                final Model model = m_modelRepo.getModel(nodeData.getNodeModelHandle()
                                                           , new int[] {AttributeID.MODEL_GRANULARITY}, null);
                // A failed repository read stores null as the granularity.
                if (0 == model.getError())
                {
                    gran = (Integer) model.getAt(0);
                }
            }
            nodeData.updateValue(AttributeID.MODEL_GRANULARITY, gran, 0L);
        }
    }

    /**
     * Mark nodes as deleted or restore them.
     * @param nodeDataList   Node data list.
     * @param bDeleted       Mark deleted or restore.
     * @param exclListener   Single listener for exclusion.
     */
    public void markNodeAsDeleted(final List<NodeData> nodeDataList
                                , boolean bDeleted, TopoDataEventListener exclListener)
    {
        if (null == nodeDataList)
        {
            return;
        }

        final List<CsModelHandle> nodeIdList = new ArrayList<>(nodeDataList.size());
        for (NodeData nodeData : nodeDataList)
        {
            // Null entries and nodes already in the requested state are skipped. Restoring a node
            // fires NODES_ADDED. The node's edges are left untouched.
            if ((null == nodeData) || (bDeleted == nodeData.isDeletedData()))
            {
                continue;
            }
            nodeData.setDeletedData(bDeleted);
            nodeIdList.add(nodeData.getNodeModelHandle());
        }

        if (nodeIdList.size() > 0)
        {
            final TopoDataEvent.DataEventID eventID
                = bDeleted ? TopoDataEvent.DataEventID.NODES_DELETED : TopoDataEvent.DataEventID.NODES_ADDED;
            fireDataModelEvent(eventID, nodeIdList, 0, null, null, exclListener, false);
        }
    }

    /**
     * Mark edges as deleted or restore them and fix up policies appropriately.
     * @param edgeDataList   Edge data list.
     * @param bDeleted       Mark deleted or restore.
     * @param exclListener   Single listener for exclusion.
     */
    public void markEdgesAsDeleted(final List<EdgeData> edgeDataList, boolean bDeleted
                                   , TopoDataEventListener exclListener)
    {
        if (null == edgeDataList)
        {
            return;
        }

        final List<String> edgeIdList = new ArrayList<>(edgeDataList.size());
        for (EdgeData delEdgeData : edgeDataList)
        {
            if (null == delEdgeData)
            {
                continue;
            }
            final String strEdgeID = delEdgeData.getEdgeID();
            boolean bChanged = false;
            // The state flag and event change only when the state actually differs. The policy
            // fix-ups below run only on such a change.
            if (bDeleted != delEdgeData.isDeletedData())
            {
                delEdgeData.setDeletedData(bDeleted);
                edgeIdList.add(strEdgeID);
                bChanged = true;
            }

            switch (delEdgeData.getAssociationType())
            {
            // For a relation 1 edge, its own policy container follows the edge's deleted state.
            case 1:
                if (bChanged)
                {
                    final PolicyContainer pContainer = getPoliciesForEdge(delEdgeData);
                    if (null != pContainer)
                    {
                        pContainer.setDeletedData(bDeleted);

                        final int attrID = AttributeID.TOPO_EDGE_POLICY;
                        final AttributeUpdateList auList = new AttributeUpdateList(attrID
                                                    , delEdgeData.getEdgeID(), null /*oldVal*/, pContainer);
                        fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                                                       , null /*objectID*/, attrID, auList, null /*objHint*/, null, false);
                    }
                }
                break;

            // For a type 4 edge, the source node's policy group structure is updated for the
            // edge's target.
            case 4:
                if (bChanged)
                {
                    final NodeData srcNodeData = getNodeDataByID(delEdgeData.getSourceID());
                    if (null != srcNodeData)
                    {
                        final PolicyGroupContainer pgContainer
                            = getPoliciesForNode(srcNodeData.getNodeID(), true);
                        if (null != pgContainer)
                        {
                            if (pgContainer.updateGroupStructure(delEdgeData.getTargetID(), bDeleted))
                            {
                                final int attrID = AttributeID.TOPO_NODE_POLICY;
                                final AttributeUpdateList auList
                                    = new AttributeUpdateList(attrID, Long.valueOf(delEdgeData.getSourceID()), null, pgContainer);
                                fireDataModelEvent(TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED
                                           , null /*objectID*/, attrID, auList, null /*objHint*/, exclListener, false);
                            }
                        }
                    }
                }
                break;
            }
        }

        if (edgeIdList.size() > 0)
        {
            final TopoDataEvent.DataEventID eventID
                = bDeleted ? TopoDataEvent.DataEventID.EDGES_DELETED : TopoDataEvent.DataEventID.EDGES_ADDED;
            fireDataModelEvent(eventID, edgeIdList, 0, null, null, exclListener, false);
        }
    }

// POLICIES ----------------------------------------------------------------------------------------

    /**
     * Return the edge's data model instance.
     * @param strEdgeID      Edge id.
     * @return EdgeData      Edge data model.
     */
    public EdgeData getEdgeDataByID(final String strEdgeID)
    {
        return m_edgeDataList.getEdgeByID(strEdgeID);
    }

    /**
     * Return the edge's policy container for a policy view, not live policy data.
     * @param strEdgeID      Edge id.
     * @param bPopulate      Create views.
     * @return PolicyContainer Policy data model.
     */
    public PolicyContainer createPolicyViewForEdge(final String strEdgeID, boolean bPopulate)
    {
        return createPolicyViewForEdge(getEdgeDataByID(strEdgeID), bPopulate);
    }

    /**
     * Return the edge's policy container for a policy view, not live policy data.
     * @param edgeData       Edge data model.
     * @param bPopulate      Create views.
     * @return PolicyContainer Policy data model.
     */
    public PolicyContainer createPolicyViewForEdge(EdgeData edgeData, boolean bPopulate)
    {
        PolicyContainer policyView = getPoliciesForEdge(edgeData);
        // Without bPopulate, the live container is returned and may be null. With it, the result
        // is always a view or a new empty container.
        if (false != bPopulate)
        {
            if (null != policyView)
            {
                policyView = policyView.createView(true);
            }
            if (null == policyView)
            {
                policyView = new PolicyContainer();
            }
            if (DebugHelper.isChartDebugOn())
            {
                DebugLog.log("\nPolicy View for edge ID=" + edgeData.getEdgeID() + "\n" + policyView.toString());
            }
        }

        return policyView;
    }

    /**
     * Return the given edge's policy container. If the caller is modifying the
     * policy container he/she is responsible for notifying the listeners via
     * {@link #updatePoliciesForEdge(EdgeData, PolicyContainer)}.
     * @param edgeData       Edge data model.
     * @return PolicyContainer Policy data model.
     */
    public PolicyContainer getPoliciesForEdge(EdgeData edgeData)
    {
        PolicyContainer policyData = null;

        if (null != edgeData)
        {
            policyData = edgeData.getPolicyData();
        }

        return policyData;
    }

    /**
     * Update the current data model with the updated model.
     * The updated container is expected to be a view created by createPolicyViewForEdge.
     * @param edgeData       Edge data model.
     * @param updatedPolicyContainer Updated policy.
     */
    public void updatePoliciesForEdge(EdgeData edgeData, PolicyContainer updatedPolicyContainer)
    {
        if (null == edgeData)
        {
            return;
        }
        if (DebugHelper.isChartDebugOn())
        {
            DebugLog.log("\nUpdate PolicyContainer:\n" + updatedPolicyContainer.toString());
        }

        // A container without flags changes nothing: no event fires and the changed flag stays as
        // it is.
        if (false == updatedPolicyContainer.hasFlags())
        {
            if (DebugHelper.isChartDebugOn())
            {
                DebugLog.log("\nNO CHANGES");
            }
        }
        else
        {
            PolicyContainer policyContainer = edgeData.getPolicyData();
            // When the edge has no container yet, the updated container itself is adopted and
            // marked new.
            if (null == policyContainer)
            {
                policyContainer = updatedPolicyContainer;
                policyContainer.setNewData(true);
                edgeData.setPolicyData(policyContainer);
            }
            else
            {
                policyContainer.applyUpdates(updatedPolicyContainer);
            }

            if (DebugHelper.isChartDebugOn())
            {
                DebugLog.log("\nModel: policyContainer:\n" + policyContainer.toString());
            }

            final int attrID = AttributeID.TOPO_EDGE_POLICY;
            final AttributeUpdateList auList = new AttributeUpdateList(attrID
                        , edgeData.getEdgeID(), null /*oldVal*/, policyContainer);
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                           , null /*objectID*/, attrID, auList, null /*objHint*/, null, false);

            m_bChanged = true;
        }
        if (DebugHelper.isChartDebugOn())
        {
            DebugLog.log("----------------------");
        }
    }

    /**
     * Return the node's data model instance.
     * @param lNodeHandle    Node handle id.
     * @return NodeData      Node data model.
     */
    public NodeData getNodeDataByID(long lNodeHandle)
    {
        return m_nodeDataList.getNodeByID(lNodeHandle);
    }

    /**
     * Return the given node's policy container. If the caller is modifying the
     * policy container he/she is responsible for notifying the listeners via
     * {@link #updatePoliciesForNode(long, PolicyGroupContainer)}.
     * @param lNodeHandle    Node handle id.
     * @param bIncludePGCI   Include  ci mappings.
     * @return PolicyGroupContainer Policy Group data model.
     */
    public PolicyGroupContainer getPoliciesForNode(long lNodeHandle, boolean bIncludePGCI)
    {
        PolicyGroupContainer pgContainer = null;

        final NodeData nodeData = getNodeDataByID(lNodeHandle);
        if (null != nodeData)
        {
            pgContainer = nodeData.getPolicyContainer();
            // Groups with an empty B-node list lack their CI mappings and are fetched from the
            // server.
            if (null != pgContainer && bIncludePGCI)
            {
                    // check for any policy group data missing ci mappings
                final List<Long> reqPolicyList = new ArrayList<>();
                final List<PolicyGroupData> pgdList = pgContainer.getPolicyGroupList();
                for (PolicyGroupData pgData : pgdList)
                {
                    final List<Long> bNodeList = pgData.getBNodeList();
                    if (bNodeList.size() < 1)
                    {
                        reqPolicyList.add(pgData.getGroupID());
                    }
                }

                    // request individual ci mappings for each policy group
                if (reqPolicyList.size() > 0)
                {
                    try
                    {
                        final TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
                        final GetPolicyGroupRes grpRes = handler.getPolicyGroup(m_localDomainID, reqPolicyList);

                        boolean bRes = true;
                        final PolicyGroupContainer updatedContainer = new PolicyGroupContainer();
                        for (PolicyGroupData pgData : pgdList)
                        {
                            if (false == reqPolicyList.contains(pgData.getGroupID()))
                            {
                                updatedContainer.addPolicyGroupData(pgData);
                            }
                        }
                        for (AbstractPolicyData policyData : grpRes.getGroupDataList())
                        {
                            if (false == policyData instanceof PolicyGroupData)
                            {
                                continue;
                            }
                            final PolicyGroupData pgData = (PolicyGroupData) policyData;
                            // After the first group fails makeTransientObjects, the remaining
                            // groups are skipped and the cached container is kept.
                            bRes = bRes && pgData.makeTransientObjects();
                            if (bRes)
                            {
                                updatedContainer.addPolicyGroupData(pgData);
                            }
                        }

                            // update node data and local return value
                        if (bRes)
                        {
                            // On success the node's container becomes one that holds the groups
                            // that already had mappings and the fetched groups.
                            nodeData.setPolicyContainer(updatedContainer);
                            pgContainer = updatedContainer;
                        }
                    }
                    catch (Throwable th)
                    {
                        // ignored, the cached container is returned
                    }
                }
            }
        }
        return pgContainer;
    }

    /**
     * Return the node's policy container for a policy view, not live policy data.
     * @param targetCiID     Target CI ID.
     * @param bIncludePGCI   Include  ci mappings.
     * @return PolicyContainer Policy data model.
     */
    public PolicyGroupContainer createPolicyViewForNode(long targetCiID, boolean bIncludePGCI)
    {
        PolicyGroupContainer pgView = getPoliciesForNode(targetCiID, bIncludePGCI);
        // Without bIncludePGCI, the live container is returned and may be null. With it, the
        // result is always a view or a new empty container.
        if (false != bIncludePGCI)
        {
            if (null != pgView)
            {
                pgView = pgView.createView(true);
            }
            if (null == pgView)
            {
                pgView = new PolicyGroupContainer();
            }
        }
        return pgView;
    }

    /**
     * Update the current data model with the updated model.
     * The updated container is expected to be a view created by createPolicyViewForNode.
     * @param lNodeHandle    Node handle id.
     * @param updatedPolicyContainer Node policy container.
     */
    public void updatePoliciesForNode(long lNodeHandle, PolicyGroupContainer updatedPolicyContainer)
    {
        final NodeData nodeData = getNodeDataByID(lNodeHandle);
        if (null == nodeData)
        {
            return;
        }
        if (DebugHelper.isChartDebugOn())
        {
            DebugLog.log("\nUpdate PolicyGroupContainer:\n" + updatedPolicyContainer.toString());
        }

        if (false == updatedPolicyContainer.hasFlags())
        {
            if (DebugHelper.isChartDebugOn())
            {
                DebugLog.log("\nNO CHANGES");
            }
        }
        else
        {
            PolicyGroupContainer policyContainer = nodeData.getPolicyContainer();
            // When the node has no container yet, the updated container itself is adopted and
            // marked new.
            if (null == policyContainer)
            {
                policyContainer =  updatedPolicyContainer;
                policyContainer.setNewData(true);
                nodeData.setPolicyContainer(policyContainer);
            }
            else
            {
                policyContainer.applyUpdates(updatedPolicyContainer);
            }

            if (DebugHelper.isChartDebugOn())
            {
                DebugLog.log("\nModel: policyContainer:\n" + policyContainer.toString());
            }

            final int attrID = AttributeID.TOPO_NODE_POLICY;
            final AttributeUpdateList auList = new AttributeUpdateList(attrID
                        , nodeData.getNodeID(), null /*oldVal*/, policyContainer);
            fireDataModelEvent(TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED
                           , null /*objectID*/, attrID, auList, null /*objHint*/, null, false);

            m_bChanged = true;
        }
        if (DebugHelper.isChartDebugOn())
        {
            DebugLog.log("----------------------");
        }
    }

// SAVE MODEL --------------------------------------------------------------------------------------

    /**
     * Save the service topology and its mappings.
     * @param graph          Graph being saved.
     * @param bTopoLayoutOnly Topo Layout Only.
     * @return boolean       Whether or not service topology was saved.
     */
    public boolean saveService(final DefaultTopoGraph graph, boolean bTopoLayoutOnly)
    {
        boolean bRes = false;

            // save data model as service CI
        if (bTopoLayoutOnly)
        {
            // A layout-only save needs a root that is already persisted.
            if (getRootServiceNodeData().wasPersisted())
            {
                bRes = saveLayout(graph);
            }
            else
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("Cannot save the topology layout before saving the service.")
                                            , TopoResources.getStr("serv_cre_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            // The soft purge drops deleted items that were never persisted, so the save only has
            // to delete persisted ones.
            purgeDataModel(false);
            // In template mode bRes stays false here, so the layout is not saved either.
            if (false == m_bModeTemplate)
            {
                bRes = saveDataModel();
            }
            if (bRes)
            {
                bRes = saveLayout(graph);
            }
        }

        return bRes;
    }

    /**
     * Create the layout XML elements describing the graph attributes.
     * @param graph          Graph being saved.
     * @return boolean       Result of save.
     */
    private boolean createLayoutAttrs(final DefaultTopoGraph graph)
    {
        m_layoutAttrs = new GraphAttributes(0);

        m_layoutAttrs.m_strGraphType = "S";
        m_layoutAttrs.m_bIsTemplate = getTemplateMode();
        m_layoutAttrs.m_lRootID = getRootNodeID();
        m_layoutAttrs.m_bDoInitLayout = false;
        m_layoutAttrs.m_strLayout = "";
        m_layoutAttrs.m_strImageName = m_strBgImageName;
        m_layoutAttrs.m_bIsTile = false;
        m_layoutAttrs.m_iImageStyle = 0;

        final ExCanvas canvas = graph.getCanvas();
        // Layout is forced first so the bounds are current. The zoom is stored in thousandths, so
        // a zoom of 1.25 is stored as 1250.
        canvas.doLayout();
        m_layoutAttrs.m_iAnchorX = (int)canvas.getWorldBounds().getCenterX();
        m_layoutAttrs.m_iAnchorY = (int)canvas.getWorldBounds().getCenterY();
        m_layoutAttrs.m_iZoomLevel = (int)(canvas.getZoomLevel()*1000.0);
        m_layoutAttrs.m_bAutofit = false;

        return true;
    }

    /**
     * Save the service topology layout and its mapping IDs.
     * @param graph          Graph being saved.
     * @return boolean       Result of save.
     */
    protected boolean saveLayout(final DefaultTopoGraph graph)
    {
        final TopoLayoutParser layoutParser
                = new TopoLayoutParser(TopoLayoutParser.ParseMode.SAVE_MODEL, graph);

        createLayoutAttrs(graph);
        boolean bRes = layoutParser.doCapture(true, false, m_layoutAttrs);
        if (bRes)
        {
            bRes = false;
            if (false == m_bModeTemplate)
            {
                // A new watcher is announced synchronously, so listeners have it before the first
                // update. It is started only after that update.
                boolean bNewWatcher = (null == m_layoutWatcher);
                if (bNewWatcher)
                {
                    m_layoutWatcher
                      = LayoutWatcherFactory.getFactory()
                                .getLayoutWatcherEx(getRootServiceNodeData().getNodeModelHandle(), true);
                    if (null != m_layoutWatcher)
                    {
                        fireDataModelEventSync(TopoDataEvent.DataEventID.LAYOUT_CREATED);
                    }
                }

                if (null != m_layoutWatcher)
                {
                    bRes = m_layoutWatcher.updateLayout(graph, layoutParser.getCapturedBytes(), false, true);
                    if (bNewWatcher)
                    {
                        m_layoutWatcher.start();
                    }
                }
            }
        }
        return bRes;
    }

// CRUD LOGIC --------------------------------------------------------------------------------------

    boolean m_bChanged = false;

    /**
     * s_attrIDs is initialised at its declaration, which comes earlier in the class, so it already
     * exists when this block fills it. The sets built here also need NodeData.s_repoColumnMap to
     * be ready.
     */
    static
    {
        s_modrepAttrSet = new AttributeIdSet(NodeData.s_repoColumnMap);
        s_modrwrAttrSet = new AttributeIdSet(NodeData.s_repoColumnMap);

            // not written back on modify-save
        s_modrwrAttrSet.remove(AttributeID.MODEL_ID);
        s_modrwrAttrSet.remove(AttributeID.SERVICE_TOPO_LAYOUT);

        // Only these attributes are written to already persisted nodes that are brought into a
        // newly created service context.
        s_perupdAttrSet = new AttributeIdSet(
                new int[] { AttributeID.MODEL_NAME,
                            AttributeID.CATEGORY,
                            AttributeID.MODEL_DESCRIPTION });

        // Only attributes in this set get a default from getDefaultAttrValue. Any other missing
        // attribute is left out of create and write requests.
        s_notnulAttrSet = new AttributeIdSet(
                new int[] { AttributeID.MODEL_ID,
                            AttributeID.INSTANCE_ID,
                            AttributeID.DEVICE_ID,
                            AttributeID.MODEL_CLASS,
                            AttributeID.IS_MANAGED });

        s_visiblAttrSet = new AttributeIdSet(
                new int[] { AttributeID.CONDITION,
                            AttributeID.DEVICE_ID,
                            AttributeID.INSTANCE_ID,
                            AttributeID.MODEL_NAME,
                            AttributeID.MODEL_GRANULARITY });

            // map attribute ids to the names of the TopoAttrID constants
        Field[] attrIdFields = TopoAttrID.class.getFields();
        for(Field field: attrIdFields){
            if (Integer.TYPE == field.getType()) {
                try {
                    // Field.getInt ignores its object argument for static fields. Instance fields
                    // throw and are skipped. If two constants share a value, the later field's
                    // name replaces the earlier one.
                    s_attrIDs.put(Integer.valueOf(field.getInt(field)), field.getName());
                } catch (Exception e) {
                    // just don't add those
                }
            }
        }
    }

    /**
     * Return whether or not there are outstanding changes in the model.
     * @return boolean       Whether or not there are outstanding changes.
     */
    public boolean isChanged() { return m_bChanged; }

    /**
     * Save all of the new and updated nodes and edges for the given service/layout tree.
     * Assumes data model is completely defined.
     * @return boolean       Did operation succeed or fail.
     */
    protected boolean saveDataModel()
    {
        boolean bRes = false;

        // This map from temporary node id to new node id exists only during a save and is null
        // otherwise.
        m_newNodeIDMap = new HashMap<>();
        // This must run before any CI or root is created. It records each new future association's
        // id while it still refers to the temporary handles, so createAssociations can report
        // old-to-new edge ids.
        captureFutureAssociationIDs();

        final NodeData rootData = getRootServiceNodeData();
        // The root must exist in the model. Its state picks delete, create or modify.
        if (rootData.isDeletedData())
        {
            bRes = performSaveDel();
        }
        else if (rootData.isNewData())
        {
            bRes = performSaveNew();
        }
        else
        {
            bRes = performSaveMod();
        }

        // Policies are saved after the models and associations because PolicyPersistInfo needs
        // m_newNodeIDMap to translate temporary node ids into the ids the repository just
        // assigned.
        if (bRes)
        {
            bRes = savePolicies();
            // The hard purge runs even when savePolicies failed. The changed flag is cleared only
            // when every step succeeded.
            purgeDataModel(true);
        }

        m_newNodeIDMap.clear();
        m_newNodeIDMap = null;

        if (bRes)
        {
            m_bChanged = false;
        }

        return bRes;
    }

    /**
     * Perform an Modify/Save.  It is assumed that this is only called if the Root CI is not New.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean performSaveMod()
    {
        boolean bRes = false;

        bRes = true;
        if (bRes)
        {
            // The order matters. Deleted associations and groups go first. New CIs must exist
            // before associations that point at them can be created. Newly created associations
            // have their flags reset, so updateAssociations does not write them again. Node
            // attributes are written last, without the attributes excluded from s_modrwrAttrSet.
            bRes = removeAssociations();
        }
        if (bRes)
        {
            bRes = removeGroups();
        }
        if (bRes)
        {
            bRes = createComponentCIs(false);
        }
        if (bRes)
        {
            bRes = createAssociations();
        }
        if (bRes)
        {
            bRes = updateAssociations();
        }
        if (bRes)
        {
            bRes = updateCIs(s_modrwrAttrSet, null);
        }

        return bRes;
    }

    /**
     * Perform a Delete/Save. Not implemented, always fails.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean performSaveDel()
    {
        // This branch always reports failure.
        boolean bRes = false;

        return bRes;
    }

    /**
     * Perform a Create/Save. This includes processing create operations as follows:
     * 1) Create Root CI
     * 2) Create the component CIs
     * 3) Create the associations
     * 4) Create the association to the context parent, if any
     *
     * @return boolean       Did operation succeed or fail.
     */
    private boolean performSaveNew()
    {
        boolean bRes = true;
        boolean bRootWasCreated = false;

        if (bRes)
        {
            // The root service CI is created first. The component CIs and associations that follow
            // read getRootNodeID() and getRootServiceNodeData(), which only return the persisted
            // id after the root has been re-keyed.
            bRes = createRootCI();
            bRootWasCreated = bRes;
        }
        if (bRes)
        {
            bRes = createComponentCIs(true);
        }
        if (bRes)
        {
            bRes = createAssociations();
        }
        // The parent link is made only when this save actually created the root and a creation
        // context was given. A zero context id means a top-level service.
        if (bRes && bRootWasCreated && (0 != m_contextObjID))
        {
            bRes = createContextParentAssoc();
        }

        return bRes;
    }

    /**
     * Capture future IDs for new FutureAssociation objects.
     */
    private void captureFutureAssociationIDs()
    {
        for (final EdgeData edgeData : m_edgeDataList)
        {
            if (edgeData.isNewData())
            {
                final Association assoc = edgeData.getAssociation();
                if (assoc instanceof FutureAssociation)
                {
                    ((FutureAssociation) assoc).saveFutureID();
                }
            }
        }
    }

    /**
     * Create all unmapped associations in the model. Also add a listener on
     * each created relation type.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean createAssociations()
    {
        boolean bRes = false;

        final List<Association> newAssocList = new ArrayList<>();
        final AttributeUpdateList updateList
                = new AttributeUpdateList(0);

        for (EdgeData edgeData : m_edgeDataList)
        {
            if (edgeData.isNewData())
            {
            	Association assoc = edgeData.getAssociation();
                int iClassID = -1;
                NodeData bNodeData = null;
    
                boolean bLinksTemplate = false;
    
                bNodeData = m_nodeDataList.getNodeByID(assoc.getLeftMH().getModelHandle());
                // Both endpoint nodes must be in the model. An edge that touches a template node
                // is not created in the repository but still gets the defaults below.
                if (bNodeData.isTemplateData())
                {
                    bLinksTemplate = true;
                }
                bNodeData = m_nodeDataList.getNodeByID(assoc.getRightMH().getModelHandle());
                if (bNodeData.isTemplateData())
                {
                    bLinksTemplate = true;
                }
                // The default significance comes from the right node's class.
                iClassID = (Integer) bNodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
    
                if (false == bLinksTemplate)
                {
                    if (assoc instanceof FutureAssociation)
                    {
                        final FutureAssociation futureAssoc = (FutureAssociation) assoc;
                        futureAssoc.setServiceCIID(getRootServiceNodeData().getNodeID());

                        final Association realAssoc = edgeData.switchToRealAssociation();
                        newAssocList.add(realAssoc);
                        assoc = realAssoc;

                        final String strFAID = futureAssoc.getFutureID();
                        final String strRAID = EdgeData.makeEdgeID(realAssoc);
                        updateList.add(new AttributeUpdate(strFAID, strFAID, strRAID));
                    }
                    else
                    {
                        final String strFAID = EdgeData.makeEdgeID(assoc);
                        assoc.setServiceCIID(getRootServiceNodeData().getNodeID());

                        final String strRAID = EdgeData.makeEdgeID(assoc);
                        updateList.add(new AttributeUpdate(strFAID, strFAID, strRAID));
                        newAssocList.add(assoc);
                    }
                }

                assoc.setAdminStatus(AdminStatusType.OPERATIONAL);
                assoc.setImpact(0);
                // Relation type 5 never gets a default significance. -1 means no significance has
                // been set.
                if (5 != assoc.getRelationID())
                {
                    if (-1 == assoc.getSignificance())
                    {
                        assoc.setSignificance(CIClassLookup.getSignificance(
                                                                    m_localDomainID, iClassID));
                    }
                }
            }
        }

        if (newAssocList.size() < 1)
        {
            bRes = true;
        }
        else
        {
            final AssociationActionResult aar
                = m_relatRepo.createAssociations(newAssocList, m_userSecMgr, null, null);

            final List<Association> okList
                = ActionUtils.parseAssociationActionResult(aar, newAssocList
                                               , TopoResources.getStr("rel_cre_error")
                                               , TopoResources.getStr("svc_resources") , null);

            // Success is all-or-nothing. If any association fails, no edge is re-keyed or reset
            // and the save stops with false. The associations that did succeed still exist in the
            // repository.
            if (okList.size() == newAssocList.size())
            {
                for (AttributeUpdate update : updateList)
                {
                    // The edge list is keyed by edge id, and the id changed when the association
                    // became real. Removing the edge under its old id and adding it back re-keys
                    // it under the new id.
                    final EdgeData oldData
                        = m_edgeDataList.removeEdgeByID((String) update.getOldValue());
                    if (null == oldData)
                    {
                        continue;
                    }
                    m_edgeDataList.add(oldData);
                }

                bRes = true;
                for (Association assoc : okList)
                {
                    final String strID = EdgeData.makeEdgeID(assoc);
                    final EdgeData edgeData = m_edgeDataList.getEdgeByID(strID);
                    if (null != edgeData)
                    {
                        edgeData.resetStateFlags(false);
                    }
                }

                // In view mode the new associations are listened to at once.
                if (false == m_bModeEdit)
                {
                    registerAssociationListener(okList, false);
                }
                fireDataModelEvent(TopoDataEvent.DataEventID.EDGES_PERSISTED, null
                                   , 0, updateList, null, null, true);
            }
        }

        return bRes;
    }

    /**
     * Create the context-parent relation
     * @return boolean       Did operation succeed or fail.
     */
    boolean createContextParentAssoc()
    {
        boolean bRes = true;
        final CsModelHandle contextMH = new CsModelHandle(m_contextObjID);
        Model contextModel;
        {
                // test if the parent is a service CI
            final int[] attrIDs = { AttributeID.MODEL_CLASS };
            contextModel = m_modelRepo.getModel(contextMH, attrIDs, null);
        }
        // The parent becomes the new root's left side only when it is a class 5 CI. Any other
        // parent is logged and the save still succeeds, and the service stays top-level.
        if ((null != contextModel)
            && (0 == contextModel.getError())
            && (5 == ((Integer) contextModel.getAt(0)).intValue()))
        {
            final TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
            int assocType = -1;
            int relatType = -1;
            if (null != typeRepo)
            {
                relatType = typeRepo.getDefaultAssociationType(5);
                assocType = typeRepo.getRelationshipType(relatType).getSsaAssoc();
            }

            final Association assoc = new Association();
            assoc.setRelationID(assocType);
            assoc.setUsmRelatID(relatType);
            assoc.setLeftMH(contextMH);
            assoc.setRightMH(getRootServiceNodeData().getNodeModelHandle());
            assoc.setServiceCIID(m_contextObjID);

            assoc.setAdminStatus(AdminStatusType.OPERATIONAL);
            assoc.setSignificance(CIClassLookup.getSignificance(m_localDomainID
                                                                         , 5));

            final List<Association> newAssocList = new ArrayList<>();
            newAssocList.add(assoc);

            final AssociationActionResult aar
                = m_relatRepo.createAssociations(newAssocList, m_userSecMgr, null, null);

            final List<Association> okList
                = ActionUtils.parseAssociationActionResult(aar, newAssocList
                                               , TopoResources.getStr("rel_cre_error")
                                               , TopoResources.getStr("svc_resources"), null);
            bRes = okList.size() == newAssocList.size();

            return bRes;
        }
        ErrorLog.log("Context handle " + contextMH.toString() + "' does not correspond to a service CI");
        ErrorLog.log("Service will be created as TopLevel.");
            // not fatal, the service is kept without a parent
        bRes = true;

        return bRes;
    }

    /**
     * Add a listener to the passed relation types.
     * @param assocList      List of associations.
     * @param bAsync         Whether to register asynchronously or not.
     */
    protected void registerAssociationListener(final List<Association> assocList, boolean bAsync)
    {
        final Map<Integer, HashSet<CsModelHandle>> relTypeListMap = new HashMap<>();
        HashSet<CsModelHandle> typeHandleSet = null;
        for (final Association assoc : assocList)
        {
            final int relType = assoc.getRelationID();
            // Relation type 5 is skipped, matching areYouInterestedInRelation.
            if (5 == relType)
            {
                continue;
            }

            typeHandleSet = relTypeListMap.get(relType);
            if (null == typeHandleSet)
            {
                typeHandleSet = new HashSet<>();
                relTypeListMap.put(assoc.getRelationID(), typeHandleSet);
            }

            typeHandleSet.add(assoc.getLeftMH());
        }

        for (Integer relType : relTypeListMap.keySet())
        {
            typeHandleSet = relTypeListMap.get(relType);
            final List<RelationUpdateListener> listenerList = new ArrayList<>();
            final List<CsModelHandle> mhList = new ArrayList<>();
            for (CsModelHandle mh : typeHandleSet)
            {
                mhList.add(mh);
                listenerList.add(this);
            }

                // we are listening to the left side
            final List<Association[]> assocResults
                = m_relatRepo.getAssociations(relType, mhList, Side.LEFT_SIDE, bAsync, listenerList);
            digestAssocRegistration(assocResults);

            m_relatRepo.enableListener(this);
        }
    }

    /**
     * Processing of association registration. Used synchronously and asynchronously.
     */
    protected void digestAssocRegistration(final List<Association[]> assocResults)
    {
        final long lRootID = getRootNodeID();
        final AttributeUpdateList auListRC = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_ROOTCAUSE);
        final AttributeUpdateList auListAD = new AttributeUpdateList(TopoAttrID.TOPO_EDGE_ASSOC_DATA);

        for (final Association assocList[] : assocResults)
        {
            for (final Association assoc: assocList)
            {
                String assocID = null;
                EdgeData edgeData = null;

                // Edges are matched first by forward id under the current root, then by reverse
                // id. Associations that match neither are ignored.
                if (lRootID == assoc.getServiceCIID())
                {
                    assocID = EdgeData.makeEdgeID(assoc);
                    edgeData = getEdgeDataByID(assocID);
                }
                if (null == edgeData)
                {
                    assocID = EdgeData.makeReverseEdgeID(assoc);
                    edgeData = getEdgeDataByID(assocID);
                    if (null == edgeData)
                    {
                        continue;
                    }
                }

                boolean bNewValue = assoc.getRootCause();
                if (bNewValue != edgeData.getAssociation().getRootCause())
                {
                    edgeData.getAssociation().setRootCause(bNewValue);
                    auListRC.add(new AttributeUpdate(assocID, null, bNewValue));
                }

                boolean bAssocDataChanged = false;
                final long lPolicyID = assoc.getPolicyID();
                if (lPolicyID != edgeData.getAssociation().getPolicyID())
                {
                    edgeData.getAssociation().setPolicyID(lPolicyID);
                    bAssocDataChanged = true;
                }

                final int iSigValue = assoc.getSignificance();
                if (iSigValue != edgeData.getAssociation().getSignificance())
                {
                    edgeData.getAssociation().setSignificance(iSigValue);
                    bAssocDataChanged = true;
                }

                final int iImpactValue = assoc.getImpact();
                if (iImpactValue != edgeData.getAssociation().getImpact())
                {
                    edgeData.getAssociation().setImpact(iImpactValue);
                    bAssocDataChanged = true;
                }

                final int iRelevValue = assoc.getRelevance();
                if (iRelevValue != edgeData.getAssociation().getRelevance())
                {
                    edgeData.getAssociation().setRelevance(iRelevValue);
                    bAssocDataChanged = true;
                }

                if (bAssocDataChanged)
                {
                    // The value 0 only marks the edge as changed. Listeners read the data from the
                    // edge itself.
                    auListAD.add(new AttributeUpdate(assocID, null,
                                                              Integer.valueOf(0)));
                }
            }
        }

        if (auListRC.size() > 0)
        {
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                    , null, TopoAttrID.TOPO_EDGE_ROOTCAUSE
                    , auListRC, null, null, false);
        }

        if (auListAD.size() > 0)
        {
            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                    , null, TopoAttrID.TOPO_EDGE_ASSOC_DATA
                    , auListAD, null, null, false);
        }
    }

    /**
     * Remove any deleted associations.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean removeAssociations()
    {
        boolean bRes = false;

        final List<Association> delAssocList = new ArrayList<>();
        for (final EdgeData edgeData : m_edgeDataList)
        {
            if (edgeData.isDeletedData())
            {
                final Association assoc = edgeData.getAssociation();
                delAssocList.add(assoc);
            }
        }

        if (delAssocList.size() < 1)
        {
            bRes = true;
        }
        else
        {
            AssociationActionResult aar
                = m_relatRepo.destroyAssociations(delAssocList, m_userSecMgr, null, null);

            final List<Association> okList
                    = ActionUtils.parseAssociationActionResult(aar, delAssocList
                                               , TopoResources.getStr("rel_del_error")
                                               , TopoResources.getStr("svc_resources"), null);
            // Edges leave the list only when every deletion succeeded.
            if (okList.size() == delAssocList.size())
            {
                bRes = true;
                for (Association assoc : okList)
                {
                    final String strID = EdgeData.makeEdgeID(assoc);
                    m_edgeDataList.removeEdgeByID(strID);
                }
            }
        }

        return bRes;
    }

    /**
     * Update any modified associations.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean updateAssociations()
    {
        boolean bRes = false;

        final List<Association> modAssocList = new ArrayList<>();
        for (final EdgeData edgeData : m_edgeDataList)
        {
            if (edgeData.isModifiedData())
            {
                final Association assoc = edgeData.getAssociation();
                modAssocList.add(assoc);
            }
        }

        if (modAssocList.size() < 1)
        {
            bRes = true;
        }
        else
        {
            final AssociationActionResult aar
                = m_relatRepo.writeAssociations(modAssocList, m_userSecMgr, null, null, null);

            final List<Association> okList
                    = ActionUtils.parseAssociationActionResult(aar, modAssocList
                                               , TopoResources.getStr("rel_upd_error")
                                               , TopoResources.getStr("svc_resources"), null);
            if (okList.size() == modAssocList.size())
            {
                bRes = true;
                for (Association assoc : okList)
                {
                    final String strID = EdgeData.makeEdgeID(assoc);
                    final EdgeData edgeData = m_edgeDataList.getEdgeByID(strID);
                    if (null != edgeData)
                    {
                        edgeData.resetStateFlags(false);
                    }
                }
            }
        }

        return bRes;
    }

    /**
     * Destroy persisted group models that have been deleted.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean removeGroups()
    {
        boolean bRes = false;

        final List<CsModelHandle> delList = new ArrayList<>();
        for (NodeData nodeData : m_nodeDataList)
        {
            // Only persisted, deleted class 20 nodes whose device is exactly SAM_MODEL_DEVICE are
            // destroyed.
            if (nodeData.wasPersisted()
                 && nodeData.isDeletedData()
                 && (20 == ((Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS)).intValue())
                 && SAM_MODEL_DEVICE.equals(nodeData.getValueByAttrID(AttributeID.DEVICE_ID)))
            {
                delList.add(nodeData.getNodeModelHandle());
            }
        }

        if (delList.size() < 1)
        {
            bRes = true;
        }
        else
        {
            final ModelActionResults maResList = m_modelRepo.destroyModels(delList, m_userSecMgr);
            if (null == maResList)
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_mod_error"
                                                          , TopoResources.getStr("err_unknown"))
                                            , TopoResources.getStr("serv_mod_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else if ((null != maResList.errorMsg) && (maResList.errorMsg.length() > 0))
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_mod_error", maResList.errorMsg)
                                            , TopoResources.getStr("serv_mod_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * Create any unmapped nodes.
     * @param bInNewContext  The service is saved in a new context or not.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean createComponentCIs(boolean bInNewContext)
    {
        boolean bRes = false;

            // build list of new nodes to create
        final List<CIData> cidList = new ArrayList<>();
        final List<NodeData> newList = new ArrayList<>();
        final HashSet<NodeData> persSet = new HashSet<NodeData>();
        for (final NodeData nodeData : m_nodeDataList)
        {
            // Persisted nodes lose the new flag. When the root is new, every persisted node other
            // than the root is collected for the attribute write below.
            if (nodeData.wasPersisted())
            {
                nodeData.setNewData(false);
                if ((m_rootNodeData != nodeData) && bInNewContext)
                {
                    persSet.add(nodeData);
                }
                continue;
            }
            // Template nodes are never created as CIs.
            if (nodeData.isTemplateData())
            {
                nodeData.setNewData(false);
                continue;
            }

            final CIData ciData = createCIData(nodeData);
            if (null != ciData)
            {
                cidList.add(ciData);
                newList.add(nodeData);
            }
        }

        if (cidList.size() < 1)
        {
            bRes = true;
        }
        else
        {
                // create new models
            final CIData[] arrCID = new CIData[cidList.size()];
            cidList.toArray(arrCID);

            final ModelActionResults maResList = m_modelRepo.createCIs(m_localDomainID, arrCID, null);
            if (null == maResList)
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_cre_error"
                                                          , TopoResources.getStr("err_unknown"))
                                            , TopoResources.getStr("serv_cre_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else if ((null != maResList.errorMsg) && (maResList.errorMsg.length() > 0))
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_cre_error", maResList.errorMsg)
                                            , TopoResources.getStr("serv_cre_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                bRes = true;
                final AttributeUpdateList updateList = new AttributeUpdateList(AttributeID.MODEL_ID);
                for (int iResIndex = 0; iResIndex < maResList.size(); iResIndex++)
                {
                    final ModelActionResults mar = (ModelActionResults) maResList.get(iResIndex);
                    if (null == mar)
                    {
                        bRes = false;
                        continue;
                    }

                    if ((null != mar.errorMsg) && (mar.errorMsg.length() > 0))
                    {
                        bRes = false;
                        ErrorLog.log("TopoDataModel.createComponentCIs() : Error Creating CI : " + mar.errorMsg);
                        continue;
                    }

                    // Results are matched to nodes by index, so this relies on createCIs answering
                    // in the order of arrCID. A null or failed result marks the save as failed but
                    // does not stop the other nodes from being re-keyed.
                    final NodeData nodeData = newList.get(iResIndex);
                    final long lOldID = nodeData.getNodeID();
                    final long lNewID = mar.getMH().getModelHandle();
                    final AttributeUpdate attrUpdate = new AttributeUpdate(lOldID, lOldID, lNewID);
                    m_newNodeIDMap.put(lOldID, lNewID);

                        // adjust node ID in model
                    m_nodeDataList.delete(nodeData);
                    nodeData.setNodeModelHandle(mar.getMH());
                    // Re-adding a node re-keys it, so the node must never be re-keyed while the
                    // list is being iterated.
                    m_nodeDataList.add(nodeData);

                        // update node to match DB
                    final Model rootDataModel = m_modelRepo.getModel(
                                            mar.getMH(), NodeData.s_repoColumnMap.getAttrIDs(), null);
                    nodeData.updateModelData(rootDataModel, NodeData.s_repoColumnMap, getRootNodeID(), null);
                    updateList.add(attrUpdate);
                    nodeData.resetStateFlags(false);
                }

                if (updateList.size() > 0)
                {
                    fireDataModelEvent(TopoDataEvent.DataEventID.NODES_PERSISTED, null
                                       , 0, updateList, null/*objHint*/, null, true);
                }
            }
        }

        if (bRes)
        {
                // write name, category and description of the persisted nodes
                // when saved in a new context
            bRes = updateCIs(s_perupdAttrSet, persSet);
            // The nodes in persSet were written regardless of their modified flag, so they are
            // reset here rather than in updateCIs.
            if (bRes)
            {
                for (NodeData nodeData : persSet)
                {
                    nodeData.setModifiedData(false);
                }
            }
        }

        return bRes;
    }


    /**
     * Create an instance of CIData model from the node's attributes.
     * @param   nodeData     The node.
     * @return  CIData       New instance.
     */
    private CIData createCIData(final NodeData nodeData)
    {
        CIData ciData = new CIData();

        // The node must not be persisted yet. This is checked only when assertions are enabled.
        assert 0 == nodeData.getNodeModelHandle().getModelDomainID();

        ciData.classID = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);

        ciData.description = notNullString(nodeData.getValueByAttrID(AttributeID.MODEL_DESCRIPTION));
        ciData.category= notNullString(nodeData.getValueByAttrID(AttributeID.CATEGORY));
        ciData.ipAddress = notNullString(nodeData.getValueByAttrID(AttributeID.NETWORK_ADDRESS));
        ciData.name = notNullString(nodeData.getValueByAttrID(AttributeID.MODEL_NAME));
        ciData.vendorName = notNullString(nodeData.getValueByAttrID(AttributeID.VENDOR_NAME));
        ciData.deviceID = notNullString(nodeData.getValueByAttrID(AttributeID.DEVICE_ID));
        ciData.instanceID = notNullString(nodeData.getValueByAttrID(AttributeID.INSTANCE_ID));

        // A class 20 node whose device starts with SAM_MODEL_DEVICE and whose instance has no
        // colon after the first character gets ids built from its name. For example, name "Web
        // Tier" with instance "u1" gives device "groupname,web tier" and instance "<class
        // name>:groupname,web tier:u1".
        if ((20 == ciData.classID)
            && ciData.deviceID.startsWith(SAM_MODEL_DEVICE))
        {
            final int iColon = ciData.instanceID.indexOf(':');
            if (iColon < 1)
            {
                ciData.deviceID = "groupname," + ciData.name.toLowerCase();
                ciData.instanceID = CIClassLookup.getClassName(0
                            , 20, false)
                    + ":" + ciData.deviceID + ":" + notNullString(nodeData.getValueByAttrID(AttributeID.INSTANCE_ID));

                nodeData.updateValue(AttributeID.DEVICE_ID, ciData.deviceID, -1L);
                nodeData.updateValue(AttributeID.INSTANCE_ID, ciData.instanceID, -1L);
            }
        }

        return ciData;
    }

    /**
     * Create an instance of ModelCreateRequest model with all repository attributes.
     * @param  nodeData      The node.
     * @return ModelCreateRequest model creation request.
     */
    private ModelCreateRequest createMCR(NodeData nodeData)
    {
        final List<Attribute> attributeList
                = new ArrayList<>(s_modrepAttrSet.size());

        Object classVal = nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
        if (null != classVal)
        {
            // This runs first so the device and instance ids it writes into the node are picked up
            // by the attribute loop below.
            buildManualMCR((Integer) classVal, nodeData);
        }
        for (int iAttrID : s_modrepAttrSet.getAsIntArray())
        {
            Object val = nodeData.getValueByAttrID(iAttrID);

            if (null == val)
            {
                val = getDefaultAttrValue(iAttrID);
            }
            if (null != val)
            {
                final Attribute<Object> attr = new Attribute<>(iAttrID, val);
                attributeList.add(attr);
            }
        }

        // Attribute 73448 must be set, or the unboxing throws.
        final ModelCreateRequest mcReq = new ModelCreateRequest(
                 ((Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS)).intValue()
                    , m_localDomainID, attributeList);

        return mcReq;
    }

    /**
     * Set the device and instance ids of a service or group node from its name.
     * @param classVal       Class Val.
     * @param nodeData       Node data.
     */
    public static void buildManualMCR(Integer classVal, NodeData nodeData)
    {
        int iClass = classVal;

        final String strUUID = new String(UUID.randomUUID().toString());
        final String strPrefix = CIClassLookup.getClassName(0, iClass, false);
        String strID = "";

        // A service id depends only on the lowercased name, for example "Payroll" gives
        // "<prefix>:servicename,payroll". Group ids end with a random UUID, so two groups with the
        // same name get different ids. Other classes are left unchanged. The name must be
        // non-null.
        switch (iClass)
        {
        case 5:
            strID = strPrefix + ":"
                + "servicename" + ","
                + nodeData.getValueByAttrID(AttributeID.MODEL_NAME).toString().toLowerCase();

            break;

        case 20:
            strID = strPrefix + ":"
                + "groupname" + ","
                + nodeData.getValueByAttrID(AttributeID.MODEL_NAME).toString().toLowerCase() + ":"
                + strUUID;

            break;
        }

        if (strID.length() > 0)
        {
                // if name is too long, truncate
            if (strID.length() > 256)
            {
                strID = strID.substring(0, 255);
            }

            switch (iClass)
            {
            case 5:
                {
                    final String deviceID
                        = "servicename" + "," + nodeData.getValueByAttrID(
                            AttributeID.MODEL_NAME).toString().toLowerCase();
                    nodeData.updateValue(AttributeID.DEVICE_ID, deviceID, -1L);
                    nodeData.updateValue(AttributeID.INSTANCE_ID, strID, -1L);
                }
                break;

            case 20:
                {
                    final String deviceID
                        = "groupname" + "," + nodeData.getValueByAttrID(
                            AttributeID.MODEL_NAME).toString().toLowerCase();
                    nodeData.updateValue(AttributeID.DEVICE_ID, deviceID, -1L);
                    nodeData.updateValue(AttributeID.INSTANCE_ID, strID, -1L);
                }
                break;
            }
        }
    }

    /**
     * Create a new service CI.
     * @return boolean       Did operation succeed or fail.
     */
    private boolean createRootCI()
    {
        boolean bRes = false;

        final NodeData rootData = getRootServiceNodeData();
        final long oldRootID = rootData.getNodeID();

        final ModelCreateRequest mcReq = createMCR(rootData);
        final ModelActionResults maRes
            = m_modelRepo.createModel(mcReq, m_userSecMgr, m_privAppScope, m_privName);
        if (null == maRes)
        {
            WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_cre_error"
                                                          , TopoResources.getStr("err_unknown"))
                                            , TopoResources.getStr("serv_cre_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
        }
        else if ((null != maRes.errorMsg) && (maRes.errorMsg.length() > 0))
        {
            WindowUtils.showMessageDialog(null
                                           , TopoResources.getStr("serv_cre_error", maRes.errorMsg)
                                           , TopoResources.getStr("serv_cre_error_title")
                                           , JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            // The old id must be read before setNodeModelHandle replaces it, because the map goes
            // from the temporary id to the new persisted id.
            m_newNodeIDMap.put(rootData.getNodeID(), maRes.getMH().getModelHandle());
            // The root is re-keyed exactly like a component CI: it is removed under its old handle
            // and added back under the new one.
            m_nodeDataList.delete(rootData);
            rootData.setNodeModelHandle(maRes.getMH());
            m_nodeDataList.add(rootData);
            final Model rootDataModel = m_modelRepo.getModel(
                                                maRes.getMH(), NodeData.s_repoColumnMap.getAttrIDs(), null);
            // getRootNodeID() already returns the new id here because the root node has been
            // re-keyed.
            rootData.updateModelData(rootDataModel, NodeData.s_repoColumnMap, getRootNodeID(), null);
            rootData.resetStateFlags(false);

            bRes = true;
            final AttributeUpdateList updateList = new AttributeUpdateList(AttributeID.MODEL_ID);
            final AttributeUpdate attrUpdate
                    = new AttributeUpdate(oldRootID, oldRootID, rootData.getNodeID());
            updateList.add(attrUpdate);
            fireDataModelEvent(TopoDataEvent.DataEventID.NODES_PERSISTED, null, 0, updateList, null, null, true);
        }

        return bRes;
    }

    /**
     * Save the given attributes values for all the modified model CI data models.
     * @param attrIDSet Attribute ids.
     * @param nodeSet   Node set to use, or null for all modified nodes.
     * @return boolean  Did operation succeed or fail.
     */
    private boolean updateCIs(AttributeIdSet attrIDSet, HashSet<NodeData> nodeSet)
    {
        boolean bRes = false;
        final List<ModelWriteRequest> mwrList = new ArrayList<>();
        final List<NodeData> modList = new ArrayList<>();

            // build list of write requests
        if (null != nodeSet)
        {
            for (NodeData nodeData : nodeSet)
            {
                if (false == nodeData.wasPersisted())
                {
                    continue;
                }
                final ModelWriteRequest mwr = createMWR(nodeData, attrIDSet);
                if (null != mwr)
                {
                    mwrList.add(mwr);
                    modList.add(nodeData);
                }
            }
        }
        else
        {
            for (final NodeData nodeData : m_nodeDataList)
            {
                if (false == nodeData.wasPersisted() || (false == nodeData.isModifiedData()))
                {
                    continue;
                }

                final ModelWriteRequest mwr = createMWR(nodeData, attrIDSet);
                if (null != mwr)
                {
                    mwrList.add(mwr);
                    modList.add(nodeData);
                }
            }
        }

        if (mwrList.size() < 1)
        {
            bRes = true;
        }
        else
        {
                // write values
            final ModelWriteRequest[] mwrArray = new ModelWriteRequest[mwrList.size()];
            mwrList.toArray(mwrArray);
            final ModelActionResults maResList
                    = m_modelRepo.writeModels(mwrArray, m_userSecMgr, (Locale) null/*userLocale*/
                                              , m_privAppScope, m_privName);
            if (null == maResList)
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_mod_error"
                                                          , TopoResources.getStr("err_unknown"))
                                            , TopoResources.getStr("serv_mod_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else if ((null != maResList.errorMsg) && (maResList.errorMsg.length() > 0))
            {
                WindowUtils.showMessageDialog(null
                                            , TopoResources.getStr("serv_mod_error", maResList.errorMsg)
                                            , TopoResources.getStr("serv_mod_error_title")
                                            , JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                bRes = true;
                for (int iResIndex = 0; iResIndex < maResList.size(); iResIndex++)
                {
                    final ModelActionResults mar = (ModelActionResults) maResList.get(iResIndex);
                    if (null == mar)
                    {
                        bRes = false;
                        continue;
                    }

                    if ((null != mar.errorMsg) && (mar.errorMsg.length() > 0))
                    {
                        bRes = false;
                        continue;
                    }

                    // Results are matched to modList by index.
                    final NodeData nodeData = modList.get(iResIndex);
                    if (null == nodeSet) { nodeData.resetStateFlags(false); }
                }
            }
        }

        return bRes;
    }

    /**
     * Create an instance of ModelWriteRequest model with selected attributes
     * @param  nodeData      The node.
     * @param  attrIDSet     Set of attributes to write from nodeData
     * @return ModelWriteRequest, constructed from nodeData.
     */
    private ModelWriteRequest createMWR(final NodeData nodeData, AttributeIdSet attrIDSet)
    {
        final List<Attribute<Object>> attributeList
                = new ArrayList<>(attrIDSet.size());
        // Attributes with no value and no default are left out, so the write leaves them as they
        // are in the repository.
        for (int iAttrID : attrIDSet.getAsIntArray())
        {
            Object val = nodeData.getValueByAttrID(iAttrID);
            if (null == val)
            {
                val = getDefaultAttrValue(iAttrID);
            }
            if (null != val)
            {
                final Attribute<Object> attr = new Attribute<>(iAttrID, val);
                attributeList.add(attr);
            }
        }

        final ModelWriteRequest mwReq = new ModelWriteRequest(
                nodeData.getNodeModelHandle(), attributeList);

        return mwReq;
    }

    /**
     * Purge data model of any deleted edges, nodes and policies.
     * @param bHard                 Completely purge the dead.
     */
    public void purgeDataModel(boolean bHard)
    {
        purgeDeletedEdges(bHard);
        purgeDeletedNodes(bHard);
        purgePolicies(bHard);
    }

    /**
     * Purge any deleted edges form model.
     * @param bHard          Completely purge the dead.
     */
    private void purgeDeletedEdges(boolean bHard)
    {
        purgeDeletedData(m_edgeDataList, bHard);
    }

    /**
     * Purge any deleted nodes from model.
     * @param bHard          Completely purge the dead.
     */
    private void purgeDeletedNodes(boolean bHard)
    {
        purgeDeletedData(m_nodeDataList, bHard);
    }

    /**
     * Remove any deleted objects from model.
     * @param dataList       Persistable data model list.
     * @param bHard          Completely purge the dead, else only the new ones.
     */
    private void purgeDeletedData(List<?> dataList, boolean bHard)
    {
        // The loop runs backwards so removing an item does not shift the indexes still to be
        // visited. A soft purge removes only deleted items that were never persisted.
        for (int iDataIndex = dataList.size() - 1; iDataIndex >= 0; iDataIndex--)
        {
            final PersistableData modelData = (PersistableData) dataList.get(iDataIndex);
            if (modelData.isDeletedData() && (bHard || modelData.isNewData()))
            {
                dataList.remove(iDataIndex);
            }
        }
    }

    /**
     * Return suitable default value for an attribute (rudimentary).
     * @param   attrID AttrID.
     * @return  Attribute value or null if none.
     */
    protected Object getDefaultAttrValue(int attrID)
    {
        if (false == s_notnulAttrSet.contains(Integer.valueOf(attrID)))
        {
            return null;
        }

        Object val = null;

        switch (attrID)
        {
        case AttributeID.MODEL_ID:
            val = new Long(0L);
            break;
        case AttributeID.INSTANCE_ID:
            // Each call gives a new random UUID.
            val = new String(UUID.randomUUID().toString());
            break;
        case AttributeID.DEVICE_ID:
            val = SAM_MODEL_DEVICE;
            break;
        case AttributeID.MODEL_CLASS:
            val = new Long(20L);
            break;
        case AttributeID.IS_MANAGED:
            val = 0;
            break;
        case AttributeID.OFFLINE:
            val = 0;
            break;
        default:
            ErrorLog.log("getDefaultAttrValue() - missing default value.  Attr=" + Attribute.getAttrDescription(attrID));
            break;
        }

        return val;
    }

    /**
     * Set the admin status of the current service based on whether or not
     * serious problems were found with the topology.
     * @param bSeriousProblemsFound service has serious problems or not
     */
    public void markValidationStatus(boolean bSeriousProblemsFound)
    {
        final NodeData rootData = getRootServiceNodeData();
        AdminStatusType newStatus = null;
        // 76126 holds an AdminStatusType ordinal. Problems always set TESTING. Without problems,
        // only TESTING or an unknown ordinal is reset to OPERATIONAL, and any other state is kept.
        final Integer offline = (Integer) rootData.getValueByAttrID(AttributeID.OFFLINE);
        if (null == offline)
        {
            newStatus = bSeriousProblemsFound
                      ? AdminStatusType.TESTING
                      : AdminStatusType.OPERATIONAL;
        }
        else
        {
            if (bSeriousProblemsFound)
            {
                newStatus = AdminStatusType.TESTING;
            }
            else
            {
                final AdminStatusType oldStatus = AdminStatusType.fromOrdinal(offline);
                if ((AdminStatusType.TESTING == oldStatus) || (null == oldStatus))
                {
                    newStatus = AdminStatusType.OPERATIONAL;
                }
            }
        }

        if (null != newStatus)
        {
            // The root is marked modified whenever a status is assigned, even if it equals the
            // current one.
            rootData.setModifiedData(true);
            rootData.updateValue(AttributeID.OFFLINE, newStatus.ordinal(), getRootNodeID());
        }
    }

// POLICIES ----------------------------------------------------------------------------------------

    /**
     * Save all of the policies for the given service/layout tree.
     * @return boolean       Did operation succeed or fail.
     */
    protected boolean savePolicies()
    {
        boolean bRes = true;

        final PolicyPersistInfo persistInfo = new PolicyPersistInfo(m_newNodeIDMap);

        PolicyGroupContainer pgContainer = null;
        PolicyContainer pContainer = null;
        for (final NodeData nodeData : m_nodeDataList)
        {
            pgContainer = nodeData.getPolicyContainer();
            if (null == pgContainer || false == pgContainer.hasFlags())
            {
                continue;
            }

            if (false == pgContainer.addToPersistInfo(persistInfo))
            {
                bRes = false;
            }
        }

        for (final EdgeData edgeData : m_edgeDataList)
        {
            pContainer = edgeData.getPolicyData();
            if (null == pContainer || false == pContainer.hasFlags())
            {
                continue;
            }

            if (false == pContainer.addToPersistInfo(persistInfo))
            {
                bRes = false;
            }
        }

        // If collecting any container into persistInfo failed, no request is sent. Otherwise the
        // requests run in the order delete, update, create, and a failure stops the rest.
        if (bRes)
        {
            final TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
            try
            {
                if (bRes && (persistInfo.delGroupIDList.size() > 0))
                {
                    final DelPolicyGroupRes delRes
                            = handler.deletePolicyGroup(m_localDomainID, persistInfo.delGroupIDList, new ArrayList<PolicyGroupCIData>());
                    if (false == handler.isOK() ||
                        (null == delRes) ||
                        (false == delRes.isSuccess()))
                    {
                        final String strMsg = "Error";
                        ErrorLog.log("policySave - delete: " + strMsg);
                        bRes = false;
                    }
                }

                if (bRes && (persistInfo.updGroupDataList.size() > 0))
                {
                    final UpdPolicyGroupRes updRes
                            = handler.updatePolicyGroup(m_localDomainID, persistInfo.updGroupDataList);
                    if (false == handler.isOK() ||
                        (null == updRes) ||
                        (false == updRes.isSuccess()))
                    {
                        final String strMsg = "Error";
                        ErrorLog.log("policySave - update: " + strMsg);
                        bRes = false;
                    }
                }

                if (bRes && (persistInfo.creGroupDataList.size() > 0))
                {
                    final AddPolicyGroupRes addRes
                            = handler.addPolicyGroup(m_localDomainID, persistInfo.creGroupDataList);
                    if (false == handler.isOK() ||
                        (null == addRes) ||
                        (false == addRes.isSuccess()))
                    {
                        final String strMsg = "Error";
                        ErrorLog.log("policySave - create: " + strMsg);
                        bRes = false;
                    }
                    else
                    {
                        final AttributeUpdateList nodeUpdateList
                                = new AttributeUpdateList(AttributeID.TOPO_NODE_POLICY);
                        final AttributeUpdateList edgeUpdateList
                                = new AttributeUpdateList(AttributeID.TOPO_EDGE_POLICY);

                        persistInfo.resIDList = addRes.getResIDList();
                        for (int iGroup = 0; iGroup < persistInfo.resIDList.length; iGroup++)
                        {
                            // creGroupDataList and resIDList are index-aligned, so the i-th
                            // returned id belongs to the i-th group sent. An id of 0 or less means
                            // that group failed.
                            AbstractPolicyData pgData = persistInfo.creGroupDataList.get(iGroup);
                            final long newGroupID = persistInfo.resIDList[iGroup];
                            if (newGroupID > 0)
                            {
                                if (pgData instanceof OperativePolicyData)
                                {
                                    final String edgeID
                                        = EdgeData.formatEdgeID(
                                            pgData.getANodeID()
                                          , ((OperativePolicyData) pgData).getBNodeID()
                                          , AbstractPolicyTypeData.getPropagationType(pgData.getTypeID().intValue()).ordinal()
                                          , pgData.getUsmRelTypeID()
                                          , pgData.getServiceID());
                                    final AttributeUpdate attrUpdate
                                        = new AttributeUpdate(edgeID, null, null);

                                    edgeUpdateList.add(attrUpdate);
                                }
                                else if (pgData instanceof PolicyGroupData)
                                {
                                    final AttributeUpdate attrUpdate
                                        = new AttributeUpdate(pgData.getANodeID(), pgData.getGroupID(), newGroupID);
                                    nodeUpdateList.add(attrUpdate);
                                }
                                else
                                {
                                    continue;
                                }

                                pgData.adjustPersistedID(newGroupID);
                            }
                            else
                            {
                                final String strMsg = "Failed to create policy group."
                                                + " Group=" + pgData.toString();
                                ErrorLog.log("policySave - create: " + strMsg);
                                bRes = false;
                            }
                        }

                        if (nodeUpdateList.size() > 0)
                        {
                            fireDataModelEvent(TopoDataEvent.DataEventID.NODE_ATTRIBUTE_CHANGED
                                               , null, AttributeID.TOPO_NODE_POLICY, nodeUpdateList, null, null, true);
                        }
                        if (edgeUpdateList.size() > 0)
                        {
                            fireDataModelEvent(TopoDataEvent.DataEventID.EDGE_ATTRIBUTE_CHANGED
                                               , null, AttributeID.TOPO_EDGE_POLICY, edgeUpdateList, null, null, true);
                        }
                    }
                }
            }
            catch (Throwable th)
            {
                final String strMsg = "URL: " + handler.getStringURL() + "\n" + th.toString();
                ErrorLog.log("savePolicies() - failed: " + strMsg);
                bRes = false;
            }
        }

        return bRes;
    }

    /**
     * Purge data model of any deleted or non-persisted policies
     * @param bHard          Completely purge the dead.
     */
    private void purgePolicies(boolean bHard)
    {
        for (NodeData nodeData : m_nodeDataList)
        {
            PolicyGroupContainer pgContainer = nodeData.getPolicyContainer();
            if (null == pgContainer || (false == pgContainer.hasFlags()))
            {
                continue;
            }

            if (bHard)
            {
                // A hard purge replaces the container with a fresh view, or null when no groups
                // are left. A soft purge only drops containers that were both created and deleted
                // in this session.
                pgContainer = pgContainer.createView(true);
                final int nGroups = pgContainer.getPolicyGroupList().size();
                nodeData.setPolicyContainer((nGroups < 1) ? null : pgContainer);
            }
            else
            {
                pgContainer.purgeGroups();
                if (pgContainer.isDeletedData() && pgContainer.isNewData())
                {
                    nodeData.setPolicyContainer(null);
                }
            }
        }

        for (EdgeData edgeData : m_edgeDataList)
        {
            PolicyContainer pgContainer = edgeData.getPolicyData();
            if (null == pgContainer || (false == pgContainer.hasFlags()))
            {
                continue;
            }

            if (bHard)
            {
                pgContainer = pgContainer.createView(true);
                final int nGroups = pgContainer.getPolicyList().size();
                edgeData.setPolicyData((nGroups < 1) ? null : pgContainer);
            }
            else
            {
                if (pgContainer.isDeletedData() && pgContainer.isNewData())
                {
                    edgeData.setPolicyData(null);
                }
            }
        }
    }

// DEBUG -------------------------------------------------------------------------------------------

    /**
     * Dump the relevant content of the model, using throw-away layout parse.
     * @param graph          Graph being dumped.
     */
    public void debug_dump(DefaultTopoGraph graph)
    {
        DebugLog.log("\nDEBUG DUMP vvvvvvvvvvvvvvvvvvvvvvvv BEG\n");

        final TopoLayoutParser layoutParser
                = new TopoLayoutParser(TopoLayoutParser.ParseMode.SAVE_MODEL, graph);

        // createLayoutAttrs replaces m_layoutAttrs as a side effect of this dump.
        createLayoutAttrs(graph);
        layoutParser.doCapture(true, true, m_layoutAttrs);

        DebugLog.log("NODES ==========================================");
        DebugLog.log(m_nodeDataList.dump());

        DebugLog.log("EDGES ==========================================");
        DebugLog.log(m_edgeDataList.dump());

        DebugLog.log("NODE POLICIES ==================================");
        int nCount = 0;
        PolicyGroupContainer pgContainer = null;
        for (NodeData nodeData : m_nodeDataList)
        {
            pgContainer = nodeData.getPolicyContainer();
            if (null != pgContainer)
            {
                DebugLog.log(pgContainer.toString());
                nCount++;
            }
        }
        DebugLog.log("Node policy count: " + nCount + "\n");

        DebugLog.log("EDGE POLICIES ==================================");
        nCount = 0;
        PolicyContainer pContainer = null;
        for (EdgeData edgeData : m_edgeDataList)
        {
            pContainer = edgeData.getPolicyData();
            if (null != pContainer)
            {
                DebugLog.log(pContainer.toString());
                nCount++;
            }
        }
        DebugLog.log("Edge policy count: " + nCount + "\n");

        DebugLog.log("DEBUG DUMP ^^^^^^^^^^^^^^^^^^^^^^^^ END\n");
    }
}
