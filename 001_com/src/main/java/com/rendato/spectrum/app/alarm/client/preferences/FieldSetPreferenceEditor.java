/*
 * Builds a one-row panel for editing a field-set list preference, and returns the edited list when
 * asked for the value. getEditorComponent copies the incoming list into newFSL and fills a combo
 * box with its sets. The Edit button runs editFieldSet, which opens a FieldSetDialog, and the
 * delete button removes the selected set. getPreferenceValue marks the combo's selection as the
 * current set and returns newFSL. It relies on getEditorComponent having run first with a
 * FieldSetList.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.alarm.client.group.AlarmFormatter;
import com.rendato.spectrum.app.alarm.client.group.FieldSetList;
import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldSetDialog;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldSetPreferenceEditor implements PreferenceEditor
{
	
	private FieldSetList            newFSL;
	private JComboBox               fieldSetCB;
	private JButton                 deleteBtn;
	private ApplicationContext		context;
	
	
	
    //-------------------------------------------------------------------------
    //  editFieldSet
    //-------------------------------------------------------------------------
    private void editFieldSet()
    {
        try 
        {
        	com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet  fs = (com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
        	Collection  selectedNames = fs.fieldNameList;
        	// The same call with true and with false gives two maps: the full set of columns that
        	// can be picked, and the default columns.
        	Map   columnMap    = AlarmFormatter.getColumnConfigMap(null, context, true);
        	Map   defColumnMap = AlarmFormatter.getColumnConfigMap(null, context, false);
        	
        	// A set with no field names opens in the dialog with the default columns preselected.
        	if (fs.fieldNameList.size() == 0)
        		selectedNames = defColumnMap.keySet();
        	
            FieldSetDialog  fsd = new FieldSetDialog(fieldSetCB, fs.name, columnMap.keySet(), 
            		                                 selectedNames, defColumnMap.keySet(), false);
            
            fsd.setVisible(true);
            
            String  newFSName      = fsd.getFieldSetName();
            Collection  newFieldNames = fsd.getResultFieldNames();
            
            if (newFieldNames != null)
            { 
            	// A changed name adds a new set and selects it, and the original stays unchanged.
            	// The same name replaces the field names of the selected set in place.
            	if (!fs.name.equals(newFSName))
            	{
           			fs = newFSL.addFieldSet(newFSName, newFieldNames);
           			fieldSetCB.addItem(fs);
           			fieldSetCB.setSelectedItem(fs);
            	}
            	else
           			fs.fieldNameList  = new ArrayList(newFieldNames);
            }
            
            // An edit can add a set, so delete is enabled again once more than one set exists.
            if (newFSL.size() > 1)
            {
                deleteBtn.setEnabled(true);
            }
        }
        catch(Throwable e)
        {
             // Any failure, including a ClassCastException from the combo's selection, is only
             // printed, and the list keeps whatever changes were made before it.
             e.printStackTrace();
        }
    }
        

	@Override
	public Component getEditorComponent(String appName, String prefName,
			String label, Object prefValue, ApplicationContext context,
			PreferenceManager prefManager) {
		// Stays null when the value is not a FieldSetList, so no editor is shown for other types.
		Component        comp = null;
		
        if(prefValue instanceof FieldSetList)
        {
        	this.context = context;
        	// The editor works on a copy, so the incoming preference is left alone until
        	// getPreferenceValue hands back the copy.
        	newFSL = new FieldSetList((FieldSetList)prefValue);

    		// Four columns separated by gaps of 5 in one row; components go to columns 0, 2, 4 and
    		// 6.
    		JPanel  panel = new JPanel(new TableLayout(new double[][]{{ -2.0, 5,
    																	-2.0, 5, 
    																	-2.0, 5,
    																	-2.0},
    															      { -2.0 
    		}}));
    		JButton btn;

    		panel.add(new JLabel(ResourceManager.getString
    				("com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog.selectFS", null)), "0,0");
    		
    		fieldSetCB = new JComboBox(newFSL.toArray());
    		Dimension ps = fieldSetCB.getPreferredSize();
    		FontMetrics fm = fieldSetCB.getFontMetrics(fieldSetCB.getFont());
    		// The width fits 20 'M' characters while the preferred height is kept; with an 'M' 8
    		// pixels wide that gives 160 pixels.
    		fieldSetCB.setPreferredSize(new Dimension(fm.charWidth('M') * 20, ps.height));
            fieldSetCB.setSelectedItem(newFSL.getCurrentFieldSet());
    		panel.add(fieldSetCB, "2,0");

            btn = new JButton(StandardLabels.EDIT + "...");
            btn.setDefaultCapable(false);
            btn.setToolTipText(ResourceManager.getString
            		("com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog.editTip", null));
            btn.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                	editFieldSet();
                }
            });    
            panel.add(btn, "4,0");
            
            deleteBtn = new JButton("", StandardLabels.DELETE_ROLLOVER_ICON);
            deleteBtn.setDefaultCapable(false);
            deleteBtn.setPreferredSize(new Dimension(StandardLabels.DELETE_ROLLOVER_ICON.getIconWidth()  + 2, 
            									     StandardLabels.DELETE_ROLLOVER_ICON.getIconHeight() + 2));
            deleteBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
            deleteBtn.setToolTipText(ResourceManager.getString
            		("com.rendato.spectrum.app.swing.widget.JAbstractEmailDialog.delFS", null));
            deleteBtn.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                	com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet  fs = (com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
                	fieldSetCB.removeItem(fs);
                	// After the removal, the first remaining set is selected so the combo never
                	// shows the deleted one.
                	fieldSetCB.setSelectedIndex(0);
                	newFSL.remove(fs);
                	
                	// With fewer than two sets left, delete is disabled, so the last set can never
                	// be removed.
                	if (newFSL.size() < 2)
                		deleteBtn.setEnabled(false);
                }
            });    
            if (newFSL.size() < 2)
            	deleteBtn.setEnabled(false);
            panel.add(deleteBtn, "6,0");
            
            comp = panel;
        }
		
		return comp;
	}

	
	@Override
	public Object getPreferenceValue(Component comp)
	{
		// Returns null when no FieldSetList editor has been built.
		if (newFSL != null)
		{
			com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet  selFS = (com.rendato.spectrum.app.util.xml.FieldSetList.FieldSet)fieldSetCB.getSelectedItem();
			
			newFSL.setCurrentFieldSet(selFS);
		}
		return newFSL;
	}
	
	

}
