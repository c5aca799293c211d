package com.ca.sam.client.escalation;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.util.TimeFilterDialog;
import com.ca.sam.common.escalation.CmdLauncher;
import com.ca.sam.common.escalation.RuntimeParams;
import com.ca.sam.common.escalation.TicketPropertiesList;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * Escalation policies and actions behind the console's licence check, against the server
 * stand-in with the sample data file (ConsoleUnderTest opens the console view as the program opens it
 * once the check has passed).
 */
@Timeout(240)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EscalationJobsTest {

    private ConsoleUnderTest console;
    private ConsoleView view;

    @BeforeAll
    void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * From Tools > Escalation Policies: the data file's two policies and two actions listed;
     * the action history of the selected policy within the last 24 hours (the default range: 3 of its
     * 4 records), all 4 within the last 200 hours set in the time filter, then none for the other policy.
     */
    @Test
    void policiesAndActionsListedWithTheirHistory() throws Exception {
        EscalationPoliciesDialog dialog = openPolicies();
        JTable history = history(dialog, "Page the on-call team");
        waitFor(() -> history.getRowCount() == 3, () -> "history rows: " + onEdt(() -> history.getRowCount()));
        // the time filter widened to the last 200 hours: the five days old record too
        clickLater(onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "filterTT"))));
        TimeFilterDialog filter = waitForWindow(TimeFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> all(filter, JSpinner.class).get(0).setValue(200));
        click(filter, StandardLabels.OK);
        waitFor(() -> history.getRowCount() == 4, () -> "history rows: " + onEdt(() -> history.getRowCount()));
        JTable policies = onEdt(() -> all(dialog, JTable.class)).get(0);
        select(policies, "Open a ticket");
        waitFor(() -> history.getRowCount() == 0, () -> "history rows: " + onEdt(() -> history.getRowCount()));
        // each policy's state and type
        assertEquals(List.of("Disabled", "Global"), onEdt(() -> stateAndType(policies, "Open a ticket")));
        assertEquals(List.of("Enabled", "Service"), onEdt(() -> stateAndType(policies, "Page the on-call team")));

        // the disabled policy enabled: the enable button goes off, the disable button on
        AbstractButton enable = onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "enablePolicies")));
        AbstractButton disable = onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "disablePolicies")));
        waitFor(() -> enable.isEnabled() && !disable.isEnabled(), () -> "enable/disable for a disabled policy");
        clickLater(enable);
        waitFor(() -> !enable.isEnabled() && disable.isEnabled(), () -> "enable/disable after enabling");
        waitFor(() -> stateAndType(policies, "Open a ticket").equals(List.of("Enabled", "Global")), () -> "shown: " + stateAndType(policies, "Open a ticket"));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /** The state and type columns of the policy's row in the policy table. */
    private static List<String> stateAndType(JTable policies, String policy) {
        int r = row(policies, policy);
        return List.of(String.valueOf(policies.getValueAt(r, 2)), String.valueOf(policies.getValueAt(r, 3)));
    }

    /**
     * From Tools > Escalation Policies, New: OK with no name is refused; "Page the DBA", a
     * service-level policy with a description, the action "Notify operators" after a 15 minutes delay, the alert queue
     * "Database alarms" and the service Payroll, created and listed; opened by Edit it shows them, the
     * other policy's name is refused for it, and its description edited; then deleted after the confirmation.
     */
    @Test
    void policyCreatedAndEdited() throws Exception {
        EscalationPoliciesDialog dialog = openPolicies();
        clickLater(onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "newPolicyTT"))));
        EscalationPolicyEditorDialog editor = waitForWindow(EscalationPolicyEditorDialog.class);
        int seen = console.messages.size();
        console.answer = 0;
        click(editor, StandardLabels.OK);
        waitFor(() -> console.messages.size() > seen, () -> "no refusal");
        String refused = ResourceManager.getString(EscalationPolicyEditorDialog.class, "err");
        assertTrue(console.messages.get(seen).contains(refused) && onEdt(editor::isShowing), console.messages.get(seen));
        SwingUtilities.invokeAndWait(() -> {
            all(editor, JTextField.class).get(0).setText("Page the DBA");
            all(editor, JEditorPane.class).get(0).setText("Pages the database administrators");
        });
        click(editor, ResourceManager.getString(EscalationPolicyEditorDialog.class, "PolicyType.ServiceLevel"));
        add(editor, "PolicyActions", "Notify operators");
        SwingUtilities.invokeAndWait(() -> {
            all(editor, JCheckBox.class).stream().filter(JCheckBox::isShowing).findFirst().get().doClick();
            delay(editor).setText("15");
        });
        add(editor, "PolicyAlertQueueAssignment", "Database alarms");
        add(editor, "PolicyAssignment", "Payroll");
        click(editor, StandardLabels.OK);
        waitFor(() -> !editor.isShowing(), () -> "editor still open: " + console.messages);
        JTable policies = onEdt(() -> all(dialog, JTable.class)).get(0);
        select(policies, "Page the DBA");

        clickLater(onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "editPolicyTT"))));
        EscalationPolicyEditorDialog edit = waitForWindow(EscalationPolicyEditorDialog.class);
        assertEquals(List.of("Notify operators"), current(edit, "PolicyActions"));
        assertEquals(List.of("Database alarms"), current(edit, "PolicyAlertQueueAssignment"));
        assertEquals(List.of("Payroll"), current(edit, "PolicyAssignment"));
        tab(edit, "PolicyActions");
        assertEquals("15", onEdt(() -> delay(edit).getText()));
        // renamed to the other policy's name: refused; its own name kept: saved
        int before = console.messages.size();
        SwingUtilities.invokeAndWait(() -> all(edit, JTextField.class).get(0).setText("Page the on-call team"));
        click(edit, StandardLabels.OK);
        waitFor(() -> console.messages.size() > before, () -> "a taken name not refused");
        assertTrue(console.messages.get(before).contains(refused) && onEdt(edit::isShowing), console.messages.get(before));
        SwingUtilities.invokeAndWait(() -> {
            all(edit, JTextField.class).get(0).setText("Page the DBA");
            all(edit, JEditorPane.class).get(0).setText("Pages the DBAs on call");
        });
        click(edit, StandardLabels.OK);
        waitFor(() -> !edit.isShowing(), () -> "editor still open: " + console.messages);
        waitFor(() -> cells(policies, 1).contains("Pages the DBAs on call"), () -> "descriptions: " + cells(policies, 1));

        select(policies, "Page the DBA");
        click(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "delPolicyTT"));
        waitFor(() -> !cells(policies, 0).contains("Page the DBA"), () -> "policies: " + cells(policies, 0));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /**
     * From Tools > Help Desk Integration: the configured Service Desk shown with its poll interval;
     * 30 seconds refused on Save; alarms cleared by "Resolved" tickets and polling every 120 seconds
     * saved by OK, and shown again when the dialog is reopened.
     */
    @Test
    void helpDeskConfigurationSaved() throws Exception {
        String menu = ResourceManager.getString("com.rendato.spectrum.app.console.client.menu.HelpdeskConfig", null);
        invoke(menuItem(view.getJMenuBar(), menu));
        HelpdeskConfigDialog dialog = waitForWindow(HelpdeskConfigDialog.class);
        JTextField interval = pollInterval(dialog, "300");
        int seen = console.messages.size();
        console.answer = 0;
        SwingUtilities.invokeAndWait(() -> interval.setText("30"));
        click(dialog, StandardLabels.SAVE);
        waitFor(() -> console.messages.size() > seen, () -> "no refusal");
        assertTrue(console.messages.get(seen).contains(ResourceManager.getString(HelpdeskConfigDialog.class, "saveerr")), console.messages.get(seen));
        SwingUtilities.invokeAndWait(() -> {
            all(dialog, JCheckBox.class).get(0).doClick();
            interval.setText("120");
        });
        add(dialog, "Resolved");
        click(dialog, StandardLabels.OK);
        waitFor(() -> !dialog.isShowing(), () -> "dialog still open: " + console.messages);

        invoke(menuItem(view.getJMenuBar(), menu));
        HelpdeskConfigDialog reopened = waitForWindow(HelpdeskConfigDialog.class);
        pollInterval(reopened, "120");
        assertEquals(List.of("Resolved"), onEdt(() -> lists(reopened).get(1)));
        click(reopened, StandardLabels.CANCEL);
        waitFor(() -> !reopened.isShowing(), () -> "dialog still open: " + console.messages);
    }

    /** The dialog's text field showing the poll interval, once it does. */
    private static JTextField pollInterval(HelpdeskConfigDialog dialog, String seconds) throws Exception {
        waitFor(() -> all(dialog, JTextField.class).stream().anyMatch(f -> seconds.equals(f.getText())), () -> "no interval " + seconds);
        return onEdt(() -> all(dialog, JTextField.class).stream().filter(f -> seconds.equals(f.getText())).findFirst().get());
    }

    /** Selects the editor's tab of the title key, picks the item in its available list and adds it. */
    private static void add(EscalationPolicyEditorDialog editor, String tab, String item) throws Exception {
        tab(editor, tab);
        add(editor, item);
    }

    /** Picks the item in the first showing list and adds it. */
    private static void add(Window editor, String item) throws Exception {
        waitFor(() -> lists(editor).get(0).contains(item), () -> "available: " + lists(editor));
        SwingUtilities.invokeAndWait(() -> {
            JList<?> list = all(editor, JList.class).stream().filter(JList::isShowing).findFirst().get();
            list.setSelectedIndex(lists(editor).get(0).indexOf(item));
        });
        click(editor, ResourceManager.getString(JLeftRightList.class, "AddTT"));
    }

    /** The delay (minutes) of the policy editor's actions tab, when that tab shows. */
    private static JTextField delay(EscalationPolicyEditorDialog editor) {
        return all(editor, JTextField.class).stream().filter(f -> f.isShowing() && f.getColumns() == 4).findFirst().get();
    }

    /** The items of the current list on the editor's tab of the title key, once loaded. */
    private static List<String> current(EscalationPolicyEditorDialog editor, String tab) throws Exception {
        tab(editor, tab);
        waitFor(() -> !lists(editor).get(1).isEmpty(), () -> "lists: " + lists(editor));
        return onEdt(() -> lists(editor).get(1));
    }

    private static void tab(EscalationPolicyEditorDialog editor, String tab) throws Exception {
        String title = ResourceManager.getString(EscalationPolicyEditorDialog.class, tab);
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = all(editor, JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    /** The items of the showing lists. */
    private static List<List<String>> lists(Component c) {
        List<List<String>> lists = new ArrayList<List<String>>();
        for (JList<?> list : all(c, JList.class)) {
            if (list.isShowing()) {
                List<String> items = new ArrayList<String>();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    items.add(String.valueOf(list.getModel().getElementAt(i)));
                }
                lists.add(items);
            }
        }
        return lists;
    }

    /**
     * From Tools > Escalation Policies, New action: OK with no name is refused; "Mail the DBAs", a
     * notification to dba@example.com whose subject gets a runtime token from the field's pop-up menu,
     * "Restart the database", a command, a ticket and an announcement (offered the help desk's properties) and a process automation process
     * created and listed; the command then edited (and read back),
     * and the command action deleted after the confirmation.
     */
    @Test
    void actionsCreatedAndEdited() throws Exception {
        EscalationPoliciesDialog dialog = openPolicies();
        String actionsTab = ResourceManager.getString(EscalationPoliciesDialog.class, "actions");
        SwingUtilities.invokeAndWait(() -> all(dialog, JTabbedPane.class).get(0).setSelectedIndex(all(dialog, JTabbedPane.class).get(0).indexOfTab(actionsTab)));
        String newAction = ResourceManager.getString(EscalationPoliciesDialog.class, "newActionTT");
        clickLater(onEdt(() -> button(dialog, newAction)));
        EscalationActionEditorDialog editor = waitForWindow(EscalationActionEditorDialog.class);
        int seen = console.messages.size();
        console.answer = 0;
        click(editor, StandardLabels.OK);
        waitFor(() -> console.messages.size() > seen, () -> "no refusal");
        assertTrue(console.messages.get(seen).contains(ResourceManager.getString(EscalationActionEditorDialog.class, "err")));
        List<JTextField> fields = type(editor, "Mail the DBAs", "NOTIFY");
        SwingUtilities.invokeAndWait(() -> {
            fields.get(1).setText("dba@example.com");
            fields.get(3).setText("Alarm on ");
            fields.get(3).setCaretPosition(9);
            fields.get(3).dispatchEvent(new MouseEvent(fields.get(3), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu tokens = onEdt(() -> Arrays.stream(Window.getWindows()).flatMap(w -> all(w, JPopupMenu.class).stream())
                                               .filter(JPopupMenu::isShowing).findFirst().get());
        String token = onEdt(() -> ((JMenuItem) tokens.getComponent(0)).getText());
        SwingUtilities.invokeAndWait(((JMenuItem) tokens.getComponent(0))::doClick);
        waitFor(() -> fields.get(3).getText().equals("Alarm on " + token), () -> token + " not in " + fields.get(3).getText());
        click(editor, StandardLabels.OK);
        waitFor(() -> !editor.isShowing(), () -> "editor still open: " + console.messages);

        clickLater(onEdt(() -> button(dialog, newAction)));
        EscalationActionEditorDialog command = waitForWindow(EscalationActionEditorDialog.class);
        List<JTextField> commandFields = type(command, "Restart the database", "EXECUTE_COMMAND");
        SwingUtilities.invokeAndWait(() -> commandFields.get(1).setText("restart-db --now"));
        click(command, StandardLabels.OK);
        waitFor(() -> !command.isShowing(), () -> "editor still open: " + console.messages);
        JTable actions = onEdt(() -> all(dialog, JTable.class).stream().filter(JTable::isShowing).findFirst().get());
        // (each new action listed before the next is named: the editor checks names against the listed actions)
        waitFor(() -> cells(actions, 0).containsAll(List.of("Mail the DBAs", "Restart the database")), () -> "actions: " + cells(actions, 0));
        // a ticket and an announcement, each with the help desk's properties of its kind
        for (String[] kind : new String[][] {{"Open a help-desk ticket", "CREATE_TICKET", "Summary"}, {"Announce the outage", "CREATE_ANNOUNCEMENT", "Text"}}) {
            clickLater(onEdt(() -> button(dialog, newAction)));
            EscalationActionEditorDialog ticket = waitForWindow(EscalationActionEditorDialog.class);
            type(ticket, kind[0], kind[1]);
            waitFor(() -> all(ticket, JTable.class).stream().anyMatch(t -> t.isShowing() && cells(t, 0).contains(kind[2])), () -> kind[2] + " not offered");
            click(ticket, StandardLabels.OK);
            waitFor(() -> !ticket.isShowing(), () -> "editor still open: " + console.messages);
            waitFor(() -> cells(actions, 0).contains(kind[0]), () -> "actions: " + cells(actions, 0));
        }
        // a process of the process automation server, picked from its processes
        clickLater(onEdt(() -> button(dialog, newAction)));
        EscalationActionEditorDialog process = waitForWindow(EscalationActionEditorDialog.class);
        type(process, "Restart through automation", "EXECUTE_ITPAM_PROCESS");
        waitFor(() -> all(process, JTable.class).stream().anyMatch(t -> t.isShowing() && row(t, "Restart service") >= 0), () -> "no process offered");
        JTable processes = onEdt(() -> all(process, JTable.class).stream().filter(t -> t.isShowing() && row(t, "Restart service") >= 0).findFirst().get());
        select(processes, "Restart service");
        click(process, StandardLabels.OK);
        waitFor(() -> !process.isShowing(), () -> "editor still open: " + console.messages);
        waitFor(() -> cells(actions, 0).contains("Restart through automation"), () -> "actions: " + cells(actions, 0));

        String editAction = ResourceManager.getString(EscalationPoliciesDialog.class, "editActionTT");
        for (String[] edit : new String[][] {{"restart-db --now", "restart-db --force"}, {"restart-db --force", null}}) {
            select(actions, "Restart the database");
            clickLater(onEdt(() -> button(dialog, editAction)));
            EscalationActionEditorDialog editor2 = waitForWindow(EscalationActionEditorDialog.class);
            JTextField commandField = onEdt(() -> all(editor2, JTextField.class).stream().filter(JTextField::isShowing).toList().get(1));
            waitFor(() -> edit[0].equals(commandField.getText()), () -> "command: " + commandField.getText());
            SwingUtilities.invokeAndWait(() -> commandField.setText(edit[1] != null ? edit[1] : edit[0]));
            click(editor2, edit[1] != null ? StandardLabels.OK : StandardLabels.CANCEL);
            waitFor(() -> !editor2.isShowing(), () -> "editor still open: " + console.messages);
        }
        select(actions, "Restart the database");
        click(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "delActionTT"));
        waitFor(() -> !cells(actions, 0).contains("Restart the database"), () -> "actions: " + cells(actions, 0));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /**
     * Names the action and picks the type of the key in the action editor; returns the showing text
     * fields (the name first).
     */
    private static List<JTextField> type(EscalationActionEditorDialog editor, String name, String typeKey) throws Exception {
        return onEdt(() -> {
            all(editor, JTextField.class).get(0).setText(name);
            all(editor, JComboBox.class).get(0).setSelectedItem(ResourceManager.getString(EscalationActionEditorDialog.class, typeKey));
            return all(editor, JTextField.class).stream().filter(JTextField::isShowing).toList();
        });
    }

    /** Selects the policy in the dialog's policy table and shows its action history table, once listed. */
    private static JTable history(EscalationPoliciesDialog dialog, String policy) throws Exception {
        JTable policies = onEdt(() -> all(dialog, JTable.class)).get(0);
        waitFor(() -> cells(policies, 0).containsAll(List.of("Page the on-call team", "Open a ticket")),
                () -> "policy rows: " + onEdt(() -> cells(policies, 0)));
        select(policies, policy);
        String historyTab = ResourceManager.getString(EscalationPoliciesDialog.class, "ActionHistory");
        SwingUtilities.invokeAndWait(() -> {
            for (JTabbedPane tabs : all(dialog, JTabbedPane.class)) {
                if (tabs.indexOfTab(historyTab) >= 0) {
                    tabs.setSelectedIndex(tabs.indexOfTab(historyTab));
                }
            }
        });
        return onEdt(() -> all(dialog, JTable.class).stream().filter(t -> t.isShowing() && t.getColumnCount() == 7).findFirst().get());
    }

    /**
     * In the on-call policy's action history the clipped message of the "Disk full" alarm has a
     * "more" link; clicked, it opens the full message in a window of its own.
     */
    @Test
    void historyMessageOpenedByItsLink() throws Exception {
        EscalationPoliciesDialog dialog = openPolicies();
        JTable history = history(dialog, "Page the on-call team");
        waitFor(() -> history.getRowCount() == 3 && row(history, "Disk full") >= 0, () -> "history: " + cells(history, 0));
        int column = onEdt(() -> history.getColumnModel().getColumnIndex("com.ca.sam.client.escalation.EscalationPoliciesDialog.Message"));
        java.awt.Point at = onEdt(() -> link(history, row(history, "Disk full"), column));
        assertNotNull(at, "no link");
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                history.dispatchEvent(new MouseEvent(history, id, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
            }
        });
        String title = ResourceManager.getString("com.ca.sam.client.escalation.MessageColumn", null);
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title)
                    && all(w, JTextPane.class).get(0).getText().endsWith("runbooks/disk-full")), () -> "no message window");
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /** A command's arguments with a comma, and an empty one, reach the command as they are. */
    @Test
    void commandArgumentsPassedAsGiven() throws Exception {
        CmdLauncher cmd = new CmdLauncher(new String[] {"printf", "[%s]", "a,b", ""});
        assertEquals(0, cmd.getRetVal());
        assertEquals("[a,b][]", cmd.getOutput());
    }

    /**
     * Ticket properties read from XML: a property's own value set and default are written back, with
     * or without default values on the root; a property without a value set takes those defaults.
     */
    @Test
    void ticketPropertyValuesKeptWhenWritten() throws Exception {
        String properties = "<propertyset><property type=\"custom\"><name>priority</name><label>Priority</label>"
                + "<valueset default=\"2\"><value>1</value><value>2</value><value>3</value></valueset></property>"
                + "<property type=\"custom\"><name>impact</name><label>Impact</label></property></propertyset>";
        String valueSet = "<valueset default=\"2\"><value>1</value><value>2</value><value>3</value></valueset>";
        TicketPropertiesList plain = new TicketPropertiesList("<ticket-properties>" + properties + "</ticket-properties>");
        assertTrue(plain.ObjectToXML("ticket-properties").contains(valueSet), plain.ObjectToXML("ticket-properties"));
        TicketPropertiesList withDefaults = new TicketPropertiesList("<ticket-properties><valueset><value>Low</value><value>High</value></valueset>"
                + properties + "</ticket-properties>");
        assertTrue(withDefaults.ObjectToXML("ticket-properties").contains(valueSet), withDefaults.ObjectToXML("ticket-properties"));
        List<String> impact = new ArrayList<>();
        for (RuntimeParams value : withDefaults.getPropertySet().get(1).getPropValueList()) {
            impact.add(value.getPropName());
        }
        assertEquals(List.of("Low", "High"), impact);
    }

    /** Where the message cell of the row shows its "more" link, in the table; null without one. */
    private static java.awt.Point link(JTable table, int row, int column) {
        ActionMessageCellRenderer renderer = (ActionMessageCellRenderer) table.getCellRenderer(row, column);
        table.prepareRenderer(renderer, row, column);
        java.awt.Rectangle r = table.getCellRect(row, column, false);
        // the link is the right part of the edit component ("  more")
        int from = -1;
        int to = -1;
        for (int x = 0; x < r.width; x++) {
            if (renderer.isPointInEditComponent(new java.awt.Point(x, r.height / 2))) {
                from = from < 0 ? x : from;
                to = x;
            }
        }
        return from < 0 ? null : new java.awt.Point(r.x + to - (to - from) / 4, r.y + r.height / 2);
    }

    private EscalationPoliciesDialog openPolicies() throws Exception {
        invoke(menuItem(view.getJMenuBar(), ResourceManager.getString("com.rendato.spectrum.app.console.client.menu.EscalationPolicies", null)));
        return waitForWindow(EscalationPoliciesDialog.class);
    }
}
