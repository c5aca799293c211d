/*
 * Shows a model's notebook sheets as an attribute table inside a details panel, with a toolbar
 * holding print, export and search controls. setupView must run first: it reads the model's class
 * and instance ID, then builds the toolbar and the table, whose columns come from the properties
 * of that class's type. The first time the panel becomes visible, and on each refresh, getNotebook
 * fetches the notebook over HTTP on a pool thread and hands the result to populateTable on the
 * Swing thread. The m_bIsRetrieving flag is shared between those two threads and lets only one
 * fetch run at a time.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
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
import com.rendato.util.MutableInt;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.catalyst.PropertyData;
import com.ca.sam.common.catalyst.SheetData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class NotebookSubview
        extends JSummaryDetailsPanel
        implements DynamicViewExtension
{
    private static final long serialVersionUID = 1;

    /**
     * The order matters: setupView reads the fetched model by position, taking index 0 as the
     * class ID and index 1 as the instance ID.
     */
    static final int[] s_attrs = {
        AttributeID.MODEL_CLASS, // class
        AttributeID.INSTANCE_ID, // instance ID
        AttributeID.SECURITY_STRING,
    };

    private AbstractToolBar m_toolBar;

    protected static void log (String text)
    {
        DebugLog.log("com.rendato.spectrum.app.topo.common.catalyst", text);
    }

    /**
     * True only when the catalyst debug module is enabled and at least one of the MIN, MOD or MAX
     * debug levels is on; callers test it before building log strings.
     */
    protected static boolean debugOn ()
    {
        return DebugLog.debugOn("com.rendato.spectrum.app.topo.common.catalyst") && (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX);
    }

    /**
     * Makes setVisible start the first fetch and the bus registration only once.
     */
    private boolean m_bFirstTime = true;

    /**
     * Written on the pool thread and on the Swing thread; every path out of a started fetch sets
     * it back to false.
     */
    private boolean m_bIsRetrieving = false;

    private JTablePanel m_tablePanel;

    private DefaultAttributeTableModel m_tableModel;

    /**
     * Stays null unless setupView reads the model without error; while it is null, getNotebook
     * starts no request.
     */
    private CsModelHandle m_modelHandle;

    private String m_strInstanceID = "";

    /**
     * The value -1 remains when setupView could not read the model, and createTable and
     * populateTable then look up the type with it.
     */
    private int m_iClass = -1;

    private ModelRepository m_modelRepo;

    /**
     * Registers the catalyst debug module once per JVM, disabled by default, so debugOn and log
     * have a module to refer to.
     */
    static
    {
        if (false == DebugLog.isRegisteredModule("com.rendato.spectrum.app.topo.common.catalyst"))
            DebugLog.addModule("com.rendato.spectrum.app.topo.common.catalyst", "CATALYST", "Catalyst Integration", false);
    }

    public NotebookSubview()
    {
        setLayout(new BorderLayout(5, 5));
    }

    @Override
    public boolean displayRefreshButton () { return true; }

    @Override
    public List<Integer> getAttributeList ()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(new Integer(AttributeID.INSTANCE_ID));
        return list;
    }

    @Override
    public boolean setupView (final ApplicationContext context, final Model model)
    {
        try
        {
            m_modelRepo = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global",
                                                                            context);
            Model m = m_modelRepo.getModel(model.getMH(), s_attrs, null);
            // When the repository reports an error, the handle, class and instance ID keep their
            // defaults, yet the toolbar and table are still built and true is still returned.
            if (0 == m.getError())
            {
                m_modelHandle = model.getMH();
                m_iClass = ((Integer) m.getAt(0)).intValue();
                m_strInstanceID = (String) m.getAt(1);
            }
        }
        catch (Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }

        // The toolbar has to exist before createTable, because createTable adds the print, export
        // and search controls to m_toolBar.
        createToolbar();
        createTable(context.getSubAppContext(context.getSubAppName()));

        return true;
    }

    /**
     * Does nothing while a fetch is in progress or when there is no model handle. Otherwise it
     * queues one background task that requests the notebook and posts the result back to the Swing
     * thread.
     */
    private void getNotebook ()
    {
        if ((m_bIsRetrieving == false) && (m_modelHandle != null))
        {
            // Stops overlapping requests. It is cleared in populateTable or when the request ends
            // without data; while it stays set, refresh does nothing.
            m_bIsRetrieving = true;
            // Captures the handle at request time, so the Swing callback can tell whether the
            // model changed while the request was in flight.
            final Serializable fmh = m_modelHandle;

            ThreadPool.addToGlobalQueue(new ThreadTask()
            {
                @Override
                public void performTask ()
                {
                    try
                    {
                        if (debugOn())
                            log("getNotebook(): MH=" + ((null == m_modelHandle) ? "null" : m_modelHandle.toString()));
                        
                        // remember that we work on a different thread - it is possible that the MH had become NULL
                        if (null == m_modelHandle)
                        {
                            ErrorLog.log("getNotebook request failed: MH=null.");
                            m_bIsRetrieving = false;
                            return;
                        }
                        
                        MutableInt status = new MutableInt(0);
                        // Asks the topo/getNotebook service for the notebook of this model's
                        // domain and instance ID, with "*" passed as the last request argument.
                        GenericRequest genReq = new GenericRequest("topo/getNotebook",
                                                                   m_modelHandle.getModelDomainID(),
                                                                   NotebookRequest.createRequestFromCI(m_modelHandle.getModelDomainID(),
                                                                                                       m_strInstanceID,
                                                                                                       "*"));
                        // The result may be null; it is still passed on, and populateTable then
                        // empties the table.
                        NotebookData notebook = (NotebookData) HttpUtils.getObject(genReq, status, true);
                        final NotebookData fNotebookData = notebook;
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run ()
                            {
                                // A stale result, where the handle is now null or is another
                                // model, is dropped, and only the flag is reset so a later refresh
                                // can fetch again.
                                if ((m_modelHandle != null) && m_modelHandle.equals(fmh)) // make sure the model has not been changed
                                    populateTable(fNotebookData);
                                else
                                    m_bIsRetrieving = false;
                            }
                        });
                    }
                    catch (Throwable e)
                    {
                        // Resetting the flag here lets the next refresh retry after a failed
                        // request.
                        ErrorLog.logException("getNotebook request failed: " + HttpUtils.getExceptionText(e), e, true);
                        m_bIsRetrieving = false;
                    }
                }

                @Override
                public String getName ()
                {
                    return "NotebookSubview.getNotebook";
                }
            });
        }
    }

    @Override
    public void refresh ()
    {
        if (debugOn())
            log("Notebook refresh. MH=" + ((null == m_modelHandle) ? "null" : m_modelHandle.toString()));
        
        getNotebook();
    }

    /**
     * The anonymous toolbar handles no command beyond the EDIT check; the buttons that createTable
     * adds sit in it at the top of the border layout.
     */
    private void createToolbar ()
    {
        m_toolBar = new AbstractToolBar()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed (ActionEvent e)
            {
                if (e.getActionCommand() == StandardLabels.EDIT)
                {
                }
            }
        };

        m_toolBar.setBorderPainted(false);
        add(m_toolBar, BorderLayout.NORTH);
    }

    /**
     * Failures in looking up the type or the table config are logged, and the method returns
     * before any table is added. m_tableModel then stays null and populateTable returns early.
     */
    private void createTable (ApplicationContext context)
    {
        try
        {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                                                                                                         "sub-application",
                                                                                                         context);
            TableConfig tableConfig = null;
            USMType type = null;
            try
            {
                TypeRepository typeRep = TypeRepository.Context.getDefaultRepository();
                type = typeRep.getType(m_iClass);
                // The config name is built from the type tag; for example, the tag "Router" gives
                // "dyn-cfg--table-notebook-Router".
                String strConfigName = "dyn-cfg--table-notebook-" + type.getTypeTag();
                tableConfig = tableConfigFactory.newInstance(strConfigName, pc, context);
                if (null == tableConfig)
                    return;
            }
            catch (Exception ex)
            {
                ErrorLog.logExceptionWithStack(ex);
                return;
            }

            // Each PropertyInfo in the type becomes a column, in type order; other entries of the
            // type are skipped.
            List<Integer> attrList = new ArrayList<Integer>();
            for (int iProp = 0; iProp < type.size(); iProp++)
            {
                Object attr = type.getAt(iProp);
                if (attr instanceof PropertyInfo)
                {
                    PropertyInfo propInfo = (PropertyInfo) attr;
                    attrList.add(propInfo.getId());
                }
            }

            // The model starts with no rows; rows arrive only through populateTable.
            m_tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());

            m_tablePanel = new JTablePanel(m_tableModel, tableConfig, context);

            JAttributeTable table = (JAttributeTable) m_tablePanel.getTable();

            table.addActionListener(this);

            // The print title is formatted from the instance ID read in setupView, or from an
            // empty string if that read failed.
            m_tablePanel.setPrintableName(ResourceManager.formatString("com.ca.sam.client.detail.NotebookPrintTitle", new Object[] { m_strInstanceID }));

            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);

            m_toolBar.add(pb);

            TableExportButton exportButton = new TableExportButton(table);
            m_toolBar.add(exportButton);
            m_toolBar.addSeparator(new Dimension(5, 20));

            // The search panel works on the table's own model, so searches run over the rows that
            // populateTable adds.
            JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());

            searchPanel.setMaximumSize(new Dimension(200, 20));
            searchPanel.setMinimumSize(new Dimension(30, 20));
            searchPanel.setPreferredSize(new Dimension(100, 20));
            m_toolBar.add(searchPanel);

            // Runs after all controls are added, so that each of them takes the panel's colors.
            ComponentUtils.setComponentsColors(m_toolBar, getBackground(), getForeground());

            add(m_tablePanel, BorderLayout.CENTER);
        }
        catch (Throwable t)
        {
            ErrorLog.logExceptionWithStack(t);
        }
    }

    /**
     * Only the first call with visible set to true fetches the notebook and registers this panel
     * with the window bus. The flag is cleared first, so hiding and showing the panel again does
     * neither.
     */
    @Override
    public void setVisible (boolean visible)
    {
        super.setVisible(visible);

        if (m_bFirstTime && visible)
        {
            m_bFirstTime = false;

            getNotebook();

            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }
    }

    /**
     * Fills the table from a fetched notebook, one row per sheet whose type matches the model's
     * type. Cells are matched to columns by attribute ID.
     */
    private void populateTable (final NotebookData nbData)
    {
        // Cleared before any early return, so every outcome below, including a missing table or
        // null data, allows the next fetch.
        m_bIsRetrieving = false;

        if (null == m_tableModel)
            return;

        // Old rows are removed before the null check, so a null notebook or an exception below
        // leaves the table empty.
        m_tableModel.removeAllRows();

        List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
        try
        {
            TypeRepository typeRep = TypeRepository.Context.getDefaultRepository();
            USMType type = typeRep.getType(m_iClass);
            AttributeColumnMap acm = m_tableModel.getAttrColumnMap();

            if (null == nbData)
            {
                if (debugOn())
                    log("Notebook data is not available. MH=" + ((null == m_modelHandle) ? "null" : m_modelHandle.toString()));
                
                return;
            }

            for (SheetData shd : nbData)
            {
                // For example, with the model's type tag "Router", a sheet of type "Port" is
                // skipped.
                if (false == type.getTypeTag().equals(shd.getType()))
                    continue; // we display only sheets of matching type

                // The sheet ID serves as the row's key.
                ObjectRowList row = new ObjectRowList(shd.getId());

                // A negative index means the attribute is not one of the table's columns, so that
                // cell is left unset.
                int colIndex = acm.getColumnIndex(AttributeID.MODEL_NAME);
                if (colIndex >= 0)
                    row.setAt(colIndex, shd.getName());

                colIndex = acm.getColumnIndex(AttributeID.MTYPE_NAME);
                if (colIndex >= 0)
                    row.setAt(acm.getColumnIndex(AttributeID.MTYPE_NAME), shd.getType());

                // Each property value is looked up on the sheet by property name and stored in the
                // column for that property's ID. A missing property or a null value leaves its
                // cell empty.
                for (int iProp = 0; iProp < type.size(); iProp++)
                {
                    Object attr = type.getAt(iProp);
                    if (attr instanceof PropertyInfo)
                    {
                        PropertyInfo pi = (PropertyInfo) attr;
                        PropertyData<?> pd = shd.getProperty(pi.getName());
                        if ((null != pd) && (null != pd.getValue()))
                        {
                            colIndex = acm.getColumnIndex(pi.getId());
                            if (colIndex >= 0)
                                row.setAt(colIndex, pd.getValue());
                        }
                    }
                }

                rowList.add(row);
            }
        }
        catch (Exception ex)
        {
            ErrorLog.logExceptionWithStack(ex);
            return;
        }

        // All matching rows are added together with a single table update.
        m_tableModel.addRowsAndFire(rowList);
    }
}
