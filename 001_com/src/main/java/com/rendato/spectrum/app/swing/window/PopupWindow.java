package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The drop-down of a date chooser: a borderless window holding the calendar, shown below the
 * button that opens it. It hides when it loses the focus to anything but a window of its own (the
 * calendar's month menu).
 */
public class PopupWindow implements WindowFocusListener {

    private final JCalendar calendar;

    private JWindow window;

    public PopupWindow(JCalendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Shows the calendar at (x, y) relative to the invoker's top left corner.
     *
     * @param focus give the calendar the focus once shown
     */
    public void show(JButton invoker, int x, int y, boolean focus) {
        Window owner = SwingUtilities.getWindowAncestor(invoker);
        if (window == null || window.getOwner() != owner) {
            if (window != null) {
                window.dispose();
            }
            window = new JWindow(owner);
            JPanel content = new JPanel(new BorderLayout());
            content.setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
            window.setContentPane(content);
            window.addWindowFocusListener(this);
        }
        window.getContentPane().add(calendar, BorderLayout.CENTER);
        window.pack();
        Point p = invoker.getLocationOnScreen();
        window.setLocation(p.x + x, p.y + y);
        window.setVisible(true);
        if (focus) {
            calendar.requestFocusInWindow();
        }
    }

    public void hide() {
        if (window != null) {
            window.setVisible(false);
        }
    }

    public boolean isShowing() {
        return window != null && window.isVisible();
    }

    public void windowGainedFocus(WindowEvent e) {
    }

    public void windowLostFocus(WindowEvent e) {
        Window opposite = e.getOppositeWindow();
        if (opposite != null && opposite.getOwner() == window) {
            return;
        }
        hide();
    }
}
