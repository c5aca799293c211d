/*
 * Base for preference values that pair a useLast flag with a value and convert both to and from a
 * JDOM element. Subclasses decide how value is written and read through toStringXml and
 * parseValue. This class writes an element named after the runtime class, with useLast and then
 * value as children, and reads them back.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.Iterator;

import org.jdom.Element;

/**
 * PrefLast is a base class that may not be used directly.  It must be extended with
 * a more specific pref type, currently one of PrefLastAction, PrefLastBoolean, PrefLastInteger,
 * or PrefLastEnum.
 */
public abstract class PrefLast implements XmlValueObject {

    private static final String TAG_VALUE = "value";
    private static final String TAG_USELAST = "useLast";

    public String propTag = "";
    public boolean useLast = true;
    /**
     * This starts as Boolean false. Whatever it holds must be the type that the subclass's
     * toStringXml and accessors cast to, so callers of setValue must pass that type.
     */
    public Object value = false;

    public PrefLast() {
        this.propTag = this.getClass().getSimpleName();
    }

    protected abstract void parseValue(String strValue);

    protected abstract String toStringXml();

    @Override
    public void fromXml(Element element) {
        if (null != element) {
            // Unknown children are skipped, and a missing child keeps the current field. The value
            // text is normalized before parseValue sees it, and any parse error from the subclass
            // passes through to the caller.
            for (Iterator<Element> xmlItr = element.getChildren().iterator(); xmlItr.hasNext();) {
                Element child = xmlItr.next();
                String name = child.getName();
                if (TAG_VALUE.equals(name)) {
                    parseValue(child.getTextNormalize());
                } else if (TAG_USELAST.equals(name)) {
                    useLast = Boolean.parseBoolean(child.getTextNormalize());
                }
            }
        }
    }

    @Override
    public Element toXml() {
        Element element = new Element(propTag);

        Element elemUseLast = new Element(TAG_USELAST);
        elemUseLast.addContent(Boolean.toString(useLast));

        Element elemValue = new Element(TAG_VALUE);
        elemValue.addContent(toStringXml());

        element.addContent(elemUseLast);
        element.addContent(elemValue);

        return element;
    }

    protected String getPropTag() {
        return propTag;
    }

    protected void setPropTag(String propTag) {
        this.propTag = propTag;
    }

    public boolean getUseLast() {
        return useLast;
    }

    protected void setUseLast(boolean useLast) {
        this.useLast = useLast;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
