/*
 * Builds a privilege description from a JDOM element, together with a scope and a license set
 * supplied by the caller. The element's name gives the privilege name, and "scope.name" forms its
 * unique ID. The child elements "label", "desc" and "group" supply the display texts and the
 * group, each with a fallback when the child is absent. A child named "implies-children" sets a
 * flag, and the element's "type" attribute gives the type. The four-argument constructor runs the
 * three-argument one first and can then replace the group it derived.
 */
package com.rendato.spectrum.app.util.security;

import com.rendato.util.ArrayUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

/**
 * A security privilege read from an XML element.
 */
public class Privilege implements Serializable {

    private static final long serialVersionUID = 1;

    private String name = null;

    private String scope = null;

    private String type = null;
    
    private String uniqueID = null;

    private boolean impliesChildren = false;

    private String group = null;

    /**
     * The strings for the GUI
     */
    private String label = null;

    private String description = null;

    /**
     * Determines in which license modes this privilege is included in the security
     * model.
     */
    private Set licenses = null;

    public static final String LABEL_ATTRIBUTE = "label";

    public static final String DESC_ATTRIBUTE = "desc";

    public static final String GROUP_ATTRIBUTE = "group";

    private static final String SCOPE_ATTRIBUTE = "scope";

    private static final String TYPE_ATTRIBUTE = "type";

    public static final String IMPLIES_ATTRIBUTE = "implies-children";

    public static final String TOP_LEVEL = "privs";

    public static final String DEFAULT_LICENSE = "Operator";

    public Privilege(Element e, String scope, Set licenses, String overrideGroup) {
        this(e, scope, licenses);
        // The delegated constructor never leaves group null, so only overrideGroup decides; scope
        // "app" with override "tools" gives "app.tools", replacing even the "privs" default.
        if (group != null && overrideGroup != null) {
            this.group = scope + "." + overrideGroup;
        }
    }

    public Privilege(Element e, String scope, Set licenses) {
        this.name = e.getName();
        this.scope = scope;
        // Element "edit" in scope "app" yields the ID "app.edit".
        this.uniqueID = scope + "." + this.name;

        // A null set becomes a new set holding only "Operator"; otherwise the caller's set is
        // stored by reference, so later changes to it show through getLicenses.
        if (licenses == null) {
            this.licenses = new HashSet();
            this.licenses.add(DEFAULT_LICENSE);
        } else {
            this.licenses = licenses;
        }
        // getChildText returns null when no such child exists, so the label then falls back to the
        // element name.
        String value = e.getChildText(LABEL_ATTRIBUTE);
        if (value == null) {
            this.label = name;
        } else {
            this.label = value;
        }
        value = e.getChildText(DESC_ATTRIBUTE);
        if (value == null) {
            // With neither a desc nor a label child, element "edit" gets the description
            // "edit.desc".
            this.description = label + ".desc";
        } else {
            this.description = value;
        }
        // Only the child's presence counts; its content is ignored.
        Element child = e.getChild(IMPLIES_ATTRIBUTE);
        if (child != null) {
            this.impliesChildren = true;
        }
        value = e.getChildText(GROUP_ATTRIBUTE);
        if (value == null) {
            // Without a group child the group is the bare "privs", with no scope prefix.
            this.group = TOP_LEVEL;
        } else {
            // The group child's own scope attribute outranks the privilege's scope: <group
            // scope="core">tools</group> gives "core.tools", and without that attribute scope
            // "app" gives "app.tools".
            String s = e.getChild(GROUP_ATTRIBUTE).getAttributeValue(SCOPE_ATTRIBUTE);
            if (s == null) {
                s = scope;
            }
            this.group = s + "." + value;
        }
        // The type stays null when the element has no type attribute.
        this.type = e.getAttributeValue(TYPE_ATTRIBUTE);
    }

    public Set getLicenses() {
        return this.licenses;
    }

    public String getName() {
        return this.name;
    }
    
    public String getUniqueID() {
        return this.uniqueID;
    }

    public boolean getImpliesChildren() {
        return this.impliesChildren;
    }

    public String getScope() {
        return this.scope;
    }

    public String getType() {
        return this.type;
    }

    public String getGroup() {
        return this.group;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Privilege:");
        buf.append("\nname = ");
        buf.append(this.name);
        buf.append("\nscope = ");
        buf.append(this.scope);
        buf.append("\nuniqueID = ");
        buf.append(this.uniqueID);
        buf.append("\nlabel tag = ");
        buf.append(this.label);
        buf.append("\ndesc tag = ");
        buf.append(this.description);
        buf.append("\ngroup tag = ");
        buf.append(this.group);
        buf.append("\nlicenses = ");
        buf.append(ArrayUtils.toString(this.licenses));
        buf.append("\ntype = ");
        buf.append(this.type);
        buf.append("\nimplies = ");
        buf.append(this.impliesChildren);
        buf.append("\n");
        return buf.toString();
    }

}
