package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.util.common.SearchConfigBase;

/**
 * A search specification for the topo client.
 */
public class SearchConfig extends SearchConfigBase implements Cloneable {
	private static final long serialVersionUID = 1L;

	// the label tag
	protected String labelTag = null;

	// the results table configuration
	protected String tableConfig = null;

	// name of custom toolbar to replace the default
	private String customToolbar = null;

	// name of custom search dialog prompts
	private String customSearchDialog = null;

	// name of custom search action
	private String customSearchAction = null;

	// whether a custom input data panel is ready, so the search can wait for it before launching
	private boolean inputDataReady = false;

	/**
	 * Constructs a SearchConfig for the topo client from the specified label and expression
	 * 
	 * @param imposedAppName the name of the application specing the initial filters. if this is null, then the
	 *        application supplies them, otherwise the imposedAppName must exist in the results set
	 * @param searchCriteria the equivalent of a "filter": the search criteria displayed to the user
	 * @param oneShot indicates whether this search is an undeletable one-shot deal
	 */
	public SearchConfig(String imposedAppName, String searchCriteria, boolean oneShot) {
		// define "topo" as the app name
		super("topo", imposedAppName, searchCriteria, oneShot);
	}

	/**
	 * Copy constructor
	 * 
	 * @param config the config to copy
	 */
	public SearchConfig(SearchConfig config) {
		// Every topo-specific field is copied. Null stays null, and non-null strings become
		// distinct String instances.
		super(config);
		if (config.labelTag != null) {
			labelTag = new String(config.labelTag);
		}
		if (config.tableConfig != null) {
			tableConfig = new String(config.tableConfig);
		}
		if (config.customToolbar != null) {
			customToolbar = new String(config.customToolbar);
		}
		if (config.customSearchDialog != null) {
			customSearchDialog = new String(config.customSearchDialog);
		}
		if (config.customSearchAction != null) {
			customSearchAction = new String(config.customSearchAction);
		}
		// The readiness flag is carried over, so a clone of a ready config is also ready.
		inputDataReady = config.inputDataReady;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object clone() {
		// This builds a SearchConfig through the copy constructor instead of calling super.clone.
		// A subclass that does not override clone therefore gets a plain SearchConfig back.
		return new SearchConfig(this);
	}

	/**
	 * Gets the label tag
	 * 
	 * @return the label tag
	 */
	public String getLabelTag() {
		return labelTag;
	}

	/**
	 * Sets the label tag
	 * 
	 * @param aLabelTag new label tag
	 */
	public void setLabelTag(String aLabelTag) {
		labelTag = aLabelTag;
	}

	/**
	 * Gets the table configuration
	 * 
	 * @return the table configuration
	 */
	public String getTableConfig() {
		return tableConfig;
	}

	/**
	 * Sets the table config
	 * 
	 * @param aTableConfig new table configuration
	 */
	public void setTableConfig(String aTableConfig) {
		tableConfig = aTableConfig;
	}

	/**
	 * Sets a custom toolbar config name to use
	 * 
	 * @param config new custom toolbar name to use
	 */
	public void setCustomToolbar(String config) {
		customToolbar = config;
	}

	/**
	 * Gets the custom toolbar name
	 * 
	 * @return the custom toolbar name
	 */
	public String getCustomToolbar() {
		return customToolbar;
	}

	/**
	 * Sets the custom search dialog config name to use
	 * 
	 * @param config new custom search dialog name to use
	 */
	public void setCustomSearchDialog(String config) {
		customSearchDialog = config;
	}

	/**
	 * Gets the custom search dialog name
	 * 
	 * @return name of custom search dialog
	 */
	public String getCustomSearchDialog() {
		return customSearchDialog;
	}

	/**
	 * Sets the custom search action name to use
	 * 
	 * @param config new custom search action name to use
	 */
	public void setCustomSearchAction(String config) {
		customSearchAction = config;
	}

	/**
	 * Gets the custom search action name
	 * 
	 * @return the custom search action name
	 */
	public String getCustomSearchAction() {
		return customSearchAction;
	}

	/**
	 * Indicates whether this search uses a custom search dialog
	 * 
	 * @return true if this search has a custom search prompt associated
	 */
	public boolean hasCustomSearchPrompt() {
		// Any non-null name, including an empty string, counts as a custom prompt.
		return (customSearchDialog != null);
	}

	/**
	 * Indicates whether this search uses a custom variant of a search action
	 * 
	 * @return true if this search has a custom search action associated
	 */
	public boolean hasCustomSearchAction() {
		// Any non-null name, including an empty string, counts as a custom action.
		return (customSearchAction != null);
	}

	/**
	 * sets the flag tracking whether a custom inputdata panel is ready
	 * 
	 * @param isReady whether the data is ready
	 */
	public void setInputDataReady(boolean isReady) {
		inputDataReady = isReady;
	}

	/**
	 * gets whether a custom inputdata panel is ready
	 * 
	 * @return true if it is ready
	 */
	public boolean inputDataReady() {
		return inputDataReady;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Unset fields print as "null". The inputDataReady flag is not included in this output.
		buf.append("SearchConfig:\n");
		buf.append(super.toString());

		// topo specific elements
		buf.append("\ntable config = ");
		buf.append(tableConfig);
		buf.append("\ncustom tool bar = ");
		buf.append(customToolbar);
		buf.append("\ncustom search dialog = ");
		buf.append(customSearchDialog);
		buf.append("\ncustom search action = ");
		buf.append(customSearchAction);
		buf.append("\nlabel tag = ");
		buf.append(labelTag);

		buf.append("\n");

		return buf.toString();
	}
}
