/*
 * Parse context that binds attribute filter expressions to AttributeFilterEvaluationContext and
 * builds method-call nodes for its string tests. Nearly every generate method builds the same
 * two-element argument list: an attribute node for attrID, then an ObjectNode holding
 * comparisonValue.toString(). It then passes that list to generateMethodNode with the matching
 * name constant, null as the second argument, and the default parse position.
 * generateHasSubstringIgnoreCaseNode is the exception and delegates to generateContainsStringNode.
 * comparisonValue must be non-null, because toString() is called on it.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;

public class AttributeFilterExpParseContext extends RendererParseContext {
    /**
     * Each value equals the name of a static test method in AttributeFilterEvaluationContext.
     */
    public static final String EQUALS_IGNORE_CASE_METHOD_NAME = "equalsIgnoreCase";
    public static final String NOT_EQUALS_IGNORE_CASE_METHOD_NAME = "notEqualsIgnoreCase";
    public static final String HAS_PREFIX_METHOD_NAME = "hasPrefix";
    public static final String HAS_PREFIX_IGNORE_CASE_METHOD_NAME = "hasPrefixIgnoreCase";
    public static final String HAS_SUBSTRING_METHOD_NAME = "hasSubstring";
    public static final String HAS_SUFFIX_METHOD_NAME = "hasSuffix";
    public static final String HAS_SUFFIX_IGNORE_CASE_METHOD_NAME = "hasSuffixIgnoreCase";
    public static final String REGULAR_EXPRESSION_METHOD_NAME = "regularExpression";
    public static final String REGULAR_EXPRESSION_IGNORE_CASE_METHOD_NAME = "regularExpressionIgnoreCase";

    /**
     * Pairs with getEvaluationContext below, which returns an instance of this same class.
     */
    public Class getEvaluationContextClass() {
        return AttributeFilterEvaluationContext.class;
    }

    public EvaluationContext getEvaluationContext() {
        // The instance is created with no ObjList or column map, so the setters must fill it
        // before getAttrValue can be used.
        return new AttributeFilterEvaluationContext();
    }

    /**
     * Worked example: attrID A with comparisonValue Integer 10 yields the call hasPrefix(attribute
     * A, "10"). The number is compared as text.
     */
    public ExpressionNode generateHasPrefixNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        // Converting to String makes every generated comparison textual, whatever type
        // comparisonValue has.
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(HAS_PREFIX_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateHasPrefixIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(HAS_PREFIX_IGNORE_CASE_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateHasSuffixNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(HAS_SUFFIX_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateHasSuffixIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(HAS_SUFFIX_IGNORE_CASE_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateHasSubstringNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(HAS_SUBSTRING_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    /**
     * No ignore-case substring constant exists, so this builder relies on
     * generateContainsStringNode from the parent context instead of a named method.
     */
    public ExpressionNode generateHasSubstringIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        // Only this builder passes no method name; the argument list alone carries the attribute
        // and the text.
        return generateContainsStringNode(argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateEqualsIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(EQUALS_IGNORE_CASE_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    /**
     * At evaluation this resolves to notEqualsIgnoreCase, which is true when the attribute value
     * is null.
     */
    public ExpressionNode generateNotEqualsIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(NOT_EQUALS_IGNORE_CASE_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    /**
     * The comparison text is used as a regex pattern. It is not checked here; the static test
     * compiles it at evaluation and throws there if the pattern is invalid.
     */
    public ExpressionNode generateRegularExpressionNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(REGULAR_EXPRESSION_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }

    public ExpressionNode generateRegularExpressionIgnoreCaseNode(int attrID, Object comparisonValue)
            throws TypeException {
        ArrayList argList = new ArrayList(2);
        argList.add(generateAttributeNode(attrID));
        argList.add(new ObjectNode(comparisonValue.toString()));
        return generateMethodNode(REGULAR_EXPRESSION_IGNORE_CASE_METHOD_NAME, null, argList, DefaultParsePosition.defaultPosition);
    }
}
