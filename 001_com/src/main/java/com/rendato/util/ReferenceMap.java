/*
 * Stores each entry in a HashMap from Key to Entry. Key holds the map key and Entry holds the
 * value, either directly or through a SoftRef or WeakRef, and all of these references share one
 * ReferenceQueue. Each reference carries its owning Key, so purge can drop the entry whose key or
 * value was collected. purge runs at the start of size, get, put, remove and entrySet. Lookups use
 * a temporary Key that holds the probe directly and has the same hash. Iteration works over a
 * snapshot of the entries.
 */
package com.rendato.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map whose keys and values may be held by hard, soft or weak references. An entry whose key or
 * value has been collected disappears from the map; null keys and values are not held. Keys are
 * compared by equals and hashCode; a subclass changes that by overriding equals(Object, Object)
 * and getHashCode(Object).
 * Not synchronized.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ReferenceMap<K, V> extends AbstractMap<K, V> {

    /** Reference types for keys and values. */
    public static final int HARD = 0;
    public static final int SOFT = 1;
    public static final int WEAK = 2;

    /**
     * One of HARD, SOFT or WEAK; checkType rejects anything outside 0 to 2.
     */
    private final int keyType;
    private final int valueType;
    private final HashMap<Key, Entry> table;
    /**
     * Both key and value references are registered here, so collecting either one enqueues the
     * entry.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();

    /** Hard keys, soft values. */
    public ReferenceMap() {
        this(HARD, SOFT);
    }

    public ReferenceMap(int keyType, int valueType) {
        this(keyType, valueType, 16, 0.75f);
    }

    public ReferenceMap(int keyType, int valueType, int capacity, float loadFactor) {
        checkType(keyType);
        checkType(valueType);
        this.keyType = keyType;
        this.valueType = valueType;
        this.table = new HashMap<Key, Entry>(capacity, loadFactor);
    }

    private static void checkType(int type) {
        if (type < HARD || type > WEAK) {
            throw new IllegalArgumentException("Invalid reference type: " + type);
        }
    }

    /** Key equality; o1 and o2 are never null. */
    protected boolean equals(Object o1, Object o2) {
        return o1.equals(o2);
    }

    /** Key hash code; consistent with equals(Object, Object). */
    protected int getHashCode(Object o) {
        return o.hashCode();
    }

    /**
     * HARD keeps the referent itself. For the other types the Key is passed as owner so purge can
     * find the entry again.
     */
    private Object reference(int type, Object referent, Key owner) {
        switch (type) {
            case SOFT:
                return new SoftRef(referent, queue, owner);
            case WEAK:
                return new WeakRef(referent, queue, owner);
            default:
                return referent;
        }
    }

    /**
     * Gives null once a soft or weak referent has been collected.
     */
    private static Object dereference(Object held) {
        return held instanceof Reference ? ((Reference<?>) held).get() : held;
    }

    /** Drops the entries whose key or value has been collected. */
    private void purge() {
        Reference<?> ref;
        // poll does not block, so purge handles only what has already been enqueued.
        while ((ref = queue.poll()) != null) {
            Object owner = ((Owned) ref).owner();
            // HashMap checks identity before equals, so the owner Key finds its own slot even
            // after its referent is gone and Key.equals would fail.
            Entry e = table.get(owner);
            // the entry may already have been replaced under an equal key
            if (e != null && e.key == owner) {
                table.remove(owner);
            }
        }
    }

    private Key lookupKey(Object key) {
        // A probe key is never wrapped in a reference, so it is never enqueued.
        return new Key(key, getHashCode(key), false);
    }

    @Override
    public int size() {
        purge();
        return table.size();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // Null values are never stored, so null here means the key is absent or the value has been
        // collected.
        return get(key) != null;
    }

    @Override
    public V get(Object key) {
        if (key == null) {
            return null;
        }
        purge();
        // A Key whose referent was collected but not yet purged equals nothing else, so a probe
        // cannot match it.
        Entry e = table.get(lookupKey(key));
        return e == null ? null : e.getValue();
    }

    @Override
    public V put(K key, V value) {
        // Null is refused because get uses null to mean absent.
        if (key == null || value == null) {
            throw new NullPointerException("null keys and values are not supported");
        }
        purge();
        Key k = new Key(key, getHashCode(key), true);
        // HashMap.put keeps the existing key object when an equal key is present. Removing first
        // makes the new Key the table key, matching the owner of the new Entry's value reference.
        // Any references of the old Key that are enqueued later fail purge's identity check.
        Entry old = table.remove(k);
        table.put(k, new Entry(k, value));
        // The old value may already have been collected, in which case null is returned.
        return old == null ? null : old.getValue();
    }

    @Override
    public V remove(Object key) {
        if (key == null) {
            return null;
        }
        purge();
        Entry old = table.remove(lookupKey(key));
        return old == null ? null : old.getValue();
    }

    @Override
    public void clear() {
        table.clear();
        // Any references still queued belong to entries that are now gone, so they are discarded.
        while (queue.poll() != null) {
            // discard
        }
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        purge();
        // A view whose size re-purges on each call; each iterator copies the table when it is
        // created.
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator();
            }

            @Override
            public int size() {
                return ReferenceMap.this.size();
            }

            @Override
            public void clear() {
                ReferenceMap.this.clear();
            }
        };
    }

    /** Iterates over a snapshot, skipping entries collected meanwhile; remove writes through. */
    private class EntryIterator implements Iterator<Map.Entry<K, V>> {
        /**
         * Copying the values lets the table change during iteration without a
         * ConcurrentModificationException.
         */
        private final Iterator<Entry> it = new ArrayList<Entry>(table.values()).iterator();
        private Entry next;
        private Entry last;
        // the key and value of next, held hard while the caller may reach them
        private K nextKey;
        private V nextValue;

        public boolean hasNext() {
            while (next == null && it.hasNext()) {
                Entry e = it.next();
                K k = e.getKey();
                V v = e.getValue();
                // Skips entries collected after the snapshot. Holding k and v in fields keeps them
                // reachable until next returns them.
                if (k != null && v != null) {
                    next = e;
                    nextKey = k;
                    nextValue = v;
                }
            }
            return next != null;
        }

        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = next;
            next = null;
            // setValue updates both this entry and the map's Entry, storing the value with the
            // map's value reference type.
            Map.Entry<K, V> result = new AbstractMap.SimpleEntry<K, V>(nextKey, nextValue) {
                private static final long serialVersionUID = 1L;
                final Entry target = last;

                @Override
                public V setValue(V value) {
                    V old = super.setValue(value);
                    target.setValue(value);
                    return old;
                }
            };
            // Drops the hard holds so the iterator keeps nothing reachable.
            nextKey = null;
            nextValue = null;
            return result;
        }

        public void remove() {
            if (last == null) {
                throw new IllegalStateException();
            }
            // Removes only while the table still maps that Key to this same Entry, so a later put
            // under the same key is not undone.
            if (table.get(last.key) == last) {
                table.remove(last.key);
            }
            last = null;
        }
    }

    private interface Owned {
        Object owner();
    }

    private static class SoftRef extends SoftReference<Object> implements Owned {
        private final Object owner;

        SoftRef(Object referent, ReferenceQueue<Object> q, Object owner) {
            super(referent, q);
            this.owner = owner;
        }

        public Object owner() {
            return owner;
        }
    }

    private static class WeakRef extends WeakReference<Object> implements Owned {
        private final Object owner;

        WeakRef(Object referent, ReferenceQueue<Object> q, Object owner) {
            super(referent, q);
            this.owner = owner;
        }

        public Object owner() {
            return owner;
        }
    }

    /** The table key: holds the map key by the map's key reference type, with its hash fixed. */
    private class Key {
        final Object held;
        final int hash;

        /**
         * Only stored keys are wrapped, with this Key as owner. The hash is taken from the key
         * passed in, so it stays valid after the referent is collected.
         */
        Key(Object key, int hash, boolean stored) {
            this.hash = hash;
            this.held = stored ? reference(keyType, key, this) : key;
        }

        Object get() {
            return dereference(held);
        }

        @Override
        public int hashCode() {
            // The fixed hash keeps a Key in its bucket after its referent is gone, so purge can
            // still reach it.
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ReferenceMap.Key)) {
                return false;
            }
            Key other = (Key) obj;
            if (hash != other.hash) {
                return false;
            }
            Object k1 = get();
            Object k2 = other.get();
            // A collected key equals only itself, through the identity check above.
            return k1 != null && k2 != null && ReferenceMap.this.equals(k1, k2);
        }
    }

    private class Entry {
        final Key key;
        Object value;

        Entry(Key key, V value) {
            this.key = key;
            setValue(value);
        }

        @SuppressWarnings("unchecked")
        K getKey() {
            return (K) key.get();
        }

        @SuppressWarnings("unchecked")
        V getValue() {
            return (V) dereference(value);
        }

        void setValue(V v) {
            // The value reference is owned by the Key, not the Entry, because purge looks entries
            // up by Key.
            value = reference(valueType, v, key);
        }
    }
}
