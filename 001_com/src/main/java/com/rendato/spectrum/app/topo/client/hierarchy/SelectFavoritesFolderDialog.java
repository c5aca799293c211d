/*
 * Presents a modal dialog in which the user picks a folder beneath the favorites folder of the
 * global hierarchy tree model. The constructor copies the folder nodes below favorites into a
 * separate DefaultTreeModel of FolderNode wrappers, skipping collection nodes. It then expands the
 * whole tree and selects the root row. Selection changes are forwarded to a NewFolderAction, which
 * is handed this dialog so it can call folderAdded to insert and select a newly created folder. OK
 * or a double-click stores the chosen folder and disposes the dialog; callers then read it through
 * getSelectedFolderNode, which stays null after Cancel.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectFavoritesFolderDialog extends DDialog implements ActionListener,
  TreeSelectionListener
  {
  /**
   * Wraps a hierarchy folder so the dialog's tree shows it by name. It keeps a reference to the
   * original node, which accepted returns as the result and folderAdded uses for matching.
   */
  private static class FolderNode extends DefaultMutableTreeNode
    {
    private static final long serialVersionUID = 1L;
    
    FolderHierarchyTreeNode node;
    
    FolderNode(FolderHierarchyTreeNode node)
      {
      this.node = node;
      }
    
    public String toString()
      {
      return node.getName();
      }
    }
  
  
  /**
   * Chooses icons per row: the root row, or a row with no path, gets the favorites icon, and every
   * other row gets the folder icon. The icons are set on the renderer itself before delegating,
   * because the default renderer reads them during the super call.
   */
  private static class CellRenderer extends DefaultTreeCellRenderer
    {
    private static final long serialVersionUID = 1L;
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus)
      {

      TreePath path = tree.getPathForRow(row);
      
      if(path == null || path.getLastPathComponent() == tree.getModel().getRoot())
        {
        setLeafIcon(HierarchyTreeModel.FAVORITES_ICON);
        setOpenIcon(HierarchyTreeModel.FAVORITES_ICON);
        setClosedIcon(HierarchyTreeModel.FAVORITES_ICON);
        }
      else
        {
        setLeafIcon(HierarchyTreeModel.FOLDER_ICON);
        setOpenIcon(HierarchyTreeModel.FOLDER_ICON);
        setClosedIcon(HierarchyTreeModel.FOLDER_ICON);
        }
      
      return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      }
    }
  
  
  private static final long serialVersionUID = 1L;
  
  private static final int BORDER = 10;
  private static final int VERTICAL_GAP = 10;
  
  /**
   * Columns are a 10-pixel border, the filled centre and a border. Rows are a border, the tree
   * filling the free height, a border, the buttons at preferred height and a border. The cells "1,
   * 1" and "1, 3" used below refer to these.
   */
  private static final double[][] SIZES =
    {
            {BORDER, TableLayout.FILL, BORDER},
            {BORDER, TableLayout.FILL, BORDER, TableLayout.PREFERRED, BORDER},
    };
  
  private JButton okBtn;
  private JButton cancelBtn;
  private NewFolderAction newFolderAction;
  private DefaultTreeModel folderTreeModel;
  private JTree folderTree;
  /**
   * Set only when OK or a double-click accepts a selection, so it is null after Cancel.
   */
  private FolderHierarchyTreeNode selectedFolderNode;
  
  private HierarchyTreeModel treeModel;
  
  
  public SelectFavoritesFolderDialog(Component parentComponent, ApplicationContext appContext)
    {
    super(parentComponent != null ? JOptionPane.getFrameForComponent(parentComponent) : null,
      ResourceManager.getString(SelectFavoritesFolderDialog.class, "title", null), true);
    
    // get the hierarchy management objects and routines.
    try
      {
      // The context lookup can throw; on failure the stack trace is printed and the constructor
      // returns before any component is built.
      treeModel = (HierarchyTreeModel) ContextFactory.getContextObject("com.rendato.topo.HierarchyTreeModel", "global", appContext);
      }
    catch (Throwable e)
      {
      e.printStackTrace();
      return;
      }
    
    getContentPane().setLayout(new TableLayout(SIZES));
    
    // make the tree that contains the move to locations
    FolderHierarchyTreeNode favRoot = treeModel.getFavoritesFolder();
    FolderNode root = new FolderNode(favRoot);
    // Passing true makes the model treat a node as a leaf only when it disallows children.
    // FolderNode keeps the default of allowing them, so childless folders still render as folders.
    folderTreeModel = new DefaultTreeModel(root, true);
    buildFolderTree(favRoot, root);
    folderTree = new JTree(folderTreeModel);
    // Row 0 is the favorites root, so OK works without the user clicking first.
    folderTree.setSelectionRow(0);
    folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Registered after the initial selection, because newFolderAction is still null here and
    // valueChanged dereferences it.
    folderTree.addTreeSelectionListener(this);
    
    folderTree.setCellRenderer(new CellRenderer());
    
    folderTree.addMouseListener(new MouseAdapter()
      {
      public void mouseClicked(MouseEvent e)
        {
        // A left double-click on the tree acts like pressing OK.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
          {
          accepted();
          }
        }
      });
    
    
    // The breadth-first walk reaches parents before their children, so expanding each path in turn
    // leaves the whole folder hierarchy open when the dialog appears.
    Enumeration<?> e = root.breadthFirstEnumeration();
    while (e.hasMoreElements())
      {
      FolderNode tn = (FolderNode)e.nextElement();
      TreePath p = new TreePath(folderTreeModel.getPathToRoot(tn));
      folderTree.expandPath(p);
      }
    
    JScrollPane folderScrollPanel = new JScrollPane(folderTree);
    // Sizes the viewport to roughly 35 characters wide and 15 lines tall in the tree's font.
    folderScrollPanel.setPreferredSize(new Dimension(ComponentUtils.getFontWidth(folderTree) * 35,
      ComponentUtils.getFontHeight(folderTree) * 15));
    
    
    JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
    okBtn = new JButton(StandardLabels.OK);
    okBtn.addActionListener(this);
    btnPanel.add(okBtn);
    cancelBtn = new JButton(StandardLabels.CANCEL);
    cancelBtn.addActionListener(this);
    btnPanel.add(cancelBtn);
    
    // buttons
    newFolderAction = new NewFolderAction(root.node, treeModel, this);
    JButton newBtn = new JButton(newFolderAction);
    btnPanel.add(newBtn);
    
    // make the main panel
    getContentPane().add(folderScrollPanel, "1, 1");
    getContentPane().add(btnPanel, "1, 3");
    pack();
    setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
    getRootPane().setDefaultButton(okBtn);
    }
  
  
  /**
   * Finds the first wrapper whose hierarchy node has a user object equal to parentNode's and
   * appends a wrapper for newNode as its last child. It then expands, selects and scrolls to the
   * new node. Selecting fires valueChanged, so the new folder becomes the new-folder action's
   * target. If no wrapper matches, nothing changes.
   */
  void folderAdded(FolderHierarchyTreeNode parentNode, FolderHierarchyTreeNode newNode)
    {
    Enumeration<?> e = ((FolderNode)folderTreeModel.getRoot()).breadthFirstEnumeration();
    
    while (e.hasMoreElements())
      {
      FolderNode fn = (FolderNode)e.nextElement();
      if (!fn.node.getUserObject().equals(parentNode.getUserObject()))
        continue;
      
      FolderNode node = new FolderNode(newNode);
      folderTreeModel.insertNodeInto(node, fn, fn.getChildCount());
      TreePath p = new TreePath(folderTreeModel.getPathToRoot(node));
      folderTree.expandPath(p);
      folderTree.setSelectionPath(p);
      
      // getPathBounds returns null when the path's row is not displayed, hence the guard.
      Rectangle r = folderTree.getPathBounds(p);
      if (r != null)
        folderTree.scrollRectToVisible(r);
      
      break;
      }
    }
  
  
  /**
   * Recursively mirrors the hierarchy below treeNode, copying only FolderHierarchyTreeNode
   * children that are not CollectionTreeNode. Any other child is skipped together with everything
   * beneath it. Each copy is appended at the end, so sibling order is kept.
   */
  private void buildFolderTree(TreeNode treeNode, MutableTreeNode parent)
    {
    for (int i = 0; i < treeNode.getChildCount(); i++)
      {
      TreeNode child = treeNode.getChildAt(i);
      
      if (child instanceof FolderHierarchyTreeNode && !(child instanceof CollectionTreeNode))
        {
        FolderNode node = new FolderNode((FolderHierarchyTreeNode)child);
        folderTreeModel.insertNodeInto(node, parent, parent.getChildCount());
        buildFolderTree(child, node);
        }
      }
    }
  
  
  /**
   * With a selection, stores the selected wrapper's hierarchy node and closes the dialog. Without
   * one, it shows the "noSel" error and leaves the dialog open.
   */
  private void accepted()
    {
    TreePath path = folderTree.getSelectionPath();
    if (path != null)
      {
      FolderNode node = (FolderNode) path.getLastPathComponent();
      
      if (node != null)
        selectedFolderNode = node.node;
      
      newFolderAction = null;
      folderTree = null;
      Disposer.dispose(this);
      }
    else
      {
      WindowUtils.showMessageDialog(this,
        ResourceManager.getString(SelectFavoritesFolderDialog.class, "noSel", null),
        ResourceManager.getString(SelectFavoritesFolderDialog.class, "title", null),
        JOptionPane.ERROR_MESSAGE);
      }
    }
  
  
  public void actionPerformed(ActionEvent e)
    {
    if(e.getSource() == okBtn)
      {
      accepted();
      }
    else if(e.getSource() == cancelBtn)
      {
      newFolderAction = null;
      folderTree = null;
      Disposer.dispose(this);
      }
    }
  
  
  /**
   * Forwards the new lead selection's hierarchy node to the new-folder action. When the selection
   * is cleared the path is null and the action receives null.
   */
  public void valueChanged(TreeSelectionEvent e)
    {
    FolderHierarchyTreeNode selectedNode = null; 
    
    TreePath path = e.getNewLeadSelectionPath();
    if (path != null)
      {
      FolderNode fn = (FolderNode) path.getLastPathComponent();
      selectedNode = fn.node;  
      }
      
    newFolderAction.setSelectedNode(selectedNode);
    }
  
  
  public FolderHierarchyTreeNode getSelectedFolderNode()
    {
    return selectedFolderNode;
    }
  }
