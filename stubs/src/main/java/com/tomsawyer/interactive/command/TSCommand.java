// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command;

/**
 * An undoable change. The command manager calls doAction once, then undoAction and redoAction
 * as the user steps through the history, and doCleanup / undoCleanup when the command leaves the
 * undo / redo history.
 */
public class TSCommand implements java.io.Serializable {
    protected void doAction() throws Throwable { }
    protected void undoAction() throws Throwable { }
    protected void redoAction() throws Throwable { doAction(); }
    protected void doCleanup() { }
    protected void undoCleanup() { }
    public boolean isUndoable() { return true; }
}
