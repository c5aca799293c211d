/*
 * Fills a model's columns from the global security manager's copy of the same user or group, then
 * tells a listener that the refresh is done. The constructor registers this reader as a user
 * listener on that manager. userChanged passes each change on to the listener as an attribute
 * change, which in UserFieldPanel leads back into refresh. dispose drops the listener and
 * unregisters the reader, so later updates are no longer passed on.
 */
package com.rendato.spectrum.app.admin.client.details;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.security.UserListener;
import com.rendato.spectrum.app.topo.client.details.ModelRefreshListener;
import com.rendato.spectrum.app.topo.client.details.RefreshableModelReader;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Map;
import java.util.Set;

public class UserModelReader implements RefreshableModelReader, UserListener {

    private ClientGlobalSecurityManager gSecMan;
    private ModelRefreshListener listener;

    public UserModelReader(ApplicationContext context, ModelRefreshListener listener) {
        this.listener = listener;
        try {
            gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager",
                "global",
                context);
            gSecMan.addUserListener(this);
        } catch (Exception e) {
        }
    }

    /**
     * Finds the model by handle in the manager. When the manager has no such model, the columns
     * keep their values but refreshCompleted is still sent. Each column takes the attribute with
     * the same ID from the manager's model, except the license column, which is worked out below.
     */
    public void refresh(Model model) {
        Model user = gSecMan.getModelByMH(model.getMH());
        if (user != null) {
            AttributeColumnMap acm = model.getAttrColumnMap();
            for (int i = 0; i < acm.size(); i ++) {
                AttributeColumn ac = acm.get(i);
                if (ac.getAttrID() == AttributeID.LICENSE_ROLE) {
                    // the license column is resolved from the user or group license tables
                    Number mtype = (Number)user.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                    // Type 335544320 selects the user license table and any other type selects the
                    // group table; both tables are keyed by model name.
                    Map<String, Set<String>> map = (mtype.intValue() == 335544320)
                                                   ? gSecMan.getUserLicenses() :
                                                     gSecMan.getGroupLicenses();
                    Set<String> set = map.get((String)user.getValueByAttrID(AttributeID.MODEL_NAME));
                    // A set with exactly one license shows that license. An empty set, or one with
                    // several entries, shows Administrator. A name with no entry at all leaves the
                    // column's earlier value in place.
                    if (set != null) {
                        String license = null;
                        if (set.size() == 1) {
                            license = set.iterator().next();
                        } else {
                            license = "Administrator";
                        }
                        model.setAt(ac.getColumnIndex(), license);
                    }
                } else {
                    model.setAt(ac.getColumnIndex(), user.getValueByAttrID(ac.getAttrID()));
                }
            }
        }
        if (listener != null)
            listener.refreshCompleted(model);
    }

    /**
     * The listener is cleared first, so a userChanged call arriving during removal finds it null
     * and does nothing.
     */
    public void dispose() {
        listener = null;
        gSecMan.removeUserListener(this);
    }

    /**
     * The update is never inspected, so a change to any user makes the listener refresh.
     */
    public void userChanged(ClientGlobalSecurityUpdate update) {
        if (listener != null)
            listener.attributesChanged(null, null, null, null);
    }
}
