/*
 * A wizard page for editing the property-match condition of a relationship between the chosen
 * source and target types. It shows a read-only summary of the relationship type and hosts a
 * PropertyMatchSelector. Each render refreshes the summary from wizard data and reloads the
 * selector when its selected types differ from the chosen source and target. allowNext validates
 * the selector, stores any condition it can build under "match", and keeps the user on the page
 * while validation fails.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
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

public class RelationshipEditMatchCriteria extends WizardPage implements RelationshipWizardNames
{
    private static final long   serialVersionUID = 320L;

    private static final int    BORDER = 10;

    /**
     * One preferred-height row for the type summary and a filling row for the selector, separated
     * and surrounded by BORDER.
     */
    private static final double[][] SIZES = {
        {BORDER, TableLayout.FILL, BORDER},
        {BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL, BORDER}};

    private static final double[][] NAME_SIZES = {
        {BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL, BORDER},
        {TableLayout.PREFERRED}};

    /**
     * Shared across instances and derived once from the first label's font, then reused by later
     * pages.
     */
    private static Font boldFont = null;


    //////////////////////////////////// Static Methods ///////////////////////////////////////

    public static String getDescription()
    {
        return getString("descr");        
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(RelationshipEditMatchCriteria.class, tag);
    }


    /////////////////////////////////// Member Variables /////////////////////////////////////

    private boolean bNeedInit = true;
    private JTextField  txtType;
    private PropertyMatchSelector    matchPanel;

    ////////////////////////////// Constructors and Members /////////////////////////////////

    public RelationshipEditMatchCriteria()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));

        // type info:
        JPanel  namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel  nameLbl = new JLabel(getString("rel_type"));

        if (null == boldFont)
        {
            boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        }

        nameLbl.setFont(boldFont);

        namePanel.add(nameLbl, "1,0");

        txtType  = new JTextField("");
        txtType.setEditable(false);

        namePanel.add(txtType, "3,0");

        add(namePanel, "1,1");

        // now the property input widget:
        matchPanel = new PropertyMatchSelector();
        // The flags ask for queryable properties only and disallow services, using the supported
        // data types as the property type names.
        matchPanel.initialize(
                              new DefaultApplicationContext("sam"),
                              true,
                              false,
                              CommonWizardNames.DataTypeInfo.getSupportedTypeNames());

        JScrollPane scrollPane = new JScrollPane(matchPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("selection")));

        add(scrollPane, "1,3");
    }

    protected void renderingPage()
    {
        if (bNeedInit)
        {
            setInitialData();
            // setInitialData is empty, so this flag only records that the first render happened.
            bNeedInit = false;
        }

        Map         dataMap = getWizardDataMap();
        Entity      src = (Entity) dataMap.get("source");
        Entity      tgt = (Entity) dataMap.get("target");
        // rel_type, source and target must already be in the wizard data, as all three are
        // dereferenced without checks.
        SemanticWrapper sw = (SemanticWrapper) dataMap.get("rel_type");

        String      strInfo = ResourceManager.formatString(this.getClass(), "rel_descr",
                                                           new Object[]{ResourceManager.getString(sw.i18Name),
                                                               RuleTreeRenderer.localizeTypeName(src.getClassName()),
                                                               RuleTreeRenderer.localizeTypeName(tgt.getClassName())}
                                                         );
        txtType.setText(strInfo);

        Entity newSrc = (Entity) dataMap.get("source");
        Entity newTgt = (Entity) dataMap.get("target");

        // reset the match condition when the selected source/target types have changed
        if (false == matchPanel.matchesTypes(newSrc.getClassName(), newTgt.getClassName()))
        {
            LogicalOperator condition = (LogicalOperator)dataMap.get("match");
            
            Object              o;

            // An existing "match" was built for earlier types, so it is replaced by an empty
            // AndExpr; without one, the original relationship's condition is used, or an empty
            // AndExpr if it has none.
            if (null != condition)
            {
                 o = new AndExpr();
            }
            else
            {
                Relationship     rel = (Relationship) dataMap.get("auto_rel");
                o = rel.getCondition();

                if (null == o)
                {
                    o = new AndExpr();
                }
            }
            
            // store the condition so that it is available in the wizard data:
            putWizardData("match", o);
            
            // src and tgt come from the same wizard keys as newSrc and newTgt, so the selector is
            // loaded for the types just checked.
            matchPanel.setCondition(src, tgt, (LogicalOperator)o);
        }
    }

    protected void setInitialData()
    {
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        // Passing a null component makes validation trim empty value nodes, matching the trimmed
        // condition read next.
        String strValMsg = validateContents(null, null);
        LogicalOperator    condition = matchPanel.getCondition(true);
        
        // The condition is stored even when validation fails, so the wizard data reflects what was
        // entered.
        if (null != condition)
        {
            putWizardData("match", condition);
        }

        return (null == strValMsg) ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    protected String validateContents(Component component, Object o)
    {
        // Only a null component triggers trimming; a non-null one grades the untrimmed input.
        boolean bTrimNodes = (null == component);
        PropertyMatchSelector.CONDITION_STATUS   stat = matchPanel.hasSelectedCondition(bTrimNodes);

        if (PropertyMatchSelector.CONDITION_STATUS.NONE == stat)
        {
            return getString("match_cond_req");
        }
        else if (PropertyMatchSelector.CONDITION_STATUS.INVALID == stat)
        {
            return getString("match_cond_ins");
        }

        return null;
    }
}
