package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.common.repository.MTypeWriteRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelWriteRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionRequest;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;
import com.rendato.util.MutableInt;
import com.rendato.util.net.http.HttpConnection;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static convenience methods that wrap web services calls to do things on
 * remote models, for example to perform an action on a model.
 * 
 * When a request fails, the returned results object carries an error message
 * in its errorMsg field describing what happened.
 */
public class ModelAPI {

	/**
	 * Convenience method to perform an action on a single model.
	 * 
	 * @param mh
	 *            the model handle.
	 * @param actionID
	 *            the ID of the action to perform as defined in the modeltype of
	 *            the model.
	 * @param parameters
	 *            a List of Attribute which represent the parameters to the
	 *            action. Pass null if no parameters are required.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults doAction(CsModelHandle mh, int actionID,
			List parameters) {
		// Passing null for the connection leaves the session lookup to HttpUtils.getObject.
		return doAction(mh, actionID, parameters, null);
	}

	/**
	 * Convenience method to perform an action on a single model.
	 * 
	 * @param mh
	 *            the model handle.
	 * @param actionID
	 *            the ID of the action to perform as defined in the modeltype of
	 *            the model.
	 * @param parameters
	 *            a List of Attribute which represent the parameters to the
	 *            action. Pass null if no parameters are required.
	 * @param connection
	 *            The previous connection to check on session information
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults doAction(CsModelHandle mh, int actionID,
			List<Attribute> parameters, HttpConnection connection) {
		// The single handle goes through the list overload, so the entry at index 0 of the
		// returned list is the result for this model.
		List mhList = new ArrayList(1);
		mhList.add(mh);
		ModelActionResultsList results = doAction(mhList, actionID, parameters,
				connection);
		ModelActionResults ret = results.get(0);
		// A null first entry is replaced by a new result that carries the list-level errorMsg, so
		// this method never returns null.
		if (ret == null) {
			ret = new ModelActionResults<Attribute>();
			ret.errorMsg = results.errorMsg;
		}
		return ret;
	}

	/**
	 * Perform an action on a list of models.
	 * 
	 * @param mhList
	 *            the list of model handles.
	 * @param actionID
	 *            the ID of the action to perform as defined in the modeltype of
	 *            the model.
	 * @param paramList
	 *            a List of Attributes which represent the parameters to the
	 *            action. Pass null if no parameters are required.
	 * @return ModelActionResultsList; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResultsList doAction(List<CsModelHandle> mhList,
			int actionID, List<Attribute> paramList) {
		return doAction(mhList, actionID, paramList, null);
	}

	/**
	 * Perform an action on a list of models.
	 * 
	 * @param mhList
	 *            the list of model handles.
	 * @param actionID
	 *            the ID of the action to perform as defined in the modeltype of
	 *            the model.
	 * @param paramList
	 *            a List of Attributes which represent the parameters to the
	 *            action. Pass null if no parameters are required.
	 * @param connection
	 *            The previous connection to check on session information
	 * @return ModelActionResultsList; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResultsList doAction(List<CsModelHandle> mhList,
			int actionID, List<Attribute> paramList, HttpConnection connection) {
		// Every path assigns actionResults: the server object, a new one built from status, or a
		// new one built from any Throwable. The method never throws and never returns null.
		ModelActionResultsList actionResults = null;
		try {
			// status goes to getObject and is only read through getErrorText when no object comes
			// back.
			MutableInt status = new MutableInt(0);
			String requestUrl = "topo/doAction";
			ModelActionRequest requestInfo = new ModelActionRequest(actionID,
					mhList, paramList);
			actionResults = (ModelActionResultsList) HttpUtils.getObject(
					requestUrl, requestInfo, status, connection);
			if (actionResults == null) {
				actionResults = new ModelActionResultsList();
				actionResults.errorMsg = HttpUtils.getErrorText(status);
			}
		} catch (Throwable e) {
			actionResults = new ModelActionResultsList();
			actionResults.errorMsg = HttpUtils.getExceptionText(e);
		}
		return actionResults;

	}

	/**
	 * Write the values of multiple attributes owned by a table in a model. This
	 * method does a single server trip to write all attributes.
	 * 
	 * @param mh
	 *            the model handle.
	 * @param attrValList
	 *            a list of the values to write, starting with the values for
	 *            the first row.
	 * @param rowOidList
	 *            a list of Strings containing the OID string of each table
	 *            row to write.
	 * @param privAppScope
	 *            the application scope for writing under, null for no scoping.
	 * @param privName
	 *            the privilege name for writing under. Only sent when
	 *            privAppScope is not null.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults writeAttrTable(CsModelHandle mh,
			List attrValList, List rowOidList, String privAppScope,
			String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			// Here the handle goes into the query through its string form, while write() sends the
			// domain and model IDs separately in hex.
			String request = "topo/tablewrite?mh=" + mh;
			// privname is appended only together with privscope. A non-null privName is dropped
			// when privAppScope is null.
			if (privAppScope != null) {
				request += "&privscope=" + privAppScope + "&privname="
						+ privName;
			}
			// The body is a two-element list: index 0 holds the values and index 1 holds the row
			// OIDs.
			ArrayList list = new ArrayList(2);
			list.add(attrValList);
			list.add(rowOidList);
			results = (ModelActionResults) HttpUtils.getObject(request, list,
					status);
			if (results == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Write attribute values for multiple models.
	 * 
	 * @param writeReq
	 *            array of ModelWriteRequests. This allows the caller to write
	 *            different values to different models.
	 * @param privAppScope
	 *            the application scope for writing under, null for no scoping.
	 * @param privName
	 *            the privilege name for writing under. Only sent when
	 *            privAppScope is not null.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults writeModels(ModelWriteRequest[] writeReq,
			String privAppScope, String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writemodels";
			// The query starts with '?' because the base path has none. As in writeAttrTable,
			// privname is sent only when privAppScope is non-null.
			if (privAppScope != null) {
				request += "?privscope=" + privAppScope + "&privname="
						+ privName;
			}
			results = (ModelActionResults) HttpUtils.getObject(request,
					writeReq, status);
			if (results == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Write attribute values for multiple models.
	 * 
	 * @param mhList
	 *            List of CsModelHandles to write to.
	 * @param attributeValueList
	 *            List of attribute values to write.
	 * @param privAppScope
	 *            the application scope for writing under, null for no scoping.
	 * @param privName
	 *            the privilege name for writing under. Only sent when
	 *            privAppScope is not null.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults writeModels(List mhList,
			List attributeValueList, String privAppScope, String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writemodels";
			if (privAppScope != null) {
				request += "?privscope=" + privAppScope + "&privname="
						+ privName;
			}
			// The body is a two-element list: index 0 holds the handles and index 1 holds the
			// values written to each of them.
			List paramList = new ArrayList();
			paramList.add(mhList);
			paramList.add(attributeValueList);
			results = (ModelActionResults) HttpUtils.getObject(request,
					paramList, status);
			if (results == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Write the value of an attribute in a model.
	 * 
	 * @param mh
	 *            the model handle.
	 * @param attrID
	 *            the attribute ID.
	 * @param value
	 *            the value to write.
	 * @param privAppScope
	 *            the application scope for writing under, null for no scoping.
	 * @param privName
	 *            the privilege name for writing under, null for no scoping.
	 * @return ModelActionResults of the write.
	 */
	public static ModelActionResults write(CsModelHandle mh, int attrID,
			Object value, String privAppScope, String privName) {
		// The one attribute is wrapped in a list so the multi-attribute write does the request.
		List attributeValueList = Collections
				.singletonList(new Attribute(attrID, value));
		ModelActionResults modelActionResults = write(mh, attributeValueList,
				privAppScope, privName);

		return modelActionResults;
	}

	/**
	 * Write the values of multiple attributes in a model.
	 * 
	 * @param mh
	 *            the model handle.
	 * @param attributeValueList
	 *            the list of attribute values.
	 * @param privAppScope
	 *            the application scope for writing under, null for no scoping.
	 * @param privName
	 *            the privilege name for writing under, null for no scoping.
	 * @return ModelActionResults for the model; on an error check errorMsg of
	 *         the returned ModelActionResults for the cause.
	 */
	public static ModelActionResults write(CsModelHandle mh,
			List attributeValueList, String privAppScope, String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			// Both IDs are sent in hex with a 0x prefix. For example, domain ID 1 and model ID 255
			// give "domainID=0x1&modelID=0xff".
			String request = "topo/modelwrite?domainID=0x"
					+ Long.toHexString(mh.getModelDomainID()) + "&modelID=0x"
					+ Long.toHexString(mh.getModelID());
			// Unlike writeModels, scope and name are each sent on their own, whenever they are
			// non-null. The base already holds '?', so both use '&'.
			if (privAppScope != null) {
				request += "&privscope=" + privAppScope;
			}
			if (privName != null) {
				request += "&privname=" + privName;
			}
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, attributeValueList, status);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				// Only the first entry of the server's results is returned, as the result for this
				// single model.
				results = (ModelActionResults) totalResults.get(0);
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Write type information for multiple model types.
	 * 
	 * @param writeReq
	 *            array of MTypeWriteRequests.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults writeModelTypes(
			MTypeWriteRequest[] writeReq) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writemtypes";
			results = (ModelActionResults) HttpUtils.getObject(request,
					writeReq, status);
			if (results == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Convenience method to destroy a single model.
	 * 
	 * @param mh
	 *            the handle of the model to destroy.
	 * @param privAppScope
	 *            the application scope for the destroy, null for no scoping.
	 * @param privName
	 *            the privilege name for scope, null for no scoping.
	 * @return the first entry of the results if there is one, otherwise the
	 *         results of the destroy call itself.
	 */
	public static ModelActionResults destroy(CsModelHandle mh,
			String privAppScope, String privName) {
		// When the results are empty, the whole object is returned instead. On a failure that
		// object carries the errorMsg.
		ModelActionResults results = destroy(Collections.singletonList(mh),
				privAppScope, privName);
		if (results.size() > 0) {
			results = (ModelActionResults) results.get(0);
		}
		return results;
	}

	/**
	 * Destroy the models on the server side.
	 * 
	 * @param mhList
	 *            the list of model handles.
	 * @param privAppScope
	 *            the application scope for the destroy, null for no scoping.
	 * @param privName
	 *            the privilege name for scope, null for no scoping.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults destroy(List mhList, String privAppScope,
			String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/modeldestroy";
			// added records whether '?' has been used, so privname gets '&' or '?'. Scope only
			// gives "?privscope=S", name only gives "?privname=N", and both give
			// "?privscope=S&privname=N".
			boolean added = false;
			if (privAppScope != null) {
				added = true;
				request += "?privscope=" + privAppScope;
			}
			if (privName != null) {
				String append = (added) ? "&" : "?";
				request += append + "privname=" + privName;
			}
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, mhList, status);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Convenience method to create a single model. See create method for more
	 * details.
	 * 
	 * @param request
	 *            the details of the model to create.
	 * @param privAppScope
	 *            the application scope for the create, null for no scoping.
	 * 
	 * @param privName
	 *            the privilege name for scope, null for no scoping.
	 * @return the first entry of the results if there is one, otherwise the
	 *         results of the create call itself.
	 */
	public static ModelActionResults create(ModelCreateRequest request,
			String privAppScope, String privName) {
		// When the results are empty, the whole object is returned instead. On a failure that
		// object carries the errorMsg.
		ModelActionResults results = create(Collections.singletonList(request),
				privAppScope, privName);
		if (results.size() > 0) {
			results = (ModelActionResults) results.get(0);
		}
		return results;
	}

	/**
	 * Create a list of models with parameters.
	 * 
	 * @param requestList
	 *            A list of ModelCreateRequest objects each object defining the
	 *            parameters of the model to be created.
	 * @param privAppScope
	 *            the application scope for the create, null for no scoping.
	 * @param privName
	 *            the privilege name for scope, null for no scoping.
	 * @return ModelActionResults; on an error its errorMsg holds the cause.
	 */
	public static ModelActionResults create(List requestList,
			String privAppScope, String privName) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/modelcreate";
			// added picks the separator for privname, just as in destroy(List, ...).
			boolean added = false;
			if (privAppScope != null) {
				added = true;
				request += "?privscope=" + privAppScope;
			}
			if (privName != null) {
				String append = (added) ? "&" : "?";
				request += append + "privname=" + privName;
			}
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, requestList, status);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Convenience method to create an event on a model.
	 * 
	 * @param mh
	 *            the model handle the event is created on.
	 * @param eventID
	 *            the event ID.
	 * @param attrList
	 *            list of attribute objects with id and value pairs that the
	 *            event processor on the server will need. Null is sent as an
	 *            empty list.
	 */
	public static ModelActionResults createEvent(CsModelHandle mh, int eventID,
			List<Attribute> attrList) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/createEvent?";
			String mhURL = mh.toURLString();
			// The handle goes in its URL form and the event ID in hex. For example, eventID 65536
			// gives "eventID=0x10000".
			request += "mh=" + mhURL + "&eventID=0x"
					+ Integer.toHexString(eventID);
			// A null list is replaced by an empty one, so a list is always sent as the body.
			attrList = (attrList == null) ? new ArrayList<Attribute>() : attrList;
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, attrList, status, true);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Writes UserGroup and corresponding customer associations. This information
	 * is used for fine-grained security controls.
	 * 
	 * @param mh
	 *            Model handle to customer associated with user group
	 * @param groupName
	 *            User group name to which customer belongs
	 * @param deleteFlag
	 *            Determines if mh is to be deleted from user group
	 */
	public static ModelActionResults writeUserGroupSecurityAssignment(
			CsModelHandle mh, String groupName, boolean deleteFlag) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writeUserGroupSecurityAssignment?";
			String mhURL = mh.toURLString();
			request += "mh=" + mhURL + "&groupName=" + groupName
					+ "&deleteFlag=" + Boolean.toString(deleteFlag);
			// No body is sent; all inputs travel in the query string, and deleteFlag goes as
			// "true" or "false".
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, null, status, false);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Writes UserGroup and corresponding user associations. This information is
	 * used for fine-grained security controls.
	 * 
	 * @param user
	 *            Username to associate with the user group
	 * @param groupName
	 *            User group name
	 * @param deleteFlag
	 *            Determines if user is to be deleted from user group
	 */
	public static ModelActionResults writeUserSecurityAssignment(String user,
			String groupName, boolean deleteFlag) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writeUserSecurityAssignment?";
			request += "user=" + URLEncoder.encode(user, "UTF-8")
					+ "&groupName=" + groupName
					+ "&deleteFlag=" + Boolean.toString(deleteFlag);
			// No body is sent; user, group and deleteFlag all travel in the query string.
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, null, status, false);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

	/**
	 * Update specified user group with set access rights for fine-grained
	 * security
	 */
	public static ModelActionResults writeUserGroupSecurity(String groupName,
			boolean serviceAdminFlag, boolean customerAdminFlag,
			boolean alertQueueAdminFlag, boolean deleteFlag) {
		ModelActionResults results = null;
		try {
			MutableInt status = new MutableInt(0);
			String request = "topo/writeUserGroupSecurity?";
			// Each flag is sent as the text "true" or "false".
			request += "groupName=" + groupName + "&serviceAdminFlag="
					+ Boolean.toString(serviceAdminFlag)
					+ "&customerAdminFlag="
					+ Boolean.toString(customerAdminFlag)
					+ "&alertQueueAdminFlag="
					+ Boolean.toString(alertQueueAdminFlag) + "&deleteFlag="
					+ Boolean.toString(deleteFlag);
			ModelActionResults totalResults = (ModelActionResults) HttpUtils
					.getObject(request, null, status, false);
			if (totalResults == null) {
				results = new ModelActionResults();
				results.errorMsg = HttpUtils.getErrorText(status);
			} else {
				results = totalResults;
			}
		} catch (Throwable e) {
			results = new ModelActionResults();
			results.errorMsg = HttpUtils.getExceptionText(e);
		}
		return results;
	}

}
