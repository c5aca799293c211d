package com.rendato.spectrum.app.util.xml;

import org.jdom.Element;

/**
 * A value that is stored as XML, such as a structured preference value. Implementers need a
 * public no-argument constructor, so that XmlValueHelper can rebuild them from their element.
 */
public interface XmlValueObject {

  /**
   * Sets this object from an element made by toXml.
   */
  public void fromXml(Element element);

  /**
   * The element holding this object's value.
   */
  public Element toXml();
}
