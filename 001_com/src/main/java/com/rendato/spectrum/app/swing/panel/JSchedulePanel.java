/*
 * Builds a Swing form for entering a schedule and turns the entries into a ScheduleData through
 * getScheduleData. The form holds a start date, start and end times with a duration, a recurrence
 * rule with an optional end date, and a description. The int given to the constructor picks one of
 * four layouts that differ in which sections and recurrence kinds are shown, and getScheduleData
 * reads only the fields that layout filled. Builder methods, the single actionPerformed listener
 * and getScheduleData all share the widget fields. The constructor must therefore create the
 * shared widgets before any builder runs.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.layout.TableLayoutConstraints;
import com.rendato.spectrum.app.swing.widget.JDateTimeWidget;
import com.rendato.spectrum.app.swing.widget.JDurationWidget;
import com.rendato.spectrum.app.swing.widget.JFormattedTimeEditor;
import com.rendato.spectrum.app.swing.widget.JInputTextField;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.ScheduleData;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Acts as its own ActionListener: each button, checkbox, combo box and editor wired below reports
 * to actionPerformed, which tells them apart only by event source.
 */
public class JSchedulePanel extends JPanel
  implements ScheduleDefs, ActionListener
{
  static private final long serialVersionUID = 1L;

  /**
   * Fixed gap around the edge of each top-level layout.
   */
  private static final int OUTER_BORDER = 1;
  /**
   * In each top-level size table the second array alternates fixed gaps with -2.0 slots, and the
   * add calls use its odd positions 1, 3, 5 and 7, which are exactly the -2.0 slots. Adding a
   * section means adding a slot and a gap entry here as well.
   */
  private static final double[][] SCHED_PANEL_SIZES = {{OUTER_BORDER, -2.0, OUTER_BORDER},{
    OUTER_BORDER, -2.0, 10, -2.0, 10, -2.0,
    10, -2.0, OUTER_BORDER}};
  private static final double[][] PERIOD_PANEL_SIZES = {{OUTER_BORDER, -2.0, OUTER_BORDER},{
    OUTER_BORDER, -2.0, 10, -2.0, 10, -2.0, OUTER_BORDER}};
  /**
   * Two extra -2.0 slots at positions 9 and 10, with no gap between them, hold the two note labels
   * added by createBusinessHoursPanel.
   */
  private static final double[][] BUSINESS_HOURS_PANEL_SIZES = {{OUTER_BORDER, -2.0, OUTER_BORDER},{
    OUTER_BORDER, -2.0, 10, -2.0, 10, -2.0,
    10, -2.0, 10, -2.0, -2.0, OUTER_BORDER}};
  /**
   * The column array has two content columns, 1 and 3: start date sits in column 1 and start time
   * in column 3, while the recurrence and description rows span both.
   */
  private static final double[][] SCHED_NO_DURATION_PANEL_SIZES = {{OUTER_BORDER, -1.0, 10, -1.0, OUTER_BORDER},{
    OUTER_BORDER, -2.0, 10, -2.0, 10, -2.0, OUTER_BORDER}};

  /**
   * Six content columns at even positions 0 to 10 hold three label/widget pairs in
   * createDurationPanel. The 5 gaps sit inside a pair and the 10 gaps between pairs, so each label
   * stays close to its widget.
   */
  private static final double[][] DURATION_SIZES = {{-2.0,5,-2.0,10,
    -2.0,5,-2.0,10,-2.0,5,-2.0},
    {-2.0}};
  private static final double[][] EVERY_DAY_SIZES = {{-2.0,1,-2.0,5,
    -2.0},{-2.0}};
  private static final double[][] EVERY_DAY_SIZES2 = {{-2.0,5,-2.0,5,
    -2.0},{-2.0}};
  /**
   * Rows 0, 2 and 4 hold the three daily choices, and row 6 holds the expiry row.
   */
  private static final double[][] DAILY_CHOICE_SIZES = {{-2.0},
    {-2.0,1,-2.0,1,-2.0,10,
    -2.0}};
  /**
   * Row 0 holds the repeat controls and row 2 the expiry row, for the daily (period type), monthly
   * and yearly detail panels.
   */
  private static final double[][] RECURR_EXPIRY_SIZES = {{-2.0},
    {-2.0,10,-2.0}};
  private static final double[][] MONTHLY_SIZES = {{-2.0,5,-2.0,5,
    -2.0,5,-2.0,5,-2.0},
    {-2.0,10,2.0}};
  private static final double[][] YEARLY_SIZES = {{-2.0,5,-2.0,5,
    -2.0,5,-2.0,5,-2.0,5,
    -2.0,5,-2.0},
    {-2.0,10,-1.0}};
  /**
   * Weekly detail panel: interval row 0, day toggles row 2, expiry row 4.
   */
  private static final double[][] WEEKLY_SIZES = {{-2.0},
    {-2.0,10,-2.0,10,-2.0}};
  private static final int RECUR_BORDER = 5;
  /**
   * The first column has zero width, so the expiry checkbox starts at column 1, followed by the
   * no-expiration label at 3, the end-date label at 5 and the date widget at 7.
   */
  private static final double[][] EXPIRY_SIZES = {{0, -2.0, 5,
    -2.0, 10, -2.0, 5, -2.0, 5},{-2.0}};
  /**
   * Five button rows at 1, 3, 5, 7 and 9 match createScheduleRecurrencePanel. Column 5 is the cell
   * for the swappable detail panel, and setRecurrenceInputWidth overwrites its width at run time.
   */
  private static final double[][] SCHED_RECUR_SIZES = {{RECUR_BORDER, -2.0, 10,
    -2.0, 10, -2.0, RECUR_BORDER},{RECUR_BORDER, -1.0, 3,
    -1.0, 3, -1.0, 3, -1.0, 3, -1.0, RECUR_BORDER}};
  /**
   * Four button rows at 1, 3, 5 and 7, with no None option.
   */
  private static final double[][] PERIOD_RECUR_SIZES = {{RECUR_BORDER, -2.0, 10,
    -2.0, 10, -2.0, RECUR_BORDER},{RECUR_BORDER, -1.0, 3,
    -1.0, 3, -1.0, 3, -1.0, RECUR_BORDER}};
  /**
   * Two button rows at 1 and 3, for daily and weekly only.
   */
  private static final double[][] BUSINESS_HOURS_RECUR_SIZES = {{RECUR_BORDER, -2.0, 10,
      -2.0, 10, -2.0, RECUR_BORDER},{RECUR_BORDER, -1.0,
      25, -1.0, RECUR_BORDER}};
  private static final double[][] NONE_SIZES = {{-2.0},{-2.0}};

  private JInputTextField scheduleDescription = null;
  private JDateTimeWidget startDate = null;
  private JFormattedTimeEditor startTimeEditor = null;
  private JFormattedTimeEditor endTimeEditor = null;
  /**
   * Created only by createDurationPanel, so it stays null for panel types 1 and 3. Every use
   * either follows a panelType check or sits on a path reached only for the other types.
   */
  private JDurationWidget durationComboBox;
  private JRadioButton noneButton = null;
  private JRadioButton dailyButton = null;
  private JRadioButton weeklyButton = null;
  private JRadioButton monthlyButton = null;
  private JRadioButton yearlyButton = null;
  /**
   * Holds the recurrence buttons, a separator and whichever detail panel is current.
   */
  private JPanel recurrenceTypePanel;
  /**
   * Each detail panel is built only when its recurrence kind exists for the panel type. nonePanel
   * stays null for types 1 and 2, and monthlyPanel and yearlyPanel stay null for type 2.
   */
  private JPanel nonePanel;
  private JPanel dailyPanel;
  private JPanel weeklyPanel;
  private JPanel monthlyPanel;
  private JPanel yearlyPanel;
  /**
   * Detail panel now in the recurrence cell; setRecurrencePanel removes it before adding the next,
   * so the cell never holds two.
   */
  private Component currentRecurComp;
  /**
   * Cell for the detail panel, set by whichever create*RecurrencePanel ran; it must be set before
   * the first doClick there, since that click adds a panel with it.
   */
  private TableLayoutConstraints recurConstraints;

  private JSpinner everyWeekSpinner = null;
  /**
   * Radio buttons for panel type 1 and checkboxes otherwise, so getScheduleData can read any of
   * them through isSelected.
   */
  private JToggleButton sundayToggleButton = null;
  private JToggleButton mondayToggleButton = null;
  private JToggleButton tuesdayToggleButton = null;
  private JToggleButton wednesdayToggleButton  = null;
  private JToggleButton thursdayToggleButton = null;
  private JToggleButton fridayToggleButton  = null;
  private JToggleButton saturdayToggleButton = null;

  private JRadioButton everyWeekdayButton = null;
  private JRadioButton everyWeekendButton = null;
  private JRadioButton everyDayButton = null;
  private JSpinner everyDaySpinner = null;

  private JSpinner monthlyDaySpinner = null;
  private JSpinner monthlySpinner = null;

  /**
   * Its range is kept to the days of the month chosen in yearlyMonthCB by setYearlyDoMDays.
   */
  private JSpinner yearlyDoMSpinner = null;
  private JComboBox yearlyMonthCB = null;
  private JSpinner yearlySpinner = null;

  private JPanel recurrencePanel = null;
  /**
   * 1, 2 and 3 choose the alternative layouts, and any other value gets the default layout. The
   * raw value is also handed to ScheduleData as the schedule type.
   */
  private int panelType = 0;

  /**
   * Set when a start-date change shifts the start and end times; while it is set, updateDuration
   * does nothing. Only the end-time branch of actionPerformed clears it.
   */
  private boolean startDateChanged = false;
  /**
   * Remembers that updateDuration pushed the end time onto the next day, so that a later
   * difference of one day or more can be pulled back by a day.
   */
  private boolean endTimeLeadingHoursIsNextDay = false;
  /**
   * For each recurrence kind, a selected checkbox means no expiration: the end-date label and
   * widget are enabled only while it is cleared, and getScheduleData reads the expiry date only
   * then.
   */
  private JCheckBox dailyExpiryChkBox = null;
  private JDateTimeWidget dailyExpiryDate = null;
  private JLabel dailyEndDateLabel = null;
  private JCheckBox weeklyExpiryChkBox = null;
  private JDateTimeWidget weeklyExpiryDate = null;
  private JLabel weeklyEndDateLabel = null;
  private JCheckBox monthlyExpiryChkBox = null;
  private JDateTimeWidget monthlyExpiryDate = null;
  private JLabel monthlyEndDateLabel = null;
  private JCheckBox yearlyExpiryChkBox = null;
  private JDateTimeWidget yearlyExpiryDate = null;
  private JLabel yearlyEndDateLabel = null;

  /**
   * Same as JSchedulePanel(0), the default layout.
   */
  public JSchedulePanel()
  {
    this(0);
  }

  /**
   * Creates every shared widget first, then builds the layout for panel_type, and only then
   * attaches the listeners for the time editors and start date.
   */
  public JSchedulePanel(int panel_type)
  {
    panelType = panel_type;

    // Short weekday names come from the application locale; DateFormatSymbols indexes them by the
    // Calendar day constants, so Calendar.SUNDAY can be used directly as the index.
    DateFormatSymbols dfs = new DateFormatSymbols(LocaleManager.getApplicationLocale());

    // Type 1 uses radio buttons, which createWeeklyPanel puts into one ButtonGroup, so exactly one
    // day is chosen; Sunday is preselected so a day is chosen from the start.
    if (panel_type == 1) {
      sundayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.SUNDAY]);
      mondayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.MONDAY]);
      tuesdayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.TUESDAY]);
      wednesdayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.WEDNESDAY]);
      thursdayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.THURSDAY]);
      fridayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.FRIDAY]);
      saturdayToggleButton = new JRadioButton(dfs.getShortWeekdays()[Calendar.SATURDAY]);
      sundayToggleButton.setSelected(true);
    } else {
	    // All other types use independent checkboxes with none preselected, so the weekly day mask
	    // in getScheduleData can be 0.
	    sundayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.SUNDAY]);
	    mondayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.MONDAY]);
	    tuesdayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.TUESDAY]);
	    wednesdayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.WEDNESDAY]);
	    thursdayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.THURSDAY]);
	    fridayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.FRIDAY]);
	    saturdayToggleButton = new JCheckBox(dfs.getShortWeekdays()[Calendar.SATURDAY]);
    }
    noneButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "None"));
    dailyButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "Daily"));
    weeklyButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "Weekly"));
    monthlyButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "Monthly"));
    yearlyButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "Yearly"));

    everyWeekdayButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "EveryWeekday"));
    everyWeekendButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "EveryWeekend"));
    everyDayButton = new JRadioButton(ResourceManager.getString(JSchedulePanel.class, "Every"));

    scheduleDescription = new JInputTextField();

    // handle start date and time
    startDate = new JDateTimeWidget(0L, "");
    // Only the date part is edited here; times come from startTimeEditor and endTimeEditor.
    startDate.showTime(false);
    // set start date to today and make today the earliest allowed date
    startDate.setDateToCurrent();
    startDate.setEarliestDateToCurrent();
    // Rolling YEAR forward by one sets the upper limit to the same date next year, so the start
    // date can fall anywhere from today to one year ahead.
    GregorianCalendar latest_start_date = new GregorianCalendar();
    latest_start_date.roll(Calendar.YEAR, true);
    startDate.setLatestDate(latest_start_date);

    // handle start time
    GregorianCalendar start_time_calendar = new GregorianCalendar();

    // handle end time
    GregorianCalendar end_time_calendar = new GregorianCalendar();

  	// For every type except 3, the defaults are 9:00 AM to 5:00 PM today, which matches the 8*60
  	// minute default in createDurationPanel. Type 3 keeps the current time of day. Seconds and
  	// milliseconds are not reset, so both times carry the current ones.
  	if (panelType != 3)
    {
      start_time_calendar.set(Calendar.HOUR, 9);
      start_time_calendar.set(Calendar.MINUTE, 0);
      start_time_calendar.set(Calendar.AM_PM, Calendar.AM);

      end_time_calendar.set(Calendar.HOUR, 5);
      end_time_calendar.set(Calendar.MINUTE, 0);
      end_time_calendar.set(Calendar.AM_PM, Calendar.PM);
    }
    startTimeEditor = new JFormattedTimeEditor(start_time_calendar.getTimeInMillis(),
                                               JFormattedTimeEditor.SHORT_FORMAT);
    startTimeEditor.setName("startTimeEditor");
    endTimeEditor = new JFormattedTimeEditor(end_time_calendar.getTimeInMillis(),
                                             JFormattedTimeEditor.SHORT_FORMAT);
    endTimeEditor.setName("endTimeEditor");

    // The checkbox starts selected (no expiration), so the date and its label start disabled;
    // actionPerformed flips them when the box is toggled. The same setup repeats for weekly,
    // monthly and yearly below.
    dailyExpiryChkBox = new JCheckBox();
    dailyExpiryChkBox.addActionListener(this);
    dailyExpiryChkBox.setSelected(true);
    dailyEndDateLabel = new JLabel(ResourceManager.getString(JSchedulePanel.class, "endDate"));
    dailyExpiryDate = new JDateTimeWidget(0L, "");
    dailyExpiryDate.showTime(false);
    dailyExpiryDate.setDateToCurrent();
    dailyExpiryDate.setEarliestDateToCurrent();
    dailyEndDateLabel.setEnabled(false);
    dailyExpiryDate.setEnabled(false);

    weeklyExpiryChkBox = new JCheckBox();
    weeklyExpiryChkBox.addActionListener(this);
    weeklyExpiryChkBox.setSelected(true);
    weeklyEndDateLabel = new JLabel(ResourceManager.getString(JSchedulePanel.class, "endDate"));
    weeklyExpiryDate = new JDateTimeWidget(0L, "");
    weeklyExpiryDate.showTime(false);
    weeklyExpiryDate.setDateToCurrent();
    weeklyExpiryDate.setEarliestDateToCurrent();
    weeklyEndDateLabel.setEnabled(false);
    weeklyExpiryDate.setEnabled(false);

    monthlyExpiryChkBox = new JCheckBox();
    monthlyExpiryChkBox.addActionListener(this);
    monthlyExpiryChkBox.setSelected(true);
    monthlyEndDateLabel = new JLabel(ResourceManager.getString(JSchedulePanel.class, "endDate"));
    monthlyExpiryDate = new JDateTimeWidget(0L, "");
    monthlyExpiryDate.showTime(false);
    monthlyExpiryDate.setDateToCurrent();
    monthlyExpiryDate.setEarliestDateToCurrent();
    monthlyEndDateLabel.setEnabled(false);
    monthlyExpiryDate.setEnabled(false);

    yearlyExpiryChkBox = new JCheckBox();
    yearlyExpiryChkBox.addActionListener(this);
    yearlyExpiryChkBox.setSelected(true);
    yearlyEndDateLabel = new JLabel(ResourceManager.getString(JSchedulePanel.class, "endDate"));
    yearlyExpiryDate = new JDateTimeWidget(0L, "");
    yearlyExpiryDate.showTime(false);
    yearlyExpiryDate.setDateToCurrent();
    yearlyExpiryDate.setEarliestDateToCurrent();
    yearlyEndDateLabel.setEnabled(false);
    yearlyExpiryDate.setEnabled(false);

    // Each create method adds its sections into the slots of the size table set just before it.
    // The default case also covers any type not listed.
    switch (panelType) {
      case 1:
        setLayout(new TableLayout(PERIOD_PANEL_SIZES));
        createPeriodPanel();
        break;
      case 2:
        setLayout(new TableLayout(BUSINESS_HOURS_PANEL_SIZES));
        createBusinessHoursPanel();
        break;
      case 3:
        setLayout(new TableLayout(SCHED_NO_DURATION_PANEL_SIZES));
        createSchedNoDurationPanel();
        break;
      default:
        setLayout(new TableLayout(SCHED_PANEL_SIZES));
        createSchedulePanel();
        break;
    }

    // Attached after the layout is built, because the handlers for these widgets read
    // durationComboBox and the other widgets the builders create.
    startTimeEditor.addActionListener(this);
    endTimeEditor.addActionListener(this);
    startDate.addActionListener(this);
  }

  /**
   * Start date, combined time and duration section, recurrence and description, stacked in the
   * four -2.0 row slots.
   */
  private void createSchedulePanel()
  {
    add(createStartDatePanel(), "1,1");
    add(createDurationPanel(), "1,3");
    add(createScheduleRecurrencePanel(), "1,5");
    add(createDescriptionPanel(), "1,7");
  }

  /**
   * Has no time section; getScheduleData takes the start time from the start date widget for this
   * type.
   */
  private void createPeriodPanel()
  {
    add(createStartDatePanel(), "1,1");
    add(createPeriodRecurrencePanel(), "1,3");
    add(createDescriptionPanel(), "1,5");
  }

  /**
   * Same sections as the default layout, plus two note labels in rows 9 and 10, but the recurrence
   * choice is limited to daily and weekly.
   */
  private void createBusinessHoursPanel()
  {
    add(createStartDatePanel(), "1,1");
    add(createDurationPanel(), "1,3");
    add(createBusinessHoursRecurrencePanel(), "1,5");
    add(createDescriptionPanel(), "1,7");
    JLabel note1 = new JLabel(ResourceManager.getString(JSchedulePanel.class, "BusinessHrsNote1"));
    JLabel note2 = new JLabel(ResourceManager.getString(JSchedulePanel.class, "BusinessHrsNote2"));
    add(note1,"1,9");
    add(note2,"1,10");
  }

  /**
   * Start time shares row 1 with the start date. The recurrence and description sections use
   * constraints that reach column 3, so they span both columns.
   */
  private void createSchedNoDurationPanel()
  {
    add(createStartDatePanel(), "1,1");
    add(createStartTimePanel(), "3,1");
    add(createScheduleRecurrencePanel(), "1,3,3,3");
    add(createDescriptionPanel(), "1,5,3,5");
  }

  /**
   * Each section is a titled border around a 5-pixel empty border; this one wraps the shared
   * description field.
   */
  private JPanel createDescriptionPanel()
  {
    JPanel descriptionPanel = new JPanel();
    descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.X_AXIS));
    descriptionPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(ResourceManager.getString(JSchedulePanel.class, "Description")),
      BorderFactory.createEmptyBorder(5,5,5,5)));
    descriptionPanel.add(scheduleDescription);
    return descriptionPanel;
  }

  private JPanel createStartDatePanel()
  {
    JPanel start_date_panel = new JPanel();
    start_date_panel.setLayout(new BoxLayout(start_date_panel, BoxLayout.X_AXIS));
    start_date_panel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(ResourceManager.getString(JSchedulePanel.class, "StartDate")),
      BorderFactory.createEmptyBorder(5,5,5,5)));
    start_date_panel.add(startDate);

    return start_date_panel;
  }

  /**
   * Used only by type 3; createDurationPanel places the same startTimeEditor for the other types,
   * and a Swing component can have only one parent, so only one of the two runs per panel.
   */
  private JPanel createStartTimePanel()
  {
    JPanel start_time_panel = new JPanel();
    start_time_panel.setLayout(new BoxLayout(start_time_panel, BoxLayout.X_AXIS));
    start_time_panel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(ResourceManager.getString(JSchedulePanel.class, "StartTime")),
      BorderFactory.createEmptyBorder(5,5,5,5)));
    start_time_panel.add(startTimeEditor);

    return start_time_panel;
  }

  /**
   * The only place durationComboBox is created. Its 480-minute default equals the span between the
   * 9:00 AM and 5:00 PM defaults set in the constructor.
   */
  private JPanel createDurationPanel()
  {
    JPanel duration_panel = new JPanel(new TableLayout(DURATION_SIZES));
    duration_panel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder(ResourceManager.getString(JSchedulePanel.class, "Time")),
      BorderFactory.createEmptyBorder(5,5,5,5)));

    JLabel start_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "Start")+":");
    JLabel end_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "End")+":");
    JLabel duration_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "Duration")+":");

    // Listening here lets actionPerformed move the end time whenever the duration selection
    // changes.
    durationComboBox = new JDurationWidget(8*60);
    durationComboBox.addActionListener(this);

    duration_panel.add(start_label, "0,0");
    duration_panel.add(startTimeEditor, "2,0");
    duration_panel.add(end_label, "4,0");
    duration_panel.add(endTimeEditor, "6,0");
    duration_panel.add(duration_label, "8,0");
    duration_panel.add(durationComboBox, "10,0");

    return duration_panel;
  }

  /**
   * Also wires noneButton, which createScheduleRecurrencePanel later places in the button column;
   * the detail panel itself is only a label.
   */
  private JPanel createNonePanel()
  {
    JPanel none_panel = new JPanel(new TableLayout(NONE_SIZES));

    noneButton.setMnemonic(ResourceManager.getHotKey(JSchedulePanel.class, "None"));
    noneButton.setActionCommand("None");
    noneButton.addActionListener(this);

    JLabel once_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                          "ActionPerformedOnce"),
                                   null, SwingConstants.LEFT);
    none_panel.add(once_label, "0,0");
    return none_panel;
  }

  /**
   * Builds the daily detail panel and wires dailyButton; the layout depends on panelType.
   */
  private JPanel createDailyPanel()
  {
    JPanel daily_panel = null;

    dailyButton.setMnemonic(ResourceManager.getHotKey(JSchedulePanel.class, "Daily"));
    dailyButton.setActionCommand("Daily");
    dailyButton.addActionListener(this);

    // Spinner starts at 1 and runs from 1 to 364 in steps of 1; getScheduleData casts its value to
    // Integer.
    Integer day_spin_val = AttributeUtils.getInteger(1, true);
    Integer day_spin_min = AttributeUtils.getInteger(1, true);
    Integer day_spin_max = new Integer(364);
    Integer day_spin_step = AttributeUtils.getInteger(1, true);

    SpinnerNumberModel day_spinner = new SpinnerNumberModel(day_spin_val,
                                                            day_spin_min,
                                                            day_spin_max,
                                                            day_spin_step);
    everyDaySpinner = new JSpinner(day_spinner);

    JLabel days_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,"days"));

    // Type 1 offers only the every-N-days form. doClick selects everyDayButton even though it is
    // neither added to a panel nor grouped here, so getScheduleData reports daily pattern 2 and
    // reads the spinner.
    switch (panelType) {
      case 1:
      {
        everyDayButton.doClick();
        JLabel every_day_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                                      "Every"));
        JPanel daily_expiry_panel = new JPanel(new TableLayout(EVERY_DAY_SIZES2));
        daily_expiry_panel.add(every_day_label, "0,0");
        daily_expiry_panel.add(everyDaySpinner, "2,0");
        daily_expiry_panel.add(days_label, "4,0");

        JPanel expiryDatePanel = new JPanel(new TableLayout(EXPIRY_SIZES));
        expiryDatePanel.add(dailyExpiryChkBox, "1,0");
        expiryDatePanel.add(new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                                 "noExpiration")), "3,0");
        expiryDatePanel.add(dailyEndDateLabel, "5,0");
        expiryDatePanel.add(dailyExpiryDate, "7,0");

        daily_panel = new JPanel(new TableLayout(RECURR_EXPIRY_SIZES));
        daily_panel.add(daily_expiry_panel, "0,0");
        daily_panel.add(expiryDatePanel, "0,2");
        break;
      }
      // The three daily choices are grouped so only one is selected. Weekday starts selected and
      // the spinner starts disabled until the "every" choice enables it through actionPerformed.
      default:
        daily_panel = new JPanel(new TableLayout(DAILY_CHOICE_SIZES));
        everyWeekdayButton.setSelected(true);
        everyWeekdayButton.setActionCommand("Daily_Every_Weekday");
        everyWeekdayButton.addActionListener(this);
        everyWeekendButton.setActionCommand("Daily_Every_Weekend");
        everyWeekendButton.addActionListener(this);

        JPanel every_day_panel = new JPanel(new TableLayout(EVERY_DAY_SIZES));
        everyDayButton.setActionCommand("Daily_Everyday");
        everyDayButton.addActionListener(this);
        everyDaySpinner.setEnabled(false);

				// Only type 0 shows the day-count spinner. Every other type reaching this branch
				// relabels the button and leaves the spinner out, so its value stays at 1 when
				// read.
				if (panelType == 0) {
            every_day_panel.add(everyDayButton, "0,0");
		        every_day_panel.add(everyDaySpinner, "2,0");
		        every_day_panel.add(days_label, "4,0");
				} else {
		    	everyDayButton.setText(ResourceManager.getString(JSchedulePanel.class,"Everyday"));
            every_day_panel.add(everyDayButton, "0,0");
				}

        ButtonGroup daily_type_button_group = new ButtonGroup();
        daily_type_button_group.add(everyWeekdayButton);
        daily_type_button_group.add(everyWeekendButton);
        daily_type_button_group.add(everyDayButton);

        daily_panel.add(everyWeekdayButton, "0,0");
        daily_panel.add(everyWeekendButton, "0,2");
        daily_panel.add(every_day_panel, "0,4");

        // Same expiry row as the period-type branch and the other recurrence kinds, bound to the
        // daily expiry widgets.
        JPanel expiryDatePanel = new JPanel(new TableLayout(EXPIRY_SIZES));
        expiryDatePanel.add(dailyExpiryChkBox, "1,0");
        expiryDatePanel.add(new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                                 "noExpiration")), "3,0");
        expiryDatePanel.add(dailyEndDateLabel, "5,0");
        expiryDatePanel.add(dailyExpiryDate, "7,0");

        daily_panel.add(expiryDatePanel, "0,6");
        break;
    }
    return daily_panel;
  }

  /**
   * Builds the weekly detail panel from an interval row, the seven day toggles and an expiry row,
   * and wires weeklyButton.
   */
  private JPanel createWeeklyPanel()
  {
    weeklyButton.setMnemonic(ResourceManager.getHotKey(JSchedulePanel.class, "Weekly"));
    weeklyButton.setActionCommand("Weekly");
    weeklyButton.addActionListener(this);

    JPanel weekly_choice_panel = new JPanel(new TableLayout(WEEKLY_SIZES));
    JPanel every_week_panel = new JPanel(new TableLayout(EVERY_DAY_SIZES2));
    every_week_panel.setAlignmentX(Component.LEFT_ALIGNMENT);

    Integer week_spin_val = AttributeUtils.getInteger(1, true);
    Integer week_spin_min = AttributeUtils.getInteger(1, true);
    // Interval runs from 1 to 51 weeks.
    Integer week_spin_max = new Integer(51);
    Integer week_spin_step = AttributeUtils.getInteger(1, true);

    SpinnerNumberModel week_spinner = new SpinnerNumberModel(week_spin_val,
                                                             week_spin_min,
                                                             week_spin_max,
                                                             week_spin_step);
    everyWeekSpinner = new JSpinner(week_spinner);
    // Fixing minimum and maximum to the preferred size keeps the layout from stretching or
    // squeezing the spinner; the other spinners and the month combo box do the same.
    Dimension ps = everyWeekSpinner.getPreferredSize();
    everyWeekSpinner.setMinimumSize(ps);
    everyWeekSpinner.setMaximumSize(ps);

    JLabel every_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "Every"));
    JLabel weeks_on_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "weekson"));
    JPanel every_week_checkbox_panel = new JPanel();
    every_week_checkbox_panel.setLayout(new BoxLayout(every_week_checkbox_panel, BoxLayout.X_AXIS));
    every_week_checkbox_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
    every_week_checkbox_panel.add(sundayToggleButton);
    every_week_checkbox_panel.add(mondayToggleButton);
    every_week_checkbox_panel.add(tuesdayToggleButton);
    every_week_checkbox_panel.add(wednesdayToggleButton);
    every_week_checkbox_panel.add(thursdayToggleButton);
    every_week_checkbox_panel.add(fridayToggleButton);
    every_week_checkbox_panel.add(saturdayToggleButton);

    // Type 1 groups the day toggles so only one day can be on. Type 2 shows a fixed "every week
    // on" text with no spinner, so the week count stays 1. Every other type shows an editable
    // interval.
    switch (panelType) {
      case 1:
      {

        ButtonGroup weekly_day_type_button_group = new ButtonGroup();
        weekly_day_type_button_group.add(sundayToggleButton);
        weekly_day_type_button_group.add(mondayToggleButton);
        weekly_day_type_button_group.add(tuesdayToggleButton);
        weekly_day_type_button_group.add(wednesdayToggleButton);
        weekly_day_type_button_group.add(thursdayToggleButton);
        weekly_day_type_button_group.add(fridayToggleButton);
        weekly_day_type_button_group.add(saturdayToggleButton);

        every_week_panel.add(every_label, "0,0");
        every_week_panel.add(everyWeekSpinner, "2,0");
        every_week_panel.add(weeks_on_label,"4,0");
        break;
      }
      case 2:
        JLabel every_week_on_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "EveryWeekOn"));
        every_week_panel.add(every_week_on_label, "0,0");
        break;
      default:
        every_week_panel.add(every_label, "0,0");
        every_week_panel.add(everyWeekSpinner, "2,0");
        every_week_panel.add(weeks_on_label,"4,0");
        break;
    }

    JPanel expiryDatePanel = new JPanel(new TableLayout(EXPIRY_SIZES));
    expiryDatePanel.add(weeklyExpiryChkBox, "1,0");
    expiryDatePanel.add(new JLabel(ResourceManager.getString(JSchedulePanel.class, "noExpiration")), "3,0");
    expiryDatePanel.add(weeklyEndDateLabel, "5,0");
    expiryDatePanel.add(weeklyExpiryDate, "7,0");

    weekly_choice_panel.add(expiryDatePanel, "0,4");
    weekly_choice_panel.add(every_week_panel, "0,0");
    weekly_choice_panel.add(every_week_checkbox_panel, "0,2");
    return weekly_choice_panel;
  }

  /**
   * Builds the monthly detail panel and wires monthlyButton. The day spinner allows 1 to 31 for
   * every month, and the interval allows 1 to 11 months.
   */
  private JPanel createMonthlyPanel()
  {
    monthlyButton.setMnemonic(ResourceManager.getHotKey(JSchedulePanel.class, "Monthly"));
    monthlyButton.setActionCommand("Monthly");
    monthlyButton.addActionListener(this);

    JPanel monthly_panel = new JPanel(new TableLayout(MONTHLY_SIZES));

    SpinnerNumberModel month_day_spinner = new SpinnerNumberModel(1, 1, 31, 1);
    monthlyDaySpinner = new JSpinner(month_day_spinner);
    Dimension ps = monthlyDaySpinner.getPreferredSize();
    monthlyDaySpinner.setMinimumSize(ps);
    monthlyDaySpinner.setMaximumSize(ps);

    Integer month_spin_max = new Integer(11);
    Integer month_spin_min = AttributeUtils.getInteger(1, true);
    Integer month_spin_val = AttributeUtils.getInteger(1, true);
    Integer month_spin_step = AttributeUtils.getInteger(1, true);

    SpinnerNumberModel monthly_spinner =
      new SpinnerNumberModel(month_spin_val,month_spin_min,month_spin_max,month_spin_step);
    monthlySpinner = new JSpinner(monthly_spinner);
    ps = monthlySpinner.getPreferredSize();
    monthlySpinner.setMinimumSize(ps);
    monthlySpinner.setMaximumSize(ps);

    JLabel monthly_day_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                                    "Day"));
    JLabel of_every_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                                 "ofeveryMonth"));
    JLabel months_label = new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                               "months"));

    monthly_panel.add(monthly_day_label, "0,0");
    monthly_panel.add(monthlyDaySpinner, "2,0");
    monthly_panel.add(of_every_label, "4,0");
    monthly_panel.add(monthlySpinner, "6,0");
    monthly_panel.add(months_label, "8,0");

    JPanel expiryDatePanel = new JPanel(new TableLayout(EXPIRY_SIZES));
    expiryDatePanel.add(monthlyExpiryChkBox, "1,0");

    expiryDatePanel.add(new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                             "noExpiration")), "3,0");
    expiryDatePanel.add(monthlyEndDateLabel, "5,0");
    expiryDatePanel.add(monthlyExpiryDate, "7,0");

    JPanel monthly_expiry_panel = new JPanel(new TableLayout(RECURR_EXPIRY_SIZES));
    monthly_expiry_panel.add(monthly_panel, "0,0");
    monthly_expiry_panel.add(expiryDatePanel, "0,2");

    return monthly_expiry_panel;
  }

  /**
   * Builds the yearly detail panel and wires yearlyButton. The month combo box drives the day
   * spinner's range through setYearlyDoMDays.
   */
  private JPanel createYearlyPanel()
  {
    yearlyButton.setMnemonic(ResourceManager.getHotKey(JSchedulePanel.class, "Yearly"));
    yearlyButton.setActionCommand("Yearly");
    yearlyButton.addActionListener(this);

    JPanel yearly_panel = new JPanel(new TableLayout(YEARLY_SIZES));

    // January always has 31 days, so the day spinner starts with the range 1 to 31, matching the
    // combo box's initial index 0.
    GregorianCalendar yearly_calendar = new GregorianCalendar();
    yearly_calendar.set(Calendar.DAY_OF_MONTH, 1);
    yearly_calendar.set(Calendar.MONTH, Calendar.JANUARY);

    int day_min = yearly_calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
    int day_max = yearly_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    SpinnerNumberModel day_of_month_spinner = new SpinnerNumberModel(day_min, day_min, day_max, 1);
    yearlyDoMSpinner = new JSpinner(day_of_month_spinner);
    Dimension ps = yearlyDoMSpinner.getPreferredSize();
    yearlyDoMSpinner.setMinimumSize(ps);
    yearlyDoMSpinner.setMaximumSize(ps);

    DateFormatSymbols date_format_symbols = new DateFormatSymbols(LocaleManager.getApplicationLocale());
    String[] months_array = date_format_symbols.getShortMonths();
    // getShortMonths returns 13 entries, and the last is empty for 12-month calendars. Dropping it
    // keeps combo indices 0 to 11 equal to Calendar.JANUARY through DECEMBER, which
    // setYearlyDoMDays and getScheduleData rely on.
    if (months_array[months_array.length - 1].length() == 0) {
      // need to truncate the array
      String[] nm = new String[months_array.length - 1];
      System.arraycopy(months_array, 0, nm, 0, months_array.length - 1);
      months_array = nm;
    }
    yearlyMonthCB = new JComboBox(months_array);
    yearlyMonthCB.setSelectedIndex(0);
    ps = yearlyMonthCB.getPreferredSize();
    yearlyMonthCB.setMinimumSize(ps);
    yearlyMonthCB.setMaximumSize(ps);
    // Each month selection reaches actionPerformed, which narrows or widens the day range.
    yearlyMonthCB.addActionListener(this);

    // Interval runs from 1 to 5 years.
    Integer year_spin_val = AttributeUtils.getInteger(1, true);
    Integer year_spin_min = AttributeUtils.getInteger(1, true);
    Integer year_spin_max = AttributeUtils.getInteger(5, true);
    Integer year_spin_step = AttributeUtils.getInteger(1, true);

    SpinnerNumberModel yearly_spinner_model =
      new SpinnerNumberModel(year_spin_val, year_spin_min, year_spin_max, year_spin_step);
    yearlySpinner = new JSpinner(yearly_spinner_model);
    ps = yearlySpinner.getPreferredSize();
    yearlySpinner.setMinimumSize(ps);
    yearlySpinner.setMaximumSize(ps);

    JLabel day_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "Day"));
    JLabel of_month_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "ofmonth"));
    JLabel of_every_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "ofeveryYear"));
    JLabel year_label = new JLabel(ResourceManager.getString(JSchedulePanel.class, "years"));

    yearly_panel.add(day_label, "0,0");
    yearly_panel.add(yearlyDoMSpinner, "2,0");
    yearly_panel.add(of_month_label, "4,0");
    yearly_panel.add(yearlyMonthCB, "6,0");
    yearly_panel.add(of_every_label, "8,0");
    yearly_panel.add(yearlySpinner, "10,0");
    yearly_panel.add(year_label, "12,0");

    JPanel expiryDatePanel = new JPanel(new TableLayout(EXPIRY_SIZES));

    expiryDatePanel.add(yearlyExpiryChkBox, "1,0");
    expiryDatePanel.add(new JLabel(ResourceManager.getString(JSchedulePanel.class,
                                                             "noExpiration")), "3,0");
    expiryDatePanel.add(yearlyEndDateLabel, "5,0");
    expiryDatePanel.add(yearlyExpiryDate, "7,0");

    JPanel yearly_expiry_panel = new JPanel(new TableLayout(RECURR_EXPIRY_SIZES));
    yearly_expiry_panel.add(yearly_panel, "0,0");
    yearly_expiry_panel.add(expiryDatePanel, "0,2");

    return yearly_expiry_panel;
  }

  /**
   * Builds all five detail panels up front so setRecurrenceInputWidth can measure them.
   * recurConstraints is assigned before noneButton.doClick because that click goes through
   * actionPerformed to setRecurrencePanel, which adds nonePanel with those constraints.
   */
  private JPanel createScheduleRecurrencePanel()
  {
    String recurrence_str = ResourceManager.getString(JSchedulePanel.class, "Recurrence");
    TableLayout table_layout = new TableLayout(SCHED_RECUR_SIZES);
    recurrenceTypePanel = new JPanel(table_layout);
    recurrenceTypePanel.setBorder(BorderFactory.createTitledBorder(recurrence_str));

    nonePanel = createNonePanel();
    dailyPanel = createDailyPanel();
    weeklyPanel = createWeeklyPanel();
    monthlyPanel = createMonthlyPanel();
    yearlyPanel = createYearlyPanel();

    ButtonGroup recurrence_type_button_group = new ButtonGroup();
    recurrence_type_button_group.add(noneButton);
    recurrence_type_button_group.add(dailyButton);
    recurrence_type_button_group.add(weeklyButton);
    recurrence_type_button_group.add(monthlyButton);
    recurrence_type_button_group.add(yearlyButton);

    recurrenceTypePanel.add(noneButton, "1,1");
    recurrenceTypePanel.add(dailyButton, "1,3");
    recurrenceTypePanel.add(weeklyButton, "1,5");
    recurrenceTypePanel.add(monthlyButton, "1,7");
    recurrenceTypePanel.add(yearlyButton, "1,9");

    // Vertical separator between the button column and the detail column.
    recurrenceTypePanel.add(new JSeparator(SwingConstants.VERTICAL), "4,1,3,9");

    setRecurrenceInputWidth(table_layout);
    recurConstraints = new TableLayoutConstraints(5, 1, 5, 9, 0, 0);
    noneButton.doClick();
    return recurrenceTypePanel;
  }

  /**
   * Period layout: no None option. Daily is clicked at the end, which both selects it and shows
   * dailyPanel.
   */
  private JPanel createPeriodRecurrencePanel()
  {
    String recurrence_str = ResourceManager.getString(JSchedulePanel.class, "Recurrence");
    TableLayout table_layout = new TableLayout(PERIOD_RECUR_SIZES);
    recurrenceTypePanel = new JPanel(table_layout);
    recurrenceTypePanel.setBorder(BorderFactory.createTitledBorder(recurrence_str));

    dailyPanel = createDailyPanel();
    weeklyPanel = createWeeklyPanel();
    monthlyPanel = createMonthlyPanel();
    yearlyPanel = createYearlyPanel();

    ButtonGroup recurrence_type_button_group = new ButtonGroup();
    recurrence_type_button_group.add(dailyButton);
    recurrence_type_button_group.add(weeklyButton);
    recurrence_type_button_group.add(monthlyButton);
    recurrence_type_button_group.add(yearlyButton);

    recurrenceTypePanel.add(dailyButton, "1,1");
    recurrenceTypePanel.add(weeklyButton, "1,3");
    recurrenceTypePanel.add(monthlyButton, "1,5");
    recurrenceTypePanel.add(yearlyButton, "1,7");

    recurrenceTypePanel.add(new JSeparator(SwingConstants.VERTICAL), "4,1,3,7");

    setRecurrenceInputWidth(table_layout);
    recurConstraints = new TableLayoutConstraints(5, 1, 5, 7, 0, 0);
    dailyButton.doClick();
    return recurrenceTypePanel;
  }

  /**
   * Business hours layout: only daily and weekly exist, so monthlyPanel, yearlyPanel and nonePanel
   * stay null.
   */
  private JPanel createBusinessHoursRecurrencePanel()
  {
    String recurrence_str = ResourceManager.getString(JSchedulePanel.class, "Recurrence");
    TableLayout table_layout = new TableLayout(BUSINESS_HOURS_RECUR_SIZES);
    recurrenceTypePanel = new JPanel(table_layout);
    recurrenceTypePanel.setBorder(BorderFactory.createTitledBorder(recurrence_str));

    dailyPanel = createDailyPanel();
    weeklyPanel = createWeeklyPanel();

    ButtonGroup recurrence_type_button_group = new ButtonGroup();
    recurrence_type_button_group.add(dailyButton);
    recurrence_type_button_group.add(weeklyButton);

    recurrenceTypePanel.add(dailyButton, "1,1");
    recurrenceTypePanel.add(weeklyButton, "1,3");

    recurrenceTypePanel.add(new JSeparator(SwingConstants.VERTICAL), "4,1,3,3");

    setRecurrenceInputWidth(table_layout);
    recurConstraints = new TableLayoutConstraints(5, 1, 5, 3, 0, 0);
    dailyButton.doClick();
    return recurrenceTypePanel;
  }

  /**
   * Sets column 5 to the widest preferred width among the detail panels that exist, so the column
   * keeps one width whichever panel is shown. For example, widths 120, 310 and 280 give 310. Null
   * panels are skipped.
   */
  private void setRecurrenceInputWidth(TableLayout table_layout)
  {
    int column_width = 0;

    if (nonePanel != null) {
      Dimension preferred_size = nonePanel.getPreferredSize();
      if (preferred_size.width > column_width) {
        column_width = preferred_size.width;
      }
    }
    if (dailyPanel != null) {
      Dimension preferred_size = dailyPanel.getPreferredSize();
      if (preferred_size.width > column_width) {
        column_width = preferred_size.width;
      }
    }
    if (weeklyPanel != null) {
      Dimension preferred_size = weeklyPanel.getPreferredSize();
      if (preferred_size.width > column_width) {
        column_width = preferred_size.width;
      }
    }
    if (monthlyPanel != null) {
      Dimension preferred_size = monthlyPanel.getPreferredSize();
      if (preferred_size.width > column_width) {
        column_width = preferred_size.width;
      }
    }
    if (yearlyPanel != null) {
      Dimension preferred_size = yearlyPanel.getPreferredSize();
      if (preferred_size.width > column_width) {
        column_width = preferred_size.width;
      }
    }
    table_layout.setColumn(5, column_width);
  }

  /**
   * Replaces the detail panel in the recurrence cell. Revalidate and repaint run only while this
   * panel is visible; otherwise the new child is already in place and is laid out when the panel
   * is shown.
   */
  private void setRecurrencePanel(Component new_panel)
  {
    if (currentRecurComp != null) {
      recurrenceTypePanel.remove(currentRecurComp);
    }
    recurrenceTypePanel.add(new_panel, recurConstraints);
    currentRecurComp = new_panel;
    if (isVisible())
    {
      recurrenceTypePanel.revalidate();
      recurrenceTypePanel.repaint();
    }
  }


  /**
   * Keeps the yearly day spinner within the chosen month of the current year; February gives 28 or
   * 29 depending on that year. Day is set to 1 so a current date such as the 31st cannot roll the
   * calendar into the next month. If 31 is chosen and the month becomes April (index 3), the value
   * drops to 30 before the maximum is lowered to 30.
   */
  private void setYearlyDoMDays()
  {
    int current_day = ((Number)yearlyDoMSpinner.getValue()).intValue();
    GregorianCalendar yearly_calendar = new GregorianCalendar();
    yearly_calendar.set(Calendar.DAY_OF_MONTH, 1);
    yearly_calendar.set(Calendar.MONTH, yearlyMonthCB.getSelectedIndex());

    int day_min = yearly_calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
    int day_max = yearly_calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    SpinnerNumberModel spinner_number_model = (SpinnerNumberModel)yearlyDoMSpinner.getModel();

    if (current_day > day_max) {
      spinner_number_model.setValue(AttributeUtils.getInteger(day_max, true));
    }
    spinner_number_model.setMaximum(AttributeUtils.getInteger(day_max, true));
    spinner_number_model.setMinimum(AttributeUtils.getInteger(day_min, true));
  }

  /**
   * Dispatches by event source. Recurrence buttons swap the detail panel, daily choices enable or
   * disable the day spinner, the month combo box adjusts day limits, and time, duration and start
   * date edits keep start, end and duration consistent.
   */
  @Override
  public void actionPerformed(ActionEvent action_event)
  {
    Object source_object = action_event.getSource();

    if (source_object == noneButton)
    {
      setRecurrencePanel(nonePanel);
    }
    else if (source_object == dailyButton)
    {
      setRecurrencePanel(dailyPanel);
    }
    else if (source_object == weeklyButton)
    {
      setRecurrencePanel(weeklyPanel);
    }
    else if (source_object == monthlyButton)
    {
      setRecurrencePanel(monthlyPanel);
    }
    else if (source_object == yearlyButton)
    {
      setRecurrencePanel(yearlyPanel);
    }
    else if (source_object == everyWeekdayButton)
    {
      everyDaySpinner.setEnabled(false);
    }
    else if (source_object == everyWeekendButton)
    {
      everyDaySpinner.setEnabled(false);
    }
    else if (source_object == everyDayButton)
    {
      everyDaySpinner.setEnabled(true);
    }
    else if (source_object == yearlyMonthCB)
    {
      setYearlyDoMDays();
    }
    else if (source_object == durationComboBox && action_event.getActionCommand().equals("comboBoxChanged"))
    { // update the endtime editor with the duration chooser value.
      // make sure start date is valid
      Date start_date_time = startTimeEditor.getDate();
      long schedule_duration = durationComboBox.getDuration();
      if (start_date_time != null && schedule_duration >= 0) {
        endTimeEditor.setTime(start_date_time.getTime() + (schedule_duration*60*1000));
      }
    }
    else if (source_object == startTimeEditor && panelType != 3)
    { // update the duration chooser with the endtime editor
      updateDuration();
    }
    else if (source_object == endTimeEditor && panelType != 3)
    {
      updateDuration();
      // Cleared only after updateDuration has run, so the first end-time event after a start-date
      // change still skips the recalculation.
      startDateChanged = false;
    }
    else if (source_object == startDate)
    { // update the start and end times with the start date widget: changes only month, day, year
      // and leave the same hour, minutes, seconds.
      // With no valid start time there is no time of day to carry over, so the times are left alone.
      Date current_start_date_time = startTimeEditor.getDate();
      if (current_start_date_time == null) {
        return;
      }
      startDateChanged = true;
      Calendar current_start_time_calendar = Calendar.getInstance();
      current_start_time_calendar.setTimeInMillis(current_start_date_time.getTime());
      Calendar start_date_calendar = Calendar.getInstance();
      start_date_calendar.setTimeInMillis(startDate.getTime());
      // Type 1 has no start time editor on screen, so only the other types get the date merged
      // into the start time.
      if (panelType != 1) {
        start_date_calendar.set(Calendar.HOUR, current_start_time_calendar.get(Calendar.HOUR));
        start_date_calendar.set(Calendar.MINUTE, current_start_time_calendar.get(Calendar.MINUTE));
        start_date_calendar.set(Calendar.SECOND, current_start_time_calendar.get(Calendar.SECOND));
        start_date_calendar.set(Calendar.MILLISECOND, 0);
        start_date_calendar.set(Calendar.AM_PM, current_start_time_calendar.get(Calendar.AM_PM));
        startTimeEditor.setDate(start_date_calendar.getTime());
      }
      // For types 0 and 2 the end is rebuilt as the new start plus the duration; for example, a
      // 9:00 AM start on the 15th with 480 minutes gives 5:00 PM on the 15th.
      if (panelType != 3 && panelType != 1) {
        start_date_calendar.add(Calendar.MINUTE, (int)durationComboBox.getDuration());
        endTimeEditor.setDate(start_date_calendar.getTime());
      }
    }
    else if (source_object == dailyExpiryChkBox)
    {
      if (dailyExpiryChkBox.isSelected()) {
        dailyEndDateLabel.setEnabled(false);
        dailyExpiryDate.setEnabled(false);
      } else {
        dailyEndDateLabel.setEnabled(true);
        dailyExpiryDate.setEnabled(true);
      }
    }
    else if (source_object == weeklyExpiryChkBox)
    {
      if (weeklyExpiryChkBox.isSelected()) {
        weeklyEndDateLabel.setEnabled(false);
        weeklyExpiryDate.setEnabled(false);
      } else {
        weeklyEndDateLabel.setEnabled(true);
        weeklyExpiryDate.setEnabled(true);
      }
    }
    else if (source_object == monthlyExpiryChkBox)
    {
      if (monthlyExpiryChkBox.isSelected()) {
        monthlyEndDateLabel.setEnabled(false);
        monthlyExpiryDate.setEnabled(false);
      } else {
        monthlyEndDateLabel.setEnabled(true);
        monthlyExpiryDate.setEnabled(true);
      }
    }
    else if (source_object == yearlyExpiryChkBox)
    {
      if (yearlyExpiryChkBox.isSelected()) {
        yearlyEndDateLabel.setEnabled(false);
        yearlyExpiryDate.setEnabled(false);
      } else {
        yearlyEndDateLabel.setEnabled(true);
        yearlyExpiryDate.setEnabled(true);
      }
    }
  }

  /**
   * Duration in whole minutes is (end - start) / 60000, truncated. If it is negative, a day is
   * added and the end moves onto the next day: 22:00 to 02:00 gives -1200, then 240. If the end
   * was pushed earlier and the difference reaches 1440 or more, a day is taken off instead: 22:00
   * to 23:00 the next day gives 1500, then 60. The end is moved back to the same day.
   */
  private void updateDuration() {
    Date start_date_time = startTimeEditor.getDate();
    Date end_date_time = endTimeEditor.getDate();
    if (!startDateChanged &&  start_date_time != null && end_date_time != null) {
      long schedule_duration = (end_date_time.getTime() - start_date_time.getTime())/60/1000;
      if (schedule_duration < 0) {
        endTimeLeadingHoursIsNextDay = true;
        schedule_duration = schedule_duration + (24*60);
        endTimeEditor.setTime(start_date_time.getTime() + (schedule_duration*60*1000));
      } else if (endTimeLeadingHoursIsNextDay && (schedule_duration - (24*60)) >= 0) {
        endTimeLeadingHoursIsNextDay = false;
        schedule_duration = schedule_duration - (24*60);
        endTimeEditor.setTime(start_date_time.getTime() + (schedule_duration*60*1000));
      }
      durationComboBox.setDuration(schedule_duration);
    }
  }

  /**
   * Shows or hides the recurrence section. The panel's current preferred size is then stored as an
   * explicit one.
   */
  public void setRecurrenceVisible(boolean is_visible)
  {
    recurrenceTypePanel.setVisible(is_visible);
    setPreferredSize(getPreferredSize());
  }

  /**
   * Collects the form into a new ScheduleData. Returns null when the times this panel type needs
   * are missing, or when the duration is negative.
   */
  public ScheduleData getScheduleData()
  {
    ScheduleData ret_val = new ScheduleData();

    int start_month = 0;
    int start_day = 0;
    int start_year = 0;
    if (startDate != null) {
      start_month = startDate.getMonth();
      start_day = startDate.getDay();
      start_year = startDate.getYear();
    }
    ret_val.setStartMonth(start_month);
    ret_val.setStartDay(start_day);
    ret_val.setStartYear(start_year);

    // Which time fields get filled depends on panelType.
    ret_val.setScheduleType(panelType);
    // get schedule type. Based on this the only valid fields will be filled in
    if (panelType == 1) {
      Calendar start_date_calendar = Calendar.getInstance();
      start_date_calendar.set(startDate.getYear(),
                              startDate.getMonth(),
                              startDate.getDay());
      // Type 1 has no time editor, so the start time is the full value of the start date widget.
      ret_val.setStartTime(new Date(startDate.getTime()));
    } else if (panelType == 3) {
      Date start_date_time = startTimeEditor.getDate();
      if (start_date_time == null) {
        // Type 3 needs only a valid start time.
        return null;
      }
      ret_val.setStartTime(start_date_time);
    } else {
      // make sure start and end times are valid
      Date start_date_time = startTimeEditor.getDate();
      Date end_date_time = endTimeEditor.getDate();
      long schedule_duration = durationComboBox.getDuration();
      // The remaining types need both times and a non-negative duration; null tells the caller the
      // input is invalid.
      if (start_date_time == null || end_date_time == null || schedule_duration < 0) {
        return null;
      }
      ret_val.setStartTime(start_date_time);
      ret_val.setEndTime(end_date_time);
      ret_val.setDuration((int)schedule_duration);
    }

    // work out the repeat pattern
    if (noneButton.isSelected()) {
      ret_val.setRepeatPattern(0);
    } else if (dailyButton.isSelected()) {
      ret_val.setRepeatPattern(1);
      // Daily sub-pattern: 0 weekday, 1 weekend, 2 every N days. The day count is stored only for
      // 2.
      if (everyWeekdayButton.isSelected()) {
        ret_val.setDailyPattern(0);
      } else if (everyWeekendButton.isSelected()) {
        ret_val.setDailyPattern(1);
      } else if (everyDayButton.isSelected()) {
        ret_val.setDailyPattern(2);
        Integer day_count = (Integer)everyDaySpinner.getValue();
        ret_val.setDailyDayCount(day_count);
      }
      // Expiry fields are set only when the no-expiration box is cleared; otherwise they keep
      // whatever ScheduleData starts with.
      if (!dailyExpiryChkBox.isSelected()) {
        ret_val.setExpDay(dailyExpiryDate.getDay());
        ret_val.setExpMonth(dailyExpiryDate.getMonth());
        ret_val.setExpYear(dailyExpiryDate.getYear());
      }
    } else if (weeklyButton.isSelected()) {
      ret_val.setRepeatPattern(2);
      Integer weekly_count = (Integer)everyWeekSpinner.getValue();
      ret_val.setWeeklyWeekCount(weekly_count);
      // One bit per selected day, Sunday 1 up to Saturday 0x40; Monday, Wednesday and Friday give
      // 2 | 8 | 0x20 = 42.
      int day_mask = 0;
      if (sundayToggleButton.isSelected()) {
        day_mask |= 1;
      }
      if (mondayToggleButton.isSelected()) {
        day_mask |= 2;
      }
      if (tuesdayToggleButton.isSelected()) {
        day_mask |= 4;
      }
      if (wednesdayToggleButton.isSelected()) {
        day_mask |= 8;
      }
      if (thursdayToggleButton.isSelected()) {
        day_mask |= 0x10;
      }
      if (fridayToggleButton.isSelected()) {
        day_mask |= 0x20;
      }
      if (saturdayToggleButton.isSelected()) {
        day_mask |= 0x40;
      }
      ret_val.setWeeklyDays(day_mask);
      if (!weeklyExpiryChkBox.isSelected()) {
        ret_val.setExpDay(weeklyExpiryDate.getDay());
        ret_val.setExpMonth(weeklyExpiryDate.getMonth());
        ret_val.setExpYear(weeklyExpiryDate.getYear());
      }
    } else if (monthlyButton.isSelected()) {
      ret_val.setRepeatPattern(3);
      Integer month_day = (Integer)monthlyDaySpinner.getValue();
      ret_val.setMonthlyDay(month_day);
      Integer monthly_count = (Integer)monthlySpinner.getValue();
      ret_val.setMonthlyMonthCount(monthly_count);
      if (!monthlyExpiryChkBox.isSelected()) {
        ret_val.setExpDay(monthlyExpiryDate.getDay());
        ret_val.setExpMonth(monthlyExpiryDate.getMonth());
        ret_val.setExpYear(monthlyExpiryDate.getYear());
      }
    } else if (yearlyButton.isSelected()) {
      ret_val.setRepeatPattern(4);
      Integer month_day = (Integer)yearlyDoMSpinner.getValue();
      // The yearly day-of-month goes through setMonthlyDay. The month is the 0-based combo index,
      // which matches Calendar months after the truncation in createYearlyPanel.
      ret_val.setMonthlyDay(month_day);
      ret_val.setYearlyMonth(yearlyMonthCB.getSelectedIndex());
      Integer yearly_count = (Integer)yearlySpinner.getValue();
      ret_val.setYearlyYearCount(yearly_count);
      if (!yearlyExpiryChkBox.isSelected()) {
        ret_val.setExpDay(yearlyExpiryDate.getDay());
        ret_val.setExpMonth(yearlyExpiryDate.getMonth());
        ret_val.setExpYear(yearlyExpiryDate.getYear());
      }
    }

    // The description is stored as typed.
    if (scheduleDescription != null) {
      ret_val.setScheduleDescription(scheduleDescription.getText());
    }

    return ret_val;
  }

}
