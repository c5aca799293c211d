package com.rendato.spectrum.app.client.jnlp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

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
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Test support: the server stand-in on a data file, ClientAppBase's start against it as ConsoleApp
 * runs it, and the console view opened as the program opens it once its licence check has passed --
 * the view's licence roles are cleared here, in test code only. Message dialogs shown behind the
 * check (such as the graph library's licence message) are read into {@link #messages}, answered
 * with {@link #answer} and {@link #input} when set, and closed. Then the Swing helpers the console tests share.
 */
public final class ConsoleUnderTest implements AutoCloseable {

    public final StandInServer server;
    public final ApplicationContext context;
    /** "title: message" of every message dialog closed. */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    /** The option index the closer picks in the next option dialog; -1: the dialog is only closed. */
    public volatile int answer = -1;
    /** What the closer types into the next input dialog. */
    public volatile String input;
    private Thread closer;

    private ConsoleUnderTest(StandInServer server, ApplicationContext context) {
        this.server = server;
        this.context = context;
    }

    /** The stand-in on the data file (a class-path resource) and the base start signed in as the user. */
    public static ConsoleUnderTest start(String dataResource, String user, String password) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        // global objects left by earlier tests are stopped, then dropped: the start builds its own
        ContextFactory.stopGlobalContextObjects();
        File data = new File(ConsoleUnderTest.class.getResource(dataResource).toURI());
        StandInServer server = new StandInServer(0, Store.load(data));
        server.start();
        ApplicationContext.globalObjectMap.clear();
        String[] args = { "-host", "127.0.0.1", "-port", String.valueOf(server.getPort()),
                          "-user", user, "-password", password };
        AtomicReference<ClientAppBase> app = new AtomicReference<ClientAppBase>();
        // the base start's thread becomes the console's main thread
        Thread mainThread = new Thread(() -> app.set(new ClientAppBase(args, "console") {
            private static final long serialVersionUID = 1L;
        }), "console-main");
        mainThread.start();
        mainThread.join();
        if (app.get() == null || app.get().getAppContext() == null) {
            server.stop();
        }
        assertNotNull(app.get() == null ? null : app.get().getAppContext(), "the base start did not finish");
        return new ConsoleUnderTest(server, app.get().getAppContext());
    }

    /** The console view, opened past its licence check as the program opens it once the check has passed. */
    public ConsoleView openConsole() throws Exception {
        ConsoleView view = new ConsoleView();
        Field roles = ThreePanelConsoleView.class.getDeclaredField("licenseRoles");
        roles.setAccessible(true);
        roles.set(view, null);
        closer = new Thread(this::closeMessageDialogs, "dialog-closer");
        closer.setDaemon(true);
        closer.start();
        ViewRegistry.openView(new ViewContext(ConsoleView.ATTRIBUTE_NAME, context), view);
        // as ConsoleApp does once the view is open: else the splash's timer asks later whether to keep waiting
        if (ClientAppBase.splashDialog != null) {
            ClientAppBase.splashDialog.dispose();
        }
        return view;
    }

    /** Stops the dialog closer, for a test that answers its dialogs itself. */
    public void stopClosing() {
        if (closer != null) {
            closer.interrupt();
        }
    }

    public void close() throws Exception {
        stopClosing();
        ContextFactory.stopGlobalContextObjects();
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
        server.stop();
    }

    /**
     * Whether a modal dialog's show() has made its modal loop. A modal dialog shown off the event thread
     * (the graph library's licence message, shown from the thread that builds the view) is showing a while
     * before that: hidden then, its show() never returns. Non-modal dialogs have no loop.
     */
    private static boolean modalLoopEntered(JDialog dialog) {
        try {
            Field loop = java.awt.Dialog.class.getDeclaredField("secondaryLoop");
            loop.setAccessible(true);
            return !dialog.isModal() || loop.get(dialog) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeMessageDialogs() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing() && modalLoopEntered((JDialog) w)) {
                            JOptionPane pane = search(w, JOptionPane.class);
                            if (pane != null) {
                                messages.add(((JDialog) w).getTitle() + ": " + text(pane.getMessage()));
                                JTextPane field = search(pane, JTextPane.class);
                                Object[] options = pane.getOptions();
                                if (answer >= 0) {
                                    if (field != null) {
                                        field.setText(input);
                                    }
                                    if (pane.getWantsInput()) {
                                        pane.setInputValue(input);
                                    }
                                    pane.setValue(options != null ? options[answer]
                                        : Integer.valueOf(answer == 0 ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION));
                                }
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

    /** The first showing component of the type in the tree below c. */
    public static <T> T find(Component c, Class<T> type) throws Exception {
        return onEdt(() -> search(c, type));
    }

    public static <T> T search(Component c, Class<T> type) {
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

    /** Runs on the event thread: at once when called on it. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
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

    public interface Check {
        boolean holds() throws Exception;
    }

    public interface Message {
        String text() throws Exception;
    }

    /**
     * Waits up to thirty seconds for the check to hold on the event thread: a change made on the server
     * reaches the console at the poll feed's next poll, up to ten seconds (the poller's interval) later,
     * and on a busy machine that poll's answer comes later still.
     */
    public static void waitFor(Check check, Message message) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (onEdt(check::holds)) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue(false, message.text());
    }

    /** Every component of the type in the tree below c, in depth-first order. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** The text of an option pane's message: labels without their HTML, arrays joined. */
    public static String text(Object message) {
        if (message instanceof Object[]) {
            StringBuilder b = new StringBuilder();
            for (Object o : (Object[]) message) {
                b.append(text(o)).append(' ');
            }
            return b.toString().trim();
        }
        if (message instanceof JLabel) {
            return ((JLabel) message).getText().replaceAll("<[^>]*>", "");
        }
        return String.valueOf(message);
    }

    /** The cells of the table's column, top to bottom. */
    public static List<String> cells(JTable table, int column) {
        List<String> cells = new ArrayList<String>();
        for (int r = 0; r < table.getRowCount() && column < table.getColumnCount(); r++) {
            cells.add(String.valueOf(table.getValueAt(r, column)));
        }
        return cells;
    }

    /** The first row with a cell showing the text, or -1. */
    public static int row(JTable table, String text) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (text.equals(String.valueOf(table.getValueAt(r, c)))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /** Selects the first row with a cell showing the text, as a click does. */
    public static void select(JTable table, String text) throws Exception {
        waitFor(() -> row(table, text) >= 0, () -> text + " not in " + cells(table, 0));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row(table, text), row(table, text)));
    }

    /** The first showing button below c whose text or tool tip is the text, or null. */
    public static AbstractButton button(Component c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (b.isShowing() && (text.equals(b.getText()) || text.equals(b.getToolTipText()))) {
                return b;
            }
        }
        return null;
    }

    /** Waits for the button of the text to be on, then clicks it on the event thread. */
    public static void click(Component c, String text) throws Exception {
        waitFor(() -> button(c, text) != null && button(c, text).isEnabled(), () -> text + " is off or missing");
        SwingUtilities.invokeAndWait(() -> button(c, text).doClick());
    }

    /** Clicks later on the event thread: the click may open a modal dialog. */
    public static void clickLater(AbstractButton button) {
        assertNotNull(button);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** The menu bar's item of the text, at any depth. */
    public static JMenuItem menuItem(JMenuBar bar, String text) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenuItem found = menuItem(bar.getMenu(i), text);
                if (found != null) {
                    return found;
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    private static JMenuItem menuItem(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            JMenuItem found = item instanceof JMenu ? menuItem((JMenu) item, text) : null;
            if (item != null && text.equals(item.getText())) {
                return item;
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Performs the item's action later on the event thread, as its click does (it may open a modal dialog). */
    public static void invoke(AbstractButton item) {
        SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(
            new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    /** Waits for a showing window of the type. */
    public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found.set(type.cast(w));
                }
            }
            return found.get() != null;
        }, () -> "no " + type.getSimpleName() + " showing");
        return found.get();
    }

    /** Registers a PostScript printer, the default one, and returns what it prints into. */
    public static ByteArrayOutputStream registerPrinter() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintService printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
            DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(printed);
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() {
                return printer;
            }
            public PrintService[] getPrintServices() {
                return new PrintService[] { printer };
            }
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return getPrintServices();
            }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
        return printed;
    }
}
