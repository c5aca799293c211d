package com.rendato.spectrum.app.swing;

/**
 * This interface is common parameters used by drop shadow implementations.
 */
public interface DropShadowParams
{
    /** Line width of the rectangle where panel content is shown. */
    public static final int s_iLineWidth = 0;
    
    /** Size of drop shadow */
    public static final int s_iShadowSize = 5;
    
    /** Padding around the component that provides separation between edge and panel content. */
    public static final int s_iPadSize = 2;
    
    /** Amount subtracted from the width and height when filling the background behind the shadow border. */
    public static final int s_iFillAdjust = s_iShadowSize + s_iLineWidth + s_iPadSize;
}
