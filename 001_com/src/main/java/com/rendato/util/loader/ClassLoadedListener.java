package com.rendato.util.loader;

/**
 * Told by the ClassLoadedManager of classes loaded, reloaded and unloaded from the watched
 * directory. Each pass of reports is enclosed in beginClassChange and endClassChange.
 */
public interface ClassLoadedListener {

  public void beginClassChange();

  public void endClassChange();

  public void classLoaded(Class newClass);

  public void classReloaded(Class oldClass, Class newClass);

  public void classUnloaded(Class oldClass);
}
