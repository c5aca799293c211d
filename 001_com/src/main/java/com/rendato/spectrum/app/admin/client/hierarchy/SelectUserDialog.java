/*
 * Builds a dialog showing a tree table of users under a caption label, with OK and Cancel buttons
 * below. The constructor fetches the users tree model and a "table-users-config" table
 * configuration through the application context, builds a new root from the model root, and prunes
 * nodes that an optional UserFilter accepts. It then wraps that root in a MappedTreeModel and a
 * ClientPreferenceTreeTableModel. OK or a table action copies the data nodes of every selected row
 * into selectedNodes, and getCollapsedSelectedNodes then drops nodes that lie under another kept
 * selection. If the tree has no rows, a message is shown later and the dialog closes itself
 * through Cancel.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.treetable.JAttributeTreeTable;
import com.rendato.spectrum.app.swing.treetable.JSortPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.IdentitySet;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * A dialog box used for displaying users for selection
 */
public class SelectUserDialog extends DDialog implements ActionListener 
{
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    private static final int VERTICAL_GAP = 10;
    /**
     * Layout cells are addressed as "column, row": the label sits in row 1, the tree table in row
     * 3 and the buttons in row 5, separated by BORDER-sized rows.
     */
    private static final double[][] SIZES = new double[][] 
    {
        {BORDER, -1.0, BORDER}, 
        {BORDER, -2.0, BORDER,
            -1.0, BORDER, -2.0, BORDER}
    };
    private JButton okBtn;
    private JButton cancelBtn;
    private AttributeTreeNode[] selectedNodes;

    private JAttributeTreeTable usersTree;
    private ClientPreferenceTreeTableModel tableModel;


    /**
     * Returning true removes that node, and its subtree along with it, from the tree the dialog
     * shows; the root itself is never passed to the filter.
     */
    public interface UserFilter
    {
        boolean filter(UserTreeNode node);
    }


    /**
     * Constructs a new select user dialog.
     *
     * @param parent The component to associate with this dialog.
     * @param appContext The application context.
     * @param labelStr text of the label shown above the users tree
     * @param allowMultipleSelections  whether or not allow multiple selection.
     */
    public SelectUserDialog(Component parent, ApplicationContext appContext, 
                            String labelStr, boolean allowMultipleSelections)
    {
        // Defaults: root visible, no filtering, and the resource-bundle "noUsers" message when the
        // tree is empty.
        this(parent, appContext, labelStr, allowMultipleSelections, true, null, null);
    }

    /**
     * Constructs a new select user dialog.
     *
     * @param parent The component to associate with this dialog.
     * @param appContext The application context.
     * @param labelStr text of the label shown above the users tree
     * @param allowMultipleSelections  whether or not allow multiple selection.
     * @param showRoot whether or not to make the root node visible.
     * @param userFilter removes the nodes it accepts from the tree; can be null.
     * @param noUsersMsg message shown when there are no users; can be null.
     */
    public SelectUserDialog(Component parent, ApplicationContext appContext,
                            String labelStr, boolean allowMultipleSelections, boolean showRoot,
                            UserFilter userFilter, String noUsersMsg)
    {
        super(JOptionPane.getFrameForComponent(parent),
              ResourceManager.getString(SelectUserDialog.class, "title", null),
              true);
        getContentPane().setLayout(new TableLayout(SIZES));

        ClientManagedTableModelRenderContext managedRenderContext =
            new ClientManagedTableModelRenderContext();
        ObjRowListRenderContext sourceRenderContext =
            new ObjRowListRenderContext(appContext);
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        
        UserSecurityManager userSec = null;
        UsersTreeModel userTreeModel = null;
        TableConfig tableConfig = null;

        // If any lookup or model construction here throws, the stack trace is printed and the
        // constructor returns at once, leaving the content pane empty and no tree table built.
        try
        {
            userSec = (UserSecurityManager)ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", appContext);
            userTreeModel = (UsersTreeModel)ContextFactory.getContextObject(
                "com.rendato.admin.UsersTreeModel", "global", appContext);

            TableConfigFactory tableConfigFactory =(TableConfigFactory) 
                ContextFactory.constructContextObject("com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", appContext);
            tableConfig =
                tableConfigFactory.newInstance("table-users-config",
                                               pc,
                                               appContext.getSubAppContext("admin"));

            UserTreeNode root = (UserTreeNode)userTreeModel.getRoot();
            // Filtering is applied to newRoot, built from the model root, and not to the model's
            // root object itself.
            UserTreeNode newRoot = new UserTreeNode(root);
            if (userFilter != null)
            {
                filterTree(newRoot, userFilter);
            }
            MappedTreeModel treeModel = new MappedTreeModel(newRoot, true);
            tableModel =
                new ClientPreferenceTreeTableModel(treeModel,
                                                   tableConfig, 
                                                   sourceRenderContext,
                                                   appContext);

            usersTree = new JSortPreferenceTreeTable(tableModel, tableConfig, appContext);
            usersTree.addActionListener(this);
            // The table's own Enter key action is switched off; the root pane's default button,
            // set further down, is OK.
            usersTree.disableEnterKeyAction();
            if (showRoot == false)
            {
                tableModel.setRootVisible(false);
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return;
        }
 
        if (allowMultipleSelections)
            usersTree.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else
            usersTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The first row is selected up front so that OK returns a node straight away when the user
        // makes no choice.
        if (usersTree.getRowCount() > 0)
        {
            usersTree.setRowSelectionInterval(0,0);
        }
        JScrollPane jcp = new JScrollPane(usersTree);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        btnPanel.add(okBtn);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(cancelBtn);

        if (labelStr == null) labelStr = "";
        JLabel label = new JLabel(labelStr);
        getContentPane().add(label, "1, 1");
        getContentPane().add(jcp,"1, 3");
        getContentPane().add(btnPanel, "1, 5");
        getRootPane().setDefaultButton(okBtn);
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Sized to 30% of the screen width and half its height after pack, e.g. 576 x 540 on a
        // 1920 x 1080 screen.
        setSize((int)(screen.width*0.3), (int)(screen.height*0.5)); 
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
        
        // The empty-tree notice is queued with invokeLater so it runs on the event thread after
        // the constructor returns. After the message, clicking Cancel disposes the dialog and
        // leaves selectedNodes null.
        if (usersTree.getRowCount() == 0)
        {
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        String msg = noUsersMsg;
                        if (msg == null)
                        {
                            msg = ResourceManager.getString(SelectUserDialog.class, "noUsers");
                        }
                        
                        WindowUtils.showMessageDialog(SelectUserDialog.this,
                                                      msg,
                                                      SelectUserDialog.this.getTitle());
                        SelectUserDialog.this.cancelBtn.doClick();
                    }
                });
        }
    }


    /**
     * Prunes in two passes: it first collects every non-root node the filter accepts during the
     * depth-first walk, then detaches each one from its parent. This keeps the enumeration from
     * running over a tree that is being changed under it.
     */
    private void filterTree(UserTreeNode root, UserFilter filter)
    {
    	List<UserTreeNode> nodesToRem = new ArrayList<UserTreeNode>();
    	Enumeration e = root.depthFirstEnumeration();
    	while (e.hasMoreElements())
    	{
    		UserTreeNode n = (UserTreeNode)e.nextElement();
    		if (n != root && filter.filter(n))
    		{
    			nodesToRem.add(n);
    		}
    	}
    	for (UserTreeNode n : nodesToRem)
    	{
    		UserTreeNode p = (UserTreeNode)n.getParent();
    		p.remove(n);
    	}
    }



    
    /**
     * Listener callback.
     *
     * @param e The event.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Without a selected row the dialog still closes, and selectedNodes keeps its earlier
        // value, which is null on a first use.
        if ((e.getSource()==okBtn) || (e.getSource()==usersTree))
        {
            int[] rows = usersTree.getSelectedRows();
            if (rows!=null && rows.length>0)
            {
                // The array is sized to the selected row count and filled by scanning rows from 0
                // to the last, so nodes come out in display order; e.g. with rows 1 and 4
                // selected, row 1's node is first.
                selectedNodes = new AttributeTreeNode[rows.length];
                ListSelectionModel lm = usersTree.getSelectionModel();
                int index=0;
                for(int i=0; i<usersTree.getRowCount(); i++)
                {
                    if(lm.isSelectedIndex(i))
                    {
                        TreeTableNode ttn = tableModel.getNodeForRowIndex(i);
                        selectedNodes[index++] = ttn.getDataNode();
                    }
                }
            }
            Disposer.dispose(this);
        }
        else if (e.getSource()==cancelBtn)
        {
            Disposer.dispose(this);
        }
    }


    /**
     * Returns the selected user nodes.
     *
     * @return The selected user nodes.
     */
    public AttributeTreeNode[] getSelectedNodes()
    {
        // Null after a cancel, or when OK was pressed with no row selected.
        return selectedNodes;
    }


    /**
     * Goes through the selected nodes and removes any children of
     * selected parent nodes.
     */
    public AttributeTreeNode[] getCollapsedSelectedNodes()
    {
        // A node is kept unless one of its ancestors was kept earlier, and each kept node is
        // recorded by identity in parentSet. The check only works because selectedNodes is in
        // display order, where a parent row comes before its children. E.g. selections A, A/B and
        // C give A and C, since B's parent path holds A. The method returns null when
        // selectedNodes is null.
        AttributeTreeNode[] collapsedNodes = null;

        if (selectedNodes != null)
        {
            ArrayList list = new ArrayList(selectedNodes.length);
            IdentitySet parentSet = new IdentitySet();
            for (int i=0; i < selectedNodes.length; ++i)
            {
                boolean add = true;
                TreePath tp = selectedNodes[i].getTreePath();
                TreePath pp = null;
                // A node with no tree path, or with no parent path, has no ancestors to test and
                // is always kept.
                if (tp != null && (pp = tp.getParentPath()) != null)
                {
                    for (int j=0; j < pp.getPathCount(); ++j)
                    {
                        if (parentSet.contains(pp.getPathComponent(j)))
                        {
                            add = false;
                            break;
                        }
                    }
                }

                if (add)
                {                
                    list.add(selectedNodes[i]);
                    parentSet.add(selectedNodes[i]);
                }
            }

            collapsedNodes = new AttributeTreeNode[list.size()];
            collapsedNodes = (AttributeTreeNode[])list.toArray(collapsedNodes);
        }

        return collapsedNodes;
    }
}
