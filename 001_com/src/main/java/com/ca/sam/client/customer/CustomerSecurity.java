/*
 * Provides a wizard page where user groups are assigned to a customer, with an available list and
 * an allowed list. renderingPage reads CUSTOMER_ID and CUSTOMER_PARENTLIST from the wizard data,
 * then builds the components on the first render only. createUserGroupsPanel loads the group panel
 * for that customer and for each parent customer. allowNext later reads the panel's two lists back
 * into the wizard data, so it relies on a render having created the panel first.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.util.AssignUserGroupsPanel;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class CustomerSecurity extends WizardPage
{
    private static final long serialVersionUID = 1L;

    private static final int BORDER = 10;
    
    private static Font boldFont = null;
    
    int i = 0;
  
    /**
     * The content sits in column 1, with BORDER-sized gaps on both sides; the group panel goes in
     * row 1 and the label panel in row 3.
     */
    private static final double SIZES [][] =
    {
        {BORDER, -1.0, BORDER},
        {BORDER, -1.0, BORDER, -2.0, BORDER}
    };
    
    private static final double NAME_SIZES [][] =
    {
        {BORDER, -2.0, BORDER, -2.0, BORDER},
        {-2.0}
    };

    private AssignUserGroupsPanel assignUserGroupsPanel;
    private ApplicationContext context = new ClientApplicationContext();
    /**
     * Keeps "0" when the wizard data holds no CUSTOMER_ID, and that value is then passed to
     * initialize.
     */
    private String customerIdToEdit = "0";
    /**
     * Stays null until renderingPage finds CUSTOMER_PARENTLIST; a non-empty list changes the label
     * text and adds parent groups to the panel.
     */
    private ArrayList<String> customerParentList = null;

    public static final String getDescription() 
    {
        return getString("Desc");
    }

    @Override
    protected String validateContents(Component aComponent, Object anEvent) {

        return null;
    }
    
    private void initComponents()
    {
        setLayout( new TableLayout( SIZES ));
        
        JScrollPane jcp = new JScrollPane(createUserGroupsPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        add(jcp, "1,1");
       
        JPanel namePanel = new JPanel( new TableLayout( NAME_SIZES ));
        JLabel nameLbl = new JLabel(getString("AccessToAllCustomers"));
        if ((customerParentList != null) && (!customerParentList.isEmpty())) {
            nameLbl.setText(getString("AccessToSubCustomers"));
        }
        // boldFont is static, so it is derived once from the first label's font and then reused by
        // every instance.
        if (boldFont==null)
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");
        
        add(namePanel, "1,3");
    }
    
    public WizardPanelNavResult allowNext(String stepName, Map settings,
            Wizard wizard) {
        // Each key is written when its list is non-empty and removed when its list is empty.
        // Values use the lists' toString form, e.g. "[a, b]".
        // Navigation always proceeds.
        if (assignUserGroupsPanel.getSelectedUserGroupsList().size() > 0) {
            putWizardData("CUSTOMER_USER_GROUPS",
                    assignUserGroupsPanel.getSelectedUserGroupsList().toString());    
        } else {
            settings.remove("CUSTOMER_USER_GROUPS");
        }
        if (assignUserGroupsPanel.getAvailableUserGroupsList().size() > 0) {
            putWizardData("CUSTOMER_USER_GROUPS_NOTASSIGNED",
                    assignUserGroupsPanel.getAvailableUserGroupsList().toString());    
        } else {
            settings.remove("CUSTOMER_USER_GROUPS_NOTASSIGNED");
        }
        return WizardPanelNavResult.PROCEED;
    }  
    
    private static String getString(String aTag)
    {
        return ResourceManager.getString(CustomerSecurity.class, aTag);
    }
    protected void renderingPage() {
        if ((String)getWizardData("CUSTOMER_ID") != null) {
            customerIdToEdit = (String)getWizardData("CUSTOMER_ID");
        }
        // The list is only replaced when the data is present, so a missing key keeps the earlier
        // value.
        ArrayList<String> wizardData = (ArrayList)getWizardData("CUSTOMER_PARENTLIST");
        if (wizardData != null) {
            customerParentList = wizardData;
        }
        // Once the panel exists, later renders still update the ID and parent list but don't
        // rebuild the panel, so the panel keeps the values it had at first render.
        if (assignUserGroupsPanel == null) {
            initComponents();
        }
    }
    private JPanel createUserGroupsPanel() {
        // The field is assigned here, before initialize runs; allowNext reads its lists through
        // this field.
        assignUserGroupsPanel = new AssignUserGroupsPanel(getString("AvailableGroups"), getString("AllowedGroups"));
        assignUserGroupsPanel.initialize(context, customerIdToEdit, AttributeID.ACCESS_CUSTOMERS_XML);
        if ((customerParentList != null) && (!customerParentList.isEmpty())) {
            // Each parent makes one call, so a list of [A, B] calls setCustomerParentGroups for A
            // and then for B.
            for (int i=0; i<customerParentList.size(); i++) {
                assignUserGroupsPanel.setCustomerParentGroups(context, customerParentList.get(i), AttributeID.ACCESS_CUSTOMERS_XML);
            }
        }
        return assignUserGroupsPanel;
    }
}
