package com.rendato.spectrum.app.util.config;

import com.rendato.util.expression.parse.ParseContext;

import org.jdom.Element;

/**
 * A configuration object that RefConfigFactory builds from an XML element, either given in place
 * or referenced by id from another element ("idref"). Implementers need a no-argument
 * constructor.
 */
public interface ReferenceConfig {

  /**
   * Sets this object from the element. Called once on a new object, and again on a clone of a
   * referenced object to apply the referencing element's own children.
   *
   * @param imposedSubAppName sub-application whose configuration references are resolved in, or
   *                          null for the factory's own
   */
  public void updateFromXML(Element element, ParseContext parseContext, RefConfigFactory refConfigFactory,
                            String imposedSubAppName) throws ConfigException;

  /**
   * A copy that can be changed without changing this object.
   */
  public Object clone();
}
