package com.rendato.util.log;

import java.io.File;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Create a RollingAppender for a new file by copying an existing appender's setup.
 *
 */
class ClonedRollingAppender extends RollingFileAppender
{
    public ClonedRollingAppender( RollingFileAppender sourceApp, String sAppenderName, String sLogFileName )
    {
        RollingFileAppender appSource = sourceApp;
        // If we didn't get an existing appender to clone, look for the default "SAM" appender
        if ( null == appSource )
        {
            // The cast assumes any appender registered as "SAM" on the root logger is a
            // RollingFileAppender; any other type raises ClassCastException.
            appSource = (RollingFileAppender) Logger.getRootLogger().getAppender( "SAM" );
        }

        if ( null != appSource )
        {
            // Use the same directory as the existing appender
            File fDebugLog = new java.io.File( appSource.getFile() );
            // Keeps the directory part with its trailing separator, e.g. "/var/log/debug.log"
            // minus "debug.log" gives "/var/log/", so the new name is appended directly. A bare
            // file name gives an empty prefix.
            String sLogDir = fDebugLog.getPath().substring( 0, 
                                                            fDebugLog.getPath().length() - fDebugLog.getName().length() );
            String sCustomLog = sLogDir + sLogFileName;
            setFile( sCustomLog );
            setEncoding( appSource.getEncoding() );
            setThreshold( appSource.getThreshold() );
            setAppend( appSource.getAppend() );
            setMaximumFileSize( appSource.getMaximumFileSize() );
            setMaxBackupIndex( appSource.getMaxBackupIndex() );
            setLayout( appSource.getLayout() );
        }
        else
        {
            // No existing appender to clone, so fall back to a default setup.
            Layout theLayout = null;
            theLayout = new PatternLayout("%d{ISO8601} %-5p [%t] %C{2}.%M(%L) %x - %m%n");
            String sLogDir = "";
            String sCustomLog = sLogDir + sLogFileName;
            setFile(sCustomLog);
            setEncoding("UTF-8");
            setThreshold(Level.INFO);
            setAppend(true);
            setMaximumFileSize((long) (10 * 1024 * 1024));
            setMaxBackupIndex(10);
            setLayout(theLayout);
        }
        setName( sAppenderName );
        // Opens the file with the settings above, so every setter must run before this call.
        activateOptions(); // make it take effect
    }
}
