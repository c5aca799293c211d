package com.rendato.spectrum.app.awt.color;

import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * The GridPaintContext class is used with the GridPaint class to provide the
 * context in which to color each individual pixel. There are three styles of
 * grid drawn by the GridPaint class, LINE, DASH and DOT.
 * <p>
 * Grid spacing is the number of pixels between each grid line. Dash length is
 * the length of each line segment of the dash; if it is -1, it is computed as
 * the grid spacing / 5, with a minimum of 2.
 * <p>
 * Dot style grid is composed of points colored every grid spacing pixels in
 * both directions. Line style grid is composed of lines drawn every grid
 * spacing pixels. Pixels off the grid are filled with the grid color made
 * fully transparent.
 */
class GridPaintContext implements PaintContext {

    /* Transform from user space to device space */
    AffineTransform xform;

    int gridColor;

    int gridTransparentColor;

    int gridSpacing = 10;

    int gridStyle = GridPaint.DASH_GRID_STYLE;

    int dashLength = -1;

    /**
     * Constructs a new GridPaintContext with the spacing and color specified.
     * 
     * @param cm
     *            a ColorModel.
     * @param xform
     *            a transform from the user space to the device space.
     * @param gridSpacing
     *            a gridSpacing for the grid in pixels.
     * @param gridColor
     *            the color to fill the grid
     * @param gridStyle
     *            the grid style to used, line, dash or dot.
     * @param dashLength
     *            the length, in pixels of the line segments for dash grid
     *            style.
     */
    public GridPaintContext(ColorModel cm, AffineTransform xform,
            int gridSpacing, int gridColor, int gridStyle, int dashLength) {
        this.xform = xform;

        this.gridSpacing = gridSpacing;
        this.gridColor = gridColor;
        // Same RGB with alpha cleared, so off-grid pixels are fully transparent; 0xFFFF44FF
        // becomes 0x00FF44FF.
        this.gridTransparentColor = gridColor & 0x00FFFFFF;

        this.gridStyle = gridStyle;
        this.dashLength = dashLength;
    }

    @Override
    public void dispose() {
        // No clean up is necessary
    } // end dispose()

    @Override
    public ColorModel getColorModel() {
        // The default ARGB model gives integer-backed rasters, which the casts to DataBufferInt in
        // the raster methods need.
        return ColorModel.getRGBdefault();
    } // end getColorModel()

    /**
     * Returns a raster of the grid for the given device area, drawn in the
     * configured grid style.
     * 
     * @param x
     *            , y the location of the area on the device.
     * @param w
     *            , h the width and height of the grid to draw.
     */
    @Override
    public synchronized Raster getRaster(int x, int y, int w, int h) {
        /* Offsets are the negated translation of the transform */
        int yOffset = ((int) xform.getTranslateY() * -1);
        int xOffset = ((int) xform.getTranslateX() * -1);
        // Only the translation of xform is used, truncated to int. Adding gridSpacing - 1 puts
        // grid lines where the device position minus the translation is a multiple of gridSpacing;
        // with spacing 10, no translation and y = 0, the start count is 9 and the first increment
        // reaches 10, so row 0 is a grid row.
        xOffset += gridSpacing - 1;
        yOffset += gridSpacing - 1;

        if (gridStyle == GridPaint.DASH_GRID_STYLE) {
            return getDashRaster(x, y, w, h, xOffset, yOffset);
        } else if (gridStyle == GridPaint.DOT_GRID_STYLE) {
            return getDotRaster(x, y, w, h, xOffset, yOffset);
        } else {
            return getLineRaster(x, y, w, h, xOffset, yOffset);
        }
    } // end getRaster(int, int, int, int)

    /**
     * This method draws in a LINE style grid.
     */
    public Raster getLineRaster(int x, int y, int w, int h, int xOffset,
            int yOffset) {
        WritableRaster t = getColorModel().createCompatibleWritableRaster(w, h);

        DataBufferInt dbi = (DataBufferInt) t.getDataBuffer();

        int[] array = dbi.getData();

        // The start count is the absolute position modulo gridSpacing, so adjacent tiles continue
        // the same pattern whatever x, y, w and h are requested.
        int rowGridCountStart = (y + yOffset) - ((y + yOffset) / this.gridSpacing)
                * this.gridSpacing;
        int colGridCountStart = (x + xOffset) - ((x + xOffset) / this.gridSpacing)
                * this.gridSpacing;

        boolean drawRowGridPixel = false;
        boolean drawColGridPixel = false;
        int rowGridCount = rowGridCountStart;
        int counter = 0;
        int color = gridColor;

        for (int i = 0; i < h; i++) {
            rowGridCount++;
            if ((rowGridCount) == this.gridSpacing) {
                drawRowGridPixel = true;
                rowGridCount = 0;
            } else {
                drawRowGridPixel = false;
            }
            int colGridCount = colGridCountStart;

            for (int k = 0; k < w; k++) {
                colGridCount++;
                if ((colGridCount) == this.gridSpacing) {
                    drawColGridPixel = true;
                    colGridCount = 0;
                } else {
                    drawColGridPixel = false;
                }

                // A pixel on either a grid row or a grid column is painted, giving full lines.
                if (drawRowGridPixel || drawColGridPixel) {
                    color = gridColor;
                } else {
                    color = gridTransparentColor;
                }

                // Keeps writes within the buffer; break leaves only the inner loop, so each later
                // row also stops at its first pixel.
                if (counter < array.length) {
                    array[counter] = color;
                    counter++;
                } else {
                    break;
                }
            }
        }
        return t;
    } // end getLineRaster(int, int, int, int, int, int)

    /**
     * This method draws in a DOT style grid.
     */
    public Raster getDotRaster(int x, int y, int w, int h, int xOffset,
            int yOffset) {

        WritableRaster t = getColorModel().createCompatibleWritableRaster(w, h);

        DataBufferInt dbi = (DataBufferInt) t.getDataBuffer();

        int[] array = dbi.getData();

        int rowGridCountStart = (y + yOffset) - ((y + yOffset) / this.gridSpacing)
                * this.gridSpacing;
        int colGridCountStart = (x + xOffset) - ((x + xOffset) / this.gridSpacing)
                * this.gridSpacing;

        boolean drawRowGridPixel = false;
        boolean drawColGridPixel = false;
        int rowGridCount = rowGridCountStart;
        int counter = 0;
        int color = gridColor;

        for (int i = 0; i < h; i++) {
            rowGridCount++;
            if ((rowGridCount) == this.gridSpacing) {
                drawRowGridPixel = true;
                rowGridCount = 0;
            } else {
                drawRowGridPixel = false;
            }
            int colGridCount = colGridCountStart;

            for (int k = 0; k < w; k++) {
                colGridCount++;
                if ((colGridCount) == this.gridSpacing) {
                    drawColGridPixel = true;
                    colGridCount = 0;
                } else {
                    drawColGridPixel = false;
                }

                // Both conditions must hold, so only grid intersections are painted.
                if (drawRowGridPixel && drawColGridPixel) {
                    color = gridColor;
                } else {
                    color = gridTransparentColor;
                }

                if (counter < array.length) {
                    array[counter] = color;
                    counter++;
                } else {
                    break;
                }
            }
        }
        return t;
    } // end getDotRaster(int, int, int, int, int, int)

    /**
     * This method draws in a DASH style grid.
     */
    public Raster getDashRaster(int x, int y, int w, int h, int xOffset,
            int yOffset) {

        // The default is worked out here and stored in the field, so it stays for this context's
        // later calls: spacing 10 gives 2, spacing 25 gives 5, spacing 7 gives 1, which is raised
        // to 2.
        if (dashLength == -1) {
            this.dashLength = this.gridSpacing / 5;
            if (dashLength <= 1) {
                dashLength = 2;
            }
        }

        WritableRaster t = getColorModel().createCompatibleWritableRaster(w, h);

        DataBufferInt dbi = (DataBufferInt) t.getDataBuffer();

        int[] array = dbi.getData();

        // Set the starting grid position, so that the grid is drawn at the
        // same place regardless of the requested area.
        int rowGridCountStart = (y + yOffset) - ((y + yOffset) / this.gridSpacing)
                * this.gridSpacing;
        int colGridCountStart = (x + xOffset) - ((x + xOffset) / this.gridSpacing)
                * this.gridSpacing;

        boolean drawRowGridPixel = false;
        boolean drawColGridPixel = false;
        boolean drawRowDash = false;
        boolean drawColDash = false;

        // start of drawing a dash
        boolean drawingColDashStart = true;
        boolean drawingRowDashStart = true;
        // An odd dash segment index means the position falls in a gap, so drawing starts off. With
        // dashLength 2 and y + yOffset = 5 the index is 2, so vertical dashes start on. The column
        // dash flag is phased by y because vertical lines run down the rows.
        int dashSegments = ((y + yOffset) / this.dashLength);
        if ((dashSegments - ((dashSegments / 2) * 2)) > 0) {
            drawingColDashStart = false;
        }
        dashSegments = ((x + xOffset) / this.dashLength);
        if ((dashSegments - ((dashSegments / 2) * 2)) > 0) {
            drawingRowDashStart = false;
        }

        // starting position on dashes, so that dash starts don't depend on
        // w and h.
        int rowDashStart = (x + xOffset) - ((x + xOffset) / this.dashLength)
                * this.dashLength;
        // Positions within the current dash segment, taken modulo dashLength so dash runs do not
        // depend on the tile bounds.
        int colDashStart = (y + yOffset) - ((y + yOffset) / this.dashLength)
                * this.dashLength;

        boolean drawingColDash = drawingColDashStart;
        int colDashCount = colDashStart;

        int rowGridCount = rowGridCountStart;
        int counter = 0;
        int color = gridColor;

        for (int i = 0; i < h; i++) {
            rowGridCount++;
            colDashCount++;

            if ((rowGridCount) == this.gridSpacing) {
                drawRowGridPixel = true;
                rowGridCount = 0;
            } else {
                drawRowGridPixel = false;
            }

            // The start count is below dashLength and resets when it reaches it, so this test
            // always holds. The flag is read before the toggle below, so each run covers exactly
            // dashLength pixels; with length 2 this gives on, on, off, off.
            if ((colDashCount) <= this.dashLength) {
                if (drawingColDash) {
                    drawColDash = true;
                } else {
                    drawColDash = false;
                }
            }

            if (colDashCount == this.dashLength) {
                colDashCount = 0;
                drawingColDash = !drawingColDash;
            }

            int colGridCount = colGridCountStart;
            // The row dash state restarts at the same phase on every row, so all horizontal lines
            // share their dash pattern along x.
            int rowDashCount = rowDashStart;
            boolean drawingRowDash = drawingRowDashStart;

            for (int k = 0; k < w; k++) {
                colGridCount++;
                rowDashCount++;

                if ((colGridCount) == this.gridSpacing) {
                    drawColGridPixel = true;
                    colGridCount = 0;
                } else {
                    drawColGridPixel = false;
                }

                if ((rowDashCount) <= this.dashLength) {
                    if (drawingRowDash) {
                        drawRowDash = true;
                    } else {
                        drawRowDash = false;
                    }
                }

                if (rowDashCount == this.dashLength) {
                    rowDashCount = 0;
                    drawingRowDash = !drawingRowDash;
                }

                // Horizontal grid rows follow the dash phase in x and vertical grid columns follow
                // the dash phase in y.
                if ((drawRowGridPixel && drawRowDash)
                        || (drawColGridPixel && drawColDash)) {
                    color = gridColor;
                } else {
                    color = gridTransparentColor;
                }

                if (counter < array.length) {
                    array[counter] = color;
                    counter++;
                } else {
                    break;
                }
            }
        }
        return t;
    } // end getDashRaster(int, int, int, int, int, int)
}
