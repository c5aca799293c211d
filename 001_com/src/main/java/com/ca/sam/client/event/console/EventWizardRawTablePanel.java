/*
 * Shows the raw fields of an event result as a single-selection table and lets the policy page
 * read values from the selected event. The columns come from the result's raw column names. Each
 * rebuild stacks a new DefaultAttributeTableModel under computed, cached and preference-managed
 * models, then wraps the table in a new scroll pane. Rows are loaded into the base model after the
 * table is built, and each selection change calls back into the owning NormalizePolicy so its
 * output preview follows the chosen event.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.CachedTableModel;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventResult;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EventWizardRawTablePanel extends JCommonPanel implements EventResultProcessor, EventWizardTableProvider {
    /**
     * Row and column counts used to size the scroll pane; the column count is also passed to
     * addTableColumns.
     */
    private static final int DEF_TABLE_ROWS = 8;
    private static final int DEF_TABLE_COLS = 20;

    private ApplicationContext context;
    private JAttributeTable eventTable;
    private DefaultAttributeTableModel eventTableModel;
    private ClientPreferenceTableManager managedTableModel = null;
    private JScrollPane scrollPane;
	protected ComputedTableModel computedTableModel;
	/**
	 * Raw column names from the last non-null result; null until one arrives, and returned as is
	 * by getColumnNames.
	 */
	private List<String> listColNames = null;
	private NormalizePolicy parent;

    public EventWizardRawTablePanel(ApplicationContext context, EventResult eventResult, NormalizePolicy parent) {
        this.context = context;
        this.parent = parent;
        setLayout(new BorderLayout());

        initScrollPane(eventResult);
    }

	/**
	 * A null result leaves listColNames as it was, which is null on the first build. Every call
	 * builds a new table and scroll pane and puts it at CENTER in place of the previous one.
	 */
	private void initScrollPane(EventResult eventResult) {
		if (eventResult != null) {
			Set<String> colNames = EventManagementUtil.getRawColNames(eventResult, this, false);
			listColNames = new ArrayList<String>(colNames);
		}
		// Failures while building the table are logged here and not passed on to the caller.
		try {
        	init(listColNames);
        } catch (ContextException e) {
            ErrorLog.logException("Exception while initializing event table", e, true);
        } catch (RenderException ex) {
            ErrorLog.logException("Render exception on event table", ex, true);
        }

        // Drops the previous scroll pane so each rebuild leaves one table at CENTER.
        if (scrollPane != null) {
            remove(scrollPane);
        }
        scrollPane = new JPreferenceScrollPane(eventTable);
        ComponentUtils.setPreferredSize(scrollPane, eventTable, DEF_TABLE_ROWS, DEF_TABLE_COLS);
        add(scrollPane, BorderLayout.CENTER);
        
        ListSelectionModel listSelModel = eventTable.getSelectionModel();
        listSelModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

    private void init(List<String> colNames) throws ContextException, RenderException {
        ClientManagedTableModelRenderContext renderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = renderContext.getEvaluationContext().getParseContext();

        // The table configuration is looked up in the event sub-application context under a fixed
        // config name, then extended with columns for the raw names.
        ApplicationContext subAppContext = context.getSubAppContext("event");
        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                        "com.rendato.util.table.config.tableConfigFactory", "sub-application", subAppContext);
        TableConfig eventTableConfig = tableConfigFactory.newInstance("event-list-raw-config", pc, subAppContext);

        EventTablePanel.addTableColumns(colNames, eventTableConfig, subAppContext, DEF_TABLE_COLS);

        // Starts with no rows; updateWithResult and processEventResult fill rows later through
        // this same model reference.
        eventTableModel = new DefaultAttributeTableModel(eventTableConfig.getAttributeList(), new ArrayList());
        List<?> columnConfigList = eventTableConfig.getColumnList();

        ClientTableModelRenderContext sourceRenderContext = new ClientTableModelRenderContext();

        // Each layer wraps the one before, and the JTable sees only the managed model, so view
        // rows must be mapped back through it to reach eventTableModel.
        computedTableModel = new ComputedTableModel(eventTableModel, columnConfigList, sourceRenderContext);
        CachedTableModel cacheTableModel = new CachedTableModel(computedTableModel);
        managedTableModel = new ClientPreferenceTableManager(cacheTableModel, eventTableConfig, renderContext, context);
        eventTable = new JAttributeTable(managedTableModel, eventTableConfig, subAppContext);
        eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        eventTable.getTableHeader().setVisible(true);
        eventTable.getTableHeader().setReorderingAllowed(false);
        // Runs on every rebuild because each rebuild creates a new table with its own selection
        // model.
        defineCustomSelection(parent);
    }

    private void defineCustomSelection(final NormalizePolicy parent) {
        ListSelectionModel listSelModel = eventTable.getSelectionModel();
        listSelModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final NormalizePolicy np = parent;
        
        // Refresh the output preview whenever the selected event changes
        listSelModel.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				np.updatePreviewDetails();
			}
        });
    }
    
    public ListSelectionModel getSelectionModel() {
        return eventTable.getSelectionModel();
    }

    /**
     * Updates the rows of the current model without rebuilding the columns, unlike
     * updateWithResult.
     */
    public void processEventResult(EventResult eventResult) {
        EventManagementUtil.updateEventTable(eventTableModel, eventResult, this);
    }

    /**
     * Order matters: the table is first rebuilt for the result's columns, then filled, then laid
     * out. Selecting row 0 fires the selection listener, so the parent's preview shows the first
     * event.
     */
    public void updateWithResult(EventResult eventResult) {
    	initScrollPane(eventResult);
    	
    	EventManagementUtil.updateWithResult(eventTableModel, eventResult);
    	
    	validate();
		if (eventTable.getRowCount() > 0) {
			eventTable.setRowSelectionInterval(0, 0);	
		}    	
    }

	@Override
	public List<String> getColumnNames() {
		return listColNames;
	}

	@Override
	public String getSelectedValue(String pattern, String name) {
		String val;
		
		List<ObjRowList> selRowList = getSelectedRowObjects();
		if (selRowList.size() > 0) {
			val = null;
			ObjRowList obj = selRowList.get(0);
			EventRecord rec = (EventRecord) obj.getRowIdentifier();
			val = (String) rec.getRawMap().get(name);
			if (val != null) {
				return val;
			}
		}
		
		return "";
	}
	
	private List<ObjRowList> getSelectedRowObjects() {
	    List<ObjRowList> selectedRowObjects = new ArrayList<ObjRowList>();
	    // Each selected view index is turned into a source index by the managed model before the
	    // row is read, since the displayed order can differ from eventTableModel's. If the table
	    // is not yet built, the list is empty.
	    int rows[] = eventTable != null ? eventTable.getSelectedRows() : null;
	    if(rows != null) {
	        for(int i = 0; i < rows.length; i++) {
	            int realIdx = managedTableModel.getSourceRowIndex(rows[i]);
	            ObjRowList row = eventTableModel.getRowAt(realIdx);
	            selectedRowObjects.add(row);
	        }
	    }
	    return selectedRowObjects;
	}
}
