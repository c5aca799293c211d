package com.rendato.util.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files of one log: names of the form "logName.suffix", as FileOutput makes them.
 */
public class LogFilenameFilter implements FilenameFilter
{
    private final String prefix;

    public LogFilenameFilter(String logName)
    {
        this.prefix = logName + ".";
    }

    public boolean accept(File dir, String name)
    {
        return name.startsWith(prefix) && name.length() > prefix.length();
    }
}
