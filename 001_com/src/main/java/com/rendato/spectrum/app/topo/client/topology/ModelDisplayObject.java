package com.rendato.spectrum.app.topo.client.topology;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.topology.config.AbstractIconCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.FieldCompConfig;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconConfig;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyModelFieldContentRenderer;
import com.rendato.spectrum.app.topo.common.topology.IconMode;
import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Represents the drawn object on the screen for a specific model.
 * <p>Holds the reference to the model's data object, the point
 * at which the icon is drawn, the shape of the icon and the bounds
 * of the icon.  The icon configuration used for rendering is obtained
 * from the icon config factory for the model's class and type.
 */
public class ModelDisplayObject implements TopologyDisplayObject {

    /**
     * Declare the static size of the stretch box boundaries
     */
    public static final int STRETCH_BOX_SIZE = 6;

    /**
     * Reference to the topology model data.
     */
    protected TopologyDataModel topoDataModel;

    /**
     * Reference to the instance of the topology model.
     */
    protected TopologyModel topoModel;

    // topoModel.getZoomScale() returns -1.0 when the model's zoom scale
    // is not set on the model itself and the view's zoom scale applies.

    /**
     * Models zoomscale, reads from model object data returns -1.0 if
     * it is using viewzoomscale
     */
    protected double modelZoomScale = 1.0;

    /**
     * View's zoom scale, is inherited if modelZoomScale is -1.0.
     */
    protected double viewZoomScale = 1.0;

    /**
     * Can model inherit zoom from view container.
     */
    protected boolean inheritZoomFromView = true;

    /**
     * Maximum zoom factor permitted
     */
    protected static final double MAX_ZOOM = 2.0;

    /**
     * Minimum zoom factor permitted
     */
    protected static final double MIN_ZOOM = 0.05;

    /**
     * Describes the model's iconConfig.
     */
    protected TopologyIconConfig iconConfig;

    /**
     * Content field label renderer.
     */
    private TopologyModelFieldContentRenderer tmfcr;

    /**
     * Graphics context that allows text fields to query their font attributes.
     */
    private Graphics graphicsContext;

    /**
     * The bounds (rectangle) of the iconConfig.
     */
    protected Rectangle2D bounds;

    /**
     * The bounds (rectangle) that the ModelDisplayObject should render
     * to while it is being resized.
     */
    protected Rectangle2D resizeBounds;

    /**
     * Highest integer for width at maximum zoom.
     */
    protected int maximumWidth = 0;

    /**
     * Lowest integer for width at minimum zoom.
     */
    protected int minimumWidth = 0;

    /**
     * Highest integer for height at maximum zoom.
     */
    protected int maximumHeight = 0;

    /**
     * Lowest integer for height at minimum zoom.
     */
    protected int minimumHeight = 0;

    /**
     * x coord of original Model.
     */
    protected int x_origin;

    /**
     * y coord of original Model.
     */
    protected int y_origin;

    /**
     * The location at which pipes are attached to the icon.
     */
    protected Point2D pipeConnection = new Point2D.Double(0.0, 0.0);

    /**
     * Centre of gravity point (from the iconConfig).
     */
    protected Point2D centerOfGravity = new Point2D.Double(-1.0, -1.0);

    /**
     * Offset of the components when the resize bounds extend above or left
     * of the current bounds during resize operations.
     */
    protected Point2D componentOffset = new Point2D.Double(0.0, 0.0);

    /**
     * User preference controls application of center of gravity.
     */
    protected boolean applyGravity = true;

    /**
     * A list of the four corner stretch points.
     */
    protected ArrayList stretchPointList = new ArrayList();

    /**
     * Model is selected - prepare to display stretch points.
     */
    protected boolean inSelectedState = false;

    /**
     * Base line weight used for placing the stretch points.
     */
    protected int lineWeight = 1;

    /**
     * Topo model's unique ID.
     */
    protected CsModelHandle uniqueID;

    /**
     * Icon config factory for the model's view.
     */
    protected IconConfigFactory iconConfigFactory = null;

    /**
     * Describes the shape the rendered renderer uses as it render's the 
     * model's label.
     */
    protected Shape topoLabelShape = null;

    /**
     * Class constructor ModelDisplayObject.
     * Stores information about drawn shape.
     *
     * @param topoDataModel Reference to the topology model data.
     * @param index Reference to model within the topology model data.
     * @param iconConfigFactory Reference to the factory to create/store the icon configs.
     * @param viewZoomScale The view's zoom scale.
     */
    public ModelDisplayObject(TopologyDataModel topoDataModel,
                              int index,
                              IconConfigFactory iconConfigFactory,
                              double viewZoomScale) {
        this(topoDataModel, index, iconConfigFactory, viewZoomScale, null);
    }

    /**
     * Class constructor ModelDisplayObject.
     * Stores information about drawn shape.
     *
     * @param topoDataModel Reference to the topology model data.
     * @param index Reference to model within the topology model data.
     * @param iconConfigFactory Reference to the factory to create/store the icon configs.
     * @param viewZoomScale The view's zoom scale.
     * @param g The view's graphics context.
     */
    public ModelDisplayObject(TopologyDataModel topoDataModel,
                              int index,
                              IconConfigFactory iconConfigFactory,
                              double viewZoomScale, Graphics g) {

        //keep a reference to the original model
        this.topoDataModel = topoDataModel;

        //assign factory from view.
        this.iconConfigFactory = iconConfigFactory;

        // create() gives a separate copy, so scaling it below does not change the caller's
        // context. Without a context, field labels are left out of the expanded bounds until
        // adjust() supplies one.
        if (g != null)
            // Keep a querable graphics reference so that the label renderer can
            // obtain font information (else check for Null Gx context in adjust() )
            graphicsContext = g.create();

        //create a field content renderer
        ClientApplicationContext appcxt = new ClientApplicationContext(
            "topo");
        tmfcr = new TopologyModelFieldContentRenderer(appcxt, null);
        iconConfig = null;
        bounds = null;

        // get a reference to the model
        topoModel = topoDataModel.getModel(index);

        //store model's unique id.
        uniqueID = topoModel.getModelHandle();

        // assign a reference to the current view zoom scale
        this.viewZoomScale = viewZoomScale;

        // -1.0 is the model's marker for "use the view scale". It is stored below as 1.0, which
        // update() and applyZoom() then treat as inheriting.
        modelZoomScale = topoModel.getZoomScale();

        // check if the models zoomscale is using global viewscale
        if (modelZoomScale == -1.0) {
            // Apply viewscale
            inheritZoomFromView = true;
            this.modelZoomScale = 1.0;
        }
        else {
            // Field extents are measured through this context, so it carries the model's own
            // scale.
            if (graphicsContext != null)
                ((Graphics2D)graphicsContext).scale(modelZoomScale,
                    modelZoomScale);
            // Apply modelscale
            inheritZoomFromView = false;
        }

        // update() always leaves bounds non-null: it falls back to a 100 by 100 box when no config
        // applies.
        update(iconConfigFactory);
        // The diameter is the larger side, truncated. For example, 40.7 by 30 gives 40.
        int diameter = -2;
        if (bounds != null) {
            diameter = (int)bounds.getWidth();
            if (diameter < bounds.getHeight())
                diameter = (int)bounds.getHeight();
        }
        topoModel.setDiameter(diameter);
    }

    /**
     * Returns a reference to the contained topologyModel.
     *
     * @return TopologyModel
     */
    public TopologyModel getTopologyModel() {
        return topoModel;
    }

    /**
     * Sets the contained topologyModel.
     *
     * @param newModel The new topology model.
     */
    public void setTopologyModel(TopologyModel newModel) {
        // iconConfig stays null until update() finds a config for the new model, and bounds are
        // not recomputed here.
        topoModel = newModel;
        uniqueID = (topoModel != null) ? topoModel.getModelHandle() : null;
        iconConfig = null;
    }

    /**
     * Returns a reference to the IconConfig object which describes how the model
     * is displayed.
     *
     * @return TopologyIconConfig of the current model.
     */
    public TopologyIconConfig getIconConfig() {
        return iconConfig;
    }

    /**
     * Sets the selected state to show the model is selected - this is done for drawing stretch
     * points if the model is ready for editing.
     *
     * @param state Whether the model is in the selected state or not.
     */
    public void setSelectedState(boolean state) {
        inSelectedState = state;

        //if the bounds are null, and stretchpointlist is filled, clear the points.
        if (!state || bounds == null) {
            stretchPointList.clear();
            resizeBounds = null;
        }
        else
            setStretchPoints();
    }

    /**
     * Line weight is key to the stretch points.  If a line is 2 pixels in
     * width, it may be more appropriate to stack the next object directly
     * on top of the prior one.  Thus offset the stretch points X pixels
     * towards the center of the icon.
     */
    public int getLineWeight() {
        int currentWeight = lineWeight;
        double aggrigateZoomScale = modelZoomScale * viewZoomScale;
        // The weight is returned in model units, so it stays at least about one pixel on screen.
        // For example, weight 1 at aggregate zoom 0.25 scales to 0, and the result is ceil(1 /
        // 0.25) = 4. An aggregate zoom of 0 makes 1 / 0.0 infinite, and the int cast gives
        // Integer.MAX_VALUE.
        int scaledWeight = (int)(lineWeight * aggrigateZoomScale);

        if (scaledWeight < 1) {

            // As Lineweight is scalled it potentially will tend to zero. As we cannot
            // render objects behind other objects we're going to have set a cap on the
            // minimum weight of the stretch point location offset therefore making all
            // objects of equal stretch point placement.
            currentWeight = (int)Math.ceil(1 / aggrigateZoomScale);

        }

        return currentWeight;
    }

    /**
     * Private method that sets stretchpoint information.  Defines stretchbox points (x and y)
     * locations and defines cursortype.
     */
    protected void setStretchPoints() {

        // Clear stretch points ready for adding.
        stretchPointList.clear();

        // Workout Line Weight
        int lineWeight = getLineWeight();

        double aggrigateZoomScale = modelZoomScale * viewZoomScale;

        // Work out the stretch box size in model units
        int edge = (int)Math.round((STRETCH_BOX_SIZE + 2) / viewZoomScale);

        // Calculate offset so that the stretch point rectangles appear right
        // on the edge so the user knows exactly where they are selecting.
        int leftOffset = (int)Math.ceil(1 / aggrigateZoomScale);

        // Calculate offset so that the stretch point rectangles appear right
        // on the edge so the user knows exactly where they are selecting.
        int rightOffset = (int)Math.ceil((1 / aggrigateZoomScale) +
            (edge / aggrigateZoomScale));

        // Points are relative to the bounds' top-left and sit inside it. For example, width 100
        // with edge 8 puts the NE box at x 92.
        int x = 0;
        int y = 0;

        // Now actually create the stretch point
        ModelDisplayObject.StretchPoint sp =
            new ModelDisplayObject.StretchPoint(x, y, edge, edge,
                                                Cursor.
                                                NW_RESIZE_CURSOR);
        stretchPointList.add(sp);

        // Do next corner.
        x = (int)(bounds.getWidth() - edge);
        y = 0;

        sp = new ModelDisplayObject.StretchPoint(x, y, edge, edge,
                                                 Cursor.
                                                 NE_RESIZE_CURSOR);
        stretchPointList.add(sp);

        // Do next corner.
        x = 0;
        y = (int)(bounds.getHeight() - edge);

        sp = new ModelDisplayObject.StretchPoint(x, y, edge, edge,
                                                 Cursor.
                                                 SW_RESIZE_CURSOR);
        stretchPointList.add(sp);

        // Do last corner.
        x = (int)(bounds.getWidth() - edge);
        y = (int)(bounds.getHeight() - edge);

        sp = new ModelDisplayObject.StretchPoint(x, y, edge, edge,
                                                 Cursor.
                                                 SE_RESIZE_CURSOR);
        stretchPointList.add(sp);
    }

    /**
     * Returns the list of stretch points.
     */
    public ArrayList getStretchPoints() {
        return stretchPointList;
    }

    /**
     * Determines if a point (tested against a ModelDisplayObject)is located
     * within the stretchPoint boxes.
     *
     * @param x X pixel coord of point to test against stretch points
     * @param y Y pixel coord of point to test against stretch points
     * @return whether the point lies in one of the stretchboxes.
     */
    public boolean inStretchBox(int x, int y) {
        boolean inStretchBox = false;

        for (int i = 0; i < stretchPointList.size(); i++) {

            // For each stretch point see if it contains the current x,y location
            // remembering to take into account the origin location which of course is
            // offset so we need to compensate when comparing location.
            ModelDisplayObject.StretchPoint pnt =
                (ModelDisplayObject.StretchPoint)stretchPointList.get(i);

            // Stretch points are stored relative to the bounds origin, so the test point is
            // translated into that frame. The int cast truncates toward zero. An empty list gives
            // false.
            if (pnt.contains((int)(x - bounds.getX()),
                             (int)(y - bounds.getY()))) {
                inStretchBox = true;
                break;
            }
        }

        return inStretchBox;
    }

    /**
     * Return the cursor type of the contained stretch points based on
     * a x, y coord.
     *
     * @param x X coord of cursor location.
     * @param y Y coord of cursor location.
     * @see Cursor
     */
    public int getCursorType(int x, int y) {
        int cursorType = Cursor.DEFAULT_CURSOR;

        // The first match wins in NW, NE, SW, SE order, which matters when bounds are smaller than
        // two edges and the boxes overlap. No hit, or no points, gives DEFAULT_CURSOR.
        for (int i = 0; i < stretchPointList.size(); i++) {

            // For each stretch point see if it contains the current x,y location
            // remembering to take into account the origin location which of course is
            // offset so we need to compensate when comparing location.
            ModelDisplayObject.StretchPoint pnt =
                (ModelDisplayObject.StretchPoint)stretchPointList.get(i);

            if (pnt.contains(x - bounds.getX(),
                             y - bounds.getY())) {
                cursorType = pnt.getCursorType();
                break;
            }
        }

        return cursorType;
    }

    /**
     * Update the model display object from the model's current mtype and mclass
     * attributes.
     *
     * @param iconConfigFactory The factory responsible for retrieving the model icon layout configuration.
     */
    public void update(IconConfigFactory iconConfigFactory) {

        // Ask model for mClass and mType attributes for compatability.
        Integer mType = (Integer)topoModel.getValueByAttrID(AttributeID.MTYPE_HANDLE);

        Integer mClass = (Integer)topoModel.getValueByAttrID(AttributeID.MODEL_CLASS);

        // A config is looked up only if at least one of the two attributes is present, and a
        // missing one counts as 0. With both absent, iconConfig, origin and gravity stay as they
        // were.
        if (mType != null || mClass != null) {

            int mtype = (mType != null) ? mType.intValue() : 0;
            int mclass = (mClass != null) ? mClass.intValue() : 0;

            // setup the icon configlist for this nodes mtype/mclass
            IconMode iconMode = (IconMode)topoModel.
                getValueByAttrID(75628555);

            // The stored modelZoomScale is 1.0 both when inheriting and when the model's own scale
            // is 1.0, and both cases use the view scale. Any other model scale is clamped to
            // [MIN_ZOOM, MAX_ZOOM], so 3.0 becomes 2.0. The view scale itself is passed unclamped.
            double zoomScale = modelZoomScale;
            if (zoomScale == 1.0)
                zoomScale = viewZoomScale;
            else if (zoomScale > MAX_ZOOM)
                zoomScale = MAX_ZOOM;
            else if (zoomScale < MIN_ZOOM)
                zoomScale = MIN_ZOOM;

            TopologyIconConfig tempIconConfig = null;
            if (iconMode != null && IconMode.OFF_PAGE.equals(iconMode))
                tempIconConfig = iconConfigFactory.getOffPageTopologyIconConfig(mclass, mtype, zoomScale);
            else
                tempIconConfig = iconConfigFactory.getOnPageTopologyIconConfig(mclass, mtype, zoomScale);

            // If we do find an icon config set the models iconConfig
            // object.  Even if the old mClass and mType are the same as the
            // the new mClass and mType the iconConfig may have changed
            // because of a change in the basic shape.  The check to set the
            // new iconConfig is therefore done even when the values of mtype
            // and mclass have not changed.
            if (tempIconConfig != null) {
                // A null result from the factory keeps the previous config rather than clearing
                // it.
                if (iconConfig != tempIconConfig)
                    iconConfig = tempIconConfig;
            }

            // Get the original location of the model from the model data
            x_origin = topoModel.getPosX();
            y_origin = topoModel.getPosY();

            if (iconConfig != null) {
                Point2D point = iconConfig.getCenterOfGravity();

                //if gravity has not been applied get this new gravity location
                if (point != null && applyGravity)
                    centerOfGravity = point;

            }

            // This runs after x_origin/y_origin are read above, because the zoomed bounds are
            // placed from them.
            applyZoom();

        }

        // If the bounds are still fairly edgy (null) then this model
        // probably has no class type/status icon associationed to it.
        if (bounds == null)
            bounds = new Rectangle(topoModel.getPosX() - 50,
                                   topoModel.getPosY() - 50, 100, 100);

        configurePipeConnection();

    }

    /**
     * Set the pipe attachment location point; falls back to the origin when
     * the icon config does not define one.
     */
    private void configurePipeConnection() {
        // With no config, the previous pipe location (initially 0, 0) is left unchanged.
        if (iconConfig != null) {
            Point2D point = iconConfig.getPipeConnectionLocation();

            if (point == null)
                pipeConnection.setLocation(x_origin, y_origin);
            else {
                Rectangle2D b = iconConfig.getBounds(x_origin, y_origin);
                double cX = b.getWidth() / 2;
                double cY = b.getHeight() / 2;

                // The configured point is in unscaled icon units from the icon's top-left. Its
                // offset from the icon centre is scaled by the model zoom and added to the origin.
                // For example, a 40x20 icon, point (30, 10) and zoom 2 give origin + (20, 0).
                double distX = ((point.getX() - cX) * modelZoomScale);
                double distY = ((point.getY() - cY) * modelZoomScale);

                pipeConnection.setLocation(x_origin + distX, y_origin + distY);
            }
        }
    }

    /**
     * Takes into account the boundaries of content fields (if user moves or
     * adjusts a field label) and returns the new resize bounds rectangle.
     *
     * @param x X coord of icons origin
     * @param y Y coord of icons origin
     */
    public Rectangle2D getExpandedBounds(int x, int y) {
        if (iconConfig == null)
            return null;

        Rectangle2D b = iconConfig.getBounds(x, y);
        double Xmax = b.getWidth();
        double Ymax = b.getHeight();

        // Each field label can widen or heighten the extent to its own x + width or y + height.
        // For example, a 40x40 icon with a field at y 42 and 12 high becomes 54 high. Only width
        // and height change, never the position.
        for (int i = 0; i < iconConfig.getComponentConfigCount(); i++) {
            AbstractIconCompConfig abstractIconConfig = iconConfig.
                getComponentConfig(i);
            if (abstractIconConfig instanceof FieldCompConfig) {
                // If the graphics context was not passed into the constructor
                // ignore the field config until adjust() supplies a "context"
                if (graphicsContext == null)
                    continue;

                FieldCompConfig fcc = (FieldCompConfig)abstractIconConfig;

                Dimension fieldExtent =
                    tmfcr.getFieldExtent(fcc, topoModel, graphicsContext);

                double width = fcc.getX() + fieldExtent.getWidth();
                double height = fcc.getY() + fieldExtent.getHeight();

                if (width > Xmax)
                    Xmax = width;

                if (height > Ymax)
                    Ymax = height;
            }
        }

        b.setRect(b.getX(), b.getY(), Xmax, Ymax);

        return b;
    }

    /**
     * When a view zooms in or out all contained displayobjects must call adjust to recalculate
     * their co-ordinates and record requirements etc.
     *
     * @param g Graphics context for ModelDisplayObject to create a graphics context clone
     *          for it's own purposes.
     */
    public void adjust(Graphics g) {
        // Replace the graphics context with a clone of the given one.
        if (graphicsContext != null)
            graphicsContext.dispose();
        graphicsContext = g.create();

        ((Graphics2D)graphicsContext).scale(modelZoomScale, modelZoomScale);

        // The bounds are recomputed so field extents are measured with the new context.
        update(iconConfigFactory);
    }

    /**
     * Returns a reference to the drawn displayObject's iconConfig bounds.
     */
    public Rectangle2D getBounds() {
        // When resizing the object "resizeBounds" will be changing
        // getBounds will return a temporarily changing size during
        // resize.
        if (resizeBounds != null)
            if (resizeBounds.getWidth() > bounds.getWidth())
                return resizeBounds;
            else
                return bounds;
        else
            return bounds;
    }

    /**
     * Returns the original bounds for the icon described after any adjust changes
     * Only available from IconConfig object, else null.
     */
    public Rectangle2D getOriginalBounds() {
        if (iconConfig != null)
            return iconConfig.getBounds(x_origin, y_origin);
        else
            return null;
    }

    /**
     * Sets the displayobjects bounds to the given rectangle.
     *
     * @param annotationBounds The new Icon bounds.
     */
    public void setBounds(Rectangle2D annotationBounds) {
        bounds = annotationBounds;
        // The stretch points are rebuilt whether or not the object is selected, and a null
        // rectangle cannot be passed here.
        setStretchPoints();
    }

    /**
     * Sets the original resize bounds to the given rectangle.
     *
     * @param b The new resize bounds.
     */
    public void setResizeBounds(Rectangle2D b) {

        // When the new bounds extend above or left of the current bounds,
        // remember by how much in the component offset.

        double offsetX = 0;
        double offsetY = 0;

        double aggZoom = modelZoomScale * viewZoomScale;

        // An offset is recorded only when the resize box grows above or left. For example, bounds
        // x 100 and box x 90 give offsetX 10. A null box resets the offset to (0, 0) and ends the
        // resize.
        if (b != null && bounds != null) {
            if (b.getX() < bounds.getX())
                offsetX = bounds.getX() - b.getX();

            if (b.getY() < bounds.getY())
                offsetY = bounds.getY() - b.getY();
        }

        // The offset is rounded to whole units.
        componentOffset.setLocation(Math.round(offsetX), Math.round(offsetY));

        resizeBounds = b;

    }

    /**
     * Returns the resize bounds if they exist, else returns the normal icon bounds.
     *
     * @return the resize shapes bounds if the resize shape exists
     * else the normal shapes bounds.
     */
    public Rectangle2D getResizeBounds() {
        if (resizeBounds != null)
            return resizeBounds;
        else
            return bounds;
    }

    /**
     * Tests if a specified point is within the drawable object or stretch boundary
     * if in selected state.
     *
     * @param x X pixel coord (java.awt.Point that describes the cursor location).
     * @param y Y pixel coord (java.awt.Point that describes the cursor location).
     * @return whether the point lies on the drawn object or is in the stretch box area.
     */
    public boolean contains(double x, double y) {
        Shape shape = null;
        boolean doesContain = false;

        // A model with its own zoom is hit-tested against the scaled shape, and otherwise against
        // the unscaled one, in both cases relative to the bounds origin.
        if (!inheritZoomFromView && iconConfig != null)
            shape = iconConfig.getScaledBGShape();
        else
            shape = getShape();

        if (shape != null) {
            // A stretch box counts as inside so a corner can be grabbed beyond the shape's
            // outline. Without a shape, nothing is inside.
            if (inStretchBox((int)x, (int)y))
                doesContain = true;
            else if (shape.contains(x -
                                    bounds.getX(), y - bounds.getY()))
                doesContain = true;
        }

        return doesContain;
    }

    /**
     * Test to see if an area (or a point - w & h passed in as 1,1) intersects
     * with the drawable shape representation and / or the label shape. If a point is passed
     * in the method will reurn as the same as the contains method.
     */
    public boolean intersects(Rectangle2D r) {
        // The label area counts as part of the object for area selection.
        return getBounds().intersects(r)
            || (topoLabelShape != null && topoLabelShape.intersects(r));
    }

    /**
     * Returns the class of the renderer that registers the model for rendering.
     *
     * @return The model renderer.
     */
    public Class getRendererRegClass() {
        return ModelDisplayObject.class;
    }

    /**
     * Returns a reference to the drawn displayObject's shape.
     */
    public Shape getShape() {
        return iconConfig != null ? iconConfig.getBGShape() : null;
    }

    /**
     * The ModelDisplayObject itself holds the shape, so there is nothing to set.
     */
    public void setShape(Shape modelShape) {
    }

    /**
     * Returns the original x coord of the drawable shape.
     */
    public int getX() {
        return x_origin;
    }

    /**
     * Returns the original y coord of the drawable shape.
     */
    public int getY() {
        return y_origin;
    }

    /**
     * Sets the drawable shape's location to the given x and y coords.
     *
     * @param x The new x location.
     * @param y The new y location.
     */
    public void setLocation(int x, int y) {
        x_origin = x;
        y_origin = y;

        if (bounds != null && iconConfig != null) {
            int new_x = 0;
            int new_y = 0;
            int width = 0;
            int height = 0;

            Rectangle2D origBounds = iconConfig.getBounds(x_origin, y_origin);

            // do not include components in the bounds adjustment
            width = (int)(origBounds.getWidth() * modelZoomScale);
            height = (int)(origBounds.getHeight() * modelZoomScale);

            if (applyGravity && centerOfGravity != null &&
                centerOfGravity.getX() != -1.0 &&
                centerOfGravity.getY() != -1.0) {

                int centerOfGravityX = (int)((width / 2) -
                    (centerOfGravity.getX() * modelZoomScale));
                int centerOfGravityY = (int)((height / 2) -
                    (centerOfGravity.getY() * modelZoomScale));


                // normal bounds are relative to icon origin
                new_x = x + centerOfGravityX;

                // but make sure that shapes do not render off top
                // and left edges of view!
                if (new_x < 0) {
                    new_x = centerOfGravityX;
                    x_origin = (int)Math.ceil(width/2.0);
                }

                new_y = y + centerOfGravityY;
                if (new_y < 0) {
                    new_y = centerOfGravityY;
                    y_origin = (int)Math.ceil(height/2.0);
                }

                bounds.setFrame(new_x, new_y, width, height);

                // Tell the topology model where the new origin point is.  Even
                // though margins may be at the top and left (negaive values for
                // centre of gravity), the actual origin of the object is
                // indicated with the setPosition call.
                topoModel.setPosition(x, y);

            }
            else {
                // Without gravity the icon is centred on the point, using integer halving. For
                // example, width 40 at x = 10 gives -10, which is pinned to 0 with x_origin 20.
                new_x = x - (width / 2);
                if (new_x < 0) {
                    new_x = 0;
                    x_origin = (int)Math.ceil(width/2.0);
                }

                new_y = y - (height / 2);
                if (new_y < 0) {
                    new_y = 0;
                    y_origin = (int)Math.ceil(height/2.0);
                }

                bounds.setFrame(new_x, new_y, width, height);

                // Tell the topology model where the new origin point is
                topoModel.setPosition(x, y);
            }
        }

        // applyZoom() rebuilds bounds from the expanded extent at the current origin and may shift
        // x_origin/y_origin again, so it must run before the pipe location is worked out.
        applyZoom();

        configurePipeConnection();
    }

    /**
     * Pipes are attached to the icon dynamically.
     *
     * @return the X,Y location of the point where the line is attached
     */
    public Point2D getPipeConnectionLocation() {
        return pipeConnection;
    }

    /**
     * Returns the model's own zoom scale, limited to the permitted range.
     *
     * @return double value of the model's zoom scale.
     */
    public double getZoomScale() {
        double zoom = modelZoomScale;

        // Returns 1.0 while inheriting from the view.
        if (zoom > MAX_ZOOM)
            zoom = MAX_ZOOM;
        else if (zoom < MIN_ZOOM)
            zoom = MIN_ZOOM;

        return zoom;
    }

    /**
     * Self zoom scaling of the displayobject.  This zooms the icon not the view.
     */
    public void setZoomScale(double z) {

        if (z != modelZoomScale) {
            modelZoomScale = z;
            // A scale of exactly 1.0 is written to the model as -1.0, the inherit marker, so the
            // view's zoom applies again. Any other value fixes the model's own scale.
            if (modelZoomScale != 1.0) {
                inheritZoomFromView = false;
                topoModel.setZoomScale(z);
            }
            else {
                inheritZoomFromView = true;
                topoModel.setZoomScale(-1.0);
            }
            update(iconConfigFactory);
        }

        // Outside a resize, applyZoom() inside update() already rebuilds the stretch points
        // whenever a config exists. This covers an unchanged scale during a resize.
        if (inSelectedState && resizeBounds != null)
            setStretchPoints();
    }

    /**
     * Tell model display object that the view is zooming.
     *
     * @param z The new view zoom scale.
     */
    public void setViewZoomScale(double z) {
        viewZoomScale = z;
        // The bounds are recomputed even when the scale is unchanged.
        update(iconConfigFactory);
    }

    /**
     * Scale the drawable shape to adjust to any zoom currently implemented in
     * the parent container.
     */
    public void applyZoom() {

        if (iconConfig != null) {

            Rectangle2D expandedBounds =
                getExpandedBounds(x_origin, y_origin);

            // This is be original bounds from the iconConfig.
            Rectangle2D origBounds = iconConfig.getBounds(x_origin, y_origin);

            double zoom;
            double width;
            double height;
            double center_x;
            double center_y;
            double origWidth;
            double origHeight;
            double new_x;
            double new_y;

            // These limits come from the expanded extent. For example, a width of 60 gives a
            // maximum of 120 and a minimum of 3.
            maximumWidth = (int)(expandedBounds.getWidth() * MAX_ZOOM);
            minimumWidth = (int)(expandedBounds.getWidth() * MIN_ZOOM);
            maximumHeight = (int)(expandedBounds.getHeight() * MAX_ZOOM);
            minimumHeight = (int)(expandedBounds.getHeight() * MIN_ZOOM);

            zoom = modelZoomScale;

            if (zoom > MAX_ZOOM)
                zoom = MAX_ZOOM;
            else if (zoom < MIN_ZOOM)
                zoom = MIN_ZOOM;

            // this is worked out from the "include components" rectangle.
            width = expandedBounds.getWidth();
            height = expandedBounds.getHeight();

            // this is the origin point, and needs to be "moved" when gravity is involved.
            new_x = expandedBounds.getX();
            new_y = expandedBounds.getY();

            // The model has its own zoom. The icon is re-centred on the centre of the unscaled
            // config bounds. For example, config x 80 and width 40 at zoom 2 give centre 100 and
            // new_x 100 - 40 = 60.
            if (!inheritZoomFromView) {

                // if the model has called setZoomScale it must be applied
                // to the icon, else using viewZoomScale.

                // zoom without components (fields/labels) as these do not scale with the model
                origWidth = origBounds.getWidth() * zoom;
                origHeight = origBounds.getHeight() * zoom;

                // Because we want to keep the center of the icon, not
                // the actual bounds centered at the location, find the center of the
                // zoomed shape.
                center_x = origBounds.getX() +
                    (origBounds.getWidth() / 2);
                center_y = origBounds.getY() +
                    (origBounds.getHeight() / 2);

                new_x = center_x - (origWidth / 2);
                new_y = center_y - (origHeight / 2);

                if (applyGravity && centerOfGravity != null &&
                    centerOfGravity.getX() != -1.0 &&
                    centerOfGravity.getY() != -1.0) {
                    double gravityX = (origBounds.getWidth() *
                        modelZoomScale) / 2.0 -
                        (centerOfGravity.getX() * modelZoomScale);

                    double gravityY = (origBounds.getHeight() *
                        modelZoomScale) / 2.0 -
                        (centerOfGravity.getY() * modelZoomScale);

                    new_x = new_x + gravityX;
                    new_y = new_y + gravityY;
                }
            }
            else {
                if (applyGravity && centerOfGravity != null &&
                    centerOfGravity.getX() != -1.0 &&
                    centerOfGravity.getY() != -1.0) {
                    double gravityX = (origBounds.getWidth() / 2) -
                        centerOfGravity.getX();

                    double gravityY = (origBounds.getHeight() / 2) -
                        centerOfGravity.getY();

                    new_x = new_x + gravityX;
                    new_y = new_y + gravityY;

                }
            }

            // Check for boundaries before scaling shape
            final double min = 0;
            if (new_x < min) {
                x_origin = x_origin - (int)new_x;
                new_x = 0;
            }
            if (new_y < 0) {
                y_origin = y_origin - (int)new_y;
                new_y = 0;
            }

            // The size scales the expanded extent, which includes field labels, while the position
            // was worked out from the icon alone.
            expandedBounds.setRect(new_x, new_y,
                                   width * zoom,
                                   height * zoom);


            // Set the bounds shape.
            bounds = expandedBounds;

            if (inSelectedState)
                setStretchPoints();

            int diameter = -1;
            if (bounds != null) {
                diameter = (int)bounds.getWidth();
                if (diameter < bounds.getHeight())
                    diameter = (int)bounds.getHeight();
            }
            topoModel.setDiameter(diameter);
        }
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    /**
     * Returns a reference to the parent topologyDataModel.
     *
     * @return the parent topology data model.
     */
    public TopologyDataModel getDataModel() {
        return topoDataModel;
    }

    /**
     * Returns the model's unique ID (CsModelHandle).
     *
     * @return the model's unique ID
     *
     * @see CsModelHandle
     */
    public Object getUniqueID() {
        return uniqueID;
    }

    /**
     * Returns the shape that describs the object being rendered..
     *
     * @return shape of the model whos text field has been drawn.
     * */
    public Shape getTopoLabelShape() {
        return topoLabelShape;
    }

    /**
     * Sets the shape that describs the object being rendered.
     *
     * @param shp The shape to be set.
     */
    public void setTopoLabelShape(Shape shp) {
        topoLabelShape = shp;
    }

    /**
     * Sets the applyCentreOfGravity flag which determines if an object should be
     * drawn with it's centreOfGravity point.
     *
     * @param applyGravity Apply gravity flag state.
     */
    public void applyCenterOfGravity(boolean applyGravity) {
        this.applyGravity = applyGravity;

        // Switching gravity off forgets the point. Switching it on re-reads the point from the
        // config.
        if (!applyGravity)
            centerOfGravity = new Point2D.Double( -1, -1);
        else
            update(iconConfigFactory);

    }

    /**
     * Returns the component offset point.
     */
    public Point2D getComponentOffset() {
        return this.componentOffset;
    }

    /**
     * Scales the maximum iconConfig to fit within the components bounding rectangle.
     */
    public void scaleToBounds() {
        // Without an icon config there is no icon to scale (nothing is drawn), so the resize
        // leaves the default bounds as they are.
        if (resizeBounds != null && iconConfig != null) {
            double scaleRequired = 1;
            Rectangle2D oldbounds = getExpandedBounds( (int)(bounds.getX() + (bounds.getWidth() / 2)),
                                                      (int)(bounds.getY() + (bounds.getHeight() / 2)));
            double oldWidth = oldbounds.getWidth();
            double oldHeight = oldbounds.getHeight();

            // The smaller of the two ratios is taken so the icon fits both sides of the resize box
            // and keeps its aspect ratio. For example, old 50x40 into 100x60 gives 2.0 and 1.5, so
            // 1.5 is used. This needs an icon config, since getExpandedBounds() returns null
            // without one.
            double scaleRequiredX = resizeBounds.getWidth() / oldWidth;
            double scaleRequiredY = resizeBounds.getHeight() / oldHeight;


            if (scaleRequiredX < scaleRequiredY)
                scaleRequired = scaleRequiredX;
            else
                scaleRequired = scaleRequiredY;


            // The bounds are now taken from the resize box, so no component offset remains.
            componentOffset.setLocation(0, 0);

            bounds.setRect((int)resizeBounds.getX(),
                           (int)resizeBounds.getY(),
                           (int)resizeBounds.getWidth(),
                           (int)resizeBounds.getHeight());


            Rectangle2D oldBounds = iconConfig.getBounds(x_origin, y_origin);

            // The new origin is the centre of the unscaled icon scaled by the chosen factor. For
            // example, resize x 200, icon width 40 and scale 1.5 give x 230. setLocation() runs
            // with the old model zoom, and setZoomScale() then recomputes everything with the new
            // one.
            setLocation( (int)(resizeBounds.getX() +
                               ( (oldBounds.getWidth() * scaleRequired) / 2)),
                        (int)(resizeBounds.getY() +
                              ( (oldBounds.getHeight() * scaleRequired) / 2)));
            setZoomScale(scaleRequired);

        }
    }

    /**
     * Uses uniqueIDs to determine if models are the same.
     */
    public boolean equals(ModelDisplayObject mdo) {
        CsModelHandle mh = null;
        CsModelHandle mh_this = null;

        boolean isEqual = false;
        // Equality depends only on the model handle, so two display objects for the same model are
        // equal. A null argument gives false.
        if (mdo != null) {
            mh = (CsModelHandle)mdo.getUniqueID();
            mh_this = uniqueID;

            if (mh.equals(mh_this))
                isEqual = true;
        }

        return isEqual;
    }

    /**
     * Return the hashcode for the model display object.
     *
     * @return the hashcode for the model display object.
     */
    public int hashCode() {
        // This is consistent with equals() because both use uniqueID.
        return uniqueID.hashCode();
    }

    /**
     * Returns the equals for the model display object.
     *
     * @return the equals for the model display object.
     */
    public boolean equals(Object o) {
        return (o instanceof ModelDisplayObject)
            ? equals( (ModelDisplayObject)o) : false;
    }

    /**
     * A string representation for the model display object.
     *
     * @return a string representation for the model display object.
     */
    public String toString() {
        return topoModel != null ? topoModel.toString() : "NULL";
    }

    /**
     * Corner rectangle locations relative to the icon's bounds.
     */
    protected class StretchPoint extends Rectangle {

        /**
         * Unique serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * CursorType is the Cursor Type that will
         * be associated with that area of the model.
         */
        public int cursorType;


        /**
         * Class constructor for the contained StretchPoint class.
         * Invokes the Rectangle super class with x,y,width,height
         * to make up the black boundary box around the model once
         * it is selected.
         *
         * @param x X pixel coord of x position relative to icon origin
         * @param y Y pixel coord of y position relative to icon origin
         * @param w width of the stretch box
         * @param h height of the stretch box
         * @param cursor specify the cursor type
         */
        public StretchPoint(int x, int y, int w, int h, int cursor) {
            // x and y are relative to the owning object's bounds origin, not view coordinates.
            super(x, y, w, h);
            cursorType = cursor;
        }

        public int getCursorType() {
            return cursorType;
        }
    }
}
