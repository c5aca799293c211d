package com.rendato.util.net;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An IPv4 or IPv6 address (or mask), held as its 4 or 16 octets in network order. Addresses
 * order as unsigned numbers; an IPv4 address orders before any IPv6 address. The operations
 * without "New" change this address; those with it return a changed copy.
 */
public class IPAddress implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;

    private static final int V4_LENGTH = 4;
    private static final int V6_LENGTH = 16;

    /** The octets, most significant first. */
    protected byte[] address;

    /** 0.0.0.0 */
    public IPAddress()
    {
        address = new byte[V4_LENGTH];
    }

    /**
     * Parses a literal IPv4 ("10.0.0.1") or IPv6 ("fe80::1", a "%zone" suffix is dropped) address.
     *
     * @exception UnknownHostException the text is not an address literal
     */
    public IPAddress(String text) throws UnknownHostException
    {
        address = parseLiteral(text);
        if (address == null)
        {
            throw new UnknownHostException("Invalid IP address: " + text);
        }
    }

    public IPAddress(IPAddress other)
    {
        address = other.address.clone();
    }

    /** The octets of an address literal, or null if text is none. */
    static byte[] parseLiteral(String text)
    {
        String s = text.trim();
        if (s.indexOf(':') >= 0)
        {
            int zone = s.indexOf('%');
            if (zone >= 0)
            {
                s = s.substring(0, zone);
            }
            if (!s.matches("[0-9A-Fa-f:.]+"))
            {
                return null;
            }
            try
            {
                // a literal with ':' is parsed, never looked up
                byte[] bytes = InetAddress.getByName(s).getAddress();
                if (bytes.length == V4_LENGTH)
                {
                    // an IPv4-mapped literal such as ::ffff:10.0.0.1
                    byte[] mapped = new byte[V6_LENGTH];
                    mapped[10] = (byte) 0xff;
                    mapped[11] = (byte) 0xff;
                    System.arraycopy(bytes, 0, mapped, 12, V4_LENGTH);
                    bytes = mapped;
                }
                return bytes;
            }
            catch (UnknownHostException e)
            {
                return null;
            }
        }
        String[] parts = s.split("\\.", -1);
        if (parts.length != V4_LENGTH)
        {
            return null;
        }
        byte[] bytes = new byte[V4_LENGTH];
        for (int i = 0; i < V4_LENGTH; i++)
        {
            if (!parts[i].matches("[0-9]{1,3}"))
            {
                return null;
            }
            int v = Integer.parseInt(parts[i]);
            if (v > 255)
            {
                return null;
            }
            bytes[i] = (byte) v;
        }
        return bytes;
    }

    /** 4 or 6. */
    public final int getVersion()
    {
        return address.length == V4_LENGTH ? 4 : 6;
    }

    /** The octets, most significant first. */
    public final byte[] getAddress()
    {
        return address.clone();
    }

    /** The octet at index (0 is the most significant), as 0 to 255. */
    public final int getTerm(int index)
    {
        return address[index] & 0xff;
    }

    public Object clone()
    {
        try
        {
            IPAddress other = (IPAddress) super.clone();
            other.address = address.clone();
            return other;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

    private int compareTo(IPAddress other)
    {
        if (address.length != other.address.length)
        {
            return address.length < other.address.length ? -1 : 1;
        }
        for (int i = 0; i < address.length; i++)
        {
            int a = address[i] & 0xff;
            int b = other.address[i] & 0xff;
            if (a != b)
            {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    public final boolean lessThan(IPAddress other)
    {
        return compareTo(other) < 0;
    }

    public final boolean lessThanOrEqual(IPAddress other)
    {
        return compareTo(other) <= 0;
    }

    public final boolean greaterThan(IPAddress other)
    {
        return compareTo(other) > 0;
    }

    public final boolean greaterThanOrEqual(IPAddress other)
    {
        return compareTo(other) >= 0;
    }

    /**
     * The number of addresses between this one and other, whichever is higher; Long.MAX_VALUE
     * when larger.
     *
     * @exception IllegalArgumentException the versions differ
     */
    public final long difference(IPAddress other)
    {
        checkVersion(other);
        BigInteger d = new BigInteger(1, address).subtract(new BigInteger(1, other.address)).abs();
        return d.bitLength() < 64 ? d.longValue() : Long.MAX_VALUE;
    }

    /** Adds one, wrapping from all ones to zero. */
    public final void increment()
    {
        for (int i = address.length - 1; i >= 0; i--)
        {
            if (++address[i] != 0)
            {
                break;
            }
        }
    }

    /** Subtracts one, wrapping from zero to all ones. */
    private void decrement()
    {
        for (int i = address.length - 1; i >= 0; i--)
        {
            if (address[i]-- != 0)
            {
                break;
            }
        }
    }

    public final IPAddress incrementNew()
    {
        IPAddress next = (IPAddress) clone();
        next.increment();
        return next;
    }

    public final IPAddress decrementNew()
    {
        IPAddress previous = (IPAddress) clone();
        previous.decrement();
        return previous;
    }

    /**
     * Keeps the bits set in mask: the network address of this address under mask.
     *
     * @exception IllegalArgumentException the versions differ
     */
    public final void and(IPAddress mask)
    {
        checkVersion(mask);
        for (int i = 0; i < address.length; i++)
        {
            address[i] &= mask.address[i];
        }
    }

    public final IPAddress andNew(IPAddress mask)
    {
        IPAddress result = (IPAddress) clone();
        result.and(mask);
        return result;
    }

    /**
     * Sets the bits not set in mask: the highest address of this address's network under mask.
     *
     * @exception IllegalArgumentException the versions differ
     */
    public final void nor(IPAddress mask)
    {
        checkVersion(mask);
        for (int i = 0; i < address.length; i++)
        {
            address[i] |= ~mask.address[i];
        }
    }

    public final IPAddress norNew(IPAddress mask)
    {
        IPAddress result = (IPAddress) clone();
        result.nor(mask);
        return result;
    }

    /**
     * Makes this address the mask of prefixLength leading ones: an IPv4 mask for lengths up to
     * 32, IPv6 above.
     *
     * @exception IllegalArgumentException prefixLength is negative or above 128
     */
    public final void setMaskPrefix(int prefixLength)
    {
        if (prefixLength < 0 || prefixLength > V6_LENGTH * 8)
        {
            throw new IllegalArgumentException("Invalid prefix length: " + prefixLength);
        }
        address = new byte[prefixLength > V4_LENGTH * 8 ? V6_LENGTH : V4_LENGTH];
        for (int i = 0; i < prefixLength; i++)
        {
            address[i / 8] |= (byte) (0x80 >>> (i % 8));
        }
    }

    /**
     * The number of leading ones of this mask.
     *
     * @exception IllegalStateException the ones are not contiguous from the top
     */
    public final int getMaskPrefixLength()
    {
        int length = 0;
        boolean zeroSeen = false;
        for (int i = 0; i < address.length * 8; i++)
        {
            boolean one = (address[i / 8] & (0x80 >>> (i % 8))) != 0;
            if (one)
            {
                if (zeroSeen)
                {
                    throw new IllegalStateException("Not a prefix mask: " + this);
                }
                length++;
            }
            else
            {
                zeroSeen = true;
            }
        }
        return length;
    }

    /**
     * The classful mask of an IPv4 address (class A 255.0.0.0, B 255.255.0.0, C 255.255.255.0,
     * others 255.255.255.255); /64 for IPv6.
     */
    public final IPAddress getNaturalMask()
    {
        IPAddress mask = new IPAddress();
        if (getVersion() == 6)
        {
            mask.setMaskPrefix(64);
        }
        else
        {
            int first = getTerm(0);
            mask.setMaskPrefix(first < 128 ? 8 : first < 192 ? 16 : first < 224 ? 24 : 32);
        }
        return mask;
    }

    /**
     * Whether this address is in the network of subnetAddress under mask.
     *
     * @exception IllegalArgumentException the versions differ
     */
    public final boolean isInSubnet(IPAddress subnetAddress, IPAddress mask)
    {
        return andNew(mask).equals(subnetAddress.andNew(mask));
    }

    public final boolean isAllOnes()
    {
        for (byte b : address)
        {
            if (b != (byte) 0xff)
            {
                return false;
            }
        }
        return true;
    }

    private void checkVersion(IPAddress other)
    {
        if (address.length != other.address.length)
        {
            throw new IllegalArgumentException("IP versions differ: " + this + ", " + other);
        }
    }

    public boolean equals(Object obj)
    {
        return obj instanceof IPAddress && Arrays.equals(address, ((IPAddress) obj).address);
    }

    public int hashCode()
    {
        return Arrays.hashCode(address);
    }

    /** Dotted decimal for IPv4, colon-separated hex groups for IPv6. */
    public String toString()
    {
        if (address.length == V4_LENGTH)
        {
            return getTerm(0) + "." + getTerm(1) + "." + getTerm(2) + "." + getTerm(3);
        }
        StringBuilder buf = new StringBuilder(39);
        for (int i = 0; i < V6_LENGTH; i += 2)
        {
            if (i > 0)
            {
                buf.append(':');
            }
            buf.append(Integer.toHexString(((address[i] & 0xff) << 8) | (address[i + 1] & 0xff)));
        }
        return buf.toString();
    }
}
