package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

/**
 * Spectrum field cell editor.
 */
public interface FieldCellEditor extends TableCellEditor
{
   /**
    * Gets an edit component for Spectrum field editing.
    * @param fieldComp Current field.
    * @param renderContext Current render context.
    * @param value Current value.
    * @param isSelected Whether the cell is selected.
    * @return The editor component.
    */
   public Component getFieldCellEditorComponent(FieldComponent fieldComp, RenderContext renderContext, Object value, boolean isSelected);
}
