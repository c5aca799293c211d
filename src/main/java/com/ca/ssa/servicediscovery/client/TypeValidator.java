package com.ca.ssa.servicediscovery.client;

/**
 * Interface definition for USM model type checker.
 * The implementation can use any raw data provider or specific interface.
 * If USM model is not available, the default implementation {@link com.ca.ssa.servicediscovery.client.TypeValidatorEmptyImpl TypeValidatorEmptyImpl} can be used
 *      to support the local type check without USM model.
 */
public interface TypeValidator {

    /**
     * Check the properties from the specified USM class.
     *
     * @param usmTypeName - a mandatory USM class name.
     * @param propertyName - a mandatory property name.
     * @return true if USM  class has the property; otherwise, false.
     */
    boolean hasProperty(final String usmTypeName, final String propertyName);

    /**
     * Validate whether two properties from two USM classes can be compared to each other.
     *
     * @param usmTypeName1 - a mandatory USM class name.
     * @param propertyName1 - a mandatory property name for the first class name.
     * @param operator - a mandatory compare operator.
     * @param usmTypeName2 - a mandatory USM class name.
     * @param propertyName2 - a mandatory property name for the second class name.
     * @return true if the compared property of the first class can be validated to the compared property of the second class
     *          by the specified compare operator; otherwise, false.
     */
    boolean canCompare(final String usmTypeName1, final String propertyName1, final DroolOperator operator, final String usmTypeName2, final String propertyName2);

    /**
     * Validate whether the property from the specified USM class can be compared to the specified value.
     *
     * @param usmTypeName - a mandatory USM class name.
     * @param propertyName - a mandatory property name for the first class name.
     * @param operator - a mandatory compare operator.
     * @param value - a mandatory value.
     * @return true if the compared property can be validated to the specified value
     *          by the specified compare operator; otherwise, false.
     */
    boolean canCompare(final String usmTypeName, final String propertyName, final DroolOperator operator, final String value);

}
