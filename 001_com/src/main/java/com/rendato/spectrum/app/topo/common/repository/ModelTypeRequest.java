/*
 * Holds the set of model handles found for one model type, optionally tied to a domain id, plus a
 * flag recording that a server query returned no models of that type. Code in the same package
 * fills the set through addModel and removeModel, and readers get a copy of it from getMHList.
 * Custom serialization stores only the flag, the type id, the domain id and each handle's raw
 * long, and rebuilds CsModelHandle objects on read. Equality and hashing use the type id alone, so
 * two requests for the same type but different domains or handle sets count as equal in a hash
 * set.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ModelTypeRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Elements are CsModelHandle objects. The set reaches the stream only through writeObject
	 * below, as a count followed by one long per handle.
	 */
	public HashSet mhSet = new HashSet();
    public int mtypeID;
    
    /** True if we queried the server and found no models of this
     * type. <code>false</code> if we found models or if the MHSet contains
     * pending MHs not from the server.
     */
    private boolean noModels = false;

    /**
     * The domain id to which the model type request applies
     */
    private long domainID;

    public ModelTypeRequest(int modelTypeID, boolean noModelsFlag) {
        mtypeID = modelTypeID;
        noModels = noModelsFlag;
    }

    public ModelTypeRequest(int modelTypeID) {
        mtypeID = modelTypeID;
    }

    public ModelTypeRequest(long domainID,  int modelTypeID) {
        mtypeID = modelTypeID;
        this.domainID=domainID;
    }

    public boolean getNoModelsFound() {
        return noModels;
    }

    public void setNoModelsFound(boolean flag) {
        noModels = flag;
    }

    public void setModelTypeID(int modelTypeID) {
        mtypeID = modelTypeID;
    }

    public int getModelTypeID() {
        return mtypeID;
    }

    public long getDomainID() {
        return this.domainID;
    }

    public void setDomainID(long domainID) {
        this.domainID=domainID;
    }

    /**
     * Returns whatever HashSet.add returns, so adding a handle that is already present gives false
     * and leaves the set unchanged.
     */
    boolean addModel(CsModelHandle mh) {
        return mhSet.add(mh);
    }

    boolean removeModel(CsModelHandle mh) {
        return mhSet.remove(mh);
    }

    /**
     * Custom serializer.
     * @serial
     */
    private void writeObject(ObjectOutputStream out)  throws IOException {
        // The write order must match readObject exactly: boolean, int, long, count, then the
        // handle longs. defaultWriteObject is never called, so no other field state is written.
        out.writeBoolean(noModels);
        out.writeInt(mtypeID);
        out.writeLong(domainID);

        out.writeInt(mhSet.size());
        Iterator mhIter = mhSet.iterator();
        while (mhIter.hasNext()) {
            CsModelHandle mh = (CsModelHandle)mhIter.next();
            out.writeLong(mh.getModelHandle());
        }
    }

    /**
     * Custom serializer.
     * @serial
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        noModels = in.readBoolean();
        mtypeID = in.readInt();
        domainID = in.readLong();

        int size = in.readInt();
        // Deserialization does not run this class's field initializers, so mhSet arrives null and
        // has to be created here before any handles are added.
        if (mhSet == null) {
            mhSet = new HashSet();
        }

        for (int i=0; i<size; i++) {
            CsModelHandle mh = new CsModelHandle(in.readLong());
            mhSet.add(mh);
        }
    }

    /**
     * Return a <code>List</code> of <code>CsModelHandle</code>s for
     * this model type request.
     *
     * @return <code>List</code> of <code>CsModelHandle</code>s.
     */
    public List getMHList() {
        // Returns a new ArrayList each call, so callers can change the list without touching
        // mhSet. Its order follows HashSet iteration and is not defined.
        return new ArrayList(mhSet);
    }

    
    public int hashCode() {
        // Only mtypeID feeds the hash, which matches equals ignoring domainID, noModels and mhSet.
        return mtypeID;
    }

    
    public boolean equals(Object o) {
    	return (o instanceof ModelTypeRequest && mtypeID == ((ModelTypeRequest)o).mtypeID);
    }

    
    public String toString() {
        // Casting the int to long sign-extends it, and the mask keeps only the low 32 bits. For
        // example, an id of -1 prints as ffffffff and not as ffffffffffffffff.
        return "MType ID 0x" + Long.toHexString((long)mtypeID & 0xffffffffL) + 
            ",No models found: " + noModels +
            ", MH Set: " + ArrayUtils.toString(mhSet);
        
    }
}
