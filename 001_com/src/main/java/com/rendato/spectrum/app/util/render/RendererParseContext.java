/*
 * Lets renderer expressions name attributes: a call written as attr with one constant integer
 * argument becomes an AttributeNode for that ID when the expression is parsed. Every other method
 * name, including the typed attr variants, goes to the superclass. The helper generators build
 * those typed calls from an int ID and a source position. The context pairs itself with
 * RendererEvaluationContext and hands out a new instance on each request.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.parse.ParsePosition;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;
import java.util.List;

public class RendererParseContext extends DefaultParseContext {

    public static final String ATTR_METHOD_NAME = "attr";
    public static final String ATTR_BOOLEAN_METHOD_NAME = "attrBoolean";
    public static final String ATTR_BYTE_METHOD_NAME = "attrByte";
    public static final String ATTR_CHAR_METHOD_NAME = "attrChar";
    public static final String ATTR_SHORT_METHOD_NAME = "attrShort";
    public static final String ATTR_INT_METHOD_NAME = "attrInt";
    public static final String ATTR_LONG_METHOD_NAME = "attrLong";
    public static final String ATTR_FLOAT_METHOD_NAME = "attrFloat";
    public static final String ATTR_DOUBLE_METHOD_NAME = "attrDouble";
    public static final String CONTAINS_STRING_METHOD_NAME = "containsString";

    public RendererParseContext() {
        super();
    }

    public Class getEvaluationContextClass() {
        return RendererEvaluationContext.class;
    }

    /**
     *  Get evaluation context.
     */    
    public EvaluationContext getEvaluationContext() {
        // A new context is built on every call, so callers of this parse context share no
        // evaluation state.
        return new RendererEvaluationContext();
    }

    public ExpressionNode generateMethodNode(String methodName,
                                             ExpressionNode thisTerm,
                                             List termList,
                                             ParsePosition position)
        throws TypeException {

        ExpressionNode result = null;

        // Only the plain attr name is intercepted here; attrBoolean, attrInt and the other names
        // the helpers build fall through to the superclass.
        if (methodName.equals(ATTR_METHOD_NAME)) {
            try {
                // Exactly one argument is required, so attr() or attr(1, 2) is rejected with the
                // INVALID_PARM_COUNT key, carrying the source text, line, column and method name.
                if (termList.size() != 1) {
                    Object[] args = {
                        position.getText(),
                        new Integer(position.lineno()),
                        new Integer(position.column()),
                        methodName
                    };
                    throw new ParseException(RendererParseContext.class.getName() + ".INVALID_PARM_COUNT", args);
                }
                ExpressionNode attrIDNode = (ExpressionNode) termList.get(0);
                // The argument is evaluated now with no evaluation context, so it must be a
                // constant expression that yields an Integer; attr(5) gives 5, and the node built
                // below reads attribute 5 when the expression runs.
                Integer attrID = (Integer) attrIDNode.evaluate(null);
                result = generateAttributeNode(attrID.intValue());
            } catch (TypeException ex) {
                Object[] args = {
                    position.getText(),
                    new Integer(position.lineno()),
                    new Integer(position.column()),
                    methodName
                };
                throw new ParseException(RendererParseContext.class.getName() + ".TYPE_ERROR", args, ex);
            }
        } else {
            result = super.generateMethodNode(methodName, thisTerm, termList, position);
        }
        return result;
    }

    /**
     * Factory for the node that attr produces; a subclass can override it to return a different
     * node for the same ID.
     */
    public ExpressionNode generateAttributeNode(int id) {
        return new AttributeNode(id);
    }

    public ExpressionNode generateAttrBooleanNode(int id, ParsePosition position)
        throws TypeException {
        List args = new ArrayList(1);
        // Wraps the ID as an integer literal and goes through generateMethodNode, so the result is
        // the same as parsing attrBoolean(id) at this position; the helpers below do the same with
        // their own names.
        args.add(generateIntNode(new Integer(id)));
        return generateMethodNode(ATTR_BOOLEAN_METHOD_NAME, null, args, position);
    }

    public ExpressionNode generateAttrIntNode(int id, ParsePosition position)
        throws TypeException {
        List args = new ArrayList(1);
        args.add(generateIntNode(new Integer(id)));
        return generateMethodNode(ATTR_INT_METHOD_NAME, null, args, position);
    }

    public ExpressionNode generateAttrLongNode(int id, ParsePosition position)
        throws TypeException {
        List args = new ArrayList(1);
        args.add(generateIntNode(new Integer(id)));
        return generateMethodNode(ATTR_LONG_METHOD_NAME, null, args, position);
    }

    public ExpressionNode generateAttrFloatNode(int id, ParsePosition position)
        throws TypeException {
        List args = new ArrayList(1);
        args.add(generateIntNode(new Integer(id)));
        return generateMethodNode(ATTR_FLOAT_METHOD_NAME, null, args, position);
    }

    public ExpressionNode generateAttrDoubleNode(int id, ParsePosition position)
        throws TypeException {
        List args = new ArrayList(1);
        args.add(generateIntNode(new Integer(id)));
        return generateMethodNode(ATTR_DOUBLE_METHOD_NAME, null, args, position);
    }

    public ExpressionNode generateContainsStringNode(List args, ParsePosition position)
        throws TypeException {
        return generateMethodNode(CONTAINS_STRING_METHOD_NAME, null, args, position);
    }

    /**
     * Parses a fixed attribute ID name and prints its string form to standard error, or prints the
     * exception and its stack trace.
     */
    static void main(String[] args) {    	
		try {
			System.err.println(Attribute.toString(Attribute.parseAttrID("AttributeID.DOMAIN_ID")));
	    } catch (Exception e) {
	        System.err.println(e);
	        e.printStackTrace(System.err);
	    }
	}

}
