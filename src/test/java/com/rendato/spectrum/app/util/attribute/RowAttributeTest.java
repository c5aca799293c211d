package com.rendato.spectrum.app.util.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Changed attributes collected for the client, keyed by row and attribute as the alarm and model
 * updates keep them: a later change of the same row attribute replaces the earlier value.
 */
class RowAttributeTest {

    @Test
    void changesAreKeptOncePerRowAttribute() {
        Map<RowAttribute<?>, RowAttribute<?>> changes = new LinkedHashMap<RowAttribute<?>, RowAttribute<?>>();
        RowAttribute<Long> first = new RowAttribute<Long>(Long.valueOf(7), new Attribute<Integer>(0x11ee8, 3));
        RowAttribute<Long> later = new RowAttribute<Long>(Long.valueOf(7), new Attribute<Integer>(0x11ee8, 5));
        RowAttribute<Long> otherAttr = new RowAttribute<Long>(Long.valueOf(7), new Attribute<Integer>(0x1006e, 5));
        RowAttribute<Long> otherRow = new RowAttribute<Long>(Long.valueOf(8), new Attribute<Integer>(0x11ee8, 5));

        for (RowAttribute<?> change : new RowAttribute<?>[] { first, otherAttr, later, otherRow }) {
            changes.put(change, change);
        }

        assertEquals(3, changes.size());
        assertEquals(5, changes.get(first).getAttribute().getValue());
    }
}
