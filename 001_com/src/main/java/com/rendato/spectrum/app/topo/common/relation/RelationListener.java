package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Interface by which the relation API notifies listeners of relation creation/removal
 */
public interface RelationListener
{
    /**
     * Notification that the association is now active.
     * @param assoc the reference to the newly created relation object.
     */
    public void associationAdded(Association assoc);

    /**
     * Notification that the association is no longer active.
     * @param assoc the reference to relation object that is no longer valid.
     */
    public void associationRemoved(Association assoc);

    /**
     * Notification that some relation is about to be resolved.
     * By implementing this method, the listener gets to choose what types of
     * relation it cares about.
     *
     * @param relationID the relation ID this notification is about
     * @param mh the CsModelHandle of the source of this relation
     * @param side from which side this relation is being resolved
     *
     * @return true if the listener wants notifications of this event
     * @return false if no notifications are desired
     */
    public boolean areYouInterestedInRelation(int relationID,
                                              CsModelHandle mh,
                                              Side side);
}
