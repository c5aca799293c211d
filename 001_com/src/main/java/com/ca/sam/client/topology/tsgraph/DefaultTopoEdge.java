/*
 * A graph edge between two CI nodes whose look and label follow an association type, a
 * relationship type and a set of display controls. The association type picks a row of
 * s_edgeStyleDefs for line style, color and arrow, and the relationship type is resolved through
 * the type repository for label and tooltip text. controlSetChanged passes each control to a dfSet
 * method, and each one applies it only when it differs from the m_bDF flag that records the last
 * applied state. Root-cause display swaps in a red dashed UI and keeps the normal UI in m_savedUI
 * until it is restored. The label and m_dcSet must exist before setAssocType runs, since it
 * reaches dfSetRelType, which uses both.
 */
package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMRelationshipType;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.action.DisplayControl;
import com.ca.sam.client.topology.action.DisplayControlSet;
import com.ca.sam.client.topology.action.DisplayFeatureIDs.DFID;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEEdgeLabel;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;
import com.tomsawyer.graphicaldrawing.ui.TSECurvedEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSEPolylineEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSETextLabelUI;
import com.tomsawyer.util.TSProperty;

import java.text.MessageFormat;

/**
 * Topology edge between two CI nodes. The edge look (line style, color, arrow) and its label follow the
 * association type, the relationship type and the current display controls.
 */
public class DefaultTopoEdge
		extends TSEEdge
		implements Comparable<DefaultTopoEdge>, DisplayControl
{
	// --------------------------------------------------------------------------------
	public static void updateUIPrefs()							{s_labelFont = TopoPref.getFont( TopoPref.EFont.font_edge_label );}

	/**
	 * iType indexes s_edgeStyleDefs (7 is SIMPLE_EDGE); any other value gets the SIMPLE_EDGE style.
	 */
	public static TSEPolylineEdgeUI getDefaultEdgeUI(int iType,boolean bCurved){
		TSEPolylineEdgeUI	newUI;
		// Maps any type outside 0..6 to SIMPLE_EDGE before indexing, so -1 or 9 both get row 7 and
		// never throw ArrayIndexOutOfBoundsException.
		iType	= styleIndex(iType);
		newUI	= bCurved ? new TSECurvedEdgeUI(): new TSEPolylineEdgeUI();
		newUI.setProperty(s_tspAntialiasing);
		newUI.setBendHeight					(DefaultTopoEdge.BEND_HEIGHT	);
		newUI.setBendWidth					(DefaultTopoEdge.BEND_WIDTH		);
		newUI.setLineStyle					(s_edgeStyleDefs[iType].line_style			);
		newUI.setLineColor					(s_edgeStyleDefs[iType].line_color			);
		newUI.setLineWidth					(s_edgeStyleDefs[iType].line_width			);
		newUI.setArrowType					(s_edgeStyleDefs[iType].arrow_style_draw	);
		newUI.setArrowWidth					(s_edgeStyleDefs[iType].arrow_width			);
		newUI.setArrowHeight				(s_edgeStyleDefs[iType].arrow_height		);
		newUI.setSelectedColor				(s_edgeStyleDefs[iType].line_color			);
		return newUI;
	}

	/** edge UI used while the edge is part of a root cause path; type 6 gets the animated form */
	public static TSEPolylineEdgeUI getRootCauseEdgeUI(int iType){
		TSEPolylineEdgeUI	newUI;
		// A new UI is built on every call; only type 6 passes true to ExAnimatedEdgeUI, and every
		// other setting is fixed regardless of type.
		newUI	= new ExAnimatedEdgeUI(6 == iType);
		newUI.setProperty(s_tspAntialiasing);
		newUI.setBendHeight					(DefaultTopoEdge.BEND_HEIGHT	);
		newUI.setBendWidth					(DefaultTopoEdge.BEND_WIDTH		);
		newUI.setLineStyle					(DASH		);
		newUI.setLineColor					(RED		);
		newUI.setLineWidth					(1			);
		newUI.setArrowType					(TGT_ARR	);
		newUI.setArrowWidth					(3			);
		newUI.setArrowHeight				(8			);
		newUI.setSelectedColor				(RED		);
		return newUI;
	}
	// --------------------------------------------------------------------------------
	static final long serialVersionUID = 1l;
	static private TSEFont s_labelFont;
	static private final TSProperty	s_tspAntialiasing							= new TSProperty("antiAliasing",Boolean.TRUE);

	/**
	 * One bit per relationship kind, so kinds combine with bitwise OR and test with AND.
	 */
	public static final int REL_MASK_REQU = 2;
	public static final int REL_MASK_PRED = 4;
	public static final int REL_MASK_BOUN = 8;
	public static final int REL_MASK_DEPE = 16;
	public static final int REL_MASK_CONT = 32;
	public static final int REL_MASK_AGGR = 64;
	public static final int REL_MASK_NONE = 0;
	/**
	 * 2+4+8+16+32+64 gives 126, all six kinds.
	 */
	public static final int REL_MASK_ALLR = REL_MASK_REQU | REL_MASK_PRED | REL_MASK_BOUN | REL_MASK_DEPE | REL_MASK_CONT | REL_MASK_AGGR;
	/**
	 * All kinds except CONT: 126 minus 32 gives 94; REL_MASK_ALLN holds CONT alone, so ALLP and
	 * ALLN together make ALLR.
	 */
	public static final int REL_MASK_ALLP = REL_MASK_REQU | REL_MASK_PRED | REL_MASK_BOUN | REL_MASK_DEPE | REL_MASK_AGGR;
	public static final int REL_MASK_ALLN = REL_MASK_CONT;

	/**
	 * Values passed straight to setLineStyle.
	 */
	private static final int	DOT						= 3;					// line style (custom defined)
	private static final int	DASH					= 2;
	private static final int	SOLID					= 0;

	private static final double	BEND_HEIGHT				= 5;					// edge path formatting
	private static final double	BEND_WIDTH				= 5;

	private static final TSEColor RED					= new TSEColor(255,0,0);
	private static final TSEColor DKGRAY				= new TSEColor(102,102,102);
	private static final TSEColor PURPLE				= new TSEColor(255,33,255);
	private static final TSEColor ORANGE				= new TSEColor(255,153,51);
	private static final TSEColor MAROON				= new TSEColor(153,51,51);
	private static final TSEColor BLACK					= new TSEColor(0,0,0);
	private static final TSEColor LTGRAY				= new TSEColor(204,204,204);
	private static final TSEColor BLUE					= new TSEColor(51,51,255);
	private static final TSEColor EDGE					= new TSEColor(153,153,153);


	/**
	 * Arrow codes passed to setArrowType: 0 draws none, 1 is at the source end, 2 is at the target
	 * end.
	 */
	private static final int NO_ARR = 0;
	private static final int TGT_ARR = 2;
	private static final int SRC_ARR = 1;


	// indexed by association type
	static final ESI[] s_edgeStyleDefs	= new ESI[]
	{
			//	style		color			width	arr style	arrWid	arrHt
			new ESI(DOT,	DKGRAY	,	1,		NO_ARR,		3,		8),		// association type 0
			new ESI(SOLID,	PURPLE	,	1,		TGT_ARR,	3,		8),		// association type 1
			new ESI(SOLID,	BLACK	,	1,		SRC_ARR,	9,		0),		// association type 2
			new ESI(SOLID,	MAROON	,	1,		TGT_ARR,	3,		8),		// association type 3
			new ESI(SOLID,	ORANGE	,	1,		TGT_ARR,	3,		8),		// association type 4
			new ESI(SOLID,	LTGRAY	,	1,		TGT_ARR,	3,		8),		// association type 5
			new ESI(SOLID,	BLUE	,	1,		TGT_ARR,	3,		8),		// association type 6

			// simple edge, used when the relationship type display is off
			new ESI(SOLID,	EDGE	,	1,		TGT_ARR,	3,		8)
	};

	/**
	 * Each row format is filled once with its header resource; setAssocLabel later formats it
	 * again with an empty string as argument 0 and the value as argument 1.
	 */
	static String STR_LBL_TIP_ASSOC 			= TopoResources.getStr("edge_ltip.row_format",TopoResources.getStr("edge_etip_assoc")	);
	static String STR_LBL_TIP_RELAT 			= TopoResources.getStr("edge_ltip.row_format",TopoResources.getStr("edge_etip_relat")	);
	static String STR_LBL_TIP_SIGNF 			= TopoResources.getStr("edge_ltip.row_format",TopoResources.getStr("edge_etip_signf")	);

	/**
	 * Static fields initialise in textual order and this value is not a compile-time constant, so
	 * it must stay below s_edgeStyleDefs; here it evaluates to 8 minus 1, which is 7.
	 */
	private static final int SIMPLE_EDGE 		= s_edgeStyleDefs.length-1;

	/**
	 * Creates an edge with a hidden label, using the given display controls.
	 */
	public DefaultTopoEdge(DisplayControlSet dcSet)	{
		super();
		m_dcSet 	= dcSet;

		// The label is created before setAssocType below, because setAssocType and dfSetRelType
		// style the label and set its text.
		m_label		= addLabel();
		m_label.setUI(DefaultTopoEdge.getDefaultLabelUI());

		// 0.5 places the label halfway along the edge; it starts hidden until dfSetRelType finds
		// REL_TYPE on.
		m_label.setDistanceFromSource(.5);
		m_label.setOffset(0.0,0.0);
		m_label.setResizability(3);
		m_label.setVisible(false);

		// Starts as type 0 with relationship -1, which normally resolves to no repository type, so
		// the label text falls back to the edge_labl_text.0 resource.
		setAssocType(0,-1);
	}

	/**
	 * After this the edge has no label, so later label calls such as dfSetRelType need m_label set
	 * again.
	 */
	public void clear()	{
		m_edgeData	= null;
		m_label.clear();
		m_label.dispose();
		m_label		= null;
	}

	public void setSelected(boolean bSelected) {
		super.setSelected(bSelected);

		TSEPolylineEdgeUI    edgeUI;
		edgeUI = (TSEPolylineEdgeUI)getUI();

		// Selection widens the line to 5; deselection restores the table width, which is 1 for
		// every row.
		if ( bSelected ) {
			edgeUI.setLineWidth	( 5 );
		} else {
			edgeUI.setLineWidth	( s_edgeStyleDefs[styleIndex(m_assocType)].line_width );
		}
	}

	private TSEEdgeLabel m_label;
	static private TSETextLabelUI getDefaultLabelUI()	{
		return new DefaultTopoEdgeLabelUI();
	}

	public void setEdgeData(EdgeData edgeData) {
		m_edgeData = edgeData;
		// Only root-cause display is re-evaluated here; style and label keep the current types,
		// unlike setEdgeDataAndAssocType.
		dfSetRootCause();
	}

	/** @return true if in given set*/
	private static boolean isValidAssocType(int iAssoc) {
		switch(iAssoc) {
		case 0:	return	true;
		case 1:	return	true;
		case 2:	return	true;
		case 3:	return	true;
		case 4:	return	true;
		case 5:	return	true;
		case 6:	return	true;
		}
		// Any type outside 0..6 is logged and reported invalid, which makes setAssocType drop the
		// label.
		ErrorLog.log("Unhandled relationship type. Type="+iAssoc);
		return false;
	}

	/** @return the s_edgeStyleDefs index for iAssoc; types outside the table use SIMPLE_EDGE */
	private static int styleIndex(int iAssoc) {
		return (iAssoc >= 0 && iAssoc < SIMPLE_EDGE) ? iAssoc : SIMPLE_EDGE;
	}

	public EdgeData getEdgeData() {
			return m_edgeData;
	}

	private EdgeData m_edgeData;
	public void setEdgeDataAndAssocType(EdgeData edgeData)
	{
			m_edgeData = edgeData;
			// edgeData must be non-null; edge data is stored first so dfSetRootCause afterwards
			// can read its association.
			setAssocType(edgeData.getAssociationType(),edgeData.getRelationshipType());
			dfSetRootCause();
	}

	/* set assoc type and format the edge to match */
	public void setAssocType(int iAssocType, int iRelatType)
	{
			m_assocType	= iAssocType;
			m_relatType	= iRelatType;

			// A fresh curved UI replaces any current one, including a root-cause UI, while
			// m_savedUI still holds the older UI.
			setUI( getDefaultEdgeUI	( m_assocType,true));

			if( false == isValidAssocType(m_assocType) ) {
				remove( m_label);
			} else {
				setAssocLabel();
				//set the label UI to match edge color
				TSEPolylineEdgeUI	edgeUI		= (TSEPolylineEdgeUI)getUI();
				TSETextLabelUI		ui			= (TSETextLabelUI)m_label.getLabelUI();
				ui.setBorderDrawn(false);
				ui.setBorderColor(edgeUI.getLineColor());
				ui.setTransparent(false);
				ui.setFont(s_labelFont);
				ui.setTextAntiAliasingEnabled(false);
				ui.setTextColor(edgeUI.getLineColor());
				ui.setFillColor(GraphManager.s_graphColorBG);
			}

			// Forced so style and label visibility are reapplied for the new type even if REL_TYPE
			// did not change.
			dfSetRelType(true);	// force re-compute with the new relationship type
	}

	/* sets the label text and tooltip; returns the label bounds */
	public TSConstRect setAssocLabel()
	{
			// Returns null when the label is gone, either removed by clear or never set.
			if(null==m_label)
					return null;

			String strLblTipRoot	= "edge_ltip_name.";
			String strLblTip		= TopoResources.getStr(strLblTipRoot+m_assocType);
			String strRelatName		= getRelationTypeName();
			String strTip;

			// An empty relationship name is shown in the tooltip as the edge_ltip_name.0 resource
			// text.
			if(strRelatName.length() < 1 )
				strRelatName = TopoResources.getStr(strLblTipRoot+"0");

			// Association and relationship rows are always present; the significance row appears
			// only while REL_SIGNIF is applied.
			strTip	= MessageFormat.format(STR_LBL_TIP_ASSOC,""	,strLblTip		)
					+ MessageFormat.format(STR_LBL_TIP_RELAT,""	,strRelatName	)
					+ (m_bDFRelSignif ? MessageFormat.format(STR_LBL_TIP_SIGNF,""	,getSignificance()) : "");

			strTip	= TopoResources.getStr("ttip.table",strTip);

			m_label.setText(getLabelText());
			m_label.setTooltipText(strTip);
			return m_label.getBounds();
	}

	private String getRelationTypeName() {
		String						strRelat		= "";
		// Returns an empty string when there is no default repository or the id matches no
		// relationship type, as with -1.
		TypeRepository			typeRepo		= TypeRepository.Context.getDefaultRepository();

		if ( null != typeRepo ) {
			USMRelationshipType		usmRelType	= typeRepo.getRelationshipType( m_relatType );
			if( null != usmRelType ) {
				strRelat = ResourceManager.getString( usmRelType.getI18nKeySSA() );
			}
		}
		return strRelat;
	}

	private String getLabelText() {
		String						strRelat		= getRelationTypeName();
		// With REL_NAME on and a known name, the name is shown; otherwise the per-type
		// edge_labl_text resource is used.
		String						strText			= m_dcSet.isOn(DFID.REL_NAME)&&strRelat.length()>0 ? strRelat: TopoResources.getStr("edge_labl_text"+"."+m_assocType);

		// Significance is appended only to a real name, so name X with significance 5 gives "X:5";
		// a resource fallback text never gets it.
		if(m_bDFRelSignif && strRelat.length()>0) {
			strText	+= ":"+getSignificance();
		}
		return strText;
	}

	private String getSignificance()
	{
			EdgeData edgeData = getEdgeData();
			// Without edge data the significance is an empty string rather than an exception.
			if(null==edgeData)
				return "";
			return String.valueOf(edgeData.getAssociation().getSignificance());
	}

	public int getAssocType()	{	return m_assocType;	}
	public int getRelatType()	{	return m_relatType;	}
	/**
	 * One bit per association type; type 3 gives 8 and type 0 gives 1.
	 */
	public int getAssocTypeMasked()	{	return 1 << m_assocType;	}
	private int m_assocType;
	private int m_relatType;

	public int compareTo(DefaultTopoEdge other) {
			// Both edges need DefaultTopoNode ends, as getCompKey casts them.
			return getCompKey().compareTo(other.getCompKey());
	}

	/**
	 * Both end nodes must be DefaultTopoNode. Keys compare as strings, so the order is lexical;
	 * for example, source 0x1a, target 0x2 and type 3 give "1a:2:3".
	 */
	protected String getCompKey() {
			// Hex ids compare as text, so a source id of 0x10 ("10") sorts before 0x9 ("9").
			return	Long.toHexString(((DefaultTopoNode)this.getSourceNode()).getCiID())
								+ ":" + Long.toHexString(((DefaultTopoNode)this.getTargetNode()).getCiID())
								+ ":" + Integer.toString( m_assocType );
	}

	public String getTooltipText()
	{
			String	strTip;
			// Needs edge data and DefaultTopoNode ends; the tag text of both nodes is escaped for
			// XML before it goes into the table.
			String[] arrText =
				{
					TopoResources.getStr("edge_etip.class_and_ci",((DefaultTopoNode)this.getSourceNode()).getCiClassName(),DefaultTopoNode.s_xmlo.escapeAttributeEntities(((DefaultTopoNode)this.getSourceNode()).getFormattedTagText(false))),
					TopoResources.getStr("edge_etip_verb"+"."+m_edgeData.getAssociationType(),getRelationTypeName()) + (m_bDFRelSignif?" : "+getSignificance():""),
					TopoResources.getStr("edge_etip.class_and_ci",((DefaultTopoNode)this.getTargetNode()).getCiClassName(),DefaultTopoNode.s_xmlo.escapeAttributeEntities(((DefaultTopoNode)this.getTargetNode()).getFormattedTagText(false)))
				};
			strTip	= TopoResources.getStr("edge_ttip.table_format",arrText);
		return strTip;
	}

	TSEPolylineEdgeUI m_savedUI = null;
	/** this assumes isRootCause agrees with model */
	public void setInRootCausePath(boolean isRootCause) {
		// With root-cause display off, the call does nothing unless a saved UI exists, in which
		// case it only restores it.
		if(false==m_bDFRootCause)	{
			if(null==m_savedUI) {
				return;
			} else {
				isRootCause = false;
			}
		}

		if(isRootCause) {
			// The normal UI is saved only once, so repeated calls keep it instead of saving a
			// root-cause UI.
			if(null==m_savedUI)
				m_savedUI = (TSEPolylineEdgeUI)getUI();
			TSEPolylineEdgeUI	rcUI	= getRootCauseEdgeUI(m_assocType);
			setUI(rcUI);
			if(rcUI instanceof ExAnimatedEdgeUI)
				((ExAnimatedEdgeUI)rcUI).setIndicate(true);
		} else {
			if(null!=m_savedUI) {
				// A fresh root-cause UI is built and reset, then the saved UI is put back and
				// cleared, so later calls can save again.
				TSEPolylineEdgeUI	rcUI	= getRootCauseEdgeUI(m_assocType);
				if(rcUI instanceof ExAnimatedEdgeUI)
					((ExAnimatedEdgeUI)rcUI).setIndicate(false);
				rcUI.reset();
				setUI(m_savedUI);
				m_savedUI = null;
			}
		}
	}

	// --------------------------------------------------------------------------------
	// DisplayControl
	static final DFID[] s_implementedDFIDs	= new DFID[]	{DFID.ROOT_CAUSE,DFID.REL_NAME,DFID.REL_TYPE,DFID.REL_SIGNIF};
	private DisplayControlSet m_dcSet;
	/* return true if redraw is needed */
	public boolean controlSetChanged(DisplayControlSet newSet,DFID[] hints)	{
		boolean bRedisplay = false;
		m_dcSet						= newSet;
		// A null hint list means all four controls this class handles are checked.
		if(null==hints)
			hints					= s_implementedDFIDs;
		for(DFID id:hints) {
			switch(id) {
				case REL_TYPE   :	bRedisplay |= dfSetRelType  (false); break;
				case REL_NAME  		:	bRedisplay |= dfSetRelName  (false); break;
				case REL_SIGNIF 	:	bRedisplay |= dfSetRelSignif(false); break;
				case ROOT_CAUSE :	bRedisplay |=	dfSetRootCause();	break;
				default					: break;	// ignore all other changes
			}
		}

		// Reapplying selection resets line width after a UI swap or restyle.
		if ( bRedisplay ) {
			setSelected(isSelected());
		}

		return bRedisplay;
	}

		boolean m_bDFRootCause	= false;
		boolean dfSetRootCause()
		{
			boolean bRedisplay					= false;
			boolean bTurnItOn						= m_dcSet.isOn(DFID.ROOT_CAUSE);
			if(m_bDFRootCause != bTurnItOn)
			{
				// The flag is set before entering the path, because setInRootCausePath returns
				// early while the flag is false and nothing is saved.
				if(bTurnItOn)
				{
					m_bDFRootCause	= bTurnItOn;
					// Only edges whose association is marked as root cause get the root-cause UI.
					if(null!=getEdgeData()&&getEdgeData().getAssociation().getRootCause())
						setInRootCausePath(true);
				}
				else
				{
					setInRootCausePath(false);
					m_bDFRootCause	= bTurnItOn;
				}

				bRedisplay					= true;
			}
			return bRedisplay;
		}

		boolean m_bDFRelType			= false;
		boolean dfSetRelType(boolean bForce)
		{
			boolean bRedisplay					= false;
			boolean bTurnItOn						= m_dcSet.isOn(DFID.REL_TYPE);
			if(bForce || m_bDFRelType != bTurnItOn)
			{
				// While the root-cause UI is shown, the saved UI is restyled so the restored edge
				// matches the current setting.
				TSEPolylineEdgeUI	edgeUI		=(TSEPolylineEdgeUI)((null==m_savedUI)?getUI():m_savedUI);
				if(bTurnItOn) {
					// Type display on shows the label and the per-type style; off hides the label
					// and uses the plain row 7 style.
					m_label.setVisible(true);
					edgeUI.setLineStyle			( s_edgeStyleDefs[styleIndex(m_assocType)].line_style		);
					edgeUI.setLineColor			( s_edgeStyleDefs[styleIndex(m_assocType)].line_color		);
					edgeUI.setArrowType			( s_edgeStyleDefs[styleIndex(m_assocType)].arrow_style_draw	);
					edgeUI.setSelectedColor		( edgeUI.getLineColor()							);
				} else {
					m_label.setVisible(false);
					edgeUI.setLineStyle			( s_edgeStyleDefs[SIMPLE_EDGE   ].line_style		);
					edgeUI.setLineColor			( s_edgeStyleDefs[SIMPLE_EDGE   ].line_color		);
					edgeUI.setArrowType			( s_edgeStyleDefs[SIMPLE_EDGE   ].arrow_style_draw	);
					edgeUI.setSelectedColor		( edgeUI.getLineColor()							);
				}
				m_bDFRelType					= bTurnItOn;
				bRedisplay					= true;
			}
			// Label text is refreshed even when nothing changed, so name or significance changes
			// still reach the label.
			m_label.setText(getLabelText());
			return bRedisplay;
		}

		boolean m_bDFRelName	= false;
		boolean dfSetRelName(boolean bForce)		{
			boolean bRedisplay					= false;
			boolean bTurnItOn						= m_dcSet.isOn(DFID.REL_NAME);
			// The label text changes here, but false is always returned, so REL_NAME alone never
			// requests a redisplay.
			if(bForce || m_bDFRelName != bTurnItOn)	{
				m_label.setText(getLabelText());
				m_bDFRelName	= bTurnItOn;
			}
			return bRedisplay;
		}

		boolean m_bDFRelSignif= false;
		boolean dfSetRelSignif(boolean bForce)		{
			boolean bRedisplay					= false;
			boolean bTurnItOn						= m_dcSet.isOn(DFID.REL_SIGNIF);
			if(bForce || m_bDFRelSignif != bTurnItOn)	{
				m_bDFRelSignif	= bTurnItOn;
				// The flag is updated first because setAssocLabel reads it to decide on the
				// significance row and text.
				setAssocLabel();
				bRedisplay		= true;
			}
			return bRedisplay;
		}
	// --------------------------------------------------------------------------------

} // end of class DefaultTopoEdge
