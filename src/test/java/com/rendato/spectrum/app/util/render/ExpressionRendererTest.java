/*
 * Builds render contexts over a one-row ObjectList whose columns come from an AttributeColumnMap,
 * and runs ExpressionRenderer, TimeElapsedRenderer, AttributeListExpNode, CommentedTextRenderer
 * and containsString against such values. Expression renderers are called with a null value and
 * take their result from the attributes the context supplies.
 */
package com.rendato.spectrum.app.util.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeListExpNode;
import com.rendato.util.ObjectList;
import com.rendato.util.expression.parse.ExpressionParser;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Renderers producing cell text from the attribute values a render context supplies.
 */
class ExpressionRendererTest {
    private static final int NAME_ATTR = 0x1006e;
    private static final int UP_TIME_ATTR = 0x10001;

    private static DefaultRenderContext context(String name, int upTimeSeconds) {
        // Each added attribute gets a column index and the row is filled at those indexes, so the
        // context reads the name and the up time by attribute id.
        AttributeColumnMap columnMap = new AttributeColumnMap();
        columnMap.add(NAME_ATTR);
        columnMap.add(UP_TIME_ATTR);
        ObjectList row = new ObjectList();
        row.setAt(columnMap.getColumnIndex(NAME_ATTR), name);
        row.setAt(columnMap.getColumnIndex(UP_TIME_ATTR), Integer.valueOf(upTimeSeconds));
        return new DefaultRenderContext(new AttributeFilterEvaluationContext(row, columnMap), null);
    }

    @Test
    void expressionValueRenderedAsElapsedTime() throws Exception {
        ExpressionRenderer expression = new ExpressionRenderer(
                ExpressionParser.parse("attrInt(0x10001)", new RendererParseContext()), false);
        DefaultRenderContext context = context("router", 3725);

        Object seconds = expression.render(null, context);
        // 3725 seconds is 1 hour (3600), 2 minutes (120) and 5 seconds, rendered as "01:02:05".
        assertEquals("01:02:05", new TimeElapsedRenderer().render(seconds, context));
        // the attribute the expression reads is listed for the table to fetch
        assertEquals(List.of(Integer.valueOf(UP_TIME_ATTR)), expression.getRefAttrList());
        assertFalse(expression.isEditable(context));
    }

    @Test
    void attrTermReadsTheContextValue() throws Exception {
        ExpressionRenderer expression = new ExpressionRenderer(
                ExpressionParser.parse("attr(0x1006e) == \"router\"", new RendererParseContext()), false);
        assertEquals(Boolean.TRUE, expression.render(null, context("router", 0)));
        assertEquals(Boolean.FALSE, expression.render(null, context("switch", 0)));
    }

    @Test
    void regularExpressionListNodeMatchesTheValue() {
        AttributeColumnMap columnMap = new AttributeColumnMap();
        columnMap.add(NAME_ATTR);
        ObjectList row = new ObjectList();
        row.setAt(columnMap.getColumnIndex(NAME_ATTR), "core-router-1");
        AttributeListExpNode node = new AttributeListExpNode(NAME_ATTR, (Object) "ROUT.R");
        // "ROUT.R" finds "router" inside "core-router-1" only when case is ignored, and it matches
        // part of the value rather than the whole.
        node.setComparisonOp("regular-expression-ignore-case");
        assertEquals(Boolean.TRUE, node.evaluate(new AttributeFilterEvaluationContext(row, columnMap)));
        // With case kept, the uppercase pattern finds nothing in the lowercase name, so the node
        // gives FALSE.
        node.setComparisonOp("regular-expression");
        assertEquals(Boolean.FALSE, node.evaluate(new AttributeFilterEvaluationContext(row, columnMap)));
    }

    @Test
    void commentsAreLeftOutOfText() {
        CommentedTextRenderer renderer = new CommentedTextRenderer();
        // Text from "<!--" to "-->" is dropped along with the markers; an unterminated comment
        // drops everything from its start, and a non-string value comes back unchanged.
        assertEquals("link down", renderer.render("link <!-- cause: cable -->down", null));
        assertEquals("text ", renderer.render("text <!-- unterminated", null));
        assertEquals(Integer.valueOf(4), renderer.render(Integer.valueOf(4), null));
    }

    @Test
    void containsStringIgnoresCaseAndNeverMatchesNull() {
        assertTrue(RendererEvaluationContext.containsString("Core-Router-1", "router"));
        // A non-string value is matched by its text, "1234" containing "23"; case is ignored, and
        // null never matches, not even the empty string.
        assertTrue(RendererEvaluationContext.containsString(Integer.valueOf(1234), "23"));
        assertFalse(RendererEvaluationContext.containsString(null, ""));
        assertFalse(RendererEvaluationContext.containsString("switch", "router"));
    }
}
