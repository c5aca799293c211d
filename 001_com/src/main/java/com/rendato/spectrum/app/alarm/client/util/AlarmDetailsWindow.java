/*
 * A registered window that builds all of its content when it receives its view context, not in its
 * constructor. It reads the init parameters that AlarmDetailsAction sets: the tab render context,
 * the tab context name and the launching window. From these it makes a title, a tabbed details
 * pane inside a window panel, and a header shared by the outer panel and the pane. It then sizes,
 * packs and raises itself, and queues the pane's context change on the event thread.
 */
package com.rendato.spectrum.app.alarm.client.util;

import com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.ref.WeakReference;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Window used to show optional details for an alarm.
 * 
 */
public class AlarmDetailsWindow extends RegisteredSpectrumApplicationWindow implements
      RegisteredView {
   private static final long serialVersionUID = 1L;

   /**
    * The key under which the toolbar button registers this class and under which
    * AlarmDetailsAction asks ViewRegistry to open it.
    */
   public static String ATTRIBUTE_NAME = "com.rendato.spectrum.alarm.AlarmDetailsWindow";

   public static final String SELECTED_ALARM_ID = "selectedAlarmID";
   public static final String TAB_CONTEXT_NAME = "tabContextName";
   public static final String TAB_RENDER_CONTEXT = "TabRenderContext";
   /**
    * The default resource key for the parent context label when no tab context name is passed.
    */
   public static final String ALARMS_CONTEXT = "com.rendato.spectrum.app.alarm.client.AlarmsTab";

   public AlarmDetailsWindow() {
      super("", LocaleManager.getApplicationLocale());
   }

   @Override
   public void setViewContext(ViewContext viewContext) {
      super.setViewContext(viewContext);

      viewContext.getInitParameter(SELECTED_ALARM_ID);
      ApplicationContext appContext = getApplicationContext();
      // This parameter must be present: it is dereferenced by toString when the title is built.
      TabRenderContext tabRenderContext = (TabRenderContext) viewContext
            .getInitParameter(TAB_RENDER_CONTEXT);

      String adString = ResourceManager
            .getString(AlarmDetailsToolBarButton.class.getName() + ".details", locale);
      // The title is the localized details label, then ": ", then the render context's text.
      String title = adString + ": " + tabRenderContext.toString();
      WindowPanel detailsWindow = new WindowPanel(appContext, title);
      
      String tag = (String)viewContext.getInitParameter(TAB_CONTEXT_NAME);
      // A missing tab context name falls back to ALARMS_CONTEXT, and the resulting tag is looked
      // up as a resource key.
      if (tag == null)
         tag = ALARMS_CONTEXT;
      String parentContext = ResourceManager.getString(tag, LocaleManager.getApplicationLocale());
      String detailsString = ResourceManager.getString("com.rendato.spectrum.app.client.jnlp.Details", locale);
      
      final TabbedPane detailsPanel = new TabbedPane(appContext, detailsWindow,
            parentContext, detailsString, true);

      final JPanel outerPanel = new JPanel();
      outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

      // set the size to take up 60% of the width and 50% of the height of the screen
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // The size is relative to the screen; on a 1920x1080 screen the preferred size is 1152x540.
      outerPanel.setPreferredSize(new Dimension((int) (d.getWidth() * 0.6),
            (int) (d.getHeight() * 0.5)));

      HeaderPanel headerPanel = new HeaderPanel(tabRenderContext.toString());
      headerPanel.showDockableButton(false);
      outerPanel.add(headerPanel);

      // set the header and content within the tab panel
      detailsWindow.setContentPanel(detailsPanel);
      detailsPanel.setHeader(headerPanel);

      outerPanel.add(detailsPanel);
      setContentPane(outerPanel);

      detailsPanel.setVisible(true);
      setTitle(title);
      windowContextChanged(tabRenderContext, null);
      
                
      pack();
      toFront();
      
      final Window parent = (Window)viewContext.getInitParameter(Window.class);
      if (parent != null) {
         // The launcher is held weakly, so this window does not keep the launcher from being
         // garbage collected.
         launcherWindow = new WeakReference<Window>(parent);
      }
      
      // The context change runs later on the event queue, after this method has packed and raised
      // the window.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            detailsPanel.changeContextNoDelay(tabRenderContext);
         }
      });
   }
}
