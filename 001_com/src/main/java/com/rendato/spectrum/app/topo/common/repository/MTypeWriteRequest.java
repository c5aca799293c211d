package com.rendato.spectrum.app.topo.common.repository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to contain model type id and attribute value list.
 */
public class MTypeWriteRequest implements Serializable {
    
    /**
     * Serial version ID
     */
    private static final long serialVersionUID = 1;

    /**
     * The ID of the model type that this info class contains
     */
    public transient int mtypeID;

    /**
     * The attribute list of the model type that this info class contains
     */
    public transient List attributeList;

    /**
     * The Constructor
     */
    public MTypeWriteRequest(int mtypeID, List attributeList) {
        this.mtypeID = mtypeID;
        this.attributeList = attributeList;
    }
    
    /**
     * The fields are transient, so default serialization skips them. This writes the ID, then the
     * count, then each element, and readObject reads them in that order. A null attributeList
     * throws NullPointerException here.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(mtypeID);
        out.writeInt(attributeList.size());
        
        for(int i = 0; i < attributeList.size(); i++) {
            out.writeObject(attributeList.get(i));
        }
    }
    
    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException
    {
        mtypeID = in.readInt();
        int count = in.readInt();
        attributeList = new ArrayList(count);
        
        for(int i = 0; i < count; i++) {
            attributeList.add(in.readObject());
        }
    }
    
    @Override
    public String toString() {
        // Masking to the low 32 bits prints the ID unsigned, so -1 shows as 0xffffffff, not as a
        // sign-extended 64-bit value.
        return "MTH 0x" + Long.toHexString((mtypeID & 0x00000000ffffffffL)) +
            ", ATTRS: " + attributeList + "\n";
    }
}
