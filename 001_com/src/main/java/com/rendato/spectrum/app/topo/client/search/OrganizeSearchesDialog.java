package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.JCommonTree;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.common.SaveSearchRequest;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class OrganizeSearchesDialog extends DDialog
        implements ActionListener, TreeSelectionListener {
    private static final long serialVersionUID = 1L;
    
    private static final int BORDER = 10;
    private static final int VERTICAL_GAP = 10;
    
    private static final double SIZES[][] = {
        { BORDER,               TableLayout.FILL,      BORDER },
        { BORDER, TableLayout.FILL,          VERTICAL_GAP,
                TableLayout.PREFERRED, BORDER }
    };
    
    private static final double INNER_SIZES[][] = {
        { TableLayout.FILL, BORDER, TableLayout.PREFERRED },  // Folder tree and button side panel
        { TableLayout.PREFERRED, BORDER,            // Create button
                TableLayout.PREFERRED, BORDER,      // Rename button
                TableLayout.PREFERRED, BORDER,      // Move button
                TableLayout.PREFERRED, BORDER,      // Delete button
                TableLayout.FILL }                  // At bottom with extra space
    };
    
    private JButton okBtn;
    private JButton cancelBtn;
    private JButton createBtn;
    private JButton renameBtn;
    private JButton moveBtn;
    private JButton deleteBtn;
    private DefaultTreeModel treeModel;
    private JTree searchTree;
    private ApplicationContext appContext;
    private SearchConfigManager configMgr;
    
    // All searches and folders are represented by a SearchNode, even the
    // top-most root node, which is used as the parent to top level elements.
    static class SearchNode extends SelectSearchFolderPanel.FolderNode {
       private static final long serialVersionUID = 1L;
        String originalName;    // Value of search name/folder before editing.
        
        SearchNode(SearchTreeNode searchNode) {
            super(searchNode);
            // Captured once at construction, so any later edit of name counts as a rename in
            // applyChanges.
            originalName = name;
        }
    }
    
    // This subclass of DefaultTreeModel updates the SearchNode's "name"
    // attribute whenever the user edits it, and keeps the children of each
    // node sorted by label on insertion.
    private static class SearchTreeModel extends DefaultTreeModel {
        private static final long serialVersionUID = 1L;
        
        SearchTreeModel(TreeNode root) {
            // With asksAllowsChildren true, a node shows as a leaf according to getAllowsChildren,
            // not according to having no children.
            super(root, true);
        }
        
        /**
         * Only the dialog copy's name changes here. The configuration node keeps its name until
         * applyChanges compares name with originalName. The editor value is cast to String.
         */
        public void valueForPathChanged(TreePath path, Object newValue) {
            SearchNode node = (SearchNode) path.getLastPathComponent();
            node.name = (String) newValue;
            nodeChanged(node);
        }
        
        /**
         * Ignores the caller's index whenever the parent already has children, and inserts by
         * case-insensitive label order instead. The index is used only for a first child.
         */
        public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index) {
            int nKids = parent.getChildCount();
            if (nKids > 0) {
                String childLabel = newChild.toString();
                boolean bFoundLarger = false;
                int iInsert = 0;
                // Stops at the first child whose label is equal to the new one or sorts after it.
                // Example with children "a" and "c": "B" stops at 1 and goes before "c". "C"
                // matches at 1 and goes after it, at 2. "d" never stops and goes at the end, 2.
                for (int i=0; i<nKids; i++) {
                    SearchNode scanNode = (SearchNode)parent.getChildAt(i);
                    String scanLabel = scanNode.toString();
                    int iOrder = childLabel.compareToIgnoreCase(scanLabel);
                    iInsert = i;
                    if(iOrder == 0)
                        break;
                    else if(iOrder <= 0) {
                        bFoundLarger = true;
                        break;
                    }     
                }
                
                // Reached both on an equal label and when every child sorts first, where iInsert
                // is then nKids-1. The new node therefore lands right after the match or at the
                // end.
                if(false == bFoundLarger) // if (no (or last smaller) items were larger)
                    iInsert++;            
                index = iInsert;
            }    
            super.insertNodeInto(newChild, parent, index);
        }
    }
    
    
    
    
    private static class JSearchTree extends JCommonTree {
        private static final long serialVersionUID = 1L;
        
        JSearchTree(TreeModel model) {
            super(model);
        }
        
        // Return true only if the given path is an editable path.  Just
        // be sure that custom search and folder nodes are editable.
        public boolean isPathEditable(TreePath path) {
            boolean result = false;
            if (path != null) {
                SearchNode node = (SearchNode) path.getLastPathComponent();
                // Same custom-only rule that valueChanged uses for the Rename, Move and Delete
                // buttons.
                if (node.searchNode.isCustom())
                    result = true;
            }
            
            return result;
        }
    }
    
    // Keep a list of all the nodes to delete.  They will get deleted from the
    // actual configuration tree when the OK button is pressed.
    private ArrayList<SearchNode> deleteNodeList = new ArrayList<SearchNode>();
    
    public OrganizeSearchesDialog(Component parentComponent, ApplicationContext appContext)
    {
        super(parentComponent != null
                ? JOptionPane.getFrameForComponent(parentComponent) : null,
                ResourceManager.getString(OrganizeSearchesDialog.class, "title", null),
                true);
        
        this.appContext = appContext;
        getContentPane().setLayout(new TableLayout(SIZES));
        
        String subAppName = SearchConfigManager.getSearchSubAppName(appContext.getSubAppName());
        try{
            configMgr = (SearchConfigManager)ContextFactory.getContextObject(
                    SearchConfigManager.generateContextName(subAppName), 
                    "global", appContext);
        }catch(Throwable e) {
            e.printStackTrace();
        }
        
        // Create a Panel to compose the directory tree and buttons.
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new TableLayout(INNER_SIZES));
        
        // Create a folder tree from the search config.  For mixed apps, 
        // account for only the search tree related to the current app
        SearchTreeNode configRoot = (SearchTreeNode) configMgr.getRoot();
        // With an empty sub-app name, or when no child's imposed app name matches, the dialog
        // shows the whole configuration root.
        if((subAppName.length() > 0) && (null != configRoot)){
            for(int i = 0; i < configRoot.getChildCount(); i++){
                SearchTreeNode node = (SearchTreeNode)configRoot.getChildAt(i);
                if(subAppName.equals(node.getImposedAppName())){
                    configRoot = node;
                    break;
                }
            }
        }
        // The dialog tree wraps the same SearchTreeNode objects but keeps its own structure and
        // names. configMgr is changed only in applyChanges on OK, so Cancel discards every edit.
        SearchNode root = new SearchNode(configRoot);
        treeModel = new SearchTreeModel(root);
        buildFolderTree(configRoot, root);
        
        // Create the directory folder tree display in a scroll pane sized to
        // approximate the width of the button column.
        searchTree = new JSearchTree(treeModel);
        searchTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        searchTree.setEditable(true);
        searchTree.addTreeSelectionListener(this);
        JScrollPane folderScrollPanel = new JScrollPane(searchTree);
        // Set the preferred size of the scroll panel so it will be nicely
        // proportioned compared to the button column.
        FontMetrics fm = searchTree.getFontMetrics(searchTree.getFont());
        // Roughly 30 wide characters by 10 text lines, measured in the tree's own font.
        folderScrollPanel.setPreferredSize(new Dimension(
                fm.charWidth('M') * 30, fm.getHeight() * 10));
        // The tree occupies column 0 beside the buttons. Buttons sit in column 2 on even rows, and
        // odd rows are BORDER gaps.
        innerPanel.add(folderScrollPanel, "0, 0, 0, 7");
        
        // Create all the buttons and add them to the button column.
        createBtn = new JButton(ResourceManager.getString(
                OrganizeSearchesDialog.class, "create", null));
        createBtn.setToolTipText(ResourceManager.getString(
                OrganizeSearchesDialog.class, "createTT", null));
        createBtn.addActionListener(this);
        innerPanel.add(createBtn, "2, 0");
        
        renameBtn = new JButton(StandardLabels.RENAME);
        renameBtn.setToolTipText(ResourceManager.getString(
               OrganizeSearchesDialog.class, "renameTT", null));
        renameBtn.addActionListener(this);
        // Rename, Move and Delete stay disabled until valueChanged sees a custom node selected.
        renameBtn.setEnabled(false);
        innerPanel.add(renameBtn, "2, 2");
               
        moveBtn = new JButton(ResourceManager.getString(
               OrganizeSearchesDialog.class, "move", null));
        moveBtn.setToolTipText(ResourceManager.getString(
               OrganizeSearchesDialog.class, "moveTT", null));
        moveBtn.addActionListener(this);
        moveBtn.setEnabled(false);
        innerPanel.add(moveBtn, "2, 4");
        
        deleteBtn = new JButton(StandardLabels.DELETE);
        deleteBtn.setToolTipText(ResourceManager.getString(
                OrganizeSearchesDialog.class, "deleteTT", null));
        deleteBtn.addActionListener(this);
        deleteBtn.setEnabled(false);
        innerPanel.add(deleteBtn, "2, 6");
        
        // Create the OK and Cancel buttons.
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
        okBtn.addActionListener(this);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelBtn.addActionListener(this);
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);
        
        // Add the directory tree / button combination and the OK/Cancel buttons
        // to the main panel.
        getContentPane().add(innerPanel, "1, 1");
        getContentPane().add(btnPanel, "1, 3");
        
        pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
    }
    

    // Recurse through the config tree from above and create a duplicate tree
    // consisting of SearchNodes.  Recurse below the passed in parent node.
    private void buildFolderTree(TreeNode configNode, MutableTreeNode parent) {
        for (int i = 0; i < configNode.getChildCount(); i++) {
            SearchTreeNode child = (SearchTreeNode) configNode.getChildAt(i);
            SearchNode node = new SearchNode(child);
            // The sorted insert overrides this index once parent has children, so the copy is
            // ordered by label rather than by config order.
            treeModel.insertNodeInto(node, parent, parent.getChildCount());
            buildFolderTree(child, node);
        }
    }
    
    // The selected node in the search tree has changed, enable or disable
    // all buttons depending on which node is selected.
    public void valueChanged(TreeSelectionEvent e) {
        // Only enable buttons for custom search/folder nodes.
        boolean enable = false;
        TreePath path = searchTree.getSelectionPath();
        if (path != null) {
            SearchNode node = (SearchNode) path.getLastPathComponent();
            if (node.searchNode.isCustom())
                enable = true;
        }
        deleteBtn.setEnabled(enable);
        renameBtn.setEnabled(enable);
        moveBtn.setEnabled(enable);
    }
    
    
    // Find the SearchNode corresponding to the search from the original
    // config tree.  Look through our browsing tree to find that same search.
    private SearchNode findNode(SearchTreeNode searchNode) {
        // Matches by identity of the wrapped config node, breadth-first. Returns null when no
        // dialog node wraps it, such as one already deleted here.
        Enumeration<SearchNode> e = (Enumeration) ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        SearchNode foundNode = null;
        while (e.hasMoreElements()) {
            SearchNode tn = e.nextElement();
            if (searchNode == tn.searchNode) {
                foundNode = tn;
                break;
            }
        }
        
        return foundNode;
    }
    
    
    // Find the original node from the configuration tree given the SearchNode
    // from our browsing tree.
    private SearchTreeNode findOriginalNode(SearchNode searchNode) {
        SearchTreeNode foundNode = null;
        // Searches the whole config tree, not only the sub-app subtree. Folders created in this
        // dialog are absent until applyChanges attaches them, so null marks a new node.
        Enumeration<SearchTreeNode> e = (Enumeration) 
        	((DefaultMutableTreeNode) configMgr.getRoot()).breadthFirstEnumeration();
        
        while (e.hasMoreElements()) {
            SearchTreeNode tn = e.nextElement();
            if (searchNode.searchNode == tn) {
                foundNode = tn;
                break;
            }
        }
        
        return foundNode;
    }
    
    
    //Create a SaveSearchRequest for the given search tree node.
    private SaveSearchRequest makeSaveSearchRequest(SearchTreeNode node, String criteriaID) {
        // With no criteria passed, a node lacking a SearchConfig falls back to its current name.
        if (criteriaID == null)
            criteriaID = node.getName();
        SearchConfig config = node.getSearchConfig();
        return new SaveSearchRequest(
                configMgr.makeSearchConfigElem(node),
                config != null ? config.getSearchCriteria() : criteriaID, null);
    }


   private SaveSearchRequest makeSaveSearchRequest(SearchTreeNode node) {
       return makeSaveSearchRequest(node, null);
   }
    
   
    // Apply all changes back to the search configuration manager as save
    // search requests.
   private void applyChanges() {
       ArrayList<SaveSearchRequest> requestList = new ArrayList<SaveSearchRequest>();
       HashSet<SearchTreeNode> newFolderSet = new HashSet<SearchTreeNode>();
       
       // Walk through the entire tree finding whether any new nodes have been
       // created.  Nodes that don't exist in the original config tree are new.
       Enumeration<SearchNode> e1 = (Enumeration) ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
       // Breadth-first order visits a parent before its children, so a new folder is attached
       // before any new folder created inside it. The root always wraps a config node, so it is
       // never treated as new here.
       while (e1.hasMoreElements()) {
           SearchNode node = e1.nextElement();
           SearchTreeNode origNode = findOriginalNode(node);
           if (origNode == null) {
               // Attach the node into the configuration tree under the
               // configuration node of its parent.
               SearchNode parent = (SearchNode) node.getParent();
               configMgr.insertNodeInto(node.searchNode, parent.searchNode,
                       parent.searchNode.getChildCount());;
               requestList.add(makeSaveSearchRequest(node.searchNode));
               // After this pass these nodes are found in the config tree, so the set keeps the
               // second pass from saving them again. The set holds the config nodes themselves, so
               // an original node sharing a new folder's name is still processed.
               newFolderSet.add(node.searchNode); // keep track of the newly created folder.
           }
       }

       // Walk through the entire new tree again.  Now we can deal with nodes
       // that existed in the original tree when the dialog was opened.  Of
       // course, those original nodes have probably been moved around or had
       // their folder/search name changed inside our dialog browsing tree.
       // Ignore any node that we have already processed as a newly created folder above.  
       Enumeration<SearchNode> e2 = (Enumeration) ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
       while (e2.hasMoreElements()) {
           SearchNode node = e2.nextElement();
           SearchTreeNode origNode = findOriginalNode(node);
           if (origNode != null && !newFolderSet.contains(node.searchNode)) {
               // See if this node has moved into a new parent node.
               SearchNode parent = (SearchNode) node.getParent();
               boolean add = false;
               // The dialog root has no parent and is never treated as moved. origNode is
               // node.searchNode itself, so this compares its dialog parent with its config
               // parent.
               if (parent != null && parent.searchNode != origNode.getParent()) {
                   add = true;
                   // Perform the move in the attached configuration tree.
                   configMgr.removeNodeFromParent(node.searchNode, false);
                   configMgr.insertNodeInto(node.searchNode, parent.searchNode,
                           parent.searchNode.getChildCount());;
               }
               // Next see if this node has had a title change, something that
               // should be saved to the configuration manager.
               if (! node.name.equals(node.originalName)) {
                   // Deeper descendants of the renamed node get no request from this rename, only
                   // the direct children below.
                   node.searchNode.setName(node.name);
                   add = true;
                   
                   // Issue save requests for the direct children of the
                   // renamed node.
                   for (int i=0; i < node.getChildCount(); i++)
                   {
                       SearchNode child = (SearchNode)node.getChildAt(i);
                       requestList.add(makeSaveSearchRequest(child.searchNode));
                   }
                   configMgr.nodeChanged(node.searchNode);
               }
               if (add) {
                   // For a node without a SearchConfig, such as a folder, the request's criteria
                   // is the name before editing, not the new one.
                   SaveSearchRequest req = makeSaveSearchRequest(node.searchNode, node.originalName);
                   requestList.add(req);
               }
           }
       }

       // Finally, simply apply all the deletes in the new tree to the
       // attached configuration manager.
       for (int i=0; i<deleteNodeList.size(); i++) {
           // deleteNodeList was filled in depth-first (post-order) order, so children are removed
           // from the config before their parent.
           SearchNode node = deleteNodeList.get(i);
           
           SearchTreeNode origNode = findOriginalNode(node);
           // Nodes created and deleted in the same session were never attached, so they are
           // skipped without a request.
           if (origNode != null) {
               configMgr.removeNodeFromParent(node.searchNode);
               SaveSearchRequest req = makeSaveSearchRequest(node.searchNode);
               req.delete = true;
               requestList.add(req);
           }
       }
       
       // All requests go in one call, in this order: new folders, then moves and renames, then
       // deletes. Nothing is sent when nothing changed.
       if (requestList.size() > 0) {
           configMgr.saveSearchChanges(
                   requestList.toArray(new SaveSearchRequest[0]));
       }
   }
   
   
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            applyChanges();
            Disposer.dispose(this);
            
        } else if (e.getSource() == cancelBtn) {
            Disposer.dispose(this);
            
        } else if (e.getSource() == moveBtn) {
            TreePath path = searchTree.getSelectionPath();
            if (path != null) {
                SearchNode node = (SearchNode) path.getLastPathComponent();
                SelectFolderDialog d = new SelectFolderDialog(this,
                        (SearchNode) treeModel.getRoot(), appContext);
                d.setVisible(true);
                SearchTreeNode parentNode = d.getSelectedTreeNode();
                if (parentNode != null) {
                    SearchNode parent = findNode(parentNode);
                    // isNodeAncestor is also true when parent is node itself, so this blocks
                    // moving a node into itself or into its own subtree. Choosing the current
                    // parent just reinserts the node in its sorted place.
                    if (parent != null && ! parent.isNodeAncestor(node)) {
                        // Removing through the model first fires the removal event the tree view
                        // needs before the node is reinserted elsewhere.
                        treeModel.removeNodeFromParent(node);
                        treeModel.insertNodeInto(node, parent, parent.getChildCount());
                        searchTree.expandPath(new TreePath(treeModel.getPathToRoot(parent)));
                    }
                }
            }
            
        } else if (e.getSource() == createBtn) {
            SearchTreeNode initialParent = null;
            TreePath path = searchTree.getSelectionPath();
            if (path != null) {
                initialParent = ((SearchNode) path.getLastPathComponent()).searchNode;
            }
            CreateFolderDialog d = new CreateFolderDialog(this,
                    (SearchNode) treeModel.getRoot(), initialParent, appContext);
            d.setVisible(true);
            SearchTreeNode parentNode = d.getSelectedTreeNode();
            String name = d.getName();
            // A cancelled create, or one with an empty name, leaves the tree unchanged.
            if (parentNode != null && name != null && name.length() > 0) {
                SearchNode parent = findNode(parentNode);
                if (parent != null) {
                    // The new config node stays detached from configMgr until applyChanges
                    // attaches it on OK.
                    SearchTreeNode newSearchNode = new SearchTreeNode(name, "topo", "console",configMgr.getAttrColumnMap());
                    newSearchNode.setPrivName(d.getPrivName());
                    SearchNode newFolder = new SearchNode(newSearchNode);
                    treeModel.insertNodeInto(newFolder, parent, parent.getChildCount());
                    searchTree.expandPath(new TreePath(treeModel.getPathToRoot(parent)));
                }
            }
            
        } else if (e.getSource() == renameBtn) {
            // Start editing the selected node in place.
            TreePath path = searchTree.getSelectionPath();
            if (path != null)
                searchTree.startEditingAtPath(path);
            
        } else if (e.getSource() == deleteBtn) {
            TreePath path = searchTree.getSelectionPath();
            if (path != null) {
                SearchNode node = (SearchNode) path.getLastPathComponent();
                
                // Keep a list of all nodes getting deleted.  They will get
                // removed from the configuration tree only when OK pressed.
                Enumeration<SearchNode> en = (Enumeration) node.depthFirstEnumeration();
                // The whole subtree is recorded because, once the node is out of the dialog tree,
                // applyChanges walks neither it nor its descendants.
                while (en.hasMoreElements()) {
                	deleteNodeList.add(en.nextElement());
                }
                treeModel.removeNodeFromParent(node);
            }
        }
    }
}
