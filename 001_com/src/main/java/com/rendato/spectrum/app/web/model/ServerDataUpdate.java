package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;

/**
 * A change of a back end data model, handed to each of its front end data models. Each front end
 * model first sets its own client configuration on it, then has it add what that client wants of
 * the change to the client's pending update.
 */
public abstract class ServerDataUpdate implements Cloneable {

    /** The configuration of the client the update is being consolidated for. */
    protected ServerClientConfiguration serverConfig;

    public void setServerConfig(ServerClientConfiguration serverConfig) {
        this.serverConfig = serverConfig;
    }

    /**
     * Adds this change, as serverConfig selects it, to the client's pending update.
     */
    public abstract void consolidate(ClientDataUpdate clientUpdate);

    /**
     * A shallow copy, for updates queued while a client is being initialised.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
