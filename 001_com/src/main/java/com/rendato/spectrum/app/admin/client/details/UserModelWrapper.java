/*
 * Stands in for a user or group model by holding only its handle, and sends writes and editability
 * checks to the global security manager's current copy of that model. setValueByAttrID does not
 * store the value locally; it sends each write to the server as a task on the global thread pool.
 * isEditable combines three checks: the super-user flag, the current user's manage-users privilege
 * and a rule for each attribute.
 */
package com.rendato.spectrum.app.admin.client.details;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

public class UserModelWrapper extends Model {

    private static final long serialVersionUID = 1L;

    private ClientGlobalSecurityManager gSecMan;
    private UserSecurityManager userSec;

    public UserModelWrapper(Model m, ClientGlobalSecurityManager gSecMan, UserSecurityManager userSec) {
        // Only the handle of m is passed on; the second argument is null.
        super(m.getMH(), null);
        this.gSecMan = gSecMan;
        this.userSec = userSec;
    }

    /**
     * Returns before the write takes place. A failure is reported by an error dialog from the
     * background task, never to the caller.
     */
    public void setValueByAttrID(final int attrID, Object value) {
        // attribute 76414 is written as an integer
        if (attrID == AttributeID.NUM_OF_OC_CLIENTS && value instanceof String) {
            // For example, the text "5" becomes Integer 5. Text that is not a number throws
            // NumberFormatException here on the caller's thread, before any task is queued.
            value = Integer.valueOf((String)value);
        }
        final Object finalValue = value;
        ThreadPool.addToGlobalQueue(new ThreadTask() {

            public void performTask() {
                // The model is read again inside the task, so the type and name used are the
                // manager's values at the time of the write. isUser chooses between the user write
                // and the group write on the server.
                Model m = gSecMan.getModelByMH(getMH());
                Number mtype = (Number)m.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                boolean isUser = (mtype.intValue() == 335544320);
                String error = gSecMan.writeUserOrGroup((String)m.getValueByAttrID(AttributeID.MODEL_NAME),
                                                        attrID,
                                                        finalValue,
                                                        isUser);
                if (error != null)
                    ActionUtils.showError(null,
                                          error,
                                          ResourceManager.getString(UserFieldPanel.class,"write"));
            }

            public String getName() {
                return "UserModelWrapper";
            }
        });
    }

    /**
     * Every attribute passes this check except the license. The license needs type 402653184 and
     * an IS_DEF_ROLE flag that is missing or false.
     */
    private boolean isAttrEditable(Model m, int attrID) {
        boolean result = true;
        Number mtype = (Number)m.getValueByAttrID(AttributeID.MTYPE_HANDLE);
        Boolean isDefault = (Boolean)(m.getValueByAttrID(AttributeID.IS_DEF_ROLE));

        switch (attrID) {
            case AttributeID.LICENSE_ROLE:
               // only the license of a non-default group can be edited
               result = (mtype.intValue() == 402653184 &&
                        (isDefault == null || !isDefault));
               break;
        }
        return result;
    }

    /**
     * Returns false once the manager no longer has the model. A missing super-user flag counts as
     * not super. For example, a normal user edited by someone with the admin/manage-users
     * privilege is editable for every attribute except the license.
     */
    public boolean isEditable(int attrID) {
        Model m = gSecMan.getModelByMH(getMH());
        if (m == null)
            return false;
        
        Boolean isSuper = (Boolean)m.getValueByAttrID(AttributeID.IS_SUPER_USER);
        return (isSuper == null || !isSuper) && userSec.hasPrivilege("admin", "manage-users") &&
               isAttrEditable(m, attrID);
    }
}
