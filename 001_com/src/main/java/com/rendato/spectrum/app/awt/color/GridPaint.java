package com.rendato.spectrum.app.awt.color;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * GridPaint is a class which can be used to add a grid to a JComponent. It
 * implements the Paint interface, which can be passed to a Graphics2D object to
 * change the renderer's paint method to display a grid.
 */
public class GridPaint implements Paint {
    /**
     * GridPaintContext draws any style value other than DASH or DOT as LINE.
     */
    public static int LINE_GRID_STYLE = 0;
    public static int DASH_GRID_STYLE = 1;
    public static int DOT_GRID_STYLE = 2;

    ColorModel colorModel;

    int gridColor;

    int transparency = Transparency.OPAQUE;

    int gridSpacing = 10;

    int gridStyle = DASH_GRID_STYLE;

    int dashLineLength = -1;

    /**
     * Constructs a new GridPaint with the spacing and color specified.
     * 
     * @param gridSpacing
     *            a gridSpacing for the grid in pixels
     * @param gridColor
     *            the color from which the grid color is derived
     * @param gridStyle
     *            the style of grid drawn. LINE = drawn in lines (start ---
     *            end). DASH = drawn in dashes (start -- -- -- end) DOT = drawn
     *            in dots (o o o o o o o o)
     * @param dashLength
     *            the length of line segments drawn in DASH style, or -1 for
     *            the default length.
     */
    public GridPaint(int gridSpacing, Color gridColor, int gridStyle,
            int dashLength) {
        if (gridColor == null) {
            // Checked before any field is assigned.
            throw new NullPointerException("Grid color cannot be null");
        }

        // set the grid spacing
        this.gridSpacing = gridSpacing;
        this.gridStyle = gridStyle;
        this.dashLineLength = dashLength;

        // The default ARGB model is always used, whatever model createContext is given.
        this.colorModel = ColorModel.getRGBdefault();

        // The grid is painted in the complementary color of the given one.
        int green = 255 - gridColor.getGreen();
        int red = 255 - gridColor.getRed();
        int blue = 255 - gridColor.getBlue();
        // new Color(r, g, b) is opaque, so the given alpha is dropped from the painted color; for
        // example 0,187,0 becomes 255,68,255.
        Color complimentaryColor = new Color(red, green, blue);
        this.gridColor = complimentaryColor.getRGB();

        // find the transparency level from the alpha of the given color.
        int alpha = gridColor.getAlpha();
        // Alpha only decides the transparency this paint reports; it does not change the pixels
        // drawn.
        if (alpha == 255) {
            this.transparency = Transparency.BITMASK;
        } else if (alpha == 0) {
            this.transparency = Transparency.BITMASK;
        } else {
            this.transparency = Transparency.TRANSLUCENT;
        }
    }

    /**
     * Sets the length of the dashes drawn in DASH grid style. See the
     * GridPaintContext class for details.
     */
    public void setDashLength(int dashLength) {
        // Affects only contexts created after this call.
        this.dashLineLength = dashLength;
    } // end setDashLength(int)

    /**
     * Implements the Paint interface. This method tells the renderer which
     * PaintContext to use to render the grid.
     * 
     * @param cm
     *            a colorModel
     * @param r
     *            a device space rectangle enclosing the integer bounding box
     *            of the output context
     * @param r2d
     *            a user space rectangle
     * @param xform
     *            a transformation from user space into device
     * @param hints
     *            a RenderingHints set
     * @return PaintContext
     */
    @Override
    public synchronized PaintContext createContext(ColorModel cm, Rectangle r,
            Rectangle2D r2d, AffineTransform xform, RenderingHints hints) {
        // A new context per call takes a snapshot of the current settings; cm, r, r2d and hints
        // are not used.
        return new GridPaintContext(colorModel, xform, gridSpacing, gridColor,
                gridStyle, dashLineLength);
    } // end createContext(ColorModel,Rectangle,Rectangle2D,AffineTransform,RenderingHints)

    /**
     * Implements the Paint interface. Returns the transparency level of the
     * grid color. Could be bitmask or translucent, as the off-grid pixels are
     * transparent.
     * 
     * @return int transparency code
     */
    @Override
    public int getTransparency() {
        return transparency;
    } // end getTransparency()
}
