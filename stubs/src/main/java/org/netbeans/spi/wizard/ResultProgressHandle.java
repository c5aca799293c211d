/*
 * Stand-in for ResultProgressHandle of the NetBeans Wizard library (org.netbeans.spi.wizard), which
 * no reachable registry serves: how a DeferredWizardResult reports its progress and its outcome.
 */
package org.netbeans.spi.wizard;

public interface ResultProgressHandle {

    void setProgress(String description, int currentStep, int totalSteps);

    /** The work is done; result becomes the wizard's result. */
    void finished(Object result);

    /** The work failed; canNavigateBack lets the user go back into the wizard's pages. */
    void failed(String message, boolean canNavigateBack);
}
