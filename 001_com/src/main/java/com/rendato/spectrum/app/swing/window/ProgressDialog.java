/*
 * Shows a document-modal dialog with a message and an indeterminate progress bar while work runs
 * elsewhere. show() blocks the calling thread and stop() dismisses the dialog from another thread,
 * and both synchronize on a NotifyEvent. If stop() arrives before the dialog has been built, it
 * sets the event instead, and showInt() then returns without showing anything. With allowClose, an
 * extra button lets the user dismiss the dialog, and wasClosed() reports whether that button was
 * used.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.util.NotifyEvent;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class will show a modal progress dialog with the supplied text. After
 * calling show, the call will not return until stop is called and the thread
 * that calls stop will not wait for the dialog to disappear before returning.
 *
 */
public class ProgressDialog {
    /**
     * Milliseconds show() passes to waitNotify before building the dialog.
     */
    private static final int DELAY = 500;

    private String title;
    private Component parentComp;
    private JDialog dialog;
    private NotifyEvent event;
    private Icon icon;
    private String message;

    /**
     * If allowClose is true, this string will be the text on the button
     */
    private String btnText = StandardLabels.CLOSE;

    /**
     * Adds the btnText button and leaves the window's close control working; without it the dialog
     * has no buttons and closes only through stop().
     */
    private boolean allowClose = false;
    private boolean wasClosed = false;

    public ProgressDialog(Component parentComp, String title) {
        this(parentComp, title, false);
    }

    public ProgressDialog(Component parentComp, String title, boolean allowClose) {
        this.parentComp = parentComp;
        this.title = title;
        this.allowClose = allowClose;
        event = new NotifyEvent();
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCloseButtonText(String s) {
        btnText = s;
    }

    /**
     * The dialog is created under the event lock, so stop() either sees a built dialog or sets the
     * notification that makes this method return early.
     */
    private void showInt() {
        JOptionPane jopt = null;
        synchronized (event) {
            if (event.isNotified()) {
                return;
            }
            StandardProgressBar pb = new StandardProgressBar();
            pb.setIndeterminate(true);

            Object msgs[] = { message != null ? message : ResourceManager.getString(
                    ProgressDialog.class, "wait", null), pb };
            Object[] options = allowClose ? new Object[] { btnText } : new Object[0];
            jopt = new JOptionPane(msgs, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                    icon, options);
            dialog = jopt.createDialog(parentComp, title);
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        }

        if (!allowClose) {
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        }

        Font font = (Font) UIManager.get("Label.font");
        FontMetrics fm = dialog.getFontMetrics(font);
        // Widens the packed dialog to at least 30 'M' widths of the label font, for example 300 px
        // for a 10 px 'M'; the height is kept.
        int minWidth = fm.charWidth('M') * 30;
        Dimension ps = dialog.getSize();
        if (ps.width < minWidth) {
            dialog.setSize(new Dimension(minWidth, ps.height));
        }

        // A parent at negative coordinates makes the dialog center on the screen instead of on the
        // parent.
        if (parentComp != null && (parentComp.getX() < 0 || parentComp.getY() < 0)) {
            dialog.setLocationRelativeTo(null);
        }

        // The dialog is modal, so this returns only after stop() hides it or the user presses the
        // button.
        dialog.setVisible(true);

        if (allowClose) {
            Object value = jopt.getValue();
            // The pane's value equals btnText only when the button was pressed; closing any other
            // way leaves wasClosed false.
            wasClosed = value != null && value.equals(btnText);
        }
    }

    /**
     * After waitNotify with DELAY, showInt() rechecks the event under the lock, so a stop() that
     * set it in the meantime keeps the dialog from appearing.
     */
    public void show() {
        if (!event.isNotified()) {
            event.waitNotify(DELAY);
            showInt();
        }
    }

    public void stop() {
        synchronized (event) {
            if (dialog != null) {
                // Hiding and disposing run on the event thread, and hiding ends the modal
                // setVisible call in showInt().
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setVisible(false);
                        Disposer.dispose(dialog);
                        dialog = null;
                    }
                });
            } else {
                event.setNotify();
            }
        }
    }

    public boolean wasClosed() {
        return wasClosed;
    }

}
