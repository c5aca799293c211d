package com.rendato.util.loader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//
// This implements the base of classloader that will get
// class files from some underlying file structure.
//
public abstract class FileClassLoader extends ClassLoader {

  /**
   * Names of the classes this loader defined itself through loadNewClass.
   */
  protected Collection<String> myClassList = new ArrayList<String>();
  protected File file = null;
  /**
   * Files of other loaders that resolved classes defined here. Guarded by the list's own monitor.
   */
  private ArrayList<File> dependentModules = new ArrayList<File>();
  protected long timeLoaded = 0;

  protected abstract byte[] loadClassData( String className ) throws ClassNotFoundException;

  protected FileClassLoader(File newFile) {
    file = newFile;
    timeLoaded = System.currentTimeMillis();
  }

  public long getTimeLoaded() {
    return timeLoaded;
  }

  public File getFile() {
    return file;
  }

  public String getModuleName() {
    return file.getName();
  }

  public List<File> getDependentModules() {
    synchronized (dependentModules) {
      return new ArrayList<File>(dependentModules);
    }
  }

  void removeDependentModule(File moduleFile) {
    synchronized (dependentModules) {
      dependentModules.remove(moduleFile);
    }
  }

  /**
   * A class this loader has not defined is looked up through FileClassLoaderManager, not the
   * parent loader.
   */
  public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {

    Class loadedClass = findLoadedClass(className);

    if(loadedClass==null) {
      loadedClass = FileClassLoaderManager.forName(className);
    }

    if (resolve == true) {
      resolveClass(loadedClass);
    }

    //
    // If the class was loaded from another FileClassLoader, then remember to link these two
    //
    ClassLoader loader = loadedClass.getClassLoader();
    // This module's file is recorded on the loader that defined the class. It is never recorded on
    // itself and never twice.
    if ((loader != null) && (loader instanceof FileClassLoader)) {
        FileClassLoader fileLoader = (FileClassLoader)loader;
        
        if (!fileLoader.getFile().equals(file)) {
        
          synchronized (fileLoader.dependentModules) {
            if (!fileLoader.dependentModules.contains(file)){
              fileLoader.dependentModules.add(file);
            }
          }
        }
    }

    return loadedClass;    
  }

  /**
   * Returns null when loadClassData cannot find the class.
   */
  synchronized Class loadNewClass(String className) {

    Class loadedClass = findLoadedClass(className);

    if(loadedClass==null) {

      try {

        byte[] data = loadClassData( className );

        loadedClass=defineClass(className, data, 0, data.length);
        
        if (loadedClass != null) {
          myClassList.add(className);
        }

      } catch (ClassNotFoundException e) {
      }
    }
    return loadedClass;    
  }

  /**
   * The Class object stays defined; only this loader's name list forgets it.
   */
  void unloadClass(String className) {
    //
    // We actually don't unload the class, but just remove it from our list in
    // this classloader.  From here on, if it needs to be reloaded, it will be
    // loaded from somewhere else.
    //
    myClassList.remove(className);
  }

  /**
   * Resources always come from the system class path, never from this loader's file.
   */
  protected URL findResource(String name) {
    return getSystemResource(name);
  }

  public InputStream getResourceAsStream(String name) {
    return getSystemResourceAsStream(name);
  }

}
