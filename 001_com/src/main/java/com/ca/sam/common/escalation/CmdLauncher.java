/*
 * Runs an external command to completion inside its constructor. It stores the command's combined
 * standard output and error in output and its exit status in retVal. The getters only return those
 * results, so each instance stands for one finished run.
 */
package com.ca.sam.common.escalation;

import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.io.InputStreamReader;

public class CmdLauncher
{
    public int retVal = 0;
    public String output = "";

    public CmdLauncher(String[] cmd) throws Exception
    {
        Process proc = null;

        StringBuffer buf = new StringBuffer();
        int n = 0;
	    char[] charBuf = new char[1000];

        ProcessBuilder pb = new ProcessBuilder(cmd);

        // Merging stderr into stdout lets one reader drain both, so the child cannot block on a
        // full, unread error pipe while this loop reads stdout.
        pb.redirectErrorStream(true);

        proc = pb.start();

        // The reader uses the platform default charset to decode the child's bytes.
        InputStreamReader strmReader =
            new InputStreamReader(proc.getInputStream());

        // Reads in chunks of up to 1000 chars until end of stream; a read error is logged and ends
        // the loop, keeping what was read so far.
        while (true)  // we will break out of here on read error or -1 ...
        {
            try {
                    n = strmReader.read(charBuf, 0, charBuf.length );

                if (n < 0)
                    break;  // reached end of stream
            }
            catch (IOException e){
                ErrorLog.logException("CmdLauncher(CTOR): IOException occured ", e, true);
                break;
            }
            buf.append(charBuf, 0, n);
	    }

        output  = buf.toString();

        try {
            strmReader.close();
            proc.getOutputStream().close();
            proc.getErrorStream().close();
        }
        catch (IOException e){
            ErrorLog.logException("CmdLauncher(CTOR): IOException occured ", e, true);
        }

        try {
            // waitFor runs only after the output is drained, because waiting first could stall a
            // child that writes more than the pipe holds.
            retVal = proc.waitFor();
        }
        catch (InterruptedException ie)
        {
            // The interrupt flag is restored before rethrowing so callers can still see the
            // interruption; output is already set, and retVal stays 0.
            ErrorLog.logException("CmdLauncher(CTOR): InterruptedException occured ", ie, true);
            Thread.currentThread().interrupt();
            throw ie;
        }

    }

    public String getOutput()
    {
        return output;
    }

    public int getRetVal()
    {
        return retVal;
    }
}
