package com.ca.sam.common.catalyst;

import java.io.Serializable;

/**
 * Written in place of a null property value, so the reading side can tell "no value" apart.
 */
public class NullObj implements Serializable {

    private static final long serialVersionUID = 2500L;

    public NullObj() {
    }
}
