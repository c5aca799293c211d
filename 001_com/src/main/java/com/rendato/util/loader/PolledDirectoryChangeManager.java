package com.rendato.util.loader;

import java.io.File;
import java.util.Timer;

/**
 * This class polls a directory for changes to the files in a directory.  It will report
 * all changes to all listeners.  A file changed is any <b>new</b> file, or any timestamp change
 * on a given file.  A file deleted is any file that existed in the directory but no longer exists.
 */
public class PolledDirectoryChangeManager extends DirectoryChangeManager {
    /** the timer */
    private Timer timer = null;
    /** time in ms. to poll for changed files in the directory */
    private long pollInterval;
    /** the timer task used for polling **/
    private PollDirectoryTimerTask pollTask = null;

    /**
     * Monitors the current directory.  Polling for file changes begins with <code>start</code>,
     * using the supplied polling interval.  If no timer is given, a daemon Timer is created to
     * manage the update interval.
     *
     * @param timer          the timer used to set the polling (null=>default)
     * @param pollInterval  time in ms. to poll for changed files in the directory
     */
    public PolledDirectoryChangeManager(Timer timer, long pollInterval) {
        this(getCurrentDir(), timer, pollInterval);
    }

    /**
     * Monitors the specified directory.  Polling for file changes begins with <code>start</code>,
     * using the supplied polling interval.  If no timer is given, a daemon Timer is created to
     * manage the update interval.
     *
     * @param dirName        name of the directory
     * @param timer          the timer used to set the polling (null=>default)
     * @param pollInterval  time in ms. to poll for changed files in the directory
     */
    public PolledDirectoryChangeManager(String dirName, Timer timer, long pollInterval) {
        this(getDirFile(dirName), timer, pollInterval);
    }

    /**
     * Monitors the specified directory.  Polling for file changes begins with <code>start</code>,
     * using the supplied polling interval.  If no timer is given, a daemon Timer is created to
     * manage the update interval.
     *
     * @param directory  directory to monitor
     * @param timer          the timer used to set the polling (null=>default)
     * @param pollInterval  time in ms. to poll for changed files in the directory
     */
    public PolledDirectoryChangeManager(File directory, Timer timer, long pollInterval) {
        this.pollInterval = pollInterval;
        if (timer == null) {
            // Daemon thread, so polling never keeps the JVM alive. A timer passed in stays shared
            // with its owner, because stopPolling cancels only this class's task and never the
            // timer.
            timer = new Timer("PolledDirectoryChangeManager", true);
        }
        this.timer = timer;
        setDirectory(directory);
    }

    /**
     * Starts monitoring and directory polling.
     */
    public void start() {
        // Scanning once before polling registers the files already present, so timed polls report
        // only changes made after start.
        scanDirectory();
        startPolling();
    }

    /**
     * Polls the specified directory for changed files and notifies all listeners, then
     * returns.  This would be called at the end of the polling interval.  This handles both the
     * first time through (which is when the files that exist are registered) and all other times
     * (which are when changes are detected).
     */
    public void scanDirectory() {
        checkDir();
    }

    /**
     * Begins auto polling if it is not already running.
     */
    public synchronized void startPolling() {
        if (pollTask == null) {
            // A cancelled TimerTask cannot be scheduled again, so each start needs a fresh task.
            // The null check keeps repeated calls from scheduling a second one.
            pollTask = new PollDirectoryTimerTask(this);
            // The first poll runs one full interval after this call, since start() has just
            // scanned. Timer.schedule throws IllegalArgumentException unless pollInterval is
            // positive. A late run delays the runs after it rather than being made up.
            timer.schedule(pollTask, pollInterval, pollInterval);
        }
    }

    /**
     * Stops auto polling if it is running.
     */
    public synchronized void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Changes the polling rate.  This stops the current task and
     * starts a new one with the desired polling period.
     *
     * @param pollInterval new desired poll interval (in ms.)
     */
    public synchronized void setPollInterval(long pollInterval) {
        this.pollInterval = pollInterval;
        // This restarts even when polling was stopped, so calling it also starts polling. The new
        // task waits a full new interval before its first scan.
        stopPolling();
        startPolling();
    }

    /**
     * @return the period for the directory update task
     */
    public long getPollInterval() {
        return (pollInterval);
    }

    /**
     * @return the current directory name
     */
    private static String getCurrentDirName() {
        return (System.getProperty("user.dir"));
    }

    /**
     * @return a File instance which referencing the current directory
     */
    private static File getCurrentDir() {
        String fileName = getCurrentDirName();
        return (getDirFile(fileName));
    }

    /**
     * @param fileName name of the directory to create File instance from
     * @return the directory file referencing the given directory
     */
    private static File getDirFile(String fileName) {
        return (new File(fileName));
    }
}
