/*
 * Horizontal toolbar for the event policy tree. It holds a refresh button built from the
 * RefreshMenuProvider, buttons bound to the retrieve, deploy, delete, export and summary actions
 * passed in, and a right-aligned progress bar. The refresh state lives only in the refresh button:
 * showProgressBar disables it while a refresh runs, and isRefreshInProgress reads that back. Calls
 * to showProgressBar(true) therefore need a matching showProgressBar(false).
 */
package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.client.util.RefreshMenuAction;
import com.ca.sam.client.util.RefreshMenuProvider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.KeyStroke;

public class EventTreeToolBar extends AbstractToolBar {

  private KeyStroke refreshKeyStroke = null;
  private StandardProgressBar progressBar;
  private JToolBarButton refreshButton;
  private JToolBarButton editButton;
  private JToolBarButton deleteButton;
  private JToolBarButton summaryButton;
  private JToolBarButton deployButton;
  private JToolBarButton exportButton;

  public EventTreeToolBar(ApplicationContext context, RefreshMenuProvider menuProvider,
      EventTreeRetrieveAction retrieveAction, EventTreeDeleteAction deleteAction,
      EventTreeSummaryAction summaryAction, EventTreeDeployAction deployAction, EventTreeExportAction exportAction) {

    super();

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    // Width is effectively unbounded and height is capped at 10, so layouts that honour maximum
    // size don't stretch the bar vertically.
    setMaximumSize(new Dimension(32767, 10));

    RefreshMenuAction refAction = new RefreshMenuAction(menuProvider);
    // The refresh action's accelerator is kept so getRefreshKeyStroke can hand it to other
    // components.
    refreshKeyStroke = (KeyStroke) refAction.getValue(Action.ACCELERATOR_KEY);

    refreshButton = new JToolBarButton(refAction);
    refreshButton.setToolTipText((String) refAction.getValue(Action.LONG_DESCRIPTION));
    add(refreshButton);

    // editButton
    editButton = new JToolBarButton(retrieveAction);
    editButton.setToolTipText((String) retrieveAction.getValue(Action.LONG_DESCRIPTION));
    // The action buttons start disabled because nothing is selected yet.
    editButton.setEnabled(false);
    add(editButton);

    // deploy
    deployButton = new JToolBarButton(deployAction);
    deployButton.setToolTipText((String) deployAction.getValue(Action.LONG_DESCRIPTION));
    deployButton.setEnabled(false);
    add(deployButton);


    // deleteButton
    deleteButton = new JToolBarButton(deleteAction);
    deleteButton.setToolTipText((String) deleteAction.getValue(Action.LONG_DESCRIPTION));
    deleteButton.setEnabled(false);
    add(deleteButton);

     // exportButton
    exportButton = new JToolBarButton(exportAction);
    exportButton.setToolTipText((String) exportAction.getValue(Action.LONG_DESCRIPTION));
    exportButton.setEnabled(false);
    add(exportButton);
    // summaryButton
    summaryButton = new JToolBarButton(summaryAction);
    summaryButton.setToolTipText((String) summaryAction.getValue(Action.LONG_DESCRIPTION));
    summaryButton.setEnabled(false);
    add(summaryButton);

    // The glue pushes the progress bar to the right edge, and a 5 pixel strut follows it.
    add(Box.createHorizontalGlue());

    // progress bar
    progressBar = new StandardProgressBar();
    add(progressBar);

    // add a strut to give some padding on right side
    add(Box.createHorizontalStrut(5));

    // The bar stays hidden until showProgressBar(true).
    progressBar.setVisible(false);
  }

  public KeyStroke getRefreshKeyStroke() {
    return refreshKeyStroke;
  }

  public void showProgressBar(boolean show) {
    progressBar.setVisible(show);
    progressBar.setIndeterminate(show);
    // The refresh button is locked while the bar shows, so a second refresh can't start from it.
    refreshButton.setEnabled(!show);
  }

  /**
   * The toolbar handles no events itself; each button fires its own action.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
  }

  /**
   * Return true if the refresh action is in progress
   * 
   * @return true while the refresh button is disabled
   */
  public boolean isRefreshInProgress() {
    // The result comes from the button's state, so anything else that disables the refresh button
    // also reads as a refresh in progress.
    return !refreshButton.isEnabled();
  }

}
