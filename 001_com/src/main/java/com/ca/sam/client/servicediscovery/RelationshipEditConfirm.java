/*
 * A wizard confirmation page that assembles the edited relationship and checks it for topology
 * problems before the user finishes. setInitialData takes each relationship field from the wizard
 * data when present and otherwise from the original relationship, runs the topology inspector
 * against the currently modified rules, and renders the described rule with any issues into the
 * text panel. renderingPage repeats this on every display, then shows or hides a red issue-count
 * label and queues a warning dialog when issues exist. The issues field carries the latest
 * inspection result between those two methods.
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
import com.ca.ssa.servicediscovery.client.InspectedItem;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Relationship;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

public class RelationshipEditConfirm extends WizardPage implements RelationshipWizardNames
{
    private static final long   serialVersionUID = 320L;

    private static final int    BORDER = 10;

    /**
     * A BORDER margin on each side of one filling cell, which initUI addresses as cell "1,1".
     */
    private static final double[][] SIZES = {
        {BORDER, TableLayout.FILL, BORDER},
        {BORDER, TableLayout.FILL, BORDER}};

    //////////////////////////////////// Static Methods ///////////////////////////////////////

    public static String getDescription()
    {
        return getString("descr");        
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(RelationshipEditConfirm.class, tag);
    }


    /////////////////////////////////// Member Variables /////////////////////////////////////

    TextPanel   textPanel;
    JLabel      warnText;

    /**
     * Result of the latest inspection; null when inspection returned nothing or failed with an
     * exception.
     */
    List<TopologyIssue> issues;

    ////////////////////////////// Constructors and Members /////////////////////////////////

    public RelationshipEditConfirm()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));
    
        textPanel = new TextPanel();

        JScrollPane scrollPane = new JScrollPane(textPanel);

        // Placeholder text only; renderingPage either hides the label or replaces its text with
        // the issue count before it is seen.
        warnText = new JLabel("X");
        warnText.setFont(warnText.getFont().deriveFont(Font.BOLD));
        warnText.setHorizontalAlignment(SwingConstants.RIGHT);
        warnText.setForeground(Color.RED);
        warnText.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel  panel = new JPanel();

        panel.setLayout(new BorderLayout());

        panel.setBorder(BorderFactory.createTitledBorder(getString("auto_rel_crit")));
        panel.add(warnText, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);

        add(panel, "1,1");
    }

    protected void renderingPage()
    {
        // Captured before recomputing so the layout is revalidated only when the label's
        // visibility flips, e.g. two issues last time and none now.
        boolean bHadIssues = (null != issues) && (issues.size() > 0);

        setInitialData();

        boolean bHasIssues = (null != issues) && (issues.size() > 0);


        if (false == bHasIssues)
        {
            warnText.setVisible(false);
        }
        else
        {
            final Component this_page = this;
            // The dialog is queued on the event thread rather than shown inline, so it appears
            // after the page has finished rendering.
            SwingUtilities.invokeLater(new Runnable()
                                        {
                                            public void run()
                                            {
                                                AutoOptionPane.showConfirmDialog
                                                (
                                                    TopoPref.Item.query_disc_rule_topo_warn,
                                                    null,
                                                    this_page,
                                                    ResourceManager.getString(this.getClass().getPackage().getName() + ".topo_warn"),
                                                    ResourceManager.getString(this.getClass().getPackage().getName() + ".topo_insp_title"),
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.WARNING_MESSAGE
                                                );
                                            }
                                        }
                                       );
            warnText.setText(ResourceManager.formatString(this.getClass().getPackage().getName() + ".topo_warn_count", new Object[] {issues.size()}));
            warnText.setVisible(true);
        }

        if (bHadIssues != bHasIssues)
        {
            validate();
        }

    }

    protected void setInitialData()
    {
        // Keys left absent by earlier pages fall back to the original relationship field by field;
        // for example, if only "scope" was changed, every other field is copied from auto_rel.
        Map         dataMap = getWizardDataMap();

        // edit_action and auto_rel must be present, since both are dereferenced without a null
        // check.
        RuleEditAction  editAction = (RuleEditAction) dataMap.get("edit_action");
        long            domainID = editAction.getRuleNode().getDomain();
        ClientDrlRules  currentRules = editAction.getModel().getModifiedRules();
        Relationship	origRel = (Relationship) dataMap.get("auto_rel");

        try
        {
            Relationship    newRel = new Relationship();
            Object          modObj;

            String semt = (null != (modObj = dataMap.get("rel_type")))
                          ? ((SemanticWrapper) modObj).getName()
                          : origRel.getSemantic();
            newRel.setSemantic(semt);

            Scope   scope = (null != (modObj = dataMap.get("scope")))
                            ? (Scope) modObj
                            : origRel.getScope();
            newRel.setScope(scope);

            Entity   srce = (null != (modObj = dataMap.get("source")))
                            ? (Entity) modObj
                            : origRel.getSource();
            newRel.setSource(srce);

            Entity   targ = (null != (modObj = dataMap.get("target")))
                            ? (Entity) modObj
                            : origRel.getTarget();
            newRel.setTarget(targ);

            LogicalOperator cond = (null != (modObj = dataMap.get("match")))
                                         ? (LogicalOperator) modObj
                                         : origRel.getCondition();
            newRel.setCondition(cond);
            
            Boolean ena = (null != (modObj = dataMap.get("enabled")))
                                   ? ((Boolean)modObj).booleanValue()
                                   : origRel.isEnabled();

            newRel.setEnabled(ena);

            // The rebuilt relationship is checked against the modified rules, with the original
            // relationship passed as the single inspected item.
            issues = TopologyInspector.INSTANCE.inspectPolicy(newRel, currentRules, new InspectedItem[] {origRel});

	    if ((null != issues) && (issues.size() >= 1))
	    {
		    SDDebug.log("Number of topology issues found: " + issues.size());
	    }
	    else
	    {
		    SDDebug.log("No topology issues were found");
	    }

            // Both the description text and the panel receive the issue list along with the
            // relationship.
            String  ruleText = DescriptionFormatter.getDescription(newRel, issues);
            ApplicationContext    appContext = new ClientApplicationContext("sam");

            textPanel.setTextAndTranslateHandles(appContext, domainID, ruleText, newRel, issues);
        }
        catch (Exception ex)
        {
            // Any exception clears issues, so renderingPage hides the warning; the text panel
            // keeps whatever it showed before if the failure came before it was updated.
            issues = null;
            ErrorLog.logException("", ex, true);
        }
    }
}
