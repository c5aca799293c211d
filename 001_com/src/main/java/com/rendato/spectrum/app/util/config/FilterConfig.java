package com.rendato.spectrum.app.util.config;

/**
 * The default filter of a table: the content of its &lt;filter&gt; element, parsed like a
 * &lt;param&gt; (expressions, attributes), so that its attributes are read with the table's.
 */
public class FilterConfig extends ParamConfig {

  public FilterConfig() {
  }

  protected FilterConfig(FilterConfig from) {
    super(from);
  }

  public Object clone() {
    return new FilterConfig(this);
  }
}
