/*
 * Impact levels from OPERATIONAL to UNKNOWN; fromOrdinal maps an index back, printing an error and
 * returning null when out of range, e.g. 6 or -1.
 */
package com.rendato.spectrum.app.topo.common.relation;

public enum ImpactType {
    OPERATIONAL,
    SLIGHTLY_DEGRADED,
    MODERATELY_DEGRADED,
    SEVERLY_DEGRADED,
    DOWN,
    UNKNOWN;

    public static ImpactType fromOrdinal(int ord)
    {
		try
		{
	    	return values()[ord];
		}
		catch (ArrayIndexOutOfBoundsException ex)
		{
		    System.out.println("ERROR in ImpactType.fromOrdinal: invalid ordinal: " + ord);
		    return null;
		}
    }
}
