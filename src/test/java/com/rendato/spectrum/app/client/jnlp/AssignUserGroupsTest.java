/*
 * Drives the customer wizard against the sample data and checks the result in the client's global
 * security manager. The static console and view come from the one start in openConsole and serve
 * every call. editGroups selects the customer in the navigation's customer tree, opens its wizard
 * and returns the groups list on the user groups page. finish must follow, since it finds the
 * wizard as that list's window and ends it. access then reads the group's access value, which
 * reaches the client later and so is polled through waitFor.
 */
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.client.customer.CustomerTreeToolBar;
import com.ca.sam.client.customer.EditCustomerAction;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * User groups given and taken access to a customer on the user groups page of the customer
 * wizard (Edit on the customer tree's tool bar), behind the console's licence check.
 */
@Timeout(240)
class AssignUserGroupsTest {

    /**
     * Id of Globex as it appears inside a group's access value; the test checks that value for it
     * with contains, not equality.
     */
    private static final String GLOBEX = "13800000000022";
    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * Operators moved to the allowed groups get Globex; shown allowed when Globex is edited again,
     * moved back they lose it. Administrators (access to every customer, "*") stay so when moved back.
     */
    @Test
    void groupsAreGivenAndTakenAccessToACustomer() throws Exception {
        JLeftRightList groups = editGroups("Globex");
        // Before any change only *Administrators is on the allowed (right) side, so this also pins
        // the data file's starting state.
        assertEquals(List.of("*Administrators"), items(groups.getRightJList()));
        // moveRight takes the model elements, not their texts, and runs on the event thread like
        // other Swing changes here.
        SwingUtilities.invokeAndWait(() -> groups.moveRight(elements(groups.getLeftJList(), "Operators")));
        finish(groups);
        waitFor(() -> access("Operators").contains(GLOBEX), () -> "Operators' access: " + access("Operators"));

        JLeftRightList again = editGroups("Globex");
        waitFor(() -> items(again.getRightJList()).contains("Operators"), () -> "allowed: " + items(again.getRightJList()));
        // *Administrators is moved back along with Operators, so the final check shows that its
        // "*" access survives being taken off the list.
        SwingUtilities.invokeAndWait(() -> again.moveLeft(elements(again.getRightJList(), "Operators", "*Administrators")));
        finish(again);
        waitFor(() -> !access("Operators").contains(GLOBEX), () -> "Operators' access: " + access("Operators"));
        // Exact match: after the move back the value must still be ADMIN and nothing else.
        assertEquals("ADMIN", access("Administrators"));
    }

    /** Opens the customer's wizard from the tool bar's Edit and goes on to its user groups page. */
    private static JLeftRightList editGroups(String customer) throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        // Tab index 2 must be the one holding the customer tree; the wait below fails with "no
        // customer tree" if it is not.
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(2));
        waitFor(() -> search(navigation, CustomerTreeToolBar.class) != null, () -> "no customer tree");
        JTreeTable tree = find(navigation, JTreeTable.class);
        // The row search runs inside waitFor so it retries until the tree has loaded its rows;
        // selecting the row is what the tool bar's Edit button acts on.
        waitFor(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (customer.equals(String.valueOf(tree.getValueAt(i, 0)))) {
                    tree.setRowSelectionInterval(i, i);
                    return true;
                }
            }
            return false;
        }, () -> customer + " not in the customer tree");
        Thread.sleep(1000); // the tool bar follows the selection later
        clickLater(find(navigation, CustomerTreeToolBar.class).getButton(EditCustomerAction.ACTION_COMMAND));
        JDialog wizard = waitForWindow(JDialog.class);
        // Two Next steps lead from the wizard's first page to the user groups page; the wait
        // confirms the list is there.
        click(wizard, "Next >");
        click(wizard, "Next >");
        waitFor(() -> search(wizard, JLeftRightList.class) != null, () -> "no user groups page");
        return find(wizard, JLeftRightList.class);
    }

    private static void finish(JLeftRightList groups) throws Exception {
        // Works only on a list inside the wizard that editGroups opened, which is a JDialog.
        JDialog wizard = (JDialog) SwingUtilities.getWindowAncestor(groups);
        click(wizard, "Next >");
        click(wizard, "Finish");
        waitFor(() -> !wizard.isShowing(), () -> "wizard still open");
    }

    /**
     * Texts of all model elements in model order; an empty model gives an empty list.
     */
    private static List<String> items(JList<?> list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return items;
    }

    /** The list's elements shown as the texts. */
    private static List<Object> elements(JList<?> list, String... texts) {
        // Keeps the model's own objects because moveRight and moveLeft want elements. Order
        // follows the model, not the texts argument, and texts with no match are skipped.
        List<Object> found = new ArrayList<Object>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (List.of(texts).contains(String.valueOf(list.getModel().getElementAt(i)))) {
                found.add(list.getModel().getElementAt(i));
            }
        }
        return found;
    }

    /** The group's access to customers (attribute 76401) as the client knows it. */
    private static String access(String group) throws Exception {
        // A new ClientApplicationContext is enough to reach the "global" scope object, the same
        // one the console updated.
        ClientGlobalSecurityManager security = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", new ClientApplicationContext());
        // String.valueOf turns a missing attribute into "null" rather than throwing, so a failed
        // wait shows it in its message.
        return String.valueOf(security.getGroups().get(group).getValueByAttrID(76401));
    }
}
