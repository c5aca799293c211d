/*
 * Window-bus query passing a model handle and a selected-path-only flag to each
 * GetTreePathsListener, and returning the TreePath array that listener gives. JumpToLocationMenu
 * sends it with the flag left false.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.EventListener;

/**
 * message for getting a array of expansion paths for the selected node's topology path
 * 
 * 
 */
public class GetTreePathsMessage implements WindowMessage
{
    private CsModelHandle targetMH;
    /**
     * Defaults to false, so the one-argument constructor asks for all paths rather than only the
     * selected one.
     */
    private boolean onlySelectedPath = false;
    
    public GetTreePathsMessage(CsModelHandle targetMH)
    {
        this.targetMH = targetMH;
    }
    
    public GetTreePathsMessage(CsModelHandle targetMH, boolean onlySelectedPath)
    {
        this.targetMH = targetMH;
        this.onlySelectedPath = onlySelectedPath;
    }
    
    public void setOnlySelectedPath(boolean onlySelectedPath) 
    {
    	this.onlySelectedPath = onlySelectedPath;
    }
    
    public void setTargetMH(CsModelHandle targetMH) 
    {
    	this.targetMH = targetMH;
    }
    
    public Object fireMessage(EventListener l)
    {
        // A null handle makes every listener answer null.
        if (targetMH != null && l instanceof GetTreePathsListener)
            return ((GetTreePathsListener)l).getTreePaths(targetMH, onlySelectedPath);
        else
            return null;
    }
}
