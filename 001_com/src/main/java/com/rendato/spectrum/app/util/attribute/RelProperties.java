package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;

/**
 * Properties of a relation between model types, as the server sends them.
 */
public class RelProperties implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * How many models may sit at one end of a relation.
     */
    public enum Cardinality
    {
        ONE, MANY
    }
}
