package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.list.TopologyListTabPanel;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, against the stand-in's sample data, a
 * container picked in the explorer lists its members in the List tab, and a member picked there
 * shows its details in the Information tab; its pop-up item "Details" opens its component details
 * window. A service's Information lists the applications it contains.
 */
@Timeout(240)
class ExplorerContentsTest {

    @Test
    void aContainersMembersAreListedAndAMembersDetailsShown() throws Exception {
        // The console is AutoCloseable, so try-with-resources closes it on every exit from the
        // block, including a failed assertion or timeout.
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return rows(explorer).contains("Web Shop"); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // Web Shop, then the List tab at once (before the contents pane's deferred context fires)
            SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
            // Chosen right after the explorer selection, so the List tab is already picked when
            // the contents pane's deferred context fires.
            SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("List")));
            waitFor(() -> {
                        // (selected again while the contents pane still rebuilds its tabs)
                        contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("List"));
                        // This is null while the list panel or its table is not yet built, which
                        // keeps the condition false. names sorts its result, so the expected list
                        // is written in alphabetical order.
                        JTable table = members(contents);
                        return table != null && names(table).equals(List.of("Database", "Web Server"));
                    },
                    () -> "contents tabs: " + onEdt(() -> titles(contents)) + " list rows: "
                          + onEdt(() -> members(contents) == null ? null : names(members(contents))));
            // Read once the list holds Database and Web Server; the loop below selects rows in
            // this same table.
            JTable members = onEdt(() -> members(contents));
            int info = onEdt(() -> details.getTabbedPane().indexOfTab("Information"));
            // A name with no matching row leaves the selection as it was, so its wait can only end
            // in the timeout with the texts it saw.
            for (String member : List.of("Web Server", "Database")) {
                SwingUtilities.invokeAndWait(() -> {
                    for (int row = 0; row < members.getRowCount(); row++) {
                        if (member.equals(String.valueOf(members.getValueAt(row, 0)))) {
                            members.getSelectionModel().setSelectionInterval(row, row);
                        }
                    }
                });
                waitFor(() -> {
                            // Information is selected only when it is not already selected, so
                            // repeated checks cause no extra tab changes.
                            if (details.getTabbedPane().getSelectedIndex() != info) {
                                details.getTabbedPane().setSelectedIndex(info);
                            }
                            return texts(details.getTabbedPane().getSelectedComponent()).contains(member);
                        },
                        () -> member + " information: " + onEdt(() -> texts(details.getTabbedPane().getSelectedComponent())));
            }

            // The List tab's pop-up item "Details" on Database opens its component details window
            TopologyListTabPanel listPanel = onEdt(() -> ConsoleUnderTest.search(contents, TopologyListTabPanel.class));
            // getDeclaredMethod sees only methods declared on that exact class, so the lookup goes
            // to the list panel's superclass. setAccessible lets the call reach a method that is
            // not public.
            Method addToPopup = listPanel.getClass().getSuperclass().getDeclaredMethod("addToPopup", JPopupMenu.class);
            addToPopup.setAccessible(true);
            // The reflective failure is wrapped in an unchecked exception because the Runnable
            // given to invokeAndWait cannot throw checked ones.
            SwingUtilities.invokeAndWait(() -> {
                JPopupMenu popup = new JPopupMenu();
                try {
                    addToPopup.invoke(listPanel, popup);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                // The pop-up's last component is taken as the Details item. Its action is fired
                // directly, with the members table as the source and "details" as the command.
                JMenuItem item = (JMenuItem) popup.getComponent(popup.getComponentCount() - 1);
                item.getAction().actionPerformed(new ActionEvent(members, ActionEvent.ACTION_PERFORMED, "details"));
            });
            // Passes once any showing ComponentDetailsWindow has Database among its texts.
            waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ComponentDetailsWindow && w.isShowing()
                                                                        && texts(w).contains("Database")),
                    () -> "no component details window for Database " + console.messages);

            // A service's Information lists the applications it contains (a related-models
            // table: the search "applications" within the service); Checkout contains none
            for (String service : List.of("Payroll", "Checkout", "Web Shop")) {
                SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf(service)));
                // Payroll expects one application and Web Shop two. Checkout expects an empty
                // list, so its table must show "Displaying 0 of 0".
                List<String> expected = service.equals("Payroll") ? List.of("Payroll Database")
                                        : service.equals("Web Shop") ? List.of("Database", "Web Server") : List.of();
                waitFor(() -> {
                            if (details.getTabbedPane().getSelectedIndex() != info) {
                                details.getTabbedPane().setSelectedIndex(info);
                            }
                            List<String> texts = texts(details.getTabbedPane().getSelectedComponent());
                            // Only texts from the "Applications" label onward count, so names
                            // elsewhere on the page cannot satisfy the check.
                            int apps = texts.indexOf("Applications");
                            List<String> table = apps < 0 ? List.of() : texts.subList(apps, texts.size());
                            // For Web Shop the footer sought is "Displaying 2 of 2". shown > 0
                            // needs that footer after the header, and the slice before it must
                            // hold every expected name and no other "Displaying" line. Such a line
                            // would mean another table's footer comes first.
                            int shown = table.indexOf("Displaying " + expected.size() + " of " + expected.size());
                            return texts.contains(service) && shown > 0 && table.subList(0, shown).containsAll(expected)
                                   && table.subList(0, shown).stream().noneMatch(t -> t.startsWith("Displaying"));
                        },
                        () -> service + " information: " + onEdt(() -> texts(details.getTabbedPane().getSelectedComponent())));
            }
        }
    }

    /**
     * Returns null until a TopologyListTabPanel and a JTable inside it exist under the pane.
     */
    private static JTable members(TabbedPane contents) {
        TopologyListTabPanel list = ConsoleUnderTest.search(contents, TopologyListTabPanel.class);
        return list == null ? null : ConsoleUnderTest.search(list, JTable.class);
    }

    /**
     * Used only in the failure message, to show which tabs the contents pane had at that moment.
     */
    private static List<String> titles(TabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            titles.add(pane.getTabbedPane().getTitleAt(i));
        }
        return titles;
    }

    /** The texts of the labels and text fields showing below c. */
    private static List<String> texts(Component c) {
        List<String> texts = new ArrayList<String>();
        // Only components that are showing add text. A table adds each cell row by row, as
        // String.valueOf text.
        if (c instanceof JLabel && c.isShowing()) {
            texts.add(((JLabel) c).getText());
        } else if (c instanceof JTextComponent && c.isShowing()) {
            texts.add(((JTextComponent) c).getText());
        } else if (c instanceof JTable && c.isShowing()) {
            JTable t = (JTable) c;
            for (int r = 0; r < t.getRowCount(); r++) {
                for (int k = 0; k < t.getColumnCount(); k++) {
                    texts.add(String.valueOf(t.getValueAt(r, k)));
                }
            }
        }
        // Every container is searched, labels and tables included, so nested components add their
        // own texts after their parent's.
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /**
     * Reads the first column of each row, with null cells giving "null". sort(null) uses natural
     * order, so the result does not depend on the table's row order.
     */
    static List<String> names(JTable table) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            names.add(String.valueOf(table.getValueAt(i, 0)));
        }
        names.sort(null);
        return names;
    }
}
