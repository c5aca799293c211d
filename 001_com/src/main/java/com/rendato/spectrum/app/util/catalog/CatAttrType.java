package com.rendato.spectrum.app.util.catalog;

/**
 * The value type of a catalog attribute.
 */
public interface CatAttrType
{
}
