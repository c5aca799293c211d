/*
 * Shows the results of a search in a tab and publishes the rows the user selects to the rest of
 * the window. When update receives a search render context that carries a search node, the panel
 * records the new title and starts the search through searchListener. When the listener reports
 * completion, searchCompleted wires up the results table: focus, selection and mouse listeners,
 * the popup menu and the export button. From then on, each finished selection change is turned
 * into a ModelTabRenderContext and pushed to the tab, the WindowBus, the copy action and any
 * custom toolbar. clone snapshots the search state, the toolbar input, the selected handles and
 * the table rows, and the cloned panel replays them on its first update that carries no search
 * node.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.util.ActionCompleteListener;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.bus.WindowContextComponent;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerCopyAction;
import com.rendato.spectrum.app.topo.client.render.ModelTabRenderContext;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.client.util.GetTreePathsMessage;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ReflectionUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.audit.AuditUtil;
import com.ca.sam.client.audit.LaunchAuditAction;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.chart.TopoChart;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Tab panel displaying the results of a search.
 */
public abstract class AbstractSearchResultsPanel extends ServiceStatusTabPanel implements
                                                                                            ListSelectionListener,
                                                                                            MouseListener,
        SearchStatusListener,
                                                                                            ActionCompleteListener,
                                                                                            Disposable,
                                                                                            ChangeContextListener {
    private static final long serialVersionUID = 1L;
    /**
     * Supplied by the subclass. Most methods here dereference it directly, so it must exist before
     * searches complete, mouse clicks arrive or the panel is cloned.
     */
    protected SearchResultsTablePanel resultsTablePanel = null;
    /**
     * Set to true only by changeContext under the name "Modal" and never reset in this class. Once
     * set, double-clicks no longer navigate and popup menus come up empty.
     */
    protected boolean bModalUseContext = false;
    /**
     * Made visible by changeContext when modal use starts, so it must be non-null by then.
     */
    protected JPanel selectedResPanel;
    protected JTablePanel selResTablePanel;
    protected DefaultAttributeTableModel selTableModel;
    protected boolean displayInfoMsgs = true;
    protected SearchResultsToolBar toolBar = null;
    protected AbstractCustomSearchResultsToolBar customToolBar = null;
    /**
     * The last context handed to update, kept so a reflectively created custom toolbar can be
     * built with it.
     */
    protected TabRenderContext currentRenderContext = null;

    /**
     * A single message instance reused by every expandAndGoToNode call. Only its handle changes
     * between broadcasts.
     */
    protected ExpandTopologyPathMessage reusableETPMsg = new ExpandTopologyPathMessage();
    /**
     * The current tab title, rebuilt in searchCompleted as currentSearch plus an optional suffix.
     */
    protected String resultTitle = "";
    protected String currentSearch = "";
    /**
     * previousTitle and previousCurrentSearch are saved by update before a new search starts, so
     * searchCancelled can put the old title back.
     */
    protected String previousTitle = "";
    /**
     * Format pattern that searchDataEntered fills with the user's input. update doubles each
     * single quote in a node description before storing it here, e.g. a'b becomes a''b.
     */
    protected String searchDescTag = "";
    protected String previousCurrentSearch = "";
    protected SearchTreeNode currentSearchNode;
    protected JTablePopupMenu tablePopupMenu = null;

    /**
     * Replaced on every searchCompleted, so the results table carries at most one listener from
     * this field.
     */
    protected FocusListener focusListener = null;
    /**
     * initialSearchInput, initialSelectedRowIDs and initialTableModel are filled only by clone.
     * Each is consumed once by the no-node branch of update and then set to null.
     */
    protected String initialSearchInput;
    protected List<CsModelHandle> initialSelectedRowIDs;

    protected ClientSearchTableModel initialTableModel;
    protected DefaultSearchListener searchListener = null;
    protected ExplorerCopyAction copyAction;
    protected TableExportButton tableExportButton = null;
    protected TabLookup tabLookup = null;
    /**
     * Passed unchanged to initiateSearch when a search starts with its input already complete.
     */
    protected List<Integer> attrIDList;

    /**
     * Left null if the context lookup throws. In that case the audit menu item always stays
     * disabled.
     */
    private UserSecurityManager userSec;

    public AbstractSearchResultsPanel(ApplicationContext context, String id) {
        super(context, id, "com.rendato.spectrum.app.client.jnlp.Web");

        try {
            // Any failure in this lookup is printed and ignored, so construction continues without
            // a security manager.
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global",
                                                                            context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs last, after userSec is looked up. Because it is called from this constructor,
        // subclass field initializers have not yet run when construct executes.
        construct();
    }

    public abstract void construct();

    /**
     * Whether info messages are displayed on this panel.
     *
     * @return true if info messages are displayed
     */
    public boolean isDisplayInfoMsgs() {
        return displayInfoMsgs;
    }

    public void setDisplayInfoMsgs(boolean displayInfoMsgs) {
        this.displayInfoMsgs = displayInfoMsgs;
    }

    /**
     * Copies the search identity to the panel returned by super.clone. It also stores what the
     * clone must replay later: the toolbar text, the selected model handles, and a new
     * ClientSearchTableModel filled with this table's rows.
     */
    public Object clone() {
        AbstractSearchResultsPanel newPanel = (AbstractSearchResultsPanel) super.clone();
        newPanel.resultTitle = resultTitle;
        newPanel.currentSearch = currentSearch;
        newPanel.searchDescTag = searchDescTag;
        newPanel.currentSearchNode = currentSearchNode;

        if (currentSearchNode != null) {
            // The current search config is handed to the clone's own searchListener, so that
            // listener can refresh the same search.
            SearchConfig config = searchListener.getCurrentSearchConfig();
            newPanel.searchListener.setSearchConfig(currentSearchNode, config);
        }

        newPanel.initialSearchInput = toolBar.getSearchInput();
        // Empty input is stored as null, so the clone's update skips restoring the search field.
        if (newPanel.initialSearchInput == null || newPanel.initialSearchInput.length() == 0)
            newPanel.initialSearchInput = null;

        newPanel.initialSelectedRowIDs = resultsTablePanel.getSelectedModelHandles();
        // An empty selection likewise becomes null, so update skips the selection restore.
        if (newPanel.initialSelectedRowIDs == null || newPanel.initialSelectedRowIDs.size() == 0)
            newPanel.initialSelectedRowIDs = null;

        if (customToolBar != null && currentSearchNode != null) {
            // The clone gets its own custom toolbar, built from the node's config.
            addCustomToolBar(newPanel, currentSearchNode.getSearchConfig());
        }

        JModelTablePanel modelTable = resultsTablePanel.getModelTablePanel();
        if (modelTable != null) {
            Object tm = modelTable.getDataTableModel();
            if (tm instanceof ClientSearchTableModel) {
                ClientSearchTableModel stm = (ClientSearchTableModel) tm;

                try {
                    // The snapshot model copies the attribute list, client attribute config, row
                    // count, search ID and search manager. Then every row from 0 to
                    // getRowCount()-1 is added in one addRowsAndFire call.
                    newPanel.initialTableModel = new ClientSearchTableModel(stm.getAttributeList(),
                                                                            resultsTablePanel.getClientAttrConfig(),
                                                                            stm.getRowCount(),
                                                                            stm.getSearchID(),
                                                                            searchListener.getSearchManager());

                    ArrayList<ObjRowList> rows = new ArrayList<ObjRowList>(stm.getRowCount());
                    for (int i = 0; i < stm.getRowCount(); i++)
                        rows.add(stm.getRowAt(i));

                    newPanel.initialTableModel.addRowsAndFire(rows);
                } catch (Throwable e) {
                    // ignore clone error
                }
            }
        }

        // Any Throwable while snapshotting leaves initialTableModel null. The clone still works,
        // but it shows no replayed rows.
        return newPanel;

    }

    /**
     * Set the focus to the result table if it is shown; otherwise,
     * request the focus for this panel.
     */
    public boolean requestFocusInWindow() {
        Component c = (resultsTablePanel != null) ? resultsTablePanel.getTable() : null;
        return (c != null) ? c.requestFocusInWindow() : super.requestFocusInWindow();
    }

    public void expandAndGoToNode(CsModelHandle mh) {
        // The shared message is overwritten here and then broadcast with a null source component.
        reusableETPMsg.setHandle(mh);
        WindowBus.broadcast(null, reusableETPMsg);
    }

    /**
     * For management preference tables, you cannot simply use
     * the view index as the row index to pull data out of the backing
     * table's TableModel.  This method will return the index of the
     * row in the underlying backing TableModel for a given row in the
     * view JTable.
     */
    public int getSourceRowFromTableRow(int tableRow) {
        // A negative view row, such as -1 when nothing is selected, returns -1 without consulting
        // the model. Other rows are mapped through the table's ClientPreferenceTableManager. The
        // cast fails if the table uses any other model.
        int retIndex = -1;

        JTable table = resultsTablePanel.getTable();
        ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) table.getModel();

        if (tableRow >= 0) {
            retIndex = mtm.getSourceRowIndex(tableRow);
        }

        return retIndex;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registration happens each time the panel joins a component hierarchy. If no bus is
        // found, only a debug line is written and the panel receives no bus messages.
        WindowBus bus = WindowBus.getBus(this);
        if (null != bus) {
            bus.registerMessageListener(this);
        } else {
            DebugLog.log("", "Cannot find WindowBus for JSearchResultPanel.");
        }
    }

    /**
     * Returns FALSE only when the context is not a TabRenderContext. Otherwise it returns TRUE,
     * even if update later ignores the context because it is not a SearchTabRenderContext.
     */
    public Boolean changeContext(String name, Object changeContext) {
        // precondition
        if (!(changeContext instanceof TabRenderContext))
            return Boolean.FALSE;

        // The "Modal" name switches on modal mode and shows selectedResPanel. validate then
        // re-lays out the panel so that panel appears.
        if ("Modal".equals(name)) {
            bModalUseContext = true;
            selectedResPanel.setVisible(true);
            validate();
        }

        update((TabRenderContext) changeContext);
        return Boolean.TRUE;
    }

    @Override
    public void update(TabRenderContext newContext) {
        // precondition
        if (!(newContext instanceof SearchTabRenderContext))
            return;

        // currentRenderContext is recorded before the node check, so a custom toolbar created
        // later sees the most recent context even when it carries no node.
        currentRenderContext = newContext;
        SearchTabRenderContext searchContext = (SearchTabRenderContext) newContext;
        SearchTreeNode newSearchNode = searchContext.getContext();
        // A non-null node starts a new search. The node is then cleared from the context, so a
        // later update with the same context object takes the else branch and only refreshes the
        // title.
        if (newSearchNode != null) {
            currentSearchNode = newSearchNode;
            // The outgoing title and label are saved first so searchCancelled can restore them.
            previousTitle = resultTitle;
            previousCurrentSearch = currentSearch;
            currentSearch = currentSearchNode.toString();
            searchDescTag = currentSearchNode.getSearchDesc();
            // With no description, the node's toString serves as both the label and the format
            // pattern. With a description, the quote-doubled text becomes both.
            if (searchDescTag == null || searchDescTag.length() == 0)
                searchDescTag = currentSearch;
            else {
                searchDescTag = searchDescTag.replaceAll("'", "''");
                currentSearch = searchDescTag;
            }

            // When the config already has its input, a copy of it is registered and the search is
            // started directly with attrIDList. Otherwise the listener's launchSearch handles the
            // node.
            if (newSearchNode.getSearchConfig().inputDataReady()) {
                SearchConfig sc = new SearchConfig(newSearchNode.getSearchConfig());
                if (DebugLog.DEBUG_MAX)
                    DebugLog.log("", sc.toString());

                searchListener.setSearchConfig(newSearchNode, sc);
                searchListener.getSearchManager().initiateSearch(sc, searchListener, attrIDList);
            } else
                searchListener.launchSearch(currentSearchNode);

            ((SearchTabRenderContext) newContext).setContext(null);
        } else {
            // The replay path runs only on a cloned panel that still holds a snapshot. The
            // snapshot is fed through searchDataUpdated as if it were fresh search data, then
            // dropped so it is replayed once.
            if (isCloned() && initialTableModel != null) {
                String oldTitle = resultTitle;
                SearchDataEvent event = new DefaultSearchDataEvent(initialTableModel, initialTableModel.getSearchID());
                searchListener.searchDataUpdated(event);
                initialTableModel = null;
                // The title is put back afterwards, so the clone keeps the title copied from the
                // original panel.
                resultTitle = oldTitle;

                if (initialSelectedRowIDs != null) {
                    JModelTablePanel modelTable = resultsTablePanel.getModelTablePanel();
                    //  modelTable may be disposed
                    if (null == modelTable) {
                        ErrorLog.log("Model table is null");
                    } else {
                        JTable displayTable = modelTable.getTable();
                        if (null != tableExportButton) {
                            // The export button is pointed at the clone's own table before the
                            // selection is restored.
                            tableExportButton.setTable(displayTable);
                        }

                        AttributeTableModel atm = null;
                        displayTable = modelTable.getTable();
                        if (null != displayTable && null != (atm = modelTable.getManagedTableModel())) {
                            ListSelectionModel lsm = displayTable.getSelectionModel();

                            // Marking the selection model as adjusting groups the clear and the
                            // additions into one change. The event with valueIsAdjusting false
                            // fires only at setValueIsAdjusting(false).
                            lsm.setValueIsAdjusting(true);
                            lsm.clearSelection();
                            int row;
                            int lastSelectedRow = 0;
                            for (int i = 0; i < initialSelectedRowIDs.size(); i++) {
                                // Handles no longer present return a negative row and are skipped.
                                // lastSelectedRow starts at 0, so if handles map to rows 3 and 7
                                // the view scrolls to row 7, and if none match it scrolls to row
                                // 0.
                                row = atm.getRowById(initialSelectedRowIDs.get(i));
                                if (row >= 0) {
                                    lsm.addSelectionInterval(row, row);
                                    if (row > lastSelectedRow) {
                                        lastSelectedRow = row;
                                    }
                                }
                            }

                            lsm.setValueIsAdjusting(false);
                            displayTable.scrollRectToVisible(displayTable.getCellRect(lastSelectedRow, 0, false));
                        }
                    }

                    initialSelectedRowIDs = null;
                }

                if (initialSearchInput != null) {
                    final String si = initialSearchInput;
                    // Setting the search field is deferred to the event queue. The final variable
                    // captures the value because the field is cleared right after.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            toolBar.setSearchInput(si);
                        }
                    });
                    initialSearchInput = null;
                }

            }

            // Reached whenever the context carries no new node, so the tab title is re-announced
            // even when nothing was replayed.
            fireTabPanelTitleChange(resultTitle);
        }
    }

    public void clear() {
    }

    /**
     * Fills the inherited renderContext from the table's current selection. It does nothing until
     * the results table exists.
     */
    private void setupRenderContext() {
        if ( resultsTablePanel == null || resultsTablePanel.getTable() == null)
        {
            return;
        }

        int selected_row_count = resultsTablePanel.getTable().getSelectedRowCount();
        switch (selected_row_count) {
            // No selection clears the context.
            case 0:
                ((ModelTabRenderContext) renderContext).setContext(null);
                break;
            // A single row is published as its Model only if that model has loaded data (allNull
            // is false). Otherwise the selected model handles are published instead.
            case 1:
                // need to ensure all data are loaded -- there is a non-null model
                // at this selected row
                List<Model> selList = resultsTablePanel.getSelectedModels();
                Model m = selList.get(0);
                if (!m.allNull()) {
                    ((ModelTabRenderContext) renderContext).setContext(selList);
                } else {
                /* No loaded model data for the selection, so pass the
                 * model handles instead.
                 */
                    ((ModelTabRenderContext) renderContext).setContext(resultsTablePanel.getSelectedModelHandles(),
                                                                       null);
                }
                break;
            // Two or more rows are published as models without the loaded-data check.
            default:
                ((ModelTabRenderContext) renderContext).setContext(resultsTablePanel.getSelectedModels());
                break;
        }
    }

    /*
     * ListSelectionListener implementation
     *
     * @see ListSelectionListener.valueChanged(ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent list_selection_event) {
        // Intermediate adjusting events are skipped, so the context is rebuilt and published once
        // per completed selection change.
        if (!list_selection_event.getValueIsAdjusting()) {
            setupRenderContext();

            // Publish the new context through the tab and the window.
            fireTabPanelChange(renderContext);

            // The table is cast to WindowContextComponent, so the results table must implement
            // that interface.
            changeWindowContext((WindowContextComponent) resultsTablePanel.getTable(), renderContext);

            if (null != copyAction) {
                copyAction.setContext(resultsTablePanel.getSelectedModelHandles());
            }

            // The custom toolbar gets both the new context and the underlying attribute table
            // model. The model is null if the model table panel is gone.
            if (customToolBar != null) {
                JModelTablePanel modelTable = resultsTablePanel.getModelTablePanel();
                AbstractAttributeTableModel atm = null;
                if (modelTable != null)
                    atm = (AbstractAttributeTableModel) modelTable.getDataTableModel();

                customToolBar.setContext(renderContext, atm);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        // Double-click navigation works only outside modal use. The clicked view row is mapped to
        // its source row, and that row's SIGNIFICANT_MH attribute, if it is a CsModelHandle, is
        // expanded in the topology.
        if (!bModalUseContext && e.getClickCount() == 2) {
            JManagedPreferenceTable displayTable = (JManagedPreferenceTable) resultsTablePanel.getTable();
            int i = displayTable.getSelectedRow();

            ClientPreferenceTableManager mtm = (ClientPreferenceTableManager) displayTable.getModel();
            int index = mtm.getSourceRowIndex(i);

            ClientModelListTableModel cmltm = (ClientModelListTableModel) resultsTablePanel.getModelTablePanel().getDataTableModel();
            Object mh = cmltm.getValueByAttrID(index, AttributeID.SIGNIFICANT_MH);
            if (mh != null && mh instanceof CsModelHandle) {
                expandAndGoToNode((CsModelHandle) mh);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void searchCancelled(SearchStatusEvent event) {
        // Restores the title and label saved by update before the cancelled search began.
        resultTitle = previousTitle;
        currentSearch = previousCurrentSearch;
        fireTabPanelTitleChange(resultTitle);
    }

    public void searchCompleted(SearchStatusEvent event, String addResultTitle) {
        // The popup is rebuilt on every completion so it binds to the current table.
        setupPopUp();

        final JTable displayTable = resultsTablePanel.getTable();

        ((JAttributeTable) displayTable).setWindowContextFocusable(true);

        // Any listener added by an earlier completion is removed first, so focus is never reported
        // twice.
        if (focusListener != null) {
            displayTable.removeFocusListener(focusListener);
            focusListener = null;
        }

        // Register the focus listener so the table data is sent
        // out when search result panel gets focus.
        focusListener = new FocusListener() {
            // On focus, the current context is re-broadcast, but only when at least one row is
            // selected. This lets other window parts catch up after focus moved elsewhere.
            public void focusGained(FocusEvent e) {
                int selectedRowCount = displayTable.getSelectedRowCount();
                if (selectedRowCount > 0) {
                    changedMessage.setContext(renderContext);
                    changedMessage.setContextComponent((WindowContextComponent) displayTable);
                    WindowBus.broadcast(AbstractSearchResultsPanel.this, changedMessage);
                }
            }

            public void focusLost(FocusEvent e) {
            }
        };
        displayTable.addFocusListener(focusListener);

        // Removing before adding keeps the panel registered exactly once, however many searches
        // complete.
        displayTable.getSelectionModel().removeListSelectionListener(this);
        displayTable.getSelectionModel().addListSelectionListener(this);

        toolBar.addFocusableComponent(displayTable);

        if (null != tableExportButton) {
            tableExportButton.setTable(displayTable);
        }

        // Mouse handling is attached only for non-cloned panels, again removed first to avoid
        // duplicates.
        if (!isCloned()) {
            displayTable.removeMouseListener(this);
            displayTable.addMouseListener(this);
        }

        // For example, currentSearch "Routers" with addResultTitle " (12)" gives the tab title
        // "Routers (12)". A null suffix leaves just the label.
        resultTitle = currentSearch;
        if (addResultTitle != null)
            resultTitle = resultTitle + addResultTitle;
        fireTabPanelTitleChange(resultTitle);

        validate();

        // Need to set the first row selected.
        if (displayTable.getRowCount() > 0) {
            int selectedRow = displayTable.getSelectedRow();
            if (selectedRow == -1)
                selectedRow = 0;
            valueChanged(new ListSelectionEvent(displayTable.getSelectionModel(), selectedRow, selectedRow, false));
        }
    }

    public void searchDataEntered(SearchStatusEvent event) {
        // Fills the stored pattern with the text the user entered, producing the label that
        // searchCompleted turns into the title.
        currentSearch = ResourceManager.formatString(searchDescTag, event.getUserInput(), null);
    }

    private void setupPopUp() {
        // The previous popup is detached from the table's mouse listeners before a new one
        // replaces it.
        if (tablePopupMenu != null && resultsTablePanel.getTable() != null) {
            resultsTablePanel.getTable().removeMouseListener(tablePopupMenu);
            tablePopupMenu = null;
        }

        tablePopupMenu = new JTablePopupMenu(resultsTablePanel.getTable()) {

            protected JPopupMenu createSingleSelectionPopup(int row) {
                // A single-row popup is built like a multi-row popup whose range is just that row.
                return createMultiSelectionPopup(row, row);
            }

            protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow) {
                JPopupMenu popup = new JPopupMenu();

                // During modal search use, only support double clicking to select the model
                if (bModalUseContext)
                    return popup;

                int selCount = resultsTablePanel.getTable().getSelectedRowCount();
                AddMenuItem addResourceItem = new AddMenuItem(selCount);
                // Add is enabled only with at least one selected row, a non-empty tabLookup and
                // selected classes that the results panel reports as enabled. Its action hands the
                // selected CI nodes to the TopoChart found in tabLookup.
                if ((selCount < 1) || (tabLookup == null) || tabLookup.size() < 1 || false ==
                                                                                     resultsTablePanel.isSelectedClassesModelEnabled()) {
                    addResourceItem.setEnabled(false);
                }
                else {
                    addResourceItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            List <CITreeNode> ciNodes = resultsTablePanel.getSelectedCITreeNode();
                            TopoChart topoChart = (TopoChart)tabLookup.get(TopoChart.OBJECT_NAME);
                            topoChart.addCINodes(ciNodes, false, false);
                        }
                    });
                }

                JMenuItem auditResourceItem = null;
                // Audit is enabled only when the render context has a MODEL_ID, the handle built
                // from it has a non-zero model domain ID, building the audit search context does
                // not throw, and the user holds the audit-read privilege. In every other case the
                // item is shown disabled, possibly with a null context.
                if (supportsAuditAction()) {
                    // test for privileges
                    boolean bEnable = false;
                    Long modelID = null;
                    SearchTabRenderContext strc = null;
                    if (null != renderContext) {
                        modelID = (Long) renderContext.getAttrValue(AttributeID.MODEL_ID);
                        if (null != modelID) {
                            CsModelHandle itemMH = new CsModelHandle(modelID.longValue());
                            if (0L != itemMH.getModelDomainID()) {
                                try {
                                    strc = AuditUtil.createAuditSearchContext(context, itemMH,
                                                                              AuditUtil.VIEW_TYPE.FULL_VIEW, Integer.valueOf(2), Integer.valueOf(1));
                                    bEnable = (null != userSec && userSec.hasPrivilege("audit",
                                                                                       "audit-read"));
                                } catch (Exception e) {
                                    // ignore
                                }
                            }   //  if ( 0 != itemMH.getModelDomainID() )
                        }   //  if ( null != modelID )
                    }   //  if ( null != renderContext )

                    auditResourceItem = new JMenuItem(new LaunchAuditAction(null, null, strc,
                                                                            true, AuditUtil.VIEW_TYPE.FULL_VIEW));
                    auditResourceItem.setEnabled(bEnable);
                }

                // The copy, add and audit items and their separator appear only when a copy action
                // exists.
                if (null != copyAction) {
                    popup.add(new JMenuItem(copyAction));
                    popup.add(addResourceItem);
                    if (null != auditResourceItem) {
                        popup.add(auditResourceItem);
                    }
                    popup.addSeparator();
                }


                if (supportsAuditAction()) {
                    // The jump menu is built from the SIGNIFICANT_MH value of the current render
                    // context.
                    popup.add(new CustomJumpToLocationMenu(null, (CsModelHandle) renderContext.getAttrValue(AttributeID.SIGNIFICANT_MH)));
                }

                return popup;
            }
        };
    }

    protected abstract boolean supportsAuditAction();

    private class CustomJumpToLocationMenu extends JumpToLocationMenu {
        private static final long serialVersionUID = 1L;

        /**
         * Tree paths come from the first response to a GetTreePathsMessage broadcast. A missing
         * response, a null array or an empty array all leave the menu disabled instead of built.
         */
        public CustomJumpToLocationMenu(Component parent, CsModelHandle mh) {
            super(ResourceManager.getString(JumpToLocationMenu.class, "name", null));

            TreePath[] treePaths = null;
            if (mh != null) {
                GetTreePathsMessage getTPMsg = new GetTreePathsMessage(mh);
                List<TreePath[]> rsp = WindowBus.broadcast(parent, getTPMsg);
                if (rsp != null && rsp.size() > 0) {
                    treePaths = rsp.get(0);
                    if (treePaths == null || treePaths.length == 0) treePaths = null;
                }
            }

            // if no available node to work on, disable the menu so the
            // user won't be confused.
            if (treePaths == null) {
                setEnabled(false);
            } else
                readAndBuild(treePaths);

        }

    }

    private class AddMenuItem extends JMenuItem {
        AddMenuItem(int selCount) {
            // Label, tooltip and mnemonic are read from the resources keyed on
            // JSearchResultsPanel.
            super(ResourceManager.getMenuString(JSearchResultsPanel.class, "addmonresource"));
            setToolTipText(ResourceManager.getString(JSearchResultsPanel.class, "addmonresourceTT"));
            setMnemonic(ResourceManager.getHotKey(JSearchResultsPanel.class, "addmonresource"));
        }
    }

    /**
     * Applies the config's toolbar to this panel.
     */
    public AbstractCustomSearchResultsToolBar addCustomToolBar(SearchConfig srchConfig) {
        return addCustomToolBar(null, srchConfig);
    }

    /**
     * Makes the target panel's custom toolbar match the class named in the config. A null config
     * returns null and leaves any toolbar in place. A toolbar of the same class is kept, so
     * repeated calls do not rebuild it.
     */
    private AbstractCustomSearchResultsToolBar addCustomToolBar(AbstractSearchResultsPanel panel, SearchConfig srchConfig) {
        AbstractSearchResultsPanel resultsPanel = (panel != null) ? panel : this;
        if (srchConfig == null)
            return null;

        String toolbarClassName = srchConfig.getCustomToolbar();
        if (resultsPanel.customToolBar == null || !resultsPanel.customToolBar.getClass().getName().equals(toolbarClassName)) {
            // An existing toolbar of a different class is removed and disposed before any
            // replacement. If the config names no class, the panel ends with no custom toolbar and
            // null is returned.
            if (resultsPanel.customToolBar != null) {
                resultsPanel.remove(customToolBar);
                resultsPanel.customToolBar.dispose();
                resultsPanel.customToolBar = null;
            }

            if (toolbarClassName != null) {
                resultsPanel.customToolBar = getCustomToolbar(toolbarClassName, currentRenderContext);
                if (resultsPanel.customToolBar != null) {
                    // The new toolbar is inserted at child index 1 of the panel.
                    resultsPanel.add(resultsPanel.customToolBar, 1);
                    resultsPanel.customToolBar.setVisible(true);
                }
            }
        }

        return resultsPanel.customToolBar;
    }

    private AbstractCustomSearchResultsToolBar getCustomToolbar(String className, TabRenderContext ctx) {
        // The named class is instantiated reflectively through a (TabRenderContext,
        // ActionCompleteListener) constructor. This panel is passed as the listener, so the
        // toolbar's completed actions reach actionComplete.
        Class<?>[] classArgs = {TabRenderContext.class, ActionCompleteListener.class};
        Object[] args = {ctx, this};
        AbstractCustomSearchResultsToolBar customToolbar = (AbstractCustomSearchResultsToolBar) ReflectionUtils.createObject(className,
                                                                                                                             classArgs,
                                                                                                                             args);
        return customToolbar;
    }

    public void actionComplete() {
        // A finished toolbar action re-runs the current search through the listener.
        searchListener.refreshSearch();
    }

    public void dispose() {
        // The listener's references to this panel, its table and its toolbar are cut before the
        // default disposal runs.
        searchListener.removeSearchStatusListener(this);
        searchListener.setResultsPanel(null);
        searchListener.setResultsTable(null);
        searchListener.setResultsToolBar(null);
        Disposer.defaultDispose(this);
    }

    public void setTabLookup(TabLookup tabLookup) {
        // Until this is set, the popup's Add item stays disabled.
        this.tabLookup = tabLookup;
    }

}
