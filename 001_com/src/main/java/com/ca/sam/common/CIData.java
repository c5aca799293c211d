/*
 * Holds a configuration item's common fields, sixteen key values and a list of connector ids, and
 * serializes them through its own writeObject and readObject. The two methods must keep the same
 * field order. Null strings are written as empty strings, so after a round trip they come back as
 * "". Connector ids carry no count and are read until end of data, so they must stay last. equals
 * and hashCode depend only on instanceID.
 */
package com.ca.sam.common;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Common data associated with configuration items. May include keyVal data as well.
 */

public class CIData implements Serializable {
    /** SUID - version 1 */
    private static final long serialVersionUID = 1L;
    
    /**
     * writeObject and readObject both loop exactly this many times, so changing it makes
     * previously written data unreadable.
     */
    public static final int TOT_KEYS = 16;

    //
    // Common CI data.
    //
    public long ciID;
    public int classID;
    public String instanceID;
    public String deviceID;
    public String name;
    public String vendorName;
    public String ipAddress;
    public String description;
    public String category;
    public int adminStatus;
    /**
     * writeObject indexes this array up to TOT_KEYS, so it must hold at least that many slots.
     */
    public String[] keyVals = new String[TOT_KEYS];
    public int[] connectorIDs;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(ciID);
        out.writeInt(classID);
        out.writeUTF((instanceID == null) ? "" : instanceID);
        out.writeUTF((deviceID == null) ? "" : deviceID);
        out.writeUTF((name == null) ? "" : name);
        out.writeUTF((vendorName == null) ? "" : vendorName);
        out.writeUTF((ipAddress == null) ? "" : ipAddress);
        out.writeUTF((description == null) ? "" : description);
        out.writeUTF((category == null) ? "" : category);
        out.writeInt(adminStatus);

        // Write keyVal data.
        for (int i = 0; i < TOT_KEYS; i++) {
            if (keyVals[i] == null) {
                // writeUTF cannot take null, so an empty string stands in the stream for a missing
                // key value.
                out.writeUTF("");
            } else {
                out.writeUTF(keyVals[i]);
            }
        }

        // No length is written; a null array and an empty array both write nothing, and either
        // reads back as an empty array.
        if (connectorIDs != null) {
            for (int connectorID : connectorIDs) {
                out.writeInt(connectorID);
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ciID = in.readLong();
        classID = in.readInt();
        instanceID = in.readUTF();
        deviceID = in.readUTF();
        name = in.readUTF();
        vendorName = in.readUTF();
        ipAddress = in.readUTF();
        description = in.readUTF();
        category = in.readUTF();
        adminStatus = in.readInt();

        // Read keyVal data.
        keyVals = new String[TOT_KEYS];
        for (int i = 0; i < TOT_KEYS; i++) {
            keyVals[i] = in.readUTF();
        }

        ArrayList<Integer> connectorList = new ArrayList<Integer>(1);

        try {
            // The loop ends when readInt throws EOFException at the end of this object's data,
            // which is why the connector ids must be the last values written.
            while (true) {
                connectorList.add(new Integer(in.readInt()));
            }
        } catch (EOFException e) {
            // Stop reading connectorIDs.
        }

        // Copies the boxed values into a primitive array; for example, three ints read give an
        // array of length 3.
        int listSize = connectorList.size();
        connectorIDs = new int[listSize];

        for (int i = 0; i < listSize; i++) {
            connectorIDs[i] = connectorList.get(i);
        }
    }

    public int hashCode() {
        return instanceID.hashCode();
    }

    public boolean equals(Object other) {
        if (null == other) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a CIData.
        boolean result = (other.getClass() == CIData.class);

        if (result) {
            result = instanceID.equals(((CIData) other).instanceID);
        }
        return result;
    }

    public String toString() {
        String retString = "CIData: Name: " + name + ", ciID: 0x" +
                Long.toHexString(ciID) + ", class: " + classID + ", instanceID: " +
                instanceID + ", deviceID: " + deviceID + ", vendorName: " + vendorName +
                ", ipAddress: " + ipAddress + ", description: " + description +
                ", category: " + category + ", adminStatus: " + adminStatus;

        if (keyVals != null) {
            for (int i = 0; i < TOT_KEYS; i++) {
                retString = retString + ", keyVal" + i + ":" +
                        ((keyVals[i] == null) ? "" :
                        keyVals[i]);
            }
        }
        retString = retString + ", " + "connectorID(s): ";
        // Each connector id is followed by "|", so ids 4 and 7 render as "4|7|".
        if (connectorIDs != null) {
            for (int connectorID : connectorIDs) {
                retString = retString + connectorID + "|";
            }
        }

        return retString;
    }
}
