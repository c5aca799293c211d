package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.rendato.spectrum.app.alarm.client.group.AlarmListToolBar;
import com.rendato.spectrum.app.alarm.client.preferences.JAlarmFilterEditor;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The alarm filter's Attribute tab as its user reaches it, behind the console's licence
 * check, on a data file of six alarms whose models' Model_Family is 7, 9 or 3 and which are assigned
 * to users; the alarm list shows neither attribute.
 */
@Timeout(300)
class AlarmFilterJobsTest {

    private static ConsoleUnderTest console;
    private static JTable alarms;
    private static AlarmListToolBar toolBar;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/model-families.xml", "admin", "admin");
        TabbedPane contents = AlarmJobsTest.showAlarmsOfFirstRow(console.openConsole());
        alarms = find(contents, JTable.class);
        toolBar = find(contents, AlarmListToolBar.class);
        waitFor(() -> alarms.getRowCount() == 6, () -> "alarm rows: " + onEdt(() -> alarms.getRowCount()));
    }

    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * A condition built on the Attribute tab, on an attribute the list does not show, lists
     * the alarms it holds for: Model Family equals Database (9), then does not equal it, then
     * Assigned To equals alice.
     */
    @Test
    void filterOnAttributesTheListDoesNotShow() throws Exception {
        filter(StandardLabels.ADD, "Model Family", "equals", "Database");
        waitForTitles("Database down", "Slow queries");
        filter(StandardLabels.APPLY, "Model Family", "does not equal", "Database");
        waitForTitles("Disk almost full", "High load", "Shop degraded", "Shop down");
        filter(StandardLabels.APPLY, "Assigned To", "equals", "alice");
        waitForTitles("High load", "Shop degraded", "Slow queries");
    }

    /**
     * Opens "Filter the alarms" at its Attribute tab, picks the attribute, comparison and value and
     * presses the button (Apply: on the condition added before, selected in the tree), then OK.
     */
    private static void filter(String press, String attribute, String comparison, String value) throws Exception {
        ConsoleUnderTest.clickLater(onEdt(() -> button(toolBar, "Filter the alarms")));
        JAlarmFilterEditor editor = ConsoleUnderTest.waitForWindow(JAlarmFilterEditor.class);
        JTabbedPane tabs = find(editor, JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("Attribute")));
        AttributeFilterInputWidget input = find(editor, AttributeFilterInputWidget.class);
        if (press.equals(StandardLabels.APPLY)) {
            SwingUtilities.invokeAndWait(() -> search(input, JTree.class).setSelectionRow(1));
        }
        pick(input, attribute);
        pick(input, comparison);
        if (!pick(input, value)) {
            SwingUtilities.invokeAndWait(() -> all(input, JTextField.class).stream().filter(JTextField::isShowing)
                    .reduce((a, b) -> b).get().setText(value));
        }
        click(input, press);
        click(editor, StandardLabels.OK);
        waitFor(() -> !editor.isShowing(), () -> "the filter editor stays open: " + console.messages);
    }

    /** Selects the item shown as the text in the first combo box of the widget that has it; false when none has. */
    private static boolean pick(AttributeFilterInputWidget input, String text) throws Exception {
        return onEdt(() -> {
            for (JComboBox<?> box : all(input, JComboBox.class)) {
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (text.equals(String.valueOf(box.getItemAt(i)))) {
                        box.setSelectedIndex(i);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static void waitForTitles(String... titles) throws Exception {
        Set<String> want = new TreeSet<String>(List.of(titles));
        waitFor(() -> want.equals(new TreeSet<String>(cells(alarms, title()))),
                () -> "alarms listed: " + onEdt(() -> cells(alarms, title())) + ", want " + want);
    }

    private static int title() {
        for (int c = 0; c < alarms.getColumnCount(); c++) {
            if (alarms.getColumnName(c).endsWith("Title")) {
                return c;
            }
        }
        return -1;
    }
}
