/*
 * Contract for an event table that a wizard page reloads from a result and reads column names and
 * selected field values from.
 */
package com.ca.sam.client.event.console;

import com.ca.sam.common.event.EventResult;

import java.util.List;

import javax.swing.ListSelectionModel;

public interface EventWizardTableProvider {

	ListSelectionModel getSelectionModel();

	String getSelectedValue(String pattern, String name);

    public void updateWithResult(EventResult eventResult);
	
	public List<String> getColumnNames();

}
