/*
 * Creates a dynamic group named Web Tier through the New Dynamic Group wizard, saves it, and
 * checks the stored rules, their revision and user, and the service model made for the group. It
 * then calls DynamicGroupServiceManager directly to see how a service's user groups follow a
 * change of selection. The Operators group's attribute 76404 is first set through the security
 * manager, then a service is added to the group, and a later change that keeps Operators in the
 * selection must leave that value as it is. The UI steps use the base class helpers, which wait
 * for each component before acting.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.servicediscovery.RulesResponse;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A dynamic group made through its wizard and saved, its service model made in the store. */
class DiscoveryRulesDynamicGroupTest extends DiscoveryRulesEditorBase {

    @Test
    void newDynamicGroupThroughItsWizard() throws Throwable {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        // More than two rows means the folders have loaded below the root and can be selected.
        waitFor(() -> { expandAll(tree); return tree.getRowCount() > 2; }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        select(tree, "DynamicGroups Folder");
        // The pop-up is raised on the selected folder row, so the selection has to come first.
        popupItem(editor, tree, "New Dynamic Group...");
        // a harmless mistake: no group name yet, so the wizard asks for one and Next stays off
        waitFor(() -> labels(editor).contains("Enter a group name."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        // The name field is found by its component name once its page shows it.
        JTextField name = namedWhenShown(editor, JTextField.class, "group_name");
        SwingUtilities.invokeAndWait(() -> name.setText("Web Tier"));
        // The New service label shows only after the name is accepted; Next is not clicked before
        // that.
        waitFor(() -> labels(editor).contains("New service"), () -> "labels: " + onEdt(() -> labels(editor)));
        click(editor, "Next >");
        JComboBox<?> relType = namedWhenShown(editor, JComboBox.class, "rel_type");
        // A null name takes the first showing combo box that holds Application, the group's target
        // class; the relationship combo box is then found by its name rel_type.
        choose(editor, null, "Application");
        choose(editor, "rel_type", "Contains");
        click(editor, "Next >");
        click(editor, "Finish");
        // A new group's node text includes groupName=Web Tier, so the raw node texts are searched
        // rather than the rendered ones.
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains("groupName=Web Tier"); },
                () -> "tree rows: " + onEdt(() -> rows(tree)) + " labels " + onEdt(() -> labels(editor)));
        // Set before Save, so the closer answers Yes to the confirmation dialog that Save raises.
        answer = Integer.valueOf(JOptionPane.YES_OPTION); // save despite the topology warnings
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        // The sample data starts at revision 3, so a single save must give 4, made by the
        // logged-in admin.
        assertEquals(4, stored.getVersionInfo().getRevision().intValue());
        assertEquals("admin", stored.getVersionInfo().getUserOfChange());
        assertTrue(stored.getRulesDRL().getDynamicGroup().stream().anyMatch(g -> g.getGroupName().equals("Web Tier")
            && g.getSemantic().equals("Contains") && g.getTarget().getClassName().equals("Application")), stored.getRulesXML());
        // the group's service model is made in the store, of the service class
        assertEquals(List.of("Web Tier"), services(editor.domainID, "Web Tier"));

        // a service's user groups kept in step with the selection: the first of two taken off, the other kept
        DynamicGroupServiceManager dgsm = new DynamicGroupServiceManager(context, null, editor.domainID);
        // The console's security manager is read from the application context, where it is
        // registered under this name in global scope.
        ClientGlobalSecurityManager gsm = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
            "com.rendato.ClientGlobalSecurityManager", "global", context);
        // A null result is taken as success; the call sets Operators' attribute 76404 to
        // 10000000000002, the starting value for the steps below.
        assertNull(gsm.updateUserOrGroupAccess(new CsModelHandle(0x10000000000002L), false, "Operators", "10000000000002", false, 76404));
        // The group's attributes are updated asynchronously, so the test polls until the new value
        // is visible.
        waitFor(() -> "10000000000002".equals(gsm.getGroups().get("Operators").getValueByAttrID(76404)),
                () -> "access: " + gsm.getGroups().get("Operators"));
        CsModelHandle webShop = new CsModelHandle(0x10000000000001L);
        // With Operators newly selected and nothing selected before, the service's handle text is
        // appended: 10000000000002 becomes 10000000000002,10000000000001.
        assertTrue(dgsm.updateSDServiceUserGroups(webShop, "[Operators]", ""));
        waitFor(() -> "10000000000002,10000000000001".equals(gsm.getGroups().get("Operators").getValueByAttrID(76404)),
                () -> "access: " + gsm.getGroups().get("Operators"));
        // Before: Administrators and Operators; now: Operators alone. Only Administrators is
        // dropped, so Operators' value must stay as it was.
        assertTrue(dgsm.updateSDServiceUserGroups(webShop, "[Operators]", "[Administrators, Operators]"));
        // There is no change to wait for, so a fixed pause gives any stray update time to land
        // before the value is checked unchanged.
        Thread.sleep(1000);
        assertEquals("10000000000002,10000000000001", gsm.getGroups().get("Operators").getValueByAttrID(76404));
    }
}
