/*
 * A left/right list that, after its base class handles an action, asks the owning
 * ModifySchedulesDialog to recheck whether its Apply button should be enabled.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.list.JLeftRightList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

/**
 * Custom extension of JLeftRightList that notifies the
 * {@link ModifySchedulesDialog} when its contents are changed.
*/

public class ScheduleLeftRightList extends JLeftRightList implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The callback fires only when notify is true and modifyDialog is not null; otherwise the list
	 * behaves like its base class.
	 */
	boolean notify;
	ModifySchedulesDialog modifyDialog;
	
	public ScheduleLeftRightList(String leftName,
            DefaultListModel leftModel,
            String rightName,
            DefaultListModel rightModel,
            boolean notify,
            ModifySchedulesDialog modifyDialog)	{
		super(leftName, leftModel, rightName, rightModel);
		this.notify = notify;
		this.modifyDialog = modifyDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Base handling runs first, so the dialog is notified only after the action has been
		// processed.
		super.actionPerformed(e);
		if ( (modifyDialog != null) && notify) {
			modifyDialog.schedulePanelChanged();
		} 
    }
}
