package com.ca.ssa.servicediscovery.client;

import java.util.List;

/**
 * A generic inspected object (e.g. a relationship).
 */
public interface InspectedItem {

    /**
     * @return the fully-qualified class path of the source component, or null if there is no such specific class.
     */
    String getSourceClassName();

    /**
     * @return The (Java) class path of the source component, or null if there is no such specific class.
     */
    String getSpecificSource();

    /**
     * @return the fully-qualified class path of the target component, or null if there is no such specific class.
     */
    String getTargetClassName();

    /**
     * @return the semantic of the inspected item.
     */
    String getSemantic();

    /**
     * @return List of services to which the inspected item is applicable. If the inspected item is not static, null is
     *         returned.
     */
    List<String> getSpecificScopeServices();

    /**
     * @return the enabled status.
     */
    boolean isEnabled();

}
