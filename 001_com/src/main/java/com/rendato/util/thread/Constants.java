package com.rendato.util.thread;

public class Constants {
    /**
     * Chooses how much of a queue print() writes; maxCount only applies to LIMITED and SUMMARY.
     */
    public enum TASK_PRINT_MODE {
        ALL,        // show all tasks in dump
        LIMITED,    // show only the first maxCount tasks in dump
        SUMMARY } ;  // show the first maxCount tasks plus a summary by task name

}
