package com.rendato.spectrum.app.swing.list;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/*
 * A filtered view over a source DefaultListModel.  The filtered rows are kept as an array of
 * indices into the source model; modifications are forwarded to the source model, and changes
 * of the source model are tracked through its ListDataListener events.
 */

public class FilterListModel extends DefaultListModel implements ListModel, ListDataListener {
    /**
     * The first size slots of indices hold the source rows that pass the filter, in ascending
     * order. tmpIndices is a scratch array of the same length that intervalAdded fills and then
     * swaps in.
     */
    private static final long serialVersionUID = 1L;
    private String currentFilter;
    private DefaultListModel sourceListModel;
    private int[] indices;
    private int[] tmpIndices;
    private int size;

    /*
     * FilterListModel Construction
     */

    /**
     * Constructor for FilterListModel.
     */
    public FilterListModel(DefaultListModel lm) {
        super();
        // Assigned before setSourceListModel, so that call removes a listener that was never added
        // and then registers this model on lm.
        sourceListModel = lm;
        currentFilter = null; // No filter initially.
        setSourceListModel(lm);
    }

    /*
     * FilterListModel Methods
     */

    /**
     * Sets the ListModel that the FilterListModel is to filter.
     */
    public void setSourceListModel(DefaultListModel lm) {
        if (sourceListModel != null) {
            sourceListModel.removeListDataListener(this);
        }
        sourceListModel = lm;
        sourceListModel.addListDataListener(this);
        filter();
        // With an empty result this fires the range 0 to -1.
        fireContentsChanged(this, 0, size - 1);
    }

    /**
     * Returns the current ListModel that the FilterListModel is filtering.
     */
    public DefaultListModel getSourceListModel() {
        return sourceListModel;
    }

    /** Returns the number of items in the filtered list. */
    public int getSize() {
        return size;
    }

    /**
     * Gets the object at index in the filtered list.
     * 
     * A null object is returned if the filter list contains fewer items than index.
     */
    public Object getElementAt(int index) {
        // Returns null instead of throwing for a negative index, an index past the filtered size,
        // or a stored row beyond the current source size.
        Object o = null;
        if (index >= 0) {
            if (index < size) {
                if (indices[index] < sourceListModel.size()) {
                    o = sourceListModel.getElementAt(indices[index]);
                }
            }
        }
        return o;
    }

    /**
     * Copies the unfiltered list to an object array.
     */
    public void copyInto(Object[] anArray) {
        // Copies every source element, including hidden ones, so anArray must hold the source
        // size.
        sourceListModel.copyInto(anArray);
    }

    /**
     * Trims the filter indices to the filtered size and trims the underlying source list.
     */
    public void trimToSize() {
        tmpIndices = indices;
        // After trimming, the capacity equals the size. The next validateArrays call regrows the
        // array because the source size is then at least its length.
        indices = new int[size];
        for (int i = 0; i < size; ++i) {
            indices[i] = tmpIndices[i];
        }
        sourceListModel.trimToSize();
    }

    /**
     * Ensures that the underlying list has space for at least minCapacity elements.  The actual
     * underlying list may actually have more space than minCapacity.
     */
    public void ensureCapacity(int minCapacity) {
        sourceListModel.ensureCapacity(minCapacity);
    }

    /**
     * Sets the size of the filter list model.  This operation will only modify the underlying
     * filter range.
     */
    public void setSize(int newSize) {
        int[] tmp = indices;

        // New slots hold 0, so they point at source row 0. The source itself is not resized.
        indices = new int[newSize];
        tmpIndices = new int[newSize];

        for (int i = 0; i < size && i < newSize; i++) {
            indices[i] = tmp[i];
        }

        size = newSize;
    }

    /**
     * Returns the capacity of the filter index array.
     */
    public int capacity() {
        return indices.length;
    }

    /** Returns the number of filtered items. */
    public int size() {
        return size;
    }

    /** Returns is the list is empty */
    public boolean isEmpty() {
        return (size == 0);
    }

    /** There is no implementation of this method. */
    public Enumeration elements() {
        return null;
    }

    /**
     * Returns if the filtered list contains an item.
     */
    public boolean contains(Object elem) {
        boolean contains = false;

        for (int i = 0; i < size; ++i) {
            // elem must not be null, because equals is called on it.
            if (elem.equals(sourceListModel.get(indices[i]))) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /** Returns the index of obj in the filtered list.  Returns -1 if not present. */
    public int indexOf(Object elem) {
        return indexOf(elem, 0);
    }

    /**
     * Return the position of the first occurence of elem starting at index.  Compares by
     * calling the elem.equals(other) function.
     * 
     * @returns -1 if not present or the index filted table
     */
    public int indexOf(Object elem, int index) {
        int ri = -1;
        // Both the starting index and the result are positions in the filtered list, not in the
        // source.
        for (int i = index; i < size; ++i) {
            if (elem.equals(sourceListModel.get(indices[i]))) {
                ri = i;
                break;
            }
        }

        return ri;
    }

    /**
     * Returns the position of the last occurence of elem in the filtered list.  Compares by
     * calling the elem.equals(other) function.
     * 
     * @returns -1 if not present or the index filted table
     */
    public int lastIndexOf(Object elem) {
        // On an empty list this starts at -1, the loop does not run, and the result is -1.
        return lastIndexOf(elem, size - 1);
    }

    /**
     * Returns the last index of the given element searching backwards from the given index.
     * Compares by calling the elem.equals(other) function.
     * 
     * @param  elem   The element to search for.
     * @param  index  The index in the filtered list to start searching from.
     * 
     * @returns -1 if the elem if not present, index of the filtered list if it is present.
     */
    public int lastIndexOf(Object elem, int index) {
        int ri = -1;
        for (int i = index; i >= 0; --i) {
            if (elem.equals(sourceListModel.get(indices[i]))) {
                ri = i;
                break;
            }
        }

        return ri;
    }

    /** Gets the object at the specified offset in the filtered list */
    public Object elementAt(int index) {
        return get(index);
    }

    /** Returns the first object in the filtered list */
    public Object firstElement() {
        return get(0);
    }

    /** Returns the last object in the filtered list */
    public Object lastElement() {
        return get(size - 1);
    }

    /** Sets the object at the specified offset */
    public void setElementAt(Object obj, int index) {
        // index is a filtered position that is mapped to its source row.
        sourceListModel.setElementAt(obj, indices[index]);
    }

    /** Removes the element at the specified offset */
    public void removeElementAt(int index) {
        sourceListModel.removeElementAt(indices[index]);
    }

    /** Inserts the specified object into the source list at the given index */
    public void insertElementAt(Object obj, int index) {
        // Unlike setElementAt, index is passed through unchanged as a source position. The element
        // shows in the view only if it passes the filter, through intervalAdded.
        sourceListModel.insertElementAt(obj, index);
    }

    /**
     * Adds an item to the filtered list.
     */
    public void addElement(Object obj) {
        sourceListModel.addElement(obj);
    }

    /**
     * Removes the first occurence of the given element in the filtered list.  Compares by
     * calling the elem.equals(other) function.
     * 
     * @param obj  The element to be removed.
     * @return true if the element was found and removed.
     */
    public boolean removeElement(Object obj) {
        int index = indexOf(obj);
        boolean rv = false;

        if (index >= 0) {
            removeElementAt(index);
            rv = true;
        }

        return rv;
    }

    /**
     * Removes all filtered items from the underlying source list.
     */
    public void removeAllElements() {
        if (size > 0) {
            // Only rows that pass the filter are removed from the source. Hidden rows stay.
            removeRange(0, size - 1);
        }
    }

    /**
     * Returns a string representation of the filter list.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("---------------------------------------------\n");
        sb.append("-- Filter: " + currentFilter + "\n");
        sb.append("---------------------------------------------\n");
        for (int i = 0; i < size; ++i) {
            sb.append("    Row: " + i + " (source row " + indices[i] + ") ==> " + get(i)
                + "\n");
        }
        return sb.toString();
    }

    /** Returns the object at the specified offset in the filterList. */
    public Object get(int index) {
        return getElementAt(index);
    }

    /** Assigns an object to the filtered list. */
    public Object set(int index, Object element) {
        Object o = get(index);
        setElementAt(element, index);
        return o;
    }

    /**
     * Inserts an object at the specified offset.
     */
    public void add(int index, Object element) {
        insertElementAt(element, index);
    }

    /**
     * Removes an element by index from the filtered list.
     */
    public Object remove(int index) {
        Object o = get(index);
        removeElementAt(index);
        return o;
    }

    /**
     * Removes all elements from the underlying source list.
     */
    public void clear() {
        sourceListModel.clear();
    }

    /**
     * Removes a range of objects defined by fromIndex to toIndex from the underlying sourceList.
     * 
     * @param  fromIndex  The starting index of the range.
     * @param  toIndex    The ending index of the range.
     */
    public void removeRange(int fromIndex, int toIndex) {
        int last = -1;
        int blockEnd = -1;
        // A copy is needed because every source removal calls back into intervalRemoved, which
        // rewrites indices during the loop.
        int copy[] = new int[indices.length];
        System.arraycopy(indices, 0, copy, 0, indices.length);
        // we need to go in reverse order because the removal of items
        // changes the indices like crazy
        for (int i = toIndex; i >= fromIndex; --i) {
            int index = copy[i];
            if (blockEnd < 0) {
                blockEnd = index;
            }
            if (last >= 0 && last - index > 1) {
                sourceListModel.removeRange(last, blockEnd);
                blockEnd = index;
            }
            last = index;
        }
        if (last >= 0) {
            sourceListModel.removeRange(last, blockEnd);
        }
    }

    /*
     * FilterListeModel Utility Methods.
     */

    /**
     * Sets the Filter String.
     */
    public void setFilter(String filter) {
        // A null filter lets every element through, including null elements.
        currentFilter = filter;

        filter();

        fireContentsChanged(this, 0, size - 1);
    }

    public String getFilter() {
        return currentFilter;
    }

    /**
     * Filters the underlying list using the current filter string.
     */
    private void filter() {
        // validateArrays first makes the index array longer than the source, so size++ cannot
        // overrun it.
        validateArrays();
        // initialize the filtered list, and then fill it up
        size = 0;

        for (int i = 0; i < sourceListModel.getSize(); ++i) {
            if (passesFilter(sourceListModel.getElementAt(i))) {
                indices[size++] = i;
            }
        }
    }

    /**
     * Returns if the supplied object passes the filter.
     * 
     * @param  o  The object to try to match against the filter
     * @return true if the object is part of the filtered list.
     */
    protected boolean passesFilter(Object o) {
        boolean passes = true;

        // Once a filter is set, null elements never pass. Subclasses may override this test.
        if (currentFilter != null) {
            passes = false;

            if (o != null) {
                if (RendererEvaluationContext.containsString(o, currentFilter)) {
                    passes = true;
                }
            }
        }

        return passes;
    }

    /**
     * Grows the index arrays when the source ListModel no longer fits into them.
     */
    private void validateArrays() {
        // check to make sure the peer arrays 
        // are large enough to fill out the JFilterList
        if ((indices == null) || (sourceListModel.getSize() >= indices.length)) {
            int[] tmp = indices;
            // just out of a little extra room
            indices = new int[sourceListModel.getSize() + 10];
            tmpIndices = new int[sourceListModel.getSize() + 10];
            for (int i = 0; ((tmp != null) && (i < size)); ++i) {
                indices[i] = tmp[i];
            }
        }
    }

    /*
     * ListDataListener methods.
     */

    /**
     * One or more consecutive list items have been added.  This method is called by the underlying
     * ListModel.
     */
    public void intervalAdded(ListDataEvent e) {
        // The source already contains the new rows low..high. Every source row after them has
        // moved up by high - low + 1.
        validateArrays();
        // the positions in the sourceListModel
        int low = e.getIndex0();
        int high = e.getIndex1();
        // the positions in the filteredListModel
        int lowNotify = -1;
        int highNotify = -1;
        boolean handled = false;
        int newSize = 0;
        int sourceIndex;
        // for further indices in the filtered list, how much should they be incremented by
        int added = 0;

        // see if some of these actually allow it past the filter
        for (int i = 0; i < size; ++i) {
            // the row in the source model
            sourceIndex = indices[i];
            // At the first entry at or after low, the passing new rows are inserted, and every
            // later entry is shifted by added. For example, indices {1,4} with two passing rows
            // inserted at 3 become {1,3,4,6}.
            if (sourceIndex >= low && !handled) {
                // we have changes, so lets make some message passing happen right
                // NOTE: it is possible here that we absorb a range of changes in the filtered model,
                // it doesn't matter though
                handled = true;
                for (int k = low; k <= high; ++k) {
                    if (passesFilter(sourceListModel.getElementAt(k))) {
                        // set the lowest if this is the first insertion
                        if (lowNotify == -1) {
                            lowNotify = newSize;
                        }
                        // this is the highest
                        highNotify = newSize;
                        tmpIndices[newSize++] = k;
                    }
                    ++added;
                }
            }

            // just grab the original index value
            // Later entries only have their source row moved; they are not part of the notified
            // range.
            tmpIndices[newSize++] = sourceIndex + added;
        }

        // Every existing entry lies below low, so passing new rows are appended in source order.
        if (!handled) // the new items lie after all filtered entries, so append them
        {
            for (int k = low; k <= high; ++k) {
                if (passesFilter(sourceListModel.getElementAt(k))) {
                    // set the lowest if this is the first insertion
                    if (lowNotify == -1) {
                        lowNotify = newSize;
                    }
                    // this is the highest
                    highNotify = newSize;
                    tmpIndices[newSize++] = k;
                    ++added;
                }
            }
        }

        // now trigger updates if needed
        if (lowNotify != -1 || added > 0) {
            // if we are m,update, then swap the arrays
            size = newSize;

            // The arrays are swapped rather than copied, so tmpIndices keeps serving as the
            // scratch buffer. If nothing changed, indices is left as is.
            int holder[] = indices;
            indices = tmpIndices;
            tmpIndices = holder;
            if (lowNotify != -1) {
                fireIntervalAdded(this, lowNotify, highNotify);
            }
        }
    }

    /**
     * One or more consecutive list items have been removed. This method is called by the
     * underlying ListModel.
     */
    public void intervalRemoved(ListDataEvent e) {
        // the positions in the sourceListModel
        int low = e.getIndex0();
        int high = e.getIndex1();
        // how much the remaining source indices should be decremented by
        int sourceRem = (high - low) + 1;

        // the positions in the filteredListModel
        int lowNotify = -1;
        int highNotify = -1;
        // number of filtered entries removed in the current block
        int removed = 0;

        // see if some of these actually allow it past the filter
        for (int i = size - 1; i >= 0; --i) {
            // the row in the source model
            int sourceIndex = indices[i];
            if (sourceIndex >= low && sourceIndex <= high) {
                // tentatively accept entries
                // REM: it is possible here that we absorb a range of changes in the filtered 
                // model, it doesn't matter though
                if (highNotify == -1) {
                    highNotify = i;
                    lowNotify = i;
                } else if (lowNotify == i + 1) {
                    lowNotify = i;
                } else {
                    removed = (highNotify - lowNotify) + 1;
                    // get rid of the intervening entries
                    for (int k = highNotify; k <= size; ++k) {
                        indices[k - removed] = indices[k];
                    }
                    // decrement for sure
                    size -= removed;
                    // notify by firing another update here
                    fireIntervalRemoved(this, lowNotify, highNotify);
                    // reset the counters
                    lowNotify = i;
                    highNotify = i;
                }
            } else if (sourceIndex > high) {
                // here the index is GOING DOWN by sourceRem
                indices[i] = sourceIndex - sourceRem;
            }
        }

        // now trigger updates if needed
        // there is probably a better way to handle the accumulation
        if (lowNotify != -1) {
            removed = (highNotify - lowNotify) + 1;
            for (int k = highNotify + 1; k < size; ++k) {
                indices[k - removed] = indices[k];
            }
            // decrement for sure
            size -= removed;
            // notify by firing another update here
            fireIntervalRemoved(this, lowNotify, highNotify);
        }
    }

    /**
     * Called by the underlying ListModel when the contents change (after a consecutive list items
     * have been added or removed from the underlying list)
     */
    public void contentsChanged(ListDataEvent e) {
        // Any content change rebuilds the whole view.
        filter();
        fireContentsChanged(this, 0, size - 1);
    }

    /*
     * Adds all elements of the collection to the underlying source list.
     */
    public void addAll(Collection aCol) {
        if (aCol != null) {
            Iterator iCol = aCol.iterator();
            // Each element is added separately, so the source fires one intervalAdded per element.
            // A null collection is ignored.
            while (iCol.hasNext()) {
                sourceListModel.addElement(iCol.next());
            }
        }
    }

}
