package com.rendato.spectrum.app.swing.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border of an optional line round the component and a shadow, fading out over shadowSize
 * pixels, on the chosen sides. Where the top or left side has no shadow, the shadow of the sides
 * next to it starts cornerSize / 2 pixels in, so the component looks lifted off its parent.
 */
public class DropShadowBorder extends AbstractBorder {
    private static final long serialVersionUID = 1L;

    private final Color shadowColor;
    private final int lineWidth;
    private final int shadowSize;
    private final float opacity;
    private final int cornerSize;
    private final boolean showTopShadow;
    private final boolean showLeftShadow;
    private final boolean showBottomShadow;
    private final boolean showRightShadow;

    /**
     * @param shadowColor colour of the line and the shadow
     * @param lineWidth width of the line round the component, 0 for none
     * @param shadowSize depth of the shadow in pixels
     * @param opacity opacity of the shadow next to the component, 0 (transparent) to 1 (opaque)
     * @param cornerSize how far in from a shadowless corner the shadow starts, doubled
     */
    public DropShadowBorder(Color shadowColor, int lineWidth, int shadowSize, float opacity, int cornerSize,
            boolean showTopShadow, boolean showLeftShadow, boolean showBottomShadow, boolean showRightShadow) {
        this.shadowColor = shadowColor;
        this.lineWidth = lineWidth;
        this.shadowSize = shadowSize;
        this.opacity = Math.max(0f, Math.min(1f, opacity));
        this.cornerSize = cornerSize;
        this.showTopShadow = showTopShadow;
        this.showLeftShadow = showLeftShadow;
        this.showBottomShadow = showBottomShadow;
        this.showRightShadow = showRightShadow;
    }

    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = lineWidth + (showTopShadow ? shadowSize : 0);
        insets.left = lineWidth + (showLeftShadow ? shadowSize : 0);
        insets.bottom = lineWidth + (showBottomShadow ? shadowSize : 0);
        insets.right = lineWidth + (showRightShadow ? shadowSize : 0);
        return insets;
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // the box the line goes round, shadow outside it
            int left = x + (showLeftShadow ? shadowSize : 0);
            int top = y + (showTopShadow ? shadowSize : 0);
            int right = x + width - 1 - (showRightShadow ? shadowSize : 0);
            int bottom = y + height - 1 - (showBottomShadow ? shadowSize : 0);

            g2.setColor(shadowColor);
            for (int i = 0; i < lineWidth; i++) {
                g2.drawRect(left + i, top + i, right - left - 2 * i, bottom - top - 2 * i);
            }

            int inset = cornerSize / 2;
            int startX = showLeftShadow ? left : left + inset;
            int startY = showTopShadow ? top : top + inset;
            for (int i = 1; i <= shadowSize; i++) {
                int alpha = Math.round(255 * opacity * (shadowSize - i + 1) / (shadowSize + 1));
                g2.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha));
                int l = showLeftShadow ? left - i : startX;
                int t = showTopShadow ? top - i : startY;
                int r = showRightShadow ? right + i : right;
                int b = showBottomShadow ? bottom + i : bottom;
                if (showTopShadow) {
                    g2.drawLine(l, top - i, r, top - i);
                }
                if (showLeftShadow) {
                    g2.drawLine(left - i, t, left - i, b);
                }
                if (showBottomShadow) {
                    g2.drawLine(l, bottom + i, r, bottom + i);
                }
                if (showRightShadow) {
                    g2.drawLine(right + i, t, right + i, b);
                }
            }
        } finally {
            g2.dispose();
        }
    }
}
