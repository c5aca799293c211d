package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Provides an editor panel that presents a visual editor for  alarm filter attributes.
 */
public class AttributeFilterPanel extends JPanel implements PreferenceSubGroupEditor {

  private static final long serialVersionUID = 1L;

  private AttributeFilterInputWidget attrInput;
  private boolean showAdvBtn = true;
  /**
   * Passed to getFilterableAttrIDs when the widget is built. setFilterEditorTypeFlag therefore
   * only takes effect on the next initialize call.
   */
  private int filterType = 3;
  
  /**
   * Public no-arg constructor
   */
  
  public AttributeFilterPanel() {    
  }

  /**
   * Constructor that allows control of the advanced editor button display.
   */
  public AttributeFilterPanel(boolean showAdvBtn) { 
    this.showAdvBtn = showAdvBtn;
  }
  
  
  /**
   * Returns the name of the alarm filter preference.  This is used to
   * identify the tag in the preference panel.
   *
   * @return  the name of the preference group.
   */

  public String getPreferenceGroupName() {
    return ResourceManager.getString(AttributeFilterPanel.class, "name", null);
  }

  
  /**
   * Initializes the panel with the supplied value.
   *
   * @param  value   the value to set in the panel.
   */

  public void initialize(Object value, ApplicationContext context) {

	boolean needsPaint = false;
	// Initialize can run more than once. The previous widget is removed and disposed before a new
	// one is built.
	if( attrInput != null ) {
	    remove(attrInput);
	  	Disposer.dispose(attrInput);
	  	needsPaint = true;
	}
	
	setLayout(new BorderLayout());
	
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    attrInput = new AttributeFilterInputWidget(context, false, true, true, false);
    attrInput.addAttrIDs(AlarmAttrID.getFilterableAttrIDs(filterType));
    add(attrInput);
    
    SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)value;
    
    // A null value leaves the new widget empty.
    if (filterNode != null) {
      attrInput.setFilterNode(filterNode.getAttributeFilter());
    }
    
	  // The component tree changed after the panel may already be showing, so it is laid out and
	  // drawn again.
	  revalidate();
	  repaint();
	
  }

  
  /**
   * Applies the filter entered in the editor to the supplied preference value, if any.
   * 
   * @param value The filter node to update.
   * @param context The application context.
   * 
   * @return false if the entered filter could not be applied, true otherwise.
   */

  public boolean applyChanges(Object value, ApplicationContext context) {
	  SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)value;
	  // With a null value nothing is applied and true is returned. An IllegalArgumentException
	  // from the entered filter is reported as false.
	  if( filterNode != null) {
		  try {
			  filterNode.setAttributeFilter(attrInput.getFilterNode());
		  }catch (IllegalArgumentException e) {
			  return false;
		  }
	  }
	  return true;
  }


  /**
   * Enables or disables the complete set of UI components in the editor panel.
   * 
   * @param isEnabled The current enabled state of editor's controls.
   */

  public void setEnabled(boolean isEnabled) {
    attrInput.setEnabled(isEnabled);
    super.setEnabled(isEnabled);
  }
  
  public void setFilterEditorTypeFlag(int filter) {
	  filterType = filter;
  }
}
