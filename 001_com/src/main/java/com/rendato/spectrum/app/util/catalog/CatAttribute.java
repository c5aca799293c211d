package com.rendato.spectrum.app.util.catalog;

/**
 * An attribute of a model type in the catalog; EdCatAttribute adds the editing calls.
 */
public interface CatAttribute
{
}
