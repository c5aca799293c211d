/*
 * Wizard page where the user edits the match condition between a relationship's source and target
 * entities. Each render writes a summary of relationship type, source and target from the wizard
 * map. If the selector's types no longer match the chosen source and target, the condition is
 * reset to a new AndExpr or to the original relationship's condition and stored under "match". On
 * Next the condition is validated and written back to the map, and navigation proceeds only when
 * validation passes.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.LogicalOperator;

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
 * Wizard panel containing the relationship match criteria.
 */
public class GenericRelationshipEditMatchCriteria
        extends WizardPage
        implements GenericRelationshipWizardNames
{
    private static final long serialVersionUID = 320L;

    private static final int BORDER = 10;
    private static final double SIZES[][] = {
            {BORDER, -1.0, BORDER},
            {BORDER, -2.0, BORDER, -1.0, BORDER}
    };
    private static final double NAME_SIZES[][] = {
            {BORDER, -2.0, BORDER, -1.0, BORDER},
            {-2.0}
    };
    /**
     * Shared by all instances: created from the first label's font, then reused by later pages.
     */
    private static Font boldFont = null;

    /**
     * Ensures setInitialData runs only on the first render.
     */
    private boolean bNeedInit             = true;

    private JTextField txtType;
    private PropertyMatchSelector matchPanel;

    public static String getDescription()
    {
        return getString("descr");
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(GenericRelationshipEditMatchCriteria.class, tag);
    }

    /**
     * Wizard panel constructor.
     */
    public GenericRelationshipEditMatchCriteria()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));

        //
        //  Name panel
        //
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));

        JLabel nameLbl = new JLabel(getString("rel_type"));
        if (boldFont == null) {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");

        txtType = new JTextField("");
        txtType.setEditable(false);
        namePanel.add(txtType, "3,0");
        add(namePanel, "1,1");

        //
        //  Main panel
        //
        matchPanel = new PropertyMatchSelector();
        matchPanel.initialize(new DefaultApplicationContext("sam"),
                              true,
                              true,
                              CommonWizardNames.DataTypeInfo.getSupportedTypeNames());

        JScrollPane scrollPane = new JScrollPane(matchPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("selection")));
        add(scrollPane, "1,3");
    }

    protected void renderingPage()
    {
        if (bNeedInit) {
            setInitialData();
            bNeedInit = false;
        }

        Map dataMap = getWizardDataMap();
        Entity src = (Entity)dataMap.get("source");
        Entity tgt = (Entity)dataMap.get("target");
        // rel_type, source and target must already be in the wizard map, since each is
        // dereferenced without a null check.
        SemanticWrapper sw = (SemanticWrapper)dataMap.get("rel_type");

        String strInfo = ResourceManager.formatString(getClass(), "rel_descr",
                                                      new Object[]{ResourceManager.getString(sw.i18Name),
                                                                   RuleTreeRenderer.localizeTypeName(src.getClassName()),
                                                                   RuleTreeRenderer.localizeTypeName(tgt.getClassName())});
        txtType.setText(strInfo);

        Entity newSrc = (Entity)dataMap.get("source");
        Entity newTgt = (Entity)dataMap.get("target");
        // When the selector still holds the same source and target types, the user's edits are
        // kept; otherwise the condition is reset below.
        if (false == matchPanel.matchesTypes(newSrc.getClassName(), newTgt.getClassName())) {
            // The source and target entities have changed, we need to update our gui
            // (OR we no longer have data in the cache)
            LogicalOperator condition = (LogicalOperator)dataMap.get("match");
            Object o;
            // A stored match means this page was already visited with other types, so a new
            // AndExpr replaces that condition.
            if (null != condition) {
                // We must already have been here.
                // Create a new match panel...
                o = new AndExpr();
            }
            else {
                // We renamed the relationship only...lets see if we have condition data
                GenericRelationship rel = (GenericRelationship)dataMap.get("gen_rel");
                // With no stored match, the original relationship's condition is reused, or a new
                // AndExpr when it has none.
                o = rel.getCondition();
                if (null == o) {
                    // No condition...create a new one

                    o = new AndExpr();
                }
            }
            // The map and the selector are updated together, so both hold the same condition
            // object.
            putWizardData("match", o);
            matchPanel.setCondition(src, tgt, (LogicalOperator)o);
        }
    }

    protected void setInitialData()
    {
        // Do nothing.
    }

    /**
     * Validation runs first, with node trimming on because no component is passed. The condition
     * is stored back even when validation fails and the page stays open.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        // Validate the panel data
        String strValMsg = validateContents(null, null);

        LogicalOperator condition = matchPanel.getCondition(true);
        if (null != condition) {
            // Put it back
            putWizardData("match", condition);
        }
        return (null == strValMsg ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE);
    }

    /**
     * Data validation helper.
     *
     * @param component Source (optional, can be null)
     * @param event     Event (optional, can be null)
     */
    protected String validateContents(Component component, Object event)
    {
        // Trimming is requested only for the full check from allowNext, where no component is
        // given; per-component calls pass false.
        boolean bTrimNodes = (null == component);

        PropertyMatchSelector.CONDITION_STATUS stat = matchPanel.hasSelectedCondition(bTrimNodes);
        // NONE returns the match_cond_req message and INVALID returns match_cond_ins; null means
        // the page is valid.
        if (PropertyMatchSelector.CONDITION_STATUS.NONE == stat) {
            return getString("match_cond_req");
        }
        else if (PropertyMatchSelector.CONDITION_STATUS.INVALID == stat) {
            return getString("match_cond_ins");
        }
        return null;
    }
}
