/*
 * Serves as the base for chart axes: it holds the data model, the two end points of the axis,
 * colors, fonts, zoom and an axis depth, and leaves drawing and label measuring to subclasses. A
 * shared recalculateAxisScale flag is raised whenever something that affects scaling changes. That
 * happens on new data through dataUpdated, on moved end points in setMinMax, on a new range
 * factor, and on a different zoom. No code in this class lowers the flag again.
 */
package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

abstract class GraphAxisBase implements GraphDefs
{
    protected  GraphDataModel     dataModel;
    protected  int                zoomPercentage = 100;   // percent
    /**
     * Starts true; the setters here only ever set it to true.
     */
    protected  boolean            recalculateAxisScale = true;
    protected  String             axislabel;
    protected  Color              axisColor = AXISCOLOR_DEF;
    protected  Color              tickColor = AXISCOLOR_DEF;
    protected  Color              tickLabelColor = LABELCOLOR_DEF;
    protected  Color              axisDepthColor = AXISDEPTHCOLOR_DEF;
    protected  Color              labelColor = LABELCOLOR_DEF;
    protected  Point              lowerAxisPoint;
    protected  Point              upperAxisPoint;
    protected  int                axisDepth = 0;
    protected  int                lineConstantFactor;

    Font   labelFont = new Font( "Dialog", Font.PLAIN, 12 );
    /**
     * Derived from labelFont, so labelFont must be declared above it: field initializers run in
     * order, and a later declaration would still be null at this point.
     */
    Font   boldLabelFont = labelFont.deriveFont( Font.BOLD );


    public GraphAxisBase( GraphDataModel dataModel )
    {
        this.dataModel = dataModel;
        axislabel = "AxisLabel";
        lineConstantFactor = 2;

        // Arbitrary initial points, replaced through setMinMax.
        lowerAxisPoint = new Point( 0, 100 );
        upperAxisPoint = new Point( 100, 100 );
    }


    public void setDataModel( GraphDataModel dataModel )
    {
        this.dataModel = dataModel;
    }


    // This method gets called when new data has been added to the dataModel
    public void dataUpdated()
    {
        recalculateAxisScale = true;
    }


    protected void setMinMax( Point min, Point max )
    {
        // Point.equals compares x and y, so new Point objects with the same coordinates do not
        // force a rescale.
        if ( ( !lowerAxisPoint.equals( min ) ) || ( !upperAxisPoint.equals( max ) ) )
        {
            recalculateAxisScale = true;
        }

        lowerAxisPoint = min;
        upperAxisPoint = max;
    }


    protected Point getMin()
    {
        return lowerAxisPoint;
    }


    protected Point getMax()
    {
        return upperAxisPoint;
    }


    protected void setAxisLabel( String label )
    {
        axislabel = label;
    }


    protected String getAxisLabel()
    {
        return axislabel;
    }


    public void setAxisRangeFactor( Integer axis_range_factor )
    {
        // Unboxes the Integer, so a null argument throws NullPointerException; any call, even one
        // with an unchanged value, raises the recalculation flag.
        lineConstantFactor = axis_range_factor.intValue();
        recalculateAxisScale = true;
    }

    
    protected void setAxisColor( Color axis_color )
    {
        axisColor = axis_color;
    }


    protected void setTickColor( Color tick_color )
    {
        tickColor = tick_color;
    }


    protected void setTickLabelColor( Color tick_label_color )
    {
        tickLabelColor = tick_label_color;
    }


    protected void setLabelColor( Color label_color )
    {
        labelColor = label_color;
    }


    protected void setAxisDepth( int axis_depth )
    {
        axisDepth = axis_depth;
    }


    protected void setAxisDepthColor( Color depth_color )
    {
        axisDepthColor = depth_color;
    }


    protected void setZoom( int zoom_percentage )
    {
        // Only a changed percentage raises the flag, so repeated calls with the same zoom cause no
        // rescale.
        if ( zoom_percentage != zoomPercentage )
        {
            zoomPercentage = zoom_percentage;
            recalculateAxisScale = true;
        }
    }


    protected int getZoom()
    {
        return zoomPercentage;
    }


    public abstract void drawAxis( Graphics g );
    public abstract int getMaxLabelWidth( FontMetrics fontMetrics );
}
