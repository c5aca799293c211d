/*
 * Wizard page that pairs a table of raw sample events with the output table panel that defines the
 * published values. Selecting a raw event refreshes the output preview through
 * updatePreviewDetails. Each time the page renders, it either restores earlier settings or reloads
 * from the current request and result. Moving forward stores the output panel's attributes in the
 * wizard settings.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class NormalizePolicy extends AbstractPolicyPage {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Column and row sizes for TableLayout; the two panels go in cells 1,1 and 1,3, between the
	 * 5-unit gaps.
	 */
	final double SIZES[][] =
		{
			{5.0, -1.0, 5.0}, 
			{5.0, -2.0, 5.0, -2.0, 5.0}
		};

	EventWizardRawTablePanel patternPanel;
 
    public NormalizePolicy () {
        initComponents("Raw");
     }

    public void updatePreviewDetails() {
    	outputTablePanel.updatePreviewDetails(0);
    }
    
    public static final String getDescription() {
        return getString("NormalDesc");
    }

    @Override
    protected void renderingPage() {
    	super.renderingPage();
    	
		String temp = (String) getWizardData("evaluate");
	    	
		// If evaluate data is present, the saved settings are restored and nothing is reloaded.
		// Otherwise a policy map with a non-empty PolicyName is loaded, and the raw table is
		// refreshed from POLICY_RESULT. Defaults are filled from the raw column names only when no
		// named policy was found.
		if (temp != null) {
			Map settings = getWizardDataMap();
		    outputTablePanel.loadSavedValues(settings);
		} else {
			boolean defaults = true;
	    	EventRequest eventRequest = (EventRequest) getWizardData("POLICY_FILTER");
			if (eventRequest != null) {
				if (eventRequest.policyMap != null) {
					String name = eventRequest.policyMap.get("PolicyName");
				    if ((name != null) && (name.length() > 0)) {
						outputTablePanel.loadSavedValues(eventRequest.policyMap);
						defaults = false;
					}
				}
				
		    	EventResult eventResult = (EventResult) getWizardData("POLICY_RESULT");
		        patternPanel.updateWithResult(eventResult);
		        
				if (defaults) {
					outputTablePanel.fillRawDefaults(patternPanel.getColumnNames());
				}
		     }
		}
    	
    	@SuppressWarnings("unchecked")
		SortedMap<String, List<String>> funcMap = (SortedMap<String, List<String>>) getWizardData("functions");
		temp = (String) getWizardData("sourcetype");
		String inferred = (String) getWizardData("inferredcisupport");
		outputTablePanel.initialize(funcMap, temp, inferred);
    	
    }

	protected void initComponents(String type) {
        setLayout(new TableLayout(SIZES));
        
        EventResult eventResult = (EventResult) getWizardData("POLICY_RESULT");
        patternPanel = new EventWizardRawTablePanel(context, eventResult, this);
        patternPanel.setBorder(BorderFactory.createTitledBorder(getString("Events")));
        patternPanel.setToolTipText(getString("EventsTT"));
        
   		// Built after patternPanel because the output panel is given patternPanel when it is
   		// constructed.
   		outputTablePanel = new EventWizardOutputTablePanel(this, type, patternPanel);
		outputTablePanel.setBorder(BorderFactory.createTitledBorder(getString("Publish")));
		outputTablePanel.setToolTipText(getString("PublishTT"));
        
        add(patternPanel, "1,1");
        add(outputTablePanel, "1,3");
    }

    @SuppressWarnings("unchecked")
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
    	outputTablePanel.saveAttributes(settings);
  		return WizardPanelNavResult.PROCEED;
   }

	protected static String getString(String key) {
		return getString(ContinuePolicy.class, key);
	}
}
