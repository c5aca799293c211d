/*
 * Abstract wizard page with three option boxes (re-evaluate, filter, clear), an event pattern
 * table and an output table that the base page validates. If this page has stored its state in
 * wizard data before, renderingPage restores it from there. Otherwise it seeds the page from the
 * POLICY_FILTER request's policy map and passes POLICY_RESULT to the pattern table. Either way it
 * then initializes the output table with the "functions" map. allowNext stores the three boxes as
 * "true"/"false" strings and saves the output table's attributes into the settings map.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.Box;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public abstract class ContinuePolicy extends AbstractPolicyPage
{
    /**
     * Three rows at preferred height (options, event patterns, output), separated by 5-pixel gaps.
     */
    final double[][] SIZES = {
        { 5, TableLayout.FILL,        5 },           // columns
        { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }  // rows
    };
    
    EventWizardPatternTablePanel patternPanel;
    private JCommonCheckBox redoBox;
    private JCommonCheckBox filterBox;
    private JCommonCheckBox clearBox;
    
    /**
     * Passes "Event" as the type for the output table.
     */
    public ContinuePolicy() {
        this("Event");
    }
    
    public ContinuePolicy(String type) {
        initComponents(type);
    }
    
    protected void renderingPage() {
        super.renderingPage();
        
        // allowNext writes "evaluate", so a value here means this page's state was saved before.
        // That saved state is restored in preference to the policy request.
        String temp = (String)getWizardData("evaluate");
        if (temp != null) {
        	boolean flag = false;
        	// Any value other than "true", including null, leaves the box unchecked.
        	if ("true".equals(temp)) {
        		flag = true;
        	}
        	redoBox.setSelected(flag);

        	flag = false;
        	temp = (String)getWizardData("filter");
        	if ("true".equals(temp)) {
        		flag = true;
        	}
        	filterBox.setSelected(flag);
        	
        	flag = false;
        	temp = (String)getWizardData("clear");
        	if ("true".equals(temp)) {
        		flag = true;
        	}
        	clearBox.setSelected(flag);
        	
        	Map<String,String> settings = getWizardDataMap();
        	outputTablePanel.loadSavedValues(settings);
        }
        else {
	        EventRequest eventRequest = (EventRequest)getWizardData("POLICY_FILTER");
	        if (eventRequest != null) {
	            if (eventRequest.policyMap != null) {
	                String name = eventRequest.policyMap.get("PolicyName");
	                // Saved values are applied only when the map carries a non-empty PolicyName;
	                // otherwise the boxes keep their current state.
	                if (name != null && name.length() > 0) {
	                    outputTablePanel.loadSavedValues(eventRequest.policyMap);
	                    
	                    String reEval = eventRequest.policyMap.get("evaluate");
	                    if ("true".equals(reEval)) {
	                    	redoBox.setSelected(true);
	                    }
	                    else {
	                    	redoBox.setSelected(false);
	                    }
	                    
	                    reEval = eventRequest.policyMap.get("filter");
	                    if ("true".equals(reEval)) {
	                    	filterBox.setSelected(true);
	                    }
	                    else {
	                    	filterBox.setSelected(false);
	                    }
	                    
	                    reEval = eventRequest.policyMap.get("clear");
	                    if ("true".equals(reEval)) {
	                    	clearBox.setSelected(true);
	                    }
	                    else {
	                    	clearBox.setSelected(false);
	                    }
	                }
	            }
	            
	            // The pattern table is updated whenever a request exists, even without a policy
	            // map.
	            EventResult eventResult = (EventResult)getWizardData("POLICY_RESULT");
	            patternPanel.updateWithResult(eventResult);
	        }
        }
        
        SortedMap<String,List<String>> funcMap = (SortedMap<String,List<String>>)getWizardData("functions");
        // Runs on every render, after any saved values have been loaded.
        outputTablePanel.initialize(funcMap, null, "false");
    }
    
    protected void initComponents(String type) {
        setLayout(new TableLayout(SIZES));
        
        redoBox = new JCommonCheckBox(getString("ReDo"));
        redoBox.setSelected(false);
        redoBox.setEnabled(true);
        redoBox.setToolTipText(getString("ReDoTT"));
        
        filterBox = new JCommonCheckBox(getString("Filter"));
        filterBox.setToolTipText(getString("FilterTT"));
        filterBox.setSelected(false);
        // Filter and clear start hidden and disabled, and nothing in this class shows them, yet
        // allowNext still stores their flags.
        filterBox.setEnabled(false);
        filterBox.setVisible(false);
        
        clearBox = new JCommonCheckBox(getString("Clear"));
        clearBox.setToolTipText(getString("ClearTT"));
        clearBox.setSelected(false);
        clearBox.setEnabled(false);
        clearBox.setVisible(false);
        
        Box optionsBox = Box.createHorizontalBox();
        optionsBox.add(redoBox);
        optionsBox.add(Box.createHorizontalStrut(BORDER+3));
        optionsBox.add(filterBox);
        optionsBox.add(Box.createHorizontalStrut(BORDER+3));
        optionsBox.add(clearBox);
        add(optionsBox, "1,1");
        
        // we need two tables
        patternPanel = new EventWizardPatternTablePanel(context);
        patternPanel.setBorder(BorderFactory.createTitledBorder(getString("Events")));
        patternPanel.setToolTipText(getString("EventsTT"));
        add(patternPanel, "1,3");
        
        outputTablePanel = new EventWizardOutputTablePanel(this, type, patternPanel);
        outputTablePanel.setBorder(BorderFactory.createTitledBorder(getString("Publish")));
        outputTablePanel.setToolTipText(getString("PublishTT"));
        add(outputTablePanel, "1,5");
    }
    
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
    	// With doCheck false, validateContents returns null, so checks are held off while the
    	// flags are stored. They are turned back on before the output values are saved.
    	doCheck = false;
    	String val;
        if (redoBox.isSelected()) {
        	val = "true";
        }
        else {
        	val = "false";
        }
        putWizardData("evaluate", val);
        
        if (filterBox.isSelected()) {
        	val = "true";
        }
        else {
        	val = "false";
        }
        putWizardData("filter", val);
        
        if (clearBox.isSelected()) {
        	val = "true";
        }
        else {
        	val = "false";
        }
        putWizardData("clear", val);

        doCheck = true;
        outputTablePanel.saveAttributes(settings);
        
        return WizardPanelNavResult.PROCEED;
    }
    
    /**
     * Hides the inherited two-argument getString, so subclasses such as AlertPolicy read tags from
     * ContinuePolicy's resources.
     */
    protected static String getString(String tag) {
        return getString(ContinuePolicy.class, tag); 
    }
}
