package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.Relationship;

import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Event page for Relationship wizard.
 * Select the target of a relationship to be created.
 */
public class RelationshipEditTargetCriteria extends WizardPage implements RelationshipWizardNames {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /**
     * Border around main UI panels.
     */
    private static final int BORDER = 10;

    /** Pane layout (-1 fills, -2 is preferred size). */
    private static final double[][] SIZES = {
        {BORDER, -1.0, BORDER},
        {BORDER, -2.0, BORDER, -1.0, BORDER}
    };
    
    /** Name pane layout (-1 fills, -2 is preferred size). */
    private static final double[][] NAME_SIZES = {
        {BORDER, -2.0, BORDER, -1.0, BORDER},
        {-2.0}
    };
    
    /** Get description for use on Wizard selection page. */
    public static String getDescription() {
        return getString("descr");
    }

    /**
     * Get a resource string.
     * @param tag the tag for the string to fetch.
     * @return the string.
     */
    private static String getString(String tag) {
        return ResourceManager.getString(RelationshipEditTargetCriteria.class, tag);
    }

    /** Whether initial data is needed. */
    private boolean bNeedInit = true;

    /** Relationship type. */
    private JTextField txtType;

    /** Target entity panel. */
    private EntitySelector targetPanel;

    /**
     * Create and display the UI for this page.
     */
    public RelationshipEditTargetCriteria() {
        initUI();
    }

    /**
     * Initialize the UI.
     */
    protected void initUI() {
        setLayout(new TableLayout(SIZES));
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("rel_type"));
        nameLbl.setFont(nameLbl.getFont().deriveFont(Font.BOLD));
        namePanel.add(nameLbl, "1,0");
        txtType = new JTextField("");
        txtType.setEditable(false);  // not editable, but displayed
        namePanel.add(txtType, "3,0");

        add(namePanel, "1,1");

        // build entity panel
        targetPanel = new EntitySelector();
        String sourcePage = "RelationshipEditTargetCriteria";
        targetPanel.initialize(new DefaultApplicationContext("sam"), false, true, true, false, false,
                CommonWizardNames.DataTypeInfo.getSupportedTypeNames(), sourcePage);
        JScrollPane scrollPane = new JScrollPane(targetPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("target")));
        add(scrollPane, "1,3");

        validate();
    }

    /**
     * Preparation to be ready to show this page.
     */
    @Override
    protected void renderingPage() {
        // Load the target only on the first render, so later visits keep the user's selection.
        if (bNeedInit) {
            setInitialData();
            bNeedInit = false;
        }

        // Unlike the target, the type label is refreshed on every render, so a type changed on the
        // source page shows here.
        Map dataMap = getWizardDataMap();

        // "rel_type" must have been stored by the source page's allowNext first; sw is
        // dereferenced without a null check.
        SemanticWrapper sw = (SemanticWrapper) dataMap.get("rel_type");
        // The wrapper's i18Name is used as a resource key for the displayed text.
        txtType.setText(ResourceManager.getString(sw.i18Name));
    }

    /**
     * Set the initial data in UI components.
     */
    protected void setInitialData() {
        Map dataMap = getWizardDataMap();

        // The RELATIONSHIP entry must be in the wizard map; rel is used without a null check.
        Relationship rel = (Relationship) dataMap.get(RELATIONSHIP);

        // target of selected relationship
        Entity target = rel.getTarget();
        if (null != target) {
            targetPanel.setEntity(target);
            // Record the starting target so allowNext can detect a change of class.
            putWizardData("target", target);
        }

        revalidate();
        repaint();
    }

    /**
     * Determine if okay to next from this page.
     */
    @SuppressWarnings("rawtypes")
	@Override
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Only the target type is checked here; the relationship type is chosen and validated on
        // the source page.
        String strValMsg = validateContents(null, null);
        
        // save target into which to add new CI
        Entity target = targetPanel.getEntity();
        if (null != target) {
            Entity prevTarget = (Entity) getWizardData("target");
            // Same rule as on the source page. Both pages write the same MATCH_SELECT entry, so a
            // class change on either side resets it to an empty AndExpr.
            if (null != prevTarget && false == prevTarget.getClassName().equals(target.getClassName())) {
                // target type has changed: clear match expressions
                putWizardData(RelationshipWizardNames.MATCH_SELECT, new AndExpr());
            }
            // Stored even when navigation is refused, keeping the class comparison against the
            // latest selection.
            putWizardData("target", target);
        }

        // do not continue if still invalid
        return null == strValMsg ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
    }
    
    /**
     * Validate the current panel contents.
     * @param component not used.
     * @param object not used.
     * @return null okay, else validation message.
     */
    @Override
    protected String validateContents(Component component, Object object) {
        // check if entity type is set
        if (false == targetPanel.hasSelectedType()) {
            return getString("target_type_req");
        }

        return null;
    }

}
