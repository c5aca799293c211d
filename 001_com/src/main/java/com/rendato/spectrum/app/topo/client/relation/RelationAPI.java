package com.rendato.spectrum.app.topo.client.relation;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.AssociationActionResult;
import com.rendato.util.MutableInt;

import java.util.Collections;
import java.util.List;

/** This class provides methods to communicate relation requests to the
  * server.
  */

public class RelationAPI
{
    /** Method to dissociate two managed objects.
	*<P>
	* NOTE: A null app scope or privilege name is left out of the request.
    */
    public static AssociationActionResult destroy(Association assoc, String privAppScope, String privName)
			throws Throwable
	{
		// When per-item results exist, the first one is returned. Otherwise the composite result
		// is returned.
		AssociationActionResult results = destroy(Collections.singletonList(assoc), privAppScope, privName);
		if (results.errorList.size() > 0)
			results = (AssociationActionResult)results.errorList.get(0);
		return results;
	}

    /** Method to dissociate two or more managed objects.  This call directly
	 * sends the server a request to destroy the associations.
	 *<P>
	 * NOTE: A null app scope or privilege name is left out of the request.
	 */
    public static AssociationActionResult destroy(List assocList, String privAppScope, String privName)
			throws Throwable
    {
		// Failures are returned as a transport-error result instead of being thrown from the
		// request.
		AssociationActionResult results = null;

		try
		{
			MutableInt status = new MutableInt(0);
			String request = "topo/assocdestroy";
			boolean added = false;
			// privscope always comes first, and privname uses "&" only when privscope was added.
			// For example, with scope A and name B the request is
			// "topo/assocdestroy?privscope=A&privname=B", and with only B it is
			// "topo/assocdestroy?privname=B".
			if (privAppScope != null)
			{
				added = true;
				request += "?privscope=" + privAppScope;
			}
			if (privName != null)
			{
				String append = added ? "&" : "?";
				request += append + "privname=" + privName;
			}
			AssociationActionResult totalResults = (AssociationActionResult)HttpUtils.getObject(request, assocList, status);
			// A null reply means the HTTP call failed, and the error text is taken from status.
			if (totalResults == null)
		        results = AssociationActionResult.createHttpTransport(HttpUtils.getErrorText(status));
			else
				results = totalResults;

		}
		catch (Throwable e)
		{
	        results = AssociationActionResult.createHttpTransport(HttpUtils.getExceptionText(e));
		}
		return results;
    }

    /** Method to associate two managed objects.
	*/
	public static AssociationActionResult create(Association assoc, String privAppScope, String privName)
			throws Throwable
	{
		// When per-item results exist, the first one is returned. Otherwise the composite result
		// is returned.
		AssociationActionResult results = create(Collections.singletonList(assoc), privAppScope, privName);
		if (results.errorList.size() > 0)
			results = (AssociationActionResult)results.errorList.get(0);
		return results;
	}

    /** Method to associate two or more managed objects.  This call directly
	 * sends the server a request to create the associations.
	 *<P>
	 * NOTE: A null app scope or privilege name is left out of the request.
	 * @param requestList the list of Association objects to associate.
	 */
    public static AssociationActionResult create(List requestList, String privAppScope, String privName)
		throws Throwable
    {
		AssociationActionResult results = null;

		try
		{
			MutableInt status = new MutableInt(0);
			String request = "topo/assoccreate";
			boolean added = false;
			// The query is built the same way as in destroy: privscope first, then privname joined
			// with "&" or "?".
			if (privAppScope != null)
			{
				added = true;
				request += "?privscope=" + privAppScope;
			}
			if (privName != null)
			{
				String append = added ? "&" : "?";
				request += append + "privname=" + privName;
			}
			AssociationActionResult totalResults = (AssociationActionResult)HttpUtils.getObject(request, requestList, status);
			if (totalResults == null)
		        results = AssociationActionResult.createHttpTransport(HttpUtils.getErrorText(status));
			else
				results = totalResults;

		}
		catch (Throwable e)
		{
	        results = AssociationActionResult.createHttpTransport(HttpUtils.getExceptionText(e));
		}
		return results;
	}

    /** Method to write one or more managed objects to the network.  This call directly
	* sends the server a request to write the associations.
	 *<P>
	 * NOTE: A null app scope or privilege name is left out of the request.
	 * @param requestList the list of Association objects to write to the network.
	 */
     public static AssociationActionResult write(List requestList, String privAppScope, String privName)
		throws Throwable
    {
		AssociationActionResult results = null;

		try
		{
			MutableInt status = new MutableInt(0);
			String request = "topo/assocwrite";
			boolean added = false;
			// The query is built the same way as in destroy: privscope first, then privname joined
			// with "&" or "?".
			if (privAppScope != null)
			{
				added = true;
				request += "?privscope=" + privAppScope;
			}
			if (privName != null)
			{
				String append = added ? "&" : "?";
				request += append + "privname=" + privName;
			}
			AssociationActionResult totalResults = (AssociationActionResult)HttpUtils.getObject(request, requestList, status);
			if (totalResults == null)
		        results = AssociationActionResult.createHttpTransport(HttpUtils.getErrorText(status));
			else
				results = totalResults;

		}
		catch (Throwable e)
		{
	        results = AssociationActionResult.createHttpTransport(HttpUtils.getExceptionText(e));
		}
		return results;
	}
}
