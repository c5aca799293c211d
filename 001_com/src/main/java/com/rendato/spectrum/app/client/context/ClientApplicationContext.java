/*
 * Client-side application context that adds a "sub-application" scope and configuration loaded
 * from the server to the default context. The first instance fetches parameter maps from
 * common/getSubApps and stores them in static fields, so later instances share them. A fetch that
 * fails or returns null leaves them null, and the next constructor tries again. Objects in
 * application scope and in each sub-application's scope live in static synchronized maps, so all
 * contexts for one sub-application see the same objects. Each accessor override here handles
 * "sub-application" itself and passes any other scope to the superclass; user roles are cached in
 * global scope until clearRoleCache drops them.
 */
package com.rendato.spectrum.app.client.context;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.MutableInt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClientApplicationContext extends DefaultApplicationContext
{            
    //
    //  Constants
    //
    public static final String ERROR_MESSAGE = "ErrorMsg";

    //
    //  Static attributes
    // 
    private static Map globalSubAppParameterMap;
    /**
     * Maps each sub-application name to its object map; entries are created on demand by the
     * sub-application constructor and never removed here.
     */
    private static Map globalSubAppObjectMap = Collections.synchronizedMap(new HashMap());
    /**
     * Application-scope parameters from element 1 of the server reply, installed into each
     * instance's parameterMap under "application".
     */
    private static Map globalAppParameterMap;
    /**
     * Installed as the "application" entry of every instance's scopeMap, so application-scope
     * objects are shared by all instances.
     */
    private static Map globalAppObjectMap = Collections.synchronizedMap(new HashMap());

    /**
     * Global-scope key under which isUserInRole caches the user's role set.
     */
    private static final String ROLE_SET_ATTR_NAME = "roleMapStorage";

    //
    //  Instance attributes
    // 
    private String subAppName;
    private Map subAppObjectMap;
    private Map subAppParamMap;

    /**
     * Removes the cached role set from the inherited globalObjectMap, holding that map's lock
     * while it does so.
     */
    public static final void clearRoleCache()                         
    {        
        synchronized(globalObjectMap)
        {
            globalObjectMap.remove(ROLE_SET_ATTR_NAME);
        }        
    }        
    
    public ClientApplicationContext()
    {
        // Replaces the per-instance application scope with the shared static map.
        scopeMap.put("application", globalAppObjectMap);
                        
        // Copies the global user name, if any, into request scope of this context.
        String userName = this.getGlobalParameter("user.name");
        
        if(userName != null)
        {   
            setParameter("user.name", "request", userName);
        }            
        
        // Only runs while the sub-application parameters are still unloaded, so a successful fetch
        // happens once per class, not once per instance.
        if (globalSubAppParameterMap == null)
        {
            try
            {
                MutableInt status = new MutableInt(0);
  
                // The reply is expected to be an array of three maps: per-sub-application
                // parameters, application parameters and entries merged into the global
                // parameters.
                Map[] maps = (Map[])HttpUtils.getObject("common/getSubApps", null, true);
        
                if (maps != null)
                {
                    globalSubAppParameterMap = maps[0];
                    globalAppParameterMap = maps[1];
                    globalParameterMap.putAll(maps[2]);
                }
                else
                {
                    System.err.println("ClientApplicationContext: URL common/getSubApps returned error status: " + status.intValue());
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                
                // Records the failure text in application scope, using toString when the exception
                // has no localized message.
                this.setParameter(ERROR_MESSAGE, "application", (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString()));
            }
        }
        
        // Null when the fetch has not succeeded, in which case application-scope parameters fall
        // back to whatever the superclass holds.
        if(globalAppParameterMap != null)
        {
            parameterMap.put("application", globalAppParameterMap);
        }                    
    }

    public ClientApplicationContext(String subAppName)
    {
        // Runs the shared setup first, so the static maps are loaded before the sub-application
        // lookups below.
        this();

        this.subAppName = subAppName;
        
        if (globalSubAppParameterMap != null) 
        {
            // Null for an unknown sub-application name, which makes sub-application parameter
            // reads return null and writes do nothing.
            subAppParamMap = (Map)globalSubAppParameterMap.get(subAppName);
        }
        
        // Locks the global map so two contexts created at once for the same name get one shared
        // object map rather than two.
        synchronized(globalSubAppObjectMap)
        {
            subAppObjectMap = (Map)globalSubAppObjectMap.get(subAppName);
        
            if (subAppObjectMap == null) 
            {            
                subAppObjectMap = new HashMap();       

                globalSubAppObjectMap.put(subAppName, subAppObjectMap);         
            }
        }        
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getAbsolutePath(java.lang.String)
     */
    public String getAbsolutePath(String relativePath)
    {
        return relativePath;
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getSubAppName()
     */
    public String getSubAppName()
    {
        return subAppName;
    }

    /** 
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getObject(java.lang.String, java.lang.String)
     */
    public Object getObject(String id, 
                            String scope) 
    {       
        Object object = null;

        // For "sub-application" scope, reads under the object map's own lock, since the map is a
        // plain HashMap shared by every context of that sub-application.
        if (scope.equals("sub-application")) 
        {
            if (subAppObjectMap != null) 
            {
                synchronized(subAppObjectMap)
                {
                    object = subAppObjectMap.get(id);        
                }   
            }    
        }
        else
        {    
            object = super.getObject(id, scope);
        }    

        return object;
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#setObject(java.lang.String, java.lang.String, java.lang.Object)
     */
    public void setObject(String id, 
                          String scope, 
                          Object object) 
    {
        // Writes go into the shared map, so every context for this sub-application sees them.
        if (scope.equals("sub-application")) 
        {
            if (subAppObjectMap != null) 
            {
                synchronized(subAppObjectMap)
                {
                    subAppObjectMap.put(id, object);        
                }   
            }    
        }
        else
        {    
            super.setObject(id, scope, object);
        }    
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#removeObject(java.lang.String, java.lang.String)
     */
    public void removeObject(String id, 
                             String scope) 
    {
        if (scope.equals("sub-application")) 
        {
            if (subAppObjectMap != null) 
            {
                synchronized(subAppObjectMap)
                {
                    subAppObjectMap.remove(id);        
                }   
            }    
        }
        else
        {    
            super.removeObject(id, scope);        
        }    
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getParameter(java.lang.String, java.lang.String)
     */
    public String getParameter(String id, 
                               String scope)
    {
        String parameter = null;

        if (scope.equals("sub-application")) 
        {
            if (subAppParamMap != null) 
            {
                parameter = (String)subAppParamMap.get(id);
            }
        }    
        else
        {
            parameter = super.getParameter(id, scope);
        }    

        return parameter;
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#setParameter(java.lang.String, java.lang.String, java.lang.String)
     */
    public void setParameter(String id, 
                             String scope, 
                             String newParameter) 
    {
        if (scope.equals("sub-application")) 
        {
            // The parameter map comes straight from the shared static map, so a change here is
            // visible to every context for the same sub-application.
            if (subAppParamMap != null) 
            {
                subAppParamMap.put(id, newParameter);        
            }
        }    
        else
        {    
            super.setParameter(id, scope, newParameter);
        }    
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#subAppExists(java.lang.String)
     */
    public boolean subAppExists(String subApp)
    {
        // False when the configuration was never loaded, whatever the name.
        return globalSubAppParameterMap != null && globalSubAppParameterMap.containsKey(subApp);
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getSubAppNames()
     */
    public String[] getSubAppNames()
    {
        String[] names = null;
        Map subAppParamMap = null;

        if (globalSubAppParameterMap != null) 
        {            
            ArrayList list = new ArrayList(globalSubAppParameterMap.size());
            
            // The custom sub-application name, if set, is moved to the end of the list: with keys
            // A, B, C and custom name B the result is A, C, B in key-set order.
            String customAppName = getParameter("com.rendato.spectrum.config.custom.subappname", "application");
            
            Iterator iter = globalSubAppParameterMap.keySet().iterator();
            
            while (iter.hasNext()) 
            {
                String name = (String)iter.next(); 
                
                if (name != null && 
                    (customAppName == null || !customAppName.equals(name)))
                {
                    list.add(name);
                }  
            }  
              
            // Appended even when it is not a key of the sub-application map.
            if (customAppName != null)
            {
                list.add(customAppName);
            }
                
            names = new String[list.size()];

            names = (String[])list.toArray(names);
        }
        
        // Returns an empty array rather than null when nothing was loaded.
        return (names != null) ? names : new String[0];
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#getSubAppContext(java.lang.String)
     */
    public ApplicationContext getSubAppContext(String subAppName)
    {
        // A null name yields this context; any other name yields a new instance each call, sharing
        // that sub-application's object map.
        if (subAppName != null) 
        {
            return new ClientApplicationContext(subAppName);
        }
        else 
        {
            return this;
        }
    }

    /**
     * 
     * @see com.rendato.spectrum.app.util.context.ApplicationContext#isUserInRole(java.lang.String)
     */
    public boolean isUserInRole(String roleName) 
    {        
        // The role set is cached in global scope, so the server is asked only while no set is
        // cached.
        Set roleSet = (Set)getObject(ROLE_SET_ATTR_NAME, "global");
        
        if(roleSet == null)
        {
            try                    
            {
                String[] rsp = (String[])HttpUtils.getObject("common/getUserRoles", null, true);
                
                // A null reply or an exception leaves nothing cached, so this call returns false
                // and the next call asks the server again.
                if (rsp != null)
                {
                    roleSet = new HashSet();
                    
                    for (int i = 0; i < rsp.length; i++) 
                    {
                        roleSet.add(rsp[i]);
                    }    
                
                    setObject(ROLE_SET_ATTR_NAME, "global", roleSet);    
                }                 
            }
            catch (Throwable e)
            {
                e.printStackTrace();                
            }             
        }        
        
        return (roleSet != null) ? roleSet.contains(roleName) : false;
    }       
    
    public String[] getContextObjectNames(String scope) 
    {
        String[]                contextObjNames = new String[0];

        if (scope.equals("sub-application")) 
        {
            if (subAppObjectMap != null) 
            {
                synchronized(subAppObjectMap)
                {
                    // Walks the entries under the map's lock and keeps only keys whose value is a
                    // ContextObject; toArray sizes the result to the number of matches.
                    Collection values = subAppObjectMap.entrySet();
                    
                    ArrayList coList = new ArrayList(values.size());
                    
                    Iterator i = values.iterator();
                    
                    while (i.hasNext()) 
                    {
                        Map.Entry   next = (Map.Entry)i.next();
                        
                        if(next.getValue() instanceof ContextObject)
                        {
                            coList.add(next.getKey());
                        }    
                    }
                    
                    contextObjNames = (String[])coList.toArray(contextObjNames);                                    
                }   
            }    
        }
        else
        {
            contextObjNames = super.getContextObjectNames(scope);
        }    

        return contextObjNames;
    } 
}
