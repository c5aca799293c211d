/*
 * A wizard page showing an EventSummaryPanel that fills the page inside small borders. Each time
 * the page is rendered, it passes the policy record map and connector list stored in the wizard
 * data under "POLICY_RECORD" and "POLICY_CONNECTORS" to the panel. Back and Finish always proceed,
 * and validation never reports a problem.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class ShowPolicy extends WizardPage {
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    private static final int VBORDER = 5;

    // -1.0 fills the remaining space
    private static final double[][] SIZES = {
            { BORDER, -1.0, BORDER },
            { VBORDER, -1.0, VBORDER } };
    
    EventSummaryPanel panel;

    /**
     * Failures in initPage are printed and logged, not thrown, so construction still succeeds even
     * if panel was never created.
     */
    public ShowPolicy() {
        try {
            initPage();
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);
        }
    }

    public static final String getDescription() {
        return getString("Desc");
    }

    public WizardPanelNavResult allowBack(String stepName,
                                           Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowFinish(String stepName,
                                            Map settings, Wizard wizard) {
    	return WizardPanelNavResult.PROCEED;
    }

    /**
     * Reading the wizard data on every rendering picks up whatever earlier pages last stored. The
     * casts assume a HashMap of strings and an ArrayList of strings.
     */
    protected void renderingPage() {
	    super.renderingPage();
        HashMap<String, String>   policyMap = (HashMap<String, String>)getWizardData("POLICY_RECORD");
        panel.setPolicy(policyMap);
        ArrayList<String> connectors = (ArrayList<String>)getWizardData("POLICY_CONNECTORS");
        panel.setSources(connectors);
    }

    /**
     * Returning null tells the wizard the page has no validation problem.
     */
    protected String validateContents(Component component, Object o) {
        return null;
    }

    private void initPage() {
        setLayout(new TableLayout(SIZES));
        panel = new EventSummaryPanel(null);
        add(panel, "1,1");
    }

    private static String getString (String tag) {
        return ResourceManager.getString (ShowPolicy.class, tag);
    }
}
