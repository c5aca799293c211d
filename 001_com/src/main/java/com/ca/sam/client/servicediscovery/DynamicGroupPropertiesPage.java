/*
 * Handles the wizard step where a dynamic group is named and its user groups are chosen, and
 * checks the name against existing services through the delayed search inherited from
 * DynamicGroupNameCheckerPage. Each validation pass rejects names that are empty, in the
 * policy-name set or too long. A changed name restarts the lookup timer and holds the page with a
 * wait message until searchDataUpdated delivers a match count for that same name and asks the
 * wizard to validate again. The match count sets the label beside the name, decides whether a
 * matched service handle stays in the wizard data, and picks which service's groups the assignment
 * panel loads. On leaving, allowNext folds the name and group selection into the ServiceCIInfo
 * kept under GROUP_SVC_CI_INFO.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.ObjRowList;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.util.AssignUserGroupsPanel;
import com.ca.ssa.servicediscovery.client.DynamicGroup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * A wizard page dealing with the properties of a dynamic-group control.
 * Here we set the name and the user group assignments of a group.
 * A changing group name will result in a search that checks whether
 * a service already exists for the name.
 *
 * Page content is laid out as follows:
 * <pre>
 * ---------------------------------------------------------------------------
 * | Group Name: [_______________]   matches-none                             |
 * ---------------------------------------------------------------------------
 * |       user-grps-panel                                                   |
 * |       all-service-access note                                           |
 * ---------------------------------------------------------------------------
 *</pre>
 */
public class DynamicGroupPropertiesPage extends DynamicGroupNameCheckerPage implements ActionListener
{
    /* Constants */
    private static final long serialVersionUID = 320L;

    /* For layout */
    private static final int BORDER = 10;
    /**
     * Preferred scroller width handed to the assignment panel in createUserGroupsPanel.
     */
    private static final int SCROLLERSIZEWITH = 150;              // wizard px
    /**
     * BORDER entries are gaps, so content sits in column 1 and rows 1 and 3, where initUI places
     * the name panel and the user-group panel.
     */
    private static final double[][] SIZES =
    {
        {
            BORDER, -1.0, BORDER
        },       // width
        {
            BORDER, -2.0, BORDER, -1.0, BORDER
        }       // height
    };

    /**
     * Columns 1, 3 and 5 hold the label, the text field and the match label, separated by BORDER
     * gaps.
     */
    private static final double[][] NAME_SIZES =
    {
        {
            BORDER, -2.0, BORDER, -2.0, BORDER, -1.0, BORDER
        },
        {
            -2.0, BORDER, -2.0
        }
    };

    /**
     * Rows 1 and 3 hold the scrolled assignment panel and the access note, as placed in
     * createUserGroupsDialog.
     */
    private static final double[][] USERGROUP_SIZES =
    {
        {-1.0},
        {BORDER, -1.0, BORDER, -2.0, BORDER}
    };

    private static final double[][] USERGROUP_NOTE_SIZES =
    {
        {-2.0},
        {-2.0}
    };
    /**
     * BORDER / 2 is integer division, giving gaps of 5 around the schedule buttons.
     */
    private static final double[][] SCHEDULE_SIZES =
    {
        {BORDER / 2, -2.0, BORDER / 2, -2.0, BORDER / 2},
        {BORDER / 2, -2.0, BORDER / 2}
    };

    /**
     * False only after a validation pass that saw zero matches; allowNext then removes SERVICEID
     * from the wizard data.
     */
    private boolean bSrvFound = true;
    private JRadioButton scheduleTypeGlobalRB;
    private JRadioButton scheduleType24x7RB;
    private JButton globalscheduleRB;
    /**
     * Set by the constructor and cleared after the first renderingPage, so wizard data is loaded
     * into the controls once even if the page is shown again.
     */
    private boolean bNeedInit;
    /* Controls */
    private JTextField nameTF;
    /**
     * Shows the none, one or many text after a finished search; cleared whenever the name changes
     * or fails the policy-name check. Only added to the page when the name is editable.
     */
    private JLabel matchTF;
    private AssignUserGroupsPanel assignUserGroupsPanel;

    private JPanel userGroupsPanel;
    public static String getDescription()
    {
        return getString("descr");
    }

    protected static String getString(String tag)
    {
        return ResourceManager.getString(DynamicGroupPropertiesPage.class, tag);
    }

    private static String getMenuString(String tag)
    {
        return ResourceManager.getMenuString(DynamicGroupPropertiesPage.class, tag);
    }

    private static int getHotKey(String tag)
    {
        return ResourceManager.getHotKey(DynamicGroupPropertiesPage.class, tag);
    }

    /**
     * Snapshot of the assignment panel's selection from its last initialization;
     * updateServiceCIInfo compares against it to detect edits, and it is also stored as
     * USER_GROUPS_ORIG.
     */
    private String selectedGrpsInit = "";
    private String previousServiceIdToEdit = "-1";
    /**
     * Service model handle text without its 0x prefix, or 0 when no single service matched; the
     * assignment panel is reloaded only when this differs, ignoring case, from
     * previousServiceIdToEdit.
     */
    private String serviceIdToEdit = "0";
    /**
     * When true, the name field is disabled and validation neither waits for nor evaluates the
     * search result.
     */
    private boolean modifyServiceOnly = false;
    CsModelHandle serviceMH = null;
    /**
     * Names the group may not take, compared in upper case; filled from the policy_names entry or
     * left empty.
     */
    Set <String> policyNamesList = null;

    /**
     * Standard constructor.
     */
    public DynamicGroupPropertiesPage()
    {
        this(false);
    }

    /**
     * Constructor.
     * @param modSrvOnly true to modify the service only.
     */
    public DynamicGroupPropertiesPage(boolean modSrvOnly)
    {
        // initUI runs after these fields are set because it reads modifyServiceOnly to decide
        // whether the name field is editable.
        bNeedInit = true;
        modifyServiceOnly = modSrvOnly;
        initUI();
    }

    /**
     * Initialize the page's GUI.
     */
    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));        //define the border and the main vertical splitter
        // Top panel
        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("grp_name") + " *");
        Font boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");
        nameTF = new JTextField(30);           // columns
        // The NetBeans wizard framework tracks named components and keeps their values in the
        // wizard data; this name equals the GROUP_NAME key.
        nameTF.setName("group_name");
        namePanel.add(nameTF, "3,0");
        matchTF = new JLabel();

        if(modifyServiceOnly)
        {
            nameTF.setEnabled(false);      //To allow  : Modify Service Only!
        }
        else
        {
            namePanel.add(matchTF, "5,0");
        }
        add(namePanel, "1,1");

        //create Discovery options
        JPanel enablePanel = new JPanel(new TableLayout(SCHEDULE_SIZES));
        enablePanel.setBorder(BorderFactory.createTitledBorder(getString("DiscoverySchedule")));
        enablePanel.setBorder(BorderFactory.createEmptyBorder());
        JRadioButton enable = new JRadioButton("Enable");
        enable.addActionListener(this);
        enablePanel.add(enable, "1,1");
        JRadioButton disable = new JRadioButton("Disable");
        disable.addActionListener(this);
        enablePanel.add(disable, "3,1");
        ButtonGroup enableGroup = new ButtonGroup();
        enableGroup.add(enable);
        enableGroup.add(disable);
        enable.doClick();
        //add Operating hours
        JPanel schedPanel = new JPanel(new TableLayout(SCHEDULE_SIZES));
        schedPanel.setBorder(BorderFactory.createTitledBorder(getString("DiscoverySchedule")));
        scheduleType24x7RB = new JRadioButton(getMenuString("ScheduleType.24x7"));
        scheduleType24x7RB.setMnemonic(getHotKey("ScheduleType.24x7"));
        scheduleType24x7RB.addActionListener(this);
        schedPanel.add(scheduleType24x7RB, "1,1");
        scheduleTypeGlobalRB = new JRadioButton(getMenuString("ScheduleType.Global"));
        scheduleTypeGlobalRB.setMnemonic(getHotKey("ScheduleType.Global"));
        scheduleTypeGlobalRB.addActionListener(this);
        schedPanel.add(scheduleTypeGlobalRB, "1,3");

        //hyperLinkButton
        globalscheduleRB = new JButton(getString("ScheduleType.Global.editoperatinghours"));
        globalscheduleRB.setMnemonic(getHotKey("ScheduleType.Global.link"));
        globalscheduleRB.addActionListener(this);
        globalscheduleRB.setBorderPainted(false);
        globalscheduleRB.setContentAreaFilled(false);
        schedPanel.add(globalscheduleRB, "3,3");
        ButtonGroup policyTypeGroup = new ButtonGroup();
        policyTypeGroup.add(scheduleType24x7RB);
        policyTypeGroup.add(scheduleTypeGlobalRB);
        // Clicking the global option fires actionPerformed, so the edit-hours button starts
        // enabled and blue.
        scheduleTypeGlobalRB.doClick();
        // Called after nameTF exists because createUserGroupsDialog reads its text to set the
        // panel's initial enabled state.
        add(createUserGroupsDialog(), "1,3");
        validate();
    }

    /**
     * Sets the initial data the first time the page is rendered.
     */
    @Override
    protected void renderingPage()
    {
        if(bNeedInit)
        {
            setInitialData();
            bNeedInit = false;
        }
    }

    /**
     * Set the data that should appear on this page; the method is called
     * once from the rendering-page override.
     */
    protected void setInitialData()
    {
        Map dataMap = getWizardDataMap();
        // Group defaults
        DynamicGroup group = (DynamicGroup) dataMap.get("dyn_group");
        @SuppressWarnings("unchecked")
        Set<String> tmp = (Set<String>) dataMap.get("policy_names");
        policyNamesList = tmp;
        if(policyNamesList == null)
        {
            policyNamesList = new HashSet<String>();
        }
        String strGroupName = group.getGroupName();
        if(null != strGroupName)
        {
            /* If a service handle is already known, use it and mark
             * the search for the group name as done with one match */
            if(null != (CsModelHandle) dataMap.get(DynamicGroupWizardNames.SERVICEID))
            {
                // A known service stands in for a finished lookup: with strLastSearchName equal to
                // the group name, validateContents sees no name change and starts no search, and
                // the single match keeps the service.
                serviceMH = (CsModelHandle) dataMap.get(DynamicGroupWizardNames.SERVICEID);
                // For example, a handle whose text is 0x1000a2 gives the id 1000a2.
                serviceIdToEdit = serviceMH.toString().replace("0x", "");
                bSrchDone = true;
                nSrchMatches = 1;
                strLastSearchName = strGroupName;
            }
            nameTF.setText(strGroupName);
        }
        // Reloads the assignment panel only when the service differs from the one loaded during
        // construction, where serviceIdToEdit was 0.
        if(!serviceIdToEdit.equalsIgnoreCase(previousServiceIdToEdit))
        {
            initUserGroupsPanel();
        }
        revalidate();
        repaint();
    }

    /**
     * Determine whether we can leave the page.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        // Validation runs first so bSrvFound reflects the latest match count before it is checked
        // below; updateServiceCIInfo runs whatever the validation result.
        String strValMsg = validateContents(null, null);
        updateServiceCIInfo();
        if(!bSrvFound)
        {
            putWizardData(SERVICEID, null);
        }
        putWizardData(PROPS_ONLY, modifyServiceOnly);
        // Any message, including the wait-for-search text, keeps the user on this page.
        return (null == strValMsg) ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    /**
     * Validate the contents of the page.
     */
    protected String validateContents(Component component, Object o)
    {
        // The assignment panel stays disabled on every early return and is re-enabled only once
        // the name is valid and its search has finished.
        assignUserGroupsPanel.setEnabled(false);
        if(nameTF.getText() == null || nameTF.getText().trim().length() < 1)
        {
            return getString("grp_name_req");
        }
        String currGroupName = nameTF.getText().trim();
        // Membership is tested on the upper-cased name, so only upper-case entries can match: the
        // name web is rejected when WEB is in the set.
        if(policyNamesList != null && !policyNamesList.isEmpty() && policyNamesList.contains(currGroupName.toUpperCase()))
        {
            matchTF.setText("");
            return getString("rel_name_dup");
        }
        int iNameLen = currGroupName.length();
        // Up to 256 characters pass; 257 are rejected.
        if(iNameLen > 256)
        {
            return ResourceManager.formatString(DynamicGroupEditPage.class, "grp_name_too_long", new Object[]
            {
                256
            });
        }
        // The new name is stored before updateSearchTimer, and the timer task reads
        // strLastSearchName when it fires, so it searches this name. Each further edit pushes the
        // request time forward, so the search waits until the delay passes without a change.
        if(false == strLastSearchName.equals(currGroupName))
        {
            /* The name has changed; schedule a new lookup */
            strLastSearchName = currGroupName;
            matchTF.setText("");
            updateSearchTimer();
            bSrchDone = false;
            nSrchMatches = Integer.MAX_VALUE;
        }
        /* Postpone the decision until the search notifies us of
         * its completion */
        if((false == bSrchDone) && (!modifyServiceOnly))
        {
            // In modify-only mode the name cannot change, so validation continues without waiting.
            return getString("wait-for-search");
        }
        bSrvFound = true;  // reset before evaluating the search result
        assignUserGroupsPanel.setEnabled(true);
        // not to validate if modifying service only!
        if(!modifyServiceOnly)
        {
            // Zero matches marks the service as not found, one match is accepted, and three
            // matches return name-multi-match with 3, keeping the user on the page.
            switch(nSrchMatches)
            {
            case 0: // No matching service.
                matchTF.setText(getString("matches-none"));
                bSrvFound = false;
                break;

            case 1: // A single matching service.
                matchTF.setText(getString("matches-one"));
                break;

            default: // Multiple matching services.
                matchTF.setText(getString("matches-many"));
                return ResourceManager.formatString(this.getClass(), "name-multi-match", new Object[]
                {
                    nSrchMatches
                });
            }
        }
        return null;
    }

    @Override
    public void searchDataUpdated(RESULT res, String searchName,
                                  List<ObjRowList<CsModelHandle>> objRowList, Object cbRef)
    {
        // Non-success results and results for a name other than the current trimmed field text are
        // dropped. bSrchDone then stays false and the page keeps waiting, as when results for Web
        // arrive after the field reads Web1.
        if(RESULT.SUCCESS != res)
        {
            //@todo process the error cause
            return;
        }
        /* Check that we have received an update to the latest
         * search request. */
        if(false == searchName.equals(nameTF.getText().trim()))
        {
            //@todo unexpected search results
            return;
        }
        // data update relates to the latest search

        nSrchMatches = objRowList.size();
        // A handle is kept only for exactly one match; with none or several, the service id falls
        // back to 0.
        serviceMH = (1 == nSrchMatches) ? objRowList.get(0).getRowIdentifier() : null;
        Map dataMap = this.getWizardDataMap();
        serviceIdToEdit = (serviceMH != null) ? serviceMH.toString().replace("0x", "") : "0";
        if(!serviceIdToEdit.equalsIgnoreCase(previousServiceIdToEdit))
        {
            initUserGroupsPanel();
        }
        dataMap.put(SERVICEID, serviceMH);
        dataMap.put(USER_GROUPS_ASSIGNED, null);
        bSrchDone = true;
        // Run this update function outside of the background
        // search thread so as to keep the window contents
        // current
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // userInputReceived makes the wizard run validateContents again, so the match
                // label and the navigation state reflect the new count.
                userInputReceived(DynamicGroupPropertiesPage.this, null);
            }
        });
    }

    //create panel for user groups assignments
    private JPanel createUserGroupsDialog()
    {
        userGroupsPanel = new JPanel(new TableLayout(USERGROUP_SIZES));
        // createUserGroupsPanel must run first because it assigns assignUserGroupsPanel, which is
        // used at the end of this method.
        JScrollPane jcp = new JScrollPane(createUserGroupsPanel());
        jcp.setBorder(BorderFactory.createEmptyBorder());
        userGroupsPanel.add(jcp, "0,1");
        JPanel namePanel = new JPanel(new TableLayout(USERGROUP_NOTE_SIZES));
        JLabel nameLbl = new JLabel(getString("all_service_access"));
        nameLbl.setFont(nameLbl.getFont().deriveFont(Font.BOLD));
        namePanel.add(nameLbl, "0,0");
        userGroupsPanel.add(namePanel, "0,3");
        // The field is still empty during construction, so the panel starts disabled until a
        // validation pass enables it.
        assignUserGroupsPanel.setEnabled(!nameTF.getText().isEmpty());
        return userGroupsPanel;
    }

    // get panel for user groups assignment
    private JPanel createUserGroupsPanel()
    {
        assignUserGroupsPanel = new AssignUserGroupsPanel(getString("availablegroups"),
                getString("allowedgroups"));
        assignUserGroupsPanel.setWizardPreferredScrollerSizeWidth(SCROLLERSIZEWITH);
        initUserGroupsPanel();
        return assignUserGroupsPanel;
    }

    private void initUserGroupsPanel()
    {
        // Loads the groups for serviceIdToEdit, which is 0 when no service matched, then snapshots
        // the selection for change detection in updateServiceCIInfo.
        assignUserGroupsPanel.initialize(new ClientApplicationContext(), serviceIdToEdit, AttributeID.ACCESS_XML);
        previousServiceIdToEdit = serviceIdToEdit;
        selectedGrpsInit = assignUserGroupsPanel.getSelectedUserGroupsListForDisplay().toString();
        putWizardData(USER_GROUPS_ORIG, selectedGrpsInit);
    }

    public void updateServiceCIInfo()
    {
        // The cached descriptor is reused only while its name matches the field, ignoring case;
        // otherwise a fresh one for the trimmed name replaces it.
        ServiceCIInfo newSvcInfo = (ServiceCIInfo) getWizardData(GROUP_SVC_CI_INFO);
        /* First time edit service cache not set or service name has been changed*/
        if(newSvcInfo == null || !newSvcInfo.getServiceName().equalsIgnoreCase(nameTF.getText().trim()))
        {
            newSvcInfo = new ServiceCIInfo(nameTF.getText().trim());
        }
        String selectedGrpList = assignUserGroupsPanel.getSelectedUserGroupsListForDisplay().toString();
        // The descriptor is updated when the selection differs from the snapshot, when no single
        // service matched, or in modify-only mode. With a matched service and an unchanged
        // selection it is stored without these changes.
        if(!selectedGrpsInit.equalsIgnoreCase(selectedGrpList) || serviceIdToEdit.equalsIgnoreCase("0") || modifyServiceOnly)
        {
            newSvcInfo.setMhSearchHandle(-2.0);
            newSvcInfo.setSecurityDescr(selectedGrpList);
            // The model handle is attached only when a single service matched.
            if(!serviceIdToEdit.equalsIgnoreCase("0") && serviceMH != null)
            {
                newSvcInfo.setDynamicGroupModelHandle(serviceMH);
            }
            putWizardData(GROUP_SVC_CI_INFO, newSvcInfo);
        }
        putWizardData(GROUP_SVC_CI_INFO, newSvcInfo);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The 24x7 option greys out and disables the edit-hours button; choosing the global option
        // brings it back.
        if(e.getSource() == scheduleTypeGlobalRB)
        {
            globalscheduleRB.setEnabled(true);
            globalscheduleRB.setForeground(Color.blue);
        }
        else if(e.getSource() == scheduleType24x7RB)
        {
            globalscheduleRB.setEnabled(false);
            globalscheduleRB.setForeground(Color.gray);
        }
        else if(e.getSource() == globalscheduleRB)
        {
            // The button is disabled around the confirmation dialog call and enabled again
            // afterwards.
            globalscheduleRB.setEnabled(false);
            //ask for confirmation
            if(0 == WindowUtils.showConfirmDialog(this, getString("ScheduleType.Global.warning"), getString("DiscoverySchedule"),
                                                  0, 2))
            {
            }
            globalscheduleRB.setEnabled(true);
        }
    }
}
