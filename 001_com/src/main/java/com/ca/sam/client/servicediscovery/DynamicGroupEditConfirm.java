/*
 * Wizard confirmation page that rebuilds the dynamic group from the values gathered on earlier
 * pages and shows a summary of it. Each time the page is shown, setInitialData reads the shared
 * wizard data map and copies every changed value onto a fresh group, falling back to the original
 * group for anything not set. It then shows either a service-only description or a rule
 * description. renderingPage next shows or hides the red issue counter based on the issues field,
 * and relays out the page when that state differs from the previous visit.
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
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.InspectedItem;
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

public class DynamicGroupEditConfirm extends WizardPage implements DynamicGroupWizardNames
{
    private static final long serialVersionUID = 320L;

    private static final int BORDER = 10;

    /**
     * A 10-pixel margin surrounds one centre cell that fills the rest of the page; initUI places
     * the titled panel in that cell at "1,1".
     */
    private static final double SIZES[][] = {{BORDER, -1, BORDER}, {BORDER, -1, BORDER}};

   public static String getDescription() {
      return getString("descr");
   }

   private static String getString(String tag) {
      return ResourceManager.getString(DynamicGroupEditConfirm.class, tag);
   }

    TextPanel textPanel;
    JLabel warnText;
    List<TopologyIssue> issues;


    public DynamicGroupEditConfirm()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));

        textPanel = new TextPanel();
        JScrollPane scrollPane = new JScrollPane(textPanel);

        // The placeholder text is replaced in renderingPage before the label is made visible.
        warnText = new JLabel("X");
        warnText.setFont(warnText.getFont().deriveFont(Font.BOLD));
        warnText.setHorizontalAlignment(SwingConstants.RIGHT);
        warnText.setForeground(Color.RED);
        warnText.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(getString("dyn_group_crit")));

        panel.add(warnText, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);

        add(panel, "1,1");
    }

    @Override
    protected void renderingPage()
    {
        // Captured before setInitialData overwrites issues, so the check at the end can tell
        // whether the warning label appeared or disappeared since the last visit.
        boolean bHadIssues = null != issues && issues.size() > 0;

        setInitialData();

        boolean bHasIssues = null != issues && issues.size() > 0;
        if (false == bHasIssues)
        {
            warnText.setVisible(false);
        }
        else
        {
            // Inside the anonymous Runnable, this would refer to the Runnable, so the page is
            // captured here to serve as the dialog's parent.
            final Component this_page = this;
            // Deferring the dialog to a later event lets the page finish rendering before the
            // modal warning appears.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    AutoOptionPane.showConfirmDialog(TopoPref.Item.query_disc_rule_topo_warn,
                            null, this_page, ResourceManager.getString(getClass().getPackage().getName() + ".topo_warn"),
                            ResourceManager.getString(getClass().getPackage().getName() + ".topo_insp_title"),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
                }
            });

            // The count fills the format arguments; for example, two issues pass {2} to the
            // topo_warn_count pattern, which is looked up under this package's name.
            warnText.setText(ResourceManager.formatString(this.getClass().getPackage().getName() + ".topo_warn_count", new Object[]{issues.size()}));
            warnText.setVisible(true);
        }

        // Ensure resizing happens on screen switches.
        if (bHadIssues != bHasIssues)
            validate();
    }

    protected void setInitialData()
    {
        // The data map is shared by all pages of the wizard; edit_action, dyn_group and
        // group_svc_ci_info are placed in it when the wizard is set up.
        Map dataMap = getWizardDataMap();
        RuleEditAction editAction = (RuleEditAction) dataMap.get("edit_action");
        DynamicGroup origGroup = (DynamicGroup) dataMap.get("dyn_group");
        ServiceCIInfo newSvcInfo = (ServiceCIInfo) dataMap.get("group_svc_ci_info");

        // This runs outside the try block, so a missing edit_action entry throws here rather than
        // being shown in the panel.
        long domainID = editAction.getRuleNode().getDomain();
        ClientDrlRules currentRules = editAction.getModel().getModifiedRules();

        try
        {
            // Rebuild group into a new place so we can compare against original
            DynamicGroup newGroup = new DynamicGroup();
            Object modObj;

            // Every attribute follows the same rule: a value in the map wins, otherwise the
            // original group's value is kept. Names are trimmed, so "  Web  " becomes "Web".
            String name = null != (modObj = dataMap.get("group_name")) ? ((String) modObj).trim() :
                    origGroup.getGroupName();
            newGroup.setGroupName(name);

            String semantic = null != (modObj = dataMap.get("rel_type")) ? ((SemanticWrapper) modObj).getName() :
                    origGroup.getSemantic();
            newGroup.setSemantic(semantic);

            String scope = null != (modObj = dataMap.get("scope")) ? (String) modObj : origGroup.getScope();
            newGroup.setScope(scope);

            Entity target = null != (modObj = dataMap.get("target")) ? (Entity) modObj : origGroup.getTarget();
            newGroup.setTarget(target);

            Boolean enabled = null != (modObj = dataMap.get("enabled")) ? ((Boolean) modObj).booleanValue() :
                    origGroup.isEnabled();
            newGroup.setEnabled(enabled);

            // An absent props_only entry counts as false, so a full rule description is built.
            Boolean propsOnly = null != (modObj = dataMap.get("props_only")) ?
                    ((Boolean) modObj).booleanValue() : false;

            if(propsOnly)
            {
                textPanel.setText(DescriptionFormatter.getDescriptionServiceOnly(newSvcInfo));
            }
            else
            {
                // Run topology inspection for just this group
                issues = TopologyInspector.INSTANCE.inspectPolicy(newGroup, currentRules, new InspectedItem[]{origGroup});
                // Both a null and an empty result count as no issues.
                if(null == issues || issues.size() < 1)
                    SDDebug.log("No topology issues were found");
                else
                    SDDebug.log("Number of topology issues found: " + issues.size());
                // After this line, the description and text panel receive null issues, and
                // renderingPage finds nothing to warn about on this path.
                issues = null;      // Temporarily don't use the issues even if we found some

                // get description string for new group
                String strRuleText = DescriptionFormatter.getDescription(newGroup, issues);

                ApplicationContext appContext = new ClientApplicationContext("sam");

                textPanel.setTextAndLookupService(appContext, domainID, strRuleText, newGroup, issues, newSvcInfo);
            }
        }
        catch(Exception ex)
        {
            // A failure while rebuilding or inspecting is logged, and its text is shown in place
            // of the summary so the page still renders.
            ErrorLog.logException("", ex, true);
            textPanel.setText("Exception caught attempting to display summary: " + ex.toString());
        }
    }
}
