/*
 * A tab panel that registers itself in the application's TabLookup and takes the domain from the
 * ServiceMainFrame stored there. It builds an attribute form inside a CreateModelPanel with
 * Offline as a No/Yes choice, Description, a read-only InstanceID and DeviceID, filled with fixed
 * sample values. The required-field label goes at the bottom. clear and update do nothing, so the
 * fields are not loaded from the render context.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.TrimmableInputVerifier;
import com.rendato.spectrum.app.topo.client.util.AttributeEntryPanel;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class DetailsTabPanel extends TabPanel
{
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Object name for finding instance.
	 */
	protected static final String OBJECT_NAME = DetailsTabPanel.class
			.getSimpleName();
	/**
	 * Application-scope registry shared between the tabs. It gives access to the main frame and to
	 * this panel under OBJECT_NAME.
	 */
	private TabLookup tabLookup;
	
	// private fields
	private long domainID;

	private static final boolean REQUIRED_ATTRIBUTE = true;
	private CreateModelPanel detailPanel;
	private JTextField labelField;	
	

	
	private LinkedHashMap<Integer, String> offlineMap = null;
	private JComponent offline_editor_widget;
	private JTextField instanceIDField;
	private JTextField deviceIDField;

	/**
	 * Creates a new instance of DetailsTabPanel.java, showing the Offline,
	 * Description, InstanceID and DeviceID attributes.
	 */
	public DetailsTabPanel(ApplicationContext context, String id)
	{
		super(context, id);
	    
		// If no lookup is present, the panel is not registered and domainID stays 0 for the
		// CreateModelPanel below.
		tabLookup = (TabLookup)context.getObject(TabLookup.OBJECT_NAME, "application");
		if(null != tabLookup)
		{ 
			tabLookup.put(OBJECT_NAME, this); 
			domainID = ((ServiceMainFrame) tabLookup.get(ServiceMainFrame.OBJECT_NAME)).domainID; 
		}
		
		labelField = new JTextField();
		labelField.setInputVerifier(new TrimmableInputVerifier());
		labelField.requestFocusInWindow();

		instanceIDField = new JTextField();
		deviceIDField = new JTextField();
		
		// Description
		JEditorPane description_editor_widget = new JEditorPane();
		// Used as both the preferred and the minimum size, so the description box keeps a 200x72
		// footprint. The vertical scrollbar is always shown and the horizontal one never.
		Dimension description_dimension = new Dimension(200, 72);
		JScrollPane description_scroll_pane = new JScrollPane(description_editor_widget,
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		description_scroll_pane.setPreferredSize(description_dimension);
		description_scroll_pane.setMinimumSize(description_dimension);
		description_editor_widget.setText("Test Description");

		// Offline (combo box)
		
		offlineMap = new LinkedHashMap<Integer, String>(2, 0.75f, false);
		// Insertion order is kept (accessOrder is false), so the choices are listed as No (0) then
		// Yes (1).
		offlineMap.put(new Integer(0), ResourceManager.getString("com.rendato.spectrum.app.util.render.No"));
		offlineMap.put(new Integer(1), ResourceManager.getString("com.rendato.spectrum.app.util.render.Yes"));
		// The widget starts at 0, which is No.
		offline_editor_widget = AttributeValueInputWidget.getAttrInputWidget(Integer.class, offlineMap,
			new Integer(0));

		// create service attribute panel
		AttributeEntryPanel serviceAttributePanel = new AttributeEntryPanel(context, new ArrayList(), new ArrayList());
		// Offline is the only attribute passed as required, so it is the one the required label
		// refers to.
		addAttributeToPanel(serviceAttributePanel, AttributeID.OFFLINE, "Offline",
					offline_editor_widget, REQUIRED_ATTRIBUTE, true);

		addAttributeToPanel(serviceAttributePanel, AttributeID.MODEL_DESCRIPTION, "Description",
				description_scroll_pane, ! REQUIRED_ATTRIBUTE, null);

		addAttributeToPanel(serviceAttributePanel, AttributeID.INSTANCE_ID, "InstanceID",
				instanceIDField, ! REQUIRED_ATTRIBUTE, ("Test InstanceID"));
		// Made read-only after adding, so the sample InstanceID is shown but cannot be edited.
		instanceIDField.setEditable(false);
		
		addAttributeToPanel(serviceAttributePanel, AttributeID.DEVICE_ID, "DeviceID",
				deviceIDField, ! REQUIRED_ATTRIBUTE, ("Test DeviceID"));

		// add panel
		detailPanel = new CreateModelPanel(context, domainID, AttributeUtils.getInteger(5, true));

		// Replaces the CreateModelPanel's layout with a vertical box, so the attribute panel, the
		// glue and the required-label row stack top to bottom.
		detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
		detailPanel.add(serviceAttributePanel);
		detailPanel.add(Box.createHorizontalGlue());

		// create a panel to hold required label
		JPanel requiredPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		requiredPanel.add(detailPanel.getRequiredLabel());
		detailPanel.add(requiredPanel);
		
		add(detailPanel);
	}
	
	/**
	 * Resolves attribute_label as a resource key for this class, and passes the attribute ID
	 * through AttributeUtils.getInteger before adding the row.
	 */
	private void addAttributeToPanel(AttributeEntryPanel attribute_entry_panel,
			int attribute_id, String attribute_label,
			JComponent attribute_edit_component, boolean is_required,
			Object attrValue) {
		attribute_label = ResourceManager.getString(getClass(), attribute_label);
		attribute_entry_panel.addAttribute(AttributeUtils.getInteger(
				attribute_id, true), attribute_label, is_required, attrValue,
				attribute_edit_component);
	}
	
	@Override
	public void clear() {
		// called when a tab is unloaded, tab should do any clean up

	}

	@Override
	public void update(TabRenderContext renderContext) {
	}
	
	/**
	 * Unit test method.
	 *
	 * @param inputStr string to validate
	 *
	 * @return always false.
	 */
	public static boolean TestMethod (String inputStr)
	{
		// Returns false for any input, including null.
		return false;
	}
	
}
