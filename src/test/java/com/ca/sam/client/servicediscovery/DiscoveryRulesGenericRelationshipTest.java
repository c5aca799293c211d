package com.ca.sam.client.servicediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.ssa.servicediscovery.client.Condition;
import com.ca.ssa.servicediscovery.client.GenericRelationship;

import java.util.List;

import org.junit.jupiter.api.Test;

/** SDR-06: a generic relationship rule changed through its wizard, a match condition added, and saved. */
class DiscoveryRulesGenericRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void genericRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=GENERIC_RULE_AUTO_REL");
        choose(editor, "rel_type", "DependsOn");
        click(editor, "Next >");
        click(editor, "Next >");
        addCondition(editor, PropertyMatchSelector.class, null, "Description", "Label", "equals");
        RulesResponse stored = finishAndSave(editor);
        GenericRelationship rule = stored.getRulesDRL().getGenericRelationship().get(0);
        assertEquals("DependsOn", rule.getSemantic(), stored.getRulesXML());
        assertEquals("Service", rule.getSource().getClassName());
        Condition added = (Condition) rule.getCondition().getCriteria().get(1);
        assertEquals(List.of("Description", "Label"), List.of(added.getSourceAttribute(), added.getTargetAttribute()), stored.getRulesXML());
    }
}
