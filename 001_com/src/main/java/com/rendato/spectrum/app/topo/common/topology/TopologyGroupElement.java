package com.rendato.spectrum.app.topo.common.topology;

import java.io.Serializable;

/**
 * TopologyGroupElement is a holder of either 
 * 1. Map annotations and every annotation has an ID that is unique  only within the map
 * or  2. topology map icons (with model handle as the ID)
 * This object will be passed around, so it should be serializable.
 */
public class TopologyGroupElement implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Package-private so TopologyGroup reads it directly. TopologyGroup casts ICON handles to
     * CsModelHandle and ANNOTATION handles to Integer.
     */
    Object handle = null;
    public final static int ICON = 1;
    public final static int ANNOTATION = 2;
    /**
     * Should be ICON or ANNOTATION. The constructor does not check it, and toString labels any
     * other value as ANNOTATION.
     */
    int type;
    
    public TopologyGroupElement(Object handle, int type)
    {
		this.handle = handle;
		this.type = type;
    }

    public int getType()
    {
		return type;
    }
    
    public Object getHandle()
    {
		return handle;
    }

    public void setHandle(Object h)
    {
		handle = h;
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        if( type == ICON ) {
            buf.append("    ICON  mh = ");
        } else {
            buf.append("    ANNOTATION index = ");
        }
        buf.append(handle);
        buf.append("\n");

        return buf.toString();
    }

}
