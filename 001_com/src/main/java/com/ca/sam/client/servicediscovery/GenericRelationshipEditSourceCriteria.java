/*
 * Implements the wizard page where the user picks a generic relationship's type (semantic) and its
 * source entity. On first rendering it reads the GenericRelationship stored under RELATIONSHIP in
 * the wizard data map and preselects that relationship's semantic and source. When the user
 * presses Next, allowNext checks that a type was chosen and stores the chosen SemanticWrapper
 * under "rel_type" and the source entity under SOURCE. It also clears the match criteria if the
 * source's class changed. The target page reads "rel_type", so this page has to be passed first.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class GenericRelationshipEditSourceCriteria extends WizardPage implements GenericRelationshipWizardNames
    {
    // --- Class Variables and Constants ---------

    private final static long serialVersionUID = 320L;

    private final static int BORDER = 10;

    /**
     * Outer grid has one stretching column between 10-pixel borders. Row 1 takes its preferred
     * height for the type selector, and the stretching row 3 holds the source selector. These
     * match the "1,1" and "1,3" constraints used in initUI.
     */
    private final static double[][] SIZES = { {BORDER,TableLayout.FILL,BORDER},    // Border column widths
                                              {BORDER,TableLayout.PREFERRED                // Type selector
                                               ,BORDER,TableLayout.FILL,BORDER} }; // Source selector

    /**
     * Inner grid for the label and combo box: both keep their preferred widths in columns 1 and 3,
     * separated and framed by borders, in a single row.
     */
    private final static double[][] NAME_SIZES =  { { BORDER,           // Name string
                                                      TableLayout.PREFERRED,
                                                      BORDER,           // Name input box
                                                      TableLayout.PREFERRED,
                                                      BORDER},
                                                    { TableLayout.PREFERRED }};

    public static String getDescription()
        {
        return getString("descr");
        }

    private static String getString(String tag)
        {
        return ResourceManager.getString(GenericRelationshipEditSourceCriteria.class, tag);
        }

    // --- Members ---------

    private boolean bNeedInit = true;

    private JComboBox cbType;

    private EntitySelector sourcePanel;

    // --- Constructors ---------

    public GenericRelationshipEditSourceCriteria()
        {
        initUI();
        }

    // --- WizardPage Overrides ---------

    protected void initUI()
        {
        setLayout(new TableLayout(SIZES));

        JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));

        JLabel nameLbl = new JLabel(getString("rel_type")+" *");
        nameLbl.setFont(nameLbl.getFont().deriveFont(Font.BOLD));
        namePanel.add(nameLbl, "1,0");

        // Index 0 is reserved for the PICK_ONE placeholder, so real semantics start at index 1;
        // setInitialData and validateContents both depend on this offset.
        cbType = new JComboBox(SemanticWrapper.getSemantics(true));
        cbType.insertItemAt(SemanticWrapper.PICK_ONE,0);
        cbType.setName("rel_type");
        namePanel.add(cbType, "3,0");

        add(namePanel, "1,1");

        sourcePanel = new EntitySelector();
        String sourcePage = "GenericRelationshipEditSourceCriteria";
        // Set up like the target page's selector except for the fifth boolean flag; the page name
        // string identifies this call site to the selector.
        sourcePanel.initialize(new DefaultApplicationContext("sam"),
                               false, true, true, false, true,
                               CommonWizardNames.DataTypeInfo.getSupportedTypeNames(),
                               sourcePage);

        JScrollPane scrollPane = new JScrollPane(sourcePanel);
        scrollPane.setBorder(BorderFactory.createTitledBorder(getString("source")));
        add(scrollPane, "1,3");

        validate();
        }

    @Override
    protected void renderingPage() {

        // Loading is deferred to the first rendering and then suppressed, so coming back to this
        // page keeps the user's edits instead of reloading the stored relationship.
        if (bNeedInit) {
            setInitialData();
            bNeedInit = false;
        }
    }

    protected void setInitialData()
        {
        Map dataMap = getWizardDataMap();

        // Expects the wizard to have stored a GenericRelationship under RELATIONSHIP before this
        // page is rendered.
        GenericRelationship rel = (GenericRelationship) dataMap.get(RELATIONSHIP);

        String strSemantic = rel.getSemantic();

        if ( null != strSemantic)
            {
            // Starts at 1 to skip the placeholder. If no wrapper name equals the stored semantic,
            // the current selection is left unchanged.
            for ( int iIndex = 1; iIndex < cbType.getItemCount(); ++ iIndex )
                {
                Object obj = cbType.getItemAt(iIndex);

                if ( ( obj instanceof SemanticWrapper ) &&
                     ( ((SemanticWrapper)obj).getName().equals(strSemantic) ) )
                    {
                    cbType.setSelectedIndex(iIndex);
                    break;
                    }
                }
            }
        else  cbType.setSelectedIndex(0);        // Pick One

        Entity source = rel.getSource();

        if ( null != source)
            {
            sourcePanel.setEntity(source);

            // Seeds SOURCE with the relationship's original source, so the first Next can tell
            // whether the user picked an entity of another class.
            putWizardData(SOURCE,source);
            }

        revalidate();

        repaint();
        }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        //
        // Ensure that all visible settings are valid.
        //

        String strValMsg = validateContents(null, null);

        //
        // If visible settings are valid, store them as wizard settings.
        //

        if (null == strValMsg) {
            // The type is saved only when validation passes, but the source below is saved even
            // when the page stays open.
            putWizardData("rel_type",cbType.getSelectedItem());
        }
        Entity source = sourcePanel.getEntity();

        if ( null != source) {
            Entity prevSource = (Entity) getWizardData(SOURCE);

            // if source is changing types, reset the query criteria
            if ( null != prevSource )
            {
                // Example: replacing a source of one class with an entity of a different class
                // sets MATCH_SELECT to a new empty AndExpr, discarding the old criteria. Picking
                // another entity of the same class keeps them.
                if (prevSource.getClassName().equals(source.getClassName()) == false) {
                    putWizardData(MATCH_SELECT, new AndExpr());
                }
            }

        putWizardData(SOURCE, source);

        }

        return (null == strValMsg)? WizardPanelNavResult.PROCEED : WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    protected String validateContents(Component component, Object o)
        {
        // Index 0 is the PICK_ONE placeholder, so it means no type was chosen; both arguments are
        // ignored.
        if (0==cbType.getSelectedIndex())
            return getString("rel_type_req");

        return null;
        }
    }
