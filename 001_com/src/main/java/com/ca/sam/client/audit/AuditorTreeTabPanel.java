/*
 * Supplies the audit sub-application's settings to the shared search tree tab: the search
 * expression class, the table config names, the print title tag, the search config manager and the
 * toolbar. The base class calls these hooks, and none of them keep state beyond what the base
 * class holds. Searches made here become SearchConfig objects whose results use
 * "table-audit-results-config", while the tree's own table is built from
 * "table-audit-searches-config".
 */
package com.ca.sam.client.audit;

import com.rendato.spectrum.app.topo.client.search.AbstractSearchTreeTabPanel;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchConfigManager;
import com.rendato.spectrum.app.topo.client.search.SearchTreeToolBar;
import com.rendato.spectrum.app.util.common.search.AuditSearchExpression;
import com.rendato.spectrum.app.util.common.search.SearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.expression.parse.ParseContext;

/**
 * Search tree tab panel for the audit sub-application.  See {@link #createToolBar}
 * for the search operations it offers.
 * <p>
 */
public class AuditorTreeTabPanel extends AbstractSearchTreeTabPanel {
    private static final long serialVersionUID = 3200L;

    public AuditorTreeTabPanel( ApplicationContext context,
                                String id ) {
        super( context, id );
    }

    public Class<? extends SearchExpression> getAssociatedSearchExpressionClass() {
        return AuditSearchExpression.class;
    }

    /**
     * Returns the name of the tableConfig for use by a search
     */
    public String getAssociatedTableConfig() {
        return "table-audit-results-config";
    }
    
    protected TableConfig getTableConfig(ParseContext pc) throws ContextException {
        // The factory is looked up in the sub-application scope, and the config is resolved
        // against the sub-app context named by getSubAppName, which is "audit".
        TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.constructContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
        return tableConfigFactory.newInstance("table-audit-searches-config", pc, context.getSubAppContext(getSubAppName()));
    }

    /**
     * Return the tag representing the print title for printing a table from the tree.
     */
    protected String getPrintTitleTag() {
        return "com.ca.sam.client.audit.AuditorMainFrame.Title";
    }

    public String getSubAppName() {
        return "audit";
    }

    /**
     * The toolbar is bound to this panel and takes the manage-search privilege from
     * searchConfigMgr. It offers new, edit and organize, but not copy.
     */
    protected SearchTreeToolBar createToolBar(AbstractSearchTreeTabPanel tabPanel, boolean hasManageSearchPriv ) {
        return new SearchTreeToolBar( this, searchConfigMgr.hasManageSearchPriv() ) {
            private static final long serialVersionUID = 1L;

            protected boolean supportsNewSearch() {
                return true;
            }

            protected boolean supportsEditSearch() {
                return true;
            }

            protected boolean supportsCopySearch() {
                return false;
            }

            protected boolean supportsOrganizeSearch() {
                return true;
            }
        };
    }
    
    protected SearchConfigManager getSearchConfigManager(
            ApplicationContext appContext)
            throws ContextException
    {
        // The manager is fetched from the global scope under a name built from the given context's
        // sub-application name, so every panel of the same sub-application asks for the same name.
        return (SearchConfigManager) ContextFactory.getContextObject(SearchConfigManager.generateContextName(appContext.getSubAppName()), "global", appContext);
    }

    protected SearchConfig makeSearchConfig( String searchCriteriaXML, String title )
    {
        // A fresh CsUniqueID is made on each call, so two searches with identical XML and title
        // still get distinct criteria IDs.
        String criteriaID = new CsUniqueID().toString();
        SearchConfig config = new SearchConfig( "console", criteriaID, true );
        // Results open in the same table config that getAssociatedTableConfig reports.
        config.setTableConfig( "table-audit-results-config" );
        config.setLabelTag( title );
        config.setSearchCriteriaXML( searchCriteriaXML );
        return config;
    }
}
