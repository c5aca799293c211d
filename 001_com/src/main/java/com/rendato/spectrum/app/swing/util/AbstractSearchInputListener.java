/*
 * Re-runs a subclass filter on every edit of a text document, and holds the filter back while the
 * filtered data is large. When getRowCount exceeds 500, each edit starts or restarts one
 * single-shot Swing timer, so updateFilter(Document) runs once, 500 ms after the last edit.
 * Smaller data is filtered at once on each event. The timer field is shared between the document
 * events and the timer callback, which clears it after firing.
 */
package com.rendato.spectrum.app.swing.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public abstract class AbstractSearchInputListener implements DocumentListener
{
    private static final int MAX_ITEMS_BEFORE_DELAY = 500;

    private static final int DELAY = 500;

    /**
     * Non-null only while a delayed filter run is pending.
     */
    private Timer timer;

    protected abstract int getRowCount();

    protected abstract void updateFilter(Document doc);

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e)
    {
        updateFilter(e);
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e)
    {
        updateFilter(e);
    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e)
    {
        updateFilter(e);
    }

    private void updateFilter(DocumentEvent e)
    {
        final Document doc = e.getDocument();
        // The test is strictly greater: 501 rows takes the delayed path, while 500 rows filters
        // immediately.
        int rowCount = getRowCount();
        if (rowCount > MAX_ITEMS_BEFORE_DELAY)
        {
            if (timer == null)
            {
                ActionListener l = new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt)
                    {
                        // Uses the document captured when this timer was created; later restarts
                        // do not replace it.
                        updateFilter(doc);
                        timer.stop();
                        // Clearing the field makes the next edit create a fresh timer instead of
                        // restarting a finished one.
                        timer = null;
                    }
                };
                
                timer = new Timer(DELAY, l);
                timer.setRepeats(false);
                timer.start();
            }
            else
            {
                timer.restart();
            }
        }
        else
        {
            updateFilter(doc);
        }
    }
}
