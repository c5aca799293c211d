package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.render.RenderContext;

import javax.swing.Icon;

/**
 * Interface definition for config that provides dynamically calculated 
 * cell icons as a result of evaluating attributes in a RenderContext.
 */
public interface CellIconConfig extends AttributeListConfig
{
    /**
     * Returns the icon instance which is dynamically evaluated based on 
     * the attributes contained in the renderContext.
     *
     * @param renderContext The context to use for rendering.
     * @return The icon used for displaying a row in a table.
     */
    Icon getCellIcon(RenderContext renderContext);
}
