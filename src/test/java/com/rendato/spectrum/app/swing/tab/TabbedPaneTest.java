/*
 * Puts a security manager and a TabPanelFactory into an application context under global scope.
 * Then, on the event thread, it builds a TabbedPane from that context, shows it in a frame,
 * disposes it and hides and shows it again. The test passes if none of these steps throws.
 */
package com.rendato.spectrum.app.swing.tab;

import com.rendato.spectrum.app.client.security.ClientUserSecurityManager;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A tabbed pane that is disposed and then shown again. */
class TabbedPaneTest {

    /**
     * A ClientUserSecurityManager whose start is overridden to do nothing, so creating it here
     * runs only the constructor's work.
     */
    static class OfflineSecurityManager extends ClientUserSecurityManager {
        OfflineSecurityManager(ApplicationContext context, String id) throws ContextException { super(context, id); }
        @Override
        public void start(ApplicationContext context) { }
    }

    @Test
    void disposedPaneCanBeShownAgain() throws Exception {
        DefaultApplicationContext context = new DefaultApplicationContext("tabs");
        context.setContextObject("com.rendato.UserSecurityManager", "global",
                new OfflineSecurityManager(context, "com.rendato.UserSecurityManager"));
        context.setContextObject("com.rendato.util.config.TabPanelFactory", "global",
                new TabPanelFactory(context, "com.rendato.util.config.TabPanelFactory"));
        // invokeAndWait runs the Swing work on the event dispatch thread and rethrows anything it
        // throws, so a failure inside still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            TabbedPane pane = new TabbedPane(context, null, "Tabs", false);
            JFrame frame = new JFrame();
            frame.add(pane);
            frame.pack();
            frame.setVisible(true);
            try {
                // dispose comes before hiding and showing, so setVisible(true) runs on a pane
                // already disposed; that order is the point of the test.
                pane.dispose();
                pane.setVisible(false);
                pane.setVisible(true);
            } finally {
                // The frame is released even when a step throws, so a failed run leaves no window
                // open.
                frame.dispose();
            }
        });
    }
}
