package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.util.TimeFilterDialog;
import com.rendato.spectrum.app.alarm.client.detail.AlarmActionHistoryTableSubview;
import com.rendato.spectrum.app.alarm.client.detail.AlarmAnnotationTableSubview;
import com.rendato.spectrum.app.alarm.client.detail.AlarmUpdateHistoryTableSubview;
import com.rendato.spectrum.app.alarm.client.group.AlarmListToolBar;
import com.rendato.spectrum.app.alarm.client.preferences.ModelFamilyFilterPanel;
import com.rendato.spectrum.app.alarm.client.preferences.SeverityFilterPanel;
import com.rendato.spectrum.app.alarm.client.util.AlarmDetailsWindow;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractEmailToolBarButton;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.JDateTimeWidget;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The alarm jobs as their user reaches them: the console view behind its licence check (its
 * licence roles cleared in ConsoleUnderTest) against the server stand-in with the sample data file,
 * whose alarm block holds the alarms used here.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlarmJobsTest {

    private static ConsoleUnderTest console;
    private static StandInServer server;
    private static ConsoleView view;
    private static JTable alarms;
    private static AlarmListToolBar toolBar;
    private static List<String> messages;
    /** what the printer of the test, a PostScript stream, has printed */
    private static java.io.ByteArrayOutputStream printed;

    @BeforeAll
    static void openConsole() throws Exception {
        printed = ConsoleUnderTest.registerPrinter();
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        server = console.server;
        messages = console.messages;
        view = console.openConsole();
        // the first option of a question (the splash's, a minute after the start, whether to keep waiting: yes)
        console.answer = 0;

        TabbedPane contents = showAlarmsOfFirstRow(view);
        alarms = find(contents, JTable.class);
        toolBar = find(contents, AlarmListToolBar.class);
        waitFor(() -> alarms.getRowCount() == 2, () -> "alarm rows: " + onEdt(() -> alarms.getRowCount()));
    }

    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /** The search field keeps the rows that hold its text; an unmatched text leaves none. */
    @Test
    @Order(1)
    void searchNarrowsTheAlarmList() throws Exception {
        SwingUtilities.invokeAndWait(() -> toolBar.setSearchInput("Database"));
        waitFor(() -> alarms.getRowCount() == 1, () -> "rows for 'Database': " + onEdt(() -> alarms.getRowCount()));
        SwingUtilities.invokeAndWait(() -> toolBar.setSearchInput("no such alarm"));
        waitFor(() -> alarms.getRowCount() == 0, () -> "rows for an unmatched text: " + onEdt(() -> alarms.getRowCount()));
        SwingUtilities.invokeAndWait(() -> toolBar.clearSearchInput());
        waitFor(() -> alarms.getRowCount() == 2, () -> "rows without search: " + onEdt(() -> alarms.getRowCount()));
    }

    /** Acknowledging two alarms writes the store; the list shows them acknowledged. */
    @Test
    @Order(2)
    void acknowledgeSelectedAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 1));
        toolClick("AlarmAck");
        waitFor(() -> Boolean.TRUE.equals(valueOf(0, "AcknowledgeColumn")) && Boolean.TRUE.equals(valueOf(1, "AcknowledgeColumn")),
                () -> "acknowledged: " + onEdt(() -> valueOf(0, "AcknowledgeColumn") + ", " + valueOf(1, "AcknowledgeColumn")));
        assertEquals(Boolean.TRUE, stored("1", 0x11f4d));
        assertEquals(Boolean.TRUE, stored("2", 0x11f4d));
    }

    /**
     * The write dialog writes the attribute picked and the value typed to the selected alarms;
     * OK with no attribute picked tells the user so and writes nothing.
     */
    @Test
    @Order(3)
    void writeAnAttributeOnSelectedAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 1));
        JDialog dialog = openDialog("AlarmWrite");
        AbstractButton ok = onEdt(() -> button(dialog, StandardLabels.OK));
        messages.clear();
        SwingUtilities.invokeAndWait(ok::doClick);
        waitFor(() -> !messages.isEmpty(), () -> "no message for OK without an attribute");
        assertTrue(messages.get(0).endsWith(": Choose an attribute to write."), messages.toString());
        assertTrue(onEdt(dialog::isShowing), "the dialog stays open");
        AttributeValueInputWidget input = find(dialog, AttributeValueInputWidget.class);
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> attrs = search(input, JComboBox.class);
            for (int i = 0; i < attrs.getItemCount(); i++) {
                if (String.valueOf(attrs.getItemAt(i)).equals("Trouble Ticket ID")) {
                    attrs.setSelectedIndex(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            JTextField value = null;
            for (JTextField f : all(input, JTextField.class)) {
                value = f;
            }
            value.setText("TT-100");
        });
        SwingUtilities.invokeAndWait(ok::doClick);
        waitFor(() -> "TT-100".equals(stored("1", 0x12022)) && "TT-100".equals(stored("2", 0x12022)),
                () -> "ticket IDs in the store: " + stored("1", 0x12022) + ", " + stored("2", 0x12022));
        assertTrue(!onEdt(dialog::isShowing), "the dialog closes");
    }

    /**
     * The e-mail dialog sends the selected alarms to the address typed (the stand-in's store
     * keeps the mail); Send without an address tells the user so and sends nothing.
     */
    @Test
    @Order(4)
    void emailSelectedAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 1));
        JDialog dialog = openDialog(AbstractEmailToolBarButton.ACTION_COMMAND);
        List<JComboBox<?>> fields = onEdt(() -> {
            List<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
            for (JLabel label : all(dialog, JLabel.class)) {
                if (label.getLabelFor() instanceof JComboBox) {
                    combos.add((JComboBox<?>) label.getLabelFor());
                }
            }
            return combos;
        });
        AbstractButton send = onEdt(() -> button(dialog, StandardLabels.SEND));
        messages.clear();
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setSelectedItem("ops@example.com");
            fields.get(3).setSelectedItem("Two alarms");
            send.doClick();
        });
        waitFor(() -> !messages.isEmpty(), () -> "no message for Send without an address");
        assertEquals("Enter an address to send to.", messages.get(0).substring(messages.get(0).indexOf(": ") + 2));
        assertTrue(server.getStore().outbox.isEmpty());
        SwingUtilities.invokeAndWait(() -> {
            fields.get(1).setSelectedItem("admin@example.com");
            send.doClick();
        });
        waitFor(() -> server.getStore().outbox.size() == 1, () -> "mails: " + server.getStore().outbox.size());
        String[] mail = server.getStore().outbox.get(0);
        assertEquals(List.of("admin@example.com", "ops@example.com", "Two alarms"), List.of(mail[0], mail[2], mail[3]));
        assertTrue(mail[4].contains("Database down") && mail[4].contains("Slow responses"), mail[4]);
    }

    /**
     * The details window opened from the alarm's pop-up menu shows its title and model, its
     * update history (the acknowledgement and the ticket ID written before) and its annotations; an
     * annotation typed in and confirmed is kept with the alarm and listed, a cancelled one is not.
     */
    @Test
    @Order(5)
    void annotateAnAlarmInItsDetailsWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 0));
        Object alarmID = onEdt(() -> valueOf(0, "AlarmIDColumn"));
        popupItem("Details");
        Window details = waitForWindow(AlarmDetailsWindow.class);
        // its information: the alarm's title and model
        waitFor(() -> ConsoleUnderTest.all(details, JLabel.class).stream().map(JLabel::getText).collect(java.util.stream.Collectors.toList())
                        .containsAll(List.of("Database down", "Database")),
                () -> "details shown: " + onEdt(() -> ConsoleUnderTest.all(details, JLabel.class).stream().map(JLabel::getText).collect(java.util.stream.Collectors.toList())));
        waitFor(() -> search(details, AlarmAnnotationTableSubview.class) != null,
                () -> "no annotations in the details window");
        AlarmAnnotationTableSubview annotations = find(details, AlarmAnnotationTableSubview.class);
        waitFor(() -> search(details, AlarmUpdateHistoryTableSubview.class) != null, () -> "no update history");
        JTable history = find(find(details, AlarmUpdateHistoryTableSubview.class), JTable.class);
        waitFor(() -> history.getRowCount() == 2, () -> "update history rows: " + onEdt(() -> history.getRowCount()));
        assertEquals(1, (int) onEdt(() -> row(history, "TT-100")), "the ticket ID write in the update history");
        JTable table = find(annotations, JTable.class);
        console.input = "Restarted the database";
        console.answer = 1;
        messages.clear();
        commandLater(annotations, StandardLabels.CREATE);
        waitFor(() -> !messages.isEmpty(), () -> "no annotation input");
        Thread.sleep(500);
        assertEquals(List.of(), storedAnnotations(String.valueOf(alarmID)));
        console.answer = 0;
        commandLater(annotations, StandardLabels.CREATE);
        waitFor(() -> storedAnnotations(String.valueOf(alarmID)).size() == 1, () -> "annotations kept: " + storedAnnotations(String.valueOf(alarmID)));
        waitFor(() -> table.getRowCount() == 1, () -> "annotation rows: " + onEdt(() -> table.getRowCount()));
        List<?> kept = storedAnnotations(String.valueOf(alarmID));
        assertEquals(1, kept.size());
        assertEquals("Restarted the database", String.valueOf(kept.get(0)));
        assertEquals(1, stored(String.valueOf(alarmID), AlarmAttrID.ANNOTATION_COUNT));
        SwingUtilities.invokeAndWait(details::dispose);
    }

    /**
     * A filter hiding critical alarms, added under a name, and one hiding nothing are saved
     * with the user's preferences; the list shows the alarms of the filter chosen in its filter box.
     * A name already taken is refused.
     */
    @Test
    @Order(6)
    void defineSaveAndChooseAlarmFilters() throws Exception {
        JDialog editor = openDialog("AlarmFilter");
        JLeftRightList severities = find(editor, JLeftRightList.class);
        SwingUtilities.invokeAndWait(() -> severities.moveRight(List.of(critical(severities.getLeftJList()))));
        addFilter(editor, "Hide critical");
        SwingUtilities.invokeAndWait(() -> severities.moveLeft(List.of(critical(severities.getRightJList()))));
        addFilter(editor, "All alarms");
        messages.clear();
        addFilter(editor, "Hide critical");
        waitFor(() -> messages.contains(": A filter named Hide critical already exists."), () -> "messages: " + messages);
        SwingUtilities.invokeAndWait(() -> button(editor, StandardLabels.OK).doClick());
        waitFor(() -> !editor.isShowing(), () -> "the filter editor stays open");
        String saved = new org.jdom.output.XMLOutputter().outputString(server.getStore().getPreferences("User:admin"));
        assertTrue(saved.contains("Hide critical") && saved.contains("All alarms") && saved.contains("critical"), saved);
        JComboBox<?> chosen = onEdt(AlarmJobsTest::filterBox);
        waitFor(() -> "All alarms".equals(String.valueOf(chosen.getSelectedItem())), () -> "chosen: " + onEdt(chosen::getSelectedItem)
                + " of " + onEdt(() -> chosen.getItemCount()));
        waitFor(() -> alarms.getRowCount() == 2, () -> "rows of All alarms: " + onEdt(() -> alarms.getRowCount()));
        choose(chosen, "Hide critical");
        waitFor(() -> alarms.getRowCount() == 1, () -> "rows of Hide critical: " + onEdt(() -> alarms.getRowCount()));
        assertEquals("Slow responses", String.valueOf(onEdt(() -> valueOf(0, "Title"))));
        choose(chosen, "All alarms");
        waitFor(() -> alarms.getRowCount() == 2, () -> "rows of All alarms again: " + onEdt(() -> alarms.getRowCount()));
    }

    /** The alarm list's box of the filters to choose from. */
    private static JComboBox<?> filterBox() {
        for (JComboBox<?> box : all(view.contentsWindow.getContentPanel(), JComboBox.class)) {
            if (box.getParent().getClass().getSimpleName().equals("AvailableFiltersPanel")) {
                return box;
            }
        }
        return null;
    }

    /**
     * The Model Family tab lists the families of the data file, all shown; the family moved
     * to Hide (Application) is saved with the filter by its value (2) and hides the alarms of
     * application models.
     */
    @Test
    @Order(16)
    void filterAlarmsByModelFamily() throws Exception {
        JDialog editor = openDialog("AlarmFilter");
        JTabbedPane tabs = find(editor, JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Model Family")));
        JLeftRightList families = find(find(editor, ModelFamilyFilterPanel.class), JLeftRightList.class);
        javax.swing.ListModel<?> shown = families.getLeftJList().getModel();
        assertEquals("[Application, Device, Other, Service]",
                onEdt(() -> java.util.stream.IntStream.range(0, shown.getSize()).mapToObj(shown::getElementAt).toList().toString()));
        SwingUtilities.invokeAndWait(() -> families.moveRight(List.of("Application")));
        addFilter(editor, "Hide applications");
        SwingUtilities.invokeAndWait(() -> button(editor, StandardLabels.OK).doClick());
        waitFor(() -> "Hide applications".equals(String.valueOf(filterBox().getSelectedItem())), () -> "chosen: " + onEdt(filterBox()::getSelectedItem));
        String saved = new org.jdom.output.XMLOutputter().outputString(server.getStore().getPreferences("User:admin"));
        assertTrue(saved.contains("<hide-model-families>2</hide-model-families>"), saved);
        waitFor(() -> alarms.getRowCount() == 0, () -> "rows of Hide applications: " + onEdt(() -> alarms.getRowCount()));
        choose(filterBox(), "All alarms");
        waitFor(() -> alarms.getRowCount() == 3, () -> "rows of All alarms: " + onEdt(() -> alarms.getRowCount()));
    }

    /**
     * Take Action from the pop-up menu of two alarms lists the escalation actions; the action
     * chosen, made the default, is taken on both alarms (each keeps a record of it) and the store's
     * action becomes the default one.
     */
    @Test
    @Order(7)
    void takeAnEscalationActionOnAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 1));
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>(actionDialog(0));
        AbstractButton ok = onEdt(() -> button(dialog.get(), StandardLabels.OK));
        SwingUtilities.invokeAndWait(() -> {
            for (javax.swing.JCheckBox box : all(dialog.get(), javax.swing.JCheckBox.class)) {
                if (box.getText().equals("Make this the default action")) {
                    box.setSelected(true);
                }
            }
        });
        console.answer = 0;
        SwingUtilities.invokeLater(ok::doClick);
        waitFor(() -> takenActions("1").size() == 1 && takenActions("2").size() == 1,
                () -> "actions taken: " + takenActions("1") + ", " + takenActions("2"));
        assertEquals("Page the on-call engineer", ((com.ca.sam.common.escalation.ActionHistoryRecord) takenActions("2").get(0)).getActionName());
        waitFor(() -> Boolean.TRUE.equals(modelValue(0x10000000000a02L, 0x21009)),
                () -> "the default action is not set");
        waitFor(() -> !dialog.get().isShowing(), () -> "the action selection dialog stays open");
    }

    /**
     * Take Action on an alarm without a trouble ticket (the one raised without one) opens the
     * action selection too; the action chosen is taken on it.
     */
    @Test
    @Order(15)
    void takeAnEscalationActionOnAnAlarmWithoutATicket() throws Exception {
        int r = onEdt(() -> row(alarms, "Disk full"));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        JDialog dialog = actionDialog(r);
        SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
        waitFor(() -> takenActions("3").size() == 1, () -> "actions taken: " + takenActions("3"));
        waitFor(() -> !dialog.isShowing(), () -> "the action selection dialog stays open");
    }

    /**
     * Take Action... from the pop-up menu of the alarm list's row: the action selection dialog, once
     * it lists the action "Page the on-call engineer", which is selected.
     */
    private static JDialog actionDialog(int row) throws Exception {
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        popupItem("Take Action...", row);
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !before.contains(w) && search(w, JTable.class) != null) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        }, () -> "no action selection dialog: " + messages);
        JTable actions = find(dialog.get(), JTable.class);
        waitFor(() -> {
            for (int r = 0; r < actions.getRowCount(); r++) {
                if (String.valueOf(actions.getValueAt(r, 0)).startsWith("Page the on-call engineer")) {
                    actions.setRowSelectionInterval(r, r);
                    return true;
                }
            }
            return false;
        }, () -> "actions listed: " + onEdt(() -> actions.getRowCount()));
        return dialog.get();
    }

    /**
     * An alarm raised at the server reaches the alarm list and pops up the new-alarm
     * notification naming its model and description.
     */
    @Test
    @Order(8)
    void newAlarmPopsUp() throws Exception {
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='3' model='0x10000000000002'><attr id='0x11f56' type='int'>3</attr>"
                + "<attr id='0x12b4c'>Disk full</attr><attr id='0x12948'>The disk of the database is full</attr><attr id='0x11f9c'>3</attr>"
                + "<attr id='0x12b99'>false</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        waitFor(() -> alarms.getRowCount() == 3, () -> "rows after the new alarm: " + onEdt(() -> alarms.getRowCount()));
        AtomicReference<Window> popup = new AtomicReference<Window>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.getClass().getName().endsWith("NotificationDialog$FadeFrame") && w.isShowing() && !before.contains(w)) {
                    popup.set(w);
                }
            }
            return popup.get() != null;
        }, () -> "no new-alarm pop-up");
        String shown = onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (javax.swing.text.JTextComponent t : all(popup.get(), javax.swing.text.JTextComponent.class)) {
                text.append(t.getText());
            }
            for (JLabel l : all(popup.get(), JLabel.class)) {
                text.append(l.getText());
            }
            return text.toString();
        });
        assertTrue(shown.contains("The disk of the database is full"), shown);
        SwingUtilities.invokeAndWait(() -> popup.get().dispose());
    }

    /**
     * The trouble ticket column shows the ticket ID written before as it is, and a ticket ID
     * that comes in once the trouble-ticket-url preference is set (in View > Preferences, its entry
     * among the alarm preferences) as a link built from it; an alarm without a ticket shows nothing.
     */
    @Test
    @Order(9)
    void troubleTicketLinks() throws Exception {
        assertEquals("TT-100", renderedTicket("Database down"));
        ConsoleUnderTest.clickLater(ConsoleUnderTest.menuItem(view.getJMenuBar(), "Preferences..."));
        com.rendato.spectrum.app.client.preferences.PreferenceDialog prefs = waitForWindow(com.rendato.spectrum.app.client.preferences.PreferenceDialog.class);
        JTreeTable tree = find(prefs, JTreeTable.class);
        String entry = com.rendato.util.resource.ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.TroubleTicketIDRenderer.url", null);
        waitFor(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                tree.expandRow(r);
            }
            int r = row(tree, entry);
            if (r >= 0) {
                tree.setRowSelectionInterval(r, r);
            }
            return r >= 0 && all(prefs, JTextField.class).stream().anyMatch(JTextField::isShowing);
        }, () -> "preferences: " + onEdt(() -> ConsoleUnderTest.cells(tree, 0)));
        SwingUtilities.invokeAndWait(() -> all(prefs, JTextField.class).stream().filter(JTextField::isShowing).findFirst().get()
                .setText("http://tickets.example.com/show?id={0}"));
        ConsoleUnderTest.clickLater(onEdt(() -> button(prefs, StandardLabels.OK)));
        waitFor(() -> !prefs.isShowing(), () -> "the preferences stay open: " + messages);
        java.lang.reflect.Method write = Store.class.getDeclaredMethod("writeAlarm", String.class, int.class, Object.class);
        write.setAccessible(true);
        write.invoke(server.getStore(), "2", 0x12022, "TT-200");
        waitFor(() -> ticketText("Slow responses").contains("<a href=\"http://tickets.example.com/show?id=TT-200\">TT-200</a>"),
                () -> "ticket shown: " + renderedTicket("Slow responses"));
        assertEquals("", renderedTicket("Disk full"));
    }

    /** The text the trouble ticket cell of the alarm with the title shows. */
    private static String renderedTicket(String title) throws Exception {
        return onEdt(() -> ticketText(title));
    }

    private static String ticketText(String title) {
        {
            int column = -1;
            for (int c = 0; c < alarms.getColumnCount(); c++) {
                if (alarms.getColumnName(c).endsWith("TroubleTicketID") || alarms.getColumnName(c).equals("Trouble Ticket ID")) {
                    column = c;
                }
            }
            for (int r = 0; r < alarms.getRowCount(); r++) {
                if (title.equals(String.valueOf(valueOf(r, "Title")))) {
                    Component cell = alarms.prepareRenderer(alarms.getCellRenderer(r, column), r, column);
                    return cell instanceof JLabel ? ((JLabel) cell).getText() : String.valueOf(alarms.getValueAt(r, column));
                }
            }
            return null;
        }
    }

    /**
     * The alarm menu of an alarm whose connector has a web UI offers to launch it (and the web
     * UIs of its model's connectors, as the model's menu does); an alarm without any offers nothing.
     */
    @Test
    @Order(10)
    void launchAConnectorsWebUI() throws Exception {
        assertEquals(List.of("Launch Database monitor http://dbmon.example.com/alarms", "Syslog viewer http://syslog.example.com/hosts"),
                launchItems("Database down"));
        assertEquals(List.of(), launchItems("Slow responses"));
    }

    /** The launch items (name and URL) of the alarm menu of the alarm with the title. */
    private static List<String> launchItems(String title) throws Exception {
        int r = onEdt(() -> row(alarms, title));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        openPopup(r);
        return onEdt(() -> {
            List<String> items = new ArrayList<String>();
            for (Window w : Window.getWindows()) {
                for (javax.swing.JPopupMenu popup : all(w, javax.swing.JPopupMenu.class)) {
                    for (int i = 0; popup.isShowing() && i < popup.getComponentCount(); i++) {
                        Component c = popup.getComponent(i);
                        if (c instanceof javax.swing.JMenu && "Launch".equals(((javax.swing.JMenu) c).getText())) {
                            for (Component m : ((javax.swing.JMenu) c).getMenuComponents()) {
                                javax.swing.Action a = ((javax.swing.JMenuItem) m).getAction();
                                items.add(a.getValue(javax.swing.Action.NAME) + " " + a.getValue(javax.swing.Action.LONG_DESCRIPTION));
                            }
                        }
                    }
                    popup.setVisible(false);
                }
            }
            return items;
        });
    }

    /**
     * Field sets: an alarm e-mailed with the Pager field set carries its model name,
     * severity and title only; with the E-mail field set it carries every field, its ticket ID too.
     */
    @Test
    @Order(12)
    void emailWithAFieldSet() throws Exception {
        assertTrue(mailWith("E-mail").contains("TT-100"));
        String pager = mailWith("Pager");
        assertTrue(pager.contains("Database down") && !pager.contains("TT-100"), pager);
    }

    /** Mails the alarm Database down with the field set; returns the mail's text. */
    private static String mailWith(String fieldSet) throws Exception {
        int r = onEdt(() -> row(alarms, "Database down"));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        int sent = server.getStore().outbox.size();
        JDialog dialog = openDialog(AbstractEmailToolBarButton.ACTION_COMMAND);
        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox<?>> combos = new ArrayList<JComboBox<?>>();
            for (JLabel label : all(dialog, JLabel.class)) {
                if (label.getLabelFor() instanceof JComboBox) {
                    combos.add((JComboBox<?>) label.getLabelFor());
                }
            }
            combos.get(0).setSelectedItem("ops@example.com");
            combos.get(1).setSelectedItem("admin@example.com");
            for (JComboBox<?> box : all(dialog, JComboBox.class)) {
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (fieldSet.equals(String.valueOf(box.getItemAt(i)))) {
                        box.setSelectedIndex(i);
                    }
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> button(dialog, StandardLabels.SEND).doClick());
        waitFor(() -> server.getStore().outbox.size() == sent + 1, () -> "mails: " + server.getStore().outbox.size());
        return server.getStore().outbox.get(sent)[4];
    }

    /** The Impact tab of a critical alarm on the database lists the service containing it, Web Shop. */
    @Test
    @Order(13)
    void servicesImpactedByAnAlarm() throws Exception {
        TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
        int r = onEdt(() -> row(alarms, "Database down"));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        waitFor(() -> tab(details, "Impacted Services") >= 0, () -> "no impact tab");
        selectTab(details, onEdt(() -> tab(details, "Impacted Services")));
        SwingUtilities.invokeAndWait(() -> alarms.clearSelection());
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        JTable impacted = find(details, JTable.class);
        waitFor(() -> impacted.getRowCount() == 1 && row(impacted, "Web Shop") == 0,
                () -> "impacted services: " + onEdt(() -> impacted.getRowCount()));
    }

    /**
     * The details window of an alarm lists the escalation action taken on it.
     */
    @Test
    @Order(11)
    void escalationActionHistoryInTheDetailsWindow() throws Exception {
        int r = onEdt(() -> row(alarms, "Slow responses"));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        popupItem("Details", r);
        Window details = waitForWindow(AlarmDetailsWindow.class);
        waitFor(() -> search(details, AlarmActionHistoryTableSubview.class) != null, () -> "no escalation action history in the details window");
        JTable actions = find(find(details, AlarmActionHistoryTableSubview.class), JTable.class);
        waitFor(() -> row(actions, "Page the on-call engineer") == 0 && actions.getRowCount() == 1,
                () -> "action history rows: " + onEdt(() -> ConsoleUnderTest.cells(actions, 0)));
        SwingUtilities.invokeAndWait(details::dispose);
    }

    /**
     * The update history shows an impact update that first attached a service to an alarm
     * (no previous value) with the service's name and impact, not the raw handle and priority.
     */
    @Test
    @Order(17)
    void firstImpactUpdateInTheDetailsWindow() throws Exception {
        List<Object> history = (List<Object>) storedField("3", "history");
        synchronized (server.getStore()) {
            history.add(new com.rendato.spectrum.app.alarm.common.AlarmUpdateRecord(76045, "0x10000000000001:30", null, null, "admin"));
        }
        int r = onEdt(() -> row(alarms, "Disk full"));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(r, r));
        popupItem("Details", r);
        Window details = waitForWindow(AlarmDetailsWindow.class);
        waitFor(() -> search(details, AlarmUpdateHistoryTableSubview.class) != null, () -> "no update history");
        JTable rows = find(find(details, AlarmUpdateHistoryTableSubview.class), JTable.class);
        waitFor(() -> row(rows, "High on Web Shop") >= 0, () -> "update history: " + onEdt(() -> ConsoleUnderTest.cells(rows, 2)));
        SwingUtilities.invokeAndWait(details::dispose);
    }

    /**
     * Unacknowledging the two acknowledged alarms writes the store; the alarm raised without
     * a connector is exempted and unexempted, while Exempt stays off for one raised by the SOI itself
     * (connector 0).
     */
    @Test
    @Order(14)
    void unacknowledgeAndExemptAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(row(alarms, "Database down"), row(alarms, "Database down")));
        SwingUtilities.invokeAndWait(() -> alarms.addRowSelectionInterval(row(alarms, "Slow responses"), row(alarms, "Slow responses")));
        toolClick("AlarmUnack");
        waitFor(() -> Boolean.FALSE.equals(stored("1", 0x11f4d)) && Boolean.FALSE.equals(stored("2", 0x11f4d)),
                () -> "acknowledged in the store: " + stored("1", 0x11f4d) + ", " + stored("2", 0x11f4d));
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(row(alarms, "Database down"), row(alarms, "Database down")));
        assertTrue(!onEdt(() -> toolButton("AlarmExe").isEnabled()), "Exempt is on for an alarm of the SOI");
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(row(alarms, "Disk full"), row(alarms, "Disk full")));
        toolClick("AlarmExe");
        waitFor(() -> Boolean.TRUE.equals(stored("3", 0x12b98)), () -> "exempt in the store: " + stored("3", 0x12b98));
        toolClick("AlarmUnexe");
        waitFor(() -> Boolean.FALSE.equals(stored("3", 0x12b98)), () -> "exempt in the store: " + stored("3", 0x12b98));
    }

    /** The value of a model's attribute in the stand-in's store. */
    private static Object modelValue(long mh, int attrID) throws Exception {
        java.lang.reflect.Method value = Store.class.getDeclaredMethod("getValue", CsModelHandle.class, int.class);
        value.setAccessible(true);
        return value.invoke(server.getStore(), new CsModelHandle(mh), attrID);
    }


    /** Opens the pop-up menu of the alarm list's first row and clicks its item, without waiting for what it opens. */
    private static void popupItem(String text) throws Exception {
        popupItem(text, 0);
    }

    /** Opens the pop-up menu of the alarm list's row and clicks its first item of the text, without waiting for what it opens. */
    private static void popupItem(String text, int row) throws Exception {
        openPopup(row);
        AtomicReference<javax.swing.JMenuItem> found = new AtomicReference<javax.swing.JMenuItem>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (javax.swing.JMenuItem item : all(w, javax.swing.JMenuItem.class)) {
                    if (text.equals(item.getText()) && item.isShowing() && found.get() == null) {
                        found.set(item);
                    }
                }
            }
            return found.get() != null;
        }, () -> "no pop-up menu item " + text);
        SwingUtilities.invokeLater(found.get()::doClick);
    }

    /** Presses the right mouse button on the alarm list's row, as a user opens its pop-up menu. */
    private static void openPopup(int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Rectangle cell = alarms.getCellRect(row, 0, true);
            alarms.dispatchEvent(new java.awt.event.MouseEvent(alarms, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
                    cell.x + 2, cell.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
    }

    /** The critical entry of a severity list. */
    private static Object critical(javax.swing.JList<?> list) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (String.valueOf(list.getModel().getElementAt(i)).endsWith(SeverityFilterPanel.CRITICAL_DISP)) {
                return list.getModel().getElementAt(i);
            }
        }
        throw new IllegalStateException("no critical entry");
    }

    /** Adds the filter shown in the editor under the name, as typed into the name prompt. */
    private static void addFilter(JDialog editor, String name) throws Exception {
        console.input = name;
        console.answer = 0;
        AbstractButton add = onEdt(() -> button(editor, StandardLabels.ADD + "..."));
        SwingUtilities.invokeAndWait(add::doClick);
    }

    private static void choose(JComboBox<?> box, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (name.equals(String.valueOf(box.getItemAt(i)))) {
                    box.setSelectedIndex(i);
                }
            }
        });
    }


    /** Clicks a button of the container by its action command, without waiting for what it opens. */
    private static void commandLater(Container c, String command) {
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton b : all(c, AbstractButton.class)) {
                if (command.equals(b.getActionCommand()) && b.isEnabled()) {
                    b.doClick();
                    return;
                }
            }
        });
    }

    /**
     * A clear cancelled at its prompt leaves the alarms; a confirmed one removes them from the
     * store and the list.
     */
    @Test
    @Order(20)
    void clearSelectedAlarms() throws Exception {
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 1));
        console.answer = 1;
        toolClick("AlarmClear");
        Thread.sleep(1000);
        assertEquals(3, (int) onEdt(() -> alarms.getRowCount()));
        assertEquals(3, storedAlarms().size());
        console.answer = 0;
        toolClick("AlarmClear");
        waitFor(() -> alarms.getRowCount() == 1, () -> "rows after clear: " + onEdt(() -> alarms.getRowCount()));
        assertEquals(1, storedAlarms().size());
    }

    /**
     * The alarm history of a service (the default last 24 hours) holds the alarm raised now
     * on a model it contains, not the older alarms of the data file, cleared or not; the time range
     * of those holds them instead, and a range from before them without an end all three. A range that
     * starts after it ends is refused. Alarms with and without a ticket ID read right side by side. The
     * history prints.
     */
    @Test
    @Order(21)
    void alarmHistoryOfAService() throws Exception {
        server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='4' model='0x10000000000003'><attr id='0x11f56' type='int'>2</attr><attr id='0x12b4c'>Disk almost full</attr>"
                + "<attr id='0x11f4e'>" + System.currentTimeMillis() + "</attr></alarm>")).getRootElement());
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
        selectTab(contents, tab(contents, "Services"));
        JTable services = find(contents, JTable.class);
        waitFor(() -> row(services, "Web Shop") >= 0, () -> "services: " + onEdt(() -> services.getRowCount()));
        SwingUtilities.invokeAndWait(() -> services.setRowSelectionInterval(row(services, "Web Shop"), row(services, "Web Shop")));
        // on once the details have a service's context (under load the row's model is read late)
        waitFor(() -> tab(details, "Alarm History") >= 0 && details.getTabbedPane().isEnabledAt(tab(details, "Alarm History")),
                () -> "no alarm history tab on");
        // Web Shop is the first row, selected as the tab opens, before its model is read: that row, not
        // the explorer's node, is the history's service (no reselection)
        selectTab(details, onEdt(() -> tab(details, "Alarm History")));
        JTable history = find(details, JTable.class);
        waitFor(() -> history.getRowCount() == 1 && row(history, "Disk almost full") == 0,
                () -> "alarm history rows: " + onEdt(() -> history.getRowCount()));

        // the time range of the data file's alarms (cleared before): a start after the end is refused
        ConsoleUnderTest.clickLater(onEdt(() -> button(details, "Choose the time range")));
        TimeFilterDialog range = waitForWindow(TimeFilterDialog.class);
        long day = 24 * 3600 * 1000L;
        messages.clear();
        setRange(range, 1700000100000L + day, 1700000100000L);
        waitFor(() -> messages.size() == 1, () -> "no message for a start after the end");
        assertTrue(onEdt(range::isShowing), "the time range dialog closed");
        setRange(range, 1700000000000L - day, 1700000100000L + day);
        waitFor(() -> history.getRowCount() == 2 && row(history, "Database down") >= 0 && row(history, "Slow responses") >= 0,
                () -> "alarm history rows: " + onEdt(() -> ConsoleUnderTest.cells(history, 0)));
        // from a day before the first of them, without an end: those and the new one
        ConsoleUnderTest.clickLater(onEdt(() -> button(details, "Choose the time range")));
        setRange(waitForWindow(TimeFilterDialog.class), 1700000000000L - day, 0);
        waitFor(() -> history.getRowCount() == 3 && row(history, "Disk almost full") >= 0,
                () -> "alarm history rows: " + onEdt(() -> ConsoleUnderTest.cells(history, 0)));
        // the new alarm has no ticket ID, the older ones have: each row's cells still read its own values
        assertEquals(onEdt(() -> row(history, "Database down")), onEdt(() -> row(history, String.valueOf(new java.util.Date(1700000000000L)))));

        // printed
        int before = printed.size();
        ConsoleUnderTest.clickLater(onEdt(() -> search(details, com.rendato.spectrum.app.swing.widget.PrintButton.class)));
        com.rendato.spectrum.app.swing.print.PrintDialog print = waitForWindow(com.rendato.spectrum.app.swing.print.PrintDialog.class);
        assertEquals("Alarm History", String.valueOf(onEdt(() -> search(print, JComboBox.class).getSelectedItem())));
        messages.clear();
        console.answer = -1; // the printing message is closed, not cancelled
        ConsoleUnderTest.clickLater(onEdt(() -> button(print, StandardLabels.OK)));
        waitFor(() -> !messages.isEmpty(), () -> "no printing message");
        console.answer = 0;
        // the print job runs on the console's thread pool
        for (int i = 0; i < 300 && printed.size() == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(printed.size() > before, "nothing printed: " + messages);
        assertTrue(messages.get(0).endsWith(": Printing Alarm History, page 1..."), messages.toString());
    }

    /**
     * The alarm context a new alarm's pop-up link sends (its alarm ID) selects the alarm in
     * the list, also one raised without its unmanaged value.
     */
    @Test
    @Order(22)
    void alarmContextSelectsAnAlarmWithoutUnmanagedValue() throws Exception {
        selectTab((TabbedPane) view.contentsWindow.getContentPanel(), 0);
        server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='5' model='0x10000000000002'><attr id='0x11f56' type='int'>3</attr><attr id='0x12b4c'>Backup late</attr>"
                + "<attr id='0x11f9c'>5</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        waitFor(() -> row(alarms, "Backup late") >= 0, () -> "alarms: " + onEdt(() -> ConsoleUnderTest.cells(alarms, 0)));
        SwingUtilities.invokeAndWait(alarms::clearSelection);
        Object id = onEdt(() -> valueOf(row(alarms, "Backup late"), "AlarmIDColumn"));
        SwingUtilities.invokeAndWait(() -> com.rendato.spectrum.app.swing.window.bus.WindowBus.broadcast(null,
                new com.rendato.spectrum.app.swing.window.bus.ChangeContextMessage("alarm", id)));
        waitFor(() -> alarms.getSelectedRow() >= 0 && alarms.getSelectedRow() == row(alarms, "Backup late"),
                () -> "selected: " + onEdt(alarms::getSelectedRow) + " for " + id);
    }

    /**
     * With the help-desk progress indicator at 0 the action is taken without a progress dialog; a
     * request that fails, the server out of reach, is reported all the same.
     */
    @Test
    @Order(23)
    void aFailedActionWithoutAProgressDialogIsReported() throws Exception {
        com.ca.sam.common.GlobalDefaults.Context.getHandler().setConfigValue(0x10000000000000L,
                com.ca.sam.common.GlobalDefaults.ConfigType.helpdeskSetting, "0");
        SwingUtilities.invokeAndWait(() -> alarms.setRowSelectionInterval(0, 0));
        JDialog dialog = actionDialog(0);
        java.net.URL base = com.rendato.util.net.http.HttpMethod.getURLBase();
        messages.clear();
        try {
            com.rendato.util.net.http.HttpMethod.setURLBase(new java.net.URL("http://127.0.0.1:1/"));
            SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
            waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("Take Action...: ")), () -> "messages: " + messages);
        } finally {
            com.rendato.util.net.http.HttpMethod.setURLBase(base);
        }
    }

    /**
     * The alarm table model, stopped, takes no updates; started again, it takes the alarm raised
     * while it was stopped.
     */
    @Test
    @Order(24)
    void aStoppedAlarmTableModelTakesUpdatesOnceStartedAgain() throws Exception {
        String id = com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel.ATTRIBUTE_NAME;
        javax.swing.table.TableModel model = (javax.swing.table.TableModel) console.context.getCachedContextObject(id, "global");
        int rows = onEdt(model::getRowCount);
        com.rendato.spectrum.app.util.context.ContextFactory.stopContextObject(id, "global", console.context);
        server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='6' model='0x10000000000002'><attr id='0x11f56' type='int'>2</attr><attr id='0x12b4c'>Backup failed</attr>"
                + "<attr id='0x11f9c'>6</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        ((com.rendato.spectrum.app.client.util.ClientUpdatePoller) com.rendato.spectrum.app.util.context.ContextFactory.getContextObject(
                "com.rendato.client.ClientUpdatePoller", "global", console.context)).pollNow();
        Thread.sleep(3000);
        assertEquals(rows, (int) onEdt(model::getRowCount));
        com.rendato.spectrum.app.util.context.ContextFactory.startContextObject(id, "global", console.context);
        waitFor(() -> model.getRowCount() == rows + 1, () -> "rows: " + onEdt(model::getRowCount));
    }

    /** Sets the range's start and end (each at the time of day now, the day of the time given; no end for 0) and presses OK. */
    private static void setRange(TimeFilterDialog range, long start, long end) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ConsoleUnderTest.all(range, javax.swing.JRadioButton.class).get(0).doClick();
            ConsoleUnderTest.all(range, javax.swing.JCheckBox.class).get(0).setSelected(end > 0);
            List<JDateTimeWidget> times = ConsoleUnderTest.all(range, JDateTimeWidget.class);
            times.get(0).setDate(new java.util.Date(start));
            times.get(1).setDate(new java.util.Date(end));
        });
        ConsoleUnderTest.clickLater(onEdt(() -> button(range, StandardLabels.OK)));
    }

    static int tab(TabbedPane pane, String title) {
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            if (title.equals(pane.getTabbedPane().getTitleAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the tool bar button that opens a modal dialog, and returns the dialog once it shows. */
    private static JDialog openDialog(String command) throws Exception {
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        waitFor(() -> toolButton(command).isEnabled(), () -> command + " is not on");
        ConsoleUnderTest.clickLater(onEdt(() -> toolButton(command)));
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        }, () -> "no dialog for " + command);
        return dialog.get();
    }

    /** The stand-in store's alarms (read as the store keeps them: package-private). */
    private static List<?> storedAlarms() throws Exception {
        java.lang.reflect.Method alarms = Store.class.getDeclaredMethod("getAlarms");
        alarms.setAccessible(true);
        return (List<?>) alarms.invoke(server.getStore());
    }

    /** The value of an attribute of an alarm in the stand-in's store. */
    private static Object stored(String alarmID, int attrID) throws Exception {
        return ((java.util.Map<?, ?>) storedField(alarmID, "attrs")).get(attrID);
    }

    /** The escalation actions taken on an alarm of the stand-in's store. */
    private static List<?> takenActions(String alarmID) throws Exception {
        return new ArrayList<Object>((List<?>) storedField(alarmID, "actions"));
    }

    /** The annotations the stand-in's store keeps with an alarm. */
    private static List<?> storedAnnotations(String alarmID) throws Exception {
        return new ArrayList<Object>((List<?>) storedField(alarmID, "annotations"));
    }

    /** A field of an alarm in the stand-in's store (read as the store keeps it: package-private). */
    private static Object storedField(String alarmID, String name) throws Exception {
        for (Object a : storedAlarms()) {
            Field id = a.getClass().getDeclaredField("id");
            Field field = a.getClass().getDeclaredField(name);
            id.setAccessible(true);
            field.setAccessible(true);
            if (alarmID.equals(id.get(a))) {
                return field.get(a);
            }
        }
        return null;
    }

    private static Object valueOf(int row, String column) {
        for (int c = 0; c < alarms.getColumnCount(); c++) {
            if (alarms.getColumnName(c).endsWith(column)) {
                return alarms.getValueAt(row, c);
            }
        }
        return null;
    }

    /** Clicks the alarm tool bar's button of the action command once it is on. */
    private static void toolClick(String command) throws Exception {
        waitFor(() -> toolButton(command).isVisible() && toolButton(command).isEnabled(), () -> command + " is not on");
        SwingUtilities.invokeAndWait(() -> toolButton(command).doClick());
    }

    private static AbstractButton toolButton(String command) {
        for (Component c : toolBar.getComponents()) {
            if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + command);
    }

    /** Selects the tab as a click does; a tab already selected is left and selected again. */
    /** Selects the explorer's first row and shows its alarms in the contents pane, which it returns. */
    static TabbedPane showAlarmsOfFirstRow(ConsoleView view) throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        selectTab(navigation, 0);
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> explorer.getRowCount() > 0, () -> "explorer rows: " + onEdt(() -> explorer.getRowCount()));
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(0));
        selectTab(contents, 0);
        return contents;
    }

    static void selectTab(TabbedPane pane, int index) throws Exception {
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
}
