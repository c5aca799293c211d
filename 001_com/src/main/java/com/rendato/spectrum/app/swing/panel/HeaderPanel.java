package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Header Panel.
 * 
 */
public class HeaderPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private JLabel boldLabel;

    private JLabel detailLabel;

    protected EventListenerList eventListenerList = new EventListenerList();

    /**
     * These public fields stay null when the constructor does not build them: all of them when
     * labelOnly is true, clone unless cloneable, undock unless docked, and dock and progressBar
     * when docked.
     */
    public JButton undock = null;

    public JButton dock = null;

    public JButton clone = null;

    public StandardProgressBar progressBar = null;

    private static final Dimension spaceSize = new Dimension(15, 5);

    private static ImageIcon undockImg = ImageMap
            .getImage("com/rendato/spectrum/app/images/panelundock.png");

    private static ImageIcon undockImgRoll = ImageMap
            .getImage("com/rendato/spectrum/app/images/panelundockRollover.png");

    private static ImageIcon dockImg = ImageMap
            .getImage("com/rendato/spectrum/app/images/paneldock.png");

    private static ImageIcon dockImgRoll = ImageMap
            .getImage("com/rendato/spectrum/app/images/paneldockRollover.png");

    private static ImageIcon cloneImg = ImageMap
            .getImage("com/rendato/spectrum/app/images/panelclone.png");

    private static ImageIcon cloneImgRoll = ImageMap
            .getImage("com/rendato/spectrum/app/images/panelcloneRollover.png");

    private static String packageName = "com.rendato.spectrum.app.swing.panel.";

    private static Locale locale = LocaleManager.getApplicationLocale();

    /**
     * Constructor for creating a Header Panel with only a bold label.
     * 
     * @param boldTitle the title to display in the bold label
     */
    public HeaderPanel(String boldTitle) {
        // labelOnly is true, so this header has only the labels and no buttons.
        this(boldTitle, true, false, false);
    }

    /**
     * Constructor for creating a Header Panel with a bold label and docking button.
     * 
     * @param boldTitle the title to display in the bold label
     * @param docked pass in true if this is a docked window
     */
    public HeaderPanel(String boldTitle, boolean docked) {
        // Never cloneable and never with a progress bar. It shows undock when docked and dock
        // otherwise.
        this(boldTitle, false, docked, false);
    }

    /**
     * Constructor for creating a Header Panel with a bold label and docking button.
     * 
     * @param boldTitle the title to display in the bold label
     * @param docked pass in true if this is a docked window
     * @param cloneable pass in true if content of this window is cloneable
     */
    public HeaderPanel(String boldTitle, boolean docked, boolean cloneable) {
        this(boldTitle, false, docked, cloneable);
    }

    /**
     * Constructor for creating a Header Panel
     * 
     * @param boldTitle the title to display in the bold label
     * @param labelOnly defines if the header is a simple title or complex title
     * @param docked defines if the header is for a docked window or an undocked window
     * @param cloneable pass in true if content of this window is cloneable
     */
    public HeaderPanel(String boldTitle, boolean labelOnly, boolean docked, boolean cloneable) {
        this(boldTitle, labelOnly, docked, cloneable, false);
    }

    /**
     * Constructor for creating a Header Panel
     * 
     * @param boldTitle the title to display in the bold label
     * @param labelOnly defines if the header is a simple title or complex title
     * @param docked defines if the header is for a docked window or an undocked window
     * @param cloneable pass in true if content of this window is cloneable
     * @param hasProgressBar pass in true if content of this window has a progress indicator bar
     */
    public HeaderPanel(String boldTitle, boolean labelOnly, boolean docked, boolean cloneable,
            boolean hasProgressBar) {
        super();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 2));

        boldLabel = new JLabel(boldTitle);
        boldLabel.setFont(new Font("Label", Font.BOLD, 12));
        add(boldLabel);

        detailLabel = new JLabel();
        add(detailLabel);
        // The glue pushes every component added after it to the right edge.
        add(Box.createHorizontalGlue());

        // The height is fixed at 28 pixels. The maximum width of Short.MAX_VALUE lets a BoxLayout
        // parent stretch the header horizontally only.
        final int headerHeight = 28;
        setMinimumSize(new Dimension(100, headerHeight));
        setMaximumSize(new Dimension(Short.MAX_VALUE, headerHeight));
        setPreferredSize(new Dimension(100, headerHeight));

        if (!labelOnly) {
            if (cloneable) {
                clone = createIconButton(cloneImg, cloneImgRoll,
                        ResourceManager.getString(packageName + "HeaderPanel.Clone", locale));
                add(clone);
                add(new Box.Filler(spaceSize, spaceSize, spaceSize));
            }

            if (docked) {
                undock = createIconButton(undockImg, undockImgRoll,
                        ResourceManager.getString(packageName + "HeaderPanel.Undock", locale));
                add(undock);
            } else {
                // A progress bar exists only on undocked headers. It sits left of the dock button
                // with an 8 pixel gap.
                if (hasProgressBar) {
                    progressBar = new StandardProgressBar();
                    add(progressBar);
                    add(Box.createRigidArea(new Dimension(8, 0)));
                }
                dock = createIconButton(dockImg, dockImgRoll,
                        ResourceManager.getString(packageName + "HeaderPanel.Dock", locale));
                add(dock);
            }
        }
    }

    private JButton createIconButton(Icon image, Icon rollImage, String tip) {

        JButton button = new JButton(image);
        button.setToolTipText(tip);
        button.setRolloverIcon(rollImage);

        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setDefaultCapable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(true);
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Every button reports to this panel, which forwards the event to registered listeners.
        // Listeners tell the buttons apart by comparing the event source with dock, undock or
        // clone.
        button.addActionListener(this);

        return button;
    }

    /**
     * A null title clears the label instead of leaving the previous text.
     */
    public void setLabel(String boldTitle, String subTitle) {
        if (boldTitle != null) {
            boldLabel.setText(boldTitle);
        } else {
            boldLabel.setText("");
        }

        if (subTitle != null) {
            detailLabel.setText(subTitle);
        } else {
            detailLabel.setText("");
        }
    }

    /**
     * Only dock and undock are affected; the clone button stays as it is.
     */
    public void showDockableButton(boolean show_button) {

        if (dock != null) {
            dock.setVisible(show_button);
        }
        if (undock != null) {
            undock.setVisible(show_button);
        }

    }

    public void setLabelColor(Color label_color) {

        boldLabel.setForeground(label_color);
        detailLabel.setForeground(label_color);
    }

    public void addActionListener(final ActionListener listener) {
        eventListenerList.add(ActionListener.class, listener);
    }

    /**
     * Listeners are called in reverse order of registration.
     */
    public void actionPerformed(final ActionEvent e) {

        final ActionListener[] listeners = eventListenerList.getListeners(ActionListener.class);
        for (int i = listeners.length - 1; i >= 0; i--) {
            listeners[i].actionPerformed(e);
        }

    }

    /**
     * Has no effect on headers built without a progress bar.
     */
    public void setProgressIndicator(boolean indicator_on) {

        if (progressBar != null) {
            progressBar.setIndeterminate(indicator_on);

        }

    }

}
