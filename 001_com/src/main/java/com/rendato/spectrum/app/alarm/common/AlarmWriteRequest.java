/*
 * Bundles a set of alarm IDs, an attribute ID and a value to write.
 */
package com.rendato.spectrum.app.alarm.common;

import java.io.Serializable;

public class AlarmWriteRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Serializable[] alarmIDs;
    public int attrID;
    public Object value;
}
