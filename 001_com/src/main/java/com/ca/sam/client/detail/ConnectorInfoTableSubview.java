/*
 * Detail subview that shows a five-column table of connector information for one model. setupView
 * looks up the global model repository, keeps the model handle, and builds a toolbar with print,
 * export and search controls above the table. The first time the view becomes visible, and on each
 * refresh, getConnectorInfo fetches the CONNECTOR_LIST attribute on the global thread pool. On the
 * Swing thread it then fills the table and enables this object as a repository listener, after
 * which attributeChanged refills the table on each change. The retrieving flag blocks overlapping
 * fetches, and dispose clears the handle so late results are dropped.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.ConnectorInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class ConnectorInfoTableSubview extends JSummaryDetailsPanel implements DynamicViewExtension, ModelListener {
    private static final long serialVersionUID = 1L;
    /**
     * These five attribute ids are the table's column keys; populateTable finds each column
     * through the model's AttributeColumnMap.
     */
    private static final int CONNECTOR_NAME_ATTR = 0x04820001;
    private static final int CONNECTOR_DESC_ATTR = 0x04820002;
    private static final int MDR_NAME_ATTR = 0x04820003;
    private static final int MDR_DESC_ATTR = 0x04820004;
    private static final int CONNECTOR_STATUS_ATTR = 0x04820005;
    /**
     * Ensures only the first setVisible(true) triggers an automatic fetch.
     */
    private boolean firstTime = true;
    private JTablePanel tablePanel;
    private DefaultAttributeTableModel tableModel;
    /**
     * Handle of the displayed model; null before setupView and after dispose, which makes
     * getConnectorInfo return at once.
     */
    private CsModelHandle viewMH;
    private AbstractToolBar toolBar;
    /**
     * Set while a fetch is pending so repeated refreshes do not queue duplicate fetches; cleared
     * when the fetch ends and in populateTable.
     */
    boolean retrieving = false;
    /**
     * Stays null when the lookup in setupView throws, since that exception is swallowed.
     */
    private ModelRepository modelRep;

    public ConnectorInfoTableSubview() {
        setLayout(new BorderLayout(5, 5));
    }

    public List<Integer> getAttributeList() {
        // Returns a new empty list on each call; connector data is fetched separately by
        // getConnectorInfo.
        return new ArrayList<Integer>();
    }

    /**
     * Must run before the view is shown: it sets viewMH and builds the toolbar and table that
     * later fetches fill.
     */
    public boolean setupView(ApplicationContext context, Model model) {
        // Look up the global model repository
    	try {
    		modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
    	}
    	catch(Throwable e) {
    	}

        viewMH = model.getMH();

        // The toolbar is created first because createTable adds its buttons to it.
        createToolbar();
        createTable(context.getSubAppContext("sam"));
        return true;
    }

    public boolean displayRefreshButton() {
        return true;
    }

    private void createToolbar() {
        // The toolbar's own action handler does nothing; it only holds the controls added in
        // createTable.
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
            }
        };

        toolBar.setBorderPainted(false);
        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Builds an empty five-column model in the "sam" sub-application context; any failure is
     * logged, and the table panel may then never be added.
     */
    private void createTable(ApplicationContext context) {
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                "sub-application", context);
            TableConfig tableConfig = tableConfigFactory.newInstance("connector-table-config", pc, context);


            List<Integer> attrList = new ArrayList<Integer>();
            attrList.add(new Integer(CONNECTOR_NAME_ATTR));
            attrList.add(new Integer(CONNECTOR_DESC_ATTR));
            attrList.add(new Integer(MDR_NAME_ATTR));
            attrList.add(new Integer(MDR_DESC_ATTR));
            attrList.add(new Integer(CONNECTOR_STATUS_ATTR));
            // Column order follows attrList, and the table starts with no rows.
            tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            JAttributeTable table = (JAttributeTable) tablePanel.getTable();
            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.detail.ConnectorTitle"));
            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);

            toolBar.addSeparator(new Dimension(5,20));
            // The search panel works on the table's managed model, so it searches the rows
            // populateTable loads.
            JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());
            searchPanel.setMaximumSize(new Dimension(200,20));
            searchPanel.setMinimumSize(new Dimension(30,20));
            searchPanel.setPreferredSize(new Dimension(100,20));
            toolBar.add(searchPanel);
            
            ComponentUtils.setComponentsColors(toolBar,getBackground(),getForeground());


            add(tablePanel, BorderLayout.CENTER);
        }
        catch (Throwable t) {
            ErrorLog.logException("", t, true);
        }
    }

    /**
     * Clears retrieving, and a null list leaves the current rows untouched. Otherwise it replaces
     * every row, keying each by its list index: three connectors give rows keyed 0, 1 and 2.
     */
    private void populateTable(List<ConnectorInfo> connInfoList) {
        retrieving = false;
        if ( connInfoList == null ) {
            return;
        }

        tableModel.removeAllRows();
        List rowList = new ArrayList();

        for (int i=0; i < connInfoList.size(); i++) {
            ConnectorInfo info = connInfoList.get(i);

            // Cells are placed by looking up each attribute's column index rather than assuming
            // positions.
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            ObjectRowList row = new ObjectRowList(new Integer(i));
            row.setAt(acm.getColumnIndex(CONNECTOR_NAME_ATTR), info.connectorName);
            row.setAt(acm.getColumnIndex(CONNECTOR_DESC_ATTR), info.connectorDesc);
            row.setAt(acm.getColumnIndex(MDR_NAME_ATTR), info.mdrName);
            row.setAt(acm.getColumnIndex(MDR_DESC_ATTR), info.mdrDesc);
            // Status is boxed as an Integer for its column.
            row.setAt(acm.getColumnIndex(CONNECTOR_STATUS_ATTR), new Integer(info.status));
            rowList.add(row);
        }
        // Rows are added in one batch with a single change notification after all are built.
        tableModel.addRowsAndFire(rowList);
    }

    private void getConnectorInfo() {
        // Returns at once while a fetch is pending or when no model handle is set.
        if ( retrieving || viewMH == null ){
            return;
        }
        retrieving = true;
        // The handle is copied so the result can be checked against viewMH after the fetch.
        final CsModelHandle fviewMH = viewMH;
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                Model fetched = null;
                try {
                    // Requests only CONNECTOR_LIST and passes this view as the repository
                    // listener.
                    fetched = modelRep.getModel(fviewMH, new int[] { AttributeID.CONNECTOR_LIST }, ConnectorInfoTableSubview.this);
                } finally {
                    final Model m = fetched;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            retrieving = false;
                            // The result is dropped if nothing was fetched, the view was disposed,
                            // or it now shows a different model.
                            if (m != null && viewMH != null && viewMH.equals(fviewMH)) {
                                // Index 0 holds the connector list because only that attribute was
                                // requested.
                                populateTable((List) m.getAt(0));
                                // Change notifications are enabled only after the first fill.
                                modelRep.enableListener(ConnectorInfoTableSubview.this);
                            }
                        }
                    });
                }

            }

            public String getName() {
                return "ConnectorInfoTableSubview.getConnectorInfo";
            }
        });
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The first call with visible true starts the initial fetch; later calls only change
        // visibility.
        if ( firstTime && visible ) {
            firstTime = false;
            getConnectorInfo();
        }
    }

    public void refresh() {
        getConnectorInfo();
    }

    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // The new attribute value is taken as the connector list; a null value leaves the table as
        // is.
        populateTable((List) newValue);
    }

    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // Filters notifications to the connector list attribute only.
        return attrID.intValue() == AttributeID.CONNECTOR_LIST;
    }

    public void dispose() {
        if ( modelRep != null && viewMH != null ) {
            // Listening stops while viewMH is still set, because stopListening needs the handle.
            modelRep.stopListening(viewMH, this);
        }
        // Clearing the handle makes any pending fetch result be discarded.
        viewMH = null;
        super.dispose();
    }
}
