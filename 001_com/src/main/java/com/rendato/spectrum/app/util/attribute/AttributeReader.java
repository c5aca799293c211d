package com.rendato.spectrum.app.util.attribute;

/**
 * A source of attribute values; implementers read the values of attributes of their objects.
 */
public interface AttributeReader
{
}
