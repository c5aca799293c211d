/*
 * Describes a privilege condition by privilege name, optional scope, and either a specific access
 * or any access, and carries it between fields and a has-privilege XML element. Parsing reads
 * child elements in the element's own namespace and requires only the name. toXML writes the name
 * and scope, then any-access or access. The extractor in this package hands the whole node, with
 * the application context, to the expression it builds. getRefAttrList reports the security string
 * attribute as the one the condition depends on.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An AttributeFilterNode that matches Access privileges for a particular
 * access, or if the user has any access.
 */
public class HasPrivilegeNode implements AttributeFilterNode {
	private static final long serialVersionUID = 1L;

	private String privName;

	private String privScope;

	private String access;

	/**
	 * Set when an any-access child is present; in XML output it takes the place of the access
	 * value.
	 */
	private boolean anyAccess;

	public HasPrivilegeNode() {
	}

	public HasPrivilegeNode(Element element) throws ConfigException {
		fromXML(element);
	}

	public HasPrivilegeNode(
		String privName,
		String privScope,
		boolean anyAccess,
		String access
	) {
		this.privName = privName;
		this.privScope = privScope;
		this.anyAccess = anyAccess;
		this.access = access;
	}

	public HasPrivilegeNode(HasPrivilegeNode other) {
		this.privName = other.privName;
		this.privScope = other.privScope;
		this.anyAccess = other.anyAccess;
		this.access = other.access;
	}

	public Object clone() {
		return new HasPrivilegeNode(this);
	}

	public String getPrivName() {
		return privName;
	}

	public String getPrivScope() {
		return privScope;
	}

	public boolean getAnyAccess() {
		return anyAccess;
	}

	public String getAccess() {
		return access;
	}

	public void setPrivName(String privName) {
		this.privName = privName;
	}

	public void setPrivScope(String privScope) {
		this.privScope = privScope;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public void setAnyAccess(boolean b) {
		anyAccess = b;
	}

	public List<Integer> getRefAttrList() {
		// The only attribute this condition refers to is AttributeID.SECURITY_STRING.
		return Collections.singletonList(new Integer(AttributeID.SECURITY_STRING));
	}

	protected void fromXML(Element element) throws ConfigException {
		// An absent child gives null, and present text is whitespace-normalized, as
		// getChildTextNormalize does in JDOM.
		privName =
			element.getChildTextNormalize("name", element.getNamespace());
		privScope =
			element.getChildTextNormalize("scope", element.getNamespace());
		access =
			element.getChildTextNormalize("access", element.getNamespace());
		// Only presence matters; any text inside any-access is ignored.
		anyAccess =
			(element.getChild("any-access", element.getNamespace()) != null);
		// Name is the one required child; scope and access may stay null.
		if (privName == null) {
			throw new ConfigException(
				"HasPrivilegeNode: privilege name not specified."
			);
		}
	}

	/**
	 * Convert to XML.  Note that the parse context will be checked first 
	 * to see if this node already has XML generated for it.
	 */
	public Element toXML(AttributeFilterParserContext pc) {
		Element element = null;
		if (pc != null) {
			element = pc.toXMLElement(this);
		}
		if (element == null) {
			element = new Element("has-privilege");
			Element e = new Element("name");
			e.setText(privName);
			element.addContent(e);

			e = new Element("scope");
			e.setText(privScope);
			element.addContent(e);

			// When anyAccess is set, access is not written, so a node holding both loses its
			// access value on a round trip through XML.
			if (anyAccess) {
				element.addContent(new Element("any-access"));
			} else if (access != null) {
				e = new Element("access");
				e.setText(access);
				element.addContent(e);
			}
		}
		return element;
	}

	public boolean equals(Object o) {
		if (o instanceof HasPrivilegeNode) {
			HasPrivilegeNode other = (HasPrivilegeNode) o;
			// Scope and access each count as equal when both are null, and anyAccess must match as
			// well.
			return(
				privName.equals(other.privName) &&
					(privScope == null ? other.privScope == null : privScope.equals(other.privScope)) &&
					(
						(anyAccess == other.anyAccess)
						&& (
								(access == null && other.access == null) ||
								(
									access != null && other.access != null &&
										access.equals(other.access)
								)
						  )
					)
			);
		} else {
			return false;
		}
	}

	public String toString() {
		return toString("");
	}

	public String toString(String indent) {
		return indent + "has-privilege" + " " + privName + "@" + privScope;
	}

	public String toStringDesc(String indent) {
		return toString(indent);
	}
}
