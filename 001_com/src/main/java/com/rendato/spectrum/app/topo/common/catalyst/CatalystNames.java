package com.rendato.spectrum.app.topo.common.catalyst;

/**
 * Interface to hold module constants for the Catalyst integration
 *
 */
public interface CatalystNames 
{
    // The debug module name, abbreviation and description.
    public final static String DEBUG_MODULE_NAME = "com.rendato.spectrum.app.topo.common.catalyst";
    /**
     * The short tag and readable description go with DEBUG_MODULE_NAME, which equals this package
     * name.
     */
    public final static String DEBUG_MODULE_ABBR = "CATALYST";
    public final static String DEBUG_MODULE_DESC = "Catalyst Integration";
}
