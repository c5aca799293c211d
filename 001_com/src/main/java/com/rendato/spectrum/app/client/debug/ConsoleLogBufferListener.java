/*
 * Receives batches of captured console lines, possibly with earlier history first.
 */
package com.rendato.spectrum.app.client.debug;

public interface ConsoleLogBufferListener 
{
    public void bufferWritten(String [] strings);     
}
