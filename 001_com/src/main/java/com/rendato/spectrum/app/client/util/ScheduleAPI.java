/*
 * Builds readable schedule names, and asks the server to create or copy schedules. createSchedule
 * and copySchedule send their requests through HttpUtils and always return a ScheduleResults,
 * putting any failure into its error text instead of throwing. Names can start from a Model, a
 * ScheduleResults or raw fields; when the needed fields are present, each path ends in the
 * 18-argument generateScheduleNameEx. That method moves the stored GMT start into the display
 * zone, picks ResourceManager text by recurrence type, appends expiration and description, and may
 * pass the result through a configured MessageFormat. All calls share two lazily filled static
 * fields: the name format, and the PreferenceManager, which decides both the time-format keys and
 * whether the user's zone or the schedule's zone is shown.
 */
package com.rendato.spectrum.app.client.util;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ScheduleData;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.spectrum.app.util.common.ScheduleResults;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.DateRenderer;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.GregorianCalendarForDebug;

import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Element;

public class ScheduleAPI {

    /**
     * Recurrence codes compared against the recurrence argument of generateScheduleNameEx; any
     * other value leaves the name text as ??? before the description and format are applied.
     */
    public static final int ALWAYS      = 1;
    public static final int DAILY       = 2;
    public static final int WEEKLY      = 3;
    public static final int MONTHLY     = 4;
    public static final int YEARLY      = 5;
    public static final int NONE        = 6;

    // day bits, Sunday through Saturday
    private static final int[] DAY_BIT_MASKS =
            {1,
             2,
             4,
             8,
             16,
             32,
             64};

    /**
     * Pattern read once from the sub-application config by getScheduleNameFormat. It stays null
     * when no non-empty pattern is configured or the lookup fails, and names are then returned
     * without it.
     */
    private static MessageFormat scheduleNameFormat;

    /**
     * Cached by getPreferenceManager. While it is null the lookup is repeated on each call, and
     * generateScheduleNameEx shows the schedule's own time zone instead of the user's.
     */
    private static PreferenceManager preferenceManager;


    /**
     * Set before the lookup in getScheduleNameFormat starts, so an empty or failed lookup is never
     * repeated while the class stays loaded.
     */
    private static boolean initScheduleNameFormat = false;

    /**
     * Sends one ScheduleData, wrapped in a single-element list, to the common/createSchedule
     * request and returns the server's ScheduleResults. Any Throwable, including a failed cast of
     * the reply, becomes an error result, so the caller never receives null.
     */
    public static ScheduleResults createSchedule( ScheduleData sched_data ) {
        ScheduleResults results = null;
        try {
            MutableInt status = new MutableInt( 0 );
            String http_request = "common/createSchedule";
            List<ScheduleData> request_list = Collections.singletonList(sched_data);
            ScheduleResults total_results = (ScheduleResults) HttpUtils.getObject( http_request,
                                                                                    request_list,
                                                                                    status );
            // A null reply is reported through the status filled in by the call, which
            // getErrorText turns into the error text.
            if (total_results == null) {
                results = new ScheduleResults();
                results.setError( HttpUtils.getErrorText( status ));
            } else {
                results = total_results;
            }
        }
        catch (Throwable e) {
            results = new ScheduleResults();
            results.setError( HttpUtils.getExceptionText( e ));
        }
        return results;
    }

    /**
     * Make a copy of the selected schedule and put it in one or more domains
     * @param fromMH  - Model handle of schedule from which to copy
     * @param domainIDs - Destination domain to paste schedule
     * @return Copied schedule or error if the model copy fails
     */
    public static ScheduleResults copySchedule( CsModelHandle fromMH, long [] domainIDs){
        // build the request URL for the server-side copy
        ScheduleResults results = null;
        try {
            MutableInt status = new MutableInt( 0 );
            // Example: a source handle with domain 5 and model 42 copied to domains {7, 9} gives
            // common/copySchedule?domainID=5&modelID=42&to=7&to=9. An empty array adds no to
            // parameters, and a null handle or array throws inside the try and comes back as an
            // error result.
            String url = "common/copySchedule?domainID=" + fromMH.getModelDomainID() + "&modelID=" + fromMH.getModelID();
            for( int i=0; i<domainIDs.length; i++)
                url += "&to=" + domainIDs[i];
            // No request object is passed; the server gets the source and targets only from the
            // query string.
            ScheduleResults totalResults = (ScheduleResults) HttpUtils.getObject( url,
                                                                                    null,
                                                                                    status );
            if (totalResults == null) {
                results = new ScheduleResults();
                results.setError( HttpUtils.getErrorText( status ));
            } else {
                results = totalResults;
            }
        } catch (Throwable e ) {
            results = new ScheduleResults();
            results.setError( HttpUtils.getExceptionText( e  ));
        }
        return results;
    }

    /**
     * startYear counts years since 1900 and startMonth is zero-based as in Calendar, so 124, 2, 15
     * means 15 March 2024. A year of 0 or less means no start date: only month and day are forced
     * to 1 January, and the calendar keeps its year.
     */
    private static void setStartDate(int startDay, int startMonth, int startYear, Calendar calendar) {
        if (startYear > 0) {
            calendar.set(Calendar.YEAR, startYear + 1900);
            calendar.set(Calendar.MONTH, startMonth);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
        } else {
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Returns the localized starting suffix for the date already set in calendar, or an empty
     * string when startYear is not positive, matching the no-start-date case of setStartDate.
     */
    private static String getStartDate(int startYear, Calendar calendar) {
        String str = "";
        if (startYear > 0) {
            str = ResourceManager.formatString(ScheduleAPI.class, "starting", new Object[] {calendar.getTime()});
        }
        return str;
    }
    
    /**
     * Formats a start time alone, for schedules with no duration. The 12-hour key is tried before
     * the 24-hour key, the default key applies when neither flag is set, and a null date gives
     * null.
     */
    private static String getStartTime(Date startDate, boolean is12Hour, boolean is24Hour)
    {
        String text = null;
        
        if( null != startDate )
        {
            if( is12Hour ) {
                text = ResourceManager.formatString(ScheduleAPI.class, "12HourNoDurationStartTime", new Object[] { startDate });
            }
            else if ( is24Hour ) {
                text = ResourceManager.formatString(ScheduleAPI.class, "24HourNoDurationStartTime", new Object[] { startDate });
            }
            else {
                text = ResourceManager.formatString(ScheduleAPI.class, "noDurationStartTime", new Object[] { startDate });
            }
        }
        
        return text;
    }


    /**
     * Builds the time text appended to a name, always starting with a space. In headless mode, or
     * with no preference manager, both flags stay false and the default keys are used. The
     * preference is matched by substring, so a value that holds both markers sets both flags.
     */
    private static String getDurationRange(Date startTime,
                                           Date endTime,
                                           long durationInSeconds,
                                           boolean bHeadless) {
        boolean is24Hour = false;
        boolean is12Hour = false;
        
        if( false == bHeadless )
        {
            PreferenceManager prefManager = getPreferenceManager();
    
            
            if( null != prefManager )
            {
                String timePref = prefManager.getString("common", "time-format", "");
                
                is24Hour = timePref.contains( DateRenderer.TWENTYFOUR_HOUR_PREF );
                is12Hour = timePref.contains( DateRenderer.TWELVE_HOUR_PREF );
            }
        }
        
        String durationRange = "";
        // The duration splits into whole hours and leftover minutes, and seconds under a minute
        // are dropped. Example: 5400 gives 1 h 30 min and the hours-minutes key; 7200 gives 2 h 0
        // min and the hours key; 1800, or even 30, gives 0 hours and the minutes key, which has no
        // 12- or 24-hour variant. Every key gets all five values, so each resource string picks
        // what it shows.
        if (durationInSeconds > 0) {
            durationRange += " ";
            int durationHours = (int) (durationInSeconds / 3600);
            int durationMinutes = (int) (durationInSeconds % 3600) / 60;
            if (durationHours > 0 && durationMinutes > 0) {
                if ( is24Hour ) {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "24HourDurationHoursMinutesRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
                else if ( is12Hour ) {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "12HourDurationHoursMinutesRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
                else {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "durationHoursMinutesRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
            } else if (durationHours > 0) {
                if( is24Hour ) {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "24HourDurationHoursRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
                else if ( is12Hour ) {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "12HourDurationHoursRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
                else {
                    durationRange += ResourceManager.formatString(ScheduleAPI.class, "durationHoursRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
                }
            } else {
                durationRange += ResourceManager.formatString(ScheduleAPI.class, "durationMinutesRange", new Object[] {startTime, endTime, durationInSeconds, durationHours, durationMinutes});
            }
        } else {
            // A zero or negative duration shows only the start time.
            durationRange = " " + getStartTime( startTime, is12Hour, is24Hour);
        }
        return durationRange;
    }

    /**
     * Writes its results into the caller's start and end Date objects instead of returning them.
     * Hour and minute go onto the calendar's current date and seconds are zeroed, so setStartDate
     * must run on the same calendar first. The end lies durationInSeconds later: 09:30 with 3600
     * gives 10:30.
     */
    private static void setTimeRange(int startHour, int startMinute, long durationInSeconds, Calendar calendar, Date start, Date end) {
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        start.setTime(calendar.getTimeInMillis());
        end.setTime(start.getTime() + durationInSeconds * 1000);
    }

    /**
     * A multiplier of 1 gives an empty string, so no ordinal is shown; any other value, such as 2,
     * becomes its ordinal, such as 2nd.
     */
    private static String getRecStr(int r) {
        String s = null;
        if (r == 1) {
            s = "";
        } else {
            s = getNthStr(r);
        }
        return s;
    }

    /**
     * Adds a localized suffix by the last digit: 1, 21 and 31 get st, 2 and 22 get nd, 3 and 23
     * get rd. The != 10 checks send 11, 12 and 13 to th, like every other day number from 0 to 31.
     */
    private static String getNthStr(int i) {
        String s = Integer.toString(i);
        if ((i-1) != 10 && (i - 1) % 10 == 0) {
            s += ResourceManager.getString(ScheduleAPI.class, "st");
        } else if ((i - 2) != 10 && (i - 2) % 10 == 0) {
            s += ResourceManager.getString(ScheduleAPI.class, "nd");
        } else if ((i - 3) != 10 && (i - 3) % 10 == 0) {
            s += ResourceManager.getString(ScheduleAPI.class, "rd");
        } else {
            s += ResourceManager.getString(ScheduleAPI.class, "th");
        }
        return s;
    }

    /**
     * Reads the optional schedule-name pattern on the first call. The sub-application name comes
     * from the subappname parameter, with application as the default, and a second context built
     * for that name supplies the sub-application ApplicationConfig. Only the first
     * schedule-name-format element is read, and its normalized text becomes a MessageFormat whose
     * {0} is the name and {1} the description. Because the flag is set first, any failure leaves
     * the format null for all later calls.
     */
    private static MessageFormat getScheduleNameFormat() {
        if( !initScheduleNameFormat ){
            initScheduleNameFormat = true;
            try {
                ApplicationContext context = new ClientApplicationContext( );
                String customAppName =
                        context.getParameter( "com.rendato.spectrum.config.custom.subappname",
                                              "application" );
                context = new ClientApplicationContext( customAppName );
                ApplicationConfig appConfig =
                        ( ApplicationConfig )
                        ContextFactory.getContextObject( "com.rendato.util.config.applicationConfig",
                                                         "sub-application",
                                                         context );

                Iterator< ? > iter = appConfig.getElementIterator( "schedule-name-format" );
                if( iter!= null && iter.hasNext() ) {
                    Element elem = ( Element )iter.next( );
                    String formatStr = elem.getTextNormalize( );
                    if( formatStr == null || formatStr.length( ) <=0  ){
                        // leave scheduleNameFormat null
                    }
                    else{
                        scheduleNameFormat = new MessageFormat( formatStr );
                    }
                }
            } catch (ContextException e) {
                // leave scheduleNameFormat null
            }
        }
        return scheduleNameFormat;
    }

    /**
     * Passes the fields of a ScheduleResults straight through in non-headless mode; the domain ID
     * comes from the argument, not from the results.
     */
    public static String generateScheduleName( ScheduleResults r, long domainID ){
        return generateScheduleName(
                      r.effTimeTZ
                    , r.startDoW
                    , r.startDoM
                    , r.startMonth
                    , r.startDay
                    , r.startYear
                    , r.startHour
                    , r.startMinute
                    , r.recurrence
                    , r.duration
                    , r.dailyRepeatLimit
                    , r.dayBitMask
                    , r.recurrenceMultiplier
                    , r.startMoY
                    , r.scheduleDescription
                    , r.expTime
                    , domainID
               );
    }

    /**
     *  Generate the schedule name, including the description.
     *
     * @param scheduleModel
     * @return The generated name of the schedule
     */
    public static String generateScheduleName(Model scheduleModel) {
        return generateScheduleName( scheduleModel, true); // With description
    }

    /**
     *  Generate the schedule name.
     * @param scheduleModel
     * @param appendDescription - if true, then append the description into name
     * @return The generated name of the schedule
     */
    public static String generateScheduleName(Model scheduleModel, boolean appendDescription ) {
        // Never runs headless, so the user's zone and time-format preference apply whenever a
        // preference manager is available.
        return generateScheduleNameEx( scheduleModel, appendDescription, false );
    }

    /**
     * Generate the user friendly Schedule Name for use in UI layer.
     *
     * @param scheduleModel
     * @param appendDescription   - whether to include the description in the name
     * @param bHeadless  - when true the PreferenceManager is not consulted and the schedule time zone is used.
     * @return The generated name the schedule
     */
    public static String generateScheduleNameEx(Model scheduleModel, boolean appendDescription, boolean bHeadless )
    {
        // Stays null for a null model, or when any field the name needs is missing.
        String scheduleName = null;
        if( scheduleModel != null ) {
            CsModelHandle modelHandle = scheduleModel.getMH();

            String strEffectiveTZ;
            Number startDoW;
            Number startDoM;
            Number startMonth;
            Number startDay;
            Number startYear;
            Number startHour;
            Number startMinute;
            Number scheduleRecurrence;
            Number scheduleDuration;
            Number dailyRepeatLimit;
            Number dayBitMask;
            Number recurrenceMultiplier;
            Number startMoY;
            String description;
            Number expTime;

            // Models without an attribute column map hold their values in SCHEDULE_ATTRS ordinal
            // order. Both branches read the same sixteen fields, and each value is cast, so a
            // value stored as another type throws ClassCastException.
            if( null == scheduleModel.getAttrColumnMap())
            {
                // get all of the schedule attributes using array indices

                strEffectiveTZ = (String) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.EFFECTIVE_TIME_TZ.ordinal()); 
                startDoW = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_DoW.ordinal());
                startDoM = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_DoM.ordinal());
                startMonth = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_MONTH.ordinal());
                startDay = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_DAY.ordinal());
                startYear = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_YEAR.ordinal());
                startHour = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_HOUR.ordinal());
                startMinute = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_MINUTE.ordinal());
                scheduleRecurrence = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.RECURRENCE.ordinal());
                scheduleDuration = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.DURATION.ordinal());
                dailyRepeatLimit = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.DAILY_REPEAT_LIMIT.ordinal()); 
                dayBitMask = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.DAY_BIT_MASK.ordinal());
                recurrenceMultiplier =  (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.RECURRENCE_MULTIPLIER.ordinal());
                startMoY = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.START_MoY.ordinal());
                description = (String) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.DESCRIPTION.ordinal());
                expTime = (Number) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.EXPIRATION_TIME.ordinal());
            }
            else {
                // get all schedule attributes using their attribute IDs
                strEffectiveTZ = (String) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_EFF_TIME_TZ);
                startDoW = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_DoW);
                startDoM = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_DoM);
                startMoY = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_MoY);
                startMonth = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_MONTH);
                startDay = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_DAY);
                startYear =  (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_YEAR);
                startHour =  (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_HOUR);
                startMinute = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_START_MINUTE);
                scheduleRecurrence =  (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_RECURRENCE);
                scheduleDuration =  (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_DURATION);
                dailyRepeatLimit =  (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_DAILY_REPEAT_LIMIT);
                dayBitMask = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_DAY_BIT_MASK);
                recurrenceMultiplier = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_RECURRENCE_MULTIPLIER);
                description =  (String) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_DESCRIPTION);
                expTime = (Number) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_EXP_TIME);
            }

            if (appendDescription == false) {
                description = null; // Don't append the description string to the name
            }

            // Generate Schedule Name from the schedule bean's attributes
            if( startDoW != null &&
                    startDoM != null &&
                    startYear != null &&
                    startMonth != null &&
                    startDay != null &&
                    startHour != null &&
                    startMinute != null &&
                    scheduleRecurrence != null &&
                    scheduleDuration != null &&
                    dailyRepeatLimit != null &&
                    dayBitMask != null &&
                    recurrenceMultiplier != null &&
                    startMoY != null ) {
                // Time zone, description and expiration may be absent. A null expiration becomes
                // 0, which later leaves out the ending text, while a null zone ID is passed on
                // unchanged.
                scheduleName = generateScheduleNameEx( strEffectiveTZ,
                                                       startDoW.intValue(),
                                                       startDoM.intValue(),
                                                       startMonth.intValue(),
                                                       startDay.intValue(),
                                                       startYear.intValue(),
                                                       startHour.intValue(),
                                                       startMinute.intValue(),
                                                       scheduleRecurrence.intValue(),
                                                       scheduleDuration.intValue(),
                                                       dailyRepeatLimit.intValue(),
                                                       dayBitMask.intValue(),
                                                       recurrenceMultiplier.intValue(),
                                                       startMoY.intValue(),
                                                       description,
                                                       (null == expTime)? 0 : expTime.longValue(),
                                                       modelHandle.getModelDomainID(),
                                                       bHeadless );
            }
        }
        return scheduleName;
    }


    //-------------------------------------------------------------------------
    /**
     * Calc the change in day between the local and schedule time zone
     * @param calLocal - calendar with user selected date and time
     * @param scheduleTZ - schedule time zone used on the server machine
     * @return the time zone shift: -1/0/1
     */
    private static int calculateTimeZoneDayShift(Calendar calLocal,
                                                 TimeZone scheduleTZ)
    {
        // Views the same instant in the schedule's zone, so the two calendars differ only in the
        // local date.
        Calendar calSched = new GregorianCalendarForDebug(scheduleTZ);
        calSched.setTimeInMillis(calLocal.getTimeInMillis());

        // A positive value means the local date is later than the schedule's date; a difference of
        // 0 or ±1 is used as it is.
        int iShift = calLocal.get(Calendar.DAY_OF_MONTH) - calSched.get(Calendar.DAY_OF_MONTH);
        switch(iShift)
        {
            case 0:
            case 1:
            case -1:
                break;
            default:
                // A larger gap means the two dates fall in different months, where the sign flips.
                // Local day 1 against schedule day 31 gives -30, which becomes +1 because local is
                // a day ahead; local 31 against schedule 1 gives +30, which becomes -1.
                iShift = (iShift > 0)? -1 : 1;  // day difference across a month boundary
                break;
        }
        return iShift;
    }

    //--------------------------------------------------------------------------
    /**
     * Shift the day of the week as calculated by the current time zone adjustment.
     * @param dowIndex The day-of-week to be shifted.  Value should be in the range {1-7}
     * @param iShift The shift value to be applied.  Value should be -1, 0, or +1
     * @return The modified value for The day of the week.
     */
    static int shiftWeekday( int dowIndex,
                             int iShift)
    {
        // Wraps by a single step: Saturday (7) plus 1 becomes Sunday (1) and Sunday minus 1
        // becomes Saturday. This matches the 1-based indexes of DateFormatSymbols.getShortWeekdays
        // used by the callers.
        int newIndex = dowIndex + iShift;

        if( newIndex > java.util.Calendar.SATURDAY )  // java.util.Calendar.SUNDAY value is 1
        {
            newIndex = java.util.Calendar.SUNDAY;
        }
        else if( newIndex < java.util.Calendar.SUNDAY )
        {
            newIndex = java.util.Calendar.SATURDAY;
        }

        return newIndex;
    }


    /**
     * Same as generateScheduleNameEx with bHeadless false.
     */
    public static String generateScheduleName( String strSchedTZ,
                                               int startDoW,
                                               int startDoM,
                                               int startMonth,
                                               int startDay,
                                               int startYear,
                                               int startHour,
                                               int startMinute,
                                               int recurrence,
                                               long durationInSeconds,
                                               int dailyRepeatLimit,
                                               int dayBitMask,
                                               int recurrenceMultiplier,
                                               int startMoY,
                                               String description,
                                               long expTime,
                                               long domainID)
    {
        return generateScheduleNameEx( strSchedTZ, startDoW, startDoM, startMonth, startDay, startYear,
                                       startHour, startMinute, recurrence, durationInSeconds, dailyRepeatLimit,
                                       dayBitMask, recurrenceMultiplier, startMoY, description, expTime, domainID,
                                       false);
    }

    /**
     * Builds the display name from raw fields whose date and time are stored in GMT, with
     * startYear counted from 1900, a zero-based startMonth and a zero-based startDoW from Sunday.
     * Day-of-week, day-of-month and month-of-year are not converted; the day shift between display
     * zone and schedule zone only changes how they are labelled. bHeadless selects the schedule
     * zone and skips the time-format preference.
     */
    public static String generateScheduleNameEx( String strSchedTZ,
                                                 int startDoW,
                                                 int startDoM,
                                                 int startMonth,
                                                 int startDay,
                                                 int startYear,
                                                 int startHour,
                                                 int startMinute,
                                                 int recurrence,
                                                 long durationInSeconds,
                                                 int dailyRepeatLimit,
                                                 int dayBitMask,
                                                 int recurrenceMultiplier,
                                                 int startMoY,
                                                 String description,
                                                 long expTime,
                                                 long domainID,
                                                 boolean bHeadless )
    {

        // convert to local time.
        //   To convert from GMT to local, we must both adjust time values as well as the day of the week, month, etc.
        Calendar calGMT = new GregorianCalendar( TimeZone.getTimeZone( "GMT"));
        // clear() drops the fields of the current time, such as milliseconds, so the instant is
        // exactly the stored minute.
        calGMT.clear();
        calGMT.set( startYear + 1900,
                      startMonth,
                      startDay,
                      startHour,
                      startMinute,
                      0);

        // Uses the JVM default zone, which the headless branch below replaces.
        Calendar calLocal = new GregorianCalendar();


        // we will display the time in the user time if we're not in headless mode
        GregorianCalendar localCalendar = new GregorianCalendar();

        // With no preference manager the schedule's zone is used too, as in headless mode, and
        // TimeZone.getTimeZone falls back to GMT for an ID it does not know. calLocal then shares
        // the schedule's zone, so the day shift computed below is 0.
        if( bHeadless ||
            getPreferenceManager() == null )
        {
            calLocal = new GregorianCalendar( TimeZone.getTimeZone(strSchedTZ));
            localCalendar =  new GregorianCalendar( TimeZone.getTimeZone(strSchedTZ));
        }

        calLocal.clear();
        calLocal.setTime( calGMT.getTime());

        // The start fields are overwritten with display-zone values, so from here on they describe
        // local time. Example: 23:30 GMT on the 10th, seen from GMT+2, becomes 01:30 on the 11th.
        startYear = calLocal.get(Calendar.YEAR) - 1900;
        startMonth = calLocal.get(Calendar.MONTH);
        startDay = calLocal.get(Calendar.DAY_OF_MONTH);
        startHour = calLocal.get(Calendar.HOUR_OF_DAY);
        startMinute = calLocal.get(Calendar.MINUTE);

        String name = null;
        
        // A null zone ID means weekday and day-of-month labels are not shifted.
        int iDayShift = ( null == strSchedTZ )? 0 : calculateTimeZoneDayShift( calLocal, TimeZone.getTimeZone(strSchedTZ) );
        switch (recurrence) {
            // Only the always text; expiration and description are still added after the switch.
            case ALWAYS:
                name = ResourceManager.getString(ScheduleAPI.class, "always");
                break;
            // Each branch first puts the local start date into localCalendar and derives the start
            // and end times from it, since the formatted text reads those Date objects.
            case DAILY:
            {
                Date startTime = new Date();
                Date endTime = new Date();
                setStartDate(startDay, startMonth, startYear, localCalendar);
                setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);
                // The repetition ordinal fills the daily pattern, then the time or time range and
                // the starting date follow, each bringing its own leading text.
                name = ResourceManager.formatString(ScheduleAPI.class, "daily", new Object[] {getRecStr(recurrenceMultiplier)});
                name += getDurationRange(startTime, endTime, durationInSeconds, bHeadless);
                name += getStartDate(startYear, localCalendar);
            }
                break;
            case WEEKLY:
            {
                // Flag passed to the weekly resource strings: 1 only for an unshifted schedule
                // that starts on 0-based day 6 and covers two days, that is Saturday and Sunday; 0
                // otherwise.
                Integer weekend = AttributeUtils.getInteger( ( (0 == iDayShift) && (startDoW == 6) && (dailyRepeatLimit == 2)) ? 1 : 0, true);
                DateFormatSymbols dfs = new DateFormatSymbols( LocaleManager.getApplicationLocale() );
                // A repeat limit of 0 describes one weekly occurrence, with its duration written
                // out in days, hours and minutes. Example: 93784 seconds gives 1 day, 2 hours and
                // 3 minutes. The end time goes into a throwaway Date, since only the start time is
                // shown.
                if (dailyRepeatLimit == 0) {
                    String durationStr = "";
                    if (durationInSeconds > 0) {
                        Integer days = new Integer((int) (durationInSeconds / 86400));
                        int hours = (int) (durationInSeconds % 86400) / 3600;
                        int minutes = (int) (durationInSeconds % 86400 % 3600) / 60;
                        durationStr = " " + ResourceManager.formatString(ScheduleAPI.class, "dayDuration", new Object[]{days, new Integer(hours), new Integer(minutes)});
                    }
                    Date startTime = new Date();
                    setStartDate(startDay, startMonth, startYear, localCalendar);
                    setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, new Date());

                    // Moves the 0-based start day onto Calendar numbering, so 0 becomes
                    // Calendar.SUNDAY before the shift.
                    int weekDay = startDoW + 1; // 0 based --> 1 base
                    name = ResourceManager.formatString(ScheduleAPI.class,
                                   "weeklyOneDay",
                                   new Object[] {getRecStr(recurrenceMultiplier),
                                                 weekend,
                                                 dfs.getShortWeekdays()[shiftWeekday(weekDay, iDayShift)],
                                                 startTime,
                                                 durationStr
                                   });

                }
                else if (dayBitMask != 0)
                {
                    // With a day bit mask, the marked days are listed in Sunday-first order, at
                    // most dailyRepeatLimit of them.
                    Date startTime = new Date();
                    Date endTime = new Date();
                    setStartDate(startDay, startMonth, startYear, localCalendar);
                    setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);

                    // Create Week day name list
                    StringBuffer buf = new StringBuffer(30);
                    int days = 0;
                    // Example: mask 42 (Monday, Wednesday, Friday) with limit 3. Mon gets a comma
                    // after it because 1 is not limit-1, Wed gets and because 2 equals limit-1,
                    // and at Fri the count reaches the limit and the loop stops.
                    for( int i=0; i<DAY_BIT_MASKS.length; i++) {
                        if (( dayBitMask & DAY_BIT_MASKS[i]) > 0) {
                            days++;
                            buf.append( dfs.getShortWeekdays()[ shiftWeekday((i+1), iDayShift)]);
                            if (days >= dailyRepeatLimit) {
                                break;
                            }
                            if (days != dailyRepeatLimit - 1) {
                                buf.append(", ");
                            } else {
                                buf.append(" " + ResourceManager.getString(ScheduleAPI.class, "and") + " ");
                            }
                        }
                    }

                    // Create entire "schedule" name
                    setStartDate(startDay, startMonth, startYear, localCalendar);
                    setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);
                    name = ResourceManager.formatString(ScheduleAPI.class,
                                   "weeklyXDays",
                                   new Object[] {getRecStr(recurrenceMultiplier),
                                                 weekend,
                                                 buf.toString()
                                   });
                    name += getDurationRange(startTime, endTime, durationInSeconds, bHeadless);

                }
                else
                {
                    Date startTime = new Date();
                    Date endTime = new Date();
                    setStartDate(startDay, startMonth, startYear, localCalendar);
                    setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);

                    // Without a mask the days form one run starting on the start day. Example:
                    // startDoW 1 (Monday) with limit 5 gives nwd = (1+4)%7 = 5 and endWD 6, so
                    // Monday to Friday; the modulo wraps a run past Saturday back to Sunday.
                    int startWD = startDoW + 1; // 0 based --> 1 base
                    int nwd = ( startDoW+(dailyRepeatLimit - 1) ) % 7;
                    int endWD = nwd + 1; //0 based --> 1 base

                    // No schedule bit mask, so just show N days of week, starting with the start day
                    setStartDate(startDay, startMonth, startYear, localCalendar);
                    setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);
                    name = ResourceManager.formatString(ScheduleAPI.class,
                                   "weeklyNDays",
                                   new Object[] {
                                                 getRecStr(recurrenceMultiplier),
                                                 weekend,
                                                 dfs.getShortWeekdays()[ shiftWeekday(startWD, iDayShift)],
                                                 dfs.getShortWeekdays()[ shiftWeekday(endWD, iDayShift)]
                                   });
                    name += getDurationRange(startTime, endTime, durationInSeconds, bHeadless);
                }
                // The starting date is appended after all three weekly forms.
                name += getStartDate(startYear, localCalendar);
            }
                break;
            case MONTHLY:
            {
                Date startTime = new Date();
                Date endTime = new Date();
                setStartDate(startDay, startMonth, startYear, localCalendar);
                setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);

                Integer drl = AttributeUtils.getInteger(dailyRepeatLimit, true);
                
                // startDoM is the stored day in the schedule's zone. The shift below only relabels
                // days that can cross a month boundary; other days keep their number.
                String strNthDay = getNthStr(startDoM);
                
                switch ( iDayShift )
                {
                    case -1:      // schedule occurs the day before in the user's local time zone.
                        // The 1st in the schedule's zone is the last day of the previous month in
                        // local time, whatever that month's length.
                        if( 1 == startDoM) {
                            strNthDay = ResourceManager.formatString(ScheduleAPI.class, "last_dom", null );
                        }
                        break;
                                
                    case 1:     // schedule occurs the following day in the user's local time zone.
                        // Days 28 to 31 can fall into the next month when moved forward, so the
                        // ordinal is wrapped in the day-after text instead of being renumbered.
                        if( startDoM > 27 ) {
                           strNthDay = ResourceManager.formatString(ScheduleAPI.class, "dom_after", new Object[] { strNthDay });   
                        }
                        break;
                        
                    default:
                        break;
                }
                // The monthly pattern gets the repetition ordinal, the adjusted day label and the
                // repeat limit; the time range and starting date are appended after it.
                name = ResourceManager.formatString(ScheduleAPI.class, "monthly", new Object[] {getRecStr(recurrenceMultiplier), strNthDay, drl});
                name += getDurationRange(startTime, endTime, durationInSeconds, bHeadless);
                name += getStartDate(startYear, localCalendar);
            }
                break;
            case YEARLY:
            case NONE:
            {
                Date startTime = new Date();
                Date endTime = new Date();
                setStartDate(startDay, startMonth, startYear, localCalendar);
                setTimeRange(startHour, startMinute, durationInSeconds, localCalendar, startTime, endTime);

                Integer drl = AttributeUtils.getInteger(dailyRepeatLimit, true);
                // The yearly date uses the converted start year with the stored month and day,
                // moved by the day shift. Example: month 0, day 31 with shift +1 becomes 1
                // February and is labelled 1st.
                if( recurrence == YEARLY ) 
                {
                    GregorianCalendar yearlyCalendar = new GregorianCalendar();
                    yearlyCalendar.set( Calendar.YEAR, startYear+1900 );
                    yearlyCalendar.set( Calendar.MONTH, startMoY );
                    yearlyCalendar.set( Calendar.DAY_OF_MONTH, startDoM );
                    yearlyCalendar.add( GregorianCalendar.DAY_OF_YEAR, iDayShift);
                    name = ResourceManager.formatString(ScheduleAPI.class,
                            "yearly",
                            new Object[] {
                                getRecStr(recurrenceMultiplier),
                                getNthStr( yearlyCalendar.get( Calendar.DAY_OF_MONTH) ),
                                yearlyCalendar.getTime(),
                                drl});
                }
                else                    // schedule type is NONE
                    name = ResourceManager.formatString(ScheduleAPI.class, "once", new Object[] {localCalendar.getTime(), drl});
                
                // Yearly and one-time schedules both get the duration text, but only yearly ones
                // also get the starting date.
                name += getDurationRange(startTime, endTime, durationInSeconds, bHeadless);

                if( recurrence == YEARLY ) 
                {
                    name += getStartDate(startYear, localCalendar);
                }
            }
                break;
        }

        // One-time schedules never show an expiration, and an expTime of 0 means there is none.
        // The value goes to the ending pattern as a Long.
        if ((recurrence != NONE) && expTime != 0L && name != null)
        {
            name += ResourceManager.formatString(ScheduleAPI.class, "ending", new Object[] {new Long(expTime)});
        }

        // Reached only for a recurrence value outside the six codes.
        if (name == null){
            name = "???";
        }
        if (description == null) {
            description = "";
        }
        String fullName = name;
        // Example: name Daily with description Backup gives Daily (Backup); a null or empty
        // description leaves the name unchanged.
        if (description.length() > 0) {
            fullName += " (" + description + ")";
        }

        String retName = fullName;
        
        // A configured pattern gets the bare name and the description as separate arguments, so it
        // can place the description itself. If formatting throws or yields empty text, the
        // parenthesized form is returned.
        MessageFormat format = getScheduleNameFormat();
        if (format != null) {
            try {
                retName = format.format(new Object[] {name, description}, new StringBuffer(), null).toString();
            } catch (Exception e) {
                retName = fullName;
            }
        }

        if( retName == null || 
            retName.length( ) == 0 ){
            retName = fullName;
        }

        return retName;
    }
    
    /**
     * Reads the expiration as epoch milliseconds and returns it in a calendar for the default
     * zone. Returns null for a null model and for a missing, zero or negative value.
     */
    public static Calendar getScheduleExpirationDate(Model scheduleModel)
    {
        if( null == scheduleModel ) {
            return null;
        }        
        
        Long expValue;

        if( null == scheduleModel.getAttrColumnMap())
        {
                expValue =  (Long) scheduleModel.getAt(ScheduleDefs.SCHEDULE_ATTRS.EXPIRATION_TIME.ordinal());
        }
        else {
            expValue =  (Long) scheduleModel.getValueByAttrID(AttributeID.SCHEDULE_EXP_TIME);
        }
        long lExpTime = (null == expValue) ? 0 : expValue.longValue();

        Calendar calLocal = null;
        
        if( lExpTime > 0 ) {
            calLocal = new GregorianCalendar();                      
            calLocal.setTimeInMillis( lExpTime );
        }
        
        return calLocal; 
    }


    /**
     * Fetches the global PreferenceManager and caches it once the lookup succeeds. A failure only
     * prints the stack trace and returns null, so the field stays empty and the next call tries
     * again.
     */
    private static PreferenceManager getPreferenceManager( ) {
        if( preferenceManager == null  ){
            try {
                preferenceManager = ( PreferenceManager )
                    ContextFactory.getContextObject( "com.rendato.PreferenceManager",
                                                     "global",
                                                     new ClientApplicationContext( )  );
            }
            catch( Exception e ) {
                e.printStackTrace( );
            }
        }
        return preferenceManager;
    }
}
