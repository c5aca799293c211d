/*
 * Base tab for the event sub-application that shows detail rows in a table built from the
 * "table-event-browse-desc" table config. The constructor builds a client render context to get a
 * parse context, gets a TableConfigFactory from ContextFactory and creates the config. It then
 * wraps a model with an empty row list in a JTablePanel inside a scroll pane at Center. If any of
 * these steps throws, a placeholder label is added instead. update and clear do nothing here.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;

import javax.swing.JLabel;

public abstract class AbstractEventDetailTabPanel extends ServiceStatusTabPanel
{
	private static final long serialVersionUID = 1L;
	
	protected DefaultAttributeTableModel detailsViewTableModel;
	protected JTablePanel detailsView;
	
	/**
     * Enumeration of the type of detail table columns where
     * <li> 1 = PROPERTY_NAME column
     * <li> 2 = PROPERTY_VALUE column
     */
    public static final int PROPERTY_NAME = 1;
    public static final int PROPERTY_VALUE = 2;
	
	public AbstractEventDetailTabPanel(ApplicationContext appContext, String id) {
		// The tab registers under the given context's "event" sub-context, while the table below
		// is configured from a new ClientApplicationContext's "event" sub-context.
		super(appContext.getSubAppContext("event"), id, ServiceStatusItem.LANDSCAPE_SERVICE);
		
		try {
			TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
			ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
			ApplicationContext clientAppContext = new ClientApplicationContext().getSubAppContext("event");
			
			TableConfigFactory tableConfigFactory = (TableConfigFactory)
	            ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", clientAppContext);

			TableConfig tableConfig = tableConfigFactory.newInstance("table-event-browse-desc", pc, clientAppContext);

            // Columns come from the config's attribute list, and rows start empty.
            detailsViewTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList()); //  list to hold data
			detailsView = new JTablePanel(detailsViewTableModel, tableConfig, clientAppContext);
			
            add(new JPreferenceScrollPane(detailsView), "Center");
            detailsView.setViewableSize();
			detailsView.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
			
			add(new JLabel("Details should go here!"));
		}
	}
	
	public void update(TabRenderContext renderContext) {
	}
	
	public void clear() {
	}
}
