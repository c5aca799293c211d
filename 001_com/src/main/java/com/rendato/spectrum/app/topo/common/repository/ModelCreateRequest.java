package com.rendato.spectrum.app.topo.common.repository;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.io.Serializable;
import java.util.List;

/**
 * Class to contain a single ModelCreateRequest
 */
public class ModelCreateRequest implements Serializable {

    /**
     * This class' serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /** The model type of the model to be created */
    private int modelType;

    /** The domain ID the new model will live in */
    private long domainID;

    /** The list of attributes that will be made part of the new model */
    private List<Attribute> attrList;

    /**
     * Default constructor
     */
    public ModelCreateRequest() {
    }

    /**
     * @param modelType
     * @param domainID
     * @param attrList
     */
    public ModelCreateRequest(int modelType, long domainID, List<Attribute> attrList) {
        // The list is stored by reference, not copied, so later changes made by the caller show
        // through.
        this.modelType = modelType;
        this.domainID = domainID;
        this.attrList = attrList;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public long getDomainID() {
        return domainID;
    }

    public void setDomainID(long domainID) {
        this.domainID = domainID;
    }

    public List<Attribute> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<Attribute> attrList) {
        this.attrList = attrList;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Long.toHexString treats the domain ID as unsigned, so a negative ID prints as 16 hex
        // digits.
        sb.append("ModelCreateRequest: mtype ID = ").append(Attribute.toString(modelType))
                .append("domain ID: 0x").append(Long.toHexString(domainID)).append("\n")
                .append("\nAttributes:");

        // attrList is null after the no-arg constructor or setAttrList(null). Then only the
        // heading is printed.
        if(attrList != null) {
            for(int i = 0; i < attrList.size(); i++) {
                sb.append("\n  ").append(attrList.get(i));
            }
        }

        return sb.toString();
    }

}
