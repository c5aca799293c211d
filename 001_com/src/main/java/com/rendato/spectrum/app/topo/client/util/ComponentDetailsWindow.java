package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.RegisteredSpectrumApplicationWindow;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Spectrum application window for the Component Details Tab
 */
public class ComponentDetailsWindow extends RegisteredSpectrumApplicationWindow
    implements RegisteredView {

    /**
     * Serial version UID - only useful to keep IDEs happy
     */
    private static final long serialVersionUID = 1;

    /**
     * The ViewContext attribute name used by the JNLP framework to distinguish
     * among different view types.
     */
    public static String ATTRIBUTE_NAME = "com.rendato.spectrum.topo.ComponentDetailsWindow";

    /**
     * InitParameter name for the component that the component detail display
     * will be for
     */
    public static final String SELECTED_MH = "selectedMH";

    /**
     * InitParameter name for the tab context name
     */
    public static final String TAB_CONTEXT_NAME = "tabContextName";

    /**
     * InitParameter name for the tab render context
     */
    public static final String TAB_RENDER_CONTEXT = "TabRenderContext";

    /**
     * InitParameter name for the initial tab to select
     */
    public static final String TAB_TO_SELECT = "tabToSelect";

    /**
     * InitParameter name for the naming attribute ID list - used in identifying
     * the "tab" to display
     */
    public static final String TAB_RENDER_CONTEXT_ATTR_IDS = "TabRenderContextAttrIDs";

    /**
     * The title starts empty and is set in setViewContext once the render context is known.
     */
    public ComponentDetailsWindow() {
        super("", LocaleManager.getApplicationLocale());
    }

    /**
     * Set the view context used to initialize the newly constructed window
     *
     * @param viewContext
     *            View context.
     */
    public void setViewContext(ViewContext viewContext) {
        super.setViewContext(viewContext);

        Object mh = viewContext.getInitParameter(SELECTED_MH);

        // create the top-level component tree
        // Create the content panel
        ApplicationContext appContext = getApplicationContext();

        // create a render context for the panel
        TabRenderContext render_context = (TabRenderContext)
                                            viewContext.getInitParameter(TAB_RENDER_CONTEXT);

        // A render context passed in by the action is used as-is. Otherwise one is built from the
        // selected handle, and any handle that is not a CsModelHandle, including null, gives
        // setContext(null).
        if (render_context == null) {
            ModelTabRenderContext model_tab_render_context = new ModelTabRenderContext(appContext);
            if (mh instanceof CsModelHandle) {
            	List attr_id_list = (List) viewContext.getInitParameter(TAB_RENDER_CONTEXT_ATTR_IDS);
                model_tab_render_context.setContext((CsModelHandle) mh, attr_id_list);
            } else {
                model_tab_render_context.setContext(null);
            }

            render_context = model_tab_render_context;
        }

        // This is a final copy for the Runnable scheduled at the end.
        final TabRenderContext finalContext = render_context;

        // Create the window
        String details_string = ResourceManager.getString("com.rendato.spectrum.app.client.jnlp.Details",
                                                          locale);
        final WindowPanel windowPanel = new WindowPanel(appContext,
                                                        details_string);
        // Make the content panel tabbed
        String parentKey = (String) viewContext.getInitParameter(TAB_CONTEXT_NAME);

        // if no tab context specified or it specified the list tab,
        // use the topology list context
        if (parentKey == null ||
            parentKey.equals("com.rendato.spectrum.app.topo.client.TopologyListTab")) {
            // A null key and the list-tab key both end as the topology list key; any other key is
            // used as given.
            parentKey = "com.rendato.spectrum.app.topo.client.TopologyListTab";
        }

        // The tab context key is resolved through the resources, and the TabbedPane receives the
        // resolved string.
        String context = ResourceManager.getString(parentKey,
                                                   LocaleManager.getApplicationLocale());
        final TabbedPane detailsPanel = new TabbedPane(appContext,
                                                       windowPanel,
                                                       context,
                                                       details_string,
                                                       true);

        JPanel jpanel = new JPanel();
        jpanel.setLayout(new javax.swing.BoxLayout(jpanel, BoxLayout.Y_AXIS));

        // The preferred size is 60% by 50% of the screen, so a 1920x1080 screen gives 1152x540.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        jpanel.setPreferredSize(new Dimension((int) (screen.getWidth() * .6),
                                              (int) (screen.getHeight() * .5)));

        HeaderPanel header = new HeaderPanel(render_context.toString());

        header.showDockableButton(false);
        jpanel.add(header);
        // The content panel is set before setHeader, as the existing comment requires.
        windowPanel.setContentPanel(detailsPanel); // Because it's tabbed

        // need to reset the header, now that the content panel is set
        detailsPanel.setHeader(header);

        jpanel.add(detailsPanel);
        setContentPane(jpanel);
        detailsPanel.setVisible(true);

        // Set the title of the window using the title of the window panel
        // if there is one
        String extendedTitle = "";

        // The suffix is added only for a non-empty context string, giving "label - context";
        // otherwise the title is the window label alone.
        if (render_context.toString() != null &&
            render_context.toString().length() > 0) {
            extendedTitle = " - " + render_context.toString();
        }

        String windowLabel = windowPanel.getWindowLabel();

        setTitle(windowLabel + extendedTitle);

        // need to set the render context in the header - do it the really hack
        // way
        windowContextChanged(render_context, null);

        // Make the new window be above the window that launched it
        pack();
        toFront();

        // The launching window is passed in an init parameter; hold only a
        // weak reference to it here.
        final Window parent = (Window) viewContext.getInitParameter(Window.class);
        // Only a weak reference is kept, so this window does not keep the launcher alive.
        if (parent != null) {
            launcherWindow = new WeakReference(parent);
        }

        // initialize the detailsPanel
        // the context change must happen on the window thread...
		final String tabToSelect = (String) viewContext.getInitParameter(TAB_TO_SELECT);
        // The context change runs later on the event thread, after the window is built. A null
        // tabToSelect uses the default tab; otherwise that tab is selected.
        SwingUtilities.invokeLater(new Runnable() {

                @Override
				public void run() {
                	if (tabToSelect == null) {
                		detailsPanel.changeContextNoDelay(finalContext);
                	} else {
                		// select a specific tab...
                		detailsPanel.contextChanged(finalContext, tabToSelect);
                	}
                }
            });
    } // END method setViewContext(ViewContext)
}
