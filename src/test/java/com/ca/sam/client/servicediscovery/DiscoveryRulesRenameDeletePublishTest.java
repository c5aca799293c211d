/*
 * Exercises the rules editor's tree pop-up menu and its save conflict check. Dialog replies are
 * set through the answer and inputAnswer fields before each action, and shown dialogs are read
 * back from messages as "title: text". After a rename and a delete, another revision is published
 * directly over HTTP, so the editor's save must first warn that the stored rules are newer.
 * Declining leaves revision 4; accepting writes revision 5 carrying the editor's own changes.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.util.MutableInt;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/** A group renamed and a rule deleted, published over newer stored rules after the overwrite warning. */
class DiscoveryRulesRenameDeletePublishTest extends DiscoveryRulesEditorBase {

    @Test
    void renameAGroupDeleteARuleAndPublishOverNewerRules() throws Throwable {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        // Rows exist only once the rules have loaded, so each poll expands the tree again until
        // the relationship rule appears.
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains("RULE_AUTO_REL"); }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        // a harmless mistake: an empty new name leaves the group as it was
        answer = Integer.valueOf(JOptionPane.OK_OPTION);
        // A name of only spaces counts as empty: the group keeps its old name, which is checked
        // right after the prompt has been seen.
        inputAnswer = "  ";
        select(tree, "type=GROUP_NAME");
        popupItem(editor, tree, "Rename Group...");
        waitFor(() -> messages.contains("Edit Discovery Rules: New name of the group:"), () -> "messages " + messages);
        assertTrue(onEdt(() -> rows(tree)).toString().contains("type=GROUP_NAME rule=Shop Applications"));
        // The group node is still selected from the first attempt, so the second rename needs no
        // new select.
        inputAnswer = "Shop Apps";
        popupItem(editor, tree, "Rename Group...");
        waitFor(() -> rows(tree).toString().contains("type=GROUP_NAME rule=Shop Apps"), () -> "tree rows: " + onEdt(() -> rows(tree)));
        // delete the automatic relationship rule, confirmed
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        select(tree, "type=RULE_AUTO_REL");
        popupItem(editor, tree, "Delete");
        waitFor(() -> !rows(tree).toString().contains("type=RULE_AUTO_REL"), () -> "tree rows: " + onEdt(() -> rows(tree)));

        // meanwhile another user publishes the rules (revision 4)
        RulesResponse theirs = storedRules(editor.domainID);
        // Publishing the stored rules again as another user moves the stored revision on, which
        // makes the editor's copy out of date.
        HttpUtils.getObject(new GenericRequest("topo/setServDiscRules", editor.domainID,
            new PublishRequest(theirs.getRulesDRL(), "tenant0", "operator", Boolean.TRUE)), new MutableInt(0), true);
        // the save warns that the stored rules are newer; declined, nothing is written
        answer = Integer.valueOf(JOptionPane.NO_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("Discovery Rules Changed: ")), () -> "messages " + messages);
        // The warning comes before any write, so this pause gives a write that must not happen
        // time to show in the revision check below.
        Thread.sleep(500);
        assertEquals(4, storedRules(editor.domainID).getVersionInfo().getRevision().intValue());
        // saved again, the warning accepted: the rules are written as revision 5
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        // Revision 5 is one past the 4 published above; the group name and the empty relationship
        // list show that the editor's own changes were written.
        assertEquals(5, stored.getVersionInfo().getRevision().intValue());
        assertEquals("Shop Apps", stored.getRulesDRL().getDynamicGroup().get(0).getGroupName());
        assertTrue(stored.getRulesDRL().getRelationship().isEmpty(), stored.getRulesXML());
    }
}
