/*
 * Type-safe constant for an icon's mode (on-page, off-page or undefined), each identified by its
 * string. readResolve maps a deserialized object back to the static instance with the same string,
 * so identity comparison keeps working after transfer.
 */
package com.rendato.spectrum.app.topo.common.topology;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class IconMode implements Serializable
{
    private static final long serialVersionUID = 1L;
 
	public static final int ICON_MODE = 0x0482000B;
	
	private String mode;
	
	private IconMode(String m) {
		mode = m;
	}
   	
	@Override
	public String toString() {
		return mode;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof IconMode) && ((IconMode)obj).mode.equals(mode);
	}
	
	private Object readResolve() throws ObjectStreamException
	{
		Object obj = null;
		
		// A mode string that matches none of the three constants rejects the stream with
		// InvalidObjectException.
		if (mode.equals(ON_PAGE.mode))
			obj = ON_PAGE;
		else if (mode.equals(OFF_PAGE.mode))
			obj = OFF_PAGE;
		else if (mode.equals(UNDEFINED.mode))
			obj = UNDEFINED;
		else
			throw new InvalidObjectException("Invalid type");
		
		return obj;
	}
	
	public static final IconMode ON_PAGE = new IconMode("on-page");
	public static final IconMode OFF_PAGE = new IconMode("off-page");
	public static final IconMode UNDEFINED = new IconMode("undefined");
}
