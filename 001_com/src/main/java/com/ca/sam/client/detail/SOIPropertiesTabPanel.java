/*
 * Shows the identifying properties of one selected item in a two-column name/value table, or a
 * centered "not available" label when there is nothing to show. The constructor builds the widgets
 * once and then forces the label state. Each update() passes the selected model handle to
 * setupPropertiesDisplay, which swaps in the table, clears it, starts the progress bar and
 * schedules a background fetch task. That task is given the context, the handle and this panel;
 * dataFetched drops results that are stale, turns off the progress bar, and then either fills the
 * table or falls back to the label. m_displayState and m_currMH are the state that all these steps
 * share.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.ca.sam.client.service.DetailsTabPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SOIPropertiesTabPanel extends ServiceStatusTabPanel implements Disposable {
    /**
     * Attribute IDs used as keys into the table model's column map in populateTable, not column
     * positions.
     */
    protected static final int PROPERTY_NAME = 1;
    protected static final int PROPERTY_VALUE = 2;
    protected static final int COL_PROPERTY_NAME = 0;
    /**
     * Derived column position of the value cell: 0 + 2 - 1 = 1, read by the popup menu to find the
     * text to copy.
     */
    protected static final int COL_PROPERTY_VALUE = COL_PROPERTY_NAME + PROPERTY_VALUE - PROPERTY_NAME;
    protected static final int TBAR_BTN_INDEX_PRINT = 0;
    protected static final int TBAR_BTN_INDEX_EXPORT = 1;

    /**
     * Records which widget currently sits in the CENTER slot, so each transition removes only what
     * was added; NONE means nothing is added yet or the panel was disposed.
     */
    private static enum DISPLAY {
        NONE, LABEL, TABLE
    }

    // class, name, instance ID, device ID, notebook ID, sheet ID
    protected static int[] s_attrIDs = {AttributeID.MODEL_CLASS, AttributeID.MODEL_NAME, AttributeID.INSTANCE_ID, AttributeID.DEVICE_ID, AttributeID.USM_NOTEBOOK_ID, AttributeID.USM_SHEET_ID};

    private DefaultAttributeTableModel m_propTableModel;
    private JTablePanel m_propTablePanel;

    private JLabel m_noDataLabel;
    private JToolBar m_toolbar;

    private StandardProgressBar m_progressBar;

    /**
     * Handle of the item whose data is being shown or fetched; dataFetched compares against it by
     * reference to drop results for an earlier selection.
     */
    private CsModelHandle m_currMH;
    private DISPLAY m_displayState;
    protected AttributeColumnMap m_attrColMap = new AttributeColumnMap();

    static {
        // Registers the debug module only once per JVM, since the check guards against adding it
        // again on later class loads.
        if (false == DebugLog.isRegisteredModule("com.rendato.spectrum.app.topo.common.catalyst")) {
            DebugLog.addModule("com.rendato.spectrum.app.topo.common.catalyst", "CATALYST", "Catalyst Integration", false);
        }
    }

    protected static void log(String text) {
        if (debugOn()) {
            DebugLog.log("com.rendato.spectrum.app.topo.common.catalyst", text);
        }
    }

    protected static boolean debugOn() {
        // Logging needs both the module switch and at least one global debug level to be on.
        return DebugLog.debugOn("com.rendato.spectrum.app.topo.common.catalyst") && (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX);
    }

    protected static String replaceNull(String strIN) {
        // Blank, whitespace-only and any-case "null" strings become ""; e.g. "  " and "NULL" give
        // "", while " x " comes back untrimmed as " x ".
        if (null == strIN || 1 > strIN.trim().length() || strIN.trim().equalsIgnoreCase("null")) {
            return "";
        } else {
            return strIN;
        }
    }

    public SOIPropertiesTabPanel(ApplicationContext context, String id) {
        super(context, id, ServiceStatusItem.LANDSCAPE_SERVICE);

        for (int i = 0; i < s_attrIDs.length; ++i) {
            m_attrColMap.add(s_attrIDs[i]);
        }

        initUI();
        // Forces a transition with a null handle, so the panel starts in the LABEL state even
        // though m_currMH is already null.
        setupPropertiesDisplay(null, true);
    }

    private void initUI() {
        // Must be NONE before the forced setup call, so that call takes the branch that adds the
        // label.
        m_displayState = DISPLAY.NONE;
        setLayout(new BorderLayout());

        m_noDataLabel = new JLabel(ResourceManager.getString("com.ca.sam.client.detail.ReconPropsNotAvail"));
        m_noDataLabel.setHorizontalAlignment(SwingConstants.CENTER);
        m_noDataLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
        ParseContext parseConext = managedRenderContext.getEvaluationContext().getParseContext();

        ApplicationContext clientAppContext = new ClientApplicationContext().getSubAppContext("sam");

        TableConfigFactory tableConfigFactory;
        try {
            tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", clientAppContext);
        } catch (ContextException e) {
            ErrorLog.logExceptionWithStack(e);
            // On this failure the table model, panel, toolbar and progress bar are never created;
            // only the label exists.
            return;
        }
        TableConfig tableConfig = tableConfigFactory.newInstance("table-generic-prop-value", parseConext, clientAppContext);
        m_propTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList());

        m_propTablePanel = new JTablePanel(m_propTableModel, tableConfig, clientAppContext);
        m_propTablePanel.autoSetColors(false);
        // Small preferred viewport, so the BorderLayout CENTER slot decides the real size instead
        // of the table.
        m_propTablePanel.getTable().setPreferredScrollableViewportSize(new Dimension(32, 10));
        // The print title is set again in populateTable with the real item name once data arrives.
        m_propTablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.SOIPropsPrintTitle", new Object[]{"CI name placeholder"}));

        m_toolbar = m_propTablePanel.addToolbar();
        m_progressBar = new StandardProgressBar();
        m_progressBar.setIndeterminate(false);
        m_toolbar.add(m_progressBar);
        // The bar lives in the toolbar but stays hidden until a fetch starts.
        m_progressBar.setVisible(false);

        JAttributeTable table = (JAttributeTable) m_propTablePanel.getTable();
        table.getSelectionModel()
             .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // ensure that toolbar buttons are in desired order
        PrintButton prnBtn = new PrintButton(this, (PrintableComponent) table);
        // Explicit indices 0 and 1 put Print before Export, ahead of anything the toolbar already
        // holds.
        m_propTablePanel.getToolBar()
                        .add(prnBtn, TBAR_BTN_INDEX_PRINT);
        TableExportButton expBtn = new TableExportButton(table);
        m_propTablePanel.getToolBar()
                        .add(expBtn, TBAR_BTN_INDEX_EXPORT);

        // The menu registers itself as a key listener on the table in its constructor, so no
        // reference needs to be kept here.
        new SOIPropertiesTabPanelMenu(table);
    }

    @Override
    public void dispose() {
        // Setting NONE makes any later dataFetched callback return right away without touching the
        // widgets.
        m_displayState = DISPLAY.NONE;
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
        CsModelHandle mh = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.MODEL_OBJECT);

        if (debugOn()) {
            String strName = (String) tabRenderContext.getAttrValue(AttributeID.MODEL_NAME);

            DebugLog.log("SOIPropertiesTabPanel.update: MH=" + mh + ", Name=" + strName);
        }
        // Not forced, so re-selecting the same handle does not refetch.
        setupPropertiesDisplay(mh, false);
    }

    @Override
    public void clear() {
    }

    private void setupPropertiesDisplay(CsModelHandle mh, boolean bForce) {
        /* if the MH passed in differs from the MH we are caching, we need to update the display */
        if (mh == m_currMH && false == bForce) {
            return;
        }

        m_currMH = mh;
        if (null == mh) {
            // null handle: move to the LABEL state from whatever state is current, with no fetch.
            if (DISPLAY.LABEL == m_displayState) {
                /* we're already in the state we want the display to be in, just return */
                return;
            } else if (DISPLAY.NONE == m_displayState) {
                /* display for the no data currently defined info */
                m_noDataLabel.setVisible(true);
                add(m_noDataLabel, BorderLayout.CENTER);
                revalidate();

                m_displayState = DISPLAY.LABEL;
                return;
            } else if (DISPLAY.TABLE == m_displayState) {
                // Hides and detaches the table before adding the label into the same CENTER slot.
                m_propTablePanel.setVisible(false);
                remove(m_propTablePanel);

                m_noDataLabel.setVisible(true);
                add(m_noDataLabel, BorderLayout.CENTER);
                revalidate();

                m_displayState = DISPLAY.LABEL;
                return;
            } else {
                // Only reachable if a new enum constant is added; with assertions off it falls
                // through into the fetch path with a null handle.
                assert false : "Unhandled display state =" + m_displayState;
            }
        }

        /* we get here because the user selected a CI, we need to be visible
           and get some data */
        if (DISPLAY.LABEL == m_displayState) {
            m_noDataLabel.setVisible(true);
            // Coming from the label state, detach it before the table takes the CENTER slot.
            remove(m_noDataLabel);
            revalidate();
        }

        // Clears the previous item's rows so nothing stale shows while the fetch runs.
        m_propTableModel.removeAllRows();

        m_propTablePanel.setVisible(true);
        add(m_propTablePanel, BorderLayout.CENTER);
        m_displayState = DISPLAY.TABLE;
        revalidate();

        // start the progress bar
        m_progressBar.setIndeterminate(true);
        m_progressBar.setVisible(true);
        m_toolbar.revalidate();

        // build task
        ThreadPool.scheduleGlobalTask(new StagingDataFetchTask(context, mh, this), 0, 0);
    }

    /**
     * Callback for a finished fetch; model may be null or carry a non-zero error, and both lead to
     * the label.
     */
    public void dataFetched(CsModelHandle mh, Model model) {
        if (DISPLAY.NONE == m_displayState) {
            /* we must have been dispose()d, just get outta here
             */
            return;
        }

        // Example: select A, then B before A's fetch returns; A's result arrives with mh !=
        // m_currMH (B) and is ignored, and B's fetch will stop the progress bar.
        if (mh != m_currMH) {
            /* there is an outstanding data fetch operation that belongs to a different
               CI, disregard it */
            return;
        }

        // stop the progress bar
        m_progressBar.setIndeterminate(false);
        m_progressBar.setVisible(false);
        m_toolbar.revalidate();

        // check results of Model retrieval
        boolean bOK = true;
        if (null != model && 0 == model.getError()) {
            // The column map must be attached before any getValueByAttrID call on the model.
            model.setAttrColumnMap(m_attrColMap);
        } else {
            bOK = false;
        }

        // check entity Class
        if (bOK) {
            Integer clazz = (Integer) model.getValueByAttrID(AttributeID.MODEL_CLASS);
            // A missing class, or a class value of 0xfffe or above, counts as no usable data.
            if (null == clazz || clazz.intValue() >= 0xfffe) {
                bOK = false;
            }
        }

        if (bOK) {
            // populate the properties table
            populateTable(model);
        } else {
            // display the no recent data available label
            m_propTablePanel.setVisible(false);
            remove(m_propTablePanel);
            revalidate();

            m_noDataLabel.setVisible(true);
            add(m_noDataLabel, BorderLayout.CENTER);
            revalidate();

            // The table rows are not cleared here; they were already emptied when the fetch
            // started.
            m_displayState = DISPLAY.LABEL;
        }
    }

    private void populateTable(Model model) {
        // Uses the column map from the table configuration, not m_attrColMap, to turn the
        // name/value attribute IDs into cell positions.
        AttributeColumnMap acm = m_propTableModel.getAttrColumnMap();
        List<ObjRowList> addRowList = new ArrayList<ObjRowList>();
        ObjRowList orl = null;

        CsModelHandle mh = model.getMH();

        // Builds five rows in a fixed order: item ID (shown with the handle text), instance,
        // device, notebook and sheet IDs; each row is keyed by a fixed string.
        orl = new ObjectRowList<String>("CIId");
        orl.setAt(acm.getColumnIndex(PROPERTY_NAME), "CI ID");
        orl.setAt(acm.getColumnIndex(PROPERTY_VALUE), mh.getModelID() + ", MH=" + mh.toString());
        addRowList.add(orl);

        orl = new ObjectRowList<String>("InstanceID");
        // Row labels are looked up under DetailsTabPanel's resource keys.
        orl.setAt(acm.getColumnIndex(PROPERTY_NAME), ResourceManager.getString(DetailsTabPanel.class.getName() + ".InstanceID"));
        orl.setAt(acm.getColumnIndex(PROPERTY_VALUE), replaceNull((String) model.getValueByAttrID(AttributeID.INSTANCE_ID)));
        addRowList.add(orl);

        orl = new ObjectRowList<String>("DeviceID");
        orl.setAt(acm.getColumnIndex(PROPERTY_NAME), ResourceManager.getString(DetailsTabPanel.class.getName() + ".DeviceID"));
        orl.setAt(acm.getColumnIndex(PROPERTY_VALUE), replaceNull((String) model.getValueByAttrID(AttributeID.DEVICE_ID)));
        addRowList.add(orl);

        orl = new ObjectRowList<String>("NotebookID");
        orl.setAt(acm.getColumnIndex(PROPERTY_NAME), ResourceManager.getString(DetailsTabPanel.class.getName() + ".NotebookID"));
        orl.setAt(acm.getColumnIndex(PROPERTY_VALUE), replaceNull((String) model.getValueByAttrID(AttributeID.USM_NOTEBOOK_ID)));
        addRowList.add(orl);

        orl = new ObjectRowList<String>("SheetID");
        orl.setAt(acm.getColumnIndex(PROPERTY_NAME), ResourceManager.getString(DetailsTabPanel.class.getName() + ".SheetID"));
        orl.setAt(acm.getColumnIndex(PROPERTY_VALUE), replaceNull((String) model.getValueByAttrID(AttributeID.USM_SHEET_ID)));
        addRowList.add(orl);

        // A blank or "null" name yields an empty name in the print title.
        String ciName = replaceNull((String) model.getValueByAttrID(AttributeID.MODEL_NAME));
        m_propTablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.SOIPropsPrintTitle", new Object[]{ciName}));

        // Adds all rows in one call, so listeners see a single batch instead of five separate
        // inserts.
        m_propTableModel.addRowsAndFire(addRowList);
        m_propTablePanel.repaint();
    }
}
