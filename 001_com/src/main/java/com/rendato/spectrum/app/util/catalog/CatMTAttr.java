package com.rendato.spectrum.app.util.catalog;

/**
 * The settings of one attribute on one model type in the catalog; EdCatMTAttr adds the editing calls.
 */
public interface CatMTAttr
{
}
