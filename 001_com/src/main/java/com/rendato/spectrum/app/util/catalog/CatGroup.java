package com.rendato.spectrum.app.util.catalog;

/**
 * A group of attributes of a model type in the catalog.
 */
public interface CatGroup
{
}
