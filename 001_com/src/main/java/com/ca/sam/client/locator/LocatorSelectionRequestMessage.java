/*
 * Carries a request for the locator's current selections over the window bus, along with which
 * kind of records to include and the attribute IDs wanted. When fired at a listener, it calls that
 * listener's getLocatorSelections only if an inclusion was given and the listener implements
 * LocatorSelectionRequestListener; otherwise it returns null.
 */
package com.ca.sam.client.locator;

import com.rendato.spectrum.app.swing.window.bus.WindowMessage;
import com.rendato.util.log.ErrorLog;

import java.util.EventListener;
import java.util.List;

/**
 * Window message requesting the current locator selections.
 * 
 */
public class LocatorSelectionRequestMessage implements WindowMessage
{
    public static enum INCLUSION { CI, STAGING, ALL;
                                   public int getSearchInclusion()
                                   { 
                                       // Maps CI to 1, STAGING to 2 and ALL to 3. The logged
                                       // fallback that returns 0 is reached only by a constant
                                       // that has no branch here.
                                       int incl = 0;
                                       if(this == CI)
                                           incl = 1;
                                       else if(this == STAGING)
                                           incl = 2;
                                       else if(this == ALL)
                                           incl = 3;
                                       else
                                       {
                                           ErrorLog.log("No conversion to SearchExpression for INCLUSION enum. enum=" + 
                                               this.name());
                                       }
                                       return incl;
                                   }
                                 }

    protected INCLUSION inclusion = null;
    /**
     * May be null, and is handed to the listener exactly as given.
     */
    protected List<Integer> attrIDs = null;
	
	public LocatorSelectionRequestMessage(INCLUSION incl,
        List<Integer> attrs)
	{
		inclusion = incl;
		attrIDs = attrs;
	}
	
	public INCLUSION getInclusion()
	{ return inclusion; }
	
	public Object fireMessage( EventListener l )
	{
	    if (inclusion != null && (l instanceof LocatorSelectionRequestListener))
		    return ((LocatorSelectionRequestListener )l).getLocatorSelections(inclusion, attrIDs);
		return null;
	}
}
