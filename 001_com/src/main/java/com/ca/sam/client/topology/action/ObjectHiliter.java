/*
 * Collects topology graph members into root, good and bad sets, widening one shared bounding
 * rectangle as each node or edge is added. show then highlights every collected member in the
 * colour for its category, and reset clears the highlight and restores the default colour. The
 * colour fields can be changed through setters before show or reset is called. dispose empties and
 * drops the sets, so it must be the last call made.
 */
package com.ca.sam.client.topology.action;

import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graph.TSGraphMember;
import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.awt.TSEColor;
import com.tomsawyer.graphicaldrawing.ui.TSEEdgeUI;
import com.tomsawyer.graphicaldrawing.ui.TSENodeUI;

import java.util.HashSet;

public class ObjectHiliter {
    // high light colors
    static final TSEColor COLOR_NORM    = TSEColor.paleRed;
    static final TSEColor COLOR_ROOT    = TSEColor.blue;
    static final TSEColor COLOR_GOOD    = TSEColor.green;
    static final TSEColor COLOR_BAD     = TSEColor.red;

    /**
     * Category sets that decide the colour in show; add and addRoot do not check the other sets,
     * so one member can sit in more than one.
     */
    HashSet<TSGraphMember> m_objsRoot;
    HashSet<TSGraphMember> m_objsGood;
    HashSet<TSGraphMember> m_objsBad;

    // high light colors
    TSEColor    clrNodeHiliteDefault = COLOR_NORM;
    /**
     * hilite reads these fields on every call, so a setter change takes effect at the next show or
     * reset.
     */
    TSEColor    clrNodeHiliteRoot    = COLOR_ROOT;
    TSEColor    clrNodeHiliteGood    = COLOR_GOOD;
    TSEColor    clrNodeHiliteBad     = COLOR_BAD;
    TSEColor    clrEdgeHiliteDefault = COLOR_NORM;
    TSEColor    clrEdgeHiliteRoot    = COLOR_ROOT;
    TSEColor    clrEdgeHiliteGood    = COLOR_GOOD;
    TSEColor    clrEdgeHiliteBad     = COLOR_BAD;

    // bounding rectangle
    double    boundsLeft;
    double    boundsRight;
    double    boundsTop;
    double    boundsBottom;


    public ObjectHiliter() {
        m_objsRoot = new HashSet<TSGraphMember>();
        m_objsGood = new HashSet<TSGraphMember>();
        m_objsBad  = new HashSet<TSGraphMember>();

        // Each side starts at its opposite extreme so the first node or edge added replaces all
        // four; top keeps the maximum and bottom the minimum. With nothing added, getBounds
        // returns a rectangle whose left is greater than its right.
        boundsLeft      = Integer.MAX_VALUE;
        boundsRight     = Integer.MIN_VALUE;
        boundsTop       = Integer.MIN_VALUE;
        boundsBottom    = Integer.MAX_VALUE;
    }

    /**
     * Afterwards the set fields are null, so add, addRoot, show, reset and getObjectSet would
     * throw NullPointerException.
     */
    public void dispose() {
        if(null != m_objsRoot) {
            m_objsRoot.clear();
            m_objsRoot = null;
        }
        if(null != m_objsGood) {
            m_objsGood.clear();
            m_objsGood = null;
        }
        if(null != m_objsBad) {
            m_objsBad.clear();
            m_objsBad = null;
        }
    }

    public void add(TSGraphMember obj, boolean bGood) {
        if( bGood) {
            m_objsGood.add(obj);
        } else {
            m_objsBad.add(obj);
        }
        adjustBounds(obj);
    }
    public void addRoot(TSGraphMember obj) {
        m_objsRoot.add(obj);
        adjustBounds(obj);
    }

    /**
     * A member that is neither TSENode nor TSEEdge stays in its set but leaves the bounds
     * unchanged. Example: a node spanning left 10, right 30, top 50, bottom 20, then an edge
     * spanning 0, 20, 40, 5, give left 0, right 30, top 50, bottom 5.
     */
    private void adjustBounds(TSGraphMember obj) {
        TSConstRect objBounds = null;

        // access bounds
        if( obj instanceof TSENode ) {
            objBounds = ((TSENode)obj).getBounds();
        } else if( obj instanceof TSEEdge ) {
            objBounds = ((TSEEdge)obj).getBounds();
        }

        // adjust bounds to include the most inclusive
        if( null != objBounds ) {
            boundsLeft      = Math.min(boundsLeft, objBounds.getLeft() );
            boundsRight     = Math.max(boundsRight, objBounds.getRight() );
            boundsTop       = Math.max(boundsTop, objBounds.getTop() );
            boundsBottom    = Math.min(boundsBottom, objBounds.getBottom() );
        }
    }

    public TSConstRect getBounds() {
        return new TSConstRect(boundsLeft, boundsTop, boundsRight, boundsBottom);
    }

    public HashSet<TSGraphMember> getObjectSet() {
        return getObjectSet(true, true, true);
    }

    /**
     * Builds a new set on each call, so callers can change it without touching the stored sets; a
     * member held in two categories appears once.
     */
    public HashSet<TSGraphMember> getObjectSet(boolean good, boolean bad, boolean root) {
        HashSet<TSGraphMember> objects = new HashSet<TSGraphMember>();

        if( good )
            objects.addAll(m_objsGood);
        if( bad )
            objects.addAll(m_objsBad);
        if( root )
            objects.addAll(m_objsRoot);

        return objects;
    }

    /**
     * Roots are painted last, so a member also added as good or bad ends up in the root colour.
     */
    public void show() {
        for (TSGraphMember obj : m_objsGood) {
            hilite(obj, true, true, false);
        }
        for (TSGraphMember obj : m_objsBad) {
            hilite(obj, false, true, false);
        }
        for (TSGraphMember obj : m_objsRoot) {
            hilite(obj, false, true, true);
        }
    }

    /**
     * With bSet false, hilite ignores bGood and bRoot, so every member gets the default colour and
     * loses its highlight, and nodes are also unchecked.
     */
    public void reset() {
        for (TSGraphMember obj : m_objsGood) {
            hilite(obj, true, false, false);
        }
        for (TSGraphMember obj : m_objsBad) {
            hilite(obj, false, false, false);
        }
        for (TSGraphMember obj : m_objsRoot) {
            hilite(obj, true, false, true);
        }
    }

    /**
     * When setting, root takes precedence over good and good over bad; clearing always uses the
     * default colour. Members that are neither edge nor node are ignored.
     */
    public void hilite(TSGraphMember obj, boolean bGood, boolean bSet, boolean bRoot) {
        TSEEdge     edge;
        TSEEdgeUI   edgeUI;
        TSENode     node;
        TSENodeUI   nodeUI;

        if( obj instanceof TSEEdge ) {
            edge    = (TSEEdge)obj;
            edgeUI  = edge.getEdgeUI();
            if( bSet ) {
                edgeUI.setHighlightedColor( bRoot ? clrEdgeHiliteRoot : bGood ? clrEdgeHiliteGood : clrEdgeHiliteBad);
            } else {
                edgeUI.setHighlightedColor( clrEdgeHiliteDefault );
            }
            edge.setHighlighted(bSet);
        } else if( obj instanceof TSENode ) {
            node    = (TSENode)obj;
            nodeUI  = node.getNodeUI();
            if( bSet ) {
                nodeUI.setHighlightedColor(bRoot ? clrNodeHiliteRoot : bGood ? clrNodeHiliteGood : clrNodeHiliteBad);
            } else {
                nodeUI.setHighlightedColor( clrNodeHiliteDefault );
            }
            node.setHighlighted(bSet);
            // Only nodes carry the checked flag: it is true for good or root members while
            // highlighted and false otherwise.
            node.setChecked(bSet ? bGood | bRoot : false);
        }
    }

    public TSEColor getClrNodeHiliteDefault() {
        return clrNodeHiliteDefault;
    }

    public void setClrNodeHiliteDefault(TSEColor clrNodeHiliteDefault) {
        this.clrNodeHiliteDefault = clrNodeHiliteDefault;
    }

    public TSEColor getClrNodeHiliteGood() {
        return clrNodeHiliteGood;
    }

    public void setClrNodeHiliteGood(TSEColor clrNodeHiliteGood) {
        this.clrNodeHiliteGood = clrNodeHiliteGood;
    }

    public TSEColor getClrNodeHiliteBad() {
        return clrNodeHiliteBad;
    }

    public void setClrNodeHiliteBad(TSEColor clrNodeHiliteBad) {
        this.clrNodeHiliteBad = clrNodeHiliteBad;
    }

    public TSEColor getClrEdgeHiliteDefault() {
        return clrEdgeHiliteDefault;
    }

    public void setClrEdgeHiliteDefault(TSEColor clrEdgeHiliteDefault) {
        this.clrEdgeHiliteDefault = clrEdgeHiliteDefault;
    }

    public TSEColor getClrEdgeHiliteGood() {
        return clrEdgeHiliteGood;
    }

    public void setClrEdgeHiliteGood(TSEColor clrEdgeHiliteGood) {
        this.clrEdgeHiliteGood = clrEdgeHiliteGood;
    }

    public TSEColor getClrEdgeHiliteBad() {
        return clrEdgeHiliteBad;
    }

    public void setClrEdgeHiliteBad(TSEColor clrEdgeHiliteBad) {
        this.clrEdgeHiliteBad = clrEdgeHiliteBad;
    }
}
