package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.swing.tab.render.TabPanelProperties;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The console view behind its licence check, against the server stand-in with the sample data file:
 * the view is opened as the program opens it once the check has passed (its licence roles cleared
 * here, in the test). Every configured tab of the three panes must build for each tab it belongs to,
 * and the explorer and the alarm list must show the data file's models and alarms.
 */
@Timeout(240)
class ConsolePanesTest {

    @Test
    void everyTabBuildsAndThePanesShowTheStandInsData() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ApplicationContext context = console.context;
            ConsoleView view = console.openConsole();

            TabPanelFactory factory = (TabPanelFactory) ContextFactory.getContextObject(
                TabPanelFactory.ATTRIBUTE_NAME, "global", context);
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
            List<String> navigationTabs = configured(factory, "com.rendato.spectrum.app.console.client.Navigation", null);
            assertEquals(navigationTabs, titles(navigation));
            Set<String> checked = new HashSet<String>();
            for (int n = 0; n < navigationTabs.size(); n++) {
                select(navigation, n);
                String navigationTab = navigationTabs.get(n);
                List<String> contentsTabs = configured(factory, "com.rendato.spectrum.app.console.client.Contents",
                                                       navigationTab);
                waitFor(() -> contentsTabs.equals(titles(contents)), () -> "contents tabs for " + navigationTab
                        + ": expected " + contentsTabs + " but was " + onEdt(() -> titles(contents)));
                for (int c = 0; c < contentsTabs.size(); c++) {
                    int index = c;
                    if (!onEdt(() -> contents.getTabbedPane().isEnabledAt(index)) || !checked.add(contentsTabs.get(c))) {
                        continue; // built, but off for this context (the topology tab without its chart), or seen
                    }
                    select(contents, c);
                    String contentsTab = contentsTabs.get(c);
                    List<String> detailsTabs = configured(factory, "com.rendato.spectrum.app.client.jnlp.Details",
                                                          contentsTab);
                    waitFor(() -> detailsTabs.equals(titles(details)), () -> "details tabs for " + contentsTab
                            + ": expected " + detailsTabs + " but was " + onEdt(() -> titles(details)));
                }
            }

            // the explorer: the landscape and its models
            select(navigation, 0);
            JTreeTable explorer = find(navigation, JTreeTable.class);
            // a landscape's name column holds its name and id
            String landscape = "Local (0x10000000000000)";
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of(landscape, "Web Shop", "Database", "Web Server")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // the alarm list of the landscape: the data file's two alarms
            SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf(landscape)));
            select(contents, 0);
            JTable alarms = find(contents, JTable.class);
            waitFor(() -> alarms.getRowCount() == 2, () -> "alarm rows: " + onEdt(() -> alarms.getRowCount()));
            String title = ResourceManager.getString("com.ca.sam.client.topology.setup_problem_title", null);
            assertTrue(console.messages.stream().anyMatch(m -> m.startsWith(title + ": ") && !m.contains("com.ca.sam.client.topology.")),
                       "graph library licence message: " + console.messages);
        }
    }

    /** The titles of the pane's configured tabs shown for the given tab of the pane before it. */
    private static List<String> configured(TabPanelFactory factory, String pane, String contextTab) {
        List<String> names = new ArrayList<String>();
        for (Object o : factory.getTabList(ResourceManager.getString(pane, null))) {
            TabPanelProperties tab = (TabPanelProperties) o;
            if (contextTab == null || tab.hasContext(contextTab)) {
                names.add(tab.getName());
            }
        }
        return names;
    }

    private static List<String> titles(TabbedPane pane) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
            titles.add(pane.getTabbedPane().getTitleAt(i));
        }
        return titles;
    }

    /** Selects the tab as a click does; a tab already selected is left and selected again. */
    private static void select(TabbedPane pane, int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane tabs = pane.getTabbedPane();
            for (int i = 0; i < tabs.getTabCount() && tabs.getSelectedIndex() == index; i++) {
                if (i != index && tabs.isEnabledAt(i)) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> pane.getTabbedPane().setSelectedIndex(index));
    }

    private static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    private static void expandAll(JTreeTable tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
}
