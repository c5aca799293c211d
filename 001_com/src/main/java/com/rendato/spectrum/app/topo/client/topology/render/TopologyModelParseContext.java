package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

/**
 * TopologyModelParseContext is the parse context for expressions that are
 * evaluated against a TopologyModel.
 */

public class TopologyModelParseContext extends RendererParseContext {
    
    /**
     * Constructor
     */     
    public TopologyModelParseContext() {
        super();
    }


    /**
     * Return the evaluation class associated with this parse context.
     *
     * @return TopologyModelEvaluationContext class.
     */
      
    public Class getEvaluationContextClass() {
        // Tells the parser that expressions parsed here are evaluated against a
        // TopologyModelEvaluationContext.
        return TopologyModelEvaluationContext.class;
    }


    /**
     * Return the evaluation context associated with this parse context.
     *
     * @return TopologyModelEvaluationContext object
     */
      
    public EvaluationContext getEvaluationContext() {
        // Returns a fresh context on each call, with no model and attribute -1. A model must be
        // set before evaluating against it.
        return new TopologyModelEvaluationContext();
    }
    
    
    /**
     * Parses the first argument and prints the resulting expression.
     *
     * @param argList
     */
    static void main(String[] argList) {
        try {
            // Needs at least one argument. Without one, the index error is caught below and its
            // stack trace printed.
            System.err.println("parse: '" + argList[0] + "'");
            ExpressionNode expression = ExpressionParser.parse(argList[0],  new TopologyModelParseContext());
            System.err.println(expression);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
