/*
 * Octet string that keeps every OctetString constructor unchanged and overrides only toString,
 * which prefers the printable rendering of its terms and otherwise falls back to hex.
 */
package com.rendato.util.net;

/**
 * Octet string shown as printable text when possible, otherwise in hex.
 */
public class HexOctetString extends OctetString
{
    private static final long serialVersionUID = 1L;

    /**
     * Leaves terms as the superclass's no-argument constructor sets them.
     */
    public HexOctetString()
    {
    }

    public HexOctetString(int[] newTerms)
            throws IllegalArgumentException
    {
        super(newTerms);
    }

    public HexOctetString(byte[] newTerms)
            throws IllegalArgumentException
    {
        super(newTerms);
    }

    public HexOctetString(String octetsStr, int radix)
            throws IllegalArgumentException
    {
        super(octetsStr, radix);
    }

    public HexOctetString(String octetsStr)
            throws IllegalArgumentException
    {
        super(octetsStr);
    }

    public HexOctetString(long[] newTerms)
            throws IllegalArgumentException
    {
        super(newTerms);
    }

    @Override
    public String toString()
    {
        String s = getPrintableString(this.terms);
        // A null from getPrintableString selects the radix-16 rendering; any non-null text is
        // returned as is.
        return s != null ? s : toString(16);
    }
}
