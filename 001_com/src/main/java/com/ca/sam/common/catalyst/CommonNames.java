package com.ca.sam.common.catalyst;

/**
 * Common static names for use in pan-USM code
 * 
 */
public interface CommonNames {

    /**
     * Sheet name for reconciled EM model
     */
    public static final String RECONCILED_SHEET_NAME = "reconciledSheet";

    /**
     * Prod Instance associated with the reconciled EM data for any given element
     */
    public static final String RECONCILED_PROD_INSTANCE = "tenant0";
    
    /**
     * usm service property: ServiceName
     */
    public static final String USM_SERVICE_PROP_NAME_SERVICE_NAME = "ServiceName";
}
