/*
 * Wraps one CI's NodeData as a graph node and draws its state: a node image picked from severity,
 * admin status and opacity, an attached impact label, a wrapped tag, and an HTML-style tooltip
 * built from resource strings. Severity comes from getSeverityValue, where a permanent condition
 * beats a temporary one, and either beats the node data; test mode also replaces admin status and
 * impact with values derived from the temporary condition. Display flags from the
 * DisplayControlSet are cached in the m_bDF fields and refreshed through controlSetChanged.
 * setNodeData and a DefaultTopoNodeUI must be in place before any state, tag or tooltip method
 * runs, since those read the data and cast the node UI without checks.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.action.DisplayControlSet;
import com.ca.sam.client.topology.action.DisplayFeatureIDs.DFID;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI.NodeSeverity;
import com.ca.sam.client.topology.tsgraph.TintedImage.Opacity;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoAttrID;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.topology.DebugHelper;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.drawing.geometry.TSSize;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSENodeLabel;
import com.tomsawyer.graphicaldrawing.TSEObjectUI;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;
import com.tomsawyer.graphicaldrawing.ui.TSETextLabelUI;

import java.lang.reflect.Field;

import org.jdom.output.XMLOutputter;

public class DefaultTopoNode extends TSENode implements Comparable<DefaultTopoNode> {

	static final long serialVersionUID = 1;
	/**
	 * Line separator that applyTagFormatting inserts; setTag skips reformatting when the tag
	 * already contains it, and stripTagFormatting turns it back into spaces.
	 */
	private static final String STR_DEFAULT_SPLITTER = "\n";

	/**
	 * Shared by every impact label, but only read when a node is built, so updateUIPrefs affects
	 * labels created after it runs.
	 */
	private static TSEFont s_impactLabelFont;

	/**
	 * Shared outputter, used here only for escapeAttributeEntities on tag and user attribute text
	 * placed in tooltips.
	 */
	public static XMLOutputter s_xmlo = new XMLOutputter();

	/**
	 * In test mode the template flag passed to the node UI is this AND isTemplateData, so while
	 * false, test mode never draws template images.
	 */
	private static boolean s_bShowTemplatesInTest = false;

	private static final String strRowFormat = "node_ttip.row_fmt";

	/**
	 * Bit flags for formatTTipRow: LOOKUP_FIRST resolves the name through TopoResources,
	 * LOOKUP_SECOND the value, LOOKUP_NONE uses both as given; combining both bits resolves both.
	 */
	private static final int LOOKUP_NONE = 0;
	private static final int LOOKUP_FIRST = 1;
	private static final int LOOKUP_SECOND = 2;

	public static void updateUIPrefs() {
		s_impactLabelFont = TopoPref.getFont(TopoPref.EFont.font_impact_label);
	}

	/**
	 * Each node gets its own UI instance, so displayImpactLevel can recolour one node's label
	 * without touching the others.
	 */
	private static DefaultImpactLabelUI getImpactLabelUI() {
		DefaultImpactLabelUI ui = new DefaultImpactLabelUI();

		ui.setFont(s_impactLabelFont);
		ui.setTransparent(false);
		ui.setJustification(1);

		return ui;
	}

	/**
	 * PERMANENT is set by setPermCondition and updatePermUIDisplay, NORMAL by resetCondition.
	 */
	private enum UISetupMode {
		PERMANENT, NORMAL
	}

	/**
	 * For example, with LOOKUP_FIRST, nameKey "node_ttip.name" and a tag value, the name is looked
	 * up as a resource and the tag is used literally; both then fill the placeholders of the
	 * strFmt resource.
	 */
	private static String formatTTipRow(String strFmt, String nameKey, String valueKey, int lookup) {

		String[] arrWords = { 0 == (lookup & LOOKUP_FIRST) ? nameKey : TopoResources.getStr(nameKey),
				0 == (lookup & LOOKUP_SECOND) ? valueKey : TopoResources.getStr(valueKey) };

		return TopoResources.getStr(strFmt, arrWords);
	}

	// ////////////////////////////////////////////////
	// node data (object, internal)
	private UISetupMode m_uiSetupMode = UISetupMode.NORMAL;
	/**
	 * Null until setNodeData and again after clear; only getCiID and getTooltipText check for
	 * null, so every other data reader needs it set.
	 */
	private NodeData m_nodeData;

	// overrides:
	private boolean m_bHasPermCondition = false;
	/**
	 * While m_bHasPermCondition is true this severity ordinal replaces the data severity, and it
	 * wins over a temporary condition as well.
	 */
	private int m_iPermCondition = 0;
	private boolean m_bHasTempCondition = false;
	private int m_iTempCondition = 0;
	/**
	 * The dfSet handlers reset this to -100 to force one refresh; the index beside it keeps the
	 * band so colours change only when the band changes.
	 */
	private int m_iLastImpactValue = -Integer.MAX_VALUE; // something that does
														 // not occur in real
														 // data, will cause
														 // impact label updates
														 // below
	private int m_iLastImpactIndex = ImpactInfo.getImpactIndex(m_iLastImpactValue);
	/**
	 * Impact used in test mode instead of service property 0; setTempCondition sets it to severity
	 * times 10, so ordinal 3 gives 30, and UNKNOWN gives 0.
	 */
	private int m_iTempImpact = m_iLastImpactValue;
	private boolean m_bCanDropHere = true;

	// tag:
	private String m_strTagText;

	// impact label:
	private TSENodeLabel m_impactLabel;
	/**
	 * Last visibility set by a non-temporary setLabelVisibility call; adjustVisibility relies on
	 * it to restore the label after a temporary hide.
	 */
	private boolean m_bLabelVisibilityStored = true;
	private boolean m_bLabelVisibilityAllowed = true;

	/**
	 * The impact label and value flags are read here, but the severity and low-impact decal flags
	 * stay false until controlSetChanged handles them; a null hints array covers all four.
	 */
	public DefaultTopoNode(boolean bDisplayImpactLabel, DisplayControlSet dcSet) {
		m_dcSet = dcSet;
		setResizability(3);
		m_impactLabel = new ExNodeLabel();
		m_impactLabel.setText("");
		insert(m_impactLabel);
		m_impactLabel.setUI(getImpactLabelUI());
		m_impactLabel.setResizability(3);

		// These must be set before setLabelVisibility below, because mayShowImpactLabel reads
		// them.
		m_bDFNodeImpactLabel = dcSet.isOn(DFID.NODE_IMPACT_LABEL);
		m_bDFNodeImpactValue = dcSet.isOn(DFID.NODE_IMPACT_VALUE);

		setLabelVisibility(bDisplayImpactLabel, false);
	}

	/**
	 * Leaves the impact label null; setUI copes with that, but the label and state methods
	 * dereference it, so the node must not be redrawn after clear.
	 */
	@Override
	public void clear() {
		super.clear();
		m_nodeData = null;

		m_impactLabel.clear();
		m_impactLabel.dispose();
		m_impactLabel = null;
	}

	@Override
	public void setUI(TSEObjectUI nodeUI) {
		super.setUI(nodeUI);

		// The label is null after clear, so a UI change then skips recentring it.
		if (null != m_impactLabel) {
			m_impactLabel.assignCenter(0, 0);
		}
	}

	@Override
	public void setSelected(boolean bSelected) {
		super.setSelected(bSelected);
		// The border is drawn only while selected; its colour is set per severity in setNodeImage.
		TSENodeUI nodeUI = this.getNodeUI(); // returns class TSENodeUI
		nodeUI.setBorderDrawn(bSelected);
	}

	/**
	 * Orders by CI id, with explicit comparisons rather than a subtraction cast to int, which
	 * could overflow for longs; nodes without data have id -1 and sort first, and distinct nodes
	 * with equal ids compare as 0.
	 */
	public int compareTo(DefaultTopoNode other) {
		if (this.getCiID() < other.getCiID()) {
			return -1;
		}
		if (this.getCiID() > other.getCiID()) {
			return 1;
		}
		return 0;
	}

	// ///////////////////////////////////////////////////
	// node data

	/**
	 * @return the NodeData object holding the node's underlying data
	 */
	public NodeData getNodeData() {
		return m_nodeData;
	}

	/**
	 * bReadData pulls tag, position and size from the data through readInitLayoutData, which needs
	 * a non-null data argument.
	 */
	public void setNodeData(NodeData data, boolean bReadData) {
		m_nodeData = data;

		if (bReadData) {
			readInitLayoutData();
		}
	}

	public long getCiID() {
		return null == m_nodeData ? -1 : m_nodeData.getNodeID();
	}

	public String getCiClassName() {
		return CIClassLookup.getClassName(0, getCiClassID());
	}

	public boolean isLabelVisibilityAllowed() {
		return m_bLabelVisibilityAllowed;
	}

	public void setLabelVisibilityAllowed(boolean labelVisibilityAllowed) {
		this.m_bLabelVisibilityAllowed = labelVisibilityAllowed;
	}

	public boolean isCanDropHere() {
		return m_bCanDropHere;
	}

	public void setCanDropHere(boolean canDropHere) {
		this.m_bCanDropHere = canDropHere;
	}

	/**
	 * Gets the class-id of the node's associated CI.
	 */
	public int getCiClassID() {

		// The attribute must be an Integer or absent; absent gives -1.
		Integer classID = (Integer) m_nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
		return (null == classID ? -1 : classID.intValue());
	}

	// ///////////////////////////////////////////////////////////////
	// State displays
	public TSConstRect setPermCondition(int iSeverity, boolean bUpdateUI) {

		TSConstRect nodeBounds = null;

		if (false == NodeSeverity.isValidOrdinal(iSeverity)) {
			return nodeBounds;
		}

		m_iPermCondition = iSeverity;
		m_bHasPermCondition = true;
		m_uiSetupMode = UISetupMode.PERMANENT;
		setLabelVisibility(false, false);

		((DefaultTopoNodeUI) this.getNodeUI()).setColorIconMode(true);

		if (bUpdateUI) {
			nodeBounds = updateManagedStateDisplay();
		}

		return nodeBounds;
	}

	/**
	 * Does nothing and returns null when no permanent condition is set; it leaves m_uiSetupMode as
	 * it was, and the redraw now takes the normal path.
	 */
	public TSConstRect resetPermCondition(boolean bUpdateUI) {

		TSConstRect nodeBounds = null;

		if (m_bHasPermCondition) {
			((DefaultTopoNodeUI) this.getNodeUI()).setColorIconMode(false);
			setLabelVisibility(true, false);
			m_bHasPermCondition = false;

			if (bUpdateUI) {
				nodeBounds = updateManagedStateDisplay();
			}
		}

		return nodeBounds;
	}

	/**
	 * When true, getAdminStatus and getImpactValue derive their results from the temporary
	 * condition instead of the node's service properties.
	 */
	private boolean m_bTestMode = false;

	/**
	 * Notify that a temporary override condition has been set that will be used
	 * although the node is visible on the map
	 * <p>
	 * <b>Attention:</b>It is up to the caller to invoke repaint on the Chart
	 * View!
	 */
	public boolean setTempCondition(boolean bTestMode, int iSeverity, boolean bUpdateUI) {

		// An invalid severity also removes any existing temporary condition before reporting
		// failure.
		if (false == NodeSeverity.isValidOrdinal(iSeverity)) {
			resetTempCondition(false);
			return false;
		}

		m_iTempCondition = iSeverity;
		m_bHasTempCondition = true;
		m_bTestMode = bTestMode;

		if (bTestMode) {
			m_iTempImpact = NodeSeverity.UNKNOWN.ordinal() == iSeverity ? 0 : iSeverity * 10;
		}

		// UNKNOWN hides the label and stores that; any other severity asks to show it, still
		// subject to mayShowImpactLabel.
		setLabelVisibility(NodeSeverity.UNKNOWN.ordinal() != iSeverity, false);

		if (bUpdateUI) {
			updateStateDisplay();

			if (mayShowImpactLabel()) {
				updateImpactDisplay();
			}
		}

		// Returns true for any valid severity, whether or not the display was updated.
		return true;
	}

	public TSConstRect resetTempCondition(boolean bUpdateUI) {
		TSConstRect nodeBounds = null;

		// Clears test mode together with the condition; a permanent condition is left in place.
		if (m_bHasTempCondition) {
			m_bHasTempCondition = false;
			m_bTestMode = false;
			setLabelVisibility(true, false);

			if (bUpdateUI) {
				nodeBounds = updateStateDisplay();
			}
		}

		return nodeBounds;
	}

	/**
	 * Re-establish a normal UI display context for the node based on the actual
	 * (unmanaged) state of the underlying Ci.
	 */
	public TSConstRect resetCondition(boolean bUpdateUI) {
		// Unlike the two single resets, this clears both overrides without checking them and
		// leaves label visibility as it is; only the state image is redrawn.
		TSConstRect nodeBounds = null;
		m_bHasPermCondition = false;
		m_bHasTempCondition = false;
		m_bTestMode = false;
		m_uiSetupMode = UISetupMode.NORMAL;
		( (DefaultTopoNodeUI)this.getNodeUI()).setColorIconMode(false);
		if ( bUpdateUI ) {
			nodeBounds = updateStateDisplay();
		}
		return nodeBounds;
	}

	/**
	 * Renders the node at a lower level of visibility, or restores its normal
	 * visibility.
	 * 
	 */
	public void adjustVisibility(boolean bMakeLessVisible, boolean bUncoditional) {
		// A hide here is temporary, so m_bLabelVisibilityStored survives and the later restore can
		// use it.
		if (bMakeLessVisible) {
			// hide the impact label
			setLabelVisibility(false, true);
		} else {
			// restore the impact label if its visibility conditions are met
			m_impactLabel.setVisible(getLabelVisibilityConditions());
		}
		// Less visible draws at a third of full opacity; see setNodeImage below for the other
		// cases.
		setNodeImage(getSeverityValue(true), bMakeLessVisible, bUncoditional);

	}

	/**
	 * For example, with the label allowed, a label flag on, impact 5 and a stored visible flag,
	 * the label shows; impact 0 hides it.
	 */
	private boolean getLabelVisibilityConditions() {
		return mayShowImpactLabel() && getImpactValue() > 0 && m_bLabelVisibilityStored;

	}

	/**
	 * Returns false without drawing outside a DefaultTopoGraph. Otherwise: less visible gives
	 * THIRD, unconditional gives FULL, and in a non-editing graph with detail an UNKNOWN severity
	 * or MAINTENANCE admin status gives HALF; every other case gives FULL.
	 */
	private boolean setNodeImage(int iSeverity, boolean bMakeLessVisible, boolean bUnconditional) {

		if (false == getOwnerGraph() instanceof DefaultTopoGraph) {
			return false;
		}

		DefaultTopoGraph topoGraph = (DefaultTopoGraph) getOwnerGraph();
		Opacity opacity;

		if (bMakeLessVisible) {
			opacity = Opacity.THIRD;
		} else {

			if (bUnconditional) {
				opacity = Opacity.FULL;
			} else {
				if (!topoGraph.isEditing() && false != topoGraph.hasDetail()) {
					if (iSeverity == NodeSeverity.UNKNOWN.ordinal()) {
						opacity = Opacity.HALF;
					} else if (AdminStatusType.MAINTENANCE == getAdminStatus()) {
						opacity = Opacity.HALF;
					} else {
						opacity = Opacity.FULL;
					}
				} else {
					opacity = Opacity.FULL;
				}
			}
		}

		return setNodeImage(iSeverity, opacity);

	}

	private boolean setNodeImage(int iSeverity, Opacity opacity) {

		// Returns false for an invalid ordinal so callers such as updateStateDisplay report no
		// bounds.
		if (false == NodeSeverity.isValidOrdinal(iSeverity)) {
			return false;
		}

		DefaultTopoNodeUI nodeUI = (DefaultTopoNodeUI) this.getNodeUI();

		Object offline = m_nodeData.getValueByAttrID(AttributeID.OFFLINE);
		// A missing OFFLINE attribute is treated as the UNMANAGED ordinal.
		int iOffline = (null == offline ? AdminStatusType.UNMANAGED.ordinal() : ((Integer) offline).intValue());

		boolean bHasLowImpact = false;

		// Service property 10 is read only while the decal flag is on; a value above 0 marks low
		// impact.
		if (m_bDFNodeLoFiDecal) {
			Integer lowImpact = (Integer) m_nodeData.getNodeServiceProperty(10);
			bHasLowImpact = (null != lowImpact && lowImpact.intValue() > 0);
		}

		TSSize sizeDiff = nodeUI.setNodeImage(getCiClassID(), opacity,
				(m_bTestMode ? s_bShowTemplatesInTest && m_nodeData.isTemplateData() : m_nodeData.isTemplateData()),
				bHasLowImpact, NodeSeverity.fromOrdinal(iSeverity), AdminStatusType.fromOrdinal(iOffline));

		// apply size changes:
		if (null != sizeDiff) {
			this.setSize(this.getSize().getWidth() + sizeDiff.getWidth(),
					this.getSize().getHeight() + sizeDiff.getHeight());
			this.resize();
		}

		// Both selection and border colour follow severity, so a selected node's border matches
		// its state.
		TSEColor selColor = DefaultTopoNodeUI.getSelectedColor(iSeverity);
		nodeUI.setSelectedColor(selColor);
		nodeUI.setBorderColor(selColor);

		return true;
	}

	public void setImageOpacity(Opacity opacity) {
		// Applies the opacity directly, skipping the graph and editing checks of the
		// three-argument overload.
		this.setNodeImage(getSeverityValue(true), opacity);
	}

	// ///////////////////////////////////////////////////////////////
	// Initial drawing: set size, position, node tag

	public boolean readInitLayoutData() {

		String strTag = (String) m_nodeData.getValueByAttrID(AttributeID.MODEL_NAME);
		setTag(null == strTag ? "" : strTag, true);

		// node position:
		setCenterX((Double) m_nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_X));
		setCenterY((Double) m_nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_Y));

		// node size:
		Double dVal = (Double) m_nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_DX);

		if (dVal.isNaN()) {
			setResizability(3);
		} else {
			setWidth(dVal.doubleValue());
		}

		dVal = (Double) m_nodeData.getValueByAttrID(TopoAttrID.TOPO_NODE_POS_DY);

		if (dVal.isNaN()) {
			setResizability(3);
		} else {
			setHeight(dVal.doubleValue());
		}

		return true;
	}

	// ///////////////////////////////////////////////////////////////
	// Simple UI update handler for node tag text
	public TSConstRect updateNodeTag() {
		// Returns bounds only when a name is present and the formatted tag changed, so callers can
		// skip repainting otherwise.
		TSConstRect nodeBounds = null;
		String strTag = (String) m_nodeData.getValueByAttrID(AttributeID.MODEL_NAME);

		if (null != strTag && this.setTag(strTag, true)) {
			nodeBounds = getBounds();
		}
		return nodeBounds;
	}

	// ///////////////////////////////////////////////////////////////
	// Comprehensive UI update handler for drawing node status. Uses:
	// - Admin.State & Condition to set node image.
	// - Impact
	// Used as external trigger
	public TSConstRect updateManagedStateDisplay() {

		TSConstRect nodeBounds = null;

		if (m_bHasPermCondition) {
			nodeBounds = updatePermUIDisplay();
		} else {
			nodeBounds = updateNormalUIDisplay();
		}

		return nodeBounds;
	}

	private TSConstRect updatePermUIDisplay() {

		TSConstRect updateBounds = null;

		// Stored as hidden, so adjustVisibility will not bring the label back while the condition
		// holds.
		setLabelVisibility(false, false);

		updateBounds = updateStateDisplay();

		m_uiSetupMode = UISetupMode.PERMANENT;

		return updateBounds;
	}

	private void setLabelVisibility(boolean bVisible, boolean bTemporary) {

		// The label shows only when requested and allowed; temporary calls, as from
		// displayImpactLevel and adjustVisibility, leave the stored flag alone.
		m_impactLabel.setVisible(bVisible && mayShowImpactLabel());

		if (false == bTemporary) {
			m_bLabelVisibilityStored = bVisible;
		}
	}

	private boolean mayShowImpactLabel() {
		return m_bLabelVisibilityAllowed && (m_bDFNodeImpactLabel || m_bDFNodeImpactValue);
	}

	/**
	 * DIAGNOSTIC, TESTING and UNMANAGED set a temporary UNKNOWN condition, which hides the label
	 * and draws the unknown image, and skip the impact update. Other states clear the temporary
	 * condition unless in test mode and update both image and impact. If only the impact bounds
	 * are non-null, they are returned alone.
	 */
	private TSConstRect updateNormalUIDisplay() {

		TSConstRect updateBounds1 = null, updateBounds2 = null;

		AdminStatusType adminStat = getAdminStatus();

		if (DebugHelper.isDebugLevel(3)) {
			DebugLog.log(" ModelID=" + getNodeData().getValueByAttrID(AttributeID.MODEL_ID) + " Tag="
					+ m_strTagText + " adminStat=" + adminStat);
		}

		switch (adminStat) {
		case DIAGNOSTIC:
		case TESTING:
		case UNMANAGED:
			setTempCondition(false, NodeSeverity.UNKNOWN.ordinal(), false);
			updateBounds1 = updateStateDisplay();
			break;

		default:

			setLabelVisibility(true, false);
			if (false == m_bTestMode) {
				resetTempCondition(false);
			}
			updateBounds1 = updateStateDisplay();
			updateBounds2 = updateImpactDisplay();
			break;
		}

		if (null != updateBounds1 && null != updateBounds2) {
			updateBounds1.union(updateBounds2);
		} else if (null != updateBounds2) {
			updateBounds1 = updateBounds2;
		}

		return updateBounds1;
	}

	private AdminStatusType getAdminStatus() {

		AdminStatusType asType;

		// In test mode UNKNOWN maps to UNMANAGED and any other severity to OPERATIONAL; otherwise
		// service property 1 must be a non-null Integer ordinal.
		if (m_bTestMode) {
			if (m_iTempCondition == NodeSeverity.UNKNOWN.ordinal()) {
				asType = AdminStatusType.UNMANAGED;
			} else {
				asType = AdminStatusType.OPERATIONAL;
			}
		} else {
			asType = AdminStatusType.fromOrdinal((Integer) m_nodeData
					.getNodeServiceProperty(1));
		}

		return asType;
	}

	// ///////////////////////////////////////////////////////////////
	// Impact-related UI update handlers
	public TSConstRect updateImpactDisplay() {
		TSConstRect nodeBounds = null;

		// Bounds come back only when displayImpactLevel changed the label; an unchanged value
		// yields null.
		if (displayImpactLevel(getImpactValue())) {
			nodeBounds = m_impactLabel.getBounds();
		}

		return nodeBounds;
	}

	public boolean displayImpactLevel(int iImpactValue) {

		// Visibility is applied before the unchanged check, so it follows the value even when
		// nothing else is redrawn.
		setLabelVisibility(iImpactValue > 0, true);

		if (m_iLastImpactValue == iImpactValue) {
			// do nothing if display does not need any change
			return false;
		}

		int iImpactIndex = ImpactInfo.getImpactIndex(iImpactValue);
		ImpactInfo isInfo = ImpactInfo.getImpactStyleInfo(iImpactIndex);

		// Colours are reset only when the value moves to another band.
		if (m_iLastImpactIndex != iImpactIndex) {
			TSETextLabelUI ui = (TSETextLabelUI) m_impactLabel.getUI();
			ui.setFillColor(isInfo.getBackColor());
			ui.setTextColor(isInfo.getTextColor());
			m_iLastImpactIndex = iImpactIndex;
		}

		String strText = "";
		// Value mode shows override text or the number, padding one character to three, so 7
		// becomes " 7 "; label-only mode shows three spaces; with neither flag the text is empty.
		if (m_bDFNodeImpactValue) {
			strText = (null == isInfo.getTextOverr() ? String.valueOf(iImpactValue) : isInfo.getTextOverr());

			if (1 == strText.length()) {
				strText = " " + strText + " ";
			}
		} else if (m_bDFNodeImpactLabel) {

			// enables label visibility
			strText = "   ";
		}

		m_impactLabel.setText(strText);
		m_impactLabel.setTooltipText(formatImpactTTip(isInfo, iImpactValue));

		m_iLastImpactValue = iImpactValue;
		// check to see if we should hide the Impact Label
		if (m_iLastImpactValue < 1) {
			m_impactLabel.setVisible(false);
		}
		return true;
	}

	private int getImpactValue() {
		int iImpact = 0;

		if (m_bTestMode) {
			iImpact = m_iTempImpact;
		} else {
			// Service property 0 must be a non-null Integer.
			Integer impact = (Integer) m_nodeData.getNodeServiceProperty(0);
			iImpact = impact.intValue();
		}

		return iImpact;
	}

	// ///////////////////////////////////////////////////////////////
	// Simple UI update handler for state (Admin.State + Condition) drawing
	public TSConstRect updateStateDisplay() {
		TSConstRect nodeBounds = null;

		if (this.setNodeImage(getSeverityValue(true), false, false)) {
			nodeBounds = this.getBounds();
		}

		return nodeBounds;
	}

	/**
	 * Priority is permanent, then temporary, then data; with the severity flag off the data gives
	 * UNKNOWN, as does a missing CONDITION attribute.
	 */
	protected int getSeverityValue(boolean bEvaluateOverrides) {
		if (bEvaluateOverrides) {
			if (m_bHasPermCondition) {
				return m_iPermCondition;
			}

			if (m_bHasTempCondition) {
				return m_iTempCondition;
			}
		}

		Integer severity = m_bDFNodeSeverity ? (Integer) m_nodeData.getValueByAttrID(AttributeID.CONDITION)
				: Integer.valueOf(NodeSeverity.UNKNOWN.ordinal());
		return (null == severity ? NodeSeverity.UNKNOWN.ordinal() : severity.intValue());
	}

	// ///////////////////////////////////////////////////////////////
	// Tooltip display

	/**
	 * Builds the tooltip text from the info on the node
	 */
	public String getTooltipText() {
		if (null == this.getNodeData()) {
			return "";
		}

		// The owner graph must be a DefaultTopoGraph, or this cast throws.
		DefaultTopoGraph topoGraph = (DefaultTopoGraph) this.getOwnerGraph();
		String strDebugText = "0x" + Long.toHexString(getCiID()) + "(" + (getCiID() & 0x3fffffffffffL) + ")"
				+ " - " + getNodeData().getDump();
		String strRows = "";
		// Wrap line breaks are removed before escaping, so the name reads as one line.
		String strTagText = stripTagFormatting(m_strTagText);
		strTagText = s_xmlo.escapeAttributeEntities(strTagText);

		strRows += formatTTipRow(strRowFormat, "node_ttip.name", strTagText, LOOKUP_FIRST);
		strRows += formatTTipRow(strRowFormat, "node_ttip.clas", getCiClassName(), LOOKUP_FIRST);

		// Mode, severity and impact rows appear only outside editing and when the graph has
		// detail.
		if (false == topoGraph.isEditing() && topoGraph.hasDetail()) {
			AdminStatusType adminState = getAdminStatus();
			strRows += formatTTipRow(strRowFormat, "node_ttip.mode", getStateTTipText(adminState), LOOKUP_FIRST);

			// only display severity or impact-related strings if the managed
			// state indicates this
			if (AdminStatusType.isManagedStatus(adminState)) {

				if (m_bDFNodeSeverity) {
					// For class id 5 the impact row uses the band stored by the last
					// displayImpactLevel call, while quality and risk come from service properties
					// 9 and 8, which must be non-null.
					if (5 == getCiClassID()) {
						int qValue = ((Integer) m_nodeData.getNodeServiceProperty(9)).intValue();
						int rValue = ((Integer) m_nodeData.getNodeServiceProperty(8)).intValue();

						ImpactInfo iInfo = ImpactInfo.getImpactStyleInfo(m_iLastImpactIndex);
						QualityInfo qInfo = QualityInfo.getImpactStyleInfo(QualityInfo.getImpactIndex(qValue));
						RiskInfo rInfo = RiskInfo.getImpactStyleInfo(RiskInfo.getImpactIndex(rValue));

						strRows += formatTTipRow(strRowFormat, "node_ttip.impc",
								ImpactInfo.getImpactPhraseTTip(iInfo), LOOKUP_FIRST);
						strRows += formatTTipRow(strRowFormat, "node_ttip.qual",
								QualityInfo.getImpactPhraseTTip(qInfo), LOOKUP_FIRST);
						strRows += formatTTipRow(strRowFormat, "node_ttip.risk",
								RiskInfo.getImpactPhraseTTip(rInfo), LOOKUP_FIRST);
					} else {
						int iNodeSev = getSeverityValue(true);
						strRows += formatTTipRow(strRowFormat, "node_ttip.svrt",
								getSeverityTTipText(iNodeSev), LOOKUP_FIRST);
					}
				}
			}
		}

		// group nodes display their granularity
		if (5 == getCiClassID()) {
			Integer gran = (Integer) m_nodeData.getValueByAttrID(AttributeID.MODEL_GRANULARITY);
			if (gran != null) {
				String strTip = ResourceManager.formatString(TopoResources.getStr(strRowFormat),
						new Object[] { TopoResources.getStr("node_ttip.gran"),
						ResourceManager.getString("com.ca.sam.common.Granularity." + String.valueOf(gran)).toUpperCase() });
				strRows += strTip;
			}
		}

		// now check to see if any user attributes have a value
		for (int attrId = 1; attrId <= 10; attrId++) {
			String strAttr = makeUserAttributesStr(attrId);
			if (strAttr != null) {
				strRows += strAttr;
			}
		}
		
		if ( DebugHelper.isChartDebugOn() ) {
			strRows += formatTTipRow(strRowFormat, "DEBUG", strDebugText, LOOKUP_NONE);
		}

		// treat whitespace wordwrapping for tool tips
		strRows = strRows.replaceAll("\\n", " ");
		
		String strTip = TopoResources.getStr("ttip.table", strRows);

		return strTip;
	}

	/**
	 * Finds the static field USER_ATTR_n on AttributeID by reflection; any exception, such as a
	 * missing field or a non-String value, yields null so the row is skipped.
	 */
	private String makeUserAttributesStr(int attrIdx) {
		try {
			// Get the current ATTR_USER_ATTR_X
			Field field = AttributeID.class
					.getDeclaredField("USER_ATTR_" + attrIdx);
			Integer attrId = (Integer) field.get(null);

			String val = (String) m_nodeData.getValueByAttrID(attrId);
			if (val == null || val.trim().equals(""))
				return null;

			String strAttr = ResourceManager.formatString(TopoResources.getStr(strRowFormat),
					new Object[] { TopoResources.getStr("node_ttip.attr") + attrIdx, s_xmlo.escapeAttributeEntities(val) });
			return strAttr;
		} catch (Exception e) {
			return null;
		}
	}

	private String getStateTTipText(AdminStatusType adminState) {
		return TopoResources.getStr("node.state.ttip.stat.text." + adminState.ordinal());
	}

	private String getSeverityTTipText(int iNodeSeverity) {
		return TopoResources.getStr("node.state.ttip.text." + iNodeSeverity);
	}

	/**
	 * An override text gives a row without numbers; otherwise the level reads as value of 40, for
	 * example "12" and "40" are filled into node.impact.m_of_n literally before going into row 1.
	 */
	private String formatImpactTTip(ImpactInfo isInfo, int iImpactValue) {
		String strRows = "";
		String strImpactKey = isInfo.getTtipKey();

		if (null != isInfo.getTextOverr()) {
			strRows += formatTTipRow("node.impact.ttip.row1.format.na", "node.impact.level", "", LOOKUP_FIRST);
		} else {
			String strMofN = formatTTipRow("node.impact.m_of_n", String.valueOf(iImpactValue),	String.valueOf(40), LOOKUP_NONE);
			strRows += formatTTipRow("node.impact.ttip.row1.format", "node.impact.level", strMofN, LOOKUP_FIRST);
		}

		strRows += formatTTipRow("node.impact.ttip.row2.format", strImpactKey, "", LOOKUP_FIRST);

		return TopoResources.getStr("ttip.table", strRows);
	}

	// ///////////////////////////////////////////////////////////////
	// Tag-related code:
	/**
	 * Sets the tag text and wraps the text if needed
	 */
	public boolean setTag(String strTag, boolean bReformat) {

		// Wraps at 15 characters only when asked and the tag has no line break yet; strTag must be
		// non-null.
		if (bReformat && -1 == strTag.indexOf(STR_DEFAULT_SPLITTER)) {
			m_strTagText = applyTagFormatting(strTag, 15);
		} else {
			m_strTagText = strTag;
		}

		// Returning false when the text is unchanged lets updateNodeTag skip reporting bounds.
		if (m_strTagText.equals(super.getTag())) {
			return false;
		}

		super.setTag(m_strTagText);
		return true;
	}

	public String getFormattedTagText(boolean bKeepTagFormat) {
		return (bKeepTagFormat ? m_strTagText : stripTagFormatting(m_strTagText));
	}

	/**
	 * Strings up to nMax long come back unchanged. Otherwise it splits at the last space at or
	 * before nMax, else the first space after it, and repeats on the rest; for example "alpha beta
	 * gamma delta" with 15 splits at index 10 into "alpha beta\ngamma delta".
	 */
	static String applyTagFormatting(String str, int nMax) {

		if (str.length() < nMax) {
			return str;
		}

		String strSplit = "";
		int iPosAt, iPosBak, iPosFor, iPosDash, iPosDot;

		while (str.length() > nMax) {

			iPosBak = str.lastIndexOf(" ", nMax);
			iPosFor = str.indexOf(" ", nMax);

			// With no spaces left it splits once, at the first '@' (which starts the second line)
			// or else at the later of the last '-' and first '.', then stops whatever the
			// remaining length; "abcdefgh-ijklmnop.q" becomes "abcdefgh-ijklmnop\n.q".
			if (-1 == iPosFor && -1 == iPosBak) {
				iPosAt = str.indexOf("@");

				if (-1 != iPosAt) {
					strSplit += (str.substring(0, iPosAt) + STR_DEFAULT_SPLITTER);
					str = str.substring(iPosAt);
				} else {
					iPosDot = str.indexOf(".");
					iPosDash = str.lastIndexOf("-");

					if (-1 != iPosDot && -1 != iPosDash) {
						iPosAt = (iPosDash > iPosDot ? iPosDash : iPosDot);
					} else if (-1 == iPosDot) {
						iPosAt = iPosDash;
					} else if (-1 == iPosDash) {
						iPosAt = iPosDot;
					}

					if (-1 != iPosAt) {
						strSplit += (str.substring(0, iPosAt) + STR_DEFAULT_SPLITTER);
						str = str.substring(iPosAt);
					}
				}

				break;
			} else if (-1 != iPosBak) {
				// The space at the split is dropped, so lines never start with it.
				strSplit += (str.substring(0, iPosBak) + STR_DEFAULT_SPLITTER);
				str = str.substring(iPosBak + 1);
			} else {
				strSplit += (str.substring(0, iPosFor) + STR_DEFAULT_SPLITTER);
				str = str.substring(iPosFor + 1);
			}
		}

		strSplit += str;

		return strSplit;
	}

	/**
	 * " \n" is replaced first so "a \nb" becomes "a b" rather than two spaces.
	 */
	public static String stripTagFormatting(String str) {
		String strStripped = str;
		strStripped = strStripped.replaceAll(" \n", " ");
		strStripped = strStripped.replaceAll("\n ", " ");
		strStripped = strStripped.replaceAll("\n", " ");

		return strStripped;
	}

	// ////////////////////////////////////////////////////////////////////
	// control set
	private DisplayControlSet m_dcSet;

	/**
	 * Used by controlSetChanged when no hints are given, so a null hints array refreshes every
	 * flag this node handles.
	 */
	static final DFID[] s_implementedDFIDs =
	{
			// display IDs being handled:
			DFID.NODE_IMPACT_LABEL,
			DFID.NODE_IMPACT_VALUE,
			DFID.NODE_SEVERITY,
			DFID.NODE_LOFI_DECAL
	};

	/**
	 * Runs the handler for each hinted ID and returns true if any cached flag changed; unknown IDs
	 * are ignored, and a repeated ID finds nothing new the second time.
	 */
	public boolean controlSetChanged(DisplayControlSet newSet, DFID[] hints) {

		boolean bRedisplay = false;

		m_dcSet = newSet;

		if (null == hints) {
			hints = s_implementedDFIDs;
		}

		for (DFID id : hints) {
			switch (id) {
			case NODE_IMPACT_LABEL:
				bRedisplay |= dfSetNodeImpactLabel();
				break;
			case NODE_IMPACT_VALUE:
				bRedisplay |= dfSetNodeImpactValue();
				break;
			case NODE_SEVERITY:
				bRedisplay |= dfSetNodeSeverity();
				break;
			case NODE_LOFI_DECAL:
				bRedisplay |= dfSetNodeLoFiDecal();
				break;
			default:
				break;
			}
		}

		return bRedisplay;
	}

	private boolean m_bDFNodeImpactLabel = false;

	/**
	 * Resetting both cached impact fields to -100 stops displayImpactLevel from returning early on
	 * an unchanged value, so the label text and colours are rebuilt.
	 */
	private boolean dfSetNodeImpactLabel() {
		boolean bRedisplay = false;

		if (m_bDFNodeImpactLabel != m_dcSet.isOn(DFID.NODE_IMPACT_LABEL)) {
			m_bDFNodeImpactLabel = m_dcSet.isOn(DFID.NODE_IMPACT_LABEL);
			m_iLastImpactValue = -100;
			m_iLastImpactIndex = -100;
			updateManagedStateDisplay();
			bRedisplay = true;
		}
		return bRedisplay;
	}

	private boolean m_bDFNodeImpactValue = false;

	private boolean dfSetNodeImpactValue() {
		boolean bRedisplay = false;

		if (m_bDFNodeImpactValue != m_dcSet.isOn(DFID.NODE_IMPACT_VALUE)) {
			m_bDFNodeImpactValue = m_dcSet.isOn(DFID.NODE_IMPACT_VALUE);
			m_iLastImpactValue = -100; // enforce one refresh
			m_iLastImpactIndex = -100;
			
			// The stored visibility follows the new flag, so turning values off hides the label
			// until a later call shows it.
			setLabelVisibility(m_bDFNodeImpactValue, false);

			updateManagedStateDisplay();
			bRedisplay = true;
		}

		return bRedisplay;
	}

	private boolean m_bDFNodeSeverity = false;

	/**
	 * Only records the flag; the image keeps its old severity until the next state update or the
	 * caller's redisplay.
	 */
	private boolean dfSetNodeSeverity() {
		boolean bRedisplay = false;

		if (m_bDFNodeSeverity != m_dcSet.isOn(DFID.NODE_SEVERITY)) {
			m_bDFNodeSeverity = m_dcSet.isOn(DFID.NODE_SEVERITY);

			bRedisplay = true;
		}
		return bRedisplay;
	}

	private boolean m_bDFNodeLoFiDecal = false;

	private boolean dfSetNodeLoFiDecal() {
		boolean bRedisplay = false;

		if (m_bDFNodeLoFiDecal != m_dcSet.isOn(DFID.NODE_LOFI_DECAL)) {
			m_bDFNodeLoFiDecal = m_dcSet.isOn(DFID.NODE_LOFI_DECAL);
			// Redraws at once so the low-impact decal appears or disappears with the flag.
			updateManagedStateDisplay();

			bRedisplay = true;
		}
		return bRedisplay;
	}
}
