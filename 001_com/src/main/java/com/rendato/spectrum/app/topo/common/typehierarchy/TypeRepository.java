package com.rendato.spectrum.app.topo.common.typehierarchy;

import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.ErrorLog;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Interface to the USM class hierarchy model and other related USM configuration elements, such
 * as properties, USM relationship types, and the MDR.
 */
public interface TypeRepository extends AttributeConfig
{
    /**
     * Initializes the type and property definitions of this repository.
     * @throws  Exception    if the repository could not be initialized
     */
    public abstract void initialize() throws Exception;

    /**
     * Returns a flag indicating whether or not this object is initialized and ready for use.
     * @return  this object is ready for use
     */
    public abstract boolean isLoaded();

    /**
     * Waits for the repository to be loaded.
     *
     * @return  {@code true} if the repository is fully loaded and ready to use, or {@code false} otherwise
     */
    public abstract boolean waitForLoad();

    public abstract Set<String>      getClassNames();
    public abstract Set<Integer>     getClassIDs();

    /**
     * Retrieve a {@link USMType} from the repository given the specified ID.
     *
     * @param typeID the type ID to retrieve for
     * @return USMType with the same ID
     */
    public abstract USMType          getType(int typeID);

    /**
     * Retrieve a {@link USMType} whose name matches the given <b>name</b>.
     *
     * @param className name of class
     * @return USMType with the given name
     */
    public abstract USMType          getType(String className);

    public abstract PropertyInfo     getTypePropertyInfo(int typeID, String propName, boolean bUseQName );
    public abstract PropertyInfo     getTypePropertyInfo(String className, String propName, boolean bUseQName );

    public abstract EnumType         getEnumType(int enumID);

    /**
     * Updates the {@link USMType#getSignificance() significance} of {@link USMType} objects.
     *
     * @param searchRef the handle to the search object
     * @param sigOverrideMap the map of <b>significance</b> overrides
     * @param sessionId the session ID
     * @return ModelActionResults describing the outcome
     */
    public abstract ModelActionResults<?>  updateClassSignificance(long searchRef, HashMap<Number, Number> sigOverrideMap,
                                                    String sessionId);

    public abstract Set<Integer>     getTopLevelClassIDs();

    public abstract int              getDefaultPropagationPolicy(int typeID);
    public abstract int              getDefaultAssociationType(int typeID);

    public abstract USMRelationshipType getRelationshipType(int relTypeID);
    public abstract USMRelationshipType getRelationshipType(String relTypeName);
    public abstract String           getUsmRelationshipTypeName(int relTypeID);
    public abstract int              getRelationshipTypeID(String relTypeName);
    public abstract List<String>     getUsmRelationshipTypeNames();
    public abstract List<Integer>    getUsmRelationshipTypeIDs();

    public abstract int              getUsmPolicyMapping(String policyName);
    public abstract int              getUsmPolicyMapping(int policyIdRep);

    public abstract USMRelationshipType getDefaultRelForPropagType(int propagType);

    public abstract String           getMdrProductDescription(String partNumberID);

    public abstract void             print(Writer buf, boolean bWithDetails) throws IOException;
    public abstract void             print(Writer buf) throws IOException;

    /**
     * Static helpers that look up the shared repository through the context factory.
     */
    static public class Context
    {
        /**
         * Helper method to get a {@link TypeRepository} using the default application context,
         * blocking until it is loaded.
         * @return TypeRepository
         */
        public static TypeRepository getDefaultRepository()
        {
            // Equivalent to passing a null context: look up, wait for the load, and return null if
            // loading fails.
            return TypeRepository.Context.getDefaultRepository ( null, false, true );
        }

        /**
         * Helper method to get a {@link TypeRepository} using the supplied application context,
         * blocking until it is loaded.
         * @param  context  app context, may be null for a default context
         * @return TypeRepository
         */
        public static TypeRepository getDefaultRepository (ApplicationContext context)
        {
            // Blocks until loaded; returns null if the lookup or the load fails.
            return TypeRepository.Context.getDefaultRepository ( context, false, true );
        }

        /**
         * Get a reference to the {@link TypeRepository}.
         *
         * @param context application context
         * @param bConstructOnly only construct it, initialize it somewhere else
         * @param bBlockUntilLoaded block until initialization complete, no-op if the above flag is checked
         * @return TypeRepository
         */
        @SuppressWarnings("boxing")
        public static TypeRepository getDefaultRepository (ApplicationContext context,
                                                   boolean bConstructOnly, boolean bBlockUntilLoaded )
        {
            // A null context falls back to a new default application context, built afresh on
            // every call that passes none.
            ApplicationContext ctx = ( null != context ? context : new DefaultApplicationContext ("sam" ) );
            TypeRepository   repo = null;

            try
            {
                // Construct-only skips waitForLoad entirely, so bBlockUntilLoaded is ignored and
                // the caller may get a repository that is not loaded yet.
                if ( bConstructOnly )
                {
                    repo =  (TypeRepository)ContextFactory.getContextObject (
                                                "com.rendato.topo.TypeHierarchyRepository",
                                                "global",
                                                ctx );
                }
                else
                {
                    // Both branches look up the same object by the same name and "global" scope;
                    // they differ only in the wait that follows.
                    repo =  (TypeRepository)ContextFactory.getContextObject (
                                                "com.rendato.topo.TypeHierarchyRepository",
                                                "global",
                                                ctx );
                    //
                    // Discard the repository if it failed to load
                    //
                    if ( null != repo && bBlockUntilLoaded && false == repo.waitForLoad() )
                    {
                        // A failed load is reported as null, the same result as a failed lookup,
                        // so callers cannot tell the two apart.
                        repo = null;
                    }
                }
            }
            catch (Exception ex)
            {
                // Only a fixed message is logged; the exception itself is dropped. If waitForLoad
                // threw, repo already holds the looked-up object and that object is returned.
                ErrorLog.log ("Failed to get default TypeRepository.");
            }

            return repo;
        }
    }
}
