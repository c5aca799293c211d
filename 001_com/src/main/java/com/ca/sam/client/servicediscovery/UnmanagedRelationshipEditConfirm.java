/*
 * Confirmation page of the wizard for editing an unscoped relationship. It rebuilds the
 * relationship from values that earlier pages stored in the wizard data map, falling back to the
 * original relationship for each absent value, and then checks the result for topology issues.
 * renderingPage calls setInitialData on every display, so the description text and issue list
 * always reflect the current wizard data. Issues appear as a red count above the description and
 * as a confirm dialog posted to the event queue.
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
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.ssa.servicediscovery.client.topology.TopologyInspector;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.WizardPage;

public class UnmanagedRelationshipEditConfirm extends WizardPage implements UnmanagedRelationshipWizardNames {
    private static final long serialVersionUID = 320L;

	/**
	 * Outer padding. SIZES places the single content panel in the middle cell "1,1", with
	 * BORDER-sized columns and rows around it.
	 */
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
        return ResourceManager.getString(UnmanagedRelationshipEditConfirm.class, tag);
    }

    TextPanel textPanel;
    JLabel warnText;
    /**
     * Issues from the latest inspection; null before the first render and after a failed one.
     */
    List<TopologyIssue> issues = null;
    
    public UnmanagedRelationshipEditConfirm() {
        initUI();
    }
    
    protected void initUI() {
        setLayout(new TableLayout(SIZES));
        textPanel = new TextPanel();
        JScrollPane scrollPane = new JScrollPane(textPanel);
    	
        // renderingPage sets the real text before it makes the label visible.
        warnText = new JLabel("X");
        warnText.setFont(warnText.getFont().deriveFont(Font.BOLD));
        warnText.setHorizontalAlignment(SwingConstants.RIGHT);
        warnText.setForeground(Color.RED);
        // Leaves a bottom gap of 5 between the warning and the scroll pane.
        warnText.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
     
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(getString("auto_rel_crit")));
        panel.add(warnText, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        
        add(panel, "1,1");
    }
    
    @Override
    protected void renderingPage() {
		// Captured before setInitialData replaces issues, so a change in the warning's visibility
		// can be detected below.
		boolean bHadIssues = (null != this.issues) && (this.issues.size() > 0);
        setInitialData();
		
        boolean bHasIssues = (null != this.issues) && (this.issues.size() > 0);
        if (false == bHasIssues) {
            warnText.setVisible(false);
        } else {
                final Component this_page = this;
                // Posted with invokeLater so the dialog appears after this page finishes
                // rendering. Inside the Runnable, getClass() is the anonymous class, which is in
                // this same package, so the resource keys resolve the same as they do outside it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        AutoOptionPane.showConfirmDialog(TopoPref.Item.query_disc_rule_topo_warn, null,
                            this_page, ResourceManager.getString(getClass().getPackage().getName() + ".topo_warn"),
                            ResourceManager.getString(getClass().getPackage().getName() + ".topo_insp_title"),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE
                        );
                    }
                });
			warnText.setText(ResourceManager.formatString(getClass().getPackage().getName() + ".topo_warn_count", 
				new Object[] { Integer.valueOf(this.issues.size()) }
			));
            warnText.setVisible(true);
        }
		// Lays the page out again only when the warning label toggles visibility.
		if (bHadIssues != bHasIssues) {
			validate();
		}
    }
    
    /**
     * Each field takes the wizard value when it is present and non-null, and otherwise the
     * original relationship's value, so pages the user left untouched keep the original settings.
     */
    @SuppressWarnings("unchecked")
    protected void setInitialData() {
        Map dataMap = getWizardDataMap();
        RuleEditAction editAction = (RuleEditAction)dataMap.get("edit_action");
        long domainID = editAction.getRuleNode().getDomain();
        final ClientDrlRules currentRules = editAction.getModel().getModifiedRules();
        final UnscopedRelationship origRel = (UnscopedRelationship)dataMap.get("auto_rel");
        try {
            // copy the policy 
            final UnscopedRelationship newRel = new UnscopedRelationship();
            Object modObj;

            String policyname = (null != (modObj = dataMap.get("policy_name"))) ? (String)modObj : origRel.getName();
            newRel.setName(policyname);
            
            String semt = (null != (modObj = dataMap.get("semantic"))) ? ((SemanticWrapper)modObj).getName() : origRel.getSemantic();        
            newRel.setSemantic(semt);
            
            Set<String> relToDiscoverList = (null != (modObj = dataMap.get("rel_list"))) ? (Set)modObj : origRel.getBasedOnSemantic();
            
            newRel.setBasedOnSemantic(relToDiscoverList);
            
            Scope scope = (null != (modObj = dataMap.get("scope"))) ? (Scope)modObj : origRel.getScope();
            newRel.setScope(scope);
            
            Entity srce = (null != (modObj = dataMap.get("source"))) ? (Entity)modObj : origRel.getSource();
            newRel.setSource(srce);
            
            Entity targ = (null != (modObj = dataMap.get("target"))) ? (Entity)modObj : origRel.getTarget();
            newRel.setTarget(targ);
            
            // The match key has three cases. A non-null value is used. An absent key keeps the
            // original condition. A key present with null, which the match page stores when its
            // condition is empty, gives no condition.
            LogicalOperator cond = (null != (modObj = dataMap.get("match"))) ? (LogicalOperator)modObj : ((!dataMap.containsKey("match")) ? 
                origRel.getCondition() : /*user pressed next and the value is null*/null
            );
            newRel.setCondition(cond);
            
            // The value unboxes to boolean and is boxed again into relReverse.
            Boolean relReverse = (null != (modObj = dataMap.get("rel_reverse"))) ? ((Boolean)modObj).booleanValue() : origRel.isReversed();
            newRel.setReversed(relReverse.booleanValue());
   			
            // check for topology issues
            this.issues = TopologyInspector.INSTANCE.inspectPolicy(newRel, currentRules, new InspectedItem[] { origRel });
            if ( (null != this.issues) && (this.issues.size() >= 1) ) {
				SDDebug.log("Number of topology issues found: " + issues.size());
			} else {
				SDDebug.log("No topology issues were found");
			}

            String ruleText = DescriptionFormatter.getDescription(newRel, this.issues);
            // A new context named "sam" is built on each render for translating handles in the
            // text.
            ApplicationContext appContext = new ClientApplicationContext("sam");
            textPanel.setTextAndTranslateHandles(appContext, domainID, ruleText, newRel, this.issues);
        } catch (Exception ex) {
            this.issues = null;
            ErrorLog.logException("", ex, true);
        }
    }
}
