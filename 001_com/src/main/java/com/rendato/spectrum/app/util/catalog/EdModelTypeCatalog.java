package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.app.util.attribute.RelProperties;

/**
 * Extended Model Type Catalog Interface.
 */
public interface EdModelTypeCatalog extends ModelTypeCatalog
{
    /**
     * Create a new Model Type entry within the catalog.
     * 
     * @param [in] parent       The parent ModelType, if any, to attach the new ModelType to.
     * @param [in] name         The name to be assigned to the new ModelType.
     * @param [in] ext          Is the model type external (from discovery).
     * @param [in] read         Is the model type available for reading by SRM.
     * @param [in] writ         Is the model type available for writing by SRM.
     * @param [in] shar         Is the model type to be shared between PM instances?
     * @param [in] guar         Shall data in this model type be guaranteed by the system?
     * @param [in] glab         Shall access to this model type be granted to all users?
     * 
     * @return An CatModelType object is returned if the operation is successful, needed if 
     *         additional work is required on the newly added entry.  The caller must delete 
     *         the object to maintain resources.  A null object is returned if the operation is 
     *         was unsuccessful.
     */
    CatModelType createMtype(CatModelType parent, String name, boolean ext, boolean read, 
                             boolean writ, boolean shar, boolean guar, boolean glab);
    
    /**
     * Create a new relation entry within the catalog.
     * 
     * @param [in] name         The name to be assigned to the new relation entry.
     * @param [in] dstcard      The Cardinality assigned to the new relation.
     * 
     * @return A CatRelation object is returned if the operation is successful.  The caller must 
     *         delete the object to maintain resources.  A null object is returned if the operation 
     *         is was unsuccessful.
     */
    CatRelation createRelation(String name, RelProperties.Cardinality dstcard);
    
    /**
     * Create a new Attribute entry within the catalog.
     * 
     * @param [in] mtype        The parent ModelType to attach the new Attribute to.
     * @param [in] name         The name to be assigned to the new Attribute.
     * @param [in] type         The data type for the new Attribute.
     * @param [in] ext          Is the Attribute external (from discovery).
     * @param [in] read         Is the Attribute available for reading by SRM.
     * @param [in] writ         Is the Attribute available for writing by SRM.
     * @param [in] shar         Is the Attribute to be shared between PM instances?
     * @param [in] guar         Shall data in this Attribute be guaranteed by the system?
     * @param [in] glab         Shall access to this Attribute be granted to all users?
     * @param [in] pres         Shall the attribute value be preserved across restarts?
     * 
     * @return An CatAttribute object is returned if the operation is successful.  The caller must 
     *         delete the object to maintain resources.  A null object is returned if the operation 
     *         is was unsuccessful.
     */
    CatAttribute createAttribute(CatModelType mtype, String name, CatAttrType type, 
                                 boolean ext, boolean read, boolean writ, boolean shar, 
                                 boolean guar, boolean glab, boolean pres);

    /**
     * Create a new Group entry within the catalog.
     * 
     * @param   [in] mtype      The parent ModelType to attach the new Attribute to.
     * @param   [in] name       The name to be assigned to the new Attribute.
     * 
     * @return  An CatGroup object is returned if the operation is successful.  The caller must 
     *          delete the object to maintain resources.  A null object is returned if the 
     *          operation is was unsuccessful.
     */
    CatGroup createGroup(CatModelType mtype, String name);

    /**
     * Commit the changes made to the model type catalog.  Modification or removal of default 
     * catalog or core objects is not allowed.
     */
    void commit();
}
