/*
 * Describes one datatype entry: whether it is supported, the type name taken from a
 * USMPrimitives.Type, the Java class that stores its values, and an optional verifier class loaded
 * by name. The createEntry factories build an entry and register it in
 * AbstractTypeHierarchyRepository.s_datatypeMap under its type name.
 */
package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.ca.sam.common.catalyst.USMPrimitives;

/**
 * Named type, storage class, verifying class triple.
 * @see {@link AbstractTypeHierarchyRepository#s_datatypeMap}
 */
class DatatypeInfo
{
    public boolean  isSupported;
    public String   typeName;
    public Class<?> storageClass;
    public Class<?> verifier;

    public static DatatypeInfo createEntry(
        boolean                  isSupported,
        USMPrimitives.Type       primitive,
        Class<?>                 storage)
    {
        // Passes a null verifier name, so the verifier stays null.
        return createEntry(isSupported, primitive, storage, null);
    }

    public static DatatypeInfo createEntry(
        boolean                  isSupported,
        USMPrimitives.Type       primitive,
        Class<?>                 storage,
        String                   verifierClassName)
    {
        DatatypeInfo entry = new DatatypeInfo(isSupported, primitive, storage, verifierClassName);
        // Registration is keyed by typeName, so two entries for one primitive share the same key.
        AbstractTypeHierarchyRepository.s_datatypeMap.put(entry.typeName, entry);
        return entry;
    }

    public DatatypeInfo(
        boolean                  isSupported,
        USMPrimitives.Type       primitive,
        Class<?>                 storage,
        String                   verifierClassName)
    {
        this.isSupported = isSupported;
        this.typeName = primitive.getName();
        this.storageClass = storage;
        // Stays null when no name is given or loading fails.
        this.verifier = null;
        if(null != verifierClassName)
        {
            try
            {
                // unqualified names are taken from the default widget package
                if(-1 == verifierClassName.indexOf("."))
                    verifierClassName = "com.rendato.spectrum.app.swing.widget." + verifierClassName;
                // Throwable is caught, so any load failure is only logged and the entry is still
                // built without a verifier.
                this.verifier = Class.forName(verifierClassName);
            }
            catch(Throwable ex)
            {
                AbstractTypeHierarchyRepository.log("Unknown verifier class name. Name="+verifierClassName);
            }
        }
    }

    @Override
    public String toString()
    {
        // storageClass must be non-null here; a missing verifier prints as none.
        return getClass().getSimpleName()
        +"  isSupported=" + isSupported
        +"  typeName=" + typeName
        +", storage="+storageClass.getSimpleName()
        +", verifier="+(null == verifier ? "none" : verifier.getSimpleName());
    }
}
