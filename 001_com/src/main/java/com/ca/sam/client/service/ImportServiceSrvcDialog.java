package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjList;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.CIData;
import com.ca.sam.common.ConnectorConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog used to select services to import.
 */
public class ImportServiceSrvcDialog extends DDialog implements ActionListener {
	
	/**
	 * Generated serial version
	 */
	private static final long serialVersionUID = 1L;
    /**
     * The parent is used in processOkButton to read the selected connectors.
     */
    private final ImportServiceDialog parent;

    public ImportServiceSrvcDialog(ImportServiceDialog parent, Map<CIData,CIData> availSrvcMap) {
        // The owner frame is taken from the parent component, and true makes the dialog modal. The
        // title is set in init.
        super(JOptionPane.getFrameForComponent(parent), "", true);
        this.parent = parent;
        // This is assigned before init() because populateServiceTable reads it. It replaces the
        // map from the field initializer.
        this.availSrvcMap = availSrvcMap;
        setMinimumSize(new Dimension(800, 600));
        setMaximumSize(new Dimension(1024, 768));
        setLocationRelativeTo(parent);
        init();

        // Whenever the window gains focus, set the focus to the left hand table.
        addWindowFocusListener(new WindowAdapter() {
            // This runs on every focus gain, not only the first.
            public void windowGainedFocus(WindowEvent e) {
            	leftSrvcTablePanel.getTable().requestFocusInWindow();
            }
        });

        // The dialog is modal, so setVisible(true) blocks until it closes. The constructor returns
        // only then, and all setup must happen before this line.
        setVisible(true);
    }

    private void checkEnableOkButtons() {
    		// OK is enabled only while at least one service is queued for import.
    		okButton.setEnabled(rightSrvcTableModel.getRowCount() > 0);
    }

    /**
     * Delegate method to set initial GUI placement.
     */
    private void init() {
        setTitle(ResourceManager.getString(this.getClass(), "Title"));

        // Order matters here. The title panel creates descTextArea for setDescText, the content
        // panel creates the table panels and arrow buttons, and the button panel creates okButton.
        // The selection listeners below use all of them.
        JPanel titlePanel = createTitlePanel();
        setDescText(serviceDescText);
        JPanel contentPanel = createContentPanel();
        JPanel buttonPanel = createButtonPanel();
        
        rightSrvcTablePanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        		public void valueChanged(ListSelectionEvent ev) {
        		    // Ignore intermediate events while the selection is still changing.
        		    if (ev.getValueIsAdjusting()) {
        			    return;
        		    }

        		    checkEnableOkButtons();

        		    checkButtons(leftSrvcTableModel, rightSrvcTableModel, leftSrvcTablePanel, rightSrvcTablePanel, srvcAdd, srvcAddAll, srvcRem, srvcRemAll);
        		}
        });

        // This is handled the same way as the right table, so a selection on either side updates
        // every button.
        leftSrvcTablePanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        		public void valueChanged(ListSelectionEvent ev) {
        		    if (ev.getValueIsAdjusting()) {
        			    return;
        		    }

        		    checkEnableOkButtons();

        		    checkButtons(leftSrvcTableModel, rightSrvcTableModel, leftSrvcTablePanel, rightSrvcTablePanel, srvcAdd, srvcAddAll, srvcRem, srvcRemAll);
        		}
        });

        // Panel with title and top, content on the middle, and buttons at the bottom.
        // -1.0 fills the remaining space, -2.0 uses the preferred size.
        double[][] SIZES = new double[][]{{10,
            -1.0,    // Content size.
            10},
        {10,
            -2.0,  // Description.
            2,
            -1.0,        // Grow the list view.
            10,                       // Seperate the list view from the buttons.
            -2.0,  // Button row.
            10}};
        // Rows 1, 3 and 5 hold the title, content and buttons, and the even rows are spacers. Only
        // the content row grows with the window.
        getContentPane().setLayout(new TableLayout(SIZES));
        getContentPane().add(titlePanel, "1,1");
        getContentPane().add(contentPanel, "1,3");
        getContentPane().add(buttonPanel, "1,5");
        // This runs last because it needs the left model and the arrow buttons to exist already.
        populateServiceTable();
    }

    /**
     * Field initializers run before the constructor body, so this text is ready when init() calls
     * setDescText.
     */
    private final String serviceDescText = ResourceManager.getString(this.getClass(), "serviceDesc");
    
    /**
     * Composes the title panel section of the dialog.
     * @return Panel with the dialog title.
     */
    private JPanel createTitlePanel() {
        // Create a JTextArea configured based on a dummy JLabel that has the same
        // configuration as all other dialogs, copy the properties.
        JLabel dummyLabel = new JLabel();
        // The area is read-only and wraps at word boundaries, so a long description reads like a
        // multi-line label.
        descTextArea = new JTextArea();
        descTextArea.setEditable(false);
        descTextArea.setLineWrap(true);
        descTextArea.setRows(1);
        descTextArea.setFont(dummyLabel.getFont());
        descTextArea.setForeground(dummyLabel.getForeground());
        descTextArea.setBackground(dummyLabel.getBackground());
        descTextArea.setWrapStyleWord(true);
        JPanel retPanel = new JPanel(new BorderLayout());
        retPanel.add(descTextArea);
        return retPanel;
    }

    private JTextArea descTextArea;
    
    /**
     * Sets the description at the top of the dialog.
     * @param descText The description text.
     */
    private void setDescText(String descText) {
        descTextArea.setText(descText);
    }
    
    /**
     * Model with the available services. Displayed on left side of the panel.
     */
    private DefaultAttributeTableModel leftSrvcTableModel = null;

    /**
     * This container contains list of selected service to import. Displayed on right side of the panel.
     */
    private DefaultAttributeTableModel rightSrvcTableModel=null;

    /**
     * Table Panel for table with all available services.
     */
    private JTablePanel leftSrvcTablePanel = null;

    /**
     * Table Panel for table that will contain the services selected for import.
     */
    private JTablePanel rightSrvcTablePanel = null;
    
    /**
     * Takes the JTable passed in and creates a ToolBar, adds buttons for table export, printing, and searching.
     *
     * @param tablePanel The JTablePanel used by the table for the ToolBar.
     * @param sTitle String used by the table for the ToolBar.
     * @return ToolBar with the print, export and search controls.
     */
    private AbstractToolBar createToolBar(JTablePanel tablePanel, String sTitle) {
        AbstractToolBar toolBar = new AbstractToolBar() {
			/**
			 * Generated serial version
			 */
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
            }
        };
        toolBar.setBorderPainted(false);

        // The table must be a JAttributeTable that also implements PrintableComponent, and its
        // model must be a ManagedTableModel. Otherwise the casts here and below throw
        // ClassCastException.
        JAttributeTable table = (JAttributeTable) tablePanel.getTable();

        // Add a printer button to the toolbar for component(s)
        tablePanel.setPrintableName(ResourceManager.getString(this.getClass(), "Title"));
        PrintButton pb = new PrintButton(this, (PrintableComponent) table);
        pb.setBackground(this.getBackground());
        pb.setForeground(this.getForeground());
        pb.setBorderPainted(false);
        toolBar.add(pb);

        // Add an export button to the toolbar
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton);

        // Add a separator
        toolBar.addSeparator(new Dimension(5, 20));

        // Add a search panel
        JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());
        // A maximum width of 32767 lets the search field stretch over the rest of the toolbar,
        // while the height stays at 20.
        searchPanel.setMaximumSize(new Dimension(32767, 20));
        searchPanel.setMinimumSize(new Dimension(30, 20));
        searchPanel.setPreferredSize(new Dimension(100, 20));
        toolBar.add(searchPanel);

        return (toolBar);
    }

    /**
     * Creates the available and selected service table panels from the
     * import-service-srvc-table-config table configuration. Must be called prior to rendering the
     * table panels.
     */
    private void createServicePanels() {
        // Any Throwable, Errors included, is logged and rethrown, so the dialog is not built
        // without its models and panels.
        try {
        	// Parse context used to evaluate the table configuration.
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
      		ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            // Lookups are scoped to the "sam" sub-application. The factory is fetched by name in
            // the "sub-application" scope.
            ApplicationContext context = new ClientApplicationContext().getSubAppContext("sam");
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            
            // Service table configuration
            TableConfig tableConfig = tableConfigFactory.newInstance("import-service-srvc-table-config", pc , context);

            // Available services (left panel)
            leftSrvcTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList());
            // Both sides are built from the same tableConfig, so their columns match.
            // addSelToTable and remSelFromTable depend on that.
            leftSrvcTablePanel = new JTablePanel(leftSrvcTableModel, tableConfig, context);

            // Services selected by the user for importing (right panel)
            rightSrvcTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(), new ArrayList());
            rightSrvcTablePanel = new JTablePanel(rightSrvcTableModel, tableConfig, context);
        } catch (Throwable t) {
            ErrorLog.logException("", t, true);
            throw new IllegalStateException("Unable to create the service tables", t);
        }
    }
    
    private JButton srvcAdd;
    
    private JButton srvcRem;
    
    private JButton srvcAddAll;
    
    private JButton srvcRemAll;
    
    private JButton cancelButton;
    
    private JButton okButton;
    
    /**
     * Create Content Panel - Displays the available and selected service tables on either side of the dialog,
     * with the add and remove buttons between them.
     *
     * @return The content panel.
     */
    private JPanel createContentPanel() {
        // Add an action listener and listeners
        SrvcButtonListener srvcListener = new SrvcButtonListener();

        // Create a spacer for the end of the list buttons.
        Dimension btnSpacing = new Dimension(5, 5);

        Box middleBtnBox = Box.createVerticalBox();

        // Base path of the arrow images.
        String IMG_PATH = "com/rendato/spectrum/app/images/";

        // Add button
        srvcAdd = new JButton(ImageMap.getImage(IMG_PATH + "rightVCRArrow.png"));
        srvcAdd.setDisabledIcon(ImageMap.getImage(IMG_PATH + "rightVCRArrowDisabled.png"));
        srvcAdd.setRolloverIcon(ImageMap.getImage(IMG_PATH + "rightVCRArrowRollover.png"));
        int hotKey = ResourceManager.getHotKey(this.getClass(), "srvcAddTT");
        srvcAdd.setMnemonic(hotKey);
        srvcAdd.addActionListener(srvcListener);
        // The cast shows the hotkey as a character. For letter key codes this matches the
        // uppercase letter.
        srvcAdd.setToolTipText(ResourceManager.getString(this.getClass(), "srvcAddTT") + " (Alt-" + (char) hotKey + ")");
        middleBtnBox.add(srvcAdd);
        middleBtnBox.add(Box.createRigidArea(btnSpacing));

        // Remove button
        srvcRem = new JButton(ImageMap.getImage(IMG_PATH + "leftVCRArrow.png"));
        srvcRem.setDisabledIcon(ImageMap.getImage(IMG_PATH + "leftVCRArrowDisabled.png"));
        srvcRem.setRolloverIcon(ImageMap.getImage(IMG_PATH + "leftVCRArrowRollover.png"));
        hotKey = ResourceManager.getHotKey(this.getClass(), "srvcRemTT");
        srvcRem.setMnemonic(hotKey);
        srvcRem.addActionListener(srvcListener);
        srvcRem.setToolTipText(ResourceManager.getString(this.getClass(), "srvcRemTT") + " (Alt-" + (char) hotKey + ")");
        middleBtnBox.add(srvcRem);

        middleBtnBox.add(Box.createRigidArea(btnSpacing));

        // Add - All button
        srvcAddAll = new JButton(ImageMap.getImage(IMG_PATH + "doubleRightVCRArrow.png"));
        srvcAddAll.setDisabledIcon(ImageMap.getImage(IMG_PATH + "doubleRightVCRArrowDisabled.png"));
        srvcAddAll.setRolloverIcon(ImageMap.getImage(IMG_PATH + "doubleRightVCRArrowRollover.png"));
        hotKey = ResourceManager.getHotKey(this.getClass(), "srvcAddAllTT");
        srvcAddAll.setMnemonic(hotKey);
        srvcAddAll.addActionListener(srvcListener);
        srvcAddAll.setToolTipText(ResourceManager.getString(this.getClass(), "srvcAddAllTT") + " (Alt-" + (char) hotKey + ")");
        middleBtnBox.add(srvcAddAll);

        middleBtnBox.add(Box.createRigidArea(btnSpacing));

        // Remove - All button
        srvcRemAll = new JButton(ImageMap.getImage(IMG_PATH + "doubleLeftVCRArrow.png"));
        srvcRemAll.setDisabledIcon(ImageMap.getImage(IMG_PATH + "doubleLeftVCRArrowDisabled.png"));
        srvcRemAll.setRolloverIcon(ImageMap.getImage(IMG_PATH + "doubleLeftVCRArrowRollover.png"));
        hotKey = ResourceManager.getHotKey(this.getClass(), "srvcRemAllTT");
        srvcRemAll.setMnemonic(hotKey);
        srvcRemAll.addActionListener(srvcListener);
        srvcRemAll.setToolTipText(ResourceManager.getString(this.getClass(), "srvcRemAllTT") + " (Alt-" + (char) hotKey + ")");
        middleBtnBox.add(srvcRemAll);

        // Reduce the left and right margins of the arrow buttons to decrease the padding a bit.
        srvcAdd.setMargin(new Insets(srvcAdd.getMargin().top, 2, srvcAdd.getMargin().bottom, 2));
        srvcRem.setMargin(new Insets(srvcRem.getMargin().top, 2, srvcRem.getMargin().bottom, 2));
        srvcAddAll.setMargin(new Insets(srvcAddAll.getMargin().top, 2, srvcAddAll.getMargin().bottom, 2));
        srvcRemAll.setMargin(new Insets(srvcRemAll.getMargin().top, 2, srvcRemAll.getMargin().bottom, 2));

        try {
            // Create the service table panels
            createServicePanels();
            // Both tables are still empty with nothing selected, so this disables all four arrows.
            checkButtons(leftSrvcTableModel, rightSrvcTableModel, leftSrvcTablePanel, rightSrvcTablePanel, srvcAdd, srvcAddAll, srvcRem, srvcRemAll);
        } catch (Exception e) {
            ErrorLog.logException("Error : Exception while creating service panels", e, true);
            throw new IllegalStateException("Error : Exception while creating service panels", e);
        }

        // Columns: left table (fill), spacer, buttons, spacer, right table.
        double[][] SIZE = new double[][]{
            {-1.0,
                0.000,
                0.070,
                0.000,
                0.465
            },
            {-1.0}};

        JPanel leftPanel = new JPanel(new BorderLayout());
        AbstractToolBar leftToolBar = createToolBar(leftSrvcTablePanel, ResourceManager.getString(this.getClass(), "leftTableTitle"));
        leftPanel.add(leftToolBar, BorderLayout.NORTH);
        leftPanel.add(leftSrvcTablePanel, BorderLayout.CENTER);

        JPanel rightPanel = new JPanel(new BorderLayout());
        AbstractToolBar rightToolBar = createToolBar(rightSrvcTablePanel, ResourceManager.getString(this.getClass(), "rightTableTitle"));
        rightPanel.add(rightToolBar, BorderLayout.NORTH);
        rightPanel.add(rightSrvcTablePanel, BorderLayout.CENTER);

        // Within the task panel, create the table for the panel layout.
        JPanel retPanel = new JPanel();
        // Columns 1 and 3 are zero wide. Values between 0 and 1 are fractions of the width, and
        // -1.0 takes the rest. At 800 pixels the buttons get 56, the right table 372, and the left
        // table the remaining 372.
        retPanel.setLayout(new TableLayout(SIZE));
        retPanel.setBorder(BorderFactory.createEtchedBorder());
        retPanel.add(leftPanel, "0,0");
        // "c,c" centres the arrow box both ways within its cell.
        retPanel.add(middleBtnBox, "2,0,c,c");
        retPanel.add(rightPanel, "4,0");
        return retPanel;
    }

    /**
     * Delegate to check the enable status of the add and remove buttons.
     *
     * @param leftModel - The available services table model
     * @param rightModel -The selected (to be imported) services table model
     * @param leftTable - The available services panel Table
     * @param rightTable - The selected (to be imported) services panel Table.
     * @param add - The JButton for adding items to the selected services panel
     * @param addAll - The JButton for adding all items to the selected services panel
     * @param rem - The JButton for removing items from the selected services panel
     * @param remAll - The JButton for removing all items from the selected services panel
     */
    private static void checkButtons(DefaultAttributeTableModel leftModel,
            DefaultAttributeTableModel rightModel,
            JTablePanel leftTable, JTablePanel rightTable,
            JButton add, JButton addAll,
            JButton rem, JButton remAll) {
        // Add and Remove need a selection in their own table. Add All and Remove All need at least
        // one row there.
        add.setEnabled(leftTable.getSelectedRowObjects().size() > 0);
        addAll.setEnabled(leftModel.getRowCount() > 0);
        rem.setEnabled(rightTable.getSelectedRowObjects().size() > 0);
        remAll.setEnabled(rightModel.getRowCount() > 0);
    }

    // The status line label area.
    private final JLabel statusLabel = new JLabel();

    /**
     * The areas for the Ok, Cancel buttons.
     *
     * @return The panel with the buttons separated.
     */
    private JPanel createButtonPanel() {
    		JPanel bottomPanel = new JPanel(new BorderLayout());
        // Create and register buttons.
    		okButton = new JButton(StandardLabels.OK);
    		okButton.setMnemonic(StandardLabels.OK_HOTKEY);
    		okButton.addActionListener(this);
    		okButton.setEnabled(false);
    		
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);

        // Add the buttons to the box.
        Box buttonBox = new Box(0);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(okButton);
        buttonBox.add(Box.createHorizontalStrut(20));
        buttonBox.add(cancelButton);
        // The status label in the centre takes the width left over by the buttons.
        bottomPanel.add(statusLabel, BorderLayout.CENTER);
        bottomPanel.add(buttonBox, BorderLayout.EAST);

        // Based on the app, setup the border.
        Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
        if (insets != null) {
            bottomPanel.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        }
        return (bottomPanel);
    }

    /**
     * Dispatches button clicks to the appropriate methods.
     */
    public void actionPerformed(ActionEvent e) {
        Object eventSource = e.getSource();
        if (eventSource == cancelButton) {
            cleanClose();
        } else if (eventSource == okButton) {
        		// OK closes the dialog only when processOkButton returns true. Cancel always
        		// closes it.
        		if (processOkButton()) {
        			cleanClose();
        		}
        }
    }

    /**
     * Close the dialog box release all the resources.
     */
    private void cleanClose() {
        closeDialog();
    }

    /**
     * When OK button is clicked invokes the import action, with the list of selected services, on each of the
     * selected connectors.
     *
     * @return true if the dialog may be closed.
     */
    private boolean processOkButton() {
    		ModelRepository modelRep = null;
    		try {
    			modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
						"global", new com.rendato.spectrum.app.client.context.ClientApplicationContext());
		} catch (ContextException e1) {
			ErrorLog.logExceptionWithStack(e1);
		}
		// Without a repository nothing is sent, and returning false keeps the dialog open.
		if (modelRep == null) {
			System.err.println("Unable to get model repository");
			return false;
		}
		
		//get selected services
		List<CIData> selSrvcs = new ArrayList<CIData>(5);
		// Row identifiers on the right are the CIData keys set in populateServiceTable. The map
		// turns each one into the CIData value that is sent.
		int totRows = rightSrvcTableModel.getRowCount();
		for (int i = 0; i < totRows; i++) {
			selSrvcs.add(availSrvcMap.get(rightSrvcTableModel.getRowAt(i).getRowIdentifier()));
		}
		// With nothing queued the dialog simply closes. OK is disabled in that state anyway.
		if (selSrvcs.isEmpty()) return true;
		
		//get selected connectors
		List<CsModelHandle> selConns = new ArrayList<CsModelHandle>(5);
		// Connectors are read from the parent when OK is pressed, so the parent's current choice
		// is used.
		for (Long selConn : parent.getSelectedConnectors()) {
			selConns.add(new CsModelHandle(selConn));
		}
		
		List<Attribute> attrList = new ArrayList<Attribute>(1);
		// Attribute ID 1 carries the whole service list in a single attribute.
		Attribute  attr = new Attribute<List<CIData>>(1,selSrvcs);
		attrList.add(attr);
		
		// One call covers every selected connector. Returning true below closes the dialog once
		// this call returns.
		modelRep.doAction(selConns, ConnectorConfig.IMPORT_SERVICES_ACTION, attrList);
		
		return true;
    }
    

    /**
     * Populates the service list in the left hand panel with the available services.
     * The map is retained till the OK is pressed and the dialog is closed, so that
     * the selected services can be looked up by their row identifier.
     */
    private void populateServiceTable() {
    		// A null or empty map returns here and skips checkButtons. The states set while
    		// building the content panel stay in force, with all four arrows and OK disabled.
    		if ((availSrvcMap == null) || (availSrvcMap.size() < 1)) {
    			return;
    		} else {
    			// Add the service entries to the left panel (Available Services Panel)
    			List<ObjectRowList> addRowList = new ArrayList<ObjectRowList>();
    			Set<CIData> srvcKeys = availSrvcMap.keySet();
    			// Each row is keyed by its CIData so processOkButton can map it back through
    			// availSrvcMap. The two attribute IDs pick the columns for the name and the ciID.
    			// Rows follow the iteration order of the map passed in.
    			for (CIData srvcKey : srvcKeys) {
    				AttributeColumnMap acmLeft = leftSrvcTableModel.getAttrColumnMap();
    				ObjectRowList orlLeft = new ObjectRowList<CIData>(srvcKey);
    				orlLeft.setAt(acmLeft.getColumnIndex(AttributeID.MODEL_NAME), availSrvcMap.get(srvcKey).name);
    				orlLeft.setAt(acmLeft.getColumnIndex(AttributeID.MODEL_ID), Long.valueOf(availSrvcMap.get(srvcKey).ciID));
    				addRowList.add(orlLeft);
    			}
    			leftSrvcTableModel.addRowsAndFire(addRowList);
    		}
    		checkButtons(leftSrvcTableModel, rightSrvcTableModel, leftSrvcTablePanel, rightSrvcTablePanel, srvcAdd, srvcAddAll, srvcRem, srvcRemAll);
    }

    /**
     * The available services, keyed by the service CIData used as row identifier in the tables.
     */
    private Map<CIData, CIData> availSrvcMap = new HashMap<CIData,CIData>(10);

    
    /**
     * This is the listener on the add, remove, add all and remove all buttons.
     */
    private class SrvcButtonListener implements ActionListener {

        /**
         * Determines which button was pressed and hands off the rest of the action
         * to the matching method.
         *
         * @param e is Object related to the button that was pushed.
         */
        public void actionPerformed(ActionEvent e) {
        		if (e.getSource() == srvcAdd) {
        			addSel(leftSrvcTablePanel, leftSrvcTableModel, rightSrvcTableModel);
        		} else if (e.getSource() == srvcRem) {
        			remSel(rightSrvcTablePanel, leftSrvcTableModel, rightSrvcTableModel);
        		} else if (e.getSource() == srvcAddAll) {
        			addAll(leftSrvcTableModel, rightSrvcTableModel);
        		} else if (e.getSource() == srvcRemAll) {
        			remAll(leftSrvcTableModel, rightSrvcTableModel);
        		}

        		// OK and the arrows are recomputed after every move, since both row counts have
        		// changed.
        		checkEnableOkButtons();
        		checkButtons(leftSrvcTableModel, rightSrvcTableModel, leftSrvcTablePanel, rightSrvcTablePanel, srvcAdd, srvcAddAll, srvcRem, srvcRemAll);
        }
    }

    /**
     * Delegated method from the button listener to perform the work required by the
     * Add - Selected button.
     *
     * @param leftPanel The left hand services panel.
     * @param leftModel The left hand services table's model.
     * @param rightModel The right hand services table's model.
     */
    private static void addSel(JTablePanel leftPanel, DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        List<ObjRowList> selRowList = leftPanel.getSelectedRowObjects();
        addSelToTable(selRowList, leftModel, rightModel);
    }

    /**
     * Delegated method from the button listener to perform the work required by the
     * Add - All button.
     *
     */
    private static void addAll(DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        // All rows are collected before any are moved. Removing rows from the left model while
        // walking its indices would shift them and skip rows.
        List<ObjRowList> selRowList = new ArrayList<ObjRowList>();
        int totRows = leftModel.getRowCount();
        for (int i = 0; i < totRows; i++) {
            selRowList.add(leftModel.getRowAt(i));
        }

        addSelToTable(selRowList, leftModel, rightModel);
    }


    /**
     * Delegated method from the button listener to perform the work required by the
     * Remove - Selected button.
     *
     * @param rightPanel The services panel to use in the remove selected call.
     * @param leftModel The left services table model.
     * @param rightModel The right services table model.
     */
    private static void remSel(JTablePanel rightPanel, DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        List<ObjRowList> selRowList = rightPanel.getSelectedRowObjects();
        remSelFromTable(selRowList, leftModel, rightModel);
    }


    /**
     * Delegated method from the button listener to perform the work required by the
     * Remove - All button.
     *
     */
    protected static void remAll(DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        // The rows are collected in full first for the same reason as in addAll: removing while
        // indexing would skip rows.
        List<ObjRowList> selRowList = new ArrayList<ObjRowList>();
        int totRows = rightModel.getRowCount();
        for (int i = 0; i < totRows; i++) {
            selRowList.add(rightModel.getRowAt(i));
        }

        remSelFromTable(selRowList, leftModel, rightModel);
    }


    private static void addSelToTable(List<ObjRowList> selRowList,
            DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        AttributeColumnMap acmLeft = leftModel.getAttrColumnMap();
        AttributeColumnMap acmRight = rightModel.getAttrColumnMap();
        List<ObjectRowList> addRowList = new ArrayList<ObjectRowList>();
        List<Object> delRowList = new ArrayList<Object>();
        Object rowId = null;

        // Values are copied by attribute ID, not by column position. The new row keeps the old row
        // identifier, so its CIData key still finds the service in availSrvcMap.
        for (ObjList orlLeft : selRowList) {
            rowId = ((ObjectRowList<?>) orlLeft).getRowIdentifier();

            ObjectRowList<Object> orlRight = new ObjectRowList<Object>(rowId);
            for (int attrID : acmLeft.getAttrIDs()) {
                orlRight.setAt(acmRight.getColumnIndex(attrID), orlLeft.getAt(acmLeft.getColumnIndex(attrID)));
            }

            addRowList.add(orlRight);
            delRowList.add(rowId);
        }

        // The right model receives the rows before the left model drops them by identifier. Each
        // side fires one change event for the whole batch.
        rightModel.addRowsAndFire(addRowList);
        leftModel.removeRowsAndFire(delRowList);
    }


    private static void remSelFromTable(List<ObjRowList> selRowList,
            DefaultAttributeTableModel leftModel, DefaultAttributeTableModel rightModel) {
        Object rowId = null;

        // Rows are removed from the right model one at a time by row identifier. The same row
        // objects are then added back to the left model unchanged. This works only because both
        // models are built from one attribute list, so a row laid out for the right table fits the
        // left one.
        for (ObjList o : selRowList) {
            rowId = ((ObjectRowList<?>) o).getRowIdentifier();
            rightModel.removeRowAndFire(rowId);
        }

        leftModel.addRowsAndFire(selRowList);
    }
}
