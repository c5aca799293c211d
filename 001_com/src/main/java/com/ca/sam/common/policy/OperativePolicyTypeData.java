/*
 * Adds an optional integer threshold to the shared policy type data and carries it through
 * comparison, copying and the text form; each method first delegates to the superclass and then
 * handles the threshold.
 */
package com.ca.sam.common.policy;

/**
 * OperativePolicyTypeData
 */
public class OperativePolicyTypeData extends AbstractPolicyTypeData
{
    // for serialization
    static final long serialVersionUID = 2500L;

//
// Data
//
    protected Integer threshold;

//
// Methods
//
    public int compareTo(
        PolicyTypeData ptData)
    {
        // Stays -1 when the other object is not an operative type, or when the base comparison
        // itself returns -1.
        int iDiff = -1;
        if (ptData instanceof OperativePolicyTypeData)
        {
            OperativePolicyTypeData other = (OperativePolicyTypeData)ptData;

            iDiff = super.compareTo(ptData);
            if (-1 != iDiff)
            {

                iDiff += compareInt(this.threshold, other.threshold);
            }
        }
        return iDiff;
    }

//
// Accessors
//
    public Integer getThreshold()
    {
        return this.threshold;
    }
    public void setThreshold(Integer threshold)
    {
        this.threshold = threshold;
    }

    public void copyFrom(AbstractPolicyTypeData aptData)
    {
        super.copyFrom(aptData);
        // The threshold is copied only from another operative type; any other source leaves it
        // unchanged.
        if (aptData instanceof OperativePolicyTypeData)
        {
            OperativePolicyTypeData other = (OperativePolicyTypeData)aptData;
            this.threshold = other.threshold;
        }
    }

    public String toString()
    {
        return super.toString() + " threshold=" + threshold;
    }
}
