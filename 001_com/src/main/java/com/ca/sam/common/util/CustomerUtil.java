package com.ca.sam.common.util;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.GlobalDefaults.ConfParamName;
import com.ca.sam.common.GlobalDefaults.CustomerMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * CustomerUtil is the abstract base class used to retrieve or store the customer priority maps,
 * and also a TimerTask used to periodically reload the priority list info in the event of any changes.
 * 
 *
 */

public abstract class CustomerUtil extends TimerTask

{
	/**
	 * Ordered from Priority10 down to Priority1. Index i stands for priority 10 - i, and all index
	 * arithmetic below relies on this.
	 */
	protected static ConfParamName[] priority = { CustomerMode.Priority10, CustomerMode.Priority9, CustomerMode.Priority8,
		CustomerMode.Priority7, CustomerMode.Priority6, CustomerMode.Priority5, CustomerMode.Priority4,
		CustomerMode.Priority3, CustomerMode.Priority2, CustomerMode.Priority1 };

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	protected static final long WAIT_PERIOD = 5 * 60 * 1000;	// 5 minutes in milliseconds

	protected GlobalDefaults gd;
	protected long domainID = 0;
	protected ArrayList<String> pList = null;
	protected boolean running = false;

	protected abstract void init( ApplicationContext context );

	/**
	 * Constructor: requires an ApplicationContext, used to get the unique GlobalDefaults Handler reference,
	 * as well as performing whatever type-specific initialization is necessary
	 * 
	 * @param context
	 */
	public CustomerUtil( ApplicationContext context )
	{
		// pList must exist before start() fills it through loadList().
		pList = new ArrayList<String>();
		gd = GlobalDefaults.Context.getHandler( context );
		// init() and start() run inside this constructor, before subclass field initializers.
		// Anything loadList() reads, such as domainID, must be set by init() at this point.
		init( context );
		start();
	}

	/**
	 * isStarted
	 * 
	 * @return true if already running
	 */
	public boolean isStarted()
	{
		return running;
	}
	
	/**
	 * This method is called when the CustomerUtil instance is created. Unless already running, it loads the
	 * initial set of Priority configuration values and marks the task as running.
	 */
	public void start()
	{
		if( ! running )
		{
			loadList();
			running = true;
		}
	}

	/**
	 * While running, reloads the Customer Priority config parameters by calling loadList().
	 */
	public void run()
	{
		if( running ){
			loadList(); }
	}

	/**
	 * Public interface for stopping the CustomerUtil's Timer 
	 */
	public void stop()
	{
		cancel();
	}
	
	@Override
	public boolean cancel()
	{
		// Clearing running first keeps run() from reloading if the timer fires once more.
		running = false;
		return super.cancel();
	}

	/**
	 * loadList reads the 10 CustomerMode conf params and replaces the contents of pList with their values.
	 */
	private void loadList()
	{
		boolean needDefault = true;	// set to false if any non-empty priorities are found

		ArrayList<String> tempList = new ArrayList<String>();

		// Grab the first 9 priorities, creating empty Strings for any missing value

		for( int idx=0; idx<priority.length-1; idx++ ) {	// leave the last priority for the default value check below
			// Indexes 0 to 8 only. A null value becomes "", so every slot keeps its position.
			String val = gd.getConfigValue( domainID, priority[idx] );

			if( val != null ) {
				tempList.add( val );
				if( val.trim().length() > 0 ){
					needDefault = false; }
			} else {
				tempList.add( "" ); }
		}

		// Get the last Priority val; if it is empty while other priorities are set, assign "1".
		// If no priority is set at all, fall back to the default list 10..1.

		String val = gd.getConfigValue( domainID, priority[9] );

		if( val != null && val.trim().length() > 0 ) {
			tempList.add( val );
			needDefault = false;
		} else if( !needDefault ) {
			tempList.add( "1" );
		}

		if( needDefault ) {
			tempList.clear();
			tempList.add( "10" );
			tempList.add( "9" );
			tempList.add( "8" );
			tempList.add( "7" );
			tempList.add( "6" );
			tempList.add( "5" );
			tempList.add( "4" );
			tempList.add( "3" );
			tempList.add( "2" );
			tempList.add( "1" );
		}

		// Values are built in tempList first, so pList is cleared and refilled in one locked step.
		synchronized( pList ) {
			pList.clear();
			pList.addAll( tempList );
		}	
	}

	/**
	 * Method used to return the current array of priority strings; in order to determine priorities for the start/end
	 * integer values, simply compare their array position to 10 and determine the priority value.  
	 * 
	 * @return ArrayList<String> containing priorities currently set by the user; may be up to 10
	 */
	public ArrayList<String> getPriorities()
	{
		// Returns the live list, not a copy. Later reloads and saves change it in place.
		return pList;
	}

	/**
	 * This method is used to retrieve the display string for a supplied priority.  Note that this method assumes
	 * the priorities are stored in the expected order, such that the first entry
	 * is priority 10 and the last entry is priority 1. Empty entries fall through to the next lower
	 * non-empty entry, or to the priority number itself.
	 * 
	 * @param priority	the priority, 1 to 10
	 * @return			the display string, or an empty string if priority is out of range
	 */
	public String getDisplayPriority( int priority )
	{
		if( priority > 0 && priority <= 10 )
		{
			// For example, priority 7 gives idx 3.
			int idx = 10 - priority;	// index is 0, 1, ...9 and priority is 10, 9, ...1
			String pStr;
			synchronized( pList ) {
				pStr = pList.get( idx );

				// Empty entries fall through to lower priorities, stopping at index 9. For example, if
				// index 3 is empty and index 4 is "Medium", priority 7 shows "Medium".
				while( pStr.length() == 0 && idx < 9 )
				{
					pStr = pList.get( ++idx );
				}
			}

			if( pStr.length() == 0 ) {
				pStr = new String( priority+"" );
			}

			return pStr;
		}

		return "";
	}

	/**
	 * getPriority converts a supplied String, which is derived from the conf param stored in the DB, into the corresponding
	 * ticket.priority int value.  The array list pList stores strings, such that the String at index 0 corresponds to
	 * the ticket.priority value of 10, index 4 corresponds to a priority of 6, and so on. 
	 * 
	 * @param priority	The String value of the priority being converted
	 * @return			int, if the priority parameter is a valid (ie. non-empty string) priority value; otherwise, -1 is returned
	 */
	public int getPriority( String priority )
	{
		// Exact, case-sensitive match, and the first match wins. For example, a value at index 0
		// gives 10, and an unknown value gives -1.
		int idx = "".equals( priority ) ? -1 : pList.indexOf( priority );
		if( idx > -1 ){
			idx = 10 - idx; }

		return idx;
	}

	/**
	 * This method is the public interface for saving the Priority string values, and replaces the current
	 * priority list with the supplied one.
	 * 
	 * @param list	the priority strings, starting with priority 10
	 * @return boolean	indicates whether all priorities were saved successfully
	 */
	public boolean savePriorities( ArrayList<String> list )
	{
		boolean result = true;

		// list needs at least 10 entries, or get() throws. pList is replaced even when a save
		// fails, and entries past index 9 go into pList but are not saved.
		for( int idx=0; idx<10; idx++ ) {
			String val = list.get( idx );
			boolean ok = gd.setConfigValue( domainID, priority[idx], val );
			if( ! ok ){
				result = false; }
		}

		synchronized( pList ) {
			pList.clear();
			for( String p: list ) {
				pList.add( p );
			}
		}

		return result;
	}

	/**
	 * getPriorityMap returns the current Customer Priority Map as a HashMap<Number,String> object, where the Integer is the priorty
	 * as referenced in the "ticket.priority" attribute, and the String is the corresponding configured priority value.
	 * Empty priority values are left out.
	 * 
	 * @return pMap
	 */
	public Map<Number,String> getPriorityMap()
	{
		HashMap<Number,String> pMap = new HashMap<Number,String>();
		// Relies on pList holding 10 entries. Only "" is skipped; whitespace-only values are kept.
		synchronized( pList ) {
			for( int i=0; i<10; i++ ) {
				String val = pList.get( i );
				if( ! val.equals( "" ) ) {
					pMap.put( new Integer( 10 - i ), val );
				}
			}
		}
		return pMap;
	}

}
