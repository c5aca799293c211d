/*
 * Parses one expression with TopologyModelParseContext, then evaluates that same parsed node twice
 * in the evaluation context the parse context hands out, swapping the topology model between runs.
 * The proxy models answer attribute reads from a map, so which keys are present decides the
 * result.
 */
package com.rendato.spectrum.app.topo.client.topology.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An expression parsed with TopologyModelParseContext and evaluated against a topology model in
 * the evaluation context that parse context hands out.
 */
class TopologyModelParseContextTest {

    /** A topology model answering only getValueByAttrID from the given values. */
    private static TopologyModel model(Map<Integer, Object> values) {
        // A key missing from the map reads as null, since Map.get gives null for absent keys.
        return (TopologyModel) Proxy.newProxyInstance(TopologyModel.class.getClassLoader(),
                new Class<?>[] { TopologyModel.class },
                (proxy, method, args) -> "getValueByAttrID".equals(method.getName()) ? values.get(args[0]) : null);
    }

    @Test
    void expressionReadsTheTopologyModel() throws Exception {
        TopologyModelParseContext parseContext = new TopologyModelParseContext();
        ExpressionNode node = ExpressionParser.parse("attrInt(0x12bef) == 3 && attr(0x1006e) != null", parseContext);

        TopologyModelEvaluationContext context = (TopologyModelEvaluationContext) parseContext.getEvaluationContext();
        // Both attributes are present and the first equals 3, so both sides of && hold and the
        // result is TRUE.
        context.setTopologyModel(model(Map.of(0x12bef, 3, 0x1006e, "router")));
        assertEquals(Boolean.TRUE, node.evaluate(context));
        // The second attribute is now absent and reads as null, so its != null test makes the
        // whole expression FALSE.
        context.setTopologyModel(model(Map.of(0x12bef, 3)));
        assertEquals(Boolean.FALSE, node.evaluate(context));
    }
}
