/*
 * Builds and runs a topology search for the models whose class attribute equals 5 and whose name
 * matches a service name, ignoring case, within a single domain. The results are delivered to a
 * ServiceSearchUtilityListener as rows keyed by model handle. A caller first gets an instance from
 * createSearch, which returns null when it cannot build one, and then calls runSearch. Each result
 * event leads to one listener call, and each call passes back the caller's cbRef.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.topo.client.search.ClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.DefaultSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.PromptSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchListener;
import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

// This utility is a helpful wrapper of the search manager.
public class ServiceSearchUtility {

	private ClientSearchManager sm;
	private String searchName;
	private SearchConfig searchConfig;
	private List<Integer> attrIDs;
	private ServiceSearchUtilityListener listener;
	private Object cbRef;

	/**
	 * Only a rule that is a DynamicGroup can be searched; the group name is used as the service
	 * name and the node's domain as the boundary. Any other rule, including null, gives null.
	 */
	public static ServiceSearchUtility createSearch(ApplicationContext appContext, RuleNode ruleNode, List<Integer> attrIDs, ServiceSearchUtilityListener listener, Object cbRef) {
		ServiceDiscoveryRule rule = (ServiceDiscoveryRule) ruleNode.getRule();
		if (false == rule instanceof DynamicGroup) {
			return null;
		}
		DynamicGroup group = (DynamicGroup)rule;
		return createSearch(appContext, group.getGroupName(), ruleNode.getDomain(), attrIDs, listener, cbRef);
	}
	public static ServiceSearchUtility createSearch(ApplicationContext appContext, String serviceName,
						long domainID, List<Integer> attrIDs, ServiceSearchUtilityListener listener, Object cbRef) {
		ServiceSearchUtility searchUtil = null;
		try {
			// When appContext is null, a new ClientApplicationContext("sam") is used for the
			// search-manager lookup. Any exception during setup is logged, and the method then
			// returns null instead of throwing.
			ClientSearchManager sm =
				(ClientSearchManager) ContextFactory.getContextObject("com.rendato.ClientSearchManager", "global",
					null != appContext ? appContext : new ClientApplicationContext("sam"));
			String searchXML = makeSearchXML(serviceName);
			// A fresh CsUniqueID string gives each search configuration its own identifier.
			SearchConfig searchConfig = new SearchConfig("topo", new CsUniqueID().toString(), true);
			searchConfig.setLabelTag("SDEditor Service CI");
			searchConfig.setSearchCriteriaXML(searchXML);
			searchConfig.setDataInclusion(1);
			// With no boundary prompt, promptForInput is not expected to be called, and the
			// listener asserts on that.
			searchConfig.setRequiresBoundryPrompt(false);
			// The boundary is the single domain passed in.
			long[] domainIDs = {domainID};
			searchConfig.setBoundry(domainIDs);
			searchUtil = new ServiceSearchUtility(sm, serviceName, searchConfig, attrIDs, listener, cbRef);
		} catch (Exception ex) {
			ErrorLog.log("Failed to locate ClientSearchManager. " + ex.getMessage());
		}
		return searchUtil;
	}
	// define the topo search for the service name:
	private static String makeSearchXML(String serviceName) {
		String xmlString = null;
		AttributeFilterLogicalNode filterRoot = new AttributeFilterLogicalNode("and");
		List<AttributeFilterNode> nodeList = filterRoot.getFilterNodeList();
		// model class attribute must match the service class
		nodeList.add(new AttributeFilterAttrNode(AttributeID.MODEL_CLASS, String.valueOf(5),
			AttributeFilterInputWidget.TYPE_EQUALS.getName()));
		// name attribute must match the service name, ignoring case
		nodeList.add(new AttributeFilterAttrNode(AttributeID.MODEL_NAME, serviceName,
			AttributeFilterInputWidget.TYPE_EQUALS.getName() + "-ignore-case"));
		// The XML takes the form search-criteria > filtered-models > the "and" filter, followed by
		// an empty monitored-objects-only element, written raw with a one-space indent.
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent(" "));
		AttributeFilterParserContext parseContext = new AttributeFilterParserContext();
		Element filterElem = filterRoot.toXML(parseContext);
		Element srch = new Element("search-criteria");
		Element filt = new Element("filtered-models");
		filt.addContent(filterElem);
		srch.addContent(filt);
		srch.addContent(new Element("monitored-objects-only"));
		xmlString = outputter.outputString(srch);
		return xmlString;
	}
	private ServiceSearchUtility(ClientSearchManager sm, String searchName,
			SearchConfig searchConfig, List<Integer> attrIDs, ServiceSearchUtilityListener listener, Object cbRef) {
		this.sm = sm;
		this.searchName = searchName;
		this.searchConfig = searchConfig;
		this.attrIDs = attrIDs;
		this.listener = listener;
		this.cbRef = cbRef;
	}
	public double runSearch() {
		// attrIDs is passed to both the search and the row builder, so each row holds exactly the
		// requested attributes.
		double searchHandle = sm.initiateSearch(searchConfig, new SearchListener() {
			@Override
			public void searchDataUpdated(SearchDataEvent event, boolean maxReached) {
				//-- don't think we care about maxReached in this context
				searchDataUpdated(event);
			}
			@Override
			public void searchDataUpdated(SearchDataEvent event) {
				// Any other event type returns silently, without calling the listener.
				if (false == event instanceof DefaultSearchDataEvent) {
					return;
				}
				List<ObjRowList<CsModelHandle>> rowList = new ArrayList<ObjRowList<CsModelHandle>>();
				try {
					List<CsModelHandle> modellist = event.getModelList();
					for (int i = 0; i < modellist.size(); i++) {
						Object resObj = modellist.get(i);
						// Entries that are not SearchResultData are skipped, so the row count can
						// be lower than modellist.size().
						if (false != resObj instanceof SearchResultData) {
							SearchResultData srData = (SearchResultData)resObj;
							ObjectRowList<CsModelHandle> orl = new ObjectRowList<CsModelHandle>(attrIDs.size());
							// model handle attribute
							Long mid = (Long) srData.get(AttributeID.MODEL_ID);
							// A missing handle value throws here. The catch below logs it and
							// reports FAILURE.
							orl.setRowIdentifier(new CsModelHandle(mid.longValue()));
							// Values are appended in attrIDs order, so column i holds attribute
							// attrIDs.get(i). TextPanel, for example, reads MODEL_NAME at index 0.
							for (Integer attrID : attrIDs) {
								orl.append(((SearchResultData) resObj).get(attrID));
							}
							rowList.add(orl);
						}
					}
				} catch (Exception ex) {
					ErrorLog.log("event.getModelList failed. " + ex.getMessage());
					// Any exception while building rows discards those already built and reports
					// FAILURE with null rows.
					listener.searchDataUpdated(ServiceSearchUtilityListener.RESULT.FAILURE, searchName, null, cbRef);
					return;
				}
				// Reports SUCCESS with all rows built.
				listener.searchDataUpdated(ServiceSearchUtilityListener.RESULT.SUCCESS, searchName, rowList, cbRef);
			}
			@Override
			public void promptForInput(PromptSearchDataEvent event) {
				//-- don't think any prompt will occur unless mcb is used
				assert(false);
			}
			@Override
			public void dataError(String errorStatus) {
				// The error text is not passed on; the listener only sees FAILURE with null rows.
				listener.searchDataUpdated(ServiceSearchUtilityListener.RESULT.FAILURE, searchName, null, cbRef);
			}
		}, attrIDs);
		// The handle returned is the one from initiateSearch.
		return searchHandle;
	}
}
