package com.ca.sam.common.catalyst;

import java.io.Serializable;

/**
 * MdrID class. 
 * 
 * Compound ID for use in MDR transactions, including GetNotebooks. Equivalent to the eElement table
 * columns.
 */
public class MdrID implements Serializable {

	/** serialVersionUID. */
	private static final long serialVersionUID = 260L;

    public static final String[] MDR_KEYS = { "MdrProduct", "MdrProdInstance", "MdrElementID" };
	
    /**
     * Current product ID for this instance.
     */
    String product;
    
    /**
     * Current instance ID for this instance.
     */
    String instance;
    
    /**
     * Element ID of the Element Row.
     */
    String element;

	/** Creates a new MdrID from the specified SheetData. */
	public static MdrID createMdrID(final SheetData sheetData) throws Exception {
		return new MdrID((String)sheetData.getProperty(MDR_KEYS[0]).getValue(),
				(String)sheetData.getProperty(MDR_KEYS[1]).getValue(),
				(String)sheetData.getProperty(MDR_KEYS[2]).getValue());
	}

    public MdrID(final String prod, final String inst, final String elem) {
        product = prod;
        instance = inst;
        element = elem;
	}

    /** Returns the product. */
    public String getProduct() {
        return product;
    }

    /**  Sets the product to the specified value. */
    public void setProduct(final String product) {
        this.product = product;
    }

    /** Returns the instance. */
    public String getInstance() {
        return instance;
    }

    /**  Sets the instance to the specified value. */
    public void setInstance(final String instance) {
        this.instance = instance;
    }

    /** Returns the element. */
    public String getElement() {
        return element;
    }

    /**  Sets the element to the specified value. */
    public void setElement(final String element) {
        this.element = element;
    }

    public String toString() {
        return getClass().getSimpleName() +
        	":  prod=" + product +
        	", inst=" + instance +
        	", elem=" + element;
    } 
}
