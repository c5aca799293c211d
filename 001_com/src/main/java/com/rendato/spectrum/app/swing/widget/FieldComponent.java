package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Interface for components that render Spectrum fields in a list form.
 * This interface allows for consistent mapping between the list components
 * and the rendering engine classes.
 */
public interface FieldComponent
{
  /**
   * Gets the cell renderer used at the current point.
   * @param p Current point.
   * @return The cell renderer.
   */
  public Object getCellRendererAtPoint(Point p);
  
  /**
   * Gets the cell renderer component at the current point.
   * @param p Current point.
   * @return The rendering component.
   */
  public Component getCellRendererComponentAtPoint(Point p);
  
  /**
   * Gets the cell rect at the current point.
   * @param p Current point.
   * @return Rectangle for the cell
   */
  public Rectangle getCellRectAtPoint(Point p);
  
  /**
   * Gets the render context at the current point.
   * @param p Current point.
   * @return Current render context.
   */
  public RenderContext getRenderContextAtPoint(Point p);
  
  /**
   * Gets whether the current attribute is editable.
   * @param attrContext Current attribute.
   * @return <code>true</code> if the attribute is editable, otherwise <code>false</code>.
   */
  public boolean isCellEditable(RenderContext attrContext);
  
  /**
   * Gets whether the current attribute is viewable.
   * @param attrContext Current attribute.
   * @return <code>true</code> if the attribute is viewable, otherwise <code>false</code>.
   */
  public boolean isCellViewable(RenderContext attrContext);
  
  /**
   * Gets the current editable value. This is generally the raw data value.
   * @param attrContext Current attribute.
   * @return The current editable value.
   */
  public Object getEditableValue(RenderContext attrContext);
  
  /**
   * Gets the current editable attribute ID.
   * @param attrContext Current attribute.
   * @return The current editable attribute ID.
   */
  public int getEditableAttrID(RenderContext attrContext);
  
  /**
   * Gets the current font.
   * @return Current font.
   */
  public Font getFont();

  /**
   * Gets the foreground color.
   * @return Current foreground.
   */
  public Color getForeground();

  /**
   * Gets the background color.
   * @return Current background.
   */
  public Color getBackground();

  /**
   * Gets the selected foreground color.
   * @return Current selection foreground.
   */
  public Color getSelectionForeground();
  
  /**
   * Gets the selected background color.
   * @return Current selection background.
   */
  public Color getSelectionBackground();
}
