package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.render.TimeElapsedRenderer;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is a group of controls to set a time interval, e.g. "10 days, 04:30:00".
 */
public class JTimeIntervalEditor extends JPanel {
    private static final long serialVersionUID = 1L;
    private static final int SECONDS_IN_A_DAY = 86400;
    private static final int SECONDS_IN_A_HOUR = 3600;
    private static final int SECONDS_IN_A_MINUTE = 60;
    // Formatting information
    private static final double[][] SIZES = {
        {-2.0,
         5, // whitespace
         -2.0,
         5, // whitespace
         -2.0
        },
        {-2.0}
    };

    private JSpinner daysSpinner;
    private JLabel daysLabel;
    private JTimeEditor timeEditor;
    
    /**
     * Forwards hour events to days spinner. When the hour wraps,
     * add or subtract a day from the number of days.
     */
    private static class SpinnerChangeListener implements ChangeListener {

        int prevHour = -1;
        JSpinner daysSpinner;

        SpinnerChangeListener(int initialHour, JSpinner parent) {
            prevHour = initialHour;
            daysSpinner = parent;
        }

        public void stateChanged(ChangeEvent e) {
            SpinnerDateModel model = (SpinnerDateModel)e.getSource();
            int field = model.getCalendarField();
            // Wrapping counts while hours, minutes or seconds is the active spin field. Moving 23 to 0
            // adds a day and 0 to 23 removes one.
            Calendar c = Calendar.getInstance();
            c.setTime(model.getDate());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (field == Calendar.HOUR_OF_DAY || field == Calendar.MINUTE
                    || field == Calendar.SECOND) {
                // Cycle the hours value to add/subtract days
                if (hour != prevHour) {
                    try {
                        if (hour == 0 && prevHour == 23) {
                            daysSpinner.setValue(daysSpinner.getNextValue());
                        } else if (hour == 23 && prevHour == 0) {
                            daysSpinner.setValue(daysSpinner.getPreviousValue());
                        }
                    } catch(Throwable t) {}
                }
            }
            prevHour = hour;
        }
    }

    /**
     * Creates a panel with controls to edit the time interval.
     * 
     * @param initialSeconds The seconds the number is initiated to.
     */
    public JTimeIntervalEditor(int initialSeconds) {
        super(new TableLayout(SIZES));

        // For example, 90061 gives 1 day and 3661 seconds, which is 01:01:01. Negative input
        // throws from SpinnerNumberModel because days would fall below the minimum of 0.
        int days = initialSeconds / SECONDS_IN_A_DAY;
        initialSeconds = initialSeconds % SECONDS_IN_A_DAY;

        daysSpinner = new JSpinner(new SpinnerNumberModel(days, 0,
                Integer.MAX_VALUE, 1));
        JFormattedTextField tf =
            ((JSpinner.DefaultEditor)daysSpinner.getEditor()).getTextField();
        tf.setBackground(UIManager.getColor("TextField.background"));
        FontMetrics fm = tf.getFontMetrics(getFont());

        // make the spinner's width match content
        Dimension tfps = tf.getPreferredSize();
        Dimension spps = daysSpinner.getPreferredSize();
        Insets insets = daysSpinner.getInsets();
        // The width is the spinner's non-text part plus room for four digits, and it is pinned as
        // min, max and preferred.
        int width = spps.width + insets.left + insets.right - tfps.width;
        width += fm.stringWidth("0000"); // default to 4 digits
        
        Dimension d = new Dimension(width, spps.height);
        daysSpinner.setPreferredSize(d);
        daysSpinner.setMinimumSize(d);
        daysSpinner.setMaximumSize(d);

        daysLabel = new JLabel(" " + ResourceManager.
                getString(TimeElapsedRenderer.class.getName() + ".Days"));
        add(daysSpinner, "0,0");
        add(daysLabel, "2,0");

        // The date and milliseconds stay at the current time. Only hour, minute and second are
        // read back in getSeconds.
        Calendar c = Calendar.getInstance();
        int hour = initialSeconds/SECONDS_IN_A_HOUR;
        c.set(Calendar.HOUR_OF_DAY, hour);
        initialSeconds = initialSeconds%SECONDS_IN_A_HOUR;
        
        c.set(Calendar.MINUTE, initialSeconds/SECONDS_IN_A_MINUTE);
        initialSeconds = initialSeconds%SECONDS_IN_A_MINUTE;

        c.set(Calendar.SECOND, initialSeconds);

        SpinnerDateModel dateModel =
                new SpinnerDateModel(c.getTime(), null, null, Calendar.SECOND);
        // The listener is seeded with the starting hour, so the first wrap is detected correctly.
        dateModel.addChangeListener(new SpinnerChangeListener(hour, daysSpinner));

        timeEditor = new JTimeEditor(dateModel, new SimpleDateFormat("HH:mm:ss", LocaleManager.getApplicationLocale()));
        add(timeEditor, "4,0");
    }

    /**
     * Gets the number of seconds represented in the editor.
     * 
     * @return the number of seconds represented in the editor
     */
    public int getSeconds() {
        int days = ((Number)daysSpinner.getValue()).intValue();
        
        Calendar c = Calendar.getInstance();
        c.setTime(timeEditor.getDate());
        int sec = c.get(Calendar.SECOND);
        int min = c.get(Calendar.MINUTE);
        int hrs = c.get(Calendar.HOUR_OF_DAY);

        // The sum is computed in int, so above 24855 days it passes Integer.MAX_VALUE and wraps.
        return (days * SECONDS_IN_A_DAY) + sec + (min  * SECONDS_IN_A_MINUTE) +
               (hrs * SECONDS_IN_A_HOUR);
    }
    
    /**{@inheritDoc}*/
    public void setEnabled(boolean b) {
        // Only the child controls change. The panel's own enabled flag is not touched.
        daysSpinner.setEnabled(b);
        daysLabel.setEnabled(b);
        timeEditor.setEnabled(b);
    }

    /**
     * Clears the entire time so the next time the component is used, it starts
     * empty.
     */
    public void clearTime() {
        // Reset both the days spinner and the time of day spinner.
        SpinnerDateModel dateModel = (SpinnerDateModel)timeEditor.getModel();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Days are reset after the time, so any day change the wrap listener makes from the hour
        // jump is overwritten.
        dateModel.setValue(c.getTime());
        
        daysSpinner.setValue(new Integer(0));
    }    
    
    public void setSeconds(int seconds) {
        // Set the days.
        int days = seconds / SECONDS_IN_A_DAY;
        seconds = seconds % SECONDS_IN_A_DAY;
        
        // Set the hours/minutes/seconds.
        int hours = seconds / SECONDS_IN_A_HOUR;
        seconds = seconds % SECONDS_IN_A_HOUR;
        int minutes = seconds / SECONDS_IN_A_MINUTE;
        seconds = seconds % SECONDS_IN_A_MINUTE;
        
        SpinnerDateModel dateModel = (SpinnerDateModel)timeEditor.getModel();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, seconds);
        dateModel.setValue(c.getTime());
        daysSpinner.setValue(new Integer(days));
    }
}
