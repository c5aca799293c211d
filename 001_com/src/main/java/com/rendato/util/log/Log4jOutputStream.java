package com.rendato.util.log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 *  Very simple OutputStream, used to forward info about third-party libs into Log4j.
 */
public class Log4jOutputStream extends OutputStream
{
    /**
      End of line string for this machine.
    */
    protected static final String LINE_SEPERATOR = System.getProperty("line.separator");

    /**
      The default number of bytes in the buffer. 2048.
    */
    public static final int DEFAULT_BUFFER_LENGTH = 2048;

    /**
      Used to keep track of the open/closed state of this stream.
    */
    protected boolean closed;

    /**
      The buffer where data is stored.
    */
    protected byte[] buffer;

    /**
      The number of valid bytes in the buffer. 
      This value is always in the range <tt>0</tt> through <tt>buf.length</tt>;
      elements <tt>buf[0]</tt> through <tt>buf[count-1]</tt>
      contain valid byte data.
    */
    protected int count;
    /**
     * This always equals buffer.length and grows in steps of DEFAULT_BUFFER_LENGTH.
     */
    private int bufLength;
    
    private Logger category;
    private Priority priority;
    private PrintStream loglogOutput = null;

    /**
     *   Creates the log4j OutputStream
     * @param cat The Log4j category that will be used
     * @throws IllegalArgumentException if an input is null
     * @param priority
     */
    public Log4jOutputStream(Logger cat, Priority priority) throws IllegalArgumentException
    {
        if (cat == null || priority == null)
        {
            throw new IllegalArgumentException("null input");
        }
        this.priority = priority;
        this.category = cat;
        bufLength = DEFAULT_BUFFER_LENGTH;
        buffer = new byte[DEFAULT_BUFFER_LENGTH];
        count = 0;
    }

    /**
      Closes the stream. This will flush the stream and release any system
      resources associated with this stream. Once the stream has been closed,
      further write() invocations will cause an IOException to be thrown.
    */
    public void close()
    {
        // Pending bytes are flushed before closing. Afterwards write throws IOException, while
        // flush keeps working.
        flush();
        if (loglogOutput != null)
        {
            loglogOutput.close();
        }
        loglogOutput = null;
        closed = true;
    }

    /**
      Writes <tt>b</tt> to the internal temporary buffer.
      The flush method flushes all to output target.
      @param b - the int specified as a byte
    */
    public void write(int b) throws IOException
    {
        if (closed)
        {
            throw new IOException("The stream has been closed.");
        }
        // Zero bytes are discarded and never reach the buffer.
        if (b == 0)
        {
            return;
        }
        // Capacity grows 2048, 4096, 6144 and so on, with no upper bound until a flush.
        if (count == bufLength)
        {
            // grow the buffer, need room
            int newBufLength = bufLength + DEFAULT_BUFFER_LENGTH;
            byte[] newBuf = new byte[newBufLength];
            System.arraycopy(buffer, 0, newBuf, 0, bufLength);
            buffer = newBuf;
            bufLength = newBufLength;
        }

        buffer[count] = (byte)b;
        count++;
        return;
    }

    /**
      This flushes the OutputStream by forcing any buffered output bytes
      to be written out.
      Causes the buffered contents, if any, to be sent to the category.
    */
    public void flush()
    {
        Priority level = priority;

        if (count == 0)
        {
            return;
        }
        
        // A buffer holding only one line separator, "\n" or "\r\n", is dropped, so a bare newline
        // adds no empty entry.
        if (count == LINE_SEPERATOR.length()
         && (char)buffer[0] == LINE_SEPERATOR.charAt(0)
         && ((count == 1) // <- Unix & Mac, -> Windows
         || ((count == 2) && ((char)buffer[1] == LINE_SEPERATOR.charAt(1)))))
        {
            // avoid empty lines at the log
            reset();
            return;
        }
        byte[] theBytes = new byte[count];
        System.arraycopy(buffer, 0, theBytes, 0, count);
        String FQCN = null;
        // Walk the call stack to find the class and method that wrote to the stream.
        Throwable debugThrowable = new Throwable();  // get a representation of our call stack
        StackTraceElement[] ste = debugThrowable.getStackTrace();
        int i = 0;
        
        // Check for reasonable number of stack entries before digging in
        boolean doLog = (ste.length < 200) ? true : false;
        String className = "?";
        for (i = 1; i < ste.length; i++)
        {
            className = ste[i].getClassName();
            // Skip JDK and commons-logging frames
            if (className.startsWith("java.")||className.startsWith("sun.")||
                    className.startsWith("org.apache.commons.logging"))
            {
                continue;
            }
            // Text from Log4j's LogLog or the SLF4J simple logger is kept out of Log4j. Feeding it
            // back through the diverted streams would log from inside logging.
            if (className.startsWith("org.apache.log4j.helpers.LogLog"))
            {
                doLog = false;
                break;
            }
            if (className.startsWith("org.slf4j.impl.Simple"))
            {
                doLog = false;
                break;
            }

            if (className.startsWith("org.apache.felix.") || 
                    className.startsWith("org.slf4j.") || 
                    className.startsWith("org.apache.log4j.") ||
                    className.startsWith("org.apache.jasper") ||
                    className.startsWith("org.ops4j.pax.logging.")||
                    className.startsWith("org.fusesource.jansi.")
                )
            {
                continue;
            }

            String methodName = ste[i].getMethodName();
            // Logging-facade methods are skipped. printMsg from a class whose name contains wily
            // is lowered to DEBUG.
            if ("log".equals(methodName)||"dlog".equals(methodName)||"debugLog".equals(methodName)||"logFile".equals(methodName))
                {
                    continue;
                }
            else if ("printMsg".equals(methodName))
            {
                // output from wily classes is logged at DEBUG
                if (className.contains("wily"))
                    level = Level.DEBUG;
                continue;
            }
            // Special case methods like access$000
            if (methodName != null && methodName.startsWith("access$"))
            {
                continue;
            }
            FQCN = ste[i-1].getClassName() + "." + ste[i-1].getMethodName();
            break; //first non-skipped is actual caller
        }

    String msg = new String(theBytes);
    // The first bracketed word overrides the level. "[WARN] x" logs at WARN, while "[main] x"
    // keeps the default because Log4j falls back on unknown names.
    level = findPriorityInMessage(msg, level);
    if (doLog)
    {
        if (FQCN == null)
        {
            // No caller was found outside the skipped frames, so attribute the output to PrintStream.
            FQCN = PrintStream.class.getName();
        }

        Throwable e = null;
        // attach a stack trace when log4j.debug is set
        if (System.getProperty("log4j.debug")!=null) e = new Throwable();
        category.log(FQCN, level, msg, e);
    }
    else
    {
        try
        {
            // The file is created once per stream in the default temp directory and stays open
            // until close. Any failure here is swallowed, so flush never throws.
            if (loglogOutput == null)
            {
                loglogOutput = new PrintStream(File.createTempFile("loglog", ".log"));
            }
            loglogOutput.println((new Date()) + " " + className + "["+ i +"] "+ FQCN + " " + level + " " + msg);
            new Throwable().printStackTrace(loglogOutput);
        }
        catch (Exception e) {}
    }

        // Count returns to zero on every path, and the grown buffer is kept.
        reset();
    }

    private Priority findPriorityInMessage(String msg, Priority defaultLevel)
    {
        if (msg == null)
        {
            return defaultLevel;
        }
        int leftBracket = msg.indexOf('[');
        if (leftBracket >= 0)
        {
            int rightBracket = msg.indexOf(']', leftBracket+1);
            if (rightBracket > leftBracket)
            {
                String levelStr = msg.substring(leftBracket+1, rightBracket);
                return Priority.toPriority(levelStr, defaultLevel);
            }
        }
        return defaultLevel;
    }

    private void reset()
    {
        count = 0;
    }    
}
