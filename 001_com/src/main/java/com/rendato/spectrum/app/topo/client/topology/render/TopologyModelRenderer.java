/*
 * Paints one model display object by handing each component configuration of its icon, in
 * configuration order, to the image or the field sub-renderer and painting the component that
 * comes back. getTopologyRendererComponent must be called before paint. It stores the display
 * object, the view zoom and the selection flag, and it points the shared render context at the
 * object's model. The same instance can be set up and painted for one object after another, and
 * its fields hold only the object last set up.
 */
package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.topo.client.topology.ModelDisplayObject;
import com.rendato.spectrum.app.topo.client.topology.TopologyDataModel;
import com.rendato.spectrum.app.topo.client.topology.TopologyDisplayObject;
import com.rendato.spectrum.app.topo.client.topology.config.AbstractIconCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.FieldCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.ImageCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Draws a model of a topology as its icon configuration describes it: the image components
 * (background shape and image) and the field components (attribute labels) in the order of the
 * configuration, placed at the display object's bounds and scaled by its own zoom.
 */
public class TopologyModelRenderer extends JComponent implements TopologyDisplayObjectRenderer {

    private static final long serialVersionUID = 1L;

    private final TopologyModelImageRenderer imageRenderer = new TopologyModelImageRenderer();

    private final TopologyModelFieldRenderer fieldRenderer;

    private final TopologyModelRenderContext renderContext;

    private ModelDisplayObject displayObject;

    /**
     * Stays 1.0 until the first setup call.
     */
    private double viewZoomScale = 1.0;

    private boolean isSelected;

    public TopologyModelRenderer(ApplicationContext appContext) {
        fieldRenderer = new TopologyModelFieldRenderer(appContext);
        renderContext = new TopologyModelRenderContext(appContext);
    }

    /**
     * Sets up the renderer for one model display object and returns it to be painted.
     */
    public Component getTopologyRendererComponent(TopologyDataModel topoModel, TopologyDisplayObject displayObj,
            double zoomLevel, boolean isSelected, boolean isSelectedMember) {
        // A display object that is not a ModelDisplayObject throws ClassCastException here.
        this.displayObject = (ModelDisplayObject) displayObj;
        this.viewZoomScale = zoomLevel;
        // Either flag makes the sub-renderers draw the object as selected.
        this.isSelected = isSelected || isSelectedMember;
        renderContext.setTopologyModel(displayObject.getTopologyModel());
        return this;
    }

    public void paint(Graphics g) {
        TopologyIconConfig iconConfig = (displayObject != null) ? displayObject.getIconConfig() : null;
        Rectangle2D bounds = (displayObject != null) ? displayObject.getBounds() : null;
        // Nothing is drawn before setup, or for an object that has no icon configuration or no
        // bounds.
        if (iconConfig == null || bounds == null) {
            return;
        }
        double modelZoomScale = displayObject.getZoomScale();
        // The copy keeps the translate and scale from leaking into the caller's graphics, and the
        // finally block disposes of it.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            // The translation comes before the scale, so the bounds' corner is not scaled while
            // component offsets are. With bounds at (100,50) and model zoom 2, a component point
            // (10,5) lands at (120,60).
            g2d.translate(bounds.getX(), bounds.getY());
            g2d.scale(modelZoomScale, modelZoomScale);
            for (int i = 0; i < iconConfig.getComponentConfigCount(); i++) {
                AbstractIconCompConfig compConfig = iconConfig.getComponentConfig(i);
                Component c = null;
                if (compConfig instanceof ImageCompConfig) {
                    c = imageRenderer.getTopologyRendererComponent(renderContext, (ImageCompConfig) compConfig,
                        modelZoomScale, viewZoomScale, isSelected);
                } else if (compConfig instanceof FieldCompConfig) {
                    // Unlike the image renderer, the field renderer also receives the translated
                    // and scaled graphics.
                    c = fieldRenderer.getTopologyRendererComponent(renderContext, (FieldCompConfig) compConfig,
                        modelZoomScale, viewZoomScale, isSelected, g2d);
                }
                // A configuration that is neither an image nor a field yields no component and is
                // skipped.
                if (c != null) {
                    c.paint(g2d);
                }
            }
        } finally {
            g2d.dispose();
        }
    }
}
