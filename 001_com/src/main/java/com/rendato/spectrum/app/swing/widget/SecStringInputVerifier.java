/*
 * Verifier that accepts text only if ModelPrivilegeSecurity reports it as a valid security string.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.security.ModelPrivilegeSecurity;

public class SecStringInputVerifier extends NumberInputVerifier {

    public SecStringInputVerifier() {
        super(null, true);
    }
    
    /**
     * Rejects by throwing rather than by returning a message; null means the text passed.
     */
    @Override
    protected String verifyText(String text) throws Throwable {
        if (!ModelPrivilegeSecurity.isValidSecurityString(text)) {
            throw new IllegalArgumentException();
        }
        return null;
    }
}
