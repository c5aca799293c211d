/*
 * Saves a cloned view and restores it against a console started on the test server. The test
 * selects the Web Shop row in the explorer and clicks the contents header's clone button. It then
 * follows the exit path: it adds the showing clones to ViewRegistry's persistable list, stores a
 * ConsoleApp.ClonedViewPref under "cloned-views" and saves the user preferences. Next it clears
 * that list and disposes the clones, reads the preferences through a newly started manager and
 * reopens the views on the event thread. Last, it waits for one clone showing the Web Shop model
 * again.
 */
package com.rendato.spectrum.app.console.client;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.client.jnlp.TwoPanelClonedView;
import com.rendato.spectrum.app.client.preferences.ClientPreferenceManager;
import com.rendato.spectrum.app.swing.panel.HeaderPanel;
import com.rendato.spectrum.app.swing.panel.WindowPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A cloned view open when the console exits is saved in the user's "cloned-views"
 * preference, as ConsoleApp's exit listener saves it, and opened again from that preference as
 * ConsoleApp's start opens it (read by a preference manager started afresh, as at the next start),
 * its contents showing again the model they showed (saved with its full handle).
 */
@Timeout(240)
class ConsoleClonedViewsTest {

    @Test
    @SuppressWarnings("unchecked")
    void clonedViewsAreSavedAndRestored() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            ApplicationContext context = console.context;
            // the model (service Web Shop) selected in the explorer is the context the clone keeps
            WindowPanel navigation = (WindowPanel) field(ThreePanelConsoleView.class, "navigationWindow").get(view);
            JTreeTable explorer = ConsoleUnderTest.find(navigation, JTreeTable.class);
            // waitFor repeats this check until it returns true. Expanding each row as the scan
            // reaches it puts that row's children below it, so a nested Web Shop row can be found
            // in the same pass. Returning false lets the scan run again while the tree is still
            // loading.
            waitFor(() -> {
                for (int i = 0; i < explorer.getRowCount(); i++) {
                    explorer.expandRow(i);
                    if ("Web Shop".equals(String.valueOf(explorer.getValueAt(i, 0)))) {
                        explorer.setRowSelectionInterval(i, i);
                        return true;
                    }
                }
                return false;
            }, () -> "no Web Shop row");
            WindowPanel contents = (WindowPanel) field(ThreePanelConsoleView.class, "contentsWindow").get(view);
            HeaderPanel header = (HeaderPanel) field(WindowPanel.class, "header").get(contents);
            TabbedPane pane = (TabbedPane) contents.getContentPanel();
            // Selecting the row does not change the contents at once. Cloning before the pane's
            // context reads "Web Shop model" would give the clone an earlier context.
            waitFor(() -> "Web Shop model".equals(String.valueOf(pane.getCurrentContext())), () -> "the contents pane's context: " + pane.getCurrentContext());
            // The click runs later on the event thread, and the test thread then polls for the
            // clone window rather than waiting on the click.
            SwingUtilities.invokeLater(header.clone::doClick);
            waitFor(() -> clones() == 1, () -> "cloned views: " + clones());

            // ViewRegistry's exit collects the open persistable views (then ends the process, which
            // a test cannot let it do); then what ConsoleApp's exit listener does
            SwingUtilities.invokeAndWait(() -> {
                // Only showing clones are added. The double cast lets a Window go into the list
                // whatever its declared element type is.
                for (Window w : Window.getWindows()) {
                    if (w instanceof ConsoleView.TwoPanelNavigationClonedView && w.isShowing()) {
                        ((List<Object>) (List<?>) ViewRegistry.getPersistableViewList()).add(w);
                    }
                }
            });
            ClientPreferenceManager prefs = (ClientPreferenceManager) ContextFactory.getContextObject(
                "com.rendato.PreferenceManager", "global", context);
            // The persistable list is filled before this preference object is created, in the same
            // order as the exit.
            prefs.setXmlValueObject(context.getSubAppName(), "cloned-views", new ConsoleApp.ClonedViewPref());
            prefs.saveUserPreferences(context.getSubAppName());
            // The XML is read back from the server's store for user admin, so the check shows that
            // the save reached the server.
            String saved = new XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin"));
            assertTrue(saved.contains("cloned-views") && saved.contains(ConsoleView.TwoPanelNavigationClonedView.class.getName()), saved);
            // The list is emptied and every clone is disposed, showing or not, so the later count
            // of one can come only from the restore.
            ViewRegistry.getPersistableViewList().clear();
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ConsoleView.TwoPanelNavigationClonedView) {
                        w.dispose();
                    }
                }
            });

            // what ConsoleApp's start does, with the preferences read afresh
            ClientPreferenceManager next = new ClientPreferenceManager(context, ClientPreferenceManager.getUserContextName("admin"));
            next.start(context);
            ConsoleApp.ClonedViewPref restored = (ConsoleApp.ClonedViewPref) next.getXmlValueObject(
                context.getSubAppName(), "cloned-views", null);
            assertNotNull(restored, "no cloned-views preference read");
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // openViews builds windows, so it runs on the event thread. Wrapping any
                    // Throwable makes invokeAndWait rethrow it and fail the test.
                    restored.openViews(context);
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            });
            waitFor(() -> clones() == 1, () -> "restored cloned views: " + clones());
            // the restored clone's contents take Web Shop (its full handle) as their context again
            waitFor(() -> restoredContext() != null && restoredContext().isValid() && "Web Shop model".equals(restoredContext().toString()),
                    () -> "restored clone's context: \"" + restoredContext() + "\"");
        }
    }

    /**
     * Window.getWindows can still list disposed windows, so isShowing keeps them out of the count.
     */
    private static int clones() throws Exception {
        int n = 0;
        for (Window w : Window.getWindows()) {
            if (w instanceof ConsoleView.TwoPanelNavigationClonedView && w.isShowing()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the context of the first showing clone's top tabbed pane, or null while no clone
     * shows, which the wait treats as not yet ready.
     */
    private static TabRenderContext restoredContext() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w instanceof ConsoleView.TwoPanelNavigationClonedView && w.isShowing()) {
                return ((TabbedPane) ((WindowPanel) field(TwoPanelClonedView.class, "topPanel").get(w)).getContentPanel()).getCurrentContext();
            }
        }
        return null;
    }

    /**
     * getDeclaredField searches only the given class, so callers name the class that declares each
     * private field, such as WindowPanel for header.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
