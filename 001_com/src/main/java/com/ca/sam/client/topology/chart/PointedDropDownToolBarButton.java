package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.swing.widget.JDropDownToolBarButton;
import com.ca.sam.client.topology.util.IconSet;

import javax.swing.Action;
import javax.swing.Icon;

/** 
 * This is a subclass of the JDropDownToolBarButton class, so that we
 * can define the button icons that we want, and the custom Action.
 *
 */
public class PointedDropDownToolBarButton 
	extends JDropDownToolBarButton 
{
	private static final long serialVersionUID = 1L;

	public PointedDropDownToolBarButton(Action action)
	{
		this(action, (Icon)null);
	}
	public PointedDropDownToolBarButton(Action action, IconSet iconSet)
	{
		// iconSet must be non-null. Both rollover and disabled icons come from it.
		this(action, iconSet.getIcon(IconSet.VAR.ROLLOVER), iconSet.getIcon(IconSet.VAR.DISABLED));
	}
	public PointedDropDownToolBarButton(Action action, Icon rolloverIcon)
	{
		this(action, rolloverIcon, (Icon)null);
	}
	public PointedDropDownToolBarButton(Action action, Icon rolloverIcon, Icon disabledIcon)
	{
		super(action);
		setActionCommand(action.toString()); //make the ActionCommand unique, to differentiate different buttons
		// A null icon leaves the button's default icon in place.
		if ( null != rolloverIcon )
			this.actionButton.setRolloverIcon(rolloverIcon);
		if ( null != disabledIcon )
			this.actionButton.setDisabledIcon(disabledIcon);
	}
	public void setButtonAction(Action action)
	{
		// If there is no inner button, the call does nothing, and the action field is not updated
		// either.
		if ( null != this.actionButton )
		{
			this.actionButton.setAction(action);
			// Keeps the stored action in step with the one the button fires.
			this.action = action;
			setActionCommand(action.toString());
		}
	}
}
