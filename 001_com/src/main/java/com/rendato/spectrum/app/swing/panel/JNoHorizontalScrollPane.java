/*
 * Scroll pane that never shows a horizontal scrollbar. On every setBounds it resizes its tracked
 * view to the viewport's size, so the view is laid out at the visible width.
 */
package com.rendato.spectrum.app.swing.panel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class JNoHorizontalScrollPane extends JScrollPane {
    private static final long serialVersionUID = 1L;

    /**
     * This is the view that setBounds keeps sized to the viewport; it is null after the
     * no-argument constructor until setViewportView is called.
     */
    Component componentToResize = null;

    public JNoHorizontalScrollPane() {
        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public JNoHorizontalScrollPane(Component view) {
        super(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        componentToResize = view;
    }

    @Override
    public void setViewportView(Component view) {
        super.setViewportView(view);
        componentToResize = view;
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        // Validating first lays out the viewport so that its size reflects the new bounds.
        this.validate();

        if (componentToResize != null) {
            Dimension viewportDimension = this.getViewport().getSize();
            Dimension panelDimension = componentToResize.getSize();
            // Only a width mismatch triggers the resize, which also sets the view's height to the
            // viewport's height.
            if (panelDimension.width != viewportDimension.width) {
                componentToResize.setSize(viewportDimension);
                componentToResize.validate();
            }
        }
    }

}
