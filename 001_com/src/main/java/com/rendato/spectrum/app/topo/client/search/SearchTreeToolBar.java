package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;

/**
 * Tool bar containing the find, new search, edit, copy and organize search buttons.
 *
 */
public class SearchTreeToolBar extends AbstractToolBar
{
   private static final long serialVersionUID = 1L;

   public static Icon FIND_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/search.png"); //$NON-NLS-1$
   public static Icon FIND_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchDisabled.png"); //$NON-NLS-1$
   public static Icon FIND_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchRollover.png"); //$NON-NLS-1$
   public static Icon SEARCH_NEW_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchNew.png"); //$NON-NLS-1$
   public static Icon SEARCH_NEW_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchNewDisabled.png"); //$NON-NLS-1$
   public static Icon SEARCH_NEW_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchNewRollover.png"); //$NON-NLS-1$
   public static Icon SEARCH_ORGANIZE_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchOrganize.png"); //$NON-NLS-1$
   public static Icon SEARCH_ORGANIZE_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchOrganizeDisabled.png"); //$NON-NLS-1$
   public static Icon SEARCH_ORGANIZE_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchOrganizeRollover.png"); //$NON-NLS-1$
   public static Icon SEARCH_EDIT_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchEdit.png"); //$NON-NLS-1$
   public static Icon SEARCH_EDIT_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchEditDisabled.png"); //$NON-NLS-1$
   public static Icon SEARCH_EDIT_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchEditRollover.png"); //$NON-NLS-1$
   public static Icon SEARCH_COPY_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchCopy.png"); //$NON-NLS-1$
   public static Icon SEARCH_COPY_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchCopyDisabled.png"); //$NON-NLS-1$
   public static Icon SEARCH_COPY_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchCopyRollover.png"); //$NON-NLS-1$
   public static Icon SEARCH_STOP_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/searchStop.png"); //$NON-NLS-1$
   public static Icon SEARCH_STOP_DISABLED_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchStopDisabled.png"); //$NON-NLS-1$
   public static Icon SEARCH_STOP_ROLLOVER_ICON = MenuConfigFactory
         .getToolBarIcon("com/rendato/spectrum/app/images/searchStopRollover.png"); //$NON-NLS-1$

   /**
    * Creates a toolbar of search buttons.
    * 
    * @param hasManageSearchPriv Flag indicating if current user has permission to manage searches.
    */
   public SearchTreeToolBar(AbstractSearchTreeTabPanel parentPanel, boolean hasManageSearchPriv)
   {
      // X_AXIS lays buttons out left to right in the order they are added. The filler added last
      // pushes them all to the left.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      // Add the Find button
      RunSearchAction runSearchAction = new RunSearchAction(parentPanel);
      // The Find button is added unconditionally and is never hidden. It is therefore always at
      // component index 0.
      JToolBarButton findButton = new JToolBarButton(runSearchAction);
      findButton.setToolTipText((String) runSearchAction.getValue(Action.LONG_DESCRIPTION));
      add(findButton);

      // Add the New Search button
      DefineNewSearchAction newSearchAction = new DefineNewSearchAction(parentPanel);
      // Every button is built even when its supports method leaves it out of the bar. That keeps
      // the privilege block below valid for all four.
      JToolBarButton newSearchButton = new JToolBarButton(newSearchAction);
      newSearchButton.setToolTipText((String) newSearchAction.getValue(Action.LONG_DESCRIPTION));
      if (supportsNewSearch())
      {
         add(newSearchButton);
      }

      // Add the Edit Search button
      EditSearchAction editSearchAction = new EditSearchAction(parentPanel);
      JToolBarButton editSearchButton = new JToolBarButton(editSearchAction);
      editSearchButton.setToolTipText((String) editSearchAction.getValue(Action.LONG_DESCRIPTION));
      if (supportsEditSearch())
      {
         add(editSearchButton);
      }

      // Add the Copy Search button
      CopySearchAction copySearchAction = new CopySearchAction(parentPanel);
      JToolBarButton copySearchButton = new JToolBarButton(copySearchAction);
      copySearchButton.setToolTipText((String) copySearchAction.getValue(Action.LONG_DESCRIPTION));
      // Off by default because supportsCopySearch returns false. Subclasses override it to show
      // the button.
      if (supportsCopySearch())
      {
         add(copySearchButton);
      }

      // Add the Organize Search button
      OrganizeSearchesAction organizeSearchAction = new OrganizeSearchesAction(parentPanel);
      JToolBarButton organizeSearchButton = new JToolBarButton(organizeSearchAction);
      organizeSearchButton.setToolTipText((String) organizeSearchAction.getValue(Action.LONG_DESCRIPTION));
      if (supportsOrganizeSearch())
      {
         add(organizeSearchButton);
      }

      // Set visibility based on the given privilege
      if (!hasManageSearchPriv)
      {
         // A button that was never added is also hidden here, with no visible effect. Find stays
         // visible for users without the privilege.
         newSearchButton.setVisible(false);
         editSearchButton.setVisible(false);
         copySearchButton.setVisible(false);
         organizeSearchButton.setVisible(false);
      }

      // Add a filler to take up the rest of the space so all buttons are on the left side
      Dimension minSize = new Dimension(10, 10);
      // A preferred and maximum width of Short.MAX_VALUE (32767) lets the filler absorb all
      // leftover width. The minimum is 10x10.
      Dimension preferSize = new Dimension(Short.MAX_VALUE, 10);
      Dimension maxSize = new Dimension(Short.MAX_VALUE, 10);
      add(new Box.Filler(minSize, preferSize, maxSize));
   }

   /**
    * Receives the action events. Currently NO-OP.
    */
   @Override
   public void actionPerformed(ActionEvent ae)
   {
      // The AbstractAction assigned to each button gets to deal with the event
   }

   /**
    * Subclasses may override to decide whether new search is supported.
    */
   protected boolean supportsNewSearch()
   {
      return true;
   }

   /**
    * Subclasses may override to decide whether edit search is supported.
    */
   protected boolean supportsEditSearch()
   {
      return true;
   }

   /**
    * Subclasses may override to decide whether copy search is supported.
    */
   protected boolean supportsCopySearch()
   {
      // Copy is the only action disabled by default. The constructor builds the button but leaves
      // it out.
      return false;
   }

   /**
    * Subclasses may override to decide whether organize search is supported.
    */
   protected boolean supportsOrganizeSearch()
   {
      return true;
   }

   /**
    * Focuses the component at index 0, which is the always-present Find button. The null check
    * covers a bar with no components.
    */
   public void focusFirstAvailableButton()
   {
      Component c = getComponentAtIndex(0);
      if (null != c)
      {
         c.requestFocusInWindow();
      }
   }
}
