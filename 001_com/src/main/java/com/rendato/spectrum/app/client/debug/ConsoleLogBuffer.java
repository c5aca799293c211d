package com.rendato.spectrum.app.client.debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffers writes to {@link java.lang.System#err system.err} and 
 * {@link java.lang.System#out system.out}
 */
public class ConsoleLogBuffer 
{
    private static final int BUF_LINES_DFLT = 5000;                
    
    private static ConsoleLogBuffer s_buffer;

    int                maxBufLines;
    int                posRead;
    int                posWrite;            
    /**
     * A single lock guards baos, writeBuffer and listeners for both the out and err streams.
     */
    Object             writeBufferSyncFlag = new Object();
    CircularStringBuffer    writeBuffer;      
    List<ConsoleLogBufferListener> listeners;
    
    /**
     * These must stay declared before streamOut and streamErr, because field initializers run in
     * textual order and those initializers read these values. They hold the streams present when
     * the singleton was built; disabling restores them.
     */
    private final PrintStream hookedOut = System.out;
    private final PrintStream hookedErr = System.err;
        
    
    boolean enabled;

    /**
     * Handles writes to <code>System.err</code> and <code>System.out</code>
     */
    private class ConsoleOutputStream extends OutputStream 
    {
        PrintStream             hookedStream;
        private ByteArrayOutputStream baos = new ByteArrayOutputStream();

        /**
         * Create stream that forwards all output to an existing stream
         * and buffers it.
         * 
         * @param           printStream     The stream to hook
         */
        public ConsoleOutputStream(PrintStream printStream) 
        {
            hookedStream = printStream;
        }
               
        /**
         * <p>
         * Adds the written byte to our buffer and if it was a newline and
         * a stream is hooked also writes the line to that stream
         * </p>
         */
        public void write(int b) throws IOException 
        {
            // Start critical section               
        	synchronized(writeBufferSyncFlag)
        	{
                // Keep chunks of text bounded by newlines
                baos.write(b);
                
                // Did we reach end of logical line?
                if (b == '\n') 
                {
                    // Write line to stream we're replacing
                    if (null != hookedStream)
                    {
                        // Output reaches the original stream only when a newline arrives. A
                        // partial line is held until then.
                        hookedStream.write(baos.toByteArray());
                    }
                    
                    // Buffer line only if enabled
                    if (isEnabled()) 
                    {
                        // Write line to our buffer
                        String s = baos.toString();
                        
                        // With no listeners, lines go into the circular history. Once a listener
                        // exists, lines go straight to it, and any history collected earlier is
                        // prepended a single time and then cleared.
                        if(listeners.size() == 0)
                        {
                            writeBuffer.write(s);    
                        }                        
                        else
                        {
                            String [] strings = {s};
                            
                            // If log not empty prepend history
                            if(false == writeBuffer.isEmpty())
                            {
                                strings = writeBuffer.prependHistory(strings);    
                            }
                                                      
                            // Listeners run on the writing thread while the lock is held.
                            for(ConsoleLogBufferListener l : listeners)
                            {
                               try
                               {
                                   // Listener errors are swallowed so that one listener cannot
                                   // stop console output or starve the other listeners.
                                   l.bufferWritten(strings);   
                               }
                               catch (Throwable e)
                               {
                                   // Ignore any listener exception
                               }                              
                            }                               
                        }                        
                    }
                    
                    // Reset stream for next line
                    baos.reset();
                }
        	}
        }
    }

    /**
     * 
     * @return the singleton {@link ConsoleLogBuffer}
     */
    public static final synchronized ConsoleLogBuffer getBuffer()
    {
    	if(null == s_buffer)
    	{
    		s_buffer = new ConsoleLogBuffer();
    	}
        
    	return s_buffer;
    }
    
    /**     
     * Singleton
     */
    private ConsoleLogBuffer()
    {
        enabled = false;
		    // Only the constructor's value sizes the buffer. initBuffer ignores later calls, so
		    // setMaxBufLines afterwards does not resize it.
		    maxBufLines = BUF_LINES_DFLT;
		    listeners = new ArrayList<ConsoleLogBufferListener>();	    
	    
	      initBuffer(maxBufLines);
    } // ConsoleLogBuffer

    /**
     *  The current buffer size in maximum buffered lines       
     */
    public int getMaxBufLines() 
    {
        return maxBufLines;
    } 

    /**
     * Enable buffering and wrap system.out, system.err streams or disable
     * buffering and unwrap.
     *            
     * @param bEnable
     */
    public void setEnabled(boolean bEnable)
    {
        /*
         * No change in enablement, we're done.
         */
        if(bEnable == isEnabled())
        {
            return;
        }
        
        // Enabling replaces System.err and System.out with buffering streams that still forward
        // every line to the originals.
        if(bEnable)
        {
            System.setErr(streamErr);                    
            System.setOut(streamOut);
        }    
        else
        {
            System.setErr(hookedErr);                    
            System.setOut(hookedOut);
        }
                                
        enabled = bEnable;
    }  
    
    /**
     * Are we wrapping output streams with buffering streams?
     */
    public boolean isEnabled()
    {
        return enabled;
    }
    
    /**
     * Set the size the buffer in lines.
     * 
     * @param           nBufLines     Number of lines for output buffer
     */
    public void setMaxBufLines(int nBufLines) 
    {
        maxBufLines = nBufLines;          
    } 
    
    public void addListener(ConsoleLogBufferListener listener)
    {
        synchronized(writeBufferSyncFlag)
        {
            listeners.add(listener);     
        }    
    }

    public void removeListener(ConsoleLogBufferListener listener)
    {
        synchronized(writeBufferSyncFlag)
        {
            listeners.remove(listener);     
        }   
    }  

    /**
     *  Initialize buffer to new size (e.g. <code>initBuffer(200)</code>
     *  When buffer started in ctor this method takes no action          
     * @param           nLines  Number of lines for output buffer
     */
    void initBuffer(int nLines) 
    {
        if(null == writeBuffer)
        {
        	writeBuffer = new CircularStringBuffer(nLines);   
        }    
    } 
    
    public String [] getHistory()
    {
        // Drains the buffer: a second call returns only lines written since the first.
        return writeBuffer.prependHistory(new String [0]);
    }     
    
    // System.out    
    PrintStream streamOut = new PrintStream(new ConsoleOutputStream(hookedOut));
    
    // System.err
    PrintStream streamErr = new PrintStream(new ConsoleOutputStream(hookedErr));
    
} // ConsoleLogBuffer class
