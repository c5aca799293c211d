package com.ca.sam.client.audit;

import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract subview class.
 * Subclass should override the two abstract methods createTypeFilterList and getAuditInternalID.
 * The others are boiler-plate methods required due to implementing DynamicViewExtension.
 */
public abstract class AbstractAuditSubview 
	extends JSummaryDetailsPanel 
	implements DynamicViewExtension, ModelListener
{
    /**
     * Created anew on every setupView call and placed in the center of this panel.
     */
    AuditResultsPanel arPanel;

	@Override
	public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue,
			Object newValue) {
		// stubbed
	}

	@Override
	public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
		return false;
	}

	@Override
	public List<Integer> getAttributeList() {
		// Returns an empty list: the argument only sets the ArrayList's initial capacity, so no
		// attributes are listed.
		return new ArrayList<Integer>(73555);
	}

	/**
	 * Subclass should implement to provide an audit internal ID
	 * @param appContext
	 * @param itemModel
	 * @return A Long of the audit internal ID
	 */
	protected abstract Long getAuditInternalID( 
    		ApplicationContext  appContext,
    		Model itemModel
    );	

	/**
	 * Subclass should implement to provide types for filtering the audit log.
	 * @param itemModel
	 * @return A List<Integer> of audit types
	 */
	protected abstract List<Integer> createTypeFilterList(Model itemModel);
	
	/**
	 * Builds the results panel and, when the item yields an audit ID, points it at an audit
	 * search. Returns true only if changeContext accepts the search context. A null item, a null
	 * ID or any exception leaves the empty panel and returns false.
	 */
	@Override
	public boolean setupView(
            ApplicationContext  appContext,
            Model               itemModel )
    {
		setContext( appContext );
		boolean bRes = false;
        arPanel = new AuditResultsPanel( appContext, "" );
        
    	arPanel.setDisplayInfoMsgs(false);

		// add the Extensions:
        setLayout( new java.awt.BorderLayout() );
        add( arPanel, java.awt.BorderLayout.CENTER );

        if ( null != itemModel ){
            Long auditInternalID = getAuditInternalID( appContext, itemModel );
            if ( null != auditInternalID ) {
            	// Both the type filter and the search context are built from this audit model, not
            	// from itemModel.
            	Model auditModel = new Model( auditInternalID.longValue() );
				try {
					// get the filter for audits on this item 
					List<Integer> auditTypes = createTypeFilterList( auditModel );
					
					// build the context
					SearchTabRenderContext strContext = AuditUtil.createAuditSearchContext(getContext(), 
							auditModel.getMH(), AuditUtil.VIEW_TYPE.SUB_VIEW, auditTypes);
					
			        // update the results panel with the search context
					bRes = arPanel.changeContext( "Modal", strContext );
				} catch (Exception ex) {
					// Exceptions are logged rather than rethrown, so the view is still shown with
					// bRes left false.
					ErrorLog.logExceptionWithStack(ex);
				}
            }
        }
        return bRes;
    }
	

	@Override
	public boolean displayRefreshButton() {
		return false;
	}
}
