package com.rendato.spectrum.global;

import com.rendato.util.MutableInt;

/**
 * A list of unsigned 32-bit values unpacked from their packed form: the count, then each value,
 * all as four bytes least significant first (the form IPAddressList.pack writes).
 */
public class CsULongList {

    private static final int ULONG_PACKED_LEN = 4;

    private final long[] values;

    /**
     * @throws IllegalArgumentException if packed is shorter than its count says
     */
    public CsULongList(byte[] packed) {
        long count = packed.length >= ULONG_PACKED_LEN ? unpackULong(packed, 0) : 0;
        if (packed.length >= ULONG_PACKED_LEN && count > (packed.length - ULONG_PACKED_LEN) / ULONG_PACKED_LEN) {
            throw new IllegalArgumentException("Packed list of " + count + " values has only " + packed.length + " bytes");
        }
        values = new long[(int) count];
        for (int i = 0; i < values.length; i++) {
            values[i] = unpackULong(packed, ULONG_PACKED_LEN * (i + 1));
        }
    }

    private static long unpackULong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = ULONG_PACKED_LEN - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xffL);
        }
        return value;
    }

    public long get_count() {
        return values.length;
    }

    public int size() {
        return values.length;
    }

    /**
     * @param status if not null, set to 0 when index is in range and -1 when it is not
     * @return the value, or 0 when index is out of range
     */
    public long get_by_index(int index, MutableInt status) {
        boolean inRange = index >= 0 && index < values.length;
        if (status != null) {
            status.setValue(inRange ? 0 : -1);
        }
        return inRange ? values[index] : 0L;
    }

    public Long get(int index) {
        return Long.valueOf(values[index]);
    }
}
