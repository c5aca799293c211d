/*
 * Shows a Swing dialog that lists the MDR connector models from the model repository in a table.
 * The user can switch each connector between automatic and manual import, and can fetch importable
 * services for selected connectors. The constructor looks up the repository, builds the title,
 * table and button panels, then registers the dialog as a model-type listener so added, removed
 * and changed connectors keep the table current. Auto/manual toggles change only the table rows
 * until Save or OK, when processOkButton compares them with the configured connectors and pushes
 * the differences through ConnectorUtils. Import Services runs a GetServices task on the global
 * thread pool, which hands its results back on the Swing thread and opens ImportServiceSrvcDialog;
 * close() releases listeners, the table and the repository registration.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.DefaultRegisteredView;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.util.ConnectorUtils;
import com.ca.sam.common.CIData;
import com.ca.sam.common.ConnectorConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportServiceDialog extends DefaultRegisteredView
  implements ActionListener, ModelTypeListener
{

  private static final long serialVersionUID = 1L;

  /**
   * Shared with each GetServices task, which fills it on the Swing thread; each CIData is stored
   * as both key and value, so the map works as a set of found services.
   */
  private final Map<CIData, CIData> availSrvcMap = new HashMap<CIData, CIData>(10);
  private ModelRepository modelRep;

  /**
   * Connector name prefixes that isStatConnector matches with startsWith; a connector whose name
   * begins with any of them cannot be switched or used for service import.
   */
  protected static final String []STATCONNECTORS = new String[] {
    "CA:09997",
    "CA:00036",
    "CA:00003",
    "EI",
    "CA:00048",
    "WebServiceForSOI_wsman",
    "WebServiceForSOI_rest",
    "CA:09995",
    "CA:00056",
    "CA:00030",
    "CA:09993", 
    "CA:00047"
  };

  public ImportServiceDialog(
    Component parent)
  {
    // Field initializers such as connectorDescText and CONNECTOR_ACM run after this super call and
    // before the rest of the constructor, so they are ready when initComponents runs.
    super(ResourceManager.getString(ImportServiceDialog.class.getName()
      + ".Title"), LocaleManager.getApplicationLocale(), false);

    this.setMinimumSize(new Dimension(727, 400));
    this.setMaximumSize(new Dimension(1024, 768));
    this.setLocationRelativeTo(parent);

    //get the model repository ...
    ClientApplicationContext context = new ClientApplicationContext();
    try
    {
      // A failed lookup is only logged, so modelRep may be left null; every later repository call
      // in this class depends on this lookup.
      modelRep = (ModelRepository) ContextFactory.getContextObject(
        "com.rendato.topo.ModelRepository", "global",
        context);
    }
    catch (Throwable e)
    {
      ErrorLog.logExceptionWithStack(e);
    }

    // initComponents fails only when no connector models exist; an error message has already been
    // shown by then, so the dialog closes without being made visible.
    if (!initComponents())
    {
      close();
      return;
    }

    // Each time the window regains focus, keyboard focus returns to the connector table, so
    // selection keys act on the table straight away.
    addWindowFocusListener(new WindowAdapter()
    {
      public void windowGainedFocus(WindowEvent e)
      {
        if (leftConnTablePanel != null
          && leftConnTablePanel.getTable() != null)
        {
          leftConnTablePanel.getTable().requestFocusInWindow();
        }
      }
    });

    // Enabled only after the table exists, because the listener callbacks write into
    // leftConnTableModel.
    modelRep.enableListener(this);

    // custom close operation
    this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    // Window closing is turned into close() so listeners and table resources are released, rather
    // than the window just being hidden by a default close operation.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent event)
      {
        if (event.getSource() instanceof ImportServiceDialog)
        {
          ((ImportServiceDialog) event.getSource()).close();
        }
      }
    });

    setVisible(true);
  }

  private final String connectorDescText = 
      ResourceManager.getString(getClass(), "connectorDesc");

  private JTextArea descTextArea;


  /**
   * Build order matters: the title panel must exist before setDescText, and both the toolbar (made
   * inside createContentPanel) and the button panel must exist before checkEnableConnButtons,
   * which enables buttons from both.
   */
  private boolean initComponents()
  { 

    JPanel titlePanel = this.createTitlePanel();
    setDescText(connectorDescText);

    JPanel contentPanel = this.createContentPanel();
    if (contentPanel == null)
    {
      return false;
    }

    JPanel buttonPanel = this.createButtonPanel();
    checkEnableConnButtons();

    // Only the final selection event is handled; events sent while the selection is still changing
    // are skipped, so the buttons are re-evaluated once per selection change.
    leftConnTablePanel.getTable().getSelectionModel()
      .addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent ev)
        {
          if (ev.getValueIsAdjusting())
          {
            return;
          }
          checkEnableConnButtons();
        }
      });

    // TableLayout sizes, columns first and then rows: a 10-pixel margin on each side of one
    // filling column, and rows alternating spacers with content, so "1,1", "1,3" and "1,5" place
    // the description, the connector table and the buttons.
    double[][] SIZES = {
      {10, TableLayout.FILL, 10},
      {
          10, //space
          TableLayout.PREFERRED, 
              //description
          2,
              //space
          TableLayout.FILL,
              //connector table
          10, 
              //space
          TableLayout.PREFERRED, 
              //button panel
          10
              //space
      }
    };

    getContentPane().setLayout(new TableLayout(SIZES));

    getContentPane().add(titlePanel, "1,1");
    getContentPane().add(contentPanel, "1,3");
    getContentPane().add(buttonPanel, "1,5");
    return true;
  }

  /**
   * A read-only, word-wrapping JTextArea styled with a throwaway JLabel's font and colours, so the
   * description looks like a label but wraps long text.
   */
  private JPanel createTitlePanel()
  {
    JLabel dummyLabel = new JLabel();
    descTextArea = new JTextArea();
    descTextArea.setEditable(false);
    descTextArea.setLineWrap(true);
    descTextArea.setRows(1);
    descTextArea.setFont(dummyLabel.getFont());
    descTextArea.setForeground(dummyLabel.getForeground());
    descTextArea.setBackground(dummyLabel.getBackground());
    descTextArea.setWrapStyleWord(true);
   
   
    JPanel retPanel =  new JPanel(new BorderLayout());
    retPanel.add (descTextArea);
    return retPanel;
  }

  private void setDescText(String descText){
    descTextArea.setText(descText);
  }
  
  private DefaultAttributeTableModel leftConnTableModel = null;
  private JTablePanel                leftConnTablePanel = null;

  private JButton autoImport;
  private JButton manualImport;
  
  /**
   * Attributes fetched and watched for each connector model; IS_MDR is read to filter rows but is
   * not given its own column value in addConnectors.
   */
  private final int[] CONNECTOR_ATTRIDS = new int[] {
    AttributeID.MDR_NAME,
    AttributeID.MDR_DESC, 
    AttributeID.CONNECTOR_STATUS, 
    AttributeID.AUTO_UPDATE_ENABLED, 
    AttributeID.IMPORT_STATUS,
    AttributeID.IS_MDR
  };

  /**
   * Attached to each model in addConnectors before ConnectorConfig reads it, so the model's values
   * are indexed by this same attribute list.
   */
  private final AttributeColumnMap CONNECTOR_ACM = new AttributeColumnMap(
      ArrayUtils.asList(CONNECTOR_ATTRIDS), null);

  private JPanel createContentPanel()
  {
    JPanel retPanel = new JPanel();

    //get all the connectors from the modelRep ...
    Model[] models = modelRep.watchModelsOfType(
      738197504, CONNECTOR_ATTRIDS, this);
    if (models.length < 1)
    { // no connectors exists
      WindowUtils.showMessageDialog(
        this,
        ResourceManager.formatString(
            ImportServiceDialog.class.getName() + ".noConnector",
          new Object[] { StandardLabels.ERROR }), StandardLabels.ERROR,
        javax.swing.JOptionPane.ERROR_MESSAGE);
      return null;
    }

    // A failure while building the table is only logged; addConnectors and createToolbar below
    // then run against leftConnTableModel and leftConnTablePanel as this block left them.
    try
    {
      
      //table panel ...
      TableModelRenderContext managedRenderContext =
          new ClientTableModelRenderContext();
      ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
  
      ApplicationContext context = new ClientApplicationContext().getSubAppContext(
        "sam");
  
      TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
        "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
  
      TableConfig tableConfig = tableConfigFactory.newInstance
          ("import-service-connector-table-config", pc, context);
  
      leftConnTableModel = new DefaultAttributeTableModel(
        tableConfig.getAttributeList(), new ArrayList());
  
      leftConnTablePanel = new JTablePanel(leftConnTableModel, tableConfig, context);
      leftConnTablePanel.getTable().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    }
    catch (Throwable t)
    {
      ErrorLog.logException("", t, true);
    }

    addConnectors (models);

    createToolbar();

    retPanel.setLayout(new BorderLayout());
    retPanel.add(toolBar, BorderLayout.NORTH);
    retPanel.add(leftConnTablePanel, BorderLayout.CENTER);
    return retPanel;
  }


  /**
   * Used both for the first load and by modelsAdded; only connectors whose ConnectorConfig reports
   * isMDR become rows, and the rows are added in one batch with a single table event.
   */
  private void addConnectors (Model[] models)
  {
    //add the connector rows in the table
    List<ObjectRowList> rows = new ArrayList<ObjectRowList>();
    AttributeColumnMap acm = leftConnTableModel.getAttrColumnMap();

    for (Model m : models)
    {
      m.setAttrColumnMap(CONNECTOR_ACM);
      ConnectorConfig cc = new ConnectorConfig(m);
      if (cc.isMDR)
      {
        // The row identifier is the connector ID as a Long; getSelectedConnectors, processOkButton
        // and setAutoImport all key rows by this value.
        ObjectRowList row = new ObjectRowList(new Long(cc.connectorID));

        row.setAt(acm.getColumnIndex(AttributeID.MDR_NAME),
          cc.mdrName);
        row.setAt(acm.getColumnIndex(AttributeID.MDR_DESC),
          replaceNull (cc.mdrDesc));
        row.setAt(acm.getColumnIndex(AttributeID.CONNECTOR_STATUS),
          new Integer (cc.status));
        // Auto-update is stored as Integer 1 or 0 rather than a Boolean; setAutoImport,
        // attributeChanged and checkEnableConnButtons all read and write the same 1/0 form.
        row.setAt(acm.getColumnIndex(AttributeID.AUTO_UPDATE_ENABLED),
          cc.automaticUpdateEnabled ? new Integer (1) : new Integer (0));
        row.setAt(acm.getColumnIndex(AttributeID.IMPORT_STATUS),
          new Integer (cc.importStatus));
        rows.add(row);
      }
    }
    leftConnTableModel.addRowsAndFire(rows);
  }

  /**
   * Maps null, blank or the literal text "null" (any case) to an empty string, so "  " and "NULL"
   * both become "", while " a " is returned untrimmed as " a ".
   */
  protected static String replaceNull (String strIN)
  {
    if (strIN == null || strIN.trim().length() < 1 || strIN.trim().equalsIgnoreCase("null"))
    {
      return  "";
    }
    return  strIN;
  }

  private boolean bImportButtonsClicked = false;
  
  /**
   * Shared by both toolbar buttons: the auto button sets the selected rows to 1 and any other
   * source sets them to 0; the change is marked as unsaved so Save is enabled.
   */
  private class ToolbarButtonsListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == autoImport)
        setAutoImport (true);
      else
        setAutoImport (false);
      bImportButtonsClicked = true;
      leftConnTablePanel.repaint();
      checkEnableConnButtons();
    }
  }
  
  private AbstractToolBar toolBar;
  private void createToolbar()
  {
    toolBar = new AbstractToolBar()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // not used
      }
    };

    toolBar.setBorderPainted(false);

    // The table is cast to JAttributeTable here and to PrintableComponent for printing, so the
    // panel's table must be both types.
    JAttributeTable table = (JAttributeTable)leftConnTablePanel.getTable();

    leftConnTablePanel.setPrintableName(ResourceManager.getString(getClass(), "Title"));

    autoImport = new JButton(ResourceManager.getMenuString(getClass(), "auto"));
    autoImport.setToolTipText(ResourceManager.getString(getClass(), "autoTT"));
    autoImport.setIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/drawText.png"));
    autoImport.setRolloverEnabled(true);
    autoImport.setRolloverIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/create_text_rollover.png"));
    autoImport.setDisabledIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/create_text_default.png"));
    autoImport.setMnemonic(ResourceManager.getHotKey(getClass(), "auto"));

    manualImport = new JButton(ResourceManager.getMenuString(getClass(), "manual"));
    manualImport.setToolTipText(ResourceManager.getString(getClass(), "manualTT"));
    manualImport.setIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_gray.png"));
    manualImport.setRolloverEnabled(true);
    manualImport.setRolloverIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_enabled.png"));
    manualImport.setDisabledIcon(MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/topo/images/cell_user_disabled.png"));
    manualImport.setMnemonic(ResourceManager.getHotKey(getClass(), "manual"));

    ActionListener toolbarButtonsListener = new ToolbarButtonsListener();
    autoImport.addActionListener(toolbarButtonsListener);
    manualImport.addActionListener(toolbarButtonsListener);
    
    toolBar.add(autoImport);
    toolBar.add(manualImport);
    toolBar.addDivider();
    
    //    Print button.
    PrintableComponent ppc = (PrintableComponent)table;
    PrintButton pb = new PrintButton(this, ppc);
    pb.setBackground(getBackground());
    pb.setForeground(getForeground());
    pb.setBorderPainted(false);
    toolBar.add(pb);

    //    Export Button
    TableExportButton exportButton = new TableExportButton(table);
    toolBar.add( exportButton );

    toolBar.addSeparator( new Dimension( 5, 20 ));

    JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel)table.getModel());
    searchPanel.setMaximumSize( new Dimension( 400, 20 ));
    searchPanel.setMinimumSize( new Dimension( 30, 20 ));
    searchPanel.setPreferredSize( new Dimension( 100, 20 ));
    toolBar.add(searchPanel);
  }

  /**
   * Returns the connector IDs of the selected rows; the table allows only single selection, so the
   * list holds at most one entry.
   */
  protected List<Long> getSelectedConnectors()
  {
    List<Long> retList = new ArrayList<Long>(5);
    List<ObjRowList> selRows = leftConnTablePanel.getSelectedRowObjects();
    for (ObjRowList selRow : selRows)
    {
      retList.add((Long)selRow.getRowIdentifier());
    }
    return retList;
  }
  
  private JButton cancelButton;
  private JButton okButton;
  private JButton saveButton;
  private JButton importServicesButton;

  private final JLabel statusLabel = new JLabel();

  /**
   * Save and Import Services start disabled; checkEnableConnButtons turns them on based on unsaved
   * toggles and on the selected rows.
   */
  private JPanel createButtonPanel()
  {
    JPanel bottomPanel = new JPanel(new BorderLayout());

    okButton = new JButton(StandardLabels.OK);
    okButton.setMnemonic(StandardLabels.OK_HOTKEY);
    okButton.addActionListener(this);
    saveButton = new JButton(StandardLabels.SAVE);
    saveButton.setMnemonic(StandardLabels.SAVE_HOTKEY);
    saveButton.addActionListener(this);
    saveButton.setEnabled(false);
    cancelButton = new JButton(StandardLabels.CANCEL);
    cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
    cancelButton.addActionListener(this);
    importServicesButton = new JButton(
      ResourceManager.getString(getClass(), "importServices"));
    importServicesButton.setToolTipText(
      ResourceManager.getString(getClass(), "importServicesTT"));
    importServicesButton.setMnemonic(
      ResourceManager.getHotKey(getClass(), "importServices"));
    importServicesButton.addActionListener(this);
    importServicesButton.setEnabled(false);

    Box buttonBox = new Box(javax.swing.BoxLayout.X_AXIS);

    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(importServicesButton);
    buttonBox.add(Box.createHorizontalStrut(10));
    buttonBox.add(saveButton);
    buttonBox.add(Box.createHorizontalStrut(3));
    buttonBox.add(okButton);
    buttonBox.add(Box.createHorizontalStrut(20));
    buttonBox.add(cancelButton);

    bottomPanel.add(statusLabel, BorderLayout.CENTER);
    bottomPanel.add(buttonBox, BorderLayout.EAST);

    // set border from the divider insets
    Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
    if (insets != null)
    {
      bottomPanel.setBorder(
        BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom,
          insets.right));
    }

    return bottomPanel;
  }

  public void actionPerformed(ActionEvent e)
  {
    Object eventSource = e.getSource();

    if (eventSource == cancelButton)
    {
      this.close();
    }
    else if (eventSource == okButton)
    {
      // processOkButton always returns true, so OK always applies the changes and then closes.
      if (processOkButton())
      {
        this.close();
      }
    }
    else if (eventSource == saveButton)
    {
      // Save applies the changes but keeps the dialog open, then clears the unsaved flag so the
      // Save button turns off again.
      processOkButton();
      bImportButtonsClicked = false;
      checkEnableConnButtons();
    }
    else if (eventSource == importServicesButton)
    {
      // Nothing happens without a selection; the button is enabled only for suitable rows, but
      // this check still stops an empty request.
      List<Long> selectedConnList = getSelectedConnectors();
      if (selectedConnList.size() < 1)
        return;

      //bring up the progress bar ...
      ProgressDialog pd = new ProgressDialog(this, ResourceManager.getString(
        this.getClass(), "getServices"), true);

      pd.setCloseButtonText(StandardLabels.CANCEL);
      //get the domain ...
      long domainID = ServiceMainFrame.selectDomain (this);
      if (domainID < 0)
      {
        return;
      }

      //get the services ...
      availSrvcMap.clear();
      // The map is cleared first and the same instance is passed to the task, so results from an
      // earlier import cannot mix into this one.
      ThreadPool.addToGlobalQueue(new GetServices (selectedConnList, domainID, availSrvcMap, pd, this));

      //put up the progress, will go away automatically ...
      pd.show();
    }
  }
  
  /**
   * A background task that asks the repository for the top-level CIs of the chosen connectors in
   * the chosen domain, then hands the result to the Swing thread to show either an error or the
   * service selection dialog.
   */
  private static final class GetServices implements ThreadTask
  {
    private final List<Long> selectedConnList;
    private ModelRepository modelRep;
    private final long domainID;
    private Map<CIData, CIData> availSrvcMap = new HashMap<CIData, CIData> (10);
    private final ProgressDialog pd;
    private final ImportServiceDialog parent;

    private GetServices (List<Long> selectedConnList, long domainID, Map<CIData, CIData> availSrvcMap,
        ProgressDialog pd, ImportServiceDialog parent)
    {
      this.selectedConnList = selectedConnList;
      this.domainID = domainID;
      this.availSrvcMap = availSrvcMap;
      this.pd = pd;
      this.parent = parent;
      try
      {
        modelRep = (ModelRepository) ContextFactory.getContextObject(
          "com.rendato.topo.ModelRepository", "global",
          new ClientApplicationContext());
      }
      catch (ContextException e1)
      {
        ErrorLog.logExceptionWithStack(e1);
      }
    }
    public void performTask()
    {
      String connIDs = "";
      for (Long l : selectedConnList)
      {
        long selectedConn = l.longValue();
        // Keeps only the low 46 bits of each selected ID; for example 0x400000000007L becomes 7,
        // and two selections giving 7 and 12 build the string "7,12".
        long connID = selectedConn & 0x3FFFFFFFFFFFL;
        if (connIDs.length() > 0)
          connIDs += "," + connID;
        else
          connIDs += connID;
      }
      // This repository call runs on the thread pool, off the Swing thread, so the dialog stays
      // responsive while the progress dialog is shown.
      CIData comps[] = 
         modelRep.getTopLevelCIs (
          domainID, Integer.toString(5), true, connIDs);

      // The shared map, the progress dialog and any new window are touched only inside
      // invokeLater, on the Swing thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (comps != null && comps.length > 0)
          {
            for (CIData ci: comps)
            {
              availSrvcMap.put(ci, ci);
            }
          }

          // If the user has already closed the progress dialog, the results are still put into the
          // map, but no message or service dialog appears.
          if (!pd.wasClosed())
          {
            // No returned CIs (null or an empty array) leaves the map empty, which shows the
            // no-service error instead of the selection dialog.
            if (availSrvcMap.size() < 1)
            {
              pd.stop();
              WindowUtils.showMessageDialog(
                  parent,
                  ResourceManager.getString(ImportServiceDialog.class.getName()
                  + ".noService"), StandardLabels.ERROR,
                      javax.swing.JOptionPane.ERROR_MESSAGE);
            }
            else
            { // open the dialog containing the list of services
              pd.stop();
              new ImportServiceSrvcDialog (parent, availSrvcMap);
            }
          }
        }
      });

    }

    public String getName()
    {
      return "ImportServiceDialog.populateServiceTable";
    }
  }
  
  /**
   * Removes every window and focus listener, disposes the table panel and model, and stops
   * repository notifications before the base close; checkEnableConnButtons returns early once
   * leftConnTablePanel is null.
   */
  public boolean close()
  {
    WindowFocusListener[] wfls = getWindowFocusListeners();
    for (WindowFocusListener wfl : wfls)
    {
      removeWindowFocusListener(wfl);
    }
    WindowListener[] wls = getWindowListeners();
    for (WindowListener wl : wls)
    {
      removeWindowListener(wl);
    }

    //release the toolbar
    toolBar = null;

    if (leftConnTablePanel != null)
    {
      leftConnTablePanel.dispose();
      leftConnTablePanel = null;
    }

    if (leftConnTableModel != null)
    {
      leftConnTableModel.dispose();
      leftConnTableModel = null;
    }
    modelRep.stopListening(this);

    return super.close();
  }

  /**
   * Compares each row's auto-update value with the server value from the configured MDR
   * connectors. For example, a connector stored as 1 whose row now holds 0 goes to the manual
   * list. A row whose ID has no configured entry also counts as changed, since equals against null
   * is false.
   */
  private boolean processOkButton()
  { 

    List<Long> autoUpdateConns = new ArrayList<Long>(5);
    List<Long> manUpdateConns = new ArrayList<Long>(5);
    ConnectorConfig []cc = ConnectorUtils.getConfiguredConnectors();
    HashMap <Long, Integer> updMap = new HashMap<Long, Integer>(cc.length);
    for (int i = 0; i < cc.length; i++)
    {
      if (cc[i].isMDR)
        updMap.put(cc[i].connectorID, (cc[i].automaticUpdateEnabled ? 1 : 0));
    }
    AttributeColumnMap acm = leftConnTableModel.getAttrColumnMap();
    int iCount = leftConnTableModel.getRowCount();
    for (int i = 0; i < iCount; i++)
    {
      ObjRowList orl = leftConnTableModel.getRowAt(i);
      Long connID = (Long) orl.getRowIdentifier();
      Integer autoUpdate = (Integer) orl.getAt(acm.getColumnIndex(AttributeID.AUTO_UPDATE_ENABLED));
      if (!autoUpdate.equals (updMap.get(connID)))
      {
        if (autoUpdate == 0)
          manUpdateConns.add((Long)orl.getRowIdentifier());
        else
          autoUpdateConns.add((Long)orl.getRowIdentifier());
      }
    }

    long []arrAutoUpdate = new long [autoUpdateConns.size()];
    long []arrManUpdate = new long [manUpdateConns.size()];
    int i = 0;
    for (Long autoUpdateConnID : autoUpdateConns)
      arrAutoUpdate[i++] = autoUpdateConnID.longValue();
    i = 0;
    for (Long manUpdateConnID : manUpdateConns)
      arrManUpdate[i++] = manUpdateConnID.longValue();

    // Each update call is made only when its list is non-empty; one call switches all connectors
    // in that group.
    if (arrAutoUpdate.length > 0)
    {
      ConnectorUtils.updateConnectorPermission (arrAutoUpdate, AttributeID.AUTO_UPDATE_ENABLED, true);
    }
    if (arrManUpdate.length > 0)
    {//manual
      ConnectorUtils.updateConnectorPermission (arrManUpdate, AttributeID.AUTO_UPDATE_ENABLED, false);
    }
    return true;
  }

  /**
   * Returns false for a null name; otherwise true when the name begins with any STATCONNECTORS
   * entry.
   */
  protected static boolean isStatConnector (String srcName)
  {
    if (srcName != null)
    {
      for (String statName : STATCONNECTORS)
      {
        if (srcName.startsWith(statName))
          return true;
      }
    }
    return false;
  }
  
  /**
   * Recomputes every button that depends on the selection; it returns early before the table
   * exists or after close() has released it.
   */
  private void checkEnableConnButtons()
  {
    if (leftConnTablePanel == null || leftConnTablePanel.getTable() == null)
      return;
    
    saveButton.setEnabled(bImportButtonsClicked);
    
    boolean bEnableImportServicesButton = false;
    List<ObjRowList> selectedRowObjects = leftConnTablePanel.getSelectedRowObjects();
    AttributeColumnMap acm = leftConnTableModel.getAttrColumnMap();
    int autoUpdateCol = acm.getColumnIndex(AttributeID.AUTO_UPDATE_ENABLED);
    int conditionCol = acm.getColumnIndex(AttributeID.CONNECTOR_STATUS);
    int srcNameCol = acm.getColumnIndex(AttributeID.MDR_NAME);
    // only manually updated, non-statistics connectors in condition 3 can import services
    if (selectedRowObjects.size() > 0)
    {
     for (ObjRowList orl : selectedRowObjects)
     {
       String srcNameVal = (String)((ObjectRowList)orl).getAt(srcNameCol);
       Integer autoUpdateVal = (Integer)((ObjectRowList)orl).getAt(autoUpdateCol);
       Integer conditionVal = (Integer)((ObjectRowList)orl).getAt(conditionCol);
       if (autoUpdateVal == null || autoUpdateVal != 0 || conditionVal == null 
           || conditionVal != 3 || isStatConnector (srcNameVal))
       {
         bEnableImportServicesButton = false;
         break;
           
       }
       else
       {
         bEnableImportServicesButton = true;
       }
     }
       
     if (bEnableImportServicesButton)
     {
       importServicesButton.setEnabled(true);
     }
     else
     {
       importServicesButton.setEnabled(false);
     }
    }
    
     // autoImport is enabled when a selected non-statistics row is currently manual, and
     // manualImport when one is currently automatic, so each button offers only the switch that
     // would change something; an empty selection disables both.
     boolean bAutoImportSelected = false;
     boolean bManualImportSelected = false;

     for (ObjRowList orl : selectedRowObjects)
     {
       String srcNameVal = (String)((ObjectRowList)orl).getAt(srcNameCol);
       Integer autoUpdateVal = (Integer)((ObjectRowList)orl).getAt(autoUpdateCol);
       if (autoUpdateVal != null && !isStatConnector (srcNameVal))
       {
         if (!bAutoImportSelected || !bManualImportSelected)
         {
           if (autoUpdateVal > 0)
             bAutoImportSelected = true;
           else
             bManualImportSelected = true;
         }
       }
     }
    
    autoImport.setEnabled(bManualImportSelected);
    manualImport.setEnabled (bAutoImportSelected);
  }
  
  /**
   * Changes only the table rows of the current selection; nothing is sent to the server until Save
   * or OK runs processOkButton.
   */
  private void setAutoImport(boolean bEnable)
  {
    
    List<RowAttribute> changeList = new ArrayList<RowAttribute> (5);
    List<ObjRowList> selectedRowObjects = leftConnTablePanel.getSelectedRowObjects();

    for (ObjRowList orl : selectedRowObjects)
    {
      changeList.add(new RowAttribute(((ObjectRowList)orl).getRowIdentifier(),
         new Attribute(AttributeID.AUTO_UPDATE_ENABLED, bEnable ? Integer.valueOf (1) : Integer.valueOf (0))));
    }
    leftConnTableModel.changeRowsAndFire(changeList);
  }

  public boolean areYouInterestedInModelType(int mtypeID)
  {
    return mtypeID == 738197504;
  }

  /**
   * Fetches the connector attributes for the new handles and appends any MDR ones as rows; the
   * listener is enabled again after the fetch.
   */
  public void modelsAdded(int mtypeID, List<CsModelHandle> mhList)
  {
    Model[] models = modelRep.getModels(mhList, CONNECTOR_ATTRIDS, this);
    addConnectors (models);
    modelRep.enableListener(this);
  }

  /**
   * Removes the row whose identifier equals each model handle; a handle with no matching row is
   * passed to the model as well.
   */
  public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList)
  {
    for (CsModelHandle mh : mhList)
    {
      leftConnTableModel.removeRowAndFire(new Long (mh.getModelHandle()));
    }
  }

  /**
   * Only changes to the watched connector attributes are delivered; all others are ignored.
   */
  public boolean areYouInterested(CsModelHandle mh, Integer attrID)
  {
    return ArrayUtils.indexOf(CONNECTOR_ATTRIDS, attrID.intValue()) >= 0;
  }

  /**
   * Attributes with no table column, such as IS_MDR, are skipped. Strings are normalised with
   * replaceNull, and the Boolean auto-update flag is turned into 1 or 0 to match the row format.
   * This replaces any unsaved local toggle on that row.
   */
  public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue,
    Object newValue)
  {
    AttributeColumnMap acm = leftConnTableModel.getAttrColumnMap();
    int index = acm.getColumnIndex(attrID);
    if (index >= 0)
    {
      if (newValue instanceof String)
        newValue = replaceNull ((String)newValue);
      else if (attrID == AttributeID.AUTO_UPDATE_ENABLED)
        newValue = ((Boolean)newValue).booleanValue() ? Integer.valueOf (1) : Integer.valueOf (0);
      leftConnTableModel.changeRowAndFire(new RowAttribute(mh.getModelHandle(), 
        new Attribute(attrID, newValue)));
    }
    // Runs even when no column changed, because a new status or auto-update value can change which
    // buttons are allowed.
    checkEnableConnButtons();
  }
  
}
