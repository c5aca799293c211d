package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.util.List;

/**
 * An interface implemented by classes that provide a list of Attributes for an attribute entry
 * panel.
 */
public interface AttributeEntryProvider
{
  /**
   * Returns the list of values to use for the attributes.  The Attribute IDs and values
   * in this list correspond directly to those in the list returned by getAttributeIntegerIDList.
   *
   * @return a List of Attribute values
   */
  List <Attribute> getAttributeValueList();

  /**
   * Returns the list of IDs to use for the attributes.  The Attribute IDs and values
   * in this list correspond directly to those in the list returned by getAttributeValueList.
   *
   * @return the List of Integer IDs
   */
  List <Integer> getAttributeIntegerIDList();

  /**
   * Returns the list of IDs which are required.  The Attribute IDs in this list
   * are to be considered required.
   *
   * @return the List of required Integer IDs
   */
  List <Integer> getRequiredAttributeIntegerIDList();

  /**
   * Returns true if the required fields are all filled.
   * 
   * @param showError true iff empty fields will show an error dialog
   * @return true iff all required fields are filled
   */
  boolean isRequiredFilled(boolean showError);
}
