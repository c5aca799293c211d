package com.rendato.spectrum.app.util.attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Information for an attribute. Specifies the attribute id, the
 * name, the value class, and various Boolean qualifiers. The class
 * must be derived from java.lang.Object: Integer, Long, Counter, etc...
 */
public class AttributeProperties implements Serializable {

	private static final long serialVersionUID = 1L;

  /**
   * The attribute id.
   */
  public int attributeID;

  /**
   * The attribute name.
   */
  public transient String name;

  /**
   * The class for the values of the attribute,
   * an object derived from Object, e.g. Integer or Counter.
   */
  public Class valueClass;

  /**
   * Whether the attribute is writable.
   */
  public boolean writable;

  /**
   * Whether the attribute can be polled.
   */
  public boolean pollable;

  /**
   * Whether the attribute value is calculated.
   */
  public boolean calculated;

  /**
   * Whether the attribute value is static.
   */
  public boolean isStatic;

  /**
   * Whether the attribute is a list.
   */
  public boolean list;

  /**
   * Handles serialization of the transient name string. This only serializes the
   * length of the string in modified UTF-8 format followed by that number of UTF
   * chars.
   */
  private void writeObject(ObjectOutputStream out) throws java.io.IOException {
    // The transient name is written after the default fields, and readObject must read it in the
    // same order.
    out.defaultWriteObject();
    // A null name is written as an empty string, so after a round trip it reads back as "" rather
    // than null. writeUTF rejects names longer than 65535 encoded bytes.
    out.writeUTF(name != null ? name : "");
  }

  /**
   * Handles deserialization of the transient name string. This only reads in
   * the length of the string followed by that number of UTF chars.
   */
  private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    in.defaultReadObject();
    // name is never null after deserialization.
    name = in.readUTF();
  }

  /**
   * Returns a string representation of the attribute configuration properties.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder(100);
    sb.append("attributeID: " + Attribute.toString(attributeID));
    sb.append("\nname : " + name);
    sb.append("\nvalueClass : " + valueClass);
    sb.append("\nwritable : " + writable);
    sb.append("\npollable : " + pollable);
    sb.append("\ncalculated : " + calculated);
    sb.append("\nisStatic : " + isStatic);
    sb.append("\nlist : " + list);
    return sb.toString();
  }

}
