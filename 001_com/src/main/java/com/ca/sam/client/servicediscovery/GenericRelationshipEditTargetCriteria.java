/*
 * Implements the wizard page that shows the relationship type chosen on the source page and lets
 * the user pick the target entity. On its first rendering it loads the target of the
 * GenericRelationship stored under RELATIONSHIP. On every rendering it refreshes the read-only
 * type field from the "rel_type" value that the source page stored. On Next, allowNext stores the
 * selected entity under the "target" key and resets MATCH_SELECT when the target's class changes.
 * It proceeds only if a type is selected in the entity selector.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.AndExpr;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.GenericRelationship;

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

public class GenericRelationshipEditTargetCriteria extends WizardPage implements GenericRelationshipWizardNames
    {
    // --- Class Variables and Constants ---------

    private final static long serialVersionUID = 320L;

    private final static int BORDER = 10;

    private final static double[][] SIZES = { {BORDER,TableLayout.FILL,BORDER},    // Border column widths
                                              {BORDER,TableLayout.PREFERRED                // Type display
                                               ,BORDER,TableLayout.FILL,BORDER} }; // Target selector

    /**
     * Unlike the source page, the type field's column stretches to fill the remaining width.
     */
    private final static double[][] NAME_SIZES =  { { BORDER,           // Name string
                                                      TableLayout.PREFERRED,
                                                      BORDER,           // Name input box
                                                      TableLayout.FILL,
                                                      BORDER},
                                                    { TableLayout.PREFERRED }};

    public static String getDescription()
        {
        return getString("descr");
        }

    private static String getString(String tag)
        {
        return ResourceManager.getString(GenericRelationshipEditTargetCriteria.class, tag);
        }

    // --- Members ---------

    private boolean bNeedInit = true;

    private JTextField txtType;

    private EntitySelector targetPanel;

    // --- Constructors ---------

    public GenericRelationshipEditTargetCriteria()
        {
        initUI();
        }

    // --- WizardPage Overrides ---------

    protected void initUI() {
        setLayout(new TableLayout(SIZES));

        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));

        JLabel nameLbl = new JLabel(getString("rel_type"));
        nameLbl.setFont(nameLbl.getFont().deriveFont(Font.BOLD));
        namePanel.add(nameLbl, "1,0");

        txtType = new JTextField("");
        // Read-only because the type is chosen on the source page and only displayed here.
        txtType.setEditable(false);
        namePanel.add(txtType, "3,0");

        add(namePanel, "1,1");

        targetPanel = new EntitySelector();

        String sourcePage = "GenericRelationshipEditTargetCriteria";
        targetPanel.initialize(new DefaultApplicationContext("sam"),
                false, true, true, false, false,
                CommonWizardNames.DataTypeInfo.getSupportedTypeNames(),
                sourcePage);

        JScrollPane scrollPane = new JScrollPane(targetPanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("target")));
        add(scrollPane, "1,3");

        validate();
    }

    @Override
    protected void renderingPage()
        {
        // Initial data is loaded once on the first rendering, so revisiting the page keeps the
        // user's target choice.
        if (bNeedInit)
            {
            setInitialData();
            bNeedInit = false;
            }

        // provide the resource string of the selected relationship type (semantic)
        Map dataMap = getWizardDataMap();
        // Runs on every rendering, not only the first, so the field follows a type changed on the
        // source page. Expects a SemanticWrapper under "rel_type", stored by the source page's
        // allowNext. Its i18Name is used as a complete resource key.
        SemanticWrapper sw = (SemanticWrapper) dataMap.get("rel_type");
        txtType.setText(ResourceManager.getString(sw.i18Name));
        }

    protected void setInitialData()
        {
        Map dataMap = getWizardDataMap();
        GenericRelationship rel = (GenericRelationship) dataMap.get(RELATIONSHIP);

        Entity target = rel.getTarget();

        if ( null != target)
            {
            targetPanel.setEntity(target);

            // Stored under the literal "target" key so the first Next can compare against the
            // relationship's original target.
            putWizardData("target",target);
            }

        revalidate();

        repaint();
        }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
        {
        //
        // Ensure that all visible settings are valid.
        //

        String strValMsg = validateContents(null, null);

        // The target is saved even when validation fails and the page remains open.
        Entity target = targetPanel.getEntity();

        if ( null != target)
            {
            Entity prevTarget = (Entity) getWizardData("target");

            // if target is changing types, reset the query criteria
            if ( null != prevTarget )
                {
                // A class change replaces the match criteria with an empty AndExpr. A new target
                // of the same class keeps the existing criteria.
                if ( false == prevTarget.getClassName().equals(target.getClassName()) )
                    {
                    putWizardData(MATCH_SELECT, new AndExpr());
                    }
                }

            putWizardData("target",target);
            }

        return (null == strValMsg)? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    protected String validateContents(Component component, Object o)
        {
        // Both arguments are ignored; the only check is whether the entity selector has a selected
        // type.
        if ( false == targetPanel.hasSelectedType() )
            return getString("target_type_req");

        return null;
        }
    }
