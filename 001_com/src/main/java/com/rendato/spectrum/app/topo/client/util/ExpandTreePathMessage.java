/*
 * Carries a tree path, optionally with a focus node, over the window bus and asks each receiving
 * ExpandTreePathListener to expand it. The constructor used decides which listener method
 * fireMessage calls, and fireMessage returns the listener's boolean answer boxed.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * fires an ExpandTreePathMessage to listeners.  
 **/

public class ExpandTreePathMessage implements WindowMessage
{
    
    // private type vars
    private TreePath treePath;
    private Object focusNode;
    /**
     * Only the two-argument setter sets this, and nothing clears it, so a later single-argument
     * setTreePath still leads to the focus-node variant.
     */
    private boolean withFocusNode=false;
    
    public ExpandTreePathMessage(TreePath treePath)
    {
        setTreePath(treePath);
    }
    
    public ExpandTreePathMessage(TreePath treePath, Object focusNode)
    {
        setTreePath(treePath, focusNode);
    }

    
    /**
     * Set the treepath
     * 
     * @param treePath
     */
    public void setTreePath(TreePath treePath )
    {
        this.treePath = treePath;
    }
    
    /**
     * Set the treepath and focus node
     * 
     * @param treePath
     * @param focusNode
     */
    public void setTreePath(TreePath treePath, Object focusNode)
    {
        this.treePath = treePath;
        this.focusNode = focusNode;
        this.withFocusNode = true;
    }
    
    public Object fireMessage(EventListener l)
    {
        // Stays null when the path is null or the listener is of another type, so those listeners
        // give no answer.
        Boolean result = null;
        if ((treePath!=null) && (l instanceof ExpandTreePathListener))
        {
        	if(withFocusNode)
            	result = (((ExpandTreePathListener)l).expandTreePathWithFocusNode(treePath, focusNode)) 
                	? Boolean.TRUE 
                			: Boolean.FALSE;
        	else 
        		result = (((ExpandTreePathListener)l).expandTreePath(treePath)) 
        			? Boolean.TRUE 
        					: Boolean.FALSE;
        }
        
        return result;
    }

}
