package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog for saving a search to the search tree
 */
@SuppressWarnings("rawtypes")
public class SaveSearchDialog extends DDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private static final int BORDER = 10;
	private static final int VERTICAL_GAP = 10;
	// -2.0 is a preferred-size cell, -1.0 a cell that fills the remaining space
	private static final double SIZES[][] = { { BORDER, -2.0, BORDER / 2, -1.0, BORDER },
			{ BORDER, -2.0, VERTICAL_GAP, -2.0, VERTICAL_GAP, -2.0,
					VERTICAL_GAP, -2.0, VERTICAL_GAP, -1.0, VERTICAL_GAP,
					-2.0, VERTICAL_GAP } };

	// UI stuff
	private JButton okBtn;
	private JButton cancelBtn;
	private JTextField nameField;
	private JTextField descField;
	private JComboBox privCB;
	// The search folder selection UI component.
	private SelectSearchFolderPanel saveInPanel;

	// data
	private SearchConfigManager configMgr;
	private UserSecurityManager userSec;
	private SearchTreeNode selectedTreeNode;
	private String name;
	private String description;
	private String privName;
	private boolean isFactoryPriv = false;

	/**
	 * constructor
	 * 
	 * @param parentComponent the parent component
	 * @param initialName the initial name value to display
	 * @param initialDesc the initial description value to display
	 * @param initialPriv the initial privilege value to display
	 * @param initialParent the initially selected parent folder
	 * @param appContext the application context
	 */
	public SaveSearchDialog(Component parentComponent, String initialName, String initialDesc, String initialPriv,
			SearchTreeNode initialParent, ApplicationContext appContext) {
		// init
		super(parentComponent != null ? JOptionPane.getFrameForComponent(parentComponent) : null,
				ResourceManager.getString(SaveSearchDialog.class, "title", null), true);
		// the content pane contains the save in path panel
		getContentPane().setLayout(new TableLayout(SIZES));

		// Null name and description become empty strings, so the getters never return null even
		// when the dialog is cancelled.
		if (initialName == null) {
			initialName = "";
		}
		if (initialDesc == null) {
			initialDesc = "";
		}
		this.name = initialName;
		this.description = initialDesc;
		this.privName = initialPriv;

		// If either lookup fails, the trace is printed and construction goes on with that field
		// still null.
		try {
			userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global",
					appContext);

			configMgr = (SearchConfigManager) ContextFactory.getContextObject(
					SearchConfigManager.generateContextName(appContext.getSubAppName()), "global", appContext);

		} catch (Throwable e) {
			// report it
			e.printStackTrace();
		}

		// name
		JLabel nameLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "nameLabel", null));
		nameField = new JTextField(ResourceManager.getString(this.name, null));

		// helpful text
		JHTMLLabel helpLabel = new JHTMLLabel(ResourceManager.getString(SaveSearchDialog.class, "helpLabel", null));

		// description
		JLabel descLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "descLabel", null));
		descField = new JTextField(ResourceManager.getString(this.description, null));

		// priv
		JLabel privLabel = new JLabel(ResourceManager.getString(SaveSearchDialog.class, "privLabel", null));
		// The combo box always holds initialPriv, so the OK handler reads this value back unless
		// the user picks another.
		privCB = createPrivComboBox(userSec, initialPriv);

		// the buttons
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));
		okBtn = new JButton(StandardLabels.OK);
		okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
		okBtn.addActionListener(this);
		cancelBtn = new JButton(StandardLabels.CANCEL);
		cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelBtn.addActionListener(this);
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);

		// The save in path panel
		saveInPanel = new SelectSearchFolderPanel(configMgr, appContext, initialParent,
				ResourceManager.getString(SaveSearchDialog.class, "saveInLabel", null),
				// specify whether to dim the OK/CreateFolder buttons on select or not
				false);

		// layout the pane
		Container content = getContentPane();
		// Constraints index into SIZES as column, row. Column 1 is the preferred-width label
		// column and column 3 fills the remaining width. "1, 3, 3, 3" spans columns 1 through 3 of
		// row 3.
		content.add(nameLabel, "1, 1");
		content.add(nameField, "3, 1");
		content.add(helpLabel, "1, 3, 3, 3");
		content.add(descLabel, "1, 5");
		content.add(descField, "3, 5");
		content.add(privLabel, "1, 7");
		content.add(privCB, "3, 7");
		// Row 9 is the only filling row, so the folder panel takes any extra height when the
		// dialog is resized.
		content.add(saveInPanel, "1, 9, 3, 9");
		content.add(btnPanel, "1, 11, 3, 11");

		// pack it and center
		pack();
		setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));

		// Pressing Enter in a text field acts as OK.
		getRootPane().setDefaultButton(okBtn);
	}

	/**
	 * Sets the enabled state of this component
	 * 
	 * @param aFlag true to enable, otherwise false
	 */
	public void setEnabled(boolean aFlag) {
		// route the state change down
		saveInPanel.setEnabled(aFlag);
		nameField.setEnabled(aFlag);
		descField.setEnabled(aFlag);
		// The privilege combo box follows the enabled state only for factory privileges; otherwise
		// it is left as it was.
		if (isFactoryPriv) {
			privCB.setEnabled(aFlag);
		}
	}

	// ActionListener

	/**
	 * Invoked when an action occurs
	 * 
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
		// Only OK copies the edited values. After Cancel the getters still return the constructor
		// values and selectedTreeNode stays null.
		if (e.getSource() == okBtn) {
			privName = (String) privCB.getSelectedItem();
			selectedTreeNode = saveInPanel.getSelectedSearchTreeNode();
			name = nameField.getText();
			description = descField.getText();
			// The dialog is modal, so the caller's show call returns only after this dispose, and
			// then the getters can be read.
			Disposer.dispose(this);
		} else if (e.getSource() == cancelBtn) {
			Disposer.dispose(this);
		}
	}

	/**
	 * Sets whether the priv is created by a factory or not.
	 * 
	 * @param aFlag true if created by a factory, otherwise false
	 */
	public void setIsFactoryPriv(boolean aFlag) {
		// Set this before setEnabled is called; setEnabled reads it at call time.
		isFactoryPriv = aFlag;
	}

	public SearchTreeNode getSelectedTreeNode() {
		return selectedTreeNode;
	}

	/**
	 * @return the search name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the privilege name
	 */
	public String getPrivName() {
		return privName;
	}

	/**
	 * @return the search description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Creates a combo box-of-privs, pulling data from the Application Context parameter
	 * 
	 * @param appContext the application context
	 * @param initialPriv the option to select
	 * @return the controls
	 */
	public static JComboBox createPrivComboBox(ApplicationContext appContext, String initialPriv) {
		// Returns null if the security manager cannot be looked up.
		try {
			UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
					"com.rendato.UserSecurityManager", "global", appContext);

			return createPrivComboBox(userSec, initialPriv);
		} catch (Throwable e) {
			// report it
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a combo box-of-privs, pulling data from the Security Manager parameter
	 * 
	 * @param userSec the security manager
	 * @param initialPriv the option to select
	 * @return the controls
	 */
	public static JComboBox createPrivComboBox(UserSecurityManager userSec, String initialPriv) {
		// init
		if (initialPriv == null) {
			// Null is treated as the blank entry, so it matches the "" option added below.
			initialPriv = "";
		}

		String[] allPrivs = userSec.getAllPrivileges("custom");
		List privList = new ArrayList(Arrays.asList(allPrivs));
		// The initial privilege and the blank entry are each added at most once, so they are
		// always selectable.
		if (!privList.contains(initialPriv)) {
			privList.add(initialPriv);
		}
		// add a blank priv
		if (!privList.contains("")) {
			privList.add("");
		}
		// Natural string order puts the blank entry first. Example: {"b", "a"} with initial "c"
		// gives ["", "a", "b", "c"].
		Collections.sort(privList);

		JComboBox cb = new JComboBox(privList.toArray());
		cb.setSelectedItem(initialPriv);
		return cb;
	}
}
