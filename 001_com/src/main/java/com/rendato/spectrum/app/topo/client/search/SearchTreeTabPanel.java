/*
 * Adapts the abstract search tree tab panel to the "topo" sub-application. It ties searches to
 * attribute-filter expressions and names the table configurations it uses. It also supplies the
 * search config manager, the toolbar and newly built search configs to the base class. The results
 * table is created from a config factory looked up through the application context.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.util.common.search.AttrFilterSearchExpression;
import com.rendato.spectrum.app.util.common.search.SearchExpression;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.expression.parse.ParseContext;

public class SearchTreeTabPanel extends AbstractSearchTreeTabPanel
{
   /**
    * Name of the table configuration that getTableConfig loads. It differs from the
    * "table-searchresults-config" name that getAssociatedTableConfig returns and makeSearchConfig
    * stores.
    */
   public static final String LOCATOR_RESULTS_TABLE_NAME = "table-searches-config"; //$NON-NLS-1$

   private static final long serialVersionUID = 1L;

   public SearchTreeTabPanel(ApplicationContext context, String id)
   {
      super(context, id);
   }

   @Override
   public Class<? extends SearchExpression> getAssociatedSearchExpressionClass()
   {
      return AttrFilterSearchExpression.class;
   }

   @Override
   public String getAssociatedTableConfig()
   {
      return "table-searchresults-config"; //$NON-NLS-1$
   }

   @Override
   protected TableConfig getTableConfig(ParseContext pc) throws ContextException
   {
      // The factory is constructed through the context factory in "sub-application" scope. Lookup
      // failures reach the caller as ContextException.
      TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.constructContextObject(
            "com.rendato.util.table.config.tableConfigFactory" /* $NON-NLS-1$ */, "sub-application", context);//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

      // The configuration is resolved against the sub-app context named by getSubAppName, which is
      // "topo" here.
      TableConfig tableConfig = tableConfigFactory.newInstance(LOCATOR_RESULTS_TABLE_NAME, pc,
            context.getSubAppContext(getSubAppName()));
      return tableConfig;
   }

   @Override
   protected String getPrintTitleTag()
   {
      return "com.rendato.spectrum.app.topo.client.SearchTreeTab"; //$NON-NLS-1$
   }

   @Override
   public String getSubAppName()
   {
      return "topo"; //$NON-NLS-1$
   }

   @Override
   protected SearchConfigManager getSearchConfigManager(ApplicationContext appContext) throws ContextException
   {
      // The manager is fetched in "global" scope under a name built from the passed context's
      // sub-app name, not from getSubAppName.
      return (SearchConfigManager) ContextFactory.getContextObject(SearchConfigManager.generateContextName(appContext
            .getSubAppName()), "global", appContext);
   }

   @Override
   protected SearchTreeToolBar createToolBar(AbstractSearchTreeTabPanel tabPanel, boolean hasManageSearchPriv)
   {
      return new SearchTreeToolBar(tabPanel, hasManageSearchPriv);
   }

   @Override
   protected SearchConfig makeSearchConfig(String searchCriteriaXML, String title)
   {
      // A fresh unique ID becomes the criteria ID, so saving the same XML and title twice yields
      // two distinct configs.
      String criteriaID = new CsUniqueID().toString();
      SearchConfig config = new SearchConfig("console" /* $NON-NLS-1$ */, criteriaID, true);
      config.setTableConfig("table-searchresults-config"); //$NON-NLS-1$
      config.setLabelTag(title);
      config.setSearchCriteriaXML(searchCriteriaXML);
      return config;
   }
}
