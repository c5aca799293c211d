package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.util.context.RegisteredObject;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;

import java.awt.Component;
import java.util.List;

/**
 * Used to provide custom Actions for Explorer nodes.
 * Their usage is controlled by per model type registration like:<br>
 *   com.rendato.spectrum.app.topo.client.hierarchy.CustomExplorerAction.&lt;mtype>
 *   
 * Note multiple actions can be handled in a single class, although
 * you'll want different tool tip messages etc. so you may choose
 * to subclass some aspects.
 * 
 */
public class CustomExplorerAction implements RegisteredObject
{
    /**
     * Check of copy action supported
     * @return true if supports
     */
    public boolean supportsCopy()
    {
        // Defaults answer no to everything, so getCustomExplorerAction returns null for any
        // operation a subclass does not enable. Instances are created with Class.newInstance, so
        // subclasses need an accessible no-argument constructor.
        return false;
    }
    
    /**
     * Check if remove from action is supported.
     * @return true if supported
     */
    public boolean supportsRemove()
    {
        // False makes getCustomExplorerAction return null for REMOVE.
        return false;
    }
    
    /**
     * Check if delete action is supported.
     * @return true if supported
     */
    public boolean supportsDelete()
    {
        // False makes getCustomExplorerAction return null for DELETE.
        return false;
    }
    
    /**
     * Check of paste action supported
     * @return true if supports
     */
    public boolean supportsPaste()
    {
        // False makes getCustomExplorerAction return null for PASTE.
        return false;
    }
    
    /**
     * Check if node has all supported flags for copying
     * @param node The node to check
     * @return true if all supported flags enabled
     */
    public boolean canCopy(DefaultMutableAttributeTreeNode node)
    {
        // Consulted per node; the default refuses.
        return false;
    }
    
    /**
     * Check if nodes in childList can be removed from parent.
     * @param parent The hierarchy parent
     * @param childList The children
     * @return true if all supported flags enabled
     */
    public boolean canRemoveFrom(DefaultMutableAttributeTreeNode parent, List<DefaultMutableAttributeTreeNode> childList)
    {
        // One answer covers the whole child list.
        return false;
    }
    
    /**
     * Check if node can be deleted.
     * @param node The node
     * @return true if all supported flags enabled
     */
    public boolean canDelete(DefaultMutableAttributeTreeNode node)
    {
        return false;
    }
    
    /**
     * Check if objects can be pasted into the parent
     * @param parent The hierarchy parent
     * @return true if parent supports the paste into operation
     */
    public boolean canPasteInto(DefaultMutableAttributeTreeNode parent)
    {
        return false;
    }
    
    /**
     * Remove items from the parent.
     * Note that this way the code can make an operation as a transaction 
     * prior to getting all confirmations.
     * @param parent The parent hierarchy folder
     * @param childObjs The object(s) to remove
     * @param errorList Any error messages if not removed from.
     * @param parentComp The parent component if visual manipulation needed.
     * @return The objects successfully removed from.
     */
    public List<Object> doRemove(DefaultMutableAttributeTreeNode parent, List<Object> childObjs, List<String> errorList, Component parentComp)
    {
        // Returns null, not an empty list, and removes nothing.
        return null;
    }
    
    /**
     * Delete items represented by the supplied nodes.
     * @param nodes List of AttributeTreeNodes to delete.
     * @param parentComp The parent component if visual manipulation needed.
     * @return The list of error messages or null if successful.
     */
    public List<String> doDelete(List<DefaultMutableAttributeTreeNode> nodes, Component parentComp)
    {
        // Null is documented as success, so the default reports success without deleting anything.
        return null;
    }
    
    /**
     * Paste items into a parent and return list of error messages.
     * @param parent The hierarchy parent
     * @param objsToPaste The objects to paste
     * @param parentComp The parent component if visual manipulation needed.
     * @return The list of error messages or null if successful.
     */
    public List<String> doPaste(DefaultMutableAttributeTreeNode parent, List<Object> objsToPaste, Component parentComp)
    {
        // Null is documented as success, so the default reports success without pasting anything.
        return null;
    }
}
