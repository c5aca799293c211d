package com.rendato.spectrum.app.util.context;

import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * Context Object Construction and Identification Factory
 *
 * This class provides all the necessary function to create objects
 * associated with context (these might also be referred to as "attribute objects").
 * The context is simply a scoped collection of ContextObjects (and parameters),
 * in which each object has a unique ID to distinguish them from other ContextObjects.
 * The unique ID is required for the proper identification and removal of these
 * objects.
 *
 * In addition to support for setting and getting objects in a context, this class
 * provides functionality to:
 *
 * <ul>
 * <li>Identify objects associated with an ID and construct them if necessary</li>
 * <li>Identify objects associated with an ID, and construct them if necessary and start</li>
 * <li>Register Association of context objects with Class names</li>
 * <li>Register Filters for association of context objects with ID prefixes</li>
 * <li>Support shared parameters for accessing external parameters from
 *     configuration services for the above mechanisms</li>
 * <li>Removes context objects and triggers their termination.</li>
 * </ul>
 *
 * IMPORTANT NOTE: There are some parameterized methods that will return
 * objects: ContextException's are thrown only if a valid object cannot be
 * found. The variants of these methods that set scope=NULL and NULL-REF arguments
 * should only be used when context is known to already exist: if no context or
 * parameterized objects are found, NULL is returned.
 * Note: (NULL-REF): any arguments that represent an object reference will be
 * null if the corresponding scope is set to NULL.
 *
 *
 * It should also be noted that some core parameters can also be set and
 * retrieved from this object.
 *
 *
 * <b>HINTS and ISSUES:</b>
 * <ul>
 * <li>A boolean factory instance method can be implemented if multiple factories
 * are deemed necessary</li>
 * <li>Add an overall "session scope" to be used for placeholder to indicated
 * either the bean or static array of keys to these objects being searched for
 * can be provided. This can be used to cleanup the container when a session
 * has expired</li>
 * </ul>
 *
 */

public class ContextFactory {

  /**
   *
   * Standard Parameter Values
   */

  public static final String URL_SGSUPPORT_PARAMETER_NAME = "com.rendato.spectrum.root.install";


  public static final String URL_CUSTOMPATH_PARAMETER_NAME = "com.rendato.spectrum.root.custom";

  public static final String APP_INFO_DATASOURCE = "com.rendato.spectrum.appinfo.datasource";
  /**
   * Contains mappings of object IDs to the registered ContextObject classes.
   */
  private static Map<String, Class<? extends ContextObject>> factoryMap = new Hashtable<String, Class<? extends ContextObject>>();
  /**
   * Identity keyed, so objects whose equals treats them as equal are still tracked separately. It
   * holds objects put into a context by construction and not yet started. An entry is removed on
   * start or stop.
   */
  private static Map<ContextObject, ContextObject> constructedNotStartedMap = Collections.synchronizedMap(new IdentityHashMap<ContextObject, ContextObject>());

  /**
   * List of ContextObjectFilter instances
   */
  private static ArrayList<ContextObjectFilter> factoryList = new ArrayList<ContextObjectFilter>();

  /**
   * Gets and starts a ContextObject from a context, and constructs the object if necessary
   *  @throws ContextException
   */
  public static ContextObject getContextObject(String id, String scope, ApplicationContext context) throws ContextException {
    // Returns the cached object if present. Otherwise it constructs one, and that fails with
    // ContextException when no class is registered for the id.
    ContextObject object = context.getCachedContextObject(id, scope);
    if (object == null) {
      object = constructContextObject(id, scope, context);
    }

    // Start the object under its lock so that it is started only once
    threadSafeStartContextObject(id, scope, object, context);

    return object;
  }

  /**
   * Starts a ContextObject from a context. Does not construct the
   * contextObject if not found.
   *
   * @param id      identifier of context object
   * @param context context to find object
   * @return started ContextObject
   * @throws ContextException
   */
  public static ContextObject startContextObject(String id,
                                                 String scope,
                                                 ApplicationContext context) throws ContextException {
    ContextObject object = context.getCachedContextObject(id, scope);

    if (object == null) {
      throw new ContextException(ContextFactory.class.getName() + ".START_NOT_CONSTRUCTED", id, scope);
    }

    // Start the object under its lock so that it is started only once
    threadSafeStartContextObject(id, scope, object, context);

    return object;
  }

  /**
   * All starting happens under the object's own lock, the same lock the cleanup task and the stop
   * path take.
   */
  private static void threadSafeStartContextObject(String id, String scope, ContextObject object, ApplicationContext context) throws ContextException {
    synchronized (object) {

      if (object instanceof ContextCleanUp) {
        // The access time is refreshed only when one is already set. An object with a null time
        // stays that way and is never expired by the cleanup task.
        if (((ContextCleanUp) object).getLastAccessTime() != null) {
                    ((ContextCleanUp) object).setLastAccessTime();
                }

                // Puts the object back if it was removed, for example by a cleanup run, between
                // the caller's lookup and taking this lock.
                if (context.getCachedContextObject(id, scope) == null) {
          context.setContextObject(id, scope, object);
        }

      }

      // start it if constructed and not yet started (remove from not started
      // map)
      Object constructedButNotStarted = constructedNotStartedMap.remove(object);

      // also start objects that report they are not started
      if (constructedButNotStarted != null || !(object.isStarted())) {
        // If start throws, the exception propagates and the object stays in the context. Because
        // it has already left the not-started map, it is started again later only if isStarted
        // returns false.
        object.start(context);
      }
    }
  }

  /**
   * Stops a ContextObject from a context.
   *
   */
  public static void stopContextObject(String id, String scope, ApplicationContext context) {
    ContextObject object = context.getCachedContextObject(id, scope);

    if (object != null) {

      threadSafeStopContextObject(object);
    }
  }

  /**
   * Stop and removes a ContextObject from a context.
   *
   */
  public static void removeContextObject(String id, String scope, ApplicationContext context) {
    // The object is stopped before it leaves the context.
    ContextObject object = context.getCachedContextObject(id, scope);

    if (object != null) {

      threadSafeStopContextObject(object);

      context.removeObject(id, scope);
    }
  }

  private static void threadSafeStopContextObject(ContextObject object) {
    // Removed before taking the lock so that a stopped object is never started just because it was
    // tracked as constructed.
    constructedNotStartedMap.remove(object);
    synchronized (object) {
      if (object.isStarted()) {
                  object.stop();
              }

    }
  }

  /**
   * Never constructs. It returns null when only the dummy placeholder or no class is registered,
   * and also when the scope is null.
   */
  public static ContextObject findContextObject(String id,
                                                String scope,
                                                ApplicationContext context) throws ContextException {
    return constructContextObject(id, scope, context, false);
  }

  /**
   * Static method to identify a ContextObject based on a context id.
   * Constructs it if necessary
   *
   *  @throws ContextException
   */
  public static ContextObject constructContextObject(String id, String scope, ApplicationContext context) throws ContextException {
    return constructContextObject(id, scope, context, true);
  }

  /**
   * Static method to identify a ContextObject based on a context id.
   * Constructs it if necessary and specified.
   *
   * @param createIfNotFound true - will construct object withe the factory if necessary
   *
   *  @throws ContextException
   */
  public static ContextObject constructContextObject(String id, String scope, ApplicationContext context,
                                                     boolean createIfNotFound) throws ContextException {
    ContextObject object;

    //Trap for null ids
    if (id == null) {
      // A null id is a programming error, so an unchecked exception is thrown instead of
      // ContextException.
      throw new IllegalArgumentException(ContextFactory.class.getName() + ".CONTEXT_CONSTRUCT_ID_IS_NULL"+scope);
    }

    //Use no scope for pure factory generation behavior
    object = null;

    // A null scope skips the context entirely: nothing is looked up, stored or tracked as not
    // started, and the caller must start the object itself.
    if(scope != null) {
        object = context.getCachedContextObject(id, scope);
    }

    //Identify factory based on id and construct the object if necessary
    if (object == null) {
      //First attempt to get construct factory  (class instance) for the specified criteria

      Class<? extends Registerable> factoryClass = getFactoryClass(id);

      // DummyContextPlaceholder counts as "no class", but it is neither logged as an error nor
      // written to the debug log.
      if ((null == factoryClass) || (factoryClass == DummyContextPlaceholder.class)) {
                ContextException noRegEx = new ContextException(ContextFactory.class.getName() + ".NO_CONTEXT_OBJECT_CLASS_REGISTERED_FOR_ID", id, scope);

        // only fail when construction was requested
        if (createIfNotFound) {

          if(null == factoryClass) {
                       ErrorLog.logExceptionWithStack(noRegEx);
                    }
          throw noRegEx;
        }
        else {
          // only a debug message when just looking up the object
          if(null == factoryClass) {
                         DebugLog.log("", noRegEx.toString());
                  }
          return null;
        }
      }

      // Needed because classes loaded by name in registerContextObjects are cast without a check.
      if (!ContextObject.class.isAssignableFrom(factoryClass)) {
                throw new ContextException(ContextFactory.class.getName() + ".NOT_A_CONTEXT_OBJECT_CLASS", id, scope, factoryClass.getName());
      }

            // The lock is the class object, so construction of all ids sharing a class is
            // serialized. The lookup repeated inside the lock stops two threads from constructing
            // the same id twice.
            try {
        //TODO: Get scheme for concurrent construction of identical system or
        //      application level objects that are associated (setup in context)


        synchronized (factoryClass) {

          //Check again in case it was placed in the factory while it was locked:
          if(scope != null) {
            object = context.getCachedContextObject(id, scope);
          }

          //Do final check for object existence: if not exists, factory and create.
          if (object == null) {
                        Class<?>[] argClassList = {ApplicationContext.class, String.class};
                        // Requires a public (ApplicationContext, String) constructor. This is
                        // checked even when nothing will be constructed.
                        Constructor<?> factoryConstructor = factoryClass.getConstructor(argClassList);

                        //Construct the object if requested (may just be looking for where object may live)
            if (createIfNotFound) {
                            Object[] argList = {context, id};

              //Construct the ContextObject
              object = (ContextObject) factoryConstructor.newInstance(argList);

              //Place the constructed object in the context
              if(scope != null) {
                    context.setContextObject(id, scope, object);
                    // Tracked so that the next getContextObject or startContextObject starts it,
                    // even if isStarted already returns true.
                    constructedNotStartedMap.put(object, object);
                }

            }
          }
        }
      }
      catch (NoSuchMethodException ex) {
                throw new ContextException(ContextFactory.class.getName() + ".NO_CONTEXT_CONSTRUCTOR", id, scope, factoryClass.getName());
      }
      catch (InstantiationException ex) {
                throw new ContextException(ContextFactory.class.getName() + ".CONTEXT_CONTSTRUCTOR_ERROR", id, scope, factoryClass.getName(), ex);
      }
      catch (IllegalAccessException ex) {
                throw new ContextException(ContextFactory.class.getName() + ".CONTEXT_CONTSTRUCTOR_ACCESS", id, scope, factoryClass.getName(), ex);
      }
      catch (InvocationTargetException ex) {
                // Unwrapped so the exception thrown by the constructor itself becomes the nested
                // exception.
                throw new ContextException(ContextFactory.class.getName() + ".CONTEXT_CONTSTRUCTOR_INVOCATION", id, scope, factoryClass.getName(), ex.getTargetException());
      }
      catch (Throwable th) {
        //Trap any unforeseen problems
                throw new ContextException(ContextFactory.class.getName() + ".CONSTRUCTION_FAILED", id, scope, factoryClass.getName(), th);
      }
    }

    return object;
  }

  /**
   * Constructs and starts an application or system context object. Does not add the context object to the context.
   *
   */
  public static ContextObject newContextObject(String id, ApplicationContext context) throws ContextException {
    // The null scope keeps the object out of every context. It is started here directly, without
    // the object lock.
    ContextObject contextObject = constructContextObject(id, null, context);
    contextObject.start(context);

    return contextObject;
  }

  /**
   * Register class for construction of ContextObject's of a given Id
   */
  public static void registerContextObject(String id, Class<? extends ContextObject> factoryClass) {
    // Registering the same class again for an id is a no-op.
    if (!Registerable.class.isAssignableFrom(factoryClass)) {
      throw new IllegalArgumentException(ContextFactory.class.getName() + ".CONTEXT_REGISTRATION_INVALID: " + id + "," + factoryClass.getName());
    }

        // check for repeat entry
        final Class<? extends Registerable> oldFactoryClass = factoryMap.put(id, factoryClass);
    // put runs before this check, so the new class stays registered even when the exception is
    // thrown.
    if (oldFactoryClass != null && oldFactoryClass != factoryClass) {
      throw new IllegalArgumentException(ContextFactory.class.getName() + ".CONTEXT_REGISTER_INCONSISTENT: " + id + "," + factoryClass.getName() + "," + oldFactoryClass.getName());
    }
  }

  public static void registerContextObject(ContextObjectFilter filter) {
    // Filters are deduplicated with equals and are consulted in registration order. The first
    // match wins.
    if (!(factoryList.contains(filter))) {
            factoryList.add(filter);
    }
  }

  public static Class<? extends ContextObject> getFactoryClass(String id) {
    // Exact id registrations take precedence over any filter.
    Class<? extends ContextObject> factoryClass = factoryMap.get(id);

    if (factoryClass == null) {
      ContextObjectFilter filter;
      Iterator<ContextObjectFilter> iterator = factoryList.iterator();

      while ((factoryClass == null) && iterator.hasNext()) {
                filter = iterator.next();

                if (filter.match(id)) {
                    factoryClass = filter.getFactoryClass();
                }
      }
    }

    return factoryClass;
  }

  /**
   * Static-scope operation for stopping objects constructed by the factory.
   *
   */
  public static void stopGlobalContextObjects() {
    // A failure stopping one object is logged and does not prevent the rest from being stopped.
    ContextObject[] globalObjects = DefaultApplicationContext.getGlobalContextObjects();

    for(int i = 0; i < globalObjects.length; i++) {
      try {
        ContextFactory.threadSafeStopContextObject(globalObjects[i]);
      }
      catch (Throwable e) {
          ErrorLog.logException("Error stopping object: " +globalObjects[i].getClass() + " with exception: ", e, true);
      }
    }
  }

  /**
   * Registers context object classes from a ';'-separated list of
   * "prefix~classname" filter entries and "id=classname" entries.
   *
   */
  public static void registerContextObjects(String contextRegs) {
    // Example: "a.b~x.Foo; my.id=x.Bar" registers a prefix filter for "a.b" and an exact id
    // "my.id". An entry containing '~' is always treated as a filter. Entries with neither
    // separator are ignored. A bad entry is logged and the rest are still processed.
    if (contextRegs != null) {
      // Loop through all of the context objects
      StringTokenizer st = new StringTokenizer(contextRegs, ";");
      while (st.hasMoreTokens()) {
                try {
                    /*
                 * "prefix~classname" : prefix filter registration "id=classname"
                 * : object id registration where a separator makes this
                 * distinction
                 */
                    String reg = st.nextToken().trim();

                    // try prefix filtering first
                    int index = reg.indexOf('~');
                    if (index >= 0) {
                        // Get the prefix
                        String prefix = reg.substring(0, index).trim();

                        Class<?> clazz = Class.forName(reg.substring(index + 1).trim());

                        // Create class registration filter and install into the
                        // cache
                        PrefixContextFilter filter = new PrefixContextFilter(prefix,
                                clazz);
                        ContextFactory.registerContextObject(filter);
                    }
                    else {
                        // id class registration
                        index = reg.indexOf('=');

                        if (index >= 0) {
                            String id = reg.substring(0, index).trim();
                            Class<? extends ContextObject> clazz = (Class<? extends ContextObject>) Class
                                    .forName(reg.substring(index + 1).trim());

                            ContextFactory.registerContextObject(id, clazz);
                        }
                    }

                }
                catch (Throwable e) {
                    ErrorLog.logExceptionWithStack(e);
                }
      }
    }
  }

  /**
   * A missing parameter yields defaultValue. An unparsable value is logged and also yields
   * defaultValue.
   */
  public static int parseIntParam(ApplicationContext context, String scope, String paramName, int defaultValue)
  {
      int value = defaultValue;
      String param = context.getParameter(paramName,scope);

      try
      {
        if(param != null)
          value = Integer.parseInt(param);
      }
      catch(Throwable e)
      {
         ErrorLog.logException("Invalid value " + param + " for parameter " + paramName + ": ", e, true);
      }
      return value;
  }

  /**
   * Any value present other than "true" (case-insensitive) gives false, not defaultValue.
   */
  public static boolean parseBooleanParam(ApplicationContext context, String scope, String paramName, boolean defaultValue)
  {
      boolean value = defaultValue;
      String param = context.getParameter(paramName,scope);

      if(param != null)
      {
        Boolean b = Boolean.valueOf(param);
        value = b.booleanValue();
      }
      return value;
  }

  /**
   * Returns copied contents of context object cache describing all registered contexts
   *
   */
  public static List<String> getRegisteredContextNames(String prefix)
  {
      // Iterating over a Hashtable's key set needs the table's own lock to avoid
      // ConcurrentModificationException from concurrent registrations.
      synchronized(factoryMap)
      {
          List<String> list = new ArrayList<String>();
          Iterator i = factoryMap.keySet().iterator();
          while (i.hasNext())
          {
              String name = (String)i.next();
              if(name.startsWith(prefix))
                list.add(name);
          }
          return list;
      }
   }
}
