package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.locator.LocatorDialog;
import com.ca.sam.client.locator.LocatorMainFrame;
import com.ca.sam.client.locator.LocatorSelectionRequestMessage;
import com.ca.sam.client.service.BrowseTabPanel;
import com.ca.sam.client.service.DefSigDialog;
import com.ca.sam.client.service.ImportServiceDialog;
import com.ca.sam.client.service.ImportServiceSrvcDialog;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.service.ServiceModelTree;
import com.ca.sam.client.service.ServiceListTabPanel;
import com.ca.sam.client.service.policy.DefaultPolicyDialog;
import com.ca.sam.client.util.ConnectorUtils;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerDeleteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerPasteAction;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerRemoveAction;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.search.SearchTreeToolBar;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsWindow;
import com.rendato.spectrum.app.topo.client.util.PasteBufferSetMessage;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.DefaultRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectList;
import com.rendato.util.resource.LocaleManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The service modeler's and locator's jobs behind the console's
 * licence check, on the stand-in's sample data, reached from the console's Tools menu, its
 * explorer and its Services tab. The Services tab's case runs before the explorer's copy and paste: after a service is pasted into another
 * and removed again, the Services tab of the landscape was seen to stay empty (not diagnosed).
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceModelerJobsTest {

    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void open() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    static void close() throws Exception {
        console.close();
    }

    /** Application 5 → 8 and Service 5 → 3 saved; Defaults then Cancel changes nothing. */
    @Test
    void classSignificanceIsSetPerLandscape() throws Exception {
        DefSigDialog dialog = openSignificance();
        SwingUtilities.invokeAndWait(() -> {
            slider(dialog, "Application").setValue(8);
            slider(dialog, "Service").setValue(3);
        });
        click(dialog, "OK");
        waitFor(() -> !dialog.isShowing(), () -> "significance dialog still open " + console.messages);

        DefSigDialog again = openSignificance();
        assertEquals(Map.of("Alert", 5, "Application", 8, "Database", 5, "Entity", 5, "Group", 5, "Service", 3), onEdt(() -> values(again)));
        // Defaults moves every slider to its class's default (Application, a legacy class: 10), Cancel keeps the server's values
        click(again, "Defaults");
        assertEquals(10, (int) onEdt(() -> slider(again, "Application").getValue()));
        click(again, "Cancel");
        DefSigDialog third = openSignificance();
        assertEquals(8, (int) onEdt(() -> values(third).get("Application")));
        click(third, "Cancel");
    }

    /** DependsOn Bound → Aggregate saved and shown again; OK with nothing changed saves nothing. */
    @Test
    void defaultPropagationPolicyIsSetPerRelationshipType() throws Exception {
        DefaultPolicyDialog dialog = openDefaultPolicy();
        JTable table = find(dialog, JTable.class);
        assertEquals(List.of("Aggregate", "Bound", "Operative"), onEdt(() -> cells(table, 1)));
        SwingUtilities.invokeAndWait(() -> table.setValueAt("6-->Aggregate", row(table, "DependsOn"), 1));
        int before = console.messages.size();
        click(dialog, "OK");
        waitFor(() -> !dialog.isShowing() && console.messages.size() > before, () -> "policy dialog: " + console.messages);
        assertTrue(console.messages.get(before).endsWith(": 1 default policies saved."), console.messages.get(before));

        DefaultPolicyDialog again = openDefaultPolicy();
        JTable shown = find(again, JTable.class);
        assertEquals(List.of("Aggregate", "Aggregate", "Operative"), onEdt(() -> cells(shown, 1)));
        int after = console.messages.size();
        click(again, "OK");
        waitFor(() -> !again.isShowing(), () -> "policy dialog still open");
        assertEquals(after, console.messages.size(), "nothing changed, nothing saved: " + console.messages);
    }

    /**
     * With the landscape's node selected, the Services tab lists the landscape's services (held
     * in its Services folder beneath the explorer's root; not its applications); Web Shop kept when its
     * deletion is not confirmed; Checkout deleted once confirmed; Payroll's details from the list's
     * pop-up menu; Payroll copied there can be pasted into Web Shop in the explorer.
     */
    @Test
    @Order(1)
    void servicesUnderAnExplorerNodeAreListedAndDeleted() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> rows(explorer).contains("Web Shop"), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
        // (selected again while the contents pane still rebuilds its tabs)
        waitFor(() -> { contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("Services"));
                        return ConsoleUnderTest.search(contents, ServiceListTabPanel.class) != null; }, () -> "no Services tab");
        ServiceListTabPanel panel = waitForPanel(contents);
        JTable table = onEdt(() -> ConsoleUnderTest.search(panel, JTable.class));
        // picked again while the explorer's rows still change
        waitFor(() -> {
                    int landscape = rows(explorer).indexOf(rows(explorer).stream().filter(r -> r.startsWith("Local (")).findFirst().orElse(""));
                    if (explorer.getSelectedRow() != landscape) {
                        explorer.setSelectionRow(landscape);
                    }
                    // (the contents' context is the landscape once the tab was updated for it)
                    return String.valueOf(contents.getCurrentContext()).startsWith("Local (")
                           && cells(table, 0).containsAll(List.of("Checkout", "Payroll", "Web Shop")) && !cells(table, 0).contains("Database");
                },
                () -> "services of " + contents.getCurrentContext() + ": " + onEdt(() -> cells(table, 0)) + " " + console.messages);

        // Web Shop's deletion not confirmed: still listed once Checkout's deletion, asked for after it, is
        select(table, "Web Shop");
        int asked = console.messages.size();
        console.answer = 1;
        SwingUtilities.invokeLater(() -> actionButton(panel, ExplorerDeleteAction.class).doClick());
        waitFor(() -> console.messages.size() > asked, () -> "no confirmation");

        // Checkout deleted after its confirmation: gone from the list and (through the feed) from the explorer
        select(table, "Checkout");
        int before = console.messages.size();
        console.answer = 0;
        SwingUtilities.invokeLater(() -> actionButton(panel, ExplorerDeleteAction.class).doClick());
        waitFor(() -> cells(table, 0).containsAll(List.of("Payroll", "Web Shop")) && !cells(table, 0).contains("Checkout"),
                () -> "services: " + onEdt(() -> cells(table, 0)) + " " + console.messages);
        console.answer = -1;
        assertTrue(console.messages.size() > before, "no confirmation");
        waitFor(() -> !rows(explorer).contains("Checkout"), () -> "Checkout still in the explorer");

        popupItem(table, "Payroll", "Details");
        ComponentDetailsWindow details = waitForWindow(ComponentDetailsWindow.class);
        waitFor(() -> ConsoleUnderTest.all(details, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("Payroll")), () -> "details of Payroll");
        SwingUtilities.invokeAndWait(details::dispose);
        select(table, "Payroll");
        SwingUtilities.invokeAndWait(() -> actionButton(panel, ExplorerCopyAction.class).doClick());
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
        waitFor(() -> explorerAction(explorer, ExplorerPasteAction.class).isEnabled(), () -> "nothing to paste into Web Shop");
    }

    /**
     * New Service opens the editor on the landscape with its tabs (the chart is behind
     * the graph library's licence check, so Save stores nothing); the Browse tab lists the connectors'
     * top-level CIs by class, a filter "Pay" keeps Payroll, "zzz" none; Payroll's description; Cancel closes.
     */
    @Test
    void serviceEditorBrowsesTheLandscapesCIs() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        assertEquals(0x10000000000000L, editor.domainID);
        waitFor(() -> titles(editor).containsAll(List.of("Browse", "Templates", "Topology", "Details", "Service Levels", "Escalation")),
                () -> "editor tabs: " + onEdt(() -> titles(editor)));
        JTree tree = onEdt(() -> ConsoleUnderTest.search(editor, ServiceModelTree.class));
        waitFor(() -> treeRows(tree).containsAll(List.of("Top-Level CIs", "Service", "Payroll", "Billing", "Application", "Orders App")),
                () -> "browse rows: " + onEdt(() -> treeRows(tree)));

        JTextField filter = onEdt(() -> ConsoleUnderTest.search(ConsoleUnderTest.search(editor, BrowseTabPanel.class), JTextField.class));
        SwingUtilities.invokeAndWait(() -> filter.setText("Pay"));
        waitFor(() -> treeRows(tree).contains("Payroll") && !treeRows(tree).contains("Billing"), () -> "filtered: " + onEdt(() -> treeRows(tree)));
        SwingUtilities.invokeAndWait(() -> filter.setText("zzz"));
        waitFor(() -> !treeRows(tree).contains("Payroll"), () -> "filtered: " + onEdt(() -> treeRows(tree)));
        SwingUtilities.invokeAndWait(() -> filter.setText(""));
        waitFor(() -> treeRows(tree).contains("Payroll"), () -> "unfiltered: " + onEdt(() -> treeRows(tree)));

        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(treeRows(tree).indexOf("Payroll")));
        JTable description = onEdt(() -> ConsoleUnderTest.search(ConsoleUnderTest.search(editor, BrowseTabPanel.class), JTable.class));
        waitFor(() -> row(description, "Payroll") >= 0 && row(description, "Label") >= 0,
                () -> "description: " + onEdt(() -> cells(description, 0)) + onEdt(() -> cells(description, 1)));

        // without the chart nothing is saved and the editor stays open; Cancel closes it unasked
        click(editor, "Save");
        assertTrue(onEdt(editor::isShowing));
        click(editor, "Cancel");
        waitFor(() -> !editor.isShowing(), () -> "editor still open");
    }

    /**
     * The locator (Tools → Locator) runs the configured searches over the store's models:
     * "All Applications", then "All Services"; with the folder "Models" picked there is nothing to run.
     */
    @Test
    void locatorFindsCIs() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "Locator"));
        LocatorMainFrame locator = waitForWindow(LocatorMainFrame.class);
        JTreeTable searches = find(locator, JTreeTable.class);
        waitFor(() -> rows(searches).containsAll(List.of("Models", "All Services", "All Applications")),
                () -> "search rows: " + onEdt(() -> rows(searches)));
        SearchTreeToolBar toolBar = find(locator, SearchTreeToolBar.class);
        AbstractButton run = (AbstractButton) toolBar.getComponent(0);
        pick(searches, "Models");
        assertFalse(onEdt(run::isEnabled), "a folder runs nothing");

        pick(searches, "All Applications");
        SwingUtilities.invokeAndWait(run::doClick);
        JTable results = find(find(locator, JSearchResultsPanel.class), JTable.class);
        waitFor(() -> cells(results, 0).containsAll(List.of("Database", "Payroll Database", "Web Server")) && !cells(results, 0).contains("Payroll"),
                () -> "results: " + onEdt(() -> cells(results, 0)) + " " + console.messages);
        waitFor(() -> cells(results, 1).stream().allMatch("Application"::equals), () -> "types: " + onEdt(() -> cells(results, 1)));
        pick(searches, "All Services");
        SwingUtilities.invokeAndWait(run::doClick);
        waitFor(() -> cells(results, 0).containsAll(List.of("Payroll", "Web Shop")) && !cells(results, 0).contains("Database"),
                () -> "results: " + onEdt(() -> cells(results, 0)));
        select(results, "Payroll");
        waitFor(() -> titles(locator).containsAll(List.of("Notebook", "Properties")), () -> "details: " + onEdt(() -> titles(locator)));
        click(locator, "Cancel");
        waitFor(() -> !locator.isShowing(), () -> "locator still open");
    }

    /**
     * In the explorer, Payroll copied and pasted into Web Shop becomes its sub-service (the
     * explorer shows a contained model beneath its container only), not into the application
     * Database (paste off), nor with nothing selected; deleting Web Shop offers Payroll as well
     * (cancelled); removed from Web Shop, Payroll is beneath the landscape's top-level services node
     * again.
     */
    @Test
    @Order(2)
    void servicesAreCopiedPastedAndRemovedInTheExplorer() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> rows(explorer).contains("Payroll") && rows(explorer).contains("Web Shop"), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Payroll")));
        perform(explorer, ExplorerCopyAction.class);
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Database")));
        assertFalse(onEdt(() -> explorerAction(explorer, ExplorerPasteAction.class).isEnabled()), "paste into an application");
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
        // the selection cleared: a paste buffer set elsewhere leaves paste off, not on for Web Shop
        waitFor(() -> explorerAction(explorer, ExplorerPasteAction.class).isEnabled(), () -> "nothing to paste into Web Shop");
        SwingUtilities.invokeAndWait(explorer::clearSelection);
        PasteBufferSetMessage bufferSet = new PasteBufferSetMessage();
        bufferSet.setData("com.rendato.topo.globalPasteList");
        SwingUtilities.invokeAndWait(() -> WindowBus.broadcast(null, bufferSet));
        assertFalse(onEdt(() -> explorerAction(explorer, ExplorerPasteAction.class).isEnabled()), "paste with nothing selected");
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
        perform(explorer, ExplorerPasteAction.class);
        waitFor(() -> parents(explorer, "Payroll").equals(List.of("Web Shop")), () -> "Payroll beneath " + onEdt(() -> parents(explorer, "Payroll")));

        // deleting Web Shop offers its sub-service Payroll too; Cancel there deletes nothing
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Web Shop")));
        console.answer = 0;
        perform(explorer, ExplorerDeleteAction.class);
        List<JDialog> prompt = new ArrayList<JDialog>();
        waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof DDialog && w.isShowing() && ConsoleUnderTest.search(w, JCheckBox.class) != null)
                            .peek(w -> prompt.add((JDialog) w)).count() > 0, () -> "no sub-service prompt " + console.messages);
        JDialog subServices = prompt.get(0);
        assertTrue(onEdt(() -> ConsoleUnderTest.all(subServices, JLabel.class).stream().anyMatch(l -> "Payroll".equals(l.getText()))), "Payroll offered");
        assertTrue(onEdt(() -> ConsoleUnderTest.search(subServices, JCheckBox.class).isSelected()));
        click(subServices, StandardLabels.CANCEL);
        console.answer = -1;
        Thread.sleep(1000);
        assertTrue(onEdt(() -> rows(explorer)).containsAll(List.of("Web Shop", "Payroll")), onEdt(() -> rows(explorer)).toString());

        // removed from Web Shop, it is beneath the landscape's top-level services node again
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf("Payroll")));
        console.answer = 0;
        perform(explorer, ExplorerRemoveAction.class);
        waitFor(() -> parents(explorer, "Payroll").equals(List.of("Services")), () -> "Payroll beneath " + onEdt(() -> parents(explorer, "Payroll")) + console.messages);
        console.answer = -1;
        assertTrue(console.messages.contains("Confirm Remove: Remove the selected items from Web Shop?"), console.messages.toString());
    }

    /**
     * Asset Manager switched to manual import and saved; its import is then offered, an
     * automatic connector's is not; the Service Desk's Billing and Email imported become services
     * of the landscape, its Payroll (the landscape has one) is not made twice.
     */
    @Test
    void servicesAreImportedFromConnectors() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "Import Services..."));
        ImportServiceDialog dialog = waitForWindow(ImportServiceDialog.class);
        JTable connectors = find(dialog, JTable.class);
        waitFor(() -> cells(connectors, 0).containsAll(List.of("AssetManager@cmdb01", "ServiceDesk@sd01")), () -> "connectors: " + onEdt(() -> cells(connectors, 0)));
        select(connectors, "AssetManager@cmdb01");
        assertFalse(onEdt(() -> ConsoleUnderTest.button(dialog, "Import Services...").isEnabled()), "an automatic connector's import");
        click(dialog, "Manual");
        click(dialog, "Save");
        waitFor(() -> Arrays.stream(ConnectorUtils.getConfiguredConnectors()).anyMatch(c -> "AssetManager@cmdb01".equals(c.mdrName) && !c.automaticUpdateEnabled),
                () -> "Asset Manager still automatic on the server");

        select(connectors, "ServiceDesk@sd01");
        SwingUtilities.invokeLater(() -> ConsoleUnderTest.button(dialog, "Import Services...").doClick());
        ImportServiceSrvcDialog services = waitForWindow(ImportServiceSrvcDialog.class);
        JTable available = find(services, JTable.class);
        waitFor(() -> sorted(cells(available, 0)).equals(List.of("Billing", "Email", "Payroll")), () -> "offered: " + onEdt(() -> cells(available, 0)));
        SwingUtilities.invokeAndWait(() -> tipButton(services, "Add every service").doClick());
        click(services, "OK");
        waitFor(() -> !services.isShowing(), () -> "import dialog still open");
        click(dialog, "Cancel");

        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> rows(explorer).containsAll(List.of("Billing", "Email")) && Collections.frequency(rows(explorer), "Payroll") == 1,
                () -> "explorer rows: " + onEdt(() -> rows(explorer)));
    }

    /**
     * The explorer's pop-up item "Edit Service..." on Web Shop opens the editor on it and
     * locks it, so a second editor of Web Shop is refused; Cancel unlocks it and it opens again;
     * "New Sub-Service..." opens it on a new service.
     */
    @Test
    void anExistingServiceIsEditedUnderItsLock() throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> rows(explorer).contains("Web Shop"), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
        popupItem(explorer, "Web Shop", "Edit Service...");
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        assertEquals(0x10000000000000L, editor.domainID);
        waitFor(() -> ConsoleUnderTest.all(editor, JLabel.class).stream().anyMatch(l -> "Web Shop model".equals(l.getText())),
                () -> "editor of Web Shop: " + onEdt(() -> ConsoleUnderTest.all(editor, JLabel.class).stream().map(JLabel::getText).collect(java.util.stream.Collectors.toList())));

        // The Details tab's form (it has no save path) and the templates offered
        // (adding one goes into the chart, behind the graph library's licence check)
        waitFor(() -> ConsoleUnderTest.all(editor, JLabel.class).stream().map(JLabel::getText).collect(java.util.stream.Collectors.toList())
                          .containsAll(List.of("Offline", "Description", "Instance ID", "Device ID")), () -> "details form");
        JTree templates = onEdt(() -> ConsoleUnderTest.all(editor, ServiceModelTree.class).get(1));
        assertTrue(onEdt(() -> treeRows(templates)).containsAll(List.of("All Templates", "Blank service")), onEdt(() -> treeRows(templates)).toString());

        int before = console.messages.size();
        popupItem(explorer, "Web Shop", "Edit Service...");
        waitFor(() -> console.messages.subList(before, console.messages.size()).stream().anyMatch(m -> m.contains("Web Shop")),
                () -> "second editor: " + console.messages.subList(before, console.messages.size()));
        assertEquals(1, onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof ServiceMainFrame && w.isShowing()).count()).intValue());

        click(editor, "Cancel");
        waitFor(() -> !editor.isShowing(), () -> "editor still open");
        popupItem(explorer, "Web Shop", "Edit Service...");
        ServiceMainFrame again = waitForWindow(ServiceMainFrame.class);
        click(again, "Cancel");
        waitFor(() -> !again.isShowing(), () -> "editor still open");

        // a sub-service of Web Shop: the editor on a new service
        popupItem(explorer, "Web Shop", "New Sub-Service...");
        ServiceMainFrame sub = waitForWindow(ServiceMainFrame.class);
        waitFor(() -> ConsoleUnderTest.all(sub, JLabel.class).stream().anyMatch(l -> "New Service".equals(l.getText())), () -> "editor of a new service");
        click(sub, "Cancel");
        waitFor(() -> !sub.isShowing(), () -> "editor still open");
    }

    /**
     * The modal locator as a relationship's scope opens it (RelationshipEditScope.startLocator):
     * it finds the landscape's services at once; OK with nothing added picks nothing, OK with
     * Payroll added to the picked list hands back Payroll's row (model class 5).
     */
    @Test
    void theModalLocatorPicksServices() throws Exception {
        List<List<ObjRowList<CsModelHandle>>> picked = new ArrayList<List<ObjRowList<CsModelHandle>>>();
        for (String pick : new String[] { null, "Payroll" }) {
            AttributeFilterEvaluationContext evalCtx = new AttributeFilterEvaluationContext();
            ApplicationContext appContext = new ClientApplicationContext("sam");
            DefaultRenderContext rndrCtx = new DefaultRenderContext(evalCtx, appContext);
            AttributeColumnMap acm = new AttributeColumnMap();
            acm.add(76204);
            evalCtx.setAttrColumnMap(acm);
            ObjectList objList = new ObjectList();
            objList.append(0x10000000000000L);
            evalCtx.setObjList(objList);
            evalCtx.setValue(List.of(new AttributeFilterAttrNode(73448, "5", "equals")));
            SwingUtilities.invokeLater(() -> {
                LocatorDialog locator = new LocatorDialog(view, appContext, LocaleManager.getApplicationLocale(), true, rndrCtx,
                                                          LocatorSelectionRequestMessage.INCLUSION.CI, List.of(65584, 73448));
                locator.setVisible(true);
                picked.add(locator.getLocatorSelections());
            });
            LocatorDialog locator = waitForWindow(LocatorDialog.class);
            JTable results = find(find(locator, JSearchResultsPanel.class), JTable.class);
            waitFor(() -> cells(results, 0).containsAll(List.of("Payroll", "Web Shop")) && !cells(results, 0).contains("Database"),
                    () -> "found: " + onEdt(() -> cells(results, 0)));
            if (pick != null) {
                select(results, pick);
                click(locator, StandardLabels.ADD);
            }
            click(locator, "OK");
            waitFor(() -> !locator.isShowing(), () -> "locator still open");
        }
        waitFor(() -> picked.size() == 2, () -> "picked: " + picked);
        assertTrue(picked.get(0).isEmpty(), "nothing picked: " + picked.get(0));
        assertEquals(1, picked.get(1).size());
        assertEquals(5, ((Number) picked.get(1).get(0).getAt(1)).intValue());
    }

    private static DefSigDialog openSignificance() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "Class Significance..."));
        return waitForWindow(DefSigDialog.class);
    }

    private static DefaultPolicyDialog openDefaultPolicy() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "Default Propagation Policy..."));
        return waitForWindow(DefaultPolicyDialog.class);
    }

    /** The slider next to the class name's label. */
    private static JSlider slider(Window dialog, String className) {
        for (JSlider s : all(dialog, JSlider.class)) {
            if (className.equals(((JLabel) s.getParent().getComponent(0)).getText())) {
                return s;
            }
        }
        throw new AssertionError("no slider for " + className);
    }

    /** Each class name with the value its label shows. */
    private static Map<String, Integer> values(Window dialog) {
        Map<String, Integer> values = new TreeMap<String, Integer>();
        for (JSlider s : all(dialog, JSlider.class)) {
            values.put(((JLabel) s.getParent().getComponent(0)).getText(), Integer.valueOf(((JLabel) s.getParent().getComponent(2)).getText()));
        }
        return values;
    }

    private static ServiceListTabPanel waitForPanel(TabbedPane contents) throws Exception {
        waitFor(() -> ConsoleUnderTest.search(contents, ServiceListTabPanel.class) != null, () -> "no Services tab");
        return onEdt(() -> ConsoleUnderTest.search(contents, ServiceListTabPanel.class));
    }

    /** The tool bar button of the action's type below c. */
    private static AbstractButton actionButton(Component c, Class<?> action) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (action.isInstance(b.getAction())) {
                return b;
            }
        }
        throw new AssertionError("no button of " + action.getSimpleName());
    }

    /** The explorer's rows, every node expanded. */
    static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        copy.sort(null);
        return copy;
    }

    private static List<String> titles(Window w) {
        List<String> titles = new ArrayList<String>();
        for (JTabbedPane pane : all(w, JTabbedPane.class)) {
            for (int i = 0; i < pane.getTabCount(); i++) {
                titles.add(pane.getTitleAt(i));
            }
        }
        return titles;
    }

    /** The tree's rows, every node expanded. */
    static List<String> treeRows(JTree tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
            rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        }
        return rows;
    }

    private static void pick(JTreeTable tree, String row) throws Exception {
        SwingUtilities.invokeAndWait(() -> tree.getSelectionModel().setSelectionInterval(rows(tree).indexOf(row), rows(tree).indexOf(row)));
    }

    /** The explorer's action of the type, bound to its key strokes. */
    private static Action explorerAction(JTreeTable explorer, Class<?> type) {
        for (Object key : explorer.getActionMap().allKeys()) {
            if (type.isInstance(explorer.getActionMap().get(key))) {
                return explorer.getActionMap().get(key);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Performs the explorer's action later, as its key stroke does. */
    private static void perform(JTreeTable explorer, Class<?> type) throws Exception {
        Action action = onEdt(() -> explorerAction(explorer, type));
        assertTrue(onEdt(action::isEnabled), type.getSimpleName() + " off");
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(explorer, ActionEvent.ACTION_PERFORMED, "")));
    }

    /** The names of the rows above each row of the name. */
    private static List<String> parents(JTreeTable explorer, String name) {
        List<String> parents = new ArrayList<String>();
        List<String> rows = rows(explorer);
        for (int i = 0; i < rows.size(); i++) {
            TreePath path = explorer.getPathForRow(i);
            if (name.equals(rows.get(i))) {
                for (int j = i - 1; j >= 0; j--) {
                    if (explorer.getPathForRow(j).equals(path.getParentPath())) {
                        parents.add(rows.get(j));
                    }
                }
            }
        }
        return parents;
    }

    /** The first button below c whose tool tip starts with the text. */
    private static AbstractButton tipButton(Component c, String tip) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (b.getToolTipText() != null && b.getToolTipText().startsWith(tip)) {
                return b;
            }
        }
        throw new AssertionError("no button " + tip);
    }

    /** Clicks the table's row showing the text, then right-clicks it, as a user does, and clicks the pop-up menu's item. */
    static void popupItem(JTable table, String row, String item) throws Exception {
        int index = onEdt(() -> table instanceof JTreeTable ? rows((JTreeTable) table).indexOf(row) : row(table, row));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(index, index));
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(index, 0, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                               cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu popup = waitForPopup();
        JMenuItem menuItem = onEdt(() -> {
            for (JMenuItem i : all(popup, JMenuItem.class)) {
                if (item.equals(i.getText())) {
                    return i;
                }
            }
            throw new AssertionError("no pop-up item " + item);
        });
        assertTrue(onEdt(menuItem::isEnabled), item + " off");
        SwingUtilities.invokeLater(() -> {
            popup.setVisible(false);
            menuItem.doClick();
        });
    }

    private static JPopupMenu waitForPopup() throws Exception {
        List<JPopupMenu> found = new ArrayList<JPopupMenu>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JPopupMenu p = w.isShowing() ? ConsoleUnderTest.search(w, JPopupMenu.class) : null;
                if (p != null) {
                    found.add(p);
                    return true;
                }
            }
            return false;
        }, () -> "no pop-up menu");
        return found.get(0);
    }
}
