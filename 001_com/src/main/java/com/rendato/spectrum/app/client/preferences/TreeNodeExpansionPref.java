package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 *  This class handles manipulating the saved preferences associated with user
 *  actions for expanding nodes in the user interface.
 */
public class TreeNodeExpansionPref implements XmlValueObject {
    /**
     * Element names read by fromXml and written by toXml, e.g.
     * <pf><check>true</check><limit-val>250</limit-val></pf>.
     */
    private static final String ROOT_TAG = "pf"; // name of the root element
    private static final String CHECK_TAG = "check"; // name of the child element
    private static final String CHECK_LABEL = "check-label"; // name of the child element
    private static final String LIMIT_LABEL = "limit-label"; // name of the child element
    private static final String LIMIT_VAL = "limit-val"; // name of the child element

    /**
     * Resource keys, not display text. Editors resolve them through ResourceManager when no label
     * key was loaded.
     */
    private static String DEFAULT_CHECK_LABEL =
            "com.rendato.spectrum.app.client.preferences.TreeNodeExpansionPref.check.label";
    private static String DEFAULT_LIMIT_LABEL =
            "com.rendato.spectrum.app.client.preferences.TreeNodeExpansionPref.limit.label";
    /**
     * Used when limit-val is missing or not an integer.
     */
    private static int DEFAULT_CHILD_COUNT_LIMIT = 250;

    // warning check box value
    private boolean warningInExpansion;
    // largest number of children in a node that
    // could be expanded without warning
    private int childCountLimit;
    // localized label for limit spinner preference
    private String limitLabel;
    // localized label for check box preference
    private String checkLabel;

    /**
    * Bean constructor
    */
    public TreeNodeExpansionPref() {
        // set the default warning check box selection to true
        // (when selected, the warning will be given to user
        // on large node expansions)
        warningInExpansion = true;
        // Null labels fall back to the default keys in the getters and are left out of toXml.
        // childCountLimit stays 0 until it is set or loaded.
        limitLabel = null;
        checkLabel = null;
    }

    // copy constructor
    public TreeNodeExpansionPref(TreeNodeExpansionPref other) {
        this.warningInExpansion = other.doWarningInExpansion();
        this.childCountLimit = other.getChildCountLimit();
        // Copies the raw label fields, not the getter results, so a copy writes the same XML as
        // the original.
        this.limitLabel = other.limitLabel;
        this.checkLabel = other.checkLabel;
    }

    public boolean doWarningInExpansion() {
        return warningInExpansion;
    }

    public int getChildCountLimit() {
        return childCountLimit;
    }

    public String getLimitLabel() {
        return limitLabel != null ? limitLabel : DEFAULT_LIMIT_LABEL;
    }

    public String getCheckLabel() {
        return checkLabel != null ? checkLabel : DEFAULT_CHECK_LABEL;
    }

    public void setWarningInExpansion(boolean v) {
        warningInExpansion = v;
    }

    public void setChlidCountLimit(int v) {
        childCountLimit = v;
    }

    @Override
    public void fromXml(Element element) {
        String val;
        String check = element.getChildTextNormalize(CHECK_TAG);
        // Only "false", in any case, clears the flag; any other text keeps the current value.
        if ("false".equalsIgnoreCase(check))
            warningInExpansion = false;

        //get the limit check box label
        limitLabel = element.getChildTextNormalize(LIMIT_LABEL);

        //get the check label
        checkLabel = element.getChildTextNormalize(CHECK_LABEL);

        //get spinner limit value preference
        val = element.getChildTextNormalize(LIMIT_VAL);
        try {
            // A missing element also lands in the catch, because Integer.parseInt(null) throws
            // NumberFormatException.
            childCountLimit = Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            childCountLimit = DEFAULT_CHILD_COUNT_LIMIT;
        }
    }

    @Override
    public Element toXml() {
        Element root = new Element(ROOT_TAG);
        Element e = new Element(CHECK_TAG);
        e.setText(Boolean.toString(warningInExpansion));
        root.addContent(e);

        //  Add the check box label if it is not null
        if (checkLabel != null) {
            e = new Element(CHECK_LABEL);
            e.setText(checkLabel);
            root.addContent(e);
        }

        //  Add the spinner limit label if it is not null
        if (limitLabel != null) {
            e = new Element(LIMIT_LABEL);
            e.setText(limitLabel);
            root.addContent(e);
        }

        //  Add the spinner value!
        e = new Element(LIMIT_VAL);
        e.setText(Integer.toString(childCountLimit));
        root.addContent(e);

        return root;
    }

    /**
     * Any parse error is printed and swallowed, and the object keeps its previous values.
     */
    public void fromString(String xmlStr) {
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            saxBuilder.setValidation(false);
            // do not resolve external entities or DTDs
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = saxBuilder.build(new InputSource(new StringReader(xmlStr)));
            fromXml(doc.getRootElement());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
