/*
 * Builds a Swing editor for the ticket properties of an escalation action, made of a default
 * property table, any number of named override tabs and a read-only HTML summary tab that stays
 * last. Each override tab pairs an attribute filter with its own property table. Property metadata
 * is fetched from the server once, through HttpUtils with the request method and domain ID, and it
 * drives the name combo boxes, the value widgets and the required rows. setFields turns stored
 * PropertySet XML into table rows and filter panels, and populateTicketPropertySets turns the
 * tables and filters back into PropertySet objects that carry the original IDs. Each override's
 * objects sit in parallel lists indexed by its tab position minus one, and the curr* fields point
 * at the selected override; they are refreshed whenever the tab selection changes.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.alarm.client.preferences.AlarmFilterParserContext;
import com.rendato.spectrum.app.alarm.client.preferences.AttributeFilterPanel;
import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.ActionPropertySets;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.PropertySet;
import com.ca.sam.common.escalation.PropertySetParser;
import com.ca.sam.common.escalation.RuntimeParams;
import com.ca.sam.common.escalation.TicketPropertiesList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Listens to its own buttons and combo boxes through actionPerformed, to tab changes through
 * stateChanged, and to row selection in every property table through valueChanged.
 * Runtime-parameter picks from the popup menus on its description panes arrive through
 * setSelectedRuntimeParams.
 */
public class EscalationActionPropertiesEditPanel extends JPanel implements ActionListener, ChangeListener, ListSelectionListener, RuntimeParamSelectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Gap size used both between layout cells in the size arrays below and as the horizontal gap
     * of the flow-layout button rows.
     */
    private static final int BORDER = 10;

    /**
     * Static, so it is shared by every instance. It is derived lazily from the font of the first
     * override label built and is reused for the bold labels of all later override tabs.
     */
    private static Font boldFont = null;

    private long domainID;
    /**
     * Application context shared by the table panels, the table configuration factory and the
     * filter panels created in this class.
     */
    private ApplicationContext context = new ClientApplicationContext("sam");

    /**
     * Summary tab layout. BORDER entries sit at even indices as gaps, so content cells have odd
     * indices; the summary scroll pane goes in row 3.
     */
    private static final double[][] SIZES = {{BORDER, -1.0, BORDER}, //columns
                                                {BORDER, -2.0, BORDER, -1.0, BORDER, -2.0, BORDER }}; //rows
    
    /**
     * Default tab layout. Row 1 holds the property picker, row 3 the Add/Modify/Clear buttons and
     * row 5 the default table, which match the "1,1", "1,3" and "1,5" constraints used in the
     * constructor.
     */
    private static final double[][] TICKETPROPS_SIZES = {{BORDER, -1.0, BORDER}, //columns
        {BORDER, -2.0, BORDER, -2.0, BORDER, -1.0, BORDER }}; //rows
    
    /**
     * Override tab layout with four content rows: the title and delete button in row 1, hints in
     * row 3, the attribute filter panel in row 5 and the override property table in row 7.
     */
    private static final double[][] OVERRIDE_SIZES = {{BORDER, -1.0, BORDER}, //columns
        {BORDER, -2.0, BORDER, -2.0, BORDER, -1.0, BORDER, -2.0, BORDER }}; //rows
    
    /**
     * Property picker layout shared by the default tab and the create/edit dialog. Column 1 holds
     * labels, column 3 the name combo or the value widget, and column 5 the help label or the
     * create-object label. Column 7, after a narrower 2-unit gap, holds the create checkbox.
     */
    private static final double[][] SELECT_PROPERTY_SIZES = { {BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, 2, -2.0, BORDER},
        {BORDER, -2.0, BORDER, -2.0, BORDER}}; //rows
    
    /**
     * In this class it is only measured, for its preferred height, when sizing WIDGET_DIM.
     */
    protected JTextField defWidget;

    /**
     * Preferred size for the property name combos: a fifth of the screen width by a text field's
     * height. For example, a 1920-pixel-wide screen gives a width of 384.
     */
    protected Dimension WIDGET_DIM;

    private JButton addCriteriaButton;
    private JTabbedPane tabbedPane;
    private JButton delOverrideButton;

    private JPanel summaryPanel;
    private JTextPane summaryPane;

    private JPanel ticketPropsPanel;
    private JPanel selectPropsPanel;
    private JComboBox selectPropertyCB;
    private JComboBox selectValueCB;
    private JEditorPane propertyDescPane;
    private JCheckBox createCB;
    private JLabel createCBLbl;
    /**
     * Tracks which value widget currently sits in cell "3,3" of selectPropsPanel. It is either
     * selectValueCB or propertyDescPane, and for the pane it is the pane's scroll pane that is
     * actually added. The Add and Modify handlers read the value from whichever widget it names.
     */
    private Component currentComp;
    private JScrollPane propertyDescJSP;
    private JHTMLLabel helpLabel;
    private JHTMLLabel expHelpLabel;
    private JButton addPropBtn;

    private JButton updatePropBtn;
    private JButton clearPropBtn;
    private DefaultAttributeTableModel defaultPropsTableModel;
    private JTablePanel defaultPropsTablePanel;
    private JButton deleteDefPropBtn;
    /**
     * IDs of the default property set loaded by setFields. They stay 0 for a new action, and
     * populateTicketPropertySets writes them back onto the default set.
     */
    private long defProSetId;
    private long defActionPropId;
    /**
     * The o-prefixed widgets mirror the default picker but belong to the create/edit dialog for
     * override properties. They are rebuilt each time that dialog opens.
     */
    private JPanel oSelectPropsPanel;
    private JComboBox oSelectPropertyCB;
    private JComboBox oSelectValueCB;
    private JEditorPane oPropertyDescPane;
    private JCheckBox oCreateCB;
    private JLabel oCreateCBLbl;
    private Component oCurrentComp;
    private JScrollPane oPropertyDescJSP;
    private JHTMLLabel oHelpLabel;

    /**
     * overridePanels through overrideActionPropIds are parallel lists with one entry per override
     * tab. Entry i belongs to tab i + 1, because tab 0 is the default tab and new overrides are
     * appended to the lists while their tabs are inserted just before the summary tab. Every add
     * and remove must touch all of these lists together.
     */
    private List<JPanel> overridePanels;
    /**
     * The curr* fields, together with editPropBtn and deletePropBtn, point at the selected
     * override's objects. createOverridePanel sets them for a new tab, and resetCurrentOverrides
     * restores them on tab changes.
     */
    private JPanel currOverridePanel;

    private List<SimpleAlarmFilterLogicalNode> fNodes;
    private SimpleAlarmFilterLogicalNode currFNode;
    private List<AttributeFilterPanel> attrFPanels;
    private AttributeFilterPanel currAttrFPanel;
    private DefaultAttributeTableModel currOverridePropsTableModel;
    private JTablePanel currOverridePropsTablePanel;
    private List<DefaultAttributeTableModel> overridePropsTableModels;
    private List<JTablePanel> overridePropsTablePanels;
    private List<JButton> overrideDeletePropBtns;
    private List<Long> overridePropSetIds;
    private List<Long> overrideActionPropIds;
    
    /**
     * Last dialog opened by openCreatePropDialog. doOPropertySelect revalidates it after swapping
     * value widgets.
     */
    private JDialog createPropDialog;
    private JButton importPropBtn;
    private JButton createPropBtn;
    private JButton editPropBtn;
    private JButton deletePropBtn;
    /**
     * Server-supplied metadata for every property the ticket type offers. requiredPropertiesList
     * holds a Property for each entry flagged required, seeded with that entry's default value and
     * create flag.
     */
    private List<TicketPropertiesList.TicketProperty> ticketPropertiesList;
    private List<PropertySet.Property> requiredPropertiesList;
  
    /**
     * Both maps are filled by populateSelectPropertyCB. labelToProp maps the localized label shown
     * in combos and table rows to its metadata, and nameToProp maps the internal name used in
     * PropertySet XML. Rows store labels, so saving goes from label to name and loading goes from
     * name to label.
     */
    private final Map<String, TicketPropertiesList.TicketProperty> labelToProp = new HashMap<>();
    private final Map<String, TicketPropertiesList.TicketProperty> nameToProp = new HashMap<>();
   
    /**
     * requestMethod is the request passed to HttpUtils to fetch the property metadata.
     * actionToEdit may be null for a new action, in which case the default table starts with only
     * the required properties.
     */
    public EscalationActionPropertiesEditPanel(long domainID, EscalationAction actionToEdit, String requestMethod)
    {
        super();
        this.domainID = domainID;
        overridePanels = new ArrayList<>();
        overridePropsTablePanels = new ArrayList<>();
        overridePropsTableModels = new ArrayList<>();
        fNodes = new ArrayList<>();
        attrFPanels = new ArrayList<>();
        overrideDeletePropBtns = new ArrayList<>();
        overridePropSetIds = new ArrayList<>();
        overrideActionPropIds = new ArrayList<>();
        // Must run before any widget is built, because the combo boxes, the required rows and both
        // lookup maps come from the list it loads.
        loadTicketProperties(requestMethod);
 
        defWidget = new JTextField();
        Dimension tfd = defWidget.getPreferredSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        WIDGET_DIM = new Dimension((int) (screen.width * .2), tfd.height);
       
        setLayout(new BorderLayout());        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        // Adds a new override tab seeded with the required properties; see actionPerformed.
        addCriteriaButton = new JButton(ResourceManager.getMenuString(EscalationActionEditorDialog.class, "AddCriteria"));
        addCriteriaButton.setMnemonic(ResourceManager.getHotKey(EscalationActionEditorDialog.class, "AddCriteria"));
        addCriteriaButton.setToolTipText(getString("AddCriteriaTT"));
        addCriteriaButton.addActionListener(this);
        buttonPanel.add(addCriteriaButton, BorderLayout.EAST);
        add(buttonPanel, BorderLayout.NORTH);
        
        tabbedPane = new JTabbedPane(SwingConstants.TOP);
        ticketPropsPanel = new JPanel(new TableLayout(TICKETPROPS_SIZES));
       
        //Default Panel
        createDefaultTicketPropsPanel();
       
        ticketPropsPanel.add(defaultPropsTablePanel, "1,5");
        addPropBtn = new JButton(StandardLabels.ADD);
        addPropBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        addPropBtn.setToolTipText(getString("AddPropTT"));
        addPropBtn.addActionListener(this);
        updatePropBtn = new JButton(StandardLabels.MODIFY);
        updatePropBtn.setMnemonic(StandardLabels.MODIFY_HOTKEY);
        updatePropBtn.setToolTipText(getString("UpdatePropTT"));
        updatePropBtn.addActionListener(this);
        clearPropBtn = new JButton(StandardLabels.CLEAR);
        clearPropBtn.setMnemonic(ResourceManager.getHotKey(EscalationActionEditorDialog.class, "Clear"));
        clearPropBtn.setToolTipText(getString("ClearPropTT"));
        clearPropBtn.addActionListener(this);
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
       
        btnPanel.add(addPropBtn);
        btnPanel.add(updatePropBtn);
        btnPanel.add(clearPropBtn);
       
        ticketPropsPanel.add(btnPanel, "1,3");
       
        // Runs after createDefaultTicketPropsPanel because selecting the first item here triggers
        // doPropertySelect, which reads defaultPropsTableModel. It also needs WIDGET_DIM, which
        // was set above.
        createSelectPropsPanel();
        ticketPropsPanel.add(selectPropsPanel, "1,1");
        // The default tab is added first, so it is index 0, and override tabs take indices 1 and
        // above.
        tabbedPane.addTab(getString("DefaultTicketprops"), ticketPropsPanel);
       
        add(tabbedPane, BorderLayout.CENTER);
        // The change listener is attached before the summary tab and any override tab exist, so
        // selecting a newly created override tab during setFields already goes through
        // stateChanged.
        tabbedPane.addChangeListener(this);
        // Adding the summary tab right after the default tab makes it the last tab, and
        // createOverridePanel inserts every override before it.
        createSummaryPanel();
        // Loading an action builds rows and override tabs from its stored sets. Otherwise, the
        // default table starts with just the required properties.
        if(actionToEdit != null)
        	this.setFields(actionToEdit);
        else {
        	//Start with the required properties
        	populateTicketPropsTable(requiredPropertiesList, defaultPropsTableModel);
        }
        // Recompute the Add/Modify state now that the default table holds its rows.
        doPropertySelect();
       
    }
    /**
     * Converts each stored ActionPropertySets entry into a PropertySet that carries its criteria
     * XML and both database IDs, then builds the tables and override tabs from those sets.
     */
    public void setFields(EscalationAction action){

    	List<PropertySet> parsedPropSets = new ArrayList<PropertySet>();
    	// An action whose sets are null leaves the panel as the constructor built it.
    	if(action.getActionPropertySets() == null) {
    		// Do nothing for ticket types which have no properties
    		return;
    	}
    	for(ActionPropertySets aps : action.getActionPropertySets()) {
    		PropertySet ps = PropertySetParser.ParsePropertySetXML(aps.getPropertySetXml());
    		// A single unparsable set stops the load before setTicketProperties is reached, so
    		// none of the action's sets are shown.
    		if(ps == null) {
    			ErrorLog.log("EscalationActionEditorPropertiesEditPanel:setFields: Parsed propertyset is null");
    			return;
    		}
    		ps.setCriteriaXml(aps.getCriteriaXml());
    		// Keeping these IDs lets populateTicketPropertySets return them, so edits map back to
    		// the records they were loaded from.
    		ps.propSetId = aps.getPropertySetID();
    		ps.actionPropId = aps.getActionPropertyID();
    		parsedPropSets.add(ps);
    		
    	}
		// Only ticket and announcement creation actions sort their overrides, and only when there
		// is more than one set to order.
		if(parsedPropSets.size() > 1 && (action.getActionType() == EscalationAction.ActionType.CREATE_TICKET
				|| action.getActionType() == EscalationAction.ActionType.CREATE_ANNOUNCEMENT)) {
			//Sort the overrides in alphabetical order however keep the default properties as the top object
			parsedPropSets = this.sortTicketPropertiesByExceptionName(parsedPropSets);
		
		}
    	this.setTicketProperties(parsedPropSets);
    }
    
    /**
     * Builds the read-only HTML pane whose text setSummaryText rewrites each time the summary tab
     * is selected. The pane's background is matched to this panel.
     */
    private void createSummaryPanel() {
        summaryPanel = new JPanel(new TableLayout(SIZES));
        summaryPane = new JTextPane();
        summaryPane.setContentType("text/html");
        summaryPane.setBackground( getBackground() );
        summaryPane.setEditable(false);
        JScrollPane summaryJSP = new JScrollPane(summaryPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        summaryPanel.add(summaryJSP, "1,3");
        tabbedPane.addTab(getString("Summary"), summaryPanel);
    }
    
    /**
     * Fetches this domain's property metadata list using the request string, then collects the
     * required properties from it. Any exception is logged and swallowed, so construction carries
     * on with whatever lists were assigned before the exception.
     */
    private void loadTicketProperties(String request) {
        try {
            MutableInt status = new MutableInt(0);
            // The server returns the metadata as a list object, and the cast to the typed list is
            // unchecked.
            ticketPropertiesList = (List<TicketPropertiesList.TicketProperty>)HttpUtils.getObject(request, new Long(domainID), status, true);

            if(ticketPropertiesList != null && ticketPropertiesList.size() > 0)
            	DebugLog.log("EscalationActionEditorDialog:loadTicketProperties:Request = " + request +" ticketPropertiesList: no. of items = " + ticketPropertiesList.size());
            else{
            	ErrorLog.log("EscalationActionEditorDialog:loadTicketProperties: ticketPropertiesList is null or empty");
            }
          requiredPropertiesList = new ArrayList<PropertySet.Property>();
          for(int i = 0; i < ticketPropertiesList.size(); i++) {
                TicketPropertiesList.TicketProperty aProp = ticketPropertiesList.get(i);
                
                if(aProp != null && aProp.getPropValueList() != null)
                	DebugLog.log("EscalationActionEditorDialog:loadTicketProperties: TicketProperty: "+aProp.name + " no. of values = " + aProp.getPropValueList().size()); 
                // Only required entries become initial rows. Each Property gets its default value
                // and its create flag from the metadata.
                if(aProp != null && aProp.bRequired) {
                	PropertySet.Property p = (new PropertySet()).new Property(aProp.name, aProp.defaultValue, Boolean.valueOf(aProp.bCreate));
                	requiredPropertiesList.add(p);
                }
                
              }
            
            } catch (Throwable e) {
                ErrorLog.log("EscalationActionEditorDialog:Error on loadTicketProperties: "+e);
            }
           
        }

    /**
     * Builds the property picker of the default tab. It holds a sorted name combo with a help
     * label, an editable value combo and a create-object checkbox that starts disabled. For
     * textarea properties, doPropertySelect swaps the value combo for a scrolling text pane.
     */
    private void createSelectPropsPanel() {
       
        selectPropsPanel = new JPanel(new TableLayout(SELECT_PROPERTY_SIZES));
        selectPropsPanel.add(new JLabel(getString("PropertyName")), "1,1");
        selectPropertyCB = new JComboBox<>();
        selectPropertyCB.setPreferredSize(WIDGET_DIM);
        populateSelectPropertyCB(selectPropertyCB);
        selectPropsPanel.add(selectPropertyCB, "3,1");
        helpLabel = new JHTMLLabel("");
        selectPropsPanel.add(helpLabel, "5,1");
       
        selectPropsPanel.add(new JLabel(getString("PropertyValue")), "1,3");
        selectValueCB = new JComboBox<>();
        selectValueCB.setEditable(true);
        selectValueCB.setSize(WIDGET_DIM);
        selectPropsPanel.add(selectValueCB, "3,3");
        currentComp = selectValueCB;
       
        propertyDescPane = new JEditorPane();
        propertyDescPane.setToolTipText(ResourceManager.getString(EscalationActionEditorDialog.class, "RuntimeTokenInsertTooltip"));
        // Attaches the runtime-token popup menu. Chosen parameters come back through
        // setSelectedRuntimeParams and are inserted into this pane.
        new EscalationActionEditorDialog.ParameterPopupMenu(this, propertyDescPane);
        propertyDescJSP = new JScrollPane(propertyDescPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize( propertyDescJSP, propertyDescPane, 4, selectPropertyCB.getWidth());
        createCB = new JCheckBox();
        createCB.setEnabled(false);
        createCBLbl = new JLabel(getString("CreateObjectDesc"));
        createCBLbl.setEnabled(false);
        selectPropsPanel.add(createCBLbl, "5,3");
        createCB.setName("CreateProperty");
        selectPropsPanel.add(createCB, "7,3");
       
        // The listener is attached only after every widget that doPropertySelect touches exists.
        // Selecting index 0 then fires it, so the value widget, create checkbox and help text
        // match the first property.
        selectPropertyCB.addActionListener(this);
        if (selectPropertyCB.getItemCount() > 0) {
            selectPropertyCB.setSelectedIndex(0);
        }
    }

    /**
     * Dialog version of createSelectPropsPanel that uses the o-prefixed fields and
     * doOPropertySelect. Each call replaces those fields with new widgets, and selecting index 0
     * loads the first property against the current override table.
     */
    private void createOSelectPropsPanel() {
       
        oSelectPropsPanel = new JPanel(new TableLayout(SELECT_PROPERTY_SIZES));
        oSelectPropsPanel.add(new JLabel(getString("PropertyName")), "1,1");
        oSelectPropertyCB = new JComboBox<>();
        oSelectPropertyCB.setPreferredSize(WIDGET_DIM);
        populateSelectPropertyCB(oSelectPropertyCB);
        oSelectPropsPanel.add(oSelectPropertyCB, "3,1");
        oHelpLabel = new JHTMLLabel("");
        oSelectPropsPanel.add(oHelpLabel, "5,1");
       
        oSelectPropsPanel.add(new JLabel(getString("PropertyValue")), "1,3");
        oSelectValueCB = new JComboBox<>();
        oSelectValueCB.setEditable(true);
        oSelectValueCB.setSize(WIDGET_DIM);
        oSelectPropsPanel.add(oSelectValueCB, "3,3");
        oCurrentComp = oSelectValueCB;
       
        oPropertyDescPane = new JEditorPane();
        oPropertyDescPane.setToolTipText(ResourceManager.getString(EscalationActionEditorDialog.class, "RuntimeTokenInsertTooltip"));
        new EscalationActionEditorDialog.ParameterPopupMenu(this, oPropertyDescPane);
        oPropertyDescJSP = new JScrollPane(oPropertyDescPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize( oPropertyDescJSP, oPropertyDescPane, 4, oSelectPropertyCB.getWidth());
        oCreateCB = new JCheckBox();
        oCreateCB.setEnabled(false);
        oCreateCBLbl = new JLabel(getString("CreateObjectDesc"));
        oCreateCBLbl.setEnabled(false);
        oSelectPropsPanel.add(oCreateCBLbl, "5,3");
        oCreateCB.setName("CreateProperty");
        oSelectPropsPanel.add(oCreateCB, "7,3");
       
        oSelectPropertyCB.addActionListener(this);
        if (oSelectPropertyCB.getItemCount() > 0) {
            oSelectPropertyCB.setSelectedIndex(0);
        }
    }

    /**
     * Fills a name combo with the localized labels of all metadata entries, sorted, and records
     * each entry in labelToProp and nameToProp as a side effect. Each combo calls it once, so the
     * maps are rewritten with the same entries each time. If two entries share a label, the later
     * one wins in labelToProp. A null metadata list leaves the combo empty.
     */
    private void populateSelectPropertyCB(JComboBox selectPropertyCB)
    {
        if(ticketPropertiesList == null)
            return;
        Object[] items = new Object[ticketPropertiesList.size()];
        for (int i = 0; i < ticketPropertiesList.size(); i++) {
            TicketPropertiesList.TicketProperty aProp = ticketPropertiesList.get(i);
            String lbl = ResourceManager.getString(aProp.label);
            items[i] = lbl;
            labelToProp.put(lbl, aProp);
            nameToProp.put(aProp.name, aProp);
        }
        // Arrays.sort on String labels gives their natural, case-sensitive order; for example,
        // "Zone" sorts before "area".
        Arrays.sort(items);
        selectPropertyCB.setModel(new DefaultComboBoxModel<>(items));
    }
    /**
     * Builds the default property table with five columns (label, value, create, required and
     * runtime token) and adds delete, print and export buttons to its toolbar. If the table
     * configuration cannot be created, the error is logged and the panel is built with a null
     * configuration.
     */
    private void createDefaultTicketPropsPanel ()
    {
        TableConfig tableConfig = null;
        // Create the table configuration.

        try
        {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            // Both the default table and every override table use this same
            // table-ticketprops-config configuration.
            tableConfig = tableConfigFactory.newInstance("table-ticketprops-config", pc, context, null);
        }
        catch (Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }
       
        //Table for Default Panel Properties:
       
        List<Integer> attrIDList = new ArrayList<>();
        // Column order matters here. importPropDialog uses the default model's column map to fill
        // rows for an override model, which works because both models are built from the same ID
        // list in the same order.
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYNAME)); // property label
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYVALUE)); // property value
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYCREATE)); // property create
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYREQUIRED)); // property required
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_VALUETOKEN)); // property runtime
       
        defaultPropsTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
        defaultPropsTablePanel = new JTablePanel(defaultPropsTableModel, tableConfig, context);
        defaultPropsTablePanel.setPrintableName(getString("DefaultProperties"));
        defaultPropsTablePanel.autoSetColors(false);

        defaultPropsTablePanel.setBorder(BorderFactory.createTitledBorder(getString("DefaultProperties")));
        final JAttributeTable table = (JAttributeTable) defaultPropsTablePanel.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
       
        // Selection changes reach valueChanged, which syncs the picker and decides whether the
        // delete button is enabled.
        table.getSelectionModel().addListSelectionListener(this);
        ComponentUtils.setPreferredSize(defaultPropsTablePanel.getScrollPane(), table, 20, 100);

        final JToolBar toolBar = defaultPropsTablePanel.getToolBar();
       
        //Add the toolbar buttons specific for this component
        deleteDefPropBtn = new JButton();
        deleteDefPropBtn.setIcon(StandardLabels.DELETE_ICON);
        deleteDefPropBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deleteDefPropBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deleteDefPropBtn.setToolTipText(getString("DeletePropTT"));
        // Stays disabled until valueChanged sees a single non-required row selected.
        deleteDefPropBtn.setEnabled(false);
        deleteDefPropBtn.addActionListener(this);
        toolBar.add(deleteDefPropBtn, 0);
       
        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
        pb.setBorderPainted(false);
        toolBar.add(pb, 1);
       
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton, 2);
       
       
       
    }
    /**
     * Creates an override tab named tName, or with the generic override title when tName is empty,
     * and makes it current. The tab is inserted at tabCount - 1, just before the summary, and then
     * selected at the new tabCount - 2. For example, with tabs Default, A and Summary (count 3),
     * the new tab goes in at 2, Summary moves to 3 and index 2 is selected.
     */
    private void createOverridePanel(String tName) {
        currOverridePanel = new JPanel(new TableLayout(OVERRIDE_SIZES));
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new BorderLayout());
        JPanel hintsPanel = new JPanel();
        hintsPanel.setLayout(new BorderLayout());
        JLabel nameLbl = new JLabel(getString("PropertyOverridesName") + " *");
        // boldFont is static, so only the first label ever built derives it; later tabs reuse that
        // font.
        if(boldFont == null)
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        nameLbl.setFont(boldFont);
        final JTextField nameTF = new JTextField(30);
        nameTF.addActionListener(this);
       
        // Renames the selected tab as the user types. The tab title, not the text field, is what
        // populateTicketPropertySets, setSummaryText and verifyExceptionNames read as the override
        // name.
        KeyListener keyListener = new KeyListener() {
           
            @Override
            public void keyPressed(KeyEvent keyEvent) {
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {

                //Update tabTitle dynamically
                tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), nameTF.getText());
            }

            @Override
            public void keyTyped(KeyEvent keyEvent) {
            }
        };

        nameTF.addKeyListener(keyListener);
        JLabel titleLbl = new JLabel(getString("PropertyOverrideCriteria"));
        if(boldFont == null)
            boldFont = titleLbl.getFont().deriveFont(Font.BOLD);
        titleLbl.setFont(boldFont);
        JPanel titleTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BORDER, 0));
        titleTextPanel.add(nameLbl);
        titleTextPanel.add(nameTF);
        expHelpLabel = new JHTMLLabel(getString("ExpTip"));
        titlePanel.add(titleTextPanel, BorderLayout.WEST);
        delOverrideButton = new JButton(ResourceManager.getMenuString(EscalationActionEditorDialog.class, "DeleteOveride"));
        delOverrideButton.setMnemonic(ResourceManager.getHotKey(EscalationActionEditorDialog.class, "DeleteOveride"));
        delOverrideButton.setToolTipText(getString("DeleteOverideTT"));
        // Identified by action command rather than by source because every override tab has its
        // own delete button; actionPerformed then deletes whichever tab is selected.
        delOverrideButton.setActionCommand("DelTab");
        delOverrideButton.addActionListener(this);
        titlePanel.add(delOverrideButton, BorderLayout.EAST);
       
        currOverridePanel.add(titlePanel, "1,1");
        JPanel hintsTextPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BORDER, 0));
        hintsTextPanel.add(titleLbl);
        hintsTextPanel.add(expHelpLabel);
        hintsPanel.add(hintsTextPanel, BorderLayout.WEST);
       
       
       
        currOverridePanel.add(hintsPanel, "1,3");
        currOverridePanel.add(createAttributesPanel(), "1,5");
        // Builds the override table and sets currOverridePropsTablePanel, which the next line
        // places in row 7.
        createOverrideTicketPropsPanel(tabbedPane.getTabCount() - 2);
        currOverridePanel.add(currOverridePropsTablePanel, "1,7");
        // All parallel lists, including the filter and table entries added just above, are
        // appended before the tab is inserted. That way the entries exist when the selection
        // change below reaches stateChanged and resetCurrentOverrides reads them.
        overridePanels.add(currOverridePanel);
        JScrollPane scrollPane = new JScrollPane(currOverridePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(null);
        String tabName = getString("PropertyOverrides");
        if(!tName.isEmpty())
        	tabName = tName;
        // Inserting before the summary tab keeps the summary last.
        tabbedPane.insertTab(tabName, null, scrollPane, null, tabbedPane.getTabCount() - 1);
        // Shows the initial title in the name field, so the field and the tab title start out
        // equal.
        nameTF.setText(tabName);
        // After insertion the new tab sits at tabCount - 2. Selecting it runs stateChanged, which
        // points the curr* fields at this tab's list entries.
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 2);
    }

    /**
     * Creates the filter editor for a new override, initialized with an empty logical node. It
     * appends both to the parallel lists and makes them current.
     */
    private JPanel createAttributesPanel() {
        currAttrFPanel = new AttributeFilterPanel(false);
        currAttrFPanel.setFilterEditorTypeFlag(4);
        currFNode = new SimpleAlarmFilterLogicalNode();
        currAttrFPanel.initialize(currFNode, context);
        attrFPanels.add(currAttrFPanel);
        fNodes.add(currFNode);
        return currAttrFPanel;
    }

    /**
     * Builds one override's property table with the same columns and configuration as the default
     * table, plus import, create, edit, delete, print and export toolbar buttons at positions 0 to
     * 5. resetCurrentOverrides depends on the edit button being at position 2. The table, model,
     * delete button and two zero IDs are appended to the parallel lists. Zero IDs mark an override
     * with no stored record, and setTicketProperties overwrites them for loaded overrides.
     */
    private void createOverrideTicketPropsPanel(int overrideIndex) {
       
        TableConfig tableConfig = null;
        // Create the table configuration.

        try
        {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            tableConfig = tableConfigFactory.newInstance("table-ticketprops-config", pc, context, null);
        }
        catch (Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }
       
        //Table for Override Panel Properties:
       
        List<Integer> attrIDList = new ArrayList<>();
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYNAME)); // property label
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYVALUE)); // property value
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYCREATE)); // property create
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYREQUIRED)); // property required
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_VALUETOKEN)); // property runtime
       
        currOverridePropsTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
        currOverridePropsTablePanel = new JTablePanel(currOverridePropsTableModel, tableConfig, context);
        currOverridePropsTablePanel.setPrintableName(getString("OverrideProperties"));
        currOverridePropsTablePanel.autoSetColors(false);

        currOverridePropsTablePanel.setBorder(BorderFactory.createTitledBorder(getString("OverrideProperties")));
        final JAttributeTable table = (JAttributeTable) currOverridePropsTablePanel.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.getSelectionModel().addListSelectionListener(this);

        final JToolBar toolBar = currOverridePropsTablePanel.getToolBar();
       
        //Add the toolbar buttons specific for this component
        importPropBtn = new JButton();
        importPropBtn.setIcon(StandardLabels.IMPORT_ICON);
        importPropBtn.setRolloverIcon(StandardLabels.IMPORT_ROLLOVER_ICON);
        importPropBtn.setDisabledIcon(StandardLabels.IMPORT_DISABLED_ICON);
        importPropBtn.setToolTipText(getString("ImportPropTT"));
        // All override tables share these action commands, so actionPerformed acts on the curr*
        // table of the selected tab rather than on the event source.
        importPropBtn.setActionCommand("importProp");
        importPropBtn.addActionListener(this);
        toolBar.add(importPropBtn, 0);
       
        createPropBtn = new JButton();
        createPropBtn.setIcon(StandardLabels.CREATE_ICON);
        createPropBtn.setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
        createPropBtn.setDisabledIcon(StandardLabels.CREATE_DISABLED_ICON);
        createPropBtn.setToolTipText(getString("CreatePropTT"));
        createPropBtn.setActionCommand("createProp");
        createPropBtn.addActionListener(this);
        toolBar.add(createPropBtn, 1);
       
        editPropBtn = new JButton();
        editPropBtn.setIcon(StandardLabels.EDIT_ICON);
        editPropBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
        editPropBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
        editPropBtn.setToolTipText(getString("EditPropTT"));
        editPropBtn.setEnabled(false);
        editPropBtn.setActionCommand("editProp");
        editPropBtn.addActionListener(this);
        toolBar.add(editPropBtn, 2);
       
        deletePropBtn = new JButton();
        deletePropBtn.setIcon(StandardLabels.DELETE_ICON);
        deletePropBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
        deletePropBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deletePropBtn.setToolTipText(getString("DeletePropTT"));
        deletePropBtn.setEnabled(false);
        deletePropBtn.setActionCommand("deleteProp");
        deletePropBtn.addActionListener(this);
        toolBar.add(deletePropBtn, 3);
       
        PrintButton pb = new PrintButton(this, (PrintableComponent)table);
        pb.setBorderPainted(false);
        toolBar.add(pb, 4);
       
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton, 5);
        overridePropsTablePanels.add(currOverridePropsTablePanel);
        overridePropsTableModels.add(currOverridePropsTableModel);
        overrideDeletePropBtns.add(deletePropBtn);
        overridePropSetIds.add(new Long(0));
        overrideActionPropIds.add(new Long(0));
       
    }
    /**
     * After confirmation, replaces every row of the current override table with copies of the
     * default table's rows. Each copy keeps the value, create flag, required flag and runtime
     * token. Declining leaves the table untouched.
     */
    private void importPropDialog() {
       
        int retVal = WindowUtils.showConfirmDialog(this, getString("ImportConf"), StandardLabels.CONFIRM, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (retVal != JOptionPane.YES_OPTION) {
            return;
        }
        currOverridePropsTableModel.removeAllRows();

        ArrayList<TicketPropertyRow> newRows = new ArrayList<>(defaultPropsTableModel.getRowCount());
       
        for(int i=0;i<defaultPropsTableModel.getRowCount();i++) {
           
            // Rows are keyed and displayed by the label in the name column, which is copied as is.
            String item =  ((TicketPropertyRow)defaultPropsTableModel.getRowAt(i)).getPropertyName();
            String value = ((TicketPropertyRow)defaultPropsTableModel.getRowAt(i)).getPropertyValue();
            Boolean createObj = ((TicketPropertyRow)defaultPropsTableModel.getRowAt(i)).getCreateProperty();
            boolean reqd = ((TicketPropertyRow)defaultPropsTableModel.getRowAt(i)).isRequired();
            RuntimeParams valueToken = ((TicketPropertyRow)defaultPropsTableModel.getRowAt(i)).getValueToken();
            TicketPropertyRow newRow = new TicketPropertyRow(item, value, createObj, valueToken);
            newRow.setRequired(reqd);
           
            AttributeColumnMap acm = defaultPropsTableModel.getAttrColumnMap();           
            newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), item);           
            newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
            // The create column is left blank when the default row had no create flag, the same
            // way rows for properties without a create option are shown.
            if( createObj != null ) {
                newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), createObj ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
            }
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYREQUIRED), reqd ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), valueToken);
            newRows.add(newRow);
           
        }
        currOverridePropsTableModel.addRowsAndFire(newRows);
       
       
       
    }
   
    /**
     * Shows a modal OK/Cancel dialog with a fresh property picker for the current override table.
     * propToEdit is a row label to preselect, or null to start at the first property. On OK, the
     * chosen property is added as a new row, or, if a row with that label exists, that row's
     * value, create flag and token are updated in place.
     */
    private void openCreatePropDialog(String propToEdit) {
        createOSelectPropsPanel();
        if(propToEdit != null)
            oSelectPropertyCB.setSelectedItem(propToEdit);
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
        tempPanel.add(oSelectPropsPanel);
        oSelectPropsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        JScrollPane scrollPane = new JScrollPane( tempPanel );
        ComponentUtils.setPreferredSize( scrollPane, oSelectPropsPanel, 11, 90);
        JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

        createPropDialog = optionPane.createDialog(this, getString("CreatePropTT"));

        // Document modal, so the main window can't be used while the dialog is up
       
        createPropDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        createPropDialog.setResizable(true);
        createPropDialog.setLocationRelativeTo(this);
        // setVisible blocks until the modal dialog closes, so the option pane value read next is
        // the user's choice.
        createPropDialog.setVisible(true);
       
        Object selectedValue = optionPane.getValue();
        // getValue is null when the dialog is closed without pressing a button, and that case is
        // treated like Cancel. Only an Integer other than CANCEL_OPTION goes on to save.
        if (selectedValue == null || (Integer) selectedValue == JOptionPane.CANCEL_OPTION) {
            createPropDialog.dispose();
        } else {
           
            String item = (String) oSelectPropertyCB.getSelectedItem();            
            String value = null;
            RuntimeParams rp = new RuntimeParams();
            // The text pane supplies the value for textarea properties. Otherwise, a typed entry
            // in the editable combo arrives as a String and is wrapped in a new RuntimeParams,
            // while a listed choice already is a RuntimeParams and its toString is what gets
            // shown.
            if(oCurrentComp == oPropertyDescPane) {
                value = oPropertyDescPane.getText();
                rp.setPropName(value);
            } else {
                if(oSelectValueCB.getSelectedItem() instanceof String) {
                    value = (String)oSelectValueCB.getSelectedItem();
                    rp.setPropName(value);
                } else {
                    rp = (RuntimeParams)oSelectValueCB.getSelectedItem();
                    value = rp.toString();
                }
               
            }
            TicketPropertiesList.TicketProperty p = labelToProp.get(item);
            Boolean createObj = null;
            // Properties without a create option are stored as false here.
            if(oCreateCB.isEnabled())
                createObj = oCreateCB.isSelected();
            else
                createObj = false;
            // Rows are looked up by label, so choosing a label that already has a row edits that
            // row instead of adding a duplicate.
            TicketPropertyRow oldItem =  ((TicketPropertyRow)currOverridePropsTableModel.getRowObjectByID(item));
            if(oldItem == null) {
                TicketPropertyRow newRow = new TicketPropertyRow(item, value, createObj, rp);
                AttributeColumnMap acm = currOverridePropsTableModel.getAttrColumnMap();
                newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), item);           
                newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
                // Only properties with a create option get a yes or no in the create column; for
                // others the column stays blank.
                if( oCreateCB.isEnabled() ) {
                    newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), createObj ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
                }
                newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), rp);
                currOverridePropsTableModel.addRowAndFire(newRow);               
               
            } else {
                oldItem.setPropertyValue(value);
                oldItem.setValueToken(rp);
                oldItem.setCreateProperty(createObj);
               
                // Three row attributes keyed by the label update the value, create and token
                // columns, while the name column stays unchanged.
                List<RowAttribute> changeList = new ArrayList<>(2);
               
                Attribute attribute_value1 = new Attribute<>( AttributeID.ESC_ACTION_PROPERTYVALUE, value );
                Attribute attribute_value2 = new Attribute<>( AttributeID.ESC_ACTION_PROPERTYCREATE, createObj ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
                Attribute attribute_value3 = new Attribute<>( AttributeID.ESC_ACTION_VALUETOKEN, rp);
               
                RowAttribute row_attribute1 = new RowAttribute<>( item, attribute_value1 );
                RowAttribute row_attribute2 = new RowAttribute<>( item, attribute_value2 );
                RowAttribute row_attribute3 = new RowAttribute<>( item, attribute_value3 );
                changeList.add(row_attribute1);
                changeList.add(row_attribute2);
                changeList.add(row_attribute3);
                currOverridePropsTableModel.changeRowsAndFire(changeList);
            }
           
            createPropDialog.dispose();
        }
    }

    /**
     * Removes the selected override tab and its entries in all parallel lists. It relies on the
     * selected tab being an override, which holds because the button that triggers it sits on that
     * tab. For example, with tabs Default, A, B and Summary and B selected, index 2 removes list
     * entry 1 and then tab 2. The lists are trimmed first so they already match the remaining tabs
     * if removing the tab changes the selection and stateChanged runs.
     */
    private void deleteOverridePanel() {
        int i = tabbedPane.getSelectedIndex();
        overridePanels.remove(i - 1);
        fNodes.remove(i - 1);
        attrFPanels.remove(i - 1);
        overridePropsTableModels.remove(i - 1);
        overridePropsTablePanels.remove(i - 1);
        overrideDeletePropBtns.remove(i - 1);
        overridePropSetIds.remove(i - 1);
        overrideActionPropIds.remove(i - 1);
        tabbedPane.removeTabAt(i);
    }
    /**
     * Looks up a resource string under the EscalationActionEditorDialog class, so this panel uses
     * the same resource keys as that dialog.
     */
    private static String getString(String tag)
    {
        return ResourceManager.getString(EscalationActionEditorDialog.class, tag);
    }

    /**
     * Formats a resource string from the same class with a single parameter.
     */
    private static String getString(String tag, String param)
    {
        return ResourceManager.formatString(EscalationActionEditorDialog.class, tag, new Object[]
            {param});
    }
    
   /*
    * Sort the ticket properties by exception name
    * Default TicketProperty should be top entry inside
    * the PropertySet list always
    */
    private List<PropertySet> sortTicketPropertiesByExceptionName(List<PropertySet> propertySets) {
    	// Default sets are copied over first, in input order. Overrides are collected into a
    	// case-insensitive TreeMap and appended in key order.
    	List<PropertySet> sortedPropertySets = new ArrayList<PropertySet>();
    	
    	SortedMap<String, PropertySet> map = new TreeMap<String, PropertySet>(String.CASE_INSENSITIVE_ORDER);
    	for(PropertySet ps : propertySets) {
    		if(!ps.isDefaultPropSet()) {
    			if(ps.getPropSetName() == null || ps.getPropSetName().isEmpty()) {
    				//Name is empty which should not happen
    				ps.setPropSetName(getString("PropertyOverrides"));
    			}
    			// The key is the name plus "_" plus propSetId, so overrides with equal names both
    			// survive. The suffix also affects order: "Net B_4" sorts before "Net_3" because a
    			// space compares lower than an underscore, and "Alpha_12" sorts before "alpha_7"
    			// because case is ignored and '1' is below '7'.
    			map.put(ps.getPropSetName()+"_"+ps.propSetId, ps);
    		} else {
    			sortedPropertySets.add(ps);   
    		}
    	}
    	if(!map.isEmpty()) {
    		Iterator iterator = map.keySet().iterator();  
 
    		while (iterator.hasNext()) {  
    			Object key = iterator.next(); 
    			sortedPropertySets.add(map.get(key));
    		}    		
    	}
    	
    	
    	return sortedPropertySets;
    }
    
    /**
     * Fills the default table from the default set and creates one override tab per other set, in
     * list order, so the tab order follows the order that setFields passes in. For each override
     * it stores the real IDs, rebuilds the filter from the criteria XML and fills the override
     * table.
     */
    private void setTicketProperties(List<PropertySet> propertySets) {
   	 // count is the override's position in the override lists. It advances only for override sets,
   	 // not for the default set or for skipped null entries.
   	 int count = 0;
        	 for(int i = 0; i < propertySets.size(); i++) {        		 
        		 
        		 PropertySet propertySet = propertySets.get(i);
        		 if(propertySet == null)
        			 continue;
                 if(propertySet.isDefaultPropSet()) {
                	 
                	 defProSetId = propertySet.propSetId;
                	 defActionPropId = propertySet.actionPropId;
                	 populateTicketPropsTable(propertySet.getPropertyList(), defaultPropsTableModel);
                  	 
                 } else {
                	 // createOverridePanel makes the new tab current, so currFNode and
                	 // currAttrFPanel below refer to that tab.
                	 createOverridePanel(propertySet.getPropSetName());
                	 // The new override panel registered placeholder ids; store the real ones in their place
                	 overridePropSetIds.set(overridePropSetIds.size() - 1, new Long(propertySet.propSetId));
                	 overrideActionPropIds.set(overrideActionPropIds.size() - 1, new Long(propertySet.actionPropId));
                       try {
                        SAXBuilder saxBuilder = new SAXBuilder();
                        saxBuilder.setValidation(false);
                        // Never resolve external entities or DTDs
                        saxBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
						Document doc = saxBuilder.build(new InputSource(new StringReader(propertySet.getCriteriaXml())));

						 // The criteria XML is read as a root element whose "and" or "or" child
						 // holds the filter tree, the same shape populateTicketPropertySets
						 // writes. If both children exist, "and" is used. A root with neither
						 // child leaves the override's filter empty.
						 if (doc.getRootElement() != null) {
							 Element attrElement = doc.getRootElement();							
							
							 if(attrElement != null && attrElement.getChild("and") != null) {
								 AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement.getChild("and"), new AttributeFilterParserContext());
								 currFNode.setAttributeFilter(attributeNode);
								 // Re-initializing the panel makes it display the filter just
								 // placed on the node.
								 currAttrFPanel.initialize(currFNode, context);
							 } else if (attrElement != null && attrElement.getChild("or") != null) {
								 AttributeFilterLogicalNode attributeNode = new AttributeFilterLogicalNode(attrElement.getChild("or"), new AttributeFilterParserContext());
								 currFNode.setAttributeFilter(attributeNode);
								 currAttrFPanel.initialize(currFNode, context);
							 }							
						 } 							                   	        

                     	} catch (Exception ex) {
                           // A criteria parse failure is only logged. The override tab is kept
                           // with an empty filter, and its properties are still loaded below.
                           ErrorLog.log("EscalationActionEditorDialog: Error Parsing Criteria xml for Ticket Action" +ex);
                     	}
                	 // count selects the override table that belongs to this set.
                	 populateTicketPropsTable(propertySet.getPropertyList(), overridePropsTableModels.get(count));    
                	 count++;
                 }
             }
             
        }
    /**
     * Adds one row per property whose name is found in nameToProp, and skips names that are not
     * found. Each row shows the localized label, the value after resource-key replacement, the
     * create flag as yes or no and, for required properties, a required mark. Rows are appended to
     * whatever the table already holds.
     */
    private void populateTicketPropsTable(List<PropertySet.Property> properties, DefaultAttributeTableModel tableModel) {
   	 
        ArrayList<TicketPropertyRow> newRows = new ArrayList<>(tableModel.getRowCount());
   	 for(int i =0; i < properties.size(); i++) {
   		 PropertySet.Property property = properties.get(i);
            //Find the Label from ticketPropertiesList for each property in XML
            //as Property only holds the name
            TicketPropertiesList.TicketProperty tp = nameToProp.get(property.getName());
         
            if(property != null && tp != null) {
           		 String label = ResourceManager.getString(tp.label);
           		 String propValue="";
           		 
           		 // A null value still adds the row, shown with an empty value.
           		 if(property.getValue() != null) {
           			 propValue = property.getValue().toString();
           			 // This display conversion is paired with parseTextAreaForResLabelReplacement,
           			 // which populateTicketProperties applies when the rows are saved.
           			 propValue = EscalationAction.parseTextAreaForResKeyReplacement(propValue);
            		} else {
            			ErrorLog.log("Property value is null for "+label);
            		}
           		 
                
           		 TicketPropertyRow newRow = new TicketPropertyRow(label, propValue, property.getCreateFlag(), property.getValue());
           		 
           		 AttributeColumnMap acm = tableModel.getAttrColumnMap();           
           		 newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), label);           
           		 newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), propValue);
                 if( property.getCreateFlag() != null ) {
                     newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), property.getCreateFlag() ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
                 }
                 // importPropDialog copies the row's required flag, while the delete buttons check
                 // the metadata's bRequired instead.
                 if(tp.bRequired) {
                 	newRow.setRequired(true);
                 	newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYREQUIRED), tp.bRequired ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
                 	
                 }
                 // The property's value object is stored as the row's runtime token, which
                 // populateTicketProperties later reuses when saving.
                 newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), property.getValue());
                 newRows.add(newRow);
            }
   	 }
        tableModel.addRowsAndFire(newRows);
   	 }

    /**
     * Dispatches by event source for this panel's own widgets and by action command for the
     * override tab buttons, which exist once per tab. Override commands act on the current
     * override's table.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == addCriteriaButton) {
            createOverridePanel("");
            // New overrides start with the required properties, just as a new default table does.
            populateTicketPropsTable(requiredPropertiesList, currOverridePropsTableModel);
        }
        else if(e.getActionCommand().equals("DelTab"))
            deleteOverridePanel();
        else if(e.getActionCommand().equals("importProp"))
            importPropDialog();
        else if(e.getActionCommand().equals("createProp"))
            openCreatePropDialog(null);
        else if( e.getActionCommand().equals("editProp")) {
            // Edit opens the dialog preselected on the label of the selected row.
            openCreatePropDialog(getSelectedProperty(currOverridePropsTablePanel));
        }
        else if( e.getActionCommand().equals("deleteProp")) {
            doPropertyDelete(currOverridePropsTablePanel, currOverridePropsTableModel);
        }
        else if (e.getSource() == selectPropertyCB) 
            doPropertySelect();
        else if(e.getSource() == oSelectPropertyCB)
            doOPropertySelect();
        else if(e.getSource() == addPropBtn) {
            // Add creates a default-table row for the selected label. doPropertySelect enables Add
            // only when no row with that label exists.
            String item = (String) selectPropertyCB.getSelectedItem();          
            String value = null;
            RuntimeParams rp = new RuntimeParams();
            if(currentComp == propertyDescPane) {
                value = propertyDescPane.getText();
                rp.setPropName(value);
            } else {
                if(selectValueCB.getSelectedItem() instanceof String) {
                    value = (String)selectValueCB.getSelectedItem();
                    rp.setPropName(value);
                } else {
                    rp = (RuntimeParams)selectValueCB.getSelectedItem();
                    value = rp.toString();
                }               
            }
            Boolean createObj = null;
            // When the property has no create option, createObj stays null and the create column
            // is left blank.
            if(createCB.isEnabled())
                createObj = createCB.isSelected();
           
            TicketPropertyRow newRow = new TicketPropertyRow(item, value, createObj, rp);
            AttributeColumnMap acm = defaultPropsTableModel.getAttrColumnMap();            
            newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), item);           
            newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), value);
            if( createCB.isEnabled() ) {
                newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYCREATE), createObj ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
            }
            newRow.setAt( acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), rp);
            defaultPropsTableModel.addRowAndFire(newRow);           
            // The label now has a row, so further changes go through Modify.
            addPropBtn.setEnabled(false);
            updatePropBtn.setEnabled(true);
        } else if(e.getSource() == updatePropBtn) {
            // Modify updates the existing default row for the selected label. The button is
            // enabled only after doPropertySelect found that row or Add created it.
            String item = (String) selectPropertyCB.getSelectedItem();           
            String newvalue=null;
            RuntimeParams rp = new RuntimeParams();
            if(currentComp == propertyDescPane) {
                newvalue = propertyDescPane.getText();
                rp.setPropName(newvalue);
            } else {
                if(selectValueCB.getSelectedItem() instanceof String) {
                    newvalue = (String)selectValueCB.getSelectedItem();
                    rp.setPropName(newvalue);
                } else {
                    rp = (RuntimeParams)selectValueCB.getSelectedItem();
                    newvalue = rp.toString();
                }               
            }
            Boolean createObj = null;
            if(createCB.isEnabled())
                createObj = createCB.isSelected();
            else createObj = false;
            TicketPropertiesList.TicketProperty p = labelToProp.get(item);
           
            // Rows are looked up by their label.
            TicketPropertyRow oldItem =  ((TicketPropertyRow)defaultPropsTableModel.getRowObjectByID(item));
            oldItem.setPropertyValue(newvalue);
            oldItem.setCreateProperty(createObj);
            oldItem.setValueToken(rp);
           
            List<RowAttribute> changeList = new ArrayList<>(2);
           
            Attribute attribute_value1 = new Attribute<>( AttributeID.ESC_ACTION_PROPERTYVALUE, newvalue );
            Attribute attribute_value2 = new Attribute<>( AttributeID.ESC_ACTION_PROPERTYCREATE, createObj ? ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes") : ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.no"));
            Attribute attribute_value3 = new Attribute<>( AttributeID.ESC_ACTION_VALUETOKEN, rp);
           
            RowAttribute row_attribute1 = new RowAttribute<>( item, attribute_value1 );
            RowAttribute row_attribute2 = new RowAttribute<>( item, attribute_value2 );
            RowAttribute row_attribute3 = new RowAttribute<>( item, attribute_value3 );
            changeList.add(row_attribute1);
            changeList.add(row_attribute2);
            changeList.add(row_attribute3);
            defaultPropsTableModel.changeRowsAndFire(changeList);           
        } else if(e.getSource() == clearPropBtn) {
            // Clear empties both value widgets, whichever one is shown, without touching the
            // table.
            selectValueCB.setSelectedItem("");
            propertyDescPane.setText("");
        } else if (e.getSource() == deleteDefPropBtn) {
            doPropertyDelete(defaultPropsTablePanel, defaultPropsTableModel);
            // Re-running doPropertySelect re-enables Add if the deleted row was the one shown in
            // the picker.
            doPropertySelect();
        }
    }

    /**
     * Removes the selected rows by their labels, which are read through the managed table model at
     * the table's selected indices. With no selection it does nothing.
     */
    private void doPropertyDelete(JTablePanel propTablePanel, DefaultAttributeTableModel propTableModel)
    {
        int rows[] = propTablePanel.getTable().getSelectedRows();          
        if (rows == null || rows.length == 0)
            return;       
        List<String> selected = new ArrayList<>();
        ManagedTableModel mtm = propTablePanel.getManagedTableModel();
        for (int i = 0; i < rows.length; i++)
        {
            selected.add( (String)mtm.getValueByAttrID( rows[i], AttributeID.ESC_ACTION_PROPERTYNAME) );
        }
        propTableModel.removeRowsAndFire( selected );
    }

    /**
     * Refreshes the default picker for the label now chosen in selectPropertyCB, updating the
     * create checkbox, the value widget type and choices, the initial value, the Add/Modify state
     * and the help text. A label with no metadata returns right after the value combo is cleared.
     */
    private void doPropertySelect()
    {
        if (selectValueCB != null) {
            selectValueCB.removeAllItems();
        }
        String item = (String) selectPropertyCB.getSelectedItem();
        TicketPropertiesList.TicketProperty p = labelToProp.get(item);
        if(p == null)
            return;
        // Create is offered only for properties flagged bCreate. Otherwise the checkbox is
        // unticked and disabled, so Add stores null and Modify stores false.
        if(p.bCreate) {
            createCB.setEnabled(true);
            createCBLbl.setEnabled(true);
        }
        else {
            createCB.setSelected(false);
            createCB.setEnabled(false);
            createCBLbl.setEnabled(false);
        }
        // textarea properties are edited in the scrolling pane, which is swapped into cell 3,3 in
        // place of the combo. Other properties use the combo, which is swapped back if needed.
        if(p.inputtype != null && p.inputtype.equals("textarea")) {
            if(currentComp == selectValueCB) {
                selectPropsPanel.remove(currentComp);
                selectPropsPanel.add(propertyDescJSP, "3,3");
            }
            propertyDescPane.setText("");
            currentComp = propertyDescPane;
        }
        else {
            if(p.propValueList != null) {
                //Adding an extra blank item for populating select values under Override
                Object[] items = new Object[p.propValueList.size()+1];
                for (int i = 0; i < p.propValueList.size(); i++) {
                    items[i] = p.propValueList.get(i);
                }
                // An extra blank RuntimeParams gives the choices an empty entry. For example,
                // three listed values make a four-item combo, sorted by the RuntimeParams
                // ordering.
                RuntimeParams blankParam = new RuntimeParams();
                blankParam.setPropKey("");
                blankParam.setPropName("");
                items[p.propValueList.size()] = blankParam;
                Arrays.sort(items);
                selectValueCB.setModel(new DefaultComboBoxModel<>(items));
            }
            else selectValueCB.addItem("");
            if(currentComp == propertyDescPane) {
                selectPropsPanel.remove(propertyDescJSP);
                selectPropsPanel.add(selectValueCB, "3,3");
            }
            // The value starts empty; an existing row or the default value below may then fill it.
            selectValueCB.setSelectedItem("");
            currentComp = selectValueCB;
        }
        // If a row with this label exists, the picker edits it: the row's value and create flag
        // are loaded and only Modify is enabled. Otherwise the metadata default is shown and only
        // Add is enabled.
        TicketPropertyRow oldItem =  ((TicketPropertyRow)defaultPropsTableModel.getRowObjectByID(item));
        if (oldItem != null) {
            if(currentComp == propertyDescPane)
                propertyDescPane.setText(oldItem.getPropertyValue());
            else
                selectValueCB.setSelectedItem(oldItem.getPropertyValue());
            if(oldItem.getCreateProperty() != null)
                createCB.setSelected(oldItem.getCreateProperty());
            addPropBtn.setEnabled(false);
            updatePropBtn.setEnabled(true);
        } else {
            if(p.defaultValue != null) {
                if(currentComp == propertyDescPane)
                    propertyDescPane.setText(p.defaultValue.toString());
                else
                    selectValueCB.setSelectedItem(p.defaultValue);
            }
            addPropBtn.setEnabled(true);
            updatePropBtn.setEnabled(false);
        }

        // The hint is a resource key, and the tip shown is the localized hint wrapped between the
        // Tip1 and Tip2 strings.
        if (p.hint != null && !p.hint.isEmpty())
        {
            String lbl = ResourceManager.getString(p.hint);

            helpLabel.setText(getString("Tip1") + lbl + getString("Tip2"));
        }
        else
        {
            helpLabel.setText("");
        }
        repaint();
    }
    
    /**
     * Checks that every override tab, at indices 1 to tabCount - 2, has a non-empty title, and
     * selects the first empty one and returns false if there is one. For example, tabs Default,
     * "", Region and Summary select tab 1 and return false. With no overrides the loop does not
     * run and the result is true.
     */
    public boolean verifyExceptionNames() {
        int invalidTabName = -1;
        for(int i = 1;  i < tabbedPane.getTabCount() - 1; i++) {
            if(tabbedPane.getTitleAt(i).isEmpty()) {
                invalidTabName = i;
                break;
            }
        }
        if(invalidTabName != -1) {
            tabbedPane.setSelectedIndex(invalidTabName);
            return false;
        } else {
            return true;
        }
       
    }
    /**
     * Dialog counterpart of doPropertySelect. It compares against the current override table
     * instead of the default table and has no Add/Modify buttons to toggle.
     */
    private void doOPropertySelect() {
        if (oSelectValueCB != null)
            oSelectValueCB.removeAllItems();
        String item = (String) oSelectPropertyCB.getSelectedItem();
        TicketPropertiesList.TicketProperty p = labelToProp.get(item);
        if(p == null)
            return;
        if(p.bCreate) {
            oCreateCB.setEnabled(true);
            oCreateCBLbl.setEnabled(true);
        }
        else {
            oCreateCB.setSelected(false);
            oCreateCB.setEnabled(false);
            oCreateCBLbl.setEnabled(false);
        }
        if(p.inputtype != null && p.inputtype.equals("textarea")) {
            if(oCurrentComp == oSelectValueCB) {
                oSelectPropsPanel.remove(oCurrentComp);
                oSelectPropsPanel.add(oPropertyDescJSP, "3,3");
            }
            oPropertyDescPane.setText("");
            oCurrentComp = oPropertyDescPane;
        }
        else {
            if(p.propValueList != null) {
                Object[] items = new Object[p.propValueList.size()+1];
                for (int i = 0; i < p.propValueList.size(); i++) {
                    items[i] = p.propValueList.get(i);
                }
                RuntimeParams blankParam = new RuntimeParams();
                blankParam.setPropKey("");
                blankParam.setPropName("");
                items[p.propValueList.size()] = blankParam;
                Arrays.sort(items);
                oSelectValueCB.setModel(new DefaultComboBoxModel<>(items));
            }
            else oSelectValueCB.addItem("");
            if(oCurrentComp == oPropertyDescPane) {
                oSelectPropsPanel.remove(oPropertyDescJSP);
                oSelectPropsPanel.add(oSelectValueCB, "3,3");
            }
            oSelectValueCB.setSelectedItem("");
            oCurrentComp = oSelectValueCB;
        }

        TicketPropertyRow oldItem =  ((TicketPropertyRow)currOverridePropsTableModel.getRowObjectByID(item));
        if (oldItem != null) {
            if(oCurrentComp == oPropertyDescPane)
                oPropertyDescPane.setText(oldItem.getPropertyValue());
            else
                oSelectValueCB.setSelectedItem(oldItem.getPropertyValue());
            if(oldItem.getCreateProperty() != null)
                oCreateCB.setSelected(oldItem.getCreateProperty());
        } else {
            if(p.defaultValue != null) {
                if(oCurrentComp == oPropertyDescPane)
                    oPropertyDescPane.setText(p.defaultValue.toString());
                else
                    oSelectValueCB.setSelectedItem(p.defaultValue);
            }
        }

        if (p.hint != null && !p.hint.isEmpty())
        {
            String lbl = ResourceManager.getString(p.hint);

            oHelpLabel.setText(getString("Tip1") + lbl + getString("Tip2"));
        }
        else
        {
            oHelpLabel.setText("");
        }
        // Revalidating lets the open dialog lay out the widget that was swapped into cell 3,3.
        if(createPropDialog != null) {
            createPropDialog.validate();
            createPropDialog.repaint();
        }
    }

    /**
     * index is the override's tab index minus 1. deletePropBtn and editPropBtn are restored too,
     * because each override tab has its own.
     */
    private void resetCurrentOverrides(int index) {
        currOverridePanel = overridePanels.get(index);
        currFNode = fNodes.get(index);
        currAttrFPanel = attrFPanels.get(index);
        currOverridePropsTableModel = overridePropsTableModels.get(index);
        currOverridePropsTablePanel = overridePropsTablePanels.get(index);
        deletePropBtn = overrideDeletePropBtns.get(index);
        // The edit button is found by its position, index 2 in the toolbar as placed by
        // createOverrideTicketPropsPanel, so reordering those toolbar buttons would point
        // editPropBtn at a different control.
        editPropBtn = (JButton) currOverridePropsTablePanel.getToolBar().getComponentAtIndex(2);
    }
    /**
     * Tab 0 needs no action. Selecting an override tab (1 to tabCount - 2) restores the curr*
     * fields, and the last tab is the summary, which is rebuilt each time it is shown. For
     * example, with 4 tabs, selecting tab 2 restores list entry 1.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        int currTab = tabbedPane.getSelectedIndex();
        if(currTab > 0 && currTab < tabbedPane.getTabCount() - 1)
            resetCurrentOverrides(currTab - 1);
        else if(currTab == tabbedPane.getTabCount() - 1)
            setSummaryText();
       
    }
    /**
     * Appends each row as an indented "label = value" HTML line. The row count comes from the view
     * table, while the values come from the managed model at the same indices.
     */
    private void appendPropertyList(JTablePanel propsTablePanel, StringBuffer sb) {
        int rc = propsTablePanel.getTable().getRowCount();
        ManagedTableModel mtm = propsTablePanel.getManagedTableModel();
        for(int i=0;i<rc;i++) {
            String propName = (String)mtm.getValueByAttrID( i, AttributeID.ESC_ACTION_PROPERTYNAME);
            String propValue = (String)mtm.getValueByAttrID( i, AttributeID.ESC_ACTION_PROPERTYVALUE);
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            sb.append(propName);
            sb.append(" = ");
            sb.append(propValue);
            sb.append("<br>");
        }
    }

    /**
     * Builds the PropertySets to save. The default set is included when its table has rows,
     * followed by one set per override tab that has both a filter and at least one row, named
     * after its tab title and carrying its criteria as XML. Overrides lacking a filter or rows are
     * left out of the result.
     */
    public List<PropertySet> populateTicketPropertySets() {
        AlarmFilterParserContext afpc = new AlarmFilterParserContext();
        List<PropertySet> propertySets = new ArrayList<>();
        int rc = defaultPropsTablePanel.getTable().getRowCount();
        if(rc > 0) {
            PropertySet propertySet = populateTicketProperties(defaultPropsTablePanel);
            propertySet.setDefaultPropSet(true);
            propertySets.add(propertySet);
            // The IDs are set after the add, on the same object, so the set in the list carries
            // them.
            propertySet.propSetId = defProSetId;
            propertySet.actionPropId = defActionPropId;
        }
        if(tabbedPane.getTabCount() > 2 ) {           
            for(int i =0;i<tabbedPane.getTabCount() - 2;i++) {
                SimpleAlarmFilterLogicalNode node = fNodes.get(i);
                // Called before the node is read, so the filter used below comes from the panel.
                attrFPanels.get(i).applyChanges(node, context);
                int orc = overridePropsTablePanels.get(i).getTable().getRowCount();

                if(node != null && node.getAttributeFilter() != null && orc > 0) {
                    PropertySet propertySet = populateTicketProperties(overridePropsTablePanels.get(i));
                    propertySet.setDefaultPropSet(false);
                    propertySet.setPropSetName(tabbedPane.getTitleAt(i+1));
                    //Generate criteria XML
                    XMLOutputter xo = new XMLOutputter();
                    String xmlStr = xo.outputString(node.getAttributeFilter().toXML(afpc));                   
                   
                    // The filter XML is wrapped in an attr-filter root, the shape
                    // setTicketProperties reads back through its "and" or "or" child.
                    propertySet.setCriteriaXml("<attr-filter>"+xmlStr+"</attr-filter>");
                    // These IDs are 0 for overrides created since the panel was built.
                    propertySet.propSetId = overridePropSetIds.get(i);
                    propertySet.actionPropId = overrideActionPropIds.get(i);
                    propertySets.add(propertySet);
                }
            }
        }
        return propertySets;
    }
    /**
     * Turns a property table's rows back into a PropertySet. Each label is mapped to its internal
     * name through labelToProp, the value goes through parseTextAreaForResLabelReplacement, and
     * the create column counts as true only when it equals the localized "yes" string. The row's
     * runtime token, or a new one, carries the value as its propName.
     */
    private PropertySet populateTicketProperties(JTablePanel propsTablePanel) {
   	 
        PropertySet propertySet = new PropertySet();
        int rc = propsTablePanel.getTable().getRowCount();
   	 ManagedTableModel mtm = propsTablePanel.getManagedTableModel();
   	 List<PropertySet.Property> propList = new ArrayList<>();
        for(int i=0;i<rc;i++) {
       	 String propLabel = (String)mtm.getValueByAttrID( i, AttributeID.ESC_ACTION_PROPERTYNAME);
       	 // Rows hold labels, so the label-to-name map gives the name that is stored in the set.
       	 String propName = labelToProp.get(propLabel).name;
       	 String propValue = (String)mtm.getValueByAttrID( i, AttributeID.ESC_ACTION_PROPERTYVALUE);
           TicketPropertiesList.TicketProperty tp = nameToProp.get(propName);
           propValue = EscalationAction.parseTextAreaForResLabelReplacement(propValue);
            String propCreateStr = (String)mtm.getValueByAttrID( i, AttributeID.ESC_ACTION_PROPERTYCREATE);
         Boolean propCreate = false;
         if(propCreateStr != null && propCreateStr.equals(ResourceManager.getString("com.rendato.spectrum.app.swing.util.StandardLabels.yes")))
         	propCreate = true;
         RuntimeParams valueToken = (RuntimeParams)mtm.getValueByAttrID(i, AttributeID.ESC_ACTION_VALUETOKEN);
         // Rows without a token get a new RuntimeParams, so the Property built below always has a
         // non-null value object.
         if(valueToken == null)
             valueToken = new RuntimeParams();
         // The displayed value overwrites the token's propName, so that value is what gets saved
         // even when the token came from a listed choice.
         valueToken.setPropName(propValue);
            
               PropertySet.Property property = (new PropertySet()).new Property(propName, valueToken, propCreate);          
               propList.add(property);
         }
         propertySet.setPropertyList(propList);
         return propertySet;
    }

    /**
     * Ignores selection events that are still adjusting. For the default table, a single selected
     * row is mirrored into the picker combo, which in turn runs doPropertySelect, and its delete
     * button is enabled only for a non-required property. For the current override table, edit
     * needs exactly one selected row and delete needs a single non-required one. Selections in
     * other override tables are ignored.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if(e.getSource() == defaultPropsTablePanel.getTable().getSelectionModel()) {
                int rc = defaultPropsTablePanel.getTable().getSelectedRowCount();
                deleteDefPropBtn.setEnabled(false);
                // Get name of selected TicketProperty
                if (rc == 1) {
                    String selected = getSelectedProperty(defaultPropsTablePanel);
                    // Update property list combo box
                    selectPropertyCB.setSelectedItem(selected);
                    TicketPropertiesList.TicketProperty selectedProp = labelToProp.get(selected);
                    if(selectedProp != null && !selectedProp.bRequired)
                        deleteDefPropBtn.setEnabled(true);
                    else
                        deleteDefPropBtn.setEnabled(false);
                }
            }
            else if(e.getSource() == currOverridePropsTablePanel.getTable().getSelectionModel()){
                int rc = currOverridePropsTablePanel.getTable().getSelectedRowCount();
                editPropBtn.setEnabled(rc == 1);
                deletePropBtn.setEnabled(false);
                // Get name of selected TicketProperty
                if (rc == 1) {
                    String selected = getSelectedProperty(currOverridePropsTablePanel);
                    TicketPropertiesList.TicketProperty selectedProp = labelToProp.get(selected);
                    if(selectedProp != null && !selectedProp.bRequired)
                        deletePropBtn.setEnabled(true);
                    else
                        deletePropBtn.setEnabled(false);
                }
            }          
            }
    }
    /**
     * Returns the label of the lead selected row, or null when nothing is selected.
     */
    private String getSelectedProperty(JTablePanel propsTablePanel) {
   	 String propName=null;
        int row = propsTablePanel.getTable().getSelectedRow();
        if (row >= 0) {
            ManagedTableModel mtm = propsTablePanel.getManagedTableModel();
            propName = (String)mtm.getValueByAttrID( row, AttributeID.ESC_ACTION_PROPERTYNAME);
        }
        return propName;
   	 
    }
    /**
     * Rebuilds the summary HTML. It starts with an opening fragment formatted with the label
     * font's name and size, then lists the default properties or adds a no-defaults note. Each
     * override tab adds its title and, when it has a filter and rows, its filter description and
     * properties. A closing fragment ends the text.
     */
    private void setSummaryText() {
        StringBuffer sb = new StringBuffer();
        // A throwaway label supplies the default label font for the HTML styling.
        JLabel dummyLabel = new JLabel("");
        Font regularFont = dummyLabel.getFont();
       
        sb.append(ResourceManager.formatString( EscalationActionEditorDialog.class, "SummaryStart", new Object[]{ regularFont.getName(), regularFont.getSize()}, null ));
        int rc = defaultPropsTablePanel.getTable().getRowCount();
        if(rc > 0) {
            sb.append(getString("SummaryDefault") + "<br>");
            appendPropertyList(defaultPropsTablePanel, sb);
        } else {
            sb.append(getString("SummaryNoDefault") + "<br>");
        }
        if(tabbedPane.getTabCount() > 2 ) {           
            for(int i =0;i<tabbedPane.getTabCount() - 2;i++) {
                sb.append("<br>" + getString("PropertyOverridesName") + ": <b>" + tabbedPane.getTitleAt(i+1) +"</b>");
                SimpleAlarmFilterLogicalNode node = fNodes.get(i);
                // As in populateTicketPropertySets, pending filter edits are applied first, so the
                // summary matches what would be saved, and overrides that would be dropped show
                // only their title.
                attrFPanels.get(i).applyChanges(node, context);
                int orc = overridePropsTablePanels.get(i).getTable().getRowCount();

                if(node != null && node.getAttributeFilter() != null && orc > 0) {
                    // The SummaryUnless string is formatted with the filter's text description.
                    sb.append(ResourceManager.formatString(EscalationActionEditorDialog.class, "SummaryUnless", new Object[]{ node.getAttributeFilter().toStringDesc("") }, null ));
                    appendPropertyList(overridePropsTablePanels.get(i), sb);
                }
            }
        }
       
        sb.append(getString("SummaryEnd"));
       
        summaryPane.setText(sb.toString());
    }

    /**
     * Inserts each chosen runtime parameter, followed by a space, at the text component's caret. A
     * BadLocationException is logged and stops the remaining insertions.
     */
    @Override
    public void setSelectedRuntimeParams(List<RuntimeParams> selectedParams, JTextComponent tc) {
        try
        {
            for(int i = 0; i < selectedParams.size(); i++)
            {
                tc.getDocument().insertString(tc.getCaretPosition(), selectedParams.get(i).toString() + " ", null);
            }
        }
        catch (BadLocationException ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }
    }
}
