/*
 * Holds a list of Model objects taken from the global model repository and answers attribute reads
 * and writes from them for a tab. buildContext gathers the attribute IDs to load from three
 * sources: a fixed default set, the caller's IDs and any IDs returned by a window-bus broadcast.
 * It then loads the models either on the calling thread or on the global thread pool, and in the
 * pool case hands the list to setContext on the Swing event thread. setContext marks the context
 * valid and builds its label only when exactly one model is held. Most attribute access goes to
 * that single model, while context type, container handle and, otherwise, domain ID are kept in
 * fields.
 */
package com.rendato.spectrum.app.topo.client.render;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Render context for models read from the model repository
 * 
 */
public class ModelTabRenderContext extends TabRenderContext implements
        ModelContext {
    /**
     * Attribute IDs that buildContext always requests, whatever the caller passes.
     */
    private static final int[] defaultAttrs = { AttributeID.MODEL_CLASS, AttributeID.MODEL_NAME, AttributeID.MTYPE_NAME, AttributeID.SIGNIFICANT_MH,
            AttributeID.SECURITY_STRING };

    private static final List defaultAttrIDList = ArrayUtils
            .asList(defaultAttrs);

    /**
     * Written and read only while the context does not hold exactly one model, since with one
     * model DOMAIN_ID goes to that model instead.
     */
    private Object domainID = null;
    /**
     * This and containerMH live on the context itself and are kept whatever the model count.
     */
    private Object contextType = null;
    private Object containerMH = null;

    /** Construct a model context instance with no renderer evaluation context */
    public ModelTabRenderContext(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    public ModelTabRenderContext(ApplicationContext applicationContext,
            RenderContext renderContext) {
        super(null, applicationContext, renderContext);
    }

    public ModelTabRenderContext(
            RendererEvaluationContext rendererEvaluationContext,
            ApplicationContext applicationContext,
            RenderContext renderContext) {
        super(rendererEvaluationContext, applicationContext, renderContext);
    }

    /**
     * Copy constructor.
     * @param contextToCopy The ModelTabRenderContext to copy.
     */
    public ModelTabRenderContext(ModelTabRenderContext contextToCopy) {
        // The context name and the same list object are carried over; handing the list to
        // setContext recomputes the valid flag and the label from it.
        super(contextToCopy.getApplicationContext());
        this.contextName = contextToCopy.contextName;
        setContext(contextToCopy.getContextList());
    }

    /**
     * Construct the context for the modelHandle passed in
     * @param modelHandleList the list of CsModelHandle objects on whose attribute values
     *            this context is based.
     */
    protected void buildContext(List modelHandleList, List attrIDList,
            boolean async) {
        // A set drops duplicates, so an ID that is both a default and in the caller's list is
        // requested once; the order of the final list is unspecified.
        HashSet attrIDSet = new HashSet(ModelTabRenderContext.defaultAttrIDList);
        if (attrIDList != null) {
            attrIDSet.addAll(attrIDList);
        }
        // Each element of the broadcast result is taken as a Collection of extra attribute IDs; a
        // null result adds nothing.
        GetAttributeListMessage req = new GetAttributeListMessage(this);
        List result = WindowBus.broadcast(null, req);
        for (int i = 0; result != null && i < result.size(); i++) {
            attrIDSet.addAll((Collection) result.get(i));
        }

        attrIDList = new ArrayList(attrIDSet);
        try {
            final ArrayList modelContextList = new ArrayList();
            // Looked up by name in the global scope; a failure here or while loading falls through
            // to the catch below.
            final AbstractModelRepository modelRepository = (AbstractModelRepository) ContextFactory
                    .getContextObject("com.rendato.topo.ModelRepository",
                            "global", getApplicationContext());

            // A single column map is built once and set on every loaded model.
            final AttributeColumnMap attrColumnMap = new AttributeColumnMap(
                    attrIDList, null);
            final int[] attrIDList_ = ArrayUtils.asIntArray(attrIDList);

            if (async) {
                // The load runs on the global pool and the current context list stays as it is
                // until the posted setContext runs. An exception thrown inside performTask happens
                // later on another thread, so the outer catch does not see it.
                ThreadPool.addToGlobalQueue(new ThreadTask() {

                    @Override
                    public void performTask() {
                        Model[] models = modelRepository.getModels(
                                modelHandleList, attrIDList_,
                                (ModelListener) null);

                        for (int i = 0; i < models.length; i++) {
                            models[i].setAttrColumnMap(attrColumnMap);
                            modelContextList.add(models[i]);
                        }

                        // Posting to the event thread means the context list is replaced on the
                        // Swing thread rather than the pool thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                setContext(modelContextList);
                            }
                        });
                    }

                    @Override
                    public String getName() {
                        return "ModelTabRenderContext.buildContext";
                    }

                });
            } else {
                // Synchronous load and put into model context.
                // Set the attribute column map
                Model[] models = modelRepository.getModels(modelHandleList,
                        attrIDList_, (ModelListener) null);

                for (int i = 0; i < models.length; i++) {
                    models[i].setAttrColumnMap(attrColumnMap);
                    modelContextList.add(models[i]);
                }
                setContext(modelContextList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A synchronous failure leaves an empty, invalid context; an asynchronous one keeps
            // whatever context was there before.
            if (!async) {
                setContext(new ArrayList());
            }
        }
    }

    /**
     * CONTEXT_TYPE and CONTAINER_MH always go to fields. With exactly one model, every other ID,
     * DOMAIN_ID included, is written to that model. With zero or several models, only DOMAIN_ID is
     * kept and other IDs are ignored.
     */
    public void setAttrValue(int attrID, Object value) {
        if (attrID == AttributeID.CONTEXT_TYPE) {
            this.contextType = value;
        } else if (attrID == AttributeID.CONTAINER_MH) {
            this.containerMH = value;
        } else if (getContextCount() == 1) {
            Model currentModel = (Model) getContextList().get(0);
            if (currentModel != null) {
                currentModel.setValueByAttrID(attrID, value);
            }
        } else if (attrID == AttributeID.DOMAIN_ID) {
            this.domainID = value;
        }
    }

    /**
     * Get the attribute value of the current context.
     * 
     * @param attrID
     *            The attribute that is to be retrieved
     * @return The attribute associated with the passed attribute
     */
    @Override
    public Object getAttrValue(int attrID) {
        // Mirrors setAttrValue. With zero or several models, any ID other than CONTEXT_TYPE,
        // CONTAINER_MH and DOMAIN_ID yields null.
        Object attrValue = null;
        if (attrID == AttributeID.CONTEXT_TYPE) {
            return this.contextType;
        } else if (attrID == AttributeID.CONTAINER_MH) {
            return this.containerMH;
        } else if (getContextCount() == 1) {
            attrValue = getAttrValue(getContextList().get(0), attrID);
        } else if (attrID == AttributeID.DOMAIN_ID) {
            return this.domainID;
        }
        return attrValue;
    }

    /**
     * Get the attribute value the passed in context of the current context.
     * 
     * @param currentContext
     *            The context on whose attribute this context is based.
     * @param attrID
     *            The attribute that is to be retrieved
     * 
     * @return The attribute associated with the passed attribute
     */
    @Override
    protected Object getAttrValue(Object currentContext, int attrID) {
        Object attrValue = null;
        if (currentContext != null) {
            Model currentModel = (Model) currentContext;
            // MODEL_OBJECT and SELECTED_MH map to the row identifier. DEVICE_MH prefers
            // SIGNIFICANT_MH, which buildContext always loads, and falls back to the row
            // identifier when that value is null.
            switch (attrID) {
            case AttributeID.MODEL_OBJECT:
            case AttributeID.SELECTED_MH:
                attrValue = currentModel.getRowIdentifier();
                break;
            case AttributeID.DEVICE_MH:
                attrValue = currentModel
                        .getValueByAttrID(AttributeID.SIGNIFICANT_MH);
                if (attrValue == null) {
                    // no status attribute just use model name
                    attrValue = currentModel.getRowIdentifier();
                }
                break;
            default:
                attrValue = currentModel.getValueByAttrID(attrID);
                break;
            }
        }
        return attrValue;
    }

    /**
     * Get a subcontext based on the current context. For a single context
     * this is the current instance
     * 
     * @param contextIndex
     *            The index of the child context (if multiple contexts) to be
     *            returned
     * @return The child context.
     */
    @Override
    public RenderContext getSubContext(int contextIndex) {
        // Returns this for an empty or single context and for an out-of-range index. For example,
        // with 3 models, index 1 gives a new context holding only the second model, which is then
        // valid with its own label, while index 3 returns this.
        RenderContext rtnContext = this;
        if (getContextCount() > 1 && contextIndex < getContextCount()
                && contextIndex >= 0) {
            ModelTabRenderContext childContext = new ModelTabRenderContext(
                    getApplicationContext());
            Object data = getContextList().get(contextIndex);
            ArrayList subContext = new ArrayList();
            subContext.add(data);
            childContext.setContext(subContext);
            rtnContext = childContext;
        }
        return rtnContext;
    }

    /**
     * Loads synchronously; a null handle is ignored and the context is left unchanged.
     */
    public void setContext(CsModelHandle modelHandle, List attrIDList) {
        if (modelHandle != null) {
            ArrayList modelHandleList = new ArrayList();
            modelHandleList.add(modelHandle);
            buildContext(modelHandleList, attrIDList, false);
        }
    }

    /**
     * Same as setContext for one handle, but the model list is replaced later on the Swing event
     * thread.
     */
    public void setContextAsync(CsModelHandle modelHandle, List attrIDList) {
        if (modelHandle != null) {
            ArrayList modelHandleList = new ArrayList();
            modelHandleList.add(modelHandle);
            buildContext(modelHandleList, attrIDList, true);
        }
    }

    /**
     * A null or empty list is ignored, leaving the current context in place.
     */
    public void setContext(List modelHandleList, List attrIDList) {
        if (modelHandleList != null && modelHandleList.size() > 0) {
            buildContext(modelHandleList, attrIDList, false);
        }
    }

    /**
     * Exactly one entry makes the context valid with the model's string as its label; null, empty
     * or several entries make it invalid with an empty label.
     */
    public void setContext(List newContextList) {
        setContextList(newContextList);
        if (newContextList != null && newContextList.size() == 1) {
            setValid(true);
            this.stringRep = getModelString();
        } else {
            setValid(false);
            this.stringRep = "";
        }
    }
    
    /**
     * The label set here lasts only until the next setContext call replaces it.
     */
    public void setStringRep(String strLabel) {
      this.stringRep = strLabel;
  }
}
