/*
 * Supplies a one-step event policy wizard. The constructor registers a single step keyed by the
 * StartPolicy class name, and createPanel hands back the StartPolicy page for that key.
 * passRequest loads the request, policy record and result into that page before it is shown.
 */
package com.ca.sam.client.event.console;

import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.PolicyRecord;

import java.util.Map;

import javax.swing.JComponent;

import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPanelProvider;

public class EventWizardProvider extends WizardPanelProvider {
	/**
	 * Built once when the class loads, so every provider instance and every wizard run reuse this
	 * same page and its state.
	 */
	private static StartPolicy startPage = new StartPolicy(getString("NewPolicy"));

    EventWizardProvider() {
        super(getString("Title"), StartPolicy.class.getName(), getString("NewPolicy"));
    }

	public JComponent createPanel(WizardController controller, String nameString, Map settings) {
		if (StartPolicy.class.getName().equals(nameString)) {
			return startPage;
		}
		return null;
	}
	
	public void passRequest(EventRequest eventRequest, 
			PolicyRecord policyRecord, EventResult eventResult) {
		startPage.passRequest(eventRequest, policyRecord);
		startPage.setHoldResult(eventResult);
	}

    private static String getString(String tag) {
        return ResourceManager.getString(EventPolicyWizard.class, tag);
    }
}
