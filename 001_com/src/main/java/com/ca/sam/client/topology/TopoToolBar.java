package com.ca.sam.client.topology;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonToggleButton;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.ca.sam.client.topology.action.ActionControl;
import com.ca.sam.client.topology.action.TopoAction;
import com.ca.sam.client.topology.util.IconSet;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * A toolbar with button that have icons. Use addButton to put the button, icon, and
 * tooltip text in the toolbar.
 */
public class TopoToolBar extends AbstractToolBar {

	private static final long serialVersionUID = 1L;
	Locale m_locale;
	ActionControl m_actionControl;
	
	/**
	 * TopoToolBar
	 */
	public TopoToolBar(Locale locale, String actionName) {
		m_locale = locale;
		// The control is looked up once by action name and handed out by getActionControl.
		m_actionControl = ActionControl.getInfo(actionName);
	}
	
	/**
	 * Add a button
	 * @param topoAction Action object that has button text and tooltip text.
	 * @param iconSet Icons for the rollover and disabled states
	 * @return Button that has been added
	 */
	public JButton addButton(
			TopoAction topoAction, 
	        IconSet iconSet) {
		JButton btn = new JCommonButton(topoAction);
		add(btn);
	    // Only the icon shows on the button. The action still provides the tooltip text.
	    btn.setHideActionText(true);
	    
	    // Change icon when rolling over
	    btn.setRolloverIcon(iconSet.getIcon(IconSet.VAR.ROLLOVER));
	    btn.setDisabledIcon(iconSet.getIcon(IconSet.VAR.DISABLED));
	    return btn;
	}
	
	/**
	 * Add a tooggle button
	 * @param topoAction Action object that has button text and tooltip text.
	 * @param iconSet Icons for the rollover, selected and disabled states
	 * @return Button that has been added
	 */
	public JToggleButton addToggleButton(TopoAction topoAction, IconSet iconSet) {
		JToggleButton btn = new JCommonToggleButton(topoAction);
	    add(btn);
	    
	    btn.setHideActionText(true);
	    
	    // Change icon when rolling over
	    btn.setRolloverIcon(iconSet.getIcon(IconSet.VAR.ROLLOVER));
	    // The selected state reuses the rollover icon, so a pressed toggle looks the same as a
	    // hovered one.
	    btn.setSelectedIcon(iconSet.getIcon(IconSet.VAR.ROLLOVER));
	    btn.setDisabledIcon(iconSet.getIcon(IconSet.VAR.DISABLED));
	    return btn;
	}
	
	public ActionControl getActionControl() {
		return m_actionControl;
	}

	/**
	 * Clicks go to each button's own TopoAction, so the toolbar itself ignores events.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
