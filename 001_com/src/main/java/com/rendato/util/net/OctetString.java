package com.rendato.util.net;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A string of octets, as an SNMP OCTET STRING value. Each term is kept as an unsigned number;
 * terms taken from int or long arrays (object identifier terms, for example) may exceed 255 and
 * print whole, while getAddress keeps only the low eight bits of each.
 */
public class OctetString implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    protected int[] terms;

    public OctetString()
    {
        terms = new int[0];
    }

    public OctetString(byte[] newTerms)
    {
        terms = new int[newTerms.length];
        for (int i = 0; i < newTerms.length; i++)
        {
            terms[i] = newTerms[i] & 0xff;
        }
    }

    public OctetString(int[] newTerms) throws IllegalArgumentException
    {
        terms = newTerms.clone();
    }

    /**
     * @exception IllegalArgumentException a term is negative or above 0xFFFFFFFF
     */
    public OctetString(long[] newTerms) throws IllegalArgumentException
    {
        terms = new int[newTerms.length];
        for (int i = 0; i < newTerms.length; i++)
        {
            if (newTerms[i] < 0 || newTerms[i] > 0xFFFFFFFFL)
            {
                throw new IllegalArgumentException("Invalid octet string term: " + newTerms[i]);
            }
            terms[i] = (int) newTerms[i];
        }
    }

    /** Parses dotted decimal terms, such as "10.0.0.1". */
    public OctetString(String octetsStr) throws IllegalArgumentException
    {
        this(octetsStr, 10);
    }

    /**
     * Parses terms in radix, separated by any of '.', ':', '-' or spaces; "" gives no terms.
     *
     * @exception IllegalArgumentException a term is not a number in radix or is above 255
     */
    public OctetString(String octetsStr, int radix) throws IllegalArgumentException
    {
        String s = octetsStr.trim();
        if (s.length() == 0)
        {
            terms = new int[0];
            return;
        }
        String[] parts = s.split("[.:\\- ]+", -1);
        terms = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            int v;
            try
            {
                v = Integer.parseInt(parts[i], radix);
            }
            catch (NumberFormatException e)
            {
                throw new IllegalArgumentException("Invalid octet string: " + octetsStr);
            }
            if (v < 0 || v > 255)
            {
                throw new IllegalArgumentException("Invalid octet string: " + octetsStr);
            }
            terms[i] = v;
        }
    }

    /** The terms as bytes (the low eight bits of each). */
    public byte[] getAddress()
    {
        byte[] bytes = new byte[terms.length];
        for (int i = 0; i < terms.length; i++)
        {
            bytes[i] = (byte) terms[i];
        }
        return bytes;
    }

    public int[] getAddressIntArray()
    {
        return terms.clone();
    }

    /** The terms in radix: hex as "0a:1b", other radixes as "10.27". */
    public String toString(int radix)
    {
        return radix == 16 ? toString(16, 2, ':') : toString(radix, 0, '.');
    }

    /**
     * The terms in radix, each padded with zeros to minLen digits, separated by delim ('\0' for
     * no separator).
     */
    public String toString(int radix, int minLen, char delim)
    {
        StringBuilder buf = new StringBuilder(terms.length * 3);
        for (int i = 0; i < terms.length; i++)
        {
            if (i > 0 && delim != '\0')
            {
                buf.append(delim);
            }
            String t = Long.toString(terms[i] & 0xFFFFFFFFL, radix);
            for (int pad = t.length(); pad < minLen; pad++)
            {
                buf.append('0');
            }
            buf.append(t);
        }
        return buf.toString();
    }

    /**
     * The terms as text when every one is a printable ASCII character (a trailing NUL is
     * allowed); otherwise null.
     */
    protected String getPrintableString(int[] terms)
    {
        int len = terms.length;
        if (len > 0 && terms[len - 1] == 0)
        {
            len--;
        }
        StringBuilder buf = new StringBuilder(len);
        for (int i = 0; i < len; i++)
        {
            if (terms[i] < 0x20 || terms[i] > 0x7e)
            {
                return null;
            }
            buf.append((char) terms[i]);
        }
        return buf.toString();
    }

    public String toString()
    {
        return toString(10);
    }

    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass() && Arrays.equals(terms, ((OctetString) obj).terms);
    }

    public int hashCode()
    {
        return Arrays.hashCode(terms);
    }

    public Object clone()
    {
        try
        {
            OctetString other = (OctetString) super.clone();
            other.terms = terms.clone();
            return other;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
