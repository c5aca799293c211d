package com.rendato.spectrum.app.swing.tab.render;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeFilterEvaluationContext;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.resource.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * Class to define a render context to be used by the rendering algorithm.
 * Should be extended to define specific nuances of a given context.
 */
public abstract class TabRenderContext extends AbstractRenderContext {
    /**
     * Returned by toString; it stays null until a subclass assigns it.
     */
    protected String stringRep;
    protected String contextName;

    /**
     * Expression evaluation context used for checking the contents of the
     * "filter" expression to decide whether tab should be displayed.
     *
     */
    private static class FilterEvaluationContext extends AttributeFilterEvaluationContext {

        /**
         * Holds the weak reference to the TabRenderContext instance associated with this implementation
         * of EvaluationContext.
         */
        WeakReference<RenderContext> contextRef;

        /**
         * Constructor.
         *
         * @param context used to resolve calls to getAttrValue.
         */
        FilterEvaluationContext(RenderContext context) {
            // The weak reference does not keep the render context reachable. The render context
            // must stay reachable while expressions are evaluated.
            this.contextRef =  new WeakReference<RenderContext>(context);
        }

        /**
         * Returns the value of the root attribute specified by the ID.
         *
         * @param attrID ID of the root attribute being retrieved.
         * @return Attribute value.
         */
        public Object getAttrValue(int attrID) {

            // If the render context has been collected, get() returns null and this call throws.
            return contextRef.get().getAttrValue(attrID);
        }

    }

    /**
     * Create the TabRenderContext associated with the given application context.
     * @param context of this render context.
     */
    protected TabRenderContext(ApplicationContext context) {
        super(context);
        // New contexts start out invalid.
        setValid(false);
    }

    /**
     * Create the TabRenderContext from given evaluation context & the render context and application context
     */
    public TabRenderContext(RendererEvaluationContext ec, ApplicationContext context, RenderContext srcRC) {
        super(ec, context, srcRC);
        setValid(false);
    }


    /**
     * Returns the context name of this instance.
     */
    public String getContextName() {
        return this.contextName;
    }

    protected String getModelString() {
        String returnString = null;

        // Get the parts we need: model name and class id
        String modelName = (String)getAttrValue(AttributeID.MODEL_NAME);
        // The attribute must hold an Integer or be absent; any other type fails the cast.
        Integer modelClass = (Integer)getAttrValue(AttributeID.MODEL_CLASS);
        String strClassName = "";

        //get the type repository
        TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();

        //if we have a model class
        if ( null != modelClass ) {
            //try to get the type for the class id
            USMType usmType = typeRepo.getType(modelClass.intValue());
            // The class-id lookup is tried first. An empty or missing resource string falls
            // through to the alternate name below.
            if ( null != usmType ) {
                strClassName = ResourceManager.getString(usmType.getI18nKeySSAName());
            }
        } 
        
        // if we don't have a string name of a class
        if ( null == strClassName || strClassName.isEmpty() ) {
            //see if we have an alternate name specified
            String altClassName = (String)getAttrValue(AttributeID.MTYPE_NAME);

            // if we have an alternate class name
            if ( null != altClassName && false == altClassName.isEmpty() ) {
                //see if this is a user or a user group than skip that type lookup
                if ( "User".equals(altClassName) || "UserGroup".equals(altClassName) ) {
                    //use the alt name to build the ssa-name
                    strClassName = ResourceManager.getString(USMType.getI18nKeySSAName(altClassName));
                } else {
                    //try to look up the type
                    USMType usmType = typeRepo.getType(altClassName);
                    // User and UserGroup are handled above without the repository; other alternate
                    // names need a registered type.
                    if ( null != usmType ) {
                        strClassName = ResourceManager.getString(usmType.getI18nKeySSAName());
                    }
                }
            }
        }

        //if we still have no name
        if ( null == strClassName || strClassName.isEmpty() ) {
            //set it to unknown
            strClassName = ResourceManager.getString("com.ca.sam.common.unknown");
        }

        // A null or empty model name is replaced by the Unnamed resource, so the formatted text
        // always has both parts.
        if ( null == modelName || modelName.isEmpty() ) {
            modelName = ResourceManager.getString(TabRenderContext.class.getName() + ".Unnamed");
        }

        // Arguments are passed in the order model name, then class name.
        returnString = ResourceManager.formatString(TabRenderContext.class.getName() + ".ModelOfType",
                new Object[]{ modelName, strClassName} , null);

        return returnString;
    }

    public void setContextName(String name) {
        this.contextName = name;
    }

    /**
     * Returns the string representation of this context.
     *
     * @see java.lang.Object#toString()
     */
    public String toString() { // will return the stringRep which will
                                // get initialized by the
        // derived class.
        return stringRep;
    }

    /**
     * Creates the default render evaluation context for tabs.  This implementation returns an
     * evaluation context which resolves attributes through this render context.
     *
     * @return The default evaluation context.
     */
    @Override
    protected RendererEvaluationContext createDefaultEvaluationContext() {

        // Filter expressions evaluated by TabPanelProperties.showTab resolve attributes through
        // this context.
        return new FilterEvaluationContext(this);
    }

}
