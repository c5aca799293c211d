/*
 * Sends image-lookup debug output to DebugLog under one module name, which is registered when the
 * class first loads.
 */
package com.rendato.spectrum.app.swing.image;

import com.rendato.util.log.DebugLog;

public  class  ImageDebug {
    public  static    String     DEBUG_MODULE_NAME = "ImagePackage";
    static {

        DebugLog.addModule( DEBUG_MODULE_NAME, "SWING_IMAGES", "Image Lookup", false );
    }

    /**
     * True only if DebugLog.DEBUG_MIN and this module's own switch are both set.
     */
    public static final boolean debugOn () {
      return ( DebugLog.DEBUG_MIN && DebugLog.debugOn( DEBUG_MODULE_NAME ) );
    }

    public static final void    log( String message ) {
      DebugLog.log( DEBUG_MODULE_NAME, message );
    }
}
