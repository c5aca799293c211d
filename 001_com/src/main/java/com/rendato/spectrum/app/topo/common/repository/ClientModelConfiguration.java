/*
 * Describes one client request to the repository data model. Each constructor fills the fields
 * that its kind of request needs and sets the request code naming it. The requests range from
 * reading attributes of listed models, to fetching or stopping models of a type, to reading a
 * table between two object IDs. Fields a request does not use stay null or zero. The custom
 * writeObject and readObject send model handles as bare longs and must handle every field in the
 * same order, while merge drops the per-request lists and toString spells out the request code.
 */
package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ArrayUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientModelConfiguration extends ClientConfiguration {
    private static final long serialVersionUID = 1L;
    /**
     * Request codes stored in the inherited request field; toString maps each back to its name.
     */
    public static final int READ_MODEL_ATTRS = 100;
    public static final int STOP_LISTENING_FOR_MODELS = 200;
    public static final int READ_CACHED_MODEL_ATTRS = 300;
    public static final int READ_UNIQUE_MODEL = 400;
    public static final int READ_MODELS_OF_TYPE = 500;
    public static final int WATCH_MODELS_OF_TYPE = 550;
    public static final int STOP_LISTENING_FOR_MODELS_OF_TYPE = 600;
    public static final int READ_ATTR_TABLE = 700;
    public static final int WATCH_MODEL_ATTRS = 800;
    public static final int READ_MTYPE_ATTRS_ATTRS = 900;
    public static final int GET_MODELS_OF_TYPE = 950;
    /**
     * Data model name that every constructor passes, as the same literal, to the superclass.
     */
    public static final String DATA_MODEL_NAME = "com.rendato.topo.RepositoryClientDataModel";
    private int[] requestedAttrIDs;
    private List mhList;
    /**
     * Attribute IDs per model handle, filled by addModelAttrs; null until the first add, and
     * carried through serialization.
     */
    private HashMap modelToAttrsMap;
    private UniqueModelRequest uniqueReq;
    private ModelTypeRequest[] mtypeReqArray;
    private CsObjectID lowOID;
    private CsObjectID highOID;
    private String communityName;
    private int maxOIDsToRead;
    private int mtypeID;
    /**
     * Only ever switched on, by setBackgroundExternalAttrs; nothing here clears it.
     */
    private boolean backgroundExternalAttrs = false;

    /**
     * Leaves request as the superclass sets it, with all fields empty.
     */
    public ClientModelConfiguration() {
        super("com.rendato.topo.RepositoryClientDataModel");
    }

    public ClientModelConfiguration(int[] requestedAttrIDs, List mhList) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.requestedAttrIDs = requestedAttrIDs;
        this.mhList = mhList;
        this.request = READ_MODEL_ATTRS;
    }

    public ClientModelConfiguration(int[] requestedAttrIDs, int mtypeID) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.requestedAttrIDs = requestedAttrIDs;
        this.mtypeID = mtypeID;
        this.request = READ_MTYPE_ATTRS_ATTRS;
    }

    /**
     * attrList is optional; when it is null, requestedAttrIDs stays null and only the model list
     * is sent.
     */
    public ClientModelConfiguration(List mhList, List attrList) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.mhList = mhList;
        this.request = STOP_LISTENING_FOR_MODELS;
        if (attrList != null) {
            this.requestedAttrIDs = ArrayUtils.asIntArray(attrList);
        }

    }

    public ClientModelConfiguration(int[] requestedAttrIDs, UniqueModelRequest uniqueReq) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.requestedAttrIDs = requestedAttrIDs;
        this.uniqueReq = uniqueReq;
        this.request = READ_UNIQUE_MODEL;
    }

    /**
     * true asks for models of each listed type with GET_MODELS_OF_TYPE, and false stops listening
     * for them.
     */
    public ClientModelConfiguration(boolean start, ModelTypeRequest[] mtypeReqArray) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.mtypeReqArray = mtypeReqArray;
        if (start) {
            this.request = GET_MODELS_OF_TYPE;
        } else {
            this.request = STOP_LISTENING_FOR_MODELS_OF_TYPE;
        }

    }

    /**
     * Wraps the single domain and type into a one-entry request array, so readers of
     * getMTypeReqArray see the same shape as with the array constructor.
     */
    public ClientModelConfiguration(long domainID, int mtypeID, int[] requestedAttrIDs) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.requestedAttrIDs = requestedAttrIDs;
        mtypeReqArray = new ModelTypeRequest[1];
        mtypeReqArray[0] = new ModelTypeRequest(domainID, mtypeID);
        this.request = READ_MODELS_OF_TYPE;
    }

    /**
     * mhList becomes an immutable one-element list here, so later code must not add to it.
     */
    public ClientModelConfiguration(CsModelHandle mh, int[] attrIDs, CsObjectID lowOID, CsObjectID highOID, int maxOIDsToRead, String communityName) {
        super("com.rendato.topo.RepositoryClientDataModel");
        this.maxOIDsToRead = maxOIDsToRead;
        this.lowOID = lowOID;
        this.highOID = highOID;
        this.communityName = communityName;
        this.requestedAttrIDs = attrIDs;
        this.mhList = Collections.singletonList(mh);
        this.request = READ_ATTR_TABLE;
    }

    /**
     * Writes only this class's fields, with no defaultWriteObject. A null mhList is written as
     * count 0, so after readObject it comes back as an empty list, not null, and a singleton list
     * comes back as a mutable ArrayList. Example: two handles are written as an int 2 followed by
     * two longs.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.requestedAttrIDs);
        if (this.mhList != null) {
            out.writeInt(this.mhList.size());

            for (int i = 0; i < this.mhList.size(); ++i) {
                CsModelHandle mh = (CsModelHandle) this.mhList.get(i);
                out.writeLong(mh.getModelHandle());
            }
        } else {
            out.writeInt(0);
        }

        out.writeObject(this.uniqueReq);
        out.writeObject(this.mtypeReqArray);
        out.writeObject(this.lowOID);
        out.writeObject(this.highOID);
        out.writeInt(this.maxOIDsToRead);
        out.writeInt(this.mtypeID);
        out.writeBoolean(this.backgroundExternalAttrs);
        out.writeObject(this.modelToAttrsMap);
        out.writeObject(this.communityName);
    }

    /**
     * Builds each handle anew from its long, so received handles are new objects and not the
     * sender's instances.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.requestedAttrIDs = ((int[]) in.readObject());
        int count = in.readInt();
        this.mhList = new ArrayList(count);

        for (int i = 0; i < count; ++i) {
            this.mhList.add(new CsModelHandle(in.readLong()));
        }

        this.uniqueReq = (UniqueModelRequest) in.readObject();
        this.mtypeReqArray = ((ModelTypeRequest[]) in.readObject());
        this.lowOID = (CsObjectID) in.readObject();
        this.highOID = (CsObjectID) in.readObject();
        this.maxOIDsToRead = in.readInt();
        this.mtypeID = in.readInt();
        this.backgroundExternalAttrs = in.readBoolean();
        this.modelToAttrsMap = (HashMap) in.readObject();
        this.communityName = (String) in.readObject();
    }

    public String getCommunityName() {
        return this.communityName;
    }

    /**
     * Creates the map on first use. A second call for the same handle replaces its earlier
     * attribute IDs rather than merging them.
     */
    public void addModelAttrs(CsModelHandle mh, List attrList) {
        if (this.modelToAttrsMap == null) {
            this.modelToAttrsMap = new HashMap();
        }

        this.modelToAttrsMap.put(mh, ArrayUtils.asIntArray(attrList));
    }

    public Map getModelAttrsMap() {
        return this.modelToAttrsMap;
    }

    public void setBackgroundExternalAttrs() {
        this.backgroundExternalAttrs = true;
    }

    public boolean getBackgroundExternalAttrs() {
        return this.backgroundExternalAttrs;
    }

    public int getMTypeID() {
        return this.mtypeID;
    }

    public void setRequestedAttrIDs(int[] requestedAttrIDs) {
        this.requestedAttrIDs = requestedAttrIDs;
    }

    public int[] getRequestedAttrIDs() {
        return this.requestedAttrIDs;
    }

    public void setMHList(List mhList) {
        this.mhList = mhList;
    }

    public List getMHList() {
        return this.mhList;
    }

    public UniqueModelRequest getUniqueReq() {
        return this.uniqueReq;
    }

    public ModelTypeRequest[] getMTypeReqArray() {
        return this.mtypeReqArray;
    }

    public CsObjectID getLowOID() {
        return this.lowOID;
    }

    public CsObjectID getHighOID() {
        return this.highOID;
    }

    public int getMaxOIDsToRead() {
        return this.maxOIDsToRead;
    }

    /**
     * Ignores other and clears the attribute IDs, model list and unique request, leaving type
     * requests, the OID range, the map and the request code in place.
     */
    public void merge(ClientConfiguration other) {
        this.requestedAttrIDs = null;
        this.mhList = null;
        this.uniqueReq = null;
    }

    /**
     * Boxes the attribute IDs into a list only so they print readably; any code not named in the
     * chain prints as UNKNOWN.
     */
    public String toString() {
        ArrayList list = new ArrayList();

        for (int i = 0; this.requestedAttrIDs != null && i < this.requestedAttrIDs.length; ++i) {
            list.add(new Integer(this.requestedAttrIDs[i]));
        }

        return "ClientModelConfiguration: " + (this.request == INITIAL_DATA ? "INITIAL_DATA" : (this.request == READ_MODEL_ATTRS ? "READ_MODEL_ATTRS" : (this.request == STOP_LISTENING_FOR_MODELS ? "STOP_LISTENING_FOR_MODELS" : (this.request == READ_CACHED_MODEL_ATTRS ? "READ_CACHED_MODEL_ATTRS" : (this.request == READ_UNIQUE_MODEL ? "READ_UNIQUE_MODEL" : (this.request == READ_MODELS_OF_TYPE ? "READ_MODELS_OF_TYPE" : (this.request == GET_MODELS_OF_TYPE ? "GET_MODELS_OF_TYPE" : (this.request == STOP_LISTENING_FOR_MODELS_OF_TYPE ? "STOP_LISTENING_FOR_MODELS_OF_TYPE" : (this.request == READ_ATTR_TABLE ? "READ_ATTR_TABLE" : (this.request == WATCH_MODEL_ATTRS ? "WATCH_MODEL_ATTRS" : (this.request == WATCH_MODELS_OF_TYPE ? "WATCH_MODELS_OF_TYPE" : (this.request == READ_MTYPE_ATTRS_ATTRS ? "READ_MTYPE_ATTRS_ATTRS" : "UNKNOWN")))))))))))) + ", Attrs: " + list + ", MHs: " + this.mhList + ", modelToAttrsMap: " + this.modelToAttrsMap;
    }
}
