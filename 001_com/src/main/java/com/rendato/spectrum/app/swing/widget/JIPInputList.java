/*
 * A list input widget for IP addresses: entries are typed into an IP address text field, checked
 * by passesTest before they join the list, and read back from the sorted list model as IPAddress
 * objects by getIPAddresses.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.resource.ResourceManager;

import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JLabel;

public class JIPInputList extends JAbstractInputList
{
    private static final long serialVersionUID = 1L;

    public JIPInputList()
    {
        // Starts with no label, an empty item vector and no tool tips; the chain ends in the
        // six-argument constructor with the up and down buttons turned off.
        this(null, new Vector(), null, null, null);
    }

    public JIPInputList(String addTT, String removeTT, String modifyTT)
    {
        this(null, new Vector(), addTT, removeTT, modifyTT);
    }

    public JIPInputList(JLabel inputLabel, Vector items, String addTT, String removeTT, String modifyTT)
    {
        this(inputLabel, items, addTT, removeTT, modifyTT, false);        
    }
    
    public JIPInputList(JLabel inputLabel, Vector items, String addTT, String removeTT, String modifyTT, boolean showUpDownButtons)
    {        
        super(inputLabel, items, addTT, removeTT, modifyTT, showUpDownButtons);
    }

    /*
     * Creates a new IP address input field.
     */
    protected JTextFieldPanel createInputField()
    {
        // setAllowIPv6 casts inputField to JIPTextField, so it depends on this factory returning
        // that type.
        return new JIPTextField();
    }

    /*
     * @see JAbstractInputList# passesTest(String text)
     */
    protected String passesTest(String text)
    {
        String errMessage = null;

        // only an unknown host marks the address as invalid
        boolean validIP = true;
        try
        {
            new InternetAddress(text);
        }
        catch (UnknownHostException e)
        {
            validIP = false;
        }
        catch (Exception e)
        {
        }

        if ((text.length() <= 0) || (! validIP))
        {
            // Empty text fails here even if the InternetAddress constructor accepted it.
            errMessage = ResourceManager.getString(JIPInputList.class, "invalidIP");
        }

        //make sure we don't have a duplicate
        if (findElement(text) != -1)
        {
            // The duplicate check runs last, so when text is both invalid and already listed, the
            // duplicate message is the one returned.
            errMessage = ResourceManager.getString(JInputList.class, "alreadyExistsErr");
        }

        return errMessage;
    }

    /**
     * Used to control whether or not IPv6 addresses are allowed.
     * 
     * @param allowV6 
     */
    public void setAllowIPv6(boolean allowV6)
    {
        ((JIPTextField) inputField).setAllowIPv6(allowV6);
    }

    /**
     * @return An array of the IPAddresses in the list
     */
    public IPAddress[] getIPAddresses()
    {
        IPAddress[] addresses = null;
        if (sortedListModel != null)
        {
            int size = sortedListModel.getSize();
            addresses = new IPAddress[size];
            for (int i = 0; i < size; i++)
            {
                try
                {
                    // A stored string that fails to parse leaves its slot null, so the array
                    // always matches the model's size.
                    addresses[i] = new InternetAddress((String)sortedListModel.get(i));
                }
                catch (Exception e)
                {
                }
            }
        }
        else
        {
            // With no model, the result is an empty array, never null.
            addresses = new InternetAddress[0];
        }

        return addresses;
    }
}
