package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Locale;

/**
 * Evaluation context of renderer expressions. Expressions read attribute values through attr and
 * the typed attrXxx methods, which the parse context resolves on this class; subclasses supply
 * the values from their data model (a table row, a model, a tree node). This base class has no
 * data model, so every attribute reads as null. A context may also carry one free value, set by
 * the code that starts an evaluation.
 */
public class RendererEvaluationContext extends EvaluationContext implements Cloneable
{
    /**
     * Value handed to the expressions besides the attributes (for example a filter list).
     */
    protected Object value;

    public RendererEvaluationContext()
    {
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Returns the parse context for expressions evaluated in this context.
     */
    public ParseContext getParseContext()
    {
        return new RendererParseContext();
    }

    /**
     * Returns the value of the attribute, or null if no value exists.
     */
    public Object getAttrValue(int attrID)
    {
        return null;
    }

    /**
     * Sets the value of the attribute. Without a data model the value is dropped.
     */
    public void setAttrValue(Object newValue, int attrID)
    {
    }

    /**
     * Returns the class of the attribute's values: the class of the current value, or Object when
     * there is none.
     */
    public Class getAttrClass(int attrID)
    {
        Object attrValue = getAttrValue(attrID);
        return (attrValue != null) ? attrValue.getClass() : Object.class;
    }

    public boolean isEditable(int attrID)
    {
        return false;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object newValue)
    {
        value = newValue;
    }

    // Methods called by expressions.

    public Object attr(int attrID)
    {
        return getAttrValue(attrID);
    }

    /**
     * The typed forms convert a Number (or, for attrBoolean, a Boolean) value; a null or
     * unconvertible value throws, which the expression treats as a missing value.
     */
    public boolean attrBoolean(int attrID)
    {
        return ((Boolean) getAttrValue(attrID)).booleanValue();
    }

    public byte attrByte(int attrID)
    {
        return ((Number) getAttrValue(attrID)).byteValue();
    }

    public char attrChar(int attrID)
    {
        return ((Character) getAttrValue(attrID)).charValue();
    }

    public short attrShort(int attrID)
    {
        return ((Number) getAttrValue(attrID)).shortValue();
    }

    public int attrInt(int attrID)
    {
        return ((Number) getAttrValue(attrID)).intValue();
    }

    public long attrLong(int attrID)
    {
        return ((Number) getAttrValue(attrID)).longValue();
    }

    public float attrFloat(int attrID)
    {
        return ((Number) getAttrValue(attrID)).floatValue();
    }

    public double attrDouble(int attrID)
    {
        return ((Number) getAttrValue(attrID)).doubleValue();
    }

    /**
     * True when the text of the value contains the string, ignoring case. A null value never
     * contains anything; a null or empty string is contained in every non-null value.
     */
    public static boolean containsString(Object valueObject, String compareString)
    {
        if (valueObject == null)
            return false;
        if (compareString == null || compareString.length() == 0)
            return true;
        return valueObject.toString().toLowerCase(Locale.ENGLISH)
            .indexOf(compareString.toLowerCase(Locale.ENGLISH)) >= 0;
    }
}
