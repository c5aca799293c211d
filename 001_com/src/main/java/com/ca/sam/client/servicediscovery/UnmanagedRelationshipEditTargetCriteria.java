/*
 * Wraps an EntitySelector in a titled scroll pane where the user picks the relationship's target
 * entity. On first rendering, setInitialData copies the target of the "auto_rel" relationship in
 * the wizard data into the selector. allowNext stores the selector's entity under "target", where
 * the panel's finish compares it with the relationship's current target.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page selecting the target entity of an unmanaged relationship.
 */
public class UnmanagedRelationshipEditTargetCriteria extends WizardPage implements RelationshipWizardNames {

    private static final long serialVersionUID = 320;

    public static String getDescription() {
        return getString("descr");
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(UnmanagedRelationshipEditTargetCriteria.class, tag);
    }

    private static final int BORDER = 10;

    /**
     * renderingPage clears this after the first fill, so going back to the page keeps the user's
     * selection.
     */
    private boolean bNeedInit = true;
    private EntitySelector targetPanel;

    private static final double[][] SIZES = {
            { BORDER, TableLayout.FILL, BORDER }   // The column sizes.
            , { BORDER, TableLayout.FILL, BORDER }   // The row sizes.
                                            };



    public UnmanagedRelationshipEditTargetCriteria() {
        initUI();
    }

    protected void initUI() {
        setLayout( new TableLayout( SIZES ) );

        targetPanel = new EntitySelector();

        String sourcePage = "UnmanagedRelationshipEditTargetCriteria";
        // The selector offers only the type names that CommonWizardNames.DataTypeInfo reports as
        // supported.
        targetPanel.initialize(new DefaultApplicationContext("sam"), true, true, true, false, false,
                               CommonWizardNames.DataTypeInfo.getSupportedTypeNames(), sourcePage);
        JScrollPane scrollPane = new JScrollPane( targetPanel );

        scrollPane.setBorder( BorderFactory.createTitledBorder( getString("target")));
        add( scrollPane, "1,1" );
        validate();
    }  // initUI



    protected void renderingPage() {
        if( bNeedInit ) {
            setInitialData();
            bNeedInit = false;
        }
    }




    protected void setInitialData() {
        Map dataMap = getWizardDataMap();
        UnscopedRelationship rel = (UnscopedRelationship)dataMap.get("auto_rel");
        Entity target    = rel.getTarget();

        // A relationship without a target leaves the selector in the state initialize gave it.
        if( null != target ) {
           targetPanel.setEntity( target );
        }

        revalidate();
        repaint();
    }  // setInitialData



    /**
     * The entity is stored even when validation fails and the page stays open. A null entity
     * leaves any earlier "target" value in place.
     */
    public WizardPanelNavResult allowNext( String stepName, Map settings, Wizard wizard ) {
         String strValMsg = validateContents( null, null );

        Entity target    = targetPanel.getEntity();
        if( null != target ) {

            putWizardData( "target",    target );
        }

        return null == strValMsg ?  WizardPanelNavResult.PROCEED  :
                                    WizardPanelNavResult.REMAIN_ON_PAGE;
    }  // allowNext




    /**
     * Only a selected target type is required; other entity details are not checked here.
     */
    protected String validateContents( Component component, Object o) {

        if( false == targetPanel.hasSelectedType() ) {
            return getString("target_type_req");
        }

        return null;
    }  // validateContents
}
