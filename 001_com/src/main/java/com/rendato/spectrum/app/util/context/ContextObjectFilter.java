package com.rendato.spectrum.app.util.context;

/**
 * Matches context object ids to the class used to construct them.
 */
public interface ContextObjectFilter {
  /**
   * Returns true when ids matching this filter should be built with getFactoryClass.
   */
  public boolean match(String value);
  public Class<? extends ContextObject> getFactoryClass();
}
