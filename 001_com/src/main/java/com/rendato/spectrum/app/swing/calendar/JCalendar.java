package com.rendato.spectrum.app.swing.calendar;

import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.NoBorderArrowButton;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * JCalendar is a bean for choosing a day out of a month.
 */
public class JCalendar extends JPanel
        implements ActionListener, Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * Handles popup menu item selections
     */
    private ActionListener popupActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            MonthItem mi = (MonthItem) e.getSource();
            // Only month and year change here; the day of month is kept, clamped to the new
            // month's length. The day chooser and the header label are updated to match.
            calendar.add(Calendar.MONTH, (mi.year - calendar.get(Calendar.YEAR)) * 12 + mi.month - calendar.get(Calendar.MONTH));
            dayChooser.setMonthYear(mi.month, mi.year);
            setCalendar();
        }
    };

    /**
     * Action tying a hot key to the next month button
     */
    private static class NextMonthAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        NextMonthAction() {
            super("nextMonth");
        }

        public void actionPerformed(ActionEvent e) {
            // One shared action instance serves every JCalendar. The calendar to act on comes from
            // the event source, which is the component the key is bound to.
            JCalendar jc = (JCalendar) e.getSource();
            if (jc.isEnabled()) {
                // doClick runs the button's own listeners, so the hot key behaves like a mouse
                // click. A disabled arrow button ignores it, which keeps the limits set by
                // determineActionState.
                jc.nextMonthBtn.doClick(0);
            }
        }
    }

    /**
     * Action tying a hot key to the previous month button
     */
    private static class PrevMonthAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        PrevMonthAction() {
            super("prevMonth");
        }

        public void actionPerformed(ActionEvent e) {
            JCalendar jc = (JCalendar) e.getSource();
            if (jc.isEnabled()) {
                jc.prevMonthBtn.doClick(0);
            }
        }
    }

    /**
     * Action tying a hot key to the month selection button
     */
    private static class ChooseMonthAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        ChooseMonthAction() {
            super("chooseMonth");
        }

        public void actionPerformed(ActionEvent e) {
            JCalendar jc = (JCalendar) e.getSource();
            if (jc.isEnabled()) {
                jc.chooseMonthBtn.doClick(0);
            }
        }
    }

    /**
     * Custom action NEXT_MONTH
     */
    private static NextMonthAction NEXT_MONTH = new NextMonthAction();

    /**
     * Custom action PREV_MONTH
     */
    private static PrevMonthAction PREV_MONTH = new PrevMonthAction();

    /**
     * Custom action CHOOSE_MONTH
     */
    private static ChooseMonthAction CHOOSE_MONTH = new ChooseMonthAction();

    /**
     * All custom actions
     */
    private static Action[] ACTIONS = new Action[]{NEXT_MONTH, PREV_MONTH, CHOOSE_MONTH, NEXT_MONTH, PREV_MONTH, CHOOSE_MONTH};

    /**
     * Key strokes for custom actions
     */
    private static KeyStroke[] KEYSTROKES = new KeyStroke[]{
            //Ctrl+Right
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK),
            //Ctrl+Left
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK),
            //Ctrl+Down
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK),

            //Meta+Right
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.META_MASK),
            //Meta+Left
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.META_MASK),
            //Meta+Down
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.META_MASK)};

    //number of months offered in the popup on each side of the current month
    private static final int MONTH_OPTIONS_PER_DIRECTION = 6;

    /**
     * Holds the current date.
     */
    private Calendar calendar;

    /**
     * The JDayChooser that represent the days of the
     * month.
     */
    private JDayChooser dayChooser;

    /**
     * Panel for setting current month and year
     */
    private JPanel monthYearPanel;

    /**
     * Button for jumping directly to today
     */
    private JButton todayBtn;

    /**
     * Button for jumping backward to the previous month
     */
    private JButton prevMonthBtn;


    /**
     * Button for jumping forward to the next month
     */
    private JButton nextMonthBtn;

    /**
     * Button for activating month selection popup
     */
    private JButton chooseMonthBtn;

    /**
     * Display label.
     */
    private JLabel monthYearLabel;

    /**
     * Date formatter used to display month and year
     */
    private DateFormat monthYearFormat;

    /**
     * Creates a JCalendar whose date is the current date.
     */
    public JCalendar() {
        // A null date leaves the calendar at the current time.
        this(null);
    }

    /**
     * Creates a JCalendar for a specific date.
     *
     * @param date current date
     */
    public JCalendar(Date date) {
        calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date);

        // Uses the same locale as the month names measured below, so the measured widths fit the
        // text shown.
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", LocaleManager.getApplicationLocale());
        //initialize month year panel
        setLayout(new BorderLayout());

        monthYearPanel = new JPanel(new BorderLayout());
        Color bg = monthYearPanel.getBackground();

        //arrow button without border
        prevMonthBtn = new NoBorderArrowButton(SwingConstants.WEST, bg);
        prevMonthBtn.setFocusPainted(false);
        prevMonthBtn.setBorder(BorderFactory.createEmptyBorder());
        // setDefaultCapable(false) keeps these buttons from becoming a window's default button.
        prevMonthBtn.setDefaultCapable(false);
        monthYearPanel.add(prevMonthBtn, BorderLayout.WEST);
        // "M" is a placeholder. Its width is subtracted again below when the fixed width is
        // computed.
        monthYearLabel = new JLabel("M", null, SwingConstants.RIGHT);
        monthYearLabel.setOpaque(false);
        FontMetrics fm = monthYearLabel.getFontMetrics(monthYearLabel.getFont());

        //We don't want the month to shift left and right as we scroll months.  The problem is that months have different
        //lengths so we calculate the maximum and the scroll button appears in the center.
        DateFormatSymbols dfs = new DateFormatSymbols(LocaleManager.getApplicationLocale());
        String[] months = dfs.getMonths();

        // The widest month name in the application locale, so the header fits any month.
        int maxWidth = 0;
        for (int i = 0; i < months.length; i++) {
            int w = fm.stringWidth(months[i]);
            if (w > maxWidth)
                maxWidth = w;
        }
        //Compensate by adding maximum year width.  4 characters is a pretty good assumption for years.
        maxWidth += fm.stringWidth("0000");

        //add center panel with flow layout
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
        centerPanel.add(Box.createHorizontalStrut(5));
        centerPanel.add(Box.createHorizontalGlue());
        centerPanel.add(monthYearLabel);
        //arrow button without border
        chooseMonthBtn = new NoBorderArrowButton(SwingConstants.SOUTH, bg);
        chooseMonthBtn.setFocusPainted(false);
        chooseMonthBtn.setBorder(BorderFactory.createEmptyBorder());
        chooseMonthBtn.setDefaultCapable(false);
        centerPanel.add(chooseMonthBtn);
        centerPanel.add(Box.createHorizontalGlue());
        centerPanel.add(Box.createHorizontalStrut(5));
        Dimension ps = centerPanel.getPreferredSize();

        //Add scroll button width to maximum width and substract current month name (which defines the current layout)
        int width = ps.width + maxWidth - fm.stringWidth("M");
        Dimension d = new Dimension(width, ps.height);
        centerPanel.setPreferredSize(d);
        centerPanel.setMinimumSize(d);
        monthYearPanel.add(centerPanel, BorderLayout.CENTER);

        nextMonthBtn = new NoBorderArrowButton(SwingConstants.EAST, bg);
        nextMonthBtn.setFocusPainted(false);
        nextMonthBtn.setBorder(BorderFactory.createEmptyBorder());
        nextMonthBtn.setDefaultCapable(false);
        monthYearPanel.add(nextMonthBtn, BorderLayout.EAST);
        monthYearPanel.setBorder(BorderFactory.createEmptyBorder());
        //add components
        dayChooser = new JDayChooser();
        add(monthYearPanel, BorderLayout.NORTH);
        add(dayChooser, BorderLayout.CENTER);

        todayBtn = new JButton(ResourceManager.getMenuString(JCalendar.class, "today"));
        todayBtn.setMargin(new Insets(2, 4, 2, 4));
        todayBtn.setDefaultCapable(false);
        todayBtn.setMnemonic(ResourceManager.getHotKey(JCalendar.class, "today"));


        //jump to today button
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        btnPanel.setBackground(Color.white);
        btnPanel.add(todayBtn);
        add(btnPanel, BorderLayout.SOUTH);
        //initialize calendar
        setCalendar();

        // The day grid gets the same Calendar instance this component keeps.
        dayChooser.setCalendar(calendar);
        //Listen for day chooser events
        dayChooser.addActionListener(this);
        //buttons
        todayBtn.addActionListener(this);
        nextMonthBtn.addActionListener(this);
        prevMonthBtn.addActionListener(this);
        chooseMonthBtn.addActionListener(this);

        //custom navigation input map for navigating to previous and next months
        ComponentUtils.addActionMappings(this, KEYSTROKES, ACTIONS);
    }

    /**
     * Delegate to the internal day chooser.
     */
    public void requestFocus() {
        dayChooser.requestFocus();
    }

    /**
     * Handles proper focus transfers.
     */
    public boolean requestFocusInWindow() {
        return dayChooser.requestFocusInWindow();
    }

    /**
     * Sets the earliest available date for the
     * month that this Model references.
     *
     * @param earliestAvailableDate the earliest date that is available in the
     *                              current month view
     */
    public void setEarliestDate(Calendar earliestAvailableDate) {
        dayChooser.setEarliestDate(earliestAvailableDate);
    }

    /**
     * Sets the latest available date for the
     * month that this Model references.
     *
     * @param latestAvailableDate the latest date that is available in the
     *                            current month view
     */
    public void setLatestDate(Calendar latestAvailableDate) {
        dayChooser.setLatestDate(latestAvailableDate);
    }

    /**
     * Returns the earliest date that is available
     * in the current month view.
     *
     * @return the earliest date available
     */
    public Calendar getEarliestDate() {
        return dayChooser.getEarliestDate();
    }

    /**
     * Returns the latest date that is available
     * in the current month view.
     *
     * @return get the latest date available
     */
    public Calendar getLatestDate() {
        return dayChooser.getLatestDate();
    }

    /**
     * Keeps the day grid's background in step with this panel's.
     */
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // The JPanel constructor can call this before dayChooser is assigned, and dispose() sets
        // it back to null. The null check covers both cases.
        if (dayChooser != null)
            dayChooser.setBackground(bg);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // dayChooser doubles as the marker that the child components exist.
        if (dayChooser != null) {
            dayChooser.setEnabled(enabled);
            prevMonthBtn.setEnabled(enabled);
            nextMonthBtn.setEnabled(enabled);
            monthYearLabel.setEnabled(enabled);
            todayBtn.setEnabled(enabled);
            chooseMonthBtn.setEnabled(enabled);
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (dayChooser != null) {
            dayChooser.setFont(font);
            monthYearLabel.setFont(font);
        }
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (dayChooser != null)
            dayChooser.setForeground(fg);
    }

    /**
     * Returns the current date.
     *
     * @return current date
     */
    public Date getDate() {
        // A new Date each time, so callers cannot alter the stored calendar through it.
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Sets the current date.
     *
     * @param date the current date
     */
    public void setDate(Date date) {
        // date must not be null; Calendar.setTime dereferences it.
        calendar.setTime(date);
        dayChooser.setCalendar(calendar);
        setCalendar();
    }

    /**
     * Shows the current calendar state.
     */
    private void setCalendar() {
        // Both the label and the arrow states follow the calendar, so call this after every change
        // to it.
        monthYearLabel.setText(monthYearFormat.format(calendar.getTime()));
        determineActionState(calendar.getTime());
    }

    /**
     * Private method to determine the state of next and prev action
     *
     * @param selectedDate the currently selected date
     */
    private void determineActionState(Date selectedDate) {
        // Called after every change of month. It re-enables an arrow whenever the displayed month
        // moves away from a limit.
        if (selectedDate != null) {
            GregorianCalendar selectedCalendarDate = new GregorianCalendar();
            selectedCalendarDate.setTime(selectedDate);
            int selectedYear = selectedCalendarDate.get(Calendar.YEAR);
            int selectedMonth = selectedCalendarDate.get(Calendar.MONTH);

            Calendar earliestDate = getEarliestDate();
            Calendar latestDate = getLatestDate();

            if (earliestDate != null) {
                int earliestYear = earliestDate.get(Calendar.YEAR);
                int earliestMonth = earliestDate.get(Calendar.MONTH);
                // The button is disabled when the selected month is at or before the earliest
                // month.
                if (selectedYear < earliestYear || (selectedYear == earliestYear && selectedMonth <= earliestMonth)) {
                    prevMonthBtn.setEnabled(false);
                } else {
                    prevMonthBtn.setEnabled(true);
                }

            } else {
                prevMonthBtn.setEnabled(true);
            }
            if (latestDate != null) {
                int latestYear = latestDate.get(Calendar.YEAR);
                int latestMonth = latestDate.get(Calendar.MONTH);
                // The mirror check for the latest date: the selected month must be at or after
                // the latest month.
                if (selectedYear > latestYear || (selectedYear == latestYear && selectedMonth >= latestMonth)) {
                    nextMonthBtn.setEnabled(false);
                } else {
                    nextMonthBtn.setEnabled(true);
                }

            } else {
                nextMonthBtn.setEnabled(true);
            }
        }
    }

    /**
     * This is used to fire action
     * Listeners that are added to this
     * class.
     */
    private void fireActionListeners() {
        // The list holds class and listener in pairs, so the loop steps by two and reads the
        // listener at i + 1.
        Object[] listeners = listenerList.getListenerList();
        //Create a new instance of the event
        ActionEvent newEvent = new ActionEvent(this, 0,
                "JCalendar");

        // Process the listeners last to first, notifying
        // those that are interested in this event.
        for (int i = listeners.length - 2; i >= 0; i = i - 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(newEvent);
            }
        }
    }

    /**
     * Adds an ActionListener to this class. The reason
     * everything is in terms of an ActionListener and not
     * a ChangeListener is because <code>JDayChooser</code>
     * uses only an ActionListener internally. Therefore
     * notification to the listener and its interface
     * isn't propagated.
     *
     * @param l action listener being added to this class
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Removes the ActionListener that is registered
     * to this class.
     *
     * @param l action listener being removed
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public void actionPerformed(ActionEvent e) {
        Object sourceObject = e.getSource();
        if (sourceObject == dayChooser) {
            // Only the day changes here; month and year were already set by navigation or the
            // popup.
            calendar.set(Calendar.DAY_OF_MONTH, dayChooser.getDay());
            fireActionListeners();
        } else if (sourceObject == todayBtn) {
            // Replaces the calendar object itself, so the day chooser must be handed the new
            // instance before the label is refreshed.
            calendar = Calendar.getInstance();
            dayChooser.setCalendar(calendar);
            setCalendar();
            fireActionListeners();
        } else if (sourceObject == nextMonthBtn) {
            // Calendar.add clamps the day to the new month's length, e.g. the 31st moves to the
            // 30th. Month navigation does not notify listeners; only picking a day or "today"
            // does.
            calendar.add(Calendar.MONTH, 1);
            dayChooser.setMonthYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            setCalendar();
        } else if (sourceObject == prevMonthBtn) {
            calendar.add(Calendar.MONTH, -1);
            dayChooser.setMonthYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
            setCalendar();
        } else if (sourceObject == chooseMonthBtn) {
            // A new popup is built on each click, so its range always matches the current month
            // and limits.
            final JPopupMenu popup = new JPopupMenu();

            //Make our popup menu heavyweight.
            popup.setLightWeightPopupEnabled(false);
            popup.setBorderPainted(true);
            popup.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
            popup.setOpaque(false);
            popup.setBackground(java.awt.Color.white);

            int calendarYear = calendar.get(Calendar.YEAR);
            // Shifted to 1-12 to match the month counting loops below.
            int calendarMonth = calendar.get(Calendar.MONTH) + 1;

            Calendar earliestDate = getEarliestDate();
            Calendar latestDate = getLatestDate();

            int previousMonthCount = MONTH_OPTIONS_PER_DIRECTION;
            int nextMonthCount = MONTH_OPTIONS_PER_DIRECTION;

            if (earliestDate != null) {
                int earliestYear = earliestDate.get(Calendar.YEAR);
                // get months 1-12 instead of 0-11
                int earliestMonth = earliestDate.get(Calendar.MONTH) + 1;
                previousMonthCount = 0;
                // Count the months from the earliest date up to, but not including, the current
                // month. Months are 1-12 here. For example, with the earliest in March of one year
                // and the current month May of the next, the count is 10 + 4 = 14. If the earliest
                // month is not before the current one, no month is counted and the count stays 0.
                for (int yearIndex = earliestYear; yearIndex <= calendarYear; yearIndex++) {
                    int monthBeginIndex, monthEndIndex;

                    //For the first year, we skip over all the months prior to the earliest available month
                    monthBeginIndex = (yearIndex == earliestYear ? earliestMonth : 1);

                    //Unless we have hit the current year, we'll want to include all months
                    monthEndIndex = (yearIndex == calendarYear ? calendarMonth - 1 : 12);

                    //Count each available month of this year
                    for (int monthIndex = monthBeginIndex; monthIndex <= monthEndIndex; monthIndex++) {
                        previousMonthCount++;
                    }
                }
            }
            if (latestDate != null) {
                int latestYear = latestDate.get(Calendar.YEAR);
                // get months 1-12 instead of 0-11
                int latestMonth = latestDate.get(Calendar.MONTH) + 1;
                nextMonthCount = 0;

                // Count the months after the current one, up to and including the latest month. If
                // the latest month is not after the current one, the count stays 0.
                for (int yearIndex = calendarYear; yearIndex <= latestYear; yearIndex++) {
                    int monthBeginIndex, monthEndIndex;

                    //For the current year, we skip over the current month
                    monthBeginIndex = (yearIndex == calendarYear ? calendarMonth + 1 : 1);

                    //For the year in which the end date falls, we should show months up to and including the latest ones
                    monthEndIndex = (yearIndex == latestYear ? latestMonth : 12);

                    //Count each available month of this year
                    for (int monthIndex = monthBeginIndex; monthIndex <= monthEndIndex; monthIndex++) {
                        nextMonthCount++;
                    }
                }
            }

            int totalMonths = previousMonthCount + nextMonthCount;

            // Clamp the earlier side to the number of months the popup will show before the
            // current one. When fewer than six months remain after the current one, the earlier
            // side takes up the slack. For example, with 14 earlier and 2 later months,
            // previousMonthCount becomes 6 + (6 - 2) = 10. With a total of 16 capped to 12, the
            // items then run from ten months back to two months ahead.
            if (previousMonthCount > MONTH_OPTIONS_PER_DIRECTION) {
                if (nextMonthCount >= MONTH_OPTIONS_PER_DIRECTION) {
                    previousMonthCount = MONTH_OPTIONS_PER_DIRECTION;

                } else {
                    //juggle months so that total months remains the same
                    //Just adjust the previous month count to compensate
                    previousMonthCount = Math.min(previousMonthCount, MONTH_OPTIONS_PER_DIRECTION + (MONTH_OPTIONS_PER_DIRECTION - nextMonthCount));
                }
            }

            if (totalMonths > MONTH_OPTIONS_PER_DIRECTION * 2)
                totalMonths = MONTH_OPTIONS_PER_DIRECTION * 2;

            // Step a copy backward and forward, so building the popup never moves the selected
            // date.
            Calendar c = (Calendar) calendar.clone();
            c.add(Calendar.MONTH, -previousMonthCount);

            JMenuItem monthToSelect = null;
            // The loop adds one item more than totalMonths because the current month is an item
            // too. A total of 12 gives 13 entries.
            for (int monthCountIndex = 0; monthCountIndex < totalMonths + 1; monthCountIndex++) {
                // Each item copies month and year at creation, so later changes to c do not affect
                // it.
                MonthItem mi = new MonthItem(c);
                mi.setBackground(Color.white);
                mi.addActionListener(popupActionListener);
                popup.add(mi);
                c.add(Calendar.MONTH, 1);

                // mi.month is 0-based while calendarMonth is 1-based, hence the + 1.
                if (mi.year == calendarYear && mi.month + 1 == calendarMonth)
                    monthToSelect = mi;
            }
            // Centres the popup vertically on the arrow button. A popup taller than the button
            // gets a negative y, so it opens above the button.
            int y = chooseMonthBtn.getHeight() / 2 - popup.getPreferredSize().height / 2;
            popup.show(chooseMonthBtn, 0, y);
            final JMenuItem s = monthToSelect;
            // Deferred until the popup is showing, so the selection path places the highlight on
            // the current month's item.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MenuElement[] me = new MenuElement[]{popup, s};
                    MenuSelectionManager.defaultManager().setSelectedPath(me);
                }
            });
        }
    }

    /**
     * Dispose and clean up objects in the graph
     */
    public void dispose() {
        // After this, dayChooser is null, so the overridden setters skip their child components.
        if (dayChooser != null) {
            dayChooser.removeActionListener(this);
            dayChooser = null;
        }
        if (todayBtn != null) {
            todayBtn.removeActionListener(this);
            todayBtn = null;
        }
        if (nextMonthBtn != null) {
            nextMonthBtn.removeActionListener(this);
            nextMonthBtn = null;
        }
        if (prevMonthBtn != null) {
            prevMonthBtn.removeActionListener(this);
            prevMonthBtn = null;
        }
        if (chooseMonthBtn != null) {
            chooseMonthBtn.removeActionListener(this);
            chooseMonthBtn = null;
        }
        if (listenerList != null) {
            // Works on the array returned before any removal, so each removal leaves the pairs
            // still to be visited untouched.
            Object[] listeners = listenerList.getListenerList();

            // Process the listeners last to first, removing
            // all registered action listeners.
            for (int i = listeners.length - 2; i >= 0; i = i - 2) {
                if (listeners[i] == ActionListener.class) {
                    listenerList.remove(ActionListener.class, (ActionListener) listeners[i + 1]);
                }
            }
        }

        Disposer.defaultDispose(this);
    }


    /**
     * Inner helper class to model a month menu item
     */
    private class MonthItem extends JMenuItem {
        private static final long serialVersionUID = 1L;

        /**
         * Month is 0-based, as Calendar.MONTH returns it.
         */
        int month;
        int year;

        MonthItem(Calendar c) {
            super(monthYearFormat.format(c.getTime()));
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        }
    }
}
