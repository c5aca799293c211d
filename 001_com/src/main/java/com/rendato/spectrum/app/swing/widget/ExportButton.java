package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * <b>Purpose:</b>
 * To provide a button that exports to CSV, TXT or XLS formatted file.
 * 
 * <b>Description:</b>
 * To provide a simple JCommonButton derived button that simply raises the 
 * JSaveAsFileChooser dialog and exports to the desired format.
 * 
 * <b>Restrictions:</b>
 * None.
 */
abstract public class ExportButton extends JCommonButton implements
        ActionListener, Disposable, UserPrivilegeListener {

    /* **********************************************************************
     * CONSTANTS
     * **********************************************************************/
    private static final long serialVersionUID = 1;

    /**
     * These indices select entries of fileExtensionMap, so their values must follow the array
     * order: CSV 0 is ".csv", HTML 4 is ".html".
     */
    protected static final int CSV = 0;

    protected static final int XLS = 1;

    protected static final int TXT = 2;

    protected static final int HTM = 3;

    protected static final int HTML = 4;

    protected static final String fileExtensionMap[] = new String[] {".csv",

    ".xls", // For excel...

    ".txt",

    ".htm",

    ".html"

    };

    private static String commentStart = "<!--";

    private static String commentEnd = "-->";

    // DEFAULT LABELS MUST NOT DEPEND ON USER CONTEXT !!!
    protected static String CSVDescr = ResourceManager.getString(
            ExportButton.class, "CSV");

    protected static String XLSDescr = ResourceManager.getString(
            ExportButton.class, "XLS");

    protected static String TXTDescr = ResourceManager.getString(
            ExportButton.class, "TXT");

    protected static String HTMLDescr = ResourceManager.getString(
            ExportButton.class, "HTML");

    protected static String defaultFileName = ResourceManager.getString(
            ExportButton.class, "fileName");

    private static String error = ResourceManager.getString(
            ExportButton.class, "error");

    private static String buttonName = ResourceManager.getString(
            ExportButton.class, "buttonName");

    private static String defaultDescr = ResourceManager.getString(
            ExportButton.class, "spreadSheetFormat");

    //message displayed if there is no data to export
    private static String noDataError = ResourceManager.getString(
            ExportButton.class, "noData");
 
    /* **********************************************************************
     * MEMBER VARIABLES
     * **********************************************************************/

    protected JSaveAsFileChooser chooser = null;

    private UserSecurityManager userSec = null;

    protected static final String CSV_DELIM = ",";

    protected static final String TXT_DELIM = "\t";

    /**
     * Static, so every button shares one saver, and each constructor call replaces it with a new
     * instance.
     */
    private static SaveAsOpenDirectorySaver dirSaver;

    /**
     * Specialized export filter that supports all defined export filetypes and
     * is the default one specified to JSaveAsFileChooser.
     */
    public static class DefaultExportFilter extends ExportFilter {

        public DefaultExportFilter() {

            super(fileExtensionMap, defaultDescr);

        }

    }

    /**
     * Specialized export filter that supports only the HTML and HTM
     * export filetypes.
     */
    public static class HTMLExportFilter extends ExportFilter {

        public HTMLExportFilter() {

            super(new String[] {

            fileExtensionMap[HTML], fileExtensionMap[HTM]

            }, HTMLDescr);

        }

    }

    /**
     * Specialized export filter that supports only the TXT export filetype.
     */
    public static class TextExportFilter extends ExportFilter {

        public TextExportFilter() {

            super(new String[] {

            fileExtensionMap[TXT] }, TXTDescr);

        }

    }

    /**
     * Specialized export filter that supports only the CSV export filetype.
     */
    public static class CSVExportFilter extends ExportFilter {

        public CSVExportFilter() {

            super(new String[] {

            fileExtensionMap[CSV] }, CSVDescr);

        }

    }

    /**
     * Export filter that accepts directories and files with one of the
     * given extensions.
     */
    public static class ExportFilter extends FileFilter {

        protected String fileExt[] = null;

        protected String desc = null;

        public ExportFilter(String fileExt[], String desc) {

            this.fileExt = fileExt;

            this.desc = desc;

        } // End Constructor

        /**
         * Directories are always accepted. Files with no extension are rejected. Matching ignores
         * case, so "DATA.CSV" passes a ".csv" filter.
         */
        public boolean accept(File fileToCheck) {

            boolean isAccepted = false;

            if (!fileToCheck.isDirectory()) { // NOT a directory

                String fileExtension = JSaveAsFileChooser
                        .getExtension(fileToCheck);

                if (fileExtension != null) {

                    // Locale.ENGLISH keeps the lowercasing independent of the default locale, so
                    // letters such as "I" map the same way everywhere.
                    fileExtension = fileExtension.toLowerCase(Locale.ENGLISH);

                    for (int i = 0; i < fileExt.length; i++) {

                        if (fileExtension.equals(fileExt[i].toLowerCase(Locale.ENGLISH))) {

                            isAccepted = true;

                            break;

                        }

                    } // End for loop

                } // End if

            } else { // Is a directory

                isAccepted = true;

            }

            return (isAccepted);

        } // End accept()

        public String getDescription() {

            return (desc);

        }

    } // End ExportFilter

    /* **********************************************************************
     * CONSTRUCTOR
     * **********************************************************************/

    protected ExportButton(boolean useExportIcon) {
        super();

        // This runs inside the base constructor, before subclass field initializers, so
        // implementations must not rely on their own fields. It must set chooser, which
        // actionPerformed uses.
        setupChooser();

        addActionListener(this);

        ApplicationContext userContext = new DefaultApplicationContext();
        // If the lookup fails, userSec stays null. checkPrivilege then changes nothing, and no
        // privilege changes are received.
        try {
          userSec = (UserSecurityManager) ContextFactory.getContextObject(
                                  "com.rendato.UserSecurityManager", 
                                  "global", 
                                  userContext);
          userSec.addPrivilegeListener(this, "common", "export-data");
        }
        catch (Throwable e) {
          e.printStackTrace();
        }

        if (useExportIcon) {
            setIcon(StandardLabels.EXPORT_ICON);
            setDisabledIcon(StandardLabels.EXPORT_DISABLED_ICON);
            setRolloverEnabled(true);
            setRolloverIcon(StandardLabels.EXPORT_ROLLOVER_ICON);
        } else {
            setText(buttonName);
            setBorderPainted(false);
        }

        // This is applied after the icon or text setup. Without the privilege the button is both
        // hidden and disabled.
        checkPrivilege();
        
        dirSaver = new SaveAsOpenDirectorySaver();
    }

    protected abstract void setupChooser();

    private void checkPrivilege() {
      if (userSec != null) {
        if (userSec.hasPrivilege("common","export-data")) {
          setVisible(true);
          setEnabled(true);
        }
        else {
          setVisible(false);
          setEnabled(false);
        }
      }

    }

    /**
     * Only CSV is quoted: a"b becomes "a""b" with surrounding quotes. Other types return data
     * unchanged, null included. A null value with CSV throws NullPointerException.
     */
    protected String normalizeForCSV(String data, int exportType) {

        String retString = data;

        if (exportType == CSV) {

            // Replace all internal instances of " with ""
            retString = retString.replaceAll("\"", "\"\"");

            // Surround with "
            retString = "\"" + retString + "\"";

        }

        return (retString);

    }

    /**
     * Keeps only the text after the first "-->", dropping anything before the comment too.
     * Example: "<!-- x -->data" gives start 0 and end 7, so the substring starts at 7+4-1=10 and
     * the result is "data". Input lacking either marker is returned as is.
     */
    protected String removeXMLComments(String in) {

        String retString = in;

        int start = in.indexOf(commentStart);
        int end = in.indexOf(commentEnd);

        if ((start >= 0) && (end > 0)) {

            retString = in.substring(end + commentStart.length() - 1, in.length());

        }

        return (retString);

    }

    private void errorDialog(Throwable e) {

        WindowUtils.showMessageDialog(this, e, error,
                JOptionPane.ERROR_MESSAGE);

    }

    private void errorDialog(String e) {
        WindowUtils.showMessageDialog(this, e, error,
                JOptionPane.ERROR_MESSAGE);

    }

    protected String getFileName() {

        return defaultFileName;

    }

    /**
     * Builds the suggested name from getFileName() plus the chooser's save extension, for example
     * ".csv". If getting the extension throws, the bare name is used.
     */
    private File setSelectedFile() {

        String fileName = getFileName();

        try {

            fileName = fileName + chooser.getSaveExtension();

        } catch (Exception usedDefault) {
            // Keep the file name without an extension.
        }

        return (new File(fileName));

    }

    /**
     * Derived classes should implement how to format the output and determine
     * where to send it.
     * 
     * @param out
     *            Stream to send output to.
     * @param exportType
     *            Type of format.
     * @param includeHeader
     *            Whether a header should be included.
     * @param includeFooter
     *            Whether a footer should be included.
     */
    protected abstract void formatToStream(PrintStream out, int exportType,
            boolean includeHeader, boolean includeFooter);

    /**
     * Determines whether the data being exported is OK or not.
     * @return
     *        TRUE if the data is OK, otherwise FALSE.
     */
    protected abstract boolean okToSave();

    /**
     * The suggested file is set even when okToSave() fails. The directory is remembered only after
     * approval, and also when writing failed, because the catch does not return.
     */
    public void actionPerformed(ActionEvent evt) {

        chooser.setSelectedFile(setSelectedFile());
        
        File lastDirectory = dirSaver.getCurrentDirectory();
        
        if(okToSave())
        {
            chooser.setCurrentDirectory(lastDirectory);

            int returnValue = chooser.showSaveDialog(JOptionPane
                    .getFrameForComponent(this));
            
            if (returnValue == JSaveAsFileChooser.APPROVE_OPTION) {
    
                File file = chooser.getSelectedFile();
    
                try {
    
                    // PrintStream(File) creates the file or truncates an existing one. Failures
                    // here, including those thrown by formatToStream, are shown in an error
                    // dialog.
                    PrintStream out = new PrintStream(file);
    
                    try {
                        formatToStream(out, chooser.getSaveType(), true, true);
                    } finally {
                        out.close();
                    }
    
                } catch (Throwable e) {
    
                    errorDialog(e);
    
                }
    
                dirSaver.setCurrentDirectory(chooser.getCurrentDirectory());
            }
        }
        else{
            errorDialog(noDataError);
        }

    } // End actionPerformed

    /**
     * Only the privilege name is compared; group is ignored.
     */
    public void privilegeChanged(String group, String privilege) {
        if (privilege.equals("export-data")) {
          checkPrivilege();
        }
    }

    /**
     * A second call only repeats removeActionListener. Afterwards userSec is null, so
     * checkPrivilege does nothing.
     */
    public void dispose() {

        removeActionListener(this);

        if(userSec != null) {

            userSec.removePrivilegeListener(this);

            userSec = null;

        }

    }

} // End ExportButton
