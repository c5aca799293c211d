package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Test support: the server stand-in on a data file, ClientAppBase's start against it as ConsoleApp
 * runs it, and the console view opened as the program opens it once its licence check has passed --
 * the view's licence roles are cleared here, in test code only. Message dialogs shown behind the
 * check (such as the graph library's licence message) are read into {@link #messages} and closed.
 */
public final class ConsoleUnderTest implements AutoCloseable {

    public final StandInServer server;
    public final ApplicationContext context;
    /** "title: message" of every message dialog closed. */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    private Thread closer;

    private ConsoleUnderTest(StandInServer server, ApplicationContext context) {
        this.server = server;
        this.context = context;
    }

    /** The stand-in on the data file (a class-path resource) and the base start signed in as the user. */
    public static ConsoleUnderTest start(String dataResource, String user, String password) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        // global objects left by earlier tests are stopped, then dropped: the start builds its own
        ContextFactory.stopGlobalContextObjects();
        File data = new File(ConsoleUnderTest.class.getResource(dataResource).toURI());
        StandInServer server = new StandInServer(0, Store.load(data));
        server.start();
        ApplicationContext.globalObjectMap.clear();
        String[] args = { "-host", "127.0.0.1", "-port", String.valueOf(server.getPort()),
                          "-user", user, "-password", password };
        AtomicReference<ClientAppBase> app = new AtomicReference<ClientAppBase>();
        // the base start's thread becomes the console's main thread
        Thread mainThread = new Thread(() -> app.set(new ClientAppBase(args, "console") {
            private static final long serialVersionUID = 1L;
        }), "console-main");
        mainThread.start();
        mainThread.join();
        if (app.get() == null || app.get().getAppContext() == null) {
            server.stop();
        }
        assertNotNull(app.get() == null ? null : app.get().getAppContext(), "the base start did not finish");
        return new ConsoleUnderTest(server, app.get().getAppContext());
    }

    /** The console view, opened past its licence check as the program opens it once the check has passed. */
    public ConsoleView openConsole() throws Exception {
        ConsoleView view = new ConsoleView();
        Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
        roles.setAccessible(true);
        roles.set(view, null);
        closer = new Thread(this::closeMessageDialogs, "dialog-closer");
        closer.setDaemon(true);
        closer.start();
        ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);
        return view;
    }

    public void close() throws Exception {
        if (closer != null) {
            closer.interrupt();
        }
        ContextFactory.stopGlobalContextObjects();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        server.stop();
    }

    private void closeMessageDialogs() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane pane = search(w, JOptionPane.class);
                            if (pane != null) {
                                messages.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                                w.dispose();
                            }
                        }
                    }
                });
                Thread.sleep(100);
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The first showing component of the type in the tree below c. */
    public static <T> T find(Component c, Class<T> type) throws Exception {
        return onEdt(() -> search(c, type));
    }

    static <T> T search(Component c, Class<T> type) {
        if (type.isInstance(c) && c.isShowing()) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    public interface Message {
        String text() throws Exception;
    }

    /** Waits up to ten seconds for the check to hold on the event thread. */
    public static void waitFor(Check check, Message message) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onEdt(check::holds)) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(false, message.text());
    }
}
