/*
 * Checks RegexInputVerifier by running verify on a fresh JTextField that holds the text, for
 * patterns picked by name and for verifiers created from a type name.
 */
package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The verifier accepts only text matching its named pattern.
 */
class RegexInputVerifierTest {

    /**
     * Turns off the verifier's error message before verifying; the cast needs every verifier
     * passed here to be a TrimmableInputVerifier.
     */
    private static boolean accepts(InputVerifier v, String text) {
        ((TrimmableInputVerifier) v).setShowErrorMessage(false);
        return v.verify(new JTextField(text));
    }

    @Test
    void ipv4Patterns() {
        RegexInputVerifier v = new RegexInputVerifier();
        v.setPatternByName("IPV4Address");
        assertTrue(accepts(v, "10.0.255.1"));
        // 256 is past the largest octet value, 255, and three parts are too few for a full
        // address.
        assertFalse(accepts(v, "10.0.256.1"));
        assertFalse(accepts(v, "10.0.1"));

        // The Beg pattern accepts a partly typed address such as "10.0." but not one that starts
        // with a dot.
        v.setPatternByName("IPV4AddressBeg");
        assertTrue(accepts(v, "10.0."));
        assertFalse(accepts(v, ".0.1"));
    }

    @Test
    void schemaTypePatterns() {
        assertTrue(accepts(RegexInputVerifier.createVerifier("positiveInteger"), "42"));
        // 0 is not positive and 5 is not negative. A bare P has no duration part, while P1DT2H is
        // one day and two hours.
        assertFalse(accepts(RegexInputVerifier.createVerifier("positiveInteger"), "0"));
        assertFalse(accepts(RegexInputVerifier.createVerifier("negativeInteger"), "5"));
        assertTrue(accepts(RegexInputVerifier.createVerifier("duration"), "P1DT2H"));
        assertFalse(accepts(RegexInputVerifier.createVerifier("duration"), "P"));
    }
}
