package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.util.log.DebugLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Creates a panel for selecting what type of relationships to show.
 **/
public class RelationshipPanel extends JPanel implements ItemListener
{
    private static final long serialVersionUID = 1L;

    /** Relationship names */
    private static final String[] names = { "Aggregate", "Bound", "Depends", "Pred/Succ", "Required" };
    /** Relationship colors respectively */
    private static final Color[] colors = { Color.blue, Color.pink, Color.green, Color.orange, Color.red };

    /** Label and action command of the checkbox for all relationships */
    private static final String SHOWALL = "Show All";

    /** Label of the column of radio buttons */
    private static final String SELECTDRAW = "Select to Draw";

    /**
     * Index 0 holds the "Show All" box and index x + 1 holds the box for names[x], so the array is
     * one longer than names. The names and colors arrays are read by the same index, so they must
     * keep the same length and order.
     */
    private JCheckBox[] checkBoxes = new JCheckBox[names.length + 1];
    /**
     * A single group means at most one relationship is selected to draw at a time.
     */
    ButtonGroup         radioGroup = new ButtonGroup();

    /**
     * Row 0 holds the two headings and row 1 holds the "Show All" box. Relationship x sits in row
     * x + 2, with its checkbox, colored line and radio button in columns 0 to 2.
     */
    RelationshipPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Create and set the layout for this Panel
        setLayout( new GridBagLayout() );
        // Falls back to white when the color map has no entry for this key.
        Color bgColor = ColorMap.getColor( "light_background_color" );
        if ( bgColor == null )
        {
            bgColor = Color.white;
        }
        setBackground( bgColor );
        setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        Font font = new Font( "Tahoma", Font.PLAIN, 11 );

        gbc.weightx = 0.0;
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        add( new JLabel( SHOWALL ), gbc );

        gbc.weightx = 0.0;
        gbc.gridy = 0;
        gbc.gridx = 2;
        gbc.fill = GridBagConstraints.BOTH;
        add( new JLabel( SELECTDRAW ), gbc );

        for ( int x = 0; x < names.length; x++ )
        {
            // Create the Button
            JRadioButton radioButton = new JRadioButton( names[x] );
            radioButton.setActionCommand( names[x] );
            radioButton.setFont( font );
            radioButton.setBackground( bgColor );
            radioGroup.add( radioButton );
            radioButton.addItemListener( this );
            radioButton.setRolloverEnabled( false );
            // Create the CheckBox
            checkBoxes[x + 1] = new JCheckBox();
            checkBoxes[x + 1].setBackground( bgColor );
            checkBoxes[x + 1].setActionCommand( names[x] );
            checkBoxes[x + 1].addItemListener( this );

            // Layout
            gbc.weightx = 0.0;
            gbc.gridy = x + 2;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.BOTH;
            add( checkBoxes[x + 1], gbc );
            // Only the line column takes most of the extra width. Radio buttons get half as much
            // and checkboxes get none.
            gbc.weightx = 1.0;
            gbc.gridx = 1;
            add( new RelLine( colors[x], radioButton ), gbc );
            gbc.weightx = 0.5;
            gbc.gridx = 2;
            add( radioButton, gbc );
        }

        // Create the "All" checkbox
        checkBoxes[0] = new JCheckBox();
        checkBoxes[0].setActionCommand( SHOWALL );
        checkBoxes[0].addItemListener( this );

        // Layout
        gbc.weightx = 0.0;
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        // Set last so it applies only to the "Show All" box, which then spans all columns of its
        // row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add( checkBoxes[0], gbc );
    }


    /**
     * Internal class to draw the colored line.
     */
    class RelLine extends JComponent
    {
        private static final long serialVersionUID = 1L;
        /** The thickness of the line */
        private static final float THICKNESS  = 0.4f;

        /**是否凸出来？ */
        private boolean            raised     = true;

        /** The relationship line color */
        private Color              color;

        /**
         * Create a new Line with the Relationship color
         * @param color The relationship line color
         * @param radioButton The RadioButton related to the line
         */
        RelLine( Color color, JRadioButton radioButton )
        {
            this.color = color;

            // Establish the mouse listener so that a
            // click on the line will actually click
            // the RadioButton
            addMouseListener( new LineListener( this, radioButton ) );
        }

        /**
         * Paint the Line.
         */
        @Override
        protected void paintComponent( Graphics g )
        {
            g.setColor( color );
            // The bar is 40% of the height and centered vertically. For example, a height of 20
            // gives a bar 8 high starting at y 6.
            g.fill3DRect( 0, getHeight() / 2 - ( int ) ( getHeight() * THICKNESS / 2.0f ), getWidth(),
                (int)(getHeight() * THICKNESS), raised );
        }

        /** 
         * Set if the line appears raised or not */
        protected void setRaised( boolean raised )
        {
            this.raised = raised;
        }
    }


    /**
     * Lets a click on a line select its radio button, and shows the line as pressed while the
     * mouse button is held.
     */
    class LineListener extends MouseAdapter
    {
        /** The RelLine to monitor */
        private RelLine     line = null;
        /** The RadioButton related to the line */
        private JRadioButton radioButton = null;

        LineListener( RelLine line, JRadioButton radioButton )
        {
            this.line = line;
            this.radioButton = radioButton;
        }

        @Override
        public void mousePressed( MouseEvent e )
        {
            line.setRaised( false );
            line.repaint();
            Point p = e.getPoint();
            // Selecting the radio button fires its item event, so this reaches itemStateChanged
            // just like a direct click.
            if ( line.contains( p.x, p.y ))
            {
                radioButton.setSelected( true );
            }
        }

        @Override
        public void mouseReleased( MouseEvent e )
        {
            // Restores the raised look wherever the mouse is released.
            line.setRaised( true );
            line.repaint();
        }

        @Override
        public void mouseEntered( MouseEvent e ){}
        @Override
        public void mouseExited( MouseEvent e ){}
    }




    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        // Depending on who produced this event do
        // one of the following tasks after getting
        // the ActionCommand.
        if ( e.getSource() instanceof JRadioButton )
        {
            // Deselecting the previous button also fires an event, so only the newly selected
            // button is logged.
            if ( ( ( JRadioButton ) e.getSource() ).isSelected() )
            {
                DebugLog.log( "Selected = " + ( ( JRadioButton ) e.getSource() ).getActionCommand() );
            }
        }
        else if ( e.getSource() instanceof JCheckBox )
        {
            JCheckBox cb = ( JCheckBox ) e.getSource();
            if ( cb.getActionCommand().equals( SHOWALL ))
            {
                // If the user selected the "All" checkbox then set
                // the rest of the checkboxes to the same state.
                for ( JCheckBox checkBox : checkBoxes )
                {
                    // Changing the other boxes fires their own item events, which take the else
                    // branch below. Setting a box to the state it already has fires nothing, so
                    // index 0, the "Show All" box itself, does not recurse.
                    checkBox.setSelected( cb.isSelected() );
                }
            }
            else
            {
                // Just print out what we find.
                DebugLog.log( "Show: " );
                for ( JCheckBox checkBox : checkBoxes )
                {
                    if ( checkBox.isSelected() )
                    {
                        DebugLog.log( " " + checkBox.getActionCommand() );
                    }
                }
            }
        }
    }

    /* Used for debugging... */
    public static void main( String[] args )
    {
        // Create the Window/Frame
        JFrame frame = new JFrame( "Relationships Panel" );
        // Now create the panel
        RelationshipPanel relPanel = new RelationshipPanel();
        // add it to the frame
        frame.getContentPane().add( relPanel );
        // Set the close operation for the frame.
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        // Set the bounds of the frame
        frame.setBounds( 100, 100, 200, 200 );
        // show the frame.
        frame.setVisible( true );
    }
}
