/*
 * Input verifier that accepts text only when it compiles as a regular expression, using the same
 * case flags as the tester widget.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.util.GlobalDefaultsClient;

import java.util.regex.Pattern;

import javax.swing.JComponent;

public class RegexValidatorVerifier extends NumberInputVerifier {

    boolean bCaseInsensitive;

    public RegexValidatorVerifier(boolean caseInsensitive) {
        super(null, false);
        this.bCaseInsensitive = caseInsensitive;
    }

    /**
     * Returns null for a compilable pattern, otherwise the localized invalid message, with the
     * pattern appended when debug logging is on for the client module.
     */
    @Override
    protected String verifyText(String text) throws Throwable {
        String strError = null;
        try {
            // Compile the regular expression
            Pattern.compile(text, (bCaseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0));
        } catch (Exception ex) {
            strError = ResourceManager.getString(this.getClass(), "invalid");
            if (DebugLog.debugOn(GlobalDefaultsClient.DEBUG_MODULE_NAME)) {
                strError += ("\n\nPattern=\"" + text + "\"\n");
            }
        }
        return strError;
    }

    /**
     * Always lets focus leave, even while the text fails verification.
     */
    @Override
    public boolean shouldYieldFocus(JComponent input) {
        return true;
    }
}
