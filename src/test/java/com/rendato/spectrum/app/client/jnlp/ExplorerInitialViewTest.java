/*
 * Checks that the explorer's Set Initial View dialog saves the user's initial view only on OK. The
 * test reads the explorer panel's private table model and SetInitialViewPrefAction, then opens the
 * dialog by giving the action Web Shop's node as its context and running it. After Cancel it waits
 * a second and reads the preference document over HTTP; after Services is chosen and OK pressed,
 * it polls that document until the view, Web Shop's handle and the tab's class name appear.
 */
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static com.rendato.spectrum.app.client.jnlp.ExplorerSearchesTest.field;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTreeTabPanel;
import com.rendato.spectrum.app.topo.client.hierarchy.SetInitialViewPrefAction;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;
import com.rendato.util.MutableInt;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * In the explorer behind the console's licence check, a service's pop-up item "Set Initial
 * View" opens its dialog, which offers the contents tabs; Cancel saves nothing, OK saves the user's
 * initial view (the path to Web Shop, the Services tab) in the stand-in's store.
 */
@Timeout(240)
class ExplorerInitialViewTest {

    @Test
    void theInitialViewIsSavedForTheUser() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return rows(explorer).contains("Web Shop"); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            ExplorerTreeTabPanel panel = find(navigation, ExplorerTreeTabPanel.class);
            // The same action instance the row's pop-up item would run, read from the panel's
            // private field.
            SetInitialViewPrefAction action = field(panel, "initViewAction");
            TreeTableModel model = field(panel, "tableModel");

            open(explorer, model, action, "Web Shop");
            press("cancelBtn");
            // A save that should not happen cannot be waited for, so any late save is given a
            // second before its absence is checked.
            Thread.sleep(1000);
            assertFalse(userPreferences().contains("initial-view"), "saved on Cancel: " + userPreferences());

            open(explorer, model, action, "Web Shop");
            // the contents tabs shown for the explorer are offered: Services chosen
            JComboBox<?> tabs = field(onEdt(ExplorerInitialViewTest::dialog), "tabNameCB");
            // More than one tab must be offered, with Alarms listed first.
            assertTrue(onEdt(() -> tabs.getItemCount() > 1 && "Alarms".equals(tabs.getItemAt(0))), "tabs: " + onEdt(() -> tabs.getItemCount()));
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedItem("Services"));
            press("okBtn");
            waitFor(() -> userPreferences().contains("<initial-view") && userPreferences().contains("10000000000001")
                          && userPreferences().contains("com.ca.sam.client.service.ServiceListTab"),
                    () -> "user preferences: " + userPreferences());
        }
    }

    /** Sets the action's context to the row's node and runs it, as the row's pop-up item does. */
    private static void open(JTreeTable explorer, TreeTableModel model, SetInitialViewPrefAction action, String name) throws Exception {
        // The context has to be set, on the event thread, before the action runs, or the dialog
        // would not be for Web Shop.
        SwingUtilities.invokeAndWait(() -> action.setContext(model.getNodeForRowIndex(rows(explorer).indexOf(name)).getDataNode().getTreePath()));
        // Run later so the test thread is not held while the dialog is open; the wait below polls
        // for it instead.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(explorer, ActionEvent.ACTION_PERFORMED, "open")));
        waitFor(() -> dialog() != null, () -> "no initial view dialog");
    }

    /**
     * Found by the class name's ending among showing windows; null once none is showing, which
     * press waits for.
     */
    private static JDialog dialog() {
        return (JDialog) Arrays.stream(Window.getWindows())
            .filter(w -> w.isShowing() && w.getClass().getName().endsWith("SetInitialViewPrefDialog")).findFirst().orElse(null);
    }

    private static void press(String button) throws Exception {
        JDialog d = onEdt(ExplorerInitialViewTest::dialog);
        // The button is read from the dialog's field of that name and clicked on the event thread.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(d, button)).doClick());
        waitFor(() -> dialog() == null, () -> "dialog still open");
    }

    /** The user's preference document as the server holds it. */
    private static String userPreferences() throws Exception {
        try {
            // The cast picks the getObject overload taking a MutableInt.
            Object doc = HttpUtils.getObject("common/preferenceManager/getUser?user.name=admin", (MutableInt) null);
            return new XMLOutputter().outputString((Document) doc);
        } catch (Throwable e) {
            // Every failure, errors included, is rethrown unchecked with the original as its
            // cause.
            throw new IllegalStateException(e);
        }
    }
}
