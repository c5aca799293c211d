package com.ca.sam.client.schedule;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JInputTextField;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Maintenance schedules (SCH-01 ... SCH-04) behind the console's licence check, against the server
 * stand-in with the sample data file: the console view is opened as the program opens it once the
 * check has passed (its licence roles cleared here, in the test).
 */
@Timeout(240)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScheduleJobsTest {

    private StandInServer server;
    private ConsoleView view;
    private ApplicationContext context;

    @BeforeAll
    void openConsole() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(ScheduleJobsTest.class.getResource("/standin/sample-data.xml").toURI());
        server = new StandInServer(0, Store.load(data));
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
        context = app.get().getAppContext();
        assertNotNull(context, "the base start did not finish");
        view = new ConsoleView();
        Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
        roles.setAccessible(true);
        roles.set(view, null);
        // the topology tab's chart is behind the graph library's licence check, which refuses
        // with a message dialog: the watcher closes it
        Thread watcher = new Thread(ScheduleJobsTest::closeDialogs, "dialog-closer");
        watcher.setDaemon(true);
        watcher.start();
        ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);
        watcher.interrupt();
        watcher.join();
    }

    /** Closes every message dialog that shows. */
    private static void closeDialogs() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && search(w, JOptionPane.class) != null) {
                            w.dispose();
                        }
                    }
                });
                Thread.sleep(100);
            } catch (Exception e) {
                return;
            }
        }
    }

    @AfterAll
    void close() throws Exception {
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

    /**
     * SCH-01 from Tools > Maintenance Schedules: the data file's two schedules listed; the one assigned
     * to a service cannot be deleted; a schedule created (first with a description that is too long,
     * which the dialog refuses); the unassigned one deleted after the confirmation.
     */
    @Test
    void schedulesListedCreatedAndDeleted() throws Exception {
        invoke(menuItem("com.rendato.spectrum.app.console.client.menu.Schedules"));
        SchedulesDialog dialog = waitForWindow(SchedulesDialog.class);
        JTable table = find(dialog, JTable.class);
        waitFor(() -> cells(table, 1).containsAll(List.of("Weekly backup window", "Nightly patching", "Discovery Hours")) && table.getRowCount() == 3,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        assertTrue(onEdt(() -> cells(table, 0)).stream().anyMatch(n -> n.startsWith("Every  week on Mon from ")),
                   "names: " + onEdt(() -> cells(table, 0)));
        AbstractButton delete = button(dialog, ResourceManager.getString(SchedulesDialog.class, "delScheduleTT"));
        select(table, 1, "Weekly backup window");
        waitFor(() -> !delete.isEnabled(), () -> "delete enabled for a schedule in use");

        clickLater(button(dialog, ResourceManager.getString(SchedulesDialog.class, "newScheduleTT")));
        com.rendato.spectrum.app.client.jnlp.ScheduleDialog create = waitForWindow(com.rendato.spectrum.app.client.jnlp.ScheduleDialog.class);
        JTextField description = find(find(create, JInputTextField.class), JTextField.class);
        SwingUtilities.invokeAndWait(() -> description.setText("x".repeat(300)));
        clickLater(button(create, StandardLabels.OK));
        String refusal = answer(JOptionPane.OK_OPTION);
        assertTrue(refusal.contains("300"), "the too long description is refused: " + refusal);
        assertTrue(onEdt(create::isShowing));
        SwingUtilities.invokeAndWait(() -> description.setText("Quarterly audit"));
        clickLater(button(create, StandardLabels.OK));
        waitFor(() -> !create.isShowing(), () -> "create dialog still open");
        waitFor(() -> cells(table, 1).contains("Quarterly audit") && table.getRowCount() == 4,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));

        select(table, 1, "Nightly patching");
        waitFor(delete::isEnabled, () -> "delete disabled for an unassigned schedule");
        clickLater(delete);
        answer(JOptionPane.YES_OPTION);
        waitFor(() -> !cells(table, 1).contains("Nightly patching") && table.getRowCount() == 3,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    // ------------------------------------------------------------------ helpers

    /** The console's menu item of the given bundle key, wherever it is in the menu bar. */
    private JMenuItem menuItem(String key) throws Exception {
        String text = ResourceManager.getString(key, null);
        return onEdt(() -> {
            javax.swing.JMenuBar bar = view.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenuItem found = search(bar.getMenu(i), text);
                if (found != null) {
                    return found;
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    private static JMenuItem search(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && text.equals(item.getText())) {
                return item;
            }
            if (item instanceof JMenu) {
                JMenuItem found = search((JMenu) item, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Performs the item's action as its click does (later on the event thread: it may open a modal dialog). */
    private static void invoke(AbstractButton item) {
        SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    /** Selects the row whose cell in the column holds the text. */
    private static void select(JTable table, int column, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int row = cells(table, column).indexOf(text);
            table.setRowSelectionInterval(row, row);
        });
    }

    /** The showing button of the text or tool tip. */
    private static AbstractButton button(Component c, String text) throws Exception {
        return onEdt(() -> searchButton(c, text));
    }

    private static AbstractButton searchButton(Component c, String text) {
        if (c instanceof AbstractButton && c.isShowing()
            && (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText()))) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = searchButton(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickLater(AbstractButton button) {
        assertNotNull(button);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for an option pane, answers it with the value and returns its message's text. */
    private static String answer(Object value) throws Exception {
        for (int i = 0; i < 100; i++) {
            String message = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane pane = w.isShowing() ? search(w, JOptionPane.class) : null;
                    if (pane != null) {
                        String text = text(pane.getMessage());
                        pane.setValue(value);
                        w.dispose();
                        return text;
                    }
                }
                return null;
            });
            if (message != null) {
                return message;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no option pane showing");
    }

    private static String text(Object message) {
        if (message instanceof Object[]) {
            StringBuilder b = new StringBuilder();
            for (Object o : (Object[]) message) {
                b.append(text(o)).append(' ');
            }
            return b.toString();
        }
        if (message instanceof javax.swing.JLabel) {
            return ((javax.swing.JLabel) message).getText();
        }
        return String.valueOf(message);
    }

    private static List<String> cells(JTable table, int column) {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            cells.add(String.valueOf(table.getValueAt(i, column)));
        }
        return cells;
    }

    private static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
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
