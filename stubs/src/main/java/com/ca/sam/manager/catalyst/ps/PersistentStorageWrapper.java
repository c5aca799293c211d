/*
 * Stand-in for PersistentStorageWrapper of the host manager's persistent storage
 * (com.ca.sam.manager.catalyst.ps), which is not in this repository: the notebooks of CI
 * instances by instance ID and notebook name, kept in memory; a context object (id = this class's
 * name, global scope). The host puts the notebooks it stores.
 */
package com.ca.sam.manager.catalyst.ps;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.ca.sam.common.catalyst.NotebookData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentStorageWrapper implements ContextObject {

    private final Map<String, NotebookData> notebooks = new ConcurrentHashMap<String, NotebookData>();
    private boolean started;

    public PersistentStorageWrapper(ApplicationContext context, String id) throws ContextException {
    }

    /** Null when none is stored. */
    public NotebookData getNotebook(String instanceID, String notebookName) {
        return notebooks.get(instanceID + "\n" + notebookName);
    }

    public void start(ApplicationContext context) throws ContextException {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
    }
}
