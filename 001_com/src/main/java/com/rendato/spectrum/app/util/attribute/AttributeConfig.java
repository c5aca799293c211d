package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.context.ContextObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.InputVerifier;

/**
 * Serializable AttributeConfig object for accessing objects
 * that can be applied to classes.
 * 
 */
public interface AttributeConfig extends ContextObject {
	
	/**
	 * Key used with ATTRIBUTE_SCOPE in ContextFactory.getContextObject to obtain the shared
	 * instance, as AttributeFilterAttrNode does. Callers in this package rely on these rules:
	 * getAttributeClass results are cached in AttributeColumn, and a null result leaves the column
	 * class unresolved. A null from getAttributeName is replaced by UNKNOWN_LABEL. A null or empty
	 * map from getEnumsByAttrID means the attribute has no enumerations.
	 */
	public static final String ATTRIBUTE_NAME = "com.rendato.util.attribute.attrConfig";

	/**
	 * Scope that allows instances of an object to be shared between all
	 * applications.
	 */
	public static final String ATTRIBUTE_SCOPE = "application";
	
	/**
	 * Fallback text shown when an attribute name is unavailable or the config lookup fails. The
	 * sort comparator uses it as is, without lowercasing, so unnamed attributes sort together.
	 */
	public static final String UNKNOWN_LABEL = "???";
	
	/**
	 * Returns the class type for the specific attribute.
	 * 
	 * @param attrID	the ID of the attribute
	 * @return			the class object that represents the class type
	 */
	public Class<?> getAttributeClass( int attrID );
	
	/**
	 * Converts the string into the appropriate object type based on the attribute definition.
	 * 
	 * @param attrID 	the attribute ID of the value to convert
	 * @param value		the string representation of the value
	 * 
	 * @return			an object that matches the attribute type. Boolean, Integer, Long, Float, String, Date...
	 * 
	 */
	public Object parseAttrValue(int attrID, String value) throws Exception;
	
	/**
	 * Converts the string into the appropriate object type based on the attribute definition.
	 * 
	 * @param attrID 	the attribute ID of the value to convert
	 * @param value		the string representation of the value
	 * @param valueClass	the class of the value to use
	 * 
	 * @return			an object that matches the attribute type. Boolean, Integer, Long, Float, String, Date...
	 * 
	 */
	public Object parseAttrValue(int attrID, String value, Class<?> valueClass) throws Exception;
	
	/**
	 * This method will serialize any attribute value using the ObjectOutputStream.
	 * 
	 * @param out			the ObjectOutputStream to write to
	 * @param value			object value to serialize.
	 * 
	 */
	public void packAttrValue(ObjectOutputStream out, Object value) throws IOException;
	
	/**
	 * This method will deserialize an attribute value using the ObjectInputStream.
	 * 
	 * @param outputStream	input stream to read from
	 * @param attrID		the attribute ID to read in.
	 * 
	 * @return				the object deserialized from the ObjectInputStream and converted to
	 * 						an object of the attribute type
	 * 
	 *  @throws IOException if an I/O error occurs while reading stream header.
	 *  @throws ClassNotFoundException if Class of a serialized object cannot be found. 
	 */
	public Object unPackAttrValue(ObjectInputStream outputStream, int attrID) throws IOException, ClassNotFoundException;
	
	/**
	 * Returns the enumerated values for an attribute.
	 * 
	 * @param attrID	the attribute ID to get the enumerations for
	 * @return 			Map containing the enumeration values (Integer) and names for the enumerations (String)
	 */
	public Map<Number, String> getEnumsByAttrID(int attrID);
	
	/**
	 * Returns the attribute editor for an attribute ID.
	 * 
	 * @param attrID	the attribute ID to get the editor for
	 * @return			the attribute editor or null if there is no associated editor
	 */
	public AttributeEditor getAttributeEditor(int attrID);
	
	/**
	 * Returns the attribute verifier for an attribute ID.
	 * 
	 * @param attrID	the attribute ID to get the verifier for
	 * @return			the attribute verifier or null if there is no associated verifier
	 */
	public InputVerifier getAttributeVerifier(int attrID);
	
	/**
	 * Returns an AttributeProperties object for the requested attribute ID.
	 * 
	 * @param attrID	the ID of the attribute to retrieve
	 * 
	 * @return		the AttributeProperties object for the attribute ID
	 */
	public AttributeProperties getAttrProperties(int attrID);
	
	/**
	 * Returns a list of all AttributeProperties for all of the attributes in the system
	 */
	public List<AttributeProperties> getAllAttributeProperties();
	
	/**
	 * Get the set of Integers representing the set of poolable attributes IDs
	 */
	public Set<Integer> getPoolableAttrIDSet();
	
	/**
	 * Returns a list of all of the model types that are derived from the specified
	 * model type. The list may be empty if the given model type doesn't have any derived
	 * model types or the model type may not be found. Only instantiable model types
	 * will be included in the array.
	 * 
	 * @param mtypeID	the model type ID
	 * @param attrIDs	optional attribute ID list that all entries in the return array must have
	 * @return			array of all of the model types derived from the specified model type
	 */
	public MtypeProperties[] getDerivedMtypes(int mtypeID, int[] attrIDs);
	
	/**
	 * Returns a list of all of the model types that are derived from the specified
	 * model type. The list may be empty if the given model type doesn't have any derived
	 * model types or the model type may not be found. Only instantiable model types
	 * will be included in the array.
	 * 
	 * @param mtypeID	the model type ID
	 * @param attrIDs	optional attribute ID list that all entries in the return array must have
	 * @param includeBase	include the base class in consideration when evaluating the attrID set.
	 * @return			array of all of the model types derived from the specified model type
	 */
	public MtypeProperties[] getDerivedMtypes(int mtypeID, int[] attrIDs, boolean includeBase);
	
	/**
	 * Returns true if mtypeID inherits from baseMtypeID. This will be true
	 * only if mtypeID is a (possibly indirect) derived model type
	 * of baseMtypeID.
	 * 
	 * @param mtypeID 		the ID of the model type to test for derivation
	 * @param baseMtypeID	the ID of the model type from which to test for derivation
	 * @return				true if mtypeID inherits from baseMtypeID
	 */
	public boolean isDerivedFrom(int mtypeID, int baseMtypeID);
	
	/**
	 * Returns a list of all of the model types that are instantiable.
	 * 
	 * @return			array of all of the instantiable model types
	 */
	public MtypeProperties[] getInstantiableMtypes();
	
	/**
	 * Returns the name of an attribute.
	 * 
	 * @param attrID	ID of the attribute
	 * @return			the attribute's name
	 * @see #getAttributeName(int, boolean)
	 */
	public String getAttributeName(int attrID);
	
	/**
	 * Returns the name of an attribute with optional units. 
	 * 
	 * @param attrID		ID of the attribute
	 * @param includeUnits	set to true if the units of measure are to be added to the name
	 * @return			the attribute's name with optional units of measure
	 * @see #getAttributeName(int)
	 */
	public String getAttributeName(int attrID, boolean includeUnits);
	
	/**
	 * Returns the name of an attribute with optional units and class information. 
	 * 
	 * @param attrID		ID of the attribute.
	 * @param includeUnits	set to true if the units of measure are to be added to the name
	 * @param includeClass	set to true if the measurement class, i.e. "PVC" or "virtual circuit" is 
	 * 						to be added to the name.
	 * @return			the attribute's name with optional units of measure
	 * @see #getAttributeName(int)
	 */
	public String getAttributeName(int attrID, boolean includeUnits, boolean includeClass);
	
	/**
	 * Returns a list of model types that can be related to the given
	 * relationship/model type pair.
	 * 
	 * @param relID		relationship ID
	 * @param mtypeID	model type ID
	 * @return			a list of model types that can be related to the given ID pair
	 */
	public MtypeProperties[] getRelationMTypes(int relID, int mtypeID);
	
	/**
	 * Given a relationshipID, returns a map of model types 
	 * that are valid for that relationship.
	 * 
	 * @param relID		relationship ID
	 * @return			the map of model types
	 */
	public Map getRelMTypeMap(int relID);
	
	/**
	 * Determines whether a pair of model types can be related by a given
	 * relationship type.
	 * 
	 * @param relID				the relationship type
	 * @param mtypeID			one of the model types
	 * @param otherMtypeID		the other model type
	 * @return 					true if the model types can be related by the specified relationship type.
	 */
	public boolean canBeRelated(int relID, int mtypeID, int otherMtypeID);
	
	/**
	 * Returns the relationship properties for a relationship type.
	 * 
	 * @param relID		relationship type
	 * @return			relationship properties
	 */
	public RelProperties getRelProperties(int relID);
	
	/**
	 * Returns the model type properties for a model type ID.
	 */
	public MtypeProperties getMtypeProperties(int mtypeId);
	
	/**
	 * Returns all of the attributes that apply to this model type. 
	 * 
	 * @param mtypeID		modelType to return the attributes for
	 * @param filterFlags	optionally supply filter flags
	 */
	public MtypeAttrProperties[] getMtypeAttrProperties(int mtypeID, long filterFlags);
	
	/**
	 * Returns the shared attribute table objects for the specified model type.
	 */
	public MtypeAttr[] getMtypeAttrs(int mtypeID, long filterFlags);
	
	/**
	 * Get a Map that maps class type to the classes that can relate to it.
	 * @return	Map keyed by Integer objects containing all Set<Integer> objects of class
	 * type IDs that can be related to the keyed class type
	 */
	public Map<Integer, Set<Integer>> getClassRelationshipMap();
}
