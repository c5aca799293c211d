package com.ca.ssa.servicediscovery.client;

/**
 * The default implementation of TypeValidator.
 * All the method implementation always returns true.
 * It can be used to support the local type check without USM model.
 *
 */
public class TypeValidatorEmptyImpl implements TypeValidator {

    /**
     * Every check passes, so a visitor using this validator reports only missing or malformed
     * values, never unknown properties or type mismatches.
     */
    @Override
    public boolean hasProperty(String usmTypeName, String propertyName) {
        return true;
    }

    @Override
    public boolean canCompare(String usmTypeName1, String propertyName1, DroolOperator operator, String usmTypeName2, String propertyName2) {
        return true;
    }

    @Override
    public boolean canCompare(String usmTypeName, String propertyName, DroolOperator operator, String value) {
        return true;
    }

}
