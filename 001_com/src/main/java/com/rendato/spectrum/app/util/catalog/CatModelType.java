package com.rendato.spectrum.app.util.catalog;

/**
 * A model type in the catalog.
 */
public interface CatModelType
{
}
