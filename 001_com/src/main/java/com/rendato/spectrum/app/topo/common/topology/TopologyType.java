/*
 * Type-safe constants for a topology kind: NEIGHBOR, TOPOLOGICAL, ORG_LOC or UNDEFINED, each
 * identified by its string. equals compares that string, and readResolve returns the matching
 * static instance after deserialization and throws InvalidObjectException for an unknown string,
 * so received values are the same four objects.
 */
package com.rendato.spectrum.app.topo.common.topology;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class TopologyType implements Serializable
{
	private static final long serialVersionUID = 1L;
    private String type;
    
    private TopologyType(String t) {
        type = t;
    }

    public String toString() {
        return type;
    }

    public boolean equals(Object obj) {
        return (obj instanceof TopologyType) &&
            ((TopologyType)obj).type.equals(type);
    }

    private Object readResolve() throws ObjectStreamException
    {
	Object obj = null;

	// The branches must cover every static constant below. Adding a constant without a branch
	// makes its deserialization throw.
	if (type.equals(NEIGHBOR.type))
	    obj = NEIGHBOR;
	else if (type.equals(TOPOLOGICAL.type))
	    obj = TOPOLOGICAL;
	else if (type.equals(ORG_LOC.type))
	    obj = ORG_LOC;
	else if (type.equals(UNDEFINED.type))
	    obj = UNDEFINED;
	else
	    throw new InvalidObjectException("Invalid type");

	return obj;
    }

    /**
     * The strings here are what readResolve matches against, so renaming one changes which
     * serialized data is accepted.
     */
    public static final TopologyType NEIGHBOR    = new TopologyType("NEIGHBOR");
    public static final TopologyType TOPOLOGICAL = new TopologyType("TOPOLOGICAL");
    public static final TopologyType ORG_LOC = new TopologyType("ORG_LOC");
    public static final TopologyType UNDEFINED   = new TopologyType("UNDEFINED");
	
}

/*
 Local Variables:
 Mode: jde
 End:
*/
