package com.ca.sam.common;

import com.rendato.util.resource.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This is a 'drop in' replacement for GregorianCalendar with a toString()
 * which dumps the calendar's time in the calendar's, the default and the GMT timezone.
 * This class should only be used for debugging - if time related problems
 * are noted, replace other GregorianCalendar instances with this temporarily
 */
public class GregorianCalendarForDebug extends GregorianCalendar 
{
	/**
	 * GregorianCalendar is Serializable; keep this value so stored instances stay readable.
	 */
	static final long serialVersionUID = 1L;

	public GregorianCalendarForDebug() {
		super();
	}
	
	
	public GregorianCalendarForDebug (TimeZone zone) {
		super(zone);
	}


	@Override
	public String toString() {
      // A fresh formatter per call, because SimpleDateFormat is not thread-safe and setTimeZone
      // below changes it.
      SimpleDateFormat formatter = new SimpleDateFormat ("E MMM dd HH:mm:ss.SSS zzz yyyy", LocaleManager.getApplicationLocale());
      TimeZone tz = null;
      
      StringBuilder buf = new StringBuilder();

      tz = getTimeZone();
      formatter.setTimeZone( tz );
      buf.append( "DBG: " + formatter.format( getTime() ) + " [" + tz.getID() + "]\n" );
      
      // Default-zone and GMT lines are added only when they differ from the calendar's own zone,
      // so the output has one to three lines.
      if ( !getTimeZone().equals( TimeZone.getDefault() ) )
      {
         tz = TimeZone.getDefault();
         formatter.setTimeZone( tz );
         buf.append( "     " + formatter.format( getTime() ) + " [" + tz.getID() + "]\n" );
      }
      if ( !getTimeZone().equals( TimeZone.getTimeZone( "GMT" ) ) )
      {
         tz = TimeZone.getTimeZone( "GMT" );
         formatter.setTimeZone( tz );
         buf.append( "     " + formatter.format( getTime() ) + " [" + tz.getID() + "]\n" );
      }
      return buf.toString();
	}
   
}
