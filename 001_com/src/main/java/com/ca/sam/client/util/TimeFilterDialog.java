package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JDateTimeRange;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.DateRenderer;
import com.rendato.util.DateTimeUtils;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A time range selection dialog. Allows selection of specific start and
 * end times or the last nth hours from now.
 */
public class TimeFilterDialog extends DDialog
        implements ActionListener {
    /** SUID - version 1 */
    private static final long serialVersionUID = 1L;

    // Panel sizes and spacing.
    private static final int BORDER = 10;
    private static final double[][] SIZES = {
        // column
        { BORDER,               // left border
          TableLayout.FILL,     // content
          BORDER },             // right border
        // rows
        { BORDER,               // top border
          TableLayout.FILL,     // content
          BORDER,               // space between content and bottom buttons
          TableLayout.PREFERRED,  // bottom buttons
          BORDER },
    };

    private static final int DATE_BORDER = 5;
    private static final double[][] DATE_PANEL_SIZES = {
        // column
        { DATE_BORDER,
          TableLayout.FILL,
          DATE_BORDER,
        },

        // rows
        {
          DATE_BORDER,
          TableLayout.PREFERRED,
          DATE_BORDER,
          TableLayout.FILL,
          2 * DATE_BORDER,
          TableLayout.PREFERRED,
          DATE_BORDER }
        };

    /**
     * Default date format.
     * Synchronized using this class object.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT =
        (SimpleDateFormat)DateTimeUtils.getDateInstance(DateFormat.MEDIUM);

    /**
     * Default short time format.
     * Synchronized using this class object.
     */
    public static final SimpleDateFormat SHORT_TIME_FORMAT =
        (SimpleDateFormat)DateTimeUtils.getTimeInstance(DateFormat.SHORT);

    /**
     * Default long time format.
     * Synchronized using this class object.
     */
    public static final SimpleDateFormat LONG_TIME_FORMAT =
        (SimpleDateFormat)DateTimeUtils.getTimeInstance(DateFormat.LONG);

    /**
     * The preference manager.
     * Loaded in getPreferredTimeFormatStr on first use.
     */
    private static PreferenceManager prefManager;

    /**
     * @param includeTimeZone true if the time zone should be appended
     * @return the preferred time format String, formatted by the
     * user's preference with the time zone added, or the default
     * short/long time pattern if no preference is available
     */
    public static String getPreferredTimeFormatStr(boolean includeTimeZone) {
        if (prefManager == null) {
            // Retrieve preference manager on first use; on error fall back
            // to the default patterns.
            try {
                // A failed lookup leaves prefManager null, so every later call retries it. Any
                // Throwable is swallowed so the caller still gets the default pattern.
                prefManager = (PreferenceManager)ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", "global", new ClientApplicationContext());
            } catch (Throwable x) {
            }
        }

        // Get user's preference.
        String timeFormat = null;
        if (prefManager != null) {
            // With an empty default, neither marker matches and the locale default pattern is
            // used.
            String timePref = prefManager.getString("common", "time-format", ""); // $NON-NLS-S$
            if (timePref.contains(DateRenderer.TWENTYFOUR_HOUR_PREF)) {
                // "H:mm" gives 14:05 and "h:mm a" gives 2:05 PM; " z" appends the zone name.
                timeFormat = "H:mm" + (includeTimeZone ? " z" : ""); // $NON-NLS-S$
            } else if (timePref.contains(DateRenderer.TWELVE_HOUR_PREF)) {
                timeFormat = "h:mm a" + (includeTimeZone ? " z" : ""); // $NON-NLS-S$
            }
        }

        // The three format objects are shared statics and SimpleDateFormat is not thread-safe, so
        // reads go through the class monitor as their Javadoc requires.
        synchronized (TimeFilterDialog.class) {
            return timeFormat != null
                ? timeFormat
                : includeTimeZone
                    ? LONG_TIME_FORMAT.toPattern()
                    : SHORT_TIME_FORMAT.toPattern();
        }
    }

    private JDateTimeRange timeRange;
    protected JButton okButton;
    private JButton cancelButton;
    private JRadioButton rangeRB;
    private JRadioButton hoursRB;
    private JSpinner hoursSp;

    private long origStartTime;
    private long origEndTime;
    private int origLastNHours;
    protected int newLastNHours;
    protected Date newStartDate;
    protected Date newEndDate;
    protected boolean filterChanged;

    protected JPanel buttonPanel;
    protected ButtonGroup radioButtonGroup = new ButtonGroup();

    /**
     * Constructor. Initialize field, create UI components and lay them out.
     *
     */
    public TimeFilterDialog(Component parent, String title, Date startTime,
                            Date endTime, int lastNHours) {
        // The default format has no time zone and uses the short time pattern unless a preference
        // exists.
        this(parent, title, startTime, endTime, lastNHours,
             getPreferredTimeFormatStr(false));
    }

    /**
     * Constructor. Initialize field, create UI components and lay them out.
     *
     */
    public TimeFilterDialog(Component parent, String title, Date startTime,
                            Date endTime, int lastNHours,
                            String timeFormatStr) {
        super(parent, title, true);

        getContentPane().setLayout(new TableLayout(SIZES));

        // The pattern is applied with the application locale, not the JVM default.
        DateFormat timeFormat =
            new SimpleDateFormat(timeFormatStr, LocaleManager.getApplicationLocale());

        // The original start time of interest.
        origStartTime = 0l;
        // Zero means unset; for the end time it means "Never", so a last-N-hours filter stays
        // open-ended.
        origEndTime = 0l;
        origLastNHours = lastNHours;

        // Set start and end times.
        if (lastNHours > 0) {
            // The long literal makes the product a long. For example, 24 hours gives 24 *
            // 3,600,000 = 86,400,000 ms before now.
            origStartTime = System.currentTimeMillis() - (lastNHours * 3600000l);
        } else {
            if (startTime != null) {
                origStartTime = startTime.getTime();
            }
            if (endTime != null) {
                origEndTime = endTime.getTime();
            }
        }

        JPanel dateTimePanel = new JPanel(new TableLayout(DATE_PANEL_SIZES));
        TitledBorder tb = BorderFactory.createTitledBorder(
                              BorderFactory.createEtchedBorder(
                              EtchedBorder.LOWERED), getString("dateTime"));
        dateTimePanel.setBorder(tb);

        // Set up radio buttons.
        ButtonGroup radioGroup = new ButtonGroup();
        rangeRB = new JRadioButton(getString("rangeRB")); // $NON-NLS-S$
        radioGroup.add(rangeRB);
        dateTimePanel.add(rangeRB, "1,1"); // $NON-NLS-S$
        rangeRB.addActionListener(this);
        radioButtonGroup.add(rangeRB);

        // Create panel for the start and end times.
        timeRange = new JDateTimeRange(origStartTime, origEndTime,
                                       timeFormat);
        dateTimePanel.add(timeRange, "1,3"); // $NON-NLS-S$

        Box hoursBox = Box.createHorizontalBox();

        hoursRB = new JRadioButton(getString("hoursRB")); // $NON-NLS-S$
        radioGroup.add(hoursRB);
        hoursRB.addActionListener(this);
        hoursBox.add(hoursRB);
        radioButtonGroup.add(hoursRB);

        // The value must lie within 1..1000, or SpinnerNumberModel throws
        // IllegalArgumentException; a non-positive lastNHours shows 1.
        hoursSp = new JSpinner(new SpinnerNumberModel(
                               lastNHours <= 0 ? 1 : lastNHours, 1, 1000, 1));

        // set the same preferred, minimum, and maximum sizes
        Dimension d = hoursSp.getPreferredSize();
        // Fixing the width at 60 and pinning min/max keeps the horizontal Box from stretching or
        // squeezing the spinner.
        Dimension spDim = new Dimension(60, (int)d.getHeight());
        hoursSp.setPreferredSize(spDim);
        hoursSp.setMinimumSize(spDim);
        hoursSp.setMaximumSize(spDim);
        hoursBox.add(hoursSp);

        hoursBox.add(Box.createRigidArea(new Dimension(5, 0)));
        hoursBox.add(new JLabel(getString("hours")));
        // doClick fires actionPerformed, which enables one editor and disables the other. It must
        // run only after both timeRange and hoursSp exist.
        if (lastNHours > 0) {
            hoursRB.doClick();
        } else {
            rangeRB.doClick();
        }

        dateTimePanel.add(hoursBox, "1,5"); // $NON-NLS-S$

        getContentPane().add(dateTimePanel, "1,1"); // $NON-NLS-S$

        // bottom buttons
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
        okButton = new JButton(StandardLabels.OK);
        okButton.setMnemonic(StandardLabels.OK_HOTKEY);
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, "1,3"); // $NON-NLS-S$

        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(parent);
    }

    private static String getString(String tag) {
        return ResourceManager.getString(TimeFilterDialog.class, tag);
    }

    //
    // Verify contents of text fields.
    //   true = all fields are valid
    //   false = error found
    //
    private boolean verifyFields() {
        // Store selected settings.
        filterChanged = true;
        // Outputs are reset first, so values from an earlier OK never leak into this result. On a
        // validation failure, filterChanged stays true but the dialog stays open.
        newLastNHours = 0;
        newEndDate = null;
        newStartDate = null;

        long newStartTime = 0l;
        long newEndTime = 0l;

        // Set start and end times.
        if (rangeRB.isSelected()) {
            newStartTime = timeRange.getStartTime();
            // A negative time is taken as an invalid entry; returning false keeps the dialog open.
            if (newStartTime < 0l) {
                return false;
            }

            newEndTime = timeRange.getEndTime();
            if (newEndTime < 0l) {
                return false;
            }

            // newEndTime == 0 is Never
            if (newEndTime > 0l && newStartTime > newEndTime) {
                // A start after the end is rejected only when an end time is set.
                WindowUtils.showMessageDialog(this,
                    getString("invalid"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            newStartDate = new Date(newStartTime);
            if (newEndTime > 0l) {
                newEndDate = new Date(newEndTime);
            } // else leave newEndDate = null
        } else if (hoursRB.isSelected()) {
            newLastNHours = ((Number)hoursSp.getValue()).intValue();
            // In hours mode the end time stays 0 and no dates are stored.
            newStartTime = newLastNHours == origLastNHours ? origStartTime
                : System.currentTimeMillis() - (newLastNHours * 3600000l);
        }

        // The filter counts as unchanged only when both millisecond values equal those computed at
        // construction.
        if (newStartTime == origStartTime && newEndTime == origEndTime) {
            filterChanged = false; // no effective change
        }

        return true;
    }

    /**
     * Listen for some button actions to update the fields.
     *
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == rangeRB) {
            timeRange.setEnabled(true);
            hoursSp.setEnabled(false);
        } else if (e.getSource() == hoursRB) {
            timeRange.setEnabled(false);
            hoursSp.setEnabled(true);
        } else if (e.getSource() == okButton) {
            if (verifyFields()) {
                closeDialog();
            }
        } else if (e.getSource() == cancelButton) {
            // Cancel always reports no change, even after a failed OK attempt.
            filterChanged = false;
            closeDialog();
        }
    }

    /**
     * @return true if the filter was changed
     */
    public boolean wasFilterChanged() {
        return filterChanged;
    }

    /**
     * @return the new number of hours in the filter setting
     */
    public int getNewLastNHours() {
        return newLastNHours;
    }

    /**
     * @return the new startDate as a date,
     * or null if the startDate is not specified
     */
    public Date getNewStartDate() {
        return newStartDate;
    }

    /**
     * @return the new endDate as a date,
     * or null if the endDate is not specified
     */
    public Date getNewEndDate() {
        return newEndDate;
    }

}
