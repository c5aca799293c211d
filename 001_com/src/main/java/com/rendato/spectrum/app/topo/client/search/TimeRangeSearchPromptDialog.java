/*
 * Adds a time-range check to the search prompt. After the base validation passes, the first two
 * input values are parsed as long times, and the begin value must not exceed the end value.
 * hasValidInput combines the base result with the flag that validateInput sets, so input only
 * counts as valid after validateInput has run.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This extension of the SearchPromptDialog makes sure that time input
 * for a time range follows the rules that beginning time must
 * precede the ending time.
 *
 */
public class TimeRangeSearchPromptDialog extends SearchPromptDialog
{
    private static final long serialVersionUID = 3200L;
    /**
     * Starts false, so hasValidInput reports invalid until validateInput has passed the range
     * check at least once.
     */
    private boolean rangeOrderOK = false;
	                                 
    public TimeRangeSearchPromptDialog(
            Component parentComponent, 
            String searchName, 
            ApplicationContext context, 
            List<SearchPromptData> searchPromptDataList)
    {
        super(parentComponent, searchPromptDataList, searchName, null, null, false);
    }
    
    @Override
    public boolean hasValidInput() 
    {
        return super.hasValidInput() && rangeOrderOK;
    }
    
    @Override
    protected void validateInput()
    {
        super.validateInput();
        
        if(super.hasValidInput())
        {   //now check the range
	        String[] timeVals = getInputValues();
	        String errMsg = null;
	        try
	        {
	            // For example, 100 and 250 pass while 250 and 100 fail; a non-numeric value or
	            // fewer than two inputs throws and is caught below, with the exception text as the
	            // message.
	            long lBeg = Long.parseLong(timeVals[0]);
	            long lEnd = Long.parseLong(timeVals[1]);
	            rangeOrderOK = (lBeg <= lEnd);
	            if(false == rangeOrderOK)
	            {
                    errMsg = ResourceManager.getString(getClass(), 
                        "BeginMustPrecedeEnd");                    
	                setValidInput(false);
	            }
	        }
	        catch(Exception ex)
	        {
                errMsg = ex.toString();
                rangeOrderOK = false;
	        }
	        // Both a wrong order and a parse failure reach this dialog, each with its own message.
	        if(false == rangeOrderOK)
	        {
                WindowUtils.showMessageDialog(
                    this, 
                    errMsg, 
                    ResourceManager.getString(getClass(), "InvalidInput.title"),
                    JOptionPane.ERROR_MESSAGE);                
	        }
        }
    }
}
