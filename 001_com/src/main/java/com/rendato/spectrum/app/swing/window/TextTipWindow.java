/*
 * Shows caller-supplied HTML text in an undecorated window styled like a tooltip, owned by the
 * parent's window, with a row holding a close button above a scrollable text pane. The constructor
 * lays out the panel, caps its size relative to the screen, shifts it back on screen, shrinks the
 * text height to fit the content and then shows the window itself. While shown, it can be dragged
 * by its text area and is disposed by the close button, by Escape, or by a mouse click whose
 * window is not this one. setVisible(true) installs a toolkit-wide mouse listener, and dispose
 * removes it.
 */
package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 *  A custom JToolTip mechanism for presenting more complex HTML text to users.
 */
public class TextTipWindow extends JWindow {
    private static final long serialVersionUID = 1L;
    /**
     * One shared tooltip created at class load; it is never shown and only supplies the
     * background, border and font so every text tip matches the look of standard tooltips.
     */
    private static JToolTip tip = new JToolTip();
    private AWTEventListener awtMouseListener;
    private MouseInputListener mouseInputListener;
    
    private static final String CLOSE_TAG = StandardLabels.CLOSE;
    private static final String CLOSE_TOOLTIP = ResourceManager.getString(TextTipWindow.class, "CloseIcon_tooltip");
    private static final int TOP_PANEL_HEIGHT = 25;
    private static final Icon ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/images/panelclose.png"); 
    /**
     * One column and two rows for the TableLayout; the first row is fixed at TOP_PANEL_HEIGHT for
     * the close button (cell "0, 0") and the second holds the scroll pane (cell "0, 1").
     */
    private static final double SIZES[][] = {
        {
            -2
        },    //columns
        {
            TOP_PANEL_HEIGHT, -1
        }
    }; //rows
    public TextTipWindow(Component parent, String text, int x, int y, int preferredWidth) {
        // The owner is the parent itself when it is a Window, otherwise the window that contains
        // it.
        super(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));


        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(SIZES));
        panel.setBackground(tip.getBackground());
        panel.setBorder(new CompoundBorder(tip.getBorder(), BorderFactory.createEmptyBorder(0, 3, 0, 3)));

        JHTMLPane htmlPane = new JHTMLPane();
        htmlPane.setBackground(tip.getBackground());
        htmlPane.setText(text);
        htmlPane.setFont(tip.getFont());
        JScrollPane scroll = new JScrollPane(htmlPane);
        scroll.setBackground(tip.getBackground());
        scroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        scroll.setViewportBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // never let the text tip become wider than 20% or higher than 25% of the screen.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        final int MAX_WIDTH = (int) (screen.width * 0.20);
        final int MAX_HEIGHT = (int) (screen.height * 0.25);

        // Use the passed in width if given
        int width = preferredWidth > 0 ? preferredWidth : MAX_WIDTH;

        // Height starts at the cap and is reduced further down once the text has been measured; on
        // a 1920x1080 screen the caps are 384 wide and 270 high.
        htmlPane.setPreferredSize(new Dimension(width, MAX_HEIGHT));

        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 5));
        topPanel.setPreferredSize(new Dimension(scroll.getWidth(), TOP_PANEL_HEIGHT));

        JToolBarButton closeButton = new JToolBarButton(CLOSE_TAG, ICON, ICON, ICON, CLOSE_TOOLTIP);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setPreferredSize(new Dimension(ICON.getIconWidth(), ICON.getIconHeight()));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TextTipWindow.this.dispose();
            }
        });
        topPanel.add(closeButton);

        topPanel.setBackground(tip.getBackground());
        panel.add(topPanel, "0, 0");
        panel.add(scroll, "0, 1");

        Dimension size = panel.getPreferredSize();
        // Moves the window left by exactly the overflow so its right edge meets the screen edge,
        // e.g. x 1800 with width 400 on a 1920 screen becomes 1520; the y check below does the
        // same vertically.
        if (x + size.width > screen.width) {
            x -= x + size.width - screen.width;
        }

        if (y + size.height > screen.height) {
            y -= y + size.height - screen.height;
        }
        getContentPane().add(panel, BorderLayout.CENTER);
        setLocation(x, y);

        pack();

        // Try and shrink the height of the pane to fit the text
        Rectangle bounds = new Rectangle(htmlPane.getPreferredSize());
        // Giving the pane its full preferred bounds lets viewToModel map points against the
        // laid-out text rather than an unsized view.
        htmlPane.setBounds(bounds);

        Point pt = new Point(0, 0);
        // pos1 is the text offset at the top-left corner and pos2 the offset at the bottom-right,
        // so the union of their view rectangles spans from the first to the last text row.
        int pos1 = htmlPane.viewToModel(pt);

        pt.x = bounds.width;
        pt.y = bounds.height;
        int pos2 = htmlPane.viewToModel(pt);

        try {
            Rectangle r1 = htmlPane.modelToView(pos1);
            Rectangle r2 = htmlPane.modelToView(pos2);

            r1 = r1.union(r2);
            // The 8 pixels leave a margin below the last row; the new height is applied only when
            // it is under the cap, otherwise the pane keeps MAX_HEIGHT and the scroll pane handles
            // the rest.
            int height = r1.height + 8;

            if (height < MAX_HEIGHT) {
                htmlPane.setPreferredSize(new Dimension(width, height));
                htmlPane.revalidate();
                pack();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

  
        // convertPoint with a null destination yields screen coordinates, so the drag offset is
        // measured on screen from the point where the mouse was pressed; drags before any press
        // are ignored.
        mouseInputListener = new MouseInputAdapter() {
            Point lastP;

            public void mousePressed(MouseEvent e) {
                lastP = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), null);
            }

            public void mouseDragged(MouseEvent e) {
                if (lastP == null) {
                    return;
                }

                Point loc = getLocationOnScreen();
                Point newP = SwingUtilities.convertPoint((Component) e.getSource(), e.getX(), e.getY(), null);

                int newX = loc.x + (newP.x - lastP.x);
                int newY = loc.y + (newP.y - lastP.y);

                setLocation(newX, newY);
            }
        };
        // The listener is attached only to the text pane, so the window is dragged by its text
        // area.
        htmlPane.addMouseMotionListener(mouseInputListener);
        htmlPane.addMouseListener(mouseInputListener);
        
        JRootPane rootPane = getRootPane();
        // The Escape binding is WHEN_FOCUSED on the root pane, which is why setVisible requests
        // focus for the root pane.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_FOCUSED);
        ActionMap actionMap = rootPane.getActionMap();

        if (inputMap != null && actionMap != null) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "com.rendato.close");
            actionMap.put("com.rendato.close", new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    TextTipWindow.this.dispose();
                }
            });
        }

        setVisible(true);
    }
    /**
     * The toolkit listener must be removed here, because the default Toolkit is process-wide and
     * would otherwise keep dispatching events to this disposed window.
     */
    public void dispose() {
        super.dispose();       
        Disposer.dispose(getContentPane());
        if (awtMouseListener!=null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(awtMouseListener);
            awtMouseListener = null;
        }
        if (mouseInputListener!=null) {
            removeMouseMotionListener(mouseInputListener);
            removeMouseListener(mouseInputListener);
            mouseInputListener=null;
        }
    }

    public void setVisible(boolean vis) {
        super.setVisible(vis);
        if (!vis) return;
        getRootPane().requestFocusInWindow();
        
        //setup a mouse listener to watch for mouse clicks ourside of the window.
        awtMouseListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                // MOUSE_EVENT_MASK also delivers presses and releases, so only clicks are handled;
                // a click on this window or any of its components resolves to this window and
                // keeps the tip open.
                if (e instanceof MouseEvent && e.getID() == MouseEvent.MOUSE_CLICKED) {
                    Component c = (Component) e.getSource();
                    Window parent = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
                    if (parent != TextTipWindow.this) {
                        TextTipWindow.this.dispose();
                    }
                }
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(awtMouseListener, AWTEvent.MOUSE_EVENT_MASK);
        
        
    }
}
