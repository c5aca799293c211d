package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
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
 * Custom JPanel for editing the filter node configuration pertaining
 * to the Model Classes.
 */
public class ModelClassFilterPanel extends JPanel implements PreferenceSubGroupEditor
{
    private static final long serialVersionUID = 1L;
    private JLeftRightList  showHideModelClasses;
    
    private SortedListModel	showModelClassesLM;
    private SortedListModel	hideModelClassesLM;
    private Map<Number, String>		mClassEnumMap;
    // the classes of the node last shown, kept when the lookup failed
    private List				savedClasses;
    private boolean				savedShow = true;
    
    
    
    public ModelClassFilterPanel()
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        showModelClassesLM = new SortedListModel();
        hideModelClassesLM = new SortedListModel();
        
        String       show = StandardLabels.SHOW;
        String       hide = StandardLabels.HIDE;
        showHideModelClasses = new JLeftRightList(show, showModelClassesLM, hide, hideModelClassesLM);
        Dimension  ps = showHideModelClasses.getPreferredScrollerSize();
        FontMetrics  fm = showHideModelClasses.getLeftJList().getFontMetrics(showHideModelClasses.getLeftJList().getFont());
        // Tall enough for twenty rows of text.
        Dimension  d = new Dimension(ps.width, fm.getHeight() * 20);
        showHideModelClasses.setPreferredScrollerSize(d);
    }

	@Override
	public String getPreferenceGroupName()
	{
		String	name = ResourceManager.getString(ModelClassFilterPanel.class, "panelName", null);
		
		return name;
	}

	
	@Override
	public void initialize(Object pref, ApplicationContext context)
	{
		SimpleAlarmFilterLogicalNode  filterNode = (SimpleAlarmFilterLogicalNode)pref;
		
		if (filterNode != null)
		{
	        showModelClassesLM.clear();
	        hideModelClassesLM.clear();
			
	        setupModelClasses(context);
	        
			List 	  mcList = filterNode.getModelClasses();
		    boolean   showModelClasses = filterNode.showModelClasses();
		    savedClasses = mcList;
		    savedShow = showModelClasses;
			
	        // Every class in the enum map goes into exactly one list, hidden when being listed
	        // differs from the show flag; a null list shows all.
	        for (Iterator<Map.Entry<Number, String>> iter = mClassEnumMap.entrySet().iterator(); iter.hasNext(); )
			{
	        	Map.Entry<Number, String>  e = iter.next();
	        	String        value = e.getValue();
				// Keys must be Integer, both for this cast and for matching the stored list.
				Integer       id = (Integer)e.getKey();
				boolean       contains = (mcList == null ? false : mcList.contains(id));
				SortableClassInfo   sci = new SortableClassInfo(id, value);
				
		        if (mcList != null
		        		&& (!contains || !showModelClasses)
		        			&& (contains || showModelClasses))
		        {
		            hideModelClassesLM.addElement(sci);
		        }
		        else
		        {
		        	showModelClassesLM.addElement(sci);
		        }
			}
			add(showHideModelClasses);
		} 
		else 
		{
			// No filter node given, display an error message.
			String  errorMessage = ResourceManager.formatString
					      (AlarmFilterPreference.class.getName() + ".preferror",
					       new String[] {"alarm-filter", "alarm-manager"},
					       LocaleManager.getApplicationLocale());
			add(new JLabel(errorMessage));
		}
	}
	
	/**
	 * Copies changes from the sub-panel components to the alarm node config
	 * object represented by the panel.
	 * 
	 * @param pref         The filter node which is represented by
	 *                     this panel.
	 * @param context      ApplicationContext of the Alarm Viewer.
	 * @return             Always true.
	 */
	@Override
	public boolean applyChanges(Object pref, ApplicationContext context)
	{
		SimpleAlarmFilterLogicalNode filterNode = (SimpleAlarmFilterLogicalNode)pref;
		
		// An empty class map means the lookup failed, so the classes of the node shown are kept.
		if (filterNode != null && (mClassEnumMap == null || mClassEnumMap.isEmpty()))
		{
			filterNode.setModelClasses(savedClasses, savedShow);
		}
		else if (filterNode != null)
		{
			List<Integer> modelClasses = null;
		    boolean       show = true;
			
			// Only when something is hidden, record the smaller of the two lists;
			// otherwise a null list means everything is shown.
			if (hideModelClassesLM.getSize() > 0)
			{
				SortedListModel  listModel = null;
				String         value;
				
				// Stores the shorter list: 3 hidden against 50 shown stores the 3 with show false;
				// 30 hidden against 20 shown stores the 20 with show true; a tie stores the shown
				// list.
				if (hideModelClassesLM.getSize() < showModelClassesLM.getSize())
				{
					listModel = hideModelClassesLM;
					show = false;
				}
				else
					listModel = showModelClassesLM;

				modelClasses = new ArrayList<Integer>(listModel.getSize());
				for (int i = 0; i < listModel.getSize(); i++)
				{
        			value = ((SortableClassInfo)listModel.getElementAt(i)).m_strTag;
        			Integer       id = null;
        			
        			// Maps the display tag back to its ID by search; if two classes share a tag,
        			// the first one found wins.
        			for (Iterator<Map.Entry<Number, String>> iter = mClassEnumMap.entrySet().iterator(); iter.hasNext(); )
					{
			        	Map.Entry<Number, String>  e = iter.next();
			        	String                 s = e.getValue();
			        	
			        	if (s.equals(value))
			        	{
			        		id = (Integer)e.getKey();
			        		break;
			        	}
					}

        			// A tag not in the map is dropped from the stored list.
        			if (id != null)
        			{
        				modelClasses.add(id);
        			}
				}	
			}
			filterNode.setModelClasses(modelClasses, show);
		}
		return true;
	}
	
	/**
	 * Overrides JComponent method, passes to subcomponents.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		showHideModelClasses.setEnabled(isEnabled);
	    super.setEnabled(isEnabled);
	}
	
	/**
	 * Get the list of Model Classes for this filter node's configuration editor.
	 * @param context     ApplicationContext of the Alarm Viewer.
	 */
	private void setupModelClasses(ApplicationContext context)
	{
		try
		{
			AttributeConfig  attrConfig = (AttributeConfig)ContextFactory.getContextObject
													("com.rendato.util.attribute.attrConfig", 
													 "application", 
													 context);
	
			mClassEnumMap = attrConfig.getEnumsByAttrID(14012 + 59436);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If the lookup fails, a map from an earlier call is kept; only a missing map is replaced
		// by an empty one, so initialize never iterates null.
		if (mClassEnumMap == null)
			mClassEnumMap = new HashMap<Number, String>();
	}
	
}
