package com.rendato.util.loader;

import java.util.TimerTask;

/**
 * Checks the file of a FileChangeManager each time it fires.
 */
class PollFileTimerTask extends TimerTask {

  private final FileChangeManager manager;

  PollFileTimerTask(FileChangeManager manager) {
    this.manager = manager;
  }

  public void run() {
    manager.scanFile();
  }
}
