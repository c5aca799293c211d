/*
 * Lays out two JDateTimeWidgets as a titled start/end range, with a checkbox that switches the end
 * time on or off. The constructor ticks the checkbox when a positive end time is given and matches
 * both label widths so the date fields line up. itemStateChanged then keeps the end widget's
 * enabled state in step with the checkbox, and getEndTime reports 0 whenever the checkbox is
 * clear.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JDateTimeRange extends JPanel implements ItemListener {

    private static final long   serialVersionUID = 1L;
    private static String       packageName     = JDateTimeRange.class.getName() + ".";
    /**
     * Two arrays of three sizes each, handed to TableLayout; the components below are placed by
     * the cell strings "2,0", "0,2" and "2,2".
     */
    private static final double[][] SIZES = {{-2.0, 5, -2.0}, {-2.0, 10, -2.0}};

    private JDateTimeWidget startTimeW;
    private JDateTimeWidget endTimeW;
    private JCheckBox       enableEndTime;
    
    public JDateTimeRange(long startTime, long endTime) {
        this(startTime, endTime, null);
    }
    
    public JDateTimeRange(long startTime, long endTime, DateFormat dateFormat) {
        setLayout(new TableLayout(SIZES));
        
        enableEndTime = new JCheckBox("");
        // Registered before the initial selection below, so setSelected(true) already reaches
        // itemStateChanged.
        enableEndTime.addItemListener(this);
        
        TitledBorder title;
        
        title = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), ResourceManager.getString(packageName + "range", null));
        setBorder(new CompoundBorder(title, new EmptyBorder(5, 5, 5, 5)));
        
        // Start Time
        startTimeW = new JDateTimeWidget(startTime, ResourceManager.getString(packageName + "start", null), dateFormat);
        add(startTimeW, "2,0");

        // End Time
        endTimeW = new JDateTimeWidget(endTime, ResourceManager.getString(packageName + "end", null), dateFormat);
        add(enableEndTime, "0,2");
        add(endTimeW, "2,2");
        
        if (endTime > 0) {
            enableEndTime.setSelected(true);
        } else {
            // A new checkbox starts unselected, so setSelected(false) fires no item event and the
            // end widget has to be disabled here directly. The widget itself has already replaced
            // the non-positive end time with the current time.
            enableEndTime.setSelected(false);
            endTimeW.setEnabled(false);
        }
        
        int stWidth = startTimeW.getLabelWidth();
        int etWidth = endTimeW.getLabelWidth();
        
        // Both labels are widened to the longer one; equal widths are left as they are.
        if (stWidth > etWidth) {
            endTimeW.setLabelWidth(stWidth);
        }
        
        if (etWidth > stWidth) {
            startTimeW.setLabelWidth(etWidth);
        }
    }
    
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == enableEndTime) {
            endTimeW.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        }
    }
    
    public long getStartTime() {
        return (startTimeW.getTime());
    }
    
    public long getEndTime() {
        // if the End time is selected, then return the time, otherwise return 0
        return (enableEndTime.isSelected() ? endTimeW.getTime() : 0);
    }

    public void setEnabled(boolean enabled) {
        startTimeW.setEnabled(enabled);
        // Enabling the range restores the end widget only when its checkbox is ticked; disabling
        // turns all three parts off.
        endTimeW.setEnabled(enabled ? enableEndTime.isSelected() : enabled);
        enableEndTime.setEnabled(enabled);
    }
}
