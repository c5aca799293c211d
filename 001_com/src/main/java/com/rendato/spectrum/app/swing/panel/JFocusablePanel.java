package com.rendato.spectrum.app.swing.panel;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Convenience JPanel for wrapping a single JComponent that ensures when focus
 * is sent to the panel, it is passed to the exposed component
 */
public class JFocusablePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Receives focus in preference to the children. When it is null, the first child is used
     * instead.
     */
    private Component focusableComponent;

    public JFocusablePanel() {
        super();
    }

    public JFocusablePanel(LayoutManager layout) {
        super(layout);
    }

    public void setFocusableComponent(Component c) {
        this.focusableComponent = c;
    }

    @Override
    public void requestFocus() {
        if (focusableComponent != null) {
            focusableComponent.requestFocus();
        } else if (getComponentCount() > 0) {
            getComponent(0).requestFocus();
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        if (focusableComponent != null) {
            return focusableComponent.requestFocusInWindow();
        } else if (getComponentCount() > 0) {
            return getComponent(0).requestFocusInWindow();
        }
        // No target and no children, so the focus request fails.
        return false;
    }

}
