package com.rendato.util.loader;

import java.io.File;

/**
 * One file of a watched directory as last seen: its modification time and length, and whether
 * the current scan has seen it.
 */
class DirectoryItem {

  private final File file;
  private long lastModified;
  private long length;
  /** Set for a new item, cleared by resetScan before each scan. */
  private boolean scanned = true;

  DirectoryItem(File file) {
    this.file = file;
    update(file);
  }

  File getFile() {
    return file;
  }

  void resetScan() {
    scanned = false;
  }

  void setScanned() {
    scanned = true;
  }

  /** An item the last scan did not see has been removed. */
  boolean isRemoved() {
    return !scanned;
  }

  boolean hasChanged(File current) {
    return current.lastModified() != lastModified || current.length() != length;
  }

  void update(File current) {
    lastModified = current.lastModified();
    length = current.length();
  }
}
