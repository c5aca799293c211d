package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides a JComboBox that allows the user to choose a predefined search and a button to launch the search that's
 * selected in the JComboBox.
 */
public class SearchComboBoxPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The JLabel that tells the user what to do with the JComboBox
	 */
	private JLabel comboBoxLabel;
	/**
	 * The JComboBox to hold the searches the user created
	 */
	private JComboBox searchComboBox;
	/**
	 * The JButton to actually run the search
	 */
	private JToolBarButton findButton;

	/**
	 * The main image for the Find button
	 */
	public static Icon FIND_ICON = ImageMap.getImage("com/rendato/spectrum/app/images/search.png");
	/**
	 * The disabled image for the Find button
	 */
	public static Icon FIND_DISABLED_ICON = ImageMap.getImage("com/rendato/spectrum/app/images/searchDisabled.png");
	/**
	 * The rollover image for the Find button
	 */
	public static Icon FIND_ROLLOVER_ICON = ImageMap.getImage("com/rendato/spectrum/app/images/searchRollover.png");

	/**
	 * The configuration manager that manages the configuration of this JComboBox state
	 */
	private SearchConfigManager configManager = null;
	/**
	 * This is the list of searches that is stored in the search JComboBox
	 */
	private ArrayList searchList = new ArrayList();

	/**
	 * This is the searchNode that the user currently has highlighted in the JComboBox
	 */
	private SearchTreeNode currentSearchNode = null;
	/**
	 * This class controls what happens when the searches the user created are executed.
	 */
	private DefaultSearchListener searchListener = null;

	public SearchComboBoxPanel(ApplicationContext context, SearchResultsTablePanel resultsTable) {
		// The label text is used as a resource key at translation time.
		this(context, resultsTable, "Search using:");
	}

	public SearchComboBoxPanel(ApplicationContext context, SearchResultsTablePanel resultsTable, String labelText) {
		searchListener = new DefaultSearchListener(context, resultsTable);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		try {
			configManager = (SearchConfigManager) ContextFactory.getContextObject(
					SearchConfigManager.generateContextName(context.getSubAppName()), "global", context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the config manager lookup failed, the panel stays empty and searchComboBox and
		// findButton remain null.
		if (configManager != null) {
			// Translate the label using the resource manager
			String labelStr = ResourceManager.getString(labelText, null);
			comboBoxLabel = new JLabel(labelStr);
			add(comboBoxLabel);
			populateSearchList();
			// The search list is a snapshot taken at construction. Searches added to the tree
			// later do not appear here.
			searchComboBox = new JComboBox(searchList.toArray());
			add(searchComboBox);
			// The combo box already selected its first item when it was built, before this
			// listener was attached, so no event fired. Find is enabled below from that initial
			// selection.
			searchComboBox.addActionListener(this);
			findButton = new JToolBarButton("Find", FIND_ICON, FIND_ROLLOVER_ICON, FIND_DISABLED_ICON,
					ResourceManager.getString("com.rendato.spectrum.app.topo.client.search.runsearch_tooltip"));
			findButton.setEnabled(searchComboBox.getSelectedIndex() > -1);
			add(findButton);
			findButton.addActionListener(this);
		}
	}

	public DefaultSearchListener getSearchListener() {
		return searchListener;
	}

	public void setSearchResultsToolBar(SearchResultsToolBar toolBar) {
		searchListener.setResultsToolBar(toolBar);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == searchComboBox) {
			// An index of -1 means nothing is selected, so Find is disabled.
			findButton.setEnabled(searchComboBox.getSelectedIndex() > -1);
		} else {
			// the user pressed the search button to launch the search
			currentSearchNode = (SearchTreeNode) searchComboBox.getSelectedItem();
			searchListener.launchSearch(currentSearchNode);
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * This method gathers all the searches that may be stored in the configuration file and adds them to the
	 * searchList. The searchList will be passed to the JComboBox by the constructor.
	 */
	private void populateSearchList() {
		SearchTreeNode root = (SearchTreeNode) configManager.getRoot();
		findSearchNodes(root);
	}

	/**
	 * This method recurses down the tree looking for search leaves. When it finds a leaf it adds it to the searchList
	 * so it can be stored in the JComboBox.
	 * 
	 * @param node the node where to start looking for searches
	 */
	private void findSearchNodes(SearchTreeNode node) {
		// Depth-first in child order. Only children are examined, so the root itself is never
		// listed, even if it is a leaf.
		for (int i = 0; i < node.getChildCount(); i++) {
			SearchTreeNode childNode = (SearchTreeNode) node.getChildAt(i);
			if (childNode.isLeaf()) {
				searchList.add(childNode);
			} else {
				findSearchNodes(childNode);
			}
		}
	}
}
