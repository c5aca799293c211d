package com.rendato.spectrum.app.swing.widget;

import java.awt.Component;
import java.awt.Point;

/**
 * Lets a caller decide, from a point in component coordinates, whether to start editing, and which
 * component then receives focus.
 */
public interface FieldCellEditRenderer
{
   /**
    * Gets whether the specified point is in the edit component.
    * @param coords Coordinates in component space
    *        (relative to the component's left-top corner)
    * @return <code>true</code> if the specified point is in the edit component,
    *         otherwise <code>false</code>.
    */
   public boolean isPointInEditComponent(Point coords);

   /**
    * Gets the start edit component. This component will get focus
    * for start editing.
    * @return Start edit component.
    */
   public Component getStartEditComponent();
}
