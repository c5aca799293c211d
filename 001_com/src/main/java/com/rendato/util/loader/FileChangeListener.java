package com.rendato.util.loader;

import java.io.File;

/**
 * Told of a watched file appearing, disappearing or changing.
 */
public interface FileChangeListener {

  public void fileAdded(File file);

  public void fileRemoved(File file);

  public void fileChanged(File file);
}
