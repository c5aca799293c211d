/*
 * Rebuilds audit search results before display. preProcessSearchEvent turns the SearchResultList
 * of a DefaultSearchDataEvent into rows of a ClientSearchTableModel whose columns follow
 * attrIDList, then wraps that model in a new event with the same ID. The search manager is fetched
 * from the global context, and the result limit is read from preferences.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.topo.client.search.AbstractClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.DefaultSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.DefaultSearchListener;
import com.rendato.spectrum.app.topo.client.search.SearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchResultsTablePanel;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.common.search.SearchResultData;
import com.rendato.spectrum.app.topo.common.search.SearchResultList;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ObjList;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclass of DefaultSearchListener so we can modify the search event data.
 * For the Audit requirements, a little altering of the model list  (search results)
 * is needed.
 */
public class AuditSearchListener 
	extends DefaultSearchListener
{
	List<Integer> attrIDList;
	
	public AuditSearchListener(ApplicationContext appContext, SearchResultsTablePanel resultsTable, List<Integer> attrIDList)
	{
		super( appContext, resultsTable );
		// The list is copied, so later changes to the caller's list do not change these columns.
		this.attrIDList = new ArrayList<Integer>( attrIDList );
	}
	
	@Override
    protected AbstractClientSearchManager createSearchManager() throws ContextException
    {
    	// The manager is looked up in the global scope under AuditClientSearchManager's key rather
    	// than constructed here.
    	return (AbstractClientSearchManager)ContextFactory.getContextObject( AuditClientSearchManager.ATTRIBUTE_NAME, "global", context );        
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.search.DefaultSearchListener#preProcessSearchEvent(com.rendato.spectrum.app.topo.client.search.SearchDataEvent)
	 */
	@Override
	protected SearchDataEvent preProcessSearchEvent( SearchDataEvent event )
    {
        SearchDataEvent resEvent = event;

        // Events of any other type pass through unchanged.
        if ( false == event instanceof DefaultSearchDataEvent ){
            return resEvent;
        }
        DefaultSearchDataEvent dsdEvent = (DefaultSearchDataEvent) event;

        // get the search results SearchResultList
        SearchResultList resultList = (SearchResultList) dsdEvent.getModelList();
        // When there is no result list, the original event is returned.
        if ( null == resultList ){
            return resEvent;
        }
        
		// If anything in this block throws, the error is logged and resEvent still holds the
		// original event.
		try{ 
            // Create a ClientSearchTableModel
            ClientAttributeConfig attrConfig = (ClientAttributeConfig)ContextFactory.getContextObject( "com.rendato.util.attribute.attrConfig", "application", context );
            // The model is sized to the result count, and updateAttributes does nothing, so the
            // model holds only the values copied below.
            ClientSearchTableModel tableModel = new ClientSearchTableModel( attrIDList,
                                                    attrConfig,
                                                    resultList.size(), dsdEvent.getID(), null) {
            
                                                            @Override
                                                            public void updateAttributes() {
                                                                // Do Nothing
                                                            }};
            // Create list of OList(rows) to apply to the table.
            int rowID = 0;
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            List<ObjList> orlList = new ArrayList<ObjList>();
            for ( SearchResultData result : resultList ){
                // Each row gets a running index of 0, 1, 2 and so on, and shares the table's
                // column map.
                ObjList orl = new Model( Integer.valueOf(rowID++).intValue(), acm );
            	
            	// build up a set of attributes
            	Set<Integer> attrs = new HashSet<Integer>( attrIDList );
            	// DOMAIN_ID is always requested; because attrs is a set, a DOMAIN_ID already in
            	// attrIDList is not added twice.
            	attrs.add( AttributeID.DOMAIN_ID );

            	// copy from the SearchResultData to the Model(rows)
            	for ( Integer attr : attrs ) 
            	{
                    Object tmpObj = result.get( attr );
                    int colIndex = acm.getColumnIndex( attr );
                    // A value is copied only if it is present and its attribute has a column. For
                    // example, with columns {A,B}, a result holding only A fills A's column and
                    // leaves B unset.
                    if ( tmpObj != null && colIndex > -1 )
                        orl.setAt( colIndex, tmpObj );
                }
                orlList.add( orl );
            }
            // All rows are added in one batch, after the loop.
            tableModel.addRowsAndFire( orlList );

            // create a new SearchDataEvent with this new model list (to display)
            resEvent = new DefaultSearchDataEvent(tableModel, dsdEvent.getID());
        }
		catch(Exception ex){
            ErrorLog.logExceptionWithStack(ex);
        }
		return resEvent;
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.rendato.spectrum.app.topo.client.search.DefaultSearchListener#getResultsLimitPreference()
	 */
    @Override
    protected Integer getResultsLimitPreference() {
    	// The FULL_VIEW tag and its default of 5000 are always used, whatever view type built the
    	// search context.
    	AuditUtil.VIEW_TYPE viewType = AuditUtil.VIEW_TYPE.FULL_VIEW;
        return prefManager.getInteger(
        		"audit", 
        		viewType.getPrefTag(), 
        		viewType.getMaxSize() );
	}


	
}
