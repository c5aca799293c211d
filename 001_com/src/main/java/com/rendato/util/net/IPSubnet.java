package com.rendato.util.net;

import java.io.Serializable;
import java.net.UnknownHostException;

/**
 Class which encapsulates the details of a IP subnet.
 */
public class IPSubnet implements Cloneable, Serializable
{
    /**
     * Fixed so that instances serialized earlier can still be deserialized.
     */
    static final long serialVersionUID = -9115022865942698628L;

    /** Address of the subnet */
    private IPAddress subnetAddress;

    /** Mask of the subnet */
    private IPAddress subnetMask;

    /**
     Constructor from subnet address and mask (CIDR param).
     @param newSubnetAddress a subnet address
     @param newSubnetMask the subnet mask, or null to infer a "natural" mask based on the IP address.
     @exception IllegalArgumentException Illegal argument
     */
    public IPSubnet(IPAddress newSubnetAddress, IPAddress newSubnetMask)
    throws IllegalArgumentException
    {
        // assign the mask
        if (newSubnetMask == null)
        {
            // getNaturalMask supplies the mask when none is given.
            subnetMask = newSubnetAddress.getNaturalMask();
        }
        else
        {
            // The mask object is stored as given. The address is stored only after andNew with
            // this mask, so equals, hashCode and getMinSubnetAddress all see the masked address,
            // not the one passed in.
            subnetMask = newSubnetMask;
        }

        // assign the address after filtering the address and the subnet mask
        subnetAddress = newSubnetAddress.andNew(subnetMask);
    }

    /**
     Constructor from subnet address and mask (CIDR param).
     @param newSubnetAddress a subnet address.
     @param newSubnetMask the subnet mask, or null to infer a "natural" mask based on the IP address.
     @exception UnknownHostException The name doesn't resolve
     @exception IllegalArgumentException Illegal argument
     */
    public IPSubnet(String newSubnetAddress, String newSubnetMask)
    throws UnknownHostException, IllegalArgumentException
    {
        // A null mask string is passed on as null, so the natural mask is used.
        this(new IPAddress(newSubnetAddress),
        (newSubnetMask == null ? null : new IPAddress(newSubnetMask)));
    }

    /**
     Getter for the subnet address.
     @return the subnet address.
     */
    public final IPAddress getSubnetAddress()
    {
        return subnetAddress;
    }

    /**
     Getter for the subnet mask.
     @return The subnet mask.
     */
    public final IPAddress getSubnetMask()
    {
        return subnetMask;
    }

    /**
     Does the passed IP address fall within this subnet?
     @param inAddress a subnet address
     @return true if the passed address falls within the subnet; otherwise false.
     @exception IllegalArgumentException Illegal argument
     */
    public final boolean isInSubnet(IPAddress inAddress)
    throws IllegalArgumentException
    {
        return inAddress.isInSubnet(subnetAddress, subnetMask);
    }

    /**
     Clone the object.
     @return A clone of this instance.
     */
    public final Object clone()
    {
        IPSubnet retSubnet = null;

        try
        {
            // Rebuilt through the constructor, so the mask object is shared with the copy. Returns
            // null if the constructor throws IllegalArgumentException.
            retSubnet = new IPSubnet(this.subnetAddress, this.subnetMask);
        }
        catch (IllegalArgumentException e)
        {}

        return retSubnet;
    }

    /**
     Compare two IPSubnet objects.
     @param subnet The object of which to check equality.
     @return True if equal, false if not.
     */
    public final boolean equals(Object subnet)
    {
        // isAssignableFrom accepts an instance of this class or of a subclass of it.
        if (subnet == null ||
            !this.getClass().isAssignableFrom(subnet.getClass()))
        {
            return false;
        }

        IPSubnet in_subnet = (IPSubnet)subnet;

        return (subnetAddress.equals(in_subnet.subnetAddress) &&
                subnetMask.equals(in_subnet.subnetMask));
    }

    /**
     Get the lowest IP address in the subnet.
     @return the lowest IP address in the subnet.
     */
    public final IPAddress getMinSubnetAddress()
    {
        return subnetAddress;
    }

    /**
     Get the highest IP address in the subnet.
     @return the highest IP address in the subnet.
     */
    public final IPAddress getMaxSubnetAddress()
    {
        try
        {
            // Returns null when norNew throws IllegalArgumentException.
            return subnetAddress.norNew(subnetMask);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     Pretty print the object.
     @return A string containing the object.
     */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Network Address: " +subnetAddress +"   Subnet Mask: " +subnetMask);

        return buffer.toString();
    }

    /**
     Build CIDR string.
     @return A string containing the object in CIDR notation "network_address/subnet_mask".
     */
    public final String toCIDRString()
    {
        StringBuffer cidrBuffer = new StringBuffer();
        cidrBuffer.append("" + subnetAddress);

        try
        {
            cidrBuffer.append("/" +subnetMask.getMaskPrefixLength());
        }
        catch (IllegalStateException except)
        {
            // Non-CIDR mask. It's not appropriate to do
            // CIDR notation, so just append the full mask.
            cidrBuffer.append("/" +subnetMask);
        }

        return cidrBuffer.toString();
    }

    /**
     * Hash code based on the subnet address.
     * @return the hashcode of this subnet
     */
    public final int hashCode()
    {
        // Uses only the address. Equal subnets have equal addresses, so this agrees with equals.
        return subnetAddress.hashCode();
    }
} // end IPSubnet
