package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

/**
 * Spectrum field renderer.
 */
public interface FieldCellRenderer extends TableCellRenderer
{
   /**
    * Gets a renderer component for Spectrum field rendering.
    * @param fieldComp Current field.
    * @param renderContext Current render context.
    * @param value Current value.
    * @param isSelected Whether the cell is selected.
    * @param hasFocus Whether the cell has focus.
    * @return The renderer component.
    */
   public Component getFieldCellRendererComponent(FieldComponent fieldComp, RenderContext renderContext, Object value, boolean isSelected, boolean hasFocus);
}
