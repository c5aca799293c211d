package com.rendato.spectrum.app.client.debug;

import java.util.ArrayList;

/**
 * An ArrayList of <code>String</code>s that functions like a circular
 * buffer, for the purpose of capturing write history with a size limit.
 */
@SuppressWarnings("serial")
class CircularStringBuffer extends ArrayList<String>
{
    /**
     * When the list gets this full, the next write will overwrite 
     * the first item written
     */
    private int capacity;
    
    /**
     * Index in circular queue for next write operation 
     */  
    private int writePos;  
    
    /**
     * Construct new circular buffer
     */
    public CircularStringBuffer(int capacity)
    {
        super(capacity);
        this.capacity = capacity;
        
        clear();   
    }
    
    /**
     *  Clear the buffer, ala {@link ArrayList#clear()}
     */
    public void clear()
    {
        super.clear();
        writePos = 0;
    }
    
    /**
     * Write a <code>String</code> to this buffer
     * @param text
     */
    public void write(String text)
    {    
        if(isNotFull())
        {
        	add(text);
        }
        else
        {
        	// Once full, writePos % capacity is the slot of the oldest line. Example: with
        	// capacity 3, writes 0 to 2 fill the list and the fourth write replaces index 0.
        	int index = writePos%capacity;
            set(index, text);
        }
        
        // writePos keeps counting past capacity; only the modulo maps it back to a slot.
        writePos++;
    }  
    
    /**
     *  Has the buffer not reached capacity?
     */
    public boolean isNotFull()
    {
        return (writePos < capacity);             
    }
    
    /**
     * Get count of writes stored in buffer
     */
    public int getCount()
    {
        return isNotFull() ? writePos : capacity;        
    }
    
    /**
     * Prepend write history to the given <code>String[]</code> and return it
     * 
     * @param newStrings
     * @return history array + newStrings
     */
    public String[] prependHistory(String[] newStrings)
    {
        String[] strings = new String[getCount() + newStrings.length];
  
        int outIndex = 0;
        
        // Walks from oldest to newest. Example: with capacity 3 and writePos 5, pos runs 2, 3, 4,
        // which gives indices 2, 0, 1.
        for(int pos = writePos -  getCount();pos < writePos;pos++)
        {
            int writeIndex = pos%capacity;
            strings[outIndex] = get(writeIndex);
            outIndex++;
        }
        
        // Reading the history empties the buffer, so each line is handed out only once.
        clear();                
    
        for(int pos = 0;pos < newStrings.length;pos++)
        {
            strings[outIndex] = newStrings[pos];
            outIndex++;
        }                
        
        return strings;       
    }   
}
