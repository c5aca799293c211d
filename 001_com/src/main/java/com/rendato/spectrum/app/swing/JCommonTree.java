package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Common tree class.  Use this instead of JTree to customize the tooltips for your tree.  For more information
 * about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JTree}.
 */
public class JCommonTree extends JTree
{

    /**
     * Constructs an empty tree.
     */
    public JCommonTree()
    {
        super();
    }

    /**
     * Constructs a Tree with each element of aValue as a child of a new root node.
     * 
     * @param aValue
     */
    public JCommonTree(Object[] aValue)
    {
        // The created root is hidden and root handles are shown, so the array elements appear as
        // top-level nodes.
        super(aValue);
    }

    /**
     * Constructs a Tree with each element of aValue as a child of a new root node.
     * 
     * @param aValue
     */
    public JCommonTree(Vector<?> aValue)
    {
        super(aValue);
    }

    /**
     * Constructs a Tree created from the aValue Hashtable, whose keys become children of a new root node.
     * 
     * @param aValue
     */
    public JCommonTree(Hashtable<?, ?> aValue)
    {
        // Children follow the Hashtable's enumeration order, not insertion order.
        super(aValue);
    }

    /**
     * Constructs a Tree with a specified root node.
     * 
     * @param aRoot
     */
    public JCommonTree(TreeNode aRoot)
    {
        super(aRoot);
    }

    /**
     * Constructs a Tree with a specified root node and indicates whether nodes that are leaves should be displayed
     * differently by the renderer.
     * 
     * @param aRoot
     * @param aAsksAllowsChildren
     */
    public JCommonTree(TreeNode aRoot, boolean aAsksAllowsChildren)
    {
        // When aAsksAllowsChildren is true, a node counts as a leaf only if it does not allow
        // children, rather than when it has none.
        super(aRoot, aAsksAllowsChildren);
    }

    /**
     * Constructs a Tree with a TreeModel.
     * 
     * @param aNewModel
     */
    public JCommonTree(TreeModel aNewModel)
    {
        super(aNewModel);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // Renderer tooltips on tree nodes reach this method only after the tree is registered with
        // ToolTipManager or given tooltip text. The look and feel check runs on every call and
        // ignores case.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
