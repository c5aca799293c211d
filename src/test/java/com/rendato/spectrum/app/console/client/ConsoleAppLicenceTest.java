package com.rendato.spectrum.app.console.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * ConsoleApp's default start against the server stand-in: log-in, sub-applications, config and
 * splash (ClientAppBase, as ConsoleApp's constructor runs it), then the console view, whose licence
 * check the stand-in refuses. The console ends at its own "no licence" fatal error.
 * <p>
 * The base start runs on its own thread, which thereby becomes the console's main thread; the view
 * is then opened from the test thread, so the fatal error is shown on the event thread and does not
 * block, and the test closes it. (ConsoleApp itself would show it on its main thread and then exit
 * the JVM.)
 */
@Timeout(120)
class ConsoleAppLicenceTest {

    @Test
    void defaultStartEndsAtTheLicenceRefusal() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            assertFalse(ClientAppBase.hasFatalError());

            RegisteredView view = ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, console.context));
            assertNull(view, "the console view opened without a licence");

            JOptionPane pane = waitForFatalError();
            assertEquals("<html>You are not licensed to use this console: a license for Operator or Administrator"
                         + " is required.</html>", ((JLabel) pane.getMessage()).getText());
            assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
        }
    }

    /** The option pane of the fatal-error dialog, once it shows. */
    private static JOptionPane waitForFatalError() throws Exception {
        AtomicReference<JOptionPane> found = new AtomicReference<JOptionPane>();
        for (int i = 0; i < 300 && found.get() == null; i++) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        found.set((JOptionPane) ((JDialog) w).getContentPane().getComponent(0));
                    }
                }
            });
            if (found.get() == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull(found.get(), "no fatal-error dialog");
        return found.get();
    }
}
