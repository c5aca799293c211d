/*
 * Holds the state that attribute filter expressions are evaluated against: an ObjList of values,
 * and an AttributeColumnMap that maps attribute IDs to positions in that list. getAttrValue
 * resolves an ID through the map and then reads the list. The static string tests carry the same
 * names as the method constants in AttributeFilterExpParseContext, which is the parse context this
 * class hands out. Each test returns false for a null value and otherwise compares the value's
 * toString() form. Both fields must be set, by constructor or setters, before getAttrValue is
 * used.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.ObjList;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Locale;
import java.util.regex.Pattern;

public class AttributeFilterEvaluationContext extends RendererEvaluationContext {
    protected ObjList objList;
    protected AttributeColumnMap attrColumnMap;

    public AttributeFilterEvaluationContext() {}

    public AttributeFilterEvaluationContext(ObjList objList, AttributeColumnMap attrColumnMap) {
        this.objList = objList;
        this.attrColumnMap = attrColumnMap;
    }

    public ParseContext getParseContext() {
        return new AttributeFilterExpParseContext();   // enable method expressions
    }

    public ObjList getObjList() { return objList; }
    public void setObjList(ObjList objList) { this.objList = objList; }

    public AttributeColumnMap getAttrColumnMap() { return attrColumnMap; }
    public void setAttrColumnMap(AttributeColumnMap attrColumnMap) { this.attrColumnMap = attrColumnMap; }

    /**
     * Maps attrID to a column index, then reads that slot of objList. A slot holding null counts
     * the same as an absent attribute and raises IllegalArgumentException, so a null value never
     * reaches the caller.
     */
    public Object getAttrValue(int attrID) {
        Object value = objList.getAt(attrColumnMap.getColumnIndex(attrID));
        if ( value == null )
            throw new IllegalArgumentException("No such attr " + Attribute.toString(attrID));
        return value;
    }

    /**
     * Compares the text form of any object, so an Integer 42 tested with "4" gives true.
     * Case-sensitive.
     */
    public static boolean hasPrefix(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = valueObject.toString().startsWith(compareString);
        return result;
    }

    public static boolean hasPrefixIgnoreCase(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        // Both sides are lowercased with Locale.ENGLISH so that the default locale cannot change
        // the outcome. For example, "ABC" tested with "ab" gives true.
        if (result)
            result = valueObject.toString().toLowerCase(Locale.ENGLISH)
                    .startsWith(compareString.toLowerCase(Locale.ENGLISH));
        return result;
    }

    public static boolean hasSuffix(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = valueObject.toString().endsWith(compareString);
        return result;
    }

    public static boolean hasSuffixIgnoreCase(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = valueObject.toString().toLowerCase(Locale.ENGLISH)
                    .endsWith(compareString.toLowerCase(Locale.ENGLISH));
        return result;
    }

    public static boolean hasSubstring(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = valueObject.toString().indexOf(compareString) >= 0;
        return result;
    }

    public static boolean equalsIgnoreCase(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = valueObject.toString().toLowerCase(Locale.ENGLISH)
                    .equals(compareString.toLowerCase(Locale.ENGLISH));
        return result;
    }

    /**
     * Negates equalsIgnoreCase, so a null value gives true here.
     */
    public static boolean notEqualsIgnoreCase(Object valueObject, String compareString) {
        return !equalsIgnoreCase(valueObject, compareString);
    }

    public static boolean regularExpression(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = (Pattern.compile(compareString).matcher(valueObject.toString())).find();
        return result;
    }

    public static boolean regularExpressionIgnoreCase(Object valueObject, String compareString) {
        boolean result = (valueObject != null);
        if (result)
            result = (Pattern.compile(compareString, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                    .matcher(valueObject.toString())).find();
        return result;
    }
}
