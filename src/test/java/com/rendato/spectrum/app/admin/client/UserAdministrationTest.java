package com.rendato.spectrum.app.admin.client;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.admin.client.access.AccessAlertQueuesGroupsTabPanel;
import com.rendato.spectrum.app.admin.client.access.AccessCustomersGroupsTabPanel;
import com.rendato.spectrum.app.admin.client.access.AccessGroupsTabPanel;
import com.rendato.spectrum.app.admin.client.details.UserFieldPanel;
import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.CreateGroupDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.DeleteUserAction;
import com.rendato.spectrum.app.admin.client.hierarchy.NewGroupAction;
import com.rendato.spectrum.app.admin.client.hierarchy.NewUserAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.admin.client.hierarchy.UsersTabPanel;
import com.rendato.spectrum.app.admin.client.hierarchy.UsersTreeModel;
import com.rendato.spectrum.app.admin.client.list.UserListTabPanel;
import com.rendato.spectrum.app.admin.client.privileges.PrivilegeTabPanel;
import com.rendato.spectrum.app.admin.client.privileges.SetPrivilegesDialog;
import com.rendato.spectrum.app.admin.client.util.PrivilegesTable;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.jnlp.DialogFiller;
import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.details.ModelDetailsTabPanel;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTreeTabPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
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
 * User administration in the console view behind its licence check, against the server
 * stand-in with the sample data: the users tab, the user list and the details tabs the console's
 * panes build, their tool bars and dialogs; then the client's global security manager and the users
 * tree model the users tab starts, whose changes must come back through the security feed.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserAdministrationTest {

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

    @Test
    @Order(1)
    void theUsersTabsShowAGroupItsMembersAndItsPrivileges() throws Exception {
        UsersTabPanel usersTab = tab(UsersTabPanel.class);
        JTable tree = find(usersTab, JTable.class);
        waitFor(() -> { expandAll((JTreeTable) tree); return column(tree).containsAll(List.of("Operators", "operator")); },
                () -> "users tree: " + onEdt(() -> column(tree)));
        // A group selected: its members listed
        select(tree, "Operators");
        UserListTabPanel list = tab(UserListTabPanel.class);
        JTable members = find(list, JTable.class);
        waitFor(() -> column(members).equals(List.of("operator")), () -> "members: " + onEdt(() -> column(members)));
        // From the users tab's tool bar: directory users searched by department, one added to the group
        console.answer = 0;
        List<String> offered = new ArrayList<String>();
        DialogFiller.whenShown(JRadioButton.class, search -> {
            all(search, JRadioButton.class).get(1).doClick();
            all(search, JComboBox.class).get(0).setSelectedItem("Department");
            search(search, JTextField.class).setText("Network");
            DialogFiller.whenShown(JTable.class, pick -> {
                JTable directory = search(pick, JTable.class);
                offered.addAll(column(directory));
                directory.setRowSelectionInterval(0, 0);
            });
        });
        clickLater(action(usersTab, NewUserAction.class));
        UsersTreeModel users = usersTab.getUsersTreeModel();
        waitFor(() -> paths(users).contains("Operators/bjones"), () -> "tree: " + onEdt(() -> paths(users)));
        assertEquals(List.of("bjones"), offered);

        // The selected group's details (the user list's context): its maximum logins written
        TabPanel details = tab(ModelDetailsTabPanel.class);
        waitFor(() -> search(details, UserFieldPanel.class) != null, () -> "no user details shown");
        // the panel's model, which its cells' editors write through
        java.lang.reflect.Field modelField = com.rendato.spectrum.app.topo.client.table.JRefreshableFieldPanel.class.getDeclaredField("model");
        modelField.setAccessible(true);
        Model detailsModel = (Model) modelField.get(find(details, UserFieldPanel.class));
        detailsModel.setValueByAttrID(76414, "4");
        ClientGlobalSecurityManager security = security();
        waitFor(() -> Integer.valueOf(4).equals(security.getGroups().get("Operators").getValueByAttrID(76414)),
                () -> "maximum logins of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76414));

        // A member selected in the list: its privileges, from its group's licence set
        SwingUtilities.invokeAndWait(() -> members.setRowSelectionInterval(0, 0));
        PrivilegeTabPanel privilegesTab = tab(PrivilegeTabPanel.class);
        waitFor(() -> { JTable p = search(privilegesTab, JTable.class); expandAll((JTreeTable) p);
                        return column(p).containsAll(List.of("Operator", "Clear alarms")); },
                () -> "privileges: " + onEdt(() -> column(search(privilegesTab, JTable.class))));

        // From the tool bar: the new group dialog; OK with no privilege chosen is refused
        // with a message, then a privilege ticked and the group created
        clickLater(action(usersTab, NewGroupAction.class));
        CreateGroupDialog dialog = waitForWindow(CreateGroupDialog.class);
        SwingUtilities.invokeAndWait(() -> search(dialog, JTextField.class).setText("Night Shift"));
        SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
        String noPrivilege = ResourceManager.getString(CreateGroupDialog.class, "noPrivErr");
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains(noPrivilege)), () -> "messages: " + console.messages);
        JTable choices = find(dialog, JTreeTable.class);
        tick(choices, "Clear alarms", JTristateCheckBox.SELECTED);
        SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
        waitFor(() -> { expandAll((JTreeTable) tree); return column(tree).contains("Night Shift"); },
                () -> "users tree: " + onEdt(() -> column(tree)));

        // A user copied and pasted into the new group moves there (confirmed)
        move("operator", "Night Shift", usersTab, tree);
        waitFor(() -> paths(users).contains("Night Shift/operator"), () -> "tree: " + onEdt(() -> paths(users)));
        // A group with a member cannot be deleted; once empty, it is deleted after the confirmation
        select(tree, "Night Shift");
        assertFalse(onEdt(() -> action(usersTab, DeleteUserAction.class).isEnabled()), "delete of a group with members");
        // By drag and drop: dropped on its own group, refused; dragged onto Operators, moved back (confirmed)
        assertFalse(drag("operator", "Night Shift", tree), "a drop on the user's own group");
        assertTrue(drag("operator", "Operators", tree), "the drop on Operators refused");
        waitFor(() -> paths(users).contains("Operators/operator"), () -> "tree: " + onEdt(() -> paths(users)));
        select(tree, "Night Shift");
        clickLater(action(usersTab, DeleteUserAction.class));
        waitFor(() -> !paths(users).contains("Night Shift"), () -> "tree: " + onEdt(() -> paths(users)));

        // The root selected, the user list shows the groups; a group's privileges edited
        select(tree, "Users");
        waitFor(() -> column(members).contains("Operators"), () -> "groups: " + onEdt(() -> column(members)));
        SwingUtilities.invokeAndWait(() -> members.setRowSelectionInterval(column(members).indexOf("Operators"),
                                                                           column(members).indexOf("Operators")));
        tab(PrivilegeTabPanel.class);
        JButton edit = onEdt(() -> (JButton) button(privilegesTab, StandardLabels.ADD + " / " + StandardLabels.REMOVE + "..."));
        // the tab is on Operators once the selection has reached it (until then it keeps the group shown before)
        java.lang.reflect.Field shown = PrivilegeTabPanel.class.getDeclaredField("contextName");
        shown.setAccessible(true);
        waitFor(() -> "Operators".equals(shown.get(privilegesTab)) && edit.isEnabled(), () -> "the privileges of Operators cannot be edited");
        clickLater(edit);
        SetPrivilegesDialog setPrivileges = waitForWindow(SetPrivilegesDialog.class);
        JTable granted = find(setPrivileges, JTreeTable.class);
        tick(granted, "Clear alarms", JTristateCheckBox.NOT_SELECTED);
        SwingUtilities.invokeLater(() -> button(setPrivileges, StandardLabels.OK).doClick());
        waitFor(() -> "<common><Operator/></common>".equals(security.getGroups().get("Operators").getValueByAttrID(76405)),
                () -> "privileges of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76405));

        // A service chosen in the explorer; its pop-up's Add Access... offers the groups (no
        // users), and Operators picked get access to it
        JTable explorer = find(tab(ExplorerTreeTabPanel.class), JTable.class);
        select(explorer, "Web Shop");
        clickLater(popupItem(explorer, "Add Access..."));
        SelectUserDialog groups = waitForWindow(SelectUserDialog.class);
        JTable offeredGroups = find(groups, JTreeTable.class);
        select(offeredGroups, "Operators");
        assertFalse(onEdt(() -> column(offeredGroups)).contains("operator"), "users offered: " + onEdt(() -> column(offeredGroups)));
        SwingUtilities.invokeAndWait(() -> button(groups, StandardLabels.OK).doClick());
        waitFor(() -> "10000000000001".equals(security.getGroups().get("Operators").getValueByAttrID(76404)),
                () -> "access of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76404));
        // the group's access tab lists the service by name and type
        tab(UsersTabPanel.class);
        select(tree, "Users");
        waitFor(() -> column(members).contains("Operators"), () -> "groups: " + onEdt(() -> column(members)));
        select(members, "Operators");
        TabPanel access = tab(AccessGroupsTabPanel.class);
        waitFor(() -> { JTable t = search(access, JTable.class); return t != null && t.getRowCount() == 1
                        && "Web Shop".equals(t.getValueAt(0, 0)) && "Service".equals(t.getValueAt(0, 1)); },
                () -> "services of Operators: " + onEdt(() -> { JTable t = search(access, JTable.class);
                                                             return t == null ? null : cells(t, 0) + " " + cells(t, 1); }));
        // then access to every service (confirmed)
        JButton allAccess = onEdt(() -> (JButton) button(access, ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess")));
        waitFor(() -> allAccess.isEnabled(), () -> "no access can be given to Operators");
        clickLater(allAccess);
        waitFor(() -> "ADMIN".equals(security.getGroups().get("Operators").getValueByAttrID(76404)),
                () -> "access of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76404));

        // the alert queues of the group by name, one removed (confirmed); every customer granted
        TabPanel queues = tab(AccessAlertQueuesGroupsTabPanel.class);
        waitFor(() -> { JTable t = search(queues, JTable.class); return t != null && List.of("Database alarms").equals(column(t)); },
                () -> "queues of Operators: " + onEdt(() -> { JTable t = search(queues, JTable.class); return t == null ? null : column(t); }));
        SwingUtilities.invokeAndWait(() -> search(queues, JTable.class).setRowSelectionInterval(0, 0));
        clickLater(onEdt(() -> button(queues, StandardLabels.REMOVE)));
        waitFor(() -> "".equals(security.getGroups().get("Operators").getValueByAttrID(76409)),
                () -> "queue access of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76409));
        TabPanel customers = tab(AccessCustomersGroupsTabPanel.class);
        clickLater(onEdt(() -> button(customers, ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "allAccess"))));
        waitFor(() -> "ADMIN".equals(security.getGroups().get("Operators").getValueByAttrID(76401)),
                () -> "customer access of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76401));
        // the customers tab follows the update: all access shows as a message, no longer as a list
        waitFor(() -> search(customers, JTable.class) == null, () -> "customers of Operators still listed");

        // Another user's preferences, from the users tree's pop-up Edit Preferences...
        tab(UsersTabPanel.class);
        select(tree, "operator");
        clickLater(popupItem(tree, "Edit Preferences..."));
        PreferenceDialog prefs = waitForWindow(PreferenceDialog.class);
        JTable prefTable = find(prefs, JTreeTable.class);
        String delay = ResourceManager.getString(PreferenceDialog.class, "tooltipDelay");
        select(prefTable, delay);
        assertTrue(onEdt(() -> all(prefs, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("operator"))));
        // copying preferences to another user: nothing selected is refused
        SwingUtilities.invokeAndWait(() -> prefTable.clearSelection());
        clickLater(button(prefs, StandardLabels.EXPORT + "..."));
        String noExport = ResourceManager.getString(PreferenceDialog.class, "noExport");
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains(noExport)), () -> "messages: " + console.messages);
        // ... and so is a confirmation with every preference unticked
        select(prefTable, delay);
        java.awt.event.AWTEventListener untick = e -> {
            if (e.getSource() instanceof javax.swing.JCheckBox && ((javax.swing.JCheckBox) e.getSource()).isShowing()
                    && SwingUtilities.getAncestorOfClass(javax.swing.JOptionPane.class, (java.awt.Component) e.getSource()) != null) {
                ((javax.swing.JCheckBox) e.getSource()).setSelected(false);
            }
        };
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(untick, java.awt.AWTEvent.HIERARCHY_EVENT_MASK);
        clickLater(button(prefs, StandardLabels.EXPORT + "..."));
        waitFor(() -> console.messages.stream().filter(m -> m.contains(noExport)).count() == 2, () -> "messages: " + console.messages);
        java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(untick);
        // operator's tooltip delay set to 25 and exported (confirmed) to bjones
        select(prefTable, delay);
        waitFor(() -> all(prefs, JTextField.class).stream().anyMatch(f -> f.isShowing() && "10".equals(f.getText())), () -> "no editor of the delay");
        SwingUtilities.invokeAndWait(() -> all(prefs, JTextField.class).stream().filter(f -> f.isShowing() && "10".equals(f.getText()))
                                                                     .forEach(f -> f.setText("25")));
        clickLater(button(prefs, StandardLabels.EXPORT + "..."));
        // The export's picker: a user and another group picked together
        SelectUserDialog targets = waitForWindow(SelectUserDialog.class);
        JTable picker = find(targets, JTreeTable.class);
        select(picker, "bjones");
        SwingUtilities.invokeAndWait(() -> {
            picker.addRowSelectionInterval(column(picker).indexOf("Administrators"), column(picker).indexOf("Administrators"));
            button(targets, StandardLabels.OK).doClick();
        });
        // (copied unlocked, as operator's was: bjones may change it)
        waitFor(() -> "25".equals(delayOf("User:bjones").getText()) && !"true".equals(delayOf("User:bjones").getAttributeValue("locked"))
                && "25".equals(delayOf("UserGroup:Administrators").getText()),
                () -> "preferences of bjones: " + new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:bjones")));
        SwingUtilities.invokeAndWait(() -> button(prefs, StandardLabels.CANCEL).doClick());
        // bjones's own preferences list the exported one under its label
        select(tree, "bjones");
        clickLater(popupItem(tree, "Edit Preferences..."));
        PreferenceDialog exported = waitForWindow(PreferenceDialog.class);
        JTable exportedTable = find(exported, JTreeTable.class);
        waitFor(() -> {
            expandAll(exportedTable);
            return column(exportedTable).contains(delay);
        }, () -> "preferences of bjones: " + column(exportedTable));
        SwingUtilities.invokeAndWait(() -> button(exported, StandardLabels.CANCEL).doClick());

        // A picker with no one to offer says so and closes: Add Access once every group
        // has access to every service (Administrators given it here)
        tab(UsersTabPanel.class);
        select(tree, "Users");
        select(members, "Administrators");
        TabPanel adminAccess = tab(AccessGroupsTabPanel.class);
        clickLater(onEdt(() -> button(adminAccess, ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess"))));
        waitFor(() -> "ADMIN".equals(security.getGroups().get("Administrators").getValueByAttrID(76404)),
                () -> "access of Administrators: " + security.getGroups().get("Administrators").getValueByAttrID(76404));
        select(find(tab(ExplorerTreeTabPanel.class), JTable.class), "Web Shop");
        clickLater(popupItem(explorer, "Add Access..."));
        String noUsers = ResourceManager.getString(SelectUserDialog.class, "noUsers");
        waitFor(() -> console.messages.stream().anyMatch(m -> m.contains(noUsers)), () -> "messages: " + console.messages);
        assertFalse(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof SelectUserDialog && w.isShowing())),
                    "the empty picker stays open");
    }

    @Test
    @Order(2)
    void usersAndGroupsAreAdministeredThroughTheSecurityFeed() throws Exception {
        UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
            "com.rendato.UserSecurityManager", "global", console.context);
        assertTrue(userSec.hasPrivilege("admin", "manage-users"), "admin manages users");
        ClientGlobalSecurityManager gsm = security();
        // The users tab's tree: the groups and their users
        UsersTreeModel tree = tab(UsersTabPanel.class).getUsersTreeModel();
        waitFor(() -> paths(tree).containsAll(List.of("Administrators/admin", "Operators/operator")),
                () -> "tree: " + onEdt(() -> paths(tree)));

        // Directory users found by a filter and added to a group; an unknown one refused
        List<Model> found = gsm.getAllGlobalUsers(new AttributeFilterAttrNode(3, "Operations", "equals"), null, null);
        assertEquals(List.of("jsmith", "mlee"), names(found, 1));
        assertEquals(List.of(), gsm.addGlobalUsersToGroup(Arrays.asList("jsmith", "mlee"), "Operators"));
        waitFor(() -> paths(tree).containsAll(List.of("Operators/jsmith", "Operators/mlee")),
                () -> "tree: " + onEdt(() -> paths(tree)));
        assertEquals(List.of("No directory user nobody"), gsm.addGlobalUsersToGroup(List.of("nobody"), "Operators"));

        // A group with a licence set and privileges; one without a name refused
        assertEquals("A group needs a name", gsm.createGroup(group("", "Operator")));
        assertNull(gsm.createGroup(group("Network Team", "Operator")));
        waitFor(() -> paths(tree).contains("Network Team"), () -> "tree: " + onEdt(() -> paths(tree)));
        assertEquals(java.util.Set.of("Operator"), gsm.getGroupLicenses().get("Network Team"));

        // A user pasted into another group moves there
        assertEquals(List.of(), gsm.addUsersToGroup(List.of("jsmith"), "Network Team"));
        waitFor(() -> paths(tree).contains("Network Team/jsmith") && !paths(tree).contains("Operators/jsmith"),
                () -> "tree: " + onEdt(() -> paths(tree)));

        // Maximum logins of a user; a licence set that does not exist refused
        assertEquals("No licence set Gold for Network Team", gsm.writeUserOrGroup("Network Team", 76408, "Gold", false));
        assertNull(gsm.writeUserOrGroup("mlee", 76414, 3, true));
        waitFor(() -> Integer.valueOf(3).equals(gsm.getUsers().get("mlee").getValueByAttrID(76414)),
                () -> "max logins: " + gsm.getUsers().get("mlee"));

        // The group's privileges, shown in the privileges table of its licence set
        assertEquals("Unreadable privileges: <common>", gsm.updateUserOrGroupPrivs("Network Team", "<common>", false));
        String privs = "<alarm-manager><AlarmClear/></alarm-manager><common><Operator/></common>";
        assertNull(gsm.updateUserOrGroupPrivs("Network Team", privs, false));
        waitFor(() -> privs.equals(gsm.getGroups().get("Network Team").getValueByAttrID(76405)),
                () -> "privileges: " + gsm.getGroups().get("Network Team"));
        String shown = onEdt(() -> {
            PrivilegesTable table = new PrivilegesTable(console.context, "table-privs-config.xml", List.of("Operator"));
            table.setSelectedPrivileges(privs, "Network Team");
            return table.getSelectedPrivileges();
        });
        assertTrue(shown.contains("<AlarmClear/>") && shown.contains("<Operator/>"), shown);

        // The group's access to a service
        assertNull(gsm.updateUserOrGroupAccess(new CsModelHandle(0x10000000000001L), false, "Network Team",
                                               "10000000000001", false, 76404));
        waitFor(() -> "10000000000001".equals(gsm.getGroups().get("Network Team").getValueByAttrID(76404)),
                () -> "access: " + gsm.getGroups().get("Network Team"));
        // A user's access cleared (no group of the user's name to take admin flags from)
        assertNull(gsm.updateUserOrGroupAccess(new CsModelHandle(0x10000000000001L), true, "mlee", "", true, 76404));

        // A group with users is kept; its user removed, then the group deleted
        assertEquals(List.of("Group Network Team still has users"), gsm.deleteGroups(List.of("Network Team")));
        assertEquals(List.of(), gsm.removeUsers(List.of("jsmith")));
        assertEquals(List.of(), gsm.deleteGroups(List.of("Network Team")));
        waitFor(() -> !paths(tree).contains("Network Team") && !paths(tree).contains("Network Team/jsmith"),
                () -> "tree: " + onEdt(() -> paths(tree)));
    }

    /** The console's tab panel of the type, its tab selected once its pane holds it. */
    private static <T extends TabPanel> T tab(Class<T> type) throws Exception {
        waitFor(() -> !all(view, type).isEmpty(), () -> "no " + type.getSimpleName() + " in the console");
        T panel = onEdt(() -> all(view, type).get(0));
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, panel);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (SwingUtilities.isDescendingFrom(panel, tabs.getComponentAt(i))) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        waitFor(panel::isShowing, () -> type.getSimpleName() + " not shown");
        return panel;
    }

    /** The tooltip delay of a preference level ("User:name", "UserGroup:name") as the stand-in stores it. */
    private static org.jdom.Element delayOf(String level) throws Exception {
        return console.server.getStore().getPreferences(level).getRootElement().getChild("common").getChild("tooltip-delay");
    }

    private static ClientGlobalSecurityManager security() throws Exception {
        return (ClientGlobalSecurityManager) ContextFactory.getContextObject(
            "com.rendato.ClientGlobalSecurityManager", "global", console.context);
    }

    private static void select(JTable tree, String row) throws Exception {
        waitFor(() -> { expandAll(tree); return column(tree).contains(row); }, () -> "no row " + row);
        // clicked afresh: the tool bar follows the node as it is now
        SwingUtilities.invokeAndWait(() -> tree.clearSelection());
        SwingUtilities.invokeAndWait(() -> tree.setRowSelectionInterval(column(tree).indexOf(row), column(tree).indexOf(row)));
        Thread.sleep(1000); // the panes follow a selection after half a second (TabbedPane), as a user waits
    }

    /** The item of the row's pop-up menu, opened by a right click on the selected row. */
    private static JMenuItem popupItem(JTable table, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                java.awt.event.InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                all(w, JMenuItem.class).stream().filter(i -> i.isShowing() && i.isEnabled() && text.equals(i.getText())).forEach(item::set);
            }
            return item.get() != null;
        }, () -> "no pop-up item " + text);
        return item.get();
    }

    /** Copies the user and pastes it onto the group with the tool bar; the closer confirms the move. */
    private static void move(String user, String group, UsersTabPanel usersTab, JTable tree) throws Exception {
        select(tree, user);
        SwingUtilities.invokeAndWait(() -> action(usersTab, CopyUsersAction.class).doClick());
        select(tree, group);
        clickLater(action(usersTab, PasteUsersAction.class));
    }

    /**
     * Drags the user's row onto the group's row through the tree's own drag gesture listener and
     * drop target, as a mouse drag reaches them; whether the drop was accepted.
     */
    private static boolean drag(String user, String group, JTable tree) throws Exception {
        AtomicReference<java.awt.datatransfer.Transferable> dragged = new AtomicReference<java.awt.datatransfer.Transferable>();
        AtomicReference<Boolean> accepted = new AtomicReference<Boolean>();
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Rectangle from = tree.getCellRect(column(tree).indexOf(user), 0, true);
            java.awt.Point origin = new java.awt.Point(from.x + 5, from.y + from.height / 2);
            java.awt.dnd.DragGestureRecognizer gesture = new java.awt.dnd.DragGestureRecognizer(
                java.awt.dnd.DragSource.getDefaultDragSource(), tree, java.awt.dnd.DnDConstants.ACTION_COPY) {
                protected void registerListeners() { }
                protected void unregisterListeners() { }
            };
            ((java.awt.dnd.DragGestureListener) tree).dragGestureRecognized(new java.awt.dnd.DragGestureEvent(gesture,
                java.awt.dnd.DnDConstants.ACTION_COPY, origin, List.of(new java.awt.event.MouseEvent(tree,
                    java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, origin.x, origin.y, 1, false))) {
                public void startDrag(java.awt.Cursor c, java.awt.Image i, java.awt.Point o, java.awt.datatransfer.Transferable t,
                                      java.awt.dnd.DragSourceListener l) {
                    dragged.set(t);
                }
            });
        });
        assertTrue(dragged.get() != null, user + " cannot be dragged");
        SwingUtilities.invokeLater(() -> {
            java.awt.Rectangle to = tree.getCellRect(column(tree).indexOf(group), 0, true);
            java.awt.dnd.DropTarget target = tree.getDropTarget();
            target.drop(new java.awt.dnd.DropTargetDropEvent(target.getDropTargetContext(), new java.awt.Point(to.x + 40, to.y + to.height / 2),
                                                            java.awt.dnd.DnDConstants.ACTION_COPY, java.awt.dnd.DnDConstants.ACTION_COPY) {
                public java.awt.datatransfer.Transferable getTransferable() { return dragged.get(); }
                public void acceptDrop(int action) { accepted.set(true); }
                public void rejectDrop() { accepted.set(false); }
            });
        });
        waitFor(() -> accepted.get() != null, () -> "the drop on " + group + " not answered");
        return accepted.get();
    }

    /** Clicks the Enabled check box of the privilege row until it shows the state. */
    private static void tick(JTable privileges, String row, Object state) throws Exception {
        waitFor(() -> { expandAll(privileges); return column(privileges).contains(row); },
                () -> "privileges offered: " + onEdt(() -> column(privileges)));
        int enabled = onEdt(() -> privileges.getColumnModel().getColumnIndex("com.rendato.spectrum.app.admin.client.EnabledColumn"));
        for (int i = 0; i < 3 && !state.equals(onEdt(() -> privileges.getValueAt(column(privileges).indexOf(row), enabled))); i++) {
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(privileges.editCellAt(column(privileges).indexOf(row), enabled), "Enabled cannot be edited");
                ((javax.swing.AbstractButton) privileges.getEditorComponent()).doClick();
            });
        }
        assertEquals(state, onEdt(() -> privileges.getValueAt(column(privileges).indexOf(row), enabled)));
    }

    /** The tool bar button of the tab whose action is of the class. */
    private static JButton action(Container tab, Class<?> type) {
        for (JButton b : all(tab, JButton.class)) {
            if (type.isInstance(b.getAction())) {
                return b;
            }
        }
        return null;
    }

    private static List<String> column(JTable table) {
        return cells(table, 0);
    }

    private static void expandAll(JTable tree) {
        for (int i = 0; tree instanceof JTreeTable && i < tree.getRowCount(); i++) {
            ((JTreeTable) tree).expandRow(i);
        }
    }

    /** A group as the new group dialog builds it: name, privileges and licence set. */
    private static Model group(String name, String licence) {
        AttributeColumnMap acm = new AttributeColumnMap(ArrayUtils.asList(ClientGlobalSecurityUpdate.USER_ATTRS), null);
        acm.add(76408);
        Model m = new Model(new CsModelHandle(0L));
        m.setAttrColumnMap(acm);
        m.setValueByAttrID(65646, name);
        m.setValueByAttrID(76405, "<alarm-manager><AlarmClear/></alarm-manager>");
        m.setValueByAttrID(76408, licence);
        return m;
    }

    private static List<Object> names(List<Model> models, int attrID) {
        List<Object> names = new ArrayList<Object>();
        for (Model m : models) {
            names.add(m.getValueByAttrID(attrID));
        }
        return names;
    }

    /** "group/user" for each user, "group" for each group, beneath the tree's root. */
    private static List<String> paths(UsersTreeModel tree) {
        List<String> paths = new ArrayList<String>();
        Enumeration<?> e = ((UserTreeNode) tree.getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            UserTreeNode n = (UserTreeNode) e.nextElement();
            if (n.getParent() != null) {
                UserTreeNode parent = (UserTreeNode) n.getParent();
                paths.add(parent.getParent() == null ? n.toString() : parent + "/" + n);
            }
        }
        return paths;
    }
}
