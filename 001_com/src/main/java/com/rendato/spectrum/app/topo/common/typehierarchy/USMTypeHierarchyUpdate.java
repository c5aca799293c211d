package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.spectrum.app.util.common.ClientDataUpdate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A {@link ClientDataUpdate} for USM type hierarchy data.
 */
public class USMTypeHierarchyUpdate extends ClientDataUpdate
{
    /*
     * Fields
     */
    
    private static final long serialVersionUID = 1L;

    /**
     * The name of the data model that this update type targets.
     */
    private static final String SOURCE_DATA_MODEL_NAME = "com.rendato.topo.TypeHierarchyClientDataModel";

    // The lists and maps
    
    /**
     * The list of added {@link USMType} elements.
     */
    private List<USMType> m_addedTypes = new ArrayList<USMType>();

    /**
     * The map of added resources per locale.
     */
    private Map<Locale, Properties> m_addedResources = new Hashtable<Locale, Properties>();

    /**
     * The list of added {@link USMRelationshipType} elements.
     */
    private List<USMRelationshipType> m_addedRelTypes = new ArrayList<USMRelationshipType>();

    /**
     * The map of added propagation defaults.
     */
    private Map<Integer, Integer> m_addedPropagDefs = new Hashtable<Integer, Integer>();

    /**
     * The list of added {@link EnumType} elements.
     */
    private List<EnumType> m_addedEnums = new ArrayList<EnumType>();

    // single-value fields
    
    /**
     * The {@link Locale} to update the default resource bundle for.
     */
    private Locale  m_updDefLocale = null;

    /*
     * Constructors
     */
    
    /**
     * Default constructor.
     */
    public USMTypeHierarchyUpdate()
    {
        super (SOURCE_DATA_MODEL_NAME);
        // Replaces the collections made by the field initializers with fresh, empty ones.
        localInit();
    }

    /**
     * Copy constructor.
     */
    private USMTypeHierarchyUpdate (USMTypeHierarchyUpdate other)
    {
        super (SOURCE_DATA_MODEL_NAME);
        
        // Gives the copy its own collections before filling them, so adding to either object later
        // does not affect the other.
        localInit();

        // store shallow copies only
        m_addedTypes.addAll (other.m_addedTypes);
        // The Properties objects themselves are shared, so editing one locale's resources shows in
        // both copies.
        m_addedResources.putAll (other.m_addedResources);
        m_addedRelTypes.addAll (other.m_addedRelTypes);
        m_addedPropagDefs.putAll (other.m_addedPropagDefs);
        m_addedEnums.addAll (other.m_addedEnums);
        
        m_updDefLocale = other.m_updDefLocale;
    }

    /*
     * ClientDataUpdate implementation
     */

    /**
     * Initializes all the storage structures to a default state.
     */
    private void localInit()
    {
        m_addedTypes = new ArrayList<USMType>();
        m_addedResources = new Hashtable<Locale, Properties>();
        m_addedRelTypes = new ArrayList<USMRelationshipType>();
        m_addedPropagDefs = new Hashtable<Integer, Integer>();
        m_addedEnums = new ArrayList<EnumType>();
        m_updDefLocale = null;
    }

    /**
     * Empties the collections.
     */
    @Override
    public void clear()
    {
        // New collections are created rather than the old ones being emptied. Lists and maps
        // handed out earlier by the getters keep their contents.
        localInit();
    }

    /**
     * Creates a shallow copy of this object.
     */
    @Override
    public Object clone()
    {
        // Built through the copy constructor rather than super.clone(), so the copy always targets
        // SOURCE_DATA_MODEL_NAME.
        return new USMTypeHierarchyUpdate (this);
    }

    /**
     * Tests the collections for 'emptiness'.
     *
     * @return true if all the collections are empty and no default locale is set
     */
    @Override
    public boolean empty()
    {
        // A default locale on its own is enough to make the update non-empty.
        return ( 0 == m_addedTypes.size() &&
                 0 == m_addedResources.size() &&
                 0 == m_addedRelTypes.size() &&
                 0 == m_addedPropagDefs.size() &&
                 0 == m_addedEnums.size() &&
                 null == m_updDefLocale );
    }

    /*
     * Add/get data
     */
    
    /**
     * Adds the given list of {@link USMType}s to the update.
     *
     * @param types the {@link USMType}s to add
     */
    public void addTypes (List<USMType> types)
    {
        if (null != types)
        {
            for (USMType usmType : types)
            {
                addType (usmType);
            }
        }
    }

    /**
     * Adds the given {@link USMType} to the update.
     *
     * @param usmType the {@link USMType} to add
     */
    public void addType (USMType usmType)
    {
        if (null != usmType)
        {
            // Duplicates are kept; adding the same type twice lists it twice.
            m_addedTypes.add (usmType);
        }
    }

    /**
     * Adds resource {@link Properties} for the given {@link Locale} to the update.
     *
     * @param locale        the {@link Locale} for which the {@link Properties} provide a localized resource bundle
     * @param resProperties the {@link Properties} representing the resource properties to add
     */
    public void addResProperties (Locale locale, Properties resProperties)
    {
        if ((null != locale) && (null != resProperties))
        {
            // A second call for the same locale replaces the earlier Properties rather than
            // merging them. Null arguments are ignored.
            m_addedResources.put (locale, resProperties);
        }
    }

    /**
     * Adds the given list of {@link USMRelationshipType}s to the update.
     *
     * @param relTypes the {@link USMRelationshipType}s to add
     */
    public void addRelTypes (List<USMRelationshipType> relTypes)
    {
        if (null != relTypes)
        {
            for (USMRelationshipType usmRelType : relTypes)
            {
                addRelType (usmRelType);
            }
        }
    }

    /**
     * Adds the given {@link USMRelationshipType} to the update.
     *
     * @param usmRelType the {@link USMRelationshipType} to add
     */
    public void addRelType (USMRelationshipType usmRelType)
    {
        if (null != usmRelType)
        {
            m_addedRelTypes.add (usmRelType);
        }
    }

    /**
     * Adds the given {@link Map} map of {@link Integer} propagation default values to the update.
     *
     * @param propDefaultMap the {@link Integer} {@link Map} to add
     */
    public void addPropagationDefaults (Map<Integer, Integer> propDefaultMap)
    {
        if (null != propDefaultMap)
        {
            // Keys already present are overwritten. Hashtable rejects nulls, so a map with a null
            // key or value throws NullPointerException.
            m_addedPropagDefs.putAll (propDefaultMap);
        }
    }

    /**
     * Adds the given list of {@link EnumType}s to the update.
     *
     * @param enumTypes the {@link EnumType}s to add
     */
    public void addEnumTypes (List<EnumType> enumTypes)
    {
        if (null != enumTypes)
        {
            for (EnumType enumType : enumTypes)
            {
                addEnumType (enumType);
            }
        }
    }

    /**
     * Adds the given {@link EnumType} to the update.
     *
     * @param enumType the {@link EnumType} to add
     */
    public void addEnumType (EnumType enumType)
    {
        if (null != enumType)
        {
            m_addedEnums.add (enumType);
        }
    }

    /**
     * Returns the list of added {@link USMType} elements.
     *
     * @return the list of added {@link USMType} elements
     */
    public List<USMType> getAddedTypes()
    {
        // Returns the live list, not a copy; changes by the caller change this update.
        return m_addedTypes;
    }

    /**
     * Returns the number of contained resource locales.
     *
     * @return the number of contained resource locales
     */
    public int getLocaleCount()
    {
        return (null == m_addedResources) ? 0 : m_addedResources.size();
    }

    /**
     * Returns the set of contained resource locales.
     *
     * @return the set of contained resource locales
     */
    public Set<Locale> getLocaleSet()
    {
        // The key set is a live view backed by the map.
        return (null == m_addedResources) ? new HashSet<Locale>() : m_addedResources.keySet();
    }

    /**
     * Returns the contained resources for the given {@link Locale}.
     *
     * @param locale the {@link Locale} for which to return the resources
     * @return the contained resources for the given {@link Locale}
     */
    public Properties getResourcesForLocale (Locale locale)
    {
        // Returns null for a locale that was never added. A null locale throws, because Hashtable
        // rejects null keys.
        return m_addedResources.get (locale);
    }

    /**
     * Returns the list of added {@link USMRelationshipType} elements.
     *
     * @return the list of added {@link USMRelationshipType} elements
     */
    public List<USMRelationshipType> getAddedRelTypes()
    {
        return m_addedRelTypes;
    }

    /**
     * Returns the map of added propagation default elements.
     *
     * @return the map of added propagation defaults
     */
    public Map<Integer, Integer> getAddedPropagationDefaults()
    {
        return m_addedPropagDefs;
    }

    public List<EnumType> getAddedEnums()
    {
        return m_addedEnums;
    }

    /**
     * Sets the default (fallback) {@link Locale} to update the resource bundles for.
     *
     * @param locale the default (fallback) {@link Locale} to update the resource bundles for
     */
    public void setDefaultLocale (Locale locale)
    {
        // Null is ignored, so once set, the default locale can only be removed with clear().
        if (null != locale)
        {
            m_updDefLocale = locale;
        }
    }

    /**
     * Returns the default (fallback) {@link Locale} to update the resource bundles for.
     *
     * @return the default (fallback) {@link Locale} to update the resource bundles for
     */
    public Locale getDefaultLocale()
    {
        return m_updDefLocale;
    }

     /*
      * Serialization
      */

    /**
     * Writes this object as counts followed by the elements of each collection.
     */
    private void writeObject (ObjectOutputStream out) throws IOException
    {
        // Each section is a count followed by its elements. The sections must stay in the same
        // order as in readObject: types, resources, relationship types, propagation defaults,
        // enums, then the locale.
        out.writeInt (m_addedTypes.size());
        for (USMType addedType : m_addedTypes)
        {
            out.writeObject (addedType);
        }

        out.writeInt (m_addedResources.size());
        for (Map.Entry<Locale, Properties> resEntry : m_addedResources.entrySet())
        {
            out.writeObject (resEntry.getKey());
            out.writeObject (resEntry.getValue());
        }
        
        out.writeInt (m_addedRelTypes.size());
        for (USMRelationshipType addedRelType : m_addedRelTypes)
        {
            out.writeObject (addedRelType);
        }
        
        out.writeInt (m_addedPropagDefs.size());
        for (Map.Entry<Integer, Integer> entry : m_addedPropagDefs.entrySet())
        {
            // Propagation defaults are written as raw int pairs, key first, not as serialized
            // objects.
            out.writeInt (entry.getKey().intValue());
            out.writeInt (entry.getValue().intValue());
        }
        
        out.writeInt (m_addedEnums.size());
        for (EnumType addedEnum : m_addedEnums)
        {
            out.writeObject (addedEnum);
        }
        
        // A flag comes first so the reader knows whether a locale object follows.
        out.writeBoolean (null != m_updDefLocale);
        if (null != m_updDefLocale)
        {
            out.writeObject (m_updDefLocale);
        }
    }

    /**
     * Reads (and repopulates) this object.
     */
    private void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The count sizes the new list directly; a negative count makes the constructor throw
        // IllegalArgumentException.
        int iItemCount = in.readInt();
        m_addedTypes = new ArrayList<USMType> (iItemCount);
        for (int iAdded = 0; iAdded < iItemCount; iAdded++)
        {
            m_addedTypes.add ((USMType) in.readObject());
        }

        iItemCount = in.readInt();
        m_addedResources = new Hashtable<Locale, Properties> (iItemCount);
        if (iItemCount > 0)
        {
            for (int iItem = 0; iItem < iItemCount; iItem++)
            {
                // Java evaluates arguments left to right, so the locale is read before its
                // Properties, matching the write order.
                m_addedResources.put ((Locale) in.readObject(), (Properties) in.readObject());
            }
        }
        
        iItemCount = in.readInt();
        m_addedRelTypes = new ArrayList<USMRelationshipType> (iItemCount);
        for (int iAdded = 0; iAdded < iItemCount; iAdded++)
        {
            m_addedRelTypes.add ((USMRelationshipType) in.readObject());
        }

        iItemCount = in.readInt();
        m_addedPropagDefs = new Hashtable<Integer, Integer> (iItemCount);
        for (int iAdded = 0; iAdded < iItemCount; iAdded++)
        {
            // The key is read before the value, mirroring the pair order in writeObject.
            int key = in.readInt();
            int val = in.readInt();
            m_addedPropagDefs.put (key, val);
        }
        
        iItemCount = in.readInt();
        m_addedEnums = new ArrayList<EnumType> (iItemCount);
        for (int iAdded = 0; iAdded < iItemCount; iAdded++)
        {
            m_addedEnums.add ((EnumType) in.readObject());
        }
        
        Boolean bHasLocale = in.readBoolean();
        m_updDefLocale = bHasLocale.booleanValue() ? (Locale) in.readObject() : null;
    }

}
