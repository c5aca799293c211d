package com.ca.sam.common.escalation;

import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * RuntimeParams encapsulates a runtime parameterized token 
 * for a BPM or HPD process.
 */
public class RuntimeParams implements Serializable, Comparable, Cloneable {

    /*
     * Constants
     */
    private static String DEBUG_MODULE_NAME = "RuntimeParams";
    /**
     * Prefix joined to an ALL_KEY_MAP value to form a resource key.
     */
    public static final String RESOURCE_KEY = "com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken.";
    public static final String RUNTIME_TOKEN_START_SYMBOL = "$[";
    public static final String RUNTIME_TOKEN_END_SYMBOL = "]";
    
    private String propName = null;
    private String propKey = null;
    private List<String> classes = null;
    private boolean bFrequentlyUsed = false;
    
    private static final String TRUE_TOKEN = "$TRUE";
    private static final String FALSE_TOKEN = "$FALSE";
    private static final String TRUE_STRING = "True";
    private static final String FALSE_STRING = "False";

    // Module/class specific initialization
    static {

        String debugModDesc = "Runtime Params";
        String debugModPrintVerbose = "RUNTIMEParams";
        DebugLog.addModule(DEBUG_MODULE_NAME, debugModPrintVerbose, debugModDesc, false);
    }

    public RuntimeParams()
    {
    	// classes starts as an empty list so that addToClassList works. setClassesOfPropName can
    	// still replace it with null.
    	classes = new ArrayList<String>();
    }
    
    /**
     * Get the property name.
     *
     * @return Returns the Property name.
     */
    public String getPropName()
    {
        return propName;
    }

    /**
     * Get the property name preceded by a backslash.
     *
     * @return Returns the escaped Property name.
     */
    public String getPropNameWithEscapeChars()
    {
        // For example, "x" gives "\x". A name never set gives "\null".
        return "\\"+propName;
    }

    /**
     * Sets the property name.
     *
     * @param pName the property name.
     */
    public void setPropName(String pName)
    {
    	// A null name is stored as "", so after any call getPropName is non-null. Before the first
    	// call it is null.
    	if (pName != null)
    	{
    	    this.propName = new String(pName);
    	}
    	else
    	{
    	    this.propName = new String("");
    	}
    }

    /**
     * Get the property key.
     *
     * @return Returns the property key.
     */
    public String getPropKey()
    {
        return propKey;
    }

    /**
     * Sets the property key.
     *
     * @param pKey the property key.
     */
    public void setPropKey(String pKey)
    {
    	// A null key is kept as null, which toString treats as a plain name with no token.
    	if (pKey != null)
    	{
    	    this.propKey = new String(pKey);
    	}
    	else
    	{
    	    this.propKey = pKey;
    	}
    }

    /**
     * Get the list of classes that have this property.
     *
     * @return Returns the list of classes.
     */
    public List<String> getClassesOfPropName()
    {
   	
        return classes;
    }
    
    /**
     * Get the string representation of the list of classes that have this property.
     *
     * @return Returns the list of classes.
     */
    public String getClassesOfPropNameString()
    {
    	// List.toString gives "[a, b]"; stripping the brackets leaves "a, b", and "[]" gives "".
    	// classes must not be null here.
    	String classes = this.getClassesOfPropName().toString();
    	if (classes != null && classes.length() > 1)
    	{
    		return classes.substring(1, classes.length()-1);
    	}
        return "";
    }

    /**
     * Sets the list of classes that have this property.
     *
     * @param clsList the list of classes that have this certain property.
     */
    public void setClassesOfPropName(List<String> clsList)
    {
    	this.classes = clsList;
    }

    /**
     * Add a class to the list of classes that have this property.
     *
     * @param cls the class that needs to be added to the list of classes that have this certain property.
     */
    public void addToClassList(String cls)
    {
       // Throws if classes was set to null.
       this.classes.add(new String(cls));
    }

    /**
     * Is this a frequently used runtime parameter?
     *
     * @return Returns true if this is a frequently used runtime parameter, false otherwise.
     */
    public boolean getFrequentlyUsed()
    {
        return bFrequentlyUsed;
    }

    /**
     * Sets this parameter to be a frequently used runtime parameter.
     *
     * @param bFrequent is this a frequently used runtime param?
     */
    public void setFrequentlyUsed(boolean bFrequent)
    {
        this.bFrequentlyUsed = bFrequent;
    }
    
    /**
     * Dump out this object.
     *
     * @param dbugOn Output debug info?
     */
    public void dumpObject (boolean dbugOn)
    {
    	if (dbugOn)
    	{
	    	log(DEBUG_MODULE_NAME+"(dumpObject): Dumping RuntimeParams object:");
	    	log(DEBUG_MODULE_NAME+"(dumpObject): param name="+this.propName);
	    	log(DEBUG_MODULE_NAME+"(dumpObject): param key="+this.propKey);
	    	log(DEBUG_MODULE_NAME+"(dumpObject): Frequently Used="+this.bFrequentlyUsed);
	    	log(DEBUG_MODULE_NAME+"(dumpObject): List of classes with this property...");
	    	if (this.getClassesOfPropName() != null)
	    	{
		    	for (String clsName : getClassesOfPropName())
		    	{
		    		log(DEBUG_MODULE_NAME+"(dumpObject): class name="+clsName);
		    	}
	    	}
    	}
    }
    
    private boolean debugOn() {
        return
            (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
            DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    private boolean minDebugOn() { return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);}
    private boolean maxDebugOn() { return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);}
    private boolean modDebugOn() { return DebugLog.DEBUG_MOD && DebugLog.debugOn(DEBUG_MODULE_NAME);}

    private void log(Object o) {
        DebugLog.log(DEBUG_MODULE_NAME, (o != null ? o.toString() : "NULL"));
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof RuntimeParams) {
            // Ordering uses the name only. Other objects are compared with their toString(), and a
            // null own name throws.
            return getPropName().compareTo(((RuntimeParams)o).getPropName());
        }
        return getPropName().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        // Equality and hashCode both depend only on the name, so they stay consistent. A
        // RuntimeParams also equals any object whose toString() matches its name.
        if (o instanceof RuntimeParams) {
            if (getPropName() == null)
            {
                return (((RuntimeParams)o).getPropName() == null);
            }
            return getPropName().equals(((RuntimeParams)o).getPropName());
        }
        if (o == null)
            return false;
        return getPropName().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return getPropName() == null ? 0 : getPropName().hashCode();
    }

    @Override
    public String toString() {
        
    	// With no key, the raw name is returned, possibly null.
    	if (propKey == null)
        {
    		
    		if (debugOn())
    		    log("RuntimeParams(toString): propKey IS NULL! propName="+this.propName);
	        return propName;
        }
    	
        String tokName = null;
        
        // tokens that are not in the key map and belong to no class are used as-is,
        // except the true/false tokens, which are looked up as resources
        
        if (!EscalationAction.ALL_KEY_MAP.containsKey(propName) && (classes == null || classes.isEmpty()))
        {
    		// Only these four spellings are resolved through the resource bundle. Any other
    		// unmapped, classless token returns its key, which is its own text when built by
    		// Property(Element).
    		if ( (!propName.equals(TRUE_STRING)) && (!propName.equals(TRUE_TOKEN)) )
    	    {
    	    	if ( (!propName.equals(FALSE_STRING)) && (!propName.equals(FALSE_TOKEN)) )
    	    	{
    	    		tokName = new String(propKey);
    	    	}
    	    	else
    	    	{
    	    		tokName = ResourceManager.getString(propKey);
    	    	}
    	    }
    	    else
    	    {
    	    	tokName = ResourceManager.getString(propKey);
    	    }
        }
        else
        {
            // Mapped or class-bound tokens are wrapped. For example, resource text "Severity"
            // gives "$[Severity]".
            String resVal = ResourceManager.getString (propKey);
            tokName = new String(RUNTIME_TOKEN_START_SYMBOL + resVal + RUNTIME_TOKEN_END_SYMBOL);
        }
    	
    	if (debugOn())
    	    log("RuntimeParams(toString): returning "+tokName);
        return tokName;
    }    

    /**
     * Return the HPD/BPM Runtime token with escape characters in front of special characters 
     * that belong to the regular expression alphabet.
     * 
     * @return Runtime token with regular expression escape characters.
     */
    public String toStringWithEscapeChars() {
    	
    	if (propKey == null)
        {
    		
    		if (debugOn())
    		    log("RuntimeParams(toString): propKey IS NULL! propName="+this.propName);
	        return propName;
        }
    	
        String tokName = null;
        
        // Unlike toString, the true/false tokens are not looked up here; every unmapped, classless
        // token returns its key.
        if (!EscalationAction.ALL_KEY_MAP.containsKey(propName) && (classes == null || classes.isEmpty()))
        {
			tokName = new String(propKey);
        }
        else
        {
            String resVal = ResourceManager.getString (propKey);
            // Escapes the bracket symbols for use in a regular expression. For example, "Severity"
            // gives "\$\[Severity\]". The resource text itself is inserted as is.
            tokName = new String("\\" 
            		+ RUNTIME_TOKEN_START_SYMBOL.substring(0,1)
            		+ "\\" + RUNTIME_TOKEN_START_SYMBOL.substring(1) 
            		+ resVal 
            		+ "\\" + RUNTIME_TOKEN_END_SYMBOL) ;
        }
    	
    	if (debugOn())
    	    log("RuntimeParams(toString): returning "+tokName);
        return tokName;
    }    
}
