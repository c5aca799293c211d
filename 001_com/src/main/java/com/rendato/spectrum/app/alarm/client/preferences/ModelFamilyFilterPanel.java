/*
 * Edits which model families a simple alarm filter node shows or hides, using a two-list widget
 * whose left model holds shown family names and right model hidden ones. initialize loads the
 * family id-to-name map from the attribute configuration and records the node's families and show
 * flag. It then sorts every family name into one of the two lists. applyChanges maps the listed
 * names back to ids and writes them to the node, so initialize must run first to fill the map and
 * the saved values. When the map is empty, applyChanges writes the saved values back unchanged.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* Preference panel used for filtering out alarms by Model Family.
*/
public class ModelFamilyFilterPanel extends JPanel implements PreferenceSubGroupEditor {

	/**
	 * The serial version UID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	private JLeftRightList showHideModelFamilies;
	private SortedListModel showModelFamiliesLM;
	private SortedListModel hideModelFamiliesLM;
	
	//the model families, keyed by enumeration id.
	private Map<Number, String> familyEnumMap;
	// the families of the node last shown, kept when the lookup failed
	private List savedFamilies;
	/**
	 * Show flag read from the node in initialize and written back together with savedFamilies when
	 * the family map is empty.
	 */
	private boolean savedShow = true;
	
	public ModelFamilyFilterPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		
		showModelFamiliesLM = new SortedListModel();
		hideModelFamiliesLM = new SortedListModel();
		
		String show = StandardLabels.SHOW;
		String hide = StandardLabels.HIDE;
		// the left list should contain families to be shown
		// the right list should contain families to be hidden
		showHideModelFamilies = new JLeftRightList(show, showModelFamiliesLM, hide, hideModelFamiliesLM);
		
		// Keeps the widget's own preferred width but sets its height to 20 text rows of the left
		// list's font; a font height of 15 pixels gives 300 pixels.
		Dimension ps = showHideModelFamilies.getPreferredScrollerSize();
		FontMetrics fm = showHideModelFamilies.getLeftJList().getFontMetrics(showHideModelFamilies.getLeftJList().getFont());
		
		Dimension d = new Dimension(ps.width, fm.getHeight() * 20);
		showHideModelFamilies.setPreferredScrollerSize(d);  
	}
	
	@Override
	public String getPreferenceGroupName() {
		return ResourceManager.getString(ModelFamilyFilterPanel.class, "panelName", null);
	}
	
	@Override
	public void initialize(Object pref, ApplicationContext context) {
		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;

		if (filterNode != null) {
			// Both models are emptied first so that calling initialize again does not list a
			// family twice.
			showModelFamiliesLM.clear();
			hideModelFamiliesLM.clear();

			// The family map is fetched again on each call, before the loop below reads it.
			setupModelFamilies(context);
			
			List mfList = filterNode.getModelFamilies();
			boolean showModelFamilies = filterNode.showModelFamilies();
			// Kept for applyChanges, which writes them back unchanged when the family map is
			// empty.
			savedFamilies = mfList;
			savedShow = showModelFamilies;
			
			// With an empty map no names are listed, so both lists stay blank.
			Iterator iter = familyEnumMap.entrySet().iterator();
			while (iter.hasNext()) {
				boolean contains = false;
				Map.Entry e = (Map.Entry)iter.next();
				String value = (String)e.getValue();
				Integer id = (Integer)e.getKey();
				if (mfList != null) {
					contains = mfList.contains(id);
				}

				// A family is hidden when its presence in the list differs from the show flag.
				// With list [1, 2] and show false, family 1 is hidden and family 3 shown; with
				// show true, family 3 is hidden and family 1 shown. A null list puts every family
				// in the show list.
				if (mfList != null && ((!contains || !showModelFamilies) && (contains || showModelFamilies))) {
					hideModelFamiliesLM.addElement(value);
				} else {
					showModelFamiliesLM.addElement(value);
				}
			}
			
			// The widget is added only when a node is given, so a null node leaves just the error
			// label.
			add(showHideModelFamilies);
		} else {
			// The two arguments are filled into the localized preference error message.
			String errorMessage = ResourceManager.formatString(AlarmFilterPreference.class.getName() + ".preferror", 
					new String[]{"alarm-filter", "alarm-manager" }, LocaleManager.getApplicationLocale());

			add(new JLabel(errorMessage));
		}
	}
	
	@Override
	public boolean applyChanges(Object pref, ApplicationContext context) {
		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;
		
		// An empty family map means the lookup failed, so the families of the node shown are kept.
		if (filterNode != null && (familyEnumMap == null || familyEnumMap.isEmpty())) {
			filterNode.setModelFamilies(savedFamilies, savedShow);
		} else if (filterNode != null) {
			// When nothing is hidden, a null list with show true is written.
			List modelFamilies = null;
			boolean show = true;
			if (hideModelFamiliesLM.getSize() > 0) {
				SortedListModel listModel = null;
				// The smaller list is stored. With 3 hidden and 10 shown, the 3 hidden ids are
				// written with show false; on a tie, the shown ids are written with show true.
				if (hideModelFamiliesLM.getSize() < showModelFamiliesLM.getSize()) {
					listModel = hideModelFamiliesLM;
					show = false;
				} else {
					listModel = showModelFamiliesLM;
				}
				modelFamilies = new ArrayList(listModel.getSize());
				for (int i=0;i < listModel.getSize(); i++) {
					String value = (String)listModel.getElementAt(i);
					Integer id = null;
					// Names are mapped back to ids by a linear search of the map: the first entry
					// whose name matches wins, and a name with no match is dropped.
					Iterator iter = familyEnumMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry e = (Map.Entry)iter.next();
						String s = (String)e.getValue();
						if (s.equals(value)) {
							id = (Integer)e.getKey();
							break;
						}
					}
					if (id != null) {
						modelFamilies.add(id);
					}
				}
			}
			
			filterNode.setModelFamilies(modelFamilies, show);
		}
		
		return true;
	}
	
    /**
     * Method to set enable or disable the panel subcomponents
     */
	public void setEnabled(boolean isEnabled) {
		// The list widget is enabled or disabled along with the panel itself.
		showHideModelFamilies.setEnabled(isEnabled);
	
		super.setEnabled(isEnabled);
	}
	
	//retrieves the model family enumerations from the attribute configuration.
	private void setupModelFamilies(ApplicationContext context) {
		
		AttributeConfig attrConfig;
		try {
			// Any exception from this lookup is printed, and the map keeps whatever value it had
			// from an earlier call.
			attrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
			// 76783 is the model family attribute id
			familyEnumMap = attrConfig.getEnumsByAttrID(AttributeID.MODEL_FAMILY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// fall back to an empty map if the lookup failed
		if (familyEnumMap == null) {
			familyEnumMap = new HashMap<Number, String>();
		}
	}
}
