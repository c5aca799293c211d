/*
 * Back-end purgable model that keeps the text after the first "@" of its context name as its ID
 * and adds it to the inherited log prefix.
 */
package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;

public abstract class AbstractBackEndIDDataModel extends AbstractPurgableBackEndDataModel {

	protected String uniqueID = null;

    public static final String SEPARATOR = "@";
    
	/**
	 * For an id with no "@", indexOf returns -1, so the whole id becomes uniqueID.
	 */
	public AbstractBackEndIDDataModel(ApplicationContext context, String id) throws ContextException {
    	super(context, id);
		// format of context name is: AttributeScopeX@uniqueID
		uniqueID = id.substring(id.indexOf(SEPARATOR) + 1);
		// Appends to the class-name prefix that super() set, so "Scope@42" gives a prefix like
		// "ClassName@42 - ".
		logID += SEPARATOR + uniqueID + " - ";
	}


    public String getIDName() {
		return uniqueID;
	}


}
