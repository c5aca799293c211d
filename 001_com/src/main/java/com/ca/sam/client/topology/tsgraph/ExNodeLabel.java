package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.TSENodeLabel;
import com.tomsawyer.graphicaldrawing.ui.TSEImageNodeUI;

/*
* Node label placed to the right of the node's image, so that the
* image doesn't overlap the label.
*/
class ExNodeLabel extends TSENodeLabel
{
	static final long serialVersionUID = 1L;
	
	public int m_iHalfImageWidth = 0;
	
	/**
	 * Places the label beside the image, with a small gap, level with
	 * 	the top of the node.
	 */
	@Override
	public void assignCenter(double x, double y)
	{
		TSENode node = (TSENode) this.getOwner();
			
		// 0 means "not yet computed". Without an image UI nothing is cached, so the check repeats
		// on every call.
		if (0 == m_iHalfImageWidth) {
			// If need be, only incur the image retrieve cost once.
			Object nodeUI = node.getUI();
			if (! (nodeUI instanceof TSEImageNodeUI)) {
				// No image, so use the default placement.
				super.assignCenter(x, y);
				return;
			}
			TSEImageNodeUI ui = (TSEImageNodeUI) node.getUI();
			// Half the image width plus a 4-pixel gap; a 32-pixel image gives 20.
			m_iHalfImageWidth = 4 + (ui.getImage().getImage().getWidth(null) / 2);
		}
		
		// x is measured from the node's center, and y sits level with the node's top edge.
		this.center.setLocation(node.getCenterX() + m_iHalfImageWidth, node.getBounds().getTop());
	}
}
