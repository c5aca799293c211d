package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.debug.DebuggerConsole;
import com.rendato.spectrum.app.client.menu.AbstractLaunchAction;
import com.rendato.spectrum.app.client.menu.LaunchApplicationAction;
import com.rendato.spectrum.app.client.menu.LaunchWebServerScriptAction;
import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.client.util.ContextSocket;
import com.rendato.spectrum.app.console.client.ConsoleApp;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.table.ColumnPreferencePopupMenu;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.panel.JSearchableTextArea;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.window.AboutDialog;
import com.rendato.spectrum.app.swing.window.ViewContext;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.sso.SSOToken;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The console shell jobs as their user reaches them: the console view behind its licence check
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

    /** Help → Console Memory shows the heap in use and its limit, refreshed by its timer. */
    @Test
    void memoryConsoleShowsTheHeap() throws Exception {
        click("Console Memory");
        Window memory = waitForWindow(ConsoleMemoryDialog.class);
        waitFor(() -> labels(memory).stream().filter(t -> t.endsWith(" MB")).count() == 2
                && labels(memory).stream().anyMatch(t -> t.matches(" \\(.*%\\)")),
                () -> "memory console: " + onEdt(() -> labels(memory)));
    }

    /** Help → Debug Console opens the debugger's tabs: log capture, debug switches, context dump. */
    @Test
    void debuggerConsoleOpensItsTabs() throws Exception {
        click("Debug Console");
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

        // the console log tab: capture switched on shows what the console prints, switched off again
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
        JCheckBox capture = onEdt(() -> all(tabs, JCheckBox.class).stream().filter(b -> "Capture output".equals(b.getText())).findFirst().orElse(null));
        if (!onEdt(capture::isSelected)) {
            SwingUtilities.invokeAndWait(capture::doClick);
        }
        System.out.println("captured by the debugger console");
        waitFor(() -> all(tabs, javax.swing.JTextArea.class).stream().anyMatch(a -> a.getText().contains("captured by the debugger console")),
                () -> "log not captured");
        SwingUtilities.invokeAndWait(capture::doClick);

        // the debug switches: every module on at a moderate level, applied; then all off again
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
        ConsoleUnderTest.click(tabs, "All On");
        ConsoleUnderTest.click(tabs, "Moderate");
        ConsoleUnderTest.click(tabs, StandardLabels.APPLY);
        com.rendato.util.log.DebugLog.DebuggableModule module = com.rendato.util.log.DebugLog.getModules()[0];
        assertTrue(com.rendato.util.log.DebugLog.debugOn(module.getName()) && com.rendato.util.log.DebugLog.getDebugLevel() == 2,
            module.getName() + " at level " + com.rendato.util.log.DebugLog.getDebugLevel());
        ConsoleUnderTest.click(tabs, "All Off");
        SwingUtilities.invokeAndWait(() -> all(tabs, javax.swing.JRadioButton.class).stream().filter(b -> "Off".equals(b.getText()))
            .reduce((a, b) -> b).get().doClick());
        ConsoleUnderTest.click(tabs, StandardLabels.APPLY);
        assertTrue(!com.rendato.util.log.DebugLog.debugOn(module.getName()) && com.rendato.util.log.DebugLog.getDebugLevel() == 0, "debug left on");

        // the context dump: the console's context objects, the preference manager among them
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        JTable contexts = onEdt(() -> search(tabs, JTable.class));
        waitFor(() -> java.util.stream.IntStream.range(0, contexts.getColumnCount())
            .anyMatch(c -> cells(contexts, c).stream().anyMatch(v -> v.contains("preferences.ClientPreferenceManager"))),
            () -> "context objects: " + onEdt(() -> cells(contexts, 0)));
    }

    /** Help → About shows the product and its version. */
    @Test
    void aboutShowsTheProduct() throws Exception {
        click("About");
        Window about = waitForWindow(AboutDialog.class);
        String text = onEdt(() -> search(about, JTextComponent.class).getText());
        SwingUtilities.invokeAndWait(about::dispose);
        assertTrue(text.contains("Version") && !text.contains("null"), "about: " + text);
    }

    /** A language chosen at sign-in reads the built-in texts until its own bundle is added. */
    @Test
    void chosenLanguageBeforeItsBundleReadsBuiltInTexts() {
        Locale chosen = new Locale("xx");
        LocaleManager.setOverrideLocale(chosen);
        try {
            assertEquals(ResourceManager.getString(StandardLabels.class, "OK"),
                ResourceManager.getString(StandardLabels.class, "OK", chosen));
        } finally {
            LocaleManager.setOverrideLocale(null);
        }
    }

    /** The contents pane's clone button opens it with the details, every tab, in a window of its own; undock moves it out. */
    @Test
    void contentsPaneClonesAndUndocks() throws Exception {
        HeaderPanel header = header(view.contentsWindow);
        SwingUtilities.invokeLater(header.clone::doClick);
        Window clone = waitForWindow(ConsoleView.TwoPanelNavigationClonedView.class);
        // every tab of the contents and details panes, the topology tab without its chart too
        int tabs = onEdt(() -> tabCount(view.contentsWindow) + tabCount(view.detailsWindow));
        waitFor(() -> tabCount(clone) == tabs, () -> "cloned view tabs: " + onEdt(() -> tabCount(clone)) + " of " + tabs);
        SwingUtilities.invokeLater(header.undock::doClick);
        Window undocked = waitForWindow(ConsoleView.TwoPanelNavigationUndockedView.class);
        waitFor(() -> !view.contentsWindow.isShowing() && tabCount(undocked) >= 1,
                () -> "undocked view tabs: " + onEdt(() -> tabCount(undocked)));
        // the undocked window's dock button gives the pane back
        HeaderPanel undockedHeader = onEdt(() -> search(undocked, HeaderPanel.class));
        SwingUtilities.invokeLater(undockedHeader.dock::doClick);
        waitFor(() -> view.contentsWindow.isShowing(), () -> "contents pane not docked again");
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

    /**
     * View → Preferences lists the preferences; values edited and applied are saved to the
     * stand-in's store and shown again when the window opens next (the time zone taken at once). A
     * tooltip delay that is not a number is refused and keeps the window open.
     */
    @Test
    void preferencesAreSavedAndReloaded() throws Exception {
        click("Preferences...");
        Window dialog = waitForWindow(PreferenceDialog.class);
        JTreeTable tree = onEdt(() -> search(dialog, JTreeTable.class));
        JComboBox<?> statusBar = (JComboBox<?>) edit(tree, dialog, "Show the status bar", JComboBox.class);
        assertEquals(0, onEdt(statusBar::getSelectedIndex), "status bar shown by default");
        SwingUtilities.invokeAndWait(() -> statusBar.setSelectedIndex(1));
        JCheckBox utc = (JCheckBox) edit(tree, dialog, "Show times in UTC", JCheckBox.class);
        SwingUtilities.invokeAndWait(() -> utc.setSelected(true));
        JComboBox<?> locale = (JComboBox<?>) edit(tree, dialog, "Language and country", JComboBox.class);
        assertEquals(java.util.Locale.getDefault().getDisplayName(), onEdt(() -> String.valueOf(locale.getSelectedItem())));
        JComboBox<?> laf = (JComboBox<?>) edit(tree, dialog, "Look and feel", JComboBox.class);
        assertEquals("Metal", onEdt(() -> String.valueOf(laf.getSelectedItem())));
        JTextField delay = (JTextField) edit(tree, dialog, "Seconds a tooltip stays up", JTextField.class);
        SwingUtilities.invokeAndWait(() -> delay.setText("soon"));
        clickLater(button(dialog, StandardLabels.OK));
        Thread.sleep(500);
        assertTrue(onEdt(dialog::isShowing), "a delay that is not a number was taken");
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("&quot;soon&quot; is not a whole number.")
                || m.contains("\"soon\" is not a whole number.")), () -> "messages: " + console.messages);
        SwingUtilities.invokeAndWait(() -> delay.setText("5"));
        clickLater(button(dialog, StandardLabels.OK));
        waitFor(() -> !dialog.isShowing(), () -> "the window stayed open");
        String saved = new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin"));
        assertTrue(saved.contains(">false</show-status-bar>") && saved.contains(">5</tooltip-delay>") && saved.contains(">UTC</time-zone>"), saved);
        assertEquals("UTC", java.util.TimeZone.getDefault().getID());

        click("Preferences...");
        Window again = waitForWindow(PreferenceDialog.class);
        JTreeTable tree2 = onEdt(() -> search(again, JTreeTable.class));
        JComboBox<?> statusBar2 = (JComboBox<?>) edit(tree2, again, "Show the status bar", JComboBox.class);
        assertEquals(1, onEdt(statusBar2::getSelectedIndex), "status bar preference not read back");
        JCheckBox utc2 = (JCheckBox) edit(tree2, again, "Show times in UTC", JCheckBox.class);
        assertTrue(onEdt(utc2::isSelected), "time zone preference not read back");
        // unticked: the JVM's own time zone again
        SwingUtilities.invokeAndWait(() -> utc2.setSelected(false));
        clickLater(button(again, StandardLabels.OK));
        waitFor(() -> !again.isShowing(), () -> "the window stayed open");
        assertTrue(new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin")).contains("></time-zone>"));
    }

    /** Selects the preference's row (its group expanded) and gives its editor. */
    private static Component edit(JTreeTable tree, Window dialog, String label, Class<? extends Component> type) throws Exception {
        waitFor(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
            }
            for (int r = 0; r < tree.getRowCount(); r++) {
                if (label.equals(String.valueOf(tree.getValueAt(r, 0)))) {
                    tree.setRowSelectionInterval(r, r);
                    return true;
                }
            }
            return false;
        }, () -> "rows: " + onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (int r = 0; r < tree.getRowCount(); r++) {
                rows.add(String.valueOf(tree.getValueAt(r, 0)));
            }
            return rows;
        }));
        List<Component> found = new ArrayList<Component>();
        waitFor(() -> {
            for (Component c : all(dialog, type)) {
                // the editor's check box carries the preference's label; the window's own does not
                if (c.isShowing() && !(c instanceof JCheckBox) || !StandardLabels.MAKE_CHANGES_PERM.equals(((JCheckBox) c).getText())) {
                    found.add(c);
                    return true;
                }
            }
            return false;
        }, () -> "no editor for " + label + ": " + onEdt(() -> all(dialog, Component.class).stream()
                .filter(c -> c instanceof JCheckBox || c instanceof JTextField || c instanceof JLabel).map(String::valueOf).toList()));
        return found.get(0);
    }

    /**
     * The running console listens on its context port as ConsoleApp sets it up (its own
     * context change task, reached by reflection: it is private to ConsoleApp); a second start
     * hands over its -context parameters: one without '=' is refused with the console's message,
     * an -app parameter opens that registered view.
     */
    @Test
    void contextFromASecondStartReachesTheConsole() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DebuggerConsole) {
                    w.dispose();
                }
            }
        });
        int port = 47000 + (int) (ProcessHandle.current().pid() % 1000);
        ContextSocket socket = new ContextSocket(port);
        List<Object> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        socket.addListener(received::add);
        Class<?> change = Class.forName(ConsoleApp.class.getName() + "$SwingContextChange");
        java.lang.reflect.Constructor<?> make = change.getDeclaredConstructor(Object.class, List.class);
        make.setAccessible(true);
        List<ViewContext> views = List.of(new ViewContext(ConsoleView.ATTRIBUTE_NAME, console.context));
        socket.addListener(context -> {
            try {
                SwingUtilities.invokeLater((Runnable) make.newInstance(context, views));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        int before = console.messages.size();
        // a class outside the context data's own is not read (the refusal closes the connection, so
        // the sender's write may fail or not); the connections are served in turn
        ContextSocket.passContext(port, new File("context"));
        assertTrue(ContextSocket.passContext(port, new String[] { "bogus" }));
        waitFor(() -> console.messages.size() > before && console.messages.get(before).contains("Invalid parameter: bogus"),
                () -> "messages: " + console.messages);
        assertEquals(1, received.size(), () -> "received: " + received);
        assertTrue(ContextSocket.passContext(port, new String[] { "-app=" + DebuggerConsole.VIEW_NAME + "@console" }));
        waitForWindow(DebuggerConsole.class);
    }

    /**
     * The status bar's server button shows the stand-in's landscape among the services, and Open Logs
     * opens the connector logs: the page the sign-on redirect sends the browser to lists each connector's
     * entries, newest first, with their counts; without the sign-on it is refused.
     */
    @Test
    void serverStatusShowsTheLandscapes() throws Throwable {
        press("serverButton");
        Window status = waitForWindow(ServerStatusDialog.class);
        JTable services = onEdt(() -> search(status, JTable.class));
        waitFor(() -> cells(services, 1).stream().anyMatch(c -> c.contains("Local")),
                () -> "services: " + onEdt(() -> cells(services, 1)));
        // connector logs: the log page through the sign-on redirect, handed to the browser launcher
        int before = console.messages.size();
        clickLater(onEdt(() -> button(status, "Open Logs")));
        if (!new File("/usr/bin/xdg-open").canExecute()) {
            waitFor(() -> console.messages.size() > before, () -> "no message");
            String message = console.messages.get(before);
            assertTrue(message.contains("/sso/redirect?EEMSESSION={ssoToken}&spectrumApp=SAM&reqURL=http://127.0.0.1:"
                + console.server.getPort() + "/sam/debug/launchconnectorlog.jsp could not be launched"), message);
            // the browser's part: the URL with the console's sign-on token, the redirect followed with the session it signs in
            String url = message.substring(message.indexOf("http://"), message.indexOf(" could not be launched"))
                .replace("{ssoToken}", com.rendato.spectrum.app.client.util.HttpUtils.getHTML("common/sso/tokengenerator", null).trim());
            java.net.HttpURLConnection redirect = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            redirect.setInstanceFollowRedirects(false);
            assertEquals(302, redirect.getResponseCode(), url);
            String logs = redirect.getHeaderField("Location");
            java.net.URLConnection page = new java.net.URL(logs).openConnection();
            page.setRequestProperty("Cookie", redirect.getHeaderField("Set-Cookie").split(";")[0]);
            String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
            assertTrue(html.contains("Syslog connector</h2><p>2 entries, 1 errors") && html.contains("Console connector</h2><p>1 entries, 0 errors")
                && html.indexOf("Lost the syslog feed") < html.indexOf("Connected to syslog"), html);
            // not signed on: refused
            assertEquals(401, ((java.net.HttpURLConnection) new java.net.URL(logs).openConnection()).getResponseCode());
        }
    }

    /** The data file's messages, then one put into the store, appear in the messages dialog (with its sound). */
    @Test
    void serverMessagesAppear() throws Exception {
        press("messageButton");
        Window messages = waitForWindow(ClientMessagesDialog.class);
        JTable table = onEdt(() -> search(messages, JTable.class));
        waitFor(() -> row(table, "Maintenance tonight at 22:00") >= 0 && row(table, "Database moved to the new host") >= 0,
                () -> "messages: " + onEdt(table::getRowCount));
        int rows = onEdt(table::getRowCount);
        List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<String>();
        org.apache.log4j.Logger.getLogger("com.rendato.log.error").addAppender(new org.apache.log4j.AppenderSkeleton() {
            protected void append(org.apache.log4j.spi.LoggingEvent event) { logged.add(event.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        console.server.getStore().sendClientMessage("admin", "Back up at 23:00");
        waitFor(() -> row(table, "Back up at 23:00") >= 0 && table.getRowCount() == rows + 1,
                () -> "messages: " + onEdt(table::getRowCount));
        // A new message's sound is played through Java Sound; with no audio device, the player's own error
        if (javax.sound.sampled.AudioSystem.getSourceLineInfo(new javax.sound.sampled.Line.Info(javax.sound.sampled.SourceDataLine.class)).length == 0) {
            waitFor(() -> logged.contains("AudioClip.play(): The audio format is not supported"), () -> "logged: " + logged);
        }
    }

    /** Presses the status bar's button held in the named field, as a user does. */
    private static void press(String field) throws Exception {
        JStatusBarPanel bar = onEdt(() -> search(view.getRootPane(), JStatusBarPanel.class));
        Field f = JStatusBarPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        AbstractButton button = (AbstractButton) f.get(bar);
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Help → Online Books (the user's group holds the bookshelf privilege) hands the
     * bookshelf page to the system's browser launcher; where none exists, the code's own message
     * names the page it could not open.
     */
    @Test
    void onlineBooksOpenTheBookshelfPage() throws Exception {
        int before = console.messages.size();
        click("Online Books");
        boolean launcher = new File("/usr/bin/xdg-open").canExecute();
        if (!launcher) {
            waitFor(() -> console.messages.size() > before, () -> "no message");
            String message = console.messages.get(before);
            assertTrue(message.contains("HID_SOI_HOME") && message.contains("could not be opened"), message);
        }
    }

    /**
     * The landscape's alarm list exports its rows to a file chosen in the save dialog, and
     * its find field narrows the rows to those holding the text (none for text no row holds).
     */
    @Test
    void tableExportsAndFinds() throws Exception {
        JTable alarms = alarmList();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();

        File file = File.createTempFile("alarms", ".txt");
        file.delete();
        file.deleteOnExit();
        TableExportButton export = onEdt(() -> search(contents, TableExportButton.class));
        SwingUtilities.invokeLater(export::doClick);
        JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (chooser[0] = search(w, JFileChooser.class)) != null) {
                    return true;
                }
            }
            return false;
        }, () -> "no save dialog");
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
        waitFor(() -> file.length() > 0, () -> "nothing exported: " + console.messages);
        String exported = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(exported.contains("Database down") && exported.contains("Slow responses"), exported);

        JTextField find = onEdt(() -> search(contents, JTableSearchPanel.class) == null ? null
                : search(search(contents, JTableSearchPanel.class), JTextField.class));
        SwingUtilities.invokeAndWait(() -> find.setText("Database"));
        waitFor(() -> alarms.getRowCount() == 1, () -> "rows found: " + onEdt(alarms::getRowCount));
        SwingUtilities.invokeAndWait(() -> find.setText("no such alarm"));
        waitFor(() -> alarms.getRowCount() == 0, () -> "rows found: " + onEdt(alarms::getRowCount));
        SwingUtilities.invokeAndWait(() -> find.setText(""));
        waitFor(() -> alarms.getRowCount() == 2, () -> "rows after clearing: " + onEdt(alarms::getRowCount));
    }

    /** The landscape's alarm list in the contents pane, its landscape selected in the explorer. */
    private static JTable alarmList() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = onEdt(() -> search(navigation, JTreeTable.class));
        ConsoleUnderTest.select(explorer, "Local (0x10000000000000)");
        SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(0));
        JTable alarms = onEdt(() -> search(contents, JTable.class));
        waitFor(() -> alarms.getRowCount() == 2, () -> "alarm rows: " + onEdt(alarms::getRowCount));
        return alarms;
    }

    /**
     * The alarm list's column preferences: a click on a column's header sorts the rows by
     * it, a second click the other way; in the header's preferences window (its right click) a
     * column unchecked is hidden, every column unchecked is refused; kept in the user's preferences.
     */
    @Test
    void tableColumnsAndSortAreKept() throws Exception {
        JTable alarms = alarmList();
        JTableHeader header = onEdt(alarms::getTableHeader);
        int name = onEdt(() -> {
            for (int c = 0; c < alarms.getColumnCount(); c++) {
                if (cells(alarms, c).contains("Database down")) {
                    return c;
                }
            }
            return -1;
        });
        headerClick(header, name, MouseEvent.BUTTON1);
        Thread.sleep(500);
        Object top = onEdt(() -> alarms.getValueAt(0, name));
        headerClick(header, name, MouseEvent.BUTTON1);
        waitFor(() -> !top.equals(alarms.getValueAt(0, name)), () -> "not sorted the other way: " + onEdt(() -> cells(alarms, name)));

        headerClick(header, name, MouseEvent.BUTTON3);
        Window prefs = waitForWindow(ColumnPreferencePopupMenu.class);
        ConsoleUnderTest.click(prefs, StandardLabels.DESELECTALL);
        int before = console.messages.size();
        clickLater(onEdt(() -> button(prefs, StandardLabels.OK)));
        waitFor(() -> console.messages.size() > before, () -> "no column taken");
        assertTrue(onEdt(prefs::isShowing) && console.messages.get(before).contains("Choose at least one column to show."),
                "no column shown was taken: " + console.messages.get(before));
        ConsoleUnderTest.click(prefs, StandardLabels.SELECTALL);
        // every column checked, less the one unchecked below
        long columns = onEdt(() -> all(prefs, JCheckBox.class).stream().filter(b -> b.getClass().getSimpleName().equals("ColumnCheckBox")).count());
        // the box beside the label of a column other than the name's
        String column = onEdt(() -> alarms.getColumnName(name == 0 ? 1 : 0)), sorted = onEdt(() -> alarms.getColumnName(name));
        String hidden = com.rendato.util.resource.ResourceManager.getString(column);
        SwingUtilities.invokeAndWait(() -> all(prefs, JCheckBox.class).stream()
            .filter(b -> all(b.getParent(), JLabel.class).stream().anyMatch(l -> hidden.equals(l.getText()))).findFirst().get().setSelected(false));
        clickLater(onEdt(() -> button(prefs, StandardLabels.OK)));
        waitFor(() -> !prefs.isShowing() && alarms.getColumnCount() == columns - 1, () -> "columns: " + onEdt(alarms::getColumnCount));
        // saved after the table's save delay (10 s): the sort, and the columns less the hidden one
        Thread.sleep(9000);
        waitFor(() -> {
            String saved = new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin"));
            int columnsAt = saved.indexOf("-columns type=");
            return columnsAt > 0 && saved.indexOf("<name>" + sorted + "</name>", saved.indexOf("-sort type=")) > 0
                && !saved.substring(columnsAt, saved.indexOf("</columns>", columnsAt)).contains(column);
        }, () -> "saved: " + new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin")));
    }

    private static void headerClick(JTableHeader header, int column, int button) throws Exception {
        SwingUtilities.invokeLater(() -> {
            java.awt.Rectangle r = header.getHeaderRect(column);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                button == MouseEvent.BUTTON3 ? java.awt.event.InputEvent.BUTTON3_DOWN_MASK : java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
                r.x + r.width / 2, r.y + r.height / 2, 1, false, button));
        });
    }

    /**
     * Tools → a launch-in-context item for a local program runs it and shows its output. */
    @Test
    void launchItemRunsALocalProgram() throws Exception {
        click("Server Date");
        List<Window> results = new ArrayList<Window>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getClass().getName().endsWith("AbstractLaunchAction$ResultsDialog")
                        && all(w, javax.swing.JTextArea.class).stream().anyMatch(a -> a.getText().contains(" UTC "))) {
                    results.add(w);
                    return true;
                }
            }
            return false;
        }, () -> "no output of the launched program");
        SwingUtilities.invokeAndWait(results.get(0)::dispose);

        // a browser URL: handed to the browser launcher; where none exists, the action's message
        int before = console.messages.size();
        click("Status Page");
        if (!new File("/usr/bin/xdg-open").canExecute()) {
            waitFor(() -> console.messages.size() > before, () -> "no message");
            assertTrue(console.messages.get(before).contains("docs.example.com/console/status") && console.messages.get(before).contains("could not be launched: "), console.messages.get(before));
        }
    }

    /**
     * The other launch-in-context types of the Tools menu: a script the server runs (its
     * output and exit status shown), a service-desk ticket the server opens (its id shown), a
     * web-server request (an announcement that comes back through the feed as a server message),
     * a browser URL through the single sign-on redirect (signed on as -ssoUrlParam sets it: the
     * server's token in the redirect, which sends a browser on to the page and refuses a forged
     * token); a script the server cannot run gives the action's error.
     */
    @Test
    void launchItemsRunOnTheServer() throws Throwable {
        click("Server Uptime");
        Window uptime = results("load average");
        waitFor(() -> labels(uptime).stream().anyMatch(t -> t.contains("ended: success")), () -> "status: " + onEdt(() -> labels(uptime)));
        SwingUtilities.invokeAndWait(uptime::dispose);

        click("Open Help Ticket");
        Window ticket = results(null);
        waitFor(() -> labels(ticket).stream().anyMatch(t -> t.contains("Successfully created ticket SD-1")), () -> "ticket: " + onEdt(() -> labels(ticket)));
        SwingUtilities.invokeAndWait(ticket::dispose);

        click("Announce Maintenance");
        press("messageButton");
        Window dialog = waitForWindow(ClientMessagesDialog.class);
        JTable messages = onEdt(() -> search(dialog, JTable.class));
        waitFor(() -> row(messages, "Console maintenance at 22:00") >= 0, () -> "messages: " + onEdt(messages::getRowCount));

        int before = console.messages.size();
        SSOToken.setParameterName("ssoToken");
        SSOToken.setEnabled(true);
        try {
            click("Status Page (Signed On)");
            waitFor(() -> console.messages.size() > before, () -> "no message");
        } finally {
            SSOToken.setEnabled(false);
        }
        String message = console.messages.get(before);
        assertTrue(message.contains("/sso/redirect?destURL=") && message.contains("&ssoToken="), message);
        String redirect = message.substring(message.indexOf("http://"), message.indexOf(" could not be launched"));
        assertEquals("https://docs.example.com/console/status", location(redirect, 302));
        location(redirect.replaceAll("ssoToken=[^&]*", "ssoToken=forged"), 403);

        // a script the server cannot run, built as the menu builds its items
        AbstractLaunchAction script = (AbstractLaunchAction) new LaunchWebServerScriptAction().fromXML(
            new Element("launch-web-server-script").addContent(new Element("command").setText("no-such-script"))
                .addContent(new Element("display-exit-status")), console.context);
        script.setContext(null);
        int errors = console.messages.size();
        SwingUtilities.invokeLater(() -> script.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "")));
        waitFor(() -> console.messages.stream().skip(errors).anyMatch(m -> m.contains("The server could not run no-such-script")),
                () -> "messages: " + console.messages);
    }

    /** A local program showing only its output ends and shows it, though it writes much to its error stream. */
    @Test
    void launchItemShowingOneStreamEnds() throws Throwable {
        AbstractLaunchAction program = (AbstractLaunchAction) new LaunchApplicationAction().fromXML(
            new Element("launch-application").addContent(new Element("command").setText("sh -c \"head -c 200000 /dev/zero >&2; echo written\""))
                .addContent(new Element("display-output").setAttribute("stdout", "true")), console.context);
        program.setContext(null);
        SwingUtilities.invokeLater(() -> program.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "")));
        SwingUtilities.invokeAndWait(results("written")::dispose);
    }

    /** The single sign-on browser item, used twice, sends the browser to its page both times. */
    @Test
    void signedOnItemRepeats() throws Throwable {
        SSOToken.setParameterName("ssoToken");
        SSOToken.setEnabled(true);
        try {
            for (int i = 0; i < 2; i++) {
                int before = console.messages.size();
                click("Status Page (Signed On)");
                waitFor(() -> console.messages.size() > before, () -> "no message");
                String message = console.messages.get(before);
                String redirect = message.substring(message.indexOf("http://"), message.indexOf(" could not be launched"));
                assertEquals("https://docs.example.com/console/status", location(redirect, 302), "use " + (i + 1));
            }
        } finally {
            SSOToken.setEnabled(false);
        }
    }

    /** The showing results window of a launch (with the text in its output, if given). */
    private static Window results(String output) throws Exception {
        List<Window> found = new ArrayList<Window>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getClass().getName().endsWith("AbstractLaunchAction$ResultsDialog") && (output == null
                        || all(w, javax.swing.JTextArea.class).stream().anyMatch(a -> a.getText().contains(output)))) {
                    return found.add(w);
                }
            }
            return false;
        }, () -> "no results window showing " + output);
        return found.get(0);
    }

    /** Opens the URL as a browser does, without following its redirect: its status and where it sends the browser. */
    private static String location(String url, int status) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(status, c.getResponseCode(), url);
        return c.getHeaderField("Location");
    }

    /**
     * Go To → Back takes the explorer back to the model selected before, Forward on again;
     * Forward is off until something has been gone back from.
     */
    @Test
    void backAndForwardRetraceTheExplorer() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = onEdt(() -> search(navigation, JTreeTable.class));
        ConsoleUnderTest.select(explorer, "Local (0x10000000000000)");
        String first = onEdt(() -> String.valueOf(explorer.getValueAt(explorer.getSelectedRow(), 0)));
        SwingUtilities.invokeAndWait(() -> explorer.setRowSelectionInterval(explorer.getSelectedRow() - 1, explorer.getSelectedRow() - 1));
        String second = onEdt(() -> String.valueOf(explorer.getValueAt(explorer.getSelectedRow(), 0)));
        // as a user pauses: the explorer fetches a model's attributes before it takes it as its context
        Thread.sleep(2000);
        JMenuItem forward = menuItem(view.getJMenuBar(), "Forward");
        assertTrue(!onEdt(forward::isEnabled), "forward on with nothing gone back from");
        click("Back");
        waitFor(() -> first.equals(String.valueOf(explorer.getValueAt(explorer.getSelectedRow(), 0))),
                () -> "after back: " + onEdt(() -> explorer.getValueAt(explorer.getSelectedRow(), 0)) + " " + console.messages);
        waitFor(forward::isEnabled, () -> "forward off after back");
        Thread.sleep(2000);
        click("Forward");
        waitFor(() -> second.equals(String.valueOf(explorer.getValueAt(explorer.getSelectedRow(), 0))),
                () -> "after forward: " + onEdt(() -> explorer.getValueAt(explorer.getSelectedRow(), 0)));
    }

    /**
     * File → Print prints the console's tables through the print system: with no printer
     * the dialog's own message; with a printer (PostScript into a file) the chosen table is printed
     * into the file.
     */
    @Test
    void tablesPrintToAFile() throws Exception {
        int before = console.messages.size();
        if (PrintServiceLookup.lookupPrintServices(null, null).length == 0) {
            click(StandardLabels.PRINT + "...");
            waitFor(() -> console.messages.size() > before, () -> "no message");
            assertTrue(console.messages.get(before).contains("No printer"), console.messages.get(before));
        }
        File file = File.createTempFile("console", ".ps");
        file.deleteOnExit();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        PrintService postscript = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(out);
        // a printer of the print system (a stream service itself is not taken as one)
        PrintServiceLookup.registerService((PrintService) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { PrintService.class }, (proxy, method, args) -> method.invoke(postscript, args)));
        click(StandardLabels.PRINT + "...");
        Window dialog = waitForWindow(PrintDialog.class);
        clickLater(onEdt(() -> button(dialog, StandardLabels.OK)));
        waitFor(() -> !dialog.isShowing() && new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("%%EOF"),
                () -> "not printed: " + file.length() + " bytes; " + console.messages);
        out.close();
        String printed = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(printed.startsWith("%!PS") && printed.contains("showpage"), printed.substring(0, Math.min(200, printed.length())));
    }

    /**
     * The shared searchable text area, in the debugger console's context dump: a context
     * object displayed, text typed into its find field is found and marked; text not in it is
     * found nowhere, and Next asks whether to go on from the top.
     */
    @Test
    void debuggerDumpIsSearched() throws Exception {
        click("Debug Console");
        Window debugger = waitForWindow(DebuggerConsole.class);
        JTabbedPane tabs = onEdt(() -> search(debugger, JTabbedPane.class));
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        JTable contexts = onEdt(() -> search(tabs, JTable.class));
        waitFor(() -> java.util.stream.IntStream.range(0, contexts.getRowCount()).anyMatch(r -> String.valueOf(contexts.getValueAt(r, 0)).contains("PreferenceManager")),
            () -> "context objects: " + onEdt(() -> cells(contexts, 0)));
        SwingUtilities.invokeAndWait(() -> {
            int r = java.util.stream.IntStream.range(0, contexts.getRowCount()).filter(i -> String.valueOf(contexts.getValueAt(i, 0)).contains("PreferenceManager")).findFirst().getAsInt();
            contexts.setRowSelectionInterval(r, r);
        });
        ConsoleUnderTest.click(tabs, "Display Selected");
        JSearchableTextArea dump = onEdt(() -> search(tabs, JSearchableTextArea.class));
        waitFor(() -> dump.getText().startsWith("==== "), () -> "dump: " + onEdt(dump::getText));
        JTextField find = onEdt(() -> search(dump, JTextField.class));
        SwingUtilities.invokeAndWait(() -> find.setText("===="));
        // the match, and with Highlight All (on by default) every other one
        waitFor(() -> !found(dump).isEmpty() && found(dump).stream().allMatch("===="::equals), () -> "marked: " + onEdt(() -> found(dump)));
        SwingUtilities.invokeAndWait(() -> find.setText("no such text"));
        waitFor(() -> found(dump).isEmpty(), () -> "marked: " + onEdt(() -> found(dump)));
        int before = console.messages.size();
        clickLater(onEdt(() -> button(dump, "Find the next match")));
        waitFor(() -> console.messages.size() > before, () -> "no question");
        assertEquals("End of Text: The end of the text was reached. Continue from the top?", console.messages.get(before));
    }

    /** The texts the area marks as found. */
    private static List<String> found(JSearchableTextArea area) throws Exception {
        List<String> marked = new ArrayList<String>();
        for (javax.swing.text.Highlighter.Highlight h : area.getTextComponent().getHighlighter().getHighlights()) {
            marked.add(area.getTextComponent().getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
        }
        return marked;
    }

    /**
     * An attribute filter on a tab's context (console-config: Customers only where the model
     * class is 5, a service): the contents pane offers the tab for the Web Shop, not for its Database.
     */
    @Test
    void tabFiltersFollowTheSelectedModel() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = onEdt(() -> search(navigation, JTreeTable.class));
        waitFor(() -> {
            for (int r = 0; r < explorer.getRowCount(); r++) {
                explorer.expandRow(r);
            }
            return row(explorer, "Database") >= 0;
        }, () -> "explorer: " + onEdt(() -> cells(explorer, 0)));
        ConsoleUnderTest.select(explorer, "Web Shop");
        waitFor(() -> tabs(contents).contains("Customers"), () -> "tabs for the Web Shop: " + onEdt(() -> tabs(contents)));
        ConsoleUnderTest.select(explorer, "Database");
        waitFor(() -> !tabs(contents).contains("Customers"), () -> "tabs for the Database: " + onEdt(() -> tabs(contents)));
    }

    /** The titles of the pane's tabs that are on. */
    private static List<String> tabs(TabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            if (pane.getTabbedPane().isEnabledAt(i)) {
                titles.add(pane.getTabbedPane().getTitleAt(i));
            }
        }
        return titles;
    }

    /**
     * The memory console's refresh timer: while the window shows, a 256 MB block the console
     * takes is in the figure at a next tick; closed, the timer stops and the figure stays when the
     * block is freed.
     */
    @Test
    void memoryTimerRefreshesTheFigure() throws Exception {
        click("Console Memory");
        Window memory = waitForWindow(ConsoleMemoryDialog.class);
        System.gc();
        Thread.sleep(2500);
        double before = onEdt(() -> used(memory));
        assertTrue(before > 0 && before < 256, "in use before: " + before);
        // held: no collection frees it while the figure is read
        byte[][] block = { new byte[256 << 20] };
        waitFor(() -> used(memory) >= 256, () -> "in use: " + onEdt(() -> labels(memory)) + " before " + before);
        ConsoleUnderTest.click(memory, StandardLabels.CLOSE);
        List<String> shown = onEdt(() -> labels(memory));
        block[0] = null;
        System.gc();
        Thread.sleep(2500);
        assertEquals(shown, onEdt(() -> labels(memory)));
    }

    /** The memory in use the memory console shows, in MB. */
    private static double used(Window memory) throws Exception {
        String text = labels(memory).stream().filter(t -> t != null && t.endsWith(" MB")).findFirst().orElse("0 MB");
        return java.text.NumberFormat.getNumberInstance().parse(text.substring(0, text.length() - 3)).doubleValue();
    }

    /** Clicks the menu bar's item, on, as a user does (later, off the test thread). */
    private static void click(String text) throws Exception {
        JMenuItem item = menuItem(view.getJMenuBar(), text);
        assertTrue(onEdt(item::isEnabled), text + " is off");
        clickLater(item);
    }

    private static List<String> labels(Component c) {
        return all(c, JLabel.class).stream().map(JLabel::getText).toList();
    }
}
