/*
 * Accepts a handle whose decoded value has a domain (the bits above bit 45) from 1 to 0xffe and
 * all lower 46 bits zero. Zero itself passes only when allowZero was set from the string "true".
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.resource.ResourceManager;

public class LandscapeHandleInputVerifier extends NumberInputVerifier {
    private boolean allowZero = false;

    public LandscapeHandleInputVerifier() {
        super();
    }

    public LandscapeHandleInputVerifier(String fieldTitle, boolean allowEmptyString) {
        super(fieldTitle, allowEmptyString);
    }

    public void setAllowZero(String s) {
        allowZero = Boolean.valueOf(s).booleanValue();
    }

    public String getAllowZero() {
        return Boolean.toString(allowZero);
    }

    protected String verifyText(String text) throws Throwable {
        String errMsg = null;
        long lh = Long.decode(text).longValue();
        // For example, 0x400000000000 is 1 shifted left by 46: domain 1 with zero low bits, so it
        // passes. A negative value gives a negative domain and fails.
        long domain = lh >> 46;

        // A zero domain is only allowed if the whole handle is zero
        // and zero is allowed.
        if (!(lh == 0 && allowZero) &&
            (domain < 1 || domain > 0xffe || (lh & 0x3fffffffffffL) != 0))
            errMsg = ResourceManager.getString(LandscapeHandleInputVerifier.class, "invLH");

        return errMsg;
    }
}
