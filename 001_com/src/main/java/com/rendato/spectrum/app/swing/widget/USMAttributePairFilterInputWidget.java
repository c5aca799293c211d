/*
 * Builds a Swing panel for a filter that compares one chosen source property against one chosen
 * target property, either as a single comparison or as a tree of comparisons held in a
 * ComplexAttrFilterPanel. When a property is picked, the comparison combo box is refilled from one
 * of three fixed lists chosen by the attribute's class, and the ignore-case box adds a suffix to
 * the operator name. The Add and Apply buttons build a USMPropertyMatchAttrNode from the current
 * selections and check it with validateInput and canCompareTypes against the injected type map
 * before they insert it into the tree or replace a node there. Filters can also be loaded from an
 * XML element through a parser context that recognises prompt-value children, and every change to
 * the tree rewrites the read-only summary pane.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.alarm.client.preferences.SimpleAlarmFilterLogicalNode;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.attribute.USMPropertyMatchAttrNode;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.TreeModelEvent;

import org.jdom.Element;

/**
 * Widget for editing a filter that compares pairs of properties.
 */
public class USMAttributePairFilterInputWidget 
	extends USMAttributePairInputWidget implements ComplexAttrFilterPanel.SimpleFilterWidget 
{
	private static final long serialVersionUID = 260L;
	/**
	 * Extension to standard filter Parser
	 */
	private static class FilterParserContext 
		extends AttributeFilterParserContext 
	{
		/**
		 * If the comparison element has a prompt-value child, it becomes a
		 * PromptAttributeFilterAttrNode; otherwise the base context picks the node type, so
		 * elements without prompts parse exactly as before.
		 */
		public AttributeFilterNode parseAttributeNode(Element compNode, 
				String strCompOp) throws ConfigException 
		{
			AttributeFilterNode resNode = null;
			Element promptElem = compNode.getChild("prompt-value");
			if(null != promptElem) {
				resNode = new PromptAttributeFilterAttrNode(compNode, strCompOp);
			} else {
				resNode = super.parseAttributeNode(compNode, strCompOp);
			}
			return resNode;
		}
	}
	/**
	 * Attribute filter additions to handle prompt attributes
	 */
	static class PromptAttributeFilterAttrNode 
		extends AttributeFilterAttrNode
	{
		/**
		 * @param inAttrID
		 * @param inValue
		 * @param strCompOp
		 */
		PromptAttributeFilterAttrNode(int inAttrID, String inValue,
				String strCompOp) 
		{
			super(inAttrID, inValue, strCompOp);
			
		}
		/**
		 * Create a prompt Attr Node
		 * @param compElem
		 * @param strCompOp
		 * @throws ConfigException
		 */
		PromptAttributeFilterAttrNode(Element compElem, String strCompOp) 
			throws ConfigException 
		{
			super(compElem, strCompOp);
		}
		/**
		 * @param copyMe
		 */
		PromptAttributeFilterAttrNode(PromptAttributeFilterAttrNode copyMe) {
			super(copyMe);
		}
		/**
		 * @see AttributeFilterAttrNode#clone()
		 */
		public Object clone() {
			// Goes through the copy constructor so the copy stays a prompt node and its toXML
			// still writes a prompt-value element rather than a plain value.
			return new PromptAttributeFilterAttrNode(this);
		}
		/**
		 * @see AttributeFilterAttrNode#toXML(AttributeFilterParserContext)
		 */
		public Element toXML( AttributeFilterParserContext inContext ) {
			// Writes the shape compOp > attribute(id) > prompt-value > label-tag, with the node's
			// stored value as the label-tag text, so the stored value is the prompt's label and
			// not a literal to match.
			Element resElem = new Element(compOp);
			Element attrElem = new Element("attribute");
			attrElem.setAttribute("id", 
					Attribute.toString(attrID));
			resElem.addContent(attrElem);
			Element promptElem = new Element("prompt-value");
			attrElem.addContent(promptElem);
			Element labelTagElem = new Element("label-tag");
			labelTagElem.setText(value);
			promptElem.addContent(labelTagElem);
			return resElem;
		}
		/**
		 * @see AttributeFilterNode#fromXML(Element)
		 */
		protected void fromXML( Element ctrLogicElem )
	        throws ConfigException
	    {
			// The base fromXML only understands a plain value element, so a prompt-value child is
			// rewritten into a value element that holds the label-tag text.
			Element promptElem = ctrLogicElem.getChild("prompt-value");
			if(null != promptElem) {
				/* remove prompt elem & replace it with simple value */
				ctrLogicElem = (Element)ctrLogicElem.clone();
				ctrLogicElem.removeChild("prompt-value");
				String labelTag = promptElem.getChildText("label-tag");
				// A prompt without a label-tag child gives an empty value instead of passing null
				// to setText.
				if(null == labelTag) {
					labelTag = "";
				}
				Element valueElem = new Element("value");
				valueElem.setText(labelTag);
				ctrLogicElem.addContent(valueElem);
			}
			super.fromXML(ctrLogicElem);
	    }

	}
	/**
	 * Comparison type shown in the comparison combo box
	 */
	public static class ComparisonTypeItem {
		/**
		 * The same string serves as the operator name stored in filter nodes and as the resource
		 * key for the displayed label.
		 */
		String name;
		/**
		 * Create item with given name
		 * @param name
		 */
		ComparisonTypeItem(String name) {
			this.name = name;
		}
		/**
		 * @return the name of the comparison type
		 */
		public String getName() {
			return name;
		}
		/**
		 * @see Object#equals(Object)
		 */
		public boolean equals(Object anotherItem) {
			// Matches either another item or a bare String with the same name, so an item built
			// from an operator name read from a node finds its counterpart in the combo box.
			if(anotherItem instanceof ComparisonTypeItem) {
				return name.equals(((ComparisonTypeItem)anotherItem).name);
			} else if(anotherItem instanceof String) {
				return name.equals(anotherItem);
			}
			return false;
		}
		/**
		 * @see Object#toString()
		 */
		public String toString() {
			// The combo box shows toString, so users see the localized label looked up under
			// AttributeFilterInputWidget's resources, while getName keeps the raw operator.
			return ResourceManager.getString(AttributeFilterInputWidget.class, name, null);
		}
	}
	/** complex ( tree ) op suffix */
	static final String IGNORE_CASE = "-ignore-case";
	/**
	 * Strings used as combo box Attr filter 
	 */

	public static final ComparisonTypeItem TYPE_EQUALS = 
		new ComparisonTypeItem("equals");
	/**
	 * STRING_TYPE_LIST holds only the case-sensitive string operators; case-insensitive operators
	 * are formed when getSimpleFilterNode appends IGNORE_CASE to the chosen name.
	 */
	public static final ComparisonTypeItem TYPE_IS_SET_AND_EQUALS = 
		new ComparisonTypeItem("is-set-and-equals");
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
	//add comparison values for strings:
	//all case-sensitive unless otherwise noted:
	public static final ComparisonTypeItem TYPE_HAS_SUBSTRING = 
		new ComparisonTypeItem("has-substring");
	public static final ComparisonTypeItem TYPE_NOT_HAS_SUBSTRING= 
		new ComparisonTypeItem("does-not-have-substring");
	public static final ComparisonTypeItem TYPE_HAS_PREFIX = 
		new ComparisonTypeItem("has-prefix");
	public static final ComparisonTypeItem TYPE_NOT_HAS_PREFIX = 
		new ComparisonTypeItem("does-not-have-prefix");
	public static final ComparisonTypeItem TYPE_HAS_SUFFIX = 
		new ComparisonTypeItem("has-suffix");
	public static final ComparisonTypeItem TYPE_NOT_HAS_SUFFIX = 
		new ComparisonTypeItem("does-not-have-suffix");
	public static final ComparisonTypeItem TYPE_IS_PREFIX_OF = 
		new ComparisonTypeItem("is-prefix-of");
	public static final ComparisonTypeItem TYPE_IS_PREFIX_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-prefix-of-ignore-case");
	public static final ComparisonTypeItem TYPE_NOT_IS_PREFIX_OF = 
		new ComparisonTypeItem("is-not-prefix-of");
	public static final ComparisonTypeItem TYPE_NOT_IS_PREFIX_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-not-prefix-of-ignore-case");
	public static final ComparisonTypeItem TYPE_IS_SUBSTRING_OF = 
		new ComparisonTypeItem("is-substring-of");
	public static final ComparisonTypeItem TYPE_IS_SUBSTRING_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-substring-of-ignore-case");
	public static final ComparisonTypeItem TYPE_NOT_IS_SUBSTRING_OF = 
		new ComparisonTypeItem("is-not-substring-of");
	public static final ComparisonTypeItem TYPE_NOT_IS_SUBSTRING_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-not-substring-of-ignore-case");
	public static final ComparisonTypeItem TYPE_IS_SUFFIX_OF =
		new ComparisonTypeItem("is-suffix-of");
	public static final ComparisonTypeItem TYPE_IS_SUFFIX_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-suffix-of-ignore-case");
	public static final ComparisonTypeItem TYPE_NOT_IS_SUFFIX_OF = 
		new ComparisonTypeItem("is-not-suffix-of");
	public static final ComparisonTypeItem TYPE_NOT_IS_SUFFIX_OF_IGNORE_CASE = 
		new ComparisonTypeItem("is-not-suffix-of-ignore-case");

	/**List of comparison types */
	private static ArrayList<ComparisonTypeItem> 
		DEF_TYPE_LIST = new ArrayList<ComparisonTypeItem>(); 
	/**
	 * setWidgetsForValidAttr chooses among these lists by attribute class, and each list starts
	 * with the same three equality items.
	 */
	private static ArrayList<ComparisonTypeItem> STRING_TYPE_LIST;
	private static ArrayList<ComparisonTypeItem> COMPARABLE_TYPE_LIST;
	// static init
	static {
		// The order of the adds is the display order, and setWidgetsForValidAttr selects index 0,
		// so TYPE_EQUALS is the default operator in every list.
		DEF_TYPE_LIST.add(TYPE_EQUALS);
		DEF_TYPE_LIST.add(TYPE_IS_SET_AND_EQUALS);
		DEF_TYPE_LIST.add(TYPE_NOT_EQUALS);
		STRING_TYPE_LIST = new ArrayList<ComparisonTypeItem>(); 
		STRING_TYPE_LIST.add(TYPE_EQUALS);
		STRING_TYPE_LIST.add(TYPE_IS_SET_AND_EQUALS);
		STRING_TYPE_LIST.add(TYPE_NOT_EQUALS);
		STRING_TYPE_LIST.add(TYPE_HAS_SUBSTRING);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUBSTRING);
		STRING_TYPE_LIST.add(TYPE_IS_SUBSTRING_OF);
		STRING_TYPE_LIST.add(TYPE_NOT_IS_SUBSTRING_OF);
		STRING_TYPE_LIST.add(TYPE_HAS_PREFIX);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_PREFIX);
		STRING_TYPE_LIST.add(TYPE_IS_PREFIX_OF);
		STRING_TYPE_LIST.add(TYPE_NOT_IS_PREFIX_OF);
		STRING_TYPE_LIST.add(TYPE_HAS_SUFFIX);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUFFIX);
		STRING_TYPE_LIST.add(TYPE_IS_SUFFIX_OF);
		STRING_TYPE_LIST.add(TYPE_NOT_IS_SUFFIX_OF);
		COMPARABLE_TYPE_LIST = new ArrayList<ComparisonTypeItem>();
		COMPARABLE_TYPE_LIST.add(TYPE_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_IS_SET_AND_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_NOT_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN); 
		COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN_OR_EQUALS); 
		COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN); 
		COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN_OR_EQUALS); 
	}

	/** Sizes for combo boxes , Table layout */
	private static final double[][] SIZES = {
			{ 1, 									// left border
			  -2, 5,								// property 1 label & CB
			  -2, 5,								// prop 2 label & CB
			  -1, 5,								// optional ignore case CB
			  -2, 1 }, 								// right border : also for add & clear
			  { 1, 									//  top border
			  1, 1, -2, 10, -2, 10, -2, 2, -2, 1, -1, 1, -2, 
			  1 }, 									//  bottom border
	};

	// widgets
	/** box from which comparison types can be chosen */
	private JComboBox compTypeCB;
	/**
	 * When it is both enabled and selected, getSimpleFilterNode appends IGNORE_CASE to the
	 * operator; setFields strips the suffix again when it loads a node.
	 */
	private JCheckBox ignoreCaseCB;
	/**
	 * Add inserts a new comparison at the tree's insert point, and Apply replaces the selected
	 * leaf comparison; both are handled in actionPerformed.
	 */
	private JButton addBtn, applyBtn;
	/**
	 * Holds the tree of logical and comparison nodes; while it is attached (isAdvanced true),
	 * getFilterNode reads the filter from here instead of from the single-comparison widgets.
	 */
	private ComplexAttrFilterPanel complexPanel;
	/** filter summary panel */
	private JPanel summaryPanel;
	/** text field used to display the current filter summary */
	private JEditorPane summaryPane;
	/**
	 * invalidInput is set by getSimpleFilterNode when building the node throws
	 * IllegalArgumentException, and getFilterNode reads it; isAdvanced records whether the tree
	 * panel is in use.
	 */
	private boolean invalidInput = false, isAdvanced = false;
	/**
	 * Map of Type Name (String) to the Set of type names it can be compared to.
	 */
	private Map<String, Set<String>> typeCompMap;
	
	/**
	 * Create the base combo filter input widget with given contexts
	 */
	public USMAttributePairFilterInputWidget( ApplicationContext appCtx,
			List<String> srcAttrInfoList, List<PropertyInfo> srcExPropList,
			Map<String, Set<String>> typeCompMap ) 
	{
		// The public constructor always creates the widget enabled.
		this(appCtx, true, srcAttrInfoList, srcExPropList, typeCompMap);
	}
	
	private USMAttributePairFilterInputWidget(ApplicationContext appCtx, boolean enabled,
			List<String> srcAttrInfoList, List<PropertyInfo> srcExPropList,
			Map<String, Set<String>> typeCompMap ) {
		// The base constructor builds the property combo boxes and clearBtn; the fields of this
		// class stay null until it returns, so they are all assigned below.
		super( appCtx, SIZES, 7, enabled, srcAttrInfoList, srcExPropList );
		this.enabled = enabled;
		this.typeCompMap = typeCompMap;
		final JLabel compTypeLabel = new JLabel( ResourceManager.getString(AttributeFilterInputWidget.class, "compType") );
		this.compTypeCB = new JComboBox();
		this.compTypeCB.setPreferredSize(WIDGET_DIM);
		this.compTypeCB.setEditable(false); 
		// Starts empty and disabled; setWidgetsForValidAttr fills and enables it once a property
		// is chosen.
		this.compTypeCB.setEnabled(false);
		this.ignoreCaseCB = new JCheckBox(ResourceManager.getString(AttributeFilterInputWidget.class, "caseLabel"));
		ignoreCaseCB.setMnemonic(ResourceManager.getHotKey(AttributeFilterInputWidget.class, "caseLabel"));
		ignoreCaseCB.setEnabled(false);
		// Uses the combo boxes' height so the checkbox lines up with them in row 5.
		ignoreCaseCB.setPreferredSize(new Dimension(ignoreCaseCB.getPreferredSize().width, (int)WIDGET_DIM.getHeight()));
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		addBtn = new JButton(StandardLabels.ADD);
		addBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
		addBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "addTip"));
		addBtn.setEnabled(false);
		// Both buttons report to this widget's actionPerformed, which tells them apart by event
		// source and passes any other source to the base handler.
		addBtn.addActionListener(this);
		applyBtn = new JButton(StandardLabels.APPLY);
		applyBtn.setMnemonic(StandardLabels.APPLY_HOTKEY);
		applyBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "applyTip"));
		applyBtn.setEnabled(false);
		applyBtn.addActionListener(this);
		// clearBtn belongs to the base class; only its enabled state and its place in the button
		// panel are set here.
		clearBtn.setEnabled(enabled);
		btnPanel.add(addBtn);
		btnPanel.add(applyBtn);
		btnPanel.add(clearBtn);
		// Each tree model callback runs the panel's own handling first and then rebuilds the
		// summary, so the summary always reflects the tree after the change.
		this.complexPanel = new ComplexAttrFilterPanel(attrConfig, this) {
			private static final long serialVersionUID = 1L;
			public void treeNodesChanged( TreeModelEvent evt ) {
				super.treeNodesChanged(evt);
				USMAttributePairFilterInputWidget.this.updateSummary();
			}
			public void treeNodesInserted( TreeModelEvent evt ) {
				super.treeNodesInserted(evt);
				USMAttributePairFilterInputWidget.this.updateSummary();
			}
			public void treeNodesRemoved( TreeModelEvent evt ) {
				super.treeNodesRemoved(evt);
				USMAttributePairFilterInputWidget.this.updateSummary();
			}
			public void treeStructureChanged( TreeModelEvent evt ) {
				super.treeStructureChanged(evt);
				USMAttributePairFilterInputWidget.this.updateSummary();
			}
		};
		// Cells are given as column,row in the SIZES table: row 5 holds the comparison controls,
		// row 7 the buttons, rows 9 to 11 the tree and row 13 the summary across columns 1 to 7.
		add(compTypeLabel, "1,5");
		add(compTypeCB, "3,5");
		add(ignoreCaseCB, "5,5");
		// The widget starts in tree mode; setFilterNode at the end of the constructor can remove
		// the tree again if the starting filter is a single comparison.
		addComplexPanel();
		add(btnPanel, "5,7");

		this.summaryPanel = new JPanel();
		// A 20 pixel left border and a 10 pixel top border around the summary, which takes the
		// rest of the panel.
		double SUMM_SIZES[][] = {
				{ 20, -1 },     // border . text field
				{ 10, -1 } };   // border, summaryPanel
		this.summaryPanel.setLayout(new TableLayout(SUMM_SIZES) );
		this.summaryPane = new JTextPane();
		// Takes the panel's background so the read-only summary reads as text and not as an input
		// field.
		this.summaryPane.setBackground(this.getBackground());
		this.summaryPane.setEditable(false);
		this.summaryPane.setEditable(false);
		JScrollPane summaryJSP = new JScrollPane(this.summaryPane, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ComponentUtils.setPreferredSize(summaryJSP, summaryPane, 5, 50);
		this.summaryPanel.add(summaryJSP, "1,1");	
		add(summaryPanel, "1,13,7,13");
		
		SimpleAlarmFilterLogicalNode filterNode = null;
		// Starts the widget from the attribute filter of a fresh SimpleAlarmFilterLogicalNode
		// instead of from empty widgets.
		if((filterNode = new SimpleAlarmFilterLogicalNode()) != null)
			setFilterNode(filterNode.getAttributeFilter());  

		this.validate();
		
	}

	/**
	 * Handle comparison widget
	 * @param node
	 */
	private void setFields(AttributeFilterNode node) {
		// Only property-match nodes carry a source and target property; other node types leave the
		// widgets as they are.
		if (false == node instanceof USMPropertyMatchAttrNode) {
			return;
		}
		// Both ids are cleared first so that a side missing from the node does not keep the id of
		// an earlier selection.
		this.currentSrcAttrID = this.currentTgtAttrID = 0;
		USMPropertyMatchAttrNode attrNode = (USMPropertyMatchAttrNode) node;
		if (null != attrNode.getInfoSource()) {
			this.setWidgets(attrNode.getInfoSource().getId(), attrNode.getEnumSource(), true);
		}
		if (null != attrNode.getInfoTarget()) {
			this.setWidgets(attrNode.getInfoTarget().getId(), attrNode.getEnumTarget(), false);
		}
		String compType = attrNode.getComparisonOp();
		// Example: "has-prefix-ignore-case" gives index 10, so the operator becomes "has-prefix"
		// and the box is checked; the test is index > 0, so a name that starts with the suffix is
		// not treated as suffixed.
		int index = compType.indexOf( IGNORE_CASE );
		if ( index > 0 ) {
			//strip suffix
			compType = compType.substring( 0, index );
			this.ignoreCaseCB.setSelected(true);
		} else {
			// Only in this branch is the box's enabled state recalculated, from the node's
			// attribute id.
			this.ignoreCaseCB.setSelected(false);
			//only string, non-enum properties allow case-insensitive comparison
			this.ignoreCaseCB.setEnabled(this.propAllowsCaseSensitiveInput(attrNode.getAttrID()));
		}
		// JComboBox selects the list element for which this new item's equals is true, and equals
		// compares names; if the current list has no item with that name, the selection stays as
		// it was.
		this.compTypeCB.setSelectedItem(new ComparisonTypeItem( compType ) );
		
	}
	/**
	 * Determine if property allows case sensitive input
	 * @param attrID
	 * @return true for string properties that are not enums
	 */
	protected boolean propAllowsCaseSensitiveInput( int attrID ) {
		// Ids below 1 mean no property is selected, so no lookup is made for them.
		if(attrID < 1) {
			return false;
		}
		PropertyInfo info = this.getPropertyInfoFromAttribute(attrID);
		// Enum properties are rejected before the class check; only non-enum attributes whose
		// class is String or a subclass return true.
		if (info.isEnum()) {
			return false;
		} 
		Class attrClass = this.attrConfig.getAttributeClass(attrID); 
		if (null == attrClass) {
			return false;
		} 
		if(false == String.class.isAssignableFrom( attrClass ) ) {
			return false;
		} 
		return true;
	}

	/**
	 * Show the description of the current filter in the summary pane
	 */
	protected void updateSummary() {
		// summaryPane is created after complexPanel in the constructor, so tree events that arrive
		// before it exists are ignored here.
		if ( null != this.summaryPane ) {
			AttributeFilterNode afNode = this.complexPanel.getFilterNode();
			// An empty tree shows an empty pane instead of a description.
			this.summaryPane.setText(null == afNode ? "" : afNode.toStringDesc(""));
		}
	}
	
	/**
	 * Clear all widgets, including controls
	 */
	public void clear() {
		// The base resets the property widgets; the tree is cleared as well so that both modes
		// start again from nothing.
		super.clear();
		this.complexPanel.clear();
	}

	/* (non-Javadoc)
	 * @see ComplexAttrFilterPanel.SimpleFilterWidget#nodeSelected(AttributeFilterNode)
	 */
	public void nodeSelected(AttributeFilterNode node) {
		// A leaf comparison is loaded into the widgets; selecting a logical node only recalculates
		// the buttons, and the leaf branch's enabling is also recalculated straight away.
		if (node instanceof AttributeFilterAttrNode) {
			// leaf node is selected show normal widget
			this.addBtn.setEnabled(this.enabled);
			this.applyBtn.setEnabled(this.enabled);
			this.setFields(node);
		} 
		this.checkAndEnableButtons();
	}
	/**
	 * enable or disable buttons based onn current conditions
	 */
	private void checkAndEnableButtons() {
		// Each button's state comes only from the current selections, so this runs after anything
		// that changes them.
		this.addBtn.setEnabled(this.shouldEnableAddButton());
		this.applyBtn.setEnabled(this.shouldEnableApplyButton());
		this.clearBtn.setEnabled(this.shouldEnableClearButton());
	}

	private boolean shouldEnableAddButton() {
		// Add needs a place to insert in the tree and a complete comparison.
		if (null == this.complexPanel.getFilterNodesAtInsertPoint()) {
			return false;
		} else if (false == this.hasPropsAndComp() ) {
			return false;
		} 
		return true;
	}
	private boolean shouldEnableApplyButton() {
		// Apply needs a leaf comparison node to be selected in the tree, as well as a complete
		// comparison.
		if (false == this.complexPanel.hasNodeTypeSelection(AttributeFilterAttrNode.class)) {
			return false; 
		} else if (false == this.hasPropsAndComp()) {
			return false;
		} 
		return true;
	}
	private boolean hasPropsAndComp() {
		//must have src, tgt & compare properties selected
		if (this.srcAttrCB.getSelectedIndex() < 1) {
			return false;
		} else if (this.tgtAttrCB.getSelectedIndex() < 1) {
			return false;
		}
		ComparisonTypeItem comp = (ComparisonTypeItem) this.compTypeCB.getSelectedItem();
		// The selected item is null after setWidgetsForNoAttr empties the box, and an empty name
		// also counts as no operator.
		if (null == comp || comp.getName().length() < 1) {
			return false;
		} 
		return true;
	}
	
	private boolean shouldEnableClearButton() {
		// Clear stays enabled unless both properties are unselected and no operator is chosen; for
		// example source index 0 and target index 2 still give true.
		if (this.srcAttrCB.getSelectedIndex() < 1 && this.tgtAttrCB.getSelectedIndex() < 1) {
			ComparisonTypeItem comp = (ComparisonTypeItem) this.compTypeCB.getSelectedItem();
			if (null == comp || comp.getName().length() < 1) {
				return false;
			} 
		}
		return true;
	}

	/**
	 * Add the complex Panel
	 *
	 */
	private void addComplexPanel() {
		// Set even when the panel is already attached, so getFilterNode reads from the tree from
		// now on.
		this.isAdvanced = true;
		// The parent check stops the panel from being added twice; row 9, which holds the tree, is
		// resized here and set back to 1.0 in removeComplexPanel.
		if (null == this.complexPanel.getParent()) {
			((TableLayout)this.getLayout()).setRow(9, -1.0);
			// insert complex panel
			this.add(this.complexPanel, "1,9,5,11");
		}
		this.complexPanel.setEnabled(this.enabled);
		this.validate();
	}
	/**
	 * Remove the complex panel
	 *
	 */
	private void removeComplexPanel() {
		this.isAdvanced = false;
		// Back in single-comparison mode getFilterNode builds the filter from the widgets, and Add
		// and Apply are disabled because they act only on the tree.
		this.remove(this.complexPanel);
		((TableLayout)this.getLayout()).setRow(9, 1.0);
		this.addBtn.setEnabled(false);
		this.applyBtn.setEnabled(false);
		this.complexPanel.setEnabled(false);
	}

	/**
	 * Initialize with src & tgt property types & enum lists
	 * @param strSrcType
	 * @param strTgtType
	 * @param filterNode
	 */
	public boolean initialize(String strSrcType, String strTgtType, AttributeFilterNode filterNode) {
		// The filter is applied only when the base accepts the two types; the caller gets the base
		// result.
		boolean bRes = super.initialize(strSrcType, strTgtType);
		if (bRes) {
			setFilterNode(filterNode);
		}
		return bRes;
	}

	/**
	 * Set the filter node from the given filter node
	 * @param filterNode
	 */
	private void setFilterNode(AttributeFilterNode filterNode) {
		// A single comparison is loaded into the widgets and the tree is removed, a logical node
		// is shown in the tree, and anything else, including null, resets both sides.
		if (filterNode instanceof AttributeFilterAttrNode) {
			nodeSelected(filterNode);
			this.removeComplexPanel();
		} else if (filterNode instanceof AttributeFilterLogicalNode) {
			this.complexPanel.setFilterNode((AttributeFilterLogicalNode)filterNode);
			this.addComplexPanel();
		} else {
			// clear the widgets
			setWidgets(0, null, true);
			setWidgets(0, null, false);
		}
	}
	
	/**
	 * Set filter node parsed from given element
	 * @param filterElem
	 */
	public void setFilterNodeFromElem( Element filterElem ) {
		// A null element is ignored, and any failure while parsing or applying is printed.
		if (filterElem != null) {
			try {
				// The custom context makes comparisons with a prompt-value child parse as
				// PromptAttributeFilterAttrNode.
				AttributeFilterParser attrParser = new AttributeFilterParser(filterElem, new FilterParserContext());
				AttributeFilterNode filterNode = attrParser.getRootNode();

				setFilterNode(filterNode);

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	/**
	 * Get single (simple) filter node from active widgets.
	 * @return new node or null
	 */
	public AttributeFilterNode getSimpleFilterNode() {
		// Returns null unless both a source and a target id are set; that case counts as empty
		// input, not invalid input.
		USMPropertyMatchAttrNode resNode = null;
		if (this.currentSrcAttrID != 0 && this.currentTgtAttrID != 0) {
			try {
				ComparisonTypeItem comp = (ComparisonTypeItem) this.compTypeCB.getSelectedItem();
				String compType = comp.name;
				// Example: "has-substring" with the box enabled and checked becomes
				// "has-substring-ignore-case"; a disabled box is ignored even when it is checked.
				if ( this.ignoreCaseCB.isEnabled() && this.ignoreCaseCB.isSelected()) {
					compType += IGNORE_CASE;
				}
				//create new node from info
				this.invalidInput = false;
				if ((currentSrcAttrID != 0 && currentTgtAttrID != 0 )) {
					PropertyInfo srcInfo = this.getPropertyInfoFromAttribute( this.currentSrcAttrID );
					PropertyInfo tgtInfo = this.getPropertyInfoFromAttribute( this.currentTgtAttrID );
					resNode = new USMPropertyMatchAttrNode( srcInfo, compType, tgtInfo);
				}
			} catch (Throwable t) {
				// An IllegalArgumentException while the node is built marks the input invalid for
				// getFilterNode; other throwables are printed, and in both cases null is returned.
				if (t instanceof IllegalArgumentException) {
					this.invalidInput = true;
				} else {
					t.printStackTrace();
				}
			}
		} else {
			this.invalidInput = false;//empty input
		}
		return resNode;
	}
	/**
	 * In single mode this throws when the last build failed and returns null for empty input; in
	 * tree mode it calls trim on the panel first when asked, then returns the tree's root filter.
	 */
	public AttributeFilterNode getFilterNode(boolean bDoTrim) throws IllegalArgumentException {
		AttributeFilterNode resNode = null;
		if(false == isAdvanced) {
			resNode = this.getSimpleFilterNode();
			if (this.invalidInput) {
				throw new IllegalArgumentException("Invalid input");
			}
		} else {
			if (bDoTrim) {
				this.complexPanel.trim();
			}
			resNode = complexPanel.getFilterNode();
		}
		return resNode;
	}
	
	/**
	 * Set the attr(s) value widget
	 * @param attrID
	 * @param value
	 */
	protected void setValueWidget(int attrID, Object value) {
		super.setValueWidget(attrID, value);
	}
	/**
	 * @see USMAttributePairInputWidget#setWidgets(int, Object, boolean)
	 */
	protected void setWidgets(int attrID, Object value, boolean bSource) {
		super.setWidgets(attrID, value, bSource);
	}
	/**
	 * Overridden to set up the comparison widgets for the attribute
	 */
	protected void setWidgetsForValidAttr(int attrID, Object value, boolean bSource) {
		 // After the base sets the property widgets, the operator list is rebuilt: Boolean and
		 // string enums get DEF_TYPE_LIST, other Strings get STRING_TYPE_LIST, other Comparable
		 // classes get COMPARABLE_TYPE_LIST, and anything else keeps DEF_TYPE_LIST; attrID 0 is
		 // treated as Object.
		 super.setWidgetsForValidAttr(attrID, value, bSource);
		 
		 // set up filter comparison widgets 
		 this.compTypeCB.setEnabled(this.enabled);
		 ArrayList<ComparisonTypeItem> compTypeList = DEF_TYPE_LIST;
		 this.ignoreCaseCB.setEnabled(true);
		 Class attrClass = 0 != attrID ? attrConfig.getAttributeClass(attrID) : Object.class;
		 if(Boolean.class == attrClass ) {
			 compTypeList = DEF_TYPE_LIST;//default set is OK;
		 } else if(String.class.isAssignableFrom(attrClass)) {
			 PropertyInfo propInfo = getPropertyInfoFromAttribute(attrID);
			 // Enums may only use the equality operators, and case folding does not apply to them.
			 if (propInfo.isEnum()) {
				 compTypeList = DEF_TYPE_LIST;
				 this.ignoreCaseCB.setEnabled(false);
			 } else {
				 compTypeList =  STRING_TYPE_LIST;
				 //ignore case is selected by default
				 this.ignoreCaseCB.setEnabled(this.enabled);
				 // In this branch the box ends up checked, which makes case-insensitive matching
				 // the default for free-text properties.
				 this.ignoreCaseCB.setSelected( null == propInfo || false == propInfo.isEnum() ); 
			 }
		 } else if (Comparable.class.isAssignableFrom(attrClass)) {
			 // Example: an Integer attribute is Comparable but not a String, so it gets the seven
			 // equality and ordering operators.
			 compTypeList =    COMPARABLE_TYPE_LIST; 
		 }   
		 // A new model replaces the old list each time, and selecting index 0 means
		 // hasPropsAndComp always sees an operator once a property is valid.
		 this.compTypeCB.setModel(new DefaultComboBoxModel(compTypeList.toArray()));
		 this.compTypeCB.setSelectedIndex(0);
	}
	/**
	 * Overridden to also reset the comparison widgets
	 */
	protected void setWidgetsForNoAttr(boolean bSource) {
		// Emptying the combo box makes getSelectedItem return null, so the button checks see no
		// operator after the property is cleared.
		this.ignoreCaseCB.setSelected(false);
		this.compTypeCB.removeAllItems();
		super.setWidgetsForNoAttr(bSource);
	}
	/**
	 * Disable widgets
	 *
	 */
	protected void disableWidgets(boolean bSource) {
		// The comparison controls are disabled along with the base property widgets.
		super.disableWidgets(bSource);
		this.ignoreCaseCB.setEnabled(false);
		this.compTypeCB.setEnabled(false);
	}
	/**
	 * Enable widgets
	 *
	 */
	protected void enableWidgets(boolean bSource) {
		super.enableWidgets(bSource);
		// Ignore case is offered only when both the source and the target are non-enum String
		// properties; otherwise it stays disabled.
		if (false != this.propAllowsCaseSensitiveInput(this.currentSrcAttrID)
				&& false != this.propAllowsCaseSensitiveInput(this.currentTgtAttrID) ) {
			this.ignoreCaseCB.setEnabled(this.enabled);
		} else {
			this.ignoreCaseCB.setEnabled(false);
		}
		this.compTypeCB.setEnabled(this.enabled);
	}
	/**
	 * Handle Add Apply & Clear
	 * @param actionevent
	 */
	public void actionPerformed(ActionEvent actionevent) {
		// Add builds a node from the widgets and beeps when no node can be built.
		if (actionevent.getSource() == this.addBtn) {
			AttributeFilterNode newNode = this.getSimpleFilterNode();
			if (null == newNode) {
				Toolkit.getDefaultToolkit().beep();
			} else {
				if (this.validateComparison()) {
					//prompt before inserting a node equal to an existing one
					List<AttributeFilterNode> curNodes = this.complexPanel.getFilterNodesAtInsertPoint();
					// If the tree gives no insert point the node is not added; otherwise the node
					// is compared with the nodes already there.
					if (null != curNodes) {
						boolean bInsert = true;
						for (AttributeFilterNode currNode : curNodes) {
							// The first equal node brings up a yes/no dialog; No cancels the
							// insert, and the loop stops at that first match.
							if (currNode.equals(newNode)) {
								Toolkit.getDefaultToolkit().beep();
								int iOpt = WindowUtils.showConfirmDialog(
										this, 
										ResourceManager.getString(USMAttributeFilterInputWidget.class, "dup_node"), 
										ResourceManager.getString(USMAttributeFilterInputWidget.class, "edit_title"), 
										JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								bInsert = (JOptionPane.YES_OPTION == iOpt);	
								break;
							}
						}
						if (bInsert) {
							this.complexPanel.addSimpleFilterNode(newNode);
						}
					}
				}
			}
		} else if (actionevent.getSource() == this.applyBtn) {
			// Apply checks the comparison and then replaces the selected leaf with a node built
			// from the current widgets.
			if (this.validateComparison()) {
				this.complexPanel.mofifySimpleFilterNode(this.getSimpleFilterNode());
			}
		} else {
			/** process other actions */
			super.actionPerformed(actionevent);
			// The base handler can change the property selections, for example through Clear, so
			// the buttons are recalculated afterwards.
			checkAndEnableButtons();
		}
	}
	/**
	 * Validate current input. Warn if Invalid
	 * 
	 * @return <code>true</code> if current input is valid
	 */
	private boolean validateComparison() {
		// Any message from validateInput is shown in a warning dialog, and false stops Add or
		// Apply.
		boolean bValid = true;
		String valMsg = this.validateInput();
		if(null != valMsg) {
			Toolkit.getDefaultToolkit().beep();
			WindowUtils.showMessageDialog(this, valMsg, 
					ResourceManager.getString(USMAttributeFilterInputWidget.class, "edit_title"), JOptionPane.WARNING_MESSAGE);
			bValid = false;
		} 
		return bValid;
	}
	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.USMAttributePairInputWidget#setEnabled(boolean)
	 */
	public void setEnabled(boolean isEnabled) {
		// Disabling also removes the tree and switches to single mode; enabling again does not add
		// the tree back.
		this.compTypeCB.setEnabled(isEnabled);
		this.ignoreCaseCB.setEnabled(isEnabled);
		if (!isEnabled){
			this.addBtn.setEnabled(false);
			this.applyBtn.setEnabled(false);	
			this.removeComplexPanel();
		}
		super.setEnabled(isEnabled);
	}


	/* (non-Javadoc)
	 * @see com.rendato.spectrum.app.swing.widget.USMAttributePairInputWidget#validateInput()
	 */
	public String validateInput() {
		// Type compatibility is checked only when the base validation returned null or an empty
		// message.
		String strMsg = super.validateInput();
		
		// check for comparison types
		if(null == strMsg || strMsg.length() < 1) {
			PropertyInfo srcProp = this.getSelectedProperty(true);
			PropertyInfo tgtProp = this.getSelectedProperty(false);
			
			if(null != srcProp && null != tgtProp){
				
				if(false == canCompareTypes(srcProp, tgtProp) ) {
					// The message is built from each property's localized name, its type with an
					// enum suffix when it is an enum, and the localized label of the chosen
					// operator.
					strMsg = ResourceManager.formatString(
							this.getClass(), 
							"cant_comp_types", 
							new Object[] {
							ResourceManager.getString(srcProp.getI18nKeySSA()),
							ResourceManager.formatString(this.getClass(), "cant_comp_type", new Object[] {
							
							srcProp.getType(),
							srcProp.isEnum() ? ResourceManager.getString(USMAttributeValueInputWidget.class, "enum_suffix") : ""}), 	
							ResourceManager.getString(tgtProp.getI18nKeySSA()),
							ResourceManager.formatString(this.getClass(), "cant_comp_type", new Object[] {
							tgtProp.getType(),
							tgtProp.isEnum() ? ResourceManager.getString(USMAttributeValueInputWidget.class, "enum_suffix") : ""}),
							ResourceManager.getString(AttributeFilterInputWidget.class, 
									((ComparisonTypeItem)this.compTypeCB.getSelectedItem()).name, null)});
					
				}
			}
		}
		return strMsg;
	}
	
	/**
	 * @param prop1
	 * @param prop2
	 * @return true if the two properties can be compared.
	 */
	private boolean canCompareTypes(PropertyInfo prop1, PropertyInfo prop2) {
		// The same PropertyInfo object can always be compared with itself, without a map lookup.
		if (prop1 == prop2) {
			return true;	
		}
		boolean canCompare = false;
		String type1 = prop1.getType();
		String type2 = prop2.getType();
		if (null != type1 && null != type2) {
			// look for property 1 type in map
			Set<String> typeCompSet = this.typeCompMap.get(type1);
			if (null != typeCompSet) {
				// Two enums with different enum type ids are rejected even when their base types
				// are compatible in the map.
				if(prop1.isEnum() && prop2.isEnum() && prop1.getEnumTypeId() != prop2.getEnumTypeId()){
					
					return false;
					
				}
				// A null type or a type1 with no entry in the map falls through to false.
				return typeCompSet.contains(type2);
				
			}
		}
		return canCompare;
	}

}
