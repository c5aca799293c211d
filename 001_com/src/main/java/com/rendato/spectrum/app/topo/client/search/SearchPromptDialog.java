package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JTextComponentPopupMenu;
import com.rendato.spectrum.app.swing.widget.JTextFieldPanel;
import com.rendato.spectrum.app.swing.widget.TrimmableInputVerifier;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.topo.client.util.ShowHideLandscapesDialog;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.common.EnumItem;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * A prompt dialog for requesting data inputs to be used during searches.
 * The search requester instantiates this dialog class with a list of prompts 
 * (labels for asking for input data)
 * The requester queries input input value for each of the prompts after disposing the dialog.
 */
public class SearchPromptDialog extends AbstractCustomSearchDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static String packageName = SearchPromptDialog.class.getName() + ".";

	/** Border width for the GUI. */
	private static final int BORDER = 15;  

	/** The interactive input widgets -- keyed on prompt id */
	private HashMap<Integer,JComponent> inputWidgets = null;  

	/** List of prompts. */
	private List<SearchPromptData> searchPromptDataList = null;

	/** If true, this dialog contains validated inputs filled by user. */
	private boolean hasValidInput = false;  

	/** User input values -- indexed by prompt id */
	private String[] inputValues = null;  

	private String[] inputDispValues = null;  

	/** Reference to the client applicationContext */
	private ApplicationContext applicationContext = null;  
	
	/** Preference manager */
	private PreferenceManager prefManager = null;
	
	private AttributeConfig attrConfig;
	
	private long[] domainIDList;
	
	private List<String> allowOnlyLandscapes;
	
	private JButton lscpeBtn;
	
	private JButton okBtn;

	private JButton cancelBtn;
	
	/** if true, the Cancel button is hit */
	private boolean canceled = false;
	
	private boolean isSelTable = false;
	
	private JCheckBox selTableCB = new JCheckBox();
	
	/**
	 * SearchPromptDialog Constructor.
	 *
	 * @param parentComponent component whose frame is the parent of this dialog
	 *
	 * @param searchPromptDataList the list of fields for which user input data is needed
	 * for performing the search. 
	 *
	 * @param searchName the name of the search query to be displayed on this dialog
	 */
	public SearchPromptDialog(Component parentComponent, 
								List<SearchPromptData> searchPromptDataList, 
								String searchName,
								String title,
								String prologue,
								boolean isSelTable) {
		// The dialog is modal, and a null title falls back to the resource title for this class.
		super(JOptionPane.getFrameForComponent(parentComponent),
			title != null ? title : ResourceManager.getString(packageName + "title"),
			true);
		this.searchPromptDataList = searchPromptDataList;
		this.applicationContext = new ClientApplicationContext();
		this.isSelTable = isSelTable;		

		// If either context lookup throws, the trace is printed and construction goes on with that
		// field left null.
		try {
			attrConfig = (AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", applicationContext);			
			prefManager = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", applicationContext);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		double[][] SIZES = null;
		String panelConstraints = null;
		String btnConstraints = null;

		// If the dialog contains prologue, the layout would be different 
		if (prologue != null) {
			SIZES =  new double[][] {
				{BORDER, -2.0, BORDER},
				{BORDER, -1.0, 10, -2.0, 20, -2.0, BORDER}
			};
			panelConstraints = "1, 3";
			btnConstraints = "1, 5";
		}
		else {
			SIZES =  new double[][] {
				{BORDER, -2.0, BORDER},
				{BORDER, -2.0, 20, -2.0, BORDER}
			};
			panelConstraints = "1, 1";
			btnConstraints = "1, 3";
		}
		
		getContentPane().setLayout(new TableLayout(SIZES));

		JPanel inputPanel = new JPanel();
		// Set up a titled border with the searchName as the title
		TitledBorder titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), searchName);
		inputPanel.setBorder(new CompoundBorder(titleBorder, new EmptyBorder(10, 10, 10, 10)));
		addInputWidgets(inputPanel);
		// Widgets are added first so the prologue label can take the input panel's preferred width
		// and wrap to match it. The width is read before the title-based widening below.
		if (prologue != null) {
			JHTMLLabel label = new JHTMLLabel(prologue);
			Dimension pd = inputPanel.getPreferredSize();
			label.setPreferredSize(pd.width);				
			getContentPane().add(label, "1, 1");
		}
		Dimension d1 = inputPanel.getPreferredSize();
		// get min width by the title length at least;
	    int    minWidth = 300;
	    Font   font     = titleBorder.getTitleFont();
	    if (null == font) {
	      font = inputPanel.getFont();
	    }
	    // The panel is widened so the titled border's text fits, keeping its height. For example,
	    // a 200-pixel title needs 200 + 2 * 15 = 230 pixels.
	    FontMetrics fm = inputPanel.getFontMetrics(font);
	    minWidth = fm.stringWidth(searchName) + BORDER * 2;
		if (d1.getWidth() < minWidth) {
			inputPanel.setPreferredSize(new Dimension(minWidth, (int)d1.getHeight()));
		}
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		
		okBtn = new JButton(StandardLabels.OK);
		
		okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
		okBtn.addActionListener(this);
        
		cancelBtn = new JButton(StandardLabels.CANCEL);
		cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelBtn.addActionListener(this);
		
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		
		getContentPane().add(inputPanel, panelConstraints);
		getContentPane().add(btnPanel, btnConstraints);
		
		// Enter triggers OK. The text fields also route their action through this default button.
		getRootPane().setDefaultButton(okBtn);

		// The window is packed to its preferred size before resizing is disabled, so the fixed
		// size is the packed one.
		pack();	
		setResizable(false);
	}
	
	/**
	 * SearchPromptDialog Constructor without title and prologue.
	 *
	 * @param parentComponent component whose frame is the parent of this dialog
	 *
	 * @param searchPromptDataList the list of fields for which user input data is needed
	 * for performing the search. 
	 *
	 * @param searchName the name of the search query to be displayed on this dialog
	 */
	public SearchPromptDialog(Component parentComponent, List<SearchPromptData> searchPromptDataList, String searchName, boolean isSelTable) {
		this(parentComponent, searchPromptDataList, searchName, null, null, isSelTable);
	}

	/**
	 * The filter is set after construction, so the domain IDs gathered in the constructor did not
	 * use it. It applies to the landscape dialog opened later.
	 */
	@Override
	public void setFilter(List<String> filter)
	{
		allowOnlyLandscapes = filter;
	}
	
	/**
	 * Return the list of dynamic search data constructed from the user input values.
	 */
	public ArrayList<DynamicSearchData> getDynamicSearchDataList() {
		ArrayList<DynamicSearchData> dynamicSearchDataList = new ArrayList<DynamicSearchData>();
		if (hasValidInput) {
			for (int i = 0; i < inputValues.length; i++) {
				if (inputValues[i] != null) {
					DynamicSearchData dynamicSearchData = new DynamicSearchData(inputValues[i], i, true);
					dynamicSearchDataList.add(dynamicSearchData);
				}
			}
		}
		return dynamicSearchDataList;
	}
	
	/**
	 * Return the input values as an array. Element at index i corresponds to
	 * the input value for the prompt with id i.
	 */
	@Override
	public String[] getInputValues() {
		return inputDispValues;
	}

	/**
	 * Returns whether this dialog contains valid inputs.
	 */
	public boolean hasValidInput() {
		return hasValidInput;
	}
	
	protected void setValidInput(boolean hasValidInput) {
		this.hasValidInput = hasValidInput;
	}

	/**
	 * General actionPerformed method - this method listens to events from both the ok button and cancel button,
	 * and gets inputs from all input fields. Later on these inputs are used by the search requester to build a search query. 
	 */
	@Override
	public void actionPerformed (ActionEvent e) {
		Object eventSource = e.getSource();

		// Event is from the ok button.
		if (eventSource == okBtn) {
			// The dialog stays open while validation fails, so the user can correct the fields.
			validateInput();
			if (hasValidInput) {
				Disposer.dispose(this);
			}
		} 
		// Event is from the cancel button
		else if (eventSource == cancelBtn) {
			hasValidInput = false;
			canceled = true;
			Disposer.dispose(this);
		} 
		// Event is from the text fields 
		else if (eventSource instanceof JTextFieldPanel) {
			// Enter in a text field acts like pressing the default button.
			getRootPane().getDefaultButton().doClick();
		} else if (eventSource == lscpeBtn) {
			ShowHideLandscapesDialog d = new ShowHideLandscapesDialog(this, applicationContext, domainIDList, null);
			d.setFilter(allowOnlyLandscapes);
			d.setVisible(true);
	        // The landscape choice is replaced only when that dialog is confirmed and returns a
	        // list.
	        if (!d.cancelled()) {
	        	List shownDomainList = d.getShownDomainIDs();
	        	if (shownDomainList != null) {
	        		domainIDList = ArrayUtils.asLongArray(shownDomainList);	 
	        	}
	        }
		}
	}
	

	/**
	 * Adds a row of components for each prompt to the panel.
	 * For each prompt, this method adds <br>
	 * - a label <br>
	 * - a spacer <br>
	 * - a text field for the user to enter search data.
	 */
	private void addInputWidgets(JPanel panel) {
		// Each prompt row holds a label, a shared spacer and an input widget. The rows are
		// followed by an optional checkbox row and a landscape button row.
		inputWidgets = new HashMap<Integer,JComponent>();
		
		Dimension size = new Dimension(10, 10);
        Component rigidSpacer = Box.createRigidArea(size);
        
        int spacer = 10;
        // For 3 prompts this gives 10 rows: 0, 2 and 4 for the prompts, 6 for the checkbox and 8
        // for the button. The odd rows are spacers of 10, and row 9 takes the rest.
        int totalRows = 2 * (searchPromptDataList.size() + 2);
        double[] rows = new double[totalRows];
        rows[0] = -2.;
        for (int i = 1; i < totalRows - 1; i++){
        	rows[i] = spacer;
        	rows[++i] = -2.;
        }
        rows[totalRows - 1] = -1;  
        double[][] layoutSize = {{-3., spacer, -1.}, rows};
        
		panel.setLayout(new TableLayout(layoutSize));
		int gridx = 0;
		int gridy = 0;
		String constraint = "";
		Iterator<SearchPromptData> iterator = searchPromptDataList.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				SearchPromptData promptData = iterator.next();
				JLabel label = new JLabel(ResourceManager.getString(promptData.getLabel(), LocaleManager.getApplicationLocale()));
				constraint = gridx + ", " + gridy + ", R, C";
				panel.add(label, constraint);
				gridx++;
				constraint = gridx + ", " + gridy + ", F, C";
				panel.add(rigidSpacer, constraint);
				gridx++;
				Integer id = promptData.getId();
				constraint = gridx + ", " + gridy + ", F, F";
				JComponent widget = AttributeValueInputWidget.getAttrInputWidget(
						                     attrConfig,promptData.getAttrID(),
						                     promptData.getDefaultValue());
				InputVerifier iv = widget.getInputVerifier();
				// Only verifiers of exactly this class are affected. They are told to keep
				// whitespace, so input is not trimmed.
				if ( iv != null && iv.getClass() == TrimmableInputVerifier.class ) {
					((TrimmableInputVerifier)iv).setTrimWhiteSpace(false);					
				}
				inputWidgets.put(id, widget);
				String tooltip = promptData.getToolTip();
				if (tooltip != null) {
					String tt_str = ResourceManager.getString( tooltip );
					label.setToolTipText( tt_str );
					widget.setToolTipText( tt_str );					
				}
				widget.setAlignmentY(0.5f);
				widget.setAlignmentX(0.0f);
				if (widget instanceof JTextFieldPanel) {
					((JTextFieldPanel)widget).addActionListener(this);
				} else if (widget instanceof JTextComponent) {
					new JTextComponentPopupMenu(widget);
				}
				else if (widget instanceof JComboBox) {
					JComboBox comboBox = (JComboBox)widget;
					FontMetrics fm = comboBox.getFontMetrics(comboBox.getFont());
					int iMax = 150;
					for(int i=0; i<comboBox.getItemCount(); ++i) {
						Object item = comboBox.getItemAt(i);
						if (null != item) {
							iMax = Math.max(fm.stringWidth(item.toString()),iMax);
						}
					}
					Dimension dim = new Dimension(iMax + 10, comboBox.getPreferredSize().height);
					widget.setMinimumSize(dim);
					widget.setPreferredSize(dim);
				}
				panel.add(widget, constraint);
				gridx = 0;
				gridy += 2;
			}
			// The checkbox starts from the stored restrict preference, defaulting to unchecked
			// when none is stored.
			if (isSelTable) {
				selTableCB.setText(ResourceManager.getMenuString(packageName + "selTableCB"));
				selTableCB.setToolTipText(ResourceManager.getString(packageName + "selTableCBTT"));
				selTableCB.setMnemonic(ResourceManager.getHotKey(packageName + "selTableCB"));
				Boolean monObjsOnly = (Boolean)prefManager.getBoolean(
						TopoPref.SAM_APP_TAG, 
						"locator_search_restrict", 
						Boolean.FALSE);
				selTableCB.setSelected(monObjsOnly.booleanValue()); 
				constraint = gridx + ", " + gridy + ", F, F";
				panel.add(selTableCB, constraint);				
			}
			// show landscape selection button
			gridx = 0;
			gridy += 2;
			constraint = gridx + ", " + gridy + ", F, F";
			lscpeBtn = new JButton(ResourceManager.getMenuString(ShowHideLandscapesDialog.class, "lscpes") + "...");
			lscpeBtn.setMnemonic(ResourceManager.getHotKey(ShowHideLandscapesDialog.class, "lscpes"));
			lscpeBtn.setToolTipText(ResourceManager.getString(DefaultSearchListener.class, "selectLandscapesToSearch"));
			lscpeBtn.addActionListener(this);	
			// The domain list is captured here, before any filter can be set. The button is shown
			// unless exactly one landscape is found.
			domainIDList = getDomainIDList();
			if (domainIDList.length != 1) {
				panel.add(lscpeBtn, constraint);			
			}
		}
	}
	
	/**
	 * Checks whether all the required user input fields have valid values. 
	 * The input value retrieved from each field is stored in the inputValues array.
	 */
	protected void validateInput() {
		// Each call rebuilds both arrays. Prompt ids are used as indexes, so they must lie between
		// 0 and the prompt count minus one.
		hasValidInput = true;
		StringBuffer errorMessage = null;
		inputValues = new String[searchPromptDataList.size()];
		inputDispValues = new String[searchPromptDataList.size()];
		Iterator<SearchPromptData> iterator = searchPromptDataList.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				SearchPromptData promptData = iterator.next();
				Integer id = promptData.getId();
				JComponent currentWidget = inputWidgets.get(id);
				try {
					String user_input = (String)AttributeValueInputWidget.getAttrWidgetValue(
							currentWidget, String.class);
					if (user_input != null) {
						inputValues[id] = user_input;
						inputDispValues[id] = user_input;
					}
					else if (!promptData.isRequired()) {
						inputValues[id] = null;
						inputDispValues[id] = null;
					}				
					else {
						// A message is collected for every empty required field and shown together
						// after the loop.
						hasValidInput = false;
						if (errorMessage == null) {
							errorMessage = new StringBuffer();
						}
						errorMessage.append(ResourceManager.formatString(packageName 
								+ "MissingRequiredInputError",
								new Object[] { ResourceManager.getString(promptData.getLabel()) },
			            LocaleManager.getApplicationLocale()));
					}
					// For enumerated combo boxes only the display value is replaced by the item
					// text; the search value keeps the raw input.
					if ( currentWidget instanceof JComboBox ) {
						Object sel = ((JComboBox)currentWidget).getSelectedItem();
						if (sel instanceof EnumItem) {
							inputDispValues[id] = ((EnumItem)sel).toString();
						}
					}					
				} catch (IllegalArgumentException e){
					// A value that cannot be converted stops validation at once. Collected
					// messages are dropped, so no dialog is shown here.
					hasValidInput = false;
					errorMessage = null; // rely on trimmable input listener for feedback
					break;
				}
			}
		}
		if (errorMessage != null) { 
			WindowUtils.showMessageDialog(this,
					errorMessage.toString(),
					ResourceManager.getString(this.getClass(),"InvalidInput.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * The chosen list is returned once set; until then it is computed from the filter.
	 */
	@Override
	public long[] getDomainIDList()
	{
		long[] domainIDs = domainIDList;
		if (domainIDs == null) {
			domainIDs = LandscapeUtils.getLandscapeIDs(allowOnlyLandscapes);
		}
		return domainIDs;
	}
	
	@Override
	public List<DynamicSearchData> getInputData()
	{
		return getDynamicSearchDataList();
	}

	@Override
	public boolean cancelled()
	{
		return canceled;
	}

	/**
	 * The checkbox is read even when it was never added, in which case it is unselected and the
	 * result is 3.
	 */
	protected int getDataInclusion()
	{
		return (selTableCB.isSelected() ? 
					1 :
					3
				);
	}

	/**
	 * This has no effect on the checkbox after construction, because the panel is built in the
	 * constructor.
	 */
	public void setSelTable(boolean isSelTable)
	{
		this.isSelTable = isSelTable;
	}
}
