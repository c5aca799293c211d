package com.rendato.spectrum.app.util.catalog;

/**
 * A relation between model types in the catalog.
 */
public interface CatRelation
{
}
