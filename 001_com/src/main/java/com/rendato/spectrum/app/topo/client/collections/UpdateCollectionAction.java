/*
 * Swing action and static helper that both ask the server to run one model action on an array of
 * collection model handles. Each path ignores a null or empty array, runs the request as a task on
 * the global thread pool, and then posts the result to the event dispatch thread. There it shows
 * either the returned error message or a localized completion message. The action parents that
 * dialog to the window of the component that fired it; the static helper has no component and
 * passes null.
 */
package com.rendato.spectrum.app.topo.client.collections;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/*
 * Action to tell the SS to update the specified collections.
 */

public class UpdateCollectionAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  /**
   * list of CsModelHandle that represent the collection(s) to be updated.
   */
  private CsModelHandle[] collectionModelHandles = null;

  public UpdateCollectionAction(CsModelHandle[] mhs) {
    collectionModelHandles = mhs;
    putValue(NAME, ResourceManager.getString(
        UpdateCollectionAction.class, "name", null));
    putValue(LONG_DESCRIPTION, ResourceManager.getString(
        UpdateCollectionAction.class, "tooltip", null));
  }

  public void actionPerformed(ActionEvent e) {
    // Resolved on the calling thread before the hand-off; the event source must be a Component, or
    // the cast throws.
    final Component parent = WindowUtils.windowForComponent((Component) e.getSource());
    // Copied to a final local so the anonymous task can capture it.
    final CsModelHandle[] mhs = collectionModelHandles;

    // With no handles, no request is sent and no dialog appears.
    if (mhs == null || mhs.length == 0) {
      return;
    }

    // The request runs on a pool thread instead of the thread that fired the action.
    ThreadPool.addToGlobalQueue(new ThreadTask() {
      public void performTask() {
        // 65782: the update collection model action
        final ModelActionResultsList results = ModelAPI.doAction(new ArrayList(Arrays.asList(mhs)),
            65782, null);
        
        // The result dialog is a Swing component, so it is shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            String message;
            int type;
            // Any non-null errorMsg selects an error dialog showing that text; otherwise a
            // localized completion message is shown.
            if (results.errorMsg != null) {
              message = results.errorMsg;
              type = JOptionPane.ERROR_MESSAGE;
            }
            else {
              message = ResourceManager.getString(UpdateCollectionAction.class,
                  "updateCompleted", null);
              type = JOptionPane.INFORMATION_MESSAGE;
            }
            String title = ResourceManager.getString(UpdateCollectionAction.class,
                "title", null);

            WindowUtils.showMessageDialog(parent, message, title, type);
          }
        });
      }

      // Name used for this task in the thread pool; the static helper uses a different name so the
      // two paths can be told apart.
      public String getName() {
        return "UpdateCollectionAction.actionPerformed";
      }
    });
  }

  /**
   * Method to explicitly fire off collection updates.
   * 
   * @param mhs
   *          list of CsModelHandle that represent the collection(s) to be
   *          updated.
   */
  public static void updateCollection(final CsModelHandle[] mhs) {
    // Same empty guard as the action, because callers pass handles directly here.
    if (mhs == null || mhs.length == 0) {
      return;
    }

    ThreadPool.addToGlobalQueue(new ThreadTask() {
      public void performTask() {
        // 65782: the update collection model action
        final ModelActionResultsList results = ModelAPI.doAction(new ArrayList(Arrays.asList(mhs)),
            65782, null);

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            String message;
            int type;
            if (results.errorMsg != null) {
              message = results.errorMsg;
              type = JOptionPane.ERROR_MESSAGE;
            }
            else {
              message = ResourceManager.getString(UpdateCollectionAction.class,
                  "updateCompleted", null);
              type = JOptionPane.INFORMATION_MESSAGE;
            }
            String title = ResourceManager.getString(UpdateCollectionAction.class,
                "title", null);

            // There is no source component here, so the message dialog gets a null parent.
            WindowUtils.showMessageDialog(null, message, title, type);
          }
        });
      }

      public String getName() {
        return "UpdateCollectionAction.updateCollection";
      }
    });
  }
}
