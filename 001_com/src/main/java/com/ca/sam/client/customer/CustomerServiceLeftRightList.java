package com.ca.sam.client.customer;

import com.rendato.spectrum.app.swing.list.FilterListModel;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.CustomerServiceItem;
import com.ca.sam.common.TraceTimer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

public class CustomerServiceLeftRightList extends JLeftRightList { 

    private static final long serialVersionUID = 1L;
    
    private CustomerManager customerManager;
    private AssignServices parent;
    private boolean leftToRight;
    public static String DEBUG_MODULE_NAME = "CustomerManager";
    
    static 
    {
        // The module is registered once at class load, before any debugOn check can run.
        DebugLog.addModule(DEBUG_MODULE_NAME, "CUSTOMER", "Customer", false);
    }
    
    /**
     * Create a new JLeftRightList with left and right lists set to the left and
     * right lists passed in.
     * 
     * @param	leftListName	The name of the left list.
     * @param	leftList        The JList contain on the left.
     * @param	rightListName	The name of the right list.
     * @param	rightList       The JList contain on the right.
     */
    public CustomerServiceLeftRightList(String leftListName, JList leftList,
            String rightListName, JList rightList,
            CustomerManager customerManager, AssignServices parent) {
        super(leftListName, leftList, rightListName, rightList);
        this.customerManager = customerManager;
        this.parent = parent;
    }

    /**
     * Process an event for this class. Records whether the event moves
     * entities from the left list to the right or from the right list to
     * the left, then lets the superclass handle it.
     * 
     * @param	e	The event object.
     */
    
    public void actionPerformed(ActionEvent e) {
        // The direction must be recorded before super.actionPerformed, because the overridden
        // moveSelected and moveAll read leftToRight. A double-click on a list sets it only when
        // the matching buttons are visible; any other source keeps the previous value.
        if (e.getSource() == moveSelectedRight) 
            leftToRight = true; 
        else if (e.getSource() == moveSelectedLeft) 
            leftToRight = false;
        else if (e.getSource() == moveAllRight) 
            leftToRight = true; 
        else if (e.getSource() == moveAllLeft) 
            leftToRight = false;
        else if (e.getSource() == leftList && rightButtonsVisible)
            leftToRight = true;
        else if (e.getSource() == rightList && leftButtonsVisible)
            leftToRight = false;
        super.actionPerformed(e);
    }
 
    /**
     * Move the selected items from the list source list to the target list.
     * 
     * @param   source  The list to move the items from.
     * @param   target  The list to move the items to.
     */
    
    protected void moveSelected(JList source, JList target) {
        
        Object selectedObjs[] = source.getSelectedValues();
        List<CustomerServiceItem> NotSelectedParentServices = new ArrayList<CustomerServiceItem>();

        // When moving right to left, any selected non-removable item cancels the whole move with a
        // warning, and nothing is moved. The removable items that were not selected are collected
        // first so they can be put back after everything has been moved.
        if (!leftToRight)
        {
            boolean chkFailed = false;
            
            ListModel currentServicesLM = source.getModel();
            for (int i=0; i< currentServicesLM.getSize(); i++) 
            {
                CustomerServiceItem csi = (CustomerServiceItem) currentServicesLM.getElementAt(i);
                if (csi.nonRemovable == false)
                    NotSelectedParentServices.add(csi);
            }
            
            for (Object obj: selectedObjs)
            {
                CustomerServiceItem csi = (CustomerServiceItem) obj;
                if (csi.nonRemovable == true)
                {
                    chkFailed = true;
                    break;
                }
                NotSelectedParentServices.remove(csi);
            }
            
            if (chkFailed) {
                String title = getString("HierarchyWarningTitle");
                String message = getString("HierarchyWarningMessage");
                WindowUtils.showMessageDialog(this, message, title,
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        
        
        if (leftToRight)
        {
            super.moveSelected(source, target);
            // Children of each moved service follow it into the current services, added with the
            // flag true.
            for (Object obj: selectedObjs)
            {
                CustomerServiceItem csi = (CustomerServiceItem) obj;
                List<String> children = customerManager.getAllChildrenForService(csi.serviceName);
                for (String aChild : children)
                {
                    parent.removeFromAvailServices(aChild);
                    parent.addToCurrentServices(aChild, true);
                }
            }
            
        } else {
            // Everything is moved back, then the unselected removable services collected above are
            // returned to the current services along with their children, which come back flagged
            // true.
            moveAll(source, target);
 
            for (CustomerServiceItem csi : NotSelectedParentServices) {
                parent.removeFromAvailServices(csi.serviceName);
                parent.addToCurrentServices(csi.serviceName, false);
                List<String> children = customerManager.getAllChildrenForService(csi.serviceName);
                for (String aChild : children)
                {
                    parent.removeFromAvailServices(aChild);
                    parent.addToCurrentServices(aChild, true);
                }
            }
        }  
        if (leftToRight)
        {
            parent.markChildServices(target);
            
        } else {
            parent.markChildServices(source);
 
        }
    }
    
    /**
     * Move all items from the source list to the target list.
     * 
     * @param   source  The list to move the items from.
     * @param   target  The list to move the items to.
     */
    protected void moveAll( JList source, JList target) {
        
        TraceTimer ttMark = new TraceTimer("moveAll: ", debugOn());

        // The source model must be a FilterListModel. listModel is its filtered view, while
        // getSourceListModel below gives the full list.
        DefaultListModel listModel = (FilterListModel) source.getModel();
        if (leftToRight)
        {
            // collect the services before moving everything so that
            // their children can be moved to the current services too
            Set<String> serviceList = new HashSet<String>();
            for (int i=0; i< listModel.getSize(); i++) 
            {
                CustomerServiceItem csi = (CustomerServiceItem) listModel.elementAt(i);
                serviceList.add(csi.serviceName);
            }
            ttMark.printDuration("Copied list items");
            // Each pass removes at least aService, so the loop always ends. Dropping moved
            // children from the set keeps a service that is also another service's child from
            // being processed twice.
            while (!serviceList.isEmpty())
            {
                Iterator<String> it = serviceList.iterator();
                String aService = it.next();
                
                List<String> children = customerManager.getAllChildrenForService(aService);
                for (String aChild : children)
                {
                    // move the child from the available to the current services
                    parent.removeFromAvailServices(aChild);
                    parent.addToCurrentServices(aChild, true);
                    serviceList.remove(aChild);
                }
                serviceList.remove(aService);
            }
            ttMark.printDuration("Processed list items");
            super.moveAll(source, target);
        } else {

           DefaultListModel currentServicesLM =  ((FilterListModel) source.getModel()).getSourceListModel();
            
            List<CustomerServiceItem> NotSelectedParentServices = new ArrayList<CustomerServiceItem>();
            for (int i=0; i< currentServicesLM.getSize(); i++) 
            {
                CustomerServiceItem csi = (CustomerServiceItem) currentServicesLM.getElementAt(i);
                if (csi.nonRemovable == false)
                    NotSelectedParentServices.add(csi);
            }
            // Removable items visible through the filter are taken off the list, which leaves only
            // those hidden by the filter to be re-added after super.moveAll.
            for (int i=0; i< listModel.getSize(); i++) 
            {
                CustomerServiceItem csi = (CustomerServiceItem) listModel.elementAt(i);
                if (csi.nonRemovable == false)
                {
                    NotSelectedParentServices.remove(csi);
                }
            }
            
            ttMark.printDuration("Collected items");
            super.moveAll(source, target);
            //re-add parent services back
            for (CustomerServiceItem csi : NotSelectedParentServices) {
                parent.removeFromAvailServices(csi.serviceName);
                parent.addToCurrentServices(csi.serviceName, false);
                
                List<String> children = customerManager.getAllChildrenForService(csi.serviceName);
                for (String aChild : children)
                {
                    parent.removeFromAvailServices(aChild);
                    parent.addToCurrentServices(aChild, true);
                }
            }
            ttMark.printDuration("Removed and Reassigned");
        }
        ttMark.printDurationAndDiscard();

        // Moving right marks child services in the target; moving left clears all marks in the
        // target instead.
        if (leftToRight)
            parent.markChildServices(target);
        else
            parent.clearAllMarkedServices(target);        
    }

    private static String getString(String aTag)
    {
        // Strings come from the AssignServices resource bundle, not from this class's own.
        return ResourceManager.getString(AssignServices.class, aTag);
    }
    
    protected boolean debugOn()
    {
        // Logging needs both a global debug level and this module to be enabled.
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) &&
            DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
    
    private boolean maxDebugOn()
    {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }
        
    private void log( String message )
    {
        DebugLog.log(DEBUG_MODULE_NAME, "(CUSTOMER) - " + message);
    }
}
