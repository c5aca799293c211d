/*
 * Edits which of the five alarm severities a simple alarm filter node hides, using a two-list
 * widget whose left model holds shown severities and right model hidden ones. Localized severity
 * labels and icons are loaded once into static constants. The list models hold the raw label
 * strings, and the inner renderer swaps in the display text and icon. initialize sorts each
 * severity into a list using the node's severities and show flag, and applyChanges writes back the
 * hidden ones as ids. Both the renderer and applyChanges identify a severity by reference to these
 * constants, not by its text.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class SeverityFilterPanel extends JPanel implements PreferenceSubGroupEditor {

	/**
	 * The serial version UID for serialization.
	 */
	private static final long serialVersionUID = 1L;

	static {
		// This bundle is registered in a static block ahead of the constants because static
		// initializers run in source order, and the label lookups below depend on it.
		ResourceManager.addResourceBundle("com.rendato.spectrum.app.alarm.client.preferences.package");
	}

	private static final String CRITICAL = ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.CriticalAlarmSeverity", null);
	/**
	 * The display text is whatever follows the first "-->" in the label, so a label "a-->b" shows
	 * as "b"; a label without the marker shows in full. The same rule is applied to each severity
	 * below.
	 */
	public static final String CRITICAL_DISP = (CRITICAL.indexOf("-->") != -1) ? CRITICAL.substring(CRITICAL.indexOf("-->") + 3) : CRITICAL;
	private static final Icon CRITICAL_ICON = ImageMap.getImage("com/rendato/spectrum/app/alarm/images/redAlarm.png");
	
	private static final String MAJOR = ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.MajorAlarmSeverity", null);
	public static final String MAJOR_DISP = (MAJOR.indexOf("-->") != -1) ? MAJOR.substring(MAJOR.indexOf("-->") + 3) : MAJOR;
	private static final Icon MAJOR_ICON = ImageMap.getImage("com/rendato/spectrum/app/alarm/images/orangeAlarm.png");
	
	private static final String SIGNALED = ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.SignaledAlarmSeverity", null);
	public static final String SIGNALED_DISP = (SIGNALED.indexOf("-->") != -1) ? SIGNALED.substring(SIGNALED.indexOf("-->") + 3) : SIGNALED;
	private static final Icon SIGNALED_ICON = ImageMap.getImage("com/rendato/spectrum/app/alarm/images/yellowAlarm.png");
	
	private static final String UNKNOWN = ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.UnknownAlarmSeverity", null);
	public static final String UNKNOWN_DISP = (UNKNOWN.indexOf("-->") != -1) ? UNKNOWN.substring(UNKNOWN.indexOf("-->") + 3) : UNKNOWN;
	private static final Icon UNKNOWN_ICON = ImageMap.getImage("com/rendato/spectrum/app/alarm/images/grayAlarm.png");
	
	private static final String DOWN = ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.DownAlarmSeverity", null);
	public static final String DOWN_DISP = (DOWN.indexOf("-->") != -1) ? DOWN.substring(DOWN.indexOf("-->") + 3) : DOWN;
	private static final Icon DOWN_ICON = ImageMap.getImage("com/rendato/spectrum/app/alarm/images/burgundyAlarm.png");
	
	private JLeftRightList showHideSeverities;
	private SortedListModel showSeveritiesLM;
	private SortedListModel hideSeveritiesLM;
	
	public SeverityFilterPanel() {
		// Uses the standard show and hide captions for the two lists.
		this(StandardLabels.SHOW, StandardLabels.HIDE);
	}
	
	public SeverityFilterPanel(String leftLabel, String rightLabel) {
	
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		
		showSeveritiesLM = new SortedListModel();
		hideSeveritiesLM = new SortedListModel();
		
		// The widget is built and added once here, so initialize only refills its models.
		showHideSeverities = new JLeftRightList(leftLabel, showSeveritiesLM, rightLabel, hideSeveritiesLM);
			
		// One renderer instance serves both lists, since it resets its colours, text and icon for
		// every cell.
		SeverityListCellRenderer renderer = new SeverityListCellRenderer();
		showHideSeverities.setLeftCellRenderer(renderer);
		showHideSeverities.setRightCellRenderer(renderer);
		
		Dimension ps = showHideSeverities.getPreferredScrollerSize();
		FontMetrics fm = showHideSeverities.getLeftJList().getFontMetrics(showHideSeverities.getLeftJList().getFont());
		
		// The height is seven text rows of the left list's font, enough for all five severities; a
		// font height of 15 pixels gives 105 pixels.
		Dimension d = new Dimension(ps.width, fm.getHeight() * 7);
		showHideSeverities.setPreferredScrollerSize(d);
		
		add(showHideSeverities);
	}
	
	public String getPreferenceGroupName() {
		return ResourceManager.getString(SeverityFilterPanel.class, "SeverityFilterPanelName", null);
	}
	
	public void initialize(Object pref, ApplicationContext context) {
		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;

		if (filterNode != null) {
			List severities = filterNode.getSeverities();
			boolean showSeverities = filterNode.showSeverities();

			// Both models are cleared first so that a repeated initialize does not list a severity
			// twice.
			showSeveritiesLM.clear();
			hideSeveritiesLM.clear();
			
			// Each of the five severities goes into exactly one list, and the label constant, not
			// its display text, is what gets stored.
			addSeverity(AlarmFilterPreference.SIGNALED, severities, showSeverities, SIGNALED);
			addSeverity(AlarmFilterPreference.CRITICAL, severities, showSeverities, CRITICAL);
			addSeverity(AlarmFilterPreference.MAJOR, severities, showSeverities, MAJOR);
			addSeverity(AlarmFilterPreference.DOWN, severities, showSeverities, DOWN);
			addSeverity(AlarmFilterPreference.UNKNOWN, severities, showSeverities, UNKNOWN);

		} else {
			String errorMessage = ResourceManager.formatString(AlarmFilterPreference.class.getName() + ".preferror", 
					new String[]{"alarm-filter", "alarm-manager" }, LocaleManager.getApplicationLocale());

			// A null node only adds an error label below the empty lists.
			add(new JLabel(errorMessage));
		}
	}

	public boolean applyChanges(Object pref, ApplicationContext context) {
		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;

		if (filterNode != null) {

			List hideSeverities = null;
			if (hideSeveritiesLM.getSize() > 0) {
				hideSeverities = new ArrayList(hideSeveritiesLM.getSize());
				for (int i = 0; i < hideSeveritiesLM.getSize(); i++) {
					Object value = hideSeveritiesLM.getElementAt(i);
					// Reference comparison works because the model elements are the same constants
					// stored by addSeverity; any other element is taken as unknown.
					if (value == CRITICAL) {
						hideSeverities.add(AlarmFilterPreference.CRITICAL);
					} else if (value == SIGNALED) {
						hideSeverities.add(AlarmFilterPreference.SIGNALED);
					} else if (value == MAJOR) {
						hideSeverities.add(AlarmFilterPreference.MAJOR);
					} else if (value == DOWN) {
						hideSeverities.add(AlarmFilterPreference.DOWN);
					} else {
						hideSeverities.add(AlarmFilterPreference.UNKNOWN);
					}
				}
			}
			// Hidden ids are always written with show false, and the list is null when nothing is
			// hidden. A node saved as show true with [critical] comes back as the other four
			// severities with show false, which hides the same set.
			filterNode.setSeverities(hideSeverities, false);
		}

		return true;
	}
	
    /**
     * Method to set enable or disable the panel components.
     */
	public void setEnabled(boolean isEnabled) {
		// The list widget is enabled or disabled along with the panel itself.
		showHideSeverities.setEnabled(isEnabled);
	
		super.setEnabled(isEnabled);
	}	
	
	private void addSeverity(Integer severity, List severities, boolean showSeverities, String severityValue) {
		// A severity is hidden when its membership in the list differs from the show flag. With
		// list [major] and show false, only major is hidden; with show true, every severity but
		// major is hidden. A null list shows them all.
		if ((severities != null) && ((!severities.contains(severity) || !showSeverities) && (severities.contains(severity) || showSeverities))) {
			hideSeveritiesLM.addElement(severityValue);
		} else {
			showSeveritiesLM.addElement(severityValue);
		}
	}	

	// List Cell Renderer
	class SeverityListCellRenderer extends DefaultListCellRenderer {

		/**
	  	 * The serial version UID for serialization.
		 */
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, 
					  						          Object value,
					   						          int index,
							 				          boolean isSelected,
					  						          boolean cellHasFocus) {
			// Orientation, colours, text and icon are set here directly instead of through the
			// superclass method, so each call overwrites what the previous cell left.
			setComponentOrientation(list.getComponentOrientation());
   
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Elements are matched by reference to the stored label constants; any other value
			// renders with the unknown text and icon.
			if (value == CRITICAL) {
				this.setText(CRITICAL_DISP);
				setIcon(CRITICAL_ICON);
			} else if (value == MAJOR) {
				this.setText(MAJOR_DISP);
				setIcon(MAJOR_ICON);
			} else if (value == SIGNALED) {
				this.setText(SIGNALED_DISP);
				setIcon(SIGNALED_ICON);
			} else if (value == DOWN) {
				this.setText(DOWN_DISP);
				setIcon(DOWN_ICON);
			} else {
				this.setText(UNKNOWN_DISP);
				setIcon(UNKNOWN_ICON);
			}
			
			return this;
		}		
	}
}
