package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, the explorer draws each model with the icon its
 * class's registry names in the current icon theme: Web Shop (a service) and Database (no registry:
 * the theme's default). The theme Classic, kept as the user's preference, changes the service's
 * icon; a theme of no name falls back to OneClick.
 */
@Timeout(240)
class ModelIconsTest {

    /**
     * Every assertSame here compares object identity, so the test relies on ImageMap giving out
     * the same Icon instance each time the same path is requested.
     */
    @Test
    void modelsAreDrawnWithTheirThemesIcons() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            // The poll expands the tree again until both rows exist, because icon() looks rows up
            // by their text.
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of("Web Shop", "Database")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // The two expected icons are captured once, so the same instances can be compared
            // again after the theme has been switched back.
            Icon service = ImageMap.getImage("com/ca/sam/client/images/cell_service_green.png");
            Icon model = ImageMap.getImage("com/rendato/spectrum/app/images/console_icon.png");
            assertSame(service, onEdt(() -> icon(explorer, "Web Shop")));
            assertSame(model, onEdt(() -> icon(explorer, "Database")));

            // The factory is looked up in the same console context the explorer uses, so setTheme
            // affects the renderer that is checked below.
            IconConfigFactory icons = (IconConfigFactory) ContextFactory.getContextObject(
                IconConfigFactory.ATTRIBUTE_NAME, IconConfigFactory.ATTRIBUTE_SCOPE, console.context);
            // The theme is switched on the EDT, and each following icon() call renders the row
            // again, so the new theme is picked up without waiting.
            SwingUtilities.invokeAndWait(() -> icons.setTheme("Classic"));
            assertSame(ImageMap.getImage("com/rendato/spectrum/app/images/serverIconGreen.png"), onEdt(() -> icon(explorer, "Web Shop")));
            // Only a difference from the first theme's default icon is required for Database here,
            // not a particular icon.
            assertNotSame(model, onEdt(() -> icon(explorer, "Database")), "Classic has no default template");
            // The saving is awaited rather than asserted, and the test looks for ">Classic<", the
            // theme name as an element's text in the store's XML for User:admin.
            waitFor(() -> new XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin")).contains(">Classic<"),
                    () -> "the theme was not saved");

            // Passing null for the theme has to bring back the very same service icon instance
            // captured at the start.
            SwingUtilities.invokeAndWait(() -> icons.setTheme(null));
            assertSame(service, onEdt(() -> icon(explorer, "Web Shop")));
        }
    }

    /**
     * Renders the row's first-column cell through the table's renderer, the same way painting
     * does, and reads that cell's icon; the cast assumes the renderer is a JLabel.
     */
    private static Icon icon(JTreeTable tree, String row) {
        int index = rows(tree).indexOf(row);
        return ((JLabel) tree.prepareRenderer(tree.getCellRenderer(index, 0), index, 0)).getIcon();
    }
}
