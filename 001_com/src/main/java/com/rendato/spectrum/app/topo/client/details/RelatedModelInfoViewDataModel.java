/*
 * Builds and keeps the subview data models for a related-model details view from its view
 * configuration, and routes attribute updates to them. The constructor passes each top-level
 * config to addSubView, which picks a data model by config kind: the shared model for tables, a
 * fresh ModelWrapper holding just that group's attributes for field groups, and a
 * SubViewGroupDataModel filled recursively for subview groups. Nested configs are kept only when
 * evaluateCondition passes, which renders the config's Renderer against the stored model.
 * setValueByAttrID later finds each subview whose config lists an attribute and writes the value
 * in the way that subview's data model needs.
 */
package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.topo.client.details.config.RelatedModelDetailViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.SubviewGroupConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.OIDValueListTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.List;
import java.util.Set;

/**
 * The <code>RelatedModelInfoViewDataModel</code> is responsible for
 * maintaining the data content for the RelatedModelInfoView.
 */
public class RelatedModelInfoViewDataModel extends AbstractSubViewDataModel
{
	
    /**
     * Also set into renderContext whenever a condition is rendered, so it has to be assigned
     * before the config loop runs.
     */
    private Model model = null;
    
	private ModelRenderContext renderContext;

    /**
     * Constructor for RelatedModelInfoViewDataModel
     *
     * @param model     the data model
     * @param context   the client context
     * @param viewConfig the configuration of the subviews
     */
    public RelatedModelInfoViewDataModel(Model model, ApplicationContext context,
                                         RelatedModelDetailViewConfig viewConfig)
    {
        this.model = model;

        this.renderContext = new ModelRenderContext(context);

        this.setMH(model.getMH());

        // Top-level configs are added without calling evaluateCondition; only entries inside a
        // SubviewGroupConfig are filtered.
        for (int i = 0; i < viewConfig.size(); i++)
        {
            TitledConfig config = viewConfig.getConfig(i);
            
            Object svdm = model;
            addSubView(config, model, this);
        }
    }


    /**
     * Add the new subview data model to the parent, and recurse 
     * if necessary.
     * 
     * @param config The TitledConfig that faciliates this call
     * @param model The model to use to add the new subview data model
     * @param subViewDM The parent data model to add to 
     */
    private void addSubView(TitledConfig config,
                            Model model,
                            SubViewDataModel subViewDM)
    {
        // Stays null when the config has no title tag, and the subview is then added with a null
        // title.
        String title = null;
 
        // Add the subview to this data model
        if (config.getTitleTag() != null)
            title = ResourceManager.getString(config.getTitleTag(), 
                                              LocaleManager.getApplicationLocale());  
        
        Object svdm = null;
        // A config that is none of the three handled kinds adds no subview.
        if (config instanceof TableConfig) 
        {
            List attributeList = config.getAttributeList();
            // The int array only feeds the debug output below; the table subview itself is given
            // the model.
            int[] attrs = new int[attributeList.size()];
            for (int k = 0; k < attributeList.size(); k++) 
            {
               attrs[k] = ((Integer)attributeList.get(k)).intValue();
            }
            
            if (AbstractInfoViewDataModel.debugOn())
            {
                AbstractInfoViewDataModel.log("   making related OIDValueListTableModel from: " + model);
                for(int k = 0; k < attrs.length; k++)
                    AbstractInfoViewDataModel.log("     -> for attr "+Attribute.toString(attrs[k]));
            }
            
            // The table subview shares the same Model instance as this data model rather than a
            // copy.
            svdm = model;         
            
            ((AbstractSubViewDataModel)subViewDM).addSubView(title, config, svdm);
        }
        else if (config instanceof FieldGroupConfig) 
        {
            // Field groups are added only when the source model is a ModelWrapper; for a plain
            // Model the group gets no subview.
            if (model instanceof ModelWrapper) 
            {
                Model newModel = new Model(model.getMH());
                AttributeColumnMap acm = new AttributeColumnMap();
                List attrList = config.getAttributeList();
                // SECURITY_STRING is added alongside the group's attributes because
                // ModelWrapper.isEditable reads it to decide writability; an empty attribute list
                // leaves the column map empty.
                if (attrList.size() > 0)
                {
                    acm.addAll(attrList);
                    acm.add(AttributeID.SECURITY_STRING);
                }
                newModel.setAttrColumnMap(acm);
                // The new wrapper shares the parent's repository, so edits in this group are
                // written through the same repository; it starts with only the model handle and no
                // values.
                svdm = new ModelWrapper(newModel, ((ModelWrapper)model).getModelRepository());
                ((AbstractSubViewDataModel)subViewDM).addSubView(title, config, svdm);
            }
        }
        else if (config instanceof SubviewGroupConfig) 
        {
            int size = ((SubviewGroupConfig)config).size();
            SubViewGroupDataModel svGroupDataModel =
                  new SubViewGroupDataModel();
            // Nested group configs recurse here, building a nested SubViewGroupDataModel inside
            // this one.
            for (int j = 0; j < size; j++)
            {
                TitledConfig nestedConfig = ((SubviewGroupConfig)config).getConfig(j);
                if (evaluateCondition(nestedConfig))
                {
                    addSubView(nestedConfig, model, svGroupDataModel);
                }            
            }
            title = ResourceManager.getString(config.getTitleTag(), 
                                              LocaleManager.getApplicationLocale());
            svdm = svGroupDataModel;
            ((AbstractSubViewDataModel)subViewDM).addSubView(title, config, svGroupDataModel);
        }        
 
    }
    

    /**
     * Get method returns the data model as a Model.
     *
     * @return the model to be displayed in details view.
     */
    public Model getModel()
    {
        return model;
    }



    /**
     * Change the model property that represents the
     * attrID tag.
     *
     * @param attrID tag of the attribute
     * @param newValue value get the model property
     */
    public void setValueByAttrID(int attrID, Object newValue)
    {
        // Boxed because the config attribute sets are tested with contains, which compares Integer
        // objects.
        setValueByAttrID(new Integer(attrID), newValue);
    }

    /**
     * Change the model property that represents the
     * attrID tag.
     *
     * @param attrID tag of the attribute
     * @param newValue value get the model property
     */
    void setValueByAttrID(Integer attrID, Object newValue)
    {
        // Scans the direct subviews; every one whose attribute set holds the id gets the value, so
        // an attribute shown in two groups updates both.
        for (int i = 0; i < getSubViewCount(); i++)
        {
            TitledConfig config = getSubViewConfig(i);
            Set attrSet = (Set)config.getAttributeSet();

            if (attrSet != null && attrSet.contains(attrID))
            {
                Object svdm = getSubViewDataModel(i);

                if (svdm instanceof ModelWrapper)
                {
                    ModelWrapper mw = (ModelWrapper)svdm;
                    AttributeColumnMap acm = mw.getAttrColumnMap();
                    // Uses setAt with the wrapper's own column index instead of
                    // ModelWrapper.setValueByAttrID, the override that sends values to the
                    // repository.
                    mw.setAt(acm.getColumnIndex(attrID), newValue);
                }
                else if (svdm instanceof AttributeObjectList)
                {
                    AttributeObjectList aol = (AttributeObjectList)svdm;
                    aol.setValueByAttrID(attrID, newValue);
                }  
                else if (svdm instanceof OIDValueListTableModel &&
                         newValue instanceof CsOIDValueList)
                {
                    // A table column is replaced only when the new value is a whole
                    // CsOIDValueList; any other value for a table attribute is ignored.
                    CsOIDValueList newValueList = (CsOIDValueList)newValue;
                    OIDValueListTableModel oidTM = (OIDValueListTableModel)svdm;
                    oidTM.resetColumn(newValueList, attrID.intValue());
                }
            }
        }    
    }

    
    /**
     * @return whether the condition for the config passes
     */
    protected boolean evaluateCondition(TitledConfig config)
    {
        boolean retVal = true;
        // Only an ExtensibleViewConfig carries a condition; every other config passes.
        if (config instanceof ExtensibleViewConfig)
        {
            retVal = evaluateCondition(((ExtensibleViewConfig)config).getContent());
            if (!retVal && AbstractInfoViewDataModel.debugOn())
                 AbstractInfoViewDataModel.log(config.getTitleTag() +" skipped");
        }
        return retVal;
    }
    
    /**
     * @return whether the condition for the param config passes
     */
    protected boolean evaluateCondition(ParamConfig pc)
    {
        boolean retVal = true;
        // A null param config, a missing renderer or a null model all give true, so the subview is
        // shown.
        if (pc != null)
        {
            Renderer renderer = pc.getRenderer();
            if (renderer != null && model != null)
            {
                renderContext.setModel(model);
                try {
                    // Rendered with a null value and the context holding the model; only a Boolean
                    // result can hide the subview, while any other result or a RenderException
                    // leaves true.
                    Object renderedValue = renderer.render(null, renderContext);
                    if (renderedValue instanceof Boolean)
                        retVal = ((Boolean)renderedValue).booleanValue();
                } catch (RenderException e) {
                    if (AbstractInfoViewDataModel.debugOn())
                        AbstractInfoViewDataModel.log("RENDER_PARAM_CONFIG_EX");             
                }
            }
        }
        return retVal;
    }    
    
}
