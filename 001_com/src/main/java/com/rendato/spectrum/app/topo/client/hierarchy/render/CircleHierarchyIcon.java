/*
 * Round status icon: fills a circle in the fill color and, when the rollup test passes, outlines
 * it with the 2-pixel border stroke. Anti-aliasing is switched on while drawing and switched off
 * afterwards.
 */
package com.rendato.spectrum.app.topo.client.hierarchy.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

public class CircleHierarchyIcon
        extends BaseHierarchyIcon
{
    public CircleHierarchyIcon()
    {
        this(DEFAULT_MAX_WIDTH_OR_HEIGHT);
    }

    public CircleHierarchyIcon(int maxHeightOrWidth)
    {
        // The side is 75% of the given size, truncated: 16 gives 12 and 10 gives 7.
        super((int)(maxHeightOrWidth*.75), (int)(maxHeightOrWidth*.75));
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // turn on anti-aliasing to get a nice looking circle
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(getIconColor());
        g.fillOval(x, y, width, height);

        // The previous stroke is saved and put back, so the wider border does not affect later
        // drawing on the same Graphics.
        if(showRollupCondition())
        {
            Graphics2D g2d = (Graphics2D)g;

            // save the stroke
            Stroke oldStoke = g2d.getStroke();
            // set our custom border stroke
            g2d.setStroke(borderStroke);
            g2d.setColor(getBorderColor());
            g2d.drawOval(x, y, width, height);
            // reset the stroke
            g2d.setStroke(oldStoke);
        }

        // turn off anti-aliasing
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
