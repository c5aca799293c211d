package com.rendato.spectrum.app.util.context;

/**
 * Matches every id that starts with a prefix to one context object class, as registered by a
 * "prefix~classname" entry of ContextFactory.registerContextObjects.
 */
public class PrefixContextFilter implements ContextObjectFilter {
  private String prefix;
  private Class<? extends ContextObject> factoryClass;

  public PrefixContextFilter(String prefix, Class factoryClass) {
    this.prefix = prefix;
    this.factoryClass = factoryClass;
  }

  public boolean match(String value) {
    return value != null && value.startsWith(prefix);
  }

  public Class<? extends ContextObject> getFactoryClass() {
    return factoryClass;
  }

  /**
   * Equal filters are registered only once.
   */
  public boolean equals(Object o) {
    if (!(o instanceof PrefixContextFilter)) {
      return false;
    }
    PrefixContextFilter other = (PrefixContextFilter) o;
    return prefix.equals(other.prefix) && factoryClass == other.factoryClass;
  }

  public int hashCode() {
    return prefix.hashCode();
  }

  public String toString() {
    return prefix + "~" + factoryClass.getName();
  }
}
