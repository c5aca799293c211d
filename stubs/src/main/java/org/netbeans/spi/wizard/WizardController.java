/*
 * Stand-in for WizardController of the NetBeans Wizard library (org.netbeans.spi.wizard), which no
 * reachable registry serves: the handle a WizardPanelProvider gets with each panel it makes.
 */
package org.netbeans.spi.wizard;

public final class WizardController {

    WizardController() {
    }
}
