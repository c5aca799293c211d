package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Common base for policy wizard pages. Subclasses must set outputTablePanel before any validation
 * runs.
 */
public class AbstractPolicyPage extends WizardPage
{
    protected static final int BORDER = 5;
    
    protected ApplicationContext context = new ClientApplicationContext();
    protected EventWizardOutputTablePanel outputTablePanel;
    
    /**
     * ContinuePolicy.allowNext clears this while it writes wizard data. While it is false,
     * validation reports no problem.
     */
    protected boolean doCheck = true;
    
    AbstractPolicyPage() {
	}
    
    /**
     * checkContents forces a verification of panel field values and updates the
     * Problem: statement with information associated with the first field
     * encountered which fails validation
     */
    public void checkContents() {
        String msg = validateContents(null, null);
        setProblem(msg);
    }

    /**
     * validateContents verifies field values
     *
     * @param component the component whose input forced the validation check
     * @param data      the type of input made
     * @return String
     */
    protected String validateContents(Component component, Object data) {
        // Required values are checked first and enum values only if those pass, so one problem is
        // reported at a time. Null means the page is valid.
        String msg = null;
        
        if (doCheck) {
            msg = outputTablePanel.areRequiredValuesOk();
            if (msg == null) {
                msg = outputTablePanel.areEnumValuesOK();
            }
        }
        
        return msg;
    }

    /**
     * Going back is always allowed and skips validation.
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }
    
    protected static String getString(Class sourceClass, String tag) {
        return ResourceManager.getString(sourceClass, tag); 
    }
}
