package com.rendato.util.loader;

import java.util.TimerTask;

/**
 * Scans the directory of a PolledDirectoryChangeManager each time it fires.
 */
class PollDirectoryTimerTask extends TimerTask {

  private final PolledDirectoryChangeManager manager;

  PollDirectoryTimerTask(PolledDirectoryChangeManager manager) {
    this.manager = manager;
  }

  public void run() {
    manager.scanDirectory();
  }
}
