package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Request to save a search.
 */
public class SaveSearchRequest implements Serializable {
    /**
     * Fields are public and mutable. delete defaults to false, so a request saves unless delete is
     * set after construction.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The XML configuration element to save.
     */
    public Element configElem;

    /**
     * An identifier for the search.
     */
    public String criteriaID;

    /**
     * The criteria XML to associate
     * with the search.
     */
    public String criteriaXML;

    /**
     * Delete criteria instead of saving it.
     */
    public boolean delete = false;


    public SaveSearchRequest(Element configElem, String criteriaID, String criteriaXML) {
        this.configElem = configElem;
        this.criteriaID = criteriaID;
        this.criteriaXML = criteriaXML;
    }
}
