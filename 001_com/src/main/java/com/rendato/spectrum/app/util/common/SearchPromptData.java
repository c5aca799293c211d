/*
 * Describes one prompt field for a search (id, attribute id, label, tooltip, required flag and
 * default value), all fixed at construction because no setters exist.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.Serializable;

public class SearchPromptData
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String defaultValue = null;
    private int id = 0;
    private String label = null;
    private String toolTip = null;
    private boolean required = true;
    private int attrID = 0;

    /**
     * Makes a required prompt with attribute id 0 and null label, tooltip and default value.
     */
    public SearchPromptData(int id)
    {
        this(id, 0, null, null, true, null);
    }

    public SearchPromptData(int id, int attrID, String label, String tooltip, boolean required, String defaultValue)
    {
        super();
        this.id = id;
        this.attrID = attrID;
        this.label = label;
        this.toolTip = tooltip;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public int getId()
    {
        return this.id;
    }

    public int getAttrID()
    {
        return attrID;
    }

    public String getLabel()
    {
        return this.label;
    }

    public String getToolTip()
    {
        return this.toolTip;
    }

    public boolean isRequired()
    {
        return this.required;
    }

    public String toString()
    {
        // The attribute id is rendered through Attribute.toString rather than as a bare number.
        return "SearchPromptData:  " + "id = " + this.id + " " + "attrID = " + Attribute.toString(this.attrID) + " "
                + "label = " + this.label + " " + "tooltip = " + this.toolTip + " " + "required = " + this.required
                + " " + "defaultValue = " + this.defaultValue;
    }

    /**
     * Null unless the full constructor was given a value.
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }
}
