package com.rendato.spectrum.app.topo.common.topology;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TopologyGroup holds a collection of TopologyGroupElements.
 */
public class TopologyGroup implements Serializable
{
    private static final long serialVersionUID = 1L;
    private TopologyGroupElement[] elements = null;
    /**
     * A scratch list that getAnnotations and getIcons reuse and clear on each call, so their calls
     * on one group must not overlap.
     */
    private ArrayList list = new ArrayList();

    public TopologyGroup(TopologyGroupElement[] elements)
    {
        // Stores the caller's array without copying it. Every method except removeIcons indexes
        // it, so it must be non-null.
        this.elements = elements;
    }

    public TopologyGroupElement[] getElements()
    {
        return elements;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("TOPOLOGY GROUP:\n");

        for (int i=0; i<elements.length; i++)
            buf.append(elements[i]);

        return buf.toString();
    }

    /**
     * Returns true if the given object is a member of this object.
     * @param 'id'  may be a <code>CsModelHandle</code> for an Icon or a <code>Integer</code> for an Annotations
     */
    public boolean isMember(Object id)
    {
        boolean found = false;

        if (id != null)
        {
            if (id instanceof CsModelHandle)
            {
                CsModelHandle mh = (CsModelHandle)id;

                for (int i=0; i<elements.length; i++)
                {
                    // Model handles are compared only with ICON elements and Integers only with
                    // ANNOTATION elements. A null or any other id type gives false.
                    if (elements[i].type == TopologyGroupElement.ICON)
                    {
                        if (mh.equals(elements[i].handle))
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
            else if (id instanceof Integer)
            {
                Integer uid = (Integer)id;

                for (int i=0; i<elements.length; i++)
                {
                    if (elements[i].type == TopologyGroupElement.ANNOTATION)
                    {
                        if (uid.equals(elements[i].handle))
                        {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * Return an array of annotation ids.  If there are no annotation objects
     * this returns a null array.
     */
    public int[] getAnnotations()
    {
        // Returns null rather than an empty array when there are no annotations, unlike getIcons.
        int[] annos = null;

        list.clear();

        for (int i=0; i<elements.length; i++)
        {
            // Every ANNOTATION handle must be an Integer, or this cast throws.
            if (elements[i].type == TopologyGroupElement.ANNOTATION)
                list.add(((Integer)elements[i].handle));
        }

        int size = list.size();

        if (size > 0)
        {
            annos = new int[size];
            for (int i=0; i<size; i++)
                annos[i] = ((Integer)list.get(i)).intValue();
        }

        return annos;
    }

    /**
     * Return an array of icon mhs.  If there are no icons
     * this returns an empty array.
     */
    public CsModelHandle[] getIcons()
    {
        CsModelHandle[] mhs = null;

        list.clear();

        for (int i=0; i<elements.length; i++)
        {
            if (elements[i].type == TopologyGroupElement.ICON)
                list.add((CsModelHandle)(elements[i].handle));
        }

        // With no icons this gives a zero-length array, never null.
        mhs = (CsModelHandle[])list.toArray(new CsModelHandle[0]);

        return mhs;
    }

    /**
     *  Return the first icon mh.  If there are no icons this returns null.
     */
    public CsModelHandle getFirstIcon()
    {
        CsModelHandle mh = null;

        for (int i=0; i<elements.length; i++)
        {
            if (elements[i].type == TopologyGroupElement.ICON)
            {
                // Returns the first icon in array order.
                mh = (CsModelHandle)elements[i].handle;
                break;
            }
        }

        return mh;
    }

    /**
     * Remove all mhs from this <code>TopologyGroup</code> that are contained
     * in 'icons' list.  Return the new size of this collection of
     * <code>TopologyGroup</code> elements or 0.
     */
    public int removeIcons(List icons)
    {
        int newSize = 0;
 
        // A null elements array leaves newSize at 0.
        if (elements != null)
        {
            ArrayList newElements = new ArrayList(elements.length);
            for (int i=0; i<elements.length; i++)
            {
                // Keeps every non-icon element and every icon whose handle is not in icons,
                // matched with the list's contains.
                if (elements[i].type != TopologyGroupElement.ICON ||
                    !icons.contains(elements[i].handle))
                {
                    newElements.add(elements[i]);
                }
            }
            if (newElements.size() != elements.length)
            {
                elements = (TopologyGroupElement[])newElements.toArray(new TopologyGroupElement[0]);
            }
            // Counts the kept elements; for example, 5 elements with 2 matching icons give 3.
            newSize = newElements.size();
        }
        return newSize;
    }
}
