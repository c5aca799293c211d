/*
 * Rejects text that ModelPrivilegeSecurity does not accept as a community string by throwing;
 * otherwise returns null.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.util.security.ModelPrivilegeSecurity;

public class CommStringInputVerifier extends NumberInputVerifier {
    protected String verifyText(String text) throws Throwable {
        if (!ModelPrivilegeSecurity.isValidCommunityString(text))
            throw new IllegalArgumentException();
        return null;
    }
}
