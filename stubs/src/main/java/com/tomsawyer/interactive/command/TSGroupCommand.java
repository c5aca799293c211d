// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command;

import java.util.ArrayList;
import java.util.List;

/** Several commands done, undone and redone as one. */
public class TSGroupCommand extends TSCommand {
    private final List<TSCommand> commands = new ArrayList<TSCommand>();
    public void add(TSCommand cmd) { commands.add(cmd); }
    public List<TSCommand> getCommandList() { return new ArrayList<TSCommand>(commands); }
    protected void doAction() throws Throwable { for (TSCommand c : commands) c.doAction(); }
    protected void undoAction() throws Throwable { for (int i = commands.size() - 1; i >= 0; i--) commands.get(i).undoAction(); }
    protected void redoAction() throws Throwable { for (TSCommand c : commands) c.redoAction(); }
    protected void doCleanup() { for (TSCommand c : commands) c.doCleanup(); }
    protected void undoCleanup() { for (TSCommand c : commands) c.undoCleanup(); }
}
