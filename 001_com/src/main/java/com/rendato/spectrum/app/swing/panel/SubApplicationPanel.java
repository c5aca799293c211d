package com.rendato.spectrum.app.swing.panel;

/**
 * Marker interface for sub-application panels.
 * 
 */

public interface SubApplicationPanel
{
    // Empty
}
