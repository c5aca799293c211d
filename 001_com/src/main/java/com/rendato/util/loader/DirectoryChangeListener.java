package com.rendato.util.loader;

import java.io.File;

/**
 * Told by a DirectoryChangeManager of the files added, removed and changed in its directory.
 * Each pass of reports is enclosed in beginDirectoryChange and endDirectoryChange.
 */
public interface DirectoryChangeListener {

  public void beginDirectoryChange(File directory);

  public void endDirectoryChange(File directory);

  public void fileAdded(File file);

  public void fileRemoved(File file);

  public void fileChanged(File file);
}
