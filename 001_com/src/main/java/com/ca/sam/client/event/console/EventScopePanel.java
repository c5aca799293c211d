/*
 * Shows two scope controls in a titled panel: a source button and a time-range button, each next
 * to a read-only text field. The source button opens `EventScopeSourceDialog` with this panel. The
 * time button opens a `TimeFilterDialog` and copies any changed range into the held
 * `TimeRangeHolder`. The selected connectors, the raw-source flag with its connector type, and the
 * time range stay in fields that callers read through the getters. `updateScope` puts both fields
 * back to "*" and an empty time range.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonTextField;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.util.TimeFilterDialog;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;

/**
 * Panel to hold the event scope selection widgets, that is: 
 * the source field, time selection field, and activator buttons
 * that open the fields selection screen.
 *
 */
public class EventScopePanel
    extends JPanel
{
    private final int FIELD_LENGTH = 26;
    private final double PADDING_SPACE = 2.0f;
    private final double SEPARATOR_SPACE = 10.0f;
    
    /**
     * Connectors currently shown in the source field; this reference is replaced by
     * `updateSourceField`, so callers should not keep an old copy.
     */
    private ArrayList<EventConnectorRecord> connList = new ArrayList<EventConnectorRecord>(3);
    
    /**
     * Column widths, then row heights: column 0 is a 15-pixel margin, and the button and field
     * pairs sit in columns 1 and 3 and columns 5 and 7; row 0 has zero height, so the widgets sit
     * in row 1, which fills the height.
     */
    final double[][] SIZES = {
        { 15.0, TableLayout.PREFERRED, PADDING_SPACE, TableLayout.FILL,
	  SEPARATOR_SPACE,
            TableLayout.PREFERRED, PADDING_SPACE, TableLayout.FILL, PADDING_SPACE },
        { 0.0f, TableLayout.FILL }
    };
    
    private final JCommonButton sourceButton;
    private final JCommonTextField sourceField;
    private final JCommonButton timeButton;
    private final JCommonTextField timeField;
    
    private TimeRangeHolder timeRangeHolder = new TimeRangeHolder();
    
    private String allTT;

    private boolean rawEvents = false;
    private String conntype = "";

    private final ApplicationContext context;

    public EventScopePanel(ApplicationContext context) {
        this.context = context;
        
        TableLayout tl = new TableLayout(SIZES);
        setLayout(tl);
        
        String s = ResourceManager.getString(getClass(), "Source");
        int mnemonic = ResourceManager.getHotKey(getClass(), "Source");
        String tt = ResourceManager.getString(getClass(), "SourceTT");
        allTT = ResourceManager.getString(getClass(), "SourceAllTT");
        sourceButton = new JCommonButton(s);
        sourceButton.setMnemonic(mnemonic);
        sourceButton.setToolTipText(tt);
        sourceButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		handleSourceButton();
	    }
	});
        sourceField = new JCommonTextField(FIELD_LENGTH);
        sourceField.setEditable(false);

        s = ResourceManager.getString(getClass(), "TimeRange");
        mnemonic = ResourceManager.getHotKey(getClass(), "TimeRange");
        tt = ResourceManager.getString(getClass(), "TimeRangeTT");
        timeButton = new JCommonButton(s);
        timeButton.setMnemonic(mnemonic);
        timeButton.setToolTipText(tt);
        timeButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		handleTimeButton();
	    }
	});
        timeField = new JCommonTextField(FIELD_LENGTH);
        timeField.setEditable(false);
        
        add(sourceButton, "1,1");    // column, row
        add(sourceField, "3,1");
        add(timeButton, "5,1");
        add(timeField,"7,1");

        Font f = getFont();
        f = f.deriveFont(java.awt.Font.BOLD);
        String title = ResourceManager.getString(getClass(), "Scope");
        setBorder(BorderFactory.createTitledBorder(null,title,
        TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,f));
        
        // Fills the time field from the holder's initial state at construction.
        updateTimeField(timeRangeHolder);
    }
    
    /**
     * A null or empty list sets the field to "*" with the all-sources tooltip and swaps in a new
     * empty list. Otherwise each label is cut before its first "@", and a label with no "@" makes
     * `substring(0,-1)` throw. Example: conn1@hostA and conn2@hostB show as "conn1,conn2".
     */
    public void updateSources(ArrayList<EventConnectorRecord> conns) {
	if(conns == null || conns.size() == 0) {
	    updateSourceField("", new ArrayList<EventConnectorRecord>(3));
	    return;
	}

        connList.clear();
        
        StringBuffer sb = new StringBuffer();
	String connName;
        Iterator connIt = conns.iterator();
        while(connIt.hasNext()) {
            EventConnectorRecord connRec = (EventConnectorRecord) connIt.next();
	    connName = EventManagementUtil.getUSMConnectorLabel(connRec);
	    connName = connName.substring(0,connName.indexOf("@"));
            sb.append(connName);
            sb.append(",");
	    connList.add(connRec);
        }   
        
	String sources = sb.toString();
	// Drops the trailing comma left by the loop.
	sources = sources.substring(0, sources.lastIndexOf(","));
        sourceField.setText(sources);
        sourceField.setToolTipText(sources);
        // Moves the caret to 0 so a long list shows from its start.
        sourceField.setCaretPosition(0);
    }

    public void setSourceType(boolean flag) {
	rawEvents = flag;
	// Clearing the raw-source flag also clears the connector type, so `getConnType` is empty for
	// non-raw sources.
	if(!rawEvents) conntype = "";
    }

    public boolean isRawSource() { return rawEvents; }
    
    public void selectSource() { sourceButton.doClick(); }

    public void setConnType(String type) { conntype = type; }
    public String getConnType() { return conntype; }

    /**
     * Returns the live list, not a copy, so changes by the caller show up in the panel's state.
     */
    protected ArrayList<EventConnectorRecord> getConnectorRecordList() { 
	return connList; 
    }
    
    protected TimeRangeHolder getTimeRangeHolder() {
        return timeRangeHolder;
    }
    
    /**
     * A non-empty string is shown as given; an empty one shows "*" with the all-sources tooltip.
     */
    protected void updateSourceField(String sourceString, ArrayList<EventConnectorRecord> newConns) {
	// recall custom code, if any, in the source field, reset the listed connectors
        if(sourceString.length() > 0) {
            sourceField.setText(sourceString);
            sourceField.setToolTipText(sourceString);
            sourceField.setCaretPosition(0);
        } else {
            sourceField.setText("*");
            sourceField.setToolTipText(allTT);
        }

        // The old list object is emptied before being replaced, so anyone still holding it from
        // `getConnectorRecordList` sees it become empty; `newConns` itself becomes the panel's
        // list.
        connList.clear();
        connList = newConns;

    }
    
    /**
     * Precedence goes start plus end, then start alone, then last N hours above 0; an end without
     * a start, or nothing set, leaves the field empty.
     */
    private void updateTimeField(TimeRangeHolder holder) {
        StringBuffer sb = new StringBuffer(25);
        
        // Uses a 24-hour `yyyy-MM-dd HH:mm:ss` pattern for the field text, while the dialog is
        // handed `hh:mm:ss a`.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        
        if(holder.timeEnd != null && holder.timeStart != null) {
            sb.append(ResourceManager.formatString(getClass(), "startToEnd",
			new Object[] { df.format(holder.timeStart),df.format(holder.timeEnd) }));
        } else if(holder.timeStart != null) {
            sb.append(df.format(holder.timeStart));
        } else if(holder.timeLast > 0) {
            sb.append(ResourceManager.formatString(getClass(), "lastNHours", 
                new Object[] { Integer.valueOf(holder.timeLast) }));
        }
            
        timeField.setText(sb.toString());
    }
    
    protected void updateTimeRangeField(TimeRangeHolder newHolder) {
        timeRangeHolder = newHolder;
        updateTimeField(timeRangeHolder);
    }
    
    protected String getSourceFieldText() {
	return sourceField.getText();
    }
    
    private void handleSourceButton() {
	EventScopeSourceDialog dialog = new EventScopeSourceDialog(context,this);
        dialog.setVisible(true);
    }
    
    /**
     * The dialog starts from the holder's current start, duration and last-hours values.
     */
    private void handleTimeButton() {
        String dialogTitle = ResourceManager.getString(getClass(), "TimeRangeTitle");
        TimeFilterDialog dialog = 
            new TimeFilterDialog(this, dialogTitle, 
                                 timeRangeHolder.getStart(),
                                 timeRangeHolder.getDuration(),
                                 timeRangeHolder.getLast(),
                                 "hh:mm:ss a");
        dialog.setVisible(true);
        
        // All three values are overwritten together, so choosing one kind of range replaces any
        // earlier one.
        if(dialog.wasFilterChanged()) {
            timeRangeHolder.timeLast = dialog.getNewLastNHours();
            timeRangeHolder.timeStart = dialog.getNewStartDate();
            timeRangeHolder.timeEnd = dialog.getNewEndDate();
        }

        // The field is refreshed even when nothing changed.
        updateTimeField(timeRangeHolder);
    }

    /**
     * The policy record is not read; the scope is reset to all sources, no connectors and a
     * cleared time range.
     */
    protected void updateScope(PolicyRecord policyRecord) {
	updateSourceField("", new ArrayList<EventConnectorRecord>(3));
	timeRangeHolder.reset();
	updateTimeField(timeRangeHolder);
    }
    
    /**
     * Shows the panel alone in a frame; the system look and feel is set after packing, just before
     * the frame is shown.
     */
    public static void main(String[] argList)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, 
        UnsupportedLookAndFeelException
    {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new EventScopePanel(new DefaultApplicationContext("event")));
        frame.setSize(640, 480);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        frame.setVisible(true);
    }
}
