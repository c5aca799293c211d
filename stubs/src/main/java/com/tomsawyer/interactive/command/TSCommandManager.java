// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Runs commands and keeps the undo and redo histories. */
public class TSCommandManager implements java.io.Serializable {
    private final LinkedList<TSCommand> undoList = new LinkedList<TSCommand>();
    private final LinkedList<TSCommand> redoList = new LinkedList<TSCommand>();
    private final List<TSCommandListener> listeners = new ArrayList<TSCommandListener>();
    private int undoLimit = 100;
    private boolean coalesce;

    public void addCommandListener(TSCommandListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeCommandListener(TSCommandListener l) { listeners.remove(l); }
    public int getUndoLimit() { return undoLimit; }
    public void setUndoLimit(int limit) { undoLimit = limit; trim(); }
    public boolean isCoalesce() { return coalesce; }
    public void setCoalesce(boolean b) { coalesce = b; }
    public boolean canUndo() { return !undoList.isEmpty(); }
    public boolean canRedo() { return !redoList.isEmpty(); }

    /** Does the command and records it; false if it threw. */
    public boolean transmit(TSCommand cmd) {
        try {
            cmd.doAction();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        if (cmd.isUndoable()) {
            for (TSCommand c : redoList) c.undoCleanup();
            redoList.clear();
            undoList.addLast(cmd);
            trim();
        }
        notifyListeners(cmd);
        return true;
    }
    public TSCommand undo() {
        if (undoList.isEmpty()) return null;
        TSCommand cmd = undoList.removeLast();
        try { cmd.undoAction(); } catch (Throwable t) { t.printStackTrace(); }
        redoList.addLast(cmd);
        notifyListeners(cmd);
        return cmd;
    }
    public TSCommand redo() {
        if (redoList.isEmpty()) return null;
        TSCommand cmd = redoList.removeLast();
        try { cmd.redoAction(); } catch (Throwable t) { t.printStackTrace(); }
        undoList.addLast(cmd);
        notifyListeners(cmd);
        return cmd;
    }
    public void clearUndoHistory() {
        for (TSCommand c : undoList) c.doCleanup();
        for (TSCommand c : redoList) c.undoCleanup();
        undoList.clear();
        redoList.clear();
    }
    private void trim() {
        while (undoList.size() > Math.max(0, undoLimit)) undoList.removeFirst().doCleanup();
    }
    private void notifyListeners(TSCommand cmd) {
        for (TSCommandListener l : new ArrayList<TSCommandListener>(listeners)) l.listen(cmd);
    }
}
