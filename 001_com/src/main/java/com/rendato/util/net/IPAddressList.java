package com.rendato.util.net;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

/**
 Simple list implementation of IP address.
 <p>
 */
public class IPAddressList implements Cloneable, Serializable
{
    /**
     * Fixed so that instances serialized earlier can still be deserialized. Changing it makes
     * stored streams unreadable.
     */
    static final long serialVersionUID = 1789080947925700394L;

    /**
     * Entries keep the order they were added in, unless orderedInsert or sortList places them.
     * simpleAddAddress allows equal entries; the other add methods do not.
     */
    private Vector<IPAddress> address_list;

    // These constants are here for the packing routines used in pack_long, etc.
    private static final int CS_ULONG_PACKED_LEN    = 4;
    /**
     * Bytes written per address by pack, on top of the four-byte count.
     */
    private static final int CS_IP_LEN              = 4;

    /**
     Default constructor
     */
    public IPAddressList()
    {
        // Starts with room for one entry; the Vector grows as needed.
        address_list = new Vector<IPAddress>(1);
    }

    /**
     Constructor from a range of IPAddresses
     @param low_address the lowest address in the list
     @param high_address the highest address in the list
     @exception IllegalArgumentException The range was bad
     */
    public IPAddressList(IPAddress low_address, IPAddress high_address)
    throws IllegalArgumentException
    {
        // Check the bounds of the low and high address
        if (high_address.lessThan(low_address))
        {
            throw new IllegalArgumentException("High Address " +high_address +" is not >= to low address " +low_address);
        }

        // Get sundry information.
        address_list = new Vector<IPAddress>();
        // The loop below runs while i <= count, so the list gets count + 1 entries and includes
        // both bounds. The counter i is an int compared with a long count.
        long count = low_address.difference(high_address);

        // Loop through the addresses
        IPAddress curr_addr = (IPAddress)low_address.clone();
        // The first entry is a clone of low_address, so the caller's object is not stored. Each
        // following entry comes from incrementNew on the previous one.
        for (int i = 0; i <= count; i++)
        {
            // Add the current address.
            address_list.addElement(curr_addr);
            curr_addr = curr_addr.incrementNew();
        }
    }

    /**
     Constructor from a range of IPAddresses
     @param low_address the lowest address in the list
     @param high_address the highest address in the list
     @param ceiling the maximum number of items allowed in the list
     @exception IllegalArgumentException The range was bad
     */
    public IPAddressList(IPAddress low_address, IPAddress high_address, int ceiling)
    throws IllegalArgumentException
    {
        // Check the bounds of the low and high address
        if (high_address.lessThan(low_address))
        {
            throw new IllegalArgumentException("High Address " +high_address +" is not >= to low address " +low_address);
        }

        // Get sundry information.
        address_list = new Vector<IPAddress>();
        long count = low_address.difference(high_address);

        // Loop through the addresses
        IPAddress curr_addr = (IPAddress)low_address.clone();

        // ceiling caps the number of entries. A ceiling of zero or less gives an empty list. A
        // ceiling below count + 1 stops before high_address is reached.
        for (int i = 0; i <= count && i < ceiling; i++)
        {
            // Add the current address.
            address_list.addElement(curr_addr);
            curr_addr = curr_addr.incrementNew();
        }
    }

    /**
     Get the size of the list.
     @return the number of elements in the list.
     */
    public final int size()
    {
        return address_list.size();
    }

    /**
     Insert an IPAddress using a string
     @param ip_address the ip address
     @return the position into which the address was placed
     @exception UnknownHostException
     */
    public final int orderedInsert(String ip_address)
    throws UnknownHostException
    {
        return orderedInsert(new IPAddress(ip_address));
    }

    /**
     Insert in order.
     @param ip_address the address to be inserted.
     @return the position into which the address was placed
     @exception IllegalArgumentException no match
     */
    public final int orderedInsert(IPAddress ip_address) throws IllegalArgumentException
    {
        // Find the first address greater than the new one.
        int num = address_list.size();
        // The new address goes before the first entry strictly greater than it, so it lands after
        // any equal entries. The list stays ascending only if it already was, and duplicates are
        // kept.
        int i = 0;
        while (i < num)
        {
            // Get the current address and attempt to order the addresses.
            IPAddress addr = address_list.elementAt(i);
            if (ip_address.lessThan(addr))
            {
                address_list.insertElementAt(ip_address, i);
                return i;
            }
            i++;
        }
        // No greater entry was found, which includes an empty list: append, and i equals the old
        // size.
        address_list.addElement(ip_address);
        return i;
    }

    /**
     Use an insertion sort to put the addresses into ascending order.
     */
    public void sortList()
    {
        // Insertion sort on the Vector in place. Elements before index i are treated as already in
        // order.
        int num = address_list.size();
        for (int i = 1; i < num; i++)
        {
            IPAddress cur_addr = address_list.elementAt(i);
            int loc = i - 1;
            while (loc >= 0)
            {
                IPAddress addr = address_list.elementAt(loc);
                if (cur_addr.lessThan(addr))
                {
                    // The front was reached without finding a lower or equal element: move cur_addr to
                    // index 0 when it is lower than the first entry.
                    if (loc == 0)
                    {
                        address_list.removeElementAt(i);
                        address_list.insertElementAt(cur_addr, 0);
                    }
                    loc--;
                }
                else
                {
                    // Move only if at least one element was passed over. loc + 1 is just after the
                    // nearest lower or equal element. Removing at i first leaves the indexes below i
                    // unchanged for the insert.
                    if (loc != i - 1)
                    {
                        address_list.removeElementAt(i);
                        address_list.insertElementAt(cur_addr, loc + 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     Add an IPAddress to the list using a string
     @param ip_address the address to add
     @return the position of the address in the list; the existing position if it was already present
     @exception UnknownHostException Can't resolve the name
     */
    public final int addAddress(String ip_address)
    throws UnknownHostException
    {
        return addAddress(new IPAddress(ip_address));
    }

    /**
     Add an IPAddress to the list using the IPAddress
     @param ip_address the address to add
     @return the position of the address in the list; the existing position if it was already present
     */
    public final int addAddress(IPAddress ip_address)
    {
        // Is the address already in the list?
        int retval = address_list.indexOf(ip_address);

        // No-Add it
        if (retval == -1)
        {
            // indexOf matches by equals, so an equal but distinct object counts as present and its
            // existing index is returned.
            address_list.addElement(ip_address);
            retval = address_list.size() - 1;
        }

        // done
        return retval;
    }

    /**
     Add an IPAddress to the end of the list.
     * "Merge" functionality means that if any duplicates occur, they are removed and
     *  the new item is placed at the end of the list.
     @param ip_address the address to add
     @return the position into which the address was placed.
     */
    public final int mergeAddAddress(IPAddress ip_address)
    {
        // Matches by equals, not identity.
        int curIndex = address_list.indexOf(ip_address);

        // Remove all matching items in the list
        while (curIndex >= 0)
        {
            address_list.removeElementAt(curIndex);
            // Search again from curIndex, not curIndex + 1, because the removal shifted the next
            // element into that slot. After the loop no equal entry remains, so exactly one copy
            // ends up, at the end.
            curIndex = address_list.indexOf(ip_address, curIndex);
        }

        // No-Add it, position is at end of list.
        address_list.addElement(ip_address);

        // return the index (one less than current size)
        return address_list.size()-1;
    }

    /**
     Add an IPAddress to the end of the list
     "Add" functionality means that if any duplicates occur the item is added at
     *  the end if the list with no attempt to suppress duplicates.
     @param ip_address the address to add
     @return the position into which the address was placed.
     */
    public final int simpleAddAddress(IPAddress ip_address)
    {
        // Add it, position is at end of list.
        address_list.addElement(ip_address);

        // return the index (one less than current size)
        return address_list.size()-1;
    }

    /**
     Add a list of IPAddresses to the list
     @param ip_address_list the address list to add
     */
    public final void addAddresses(IPAddressList ip_address_list)
    {
        // Goes through addAddress, so addresses already present are skipped.
        int num_addrs = ip_address_list.size();
        for (int i = 0; i < num_addrs; i++)
        {
            addAddress(ip_address_list.getAddress(i));
        }
    }

    /**
     Add a list of IPAddresses with simple, rather than merge semantics.
     @param ip_address_list the address list to add
     */
    public final void simpleAddAddresses(IPAddressList ip_address_list)
    {
        // The size is read once, so passing this list to itself doubles it instead of looping
        // forever.
        int num_addrs = ip_address_list.size();
        for (int i = 0; i < num_addrs; i++)
        {
            simpleAddAddress(ip_address_list.getAddress(i));
        }
    }

    /**
     Remove an IPAddress from the list using a String representing the address
     @param ip_address String representing the address to remove
     @return true if the address was able to be removed
     @exception UnknownHostException couldn't come up with a name
     */
    public final boolean removeAddress(String ip_address)
    throws UnknownHostException
    {
        return removeAddress(new IPAddress(ip_address));
    }

    /**
     Remove an IPAddress from the list
     @param ip_address the address to remove
     @return true if the address was able to be removed
     */
    public final boolean removeAddress(IPAddress ip_address)
    {
        // Vector.removeElement removes only the first equal entry; later duplicates stay.
        return address_list.removeElement(ip_address);
    }

    /**
     Replace an IPAddress in the list
     @param obj the address to insert
     @param index the address to replace
     */
    public final void replaceAddress(IPAddress obj, int index)
    {
        // index must be within 0 to size - 1, or Vector throws ArrayIndexOutOfBoundsException.
        // There is no order or duplicate check.
        address_list.setElementAt(obj, index);
    }

    /**
     Replace an IPAddress in the list, with "Merge" semantics.
     If the item is found elsewhere,
     *  that entry is removed and the new item is placed in the slot specified.
     @param ip_address the address to insert
     @param index the address to replace
     */
    public final void mergeReplaceAddress(IPAddress ip_address, int index)
    {
        // Place the item in the specified slot
        address_list.setElementAt(ip_address, index);

        // Check for matching items elsewhere:
        int curIndex = address_list.indexOf(ip_address);
        // The != test compares identity. The object just placed at index survives, and equal but
        // distinct objects are removed. Removals before index shift the new item left, so its
        // final index can be lower than index. The same object held at another index also stays.
        while (curIndex >= 0)
        {
            // Remove each match which is not in the correct slot
            if (address_list.elementAt(curIndex) != ip_address)
            {
                address_list.removeElementAt(curIndex);
            }
            // if matching item is in correct slot, advance the index.
            else
            {
                // Step past the kept entry, or indexOf would find it again and never stop.
                curIndex++;
            }
            // search for a matching item again
            curIndex = address_list.indexOf(ip_address, curIndex);
        }
    }

    /**
     Remove all elements from the list.
     */
    public final void removeAllAddresses()
    {
        address_list.removeAllElements();
    }

    /**
     Does the list contain a specific address?
     @param in_addr the address to look for
     @return true if it is found
     */
    public final boolean contains(IPAddress in_addr)
    {
        return address_list.contains(in_addr);
    }

    /**
     Return the index of the specified address
     @param in_addr a string name of the address to look for
     @return the index of the address, -1 if it is not found
     @exception UnknownHostException couldn't come up with a name
     */
    public final int indexOf(String in_addr)
    throws UnknownHostException
    {
        return address_list.indexOf(new IPAddress(in_addr));
    }

    /**
     Return the index of the specified element
     @param in_addr the address to get the index for
     @return an int representing the index
     */
    public final int indexOf(IPAddress in_addr)
    {
        return address_list.indexOf(in_addr);
    }

    /**
     Get an address object from the list
     @param index the address to return
     @return the ip address, null if bad index.
     */
    public final IPAddress getAddress(int index)
    {
        IPAddress ret_addr = null;
        // Only the upper bound is checked; a negative index makes elementAt throw.
        if (index < address_list.size())
        {
            ret_addr = address_list.elementAt(index);
        }
        return ret_addr;
    }

    // Override Object clone
    public final Object clone()
    {
        try
        {
            // This neat little hack duplicates the object and all of its instance vars,
            // but gives us a properly cast object
            IPAddressList ret_addr_list = (IPAddressList)super.clone();
            // super.clone copies the field reference, so a fresh Vector is needed or both lists
            // would share entries.
            ret_addr_list.address_list = new Vector<IPAddress>(address_list.size());

            // Now clone our address list
            Iterator<IPAddress> iter = address_list.iterator();
            while (iter.hasNext())
            {
                // Get the object and add it to the list
                IPAddress ip_addr = iter.next();
                // Each address is cloned. Entries go through simpleAddAddress, so equal duplicates
                // in this list are kept in the copy.
                ret_addr_list.simpleAddAddress((IPAddress)(ip_addr.clone()));
            }
            // Send'em off.
            return ret_addr_list;
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached while the class implements Cloneable.
            return null;
        }
    }

    /**
     * Order is ignored: the sizes must match and every entry of this list must match a distinct
     * entry of the other.
     */
    public final boolean equals(Object in_addr_list)
    {
        if (in_addr_list instanceof IPAddressList)
        {
            // Cast the passed object
            IPAddressList ip_addr_list = (IPAddressList)in_addr_list;

            // First thing is to check for an equal number of entries.
            if (size() != ip_addr_list.size())
            {
                return false;
            }

            // Check each element against the other list.
            Vector<IPAddress> remaining = new Vector<IPAddress>(ip_addr_list.address_list);
            Iterator<IPAddress> iter = address_list.iterator();
            while (iter.hasNext())
            {
                if (!remaining.removeElement(iter.next()))
                {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public int hashCode()
    {
        // Sum of entry hashes, so order does not matter, as in equals. An empty list hashes to 1.
        int hashCode = 1;

        Iterator<IPAddress> iter = address_list.iterator();
        while (iter.hasNext())
        {
            Object obj =iter.next();
            hashCode +=(obj==null? 0:obj.hashCode());
        }

        return hashCode;
    }

    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        Iterator<IPAddress> iter = address_list.iterator();
        while (iter.hasNext())
        {
            // Each entry goes on its own line after a newline and five spaces. An empty list gives
            // an empty string.
            buffer.append("\n     ").append(iter.next());
        }
        return buffer.toString();
    }

    /**
     * Writes the low 32 bits of number into bytes[0] to bytes[3], least significant byte first;
     * higher bits are dropped. bytes needs at least four elements. For example, 258 gives 0x02,
     * 0x01, 0x00, 0x00.
     */
    public byte[] pack_long(long number, byte[] bytes)
    {
        for (int i=0;  i<CS_ULONG_PACKED_LEN; i++)
        {
            bytes[i] = (byte)(number & 0xff);
            number = number >> 8;
        }
        return bytes;
    }

    public byte[] pack(byte[] bytes)
    {
        // allocate space for the length and IP addresses and pack it in..
        int len = address_list.size();
        // Four bytes for the count plus four per address, so two addresses give 12 bytes.
        int length = (CS_ULONG_PACKED_LEN * len) + CS_ULONG_PACKED_LEN;
        // The passed array is replaced, so the result is always a new array of exactly this
        // length.
        bytes = new byte[length];

        bytes = pack_long(len,bytes);

        // Addresses start right after the count field.
        int i = CS_ULONG_PACKED_LEN;

        for (int j=0;j<len;j++)
        {
            Object e = address_list.elementAt(j);
            IPAddress ipa = (IPAddress)e;
            // Terms are written from index 3 down to 0. The byte cast keeps the low eight bits of
            // each.
            for (int k=1;k<=CS_IP_LEN;k++)
            {
                bytes[i] =(byte)ipa.getTerm(CS_IP_LEN-k);
                i++;
            }
        }

        return bytes;
    }
}
