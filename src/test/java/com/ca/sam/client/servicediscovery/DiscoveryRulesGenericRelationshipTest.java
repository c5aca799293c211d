/*
 * Drives the generic-relationship rule wizard from start to save. It opens an existing rule for
 * change, sets its relationship type and moves on to the conditions page. There it removes the
 * only condition to check that the page refuses to go on, then adds two conditions and saves. The
 * saved RulesResponse is checked field by field, and its XML text serves as each failure message
 * so a mismatch shows what was stored.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.ssa.servicediscovery.client.Condition;
import com.ca.ssa.servicediscovery.client.GenericRelationship;

import com.rendato.spectrum.app.swing.widget.ComplexAttrFilterPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A generic relationship rule changed through its wizard, its match conditions replaced, and saved. */
class DiscoveryRulesGenericRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void genericRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=GENERIC_RULE_AUTO_REL");
        choose(editor, "rel_type", "DependsOn");
        click(editor, "Next >");
        click(editor, "Next >");
        // a harmless mistake: the rule's one match condition removed
        PropertyMatchSelector match = onEdt(() -> all(editor, PropertyMatchSelector.class).stream().filter(c -> c.isShowing()).findFirst().get());
        SwingUtilities.invokeAndWait(() -> {
            search(match, JTree.class).setSelectionRow(1);
            // its buttons: and, or, remove
            all(search(match, ComplexAttrFilterPanel.class), JButton.class).stream()
                .filter(b -> !(b instanceof javax.swing.plaf.basic.BasicArrowButton)).skip(2).findFirst().get().doClick();
        });
        // With no condition left, the page shows this hint and, as the next line checks, keeps
        // Next disabled.
        waitFor(() -> labels(editor).contains("Add at least one condition."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        addCondition(editor, PropertyMatchSelector.class, null, "Description", "Label", "equals");
        addCondition(editor, PropertyMatchSelector.class, null, "ServiceName", "Label", "equals");
        RulesResponse stored = finishAndSave(editor);
        GenericRelationship rule = stored.getRulesDRL().getGenericRelationship().get(0);
        assertEquals("DependsOn", rule.getSemantic(), stored.getRulesXML());
        assertEquals("Service", rule.getSource().getClassName());
        List<String> conditions = new ArrayList<String>();
        // Each condition is reduced to a "source target" string in stored order, so the two added
        // above must come back as Description first, then ServiceName.
        for (Object c : rule.getCondition().getCriteria()) {
            conditions.add(((Condition) c).getSourceAttribute() + " " + ((Condition) c).getTargetAttribute());
        }
        assertEquals(List.of("Description Label", "ServiceName Label"), conditions, stored.getRulesXML());
    }
}
