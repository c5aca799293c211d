package com.rendato.util;

/**
 * A reference map that uses the reference identity of objects
 * as the key rather than the content as is the case with a regular HashMap.
 *
 * @param <K> the (IN)-type of the map.
 * @param <V> the (OUT)-type of the map.
 */
public class IdentityReferenceMap<K, V>
        extends ReferenceMap<K, V> {

    /**
     * Constructs a new <code>IdentityReferenceMap</code> with the
     * default settings of {@link ReferenceMap}.
     */
    public IdentityReferenceMap() {
        super();
    }

    /**
     * Constructs a new <code>IdentityReferenceMap</code> that will
     * use the specified types of references.
     *
     * @param keyType   the type of reference to use for keys
     * @param valueType the type of reference to use for values
     */
    public IdentityReferenceMap(int keyType, int valueType) {
        super(keyType, valueType);
    }

    /**
     * Constructs a new <code>IdentityReferenceMap</code> with the
     * specified reference types, load factor and initial capacity.
     *
     * @param keyType     the type of reference to use for keys
     * @param valueType   the type of reference to use for values
     * @param capacity    the initial capacity for the map
     * @param loadFactor  the load factor for the map
     */
    public IdentityReferenceMap(
            int keyType, int valueType, int capacity, float loadFactor) {
        super(keyType, valueType, capacity, loadFactor);
    }

    /**
     * Keys match only when they are the same object. For example, two distinct new String("a")
     * keys make two entries.
     */
    @Override
    protected boolean equals(Object o1, Object o2) {
        return o1 == o2; // use the identity of the lookup object
    }

    /**
     * Must stay consistent with equals: pairing identity equality with a content hash would make
     * lookups miss.
     */
    @Override
    protected int getHashCode(Object o) {
        return System.identityHashCode(o); // use the identity of the object, not its content
    }
}
