package com.rendato.util.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * LogOutput implementation for logging output written to a text file.
 * Uses "{logname}.{suffix}" as file names for log files, where {logname} is the 
 * base name of the log as specified in the object construction and {suffix}
 * is the time in milliseconds when the output was created.
 * <br>
 * May be instantiated directly or created via the system properties.
 * <p>
 * <b>LogOutput Initialisation</b><br>
 * LogOutput objects for specific logs based on this class may be instantiated via system property settings. <br>
 * For a particular log, this class may be specified as the
 * system property <logname>.outputClass. The parameters for the file output
 * class are specifed by <logname>.path for the path of the file location and
 * <logname>.name for the base name of the log file.
 *
 */
public class FileOutput extends LogOutput
{
    /**
     * Path for the file location.
     */
    protected String path;

    /**
     * Base name of the log.
     */
    protected String logName;

    /**
     * File name of the current log file.
     */
    protected String fileName;

    /**
     * Whether to append file when open.
     */
    protected boolean append = false;

    /**
     * Print writer for the output file.
     */
    private PrintWriter fileWriter = null;

    /**
     * Protected constructor for derived classes.
     *
     */
    protected FileOutput()
    {
    }

    /**
     * FileOutput constructor.
     *
     * @param path
     *            folder within which the logs are located
     * @param logName
     *            base name of the log (which is used as the base name of file)
     */
    public FileOutput(String path, String logName)
    {
        super();
        this.path = path;
        this.logName = logName;
        // The name is fixed once per instance, so all entries from it go to one file such as
        // "debug.log.123456". makeFileName does not use path, so path may still be null here.
        fileName = makeFileName();

        // A null path becomes the working directory before the directory is created.
        if (path == null)
        {
            path = "."; // current working directory
            this.path = path;
        }

        // A failure is only printed, never thrown, so the constructor still completes.
        createDir(path);
    }

    /**
     * FileOutput constructor.
     *
     * @param path
     *            folder within which the logs are located
     * @param logName
     *            base name of the log (which is used as the base name of file)
     * @param append
     *            whether the output is to be appended to existing file
     */
    public FileOutput(String path, String logName, boolean append)
    {
        this(path, logName);
        // This takes effect because the file is not opened until the first entry.
        this.append = append;
    }

    /**
     * Create a directory
     *
     * @param name
     *            of the new directory - may be multi-level
     */
    private void createDir(String name)
    {
        try
        {
            File dir = new File(name);
            dir.mkdirs(); // needed for multi-level directories
        }
        catch (Throwable e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Create the file that is used as the log output.
     *
     * @return true if file is created (false otherwise)
     */
    private boolean createFile()
    {
        boolean result = true;
        // Opened lazily on the first entry, so no file exists until something is logged. After a
        // failed open the writer stays null and the next entry tries again.
        if (fileWriter == null) // Don't recreate if already exists
        {
            try
            {
                FileOutputStream fileStream = new FileOutputStream(makeFullPath(fileName), append);
                // Auto-flush is on, so each println reaches the file at once.
                fileWriter = new PrintWriter(fileStream, true);
            }
            catch (Throwable e)
            {
                result = false;
                e.printStackTrace(System.err);
            }
        }
        return result;
    }

    /**
     * Create a log file name with given suffix.
     *
     * @param ext
     *            extension for the file name
     * @return the file name
     */
    protected String makeFileName(String ext)
    {
        return this.logName + "." + ext;
    }

    /**
     * Create a log file name.
     *
     * @return the file name
     */
    protected String makeFileName()
    {
        // Two instances with the same log name created in the same millisecond get the same file
        // name.
        return makeFileName(Long.toString(System.currentTimeMillis()));
    }

    /**
     * Construct the full path name of a file.
     *
     * @param name
     *            file name
     * @return full path name using path and name
     */
    protected String makeFullPath(String name)
    {
        return this.path + File.separator + name;
    }

    /**
     * Print string to the default file.
     *
     * @see com.rendato.util.log.LogOutput#logEntry(String, String, Object[])
     */
    @Override
    public void logEntry(String moduleName, String string, Object[] data)
    {
        createFile();
        // If the file could not be opened the entry is dropped; only the open failure is printed.
        if (fileWriter != null)
            fileWriter.println(this.formatMessage(moduleName, string, data));
    }

    /**
     * Print text to the default file.
     *
     * @param loggingClass
     *            the class used as the root of the resource bundle
     * @param propertyTag
     *            lookup string used as the name in the resource bundle
     * @param data
     *            objects to be formatted and substituted into the extracted string
     *
     * @see com.rendato.util.log.LogOutput#logEntry(String, Class, String, Object[])
     */
    @Override
    public void logEntry(String moduleName, Class<?> loggingClass, String propertyTag, Object[] data)
    {
        createFile();
        if (fileWriter != null)
        {
            String string = getResourceString(loggingClass, propertyTag);
            fileWriter.println(this.formatMessage(moduleName, string, data));
        }
    }

    /**
     * Write the contents of a log file to the given writer.
     *
     * @param out
     *            print writer to output formatted string
     * @param html
     *            use HTML formatting if true
     * @param newLocale
     *            use specified locale for formatting
     * @param logNameExt
     *            log ID
     *
     * @see com.rendato.util.log.LogOutput#formatOutput(java.io.PrintWriter, boolean, java.util.Locale, String)
     */
    @Override
    public void formatOutput(PrintWriter out, boolean html, Locale newLocale, String logNameExt)
    {
        String fullName = null;

        // A null ID reads the current file; otherwise the ID is the suffix, e.g. "123456" reads
        // "<logName>.123456".
        if (logNameExt == null)
            fullName = makeFullPath(fileName);
        else
            fullName = makeFullPath(makeFileName(logNameExt));

        if (html)
            out.println("<pre>");

        try (BufferedReader reader = new BufferedReader(new FileReader(fullName)))
        {
            int count = 1;
            String text;
            while ((text = reader.readLine()) != null)
            {
                out.println(text);
                // Flushes every 1000 lines so a large log is not held in the writer's buffer.
                if (count++ % 1000 == 0)
                    out.flush();
            }
        }
        catch (Throwable e)
        {
            // A missing or unreadable file prints a trace to stderr, and the pre tags are still
            // written.
            e.printStackTrace(System.err);
        }

        if (html)
            out.println("</pre>");

        out.flush();
    }

    /**
     * Method clearLog() removes the specific/given log id file
     *
     * @param logNameExt
     *            log ID
     */
    @Override
    public void clearLog(String logNameExt)
    {
        String fullName = null;

        if (logNameExt == null)
            fullName = makeFullPath(fileName);
        else
            fullName = makeFullPath(makeFileName(logNameExt));

        File file = new File(fullName);

        // The result of delete is ignored, so a file that cannot be removed is silently left in
        // place.
        file.delete();
    }

    /**
     * Method clearAllLogs() removes all log files in the path accepted by the filter for this log name
     */
    @Override
    public void clearAllLogs()
    {
        File currentDir = new File(this.path);
        String[] fileList = currentDir.list(new LogFilenameFilter(logName));
        // list returns null when the path is not a readable directory, which ends the loop at
        // once.
        for (int i = 0; ((fileList != null) && (i < fileList.length)); i++)
        {
            File file = new File(path, fileList[i]);
            file.delete();
        }
    }

    /**
     * Sort array of names in descending order, so that the most recent comes first.
     * Does simple exchange sort.
     *
     * @param list
     *            of outputs to be sorted - sorted in place.
     */
    private void sort(String[] list)
    {
        // Lexical order matches time order only while the millisecond suffixes have the same
        // number of digits.
        for (int i = 0; i < list.length - 1; i++)
        {
            for (int j = i + 1; j < list.length; j++)
            {
                if (list[j].compareTo(list[i]) > 0)
                {
                    String t = list[i];
                    list[i] = list[j];
                    list[j] = t;
                }
            }
        }
    }

    /**
     * Get the last part of the output file name beyond the last '.'.
     * Presumably this part identifies the log.
     *
     * @param name
     *            of the log
     * @return log extension string without the '.'
     */
    protected String getFileNameSuffix(String name)
    {
        // A name without '.' is returned whole, since lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Return a list of the log file names. This array will have
     * "current" at element zero and the other logs in the following
     * elements in descending name order.
     *
     * @return array of log names
     */
    @Override
    public String[] getLogNames()
    {
        LogFilenameFilter filter = new LogFilenameFilter(this.logName);
        File currentDir = new File(this.path);
        String[] fileList = currentDir.list(filter);
        // null means the directory could not be listed. An empty listing takes the other branch
        // and also ends as just "current".
        if (fileList == null)
        {
            // No matching logs, so use the current one only
            fileList = new String[1];
            fileList[0] = "current";
        }
        else
        {
            // Collect the names with unique suffixes, starting with the current output
            String suffix = getFileNameSuffix(this.fileName); // always current output
            HashSet files = new HashSet();
            ArrayList list = new ArrayList(fileList.length);
            // The current file is listed first, so its suffix wins over a matching file on disk.
            // It appears even before it has been created.
            list.add(this.fileName);
            files.add(suffix);
            // The set holds suffixes, so only the first file seen for each suffix is kept.
            for (int i = 0; i < fileList.length; i++)
            {
                suffix = getFileNameSuffix(fileList[i]);
                // Add to list ONLY if can add to files list 
                if (files.add(suffix))
                    list.add(fileList[i]);
            }

            fileList = new String[list.size()];
            for (int i = 0; i < list.size(); i++)
            {
                fileList[i] = (String) list.get(i);
            }

            // Most recent name first; it is shown as "current".
            sort(fileList);
            fileList[0] = "current";
        }
        return fileList;
    }

    /**
     * Close the fileWriter.
     * @see com.rendato.util.log.LogOutput#close()
     */
    @Override
    public void close()
    {
        if (fileWriter != null)
            fileWriter.close();
    }
}
