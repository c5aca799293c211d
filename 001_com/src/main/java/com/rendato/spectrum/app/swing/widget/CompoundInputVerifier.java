/*
 * Chains several input verifiers in the order they were added; input passes only when each one
 * accepts it, and an empty chain accepts everything.
 */
package com.rendato.spectrum.app.swing.widget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class CompoundInputVerifier extends InputVerifier {

    /**
     * Null verifiers are dropped, so the loops below never call through a null entry.
     */
    public void addVerifier(InputVerifier verifier) {
        if(null != verifier) {
            verifiers.add(verifier);
        }
    }

    @Override
    public boolean verify(JComponent input) {
        // Stops at the first rejection, so later verifiers are not consulted.
        for(InputVerifier iv : verifiers) {
            if(!iv.verify(input)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean shouldYieldFocus(JComponent input) {
        for(InputVerifier iv : verifiers) {
            if(!iv.shouldYieldFocus(input)) {
                return false;
            }
        }

        return true;
    }

    private List<InputVerifier> verifiers = new ArrayList<InputVerifier>();

}
