/*
 * Shared schedule constants: time-unit conversions, day and month positions, day-of-week bit
 * masks, schedule attribute ids, and small enums that turn integer codes and ordinals back into
 * typed values. Each int-to-enum lookup (fromID, fromOrdinal) falls back to a sentinel constant
 * when nothing matches, after printing or logging a diagnostic. Several enums also offer static
 * helpers that test a raw int code directly, so callers need not convert it first.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.log.ErrorLog;

/**
 * defines the schedule's members and enums
 */
public interface ScheduleDefs
{

	/**
	 * The larger units are products of the smaller ones, e.g. MINUTES_PER_WEEK is 7 * 1440 and
	 * SECONDS_PER_DAY is 24 * 3600.
	 */
	public static final int HOURS_PER_DAY = 24;
	public static final int HOURS_PER_WEEK = 168;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int MINUTES_PER_DAY = 1440;
    public static final int MINUTES_PER_WEEK = 10080;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_DAY = 86400;
    public static final int SECONDS_PER_WEEK = 604800;

	// The position of each day of the week
	public static final int SUN = 0;
	public static final int MON = 1;
	public static final int TUE = 2;
	public static final int WED = 3;
	public static final int THU = 4;
	public static final int FRI = 5;
	public static final int SAT = 6;
	
	// The position of each month
    public static final int JAN = 0;
    public static final int FEB = 1;
    public static final int MAR = 2;
    public static final int APR = 3;
    public static final int MAY = 4;
    public static final int JUN = 5;
    public static final int JUL = 6;
    public static final int AUG = 7;
    public static final int SEP = 8;
    public static final int OCT = 9;
    public static final int NOV = 10;
    public static final int DEC = 11;
    
    /**
     * These codes are the ids carried by the SCHEDULE_TYPES constants below.
     */
    public static final int SCHEDULE = 0;
    public static final int PERIOD = 1;
    public static final int BUSINESS_HOURS = 2;
    public static final int SCHED_NO_DURATION = 3;
    
    /**
     * Maps each schedule type code to a constant, with UNKNOWN as the fallback for codes that
     * match none of them.
     */
    public enum SCHEDULE_TYPES  {
    	ST_SCHEDULE    (SCHEDULE),
    	ST_PERIOD      (PERIOD),
    	ST_BIZ_HRS     (BUSINESS_HOURS),
    	ST_NO_DURAT    (SCHED_NO_DURATION),
    	/**
    	 * UNKNOWN must remain the last constant, because getCount and fromID skip exactly the
    	 * final entry of values().
    	 */
    	UNKNOWN        (65535);
    	
    	// UNKNOWN is not counted
    	public static int getCount() {
   		 	// With the five constants declared, this gives 4.
   		 	return SCHEDULE_TYPES.values().length - 1;
   	 	}
    	
    	/**
    	 * Linear search over the counted constants only, e.g. fromID(2) returns ST_BIZ_HRS. A code
    	 * with no match, including UNKNOWN's own id, prints a message to standard error and
    	 * returns UNKNOWN rather than throwing.
    	 */
    	public static SCHEDULE_TYPES fromID( int fromId ) {
   		 for (int i=0; i<getCount(); ++i ) {
   			 if ( fromId == SCHEDULE_TYPES.values()[i].getId() )  
   				 return SCHEDULE_TYPES.values()[i] ;
   		 }
   		 
   		 System.err.println( "Invalid SCHEDULE_TYPES id.  id = " + fromId );
   		 return SCHEDULE_TYPES.UNKNOWN;
    	}
    	
    	int id;

    	private SCHEDULE_TYPES(int typeID) {
    		this.id = typeID;
    	}

    	public int getId()
    	{
    		return this.id;
    	}
    }
    /**
     * Fixed once, when the interface is initialised, from the enum's count.
     */
    public static final int SCHEDULE_TYPE_COUNT = SCHEDULE_TYPES.getCount();
    
    public static final int NONE = 0;
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLY = 3;
    public static final int YEARLY = 4;
    
    public static final int WEEKDAYS = 0; 
    public static final int WEEKENDS = 1;
    public static final int EVERY_DAY = 2;
 
    // The bit mask for each day of the week
	public static final int SUN_MASK = 0x1;
	public static final int MON_MASK = 0x2;
	public static final int TUE_MASK = 0x4;
	public static final int WED_MASK = 0x8;
	public static final int THU_MASK = 0x10;
	public static final int FRI_MASK = 0x20;
	public static final int SAT_MASK = 0x40;
	/**
	 * Indexed by the day positions above, so DAY_BIT_MASKS[WED] is 0x8, or 1 << 3. Masks combine
	 * with OR: MON through FRI gives 0x3E.
	 */
	public static final int[] DAY_BIT_MASKS = {SUN_MASK, MON_MASK, TUE_MASK, WED_MASK, 
		THU_MASK, FRI_MASK, SAT_MASK};
	
	// Schedule attribute ids
    public static final int DESCRIPTION = 73729;
    public static final int SCHEDULE_TYPE = 73730;
    public static final int SCHEDULE_DISABLED = 73731;
    public static final int SERVICE_ID = 73732;
    
	public static final int START_YEAR = 73733;
    public static final int START_MONTH = 73734;
    public static final int START_DAY = 73735;
    public static final int START_HOUR = 73736;
    public static final int START_MINUTE = 73737;
    public static final int START_DoM = 73738;
    public static final int START_DoW = 73739;
    public static final int START_MoY = 73740;
    public static final int RECURRENCE = 73741;
    public static final int DURATION = 73742;
    public static final int DAILY_REPEAT_LIMIT = 73743;
    public static final int DAY_BIT_MASK = 73744;
    public static final int RECURRENCE_MULTIPLIER = 73745;
    
    public static final int EFFECTIVE_TIME = 73746;
    public static final int EFFECTIVE_TIME_TZ = 73747;
    public static final int EXPIRATION_TIME = 73748;

	// Any attribute which is passed to the Schedule API must be added to this array.
	public static final int[] ALL_ATTRS = {DESCRIPTION, SCHEDULE_TYPE, SCHEDULE_DISABLED, START_YEAR, 
		START_MONTH, START_DAY, START_HOUR, START_MINUTE, START_DoM, START_DoW, START_MoY, 
		RECURRENCE, DURATION, DAILY_REPEAT_LIMIT, DAY_BIT_MASK, RECURRENCE_MULTIPLIER,
		EFFECTIVE_TIME, EFFECTIVE_TIME_TZ, 
		EXPIRATION_TIME, AttributeID.SCHEDULE_STATE, AttributeID.SCHEDULE_NEXT_TRIGGER    };

	/**
	 * Lists the same attributes in the same order as ALL_ATTRS, 21 in each, so a constant's
	 * ordinal() is the index of its id in that array as long as both stay in step. SERVICE_ID
	 * appears in neither.
	 */
	public static enum SCHEDULE_ATTRS
	{
		DESCRIPTION,
		SCHEDULE_TYPE,
		SCHEDULE_DISABLED,
		START_YEAR, 
		START_MONTH, 
		START_DAY, 
		START_HOUR, 
		START_MINUTE, 
		START_DoM, 
		START_DoW, 
		START_MoY, 
		RECURRENCE, 
		DURATION, 
		DAILY_REPEAT_LIMIT, 
		DAY_BIT_MASK, 
		RECURRENCE_MULTIPLIER,
		EFFECTIVE_TIME, 
		EFFECTIVE_TIME_TZ, 
		EXPIRATION_TIME, 
		SCHEDULE_STATE, 
		SCHEDULE_NEXT_TRIGGER,
		;
	}

	/**
	 * Status held as an ordinal. ENABLED and DISABLED count as active, while ARCHIVED does not.
	 */
	static enum SCHEDULE_STATUS
	{
		ENABLED,
		DISABLED,
		ARCHIVED,
		UNKNOWN_ENUM;
		
		/**
		 * An index below 0 or past the end makes values() throw; the exception is caught and
		 * logged, and UNKNOWN_ENUM is returned. For example, fromOrdinal(7) yields UNKNOWN_ENUM,
		 * and fromOrdinal(3) returns it too, without any log entry.
		 */
		public static SCHEDULE_STATUS fromOrdinal( int status ) {
			try {
				return SCHEDULE_STATUS.values()[status];
			}
			catch ( Exception ex )  {
				ErrorLog.logException( "Invalid ordinal argument.", ex, true );
			}
			return SCHEDULE_STATUS.UNKNOWN_ENUM;
		}
		
		public boolean isEnabled() {
			return this == ENABLED;
		}
		
		/**
		 * The static int forms compare against ordinals, so isEnabled(0) is true and isActive(2)
		 * is false.
		 */
		public static boolean isEnabled( int status ) {
			return ENABLED.ordinal() == status;
		}
		
		public static boolean isActive( int status ) {
			return ENABLED.ordinal() == status  ||  DISABLED.ordinal() == status;
		}
		
		public boolean isActive() {
			return this == ENABLED  || this == DISABLED;
		}
		
		public boolean isArchived() {
			return this == ARCHIVED;
		}
		
		public static boolean isArchived( int status ) {
			return ARCHIVED.ordinal() == status;
		}
				
		public boolean isValidEnum() {
			return this !=  UNKNOWN_ENUM;
		}  
	}
		
	/**
	 * Ordinals differ from SLA_STATUS: VIOLATED is 0 here but 2 there, so raw codes must not be
	 * shared between the two enums.
	 */
	static enum SLO_MET
	{
		VIOLATED,
		COMPLIANT,
		NO_SLOS_DEFINED,
		UNKNOWN_ENUM;
		
		/**
		 * Same catch-and-fallback lookup as in SCHEDULE_STATUS: an out-of-range value is logged
		 * and mapped to UNKNOWN_ENUM.
		 */
		public static SLO_MET fromOrdinal( int status ) {
			try {
				return SLO_MET.values()[status];
			}
			catch ( Exception ex )  {
				ErrorLog.logException( "Invalid ordinal argument.", ex, true );
			}
			return SLO_MET.UNKNOWN_ENUM;
		}
		
		public boolean isCompliant() {
			return this == COMPLIANT;
		}
		
		public static boolean isCompliant( int status ) {
			return COMPLIANT.ordinal() == status;
		}
		
		public boolean isViolated() {
			return this == VIOLATED;
		}
		
		public static boolean isViolated( int status ) {
			return VIOLATED.ordinal() == status;
		}
				
		public boolean isValidEnum() {
			return this !=  UNKNOWN_ENUM;
		}
	}
	
	/**
	 * Unlike the other status enums, this one has no isValidEnum check.
	 */
	static enum SLO_ACTIVE
	{
		NOT_ACTIVE,
		ACTIVE,
		NO_SLOS_DEFINED,
		UNKNOWN_ENUM;
		
		public static SLO_ACTIVE fromOrdinal( int status ) {
			try {
				return SLO_ACTIVE.values()[status];
			}
			catch ( Exception ex )  {
				ErrorLog.logException( "Invalid ordinal argument.", ex, true );
			}
			return SLO_ACTIVE.UNKNOWN_ENUM;
		}
		
		public boolean isActive() {
			return this == ACTIVE;
		}
		
		public static boolean isActive( int status ) {
			return ACTIVE.ordinal() == status;
		}
	}
	
	/**
	 * Only conversion is offered here, with no predicate helpers.
	 */
	static enum SLA_STATUS
	{
		NOT_DEFINED,
		COMPLIANT,
		VIOLATED,
		INACTIVE,
		UNKNOWN_ENUM; 
		
		/**
		 * Out-of-range ordinals are logged and returned as UNKNOWN_ENUM.
		 */
		public static SLA_STATUS fromOrdinal( int status ) {
			try {
				return SLA_STATUS.values()[status];
			}
			catch ( Exception ex )  {
				ErrorLog.logException( "Invalid ordinal argument.", ex, true );
			}
			return SLA_STATUS.UNKNOWN_ENUM;
		}
	}
	
}
