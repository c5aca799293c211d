package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.util.resource.ResourceManager;

/**
 * A default InputVerifier for Attributes. It is similar to LongInputVerifier
 * but also validates the entered value against an AttributeConfig instance
 * to see if it is valid.
 */
public class AttrIDInputVerifier extends LongInputVerifier
{
	public static final String ATTRID_LABEL_TAG = "com.rendato.spectrum.app.swing.widget.attrIDLabel";
	/**
	 * Resolved once when the class loads.
	 */
	public static final String ATTRID_LABEL = ResourceManager
	                                           .getString(ATTRID_LABEL_TAG, null);
	protected AttributeConfig attrConfig;

	/**
	 * Constructor
	 * @param attrConfig the AttributeConfig instance against which the attr ID is checked
	 * @param allowEmptyString if true then the TextField can be empty in addition to valid numbers
	 */
	public AttrIDInputVerifier(AttributeConfig attrConfig, boolean allowEmptyString)
	{
		super(ATTRID_LABEL, allowEmptyString);
		this.attrConfig = attrConfig;
	}

	protected Class getErrorClass()
	{
		return LongInputVerifier.class;
	}

	protected String verifyText(String text) throws Throwable
	{
		// First do the super's work
		String errMsg = super.verifyText(text);
        // The attribute is only looked up when the base check passed and the text is not empty, so
        // an allowed empty field stays valid.
        if(errMsg == null && text.length() > 0)
        {
            // Long.decode also takes hex and octal forms; intValue() keeps only the low 32 bits
            // for the lookup.
            Long value = Long.decode(text);
            AttributeProperties props = (value.longValue() >= Integer.MIN_VALUE && value.longValue() <= 0xFFFFFFFFL)
                                        ? attrConfig.getAttrProperties(value.intValue()) : null;
            // An unknown ID gives the "noAttr" message, formatted with the entered text.
            if(props == null)            
            	errMsg = ResourceManager.formatString(AttrIDInputVerifier.class,
                                                                                "noAttr",
                                                                                new Object[] { text },
                                                                                null);
        }
		return errMsg;
	}
}
