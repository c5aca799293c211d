package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;

/**
 * This renderer class will call the appropriate customer manager
 * function to render the display priority name for the priority number.
 **/
public class CustomerPriorityRenderer extends DefaultRenderer {
    private ApplicationContext context = new ClientApplicationContext();
    private CustomerManager customerManager;

    public CustomerPriorityRenderer() {
    	try {
    		customerManager = (CustomerManager) ContextFactory.getContextObject(
    			"com.ca.sam.client.customer.CustomerManager",
    			"global", context);
    	}   catch(ContextException ce) {
    		// If the lookup fails, the manager stays null and render returns an empty string for
    		// every value.
    		customerManager = null;
    	}
    }
    
    /**
     * A render method that will call the appropriate
     * customer manager function to render the display priority
     * name for the priority number.
     **/
    public Object render(Object source, RenderContext context) throws RenderException {
        String retVal = "";
        // Stays 1 when the source is neither an Integer nor a parsable String. For example, null
        // or "abc" renders priority 1's display name.
        int priority = 1;
        if (source instanceof Integer) {
            priority = ((Integer) source).intValue();
        } else if (source instanceof String) {
        	try {
        		priority = Integer.parseInt((String) source);
        	} catch(Exception e) {
        		//ignore
        	}
        }
        if(customerManager != null) {
        		retVal = customerManager.getDisplayPriority(priority);
        }
        return retVal;
    }

    public Class getRenderedClass(RenderContext context) {
        // Always String, whatever the context.
        return String.class;
    }
}
