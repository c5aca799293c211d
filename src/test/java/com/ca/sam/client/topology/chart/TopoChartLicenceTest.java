package com.ca.sam.client.topology.chart;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The graph library's licence stays in force: with no licence installed the chart refuses to
 * start. Needs a display (xvfb-run); the error dialogs are closed as they appear.
 */
class TopoChartLicenceTest
{
    @Test
    void licensingFailsWithoutLicence()
    {
        Timer closer = new Timer(200, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    w.dispose();
        });
        closer.start();
        try
        {
            assertFalse(TopoChart.checkTSLicensing());
        }
        finally
        {
            closer.stop();
        }
    }
}
