package com.rendato.spectrum.app.topo.common.topology;

/**
 * The TopologyAnnotation class provide abstraction to SVG annotations 
 * on topology maps as well as coordinate system transforms 
 * to the caller.
 *
 */
public interface TopologyAnnotation extends Cloneable
{
	/**
	 * Returns one of the AnnotationType constants.
	 */
	public AnnotationType getType();
    
    public String getFgColor();
    
    public String getBgColor();
    
    public double getZoomScale();
    
    public void setZoomScale(double s);
    
    /**
     * Get the x coordinate of the position of this topology annotation 
     * relative to that of its parent topoGroup.
     */
    public int getPosX();
    
    /**
     * Y counterpart of getPosX, also measured relative to the parent topoGroup.
     */
    public int getPosY();
    
    /**
     * Set the position of this topology group annotation relative to  
     * its parent topoGroup.
     */
    public void setPosition(int x, int y);
    
    /**
     * Adjust the position of this object following a layout change
     * 
     * @param dx x-offset
     * @param dy y-offset
     */
    public void adjustPosition(int dx, int dy);
    
    /**
     * Declared public because Object.clone is protected, so callers can copy through the
     * interface.
     */
    public Object clone();
    
    /**
     * Compute the bounds of this topology map object.
     */
    public void determineBounds();
    
    /**
     * Returns the position of the northern most edge of this object.
     */
    public int getNorthernMost();
    
    /**
     * Returns the position of the southern most edge of this object.
     */
    public int getSouthernMost();
    
    /**
     * Returns the position of the western most edge of this object.
     */
    public int getWesternMost();
    
    /**
     * Returns the position of the eastern most edge of this object.
     */
    public int getEasternMost();
    
    /**
     * Set the SVG handle of the object.
     * 
     * @param handle  SVG handle of the object
     */
    public void setHandle(int handle);
    
    public int getHandle();
	
}
