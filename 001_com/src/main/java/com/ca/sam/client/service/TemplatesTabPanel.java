/*
 * Shows the available topology templates as a tree grouped by template type, and lets the user
 * copy selected templates into the topology chart. The constructor takes the shared TabLookup,
 * registers this panel in it and reads the domain ID from the main frame before building the tree,
 * because both the tree and the type-name lookup use that ID. createTree builds the root, model
 * and tree, attaches the popup and renderer, fills the tree and expands it. The popup's add item
 * clones the selected template leaves through buildSelectionList, passes them to the TopoChart
 * found in the lookup, and then refreshes the tree.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.CIDataTemplate;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.common.CIData;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TemplatesTabPanel extends TabPanel implements CISelectionProvider {
    private static final long serialVersionUID = 1L;

    /**
     * Created once by createTree; populateTempTree and insertInOrder reach the model through this
     * field.
     */
    private JTree mainTree = null;

    private final TabLookup tabLookup;

    /**
     * Stays 0 when no TabLookup is available, because it is only assigned inside the null check.
     */
    private long domainID;

    public TemplatesTabPanel(ApplicationContext context, String id) {
        super(context, id);
        // The lookup is read from application scope and may be null; in that case nothing is
        // registered and no domain ID is read.
        tabLookup = (TabLookup) context.getObject(TabLookup.OBJECT_NAME, "application");
        if (null != tabLookup) {
            tabLookup.put(BrowseTabPanel.OBJECT_NAME, this);
            domainID = ((ServiceMainFrame)tabLookup.get(ServiceMainFrame.OBJECT_NAME)).domainID;
        }
        // Must run after domainID is set, since createTree passes the ID to the tree and to
        // CIClassLookup.
        addTree();
    }

    private void addTree() {
        createTree();

        JPanel locPanel = new JPanel();
        locPanel.setLayout(new BoxLayout(locPanel, BoxLayout.Y_AXIS));
        locPanel.setPreferredSize(new Dimension(320, 320));

        JScrollPane locatorConnTreePane = new JScrollPane();
        // The tree goes into the scroll pane's viewport so that long template lists scroll inside
        // the fixed 320x320 panel.
        locatorConnTreePane.getViewport().add(mainTree);

        locPanel.add(locatorConnTreePane);

        add(locPanel);
    }

    private void createTree() {

        DefTreeNode root = new DefTreeNode(ResourceManager.getString(getClass(),
                                                                     "allTemplates"));
        root.setRootTreeNode(true);

        DefTreeModel dtm = new DefTreeModel(root);

        // The tree is set up with only the template data flavor and the copy action, with this
        // panel's domain ID.
        mainTree = new ServiceModelTree(dtm, new DataFlavor[] { ServiceModelTree.TEMPLATE_FLAVOR },
                                        DnDConstants.ACTION_COPY,
                                        domainID, null);
        setupTreePopup(mainTree);

        mainTree.setCellRenderer(new NavTreeRenderer());

        // Fills the tree first, then expands the root so the template-type nodes are visible.
        populateTempTree(root, mainTree);
        mainTree.expandPath(new TreePath(root));

        mainTree.setBackground(ColorMap.getColor("light_background_color"));
    }

    private void setupTreePopup(JTree p_tree) {
        new LocTreePopupMenu(p_tree) {
            /**
             * Creates a popup menu for single node selection.
             *
             * @param selPath Path associated with the selected node.
             *
             * @return Popup menu that is created.
             */
            @Override
            protected JPopupMenu createSingleSelectionPopup(TreePath selPath) {
                // A single selection reuses the multi-selection menu as a one-element path array,
                // so both cases offer the same add item.
                return createMultiSelectionPopup(new TreePath[] { selPath });
            }

            /**
             * Creates a popup menu for multiple node selection.
             *
             * @param selPaths Array of paths associated with the selected nodes.
             *
             * @return Popup menu that is created.
             */
            @Override
            protected JPopupMenu createMultiSelectionPopup(TreePath[] selPaths) {
                JPopupMenu popup = new JPopupMenu();
                JMenuItem menuItem = new JMenuItem(ResourceManager.getString(BrowseTabPanel.class,
                                                                             "addmonresource"));
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The sub-item flag is passed as false, but buildSelectionList does not
                        // read it.
                        handleNodeAdd((JTree)getComponent(), false);
                    }
                });
                popup.add(menuItem);

                return popup;
            }

            /**
             * Adds menu items for creating or editing nodes of a certain class type.
             *
             * @param popup Popup menu to use for the new menu items.
             * @param selPaths Array of paths that are selected when popup menu is requested.
             *
             * @return Resulting popup menu.
             */
            @Override
            protected JPopupMenu addClassSelectionPopup(JPopupMenu popup, TreePath[] selPaths) {
                // No class-specific create or edit items are offered for templates.
                return null;
            }

            void handleNodeAdd(JTree tree, boolean bWithSubitems) {
                // Receives clones, so the chart gets node objects separate from those that stay in
                // this tree.
                Vector<CITreeNode> ciNodes = TemplatesTabPanel.this.buildSelectionList(tree, bWithSubitems);
                TopoChart topoChart = (TopoChart)TemplatesTabPanel.this.tabLookup.get(TopoChart.OBJECT_NAME);
                topoChart.addCINodes(ciNodes, true, false);

                // indicate currently added resources in left side tree
                BrowseTabPanel.refreshTree(tree);
            }

        };
    }

    /**
     * Walks the selected paths in the order getSelectionPaths returns them and keeps only those
     * that end in a CITreeNode (template leaves), so type nodes are skipped; each kept node is
     * cloned.
     */
    @Override
    public Vector<CITreeNode> buildSelectionList(JTree tree, boolean bInclSubitems) {
        Vector<CITreeNode> ciNodes = new Vector<CITreeNode>();

        TreePath[] selectionPaths = tree.getSelectionPaths();
        for (TreePath treePath : selectionPaths) {
            if (treePath.getLastPathComponent() instanceof CITreeNode) {
                CITreeNode ciTreeNode = (CITreeNode) treePath.getLastPathComponent();
                CITreeNode clonedNode = (CITreeNode) ciTreeNode.clone();
                ciNodes.add(clonedNode);
            }
        }
        return ciNodes;
    }


    /**
     * Only the root is filled: each template type becomes a ClassTreeNode named through
     * CIClassLookup, and its templates become leaf CITreeNodes beneath it, all inserted
     * alphabetically. A non-root node gets nothing.
     */
    private void populateTempTree(DefTreeNode node, JTree p_tree) {

        if (node == null)
            return;

        //expand tree to link Services
        DefTreeNode serviceNode = null;

        if (node.isRoot() == true) {
            final int[] tempTypes = TemplateManager.getTemplateTypes();
            for (int iTempType : tempTypes) {
                final DefTreeNode parentNode = new ClassTreeNode(iTempType,
                                                                 CIClassLookup.getClassName(domainID,
                                                                                            iTempType));
                insertInOrder(mainTree, parentNode, node);

                // template type 5 holds the services
                if (5 == iTempType) {
                    serviceNode = parentNode;
                }

                CIDataTemplate[] templatesOfType = TemplateManager.getTemplatesOfType(iTempType);
                for (CIData ciData : templatesOfType) {
                    final DefTreeNode childNode = new CITreeNode(ciData);
                    // Template leaves cannot take children.
                    childNode.setAllowsChildren(false);
                    insertInOrder(mainTree, childNode, parentNode);
                }
            }
        }

        //expand path to Services
        if (null != serviceNode) {
            // Expanding the services type node shows its templates as soon as the tab opens.
            TreeNode[] servicePath = serviceNode.getPath();
            p_tree.expandPath(new TreePath(servicePath));
        }
    }

    /**
     * Finds the first sibling whose name sorts after the new name, ignoring case, so equal names
     * go after the existing ones. Example: with children "Host" and "Service", "router" compares
     * ≥0 with "Host" and <0 with "Service", giving index 1. insertNodeInto notifies the model so
     * the tree updates.
     */
    private void insertInOrder(final JTree tree,
                               final DefTreeNode chldNode,
                               final DefTreeNode prntNode) {
        final int count = prntNode.getChildCount();
        int index;

        for (index = 0; index < count; index++) {
            if (chldNode.getName().compareToIgnoreCase(
                    ((DefTreeNode)prntNode.getChildAt(index)).getName()) >= 0) {
                continue;
            } else
                break;
        }
        ((DefaultTreeModel)tree.getModel()).insertNodeInto(chldNode, prntNode, index);
    }

    /**
     * Nothing to release or refresh, because the tree is built once in the constructor.
     */
    @Override
    public void clear() {

    }

    @Override
    public void update(TabRenderContext trc) {

    }
}
