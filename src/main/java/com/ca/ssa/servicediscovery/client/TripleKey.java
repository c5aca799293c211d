/*
 * Carries a key of three strings (product, product instance, element id) that JAXB reads and
 * writes straight from the fields, with each element marked required and written element id first.
 * isEqualWith gives a null-safe value comparison of all three fields, while equals and hashCode
 * stay those of Object, so hash-based collections match keys by identity only. clone builds a
 * fresh instance through the setters, sharing the immutable strings.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class defines the unique triple key mdr product, mdr
 * prodInstance and mdr element id.
 */
@XmlRootElement(name = "tripleKey")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdrElementID", "mdrProdInstance", "mdrProduct"})
public final class TripleKey implements Serializable {

    private static final long serialVersionUID = 0x104L;

    @XmlElement(name = "mdrElementID", required = true)
    private String mdrElementID;

    @XmlElement(name = "mdrProdInstance", required = true)
    private String mdrProdInstance;

    @XmlElement(name = "mdrProduct", required = true)
    private String mdrProduct;

    /**
     * Default constructor.
     */
    public TripleKey() {

    }

    /**
     * Construct a object with the specified mdr product, mdr
     * prodInstance and mdr element id.
     *
     * @param prod not null. mdr product.
     * @param inst not null. Mdr prodInstance.
     * @param elemId not null. Mdr element id.
     */
    public TripleKey(final String prod, final String inst, final String elemId) {
        // Arguments arrive in product, instance, element order, the reverse of the XML element
        // order; e.g. new TripleKey("p", "i", "e") sets mdrElementID to "e".
        mdrProduct = prod;
        mdrProdInstance = inst;
        mdrElementID = elemId;

    }

    public String getMdrElementID() {
        return this.mdrElementID;
    }

    public void setMdrElementID(final String inMdrElementID) {
        this.mdrElementID = inMdrElementID;
    }

    public String getMdrProdInstance() {
        return this.mdrProdInstance;
    }

    public void setMdrProdInstance(final String inMdrProdInstance) {
        this.mdrProdInstance = inMdrProdInstance;
    }

    public String getMdrProduct() {
        return this.mdrProduct;
    }

    public void setMdrProduct(final String inMdrProduct) {
        this.mdrProduct = inMdrProduct;
    }

    @Override
    public String toString() {
        return "\n\t\t\t\tTripleKey [mdrElementID=" + this.mdrElementID + ", mdrProdInstance=" + this.mdrProdInstance
                + ", mdrProduct=" + this.mdrProduct + "]";
    }

    // Two keys match only when each field is null in both or equal by String.equals; e.g. keys
    // ("p","i",null) and ("p","i",null) match, while ("p","i",null) and ("p","i","") do not.
    public boolean isEqualWith(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any object that is not a TripleKey yields false rather than a ClassCastException at the
        // cast below.
        if (!(obj instanceof TripleKey)) {
            return false;
        }
        TripleKey other = (TripleKey)obj;
        if (this.mdrElementID == null) {
            if (other.mdrElementID != null) {
                return false;
            }
        } else if (!this.mdrElementID.equals(other.mdrElementID)) {
            return false;
        }
        if (this.mdrProdInstance == null) {
            if (other.mdrProdInstance != null) {
                return false;
            }
        } else if (!this.mdrProdInstance.equals(other.mdrProdInstance)) {
            return false;
        }
        if (this.mdrProduct == null) {
            if (other.mdrProduct != null) {
                return false;
            }
        } else if (!this.mdrProduct.equals(other.mdrProduct)) {
            return false;
        }
        return true;
    }

    // Copies through the no-argument constructor and setters instead of super.clone, so the copy
    // is a distinct object whose three fields refer to the same strings.
    @Override
    public Object clone() {
        TripleKey tripleKey = new TripleKey();

        tripleKey.setMdrElementID(this.getMdrElementID());
        tripleKey.setMdrProdInstance(this.getMdrProdInstance());
        tripleKey.setMdrProduct(this.getMdrProduct());

        return tripleKey;
    }

}
