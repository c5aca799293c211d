package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Custom JPanel for editing the filter node configuration pertaining
 * to the Landscapes.
 */
public class LandscapesFilterPanel extends JPanel implements PreferenceSubGroupEditor
{
    private static final long serialVersionUID = 1L;
    private SortedListModel  showDomainsLM;
    private SortedListModel  hideDomainsLM;

    private JLeftRightList  showHideDomains;
    private List			domainList;
    private boolean			domainsLoaded;
    // the domains of the node last shown, kept when the landscapes could not be loaded
    private List			savedDomains;
    private boolean			savedShow = true;
    
    
     
    /**
     * Loads the package bundle once, when the class loads, so the panel's resource keys resolve.
     */
    static 
    {
        ResourceManager.addResourceBundle("com.rendato.spectrum.app.alarm.client.preferences.package");
    }
      
    public LandscapesFilterPanel()
    {
        this(StandardLabels.SHOW, StandardLabels.HIDE);
    }
     
    public LandscapesFilterPanel(String leftLabel, String rightLabel)
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        domainList = new ArrayList();
        showDomainsLM = new SortedListModel();
        hideDomainsLM = new SortedListModel();
        showHideDomains = new JLeftRightList(leftLabel, showDomainsLM, rightLabel, hideDomainsLM);
        Dimension  ps = showHideDomains.getPreferredScrollerSize();
        FontMetrics  fm = showHideDomains.getLeftJList().getFontMetrics(showHideDomains.getLeftJList().getFont());
        // Tall enough for ten rows of text.
        Dimension  d = new Dimension(ps.width, fm.getHeight() * 10);
        showHideDomains.setPreferredScrollerSize(d);
    }

	@Override
	public String getPreferenceGroupName()
	{
		String	name = ResourceManager.getString(LandscapesFilterPanel.class, "LandscapeFilterPanelName", null);
		
		return name;
	}

	@Override
	public void initialize(Object pref, ApplicationContext context)
	{
		SimpleAlarmFilterLogicalNode  filterNode = (SimpleAlarmFilterLogicalNode)pref;
		
		if (filterNode != null)
		{
	        showDomainsLM.clear();
	        hideDomainsLM.clear();
	        // The landscape list is rebuilt on every call.
	        setupDomains(context);
	        
			List 	  landscapeList = filterNode.getDomains();
		    boolean   showDomains = filterNode.showDomains();
		    savedDomains = landscapeList;
		    savedShow = showDomains;
			
			for (int i = 0; i < domainList.size(); i++)
			{
				boolean  contains = false;
				Landscape  ls = (Landscape)domainList.get(i);
				
				if (landscapeList != null)
					contains = (landscapeList.contains(ls.getName()) || landscapeList.contains(ls.getID()));
		        // Hidden exactly when being listed differs from the show flag: listed in a hide
		        // list, or unlisted in a show list. A null list shows every landscape.
		        if (landscapeList != null 
		        		&& (!contains || !showDomains)
		        			&& (contains || showDomains))
		        {
		            hideDomainsLM.addElement(ls);
		        }
		        else
		        {
		        	showDomainsLM.addElement(ls);
		        }
			}
			// The list is added only here, so a null node shows just the error label.
			add(showHideDomains);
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
		
		// Keep the domains of the node shown when the landscapes could not be loaded.
		if (filterNode != null && !domainsLoaded)
		{
			filterNode.setDomains(savedDomains, savedShow);
		}
		else if (filterNode != null)
		{
			List domains = null;
			Landscape  ls;
			
			// Only when something is hidden, record the hidden domains;
			// otherwise a null list means everything is shown.
			if (hideDomainsLM.getSize() > 0)
			{
				domains = new ArrayList(hideDomainsLM.getSize());
				for (int i = 0; i < hideDomainsLM.getSize(); i++)
				{
        			ls = (Landscape)hideDomainsLM.getElementAt(i);
					// IDs are stored, not names, and false marks them as the domains to hide.
					domains.add(ls.getID());
				}	
			}
			filterNode.setDomains(domains, false);
		}
		return true;
	}
	
	/**
	 * Overrides JComponent method, passes to subcomponents.
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		showHideDomains.setEnabled(isEnabled);
	    super.setEnabled(isEnabled);
	}

	/**
	 * Get the list of domains for this filter node's configuration editor.
	 * @param context     ApplicationContext of the Alarm Viewer.
	 */
	private void setupDomains(ApplicationContext context)
	{
		// If the service model lookup fails, the list stays empty and the panel shows no
		// landscapes.
		domainList.clear();
		domainsLoaded = false;
		try 
		{
			ServiceStateTableModel  servStateModel = 
				(ServiceStateTableModel)ContextFactory.getContextObject
					("ServiceStateTableModel", "global", context);
		
			for (int i = 0; i < servStateModel.getRowCount(); i++) 
			{
				ServiceStatusItem ssi = servStateModel.getService(i);
				if (ssi.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)) 
				{
					Long  id = ssi.getMachineID();
					String name = ssi.getMachineName();
					
					// Only the text before the first space is kept, e.g. "alpha (primary)" becomes
					// "alpha".
					int index = name.indexOf(" ");
					if (index != -1)
						name = name.substring(0, index);
					
					// Skip entries whose ID is just the hash code of the name.
					if (name.hashCode() != id.intValue())
					{
						Landscape  ls = new Landscape(name, id);
						domainList.add(ls);
					}
				}
			}
			domainsLoaded = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorted by name only, so two landscapes with the same name compare equal.
	 */
	class Landscape implements Comparable
	{
		private String  name;
		private Long	id;
		
		Landscape(String name, Long id)
		{
			this.name = name;
			this.id   = id;
		}
		
		public String getName()
		{
			return name;
		}
		
		public Long getID()
		{
			return id;
		}
		
		@Override
		public int compareTo(Object o)
		{
			Landscape other = (Landscape)o;
			return name.compareTo(other.name);
		}
		
		/**
		 * Overrides Object.toString method.
		 */
		@Override
		public String toString()
		{
			StringBuffer	sb = new StringBuffer(name);
			
			// Appends the ID in hex, e.g. "alpha" with ID 255 shows as "alpha (0xff)", so
			// same-named landscapes can be told apart.
			sb.append(" (0x").append(Long.toHexString(id.longValue())).append(")");
			
			return sb.toString();
		}
	}

	
}
