/*
 * Diamond status icon whose vertices are computed once in the constructor relative to 0,0. Each
 * paint shifts them to the requested position in reusable arrays, fills the polygon in the fill
 * color, and outlines it in the border color when the rollup test passes.
 */
package com.rendato.spectrum.app.topo.client.hierarchy.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class DiamondHierarchyIcon
    extends BaseHierarchyIcon
{
    /**
     * Five points: top, left, bottom, right and the top again, so the outline closes on itself.
     */
    private int[] fullIconX = new int[5];
    private int[] fullIconY = new int[5];

    private int[] innerIconX = new int[5];
    private int[] innerIconY = new int[5];

    /**
     * Reused on every paint call to hold the vertices shifted to x,y.
     */
    private int[] tempXArray = new int[5];
    private int[] tempYArray = new int[5];
    
    public DiamondHierarchyIcon()
    {
        this(DEFAULT_MAX_WIDTH_OR_HEIGHT);
    }

    public DiamondHierarchyIcon(int maxHeightOrWidth)
    {
        super((int)(maxHeightOrWidth*.75), (int)(maxHeightOrWidth*.75));

        // With the default size 16 the side is 12, giving (6,0), (0,6), (6,12), (12,6), (6,0).
        // With size 10 the side is 7 and 0.5*7 truncates to 3.
        fullIconX[0] = (int)(0.5 * width);
        fullIconY[0] = 0;
        fullIconX[1] = 0;
        fullIconY[1] = (int)(0.5 * height);
        fullIconX[2] = (int)(0.5 * width);
        fullIconY[2] = height;
        fullIconX[3] = width;
        fullIconY[3] = (int)(0.5 * height);
        fullIconX[4] = (int)(0.5 * width);
        fullIconY[4] = 0;

        innerIconX[0] = fullIconX[0];
        innerIconY[0] = fullIconY[0]+2;
        innerIconX[1] = fullIconX[1]+2;
        innerIconY[1] = fullIconY[1];
        innerIconX[2] = fullIconX[2];
        innerIconY[2] = fullIconY[2]-2;
        innerIconX[3] = fullIconX[3]-2;
        innerIconY[3] = fullIconY[3];
        innerIconX[4] = fullIconX[4];
        innerIconY[4] = fullIconY[4]+2;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // The offset is applied to a copy so the precomputed vertices stay relative to 0,0.
        for(int i=0; i < 5; i++)
        {
            tempXArray[i] = (fullIconX[i] + x);
            tempYArray[i] = (fullIconY[i] + y);
        }
        g.setColor(getIconColor());
        g.fillPolygon(tempXArray, tempYArray, 5);
        if(showRollupCondition())
        {
            Graphics2D g2d = (Graphics2D)g;

            // save the stroke
            Stroke oldStoke = g2d.getStroke();
            // set our custom border stroke
            g2d.setStroke(borderStroke);
            g2d.setColor(getBorderColor());
            g2d.drawPolygon(tempXArray, tempYArray, 5);
            // reset the stroke
            g2d.setStroke(oldStoke);
        }
    }
}
