/*
 * Provides a JProgressBar whose no-argument form gets blue-on-white colors and a fixed 60x11 size,
 * and whose setIndeterminate calls are always applied on the Swing event thread.
 */
package com.rendato.spectrum.app.swing.widget;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * This class creates a standard progress bar with some default values.
 *
 */
public class StandardProgressBar extends JProgressBar
{
    private static final long serialVersionUID = 1L;

    public static final Color STANDARD_FOREGROUND_COLOR = Color.BLUE;

    public static final Color STANDARD_BACKGROUND_COLOR = Color.WHITE;

    public static final Dimension STANDARD_SIZE = new Dimension(60, 11);

    /**
     * Only this constructor applies the standard colors and size; the other constructors keep the
     * JProgressBar defaults.
     */
    public StandardProgressBar()
    {
        setForeground(STANDARD_FOREGROUND_COLOR);
        setBackground(STANDARD_BACKGROUND_COLOR);
        // Setting minimum, maximum and preferred size to the same dimension keeps layout managers
        // from stretching or shrinking the bar.
        setMinimumSize(STANDARD_SIZE);
        setMaximumSize(STANDARD_SIZE);
        setPreferredSize(STANDARD_SIZE);
    }

    public StandardProgressBar(int orient)
    {
        super(orient);
    }

    public StandardProgressBar(int min, int max)
    {
        super(min, max);
    }

    public StandardProgressBar(int orient, int min, int max)
    {
        super(orient, min, max);
    }

    public StandardProgressBar(BoundedRangeModel newModel)
    {
        super(newModel);
    }

    @Override
    public void setIndeterminate(final boolean on)
    {
        // On the event thread the change is applied at once; from any other thread it is queued
        // with invokeLater, so the caller returns before the state changes.
        if ( SwingUtilities.isEventDispatchThread() )
            doSafeSetIndeterminate(on);
        else
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    doSafeSetIndeterminate(on);
                }
            });
    }

    private synchronized void doSafeSetIndeterminate(final boolean on)
    {
        // only pass the call on when the state actually changes, so that repeated calls
        // of setIndeterminate(false/true) are applied just once
        if (on && !isIndeterminate() || !on && isIndeterminate())
            super.setIndeterminate(on);
    }

}
