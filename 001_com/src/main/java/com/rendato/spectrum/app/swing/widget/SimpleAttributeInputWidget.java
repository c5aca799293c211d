package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.IdentitySet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/* This is an input widget for the AttributeAssignmentDialog that is intended for users who do not have the necessary expertise, etc. to be
 * trusted with the entire attribute assignments. Thus by default the clear value button is not visible.
 * This is a subclass of AttributeValueInputWidget so that it can have its own ActionListeners added to the attribute combo box.
 * */

public class SimpleAttributeInputWidget extends AttributeValueInputWidget {

	private static final long serialVersionUID = 1L;

	// user can add action listener to this widget, so that when any attribute is selected from combo box, the listener can perform its
	// action; these listeners are kept here instead of being added to its attributeCB, because when a dialog contains multiple attribute
	// input widgets, these widgets may share the same combo box model
	private Set<ActionListener> cbActionListeners = new IdentitySet<ActionListener>();
	
		
	public SimpleAttributeInputWidget(ApplicationContext context) {
		super(context, false);
		// hide clear button
		clearBtn.setVisible(false);
	}
	
	/**
	 * set attribute combo box and the value widget
	 * @param attrID int attribute id
	 * @param value Object attribute value
	 */
	@Override
	public void setWidgets(int attrID, Object value) {
		super.setWidgets(attrID, value);
	}
	    	
	/**
	 * Adds a listener that is notified when the attribute combo box fires an action.
	 * The listeners are kept for the life of this widget; there is no way to remove them.
	 * @param l action listener to be applied to the attribute combo box
	 */
	public void addCBActionListener(ActionListener l) {
		// Guarded by the same lock that getCBActionListeners uses to copy the set.
		synchronized(cbActionListeners) {
			cbActionListeners.add(l);
		}
	}
		
	public void resetWidget() {
		// Needs at least one item in the combo box; index 0 on an empty JComboBox throws
		// IllegalArgumentException.
		attributeCB.setSelectedIndex(0);
	}
	
	public void clearWidgetValue() {
		clearWidgetValue(valueField);
	}
	
	/**
	 * Returns null, not an empty array, when no listener has been added, so callers must check for
	 * null.
	 */
	public ActionListener [] getCBActionListeners() {
			ActionListener [] l = null;
			
			synchronized(cbActionListeners) {
				if( cbActionListeners.size() > 0) {
					l = new ActionListener [cbActionListeners.size()];					
					l = cbActionListeners.toArray(l);					
				}
			}
			return l;
	}
	
	public JComboBox getAttributeCB() {
		return attributeCB;
	}
	
	/**
	 * Listeners added through addCBActionListener fire only for events whose source is the combo
	 * box held here at that moment.
	 */
	public void setAttributeCB(JComboBox attributeCB) {
		this.attributeCB = attributeCB;
	}
	
	public JComponent getValueComponent() {
		return valueField;
	}
	    	
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		
		if (e.getSource() == attributeCB) {
			// these listeners are usually attached to a widget that has attr combo box model pointing to other input widgets, so
			// that when any one of them is selected, the others get updated						
			ActionListener [] l = getCBActionListeners();
			for( int i = 0; (l != null) && i < l.length; i++) {
				l[i].actionPerformed(e);
			}			
		}
	}
}
