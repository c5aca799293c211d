package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Describes changes in model data for updates sent to clients.
 */
public class ClientModelUpdate extends ClientDataUpdate {
    /**
     * Written and read only by the hand-written writeObject/readObject below, so the stream layout
     * must match on both ends whenever this value stays the same.
     */
    private static final long serialVersionUID = 3100L;

    /**
     * Must be set before any instance with changed attributes or models is serialized or
     * deserialized. Both stream methods call it for every attribute value.
     */
    public static AttributeConfig staticAttrConfig;

    /** list of changed attributes */
    private ArrayList changedAttrs = new ArrayList();

    /** list of changed models */
    private ArrayList changedModels = new ArrayList();

    /** list of changed models, for only the changes to the error value */
    private ArrayList changedModelErrors = new ArrayList();

    /** list of model requests for models that we know exist on the server */
    private ArrayList uniqueModels = new ArrayList();

    /** list of model types for which we've registered */
    private ArrayList modelTypes = new ArrayList();

    /** map of model types to new models requested since the last update */
    private LinkedHashMap newModels;

    /** map of model types to removed models requested since the last update */
    private LinkedHashMap removedModels;

    /**
     * Null means unset. empty() counts any non-null array, even one of length zero, as content.
     */
    private int[] attrIDsWithReaders;

    private int[] volatileAttrIDs;

    /**
     * Cached ModelTypeRequest used temporarily for hashtable searches.
     */
    private transient ModelTypeRequest searchMTR = new ModelTypeRequest(0);

    /**
     * Constructor, initializes hashtables.
     */
    public ClientModelUpdate() {
        super("com.rendato.topo.RepositoryClientDataModel");
        newModels = new LinkedHashMap();
        removedModels = new LinkedHashMap();
    }

    /**
     * Copy Constructor for clone()
     * 
     * @param other the object to copy
     */
    private ClientModelUpdate(ClientModelUpdate other) {
        // Lists are copied, but their elements are shared with the source. The maps are shallow
        // clones, so the ModelTypeRequest values are the same objects. The two int arrays are
        // shared by reference.
        super(other);
        changedAttrs.addAll(other.changedAttrs);
        changedModels.addAll(other.changedModels);
        changedModelErrors.addAll(other.changedModelErrors);
        uniqueModels.addAll(other.uniqueModels);
        modelTypes.addAll(other.modelTypes);
        newModels = (LinkedHashMap) other.newModels.clone();
        removedModels = (LinkedHashMap)other.removedModels.clone();
        attrIDsWithReaders = other.attrIDsWithReaders;
        volatileAttrIDs = other.volatileAttrIDs;
    }

    /**
     * Writes the changed attributes and models in a compact form, followed by the remaining data.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // No defaultWriteObject: every field is written by hand. readObject must read the same
        // items in exactly this order.
        out.writeInt(changedAttrs.size());

        for (int i = 0; i < changedAttrs.size(); i++) {
            RowAttribute modelAttr = (RowAttribute) changedAttrs.get(i);

            // Assumes every changed attribute's row identifier is a CsModelHandle. Only its raw
            // long handle is sent.
            CsModelHandle mh = (CsModelHandle) modelAttr.getRowIdentifier();
            out.writeLong(mh.getModelHandle());

            Attribute attr = modelAttr.getAttribute();
            // The attribute ID goes before its value because readObject needs the ID to unpack the
            // value.
            out.writeInt(attr.getAttrID());
            staticAttrConfig.packAttrValue(out, attr.getValue());
        }

        out.writeInt(changedModels.size());

        for (int i = 0; i < changedModels.size(); i++) {
            Model model = (Model) changedModels.get(i);

            AttributeColumnMap acm = model.getAttrColumnMap();
            // The column map goes before the values so the reader can map value index j to
            // acm.get(j).getAttrID(). A null map makes the reader unpack every value with
            // attribute ID 0.
            out.writeObject(acm);

            CsModelHandle mh = model.getMH();
            out.writeLong(mh.getModelHandle());

            // The error is written after the handle. readObject reads it in the same place and
            // restores it with setError.
            out.writeInt(model.getError());

            out.writeInt(model.size());

            for (int j = 0; j < model.size(); j++) {
                staticAttrConfig.packAttrValue(out, model.getAt(j));
            }
        }

        // Error-only entries carry just the handle and the error code, with no attribute data.
        out.writeInt(changedModelErrors.size());

        for (int i = 0; i < changedModelErrors.size(); i++) {
            Model model = (Model) changedModelErrors.get(i);

            CsModelHandle mh = model.getMH();
            out.writeLong(mh.getModelHandle());

            out.writeInt(model.getError());
        }

        out.writeObject(uniqueModels);
        out.writeObject(newModels);
        out.writeObject(removedModels);
        // Model types are written one by one after a count, and read back into a fresh ArrayList
        // of that size.
        out.writeInt(modelTypes.size());
        for (int i = 0; i < modelTypes.size(); i++) {
            out.writeObject(modelTypes.get(i));
        }

        // Written as objects so a null array survives the round trip, which empty() depends on.
        out.writeObject(attrIDsWithReaders);
        out.writeObject(volatileAttrIDs);
    }

    /**
     * Restores the state written by writeObject.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // This transient field is not restored, and this class's field initializers do not run on
        // deserialization. Without this line it would stay null and the synchronized blocks would
        // throw NullPointerException.
        searchMTR = new ModelTypeRequest(0);

        int count = in.readInt();
        // The count is used as the initial capacity. A negative value from a corrupt stream makes
        // ArrayList throw IllegalArgumentException.
        changedAttrs = new ArrayList(count);

        for (int i = 0; i < count; i++) {
            long intMH = in.readLong();
            CsModelHandle mh = new CsModelHandle(intMH);
            int attrID = in.readInt();
            
            Attribute attr = new Attribute(attrID, staticAttrConfig.unPackAttrValue(in, attrID));
            RowAttribute modelAttr = new RowAttribute(mh, attr);

            changedAttrs.add(modelAttr);
        }

        count = in.readInt();
        changedModels = new ArrayList(count);

        for (int i = 0; i < count; i++) {
            AttributeColumnMap acm = (AttributeColumnMap) in.readObject();

            long intMH = in.readLong();
            int error = in.readInt();

            Model model = new Model(intMH);
            model.setAttrColumnMap(acm);
            model.setError(error);

            int attrCount = in.readInt();

            for (int j = 0; j < attrCount; j++) {
                // Without a column map there is no way to find the attribute ID, so 0 is passed to
                // unPackAttrValue.
                int attrID = 0;
                if (acm != null)
                    attrID = acm.get(j).getAttrID();

                model.setAt(j, staticAttrConfig.unPackAttrValue(in, attrID));
            }

            changedModels.add(model);
        }

        count = in.readInt();
        changedModelErrors = new ArrayList(count);

        for (int i = 0; i < count; i++) {
            long intMH = in.readLong();
            int error = in.readInt();

            Model model = new Model(intMH);
            model.setError(error);

            changedModelErrors.add(model);
        }

        uniqueModels = (ArrayList) in.readObject();
        newModels = (LinkedHashMap) in.readObject();
        removedModels = (LinkedHashMap) in.readObject();

        count = in.readInt();
        modelTypes = new ArrayList(count);

        for (int i = 0; i < count; i++) {
            modelTypes.add(in.readObject());
        }

        attrIDsWithReaders = (int[])in.readObject();
        volatileAttrIDs = (int[])in.readObject();
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // The result shares element objects with this update; see the copy constructor.
        return new ClientModelUpdate(this);
    }

    /**
     * Adds the given model type to the changed model type list.
     * 
     * @param mtype the model type being changed
     */
    public void addModelType(ModelType mtype) {
        modelTypes.add(mtype);
    }

    /**
     * Adds the given attribute to the changed attribute list.
     * 
     * @param modelAttr the changed model attribute
     */
    public void addChangedAttr(RowAttribute modelAttr) {
        changedAttrs.add(modelAttr);
    }

    /**
     * Adds the given model to the list of changed models.
     * 
     * @param model the changed model
     */
    public void addChangedModel(Model model) {
        changedModels.add(model);
    }

    /**
     * Adds the given model to the list of changed models contains errors
     * 
     * @param mh the changed model's handle
     * @param error the error code associated with this model
     */
    public void addChangedModelError(CsModelHandle mh, int error) {
        Model model = new Model(mh);
        model.setError(error);
        changedModelErrors.add(model);
    }

    /**
     * Adds the given model request to the list of requests for models that we want to verify
     * existence of on the server.
     * 
     * @param req the model request
     */
    public void addUniqueModel(UniqueModelRequest req) {
        uniqueModels.add(req);
    }

    /**
     * Adds the given model request to the list of requests for models by model type, to make a
     * declarative request for an unspecified model of a given MType
     * 
     * @param mtypeID the model type ID for the new model
     * @pre mtypeID should be a valid model type ID.
     * @param mh the new model
     * @return boolean true indicating that a new model was added to the list. false indicating that
     * the client already knows about this model and knows that it exists.
     */
    public boolean addNewModelOfType(int mtypeID, CsModelHandle mh) {
        ModelTypeRequest mtr;
        // searchMTR is a shared probe key whose ID is overwritten on every lookup. Every use must
        // hold its lock, or concurrent lookups would probe with the wrong type ID.
        synchronized (searchMTR) {
            searchMTR.setModelTypeID(mtypeID);
            mtr = (ModelTypeRequest) newModels.get(searchMTR);
            if (mtr == null) {
                mtr = new ModelTypeRequest(mtypeID);
                // Each request is stored as its own key, so a get with the probe returns the
                // stored instance.
                newModels.put(mtr, mtr);
            }
            // A model for this type is now known, so any earlier "no models found" mark is
            // cleared.
            mtr.setNoModelsFound(false);
            return mtr.addModel(mh); 
        }
    }

    /**
     * Adds a special request indicating that no instances of the specified model type were found.
     * 
     * @param mtypeID the model type ID
     * @pre mtypeID is a valid model type ID.
     */
    public void addNoModelsOfType(int mtypeID) {
        // Creates a flagged request only when none exists. An existing request for the type, with
        // or without models, is left unchanged.
        ModelTypeRequest mtr;
        synchronized (searchMTR) {
            searchMTR.setModelTypeID(mtypeID);
            mtr = (ModelTypeRequest) newModels.get(searchMTR);
            if (mtr == null) {
                mtr = new ModelTypeRequest(mtypeID, true);
                newModels.put(mtr, mtr);
            }
        }
    }

    /**
     * Removes the specified model from the new models requested for the given model type.
     * 
     * @param mtypeID the model type ID for the new model
     * @param mh the new model
     * @return true if the mh was found and removed
     */
    public boolean removeNewModelOfType(int mtypeID, CsModelHandle mh) {
        // The request stays in the map even when its last model is removed.
        synchronized (searchMTR) {
            boolean removed = false;
            searchMTR.setModelTypeID(mtypeID);
            ModelTypeRequest mtr = (ModelTypeRequest) newModels.get(searchMTR);
            if (mtr != null) {
                removed = mtr.removeModel(mh);
            }
            return removed;
        }
    }

    /**
     * Adds the given model request to the list of requests for models by model type, to make a
     * declarative request for the removal of one model of a given MType
     * 
     * @param mtypeID the model type ID for the removed model
     * @pre mtypeID should be a valid model type ID.
     * @param mh the removed model
     * @return boolean true indicating that the model was added to the list, false if it was
     * already in it.
     */
    public boolean addRemovedModelOfType(int mtypeID, CsModelHandle mh) {
        // The removed-models map is kept apart from newModels and never touches the no-models
        // flag.
        ModelTypeRequest mtr;
        synchronized (searchMTR) {
            searchMTR.setModelTypeID(mtypeID);
            mtr = (ModelTypeRequest) removedModels.get(searchMTR);
            if (mtr == null) {
                mtr = new ModelTypeRequest(mtypeID);
                removedModels.put(mtr, mtr);
            }
            return mtr.addModel(mh);
        }
    }

    /**
     * Removes the specified model from the removed models requested for the given model type.
     * 
     * @param mtypeID the model type ID for the removed model
     * @param mh the removed model
     * @return true if the mh was found and removed
     */
    public boolean removeRemovedModelOfType(int mtypeID, CsModelHandle mh) {
        synchronized (searchMTR) {
            boolean removed = false;
            searchMTR.setModelTypeID(mtypeID);
            ModelTypeRequest mtr = (ModelTypeRequest) removedModels.get(searchMTR);
            if (mtr != null) {
                removed = mtr.removeModel(mh);
            }
            return removed;
        }
    }

    /**
     * @return the list of model types we've registered to receive updates on.
     */
    public List getModelTypeList() {
        // These getters return the live lists, so changes made by callers change this update.
        return modelTypes;
    }

    /**
     * @return the list of changed attributes
     */
    public List getChangedAttrList() {
        return changedAttrs;
    }

    /**
     * @return the list of changed models
     */
    public List getChangedModelList() {
        return changedModels;
    }

    /**
     * @return the list of changed models' errors
     */
    public List getChangedModelErrorList() {
        return changedModelErrors;
    }

    /**
     * @return the list of change model requests for the verification of existence of certain models
     * on the server.
     */
    public List getUniqueModelList() {
        return uniqueModels;
    }

    /**
     * @return the list of new model ModelTypeRequests.
     */
    public List getNewModelList() {
        // A snapshot in insertion order. The ModelTypeRequest objects inside are still shared.
        return new ArrayList(newModels.values());
    }

    /**
     * @return the list of removed model ModelTypeRequests.
     */
    public List getRemovedModelList() {
        return new ArrayList(removedModels.values());
    }

    /**
     * Sets the array of attribute IDs that the client is interested in.
     */
    public void setAttrIDsWithReaders(int[] attrIDsWithReaders) {
        this.attrIDsWithReaders = attrIDsWithReaders;
    }

    /**
     * @return the array of attribute IDs that the client will be receiving data for.
     */
    public int[] getAttrIDsWithReaders() {
        return attrIDsWithReaders;
    }

    /**
     * Sets the array of volatile attribute IDs that the client is interested in.
     * 
     * @param volatileAttrIDs
     */
    public void setVolatileAttrIDs(int[] volatileAttrIDs) {
        this.volatileAttrIDs = volatileAttrIDs;
    }

    /**
     * @return the array of volatile attribute IDs that the client will be receiving data for.
     */
    public int[] getVolatileAttrIDs() {
        return volatileAttrIDs;
    }

    /**
     * Clears held data, empties lists.
     */
    @Override
    public void clear() {
        // The arrays are reset to null, not emptied, so that empty() can return true again.
        changedAttrs.clear();
        changedModels.clear();
        changedModelErrors.clear();
        uniqueModels.clear();
        newModels.clear();
        removedModels.clear();
        modelTypes.clear();
        attrIDsWithReaders = null;
        volatileAttrIDs = null;
    }

    /**
     * @return true if this object holds no changes
     */
    @Override
    public boolean empty() {
        // Every collection must be empty and both arrays null. A zero-length array still makes
        // this false.
        return changedAttrs.size() == 0 && changedModels.size() == 0
                && changedModelErrors.size() == 0 && uniqueModels.size() == 0
                && modelTypes.size() == 0 && newModels.isEmpty() && removedModels.isEmpty()
                && attrIDsWithReaders == null && volatileAttrIDs == null;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Changed models, model errors, model types and the ID arrays are not included in this
        // text.
        StringBuffer buf = new StringBuffer();
        buf.append("Client Model Update:\n");

        for (Iterator iter = changedAttrs.iterator(); iter.hasNext();) {
            buf.append(iter.next());
            buf.append('\n');
        }

        buf.append("Unique models:\n");

        for (Iterator iter = uniqueModels.iterator(); iter.hasNext();) {
            buf.append(iter.next());
            buf.append('\n');
        }

        buf.append("New Models:\n");

        for (Iterator iter = newModels.values().iterator(); iter.hasNext();) {
            buf.append(iter.next());
            buf.append('\n');
        }

        buf.append("Removed Models:\n");

        for (Iterator iter = removedModels.values().iterator(); iter.hasNext();) {
            buf.append(iter.next());
            buf.append('\n');
        }

        return buf.toString();
    }
}
