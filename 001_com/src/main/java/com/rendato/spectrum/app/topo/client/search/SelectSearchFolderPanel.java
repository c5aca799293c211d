package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Provides a tree of the search folders in the search configuration
 * and returns the selected one.
 *
 */
public class SelectSearchFolderPanel extends JPanel
{
    /**
     * Fixed serial version; change it only when a serialized form must stop matching.
     */
    private static final long serialVersionUID = 1;

    /**
     * The tree model for the search configuration tree
     */
    private DefaultTreeModel folderTreeModel;

    /**
     * The JTree of available search folders
     */
    private JTree folderTree;
    
    /**
     * Internal tree node used to hold a SearchTreeNode in a normal 
     * JTree
     *
     */
    public static class FolderNode extends DefaultMutableTreeNode
    {
        private static final long serialVersionUID = 1L;
        SearchTreeNode searchNode;
        String name;
        
        FolderNode(SearchTreeNode searchNode)
        {
            this.searchNode = searchNode;
            // The name is read once, here. The value must be a String or the cast throws.
            // buildFolderTree may overwrite it when copying from another FolderNode tree.
            name = (String) searchNode.getValueByAttrID(AttributeID.MODEL_NAME);
            setAllowsChildren(searchNode.getAllowsChildren());
        }
        
        /** 
         * Returns the value for the node of the JTree
         */
        @Override
        public String toString()
        {
            // The name is used as a resource key, so the tree shows whatever ResourceManager
            // returns for it.
            return ResourceManager.getString(name, null);
        }        
    }
    
    /**
     * Constructor that builds a folder selection panel from a SearchConfigManager 
     * @param configMgr the search configuration to display
     * @param rootContext The application's root context
     * @param initialParent The parent node to initially select, or null for no initial selection
     * @param label The label for the tree
     * @param showRoot true to show the root of the tree, false to hide the root
     */
    public SelectSearchFolderPanel(SearchConfigManager configMgr, ApplicationContext rootContext, SearchTreeNode initialParent, String label, boolean showRoot)
    {
        // Passing a null folder root makes the private constructor build from the configuration
        // manager.
        this(rootContext, configMgr, null, initialParent, label, showRoot);
    }
    
    /**
     * Constructor that creates a folder selection panel from an existing FolderNode (folder tree)
     * @param rootContext The application's root context
     * @param folderRoot The root node of the folder tree
     * @param initialParent The parent node to initially select, or null for no initial selection
     * @param label The label for the tree
     * @param showRoot true to show the root node, false to hide it
     */
    public SelectSearchFolderPanel(ApplicationContext rootContext, FolderNode folderRoot, SearchTreeNode initialParent, String label, boolean showRoot)
    {
        // With a null configuration manager, folderRoot must be non-null; its searchNode is read
        // directly.
        this(rootContext, null, folderRoot, initialParent, label, showRoot);
    }
    
    /*
     * Private constructor used by both public constructors to build the folder UI 
     */
    private SelectSearchFolderPanel(
        ApplicationContext rootContext, 
        SearchConfigManager configMgr, 
        FolderNode folderRoot, 
        SearchTreeNode initialParent, 
        String label, 
        boolean showRoot)
    {
        FolderNode root = null;
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        if (configMgr != null)
        {
            SearchTreeNode configRoot = (SearchTreeNode) configMgr.getRoot();
            root = new FolderNode(configRoot);
            // With asksAllowsChildren true, leaf rendering follows getAllowsChildren, so empty
            // folders still look like folders.
            folderTreeModel = new DefaultTreeModel(root, true);
            buildFolderTree(configRoot, root);
        } 
        else
        {
            // Copy the folder tree 
            root = new FolderNode(folderRoot.searchNode);
            folderTreeModel = new DefaultTreeModel(root, true);
            // The copied root's name is re-read from its SearchTreeNode. Only descendants keep the
            // names carried by the source FolderNodes.
            buildFolderTree(folderRoot, root);
        }
        
        folderTree = new JTree(folderTreeModel);
        // JTree shows the root by default, so row 0 is the root here. A match for initialParent
        // replaces this selection further down.
        folderTree.setSelectionRow(0);
        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        folderTree.setRootVisible(showRoot);
        
        TreePath pathToSelect = null;
        
        // Expand the entire tree, find the path to the initial selection if it is set.
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            FolderNode tn = (FolderNode)e.nextElement();
            TreePath p = new TreePath(folderTreeModel.getPathToRoot(tn));
            folderTree.expandPath(p);
            // This is an identity test, so initialParent must be the same SearchTreeNode instance
            // used to build the tree. Every wrapped node is non-null, so a null initialParent
            // never matches.
            if (initialParent == tn.searchNode) { pathToSelect = p; }                              
        }
      
        JScrollPane folderScrollPanel = new JScrollPane(folderTree);
        // Sized as 30 character widths by 10 lines. For example, a 7-pixel font width and 16-pixel
        // height give 210 x 160.
        folderScrollPanel.setPreferredSize(new Dimension(ComponentUtils.getFontWidth(folderTree) * 30, ComponentUtils.getFontHeight(folderTree) * 10));
        
        JPanel folderPanel = new JPanel();
        folderPanel.setLayout(new BoxLayout(folderPanel, BoxLayout.Y_AXIS));
        TitledBorder folderBorder = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                    label);
        folderPanel.setBorder(new CompoundBorder(folderBorder,
                new EmptyBorder(5, 5, 5, 5)));
        folderPanel.add( folderScrollPanel );
        add( folderPanel );
        
        // The whole tree is already expanded, so the selected path can be scrolled into view.
        if (pathToSelect != null) {
            folderTree.setSelectionPath(pathToSelect);
            folderTree.scrollPathToVisible(pathToSelect);
        }
                       
    }

    /*
     * Builds a filtered tree model from an existing SearchTreeNode hierarchy; only folders are added to the tree.
     * This should be called internally by one of the class constructors.
     */
    private void buildFolderTree(TreeNode configNode, MutableTreeNode parent)
    {
        for (int i = 0; i < configNode.getChildCount(); i++) 
        {
            TreeNode child = configNode.getChildAt(i);
            
            SearchTreeNode treeNode = null;
            String name = null;
            if (child instanceof SearchTreeNode)
            {
                treeNode = (SearchTreeNode) child;
            }
            else
            {
                treeNode = ((FolderNode)child).searchNode;
                name = ((FolderNode)child).name;
            }
            
            // Add if it is a folder
            if (treeNode.getAllowsChildren())
            {
                FolderNode node = new FolderNode(treeNode);
                if (name != null) node.name = name;
                // Appending at the current child count keeps the source order. Going through the
                // model fires insert events.
                folderTreeModel.insertNodeInto(node, parent, parent.getChildCount());
                buildFolderTree(child, node);
            }
        }
    }

    public JTree getTree() 
    {
        return folderTree;
    }

    @Override
    public void setEnabled(boolean b) 
    {
        // Only the tree changes state; the panel's own enabled flag is left as it was.
        folderTree.setEnabled(b);
    }
    
    /**
     * Returns the SearchTreeNode that is selected in the tree, or 
     * null if nothing selected
     * 
     * @return The SearchTreeNode that is selected in the tree, or null if nothing selected
     */
    public SearchTreeNode getSelectedSearchTreeNode()
    {
        SearchTreeNode treeNode = null;
        TreePath path = folderTree.getSelectionPath();
        if (path != null) 
        {
            // Every node in this model is a FolderNode, so the cast holds.
            FolderNode node = (FolderNode) path.getLastPathComponent();
            if (node != null)
            {
                treeNode = node.searchNode;
            }
        }
        return treeNode; 
    }
}
