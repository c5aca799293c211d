package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.widget.ShowHideDialog;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Displays a dialog used to determine which landscapes should be shown or hidden.
 */
public class ShowHideLandscapesDialog extends ShowHideDialog {       	   
	
    private static final long serialVersionUID = 1L; 
    private static String packageName = ShowHideLandscapesDialog.class.getName() + '.';


    /**
     * Helper function to convert a list of CsModelHandles to a long array
     */
    private static long [] makeLongArray (List mhList)
    {
    	// Each element must be a CsModelHandle, or the cast throws ClassCastException. A null list
    	// throws NullPointerException. An empty list gives an empty, non-null array, and the
    	// dialog then puts every landscape in the hide list.
    	long [] la = new long [mhList.size()];
    	
    	for( int i = 0; i < mhList.size(); i++ ) {
    		CsModelHandle mh = (CsModelHandle)mhList.get(i);
    		la[i] = mh.getModelDomainID();
        }
        return la;
    }

    /**
     * Constructs a ShowHideDialog.
     * 
     * @param parentComponent Component datadriving Dialog centering, etc.
     * @param appContext ApplicationContext the context of service running this dialog
     * @param mhList A List containing CsModelHandle of all models to display
     * @param title Title for the dialog
     */
    public ShowHideLandscapesDialog(Component parentComponent,
                                    ApplicationContext appContext,
                                    List mhList,
                                    String title)
    {
        this(parentComponent,
             appContext,
             makeLongArray (mhList),
             title);
    }
    
    /**
     * Constructs a ShowHideDialog.
     * 
     * @param parentComponent Component datadriving Dialog centering, etc.
     * @param appContext the context of service running this dialog
     * @param domainIDs A array of domainIDs of all models to display, or null to display all in the To Show list
     * @param title Title for the dialog
     */
    public ShowHideLandscapesDialog(Component parentComponent, 
                                    ApplicationContext appContext, 
                                    long [] domainIDs, 
                                    String title)
    {        
        this (parentComponent, 
              appContext, 
        	  domainIDs, 
        	  title, 
        	  null);
    }

    /**
     * Constructs a ShowHideDialog.
     * 
     * @param parentComponent Component datadriving Dialog centering, etc.
     * @param appContext the context of service running this dialog
     * @param domainIDs An array of domainIDs of all models to display, or null to display all in the To Show list
     * @param title Title for the dialog
     * @param prefLabel the preference key name to store the last state. A null value will disable the last storage feature.
     */
    public ShowHideLandscapesDialog(Component parentComponent, 
                                    ApplicationContext appContext, 
                                    long [] domainIDs, 
                                    String title, 
                                    String prefLabel)
    {        
        this (parentComponent,
              appContext,
              domainIDs,
              title,
              prefLabel,
              null,
              null);
    }
    
    /**
     * Constructs a ShowHideDialog.
     * 
     * @param parentComponent Component datadriving Dialog centering, etc.
     * @param appContext the context of service running this dialog
     * @param domainIDs An array of domainIDs of all models to display, or null to display all in the To Show list
     * @param title Title for the dialog
     * @param prefLabel the preference key name to store the last state. A null value will disable the last storage feature.
     * @param showLabel the label to display over the "To Show" list. A null value will default to meaningful string.
     * @param hideLabel the label to display over the "To Hide" list. A null value will default to a meaningful string.
     */
    public ShowHideLandscapesDialog(Component parentComponent, 
    	   					        ApplicationContext appContext, 
    	   					        long [] domainIDs, 
                                    String title, 
                                    String prefLabel,
                                    String showLabel,
                                    String hideLabel)
    {
        // A null title falls back to the localized string under this class name plus ".lscpes".
        super (parentComponent, 
        	   appContext,
        	   title != null ? title : ResourceManager.getString(packageName + "lscpes"), 
               prefLabel,
               showLabel, 
               hideLabel);

        ServiceStateTableModel sstm = null;
        
        //
        // Populate the two lists with domains
        //
        try {
            // Any failure while filling the lists is caught below, so the dialog is still built,
            // holding only the rows added before the failure.
            sstm = (ServiceStateTableModel)ContextFactory.getContextObject("ServiceStateTableModel", "global", appContext);
            for( int i = 0; i < sstm.getRowCount(); i++ ) {
                ServiceStatusItem item = sstm.getService(i);
                
                // Only rows for the landscape service are listed. All other services in the table
                // are skipped.
                if( item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE) ) {
                	// A null domainIDs shows every landscape. Otherwise a machine ID missing from
                	// the array is hidden. Each orig list is kept in step with its list model.
                	if (domainIDs != null && ArrayUtils.indexOf(domainIDs, item.getMachineID().longValue()) < 0) {
                		origHideList.add(item.getMachineID());
                		hideListModel.addElement(new SelectLandscapesList.Landscape(item));
                	} else {
                		origShowList.add(item.getMachineID());
                		showListModel.addElement(new SelectLandscapesList.Landscape(item));
                	}
                }
            }
        }
        catch (Throwable e) {
            // The error is only printed. Construction completes normally.
            e.printStackTrace();
        }
    }    

    /**
     * Allow derived classes to make the list into whatever they want.  This
     * implementation returns a list of domainIDs copied from the list model.
     * 
     * @param list the List that the method creates for the caller
     * @return a List of the correct type for the caller's use
     */
    @Override
    protected List makeList(ListModel list)
    {
        // Returns the machine IDs in display order. Every element must be a
        // SelectLandscapesList.Landscape.
        List newList = new ArrayList (list.getSize());
        
        for (int i = 0; i < list.getSize(); i++)
        {
            SelectLandscapesList.Landscape item = (SelectLandscapesList.Landscape)list.getElementAt(i);
            newList.add(item.item.getMachineID());
        }
        
        return newList;
    }

    
    // ******************
    // Filter Extensions
    // ******************
    private List allowOnlyLandscapes = null;
    /**
     * Keeps only entries whose host name equals, case-sensitively, one of the allowed names. The
     * names must be Strings. A null filter is stored but removes nothing. An empty filter empties
     * both lists.
     */
    public void setFilter(List allowOnlyLandscapes) {
    	this.allowOnlyLandscapes = allowOnlyLandscapes;
    	if (allowOnlyLandscapes != null) {
        	int allowOnlyCount = allowOnlyLandscapes.size();
        	int showListCount = showListModel.size();
        	if (showListCount > 0) {
        		// Walks backwards so that removing an index never shifts entries not yet visited.
        		for (int showListIndex = showListCount -1; showListIndex >= 0; showListIndex--) {
        			boolean allowThisLandscape = false;
        			SelectLandscapesList.Landscape showLandscapeEntry = (SelectLandscapesList.Landscape) showListModel.get(showListIndex);
                	for (int allowOnlyIndex=0; allowOnlyIndex < allowOnlyCount; allowOnlyIndex++) {
                		String allowLandscapeName = (String) allowOnlyLandscapes.get(allowOnlyIndex);
                		if (allowLandscapeName.equals(showLandscapeEntry.item.getHostName())) {
                			allowThisLandscape = true;
                			break;
                		}
                	}
                	if (!allowThisLandscape) {
                		// Removes the machine ID from the orig list as well, so the orig list and
                		// the model stay consistent.
                		origShowList.remove(showLandscapeEntry.item.getMachineID());
                		showListModel.remove(showListIndex);
                	}
        		}
        	}

        	int hideListCount = hideListModel.size();
        	if (hideListCount > 0) {
        		for (int hideListIndex = hideListCount -1; hideListIndex >= 0; hideListIndex--) {
        			boolean allowThisLandscape = false;
        			SelectLandscapesList.Landscape hideLandscapeEntry = (SelectLandscapesList.Landscape) hideListModel.get(hideListIndex);
                	for (int allowOnlyIndex=0; allowOnlyIndex < allowOnlyCount; allowOnlyIndex++) {
                		String allowLandscapeName = (String) allowOnlyLandscapes.get(allowOnlyIndex);
                		
                		if (allowLandscapeName.equals(hideLandscapeEntry.item.getHostName())) {
                			allowThisLandscape = true;
                			break;
                		}
                	}
                	if (!allowThisLandscape) {
                		origHideList.remove(hideLandscapeEntry.item.getMachineID());
                		hideListModel.remove(hideListIndex);
                	}
        		}
        	}
    	}
	}
    
	public List getShownDomainIDs() {
		List shownList = null;
		// With a non-empty filter, the IDs are read straight from the show model and the result is
		// never null; zero rows gives an empty list. A null or empty filter defers to
		// getShownList.
		if (allowOnlyLandscapes != null && allowOnlyLandscapes.size() > 0) {
        	int showListCount = showListModel.size();
    		for (int showListIndex = 0; showListIndex < showListCount; showListIndex++) {
    			if (shownList == null) {
    				shownList = new ArrayList(); 
    			}
    			SelectLandscapesList.Landscape showLandscapeEntry = (SelectLandscapesList.Landscape) showListModel.get(showListIndex);
    			shownList.add(showLandscapeEntry.item.getMachineID());
        	}
    		if (showListCount == 0) {
    			shownList = new ArrayList();
    		}
		} else {
			shownList = getShownList();
		}
		
		return shownList;
	}
	
	/** Expose the showListCount to outside users **/ 
	public int getShowListCount() {
		// Returns 0 if the model has not been created yet.
		if (showListModel == null) {
			return 0;
		}
		
    	return showListModel.size();
	}

	/** Simple method to force output to be hiddenDomainIDs **/
	public List getHiddenDomainIDs() {
		return getHiddenList();
	}

}
