package com.rendato.spectrum.app.topo.client.topology.render;

import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;

/**
 * class used to evaluate contains a TopologyModel
 * used by TopologyModelParseContext
 */

public class TopologyModelEvaluationContext extends RendererEvaluationContext {

    /**
    * Instance variables     
    */
    protected TopologyModel topologyModel;
    protected int attributeID;

    /**
     * Constructor
     */     
    TopologyModelEvaluationContext() {
        // Starts with no model and attribute ID -1, so every lookup returns null until
        // setTopologyModel is called.
        this(null);
    }

    /**
     * Constructor
     *
     * @param topoModel the topology model to evaluate against.
     */     
    TopologyModelEvaluationContext(TopologyModel topoModel) {
        this(topoModel, -1); 
    }
    
    /**
     * Constructor
     *
     * @param topoModel the topology model to evaluate against.
     * @param attrID the attr to render...
     */     
    TopologyModelEvaluationContext(TopologyModel topoModel, int attrID) {
        topologyModel = topoModel;
        attributeID = attrID;
    }
        
    public void setTopologyModel(TopologyModel topoModel) {
        this.topologyModel = topoModel;
    }
    
    public TopologyModel getTopologyModel() {
        return(this.topologyModel);        
    }
    
    public void setAttrID(int attrID) {
        this.attributeID = attrID;
    }
    
    public int getAttrID() {
        return(this.attributeID);
    }
    
	/**
	 * Get value of the attribute identified by a specified attribute ID for
	 * the provided topology model.
    *
	 * @param attrID  - identifier of attribute
	 * @return value of attribute.
	 */
	@Override
	public Object getAttrValue(int attrID) {
        Object value = null;
        
        // With no model the result is null, not an exception, so callers must accept null for any
        // attribute.
        if (this.topologyModel != null) {
            value = this.topologyModel.getValueByAttrID(attrID);
        }
        
        return(value);
	}
    
    
	/**
	 * Get value of the configured attribute for the provided topology model.
    *
	 * @return value of attribute.
	 */
	public Object content() {            
		// Uses the ID given at construction or by setAttrID. With the default of -1 that ID is
		// passed on unchanged.
		return(this.getAttrValue(this.attributeID));
	}

    
	/**
	 * Get the attribute ID of this attribute.
    *
	 * @return attribute ID.
	 */
	public int attributeID() {            
		return(this.attributeID);
	}
}
