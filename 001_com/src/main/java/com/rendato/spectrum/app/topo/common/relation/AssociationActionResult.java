package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 
 * AssociationActionResult - used to inform the user of the result
 * of an action
 */
public class AssociationActionResult implements Serializable {
	private static final long serialVersionUID = 1L;

	//Action results get reported by their resource fully qualified name.

	//Prefix for the message resource tags
	public static final String packageName = AssociationActionResult.class.getName() + ".";
	
	/** Success - everything OK */
	public static final int _SUCCESS = 0;
	/**
	 * Resource keys are the class name plus "." plus the status name, e.g.
	 * "...relation.AssociationActionResult.SUCCESS".
	 */
	private static final String successTag = packageName + "SUCCESS";
	/**
	 * Static fields initialize in textual order and packageName is computed at run time, so each
	 * tag must be declared before the shared result that uses it, or that result gets a null tag.
	 */
	public static final AssociationActionResult SUCCESS = new AssociationActionResult(_SUCCESS,successTag);
	
	/** Failure - Previously defined association*/
	public static final int _ALREADY_EXISTS = 1;
	private static final String alreadyExistsTag = packageName + "ALREADY_EXISTS";	
	public static final AssociationActionResult ALREADY_EXISTS = new AssociationActionResult(_ALREADY_EXISTS,alreadyExistsTag);
	
	/** Failure - User does not have the required rights */
	public static final int _NO_SECURITY = 2;
	private static final String noSecurityTag = packageName + "NO_SECURITY";	
	public static final AssociationActionResult NO_SECURITY = new AssociationActionResult(_NO_SECURITY,noSecurityTag);
	
	/** Failure - Could not locate domain */
	public static final int _DOMAIN_NOT_FOUND = 3;
	private static final String domainNotFoundTag = packageName + "DOMAIN_NOT_FOUND";	
	
	/** Failure - Could not connect to domain */
	public static final int _DOMAIN_NOT_CONNECTED = 4;
	private static final String domainNotConnectedTag = packageName + "DOMAIN_NOT_CONNECTED";	
	
	/** Failure - Exception was thrown */
	public static final int _EXCEPTION_FAILURE = 5;
	private static final String exceptionFailTag = packageName + "EXCEPTION_FAILURE";	
	
	/** Failure - HTTP transport error */
	public static final int _HTTP_TRANSPORT = 6;
	private static final String httpTransportFailTag = packageName + "HTTP_TRANSPORT";
	
    /** Failure - association does not allow spanning */
	public static final int _SPANNING_NOT_ALLOWED = 7;
	private static final String spanningNotAllowedTag = packageName + "SPANNING_NOT_ALLOWED";
	
	/** Success - This action contains a list of composite action results */
	private final static String compositeSuccessTag = packageName + "COMPOSITE_SUCCESS";
	
    /** Failure - Circular relation detected */
    public static final int _CIRCULAR_RELATION_FAILURE = 8;
    private static final String circularRelationFailureTag = packageName + "CIRCULAR_RELATION_FAILURE";

    public static final int _NO_SUCH_MODEL = 9;
	/** Failure - No such model */
	private static final String noSuchModelTag = packageName + "NO_SUCH_MODEL";
	
	/** Failure - Some general error */
	public static final int _GENERAL_ERROR = 10;
	private static final String generalErrorTag = packageName + "GENERAL_ERROR";
		
	private int statusCode;
	
	private String messageTag;
	private Object[] formatObjs;
	
	/**
	 * Non-null only for composite results. Every element must be an AssociationActionResult or
	 * null; nulls are skipped.
	 */
	public List errorList;
	
	public static AssociationActionResult createDomainNotFound(String domainIdentifier) {
		return(new AssociationActionResult(_DOMAIN_NOT_FOUND,domainNotFoundTag,new Object[]{domainIdentifier }));
	}
	
	public static AssociationActionResult createDomainNotConnected(String domainIdentifier) {
		return(new AssociationActionResult(_DOMAIN_NOT_CONNECTED,domainNotConnectedTag,new Object[]{domainIdentifier }));
	}
	
	public static AssociationActionResult createHttpTransport(String errorStr) {
		return(new AssociationActionResult(_HTTP_TRANSPORT,httpTransportFailTag,new Object[]{errorStr }));
	}
	
	public static AssociationActionResult createExceptionFailure(Exception e) {
		// The exception message may be null.
		return(new AssociationActionResult(_EXCEPTION_FAILURE,exceptionFailTag,new Object[]{e.getMessage()}));		
	}
	
	public static AssociationActionResult createGeneralError(String error) {
		return(new AssociationActionResult(_GENERAL_ERROR,generalErrorTag,new Object[]{error}));		
	}
	
	public static AssociationActionResult createSpanningNotAllowed(CsModelHandle m1,CsModelHandle m2) {
		// Domain IDs are passed as hex strings, e.g. "0x1a".
		return(new AssociationActionResult(_SPANNING_NOT_ALLOWED,spanningNotAllowedTag,new Object[]{"0x"+Long.toHexString(m1.getModelDomainID()),"0x"+Long.toHexString(m2.getModelDomainID())}));		
	}
	
	/**
	 * Creates an action result that reports a failure due to a particular model
	 * not existing. No model handle is attached to this result.
	 */
	public static AssociationActionResult createNoSuchModelFailure() {
		return new AssociationActionResult(_NO_SUCH_MODEL, noSuchModelTag);
	}

	public static AssociationActionResult createCompositeSuccess() {
		// A composite result has status _SUCCESS, so wasSuccessful() is true even if its error
		// list holds failures.
		AssociationActionResult result = new AssociationActionResult(_SUCCESS,compositeSuccessTag);
		result.errorList = new ArrayList();
		return(result);
	}
	
	public static AssociationActionResult createCircularRelationFailure(String name){
		return new AssociationActionResult(_CIRCULAR_RELATION_FAILURE,circularRelationFailureTag, new Object[]{name});
	}
	
	/**
	 * Constructors are package-private; other callers use the shared constants or the factory
	 * methods.
	 */
	AssociationActionResult(int statusCode,String messageTag) {
		this.statusCode = statusCode;
		this.messageTag = messageTag;
		this.formatObjs=null;
		this.errorList=null;
	}
	
	AssociationActionResult(int statusCode,String messageTag,Object[] formatObjs) {
		this.statusCode = statusCode;
		this.messageTag = messageTag;
		this.formatObjs=formatObjs;
		this.errorList=null;
	}
	
	AssociationActionResult(int statusCode,String messageTag,List errorList) {
		this.statusCode = statusCode;
		this.messageTag = messageTag;
		this.formatObjs=null;
		this.errorList=errorList;
	}
	public boolean wasSuccessful(){
		return statusCode == _SUCCESS;
	}
	
	public int getStatusCode(){
		return statusCode;
	}
	
	public String getMessage(Locale locale){
		String message;
		//Check to see if there are format objects and if so format them
		if((formatObjs == null) && (errorList==null)) {
			message = ResourceManager.getString(messageTag, locale);
		}
        else if(errorList !=null) {
        	StringBuffer sb = new StringBuffer();
        	// Composite layout: an optional header line, then each child's message indented by
        	// four spaces on its own line. Nested composites recurse.
        	if(messageTag !=null) {
        		sb.append(ResourceManager.getString(messageTag, locale)).append("\n");
        	}
            for(int i=0; i<errorList.size(); ++i) {
            	AssociationActionResult error = (AssociationActionResult) errorList.get(i);
            	if(error !=null) {
            		sb.append("    ").append(error.getMessage(locale)).append("\n");
            	}
            }
            message = sb.toString();
        }
		else {
		Object[] args = formatObjs.clone();
		for(int i = 0; i < args.length; i++){
			// Every String argument is treated as a resource key and looked up before formatting.
			if(args[i] instanceof String){
				// A copy of the argument array is resolved, so later calls, including those for
				// another locale, still work on the original keys.
				args[i] = ResourceManager.getString((String)args[i], locale);
			}			
		}
		message = ResourceManager.formatString(messageTag, args, locale);
		}
		return message;
	}
	
	// Gathers the messages of all unsuccessful results, one per line.
	public static String getMessages(AssociationActionResult[] action_results, Locale locale) {
		StringBuffer sb = new StringBuffer();
		// Neither the array nor its entries may be null. Successful results contribute nothing, so
		// an all-success array gives "".
		int action_results_count = action_results.length;
		
		for (int action_results_index = 0; action_results_index < action_results_count; action_results_index++) {
			AssociationActionResult action_result = action_results[action_results_index];
			if (!action_result.wasSuccessful()) {
				sb.append(action_result.getMessage(locale)).append("\n");
			}
		}
		
		return sb.toString();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Action Results\n    Status Code: ").append(statusCode).append('\n');
		// Builds the full message, so it resolves resources and replaces format arguments just as
		// getMessage does.
		sb.append("    Messages: \n").append(getMessage(LocaleManager.getApplicationLocale())).append('\n');	
		return sb.toString();
	}
}
