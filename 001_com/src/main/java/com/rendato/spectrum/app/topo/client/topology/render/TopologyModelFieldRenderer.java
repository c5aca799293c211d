/*
 * Acts as a reusable painter for a box of text rows shown on a topology node.
 * getTopologyRendererComponent copies the layout, colors, font and transparency from a
 * FieldCompConfig into fields, and asks a TopologyModelFieldContentRenderer for the box size and
 * the list of TopologyIconField rows for the current TopologyModel. paint then reads only those
 * fields to draw an optional rounded background, a highlight strip when selected, a border, and
 * one JLabel per row. The configuring call must come before each paint, because paint has no
 * inputs of its own and all state lives in this one instance.
 */
package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.awt.stroke.PenStrokeManager;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.topo.client.topology.config.FieldCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconField;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyModelFieldContentRenderer;
import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * display object field renderer. Used to display underlying nodes in an
 * object, cluster or collection.
 */
public class TopologyModelFieldRenderer extends JPanel {

    /**
     * Instance Variables  
     */
    private boolean isSelected = false;
    /**
     * Metrics of valueFont, taken during configuration and used while painting to measure each
     * row's height.
     */
    private FontMetrics fontMetrics;

    /**
     * Top-left corner of the box in the caller's graphics coordinates, taken from the config.
     */
    private int x = 0;
    private int y = 0;
    private Color backgroundColor;
    private Color backgroundBorderColor;
    private Color backgroundHighlightColor;
    private Color fieldValueColor;
    private Font valueFont;

    private int maxWidth;
    private int verticalSpacing;
    private int topBottomBorder;
    
    private boolean showBackground = true;
    /**
     * Alpha values from 0 to 255 applied to the background color; -1 in the config means unset.
     */
    private int defaultTransparency;
    private int selectedTransparency;

    /**
     * Size of the rounded background and the width of every text row's clip area.
     */
    Dimension fieldExtent = new Dimension(0, 0);
    /**
     * TopologyIconField entries, one per text row, painted top to bottom in list order.
     */
    ArrayList fieldProperties = new ArrayList();
    
    private TopologyModelFieldContentRenderer fieldContentRenderer = null;

    final private static long serialVersionUID = 1L;
    
    /**
     * Horizontal inset in pixels between the box edge and the text.
     */
    private static final int LEFT_RIGHT_BORDER = 5;

    /**
     * Constructor
     *
     * @param appContext the ApplicationContext
     */
    public TopologyModelFieldRenderer(ApplicationContext appContext) {
        // Does the measuring and row lookup for each configuring call.
        this.fieldContentRenderer = new TopologyModelFieldContentRenderer(appContext, null);
    }
    

    /**
     * Get display object group field renderer component
     *
     * @return topology label component for provided display object.
     */
    public Component getTopologyRendererComponent(TopologyModelRenderContext renderContext, FieldCompConfig fieldCompConfig, double modelZoomScale, double viewZoomScale, boolean isSelected) {
        // Passes no Graphics, so the six-argument version falls back to this component's own
        // graphics for measuring.
        return this.getTopologyRendererComponent(renderContext, fieldCompConfig, modelZoomScale, viewZoomScale, isSelected, null);
    }

    /**
     * Get display object group field renderer component
     *
     * @return topology label component for provided display object.
     */
    public Component getTopologyRendererComponent(TopologyModelRenderContext renderContext, FieldCompConfig fieldCompConfig, double modelZoomScale, double viewZoomScale, boolean isSelected, Graphics g) {
        // The Graphics is used only to measure the field extent, not to paint.
        if (g == null) 
            g = this.getGraphics();

        // Every call overwrites all paint state, so one instance can serve many display objects,
        // and the most recent call decides what paint draws.
        this.isSelected = isSelected;
        this.x = fieldCompConfig.getX();
        this.y = fieldCompConfig.getY();
        this.topBottomBorder = fieldCompConfig.getBorderSpacing();
        this.verticalSpacing =fieldCompConfig.getVerticalSpacing();
        this.defaultTransparency =fieldCompConfig.getDefaultTransparency();
        this.selectedTransparency =fieldCompConfig.getSelectedTransparency();

        // Unset transparencies default to 180 when not selected and 220 when selected, so selected
        // backgrounds are more opaque.
        if (this.defaultTransparency == -1)
            this.defaultTransparency = 180;

        if (this.selectedTransparency == -1)
            this.selectedTransparency = 220;
        
        // Only the background color gets the configured alpha. For example, a selected red with
        // transparency 220 becomes (255,0,0,220). Border, highlight and text colors keep their own
        // alpha. A null config leaves the color null.
        backgroundColor = backgroundBorderColor = backgroundHighlightColor = fieldValueColor = null;
        CellColorConfig backgroundColorConfig = fieldCompConfig.getBackgroundColorConfig();
        if (backgroundColorConfig != null) {
            if (isSelected) {
                backgroundColor = backgroundColorConfig.getSelectedBackgroundColor();
                if (backgroundColor != null)
                    backgroundColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), this.selectedTransparency);
            } else {
                backgroundColor = backgroundColorConfig.getBackgroundColor(renderContext);
                if (backgroundColor != null)
                    backgroundColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), this.defaultTransparency);
            }
        }

        CellColorConfig backgroundBorderColorConfig = fieldCompConfig.getBackgroundBorderColorConfig();
        if (backgroundBorderColorConfig != null) {
            if (isSelected) 
                backgroundBorderColor = backgroundBorderColorConfig.getSelectedBackgroundColor();
            else 
                backgroundBorderColor = backgroundBorderColorConfig.getBackgroundColor(renderContext);
        } 

        CellColorConfig backgroundHighlightColorConfig = fieldCompConfig.getHighlightColorConfig();
        if (backgroundHighlightColorConfig != null) {
            if (isSelected) 
                backgroundHighlightColor = backgroundHighlightColorConfig.getSelectedBackgroundColor();
            else 
                backgroundHighlightColor = backgroundHighlightColorConfig.getBackgroundColor(renderContext);
        } 

        CellColorConfig fieldValueColorConfig = fieldCompConfig.getFieldValueColorConfig();
        if (fieldValueColorConfig != null) {
            if (isSelected) 
                fieldValueColor = fieldValueColorConfig.getSelectedForegroundColor();
            else 
                fieldValueColor = fieldValueColorConfig.getForegroundColor(renderContext);
        }

        // A null font in the config reaches getFontMetrics and the label painting unchanged.
        valueFont = fieldCompConfig.getValueFont();
        maxWidth = fieldCompConfig.getMaximumFieldWidth();
        showBackground = fieldCompConfig.showLabelBackground();
        fieldProperties.clear();

        TopologyModel topoModel = renderContext.getTopologyModel();
	    // Metrics come from this component, so they match the font set on the Graphics during
	    // paint.
	    fontMetrics = this.getFontMetrics(valueFont);
        // Extent and rows are both computed from the same config and model, keeping the box size
        // consistent with the rows drawn inside it.
        fieldExtent = this.fieldContentRenderer.getFieldExtent(fieldCompConfig, topoModel, g);
        fieldProperties = (ArrayList)this.fieldContentRenderer.getIconFields(fieldCompConfig, topoModel);

        return this;
    }


    /**
     * Default paint  routine
     */
    public void paint(Graphics g) {
        // Only the component and its border are painted; any child components are not.
        paintComponent(g);
        paintBorder(g);
    }

    /**
     * Paint component
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        //Let the shape antialias as text does
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        // With the background turned off, the fill, highlight strip and border are skipped, but
        // the text rows are still drawn.
        if (showBackground) {
            int width = (int)fieldExtent.getWidth();
            int height = (int)fieldExtent.getHeight();

            //Fill the rendered shape with the background...
            g2d.setColor(backgroundColor);

            // The same 10-pixel corner arcs are used for the fill and the border so they line up.
            g2d.fillRoundRect(x, y, width, height, 10, 10);

            int[] xPts;
            int[] yPts;
            g2d.setStroke(PenStrokeManager.Solid1);
            if (isSelected) {
                g2d.setColor(backgroundHighlightColor);

                // The highlight is a strip 3 pixels high along the bottom edge, with its lower
                // corners pulled in by 2 to stay inside the rounded corners. For x=10, y=20,
                // width=100, height=40 the points are (10,57), (110,57), (108,60), (12,60), back
                // to (10,57).
                xPts = new int[]{x, x + width, x + width - 2, x + 2, x};
                yPts = new int[]{y + height - 3, y + height - 3,  y + height, y + height, y + height - 3};

                g2d.fillPolygon(xPts, yPts, 5);
            }

            //Border the item
            g2d.setColor(backgroundBorderColor);
            g2d.drawRoundRect(x, y, width, height, 10, 10);

        }

        //draw the text with the built in swing label renderer                
        g.setFont(valueFont);
        
        // The first row starts LEFT_RIGHT_BORDER pixels in from the left and topBottomBorder
        // pixels down from the top.
        int xCount = x + LEFT_RIGHT_BORDER;
        int yCount = y + topBottomBorder;

        for (int i = 0; i < fieldProperties.size(); i++) {
            TopologyIconField iconField =  (TopologyIconField)fieldProperties.get(i);

            String fieldValue = iconField.getFieldValue();

            // A null value is drawn as an empty row, so it still takes up vertical space.
            if (fieldValue == null)
                fieldValue = "";

            Rectangle2D stringBounds = fontMetrics.getStringBounds(fieldValue, g);

			// The font's line height is only a fallback; a non-null string bounds rectangle
			// replaces it with that text's measured height.
			int stringHeight = fontMetrics.getHeight();
			
			if (stringBounds != null) {
				stringHeight = (int)stringBounds.getHeight();
			}

            int stringWidth = fontMetrics.stringWidth(fieldValue);
            if (stringWidth > (maxWidth - LEFT_RIGHT_BORDER * 1)) {
                stringWidth = maxWidth - LEFT_RIGHT_BORDER * 1;
            }

            // The label paints inside a sub-graphics that is translated to the row origin and
            // clipped to the box width minus both side insets, so text wider than the box is cut
            // at the clip.
            Graphics textG = g.create(xCount, yCount, 
                                      (int)(fieldExtent.getWidth() - LEFT_RIGHT_BORDER * 2), stringHeight);

            // A new JLabel is made for every row on every paint, so Swing's label layout and text
            // drawing are reused without keeping any child components.
            JLabel label = new JLabel(fieldValue);
            label.setFont(valueFont);
            textG.setColor(this.fieldValueColor);
            label.setForeground(this.fieldValueColor);
            label.setBounds(new Rectangle(0, 0, (int)(fieldExtent.getWidth() - LEFT_RIGHT_BORDER * 2), stringHeight));
            label.setOpaque(false);
            label.paint(textG);
            // Disposing the sub-graphics releases it and leaves the clip and translation of the
            // caller's Graphics untouched.
            textG.dispose();

            // Rows stack by measured height plus spacing. With topBottomBorder 4, row heights of
            // 15 and verticalSpacing 2, rows start at y+4, y+21 and y+38.
            yCount += stringHeight + verticalSpacing;
        }

        //Turn off anti-aliased rendering
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                         RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
