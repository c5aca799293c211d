package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
* A set of information needed to render an object.
*
* Each rendering context encapsulates a set of information specific to a particular
* rendering operation. In particular, the rendering context is used to supply on-demand
* attribute values from the source data model. The attribute values may be accessed using 
* the <code>getAttrValue()</code> method.
*
* @see Renderer
*/
public abstract class AbstractRenderContext implements RenderContext
{   
    
    /**
     * Flag indiciating whether this context is valid.
     */
    private boolean contextValid = true;
    
    /**
     * Expression evaluation context.
     */
    protected RendererEvaluationContext evaluationContext;

    /**
     * Application level context.
     */
    protected ApplicationContext applicationContext;

    /**
     * List of context objects for which attribute values will be
     * retrieved and rendered.
     */
    private ArrayList contextList = new ArrayList();

    /**
     * Render context from which this context is subcontext
     */
    protected RenderContext sourceRenderContext;

    
    /**
     * Construct an empty RenderContext
     *
     */
    protected AbstractRenderContext () 
    {
    	// Passes a null application context down the chain, so a default evaluation context is
    	// still created.
    	this(null);
    }

    /**
     * Construct an empty RenderContext
     *
     */
    protected AbstractRenderContext (ApplicationContext appContext) 
    {
    	this(null, appContext);
    }

    /**
     * Creates a render context with the given evaluation context and
     * application context.
     *
     * @param evalContext base evaluation context
     * @param appContext application level context
     */
    protected AbstractRenderContext (RendererEvaluationContext evalContext, ApplicationContext appContext) 
    {
    	this(evalContext, appContext, null);
    }
    	
    /**
     * Creates a render context with the given evaluation context,
     * application context, and source render context.
     *
     * @param evalContext base evaluation context
     * @param appContext application level context
     * @param srcRndrContext source context, or null
     */
    protected AbstractRenderContext (RendererEvaluationContext evalContext, ApplicationContext appContext,
            RenderContext srcRndrContext)
    {
        // createDefaultEvaluationContext runs inside this constructor, before any subclass field
        // initializers, so implementations must not depend on subclass instance fields.
        if(evalContext != null) evaluationContext = evalContext;
        else evaluationContext = createDefaultEvaluationContext();
        applicationContext = appContext;
        sourceRenderContext = srcRndrContext;
    }

    /**
     * Create the default expression evaluation context for this render context.
     */
    protected abstract RendererEvaluationContext createDefaultEvaluationContext();

    /**
     * Creates a copy of this render context.
     *
     * @return copy of this render context.
     */
    public Object clone() 
    {
    	try 
        {
            // super.clone copies fields shallowly. The evaluation context is cloned and the
            // context list rebuilt, so attribute writes and list changes on the copy do not reach
            // this context. The application and source contexts stay shared.
            AbstractRenderContext abstractRenderContext = (AbstractRenderContext) super.clone();
            abstractRenderContext.evaluationContext = (RendererEvaluationContext) evaluationContext.clone();
            abstractRenderContext.contextList = new ArrayList();
            // Copies references only; both contexts hold the same context objects.
            for(int contextIndex = 0; contextIndex < getContextCount(); contextIndex++)
            {
                abstractRenderContext.contextList.add(getContextList().get(contextIndex));
            }
            return abstractRenderContext;
    	} catch(CloneNotSupportedException e)
        {
    	    // Turns the checked exception into an error, so callers of clone need not handle it.
    	    throw new InternalError();
    	}
    }

    /**
     * Signifies that this class is not a Map, and so does not define any attributes.
     */
    public Object getAttribute (String name)
    {
        // Subclasses should override this
        return null;
    }

    /**
     * Returns the value of the specified attribute.
     *
     * @param attrID the attribute whose value is to be returned.
     *
     * @return value of the attribute, or null if no value exists.
     */
    public abstract Object getAttrValue (int attrID);

    /**
     * Returns the value of the specified attribute of the given context object.
     *
     * @param currentContext the context object whose value is to be returned.
     * @param attrID the attribute whose value is to be returned.
     *
     * @return value of the attribute, or null if no value exists.
     */
    protected Object getAttrValue (Object currentContext, int attrID) 
    {
    	// Subclasses should override this
    	return null;
    }

    /**
     * Returns true if the specified attribute is editable.
     */
    public boolean isEditable(int attrID)
    {
        // Without an evaluation context nothing is editable.
        return (evaluationContext != null) ? evaluationContext.isEditable(attrID) : false;
    }
    
    /**
     * Sets the value of the specified attribute of the root context.
     * 
     * @param value value to set.
     * @param attrID the attribute whose value is to be set.
     */
    public void setAttrValue(Object value, int attrID)
    {
        // Without an evaluation context the value is dropped silently.
        if(evaluationContext != null)evaluationContext.setAttrValue(value, attrID);
    }

    /**
     * The number of data model objects in the current context list
     * for which attribute values are available. Attribute values from
     * each object in the context list will be retrieved and rendered.
     *
     * @return the size of the context list.
     */
    public int getContextCount()
    {
        return contextList.size();
    }

    /**
     * Gets the current list of context objects.
     * 
     * @return the current list of context objects
     */
    protected List getContextList()
    {
        // Returns the live list, not a copy, so changes made through it alter getContextCount and
        // later renders.
        return contextList;
    }

    /**
     * Gets the values of the attribute of the contexts in this context list.
     * @param attrID attribute for which values should be retrieved
     * @return a List containing the non-null values of the attribute
     */
    public List getContextListAttrValues(int attrID)
    {
        // Null values are skipped, so the result can be shorter than the context list and its
        // indexes need not match it. Duplicate values are kept.
        ArrayList attrValueList = new ArrayList();
        int contextCount = getContextCount();
        for(int contextIndex = 0; contextIndex < contextCount; contextIndex++)
        {
            Object contextObject = contextList.get(contextIndex);
            // The base two-argument getAttrValue returns null, so without an override this method
            // returns an empty list.
            Object attrValue = getAttrValue(contextObject, attrID);
            if(attrValue != null) attrValueList.add(attrValue);
        }
        return attrValueList;
    }

    /**
     * Return the subcontext for the given index. This implementation
     * always returns this context.
     *
     * @param component index of subcontext.
     *
     * @return subcontext of parent context.
     */
    public RenderContext getSubContext(int component) 
    {  
        // The index is not checked; any value yields this context.
        return this;
    }
    
    /**
     * Gets the specified ContextObject from the current context.
     *
     * @param id id of ContextKey for ContextObject to retrieve
     * @param scope scope of ContextKey for ContextObject to retrieve
     *
     * @return ContextObject matching ContextKey
     */
    public ContextObject getContextObject(String id, String scope) throws ContextException
    {
        ContextObject object = null;
        // Without an application context the factory is not consulted and null is returned.
        if (applicationContext != null) 
        {
            object = ContextFactory.getContextObject(id, scope, applicationContext);
        }
        return object;
    }   
    
    /**
     * Base method for setting a new context list.  The Context List
     * can resolve one or more Context Objects.  Each Context Object can
     * be used to evaluate attribute references and as the context
     * to perform various UI actions on.  The List should be a 1D list of
     * unique objects.  It is up to the implementer to maintain the uniqueness
     * of the items, otherwise multiple contexts may be created for the
     * same object.
     * @param newContextList The new context list.
     */
    public void setContextList(List newContextList)
    {
        // The entries are copied in, so later changes to the caller's list do not affect this
        // context. A null argument leaves the list empty.
        contextList.clear();
        if(newContextList != null) contextList.addAll(newContextList);
    }

    /**
     * Get a localized text string from the resource.
     *
     * @param tag tag of text to retrieve.
     * @return the text string
     */
    public String getMessage(String tag)
    {
        String message = null;
        
        try 
        {
            // Any failure is logged and the method returns null instead of throwing.
            message = ResourceManager.getString(tag, getLocale());
        }
        catch(Exception except) 
        {
            ErrorLog.logException("Error reading resource.", except, true);
        }
        
        return message;
    }
    
    /**
     * Render contexts may be localized, this method returns the locale
     * that should be used by the context elements to localize their rendered
     * data
     * @return The locale applicable to this context.
     */
    public Locale getLocale()
    {
        // Every context reports the same application-wide locale unless a subclass overrides this.
        return LocaleManager.getApplicationLocale();
    }
    
    /**
     * Returns render context from which the receiver is a subcontext.
     * Used for contexts that represent portions of another context (a row within a table, for instance)
     * @return if the receiver is a portion of another render context, return that render context; otherwise
     * return null.
     */
    public RenderContext getSourceRenderContext()
    {
        return sourceRenderContext;
    }
    
    /**
     * Used to indicate that the receiver is a portion of another render context.
     * Used for contexts that represent portions of another context (a row within a table, for instance)
     * @param newSourceRenderContext if the receiver is a portion of another render context, that render context; otherwise
     * null.
     */
    public void setSourceRenderContext(RenderContext newSourceRenderContext)
    {
        sourceRenderContext = newSourceRenderContext;
    }
    /** 
     * Returns the expression evaluation context for this render context.
     *
     * @return the evaluation context.
     */
    public RendererEvaluationContext getEvaluationContext()
    {
        return evaluationContext;
    }
    
    /** 
     * Returns the application level context for this render context.
     *
     * @return the application level context.
     */
    public ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }
    
    /** 
     * Returns true if the context is valid.
     *
     * @return true if the render context is valid.
     */
    public boolean isValid()
    {
        // Only setValid changes this flag; subclasses may override isValid to compute validity
        // instead.
        return contextValid;
    }
    
    /** 
     * Sets the validity of the context.
     *
     * @param valid the new validity of the context.
     */
    protected void setValid(boolean valid)
    {
        contextValid = valid;
    }
    
}
