package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.spectrum.app.util.common.ClientConfiguration;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Client configuration for type hierarchy requests.
 */
public class TypeHierarchyClientConfiguration extends ClientConfiguration
{
    private static final String DATA_MODEL_NAME = "com.rendato.topo.TypeHierarchyClientDataModel";
    /**
     * Changing this stops earlier serialized instances from being read.
     */
    private static final long serialVersionUID = 1;// version 1
    /**
     * Read request.
     */
    public final static int READ_TYPES    = 1;
    /**
     * Watch request.
     */
    public final static int WATCH_TYPES   = 2;
    /**
     * Stop listening request.
     */
    public final static int STOP_LISTENING= 3;

    private HashSet<Locale> m_localeSet;

    private TypeHierarchyClientConfiguration(String dataModelName)
    {
        // A null name selects the default data model; the locale set starts empty.
        super(null==dataModelName ? DATA_MODEL_NAME : dataModelName);
        this.m_localeSet = new HashSet<Locale>();
        initLocale(null);
    }

    /**
     * @param dataModelName may be null for default
     * @param locale added to the locale set if not null
     */
    public TypeHierarchyClientConfiguration(String dataModelName, Locale locale)
    {
        super(null==dataModelName ? DATA_MODEL_NAME : dataModelName);
        this.m_localeSet = new HashSet<Locale>();
        initLocale(locale);
    }

    /**
     * @param dataModelName may be null for default
     * @param locale added to the locale set if not null
     * @param request WATCH_TYPES or READ_TYPES or STOP_LISTENING
     * @see {@link #WATCH_TYPES},{@link #READ_TYPES},{@link #STOP_LISTENING}
     */
    public TypeHierarchyClientConfiguration(String dataModelName, Locale locale, int request)
    {
        super(null==dataModelName ? DATA_MODEL_NAME : dataModelName);
        this.m_localeSet = new HashSet<Locale>();
        initLocale(locale);
        this.request = request;
    }

    /**
     * @see {@link #getLocaleSet()}
     */
    private void initLocale(Locale locale)
    {
        // A null locale leaves the set unchanged, so it may stay empty.
        if(null != locale)
            m_localeSet.add(locale);
    }

    /**
     * Returns a copy of the locale set.
     */
    public Set<Locale> getLocaleSet()
    {
        // Shallow copy: callers cannot change this configuration's set, but the Locale objects
        // themselves are shared; Locale instances are immutable.
        return (HashSet<Locale>)this.m_localeSet.clone();
    }

    /**
     * Names the request.
     */
    @Override
    public String toString()
    {
        String request
        =   (this.request == READ_TYPES       ? "INITIAL_DATA"
            :(this.request == READ_TYPES      ? "READ_TYPES"
            :(this.request == WATCH_TYPES     ? "WATCH_TYPES"
            :(this.request == STOP_LISTENING  ? "STOP_LISTENING"
            : "UNKNOWN"))));
        return "TypeClientConfiguration: "+request;
    }
}
