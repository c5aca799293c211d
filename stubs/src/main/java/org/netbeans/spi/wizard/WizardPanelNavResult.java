/*
 * Stand-in for WizardPanelNavResult of the NetBeans Wizard library (org.netbeans.spi.wizard),
 * which no reachable registry serves: the answer a page gives when asked to leave it.
 */
package org.netbeans.spi.wizard;

public final class WizardPanelNavResult {

    /** The wizard moves on. */
    public static final WizardPanelNavResult PROCEED = new WizardPanelNavResult("PROCEED");

    /** The wizard stays on the page. */
    public static final WizardPanelNavResult REMAIN_ON_PAGE = new WizardPanelNavResult("REMAIN_ON_PAGE");

    private final String name;

    private WizardPanelNavResult(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
