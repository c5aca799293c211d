/*
 * Paints a tooltip with a shared compound border that stacks a drop shadow around the
 * look-and-feel tooltip border. Painting fills the background and draws the text inside the
 * component minus its last 7 pixels on the right and bottom, then paints the border over the full
 * area.
 */
package com.rendato.spectrum.app.swing.tooltip;

import com.rendato.spectrum.app.swing.DropShadowParams;
import com.rendato.spectrum.app.swing.widget.DropShadowBorder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Simple drop shadowed tooltip.
 */
public class JDropShadowTooltip extends JToolTip implements DropShadowParams {
    /**
     * One static border instance is shared by every tooltip.
     */
    private static Border BORDER = BorderFactory.createCompoundBorder(
        new DropShadowBorder(Color.BLACK, 0, 5, .6f, 12, false, false, true, true),
        BorderFactory.createCompoundBorder(UIManager.getBorder("ToolTip.border"),
            new EmptyBorder(2, 2, 2, 2)));

    /**
     * Constructor
     */
    public JDropShadowTooltip() {
        setBorder(BORDER);
        // Not opaque, so whatever is behind shows through outside the filled area.
        setOpaque(false);
    }

    /**
     * {@inheritDoc}
     */
    public void paint(Graphics g) {
        g.setColor(UIManager.getColor("ToolTip.background"));
        g.fillRect(1, 1, getWidth() - 7, getHeight() - 7);
        // The old clip is saved so that paintBorder can draw outside the reduced text area.
        Rectangle clipBounds = g.getClipBounds();
        g.clipRect(0, 0, getWidth() - 7, getHeight() - 7);
        g.setPaintMode();
        super.paint(g);
        g.setClip(clipBounds);
        paintBorder(g);
    }
}
