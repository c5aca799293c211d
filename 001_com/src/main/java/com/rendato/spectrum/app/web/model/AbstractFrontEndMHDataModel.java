package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.NameIDUtil;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.log.DebugLog;

public abstract class AbstractFrontEndMHDataModel extends FrontEndClientDataModel {

    // Keep a handle to the thing being modeled.
    protected CsModelHandle dataModelHandle = null;
    
    protected String uniqueID = null;

    // class name used to prefix log statements together with the
    // model handle.
    private String logID = null;

    public static final String NOT_REGISTERED = "Context name suffix can not be parsed as a model handle";

    public static final String SUFFIX_NOT_PARSABLE = "Not properly registered with the Context Factory";

    private int contextNameType;
    private final static int MH_TYPE = 0;
    private final static int NAME_ID_TYPE = 1;
    private String idTypeName = "";
    
    /**
     * This class is the base class for all front end data models that use
     * model handles or name IDs as their unique identifier.
     * 
     * @param context context
     * @param id context name
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public AbstractFrontEndMHDataModel(ApplicationContext context, String id) throws ContextException {
        super(context, id);
        // class name, keeping the leading '.'
        logID = this.getClass().getName();
        // Without +1 the '.' is kept, e.g. "a.b.Foo" gives ".Foo".
        logID = logID.substring(logID.lastIndexOf("."));

        String typeNameSuffix = "";
        String newId = id;
        int firstSepIdx = id.indexOf("@");
        int lastSepIdx = id.lastIndexOf("@");
        // indexOf and lastIndexOf are -1 together, so this rejects an id with no '@' at all.
        if(firstSepIdx == -1 || lastSepIdx == -1){
        	throw new ContextException("Invalid id format", id, null, logID);
        }

        // an optional type name may sit between the first and last separator
    	if(firstSepIdx != lastSepIdx){
    		// Example: "ScopeX@Type@123" gives idTypeName "Type" and newId "ScopeX@123". With a
    		// single '@', idTypeName stays "" and newId is the id unchanged.
    		idTypeName = id.substring(firstSepIdx+1, lastSepIdx);
    		typeNameSuffix = "@"+idTypeName;
    		newId = id.substring(0, firstSepIdx) + id.substring(lastSepIdx);
    	}
    	
        // format of context name is: AttributeScopeX@uniqueID
        // where uniqueID == mh as String
        if ((uniqueID = NameIDUtil.getNameIDFromContextName(newId)) != null) { // uniqueID is the nameID 
            contextNameType = NAME_ID_TYPE;
            // Name-ID suffixes carry an "ID:" marker, e.g. "@Type@ID:abc"; handle suffixes do not.
            setDataModelSuffix(typeNameSuffix + "@ID:" + uniqueID);
            
            if (debugOn()) {
                log("constructor:  running for nameID = " + uniqueID);
            }
        } else { // uniqueID is the mh string
            dataModelHandle = CsModelHandle.fromContextName(newId);
            contextNameType = MH_TYPE;
            setDataModelSuffix(typeNameSuffix + "@" + dataModelHandle.toString());

            if (debugOn()) {
                log("constructor:  running for dataModelHandle = " + dataModelHandle);
            }
        }
    }

    /**
     * start.
     * @param context context
     * @exception com.rendato.spectrum.app.util.context.ContextException error
     */
    public void start(ApplicationContext context) throws ContextException {

        super.start(context);

    }

    /**
     * Name ID for name-ID context names; null when the suffix was parsed as a model handle.
     */
    public String getIDName(){
    	return uniqueID;
    }
    
    protected boolean isNameIDType() {
        return (contextNameType == NAME_ID_TYPE);
    }
    
    protected String getTypeName(){
    	return idTypeName;
    }
    
    protected boolean isMHType() {
        return (contextNameType == MH_TYPE);
    }
    
    /**
     * determine if the minimum debugging is turned on.
     * @return boolean
     */
    protected boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(getDebugModuleName());
    }

    /**
     * Get a log message.
     * @param text text
     */
    protected void log(String text) {
        DebugLog.log(getDebugModuleName(), logID + "@" + dataModelHandle + " - " + text);
    }

}
