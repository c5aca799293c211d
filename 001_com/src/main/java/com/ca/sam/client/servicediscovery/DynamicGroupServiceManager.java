/*
 * Creates the service model behind a dynamic group and keeps that model's user group assignments
 * in line with a selection. createSDService builds the name, instance-id and device-id attributes
 * and asks the inherited model repository to create the model, using the user security manager
 * fetched in the constructor. It then passes any chosen groups to updateSDServiceUserGroups. That
 * method parses bracketed, comma-separated group strings, adds the selected groups through the
 * inherited updateAssignedUserGroups, and then removes the original groups missing from the
 * selection.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.util.AssignUserGroupsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicGroupServiceManager extends AssignUserGroupsManager
{    
    /**
     * Fetched once in the constructor; it stays null if the context lookup fails and is passed to
     * createModels as it is.
     */
    private UserSecurityManager userSec;
    List<CsModelHandle> addedModelList = null;
    /**
     * Constructor
     */
    public DynamicGroupServiceManager(ApplicationContext context, String id, long domainID)
    {
        super(context,id,domainID);        
        try 
        {
          userSec = (UserSecurityManager) ContextFactory.getContextObject( "com.rendato.UserSecurityManager", "global", context );
        }
        catch (ContextException e) 
        {
            e.printStackTrace();
        }
        
    }
    /**
     * Create new dynamic group service
     * @param sdName
     * @param assignedUserGroups
     * @return false if the service could not be created
     * @Todo if can not create there should be exception raised
     */
    public boolean createSDService(String sdName, String assignedUserGroups)
    {
        List<Attribute> sdServiceAttribList = new ArrayList<Attribute>();
        sdServiceAttribList.add(new com.rendato.spectrum.app.util.attribute.Attribute(AttributeID.MODEL_NAME, sdName));
        // Set attribute vector from the service name.
        String strPrefix = CIClassLookup.getClassName(0L, 5, false);
        // A name Sales gives the prefix from CIClassLookup followed by :servicename,sales.
        String strInstanceID = strPrefix + ":" +
            "servicename" + "," + sdName.toLowerCase();
        // Limit length of instance-id.
        if (strInstanceID.length() > 256)
        {
            // A value over 256 characters is cut to its first 255; exactly 256 characters are
            // kept.
            strInstanceID = strInstanceID.substring(0, 255);
        }
        // The device id is the instance id without the class prefix and has no length limit.
        String strDeviceID = "servicename" + "," + sdName.toLowerCase();
        sdServiceAttribList.add(new com.rendato.spectrum.app.util.attribute.Attribute(
            AttributeID.INSTANCE_ID, strInstanceID));
        sdServiceAttribList.add(new Attribute(AttributeID.DEVICE_ID, strDeviceID));
        // Create the service
        List<ModelCreateRequest> createReqList = new ArrayList<ModelCreateRequest>(1);
        createReqList.add(new ModelCreateRequest(5, this.domainID, sdServiceAttribList));
        ModelActionResults<?> mar = modelRep.createModels(createReqList, userSec, "sam", "manage-policies");
        // For each created model ...
        for (int i = 0; i < mar.size(); i++)
        {
            ModelActionResults<?> r = (ModelActionResults<?>) mar.get(i);
            // A null handle in any result returns false at once; models created and groups
            // assigned for earlier results are left in place.
            if (r.getMH() == null )
            {
                return false;
            }
            // assignedUserGroups must be non-null; an empty string skips assignment. The original
            // list is passed as empty, so nothing is removed.
            if(!assignedUserGroups.isEmpty() && r.getMH() != null)
            {
                updateSDServiceUserGroups(r.getMH(), assignedUserGroups, "");
            }
        }

        return true;
    }
    /**
     * Add the selected user groups to the service and remove the
     * previously assigned ones that are no longer selected
     * @param mhToUpdate
     * @param selectedUserGroupsStr
     * @param origUserGrpsStr
     * @return false if an update failed
     */
    public boolean updateSDServiceUserGroups(CsModelHandle mhToUpdate, String selectedUserGroupsStr, String origUserGrpsStr)
    {
        // Brackets are stripped so that strings such as [a, b] split into group names.
        String[] removeChars = new String[]{"[","]"};
        String[] replaceChars = new String[]{"",""};
        ArrayList<CsModelHandle> mhListToUpdate = new ArrayList<CsModelHandle>();
        mhListToUpdate.add(mhToUpdate);
        //add
        ArrayList<String> selectedUserGroupsList = new ArrayList<String>();
        // A null or empty selection adds nothing and leaves the list empty, so every original
        // group is then removed.
        if(selectedUserGroupsStr != null && !selectedUserGroupsStr.isEmpty()){
            for (int i = 0; i < removeChars.length; i++)
            {
                selectedUserGroupsStr = selectedUserGroupsStr.replace(removeChars[i], replaceChars[i]);
            }
            // split keeps the space after each comma, so "[a, b]" yields "a" and " b". Removal
            // below compares the entries after trimming them.
            selectedUserGroupsList = new ArrayList<String>(Arrays.asList(selectedUserGroupsStr.split(",")));                
            // A failed add returns false before any removal is tried.
            if(!updateAssignedUserGroups(mhListToUpdate, selectedUserGroupsList, false, AttributeID.ACCESS_XML)){           
                return false;
            }
        }
        //remove
        ArrayList<String> userGrps2Remove = new ArrayList<String>();
        if(origUserGrpsStr != null && !origUserGrpsStr.isEmpty()){          
            for (int i = 0; i < removeChars.length; i++)
            {
                origUserGrpsStr = origUserGrpsStr.replace(removeChars[i], replaceChars[i]);
            }
            // With selected [a, b] and original [a, c], a and b are added, then only c is removed.
            ArrayList<String> usrGrpArray = new ArrayList<String>(Arrays.asList(origUserGrpsStr.split(",")));
            for (String grp : usrGrpArray){
                // Blank entries, such as one left by a trailing comma, are skipped.
                if(!grp.trim().isEmpty() && !containsTrimmed(selectedUserGroupsList, grp))
                    userGrps2Remove.add(grp.trim());                    
            }
            if(!userGrps2Remove.isEmpty())
                if(!updateAssignedUserGroups(mhListToUpdate, userGrps2Remove, true, AttributeID.ACCESS_XML))            
                    return false;
        }
        return true;
    }

    private static boolean containsTrimmed(List<String> list, String value)
    {
        for (String s : list)
        {
            if (s.trim().equals(value.trim()))
                return true;
        }
        return false;
    }
}
