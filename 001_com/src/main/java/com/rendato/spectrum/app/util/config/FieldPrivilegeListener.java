package com.rendato.spectrum.app.util.config;

/**
 * Told when the user gains or loses the privilege a field needs.
 */
public interface FieldPrivilegeListener {
  public void privilegeChanged(FieldConfig fieldConfig);
}
