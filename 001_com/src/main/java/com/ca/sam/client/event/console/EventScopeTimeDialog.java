/*
 * A time filter dialog for the event scope, which passes its constructor arguments and every
 * action event unchanged to TimeFilterDialog.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.ca.sam.client.util.TimeFilterDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;

/**
 * A time filter dialog for the event scope.
 */
public class EventScopeTimeDialog extends TimeFilterDialog 
{
	/**
	 * Neither field is assigned or read by the code of this class.
	 */
	JCommonButton clearButton;
	boolean isClearPressed =false;
	
    public EventScopeTimeDialog(Component parent, String title, Date startTime, Date endTime, int lastNHours)
    {
      super(parent, title, startTime, endTime, lastNHours);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {    	
    	super.actionPerformed(e);
    }
}
