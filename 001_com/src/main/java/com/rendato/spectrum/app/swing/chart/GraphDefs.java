package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;

/**
 * Interface containing graph definitions used through the graphing API.
 */
public interface GraphDefs {

    //
    // Graph Types Definitions
    //
    public static final int LINE = 0;           // continuous line
    /**
     * Groups below reuse the same small ints (LINE, HORIZONTAL and DOUBLE_TYPE are all 0), so a
     * value only has meaning within its own group.
     */
    public static final int STICK = 1;          // vertical sticks (toplot)
    public static final int BAR3D = 2;          // 3-D bars (time/histo)

    //
    // Graph Orientation Definitions
    //
    public static final int HORIZONTAL = 0;     // standard orient
    /**
     * The legend treats any value other than HORIZONTAL as vertical and shows the constant's x
     * value.
     */
    public static final int VERTICAL = 1;       // rotate 90's

    //
    // Graph Axis Definitions
    //
    public static final int TICKSIZE = 5;       // ticks on graph axis
    public static final int TICKCOUNT = 5;      // default tick count

    //
    // Graph Color Definitions
    //
    public static final Color AXISCOLOR_DEF = Color.black;          // axis color
    public static final Color AXISDEPTHCOLOR_DEF = Color.gray;      // axis depth color
    public static final Color SERIESCOLOR_DEF = Color.black;        // def series color (fill)
    public static final Color DATAPOINTCOLOR_DEF = Color.black;     // data point default color
    public static final Color BACKGROUNDCOLOR_DEF = Color.lightGray;// widget bkgnd color
    public static final Color LABELCOLOR_DEF = Color.blue;          // label text color

    //
    // Graph dynamic variable definitions
    //
    public static final int WIDTH_DEF  = 100;
    public static final int HEIGHT_DEF = 100;

    //
    // Graph Data Value Type Definitions
    //
    public static final int DOUBLE_TYPE = 0;
    /**
     * Legend entries show a DOUBLE_TYPE value as a Number and a LONG_TYPE value as a Long of epoch
     * milliseconds formatted as a date.
     */
    public static final int LONG_TYPE = 1;
}
