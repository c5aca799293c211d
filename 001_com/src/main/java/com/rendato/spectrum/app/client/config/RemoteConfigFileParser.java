/*
 * Supplies XML config documents that come from a remote server rather than the local disk, and
 * keeps the returned file text in an in-memory cache keyed by config file name and sub-application
 * name. A parse request first looks each file up in the cache, then sends the misses to the server
 * in one findConfig request, caches what comes back and looks them up again. Each cached text is
 * removed once it has been handed out, and preLoadConfigs can fill the cache in bulk ahead of
 * time. Every read or write of the cache map is synchronized on the shared searchKey instance.
 * start schedules a periodic purge of aged entries and stop cancels it; saving is not supported.
 */
package com.rendato.spectrum.app.client.config;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.config.ConfigKey;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.util.MutableInt;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.omg.CORBA.StringHolder;
import org.xml.sax.InputSource;

public class RemoteConfigFileParser implements ConfigFileParser {
    /**
     * The same value serves as the purge schedule timing and as the maximum entry age: 5*60*1000 =
     * 300000 ms.
     */
    private static final int PURGE_TIME = 5*60*1000; // 5 minutes
    
    // Purge task
    private class PurgeTask implements ThreadTask {

        @Override
        public void performTask() {
            // Locks the same monitor used by every cache lookup and insert, so the purge cannot
            // run while the map is being searched or filled.
            synchronized (searchKey) {
                long now = System.currentTimeMillis();
                Iterator<ConfigKey> iter = configFileMap.keySet().iterator();
                while (iter.hasNext()) {
                    ConfigKey k = iter.next();
                    // An entry whose key timestamp is 1000 ms is dropped on the first run where
                    // now exceeds 1000 + 300000 = 301000.
                    if (k.getTimeStamp()+PURGE_TIME < now) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // that calling remove on the map during iteration would raise.
                        iter.remove();
                    }
                }
            }
        }

        @Override
        public String getName() {
            return "RemoteConfigFileParser.PurgeTask";
        }
        
    }
    
    /**
     * One mutable key, reused for every lookup through reset, which also serves as the lock for
     * the cache map; because its contents change on each search, it must only be touched while
     * holding its own monitor.
     */
    private ConfigKey searchKey = new ConfigKey();

    // Cached Map of config file contents
    private Map<ConfigKey, String> configFileMap = new HashMap<ConfigKey, String>();
    
    private PurgeTask purgeTask;
    private boolean started = false;
    
    public RemoteConfigFileParser(ApplicationContext context, String id) {
    }

    
    @Override
    public void start(ApplicationContext context) throws ContextException {
        purgeTask = new PurgeTask();
        // Registers the purge task on the global thread pool, giving PURGE_TIME for both of its
        // timing arguments.
        ThreadPool.scheduleGlobalTask(purgeTask, PURGE_TIME, PURGE_TIME);
        started = true;
    }
    
    @Override
    public boolean isStarted() {
        return started;
    }
    
    @Override
    public void stop() {
        // The null check lets stop be called before start without error.
        if (purgeTask != null) {
            ThreadPool.cancelGlobalTask(purgeTask);
        }
        started = false;
    }
    
    @Override
    public Element parseRootElement(String xmlFile, String imposedSubAppName, ApplicationContext context, boolean validate) 
                throws Exception {
        // Call array version
        Element[] elements = parseRootElements(new String[] { xmlFile }, new String[] { imposedSubAppName }, null, context, validate);
        // The slot is null when the file was found neither in the cache nor in the server reply.
        return elements[0];
    }
    
    @Override
    public Element parseRootElement(String xmlFile, String imposedSubAppName, StringHolder foundAppName, ApplicationContext context, boolean validate) 
        throws Exception {
        // Call array version
        String[] found = new String[1];
        // A one-slot array collects the sub-application name the file was actually found under; it
        // is copied into the holder only if the caller passed one.
        Element[] elements = parseRootElements(new String[] { xmlFile }, new String[] { imposedSubAppName }, found, context, validate);
        if (foundAppName != null)
            foundAppName.value = found[0];
        return elements[0];
    }

    @Override
    public Element[] parseRootElements(String[] xmlFiles, String[] imposedSubAppName, ApplicationContext context, boolean validate) 
                throws Exception {
        return parseRootElements(xmlFiles, imposedSubAppName, null, context, validate);
    }
    
    @Override
    public Element[] parseRootElements(String[] xmlFiles, String[] imposedSubAppName, String[] foundAppName, ApplicationContext context, boolean validate) 
                throws Exception {
        // Roots are taken from each parsed document; a null document leaves a null element in the
        // same position.
        Document[] docs = parseDocuments(xmlFiles, imposedSubAppName, foundAppName, context, validate);
        Element[] elems = new Element[docs.length];
        for (int i = 0; i < docs.length; ++i) {
            if (docs[i] != null)
                elems[i] = docs[i].getRootElement();
        }
        return elems;
    }
    
    @Override
    public Document parseDocument(String xmlFile, String imposedSubAppName, ApplicationContext context, boolean validate) throws Exception {
        // Call array version
        Document[] docs = parseDocuments(new String[] { xmlFile }, new String[] { imposedSubAppName }, null, context, validate);
        return docs[0];
    }
    
    /**
     * Searches for a requested config file in the cached config file map.
     * Searches with the imposed subapp name first, then the name of the actual subapp, then
     * finally the standard search path.
     * 
     * @param fileName Config file name to search for
     * @param subAppName Current subapp name
     * @param imposedSubAppName Optional imposed subapp name to first search in
     * @param keyFound If a config file is found the "real" key will be stored here
     * @return The file contents of the matching config file, else null if no match
     * 
     */
    private String searchCachedConfigMap(String fileName, String subAppName, String imposedSubAppName, ConfigKey keyFound) {
        synchronized (searchKey) {
            // Search in correct order based on search path
            String text = null;
            // Lookup order is the imposed sub-app, then the current sub-app, then each standard
            // search path entry. With imposed null and current "sales", the keys tried are "sales"
            // followed by the standard path, and null entries are skipped.
            String[] appKeys = new String[2 + STANDARD_SEARCH_PATH_ARRAY.length];
            appKeys[0] = imposedSubAppName;
            appKeys[1] = subAppName;
            System.arraycopy(STANDARD_SEARCH_PATH_ARRAY, 0, appKeys, 2, STANDARD_SEARCH_PATH_ARRAY.length);
            // The loop ends at the first key that has cached text, so earlier entries in the order
            // take priority.
            for (int i = 0; i < appKeys.length && text == null; ++i) {
                if (appKeys[i] != null) {
                    // reset overwrites the shared searchKey, which is why the whole search runs
                    // under its lock.
                    searchKey.reset(fileName, appKeys[i]);
                    text = configFileMap.get(searchKey);
                    // The found name is copied into the caller's key, because searchKey is
                    // overwritten on the next search.
                    if (text != null && keyFound != null)
                        keyFound.reset(fileName, appKeys[i]);   // Return key for use later
                }
            }
            return text;
        }
    }
    
    private Document[] parseDocuments(String[] xmlFiles, String[] imposedSubAppName, 
            String[] foundAppName, ApplicationContext context, boolean validate) throws Exception {
        // The result array lines up with xmlFiles by index; a slot stays null if its file is never
        // found.
        Document[] documents = new Document[xmlFiles.length];
        String appName = context.getSubAppName();
        // A context without a sub-app name is searched and requested as "common".
        if (appName == null) {
            appName = "common";
        }
        // One key is reused across the first pass; each search resets it only when a match is
        // found.
        ConfigKey key = new ConfigKey();
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities in remotely supplied config files
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        List<String> newFileNames = null;
        for (int i = 0; i < xmlFiles.length; ++i) {
            String impSubAppName = imposedSubAppName[i];
            // An imposed name equal to the current app is dropped, since the search tries the
            // current app next anyway and the server request then carries no suffix.
            if (impSubAppName != null && impSubAppName.equals(appName))
                impSubAppName = null;
            if (debugOn())
                log("Searching for file "+xmlFiles[i]+", app: "+appName+", imposed: "+impSubAppName);

            String text = searchCachedConfigMap(xmlFiles[i], appName, impSubAppName, key);
            if (text == null) {
                // Not found, must add to list of files to request
                if (newFileNames == null) {
                    newFileNames = new ArrayList<String>();
                }
                String file = xmlFiles[i];
                if (impSubAppName != null)
                    file += "@"+impSubAppName;  // Indicate a specific imposed subapp to search
                newFileNames.add(file);
            } else {
                // Cache map match found
                if (debugOn())
                    log("  found "+key);
                if (foundAppName != null)
                    foundAppName[i] = key.getSubApplicationName();  // Return actual sub-app that config was found in

                // Remove from cache since only used once
                synchronized (searchKey) {
                    // The lock is taken again here because searchCachedConfigMap released it on
                    // return.
                    configFileMap.remove(key);  // Remove
                }
                
                // Parse contents of config file
                Document doc = saxBuilder.build(new InputSource(new StringReader(text)));
                documents[i] = doc;
            }
        }

        // If any file not found in cache, call server with list of requests
        if (newFileNames != null) {
            // The current app name goes into the request path, and the list of missing file names
            // is passed as the request object.
            String urlPath = "common/findConfig?app="+appName;
            try {
                if (debugOn())
                    log("Sending findConfig req for "+newFileNames);
                MutableInt status = new MutableInt(0);
                @SuppressWarnings("unchecked")
                Map<String, Object> fileMap = (Map<String, Object>)HttpUtils.getObject(urlPath, newFileNames.toArray(new String[0]), status, true);
                if (fileMap != null) {
                    // Loop through each file matched, parse it and cache it for later
                    synchronized (searchKey) {
                        Iterator iter = fileMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry)iter.next();
                            String fileName = (String)entry.getKey();
                            String subAppName = null;
                            // "menus.xml@admin" splits into file "menus.xml" and sub-app "admin";
                            // a name without '@' is cached with a null sub-app name.
                            int si = fileName.indexOf('@');
                            if (si >= 0) {
                                subAppName = fileName.substring(si+1);
                                fileName = fileName.substring(0, si);
                            }

                            if (debugOn())
                                log("  Returned: "+fileName+"@"+subAppName);

                            Object text = entry.getValue();

                            // If returned value is exception then log and continue to next file  
                            if (text instanceof Exception) {
                                if (debugOn())
                                    log("Error obtaining config file for "+fileName+" : "+text);
                            } else if (text != null) {
                                ConfigKey newKey = new ConfigKey(fileName, subAppName);
                                // Every returned file is cached, including ones not matched below;
                                // those stay until a later request uses them or the purge drops
                                // them.
                                configFileMap.put(newKey, text.toString());
                            }
                        }
    
                        // Now for all requests that were not found on initial search, search again in map since 
                        // assume files were returned
                        List<ConfigKey> keysToRemove = new ArrayList<ConfigKey>();
                        // The second pass uses the same search order as the first, so a file the
                        // server returned under a different sub-app, such as a standard path
                        // entry, is still matched.
                        for (int i = 0; i < xmlFiles.length; ++i) {
                            if (documents[i] == null) {
                                // Not found, check again (cached files requested to server above should now be there)
                                String impSubAppName = imposedSubAppName[i];
                                if (impSubAppName != null && impSubAppName.equals(appName))
                                    impSubAppName = null;
                                // A fresh key per file is needed because each found key is kept in
                                // keysToRemove.
                                ConfigKey k = new ConfigKey();
                                String text = searchCachedConfigMap(xmlFiles[i], appName, impSubAppName, k);
                                if (text != null) {
                                    // Found now, parse it
                                    if (foundAppName != null)
                                        foundAppName[i] = k.getSubApplicationName();  // Return actual sub-app that config was found in
                                    
                                    // Once parsed remove from cache
                                    keysToRemove.add(k);
           
                                    // Parse contents of config file
                                    Document doc = saxBuilder.build(new InputSource(new StringReader(text)));
                                    documents[i] = doc;
                                }
                            }
                        }
                        // Removal waits until all lookups are done, so if the same file was
                        // requested twice, both requests get its text.
                        for (int i = 0; i < keysToRemove.size(); ++i) {
                            if (debugOn())
                                log("  Removing: "+keysToRemove.get(i));
                            configFileMap.remove(keysToRemove.get(i));
                        }
                    }
                } else {
                    // An error occurred getting or updating file
                    throw new Exception("Error obtaining remote config files: "+HttpUtils.getErrorText(status));
                }
            } catch (Throwable e) {
                // Every Throwable from the request, the caching or the parsing, including the
                // exception raised for a null reply, ends up wrapped in a new Exception carrying
                // HttpUtils.getExceptionText of the caught one.
                e.printStackTrace();
                throw new Exception("Error obtaining remote config files: "+HttpUtils.getExceptionText(e));
            }
        }
        // Documents found in either pass are returned in the same positions as the requested
        // files.
        return documents;
    }

    @Override
    public void saveRootElement(Element root, File file) throws Exception {
        // The save methods below all throw, so this parser can only read config.
        throw new UnsupportedOperationException("saveRootElement");
    }
    
    @Override
    public void saveRootElement(Element root, String xmlFile, ApplicationContext context)
        throws Exception
    {
        throw new UnsupportedOperationException("saveRootElement");
    }

    @Override
    public void saveDocument(Document doc, String xmlFile, ApplicationContext context)
        throws Exception
    {
        throw new UnsupportedOperationException("saveDocument");
    }


    /**
     * Fills the cache in bulk so that later parse calls can be served without a server round trip.
     * Unlike parseDocuments, every failure is logged and swallowed, leaving the cache as it was
     * for any entries not received.
     */
    public void preLoadConfigs(Map appConfigMap) {
        try {
            MutableInt status = new MutableInt(0);
            if (debugOn())
                log("Sending loadConfigs req");
            // The caller's appConfigMap is sent as the request object to common/loadConfigs; the
            // reply uses the same "name@subapp" to text or Exception format as findConfig.
            Map<String, Object> fileMap = (Map<String, Object>)HttpUtils.getObject("common/loadConfigs", appConfigMap, status, true);
            if (fileMap != null) {
                // Loop through each file matched, parse it and cache it for later
                synchronized (searchKey) {
                    Iterator iter = fileMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String fileName = (String)entry.getKey();
                        String subAppName = null;
                        int si = fileName.indexOf('@');
                        if (si >= 0) {
                            subAppName = fileName.substring(si+1);
                            fileName = fileName.substring(0, si);
                        }
                        Object text = entry.getValue();

                        // If returned value is exception then log and continue to next file  
                        if (text instanceof Exception) {
                            if (debugOn())
                                log("Error obtaining config file for "+fileName+" : "+text);
                        } else if (text != null) {
                            ConfigKey newKey = new ConfigKey(fileName, subAppName);
                            configFileMap.put(newKey, text.toString());
                        }
                    }
                    // The dump is only built when debug logging is on, since it walks the whole
                    // map under the lock.
                    if (debugOn())
                        log("Pre-loaded configs: \n"+dumpConfigMap());
                }
            } else {
                // An error occurred getting or updating files
                log("Error obtaining remote config files: "+HttpUtils.getErrorText(status));
            }
        } catch (Throwable e) {
            log("Error obtaining remote config files: "+HttpUtils.getExceptionText(e));
            e.printStackTrace();
        }
    }
    
    /**
     * Groups cached file names by sub-application name. Only the grouping runs under the lock;
     * sorting and formatting work on the private copy afterwards, so groups appear in HashMap
     * order while the names inside each group are sorted.
     */
    public String dumpConfigMap() {
        StringBuffer buf = new StringBuffer(1000);
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        synchronized (searchKey) {
        buf.append("Cached Config File Map: "+configFileMap.size()+"\n\n");
        
        // Organize map by sub-application names
        Iterator<ConfigKey> iter = configFileMap.keySet().iterator();
        while (iter.hasNext()) {
            ConfigKey k = iter.next();
            List<String> l = map.get(k.getSubApplicationName());
            if (l == null) {
                l = new ArrayList<String>();
                map.put(k.getSubApplicationName(), l);
            }
            l.add(k.getConfigFileName());
        }
        }
        Iterator<Map.Entry<String, List<String>>> iter2 = map.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, List<String>> e = iter2.next();
            buf.append(e.getKey()+":\n");
            List<String> l = e.getValue();
            // Sorting touches only the local lists, never the cache keys.
            Collections.sort(l);
            for (int i = 0; i < l.size(); ++i) {
                buf.append("  "+l.get(i)+"\n");
            }
        }
        
        return buf.toString();
    }
    
    @Override
    public String toString() {
        // Calling toString takes the cache lock through dumpConfigMap.
        return dumpConfigMap();
    }
    
    private boolean debugOn() {
        // Debug state comes from AbstractBaseConfig rather than from this instance.
        return AbstractBaseConfig.debugOn();
    }
    
    private void log(Object s) {
        // Takes any object and logs its toString form through AbstractBaseConfig.
        AbstractBaseConfig.log(s.toString());
    }
}
