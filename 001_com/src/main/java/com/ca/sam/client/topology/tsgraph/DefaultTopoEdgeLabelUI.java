package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.ui.TSETextLabelUI;

/**
   Default UI delegate for the edge label. This is the TSETextLabelUI with a few operations disabled.
   <p>
   The label UI defines the visual look and feel of the label. It also defines
   certain operations (e.g., selection) that can be performed on the label.
   @see TSETextLabel
   @see TSELabelUI
   @see TSETextLabelUI
   @see DefaultTopoEdge
 */
class DefaultTopoEdgeLabelUI
	extends TSETextLabelUI
{
	static final long serialVersionUID = 1l;

	/**
	 * Same as TSETextLabelUI, except that edge label text can never be edited in place, since
	 * isAnnotationEditable always returns false.
	 */
	public DefaultTopoEdgeLabelUI() {	}

	/** @return false, always */
	public boolean isAnnotationEditable() { return false; }
} // end of class DefaultTopoEdgeLabelUI
