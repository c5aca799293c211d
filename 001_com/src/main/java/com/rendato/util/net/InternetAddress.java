package com.rendato.util.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address given as an address literal or as a host name, which is looked up.
 */
public class InternetAddress extends IPAddress
{
    private static final long serialVersionUID = 1L;

    /** 0.0.0.0 */
    public InternetAddress()
    {
    }

    /**
     * @exception UnknownHostException the text is neither an address literal nor a known host
     */
    public InternetAddress(String text) throws UnknownHostException
    {
        super(new IPAddress(lookup(text)));
    }

    private static String lookup(String text) throws UnknownHostException
    {
        if (text.trim().length() == 0)
        {
            throw new UnknownHostException("No address given");
        }
        if (parseLiteral(text) != null)
        {
            return text;
        }
        return InetAddress.getByName(text.trim()).getHostAddress();
    }

    /**
     * The packed form: the octets least significant first, as address lists are packed for the
     * server.
     */
    public byte[] pack()
    {
        byte[] packed = new byte[address.length];
        for (int i = 0; i < address.length; i++)
        {
            packed[i] = address[address.length - 1 - i];
        }
        return packed;
    }
}
