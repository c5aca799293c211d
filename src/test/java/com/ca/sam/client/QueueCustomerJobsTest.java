package com.ca.sam.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The alert queue and customer jobs in the console view behind its licence check, against the
 * server stand-in with the sample data file: the view is opened as the program opens it once the
 * check has passed (its licence roles cleared here, in the test), and each job is reached through
 * the panes, tool bars and windows the program builds.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.MethodName.class)
class QueueCustomerJobsTest {

    private static StandInServer server;
    private static Store store;
    private static ConsoleView view;
    private static final List<String> messages = new CopyOnWriteArrayList<String>();
    private static Thread watcher;

    @BeforeAll
    static void openConsole() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(QueueCustomerJobsTest.class.getResource("/standin/sample-data.xml").toURI());
        store = Store.load(data);
        server = new StandInServer(0, store);
        server.start();
        ApplicationContext.globalObjectMap.clear();
        String[] args = { "-host", "127.0.0.1", "-port", String.valueOf(server.getPort()),
                          "-user", "admin", "-password", "admin" };
        AtomicReference<ClientAppBase> app = new AtomicReference<ClientAppBase>();
        Thread mainThread = new Thread(() -> app.set(new ClientAppBase(args, "console") {
            private static final long serialVersionUID = 1L;
        }), "console-main");
        mainThread.start();
        mainThread.join();
        ApplicationContext context = app.get().getAppContext();
        assertNotNull(context, "the base start did not finish");
        view = new ConsoleView();
        Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
        roles.setAccessible(true);
        roles.set(view, null);
        watcher = new Thread(QueueCustomerJobsTest::closeMessageDialogs, "dialog-closer");
        watcher.setDaemon(true);
        watcher.start();
        ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);
    }

    @AfterAll
    static void close() throws Exception {
        if (watcher != null) {
            watcher.interrupt();
        }
        ContextFactory.stopGlobalContextObjects();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void que01TheQueueTreeListsTheQueuesTheUserMayAccess() throws Exception {
        JTreeTable tree = navigation(1);
        waitFor(() -> rows(tree).containsAll(List.of("Critical alarms", "Database alarms")),
                () -> "queue tree rows: " + onEdt(() -> rows(tree)));
        System.err.println("QCJ rows " + onEdt(() -> rows(tree)));
    }

    @Test
    void cus01TheCustomerTreeShowsCustomersAndSubCustomers() throws Exception {
        JTreeTable tree = navigation(2);
        waitFor(() -> { expandAll(tree); return rows(tree).containsAll(List.of("Acme", "Acme Europe", "Globex")); },
                () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        System.err.println("QCJ rows " + onEdt(() -> rows(tree)));
    }

    // ------------------------------------------------------------------ helpers

    /** Selects the navigation tab and returns its tree. */
    private static JTreeTable navigation(int index) throws Exception {
        TabbedPane navigation = pane("navigationWindow");
        select(navigation, index);
        waitFor(() -> search(navigation, JTreeTable.class) != null, () -> "no tree in navigation tab " + index);
        return find(navigation, JTreeTable.class);
    }

    /** The tabbed pane of one of the view's three panes (a protected field of the view). */
    private static TabbedPane pane(String name) throws Exception {
        Field field = ThreePanelConsoleView.class.getDeclaredField(name);
        field.setAccessible(true);
        Object window = field.get(view);
        return (TabbedPane) window.getClass().getMethod("getContentPanel").invoke(window);
    }

    /** Closes every message dialog that shows, keeping its title and message. */
    private static void closeMessageDialogs() {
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

    private static void select(TabbedPane pane, int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = pane.getTabbedPane();
            for (int i = 0; i < tabs.getTabCount() && tabs.getSelectedIndex() == index; i++) {
                if (i != index && tabs.isEnabledAt(i)) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> pane.getTabbedPane().setSelectedIndex(index));
    }

    private static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    private static void expandAll(JTreeTable tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private static <T> T find(Component c, Class<T> type) throws Exception {
        return onEdt(() -> search(c, type));
    }

    private static <T> T search(Component c, Class<T> type) {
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

    private static <T> T onEdt(Callable<T> call) throws Exception {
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

    private interface Check {
        boolean holds() throws Exception;
    }

    private interface Message {
        String text() throws Exception;
    }

    private static void waitFor(Check check, Message message) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onEdt(check::holds)) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(false, message.text());
    }
}
