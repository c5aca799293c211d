package com.ca.sam.client.topology.tsgraph;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.swing.TSSwingCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The topology canvas. Repaint requests are gathered and served by one update timer, which also
 * keeps animated root cause edges moving while any is shown.
 */
public class ExCanvas extends TSSwingCanvas
{
    static final long serialVersionUID = 1L;

    /**
     * Update timer period in milliseconds.
     */
    static final int UPDATE_PERIOD = 150;

    private final Timer m_updateTimer;
    private boolean m_bUpdatePending = false;

    public ExCanvas(boolean withScrollbars)
    {
        super(withScrollbars);
        m_updateTimer = new Timer(UPDATE_PERIOD, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onTimer();
            }
        });
        m_updateTimer.start();
    }

    /**
     * A timer tick repaints when an update was requested or an animated edge is indicating.
     */
    void onTimer()
    {
        if (m_bUpdatePending || hasIndicatingEdge())
        {
            m_bUpdatePending = false;
            repaint();
        }
    }

    private boolean hasIndicatingEdge()
    {
        TSEGraph graph = getGraph();
        if (null == graph)
            return false;
        for (Object edge : graph.edges())
        {
            Object ui = ((TSEEdge) edge).getUI();
            if (ui instanceof ExAnimatedEdgeUI && ((ExAnimatedEdgeUI) ui).isAnimating())
                return true;
        }
        return false;
    }

    /**
     * The repaint happens on the next timer tick, so several requests cost one repaint.
     */
    public void requestUpdateOnTimer()
    {
        m_bUpdatePending = true;
    }

    /**
     * @return true if the timer was running, so the caller knows to restart it
     */
    public boolean stopTimer()
    {
        boolean bRunning = m_updateTimer.isRunning();
        m_updateTimer.stop();
        return bRunning;
    }

    public void startTimer()
    {
        m_updateTimer.start();
    }

    /**
     * Coalescing holds the graph's updates back; turning it off repaints once.
     */
    public void setCoalesce(boolean bCoalesce)
    {
        TSEGraph graph = getGraph();
        if (null != graph)
            graph.setCoalesce(bCoalesce);
        if (false == bCoalesce)
            requestUpdateOnTimer();
    }
}
