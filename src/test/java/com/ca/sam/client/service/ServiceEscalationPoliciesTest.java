package com.ca.sam.client.service;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Escalation policies and the global flag assigned to a service on the service editor's
 * escalation tab. The editor saves the tab only after its chart, which the graph library's licence
 * check keeps from saving; so the tab is built and saved as the editor builds and saves it (its
 * tab lookup holding the service), behind the console's licence check against the stand-in.
 */
@Timeout(240)
class ServiceEscalationPoliciesTest {

    /** The data file's service Payroll. */
    private static final CsModelHandle PAYROLL = new CsModelHandle(0x10000000000012L);

    /**
     * "Page the on-call team" assigned to Payroll with the global policies not applied, saved, and
     * shown so by the tab built again; then unassigned, with the global policies applied again.
     */
    @Test
    void policiesAssignedToAService() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            console.openConsole();
            AlarmEscalationPanel tab = tab(console);
            String notGlobal = ResourceManager.formatString("com.ca.sam.client.escalation.PolicyAssignmentPanel.DONotApplyGlobal",
                new Object[] {ResourceManager.getString("com.ca.sam.client.escalation.PolicyAssignmentPanel.Service")});
            waitFor(() -> lists(tab).get(0).contains("Page the on-call team"), () -> "policies: " + lists(tab));
            assertTrue(onEdt(() -> lists(tab).get(1).isEmpty() && !tab.isChanged()));
            // the global policies, with their state and type
            JTable global = onEdt(() -> all(tab, JTable.class).get(0));
            waitFor(() -> global.getRowCount() == 1
                    && List.of("Open a ticket", "Disabled", "Global").equals(List.of(global.getValueAt(0, 0), global.getValueAt(0, 2), global.getValueAt(0, 3))),
                    () -> "global policies: " + ConsoleUnderTest.cells(global, 0) + ConsoleUnderTest.cells(global, 2) + ConsoleUnderTest.cells(global, 3));
            SwingUtilities.invokeAndWait(() -> {
                all(tab, JList.class).get(0).setSelectedIndex(lists(tab).get(0).indexOf("Page the on-call team"));
                ((JRadioButton) button(tab, notGlobal)).doClick();
            });
            click(tab, ResourceManager.getString(JLeftRightList.class, "AddTT"));
            assertTrue(onEdt(tab::isChanged));
            assertTrue(onEdt(tab::save), () -> "not saved: " + console.messages);

            AlarmEscalationPanel again = tab(console);
            waitFor(() -> List.of("Page the on-call team").equals(lists(again).get(1)), () -> "policies: " + lists(again));
            assertTrue(onEdt(() -> button(again, notGlobal).isSelected()));
            SwingUtilities.invokeAndWait(() -> all(again, JList.class).get(1).setSelectedIndex(0));
            click(again, ResourceManager.getString(JLeftRightList.class, "RemTT"));
            SwingUtilities.invokeAndWait(() -> all(again, JRadioButton.class).get(0).doClick());
            assertTrue(onEdt(again::save), () -> "not saved: " + console.messages);

            AlarmEscalationPanel third = tab(console);
            waitFor(() -> lists(third).get(0).contains("Page the on-call team"), () -> "policies: " + lists(third));
            assertEquals(List.of(), onEdt(() -> lists(third).get(1)));
            assertTrue(onEdt(() -> all(third, JRadioButton.class).get(0).isSelected()));
        }
    }

    /** The escalation tab of Payroll's service editor, built as the editor builds it, in a frame of its own. */
    private static AlarmEscalationPanel tab(ConsoleUnderTest console) throws Exception {
        return onEdt(() -> {
            TabLookup lookup = new TabLookup();
            lookup.put("SERVICE_MODEL_HANDLE", PAYROLL);
            console.context.setObject(TabLookup.OBJECT_NAME, "application", lookup);
            AlarmEscalationPanel tab = new AlarmEscalationPanel(console.context, "com.ca.sam.client.service.View");
            console.context.removeObject(TabLookup.OBJECT_NAME, "application");
            JFrame frame = new JFrame();
            frame.add(tab);
            frame.pack();
            frame.setVisible(true);
            return tab;
        });
    }

    /** The policies of the tab's available and assigned lists, by name (an item reads "name - description"). */
    private static List<List<String>> lists(AlarmEscalationPanel tab) {
        List<List<String>> lists = new ArrayList<List<String>>();
        for (JList<?> list : all(tab, JList.class)) {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                items.add(String.valueOf(list.getModel().getElementAt(i)).split(" - ")[0]);
            }
            lists.add(items);
        }
        return lists;
    }
}
