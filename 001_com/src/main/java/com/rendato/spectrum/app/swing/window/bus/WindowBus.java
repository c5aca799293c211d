package com.rendato.spectrum.app.swing.window.bus;

import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.RegisteredView;
import com.rendato.util.IdentityReferenceMap;
import com.rendato.util.IdentitySet;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * One bus per top-level window, plus a global bus used for a null component. Instances come only
 * from getBus, so each window key maps to a single bus.
 */
public class WindowBus {

	
	/**
	 * A <code>Map</code> of <code>WindowBus</code>es keyed on a <code>Window</code>.
	 */
	private static Map busMap = new WeakHashMap();
	
	
	/**
	 * The global <code>WindowBus</code>.
	 */
	private static WindowBus globalBus = new WindowBus(); 
	
	
	/**
	 * <code>IdentitySet</code> of statically registered <code>EventListener</code>s.
	 */
	private IdentitySet staticListenerSet = new IdentitySet();
	
	
	/**
	 * <code>IdentityReferenceMap</code> of registered <code>EventListener</code>s.
	 */
	private IdentityReferenceMap listenerSet = new IdentityReferenceMap(2, 2);
	
	
	

	/**
	 * Private constructor.
	 */
	private WindowBus() {}
	
	
	/**
	 * Adds a <code>EventListener</code>. This method adds the <code>EventListener</code>
	 *  to a <code>WeakReference</code> list and therefore does not guarantee that the <code>EventListener</code>
	 *  will be notified forever after registration.
	 * @param messageListener  listener to add to <code>WindowBus</code>.
	 */
	public void registerMessageListener(EventListener messageListener) {
		// Both listener collections, including staticListenerSet, are guarded by the listenerSet
		// monitor.
		synchronized(this.listenerSet) {
			// The listener is both key and value, so broadcast can read the listeners from
			// values().
			this.listenerSet.put(messageListener, messageListener);			
		}
	}	
	
	/**
	 * Adds a <code>EventListener</code> and statically registers it as a listener for the <code>WindowBus</code>.
	 * @param messageListener  listener to add to <code>WindowBus</code>.
	 */
	public void registerStaticMessageListener(EventListener messageListener) {
		synchronized(this.listenerSet) {
			this.listenerSet.put(messageListener, messageListener);
			// The listener is held in a second set as well. unregisterMessageListener removes it
			// from both.
			this.staticListenerSet.add(messageListener);
		}
	}

	/**
	 * Removes a <code>EventListener</code>. 
	 * @param messageListener  listener to remove from <code>WindowBus</code>.
	 */
	public boolean unregisterMessageListener(EventListener messageListener) {
		
		boolean removed = false;
		
		synchronized(this.listenerSet) {
			// Returns true only if the listener was in the main map. Removal from the static set
			// happens either way.
			removed = (this.listenerSet.remove(messageListener) != null);
			this.staticListenerSet.remove(messageListener);
		}
		
		return removed;
	}
	

	/**
	 * Returns null, not an empty list, when the message is null or no listener answers with a
	 * non-null value.
	 */
	public List broadcast(WindowMessage message) {
		List result = null;

		if(message != null) {
		    EventListener[] listeners = null;
		    
		    /*
		     * Placed inside of a synchronize block to make sure the map
		     *  does not get modified after we 'new' the array, else we might not
		     *  have enough array room allocated for toArray().
		     */
		    synchronized(this.listenerSet) {
	            listeners = new EventListener[this.listenerSet.size()];
	            listeners = (EventListener[]) this.listenerSet.values().toArray(listeners);
		    }

			// Delivery runs on a snapshot outside the lock. A listener may register or unregister
			// others without changing this pass. Null slots are skipped.
			for(int i=0;i<listeners.length;i++) {
				if((listeners[i] != null)) {
					Object resp = message.fireMessage(listeners[i]);
					
					if(resp != null) {
						if(result == null) {
							result = new ArrayList();
						}
						
						result.add(resp);
					}
				}
			}
		}

		return result;
	}

	

	
	
	/**
	 * Gets the <code>WindowBus</code> associated with a given component. If the component is null
	 *  this method will return the global bus.  If the window found is an instance
	 *  of a <code>RegisteredView</code> then the parent window will be checked for a bus rather than the
	 *  RegisteredView itself.  This allows the user to have a single bus for all windows in a tree.
	 * @param c  Component for which to get a bus.
	 * @return  <code>WindowBus</code>, or <code>null</code> if no window could be found.
	 */
	public static WindowBus getBus(Component c) {
		// If the component is null, return the globalBus
		if(c == null) return globalBus;
		
	    // Stays null when c has no window ancestor, or when getParentWindow of a RegisteredView
	    // returns null.
	    WindowBus bus = null;
		
		Window w = null;
		
		// If the component is a window, use it.
		if(c instanceof Window) {
			w = (Window)c;
		}
		else {
			// Otherwise, search the component tree for a window ancestor
			w = SwingUtilities.getWindowAncestor(c);
		}
		
		// If we found a window and it is a registered view, then use its parent instead
		// This allows the user to have a single bus for all windows in a tree.
		if(w instanceof RegisteredView) {
			w = ((RegisteredView)w).getParentWindow();
		}
		
		// If no ancestor was found, return null
		if(w != null) {
		
			// Synchronize on the busMap collection
			synchronized(busMap) {
				
				// Get the bus for the current window
	            bus = (WindowBus)busMap.get(w);
	
				// Create a new bus if one does not already exist
	            if(bus == null) {
					// The bus is created under the busMap lock, so two threads asking for the same
					// window get the same bus. busMap is a WeakHashMap and does not by itself keep
					// the window reachable.
					bus = new WindowBus();
					busMap.put(w, bus);
	            }
			}
		}
		
		return bus;
	}
	
	/**
	 * If <code>c</code> is <code>null</code> then the message is broadcasted via the <code>globalBus</code>, 
	 *  else via the bus associated with the window of <code>c</code> (see <code>getBus</code>).
	 * @param c The component with which the message might be associated.  The
	 *          ancestor of this this component will determine which <code>WindowBus</code> is used when
	 *          broadcasting the message.
	 * @param message  <code>WindowMessage</code> being broadcasted.
	 * @return  List that represents collection the result from each <code>EventListener</code> 
	 *           in the bus that had a non-null response.
	 */
	public static List broadcast(Component c, WindowMessage message) {
	    // Only the bus of c's own window is tried.
	    return broadcast(c,message, false);
	}

	/**
	 * If <code>c</code> is <code>null</code> then the message is broadcasted via the <code>globalBus</code>, 
	 *  else via the bus associated with the window of <code>c</code> (see <code>getBus</code>).
	 * @param c The component with which the message might be associated.  The
	 *          ancestor of this this component will determine which <code>WindowBus</code> is used when
	 *          broadcasting the message.
	 * @param message  <code>WindowMessage</code> being broadcasted.
	 * @param traverseLaunchWindows Whether the bus should traverse up the tree of
	 *          windows launching this window if the first broadcast doesn't get a
	 *          response.
	 * @return  List that represents collection the result from each <code>EventListener</code> 
	 *           in the bus that had a non-null response.
	 */
	public static List broadcast(Component c, WindowMessage message, boolean traverseLaunchWindows) {
	    List result = null;
	    
	    // Each pass tries one window's bus and then moves to the window that launched it. The walk
	    // stops at the first non-null result.
	    do {
    		// Get the current broadcasting bus
    		WindowBus bus = getBus(c);
    		
    		// If we have a valid bus then broadcast the message
    		if(bus != null) {
    		    // Broadcast the message to this bus
    			result = bus.broadcast(message);
    		}
    		
    		// If we have a result, return it
    		// Or, if we aren't traversing the tree the return the result
    		if((result != null) || (c == null) || (!traverseLaunchWindows)) return result;
    		
    		// Get the parent window to launch this window
    		Window next = null;
    		// Only a DefaultRegisteredView has a launcher. Any other window ends the walk with
    		// result still null.
    		if(!(c instanceof Window)) c = SwingUtilities.getWindowAncestor(c);
    		if(c instanceof DefaultRegisteredView) next = ((DefaultRegisteredView)c).getLauncherWindow();
    		
    		c = next;
    		
    	    // If we don't have a parent window to launch this launch and process
    	    // the message, then we are done.
	    }
	    while(c != null);
	    
	    
	    // We didn't get a response.  'result' should be null
		return result;
	}	
}
