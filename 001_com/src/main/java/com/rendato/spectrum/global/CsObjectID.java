package com.rendato.spectrum.global;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An object identifier: a sequence of unsigned 32-bit terms, written "1.3.6.1". OIDs order term
 * by term; an OID that is a prefix of another comes first.
 */
public class CsObjectID implements Serializable {
    private static final long serialVersionUID = 1L;

    private long[] terms;

    /** An OID of the one term value. */
    public CsObjectID(int value) {
        terms = new long[] { value & 0xFFFFFFFFL };
    }

    /** Parses decimal terms separated by dots; "" gives an OID with no terms. */
    public CsObjectID(String text) {
        this(text, 10);
    }

    /**
     * Parses terms in the given radix separated by dots; a leading dot is allowed.
     *
     * @throws NumberFormatException if a term is not a number or is out of the unsigned 32-bit range
     */
    public CsObjectID(String text, int radix) {
        String s = text.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        if (s.length() == 0) {
            terms = new long[0];
        } else {
            String[] parts = s.split("\\.", -1);
            terms = new long[parts.length];
            for (int i = 0; i < parts.length; i++) {
                long v = Long.parseLong(parts[i].trim(), radix);
                if (v < 0 || v > 0xFFFFFFFFL) {
                    throw new NumberFormatException("OID term out of range: " + parts[i]);
                }
                terms[i] = v;
            }
        }
    }

    public CsObjectID(CsObjectID other) {
        terms = other.terms.clone();
    }

    public int get_term_count() {
        return terms.length;
    }

    /** The term as an unsigned value. */
    public long get_term(int index) {
        return terms[index];
    }

    public void set_term(int index, int value) {
        terms[index] = value & 0xFFFFFFFFL;
    }

    /** A copy of the terms. */
    public long[] get_terms() {
        return terms.clone();
    }

    /** Negative, zero or positive as oid1 orders before, equal to or after oid2. */
    public static int compare(CsObjectID oid1, CsObjectID oid2) {
        int n = Math.min(oid1.terms.length, oid2.terms.length);
        for (int i = 0; i < n; i++) {
            if (oid1.terms[i] != oid2.terms[i]) {
                return oid1.terms[i] < oid2.terms[i] ? -1 : 1;
            }
        }
        return Integer.compare(oid1.terms.length, oid2.terms.length);
    }

    public boolean greaterThan(CsObjectID other) {
        return compare(this, other) > 0;
    }

    public boolean greaterThanOrEqual(CsObjectID other) {
        return compare(this, other) >= 0;
    }

    public boolean lessThanOrEqual(CsObjectID other) {
        return compare(this, other) <= 0;
    }

    public boolean equals(Object obj) {
        return obj instanceof CsObjectID && Arrays.equals(terms, ((CsObjectID) obj).terms);
    }

    public int hashCode() {
        return Arrays.hashCode(terms);
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < terms.length; i++) {
            if (i > 0) {
                buf.append('.');
            }
            buf.append(terms[i]);
        }
        return buf.toString();
    }
}
