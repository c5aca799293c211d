package com.rendato.spectrum.app.swing.window;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *   This class represents the context for a view. 
 */

public class ViewContext {

    protected String viewRegistryName;
    protected ApplicationContext applicationContext;
    /**
     * Keys are matched with equals. The map is read by getInitParameter, equals and toString.
     */
    protected Map initialParameters = new HashMap();

    
    /**
     *   Creates the new ViewContext
     *   
     *   @param viewRegistryName     The view registry name of the view
     */
    public ViewContext(String viewRegistryName) {
        this(viewRegistryName, null);
    }
    
     /**
     *   Creates the new ViewContext
     *   
     *   @param viewRegistryName     The view registry name of the view
     *   @param applicationContext   The application context of the view
     */
    public ViewContext(String viewRegistryName, ApplicationContext applicationContext) {
        this.viewRegistryName = viewRegistryName;
        this.applicationContext = applicationContext;
    }
    
    /**
     *   Returns the view registry name of the view.
     *   @return the view registry name of the view.
     */
    public String getViewRegistryName() {
        return viewRegistryName;
    }

    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }
    
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
    
    /**
     *   Sets an initial parameter of the view.
     */
    
    public void setInitParameter(Object key, Object value) {
        initialParameters.put(key, value);
    }
    
    public Object getInitParameter(Object key) {
        return initialParameters.get(key);
    }
    
    /**
     * Two contexts are equal when the registry names match and every init parameter of this one
     * matches the same key in the other. Parameters found only in the other, and the application
     * context, are not compared.
     */
    public boolean equals(Object other)
    {
        boolean theSame = other == this;
        if (!theSame && other != null && other instanceof ViewContext)
        {
            ViewContext otherVC = (ViewContext)other;
            if (viewRegistryName.equals(otherVC.viewRegistryName))
            {
                // The view registry names are equal.  Looks like we're good,
                // but now we must compare init params.  If all the keys and values
                // are equal, we're good.
                //
                theSame = true;
                Iterator initParmIter = initialParameters.entrySet().iterator();
                while (initParmIter.hasNext())
                {
                    Map.Entry entry = (Map.Entry)initParmIter.next();
                    Object v1 = entry.getValue();
                    Object v2 = otherVC.getInitParameter(entry.getKey());
                    // A pair differs unless both values are null or v1 equals v2. So a key mapped
                    // to null here matches a key absent from the other.
                    if ((v1 != null || v2 != null) && 
                    	!(v1 != null && v1.equals(v2)))
                    {
                        // Not equal, so...
                        theSame = false;
                        break;
                    }
                }
            }
        }
        return theSame;
    }

    /**
     * Uses the registry name only, since contexts that are equal may differ in init parameters.
     */
    public int hashCode()
    {
        return viewRegistryName == null ? 0 : viewRegistryName.hashCode();
    }
    
    /**
     *  Dump the info as a string.
     */
    public String toString() {
        // Lists the view name, the application context and each init parameter, one per line.
        StringBuffer sb = new StringBuffer(getClass().getName() + " for view: \"" + viewRegistryName + "\"\n");
        sb.append("  => applicationContext: " + applicationContext + "\n");
        Iterator initParmIter = initialParameters.entrySet().iterator();
        while (initParmIter.hasNext())
        {
            Map.Entry entry = (Map.Entry)initParmIter.next();
            sb.append("    Init Param: " + entry.getKey() + " = " + entry.getValue() + "\n");
        }
        return sb.toString();
    }
}
