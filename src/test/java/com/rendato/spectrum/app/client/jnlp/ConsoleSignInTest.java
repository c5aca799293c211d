package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.LoginPrompt;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Signing in through the log-in prompt ClientAppBase shows when the stand-in asks for
 * credentials: an empty password is refused by the prompt, a wrong one brings the prompt back with
 * the server's message, the right one with "remember" checked is saved (encrypted) in the log-in
 * file, and the next start offers the saved credentials.
 */
@Timeout(240)
class ConsoleSignInTest {

    @Test
    void promptRefusesMistakesSavesAndOffersTheCredentials() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        String home = System.getProperty("user.home");
        File tempHome = Files.createTempDirectory("signin").toFile();
        System.setProperty("user.home", tempHome.getPath());
        try {
            // both stores are loaded before a console starts: once one has started in this JVM,
            // loading a store waits for a type repository
            File data = new File(ConsoleSignInTest.class.getResource("/standin/sample-data.xml").toURI());
            Store first = Store.load(data);
            Store second = Store.load(data);
            List<String> seen = new ArrayList<String>();
            start(first, prompt -> {
                type(prompt, "admin", "");
                seen.add(closeMessage());
                type(prompt, "admin", "wrong");
                LoginPrompt again = waitForPrompt();
                seen.add(onEdt(() -> search(again, JHTMLLabel.class).getText()));
                onEdt(() -> { search(again, JCheckBox.class).setSelected(true); return null; });
                type(again, "admin", "admin");
            });
            assertTrue(seen.get(0).contains(ResourceManager.getString("com.rendato.spectrum.app.swing.window.MustEnter")), seen.get(0));
            assertTrue(seen.get(1).contains("User admin could not be authenticated."), "second prompt: " + seen.get(1));
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(new File(tempHome, "soi/.oneclick"))) {
                saved.load(in);
            }
            assertTrue(saved.getProperty("console.username") != null
                       && !saved.getProperty("console.password").contains("admin"), "saved: " + saved);

            // the next start offers the saved credentials; OK signs in
            start(second, prompt -> {
                assertEquals("admin", onEdt(() -> all(prompt, JTextField.class).stream().filter(f -> !(f instanceof JPasswordField)).findFirst().get().getText()));
                assertEquals("admin", onEdt(() -> new String(search(prompt, JPasswordField.class).getPassword())));
                onEdt(() -> { button(prompt, StandardLabels.OK).doClick(); return null; });
            });
        } finally {
            System.setProperty("user.home", home);
        }
    }

    interface Driver {
        void drive(LoginPrompt prompt) throws Exception;
    }

    /** ClientAppBase's start against a fresh stand-in, without -user/-password, the prompt driven. */
    private static void start(Store store, Driver driver) throws Exception {
        ContextFactory.stopGlobalContextObjects();
        StandInServer server = new StandInServer(0, store);
        server.start();
        try {
            ApplicationContext.globalObjectMap.clear();
            String[] args = { "-host", "127.0.0.1", "-port", String.valueOf(server.getPort()) };
            AtomicReference<ClientAppBase> app = new AtomicReference<ClientAppBase>();
            Thread main = new Thread(() -> app.set(new ClientAppBase(args, "console") {
                private static final long serialVersionUID = 1L;
            }), "console-main");
            main.start();
            driver.drive(waitForPrompt());
            main.join(60000);
            assertNotNull(app.get() == null ? null : app.get().getAppContext(), "the start did not finish");
            assertEquals("admin", app.get().getUserName());
        } finally {
            ContextFactory.stopGlobalContextObjects();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            server.stop();
        }
    }

    private static void type(LoginPrompt prompt, String user, String password) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JTextField field : all(prompt, JTextField.class)) {
                field.setText(field instanceof JPasswordField ? password : user);
            }
        });
        JButton ok = (JButton) onEdt(() -> button(prompt, StandardLabels.OK));
        SwingUtilities.invokeLater(ok::doClick);
    }

    /** Waits for a showing log-in prompt not yet handled. */
    private static LoginPrompt waitForPrompt() throws Exception {
        for (int i = 0; i < 200; i++) {
            LoginPrompt p = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof LoginPrompt && w.isShowing() && !handled.contains(w)) {
                        handled.add(w);
                        return (LoginPrompt) w;
                    }
                }
                return null;
            });
            if (p != null) {
                return p;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no log-in prompt");
    }

    private static final List<Window> handled = new ArrayList<Window>();

    /** Closes the next message dialog and gives its message. */
    private static String closeMessage() throws Exception {
        for (int i = 0; i < 100; i++) {
            String m = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && !(w instanceof LoginPrompt)) {
                        JOptionPane pane = search(w, JOptionPane.class);
                        if (pane != null) {
                            w.dispose();
                            Object message = pane.getMessage();
                            return message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
                        }
                    }
                }
                return null;
            });
            if (m != null) {
                return m;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message dialog");
    }
}
