/*
 * Splits the licenses reported by the global security manager between the dialog's shown and
 * hidden lists, using the supplied names to decide where each license starts. Each license model
 * is wrapped so the lists display its model name, and makeList unwraps list contents back into the
 * models.
 */
package com.rendato.spectrum.app.admin.client.util;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.widget.ShowHideDialog;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Allows user to select which licenses to make visible
 */
public class ShowHideLicensesDialog extends ShowHideDialog 
{
	
	private static final long serialVersionUID = 1L;
	private ClientGlobalSecurityManager secManager;
	
	/**
	 * Wraps a license model so the lists display its model name; compareTo orders by model handle
	 * and throws ClassCastException for arguments that are not License.
	 */
	private class License implements Comparable
	{
		public Model item;

		// Constructor
		public License(Model item)
		{
			this.item = item;
		}
		
		public String toString()
		{
			// 65646: model name attribute
			return (String) item.getValueByAttrID(AttributeID.MODEL_NAME);
		}
		
		public int compareTo(Object o)
		{
			License other = (License) o;
			return this.item.getMH().compareTo(other.item.getMH());
		}
	}

	/**
	 * Prefix for resource keys, so the dialog title is looked up under this class name followed by
	 * ".selectLicense".
	 */
	private static String packageName = ShowHideLicensesDialog.class.getName()
		+ '.';
	
	/**
	 * @param nameList List of names of licenses that are visible
	 */
	public ShowHideLicensesDialog(Component parentComponent,
			ApplicationContext appContext, List nameList)
	{
		super(parentComponent, appContext, ResourceManager.getString(
				packageName + "selectLicense", null));
		
        // If the lookup throws, the trace is printed and secManager stays null, leaving both lists
        // empty.
        try {
			secManager = (ClientGlobalSecurityManager) ContextFactory
					.getContextObject("com.rendato.ClientGlobalSecurityManager",
							"global", appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}   
        if (secManager != null)
        {
        	List licenseList = secManager.getLicenses();
        	for (int i=0; i<licenseList.size(); i++)
        	{
        		Model license = (Model) licenseList.get(i);
        		String licenseName = (String) license.getValueByAttrID(AttributeID.MODEL_NAME);
        		
                // Placement is by exact name match, and nameList must not be null. Each license
                // goes into the original list as a bare model and into the list model as a
                // wrapper.
                if (nameList.contains(licenseName))
        		{
        	            origShowList.add(license);
        	            showListModel.addElement(new License(license));
                }
        		else
        		{
        			origHideList.add(license);
        			hideListModel.addElement(new License(license));
        		}
        	}
        }
	}

	/**
	 * Unwraps each License in the list model back to its model, in list order.
	 */
	protected List makeList(ListModel list)
	{
		List newList = new ArrayList(list.getSize());
		for (int i=0; i < list.getSize(); i++) 
		{
			License item = (License) list.getElementAt(i);
			newList.add(item.item);
		}
		return newList;
	}
	
}
