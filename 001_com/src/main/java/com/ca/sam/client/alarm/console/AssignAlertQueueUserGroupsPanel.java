package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * EDIT User Groups Panel
 * 
 */
public class AssignAlertQueueUserGroupsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLeftRightList showHideUserGroups;
    private SortedListModel availableUserGroupsList;
    private SortedListModel selectedUserGroupsList;
    
    /**
     * Constructor 
     */
    public AssignAlertQueueUserGroupsPanel(String leftLabel, String rightLabel) {
		
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        availableUserGroupsList = new SortedListModel();
        selectedUserGroupsList = new SortedListModel();

        showHideUserGroups = new JLeftRightList(leftLabel, availableUserGroupsList,
                rightLabel, selectedUserGroupsList);
        // The "*" prefix must match the one AlertQueueUserGroups adds to groups that have access
        // to all queues.
        showHideUserGroups.setUseSelectionCriteria(true);
        showHideUserGroups.setSelectionCriteriaPrefix("*");

        Dimension ps = showHideUserGroups.getPreferredScrollerSize();
        FontMetrics fm = showHideUserGroups.getLeftJList().getFontMetrics(
                showHideUserGroups.getLeftJList().getFont());
        // The height is seven text lines in the left list's font, and the width is kept. For
        // example, a font height of 16 gives 112 pixels.
        Dimension d = new Dimension(ps.width, fm.getHeight() * 7);

        showHideUserGroups.setPreferredScrollerSize(d);
        add(showHideUserGroups);
    }
    
    /**
     * Initialize this page with related data to view user groups access for Editing an alert queue 
     */
    public void initialize(ApplicationContext appContext, String editQueueID) {
       
        	// Entries are appended to this panel's existing models, not swapped in.
        	AlertQueueUserGroups alertQueueUserGroups = new AlertQueueUserGroups();
        	alertQueueUserGroups.initialize(appContext, editQueueID);
        	// fill panel options with user groups info based on selection criteria
            for (int i = 0; i < alertQueueUserGroups.getAvailableUserGroupsList().size(); ++i) {
            	availableUserGroupsList.addElement(alertQueueUserGroups.getAvailableUserGroupsList().get(i));
            }
            for (int i = 0; i < alertQueueUserGroups.getSelectedUserGroupsList().size(); ++i) {
            	selectedUserGroupsList.addElement(alertQueueUserGroups.getSelectedUserGroupsList().get(i));
            }
        }
    
   
    /**
     * Sets whether the panel should be enable.  If its disabled, no
     * fields can be modified.
     * @param isEnabled True for enabled, else false.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
            showHideUserGroups.setEnabled(isEnabled);
        super.setEnabled(isEnabled);
    }


	/**
	 * Returns the selected user groups that are granted access to the alert queue,
	 * leaving out the preselected groups marked with the "*" prefix.
	 */
	public  ArrayList<String> getSelectedUserGroupsList() {
		ArrayList<String> sList = new ArrayList<String>();
	
		 for (int i = 0; i < selectedUserGroupsList.size(); ++i) {
			//skip entries with the prefix so the preselected groups are not collected to be assigned
			 if (selectedUserGroupsList.get(i).toString().indexOf("*") != 0 ){
				 sList.add((selectedUserGroupsList.get(i)).toString());
			 }
         }
		 return sList;
	}

	/**
	 * Returns the user groups that will not have access to the alert queue.
	 */
	public  ArrayList<String> getAvailableUserGroupsList() {
		// Unlike the selected list, no prefix filter is applied here.
		ArrayList<String> slm = new ArrayList<String>();
		 for (int i = 0; i < availableUserGroupsList.size(); ++i) {
			  slm.add((availableUserGroupsList.get(i)).toString());
         }
		 return slm;
	}
}
