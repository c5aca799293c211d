package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;

/**
 * Interface definition for a config that provides cell colors as
 * a result of dynamically evaluating attributes in a RenderContext.
 */
public interface CellColorConfig extends AttributeListConfig
{
    /**
     * Returns the correct foreground color for rendering the appropriate
     * cell.
     *
     * @param renderContext The context to use for rendering.
     * @return The foreground color for rendering the appropriate cell.
     */
    Color getForegroundColor(RenderContext renderContext);

    /**
     * Returns the correct background color for rendering the appropriate
     * cell.
     *
     * @param renderContext The context to use for rendering.
     * @return The background color for rendering the appropriate cell.
     */
    Color getBackgroundColor(RenderContext renderContext);

    /**
     * Returns the selected foreground color from this colorScheme object.
     *
     * @return A foreground color.
     */
    Color getSelectedForegroundColor();

    /**
     * Returns the selected background color from this colorScheme object.
     *
     * @return A background color.
     */
    Color getSelectedBackgroundColor();

    /**
     * Returns the default background color when there are multiple ways to
     * color backgrounds (such as in alarm tables).
     *
     * @return The default background color.
     */
    Color getDefaultBackgroundColor();
}
