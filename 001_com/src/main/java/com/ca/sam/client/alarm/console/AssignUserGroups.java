package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
* This class represent the access to user groups asignment. 
*/
public class AssignUserGroups  extends WizardPage {

    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10; //borders, gaps
    private static Font boldFont = null;
    private JPanel userGroupsPanel = null;
    int i = 0;
    // -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] SIZES = {
            {BORDER, -1.0, BORDER},
            {BORDER, -1.0, BORDER, -2.0, BORDER}};
    private static final double[][] NAME_SIZES = {
        {BORDER, -2.0, BORDER, -2.0, BORDER},
        {-2.0}};

    private AssignAlertQueueUserGroupsPanel assignAlertQueueUserGroupsPanel;
    
    private ApplicationContext context = new ClientApplicationContext();

    //id of the alert queue being edited, "0" for a new queue
    private String queueIdToEdit = "0";

    /**
     * Description to be displayed on the left of the wizard page
     */
    public static final String getDescription() {
        return getString("Desc");
    }

    protected String validateContents(Component component, Object o) {
		return null;
	}

    
    private void initComponents() {
    	
    	// renderingPage can run each time the page is shown. Without clearing first, components
    	// would stack up on every visit.
    	removeAll();
        setLayout(new TableLayout(SIZES));
    
        // The panel is built only on the first rendering, so QUEUE_ID is only used to load groups
        // once.
        if (userGroupsPanel == null) {
            userGroupsPanel = createUserGroupsPanel();
            }
        final JScrollPane jcp = new JScrollPane(userGroupsPanel);
        jcp.setBorder(BorderFactory.createEmptyBorder());
        add(jcp, "1,1");

        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("AccessToAllAlertQueues"));
        // The bold font is cached statically and shared by all instances.
        if (boldFont == null) {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");
        add(namePanel, "1,3");
    }    
    
    
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
            // This requires the page to have been rendered, since the panel is created there. A
            // value is stored only for a non-empty list, in List.toString form such as "[ops,
            // admins]". An empty list clears any earlier value under its key.
            if (assignAlertQueueUserGroupsPanel.getSelectedUserGroupsList().size() > 0) {
            	   putWizardData("QUEUE_USER_GROUPS", assignAlertQueueUserGroupsPanel.getSelectedUserGroupsList().toString());
            } else {
            	   putWizardData("QUEUE_USER_GROUPS", null);
            }
            if (assignAlertQueueUserGroupsPanel.getAvailableUserGroupsList().size() > 0) {
                putWizardData("QUEUE_USER_GROUPS_NOTASSIGNED", assignAlertQueueUserGroupsPanel.getAvailableUserGroupsList().toString());
                } else {
                    putWizardData("QUEUE_USER_GROUPS_NOTASSIGNED", null);
                }
            return WizardPanelNavResult.PROCEED;
        }    
    
    
    private static String getString(String tag) {
        return ResourceManager.getString(AssignUserGroups.class, tag);
    }
    
    @Override
    protected  void renderingPage() {
 	    //a queue id in the wizard data means an existing queue is being edited
			if ((String) this.getWizardData("QUEUE_ID") != null) {
				queueIdToEdit = (String) this.getWizardData("QUEUE_ID");
		  }
    	initComponents();
    }
    
    /**
     * this method will create the User Groups panel
     * 
     * @return user groups panel
     */
    private JPanel createUserGroupsPanel() {
    	
        assignAlertQueueUserGroupsPanel = new AssignAlertQueueUserGroupsPanel(
                getString("AvailableGroups"), getString("AllowedGroups"));

        assignAlertQueueUserGroupsPanel.initialize(context, queueIdToEdit);

        return assignAlertQueueUserGroupsPanel;
    }
}
