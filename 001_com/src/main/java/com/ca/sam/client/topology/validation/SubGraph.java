/*
 * Holds one connected component's nodes, edges and roots, and finds those roots. GraphTester fills
 * nodes and edges through addNode and addEdge, then calls findRoots, which walks the component
 * through the shared EdgeLookup and the graph's node visited flags; those flags must be cleared
 * before the call. A root passed to the constructor stays a root whatever its edges.
 */
package com.ca.sam.client.topology.validation;

import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.tomsawyer.graph.TSEdge;
import com.tomsawyer.graph.TSNode;

import java.util.HashSet;

class SubGraph
{
	HashSet<DefaultTopoNode> nodes = new HashSet<DefaultTopoNode>();
	HashSet<DefaultTopoEdge> edges = new HashSet<DefaultTopoEdge>();
	HashSet<DefaultTopoNode> roots = new HashSet<DefaultTopoNode>();
	EdgeLookup m_edgeLookup;

	HashSet<DefaultTopoNode> m_nodesToVisit; // emptied during findRoots

	public SubGraph( DefaultTopoNode root, EdgeLookup edgeLookup )
	{
		if ( null != root )
		{
			roots.add( root );
		}
		m_edgeLookup = edgeLookup;
	}

	public void dispose()
	{
		roots.clear();
		nodes.clear();
		edges.clear();
		m_edgeLookup = null;
	}

	void addNode( TSNode node )
	{
		nodes.add( (DefaultTopoNode) node );
	}

	void addEdge( TSEdge edge )
	{
		edges.add( (DefaultTopoEdge) edge );
	}

	// Call after all nodes and edges are added to the sub-graph
	void findRoots()
	{
		// Works on a copy so that nodes stays intact, and traverseFromNode removes each node it
		// reaches from the copy. With no preset root, nodes must be non-empty, or
		// iterator().next() throws.
		HashSet<DefaultTopoNode> nodesToVisit = (HashSet<DefaultTopoNode>) nodes.clone();
		m_nodesToVisit = nodesToVisit;
		DefaultTopoNode root = null;
		if ( roots.size() > 0 )
		{
			root = roots.iterator().next();
		}
		else
		{
			root = nodesToVisit.iterator().next();
		}

		while ( nodesToVisit.size() > 0 )
		{
			traverseFromNode( root );
		}
	}

	// Traverse the sub-graph, collecting nodes without incoming edges as roots
	private void traverseFromNode( TSNode node )
	{
		// A node with no incoming edges becomes a root; otherwise the walk climbs to each
		// unvisited source so that the roots above it are found. With A->B and C->B, a walk
		// starting at B climbs to A and C, and both become roots. Outgoing edges are followed
		// afterwards so that descendants are reached too.
		m_nodesToVisit.remove( node );
		node.setVisited( true );

		HashSet<TSEdge> inEdges = m_edgeLookup.getEdgeList( node, true );

		if ( inEdges.size() < 1 )  // This is a potential root
		{
			boolean bNoIncomingBoundRels = true;
			// Follow outgoing bound relations
			HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( node, false );
			for ( TSEdge edge : outEdges )
			{
                if ( edge instanceof DefaultTopoEdge )
                {
                    DefaultTopoEdge dte = (DefaultTopoEdge) edge;
                    if ( 3 == dte.getEdgeData().getAssociationType() )  // Only traverse bound relations
                    {
                        TSNode otherNode = edge.getTargetNode();
                        if ( otherNode.isVisited() )
                        {
                            continue;
                        }
                        traverseFromNode( otherNode );
                    }
                }
			}

			if ( bNoIncomingBoundRels )
			{
				roots.add( (DefaultTopoNode) node );
			}
		}
		else
		{
			for ( TSEdge edge : inEdges )
			{
				TSNode otherNode = edge.getSourceNode();
				if ( otherNode.isVisited() )
				{
					continue;
				}
				traverseFromNode( otherNode );
			}
		}

		// Now traverse associations (if any)
		HashSet<TSEdge> outEdges = m_edgeLookup.getEdgeList( node, false );
		for ( TSEdge edge : outEdges )
		{
			TSNode otherNode = edge.getTargetNode();
			if ( otherNode.isVisited() )
			{
				continue;
			}
			traverseFromNode( otherNode );
		}
	}
}
