package com.rendato.spectrum.app.swing.chart;

import com.rendato.util.DateTimeUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * This class handles drawing the basic graph - the x and y axis.
 * Subclasses are expected to override the <code>drawGraphData()</code> method
 * to draw points, lines or charts.   The minimum and maximum values as well as
 * the axis origin can be queried so that charts can be accurately drawn.
 */
abstract class GraphCanvasBase extends JPanel implements GraphDefs
{
    private static final long serialVersionUID = 1L;

    /**
     * The axes are assigned only in the constructor here. The model, zoom, color and label setters
     * forward to them instead of replacing them, so subclasses can hold on to xAxis and yAxis.
     */
    protected GraphAxisX xAxis;
    protected GraphAxisY yAxis;
    protected GraphDataModel dataModel;
    /**
     * Both offsets are recomputed on every drawAxis call and stay 0 until the first paint.
     * vertOffset holds the bottom margin height and horOffset the x pixel of the axis origin.
     */
    protected int vertOffset                 = 0;
    protected int horOffset                  = 0;
    /**
     * Outer rectangle the axes were last reset to. It is null until the first paint, and a
     * different rectangle on a later paint resets both axes to the full area again.
     */
    private Rectangle currentCanvasArea;
    /**
     * Null until the first paint, so getCurrentGraphArea returns null before then.
     */
    private Rectangle currentGraphArea;
    protected String graphTitle;
    protected Color dataPointColor          = DATAPOINTCOLOR_DEF;
    protected Color backgroundColor         = BACKGROUNDCOLOR_DEF;
    protected Color axisColor               = AXISCOLOR_DEF;
    protected Color tickColor               = AXISCOLOR_DEF;
    protected Color tickLabelColor          = LABELCOLOR_DEF;
    protected Color labelColor              = LABELCOLOR_DEF;

    /**
     * <code>DateFormat</code> to print the date and time.  This is used
     * for the tool tips.
     */
    protected DateFormat df_shortlong       = null;

    /**
     * paintComponent sets this font on the Graphics before drawing, so every FontMetrics-based
     * margin in drawAxis is measured with it.
     */
    protected Font      defaultFont         = new Font( "Dialog", Font.PLAIN, 10 );

    /**
     * Creates a new GraphCanvasBase object with the <code>dataModel</code>
     * to paint, it's own <code>GraphAxisX</code> and <code>GraphAxisY</code>
     * and a default graph title  "Graph Title".
     *
     * @param dataModel <code>DataModel</code> containing the data to paint and
     * various graph properties.
     */
    public GraphCanvasBase( GraphDataModel dataModel )
    {
        // Set component name
        super.setName( "GraphCanvasBase" );
        
        // Save the pointer to the model
        this.dataModel = dataModel;

        // Get the singleton that manages the tooltips
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();

        // Register to receive tooltip events
        toolTipManager.registerComponent( this );

        // Create the axis objects
        yAxis = new GraphAxisY( dataModel );
        xAxis = new GraphAxisX( dataModel );

        // Set graph title.
        graphTitle = new String( "Graph Title" );

        // Create the date formatter
        df_shortlong = DateTimeUtils.getDateTimeInstance( DateFormat.SHORT,
                                                       DateFormat.LONG );
    }

    /**
     * Draws the canvas based on the <code>DataModel</code>.
     *
     * @param g       The graphics context to paint to.
     */
     @Override
    public void paintComponent( Graphics g )
    {
        // Lets the panel fill its own background (the color given to setBackgroundColor) before
        // the axes and data are drawn over it.
        super.paintComponent( g );

        // Set font
        g.setFont( defaultFont );

        // Draw the data into the viewport
        drawCanvas( g );
    }

    /**
     * Sets the <code>DataModel</code> that will be used to populate the graph.
     * The <code>dataModel</code> must not be null.
     *
     * @param dataModel The <code>DataModel</code> to paint.
     */
    public void setDataModel( GraphDataModel dataModel )
    {
        // The model goes to both axes before dataUpdated, so their ranges are recomputed from the
        // new model before the repaint.
        this.dataModel = dataModel;
        yAxis.setDataModel( dataModel );
        xAxis.setDataModel( dataModel );
        dataUpdated();
    }

    /**
     * Sets the zoom level of the X and Y axis.  The X axis zoom is left
     * unchanged if the start and end times are equal, or if the axis is
     * already at its finest unit and <code>x</code> would zoom further.
     */
    public void setZoom( int x, int y )
    {
        // The X zoom is skipped when the axis spans no time. It is also skipped when the axis
        // reports unit type 13 with one unit per interval and x is larger than the current zoom.
        boolean x_axis_zoom = true;
        if( xAxis.getStartTime().equals( xAxis.getEndTime() ) )
        {
            x_axis_zoom = false;
        }
        if( (xAxis.getUnitType() == 13) &&
            (xAxis.getUnitsPerInterval() == 1) && (x > xAxis.getZoom()) )
        {
            x_axis_zoom = false;
        }
        if( x_axis_zoom )
        {
            xAxis.setZoom( x );
        }
        // The Y zoom is always applied, even when the X zoom was skipped, and a repaint follows
        // either way.
        yAxis.setZoom( y );
        repaint();
    }

    /**
     * Returns the current X axis zoom value.
     */
    public int getZoomX()
    {
        return xAxis.getZoom();
    }

    /**
     * Returns the current Y axis zoom value.
     */
    public int getZoomY()
    {
        return yAxis.getZoom();
    }

    /**
     * Calls <code>getToolTip()</code> to get a custom tooltip.  If none
     * is available returns the name and value of the first line
     * constant within two pixels of the mouse location.
     */
    @Override
    public String getToolTipText( MouseEvent e )
    {
        // The subclass tip takes precedence. Line constants are checked only when it returns null,
        // and a null result shows no tooltip.
        String theTip = null;

        int evX = e.getX();
        int evY = e.getY();

        // See if there is a tip there
        if( dataModel != null )
        {
            theTip = getToolTip( evX, evY );
            // If no tip keep checking for line constants
            if( ( theTip == null ) && (dataModel.getLineConstantCount() > 0) )
            {
                for( int i=0; i < dataModel.getLineConstantCount(); i++)
                {
                    GraphLineConstant line_constant =
                                                    dataModel.getLineConstant( i );

                    // Orientation 0 is tested against the Y value. Orientation 1 with a non-null
                    // X value is tested against the X value, and other orientations are skipped.
                    int orientation = line_constant.getOrientation();
                    double pixel = 0.0;
                    // horizontal line
                    if( orientation == 0 )
                    {
                        // A horizontal constant that reaches this point must carry a non-null Y
                        // value.
                        Number value = line_constant.getYValue();
                        int pixel_val = yAxis.calculatePixelLocation(
                                                                value.doubleValue() );

                        // The bounds are strict, so a hit needs the mouse within one pixel of the
                        // line. For a line at y=100, only y 99, 100 and 101 match.
                        if( (evY > pixel_val-2) && (evY < pixel_val+2) )
                        {
                           // tip in range

                            String line_name = line_constant.getName();
                            // The value prints as a double, so 5 shows as "5.0".
                            theTip = line_name + ": " + value.doubleValue();
                            return theTip;
                        }
                    }
                    else if( (orientation == 1) && (line_constant.getXValue() != null) )
                    {
                        Date value = line_constant.getXValue();
                        int pixel_val = xAxis.calculatePixelLocation( value );

                        if( (evX > pixel_val-2) && (evX < pixel_val+2) )
                        {
                           // tip in range

                            String line_name = line_constant.getName();
                            // Uses the short-date, long-time formatter created in the constructor.
                            theTip = line_name + ": " +
                                        df_shortlong.format( value );
                            return theTip;
                        }
                    }
                }
            }
        }

        return theTip;
    }

    /**
     * Sets the label for the x axis.
     *
     * @param x_axis_label The string representing the x axis
                                label.
     */
    public void setXAxisLabel( String x_axis_label )
    {
        xAxis.setAxisLabel(x_axis_label);
    }
    
    /**
     * Returns the label for the x axis.
     *
     * @return The string representing the x axis label.
     */
    public String getXAxisLabel()
    {
        return xAxis.getAxisLabel();
    }

    /**
     * Sets the label for the y axis.
     *
     * @param y_axis_label The string representing the y axis label.
     */
    public void setYAxisLabel( String y_axis_label )
    {
        yAxis.setAxisLabel( y_axis_label );
    }
    
    /**
     * Returns the label for the y axis.
     *
     * @return The string representing the y axis label.
     */
    public String getYAxisLabel()
    {
        return this.yAxis.getAxisLabel();
    }
    
    /**
     * Returns the starting time of the current zoom level
     *
     * @return current starting time
     */
    public Date getStartTime()
    {
        return xAxis.getStartTime();
    }
    
    /**
     * Returns the ending time of the current zoom level
     *
     * @return current ending time
     */
    public Date getEndTime()
    {
        return xAxis.getEndTime();
    }
    
    /**
     * Returns the current graph area
     *
     * @return rectangle representing the graph area
     */
    public Rectangle getCurrentGraphArea()
    {
        return currentGraphArea;
    }

    public int getVertOffset()
    {
        return vertOffset;
    }
    
    public int getHorOffset()
    {
        return horOffset;
    }
    
    public int getXScrollableTickCount()
    {
        return xAxis.getScrollableTickCount();
    }
    
    public int getYScrollableTickCount()
    {
        return yAxis.getScrollableTickCount();
    }

    /**
     * Draws the axis and the graph rectangle, then lets the subclass draw
     * the data through <code>drawGraphData()</code>.
     */
    private void drawCanvas( Graphics g )
    {
        FontMetrics dataFontMetrics = g.getFontMetrics(g.getFont());
        int stringHeight = dataFontMetrics.getHeight();

        // Leaves 5 px at the top and 20 px on the right. For example, a 400x300 panel gives
        // Rectangle(0, 5, 380, 295), whose bottom edge is the panel bottom.
        Rectangle rectangle =
                   new Rectangle( 0, 5, getBounds().width - 20, getBounds().height - 5);

        g.setColor( axisColor );

        // drawAxis must run before the frame is drawn, because it assigns currentGraphArea, which
        // is null before the first call. The frame's top edge sits 5 px above the graph area.
        drawAxis( g, rectangle );

        // draw the graph rectangle
        g.drawRect( currentGraphArea.x, currentGraphArea.y - 5,
                    currentGraphArea.width, currentGraphArea.height + 5);

        // With no model or no series, only the axes, the frame and the message are drawn. Line
        // constants are drawn only when at least one series exists. The clip narrowed by
        // calculateClipArea stays in effect for both drawGraphData and drawLineConstants.
        if( (dataModel != null) && (dataModel.getSeriesCount() != 0) )
        {
            // Set bounds of graph area
            calculateClipArea( g );

            // Draw the actual data
            drawGraphData( g, rectangle );

            if( dataModel.getLineConstantCount() > 0 )
            {
                drawLineConstants( g, rectangle );
            }
        }
        else
        {
            // No data to draw
            int strWidth = dataFontMetrics.stringWidth( "No data to graph" );
            // Centered on the whole panel, not the graph area, with the baseline at half height.
            g.drawString( "No data to graph",
                          getBounds().width / 2 - strWidth / 2,
                          getBounds().height / 2 );
        } 
    }

    /**
     * Draws the actual graph points onto the canvas.
     * Subclasses <strong>must</strong> override this method.  Minimum,
     * maximum, and origin values can be accessed using the given get methods.
     *
     * @param g           the graphic context to use for drawing
     *
     * @param gr          dimensions of the graph area
     *
     */
    public abstract void drawGraphData( Graphics g, Rectangle gr );

    /**
     * Subclasses should override this method to give tool tip text
     * for individual data series.
     *
     * @param xPix        zero-based x pixel location of the mouse pointer
     *
     * @param yPix        zero-based y pixel location of the mouse pointer
     *
     * @return String     the tool tip or null
     */
    public abstract String getToolTip( int xPix, int yPix );

    /**
     * Subclasses should override this method to indicate the maximum
     * width of the data points of the graph type.
     *
     * @return int     the maximum x extent of each data point + 1/2 the width
     *                 between data points + the thickness of the line the data
     *                 point is represented in.
     */
    public abstract int getMaxDataPointWidth();

    /**
     * Draw the line constants of the data model.
     *
     * @param g       The graphics context to paint to.
     *
     * @param gr      The graph area rectangle.
     */
    private void drawLineConstants( Graphics g, Rectangle gr )
    {
        // Horizontal constants are skipped when outside the Y axis pixel range. Vertical ones are
        // drawn without a range test and are limited only by the clip. Orientations other than 0
        // and 1 are not drawn.
        GraphLineConstant line_constant;
        if( dataModel != null )
        {
            for( int i=0; i < dataModel.getLineConstantCount(); i++)
            {
                line_constant = dataModel.getLineConstant( i );
                int orientation = line_constant.getOrientation();
                // horizontal line
                if( orientation == 0 )
                {
                    Number val = line_constant.getYValue();
                    if( val != null )
                    {
                        int y = yAxis.calculatePixelLocation( val.doubleValue() );
                        // Pixel y grows downward, so getMax().y is taken as the top bound and
                        // getMin().y as the bottom bound.
                        if( (y >= yAxis.getMax().y) && (y <= yAxis.getMin().y) )
                        {
                            g.setColor( line_constant.getColor() );
                            g.drawLine( xAxis.getMin().x, y, xAxis.getMax().x, y);
                        }
                    }
                }
                // vertical line
                else if( orientation == 1 )
                {
                    Date val = line_constant.getXValue();
                    if( val != null )
                    {
                        int x = xAxis.calculatePixelLocation( val );
                        g.setColor( line_constant.getColor() );
                        g.drawLine( x, yAxis.getMin().y, x, yAxis.getMax().y);
                        // The second line at x+1 makes vertical constants 2 px wide.
                        g.drawLine( x+1, yAxis.getMin().y, x+1, yAxis.getMax().y);
                    }
                }
            }
        }
    }


    /**
     * Draws the axis.
     *
     * @param g            The graphics context to paint to.
     *
     * @param rectangle    rectangle representing the graph area
     */
    private void drawAxis( Graphics g, Rectangle rectangle )
    {
        // On the first paint and after every resize, both axes are reset to the full rectangle
        // before the label width is measured below. An unchanged size keeps the axes' previous
        // bounds for that measurement.
        FontMetrics dataFontMetrics = g.getFontMetrics( g.getFont() );

        // If we have not yet calculated the graph size or the size changed
        // then set default origin, min and max points for the axis from
        // the whole rectangle.
        if( currentCanvasArea == null   ||
            currentCanvasArea.equals( rectangle ) == false
          )
        {
            // Set origin, min, and max of x axis
            int def_xpt = rectangle.x;
            // Pixel y grows downward, so the origin is at the bottom-left and the Y axis maximum
            // at the top.
            int def_ypt = rectangle.y + rectangle.height;
            Point def_origin = new Point( def_xpt, def_ypt );
            Point def_xmax = new Point( rectangle.x + rectangle.width, def_ypt );
            Point def_ymax = new Point( def_xpt, rectangle.y );
            xAxis.setMinMax( def_origin, def_xmax );
            yAxis.setMinMax( def_origin, def_ymax );
            currentCanvasArea = rectangle;
        }

        // Set the actual origin, min and max points for the axis, leaving
        // margins for the y axis labels (left) and the x axis labels (bottom).
        int maxLabelWidthYAxis = yAxis.getMaxLabelWidth( dataFontMetrics );
        // Left margin is the widest y label, one font height for the axis label, and 15 px. For
        // example, a 40 px label and a 13 px font give 68 px.
        int Xmargin = maxLabelWidthYAxis + dataFontMetrics.getHeight() + 10 + 5;
        // Bottom margin is three font heights plus 7 px. A 13 px font gives 46 px.
        int Ymargin = ( dataFontMetrics.getHeight() * 3 ) + 5 + 2;

        // Set offset for tool tip comparisons
        vertOffset = Ymargin;

        // Set origin, min, and max actual points of x axis
        int xpt = rectangle.x + Xmargin;
        // The X axis reaches the rectangle's right edge, so the only right margin is the 20 px
        // taken in drawCanvas.
        int ypt = rectangle.y + rectangle.height - Ymargin;
        Point origin = new Point( xpt, ypt );
        Point xmax = new Point( rectangle.x + rectangle.width, ypt );
        Point ymax = new Point( xpt, rectangle.y );

        // Set the actual graph area for drawing data points
        currentGraphArea = new Rectangle(
                            xpt,
                            rectangle.y,
                            rectangle.width - Xmargin,
                            rectangle.height - Ymargin );
                
        // Set offset for tool tip comparisons
        horOffset = xpt;

        // The final points replace the defaults set above and are in place before the axes draw
        // their ticks and labels.
        xAxis.setMinMax( origin, xmax );
        yAxis.setMinMax( origin, ymax );

        // Draw the axis labels
        xAxis.drawAxis( g );
        yAxis.drawAxis( g );
    }

    /**
     * Calculate the area on screen that the graph will occupy so that
     * the chart will be clipped and no portions of the chart will be drawn
     * outside of the bounds of the graph axis.
     *
     * @param g            The graphics context to paint to.
     */
    private void calculateClipArea( Graphics g )
    {
        // Upper left of clip area
        int x1 = yAxis.getMin().x + 0;
        // The clip starts 4 px above the top of the Y axis, so a radius-3 circle drawn on the top
        // value is not cut. getClipBounds returns null when no clip is set, so this relies on the
        // clip Swing supplies during painting.
        int y1 = yAxis.getMax().y - 4;

        // Lower right of clip area
        int x2 = xAxis.getMax().x ;
        int y2 = yAxis.getMin().y;

        // Trim the clip area based on the current clip area.
        Rectangle currentClip = g.getClipBounds();

        // Clip points
        int x1c = (int)currentClip.getX();
        // The result is the intersection of the existing clip and the axis area. For example, an
        // axis left edge of 68 and an existing clip starting at 100 give x1 = 100.
        int y1c = (int)currentClip.getY();
        int x2c = (int)currentClip.getX() + (int)currentClip.getWidth();
        int y2c = (int)currentClip.getY() + (int)currentClip.getHeight();


        // Trim the current clip area to fit within the area specified 
        // by the calculated points.
        if( x1c > x1 )
        {
            x1 = x1c;
        }
        if( y1c > y1 )
        {
            y1 = y1c;
        }
        if( x2c < x2 )
        {
            x2 = x2c;
        }
        if( y2c < y2 )
        {
            y2 = y2c;
        }

        // Clip the drawing area
        g.setClip( x1, y1, x2-x1, y2-y1);

    }

    /**
     * Sets the first tick mark of the x axis, overriding the default
     * calculation.
     *
     * @param tick_mark   The tick mark the x axis first tick mark should
     *                    coincide with.
     */
    public void setFirstXTickMark( int tick_mark )
    {
        xAxis.setFirstTickMark( tick_mark );
    }
    
    /**
     * Sets the first tick mark of the y axis, overriding the default
     * calculation.
     *
     * @param tick_mark   The tick mark the y axis first tick mark should
     *                    coincide with.
     */
    public void setFirstYTickMark( int tick_mark )
    {
        yAxis.setFirstTickMark( tick_mark );
    }
    
    /**
     * Set the how the range of the axes is calculated.
     * 
     * @param axis_range_factor the factor used when calculating the range
     * of the axes.
     */
    public void setAxisRangeFactor( Integer axis_range_factor )
    {
        xAxis.setAxisRangeFactor( axis_range_factor );
        yAxis.setAxisRangeFactor( axis_range_factor );
    }

    /**
     * Overrides the maximum axis value.  There is no check done to see
     * if the number given is less than it should be with respect to
     * the values that actually need to be displayed.
     * 
     * @param max_y_axis_val the maximum y axis value.
     */
    public void setMaxYAxisValue( Number max_y_axis_val )
    {
        yAxis.setMaxAxisValue( max_y_axis_val );
    }
    
    /**
     * Overrides the minimum axis value.  There is no check done to see
     * if the number given is more than it should be with respect to
     * the values that actually need to be displayed.
     * 
     * @param min_y_axis_val the minimum y axis value.
     */
    public void setMinYAxisValue( Number min_y_axis_val )
    {
        yAxis.setMinAxisValue( min_y_axis_val );
    }
    
    /**
     * Sets whether the y axis uses whole numbers.
     * 
     * @param use_whole_num_y  true to use whole numbers for the y axis.
     */
    public void setUseWholeNumY( boolean use_whole_num_y )
    {
        yAxis.setUseWholeNumY( use_whole_num_y );
    }

    /**
     * Sets the color to use for data points.  Affects all graphs painted
     * on this <code>Canvas</code>.
     *
     * @param dpoint_color color that data points should use.
     */
    public void setDataPointColor( Color dpoint_color )
    {
        // Subclasses read dataPointColor while painting, so a repaint is requested.
        this.dataPointColor = dpoint_color;
        repaint();
    }

    /**
     * Sets a solid background color for this <code>Canvas</code>.
     *
     * @param bkground_color new background color.
     */
    public void setBackgroundColor( Color bkground_color )
    {
        // Painting uses the component background set here; the field only records the value.
        this.backgroundColor = bkground_color;
        // Set interface component background
        setBackground(bkground_color);
        repaint();
    }

    /**
     * Sets the color of the independent (X) and dependent (Y) axes.
     *
     * @param axis_color New axis color.
     */
    public void setAxisColor( Color axis_color )
    {
        // The axis color setters do not repaint, so the change appears at the next paint.
        // axisColor is also used for the frame in drawCanvas.
        this.axisColor = axis_color;
        xAxis.setAxisColor( axis_color );
        yAxis.setAxisColor( axis_color );
    }

    /**
     * Sets the color of the tick marks on the independent (X) and
     * dependent (Y) axes.
     *
     * @param tick_color New tick marks color.
     */
    public void setTickColor( Color tick_color )
    {
        this.tickColor = tick_color;
        xAxis.setTickColor( tick_color );
        yAxis.setTickColor( tick_color );
    }

    /**
     * Sets the color of the numbers next to the tick marks on the independent (X)
     * and dependent (Y) axes.
     *
     * @param tick_label_color New tick labels color.
     */
    public void setTickLabelColor( Color tick_label_color )
    {
        this.tickLabelColor = tick_label_color;
        xAxis.setTickLabelColor( tick_label_color );
        yAxis.setTickLabelColor( tick_label_color );
    }

    /**
     * Sets the color of the labels for the independent (X) and
     * dependent (Y) axes.
     *
     * @param label_color New labels color.
     */
    public void setLabelColor( Color label_color )
    {
        this.labelColor = label_color;
        xAxis.setLabelColor( label_color );
        yAxis.setLabelColor( label_color );
    }
    
    /**
     * Called when data is updated.  This lets the axis update their
     * state (max, min values, etc.) and repaints the graph.
     */
    public void dataUpdated()
    {
        // The axes recompute their state before the repaint, so the next paint uses the updated
        // ranges.
        xAxis.dataUpdated();
        yAxis.dataUpdated();
        repaint();
    }
}
