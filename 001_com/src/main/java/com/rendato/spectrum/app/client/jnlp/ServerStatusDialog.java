/*
 * Builds a window with two linked tables: one of service states, which can be filtered by type and
 * machine, and one of log entries for the service row selected in the first. The constructor only
 * creates the two table configurations and constructs the two table models as global context
 * objects. start then fetches those models, now started, and the ServiceStatusListener from the
 * context and lays out the window. It must run before setVisible(true), createFilter or
 * logUpdated, because they use the fields it fills. Selection changes in the service table drive
 * valueChanged, which reloads the log table and its label, while logUpdated appends entries only
 * for the selected service. Button presses close the window or open the server log page in a
 * browser, and any other action source shows the window.
 */
package com.rendato.spectrum.app.client.jnlp;

import com.rendato.spectrum.app.client.menu.LaunchBrowserAction;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JStatusBarPanel;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JManagedPreferenceTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeListExpNode;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ComputedTableModel;
import com.rendato.util.expression.ConditionalAndNode;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class displays the status of the various server applications. 
 * <br>
 * This dialog displays a table containing the available servers, and 
 * whether they are up or down. The user can select a server for further 
 * status information.
 * <br>
 * A second table displays log entries for whatever server is selected
 * in the first table.
 *
 */
public class ServerStatusDialog extends JFrame
    implements                 ContextObject,
                               ActionListener,
                               ListSelectionListener,
                               AttributeID,
                               JStatusBarPanel.Filterable
{
    private static final long          serialVersionUID      = 1L;

    /**
     * Guards start so the models are fetched and the window is laid out only once; stop clears it
     * again.
     */
    private boolean                    started               = false;
    private JButton                    closeButton           = null;
    private JButton                    openLogsButton        = null;
    /**
     * Rebuilt on each Open Logs press; if building fails, the value from an earlier successful
     * press stays and is used.
     */
    private URL                        logURL                = null;
    /**
     * Index of the service table row whose log list was last loaded into the log table.
     */
    private int                        currentRowSelected    = 0;
    private TableConfig                serviceTableConfig    = null;
    private TableConfig                logTableConfig        = null;
    /**
     * Both table models are the started context objects fetched in start, not new instances.
     */
    private ServiceStateTableModel     serviceStateTableModel= null;
    private LogTableModel              logTableModel         = null;
    /**
     * Managed wrapper over the computed service model; createFilter sets its filter, and
     * logUpdated maps selected rows to row IDs through it.
     */
    private ManagedTableModel          servicePrefTableModel = null;
    /**
     * Fetched in start; its status is cleared each time the window is shown.
     */
    private ServiceStatusListener      serviceListener;
    /**
     * Both render contexts are made in the constructor so their parse contexts can go to the
     * config factory, and they are passed again to the table managers in createDialog.
     */
    private ClientManagedTableModelRenderContext   serviceManagedRenderContext = null;
    private ClientManagedTableModelRenderContext   logManagedRenderContext     = null;
    private JTable                     servicesTable         = null;
    private JTable                     logTable              = null;
    private JLabel                     logLabel              = null;

    /**
     * Name under which registerContextObject makes this class known to ContextFactory.
     */
    public  static final String        ATTRIBUTE_NAME        = "ServerStatusDialog";
    public  static final String        ATTRIBUTE_SCOPE       = "application";
    
    /**
     * Captured at construction and used for the label and button texts built in createDialog and
     * valueChanged.
     */
    private java.util.Locale locale                          = LocaleManager.getApplicationLocale();     
    /**
     * Resolved once at class load with the application locale, so a later locale change does not
     * alter it.
     */
    public  static final String        WEB                   = ResourceManager.getString(
                                                                                       "com.rendato.spectrum.app.client.jnlp.Web",
                                                                                       LocaleManager.getApplicationLocale());
    /**
     * Base window title, used by the constructor and as the prefix in setTitle.
     */
    public  static final String        TITLE                 = ResourceManager.getString(
                                                                                       "com.rendato.spectrum.app.client.jnlp.ConnectionStatus",
                                                                                       LocaleManager.getApplicationLocale());
    

    //
    // Register the context objects associated with the tables
    // 
    static
    {
        // Runs once at class load, so both model classes are registered before any constructor
        // asks ContextFactory to construct them.
        ServiceStateTableModel.registerContextObject();
        LogTableModel.registerContextObject();
    }

    /**
     * Only prepares configs and models; no Swing components exist until start calls createDialog.
     * Any exception is printed and swallowed, so the object is still built with whatever fields
     * were set before the failure.
     */
    public ServerStatusDialog(ApplicationContext appContext, String id)
    {
        // Set the dialog's title to the Connection Status label
        super(TITLE);
        
        try
        {
            // Create service table render context
            logManagedRenderContext = new ClientManagedTableModelRenderContext();
            serviceManagedRenderContext = new ClientManagedTableModelRenderContext();
            // The service config is parsed against the service render context's parse context, so
            // expressions in that config are tied to that context.
            ParseContext pc = serviceManagedRenderContext.getEvaluationContext().getParseContext();

            // table config needed for server state table
            TableConfigFactory factory = (TableConfigFactory)ContextFactory.constructContextObject(
                                               "com.rendato.util.table.config.tableConfigFactory",
                                               "sub-application",
                                               appContext);
            // The service and log configs come from the same factory, which differs only in the
            // config name and parse context passed.
            this.serviceTableConfig = factory.newInstance("table-services-config", pc, appContext);

            // Each config's attribute list is stored in request scope under one shared key just
            // before the matching model is constructed. The log list written later replaces this
            // one, so this order pairs each list with the construction call right after it.
            List attList = serviceTableConfig.getAttributeList();
            appContext.setObject("ClientBackEndTableModel.removableAttrIDList", 
                                 "request",
                                 attList);
            
            // Constructs but does not start the model; start later starts it under the same name
            // and global scope.
            ContextFactory.constructContextObject(ServiceStateTableModel.ATTRIBUTE_NAME,
                                                  "global",
                                                  appContext);
            
            // Table config needed for log table
            ParseContext logPC = logManagedRenderContext.getEvaluationContext().getParseContext();
            // Log config expressions parse against the log render context, kept apart from the
            // service one.
            this.logTableConfig = factory.newInstance("table-servicelog-config", logPC, appContext);

            List logAttList = logTableConfig.getAttributeList();
            appContext.setObject("ClientBackEndTableModel.removableAttrIDList", 
                                 "request",
                                 logAttList);
            
            // The literal name must match the one used in start to fetch the started log model.
            ContextFactory.constructContextObject("LogTableModel",
                                                  "global",
                                                  appContext);
        } catch(Exception e)
        {
            // Printed only; later steps then meet whichever configs or models were left null.
            e.printStackTrace();
        }
        
    }  // end ServerStatusDialogue

    /**
     * Shows or hides the dialog; showing it clears the status of the
     * service listener.
     */
    public void setVisible(boolean vis)
    {
        // The frame is shown or hidden first; the listener is cleared only on showing, not on
        // hiding.
        super.setVisible(vis);

        if (vis == true)
        {
            // Needs serviceListener, which only start sets, so showing the window before start has
            // run reaches a null field.
            this.serviceListener.clearStatus();
        }
    }
    
    public void start(ApplicationContext appContext)
    {
        // A second call while started does nothing; after stop has cleared the flag, a call runs
        // the whole setup again.
        if (started == false)
        {
            started = true;
            
            try
            {
                // Returns the object registered and constructed by the constructor under the same
                // name and global scope, now started.
                serviceStateTableModel = (ServiceStateTableModel)
                                            ContextFactory.startContextObject(ServiceStateTableModel.ATTRIBUTE_NAME,
                                                                              "global",
                                                                              appContext);
                
                logTableModel = (LogTableModel)
                                  ContextFactory.startContextObject("LogTableModel",
                                                                    "global",
                                                                    appContext);
                
                // The listener is looked up in application scope, not constructed here.
                this.serviceListener = (ServiceStatusListener)
                                          ContextFactory.getContextObject("ServiceStatusListener",
                                                                          "application",
                                                                          appContext);
            } catch (Exception e)
            {
                // Printed only; createDialog still runs below with whatever was fetched.
                e.printStackTrace();
            }

            // Layout happens after the models are fetched because the computed table models wrap
            // them.
            this.createDialog(appContext);
        }
    }  // end start

    public boolean isStarted()
    {
        return( started );
    }

    /**
     * Sets up the layout of the Status Dialog. Two tables are used to 
     * display service states and log entries. These are in turn inserted
     * in Scroll Panes, and in addition, two buttons and a Label allow the
     * user to open the server logs and to close the window.
     * 
     * 
     * @param appContext ApplicationContext
     */
    private void createDialog(ApplicationContext appContext)
    {
        // Panel for table and statustext
        JPanel sourcePane = new JPanel();
        // Components are stacked top to bottom in the order they are added: services table, label,
        // log table, spacer, buttons.
        sourcePane.setLayout(new BoxLayout(sourcePane, BoxLayout.Y_AXIS));
        // Leaves a 10-pixel margin on every side of the stack.
        sourcePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        //
        // Create service state table and add it to the source pane
        //
        
        ComputedTableModel computedTableModel = null;
        // Reset first so that a failure below leaves it null rather than holding an old manager.
        this.servicePrefTableModel = null;
        try
        {
            // The column configs decide which values the computed model derives from the state
            // model rows.
            List columnConfigList = serviceTableConfig.getColumnList();
            ClientTableModelRenderContext sourceRenderContext = 
                new ClientTableModelRenderContext();
            // Wraps the raw state model so each column's value is computed from the column
            // configuration.
            computedTableModel = new ComputedTableModel(this.serviceStateTableModel,
            									  columnConfigList, 
                                                          sourceRenderContext);
            // Create the managed table.
            this.servicePrefTableModel = 
                new ClientPreferenceTableManager(computedTableModel, 
                                                 serviceTableConfig, 
                                                 serviceManagedRenderContext,
                                                 appContext);
        } catch(Exception e)
        {
            e.printStackTrace();
        }


        // extendLastColumn is reached through a cast to JAttributeTable, so the table built here
        // must be one.
        this.servicesTable = new JManagedPreferenceTable(this.servicePrefTableModel,
                                                         serviceTableConfig,
                                                         appContext);
        ((JAttributeTable)servicesTable).extendLastColumn(); 
        
        JScrollPane servicesScrollPane = new JScrollPane(this.servicesTable);
        sourcePane.add(servicesScrollPane);
        this.servicesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Single selection plus this listener means valueChanged runs on each selection change and
        // normally sees at most one selected row.
        this.servicesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.servicesTable.getSelectionModel().addListSelectionListener(this); 
        // row height of 20, table 70 chars wide
        ComponentUtils.setPreferredSize(servicesScrollPane, this.servicesTable, 20, 70);

        //
        // Create label for the service log table
        //
        this.logLabel = new JLabel();
        // The plain log label without a service name; valueChanged restores this text when the
        // selection is cleared or spans several rows.
        this.logLabel.setText(ResourceManager.getString(
                                  "com.rendato.spectrum.app.client.jnlp.ConnectionLog",
                                  this.locale) );
        // Empty border: 10 pixels above, 5 on the right, none elsewhere.
        this.logLabel.setBorder(BorderFactory.createEmptyBorder(10,0,0,5));
        // Centres the label within the vertical box layout.
        this.logLabel.setAlignmentX(0.5f);
        sourcePane.add(this.logLabel);


        //
        // Create service log table and add it to the source pane
        //
        
        ManagedTableModel logPrefTableModel = null;
        try
        {
            // Same steps as for the service table, using the log config, model and render context.
            List columnLogConfigList = logTableConfig.getColumnList();
            ClientTableModelRenderContext sourceRenderContext = 
                new ClientTableModelRenderContext();

            // Reuses the local variable; the service computed model is already held inside
            // servicePrefTableModel.
            computedTableModel = new ComputedTableModel(this.logTableModel,
            		                                    columnLogConfigList, 
                                                        sourceRenderContext);
            logPrefTableModel = 
                new ClientPreferenceTableManager(computedTableModel, 
                                                 logTableConfig, 
                                                 logManagedRenderContext,
                                                 appContext);
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        this.logTable = new JManagedPreferenceTable(logPrefTableModel,
                                                         logTableConfig,
                                                         appContext);
        ((JAttributeTable)this.logTable).extendLastColumn(); 
        
        JScrollPane logScrollPane = new JScrollPane(this.logTable);
        // Unlike the service table, no selection listener is added here, so selecting log rows
        // changes nothing else.
        this.logTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        this.logTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The column model is read after the table is built, since its columns come from the
        // managed model.
        TableColumnModel columnModel = this.logTable.getColumnModel();
        // row height of 20, table 70 chars wide
        ComponentUtils.setPreferredSize(logScrollPane, this.logTable, 20, 70);
        // Align the date/time cells to the top.
        int colIndex = columnModel.getColumnIndex("com.rendato.spectrum.app.client.jnlp.LogDateTime");
        TableColumn dateColumn = columnModel.getColumn(colIndex);
        // The column's own renderer is cast to JLabel; because one renderer paints every cell in
        // the column, setting it to top alignment affects all date cells.
        JLabel dateLabel = (JLabel)dateColumn.getCellRenderer();
        dateLabel.setVerticalAlignment(JLabel.TOP);
        // The log scroll pane is added after the label, so the label sits between the two tables.
        sourcePane.add(logScrollPane);

        //
        // Create two buttons that perform actions, and add them to the source pane
        //
        Dimension minSize = new Dimension(10, 10);
        Dimension prefSize = new Dimension(10, 10);
        Dimension maxSize = new Dimension(Short.MAX_VALUE, 10);
        sourcePane.add(new Box.Filler(minSize, prefSize, maxSize));

        JPanel buttonsPanel = new JPanel();

        this.closeButton = new JButton(ResourceManager.getString(
                                           "com.rendato.spectrum.app.client.jnlp.Close",
                                           this.locale) );
        this.closeButton.addActionListener(this);
        buttonsPanel.add(this.closeButton);
        // Pressing Enter in the window triggers Close, which hides the window.
        getRootPane().setDefaultButton(this.closeButton);
        
        this.openLogsButton = new JButton(ResourceManager.getString(
                                               "com.rendato.spectrum.app.client.jnlp.OpenLogs",
                                               this.locale) );
        // Both buttons report to actionPerformed, which tells them apart by event source.
        this.openLogsButton.addActionListener(this);
        buttonsPanel.add(this.openLogsButton);

        sourcePane.add(buttonsPanel);

        getContentPane().add(sourcePane);

        // Sizes the frame to what the added components prefer.
        this.setSize(this.getPreferredSize() );
        addComponentListener(new ComponentAdapter()
        {
            /**
             * Keeps the window from being resized below its minimum size.
             */
            public void componentResized(ComponentEvent e)
            {
            	// Example: a resize to 200 by 400 fails the width check, so setSize(250, 300) runs
            	// and the height also drops to 300, because both sides are always reset together.
            	final int minWidth = 250;
            	final int minHeight = 300;
            	if (getWidth() < minWidth || getHeight() < minHeight) setSize(minWidth,minHeight);
            }
        });

        // Window icon comes from the application image held by ClientAppBase.
        this.setIconImage(ClientAppBase.getAppImage().getImage());

        // turn off dialog visibility until user wants to view it
        this.setVisible(false); 
        
    }  // end createDialog

    /**
     * Set the title for the Status Dialog: the Connection Status label,
     * followed by the subtitle if one is given.
     * 
     * 
     * @param subtitle String
     */
    public void setTitle(String subtitle)
    {
        // Example: subtitle "host1" gives TITLE + " - host1"; null gives TITLE alone. An empty
        // string still appends " - ".
        String newTitle = TITLE;
        
        // Append subtitle if there is one
        if (subtitle != null)
        {
            newTitle = newTitle + " - " + subtitle;
        }
        
        super.setTitle(newTitle);
    }  // end setTitle

    /**
     * A null or empty type list with a null machine leaves the filter null, and null is still
     * passed to setFilter.
     */
    public void createFilter(List allowedTypes, String machine)
    // Given a list of allowed processes types, and an optional host name,
    // set an expression that filters the table to only display the
    // allowed types and host name.
    {
        try
        {
            ExpressionNode filter = null;
            // Generate the expression and initialize the table filter.
            if (allowedTypes != null)
            {
                // Types are combined with OR, nested to the left: types A, B, C give Or(Or(A, B),
                // C).
                for(int x = 0; x < allowedTypes.size(); x++)
                {
                    // Each list element is turned into text with toString, so any object type is
                    // accepted.
                    String next = allowedTypes.get(x).toString();
                    ExpressionNode expr = makeFilterByAttr(
                                               AttributeID.FAUX_SERVICE_NAME,
                                               next);

                    if (filter == null)
                    {
                        filter = expr;
                    } else
                    {
                        filter = new ConditionalOrNode(filter, expr);
                    }
                }  // end for
            }  // end if

            // The machine condition is joined with AND: types A and B with machine M give And(M,
            // Or(A, B)).
            if (machine != null)
            {
                // Add filter expression for machine, if specified.
                ExpressionNode expr = 
                    makeFilterByAttr(AttributeID.FAUX_SERVICE_MACHINE,
                                    machine);
     
                if (filter == null)
                {
                    filter = expr;
                } else
                {
                    // The machine expression is the left operand, with the type OR tree on the
                    // right.
                    filter = new ConditionalAndNode(expr, filter);
                }
            }
            // Only the service table is filtered; the log table keeps whatever it last showed.
            this.servicePrefTableModel.setFilter(filter);
        } catch(TypeException e)
        {
             // On a TypeException the error is printed and setFilter is not reached, so the
             // previous filter stays.
             System.err.println(e);
        }
    }  // end createFilter

    private ExpressionNode makeFilterByAttr(int attr, String name)
    // Make a filter expression (a ListExpNode) for the specified attribute
    // and value.
    {
        // A one-element list, so the node is built over exactly one value of the given attribute.
        List names = new ArrayList();
        names.add(name);
        AttributeListExpNode node = new AttributeListExpNode(attr, names);
        return(node);
    }  // end makeFilterByAttr

    /**
     * Only clears the flag; the window, tables and models stay as they were.
     */
    public void stop()
    {
        if (started == true)
        {
            started = false;
        }
    }

    /**
     * Adds the item's log entries to the log table if the item is the
     * selected service.
     * 
     * 
     * @param item ServiceStatusItem
     */
    public void logUpdated(ServiceStatusItem item)
    {
        // The selection index is a row of the managed, possibly filtered model, so the ID is
        // looked up through servicePrefTableModel rather than the raw state model.
        ListSelectionModel lsm =  this.servicesTable.getSelectionModel();
        // The index is -1 when nothing is selected, which skips the update.
        int selectedRow = lsm.getMinSelectionIndex();
        if (selectedRow >= 0)
        {
            Object visibleRowID =  
                this.servicePrefTableModel.getIdByRowIndex(selectedRow);
            // The item's entries are appended to the log table rather than replacing it, and only
            // when the item is the selected row.
            if ((visibleRowID != null) &&
                item.getRowIdentifier().equals(visibleRowID))
            {
                this.logTableModel.addRowsAndFire(item.getLogList());
            }
        }
    }  // end logUpdated

    // =================================
    // Implementation: ActionListener
    // =================================
    public void actionPerformed(ActionEvent e)
    {
        // Sources are compared by identity with the button fields created in createDialog.
        if (e.getSource() == this.openLogsButton)
        {
            try
            {
                // The log address is built from the client's current HTTP base URL.
                URL baseURL = HttpMethod.getURLBase();
                // The reqURL value uses the base URL's protocol and host. When the base has no
                // explicit port, getPort returns -1 and the protocol's default port is used
                // instead; for example, an https base without a port gives 443.
                String urlStr = 
                    "sso/redirect?EEMSESSION={ssoToken}&spectrumApp=SAM&reqURL=" + baseURL.getProtocol() +
                    "://" + baseURL.getHost() + ":" +
                    (baseURL.getPort() != -1 ? baseURL.getPort() : baseURL.getDefaultPort()) +
                    "/sam/debug/launchconnectorlog.jsp";				
                // The path is joined to the base URL's string form by plain string concatenation.
                this.logURL = new URL(baseURL + urlStr);
            } catch (MalformedURLException me)
            {
                // On failure the message is printed and logURL is not changed.
                System.err.println(ResourceManager.getString("OpenLogs.BadURL"));
                me.printStackTrace();
            }
                                 
            // Null only when no press has ever built a URL.
            if (this.logURL != null)
            {
                try
                {
                    LaunchBrowserAction action = 
                        new LaunchBrowserAction(logURL.toString());
                    // The same event is passed on to the browser action.
                    action.actionPerformed(e);
                } catch (Throwable ex)
                {
                    // Any Throwable from the launch is shown in an error dialog with the URL and
                    // the exception text, parented on the frame that contains the pressed button.
                    WindowUtils.showMessageDialog(
                        JOptionPane.getFrameForComponent((Component)e.getSource()),
                        ResourceManager.formatString(
                                "com.rendato.spectrum.app.swing.util.ComponentHyperlinkHandler.urlErr",
                                new Object[] { this.logURL, ex.toString() }),
                        StandardLabels.ERROR,
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        } else if (e.getSource() == this.closeButton)
        {
            // Only hides the window; tables and selection stay as they were.
            this.setVisible(false);
        } else  // any other source brings up the dialog
        {           
            // Any source other than the two buttons shows the window, which also clears the
            // listener status.
            this.setVisible(true);
        }
    }  // end actionPerformed

    // =================================
    // Implementation: ListSelectionListener
    // =================================
    public void valueChanged(ListSelectionEvent e)
    {
        //User is still making selections, so do nothing.
        if (e.getValueIsAdjusting() == false)  
        {                         
            // This listener is registered only on the service table's selection model, so the
            // source is that model.
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            
            //If all rows are deselected, clear the message log table.
            if (lsm.isSelectionEmpty())
            {            
                // With no row selected the log table is emptied and the plain label is restored.
                this.logTableModel.removeAllRows();
                this.logLabel.setText(ResourceManager.getString(
                                          "com.rendato.spectrum.app.client.jnlp.ConnectionLog",
                                          this.locale) );
            } else 
            {          
                // A single row is selected: show its log.
                if (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex())
                {
                    // Min and max are equal here, so this is the one selected row.
                    int selectedRow = lsm.getMinSelectionIndex();
                    // Determine the server associated with the log message list
                    // and update the log table.

                    AttributeTableModel tableModel = 
                        (AttributeTableModel) this.servicesTable.getModel();
                    // A selected index at or past the current row count changes nothing, leaving
                    // the log table and label as they were.
                    if (selectedRow < tableModel.getRowCount() )
                    {
                        // The model here is the managed service model, so the row index is a row
                        // of the filtered view.
                        this.currentRowSelected = selectedRow;
            
                        // The log list is read through the FAUX_LOG_LIST attribute of the selected
                        // row.
                        List logList = (List)tableModel.getValueByAttrID(
                                                this.currentRowSelected, 
                                                AttributeID.FAUX_LOG_LIST);
        
                        // The selected service's log list is handed to the log model.
                        this.logTableModel.update(logList);
    
                        String serviceName = 
                            (String)tableModel.getValueByAttrID(
                                     this.currentRowSelected, AttributeID.FAUX_SERVICE_NAME);
                        String serviceMachine = 
                            (String)tableModel.getValueByAttrID(
                                     this.currentRowSelected, AttributeID.FAUX_SERVICE_MACHINE);
                        // The machine is format argument 0 and the service name is argument 1.
                        this.logLabel.setText(ResourceManager.formatString(
                                              "com.rendato.spectrum.app.client.jnlp.ConnectionLogFor",
                                                  new String[] {serviceMachine, serviceName},
                                                  this.locale) );
                    }
                } else   // Multiple rows selected, so clear log table and set label.
                {
                    // More than one selected row is treated the same as none: the log is emptied
                    // and the label reset.
                    this.logTableModel.removeAllRows();
                    this.logLabel.setText(ResourceManager.getString(
                                              "com.rendato.spectrum.app.client.jnlp.ConnectionLog",
                                              this.locale) );
                }
            } // End else: lsm not empty
        } // end if valueChanged is adjusting
        
    
    }  // end valueChanged

    public static void registerContextObject()
    {
        // Maps ATTRIBUTE_NAME to this class in ContextFactory.
        ContextFactory.registerContextObject(ATTRIBUTE_NAME, 
                                             ServerStatusDialog.class);
    }
    
}  // end ServerStatusDialog
