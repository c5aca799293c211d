package com.ca.sam.client.schedule;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.jnlp.ScheduleDialog;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.ca.sam.client.util.MaintenanceModeSetDialog;
import com.ca.sam.client.util.SetModeDialog;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.util.ModifySchedulesDialog;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JDateTimeWidget;
import com.rendato.spectrum.app.swing.widget.JInputTextField;
import com.rendato.util.resource.ResourceManager;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * Maintenance schedules behind the console's licence check, against the server
 * stand-in with the sample data file (ConsoleUnderTest opens the console view as the program opens it
 * once the check has passed).
 */
@Timeout(240)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScheduleJobsTest {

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

    /** Clicks the button later and returns the "title: message" of the message dialog the closer then closes. */
    private String messageAfter(AbstractButton button) throws Exception {
        int seen = console.messages.size();
        clickLater(button);
        waitFor(() -> console.messages.size() > seen, () -> "no message dialog");
        return console.messages.get(seen);
    }

    /**
     * From Tools > Maintenance Schedules: the data file's schedules listed but the archived one; the one assigned
     * to a service cannot be deleted; a schedule created (first with a description that is too long,
     * which the dialog refuses); the unassigned one deleted after the confirmation.
     */
    @Test
    void schedulesListedCreatedAndDeleted() throws Exception {
        invoke(menuItem(view.getJMenuBar(), ResourceManager.getString("com.rendato.spectrum.app.console.client.menu.Schedules", null)));
        SchedulesDialog dialog = waitForWindow(SchedulesDialog.class);
        JTable table = find(dialog, JTable.class);
        waitFor(() -> cells(table, 1).containsAll(List.of("Weekly backup window", "Nightly patching", "Discovery Hours", "Quay month")) && table.getRowCount() == 4,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        assertTrue(onEdt(() -> cells(table, 0)).stream().anyMatch(n -> n.startsWith("Every  week on Mon from ")),
                   "names: " + onEdt(() -> cells(table, 0)));
        AbstractButton delete = onEdt(() -> button(dialog, ResourceManager.getString(SchedulesDialog.class, "delScheduleTT")));
        select(table, "Weekly backup window");
        waitFor(() -> !delete.isEnabled(), () -> "delete enabled for a schedule in use");

        clickLater(onEdt(() -> button(dialog, ResourceManager.getString(SchedulesDialog.class, "newScheduleTT"))));
        ScheduleDialog create = waitForWindow(ScheduleDialog.class);
        JTextField description = find(find(create, JInputTextField.class), JTextField.class);
        SwingUtilities.invokeAndWait(() -> description.setText("x".repeat(300)));
        console.answer = 0;
        String refusal = messageAfter(onEdt(() -> button(create, StandardLabels.OK)));
        assertTrue(refusal.contains("300"), "the too long description is refused: " + refusal);
        assertTrue(onEdt(create::isShowing));
        // from tomorrow: the default start (today 9:00) may have passed
        SwingUtilities.invokeAndWait(() -> {
            description.setText("Quarterly audit");
            ConsoleUnderTest.search(create, JDateTimeWidget.class).setDate(new java.util.Date(System.currentTimeMillis() + 86400000L));
        });
        clickLater(onEdt(() -> button(create, StandardLabels.OK)));
        waitFor(() -> !create.isShowing(), () -> "create dialog still open: " + console.messages);
        waitFor(() -> cells(table, 1).contains("Quarterly audit") && table.getRowCount() == 5,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));

        select(table, "Nightly patching");
        waitFor(delete::isEnabled, () -> "delete disabled for an unassigned schedule");
        messageAfter(delete);
        waitFor(() -> !cells(table, 1).contains("Nightly patching") && table.getRowCount() == 4,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    /**
     * From the explorer's pop-up menu, Maintenance: the service Payroll (in production) put
     * into maintenance with its child Payroll Database, then Payroll alone back into production; the
     * plain items are offered only for a model in the mode they leave.
     */
    @Test
    void selectionPutIntoMaintenanceAndProduction() throws Exception {
        JTreeTable explorer = explorer();
        String maintenance = menuText("SetMaintenanceMode");
        String production = menuText("SetProductionMode");
        assertEquals(maintenance, offered(explorer, "Payroll", maintenance));
        invoke(popupItem(explorer, "Payroll", menuText("SetMaintenanceWithChildren")));
        SetModeDialog dialog = waitForWindow(SetModeDialog.class);
        click(dialog, StandardLabels.APPLY);
        waitFor(() -> button(dialog, StandardLabels.CLOSE).isEnabled() && !dialog.statusMessage.getText().isEmpty(),
                () -> "mode not applied");
        String status = onEdt(dialog.statusMessage::getText);
        assertTrue(onEdt(dialog.statusMessage::getForeground) != java.awt.Color.RED, status);
        click(dialog, StandardLabels.CLOSE);
        assertEquals(production, offered(explorer, "Payroll", production));
        assertEquals(production, offered(explorer, "Payroll Database", production));
        invoke(popupItem(explorer, "Payroll", production));
        assertEquals(maintenance, offered(explorer, "Payroll", maintenance));
        assertEquals(production, offered(explorer, "Payroll Database", production), "the child left in maintenance");
    }

    /**
     * From the explorer's pop-up menu, Maintenance > Maintenance Mode...: Payroll listed to go into
     * maintenance (Production pressed with no row selected switches none) and put into maintenance by OK,
     * its child left in production; then switched to production in the dialog and put back by OK.
     */
    @Test
    void maintenanceModeSetPerModel() throws Exception {
        JTreeTable explorer = explorer();
        String maintenance = menuText("SetMaintenanceMode");
        String production = menuText("SetProductionMode");
        setMode(explorer, "Payroll", false);
        assertEquals(production, offered(explorer, "Payroll", production));
        assertEquals(maintenance, offered(explorer, "Payroll Database", maintenance));
        setMode(explorer, "Payroll", true);
        assertEquals(maintenance, offered(explorer, "Payroll", maintenance));
    }

    /**
     * Opens Maintenance Mode... on the explorer row of the name; its row is to go into maintenance, also
     * after its row is unselected (as a control-click does) and Production pressed; with production, the row is selected and
     * switched by Production. Then OK.
     */
    private static void setMode(JTreeTable explorer, String name, boolean production) throws Exception {
        invoke(popupItem(explorer, name, menuText("MaintenanceModeSet")));
        MaintenanceModeSetDialog dialog = waitForWindow(MaintenanceModeSetDialog.class);
        JTable table = find(dialog, JTable.class);
        String toProduction = ResourceManager.getMenuString("com.ca.sam.common.Offline.0");
        waitFor(() -> Map.of(name, "1").equals(modes(table)), () -> "modes to write " + modes(table));
        SwingUtilities.invokeAndWait(table::clearSelection);
        click(dialog, toProduction);
        assertEquals(Map.of(name, "1"), onEdt(() -> modes(table)));
        if (production) {
            select(table, name);
            click(dialog, toProduction);
            waitFor(() -> Map.of(name, "0").equals(modes(table)), () -> "modes to write " + modes(table));
        }
        click(dialog, StandardLabels.OK);
        waitFor(() -> !dialog.isShowing(), () -> "maintenance mode dialog still open");
    }

    /**
     * From the explorer's pop-up menu, Maintenance: Assign Schedules... on Payroll Database adds
     * the weekly window (Add is off until a schedule is picked); Assign Schedules with Children... on
     * Payroll adds Discovery Hours to the service and its child by Apply; both are then Payroll
     * Database's current schedules.
     */
    @Test
    void schedulesAssignedToModels() throws Exception {
        JTreeTable explorer = explorer();
        ModifySchedulesDialog dialog = assign(explorer, "Payroll Database", "AssignSchedules", "Weekly backup window");
        click(dialog, StandardLabels.OK);
        waitFor(() -> !dialog.isShowing(), () -> "assign dialog still open");

        ModifySchedulesDialog withChildren = assign(explorer, "Payroll", "AssignSchedulesWithChildren", "Discovery Hours");
        click(withChildren, StandardLabels.APPLY);
        String done = ResourceManager.getString(ModifySchedulesDialog.class, "successMessage");
        waitFor(() -> all(withChildren, JLabel.class).stream().anyMatch(l -> done.equals(l.getText())), () -> "not applied: " + console.messages + " " + all(withChildren, JLabel.class).stream().map(JLabel::getText).toList());
        click(withChildren, StandardLabels.CLOSE);

        ModifySchedulesDialog reopened = assign(explorer, "Payroll Database", "AssignSchedules", null);
        JList<?> current = onEdt(() -> all(reopened, JList.class)).get(1);
        waitFor(() -> List.of("Discovery Hours", "Weekly backup window").equals(items(current)), () -> "current " + items(current));
        click(reopened, StandardLabels.CANCEL);
    }

    /**
     * Opens the assign item of the menu key on the explorer row of the name and, given a schedule,
     * picks it in the available list (the add button off before) and adds it to the current ones.
     */
    private static ModifySchedulesDialog assign(JTreeTable explorer, String name, String key, String schedule) throws Exception {
        invoke(popupItem(explorer, name, menuText(key)));
        ModifySchedulesDialog dialog = waitForWindow(ModifySchedulesDialog.class);
        if (schedule != null) {
            JList<?> available = onEdt(() -> all(dialog, JList.class)).get(0);
            waitFor(() -> items(available).contains(schedule), () -> "available " + items(available));
            String add = ResourceManager.getString(JLeftRightList.class, "AddTT");
            assertTrue(onEdt(() -> !button(dialog, add).isEnabled()));
            SwingUtilities.invokeAndWait(() -> available.setSelectedIndex(items(available).indexOf(schedule)));
            click(dialog, add);
            JList<?> current = onEdt(() -> all(dialog, JList.class)).get(1);
            waitFor(() -> items(current).contains(schedule), () -> "current " + items(current));
        }
        return dialog;
    }

    /** The descriptions of the list's schedules (their items read "name (description)"). */
    private static List<String> items(JList<?> list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(String.valueOf(list.getModel().getElementAt(i)).replaceAll(".*\\((.*)\\)$", "$1"));
        }
        return items;
    }

    /** The maintenance mode dialog's rows: name to the mode to write. */
    private static Map<String, String> modes(JTable table) {
        Map<String, String> modes = new HashMap<String, String>();
        for (int r = 0; r < table.getRowCount(); r++) {
            modes.put(String.valueOf(table.getValueAt(r, 0)), String.valueOf(table.getValueAt(r, 2)));
        }
        return modes;
    }

    /** The explorer, expanded down to Payroll Database. */
    private JTreeTable explorer() throws Exception {
        JTreeTable explorer = find(view.getRootPane(), JTreeTable.class);
        waitFor(() -> explorerRow(explorer, "Payroll Database") >= 0, () -> "no Payroll Database in the explorer");
        return explorer;
    }

    private static String menuText(String key) {
        return ResourceManager.getString("com.rendato.spectrum.app.console.client.menu." + key, null);
    }

    /**
     * The plain mode item (Set Maintenance Mode or Set Production Mode) the pop-up menu of the explorer
     * row of the name turns on, or null, once it is the expected one or after four seconds; the pop-up is closed.
     */
    private static String offered(JTreeTable explorer, String name, String expected) throws Exception {
        String on = null;
        for (int i = 0; i < 20 && !expected.equals(on); i++) {
            Thread.sleep(200);
            JMenuItem first = popupItem(explorer, name, menuText("SetMaintenanceMode"));
            on = onEdt(() -> {
                List<JMenuItem> items = List.of(first, popupItem(menuText("SetProductionMode")));
                MenuSelectionManager.defaultManager().clearSelectedPath();
                return items.stream().filter(JMenuItem::isEnabled).map(JMenuItem::getText).findFirst().orElse(null);
            });
        }
        return on;
    }

    /**
     * The item of the text in the pop-up menu of the explorer row of the name (its tree expanded): the row
     * selected, then right-clicked.
     */
    private static JMenuItem popupItem(JTreeTable explorer, String name, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> explorer.setRowSelectionInterval(explorerRow(explorer, name), explorerRow(explorer, name)));
        // the explorer hands its selection to the pop-up's context later; a user's right click comes later still
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        return onEdt(() -> {
            Rectangle r = explorer.getCellRect(explorerRow(explorer, name), 0, true);
            explorer.dispatchEvent(new MouseEvent(explorer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
            return popupItem(text);
        });
    }

    /** The item of the text in the pop-up menu showing (run on the event thread). */
    private static JMenuItem popupItem(String text) {
        for (Window w : Window.getWindows()) {
            for (JPopupMenu popup : w.isShowing() ? all(w, JPopupMenu.class) : List.<JPopupMenu>of()) {
                JMenuItem item = item(popup.getSubElements(), text);
                if (item != null) {
                    return item;
                }
            }
        }
        throw new AssertionError("no pop-up item " + text);
    }

    /** The explorer's row of the name, the rows above it expanded; -1 if none. */
    private static int explorerRow(JTreeTable explorer, String name) {
        for (int row = 0; row < explorer.getRowCount(); row++) {
            if (name.equals(String.valueOf(explorer.getValueAt(row, 0)))) {
                return row;
            }
            explorer.expandRow(row);
        }
        return -1;
    }

    /** The menu item of the text among the elements and their submenus', or null. */
    private static JMenuItem item(MenuElement[] elements, String text) {
        for (MenuElement e : elements) {
            JMenuItem found = e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()) ? (JMenuItem) e : item(e.getSubElements(), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
