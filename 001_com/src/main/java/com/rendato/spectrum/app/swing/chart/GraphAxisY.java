package com.rendato.spectrum.app.swing.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;

/**
 * Vertical value axis. Pixel y grows downward, so lowerAxisPoint.y is larger than upperAxisPoint.y
 * and values rise as y falls. The scale is computed lazily in configureAxisScale and reused until
 * recalculateAxisScale is set again.
 */
public class GraphAxisY extends GraphAxisBase {
    
    /** The maximum Y axis value to use when setting the axis Y scale.
     * This value is only used if it was set by the user, together with
     * the minimum Y axis value.
     */
    private double maxYAxisValue = 0.0;

    /**
     * The minimum Y axis value to use when setting the axis Y scale.
     * This value is only used if it was set by the user, together with
     * the maximum Y axis value.
     */
    private double minYAxisValue = 0.0;
    
    /**
     * Flag to determine if the user supplied maximum y axis value is used.
     * If this is true (and the minimum is set too), the user value will be
     * used to determine the tick mark location and intervals.
     * If this is false, the maximum y value is calculated from the data.
     */
    private boolean useMaxAxisValue = false;
    
    /**
     * Flag to determine if the user supplied minimum y axis value is used.
     * If this is true (and the maximum is set too), the user value will be
     * used to determine the tick mark location and intervals.
     * If this is false, the minimum y value is calculated from the data.
     */
    private boolean useMinAxisValue = false;
    
    /**
     * Flag to determine if the calculated values for the y axis will contain
     * whole numbers only. Set through setUseWholeNumY.
     */
    private boolean useWholeUnits = false;
    
    /** The first tick mark location/value */
    private double firstYTickMarkVal = 0.0;
    
    /** The last tick mark location/value */
    private double lastYTickMarkVal = 0.0;
    
    /** The units of this axis which make up the interval between 1 tick mark */
    private double unitsPerIntervalY = 0.0;

    /** the length of the longest tick mark label */
    private int maxTickMarkLabelLength = 0;
    
    /** the pixels between each tick mark */
    private int pixelsBetweenTickMarksY = 0;
    
    /** The number of tick marks for this scale */
    protected int tickCount = 10;
    
    /** the first visible tick mark */
    private int firstVisibleTickMark = 0;
    
    /**
     * Convenience constructor
     * 
     * @param dataModel The data model for the graph containing this axis.
     */
    public GraphAxisY(GraphDataModel dataModel) {
        super(dataModel);
        
        // set the initial values
        setMinMax(new Point(0,100), new Point(0, 0));
        // Initial estimate only; configureAxisScale replaces it on the first recalculation.
        tickCount = 5;
    }
    
    /**
     * Determine the scale and assorted data used to write and draw axis
     * and tick marks, etc. Only recalculate if recalculateAxisScale is true.
     * 
     * @param dataFontMetrics The font metrics, used for calculating max tick 
     * mark label width.
     */
    public void configureAxisScale(FontMetrics dataFontMetrics) {
        // getMaxLabelWidth and drawAxis both call this, so the flag keeps the scale from being
        // recomputed more than once per request.
        if (recalculateAxisScale) {
            int strht = dataFontMetrics.getHeight();
            
            // determine the maximum number of tick marks
            tickCount = calculateMaxTickCountY(strht);
            
            // get the units for each tick mark. If unitsPerTickMark == 0,
            // there is no fit to the axis, so the use must increase the axis 
            // size.
            unitsPerIntervalY = calculateYUnitsPerInterval(useWholeUnits);
            
            // determine the interval in pixels
            pixelsBetweenTickMarksY = calculateYAxisInterval();
            
            // if the units per tick mark is 0, calculate again,
            // without whole units on
            if (unitsPerIntervalY == 0 && useWholeUnits) {
                // determine the maximum number of tick marks
                tickCount = calculateMaxTickCountY(strht);
                
                // get the units for each tick mark. If unitsPerTickMark == 0,
                // there is no fit to the axis, so the use must increase the axis 
                // size.
                unitsPerIntervalY = calculateYUnitsPerInterval(false);
                
                // determine the interval in pixels
                pixelsBetweenTickMarksY = calculateYAxisInterval();
            } else if (unitsPerIntervalY == 0 && !useWholeUnits) {
                // the interval is 0. Use a default
                unitsPerIntervalY = 1;
                // With no usable interval, the axis falls back to one unit per tick starting at
                // zero, so labels and pixel mapping get a nonzero range.
                firstYTickMarkVal = 0.0;
                lastYTickMarkVal = tickCount;
            }

            // determine maximum space needed for the y axis labels
            setMaxLabelWidth(dataFontMetrics);
            // The flag is cleared only after the label width is measured, because that measurement
            // depends on the final first tick value and interval.
            recalculateAxisScale = false;
        }
    }
    
    /**
     * Draw the axis Y. We are drawing a line from the lower axis point
     * to the upper axis point, plus the depth region if this is 3D,
     * followed by the tick marks and the axis label.
     * 
     * @param g The graphics device to draw with.
     */
    @Override
    public void drawAxis(Graphics g) {
        Color saveClr = g.getColor();
        
        // draw the y axis
        g.setColor(axisColor);
        g.drawLine(lowerAxisPoint.x, lowerAxisPoint.y, upperAxisPoint.x, upperAxisPoint.y);
        
        // if this is 3D, draw the depth axis
        if (axisDepth > 0) {
            int[] xpts = new int[5];
            int[] ypts = new int[5];
            
            // define the points of the region
            xpts[0] = lowerAxisPoint.x;
            xpts[1] = lowerAxisPoint.x + axisDepth;
            xpts[2] = upperAxisPoint.x + axisDepth;
            xpts[3] = upperAxisPoint.x;
            // The fifth point repeats the first to close the depth face, which extends right and
            // up by axisDepth pixels.
            xpts[4] = xpts[0];

            ypts[0] = lowerAxisPoint.y;
            ypts[1] = lowerAxisPoint.y - axisDepth;
            ypts[2] = upperAxisPoint.y - axisDepth;
            ypts[3] = upperAxisPoint.y;
            ypts[4] = ypts[0];

            // fill the region
            g.setColor(axisDepthColor);
            g.fillPolygon(xpts, ypts, 5);
            
            // draw the lines, using the axisColor
            g.setColor(axisColor);
            g.drawLine(xpts[0], ypts[0], xpts[3], ypts[3]);
            g.drawLine(xpts[0], ypts[0], xpts[1], ypts[1]);
            g.drawLine(xpts[3], ypts[3], xpts[2], ypts[2]);
            g.drawLine(xpts[1], ypts[1], xpts[2], ypts[2]);
        }
        
        // set the axis scale before we draw the labels
        configureAxisScale(g.getFontMetrics(g.getFont()));
       
        // the label value and location, label coordinates, tick mark 
        // coordinates and increments
        drawTickMarks(g);
        // Restores the caller's color, which the axis, depth and tick drawing changed.
        g.setColor(saveClr);
    }
    
    /**
     * Set the maximum axis Y value. When both the maximum and minimum are set,
     * they are used instead of the data to draw and scale the axis markings.
     * 
     * @param max_y_axis_val               The maximum Y value used for this 
     * calculation.
     */
    public void setMaxAxisValue(Number max_y_axis_val) {
        // A null argument leaves the previous value and flag untouched.
        if (max_y_axis_val != null) {
            maxYAxisValue = max_y_axis_val.doubleValue();
            useMaxAxisValue = true;
        }
    }
    
    /**
     * Set the minimum axis Y value. When both the maximum and minimum are set,
     * they are used instead of the data to draw and scale the axis markings.
     *
     * @param min_y_axis_val               The minimum Y value used for this 
     *                                  calculation.
     */
    public void setMinAxisValue(Number min_y_axis_val) {
        if (min_y_axis_val != null) {
            minYAxisValue = min_y_axis_val.doubleValue();
            useMinAxisValue = true;
        }
    }
    
    /**
     * Set the flag to determine if the axis range will be in whole units only.
     *
     * @param use_whole_num_y              The flag indicating if the axis 
     * range will contain whole units only.
     */
    public void setUseWholeNumY(boolean use_whole_num_y) {
        // This is read only when the scale is recalculated; the setter does not request a
        // recalculation itself.
        useWholeUnits = use_whole_num_y;
    }
    
    /**
     * Draw the axis label and the tick marks along the y axis. If the data
     * model is null, or has neither data series nor line constants,
     * we cannot determine what the spacing will be, so draw regular 
     * tick marks at equal distances.
     *
     * Otherwise draw the calculated, labelled tick marks.
     *
     * @param g The graphics device to draw with.
     */
    private void drawTickMarks(Graphics g) {
        FontMetrics dataFontMetrics = g.getFontMetrics(g.getFont());
        
        int strht = dataFontMetrics.getHeight();
        
        // draw the axis label
        if (axislabel.length() > 0) {
            g.setColor(labelColor);
            // A 270 degree rotation makes the label read from bottom to top.
            final AffineTransform rotateForm = AffineTransform.getRotateInstance(Math.toRadians(270));
            final Font originalFont = g.getFont();
            final Font rotateFont = labelFont.deriveFont(Font.BOLD,rotateForm);
            g.setFont(rotateFont);
            
            // The width is measured with an unrotated copy of the font, so it is the length of the
            // label along its own baseline.
            final FontMetrics unrotatedFM = g.getFontMetrics(labelFont.deriveFont(Font.BOLD));
            final int axis_label_width = unrotatedFM.stringWidth(axislabel);
            // The label sits left of the widest tick label with a 15 pixel gap.
            final int x_loc = lowerAxisPoint.x - getMaxLabelWidth(dataFontMetrics) - 15;
            // The rotated text runs upward from y_loc, so adding half its width centers it on the
            // axis length. Example: an axis of 200 and a label width of 60 give 130, so the text
            // spans 130 up to 70.
            int y_loc       = (lowerAxisPoint.y - upperAxisPoint.y) / 2 + (axis_label_width/2);
            final Rectangle clip = g.getClipBounds();
            // If the label would extend above y 0, y_loc is moved down so that its top end lands
            // on 0.
            if ((y_loc - axis_label_width) < 0) {
                y_loc += Math.abs(y_loc - axis_label_width);
            }
            // This keeps the start of the label inside the clip area.
            if (clip != null && y_loc > clip.height) {
                y_loc = clip.height - 1;
            }
            
	        g.setFont(rotateFont);
            g.drawString(axislabel, x_loc, y_loc);
	        // Restores the unrotated font, which is still needed to measure and draw the tick
	        // labels.
	        g.setFont(originalFont);
	        g.setColor(tickColor);
        }
        
        if (dataModel != null) {
            // Calculated ticks need some value range, which comes from either series data or line
            // constants.
            if ((dataModel.getSeriesCount() > 0) || (dataModel.getLineConstantCount() > 0)) {
            // graph data series, to draw calculated tick marks
                drawCalculatedTickMarks(g);
            } else {
                drawDefaultTickMarks(g);
            }
        } else {
            // graph data model is null, cannot calculate the tick marks
            drawDefaultTickMarks(g);
        }
    }

    
    /**
     * Draw eleven equally spaced tick marks along the y axis.
     * 
     * @param g The graphics device to draw with.
     */
    private void drawDefaultTickMarks(Graphics g) {
        final int tsize = 5;
        final int tickOffsetLeftX = lowerAxisPoint.x - tsize;
        
        int current_interval = lowerAxisPoint.y;
        // Integer division gives 11 ticks for 10 intervals; any remainder leaves the top tick
        // below upperAxisPoint. Example: a length of 205 gives 20 pixels per tick, so the top tick
        // is 200 pixels up.
        int pixels_between_ticks = (lowerAxisPoint.y - upperAxisPoint.y) / 10;
        
        g.setColor(tickColor);
            
        for (int i=0; i <= 10; i++) {
            g.drawLine(lowerAxisPoint.x, current_interval, tickOffsetLeftX, current_interval);
            
            // draw the tick mark for the depth axis if it has been defined
            if (axisDepth > 0) {
                g.drawLine(lowerAxisPoint.x, current_interval, lowerAxisPoint.x + axisDepth, current_interval - axisDepth);
            }
            current_interval -= pixels_between_ticks;
        }
    }
    
    /**
     * Draw the appropriate increasing tick marks along the y axis. This 
     * method is only called when there are data series or line constants
     * defined in the data model.
     * 
     * @param g The graphics device to draw with.
     */
    private void drawCalculatedTickMarks(Graphics g) {
        FontMetrics dataFontMetrics = g.getFontMetrics(g.getFont());
        
        int strht = dataFontMetrics.getHeight();
        
        String vStr = null;
        int vStrLen = 0;
        
        final int tsize = 5;
        final int tickOffsetLeftX = lowerAxisPoint.x - tsize;
        
        // determine the precision needed for displaying the values
        int precision = calculatePrecision();
        
        // determine the correct value of the tick mark at each location
        double tick_label = firstYTickMarkVal + (firstVisibleTickMark * unitsPerIntervalY);
        
        g.setColor(tickColor);

        // tickCount intervals need tickCount + 1 ticks; drawing stops once a tick would fall above
        // the visible axis.
        for (int i=firstVisibleTickMark; i<(tickCount + 1); i++) {
            final int thisTickY = lowerAxisPoint.y  - ((i - firstVisibleTickMark) * pixelsBetweenTickMarksY);
                
            // exit when out of bounds
            if (thisTickY < upperAxisPoint.y) {
                break;
            }
                    
            g.setColor(tickColor);
            g.drawLine(lowerAxisPoint.x, thisTickY, tickOffsetLeftX, thisTickY);
            
            // draw the tick mark for the depth axis if it has been defined
            if (axisDepth > 0) {
                g.drawLine(lowerAxisPoint.x, thisTickY, lowerAxisPoint.x + axisDepth, thisTickY - axisDepth);
            }

            // draw the tick mark label, right aligned left of the tick mark
            vStr = convertYAxisValueToString(round(tick_label, precision));
            vStrLen = dataFontMetrics.stringWidth(vStr);
    		g.setColor(tickLabelColor);
    		// Labels are right aligned left of the tick, and half the text height roughly centers
    		// the baseline on the tick.
    		g.drawString(vStr, tickOffsetLeftX -vStrLen - (tsize/2), thisTickY + (strht/2));
                
            // determine the value of the next tick mark
            tick_label = tick_label + unitsPerIntervalY;
        }
    }
    
    /**
     * Get the maximum length of the labels along this axis.
     * 
     * @param dataFontMetrics           The metrics to use to calculate the 
     *                                  length of the string.
     *                                 
     * @return int                      The max length of the labels along this
     *                                  axis.
     */
    @Override
    public int getMaxLabelWidth(FontMetrics dataFontMetrics) {
        // refresh the axis scale or tick marks
        configureAxisScale(dataFontMetrics);
        return maxTickMarkLabelLength;
    }
    
    /**
     * Set the maximum tick mark length for this axis. However, this value can
     * change depending on the user input.
     * 
     * @param dataFontMetrics           The font metrics to use for determining 
     *                                  the maximum string length.
     */
    private void setMaxLabelWidth(FontMetrics dataFontMetrics) {
        // determine the precision needed for displaying the values
        int precision = calculatePrecision();
        
        int strht = 0;
        int maxstrwth = 0;
        double tick_label = 0;
        // Without font metrics the width stays 0.
        if (dataFontMetrics != null) {
            int vStrLen = 0;
            strht = dataFontMetrics.getHeight();
            
            // determine the correct value of the tick mark at each location
            tick_label = firstYTickMarkVal;
            // Every tick from the unscrolled first one is measured, so the width fits any scroll
            // position.
            for (int i=0; i<(tickCount + 1); i++) {
                final String vStr = convertYAxisValueToString(round(tick_label, precision));
                vStrLen = dataFontMetrics.stringWidth(vStr);
                if (maxstrwth < vStrLen) {
                    maxstrwth = vStrLen;
                }
                
                // determine the tick mark value of the next tick mark
                tick_label = tick_label + unitsPerIntervalY;
            }
        }
        maxTickMarkLabelLength = maxstrwth;
    }
    
    /**
     * Calculates number of tick marks for the y axis.
     * 
     * @param strht The strht is used for the barrier to the tick marks.
     * 
     * @return int  The maximum number of tick marks for the y axis.
     */
    private int calculateMaxTickCountY(int strht) {
        // if the string height, plus 1/2 again is the interval size,
        // determine the maximum number of interval markers.
        // use the lower possible tick count if a fraction is returned.
        final double interval_estimate = strht * 1.5;
        
        // take zoom into account
        final double zoom_factor = (double)zoomPercentage/(double)100;
        int upper_point = upperAxisPoint.y;
        // Above 100% zoom the axis is treated as a longer virtual axis extending above the visible
        // top. Example: lower 300, upper 100 and zoom 200 give upper_point -100 and a length of
        // 400.
        if (zoom_factor > 1) {
            upper_point = lowerAxisPoint.y - (int)((lowerAxisPoint.y - upperAxisPoint.y) * zoom_factor);
        }
        
        final int max_tick_count = (int)((lowerAxisPoint.y - upper_point)/ interval_estimate);
        
        return max_tick_count;
    }
    
    /**
     * Calculate the size of the interval between each Y axis tick mark. The 
     * tick mark interval is how many pixels per interval. This is calculated
     * as: y axis length/tick mark count.
     * 
     * @return int                      The pixels for each interval. 
     */
    private int calculateYAxisInterval() {
        // take zoom into account
        final double zoom_factor = (double)zoomPercentage/(double)100;
        int upper_point = upperAxisPoint.y;
        if (zoom_factor > 1) {
            upper_point = lowerAxisPoint.y - (int)((lowerAxisPoint.y - upperAxisPoint.y) * zoom_factor);
        }
        
        // in case there is an error calculating tick mark count,
        // default to 10 intervals
        if (tickCount == 0) {
            tickCount = 10;
        }
        // Integer pixels; the remainder of the division is left unused at the top of the axis.
        final int interval_real = ((lowerAxisPoint.y - upper_point)/tickCount);
        
        return interval_real;
    }
    
    /**
     * Calculate the how many units per internal along the y axis. This is used 
     * to determine what the tick mark value should be at each tick mark.
     * 
     * @param use_whole_units           If true, the axis range will be whole 
     *                                  units only.
     * 
     * @return double                   The number of units for each tick mark.
     */
    private double calculateYUnitsPerInterval(boolean use_whole_units) {
        double ideal_units_per_interval = 0;
        
        // The user range is used only when both the minimum and the maximum have been set; setting
        // only one has no effect.
        if (useMaxAxisValue && useMinAxisValue) {
            ideal_units_per_interval = calculateYIntervalMaxMin();
        } else {
            ideal_units_per_interval = calculateYIntervalData(use_whole_units);
        }
        
        return ideal_units_per_interval;
    }
    
    /**
     * Calculate the how many units should be used between each tick mark along
     * the y axis. This is used when the minimum and maximum values for this
     * axis are already defined, so no need to calculate them.
     * 
     * @return double                   The number of units for each tick mark.  
     */
    private double calculateYIntervalMaxMin() {
        double ideal_units_per_interval = 0;
        
        // get the maximum number of intervals that could be used for this axis
        if (tickCount > 0) {
            // now find the tick mark count which divides evenly into the range
            double diff = (maxYAxisValue - minYAxisValue);
            // This keeps the largest count, not above the estimate, that divides the user range
            // exactly. Example: range 100 and estimate 7 give 5 ticks of 20. A zero range keeps
            // the estimate and yields interval 0. A non-integer range with no exact divisor also
            // keeps the estimate.
            for (int i=tickCount; i>0; i--) {
                if (Math.IEEEremainder(diff, i) == 0) {
                    tickCount = i;
                    break;
                }
            }
            
            ideal_units_per_interval = diff / (double)tickCount;
            
            firstYTickMarkVal = minYAxisValue;
            lastYTickMarkVal = maxYAxisValue;
        }
        
        return ideal_units_per_interval;
    }
    
    /**
     * Calculate the how many units should be used between each tick mark along
     * the y axis. This method calculates this value from the data in the 
     * series graphed.
     * 
     * @param use_whole_units           If true, the axis range will be whole 
     *                                  units only.
     *                               
     * @return double                   The number of units for each tick mark.  
     */
    private double calculateYIntervalData(boolean use_whole_units) {
        double ideal_units_per_interval = 0;
        
        if (dataModel != null && tickCount > 0) {
            final double maximum_val = dataModel.getVisibleMaxYValue();
            final double minimum_val = dataModel.getVisibleMinYValue();
            
            // set the default min and max values. Add/Subtract 5% to the max 
            // and min data values to set the first and last tick mark values.
            lastYTickMarkVal = maximum_val + (0.05 * (maximum_val - minimum_val));
            firstYTickMarkVal = minimum_val - (0.05 * (maximum_val - minimum_val));

            // if the range is empty, widen it slightly
            if (lastYTickMarkVal == firstYTickMarkVal) {
                lastYTickMarkVal += Math.abs(lastYTickMarkVal * 0.001);
                firstYTickMarkVal -= Math.abs(firstYTickMarkVal * 0.001);
            }
            // if use_whole_units is on, ensure the tick mark values are whole
            // units.
            if (use_whole_units == true) {
                firstYTickMarkVal = Math.floor(firstYTickMarkVal);
                lastYTickMarkVal = Math.ceil(lastYTickMarkVal);
            }
            
            // if the value is negative, reset it to 0
            if (firstYTickMarkVal < 0 && minimum_val >= 0) {
                //set the first Y tick mark to be zero
                firstYTickMarkVal = 0;
            }
            
            double raw_interval = (lastYTickMarkVal - firstYTickMarkVal) / (double)tickCount;
            
            // If using units only, try to find a better tick count, but ensure
            // that it will work for the axis Y. 
            if (use_whole_units == true && raw_interval < 1.0) {
                for (int tick_count_tmp = tickCount; tick_count_tmp > 1; tick_count_tmp--) {
                    raw_interval = (lastYTickMarkVal - firstYTickMarkVal) / (double)tick_count_tmp;
                    if (raw_interval >= 1.0) {
                        tickCount = tick_count_tmp;
                        break;
                    }
                }
            }
            
            // if raw_interval < 1 and use_whole_units == true, the range could not 
            // be calculated at this time
            if (use_whole_units == true && raw_interval < 1.0) {
                // No whole-unit interval fits, so a single interval of one unit is used.
                ideal_units_per_interval = 1;
                tickCount = 1;
            } else {
                // otherwise get the ideal range
                double test_interval = 0;
                int ideal_tick_count = tickCount;
                int tick_count_tmp = tickCount;
                
                double ideal_diff = 0;
                double ideal_min_diff = 0;
                double ideal_max_diff = 0;
                double last_tick_mark_val = lastYTickMarkVal;
                
                // take zoom into account
                double zoom_factor = (double)zoomPercentage/(double)100;
                int upper_point = upperAxisPoint.y;
                if (zoom_factor > 1) {
                    upper_point = lowerAxisPoint.y - (int)((lowerAxisPoint.y - upperAxisPoint.y) * zoom_factor);
                }
                
                // calculate the max number of ticks for the virtual (i.e. zoomed) axis the user can scroll through.
                int virtual_axis_length = lowerAxisPoint.y - upper_point;
                int visible_axis_length = lowerAxisPoint.y - upperAxisPoint.y;
                // Every screen of a zoomed axis needs at least one interval. Example: 250% zoom
                // gives ceil(2.5) = 3, so counts below 3 are not tried.
                final int min_tick_count = (int)Math.ceil(((double)virtual_axis_length/(double)visible_axis_length));
                for (; tick_count_tmp >= min_tick_count; --tick_count_tmp)
                {
                    raw_interval = (lastYTickMarkVal - firstYTickMarkVal) / (double)tick_count_tmp;
                    
                    //pass in previously calculated minimum and max tick mark value.
                    test_interval = calculateIdealYInterval(raw_interval, tick_count_tmp, firstYTickMarkVal, minimum_val, maximum_val);
                    if (test_interval > 0) {
                        // determine the minimum data value
                        int start_factor = (int)(firstYTickMarkVal/test_interval);
                        double first_val = start_factor * test_interval;
                        if (first_val > minimum_val) {
                            first_val = (start_factor - 1) * test_interval;
                        }
                    
                        last_tick_mark_val = (test_interval * (double)tick_count_tmp) + first_val;
                        if (ideal_units_per_interval == 0) {
                            // was not able to get the ideal range yet, so use the test interval
                            ideal_units_per_interval = test_interval;
                            ideal_tick_count = tick_count_tmp;
                            ideal_diff = ideal_units_per_interval - raw_interval;
                            ideal_min_diff = minimum_val - first_val;
                            ideal_max_diff = last_tick_mark_val - maximum_val;
                        } else {
                            // previous range was not ideal, check to see if the range is better now
                            double test_diff = test_interval - raw_interval;
                            // A candidate replaces the current best only if its rounding does not
                            // overshoot the raw interval by more, and it sits closer to the data
                            // at either end.
                            if (test_diff <= ideal_diff) {
                                double min_diff = minimum_val - first_val;
                                double max_diff = last_tick_mark_val - maximum_val;
                                if (Math.abs(min_diff) < Math.abs(ideal_min_diff) || 
                                    Math.abs(max_diff) < Math.abs(ideal_max_diff)) {
                                    // the tick marks are better fit for this range
                                    ideal_units_per_interval = test_interval;
                                    ideal_tick_count = tick_count_tmp;
                                    ideal_diff = test_diff;
                                    ideal_min_diff = min_diff;
                                    ideal_max_diff = max_diff;
                                }
                            }
                        }
                    }
                }
                tickCount = ideal_tick_count;
            }

            // determine the minimum data value
            int start_factor = (int)(firstYTickMarkVal/ideal_units_per_interval);
            firstYTickMarkVal = start_factor * ideal_units_per_interval;
            if (firstYTickMarkVal > minimum_val) {
                firstYTickMarkVal = (start_factor - 1) * ideal_units_per_interval;
            }
            // The last tick lies exactly tickCount intervals above the first, which
            // calculatePixelLocation relies on.
            lastYTickMarkVal = (ideal_units_per_interval * tickCount) + firstYTickMarkVal;

        }
       
        return ideal_units_per_interval;
    }
    
    /**
     * Calculate the pixel location of the parameter Y value. 
     * Determine the pixel location of this value along the y axis.
     * P2 is the pixel range for the interval (P2 = lowerAxisPoint.y - lastTickMarkLoc;)
     * X1 is the value where the pixel location should be calculated (X1 = Y_value - lowest_val0;)
     * X2 is the value of the range user in the calc (X2 = highest_val0 - lowest_val0)
     * P2/X2 ==  P1/X1 ==> P1 = (int)(P2/X2 * X1);
     * P1 is the calculated pixel   
     * 
     * @param Y_value                    The value to determine the location of.
     *  
     * @return int                      The pixel location for the parameter 
     *                                  value.
     */
    public int calculatePixelLocation(double Y_value) {
        // Values map to pixels by the span of the last drawn tick, not the upper axis point,
        // because the integer tick spacing can leave a gap at the top. Example: lower y 300,
        // spacing 40, tickCount 5 puts the last tick at y 100, so P2 is 200; with ticks 0 to 100,
        // value 25 maps to 300 - 25 * 2 = 250.
        final int lastTickMarkLoc = lowerAxisPoint.y - (pixelsBetweenTickMarksY * tickCount);
        final double X2 = lastYTickMarkVal - firstYTickMarkVal;
        final double X1 = Y_value - firstYTickMarkVal;

        final double P2 = lowerAxisPoint.y - lastTickMarkLoc;
        int P1 = (int)((lowerAxisPoint.y) - (X1 * (P2/X2)));
        
        // calculate the scroll pixel offset
        P1 = P1 + (firstVisibleTickMark * pixelsBetweenTickMarksY);

        return P1;
    }
    
    /**
     * Determine the range for the y axis.
     *
     * @param raw_interval                  The difference between the 
     *                                      highest value and the number of 
     *                                      intervals in this axis.
     * @param tick_count                    The number of possible tick marks.
     * @param first_tick_mark_val           The actual first tick mark value, 
     *                                      which is <= the minimum value
     * @param minimum_val                   The minimum value of the data set.
     * @param maximum_val                   The maximum value of the data set.
     *                                      
     * @return double                       The ideal range for this axis, 
     *                                      according to the data in the series 
     *                                      added to the graph canvas.     
     */
    private double calculateIdealYInterval(double raw_interval, int tick_count, double first_tick_mark_val, double minimum_val, double maximum_val) {
        double ideal_units = 0;
        double last_tick_mark_val = 0;
        final double [] ideal_factor = new double[4];       
        
        // determine the range intervals, by determining the power of 
        // 10 of the raw interval
        double power_of_10 = Math.log(raw_interval) / Math.log(10);
        if (power_of_10 < 0) {
            power_of_10 = Math.floor(power_of_10);
        } else {
            power_of_10 = Math.ceil(power_of_10);
        }

        if (raw_interval < 1.0) {
            // tick mark range will increase
            ideal_factor[0] = Math.pow(10, power_of_10);
            ideal_factor[1] = ideal_factor[0] * 2;
            ideal_factor[2] = ideal_factor[0] * 5;
            ideal_factor[3] = Math.pow(10, power_of_10 + 1);
        } else {
            // existing tick mark ranges will decrease
            ideal_factor[0] = Math.pow(10, power_of_10 - 1);
            ideal_factor[1] = ideal_factor[0] * 2;
            ideal_factor[2] = ideal_factor[0] * 5;
            ideal_factor[3] = Math.pow(10, power_of_10);
        }
                
        // now that the ideal factors are guessed, determine which 
        // one is closest to using with the axis Y
        for (int x=0; x<4; x++) {
            double min_diff = 0;
            double ideal_min_diff = 0;
            double max_diff = 0;
            double ideal_max_diff = 0;
            double diff = ideal_factor[x] - raw_interval;
            
            // calculate the ideal tick mark value, making the first
            // value a whole number, using the difference calculated.
            // 1st step is to get the minimum data value.
            if (diff >= 0) {
                // 2nd step, is to get the first tick mark value, according 
                // to the ideal factor, which is not higher than the minimum value.
                int start_factor = (int)(first_tick_mark_val/ideal_factor[x]);
                first_tick_mark_val = start_factor * ideal_factor[x];
                if (first_tick_mark_val > minimum_val) {
                    first_tick_mark_val = (start_factor - 1) * ideal_factor[x];
                }
                
                // 3rd step, undo the raw_interval, by using the difference, 
                // intervals, and first tick mark value.
                last_tick_mark_val = (ideal_factor[x] * (double)tick_count) + first_tick_mark_val;
                
                // 4th step, check to see if the range still covers the
                // minimum and maximum values, otherwise skip this factor.
                if (first_tick_mark_val > minimum_val || last_tick_mark_val < maximum_val) {
                    // not good because minimum or maximum could never be reached
                } else if (ideal_units == 0){
                    // first one tested, this is the default ideal value
                    ideal_units = ideal_factor[x];
                    ideal_min_diff = minimum_val - first_tick_mark_val;
                    ideal_max_diff = last_tick_mark_val - maximum_val;
                } else {
                    // check to see if this ideal factor is better than the last
                    double the_diff = ideal_units - raw_interval;
                    min_diff = minimum_val - first_tick_mark_val;
                    max_diff = last_tick_mark_val - maximum_val;
                    if (diff <= the_diff) {
                        if (Math.abs(min_diff) < Math.abs(ideal_min_diff) || 
                            Math.abs(max_diff) < Math.abs(ideal_max_diff)) {
                            // the tick marks are better fit for this range
                            ideal_units = ideal_factor[x];
                            ideal_min_diff = min_diff;
                            ideal_max_diff = max_diff;
                        }
                    }
                }
            }
        }
            
        return ideal_units;
    }
    
    /**
     * Converts the double value to a string which is to be drawn next to the 
     * Y axis.
     * @param dval                      The value to represent as a string.
     * @return String                   The string representation of this value.
     */
    private String convertYAxisValueToString(double dval) {
        String retStr = null;
        // Zero is always shown as "0", whatever the precision.
        if (dval == 0) {
            retStr = "0";
        } else {
            // determine the precision needed for displaying the values
            DecimalFormat df = new DecimalFormat();
            int precision = calculatePrecision();
            if (precision == 0) {
                // no decimals, so set the pattern
                df.applyPattern("###,###,###,###");
            } else {
                StringBuffer buffer = new StringBuffer();
                buffer.append("###,###,###,###.");
                for (int i=0; i<precision; i++) {
                    buffer.append("0");
                }

                String pattern = buffer.toString();
                df.applyPattern(pattern);
            }
            try {
                retStr = df.format(dval);
            } catch (Exception e) {
                System.err.println("Exception in convertYAxisValueToString: " + e.getMessage());
                retStr = String.valueOf(dval);
            }
        }
                
        return retStr;
    }
    
    /**
     * Calculate the precision for the axis Y values.
     * 
     * @return int                  The precision for the values on axis Y.   
     */
    private int calculatePrecision() {
        double precision = 0;
        
        // now determine the precision
        if (Math.abs(firstYTickMarkVal) < Math.abs(unitsPerIntervalY) && firstYTickMarkVal != 0) {
            precision = Math.log(Math.abs(firstYTickMarkVal)) / Math.log(10);
        } else {
            precision = Math.log(unitsPerIntervalY) / Math.log(10);
        }
        if (precision < 0) {
            precision = Math.floor(precision);
        } else {
            precision = Math.ceil(precision);
        }
        if (precision > 0) {
            precision = 0;
        } else {
            precision = Math.abs(precision);
        }
        
        return (int)precision;
    }
    
    /**
     * Round the value to the parameter precision. 
     * 
     * @param dval                  The value to round
     * @param precision                 The precision to round to.
     *      
     * @return double               The rounded value.
     */
    private double round(double dval, int precision) {
        // Half-up rounding away from zero, done by adding half of the last kept digit and
        // truncating. Example: 2.346 at precision 2 becomes 235.1 after scaling, is truncated to
        // 235, and returns 2.35; -2.346 gives -2.35.
        double rounder = 5 * Math.pow(10, -1 * (precision + 1));
        if (dval < 0) {
            rounder *= -1;
        }
        int multiplier = (int)Math.pow(10, precision);
        return (double)((int)((dval + rounder) * multiplier)) / multiplier;
    }
    
    /**
     * Get the value of the first tick mark.
     *
     * @return double                   The first tick mark value.
     */
    public double getFirstTickMarkVal() {
        return firstYTickMarkVal;
    }
    
    /**
     * Get how many tick marks are scrollable. Scrollable means those tick marks
     * which are not visible during the normal graphing with all the tick marks 
     * displayed, but are visible when zoomed in.
     *
     * @return int                      The number of scrollable tick marks.
     */
    public int getScrollableTickCount() {
        int scrollableTickCount = 0;
        if (pixelsBetweenTickMarksY != 0) {
            // Ticks that fit on the visible axis are counted with integer division; the rest can
            // only be reached by scrolling.
            final int visible_ticks = (lowerAxisPoint.y - upperAxisPoint.y) / pixelsBetweenTickMarksY;
            scrollableTickCount = tickCount - visible_ticks;
        }
        return scrollableTickCount;
    }
    
    /**
     * Set the first tick mark, according to the scrollbar location.
     *
     * @param first_tick                The first tick mark to display, 
     *                                  according to selected zoom, and graph 
     *                                  scrolling information.
     */
    public void setFirstTickMark(int first_tick) {
        if (firstVisibleTickMark != first_tick) {
            firstVisibleTickMark = first_tick;
        }
    }

}
