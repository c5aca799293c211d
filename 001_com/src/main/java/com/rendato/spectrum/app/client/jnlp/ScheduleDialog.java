package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.panel.JSchedulePanel;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ScheduleData;
import com.rendato.spectrum.app.util.common.ScheduleResults;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The dialog used to collect data to create a directory schedule.
 */

public class ScheduleDialog extends DDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  private static final int BORDER = 10;

  // -2.0 denotes a preferred-size row or column in the table layout
  private static final double[][] SIZES = {
    { BORDER, -2.0, BORDER },
    { BORDER, -2.0, 15, -2.0, BORDER }
  };

  private static final double[][] GENERIC_SIZES = {
    { BORDER, -2.0, BORDER }, 
    { BORDER, -2.0, 15, -2.0, 15, -2.0, BORDER }
  };

  private static final double[][] SCHED_TYPE_SIZES = {
    { BORDER, -2.0, BORDER, -2.0 },
    { -2.0 }
  };

  private JSchedulePanel schedulePanel = null;
  private JSchedulePanel scheduleTypePanel = null;
  private JSchedulePanel periodTypePanel = null;
  private JSchedulePanel eventTypePanel = null;
  private JSchedulePanel businessHrsTypePanel = null;
  
  private JComboBox scheduleTypeCB = null;
  private JButton okButton = null;
  private JButton cancelButton = null;

  private ScheduleResults schedResults;
  
  // 0 schedule, 1 period, 2 business hours, 3 event
  private int scheduleType = 0;
  private long[] domainIDs;

  /***************************************************************************
   * Constructor:  Builds the dialog for creating a new directory schedule.
   *
   * @param parent_component  The parent component of the dialog.
   * @see JSchedulePanel
   **************************************************************************/

  public ScheduleDialog(Component parent_component ) {
    this( parent_component, 0 );
  }

  /***************************************************************************
   * Constructor  Builds the dialog for creating a new directory schedule.
   * @param parent_component  The parent component of the dialog.
   * @param schedule_type The type(s) of schedules to create.
   * @see JSchedulePanel
   **************************************************************************/
  public ScheduleDialog(Component parent_component, int schedule_type) {
    this( parent_component, schedule_type, null, false );
  }

  /***************************************************************************
   * Constructor  Builds the dialog for creating a new directory schedule.
   * @param parent_component  The parent component of the dialog.
   * @param schedule_type The type(s) of schedules to create 
   * @param domainIds domainIDs to set when initializing the schedule
   * @param showTypeSelection if true, show a menu that lets the user choose the schedule type
   * @see JSchedulePanel
   **************************************************************************/
  public ScheduleDialog(Component parent_component, 
                        int schedule_type, 
                        long[] domainIds, 
                        boolean showTypeSelection) {
    super(parent_component, "", true );
    domainIDs = domainIds;
    scheduleType = schedule_type;

    if (showTypeSelection) {
      getContentPane().setLayout(new TableLayout(GENERIC_SIZES));
      setTitle(getScheduleTypeTitle(scheduleType));
      String[] types_array = { ResourceManager.getString(ScheduleDialog.class,
                                                         "scheduleType.schedule"),
                               ResourceManager.getString(ScheduleDialog.class,
                                                         "scheduleType.period"),
                               ResourceManager.getString(ScheduleDialog.class,
                                                         "scheduleType.businessHrs") };
      scheduleTypeCB = new JComboBox(types_array);
      Dimension ps = scheduleTypeCB.getPreferredSize();
      scheduleTypeCB.setMinimumSize(ps);
      scheduleTypeCB.setMaximumSize(ps);
      scheduleTypeCB.addActionListener(this);
      JPanel typePanel = new JPanel(new TableLayout(SCHED_TYPE_SIZES));
      typePanel.add(new JLabel(ResourceManager.getString(ScheduleDialog.class, "scheduleType")), "1,0");
      typePanel.add(scheduleTypeCB, "3,0");
      add(typePanel, "1,1");
      scheduleTypePanel = new JSchedulePanel(0);
      periodTypePanel = new JSchedulePanel(1);
      businessHrsTypePanel = new JSchedulePanel(2);
      
      eventTypePanel = new JSchedulePanel(3);
      
      getContentPane().add(scheduleTypePanel, "1,3");
      getContentPane().add(periodTypePanel, "1,3");
      getContentPane().add(businessHrsTypePanel, "1,3");
      getContentPane().add(eventTypePanel, "1,3");

      
      displaySchedulePanel();
      getContentPane().add(createButtonPanel(), "1,5");
    } else {
      getContentPane().setLayout(new TableLayout(SIZES));
      setTitle(getScheduleTypeTitle(scheduleType));
      schedulePanel = new JSchedulePanel( schedule_type );
      getContentPane().add(schedulePanel,"1,1");
      getContentPane().add(createButtonPanel(), "1,3");
    }
    pack();
    setLocationRelativeTo(
      JOptionPane.getFrameForComponent(parent_component));
    setResizable( false );
  }

  /***************************************************************************
   * Method controlling the visibility of the recurrence panel.
   * Use to allow/disallow the schedule to recur.
   **************************************************************************/

  public void setRecurrenceVisible( boolean is_visible ) {
    schedulePanel.setRecurrenceVisible( is_visible );
    setSize( getPreferredSize() );
  }

  /***************************************************************************
   * Creates a panel to contain the two buttons at the bottom of the dialog.
   **************************************************************************/

  private JPanel createButtonPanel() {

    JPanel button_flow_panel =
      new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
    okButton = new JButton(StandardLabels.OK);
    okButton.setMnemonic(StandardLabels.OK_HOTKEY);
    okButton.addActionListener(this);
    cancelButton = new JButton(StandardLabels.CANCEL);
    cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    cancelButton.addActionListener(this);

    button_flow_panel.add(okButton);
    button_flow_panel.add(cancelButton);

    return(button_flow_panel);
  }

  /***************************************************************************
   * Implements ActionListener
   * @param action_event The AWT action event.
   **************************************************************************/
  public void actionPerformed(ActionEvent action_event) {
    Object source_object = action_event.getSource();
    
    if (source_object instanceof JButton) {
      if (source_object == okButton) {
        createSchedule();
      } else if (source_object == cancelButton) {
        Disposer.dispose(this);
      }
    } else if (source_object == scheduleTypeCB) {
      scheduleType = scheduleTypeCB.getSelectedIndex();
      displaySchedulePanel();
    }
  }

  /***************************************************************************
   * Displays the Schedule Panel for the currently selected schedule type
   **************************************************************************/
  private void displaySchedulePanel() {
    scheduleTypePanel.setVisible(false);
    periodTypePanel.setVisible(false);
    businessHrsTypePanel.setVisible(false);
    eventTypePanel.setVisible(false);
    
    switch (this.scheduleType) {
      case 0:
        schedulePanel = scheduleTypePanel;
        scheduleTypePanel.setVisible(true);
        break;
      case 1:
        schedulePanel = periodTypePanel;
        periodTypePanel.setVisible(true);
        break;
      case 2:
        schedulePanel = businessHrsTypePanel;
        businessHrsTypePanel.setVisible(true);
        break;
      default:
        schedulePanel = eventTypePanel;
        eventTypePanel.setVisible(true);
        break;
    }

  }

  /***************************************************************************
   * Handles the results returned by the schedule creation.
   *
   * @param schedule_results Object containing the results of a schedule
   * creation or edition.
   **************************************************************************/

  private void handleCreateResults( ScheduleResults schedule_results ) {

    if (schedule_results != null) {
      String error_message = schedule_results.getError();
      if (error_message == null) {
        String scheduleName = schedule_results.getScheduleName();
        if (scheduleName != null) {
          schedResults = schedule_results;
        }
        //verify that any collections were created
        //if any weren't, then compile a list and send to the user.
        if (schedule_results.size() > 0) {
          error_message = ResourceManager.getString(ScheduleDialog.class, "ErrPrologue");
          for (int i = 0; i < schedule_results.size(); i++) {
            error_message +=
              schedule_results.get(i).toString();
            error_message += "\n";
          }
        }
      }
      final String final_message = ResourceManager.getString(error_message);

      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (final_message != null) {
              showErrorMessage(final_message);
              if ((schedResults == null) || getScheduleMHList().size() <= 0) {
                schedResults = null;  //nothing was saved
              } else {
                //operation was 'partially' ok
                Disposer.dispose(ScheduleDialog.this);
              }
            } else {
              Disposer.dispose(ScheduleDialog.this);
            }
          }
        });
    }
  }

  /***************************************************************************
   * Gathers data from the dialog (the JSchedulePanel) and calls the API
   * method to create a schedule.
   **************************************************************************/

  private boolean createSchedule() {
    boolean create_schedule_result = false;
    final ScheduleData schedule_data = schedulePanel.getScheduleData();
    String schedule_validation_results = validateScheduleData( schedule_data );

    if (schedule_validation_results != null) {
      if (schedule_validation_results.length() > 0) {

        showErrorMessage(schedule_validation_results);
      } else {
        schedule_data.setDomainIDs(domainIDs);
        create_schedule_result = true;
        final ProgressDialog progress_dialog =
          new ProgressDialog(this, ResourceManager.getString(ScheduleDialog.class,"CreatingSchedule"));

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
              ScheduleResults schedule_results =
                ScheduleAPI.createSchedule( schedule_data );
              progress_dialog.stop();
              handleCreateResults( schedule_results );
            }

            public String getName() {
              return "ScheduleDialog.createSchedule";
            }
          });
        progress_dialog.show();
      }
    }

    return(create_schedule_result);
  }

  private String validateScheduleData( ScheduleData schedule_data ) {

    String schedule_results = "";

    if (schedule_data != null ) {
      int schedule_duration = schedule_data.getDuration();
      Calendar current_date_time = null;
      Calendar start_date_time = null;
      Calendar endDate = Calendar.getInstance();

      boolean validate_start_date =
        ((scheduleType == 0 )
         && (schedule_data.getStartYear() > 0)
         && (schedule_data.getStartDay() > 0));

      current_date_time = Calendar.getInstance();
      start_date_time = Calendar.getInstance();
      start_date_time.setTime( schedule_data.getStartTime() );

      switch(schedule_data.getRepeatPattern()) {

      case 1: // daily recurrence

        switch(schedule_data.getDailyPattern()) {

        case 0:
        case 1:
          if (validate_start_date && start_date_time.before(current_date_time)) {
            switch(start_date_time.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
            case Calendar.SATURDAY:
              if (schedule_data.getDailyPattern() == 1) {

                schedule_results +=
                  ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
              }
              break;
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
              if (schedule_data.getDailyPattern() == 0) {

                schedule_results +=
                  ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
              }
              break;
            }
          } // if (validate_start_date && start_date_time.before(current_date_time))
          if( schedule_duration > 1440) { //minutes in a day

            if( schedule_results.length() > 0 ) {
              schedule_results += "\n";
            }
            schedule_results +=
              ResourceManager.getString(ScheduleDialog.class, "InvalidDurationForRecurrence");
          }
          break;

        case 2: // every x days
          int daily_day_count= schedule_data.getDailyDayCount();

          if ((validate_start_date && daily_day_count==1) &&
              (start_date_time.before(current_date_time))) {

            schedule_results +=
              ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
          }

          if( schedule_duration > (1440 * daily_day_count) ) {

            if( schedule_results.length() > 0 ) {
              schedule_results += "\n";
            }
            schedule_results +=
              ResourceManager.getString(ScheduleDialog.class, "InvalidDurationForRecurrence");
          }
          break;

        } // end switch(schedule_data.getDailyPattern())
        break;

      case 2: // weekly recurrence
        int weekly_week_count = schedule_data.getWeeklyWeekCount();
        int weekly_days = schedule_data.getWeeklyDays();
        int day_mask = 0;

        if ((validate_start_date && weekly_week_count==1) &&
            (start_date_time.before(current_date_time))) {
          switch(start_date_time.get(Calendar.DAY_OF_WEEK)) {
          case Calendar.MONDAY:
            day_mask = 2;
            break;
          case Calendar.TUESDAY:
            day_mask = 4;
            break;
          case Calendar.WEDNESDAY:
            day_mask = 8;
            break;
          case Calendar.THURSDAY:
            day_mask = 16;
            break;
          case Calendar.FRIDAY:
            day_mask = 32;
            break;
          case Calendar.SATURDAY:
            day_mask = 64;
            break;
          default: // Sunday
            day_mask = 1;
            break;
          }
          if ((weekly_days & day_mask) == day_mask) {
            schedule_results +=
              ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
          }
        } // (validate_start_date&&weekly_week_count==1)&&(start_date_time.before(current_date_time))
        if (!isWeeklyDurationValid(schedule_data)) {
          if (schedule_results.length() > 0) {
            schedule_results += "\n";
          }
          schedule_results +=
            ResourceManager.getString(ScheduleDialog.class, "InvalidDurationForRecurrence");
        }
        break;

      case 3: // monthly recurrence

        if ((validate_start_date && (schedule_data.getMonthlyMonthCount()==1)) &&
            ((schedule_data.getMonthlyDay() == current_date_time.get(Calendar.DATE) &&
              start_date_time.before(current_date_time)))) {

          schedule_results +=
            ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
        }
        break;

      case 4: // yearly recurrence

        if ((validate_start_date && (schedule_data.getYearlyYearCount()==1)) &&
            ((schedule_data.getYearlyMonth() == current_date_time.get(Calendar.MONTH)) &&
             (schedule_data.getMonthlyDay() == current_date_time.get(Calendar.DATE)) &&
             (start_date_time.before(current_date_time)))) {
          schedule_results +=
            ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
        }
        break;

      default:
        if (validate_start_date && start_date_time.before(current_date_time)) {
          schedule_results +=
            ResourceManager.getString(ScheduleDialog.class, "InvalidStartDateTime");
        }
        break;
      } // end switch(schedule_data.getRepeatPattern())

      /**
       * Validate to make sure that the start date is not after the end date.
       */
      if(schedule_data.getExpDay() != -1 &&
         schedule_data.getExpMonth() != -1 &&
         schedule_data.getExpYear() != -1 &&
         start_date_time != null) {

        endDate.set(schedule_data.getExpYear(),
                    schedule_data.getExpMonth(),
                    schedule_data.getExpDay(),
                    23, 59, 59);
        endDate.set(Calendar.MILLISECOND, 999);
        if(start_date_time.after(endDate)) {
          if( schedule_results.length() > 0 ) {
            schedule_results += "\n";
          }
          schedule_results +=
            ResourceManager.getString(ScheduleDialog.class, "InvalidEndDate");
        }
      }

      /**
       * Validate the description to make sure the length is less than the maximum
       * allowed characters.  In this case, that is 256.  If the length of the
       * description exceeds this value, let the user know of the error.
       */

      if (schedule_data.getScheduleDescription().length() > 256) {
	if( schedule_results.length() > 0 ) {
	  schedule_results += "\n";
	}
	schedule_results +=
	  ResourceManager.formatString(ScheduleDialog.class,
				       "DescriptionTooLong",
				       new Object[] { Integer.valueOf(schedule_data.getScheduleDescription().length()) });
      }

    } // end if (schedule_data != null )
    else {
      schedule_results = null;      // (schedule_data == null)
    }

    return(schedule_results);
  }

  /***************************************************************************
   * This method is used to orient days internally.  Internal represenation:
   * Sunday (0), Monday(1), Tuesday(2, etc.
   * NOTE: *Not* reflective of Calendar day representation (see Calendar)!!
   **************************************************************************/

  private boolean isWeeklyDurationValid( ScheduleData schedule_data ) {

    boolean is_valid = true;
    int schedule_duration = schedule_data.getDuration();
    int weekly_days = schedule_data.getWeeklyDays();
    int weekly_week_count = schedule_data.getWeeklyWeekCount();
    int days_selected_count = Integer.bitCount( weekly_days );
    boolean first_day_determined = false;
    boolean last_day_determined = false;
    int leading_unselected_day_count = 0;
    int trailing_unselected_day_count = 0;
    int smallest_unselected_day_span = Integer.MAX_VALUE;
    int current_unselected_day_span = 0;
    int days_index = 0;

    for( days_index=0; days_index<7; days_index++ ) {

      int bit_mask = (int)Math.pow( 2,days_index );

      if( (weekly_days & bit_mask) == bit_mask ) {

        if( !first_day_determined ) {
          first_day_determined = true; // set first day
        }
        else if( (current_unselected_day_span < smallest_unselected_day_span) &&
                 (days_selected_count > 0) ) {

          smallest_unselected_day_span = current_unselected_day_span;
        }
        current_unselected_day_span = 0;

        if( --days_selected_count == 0 ) {
          last_day_determined = true; // set last day
        }
      }
      else { // day of the week is not selected
        current_unselected_day_span++;

        if( !first_day_determined ) {
          leading_unselected_day_count++;
        }
        if( last_day_determined ) {
          trailing_unselected_day_count++;
        }
      }
    }
    int days_between_trailing_and_leading_selected_days =
      leading_unselected_day_count +
      trailing_unselected_day_count +
      (weekly_week_count - 1) * 7;

    if( days_between_trailing_and_leading_selected_days <
        smallest_unselected_day_span ) {

      smallest_unselected_day_span =
        days_between_trailing_and_leading_selected_days;
    }
    int smallest_unselected_minute_span =
      (smallest_unselected_day_span + 1) * 24 * 60;

    if( schedule_duration > smallest_unselected_minute_span ) {
      is_valid = false;
    }

    return( is_valid );
  }

  /***************************************************************************
   * Returns the schedule (directory) title.
   * @return the name assigned to the Schedule's Directory in the topology.
   **************************************************************************/
  public String getScheduleName() {
    return schedResults != null ? schedResults.getScheduleName() : null;
  }

  /***************************************************************************
   * @return The model handles of collections that are associated with
   * this schedule (if any).
   **************************************************************************/
  public List<CsModelHandle> getScheduleMHList() {
    return schedResults != null ? schedResults.getScheduleMHList() : null;
  }
  
  /***************************************************************************
   * @return The results of the schedule creation, or null if no schedule
   * was created.
   **************************************************************************/
  public ScheduleResults getScheduleResults() {
    return schedResults;
  }

  /***************************************************************************
   * Method to obtain the title of the schedule dialog (that pops up
   * when a user tries to create a new schedule).
   *
   * @param schedule_type GUI schedule type.
   * @return The dialog title for the schedule type.
   **************************************************************************/
  private String getScheduleTypeTitle(int schedule_type) {

    String schedule_type_title = null;

    switch (schedule_type) {
    case 1:
      schedule_type_title = ResourceManager.getString(ScheduleDialog.class, "CreatePeriod");
      break;
    case 2:
      schedule_type_title = 
        ResourceManager.getString(ScheduleDialog.class, "CreateBusinessHours");
      break;
    default:
      schedule_type_title = ResourceManager.getString(ScheduleDialog.class, "CreateSchedule");
    }

    return( schedule_type_title );
  }

  /***************************************************************************
   * Showing the error message allowing the user to fix it instead of just
   * being thrown away with the window.
   * 
   * @param error_message The string to display.
   **************************************************************************/
  private void showErrorMessage(String error_message) {
    if(error_message != null) {
      WindowUtils.showMessageDialog(this,
                                    error_message,
                                    getScheduleTypeTitle(scheduleType),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
}
