package com.rendato.spectrum.app.util.catalog;

/**
 * One enumeration value of a catalog attribute.
 */
public interface CatEnum
{
}
