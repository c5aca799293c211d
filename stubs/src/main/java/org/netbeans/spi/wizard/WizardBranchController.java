/*
 * Stand-in for WizardBranchController of the NetBeans Wizard library (org.netbeans.spi.wizard),
 * which no reachable registry serves: the steps of a base provider come first; after each of them
 * the controller may name a wizard whose steps follow instead of the base's remaining ones.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

public abstract class WizardBranchController {

    private final WizardPanelProvider base;

    protected WizardBranchController(WizardPanelProvider base) {
        this.base = base;
    }

    public final Wizard createWizard() {
        final WizardController controller = new WizardController();
        return new Wizard(base.title, base.steps, base.descriptions, new Wizard.PanelFactory() {
            public javax.swing.JComponent create(int index, Map data) {
                return base.createPanel(controller, base.steps[index], data);
            }
        }, null, this);
    }

    /** The wizard that continues after the given step, or null to go on with the base steps. */
    protected abstract Wizard getWizardForStep(String step, Map settings);
}
