/*
 * Holds the four desktop alert settings (show, beep, duration, transparency) and converts them to
 * and from a JDOM element whose children are named by the tag constants. The fields start as show
 * and beep true, duration 7 and transparency 20, and keep those values until a setter or fromXml
 * changes them.
 */
package com.rendato.spectrum.app.client.preferences;

import com.rendato.spectrum.app.util.xml.XmlValueObject;

import org.jdom.Element;

/**
 * An XmlValueObject that represents the Desktop Alert preference.  The
 * following is an example of such a preference:
 * <p/>
 * <pre>
 * &lt;p&gt;
 * &lt;show&gt;false&lt;/show&gt;
 * &lt;beep&gt;true&lt;/beep&gt;
 * &lt;duration&gt;7&lt;/duration&gt;
 * &lt;transparency&gt;20&lt;/transparency&gt;
 * &lt;/p&gt;
 * </pre>
 */
public class DesktopAlertPreference implements XmlValueObject {
    private static final String SHOW_TAG = "show";
    private static final String BEEP_TAG = "beep";
    private static final String DURATION_TAG = "duration";
    private static final String TRANSPARENCY_TAG = "transparency";

    private boolean showAlert = true;
    private boolean beepAlert = true;
    private int duration = 7;
    private int transparency = 20;

    public DesktopAlertPreference() {

    }

    public boolean getShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean b) {
        showAlert = b;
    }

    public boolean getBeepAlert() {
        return beepAlert;
    }

    public void setBeepAlert(boolean b) {
        beepAlert = b;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int v) {
        duration = v;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int v) {
        transparency = v;
    }

    /**
     * Reads the children in the order show, beep, duration, transparency and stops at the first
     * failure, which is only printed. Fields set before the failure keep their new values and the
     * rest keep their old ones. A missing show or beep child reads as false, while a missing or
     * non-numeric duration throws and leaves both duration and transparency unchanged.
     */
    public void fromXml(Element element) {
        try {
            String s = element.getChildTextNormalize(SHOW_TAG);
            showAlert = Boolean.valueOf(s).booleanValue();

            s = element.getChildTextNormalize(BEEP_TAG);
            beepAlert = Boolean.valueOf(s).booleanValue();

            s = element.getChildTextNormalize(DURATION_TAG);
            duration = Integer.parseInt(s);

            s = element.getChildTextNormalize(TRANSPARENCY_TAG);
            transparency = Integer.parseInt(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Always writes all four children under a "p" root, using the same tag names fromXml reads, so
     * a written element reads back to the same values.
     */
    public Element toXml() {
        Element root = new Element("p");

        Element e = new Element(SHOW_TAG);
        e.setText(Boolean.toString(showAlert));
        root.addContent(e);

        e = new Element(BEEP_TAG);
        e.setText(Boolean.toString(beepAlert));
        root.addContent(e);

        e = new Element(DURATION_TAG);
        e.setText(Integer.toString(duration));
        root.addContent(e);

        e = new Element(TRANSPARENCY_TAG);
        e.setText(Integer.toString(transparency));
        root.addContent(e);

        return root;
    }
}
