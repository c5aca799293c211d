package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.LocaleManager;

import java.awt.Dimension;
import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The ClonedView class implements a separate top-level window for a subtab.
 */
public class ClonedView extends RegisteredSpectrumApplicationWindow
                        implements RegisteredView {
    private static final long serialVersionUID = 1L;

    /**
     * Application locale
     */
    private static Locale locale = LocaleManager.getApplicationLocale();

    /**
     * Content panel that holds the cloned view of a subtab.
     */
    private ContentPanel theContentPanel;

    /**
     * Creates cloned view.
     */
    public ClonedView() {
        super("", locale);
    }

    /**
     * {@inheritDoc}
     */
    public void setViewContext(ViewContext viewContext) {
        // subAppPanel is required. parent may be null, in which case no render context or launcher
        // window is set.
        Window parent =
                (Window) viewContext.getInitParameter(Window.class);
        WindowPanel subAppPanel =
                (WindowPanel) viewContext.getInitParameter(WindowPanel.class);

        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        HeaderPanel headerPanel = new HeaderPanel(subAppPanel.getDetailLabel());
        headerPanel.showDockableButton(false);
        outerPanel.add(headerPanel);
        
        super.setViewContext(viewContext);

        ContentPanel contentPanel = subAppPanel.getContentPanel();
        // The content is cloned so the subtab in the parent window keeps its own panel. The clone
        // takes the original's current size as its preferred size, which pack then uses.
        ContentPanel newContentPanel = (ContentPanel) contentPanel.clone();
        outerPanel.add(newContentPanel);
        newContentPanel.setHeader(headerPanel);
        newContentPanel.setPreferredSize(new Dimension(
                contentPanel.getWidth(), contentPanel.getHeight()));
        setTitle(subAppPanel.getWindowLabel() + " - "
                        + subAppPanel.getDetailLabel());
        setContentPane(outerPanel);

        
        if (parent instanceof RegisteredSpectrumApplicationWindow) {
            RegisteredSpectrumApplicationWindow w =
                    (RegisteredSpectrumApplicationWindow) parent;
            RenderContext rc = w.getCurrentContext();
            // For a tabbed pane, its own context replaces the window's.
            if (contentPanel instanceof TabbedPane) {
                rc =
                        ((TabbedPane) contentPanel).getCurrentContext();
            }
            if (rc  != null) {
                // A clone is used, not the parent's instance.
                rc = (RenderContext) rc.clone();
            }
            defaultContext = rc;

            windowContextChanged(rc, null);
        }
        if (parent != null) {
            // A weak reference, so this window does not keep the parent from being garbage
            // collected.
            launcherWindow = new WeakReference<Window>(parent);
        }

        theContentPanel = newContentPanel;

        // Size the window to its contents
        this.pack();

        // Bring this window to the top
        this.toFront();
    }

    /**
     * Makes the cloned window visible/invisible.
     *
     * @param vis true to make the window visible, false to hide it.
     */
    public void setVisible(boolean vis) {
        // Focus is requested only after showing; hiding leaves focus alone.
        super.setVisible(vis);
        // the cloned content may be out of focus, so bring it into focus
        if (theContentPanel != null && vis) {
            theContentPanel.requestFocusInWindow();
        }
    }
}
