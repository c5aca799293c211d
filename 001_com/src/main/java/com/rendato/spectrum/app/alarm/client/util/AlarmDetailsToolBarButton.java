package com.rendato.spectrum.app.alarm.client.util;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.util.resource.LocaleManager;

import javax.swing.Action;

/**
 * Button for showing details for any of the selected alarms.  Used in the alarm's
 * toolbar.
 */
public class AlarmDetailsToolBarButton extends JToolBarButton {
   private static final long serialVersionUID = 1L;

   // the action command for the details action
   public static String ACTION_COMMAND = "alarmDetails";

   /**
    * Prefix for resource keys: the class name plus ".", followed by "details" or
    * "details_tooltip".
    */
   static String packageName = AlarmDetailsToolBarButton.class.getName() + ".";
   
   static {
      // Runs once when the class loads, so the window is registered under ATTRIBUTE_NAME before
      // any button's action calls ViewRegistry.openView.
      ViewRegistry.registerViewClass(AlarmDetailsWindow.class,
         AlarmDetailsWindow.ATTRIBUTE_NAME, true, null);
   }

   private AlarmDetailsAction action;

   /**
    * Construct a details button for a table.  Used in a table's 
    * tool bar.
    * 
    * @param renderContext the render context of the table that this button
    *                      is associated with
    * @param tabContextName the tab context to use to communicate with the details
    *                      view
    */
   public AlarmDetailsToolBarButton(TabRenderContext renderContext, String tabContextName) {
      super(packageName + "details", StandardLabels.INFO_ICON,
            StandardLabels.INFO_ROLLOVER_ICON, StandardLabels.INFO_DISABLED_ICON,
            packageName + "details_tooltip", LocaleManager.getApplicationLocale());

      action = new AlarmDetailsAction(renderContext, tabContextName);
      // setAction copies the action's NAME into the button text, so NAME is cleared first; the
      // text is set afterwards, because a later setAction would overwrite it.
      action.putValue(Action.NAME, null);
      action.putValue(Action.SHORT_DESCRIPTION, getToolTipText());
      setAction(action);

      setText(getMenuText());
   }

   /**
    * Set the component ID used to lookup details for the selected items.
    * 
    * @param alarmID the ID of the main selected item. 
    *               The ID can be of any type.
    */
   public void setCompID(Object alarmID) {
      action.setCompID(alarmID);
   }

}
