/*
 * Shows a user's or group's fields in a panel that can refresh itself, with the given model
 * wrapped so that edits and editability checks go through the global security managers. The
 * constructor wraps the model before the superclass receives it. The superclass then gets a
 * UserModelReader tied to this panel from createModelRefresher. Every attribute-change
 * notification from that reader leads to a full refresh; the individual changes are never applied
 * one by one.
 */
package com.rendato.spectrum.app.admin.client.details;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.topo.client.details.RefreshableModelReader;
import com.rendato.spectrum.app.topo.client.table.JRefreshableFieldPanel;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;

import java.util.Locale;

public class UserFieldPanel extends JRefreshableFieldPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Looks up both security managers under the global scope. If a lookup throws, the catch leaves
     * that manager null and the wrapper is still built. The method is static because it runs
     * inside the argument list of the super constructor call.
     */
    private static Model createModelWrapper(Model m, ApplicationContext context) {
        ClientGlobalSecurityManager gSecMan = null;
        UserSecurityManager userSec = null;
        try {
            gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject(
                    "com.rendato.ClientGlobalSecurityManager",
                    "global",
                    context);
            userSec = (UserSecurityManager)ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager",
                    "global",
                    context);
        } catch (Exception e) {
        }
        return new UserModelWrapper(m, gSecMan, userSec);
    }

    public UserFieldPanel(ApplicationContext context,
            FieldGroupConfig fieldGroupConfig, Locale locale,
            Model model) {
        super(context, fieldGroupConfig, locale, createModelWrapper(model, context));
    }

    @Override
    protected RefreshableModelReader createModelRefresher(
            ApplicationContext context) {
        return new UserModelReader(context, this);
    }

    /**
     * The handle, IDs and values are all ignored. UserModelReader calls this with all nulls
     * whenever any user changes, so the only response is a full refresh.
     */
    @Override
    public void attributesChanged(CsModelHandle mh, int[] attrID,
            Object[] prevValue, Object[] newValue) {
        refresh();
    }
}
