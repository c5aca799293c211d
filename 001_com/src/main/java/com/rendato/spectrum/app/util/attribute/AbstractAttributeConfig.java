package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.util.MutableInt;
import com.rendato.util.ReferenceMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.InputVerifier;

/**
 * Base implementation of the AttributeConfig interface that caches attribute,
 * mtype and relation data.
 * 
 */
public abstract class AbstractAttributeConfig implements AttributeConfig
{
	/** The min id */
	private final static int WEB_PSEUDO_MIN = 0x04820000;

	/** The max id */
	private final static int WEB_PSEUDO_MAX = 0x0482FFFF;

	/** The min USM attr id */
	public final static int USM_ATTR_ID_MIN = 0x10000000;

	/** The max USM attr id */
	public final static int USM_ATTR_ID_MAX = 0x1FFFFFFF;

	/** An empty array (zero length) of MtypeProperties. */
	protected final static MtypeProperties EMPTY_PROPS[] = new MtypeProperties[0];

	/** An empty array (zero length) of MtypeAttrProperties. */
	protected final static MtypeAttrProperties EMPTY_MT_PROPS[] = new MtypeAttrProperties[0];

	/** The attribute properties */
	private Map<MutableInt, AttributeProperties> attrPropMap = new HashMap<MutableInt, AttributeProperties>();

	/** The attribute id key */
	private MutableInt attrIDKey = new MutableInt(0);

	/** The poolable set */
	protected Set<MutableInt> poolableSet = new HashSet<MutableInt>();

	/** The poolable key */
	private MutableInt poolableKey = new MutableInt(0);

	/** The derived mtype map */
	protected Map derivedMtypeMap = new HashMap();

	/** The derived mtype key */
	protected MutableInt derivedMtypeKey = new MutableInt(0);

	/** The property key */
	protected MtypeProperties propKey = new MtypeProperties();

	/** The instantiable mtypes */
	private SoftReference instantiableMtypes = new SoftReference(null);

	/** The relationship rule map */
	protected ReferenceMap relRuleMap = new ReferenceMap(1, 1);

	/** The relationship rule map key */
	private MutableInt relRuleMapKey = new MutableInt(0);

	/** The relationship map key */
	private MtypeProperties relPropKey = new MtypeProperties();

	/** The relationship property map */
	private Map relPropMap = new HashMap();

	/** The relationship map key */
	private MutableInt relPropMapKey = new MutableInt(0);

	/** The topology mappings */
	protected Map<Integer, Set<Integer>> classRelMap;

	/** The topology level class ids */
	protected int topoLevelClassIDs[];

	/**
	 * The constructor.
	 */
	protected AbstractAttributeConfig()
	{
	}

	/**
	 * Gets the attribute properties.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the attribute's properties
	 */
	protected abstract AttributeProperties getAttributePropertiesInt(int attrID);

	/**
	 * get list of all attribute defs - normally they are loaded on demand
	 * 
	 * @return the list of attribute properties
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<AttributeProperties> getAllAttributeProperties()
	{
		ArrayList<AttributeProperties> list;
		synchronized (attrPropMap)
		{
			// Copied under the lock so callers iterate a snapshot; it holds only attributes loaded
			// or added so far, not every defined attribute.
			list = new ArrayList(attrPropMap.values());
		}
		return list;
	}

	/**
	 * Gets the attribute properties.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the attribute's properties
	 */
	@Override
	public AttributeProperties getAttrProperties(int attrID)
	{
		AttributeProperties props = null;
		// attrIDKey is one shared mutable key, so it is only set and used inside this lock. Every
		// stored key is a new MutableInt, so changing attrIDKey never alters a key already in the
		// map.
		synchronized (attrPropMap)
		{
			attrIDKey.setValue(attrID);
			props = attrPropMap.get(attrIDKey);
		}
		if (props == null)
		{
			// not cached yet, load the attr config data
			props = getAttributePropertiesInt(attrID);
			if (props != null)
			{
				synchronized (attrPropMap)
				{
					attrPropMap.put(new MutableInt(attrID), props);
				}
			}
		}
		return props;
	}

	/**
	 * Gets the local attribute properties
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the attribute's properties
	 */
	private AttributeProperties getAttrPropsLocal(int attrID)
	{
		AttributeProperties p = null;
		// Creating the entry on demand lets the add*Mapping calls run in any order and accumulate
		// their flags on one shared AttributeProperties per id.
		synchronized (attrPropMap)
		{
			attrIDKey.setValue(attrID);
			p = attrPropMap.get(attrIDKey);
			if (p == null)
			{
				p = new AttributeProperties();
				p.attributeID = attrID;
				attrPropMap.put(new MutableInt(attrID), p);
			}
		}
		return p;
	}

	/**
	 * Maps an attribute id to a class.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param clazz
	 *            the class to be mapped
	 */
	protected void addAttrClassMapping(int attrID, Class clazz)
	{
		// A class that is not Serializable is reported on the console and no entry is created or
		// changed for the attribute.
		if (Serializable.class.isAssignableFrom(clazz))
		{
			AttributeProperties p = getAttrPropsLocal(attrID);
			p.valueClass = clazz;
		}
		else
		{
			System.out.println(
					"ERROR: class " + clazz.getName() + " for attribute " + Attribute.toString(attrID) + " does not implement Serializable.");
		}
	}

	/**
	 * Maps an attribute id to a name.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param name
	 *            the name to be mapped
	 */
	protected void addAttrNameMapping(int attrID, String name)
	{
		if (name != null)
		{
			AttributeProperties p = getAttrPropsLocal(attrID);
			p.name = name;
		}
	}

	/**
	 * Marks an attribute as calculated.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 */
	protected void addCalculatedMapping(int attrID)
	{
		AttributeProperties p = getAttrPropsLocal(attrID);
		p.calculated = true;
	}

	/**
	 * Marks an attribute as static.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 */
	protected void addStaticMapping(int attrID)
	{
		AttributeProperties p = getAttrPropsLocal(attrID);
		p.isStatic = true;
	}

	/**
	 * Marks an attribute as pollable.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 */
	protected void addPollableMapping(int attrID)
	{
		AttributeProperties p = getAttrPropsLocal(attrID);
		p.pollable = true;
	}

	/**
	 * Marks an attribute as writable.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 */
	protected void addWritableMapping(int attrID)
	{
		AttributeProperties p = getAttrPropsLocal(attrID);
		p.writable = true;
	}

	/**
	 * Adds a set of attribute properties.
	 * 
	 * @param p
	 *            the attribute's properties
	 */
	protected void addAttrProperties(AttributeProperties p)
	{
		if (p != null)
		{
			synchronized (attrPropMap)
			{
				attrPropMap.put(new MutableInt(p.attributeID), p);
			}
		}
	}

	/**
	 * Returns the defined class to be used for an attribute. The client is
	 * expected to cast the values to the returned class so that it can leverage
	 * standard Java class attributes such as superclass and interfaces.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the class to be used to cast the values.
	 */
	@Override
	public Class<?> getAttributeClass(int attrID)
	{
		AttributeProperties props = getAttrProperties(attrID);
		return props != null ? props.valueClass : null;
	}

	/**
	 * Gets the attribute name.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the attribute name
	 */
	@Override
	public String getAttributeName(int attrID)
	{
		return getAttributeName(attrID, false, false);
	}

	/**
	 * Gets the attribute name.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param bLocalized
	 *            is the name localized
	 * @return the attribute name
	 */
	@Override
	public String getAttributeName(int attrID, boolean bLocalized)
	{
		return getAttributeName(attrID, bLocalized, false);
	}

	/**
	 * Gets the attribute name.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param bLocalized
	 *            is the name localized
	 * @param bWithType
	 *            with type
	 * @return the attribute name
	 */
	@Override
	public String getAttributeName(int attrID, boolean bLocalized, boolean bWithType)
	{
		AttributeProperties props = getAttrProperties(attrID);
		// A cached entry wins even when its name is null; the static name table is only consulted
		// when no properties exist.
		if (props != null)
		{
			return props.name;
		}
		String label = Attribute.getAttrName(attrID);
		if (label != null)
		{
			// Static names use underscores, e.g. "A_B" becomes "A B"; the "unknown" placeholder
			// from Attribute.getAttrName is turned into null.
			label = label.replace('_', ' ');
		}
		return "unknown".equals(label) ? null : label;
	}

	/**
	 * Marks an attribute as poolable.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 */
	protected void addPoolableMapping(int attrID)
	{
		poolableSet.add(new MutableInt(attrID));
	}

	/**
	 * Gets the attribute poolable.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the poolable flag
	 */
	protected boolean getPoolable(int attrID)
	{
		// The lock guards the shared lookup key poolableKey, not poolableSet itself.
		synchronized (poolableKey)
		{
			poolableKey.setValue(attrID);
			return poolableSet.contains(poolableKey);
		}
	}

	/**
	 * Packs the attribute value into an output stream.
	 * 
	 * @param out
	 *            the object output stream
	 * @param value
	 *            the attribute value
	 * @exception java.io.IOException
	 *                the I/O exception
	 */
	@Override
	public void packAttrValue(ObjectOutputStream out, Object value) throws IOException
	{
		AttributeUtils.packAttrValue(out, value);
	}

	/**
	 * Unpacks the attribute value from an stream.
	 * 
	 * @param in
	 *            the object input stream
	 * @param attrID
	 *            the attribute id
	 * @return the attribute value
	 * @exception java.io.IOException
	 *                the I/O exception
	 * @exception java.lang.ClassNotFoundException
	 *                class not found
	 */
	@Override
	public Object unPackAttrValue(ObjectInputStream in, int attrID) throws IOException, ClassNotFoundException
	{
		return AttributeUtils.unPackAttrValue(in, getPoolable(attrID));
	}

	/**
	 * Gets all the poolables in the system.
	 * 
	 * @return the set of poolables
	 */
	@Override
	public Set<Integer> getPoolableAttrIDSet()
	{
		// Returns a fresh set of Integer copies, so callers cannot change poolableSet through it.
		Set<Integer> idSet = new HashSet<Integer>();
		for (MutableInt mi : poolableSet)
		{
			idSet.add(mi.intValue());
		}
		return idSet;
	}

	/**
	 * Is this ID a pseudo id.
	 * 
	 * @param id
	 *            the id
	 * @return pseudo id flag
	 */
	public static boolean isPseudoID(int id)
	{
		// these two ids lie in the web pseudo range but are not pseudo ids
		if ((id == AlarmAttrID.MAINTENANCE_FLAG) || (id == AlarmAttrID.SP_MAINTENANCE_FLAG))
		{
			return false;
		}
		else
		{
			return ((id >= WEB_PSEUDO_MIN) && (id <= WEB_PSEUDO_MAX)) || (isUsmAttrID(id)) || (id == AttributeID.DOMAIN_NAME) || (id == AttributeID.DOMAIN_ID)
					|| (id == AttributeID.MODEL_ID);
		}
	}

	/**
	 * Is this ID a USM attribute.
	 * 
	 * @param id
	 *            the id
	 * @return usm id flag
	 */
	public static boolean isUsmAttrID(int id)
	{
		// Inclusive range; negative ids are never USM ids.
		return ((id >= USM_ATTR_ID_MIN) && (id <= USM_ATTR_ID_MAX));
	}

	/**
	 * Returns an editor to be used for an attribute.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the editor or <I>null</I> if none
	 */
	@Override
	public AttributeEditor getAttributeEditor(int attrID)
	{
		return null;
	}

	/**
	 * Returns an input verifier to be used for an attribute.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @return the input verifier or <I>null</I> if none
	 */
	@Override
	public InputVerifier getAttributeVerifier(int attrID)
	{
		return null;
	}

	/**
	 * Loads the derived types of a parent mtype.
	 * 
	 * @param parentMtypeID
	 *            the mtype id of the parent mtype
	 * @return the set of derived types
	 */
	protected abstract Set getDerivedMtypesInt(int parentMtypeID);

	/**
	 * Gets the derived types for this mtype.
	 * 
	 * @param parentMtypeID
	 *            the mtype id of the parent mtype
	 * @param excludeMtypes
	 *            an optional list of mtypes to be excluded
	 * @return the set of derived types
	 */
	@Override
	public MtypeProperties[] getDerivedMtypes(int parentMtypeID, int excludeMtypes[])
	{
		return getDerivedMtypes(parentMtypeID, excludeMtypes, false);
	}

	/**
	 * Gets the derived types for this mtype.
	 * 
	 * @param parentMtypeID
	 *            the mtype id of the parent mtype
	 * @param excludeMtypes
	 *            an optional list of mtypes to be excluded
	 * @param includeNonInstantiable
	 *            include instantiable boolean
	 * @return the set of derived types
	 */
	@Override
	public MtypeProperties[] getDerivedMtypes(int parentMtypeID, int excludeMtypes[], boolean includeNonInstantiable)
	{
		MtypeProperties[] props = null;
		Set mtypeSet = null;
		synchronized (derivedMtypeMap)
		{
			derivedMtypeKey.setValue(parentMtypeID);
			mtypeSet = (Set) derivedMtypeMap.get(derivedMtypeKey);
			if (mtypeSet == null)
			{
				mtypeSet = getDerivedMtypesInt(parentMtypeID);
				// A null result from the loader is stored too, but a null lookup counts as a miss,
				// so such parents are reloaded on every call.
				derivedMtypeMap.put(new MutableInt(parentMtypeID), mtypeSet);
			}
		}

		if (mtypeSet != null)
		{
			// Filtering runs outside the lock on the cached set. Returns null when the loader gave
			// no set, otherwise a possibly empty array of the cached MtypeProperties objects.
			Iterator it = mtypeSet.iterator();
			ArrayList list = new ArrayList();
			while (it.hasNext())
			{
				MtypeProperties mtp = (MtypeProperties) it.next();
				// Non-instantiable mtypes are dropped unless requested; any mtype listed in
				// excludeMtypes is dropped either way.
				boolean mtypeOK = (includeNonInstantiable) ? (true) : (mtp.instantiable);
				for (int i = 0; (excludeMtypes != null) && (i < excludeMtypes.length) && mtypeOK; ++i)
				{
					if (mtp.mtypeID == excludeMtypes[i])
					{
						mtypeOK = false;
					}
				}

				if (mtypeOK)
				{
					list.add(mtp);
				}
			}
			props = (MtypeProperties[]) list.toArray(EMPTY_PROPS);
		}

		return props;
	}

	/**
	 * Is the child derived from the parent.
	 * 
	 * @param parentMtypeID
	 *            the mtype id of the parent mtype
	 * @param childMtypeID
	 *            the mtype id of the child mtype
	 * @return boolean derived from flag
	 */
	@Override
	public boolean isDerivedFrom(int parentMtypeID, int childMtypeID)
	{
		// An mtype counts as derived from itself, answered without loading anything.
		boolean derivedFrom = (parentMtypeID == childMtypeID);
		if (derivedFrom)
		{
			return true;
		}

		Set mtypeSet = null;
		synchronized (derivedMtypeMap)
		{
			derivedMtypeKey.setValue(parentMtypeID);
			mtypeSet = (Set) derivedMtypeMap.get(derivedMtypeKey);
			if (mtypeSet == null)
			{
				mtypeSet = getDerivedMtypesInt(parentMtypeID);
				if (mtypeSet != null)
				{
					derivedMtypeMap.put(new MutableInt(parentMtypeID), mtypeSet);
				}
			}
			// Only mtypeID is set on the shared probe, so the match depends on how MtypeProperties
			// compares instances; only members of the parent's loaded set count.
			propKey.mtypeID = childMtypeID;
			derivedFrom = (mtypeSet != null && mtypeSet.contains(propKey));
		}
		return derivedFrom;
	}

	/**
	 * Loads all instantiable types
	 * 
	 * @return the set of instantiable types
	 */
	protected abstract MtypeProperties[] getInstantiableMtypesInt();

	/**
	 * Gets all instantiable types Caches data in softreference
	 * 
	 * @return the set of instantiable types
	 */
	@Override
	public MtypeProperties[] getInstantiableMtypes()
	{
		// The soft reference can be cleared under memory pressure, which forces a reload here. A
		// null load is not cached, and callers then get a new empty array.
		MtypeProperties props[] = (instantiableMtypes == null) ? (null) : (MtypeProperties[]) instantiableMtypes.get();
		if (props == null)
		{
			props = getInstantiableMtypesInt();
			if (props != null)
			{
				instantiableMtypes = new SoftReference(props);
			}
		}

		return (props != null) ? (props) : new MtypeProperties[0];
	}

	/**
	 * Gets the relationship mapping. The user of the method should synchronize
	 * on the rule map to be thread safe
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @return the class relationship map
	 */
	protected abstract Map getRelationRules(int relationID);

	/**
	 * Gets the relationship mapping.
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @return the class relationship map
	 */
	@Override
	public Map getRelMTypeMap(int relationID)
	{
		Map mtypeMap = null;
		// relRuleMapKey is a shared mutable lookup key, so it is only used under the relRuleMap
		// lock, which getRelationMTypes and canBeRelated also hold.
		synchronized (relRuleMap)
		{
			relRuleMapKey.setValue(relationID);
			mtypeMap = (Map) relRuleMap.get(relRuleMapKey);
			if (mtypeMap == null)
			{
				mtypeMap = getRelationRules(relationID);
				if (mtypeMap != null)
				{
					relRuleMap.put(new MutableInt(relationID), mtypeMap);
				}
			}
		}

		return mtypeMap;
	}

	/**
	 * Gets the class ids the class is related to for the specified relation.
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @param mtypeID
	 *            the id of the mtype
	 * @return the array of related classes
	 */
	@Override
	public MtypeProperties[] getRelationMTypes(int relationID, int mtypeID)
	{
		synchronized (relRuleMap)
		{
			MtypeProperties[] relatedMTypes = EMPTY_PROPS;
			Map mtypeMap = getRelMTypeMap(relationID);
			if (mtypeMap != null)
			{
				// The key is reused here for the inner mtype lookup; this is only consistent
				// because getRelMTypeMap has already finished with it and the lock is still held.
				relRuleMapKey.setValue(mtypeID);
				Set mtypeSet = (Set) mtypeMap.get(relRuleMapKey);
				if (mtypeSet != null)
				{
					relatedMTypes = (MtypeProperties[]) mtypeSet.toArray(EMPTY_PROPS);
				}
			}
			return relatedMTypes;
		}
	}

	/**
	 * Can this class be related to the specified class via this relationship.
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @param leftMtypeID
	 *            the id of the leftmtype
	 * @param rightMtypeID
	 *            the id of the rightmtype
	 * @return flag whether the related can occur
	 */
	@Override
	public boolean canBeRelated(int relationID, int leftMtypeID, int rightMtypeID)
	{
		synchronized (relRuleMap)
		{
			boolean result = false;
			Map mtypeMap = getRelMTypeMap(relationID);
			if (mtypeMap != null)
			{
				// An empty rule map for the relation allows every pair; a null map (relation
				// unknown) allows none. Otherwise the left mtype's set must hold the right mtype.
				result = (mtypeMap.size() == 0);
				if (!result)
				{
					relRuleMapKey.setValue(leftMtypeID);
					Set mtypeSet = (Set) mtypeMap.get(relRuleMapKey);
					relPropKey.mtypeID = rightMtypeID;
					result = (mtypeSet != null && mtypeSet.contains(relPropKey));
				}
			}
			return result;
		}
	}

	/**
	 * Loads the relationship properties.
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @return the class relationship properties
	 */
	protected abstract RelProperties getRelPropertiesInt(int relationID);

	/**
	 * Gets the relationship properties and caches them.
	 * 
	 * @param relationID
	 *            the id of the relation
	 * @return the class relationship properties
	 */
	@Override
	public RelProperties getRelProperties(int relationID)
	{
		synchronized (relPropMap)
		{
			relPropMapKey.setValue(relationID);
			RelProperties p = (RelProperties) relPropMap.get(relPropMapKey);
			if (p == null)
			{
				p = getRelPropertiesInt(relationID);
				if (p != null)
				{
					relPropMap.put(new MutableInt(relationID), p);
				}
			}
			return p;
		}
	}

	/**
	 * Adds all the MtypeAttrProperties
	 * 
	 * @param mtAttrs
	 *            the mtypeAttributes
	 * @param list
	 *            the list to be added to
	 */
	private void addMtypeAttrProperties(MtypeAttr mtAttrs[], List list)
	{
		for (int i = 0; i < mtAttrs.length; ++i)
		{
			if (mtAttrs[i] instanceof MtypeAttrProperties)
			{
				list.add(mtAttrs[i]);
			}
			else
			{
				// Any element that is not an MtypeAttrProperties is cast to AttrGroupProperties
				// and flattened depth first; group entries themselves never appear in the result.
				addMtypeAttrProperties(((AttrGroupProperties) (mtAttrs[i])).childAttrs, list);
			}
		}
	}

	/**
	 * Gets the MtypeAttrProperties for a particular mtype.
	 * 
	 * @param mtypeID
	 *            the id of the mtype
	 * @param domainID
	 *            the domain id
	 * @return the MtypeAttrProperties
	 */
	@Override
	public MtypeAttrProperties[] getMtypeAttrProperties(int mtypeID, long domainID)
	{
		MtypeAttr mtAttrs[] = getMtypeAttrs(mtypeID, domainID);
		MtypeAttrProperties p[] = EMPTY_MT_PROPS;
		if (mtAttrs != null)
		{
			ArrayList list = new ArrayList(mtAttrs.length);
			addMtypeAttrProperties(mtAttrs, list);
			p = new MtypeAttrProperties[list.size()];
			p = (MtypeAttrProperties[]) list.toArray(p);
		}
		return p;
	}

	/**
	 * Gets the mtype properties for a particular mtype.
	 * 
	 * @param mtypeID
	 *            the id of the mtype
	 * @return the mtype properties
	 */
	protected abstract MtypeProperties getMtypePropertiesInt(int mtypeID);

	/**
	 * Gets the mtype properties for a particular mtype.
	 * 
	 * @param mtypeID
	 *            the id of the mtype
	 * @return the mtype properties
	 */
	@Override
	public MtypeProperties getMtypeProperties(int mtypeID)
	{
		// Instantiable mtypes are searched first so that a cached entry is reused; only ids not
		// among them go to getMtypePropertiesInt, and that result is not cached here.
		MtypeProperties p = null;
		MtypeProperties inst[] = getInstantiableMtypes();
		if (inst != null)
		{
			for (int i = 0; i < inst.length; ++i)
			{
				if (inst[i].mtypeID == mtypeID)
				{
					p = inst[i];
					break;
				}
			}
		}
		if (p == null)
		{
			p = getMtypePropertiesInt(mtypeID);
		}
		return p;
	}

	/**
	 * Parses an attribute value from a string.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param valueStr
	 *            the string to be parsed
	 * @return the attribute value
	 * @exception java.lang.Exception
	 *                tunneled parse exception
	 */
	@Override
	public Object parseAttrValue(int attrID, String valueStr) throws Exception
	{
		return parseAttrValue(attrID, valueStr, null);
	}

	/**
	 * Parses an attribute value from a string.
	 * 
	 * @param attrID
	 *            the id of the attribute
	 * @param valueStr
	 *            the string to be parsed
	 * @param valueClass
	 *            optional parameter that enforces the resulting class from the
	 *            parse
	 * @return the attribute value
	 * @exception java.lang.Exception
	 *                tunneled parse exception
	 */
	@Override
	public Object parseAttrValue(int attrID, String valueStr, Class valueClass) throws Exception
	{
		// An explicit valueClass takes precedence; otherwise the configured class is used, and a
		// missing one is an error rather than a guess.
		if (valueClass == null)
		{
			valueClass = getAttributeClass(attrID);
			if (valueClass == null)
			{
				throw new Exception("AttributeConfig: could not obtain class for attr ID " + Attribute.toString(attrID));
			}
		}
		return AttributeUtils.parseAttrValue(valueStr, valueClass);
	}

	/**
	 * Gets the relationship mapping.
	 * 
	 * @return the class relationship map
	 */
	@Override
	public Map<Integer, Set<Integer>> getClassRelationshipMap()
	{
		if (classRelMap == null)
		{
			// Only a non-null map is kept; when the reader returns null it is asked again on the
			// next call and each caller gets its own new empty map.
			classRelMap = readClassRelationshipMap();
		}
		return (classRelMap != null) ? (classRelMap) : new HashMap<Integer, Set<Integer>>();
	}

	/**
	 * Reads the class relationships
	 * 
	 * @return the topology mappings
	 */
	protected abstract Map<Integer, Set<Integer>> readClassRelationshipMap();

}
