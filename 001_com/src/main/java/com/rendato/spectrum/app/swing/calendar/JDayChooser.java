/*
 * Shows one month as a grid of day buttons under weekday names and keeps the chosen day, month and
 * year in fields. The constructor and the setters change those fields and then call drawDays,
 * which rebuilds the grid from them. A click on a day button comes back to actionPerformed, which
 * derives the day from the button's grid position, redraws, and fires an ActionEvent to the
 * listeners held in the panel's own listener list. Optional earliest and latest dates, compared by
 * calendar day only, disable days outside that range.
 */
package com.rendato.spectrum.app.swing.calendar;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The day grid of a JCalendar: a row of weekday names over the days of one month. Clicking a day
 * makes it the chosen day and fires an ActionEvent from this component. Days before the earliest
 * or after the latest date, when set, cannot be chosen.
 */
public class JDayChooser extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final int WEEKS = 6;

    private final JLabel[] weekdayLabels = new JLabel[7];
    private final JButton[] dayButtons = new JButton[7 * WEEKS];

    /**
     * Works as a template: monthStart clones it, so its time zone and first day of the week decide
     * the grid.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * A Calendar.MONTH value, so January is 0.
     */
    private int month;
    private int year;
    private int day;
    private Calendar earliestDate;
    private Calendar latestDate;

    /** grid index of the first of the month */
    private int firstIndex;

    /**
     * Marks the chosen day's button; the other days use the panel's own background.
     */
    private Color selectedBackground = new Color(160, 160, 255);

    public JDayChooser() {
        // One header row plus six weeks; six weeks always hold a month, since at most 6 leading
        // blanks plus 31 days is 37 of 42 cells.
        super(new GridLayout(WEEKS + 1, 7));
        setBackground(Color.white);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Short weekday names sit at indices 1 to 7, and this rotates them to start at the
            // first day of the week; with Monday first (2), i = 6 gives (1 + 6) % 7 + 1 = 1,
            // Sunday.
            weekdayLabels[i] = new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER);
            add(weekdayLabels[i]);
        }
        for (int i = 0; i < dayButtons.length; i++) {
            JButton b = new JButton();
            b.setMargin(new Insets(0, 0, 0, 0));
            b.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            b.setFocusPainted(false);
            b.setContentAreaFilled(false);
            b.setOpaque(true);
            b.addActionListener(this);
            dayButtons[i] = b;
            add(b);
        }
        // The initial choice is today, taken from the fresh Calendar.
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        drawDays();
    }

    /**
     * Shows the month of the calendar and chooses its day.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        drawDays();
    }

    /**
     * Shows another month; the chosen day is kept, or becomes the last day of a shorter month.
     */
    public void setMonthYear(int month, int year) {
        this.month = month;
        this.year = year;
        // Clamps the day to the new month's length; day 31 moved to February 2024 becomes 29.
        day = Math.min(day, monthStart().getActualMaximum(Calendar.DAY_OF_MONTH));
        drawDays();
    }

    public int getDay() {
        return day;
    }

    public void setEarliestDate(Calendar earliestDate) {
        this.earliestDate = earliestDate;
        drawDays();
    }

    public Calendar getEarliestDate() {
        return earliestDate;
    }

    public void setLatestDate(Calendar latestDate) {
        this.latestDate = latestDate;
        drawDays();
    }

    public Calendar getLatestDate() {
        return latestDate;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Redraws because each button's enabled state combines this panel's state with the date
     * limits.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        drawDays();
    }

    public void setFont(Font font) {
        super.setFont(font);
        // the JPanel constructor sets the font before the labels and buttons exist
        if (dayButtons == null) {
            return;
        }
        for (int i = 0; i < 7 && weekdayLabels[i] != null; i++) {
            weekdayLabels[i].setFont(font);
        }
        for (int i = 0; i < dayButtons.length && dayButtons[i] != null; i++) {
            dayButtons[i].setFont(font);
        }
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        // Same guard as in setFont: the panel's own construction can call this before the arrays
        // exist.
        if (dayButtons == null) {
            return;
        }
        for (int i = 0; i < 7 && weekdayLabels[i] != null; i++) {
            weekdayLabels[i].setForeground(fg);
        }
        for (int i = 0; i < dayButtons.length && dayButtons[i] != null; i++) {
            dayButtons[i].setForeground(fg);
        }
    }

    public void requestFocus() {
        // Puts focus on the chosen day's button, falling back to the panel when dayButton gives
        // null.
        JButton b = dayButton(day);
        if (b != null) {
            b.requestFocus();
        } else {
            super.requestFocus();
        }
    }

    public boolean requestFocusInWindow() {
        JButton b = dayButton(day);
        return (b != null) ? b.requestFocusInWindow() : super.requestFocusInWindow();
    }

    /**
     * A day button was clicked.
     */
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < dayButtons.length; i++) {
            if (e.getSource() == dayButtons[i]) {
                // The inverse of firstIndex: with the month starting at grid index 3, button 10 is
                // day 8.
                day = i - firstIndex + 1;
                drawDays();
                fireActionPerformed();
                return;
            }
        }
    }

    private void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(day));
        Object[] listeners = listenerList.getListenerList();
        // The listener list holds class and listener pairs, walked from the end, so the listener
        // added last hears first; the event's action command is the day as text.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    private Calendar monthStart() {
        // The clone keeps the template's zone and week settings; clear() zeroes the time so only
        // year, month and day 1 remain.
        Calendar c = (Calendar) calendar.clone();
        c.clear();
        c.set(year, month, 1);
        return c;
    }

    private JButton dayButton(int d) {
        int i = firstIndex + d - 1;
        // Null for days below 1 or past the last grid cell.
        return (d >= 1 && i < dayButtons.length) ? dayButtons[i] : null;
    }

    /**
     * Puts the days of the shown month on the buttons, enables those that may be chosen and
     * marks the chosen day.
     */
    private void drawDays() {
        // Skips drawing until the constructor has filled every button.
        if (dayButtons == null || dayButtons[dayButtons.length - 1] == null) {
            return;
        }
        Calendar c = monthStart();
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Counts blank cells before day 1; with Sunday first (1), a month starting on Wednesday
        // (4) gives (4 - 1 + 7) % 7 = 3.
        firstIndex = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < dayButtons.length; i++) {
            JButton b = dayButtons[i];
            int d = i - firstIndex + 1;
            if (d < 1 || d > days) {
                b.setText("");
                b.setVisible(false);
                continue;
            }
            // Reuses the one Calendar for every day so each day can be compared with the limits.
            c.set(Calendar.DAY_OF_MONTH, d);
            b.setText(Integer.toString(d));
            b.setVisible(true);
            // The limits are inclusive: a day equal to earliestDate or latestDate stays enabled.
            b.setEnabled(isEnabled() && !before(c, earliestDate) && !after(c, latestDate));
            b.setBackground(d == day ? selectedBackground : getBackground());
        }
        repaint();
    }

    private static boolean before(Calendar c, Calendar limit) {
        return limit != null && compareDays(c, limit) < 0;
    }

    private static boolean after(Calendar c, Calendar limit) {
        return limit != null && compareDays(c, limit) > 0;
    }

    private static int compareDays(Calendar a, Calendar b) {
        // Only year, month and day count, so a limit's time of day never excludes its own day.
        int[] fields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
        for (int f : fields) {
            int diff = a.get(f) - b.get(f);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
