/*
 * Pairs an object ID with an arbitrary value; equality and hashing look only at the ID, so two
 * pairs with the same ID but different values are equal.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsObjectID;

import java.io.Serializable;

public
class CsOIDValue
        implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private CsObjectID  oid;
    /**
     * Public, so callers can replace it directly as well as through set_value.
     */
    public Object         value;


    public CsOIDValue() {
        this(null, null);
    }
    public CsOIDValue(CsObjectID newOID, Object newValue) {
        oid = newOID;
        value = newValue;
    }
    protected CsOIDValue(CsOIDValue other) {
      this(other.oid, other.value);
    }
    
    /**
     * The copy is shallow: the ID and value objects are shared with the original.
     */
    public Object clone() { return new CsOIDValue(this); }


    /**
     * A null ID hashes to 0, matching equals, which treats two null IDs as equal.
     */
    public int hashCode() { return (oid != null) ? oid.hashCode() : 0; }

    public boolean equals(Object o) {
      boolean same = false;
      if(o instanceof CsOIDValue) {
        CsObjectID otherOID = ((CsOIDValue)o).get_oid();
        if((oid == null && otherOID == null) ||
           (oid != null && otherOID != null && oid.equals(otherOID))) {
          same = true;
        }
      }
      return same;
    }


    public void set_oid(CsObjectID newOID) {
        oid = newOID;
    }

    public static boolean comp_oid(CsOIDValue node1, CsOIDValue node2) {
        boolean same = false;
        if( (node1 != null) && (node2 != null) ) {
            // Returns false when either argument is null, even when both are, unlike equals, where
            // two null IDs match.
            same = node1.equals(node2);
        }
        return same;
    }

    public CsObjectID get_oid() {
        return oid;
    }


    public void set_value(Object newValue) {
        value = newValue;
    }

    public Object get_value() {
        return value;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append((oid == null) ? "null oid" : oid.toString());
        sb.append("  ==>  ");
        sb.append((value == null) ? "null" : value.toString());

        return sb.toString();
    }
}
