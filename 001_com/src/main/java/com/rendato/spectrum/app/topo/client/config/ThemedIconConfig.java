package com.rendato.spectrum.app.topo.client.config;

import com.rendato.spectrum.app.swing.config.CellIconConfig;
import com.rendato.spectrum.app.swing.config.SwingConfigHelper;
import com.rendato.spectrum.app.topo.client.topology.config.TopologyIconConfig;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The ThemedIconConfig contains the topology object's on-page icon config and off-page icon config,
 *   as well as the name of the icon-registry to use when looking up the icon image.
 */
public class ThemedIconConfig extends AbstractBaseConfig implements ReferenceConfig {

	/**
	 * The name of the icon-registry to use when looking up the topology object's icon.
	 */
	private String regID;

	/**
	 * The name of the theme.
	 */
	private String theme;

	/**
	 * Is this theme the default for all objects?
	 */
	private boolean isDefaultTheme = false;

	/**
	 * The name of the sub app where all nested references should be searched for.
	 */
	private String imposedSubAppName;

	/**
	 * The on-page Icon Config.
	 */
	private TopologyIconConfig onPageTopoConfig;
	/**
	 * Lazy loading: the element is kept until a loading getter parses it. A non-null config with a
	 * null element means it was parsed or set directly.
	 */
	private Element onPageTopoConfigElem; // Element that will need to be converted to a config when needed

	/**
	 * The off-page Icon Config.
	 */
	private TopologyIconConfig offPageTopoConfig;
	private Element offPageTopoConfigElem; // Element that will need to be converted to a config when needed

	/**
	 * The detail-table Icon Config.
	 */
	private CellIconConfig cellIconConfig;
	private Element cellIconConfigElem; // Element that will need to be converted to a config when needed

	// end fields ------------------------------------------------------

	/**
	 * Default constructor
	 */
	public ThemedIconConfig() {
		regID = null;
		theme = "OneClick";
		imposedSubAppName = null;
		onPageTopoConfig = null;
		onPageTopoConfigElem = null;
		offPageTopoConfig = null;
		offPageTopoConfigElem = null;
		cellIconConfig = null;
		cellIconConfigElem = null;
	}

	/**
	 * Alternative constructor using config references.
	 */
	ThemedIconConfig(
			String onPageFile,
			String offPageFile,
			String cellFile,
			ParseContext parseContext,
			RefConfigFactory refConfigFactory,
			String imposedSubAppName) {
		this.imposedSubAppName = imposedSubAppName;
		// Both references are fetched in one call when both are given. Either slot coming back
		// null is retried singly below.
		if (onPageFile != null && offPageFile != null) {
			ReferenceConfig[] configs = refConfigFactory.getReferencedObjects(
					new String[] { onPageFile, offPageFile },
					parseContext,
					new Class[] { TopologyIconConfig.class, TopologyIconConfig.class },
					new String[] { imposedSubAppName, imposedSubAppName });
			onPageTopoConfig = (TopologyIconConfig) configs[0];
			offPageTopoConfig = (TopologyIconConfig) configs[1];
		}
		// Single fetches cover a missing partner file or a slot the paired call left null. A
		// ConfigException is logged and the field stays null.
		if (onPageTopoConfig == null && onPageFile != null) {
			try {
				onPageTopoConfig = (TopologyIconConfig) refConfigFactory.getReferencedObject(
						onPageFile,
						parseContext,
						TopologyIconConfig.class,
						imposedSubAppName);
			} catch (ConfigException e) {
				ErrorLog.logException(
						ThemedIconConfig.class,
						"RETRIEVE_ON_PAGE",
						new Object[] { onPageFile, parseContext.getClass(), imposedSubAppName },
						e,
						true);
			}
		}
		if (offPageTopoConfig == null && offPageFile != null) {
			try {
				offPageTopoConfig = (TopologyIconConfig) refConfigFactory.getReferencedObject(
						offPageFile,
						parseContext,
						TopologyIconConfig.class,
						imposedSubAppName);
			} catch (ConfigException e) {
				ErrorLog.logException(
						ThemedIconConfig.class,
						"RETRIEVE_OFF_PAGE",
						new Object[] { offPageFile, parseContext.getClass(), imposedSubAppName },
						e,
						true);
			}
		}
		if (cellFile != null) {
			try {
				cellIconConfig = (CellIconConfig) refConfigFactory.getReferencedObject(
						cellFile,
						parseContext,
						CellIconConfig.class,
						imposedSubAppName);
			} catch (ConfigException e) {
				ErrorLog.logException(
						ThemedIconConfig.class,
						"RETRIEVE_CELL_CONFIG",
						new Object[] { cellFile, parseContext.getClass(), imposedSubAppName },
						e,
						true);
			}
		}
	}

	/**
	 * Copy constructor.
	 */
	protected ThemedIconConfig(ThemedIconConfig other) {
		super(other);
		regID = other.regID;
		theme = other.theme;
		isDefaultTheme = other.isDefaultTheme;
		imposedSubAppName = other.imposedSubAppName;

		// References are copied, not the objects. The copy shares nested configs and elements with
		// the original, and loading through the copy does not fill in the original's fields.
		onPageTopoConfig = other.onPageTopoConfig;
		onPageTopoConfigElem = other.onPageTopoConfigElem;
		offPageTopoConfig = other.offPageTopoConfig;
		offPageTopoConfigElem = other.offPageTopoConfigElem;
		cellIconConfig = other.cellIconConfig;
		cellIconConfigElem = other.cellIconConfigElem;

	}

	/**
	 * Returns a copy of this IconConfig object
	 * @return a copy of this IconConfig object
	 */
	@Override
	public Object clone() {
		return new ThemedIconConfig(this);
	}

	/**
	 * Updates this ThemedIconConfig from the configuration element passed in.
	 * @param element the configuration data
	 * @param parseContext context of the parsing environment
	 * @param refConfigFactory configFactory to use when loading nested externally defined configs
	 */
	@Override
	public void updateFromXML(
			Element element,
			ParseContext parseContext,
			RefConfigFactory refConfigFactory,
			String imposedSubAppName)
			throws ConfigException {
		// The existing name is kept when the element has no id attribute.
		String elem_name = element.getAttributeValue("id");
		if (elem_name != null)
			name = elem_name;

		// Kept so lazy parsing later resolves nested references in this sub app.
		this.imposedSubAppName = imposedSubAppName;
		Iterator children = element.getChildren().iterator();
		while (children.hasNext()) {
			Element child = (Element) children.next();
			String childName = child.getName();
			// Both tag names set the same registry ID, and the later child wins.
			if ("icon-reg-id".equals(childName) || "reg-id".equals(childName))
				regID = child.getTextNormalize();

			else if ("theme".equals(childName))
				theme = child.getTextNormalize();

			else if ("default".equals(childName)) {
				String isDefaultStr = child.getTextNormalize();
				// Only a case-insensitive "true" sets the flag. Other text never clears it, even
				// across repeated updateFromXML calls.
				if (isDefaultStr != null && isDefaultStr.equalsIgnoreCase("true")) {
					isDefaultTheme = true;
				}
			} else if ("on-page".equals(childName)) {
				// A later on-page child replaces an earlier one. It also drops any config already
				// built, so the next loading getter parses the new element.
				onPageTopoConfigElem = child;
				onPageTopoConfig = null;
			} else if ("off-page".equals(childName)) {
				offPageTopoConfigElem = child;
				offPageTopoConfig = null;
			} else if (childName != null && childName.endsWith("-cellicon")) {
				cellIconConfigElem = child;
				cellIconConfig = null;
			} else if (debugOn()) {
				log("ThemedIconConfig.updateFromXML: Unknown tag: \"" + childName + "\"");
			}
		}
	}

	/**
	 * Gets the name of the icon-registry to use when looking up the topology object's icon.
	 * @return the name of the icon-registry to use when looking up the topology object's icon.
	 */
	public String getRegID() {
		return regID;
	}

	/**
	 * Gets the name of the theme of this icon-image.
	 * @return the name of the theme of this icon-image.
	 */
	public String getTheme() {
		return theme;
	}

	/**
	 * Is this theme the default for all objects?
	 * @return whether this theme is the default.
	 */
	public boolean isDefaultTheme() {
		return isDefaultTheme;
	}

	/**
	 * Returns the on-page TopologyIconConfig, loading it if necessary.
	 */
	public TopologyIconConfig getOnPageTopologyIconConfig(RefConfigFactory refConfigFactory, ParseContext parseContext) {
		if (onPageTopoConfig == null) {
			if (onPageTopoConfigElem != null) {
				try {
					onPageTopoConfig = (TopologyIconConfig) refConfigFactory.getConfigObject(
							onPageTopoConfigElem,
							parseContext,
							TopologyIconConfig.class,
							imposedSubAppName);
					// The element is cleared only on success. On a ConfigException it stays, so
					// the next call tries to parse it again.
					onPageTopoConfigElem = null; // null so that we don't try and load this again.
				} catch (ConfigException e) {
					ErrorLog.logException(
							ThemedIconConfig.class,
							"RETRIEVE_ON_PAGE",
							new Object[] { onPageTopoConfigElem, parseContext.getClass(), imposedSubAppName },
							e,
							true);
				}
			}
			// When nothing could be loaded, this falls back to the default icon config's value.
			// The != this check stops the default from recursing into itself. The fallback is
			// stored in the field, so later calls return it without asking the default again.
			if ((onPageTopoConfig == null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != this)) {
				onPageTopoConfig = IconConfigFactory.DEFAULT_ICON_CONFIG.getOnPageTopologyIconConfig(
						refConfigFactory,
						parseContext);
			}
		}
		return onPageTopoConfig;
	}

	/**
	 * Returns the on-page TopologyIconConfig, without loading it if necessary.
	 */
	public TopologyIconConfig getOnPageTopologyIconConfig() {
		// Returns null until a loading getter or the setter has run.
		return onPageTopoConfig;
	}

	public void setOnPageTopologyIconConfig(TopologyIconConfig ic) {
		onPageTopoConfig = ic;
	}

	/**
	 * Returns the off-page TopologyIconConfig, without loading it if necessary.
	 */
	public TopologyIconConfig getOffPageTopologyIconConfig() {
		return offPageTopoConfig;
	}

	public void setOffPageTopologyIconConfig(TopologyIconConfig ic) {
		offPageTopoConfig = ic;
	}

	/**
	 * Returns the cell (table) icon's CellIconConfig, without loading it if necessary.
	 */
	public CellIconConfig getCellIconConfig() {
		return cellIconConfig;
	}

	public void setCellIconConfig(CellIconConfig ic) {
		cellIconConfig = ic;
	}

	public String getOnPageTopologyIconConfigName() {
		// The name comes from the element's idref attribute. A successful load clears the on-page
		// element, so afterwards this returns null; read it before loading.
		return (onPageTopoConfigElem != null) ? onPageTopoConfigElem.getAttributeValue("idref") : null;
	}

	public String getOffPageTopologyIconConfigName() {
		// Same as the on-page name: this returns null once a successful load has cleared the
		// off-page element.
		return (offPageTopoConfigElem != null) ? offPageTopoConfigElem.getAttributeValue("idref") : null;
	}

	public String getCellIconConfigName() {
		return (cellIconConfigElem != null) ? cellIconConfigElem.getAttributeValue("idref") : null;
	}

	public Class getCellIconConfigClass() {
		return (cellIconConfigElem != null) ? SwingConfigHelper.getCellIconConfigClass(cellIconConfigElem) : null;
	}

	/**
	 * Returns the off-page TopologyIconConfig, loading it if necessary.
	 */
	public TopologyIconConfig getOffPageTopologyIconConfig(RefConfigFactory refConfigFactory, ParseContext parseContext) {
		if (offPageTopoConfig == null) {
			if (offPageTopoConfigElem != null) {
				try {
					offPageTopoConfig = (TopologyIconConfig) refConfigFactory.getConfigObject(
							offPageTopoConfigElem,
							parseContext,
							TopologyIconConfig.class,
							imposedSubAppName);
					offPageTopoConfigElem = null; // null so that we don't try and load this again.
				} catch (ConfigException e) {
					ErrorLog.logException(
							ThemedIconConfig.class,
							"RETRIEVE_OFF_PAGE",
							new Object[] { offPageTopoConfigElem, parseContext.getClass(), imposedSubAppName },
							e,
							true);
				}
			}
			if ((offPageTopoConfig == null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != this)) {
				offPageTopoConfig = IconConfigFactory.DEFAULT_ICON_CONFIG.getOffPageTopologyIconConfig(
						refConfigFactory,
						parseContext);
			}
		}
		return offPageTopoConfig;
	}

	/**
	 * Returns the cell (table) icon's CellIconConfig, loading it if necessary.
	 */
	public CellIconConfig getCellIconConfig(RefConfigFactory refConfigFactory, ParseContext parseContext) {
		if (cellIconConfig == null) {
			// The element is not cleared after parsing, but a non-null cellIconConfig skips this
			// branch on later calls.
			if (cellIconConfigElem != null) {
				try {
					cellIconConfig =
							SwingConfigHelper.parseCellIconConfig(
									cellIconConfigElem,
									parseContext,
									refConfigFactory,
									imposedSubAppName);
				} catch (ConfigException e) {
					ErrorLog.logException(
							ThemedIconConfig.class,
							"RETRIEVE_CELL_CONFIG",
							new Object[] { cellIconConfigElem, parseContext.getClass(), imposedSubAppName },
							e,
							true);
				}
			}
			if ((cellIconConfig == null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != null)
					&& (IconConfigFactory.DEFAULT_ICON_CONFIG != this)) {
				cellIconConfig = IconConfigFactory.DEFAULT_ICON_CONFIG.getCellIconConfig(refConfigFactory, parseContext);
			}
		}
		return cellIconConfig;
	}

	/**
	 * getImposedSubAppName
	 * Returns the context name that this config participates in. It should be used when 
	 *  creating nested objects of this config.
	 * @return imposedSubAppName  -- name of the context this config constructed in
	 */
	public String getImposedSubAppName() {
		return imposedSubAppName;
	}
}
