package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.util.common.CsOIDValue;

/**
 * <P>
 * This class is a cell renderer/editor for displaying/managing a list of
 * CsOIDValues.
 * </P>
 */

public class ListAttributeOIDRenderer extends ListAttributeRenderer
{
  /** Keep eclipse happy. */
  private static final long  serialVersionUID = 1L;

  /**
   * Shows the OID of each entry in the list rather than its value.
   */
  @Override
  protected Object getDisplayValue(CsOIDValue oid_value)
  {
    return oid_value.get_oid();
  }

}
