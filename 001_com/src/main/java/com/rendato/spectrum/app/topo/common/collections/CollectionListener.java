package com.rendato.spectrum.app.topo.common.collections;

/*****
 *
 *    Listener interface for receiving notification of Collections being
 *  altered.
 *
 ****/
public interface CollectionListener
{
    //  Collection Created Event:
    //
    //  Fired when a Custom Collection is created.
    public void collectionCreated(CustomCollection coll);

    //  Collection Destroyed Event:
    //
    //  Fired when a Custom Collection is destroyed.
    public void collectionDestroyed(CustomCollection coll);

    //  Collection Changed Event:
    //
    //  Fired when a Custom Collection changes.
    public void collectionChanged(CustomCollection coll, int changeType); 
}
