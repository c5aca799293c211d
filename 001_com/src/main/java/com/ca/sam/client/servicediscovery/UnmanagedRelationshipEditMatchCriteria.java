/*
 * Wizard page where the user edits the property match condition between the source and target
 * entities chosen on earlier pages. On each display it reloads the condition into the selector
 * only when the selector's types no longer match the stored source and target class names. On Next
 * it writes the edited condition back under "match", where the confirm page reads it.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class UnmanagedRelationshipEditMatchCriteria extends WizardPage implements RelationshipWizardNames {
    private static final long serialVersionUID = 320L;

    private static final int BORDER = 10;
    private static final double SIZES[][] = {
        // columns
        {BORDER, -1.0, BORDER},
        // rows
        {BORDER, -1.0, BORDER}
    };

    public static String getDescription() {
        return getString("descr");
    }

    private static String getString(String tag) {
        // Strings come from RelationshipEditMatchCriteria's resources, not from this class's.
        return ResourceManager.getString(RelationshipEditMatchCriteria.class, tag);
    }

    private boolean bNeedInit = true;
    private PropertyMatchSelector matchPanel;

    public UnmanagedRelationshipEditMatchCriteria() {
        initUI();
    }

    protected void initUI() {
        setLayout(new TableLayout(SIZES));
        matchPanel = new PropertyMatchSelector();
        matchPanel.initialize(new DefaultApplicationContext("sam"), true, false, CommonWizardNames.DataTypeInfo.getSupportedTypeNames());
        JScrollPane scrollPane = new JScrollPane(matchPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("selection")));
        add(scrollPane, "1,1");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void renderingPage() {
        // setInitialData is empty, so this flag only records that a first render happened.
        if (bNeedInit) {
            setInitialData();
            bNeedInit = false;
        }
        Map dataMap = getWizardDataMap();

        Entity src = (Entity)dataMap.get("source");
        Entity tgt = (Entity)dataMap.get("target");
        Entity newSrc = (Entity)dataMap.get("source");
        Entity newTgt = (Entity)dataMap.get("target");
        // Example: if an earlier page changed the source class, matchesTypes fails and the
        // condition is reset. Revisiting with the same types leaves the panel and its edits as
        // they were.
        if (false == matchPanel.matchesTypes(newSrc.getClassName(), newTgt.getClassName())) {
            LogicalOperator condition = (LogicalOperator)dataMap.get("match");
            Object cond;
            // A stored non-null condition is replaced by an empty AndExpr. With none stored, the
            // original relationship's condition is used, or an empty AndExpr if that is null as
            // well.
            if (null != condition) {
                cond = (LogicalOperator) new AndExpr();
            } else {
                UnscopedRelationship rel = (UnscopedRelationship)dataMap.get("auto_rel");
                cond = rel.getCondition();
                if (null == cond) {
                    cond = new AndExpr();
                }
            }
            putWizardData("match", cond);
            matchPanel.setCondition(src, tgt, (LogicalOperator)cond);
        }
    }

    @SuppressWarnings("unchecked")
    protected void setInitialData() {
    }

    /**
     * Always proceeds. It stores the condition even when null, and the confirm page reads a
     * present null as no condition rather than as "keep the original".
     */
    @SuppressWarnings("unchecked")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // get the condition and store away.
        LogicalOperator condition = matchPanel.getCondition(true);
        putWizardData("match", (null != condition) ? condition : null);
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Returning null reports no problem, so this page never blocks navigation.
     */
    protected String validateContents(Component component, Object stepData) {
        return null;
    }
}
