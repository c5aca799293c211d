package com.rendato.spectrum.app.util.common;

import java.util.ArrayList;

/**
 * A list of ModelActionResults.
 * 
 */
public class ModelActionResultsList extends ArrayList<ModelActionResults>
{
	/**
	 * errorMsg is separate from each entry's own errorMsg.
	 */
	private static final long serialVersionUID = 1L;

	
	/** This member contains the error message if any. */
	public String errorMsg;
}
