/*
 * A wizard page that collects a customer's name, identifier, description and priority, checks
 * them, and stores them in the wizard data map. initComponents builds the nested TableLayout
 * panels and loads the priority choices from the shared CustomerManager. renderingPage copies any
 * values already held under keys such as CUSTOMER_NAME back into the fields. validateContents
 * returns the message for the first failed check, or null when the page is valid. allowNext writes
 * the edited values back under the same keys, plus CUSTOMER_DISPLAY_PRIORITY and the numeric
 * CUSTOMER_PRIORITY, while the toolbar button lets the user edit and save the priority list
 * itself.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.Customer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * NetBeans Wizard page for the customer details.
 * 
 */
public class CustomerDetails extends WizardPage implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final int BORDER = 10;
    
    /**
     * Static, so the bold font is derived once from the first label built and then shared by every
     * later instance of the page.
     */
    private static Font boldFont = null;

    /**
     * Outer grid of 10-pixel borders around one fill column; the whole form goes into cell 1,1.
     */
    private static final double[][] SIZES = {
        {BORDER, TableLayout.FILL, BORDER },           // COLUMNS
        {BORDER, TableLayout.PREFERRED, BORDER, 
                TableLayout.PREFERRED, 3, TableLayout.PREFERRED, BORDER} // ROWS
    };
    /**
     * Name row: name field in column 0, a 20-pixel gap, then the identifier label (2), identifier
     * field (4) and help label (6).
     */
    private static final double[][] NAME_SIZES = {
        { TableLayout.PREFERRED, 20, TableLayout.PREFERRED, BORDER,
                        TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER },             // COLUMNS
        {TableLayout.PREFERRED}                                             // row
    };
    /**
     * Priority row: combo box in column 0, configure toolbar in column 2 and help label in column
     * 4, separated by 3-pixel gaps.
     */
    private static final double[][] PRIORITY_SIZES = {
        { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, BORDER },             // COLUMNS
        {TableLayout.PREFERRED}                                             // row
    };
    /**
     * Labels sit in column 1 and inputs in column 3, on rows 0, 2 and 4 for the name/identifier
     * row, the description and the priority.
     */
    private static final double[][] NAME_DESC_SIZES= { 
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, TableLayout.FILL, 20, TableLayout.PREFERRED },
        {TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED }
    };
    private final Icon configIcon = MenuConfigFactory.getToolBarIcon("com/ca/sam/client/images/decal/maintenance.png");

    private JTextField nameTF;
    private JTextField idTF;
    private JEditorPane descPane;
    private JComboBox priorityCB;
    
    private JToolBarButton configButton;
    
    /**
     * Used without a null check by duplicateId, populateComponents, actionPerformed and allowNext;
     * only the configure button setup tests it for null.
     */
    private CustomerManager customerManager = null;
    
    public CustomerDetails() {
        initComponents();
    }
    public static final String getDescription() {
        return (CustomerDetails.getString("Desc"));
    }

    /**
     * Checks run in order, and the first failure wins: a required name, a required identifier, a
     * duplicate identifier, then 256-character limits. The emptiness tests trim but the length
     * tests do not, so a name of 250 letters plus 7 spaces fails with CustomerNameTooLong. A
     * duplicate identifier that is also too long reports the duplication.
     */
    protected String validateContents(Component component, Object event) {
        if ((nameTF.getText() == null) || (nameTF.getText().trim().isEmpty())) {
            return (getString("CustomerNameRequired"));
        } 
        if ((idTF.getText() == null) || (idTF.getText().trim().isEmpty())) {
            return (getString("CustomerIdentifierRequired"));
        } 
        if (duplicateId(idTF.getText())) {
            return (getString("CustomerAlreadyExist"));
        }
        if (nameTF.getText().length() > 256) {
            return (getString("CustomerNameTooLong"));
        }
        if (idTF.getText().length() > 256) {
            return (getString("CustomerIdentifierTooLong"));
        }
        if ((descPane.getText() != null) && (descPane.getText().length()) > 256) {
            return (getString("CustomerDescTooLong"));
        }
        return (null);
    }
    
    /**
     * Compares the typed identifier, exactly and case-sensitively, with every known customer's
     * identifier. When the wizard already holds CUSTOMER_IDENTIFIER, a match equal to that stored
     * value is ignored. For example, with "C1" stored and "C1" typed, no duplicate is reported;
     * typing "C2" while customer C2 exists returns true. Because allowNext stores the typed
     * identifier, returning to this page does not flag the page's own value.
     */
    private boolean duplicateId(String Id) {
        String currentId = (String)getWizardData("CUSTOMER_IDENTIFIER");
        List<Customer> cList = customerManager.getAllCustomers();
        for(Customer c: cList) {
            if (currentId == null) {
                if (c.getCustomerIdentifier().equals(Id)) {
                    return (true);
                }
            }
            else if (c.getCustomerIdentifier().equals(Id) && 
                !c.getCustomerIdentifier().equals(currentId)) {
                return (true);     
            }
        }
        return (false);
    }
    
    private void initComponents() {
        setLayout(new TableLayout(SIZES));
        // Must be fetched before the configure button is built, since the null test below decides
        // whether the button is enabled and whether priorities are loaded.
        customerManager = CustomerManager.getInstance();
        
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        nameTF = new JTextField(25);
        namePanel.add(nameTF, "0,0");
        JLabel idLbl = new JLabel(getString("CustomerIdentifier") + " *");
        // Only the first page ever built derives the font; every later label reuses the shared
        // static value.
        if (boldFont == null)  {
            boldFont = idLbl.getFont().deriveFont(Font.BOLD);
        }
        idLbl.setFont(boldFont);
        namePanel.add(idLbl, "2,0");
        idTF = new JTextField(25);
        namePanel.add(idTF, "4,0");
        
        JHTMLLabel helpIdLabel = new JHTMLLabel(getString("CustomerId.helpIdLabel"));
        namePanel.add(helpIdLabel, "6,0");
        
        JPanel descPanel = new JPanel(new TableLayout(NAME_DESC_SIZES));
        JLabel nameLbl = new JLabel(getString("CustomerName") + " *");
        if (boldFont == null)  {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        descPanel.add(nameLbl, "1,0");
        descPanel.add(namePanel, "3,0");
        descPane = new JEditorPane();
        JScrollPane descJSP = new JScrollPane(descPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        ComponentUtils.setPreferredSize(descJSP, descPane, 3, 50);
        descPanel.add(new JLabel(ResourceManager.getString("com.ca.sam.client.Description")), "1,2");
        descPanel.add(descJSP, "3,2");
        
        JPanel priorityPanel = new JPanel(new TableLayout(PRIORITY_SIZES));
        
        JLabel priorityLbl = new JLabel(getString("CustomerPriority"));
        descPanel.add(priorityLbl, "1,4");
        // Starts with an empty model; fillPriorities replaces it when a manager is available.
        priorityCB = new JComboBox(new Object[0]);
        
        // Widens the box by 20 pixels over its computed preferred width.
        priorityCB.setPreferredSize(new Dimension(priorityCB.getPreferredSize().width + 20, 
                priorityCB.getPreferredSize().height));
        priorityCB.setEnabled(true);
        priorityCB.setEditable(false);
        priorityPanel.add(priorityCB, "0,0");
        JToolBar configToolBar = new JToolBar();
        configToolBar.setFloatable(false);
        String tt = getString("ConfigPriorityTT");
        configButton = new JToolBarButton(tt, configIcon);
        configButton.setToolTipText(tt);
        // Without a manager, the button stays disabled and the combo box stays empty.
        if (customerManager == null) {
            configButton.setEnabled(false);
        }
        else {
            configButton.addActionListener(this);
            ArrayList<String> priorityList = customerManager.getPriorities();
            fillPriorities(priorityList);
        }
        configToolBar.add(configButton);
        priorityPanel.add(configToolBar, "2,0");
        
        JHTMLLabel helpLabel = new JHTMLLabel(getString("CustomerPriority.helpLabel"));
        priorityPanel.add(helpLabel, "4,0");
        descPanel.add(priorityPanel, "3,4");
        add(descPanel, "1,1");
    }
    
    protected void renderingPage() {
        populateComponents();
    }
    

    private void populateComponents() {
        // Runs each time the page is rendered. A missing key leaves that field unchanged, so text
        // typed earlier on this instance survives.
        String customerName = (String)getWizardData("CUSTOMER_NAME");
        if (customerName != null) {
            nameTF.setText(customerName);
        }
        String customerIdentifier = (String)getWizardData("CUSTOMER_IDENTIFIER");
        if (customerIdentifier != null) {
            idTF.setText(customerIdentifier);
        }
        
        Integer priority = (Integer)getWizardData("CUSTOMER_PRIORITY");
        if (priority != null) {
            // Maps the stored number back to its display text. An empty result leaves the
            // selection at whatever fillPriorities chose.
            String value = customerManager.getDisplayPriority(priority.intValue());
            if (value.length() > 0) {
                priorityCB.setSelectedItem(value);
            }
        }
        String customerDesc = (String)getWizardData("CUSTOMER_DESC");
        if (customerDesc != null) {
            descPane.setText(customerDesc);
        }
    }
    
    /**
     * Keeps only non-empty names. If at least one is kept, the first one is selected; otherwise
     * nothing is selected and getSelectedItem yields null in allowNext.
     */
    private void fillPriorities(ArrayList<String> list) {
        boolean setIndex = false;
        ArrayList<String> priorityList = new ArrayList<String>();
        for (String val : list) {
            if (val.length() > 0) {
                priorityList.add(val);
                setIndex = true;
            }
        }
        // Clearing the fixed size first makes getPreferredSize recompute from the new items.
        // Without it, the old padded width would be read back and grow by another 20 pixels on
        // every refill.
        priorityCB.setPreferredSize(null);
        priorityCB.setModel(new DefaultComboBoxModel(priorityList.toArray()));
        priorityCB.setPreferredSize(new Dimension(priorityCB.getPreferredSize().width + 20, 
                priorityCB.getPreferredSize().height));
        if (setIndex) {
            priorityCB.setSelectedIndex(0);
        }
    }
    
    /**
     * Invoked when an action occurs.
     */
    public final void actionPerformed(ActionEvent e) {
        // Flow: remember the selection, show ConfigPriorityPanel with the current priorities in an
        // OK/Cancel dialog, and on OK show WarningMessage2 before checking validity. A valid list
        // is saved, reloaded into the box and the old choice is restored if still known. An
        // invalid list shows an error and nothing is saved; Cancel does nothing.
        if (e.getSource() == configButton) {
            int ret;
    
            // Captured before fillPriorities resets the selection to index 0.
            String currentPriority = (String)priorityCB.getSelectedItem();
            ConfigPriorityPanel configPanel = new ConfigPriorityPanel(customerManager.getPriorities());
            Component parentComponent = this;
            String title = ResourceManager.getString (this.getClass(), "ConfigPriorityTitle");
    
            ret = JOptionPane.showConfirmDialog (parentComponent, configPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    
            if (ret == JOptionPane.OK_OPTION) {
                WindowUtils.showMessageDialog (parentComponent, ResourceManager.getString (this.getClass(), "WarningMessage2"), ResourceManager.getString (this.getClass(), "WarningTitle2"), JOptionPane.WARNING_MESSAGE);
                if (configPanel.isValidConfiguration()) {
                    ArrayList<String> priorityList = configPanel.getPriorities();
                    boolean ok = customerManager.savePriorities(priorityList);
                    if (!ok) {
                        title = getString("ErrorTitle");
                        String message = getString("ErrorMessage");
                        WindowUtils.showMessageDialog (this, message, title, JOptionPane.ERROR_MESSAGE);                       
                    }
                    // The box is refilled from the edited list even when saving failed.
                    fillPriorities(priorityList);
    
                    // A result above -1 means the manager still knows the old display name, so it
                    // is reselected; otherwise the user is warned that the first entry is now
                    // chosen.
                    if (customerManager.getPriority(currentPriority) > -1) {
                        priorityCB.setSelectedItem(currentPriority);
                    }
                    else {
                        title = getString("WarningTitle");
                        String message = getString("WarningMessage");
                        WindowUtils.showMessageDialog (this, message, title, JOptionPane.WARNING_MESSAGE);
                    }
                }
                else {
                    title = getString("InvalidTitle");
                    String message = getString("InvalidMessage");
                    WindowUtils.showMessageDialog (this, message, title, JOptionPane.ERROR_MESSAGE);               
                }
            }
        }
    }

    /**
     * Stores the field text untrimmed, along with the selected display priority and its number
     * from getPriority. It always proceeds, because checking is left to validateContents.
     */
    @SuppressWarnings("unchecked")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        
        putWizardData("CUSTOMER_NAME", nameTF.getText());
        putWizardData("CUSTOMER_IDENTIFIER", idTF.getText());
        putWizardData("CUSTOMER_DESC", descPane.getText());
        String pd = (String)priorityCB.getSelectedItem();
        putWizardData("CUSTOMER_DISPLAY_PRIORITY", pd);
        int value = customerManager.getPriority(pd);
        putWizardData("CUSTOMER_PRIORITY", new Integer(value));
        
        return (WizardPanelNavResult.PROCEED);
    }
    
    /**
     * Looks up resources keyed relative to this class.
     */
    private static String getString(String tag) {
        return (ResourceManager.getString(CustomerDetails.class, tag));
    }

}
