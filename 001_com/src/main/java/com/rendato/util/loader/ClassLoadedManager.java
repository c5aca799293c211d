package com.rendato.util.loader;

import com.rendato.util.Lock;
import com.rendato.util.log.ErrorLog;

import edu.umd.cs.findbugs.annotations.CleanupObligation;
import edu.umd.cs.findbugs.annotations.CreatesObligation;
import edu.umd.cs.findbugs.annotations.DischargesObligation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class loading manager that will notify listeners when a class they registered for has been
 * loaded, reloaded or unloaded.
 */
@CleanupObligation
public abstract class ClassLoadedManager
{
    /**
     * classTable and listenerSet are the active registrations that notifications use. They are
     * changed only while notificationLock is held inside notifyNewListeners().
     */
    protected Map<Class<?>, Collection<ClassLoadedListener>> classTable;
    protected Set<ClassLoadedListener> listenerSet;
    protected Lock notificationLock;

    /**
     * Stays false until the first notifyEndClassChange(). Until then pending edits are kept but
     * not applied.
     */
    protected boolean hadFirstNotification;

    /**
     * Pending edits guarded by editLock; each is null or empty when nothing is waiting.
     * newClassTable holds registrations to add, oldClassTable class registrations to drop, and
     * oldListenerSet listeners to remove everywhere.
     */
    protected Map<Class<?>, Collection<ClassLoadedListener>> newClassTable;
    protected Map<Class<?>, Collection<ClassLoadedListener>> oldClassTable;
    protected Set<ClassLoadedListener> oldListenerSet;
    protected Lock editLock;

    /**
     * Maps a loaded class name to the loader that loaded it. It is used to replay loaded classes
     * to new listeners.
     */
    protected Map<String, FileClassLoader> loaderMap;

    /**
     * The constructor for the ClassLoadedManager.
     */
    protected ClassLoadedManager()
    {
        classTable = new HashMap<Class<?>, Collection<ClassLoadedListener>>();
        listenerSet = new HashSet<ClassLoadedListener>();
        hadFirstNotification = false;

        newClassTable = null;
        oldClassTable = null;
        oldListenerSet = null;

        notificationLock = new Lock(getClass(), "Notification Lock");
        editLock = new Lock(getClass(), "Edit Lock");

        loaderMap = new HashMap<String, FileClassLoader>();
    }

    /**
     * Gets a Set of all of the listeners in <code>classTable</code>.
     *
     * @param classTable a listing that maps a Class<?> to a all of the Objects, implementing the
     *                   ClassLoadedListener, that want to be notified about updates to their Class.
     *
     * @return a Set of all of the listeners in <code>classTable</code>.
     */
    private Set<ClassLoadedListener> getListenerSetFromClassTable(Map<Class<?>, Collection<ClassLoadedListener>> classTable)
    {
        Set<ClassLoadedListener> tableListenerSet = new HashSet<ClassLoadedListener>();
        Collection<Collection<ClassLoadedListener>> ListenerListSet = classTable.values();
        Iterator<Collection<ClassLoadedListener>> ListenerListSetIterator = ListenerListSet.iterator();
        while (ListenerListSetIterator.hasNext())
        {
            Collection<ClassLoadedListener> listenerList = ListenerListSetIterator.next();
            tableListenerSet.addAll(listenerList);
        }
        return tableListenerSet;
    }

    /**
     * Adds a class table into the active class table.  This is normally called by the
     * <code>notifyNewListeners</code> method so as to change the ClassLoadedListener objects being
     * listened for.
     *
     * @param addedClassTable the actual class table being added.
     */
    protected void addClassTable(Map<Class<?>, Collection<ClassLoadedListener>> addedClassTable)
    {
        Set<Class<?>> keyTags = addedClassTable.keySet();
        Iterator<Class<?>> iter = keyTags.iterator();
        while (iter.hasNext())
        {
            Class<?> baseClass = iter.next();
            Collection<ClassLoadedListener> listenerList = addedClassTable.get(baseClass);
            if (listenerList != null)
            {
                Iterator<ClassLoadedListener> listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext())
                {
                    ClassLoadedListener listener = listenerIterator.next();
                    if (!addClassLoadedListener(classTable, listenerSet, listener, baseClass))
                    {
                        // remove since it's already in the listener list
                        listenerIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes a class table from the active class table.  This is normally called by the
     * <code>notifyNewListeners</code> method so as to change the ClassLoadedListener objects being
     * listened for.
     *
     * @param removedClassTable the class table being removed.
     */
    protected void removeClassTable(Map<Class<?>, Collection<ClassLoadedListener>> removedClassTable)
    {
        Set<Class<?>> keyTags = removedClassTable.keySet();
        Iterator<Class<?>> iter = keyTags.iterator();
        while (iter.hasNext())
        {
            Class<?> baseClass = iter.next();
            Collection<ClassLoadedListener> listenerList = removedClassTable.get(baseClass);
            if (listenerList != null)
            {
                Iterator<ClassLoadedListener> listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext())
                {
                    ClassLoadedListener listener = listenerIterator.next();
                    removeClassLoadedListener(classTable, listenerSet, listener, baseClass);
                }
            }
        }
    }

    /**
     * Removes a Set of ClassLoadedListeners from the active class table.  This is normally called
     * by the <code>notifyNewListeners</code> method so as to change the ClassLoadedListener objects
     * being listened for.
     *
     * @param removedListenerSet the Set of ClassLoadedListeners being removed.
     */
    protected void removeListenerSet(Collection<ClassLoadedListener> removedListenerSet)
    {
        Iterator<ClassLoadedListener> listenerIterator = removedListenerSet.iterator();
        while (listenerIterator.hasNext())
        {
            ClassLoadedListener listener = listenerIterator.next();
            removeClassLoadedListener(classTable, listenerSet, listener);
        }
    }

    /**
     * Updates the active class table in this ClassLoadedManager by adding and removing
     * ClassLoadedListeners that have been modified via any add or remove class methods.
     */
    private void notifyNewListeners()
    {
        if (notificationLock.tryLock())
        {
            try
            {
                // if hadFirstNotification is false then we must not notify new listeners yet
                if (hadFirstNotification)
                {
                    // declare copies so we can release the edit lock
                    Set<ClassLoadedListener> copyNewListenerSet = null;
                    Map<Class<?>, Collection<ClassLoadedListener>> copyNewClassTable = null;
                    Set<ClassLoadedListener> copyOldListenerSet = null;
                    Map<Class<?>, Collection<ClassLoadedListener>> copyOldClassTable = null;

                    // take over the pending edits
                    editLock.lock();
                    try
                    {
                        if (newClassTable != null  && !newClassTable.isEmpty())
                        {
                            copyNewClassTable = newClassTable;
                            newClassTable = null;
                        }
                        if (oldListenerSet != null && !oldListenerSet.isEmpty())
                        {
                            copyOldListenerSet = oldListenerSet;
                            oldListenerSet = null;
                        }
                        if (oldClassTable != null  && !oldClassTable.isEmpty())
                        {
                            copyOldClassTable = oldClassTable;
                            oldClassTable = null;
                        }
                    }
                    finally
                    {
                        editLock.unlock();
                    }

                    // add new listeners
                    if (copyNewClassTable != null)
                    {
                        addClassTable(copyNewClassTable);
                        // only listeners left after addClassTable dropped those already registered
                        copyNewListenerSet = getListenerSetFromClassTable(copyNewClassTable);
                    }

                    // remove deleted class registrations
                    if (copyOldClassTable != null)
                    {
                        removeClassTable(copyOldClassTable);
                    }

                    // completely remove deleted listeners
                    if (copyOldListenerSet != null)
                    {
                        removeListenerSet(copyOldListenerSet);
                    }

                    // notify new listeners
                    if (copyNewListenerSet != null && !copyNewListenerSet.isEmpty())
                    {
                        notifyBeginClassChange(copyNewListenerSet);
                        // send out notifications for all classes loaded so far
                        Set<String> loaderSet = loaderMap.keySet();
                        Iterator<String> loaderIterator = loaderSet.iterator();
                        while (loaderIterator.hasNext())
                        {
                            String className = loaderIterator.next();
                            FileClassLoader loader = loaderMap.get(className);
                            try
                            {
                                Class<?> loadedClass = loader.loadClass(className);
                                notifyClassLoaded(copyNewClassTable, loadedClass);
                            }
                            catch (ClassNotFoundException e)
                            {
                            }
                        }
                        notifyEndClassChange(copyNewListenerSet);
                    }
                }
            }
            finally
            {
                notificationLock.unlock();
            }
        }
        else
        {
            notificationLock.tryRelease();
        }
    }

    /**
     * Adds a ClassLoadedListener into the listener Set and adds the class to the class table such
     * that whenever this class or a subclass of this class gets reloaded, the listener will be
     * notified so as to possibly do something in return to this change in a class.
     *
     * @param currentClassTable the class table we are modifying.
     * @param currentListenerSet the listener set we are modifying.
     * @param newListener the ClassLoadedListener object being added to the listeners.
     * @param newBaseClass the class object being listened for.
     *
     * @return true if a new listener was added (and not already in the classtable/listenerset).
     */
    private boolean addClassLoadedListener(Map<Class<?>, Collection<ClassLoadedListener>> currentClassTable,
            Set<ClassLoadedListener> currentListenerSet, ClassLoadedListener newListener, Class<?> newBaseClass)
    {
        boolean result = false;

        // add to the global set
        if (currentListenerSet != null)
        {
            currentListenerSet.add(newListener);
        }

        // if the class table has been filled in
        if (currentClassTable != null)
        {
            Collection<ClassLoadedListener> listenerList = currentClassTable.get(newBaseClass);
            if (listenerList == null)
            {
                listenerList = new HashSet<ClassLoadedListener>();
                currentClassTable.put(newBaseClass, listenerList);
            }

            result = listenerList.add(newListener);
        }

        return result;
    }

    /**
     * Removes a ClassLoadedListener from the listener Set and removes the class from the class
     * table such that whenever this class or a subclass of this class gets reloaded, the listener
     * will no longer be notified. After the class is removed, another check is made
     * across all classes in the class table, to see whether the listener object is listening to
     * any other class in the table.  If it is not listening to any other class anywhere in the
     * class table, then the listener is removed from the listener Set.
     *
     * @param currentClassTable the class table we are modifying.
     * @param currentListenerSet the listener set we are modifying.
     * @param oldListener the ClassLoadedListener object being removed from the listeners.
     * @param oldBaseClass the class object no longer being listened for.
     */
    private void removeClassLoadedListener(Map<Class<?>, Collection<ClassLoadedListener>> currentClassTable,
            Set<ClassLoadedListener> currentListenerSet, ClassLoadedListener oldListener, Class<?> oldBaseClass)
    {
        boolean isStillListener = false;

        // if the class table has been filled in
        if (currentClassTable != null)
        {
            Collection<ClassLoadedListener> listenerList = currentClassTable.get(oldBaseClass);
            if (listenerList != null)
            {
                listenerList.remove(oldListener);
            }

            // need to check everywhere in the class table for this listener
            Collection<Collection<ClassLoadedListener>> values = currentClassTable.values();
            Iterator<Collection<ClassLoadedListener>> iter = values.iterator();
            while (iter.hasNext() && !isStillListener)
            {
                Collection<ClassLoadedListener> classListenerList = iter.next();
                if (classListenerList.contains(oldListener))
                {
                    // we are still listening, so don't do anything
                    isStillListener = true;
                }
            }
        }

        if (currentListenerSet != null && !isStillListener)
        {
            currentListenerSet.remove(oldListener);
        }
    }

    /**
     * Adds a ClassLoadedListener into the listener Set and adds the class to the class table such
     * that whenever this class or a subclass of this class gets reloaded, the listener will be
     * notified so as to possibly do something in return to this change in a class.
     *
     * @param newListener the ClassLoadedListener object being added to the listeners.
     * @param newBaseClass the class object being listened for.
     */
    public void addClassLoadedListener(ClassLoadedListener newListener, Class<?> newBaseClass)
    {
        editLock.lock();
        try
        {
            if (newClassTable == null)
            {
                newClassTable = new HashMap<Class<?>, Collection<ClassLoadedListener>>();
            }

            addClassLoadedListener(newClassTable, null, newListener, newBaseClass);
            removeClassLoadedListener(oldClassTable, oldListenerSet, newListener, newBaseClass);
        }
        finally
        {
            editLock.unlock();
        }

        // apply the pending changes and notify new listeners
        notifyNewListeners();
    }

    /**
     * Removes a ClassLoadedListener from the listener Set and removes the class from the class
     * table such that whenever this class or a subclass of this class gets reloaded, the listener
     * will no longer be notified. After the class is removed, another check is made
     * across all classes in the class table, to see whether the listener object is listening to any
     * other class anywhere in the table.  If it is not listening to any other class anywhere in the
     * class table, then the listener is removed from the listener Set.
     *
     * @param oldListener the ClassLoadedListener object being removed from the listeners.
     * @param oldBaseClass the class object no longer being listened for.
     */
    public void removeClassLoadedListener(ClassLoadedListener oldListener, Class<?> oldBaseClass)
    {
        editLock.lock();
        try
        {
            if (oldClassTable == null)
            {
                oldClassTable = new HashMap<Class<?>, Collection<ClassLoadedListener>>();
            }

            addClassLoadedListener(oldClassTable, null, oldListener, oldBaseClass);
            removeClassLoadedListener(newClassTable, null, oldListener, oldBaseClass);
        }
        finally
        {
            editLock.unlock();
        }

        // apply the pending changes and notify new listeners
        notifyNewListeners();
    }

    /**
     * Removes all occurrences of the specified ClassLoaderListener from the sets we maintain.
     *
     * @param currentClassTable the class table we are modifying.
     * @param currentListenerSet the listener set we are modifying.
     * @param oldListener the listener to remove.
     */
    private void removeClassLoadedListener(Map<Class<?>, Collection<ClassLoadedListener>> currentClassTable,
            Set<ClassLoadedListener> currentListenerSet, ClassLoadedListener oldListener)
    {
        if (currentListenerSet != null)
        {
            currentListenerSet.remove(oldListener);
        }

        // if the class table has been filled in
        if (currentClassTable != null)
        {
            // need to check everywhere in the class table for this listener
            Collection<Collection<ClassLoadedListener>> values = currentClassTable.values();
            Iterator<Collection<ClassLoadedListener>> iter = values.iterator();
            while (iter.hasNext())
            {
                Collection<ClassLoadedListener> listenerList = iter.next();
                listenerList.remove(oldListener);
                if (listenerList.isEmpty())
                {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Removes all occurrences of the specified ClassLoaderListener from the sets we maintain.
     *
     * @param oldListener the listener to remove.
     */
    public void removeClassLoadedListener(ClassLoadedListener oldListener)
    {
        editLock.lock();
        try
        {
            if (oldListenerSet == null)
            {
                oldListenerSet = new HashSet<ClassLoadedListener>();
            }
            oldListenerSet.add(oldListener);
            removeClassLoadedListener(newClassTable, null, oldListener);
        }
        finally
        {
            editLock.unlock();
        }

        // apply the pending changes and notify new listeners
        notifyNewListeners();
    }

    /**
     * Sends out a notification to say that class loading is beginning.  If multiple classes are 
     * loaded as part of a group, then this should be called at the beginning of the entire loading
     * process, and followed at the end with the accompanying <code>notifyEndClassChange()</code>
     * call.
     *
     * @param currentListenerSet the Set of listeners we are notifying or re-notifying.
     */
    protected void notifyBeginClassChange(Collection<ClassLoadedListener> currentListenerSet)
    {
        // notify all the listeners
        Iterator<ClassLoadedListener> listenerIterator = currentListenerSet.iterator();
        while (listenerIterator.hasNext())
        {
            ClassLoadedListener listener = listenerIterator.next();
            listener.beginClassChange();
        }
    }
    
    /**
     * Sends out a notification to say that class loading is beginning to all common listeners.  If 
     * multiple classes are loaded as part of a group, then this should be called at the beginning
     * of the entire loading process.
     */
    @CreatesObligation
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("OBL_UNSATISFIED_OBLIGATION")
    protected void notifyBeginClassChange()
    {
        notificationLock.lock();
        notifyBeginClassChange(listenerSet);
    }

    /**
     * Sends out a notification to say that class loading has completed.  If multiple classes are 
     * loaded as part of a group, then this should be called at the end of the entire loading
     * process.
     *
     * @param currentListenerSet the Set of listeners we are notifying or re-notifying.
     */
    protected void notifyEndClassChange(Collection<ClassLoadedListener> currentListenerSet)
    {
        // notify all of the listeners
        Iterator<ClassLoadedListener> listenerIterator = currentListenerSet.iterator();
        while (listenerIterator.hasNext())
        {
            ClassLoadedListener listener = listenerIterator.next();
            listener.endClassChange();
        }
    }
    
    /**
     * Sends out a notification to say that class loading has completed to all common listeners.  
     * If multiple classes are loaded as part of a group, then this should be called at the end of
     * the entire loading process.
     */
    @DischargesObligation
    protected void notifyEndClassChange()
    {
        // notify current listeners
        notifyEndClassChange(listenerSet);
        
        // after the first notification, we know that we will be able to start editing our table while not notifying
        hadFirstNotification = true;

        // release the lock
        notificationLock.unlock();

        // now notify any listeners that were added while we were notifying out
        notifyNewListeners();
    }

    /**
     * Adds an indexed loader with a new class.  Since the index is a HashMap, only the last loader
     * registered for a particular class name is kept.
     *
     * @param className The name of the class we are adding.
     * @param loader The specific loader for this class.
     */
    protected void addClass(String className, FileClassLoader loader)
    {
        notificationLock.lock();
        try
        {
            loaderMap.put(className, loader);
        }
        finally
        {
            notificationLock.unlock();
        }
    }

    /**
     * Notifies all of the listeners specified in <code>classTable</code> that <code>newClass</code>
     * has been loaded and which base classes it represents in the system.
     *
     * @param currentClassTable the class table we are modifying.
     * @param newClass the class being loaded.
     */
    private void notifyClassLoaded(Map<Class<?>, Collection<ClassLoadedListener>> currentClassTable,
            Class<?> newClass)
    {
        // collect the base classes of this class
        List<Class<?>> baseClassList = FileClassLoaderManager.getBaseClasses(newClass);

        Iterator<Class<?>> classIterator = baseClassList.iterator();
        while (classIterator.hasNext())
        {
            Class<?> baseClass = classIterator.next();
            Collection<ClassLoadedListener> listenerList = currentClassTable.get(baseClass);
            if (listenerList != null)
            {
                Iterator<ClassLoadedListener> listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext())
                {
                    ClassLoadedListener listener = listenerIterator.next();
                    try
                    {
                        // notify the listener
                        listener.classLoaded(newClass);
                    }
                    catch (Throwable e)
                    {
                        // create error message arguments
                        Object[] data = new Object[1];
                        data[0] = listener.getClass().getName();

                        ErrorLog.logException(ClassLoadedManager.class, "error1", data, e, true);
                    }
                }
            }
        }
    }

    /**
     * Notifies all of the listeners specified in <code>classTable</code> that <code>newClass</code>
     * has been loaded and which base classes it represents in the system.
     *
     * @param newClass the class being loaded.
     */
    protected void notifyClassLoaded(Class<?> newClass)
    {
        notifyClassLoaded(classTable, newClass);
    }

    /**
     * Notifies all of the listeners specified in <code>classTable</code> that <code>oldClass</code>
     * has been reloaded as <code>newClass</code>.
     *
     * @param oldClass the class that has been reloaded.
     * @param newClass the class that has been loaded.
     */
    protected void notifyClassReloaded(Class<?> oldClass, Class<?> newClass)
    {
        // collect the base classes of this class
        List<Class<?>> baseClassList = FileClassLoaderManager.getBaseClasses(newClass);

        Iterator<Class<?>> classIterator = baseClassList.iterator();
        while (classIterator.hasNext())
        {
            Class<?> baseClass = classIterator.next();
            Collection<ClassLoadedListener> listenerList = classTable.get(baseClass);
            if (listenerList != null)
            {
                Iterator<ClassLoadedListener> listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext())
                {
                    ClassLoadedListener listener = listenerIterator.next();
                    try
                    {
                        // notify the listener
                        listener.classReloaded(oldClass, newClass);
                    }
                    catch (Throwable e)
                    {
                        // create error message arguments
                        Object[] data = new Object[1];
                        data[0] = listener.getClass().getName();

                        ErrorLog.logException(ClassLoadedManager.class, "error1", data, e, true);
                    }
                }
            }
        }
    }

    /**
     * Notifies all of the listeners specified in <code>classTable</code> that <code>oldClass</code>
     * has been unloaded and which base classes it represents in the system.
     *
     * @param oldClass the class being unloaded.
     */
    protected void notifyClassUnloaded(Class<?> oldClass)
    {
        // collect the base classes of this class
        List<Class<?>> baseClassList = FileClassLoaderManager.getBaseClasses(oldClass);

        Iterator<Class<?>> classIterator = baseClassList.iterator();
        while (classIterator.hasNext())
        {
            Class<?> baseClass = classIterator.next();
            Collection<ClassLoadedListener> listenerList = classTable.get(baseClass);
            if (listenerList != null)
            {
                Iterator<ClassLoadedListener> listenerIterator = listenerList.iterator();
                while (listenerIterator.hasNext())
                {
                    ClassLoadedListener listener = listenerIterator.next();
                    try
                    {
                        // notify the listener
                        listener.classUnloaded(oldClass);
                    }
                    catch (Throwable e)
                    {
                        // create error message arguments
                        Object[] data = new Object[1];
                        data[0] = listener.getClass().getName();

                        ErrorLog.logException(ClassLoadedManager.class, "error1", data, e, true);
                    }
                }
            }
        }
    }

    /**
     * Returns a list of all listeners that will be notified when a class is changed.
     *
     * @return a list of all listeners that will be notified when a class is changed.
     */
    public Set<ClassLoadedListener> getListeners()
    {
        // The cast holds because the constructor creates a HashSet. The copy is shallow, so the
        // listeners are shared.
        return (Set<ClassLoadedListener>) ((HashSet<ClassLoadedListener>) listenerSet).clone();
    }

    /**
     * Returns a list of the registration classes used for each listener that will be notified when
     * a class is changed.
     *
     * @return a list of the registration classes used for each listener that will be notified when
     * a class is changed.
     */
    public Map<Class<?>, Collection<ClassLoadedListener>> getRegistrations()
    {
        // The clone is shallow. The per-class listener collections are the same objects classTable
        // uses, so changing them changes the active registrations.
        return (Map<Class<?>, Collection<ClassLoadedListener>>) ((HashMap<Class<?>, Collection<ClassLoadedListener>>) classTable).clone();
    }

    /**
     * Returns a Set of all of the modules loaded by the file class loader
     *
     * @return a Set of all of the modules loaded by the file class loader
     */
     public Set<String> getLoadedModules()
     {
        Set<String> modules = new HashSet<String>();
        notificationLock.lock();
        try
        {
            Set<String> classNameSet = loaderMap.keySet();
            Iterator<String> classNameIterator = classNameSet.iterator();
            while(classNameIterator.hasNext())
            {
                String className = classNameIterator.next();
                FileClassLoader loader = loaderMap.get(className);
                if(loader.getFile() != null)
                {
                    modules.add(loader.getFile().getName());
                }
            }
        }
        finally
        {
            notificationLock.unlock();
        }
        return(modules);
     }

     /**
      * Returns a Set of all of the class names loaded from the specified file name
      *
      * @param moduleName The name of the module we are interested in.
      * @return a Set of all of the class names loaded from the specified file name
      */
      public Set<String> getModuleClasses(String moduleName)
      {
         Set<String> classes = new HashSet<String>();
         notificationLock.lock();
         try
         {
             Set<String> classNameSet = loaderMap.keySet();
             Iterator<String> classNameIterator = classNameSet.iterator();
             while(classNameIterator.hasNext())
             {
                 String className = classNameIterator.next();
                 FileClassLoader loader = loaderMap.get(className);
                 // Matches the file name exactly. A null moduleName throws once any loader has a file.
                 if((loader.getFile() != null) &&
                    moduleName.equals(loader.getFile().getName()))
                 {
                     classes.add(className);
                 }
             }
         }
         finally
         {
             notificationLock.unlock();
         }
         return(classes);
      }
}
