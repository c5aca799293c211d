package com.rendato.spectrum.app.util.context;

/**
 * A class registered with ContextFactory under an id and instantiated by its callers through
 * ContextFactory.getFactoryClass(id) and a no-argument constructor, rather than constructed and
 * kept in a context like a ContextObject.
 */
public interface RegisteredObject extends Registerable {
}
