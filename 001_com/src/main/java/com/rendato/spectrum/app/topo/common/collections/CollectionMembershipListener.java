package com.rendato.spectrum.app.topo.common.collections;

import com.rendato.spectrum.app.util.common.CsModelHandle;

/*****
 *
 *    Listener interface for receiving notification of changes to the
 *  membership of a collection.
 *
 ****/
public interface CollectionMembershipListener
{
    //  Models Added to the Collection.
    public void membersAdded(CustomCollection coll, CsModelHandle[] models);

    //  Models Removed from the Collection.  'modelStatus' is an array parallel
    //  to the 'models' array that indicates success (true) or not (false).
    public void membersRemoved(CustomCollection coll, CsModelHandle[] models, boolean[] modelStatus);
}
