package com.rendato.spectrum.app.swing.panel;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 *
 * This is the base class for the panel classes that can be
 * added to the Window header.
 *
 */
public abstract class ContentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private WindowPanel windowPanel = null;
    private HeaderPanel headerPanel = null;

    public ContentPanel() {
        this((WindowPanel) null);
    }

    public ContentPanel(WindowPanel windowPanel) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(Component.CENTER_ALIGNMENT);

        this.windowPanel = windowPanel;
    }

    /**
     * Protected copy constructor
     * @param toClone ContentPanel to clone
     */
    protected ContentPanel(ContentPanel toClone) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(Component.CENTER_ALIGNMENT);
    }
    
    public abstract Object clone();

    /**
     * The label is silently dropped until a window panel has been set.
     */
    protected void setWindowLabel(String label) {
        if (windowPanel != null) {
            windowPanel.setWindowLabel(label);
        }
    }

    public void setWindowPanel(WindowPanel windowPanel) {
        this.windowPanel = windowPanel;
    }

    /**
     * Set the parent content panel; does nothing by default.
     * @param parent
     */
    public void setParentContentPanel(ContentPanel parent) {
    }

    public void setHeader(HeaderPanel header) {
        headerPanel = header;
    }

    public HeaderPanel getHeader() {
        return headerPanel;
    }

}
