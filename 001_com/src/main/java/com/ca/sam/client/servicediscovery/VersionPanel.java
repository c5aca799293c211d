/*
 * Shows four read-only facts from a RulesVersionInfo (tenant, revision, date of change and user of
 * change) as bold captions beside borderless text fields, with optional header text above and
 * footer text below. The constructor lays out every component, so setInfo, setHeader and setFooter
 * can be called at any time after construction. setInfo fills the fields and re-validates the
 * panel.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Table that shows the RulesVersionInfo.
 */
public class VersionPanel extends JCommonPanel {
	private static final long serialVersionUID = 320L;

    /**
     * Gap in pixels, used for every spacer column and row of SIZES, so captions sit in column 1
     * and fields in column 3, on rows 1, 3, 5 and 7.
     */
    private static final int BORDER = 10;

    // -2.0 is the preferred size, -1.0 fills the remaining space
    private static final double[][] SIZES = { { BORDER, -2.0, BORDER, -1.0, BORDER },         // horizontal
    	  { BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, BORDER } };

    private JLabel       header;
    private JLabel       footer;

    private JTextField   tenant, revision, dateOfChange, userOfChange; // read-only text fields.
    
    /**
     * Constructor
     */
    public VersionPanel() { 
        buildUI();
    }
    
    /**
     * Initialize UI.
     */
    private void buildUI() {
    	setLayout( new BorderLayout() );

        JPanel panel = new JPanel( new TableLayout( SIZES ) );

        header = new JLabel();
        footer = new JLabel();
        add( header, BorderLayout.NORTH );
        add( panel, BorderLayout.CENTER );
        add( footer, BorderLayout.SOUTH );
        
        // One empty border is shared by all four fields, so they read as plain text rather than as
        // input boxes.
        Border empty = BorderFactory.createEmptyBorder();

        /* Create the components for a property field
        */
        JLabel lbl = new JCommonLabel( "" );
        // This unlabeled label exists only to borrow the default font; its bold variant is reused
        // for all four captions.
        Font bold = lbl.getFont().deriveFont( Font.BOLD );

        lbl = new JCommonLabel( getString( "tenant" ) );
        lbl.setFont( bold );        
        tenant = new JTextField();
        tenant.setEditable( false );
        tenant.setBorder(empty);
        // Constraints are "column,row" into SIZES. Column 1 is the preferred-width caption column,
        // and column 3 is the field column that takes the remaining width.
        panel.add( lbl, "1,1" );
        panel.add( tenant, "3,1" );

        lbl = new JCommonLabel( getString( "rev" ) );
        lbl.setFont( bold );
        revision = new JTextField();
        revision.setEditable( false );
        revision.setBorder(empty);
        panel.add( lbl, "1,3" );
        panel.add( revision, "3,3" );

        lbl = new JCommonLabel( getString( "date" ) );
        lbl.setFont( bold );
        dateOfChange = new JTextField();
        dateOfChange.setEditable( false );
        dateOfChange.setBorder(empty);
        panel.add( lbl, "1,5" );
        panel.add( dateOfChange, "3,5" );

        lbl = new JCommonLabel( getString( "user" ) );
        lbl.setFont( bold );
        userOfChange = new JTextField();
        userOfChange.setEditable( false );
        userOfChange.setBorder(empty);
        panel.add( lbl, "1,7" );
        panel.add( userOfChange, "3,7" );
    }

    /**
     * Return the string for this key.
     * getClass is used so that the resources of the runtime class are looked up.
     */
    public String getString( String tag ) {
    	return ResourceManager.getString( getClass(), tag );
    }

    /**
     * Render RulesVersionInfo into a string, and put it into the table.
     */
    public void setInfo( RulesVersionInfo verInfo ) {
        // The date of change is read as milliseconds since the epoch and must not be null.
        // SimpleDateFormat with no pattern uses the default pattern of the default locale.
        Date   date    = new Date( verInfo.getDateOfChange().longValue() );
        DateFormat fmt = new SimpleDateFormat();
        String strDate = fmt.format( date );

        tenant.setText( String.valueOf(verInfo.getTenant()) );
        revision.setText( String.valueOf(verInfo.getRevision()) );
        dateOfChange.setText( String.valueOf(strDate) );
        userOfChange.setText( String.valueOf(verInfo.getUserOfChange()) );
        // Re-lays out the panel, because the new texts can change the preferred sizes of the
        // fields.
        validate();
    }

    /**
     * Set the header text
     */
    public void setHeader( String text ) {
    	header.setText( text );
    }

    /**
     * Set the footer text
     */
    public void setFooter( String text ) {
    	footer.setText( text );
    }
}
