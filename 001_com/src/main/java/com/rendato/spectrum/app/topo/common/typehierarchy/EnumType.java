/*
 * Holds one enumerated type: a numeric id, a name, its source, and value and description lists.
 * Only id, name and values are serialized; source, uri, i18nKey and descrs are transient and come
 * back null after deserialization. The SSA i18n key is derived from the id, not stored.
 */
package com.rendato.spectrum.app.topo.common.typehierarchy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data type describing a single enumerated type.
 */
public class EnumType implements Serializable
{
    private static final long              serialVersionUID = 1;// version
    /**
     * Origin of the enumerated type.
     */
    public static enum Source { XSD, OPEN, OTHER }
    protected        int                   id;
    protected        transient Source      source;
    protected        String                name;
    protected        transient String      uri;
    protected        transient String      i18nKey;
    protected        List<String>          values;
    protected        transient List<String> descrs;

    public EnumType(Source source)
    {
        // id stays 0 and name stays null until the setters run.
        this.source = source;
        this.values = new ArrayList<String>();
        this.descrs = new ArrayList<String>();
    }

    public int getId()
    {
        return id;
    }
    public void setId(int id)
    {
        this.id = id;
    }
    public Source getSource()
    {
        return this.source;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getI18nKeyUSM()
    {
        return this.i18nKey;
    }
    public void setI18nKeyUSM(String key)
    {
        this.i18nKey = key;
    }
    public String getI18nKeySSA()
    {
        // The id is written in lowercase hex; for example, id 255 gives "usm.E.ff." and id -1
        // gives "usm.E.-1.".
        return "usm.E."+Integer.toString(getId(), 16)+".";//16=hex digits
    }
    public List<String> getValues()
    {
        return this.values;
    }
    public void addEnumValue(String enumValue)
    {
        this.values.add(enumValue);
    }
    public List<String> getDescrs()
    {
        return this.descrs;
    }
    public void addDescValue(String descValue)
    {
        // Values and descriptions are appended independently, so they only line up by index if
        // callers add them in the same order.
        this.descrs.add(descValue);
    }
    @Override
    public String toString()
    {
        // values must be non-null, which holds unless the object was deserialized from data
        // without it.
        return "EnumType :: id="+this.id+", name="+this.name+", ssaKey="+getI18nKeySSA()+", usmKey="+(null == this.i18nKey ? "n/a" : i18nKey)+", values["+this.values.size()+"]="+this.values;
    }
}
