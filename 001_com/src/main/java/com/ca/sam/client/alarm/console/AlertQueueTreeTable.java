/*
 * Swing tree table for the queue tree that lets nodes be dragged out as a copy and lets tree nodes
 * or table row-ID lists be dropped onto a node. Copy and paste actions make the drag and drop
 * decisions. nodeAllowsDrag gives the copy action the dragged node's path, nodeAllowsDrop gives
 * the paste action the drop target's user object and the dragged objects, and importData repeats
 * that check before running the paste. The paste therefore acts on the context set by the last
 * nodeAllowsDrop call.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AlertQueueTreeTable extends JManagedPreferenceTreeTable {
	
    private static final long serialVersionUID = 1L;
    /**
     * Both actions hold state: each check resets their context, and importData runs the paste
     * action with the context set last.
     */
    private CopyUsersAction copyAction;
    private PasteUsersAction pasteAction;

  
    /**
     * Create AlertQueueTreeTable.
     * 
     * @param cttm
     *            a ClientPreferenceTreeTableModel
     * @param tableConfig
     *            the TableConfig
     * @param context
     *            the ApplicationContext
     */
    public AlertQueueTreeTable(ClientPreferenceTreeTableModel cttm, TableConfig tableConfig,
            ApplicationContext context) {
        super(cttm, tableConfig, context);
        this.copyAction = new CopyUsersAction(context);

        this.pasteAction = new PasteUsersAction(context, false);
        // Only copy is offered as a drag source action, so a drag never moves a node.
        setSourceDragActions(DnDConstants.ACTION_COPY);

        // The two accepted flavors: a dragged tree node or a list of table row IDs.
        DataFlavor[] fl = new DataFlavor[] { TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR,
                TransferableTableData.ROW_ID_LIST_FLAVOR };
        setDataFlavors(fl);

        setDragEnabled(true);
    }

    /**
     * Tells whether the node may be dragged.
     */
    public boolean nodeAllowsDrag(DefaultMutableTreeNode node) {
        // The node must be an AttributeTreeNode; its path becomes the copy action's context, and
        // the action's enabled state decides.
        copyAction.setContext(Collections.singletonList(((AttributeTreeNode) node).getTreePath()));
        return copyAction.isEnabled();
    }

    /**
     * Tells whether the dragged object may be dropped on the node.
     */
    public boolean nodeAllowsDrop(DefaultMutableTreeNode dropNode, Object dragObj, DataFlavor flavor) {
        List objList = null;
        if (flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
            // A tree-node drag arrives as a TreePath and is reduced to its last node; a row-ID
            // drag is already a list. Any other flavor leaves objList null, and the paste action
            // receives that null.
            objList = Collections.singletonList(((TreePath) dragObj).getLastPathComponent());
        } else if (flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR)) {
            objList = (List) dragObj;
        }
        pasteAction.setPasteContext(dropNode.getUserObject(), objList);
        return pasteAction.isEnabled();
    }

    /**
     * Returns true if the data flavor is one of the flavors this table handles.
     */
    public boolean nodeAcknowledgesDataFlavor(DefaultMutableTreeNode dropNode, Object dragObj,
            DataFlavor flavor) {
        // Does the same conversion as nodeAllowsDrop but only reports whether the flavor is one of
        // the two handled ones, without touching the paste action.
        List objList = null;
        if (flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)) {
            objList = Collections.singletonList(((TreePath) dragObj).getLastPathComponent());
        } else if (flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR)) {
            objList = (List) dragObj;
        }
        return null != objList;
    }

    /**
     * Import the Transferable to the node.
     */
    protected boolean importData(DefaultMutableTreeNode dropNode, Transferable transfer,
            int dropAction) throws Throwable {
        boolean result = false;

        // Prefers the tree-node flavor when both are offered; null means neither is supported and
        // nothing is imported.
        final DataFlavor flavor = transfer
                .isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR) ? TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR
                : transfer.isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR)
                        ? TransferableTableData.ROW_ID_LIST_FLAVOR : null;

        final Object td = flavor != null ? transfer.getTransferData(flavor) : null;
        if (td != null) {
            // Rechecks the drop so the paste context matches this transfer; the event carries an
            // empty command, so the paste relies on that context.
            if (nodeAllowsDrop(dropNode, td, flavor)) {
                result = true;
                pasteAction.actionPerformed(new ActionEvent(this, 0, ""));
            }
        }
        return result;
    }

}
