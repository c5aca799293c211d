/*
 * Menu and context-menu action that opens the escalation policies dialog over the window of the
 * component that fired it. putValue makes sure the menu name ends with an ellipsis and copies it
 * into the short description. The context hooks are empty, it supports only one context, and clone
 * returns a new instance.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class EscalationPoliciesAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction{

    private static final long serialVersionUID = 1L;

    public EscalationPoliciesAction(){
        putValue(LONG_DESCRIPTION, ResourceManager.getString(EscalationPoliciesAction.class, "tooltip"));
    }

    /**
     * For a name "Policies", both the name key and SHORT_DESCRIPTION get "Policies..."; a name
     * that already ends with "..." is stored as it is.
     */
    public void putValue(String key, Object newValue){
        if("MenuName".equals(key) || NAME.equals(key)){
            // Add ellipses 
            String name = (String) newValue;
            if(!name.endsWith("...")){
                newValue = name + "...";
            }
            
            // Set short description to the menu item Name with ellipses
            super.putValue(SHORT_DESCRIPTION, newValue);
        }
        super.putValue(key, newValue);
    }
    
    public void actionPerformed(ActionEvent e){
        // The event source must be a Component, or the cast throws.
        Component parent = WindowUtils.windowForComponent((Component) e.getSource());
        
        EscalationPoliciesDialog d = new EscalationPoliciesDialog(parent);
        d.setVisible(true);
        
    }
    //
    // Cloneable interface implementation
    //
    public Object clone(){
        // Values set through putValue on this instance are not carried over to the clone.
        return new EscalationPoliciesAction();
    }
       
    public void setContext(RenderContext context){
       
    }
    
    public boolean supportsMultipleContexts(){
        return false;
    }
    
    public List<Integer> getAttrList() {
        return null;
    }

    
}
