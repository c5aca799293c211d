/*
 * Modal dialog that edits an advanced collection's filter criteria and its update period. The
 * constructor parses the incoming search XML into the filter widget and shows the period, which is
 * kept in minutes, as whole hours in a spinner. OK turns the widget's filter back into XML and the
 * hours back into minutes, and the same parse context is used in both directions. After the dialog
 * closes, callers read getSearchXML, getUpdatePeriod and cancelled.
 */
package com.rendato.spectrum.app.topo.client.collections;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.xml.UnicodeXMLOutputter;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Dialog to edit criteria for advanced collections.
 */
public class AdvancedCollectionDialog extends DDialog implements ActionListener {
    private static final long serialVersionUID = 1L;

    private static final int BORDER = 10;
    private static final int VERTICAL_GAP = 10;

    /*******************************************************************************************************************
     * Instance members.
     */
    private JButton okBtn;
    private JButton cancelBtn;
    private JSpinner hoursSp;
    private AttributeFilterInputWidget attrFilterPanel;
    private AttributeFilterParserContext parseContext = new AttributeFilterParserContext();
    /**
     * Update period in minutes; the spinner works in hours, so it is converted on the way in and
     * on the way out.
     */
    private Number updatePeriod;
    private String searchXML;
    private boolean wasCancelled = false;

    /*******************************************************************************************************************
     * Private class members.
     */

    private static final double[][] SIZES = {
            { BORDER, TableLayout.FILL, BORDER }, // Columns
            { BORDER, TableLayout.FILL, VERTICAL_GAP, TableLayout.PREFERRED, VERTICAL_GAP, TableLayout.PREFERRED, BORDER }
    }; // Rows

    /*******************************************************************************************************************
     * Methods.
     */

    public AdvancedCollectionDialog(Component parentComponent, Number updatePeriod, String searchXML, ApplicationContext appContext) {
        // With no parent component the dialog has no owner frame; the final true makes it modal.
        super(parentComponent != null ? JOptionPane.getFrameForComponent(parentComponent) : null,
                ResourceManager.getString(AdvancedCollectionDialog.class, "title", null), true);
        this.updatePeriod = updatePeriod;
        this.searchXML = searchXML;
        // SIZES lays out one fill column between borders, and rows for the criteria (stretching),
        // the update period and the buttons, separated by gaps.
        getContentPane().setLayout(new TableLayout(SIZES));

        try {
            attrFilterPanel = new AttributeFilterInputWidget(appContext, false);
            // A null or empty string leaves the widget with no filter node, so the user starts
            // from a blank filter.
            if (searchXML != null && searchXML.length() > 0) {
                // The parse context kept in parseContext is reused by makeSearchXML when writing
                // the filter back to XML.
                AttributeFilterParser attrParser = new AttributeFilterParser(searchXML, parseContext);
                attrFilterPanel.setFilterNode(attrParser.getRootNode());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            wasCancelled = true;
            pack();
            setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
            return;
        }

        // Put the filter widget in a border
        JPanel criteriaPanel = new JPanel();
        TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                ResourceManager.getString(AdvancedCollectionDialog.class, "criteriaTitle", null));
        criteriaPanel.setBorder(new CompoundBorder(titledBorder, new EmptyBorder(5, 5, 5, 5)));
        criteriaPanel.setLayout(new BorderLayout());

        // Add criteria panel to table layout
        criteriaPanel.add(attrFilterPanel);
        // Column 1, row 1 is the fill cell of SIZES, so the criteria panel takes any extra space
        // when the dialog is resized.
        getContentPane().add(criteriaPanel, "1, 1");

        // Update period
        Box updatePeriodBox = Box.createHorizontalBox();
        updatePeriodBox.add(new JLabel(ResourceManager.getString(AdvancedCollectionDialog.class, "update", null)));
        updatePeriodBox.add(Box.createRigidArea(new Dimension(5, 0))); // spacer

        // From here on, updatePeriod is the constructor parameter, which shadows the field. The
        // defaulting and clamping below only set the spinner's starting value; the field keeps the
        // value passed in until OK is pressed.
        if (updatePeriod == null) {
            updatePeriod = new Integer(CustomCollection.DEFAULT_UPDATE_PERIOD); // default period = 1 day = 60m*24h = 1440m
        }

        final int MAX_PERIOD = 9999;
        // Clamp so the starting hours fit the spinner maximum: for example, 700000 minutes gives
        // 11666 hours, which is above 9999, so the value becomes 599940 minutes, or 9999 hours.
        if (updatePeriod.intValue() / 60 > MAX_PERIOD) {
            updatePeriod = new Integer(MAX_PERIOD * 60);
        }

        // Range 0 to 9999 hours in steps of 1. Integer division drops leftover minutes, so 90
        // minutes shows as 1 hour.
        hoursSp = new JSpinner(new SpinnerNumberModel(updatePeriod.intValue() / 60, 0, MAX_PERIOD, 1));

        Dimension d = hoursSp.getPreferredSize();
        //adjust the size: the look and feel may vary and change the size
        Dimension spDim = new Dimension(60, (int) d.getHeight());
        // Minimum, preferred and maximum are all set to the same size so the horizontal Box cannot
        // stretch or shrink the spinner.
        hoursSp.setPreferredSize(spDim);
        hoursSp.setMinimumSize(spDim);
        hoursSp.setMaximumSize(spDim);
        updatePeriodBox.add(hoursSp);
        updatePeriodBox.add(Box.createRigidArea(new Dimension(5, 0))); // spacer
        updatePeriodBox.add(new JLabel(ResourceManager.getString(AdvancedCollectionDialog.class, "hours", null)));

        getContentPane().add(updatePeriodBox, "1, 3");

        // Bottom buttons
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        okBtn = new JButton(StandardLabels.OK);
        okBtn.addActionListener(this);
        cancelBtn = new JButton(StandardLabels.CANCEL);
        cancelBtn.addActionListener(this);
        btnPanel.add(okBtn);
        btnPanel.add(cancelBtn);
        getContentPane().add(btnPanel, "1, 5");

        // pack to fit stuff
        setResizable(true);
        pack();

        // center on the parent frame
        setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
    }

    /**
     * Returns null when the widget has no filter node. An IllegalArgumentException from here is
     * caught in actionPerformed.
     */
    protected String makeSearchXML() throws IllegalArgumentException {
        String xmlString = null;

        AttributeFilterNode node = attrFilterPanel.getFilterNode();

        if (node != null) {
            Element filterElem = node.toXML(parseContext);

            // Get the XML string...
            XMLOutputter outputter = new UnicodeXMLOutputter("", false);
            xmlString = outputter.outputString(filterElem);
        }

        return xmlString;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okBtn) {
            try {
                // searchXML is assigned only if makeSearchXML returns normally, so a failure
                // leaves both fields untouched and the dialog open.
                searchXML = makeSearchXML();
            }
            catch (IllegalArgumentException iae) {
                //return without setting members
                return;
            }
            // Hours back to minutes: a spinner value of 24 is stored as 1440.
            updatePeriod = (Number) hoursSp.getValue();
            if (updatePeriod != null) {
                updatePeriod = new Integer(updatePeriod.intValue() * 60);
            }
            Disposer.dispose(this);
        }
        else if (e.getSource() == cancelBtn) {
            // The fields are left unchanged, so callers must test cancelled() rather than rely on
            // getSearchXML or getUpdatePeriod.
            wasCancelled = true;
            Disposer.dispose(this);
        }
    }

    public String getSearchXML() {
        return searchXML;
    }

    public Number getUpdatePeriod() {
        return updatePeriod;
    }

    /**
     * True after the Cancel button, or when the criteria could not be loaded during construction.
     * Otherwise, closing the window any other way leaves it false.
     */
    public boolean cancelled() {
        return wasCancelled;
    }
}
