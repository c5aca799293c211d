package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.Entity;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page for a group's relationship type and target. The name is only displayed here, but
 * changing it drives the service search in the superclass.
 */
public class DynamicGroupEditPage extends DynamicGroupNameCheckerPage
{
    private static final long serialVersionUID = 320L;

    private static final int BORDER = 10;

    /**
     * The grid has three columns and five rows separated by BORDER-pixel gaps. The name panel goes
     * at "1,1" and the target selector at "1,3".
     */
    private static final double SIZES[][] = {{BORDER, -1, BORDER}, {BORDER, -2, BORDER, -1, BORDER}};

    /**
     * Labels go in column 1 and fields in column 3, on rows 0 and 2 with a BORDER gap between
     * them.
     */
    private static final double NAME_SIZES[][] = {{BORDER, -2, BORDER, -2, BORDER, -1, BORDER}, {-2, BORDER, -2}};

    public static String getDescription() {
      return getString("descr");
   }

   private static String getString(String tag) {
      return ResourceManager.getString(DynamicGroupEditPage.class, tag);
   }


  private boolean bSrvFound = true;

    private JTextField nameTF;
    private JComboBox cbType;
    private EntitySelector targetPanel;

    public DynamicGroupEditPage()
    {
        initUI();
    }

    protected void initUI()
    {
        setLayout(new TableLayout(SIZES));

        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
        JLabel nameLbl = new JLabel(getString("grp_name") + " *");

        Font boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,0");

        nameTF = new JTextField(30);
        nameTF.setName("group_name");
        // The field is disabled here. setInitialData fills it from the group name, or from the
        // service info when the group has no name.
        nameTF.setEnabled(false);

        namePanel.add(nameTF, "3,0");

        //      Create the relationship combo box
        nameLbl = new JLabel(getString("rel_type") + " *");
        nameLbl.setFont(boldFont);
        namePanel.add(nameLbl, "1,2");

        cbType = new JComboBox(SemanticWrapper.getSemantics(true));
        // PICK_ONE must stay at index 0. validateContents treats index 0 as "no relationship
        // chosen", and the lookup in setInitialData starts at index 1.
        cbType.insertItemAt(SemanticWrapper.PICK_ONE, 0);
        cbType.setName("rel_type");
        cbType.setSelectedIndex(0);

        namePanel.add(cbType, "3,2");

        add(namePanel, "1,1");

        targetPanel = new EntitySelector();

        // We want EntitySelector to post an event when search button is clicked. Give it
        // the name of this object that should listen for that event
        String sourcePage = "DynamicGroupEditPage";
        targetPanel.initialize(new DefaultApplicationContext("sam"), true, false,
               true, true, true, CommonWizardNames.DataTypeInfo.getSupportedTypeNames(), sourcePage);

        JScrollPane scrollPane = new JScrollPane(targetPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("target")));

        add(scrollPane, "1,3");

        validate();
    }

    @Override
    protected void renderingPage()
    {
        setInitialData();
    }

    protected void setInitialData()
    {
        Map dataMap = getWizardDataMap();
        DynamicGroup group = (DynamicGroup) dataMap.get("dyn_group");

        String strGroupName = group.getGroupName();
        if(null != strGroupName)
        {
            // A known service id means the name already resolved to one service. Priming one match
            // for this name keeps validateContents from starting a search until the name changes.
            if(null != (CsModelHandle) dataMap.get("serviceid"))
            {
                nSrchMatches = 1;
                strLastSearchName = strGroupName;
            }

            nameTF.setText(strGroupName);
        }
        else
        {
            // Look for service name if group is null. This can occur when adding a new group.
            ServiceCIInfo ciInfo = (ServiceCIInfo)getWizardData("group_svc_ci_info");
            if(ciInfo != null)
                nameTF.setText(ciInfo.getServiceName());
        }

        // The group's own semantic comes first. Otherwise the rel_type that allowNext saved on an
        // earlier visit is used.
        String strSemantic = group.getSemantic();
        if(null == strSemantic)
        {
            // Look for rel_type user data if this is our first time in here
            Object relObj = getWizardData("rel_type");
            if(relObj != null && relObj instanceof SemanticWrapper)
            {
                SemanticWrapper relSW = (SemanticWrapper)relObj;
                strSemantic = relSW.getName();
            }
        }

        if(null != strSemantic)
        {
           // The match is by name. If nothing matches, the previous selection stays.
           for(int iIndex = 1; iIndex < cbType.getItemCount(); ++iIndex)
           {
              Object obj = cbType.getItemAt(iIndex);
              if(obj instanceof SemanticWrapper && ((SemanticWrapper) obj).getName().equals(strSemantic))
              {
                 cbType.setSelectedIndex(iIndex);
                 break;
              }
           }
        }
        else
        {
           cbType.setSelectedIndex(0);
        }

        Entity target = group.getTarget();
        if(null != target)
            targetPanel.setEntity(target);

        revalidate();
        repaint();
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        // rel_type is stored only when validation passes. The target is stored whenever one is
        // chosen, even on a failed validation.
        String strValMsg = validateContents(null, null);
        if(null == strValMsg)
            putWizardData("rel_type", cbType.getSelectedItem());

        Entity target = targetPanel.getEntity();
        if(null != target)
            putWizardData("target", target);

        // Create the new CI object if not the same as before
        ServiceCIInfo newSvcInfo = (ServiceCIInfo)getWizardData("group_svc_ci_info");
        // The names are compared after trimming and without regard to case. A name that differs
        // only by case keeps the existing ServiceCIInfo.
        if(newSvcInfo == null || !newSvcInfo.getServiceName().equalsIgnoreCase(nameTF.getText().trim()))
        {
            newSvcInfo = new ServiceCIInfo(nameTF.getText().trim());
            putWizardData("group_svc_ci_info", newSvcInfo);

            // If we didn't find the service name then clear out all the space for CI data
            if(!bSrvFound)
                putWizardData("serviceid", null);
        }

        // Any validation message keeps the wizard on this page.
        return (null == strValMsg ? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE);
    }

    protected String validateContents(Component component, Object value)
    {
        String currGroupName = nameTF.getText().trim();
        // Only a changed name restarts the search timer, so validating the same name again starts
        // no new search.
        if(false == strLastSearchName.equals(currGroupName))
        {
            strLastSearchName = currGroupName;
            updateSearchTimer();
        }
        bSrvFound = true;

        if(0 == cbType.getSelectedIndex())
            return getString("rel_type_req");

        if(false == targetPanel.hasSelectedType())
            return getString("target_type_req");

        return null;
    }

    // -------------------------------------------------------------------------
    // callback when search complete
    // --------------------------------------------------------------------------
    @Override
    public void searchDataUpdated(ServiceSearchUtilityListener.RESULT res, String searchName,
                                  List<ObjRowList<CsModelHandle>> objRowList, Object cbRef)
    {
        // We only process success cases. Ignore timeout and cancelled searches.
        if(ServiceSearchUtilityListener.RESULT.SUCCESS != res)
            return;

        // Verify that the search data we received was for the current search (sometimes we get old searches).
        if(false == searchName.equals(nameTF.getText().trim()))      // currGroupName = strLastSearchName
            return;

        // Retrieve the returned data
        nSrchMatches = objRowList.size();
        // Zero matches or several matches both leave serviceMH null.
        CsModelHandle serviceMH = 1 == nSrchMatches ? objRowList.get(0).getRowIdentifier() : null;

        // Check if we have a valid model handle for the existing service. If not put
        // null in the map to indicate that this is a new service
        Map dataMap = getWizardDataMap();
        dataMap.put("serviceid", serviceMH);

        // Clear out the list of assigned groups so that policy panel will re-run this search
        dataMap.put("user_groups_assigned", null);

        // Call back in to wizard after leaving UI to call this method
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                userInputReceived(DynamicGroupEditPage.this, null);
            }
        });
    }
}
