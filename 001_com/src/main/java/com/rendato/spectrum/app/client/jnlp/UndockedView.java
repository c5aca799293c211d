/*
 * Shows one WindowPanel's content in its own window under a header panel with a dock button and,
 * when the source is cloneable, a clone button. setViewContext takes the WindowPanel and parent
 * Window from the view context, keeps the parent only weakly, moves the content under the header
 * and copies render-context state from the parent. Both docking and close hand the content back to
 * the WindowPanel, but docking reopens it only while the parent window is still displayable.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.swing.panel.ContentPanel;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.util.resource.LocaleManager;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Support for undocking a WindowPanel into a separate window/frame.
 */
public class UndockedView extends RegisteredSpectrumApplicationWindow implements
        RegisteredView, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Read once when the class loads and passed to each instance's superclass constructor.
     */
    private static Locale locale = LocaleManager.getApplicationLocale();

    protected HeaderPanel headerPanel;
    protected ContentPanel contentPanel;
    protected ViewContext cloneViewContext;
    /**
     * Weak so this window does not keep the docked parent alive.
     */
    protected WeakReference dockedParentWindow;

    public UndockedView() {
        super("", locale);
    }

    public void setViewContext(ViewContext viewContext) {
        WindowPanel subAppPanel = (WindowPanel) viewContext
                .getInitParameter(WindowPanel.class);
        Window parent = (Window) viewContext
                .getInitParameter(Window.class);
        dockedParentWindow = new WeakReference(parent);
        // Clearing the parameter leaves the context itself holding no reference to the parent.
        viewContext.setInitParameter(Window.class, null);
        
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

        boolean cloneable = subAppPanel.getCloneViewContext() != null;
        boolean hasProgressBar = subAppPanel.hasProgressBar();
        // A panel with a progress bar needs the longer HeaderPanel constructor; both forms carry
        // the cloneable flag.
        if(hasProgressBar) {
            headerPanel = new HeaderPanel(subAppPanel.getDetailLabel(),
                    false, false, cloneable, hasProgressBar);
        }
        else {
            headerPanel = new HeaderPanel(subAppPanel.getDetailLabel(), false, cloneable);
        }
        headerPanel.addActionListener(this);

        if (cloneable) {
            // Cloning opens the default clone view with the source WindowPanel as its parameter.
            cloneViewContext = new ViewContext(WindowPanel.DEFAULT_CLONE_VIEW_NAME, viewContext.getApplicationContext());
            cloneViewContext.setInitParameter(WindowPanel.class, subAppPanel);
        }

        outerPanel.add(headerPanel);

        super.setViewContext(viewContext);

        // The content leaves the WindowPanel for this window and takes this header; its preferred
        // size is fixed to its current size so pack keeps it.
        contentPanel = subAppPanel.getContentPanel();
        outerPanel.add(contentPanel);
        contentPanel.setHeader(headerPanel);
        contentPanel.setPreferredSize(new Dimension(contentPanel.getWidth(),
                contentPanel.getHeight()));

        setTitle(subAppPanel.getWindowLabel());
        setContentPane(outerPanel);

        // From a RegisteredSpectrumApplicationWindow parent, the current and default contexts and
        // the previous-context map are copied, so this window starts with the same context state.
        if(parent instanceof RegisteredSpectrumApplicationWindow) {
            RegisteredSpectrumApplicationWindow w = (RegisteredSpectrumApplicationWindow)parent;
            windowContextChanged(w.getCurrentContext(), w.getWindowContextComponent());
            defaultContext = w.defaultContext;
            defaultContextComponent = w.defaultContextComponent;
            previousContextMap.putAll(w.previousContextMap);
        }

        pack();
        toFront();
    }

    public void actionPerformed(ActionEvent e) {
        // Docking removes the content, closes the undocked view, and returns the content only if
        // the parent still exists and is displayable; otherwise it stays detached.
        if (headerPanel.dock == e.getSource()) {
            remove(contentPanel);
            WindowPanel subAppPanel = (WindowPanel) viewContext.getInitParameter(WindowPanel.class);
            subAppPanel.closeUndockedView();
            Window parent = (Window)dockedParentWindow.get();
            if(parent != null && parent.isDisplayable()) {
                subAppPanel.setContentPanel(contentPanel);
                subAppPanel.open();
            }
        } else if (headerPanel.clone == (JButton) e.getSource()) {
            if (cloneViewContext != null) {
                // Each clone request sets this window's ancestor as the parent before opening.
                cloneViewContext.setInitParameter(Window.class, SwingUtilities.getWindowAncestor(this));
                ViewRegistry.openView(cloneViewContext, true);
            }
        }
    }

    /**
     * Unlike docking, close always returns the content and clears the undocked reference without
     * reopening the panel.
     */
    public boolean close() {
        remove(contentPanel);
        WindowPanel subAppPanel = (WindowPanel) viewContext.getInitParameter(WindowPanel.class);
        subAppPanel.setContentPanel(contentPanel);
        subAppPanel.clearUndockedView();
        return super.close();
    }

    public Window getParentWindow() {
        Window parent = (Window)dockedParentWindow.get();
        // Falls back to this window once the parent has been collected.
        return parent != null ? parent : this;
    }
}
