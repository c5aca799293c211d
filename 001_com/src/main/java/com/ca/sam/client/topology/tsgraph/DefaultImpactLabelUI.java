package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.ui.TSETextLabelUI;

/**
   Default UI delegate for the path label. This is the TSETextLabelUI with a few operations disabled.
   <p>
   The label UI defines the visual look and feel of the label. It also defines
   certain operations (e.g., selection) that can be performed on the label.
   @see TSETextLabel
   @see TSELabelUI
   @see TSETextLabelUI
 */
class DefaultImpactLabelUI
	extends TSETextLabelUI
{
	static final long serialVersionUID = 1l;

	/**
	 * Same as TSETextLabelUI, except that the label text can never be edited in place, because
	 * isAnnotationEditable always returns false.
	 */
	public DefaultImpactLabelUI() {	}

	/** @return false, always */
	public boolean isAnnotationEditable() { return false; }
} // end of class DefaultImpactLabelUI
