/*
 * Drives navigation for an undocked window by sharing the parent controller's back and forward
 * history buttons instead of owning its own. It listens to both buttons' actions and to the back
 * button's history list. After each such event it copies the parent's current path, refreshes the
 * go-up button and mirrors each button's tooltip into its action's long description. dispose
 * removes the history list listener before the superclass cleanup.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.widget.JHistoryToolBarButton;

import java.awt.Window;

import javax.swing.AbstractAction;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class UndockedNavigationButtonController extends NavigationButtonController
                                                    implements ListDataListener
  {
  private NavigationButtonController parent;
  
  
  public UndockedNavigationButtonController(NavigationButtonController parent,
      Window w)
    {
    this.parent = parent;
    backButton = parent.backButton;
    backButton.addHistoryToolBarActionListener(this);
    backButton.getHistoryModel().addListDataListener(this);
    forwardButton = parent.forwardButton;
    forwardButton.addHistoryToolBarActionListener(this);
    init(w);
    currentPath = parent.currentPath;
    if(currentPath != null)
      updateGoUpButton();
    }
    
  
  public void dispose()
    {
    backButton.getHistoryModel().removeListDataListener(this);
    super.dispose();
    }


  public void actionPerformed(JHistoryToolBarButton.HistoryToolBarActionEvent e)
    {
    // Events whose source is neither shared button are passed on to the parent. The parent's path
    // is then copied whatever the source.
    if(e.getSource() != backButton && e.getSource() != forwardButton)
      parent.actionPerformed(e);
    
    currentPath = parent.currentPath;
    if(currentPath != null)
      updateGoUpButton();
    
    // Tooltip syncing is skipped while either action is null.
    if(backAction == null || forwardAction == null)
      return;
    backAction.putValue(AbstractAction.LONG_DESCRIPTION,
      backButton.getToolTipText());
    forwardAction.putValue(AbstractAction.LONG_DESCRIPTION,
      forwardButton.getToolTipText());
    }

  /**
   * Adding a history entry triggers the same refresh as a button action: the current path, the
   * go-up button and both tooltips.
   */
  public void intervalAdded(ListDataEvent e)
    {
    currentPath = parent.currentPath;
    if(currentPath != null)
      updateGoUpButton();

    if(backAction == null || forwardAction == null)
      return;
    backAction.putValue(AbstractAction.LONG_DESCRIPTION,
      backButton.getToolTipText());
    forwardAction.putValue(AbstractAction.LONG_DESCRIPTION,
      forwardButton.getToolTipText());
    }

  public void intervalRemoved(ListDataEvent e)
    {
    }

  public void contentsChanged(ListDataEvent e)
    {
    }  
  }
