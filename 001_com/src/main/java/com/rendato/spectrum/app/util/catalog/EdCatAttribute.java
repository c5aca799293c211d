package com.rendato.spectrum.app.util.catalog;

import java.util.List;

/**
 * Extended catalog attribute interface.
 *
 */
public interface EdCatAttribute extends CatAttribute
{
    /**
     * Changes the Name attribute's name.
     * 
     * @param newName   The new name for the attribute.
     */
    void setName(String newName);
    
    /**
     * Changes the Name attribute's type.
     * 
     * @param newType   The new CatAttrType for the attribute.
     */
    void setType(CatAttrType newType);
    
    /**
     * Sets the enumerations list for the attribute.
     * 
     * @param enumList  The new list of enumerations for the attribute.  Can be null.
     */
    void setEnumerations(List<CatEnum> enumList);

    /**
     * Changes the Name attribute's group.
     * 
     * @param newGrp    If not null, then the CatGroup this attribute belongs to.
     */
    void setGroup(CatGroup newGrp);

    /**
     * Marks the attribute object for deletion.  In fact the actual delete will occur when your 
     * ModelTypeCatalog is committed.
     */
    void destroy();
    
    /**
     * Set whether or not the attribute is external.
     * 
     * @param external  True if the attribute is external.
     */
    void setExternal(boolean external);
    
    /**
     * Set whether or not the attribute is readable.
     * 
     * @param readable  True if the attribute is readable.
     */
    void setReadable(boolean readable);
    
    /**
     * Set whether or not the attribute is writable.
     * 
     * @param writable  True if the attribute is writable.
     */
    void setWritable(boolean writable);
    
    /**
     * Set whether or not the attribute is shared.
     * 
     * @param shared    True if the attribute is shared.
     */
    void setShared(boolean shared);
    
    /**
     * Set whether or not the attribute is guaranteed.
     * 
     * @param guaranteed    True if the attribute is guaranteed.
     */
    void setGuaranteed(boolean guaranteed);
    
    /**
     * Set whether or not the attribute is global.
     * 
     * @param global    True if the attribute is global.
     */
    void setGlobal(boolean global);
    
    /**
     * Set whether or not the attribute is preserve.
     * 
     * @param preserve  True if the attribute is preserve.
     */
    void setPreserve(boolean preserve);

}
