package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.ServicePriority;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom JPanel for editing the filter node configuration pertaining
 * to the alarm impact.
 */
public class ImpactFilterPanel extends JPanel implements PreferenceSubGroupEditor
{

     private static final long serialVersionUID = 1L;
        
     private JLeftRightList	showHideImpacts;
     private SortedListModel showImpactsLM;
     private SortedListModel hideImpactsLM;
     private Map<String, Integer>	impactMap;
     
    
     
     
     public ImpactFilterPanel()
     {
         this(StandardLabels.SHOW, StandardLabels.HIDE);
     }
     
     public ImpactFilterPanel(String leftLabel, String rightLabel)
     {
         super();
         impactMap = new HashMap<String, Integer>();
         
         setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
         setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
         showImpactsLM = new SortedListModel();
         hideImpactsLM = new SortedListModel();
         showHideImpacts = new JLeftRightList(leftLabel, showImpactsLM, rightLabel, hideImpactsLM);
         Dimension  ps = showHideImpacts.getPreferredScrollerSize();
         FontMetrics  fm = showHideImpacts.getLeftJList().getFontMetrics(showHideImpacts.getLeftJList().getFont());
         // Tall enough for seven rows, e.g. a 15-pixel font height gives 105.
         Dimension  d = new Dimension(ps.width, fm.getHeight() * 7);
         
         showHideImpacts.setPreferredScrollerSize(d);
         add(showHideImpacts);
     }

     @Override
     public String getPreferenceGroupName()
     {
         return ResourceManager.getString("com.rendato.spectrum.app.alarm.client.render.Priority");
     }
     

 	@Override
 	public void initialize(Object pref, ApplicationContext context) 
 	{
 		SimpleAlarmFilterLogicalNode  filterNode = (SimpleAlarmFilterLogicalNode)pref;
 		
 		if (filterNode != null)
 		{
 			List impacts = filterNode.getImpacts();
 			boolean showImpacts = filterNode.showImpacts();
 			
 			// Both lists are cleared so initialize can run again without duplicates.
 			showImpactsLM.clear();
 			hideImpactsLM.clear();
 			addImpact(ServicePriority.NONE, impacts, showImpacts);
 			addImpact(ServicePriority.ONE, impacts, showImpacts);
 			addImpact(ServicePriority.TWO, impacts, showImpacts);
 			addImpact(ServicePriority.THREE, impacts, showImpacts);
 			addImpact(ServicePriority.FOUR, impacts, showImpacts);
 		} 
 		else 
 		{
 			String  errorMessage = ResourceManager.formatString
 					      (AlarmFilterPreference.class.getName() + ".preferror",
 					       new String[] {"alarm-filter", "alarm-manager"},
 					       LocaleManager.getApplicationLocale());
 			add(new JLabel(errorMessage));
 		}
 	}
 
 	
 	@Override
 	public boolean applyChanges(Object pref, ApplicationContext context)
 	{
 		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;
 		
 		if (filterNode != null)
 		{
 			List impacts = null;
 			
			// Only when something is hidden, record the shown impacts;
 			// otherwise a null list means everything is shown.
			if (hideImpactsLM.getSize() > 0)
			{
				impacts = new ArrayList(showImpactsLM.getSize());
				for (int i = 0; i < showImpactsLM.getSize(); i++)
				{
        			Object  value = showImpactsLM.getElementAt(i);
					
       				// Names come from impactMap, filled in initialize; two impacts with the same
       				// display name would map to the last one put.
       				impacts.add(impactMap.get(value));
				}	
			}
			// True marks the stored list as the impacts to show.
			filterNode.setImpacts(impacts, true);
 		}
		return true;
 	}
 	
 	@Override
 	public void setEnabled(boolean isEnabled)
 	{
 		showHideImpacts.setEnabled(isEnabled);
 	    super.setEnabled(isEnabled);
 	}
 	
	/**
	 * Helper method for adding an impact to the appropriate list in this filter node's
	 * configuration editor.  Based on the filter configuration and the impact to be
	 * added, this method will determine whether to add the impact to the
	 * show impacts list or to the hide impacts list.
	 * 
	 * @param impact        The alarm impact.
	 * @param impactList    The list of impacts configured for the filter node.
	 * @param showImpacts   Whether the impacts list in the filter config should be shown or hidden.
	 */
    private void addImpact(Integer impact, List impactList, boolean showImpacts)
    {
        // The display name comes from a key such as "com.ca.sam.impact.2" for impact 2.
        String name = ResourceManager.getString("com.ca.sam.impact."+impact);
        impactMap.put(name, impact);
        
        if (impactList != null)
        {
	        // Shown when listed in a show list or unlisted in a hide list; a null list shows every
	        // impact.
	        if ((impactList.contains(impact) && showImpacts) 
	        		|| (!impactList.contains(impact) && !showImpacts))
	        {
	        	showImpactsLM.addElement(name);
	        }
	        else
	        {
	            hideImpactsLM.addElement(name);
	        }
        }
        else
        {
        	showImpactsLM.addElement(name);
        }
    }
}
