package com.rendato.spectrum.app.swing.chart;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.util.DateTimeUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This is a JavaBean class for generating graphs.  It takes a GraphDataModel
 * which contains a series of graph data values for creating the graphs.
 * <p>
 * SwingGraph defaults to be a JPanel that can be placed anywhere that is needed.
 * It utilizes a TableLayout to manage all the graphing elements appropriately.
 * <p>
 */
public class SwingGraph extends JPanel implements GraphDefs, ActionListener,
                                              AdjustmentListener, GraphDataModelListener,
                                              ComponentListener {
    private static final long serialVersionUID = 1L;
    // Native graph size used to layout to graph canvas and scroll bars
    private static final double[][] GRAPH_SIZES = { { 0.0, 5.0, 0.0, 0.0, -1.0 }, { 0.0, -1.0, 5.0, 0.0} };

    // Toolbar, labels and zoom/scroll state
    private JPanel toolbarPane;
    private JLabel titleLabel;
    private JLabel timeRangeLabel;
    private String xAxisUnitsLabel;
    private String yAxisUnitsLabel;
    private JComboBox xZoomComboBox;
    private JComboBox yZoomComboBox;
    /**
     * True only while setZoom updates the zoom boxes itself.
     */
    private boolean ignoreZoomChange = false;
    private JLabel xZoomLabel;
    private JLabel yZoomLabel;
    /**
     * Zoom in percent; 100 means no zoom and smaller values are never stored.
     */
    private int currentYZoom = 100;
    private int currentXZoom = 100;
    private JScrollBar horizontalScrollBar = null;
    private JScrollBar verticalScrollBar = null;
    /**
     * Last plotting area size, used by paintChildren to detect a resize.
     */
    private int currentGraphWidth = 0;
    private int currentGraphHeight = 0;
    /**
     * Set when the zoom changes; the next paint then resets the bar and clears the flag.
     */
    private boolean resetDefaultVertScrollBar = true;
    private boolean resetDefaultHorScrollBar = true;
    private boolean showLegend = true;
    private boolean showTools = true;

    // Attributes of data and data presentation
    private GraphCanvasBase graphCanvas;
    private GraphLegend graphLegend;
    private JScrollPane legendScrollPane;
    private GraphDataModel graphDataModel = null;
    private JPanel graphPanel;

    // Fonts for the graph labels and axis labels.
    public Font titleFont = new Font("Dialog", Font.BOLD, 14);
    public Font plainFont = new Font("Dialog", Font.PLAIN, 12);
    public Font dateFont = new Font("Dialog", Font.PLAIN, 10);

    // Factories for Date and Time
    private DateFormat df_long = DateTimeUtils.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    /**
     * Constructor to initialize the simple graph class
     * with default settings.
     * <p>
     *
     * @param graph_type the type of the graph, line or stick
     * @param graph_title the title string of the graph
     * @param x_axis_label the label string of the X axis
     * @param x_axis_units_label the units label for
     *                             the X Axis
     * @param y_axis_label the label string of the Y axis
     * @param y_axis_units_label the units label for
     *                             the Y Axis
     */
    public SwingGraph(int graph_type, String graph_title, String x_axis_label,
                      String x_axis_units_label, String y_axis_label,
                      String y_axis_units_label) {
        this(null, graph_type, graph_title, x_axis_label, x_axis_units_label,
           y_axis_label, y_axis_units_label);
    }

    /**
     * Constructor to initialize the simple graph class
     * with default settings.
     * <p>
     *
     * @param dataModel the data model to base the bean display on
     * @param graph_type the type of the graph, line or stick
     * @param graph_title the title string of the graph
     * @param x_axis_label the label string of the X axis
     * @param x_axis_units_label the units label for
     *                             the X Axis
     * @param y_axis_label the label string of the Y axis
     * @param y_axis_units_label the units label for
     *                             the Y Axis
     */
    public SwingGraph(GraphDataModel dataModel, int graph_type, String graph_title,
                      String x_axis_label,
                      String x_axis_units_label, String y_axis_label,
                      String y_axis_units_label) {
        super();
        super.setName("SwingGraph");
        // Listening to its own resizes lets the legend recompute its preferred size.
        addComponentListener(this);

        setBorder(BorderFactory.createEtchedBorder());
        setSize( new Dimension(100, 100) );

        graphDataModel = dataModel;
        // A null model is replaced by a DefaultGraphDataModel, so after construction
        // getGraphDataModel is not null.
        if(graphDataModel == null) graphDataModel = new DefaultGraphDataModel();
        graphDataModel.addDataListener(this);
        // Must run after graphDataModel is set, because the canvas is built from it. It must also
        // run before the label setters below, which write to graphCanvas.
        setGraphType(graph_type);
        graphCanvas.setDoubleBuffered(true);
        graphLegend = new GraphLegend(dataModel, y_axis_units_label, x_axis_units_label);
        legendScrollPane = new JScrollPane(graphLegend, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The legend pane and viewport are transparent so the legend's own background, set by
        // setBackgroundColor, shows through.
        legendScrollPane.setOpaque(false);
        legendScrollPane.getViewport().setOpaque(false);

        legendScrollPane.setBorder(BorderFactory.createEtchedBorder());

        titleLabel = new JLabel();
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        setTitle(graph_title);
        timeRangeLabel = new JLabel();
        timeRangeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeRangeLabel.setFont(dateFont);
        timeRangeLabel.setText("");
        setXAxisLabel(x_axis_label, x_axis_units_label);
        setYAxisLabel(y_axis_label, y_axis_units_label);

        String[] zoomExamples = { "100%", "150%", "200%", "300%", "400%", "500%", "1000%"};
        yZoomComboBox = new JComboBox(zoomExamples);
        yZoomComboBox.setEditable(true);
        yZoomLabel = new JLabel("Y Zoom %:");
        yZoomLabel.setFont(plainFont);
        xZoomComboBox = new JComboBox(zoomExamples);
        xZoomComboBox.setEditable(true);
        xZoomLabel = new JLabel("X Zoom %:");
        xZoomLabel.setFont(plainFont);

        xZoomComboBox.addActionListener(this);
        yZoomComboBox.addActionListener(this);

        FontMetrics font_metrics = yZoomComboBox.getFontMetrics(dateFont);
        // Box size is taken from dateFont so that text as long as "100000%" fits.
        int width = font_metrics.stringWidth("100000%") + 30;
        int height = font_metrics.getHeight() + 4;
        yZoomComboBox.setPreferredSize(new Dimension(width, height));
        xZoomComboBox.setPreferredSize(new Dimension(width, height));

        toolbarPane = new JPanel();
        toolbarPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));
        toolbarPane.add(xZoomLabel);
        toolbarPane.add(xZoomComboBox);
        toolbarPane.add(yZoomLabel);
        toolbarPane.add(yZoomComboBox);

        // A single column that fills the width; its rows are set by setupGraphLayout.
        setLayout(new TableLayout(new double[][] { { -1.0 }, { } }));

        graphPanel = new JPanel(new TableLayout(GRAPH_SIZES));
        // Transparent so this panel's background fills the space around the canvas and scroll
        // bars.
        graphPanel.setOpaque(false);

        verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, 10);
        verticalScrollBar.setVisible(false);
        verticalScrollBar.addAdjustmentListener(this);
        horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, 10);
        horizontalScrollBar.setVisible(false);
        horizontalScrollBar.addAdjustmentListener(this);
        // These cells must match the indices that setZoom and paintChildren resize. The vertical
        // bar uses column 0 and row 0, the horizontal bar uses column 3 and row 3, and the canvas
        // spans columns 2 to 4 and rows 0 to 1. GRAPH_SIZES gives 5 columns and 4 rows.
        graphPanel.add(verticalScrollBar, "0,0");
        graphPanel.add(horizontalScrollBar, "3,3");
        graphPanel.add(graphCanvas, "2,0,4,1");
        setupGraphLayout();
        setVisible(true);
    }

    /* Override paint to update the date labels */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        String date_str = null;


        // Equal start and end give no range, so the label shows only the current time.
        if(graphCanvas.getStartTime().equals( graphCanvas.getEndTime() )) {
            date_str = df_long.format(new Date(System.currentTimeMillis()));
        } else {
            date_str = df_long.format(graphCanvas.getStartTime())
                                   + "    -   " + df_long.format(graphCanvas.getEndTime());
        }

        if( date_str != null) {
            timeRangeLabel.setText(date_str);
        }
    }

    /* Override paintChildren to handle adjusting the Scroll Bar maxiumns */
    public void paintChildren(Graphics g) {
        super.paintChildren(g);
        // Maxima are refreshed on every paint from the canvas tick counts, because a zoom change
        // alters how many ticks can be scrolled. The bars are built with a placeholder range of
        // 0..10.
        horizontalScrollBar.setMaximum(graphCanvas.getXScrollableTickCount());
        // This flag is set by actionPerformed when the X zoom changes. It is cleared after one
        // use, so later paints keep the user's scroll position.
        if(resetDefaultHorScrollBar == true) {
            horizontalScrollBar.setValue(0);
            resetDefaultHorScrollBar = false;
        }
        verticalScrollBar.setMaximum(graphCanvas.getYScrollableTickCount());
        if(resetDefaultVertScrollBar == true) {
            // The bar starts at its maximum, so the inverted mapping in adjustmentValueChanged
            // makes the first Y tick 0.
            verticalScrollBar.setValue(graphCanvas.getYScrollableTickCount());
            resetDefaultVertScrollBar = false;
        }
        TableLayout layout = (TableLayout) graphPanel.getLayout();
        Rectangle area = graphCanvas.getCurrentGraphArea();
        if(area != null)
        {
            // Relayout happens only when the plotting area changed size and at least one bar is
            // shown. The new size is stored before repaint(), so the next paint finds equal sizes
            // and does not lay out again.
            if( (currentGraphHeight != area.height ||
                currentGraphWidth != area.width) &&
                (verticalScrollBar.isVisible() ||
                 horizontalScrollBar.isVisible())
              )
            {
                currentGraphHeight = area.height;
                currentGraphWidth = area.width;
                if(verticalScrollBar.isVisible())
                {
                    // Row 0 holds the vertical bar and the top of the canvas. Matching it to the
                    // plotting area height makes the bar span only the plotted region.
                    layout.setRow(0, currentGraphHeight);
                }
                if(horizontalScrollBar.isVisible())
                {
                    // Column 2 takes the canvas horizontal offset, so the bar in column 3 starts
                    // where plotting starts and is exactly as wide as the plotting area.
                    layout.setColumn(2, graphCanvas.getHorOffset());
                    layout.setColumn(3, area.width);
                }
                layout.layoutContainer(graphPanel);
                repaint();
            }
        }
    }

    private void setupGraphLayout() {
        // Called again by showLegend, showTools and resetGraphType, so earlier children and their
        // constraints are cleared first.
        this.removeAll();
        TableLayout layout = (TableLayout) getLayout();
        // Base rows are title, gap, time range, gap, graph and gap. The toolbar adds 2 rows and
        // the legend adds 1. With both shown there are 9 rows: graph at row 6, legend at row 8.
        int count = 6;
        if (showTools) {
            count += 2;
        }
        if (showLegend) {
            count += 1;
        }
        double[] rows = new double[count];
        int row = 0;

        rows[row++] = -2.0;
        rows[row++] = 1.0;
        rows[row++] = -2.0;
        rows[row++] = 1.0;
        if (showTools) {
            rows[row++] = -2.0;
            rows[row++] = 1.0;
        }
        rows[row++] = -1.0;
        rows[row++] = 5.0;
        if (showLegend) {
            // Measure a one-entry legend to size the legend row
            GraphLegend test = new GraphLegend(null, "", "");
            test.addSeriesLegendEntry(new DefaultGraphSeriesData( new Long[0], new Integer[0], "Test", Color.black));
            test.calculatePreferredSize();
            Dimension ps = test.getPreferredSize();
            Insets insets = legendScrollPane.getInsets();
            int height = ps.height +  insets.top + insets.bottom + 2;
            insets = legendScrollPane.getViewport().getInsets();
            height += insets.top + insets.bottom;
            insets = graphLegend.getInsets();
            height += insets.top + insets.bottom;
            rows[row++] = height;
            JScrollBar vsb = legendScrollPane.getVerticalScrollBar();
            if (vsb != null) {
                // One scroll click moves half a legend row.
                vsb.setUnitIncrement(height / 2);
            }
            Disposer.dispose(test);
        }
        layout.setRow(rows);

        this.add(titleLabel, "0,0,c,c");
        this.add(timeRangeLabel, "0,2,c,c");
        // Row indices must follow the order of the rows array above: toolbar at 4 when shown, then
        // graph, then legend two rows later.
        row = 4;
        if (showTools) {
            add(toolbarPane, "0," + row + ",r,c");
            row += 2;
        }
        add(graphPanel, "0,"+row);
        row += 2;
        if (showLegend) {
            add(legendScrollPane, "0,"+row);
        }
        doLayout();
    }

    /** Handle the action event for handling the ZOOM drop down list
      * <p>
      *
      **/
    public void actionPerformed(ActionEvent evt) {
        // setZoom sets this flag while it updates both boxes, because JComboBox.setSelectedItem
        // fires an action event that would otherwise re-enter this handler.
        if(ignoreZoomChange)
            return;

        // Both boxes are parsed on every event from either box; the event source is not examined.
        String x_zoom_text = (String) xZoomComboBox.getSelectedItem();
        int x_zoom_int = currentXZoom;

        try {
            x_zoom_text = x_zoom_text.trim();
            if(x_zoom_text.endsWith("%")) {
                x_zoom_text = x_zoom_text.substring(0, x_zoom_text.length()-1);
            }
            x_zoom_text = x_zoom_text.trim();
            // Integer.decode also accepts hex and octal, so "0x1F4" gives 500 and "010" gives 8
            // (which is then rejected as below 100). Text that is not a number throws and is
            // caught below, as does a null selection at trim().
            Integer x_zoom_integer = Integer.decode(x_zoom_text);
            if(x_zoom_integer != null) {
                x_zoom_int = x_zoom_integer.intValue();
                // Zooms below 100 are refused and the box shows the previous value again, e.g.
                // "50%" with a current zoom of 200 goes back to "200%". Resetting the text fires
                // another action event, which parses the unchanged value and changes nothing.
                if( x_zoom_int < 100 ) {
                    x_zoom_int = currentXZoom;
                    String x_zoom_text_prev = Integer.toString(currentXZoom) + "%";
                    xZoomComboBox.setSelectedItem(x_zoom_text_prev);
                } else if (currentXZoom != x_zoom_int) {
                    currentXZoom = x_zoom_int;
                    // A new X zoom sends the horizontal bar back to 0 on the next paint.
                    resetDefaultHorScrollBar = true;
                    repaint();
                }
            }
        } catch (Exception e) {
            x_zoom_int = currentXZoom;
            String x_zoom_text_prev = Integer.toString(currentXZoom) + "%";
            xZoomComboBox.setSelectedItem(x_zoom_text_prev);
        }

        String y_zoom_text = (String) yZoomComboBox.getSelectedItem();
        int y_zoom_int = currentYZoom;

        try {
            y_zoom_text = y_zoom_text.trim();
            if(y_zoom_text.endsWith("%")) {
                y_zoom_text = y_zoom_text.substring(0, y_zoom_text.length()-1);
            }
            y_zoom_text = y_zoom_text.trim();
            Integer y_zoom_integer = Integer.decode(y_zoom_text);
            if(y_zoom_integer != null) {
                y_zoom_int = y_zoom_integer.intValue();
                if( y_zoom_int < 100 ) {
                    y_zoom_int = currentYZoom;
                    String y_zoom_text_prev = Integer.toString(currentYZoom) + "%";
                    yZoomComboBox.setSelectedItem(y_zoom_text_prev);
                } else if (currentYZoom != y_zoom_int) {
                    currentYZoom = y_zoom_int;
                    // A new Y zoom sends the vertical bar back to its maximum (the bottom) on the
                    // next paint.
                    resetDefaultVertScrollBar = true;
                    repaint();
                }
            }
        } catch (Exception e) {
            y_zoom_int = currentYZoom;
            String y_zoom_text_prev = Integer.toString(currentYZoom) + "%";
            yZoomComboBox.setSelectedItem(y_zoom_text_prev);
        }
        // This is called even when neither zoom changed; setZoom also rebuilds the scroll bar
        // layout.
        setZoom(x_zoom_int, y_zoom_int);
    }

    /** Handle the Adjustment event for the scroll bars
      * <p>
      *
      **/
    public void adjustmentValueChanged(AdjustmentEvent e) {
        graphCanvas.setFirstXTickMark(horizontalScrollBar.getValue());
        // The vertical bar runs opposite to the Y ticks, so the first Y tick is the highest value
        // the bar can reach (maximum minus extent) minus the value. With a maximum of 10 and an
        // extent of 1, a value of 9 shows tick 0 (the bottom of the range) and a value of 3 shows
        // tick 6.
        graphCanvas.setFirstYTickMark(verticalScrollBar.getMaximum()-verticalScrollBar.getVisibleAmount()-verticalScrollBar.getValue());
        repaint();
    }

    public void seriesDataChanged(GraphDataModel dataModel, int[] indicies) {
        // Each model event refreshes the canvas, forwards the event to the legend, then
        // revalidates because the legend size may change.
        graphCanvas.dataUpdated();
        graphLegend.seriesDataChanged(dataModel, indicies);
        revalidate();
        repaint();
    }

    public void seriesDataAdded(GraphDataModel dataModel, int[] indicies) {
        graphCanvas.dataUpdated();
        graphLegend.seriesDataAdded(dataModel, indicies);
        revalidate();
        repaint();
    }

    public void seriesDataRemoved(GraphDataModel dataModel, GraphSeriesData[] removedData) {
        graphCanvas.dataUpdated();
        graphLegend.seriesDataRemoved(dataModel, removedData);
        revalidate();
        repaint();
    }

    public void lineConstantsChanged(GraphDataModel dataModel, int[] indicies) {
        graphCanvas.dataUpdated();
        graphLegend.lineConstantsChanged(dataModel, indicies);
        revalidate();
        repaint();
    }

    public void lineConstantsAdded(GraphDataModel dataModel, int[] indicies) {
        graphCanvas.dataUpdated();
        graphLegend.lineConstantsAdded(dataModel, indicies);
        revalidate();
        repaint();
    }

    public void lineConstantsRemoved(GraphDataModel dataModel, GraphLineConstant[] removedData) {
        graphCanvas.dataUpdated();
        graphLegend.lineConstantsRemoved(dataModel, removedData);
        revalidate();
        repaint();
    }

    public void graphDataChanged(GraphDataModel dataModel) {
        graphCanvas.dataUpdated();
        graphLegend.graphDataChanged(dataModel);
        revalidate();
        repaint();
    }

	/**
	 * Sets the zoom level and scroll positions in a batch deferred to a later time
	 */
	public void setZoomAndScroll(final int zoomX, final int zoomY, final int scrollX, final int scrollY)
	{
		// Zoom is applied at once. The scroll values are deferred, and the visibility and range
		// checks run on the event thread when the task executes.
		setZoom(zoomX, zoomY);

		//
		// The scroll positions are applied later on the event thread.
		//
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// A value outside 0..maximum, or for a hidden bar (zoom 100), is ignored and the
				// bar keeps its current value.
				if (horizontalScrollBar.isVisible() && 
						scrollX >= 0 && scrollX <= horizontalScrollBar.getMaximum())
				{
					horizontalScrollBar.setValue(scrollX);
				}
				if (verticalScrollBar.isVisible() && 
						scrollY >= 0 && scrollY <= verticalScrollBar.getMaximum())
				{
					verticalScrollBar.setValue(scrollY);
				}
			}
		});
	}

    /** Method to set the X & Y zoom level
      * <p>
      *
      * @param zoomX The X axis zoom, 100 is no zoom, everything else is zoomed
      * @param zoomY The Y axis zoom, 100 is no zoom, everything else is zoomed
      *
      **/
    public void setZoom(int zoomX, int zoomY)
    {
        // Values below 100 are clamped, so 100 is the minimum and means no zoom.
        if(zoomX < 100)
            zoomX = 100;
        if(zoomY < 100)
            zoomY = 100;

        // The flag brackets only the two setSelectedItem calls. Clearing it before the layout work
        // lets later user edits reach actionPerformed again.
        ignoreZoomChange = true;
        String text = Integer.toString(zoomX) + "%";
        xZoomComboBox.setSelectedItem(text);
        text = Integer.toString(zoomY) + "%";
        yZoomComboBox.setSelectedItem(text);
        ignoreZoomChange = false;
        boolean revalidate = false;
        TableLayout layout = (TableLayout) graphPanel.getLayout();
        Rectangle area = graphCanvas.getCurrentGraphArea();
        // With no plotting area yet, the last stored width and height are used for the scroll bar
        // cells.
        if(area != null)
        {
            currentGraphHeight = area.height;
            currentGraphWidth = area.width;
        }

        if(zoomX > 100)
        {
            // The layout is changed only when the bar is first shown; later zoom changes above 100
            // keep the existing cells.
            if(horizontalScrollBar.isVisible() == false)
            {
                revalidate = true;
                layout.setColumn(2, graphCanvas.getHorOffset());
                layout.setColumn(3, currentGraphWidth);
                layout.setRow(3, -2.0);
                horizontalScrollBar.setVisible(true);
            }
        } else
        {
            // At 100% the bar cells are collapsed to zero on every call, even when the bar is
            // already hidden, so revalidation always follows.
            revalidate = true;
            layout.setColumn(2, 0.0);
            layout.setColumn(3, 0.0);
            layout.setRow(3, 0.0);
            horizontalScrollBar.setVisible(false);
        }
        if(zoomY > 100)
        {
            if(verticalScrollBar.isVisible() == false)
            {
                revalidate = true;
                layout.setRow(0, currentGraphHeight);
                layout.setColumn(0, -2.0);
                verticalScrollBar.setVisible(true);
            }
        } else
        {
            revalidate = true;
            layout.setRow(0, 0.0);
            layout.setColumn(0, 0.0);
            verticalScrollBar.setVisible(false);
        }
        // The canvas zoom is applied after the layout change, and revalidation happens only if a
        // bar was shown or collapsed.
        graphCanvas.setZoom(zoomX, zoomY);
        if(revalidate == true) {
            revalidate();
            repaint();
        }
    }

    /** Method to get the X zoom level
      * <p>
      *
      * @return The X axis zoom, 100 is no zoom, everything else is zoomed
      *
      **/
    public int getZoomX()
    {
        return graphCanvas.getZoomX();
    }

    /** Method to get the Y zoom level
      * <p>
      *
      * @return The Y axis zoom, 100 is no zoom, everything else is zoomed
      *
      **/
    public int getZoomY()
    {
        return graphCanvas.getZoomY();
    }

    /** Method to get the scroll position for the horizontal(X) axis
      * <p>
      *
      * @return The horizontal(X) scroll position.
      *
      **/
    public int getScrollX()
    {
        return horizontalScrollBar.getValue();
    }

    /** Method to get the scroll position for the vertical(Y) axis
      * <p>
      *
      * @return The vertical(Y) scroll position.
      *
      **/
    public int getScrollY()
    {
        // This returns the raw bar value, which is inverted relative to the first Y tick.
        // setZoomAndScroll takes the same raw value, so the pair round-trips.
        return verticalScrollBar.getValue();
    }

    /** Method to set whether to display the legend or not
      * <p>
      *
      * @param show_legend Boolean to show the legend or not
      *
      **/
    public void showLegend(boolean show_legend) {
        showLegend = show_legend;
        setupGraphLayout();
        revalidate();
        repaint();
    }

    /** Method to set whether to display the toolbar(Zoom controls)
      * or not
      * <p>
      *
      * @param show_tools Boolean to show the toolbar or not
      *
      **/
    public void showTools(boolean show_tools) {
        showTools = show_tools;
        setupGraphLayout();
        revalidate();
        repaint();
    }

    /** Method to set the GraphDataModel for this graph(bean)
      * <p>
      *
      * @param dataModel The data model for this graph
      *
      **/
    public void setGraphDataModel(GraphDataModel dataModel) {
       // The listener moves from the old model to the new one. A null argument leaves
       // graphDataModel null, and the canvas gets null too.
       if(graphDataModel !=null) {
            graphDataModel.removeDataListener(this);
            graphDataModel = null;
        }
        if(dataModel != null) {
            graphDataModel = dataModel;
            graphDataModel.addDataListener(this);
        }
        graphCanvas.setDataModel( dataModel );
        // Pushes the new model to the canvas and legend at once rather than waiting for a model
        // event.
        graphDataChanged(dataModel);
    }

    /** Method to return the GraphDataModel for this graph(bean)
      * <p>
      *
      * @return The data model, most likely the default one
      *
      **/
    public GraphDataModel getGraphDataModel() {
        return graphDataModel;
    }

    /** Method to reset the data model as a sign to remove it from the graph
      * <p>
      *
      **/
    public void resetGraphDataModel() {
        // Stops listening and drops the model; the canvas is only told to refresh.
        if(graphDataModel !=null) {
            graphDataModel.removeDataListener(this);
        graphDataModel = null;
        }
        graphCanvas.dataUpdated();
    }

    /** Method to set the graph type to
      * Line (0) or Stick (1)
      * <p>
      *
      **/
    private void setGraphType(int graph_type) {
        // Only 0 (line) and 1 (stick) create a canvas. Any other value leaves graphCanvas null,
        // and the constructor then throws at setDoubleBuffered.
        if(graph_type == 0) {
            graphCanvas = new GraphCanvasLine(graphDataModel);
        } else if (graph_type == 1) {
            graphCanvas = new GraphCanvasStick(graphDataModel);
        }
    }

    /** Method to reset the graph type between
      * Line (0) and Stick (1)
      * <p>
      *
      **/
    public void resetGraphType(int graph_type) {
        GraphCanvasBase tmp_gc = null;
        // A request for the type already shown, or an unknown type, leaves tmp_gc null and changes
        // nothing.
        if((graph_type == 0) &&
                        (!(graphCanvas instanceof GraphCanvasLine))) {
            tmp_gc = new GraphCanvasLine(graphDataModel);
        } else if ((graph_type == 1) &&
                        (!(graphCanvas instanceof GraphCanvasStick))) {
            tmp_gc = new GraphCanvasStick(graphDataModel);
        }
        if((tmp_gc != null)) {
            graphPanel.remove(graphCanvas);
            tmp_gc.setDoubleBuffered(true);
            tmp_gc.setXAxisLabel( graphCanvas.getXAxisLabel() );
            tmp_gc.setYAxisLabel( graphCanvas.getYAxisLabel() );
            tmp_gc.setBackground( graphCanvas.getBackground() );
            // Axis objects, colours and date format are carried over so the new canvas draws like
            // the old one.
            tmp_gc.xAxis = graphCanvas.xAxis;
            tmp_gc.yAxis = graphCanvas.yAxis;
            tmp_gc.vertOffset = graphCanvas.vertOffset;
            tmp_gc.graphTitle = graphCanvas.graphTitle;
            tmp_gc.dataPointColor = graphCanvas.dataPointColor;
            tmp_gc.backgroundColor = graphCanvas.backgroundColor;
            tmp_gc.axisColor = graphCanvas.axisColor;
            tmp_gc.tickColor = graphCanvas.tickColor;
            tmp_gc.labelColor = graphCanvas.labelColor;
            tmp_gc.df_shortlong = graphCanvas.df_shortlong;
            graphCanvas = tmp_gc;
            // The canvas goes back into the same cell as in the constructor, so the scroll bar
            // cells still line up.
            graphPanel.add(graphCanvas, "2,0,4,1");
            setupGraphLayout();
        }
    }

    /** Method to set the title the graph (bean)
      * <p>
      *
      * @param title The title label for the graph
      *
      **/
    public void setTitle(String title) {
        titleLabel.setFont(titleFont);
        if (title != null) {
            titleLabel.setText(title);
        } else {
            titleLabel.setText("");
        }
    }

    /** Method to set the label for the X Axis
      * <p>
      *
      * @param x_axis_label The X Axis label for the graph
      * @param x_axis_units_label The X Axis units label
      *
      **/
    public void setXAxisLabel(String x_axis_label,
                              String x_axis_units_label) {
        xAxisUnitsLabel = x_axis_units_label;
        String label_string = null;

        // For example, "Time" and "sec" give "Time (sec)", a null label with "sec" gives "(sec)",
        // and both null give an empty label.
        if((x_axis_label != null) && (x_axis_units_label != null)) {
            label_string = x_axis_label + " (" + x_axis_units_label + ")";
        } else if ((x_axis_label != null) && (x_axis_units_label == null) ) {
            label_string =  x_axis_label;
        } else if ((x_axis_label == null) && (x_axis_units_label != null) ) {
            label_string =  "(" + x_axis_units_label + ")";
        } else {
            label_string = new String("");
        }
        graphCanvas.setXAxisLabel(label_string);

    }

    /** Method to set the label for the Y Axis
      * <p>
      *
      * @param y_axis_label The Y Axis label for the graph
      * @param y_axis_units_label The Y Axis units label
      *
      **/
    public void setYAxisLabel(String y_axis_label,
                              String y_axis_units_label) {
        // The units are kept so that horizontal line constants can use them.
        yAxisUnitsLabel = y_axis_units_label;
        String label_string = null;

        if((y_axis_label != null) && (y_axis_units_label != null)) {
            label_string = y_axis_label + " (" + y_axis_units_label + ")";
        } else if ((y_axis_label != null) && (y_axis_units_label == null) ) {
            label_string =  y_axis_label;
        } else if ((y_axis_label == null) && (y_axis_units_label != null) ) {
            label_string = "(" + y_axis_units_label + ")";
        } else {
            label_string = new String("");
        }
        graphCanvas.setYAxisLabel(label_string);
    }

    /** Method to set the data points and values to graph
      * <p>
      *
      * @param date_values This is an array of date values that are used to present the X Axis
      * @param Y_values This is an array of Number objects that are used to present the Y Axis
      * @param series_color The color of the series graph line
      * @param series_name The name of the series of data to represent in the legend
      *
      **/
    public void setTimeBasedValues(Long[] date_values, Number[] Y_values
                         , Color series_color, String series_name)
    {
        if(series_color == null)
            series_color = Color.black;
        if(series_name == null)
            series_name = "Data Series";

        DefaultGraphSeriesData seriesData = new DefaultGraphSeriesData(date_values, Y_values, series_name, series_color);
        // Series are added only to a DefaultGraphDataModel; with any other model the call has no
        // effect.
        if(graphDataModel != null && graphDataModel instanceof DefaultGraphDataModel) {
            ((DefaultGraphDataModel)graphDataModel).addDataSeries(seriesData);
        }
    }

    /** Method to add a constant line to the graph
      * <p>
      *
      * @param line_name The legend label for the line
      * @param line_value The value of the line, can be a date, time in seconds or any value
      * @param line_orient Orientation of the line, vertical or horizontal
      * @param line_color The color of the line
      *
      **/
    public void addLineConstant(String line_name, Number line_value,
                                       String line_orient, Color line_color) {

        if(graphDataModel != null && graphDataModel instanceof DefaultGraphDataModel) {
            GraphLineConstant line_constant = null;
            int value_type = 0;
            int orientation = 0;
            String lineUnitsLabel = null;
            // "Vertical" in any case gives orientation 1 and any other text gives horizontal (0).
            // A null line_orient throws here.
            if(line_orient.equalsIgnoreCase("Vertical")) {
                value_type = 1;
                lineUnitsLabel  = xAxisUnitsLabel;
                orientation = 1;
            } else {
                value_type = 0;
                lineUnitsLabel  = yAxisUnitsLabel;
                orientation = 0;
            }
            if (value_type == 1)
                line_constant = new DefaultGraphLineConstant(line_name, Long.valueOf(line_value.longValue()),
                                            orientation, line_color);
            else
                line_constant = new DefaultGraphLineConstant(line_name, line_value,
                                            orientation, line_color);
            if (line_constant != null)
                ((DefaultGraphDataModel)graphDataModel).addLineConstant(line_constant);
        }
    }

    /** Method to set width and height of the graph (bean)
      * <p>
      *
      **/
    public void setPreferredSize(int x, int y) {
        // This sets the current size; the component's preferred size is not changed.
        setSize( new Dimension(x, y) );
    }

    /** Method to specify the data range factor about the current val.
      * <p>
      *
      * @param axis_range_factor The percentage to go above and below
      *                          the current Y axis value
      *
      *
      **/
    public void setAxisRangeFactor(Integer axis_range_factor) {
        int factor = 0;
        if( axis_range_factor != null)
            factor = axis_range_factor.intValue();
    }

    /** Method to set the maxmimum range of the Y Axis value
      * <p>
      *
      * @param max_y_axis_val Maximum of the Y Axis value
      *
      *
      **/
    public void setMaxYAxisValue(Number max_y_axis_val) {
        if(max_y_axis_val != null)
            graphCanvas.setMaxYAxisValue( max_y_axis_val );
    }

    /** Method to set the minimum range of the Y Axis value
      * <p>
      *
      * @param min_y_axis_val Minimum of the Y Axis value
      *
      *
      **/
    public void setMinYAxisValue(Number min_y_axis_val) {
        if(min_y_axis_val != null)
            graphCanvas.setMinYAxisValue( min_y_axis_val );
    }

    /** Method to set whether to use whole numbers for the
      * Y Axis or not.  Best to use for graph that the Y
      * axis only displays whole Int values; like Count,
      * or discrete values
      * <p>
      *
      * @param use_whole_num_y Boolean to set whether to use whole
      *                        number for Y axi or not.
      *
      **/
    public void setUseWholeNumY(boolean use_whole_num_y) {
            graphCanvas.setUseWholeNumY(use_whole_num_y);
    }

    /** Method to set the color of the data points.
      * <p>
      *
      * @param dpoint_color The color of the data points
      *
      *
      **/
    public void setDataPointColor(Color dpoint_color) {
        if(dpoint_color != null)
            graphCanvas.setDataPointColor( dpoint_color );
    }

    /** Method to set the background color of the graph
      * <p>
      *
      * @param bkground_color The background color
      *
      *
      **/
    public void setBackgroundColor(Color bkground_color) {
        if(bkground_color != null) {
            // Sets the same background on this panel and each child that draws one, so the graph
            // shows a single colour.
            this.setBackground( bkground_color );
            titleLabel.setBackground( bkground_color );
            timeRangeLabel.setBackground( bkground_color );
            graphCanvas.setBackground( bkground_color );
            graphLegend.setBackground( bkground_color );
            toolbarPane.setBackground( bkground_color );
        }
    }

    /** Method to set the color of the axis of the graph
      * <p>
      *
      * @param axis_color The axis color
      *
      *
      **/
    public void setAxisColor(Color axis_color) {
        if(axis_color != null)
            graphCanvas.setAxisColor( axis_color );
    }

    /** Method to set the tick color of the axis of the graph
      * <p>
      *
      * @param tick_color The tick color
      *
      *
      **/
    public void setTickColor(Color tick_color) {
        if(graphCanvas != null) {
            if(tick_color != null)
                graphCanvas.setTickColor( tick_color );
        }
    }

    /** Method to set the tick label color
      * <p>
      *
      * @param tick_label_color The tick label color
      *
      *
      **/
    public void setTickLabelColor(Color tick_label_color) {
        if(graphCanvas != null) {
            if(tick_label_color != null)
                graphCanvas.setTickLabelColor( tick_label_color );
        }
    }

    /** Method to set the labels and axis label color
      * <p>
      *
      * @param label_color The labels color
      *
      *
      **/
    public void setLabelColor(Color label_color) {
        // Title, time range and zoom labels follow the axis label colour.
        if(label_color != null) {
            graphCanvas.setLabelColor( label_color );
            titleLabel.setForeground( label_color );
            timeRangeLabel.setForeground( label_color );
            xZoomLabel.setForeground( label_color );
            yZoomLabel.setForeground( label_color );
        }
    }

    public void componentHidden(ComponentEvent event) {
    }
    public void componentMoved(ComponentEvent event) {
    }
    public void componentResized(ComponentEvent event) {
        if (graphLegend != null) {
            // The legend size is recalculated before revalidate so the new layout uses it.
            graphLegend.calculatePreferredSize();
        }
        revalidate();
        repaint();
    }
    public void componentShown(ComponentEvent event) {
    }
}
