package com.ca.sam.client.servicediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.MdrID;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.MutableInt;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.window.ViewContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The discovery rules editor behind the console's licence check, against the server stand-in with
 * the sample data file: the console view is opened as the program opens it once the check has
 * passed (its licence roles cleared here), and the editor is started from its Tools menu item.
 */
@Timeout(240)
class DiscoveryRulesEditorTest {

    private StandInServer server;
    private ConsoleView view;
    private ApplicationContext context;
    private final List<String> messages = new CopyOnWriteArrayList<String>();
    /** the option the dialog closer picks (JOptionPane value), null to close */
    private volatile Object answer;
    /** the text the dialog closer types into an input dialog */
    private volatile Object inputAnswer;
    private Thread watcher;

    @BeforeEach
    void openConsole() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        ContextFactory.stopGlobalContextObjects();
        File data = new File(DiscoveryRulesEditorTest.class.getResource("/standin/sample-data.xml").toURI());
        server = new StandInServer(0, Store.load(data));
        server.start();
        ApplicationContext.globalObjectMap.clear();
        String[] args = { "-host", "127.0.0.1", "-port", String.valueOf(server.getPort()),
                          "-user", "admin", "-password", "admin" };
        AtomicReference<ClientAppBase> app = new AtomicReference<ClientAppBase>();
        Thread mainThread = new Thread(() -> app.set(new ClientAppBase(args, "console") {
            private static final long serialVersionUID = 1L;
        }), "console-main");
        mainThread.start();
        mainThread.join();
        context = app.get().getAppContext();
        assertNotNull(context, "the base start did not finish");
        view = new ConsoleView();
        Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
        roles.setAccessible(true);
        roles.set(view, null);
        watcher = new Thread(this::closeMessageDialogs, "dialog-closer");
        watcher.setDaemon(true);
        watcher.start();
        ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);
    }

    @AfterEach
    void close() throws Exception {
        if (watcher != null) {
            watcher.interrupt();
        }
        ContextFactory.stopGlobalContextObjects();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void toolsMenuOpensTheEditorOnTheLandscapesRules() throws Exception {
        EditorMainFrame editor = openEditor();
        RulesTabPanel rules = (RulesTabPanel) editor.getTabLookup().get(RulesTabPanel.OBJECT_NAME);
        assertNotNull(rules, "rules tab");
        JTree tree = find(editor, JTree.class);
        assertNotNull(tree, "rules tree");
        assertEquals("Discovery Rules - Rendato Operations Console", editor.getTitle());
        // the landscape's rules as the tree shows them: folders with their rules
        waitFor(() -> { expandAll(tree); return shown(tree).contains("Runs On"); }, () -> "tree: " + onEdt(() -> shown(tree)));
        assertEquals(List.of("Discovery Rules (warnings)", "Dynamic Groups", "Shop Applications", "Contains", "Application",
                             "Automatic Relationships", "DependsOn", "Application to Application",
                             "Unmanaged Relationships", "Runs On", "Generic Relationships", "Contains",
                             "Service to Application"), onEdt(() -> shown(tree)));
        // a folder lists its rules
        select(tree, "DynamicGroups Folder");
        DetailsTabPanel details = (DetailsTabPanel) editor.getTabLookup().get(DetailsTabPanel.OBJECT_NAME);
        javax.swing.JTable list = find(details, javax.swing.JTable.class);
        assertEquals(List.of("com.ca.sam.client.servicediscovery.column.GroupName", "com.ca.sam.client.servicediscovery.column.Semantic",
                             "com.ca.sam.client.servicediscovery.column.TargetClass", "com.ca.sam.client.servicediscovery.column.TargetCriteria",
                             "com.ca.sam.client.servicediscovery.column.Enabled", "com.ca.sam.client.servicediscovery.column.Issues",
                             "Shop Applications", "Contains", "Application", "Yes", "Yes", "No"), onEdt(() -> cells(list)));
        // a rule is described
        select(tree, "RULE_DYN_GRP");
        javax.swing.text.JTextComponent text = find(details, javax.swing.text.JTextComponent.class);
        assertTrue(onEdt(() -> text.getText()).startsWith("Dynamic group Shop Applications:"), onEdt(() -> text.getText()));
        // the root shows the rules' version
        select(tree, "SDRules Root");
        assertEquals(List.of("tenant0", "3", "admin"), onEdt(() -> all(details, JTextField.class).stream().filter(Component::isShowing)
            .map(JTextField::getText).filter(t -> !t.contains(":")).collect(java.util.stream.Collectors.toList())));
    }

    @Test
    void explorerPopupOpensTheEditorForAServiceAndASecondUserIsRefused() throws Throwable {
        waitFor(() -> search(view, JTreeTable.class) != null, () -> "no explorer");
        JTreeTable explorer = find(view, JTreeTable.class);
        // the landscape's one top-level model, the service Web Shop, is the row under the landscape
        waitFor(() -> { explorer.expandRow(1); return explorer.getRowCount() > 2; }, () -> "explorer rows " + explorer.getRowCount());
        int row = 2;
        SwingUtilities.invokeAndWait(() -> explorer.setRowSelectionInterval(row, row));
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Rectangle r = explorer.getCellRect(row, 0, true);
            explorer.dispatchEvent(new java.awt.event.MouseEvent(explorer, java.awt.event.MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem i : all(w, JMenuItem.class)) {
                    if (i.isShowing() && i.getAction() instanceof EditDiscoveryRulesInContextAction) {
                        item.set(i);
                    }
                }
            }
            return item.get() != null;
        }, () -> "no in-context item in the explorer pop-up");
        assertEquals("Edit Discovery Rules...", onEdt(() -> item.get().getText()));
        SwingUtilities.invokeAndWait(() -> item.get().doClick());
        EditorMainFrame editor = editorShown();
        // the service's landscape, and the editor's lock held in the store
        assertEquals(new CsModelHandle(0x10000000000001L), editor.getTabLookup().get("EDIT_CONTEXT_PARENT_OBJ_HANDLE"));
        assertEquals(0x10000000000000L, editor.domainID);
        String pseudo = "0x" + Long.toHexString(new CsModelHandle(editor.domainID, CsModelHandle.PSEUDO_MODEL_SD_EDITOR).getModelHandle());
        assertEquals("Model " + pseudo + " is locked by admin", post("operator", "topo/modellock?mh=" + pseudo));
        SwingUtilities.invokeAndWait(() -> button(editor, "Cancel").doClick());
        waitFor(() -> !editor.isDisplayable(), () -> "editor still open");
        // another user now edits the rules: the Tools menu item is refused with the holder named
        assertEquals("", post("operator", "topo/modellock?mh=" + pseudo));
        JMenuItem tools = onEdt(() -> menuItem(view.getJMenuBar(), EditDiscoveryRulesAction.class));
        SwingUtilities.invokeLater(tools::doClick);
        waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("Discovery Rules: The discovery rules cannot be edited now.")
            && m.contains("locked by operator")), () -> "messages " + messages);
        assertTrue(onEdt(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof EditorMainFrame && w.isShowing())));
    }

    /** The reply text of a request of another user (the stand-in's lock reply: "" or the refusal). */
    private String post(String user, String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
            "http://127.0.0.1:" + server.getPort() + "/sam/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
        c.getOutputStream().close();
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(c.getInputStream())) {
            return String.valueOf(((List<?>) in.readObject()).get(0));
        }
    }

    @Test
    void automaticRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=RULE_AUTO_REL");
        // a harmless mistake: no relationship chosen
        choose(editor, "rel_type", "(choose a relationship)");
        waitFor(() -> labels(editor).contains("Choose a relationship."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        choose(editor, "rel_type", "Contains");
        RulesResponse stored = finishAndSave(editor);
        assertEquals("Contains", stored.getRulesDRL().getRelationship().get(0).getSemantic(), stored.getRulesXML());
        assertEquals("Application", stored.getRulesDRL().getRelationship().get(0).getSource().getClassName());
    }

    @Test
    void genericRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=GENERIC_RULE_AUTO_REL");
        choose(editor, "rel_type", "DependsOn");
        RulesResponse stored = finishAndSave(editor);
        assertEquals("DependsOn", stored.getRulesDRL().getGenericRelationship().get(0).getSemantic(), stored.getRulesXML());
        assertEquals("Service", stored.getRulesDRL().getGenericRelationship().get(0).getSource().getClassName());
    }

    @Test
    void unmanagedRelationshipModifiedThroughItsWizard() throws Throwable {
        EditorMainFrame editor = modify("type=RULE_UNMANAGED_REL");
        JTextField name = onEdt(() -> all(editor, JTextField.class).stream().filter(f -> f.isShowing() && "Runs On".equals(f.getText()))
            .findFirst().orElse(null));
        // a harmless mistake: an empty rule name
        SwingUtilities.invokeAndWait(() -> name.setText(""));
        waitFor(() -> labels(editor).contains("Enter a rule name."), () -> "labels: " + onEdt(() -> labels(editor)));
        SwingUtilities.invokeAndWait(() -> name.setText("Served By"));
        choose(editor, "rel_type", "Contains");
        RulesResponse stored = finishAndSave(editor);
        UnscopedRelationship rule = stored.getRulesDRL().getUnscopedRelationship().get(0);
        assertEquals("Served By", rule.getName(), stored.getRulesXML());
        assertEquals("Contains", rule.getSemantic());
    }

    /** Opens the editor and the wizard of the first rule of the tree row type, through Modify... of its pop-up. */
    private EditorMainFrame modify(String rowType) throws Exception {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains(rowType); }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        select(tree, rowType);
        popupItem(editor, tree, "Modify...");
        waitFor(() -> button(editor, "Finish") != null, () -> "wizard: " + onEdt(() -> labels(editor)));
        return editor;
    }

    /** Goes through the wizard's pages to Finish, then saves (despite topology warnings) and returns the stored rules. */
    private RulesResponse finishAndSave(EditorMainFrame editor) throws Throwable {
        for (int i = 0; i < 6 && !onEdt(() -> button(editor, "Finish").isEnabled()); i++) {
            click(editor, "Next >");
        }
        click(editor, "Finish");
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        assertEquals(4, stored.getVersionInfo().getRevision().intValue());
        return stored;
    }

    @Test
    void modelHandlesAreFetchedByMdrKey() throws Exception {
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> found = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        List<MdrID> keys = List.of(new MdrID("Oracle", "db1", "orders"), new MdrID("Apache", "web1", "shop"),
                                   new MdrID("Oracle", "db1", "invoices"));
        new ModelHandleFetchTask(0x10000000000000L, keys, (handles, ids, cbRef) -> found.complete(handles), "ref").performTask();
        assertEquals(List.of(new CsModelHandle(0x10000000000002L), new CsModelHandle(0x10000000000003L)),
                     found.get(20, java.util.concurrent.TimeUnit.SECONDS));
        // another landscape holds none of them
        java.util.concurrent.CompletableFuture<List<CsModelHandle>> none = new java.util.concurrent.CompletableFuture<List<CsModelHandle>>();
        new ModelHandleFetchTask(0x20000000000000L, keys, (handles, ids, cbRef) -> none.complete(handles), "ref").performTask();
        assertEquals(List.of(), none.get(20, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    void globalDiscoverySchedulesListTheirNames() throws Exception {
        ApplicationContext sam = context.getSubAppContext("sam");
        GlobalSDSchedulePanel panel = onEdt(() -> new GlobalSDSchedulePanel(sam, 0x10000000000000L));
        javax.swing.JTable table = onEdt(() -> all(panel, javax.swing.JTable.class).get(0));
        assertEquals("com.ca.sam.client.servicediscovery.column.Schedule", onEdt(() -> table.getColumnName(0)));
        panel.associateSchedule(new java.util.ArrayList<CsModelHandle>(List.of(new CsModelHandle(0x100000000000d1L))));
        waitFor(() -> table.getRowCount() == 1 && "Discovery Hours".equals(table.getValueAt(0, 0)),
                () -> "rows " + onEdt(() -> cells(table)));
    }

    @Test
    void newDynamicGroupThroughItsWizard() throws Throwable {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        waitFor(() -> { expandAll(tree); return tree.getRowCount() > 2; }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        select(tree, "DynamicGroups Folder");
        popupItem(editor, tree, "New Dynamic Group...");
        // a harmless mistake: no group name yet, so the wizard asks for one and Next stays off
        waitFor(() -> labels(editor).contains("Enter a group name."), () -> "labels: " + onEdt(() -> labels(editor)));
        assertTrue(!onEdt(() -> button(editor, "Next >").isEnabled()));
        JTextField name = namedWhenShown(editor, JTextField.class, "group_name");
        SwingUtilities.invokeAndWait(() -> name.setText("Web Tier"));
        waitFor(() -> labels(editor).contains("New service"), () -> "labels: " + onEdt(() -> labels(editor)));
        click(editor, "Next >");
        JComboBox<?> relType = namedWhenShown(editor, JComboBox.class, "rel_type");
        choose(editor, null, "Application");
        choose(editor, "rel_type", "Contains");
        click(editor, "Next >");
        click(editor, "Finish");
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains("groupName=Web Tier"); },
                () -> "tree rows: " + onEdt(() -> rows(tree)) + " labels " + onEdt(() -> labels(editor)));
        answer = Integer.valueOf(JOptionPane.YES_OPTION); // save despite the topology warnings
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        assertEquals(4, stored.getVersionInfo().getRevision().intValue());
        assertEquals("admin", stored.getVersionInfo().getUserOfChange());
        assertTrue(stored.getRulesDRL().getDynamicGroup().stream().anyMatch(g -> g.getGroupName().equals("Web Tier")
            && g.getSemantic().equals("Contains") && g.getTarget().getClassName().equals("Application")), stored.getRulesXML());
        // the group's service model is made in the store, of the service class
        assertEquals(List.of("Web Tier"), services(editor.domainID, "Web Tier"));
    }

    /** The landscape's rules as the server keeps them, asked for as the editor asks. */
    private static RulesResponse storedRules(long domainID) throws Throwable {
        return (RulesResponse) HttpUtils.getObject(new GenericRequest("topo/getServDiscRules", domainID,
            new RulesRequest("tenant0", Boolean.FALSE)), new MutableInt(0), true);
    }

    /** The names of the services of the name, found by the editor's own service search. */
    private static List<String> services(long domainID, String name) throws Exception {
        java.util.concurrent.CompletableFuture<List<String>> found = new java.util.concurrent.CompletableFuture<List<String>>();
        ServiceSearchUtility.createSearch(null, name, domainID, List.of(Integer.valueOf(65646)), (res, searchName, rows, cbRef) -> {
            List<String> names = new java.util.ArrayList<String>();
            for (int i = 0; rows != null && i < rows.size(); i++) {
                names.add(String.valueOf(rows.get(i).getAt(0)));
            }
            found.complete(names);
        }, null).runSearch();
        return found.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    void renameAGroupDeleteARuleAndPublishOverNewerRules() throws Throwable {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains("RULE_AUTO_REL"); }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        // a harmless mistake: an empty new name leaves the group as it was
        answer = Integer.valueOf(JOptionPane.OK_OPTION);
        inputAnswer = "  ";
        select(tree, "type=GROUP_NAME");
        popupItem(editor, tree, "Rename Group...");
        waitFor(() -> messages.contains("Edit Discovery Rules: New name of the group:"), () -> "messages " + messages);
        assertTrue(onEdt(() -> rows(tree)).toString().contains("type=GROUP_NAME rule=Shop Applications"));
        inputAnswer = "Shop Apps";
        popupItem(editor, tree, "Rename Group...");
        waitFor(() -> rows(tree).toString().contains("type=GROUP_NAME rule=Shop Apps"), () -> "tree rows: " + onEdt(() -> rows(tree)));
        // delete the automatic relationship rule, confirmed
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        select(tree, "type=RULE_AUTO_REL");
        popupItem(editor, tree, "Delete");
        waitFor(() -> !rows(tree).toString().contains("RULE_AUTO_REL"), () -> "tree rows: " + onEdt(() -> rows(tree)));

        // meanwhile another user publishes the rules (revision 4)
        RulesResponse theirs = storedRules(editor.domainID);
        HttpUtils.getObject(new GenericRequest("topo/setServDiscRules", editor.domainID,
            new PublishRequest(theirs.getRulesDRL(), "tenant0", "operator", Boolean.TRUE)), new MutableInt(0), true);
        // the save warns that the stored rules are newer; declined, nothing is written
        answer = Integer.valueOf(JOptionPane.NO_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("Discovery Rules Changed: ")), () -> "messages " + messages);
        Thread.sleep(500);
        assertEquals(4, storedRules(editor.domainID).getVersionInfo().getRevision().intValue());
        // saved again, the warning accepted: the rules are written as revision 5
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        assertEquals(5, stored.getVersionInfo().getRevision().intValue());
        assertEquals("Shop Apps", stored.getRulesDRL().getDynamicGroup().get(0).getGroupName());
        assertTrue(stored.getRulesDRL().getRelationship().isEmpty(), stored.getRulesXML());
    }

    private static void popupItem(EditorMainFrame editor, JTree tree, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new java.awt.event.KeyEvent(tree, java.awt.event.KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_CONTEXT_MENU, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem i : all(w, JMenuItem.class)) {
                    if (text.equals(i.getText()) && i.isShowing()) {
                        item.set(i);
                    }
                }
            }
            return item.get() != null;
        }, () -> "no pop-up item " + text);
        SwingUtilities.invokeAndWait(() -> item.get().doClick());
    }

    private static javax.swing.JButton button(Container c, String text) {
        for (javax.swing.JButton b : all(c, javax.swing.JButton.class)) {
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        return null;
    }

    private static void click(Container c, String text) throws Exception {
        waitFor(() -> button(c, text) != null && button(c, text).isEnabled(), () -> text + " not enabled; " + onEdt(() -> labels(c)));
        SwingUtilities.invokeAndWait(() -> button(c, text).doClick());
        Thread.sleep(200);
    }

    /** The shown component of the type and name (called on the event thread). */
    private static <T extends Component> T named(Container c, Class<T> type, String name) {
        for (T t : all(c, type)) {
            if (name.equals(t.getName()) && t.isShowing()) {
                return t;
            }
        }
        return null;
    }

    private static <T extends Component> T namedWhenShown(Container c, Class<T> type, String name) throws Exception {
        waitFor(() -> named(c, type, name) != null, () -> "no " + name + " shown; " + onEdt(() -> labels(c)));
        return onEdt(() -> named(c, type, name));
    }

    /** Selects the item shown as text in the first shown combo box of the name that holds it. */
    private static void choose(Container c, String name, String text) throws Exception {
        waitFor(() -> {
            for (JComboBox<?> box : all(c, JComboBox.class)) {
                if (box.isShowing() && (name == null || name.equals(box.getName()))) {
                    for (int i = 0; i < box.getItemCount(); i++) {
                        if (text.equals(String.valueOf(box.getItemAt(i)))) {
                            box.setSelectedIndex(i);
                            return true;
                        }
                    }
                }
            }
            return false;
        }, () -> "no item " + text + " in " + onEdt(() -> combos(c)));
        Thread.sleep(200);
    }

    private static List<String> buttons(Container c) {
        List<String> texts = new java.util.ArrayList<String>();
        for (javax.swing.JButton b : all(c, javax.swing.JButton.class)) {
            if (b.isShowing()) {
                texts.add(b.getText() + (b.isEnabled() ? "" : "(off)"));
            }
        }
        return texts;
    }

    private static List<String> combos(Container c) {
        List<String> combos = new java.util.ArrayList<String>();
        for (JComboBox<?> box : all(c, JComboBox.class)) {
            if (box.isShowing()) {
                List<String> items = new java.util.ArrayList<String>();
                for (int i = 0; i < box.getItemCount(); i++) {
                    items.add(String.valueOf(box.getItemAt(i)));
                }
                combos.add(box.getName() + "=" + items);
            }
        }
        return combos;
    }

    private static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new java.util.ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) c).getMenuComponents()) {
                found.addAll(all(child, type));
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static void select(JTree tree, String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).contains(label)) {
                    tree.setSelectionRow(i);
                    return;
                }
            }
            throw new IllegalStateException("no row " + label + " in " + rows(tree));
        });
        Thread.sleep(300);
    }

    /** The rows' texts as the tree's renderer shows them. */
    private static List<String> shown(JTree tree) {
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(i).getLastPathComponent(),
                false, false, false, i, false);
            texts.add(((javax.swing.JLabel) c).getText());
        }
        return texts;
    }

    private static List<String> cells(javax.swing.JTable table) {
        List<String> cells = new java.util.ArrayList<String>();
        for (int c = 0; c < table.getColumnCount(); c++) {
            cells.add(table.getColumnName(c));
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                cells.add(String.valueOf(table.getValueAt(r, c)));
            }
        }
        return cells;
    }

    private static List<String> labels(Container c) {
        List<String> labels = new java.util.ArrayList<String>();
        for (Component child : c.getComponents()) {
            if (child instanceof javax.swing.JLabel && child.isShowing()) {
                labels.add(((javax.swing.JLabel) child).getText());
            } else if (child instanceof Container && ((Container) child).getComponentCount() == 0) {
                continue;
            } else if (child instanceof Container) {
                labels.addAll(labels((Container) child));
            }
        }
        return labels;
    }

    private EditorMainFrame openEditor() throws Exception {
        waitFor(() -> menuItem(view.getJMenuBar(), EditDiscoveryRulesAction.class) != null,
                () -> "Tools menu item of the discovery rules editor: " + onEdt(() -> items(view.getJMenuBar())));
        JMenuItem item = onEdt(() -> menuItem(view.getJMenuBar(), EditDiscoveryRulesAction.class));
        SwingUtilities.invokeLater(item::doClick);
        return editorShown();
    }

    private EditorMainFrame editorShown() throws Exception {
        AtomicReference<EditorMainFrame> editor = new AtomicReference<EditorMainFrame>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof EditorMainFrame && w.isShowing()) {
                    editor.set((EditorMainFrame) w);
                }
            }
            return editor.get() != null;
        }, () -> "no editor window; messages " + messages);
        return editor.get();
    }

    private static JMenuItem menuItem(JMenuBar bar, Class<?> action) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null && action.isInstance(item.getAction())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static List<String> items(JMenuBar bar) {
        List<String> items = new java.util.ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (item != null) {
                    items.add(item.getClass().getSimpleName() + ":" + item.getText() + ":" + item.isEnabled() + ":" + item.getAction());
                }
            }
        }
        return items;
    }

    /** Closes every message dialog that shows, keeping its title and message, with the answer set. */
    private void closeMessageDialogs() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane pane = search(w, JOptionPane.class);
                            if (pane != null) {
                                Object message = pane.getMessage();
                                message = message instanceof Object[] ? ((Object[]) message)[0] : message;
                                messages.add(((JDialog) w).getTitle() + ": " + (message instanceof javax.swing.JLabel
                                    ? ((javax.swing.JLabel) message).getText().replaceAll("</?html>", "") : String.valueOf(message)));
                                if (pane.getWantsInput()) {
                                    pane.setInputValue(inputAnswer);
                                }
                                pane.setValue(answer);
                                w.dispose();
                            }
                        }
                    }
                });
                Thread.sleep(100);
            } catch (Exception e) {
                return;
            }
        }
    }

    private static List<String> rows(JTree tree) {
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        }
        return rows;
    }

    private static void expandAll(JTree tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private static <T> T find(Component c, Class<T> type) throws Exception {
        return onEdt(() -> search(c, type));
    }

    private static <T> T search(Component c, Class<T> type) {
        if (type.isInstance(c) && c.isShowing()) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private interface Message {
        String text() throws Exception;
    }

    private static void waitFor(Check check, Message message) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onEdt(check::holds)) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(false, message.text());
    }
}
