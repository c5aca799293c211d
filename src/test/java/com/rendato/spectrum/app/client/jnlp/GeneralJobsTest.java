package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.service.ServiceModelTree;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.GlobalDefaults.CustomerMode;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.client.jnlp.ServerStatusDialog;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import chrriis.dj.nativeswing.components.JWebBrowser;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Shared jobs behind the console's licence check, on the stand-in's sample data: a CI's
 * connector web UIs launched from its pop-up menu, global defaults read and written.
 */
@Timeout(300)
class GeneralJobsTest {

    private static final long LOCAL = 0x10000000000000L;
    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    static void closeConsole() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * The explorer's pop-up menu of a CI launches the web UIs of its connectors (here the
     * browser cannot start, which the console reports with the URL); a CI without connectors
     * offers none.
     */
    @Test
    void launchAConnectorsWebUIForACI() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            return row(explorer, "Database") >= 0;
        }, () -> "explorer rows: " + cells(explorer, 0));

        assertEquals(List.of("Syslog viewer http://syslog.example.com/hosts"), launchItems(explorer, "Database"));
        int before = console.messages.size();
        JPopupMenu popup = AuditJobsTest.openPopup(explorer, "Database");
        JMenuItem syslog = onEdt(() -> launchMenus(popup).get(0).getItem(0));
        SwingUtilities.invokeLater(syslog::doClick);
        waitFor(() -> console.messages.size() > before, () -> "no message");
        assertTrue(console.messages.get(before).contains("syslog.example.com/hosts"), console.messages.get(before));

        assertEquals(List.of(), launchItems(explorer, "Web Server"));
    }

    /** Global defaults written per landscape and read back; one never written reads as unset. */
    @Test
    void globalDefaultsWrittenAndReadBack() throws Exception {
        GlobalDefaults defaults = GlobalDefaults.Context.getHandler(console.context);
        assertTrue(defaults.setConfigValue(LOCAL, CustomerMode.Priority1, "Gold"));
        assertTrue(defaults.setConfigValue(LOCAL, CustomerMode.Priority2, "Silver"));
        assertEquals("Gold", defaults.getConfigValue(LOCAL, CustomerMode.Priority1));
        assertEquals("Silver", defaults.getConfigValue(LOCAL, CustomerMode.Priority2));
        assertNull(defaults.getConfigValue(LOCAL, CustomerMode.Priority3));
        assertNull(defaults.getConfigValue(0x20000000000000L, CustomerMode.Priority1));
    }

    /**
     * The server status table lists the connectors with their state; a connector coming
     * online (written by another console) is shown online, and its next status message is added
     * to the log the dialog shows for it.
     */
    @Test
    void connectorStatusInTheServerStatusTable() throws Exception {
        JStatusBarPanel bar = find(view.getRootPane(), JStatusBarPanel.class);
        Field server = JStatusBarPanel.class.getDeclaredField("serverButton");
        server.setAccessible(true);
        clickLater((AbstractButton) server.get(bar));
        JTable services = find(waitForWindow(ServerStatusDialog.class), JTable.class);
        waitFor(() -> rowText(services, "connector").equals("Connector|Syslog connector|null|2.1|\n"
                + "Connector|Console connector|Offline, retrying|1.4|\n"),
                () -> "services: " + rowText(services, ""));

        ModelRepository models = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        models.writeModel(new CsModelHandle(0x12c00000000031L), 0x30006, Integer.valueOf(3), (ModelListener) null);
        waitFor(() -> rowText(services, "Console connector").equals("Connector|Console connector|null|1.4|\n"),
                () -> "after the write: " + rowText(services, "connector"));

        // the online connector's new status message joins its log, shown while it is selected
        ConsoleUnderTest.select(services, "Console connector");
        JTable log = onEdt(() -> all(services.getTopLevelAncestor(), JTable.class).get(1));
        waitFor(() -> row(log, "Host not reachable") >= 0, () -> "log: " + cells(log, 1));
        models.writeModel(new CsModelHandle(0x12c00000000031L), 0x30009, "Connected again", (ModelListener) null);
        waitFor(() -> row(log, "Connected again") >= 0, () -> "log after the message: " + rowText(log, ""));
    }

    /** The cells of the table's rows whose cells contain the text. */
    private static String rowText(JTable table, String text) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < table.getColumnCount(); c++) {
                row.append(table.getValueAt(r, c)).append('|');
            }
            if (row.toString().contains(text)) {
                b.append(row).append('\n');
            }
        }
        return b.toString();
    }

    /**
     * The CMDB Visualizer tab shows the CMDB's page of the service picked in the explorer
     * (the stand-in's page of its data).
     */
    @Test
    void cmdbVisualizerShowsTheServicesPage() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            int cmdb = contents.getTabbedPane().indexOfTab("CMDB Visualizer");
            if (cmdb >= 0 && contents.getTabbedPane().getSelectedIndex() != cmdb) {
                contents.getTabbedPane().setSelectedIndex(cmdb);
            }
            return row(explorer, "Web Shop") >= 0 && cmdb >= 0;
        }, () -> "explorer rows: " + cells(explorer, 0));
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(row(explorer, "Web Shop")));
        // the contents pane builds its tabs again for the model picked: the tab is chosen again as a user would
        waitFor(() -> (contents.getTabbedPane().getSelectedIndex() == contents.getTabbedPane().indexOfTab("CMDB Visualizer")
                || select(contents, "CMDB Visualizer"))
                && all(contents, JWebBrowser.class).stream().anyMatch(b -> b.getURL().endsWith("/sam/cmdb/visualizer?ci=ci-1001")
                && b.getHTMLContent().contains("Web Shop") && b.getHTMLContent().contains("Database") && b.getHTMLContent().contains("Web Server")),
                () -> "CMDB pages: " + all(contents, JWebBrowser.class).stream().map(b -> b.getURL() + " " + b.getStatusText()).toList());
    }

    /**
     * View → Refresh in the service editor's Browse tab empties the tree and fetches it
     * again (Payroll and Billing shown as new nodes).
     */
    @Test
    void refreshRefetchesTheServiceEditorsTree() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        JTree tree = onEdt(() -> ConsoleUnderTest.search(editor, ServiceModelTree.class));
        waitFor(() -> rows(tree).contains("Payroll"), () -> "browse rows: " + onEdt(() -> rows(tree)));
        waitFor(() -> {
            tree.setSelectionRow(rows(tree).indexOf("Payroll"));
            return "Payroll".equals(String.valueOf(tree.getSelectionPath().getLastPathComponent()));
        }, () -> "selected: " + tree.getSelectionPath());
        Object payroll = onEdt(() -> tree.getSelectionPath().getLastPathComponent());

        invoke(menuItem(editor.getJMenuBar(), "Refresh"));
        waitFor(() -> rows(tree).contains("Payroll") && rows(tree).contains("Billing") && tree.getPathForRow(rows(tree).indexOf("Payroll")).getLastPathComponent() != payroll,
                () -> "after Refresh: " + rows(tree));
        click(editor, "Cancel");
    }

    private static List<String> rows(JTree tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
            rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        }
        return rows;
    }

    /** "label url" of the items of the CI launch sub-menus of the row's pop-up menu, which is closed again. */
    private static List<String> launchItems(JTreeTable explorer, String rowText) throws Exception {
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(row(explorer, rowText)));
        Thread.sleep(1000); // the explorer hands its selection on to the pop-up's context later
        JPopupMenu popup = AuditJobsTest.openPopup(explorer, rowText);
        return onEdt(() -> {
            List<String> items = new ArrayList<String>();
            for (JMenu launch : launchMenus(popup)) {
                for (Component c : launch.getMenuComponents()) {
                    if (c instanceof JMenuItem) {
                        Action a = ((JMenuItem) c).getAction();
                        items.add(a.getValue(Action.NAME) + " " + a.getValue(Action.LONG_DESCRIPTION));
                    }
                }
            }
            popup.setVisible(false);
            return items;
        });
    }

    private static List<JMenu> launchMenus(JPopupMenu popup) {
        List<JMenu> menus = new ArrayList<JMenu>();
        for (JMenu m : all(popup, JMenu.class)) {
            if ("Launch".equals(m.getText()) && m.getItemCount() > 0) {
                menus.add(m);
            }
        }
        return menus;
    }

    /** Chooses the tab; false, to be checked again. */
    private static boolean select(TabbedPane pane, String title) {
        int index = pane.getTabbedPane().indexOfTab(title);
        if (index >= 0) {
            pane.getTabbedPane().setSelectedIndex(index);
        }
        return false;
    }
}
