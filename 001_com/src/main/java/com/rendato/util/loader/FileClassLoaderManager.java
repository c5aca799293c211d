/*
 * Acts as the single class loader that finds classes across files on disk. A lookup tries the
 * system class loader first, then every FileClassLoader already in fileTable, then scans the
 * registered directories for files that have no loader yet, making one per .jar, .class or .xml
 * file. fileTable maps each File to its loader and is guarded by synchronizing on the map itself.
 * FileClassLoader.loadClass sends its misses back here through forName, so classes in one file can
 * reach classes in another. reloadInstance and removeInstance replace or drop a file's loader.
 */
package com.rendato.util.loader;

import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//
// This class handle loading java classes from the file system
//

public class FileClassLoaderManager extends ClassLoader {

  /**
   * getNewInstance checks a file name against the first three suffixes to pick the loader type.
   */
  public static final String JAR_EXT = ".jar";
  public static final String XML_EXT = ".xml";
  public static final String CLASS_EXT = ".class";
  public static final String PROP_EXT = ".properties";

  /**
   * forName and getBaseClasses both route through this single instance.
   */
  protected static FileClassLoaderManager theManager = new FileClassLoaderManager();
  protected static Map fileTable = new HashMap();
  /**
   * Directories are searched in the order they were added.
   */
  protected static ArrayList directories = new ArrayList();

  protected FileClassLoaderManager() {
  }

  public static FileClassLoaderManager getManager() {
    return theManager;
  }

  public static void addDirectory(String newDirectoryName) {
    synchronized (directories) {
      directories.add(new File(newDirectoryName));
    }
  }

  /**
   * Returns a copy, so the caller can read it without holding the fileTable lock.
   */
  static Map getCurrentFileLoaderTable() {
    Map tableCopy;
    synchronized (fileTable) {
      tableCopy = new HashMap(fileTable);
    }
    return tableCopy;
  }

  /**
   * Lookup only; it never creates a loader, and any locking is up to the caller.
   */
  static FileClassLoader getInstance(File newFile, Map fileLoaderTable) {
    return (FileClassLoader)fileLoaderTable.get(newFile);
  }

  /**
   * Example: "a.jar" gets a JarFileClassLoader; a name with any other suffix gets null, and
   * nothing is stored. Callers already hold the fileTable lock, which Java lets the same thread
   * enter again.
   */
  private static FileClassLoader getNewInstance(File newFile) {
    FileClassLoader loader = null;
    if (newFile.getName().endsWith(FileClassLoaderManager.JAR_EXT)) {
      loader = new JarFileClassLoader(newFile);
      synchronized (fileTable) {
        fileTable.put(newFile, loader);
      }
    } else if (newFile.getName().endsWith(FileClassLoaderManager.CLASS_EXT)) {
      loader = new ClassFileClassLoader(newFile);
      synchronized (fileTable) {
        fileTable.put(newFile, loader);
      }
    } else if (newFile.getName().endsWith(FileClassLoaderManager.XML_EXT)) {
      loader = new XmlFileClassLoader(newFile);
      synchronized (fileTable) {
        fileTable.put(newFile, loader);
      }
    }
    return loader;
  }

  /**
   * Drops any old mapping and stores a fresh loader, so later lookups use the new one; classes the
   * old loader defined stay with it.
   */
  public static FileClassLoader reloadInstance(File file) {
    FileClassLoader loader;
    synchronized (fileTable) {
      loader = getInstance(file, fileTable);
      if (loader != null) {
        fileTable.remove(file);
        loader = null;
      }
      loader = getNewInstance(file);
    }
    return loader;    
  }

  /**
   * Locks theManager, then fileTable. Besides dropping the mapping, it removes the file from every
   * remaining loader's dependent-module list. Returns the removed loader, or null if there was
   * none.
   */
  public static FileClassLoader removeInstance(File file) {
    FileClassLoader loader;
    synchronized (theManager) {
      synchronized (fileTable) {
        loader = getInstance(file, fileTable);
        if (loader != null) {
          fileTable.remove(file);
          Collection loaderCollection = fileTable.values();
          Iterator loaderIterator = loaderCollection.iterator();
          while (loaderIterator.hasNext()) {
            FileClassLoader base = (FileClassLoader)loaderIterator.next();
            base.removeDependentModule(file);
          }
        }
      }
    }
    return loader;    
  }

  /**
   * The check and the creation happen under one lock, so two threads cannot make two loaders for
   * the same file.
   */
  public static FileClassLoader getInstance(File file) {
    FileClassLoader loader;
    synchronized (fileTable) {
      loader = getInstance(file, fileTable);
      if (loader == null) {
        loader = getNewInstance(file);
      }
    }
    return loader;    
  }

  /**
   * With a null directory, fileName is resolved as a plain path, relative to the working directory
   * if it is not absolute.
   */
  public static FileClassLoader getInstance(String fileName, File directory) {
    FileClassLoader loader = null;

    if (directory != null) {
      loader = getInstance(new File(directory, fileName));
    } else {
      loader = getInstance(new File(fileName));
    }

    return loader;    
  }

  
  /**
   * Snapshots the loaders so that each loadNewClass runs without holding fileTable, and stops at
   * the first loader that defines the class. Because the table is a HashMap, which loader wins
   * when two files hold the same class is not fixed.
   */
  private Class searchFileClassLoadersForClass( String className ) throws ClassNotFoundException {
    Class loadedClass = null;
    
    Object[] loaders = null;
    
    synchronized (fileTable) {
      Collection loaderCollection = fileTable.values();
      loaders = loaderCollection.toArray();
    }
    
    for (int i = 0; (loadedClass == null) && (i < loaders.length); i++) {
      
      FileClassLoader loader = (FileClassLoader)loaders[i];
      loadedClass = loader.loadNewClass(className);
      
    }
    
    return loadedClass;
  }

  /**
   * Only files without a loader are tried, since those with one were already searched. Creating
   * the loader also stores it in the table, even if the class is not found there. list() returns
   * null for a path that cannot be listed, and the loop then does nothing.
   */
  private Class searchFilesForClass(String className, File directory) throws ClassNotFoundException {

    Class loadedClass = null;

    if (directory != null) {

      String[] fileList = directory.list();

      for (int index = 0 ; (loadedClass == null) && (fileList != null) && (index < fileList.length) ; index++) {

        File childFile = new File(directory, fileList[index]);

        boolean notInTable = false;
        FileClassLoader loader = null;

        synchronized (fileTable) {
          notInTable = (fileTable.get(childFile) == null);
          if (notInTable) {
            loader = FileClassLoaderManager.getInstance(childFile);
          }
        }

        if (notInTable) {
          if (loader != null) {
            loadedClass = loader.loadNewClass(className);
          }
        }
      }
    }
    return loadedClass;
  }

  /**
   * Stops at the first directory that yields the class.
   */
  protected Class searchFilesForClass(String className) throws ClassNotFoundException {
    Class loadedClass = null;

    Object[] dirArray = null;

    synchronized (directories) {
      dirArray = directories.toArray();
    }

    for (int i = 0; (i < dirArray.length) && (loadedClass == null) ; i++) { 
      File directory = (File)dirArray[i];
      loadedClass = searchFilesForClass(className, directory);
    }
    return loadedClass;    
  }

  /**
   * Lookup order: system loader, then existing file loaders, then new files. A
   * ClassNotFoundException from the system loader is expected and ignored; any other Throwable is
   * logged as "error2", and the search goes on.
   */
  private Class searchForClass( String className ) throws ClassNotFoundException {
    
    Class loadedClass = null;
    
    //
    // Try the system class loader first.
    //
    try {
      loadedClass = findSystemClass(className);      
    } catch (ClassNotFoundException e) { 
    } catch (Throwable e) {
      Object[] data = new Object[1];
      data[0] = className;
      ErrorLog.logException(FileClassLoaderManager.class, "error2", data, e, true);
    }
    
    // Either step can leave loadedClass null, and the method then throws ClassNotFoundException.
    if (loadedClass == null) {
      if (loadedClass == null) {
        //
        // Check all of the FileClassLoaders
        //
        loadedClass = searchFileClassLoadersForClass(className);
      }
      
      //
      // Check the plain files
      //
      if (loadedClass == null) {
        loadedClass = searchFilesForClass(className);
      }
    }
    
    if (loadedClass == null) {
      throw new ClassNotFoundException(className);
    }    
    return loadedClass;
  }

  public static Class forName(String className) throws ClassNotFoundException {
    // ClassLoader.loadClass(String) calls the two-argument override below with resolve false.
    return theManager.loadClass(className);
  }

  /**
   * Depth first: the class, then its superclass chain, then interfaces. The contains check skips
   * types reached twice. Example: for ArrayList the list begins ArrayList, AbstractList,
   * AbstractCollection, Object, Collection, Iterable.
   */
  private void getBaseClasses(Class theClass, List baseClassList) {
    if ((theClass != null) && !baseClassList.contains(theClass)) {
      baseClassList.add(theClass);
      getBaseClasses(theClass.getSuperclass(), baseClassList);
      Class[] interfaceList = theClass.getInterfaces();
      for (int index = 0 ; index < interfaceList.length ; index++) {
        getBaseClasses(interfaceList[index], baseClassList);
      }
    }
  }

  public static List getBaseClasses(Class theClass) {
    List baseClassList = new ArrayList(10);
    theManager.getBaseClasses(theClass, baseClassList);
    return baseClassList;
  }

  /**
   * Overrides parent-first delegation: every request, even a repeated one, goes through
   * searchForClass.
   */
  protected Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
    Class loadedClass = searchForClass(className);
    if (resolve == true) {
      resolveClass(loadedClass);
    }
    return loadedClass;
  }

  /**
   * Copies the class names that the file's loader has defined; an unknown file gives an empty
   * list.
   */
  public List<String> getClassList(String fileName) {

    ArrayList list = new ArrayList();
    File childFile = new File(fileName);

    synchronized (fileTable) {
      FileClassLoader loader = (FileClassLoader)fileTable.get(childFile);
      if (loader != null) {
        Iterator classIterator = loader.myClassList.iterator();
        while (classIterator.hasNext()) {
          list.add(classIterator.next());
        }
      }
    }

    return list;
  }

  /**
   * Lists each file that currently has a loader, in the table's order.
   */
  public List<File> getLoadedFiles() {

    ArrayList list = new ArrayList();

    synchronized (fileTable) {
      Collection loaderCollection = fileTable.values();
      Iterator loaderIterator = loaderCollection.iterator();
      while (loaderIterator.hasNext()) {
        FileClassLoader loader = (FileClassLoader)loaderIterator.next();
        list.add(loader.getFile());
      }
    }

    return list;

  }

}
