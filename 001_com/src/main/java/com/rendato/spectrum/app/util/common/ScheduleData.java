package com.rendato.spectrum.app.util.common;

import com.rendato.util.resource.LocaleManager;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Serializable holder for schedule settings. Setters never validate, so every range below holds
 * only by convention.
 */
public class ScheduleData implements Serializable {

    private static final long serialVersionUID = 1L;
    // Date Related Data Elements
    private int startMonth = 0;      // zero based
    private int startDay = 1;       // one based
    private int startYear = 0;
    private Date startTime = null;
    private Date endTime = null;

    // Repeat recurrence
    private int repeatPattern = 0;

    // Daily Repeat specific data
    private int dailyPattern = 0;
    private int dailyDayCount = 1;

    // Weekly Repeat specific data
    private int weeklyWeekCount = 1;
    /**
     * Bit n names DateFormatSymbols short weekday n + 1 (Calendar numbering, Sunday = 1). For
     * example, 0x3E covers Calendar.MONDAY through FRIDAY. Bits above 0x40 are ignored by
     * toString.
     */
    private int weeklyDays = 0;      // Bit flags

    // Monthly Repeat specific data
    private int monthlyDay = 1;      // One based
    private int monthlyMonthCount = 1;

    // Yearly Repeat specific data
    private int yearlyMonth = 1;     // One based
    private int yearlyYearCount = 1;

    // Duration
    private int scheduleDuration = 0;

    // Schedule Name
    private String newSchedName = null;

    // Time Zone
    private TimeZone timeZone = TimeZone.getDefault();

    //Schedule Description
    private String scheduleDescription = null;

    // Domain Ids for Schedule
    private long domainIDs[];

    // Schedule Selection Info
    private int scheduleType = -1;

    // Expiration Date
    private int expMonth = -1;

    private int expDay = -1;

    private int expYear = -1;

    private boolean disabled = false;

    /**
     * Get TimeZone
     *
     * @return TimeZone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Set TimeZone
     *
     * @param tz TimeZone
     */
    public void getTimeZone(TimeZone tz) {
        timeZone = tz;
    }

    /**
     * Get domain ID's
     *
     * @return long[]
     */
    public long[] getDomainIDs() {
        return (domainIDs);
    }

    /**
     * Set the domain ID's
     *
     * @param domainIDs long[]
     */
    public void setDomainIDs(long domainIDs[]) {
        this.domainIDs = domainIDs;
    }


    /**
     * Set the start month for the schedule
     */
    public void setStartMonth(int start_month) {
        startMonth = start_month;
    }


    /**
     * Returns the start month for the schedule
     *
     * @return int
     */
    public int getStartMonth() {
        return (startMonth);
    }


    /**
     * Set the start day for the schedule
     */
    public void setStartDay(int start_day) {
        startDay = start_day;
    }


    /**
     * Get the start day for the schedule
     *
     * @return int
     */
    public int getStartDay() {
        return (startDay);
    }

    /**
     * Set the start year for the schedule
     */
    public void setStartYear(int start_year) {
        startYear = start_year;
    }

    /**
     * Get the start year for the schedule
     *
     * @return int
     */
    public int getStartYear() {
        return (startYear);
    }


    /**
     * Set the start time for the schedule
     *
     * @param start_time - Date
     */
    public void setStartTime(Date start_time) {
        startTime = start_time;
    }


    /**
     * Get the start time for the schedule
     *
     * @return Date
     */
    public Date getStartTime() {
        return (startTime);
    }


    /**
     * Set the end time for the schedule
     *
     * @param end_time - Date
     */
    public void setEndTime(Date end_time) {
        endTime = end_time;
    }


    /**
     * Get the end time for the schedule
     *
     * @return Date
     */
    public Date getEndTime() {
        return (endTime);
    }


    /**
     * Set the duration for the schedule
     *
     * @param schedule_duration - int
     */
    public void setDuration(int schedule_duration) {
        scheduleDuration = schedule_duration;
    }


    /**
     * Get the duration for the schedule
     *
     * @return int
     */
    public int getDuration() {
        // The stored duration is returned when either time is unset.
        if (startTime == null || endTime == null) {
            return (scheduleDuration);
        }

        // If Start and End time are set, the hour difference is computed
        // here; the stored duration is returned regardless.

        GregorianCalendar calendar = new GregorianCalendar();

        calendar.setTime(startTime);

        // HOUR runs 0-11; adding 12 for PM gives the 24-hour value, e.g. 3 PM gives 15.
        int start_hour = calendar.get(Calendar.HOUR);

        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            start_hour += 12;
        }

        int start_minute = calendar.get(Calendar.MINUTE);

        calendar.setTime(endTime);

        int end_hour = calendar.get(Calendar.HOUR);

        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            end_hour += 12;
        }

        int end_minute = calendar.get(Calendar.MINUTE);

        int hours = end_hour - start_hour;

        // Wraps past midnight: 22:00 to 02:00 gives -20 + 24 = 4 hours.
        if (hours < 0) {
            hours += 24;
        }

        // A partial last hour is dropped: 22:30 to 02:15 gives 3 hours.
        if (end_minute < start_minute) {
            hours--;
        }

        return (scheduleDuration);
    }


    /**
     * Set Pattern for Daily, Weekly, Monthly or Yearly repeat
     *
     * @param recurrence_type int
     */
    public void setRepeatPattern(int recurrence_type) {
        repeatPattern = recurrence_type;
    }


    /**
     * Get Pattern for Daily, Weekly, Monthly or Yearly repeat
     *
     * @return int
     */
    public int getRepeatPattern() {
        return (repeatPattern);
    }


    /**
     * Set Daily Pattern
     *
     * @param daily_pattern int
     */
    public void setDailyPattern(int daily_pattern) {
        dailyPattern = daily_pattern;
    }


    /**
     * Get Daily Pattern
     *
     * @return int
     */
    public int getDailyPattern() {
        return (dailyPattern);
    }


    /**
     * Set Daily Day Count
     *
     * @param day_count int
     */
    public void setDailyDayCount(int day_count) {
        dailyDayCount = day_count;
    }


    /**
     * Get Daily Day Count
     *
     * @return int
     */
    public int getDailyDayCount() {
        return (dailyDayCount);
    }


    /**
     * Set Weekly Week Count
     *
     * @param week_count int
     */
    public void setWeeklyWeekCount(int week_count) {
        weeklyWeekCount = week_count;
    }


    /**
     * Get Weekly Week Count
     *
     * @return int
     */
    public int getWeeklyWeekCount() {
        return (weeklyWeekCount);
    }


    /**
     * Set Weekly Days of Week
     *
     * @param day_mask int
     */
    public void setWeeklyDays(int day_mask) {
        weeklyDays = day_mask;
    }// End setWeeklyDays()


    /**
     * Get Weekly Days of Week
     *
     * @return int
     */
    public int getWeeklyDays() {
        return (weeklyDays);
    }// End getWeeklyDays()


    /**
     * Set Monthly Day
     *
     * @param monthly_day int
     */
    public void setMonthlyDay(int monthly_day) {
        monthlyDay = monthly_day;
    } // End setMonthlyDay()


    /**
     * Get Monthly Day
     *
     * @return int
     */
    public int getMonthlyDay() {
        return (monthlyDay);
    }// End getMonthlyDay()


    /**
     * Set Monthly Month Count
     *
     * @param month_count int
     */
    public void setMonthlyMonthCount(int month_count) {
        monthlyMonthCount = month_count;
    }// End setMonthlyMonthCount()


    /**
     * Get Monthly Month Count
     *
     * @return int
     */
    public int getMonthlyMonthCount() {
        return (monthlyMonthCount);
    }// End getMonthlyMonthCount()


    /**
     * Set Yearly Month
     *
     * @param yearly_month int
     */
    public void setYearlyMonth(int yearly_month) {
        yearlyMonth = yearly_month;
    }// End setYearlyMonth()


    /**
     * Get Yearly Month
     *
     * @return int
     */
    public int getYearlyMonth() {
        return (yearlyMonth);
    }// End getYearlyMonth()

    /**
     * Set Yearly Year Count
     *
     * @param year_count int
     */
    public void setYearlyYearCount(int year_count) {
        yearlyYearCount = year_count;
    }// End setYearlyYearCount()


    /**
     * Get Yearly Year Count
     *
     * @return int
     */
    public int getYearlyYearCount() {
        return (yearlyYearCount);
    }// End getYearlyYearCount()


    /**
     * Set Maintenance Window Name
     *
     * @param schedule_name String
     */
    public void setScheduleName(String schedule_name) {
        newSchedName = schedule_name;
    }// End setScheduleName()


    /**
     * Get Maintenance Window Name
     *
     * @return String
     */
    public String getScheduleName() {
        return (newSchedName);
    }// End getScheduleName()


    /**
     * Set Schedule description
     *
     * @param schedule_description String
     */
    public void setScheduleDescription(String schedule_description) {
        scheduleDescription = schedule_description;
    }


    /**
     * Get Schedule description
     *
     * @return String
     */
    public String getScheduleDescription() {
        return (scheduleDescription);
    }

    /**
     * Get Schedule Type
     *
     * @return int
     */
    public int getScheduleType() {
        return scheduleType;
    }

    /**
     * Set Schedule Type
     *
     * @param scheduleType int
     */
    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Get expiration month
     *
     * @return int
     */
    public int getExpMonth() {
        return expMonth;
    }

    /**
     * Set expiration month
     *
     * @param expMonth int
     */
    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }


    /**
     * Get disabled status
     *
     * @return boolean
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Set disabled status
     *
     * @param disabled boolean
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Get expiration day
     *
     * @return int
     */
    public int getExpDay() {
        return expDay;
    }

    /**
     * Set expiration day
     *
     * @param expDay int
     */
    public void setExpDay(int expDay) {
        this.expDay = expDay;
    }

    /**
     * Get expiration year
     *
     * @return int
     */
    public int getExpYear() {
        return expYear;
    }

    /**
     * Set expiration year
     *
     * @param expYear int
     */
    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    /**
     * Clear
     */
    public void clear() {
        // Clear all of the data members
        startMonth = 0;
        startDay = 1;
        startTime = null;
        endTime = null;
        scheduleDuration = 0;
        repeatPattern = 0;

        // Daily Schedule Elements
        dailyPattern = 0;
        dailyDayCount = 1;

        // Weekly Schedule Elements
        weeklyWeekCount = 1;
        weeklyDays = 0;

        // Monthly Schedule Elements
        monthlyDay = 1;
        monthlyMonthCount = 1;

        // Yearly Schedule Elements
        yearlyMonth = 1;
        yearlyYearCount = 1;

        newSchedName = "";

        scheduleType = -1;
        expMonth = -1;
        expDay = -1;
        expYear = -1;
    }


    /**
     * Convert data structure to a printable String
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("------------------ Schedule Data ------------------\n");

        // Get Date Info
        DateFormatSymbols dfs = new DateFormatSymbols(LocaleManager.getApplicationLocale());
        sb.append("Time zone: " + timeZone.getDisplayName() + "\n");
        int start_month = getStartMonth();
        sb.append("Start Month: ").append(start_month);
        sb.append(" (");
        switch (start_month) {
            case 0:
                sb.append(dfs.getMonths()[0]);
                break;
            case 1:
                sb.append(dfs.getMonths()[1]);
                break;
            case 2:
                sb.append(dfs.getMonths()[2]);
                break;
            case 3:
                sb.append(dfs.getMonths()[3]);
                break;
            case 4:
                sb.append(dfs.getMonths()[4]);
                break;
            case 5:
                sb.append(dfs.getMonths()[5]);
                break;
            case 6:
                sb.append(dfs.getMonths()[6]);
                break;
            case 7:
                sb.append(dfs.getMonths()[7]);
                break;
            case 8:
                sb.append(dfs.getMonths()[8]);
                break;
            case 9:
                sb.append(dfs.getMonths()[9]);
                break;
            case 10:
                sb.append(dfs.getMonths()[10]);
                break;
            case 11:
                sb.append(dfs.getMonths()[11]);
                break;
        }
        sb.append(")");
        sb.append("\n");
        int start_day = getStartDay();
        sb.append("Start Day: ").append(start_day).append("\n");
        int start_year = getStartYear();
        sb.append("Start Year: ").append(start_year).append("\n");
        Date start_time = getStartTime();
        sb.append("Start Time: ").append(start_time).append("\n");
        Date end_time = getEndTime();
        sb.append("End Time: ").append(end_time).append("\n");
        // Prints the stored field directly; getDuration returns that same value.
        sb.append("Duration: ").append(scheduleDuration).append("\n");


        sb.append("Recurrence: ");
        int repeat_pattern = getRepeatPattern();
        switch (repeat_pattern) {
            case 0: // None
                sb.append("None\n");
                break;
            case 1: // Daily
                sb.append("Daily\n");
                int daily_pattern = getDailyPattern();
                if (daily_pattern == 0) {
                    sb.append("  Every Weekday (M-F)\n");
                } else if (daily_pattern == 1) {
                    sb.append("  Every Weekend (Sat/Sun)\n");

                } else // Pattern = User Defined
                {
                    int daily_count = getDailyDayCount();
                    sb.append("  Every ").append(daily_count).append(" day(s)\n");
                }
                break;
            case 2: // Weekly
                int weekly_count = getWeeklyWeekCount();
                int weekly_days = getWeeklyDays();
                sb.append("Weekly\n");
                sb.append("  Every ").append(weekly_count).append(" week(s) on ");
                // A zero mask prints "on " with no day names after it.
                if (weekly_days != 0) {
                    if ((weekly_days & 0x01) == 0x01) {
                        sb.append("  ").append(dfs.getShortWeekdays()[1]);
                    }
                    if ((weekly_days & 0x02) == 0x02) {
                        sb.append("  ").append(dfs.getShortWeekdays()[2]);
                    }
                    if ((weekly_days & 0x04) == 0x04) {
                        sb.append("  ").append(dfs.getShortWeekdays()[3]);
                    }
                    if ((weekly_days & 0x08) == 0x08) {
                        sb.append("  ").append(dfs.getShortWeekdays()[4]);
                    }
                    if ((weekly_days & 0x10) == 0x10) {
                        sb.append("  ").append(dfs.getShortWeekdays()[5]);
                    }
                    if ((weekly_days & 0x20) == 0x20) {
                        sb.append("  ").append(dfs.getShortWeekdays()[6]);
                    }
                    if ((weekly_days & 0x40) == 0x40) {
                        sb.append("  ").append(dfs.getShortWeekdays()[7]);
                    }
                }
                sb.append("\n");
                break;
            case 3: // Monthly
                int monthly_day = getMonthlyDay();
                int month_count = getMonthlyMonthCount();
                sb.append("Monthly\n");
                sb.append("  Day ").append(monthly_day).append(" of every ").append(month_count).append(" month(s)\n");
                break;
            case 4: // Yearly
                // Yearly shares monthlyDay for its day number, so a yearly schedule depends on the
                // monthly field.
                monthly_day = getMonthlyDay();
                int yearly_month = getYearlyMonth();
                int year_count = getYearlyYearCount();
                sb.append("Yearly\n");
                sb.append("  Day ").append(monthly_day).append(" of month ").append(yearly_month).append(" of every ").append(year_count).append(" year(s)\n");
                break;
            default:
                sb.append("Unknown\n");
                break;
        }
        return (sb.toString());
    }
}
