package com.rendato.spectrum.app.topo.common.topology;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * The TopologyModel class provide abstraction to both Topology
 * on-page and off-page information as well as coordinate system transforms 
 * to the caller.
 *
 */
public interface TopologyModel extends Cloneable
{	
    public double getZoomScale();
    
    public void setZoomScale(double s);
    
    public int getPosX();
    
    public int getPosY();
    
    public void setDiameter(int d);
    
    public int getDiameter();
    
    public void setPosition(int x, int y);
    
    /**
     * Values are untyped, so callers cast to whatever each attribute holds.
     */
    public Object getValueByAttrID(int attrID);
    
    public void setValueByAttrID(int attrID, Object value);
    
    public CsModelHandle getModelHandle();
    
    /**
     * Declared public because Object.clone is protected, so callers can copy through the
     * interface.
     */
    public Object clone();
	
}
