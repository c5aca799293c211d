/*
 * Fixed set of three shared Side instances with codes 0, 1 and 2. The private constructor means
 * only these constants are built in code, and readResolve maps deserialized copies back to them.
 */
package com.rendato.spectrum.app.topo.common.relation;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class Side implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int _EITHER_SIDE = 0;
	public static final Side EITHER_SIDE = new Side(_EITHER_SIDE);
	public static final int _LEFT_SIDE = 1;
	public static final Side LEFT_SIDE = new Side(_LEFT_SIDE);
	public static final int _RIGHT_SIDE = 2;
	public static final Side RIGHT_SIDE = new Side(_RIGHT_SIDE);

	private int side;
	
	public static Side fromInt(int side) {
		// Any code other than 1 or 2 falls back to EITHER_SIDE, so fromInt(7) returns EITHER_SIDE.
		Side s = EITHER_SIDE;
		if (side == _LEFT_SIDE) {
			s = LEFT_SIDE;
		}
		else if (side == _RIGHT_SIDE) {
			s = RIGHT_SIDE;
		}
		return s;
	}

	private Side(int side) {
		this.side = side;
	}
	
	public int getSide() {
		return side;
	}

    public int hashCode() {
        return side;
    }

    /**
     * Compares codes, not identity, so two instances with the same code are equal even if they are
     * different objects.
     */
    public boolean equals(Object o) {
        return o instanceof Side
        	&& ((Side)o).getSide() == getSide();
    }
    
    public String toString() {
    	String str = "EITHER_SIDE";
    	if (side == _LEFT_SIDE) {
    		str = "LEFT_SIDE";
    	}
    	else if (side == _RIGHT_SIDE) {
    		str = "RIGHT_SIDE";
    	}
    	return str;
    }
	
    // Keep the shared constants unique after deserialization
    private Object readResolve() throws ObjectStreamException {
    	// Returning the shared constant for the stored code lets == comparisons on sides keep
    	// working.
    	return fromInt(side);
    }
}
