/*
 * Builds a one-series chart model, gives it to a GraphAxisX that spans pixels 50 to 650, and
 * checks where calculatePixelLocation puts sample times. The first test checks these positions
 * unzoomed, then after zooming, then after scrolling. The second replaces the series data,
 * registers it with the model and calls dataUpdated before it reads a pixel again.
 */
package com.rendato.spectrum.app.swing.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The time axis: unzoomed it spans all the data; zoomed in, scrolling to the last tick mark shows
 * the last sample.
 */
class GraphAxisXTest {

    @Test
    void zoomAndScrollKeepTheDataReachable() {
        long t0 = 1700000000000L;
        // Samples at hour 0, 1 and 6 (3600000 ms is one hour), so the data spans six hours with
        // uneven gaps.
        Long[] xs = { t0, t0 + 3600000L, t0 + 6 * 3600000L };
        DefaultGraphDataModel model = new DefaultGraphDataModel();
        model.addDataSeries(new DefaultGraphSeriesData(xs, new Number[] { 1, 2, 3 }, "s", Color.RED));
        GraphAxisX axis = new GraphAxisX(model);
        axis.setMinMax(new Point(50, 250), new Point(650, 250));

        // Unzoomed, the whole range fits, so there is nothing to scroll and the last sample lands
        // exactly on the right end, x = 650.
        assertEquals(0, axis.getScrollableTickCount());
        assertTrue(axis.calculatePixelLocation(new Date(xs[0])) >= 50);
        assertEquals(650, axis.calculatePixelLocation(new Date(xs[2])));

        // Zooming stretches the range beyond the 600 pixels, which pushes the last sample past 650
        // and leaves ticks to scroll through.
        axis.setZoom(400);
        int ticks = axis.getScrollableTickCount();
        assertTrue(ticks > 0);
        assertTrue(axis.calculatePixelLocation(new Date(xs[2])) > 650);
        // Scrolling to the last scrollable tick brings the end of the data back inside 50..650.
        axis.setFirstTickMark(ticks);
        int last = axis.calculatePixelLocation(new Date(xs[2]));
        assertTrue(last >= 50 && last <= 650, "last sample at " + last);
    }

    @Test
    void updatedSeriesWithANarrowerRangeFillsTheAxis() {
        long t0 = 1700000000000L;
        DefaultGraphSeriesData series = new DefaultGraphSeriesData(
            new Long[] { t0, t0 + 6 * 3600000L }, new Number[] { 1, 3 }, "s", Color.RED);
        DefaultGraphDataModel model = new DefaultGraphDataModel();
        model.addDataSeries(series);
        GraphAxisX axis = new GraphAxisX(model);
        axis.setMinMax(new Point(50, 250), new Point(650, 250));

        // Narrowed to one hour: once the model and axis are updated, the one-hour sample becomes
        // the range end and so lands on 650.
        Long[] xs = { t0, t0 + 3600000L };
        series.updateDataSeries(xs, new Number[] { 1, 2 });
        model.updateDataSeries("s", series);
        axis.dataUpdated();
        assertEquals(650, axis.calculatePixelLocation(new Date(xs[1])));
    }
}
