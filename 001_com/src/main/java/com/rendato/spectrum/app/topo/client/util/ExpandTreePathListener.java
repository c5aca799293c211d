package com.rendato.spectrum.app.topo.client.util;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * There are two entry points, and the second also names the node to select. Both return true when
 * the event is consumed, which tells other receivers the source view has handled it.
 */
public interface ExpandTreePathListener extends EventListener {

	/**
	 * Expand the TreePath that is encapsulated in an ExpandTreeMessage. If the
	 * TreePath exists in the TopologyTree, the source view (TopologyTreeWindow)
	 * will consume the event. The parent of the TreePath is used for search.
	 * A new window that has a tree that contains the TreePath will be created&
	 * the TopologyPath will be selected. The actual processing of the Topology
	 * Path view will be handled in TopologyTreeWindow.
	 * 
	 * @param treePath if the source view does not contain this TreePath, then
	 * receivers of this event should assume that the source view handles,
	 * otherwise the receivers should assume that the source view will
	 * consume the event.
	 * 
	 * @return true if the event is consumed, otherwise false.
	 */
    public boolean expandTreePath(TreePath treePath);
  
    /**
	 * Expand the TreePath that is encapsulated in an ExpandTreeMessage. If the
	 * TreePath exists in the TopologyTree, the source view (TopologyTreeWindow)
	 * will consume the event. The parent of the TreePath is used for search.
	 * A new window that has a tree that contains the TreePath will be created
	 *  & the focusNode will be selected. The actual processing of the 
	 * Topology Path view will be handled in TopologyTreeWindow.
	 * 
	 * @param treePath if the source view does not contain this TreePath, then
	 * receivers of this event should assume that the source view handles,
	 * otherwise the receivers should assume that the source view will
	 * consume the event.
	 * @param focusNode
	 * 
	 * @return true if the event is consumed, otherwise false.
     */
    public boolean expandTreePathWithFocusNode(TreePath treePath, Object focusNode); 
    
}
