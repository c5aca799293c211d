/*
 * Combines a JDateChooser for the calendar day with a JFormattedTimeEditor for the time of day
 * into one labelled horizontal input that holds a millisecond timestamp. setDate pushes one
 * instant into both parts, and getTime reads them back, merging the chooser's year, month and day
 * into the editor's time. Action events from either child arrive at actionPerformed, which
 * realigns the time editor after a date change. It then re-fires a single event to this widget's
 * own listeners, with the widget as source. dispose detaches all of these links.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.calendar.JDateChooser;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDateTimeWidget extends JPanel implements ActionListener, Disposable {
    
    private static final long serialVersionUID = 1L;

    protected JDateChooser dateChooser;
    
    protected JFormattedTimeEditor timeEditor;

    protected JLabel label;

    /**
     * Scratch calendar shared by getDay, getMonth and getYear; each call overwrites its time
     * before reading a field.
     */
    protected Calendar calendar;

    public JDateTimeWidget() {
        this(System.currentTimeMillis(), "");
    }
    
    public JDateTimeWidget(long initialTime, String labelStr) {
        this(initialTime, labelStr, null);
    }
    
    public JDateTimeWidget(long initialTime, String labelStr, DateFormat dateFormat) {
        super();

        // Zero or negative start times fall back to the current time, so a new widget always shows
        // a date.
        if (initialTime <= 0)
            initialTime = System.currentTimeMillis();
        
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        calendar = Calendar.getInstance();

        if (dateFormat != null) {
            this.timeEditor = new JFormattedTimeEditor(initialTime, dateFormat);
        } else {
            this.timeEditor = new JFormattedTimeEditor(initialTime);
        }
        
        timeEditor.setOpaque(false);

        this.label = new JLabel(labelStr);

        Date date = new Date(initialTime);
                
        this.dateChooser = new JDateChooser(date);

        this.add(label);
        this.add(Box.createRigidArea(new Dimension(5, 0)));
        this.add(dateChooser);
        this.add(Box.createRigidArea(new Dimension(7, 0)));
        this.add(timeEditor);
        
        dateChooser.addActionListener(this);

        timeEditor.addActionListener(this);
    }
    
    public void setEnabled(boolean enabled) {
        // The fields are null if this override is reached from the superclass constructor before
        // they are assigned, and again after dispose; the call then does nothing. setOpaque below
        // uses the same guard.
        if (dateChooser != null) {
            dateChooser.setEnabled(enabled);
            timeEditor.setEnabled(enabled);
            label.setEnabled(enabled);
        }
    }
    
    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        
        if (dateChooser != null) {
            dateChooser.setOpaque(opaque);
            timeEditor.setOpaque(opaque);
            label.setOpaque(opaque);
        }
    }
    
    public void showTime(boolean show_time) {
        timeEditor.setVisible(show_time);
    }

    public int getDay() {
        int day = -1;

        Date date = dateChooser.getDate();

        if (date != null) {
            calendar.setTimeInMillis(date.getTime());
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        return day;
    }
    
    public int getMonth() {
        int month = -1;

        Date date = dateChooser.getDate();

        if (date != null) {
            calendar.setTimeInMillis(date.getTime());
            // Calendar.MONTH is zero-based, so January yields 0, while -1 means no date is chosen.
            month = calendar.get(Calendar.MONTH);
        }

        return month;
    }
    
    public int getYear() {
        int year = -1;

        Date date = dateChooser.getDate();

        if (date != null) {
            calendar.setTimeInMillis(date.getTime());
            year = calendar.get(Calendar.YEAR);
        }

        return year;
    }
    
    /**
     * Returns the selected time...
     * @return the time, or -1 if no date has been specified
     */
    public long getTime() {
        long retTime = -1;
        
        // When the time editor is hidden by showTime(false), only the chooser's Date counts, at
        // whatever time of day it carries.
        if (timeEditor.isVisible()) {
        	Date time = timeEditor.getDate();
        	Date date = dateChooser.getDate();
        	
        	if ((time != null) && (date != null)) {
        		Calendar timeCal = Calendar.getInstance();
        		Calendar dateCal = Calendar.getInstance();
        		
        		timeCal.setTimeInMillis(time.getTime());
        		dateCal.setTimeInMillis(date.getTime());
        		
        		// Copy date info into time calendar...
        		timeCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
        		timeCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
        		timeCal.set(Calendar.DAY_OF_MONTH, dateCal.get(Calendar.DAY_OF_MONTH));
        		
        		// Example: an editor time of 14:30 on any day and a chooser date of day D give D
        		// at 14:30 in the default time zone. Seconds and milliseconds come from the
        		// editor's value.
        		retTime = timeCal.getTimeInMillis();
        	}
        } else {
            Date date = dateChooser.getDate();

            if (date != null)
                retTime = date.getTime();
        }
        
        return retTime;
    }

    /**
     * Sets the time...
     * @param newDateTime - the time
     */
    public void setTime(long newDateTime) {
    	setDate(new Date(newDateTime));
    }
    
    public void setTimeToCurrent() {
    	setDate(new Date());
    }
    

    /**
     * Sets the date...
     * @param date - the date
     */
    public void setDate(Date date) {
    	// A null date or the epoch instant 0 is replaced by now, matching the constructor's
    	// fallback.
    	if ((date == null) || (date.getTime() == 0))
    		date = new Date();
    	
        dateChooser.setDate(date);
        // Both children receive the same instant so getTime can rebuild it from the two parts.
        timeEditor.setTime(date.getTime());
    }

    public void setDateToCurrent() {
        setDate(new Date());
    }

    public void setEarliestDate(Calendar earliestAvailableDate) {
        dateChooser.setEarliestDate(earliestAvailableDate);
    }

    public void setEarliestDateToCurrent() {
        setEarliestDate(new GregorianCalendar());
    }

    public void setLatestDate(Calendar latestAvailableDate) {
        dateChooser.setLatestDate(latestAvailableDate);
    }

    public void setLatestDateToCurrent() {
        setLatestDate(new GregorianCalendar());
    }

    public Calendar getEarliestDate() {
        return dateChooser.getEarliestDate();
    }

    public Calendar getLatestDate() {
        return dateChooser.getLatestDate();
    }
    
    public int getLabelWidth() {
        Dimension   ld      = label.getPreferredSize();
        
        return ((int)ld.getWidth());
    }

    public void setLabelWidth(int width) {
        Dimension   ld      = label.getPreferredSize();
        
        // Preferred, minimum and maximum are set to the same size so BoxLayout holds the label at
        // exactly this width; the height stays at the preferred height.
        ld.setSize(width, ld.getHeight());
        
        label.setPreferredSize(ld);
        label.setMinimumSize(ld);
        label.setMaximumSize(ld);
    }

    public void actionPerformed(ActionEvent e) {
        // if this was from the date chooser, then make sure any time is straight
        if (e.getSource() == dateChooser) {
            // A date picked in the chooser is passed along with the current combined time so the
            // time editor can adjust to the new day before listeners hear of the change.
            timeEditor.adjustTimeForDate(new Date(getTime()));
        }
        
        fireActionListeners();
    }
    
    private void fireActionListeners() {
        Object[]        listeners = listenerList.getListenerList();
        // Listeners registered on this widget see one event whose source is the widget, not the
        // child that fired.
        ActionEvent     newEvent  = new ActionEvent(this, 0, "JDateTimeWidget");
        
        // EventListenerList stores class and listener in alternating slots; walking from the end
        // notifies the most recently added listener first.
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(newEvent);
            }
        }
    }
    
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    public void dispose() {
        // Get rid of listeners
        if (dateChooser != null) {
            // Detaching from the children and nulling them drops the links between the parts.
            // Later calls such as getTime or setDate dereference these fields, so dispose has to
            // be the last call on the widget.
            dateChooser.removeActionListener(this);
            dateChooser = null;
        }
        
        if (timeEditor != null) {
            timeEditor.removeActionListener(this);
            timeEditor = null;
        }
        
        if (listenerList != null) {
            Object[] listeners = listenerList.getListenerList();
            

            // Removing while walking backwards works because EventListenerList.remove builds a new
            // array rather than changing the snapshot held in listeners.
            for (int i=listeners.length-2; i>=0; i-=2) {
                if (listeners[i] == ActionListener.class) {
                    listenerList.remove(ActionListener.class, (ActionListener)listeners[i+1]);
                }
            }
        }
    
        // Hand the rest over to the default disposal
        Disposer.defaultDispose(this);
    }
}
