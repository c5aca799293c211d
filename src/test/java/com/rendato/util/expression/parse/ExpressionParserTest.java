/*
 * Parses expression strings with ExpressionParser against a RendererParseContext or an
 * AttributeFilterExpParseContext, then evaluates the resulting ExpressionNode trees over
 * RowContext, a map from attribute ID to value. eval combines parsing with a fresh renderer
 * context and evaluation. Some tests build nodes directly through the parse context's generate
 * methods. Errors are expected at parse time: syntax as ParseException and wrong types as
 * TypeException. addImport changes ExpressionParser statically, so an import stays in force for
 * everything that runs after it in the JVM.
 */
package com.rendato.util.expression.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterExpParseContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EqualsNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Parses and evaluates, with the console's own parse contexts, the expression strings it writes:
 * the service-only alarm filter, the has-attribute filter, attribute IDs by name, the compareTo
 * fallback and the string methods of the attribute filter extractor.
 */
public class ExpressionParserTest {

    /** A row of attribute values for the renderer expressions. */
    static class RowContext extends RendererEvaluationContext {
        /**
         * An ID that was never set gives null, which the "!= null" and "== null" expressions rely
         * on.
         */
        private final Map<Integer, Object> values = new HashMap<>();

        /**
         * Returns this so that several attributes can be set in one chain.
         */
        RowContext with(int attrID, Object value) {
            values.put(attrID, value);
            return this;
        }

        @Override
        public Object getAttrValue(int attrID) {
            return values.get(attrID);
        }
    }

    private static Object eval(String text, EvaluationContext context) throws TypeException {
        return ExpressionParser.parse(text, new RendererParseContext()).evaluate(context);
    }

    @Test
    void serviceOnlyAlarmFilter() throws TypeException {
        // AlarmFilterUtils.SERVICE_ONLY_FILTER
        ExpressionNode filter = ExpressionParser.parse("attrInt( 0x12bef ) == 3", new RendererParseContext());
        // Only the value 3 in attribute 0x12bef satisfies the filter; 5 gives FALSE.
        assertEquals(Boolean.TRUE, filter.evaluate(new RowContext().with(0x12bef, 3)));
        assertEquals(Boolean.FALSE, filter.evaluate(new RowContext().with(0x12bef, 5)));
    }

    @Test
    void hasAttributeFilter() throws TypeException {
        // ExpressionNodeAttrFilterExtractor; Attribute.toString(-1) is "0xffffffff"
        String text = "attr(" + Attribute.toString(-1) + ")!=null";
        // The row holds key -1, so attr finds "x" and the filter is TRUE; the second row has only
        // 0x10000, so attr(-1) is null and the filter is FALSE.
        assertEquals(Boolean.TRUE, eval(text, new RowContext().with(-1, "x")));
        assertEquals(Boolean.FALSE, eval(text, new RowContext().with(0x10000, "x")));
    }

    @Test
    void attributeIdByNameThroughImport() throws Exception {
        // RendererParseContext.main; the import comes from the sub-app parameter
        // com.rendato.spectrum.expression.imports
        assertThrows(Exception.class, () -> Attribute.parseAttrID("NoSuchClass.DOMAIN_ID"));
        // After the package import, the short class name resolves, and the fully qualified name
        // gives the same ID.
        ExpressionParser.addImport("com.rendato.spectrum.app.util.attribute");
        assertEquals(76204, Attribute.parseAttrID("AttributeID.DOMAIN_ID"));
        assertEquals(76204, Attribute.parseAttrID("com.rendato.spectrum.app.util.attribute.AttributeID.DOMAIN_ID"));
    }

    @Test
    void comparableCastFallback() throws TypeException {
        // the extractor's fallback tree for "greater-than" on a non-primitive value, as text
        String text = "((Comparable) attr(0x1006e)).compareTo(\"m\") > 0";
        // "router".compareTo("m") is positive because 'r' sorts after 'm'; "hub" gives a negative
        // value because 'h' sorts before 'm'.
        assertEquals(Boolean.TRUE, eval(text, new RowContext().with(0x1006e, "router")));
        assertEquals(Boolean.FALSE, eval(text, new RowContext().with(0x1006e, "hub")));
    }

    @Test
    void notAndOrWithParentheses() throws TypeException {
        String text = "(attrInt(0x12bef) == 3 || attrInt(0x12bef) == 4) && !(attr(0x10000) == null)";
        // 4 meets the second alternative and 0x10000 is present, so TRUE. Without 0x10000 the
        // negated null test fails, and with 5 neither alternative holds.
        assertEquals(Boolean.TRUE, eval(text, new RowContext().with(0x12bef, 4).with(0x10000, "x")));
        assertEquals(Boolean.FALSE, eval(text, new RowContext().with(0x12bef, 4)));
        assertEquals(Boolean.FALSE, eval(text, new RowContext().with(0x12bef, 5).with(0x10000, "x")));
        // && binds tighter than ||
        assertEquals(Boolean.TRUE, eval("true || false && false", null));
    }

    @Test
    void extractorTokensMatchOperators() throws TypeException {
        // ExpressionNodeAttrFilterExtractor passes 6 <, 7 <=, 8 >, 9 >=, 10 ==, 11 != to generateBinaryNode
        RendererParseContext pc = new RendererParseContext();
        RowContext row = new RowContext().with(0x12bef, 3);
        // Against the value 3, the operators <, <=, >, >=, == and != give false, true, false,
        // true, true and false, which is the order of against3.
        int[] tokens = { 6, 7, 8, 9, 10, 11 };
        boolean[] against3 = { false, true, false, true, true, false };
        for (int i = 0; i < tokens.length; i++) {
            // The left side reads attribute 0x12bef from the row as an int; the right side is the
            // constant 3.
            ExpressionNode attrNode = pc.generateAttrIntNode(0x12bef, DefaultParsePosition.defaultPosition);
            ExpressionNode node = pc.generateBinaryNode(tokens[i], attrNode,
                    pc.generatePrimitiveNode(Integer.valueOf(3)), DefaultParsePosition.defaultPosition);
            assertEquals(against3[i], node.evaluate(row), "token " + tokens[i]);
        }
        // a long attribute compared with a long constant (DomainHierarchyTreeNode)
        assertEquals(Boolean.TRUE, new EqualsNode(pc.generatePrimitiveNode(Long.valueOf(76204L)),
                pc.generateIntNode(Integer.valueOf(76204))).evaluate(null));
        // generatePrimitiveNode accepts the Long and Integer values above but refuses a String
        // with a TypeException.
        assertThrows(TypeException.class, () -> pc.generatePrimitiveNode("text"));
    }

    @Test
    void attributeFilterMethods() throws TypeException {
        // AttributeFilterExpParseContext resolves its names on AttributeFilterEvaluationContext
        AttributeFilterExpParseContext pc = new AttributeFilterExpParseContext();
        RowContext row = new RowContext().with(0x1006e, "router-1");
        // "router-1" starts with "rou", so hasPrefix is TRUE, while the suffix check built
        // directly with the same text is FALSE.
        assertEquals(Boolean.TRUE, ExpressionParser.parse("hasPrefix(attr(0x1006e), \"rou\")", pc).evaluate(row));
        assertEquals(Boolean.FALSE, pc.generateHasSuffixNode(0x1006e, "rou").evaluate(row));
        // attr takes one argument, so a second one is a parse error.
        assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(0x1006e, 2)", pc));
    }

    @Test
    void malformedAndIllTypedExpressions() {
        ParseException end = assertThrows(ParseException.class,
                () -> ExpressionParser.parse("attrInt( 0x12bef ) ==", new RendererParseContext()));
        // The input stops after "==", and the exception text names UNEXPECTED_END.
        assertTrue(end.toString().contains("UNEXPECTED_END"), end.toString());
        // A single '=' is not an operator, the next expression lacks its closing parenthesis, and
        // the last one calls a name the context does not know; each gives a ParseException.
        assertThrows(ParseException.class, () -> ExpressionParser.parse("attr(0x10000) = null", new RendererParseContext()));
        assertThrows(ParseException.class, () -> ExpressionParser.parse("(attrInt(1) == 3", new RendererParseContext()));
        assertThrows(ParseException.class, () -> ExpressionParser.parse("noSuchMethod(1)", new RendererParseContext()));
        // types are checked while parsing
        TypeException notBoolean = assertThrows(TypeException.class,
                () -> ExpressionParser.parse("attrInt(0x12bef) && true", new RendererParseContext()));
        // A type error comes as a plain TypeException, so code that catches only ParseException
        // will not see it.
        assertFalse(notBoolean instanceof ParseException);
        // Ordering comparisons on attr's result, unlike attrInt's, are refused while parsing, and
        // so is casting an int result to String.
        assertThrows(TypeException.class, () -> ExpressionParser.parse("attr(1) > 3", new RendererParseContext()));
        assertThrows(TypeException.class, () -> ExpressionParser.parse("(String) attrInt(1)", new RendererParseContext()));
    }
}
