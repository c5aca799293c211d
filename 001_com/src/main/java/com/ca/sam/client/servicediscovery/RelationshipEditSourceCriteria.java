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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Event page for Relationship wizard.
 * Select the source of a relationship to be created.
 */
public class RelationshipEditSourceCriteria extends WizardPage implements RelationshipWizardNames {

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
    
    /** Name pane layout (-2 is preferred size). */
    private static final double[][] NAME_SIZES = {
        {BORDER, -2.0, BORDER, -2.0, BORDER},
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
        return ResourceManager.getString(RelationshipEditSourceCriteria.class, tag);
    }

    /** Whether initial data is needed. */
    private boolean bNeedInit = true;

    /** Relationship type list. */
    private JComboBox cbType;

    /** Source entity panel. */
    private EntitySelector sourcePanel;

    /**
     * Create and display the UI for this page.
     */
    public RelationshipEditSourceCriteria() {
        initUI();
    }

    /**
     * Initialize the UI.
     */
    protected void initUI() {
        // Outer grid is three rows of content between borders: type row at row 1, entity selector
        // at row 3, which takes the remaining height.
        setLayout(new TableLayout(SIZES));
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("rel_type") + " *");
        nameLbl.setFont(nameLbl.getFont().deriveFont(Font.BOLD));
        namePanel.add(nameLbl, "1,0");
        // Every semantic is listed. The placeholder inserted next shifts them all down by one, so
        // index 0 never holds a real semantic.
        cbType = new JComboBox<SemanticWrapper>(SemanticWrapper.getSemantics(true));  // all semantics
        // Index 0 is the "pick one" placeholder. validateContents treats index 0 as "no type
        // chosen", and setInitialData starts its search at 1 to skip it.
        cbType.insertItemAt(SemanticWrapper.PICK_ONE, 0);
        cbType.setName("rel_type");
        namePanel.add(cbType, "3,0");

        add(namePanel, "1,1");

        // build entity panel
        sourcePanel = new EntitySelector();
        String sourcePage = "RelationshipEditSourceCriteria";
        sourcePanel.initialize(new DefaultApplicationContext("sam"), false, true, true, false, false,
                CommonWizardNames.DataTypeInfo.getSupportedTypeNames(), sourcePage);
        JScrollPane scrollPane = new JScrollPane(sourcePanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("source")));
        add(scrollPane, "1,3");

        validate();
    }

    /**
     * Preparation to be ready to show this page.
     */
    @Override
    protected void renderingPage() {
        // Load from the wizard map only on the first render, so returning to this page keeps the
        // user's edits instead of resetting them.
        if (bNeedInit) {
            setInitialData();
            bNeedInit = false;
        }
    }

    /**
     * Set the initial data in UI components.
     */
    protected void setInitialData() {
        Map dataMap = getWizardDataMap();

        // The RELATIONSHIP entry must already be in the wizard map; it is dereferenced without a
        // null check.
        Relationship rel = (Relationship) dataMap.get(RELATIONSHIP);
        String strSemantic = rel.getSemantic();
        if (null != strSemantic) {
            // The search starts at 1 to skip the placeholder. If no semantic name matches, the
            // combo keeps its current selection.
            for (int iIndex = 1; iIndex < cbType.getItemCount(); iIndex++) {
                Object obj = cbType.getItemAt(iIndex);
                if (obj instanceof SemanticWrapper && ((SemanticWrapper)obj).getName().equals(strSemantic)) {
                    cbType.setSelectedIndex(iIndex);
                    break;
                }
            }
        } else {
            cbType.setSelectedIndex(0);
        }

        // source of selected relationship
        Entity source = rel.getSource();
        if (null != source) {
            sourcePanel.setEntity(source);
            // Record the starting source so allowNext can tell whether its class has changed.
            putWizardData(SOURCE, source);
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
        // The chosen type is stored only when the page validates, but the source below is stored
        // either way.
        String strValMsg = validateContents(null, null);
        if (null == strValMsg) {
            // validated: save info
            putWizardData("rel_type", cbType.getSelectedItem());
        }

        // save source into which to add new CI
        Entity source = sourcePanel.getEntity();
        if (null != source) {
            Entity prevSource = (Entity) getWizardData(SOURCE);
            // Match expressions are tied to the source's class. A different class name resets them
            // to an empty AndExpr; with no previous source they are left alone.
            if (null != prevSource && false == prevSource.getClassName().equals(source.getClassName())) {
                // source type has changed: clear match expressions
                putWizardData(RelationshipWizardNames.MATCH_SELECT, new AndExpr());
            }
            // Stored even when the page stays put, so the next comparison is against the latest
            // selection.
            putWizardData(SOURCE, source);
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
        // validate type
        if (0 == cbType.getSelectedIndex()) {
            // Index 0 is the placeholder, so no relationship type has been chosen.
            return getString("rel_type_req");
        }

        // check if entity type is set
        if (false == sourcePanel.hasSelectedType()) {
            return getString("source_type_req");
        }

        return null;
    }

}
