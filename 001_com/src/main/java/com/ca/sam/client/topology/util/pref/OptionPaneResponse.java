/*
 * Holds a saved answer for an option pane: the option type, whether the pane is to be shown, and
 * the response index to use. It converts that state to and from a JDOM element. toXml writes an
 * element named after the runtime class, with type, show and resp children in that order, and
 * fromXml reads those children back into the fields.
 */
package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.Iterator;

import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * This class is used as a preference item.
 * Its XML tag is the simple name of this class ("OptionPaneResponse").
 * This class contains a prefValue for option panes, such as JOptionPane.showConfirmDialog.
 */
public class OptionPaneResponse implements XmlValueObject {

    private static final String TAG_TYPE = "type";
    private static final String TAG_SHOW = "show";
    private static final String TAG_RESP = "resp";

    /**
     * Both constructors set this from the runtime class's simple name, so a subclass would write
     * its own element name.
     */
    String tag = "";
    int type = JOptionPane.DEFAULT_OPTION;
    boolean show = true;
    int resp = 0;   // If show: 0=true=yes, others, no or canceled

    public OptionPaneResponse() {
        this.tag = this.getClass().getSimpleName();
    }

    public OptionPaneResponse(int type, boolean show, int resp) {
        this.tag = this.getClass().getSimpleName();
        this.type = type;
        this.show = show;
        this.resp = resp;
    }

    @Override
    public Element toXml() {

        Element elemType = new Element(TAG_TYPE);
        elemType.addContent(Integer.toString(type));
        Element elemShow = new Element(TAG_SHOW);
        elemShow.addContent(Boolean.toString(show));
        Element elemResp = new Element(TAG_RESP);
        elemResp.addContent(Integer.toString(resp));

        Element elemTag = new Element(tag);
        elemTag.addContent(elemType);
        elemTag.addContent(elemShow);
        elemTag.addContent(elemResp);

        return elemTag;
    }

    @Override
    public void fromXml(Element element) {
        if (null != element) {
            // Children may come in any order. Unknown names are skipped, and a missing child
            // leaves its field at its current value. Non-numeric type or resp text makes
            // Integer.parseInt throw NumberFormatException out of this method.
            for (Iterator<Element> xmlItr = element.getChildren().iterator(); xmlItr.hasNext();) {
                Element child = xmlItr.next();
                String name = child.getName();
                if (TAG_TYPE.equals(name)) {
                    type = Integer.parseInt(child.getTextNormalize());
                } else if (TAG_SHOW.equals(name)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, and any
                    // other text, including empty text, gives false.
                    show = Boolean.parseBoolean(child.getTextNormalize());
                } else if (TAG_RESP.equals(name)) {
                    resp = Integer.parseInt(child.getTextNormalize());

                }
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getResp() {
        return resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }
}
