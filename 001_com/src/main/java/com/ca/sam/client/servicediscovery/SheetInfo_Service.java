package com.ca.sam.client.servicediscovery;

import com.ca.sam.common.catalyst.MdrID;

/**
 * What the reconciled sheet data tells of one service: the instance ID it was asked for, its
 * MdrID and its service name.
 */
public class SheetInfo_Service {

    public final String instID;

    public final MdrID mdrID;

    public final String name;

    public SheetInfo_Service(String instID, MdrID mdrID, String name) {
        this.instID = instID;
        this.mdrID = mdrID;
        this.name = name;
    }
}
