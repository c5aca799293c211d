package com.rendato.util.net;

import com.rendato.util.log.ErrorLog;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

/**
 This class implements a series of IP address ranges.  Each range can be any contiguous
 range of addresses that you choose; it is not limited to subnet boundaries.
 * Ranges are kept ordered by their low address as they are added, and duplicate
 * ranges are not added twice.
 */
public class IPRangeList implements Cloneable, Serializable
{
    /**
     * Fixed so that instances serialized earlier can still be deserialized.
     */
    static final long serialVersionUID = 4863220299749910001L;

    /**
     * addRange keeps the list ascending by low address, and consolidate relies on that order.
     * replaceRange writes a slot directly and does not keep this order.
     */
    private Vector<IPRange> range_list = new Vector<IPRange>();

    /**
         The default constructor
         Adds no range to the empty rangelist
     */
    public IPRangeList()
    {
    }

    /**
         Another constructor
         Adds the specified IPRange to the rangelist.
         @param ip_range The range of addresses to add to the list.
     */
    public IPRangeList(IPRange ip_range)
    throws IllegalArgumentException
    {
        // in_range must not be null; addRange reads its low address first.
        addRange(ip_range);
    }

    /**
         Another constructor
         Adds an IPRange defined by the parameters to the rangelist.
         @param low_address The lowest address in the rangelist
         @param high_address The highest address in the rangelist
     */
    public IPRangeList(IPAddress low_address, IPAddress high_address)
    throws IllegalArgumentException
    {
        addRange(low_address, high_address);
    }

    /**
     * Copy constructor
     * @param in_ranges The range of addresses to add to the list.
     */
    public IPRangeList(IPRangeList in_ranges)
    {
        // The same IPRange objects are added, not copies.
        for (int i = 0; i < in_ranges.size(); i++)
        {
            this.addRange(in_ranges.getRange(i));
        }
    }

    /**
         Add an individual range.
         This adds an IPRange to the rangelist, ordered by its low address, unless an
         equal range is already present.  The rangelist makes no attempt to
         increase efficiency by range combination.
         @param in_range The range of addresses to add to the list.
     */
    public final void addRange(IPRange in_range)
    {
        // A null range throws NullPointerException here.
        IPAddress lo_addr = in_range.getLowAddress();

        int num_ranges = range_list.size();
        int i = 0;

        for (; i < num_ranges; i++)
        {
            IPRange curr_range = range_list.elementAt(i);
            // Each visited range is tested for equality before the position test. An equal range
            // met before the stop point ends the call without a change.
            if (curr_range.equals(in_range))
            {
                return;
            }

            // Stop at the first range whose low address is above the new one. A new range
            // therefore goes after existing ranges with the same low address, each of which is
            // first tested for equality.
            if (lo_addr.lessThan(curr_range.getLowAddress()))
            {
                break;
            }
        }

        // The scan ran off the end: either the new range has the highest low address or the list
        // is empty.
        if (i == num_ranges)
        {
            range_list.addElement(in_range);
        }
        else
        {
            range_list.insertElementAt(in_range, i);
        }
    }

    /**
         Add an individual range.
         This adds an IPAddressRange to the rangelist.  The rangelist makes no attempt to
         increase efficiency by range combination.  It performs all processing
         in the add function.
         @param low_address A string representing the low address you want to add.
         @param high_address A string representing the high address you want to add.
         @exception IllegalArgumentException range configuration bad.
         @exception UnknownHostException
     */
    public final void addRange(String low_address, String high_address)
    throws IllegalArgumentException, UnknownHostException
    {
        addRange(new IPRange(low_address, high_address));
    }

    /**
     * Add an individual range.
     * This adds an IPAddressRange to the rangelist.  The rangelist makes no attempt to
     * increase efficiency by range combination.  It performs all processing
     * in the add function.
     * @param low_address An IPAddress or one of its descendants representing the low
     * address you want to add.
     * @param high_address An IPAddress or one of its descendants representing the high
     * address you want to add.
     * @exception IllegalArgumentException range configuration bad.
     */
    public final void addRange(IPAddress low_address, IPAddress high_address)
    throws IllegalArgumentException
    {
        addRange(new IPRange(low_address, high_address));
    }

    /**
     * Add a series of ranges.
     * This adds each range of the given list to the rangelist.  The rangelist makes no attempt to
     * increase efficiency by range combination.
     * @param ranges A list of IP address ranges
     */
    public final void addRanges(IPRangeList ranges)
    {
        // A null list is ignored.
        if (ranges != null)
        {
            for (int i = 0; i < ranges.size(); i++)
            {
                IPRange range = ranges.getRange(i);
                addRange(range);
            }
        }
    }

    /**
     * Delete an individual range.
     * This removes a range equal to the given one from the rangelist.
     * @param in_range A reference to the range you want to remove.
     */
    public final void removeRange(IPRange in_range)
    {
        // Only the first equal range is removed; nothing happens if none matches.
        range_list.removeElement(in_range);
    }

    /**
     * Delete an individual range.
     * This removes a range equal to the given bounds from the rangelist.
     * @param low_address A string representing the low address you want to remove.
     * @param high_address A string representing the high address you want to remove.
     * @exception UnknownHostException
     * @exception IllegalArgumentException range is order is bad
     */
    public final void removeRange(String low_address, String high_address)
    throws IllegalArgumentException, UnknownHostException
    {
        removeRange(new IPRange(low_address, high_address));
    }

    /**
     * Delete an individual range.
     * This removes a range equal to the given bounds from the rangelist.
     * @param low_address An IPAddress or one of its descendants representing the low
     * address you want to remove.
     * @param high_address An IPAddress or one of its descendants representing the high
     * address you want to remove.
     * @exception IllegalArgumentException order is bad
     */
    public final void removeRange(IPAddress low_address, IPAddress high_address)
    throws IllegalArgumentException
    {
        removeRange(new IPRange(low_address, high_address));
    }

    /**
     Replace an IPAddressRange in the list
     @param obj the IPRange to insert
     @param index the address to replace
     */
    public final void replaceRange(IPRange obj, int index)
    {
        // index must be below size, or Vector throws. The new range is not placed by low address,
        // so consolidate may afterwards see an unordered list.
        range_list.setElementAt(obj, index);
    }

    /**
     Remove all ranges from the list.
     */
    public final void removeAllRanges()
    {
        range_list.removeAllElements();
    }

    /**
     * Is an IP address within the bounds of one of the ranges in the rangelist?
     * This routine checks to see if the address is within at least one of the ranges
     * in the rangelist.
     * @param in_addr The address to examine.
     * @return true if it is in one of the ranges, false if it isn't in any range.
     */
    public final boolean isInRangeList(IPAddress in_addr)
    {
        // Linear scan; an empty list gives false.
        Iterator<IPRange> iter = range_list.iterator();
        while (iter.hasNext())
        {
            IPRange ip_range = iter.next();
            if (ip_range.isInRange(in_addr) == true)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Is an IP address within the bounds of one of the ranges in the rangelist?
     * This routine checks to see if the address is within at least one of the ranges
     * in the rangelist.
     * @param in_addr The address to examine in string format.
     * @return true if it is in one of the ranges, false if it isn't in any range.
     * @exception UnknownHostException
     */
    public final boolean isInRangeList(String in_addr)
    throws UnknownHostException
    {
        return isInRangeList(new IPAddress(in_addr));
    }

    /**
     * Get the range that holds the address, if any.
     * This routine checks to see if the address is within at least one of the ranges
     * in the rangelist, and returns that range, or null if the address isn't in any range.
     * @param in_addr The address to examine.
     * @return the range in which the specified address appears, or null
     */
    public final IPRange getRangeWithin(IPAddress in_addr)
    {
        IPRange retRange = null;
        Iterator<IPRange> iter = range_list.iterator();
        while (iter.hasNext())
        {
            IPRange ip_range = iter.next();
            // Ranges may overlap. The first match in list order, which is the one with the lowest
            // low address, is returned.
            if (ip_range.isInRange(in_addr) == true)
            {
                retRange = ip_range;
                break;
            }
        }

        return retRange;
    }

    /**
     * Get an IPAddressRangeList in string format.
     * This routine builds a pretty print of the data contained in the rangelist
     * @return a string representing the data in the rangelist.
     */
    public final String toString()
    {
        StringBuffer buffer;

        // Start the junk
        buffer = new StringBuffer("\n");

        // Iterate through each range in the rangelist
        Iterator<IPRange> iter = range_list.iterator();
        while (iter.hasNext())
        {
            IPRange ip_range = iter.next();
            // Ranges are appended after the leading newline with no separator between them.
            buffer.append(ip_range);
        }

        return buffer.toString();
    }

    /**
     * Get the highest value address in an indexed range.
     * This routine returns the highest address in an indexed range.
     * @param index The index into the rangelist where the range of interest
     * exists.  Index begins with 0.  If it is out of the range of
     * of the rangelist, null is returned.
     * @return high address of the indexed range or null if index is out of bounds.
     */
    public final IPAddress highAddress(int index)
    {
        IPAddress hi_addr = null;
        IPRange curr_range = getRange(index);

        if (curr_range != null)
        {
            hi_addr = curr_range.getHighAddress();
        }

        return hi_addr;
    }

    /**
     * Get the lowest value address in an indexed range.
     * This routine returns the lowest address in an indexed range.
     * @param index The index into the rangelist where the range of interest
     * exists.  Index begins with 0.  If it is out of the range of
     * of the rangelist, null is returned.
     * @return low address of the indexed range or null if index is out of bounds.
     */
    public final IPAddress lowAddress(int index)
    {
        IPAddress lo_addr = null;
        IPRange curr_range = getRange(index);

        if (curr_range != null)
        {
            lo_addr = curr_range.getLowAddress();
        }

        return lo_addr;
    }

    /**
     * Get a range indexed range.
     * This routine returns a range indexed range.
     * @param index The index into the rangelist where the range of interest
     * exists.  Index begins with 0.  If it is out of the range of
     * of the rangelist, null is returned.
     * @return the IPRange object referenced by the index.
     */
    public final IPRange getRange(int index)
    {
        IPRange ret_range = null;

        // A negative index is not checked; elementAt throws for it.
        if (index < range_list.size())
        {
            ret_range = range_list.elementAt(index);
        }

        return ret_range;
    }

    /**
     * Get the index into the vector of a particular range.
     * This routine returns the index into the vector at which a specified range
     * exists.  Index begins with 0.  If the range does not exist in the vector, -1 is returned.
     * @return the index of the range, or -1.
     */
    public final int indexOf(IPRange in_range)
    {
        return range_list.indexOf(in_range);
    }

    /**
     * Determine if a specified range is contained in this rangelist
     */
    public final boolean contains(IPRange ip_range)
    {
        return range_list.contains(ip_range);
    }

    /**
     * Determine if every range of another rangelist is contained in this rangelist
     */
    public final boolean containsAll(IPRangeList in_list)
    {
        // Matches by equals and ignores how often a range appears.
        return range_list.containsAll(in_list.range_list);
    }

    /**
     * Provide copy semantics for the rangelist. The ranges are cloned if there are any
     * in the list.
     * @return IPRangeList the new rangelist.
     */
    public final Object clone()
    {
        try
        {
            IPRangeList ret_range_list = (IPRangeList)super.clone();
            ret_range_list.range_list = new Vector<IPRange>();
            Iterator<IPRange> iter = range_list.iterator();
            while (iter.hasNext())
            {
                IPRange ip_range = iter.next();
                // The list and its ranges are new objects. IPRange.clone shares address objects,
                // so the addresses are still shared with this list.
                ret_range_list.addRange((IPRange)(ip_range.clone()));
            }
            return ret_range_list;
        }

        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Order is ignored: the sizes must match and every range must be found in the other list.
     */
    public final boolean equals(Object in_range_list)
    {
        if (in_range_list instanceof IPRangeList)
        {
            // Cast the passed object
            IPRangeList ip_range_list = (IPRangeList)in_range_list;

            // First thing is to check for an equal number of entries.
            if (size() != ip_range_list.size())
            {
                return false;
            }

            // Check each element against the other list.
            Iterator<IPRange> iter = range_list.iterator();
            while (iter.hasNext())
            {
                if (!ip_range_list.contains(iter.next()))
                {
                    return false;
                }
            }

            return true;
        }
        return false;
    } // end equals

    public int hashCode()
    {
        // Sum of range hashes, so order does not matter, as in equals. An empty list hashes to 1.
        int hashCode = 1;

        Iterator<IPRange> iter = range_list.iterator();
        while (iter.hasNext())
        {
            Object obj = (Object)iter.next();
            hashCode +=(obj==null? 0:obj.hashCode());
        }

        return hashCode;
    }

    /**
     * Get the number of ranges in the rangelist.
     * @return int number of ranges in the rangelist.
     */
    public final int size()
    {
        return range_list.size();
    }

    /**
     * Consolidate overlapping ranges.
     * This routine consolidates ranges.
     * @param mergeAdjacent_p - if true, two ranges like 10-79 and 80-90 will be merged too.
     */

    public final void consolidate(boolean mergeAdjacent_p)
    {
        // Built separately and swapped in only at the end, so an exception leaves range_list
        // unchanged.
        Vector new_range_list = new Vector();

        try
        {
            int i = 0;
            int range_size = range_list.size();

            // Precondition: ranges are sorted ascending by low address, as addRange keeps them.
            // Each pass takes range i as the start of a run and absorbs the following ranges that
            // start within reach of the run's high address.
            while (i < range_size)
            {
                // get the current range
                IPRange curr_range = range_list.elementAt(i);

                // initialize the next_hi_addr with this range hi addr
                IPAddress next_hi_addr = curr_range.getHighAddress();

                // initialize the address which we consider one "above" the high
                // address
                //
                // unless we're checking for 10-20/21-30 sequences, then the
                // "above" is equal to the next_hi_addr -- hi_addr_plus1
                // "stays" at the curr_range's hi_addr (which we will yet compare against new elements)
                IPAddress hi_addr_plus1 = null;

                // The all-ones address is not incremented, since it has no next address; merging
                // then needs a real overlap. Without mergeAdjacent_p the reach is the high address
                // itself, so 10-79 and 80-90 stay apart. With it the reach is 80, and they merge
                // into 10-90.
                if( next_hi_addr.isAllOnes() || !mergeAdjacent_p )
                {
                    hi_addr_plus1 = next_hi_addr;
                }
                else
                {
                    hi_addr_plus1 = new IPAddress(next_hi_addr);
                    hi_addr_plus1.increment();
                }

                // walk the list (starting after the current index)
                // and determine if we can find a range which we should be added to the curr_range
                // (of course, not break out until this has gone as far as possible)
                int next_i = i + 1;

                // check the next range in the list
                while (next_i < range_size)
                {

                    IPRange next_range = range_list.elementAt(next_i);

                    // if we've reached a point where the next range can't be plugged into this one
                    // then we know that the curr_range is totally full
                    if( hi_addr_plus1.greaterThanOrEqual(next_range.getLowAddress()) == false )
                    {
                        // In sorted order no later range can start lower, so the run ends at the
                        // first range that starts beyond reach.
                        break;
                    }
                    else
                    {
                        // otherwise, we can combine the next_range with the curr_range

                        // if the curr_range.hi < the next_range.hi
                        if( next_hi_addr.lessThan(next_range.getHighAddress()) )
                        {
                            // copy it as the highest value in curr_range
                            next_hi_addr = next_range.getHighAddress();

                            // also update hi_addr_plus1 accordingly
                            if( next_hi_addr.isAllOnes() || !mergeAdjacent_p )
                            {
                                // The run's high address grew, so its reach moves with it under
                                // the same all-ones rule.
                                hi_addr_plus1 = next_hi_addr;
                            }
                            else
                            {
                                hi_addr_plus1 = new IPAddress(next_hi_addr);
                                hi_addr_plus1.increment();
                            }
                        }
                        else
                        {
                            // otherwise, we just completely swallowed it into the
                            // current range, and the highest value doesn't need
                            // to be copied
                        }
                    }

                    // increment the next_range index for any subsequent iterations through
                    // the list
                    next_i++;
                }

                // reset the real outer loop counter to point to the first element
                // to not have been inserted into this range
                i = next_i;

                // create a new range based on the current range and the highest address
                // found in the next n elements
                IPRange new_range = new IPRange(curr_range.getLowAddress(), next_hi_addr);

                // add the range to the new list
                new_range_list.addElement(new_range);
            } // end while loop

            // Every range in the new list is a fresh IPRange over the original address objects,
            // including ranges that merged with nothing. Building it cannot fail the order check,
            // because next_hi_addr never drops below curr_range's high address.
            range_list = new_range_list;
        }
        catch (Exception e)
        {
            // the original list is left unchanged
            ErrorLog.log("IPRangeList: consolidate exception: " + e);
        }
    } // end consolidate()

    /**
     * @return IPRangeList - the passed range is excluded from this range.
     */
    public final IPRangeList exclude(IPRange excRange)
    {
        // Returns a new list and leaves this one unchanged. Pieces are re-added through addRanges,
        // so they come out ordered by low address but not consolidated. A null excRange copies
        // every range as the same object.
        final IPRangeList retval = new IPRangeList();
        for(int i = 0; i< range_list.size(); i++ )
        {
            final IPRange myRange = range_list.elementAt(i);
            final IPRangeList list = myRange.exclude(excRange);
            retval.addRanges(list);
        }

        return retval;
    }

    /**
     * @return IPRangeList - this range with the excRanges list excluded
     */
    public final IPRangeList exclude(IPRangeList excRanges)
    {
        // Starts as this list itself. Each exclude builds a new list, so when excRanges holds at
        // least one range this list is left unchanged.
        IPRangeList retval = this;
        if(excRanges!=null)
        {
            for(int i =0; i< excRanges.size(); i++)
            {
                final IPRange rng = excRanges.getRange(i);
                retval = retval.exclude(rng);
            }
            // When excRanges is non-null but empty, the loop does not run and retval is still this
            // list, so consolidate(true) merges this list in place before it is returned.
            // Consolidating joins the pieces, e.g. 10-19 and 20-50 become 10-50.
            retval.consolidate(true);
        }

        // A null excRanges returns this same list unchanged.
        return retval;
    }

} // end rangelist
