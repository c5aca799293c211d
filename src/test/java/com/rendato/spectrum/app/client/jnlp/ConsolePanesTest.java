package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.swing.tab.render.TabPanelProperties;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The console view behind its licence check, against the server stand-in with the sample data file:
 * the view is opened as the program opens it once the check has passed (its licence roles cleared
 * here, in the test). Every configured tab of the three panes must build for each tab it belongs to,
 * and the explorer and the alarm list must show the data file's models and alarms.
 */
@Timeout(240)
class ConsolePanesTest {

    @Test
    void everyTabBuildsAndThePanesShowTheStandInsData() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(ConsolePanesTest.class.getResource("/standin/sample-data.xml").toURI());
        StandInServer server = new StandInServer(0, Store.load(data));
        server.start();
        ApplicationContext.globalObjectMap.clear();
        try {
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

            ConsoleView view = new ConsoleView();
            Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
            roles.setAccessible(true);
            roles.set(view, null);
            // the topology tab's chart is behind the graph library's licence check, which refuses
            // with a message dialog: the watcher reads and closes it
            List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<String>();
            Thread watcher = new Thread(() -> closeMessageDialogs(messages), "dialog-closer");
            watcher.setDaemon(true);
            watcher.start();
            ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);

            TabPanelFactory factory = (TabPanelFactory) ContextFactory.getContextObject(
                TabPanelFactory.ATTRIBUTE_NAME, "global", context);
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
            List<String> navigationTabs = configured(factory, "com.rendato.spectrum.app.console.client.Navigation", null);
            assertEquals(navigationTabs, titles(navigation));
            java.util.Set<String> checked = new java.util.HashSet<String>();
            for (int n = 0; n < navigationTabs.size(); n++) {
                select(navigation, n);
                String navigationTab = navigationTabs.get(n);
                List<String> contentsTabs = configured(factory, "com.rendato.spectrum.app.console.client.Contents",
                                                       navigationTab);
                waitFor(() -> contentsTabs.equals(titles(contents)), () -> "contents tabs for " + navigationTab
                        + ": expected " + contentsTabs + " but was " + onEdt(() -> titles(contents)));
                for (int c = 0; c < contentsTabs.size(); c++) {
                    int index = c;
                    if (!onEdt(() -> contents.getTabbedPane().isEnabledAt(index)) || !checked.add(contentsTabs.get(c))) {
                        continue; // built, but off for this context (the topology tab without its chart), or seen
                    }
                    select(contents, c);
                    String contentsTab = contentsTabs.get(c);
                    List<String> detailsTabs = configured(factory, "com.rendato.spectrum.app.client.jnlp.Details",
                                                          contentsTab);
                    waitFor(() -> detailsTabs.equals(titles(details)), () -> "details tabs for " + contentsTab
                            + ": expected " + detailsTabs + " but was " + onEdt(() -> titles(details)));
                }
            }

            // the explorer: the landscape and its models
            select(navigation, 0);
            JTreeTable explorer = find(navigation, JTreeTable.class);
            // a landscape's name column holds its name and id
            String landscape = "Local (0x10000000000000)";
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of(landscape, "Web Shop", "Database", "Web Server")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // the alarm list of the landscape: the data file's two alarms
            SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf(landscape)));
            select(contents, 0);
            JTable alarms = find(contents, JTable.class);
            waitFor(() -> alarms.getRowCount() == 2, () -> "alarm rows: " + onEdt(() -> alarms.getRowCount()));
            String title = ResourceManager.getString("com.ca.sam.client.topology.setup_problem_title", null);
            assertTrue(messages.stream().anyMatch(m -> m.startsWith(title + ": ") && !m.contains("com.ca.sam.client.topology.")),
                       "graph library licence message: " + messages);
            watcher.interrupt();
        }
        finally {
            ContextFactory.stopGlobalContextObjects();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
            server.stop();
        }
    }

    /** Closes every message dialog that shows, keeping its title and message. */
    private static void closeMessageDialogs(List<String> messages) {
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

    /** The titles of the pane's configured tabs shown for the given tab of the pane before it. */
    private static List<String> configured(TabPanelFactory factory, String pane, String contextTab) {
        List<String> names = new ArrayList<String>();
        for (Object o : factory.getTabList(ResourceManager.getString(pane, null))) {
            TabPanelProperties tab = (TabPanelProperties) o;
            if (contextTab == null || tab.hasContext(contextTab)) {
                names.add(tab.getName());
            }
        }
        return names;
    }

    private static List<String> titles(TabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            titles.add(pane.getTabbedPane().getTitleAt(i));
        }
        return titles;
    }

    /** Selects the tab as a click does; a tab already selected is left and selected again. */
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
