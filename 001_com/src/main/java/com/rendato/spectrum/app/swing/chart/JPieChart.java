package com.rendato.spectrum.app.swing.chart;

import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.util.table.ManagedTableModelRenderContext;
import com.rendato.util.MathUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * The JPieChart class is the visual representation of a pie chart
 * using data provided by a ChartDataModel. The pie chart has an optional
 * title, legend and a rendered pie. This class, itself, does not understand
 * the data held within the ChartDataModel but instead uses an implementation
 * of that interface, provided to it, to determine the data to display. The data
 * model represents a set of simple slice titles and their values.
 * <para>
 * Color plays an important part in this visual representation. The JPieChart makes use of
 * its color services provided by  classes implementing CellColorConfig interface. The pie slices
 * are colored using the foreground color.
 * <para>
 * As previously mentioned, JPieChart uses a ChartDataModel to get the data. JPieChart also makes
 * use of a similar class called ChartDataModelListener to adjust the rendering as events occur.
 * @see ChartDataModel
 * @see ChartDataModelListener
 */
public class JPieChart extends JComponent implements Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * Base size of a legend entry; the legend height is 1.5 times this per slice
     */
    private static final int BLOCK_SIZE = 16;
    //
    // The font used in the tile
    public static java.awt.Font titleFont = null;

    //
    // An empty border is used to add space around the title	
    private static final Border emptyBorder = BorderFactory
            .createEmptyBorder(10, 10, 10, 10);

    //
    // Query variable to see if the title is being shown
    private boolean showTitle = false;

    //
    // This is the title.
    private JLabel titleLabel = null;

    //
    // This is the surface used for the pie chart
    private ChartCanvas chartCanvas = null;

    /**
     * Create a Pie Chart with a diameter of 100 pixels but no title, legend or model is provided
     * It is the user's responsibility to make use of the set methods to configure the chart.
     */
    public JPieChart() {
        // This gives a 100-pixel pie with no title, legend, model or color config.
        this(null, null, null, 100, false);
    }

    /**
     * Create a Pie Chart with the given properties but no title.
     * @param chartDM The ChartDataModel implementation the pie chart represents, may by null
     * @param colorConfig The CellCollorConfig class to be used for color management
     * @param pieDiameter The pie diameter in pixels
     * @param showLegend true if the legend is to be shown and false otherwise
     */
    public JPieChart(ChartDataModel chartDM, CellColorConfig colorConfig, int pieDiameter,
            boolean showLegend) {
        this(null, chartDM, colorConfig, pieDiameter, showLegend);
    }

    /**
     * Create a Pie Chart with the given properties.
     * @param title The chart title, may be null
     * @param chartDM The ChartDataModel implementation the pie chart represents, may by null
     * @param colorConfig The CellCollorConfig class to be used for color management
     * @param pieDiameter The pie diameter in pixels
     * @param showLegend true if the legend is to be shown and false otherwise
     */
    public JPieChart(String title, ChartDataModel chartDM, CellColorConfig colorConfig,
            int pieDiameter, boolean showLegend) {
        // The BoxLayout stacks title, canvas and key vertically. revalidateLayout sizes the chart
        // on the same vertical-stack basis.
        super.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // make the chart canvas so we can render the pie.
        chartCanvas = new ChartCanvas(pieDiameter);

        // setup and optionally render the title.
        setTitle(title);
        // setShowTitle dereferences titleLabel, so setTitle must run before it.
        if (title != null) {
            setShowTitle(true);
        }
        else {
            setShowTitle(false);
        }

        // set the color config and model
        chartCanvas.setCellColorConfig(colorConfig);
        // This runs before the key exists, so the recalculation only builds the slices. The key is
        // created later from these slices by getChartKey.
        setChartDataModel(chartDM);

        // add the canvas and if the legend is  to be shown, show it
        add(chartCanvas);
        // The key starts out not shown, so passing false does nothing. Passing true creates the
        // key through getChartKey and adds it below the canvas.
        setShowLegend(showLegend);

        // tell the layout manager to do its thing
        revalidateLayout();
    }

    /**
     * Set the title of this pie chart. The title is also used as the tool tip.
     * @param title The title used, may be null.
     */
    public void setTitle(String title) {
        if (titleLabel == null) {
            titleLabel = new JLabel(title);
            // titleFont is static. The first chart created derives the bold font from its label,
            // and every later chart reuses it.
            if (titleFont == null) {
                //
                // on the first pass, get the title font
                titleFont = titleLabel.getFont().deriveFont(Font.BOLD);
            }
            titleLabel.setFont(titleFont);
            titleLabel.setBorder(emptyBorder);
        }
        else {
            titleLabel.setText(title);
        }
        setToolTipText(title);
        // Any non-null text keeps the canvas registered with the tooltip manager.
        // getToolTipText(MouseEvent) can then still give per-slice tips when there is no title.
        if (title == null) {
            chartCanvas.setToolTipText("");
        }
        else {
            chartCanvas.setToolTipText(title);
        }
    }

    /**
     * Get the title for this JPieChart.
     * @return The pie chart title, may be null.
     */
    public String getTitle() {
        return titleLabel.getText();
    }

    /**
     * Determine if the chart will display its title or not.
     * @return true if the chart is going to render the title
     */
    public boolean getShowTitle() {
        return showTitle;
    }

    /**
     * Set whether the chart displays its title
     * @param showTitle to display the title or not to display the title
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        // Index 0 keeps the title above the canvas and the key in the vertical BoxLayout.
        if (showTitle && titleLabel.getParent() == null) {
            add(titleLabel, 0);
            // During construction the chart is sized once the canvas has been added.
            if (chartCanvas.getParent() != null) {
                revalidateLayout();
            }
        }
        else if (!showTitle && titleLabel.getParent() != null) {
            remove(titleLabel);
            revalidateLayout();
        }
    }

    /**
     * Often the legend of the chart needs to be displayed in another location on the 
     * owning object. This convenience method will remove the JChartKey from this charts canvas and 
     * return it to the caller allowing it to display it some place else.
     * @return the legend
     */
    public JComponent detachLegend() {
        // chartKeyShown is left as it was. While it stays true the canvas keeps omitting its own
        // labels, and getShowLegend keeps returning true.
        remove(chartCanvas.getChartKey());
        revalidateLayout();
        return chartCanvas.getChartKey();
    }

    /**
     * Get whether this JPIeChart will display its legend/Key within it.
     * @return true if the legend will be displayed and false otherwise
     */
    public boolean getShowLegend() {
        return chartCanvas.getChartKeyShown();
    }

    /**
     * Set whether the chart permits for the display of the legend
     * @param showLegend to display the legend or not to display the legend
     */
    public void setShowLegend(boolean showLegend) {
        if (getShowLegend() != showLegend) {
            if (showLegend) {
                add(chartCanvas.getChartKey());
            }
            else {
                remove(chartCanvas.getChartKey());
            }
            chartCanvas.setChartKeyShown(showLegend);
            revalidateLayout();
        }
    }

    /**
     * Set the ChartDataModel to display on this chart. It supplies this chart with
     * data to render.
     * @param chartDM the data model to show or null to detach the provider of the data
     */
    public void setChartDataModel(ChartDataModel chartDM) {
        chartCanvas.setChartDataModel(chartDM);
    }

    /**
     * Get the ChartDataModel displayed on this chart. It supplies this chart with
     * data to render.
     * @return The data model or null is this chart is not tied to any model. 
     */
    public ChartDataModel getChartDataModel() {
        return chartCanvas.getChartDataModel();
    }

    /**
     * Currently, the layout of this component has issues arising from the insertion or removal
     * of a Chart Key and the title display state. This method will keep the layout attributes up to date
     * and will also perform a revalidate when the chart has a parent.
     */
    void revalidateLayout() {
        int height = 0;
        int width = chartCanvas.getPieDiameter();
        //
        // Add the title
        if (titleLabel.getParent() != null) {
            // This uses the label's preferred size, which is known before it has been laid out.
            Dimension d = titleLabel.getPreferredSize();
            height += (int) d.getHeight();
            width = Math.max(width, (int) d.getWidth());
        }
        //
        // Add the canvas that contains the pie chart
        if (chartCanvas.getParent() != null) {
            Dimension d = chartCanvas.getMinimumSize();
            height += (int) d.getHeight();
            width = Math.max(width, (int) d.getWidth());
        }
        //
        // Add the key that contains the legend
        ChartKey chartKey = chartCanvas.getChartKey();
        // The key is counted only while it is a child of this chart. A detached key adds nothing
        // to the size.
        if (chartKey.getParent() == this) {
            Dimension d = chartKey.getMinimumSize();
            height += (int) d.getHeight();
            width = Math.max(width, (int) d.getWidth());
        }
        Dimension trySize = new Dimension(width, height);
        setMinimumSize(trySize);
        setPreferredSize(trySize);
        if (getParent() != null) {
            revalidate();
        }
    }

    /**
     * This gives users of this class a chance to clean up resources associated with it.
     */
    @Override
    public void dispose() {
        // Every other method dereferences chartCanvas, so nothing else may be called after this.
        if (chartCanvas != null) {
            chartCanvas.dispose();
            chartCanvas = null;
        }
    }

    /**
     * Slice is a holding class used for managing visual parameters used in the rendering a pie chart.
     */
    private class Slice {

        //
        // The title text for this slice
        String title = null;
        //
        // The slice color
        Color color;
        //
        // The arc is managed internally so that we don't recalculate the boundaries all the time
        private Arc2D.Double arc = null;
        //
        // The amount of the chart dedicated to this slice
        double value = 0.0;
        //
        // The arc percent for the base chart. No relationship to the arc which is a symmetric circle.
        double percent = 0.0;
        //
        // The directional angle of the slice in radians
        double radian = 0.0;
        //
        // The COS of the radian angle
        double cosOfRadian = 0.0;
        // The SIN of the direction angle in radians
        double sinOfRadian = 0.0;

        /**
         * The meaning of the slice value is not implemented here and is defined by 
         * the programmer. This constructor is used internally to make a slice
         * @param title Description of this slice, may be null
         * @param color The color to use for this slice, may be null
         */
        Slice(String title, Color color) {
            this.title = title;
            this.color = color;
            // PIE closure joins the arc ends to the center, so fill draws a wedge.
            arc = new Arc2D.Double(Arc2D.PIE);
        }

        /**
         * The title to the slice that will be used in  the rendering of the chart and its key.
         * @return The current slice title, may be null
         */
        public String getTitle() {
            return title;
        }

        /**
         * Get the color to be used for the slice as defined when the slices was created.
         * @return The color to use for this slice
         */
        public Color getColor() {
            return color;
        }

        /**
         * Get the percent of the total pie made in the calculation of the position of the slice
         * on the arc
         * @return The percent of the total pie allocated to this slice
         */
        public double getPercent() {
            return percent;
        }

        /**
         * Set the percent of the total pie made in the calculation of the position of the slice
         * on the chart
         * @param percent TThe percent of the total pie allocated to this slice
         */
        public void setPercent(double percent) {
            this.percent = percent;
        }

        /**
         * When the slice is in its ChartDataModel, this value represents the absolute value of its 
         * importance with respect to all other slices in the pie chart.
         * @return the value as put to the chart by the ChartDataModel
         */
        public double getValue() {
            return value;
        }

        /**
         * Set The absolute value of this slice's importance with respect to all other slices in the pie chart.
         * @param value The value of this slice.
         */
        public void setValue(double value) {
            this.value = value;
        }

        /**
         * Get the arc that represents the horizontal circle on which this slice sits.
         * @return The arc object
         */
        public Arc2D.Double getArc() {
            return arc;
        }

        /**
         * Set the angle of this slice including its starting and extent values.
         * @param start The starting angle of the arc in degrees
         * @param extent The extent angle of the arc in degrees
         */
        public void setAngle(double start, double extent) {
            arc.setAngleStart(start);
            arc.setAngleExtent(extent);

            // save the SIN and COS of the direction of this arc in radians
            radian = (start + (extent / 2.0)) * Math.PI / 180.0;
            cosOfRadian = Math.cos(radian);
            sinOfRadian = Math.sin(radian);
        }

        /**
         * Get the starting angle point of this slice in degrees.
         * @return The slice angle start value
         */
        public double getAngleStart() {
            return arc.getAngleStart();
        }

        /**
         * Get the extent angle of this arc in degrees.
         * @return getAngleExtent
         */
        public double getAngleExtent() {
            return arc.getAngleExtent();
        }

        /**
         * Get the middle direction of this slice in radians.
         * @return The slice angle radian value
         */
        public double getRadian() {
            return radian;
        }

        /**
         * Get the COS of the directional angle of this slice in radians.
         * @return The COSof the slice angle radian value
         */
        public double getCOSOfRadian() {
            return cosOfRadian;
        }

        /**
         * Get the SIN of the directional angle of this slice in radians.
         * @return getSINOfRadian
         */
        public double getSINOfRadian() {
            return sinOfRadian;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Slice: " + title);
            sb.append("\n    color: " + color);
            sb.append("\n    value: " + value);
            sb.append("\n    arc x: " + arc.getX());
            sb.append("\n    arc y: " + arc.getY());
            sb.append("\n    arc width: " + arc.getWidth());
            sb.append("\n    arc height: " + arc.getHeight());
            sb.append("\n    arc start: " + getAngleStart());
            sb.append("\n    arc extent: " + getAngleExtent());
            return sb.toString();
        }
    }

    /**
     * ChartCanvas is a Swing component that will manage rendering of the pie chart only. It is managed
     * entirely by the JPieChart outer object and is not designed to be used outside of that class.
     * This representation is the pie graphic and its 3D effect only. This class accepts transactions
     * from the owning chart and will display accordingly.
    */
    private class ChartCanvas extends JComponent implements ChartDataModelListener, Disposable {

        private static final long serialVersionUID = 1L;

        //
        // The data model to represent on this chart
        private ChartDataModel chartDataModel = null;

        //
        // The diameter of the pie chart, initially set to the options given to the chart constructor
        private int pieDiameter = 20;

        //
        // Query variable to see if the chart key is being shown
        private boolean chartKeyShown = false;

        // 	
        // The surface where the key is rendered
        private ChartKey chartKey = null;

        //
        //Keep the first time query near the top of code painting
        private boolean firstTimeSinceRecalculate = true;

        //
        // The position of the pie with respect to the origin used when painting
        private int xPositionOffset = 0;
        private int yPositionOffset = 0;

        //
        // The slices are managed internally for the pie chart
        private Slice[] slices = null;

        //
        // The slice indexes ordered by decreasing value, used for the rendering order
        private int[] orderedIndicies = null;

        //
        // The total value of all slices combined
        double totalValue = 0.0;

        //
        // The color configuration to use In this object
        private CellColorConfig colorConfig = null;

        //
        // We need to synthesize a ManagedTableModelRenderContext to get a color value
        private ManagedTableModelRenderContext managedRenderContext = new ManagedTableModelRenderContext();

        /**
         * Creates the canvas onto which the pie is rendered.
         * @param pieDiameter The diameter of the pie chart
         */
        ChartCanvas(int pieDiameter) {
            this.pieDiameter = pieDiameter;
            // This leaves a 20-pixel margin on each side of the pie. For example, a diameter of
            // 100 gives a 140 by 140 canvas.
            Dimension d = new Dimension(pieDiameter + 40, pieDiameter
                    + 40);
            setMinimumSize(d);
            setPreferredSize(d);
        }

        public int getPieDiameter() {
            return pieDiameter;
        }

        /**
         * Set the CellColorConfig implementation to use for color value management.
         * @param colorConfig The CellColorConfig implementation
         */
        public void setCellColorConfig(CellColorConfig colorConfig) {
            this.colorConfig = colorConfig;
        }

        /**
         * Establish a new value to the chartKeyShown property.
         * @param chartKeyShown The boolean value representing the chart key shown property.
         */
        public void setChartKeyShown(boolean chartKeyShown) {
            this.chartKeyShown = chartKeyShown;

            // Make sure our size renders correctly
            Dimension d = new Dimension(pieDiameter + 40, pieDiameter
                    + 40);
            // This restores the default size and drops any enlargement paintComponent made for the
            // labels.
            setMinimumSize(d);
            setPreferredSize(d);
        }

        /**
         * Find out if this chart canvas is going to render its side Key or??
         * @return true if the chart key is shown and false otherwise
    	 */
        public boolean getChartKeyShown() {
            return chartKeyShown;
        }

        /**
         * Set the ChartDataModel to be rendered, may be null
         * @param chartDM The chart data model wrapped in the ChartDataModel 
         */
        public void setChartDataModel(ChartDataModel chartDM) {
            // The canvas is unhooked from the old model first, so that model's events no longer
            // reach this chart.
            if (chartDataModel != null) {
                chartDataModel.removeChartDataListener(ChartCanvas.this);
            }
            chartDataModel = chartDM;
            if (chartDataModel != null) {
                chartDataModel.addChartDataListener(ChartCanvas.this);
            }

            //
            // Inform our best selves by recalculating the graph levels
            recalculate(true);
        }

        /**
         * Get the chart data model associated with this chart canvas.
         * @return The chart data model wrapped in the ChartDataModel, may be null
         */
        public ChartDataModel getChartDataModel() {
            return chartDataModel;
        }

        /**
         * Recalculates slice values, percents and angles from the data model.
         * @param startOver true to rebuild the slices from the model first
         */
        private void recalculate(boolean startOver) {

            // If we should start over fresh, then we'll do some 'extra' work.
            // Get rid of the slices and ordered indexes, then, if a chart
            // data model exists, get a fresh number of slices and indexes
            // and repopulate them.
            if (startOver) {
                getSize();
                slices = null;
                orderedIndicies = null;
                if (chartDataModel != null) {
                    // Slice colors come from the foreground color of row i through the render
                    // context. Without a color config every slice is green.
                    slices = new Slice[chartDataModel.getCount()];
                    orderedIndicies = new int[chartDataModel.getCount()];
                    for (int i = 0; i < chartDataModel.getCount(); i++) {

                        // The managed render context is pointed at the row
                        // just so that we can get a color
                        managedRenderContext.setRowIndex(i);
                        Color sliceColor = Color.green;
                        if (colorConfig != null) {
                            sliceColor = colorConfig.getForegroundColor(managedRenderContext);
                        }
                        slices[i] = new Slice(chartDataModel.getTitle(i), sliceColor);
                    }
                }
            }

            //
            // From here, we can re-do all of the slice math, re-indexing
            totalValue = 0;
            if (chartDataModel != null) {
                double start_angle = 0;
                // With startOver false, slices and orderedIndicies are the arrays from the last
                // rebuild. The model's count must not have changed since then, or the indexing
                // goes past their ends. A change in the number of slices must come through
                // chartDataChanged.
                for (int i = 0; i < chartDataModel.getCount(); i++) {
                    double value = chartDataModel.getValue(i);
                    //
                    // Order the index so that we are above the test value
                    for (int k = 0; k <= i; k++) {
                        int testIndex = orderedIndicies[k];
                        double testValue = chartDataModel.getValue(testIndex);
                        if (k == i) {
                            orderedIndicies[k] = i;
                        }
                        else if (testValue <= value) {
                            for (int j = i; j > k; j--) {
                                orderedIndicies[j] = orderedIndicies[j - 1];
                            }
                            orderedIndicies[k] = i;
                            break;
                        }
                    }
                    totalValue += value;
                    slices[i].setValue(value);
                }

                // Reset all of the percents for the display
                if (totalValue > 0) {
                    for (int i = 0; i < chartDataModel.getCount(); i++) {
                        double value = slices[i].getValue();
                        double percent = value / totalValue;
                        // The stored percent is only for display and for the zero-percent tests.
                        // The angle below uses the unrounded fraction. For example, values 1, 1
                        // and 2 give arcs of 90 degrees from 0, 90 degrees from 90, and 180
                        // degrees from 180.
                        slices[i].setPercent(MathUtilities.round(100.0 * percent));
                        double angle;

                        //
                        // The last slice must close the arc to be sure no
                        // rounding errors cause a hole in the final chart.
                        if (i == (slices.length - 1)) {
                            // With three equal slices, the first two get 120 degrees each, and the
                            // last gets 360 minus their sum. Any floating error lands in the last
                            // slice.
                            angle = 360.0 - start_angle;
                        }
                        else {
                            angle = 360.0 * percent;
                        }
                        slices[i].setAngle(start_angle, angle);

                        // Adjust the start angle for the next slice
                        start_angle += angle;
                    }
                }
                else {
                    for (int i = 0; i < slices.length; i++) {
                        slices[i].setPercent(0.0);
                        slices[i].setAngle(0.0, 0.0);
                    }
                }
                // The key is rebuilt once the percents are known.
                if (startOver && chartKey != null) {
                    chartKey.resetSlices(slices);
                    revalidateLayout();
                }
            }
            // This makes the next paint measure the label bounds and resize the canvas if needed.
            firstTimeSinceRecalculate = true;
            repaint();
            if (chartKey != null) {
                chartKey.repaint();
            }
        }

        /**
         * Get the assigned chart key for this canvas. The chart key is constructed
         * on the first access.
         * @return The chart key swing JComponent
         */
        public ChartKey getChartKey() {
            // The key is built on first use from whatever slices exist at that moment.
            if (chartKey == null) {
                Dimension d = getSize();
                int width = (int) d.getWidth();
                if (width == 0) {
                    width = pieDiameter * 1;
                }
                chartKey = new ChartKey(width, slices);
            }
            return chartKey;
        }

        /**
         * Paints the pie with its 3D effect and, when no key is shown, the slice labels.
         * After a recalculation the canvas is resized if the labels do not fit.
         * @param g The JComponent graphics context
         */
        @Override
        public void paintComponent(Graphics g) {
            //
            // Get a canvas to draw on.
            Graphics2D g2d = (Graphics2D) ((Graphics2D) g).create();

            //
            // Clean it up
            if (isOpaque()) {
                g2d.setColor(getBackground());
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }

            //
            // Nothing to draw without a data model
            if (slices == null) {
                g2d.dispose();
                return;
            }

            //
            // A radius is always half of the diameter
            int radius = pieDiameter / 2;

            //
            // Calculate the position of the pie based on the origin and the desired bounds
            Dimension d = getSize();
            // This centers the pie. For example, a width of 140 and a diameter of 100 give an
            // offset of 20. The offset is negative if the canvas is narrower than the pie.
            xPositionOffset = ((int) d.getWidth() - pieDiameter) / 2;
            yPositionOffset = ((int) d.getHeight() - pieDiameter) / 2;

            //
            // This is the code defining how big this canvas is with respect to the rendered slices.
            // This information is used to resize the owning chart case the stuff on the arc goes
            // out of bounds. The canvas must be big enough to hold the set of generated text like
            // the slice message text.
            int minX = 0;
            int maxX = 0;
            int minY = 0;
            int maxY = 0;
            if (firstTimeSinceRecalculate) {
                minX = Math.min(xPositionOffset, minX);
                minY = Math.min(yPositionOffset, minY);
            }

            //
            // Count non-zero percent slices per quadrant
            int upper_right_quadrant_total = 0;
            int lower_right_quadrant_total = 0;
            int left_quadrant_total = 0;
            int left_quadrant_index = 0;

            //
            // First pass is just to accumulate 3D effects
            paint3DEffects(g2d, xPositionOffset, yPositionOffset);

            //
            // If a legend is to be rendered, then we don't need the labels.
            // Otherwize, count the non-zero wedges. This determines the
            // positioning of the labels along the right side and left
            // side of the canvas.
            if (!chartKeyShown) {
                for (int i = 0; i < slices.length; i++) {
                    if (slices[i].getPercent() != 0.0) {
                        // cos and sin of exactly 0 count as right and upper, matching the tests
                        // used when the labels are placed.
                        if (slices[i].getCOSOfRadian() >= 0) {
                            if (slices[i].getSINOfRadian() >= 0) {
                                upper_right_quadrant_total++;
                            }
                            else {
                                lower_right_quadrant_total++;
                            }
                        }
                        else {
                            left_quadrant_total++;
                        }
                    }
                }
            }

            //
            // When rendering the labels later on, four things must be known
            // in order to workout where they go:
            //    1. the total number of slices in the upper right quandrant
            //    2. the total number of slices in the lower right quadrant
            //    3. the total on the left quadrant
            //    4. The index of the current final slice in the left quadrant
            int right_quadrant_total = upper_right_quadrant_total + lower_right_quadrant_total;
            // This spreads the labels evenly over the canvas height. For example, a height of 140
            // with 3 right-side labels gives a spacing of 35, so the labels sit at 35, 70 and 105.
            int right_increment = ((2 * yPositionOffset) + pieDiameter) / (right_quadrant_total + 1);
            int left_increment = ((2 * yPositionOffset) + pieDiameter) / (left_quadrant_total + 1);

            //
            // After all of the fun accumulations and bouncy things, get down into the nitty gritty
            // working part.
            for (int i = 0; i < slices.length; i++) {

                //
                // Grab the slices from ourself in the proper order. If the
                // percent is 0, no painting is needed.
                Slice slice = slices[orderedIndicies[i]];
                if (slice.getPercent() != 0.0) {

                    //
                    // Turn on anti aliasing in the drawing pane
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    //
                    // Get set to draw the fill
                    g2d.setColor(slice.getColor());
                    Arc2D.Double arc = slice.getArc();
                    // The frame must be reset here because the 3D pass left each arc shifted down.
                    arc.setFrame(xPositionOffset, yPositionOffset, pieDiameter, pieDiameter);
                    maxX = Math.max(maxX, xPositionOffset + pieDiameter);
                    maxY = Math.max(maxY, yPositionOffset + pieDiameter);
                    g2d.fill(arc);

                    //
                    // Calculate the field text name and slice percent if we have no key
                    if (!chartKeyShown) {
                        // Screen y grows downward, so the sin term is subtracted. The leader line
                        // runs from 90% to 105% of the radius, along the slice's middle direction.
                        double x1_pos = radius + ((radius * .90) * slice.getCOSOfRadian())
                                + xPositionOffset;
                        double y1_pos = radius - ((radius * .90) * slice.getSINOfRadian())
                                + yPositionOffset;
                        double x2_pos = radius + ((radius * 1.05) * slice.getCOSOfRadian())
                                + xPositionOffset;
                        double y2_pos = radius - ((radius * 1.05) * slice.getSINOfRadian())
                                + yPositionOffset;
                        int x3_pos = 0;
                        int y3_pos = 0;

                        //
                        // Draw the black and then color line
                        g2d.setColor(Color.black);
                        g2d.drawLine((int) x1_pos, (int) y1_pos, (int) x2_pos, (int) y2_pos);
                        g2d.setColor(slice.getColor());
                        if (slice.getCOSOfRadian() >= 0) {
                            // Right-side labels are anchored half a diameter beyond the pie's
                            // right edge, and left-side labels half a diameter before its left
                            // edge. With the default 140-pixel canvas and a 100-pixel pie, the
                            // left anchor is 20 - 50 = -30. That pushes minX negative and triggers
                            // the resize below.
                            x3_pos = xPositionOffset + pieDiameter + radius;
                            if (slice.getSINOfRadian() >= 0) {
                                // Upper-right slices use slots U down to 1, and lower-right slices
                                // use slots U+L down to U+1, counting down separately. So the two
                                // groups never share a slot. Slices are taken in value order, not
                                // angle order.
                                y3_pos = upper_right_quadrant_total * right_increment;
                                upper_right_quadrant_total--;
                            }
                            else {
                                y3_pos = right_quadrant_total * right_increment;
                                right_quadrant_total--;
                            }
                            g2d.drawLine((int) x2_pos, (int) y2_pos, x3_pos, y3_pos);

                            //
                            // Create a small 3D effect on the field legend lines
                            g2d.setColor(slice.getColor().darker());
                            g2d.drawLine((int) x2_pos, (int) y2_pos - 1, x3_pos, y3_pos - 1);
                            g2d.drawLine((int) x2_pos, (int) y2_pos + 1, x3_pos, y3_pos + 1);
                        }
                        else {
                            // Left-side slices are not split by sin. They take slots 1 to N down
                            // the left side in the order they are painted.
                            left_quadrant_index++;
                            x3_pos = xPositionOffset - radius;
                            y3_pos = left_quadrant_index * left_increment;
                            g2d.drawLine((int) x2_pos, (int) y2_pos, x3_pos, y3_pos);

                            //
                            // Create a small 3D effect on the field legend lines
                            g2d.setColor(slice.getColor().darker());
                            g2d.drawLine((int) x2_pos, (int) y2_pos - 1, x3_pos, y3_pos - 1);
                            g2d.drawLine((int) x2_pos, (int) y2_pos + 1, x3_pos, y3_pos + 1);
                        }

                        //
                        // Quickly build the strings that represent the slice percent and then
                        //calculate their
                        // size. In the same loop, get the field name size populated
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                        g2d.setColor(Color.black);
                        // This uses Double's own formatting, so 25 becomes "25.0%".
                        String slice_percentage = Double.toString(slice.getPercent()) + "%";
                        int slice_percentage_width = g2d.getFontMetrics()
                                .stringWidth(slice_percentage);
                        int slice_percentage_height = g2d.getFontMetrics().getHeight();
                        String slice_name = slice.getTitle();

                        //
                        // If the slice spans 30 degrees or less, add its percent to
                        //the slice name
                        if (slice.getAngleExtent() <= 30) {
                            // Slices of 30 degrees or less get no percent drawn inside them, so
                            // the percent is carried in the name instead.
                            slice_name += " (" + Double.toString(slice.getPercent()) + "%)";
                        }
                        int slice_name_width = g2d.getFontMetrics().stringWidth(slice_name);

                        //
                        // Correct for orientation flip, and draw based on orientation.
                        int x_percentage_offset = xPositionOffset;
                        int y_percentage_offset = yPositionOffset;
                        int x_slice_name_offset = 0;
                        int y_slice_name_offset = 0;
                        if (slice.getCOSOfRadian() >= 0) {
                            // On the right side the percent text is pulled left by its width,
                            // scaled by cos, so it stays inside the slice. On the left side the
                            // name is right-aligned, so it ends at its anchor.
                            x_percentage_offset -= slice_percentage_width
                                    * slice.getCOSOfRadian();
                        }
                        else {
                            x_slice_name_offset -= slice_name_width;
                        }
                        // In the upper half the percent baseline is dropped by up to one text
                        // height into the slice. In the lower half the name is lifted by the same
                        // amount, since sin is negative there.
                        if (slice.getSINOfRadian() >= 0) {
                            y_percentage_offset += slice_percentage_height
                                    * slice.getSINOfRadian();
                        }
                        else {
                            y_slice_name_offset += slice_percentage_height
                                    * slice.getSINOfRadian();
                        }

                        //
                        // If the slice spans more than 30 degrees, draw the
                        // slice percent text inside the slice.
                        double percentage_xpos = radius + ((radius * .90) * slice.getCOSOfRadian())
                                + x_percentage_offset;
                        double percentage_ypos = radius - ((radius * .90) * slice.getSINOfRadian())
                                + y_percentage_offset;
                        if (slice.getAngleExtent() > 30) {

                            // Set the text color based on luminance
                            int red = slice.getColor().getRed();
                            int green = slice.getColor().getGreen();
                            int blue = slice.getColor().getBlue();
                            // White text is used when the RGB sum is below 285, which is an
                            // average of 95 per channel. Pure green (0, 255, 0), the default slice
                            // color, sums to 255, so it gets white text.
                            if (285 > (red + green + blue)) {
                                g2d.setColor(Color.white);
                            }

                            // Render the slice percentage
                            g2d.drawString(slice_percentage, (int) percentage_xpos,
                                    (int) percentage_ypos);

                            //
                            // Reset black as the color for the graphics
                            g2d.setColor(Color.black);

                            //
                            // If this is the first time rendering after a starting over situation, then calculate
                            //the proper canvas that we are to expect.
                            if (firstTimeSinceRecalculate) {
                                minX = Math.min(minX, (int) percentage_xpos);
                                maxX = Math.max(maxX, (int) (percentage_xpos + slice_percentage_width));
                                minY = Math.min(minY, (int) percentage_ypos);
                                maxY = Math.max(maxY, (int) (percentage_ypos + slice_percentage_height));
                            }
                        }

                        //
                        // Render the slice name and have a nice day.
                        g2d.drawString(slice_name, x3_pos + x_slice_name_offset, y3_pos);

                        //
                        // Expand maxX minX maxY minY accordingly
                        if (firstTimeSinceRecalculate) {
                            minX = Math.min(minX, x3_pos + x_slice_name_offset);
                            maxX = Math.max(maxX, x3_pos + x_slice_name_offset + slice_name_width);
                            minY = Math.min(minY, y3_pos);
                            maxY = Math.max(maxY, y3_pos + slice_percentage_height);
                        }
                    }

                    //
                    // Turn off anti aliasing after drawing the arc so that it draws faster.
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            }

            //
            // Reset the size of the canvas if required, with a 10 pixel margin
            if (firstTimeSinceRecalculate) {
                if ((minX < 0) || (minY < 0) || (maxX > d.getWidth()) || (maxY > d.getHeight())) {
                    xPositionOffset = 10 + xPositionOffset
                            + (minX < 0 ? (minX * -1) : 0);
                    yPositionOffset = 10 + yPositionOffset
                            + (minY < 0 ? (minY * -1) : 0);
                    int new_width = (maxX - minX) + 20;
                    int new_height = (maxY - minY) + 20;

                    //
                    // Reset the size of ourselves
                    Dimension newd = new Dimension(new_width, new_height);
                    setMinimumSize(newd);
                    setPreferredSize(newd);
                    // This is the outer JPieChart's method, so the chart's own minimum and
                    // preferred sizes pick up the enlarged canvas.
                    revalidateLayout();
                }
                firstTimeSinceRecalculate = false;
            }

            g2d.dispose();
        }

        /**
         * Paint the 3D effect of the slices in their darker version, move up as height increases over the base
         * @param g2d The graphics context under construction
         * @param xOffset The pixel offset from a 0 origin on the x value
         * @param yOffset The pixel offset for the y values
         */
        private void paint3DEffects(Graphics2D g2d, int xOffset, int yOffset) {
            //
            // Turn on anti aliasing in the drawing pane
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Now paint the darker color for the 3D effect
            for (int layer = 10; layer > 0; layer--) {
                for (int i = 0; i < slices.length; i++) {
                    // Paint the slice
                    g2d.setColor(slices[i].getColor().darker());
                    Arc2D.Double arc = slices[i].getArc();
                    // This leaves each arc's frame shifted down by one pixel. The main paint loop
                    // and the tooltip code both reset the frame before using the arc.
                    arc.setFrame(xOffset, yOffset + layer, pieDiameter, pieDiameter);
                    g2d.fill(arc);
                }
            }

            //
            // Turn off anti aliasing after drawing the arc so that it draws faster.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            Point p = e.getPoint();
            String tip = null;
            if (slices != null) {
                Dimension d = getSize();
                // These are recomputed the same way paintComponent does, so hit testing matches
                // what was drawn. Slices are tested in index order and the first containing one
                // wins. Outside every slice the result is null, which shows no tip.
                xPositionOffset = ((int) d.getWidth() - pieDiameter) / 2;
                yPositionOffset = ((int) d.getHeight() - pieDiameter) / 2;
                for (int i = 0; i < slices.length; i++) {
                    Slice slice = slices[i];
                    if (slice.getPercent() != 0.0) {
                        Arc2D.Double arc = slice.getArc();
                        arc.setFrame(xPositionOffset, yPositionOffset, pieDiameter, pieDiameter);
                        if (arc.contains(p)) {
                            tip = slice.getTitle() + " (" + Double.toString(slice.getPercent()) + "%)";
                            return tip;
                        }
                    }
                }
            }
            return tip;
        }

        /**
         * Callback from a chart data model listener. The case of data value changes within the
         * chart data model requires only that slice values and percents are updated.
         * @param cdm The chart data model
         * @param index The index in the cdm that changed
         */
        @Override
        public void dataValueChanged(ChartDataModel cdm, int index) {
            //
            // Inform our best selves by recalculating the graph levels
            recalculate(false);
        }

        /**
         * Callback from a chart data model listener. The case of this ChartDataModel reflecting a change
         * to a different ChartDataModel requires that this pie chart's data be reinitialized and recalculated.
         * @param cdm The chart data model
         */
        @Override
        public void chartDataChanged(ChartDataModel cdm) {
            // Inform our best selves by recalculating the graph levels,
            // including starting over
            recalculate(true);
        }

        /**
         * A mechanism for expunging the ChartCanvas.
         */
        @Override
        public void dispose() {
            if (chartDataModel != null) {
                chartDataModel.removeChartDataListener(ChartCanvas.this);
                chartDataModel = null;
            }
        }
    }

    /**
     * The ChartKey class is a swing component that represents the key of a pie chart, its size
     * combines all of the slice titles and their percents, up to the minimum size required
     * to display them.
     */
    class ChartKey extends JComponent {

        private static final long serialVersionUID = 1L;
        //
        // Sizing information for the chart key
        private int keyWidth;
        private int keyHeight = 0;
        //
        // This could change over time so we'll have to track it
        private int nonZeroSlices = 0;

        //
        // A save of the slices that creates this chart key
        private Slice[] slices = null;

        // This variable is the arc used when rendering the key
        private Arc2D.Double arcStamp = new Arc2D.Double(0, 0, 0, 0, 135, 90,
                Arc2D.PIE);

        /**
         * The constructor for a legend key is called when the legend must be displayed. It represents all slices in the
         * chart and will be resized over time by the addition or subtraction of slices. This resizing will happen 
         * whenever the chart data model or its representation changes. 
         *
         * @param width The initial width of the key
         * @param slices The set of slices to represent to the legend 
         */
        public ChartKey(int width, Slice[] slices) {
            this.slices = slices;
            keyWidth = width;

            // Find out how wide the key actually needs to be
            if (slices != null) {
                keyWidth = 0;
                for (int i = 0; i < slices.length; i++) {
                    Slice slice = slices[i];
                    if (slice.getPercent() != 0.0) {
                        String slice_name = slice.getTitle() + " ("
                                + Double.toString(slice.getPercent()) + "%)";
                        int slice_name_width = getFontMetrics(getFont()).stringWidth(slice_name);

                        // Start with the arc width of 34, add a 2 pixel
                        //bezzel, 4 more pixels for the indent after the arc, add the slice
                        // name width, then add 4 more pixels for still more bezzel
                        int test_width = 34 + 2 + 4 + slice_name_width + 4 + 4;

                        // If this is bigger, then use it
                        if (keyWidth < test_width) {
                            keyWidth = test_width;
                        }
                    }
                }
            }
            else {
                keyWidth = 100;
            }

            // Fonts vary in size so we'll make the pref height 1.5 the
            // size of a block per slice
            keyHeight = (int) (1.5 * ((BLOCK_SIZE) * (slices == null ? 0 : slices.length)));

            // Set the size of this key
            Dimension d = new Dimension(keyWidth, keyHeight);
            setMinimumSize(d);
            setPreferredSize(d);
        }

        /**
         * This method will rebuild the key from its associated slices. The key
         * elements are processed for each slice with non-zero percents.
         * Although this function looks identical to the base constructor, its
         * use is for the reinitialization of the key only.
         * @param slices The arcs from the parent pie
         */
        public void resetSlices(Slice[] slices) {
            this.slices = slices;
            nonZeroSlices = 0;

            // Find out how wide the key actually needs to be
            if (slices != null) {
                keyWidth = 0;
                for (int i = 0; i < slices.length; i++) {
                    Slice slice = slices[i];
                    if (slice.getPercent() != 0.0) {
                        String slice_name = slice.getTitle() + " ("
                                + Double.toString(slice.getPercent()) + "%)";
                        int slice_name_width = getFontMetrics(getFont()).stringWidth(slice_name);

                        // Start with the arc width of 34, add a 2 pixel
                        //bezzel, 4 more pixels for the indent after the arc, add the slice
                        // name width, then add 4 more pixels for still more bezzel
                        int test_width = 34 + 2 + 4 + slice_name_width + 4 + 4;

                        // If this is bigger, then use it
                        if (keyWidth < test_width) {
                            keyWidth = test_width;
                        }
                        nonZeroSlices++;
                    }
                }
            }

            // Fonts vary in size so we'll make the pref height 1.5 the
            // size of a block per non-zero slice
            keyHeight = (int) (1.5 * ((BLOCK_SIZE) * nonZeroSlices));

            Dimension d = new Dimension(keyWidth, keyHeight);
            setMinimumSize(d);
            setPreferredSize(d);
            revalidate();
        }

        /**
         * Paint the chart key or legend.
         * @param g The graphics context to get the canvas to draw on
         */
        @Override
        public void paintComponent(Graphics g) {
            //
            // Get a canvas to draw on.
            Graphics2D g2d = (Graphics2D) ((Graphics2D) g).create();

            if (isOpaque()) {
                g2d.setColor(getBackground());
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }

            //
            // Draw an entry for each non-zero slice, moving downward.
            int y_coordinate = 0;
            if (slices != null) {
                int newNonZeroSlices = 0;
                for (int index = 0; index < slices.length; index++) {

                    Slice slice = slices[index];
                    if (slice.getPercent() != 0.0) {

                        // Turn on anti aliasing in the drawing pane
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

                        // Describe the pie slice from the get-go. First,
                        // paint the darker for the shadow, then the bright
                        // for the front surface.
                        g2d.setColor(slice.getColor().darker());
                        // The shadow frame is larger and offset by a pixel, so it shows as a
                        // darker rim around the front wedge.
                        arcStamp.setFrame(1, y_coordinate - 2, 38, 26);
                        g2d.fill(arcStamp);
                        g2d.setColor(slice.getColor());
                        arcStamp.setFrame(2, y_coordinate, 34, 22);
                        g2d.fill(arcStamp);

                        // We need non-antialiased for the slice name as
                        // rendered.
                        String slice_name = slice.getTitle() + " ("
                                + Double.toString(slice.getPercent()) + "%)";
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_OFF);
                        g.setColor(Color.black);

                        // The text starts next to the arc stamp
                        int x_coordinate = 23;

                        // Draw teh slice text and increment the position
                        g.drawString(slice_name, x_coordinate, y_coordinate + 15);
                        // This step matches the 24 pixels per entry allowed in keyHeight.
                        y_coordinate += (2 * 12);
                        newNonZeroSlices++;
                    }
                }

                // Check the nonZeroSlices register and see if we need to
                //resize according to the zero slices. This is necessary if the
                //height changes as a a result of the slices changing.
                if (newNonZeroSlices != nonZeroSlices) {
                    resetSlices(slices);
                }
            }

            //
            // Clean up
            g2d.dispose();
        }
    }
}
