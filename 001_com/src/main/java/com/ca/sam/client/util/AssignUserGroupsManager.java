/*
 * Grants or revokes user-group access to topology models by editing each group's access string, a
 * comma-separated list of model handles written in hex. The constructor looks up the model
 * repository and the security manager from the application context. updateAssignedUserGroups reads
 * each model's security flag and security string, changes each selected group's list, sends every
 * changed list to the security manager, and when granting marks flagged models as managed.
 * hasAccess and removeAccess do the list matching and editing.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the manager for assigning parent user group to topo items
 * 
 *
 */
public class AssignUserGroupsManager {

  public static final String ADMIN = "ADMIN";

  protected ModelRepository modelRep;
  protected ClientGlobalSecurityManager                 gSecMan;
  List<CsModelHandle>   addedModelList = null;
  protected long        domainID;


  public AssignUserGroupsManager(ApplicationContext context, String id, long domainID) {
      this.domainID = domainID;

      try {
          // If a lookup throws, the stack trace is printed and the lookups after it are skipped,
          // leaving those fields null.
          modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                                                                                     "global",
                                                                                     context);
          gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager",
                                                                                  "global",
                                                                                  context);
      } catch (ContextException e) {
          e.printStackTrace();
      }
  }


  protected boolean updateAssignedUserGroups(List<CsModelHandle> mhListToUpdate, ArrayList<String> selectedUserGroupsList, boolean removeAccess, int aid) {

      // accepted-into-application flag, security string
      int[] attrIDs = {AttributeID.SECURITY_GROUP_FLAG, AttributeID.SECURITY_STRING};
      // The code reads position 0 of each model as the Boolean flag and position 1 as the security
      // string, matching the order in attrIDs.
      Model[] models = modelRep.getModels(mhListToUpdate,
                                          attrIDs,
                                          (ModelListener) null);

      Map<CsModelHandle, Model> modelMap = new HashMap<CsModelHandle, Model>();

      for (int i = 0; i < models.length; i++) {
          modelMap.put(models[i].getMH(), models[i]);
      }

      List<CsModelHandle> mhListToWrite = new ArrayList<CsModelHandle>();
      List<String> errorList = new ArrayList<String>();


      // Each group's access string builds up across all models in the loop, so every update sends
      // the group's list with all changes made so far for that group.
      for (String name : selectedUserGroupsList) {
          name = name.trim();
          // Blank names are skipped, and so are names starting with "*", which the panel uses to
          // mark groups inherited from a parent.
          if (name.isEmpty() || name.indexOf("*") == 0) {
              continue;
          }
          Model userGroup = gSecMan.getGroups().get(name);
          String accessXML = (String) userGroup.getValueByAttrID(aid);

          // if the selected user group has ADMIN assigned, skip it;
          if (ADMIN.equals(accessXML)) {
              continue;
          }

          for (int j = 0; j < mhListToUpdate.size(); j++) {
              boolean changed = false;
              CsModelHandle mh = mhListToUpdate.get(j);
              Model m = modelMap.get(mh);

              if (removeAccess) {
                  // Removing the access
                  if (hasAccess(accessXML, mh, (String) m.getAt(1))) {
                      changed = true;
                      accessXML = removeAccess(Long.toHexString(mh.getModelHandle()), accessXML);
                  }
              } else {
                  // Adding access
                  // Add local access if necessary
                  if (!hasAccess(accessXML, mh, (String) m.getAt(1))) {
                      changed = true;
                      // The comma goes in only when the list already has entries, so granting
                      // model 0x3c to "1a" gives "1a,3c", and granting it to an empty list gives
                      // "3c".
                      if (accessXML.length() > 0) {
                          accessXML = accessXML + ",";
                      }
                      accessXML = accessXML + Long.toHexString(mh.getModelHandle());
                  }
              }

              if (changed) {
                  // get the ACCEPTED_INTO_APPLICATION attribute value for the model
                  Boolean secFlag = (Boolean) m.getAt(0);
                  // Only models whose flag is present and false are queued; a null or true flag
                  // leaves the model unqueued.
                  if (secFlag != null && !secFlag) {
                      mhListToWrite.add(mh);
                  }

                  String error = gSecMan.updateUserOrGroupAccess(mh, removeAccess, name, accessXML, false, AttributeID.ACCESS_XML);

                  if (error != null) {
                      errorList.add(error);
                  }
              }
          }
      }

      // The flag is set to true only when access is granted; a revocation never writes models.
      if (!mhListToWrite.isEmpty() && !removeAccess) {
          // now mark the models as managed by Security UI
          List attrValList = Collections.singletonList(new Attribute<>(AttributeID.SECURITY_GROUP_FLAG, Boolean.TRUE));

          modelRep.writeModels(mhListToWrite,
                               attrValList,
                               null,
                               null,
                               null);
      }

      // True only if no security update returned error text.
      return errorList.isEmpty();
  }
  
    private boolean hasAccess(String accessXML, CsModelHandle mh, String securityStr) {
        String commStr = Long.toHexString(mh.getModelHandle());
        // Whole-entry match, so the hex handle is found only as a complete entry of the
        // comma-separated list.
        boolean result = ("," + accessXML + ",").indexOf("," + commStr + ",") >= 0;
        
        if (!result && securityStr != null) {
            // Also check the security groups listed for the model
            String[] secGrps = securityStr.split("\\|");
            for (int i = 0; !result && i < secGrps.length; ++i)
                if (secGrps[i].length() > 0)
                    result = accessXML.indexOf(secGrps[i]) >= 0;
        }
        
        return result;
    }
    
    /**
     * Drops every entry equal to commStr and rejoins the rest with commas, so removing "1a" from
     * "1a,2b,1a" gives "2b"; an empty input gives "".
     */
    private String removeAccess(String commStr, String accXML) {
        String[] s = accXML.split(",");
        StringBuffer buf = new StringBuffer();
        int rc = 0;
        
        for (int i = 0; i < s.length; ++i) {
            if (!s[i].equals(commStr)) {
                if (rc != 0)
                    buf.append(",");
                buf.append(s[i]);
                ++rc;
            }
        } 
        
        return buf.length() > 0 ? buf.toString().trim() : "";
    }
}
