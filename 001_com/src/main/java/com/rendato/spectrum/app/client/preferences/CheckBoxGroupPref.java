/*
 * Holds an ordered group of named check items, each with a label, an icon and a true/false state,
 * and converts it to and from XML. Items live both in a list, which gives the index order used by
 * the getters, and in a map keyed by name, and both refer to the same CheckItem objects, so a
 * state change made by index is also seen by a lookup by name. fromString parses text into a JDOM
 * tree and hands the root to fromXml; toXml writes the reverse form.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class CheckBoxGroupPref implements XmlValueObject {

    private static final String ROOT_TAG = "checks";
    private static final String CHECK_ITEM_TAG = "item";
    private static final String NAME = "name";
    private static final String LABEL = "label";
    private static final String ICON = "icon";
    private static final String VALUE = "val";
    /**
     * Index order of the items, matching the order of item elements read by fromXml.
     */
    private ArrayList checkItems = new ArrayList();
    /**
     * Same items keyed by name; a repeated name keeps only the last item here while the list keeps
     * both.
     */
    private HashMap checkItemMap = new HashMap();

    /**
     * One check item; equality and hash code depend only on the name, so two items with the same
     * name count as equal whatever their state.
     */
    static public class CheckItem implements Cloneable {

        public String name;
        public String label;
        public String icon;
        public boolean val;

        public CheckItem(String n, String l, String ic, String strVal) {
            boolean v;
            // Only the text "true", in any letter case, gives a checked item; any other text gives
            // false.
            if (strVal.equalsIgnoreCase("true")) {
                v = true;
            } else {
                v = false;
            }
            setValues(n, l, ic, v);
        }

        public CheckItem(String n, String l, String ic, boolean v) {
            setValues(n, l, ic, v);
        }

        private void setValues(String n, String l, String ic, boolean v) {
            this.name = n;
            this.label = l;
            this.icon = ic;
            this.val = v;
        }

        public int hashCode() {
            return name.hashCode();
        }

        public boolean equals(Object o) {
            CheckItem other = (CheckItem) o;
            return name.equals(other.name);
        }

        public String toString() {
            return name;
        }
    }

    public CheckBoxGroupPref() {
    }

    /**
     * Copies by building new CheckItem objects, so changing a state in the copy leaves the other
     * group's items unchanged.
     */
    public CheckBoxGroupPref(CheckBoxGroupPref other) {
        for (int i = 0; i < other.size(); i++) {
            CheckItem ci = new CheckItem(
                    other.getName(i),
                    other.getLabel(i),
                    other.getIcon(i),
                    other.isChecked(i));

            checkItems.add(ci);
            checkItemMap.put(ci.name, ci);
        }
    }

    /**
     * An index outside 0 to size minus 1 is ignored without error.
     */
    public void setCheckItemState(int i, boolean val) {
        if ((i >= 0) && (i < checkItems.size())) {
            CheckItem ci = (CheckItem) checkItems.get(i);
            ci.val = val;
        }
    }

    public int size() {
        return (checkItems != null) ? checkItems.size() : 0;
    }

    public String getName(int i) {
        String itemName = null;
        // Out-of-range indexes give null here, in getLabel and getIcon, and false in isChecked.
        if ((i >= 0) && (i < checkItems.size())) {
            CheckItem ci = (CheckItem) checkItems.get(i);
            itemName = ci.name;
        }
        return itemName;
    }

    public String getLabel(int i) {
        String itemLabel = null;
        if ((i >= 0) && (i < checkItems.size())) {
            CheckItem ci = (CheckItem) checkItems.get(i);
            itemLabel = ci.label;
        }
        return itemLabel;
    }

    public String getIcon(int i) {
        String itemIcon = null;
        if ((i >= 0) && (i < checkItems.size())) {
            CheckItem ci = (CheckItem) checkItems.get(i);
            itemIcon = ci.icon;
        }
        return itemIcon;
    }

    public boolean isChecked(int i) {
        boolean checked = false;
        if ((i >= 0) && (i < checkItems.size())) {
            CheckItem ci = (CheckItem) checkItems.get(i);
            checked = ci.val;
        }
        return checked;
    }

    public boolean isChecked(String name) {
        boolean checked = false;
        // An unknown name gives false, the same as an unchecked item.
        CheckItem ci = (CheckItem) checkItemMap.get(name);
        if (ci != null) {
            checked = ci.val;
        }
        return checked;
    }

    public void fromXml(Element element) {

        // Items are appended to those already held, so reading into a non-empty group adds to it
        // rather than replacing it.
        List list = element.getChildren(CHECK_ITEM_TAG);

        for (int i = 0; (list != null) && (i < list.size()); i++) {
            Element itemNode = (Element) list.get(i);

            String name = itemNode.getAttributeValue(NAME);

            // Item elements without a name attribute are skipped.
            if (name != null) {

                String label = itemNode.getAttributeValue(LABEL);
                String icon = itemNode.getAttributeValue(ICON);
                String val = itemNode.getAttributeValue(VALUE);

                // A val of "TRUE" gives a checked item, while "yes" or a missing attribute gives
                // an unchecked one.
                CheckItem ci = new CheckItem(name, label, icon, "true".equalsIgnoreCase(val));

                checkItems.add(ci);
                checkItemMap.put(name, ci);
            }
        }
    }

    public Element toXml() {
        Element root = new Element(ROOT_TAG);

        for (int i = 0; i < checkItems.size(); i++) {
            CheckItem ci = (CheckItem) checkItems.get(i);

            Element ciNode = new Element(CHECK_ITEM_TAG);
            ciNode.setAttribute(NAME, ci.name);
            // Label and icon attributes are written only when set, so a null value round-trips
            // back to null through fromXml.
            if (ci.label != null) {
                ciNode.setAttribute(LABEL, ci.label);
            }

            if (ci.icon != null) {
                ciNode.setAttribute(ICON, ci.icon);
            }

            // The state is always written as the word true or false, which fromXml reads back
            // unchanged.
            String strValue = ci.val ? "true" : "false";
            ciNode.setAttribute(VALUE, strValue);

            root.addContent(ciNode);
        }

        return root;
    }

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
