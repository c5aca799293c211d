package com.rendato.spectrum.app.topo.client.list;

import com.rendato.spectrum.app.swing.table.TableTransferHandler;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerPasteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTreeTable;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public class TopologyListTableTransferHandler extends TableTransferHandler {

  /**
   * Wraps a table transferable and adds ExplorerTreeTable.TREEPATH_LIST_FLAVOR as one more flavor,
   * placed after all of the table's own flavors.
   */
  private static class TransferableTableDataEx implements Transferable {

    List treeNodeList = null;
    TransferableTableData tableTransferable = null;
    DataFlavor[] dataFlavors;

    TransferableTableDataEx(TransferableTableData tableData, List<Object> treeNodeList) {
      this.treeNodeList = treeNodeList;
      this.tableTransferable = tableData;
      DataFlavor[] flavors = tableTransferable.getTransferDataFlavors();

      // The array is one slot longer than the table's, so with 2 table flavors there are 3, and
      // the tree path flavor sits at index 2.
      dataFlavors = new DataFlavor[flavors.length + 1];
      System.arraycopy(flavors, 0, dataFlavors, 0, flavors.length);
      dataFlavors[flavors.length] = ExplorerTreeTable.TREEPATH_LIST_FLAVOR;
    }

    public DataFlavor[] getTransferDataFlavors() {
      return dataFlavors;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      Object transferData = null;

      // The tree path flavor is answered from the stored copy list. Every other flavor is passed
      // to the wrapped table transferable.
      if (flavor.equals(ExplorerTreeTable.TREEPATH_LIST_FLAVOR)) {
        transferData = treeNodeList;
      } else {
        transferData = tableTransferable.getTransferData(flavor);
      }

      return transferData;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      boolean result = false;

      for (int i = 0; i < dataFlavors.length; i++) {
        if (flavor.equals(dataFlavors[i])) {
          result = true;

          break;
        }
      }

      return result;
    }

  }

  private static final long serialVersionUID = 1L;
  private ExplorerCopyAction copyAction = null;
  private ExplorerPasteAction pasteAction = null;
  private TreePath parentTreePath = null;
  private Component parentComp = null;

  public TopologyListTableTransferHandler(ApplicationContext context, TransferHandler defaultHandler, Component parentComp) {
    super(defaultHandler);
    this.parentComp = parentComp;
    this.copyAction = new ExplorerCopyAction(context);
    this.pasteAction = new ExplorerPasteAction(context, false);
  }

  /**
     * Sets the parent path under which children nodes will be created.
     * @param path - parent path
     */
  public void setParentTreePath(TreePath path) {
    this.parentTreePath = path;
  }

  /**
    * Override of createTransferable method. The steps..
    *    - Calls super.createTransferable to get the transferable
    *    - Gets the selected row Ids out of the transferable
    *    - Sets the parent path and the Ids to the copy action
    *    - if the copy action is enabled, return a new TransferableTableDataEx
    *    with the selected rowids and tree nodes
    *    - if the copy action is disabled, return null
    */
  protected Transferable createTransferable(JComponent c) {
    Transferable t = super.createTransferable(c);

    // Only table transferables are wrapped or vetoed. Any other transferable, including null, is
    // returned unchanged.
    if (t instanceof TransferableTableData) {
      Object td = null;

      // If reading the row ids fails, the error is printed and td stays null, so the copy action
      // gets a null context.
      try {
        td = t.getTransferData(TransferableTableData.ROW_ID_LIST_FLAVOR);
      } catch (Throwable e) {
        e.printStackTrace();
      }

      // The copy action uses whatever path setParentTreePath last stored, which is null if it was
      // never called.
      copyAction.setParentTreePath(parentTreePath);
      copyAction.setContext((td instanceof List) ? ((List) td) : null);

      if (copyAction.isEnabled()) {
        t = new TransferableTableDataEx((TransferableTableData) t, copyAction.getCopyList());
      } else {
        // A null transferable tells Swing's TransferHandler to start no drag or copy.
        t = null;
      }
    }

    return t;
  }

  /**
     * Check whether the transfer action is supported or not. The data of the
     * first supported flavor among MutableTreeNodeFlavor, TREEPATH_LIST_FLAVOR
     * and ROW_ID_LIST_FLAVOR is handed to the paste action, which decides.
     */
  public boolean canImport(TransferHandler.TransferSupport support) {
    List objList = null;
    // The flavors are tried in a fixed order: mutable tree node, then tree path list, then row id
    // list. If none is offered, the flavor and the data both stay null.
    DataFlavor flavor = (support.isDataFlavorSupported(TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR)
                         ? TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR
                         : (support
              .isDataFlavorSupported(ExplorerTreeTable.TREEPATH_LIST_FLAVOR)
                            ? ExplorerTreeTable.TREEPATH_LIST_FLAVOR
                            : (support
                                  .isDataFlavorSupported(TransferableTableData.ROW_ID_LIST_FLAVOR)
                                   ? TransferableTableData.ROW_ID_LIST_FLAVOR
                                   : null)));

    Object td = null;

    try {
      td = (flavor != null) ? support.getTransferable().getTransferData(flavor) : null;
    } catch (Throwable e) {
      e.printStackTrace();
    }

    // A single TreePath becomes a one-element list of its last component. Any other data type
    // leaves objList null.
    if (td instanceof List) {
      objList = (List) td;
    } else if (td instanceof TreePath) {
      objList = Collections.singletonList(((TreePath) td).getLastPathComponent());
    }

    // setParentTreePath must have been given a non-null path before the first import check.
    pasteAction.setPasteContext(parentTreePath.getLastPathComponent(), objList);

    return pasteAction.isEnabled();
  }

  /**
     * Imports the objects contained in the transferable by firing a
     * ExplorerPasteAction
     */
  public boolean importData(TransferHandler.TransferSupport support) {
    boolean result = false;

    // Only drops run the paste, which uses the context set by the latest canImport. A non-drop
    // import returns false.
    if (support.isDrop()) {
      result = true;
      pasteAction.actionPerformed(new ActionEvent(parentComp, 0, ""));
    }

    return result;
  }

}
