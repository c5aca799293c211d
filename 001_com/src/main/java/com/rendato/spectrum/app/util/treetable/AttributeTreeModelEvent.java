package com.rendato.spectrum.app.util.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

/**
 * Tree model event that also names the attributes whose values changed (null when not known, or
 * for structure changes).
 */
public class AttributeTreeModelEvent extends TreeModelEvent
{
    private static final long serialVersionUID = 1L;

    protected int[] attrIDs;

    public AttributeTreeModelEvent(Object source, TreePath path, int[] childIndices, Object[] children, int[] attrIDs)
    {
        super(source, path, childIndices, children);
        this.attrIDs = attrIDs;
    }

    public int[] getChangedAttrIDs()
    {
        return attrIDs;
    }
}
