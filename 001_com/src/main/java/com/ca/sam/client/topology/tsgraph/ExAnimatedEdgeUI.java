package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.ui.TSEPolylineEdgeUI;

/**
 * Edge UI of a root cause path edge. When animated and indicating, the dashes of the line move
 * along it as the canvas timer repaints.
 */
public class ExAnimatedEdgeUI extends TSEPolylineEdgeUI
{
    static final long serialVersionUID = 1L;

    private final boolean m_bAnimated;
    private boolean m_bIndicate = false;

    public ExAnimatedEdgeUI(boolean bAnimated)
    {
        m_bAnimated = bAnimated;
    }

    public void setIndicate(boolean bIndicate)
    {
        m_bIndicate = bIndicate;
    }

    public boolean isAnimating()
    {
        return m_bAnimated && m_bIndicate;
    }

    /**
     * Moves one step every 100 ms while animating; the dash pattern repeats every 10.
     */
    @Override
    public float getDashPhase()
    {
        return isAnimating() ? (float) ((System.currentTimeMillis() / 100) % 10) : 0f;
    }
}
