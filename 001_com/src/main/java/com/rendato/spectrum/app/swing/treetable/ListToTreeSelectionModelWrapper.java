package com.rendato.spectrum.app.swing.treetable;

import com.rendato.spectrum.app.swing.list.NonAutoSelectionModel;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
 * to allow both the JTree JList to have separate selection models.
 * Updates listener registered with the JTree DefaultListSelectionModel
 */
class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

  private static final long serialVersionUID = 1L;

  /** Set to true when we are updating the ListSelectionModel */
  protected boolean updatingListSelectionModel;

  protected TreeTableModel treeTableModel;

  // Copy of the paths last selected through the list selection model
  private TreePath[] savedSelection;

  // listSelectionModel overridden to include disabled listeners flag
  private static class InternalListSelectionModel extends NonAutoSelectionModel {

    private static final long serialVersionUID = 1L;

    boolean disableListeners;

    InternalListSelectionModel() {
      disableListeners = false;
    }

    @Override
    protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
      // While disabled, change events are dropped, not queued, so listeners never hear about
      // changes made in that time.
      if (!disableListeners)
        super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
    }
  }

  public ListToTreeSelectionModelWrapper(TreeTableModel treeTableModel) {
    super();
    // Swaps the inherited list selection model for one whose notifications can be turned off. The
    // casts in disableListenerUpdates and enableListenerUpdates depend on this type.
    listSelectionModel = new InternalListSelectionModel();
    this.treeTableModel = treeTableModel;
    getListSelectionModel().addListSelectionListener(createListSelectionListener());
  }

  /**
   * Stops the list selection model from notifying its listeners.
   */
  public void disableListenerUpdates() {
    ((InternalListSelectionModel) listSelectionModel).disableListeners = true;
  }

  /**
   * Set the listener state to enabled (default state)
   */
  public void enableListenerUpdates() {
    ((InternalListSelectionModel) listSelectionModel).disableListeners = false;
  }

  /**
   * Returns the <code>ListSelectionModel</code> that is used to maintain
   * the selection state.
   *
   * @return the <code>ListSelectionModel</code> that is used to maintain
   *         the selection state
   */
  ListSelectionModel getListSelectionModel() {
    return listSelectionModel;
  }

  /**
   * Resets the row selection unless the list selection model is
   * currently being updated.
   */
  @Override
  public void resetRowSelection() {
    // Guards against re-entry. Updating the list model from here fires ListSelectionHandler, and
    // the flag makes updateSelectedPathsFromSelectedRows return at once.
    if (!updatingListSelectionModel) {
      updatingListSelectionModel = true;
      try {
        super.resetRowSelection();
      } finally {
        updatingListSelectionModel = false;
      }
    }
    // Notice how we don't message super if
    // updatingListSelectionModel is true. If
    // updatingListSelectionModel is true, it implies the
    // ListSelectionModel has already been updated and the
    // paths are the only thing that needs to be updated.
  }

  /**
   * Clears the selection and the saved selection paths.
   */
  @Override
  public void clearSelection() {
    super.clearSelection();
    // After a clear, getSavedSelectionPaths returns null until rows are selected again.
    savedSelection = null;
  }

  /**
   * Creates and returns an instance of ListSelectionHandler.
   */
  protected ListSelectionListener createListSelectionListener() {
    return new ListSelectionHandler();
  }

  /**
   * If <code>updatingListSelectionModel</code> is false, this will
   * reset the selected paths from the selected rows in the list
   * selection model.
   */
  protected void updateSelectedPathsFromSelectedRows() {
    if (!updatingListSelectionModel) {
      // Set before setSelectionPaths, which can call back into resetRowSelection; the flag makes
      // that call skip rewriting the list model.
      updatingListSelectionModel = true;

      try {
        TreePath[] paths = null;

        int min = listSelectionModel.getMinSelectionIndex();
        int max = listSelectionModel.getMaxSelectionIndex();

        // With no selected rows (-1), the tree paths and savedSelection are cleared.
        if (min != -1 && max != -1) {
          int count = 0;
          // Sized for the whole min..max range, then trimmed. For example, rows 2 and 5 selected
          // gives length 4, count 2, and a final array of 2.
          paths = new TreePath[max + 1 - min];
          TreePath selPath;

          for (int counter = min; counter <= max; counter++) {
            if (listSelectionModel.isSelectedIndex(counter)) {
              selPath = treeTableModel.getPathForRow(counter);
              // Rows with no tree path are skipped.
              if (selPath != null)
                paths[count++] = selPath;
            }
          }

          if (count < paths.length) {
            TreePath[] oldPaths = paths;
            paths = new TreePath[count];
            System.arraycopy(oldPaths, 0, paths, 0, count);
          }

          // Keep a copy of the selected paths
          savedSelection = new TreePath[paths.length];
          // This separate copy is what getSavedSelectionPaths returns, not the array handed to
          // setSelectionPaths.
          System.arraycopy(paths, 0, savedSelection, 0, paths.length);
          setSelectionPaths(paths);
        } else {
          clearSelection();
        }
      } finally {
        updatingListSelectionModel = false;
      }
    }
  }

  public TreePath[] getSavedSelectionPaths() {
    return savedSelection;
  }

  /**
   * ListSelectionHandler is responsible for updating the
   * selected paths in the TreeSelectionModel when the
   * selected rows in the JTreeTable's ListSelectionModel change.
   */
  class ListSelectionHandler implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      updateSelectedPathsFromSelectedRows();
    }
  }
}
