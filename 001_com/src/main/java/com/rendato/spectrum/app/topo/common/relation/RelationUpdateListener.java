package com.rendato.spectrum.app.topo.common.relation;

/**
 * Interface for notification of relation modification
 */
public interface RelationUpdateListener extends RelationListener
{
    /**
     * Notification that an association has been changed.
     * @param assoc the reference to the updated Association object.
     * @param updateType is an integer denoting the type of update.
     */
    public void associationUpdated(Association assoc, Integer updateType);
}
