package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class incorporates the list of User Groups for display 
 * in the user group assignment panel.
 *
 */
public class AlertQueueUserGroups {
    private SortedListModel availableUserGroupsList;
    private SortedListModel selectedUserGroupsList;
	private ClientGlobalSecurityManager gSecMan;
	
	public void initialize(ApplicationContext appContext, String editQueueID) {
		
		try {
			// If this lookup fails, both lists stay null and the getters return null.
			gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", 
                    "global", appContext);
			// The lists are recreated on each call, so calling initialize again discards earlier
			// results.
			availableUserGroupsList = new SortedListModel();
	        selectedUserGroupsList = new SortedListModel();
			displayUserGroupsAccess(editQueueID);
		} catch (ContextException e) {
			e.printStackTrace();
		}
	}
	private void displayUserGroupsAccess(String editQueueID) {
		Map<String, Model> userGroupMap = gSecMan.getGroups();
		Set<String> ugMap = userGroupMap.keySet();
		Iterator<String> itMap = ugMap.iterator();
	
		while (itMap.hasNext()) {
			String name = itMap.next();
			//specific user group details
			Model userGroup = gSecMan.getGroups().get(name);
			// For a group that is not "ADMIN", this value must be a non-null String when an
			// existing queue is edited, because contains is called on it.
			String accessAlertQueuesXML =  (String) userGroup.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
			// ADMIN is checked first, so such groups always go to the selected side with the "*"
			// prefix, even for a new queue.
			if ("ADMIN".equals(accessAlertQueuesXML) ) {
				// groups with access to all queues are listed on the right side, marked with the prefix
				selectedUserGroupsList.addElement("*" + name);
			}	else if (editQueueID.equalsIgnoreCase("0")) {
				//create option of selection list for a new queue  when editQueueID passed in is 0
				availableUserGroupsList.addElement(name);
			} else if (!("," + accessAlertQueuesXML + ",").contains("," + editQueueID + ",")) {//editing a queue the group has no access to
				// list the group among the available ones on the left side
				availableUserGroupsList.addElement(name);
			} else {// user group has access to the alert queue during an edit  
				selectedUserGroupsList.addElement(name);
			}
		}
	}

	public SortedListModel getAvailableUserGroupsList() {
		return availableUserGroupsList;
	}

	public SortedListModel getSelectedUserGroupsList() {
		return selectedUserGroupsList;
	}
}
