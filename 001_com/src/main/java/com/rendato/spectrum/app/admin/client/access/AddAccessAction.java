/*
 * Context-menu action that adds the models chosen in the current context to the access strings of
 * users or groups picked in a dialog. setContext collects the qualifying model handles into mhList
 * and enables the action when there is at least one. actionPerformed shows a filtered selection
 * dialog, then on a pooled thread appends each model's hex handle to each picked entry's access
 * string unless hasAccess finds it already covered. Afterwards it sets the security group flag on
 * the models whose flag was false.
 */
package com.rendato.spectrum.app.admin.client.access;

import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * Action that can add access for the selected entity to
 * one or more Group or Users.
 */
public class AddAccessAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction
{
    private static final long serialVersionUID = 1L;
    private ApplicationContext appContext;
    /**
     * Filled by setContext and read later by the background task in actionPerformed; it is cleared
     * at the start of every setContext.
     */
    private List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();

    public AddAccessAction()
    {
        putValue(LONG_DESCRIPTION, ResourceManager.getString(AddAccessAction.class, "tooltip"));
    }

    /**
     * Returns null when the lookup throws anything.
     */
    private Object getContextObject(String name, String scope)
    {
        Object obj = null;
        try
        {
            obj = ContextFactory.getContextObject(name, scope, appContext);
        }
        catch (Throwable e)
        {
        }
        return obj;
    }

    public void actionPerformed(ActionEvent e)
    {
        final ClientGlobalSecurityManager gSecMan = (ClientGlobalSecurityManager)getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global");
        final ModelRepository modelRep = (ModelRepository)getContextObject("com.rendato.topo.ModelRepository",
                "global");
        Component parent = WindowUtils.windowForComponent((Component)e.getSource());
        // The filter returns false only for a group that is not flagged super and whose access
        // string is not ADMIN; it returns true for users and for names the manager does not know.
        SelectUserDialog.UserFilter filter = new SelectUserDialog.UserFilter()
        {
            public boolean filter(UserTreeNode node)
            {
                boolean filter = true;
                String name = (String)node.getValueByAttrID(AttributeID.MODEL_NAME);
                Number mtype = (Number)node.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                boolean isUser = (mtype.intValue() == 335544320);
                // Users and groups are held in separate maps keyed by name, so the node's type
                // decides which map is searched.
                Model userGroup = isUser ? gSecMan.getUsers().get(name) : gSecMan.getGroups().get(name);
                if (userGroup != null)
                {
                    String accessXML = (String)userGroup.getValueByAttrID(AttributeID.ACCESS_XML);
                    Boolean isSuper = (Boolean)userGroup.getValueByAttrID(AttributeID.IS_SUPER_USER);
                    if (!isUser && (isSuper == null || !isSuper) && !"ADMIN".equals(accessXML))
                    {
                        filter = false;
                    }
                }

                return filter;
            }
        };

        
        SelectUserDialog d = new SelectUserDialog(parent, appContext, "", true, false, filter, null);
        d.setVisible(true);

        // The selection is read after setVisible returns; a null or empty result means no work and
        // no progress dialog.
        final AttributeTreeNode[] selectedNodes = d.getSelectedNodes();

        if (selectedNodes != null && selectedNodes.length > 0)
        {
            final ProgressDialog pd = new ProgressDialog(parent, (String)getValue(NAME), true);

            ThreadPool.addToGlobalQueue(new ThreadTask()
            {
                public void performTask()
                {
                    List<CsModelHandle> mhListToWrite = new ArrayList<CsModelHandle>();
                    List<String> errorList = new ArrayList<String>();
                    // The dialog is stopped even when reading or writing below throws.
                    try
                    {
                    // The order here fixes the positions read below: getAt(0) is the security
                    // group flag and getAt(1) is the security string.
                    int[] attrIDs = new int[] { AttributeID.SECURITY_GROUP_FLAG, AttributeID.SECURITY_STRING };
                    Model models[] = modelRep.getModels(mhList, attrIDs, (ModelListener)null);
                    // Indexes the fetched models by handle so that each handle in mhList finds its
                    // flag and security string.
                    Map<CsModelHandle, Model> modelMap = new HashMap<CsModelHandle, Model>();
                    for (int i = 0; i < models.length; i++)
                    {
                        modelMap.put(models[i].getMH(), models[i]);
                    }

                    for (int i = 0; i < selectedNodes.length; i++)
                    {
                        String name = (String)selectedNodes[i].getValueByAttrID(AttributeID.MODEL_NAME);
                        Number type = (Number)selectedNodes[i].getValueByAttrID(AttributeID.MTYPE_HANDLE);
                        boolean isUser = (type.intValue() == 335544320);
                        Model userGroup = isUser ? gSecMan.getUsers().get(name) : gSecMan.getGroups().get(name);
                        if (userGroup != null)
                        {
                            String accessXML = (String)userGroup.getValueByAttrID(AttributeID.ACCESS_XML);
                            if (accessXML == null)
                            {
                                accessXML = "";
                            }

                            for (int j = 0; j < mhList.size(); j++)
                            {
                                CsModelHandle mh = mhList.get(j);
                                Model m = modelMap.get(mh);
                                if (!hasAccess(accessXML, mh, (String)m.getAt(1)))
                                {
                                    // A handle is queued for the flag write only when its flag is
                                    // explicitly false, not when it is missing, and it is queued
                                    // again for each further selected entry that lacked access.
                                    Boolean secFlag = (Boolean)m.getAt(0);
                                    if (secFlag != null && !secFlag)
                                    {
                                        mhListToWrite.add(mh);
                                    }                                       

                                    // An ADMIN string is replaced rather than extended, so "ADMIN"
                                    // plus handle 0x1f becomes "1f".
                                    if ("ADMIN".equals(accessXML))
                                    {
                                        accessXML = "";
                                    }

                                    // The string grows across the loop over mhList; for example
                                    // "a1" plus handles 0x1f and 0x2e gives "a1,1f" and then
                                    // "a1,1f,2e".
                                    if (accessXML.length() > 0)
                                    {
                                        accessXML += ",";
                                    }

                                    accessXML += Long.toHexString(mh.getModelHandle());

                                    // One write per model and per entry, each carrying the whole
                                    // string built so far.
                                    String error = gSecMan.updateUserOrGroupAccess(mh, false, name, accessXML, isUser, AttributeID.ACCESS_XML);
                                    if (error != null)
                                    {
                                        errorList.add(error);
                                    }
                                }
                            }
                        }
                    }
                    }
                    finally
                    {
                        // Stopping in finally releases the progress dialog even when reading or
                        // writing throws.
                        pd.stop();
                    }

                    if (errorList.size() > 0)
                    {
                        // ## todo - show dialog with errors
                    }

                    // The flag writes happen after the dialog has stopped, as a single write of
                    // TRUE for all queued handles.
                    if (mhListToWrite.size() > 0)
                    {
                        List attrValList = Collections.singletonList(new Attribute(AttributeID.SECURITY_GROUP_FLAG, Boolean.TRUE));
                        modelRep.writeModels(mhListToWrite, attrValList, null, null, null);
                    }
                }

                public String getName()
                {
                    return "AddAccessAction";
                }

            });

            pd.show();
        }
    }

    /**
     * Checks if the security group is in the access XML.  The assumption is
     * that the security groups are separated by a |. e. ORAsec1|ORAsec2.
     */
    private boolean hasAccess(String accessXML, CsModelHandle mh, String securityStr)
    {
        // For example, access "a1,1f2" and handle 0x1f: ",a1,1f2," does not contain ",1f,", so the
        // handle is not yet listed.
        String commStr = Long.toHexString(mh.getModelHandle());

        // The handle must be an entry of the comma-separated access string, not a part of one.
        boolean result = ("," + accessXML + ",").indexOf("," + commStr + ",") >= 0;

        if (!result && securityStr != null)
        {
            // The bar is escaped because split takes a regular expression in which a bare bar
            // means alternation.
            String[] secGrps = securityStr.split("\\|");

            for (int i = 0; !result && i < secGrps.length; i++)
            {
                // Unlike the handle check, a security group counts as a match wherever it appears
                // inside the access string, even as part of a longer entry.
                if (secGrps[i].length() > 0 && accessXML.indexOf(secGrps[i]) >= 0)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    public void setContext(RenderContext context)
    {
        // Clearing first keeps handles from an earlier context out of the new one, even when the
        // lookups below fail.
        mhList.clear();

        this.appContext = context.getApplicationContext();
        boolean hasPriv = false;
        try
        {
            UserSecurityManager userSec = (UserSecurityManager)ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager", "global", appContext);
            hasPriv = userSec.hasPrivilege("admin", "manage-users");
            List contextMHs = context.getContextListAttrValues(AttributeID.MODEL_OBJECT);
            List mClassIDs = context.getContextListAttrValues(AttributeID.MODEL_CLASS);
            // The two lists are paired by index; when their sizes differ, or the user lacks the
            // privilege, nothing is added and the action ends up disabled.
            if (hasPriv && contextMHs.size() == mClassIDs.size())
            {
                for (int i = 0; i < contextMHs.size(); i++)
                {
                    CsModelHandle mh = (CsModelHandle)contextMHs.get(i);
                    Number mClassID = (Number)mClassIDs.get(i);

                    // Only entries with a handle and a model class id equal to 5 are kept.
                    if (mh != null && mClassID != null && mClassID.intValue() == 5)
                    {
                        mhList.add(mh);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        setEnabled(mhList.size() > 0);
    }

    /**
     * Requests MODEL_CLASS, the per-item attribute that setContext reads for each context entry.
     */
    public List<Integer> getAttrList()
    {
        List<Integer> attrList = new ArrayList<Integer>();
        attrList.add(AttributeID.MODEL_CLASS);
        return attrList;
    }

    public boolean supportsMultipleContexts()
    {
        return true;
    }

    /**
     * Returns a fresh action with an empty handle list and no context, not a copy of this one's
     * state.
     */
    public Object clone()
    {
        return new AddAccessAction();
    }
}
