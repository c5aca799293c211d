/*
 * Builds a panel that shows audit search results as a table with a toolbar above it. construct
 * loads the audit table configuration and takes its attribute list. That list sets the columns of
 * both the results table and the AuditSearchListener, so rebuilt rows line up with the table.
 * changeContext accepts a SearchTabRenderContext and passes it to the inherited update.
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.search.AbstractSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchResultsTablePanel;
import com.rendato.spectrum.app.topo.client.search.SearchResultsToolBar;
import com.rendato.spectrum.app.topo.client.search.SearchTabRenderContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a panel of search results.
 * SearchListner assigned handles audit results
 */
public class AuditResultsPanel  
	extends AbstractSearchResultsPanel
{
    private static final long serialVersionUID = 3200L;

    public static final String AUDIT_RESULTS_TABLE_NAME = "table-audit-results-config";


    public AuditResultsPanel(           
            ApplicationContext  appContext,
            String              tableName )
    {
    	super(appContext, tableName);   	
    }
    
	@Override
    public void construct()
    {
    	// The inherited renderContext is set first, before any step below that can fail and return
    	// early.
    	ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        renderContext = new ModelTabRenderContext(context, managedRenderContext);
       
        try{
            // Load List of Attributes
            ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
            // The parse context comes from a separate managed render context and is used only to
            // parse the table configuration.
            ParseContext pc = mrc.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            TableConfig selTableConfig = tableConfigFactory.newInstance(AUDIT_RESULTS_TABLE_NAME, pc, context, "audit");
            List<Integer> tableColAttrIDList = selTableConfig.getAttributeList();
            // The list is copied, so later changes to attrIDList do not reach the configuration's
            // own list.
            attrIDList = new ArrayList<Integer>( tableColAttrIDList );
            
            // set table model
            selTableModel = new DefaultAttributeTableModel( context, 
                                                        tableColAttrIDList, new ArrayList() );
        }
        catch(ContextException e){
            // A context failure is only logged; construction goes on to build the table panel and
            // listener below.
            ErrorLog.logExceptionWithStack(e);
        }
        
        // The table config name matches the one loaded above, so the search table and the
        // attribute list describe the same columns.
        SearchConfig searchConfig = new SearchConfig("audit", "", true);
        searchConfig.setTableConfig(AUDIT_RESULTS_TABLE_NAME);
        try {
			// If this fails, construct returns at once, and no toolbar, listener or table is added
			// to the panel.
			resultsTablePanel = new SearchResultsTablePanel(context, searchConfig, attrIDList);
		} catch (ContextException e) {
			ErrorLog.logExceptionWithStack(e);
			return;
        }
        
        // The listener receives the same attribute list that the table panel uses, so the columns
        // of its rebuilt rows match.
        searchListener = new AuditSearchListener( context, resultsTablePanel, attrIDList );
        toolBar = new SearchResultsToolBar(searchListener);
        // The toolbar and listener are wired both ways, and this panel registers for search status
        // and serves as the results panel.
        searchListener.setResultsToolBar(toolBar);
        searchListener.addSearchStatusListener(this);
        searchListener.setResultsPanel(this);
        // Search input is disabled; the search comes from the context given to changeContext.
        toolBar.setEnabledOnInputWidgets(false);
        
        // Add the table export button
        tableExportButton = new TableExportButton(resultsTablePanel.getTable());
        // Index 0 places the export button first on the toolbar.
        toolBar.add(tableExportButton, 0);
        
        // create the view
        setLayout( new java.awt.BorderLayout() );    
        add( toolBar, java.awt.BorderLayout.NORTH );  
        add( resultsTablePanel, java.awt.BorderLayout.CENTER );

        // The size computed after the children are added is fixed as the preferred size.
        Dimension dim = getPreferredSize();
        setPreferredSize( dim );
        
    }

    @Override
    protected boolean supportsAuditAction() {
    	return false;
    }
    
	@Override
	public Boolean changeContext( String id, Object changeContext )
	{
        // Any other context type returns FALSE and leaves the panel unchanged.
        if ( changeContext instanceof SearchTabRenderContext )
        {
            // Modal windows use the given context directly
        	if ( "Modal".equals( id ) )
        	{
            	// AbstractAuditSubview passes the id "Modal", which sets the inherited flag and
            	// re-lays out the panel before the update.
            	bModalUseContext = true;
                validate(); // re-layout
        	}

            update( (TabRenderContext)changeContext );
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
	}

}
