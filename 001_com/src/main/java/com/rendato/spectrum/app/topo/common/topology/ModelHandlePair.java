package com.rendato.spectrum.app.topo.common.topology;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;

public class ModelHandlePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Construct a ModelHandlePair containing two null <code>CsModelHandle</code> instances.
     */
    public ModelHandlePair()
    {
    }

    /**
     * Construct a ModelHandlePair.
     *
     * @param mhA <code>CsModelHandle</code> object
     * @param mhB <code>CsModelHandle</code> object
     */
    public ModelHandlePair(CsModelHandle mhA, CsModelHandle mhB)
    {
        this.mhA = mhA;
        this.mhB = mhB;
    }

    /**
     * Construct a ModelHandlePair.
     *
     * @param other <code>ModelHandlePair</code>
     */
    public ModelHandlePair(ModelHandlePair other)
    {
        // Copies the references only, so the handles themselves are shared with other.
        mhA = other.mhA;
        mhB = other.mhB;
    }

    /**
     * Check for <code>CsModelHandle</code> equality regardless of link direction.
     *
     * @param obj <code>ModelHandlePair</code>
     * @return <code>true</code> if the two <code>CsModelHandle</code>s in a ModelHandlePair
     *         are identical to the two <code>CsModelHandle</code>s in <code>obj</code>,
     *         in either order.
     */

    public boolean equals(Object obj)
    {
        // obj must be a non-null ModelHandlePair; anything else throws on the cast or on the field
        // access.
        ModelHandlePair other = (ModelHandlePair)obj;
        return (other.mhA.equals(mhA) &&
               other.mhB.equals(mhB)) ||
               (other.mhA.equals(mhB) &&
               other.mhB.equals(mhA));
    }

    public int hashCode()
    {
        // XOR is symmetric, so (A,B) and (B,A) hash alike, matching the order-free equals. For
        // example, 0x10 and 0x03 give 0x13 in either order.
        return (int)(mhA.getModelHandle() ^ mhB.getModelHandle());
    }

    public void setMhA(CsModelHandle mh)
    {
        mhA = mh;
    }

    public void setMhB(CsModelHandle mh)
    {
        mhB = mh;
    }

    public String toString()
    {
        return "(" + mhA + ", " + mhB + ")";
    }

    public CsModelHandle mhA=null;
    public CsModelHandle mhB=null;
}
