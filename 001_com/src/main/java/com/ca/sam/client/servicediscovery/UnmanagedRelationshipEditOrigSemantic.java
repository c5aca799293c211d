/*
 * Builds the wizard page where the user edits an unmanaged relationship's name, reverse flag, type
 * and discovered relationship types. The constructor lays out every widget. On first rendering,
 * setInitialData fills them from the relationship stored under "auto_rel" in the wizard data and
 * reads the existing names under "policy_names". validateContents checks the name and requires at
 * least one selected type; it runs on every change to the selected list and again in allowNext.
 * allowNext writes name, type, selected types and reverse flag into the wizard data only when that
 * check passes.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Wizard page for the unmanaged relationship name, type and discovered relationship types.
 */
public class UnmanagedRelationshipEditOrigSemantic extends WizardPage implements UnmanagedRelationshipWizardNames, ListDataListener {
    /**
     * The serialization id.
     */
    private static final long serialVersionUID = 320;


    /**
     * Reads the step description from this class's resource bundle under the tag "descr".
     */
    public static String getDescription() {
        return getString("descr");
    }

    private static String getString(String tag)
    {
        return ResourceManager.getString(UnmanagedRelationshipEditOrigSemantic.class, tag);
    }


    private static final int BORDER = 10;
    /**
     * Combo entry that initUI inserts at index 0; setInitialData selects it when the relationship
     * has no name or no semantic.
     */
    public static SemanticWrapper SAME_AS_DISCOVERED = new SemanticWrapper("SOI_SD_INTERNAL_SAME_AS_ORIGIN",
                                                                           getString("same_as_dscvred"));

    /**
     * renderingPage clears this after the first fill, so later renderings keep what the user has
     * already changed.
     */
    private boolean bNeedInit = true;

    /**
     * Names of existing relationships; validateContents looks a name up in upper case, so the set
     * must hold upper-case entries to match.
     */
    private Set<String> policyNamesList;
    /**
     * Name the relationship had when the page was filled, or empty for an unnamed one; a typed
     * name equal to it ignoring case skips the duplicate check, so an edited relationship can keep
     * its own name.
     */
    private String origNameTF = "";

    private JLeftRightList showHideOriginalSemantics;
    private SortedListModel availSemanticList;
    private SortedListModel selectedSemanticList;
    private JTextField nameTF;

    private JComboBox cbType;
    private JCheckBox cbReverseRelationship;

    /**
     * One row holding the hint label in column 0, with a fixed gap and a filling column after it.
     */
    private static final double[][] CB_HINTS = {
        { TableLayout.PREFERRED, BORDER, TableLayout.FILL}   // The column sizes.
        , { TableLayout.PREFERRED }   // The row sizes.
    };

    /**
     * Border cells surround two content cells: "1,1" holds the name panel at preferred height and
     * "1,3" holds the type list, which takes the remaining height.
     */
    private static final double[][] SIZES = {
        { BORDER, TableLayout.FILL, BORDER }   // The column sizes.
        , { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.FILL, BORDER }   // The row sizes.
    };

    /**
     * Labels go in column 1 and fields in column 3; rows 0, 2, 4 and 6 hold the name, reverse
     * checkbox, type combo and hints, with gaps between them.
     */
    private static final double[][] NAME_SIZES = {
        { BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER }   // The column sizes.
        , { TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED, BORDER, TableLayout.PREFERRED}   // The row sizes.
     };

    private static final int SCROLLERSIZEWIDTH = 150;

    public UnmanagedRelationshipEditOrigSemantic() {
        initUI();
    }



    protected void initUI() {
        setLayout( new TableLayout( SIZES ) );

        JPanel namePanel = new JPanel( new TableLayout( NAME_SIZES ) );

        // Populate the name text field
        JLabel nameLbl = new JLabel( getString("rel_name") + " *" );
        Font boldFont = nameLbl.getFont().deriveFont(Font.BOLD);
        nameLbl.setFont(boldFont);
        namePanel.add( nameLbl, "1,0" );
        nameTF = new JTextField(30);
        nameTF.setName( POLICY_NAME );
        namePanel.add( nameTF, "3,0" );

        cbReverseRelationship = new JCheckBox(getString("rel_reverse"));
        namePanel.add(cbReverseRelationship,"3,2");

        // Populate the type combo
        nameLbl = new JLabel( getString("rel_type") + " *" );
        nameLbl.setFont(boldFont);
        namePanel.add( nameLbl, "1,4" );
        // The combo starts with every semantic, then SAME_AS_DISCOVERED is put in front of them.
        cbType = new JComboBox<>( SemanticWrapper.getSemantics( true ) );
        cbType.insertItemAt(SAME_AS_DISCOVERED,0);
        cbType.setName("rel_type");
        namePanel.add( cbType, "3,4" );

        // Hint text below the type combo
        JPanel cbPanel = new JPanel( new TableLayout( CB_HINTS ) );
        JHTMLLabel hints = new JHTMLLabel(getString("helpLabel"));
        cbPanel.add( hints, "0,0" );
        namePanel.add(cbPanel, "3,6");

        add( namePanel, "1,1" );  // add to the layout

        //===============================
        //
        // Create the semantic list
        //
        //===============================

        availSemanticList = new SortedListModel();
        selectedSemanticList = new SortedListModel();
        // The available side starts with every semantic name; setInitialData moves the
        // relationship's based-on names to the selected side.
        SemanticWrapper[] swList = SemanticWrapper.getSemantics( true );
        for( SemanticWrapper sw : swList ) {
            availSemanticList.addElement( sw.getName() );
        }

        // Create the class type list
        showHideOriginalSemantics = new JLeftRightList( getString("avail"), availSemanticList, getString("sel"),selectedSemanticList );

        // Only the selected list is watched, so moving a type either way re-runs validation
        // through contentsChanged and updates the page's problem message.
        selectedSemanticList.addListDataListener(this);

        // Set the scroller size to 7 rows
        FontMetrics fm = showHideOriginalSemantics.getLeftJList().getFontMetrics( showHideOriginalSemantics.getLeftJList().getFont() );
        // The scroller is seven text lines tall; with a font height of 16 pixels that is 150 by
        // 112.
        Dimension d = new Dimension( SCROLLERSIZEWIDTH, fm.getHeight()*7 );
        showHideOriginalSemantics.setPreferredScrollerSize( d );

        JScrollPane scrollPane = new JScrollPane( showHideOriginalSemantics );
        scrollPane.setBorder( BorderFactory.createTitledBorder( getString("dis_rel") ) );

        add( scrollPane, "1,3" );   // add to the layout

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
        String strSemantic       = rel.getSemantic();
        String policyName        = rel.getName();

        // Set the name and save it to compare uniqueness
        if (null != policyName && false == policyName.isEmpty())
        {
            nameTF.setText( policyName.trim() );
            origNameTF = policyName.trim();
        }

        Set<String> origBOSSet = rel.getBasedOnSemantic();
        if (origBOSSet != null)
        {
            for (String bos: origBOSSet)
            {
                // Each based-on name is removed from the available side as it is added to the
                // selected side, so it does not show on both lists.
                availSemanticList.removeElement(bos);
                selectedSemanticList.addElement(bos);
            }
        }

        // Set semantic type
        if (null != policyName && false == policyName.isEmpty())
        {
            if (null != strSemantic)
            {
                // Matches combo items by name against the stored semantic; when none matches, the
                // combo keeps its current selection.
                for (int iIndex = 0; iIndex < cbType.getItemCount(); ++iIndex)
                {
                    Object obj = cbType.getItemAt(iIndex);
                    if (obj instanceof SemanticWrapper)
                    {
                        if (((SemanticWrapper) obj).getName().equals(strSemantic))
                        {
                            cbType.setSelectedIndex(iIndex);
                            break;
                        }
                    }
                }
            }
            else
            {
                cbType.setSelectedIndex(0);
            }
        }
        else
        {
            // A relationship without a name starts on SAME_AS_DISCOVERED at index 0.
            cbType.setSelectedIndex(0);
        }

        // Set reverse relationship
        cbReverseRelationship.setSelected(rel.isReversed());

        // Save off the current name list
        policyNamesList = (Set<String>)dataMap.get("policy_names");

        // A missing name set is replaced by an empty one, so the duplicate check finds nothing.
        if( policyNamesList == null ) {
            policyNamesList = new HashSet<String>();
        }

        revalidate();
        repaint();
    }  // setInitialData



    /**
     * Wizard data changes only when validation passes. SEMANTIC holds the SemanticWrapper object
     * itself, not its name, and REL_REVERSE holds a boxed Boolean.
     */
    public WizardPanelNavResult allowNext( String stepName, Map settings, Wizard wizard ) {
        String strValMsg = validateContents( null, null );

        if( null == strValMsg ) {
            putWizardData( POLICY_NAME, nameTF.getText().trim() );
            putWizardData( SEMANTIC, cbType.getSelectedItem());
            putWizardData( REL_LIST, getSelectedSemanticList() );
            putWizardData( REL_REVERSE,cbReverseRelationship.isSelected());
        }

        return null == strValMsg ?  WizardPanelNavResult.PROCEED  :
                                    WizardPanelNavResult.REMAIN_ON_PAGE;
    }  // allowNext



    /**
     * Copies the selected model into a new set of strings, so the result has no order and repeated
     * entries collapse into one.
     */
    public Set<String> getSelectedSemanticList()
    {
        Set<String> ssl = new HashSet<String>();
        for( int i = 0; i < selectedSemanticList.size(); i++ )
             ssl.add( selectedSemanticList.get( i ).toString() );

        return ssl;
    }



    /**
     * Returns the message of the first failed check, or null when all pass. Checks run in this
     * order: empty name, more than 256 characters, duplicate name, no selected type. For example,
     * "  Foo " trims to "Foo"; if the original name was not "foo" in any case and the name set
     * contains "FOO", the duplicate message is returned.
     */
    protected String validateContents( Component component, Object o) {
        String trimmedName = null == nameTF.getText() ? "" : nameTF.getText().trim();

        if( trimmedName.length() < 1 ) {
            return getString("rel_name_req");
        } else if( trimmedName.length() > 256 ) {
            return ResourceManager
                    .formatString( UnmanagedRelationshipEditOrigSemantic.class, "rel_name_too_long", new Object[]{ 256 } ); // NON-NLS
        } else if( false == trimmedName.equalsIgnoreCase( origNameTF )        &&
                   null                                    != policyNamesList &&
                   policyNamesList.contains( trimmedName.toUpperCase() )
                ) {
            return getString("rel_name_dup");
        } else if( selectedSemanticList.size() < 1 ) {
            return getString("dis_type_req");
        }

        return null;
    }



    /**
     * A null result from validateContents clears the problem message.
     */
    public void contentsChanged(ListDataEvent e)
    {
        setProblem( validateContents(null,null));
    }



    /**
     * Forwards to contentsChanged, so an added type re-runs validation.
     */
    public void intervalAdded(ListDataEvent e)
    {
        contentsChanged(e);
    }



    /**
     * Forwards to contentsChanged, so removing the last selected type brings back the
     * "dis_type_req" message.
     */
    public void intervalRemoved(ListDataEvent e)
    {
        contentsChanged(e);
    }
}
