package com.rendato.spectrum.app.util.common;

/**
 * Translates an object held by a client update into the value of one of its attributes, as the
 * update writes it to the client.
 */
public interface ClientObjTranslator
{
    public Object translate(int attrID, Object obj);
}
