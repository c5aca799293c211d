package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;

/**
 * Render context whose evaluation context holds a TopologyModel.
 */
public class TopologyModelRenderContext extends AbstractRenderContext {
    /**
     * Constructor
     *
     * @param appContext the ApplicationContext
     */
    public TopologyModelRenderContext(ApplicationContext appContext) {
        super(appContext);
    }
    
    
    /**
     * Return the evaluation context associated with the
     * container class.
     * @return RendererEvaluationContext.
     */
    protected RendererEvaluationContext createDefaultEvaluationContext() {
        // Supplies the context type that every cast below relies on. If evaluationContext holds
        // any other RendererEvaluationContext subclass, these methods throw ClassCastException.
        return new TopologyModelEvaluationContext();
    }

    /**
     * Get the attribute value to use in the render.
     *
     * @param attrID identification of the attribute within its enclosing object.
     * @return attribute value to use in rendering.
     */
      
    public Object getAttrValue(int attrID) {
        // Returns null while no topology model has been set.
        return ((TopologyModelEvaluationContext)this.evaluationContext).getAttrValue(attrID);
    }
    
    /**
     * Changing the model changes the values that all later getAttrValue calls return.
     */
    public void setTopologyModel(TopologyModel topoModel) {
        ((TopologyModelEvaluationContext)this.evaluationContext).setTopologyModel(topoModel);
    }
    
    public TopologyModel getTopologyModel() {
        return(((TopologyModelEvaluationContext)this.evaluationContext).getTopologyModel());        
    }
    
    public void setAttrID(int attrID) {
        ((TopologyModelEvaluationContext)this.evaluationContext).setAttrID(attrID);
    }
    
    public int getAttrID() {
        return(((TopologyModelEvaluationContext)this.evaluationContext).getAttrID());
    }
}
