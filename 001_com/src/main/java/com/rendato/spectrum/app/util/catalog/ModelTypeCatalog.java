package com.rendato.spectrum.app.util.catalog;

/**
 * The model type catalog; EdModelTypeCatalog adds the calls that create and commit entries.
 */
public interface ModelTypeCatalog
{
}
