/*
 * Renders and edits a privilege-set (license) cell: the shown value is the source unchanged, the
 * cell is always editable as a String, and the edit value is built from the license models held by
 * the global ClientGlobalSecurityManager.
 */
package com.rendato.spectrum.app.admin.client.render;

import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.DefaultRenderer;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a list of licenses, used to enumerate set of licensed privilege sets.
 *
 */
public class PrivilegeSetRenderer extends DefaultRenderer {
    /**
     * Returns the source object itself, with no conversion.
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        return source;
    }


    public boolean isEditable(RenderContext context)
    {
        return true;
    }


    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }

    /**
     * Looks up the security manager from the application context and maps each license model to
     * its MODEL_NAME value, keeping the manager's order.
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException {
    	Object value = null;
		try {
			// collect the license type names from the global security manager's license models
		    ClientGlobalSecurityManager gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", "global", context.getApplicationContext());
		    
		    // return the list of available license types
		    List<Model> licModels = gSecMan.getLicenses();
		    // A raw list sized to the number of license models; an empty license list yields an
		    // empty list, not null.
		    List list = new ArrayList(licModels.size());
		    for (int i=0; i<licModels.size(); i++) {
		    	list.add((licModels.get(i)).getValueByAttrID(AttributeID.MODEL_NAME));
		    }
		    value = list;
		} catch (Exception e) {
		}

		// Null when any step above threw, since the exception is discarded; otherwise the list of
		// license names.
		return value;
	}
}
