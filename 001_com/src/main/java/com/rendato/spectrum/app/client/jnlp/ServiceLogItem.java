/*
 * Holds one log entry, its date and message, as a table row whose identifier is the date's time in
 * milliseconds.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.util.ObjectRowList;

import java.util.Date;

class ServiceLogItem extends ObjectRowList
{
	private static final long       serialVersionUID = 1L;
	private String                  logMessage;
    private Date                    logDate;

    public ServiceLogItem(Date date,
                          String message)
    {
        super();
        
        // Two entries with the same millisecond get equal row identifiers; a null date throws
        // here.
        this.rowIdentifier = Long.valueOf(date.getTime() );
        this.logDate = date;
        this.logMessage = message;
    }
    
    public Date getLogDate()
    {
        return logDate;
    }
    
    public String getMessage()
    {
        return logMessage;
    }
    
    public String toString()
    {
        // The printed date is rebuilt from the identifier rather than from the logDate field.
        long date = ((Long)this.rowIdentifier).longValue();
        return ("SERVICELOGITEM Date: " + new Date(date)
                + ", Message: " + this.logMessage);
    }

}
