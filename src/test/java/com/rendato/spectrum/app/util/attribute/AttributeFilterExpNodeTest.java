/*
 * Builds an attribute filter node from an expression element's text and evaluates it against a
 * one-column row, changing the row in place between evaluations.
 */
package com.rendato.spectrum.app.util.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.util.ObjectList;

import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * An attribute filter's {@code <expression>} element, as filter XML gives it, evaluated against a
 * row of attribute values.
 */
class AttributeFilterExpNodeTest {

    @Test
    void expressionUsesTheFilterHelperFunctions() throws Exception {
        AttributeFilterExpNode node = new AttributeFilterExpNode(
                new Element("expression").setText("hasPrefix(attr(0x1006e), \"Bill\")"));

        ObjectList row = new ObjectList();
        row.append("Billing");
        AttributeFilterEvaluationContext context = new AttributeFilterEvaluationContext(row,
                new AttributeColumnMap(List.of(AttributeID.MODEL_NAME), null));
        assertEquals(Boolean.TRUE, node.getExpressionNode().evaluate(context));
        // The context keeps this same row object, so the next evaluation sees "Email", which lacks
        // the "Bill" prefix.
        row.setAt(0, "Email");
        assertEquals(Boolean.FALSE, node.getExpressionNode().evaluate(context));
    }
}
