package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterDefs;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.USMPropertyFilterAttrNode;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;

import org.jdom.Element;

/**
 * This widget allow a user to select either a simple expression or a more complex 
 * expression tree.
 *
 */
public class USMAttributeFilterInputWidget extends USMAttributeValueInputWidget
                                     implements ComplexAttrFilterPanel.SimpleFilterWidget {

    private static final long serialVersionUID = 0x104;

    /**
     * Display Name for Prompt Combo Box 
     */
    final static String PROMPT = ResourceManager.getString(AttributeFilterInputWidget.class, "promptCB", null);
    
    /**
     * Should the Advanced Button appear?  Defaults to true. 
     */
    private boolean showAdvBtn=true;
    
    /**
     * Suffix to add to comp_op to indicate case-insensitive matching
     */
    final static String IGNORE_CASE = "-ignore-case";
    
    /**
     * Comparison type item shown in the comparison combo box.
     */
    public static class ComparisonTypeItem {

        /**
         * ComparisionTypeItem name 
         */
        String name;

        /**
         * ComparisionTypeItem constructor
         * @param name The comparision type name.
         */
        ComparisonTypeItem(String name) {
            this.name = name;
        }

        /**
         * Returns the comparison type name. 
         * @return The name of this comparison type. 
         */
        public String getName() { return name; }

        /** 
         * Equality test -- Compare Names 
         * @param o item to compare 
         * @return true if equals
         */
        public boolean equals(Object o) {
            // An item equals another item with the same name, or the plain name String.
            if (o instanceof ComparisonTypeItem) { 
                return name.equals(((ComparisonTypeItem) o).name);
            } else if (o instanceof String) { 
                return name.equals(o);
            }
            
            return false;
        }

        /** 
         * Return localized name  
         * @return localized name
         */
        public String toString() { 
            // The name doubles as the resource key for the displayed text.
            return ResourceManager.getString(AttributeFilterInputWidget.class, name, null); 
        }
    }

    /**
     * Parser context that creates prompt nodes for attribute elements
     * containing a prompt value.
     *
     */
    private static class FilterParserContext
                     extends AttributeFilterParserContext {

        /**
         * Parses the attribute node and handles the "prompt" case.
         * @param element The XML element to parse.
         * @param compOp The comparison operator.
         * @return The parsed attribute node. 
         * @exception ConfigException Thrown if unable to parse the XML element.
         */
        public AttributeFilterNode parseAttributeNode(Element element,
                                                      String compOp)
                                                      throws ConfigException {
            AttributeFilterNode node = null;
            // Attribute elements with a prompt-value child become prompt nodes. All others are
            // parsed normally.
            Element prompt = element.getChild("prompt-value");
            if (prompt != null) {
                node = new PromptAttributeFilterAttrNode(element, compOp);
            } else {
                node = super.parseAttributeNode(element, compOp);
            }
            return node;
        }
    }

    /**
     * Handles the case of an building an attribute filter from
     * an attribute prompt
     *
     */
    static class PromptAttributeFilterAttrNode
                     extends AttributeFilterAttrNode {

        /**
         * Constructor for a prompt filter node.
         * @param attrID The ID of the attribute on which to filter.
         * @param value The prompt label. 
         * @param compOp The comparison operator. 
         */
        PromptAttributeFilterAttrNode(int attrID, String value, String compOp) {
            super(attrID, value, compOp);
        }

        /**
         * Constructor for an attribute prompt filter node.
         * @param element Constructs from the XML element.
         * @param compOp The comparison operator.
         * @exception ConfigException Thrown if unable to contruct from the XML element. 
         */
        PromptAttributeFilterAttrNode(Element element, String compOp)
                                      throws ConfigException {
            super(element, compOp);
        }

        /**
         * Copy constructor
         * @param orig The original to copy. 
         */
        PromptAttributeFilterAttrNode(PromptAttributeFilterAttrNode orig) {
            super(orig);
        }
        
        
        /**
         * Returns a copy of this node.
         * @return A copy of this node. 
         */
        public Object clone() {
            return new PromptAttributeFilterAttrNode(this);
        }
        
        /**
         * Serialize this node to an element.
         * @param pc The parser context, not used. 
         * @return An element with this filter nodes contents. 
         */
        public Element toXML(AttributeFilterParserContext pc) {

            // The XML written has this shape: the operator element holds an attribute element with
            // the ID, which holds prompt-value, which holds label-tag with the prompt text. The
            // value must be a String.
            Element element = new Element(compOp);

            Element attrElem = new Element("attribute");
            attrElem.setAttribute("id", Attribute.toString(attrID));
            element.addContent(attrElem);

            Element promptElem = new Element("prompt-value");
            attrElem.addContent(promptElem);

            Element labelElem = new Element("label-tag");
            labelElem.setText(value);
            promptElem.addContent(labelElem);

            return element;
        }
        
        /**
         * Fills in the contents of an this node from an XML Element. If the 
         * element has a prompt value, its label is used as the value.
         * @param element The XML element to parse. 
         * @exception ConfigException Thrown if the element can't be parsed
         *                            or if there is something wrong the element. 
         */
        protected void fromXML(Element element)
                  throws ConfigException {
	
            Element prompt = element.getChild("prompt-value");
            if (prompt != null) {
                // The element is cloned so the caller's XML tree is not changed.
                element = (Element) element.clone();
                // The prompt is replaced by a value element holding its label, so the superclass
                // parses it as an ordinary value. A missing label-tag gives an empty value.
                element.removeChild("prompt-value");

                String label = prompt.getChildText("label-tag");
                if (label == null) {
                    label = "";
                }

                Element valueElem = new Element("value");
                valueElem.setText(label);
                element.addContent(valueElem);
            }
               
            super.fromXML(element);
        }
    }

    /**
     * Condition types 
     */
    public static final ComparisonTypeItem TYPE_EQUALS = 
        new ComparisonTypeItem("equals");
    public static final ComparisonTypeItem TYPE_NOT_EQUALS = 
        new ComparisonTypeItem("does-not-equal");
    public static final ComparisonTypeItem TYPE_LESS_THAN = 
        new ComparisonTypeItem("less-than");
    public static final ComparisonTypeItem TYPE_LESS_THAN_OR_EQUALS = 
        new ComparisonTypeItem("less-than-or-equals");
    public static final ComparisonTypeItem TYPE_GREATER_THAN = 
        new ComparisonTypeItem("greater-than");
    public static final ComparisonTypeItem TYPE_GREATER_THAN_OR_EQUALS = 
        new ComparisonTypeItem("greater-than-or-equals");
    public static final ComparisonTypeItem TYPE_HAS_SUBSTRING = 
        new ComparisonTypeItem("has-substring");
    public static final ComparisonTypeItem TYPE_NOT_HAS_SUBSTRING = 
        new ComparisonTypeItem("does-not-have-substring");
    public static final ComparisonTypeItem TYPE_HAS_PREFIX = 
        new ComparisonTypeItem("has-prefix");
    public static final ComparisonTypeItem TYPE_NOT_HAS_PREFIX = 
        new ComparisonTypeItem("does-not-have-prefix");
    public static final ComparisonTypeItem TYPE_HAS_SUFFIX = 
        new ComparisonTypeItem("has-suffix");
    public static final ComparisonTypeItem TYPE_NOT_HAS_SUFFIX = 
        new ComparisonTypeItem("does-not-have-suffix");

    public static final ComparisonTypeItem TYPE_IS_DERIVED_FROM = 
        new ComparisonTypeItem("is-derived-from");
    public static final ComparisonTypeItem TYPE_NOT_IS_DERIVED_FROM = 
        new ComparisonTypeItem("not-is-derived-from");
    
    /** Item for 'is null' */
    public static final ComparisonTypeItem TYPE_IS_NULL 
    	= new ComparisonTypeItem("is-null");
    
    /** Item for 'is not null' */
    public static final ComparisonTypeItem TYPE_NOT_IS_NULL 
    	= new ComparisonTypeItem("is-not-null");
    
    /**
     * The regular expression operators 
     */
    public static final ComparisonTypeItem TYPE_MATCHES_REGEX = 
        new ComparisonTypeItem("matches");

    public static final ComparisonTypeItem TYPE_NOT_MATCHES_REGEX = 
        new ComparisonTypeItem("does-not-match");
    

    /**
     * These lists are filled only in the static blocks of this class and are shared by all
     * instances.
     */
    private static ArrayList<ComparisonTypeItem> DEF_TYPE_LIST = new ArrayList<ComparisonTypeItem>();

    static {
        DEF_TYPE_LIST.add(TYPE_EQUALS);
        DEF_TYPE_LIST.add(TYPE_NOT_EQUALS);
    }
    
    private static ArrayList<ComparisonTypeItem> DEF_TYPE_LIST_WITH_NULL;
    static {
        DEF_TYPE_LIST_WITH_NULL = new ArrayList<ComparisonTypeItem>();
        // Each list with null tests is its base list followed by is-not-null and then is-null.
        // This order is the order shown in the combo box.
        DEF_TYPE_LIST_WITH_NULL.addAll(DEF_TYPE_LIST);
        DEF_TYPE_LIST_WITH_NULL.add(TYPE_NOT_IS_NULL);
        DEF_TYPE_LIST_WITH_NULL.add(TYPE_IS_NULL);
    }

    private static ArrayList<ComparisonTypeItem> STRING_TYPE_LIST = new ArrayList<ComparisonTypeItem>();
    
    static {
        STRING_TYPE_LIST.add(TYPE_EQUALS);
        STRING_TYPE_LIST.add(TYPE_NOT_EQUALS);
        STRING_TYPE_LIST.add(TYPE_HAS_SUBSTRING);
        STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUBSTRING);
        STRING_TYPE_LIST.add(TYPE_HAS_PREFIX);
        STRING_TYPE_LIST.add(TYPE_NOT_HAS_PREFIX);
        STRING_TYPE_LIST.add(TYPE_HAS_SUFFIX);
        STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUFFIX);
        STRING_TYPE_LIST.add(TYPE_MATCHES_REGEX);
        STRING_TYPE_LIST.add(TYPE_NOT_MATCHES_REGEX);
        
    }

    private static ArrayList<ComparisonTypeItem> STRING_TYPE_LIST_WITH_NULL;
    static {
        STRING_TYPE_LIST_WITH_NULL = new ArrayList<ComparisonTypeItem>();
        STRING_TYPE_LIST_WITH_NULL.addAll(STRING_TYPE_LIST);
        STRING_TYPE_LIST_WITH_NULL.add(TYPE_NOT_IS_NULL);
        STRING_TYPE_LIST_WITH_NULL.add(TYPE_IS_NULL);
    }
    
    private static ArrayList<ComparisonTypeItem> COMPARABLE_TYPE_LIST = new ArrayList<ComparisonTypeItem>();
    static {
        COMPARABLE_TYPE_LIST.add(TYPE_EQUALS);
        COMPARABLE_TYPE_LIST.add(TYPE_NOT_EQUALS);
        COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN);
        COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN_OR_EQUALS);
        COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN);
        COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN_OR_EQUALS);
    }

    private static ArrayList<ComparisonTypeItem> COMPARABLE_TYPE_LIST_WITH_NULL;
    static {
        COMPARABLE_TYPE_LIST_WITH_NULL = new ArrayList<ComparisonTypeItem>();
        COMPARABLE_TYPE_LIST_WITH_NULL.addAll(COMPARABLE_TYPE_LIST);
        COMPARABLE_TYPE_LIST_WITH_NULL.add(TYPE_NOT_IS_NULL);
        COMPARABLE_TYPE_LIST_WITH_NULL.add(TYPE_IS_NULL);
    }

    /**
     * Layout sizes for this widget.
     */
    private static final double[][] SIZES = {
        { 1, -2, 5, -2, 5, -1, 5, -2, 1 },
        { 1, 1, 1, -2, 10, -2, 10, -2, 10, -2, 2, -2, 1, -1, 1, -2, 1 }
    };

    /**
     * The combo box for the comparison type.
     */
    private JComboBox	compTypeCB;

    /**
     * The check box to toggle on/off case-sensitivity.
     */
    private JCheckBox ignoreCaseCB;
    
    /**
     * The button to launch the Regex Tester dialog
     */
    private JButton regexBtn;
    
    /**
     * Checkbox to turn on prompting. 
     */
    private JCheckBox promptCB;
    
    /**
     * Button to show object tree view of filter. 
     */
    private JButton advancedBtn;
    
    /**
     * Button to add a simple filter node to the object
     * tree view. 
     */
    private JButton addBtn;

    /**
     * Button to apply changes to the selected node in the object
     * tree view. 
     */
    private JButton applyBtn;

    private ComplexAttrFilterPanel complexPanel;

    /**
     * Panel holding the filter summary.
     */
    private JPanel summaryPanel;

    /**
     * Pane showing a text description of the filter.
     */
    private JEditorPane summaryPane;

    /**
     * When a user types in an illegal value such as a string 
     * when a number is required, this flag is set to true.
     */
    private boolean invalidInput = false; 
    
    /**
     * The current value of the prompt text.
     */
    private Object lastPrompt = null;
    
    /**
     * The current value of the non-prompt content.
     */
    private Object lastValue = null;
    
    /**
     * Is true, if object tree view of filter is displayed 
     */
    private boolean isAdvanced = false;

    /**
     * allows null operators? Set in constructor.
     */
    private boolean bAllowNullOperators = false;
    
    /**
     * allow regex operators
     */
    private boolean bAllowRegexOperators = false;
    
    /**
     * Construct an attribute filter input widget without prompts, with 
     * selection capabilities, and not read only.
     * @param context The application context to use. 
     * @param excludedTypes A list of type names to exclude.  If null, nothing is excluded.
     * @param excludedProps A list of PropertyInfo objects specifying the properties to exclude.  If null, nothing is excluded.
     * @param bAllowNullOperators Should 'is null' 'is not null' operators be included?
     * @param bAllowRegexOperators should Regex operators be included?
     * @param regexOp Specifies which regular expression syntaxes are available
     * @param sourcePage specifies home location for summary of regex syntax in help
     *            when Regex operator is chosen
     */
    public USMAttributeFilterInputWidget(ApplicationContext context, List<String> excludedTypes,
    									 List<PropertyInfo> excludedProps, boolean bAllowNullOperators, 
    									 boolean bAllowRegexOperators, RegexTesterWidget.REGEX_OP regexOp,
    									 String sourcePage) {
        // no prompts, selection allowed, enabled, no advanced button
        this(context, false, true, true, false, excludedTypes, excludedProps, bAllowNullOperators, 
        	 bAllowRegexOperators, regexOp, sourcePage);
    }

    /**
     * Construct an attribute filter input widget.  
     * @param context The application context to use. 
     * @param allowPrompts Allow prompts to be selected. 
     * @param allowSelection Allow selections. 
     * @param enabled Whether the widget is enabled. 
     * @param showAdvBtn Should the Advanced Button appear?
     * @param excludedTypes A list of type names to exclude.  If null, nothing is excluded.
     * @param excludedProps A list of PropertyInfo objects specifying the properties to exclude.  If null, nothing is excluded.
     * @param bAllowNullOperators Should 'is null' 'is not null' operators be included?
     * @param bAllowRegexOperators should Regex operators be included?
     * @param regexOp Specifies which regular expression syntax are available
     * @param sourcePage specifies home page for regex syntax summary in help
     */
    private USMAttributeFilterInputWidget(ApplicationContext context, boolean allowPrompts, boolean allowSelection,
                                    boolean enabled, boolean showAdvBtn, List<String> excludedTypes,
                                    List<PropertyInfo> excludedProps, boolean bAllowNullOperators,
                                    boolean bAllowRegexOperators, RegexTesterWidget.REGEX_OP regexOp,
                                    String sourcePage) {
        super(context, allowSelection, SIZES, 9, enabled, excludedTypes, excludedProps, sourcePage);
        this.bAllowNullOperators = bAllowNullOperators;
        this.bAllowRegexOperators = bAllowRegexOperators;
    
        TableLayout table = (TableLayout) getLayout();
        // Row 7 holds the operator label, combo box and ignore-case box, and is sized to the
        // widget height.
        table.setRow(7, WIDGET_DIM.height);
        this.enabled = enabled;
        // type selector
        JLabel compTypeLabel = new JCommonLabel(ResourceManager.getString(AttributeFilterInputWidget.class, "compType", null));
        compTypeCB = new JCommonComboBox(new Object[0]);
        compTypeCB.setPreferredSize(WIDGET_DIM);
        compTypeCB.setEditable(false);
        compTypeCB.setEnabled(false);
        compTypeCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object item = e.getItem();
                if(item instanceof ComparisonTypeItem) {
                    // JComboBox fires DESELECTED for the old item before SELECTED for the new one.
                    // Because of that order, the last call here reflects the newly chosen
                    // operator.
                    final boolean bUnaryOp
                    	= AttributeFilterDefs.Operator.isUnaryOperatorSig(((ComparisonTypeItem)item).name);
                    
                    /*
                     * Disable/enable appropriate fields
                     */
                    setUnaryOperator(bUnaryOp);
                    adjustVerifier();
                    checkAndEnableButtons();
                }
            }
        });
        // ignore case
        ignoreCaseCB = new JCommonCheckBox(ResourceManager.getString(AttributeFilterInputWidget.class, "caseLabel", null));
        ignoreCaseCB.setMnemonic(ResourceManager.getHotKey(AttributeFilterInputWidget.class, "caseLabel"));
        ignoreCaseCB.setEnabled(false);
        
        // buttons
        JPanel btnPanel = new JCommonPanel();
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
        addBtn = new JCommonButton(StandardLabels.ADD);
        addBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        addBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "addTip", null));
        addBtn.setEnabled(false); // only for complex queries
        addBtn.addActionListener(this);
        
        applyBtn = new JCommonButton(StandardLabels.APPLY);
        applyBtn.setMnemonic(StandardLabels.APPLY_HOTKEY);
        applyBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "applyTip", null));
        applyBtn.setEnabled(false);
        applyBtn.addActionListener(this);

        // The clear button is taken out of the superclass layout and placed in the button panel
        // below.
        remove(clearBtn); // move clear button 
        
        // regexp button triggers tester
        regexBtn = new JButton(ResourceManager.getString(AttributeFilterInputWidget.class, "testRegex"));
        regexBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "testRegex.ttip"));
        regexBtn.setMnemonic(ResourceManager.getHotKey(AttributeFilterInputWidget.class, "testRegex"));
        final ApplicationContext appContext = this.context;
        regexBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				RegexTesterWidget.MATCH_METHOD matchType = null;
				boolean bIgnoreCase = ignoreCaseCB.isSelected();
				String pattern 
					= (String) getValueObject(String.class);
				ComparisonTypeItem comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
				
				// matchType stays null for non-regex operators. The button is shown only for the
				// regex ones.
				if(comp.equals(TYPE_MATCHES_REGEX)) {
					matchType = RegexTesterWidget.MATCH_METHOD.MATCHES;
				} else if(comp.equals(TYPE_NOT_MATCHES_REGEX)) {
					matchType = RegexTesterWidget.MATCH_METHOD.NOT_MATCHES;
				}

				// A pattern accepted in the tester is written back into the value field.
				RegexTesterDialog tester = new RegexTesterDialog(USMAttributeFilterInputWidget.this,
						                                         appContext, true, matchType, 
						                                         regexOp, bIgnoreCase, pattern, "");
				tester.setLocationRelativeTo(regexBtn);
				tester.setVisible(true);
				if(tester.hasValidPattern()) {
					setValueWidget(getAttrID(), tester.getPattern());
				}

			}});
        
        // 'Test Regex'
        btnPanel.add(regexBtn);
        btnPanel.add(Box.createHorizontalGlue());
        btnPanel.add(Box.createHorizontalStrut(10));
        btnPanel.add(addBtn);
        btnPanel.add(Box.createHorizontalStrut(10));
        btnPanel.add(applyBtn);
        btnPanel.add(Box.createHorizontalStrut(10));
        btnPanel.add(clearBtn); // move clear button down 
        clearBtn.setEnabled(enabled);
        
        JPanel advBtnPanel = new JCommonPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        advancedBtn = new JCommonButton(ResourceManager.getString(AttributeFilterInputWidget.class, "showAdvanced", null));
        advancedBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "advancedTip", null));
        advancedBtn.addActionListener(this);
        advBtnPanel.add(advancedBtn);
        
        complexPanel = new ComplexAttrFilterPanel(attrConfig, this) {
            private static final long serialVersionUID = 1L;

            // Every tree model change refreshes the summary after the panel's own handling.
            public void treeNodesChanged(TreeModelEvent e) {
                super.treeNodesChanged(e);
                updateSummary();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                super.treeNodesInserted(e);
                updateSummary();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                super.treeNodesRemoved(e);
                updateSummary();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                super.treeStructureChanged(e);
                updateSummary();
            }
        };

        add(compTypeLabel, "1,7");
        add(compTypeCB, "3,7");
        add(ignoreCaseCB, "5,7");
        // Without the advanced button, the tree view is always shown.
        if(showAdvBtn ) {
            add(advBtnPanel, "1,9,3,9");
        } else {
            // show complex panel by default 
            addComplexPanel();
        }
        if (allowPrompts) {
            promptCB = new JCommonCheckBox(PROMPT);
            promptCB.addActionListener(this);
            add(promptCB, "5,9");
            // With prompts, the prompt checkbox and the button panel share row 9.
            add(btnPanel, "4,9,5,9");
        } else {
            add(btnPanel, "5,9");
        }

        // text pane to show Node's values
        summaryPanel = new JCommonPanel();
        final double[][] SUMM_SIZES = {
            {20, -1},  // Columns
            { 10, -1}  // rows
        };
        summaryPanel.setLayout(new TableLayout(SUMM_SIZES));
        summaryPane = new JTextPane();
        // The summary pane takes the widget background so it reads as a label rather than an
        // input.
        summaryPane.setBackground(this.getBackground());
        summaryPane.setEditable(false);
        summaryPane.setEditable(false);

        JScrollPane summaryJSP = new JScrollPane(summaryPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(summaryJSP, summaryPane, 5, 50);

        summaryPanel.add(summaryJSP, "1,1");

        add(summaryPanel, "1,15,7,15");
    }

    /**
     * Set the filter for this widget.
     * @param node The filter node to set on this widget. 
     */
    private void setFields(AttributeFilterNode node) {
        AttributeFilterAttrNode attrNode = (AttributeFilterAttrNode) node;

        // Cleared before setWidgets below, so the node's attribute is taken as a change from the
        // current one.
        currentAttrID = 0; // expect a change
        
        Object newValue = attrNode.getValue();
        if (promptCB != null) {
        	
            if (attrNode instanceof PromptAttributeFilterAttrNode) {
                // A prompt node's value is a resource key, so the displayed prompt is its resolved
                // string. The remembered plain value is dropped.
                lastPrompt = ResourceManager.getString(attrNode.getValue(), null);
                newValue = lastPrompt;
                lastValue = null;
                promptCB.setSelected(true);
            } else {
                lastValue = attrNode.getValue();
                lastPrompt = null;
                promptCB.setSelected(false);
            }
            
            setPromptWidgets();
        }

        setWidgets(attrNode.getAttrID(), newValue);
        String compType = attrNode.getComparisonOp();
        if(AttributeFilterDefs.Operator.isUnaryOperatorSig(compType)) {
            ignoreCaseCB.setSelected(false);
            ignoreCaseCB.setEnabled(false);
        } else {
            // The suffix must follow an operator name, so it is searched for past index 0. For
            // example, "has-prefix-ignore-case" gives index 10 and leaves "has-prefix".
            int index = compType.indexOf(IGNORE_CASE);
            if (index > 0) {
                compType = compType.substring(0, index);
                ignoreCaseCB.setSelected(true);
            } else {
                ignoreCaseCB.setSelected(false);
                // Without the suffix, the checkbox is usable only for non-enum string properties.
                ignoreCaseCB.setEnabled(propAllowsCaseSensitiveInput(attrNode.getAttrID()));
            }
        }
        // A fresh item works here because equals compares names, so the combo box selects its own
        // equal entry.
        ComparisonTypeItem compTypeItem = new ComparisonTypeItem(compType);
        compTypeCB.setSelectedItem(compTypeItem);
        // The regex tester button is shown only for the two regex operators.
        if(compTypeItem.equals(TYPE_MATCHES_REGEX) 
        	|| compTypeItem.equals(TYPE_NOT_MATCHES_REGEX)) {
        	regexBtn.setVisible(true);
        } else {
        	regexBtn.setVisible(false);
        }
        this.validate();
    }

    /**
     * Check if the property allows for case sensitive input (!isEnum() &&
     * isAssignableFrom(String.class)).  Default is false.
     * @param attrID the attributeID to check
     * @return <code>true</code> if property exists, is a string, and isn't
     *          an enum, <code>false</code> otherwise.
     */
    protected boolean propAllowsCaseSensitiveInput(int attrID) {
        // IDs below 1 mean no attribute and never allow case-insensitive input.
        if (attrID < 1) return false;
        
        PropertyInfo info = getPropertyInfoFromAttribute(attrID);
        if (info.isEnum()) return false;
        
        Class<?> attrClass = attrConfig.getAttributeClass(attrID);
        if(null == attrClass) return false;
        
        // Only String-typed properties that are not enums qualify.
        if(false == String.class.isAssignableFrom(attrClass)) return false;
        
        return true;
    }

    
    /**
     * Sets whether or not this filter should use a unary operator
     * 	(such as "is null")
     * 
     * Enables/disables components accordingly
     */
    protected void setUnaryOperator(boolean bUnary) {
        super.setUnaryOperator(bUnary);
    	
    	// Unary operators have no value to compare, so the ignore-case choice is cleared and
    	// locked.
    	if(bUnary) {
            ignoreCaseCB.setEnabled(false);
            ignoreCaseCB.setSelected(false);
    	} else {
            boolean bAllows = propAllowsCaseSensitiveInput(currentAttrID);
            // A property that cannot take case-insensitive input also has its checkbox cleared,
            // not just disabled.
            if (false == bAllows)
                ignoreCaseCB.setSelected(false);
            ignoreCaseCB.setEnabled(bAllows);
    	}

    }
    
    /**
     * Refreshes the summary text from the complex panel's filter.
     */
    protected void updateSummary() {
        // summaryPane is created near the end of the constructor, after complexPanel, whose tree
        // events call here.
        if (null != summaryPane) {
            AttributeFilterNode afNode = complexPanel.getFilterNode();
            // An empty filter shows an empty summary.
            summaryPane.setText(null==afNode?"":afNode.toStringDesc(""));
        }
    }
    
    /**
     * Override superclass to also clear the complex panel 
     */
    public void clear() {
        super.clear();
        complexPanel.clear();
    }

    /**
     * Set the field on this node based on the selected node.
     * @param node The node that was selected. 
     */
    public void nodeSelected(AttributeFilterNode node) {
        // Only attribute nodes fill the simple fields. The buttons are then recomputed from the
        // current content.
        if (node instanceof AttributeFilterAttrNode) {
            // only attrNodes are editable
            addBtn.setEnabled(enabled);
            applyBtn.setEnabled(enabled);
            setFields(node);
        }
        
        checkAndEnableButtons();
    }
    
    /**
     * Enable / disable buttons based on current content
     */
    private void checkAndEnableButtons() {
        addBtn.setEnabled(shouldEnableAddButton());
        applyBtn.setEnabled(shouldEnableApplyButton());
        // Disable clear button if there is nothing to clear
        clearBtn.setEnabled(shouldEnableClearButton());
        // The regex button is visible only when a type, an attribute and a regex operator are all
        // chosen.
        regexBtn.setVisible(shouldEnableRegexButton());
    }

    /**
     * Should regex button be enabled?
     */
    private boolean shouldEnableRegexButton() {
    	if(false == hasEntityAndComp()) return false;
    	ComparisonTypeItem 
    		comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
		if(comp.equals(TYPE_MATCHES_REGEX) 
				|| comp.equals(TYPE_NOT_MATCHES_REGEX)) {
			return true;
		}
		return false;
	}

    /**
     * Should the add button be enabled? Returns true only if
     * valid input has been chosen for all widgets.
     * @return <code>true</code> valid input
     * <code>false</code> invalid input. 
     */
    private boolean shouldEnableAddButton() {
        // Adding needs an insert point in the tree and a complete simple selection.
        if(null == complexPanel.getFilterNodesAtInsertPoint()) return false;
        if(false == hasEntityAndComp()) return false;
        return true;
    }

    /**
     * Should the apply button be enabled? Returns true only if
     * valid input has been chosen for all widgets and there is currently
     * a selected node.
     * @return <code>true</code> valid input, a selected node
     * <code>false</code> invalid input or no selected node. 
     */
    private boolean shouldEnableApplyButton() {
       // Applying needs a selected attribute node in the tree and a complete simple selection.
       if(false == complexPanel.hasNodeTypeSelection(AttributeFilterAttrNode.class)) return false;
        if(false == hasEntityAndComp()) return false;
        return true;
    }
    
    /**
     * Returns true if both the entity type and entity attribute
     * are valid items and the comparison type is non-null and
     * has a non-empty name.
     * (NOTE: The value may still be invalid, e.g. empty string; this
     * must be checked separately)
     * 
     */
    private boolean hasEntityAndComp() {
    	// Index 0 counts as no choice, as does -1.
    	if(typeCB.getSelectedIndex() < 1) return false;
    	if(attrCB.getSelectedIndex() < 1) return false;
    	ComparisonTypeItem 
			comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
    	if(null == comp || comp.getName().length() < 1) return false;
    	return true;
    }

    /**
     * Should the clear button be enabled? Returns true if
     * input has been chosen for any widget.
     * @return <code>true</code> some input
     * <code>false</code> nothing to clear. 
     */
    private boolean shouldEnableClearButton() {
        // Clearing is allowed when any of type, attribute or operator has a choice.
        if(typeCB.getSelectedIndex() < 1
        		&& attrCB.getSelectedIndex() < 1) {
        	ComparisonTypeItem comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
        	if(null == comp || comp.getName().length() < 1) {
        		return false; // nothing there to clear
        	}
        }
        return true;
    }
    
    /**
     * Turn on the complex panel. 
     */
    private void addComplexPanel() {
        isAdvanced = true;
        // The panel is added only once, and its row is made to fill the free space.
        if (null == complexPanel.getParent()) {
	        TableLayout table = ((TableLayout) getLayout());
            table.setRow(11, -1);
            add(complexPanel, "1,11,5,13");
        }

        advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "hideAdvanced", null));
        complexPanel.setEnabled(enabled);
        this.validate();
        
    }

    /**
     * Turn off the complex panel. 
     */
    private void removeComplexPanel() {
        isAdvanced = false;
        // Removing a component that is not present has no effect. The row shrinks back to 1.
        remove(complexPanel);
        ((TableLayout) getLayout()).setRow(11, 1);

        advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "showAdvanced", null));
        addBtn.setEnabled(false);
        applyBtn.setEnabled(false);
        complexPanel.setEnabled(false);
    }

    /**
     * Set the node filter on this node from another node. 
     * @param node The node from which to get the filter.
     */
    public void setFilterNode(AttributeFilterNode node) {
        // An attribute node switches to simple mode and fills the fields. A logical node switches
        // to the tree view. Anything else, including null, clears the widgets.
        if(node instanceof AttributeFilterAttrNode) {
            // clear widget after complex query 
            nodeSelected(node);
            removeComplexPanel();
        } else if (node instanceof AttributeFilterLogicalNode) {
            complexPanel.setFilterNode((AttributeFilterLogicalNode)node);
            addComplexPanel();
        } else {
            // No node set
            setWidgets(0, null);
        }
    }
    
    /**
     * Set the local filter tree from an XML description.
     * @param filterElem An element that contains XML describing the filter. 
     */
    public void setFilterNodeFromElem(Element filterElem) {
 
        // A null element is ignored. A parse failure is printed, and the widget keeps its current
        // state.
        if (filterElem != null) {
            try {
                AttributeFilterParser attrParser
                    = new AttributeFilterParser(filterElem, new FilterParserContext());
                setFilterNode(attrParser.getRootNode());

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the simple filter node from the combo boxes of this window
     * @return The filter node built from the current user interface. 
     */
    public AttributeFilterNode getSimpleFilterNode() {
        AttributeFilterNode node = null;

        // With no attribute chosen, no node is built and any earlier invalid-input state is
        // cleared.
        if (currentAttrID != 0) {
            try {
                ComparisonTypeItem comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
                String compType = comp.name;
                
                // The suffix is added only when the checkbox is both enabled and selected. A
                // checked but disabled box is ignored. For example, "has-prefix" becomes
                // "has-prefix-ignore-case".
                if (ignoreCaseCB.isEnabled() && ignoreCaseCB.isSelected())
                    compType += IGNORE_CASE;

                // Reset here so a previous failure does not block a later valid read.
                invalidInput = false;
                
                if (promptCB != null && promptCB.isSelected()) {
                    // Prompt nodes always take the value widget's text as a String, whatever the
                    // property type.
                    String value = (String)getAttrWidgetValue(valueField, String.class, false);
                    node = new PromptAttributeFilterAttrNode(currentAttrID, value, compType);
                } else {
                    PropertyInfo info = getUsmPropertyInfo(currentAttrID);
                    
                    if (info.getEnumTypeId() < 0) {
                    	Object value;
                    	if(AttributeFilterDefs.Operator.isUnaryOperatorSig(compType)) {
                    		// Unary operators carry an empty string so the node still has a value.
                    		value = ""; // unary operators don't have associated value
                    	} else {
                    		// for regex operators, temporarily add a regex verifier
                    		// to the value field and restore the original afterwards
                    		InputVerifier ivSaved = null;
                        	// For the regex operators, the existing verifier is wrapped together
                        	// with a regex syntax check while the value is read. The original
                        	// verifier is put back afterwards, so later reads use the plain check
                        	// again.
                        	boolean bAddRegexVerifier = 
                        			   comp.equals(TYPE_MATCHES_REGEX)
                        			|| comp.equals(TYPE_NOT_MATCHES_REGEX);
                        	if(bAddRegexVerifier) {
                        		ivSaved = valueField.getInputVerifier();
                            	CompoundInputVerifier cv = new CompoundInputVerifier();
                            	cv.addVerifier(ivSaved);
                            	// The regex check is told about case-insensitivity from the suffix
                            	// appended just above.
                            	cv.addVerifier(new RegexValidatorVerifier(compType.endsWith(IGNORE_CASE)));
                            	valueField.setInputVerifier(cv);
                        	}
                            try {
                                value = getAttrWidgetValue(valueField, String.class);
                            } finally {
                                if(bAddRegexVerifier) {
                                	valueField.setInputVerifier(ivSaved);
                                }
                            }
                    	}
                        node = new USMPropertyFilterAttrNode(info, (String) value, compType);
                    } else {
                    	Object value;
                    	if(AttributeFilterDefs.Operator.isUnaryOperatorSig(compType)) {
                    		// Unary operators on enum properties carry an empty EnumItem in place
                    		// of a chosen value.
                    		value = new EnumItem("", ""); // unary operators don't have associated value
                    	} else {
                            value = getAttrWidgetValue(valueField, EnumItem.class);
                    	}
                    			
                        // A missing enum value for a binary operator is treated as invalid input:
                        // the user hears a beep and the node stays null.
                        if (null == value && !AttributeFilterDefs.Operator.isUnaryOperatorSig(compType)) {
                            invalidInput = true;
                            Toolkit.getDefaultToolkit().beep();
                        } else {
                            node = new USMPropertyFilterAttrNode(info, (EnumItem) value, compType );
                        }
                    }
                }
            } catch (Throwable e) {
                // An IllegalArgumentException while reading the value marks the input invalid. Any
                // other failure is printed and returns a null node.
                if (e instanceof IllegalArgumentException) {
                    invalidInput = true;
                } else {
                    e.printStackTrace();
                }
            }
        } else {
            invalidInput = false;
        }
        return node;
    }
    
    /**
     * Return the filter node based on the values set by the user. This may be a simple
     * filter node or a more complex series of nodes created with the visual builder.
     * @param bDoTrim If true, trim the complex panel's filter before returning it. 
     * @return The filter node built from the current user interface. 
     * @throws IllegalArgumentException Thrown if the simple filter input is invalid.
     */
    public AttributeFilterNode getFilterNode(boolean bDoTrim) 
    	throws IllegalArgumentException 
    {
        AttributeFilterNode node = null;

    	// In simple mode, invalid input is reported by throwing. In advanced mode the tree is
    	// returned as it is, trimmed first only when asked.
    	if(!isAdvanced) {
            node = getSimpleFilterNode();
            if(invalidInput) {
                throw new IllegalArgumentException("Invalid input");
            }
    	} else {
    		if(bDoTrim) {
    			complexPanel.trim();
    	    }
	    	node = complexPanel.getFilterNode();
    	}

        return node;
    }
    
    /**
     * Set the value widgets based on the values of the attribute ID and value. 
     * @param attrID The ID of the attribute to use. 
     * @param value The value to set in the value widgets. 
     */
    protected void setValueWidget(int attrID, Object value) {
    	if (promptCB != null && promptCB.isSelected()) {
    		// Prompt mode builds a new italic text field each time. The text comes from the
    		// trimmed value used as a resource key, or from the attribute's default prompt when
    		// the value is null.
    		JTextField promptField = new JTextField();
    		promptField.setFont(promptField.getFont().deriveFont(Font.ITALIC));
    		promptField.setText((value != null)?ResourceManager.getString(value.toString().trim(), null):getAttrPrompt(attrID));
    		// The whole text is selected, so typing replaces the prompt.
    		promptField.selectAll();
    		super.setValueWidget(promptField);
    	} else {
    		super.setValueWidget(attrID, value);
    	}
    }

    /**
     * Reset the widgets for the attribute ID and value. 
     * @param attrID The ID of the attribute to use. 
     * @param value The value to set in the value widgets. 
     */
    protected void setWidgets(int attrID, Object value) {
        // A null value also forgets the remembered prompt and value.
        if (value == null) {
            lastValue = null;
            lastPrompt = null;
        }
        super.setWidgets(attrID, value);
    }
    
    /**
     * Reset the widgets with a new attribute ID and value. 
     * @param attrID The ID of the attribute to use. 
     * @param value The value to set in the value widgets. 
     */
    protected void setWidgetsForValidAttr(int attrID, Object value) {
        super.setWidgetsForValidAttr(attrID, value);
        compTypeCB.setEnabled(enabled);
        
        List<ComparisonTypeItem> compTypeList 
            = bAllowNullOperators ? DEF_TYPE_LIST_WITH_NULL : DEF_TYPE_LIST;

        ignoreCaseCB.setEnabled(false);
        Class<?> attrClass = (0 != attrID)?attrConfig.getAttributeClass(attrID):Object.class;
        // Boolean attributes, and attribute ID 0 (treated as Object), keep the default list:
        // equals and does-not-equal, plus the null tests when allowed.
        if(Boolean.class == attrClass) {
            // No additional work
        } else if(String.class.isAssignableFrom(attrClass)) {
            PropertyInfo propInfo = getPropertyInfoFromAttribute(attrID);
            // Enum strings get only the default list, with case handling off.
            if(propInfo.isEnum()) {
            	compTypeList 
            		= bAllowNullOperators ? DEF_TYPE_LIST_WITH_NULL : DEF_TYPE_LIST;

                ignoreCaseCB.setEnabled(false);
            } else {
            	compTypeList 
            		= bAllowNullOperators ? STRING_TYPE_LIST_WITH_NULL : STRING_TYPE_LIST;

                ignoreCaseCB.setEnabled(enabled);
                // Non-enum string properties start with ignore-case checked.
                ignoreCaseCB.setSelected((null == propInfo
                                                || false == propInfo.isEnum()));
            }
            
        } else if(Comparable.class.isAssignableFrom(attrClass)) {
        	compTypeList 
        		= bAllowNullOperators ? COMPARABLE_TYPE_LIST_WITH_NULL : COMPARABLE_TYPE_LIST;
        }
        List<ComparisonTypeItem> trimmedCompList = new ArrayList<ComparisonTypeItem>();
        for(ComparisonTypeItem compItem : compTypeList) {
        	// The regex operators are dropped when not allowed. Only the string lists contain
        	// them.
        	if(false == bAllowRegexOperators) {
            	if(compItem.equals(TYPE_MATCHES_REGEX) 
                   	|| compItem.equals(TYPE_NOT_MATCHES_REGEX)) {
            		continue;
            	}
            }
            trimmedCompList.add(compItem);
        }
        compTypeCB.setModel(new DefaultComboBoxModel(trimmedCompList.toArray()));

        // Every list starts with equals, so index 0 always exists and becomes the default.
        // Selecting it fires the item listener, which updates the unary state and the buttons.
        compTypeCB.setSelectedIndex(0);
        // The verifier depends on the operator just selected, so it is refreshed after the model
        // is replaced.
        adjustVerifier();
    }
    
    /**
     * Clear out the widgets except for the attribute box.
     */
    protected void setWidgetsForNoAttr() {
        // The flag is cleared and the operators are removed before the superclass clears the rest.
        ignoreCaseCB.setSelected(false); // unset case insensitive flag
        compTypeCB.removeAllItems();
        super.setWidgetsForNoAttr();
    }
    
    /**
     * Disable all the widgets for this pane. 
     */
    protected void disableWidgets() {
        super.disableWidgets();
        ignoreCaseCB.setEnabled(false);
        compTypeCB.setEnabled(false);

    }
    
    /**
     * Enable the widgets for this pane selectively based on whether the widgets
     * make sense to not.
     */
    protected void enableWidgets() {
        super.enableWidgets();
        
        Class<?> propClass = attrConfig.getAttributeClass(currentAttrID);
        PropertyInfo propInfo = getUsmPropertyInfo(currentAttrID);
        
        // Ignore-case is re-enabled only for non-enum string properties.
        if(String.class.isAssignableFrom(propClass)
                && false == propInfo.isEnum()) {
            ignoreCaseCB.setEnabled(enabled);
        }
        
        compTypeCB.setEnabled(enabled);
    }

    /**
     * Handles widgets when a prompt is turned on and off. 
     */
    private void setPromptWidgets() {
        if (promptCB.isSelected()) {
            valueLabel.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "promptLabel", null));
            if (getAttrID() != 0) {
                // The first time prompts are turned on for an attribute, the prompt is built from
                // the attribute name.
                if (lastPrompt == null) {
                    lastPrompt = getAttrPrompt(getAttrID());
                }
                setValueWidget(getAttrID(), lastPrompt);
            }
        } else {
            valueLabel.setText(VALUE_LABEL_STR);
            if (getAttrID() != 0) {
                // Turning prompts off restores the last plain value, which may be null.
                setValueWidget(getAttrID(), lastValue);
            }
        }
    }

    /**
     * Handles the add, apply and type selection events; others go to the superclass.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == addBtn) {
            AttributeFilterNode newNode = getSimpleFilterNode();
            // Adding stops on invalid input, or when the user declines a duplicate or there is no
            // insert point.
            if(invalidInput || !validateNodeOperation(newNode, true) ) {
                return;
            } 
            complexPanel.addSimpleFilterNode(newNode);
        } else if (e.getSource() == applyBtn) {
            AttributeFilterNode updNode = getSimpleFilterNode();
            // Apply stops on invalid input or a missing node, or when validateNodeOperation refuses it.
            if(invalidInput || null == updNode || !validateNodeOperation(updNode, false) ) {
                return;
            }
            complexPanel.mofifySimpleFilterNode(updNode);
        } else if(e.getSource() == typeCB) {
            // Only the "typeSelected" command is handled, and only while selections are not being
            // ignored.
            if (!ignoreAttrSelection && "typeSelected".equals(e.getActionCommand())) {
                final USMAttributeFilterInputWidget widget = this;
                final ActionEvent event = e;
                USMTypeItem item = (USMTypeItem) typeCBModel.getSelectedItem();
                if (null != item) {
                    if(item != prevTypeItem ) {
		                final USMTypeItem item1 = item;
                        // The confirmation runs after the combo box event finishes rather than
                        // inside it.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // By the time this deferred run happens, the selection may already
                                // have been reverted. Checking again avoids asking twice.
                                if(item1 != prevTypeItem) { // if item1 is still prevItem, then selection was 
                                                           // reverted anyways 
	                                if(getTypeChangePermission()) { 
	                                    widget.onTypeChange(event);
	                                    prevTypeItem = item1;
	                                } else {
	                                    // Reverting fires another selection event. Since the item
	                                    // then equals prevTypeItem, no second dialog is shown.
	                                    typeCB.setSelectedItem(prevTypeItem);
	                                }
	                                // make sure buttons get enabled/disabled
	                                checkAndEnableButtons();
	                            }
	                        }
	                    });
                    }
                }
            } // else do nothing
        } else {
            super.actionPerformed(e);
            checkAndEnableButtons();
        }
    }
    
    /**
     * Check if we can change the filter and
     * ask the user to confirm if the node is a duplicate.
     * @param newNode see if this is a duplicate.
     * @param isNew whether the node is to be added rather than applied to the selection
     * @return true if the operation may proceed 
     */
    protected boolean validateNodeOperation(AttributeFilterNode newNode, boolean isNew) {
        boolean bValid = true;
        
        // When applying, a node identical to the selected one is allowed without a duplicate
        // check.
        if( !isNew && complexPanel.compareWithSelectedNode(newNode)) {
            // same node generated as current one
            return true;
        }
        
        // duplicate records validation 
        List<AttributeFilterNode> curNodes = complexPanel.getFilterNodesAtInsertPoint();
        // With no insert point there is nowhere to add or apply, so the operation is refused.
        if(null != curNodes ) {
            for(AttributeFilterNode currNode : curNodes) {
                // Only the first duplicate triggers a prompt, and answering yes lets the operation
                // proceed.
                if(currNode.equals(newNode)) { // duplicate found
                    Toolkit.getDefaultToolkit().beep();
                    int iOpt = WindowUtils.showConfirmDialog(this,
                            ResourceManager.getString(getClass(), "dup_node"),
                            ResourceManager.getString(getClass(), "edit_title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    bValid = JOptionPane.YES_OPTION == iOpt;
                    break;
                }
             }
            
        } else {
            // Reached only when getFilterNodesAtInsertPoint returns null.
            bValid = false;
        }

        return bValid;
    }

    /**
     * On changing the type, ask the user for confirmation if the
     * current filter already references attributes.
     * @return true if the type may be changed
     */
    protected boolean getTypeChangePermission() {
        AttributeFilterNode afNode = complexPanel.getFilterNode();
        // With no filter, or a filter that references no attributes, the type may change without
        // asking.
        if(null == afNode || afNode.getRefAttrList().size() < 1) return true;
        
        int iOption 
            = AutoOptionPane.showConfirmDialog(
                		TopoPref.Item.query_filter_init, 
                		null,
                		this,
                        ResourceManager.getString(getClass(), "sel_init"), 
                        ResourceManager.getString(getClass(), "edit_title"), 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.QUESTION_MESSAGE);
        return (iOption == JOptionPane.YES_OPTION);
    }
    
    /**
     * Construct the prompt for an attribute from its attribute ID. 
     * @param attrID The attribute id to be used in constructing the
     * prompt. 
     * @return A prompt based on the attribute ID. 
     */
    private String getAttrPrompt(int attrID) {
        String name = attrConfig.getAttributeName(attrID);

        // A missing name is formatted as an empty string.
        if (name == null) name = "";

        return ResourceManager.formatString(AttributeFilterInputWidget.class, "promptStr", new Object[] {name});
    }
    
    /**
     * Enables or disables all the widgets in the widget 
     * @param isEnabled if <code>true</code> widget gets turned on
     * <code>false</code> if off 
     */
    public void setEnabled(boolean isEnabled) {
        // These are set before super.setEnabled, which handles the inherited widgets.
        compTypeCB.setEnabled(isEnabled);
        ignoreCaseCB.setEnabled(isEnabled);
        if (promptCB != null) {
            promptCB.setEnabled(isEnabled);
        }
        advancedBtn.setEnabled(isEnabled);
        // Disabling also hides the tree view and turns off add and apply. Enabling does not bring
        // them back.
        if(!isEnabled) {
            addBtn.setEnabled(false);
            applyBtn.setEnabled(false);
            removeComplexPanel();
        }
        
        super.setEnabled(isEnabled);
    }

    /**
     * Gets the show Advanced button flag.
     * @return the show Advanced button flag
     */
    public boolean isShowAdvBtn() {
        return showAdvBtn;
    }

    /**
     * Sets the show Advanced button flag
     * @param showAdvBtn the new flag value
     */
    public void setShowAdvBtn(boolean showAdvBtn) {
        this.showAdvBtn = showAdvBtn;
    }

    /**
     * Adjust the input verifier of the value field to the property of
     *   {@link #currentAttrID} and the selected comparison type.
     */
    protected void adjustVerifier() {
    	// Nothing is done until an attribute is chosen (ID above 0) and the value field exists.
    	if (currentAttrID > 0 && null != valueField) {
    		PropertyInfo propInfo = getUsmPropertyInfo(currentAttrID);
    		InputVerifier iv = getInputVerifier(propInfo, valueField);
    		// The verifier is set only when it differs from the one already installed.
    		if(iv != valueField.getInputVerifier()) {
    			valueField.setInputVerifier(iv);
    		}
    	}
    }
	
	/**
	 * Get an input verifier for IP address properties, chosen by the
	 *   property name and the selected comparison type.
	 * @param propInfo the property whose name is checked
	 * @param widget the widget whose current verifier is used otherwise
	 * @return a regex verifier for IP address properties, possibly null;
	 *   otherwise the widget's current verifier
	 */
    @Override
	protected InputVerifier getInputVerifier( PropertyInfo propInfo, JComponent widget ) {
    	// Picks a verifier from the property name and the selected operator. Only IPv4 and IPv6
    	// address properties get a regex verifier; other properties keep the widget's current one.
    	// The operator name comes from the combo box, so it never carries the ignore-case suffix.
    	String propName = propInfo.getName();
    	final String ipv4 = "IPV4Address";
    	final String ipv6 = "IPV6Address";
    	// With no operator selected, the widget's current verifier is kept, or null if there is no
    	// widget.
    	final ComparisonTypeItem comp = (ComparisonTypeItem) compTypeCB.getSelectedItem();
    	if(null == comp) return null == widget ? null : widget.getInputVerifier();
    	final String compType = comp.name;
    	int iPos;
    	iPos = propName.indexOf(ipv4);
    	// The name must end with "IPV4Address", starting at its first occurrence. For example
    	// "sysIPV4Address" qualifies, but "IPV4AddressMask" does not, because its substring from
    	// that position is longer.
    	if(-1 != iPos) {
    		String strAddress = propName.substring(iPos);
    		if(ipv4.equals(strAddress)) {
    			RegexInputVerifier riv = new RegexInputVerifier();
    			// Operators are matched by substring, so each negated name is tested on its own.
    			// "does-not-equal" does not contain "equals", and "does-not-have-prefix" does not
    			// contain "has-prefix". Any name containing "equals", such as
    			// "less-than-or-equals", gets the full-address pattern.
    			if( -1 ==  compType.indexOf(TYPE_EQUALS.getName())
    			   	&& -1 == compType.indexOf(TYPE_NOT_EQUALS.getName()) ){
    				if(-1 == compType.indexOf(TYPE_HAS_PREFIX.getName())
    				   			&& -1 == compType.indexOf(TYPE_NOT_HAS_PREFIX.getName())) {
						if(-1 == compType.indexOf(TYPE_HAS_SUFFIX.getName())
							       && -1 == compType.indexOf(TYPE_NOT_HAS_SUFFIX.getName())) {
							if ( -1 == compType.indexOf(TYPE_HAS_SUBSTRING.getName())
									&& -1 == compType.indexOf(TYPE_NOT_HAS_SUBSTRING.getName())) {
								// Operators outside the equals, prefix, suffix and substring
								// families, such as the regex ones, get no verifier at all for
								// IPv4 properties. This replaces the widget's current verifier.
								riv = null;
							} else 
								riv.setPatternByName("IPV4AddressCont");
						} else 
							riv.setPatternByName("IPV4AddressEnd");
					} else 
						riv.setPatternByName("IPV4AddressBeg");
    			} else 
					riv.setPatternByName("IPV4Address");
    			return riv;
    		}
    	}
    	iPos = propName.indexOf(ipv6);
    	if(-1 != iPos) {
    		String strAddress = propName.substring(iPos);
    		if(ipv6.equals(strAddress)) {
				// IPv6 properties get a pattern only for equals and does-not-equal. Every other
				// operator returns null, which removes any verifier.
				if( -1 ==  compType.indexOf(TYPE_EQUALS.getName())
					&& -1 == compType.indexOf(TYPE_NOT_EQUALS.getName()) ){
					return null;
				} else {
					RegexInputVerifier riv = new RegexInputVerifier();
					riv.setPatternByName(ipv6);
					return riv;
				}
    		}
    	}
    	
    	return null == widget ? null : widget.getInputVerifier();
	}
}
