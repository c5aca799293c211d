package com.rendato.spectrum.app.util.table;

/**
 * A table model whose row identifiers can be changed in place.
 */
public interface TableRowIDChanger {
    /**
     * Gives the row identified by oldId the identifier newId.
     */
    public void changeRowIdentifier(Object oldId, Object newId);
}
