package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.awt.stroke.PenStroke;
import com.rendato.spectrum.app.awt.stroke.PenStrokeManager;
import com.rendato.spectrum.app.swing.util.LineUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Class implements a styled horizontal or vertical separator.
 * <p>
 * The separator is sized based off of the orientation. If the orientation is horizontal the width is
 * set to the displayable width of the panel area while the height is set by the line thickness of
 * the <a href="PenStroke.html">PenStroke </a> used. If the orientation is vertical the width is set
 * by the line thickness of the <a href="PenStroke.html">PenStroke </a> used while the height is set
 * to the displayable height of the panel area.
 * 
 */

public class JStyledSeparator
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    // ===========================================================
    // Static Fields
    // ===========================================================

    /**
     * The default color value used for painting the separator.
     * 
     */
    private static Color DEFAULT_COLOR = ColorMap.getColor("application_oil_base"); //$NON-NLS-1$

    /**
     * The default <a href="PenStroke.html">PenStroke </a> value used for painting the separator.
     * 
     */
    private static PenStroke DEFAULT_PENSTROKE = PenStrokeManager.DashedSeparator;

    // ===========================================================
    // Instance Fields
    // ===========================================================

    /**
     * The color value used for painting the separator.
     * 
     */
    private Color color;

    /**
     * The orientation of the separator.
     * 
     */
    private int orientation;

    /**
     * The indicator for the <a href="PenStroke.html">PenStroke </a> used when painting the separator.
     * 
     */
    private PenStroke penStroke;

    /**
     * The preferred size of the separator. It is calculated once and cached for re-use until the
     * pen stroke changes.
     * 
     */
    private Dimension preferredSize = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Creates a horizontal separator painted with the default
     * <a href="PenStroke.html">PenStroke </a>.
     * 
     */
    public JStyledSeparator()
    {
        this(SwingConstants.HORIZONTAL, JStyledSeparator.DEFAULT_PENSTROKE);
    }

    /**
     * Creates a separator painted with the default <a href="PenStroke.html">PenStroke </a>. The type
     * of separator to be created is set by the specified orientation.
     * 
     * @param orientation
     *        The orientation of the separator.
     * 
     */
    public JStyledSeparator(int orientation)
        throws IllegalArgumentException
    {
        this(orientation, JStyledSeparator.DEFAULT_PENSTROKE);
    }

    /**
     * Creates a separator using the specified <a href="PenStroke.html">PenStroke </a> to paint the
     * line. The type of separator to be created is set by the specified orientation.
     * 
     * @param orientation
     *        The orientation of the separator.
     * @param penStroke
     *        The <a href="PenStroke.html">PenStroke </a> used when painting the separator.
     * 
     */
    public JStyledSeparator(int orientation, PenStroke penStroke)
    {
        super();

        // Initialise the instance fields
        this.orientation = orientation;
        this.penStroke = penStroke;
        this.color = JStyledSeparator.DEFAULT_COLOR;
    }

    // ===========================================================
    // Getters and Setters
    // ===========================================================

    /**
     * @return The orientation of the separator.
     */
    public int getOrientation()
    {
        return this.orientation;
    }

    /**
     * @param color
     *        The color used to paint the separator.
     */
    public void setColor(Color color)
    {
        this.color = color;
    }

    /**
     * @param penStroke
     *        The instance of <a href="PenStroke.html">PenStroke </a> to use when painting the
     *        separator.
     */
    public void setPenStroke(PenStroke penStroke)
    {
        this.penStroke = penStroke;
        this.preferredSize = null;
    }

    // ===========================================================
    // Public Methods
    // ===========================================================

    /**
     * Draws the separator component to the specified graphics context.
     * 
     * @param g
     *        The graphics context
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Draw the line for the pane
        Insets insets = this.getInsets();
        // Drawable area inside the insets.
        int currentWidth = this.getWidth() - insets.left - insets.right;
        int currentHeight = this.getHeight() - insets.top - insets.bottom;

        // A 3-pixel margin on each side. For example, with width 50 and zero insets, x is 3 and
        // rectWidth is 50 - 6 = 44, so the line runs from 3 to 47.
        int x = insets.left + 3;
        int y = insets.top + 3;

        int rectWidth = currentWidth - (2 * x);
        // The margin is subtracted on both sides. For example, with height 10 and zero insets,
        // rectHeight is 4 and a horizontal line sits at y = 3 + 2 = 5.
        int rectHeight = currentHeight - (2 * y);

        int x1;
        int x2;
        int y1;
        int y2;

        if (this.getOrientation() == SwingConstants.HORIZONTAL)
        {
            x1 = x;
            x2 = x + rectWidth;
            y1 = y + (rectHeight / 2);
            y2 = y1;
        }
        else
        {
            // A vertical line is drawn from the bottom end, y + rectHeight - 1, up to y.
            x1 = x + (rectWidth / 2);
            x2 = x1;
            y2 = y;
            y1 = y + rectHeight - 1;
        }

        LineUtil.drawLine(g, x1, y1, x2, y2, this.color, this.penStroke);
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // The size is computed on the first call and then cached, so later parent resizes do not
        // change it: a length taken from the parent's own size would feed back into the parent's
        // preferred size. Both users stretch the separator over its cell. A new pen stroke clears
        // the cache. A parent must exist on that first call.
        if (this.preferredSize != null)
        {
            return this.preferredSize;
        }
        Insets insets = this.getInsets();
        Insets parentInset = this.getParent().getInsets();
        int strokeWidth = (int) this.penStroke.getLineWidth();
        int height;
        int width;
        if (this.orientation == SwingConstants.HORIZONTAL)
        {
            // Thickness is the stroke width plus one; a stroke width of 2.0 gives 3 pixels.
            height = strokeWidth + 1;
            width = this.getParent().getWidth() -
            (insets.left + insets.right + parentInset.left + parentInset.right);
        }
        else
        {
            height = this.getParent().getHeight() -
            (insets.top + insets.bottom + parentInset.top + parentInset.bottom);
            width = strokeWidth + 1;
        }
        this.preferredSize = new Dimension(width, height);
        return this.preferredSize;
    }
}
