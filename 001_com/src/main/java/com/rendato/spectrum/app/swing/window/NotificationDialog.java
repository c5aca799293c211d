/*
 * Shows a borderless, always-on-top message window near the bottom-right of the screen, fades it
 * in, and fades it out after a set delay unless the pointer is over it. Requests pass through a
 * shared static queue: show() adds to it, only the head is displayed, and when the head's frame is
 * disposed it is removed and the next entry is displayed. display() builds a FadeFrame, places it
 * from stored bottom-right offsets and starts a one-shot timer that calls stop(). stop() fades out
 * when nothing waits and otherwise disposes at once. The frame's dispose saves a dragged position
 * back to the preferences and advances the queue.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.panel.TransparentPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.preferences.Preference;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkListener;

/**
 * A dialog that appears above application content with a message in an html
 * format. This dialog will auto-disappear after an amount of time or it can be
 * closed by the user. If the mouse is moved over the dialog, the auto
 * disappearance will be cancelled.
 *
 */
public class NotificationDialog {

    /**
     * Milliseconds between fade animation ticks. With steps of OPACITY_CHANGE, a fade-in from 0.5
     * to the default 0.8 takes 10 ticks, about 300 ms.
     */
    private static final int FADE_DELAY = 30;

    /**
     * True while the pointer is over the message panel. mouseEntered sets it and mouseExited
     * recomputes it, and it keeps a repeated enter from redoing the restore.
     */
    private boolean mouseOn = false;
    /**
     * Upper opacity for the fade-in, from 0 to 1; it is also the starting sine angle of the
     * fade-out. The default equals (100 - MAX_TRANSPARENCY_DEF) / 100.
     */
    private double maxTransparency = .8;

    public static final int MAX_TRANSPARENCY_DEF = 20;
    /**
     * An alpha of 1 makes the panel's background wash fully opaque; it is applied when the pointer
     * enters.
     */
    private static final int FULL_TRANSPARENCY = 1;
    /**
     * Fade values are angles fed through abs(sin): fade-in starts at 0.5 (alpha about 0.48), and
     * fade-out ends once alpha drops below 0.08.
     */
    private static final double MIN_TRANSPARENCY_START = .5;
    private static final double MIN_TRANSPARENCY_END = .08;
    private static final double OPACITY_CHANGE = .05;

    /**
     * Preferred label width, matching the 300-pixel column in SIZES.
     */
    private static final int MESSAGE_WIDTH = 300;
    /**
     * Extra space kept below the dialog in its default position.
     */
    private static final int PADDING = 100;

    private HyperlinkListener hyperlinkListener = null;
    private String title;
    private FadeFrame dialog;

    /**
     * Shared by all instances and guarded by synchronizing on itself. Index 0 is the dialog
     * currently displayed.
     */
    private static List queuedDialogs = new ArrayList();

    private Image appIcon = null;
    private Icon icon = null;
    private String message = null;
    private Timer solidTimer = null;
    /**
     * Milliseconds the dialog stays solid before stop() is called; SOLID_DELAY_DEF is the same
     * value in seconds.
     */
    private int solidDelay = 7 * 1000;
    public static final int SOLID_DELAY_DEF = 7;

    /**
     * Screen position chosen in display(). dispose() compares it with the frame's final position
     * to detect a drag.
     */
    private int x_loc = 0;
    private int y_loc = 0;
    private PreferenceManager prefManager = null;
    private JToolBar toolBar = null;

    private static final String PREF_SECTION = "common";
    private static final String X_LOCATION_PREF = "notify-x-location";
    private static final String Y_LOCATION_PREF = "notify-y-location";
    private static final String CLOSE_TAG = StandardLabels.CLOSE;
    private static final String CLOSE_TOOLTIP_TAG = NotificationDialog.class.getName()
            + ".close_tooltip";

    // -2 sizes a row or column to its preferred size
    private static final double[][] SIZES = { { 10, -2.0, 5, 300,
            -2.0 }, { 10, -2.0, 8 } };

    /**
     * When exactly this many entries are queued, show() inserts the new dialog before the last
     * waiting one instead of appending it.
     */
    private static final int MAX_QUEUE_SIZE = 2;

    public NotificationDialog(String title, Image appIcon, String message,
            PreferenceManager prefManager) {
        this(title, appIcon, message, null, prefManager);
    }

    public NotificationDialog(String title, Image appIcon, String message, Icon icon,
            PreferenceManager prefManager) {
        this.appIcon = appIcon;
        this.title = title;
        this.prefManager = prefManager;
        this.message = message;
        this.icon = icon;
    }

    public void setToolBar(JToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public void setHyperlinkHandler(HyperlinkListener h) {
        hyperlinkListener = h;
    }

    /**
     * Takes a percentage from 1 to 99, clamping values outside that range, and stores the opacity
     * ceiling: 20 gives 0.80, while 150 is clamped to 99 and gives 0.01.
     */
    public void setTransparency(int transparency) {

        if (transparency >= 100) {
            transparency = 99;
        } else if (transparency <= 0) {
            transparency = 1;
        }

        maxTransparency = (100 - (transparency % 100)) * .01;
    }

    /**
     * Takes seconds and stores milliseconds, so 5 becomes 5000; 0 is raised to 1 ms. display()
     * reads solidDelay when it creates the timer, so this must be called before the dialog is
     * displayed.
     */
    public void setDuration(int duration) {
        solidDelay = duration * 1000;
        if (solidDelay == 0) {
            solidDelay = 1;
        }
    }

    /**
     * Queue trace: adding B to [A] gives [A, B]. C arrives with two entries queued, so it goes in
     * at index 1, giving [A, C, B]. D is appended, giving [A, C, B, D]. Only a dialog that becomes
     * the sole entry is displayed here; later ones are displayed from the frame's dispose.
     */
    public void show() {
        synchronized (queuedDialogs) {
            int qSize = queuedDialogs.size();
            if (qSize == MAX_QUEUE_SIZE) {
                queuedDialogs.add(qSize - 1, this);
            } else {
                queuedDialogs.add(this);
            }

            if (queuedDialogs.size() == 1) {
                display();
            }
        }
    }

    /**
     * Runs with the queue lock held, called either from show() or from the previous frame's
     * dispose. Default offsets put the right edge on the screen's right edge and the bottom
     * PADDING above the screen bottom: on a 1920x1080 screen a 400x120 panel lands at 1520, 860.
     * Stored offsets are distances from the bottom-right corner, and results below 0 are clamped
     * to 0.
     */
    private void display() {

        dialog = new FadeFrame(title, appIcon);

        int dialogWidth = dialog.messagePanel.getPreferredSize().width;
        int dialogHeight = dialog.messagePanel.getPreferredSize().height;

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int x_def = dialogWidth;
        int y_def = dialogHeight + PADDING;

        int x = prefManager.getInteger(PREF_SECTION, X_LOCATION_PREF, x_def);
        int y = prefManager.getInteger(PREF_SECTION, Y_LOCATION_PREF, y_def);

        x_loc = screen.width - x;
        y_loc = screen.height - y;

        if (x_loc < 0) {
            x_loc = 0;
        }

        if (y_loc < 0) {
            y_loc = 0;
        }

        dialog.setBounds(x_loc, y_loc, dialogWidth, dialogHeight);

        // The timer is one-shot, and its handler defers stop() with invokeLater.
        if (solidTimer == null) {
            ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            };

            solidTimer = new Timer(solidDelay, l);
            solidTimer.setRepeats(false);
        }

        // Fade-in also sizes the panels and shows the frame, so it must come after setBounds.
        solidTimer.start();
        dialog.setFade(true);
    }

    // dispose the dialog or start a fade out
    public void stop() {

        // With other dialogs waiting, the frame is hidden and handed to Disposer without a fade so
        // the next one appears promptly. When it is alone, it fades out and the fade listener
        // disposes it at the end.
        synchronized (queuedDialogs) {
            if (queuedDialogs.size() > 1) {
                dialog.setVisible(false);
                Disposer.dispose(dialog);
            } else {
                dialog.setFade(false);
            }
        }
    }

    /**
     * Hands the current frame to Disposer; the frame's own dispose() is what removes it from the
     * queue.
     */
    public void dispose() {
        Disposer.dispose(dialog);
    }

    /**
     * The undecorated frame that holds the message panel over a TransparentPanel. It runs the fade
     * timer, handles the pointer for restoring and dragging, and on disposal saves its position
     * and advances the queue.
     */
    private class FadeFrame extends JFrame implements MouseListener, MouseMotionListener,
            Disposable {
        private static final long serialVersionUID = 1L;

        /**
         * Reused by getLocation so that each drag event does not allocate a new Point.
         */
        private Point location;
        /**
         * The press event that drag offsets are measured from. It is non-null while a button is
         * held, and enter and exit events are ignored during that time.
         */
        private MouseEvent pressed;

        private TransparentPanel back = new TransparentPanel(this);
        private FadePanel messagePanel = new FadePanel();
        private JLayeredPane pane = new JLayeredPane();
        private JHTMLLabel label;
        private Timer fadeTimer;
        /**
         * Makes a repeated dispose() call do nothing.
         */
        private boolean disposed = false;

        public FadeFrame(String title, Image appIcon) {
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            setIconImage(appIcon);
            setTitle(title);
            setUndecorated(true);
            setFocusableWindowState(false);
            // Columns are 10 px, preferred, 5 px, 300 px and preferred; rows are 10 px, preferred
            // and 8 px. The constraints below put the icon/toolbar panel in column 1, the message
            // in column 3 and the close button in column 4, all in row 1.
            messagePanel.setLayout(new TableLayout(SIZES));
            messagePanel.setBorder(BorderFactory.createLineBorder(ColorMap
                    .getColor("application_oil_base")));

            JPanel leftPanel = new JPanel();
            leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));

            if (icon != null) {
                JHTMLLabel iconLabel = new JHTMLLabel(icon);

                leftPanel.add(iconLabel);
                leftPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            }

            if (toolBar != null) {
                leftPanel.add(toolBar);
            }

            JToolBarButton closeButton = new JToolBarButton(CLOSE_TAG,
                    StandardLabels.CLOSE_ICON, StandardLabels.CLOSE_ROLLOVER_ICON,
                    StandardLabels.CLOSE_DISABLED_ICON, CLOSE_TOOLTIP_TAG,
                    LocaleManager.getApplicationLocale());

            closeButton.setBorderPainted(false);
            closeButton.setFocusPainted(false);
            closeButton.setDefaultCapable(false);
            closeButton.setMargin(new Insets(0, 0, 0, 0));
            closeButton.setContentAreaFilled(false);
            closeButton.setRolloverEnabled(true);
            closeButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            final JFrame frame = this;
            // Closing by button disposes at once and skips the fade.
            ActionListener l = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    Disposer.dispose(frame);
                }
            };

            closeButton.addActionListener(l);

            label = new JHTMLLabel(message);
            label.setPreferredSize(MESSAGE_WIDTH);

            if (hyperlinkListener != null) {
                label.addHyperlinkListener(hyperlinkListener);
            }

            messagePanel.add(leftPanel, "1,1,l,c");
            messagePanel.add(label, "3,1,l,c");
            messagePanel.add(closeButton, "4,1,r,t");

            // With a null layout the components have no size until setFade(true) sets their
            // bounds. Both sit in the same layer; messagePanel, added first, has the lower index
            // and is painted above back.
            pane.setOpaque(false);
            pane.setLayout(null);
            // FadePanel.setOpaque also makes the children already added transparent, so this must
            // follow the add calls above.
            messagePanel.setOpaque(false);
            pane.add(messagePanel);
            pane.add(back);
            setLayeredPane(pane);

            pack();
            // FadePanel forwards these listeners to its current children, so they must be added
            // after the children. Events then come from either the panel or a child.
            messagePanel.addMouseListener(this);
            messagePanel.addMouseMotionListener(this);
        }

        /**
         * Stops any running fade before starting a new one, so only one FadeListener drives the
         * panel at a time. back.captureNow() runs before each fade.
         */
        public void setFade(boolean fadeIn) {
            Rectangle r = getBounds();

            if (fadeIn) {
                back.setBounds(0, 0, r.width, r.height);
                messagePanel.setBounds(0, 0, r.width, r.height);
            }

            back.captureNow();
            if (fadeTimer != null) {
                fadeTimer.stop();
            }
            FadeListener fadeListener = new FadeListener(this, fadeIn);
            fadeTimer = new Timer(FADE_DELAY, fadeListener);
            fadeTimer.start();

            if (fadeIn) {
                setVisible(true);
                setAlwaysOnTop(true);
                requestFocusInWindow();
                toFront();
            }
        }

        public void mousePressed(MouseEvent me) {
            pressed = me;
        }

        public void mouseClicked(MouseEvent e) {
            toFront();
        }

        public void mouseReleased(MouseEvent e) {
            pressed = null;
        }

        /**
         * Moves the frame by the pointer's offset from the press point, both measured in the
         * source component's coordinates: pressed at x 20 and now at x 35 shifts the frame 15 px
         * right.
         */
        public void mouseDragged(MouseEvent me) {
            location = getLocation(location);

            int x = location.x - pressed.getX() + me.getX();
            int y = location.y - pressed.getY() + me.getY();

            setLocation(x, y);
        }

        public void mouseMoved(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            /*
             * restore to a solid dialog and stop any fade out if the mouse
             * enters the dialog. If the mouse was already inside the dialog, no
             * action is required.
             */
            if (pressed == null) {
                if (!NotificationDialog.this.mouseOn) {
                    toFront();
                    // Stopping both timers cancels the pending stop() and any fade in progress;
                    // alpha 1 then shows the background fully opaque.
                    solidTimer.stop();
                    NotificationDialog.this.mouseOn = true;
                    fadeTimer.stop();
                    messagePanel.transparency = FULL_TRANSPARENCY;
                    pane.repaint();
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            /*
             * If the mouse exited the message panel and is outside the frame,
             * dispose the dialog or start a fade out.
             */
            if (pressed == null) {

                // Events from a child are in the child's coordinates, so they are shifted by the
                // child's location into message-panel coordinates.
                Component source = (Component) e.getSource();
                if (source != messagePanel) {
                    Point source_p = source.getLocation();
                    e.translatePoint(source_p.x, source_p.y);
                }

                Point p = e.getPoint();

                // Moving from the panel onto one of its children leaves the point inside, so
                // mouseOn stays true and nothing happens.
                NotificationDialog.this.mouseOn = contains(p.x, p.y);

                if (!NotificationDialog.this.mouseOn) {
                    stop();
                }
            }
        }

        /**
         * Drives one fade: each tick sets the panel alpha to abs(sin(angle)) and moves the angle
         * by OPACITY_CHANGE. A fade-in runs 0.5, 0.55 up to 0.95, where sin is about 0.81 and
         * reaches the default 0.8, so it stops after 10 ticks. A fade-out from the default starts
         * at angle 0.8 (alpha about 0.72) and falls to 0.05, where alpha is below
         * MIN_TRANSPARENCY_END, so the frame is disposed after 16 ticks.
         */
        private class FadeListener implements ActionListener {
            private boolean fadeIn;
            private double transparency;
            private JFrame frame;

            public FadeListener(JFrame frame, boolean fadeIn) {
                this.frame = frame;
                this.fadeIn = fadeIn;
                if (fadeIn) {
                    this.transparency = MIN_TRANSPARENCY_START;
                } else {
                    this.transparency = maxTransparency;
                }
            }

            @Override
            public void actionPerformed(ActionEvent ev) {

                // Dispose nulls messagePanel, so a tick that arrives after disposal does nothing.
                if (messagePanel == null) {// frame disposed
                    return;
                }

                messagePanel.transparency = (float) (Math.abs(Math.sin(transparency)));
                pane.repaint();

                if (fadeIn && messagePanel.transparency >= maxTransparency) {
                    fadeTimer.stop();
                } else if (!fadeIn && messagePanel.transparency < MIN_TRANSPARENCY_END) {
                    fadeTimer.stop();
                    frame.setVisible(false);
                    Disposer.dispose(frame);
                } else if (fadeIn) {
                    transparency += OPACITY_CHANGE;
                } else {
                    transparency -= OPACITY_CHANGE;
                }
            }
        }

        public void dispose() {
            if (!disposed) {
                disposed = true;

                if (solidTimer != null) {
                    solidTimer.stop();
                    solidTimer = null;
                }

                if (fadeTimer != null) {
                    fadeTimer.stop();
                    fadeTimer = null;
                }

                // The location is saved only if the frame was dragged away from where display()
                // placed it.
                int x = (int) getBounds().getX();
                int y = (int) getBounds().getY();

                /*
                 * Save to prefmgr if location changed
                 */
                if (x_loc != x || y_loc != y) {
                    // For example, a frame left at x 1500 on a 1920-wide screen stores 420, which
                    // display() subtracts from the width again.
                    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                    /*
                     * Save the values as offsets to the bottom right corner.
                     */
                    prefManager.setInteger(PREF_SECTION, X_LOCATION_PREF,
                            (int) screen.getWidth() - x);
                    prefManager.setInteger(PREF_SECTION, Y_LOCATION_PREF,
                            (int) screen.getHeight() - y);
                    // Writing both keys to storage is queued on the global thread pool rather than
                    // done on the current thread.
                    ThreadPool.addToGlobalQueue(new ThreadTask() {

                        @Override
                        public void performTask() {
                            Preference[] prefs = new Preference[2];
                            prefs[0] = new Preference(PREF_SECTION,
                                    X_LOCATION_PREF);
                            prefs[1] = new Preference(PREF_SECTION,
                                    Y_LOCATION_PREF);
                            prefManager.saveUserPreferences(null, prefs);
                        }

                        @Override
                        public String getName() {
                            return "NotificationDialog.dispose";
                        }

                    });
                }

                // Removal goes through FadePanel's overrides, which detach the frame from each
                // child as well.
                messagePanel.removeMouseListener(this);
                messagePanel.removeMouseMotionListener(this);

                if (hyperlinkListener != null) {
                    label.removeHyperlinkListener(hyperlinkListener);
                }

                // The fade listener checks this null panel to detect disposal.
                messagePanel = null;
                back = null;
                super.dispose();

                // The displayed dialog is the head, so index 0 is removed and the new head is
                // displayed, which keeps one notification on screen at a time.
                synchronized (queuedDialogs) {
                    queuedDialogs.remove(0);

                    if (queuedDialogs.size() > 0) {
                        NotificationDialog nextDialog = (NotificationDialog) queuedDialogs.get(0);
                        nextDialog.display();
                    }
                }
            }
        }
    }

    /**
     * Message panel that, after normal painting, fills itself with the panel background color at
     * alpha transparency. It also passes opacity and mouse listeners on to its children.
     */
    private class FadePanel extends JPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Alpha of the background wash, written by FadeListener on each tick and by mouseEntered.
         */
        public float transparency = (float) MIN_TRANSPARENCY_START;

        public FadePanel() {
            super();
            setBackground(UIManager.getColor("Panel.background"));
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D) g;
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transparency));
            g2.setColor(UIManager.getColor("Panel.background"));
            g2.fillRect(0, 0, getWidth(), getHeight());
        }

        /**
         * Only direct children present at the time of the call are changed; the listener overrides
         * below follow the same rule.
         */
        public void setOpaque(boolean value) {
            super.setOpaque(value);
            for (int i = 0; i < getComponentCount(); i++) {
                Component comp = getComponent(i);
                if (comp instanceof JComponent) {
                    ((JComponent) comp).setOpaque(value);
                }
            }
        }

        public void addMouseListener(MouseListener l) {
            super.addMouseListener(l);
            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).addMouseListener(l);
            }
        }

        public void removeMouseListener(MouseListener l) {
            super.removeMouseListener(l);
            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).removeMouseListener(l);
            }
        }

        public void addMouseMotionListener(MouseMotionListener l) {
            super.addMouseMotionListener(l);
            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).addMouseMotionListener(l);
            }
        }

        public void removeMouseMotionListener(MouseMotionListener l) {
            super.removeMouseMotionListener(l);
            for (int i = 0; i < getComponentCount(); i++) {
                getComponent(i).removeMouseMotionListener(l);
            }
        }
    }

    /**
     * Returns the message text, so a queued dialog prints as its message.
     */
    public String toString() {
        return message;
    }
}
