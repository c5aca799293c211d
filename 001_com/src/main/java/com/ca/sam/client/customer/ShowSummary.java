/*
 * Builds the wizard's read-only summary page from the values gathered on earlier pages. It shows
 * the name, identifier, description and priority, plus a table of assigned services. The
 * constructor builds nothing visible; the whole layout is created in renderingPage each time the
 * page is shown. allowBack removes all children when the user steps back, so the next render
 * starts from an empty page instead of stacking duplicate components. Values come from
 * getWizardData under the keys CUSTOMER_NAME, CUSTOMER_IDENTIFIER, CUSTOMER_DESC,
 * CUSTOMER_DISPLAY_PRIORITY and SERVICE_ASSIGNMENT. The services table model must exist before
 * rows are added, so table creation always precedes population.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.common.CustomerServiceItem;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * This class is Last step while wizard creation of customer, shows the details of the entity wants
 * be part of customer creation, which is provided in previous pages.If the said details has to
 * modify can go back by pressing the previous button and can modify the details. This is same look
 * and feel use for add and edit mode customers
 */
public class ShowSummary extends WizardPage {

    private static final long serialVersionUID = 1L;
    /**
     * Used as the gap, in pixels, between the page edge and the layout rows and columns.
     */
    private static final int BORDER = 10;
    /**
     * Static and derived once from the first label's font, then shared by every instance and every
     * render.
     */
    private static Font boldFont = null;
    /**
     * The page has one content column, index 1, between two 10-pixel borders. Its rows are: 1
     * names, 3 description label, 5 description, 7 priority and 9 services table, which takes the
     * remaining height. So "1,9" places the table in the column 1, row 9 cell.
     */
    private static final double[][] SIZES = { { BORDER, TableLayout.FILL, BORDER },
            { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, BORDER,
                    TableLayout.PREFERRED, BORDER, TableLayout.FILL, BORDER, } };
    /**
     * Label and field pairs sit in columns 1/3 and 5/7. The two pairs are separated by a 20-pixel
     * gap at column 4.
     */
    private static final double[][] NAME_SIZES = { { 0, TableLayout.PREFERRED, BORDER,
            TableLayout.PREFERRED, BORDER * 2, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED,
            0 }, { TableLayout.PREFERRED } };
    private static final double[][] DESC_SIZES = { { TableLayout.FILL }, { TableLayout.PREFERRED } };
    private List assocsList = null;
    private JToolBarButton tbBtn;
    private EscSubview thisObj;
    private boolean firstTime = true;
    private AbstractToolBar toolBar;
    boolean retrieving = false;
    private CsModelHandle serviceMH;
    private CustomerManager customerManager;
    private DefaultAttributeTableModel servicesTableModel;
    private JTablePanel servicesTablePanel;
    private ClientApplicationContext context;
    private JPanel descPanel;
    private JEditorPane descPane;

    /**
     * Any failure is printed and logged, and the page is still created.
     */
    public ShowSummary() {
        try {
            initComponents();
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);
        }
    }

    /**
     * Returns this class's "Desc" resource string.
     */
    public static final String getDescription() {
        return getString("Desc");
    }

    /**
     * Returns null, which reports the page contents as valid, so input never blocks navigation.
     */
    protected String validateContents(Component component, Object o) {
        return null;
    }

    private void initComponents() {
        this.repaint();
    }

    /**
     * Every component added here is removed again in allowBack, which lets this method rebuild the
     * page from scratch on each visit.
     */
    protected void renderingPage() {
        setLayout(new TableLayout(SIZES));
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("CustomerName"));

        // Derived only when the cache is empty, i.e. on the first render in this JVM.
        if (boldFont == null) {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }

        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");
        JTextField nameTF = new JTextField(30);
        nameTF.setText((String) getWizardData("CUSTOMER_NAME"));
        nameTF.setEditable(false);
        namePanel.add(nameTF, "3,0");

        JLabel idLbl = new JLabel(getString("CustomerIdentifier"));
        idLbl.setFont(boldFont);
        namePanel.add(idLbl, "5,0");
        JTextField idTF = new JTextField(30);
        idTF.setText((String) getWizardData("CUSTOMER_IDENTIFIER"));
        idTF.setEditable(false);
        namePanel.add(idTF, "7,0");
        add(namePanel, "1,1");

        // description
        JLabel descLbl = new JLabel(ResourceManager.getString("com.ca.sam.client.Description"));
        descLbl.setFont(boldFont);
        add(descLbl, "1,3");
        showCustomerDesc();

        // customer Priority
        JPanel namePanel2 = new JPanel(new TableLayout(NAME_SIZES));
        JLabel priorityLbl = new JLabel(getString("CustomerPriority"));
        priorityLbl.setFont(boldFont);
        namePanel2.add(priorityLbl, "1,0");
        // Priority is shown as a plain label rather than a read-only text field.
        namePanel2.add(new JLabel((String) getWizardData("CUSTOMER_DISPLAY_PRIORITY")), "3,0");
        add(namePanel2, "1,7");

        // Must come before populateServicesTable, which reads servicesTableModel created here.
        createSelectedServicesTable();
        populateServicesTable();
    }

    /**
     * mothod to create description panel
     **/
    private void showCustomerDesc() {

        descPanel = new JPanel(new TableLayout(DESC_SIZES));
        descPane = new JEditorPane();
        // A missing description shows as an empty pane instead of passing null.
        if ((String) getWizardData("CUSTOMER_DESC") != null)
            descPane.setText((String) getWizardData("CUSTOMER_DESC"));

        else
            descPane.setText("");

        descPane.setEditable(false);
        descPane.setBackground(descPane.getBackground());
        JScrollPane criteriaJSP = new JScrollPane(descPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(criteriaJSP, descPane, 3, 50);
        descPanel.add(criteriaJSP, "0,0");
        add(descPanel, "1,5");
    }

    /*
     * This method is used to populate the selected services table while creating the new customer
     * or modifying the existing customer.
     */
    private void populateServicesTable() {
        // iterate over the ObjectRowList from CustomerServiceItem list
        List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
        // The wizard value is cast unchecked to a list of CustomerServiceItem. A missing list
        // leaves the table empty.
        List<CustomerServiceItem> selectedServices = (List<CustomerServiceItem>) getWizardData("SERVICE_ASSIGNMENT");
        if (selectedServices != null) {

            for (CustomerServiceItem s : selectedServices) {
                // Null entries are skipped, and only each item's serviceName reaches the table.
                if (s != null)
                    rowList.add(makePolicyORL(s.serviceName));
            }
            // All rows are added in one call. For example, three selected services give three
            // rows, each with only the name column filled.
            servicesTableModel.addRowsAndFire(rowList);
        }

    }

    /*
     * This method is used to draw the selected services table for filling data.
     */
    @SuppressWarnings( { "unchecked", "deprecation" })
    private void createSelectedServicesTable() {
        try {
            // A fresh "sam" client context is created on every render, and the later lookups use
            // this context.
            context = new ClientApplicationContext("sam");
            customerManager = (CustomerManager) ContextFactory.getContextObject(
                    "com.ca.sam.client.customer.CustomerManager", "global", context);
            TableConfig tableConfig = null;
            TableModelRenderContext managedRenderContext;
            managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager", "global", context);
            // The column setup comes from the configuration named "table-customer-services-config"
            // in the sub-application scope.
            tableConfig = tableConfigFactory.newInstance("table-customer-services-config", pc, context, null);

            List<Integer> attrIDList = new ArrayList<Integer>();

            // Column order follows this list: name, business priority, offline. makePolicyORL
            // fills only the name column.
            attrIDList.add(new Integer(AttributeID.MODEL_NAME));
            attrIDList.add(new Integer(AttributeID.BUSINESS_PRIORITY));
            attrIDList.add(new Integer(AttributeID.OFFLINE));
            servicesTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
            servicesTablePanel = new JTablePanel(servicesTableModel, tableConfig, context);
            servicesTablePanel.setPrintableName(getString("AppliedServices"));
            servicesTablePanel.autoSetColors(false);
            servicesTablePanel.setBorder(BorderFactory.createTitledBorder(getString("AppliedServices")));
            final JAttributeTable table = (JAttributeTable) servicesTablePanel.getTable();
            // Only the last column absorbs width changes, so the earlier columns keep their sizes.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            ComponentUtils.setPreferredSize(servicesTablePanel.getScrollPane(), table, 7, 100);
            add(servicesTablePanel, "1,9");
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorLog.logException("", t, true);
        }
    }

    /*
     * Builds a table row holding the given service name
     */
    @SuppressWarnings( { "unchecked", "deprecation" })
    private ObjectRowList makePolicyORL(String serviceName) {
        // The name column index is resolved through the model's attribute-to-column map rather
        // than assumed, so it stays correct if the attribute list order changes.
        AttributeColumnMap acm = servicesTableModel.getAttrColumnMap();
        // The service name serves both as the row's object and as the value of its name cell.
        ObjectRowList row = new ObjectRowList(serviceName);
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), serviceName); // name
        return row;
    }

    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        // Clears the page so the next renderingPage does not add a second copy of every component;
        // PROCEED then allows the step back.
        removeAll();
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Resources are looked up by this class, so the keys resolve against its own resource bundle.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(ShowSummary.class, tag);
    }
}
