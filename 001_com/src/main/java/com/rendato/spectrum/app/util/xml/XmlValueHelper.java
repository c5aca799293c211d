package com.rendato.spectrum.app.util.xml;

import com.rendato.util.log.ErrorLog;

import org.jdom.Element;

/**
 * Helpers for values whose type is named by a class name, as preferences store them.
 */
public class XmlValueHelper {

  private XmlValueHelper() {
  }

  /**
   * True when the named class loads and implements XmlValueObject.
   */
  public static boolean isXmlValueObjectType(String type) {
    if (type == null) {
      return false;
    }
    try {
      return XmlValueObject.class.isAssignableFrom(Class.forName(type));
    }
    catch (Throwable e) {
      return false;
    }
  }

  /**
   * Builds an object of the named XmlValueObject class from its element. Returns null, after
   * logging, when the class cannot be instantiated.
   */
  public static Object parseValueXML(Element element, String type) {
    try {
      XmlValueObject value = (XmlValueObject) Class.forName(type).getDeclaredConstructor().newInstance();
      value.fromXml(element);
      return value;
    }
    catch (Throwable e) {
      ErrorLog.logException("Error reading value of type " + type + ": ", e, true);
      return null;
    }
  }
}
