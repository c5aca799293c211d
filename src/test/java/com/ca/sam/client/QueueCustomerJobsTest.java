/*
 * Drives the alert-queue and customer screens of a running console through Swing, the way a user
 * would, and checks both the widgets and the client-side managers behind them. Each test reaches a
 * pane of the view through reflection, picks a navigation tab, a tree row or a content tab, and
 * then waits up to a deadline for the screen or store to catch up. The static console and view are
 * shared by every test, and state carries over in @Order sequence. Order 0 reads an alarm's queues
 * before order 3 deletes one, and order 100 clears that alarm after orders 0 and 9 have used it.
 * Helpers that touch widgets go through invokeAndWait or onEdt, while clicks that open modal
 * dialogs go through invokeLater or clickLater so the test thread is not blocked.
 */
package com.ca.sam.client;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.alarm.console.AlertQueueTreeToolBar;
import com.ca.sam.client.alarm.console.DeleteQueueAction;
import com.ca.sam.client.alarm.console.EditQueueAction;
import com.ca.sam.client.alarm.console.NewQueueAction;
import com.ca.sam.client.alarm.console.QueueManager;
import com.ca.sam.client.customer.ConfigPriorityPanel;
import com.ca.sam.client.customer.CustomerManager;
import com.ca.sam.client.customer.CustomerServiceLeftRightList;
import com.ca.sam.client.customer.CustomerTreeToolBar;
import com.ca.sam.common.Customer;
import com.ca.sam.client.customer.DeleteCustomerAction;
import com.ca.sam.client.customer.EditCustomerAction;
import com.ca.sam.client.customer.NewCustomerAction;
import com.ca.sam.client.customer.NewSubCustomerAction;
import com.ca.sam.common.queue.AlertQueue;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.jnlp.DialogFiller;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The alert queue and customer jobs in the console view behind its licence check, against the
 * server stand-in with the sample data file: the view is opened as the program opens it once the
 * check has passed (its licence roles cleared in ConsoleUnderTest), and each job is reached through
 * the panes, tool bars and windows the program builds. The jobs share one console and one store,
 * in order: what one makes or deletes (a queue, customers) the later ones see; the alarm is cleared
 * last.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QueueCustomerJobsTest {

    /**
     * Set once in openConsole and shared by every test; confirm and the priority-level test write
     * its answer field and read its messages list.
     */
    private static ConsoleUnderTest console;
    /**
     * The view that pane() reads its three panes from by reflection.
     */
    private static ConsoleView view;
    /** The panes follow a selection after half a second (TabbedPane); a test waits as long as a user. */
    private static final long CONTEXT_DELAY = 1000;

    /**
     * Runs once before all tests; start loads the data file named by the resource path and logs in
     * with the given user and password, and every later test depends on the data and the view it
     * leaves behind.
     */
    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    /**
     * The null check covers a start that threw before assigning console, so closing does not mask
     * that first failure.
     */
    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * The New button is on before anything is selected, while Edit only turns on once a queue row
     * is selected; the later waitFor allows for the selection delay.
     */
    @Test
    @Order(1)
    void theQueueTreeListsTheQueuesWithTheirAlarmsAndTheToolBarFollowsTheSelection() throws Exception {
        // Tab 1 of the navigation pane holds the alert-queue tree throughout this class.
        JTreeTable tree = navigation(1);
        // Both queues come from the data file; test 3 later deletes Database alarms, so this check
        // depends on running before it.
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
        // The queue's alarm table is on the first contents tab; a count of exactly 1 means only
        // the one alarm the data file places in Critical alarms.
        select(contents, 0);
        JTable alarms = find(contents, JTable.class);
        waitFor(() -> alarms.getRowCount() == 1, () -> "queue alarm rows: " + onEdt(() -> alarms.getRowCount()));
    }

    /**
     * Creates a queue, then edits it, and checks the result in the client managers rather than
     * only in the tree.
     */
    @Test
    @Order(2)
    void aNewQueueIsMadeAndEditedThroughTheToolBarsWizardAndItsGroupGetsAccess() throws Exception {
        JTreeTable tree = navigation(1);
        AlertQueueTreeToolBar toolBar = find(pane("navigationWindow"), AlertQueueTreeToolBar.class);
        // open() clicks from outside the event thread, because the wizard is modal and would block
        // an invokeAndWait.
        JDialog wizard = open(toolBar.getButton(NewQueueAction.ACTION_COMMAND));
        // the name is required: Next stays off while it is empty
        JTextField name = find(wizard, JTextField.class);
        assertEquals("", onEdt(name::getText));
        assertFalse(onEdt(() -> button(wizard, "Next >").isEnabled()));
        assertTrue(onEdt(() -> texts(wizard)).contains("Enter a queue name."));
        type(name, "Web alarms");
        // Two Next clicks pass the pages after the name and land on the user-groups page.
        click(wizard, "Next >");
        click(wizard, "Next >");
        // the user groups page: Operators are given access
        JLeftRightList groups = find(wizard, JLeftRightList.class);
        SwingUtilities.invokeAndWait(() -> groups.moveRight(List.of("Operators")));
        click(wizard, "Next >");
        assertTrue(onEdt(() -> texts(wizard)).contains("Web alarms"), "summary: " + onEdt(() -> texts(wizard)));
        click(wizard, "Finish");
        waitFor(() -> rows(tree).contains("Web alarms"), () -> "queue tree rows: " + onEdt(() -> rows(tree)));
        // The new id is read back from QueueManager; access() then checks that its hex form
        // appears in Operators' attribute 76409, e.g. id 26 must show as "1a".
        long id = queue("Web alarms").getQueueID();
        waitFor(() -> access("Operators", 76409).contains(Long.toHexString(id)),
                () -> "Operators' queue access: " + access("Operators", 76409));

        // edited: the name stays, the priority changes
        selectRow(tree, "Web alarms");
        // Web alarms must still be selected from the selectRow above, or the editor opens for the
        // wrong queue.
        JDialog editor = open(toolBar.getButton(EditQueueAction.ACTION_COMMAND));
        JTextField edited = find(editor, JTextField.class);
        assertEquals("Web alarms", onEdt(edited::getText));
        // The name field is disabled when editing, so a queue's name cannot be changed there.
        assertFalse(onEdt(edited::isEnabled));
        JSlider priority = find(editor, JSlider.class);
        SwingUtilities.invokeAndWait(() -> priority.setValue(8));
        // Three Next clicks reach the last page, where Finish saves the slider value of 8.
        click(editor, "Next >");
        click(editor, "Next >");
        click(editor, "Next >");
        click(editor, "Finish");
        waitFor(() -> queue("Web alarms").getPriority() == 8, () -> "priority " + queue("Web alarms").getPriority());
    }

    /**
     * Exercises both answers to the delete question on the same queue.
     */
    @Test
    @Order(3)
    void aQueueIsDeletedOnceTheUserConfirms() throws Exception {
        JTreeTable tree = navigation(1);
        AlertQueueTreeToolBar toolBar = find(pane("navigationWindow"), AlertQueueTreeToolBar.class);
        selectRow(tree, "Database alarms");
        // answered No: the queue stays
        confirm(toolBar.getButton(DeleteQueueAction.ACTION_COMMAND), false);
        // There is no event to wait for when nothing changes, so a fixed half-second pause gives a
        // wrongly applied delete time to show before the check.
        Thread.sleep(500);
        assertTrue(onEdt(() -> rows(tree)).contains("Database alarms"));
        // Selecting the row again also waits out the context delay, so the second delete acts on a
        // freshly settled selection.
        selectRow(tree, "Database alarms");
        confirm(toolBar.getButton(DeleteQueueAction.ACTION_COMMAND), true);
        waitFor(() -> !rows(tree).contains("Database alarms"), () -> "queue tree rows: " + onEdt(() -> rows(tree)));
        // queue() returns null only when no queue of that name is left in QueueManager, so this
        // checks the store and not just the tree.
        assertNull(queue("Database alarms"));
    }

    /**
     * Runs after test 3, so only Critical alarms and Web alarms are left; the expected "9",
     * "admin" and criteria text come from the data file's record for this queue.
     */
    @Test
    @Order(4)
    void theQueueDetailsShowItsFieldsAndItsCriteriaAsText() throws Exception {
        JTreeTable tree = navigation(1);
        selectRow(tree, "Critical alarms");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Queue Information");
        waitFor(() -> texts(contents).containsAll(List.of("Critical alarms", "9", "admin", "((Severity equals Critical))")),
                () -> "queue details: " + onEdt(() -> texts(contents)));
    }

    /**
     * Ordered 100 so it runs last; clearing the alarm earlier would remove Database down from the
     * alarm list used by tests 0 and 9.
     */
    @Test
    @Order(100)
    void aQueuesClearedAlarmsAreListedInItsDetails() throws Throwable {
        // the database alarm, in the queue by the data file, is cleared
        assertEquals(AlarmOperationResult.SUCCESS, ClientAlarmAPI.clearAlarm(1L).getStatus());
        // The cleared alarm must still show under the queue it belonged to, in the Cleared Alarms
        // sub-view of the queue details.
        JTreeTable tree = navigation(1);
        selectRow(tree, "Critical alarms");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Queue Information");
        waitFor(() -> texts(contents).contains("Cleared Alarms"), () -> "queue details: " + onEdt(() -> texts(contents)));
        // The sub-view starts closed; expand clicks the button that follows its title label, and
        // only then does the table appear, so search is polled until it stops returning null.
        expand(contents, "Cleared Alarms");
        waitFor(() -> search(contents, JTable.class) != null && row(search(contents, JTable.class), "Database down") >= 0,
                () -> "cleared alarms: " + onEdt(() -> texts(contents)));
    }

    /**
     * Ordered 0, before test 3 deletes Database alarms, so the alarm still belongs to both queues
     * from the data file.
     */
    @Test
    @Order(0)
    void theQueuesOfAnAlarmAreListedInItsDetails() throws Exception {
        // alarmList selects the Local row in the explorer, so the details pane follows an alarm of
        // that landscape.
        JTable alarms = alarmList();
        selectAlarm(alarms, "Database down");
        TabbedPane details = pane("detailsWindow");
        selectTab(details, "Alarm Details");
        waitFor(() -> texts(details).contains("Alert Queues"), () -> "alarm details: " + onEdt(() -> texts(details)));
        // The details pane holds several tables, such as annotations and history, so the check
        // below looks for any table listing both queue names.
        expand(details, "Alert Queues");
        // the alert-queue sub-view's table, beside the annotation and history tables
        waitFor(() -> all(details, JTable.class).stream().anyMatch(t -> row(t, "Critical alarms") >= 0 && row(t, "Database alarms") >= 0),
                () -> "queues of the alarm: " + onEdt(() -> texts(details)));
    }

    /**
     * Tab 2 of the navigation pane is the customer tree; expandAll runs inside the wait because
     * nodes load and collapse over time, so a sub-customer may only appear after a later pass.
     */
    @Test
    @Order(6)
    void theCustomerTreeShowsCustomersAndSubCustomersAndTheToolBarFollowsTheSelection() throws Exception {
        JTreeTable tree = navigation(2);
        waitFor(() -> { expandAll(tree); return rows(tree).containsAll(List.of("Customers", "Acme", "Acme Europe", "Globex")); },
                () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        List<String> rows = onEdt(() -> rows(tree));
        // With the tree expanded, the sub-customer's row comes straight after its parent's, e.g.
        // Acme at 1 and Acme Europe at 2.
        assertEquals(rows.indexOf("Acme") + 1, rows.indexOf("Acme Europe"), "the sub-customer beneath its customer: " + rows);
        CustomerTreeToolBar toolBar = find(pane("navigationWindow"), CustomerTreeToolBar.class);
        assertTrue(onEdt(() -> toolBar.getButton(NewCustomerAction.ACTION_COMMAND).isEnabled()));
        selectRow(tree, "Globex");
        waitFor(() -> toolBar.getButton(EditCustomerAction.ACTION_COMMAND).isEnabled()
                && toolBar.getButton(NewSubCustomerAction.ACTION_COMMAND).isEnabled()
                && toolBar.getButton(DeleteCustomerAction.ACTION_COMMAND).isEnabled(), () -> "customer actions stay off");
    }

    /**
     * The check lives in acmeCustomerList so that test 14 can reuse it to open the same list.
     */
    @Test
    @Order(7)
    void theSubCustomersOfACustomerAreListed() throws Exception {
        acmeCustomerList();
    }

    /** Selects Acme and opens its Customer List, which must list Acme Europe. */
    private JTable acmeCustomerList() throws Exception {
        // Selecting Acme makes the contents pane offer a Customer List tab; the table found is the
        // one test 14 watches for the deleted sub-customer.
        selectRow(navigation(2), "Acme");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Customer List");
        JTable list = find(contents, JTable.class);
        // cells(list, 0) appears only in the failure message, to show what the list held when the
        // wait ran out.
        waitFor(() -> row(list, "Acme Europe") >= 0, () -> "customer list: " + onEdt(() -> cells(list, 0)));
        return list;
    }

    /**
     * Checks both directions of the service link: the services of a customer, then the customers
     * of a service.
     */
    @Test
    @Order(8)
    void theCustomersOfAServiceAreListed() throws Exception {
        // the services of a customer
        JTreeTable tree = navigation(2);
        selectRow(tree, "Acme");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Services");
        JTable services = find(contents, JTable.class);
        waitFor(() -> row(services, "Web Shop") >= 0, () -> "services of Acme: " + onEdt(() -> cells(services, 0)));
        // the customers of the service chosen in the explorer
        JTreeTable explorer = navigation(0);
        CsModelHandle webShop = new CsModelHandle(0x10000000000001L);
        // The service node may be nested and loaded later, so the explorer is expanded on each
        // poll until the handle's row appears.
        waitFor(() -> { expandAll(explorer); return rowOf(explorer, webShop) >= 0; }, () -> "explorer: " + onEdt(() -> rows(explorer)));
        // rowOf is recomputed inside the event thread because expanding can shift the rows between
        // the wait and the selection.
        SwingUtilities.invokeAndWait(() -> explorer.setRowSelectionInterval(rowOf(explorer, webShop), rowOf(explorer, webShop)));
        // Waits out the delay before the contents pane follows the new selection, so the Customers
        // tab is offered.
        Thread.sleep(CONTEXT_DELAY);
        selectTab(contents, "Customers");
        JTable customers = find(contents, JTable.class);
        waitFor(() -> row(customers, "Acme") >= 0, () -> "customers of the Web Shop: " + onEdt(() -> cells(customers, 0)));
        // another service has customers of its own
        CsModelHandle checkout = new CsModelHandle(0x10000000000005L);
        // The same customers table is reused; it must now show Globex and no longer Acme, which
        // shows that it follows the explorer selection.
        SwingUtilities.invokeAndWait(() -> explorer.setRowSelectionInterval(rowOf(explorer, checkout), rowOf(explorer, checkout)));
        Thread.sleep(CONTEXT_DELAY);
        waitFor(() -> row(customers, "Globex") >= 0 && row(customers, "Acme") < 0, () -> "customers of the Checkout: " + onEdt(() -> cells(customers, 0)));
    }

    /**
     * The impacted-customers table can be rebuilt, so the condition calls search again for each
     * check instead of keeping one table.
     */
    @Test
    @Order(9)
    void theCustomersAnAlarmImpactsAreListed() throws Exception {
        JTable alarms = alarmList();
        selectAlarm(alarms, "Database down");
        TabbedPane details = pane("detailsWindow");
        selectTab(details, "Impacted Customers");
        // Acme by name and identifier, with the impact the alarm has on it
        waitFor(() -> search(details, JTable.class) != null && row(search(details, JTable.class), "Acme") >= 0
                && "ACME-1".equals(search(details, JTable.class).getValueAt(row(search(details, JTable.class), "Acme"), 1))
                && "3".equals(String.valueOf(search(details, JTable.class).getValueAt(row(search(details, JTable.class), "Acme"), 2))),
                () -> "impacted customers: " + onEdt(() -> { JTable t = search(details, JTable.class);
                                                          // When no table has appeared yet, the message falls
                                                          // back to all the texts shown in the details pane.
                                                          return t == null ? texts(details) : cells(t, 0) + " " + cells(t, 1) + " " + cells(t, 2); }));
    }

    @Test
    @Order(10)
    void aCustomersDetailsShowItsFields() throws Exception {
        // The expected texts are Acme's name, identifier and description from the data file.
        JTreeTable tree = navigation(2);
        selectRow(tree, "Acme");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Customer Information");
        waitFor(() -> texts(contents).containsAll(List.of("Acme", "ACME-1", "Our largest customer")),
                () -> "customer details: " + onEdt(() -> texts(contents)));
    }

    /**
     * Covers the New Customer, New Sub-Customer and Edit Customer wizards, and checks the saved
     * results in CustomerManager and the security groups.
     */
    @Test
    @Order(11)
    void aCustomerAndASubCustomerAreMadeAndACustomerEditedThroughTheToolBarsWizard() throws Exception {
        JTreeTable tree = navigation(2);
        CustomerTreeToolBar toolBar = find(pane("navigationWindow"), CustomerTreeToolBar.class);
        JDialog wizard = open(toolBar.getButton(NewCustomerAction.ACTION_COMMAND));
        // The first text field is the customer name and the second is its identifier; the
        // sub-customer wizard below relies on the same order.
        List<JTextField> fields = onEdt(() -> all(wizard, JTextField.class));
        assertTrue(onEdt(() -> texts(wizard)).contains("Enter a customer name."));
        assertFalse(onEdt(() -> button(wizard, "Next >").isEnabled()));
        type(fields.get(0), "Initech");
        // an ID another customer has is refused
        type(fields.get(1), "ACME-1");
        waitFor(() -> texts(wizard).contains("Another customer has this ID."), () -> "details page: " + onEdt(() -> texts(wizard)));
        assertFalse(onEdt(() -> button(wizard, "Next >").isEnabled()));
        type(fields.get(1), "INI-1");
        SwingUtilities.invokeAndWait(() -> search(wizard, JEditorPane.class).setText("Office software"));
        click(wizard, "Next >");
        // the services page offers the services the explorer's tree holds beneath its top-level
        // services node: Web Shop given to Initech
        JLeftRightList services = find(wizard, CustomerServiceLeftRightList.class);
        // The left list fills asynchronously, so both Web Shop and Checkout must be present before
        // anything is moved.
        waitFor(() -> item(services.getLeftJList(), "Web Shop") != null && item(services.getLeftJList(), "Checkout") != null,
                () -> "services offered: " + onEdt(() -> services.getLeftJList().getModel().getSize()));
        // moveRight is given the list's own element found by item(), not just a string, so the
        // moved object is the one the list holds.
        SwingUtilities.invokeAndWait(() -> services.moveRight(List.of(item(services.getLeftJList(), "Web Shop"))));
        click(wizard, "Next >");
        // the user groups page: Operators are given access
        JLeftRightList groups = find(wizard, JLeftRightList.class);
        SwingUtilities.invokeAndWait(() -> groups.moveRight(List.of(item(groups.getLeftJList(), "Operators"))));
        click(wizard, "Next >");
        assertTrue(onEdt(() -> texts(wizard)).contains("Initech"), "summary: " + onEdt(() -> texts(wizard)));
        click(wizard, "Finish");
        waitFor(() -> rows(tree).contains("Initech"), () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        long id = customer("Initech").getCustomerID();
        // Attribute 76401 is the customers counterpart of 76409 used for queues; the new
        // customer's hex id must appear in Operators' access.
        waitFor(() -> access("Operators", 76401).contains(Long.toHexString(id)),
                () -> "Operators' customer access: " + access("Operators", 76401));
        CustomerManager customers = (CustomerManager) ContextFactory.getContextObject(CustomerManager.class.getName(),
                "global", new ClientApplicationContext());
        // Initech must be linked to exactly one service, the handle the explorer showed as Web
        // Shop in test 8; the list is compared for equality, not just for containing it.
        waitFor(() -> List.of(new CsModelHandle(0x10000000000001L)).equals(customers.getAssocServiceMHList(id, 0)),
                () -> "services of Initech: " + customers.getAssocServiceMHList(id, 0));

        // a sub-customer of Globex
        selectRow(tree, "Globex");
        // Globex must be selected, because the sub-customer wizard creates the child under the
        // selected customer.
        JDialog sub = open(toolBar.getButton(NewSubCustomerAction.ACTION_COMMAND));
        List<JTextField> subFields = onEdt(() -> all(sub, JTextField.class));
        type(subFields.get(0), "Globex Labs");
        type(subFields.get(1), "GLX-LAB");
        click(sub, "Next >");
        click(sub, "Next >");
        click(sub, "Next >");
        click(sub, "Finish");
        // After expanding, Globex Labs must sit directly below Globex in the tree.
        waitFor(() -> { expandAll(tree); return rows(tree).indexOf("Globex Labs") == rows(tree).indexOf("Globex") + 1; },
                () -> "customer tree rows: " + onEdt(() -> rows(tree)));

        // Initech edited: its description
        selectRow(tree, "Initech");
        // The first text field already holding Initech shows the editor was loaded from the
        // selected customer.
        JDialog editor = open(toolBar.getButton(EditCustomerAction.ACTION_COMMAND));
        assertEquals("Initech", onEdt(() -> all(editor, JTextField.class).get(0).getText()));
        SwingUtilities.invokeAndWait(() -> search(editor, JEditorPane.class).setText("Office software and staplers"));
        click(editor, "Next >");
        click(editor, "Next >");
        click(editor, "Next >");
        click(editor, "Finish");
        // The description is read from CustomerManager, so the edit is checked in the store as
        // well as in the dialog.
        waitFor(() -> "Office software and staplers".equals(customer("Initech").getDescription()),
                () -> "description: " + customer("Initech").getDescription());
    }

    /**
     * Naming the priority levels happens in a dialog launched from the customer wizard; the names
     * persist even though the wizard is cancelled afterwards.
     */
    @Test
    @Order(12)
    void thePriorityLevelsAreNamedFromTheCustomerWizard() throws Exception {
        navigation(2);
        CustomerTreeToolBar toolBar = find(pane("navigationWindow"), CustomerTreeToolBar.class);
        JDialog wizard = open(toolBar.getButton(NewCustomerAction.ACTION_COMMAND));
        AbstractButton configure = onEdt(() -> button(wizard, "Name the priority levels"));
        // every level disabled: refused
        console.answer = 0;
        DialogFiller.whenShown(ConfigPriorityPanel.class, levels -> {
            // Clicking every check box turns every level off, which the dialog refuses with the
            // message waited for below.
            for (javax.swing.JCheckBox box : all(levels, javax.swing.JCheckBox.class)) {
                box.doClick();
            }
        });
        // clickLater is used because the button opens a modal dialog and would block an
        // invokeAndWait.
        clickLater(configure);
        waitFor(() -> console.messages.stream().anyMatch(m -> m.endsWith(": Name at least one priority level.")),
                () -> "messages: " + console.messages);
        // level 2 named Bronze, level 4 Silver
        DialogFiller.whenShown(ConfigPriorityPanel.class, levels -> {
            // The comment above ties field 8 to level 2 and field 6 to level 4; Acme's priority 2
            // and Acme Europe's priority 4 should then show as Bronze and Silver.
            all(levels, JTextField.class).get(8).setText("Bronze");
            all(levels, JTextField.class).get(6).setText("Silver");
        });
        clickLater(configure);
        // Once the dialog closes, the wizard's priority combo box must offer the new names.
        javax.swing.JComboBox<?> priorities = find(wizard, javax.swing.JComboBox.class);
        waitFor(() -> item(priorities, "Bronze"), () -> "priority levels offered: " + onEdt(() -> texts(wizard)));
        // Resets the answer to -1 so that later dialogs are not answered automatically.
        console.answer = -1;
        click(wizard, "Cancel");
        // the name shows wherever a customer's priority is rendered: Acme's is 2
        JTreeTable tree = navigation(2);
        selectRow(tree, "Acme");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Customer Information");
        waitFor(() -> texts(contents).contains("Bronze"), () -> "customer details: " + onEdt(() -> texts(contents)));
        // and in the customer tree's Priority column: Acme Europe's is 4
        int priority = onEdt(() -> { for (int c = 0; c < tree.getColumnCount(); c++) { if (tree.getColumnName(c).endsWith("Priority")) { return c; } } return -1; });
        // The tree is expanded on each poll because Acme Europe is only visible under an expanded
        // Acme.
        waitFor(() -> { expandAll(tree); return List.of("Bronze", "Silver").equals(List.of(tree.getValueAt(indexOf(rows(tree), "Acme"), priority),
                tree.getValueAt(indexOf(rows(tree), "Acme Europe"), priority))); }, () -> "customer tree: " + onEdt(() -> cells(tree, priority)));
    }

    /**
     * Runs after tests 8 and 11, which still need Globex as the Checkout customer and as a parent.
     */
    @Test
    @Order(13)
    void aCustomerIsDeletedOnceTheUserConfirms() throws Exception {
        JTreeTable tree = navigation(2);
        CustomerTreeToolBar toolBar = find(pane("navigationWindow"), CustomerTreeToolBar.class);
        selectRow(tree, "Globex");
        confirm(toolBar.getButton(DeleteCustomerAction.ACTION_COMMAND), false);
        // A No changes nothing, so there is no event to wait for; the fixed pause gives an
        // unwanted delete time to show.
        Thread.sleep(500);
        assertTrue(onEdt(() -> rows(tree)).contains("Globex"));
        selectRow(tree, "Globex");
        confirm(toolBar.getButton(DeleteCustomerAction.ACTION_COMMAND), true);
        waitFor(() -> !rows(tree).contains("Globex"), () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        // customer() returns null only when no customer of that name is left in CustomerManager.
        assertNull(customer("Globex"));
    }

    /**
     * Acme Europe is deleted outside the UI while Acme's Customer List is showing, so both the
     * tree and the open list must update on their own.
     */
    @Test
    @Order(14)
    void aSubCustomerDeletedWhileItsCustomersListShowsLeavesTheList() throws Exception {
        JTreeTable tree = navigation(2);
        // Reuses the test 7 steps, which leave Acme selected with its Customer List open.
        JTable list = acmeCustomerList();
        // deleted elsewhere (another console), as the delete action does it, while Acme stays selected
        CustomerManager customers = (CustomerManager) ContextFactory.getContextObject(CustomerManager.class.getName(),
                "global", new ClientApplicationContext());
        // The test expects null back from deleteCustomer when the delete succeeds.
        assertNull(customers.deleteCustomer(customer("Acme Europe")));
        waitFor(() -> !rows(tree).contains("Acme Europe"), () -> "customer tree rows: " + onEdt(() -> rows(tree)));
        waitFor(() -> row(list, "Acme Europe") < 0, () -> "customer list: " + onEdt(() -> cells(list, 0)));
    }

    // ------------------------------------------------------------------ helpers

    /** Selects the navigation tab and returns its tree. */
    private static JTreeTable navigation(int index) throws Exception {
        // Waits for a tree because the tab's content can be built after the tab is selected.
        TabbedPane navigation = pane("navigationWindow");
        select(navigation, index);
        waitFor(() -> search(navigation, JTreeTable.class) != null, () -> "no tree in navigation tab " + index);
        return find(navigation, JTreeTable.class);
    }

    /** The tabbed pane of one of the view's three panes (a protected field of the view). */
    private static TabbedPane pane(String name) throws Exception {
        // getDeclaredField finds the field on ThreePanelConsoleView itself, and setAccessible lets
        // a protected field be read from this class.
        Field field = ThreePanelConsoleView.class.getDeclaredField(name);
        field.setAccessible(true);
        Object window = field.get(view);
        // getMethod is looked up on the window's runtime class, which must have a public
        // getContentPanel.
        return (TabbedPane) window.getClass().getMethod("getContentPanel").invoke(window);
    }

    /**
     * Selecting a tab that is already selected fires no change, so the pane would not refresh.
     * When index is current, the loop first moves to the first other enabled tab, then moves back.
     * With tabs 0 to 2 and tab 1 selected, it selects 0, which ends the loop, then selects 1. If
     * index is not current the loop does nothing.
     */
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

    /**
     * Reads column 0 as the row's name; String.valueOf turns a null cell into the text "null"
     * rather than failing.
     */
    private static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    /**
     * The row is located again inside the event thread because the tree can change between the
     * wait and the selection.
     */
    private static void selectRow(JTreeTable tree, String name) throws Exception {
        waitFor(() -> indexOf(rows(tree), name) >= 0, () -> name + " not in " + onEdt(() -> rows(tree)));
        SwingUtilities.invokeAndWait(() -> {
            int row = indexOf(rows(tree), name);
            // Clearing first makes the new selection a change even if the same row was selected
            // before.
            tree.clearSelection();
            tree.setRowSelectionInterval(row, row);
        });
        // The panes follow a selection only after a delay, so callers sleep at least that long
        // before reading them.
        Thread.sleep(CONTEXT_DELAY);
    }

    /** The explorer row of the model (the explorer's node names are another job's). */
    private static int rowOf(JTreeTable tree, CsModelHandle mh) {
        // Explorer nodes may be TreeTableNode wrappers; the data node inside them is compared by
        // its user object with the handle, and -1 means no row holds it.
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
            Object data = node instanceof com.rendato.spectrum.app.util.treetable.TreeTableNode
                ? ((com.rendato.spectrum.app.util.treetable.TreeTableNode) node).getDataNode() : node;
            if (data instanceof javax.swing.tree.DefaultMutableTreeNode && mh.equals(((javax.swing.tree.DefaultMutableTreeNode) data).getUserObject())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the details view's sub-view of that title with the button that follows its title. */
    private static void expand(Container pane, String title) throws Exception {
        // The last showing label with that exact title wins. The first AbstractButton after it
        // among the label's siblings is clicked, and nothing is clicked if no button follows.
        SwingUtilities.invokeAndWait(() -> {
            JLabel label = null;
            for (JLabel l : all(pane, JLabel.class)) {
                if (title.equals(l.getText()) && l.isShowing()) {
                    label = l;
                }
            }
            Component[] siblings = label.getParent().getComponents();
            for (int i = java.util.Arrays.asList(siblings).indexOf(label) + 1; i < siblings.length; i++) {
                if (siblings[i] instanceof AbstractButton) {
                    ((AbstractButton) siblings[i]).doClick();
                    return;
                }
            }
        });
    }

    /** The row of that name (the explorer may follow a landscape's name with its handle). */
    private static int indexOf(List<String> rows, String name) {
        // Matches a row equal to the name, or the name followed by " (", so "Local" matches "Local
        // (x)" but not "Localhost"; the first match wins and -1 means none.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).equals(name) || rows.get(i).startsWith(name + " (")) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the labels and text fields showing in the component. */
    private static List<String> texts(Component c) {
        // Gathers texts depth first in component order. Hidden components add nothing, because a
        // child of a hidden container is not showing either.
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

    /** Clicks the button (from outside the event thread, as it may open a modal dialog) and returns the dialog it opens. */
    private static JDialog open(AbstractButton button) throws Exception {
        // Windows are listed before the click so the new dialog can be told apart from ones
        // already open.
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        // invokeLater lets a modal dialog's doClick block the event queue without blocking this
        // thread.
        SwingUtilities.invokeLater(button::doClick);
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only new, showing JDialogs are taken, and message and question boxes (those
                // holding a JOptionPane) are skipped; if several match, the last listed wins.
                if (w instanceof JDialog && w.isShowing() && !before.contains(w) && search(w, javax.swing.JOptionPane.class) == null) {
                    dialog.set((JDialog) w);
                }
            }
            return dialog.get() != null;
        }, () -> "no dialog opened");
        return dialog.get();
    }

    private static void type(JTextField field, String text) throws Exception {
        // setText on the event thread fires the field's document listeners, as typing would, so
        // the wizard revalidates its Next button.
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    /**
     * Asks QueueManager on each call rather than caching, so the result reflects the latest store;
     * it returns the first queue with that exact name, or null.
     */
    private static AlertQueue queue(String name) throws Exception {
        QueueManager manager = (QueueManager) ContextFactory.getContextObject(QueueManager.ATTRIBUTE_NAME,
                QueueManager.ATTRIBUTE_SCOPE, new ClientApplicationContext());
        for (AlertQueue q : manager.getAllQueues()) {
            if (q.getQueueName().equals(name)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Same lookup for customers through CustomerManager: the first exact name match, or null.
     */
    private static Customer customer(String name) throws Exception {
        CustomerManager manager = (CustomerManager) ContextFactory.getContextObject(CustomerManager.class.getName(),
                "global", new ClientApplicationContext());
        for (Customer c : manager.getAllCustomers()) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The list's item shown as that text. */
    private static Object item(javax.swing.JList<?> list, String text) {
        // Compares the elements' String.valueOf forms and returns the element itself, or null when
        // none matches.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (text.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                return list.getModel().getElementAt(i);
            }
        }
        return null;
    }

    /**
     * The boolean form for combo boxes, so it can serve directly as a waitFor condition.
     */
    private static boolean item(javax.swing.JComboBox<?> box, String text) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (text.equals(String.valueOf(box.getItemAt(i)))) {
                return true;
            }
        }
        return false;
    }

    /** A group's access list (attribute 76409: alert queues, 76401: customers) as the client knows it. */
    private static String access(String group, int attrID) throws Exception {
        // String.valueOf turns a missing attribute into "null", which contains no hex id, so the
        // wait keeps polling.
        ClientGlobalSecurityManager security = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", new ClientApplicationContext());
        return String.valueOf(security.getGroups().get(group).getValueByAttrID(attrID));
    }

    /** Clicks the button, which asks a question, and has the dialog closer answer it Yes or No. */
    private static void confirm(AbstractButton button, boolean yes) throws Exception {
        // The question counts as asked once console.messages grows past its size before the click.
        int asked = console.messages.size();
        // 0 answers Yes and 1 answers No; the answer is set before the click so it is ready when
        // the dialog appears, and reset to -1 afterwards.
        console.answer = yes ? 0 : 1;
        clickLater(button);
        waitFor(() -> console.messages.size() > asked, () -> "no question asked");
        console.answer = -1;
    }

    /** The landscape's alarm list, in the contents pane of the explorer. */
    private static JTable alarmList() throws Exception {
        // The explorer's Local row has an Alarms tab in the contents pane; the wait ensures at
        // least one alarm has loaded before a test picks one.
        JTreeTable explorer = navigation(0);
        selectRow(explorer, "Local");
        TabbedPane contents = pane("contentsWindow");
        selectTab(contents, "Alarms");
        JTable alarms = find(contents, JTable.class);
        waitFor(() -> alarms.getRowCount() > 0, () -> "no alarms");
        return alarms;
    }

    private static void selectAlarm(JTable alarms, String title) throws Exception {
        // Waits for the alarm row, reselects it from a cleared selection, then sleeps so the
        // details pane can follow.
        waitFor(() -> row(alarms, title) >= 0, () -> title + " not among the alarms");
        SwingUtilities.invokeAndWait(() -> {
            alarms.clearSelection();
            alarms.setRowSelectionInterval(row(alarms, title), row(alarms, title));
        });
        Thread.sleep(CONTEXT_DELAY);
    }

    /** Selects the pane's tab of that title once the pane shows it. */
    private static void selectTab(TabbedPane pane, String title) throws Exception {
        // Tabs come and go with the selection, so the title must be present before its index is
        // taken; select() then forces the change even when that tab is already current.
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

    /**
     * getRowCount is read again on each pass, so rows revealed by expanding are visited in the
     * same loop and deeper levels open as well.
     */
    private static void expandAll(JTreeTable tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
}
