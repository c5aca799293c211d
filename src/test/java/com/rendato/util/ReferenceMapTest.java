/*
 * Compares ReferenceMap, which matches keys with equals, to IdentityReferenceMap, which matches
 * them with ==. A second test shows that an entry whose key is held weakly disappears once the key
 * has been collected.
 */
package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class ReferenceMapTest {

    @Test
    void equalKeysShareAnEntryUnlessIdentityMap() {
        Map<String, String> byValue = new ReferenceMap<String, String>(ReferenceMap.HARD, ReferenceMap.HARD);
        Map<String, String> byIdentity = new IdentityReferenceMap<String, String>(ReferenceMap.HARD, ReferenceMap.HARD);
        // new String gives two separate objects that are equal by value, which is what tells the
        // two maps apart.
        String k1 = new String("key");
        String k2 = new String("key");
        for (Map<String, String> m : java.util.Arrays.asList(byValue, byIdentity)) {
            m.put(k1, "one");
            // In byValue the second put replaces "one"; in byIdentity it adds a second entry.
            m.put(k2, "two");
        }
        assertEquals(1, byValue.size());
        assertEquals("two", byValue.get(new String("key")));
        assertEquals(2, byIdentity.size());
        assertEquals("one", byIdentity.get(k1));
        // An equal but different String object finds nothing in the identity map.
        assertNull(byIdentity.get(new String("key")));
        assertEquals("two", byIdentity.remove(k2));
        assertEquals(1, byIdentity.keySet().size());
    }

    @Test
    void weaklyHeldKeyDisappearsWhenCollected() throws InterruptedException {
        // WEAK keys with HARD values, so only the keys can be collected.
        Map<Object, String> map = new IdentityReferenceMap<Object, String>(ReferenceMap.WEAK, ReferenceMap.HARD);
        Object kept = new Object();
        map.put(kept, "kept");
        // Nothing but the map refers to this key, so the collector may reclaim it.
        map.put(new Object(), "dropped");
        // System.gc is only a request, so the loop asks up to 50 times, 20 ms apart (about one
        // second in all), and stops as soon as the dropped entry is gone.
        for (int i = 0; i < 50 && map.size() > 1; i++) {
            System.gc();
            Thread.sleep(20);
        }
        // The kept key is still strongly referenced by the local variable, so its entry must
        // survive.
        assertEquals(1, map.size());
        assertEquals("kept", map.get(kept));
        assertTrue(map.containsKey(kept));
    }
}
