package com.rendato.util.net;

import java.net.UnknownHostException;

/**
 * A six-octet MAC address, written "00:1a:2b:3c:4d:5e".
 */
public class MACAddress extends OctetString
{
    private static final long serialVersionUID = 1L;

    private static final int LENGTH = 6;

    /** 00:00:00:00:00:00 */
    public MACAddress()
    {
        terms = new int[LENGTH];
    }

    /**
     * Parses six hex octets separated by ':', '-' or '.', or twelve hex digits, or three groups of
     * four hex digits separated by '.' (as "001a.2b3c.4d5e").
     *
     * @exception UnknownHostException the text is not a MAC address
     */
    public MACAddress(String text) throws UnknownHostException
    {
        String s = text.trim();
        String hex;
        if (s.matches("\\p{XDigit}{1,2}([:.\\-]\\p{XDigit}{1,2}){5}"))
        {
            String[] parts = s.split("[:.\\-]");
            StringBuilder sb = new StringBuilder(12);
            for (String p : parts)
            {
                sb.append(p.length() == 1 ? "0" + p : p);
            }
            hex = sb.toString();
        }
        else if (s.matches("\\p{XDigit}{4}\\.\\p{XDigit}{4}\\.\\p{XDigit}{4}") || s.matches("\\p{XDigit}{12}"))
        {
            hex = s.replace(".", "");
        }
        else
        {
            throw new UnknownHostException("Invalid MAC address: " + text);
        }
        terms = new int[LENGTH];
        for (int i = 0; i < LENGTH; i++)
        {
            terms[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    public String toString()
    {
        return toString(16, 2, ':');
    }
}
