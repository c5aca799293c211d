/*
 * Edits the search selected in the tab panel's tree by reusing the new-search builder dialog. The
 * constructor fills the inherited name, description, privilege and target-folder fields from that
 * node. For factory (non-custom) searches it also disables every component of the attribute filter
 * panel, so only the privilege can change. On OK, a factory search has its privilege written back
 * only if it differs from the starting value; a custom search is rebuilt as XML and modified in
 * place. Either way, OK then disposes the dialog.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * This is a customized search builder dialog used to edit search definitions.
 */
public class EditSearchDialog extends DefineNewSearchDialog {
    private static final long serialVersionUID = 1L;
	
    private SearchTreeNode selectedNode;
	private String initialPriv;
            
    public EditSearchDialog(Component parentComponent, AbstractSearchTreeTabPanel tabPanel,
        ApplicationContext appContext) {
        super(parentComponent, tabPanel, appContext);
    	
    	setTitle(ResourceManager.getString(EditSearchDialog.class, "title", null));

    	// Assumes the tab panel has a node selected, since the next lines read from it without a
    	// check.
    	selectedNode = tabPanel.getSelectedNode();
    	searchName = selectedNode.getName();
    	searchDesc = selectedNode.getActualSearchDesc();
        searchPriv = selectedNode.getPrivName();
    	// Keeps the starting privilege so that OK can skip the factory-search update when the user
    	// left it unchanged.
    	initialPriv = searchPriv;
    	// The node's parent folder becomes the save target, so an edited custom search stays in
    	// the same folder.
    	saveInTreeNode = (SearchTreeNode) selectedNode.getParent();
    	
    	if (selectedNode.isCustom() == false) {
    	    WindowUtils.traverseChildren(attrFilterPanel, new WindowUtils.Traverser() {
                public void processComponent(Component c) {
                    c.setEnabled(false);
                }
            }, false);
    	}    	
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            if (selectedNode.isCustom() == false) {
            	// For example, a factory search opened with privilege P and still showing P is
            	// left as it is; choosing Q calls modifyFactorySearch once.
            	if (searchPriv != null && !searchPriv.equals(initialPriv))
                	configMgr.modifyFactorySearch(selectedNode, searchPriv);
            } else {
            	String xmlString = makeSearchXML();
                // If the XML cannot be built, there is no parent folder or the name is empty,
                // nothing is saved, but the dialog is still disposed below.
                if (xmlString != null && saveInTreeNode != null && searchName.length() > 0)
                	configMgr.modifySearch(selectedNode, searchName, searchDesc,
    			    xmlString, searchPriv, saveInTreeNode);
            }
    		Disposer.dispose(this);
        } else if (e.getSource() == saveBtn) {
        	if (selectedNode.isCustom() == false) {
        		// For factory searches, Save only lets the user pick a privilege: the save dialog
        		// is created and then disabled.
        		SaveSearchDialog d = new SaveSearchDialog(this, searchName, searchDesc, searchPriv, saveInTreeNode, appContext);
                d.setIsFactoryPriv(selectedNode.isFactoryPriv());
                d.setEnabled(false);
        		d.setVisible(true);
        		// The chosen privilege is read back after setVisible returns and is applied when
        		// OK is pressed.
        		searchPriv = d.getPrivName();            	
        	} else
                super.actionPerformed(e);
        } else
            super.actionPerformed(e);
    }

    /**
     * Overrides the parent's check, so the edit dialog can always close.
     */
    protected boolean okToClose() {
        return true;
    }
}
