package com.rendato.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.text.DateFormatter;

/*
 * This class is a formatter for jspinner
 * The conversion is lenient. A partially typed AM/PM string is completed, and a
 * missing AM/PM string is added. Missing time fields are appended, separated by
 * the delimiter of the format, with the value 0.
 */
public class LenientTimeFormatter extends DateFormatter
{
	private static final long	serialVersionUID	= 1L;
	private static final char	DEFAULT_DELIM_CHAR	= ':';
	private static final String	DEFAULT_DELIM		= DEFAULT_DELIM_CHAR + "";
	
	public LenientTimeFormatter()
	{
		super( DateTimeUtils.getTimeInstance( DateFormat.SHORT ) );
	}
	
	public LenientTimeFormatter( DateFormat timeFormat )
	{
		super( timeFormat );
	}
	
	// convert the text to fully formatted string
	// fully formatted string is that a partial AMPM is completed and capitalized, and any missing field is appended with the delimiter
	@Override
	public Object stringToValue( String text ) throws ParseException
	{
		Format f = getFormat();
		if ( f == null ) { return text; }
		// do some AM/PM conversion
		if ( f instanceof SimpleDateFormat )
		{
			SimpleDateFormat df = (SimpleDateFormat) f;
			String pattern = df.toPattern();
			int ampmIndex = pattern.indexOf( 'a' );
			if ( ampmIndex >= 0 )
			{
				DateFormatSymbols dfs = df.getDateFormatSymbols();
				String[] ampmStr = dfs.getAmPmStrings();
				// try to find the start of the AMPM string
				int index = -1;
				// Markers are matched ignoring case, and a completed marker is written
				// upper-cased.
				String uText = text.toUpperCase( Locale.ENGLISH );
				for ( int i = 0; i < ampmStr.length && index < 0; i++ )
				{
					String u = ampmStr[i].toUpperCase( Locale.ENGLISH );
					// Only the first letter of each marker is searched for, anywhere in the text.
					// The first marker whose letter occurs is used.
					index = uText.indexOf( u.charAt( 0 ) );
					if ( index >= 0 )
					{
						// try to find longest match for lenient start
						int len = u.length();
						// Shortens the compared length until the typed prefix matches. It stops at
						// 1 because the first letter already matched.
						while ( len > 1 )
						{
							if ( uText.regionMatches( true , index , u , 0 , len ) )
								break;
							--len;
						}
						if ( len != u.length() )
						{
							// replace text with full string
							text = text.substring( 0 , index ) + u + text.substring( index + len );
						}
					}
				}
				// With AM/PM markers, "10:30p" becomes "10:30PM" above and then "10:30 PM" here.
				if ( index > 0 )
				{
					// see if a space needs to be appended
					if ( index > 0 && !Character.isWhitespace( text.charAt( index - 1 ) ) )
					{
						text = text.substring( 0 , index ) + " " + text.substring( index );
					}
				}
				else if ( index < 0 )
				{
					// append AM/PM
					if ( ampmIndex == 0 )
					{
						// space belongs at end of name
						boolean addSpace = Character.isWhitespace( pattern.charAt( ampmIndex + 1 ) );
						text = ampmStr[0] + ( addSpace ? " " : "" ) + text;
					}
					else
					{
						// append name
						text = text + " " + ampmStr[0];
					}
				}
			}
			// do some adding of delimiter if the user chose to type in a non-delimiter one
			String delimiterStr = DEFAULT_DELIM;
			char delimiter = DEFAULT_DELIM_CHAR;
			// The delimiter is the character after the last hour letter, checking h, H, k and K in
			// turn. A ':' or whitespace there keeps the default.
			int dIndex = pattern.lastIndexOf( 'h' );
			if ( dIndex < 0 )
			{
				dIndex = pattern.lastIndexOf( 'H' );
				if ( dIndex < 0 )
				{
					dIndex = pattern.lastIndexOf( 'k' );
					if ( dIndex < 0 )
					{
						dIndex = pattern.lastIndexOf( 'K' );
					}
				}
			}
			if ( dIndex >= 0 && dIndex < pattern.length() - 1 && DEFAULT_DELIM_CHAR != pattern.charAt( dIndex + 1 ) && !Character.isWhitespace( pattern.charAt( dIndex + 1 ) ) )
			{
				delimiter = pattern.charAt( dIndex + 1 );
				// The delimiter is escaped because split takes a regular expression, so '.'
				// becomes "\\.".
				delimiterStr = new String( new char[] { '\\' , delimiter } );
			}
			int firstDigit = -1;
			for ( int i = 0; i < text.length(); i++ )
			{
				if ( Character.isDigit( text.charAt( i ) ) )
				{
					firstDigit = i;
					break;
				}
			}
			if ( firstDigit >= 0 )
			{
				// found a digit - now find space
				int space = text.indexOf( ' ' , firstDigit );
				if ( space < 0 )
				{
					space = text.length();
				}
				StringBuffer buf = new StringBuffer( 20 );
				buf.append( text.substring( 0 , firstDigit ) );
				// Missing trailing fields are padded with "0" up to the pattern's field count.
				// With pattern "h:mm:ss a", the text "10:" becomes "10:0:0 AM". An empty middle
				// field, as in "10::5", becomes "0".
				String[] pFields = pattern.split( delimiterStr );
				String timeStr = text.substring( firstDigit , space );
				String[] tFields = timeStr.split( delimiterStr );
				for ( int i = 0; i < tFields.length; i++ )
				{
					if ( i > 0 )
					{
						buf.append( delimiter );
					}
					if ( tFields[i].length() == 0 )
					{
						buf.append( "0" );
					}
					else
					{
						buf.append( tFields[i] );
					}
				}
				for ( int i = 0; i < pFields.length - tFields.length; i++ )
				{
					buf.append( delimiter );
					buf.append( "0" );
				}
				text = buf.toString() + text.substring( space );
			}
		}
		return super.stringToValue( text );
	}
}
