/*
 * Tree table for the event policy tree that offers copy-only drag and drop and maps keystrokes to
 * the policy actions. Callers register each keystroke together with its action through the
 * set...KeyStroke methods. On each key press the key listener tests the keystrokes in a fixed
 * order. The first match either refreshes the tree through the RefreshMenuProvider, or loads the
 * current selection into its action with setContext and fires it. A keystroke that is never set
 * never matches.
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.table.TransferableTableData;
import com.rendato.spectrum.app.swing.tree.TransferableTreeNode;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.ca.sam.client.util.RefreshMenuProvider;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class EventTreeTable extends JManagedPreferenceTreeTable {
  /**
   * Each keystroke field pairs with the action field after it; a null keystroke turns that handler
   * off.
   */
  private KeyStroke refreshKeyStroke = null;
  private RefreshMenuProvider refreshProvider;
  private KeyStroke editKeyStroke = null;
  private EventTreeRetrieveAction retrieveAction = null;
  private KeyStroke deleteKeyStroke = null;
  private EventTreeDeleteAction deleteAction = null;
  private KeyStroke deployKeyStroke = null;
  private EventTreeDeployAction deployAction = null;
  private KeyStroke summaryKeyStroke = null;
  private EventTreeSummaryAction summaryAction = null;
  private KeyStroke exportKeyStroke = null;
  private EventTreeExportAction exportAction = null;


  public EventTreeTable(ClientPreferenceTreeTableModel cttm, TableConfig tableConfig,
      ApplicationContext context, RefreshMenuProvider refreshProvider) {
    super(cttm, tableConfig, context);

    // Drags out of the tree only copy, so nodes are never moved by dragging.
    setSourceDragActions(DnDConstants.ACTION_COPY);

    // Dragged data is offered both as a tree node and as a list of row ids.
    DataFlavor[] fl =
        new DataFlavor[] {TransferableTreeNode.DEFAULT_MUTABLE_TREENODE_FLAVOR,
                          TransferableTableData.ROW_ID_LIST_FLAVOR};

    this.refreshProvider = refreshProvider;

    setDataFlavors(fl);
    setDragEnabled(true);
    setRootVisible(false);
    this.addKeyListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
        // The || chain short-circuits, so one key press fires at most one handler, checked in the
        // order refresh, edit, delete, deploy, summary, export. The empty block exists only
        // because the result is not needed.
        if (invokeTreeRefresh(e) || invokePolicyEdit(e) || invokePolicyDelete(e)
            || invokePolicyDeploy(e) || invokePolicySummary(e) || invokePolicyExport(e))
        {}
      }
    });
  }


  /**
   * Refresh needs only the keystroke; the provider is supplied by the constructor.
   */
  public void setRefreshKeyStroke(KeyStroke keyStroke) {
    this.refreshKeyStroke = keyStroke;
  }

  public void setEditKeyStroke(KeyStroke keyStroke, EventTreeRetrieveAction action) {
    this.editKeyStroke = keyStroke;
    retrieveAction = action;
  }

  public void setDeleteKeyStroke(KeyStroke keyStroke, EventTreeDeleteAction action) {
    this.deleteKeyStroke = keyStroke;
    deleteAction = action;
  }

  public void setDeployKeyStroke(KeyStroke keyStroke, EventTreeDeployAction action) {
    this.deployKeyStroke = keyStroke;
    deployAction = action;
  }

  public void setSummaryKeyStroke(KeyStroke keyStroke, EventTreeSummaryAction action) {
    this.summaryKeyStroke = keyStroke;
    this.summaryAction = action;
  }

  public void setExportKeyStroke(KeyStroke keyStroke, EventTreeExportAction action) {
    this.exportKeyStroke = keyStroke;
    this.exportAction = action;
  }

  private boolean invokeTreeRefresh(KeyEvent e) {
    KeyStroke ks = refreshKeyStroke;
    if (isKey(ks, e)) {
      refreshProvider.processRefreshAction();
      return true;
    } else
      return false;
  }

  private boolean invokePolicyEdit(KeyEvent e) {
    KeyStroke ks = editKeyStroke;
    if (isKey(ks, e)) {
      // The action receives the live selection right before firing, so it works on what is
      // selected at the key press. actionPerformed is called directly, without checking isEnabled.
      retrieveAction.setContext(Arrays.asList(selectionPathsOrEmpty()));
      // The synthetic ActionEvent reuses the key event's source and id and carries no command
      // string.
      retrieveAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
      return true;
    }
    return false;
  }

  private boolean invokePolicyDelete(KeyEvent e) {
    KeyStroke ks = deleteKeyStroke;
    if (isKey(ks, e)) {
      deleteAction.setContext(Arrays.asList(selectionPathsOrEmpty()));
      deleteAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
      return true;
    }
    return false;
  }

  private boolean invokePolicyDeploy(KeyEvent e) {
    KeyStroke ks = deployKeyStroke;
    if (isKey(ks, e)) {
      deployAction.setContext(Arrays.asList(selectionPathsOrEmpty()));
      deployAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
      return true;
    }
    return false;
  }

  private boolean invokePolicySummary(KeyEvent e) {
    KeyStroke ks = summaryKeyStroke;
    if (isKey(ks, e)) {
      summaryAction.setContext(Arrays.asList(selectionPathsOrEmpty()));
      summaryAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
      return true;
    }
    return false;
  }

  private boolean invokePolicyExport(KeyEvent e) {
    KeyStroke ks = exportKeyStroke;
    if (isKey(ks, e)) {
      exportAction.setContext(Arrays.asList(selectionPathsOrEmpty()));
      exportAction.actionPerformed(new ActionEvent(e.getSource(), e.getID(), null));
      return true;
    }
    return false;
  }

  /**
   * getSelectionPaths may return null when nothing is selected; an empty array becomes an empty
   * list, which makes setContext disable the action.
   */
  private TreePath[] selectionPathsOrEmpty() {
    TreePath[] paths = getSelectionPaths();
    return paths != null ? paths : new TreePath[0];
  }

  /**
   * A keystroke matches when its key code equals the event's and either it has no modifiers, so
   * any modifier state matches, or its modifier mask shares at least one bit with the event's.
   * Example: a Ctrl+E stroke also matches Ctrl+Shift+E, and a plain S stroke also matches Ctrl+S.
   */
  private boolean isKey(KeyStroke ks, KeyEvent e) {
    if (ks != null &&
        (ks.getModifiers() == 0 ||
        (ks.getModifiers() & e.getModifiers()) > 0)
        && ks.getKeyCode() == e.getKeyCode())
      return true;

    else
      return false;

  }
}
