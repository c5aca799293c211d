/*
 * Tree table for the user and group hierarchy that lets nodes be dragged out as copies and accepts
 * dropped tree nodes or row id lists. Drag and drop checks are handed to a CopyUsersAction and a
 * PasteUsersAction. Each check first loads the action's context and then reads its enabled state.
 * importData runs the paste right after nodeAllowsDrop has loaded the paste context, so that order
 * must be kept.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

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

public class UsersTreeTable extends JManagedPreferenceTreeTable {
    private static final long serialVersionUID = 1L;
    private CopyUsersAction copyAction;
    private PasteUsersAction pasteAction;

    /**
     * Initializes the UsersTreeTable Drag and Drop flavors.
     * 
     * @param cttm
     *            Tree model which contains the group/user hierarchy
     * @param tableConfig
     *            the table configuration
     * @param context
     *            the ApplicationContext
     */
    public UsersTreeTable(ClientPreferenceTreeTableModel cttm, TableConfig tableConfig,
        ApplicationContext context) {
        super(cttm, tableConfig, context);

        copyAction = new CopyUsersAction(context);
        pasteAction = new PasteUsersAction(context, false);

        // Only copying is offered as a drag source action; moves are not.
        setSourceDragActions(DnDConstants.ACTION_COPY);
        // The order doesn't decide the flavor on import: importData checks the tree node flavor
        // first on its own.
        DataFlavor fl[] = {TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR,
            TransferableTableData.ROW_ID_LIST_FLAVOR};
        setDataFlavors(fl);
        setDragEnabled(true);
    }

    /**
     * A node may be dragged if the copy action is enabled for it.
     */
    public boolean nodeAllowsDrag(DefaultMutableTreeNode node) {
        // Overwrites the shared copy action's context with the single node's path on every check,
        // so its enabled state reflects the node being dragged.
        copyAction.setContext(Collections.singletonList(((AttributeTreeNode) node).getTreePath()));
        return copyAction.isEnabled();
    }

    /**
     * A drop is allowed if the paste action is enabled for the dropped objects.
     */
    public boolean nodeAllowsDrop(DefaultMutableTreeNode dropNode, Object dragObj,
        DataFlavor flavor) {

        List objList = null;
        // A tree node drag carries a TreePath whose last component is wrapped as a one-element
        // list. A row id flavor carries the list itself; any other flavor leaves the list null.
        if (flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR))
            objList = Collections.singletonList(((TreePath) dragObj).getLastPathComponent());
        else if (flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR))
            objList = (List) dragObj;

        // Primes the paste action with target and payload; importData relies on this context still
        // being set when it fires the paste.
        pasteAction.setPasteContext(dropNode.getUserObject(), objList);
        return pasteAction.isEnabled();
    }

    /**
     * Only tree node and row id list flavors are acknowledged.
     */
    public boolean nodeAcknowledgesDataFlavor(DefaultMutableTreeNode dropNode, Object dragObj,
        DataFlavor flavor) {

        List objList = null;
        if (flavor.equals(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR))
            objList = Collections.singletonList(((TreePath) dragObj).getLastPathComponent());
        else if (flavor.equals(TransferableTableData.ROW_ID_LIST_FLAVOR))
            objList = (List) dragObj;

        // Acceptance depends only on the flavor being one of the two handled ones; the dragged
        // content is not inspected.
        return null != objList;
    }

    /**
     * Pastes the transferred data into the drop node if allowed.
     */
    protected boolean importData(DefaultMutableTreeNode dropNode, Transferable transfer, int dropAction)
        throws Throwable {
        boolean result = false;
        // Prefers the tree node flavor, then the row id list flavor; with neither, no data is read
        // and false is returned.
        DataFlavor flavor = (transfer.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR))
            ? TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR
            : (transfer.isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR))
                ? TransferableTableData.ROW_ID_LIST_FLAVOR
                : null;
        Object td = (null != flavor) ? transfer.getTransferData(flavor) : null;
        // nodeAllowsDrop both checks the drop and loads the paste context that actionPerformed
        // then uses. The result is true once the paste has been fired, whatever the paste itself
        // does.
        if (null != td && nodeAllowsDrop(dropNode, td, flavor)) {
            result = true;
            pasteAction.actionPerformed(new ActionEvent(this, 0, ""));
        }
        return result;
    }
}
