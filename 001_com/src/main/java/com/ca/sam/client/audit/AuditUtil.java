package com.ca.sam.client.audit;

import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchConfigManager;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.topo.client.search.SearchTreeNode;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.DefaultRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.global.CsUniqueID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class hosts utility related to Audit Logging.
 */
public class AuditUtil 
{
	/**
	 * For different VIEW_TYPES, specify a max limit as well as a preference tag.
	 * Pass the VIEW_TYPE to createAuditSearchContext() to define the limit.
	 */
    public enum VIEW_TYPE {
    	/**
    	 * maxSize is passed with prefTag to PreferenceManager.getInteger as the default. For
    	 * example, an unset SUB_VIEW preference gives a limit of 50.
    	 */
    	FULL_VIEW(5000, "audit_search_result_limit_full"),
    	SUB_VIEW(50, "audit_search_result_limit_sub");
    	
    	int maxSize;
    	String prefTag;
    	 
    	VIEW_TYPE(int maxSize, String prefTag)
    	{
    		this.maxSize = maxSize;
    		this.prefTag = prefTag;
    	}

		public int getMaxSize() {
			return maxSize;
		}

		public String getPrefTag() {
			return prefTag;
		}
    }
    
	/**
	 * Not instantiable; the class holds only static helpers.
	 */
	private AuditUtil() {}
	
	/**
	 * Create an SearchTabRenderContext for displaying audit information (views full or sub).
	 * @param appContext 
	 * @param itemMH - the model handle the audits are based on
	 * @param viewType - the type of view (full or sub)
	 * @param auditTypes audit types to filter. 
	 * @return SearchTabRenderContext for rendering audit search results
	 * @throws ContextException
	 */
	public static SearchTabRenderContext createAuditSearchContext( 
			ApplicationContext appContext, 
			CsModelHandle itemMH, 
			VIEW_TYPE viewType,
			Integer...auditTypes)
	throws ContextException
	{
		// convert the varargs to a list
		List<Integer> auditTypeList = null == auditTypes ? new ArrayList<Integer>() : Arrays.asList(auditTypes);
		// A null array gives an empty list, which filters on the model alone. Arrays.asList
		// returns a fixed-size list, so it must not be added to.
		return createAuditSearchContext(appContext, itemMH, viewType, auditTypeList );
	}
	
	/**
	 * Create an SearchTabRenderContext for displaying audit information (views full or sub).
	 * @param appContext 
	 * @param itemMH - the model handle the audits are based on
	 * @param viewType - the type of view (full or sub)
	 * @param auditTypeList audit types to filter. 
	 * @return SearchTabRenderContext for rendering audit search results
	 * @throws ContextException
	 */
	public static SearchTabRenderContext createAuditSearchContext( 
			ApplicationContext appContext, 
			CsModelHandle itemMH, 
			VIEW_TYPE viewType,
			List<Integer> auditTypeList)
	throws ContextException
	{
		// If recieved null for viewType, default it
		if ( null == viewType ) {
			// A null viewType falls back to SUB_VIEW and its default of 50 results.
			viewType = VIEW_TYPE.SUB_VIEW;
		}

        PreferenceManager prefManager = (PreferenceManager)ContextFactory.getContextObject( 
        		"com.rendato.PreferenceManager", "global", appContext );

        // The later afNodes.get(0) cannot fail, because createAuditFilterNodeList always returns
        // exactly one node.
        Integer maxResults = prefManager.getInteger(
        		"audit", 
        		viewType.getPrefTag(), 
        		viewType.getMaxSize() );
        
		// build the filter nodes
		List<AttributeFilterNode> afNodes = createAuditFilterNodeList(itemMH, auditTypeList);
		
		// Create attr filter context from the nodes
		AttributeFilterEvaluationContext filterContext = createAuditFilterEvalContext(afNodes, itemMH, AttributeID.MODEL_ID);

		// Create a render context based on the attr filter context
		DefaultRenderContext rc = new DefaultRenderContext(filterContext, appContext);
		
		// Create searchConfig
		return createAuditSearchContext( appContext, rc, itemMH.getModelDomainID(), afNodes.get(0), maxResults.intValue() );
	}
	
	/**
	 * Build up a search XML to pass to a search manager.
	 * Other search parameters that are of the defaults for audits include:
	 * 		- tableName  {@link  AuditResultsPanel#AUDIT_RESULTS_TABLE_NAME}
	 * 		- search domains (boundaries) (set to the domain ID passed in)
	 * 
	 * @param appContext Application context
	 * @param rndContext render context - holds the model that is being audited
	 * @param domainID the domain ID any search competed in.
	 * @param afNode	the filter nodes to hold the search
	 * @param maxResults	the maximum number of results to return
	 * @return A rendering context for the search tab.
	 * @throws ContextException
	 */
	public static SearchTabRenderContext createAuditSearchContext(
			ApplicationContext appContext,
			RenderContext rndContext,
			long domainID,
			AttributeFilterNode afNode,
			int maxResults )
	throws ContextException
	{
		// The criteria XML nests the filter as search-criteria > filtered-audit > the node's own
		// XML.
		AttributeFilterParserContext parseContext = new AttributeFilterParserContext();

		// Create search-criteria XML
		Element root = new Element("search-criteria");
		Element fm = new Element("filtered-audit");
		fm.addContent(afNode.toXML(parseContext));
		root.addContent(fm);

		// get the XML string
		XMLOutputter outputter = new XMLOutputter(Format.getRawFormat().setIndent(" "));
		String strCritXML = outputter.outputString(root);

		/* Configure the search
		 * 		a) The reference node - what to start the search from
		 *		b) Max Results
		 *		c) user criteria XML  */		

		// Get a searchConfig Object from a manager
	    SearchConfigManager searchConfigMgr = (SearchConfigManager)ContextFactory.getContextObject(
	            SearchConfigManager.generateContextName("audit"), "global", appContext);
	    // Each call gets a new criteria ID from CsUniqueID.
	    String criteriaID = new CsUniqueID().toString();
		String title = "";
	    SearchConfig config = new SearchConfig("audit", criteriaID, true);
		config.setTableConfig(AuditResultsPanel.AUDIT_RESULTS_TABLE_NAME);
		config.setMaxResults(maxResults);
		config.setLabelTag(title);
		config.setSearchCriteriaXML(strCritXML);
		// The search is bounded to the single domain passed in.
		config.setBoundry( new long[] { domainID } );
		config.setInputDataReady(true);
		
		// Create a search tree node, which is required for executing the search
		SearchTreeNode treeNode = new SearchTreeNode(title, config, searchConfigMgr.getAttrColumnMap());
		
		// Create the search tab rendering context
		SearchTabRenderContext searchTabRenderContext = new SearchTabRenderContext(appContext);
		searchTabRenderContext.setContext(treeNode);
		
		// Set the source context
		searchTabRenderContext.setSourceRenderContext(rndContext);
		
		return searchTabRenderContext;

	}

	/**
	 * Create an AttributeFilterEvaluationContext based on audit log entries.
	 * 
	 * @param afNodeList a list of AttributeFilterNodes that lead to a query on the audit log
	 * @param mh the modelHandle whose audit entries are being queried.
	 * @param attrID an additional attribute to add to the column map
	 * @return an AttributeFilterEvaluationContext based on auditlog entries. Any
	 * renderers, search executors should not have problems displaying this results/rendering.
	 */
	public static AttributeFilterEvaluationContext createAuditFilterEvalContext(List<AttributeFilterNode> afNodeList, CsModelHandle mh, int attrID)
	{
		// Create an AttrMap
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.add(AttributeID.DOMAIN_ID);
		acm.add(attrID );
		
		// Create a model from a model handle
		Model model = new Model( mh, acm );
		
		// override fields in an audit log entry
		model.setValueByAttrID(AttributeID.DOMAIN_ID, mh.getModelDomainID());
		// The only caller here passes 76202 as attrID, so both values set here have columns in
		// acm.
		model.setValueByAttrID(AttributeID.MODEL_ID, mh.getModelID() );
		
		// Create an AttributeFilterContext
		AttributeFilterEvaluationContext filterContext = new AttributeFilterEvaluationContext();
		filterContext.setAttrColumnMap(acm);
		filterContext.setObjList(model);
		// any indexing, labeling is not set on this line
		filterContext.setValue(afNodeList);
		
		return filterContext;
	}

	/**
	 * Generates a List of AttributeFilterNodes that leads to a query on the audit log.
	 * @param mh modelhandle
	 * @param typeList
	 * @return the list of AttributeFilterNodes
	 */
	public static List<AttributeFilterNode> createAuditFilterNodeList(CsModelHandle mh, List<Integer> typeList)
	{

		// Generate a list of filter nodes
		List<AttributeFilterNode> afNodeList = new ArrayList<AttributeFilterNode>();

		// generate a node that filters on the ID of the model
		AttributeFilterNode attrNode = new AttributeFilterAttrNode(
				AttributeID.AUDIT_INTERNAL_ID, 
				Long.toString( mh.getModelID() ), 
				"equals");
		
		// The result always holds exactly one node. It is the model-ID match alone when typeList
		// is null or empty. Otherwise it is (ID equals model) AND (type = t1 OR type = t2 ...).
		// For example, types [0] give ID AND (type = 0).
		AttributeFilterNode afNode;
		if ( null == typeList || typeList.size() < 1)
		{
			// nothing to filter (just filter on the model)
			
			// Attr Filter Node Operation
			afNode = attrNode;
		}
		else
		{
			// Build up an AND Node
			AttributeFilterLogicalNode andNode = new AttributeFilterLogicalNode("and");
			List<AttributeFilterNode> condNodeList = new ArrayList<AttributeFilterNode>();
			andNode.setFilterNodeList(condNodeList);
	
			AttributeFilterLogicalNode orNode = new AttributeFilterLogicalNode("or");
			List<AttributeFilterNode> orNodeList = new ArrayList<AttributeFilterNode>();
			orNode.setFilterNodeList(orNodeList);

			condNodeList.add( attrNode );
			condNodeList.add( orNode );
			
			//Iterate the type list. Add OR node for each type.
			for (Integer type : typeList)
			{
				// Duplicate types add duplicate OR branches; no de-duplication is done.
				AttributeFilterAttrNode typeNode = new AttributeFilterAttrNode(
						AttributeID.AUDIT_TYPE, String.valueOf( type ) , "equals");
				orNodeList.add(typeNode);
			}
			
			// Attr Filter Node Operation
			afNode = andNode;
		}
		
		// Attr Filter Node Operation
		afNodeList.add(afNode);

		return afNodeList;
	}

	
}
