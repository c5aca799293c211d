package com.rendato.spectrum.app.client.applet.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.swing.chart.SwingGraph;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * AppletGraph with the browser's part done here: an AppletStub gives the page's parameters,
 * then init and start, as a browser runs it; the chart is drawn. A y series shorter than its x
 * series is not plotted;
 * a vertical line constant is a time on the x axis, a horizontal one a y value; an unreadable one ends the list.
 */
class AppletGraphTest {

    @Test
    void drawsTheSeriesItIsGivenAndSkipsUnevenOnes() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        Map<String, String> page = new HashMap<String, String>();
        page.put("graph_type", "line");
        page.put("graph_title", "Response time");
        page.put("y_axis_label", "ms");
        page.put("width", "400");
        page.put("height", "200");
        page.put("series_label", "Web Shop");
        page.put("series_color", "#FF8000");
        page.put("x_values", "1700000000000,1700000060000,1700000120000");
        page.put("y_values", "120,340,95");
        page.put("line_name1", "Deploy");
        page.put("line_value1", "1700000030000");
        page.put("line_orientation1", "Vertical");
        page.put("line_name2", "Limit");
        page.put("line_value2", "300");
        page.put("line_name3", "Bad");
        page.put("line_value3", "soon");
        SwingGraph graph = run(page);
        assertEquals(1, graph.getGraphDataModel().getSeriesCount());
        assertEquals(2, graph.getGraphDataModel().getLineConstantCount());
        assertEquals(1700000030000L, graph.getGraphDataModel().getLineConstant(0).getXValue().getTime());

        page.put("y_values", "120,340");
        assertEquals(0, run(page).getGraphDataModel().getSeriesCount());
        // nor one with an entry that is not a number, as a partly read series would be wrong
        page.put("y_values", "120,slow,95");
        assertEquals(0, run(page).getGraphDataModel().getSeriesCount());
    }

    /** The applet run as a browser runs it, shown; gives its graph, checked to be drawn. */
    private static SwingGraph run(Map<String, String> page) throws Exception {
        AtomicReference<SwingGraph> graph = new AtomicReference<SwingGraph>();
        SwingUtilities.invokeAndWait(() -> {
            AppletGraph applet = new AppletGraph();
            applet.setStub(new AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return null; }
                public URL getCodeBase() { return null; }
                public String getParameter(String name) { return page.get(name); }
                public AppletContext getAppletContext() { return null; }
                public void appletResize(int width, int height) { }
            });
            applet.init();
            applet.start();
            JFrame frame = new JFrame();
            frame.add(applet);
            frame.pack();
            frame.setVisible(true);
            graph.set(ConsoleUnderTest.search(applet, SwingGraph.class));
            BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
            frame.getContentPane().paint(image.getGraphics());
            int first = image.getRGB(0, 0);
            boolean drawn = false;
            for (int x = 0; x < 400 && !drawn; x++) {
                for (int y = 0; y < 200 && !drawn; y++) {
                    drawn = image.getRGB(x, y) != first;
                }
            }
            assertTrue(drawn, "nothing drawn");
            applet.stop();
            applet.destroy();
            frame.dispose();
        });
        return graph.get();
    }
}
