package com.rendato.spectrum.app.topo.client.topology;

import java.awt.geom.Rectangle2D;

/**
 * The interface for an item in the Topology app that can exist in the
 * Topology display area.
 */
public interface TopologyDisplayObject
{
        /**
         * Gets the current rectangular bounds of this object in the Topology
         * background, as modified by the current scale transform.
         *
         * @return The scaled bounding rectangle in the background.
         */
    public Rectangle2D getBounds();

        /**
         * Checks whether a point is contained in this object, excluding zoom
         * scale and view location transforms.
         *
         * @param pointX The x coordinate of the point in world space.
         * @param pointY The y coordinate of the point in world space.
         * @return True if the point is contained in this object, False if not.
         */
    public boolean contains(double pointX, double pointY);

        /**
         * Checks whether a rectangle intersects any part of this object,
         * excluding zoom level and view location transforms.
         *
         * @param bounds The rectangle to check in world space.
         * @return True if the rectangle intersects this object, False if not.
         */
    public boolean intersects(Rectangle2D bounds);

        /**
         * Gets the current renderer to use to draw this object.
         *
         * @return The renderer to use to draw the object.
         */
    public Class getRendererRegClass();

        /**
         * Gets the current x location of this object, does not include any
         * scale or transform information.
         *
         * @return The current x coordinate of the object in world space.
         */
    public int getX();

        /**
         * Gets the current y location of this object, does not include any
         * scale or transform information.
         *
         * @return The current y coordinate of the object in world space.
         */
    public int getY();
    

        /**
         * Sets the location coordinates of this object.  Sets the world space
         * locations of the object.
         *
         * @param x The x coordinate to set the object to in world space.
         * @param y The y coordinate to set the object to in world space.
         */
    public void setLocation(int x, int y);

        /**
         * Gets the current scale to zoom at.  Returns the last set zoom scale
         * value.  This value can be used to determine what zoom level an item
         * requires.
         *
         * @return The current zoom scale value being used.
         */
    public double getZoomScale();
    
        /**
         * Sets the scale factor to zoom in/out at.  This value is generally
         * calculated by the zoom model.  This functions as a flag for an object
         * to update its cached view locations to match view scale and
         * background information.
         *
         * @param zoom The factor to set the zoom to.
         */
    public void setZoomScale(double zoom);

        /**
         * Version of {@link #setZoomScale} but called by the view with the
         * current zoom scale value.  Called when a different view zoom level
         * is selected.
         *
         * @param zoom The current view zoom value.
         */
    public void setViewZoomScale(double zoom);

        /**
         * Gets the TopologyDataModel that this object represents.
         * This function should return null if the item is not linked
         * to a discovered entity in the Topology system.
         *
         * @return The TopologyDataModel represented by this object or null if not linked to an entity
         */
    public TopologyDataModel getDataModel();

    /**
     * Gets a unique identifier for this object against other similar
     * objects that it may be compared with.  Called when creating a
     * cache key to associate this object with.
     *
     * @return A unique identifier for this object.
     */
    public Object getUniqueID();

}
