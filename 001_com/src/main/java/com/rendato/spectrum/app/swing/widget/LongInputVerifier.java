/*
 * Accepts any text that Long.decode parses, such as 42, -7, 0x1F or 017. A NumberFormatException
 * makes the inherited verify fail.
 */
package com.rendato.spectrum.app.swing.widget;

public class LongInputVerifier extends NumberInputVerifier {
    public LongInputVerifier() {
        super();
    }

    public LongInputVerifier(String fieldTitle, boolean allowEmptyString) {
        super(fieldTitle, allowEmptyString);
    }

    protected String verifyText(String text) throws Throwable {
        Long.decode(text).longValue();
        return null;
    }
}
