package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.ErrorLog;

import java.util.Date;

import javax.swing.event.TreeModelListener;

/**
 * A MappedTreeModel kept as a context object, shared by every view of the same tree. When its last
 * TreeModelListener is removed it asks the ContextCleanUpManager to remove it from its context
 * scope after the purge delay (the application parameter named by getPurgeDelayParameterName, in
 * seconds, 300 by default), unless a listener is added again before then. Subclasses build the
 * tree (usually in start) and name their scope and purge delay parameter.
 */
public abstract class ContextMappedTreeModel extends MappedTreeModel implements ContextObject, ContextCleanUp
{
    private static final long serialVersionUID = 1L;

    protected transient ApplicationContext appContext;

    /**
     * The ID this model is registered under in its context scope.
     */
    protected String contextID;

    private boolean started = false;

    private long purgeDelay;

    /**
     * The time the last listener was removed; null while the model is in use.
     */
    private Date lastAccess = null;

    public ContextMappedTreeModel(ApplicationContext appContext, String id)
    {
        super(null);
        this.appContext = appContext;
        this.contextID = id;
    }

    /**
     * The context scope the model is registered in.
     */
    protected abstract String getContextScope();

    /**
     * The name of the application parameter that holds the purge delay in seconds.
     */
    protected abstract String getPurgeDelayParameterName();

    public void start(ApplicationContext context) throws ContextException
    {
        if (context != null)
            appContext = context;
        purgeDelay = ContextFactory.parseIntParam(appContext, "application", getPurgeDelayParameterName(), 300) * 1000L;
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        super.addTreeModelListener(l);
        // In use again, so a pending clean up finds no access time and leaves the model alone.
        lastAccess = null;
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        super.removeTreeModelListener(l);
        if (getTreeModelListeners().length == 0)
        {
            handleNoListeners();
        }
    }

    /**
     * Schedules the removal of this model once nobody listens to it.
     */
    protected void handleNoListeners()
    {
        if (!started)
            return;

        setLastAccessTime();
        try
        {
            ContextCleanUpManager cleanUpMan = (ContextCleanUpManager) ContextFactory.getContextObject(
                ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, appContext);
            if (cleanUpMan != null)
                cleanUpMan.scheduleCleanUp(appContext, contextID, getContextScope(), purgeDelay, false);
        }
        catch (ContextException e)
        {
            ErrorLog.logException("ContextMappedTreeModel: cannot schedule clean up of " + contextID, e, false);
        }
    }

    public Date getLastAccessTime()
    {
        return lastAccess;
    }

    public void setLastAccessTime()
    {
        lastAccess = new Date();
    }
}
