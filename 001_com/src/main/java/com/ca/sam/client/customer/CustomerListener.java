package com.ca.sam.client.customer;

import com.ca.sam.common.Customer;

/**
 * Provides callback methods for listening to Customer changes.
 **/
public interface CustomerListener {
	
	/**
	 * Callback method indicating that a new <code>Customer</code> has
	 * been added.
	 * @param newCustomer The new <code>Customer</code>.
	 **/
    void customerCreated(final Customer newCustomer);
    
    /**
     * Callback method indicating that a <code>Customer</code>
     * has been removed.
     * @param removedCustomer The <code>Customer</code> removed.
     **/
    void customerDestroyed(final Customer removedCustomer);
    
    /**
     * Callback method indicating that a <code>Customer</code>
     * has been edited.
     * @param editedCustomer The edited <code>Customer</code>.
     **/
    void customerChanged(final Customer editedCustomer);
}
