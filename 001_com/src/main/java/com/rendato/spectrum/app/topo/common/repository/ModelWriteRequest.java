/*
 * Pairs one model handle with a list of attribute objects. Both fields are transient and travel
 * only through the custom writeObject and readObject: the handle as its long, then the list size,
 * then each element as a serialized object, so each element must itself be serializable.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelWriteRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public transient CsModelHandle mh;
    public transient List attributeList;

    public ModelWriteRequest(CsModelHandle mh, List attributeList) {
        this.mh = mh;
        this.attributeList = attributeList;
    }

    /**
     * @serial
     */
    private void writeObject(ObjectOutputStream out)  throws IOException  {
        // Write out our element list.
        out.writeLong(mh.getModelHandle());
        // The size is written before the elements so that readObject knows how many objects to
        // read back.
        out.writeInt(attributeList.size());
        for (int i=0; i<attributeList.size(); i++) {
            out.writeObject(attributeList.get(i));
        }
    }

    /**
     * @serial
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        mh = new CsModelHandle(in.readLong());
        int len = in.readInt();
        // Whatever list type was sent, the receiver always gets an ArrayList presized to the
        // element count.
        attributeList = new ArrayList(len);
        for (int i=0; i<len; i++) {
            attributeList.add(in.readObject());
        }
    }

    public String toString() {
        return "MH " + mh + ", ATTRS: " + attributeList +"\n";
    }
}
