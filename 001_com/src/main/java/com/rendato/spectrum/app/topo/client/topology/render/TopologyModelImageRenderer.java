package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.awt.stroke.PenStroke;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.ImageConfig;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.ShapeUtil;
import com.rendato.spectrum.app.topo.client.topology.config.ImageCompConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * TopologyModelImageRenderer returns a component that paints the configured
 * image (and optional background shape) of a topology model.
 */
public class TopologyModelImageRenderer extends JComponent {
    /**
     * Instance Variables 
     */     
    private double modelZoomScale = 1.0;
    private double viewZoomScale = 1.0;
    private TopologyModelRenderContext renderContext;
    private ImageCompConfig iconConfig;
    private Rectangle renderedBounds = null;
    private Color bgColor = null;

    // Limits for the aggregate zoom scale used when looking up icons.
    private static final double MAX_ZOOM = 2.00;
    private static final double MIN_ZOOM = 0.05;

    /**
     * To allow serialization 
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public TopologyModelImageRenderer() {
    }

    /**
     * Get topology component, this method is called for image rendering only
     *
     * @param renderContext    the context in which the renderer will paint
     * @param iconConfig       the parameterized image configuration to use when rendering
     * @param modelZoomScale   the current model zoom scale.
     * @param viewZoomScale    the current view zoom scale.
     * @param isSelected       whether the rendered object is selected
     * @return topology component for given attribute value.
     */
    public Component getTopologyRendererComponent(TopologyModelRenderContext renderContext, ImageCompConfig iconConfig, double modelZoomScale, double viewZoomScale, boolean isSelected) {
        // Clears the bounds from the previous paint. They stay null until an icon is actually
        // drawn.
        this.renderedBounds = null;
        this.renderContext = renderContext;
        this.iconConfig = iconConfig;
        this.modelZoomScale = modelZoomScale;
        this.viewZoomScale = viewZoomScale;

        // bgColor is only set when a color config exists. Otherwise it stays null.
        this.bgColor = null;
        if (iconConfig != null) {
            CellColorConfig colorConfig = iconConfig.getColorConfig();

            if (colorConfig != null) {
                if (!isSelected) {
                    bgColor = colorConfig.getBackgroundColor(renderContext);
                } 
                else {
                    bgColor = colorConfig.getSelectedBackgroundColor();
                }
            }
        }

        return this;
    }    
    
    
    /**
     * Default paint  routine
     */
    public void paint(Graphics g) {
        paintComponent(g);
        paintBorder(g);
    }

    /**
     * Paint component
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        // iconConfig must have been set by getTopologyRendererComponent before painting.
        Shape bgShape = iconConfig.getBGShape();
        
        if (bgShape != null) {
            ShapeUtil.fillShape(g2d, bgShape, bgColor);
        }

        ImageConfig imageConfig = iconConfig.getImageConfig();
        if (imageConfig != null) {
            // The image parameter is rendered with an empty raw value, so its renderer has to get
            // the image name from the render context.
            String strValue = this.getRenderedParamConfig(iconConfig.getImageConfig(), renderContext, "");
            ImageIcon icon = null;

            // The zoom is clamped to [0.05, 2.0], and values inside that range are rounded half up
            // to two decimals. Icons are therefore looked up at a small set of scales. For
            // example, 0.456 + 0.005 = 0.461, times 100 truncates to 46, giving 0.46, while 0.454
            // gives 0.45. Clamped values skip the rounding.
            double aggrigateZoomScale = modelZoomScale * viewZoomScale;

            if (aggrigateZoomScale > MAX_ZOOM) {
                aggrigateZoomScale = MAX_ZOOM;
            }
            else if (aggrigateZoomScale < MIN_ZOOM) {
                aggrigateZoomScale = MIN_ZOOM;
            }
            else {
                // Add a rounding influence and truncate the scale to two decimal places.
                double rounder = 5.0 * Math.pow(10.0, -3.0);

                int multiplier = (int)Math.pow(10.0, 2.0);
                aggrigateZoomScale = (double)((int)((aggrigateZoomScale + rounder) * multiplier))/multiplier;
            }
            
            // If the image config has an image associated with it then use it,
            // otherwise create a default one.
            if (strValue != null && strValue.length() > 0) {
                icon = ImageMap.getImage(strValue, aggrigateZoomScale);
            }
            else {
                // With no image name, a default icon is chosen from attribute 73448 and the
                // severity ordinal in attribute 65546. A missing value counts as 0, and an ordinal
                // outside the NodeSeverity range maps to UNKNOWN. Both attributes must hold
                // Integer values or the cast fails.
                Integer iNodeClassID = (Integer)renderContext.getAttrValue(AttributeID.MODEL_CLASS);
                
                if (iNodeClassID == null) {
                    iNodeClassID = Integer.valueOf(0);
                }

                Integer iState = (Integer)renderContext.getAttrValue(AttributeID.CONDITION);
                if (iState == null) {
                    iState = Integer.valueOf(0);
                }
    
                DefaultTopoNodeUI.NodeSeverity state = DefaultTopoNodeUI.NodeSeverity.isValidOrdinal(iState.intValue()) ? DefaultTopoNodeUI.NodeSeverity.fromOrdinal(iState.intValue()) : DefaultTopoNodeUI.NodeSeverity.UNKNOWN;

                icon = ImageMap.getImage(iNodeClassID.intValue(), state, false);
            }

            // Make sure that the icon isn't null and fully loaded and then call
            // paintIcon() to display the image onto the screen.
            if ((icon != null) && (icon.getImageLoadStatus() == MediaTracker.COMPLETE)) {
                // Icons that are still loading or failed to load are skipped silently, leaving
                // only the background shape.
                try {
                    AffineTransform origTrans = g2d.getTransform();
                    
                    // Scale down by the zoom scale; the original transform is restored afterwards.
                    g2d.scale((1d/aggrigateZoomScale), (1d/aggrigateZoomScale));
                    // The graphics is scaled by 1/zoom, so the configured position is multiplied
                    // by zoom to land in the same place. At zoom 0.5 and X 40, iconX is 20, which
                    // the doubled scale draws at 40.
                    int iconX = (int)Math.round(iconConfig.getX() * (aggrigateZoomScale));
                    int iconY = (int)Math.round(iconConfig.getY() * (aggrigateZoomScale));
                    
                    icon.paintIcon(this, g2d, iconX, iconY);
                    
                    // These bounds are in the scaled coordinate space and in icon pixels, not in
                    // the component's own coordinates.
                    renderedBounds = new Rectangle(iconX, iconY, icon.getIconWidth(), icon.getIconHeight());
                    g2d.setTransform(origTrans);                                                            
                } 
                catch (Exception e) {
                    System.out.println("Error for image: " + icon + " at " + iconConfig.getX() + ", " + iconConfig.getY());
                    e.printStackTrace();
                }
            }
        
        }
    }    
    
    /**
     * Paint component border
     */    
    public void paintBorder(Graphics g) {
        // Drawn with bgColor after paintComponent, so the outline sits over the filled shape.
        Shape bgShape = iconConfig.getBGShape();
        
        if (bgShape != null) {
            PenStroke penStroke = iconConfig.getBGShapeBorder();
            ShapeUtil.drawBorder(g, penStroke, bgShape, bgColor);
        }
    }
            
    /**
     * Render the specified ParamConfig
     *
     * @param pc           the configuration to render.
     * @param renderContext the context to use for attribute value retrieval.
     * @param value        the raw value of the attribute.
     * @return String containing the rendered value, or null.
     */
    private String getRenderedParamConfig(ParamConfig pc, RenderContext renderContext, Object value) {
        // Returns null when there is no renderer, when the renderer yields null, or when it throws
        // RenderException. The exception is logged, not rethrown.
        String strValue = null;
        Renderer renderer = pc.getRenderer();

        if (renderer != null) {
            try {
                Object renderedValue = renderer.render(value, renderContext);
                if (renderedValue != null) {
                    strValue = renderedValue.toString();
                }
            } 
            catch (RenderException e) {
                ErrorLog.logException(TopologyModelImageRenderer.class,
                    "RENDER_PARAM_CONFIG_EX", new Object[] {pc.getClass().getName(), pc.getName()}, e, true);
            }
        }

        return strValue;
    }  
    
    public Rectangle getRenderedBounds() {
        return(this.renderedBounds);
    }
}
