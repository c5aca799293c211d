/*
 * Drives the automatic relationship rule wizard from start to save. The base class's modify opens
 * the wizard on the first RULE_AUTO_REL row. The test then leaves the relationship unchosen to
 * check the wizard's refusal, adds a Label contains shop condition on the source selector and
 * fills a static scope from the locator dialog. finishAndSave saves and returns the stored rules,
 * and the first relationship in them is checked against what was entered. The base class's dialog
 * closer records each message dialog as title and text, which is how the locator's partial refusal
 * is seen.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.locator.LocatorDialog;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.ssa.servicediscovery.client.Comparison;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.StaticScope;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;

import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * An automatic relationship rule changed through its wizard and saved: a condition added on
 * the source, its scope the services picked in the locator.
 */
class DiscoveryRulesAutomaticRelationshipTest extends DiscoveryRulesEditorBase {

    @Test
    void automaticRelationshipModifiedThroughItsWizard() throws Throwable {
        // modify returns only once the tree lists a RULE_AUTO_REL row and the wizard shows a
        // Finish button, so the wizard's pages exist from here on.
        EditorMainFrame editor = modify("type=RULE_AUTO_REL");
        // a harmless mistake: no relationship chosen
        choose(editor, "rel_type", "(choose a relationship)");
        // The wizard names the missing choice in a label and must keep Next disabled until a
        // relationship is picked; both are checked before Contains is chosen.
        waitFor(() -> labels(editor).contains("Choose a relationship."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        choose(editor, "rel_type", "Contains");
        // The items go to the showing combo boxes of the first shown EntitySelector by position:
        // index 0 is null and left as it is, index 1 gets Label and index 2 gets contains; then
        // shop is typed and Add clicked.
        addCondition(editor, EntitySelector.class, "shop", null, "Label", "contains");
        // Three Next clicks reach the scope page; click waits each time for Next to be enabled, so
        // a page that will not advance fails at that click.
        for (int i = 0; i < 3; i++) {
            click(editor, "Next >");
        }
        // the scope: Orders and Payments, and Payroll, a service without a discovery key
        SwingUtilities.invokeAndWait(() -> named(editor, JRadioButton.class, "STATIC").doClick());
        // The Add button is only looked for after STATIC is chosen, and it may take a moment to
        // show and be enabled, hence the wait.
        waitFor(() -> button(editor, "Add") != null && button(editor, "Add").isEnabled(), () -> "buttons " + onEdt(() -> buttons(editor)));
        // invokeLater lets the test thread go on while the click opens the locator; waitForWindow
        // then picks up the dialog.
        SwingUtilities.invokeLater(() -> button(editor, "Add").doClick());
        LocatorDialog locator = waitForWindow(LocatorDialog.class);
        JTable results = find(find(locator, JSearchResultsPanel.class), JTable.class);
        List<String> picks = List.of("Orders", "Payments", "Payroll");
        // Search results fill in after the dialog opens, so the test waits until row finds each of
        // the three names in the results table.
        waitFor(() -> picks.stream().allMatch(p -> row(results, p) >= 0), () -> "found: " + onEdt(() -> cells(results)));
        SwingUtilities.invokeAndWait(() -> {
            results.clearSelection();
            // Each name's row is added to the selection on its own, giving a three-row selection
            // whatever the rows' order.
            picks.forEach(p -> results.addRowSelectionInterval(row(results, p), row(results, p)));
        });
        click(locator, "Add");
        click(locator, "OK");
        // Payroll has no discovery key, so one of the three is refused; the closer stores the
        // dialog as title, colon and text, which this exact string matches.
        waitFor(() -> messages.contains("Discovery Rules: Not added: 1 of 3 services have no discovery key."), () -> "messages " + messages);
        RulesResponse stored = finishAndSave(editor);
        Relationship rule = stored.getRulesDRL().getRelationship().get(0);
        assertEquals("Contains", rule.getSemantic(), stored.getRulesXML());
        assertEquals("Application", rule.getSource().getClassName());
        // The condition added above is expected at index 1 of the source's criteria.
        Comparison added = (Comparison) rule.getSource().getLogicalOperator().getCriteria().get(1);
        assertEquals(List.of("Label", "shop"), List.of(added.getName(), added.getValue()), stored.getRulesXML());
        // Only Orders and Payments reach the scope, Payroll having been refused; sorting makes the
        // check independent of stored order.
        assertEquals(List.of("Orders", "Payments"), ((StaticScope) (Object) rule.getScope()).getServices().stream().sorted().toList());
    }
}
