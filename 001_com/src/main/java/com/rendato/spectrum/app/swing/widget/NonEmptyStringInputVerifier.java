/*
 * Rejects text made only of whitespace. Empty text is already rejected by the base class, since
 * empty strings are never allowed here.
 */
package com.rendato.spectrum.app.swing.widget;

import java.util.regex.Pattern;

public class NonEmptyStringInputVerifier extends NumberInputVerifier {
    public NonEmptyStringInputVerifier() {
        super(null, false);
    }

    public NonEmptyStringInputVerifier(String fieldTitle) {
        super(fieldTitle, false);
        // With trimming off, whitespace-only text reaches verifyText instead of becoming empty.
        setTrimWhiteSpace(false);
    }

    protected String verifyText(String text) throws Throwable {
        boolean b = Pattern.matches("[\\p{Space}]+",text);
        if (b) {
            throw new Exception();
        }
        return null;
    }
}
