package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.Locale;

/**
 * Interface for writing attributes.
 */
public interface AttributeWriter {

  /**
   * Set the value of a writable attribute for a renderable.
   *
   * @param attrID Attribute ID.
   *
   * @param handle Handle of the renderable to be written.
   *
   * @param value New value of the attribute.
   *
   * @param context ApplicationContext under which the operations is being performed.
   *
   * @param locale Locale under which the operations is being performed.
   *
   * @return String message to report success/status/failure.
   */
  public String setValue(int attrID, CsModelHandle handle, Object value, ApplicationContext context, Locale locale);
  
}
