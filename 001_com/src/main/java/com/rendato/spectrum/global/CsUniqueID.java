package com.rendato.spectrum.global;

import java.io.Serializable;
import java.util.UUID;

/**
 * A universally unique identifier; its text form is the standard 36-character UUID text.
 */
public class CsUniqueID implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UUID id;

    /** A new random identifier. */
    public CsUniqueID() {
        id = UUID.randomUUID();
    }

    /**
     * @throws IllegalArgumentException if text is not the text of an identifier
     */
    public CsUniqueID(String text) {
        if (text == null || text.length() != 36) {
            throw new IllegalArgumentException("Not a unique ID: " + text);
        }
        id = UUID.fromString(text);
    }

    public boolean equals(Object obj) {
        return obj instanceof CsUniqueID && id.equals(((CsUniqueID) obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id.toString();
    }
}
