package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.util.resource.ResourceManager;

public class UnsignedIntInputVerifier extends NumberInputVerifier {
    
    /**
     * 2147483647 - (-2147483648) = 4294967295, the largest 32-bit unsigned value. The long casts
     * stop the int arithmetic from wrapping to -1.
     */
    public static final long MAX_UNSIGNED_VALUE = (long) Integer.MAX_VALUE - (long) Integer.MIN_VALUE;
    
    /**
     * Default Constructor.
     *  
     */
    public UnsignedIntInputVerifier() {
        super();
    }

    /**
     * Constructor.
     * @param fieldTitle the title of field to use in the error string.
     * @param allowEmptyString whether the empty string should be allowed.
     */
    public UnsignedIntInputVerifier(String fieldTitle, boolean allowEmptyString) {
        super(fieldTitle, allowEmptyString);
    }
    
    /**
     * Constructor.
     * @param fieldTitle the title of field to use in error message
     * @param allowEmptyString whether to allow empty string
     * @param showErrorMessage whether to show error message after verification
     *  attempt.
     */
    public UnsignedIntInputVerifier(String fieldTitle, boolean allowEmptyString, boolean showErrorMessage) {
        super(fieldTitle, allowEmptyString);
        setShowErrorMessage(showErrorMessage);
    }
    
    protected Class getErrorClass() {
        // Error lookup uses IntegerInputVerifier's class rather than this one.
        return IntegerInputVerifier.class;
    }

    protected String verifyText(String text) throws Throwable {
        Long l = (Long) AttributeUtils.parseAttrValue(text, Long.class);
        // Accepts 0 to 4294967295 inclusive and returns null for those. Anything outside gives the
        // "err" resource text, and parse failures propagate as throwables.
        return (l.longValue() < 0L || MAX_UNSIGNED_VALUE < (l.longValue()) ? ResourceManager
                .getString(UnsignedIntInputVerifier.class, "err")
                : null);
    }

    
}
