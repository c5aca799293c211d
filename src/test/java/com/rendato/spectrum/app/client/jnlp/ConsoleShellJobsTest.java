package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.debug.DebuggerConsole;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.window.AboutDialog;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The console shell jobs (CON) as their user reaches them: the console view behind its licence check
 * (its licence roles cleared in ConsoleUnderTest) against the server stand-in with the sample data file,
 * then the console's own menus and windows.
 */
@Timeout(300)
class ConsoleShellJobsTest {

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

    /** CON-08: Help → Console Memory shows the heap in use and its limit, refreshed by its timer. */
    @Test
    void memoryConsoleShowsTheHeap() throws Exception {
        click("Help", "Console Memory");
        Window memory = waitForWindow(ConsoleMemoryDialog.class);
        waitFor(() -> texts(memory).stream().filter(t -> t.endsWith(" MB")).count() == 2
                && texts(memory).stream().anyMatch(t -> t.matches(" \\(.*%\\)")),
                () -> "memory console: " + onEdt(() -> texts(memory)));
    }

    /** CON-09: Help → Debug Console opens the debugger's tabs. */
    @Test
    void debuggerConsoleOpensItsTabs() throws Exception {
        click("Help", "Debug Console");
        Window debugger = waitForWindow(DebuggerConsole.class);
        JTabbedPane tabs = onEdt(() -> search(debugger, JTabbedPane.class));
        List<String> titles = onEdt(() -> {
            List<String> t = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                t.add(tabs.getTitleAt(i));
            }
            return t;
        });
        assertTrue(titles.size() == 3 && titles.stream().noneMatch(t -> t.contains("com.rendato")), "debugger tabs: " + titles);
    }

    /** CON-10: Help → About shows the product and its version. */
    @Test
    void aboutShowsTheProduct() throws Exception {
        click("Help", "About");
        Window about = waitForWindow(AboutDialog.class);
        String text = onEdt(() -> search(about, JTextComponent.class).getText());
        SwingUtilities.invokeAndWait(about::dispose);
        assertTrue(text.contains("Version") && !text.contains("null"), "about: " + text);
    }

    /** CON-02: the contents pane's clone button opens it with the details in a window of its own; undock moves it out. */
    @Test
    void contentsPaneClonesAndUndocks() throws Exception {
        HeaderPanel header = header(view.contentsWindow);
        SwingUtilities.invokeLater(header.clone::doClick);
        Window clone = waitForWindow(ConsoleView.TwoPanelNavigationClonedView.class);
        waitFor(() -> tabCount(clone) >= 2, () -> "cloned view tabs: " + onEdt(() -> tabCount(clone)));
        SwingUtilities.invokeLater(header.undock::doClick);
        Window undocked = waitForWindow(ConsoleView.TwoPanelNavigationUndockedView.class);
        waitFor(() -> !view.contentsWindow.isShowing() && tabCount(undocked) >= 1,
                () -> "undocked view tabs: " + onEdt(() -> tabCount(undocked)));
        SwingUtilities.invokeAndWait(undocked::dispose);
        SwingUtilities.invokeAndWait(clone::dispose);
    }

    private static HeaderPanel header(WindowPanel panel) throws Exception {
        Field f = WindowPanel.class.getDeclaredField("header");
        f.setAccessible(true);
        return (HeaderPanel) f.get(panel);
    }

    /** The tabs of the window's tabbed panes. */
    private static int tabCount(Component c) {
        int n = c instanceof JTabbedPane && c.isShowing() ? ((JTabbedPane) c).getTabCount() : 0;
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                n += tabCount(child);
            }
        }
        return n;
    }

    /** CON-06: the status bar's server button shows the stand-in's landscape among the services. */
    @Test
    void serverStatusShowsTheLandscapes() throws Exception {
        press("serverButton");
        Window status = waitForWindow(ServerStatusDialog.class);
        JTable services = onEdt(() -> search(status, JTable.class));
        waitFor(() -> cells(services).stream().anyMatch(c -> c.contains("Local")),
                () -> "services: " + onEdt(() -> cells(services)));
    }

    /** CON-07: the data file's messages, then one put into the store, appear in the messages dialog. */
    @Test
    void serverMessagesAppear() throws Exception {
        press("messageButton");
        Window messages = waitForWindow(ClientMessagesDialog.class);
        JTable table = onEdt(() -> search(messages, JTable.class));
        waitFor(() -> cells(table).containsAll(List.of("Maintenance tonight at 22:00", "Database moved to the new host")),
                () -> "messages: " + onEdt(() -> cells(table)));
        console.server.getStore().sendClientMessage("admin", "Back up at 23:00");
        waitFor(() -> cells(table).contains("Back up at 23:00") && table.getRowCount() == 3,
                () -> "messages: " + onEdt(() -> cells(table)));
    }

    /** Presses the status bar's button held in the named field, as a user does. */
    private static void press(String field) throws Exception {
        JStatusBarPanel bar = onEdt(() -> search(view.getRootPane(), JStatusBarPanel.class));
        Field f = JStatusBarPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        AbstractButton button = (AbstractButton) f.get(bar);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static List<String> cells(JTable table) {
        List<String> cells = new ArrayList<String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                cells.add(String.valueOf(table.getValueAt(r, c)));
            }
        }
        return cells;
    }

    /** Clicks the menu bar's item whose text starts with the prefix, as a user does (later, off the test thread). */
    private static void click(String menu, String itemPrefix) throws Exception {
        JMenuItem item = onEdt(() -> {
            JMenuBar bar = view.getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++) {
                JMenu j = bar.getMenu(m);
                if (j != null && menu.equals(j.getText())) {
                    for (int i = 0; i < j.getItemCount(); i++) {
                        if (j.getItem(i) != null && j.getItem(i).getText().startsWith(itemPrefix)) {
                            return j.getItem(i);
                        }
                    }
                }
            }
            return null;
        });
        assertTrue(item != null && onEdt(item::isEnabled), menu + " → " + itemPrefix + " missing or off");
        SwingUtilities.invokeLater(item::doClick);
    }

    private static Window waitForWindow(Class<? extends Window> type) throws Exception {
        List<Window> found = new ArrayList<Window>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.add(w);
                    return true;
                }
            }
            return false;
        }, () -> type.getSimpleName() + " not shown");
        return found.get(0);
    }

    private static List<String> texts(Component c) {
        List<String> texts = new ArrayList<String>();
        if (c instanceof JLabel) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) c).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }
}
