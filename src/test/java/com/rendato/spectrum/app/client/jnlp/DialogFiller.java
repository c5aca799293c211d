package com.rendato.spectrum.app.client.jnlp;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.util.function.Consumer;

import javax.swing.JDialog;

/**
 * Test support for option dialogs that hold a form (a search, a pick list, a settings panel): the
 * form is filled on the event thread the moment its dialog shows, before ConsoleUnderTest's dialog
 * closer answers the dialog with its {@code answer}.
 */
public final class DialogFiller {

    private DialogFiller() {
    }

    /** Fills the next dialog that shows holding a component of the type, once. */
    public static void whenShown(Class<? extends Component> content, Consumer<JDialog> fill) {
        AWTEventListener[] listener = new AWTEventListener[1];
        listener[0] = event -> {
            HierarchyEvent e = (HierarchyEvent) event;
            if (e.getChanged() instanceof JDialog && e.getChanged() == e.getComponent()
                && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && e.getChanged().isShowing()
                && ConsoleUnderTest.search(e.getChanged(), content) != null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener[0]);
                fill.accept((JDialog) e.getChanged());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener[0], AWTEvent.HIERARCHY_EVENT_MASK);
    }
}
