package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.awt.event.MouseEvent;

/**
 * Defines additional methods used when rendering values within a pivot table.
 */
public interface PivotTableRenderer {

    /**
     * Returns the tooltip to use.
     *
     * @param event mouse event that triggered the tooltip
     * @param context the context provided when rendering the value
     *
     * @return The tooltip.
     */
    String getTooltipText(MouseEvent event, TableModelRenderContext context);
}
