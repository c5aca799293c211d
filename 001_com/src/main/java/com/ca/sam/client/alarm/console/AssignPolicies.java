package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.escalation.PolicyAssignmentPanel;

import java.awt.Component;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
* This class represent the policy asignment panel. 
*/
public class AssignPolicies  extends WizardPage {

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10; //borders, gaps

    PolicyAssignmentPanel pa;
    // -1.0 fills the remaining space
    private static final double[][] SIZES = {
            {BORDER, -1.0, BORDER},
            {BORDER, -1.0, BORDER}};
    
    private ApplicationContext context = new ClientApplicationContext();


    /**
     * Description to be displayed on the left of the wizard page
     */
    public static final String getDescription() {
        return getString("Desc");
    }

    /**
     * No validation is done here; null is always returned.
     */
    protected String validateContents(Component component, Object o) {
		return null;
	}

    
    private void initComponents() {
        // Reusing the panel stored in wizard data keeps its settings when this page is shown
        // again.
        setLayout(new TableLayout(SIZES));
        //if panel previously defined bring back same panel with configured settings
        pa = (PolicyAssignmentPanel)this.getWizardData("POLICY_ASSIGNMENT_PANEL");
        //if no policies have been assigned start with new panel
        if (pa == null) {
        	
        	// A new panel is built only when none has been stored yet, for example before Next was
        	// ever pressed.
        	pa = new PolicyAssignmentPanel(context, 872415232, null);
        }
        // Cell 1,1 is the filling cell between the borders.
        add(pa, "1,1");
    }    
    
    @Override
    protected  void renderingPage() {
        initComponents();
    }
   
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
    	// Storing the panel here is what lets initComponents restore it later. allowBack stores
    	// nothing.
    	putWizardData("POLICY_ASSIGNMENT_PANEL", pa);
            return WizardPanelNavResult.PROCEED;
        }  
        
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
    	
        return WizardPanelNavResult.PROCEED;
    }
    
    private static String getString(String tag) {
        return ResourceManager.getString(AssignPolicies.class, tag);
    }
}
