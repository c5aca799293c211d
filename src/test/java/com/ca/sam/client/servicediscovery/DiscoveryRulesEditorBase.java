/*
 * Shared setup and Swing helpers for the discovery rules editor tests. Each test gets a console
 * started on the sample data and logged in as admin, the opened console view, and a daemon thread
 * that polls every 100 ms. That thread closes every showing option-pane dialog, records its title
 * and message in messages, and answers with answer and inputAnswer, so a test sets answer before
 * the click that raises a dialog. Lookups walk the component tree through all and mostly keep only
 * showing components; actions poll through waitFor and pause briefly afterwards. storedRules and
 * services query the server as the editor does, to check results after a save.
 */
package com.ca.sam.client.servicediscovery;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.MdrID;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.MutableInt;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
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

/**
 * The discovery rules editor behind the console's licence check, against the server stand-in with
 * the sample data file: the console view is opened as the program opens it once the check has
 * passed (its licence roles cleared here); the tests reach the editor from its Tools menu item or
 * the explorer's pop-up. One test per class: the console starts once per JVM.
 */
@Timeout(240)
abstract class DiscoveryRulesEditorBase {

    /**
     * Set by openConsole before each test; close releases the console after it.
     */
    ConsoleUnderTest console;
    StandInServer server;
    ConsoleView view;
    ApplicationContext context;
    /**
     * The closer thread writes here while test threads read, hence a copy-on-write list; each
     * entry reads as a title, a colon and the message text.
     */
    final List<String> messages = new CopyOnWriteArrayList<String>();
    /** the option the dialog closer picks (JOptionPane value), null to close */
    volatile Object answer;
    /** the text the dialog closer types into an input dialog */
    volatile Object inputAnswer;
    /**
     * Started in openConsole and interrupted in close; it is a daemon, so it cannot keep the JVM
     * running after the tests.
     */
    Thread watcher;

    @BeforeEach
    void openConsole() throws Exception {
        // Starts the console on the sample data file with the admin user and password.
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        server = console.server;
        context = console.context;
        view = console.openConsole();
        console.stopClosing();
        watcher = new Thread(this::closeMessageDialogs, "dialog-closer");
        watcher.setDaemon(true);
        watcher.start();
    }

    @AfterEach
    void close() throws Exception {
        // Interrupting ends the closer loop, either at its interrupted check or by making its
        // sleep or invokeAndWait throw, which returns from it.
        if (watcher != null) {
            watcher.interrupt();
        }
        // Null when start failed, so close only shuts down what was started.
        if (console != null) {
            console.close();
        }
    }

    /** The reply text of a request of another user (the stand-in's lock reply: "" or the refusal). */
    String post(String user, String path) throws Exception {
        // Talks to the server's port directly, with Basic credentials of user:user, outside the
        // console's own session, so the request comes from another user.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
            "http://127.0.0.1:" + server.getPort() + "/sam/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
        // Closing the empty request body sends the POST before the reply is read.
        c.getOutputStream().close();
        // The reply is read as a serialized list, and its first element is returned as text.
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(c.getInputStream())) {
            return String.valueOf(((List<?>) in.readObject()).get(0));
        }
    }

    /** Opens the editor and the wizard of the first rule of the tree row type, through Modify... of its pop-up. */
    EditorMainFrame modify(String rowType) throws Exception {
        EditorMainFrame editor = openEditor();
        JTree tree = find(editor, JTree.class);
        // Expansion repeats until a row whose node text contains the type is present, since rows
        // load after the editor opens.
        waitFor(() -> { expandAll(tree); return rows(tree).toString().contains(rowType); }, () -> "tree rows: " + onEdt(() -> rows(tree)));
        select(tree, rowType);
        popupItem(editor, tree, "Modify...");
        // The Finish button showing is taken as the sign that the wizard is open.
        waitFor(() -> button(editor, "Finish") != null, () -> "wizard: " + onEdt(() -> labels(editor)));
        return editor;
    }

    /** Goes through the wizard's pages to Finish, then saves (despite topology warnings) and returns the stored rules. */
    RulesResponse finishAndSave(EditorMainFrame editor) throws Throwable {
        // At most six Next clicks, stopping as soon as Finish is enabled; if six are not enough,
        // the Finish click's own wait fails.
        for (int i = 0; i < 6 && !onEdt(() -> button(editor, "Finish").isEnabled()); i++) {
            click(editor, "Next >");
        }
        click(editor, "Finish");
        // Yes answers the confirmation about topology warnings that Save raises; the answer stays
        // set for any later dialog.
        answer = Integer.valueOf(JOptionPane.YES_OPTION);
        click(editor, "Save");
        waitFor(() -> messages.contains("Save Discovery Rules: The discovery rules were saved."), () -> "messages " + messages);
        RulesResponse stored = storedRules(editor.domainID);
        // The sample data is at revision 3, so one save must leave the stored rules at 4.
        assertEquals(4, stored.getVersionInfo().getRevision().intValue());
        return stored;
    }

    /** The landscape's rules as the server keeps them, asked for as the editor asks. */
    static RulesResponse storedRules(long domainID) throws Throwable {
        // Sends the same request path and arguments as the editor, for tenant0, and casts the
        // reply to the response type.
        return (RulesResponse) HttpUtils.getObject(new GenericRequest("topo/getServDiscRules", domainID,
            new RulesRequest("tenant0", Boolean.FALSE)), new MutableInt(0), true);
    }

    /** The names of the services of the name, found by the editor's own service search. */
    static List<String> services(long domainID, String name) throws Exception {
        // The search reports through a callback, so the names are handed over through a future,
        // which the test waits on for at most 20 seconds.
        java.util.concurrent.CompletableFuture<List<String>> found = new java.util.concurrent.CompletableFuture<List<String>>();
        ServiceSearchUtility.createSearch(null, name, domainID, List.of(Integer.valueOf(65646)), (res, searchName, rows, cbRef) -> {
            List<String> names = new java.util.ArrayList<String>();
            // Each row's first column is taken as the service name; a null row list gives an empty
            // list.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                names.add(String.valueOf(rows.get(i).getAt(0)));
            }
            found.complete(names);
        }, null).runSearch();
        return found.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Adds a condition on the page's shown selector as a user does: its tree's group selected, each
     * shown combo box given its item (null: left as it is), the value typed, then Add.
     */
    static void addCondition(EditorMainFrame editor, Class<? extends Container> type, String value, String... items) throws Exception {
        // Only the first showing selector of the type is used, since several wizard pages may hold
        // one.
        Container selector = onEdt(() -> all(editor, type).stream().filter(Component::isShowing).findFirst().orElse(null));
        // Selecting row 0 of the selector's tree comes first, before any combo box is set.
        SwingUtilities.invokeAndWait(() -> search(selector, JTree.class).setSelectionRow(0));
        for (int i = 0; i < items.length; i++) {
            int index = i;
            // Each item is retried until the showing combo box at that index has more than one
            // item and holds the text; the private choose returns false when the text is absent,
            // so the wait continues.
            waitFor(() -> items[index] == null || combo(selector, index).getItemCount() > 1 && choose(combo(selector, index), items[index]),
                () -> "no item " + items[index] + " in " + onEdt(() -> combos(selector)));
        }
        // A null value leaves the text field as it is; otherwise the first showing field of the
        // selector gets it.
        if (value != null) {
            SwingUtilities.invokeAndWait(() -> all(selector, JTextField.class).stream().filter(Component::isShowing).findFirst().get().setText(value));
        }
        click(selector, "Add");
    }

    /**
     * Counts showing combo boxes only, so index 1 is the second one on screen; it throws
     * NoSuchElementException when fewer are showing.
     */
    private static JComboBox<?> combo(Container c, int index) {
        return all(c, JComboBox.class).stream().filter(Component::isShowing).skip(index).findFirst().get();
    }

    /**
     * Compares by String.valueOf, so items match on their toString; the first matching item is
     * selected, and false means there is none.
     */
    private static boolean choose(JComboBox<?> box, String text) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (text.equals(String.valueOf(box.getItemAt(i)))) {
                box.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    static void popupItem(EditorMainFrame editor, JTree tree, String text) throws Exception {
        // The context-menu key is delivered as a KEY_RELEASED event on the tree to raise its
        // pop-up; callers select the row beforehand.
        SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new java.awt.event.KeyEvent(tree, java.awt.event.KeyEvent.KEY_RELEASED,
            System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_CONTEXT_MENU, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        // The pop-up is a window of its own, so every window is searched; if several showing items
        // match, the last one found is clicked.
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

    /**
     * Returns the first showing button whose text matches exactly, or null; hidden buttons with
     * the same text are skipped.
     */
    static javax.swing.JButton button(Container c, String text) {
        for (javax.swing.JButton b : all(c, javax.swing.JButton.class)) {
            if (text.equals(b.getText()) && b.isShowing()) {
                return b;
            }
        }
        return null;
    }

    static void click(Container c, String text) throws Exception {
        // Waits until the button shows and is enabled, clicks it on the event thread, then pauses
        // 200 ms for the UI to react; the failure message lists the labels on screen.
        waitFor(() -> button(c, text) != null && button(c, text).isEnabled(), () -> text + " not enabled; " + onEdt(() -> labels(c)));
        SwingUtilities.invokeAndWait(() -> button(c, text).doClick());
        Thread.sleep(200);
    }

    /** The shown component of the type and name (called on the event thread). */
    static <T extends Component> T named(Container c, Class<T> type, String name) {
        for (T t : all(c, type)) {
            if (name.equals(t.getName()) && t.isShowing()) {
                return t;
            }
        }
        return null;
    }

    static <T extends Component> T namedWhenShown(Container c, Class<T> type, String name) throws Exception {
        waitFor(() -> named(c, type, name) != null, () -> "no " + name + " shown; " + onEdt(() -> labels(c)));
        // The component is fetched again on the event thread once the wait has seen it.
        return onEdt(() -> named(c, type, name));
    }

    /** Selects the item shown as text in the first shown combo box of the name that holds it. */
    static void choose(Container c, String name, String text) throws Exception {
        waitFor(() -> {
            for (JComboBox<?> box : all(c, JComboBox.class)) {
                // A null name accepts any showing combo box; the first box in all's order that
                // holds the text is the one selected.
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
        // A short pause lets listeners on the selection update the page before the next step.
        Thread.sleep(200);
    }

    /**
     * Used for failure messages: the showing buttons' texts, with disabled ones marked (off).
     */
    static List<String> buttons(Container c) {
        List<String> texts = new java.util.ArrayList<String>();
        for (javax.swing.JButton b : all(c, javax.swing.JButton.class)) {
            if (b.isShowing()) {
                texts.add(b.getText() + (b.isEnabled() ? "" : "(off)"));
            }
        }
        return texts;
    }

    /**
     * Used for failure messages: each showing combo box as its name, an equals sign and its item
     * texts.
     */
    static List<String> combos(Container c) {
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

    /**
     * Depth-first, the component itself before its children. A JMenu's items are reached through
     * getMenuComponents because they sit in its pop-up, not among its children. Hidden components
     * are included; callers filter on isShowing.
     */
    static <T> List<T> all(Component c, Class<T> type) {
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

    static void select(JTree tree, String label) throws Exception {
        // Runs on the event thread and picks the first row whose node text contains the label, so
        // a short label such as RULE_DYN_GRP finds the first rule of that type.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).contains(label)) {
                    tree.setSelectionRow(i);
                    return;
                }
            }
            // Thrown inside invokeAndWait, so the caller receives it wrapped in an
            // InvocationTargetException; the message lists every row text.
            throw new IllegalStateException("no row " + label + " in " + rows(tree));
        });
        // Gives the details panel time to follow the new selection before it is read.
        Thread.sleep(300);
    }

    /** The rows' texts as the tree's renderer shows them. */
    static List<String> shown(JTree tree) {
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            // Each row's component is asked of the renderer as unselected, collapsed, not a leaf
            // and unfocused, and its text is read, which relies on the renderer returning a
            // JLabel.
            Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(i).getLastPathComponent(),
                false, false, false, i, false);
            texts.add(((javax.swing.JLabel) c).getText());
        }
        return texts;
    }

    /**
     * Column headers come first, then the cells row by row: a table of six columns and one row
     * gives twelve strings.
     */
    static List<String> cells(javax.swing.JTable table) {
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

    static List<String> labels(Container c) {
        List<String> labels = new java.util.ArrayList<String>();
        // Only JLabels that show are taken; containers without children are skipped, and other
        // containers are searched recursively.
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

    EditorMainFrame openEditor() throws Exception {
        // The Tools menu item is found by its action's class, not its text, and only once the menu
        // bar holds it.
        waitFor(() -> menuItem(view.getJMenuBar(), EditDiscoveryRulesAction.class) != null,
                () -> "Tools menu item of the discovery rules editor: " + onEdt(() -> items(view.getJMenuBar())));
        JMenuItem item = onEdt(() -> menuItem(view.getJMenuBar(), EditDiscoveryRulesAction.class));
        // invokeLater lets the test thread go on to look for the editor window while the click
        // opens it.
        SwingUtilities.invokeLater(item::doClick);
        return editorShown();
    }

    EditorMainFrame editorShown() throws Exception {
        // Keeps the last showing EditorMainFrame in the window list and waits until one exists.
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

    /**
     * Only each menu's direct items are checked, not submenus; getItem returns null for
     * separators, which are skipped.
     */
    static JMenuItem menuItem(JMenuBar bar, Class<?> action) {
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

    /**
     * Used for failure messages: each menu item's class name, text, enabled state and action.
     */
    static List<String> items(JMenuBar bar) {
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
    void closeMessageDialogs() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Reading and closing the dialogs on the event thread keeps them from changing
                // between the check and the dispose.
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane pane = search(w, JOptionPane.class);
                            if (pane != null) {
                                Object message = pane.getMessage();
                                // When the message is an array, only its first element is kept.
                                message = message instanceof Object[] ? ((Object[]) message)[0] : message;
                                // A JLabel message has its html tags removed, so a dialog titled
                                // Save Discovery Rules with the text The discovery rules were
                                // saved. is recorded as Save Discovery Rules: The discovery rules
                                // were saved.
                                messages.add(((JDialog) w).getTitle() + ": " + (message instanceof javax.swing.JLabel
                                    ? ((javax.swing.JLabel) message).getText().replaceAll("</?html>", "") : String.valueOf(message)));
                                // The typed text is set only on dialogs that ask for input.
                                if (pane.getWantsInput()) {
                                    pane.setInputValue(inputAnswer);
                                }
                                // The value set here is what the dialog's caller receives; a null
                                // answer makes a confirm dialog report it as closed.
                                pane.setValue(answer);
                                w.dispose();
                            }
                        }
                    }
                });
                // Polls every 100 ms, so a dialog stays open at most about that long.
                Thread.sleep(100);
            } catch (Exception e) {
                // Any exception ends the closer, including the one raised by close's interrupt.
                return;
            }
        }
    }

    /**
     * The nodes' toString texts, as against the rendered texts from shown; rule rows carry their
     * type and fields here.
     */
    static List<String> rows(JTree tree) {
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getPathForRow(i).getLastPathComponent()));
        }
        return rows;
    }

    static void expandAll(JTree tree) {
        // getRowCount is read on each pass, so rows revealed by an expansion are expanded in the
        // same call; children that load later are not.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
}
