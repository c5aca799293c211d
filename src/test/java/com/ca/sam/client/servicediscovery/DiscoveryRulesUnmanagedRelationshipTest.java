/*
 * Drives the unmanaged-relationship rule wizard. It finds the name field by its current text and
 * clears it to see the page's validation hint. It then renames the rule, changes its relationship
 * type, passes two pages and adds a target condition before saving. The stored
 * UnscopedRelationship must carry the new name and type, with the added condition after the
 * target's first criterion.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.ssa.servicediscovery.client.Comparison;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.sam.common.servicediscovery.RulesResponse;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** An unmanaged relationship rule changed through its wizard, a condition added on the target, and saved. */
class DiscoveryRulesUnmanagedRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void unmanagedRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=RULE_UNMANAGED_REL");
        // The field is found by its current value among visible fields; if none matches, name is
        // null and the setText below fails.
        JTextField name = onEdt(() -> all(editor, JTextField.class).stream().filter(f -> f.isShowing() && "Runs On".equals(f.getText()))
            .findFirst().orElse(null));
        // a harmless mistake: an empty rule name
        SwingUtilities.invokeAndWait(() -> name.setText(""));
        waitFor(() -> labels(editor).contains("Enter a rule name."), () -> "labels: " + onEdt(() -> labels(editor)));
        SwingUtilities.invokeAndWait(() -> name.setText("Served By"));
        choose(editor, "rel_type", "Contains");
        click(editor, "Next >");
        click(editor, "Next >");
        addCondition(editor, EntitySelector.class, "-db", null, "Label", "ends with");
        RulesResponse stored = finishAndSave(editor);
        UnscopedRelationship rule = stored.getRulesDRL().getUnscopedRelationship().get(0);
        assertEquals("Served By", rule.getName(), stored.getRulesXML());
        assertEquals("Contains", rule.getSemantic());
        // Index 1, because the new condition follows the criterion the target already holds at
        // index 0.
        Comparison added = (Comparison) rule.getTarget().getLogicalOperator().getCriteria().get(1);
        assertEquals(java.util.List.of("Label", "-db"), java.util.List.of(added.getName(), added.getValue()), stored.getRulesXML());
    }
}
