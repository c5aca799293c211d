package com.ca.sam.client.topology.tsgraph;

import com.rendato.spectrum.app.topo.common.relation.Association;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.editing.TSEEdgeCreator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
   Creates edges between two nodes in the specified parent graph (the parent graph
   must be set using the constructor).
 */
public class DefaultTopoEdgeCreator
	extends TSEEdgeCreator
{
	/**
	 * -1 marks the relationship and replaced types as unset. The edge type starts at 0 until
	 * setEdgeType is called.
	 */
	public DefaultTopoEdgeCreator(DefaultTopoGraph graph) {
		m_graph = graph;
		m_iRelatType	= -1;
		m_iReplacedType	= -1;
		}

	/**
	 * Creates an edge between the source node and target node.
	 */
	public TSEEdge addEdge(TSEGraphManager graphManager, TSENode sourceNode, TSENode targetNode)
	{
		final DefaultTopoEdge	edge;
		DefaultTopoNode			srcNode;
		DefaultTopoNode			tgtNode;
		TopoDataModel			dataModel		= m_graph.getDataModel();
		// The second-to-last argument is true only when no replaced type has been set.
		EdgeData				edgeData		= dataModel.makeEdgeData( m_iEdgeType, m_iRelatType, (srcNode = (DefaultTopoNode)sourceNode).getNodeData(), (tgtNode = (DefaultTopoNode)targetNode).getNodeData(), m_iReplacedType == -1, m_graph );

		Association					relship			= edgeData.getAssociation();
		boolean						bAdjustEdgeUILater = false;

		// The model may choose a different association or relationship type than the one
		// requested; the edge UI must then be restyled to match.
		if ( relship.getRelationID() != m_iEdgeType || relship.getUsmRelatID() != m_iRelatType ) {
			// something was changed...so we need to adjust the edge UI later to match the data
			bAdjustEdgeUILater = true;
		}

		edge							= m_graph.addEdge( srcNode, tgtNode, edgeData, false, false );

		if ( bAdjustEdgeUILater ) {
			// The restyle runs later on the Swing event thread, after this method has returned the
			// edge.
			SwingUtilities.invokeLater(	new Runnable()	{
									public void run() 	{
										edge.setAssocType( relship.getRelationID(), relship.getUsmRelatID() );
										List<DefaultTopoEdge>	edgeList	= new ArrayList<DefaultTopoEdge>();
										edgeList.add(edge);
										m_graph.updateEdgeDisplay( edgeList );
									}
								}	);

		}
		return edge;
	}

	public void setEdgeType(int iType)	{ m_iEdgeType		= iType;	}
	public int  getEdgeType()			{ return m_iEdgeType;	}
	public int  getReplacedType()		{ return m_iReplacedType;}
	public void setReplacedType(int replacedType)	{ m_iReplacedType		= replacedType;	}
	public void setRelationshipType(int iType)	{ m_iRelatType		= iType;	}

	private DefaultTopoGraph m_graph;
	private int m_iEdgeType;
	private int m_iRelatType;
	private int m_iReplacedType;

} // end of class DefaultTopoEdgeCreator
