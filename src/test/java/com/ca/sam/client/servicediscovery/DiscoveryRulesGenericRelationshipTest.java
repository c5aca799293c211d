package com.ca.sam.client.servicediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.servicediscovery.RulesResponse;

import org.junit.jupiter.api.Test;

/** SDR-06: a generic relationship rule changed through its wizard and saved. */
class DiscoveryRulesGenericRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void genericRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=GENERIC_RULE_AUTO_REL");
        choose(editor, "rel_type", "DependsOn");
        RulesResponse stored = finishAndSave(editor);
        assertEquals("DependsOn", stored.getRulesDRL().getGenericRelationship().get(0).getSemantic(), stored.getRulesXML());
        assertEquals("Service", stored.getRulesDRL().getGenericRelationship().get(0).getSource().getClassName());
    }
}
