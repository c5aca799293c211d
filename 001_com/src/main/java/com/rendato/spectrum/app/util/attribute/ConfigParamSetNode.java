/*
 * Describes a filter condition by three names, a configuration file, an application and a
 * parameter, and carries them between fields and a config-param-set XML element. Parsing fills the
 * fields from the element's children, and toXML writes the same three child names back in the same
 * form. Equality and hashing are built from all three values. The extractor in this package reads
 * the names through the getters to build the expression that is evaluated.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An AttributeFilterNode that tests whether a configuration parameter of an
 * application's configuration file is set.
 */
public class ConfigParamSetNode implements AttributeFilterNode {
	private static final long serialVersionUID = 1L;

	private String fileName;

	private String appName;

	private String paramName;

	public ConfigParamSetNode() {}

	public ConfigParamSetNode(Element element) throws ConfigException {
		fromXML(element);
	}

	public ConfigParamSetNode(String fileName, String appName, String paramName) {
		this.fileName = fileName;
		this.appName = appName;
		this.paramName = paramName;
	}

	public ConfigParamSetNode(ConfigParamSetNode other) {
		fileName = other.getFileName();
		appName = other.getAppName();
		paramName = other.getParamName();
	}

	public Object clone() {
		return new ConfigParamSetNode(fileName, appName, paramName);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public List<Integer> getRefAttrList() {
		// The condition refers to no attribute IDs, so this always returns an empty list.
		return Collections.EMPTY_LIST;
	}

	/** Parse from XML document element. */
	protected void fromXML(Element element) throws ConfigException {
		List children = element.getChildren();
    	// Exactly three child elements are required; more or fewer fails before any field is
    	// touched.
    	if (children.size() != 3) {
    		throw new ConfigException(
			    "ConfigParamSetNode: missing parameter."
			);
    	}

    	// Fields are cleared first so values left from an earlier parse cannot satisfy the null
    	// check below.
    	fileName = null;
    	appName = null;
    	paramName = null;
    	
    	for (int i = 0; i < children.size(); i++) {
    		Element elem = (Element) children.get(i);
    		String name = elem.getName();
    		
    		// Child names other than the three known ones are ignored, and a repeated name
    		// overwrites the earlier value. For example, two app-name children and one
    		// param-name-tag pass the count check but leave fileName null, so the check below
    		// fails.
    		if (name.equals("config-file-name")) {
    			fileName = elem.getTextTrim();
    		} else if (name.equals("app-name")) {
    			appName = elem.getTextTrim();
    		} else if (name.equals("param-name-tag")) {
    			paramName = elem.getTextTrim();
    		}
    	}

    	if (fileName == null || appName == null || paramName == null) {
    		throw new ConfigException(
			    "ConfigParamSetNode: missing parameter."
			);
    	}
	}

	/**
	 * Convert to XML.  Note that the parse context will be checked first 
	 * to see if this node already has XML generated for it.
	 */
	public Element toXML(AttributeFilterParserContext pc) {
		Element element = null;
		Element child = null;

		if (pc != null) {
			// A cached element from the parse context takes precedence; a fresh one is built only
			// when the context returns null or no context is given.
			element = pc.toXMLElement(this);
		}
		if (element == null) {
			element = new Element("config-param-set");

			child = new Element("config-file-name");
			child.setText(fileName);
			element.addContent(child);

			child = new Element("app-name");
			child.setText(appName);
			element.addContent(child);

			child = new Element("param-name-tag");
			child.setText(paramName);
			element.addContent(child);
		}
		return element;
	}

	public boolean equals(Object o) {
		if (o instanceof ConfigParamSetNode) {
			ConfigParamSetNode other = (ConfigParamSetNode) o;
			return (
				fileName.equals(other.getFileName())
					&& appName.equals(other.getAppName())
		 			&& paramName.equals(other.getParamName())
			);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Combines the three hashes with multiplier 31, counting a null name as 0; for hashes 1, 2
		// and 3 the result is (1*31+2)*31+3 = 1026.
		int h = (fileName == null) ? 0 : fileName.hashCode();
		h = 31 * h + ((appName == null) ? 0 : appName.hashCode());
		h = 31 * h + ((paramName == null) ? 0 : paramName.hashCode());
		return h;
	}

	public String toString() {
		return toString("");
	}

	public String toString(String indent) {
		return (
			indent
				+ "Configuration parameter "
				+ paramName
				+ " from config file "
				+ fileName
				+ " in application "
				+ appName
		);
	}

	public String toStringDesc(String indent) {
		return toString(indent);
	}
}
