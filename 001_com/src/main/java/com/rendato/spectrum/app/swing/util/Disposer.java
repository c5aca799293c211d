/*
 * Tears down Swing component trees so they drop listeners, UI delegates and children.
 * dispose(Component) is the entry point: a Disposable component handles itself, and anything else
 * goes to defaultDispose, which picks a type-specific routine. Each routine ends in
 * disposeJComponent or disposeContainer, and disposeContainer calls dispose on every child, so the
 * walk recurses through the whole tree. The reflective getUI lookups are cached per class in one
 * synchronized map shared by all callers.
 */
package com.rendato.spectrum.app.swing.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Provides static utility methods for disposing Swing components. */
public class Disposer {
    /**
	 * Disposes and removes all components on a container. Dispose is called on each child component.
	 */
    public static void disposeContainer(Container c) {
        // Children are captured before removeAll empties the container, so they can still be
        // disposed afterwards. A JMenu keeps its items in its popup menu, so getMenuComponents is
        // used for it instead of getComponents; a JMenu arrives here through the AbstractButton
        // path.
        Component[] components;
        if (c instanceof JMenu) {
            JMenu m = (JMenu) c;
            components = m.getMenuComponents();
        } else {
            components = c.getComponents();
        }
        c.removeAll();
        for (int i = 0; i < components.length; i++) {
            dispose(components[i]);
        }
    }

    /** Shortcut dispose for all JComponents. */
    private static void disposeJComponent(JComponent c) {
        try {
            // The getUI Method is found by reflection and cached per concrete class. getMethod
            // throws rather than returning null when no public getUI exists, and the catch absorbs
            // that, so such a class is looked up again on every call.
            Method method = (Method) uiMethodMap.get(c.getClass());
            if (method == null) {
                method = c.getClass().getMethod("getUI");
                uiMethodMap.put(c.getClass(), method);
            }
            if (method != null) {
                ComponentUI ui = (ComponentUI) method.invoke(c);
                // Uninstalling the UI delegate lets it drop the listeners and defaults it
                // installed on the component. Any failure, such as a null UI, is swallowed so the
                // remaining teardown still runs.
                ui.uninstallUI(c);
            }
        } catch (Throwable e) {
        }
        try {
            // Wrapped separately so an exception from setLayout does not skip clearing the action
            // map and the children.
            c.setLayout(null);
        } catch (Throwable e) {
        }
        // Drops the action map installed by the UI, so key bindings no longer resolve to UI
        // actions on this component.
        SwingUtilities.replaceUIActionMap(c, null);
        // Children come last, so the recursion reaches every descendant after this component is
        // unhooked.
        disposeContainer(c);
    }

    /**
	 * Disposes a component. If the components implements Disposable, it's dispose() method is called. Otherwise, if the component is one of the standard Swing components, the corresponding static dispose() is called. If none of the above are true, no action is taken. If the component is null, it is ignored.
	 * @see javax.swing.JComponent
	 */
    public static void dispose(Component c) {
        // A null c is not Disposable, so it falls through to defaultDispose, which ignores it.
        if (c instanceof Disposable) {
            ((Disposable) c).dispose();
        } else {
            defaultDispose(c);
        }
    }

    /**
	 * Disposes a Swing component by deregistering all listeners. Null actions are installed for the UI, if possible
	 * @see javax.swing.JComponent
	 */
    public static void defaultDispose(Component c) {
        if (c == null) {
            return;
        }
        // Order matters here. JEditorPane must be tested before its superclass JTextComponent, and
        // a JMenu, being an AbstractButton, takes the button path. AWT components that are not
        // Swing match no branch and are left untouched. The flag is false when the window
        // implements Disposable, so Window.dispose is not invoked again on a window whose own
        // dispose may be what reached here.
        if (c instanceof JFrame) {
            dispose((JFrame) c, !(c instanceof Disposable));
        } else if (c instanceof JDialog) {
            dispose((JDialog) c, !(c instanceof Disposable));
        } else if (c instanceof JEditorPane) {
            dispose((JEditorPane) c);
        } else if (c instanceof JTextComponent) {
            dispose((JTextComponent) c);
        } else if (c instanceof JComboBox) {
            dispose((JComboBox) c);
        } else if (c instanceof AbstractButton) {
            dispose((AbstractButton) c);
        } else if (c instanceof JTabbedPane) {
            dispose((JTabbedPane) c);
        } else if (c instanceof JComponent) {
            disposeJComponent((JComponent) c);
        }
    }

    /** Disposes a JFrame. The caller must remove component listeners. */
    public static void dispose(JFrame f) {
        dispose(f, true);
    }

    /** Disposes a JFrame. The caller must remove component listeners. */
    private static void dispose(JFrame f, boolean callDispose) {
        if (callDispose) {
            // Releases the window's native resources before the menu bar and content are torn
            // down.
            f.dispose();
        }
        // A null menu bar is ignored by dispose(Component). The bar is then detached so the frame
        // no longer references it.
        dispose(f.getJMenuBar());
        f.setJMenuBar(null);
        disposeContainer(f);
    }

    /** Disposes a JDialog. The caller must remove component listeners. */
    public static void dispose(JDialog d) {
        dispose(d, true);
    }

    /** Disposes a JDialog. The caller must remove component listeners. */
    private static void dispose(JDialog d, boolean callDispose) {
        if (callDispose) {
            d.dispose();
        }
        dispose(d.getJMenuBar());
        d.setJMenuBar(null);
        disposeContainer(d);
    }

    /** Disposes a JComboBox. */
    private static void dispose(JComboBox cb) {
        // Only an AbstractListModel exposes its listeners, so other model types keep theirs. Each
        // loop walks the array returned by getListDataListeners, so removing entries during the
        // loop does not disturb it.
        disposeJComponent(cb);
        ComboBoxModel m = cb.getModel();
        if (!(m instanceof AbstractListModel)) {
        } else {
            AbstractListModel am = (AbstractListModel) m;
            ListDataListener[] l = am.getListDataListeners();
            for (int i = 0; i < l.length; i++) {
                am.removeListDataListener(l[i]);
            }
        }
    }

    /** Disposes a AbstractButton. */
    private static void dispose(AbstractButton b) {
        disposeJComponent(b);
        // An action that implements Disposable is disposed before setAction(null) below detaches
        // it.
        Action a = b.getAction();
        if (a instanceof Disposable) {
            ((Disposable) a).dispose();
        }
        ButtonModel m = b.getModel();
        // Only DefaultButtonModel exposes its listener lists. The item, action and change
        // listeners are cleared on both the model and the button itself.
        if (!(m instanceof DefaultButtonModel)) {
        } else {
            DefaultButtonModel dm = (DefaultButtonModel) m;
            ItemListener[] l = dm.getItemListeners();
            for (int i = 0; i < l.length; i++) {
                dm.removeItemListener(l[i]);
            }
            ActionListener[] al = dm.getActionListeners();
            for (int i = 0; i < al.length; i++) {
                dm.removeActionListener(al[i]);
            }
            ChangeListener[] cl = dm.getChangeListeners();
            for (int i = 0; i < cl.length; i++) {
                dm.removeChangeListener(cl[i]);
            }
        }
        ItemListener[] l = b.getItemListeners();
        for (int i = 0; i < l.length; i++) {
            b.removeItemListener(l[i]);
        }
        ActionListener[] al = b.getActionListeners();
        for (int i = 0; i < al.length; i++) {
            b.removeActionListener(al[i]);
        }
        ChangeListener[] cl = b.getChangeListeners();
        for (int i = 0; i < cl.length; i++) {
            b.removeChangeListener(cl[i]);
        }
        try {
            // Guarded so a failure while detaching the action does not propagate out of the
            // disposal walk.
            b.setAction(null);
        } catch (Throwable e) {
        }
    }

    /** Disposes a JEditorPane. */
    private static void dispose(JEditorPane pane) {
        dispose((JTextComponent) pane);
        pane.setFocusTraversalPolicy(null);
    }

    /** Disposes a JTextComponent. */
    private static void dispose(JTextComponent textField) {
        if (textField == null) {
            return;
        }
        // setCaret(null) deinstalls the current caret so it stops listening to this component.
        textField.setCaret(null);
        Document d = textField.getDocument();
        // Document listeners are removed only from an AbstractDocument, because the Document
        // interface offers no way to list them.
        if (!(d instanceof AbstractDocument)) {
        } else {
            AbstractDocument ad = (AbstractDocument) d;
            DocumentListener[] l = ad.getDocumentListeners();
            for (int i = 0; i < l.length; i++) {
                ad.removeDocumentListener(l[i]);
            }
        }
        // Finishes with the shared JComponent teardown, which also disposes any children.
        disposeJComponent(textField);
    }

    /** Disposes a JTabbedPane. */
    private static void dispose(JTabbedPane tabbedPane) {
        // The pane's own change listeners are removed, and so are those on a
        // DefaultSingleSelectionModel; other selection models offer no listener list.
        ChangeListener[] l = tabbedPane.getChangeListeners();
        for (int i = 0; i < l.length; i++) {
            tabbedPane.removeChangeListener(l[i]);
        }
        SingleSelectionModel sm = tabbedPane.getModel();
        if (sm instanceof DefaultSingleSelectionModel) {
            l = ((DefaultSingleSelectionModel) sm).getChangeListeners();
            for (int i = 0; i < l.length; i++) {
                sm.removeChangeListener(l[i]);
            }
        }
        disposeJComponent(tabbedPane);
    }

    /**
     * Raw-typed map from a component Class to its getUI Method, shared by every disposal. Nothing
     * removes entries, so it holds each class seen that has a public getUI.
     */
    private static Map uiMethodMap = Collections.synchronizedMap(new HashMap());
}
