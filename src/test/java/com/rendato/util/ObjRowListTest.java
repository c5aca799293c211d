/*
 * Uses an ObjectRowList through its ObjList interface, covering index-based reads and writes,
 * removal and the row identifier and index passed to its constructor. A second test shows that
 * setSafeMode(true) makes addAll leave out null elements.
 */
package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Rows of an ObjectRowList read and written through the ObjList interface.
 */
public class ObjRowListTest {

    @Test
    void rowValuesThroughObjList() {
        ObjRowList<String> row = new ObjectRowList<String>("row-1", 3);
        ObjList list = row;
        // Setting index 2 on an empty list fills indexes 0 and 1 with null, giving size 3; the
        // append then makes it 4.
        list.setAt(2, "c");
        list.append("d");
        assertEquals(4, list.size());
        assertNull(list.getAt(0));
        assertEquals("d", list.getAt(3));
        // Removal returns the old element and moves "d" down from index 3 to index 2.
        assertEquals("c", list.removeAt(2));
        assertEquals("d", list.getAt(2));
        // An index past the end gives null instead of an exception.
        assertNull(list.getAt(9));
        assertEquals("row-1", row.getRowIdentifier());
        assertEquals(3, row.getRowIndex());
    }

    @Test
    void addAllInSafeModeSkipsNulls() {
        ObjList source = new ObjectRowList<String>();
        // source becomes [null, "b"]. addAll copies both elements into the list without the mode
        // (size 2), but only "b" into the one with setSafeMode(true) (size 1).
        source.setAt(1, "b");
        ObjList unsafe = new ObjectRowList<String>();
        ObjList safe = new ObjectRowList<String>();
        safe.setSafeMode(true);
        assertTrue(unsafe.addAll(source));
        assertTrue(safe.addAll(source));
        assertEquals(2, unsafe.size());
        assertEquals(1, safe.size());
        assertEquals("b", safe.getAt(0));
    }
}
