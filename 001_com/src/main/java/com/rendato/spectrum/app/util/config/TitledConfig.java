package com.rendato.spectrum.app.util.config;

/**
 * A configuration shown under a title, and the attributes it displays.
 */
public interface TitledConfig extends AttributeListConfig {

  /**
   * Resource tag of the title, or null.
   */
  public String getTitleTag();
}
