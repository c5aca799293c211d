package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ShowHideLandscapesDialog;
import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class specifies the input interface for the dialog that prompts the
 * user for the values required for self-service search submission and that
 * must also allow people to select the landscapes they want to search.
 *
 */
public abstract class AbstractSearchPromptDialog extends
		AbstractCustomSearchDialog implements ActionListener, Disposable {
	
	/**
	 * Stores a reference to the version ID for this class.  This class is not 
	 * intended to be stored, but for completeness and clean compiles, the 
	 * version is set here.
	 */
	private static final long serialVersionUID = 1L;

	public static final double BORDER = 10D;
	public static final double SPACER = 10D;
	// -2.0 is a preferred-size cell, -3.0 a minimum-size cell
	private static final double[][] MAIN_LAYOUT_SIZES = 
	{
		{ BORDER, -2.0, BORDER },
		{ BORDER, -2.0, SPACER, -3.0, BORDER }
	};
		
	/**
	 * Row 1 holds the subclass input panel and row 3 holds the landscape button, with 10 pixels
	 * between them and around the edges.
	 */
	private static final double[][] INPUT_LAYOUT_SIZES = 
	{
		{ BORDER, -2.0, BORDER },
		{ BORDER, -2.0, SPACER, -3.0, BORDER }
	};

	/**
	 * The button that lets people select which landscapes they want to search.
	 */
	private JButton landscapeButton = null;

	/**
	 * This dialog lets people select which landscapes they want to search.
	 */
	private ShowHideLandscapesDialog selectLandscapesDialog = null;

	/**
	 * The button that affirms input selections.
	 */
	protected JButton okButton;

	/**
	 * The button that cancels the operation.
	 */
	private JButton cancelButton;

	/**
	 * Whether the dialog was canceled.
	 */
	private boolean canceled = false;

	/**
	 * The list of search data that people have entered into the dialog.
	 */
	private List<DynamicSearchData> dynamicDataList; 

	/**
	 * Human-friendly display values that people have entered into the dialog.
	 */
	private String[] userInputValues;

	/**
	 * SearchPromptData instances for prompts that have been configured.
	 */
	private List promptList;

	/**
	 * Create an AbstractSearchPromptDialog that includes the name of the type of
	 * search and the list of prompts that were configured for that type of
	 * search.
	 *
	 * @param parentComponent the parent component
	 * @param searchName the name of the type of search
	 * @param context the application context
	 * @param promptList list of SearchPromptData objects that were configured
	 * for the type of search.
	 */
	protected AbstractSearchPromptDialog(Component parentComponent,
			String searchName,
			ApplicationContext context,
			List promptList) {
		// The window title always comes from the SearchPromptDialog resources. The searchName
		// argument is shown only as the title of the input panel's border.
		super(parentComponent,
			  ResourceManager.getString(SearchPromptDialog.class, "title"),
			  context,
			  promptList);

		this.promptList = promptList;

		// A null prompt list is treated as zero prompts, so both the value array and the data list
		// have length 0.
		int numberOfPrompts = (promptList == null) ? 0 : promptList.size();
		userInputValues  = new String[numberOfPrompts];
		
		dynamicDataList = new ArrayList<DynamicSearchData>(numberOfPrompts);

		// Both collections are filled with nulls so setPromptData can call set(index) without
		// going past the end of the list. A null entry also marks a prompt as not yet answered
		// during validation.
		for (int i = 0; i < numberOfPrompts; i++) {
			userInputValues[i] = null;

			dynamicDataList.add(null);
		}

		// Apply layout to content pane.
		JPanel mainPanel = new JPanel(new TableLayout(MAIN_LAYOUT_SIZES));

		JPanel inputHolderPanel = new JPanel(new TableLayout(INPUT_LAYOUT_SIZES));

		// Create the Border for inputPanel.
		TitledBorder titleBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), searchName);
		inputHolderPanel.setBorder(new CompoundBorder(titleBorder,
				new EmptyBorder((int) SPACER, (int) SPACER, (int) SPACER, (int) SPACER)));

		// Create the button panel.
		okButton = new JButton(StandardLabels.OK);
		okButton.addActionListener(this);
		cancelButton = new JButton(StandardLabels.CANCEL);
		cancelButton.addActionListener(this);

		// This abstract call runs inside the base constructor, before subclass field initializers
		// have run. The OK and Cancel buttons already exist at this point.
		Component inputPanel = createInputPanel(context, promptList);
		inputHolderPanel.add(inputPanel,
							 "1, 1, c, c");
		
		// Create the landscape selection dialog.
		landscapeButton = new JButton(ResourceManager.getString(
				ShowHideLandscapesDialog.class, "lscpes", null) + "...");
		landscapeButton.setToolTipText(
                ResourceManager.getString(
                            DefaultSearchListener.class,
                            "selectLandscapesToSearch",
                            null));
		landscapeButton.addActionListener(this);

		selectLandscapesDialog = new ShowHideLandscapesDialog(this,
															  context,
															  (long[])null,
															  null);

		inputHolderPanel.add(landscapeButton, "1, 3, l, c");

		mainPanel.add(inputHolderPanel, "1, 1, c, c");

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
													   (int)SPACER,
													   (int)SPACER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, "1, 3, c, t");
		
		setContentPane(mainPanel);
		// Pressing Enter activates OK.
		getRootPane().setDefaultButton(okButton);

		// The dialog is packed once, after all content has been added, and its size stays fixed
		// from then on.
		pack();
		setResizable(false);
	}


	/**
	 * Create the panel where the input is requested.
	 *
	 * @param context the application context
	 * @param promptList the configured prompts
	 */
	protected abstract Component createInputPanel(ApplicationContext context, List promptList);

	/**
	 * Boolean indicating whether user canceled the dialog or not.
	 *
	 * @return true if use canceled the dialog, else false
	 */
	public boolean cancelled() {
		return canceled;
	}

	/**
	 * Getter for local user data list member.
	 * @return local member value
	 * @see AbstractCustomSearchDialog#getInputData()
	 */
	public List getInputData() {
		return dynamicDataList;
	}

	/**
	 * Getter for local user input value list member.
	 * @return local member value
	 * @see AbstractCustomSearchDialog#getInputValues()
	 */
	public String[] getInputValues() {
		return userInputValues;
	}

	/**
	 * Implementation of abstract method defined in super-class.
	 * @see AbstractCustomSearchDialog#setFilter(List)
	 */
	public void setFilter(List allowOnlyLandscapes) {
		selectLandscapesDialog.setFilter(allowOnlyLandscapes);
	}

	/**
	 * Returns the IDs of the landscapes shown for the search, or null.
	 * @see AbstractCustomSearchDialog#getDomainIDList()
	 */
	public long[] getDomainIDList() {
		// Returns null when the landscape dialog gives no shown list, so callers must handle a
		// null result.
		long[] domainIDList = null;
		List shownDomainList = selectLandscapesDialog.getShownDomainIDs();
		if (shownDomainList != null) {
			domainIDList = ArrayUtils.asLongArray(shownDomainList);
		}

		return domainIDList;
	}

	/**
	 * Removes the button listeners and disposes the dialog.
	 */
	protected void exitDialog() {
		// Handle any listeners that have been added.
		okButton.removeActionListener(this);
		// These removals must match the three addActionListener calls made in the constructor.
		cancelButton.removeActionListener(this);
		landscapeButton.removeActionListener(this);
		
		Disposer.dispose(this);
	}

	protected abstract void prepareUserData();
	
	
	/**
	 * Helper method for implementation details.
	 * @return the error message if any prompt that was specified as required
	 * does not have a user input value and dynamic data entry.
	 */
	private String isUserDataValid() {
		StringBuffer sb = null;
		// userInputValues, promptList and dynamicDataList are read by the same index and all have
		// the prompt count as their length. A required prompt fails if either its display value or
		// its search data is null. One message is appended for each failing prompt, with no
		// separator between them.
		for(int i=0; i<userInputValues.length; i++) {
			SearchPromptData promptData = (SearchPromptData)promptList.get(i);
			if (promptData.isRequired() &&
				(userInputValues[i] == null || dynamicDataList.get(i) == null) ) {
				if (sb == null) {
					sb = new StringBuffer();
				}
				String promptName = ResourceManager.getString(promptData.getLabel());
				sb.append(ResourceManager.formatString(SearchPromptDialog.class,
								   "MissingRequiredInputError",
								   new Object[]{promptName}));
			}
		}
		return (sb==null)?(String)null:sb.toString();
	}

	/**
	 * Stores the display value and search data for the prompt at the given index.
	 */
	protected void setPromptData(int index,
			                     String ssValue,
			                     String userValue) {
		// index must lie between 0 and the prompt count minus one, or the array store throws.
		userInputValues[index] = userValue;
		DynamicSearchData searchData =
			new DynamicSearchData(ssValue, index, true);

		dynamicDataList.set(index, searchData);
	}


	/**
	 * Closing the window counts as canceling the dialog.
	 */
	@Override
	public boolean okToClose() {
		// This sets canceled before disposing, so cancelled() returns true after the window is
		// closed.
		canceled = true;
		exitDialog();

		return true;
	}

	/**
	 * Handler for actions in the SearchPromptDialog.
	 *
	 * @param e The event generated by the user action
	 */
	public void actionPerformed(ActionEvent e) {
		Object eventSource = e.getSource();
		if (eventSource == okButton) {
			// prepareUserData runs first so the subclass can call setPromptData before the values
			// are checked.
			prepareUserData();
			String errorMessage = isUserDataValid();
			if (null == errorMessage) {
				exitDialog();
			} else {
				// After the error message is shown, the dialog stays open for correction.
				WindowUtils.showMessageDialog(this,
				                errorMessage,
				                getTitle(),
				                JOptionPane.ERROR_MESSAGE);
			}
		} else if (eventSource == cancelButton) {
			canceled = true;
			exitDialog();
		} else if (eventSource == landscapeButton) {
			selectLandscapesDialog.setVisible(true);
			if (!selectLandscapesDialog.cancelled()) {
				selectLandscapesDialog.getNewShowHideLists(new ArrayList(),
																   new ArrayList());
			}
		}
	}
}
