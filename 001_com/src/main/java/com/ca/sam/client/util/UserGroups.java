/*
 * Sorts every group returned by the global security manager into two sorted list models,
 * "available" and "selected", by checking whether the group's value for attribute id aid contains
 * entityId as a comma-separated entry. initialize looks up the manager from the given context,
 * creates both models and then runs the split. The getters return those models, so they are null
 * until an initialize call gets past the lookup. The parentOnly flag set by the four-argument
 * initialize stays in force for later calls on the same object, because the three-argument form
 * never resets it.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Splits the user groups into those that have access to an entity and
 * those that do not.
 */
public class UserGroups {

    private SortedListModel availableUserGroupsList;
    private SortedListModel selectedUserGroupsList;


    private ClientGlobalSecurityManager gSecMan;
    /**
     * False unless the four-argument initialize set it; the three-argument initialize leaves it as
     * it is.
     */
    private Boolean parentOnly = false;

    public void initialize(ApplicationContext appContext, String entityId, int aid) {

        try {
            // If this lookup throws ContextException, the models are neither created nor replaced,
            // so the results of a previous call (or null) remain.
            gSecMan =
                    (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                            "com.rendato.ClientGlobalSecurityManager", "global", appContext);
            // Fresh models on each call, so a repeated initialize drops the previous split instead
            // of adding to it.
            availableUserGroupsList = new SortedListModel();
            selectedUserGroupsList = new SortedListModel();

            displayUserGroupsAccess(entityId, aid);
        } catch (ContextException e) {
            e.printStackTrace();
        }

    }

    public void initialize(ApplicationContext appContext, String entityId, int aid, boolean parentOnly) {
        this.parentOnly = parentOnly;
        initialize(appContext, entityId, aid);
    }


    private void displayUserGroupsAccess(String entityId, int aid) {

        Map<String, Model> userGroupMap = gSecMan.getGroups();
        Set<String> ugMap = userGroupMap.keySet();
        Iterator<String> itMap = ugMap.iterator();

        while (itMap.hasNext()) {
            String name = itMap.next();
            Model userGroup = gSecMan.getGroups().get(name);

            // Cast to String; the value is either "ADMIN" or a list of entity ids separated by
            // commas.
            String accessXML = (String) userGroup.getValueByAttrID(aid);

            if (parentOnly) {
                // In parent-only mode, only groups whose access string has entityId as an entry are
                // added. The available list stays empty and ADMIN gets no special handling.
                if (("," + accessXML + ",").contains("," + entityId + ","))
                    selectedUserGroupsList.addElement(name);
            } else {

                // Admin groups are always selected, marked with a leading '*'.
                if ("ADMIN".equals(accessXML)) {
                    // The '*' prefix is part of the list element, so callers reading names from
                    // the selected list see "*name" for admin groups.
                    selectedUserGroupsList.addElement("*" + name);
                    continue;
                }
                // Entity id "0" puts every non-admin group in the available list and none in the
                // selected list.
                if (entityId.equalsIgnoreCase("0")) {
                    availableUserGroupsList.addElement(name);
                } else if (!("," + accessXML + ",").contains("," + entityId + ",")) {
                    availableUserGroupsList.addElement(name);
                } else {
                    selectedUserGroupsList.addElement(name);
                }
            }
        }
    }

    public SortedListModel getAvailableUserGroupsList() {
        return availableUserGroupsList;
    }

    public SortedListModel getSelectedUserGroupsList() {
        return selectedUserGroupsList;
    }

    /**
     * Re-runs initialize with the current parentOnly setting and returns the selected model's
     * toString, whose format comes from SortedListModel.
     */
    public String getSelectedUserGroupsList(ApplicationContext appContext, String entityId, int aid) {

        initialize(appContext, entityId, aid);

        return getSelectedUserGroupsList().toString();

    }

}
