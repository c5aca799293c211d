package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.servicediscovery.RulesResponse;

import org.junit.jupiter.api.Test;

/** SDR-05: an automatic relationship rule changed through its wizard and saved. */
class DiscoveryRulesAutomaticRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void automaticRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=RULE_AUTO_REL");
        // a harmless mistake: no relationship chosen
        choose(editor, "rel_type", "(choose a relationship)");
        waitFor(() -> labels(editor).contains("Choose a relationship."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        choose(editor, "rel_type", "Contains");
        RulesResponse stored = finishAndSave(editor);
        assertEquals("Contains", stored.getRulesDRL().getRelationship().get(0).getSemantic(), stored.getRulesXML());
        assertEquals("Application", stored.getRulesDRL().getRelationship().get(0).getSource().getClassName());
    }
}
