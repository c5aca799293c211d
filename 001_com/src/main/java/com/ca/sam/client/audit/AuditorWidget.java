/*
 * Builds the audit window's body as a horizontal split, with a selection tab pane on the left and
 * a results tab pane on the right, each inside a WindowPanel. The constructor lays out the
 * components while the widget is hidden. initializePanes then sizes the split and starts the first
 * search. A search starts by broadcasting the widget's SearchTabRenderContext as the "Modal"
 * context on the window bus, so nothing happens unless rndContext holds that type.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.search.AbstractSearchWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The auditor widget: the search tree is shown on the left, the results on the right.
 * <p>
 */
public class AuditorWidget extends AbstractSearchWidget {
    private static final long serialVersionUID = 3200L;


    private JSplitPane hSplitPane;

    public AuditorWidget(ApplicationContext applicationContext,
                         Locale locale,
                         RenderContext renderContext)
            throws Exception {
        super(applicationContext, locale, renderContext);
        // createUI relies on the base constructor having set appContext first, since every
        // WindowPanel and TabbedPane is built from it.
        createUI();
    }

    private void createUI() {
        setVisible(false);
        setLayout(new BorderLayout());

        // create the navigation and contents panes
        Border emptyBorder = BorderFactory.createEmptyBorder();

        // JSplitPane honours these 50x50 minimums when the divider is dragged, so neither side can
        // be squeezed below that size.
        Dimension minSize = new Dimension(50, 50);

        // The resource keys are built from AuditorMainFrame's class name, for example
        // com.ca.sam.client.audit.AuditorMainFrame.Selection, and they also serve as the tab pane
        // IDs below.
        String SELECTION = AuditorMainFrame.class.getName() + ".Selection";
        String RESULTS   = AuditorMainFrame.class.getName() + ".Results";

        String navString = ResourceManager.getString(SELECTION);
        String contentsString = ResourceManager.getString(RESULTS);

        navigationWindow = new WindowPanel(appContext, null, navString, false, false, false);
        contentsWindow = new WindowPanel(appContext, null, contentsString, false, false, false);

        // Only the results side shows a header; the selection title string is loaded but not
        // displayed.
        navigationWindow.showHeader(false);
        contentsWindow.showHeader(true);

        hSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, navigationWindow, contentsWindow);
        hSplitPane.setOneTouchExpandable(true);

        // Registers the split pane, and the side it occupies, with the navigation window.
        navigationWindow.setSplitPane(hSplitPane, "left");

        navigationPanel = new TabbedPane(appContext, navigationWindow, SELECTION, false);
        // The results pane is given the selection pane, which links the two tab panes.
        contentsPanel = new TabbedPane(appContext, contentsWindow, navigationPanel, RESULTS, false);

        // no borders on the tab panes
        navigationPanel.setBorder(emptyBorder);
        contentsPanel.setBorder(emptyBorder);

        // specify component for windows
        navigationWindow.setContentPanel(navigationPanel);
        contentsWindow.setContentPanel(contentsPanel);

        // Set min size for windows and border
        navigationWindow.setMinimumSize(minSize);
        contentsWindow.setMinimumSize(minSize);

        navigationWindow.setBorder(emptyBorder);
        contentsWindow.setBorder(emptyBorder);

        add(hSplitPane, BorderLayout.CENTER);
    }

    public void initializePanes() {
        // set proportional divider location for horizontal panel
        hSplitPane.setPreferredSize(new Dimension((int) (getSize().getWidth() * 0.8f),
                (int) (getSize().getHeight() * 0.8f)));

        // The divider goes at a quarter of the split's current width, for example 200 px for an
        // 800 px split. The preferred size above is 80% of the widget in each direction, so a
        // 1000x700 widget gives 800x560.
        hSplitPane.setDividerLocation((int) (0.25f * hSplitPane.getWidth()));

        setStatusMessage("");

        // trigger the initial search so that we have content to display
        triggerSearchFromCurrentContext();
    }

    /**
     * Trigger a search using the context that this widget knows about, if possible.
     */
    public void triggerSearchFromCurrentContext() {
        // Without a render context nothing happens. Otherwise the search runs later on the Swing
        // event thread, and any exception is logged rather than thrown to the caller.
        if ( null != rndContext ) {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    try {
                        triggerSearch();
                    } catch ( Exception ex ) {
                        ErrorLog.logException( "triggerSearch: ", ex, false );
                    }
                }
            } );
        }
    }

    /**
     * For this use of the widget, broadcast the current search context
     * as the modal context.
     */
    public void triggerSearch() throws Exception {
        // Only a SearchTabRenderContext can be broadcast; any other context, or null, returns
        // quietly.
        if ( false == rndContext instanceof SearchTabRenderContext ) {
            return;
        }
        SearchTabRenderContext searchTabRenderContext = (SearchTabRenderContext) rndContext;

        // If the widget is not attached to a window that has a bus, no message is sent.
        WindowBus bus = WindowBus.getBus( this );
        if ( null != bus ) {
            ChangeContextMessage ccMsg = new ChangeContextMessage();
            ccMsg.setContext( "Modal",
                    searchTabRenderContext );
            bus.broadcast( ccMsg );
        }
    }
}
