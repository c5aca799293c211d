package com.rendato.spectrum.app.topo.common.relation;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/**
 * Interface by which the relation API notifies listeners of relation missing,
 * i.e. of a place in the model tree where peers that SHOULD exist via a certain
 * relation do not exist.
 */
public interface RelationListenerEx extends RelationListener
{
    /**
     * Notification that some relation is missing for a certain object.
     *
     * @param relationID the relation ID this notification is about
     * @param mh the model handle of the object that is missing this relation
     * @param side the side that is missing
     */
    public void noAssociationsFound(int relationID,
                                    CsModelHandle mh,
                                    Side side);
}
