package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.topo.client.list.TopologyListTabPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, the List tab shows beside each member's name a link
 * "Show" (ModelNameTopologyHyperLinkHandler, named by the link's address): a click on it shows the
 * model in the explorer, the topology view that takes it (were none to, its component details window
 * would open); a click on the name beside the link does nothing.
 */
@Timeout(240)
class ModelHyperlinkTest {

    @Test
    void theModelLinkShowsTheModelInTheExplorer() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return rows(explorer).contains("Web Shop"); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // a click on the name beside the link leaves the explorer on Web Shop; a click on the link of
            // Web Server, then of Database (each listed under Web Shop), selects that model in the explorer
            for (String model : List.of("Web Shop", "Web Server", "Database")) {
                JTable members = list(explorer, contents);
                click(members, model.equals("Web Shop") ? "Web Server" : model, !model.equals("Web Shop"));
                Thread.sleep(model.equals("Web Shop") ? 1000 : 0);
                waitFor(() -> explorer.getSelectedRow() >= 0 && model.equals(rows(explorer).get(explorer.getSelectedRow())),
                        () -> "explorer selection: " + onEdt(() -> explorer.getSelectedRow()) + " of " + onEdt(() -> rows(explorer)));
            }
        }
    }

    /** Picks Web Shop in the explorer and answers the List tab's table once it lists Web Shop's members. */
    private static JTable list(JTreeTable explorer, TabbedPane contents) throws Exception {
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
        waitFor(() -> {
                    contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("List"));
                    JTable table = members(contents);
                    return table != null && ConsoleUnderTest.row(table, "Database") >= 0 && ConsoleUnderTest.row(table, "Web Server") >= 0;
                }, () -> "contents: " + onEdt(() -> members(contents) == null ? null : ConsoleUnderTest.cells(members(contents), 0)));
        return onEdt(() -> members(contents));
    }

    private static JTable members(TabbedPane contents) {
        TopologyListTabPanel list = ConsoleUnderTest.search(contents, TopologyListTabPanel.class);
        return list == null ? null : ConsoleUnderTest.search(list, JTable.class);
    }

    /** Clicks the model's row in the name column: on its link, or on the name at the cell's left. */
    private static void click(JTable table, String model, boolean onLink) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int row = ConsoleUnderTest.row(table, model);
            Rectangle cell = table.getCellRect(row, 0, false);
            Component renderer = table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
            List<JHTMLLabel> labels = all(renderer, JHTMLLabel.class);
            JHTMLLabel link = labels.get(labels.size() - 1);
            int x = onLink ? cell.x + link.getX() + link.getWidth() - 6 : cell.x + 4;
            int y = cell.y + link.getY() + link.getHeight() / 2;
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }
}
