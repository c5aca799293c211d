package com.rendato.util.net;

import java.io.Serializable;
import java.net.UnknownHostException;

/**
 This class implements a range of IP addresses.  The range can be any contiguous range
 of addresses that you choose; it is not limited to subnet boundaries.
 */
public class IPRange implements Cloneable, Serializable
{
    /**
     * Fixed so that instances serialized earlier can still be deserialized.
     */
    static final long serialVersionUID = -4104488427675217227L;

    public final static String IP_RANGE_SEPARATOR = "-";

    /**
     * Invariant: lowAddress is never above highAddress; constructors and setters check it through
     * validateRangeOrder. The fields hold the caller's objects, so later changes to those objects
     * are not rechecked.
     */
    private IPAddress lowAddress;
    private IPAddress highAddress;

    /**
     Constructor from the low and high addresses.
     This is for strict, non-CIDR ranges.
     @param newLowAddress the lowest address in the range.
     @param newHighAddress the highest address in the range.
     @exception IllegalArgumentException Illegal argument.
     */
    public IPRange(IPAddress newLowAddress, IPAddress newHighAddress)
    throws IllegalArgumentException
    {
        // Checked before assigning, so a bad pair throws and no range is built.
        validateRangeOrder(newLowAddress, newHighAddress);
        lowAddress = newLowAddress;
        highAddress = newHighAddress;
    }

    /**
     Constructor ala IPRange(IPAddress, IPAddress) using a string.
     @param newLowAddress a string representation of address
     @param newHighAddress a string representation of address
     @exception UnknownHostException The name doesn't resolve
     @exception IllegalArgumentException Illegal argument
     */
    public IPRange(String newLowAddress, String newHighAddress)
    throws IllegalArgumentException, UnknownHostException
    {
        this.lowAddress = new IPAddress(newLowAddress);
        this.highAddress = new IPAddress(newHighAddress);
        // Both strings are resolved first, so an unknown host is reported before the order check.
        validateRangeOrder(lowAddress, highAddress);
    }

    /**
     Constructor from subnet address and prefix length (CIDR param).
     @param subnetAddr a subnet address
     @param subnetMaskLen a subnet mask prefix length
     @exception UnknownHostException The name doesn't resolve
     @exception IllegalArgumentException Illegal argument
     */
    public IPRange(IPAddress subnetAddr, int subnetMaskLen)
    throws IllegalArgumentException, UnknownHostException
    {
        final IPAddress mask = new IPAddress();
        mask.setMaskPrefix(subnetMaskLen);
        lowAddress = new IPAddress(subnetAddr);
        highAddress = new IPAddress(subnetAddr);
        // lowAddress comes from and with the mask and highAddress from nor with the same mask. The
        // order check then runs on these derived bounds.
        lowAddress.and(mask);
        highAddress.nor(mask);
        validateRangeOrder(lowAddress, highAddress);
    }

    /**
     Check the range order and throw exception if the order is wrong.
     @param newLowAddress the lowest address in the range.
     @param newHighAddress the highest address in the range.
     @exception IllegalArgumentException Illegal argument.
     */
    private static final void validateRangeOrder(IPAddress newLowAddress, IPAddress newHighAddress)
    throws IllegalArgumentException
    {
        // correct order?
        if (newHighAddress.lessThan(newLowAddress))
        {
            throw new IllegalArgumentException(IPAddress.class.getName() +".IllegalRange " +
            newLowAddress +" " +newHighAddress);
        }
    }

    /**
     Is the passed address within the range list bounds?
     This is a boundaries check. It does not check for validity of a specific
     address in a specific address list.
     @param inAddr The address to examine.
     @return true if the address is within range, false if outside range.
     */
    public final boolean isInRange(IPAddress inAddr)
    {
        // Both bounds are inclusive.
        return ((lowAddress.lessThanOrEqual(inAddr) == true) &&
        (highAddress.greaterThanOrEqual(inAddr) == true));
    }

	/**
     Provide copy semantics for the IPRange. The copy shares the low and high addresses.
     @return IPRange
     */
    public final Object clone()
    {
        try
        {
            IPRange other;
            other = (IPRange)super.clone();
            // Because the address objects are shared, a change made through getLowAddress shows in
            // both ranges.
            other.lowAddress = this.lowAddress;
            other.highAddress = this.highAddress;
            return other;
        }

        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public final boolean equals(Object inObject)
    {
        if (inObject instanceof IPRange)
        {
            final IPRange inRange = (IPRange)inObject;
            return (lowAddress.equals(inRange.lowAddress) &&
            highAddress.equals(inRange.highAddress));
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        // The factor of 31 keeps ranges with swapped bounds from hashing alike in general. Equal
        // ranges have equal bounds, so this agrees with equals.
        return lowAddress.hashCode() + highAddress.hashCode()*31;
    }

    /**
     Get the low address in the range.
     @return the low bounds of the range.
     */
    public final IPAddress getLowAddress()
    {
        return lowAddress;
    }

    /**
     Set the low address in the range.
     @param newLowAddress the new low address of the range.
     @exception IllegalArgumentException illegal argument.
     */
    public final void setLowAddress(IPAddress newLowAddress)
    {
        // Validated before assignment, so a rejected address leaves the range unchanged.
        validateRangeOrder(newLowAddress, highAddress);
        lowAddress = newLowAddress;
    }

    /**
     Get the hight address in the range.
     @return the high bounds of the range.
     */
    public final IPAddress getHighAddress()
    {
        return highAddress;
    }

    /**
     Set the high address in the range.
     @param newHighAddress the new high address of the range.
     @exception IllegalArgumentException illegal argument.
     */
    public final void setHighAddress(IPAddress newHighAddress)
    {
        validateRangeOrder(lowAddress, newHighAddress);
        highAddress = newHighAddress;
    }

    /**
     Get the size of the range; the number of IP addresses in the range.
     @return the long size of the range.
     */
    public final long size()
    {
        // The +1 counts both bounds.
        return highAddress.difference(lowAddress) + 1;
    }

    /**
     Pretty print the object.
     @return a string representation of the object.
     */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(lowAddress + "  -  " + highAddress);
        return buffer.toString();
    }

    /**
     @return IPRangeList the resulting complement of this range and the excRange
     */
    public final IPRangeList exclude(IPRange excRange)
    {
        final IPRangeList retval = new IPRangeList();
        // A null exclusion returns a list holding this same range object, not a copy.
        if(excRange==null)
        {
            retval.addRange(this);
            return retval;
        }

        final IPAddress lowAddr = excRange.getLowAddress();
        final IPAddress highAddr = excRange.getHighAddress();

        // Case 1 - no overlap
        if(lowAddress.greaterThan(highAddr) || highAddress.lessThan(lowAddr))
        {
            // No overlap: the exclusion lies wholly below or wholly above this range, which is
            // returned as is.
            retval.addRange(this);
            return retval;
        }

        // if excRange covers my entire range, empty range will be returned
        if(lowAddress.greaterThanOrEqual(lowAddr))
        {
            // Case 2 - excRange high is within this range, low isn't
            if(highAddress.greaterThan(highAddr))
            {
                // The exclusion starts at or below lowAddress, so only the part above highAddr
                // survives. For example, 10-50 minus 5-30 gives 31-50. When highAddr reaches
                // highAddress nothing is added and the list stays empty.
                final IPAddress newLowAddress = highAddr.incrementNew();
                retval.addRange(newLowAddress, highAddress);
            }

        }
        // lowAddr is more than this range's lowAddr
        else
        {
            // Case 3 - excRange low is within this range, and highAddr is also within this range
            if(highAddress.greaterThan(highAddr))
            {
                // For example, 10-50 minus 20-30 gives 10-19 and 31-50. decrementNew cannot go
                // below lowAddress because lowAddr is above it here. incrementNew cannot pass
                // highAddress because highAddr is below it.
                retval.addRange(lowAddress, lowAddr.decrementNew());
                final IPAddress newLowAddress = highAddr.incrementNew();
                retval.addRange(newLowAddress, highAddress);
            }

            // Case 4 - excRange low is within this range, high isn't
            else
            {
                // The exclusion ends at or above highAddress, so only the part below lowAddr is
                // kept. For example, 10-50 minus 40-60 gives 10-39.
                retval.addRange(lowAddress, lowAddr.decrementNew());
            }
        }

        return retval;
    }

    public final IPRangeList exclude(IPRangeList excRanges)
    {
        IPRangeList retval = new IPRangeList();
        retval.addRange(this);

        if(excRanges!=null && excRanges.size()>0)
        {
            // Runs only when there is something to exclude. The list form also consolidates the
            // result.
            retval = retval.exclude(excRanges);
        }
        return retval;
    }
}
