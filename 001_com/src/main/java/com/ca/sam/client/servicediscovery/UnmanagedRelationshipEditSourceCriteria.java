/*
 * Wraps an EntitySelector in a titled scroll pane where the user picks the relationship's source
 * entity. On first rendering, setInitialData copies the source of the "auto_rel" relationship in
 * the wizard data into the selector. allowNext then stores the selector's entity under "source",
 * where the panel's finish compares it with the relationship's current source.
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
 * Wizard page selecting the source entity of an unmanaged relationship.
 */
public class UnmanagedRelationshipEditSourceCriteria extends WizardPage implements RelationshipWizardNames {
    /**
     * The serialization id.
     */
    private static final long serialVersionUID = 320;

    public static String getDescription() {
        return getString("descr");
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(UnmanagedRelationshipEditSourceCriteria.class, tag);
    }

    private static final int BORDER = 10;

    /**
     * renderingPage clears this after the first fill, so going back to the page does not overwrite
     * the user's selection.
     */
    private boolean bNeedInit = true;
    private EntitySelector sourcePanel;

    private static final double[][] SIZES = {

            { BORDER, TableLayout.FILL, BORDER }   // The column sizes.
            , { BORDER, TableLayout.FILL, BORDER }   // The row sizes.

                            };


    public UnmanagedRelationshipEditSourceCriteria() {
        initUI();
    }

    protected void initUI() {
        setLayout( new TableLayout( SIZES ) );

        sourcePanel = new EntitySelector();
        String sourcePage = "UnmanagedRelationshipEditSourceCriteria";
        // The selector offers only the type names that CommonWizardNames.DataTypeInfo reports as
        // supported.
        sourcePanel.initialize(new DefaultApplicationContext("sam"), true, true, true, false, false,
                               CommonWizardNames.DataTypeInfo.getSupportedTypeNames(), sourcePage);

        JScrollPane scrollPane = new JScrollPane( sourcePanel );
        scrollPane.setBorder( BorderFactory.createTitledBorder( getString("source")));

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
         Entity source    = rel.getSource();
        // A relationship without a source leaves the selector in the state initialize gave it.
        if( null != source ) {
            sourcePanel.setEntity( source );
        }

        revalidate();
        repaint();
    }  // setInitialData



    /**
     * The entity is stored even when validation fails and the page stays open. A null entity
     * leaves any earlier "source" value in place.
     */
    public WizardPanelNavResult allowNext( String stepName, Map settings, Wizard wizard ) {
        String strValMsg = validateContents( null, null );
        Entity source    = sourcePanel.getEntity();

        if( null != source ) {
            putWizardData( "source",    source );
        }

        return null == strValMsg ?  WizardPanelNavResult.PROCEED  :
                                    WizardPanelNavResult.REMAIN_ON_PAGE;
    }  // allowNext


    /**
     * Only a selected type is required; other entity details are not checked here.
     */
    protected String validateContents( Component component, Object o) {
        if( false == sourcePanel.hasSelectedType() ) {
            return getString("source_type_req");
        }

        return null;
    }  // validateContents
}
