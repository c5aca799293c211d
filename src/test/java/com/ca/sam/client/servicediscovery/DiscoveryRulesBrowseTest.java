/*
 * Opens the discovery rules editor from the console's Tools menu and checks what it shows for the
 * sample landscape. These are the tree's rendered rows once fully expanded, the details table for
 * the dynamic groups folder, the description of a dynamic group rule and the root's version
 * fields. Each check reads the DetailsTabPanel that the editor's tab lookup holds, so it reflects
 * the row that select chose last. select takes the first row whose node text contains the label,
 * so the labels used here are node texts, not the rendered names.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/** The rules read from the stand-in, browsed in the tree; a folder's list, a rule's description, the version. */
class DiscoveryRulesBrowseTest extends DiscoveryRulesEditorBase {

    @Test
    void toolsMenuOpensTheEditorOnTheLandscapesRules() throws Exception {
        EditorMainFrame editor = openEditor();
        // The rules tab is fetched from the editor's tab lookup, so a null here means the editor
        // did not register it.
        RulesTabPanel rules = (RulesTabPanel) editor.getTabLookup().get(RulesTabPanel.OBJECT_NAME);
        assertNotNull(rules, "rules tab");
        JTree tree = find(editor, JTree.class);
        assertNotNull(tree, "rules tree");
        assertEquals("Discovery Rules - Rendato Operations Console", editor.getTitle());
        // the landscape's rules as the tree shows them: folders with their rules
        waitFor(() -> { expandAll(tree); return shown(tree).contains("Runs On"); }, () -> "tree: " + onEdt(() -> shown(tree)));
        // These are the renderer's texts, not the nodes' toString values: the root shows a
        // warnings mark, and each rule shows a name or semantic followed by its class or classes.
        assertEquals(List.of("Discovery Rules (warnings)", "Dynamic Groups", "Shop Applications", "Contains", "Application",
                             "Automatic Relationships", "DependsOn", "Application to Application",
                             "Unmanaged Relationships", "Runs On", "Generic Relationships", "Contains",
                             "Service to Application"), onEdt(() -> shown(tree)));
        // a folder lists its rules
        select(tree, "DynamicGroups Folder");
        // The details panel is looked up after selecting the folder; select has already paused 300
        // ms for the panel to follow the selection.
        DetailsTabPanel details = (DetailsTabPanel) editor.getTabLookup().get(DetailsTabPanel.OBJECT_NAME);
        javax.swing.JTable list = find(details, javax.swing.JTable.class);
        // cells gives the six column headers first, here resource keys as the table reports them,
        // then the six cells of the single row, twelve strings in all.
        assertEquals(List.of("com.ca.sam.client.servicediscovery.column.GroupName", "com.ca.sam.client.servicediscovery.column.Semantic",
                             "com.ca.sam.client.servicediscovery.column.TargetClass", "com.ca.sam.client.servicediscovery.column.TargetCriteria",
                             "com.ca.sam.client.servicediscovery.column.Enabled", "com.ca.sam.client.servicediscovery.column.Issues",
                             "Shop Applications", "Contains", "Application", "Yes", "Yes", "No"), onEdt(() -> cells(list)));
        // a rule is described
        select(tree, "RULE_DYN_GRP");
        javax.swing.text.JTextComponent text = find(details, javax.swing.text.JTextComponent.class);
        // The full text is passed as the failure message, so a mismatch shows the whole
        // description.
        assertTrue(onEdt(() -> text.getText()).startsWith("Dynamic group Shop Applications:"), onEdt(() -> text.getText()));
        // the root shows the rules' version
        select(tree, "SDRules Root");
        // Only showing text fields count, and any whose text holds a colon are dropped, leaving
        // the tenant, revision 3 (which one save raises to 4 in the other tests) and the user of
        // the last change.
        assertEquals(List.of("tenant0", "3", "admin"), onEdt(() -> all(details, JTextField.class).stream().filter(Component::isShowing)
            .map(JTextField::getText).filter(t -> !t.contains(":")).collect(java.util.stream.Collectors.toList())));
    }
}
