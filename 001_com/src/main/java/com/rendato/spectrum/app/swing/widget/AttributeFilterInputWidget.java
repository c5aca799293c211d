/*
 * Builds a Swing form for editing one attribute filter condition: an attribute and value from the
 * superclass, a comparison operator whose choices depend on the attribute's class, an ignore-case
 * option, and an optional prompt mode where the value is a label shown to the user later. In
 * simple mode the form yields a single AttributeFilterAttrNode; in advanced mode an embedded
 * ComplexAttrFilterPanel holds a logical tree, and the Add and Apply buttons push the current
 * simple node into it. Filters are loaded from XML through FilterParserContext, which turns
 * elements carrying a prompt-value into PromptAttributeFilterAttrNode. The fields lastValue and
 * lastPrompt keep the typed value and the prompt text apart while the prompt checkbox is toggled.
 * The regex tester button is shown or hidden on a later event-queue pass whenever the comparison
 * type changes.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;

public class AttributeFilterInputWidget
	extends AttributeValueInputWidget
	implements ComplexAttrFilterPanel.SimpleFilterWidget
{
	/**
	 * Text of the prompt checkbox, looked up once when the class loads.
	 */
	static final String PROMPT = ResourceManager.getString(AttributeFilterInputWidget.class, "promptCB", null);

	/**
	 * Read only in the constructor: true shows a toggle button for the advanced panel, false adds
	 * the panel at once; changing it later through the setter does not alter the layout.
	 */
	private boolean showAdvBtn = true;
	
	/**
	 * Suffix joined to a comparison name when case is ignored, e.g. "has-substring" becomes
	 * "has-substring-ignore-case"; setFields cuts it off again to find the combo entry.
	 */
	public static final String IGNORE_CASE = "-ignore-case";
	
	/**
	 * Combo box entry wrapping a comparison operator name; the name is what goes into filter
	 * nodes, while toString gives the localized label the user sees.
	 */
	public static class ComparisonTypeItem
	{
		String name;
		
		ComparisonTypeItem(String name) 
		{
			this.name = name;
		}
		
		public String getName()
		{
			return name;
		}
		
		/**
		 * Equality is by name only, so a new item built from a stored operator name selects the
		 * matching list entry; a plain String with the same name also counts as equal.
		 */
		@Override
		public boolean equals(Object o)
		{
		 if (o instanceof ComparisonTypeItem)
		  return name.equals(((ComparisonTypeItem)o).name);
		 else if (o instanceof String)
			return name.equals(o);
		 else
			return false;
		}

		@Override
		public String toString()
		{
		 return ResourceManager.getString(AttributeFilterInputWidget.class, this.name, null);
		}
	}

	/**
	 * Parser hook that sends attribute elements having a "prompt-value" child to
	 * PromptAttributeFilterAttrNode and leaves every other element to the default parsing.
	 */
	private static class FilterParserContext
		extends AttributeFilterParserContext
	{
		@Override
		public AttributeFilterNode parseAttributeNode(Element element, String compOp)
			throws ConfigException
		{
			AttributeFilterNode node = null;
			
			Element prompt = element.getChild("prompt-value");
			if (prompt != null)
			{
				node = new PromptAttributeFilterAttrNode(element, compOp);
			}
			else
			{	
				node = super.parseAttributeNode(element, compOp);	
			}
	
			return node;
		}
	}

	/**
	 * Attribute condition whose value is the prompt label text rather than a value to compare
	 * against.
	 */
	static class PromptAttributeFilterAttrNode
		extends AttributeFilterAttrNode
	{
		PromptAttributeFilterAttrNode(int attrID, String value, String compOp) {
			super(attrID, value, compOp);
		}

		PromptAttributeFilterAttrNode(Element element, String compOp)
			throws ConfigException
		{
			super(element, compOp);
		}
		
		PromptAttributeFilterAttrNode(PromptAttributeFilterAttrNode pafa) {
			super(pafa);
		}
		
		@Override
		public Object clone()
		{
			return new PromptAttributeFilterAttrNode(this);
		}
		
		/**
		 * Writes the shape compOp > attribute(id) > prompt-value > label-tag, with the label text
		 * in label-tag, which fromXML reads back.
		 */
		@Override
		public Element toXML(AttributeFilterParserContext pc)
		{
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

		@Override
		protected void fromXML(Element element)
			throws ConfigException
		{
			// A prompt element is rewritten as a plain "value" element holding the label text, so
			// the superclass parser can read it unchanged; the element is cloned first so the
			// caller's XML tree is left as it was. A missing label-tag gives an empty value.
			Element prompt = element.getChild("prompt-value");
			if (prompt != null)
			{
				element = (Element) element.clone();
				element.removeChild("prompt-value");
				String label = prompt.getChildText("label-tag");
				if (label == null) label = "";
				Element valueElem = new Element("value");
				valueElem.setText(label);
				element.addContent(valueElem);
			}
			
			super.fromXML(element);
		}
	}

	/**
	 * Operator names used both as node comparison ops and as resource keys for the labels.
	 */
	public static final ComparisonTypeItem TYPE_EQUALS = new ComparisonTypeItem("equals");
	public static final ComparisonTypeItem TYPE_NOT_EQUALS = new ComparisonTypeItem("does-not-equal");
	public static final ComparisonTypeItem TYPE_LESS_THAN = new ComparisonTypeItem("less-than");
	public static final ComparisonTypeItem TYPE_LESS_THAN_OR_EQUALS = new ComparisonTypeItem("less-than-or-equals");
	public static final ComparisonTypeItem TYPE_GREATER_THAN = new ComparisonTypeItem("greater-than");
	public static final ComparisonTypeItem TYPE_GREATER_THAN_OR_EQUALS = new ComparisonTypeItem("greater-than-or-equals");
	public static final ComparisonTypeItem TYPE_HAS_SUBSTRING = new ComparisonTypeItem("has-substring");
	public static final ComparisonTypeItem TYPE_NOT_HAS_SUBSTRING = new ComparisonTypeItem("does-not-have-substring");
	public static final ComparisonTypeItem TYPE_HAS_PREFIX = new ComparisonTypeItem("has-prefix");
	public static final ComparisonTypeItem TYPE_NOT_HAS_PREFIX = new ComparisonTypeItem("does-not-have-prefix");
	public static final ComparisonTypeItem TYPE_HAS_SUFFIX = new ComparisonTypeItem("has-suffix");
	public static final ComparisonTypeItem TYPE_NOT_HAS_SUFFIX = new ComparisonTypeItem("does-not-have-suffix");
	public static final ComparisonTypeItem TYPE_IS_DERIVED_FROM = new ComparisonTypeItem("is-derived-from");
	public static final ComparisonTypeItem TYPE_NOT_IS_DERIVED_FROM = new ComparisonTypeItem("not-is-derived-from");
	public static final ComparisonTypeItem TYPE_REGEX = new ComparisonTypeItem("regular-expression");
	public static final ComparisonTypeItem TYPE_REGEX_IGNORE_CASE = new ComparisonTypeItem("regular-expression-ignore-case");

	/**
	 * Equality only; offered for attributes that are neither String nor Comparable, and when no
	 * attribute is set.
	 */
	private static List<ComparisonTypeItem> DEF_TYPE_LIST = new ArrayList<ComparisonTypeItem>();

	/**
	 * Text operators; the second list adds the regular-expression match and is chosen when the
	 * widget allows regex.
	 */
	private static List<ComparisonTypeItem> STRING_TYPE_LIST;
	private static List<ComparisonTypeItem> STRING_TYPE_LIST_WITH_REGEX;

	/**
	 * Ordering operators for Comparable attribute classes.
	 */
	private static List<ComparisonTypeItem> COMPARABLE_TYPE_LIST;
	
	static
	{
	    DEF_TYPE_LIST.add(TYPE_EQUALS);
	    DEF_TYPE_LIST.add(TYPE_NOT_EQUALS);

		STRING_TYPE_LIST = new ArrayList<ComparisonTypeItem>();
		STRING_TYPE_LIST.add(TYPE_EQUALS);
		STRING_TYPE_LIST.add(TYPE_NOT_EQUALS);
		STRING_TYPE_LIST.add(TYPE_HAS_SUBSTRING);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUBSTRING);
		STRING_TYPE_LIST.add(TYPE_HAS_PREFIX);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_PREFIX);
		STRING_TYPE_LIST.add(TYPE_HAS_SUFFIX);
		STRING_TYPE_LIST.add(TYPE_NOT_HAS_SUFFIX);

		STRING_TYPE_LIST_WITH_REGEX = new ArrayList<ComparisonTypeItem>();
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_EQUALS);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_NOT_EQUALS);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_HAS_SUBSTRING);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_NOT_HAS_SUBSTRING);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_HAS_PREFIX);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_NOT_HAS_PREFIX);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_HAS_SUFFIX);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_NOT_HAS_SUFFIX);
		STRING_TYPE_LIST_WITH_REGEX.add(TYPE_REGEX);

		COMPARABLE_TYPE_LIST = new ArrayList<ComparisonTypeItem>();
		COMPARABLE_TYPE_LIST.add(TYPE_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_NOT_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN);
		COMPARABLE_TYPE_LIST.add(TYPE_LESS_THAN_OR_EQUALS);
		COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN);
		COMPARABLE_TYPE_LIST.add(TYPE_GREATER_THAN_OR_EQUALS);
	}

	/**
	 * Table layout sizes handed to the superclass, columns first and rows second; this class
	 * places widgets in rows 5, 7, 9 and 11 and resizes row 11 when the advanced panel is added or
	 * removed.
	 */
	private static final double[][] SIZES =
		new double[][] {
		    { 1, -2, 5, -2, 5, -1, 5, -2, 1 },
		    { 1, 1, 1, -2, 10, -2, 10, -2, 2, -2, 1, -1, 1 } };
	
	/**
	 * The comparison combo box starts empty and disabled; setWidgetsForValidAttr fills it once an
	 * attribute is known.
	 */
	private JComboBox compTypeCB;
	private JCheckBox ignoreCaseCB;
	private JButton regexBtn;
	private JCheckBox promptCB;
	private JButton advancedBtn;
	private JButton addBtn;
	private JButton applyBtn;
	private ComplexAttrFilterPanel complexPanel;
	/**
	 * Chooses between STRING_TYPE_LIST_WITH_REGEX and STRING_TYPE_LIST for String attributes.
	 */
	private boolean bAllowRegex;

	/**
	 * Set by getSimpleFilterNode when the value could not be converted; getFilterNode turns it
	 * into an exception.
	 */
	private boolean invalidInput = false;
	/**
	 * Prompt text and typed value saved while the other mode is showing, so toggling the prompt
	 * checkbox restores each one.
	 */
	private Object lastPrompt = null;
	private Object lastValue = null;
	/**
	 * True while the complex panel is part of the layout; decides whether getFilterNode reads the
	 * simple fields or the panel.
	 */
	private boolean isAdvanced = false;
	
	public AttributeFilterInputWidget(ApplicationContext context,
									  boolean allowPrompts,
									  boolean allowSelection,
									  boolean enabled,
									  boolean showAdvBtn)
	{
		this(context, allowPrompts, allowSelection, enabled, showAdvBtn, true);
	}

	/**
	 * Builds every control, places it in the table layout, and finally sets the regex button's
	 * initial visibility.
	 */
	public AttributeFilterInputWidget(ApplicationContext context, boolean allowPrompts, boolean allowSelection, boolean enabled, boolean showAdvBtn, boolean bAllowRegex)
	{
		super(context, allowSelection, SIZES, 7, enabled);
		this.enabled = enabled;
		this.bAllowRegex = bAllowRegex;
		this.showAdvBtn = showAdvBtn;

		((TableLayout)getLayout()).setRow(5, WIDGET_DIM.height);

		JLabel compTypeLabel =
		    new JLabel(ResourceManager.getString(AttributeFilterInputWidget.class, "compType", null));

		// Kept empty and disabled until an attribute is chosen and setWidgetsForValidAttr fills
		// it.
		compTypeCB = new JComboBox(new Object[0]);
		compTypeCB.setPreferredSize(WIDGET_DIM);
		compTypeCB.setEditable(false);
		compTypeCB.setEnabled(false);
		// An item event fires for both the deselected and the newly selected entry; either way the
		// regex button is refreshed later, once the selection has settled.
		compTypeCB.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					Object item = e.getItem();
				
					if (item instanceof ComparisonTypeItem)
					{
						SwingUtilities.invokeLater(
								new Runnable()
								{
									public void run()									
									{
										setRegexButton();
									}
								});
					}
				}
		});

		// Enabled only for String attributes, by setWidgetsForValidAttr and enableWidgets.
		ignoreCaseCB =
			new JCheckBox(ResourceManager.getString(AttributeFilterInputWidget.class, "caseLabel", null));
		ignoreCaseCB.setEnabled(false);

		JPanel btnPanel = new JCommonPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
		addBtn = new JButton(StandardLabels.ADD);
		addBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "addTip", null));
		addBtn.setEnabled(false);
		addBtn.addActionListener(this);

		applyBtn = new JButton(StandardLabels.APPLY);
		applyBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "applyTip", null));
		applyBtn.setEnabled(false);
		applyBtn.addActionListener(this);

		clearBtn.setEnabled(enabled);
		// Set up the "Reg Ex" GUI testing button
		regexBtn = new JButton(ResourceManager.getString(AttributeFilterInputWidget.class, "testRegex"));
		regexBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "testRegex.ttip"));		
		regexBtn.setMnemonic(ResourceManager.getHotKey(AttributeFilterInputWidget.class, "testRegex"));
		// Local copy of the context so the listener below can pass it to the dialog.
		final ApplicationContext appContext = this.context;
		regexBtn.addActionListener(
				new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						// bring up the regex tester
						RegexTesterWidget.MATCH_METHOD matchType = null;
						boolean bIgnoreCase = ignoreCaseCB.isSelected();
						String pattern = (String)getValueObject(String.class);
						ComparisonTypeItem comp = (ComparisonTypeItem)compTypeCB.getSelectedItem();
						// The tester opens only for the regex comparisons; for any other type the
						// click does nothing.
						if (TYPE_REGEX.equals(comp) || TYPE_REGEX_IGNORE_CASE.equals(comp))
						{
							matchType = RegexTesterWidget.MATCH_METHOD.MATCHES;
						}
						else
						{
							return; // no match type, no button, no go
						}
						RegexTesterDialog tester = 
							new RegexTesterDialog(
									AttributeFilterInputWidget.this, 
									appContext, 
									true, 
									matchType, 
									RegexTesterWidget.REGEX_OP.FIND, 					
									bIgnoreCase, 
									pattern,
									"");
						tester.setLocationRelativeTo(regexBtn);
						tester.setVisible(true);
						// The check runs after setVisible returns; only a pattern the tester
						// reports as valid replaces the current value widget.
						if (tester.hasValidPattern())
						{
							setValueWidget(getAttrID(), tester.getPattern());
						}
					}
				});
		btnPanel.add(regexBtn);
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(Box.createHorizontalStrut(10));		
		btnPanel.add(addBtn);
		btnPanel.add(Box.createHorizontalStrut(10));		
		btnPanel.add(applyBtn);
		btnPanel.add(Box.createHorizontalStrut(10));		
		btnPanel.add(clearBtn);

		JPanel advBtnPanel = new JPanel (new FlowLayout(FlowLayout.LEFT, 0, 0));
		advancedBtn = new JButton(ResourceManager.getString(AttributeFilterInputWidget.class, "showAdvanced", null));
		advancedBtn.setToolTipText(ResourceManager.getString(AttributeFilterInputWidget.class, "advancedTip", null));
		advancedBtn.addActionListener(this);
		advBtnPanel.add(advancedBtn);

		complexPanel = new ComplexAttrFilterPanel(attrConfig, this);

		add(compTypeLabel, "1, 5");
		add(compTypeCB, "3, 5");
		add(ignoreCaseCB, "5, 5");

		// Without the toggle button the complex panel is shown permanently.
		if (showAdvBtn)
		 add(advBtnPanel, "1, 9, 3, 9");
		else
		 addComplexPanel();

		// With prompts the checkbox takes row 7 and the buttons move down to row 9; without them
		// the buttons sit in row 7.
		if (allowPrompts)
		{
			promptCB = new JCheckBox(PROMPT);
			promptCB.addActionListener(this);

			add(promptCB, "5, 7");
			add(btnPanel, "4, 9, 5, 9");
		}
		else
		{
			add(btnPanel, "5, 7");
		}
		
		setRegexButton();
	}

	public AttributeFilterInputWidget(ApplicationContext context)
	{
		this(context, false);
	}


	public AttributeFilterInputWidget(ApplicationContext context, boolean allowPrompts)
	{
		this(context, allowPrompts, true);
	}


	public AttributeFilterInputWidget(ApplicationContext context,
									  boolean allowPrompts,
									  boolean allowSelection)
	{
		this(context, allowPrompts, allowSelection, true, true);
	}

	/**
	 * Copies one attribute condition into the form: prompt state, attribute and value, ignore-case
	 * flag and comparison type, in that order.
	 */
	private void setFields(AttributeFilterNode node)
	{
		AttributeFilterAttrNode attrNode = (AttributeFilterAttrNode)node;

		// Cleared before setWidgets loads the node's attribute.
		currentAttrID = 0;
		
		Object newValue = attrNode.getValue();	
		if (promptCB != null)
		{
			if (attrNode instanceof PromptAttributeFilterAttrNode)
			{
				// A prompt node's value is used as a resource key, and the looked-up text is what
				// the field shows.
				lastPrompt = ResourceManager.getString(attrNode.getValue(), null);
				newValue = lastPrompt;
				lastValue = null;
				promptCB.setSelected(true);
			}
			else
			{
				lastValue = attrNode.getValue();
				lastPrompt = null;
				promptCB.setSelected(false);
			}
			
			// Swaps the label and value widget to match the checkbox before the attribute is
			// loaded.
			setPromptWidgets();
		}
		
		setWidgets(attrNode.getAttrID(), newValue);

		String compType = attrNode.getComparisonOp();
		int index = compType.indexOf(IGNORE_CASE);
		// e.g. "equals-ignore-case" gives index 6, leaving "equals" and ticking the checkbox.
		if (index >= 0)
		{
			// Strip the ignore-case suffix from the comparison name
			compType = compType.substring(0, index);
			ignoreCaseCB.setSelected(true);
		}
		else
		{
			ignoreCaseCB.setSelected(false);
		}

		// A fresh item works here because equality is by name.
		compTypeCB.setSelectedItem(new ComparisonTypeItem(compType));
		setRegexButton();
	}

	/**
	 * Called for a node chosen in the complex panel: an attribute condition can be added or
	 * applied and fills the form, a logical node only allows Add, and any other node disables
	 * both.
	 */
	public void nodeSelected(AttributeFilterNode node)
	{
		if (node instanceof AttributeFilterAttrNode)
		{
			addBtn.setEnabled(enabled);
			applyBtn.setEnabled(enabled);
			setFields(node);
		}
		// nested filter cases would come here, for now just enable add
		else if (node instanceof AttributeFilterLogicalNode)
		{
			addBtn.setEnabled(enabled);
			applyBtn.setEnabled(false);
		}
		// no filter case, any other interior nodes
		else
		{
			addBtn.setEnabled(false);
			applyBtn.setEnabled(false);
		}
	}

	/**
	 * Row 11 is given a size of -1.0 so the panel can take the space, and the toggle button offers
	 * hiding.
	 */
	private void addComplexPanel()
	{
		isAdvanced = true;

		((TableLayout)getLayout()).setRow(11, -1.0);

		add(complexPanel, "1, 11, 5, 11");

		advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "hideAdvanced", null));
		
		complexPanel.setEnabled(enabled);
	}

	/**
	 * Row 11 returns to size 1.0 and Add and Apply are disabled, since they only act on the panel.
	 */
	private void removeComplexPanel()
	{
		isAdvanced = false;

		remove(complexPanel);

		((TableLayout)getLayout()).setRow(11, 1.0);

		advancedBtn.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "showAdvanced", null));

		addBtn.setEnabled(false);
		applyBtn.setEnabled(false);

		complexPanel.setEnabled(false);
	}

	/**
	 * A single condition is shown in simple mode, a logical node goes to the complex panel, and
	 * any other node, including null, clears the form.
	 */
	public void setFilterNode(AttributeFilterNode node)
	{
		if (node instanceof AttributeFilterAttrNode)
		{
			// Do all the work to fill in the fields
			nodeSelected(node);
			// Remove the advanced component, if present
			removeComplexPanel();
		}
		else if (node instanceof AttributeFilterLogicalNode)
		{
			complexPanel.setFilterNode((AttributeFilterLogicalNode)node);
			addComplexPanel();
		}
		else
		{
			setWidgets(0, null);
		}
	}

	/**
	 * A null element is ignored; any parse failure is printed and leaves the form unchanged.
	 */
	public void setFilterNodeFromElem(Element filterElem)
	{
		if (filterElem != null)
		{
			try
			{
				AttributeFilterParser attrParser = new AttributeFilterParser(filterElem, new FilterParserContext());
				setFilterNode(attrParser.getRootNode());
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when no attribute is chosen. The ignore-case suffix is added only when the
	 * checkbox is both enabled and ticked, which happens only for String attributes. An
	 * IllegalArgumentException from reading the value marks the input invalid; other errors are
	 * printed. In both cases null is returned.
	 */
	public AttributeFilterNode getSimpleFilterNode()
	{
		AttributeFilterNode node = null;
	
		if (currentAttrID != 0)
		{
			try
			{
				ComparisonTypeItem comp = (ComparisonTypeItem)compTypeCB.getSelectedItem();
				String compType = comp.name;
				if (ignoreCaseCB.isEnabled() && ignoreCaseCB.isSelected())
				{
					compType = compType + IGNORE_CASE;
				}

				if (promptCB != null && promptCB.isSelected())
				{
					String value = (String)getAttrWidgetValue(valueField, String.class, false);
					node = new PromptAttributeFilterAttrNode(currentAttrID, value, compType);
				}
				else
				{
					String value = (String)getAttrWidgetValue(valueField, String.class);
					node = new AttributeFilterAttrNode(currentAttrID, value, compType);
				}

				invalidInput = false;
			}
			catch(Throwable t)
			{
				if(t instanceof IllegalArgumentException)
				{
					invalidInput = true;
				}
				else
				{
					t.printStackTrace();
				}
			}
		}
		else
		{
			invalidInput = false;
		}

		return node;
	}
	
	/**
	 * In simple mode bad input raises IllegalArgumentException instead of returning null; in
	 * advanced mode the whole tree comes from the complex panel.
	 */
	public AttributeFilterNode getFilterNode()
		throws IllegalArgumentException
	{
		AttributeFilterNode node = null;
		
		if (!isAdvanced)
		{
			// simple case return single node, not wrapped in an "all" filter
			node = getSimpleFilterNode();
			if (invalidInput) throw new IllegalArgumentException("Invalid input");
		}
		else
		{
			node = complexPanel.getFilterNode();
		}

		return node;
	}

	protected void setValueWidget(int attrID, Object value)
	{
		if (promptCB != null && promptCB.isSelected())
		{
			// In prompt mode the value is an italic free-text label. A given value is shown as
			// already resolved text, otherwise the attribute's default prompt is used. Select-all lets
			// typing replace it.
			JTextField promptField = new JTextField();
			promptField.setFont(promptField.getFont().deriveFont(Font.ITALIC));
			promptField.setText((value != null) ? value.toString().trim() : getAttrPrompt(attrID));
			promptField.selectAll();
			super.setValueWidget(promptField);
		}
		else
		{
			super.setValueWidget(attrID, value);
		}
	}
	
	/**
	 * A null value also drops both saved texts, so an old prompt or value cannot come back on a
	 * later toggle.
	 */
	protected void setWidgets(int attrID, Object value)
	{
		if (value == null)
		{
			lastValue = lastPrompt = null;
		}

		super.setWidgets(attrID, value);
	}
	
	/**
	 * Picks the operator list from the attribute's class. Attribute 0 counts as Object and gets
	 * equality only. String attributes get the text list, with ignore-case ticked by default, and
	 * Comparable classes get the ordering list. The first entry, "equals", is always selected.
	 */
	protected void setWidgetsForValidAttr(int attrID, Object value)
	{
		super.setWidgetsForValidAttr(attrID, value);
		compTypeCB.setEnabled(enabled);
		List<ComparisonTypeItem> compTypeList = DEF_TYPE_LIST;
		ignoreCaseCB.setEnabled(false);
		Class<?> attrClass = (attrID != 0) ?
							 attrConfig.getAttributeClass(attrID) :
							 Object.class;

		if (String.class.isAssignableFrom(attrClass))
		{
			compTypeList = (bAllowRegex) ? 
					STRING_TYPE_LIST_WITH_REGEX : STRING_TYPE_LIST;
			ignoreCaseCB.setSelected(true);
			ignoreCaseCB.setEnabled(enabled);
		}
		else if (Comparable.class.isAssignableFrom(attrClass))
		{
			// Enumerations go here too
			compTypeList = COMPARABLE_TYPE_LIST;
		}

		compTypeCB.setModel(new DefaultComboBoxModel(compTypeList.toArray()));
		compTypeCB.setSelectedIndex(0);
	}
	
	/**
	 * Unticks ignore-case and empties the combo before the superclass resets its own widgets.
	 */
	protected void setWidgetsForNoAttr()
	{
		ignoreCaseCB.setSelected(false);
		compTypeCB.removeAllItems();
		super.setWidgetsForNoAttr();
	}
	
	protected void disableWidgets()
	{
		super.disableWidgets();
		ignoreCaseCB.setEnabled(false);
		compTypeCB.setEnabled(false);
	}
	
	/**
	 * Ignore-case is re-enabled only for String attributes, matching setWidgetsForValidAttr.
	 */
	protected void enableWidgets()
	{
		super.enableWidgets();
		Class<?> attrClass = attrConfig.getAttributeClass(currentAttrID);

		if (String.class.isAssignableFrom(attrClass))
		{
			ignoreCaseCB.setEnabled(enabled);
		}

		compTypeCB.setEnabled(enabled);
	}

	/**
	 * Relabels the value row and rebuilds the value widget from the saved text for the mode now
	 * shown; the first switch into prompt mode builds a default prompt from the attribute name.
	 */
	private void setPromptWidgets()
	{
		if (promptCB.isSelected())
		{
			valueLabel.setText(ResourceManager.getString(AttributeFilterInputWidget.class, "promptLabel", null));

			if (getAttrID() != 0)
			{
				if (lastPrompt == null)
				{
					lastPrompt = getAttrPrompt(getAttrID());
				}

				setValueWidget(getAttrID(), lastPrompt);
			}
		}
		else
		{
			valueLabel.setText(VALUE_LABEL_STR);

			if (getAttrID() != 0)
			{
				setValueWidget(getAttrID(), lastValue);
			}
		}
	}
	
	/**
	 * Deferred so it reads the combo's selection after pending events are handled; the button
	 * shows only when the combo is visible and enabled and holds a regex comparison.
	 */
	private void setRegexButton()
	{
		SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()									
					{
						boolean bVisible = false;
						
						if (null != compTypeCB && compTypeCB.isVisible() && compTypeCB.isEnabled())
						{
							ComparisonTypeItem compTypeItem =
								(ComparisonTypeItem)compTypeCB.getSelectedItem();
							if (null != compTypeItem && 
								(compTypeItem.equals(TYPE_REGEX) || compTypeItem.equals(TYPE_REGEX_IGNORE_CASE)))
							{
								bVisible = true;
							}
						}
						if (null != regexBtn) regexBtn.setVisible(bVisible);
					}
				});
	}

	public void actionPerformed(ActionEvent e) 
	{
		// The window is repacked so it grows or shrinks around the added or removed panel.
		if (e.getSource() == advancedBtn)
		{
			if (!isAdvanced)
			{
				addComplexPanel();
			}
			else
			{
				removeComplexPanel();
			}
			SwingUtilities.getWindowAncestor(this).pack();
			SwingUtilities.getWindowAncestor(this).repaint();
		}
		else if (e.getSource() == promptCB)
		{
			// Saves the field text under the mode being left. Example: typing "abc" and ticking
			// the box stores lastValue "abc" and shows the prompt; unticking stores the edited
			// prompt and brings "abc" back.
			if (promptCB.isSelected())
			{
				lastValue = getAttrWidgetValue(valueField, String.class, false);
			}
			else
			{
				lastPrompt = getAttrWidgetValue(valueField, String.class, false);
			}
			setPromptWidgets();
		}
		else if (e.getSource() == addBtn)
		{
			// Passes the node unchecked, so it may be null when no attribute is set or the value
			// is invalid.
			complexPanel.addSimpleFilterNode(getSimpleFilterNode());
		}
		else if (e.getSource() == applyBtn)
		{
			complexPanel.mofifySimpleFilterNode(getSimpleFilterNode());
		}
		else
		{
			// Any other source, such as the clear button, goes to the superclass, after which the
			// regex button is refreshed.
			super.actionPerformed(e);
			setRegexButton();
		}
	}

	/**
	 * A missing attribute name becomes an empty string before it is put into the "promptStr"
	 * message.
	 */
	private String getAttrPrompt(int attrID)
	{
		String name = attrConfig.getAttributeName(attrID);
		
		if (name == null) name = "";
		
		return ResourceManager.formatString(AttributeFilterInputWidget.class, "promptStr", new Object [] {name});
	}

	/**
	 * Disabling also disables Add and Apply and removes the complex panel; enabling again does not
	 * restore the panel.
	 */
	public void setEnabled(boolean isEnabled)
	{
		compTypeCB.setEnabled(isEnabled);
		ignoreCaseCB.setEnabled(isEnabled);

		if (promptCB != null)
		{
			promptCB.setEnabled(isEnabled);
		}

		advancedBtn.setEnabled(isEnabled);

		if (!isEnabled)
		{
			addBtn.setEnabled(false);
			applyBtn.setEnabled(false);
			removeComplexPanel();
		}
		
		super.setEnabled(isEnabled);
	}

	public boolean isShowAdvBtn() {
		return showAdvBtn;
	}

	public void setShowAdvBtn(boolean showAdvBtn) {
		this.showAdvBtn = showAdvBtn;
	}
}
