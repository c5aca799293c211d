/*
 * Stand-in for WizardPanelProvider of the NetBeans Wizard library (org.netbeans.spi.wizard), which
 * no reachable registry serves: makes the panel of each of its steps on demand.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JComponent;

public abstract class WizardPanelProvider {

    final String title;
    final String[] steps;
    final String[] descriptions;

    protected WizardPanelProvider(String title, String stepId, String stepDescription) {
        this.title = title;
        this.steps = new String[] { stepId };
        this.descriptions = new String[] { stepDescription };
    }

    /** The panel of the step with the given id; settings is the wizard's data map. */
    protected abstract JComponent createPanel(WizardController controller, String id, Map settings);
}
