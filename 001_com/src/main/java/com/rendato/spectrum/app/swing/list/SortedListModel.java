package com.rendato.spectrum.app.swing.list;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.Timer;

/* Modification of Swing's DefaultListModel which allows items in the list to be sorted as they are added.
   However for list's with a large number a items, manually adding items may become cpu intensive. For
   this reason a user may bracket the addition of items using the disableSort()/enableSort() methods. */
   
public class SortedListModel extends DefaultListModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * At 500 or more items, additions are appended and the whole list is sorted once 500 ms pass
	 * with no further addition.
	 */
	private static final int MAX_ITEMS_BEFORE_DELAY = 500;
	private static final int DELAY = 500;
	
	private Timer timer;
	
	private boolean enableEvents = true;
    private boolean doSort = true;

    public void enableSort() { enableEvents = true; doSort = true; }
    
    public void disableSort() { disableSort(false); }
    
    /**
     * Passing false also suppresses interval-added events until enableSort, which fires none for
     * items added in between.
     */
    public void disableSort(boolean enableEvents) {
    	
        this.enableEvents = enableEvents;
        doSort = false;
    }
    
    /* Adds the specified component to the list. If sorting is enabled the item is inserted at its sorted
       position; once the list holds MAX_ITEMS_BEFORE_DELAY or more items it is appended and the whole
       list is sorted after DELAY milliseconds without further additions. */
    
    public void addElement(Object obj) {
    	
        // With sorting off, items keep arrival order; enableSort does not re-sort them.
        if(!doSort) { super.addElement(obj); return; }
        
        boolean added = false;

        // Objects that are not Comparable are always appended where they arrive.
        if(obj instanceof Comparable){

        	if(getSize() < MAX_ITEMS_BEFORE_DELAY){
				
				Comparable c = (Comparable) obj;
			
				for(int i = 0; i < getSize(); i++){
				
					// The item goes before the first item not less than it, so it lands ahead of
					// equal items. If no such item exists, it is appended.
					if(c.compareTo(get(i)) <= 0){
					
				        added = true;
				        super.insertElementAt(obj, i);
				        
				        break;
				    }
				}
			      
        	}else if(timer == null){    
        		
        		ActionListener listener = new ActionListener(){
        			
          	        public void actionPerformed(ActionEvent e){
          	        	
          	        	sort();
          	        	
          	        	timer.stop();
          	        	// Clearing the field makes the next large addition start a fresh timer.
          	        	timer = null;
          	        }
                };
            
                timer = new Timer(DELAY, listener);
                timer.setRepeats(false);
                timer.start();
                
        	}else{
                // Every further addition pushes the single pending sort back by another DELAY.
                timer.restart();
        	}
        }
        
        if(!added) super.addElement(obj);
    }
    
    /* Sorts the contents of the model and then notifies listeners that the whole list has been added.
       Called by the timer once a list with MAX_ITEMS_BEFORE_DELAY or more items stops receiving items. */
    
    public void sort() {
    	
    	if(getSize() > 0){

    		// Re-adding each item would fire one event apiece, so they are muted and replaced by a
    		// single event for rows 0 to size-1. The removal event from removeAllElements still
    		// fires.
    		enableEvents = false;
    		
    		Object[] sorted = toArray();
    		Arrays.sort(sorted);
    		
    		removeAllElements();
    		
    		for(int i = 0; i < sorted.length; i++)
    			super.addElement(sorted[i]);
    		
    		enableEvents = true;
    		
    		fireIntervalAdded(this, 0, getSize() - 1);
    	}
    }
    
    protected void fireIntervalAdded(Object source, int index0, int index1) {
    	
        if(enableEvents) super.fireIntervalAdded(source, index0, index1);
    }
    
    /**
     * A null collection does nothing. Existing items and the new ones are merged, sorted as a
     * whole if sorting is on, and then re-added.
     */
    public void addAll(Collection collection) {
    	
    	if(collection != null){
    		
    		int size = size();
    		// The array is sized from collection.size(), so the iterator must yield exactly that
    		// many items.
    		Object[] merge = new Object[size + collection.size()];
    		
    		if(size() > 0) copyInto(merge);
    			
			int int_i = size;
			
			for(Iterator iterator_i = collection.iterator(); iterator_i.hasNext();)
				merge[int_i++] = iterator_i.next();
    			
			if(doSort) Arrays.sort(merge);
    		
			removeAllElements();
    		
			for(int i = 0; i < merge.length; i++)
				super.addElement(merge[i]);
    	}
    }
}
