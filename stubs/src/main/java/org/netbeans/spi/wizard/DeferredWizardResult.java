/*
 * Stand-in for DeferredWizardResult of the NetBeans Wizard library (org.netbeans.spi.wizard), which
 * no reachable registry serves: a finish result whose work the displayer runs off the Swing thread,
 * showing its progress.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

public abstract class DeferredWizardResult {

    private final boolean canAbort;
    private final boolean useBusy;

    protected DeferredWizardResult() {
        this(false);
    }

    protected DeferredWizardResult(boolean canAbort) {
        this(canAbort, false);
    }

    /** useBusy shows a running bar instead of counted steps. */
    protected DeferredWizardResult(boolean canAbort, boolean useBusy) {
        this.canAbort = canAbort;
        this.useBusy = useBusy;
    }

    /** Does the work; must end by calling progress.finished or progress.failed. */
    public abstract void start(Map settings, ResultProgressHandle progress);

    /** Asked to stop when the user cancels while the work runs (only if it can abort). */
    public void abort() {
    }

    public final boolean canAbort() {
        return canAbort;
    }

    public final boolean isUseBusy() {
        return useBusy;
    }
}
