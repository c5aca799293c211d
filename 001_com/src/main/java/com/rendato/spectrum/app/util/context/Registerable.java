package com.rendato.spectrum.app.util.context;

/**
 * Marker for classes that may be registered with ContextFactory by id or prefix. ContextObject
 * extends it; classes created directly from a registered class name implement RegisteredObject.
 */
public interface Registerable {
}
