package com.ca.sam.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ca.sam.client.alarm.console.AlertQueueTreeToolBar;
import com.ca.sam.client.alarm.console.DeleteQueueAction;
import com.ca.sam.client.alarm.console.EditQueueAction;
import com.ca.sam.client.alarm.console.NewQueueAction;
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
import javax.swing.JTable;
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
    void que01TheQueueTreeListsTheQueuesWithTheirAlarmsAndTheToolBarFollowsTheSelection() throws Exception {
        JTreeTable tree = navigation(1);
        waitFor(() -> rows(tree).containsAll(List.of("Alert Queues", "Critical alarms", "Database alarms")),
                () -> "queue tree rows: " + onEdt(() -> rows(tree)));
        AlertQueueTreeToolBar toolBar = find(pane("navigationWindow"), AlertQueueTreeToolBar.class);
        assertTrue(onEdt(() -> toolBar.getButton(NewQueueAction.ACTION_COMMAND).isEnabled()));
        assertFalse(onEdt(() -> toolBar.getButton(EditQueueAction.ACTION_COMMAND).isEnabled()));
        selectRow(tree, "Critical alarms");
        waitFor(() -> toolBar.getButton(EditQueueAction.ACTION_COMMAND).isEnabled()
                && toolBar.getButton(DeleteQueueAction.ACTION_COMMAND).isEnabled(), () -> "edit and delete stay off");
        // the queue's alarms: the data file puts the database alarm in it
        TabbedPane contents = pane("contentsWindow");
        select(contents, 0);
        JTable alarms = find(contents, JTable.class);
        waitFor(() -> alarms.getRowCount() == 1, () -> "queue alarm rows: " + onEdt(() -> alarms.getRowCount()));
        TabbedPane nav = pane("navigationWindow");
        SwingUtilities.invokeAndWait(() -> dump(nav, ""));
    }

    @Test
    void que04TheQueueDetailsShowItsFieldsAndItsCriteriaAsText() throws Exception {
        JTreeTable tree = navigation(1);
        selectRow(tree, "Critical alarms");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Queue Information");
        waitFor(() -> texts(contents).containsAll(List.of("Critical alarms", "9", "admin", "((Severity equals Critical))")),
                () -> "queue details: " + onEdt(() -> texts(contents)));
    }

    @Test
    void cus01TheCustomerTreeShowsCustomersAndSubCustomers() throws Exception {
        JTreeTable tree = navigation(2);
        waitFor(() -> { expandAll(tree); return rows(tree).containsAll(List.of("Acme", "Acme Europe", "Globex")); },
                () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        System.err.println("QCJ rows " + onEdt(() -> rows(tree)));
        selectRow(tree, "Acme");
        TabbedPane contents = pane("contentsWindow");
        Thread.sleep(1000);
        System.err.println("QCJ contents " + onEdt(() -> titles(contents)));
        for (int i = 0; i < titles(contents).size(); i++) {
            select(contents, i);
            Thread.sleep(1500);
            SwingUtilities.invokeAndWait(() -> dump(contents, ""));
            System.err.println("QCJ details " + onEdt(() -> titles(pane("detailsWindow"))));
        }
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

    private static void selectRow(JTreeTable tree, String name) throws Exception {
        waitFor(() -> rows(tree).contains(name), () -> name + " not in " + onEdt(() -> rows(tree)));
        SwingUtilities.invokeAndWait(() -> {
            int row = rows(tree).indexOf(name);
            tree.setRowSelectionInterval(row, row);
        });
    }

    static void dump(Component c, String ind) {
        if (!c.isShowing()) return;
        String text = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText()
            : c instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) c).getText()
            : c instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) c).getText() : "";
        System.err.println("QCJ " + ind + c.getClass().getName() + " " + text);
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) dump(k, ind + "  ");
    }

    /** The texts of the labels and text fields showing in the component. */
    private static List<String> texts(Component c) {
        List<String> texts = new ArrayList<String>();
        if (c.isShowing() && c instanceof javax.swing.JLabel) {
            texts.add(((javax.swing.JLabel) c).getText());
        }
        if (c.isShowing() && c instanceof javax.swing.text.JTextComponent) {
            texts.add(((javax.swing.text.JTextComponent) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /** Selects the pane's tab of that title once the pane shows it. */
    private static void selectTab(TabbedPane pane, String title) throws Exception {
        waitFor(() -> titles(pane).contains(title), () -> title + " not in " + onEdt(() -> titles(pane)));
        select(pane, onEdt(() -> titles(pane)).indexOf(title));
    }

    private static List<String> titles(TabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            titles.add(pane.getTabbedPane().getTitleAt(i));
        }
        return titles;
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
