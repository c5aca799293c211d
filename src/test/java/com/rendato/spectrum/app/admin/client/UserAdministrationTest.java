package com.rendato.spectrum.app.admin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.admin.client.access.AccessGroupsTabPanel;
import com.rendato.spectrum.app.admin.client.details.UserFieldPanel;
import com.rendato.spectrum.app.admin.client.hierarchy.CopyUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.CreateGroupDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.DeleteUserAction;
import com.rendato.spectrum.app.admin.client.hierarchy.EditPrefsAction;
import com.rendato.spectrum.app.admin.client.hierarchy.PasteUsersAction;
import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.admin.client.hierarchy.UsersTabPanel;
import com.rendato.spectrum.app.admin.client.hierarchy.UsersTreeModel;
import com.rendato.spectrum.app.admin.client.list.UserListTabPanel;
import com.rendato.spectrum.app.admin.client.privileges.PrivilegeTabPanel;
import com.rendato.spectrum.app.admin.client.privileges.SetPrivilegesDialog;
import com.rendato.spectrum.app.admin.client.util.PrivilegesTable;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.details.ModelDetailsTabPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JTristateCheckBox;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * User administration (ADM) behind the console's licence check, against the server stand-in with
 * the sample data: the client's global security manager and the users tree model, as the users tab
 * builds and starts them, make the admin requests; each change must come back through the security
 * feed into the manager's caches and the tree.
 */
@Timeout(240)
class UserAdministrationTest {

    @Test
    void usersAndGroupsAreAdministeredThroughTheSecurityFeed() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(UserAdministrationTest.class.getResource("/standin/sample-data.xml").toURI());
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

            UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", context);
            assertTrue(userSec.hasPrivilege("admin", "manage-users"), "admin manages users");
            ClientGlobalSecurityManager gsm = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", context);
            // ADM-01: the users tab's tree: the groups and their users
            UsersTreeModel tree = onEdt(() -> {
                UsersTreeModel t = (UsersTreeModel) ContextFactory.constructContextObject(
                    "com.rendato.admin.UsersTreeModel", "global", context);
                ContextFactory.startContextObject("com.rendato.admin.UsersTreeModel", "global", context);
                return t;
            });
            waitFor(() -> paths(tree).containsAll(List.of("Administrators/admin", "Operators/operator")),
                    () -> "tree: " + onEdt(() -> paths(tree)));

            // ADM-03: directory users found by a filter and added to a group; an unknown one refused
            List<Model> found = gsm.getAllGlobalUsers(new AttributeFilterAttrNode(3, "Operations", "equals"), null, null);
            assertEquals(List.of("jsmith", "mlee"), names(found, 1));
            assertEquals(List.of(), gsm.addGlobalUsersToGroup(Arrays.asList("jsmith", "mlee"), "Operators"));
            waitFor(() -> paths(tree).containsAll(List.of("Operators/jsmith", "Operators/mlee")),
                    () -> "tree: " + onEdt(() -> paths(tree)));
            assertEquals(List.of("No directory user nobody"), gsm.addGlobalUsersToGroup(List.of("nobody"), "Operators"));

            // ADM-04: a group with a licence set and privileges; one without a name refused
            assertEquals("A group needs a name", gsm.createGroup(group("", "Operator")));
            assertNull(gsm.createGroup(group("Network Team", "Operator")));
            waitFor(() -> paths(tree).contains("Network Team"), () -> "tree: " + onEdt(() -> paths(tree)));
            assertEquals(java.util.Set.of("Operator"), gsm.getGroupLicenses().get("Network Team"));

            // ADM-06: a user pasted into another group moves there
            assertEquals(List.of(), gsm.addUsersToGroup(List.of("jsmith"), "Network Team"));
            waitFor(() -> paths(tree).contains("Network Team/jsmith") && !paths(tree).contains("Operators/jsmith"),
                    () -> "tree: " + onEdt(() -> paths(tree)));

            // ADM-07: maximum logins of a user; a licence set that does not exist refused
            assertEquals("No licence set Gold for Network Team", gsm.writeUserOrGroup("Network Team", 76408, "Gold", false));
            assertNull(gsm.writeUserOrGroup("mlee", 76414, 3, true));
            waitFor(() -> Integer.valueOf(3).equals(gsm.getUsers().get("mlee").getValueByAttrID(76414)),
                    () -> "max logins: " + gsm.getUsers().get("mlee"));

            // ADM-08: the group's privileges, shown in the privileges table of its licence set
            assertEquals("Unreadable privileges: <common>", gsm.updateUserOrGroupPrivs("Network Team", "<common>", false));
            String privs = "<alarm-manager><AlarmClear/></alarm-manager><common><Operator/></common>";
            assertNull(gsm.updateUserOrGroupPrivs("Network Team", privs, false));
            waitFor(() -> privs.equals(gsm.getGroups().get("Network Team").getValueByAttrID(76405)),
                    () -> "privileges: " + gsm.getGroups().get("Network Team"));
            String shown = onEdt(() -> {
                PrivilegesTable table = new PrivilegesTable(context, "table-privs-config.xml", List.of("Operator"));
                table.setSelectedPrivileges(privs, "Network Team");
                return table.getSelectedPrivileges();
            });
            assertTrue(shown.contains("<AlarmClear/>") && shown.contains("<Operator/>"), shown);

            // ADM-09: the group's access to a service
            assertNull(gsm.updateUserOrGroupAccess(new CsModelHandle(0x10000000000001L), false, "Network Team",
                                                   "10000000000001", false, 76404));
            waitFor(() -> "10000000000001".equals(gsm.getGroups().get("Network Team").getValueByAttrID(76404)),
                    () -> "access: " + gsm.getGroups().get("Network Team"));

            // ADM-05: a group with users is kept; its user removed, then the group deleted
            assertEquals(List.of("Group Network Team still has users"), gsm.deleteGroups(List.of("Network Team")));
            assertEquals(List.of(), gsm.removeUsers(List.of("jsmith")));
            assertEquals(List.of(), gsm.deleteGroups(List.of("Network Team")));
            waitFor(() -> !paths(tree).contains("Network Team") && !paths(tree).contains("Network Team/jsmith"),
                    () -> "tree: " + onEdt(() -> paths(tree)));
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

    @Test
    void theUsersTabsShowAGroupItsMembersAndItsPrivileges() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(UserAdministrationTest.class.getResource("/standin/sample-data.xml").toURI());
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
            // the three tabs as the panes' tab panel factory builds them from the console's tab-panel entries
            TabPanel[] tabs = onEdt(() -> {
                TabPanel users = new UsersTabPanel(context, "com.rendato.spectrum.app.admin.client.hierarchy.UsersTabPanel");
                TabPanel list = new UserListTabPanel(context, "com.rendato.spectrum.app.admin.client.list.UserListTabPanel");
                TabPanel privileges = new PrivilegeTabPanel(context, "com.rendato.spectrum.app.admin.client.privileges.PrivilegeTabPanel");
                JFrame frame = new JFrame();
                frame.getContentPane().setLayout(new java.awt.GridLayout(1, 3));
                frame.getContentPane().add(users);
                frame.getContentPane().add(list);
                frame.getContentPane().add(privileges);
                frame.setSize(1200, 500);
                frame.setVisible(true);
                return new TabPanel[] { users, list, privileges };
            });
            JTable tree = find(tabs[0], JTable.class);
            waitFor(() -> { expandAll((JTreeTable) tree); return column(tree).containsAll(List.of("Operators", "operator")); },
                    () -> "users tree: " + onEdt(() -> column(tree)));
            // ADM-02: a group selected: its members listed
            SwingUtilities.invokeAndWait(() -> tree.setRowSelectionInterval(column(tree).indexOf("Operators"),
                                                                            column(tree).indexOf("Operators")));
            SwingUtilities.invokeAndWait(() -> tabs[1].update(tabs[0].getContext()));
            JTable members = find(tabs[1], JTable.class);
            waitFor(() -> column(members).equals(List.of("operator")), () -> "members: " + onEdt(() -> column(members)));
            // ADM-03 from the users tab: directory users searched by department and added to the group
            select(tree, "Operators");
            SwingUtilities.invokeLater(() -> ((UsersTabPanel) tabs[0]).newUser());
            JDialog search = waitForOptionDialog(JRadioButton.class);
            SwingUtilities.invokeAndWait(() -> {
                all(search, JRadioButton.class).get(1).doClick();
                all(search, JComboBox.class).get(0).setSelectedItem("Department");
                search(search, JTextField.class).setText("Network");
                search(search, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
            });
            JDialog pick = waitForOptionDialog(JTable.class);
            JTable directory = find(pick, JTable.class);
            waitFor(() -> column(directory).equals(List.of("bjones")), () -> "directory users: " + onEdt(() -> column(directory)));
            SwingUtilities.invokeAndWait(() -> {
                directory.setRowSelectionInterval(0, 0);
                search(pick, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
            });
            UsersTreeModel users = ((UsersTabPanel) tabs[0]).getUsersTreeModel();
            waitFor(() -> paths(users).contains("Operators/bjones"), () -> "tree: " + onEdt(() -> paths(users)));

            // ADM-07: the selected group's details (the user list's context): its maximum logins written
            TabPanel details = onEdt(() -> {
                ContextFactory.getContextObject("ServiceStatusListener", "application", context);
                TabPanel tab = new ModelDetailsTabPanel(context, "com.rendato.spectrum.app.topo.client.details.ModelDetailsTabPanel");
                tab.update(tabs[1].getContext());
                return tab;
            });
            waitFor(() -> search(details, UserFieldPanel.class) != null, () -> "no user details shown");
            // the panel's model, which its cells' editors write through
            java.lang.reflect.Field modelField = com.rendato.spectrum.app.topo.client.table.JRefreshableFieldPanel.class.getDeclaredField("model");
            modelField.setAccessible(true);
            Model detailsModel = (Model) modelField.get(find(details, UserFieldPanel.class));
            detailsModel.setValueByAttrID(76414, "4");
            ClientGlobalSecurityManager security = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", context);
            waitFor(() -> Integer.valueOf(4).equals(security.getGroups().get("Operators").getValueByAttrID(76414)),
                    () -> "maximum logins of Operators: " + security.getGroups().get("Operators").getValueByAttrID(76414));

            // ADM-08: a member selected in the list: its privileges, from its group's licence set
            SwingUtilities.invokeAndWait(() -> members.setRowSelectionInterval(0, 0));
            SwingUtilities.invokeAndWait(() -> tabs[2].update(tabs[1].getContext()));
            JTable privileges = find(tabs[2], JTable.class);
            waitFor(() -> { expandAll((JTreeTable) privileges); return column(privileges).containsAll(List.of("Operator", "Clear alarms")); },
                    () -> "privileges: " + onEdt(() -> column(privileges)));

            // ADM-04 from the users tab: the new group dialog; OK with no privilege chosen is refused
            // with a message, then a privilege ticked and the group created
            SwingUtilities.invokeLater(() -> ((UsersTabPanel) tabs[0]).newGroup());
            JDialog dialog = waitForDialog(CreateGroupDialog.class);
            SwingUtilities.invokeAndWait(() -> search(dialog, JTextField.class).setText("Night Shift"));
            SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
            JDialog refusal = waitForDialog(JDialog.class);
            String refused = onEdt(() -> String.valueOf(((JLabel) search(refusal, JOptionPane.class).getMessage()).getText()));
            assertTrue(refused.contains(ResourceManager.getString(CreateGroupDialog.class, "noPrivErr")), refused);
            SwingUtilities.invokeAndWait(() -> refusal.dispose());
            JTable choices = find(dialog, JTreeTable.class);
            waitFor(() -> { expandAll((JTreeTable) choices); return column(choices).contains("Clear alarms"); },
                    () -> "privileges offered: " + onEdt(() -> column(choices)));
            SwingUtilities.invokeAndWait(() -> choices.setValueAt(JTristateCheckBox.SELECTED,
                column(choices).indexOf("Clear alarms"), choices.getColumnModel().getColumnIndex(
                    "com.rendato.spectrum.app.admin.client.EnabledColumn")));
            SwingUtilities.invokeLater(() -> button(dialog, StandardLabels.OK).doClick());
            waitFor(() -> { expandAll((JTreeTable) tree); return column(tree).contains("Night Shift"); },
                    () -> "users tree: " + onEdt(() -> column(tree)));

            // ADM-06: a user copied and pasted into the new group moves there
            UsersTreeModel model = ((UsersTabPanel) tabs[0]).getUsersTreeModel();
            select(tree, "operator");
            SwingUtilities.invokeAndWait(() -> action(tabs[0], CopyUsersAction.class).doClick());
            select(tree, "Night Shift");
            SwingUtilities.invokeLater(() -> action(tabs[0], PasteUsersAction.class).doClick());
            answer(JOptionPane.YES_OPTION);
            waitFor(() -> paths(model).contains("Night Shift/operator"), () -> "tree: " + onEdt(() -> paths(model)));
            // ADM-05: a group with a member cannot be deleted; once empty, it is deleted after the confirmation
            select(tree, "Night Shift");
            assertFalse(onEdt(() -> action(tabs[0], DeleteUserAction.class).isEnabled()), "delete of a group with members");
            select(tree, "operator");
            SwingUtilities.invokeAndWait(() -> action(tabs[0], CopyUsersAction.class).doClick());
            select(tree, "Operators");
            SwingUtilities.invokeLater(() -> action(tabs[0], PasteUsersAction.class).doClick());
            answer(JOptionPane.YES_OPTION);
            waitFor(() -> paths(model).contains("Operators/operator"), () -> "tree: " + onEdt(() -> paths(model)));
            select(tree, "Night Shift");
            SwingUtilities.invokeLater(() -> action(tabs[0], DeleteUserAction.class).doClick());
            answer(JOptionPane.YES_OPTION);
            waitFor(() -> !paths(model).contains("Night Shift"), () -> "tree: " + onEdt(() -> paths(model)));

            // ADM-08: the root selected, the user list shows the groups; a group's privileges edited
            select(tree, "Users");
            SwingUtilities.invokeAndWait(() -> tabs[1].update(tabs[0].getContext()));
            waitFor(() -> column(members).contains("Operators"), () -> "groups: " + onEdt(() -> column(members)));
            SwingUtilities.invokeAndWait(() -> members.setRowSelectionInterval(column(members).indexOf("Operators"),
                                                                               column(members).indexOf("Operators")));
            SwingUtilities.invokeAndWait(() -> { tabs[2].clear(); tabs[2].update(tabs[1].getContext()); });
            JButton edit = button(tabs[2], StandardLabels.ADD + " / " + StandardLabels.REMOVE + "...");
            waitFor(() -> edit.isEnabled(), () -> "the privileges of Operators cannot be edited");
            SwingUtilities.invokeLater(() -> edit.doClick());
            JDialog setPrivileges = waitForDialog(SetPrivilegesDialog.class);
            JTable offered = find(setPrivileges, JTreeTable.class);
            waitFor(() -> { expandAll((JTreeTable) offered); return column(offered).contains("Clear alarms"); },
                    () -> "privileges offered: " + onEdt(() -> column(offered)));
            SwingUtilities.invokeAndWait(() -> offered.setValueAt(JTristateCheckBox.NOT_SELECTED,
                column(offered).indexOf("Clear alarms"), offered.getColumnModel().getColumnIndex(
                    "com.rendato.spectrum.app.admin.client.EnabledColumn")));
            SwingUtilities.invokeLater(() -> button(setPrivileges, StandardLabels.OK).doClick());
            ClientGlobalSecurityManager gsm = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", context);
            waitFor(() -> "<common><Operator/></common>".equals(gsm.getGroups().get("Operators").getValueByAttrID(76405)),
                    () -> "privileges of Operators: " + gsm.getGroups().get("Operators").getValueByAttrID(76405));

            // ADM-09: the group's access tab: access to every service granted, then one service listed
            TabPanel access = onEdt(() -> {
                // the landscape status the console's status bar starts, which model tables read
                ContextFactory.getContextObject("ServiceStatusListener", "application", context);
                TabPanel tab = new AccessGroupsTabPanel(context, "com.rendato.spectrum.app.admin.client.access.AccessGroupsTabPanel");
                tab.update(tabs[1].getContext());
                return tab;
            });
            JButton all = button(access, ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess"));
            waitFor(() -> all.isEnabled(), () -> "no access can be given to Operators");
            SwingUtilities.invokeLater(() -> all.doClick());
            answer(JOptionPane.YES_OPTION);
            waitFor(() -> "ADMIN".equals(gsm.getGroups().get("Operators").getValueByAttrID(76404)),
                    () -> "access of Operators: " + gsm.getGroups().get("Operators").getValueByAttrID(76404));
            assertNull(gsm.updateUserOrGroupAccess(new CsModelHandle(0x10000000000001L), false, "Operators",
                                                   "10000000000001", false, 76404));
            waitFor(() -> { JTable t = search(access, JTable.class); return t != null && t.getRowCount() == 1; },
                    () -> "services of Operators: " + onEdt(() -> { JTable t = search(access, JTable.class); return t == null ? null : row(t); }));

            // ADM-10: another user's preferences, from the users tab's Edit Preferences
            select(tree, "operator");
            EditPrefsAction editPrefs = onEdt(() -> {
                EditPrefsAction action = new EditPrefsAction(context);
                action.setContext(List.of(users.findNode("operator", 335544320).getMH()));
                return action;
            });
            assertTrue(editPrefs.isEnabled());
            SwingUtilities.invokeLater(() -> editPrefs.actionPerformed(new java.awt.event.ActionEvent(tree, 0, "")));
            JDialog prefs = waitForDialog(PreferenceDialog.class);
            JTable prefTable = find(prefs, JTreeTable.class);
            waitFor(() -> prefTable != null && prefTable.getRowCount() > 0, () -> "no preferences of operator");
            assertTrue(onEdt(() -> all(prefs, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("operator"))));
            // copying preferences to other users: offered to the administrator; nothing selected is refused
            JButton export = button(prefs, StandardLabels.EXPORT + "...");
            assertNotNull(export, "no export of preferences");
            SwingUtilities.invokeAndWait(() -> prefTable.clearSelection());
            SwingUtilities.invokeLater(() -> export.doClick());
            JDialog noExport = waitForOptionDialog(JLabel.class);
            String noExportText = onEdt(() -> String.valueOf(((JLabel) search(noExport, JOptionPane.class).getMessage()).getText()));
            assertTrue(noExportText.contains(ResourceManager.getString(PreferenceDialog.class, "noExport")), noExportText);
            SwingUtilities.invokeAndWait(() -> search(noExport, JOptionPane.class).setValue(JOptionPane.OK_OPTION));
            SwingUtilities.invokeAndWait(() -> button(prefs, StandardLabels.CANCEL).doClick());

            // ADM-11: the user picker: a user and a group picked; with everything filtered out it says
            // there is no one to pick and closes
            AtomicReference<SelectUserDialog> picker = new AtomicReference<SelectUserDialog>();
            SwingUtilities.invokeLater(() -> {
                picker.set(new SelectUserDialog(tabs[0], context, "Pick", true));
                picker.get().setVisible(true);
            });
            JDialog shown = waitForDialog(SelectUserDialog.class);
            JTable pickTree = find(shown, JTreeTable.class);
            waitFor(() -> { expandAll((JTreeTable) pickTree); return column(pickTree).containsAll(List.of("Operators", "admin")); },
                    () -> "picker: " + onEdt(() -> column(pickTree)));
            SwingUtilities.invokeAndWait(() -> {
                pickTree.setRowSelectionInterval(column(pickTree).indexOf("admin"), column(pickTree).indexOf("admin"));
                pickTree.addRowSelectionInterval(column(pickTree).indexOf("Operators"), column(pickTree).indexOf("Operators"));
                button(shown, StandardLabels.OK).doClick();
            });
            waitFor(() -> picker.get().getSelectedNodes() != null, () -> "nothing picked");
            List<String> picked = new ArrayList<String>();
            for (Object n : picker.get().getSelectedNodes()) {
                picked.add(n.toString());
            }
            assertEquals(java.util.Set.of("admin", "Operators"), new java.util.HashSet<String>(picked));
            AtomicReference<SelectUserDialog> empty = new AtomicReference<SelectUserDialog>();
            SwingUtilities.invokeLater(() -> {
                empty.set(new SelectUserDialog(tabs[0], context, "Pick", false, false, node -> true, null));
                empty.get().setVisible(true);
            });
            JDialog none = waitForOptionDialog(JLabel.class);
            String noUsers = onEdt(() -> String.valueOf(((JLabel) search(none, JOptionPane.class).getMessage()).getText()));
            assertTrue(noUsers.contains(ResourceManager.getString(SelectUserDialog.class, "noUsers")), noUsers);
            SwingUtilities.invokeAndWait(() -> search(none, JOptionPane.class).setValue(JOptionPane.OK_OPTION));
            waitFor(() -> empty.get() != null && !empty.get().isShowing(), () -> "the empty picker stays open");
            assertNull(empty.get().getSelectedNodes());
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

    private static void select(JTable tree, String row) throws Exception {
        waitFor(() -> { expandAll((JTreeTable) tree); return column(tree).contains(row); }, () -> "no row " + row);
        SwingUtilities.invokeAndWait(() -> tree.setRowSelectionInterval(column(tree).indexOf(row), column(tree).indexOf(row)));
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

    /** Answers the confirmation that shows. */
    private static void answer(int option) throws Exception {
        JDialog confirmation = waitForDialog(JDialog.class);
        SwingUtilities.invokeAndWait(() -> search(confirmation, JOptionPane.class).setValue(option));
    }

    /** The showing option pane dialog holding a component of the type. */
    private static JDialog waitForOptionDialog(Class<? extends Component> content) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && search(w, JOptionPane.class) != null && search(w, content) != null) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }, () -> "no dialog with a " + content.getSimpleName() + " showing");
        return found.get();
    }

    /** The showing dialog of the type, not yet seen by the test. */
    private static JDialog waitForDialog(Class<?> type) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && ((JDialog) w).isModal() && (type != JDialog.class
                    || search(w, JOptionPane.class) != null)) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }, () -> "no " + type.getSimpleName() + " showing");
        return found.get();
    }

    private static JButton button(Container c, String text) {
        for (JButton b : all(c, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    private static <T> List<T> all(Component c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        if (type.isInstance(c)) {
            list.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                list.addAll(all(child, type));
            }
        }
        return list;
    }

    private static List<String> row(JTable table) {
        List<String> row = new ArrayList<String>();
        for (int i = 0; table.getRowCount() > 0 && i < table.getColumnCount(); i++) {
            row.add(table.getColumnName(i) + "=" + table.getValueAt(0, i));
        }
        return row;
    }

    private static List<String> column(JTable table) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            rows.add(String.valueOf(table.getValueAt(i, 0)));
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
        if (type.isInstance(c)) {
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
