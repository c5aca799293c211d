/*
 * A Swing action that opens the alarm details view for whichever alarm ID was last set. It stays
 * disabled until setCompID receives a non-null ID. When fired, actionPerformed packs that ID, the
 * tab context name, the render context and the clicked component's window into a ViewContext and
 * hands it to ViewRegistry. The resource key prefix and action command come from
 * AlarmDetailsToolBarButton.
 */
package com.rendato.spectrum.app.alarm.client.util;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AlarmDetailsAction extends AbstractAction {

   /**
    * Action for doing a details query.
    */
   private static final long serialVersionUID = 1L;

   private ApplicationContext appContext;

   private TabRenderContext renderContext;

   private Object compID;
   
   private String tabContextName;

   public AlarmDetailsAction(TabRenderContext renderContext, String tabContextName) {
      // The application context is taken once, here, from the render context.
      appContext = renderContext.getApplicationContext();
      this.renderContext = renderContext;
      this.tabContextName = tabContextName;

      String toolTipText = ResourceManager.getString(AlarmDetailsToolBarButton.packageName
            + "details_tooltip", null);

      // Starts disabled, because no alarm is selected yet; only setCompID changes this.
      setEnabled(false);
      putValue(AbstractAction.ACTION_COMMAND_KEY, AlarmDetailsToolBarButton.ACTION_COMMAND);
      putValue(AbstractAction.SMALL_ICON, StandardLabels.INFO_ICON);
      putValue("RolloverIcon", StandardLabels.INFO_ROLLOVER_ICON);
      putValue("DisabledIcon", StandardLabels.INFO_DISABLED_ICON);
      putValue(AbstractAction.LONG_DESCRIPTION, toolTipText);
      putValue(AbstractAction.NAME, ResourceManager.getString(
            AlarmDetailsToolBarButton.packageName + "details", null));
   }

   /**
    * Start up the details query window.
    * 
    * @param ev the action event
    */
   public void actionPerformed(ActionEvent ev) {
      // A null ID means nothing is selected, so the click opens nothing.
      if (compID != null) {
         ViewContext vc = new ViewContext(AlarmDetailsWindow.ATTRIBUTE_NAME, appContext);
         vc.setInitParameter(AlarmDetailsWindow.SELECTED_ALARM_ID, compID);
         vc.setInitParameter(AlarmDetailsWindow.TAB_CONTEXT_NAME, tabContextName);
         vc.setInitParameter(AlarmDetailsWindow.TAB_RENDER_CONTEXT, renderContext);
         // The event source must be a Component, or the cast fails. Its window is stored under the
         // Window.class key, which AlarmDetailsWindow reads back as its launcher.
         vc.setInitParameter(Window.class, WindowUtils.windowForComponent((Component) ev
               .getSource()));
         
         ViewRegistry.openView(vc, false);
      }
   }

   /**
    * Update the component ID used to do the details query.
    * 
    * @param alarmID the new component ID
    */
   public void setCompID(Object alarmID) {
      compID = alarmID;
      // The enabled state always follows whether an ID is held, so clearing the selection greys
      // the action out again.
      if (compID != null) {
         setEnabled(true);
      } else {
         setEnabled(false);
      }
   }
}
