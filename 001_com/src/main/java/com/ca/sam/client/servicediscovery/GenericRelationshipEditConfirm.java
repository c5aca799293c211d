/*
 * Wizard page that assembles the edited relationship from the wizard data, checks it with
 * TopologyInspector, and shows its text description along with any topology issues. On every
 * render, setInitialData rebuilds the relationship and stores the resulting issues in a field.
 * Each part comes from the wizard map when present and from the original "gen_rel" otherwise.
 * renderingPage then reads that field to show or hide a red count label and to schedule a warning
 * dialog. An exception while building or inspecting clears the issues, so the page then shows no
 * warning.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.InspectedItem;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.topology.TopologyInspector;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard panel containing a confirm edit relationship.
 */
public class GenericRelationshipEditConfirm
        extends WizardPage
        implements GenericRelationshipWizardNames
{
    private static final long serialVersionUID = 320L;
    private static final int BORDER = 10;
    /**
     * One central cell with BORDER-sized margins on every side; the content panel is added at cell
     * "1,1".
     */
    private static final double SIZES[][] = {
            {BORDER, -1.0, BORDER},
            {BORDER, -1.0, BORDER}
    };

    TextPanel     textPanel;
    JLabel        warnText;
    /**
     * Result of the last inspection. Null or empty means no issues, and renderingPage compares its
     * state before and after each refresh.
     */
    List<TopologyIssue>   issues;

    public static String getDescription()
    {
        return getString("descr");
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(GenericRelationshipEditConfirm.class, tag);
    }

    /**
     * Wizard panel constructor.
     */
    public GenericRelationshipEditConfirm()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));

        //
        //  Main panel
        //
        textPanel = new TextPanel();
        JScrollPane scrollPane = new JScrollPane(textPanel);

        //
        //  Warning text
        //
        warnText = new JLabel("X");
        warnText.setFont(warnText.getFont().deriveFont(Font.BOLD));
        warnText.setHorizontalAlignment(JLabel.RIGHT);
        warnText.setForeground(Color.RED);
        warnText.setBorder(BorderFactory.createEmptyBorder(0, 0, BORDER/2, 0));

        //
        //  Add components
        //
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(getString("auto_rel_crit")));
        panel.add(warnText, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        add(panel, "1,1");
    }

    protected void renderingPage()
    {
        // Records whether a warning was showing before the refresh; used below to decide whether
        // the layout must be redone.
        boolean bHadIssues = null != issues && issues.size() > 0;

        setInitialData();

        boolean bHasIssues = null != issues && issues.size() > 0;
        if (false == bHasIssues) {
            warnText.setVisible(false);
        }
        else {
            final Component thisPage = this;
            // The dialog is queued on the event thread, so it opens after this rendering call
            // returns rather than in the middle of it.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AutoOptionPane.showConfirmDialog(TopoPref.Item.query_disc_rule_topo_warn,
                                                     null,
                                                     thisPage,
                                                     ResourceManager.getString(getClass().getPackage().getName()+".topo_warn"),
                                                     ResourceManager.getString(getClass().getPackage().getName()+".topo_insp_title"),
                                                     JOptionPane.DEFAULT_OPTION,
                                                     JOptionPane.WARNING_MESSAGE);
                }
            });
            // The label shows the issue count formatted into the package-level topo_warn_count
            // resource.
            warnText.setText(ResourceManager.formatString(getClass().getPackage().getName()+".topo_warn_count", new Object[]{issues.size()}));
            warnText.setVisible(true);
        }

        // Layout is revalidated only when the label switches between hidden and shown, because
        // only then does the panel's content change size.
        if (bHadIssues != bHasIssues) {
            validate();
        }
    }

    protected void setInitialData()
    {
        Map dataMap = getWizardDataMap();

        // Needed for topology, and description
        final RuleEditAction editAction = (RuleEditAction)dataMap.get("edit_action");

        final long domainID = editAction.getRuleNode().getDomain();
        // The modified rules from the edit model, against which the new relationship is inspected.
        final ClientDrlRules currentRules = editAction.getModel().getModifiedRules();

        // The original relationship. Each field below falls back to it when the wizard map has no
        // entry for that key; for example, with no "scope" entry the original scope is kept.
        GenericRelationship origRel = (GenericRelationship)dataMap.get("gen_rel");

        try {
            GenericRelationship newRel = new GenericRelationship();
            Object modObj;

            // Set relationship
            String semt = (null != (modObj = dataMap.get("rel_type")) ?
                           ((SemanticWrapper)modObj).getName() :
                           origRel.getSemantic());
            newRel.setSemantic(semt);

            // Set the scope
            Scope scope = (null != (modObj = dataMap.get("scope")) ?
                           (Scope)modObj :
                           origRel.getScope());
            newRel.setScope(scope);

            // Specify source entity class and criteria
            Entity srce = (null != (modObj = dataMap.get("source")) ?
                           (Entity)modObj :
                           origRel.getSource());
            newRel.setSource(srce);

            // Specify target entity class and criteria
            Entity targ = (null != (modObj = dataMap.get("target")) ?
                           (Entity)modObj :
                           origRel.getTarget());
            newRel.setTarget(targ);

            // Specify relationship match criteria
            LogicalOperator cond = (null != (modObj = dataMap.get("match")) ?
                                    (LogicalOperator)modObj :
                                    origRel.getCondition());
            newRel.setCondition(cond);

            // Specify enabled status
            Boolean ena = (null != (modObj = dataMap.get("enabled")) ?
                           ((Boolean)modObj).booleanValue() :
                           origRel.isEnabled());
            newRel.setEnabled(ena);

            // Validate relationship against the rules
            issues = TopologyInspector.INSTANCE.inspectPolicy(newRel,
                                                              currentRules,
                                                              new InspectedItem[]{origRel});

            if (null == issues || issues.size() < 1) {
                SDDebug.log("No topology issues were found");
            }
            else {
                SDDebug.log("Number of topology issues found: "+issues.size());
            }

            // Set textPanel contents
            String ruleText = DescriptionFormatter.getDescription(newRel,
                                                                  issues);

            // Translate all Handle entities (setTextAndTranslateHandles) so
            // that the resulting displayed rule does not contain any Handle
            // entities.
            ApplicationContext appContext = new ClientApplicationContext("sam");
            textPanel.setTextAndTranslateHandles(appContext, domainID, ruleText, newRel, issues);
        }
        catch (Exception ex) {
            // Clearing issues makes renderingPage hide the warning label after any failure.
            issues = null;
            ErrorLog.logException("", ex, true);
        }
    }
}
