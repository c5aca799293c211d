/*
 * Shows event records in a single-interval table built as a chain of models.
 * DefaultAttributeTableModel holds the rows, ComputedTableModel renders columns from the table
 * config and CachedTableModel caches the rendered values. ClientPreferenceTableManager is the view
 * model, and its row indexes must be mapped back with getSourceRowIndex before source rows are
 * read. Each selection is widened to adjacent rows of the same GroupId whose MatchPattern differs
 * from the clicked row's. Results arrive through processEventResult and updateWithResult, which
 * refill the source model, and getSelectedValue reads an attribute from the selected row matching
 * a given MatchPattern.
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EventWizardPatternTablePanel extends JCommonPanel implements EventResultProcessor, EventWizardTableProvider {

    /**
     * Default viewport size of the scroll pane, in rows and columns, passed to
     * ComponentUtils.setPreferredSize.
     */
    private static final int DEF_TABLE_ROWS = 8;
    private static final int DEF_TABLE_COLS = 20;

    private ApplicationContext context;
    private JAttributeTable eventTable;
    private DefaultAttributeTableModel eventTableModel;
    private ClientPreferenceTableManager managedTableModel = null;
    protected ComputedTableModel computedTableModel;
    private JScrollPane scrollPane;
    /**
     * Column names from the last updateWithResult call; null until that method has run once, and
     * never null after.
     */
    private List<String> listColNames = null;

    public EventWizardPatternTablePanel(ApplicationContext context) {
        this.context = context;
        setLayout(new BorderLayout());
        // If init throws, the exception is logged and the panel keeps only the parts built before
        // the failure.
        try {
            init();
        } catch (ContextException e) {
            ErrorLog.logException("Exception while initializing event table", e, true);
        } catch (RenderException ex) {
            ErrorLog.logException("Render exception on event table", ex, true);
        }
    }

    private void init() throws ContextException, RenderException {
        ClientManagedTableModelRenderContext renderContext = new ClientManagedTableModelRenderContext();
        final ParseContext pc = renderContext.getEvaluationContext().getParseContext();
        final ApplicationContext subAppContext = context.getSubAppContext("event");
        // The config factory and the table config both come from the event sub-application
        // context.
        final TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", subAppContext);
        final TableConfig eventTableConfig = tableConfigFactory.newInstance("event-wizard-table-config", pc, subAppContext);

        // The source model starts empty; rows are filled later by the EventManagementUtil update
        // calls.
        eventTableModel = new DefaultAttributeTableModel( eventTableConfig.getAttributeList(), new ArrayList());


        final List<?> columnConfigList = eventTableConfig.getColumnList();
        final ClientTableModelRenderContext sourceRenderContext = new ClientTableModelRenderContext();

        computedTableModel = new ComputedTableModel( eventTableModel, columnConfigList, sourceRenderContext);

        // Cache the rendered table values.
        final CachedTableModel cacheTableModel = new CachedTableModel( computedTableModel);


        // The managed model sits between the table and the cache, so view rows may differ from
        // source rows. The listener and getSelectedRowObjects convert indexes through
        // getSourceRowIndex.
        managedTableModel =
        new ClientPreferenceTableManager( cacheTableModel, eventTableConfig, renderContext, context);
        eventTable = new JAttributeTable( managedTableModel, eventTableConfig, subAppContext);

        eventTable.setAutoResizeMode( JAttributeTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        eventTable.getTableHeader().setVisible(true);
        eventTable.getTableHeader().setReorderingAllowed(false);

        scrollPane = new JPreferenceScrollPane(eventTable);
        ComponentUtils.setPreferredSize(scrollPane, eventTable, DEF_TABLE_ROWS, DEF_TABLE_COLS);
        add(scrollPane, BorderLayout.CENTER);
        ListSelectionModel listSelModel = eventTable.getSelectionModel();
        listSelModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Extend the selection to the neighbouring rows of the same group
        listSelModel.addListSelectionListener(new ListSelectionListener() {
            // Set while this listener changes the selection itself, so the event that change fires
            // returns at once instead of recursing. The finally block resets it even if the call
            // throws.
            private boolean updating = false;

            // Widens the selection around the selected row. Example with unsorted rows: rows 4 and
            // 5 share GroupId g1 with MatchPattern a and b, and row 6 has GroupId g2. Selecting
            // row 5 checks row 4, which is one source row away, in the same group and has another
            // pattern, so i becomes 4. Row 6 then stops the downward scan because its group
            // differs, so rows 4 to 5 end up selected.
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if ( updating) {
                    return;
                }
                final int current = eventTable.getSelectedRow();
                if ( current < 0) {
                    return;
                }
                final int realIdx = managedTableModel.getSourceRowIndex(current);
                final ObjRowList row = eventTableModel.getRowAt(realIdx);
                final EventRecord rec = (EventRecord)row.getRowIdentifier();
                final HashMap<String, Object> map = rec.getNormalMap();
                final String id = (String)map.get("GroupId");
                final String pattern = (String)map.get("MatchPattern");
                // Only the one row above is considered. It is added when its source index is
                // within 2, its GroupId matches and its MatchPattern differs; otherwise i falls
                // back to current.
                int i = current;
                if ( i > 0) {
                    i--;
                    final int realIdx1 = managedTableModel.getSourceRowIndex(i);
                    if ( Math.abs(realIdx1 - realIdx) > 2) {
                        i++;
                    } else {
                        final ObjRowList bRow = eventTableModel.getRowAt(realIdx1);
                        final EventRecord bRec = (EventRecord)bRow.getRowIdentifier();
                        final String bId = (String)bRec.getNormalMap().get("GroupId");
                        if ( !id.equals(bId)) {
                            i++;
                        } else {
                            final String match = (String)bRec.getNormalMap().get("MatchPattern");
                            if ( pattern.equals(match)) {
                                i++;
                            }
                        }
                    }
                }

                final int rows = eventTableModel.getRowCount();
                int j;
                // Rows below are added while each stays within 2 source rows of the clicked one,
                // shares its GroupId and has another MatchPattern. The first row failing a test
                // ends the scan, and j-- steps back from it to the last accepted row.
                for(j=current+1; j<rows; j++) {
                    final int realIdx2 = managedTableModel.getSourceRowIndex(j);
                    if ( Math.abs(realIdx2 - realIdx) > 2) {
                        break;
                    }
                    final ObjRowList aRow = eventTableModel.getRowAt(realIdx2);
                    final EventRecord aRec = (EventRecord)aRow.getRowIdentifier();
                    final String aId = (String)aRec.getNormalMap().get("GroupId");
                    if ( !id.equals(aId)) {
                        break;
                    }
                    final String match = (String)aRec.getNormalMap().get("MatchPattern");
                    if ( pattern.equals(match)) {
                        break;
                    }
                }
                j--;

                // set the selection
                updating = true;
                try {
                    eventTable.setRowSelectionInterval( i, j);
                } finally {
                    updating = false;
                }
            }
        });
    }

    @Override
    public ListSelectionModel getSelectionModel() {
        return eventTable.getSelectionModel();
    }

    @Override
    public void processEventResult(EventResult eventResult) {
        // Rows are filled by EventManagementUtil.updateEventTable, which is also given this panel.
        EventManagementUtil.updateEventTable(eventTableModel, eventResult, this);
    }

    /**
     * Returns the named attribute from the first selected row whose MatchPattern equals pattern
     * ignoring case, checking the first selected row before the rest. A leading usm-core2: prefix
     * is removed from name, so usm-core2:X reads key X. With no selection, no matching row or a
     * null value, it returns an empty string.
     */
    @Override
    public String getSelectedValue(String pattern, String name) {
        List<ObjRowList> selRowList = getSelectedRowObjects();
        if (selRowList.size() > 0) {
            String attr;
            if ( name.startsWith("usm-core2:")) {
                attr = name.substring("usm-core2:".length());
            } else {
                attr = name;
            }
            String val = null;
            ObjRowList obj = selRowList.get(0);
            EventRecord rec = (EventRecord) obj.getRowIdentifier();
            String which = (String)rec.getNormalMap().get("MatchPattern");
            if ( which.equalsIgnoreCase(pattern)) {
                val = (String)rec.getNormalMap().get(attr);
            } else {
                for ( int i = 1; i < selRowList.size(); i++) {
                    final ObjRowList obj1 = selRowList.get(i);
                    final EventRecord rec1 = (EventRecord) obj1.getRowIdentifier();
                    final String which1 = (String)rec1.getNormalMap().get("MatchPattern");
                    if ( which1.equalsIgnoreCase(pattern)) {
                        val = (String) rec1.getNormalMap().get(attr);
                        // Setting i to the list size ends the loop at the first match.
                        i = selRowList.size();
                    }
                }
            }
            if (val != null) {
                return val;
            }
        }
        return "";
    }

    /**
     * Maps each selected view row to its source row; the list is empty when the table does not
     * exist or nothing is selected.
     */
    private List<ObjRowList> getSelectedRowObjects() {
        List<ObjRowList> selectedRowObjects = new ArrayList<ObjRowList>();
        int[] rows = (eventTable != null) ? eventTable.getSelectedRows() : null;
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                int realIdx = managedTableModel.getSourceRowIndex(rows[i]);
                ObjRowList row = eventTableModel.getRowAt(realIdx);
                selectedRowObjects.add(row);
            }
        }
        return selectedRowObjects;
    }

    @Override
    public void updateWithResult(EventResult eventResult) {
        // Column names come from the result's records, and a null result gives an empty list, so
        // getColumnNames returns non-null after any call here.
        listColNames = null;
        if ( eventResult != null) {
            final Set<String> colNames = EventManagementUtil.getColNames(eventResult, this, false);
            listColNames = new ArrayList<String>(colNames);
        } else {
            listColNames = new ArrayList<String>();
        }
        EventManagementUtil.updateWithResult( eventTableModel, eventResult);
        validate();
        // Selecting row 0 fires the widening listener, so the first row's group may end up
        // selected along with it.
        if ( eventTable.getRowCount() > 0) {
            eventTable.setRowSelectionInterval( 0, 0);
        }
    }

    @Override
    public List<String> getColumnNames() {
        return listColNames;
    }
}
