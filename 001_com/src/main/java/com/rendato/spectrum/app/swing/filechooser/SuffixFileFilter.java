package com.rendato.spectrum.app.swing.filechooser;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that allows the user to possibly filter the directory view of
 * all files that do not have a given suffix.
 */
public class SuffixFileFilter extends FileFilter {

    private boolean acceptDirectories;
    private String suffix;
    private String description;

    /**
     * Constructs a new SuffixFileFilter with the given suffix, the given
     * directory filtering indication and description.
     * 
     * @param newSuffix The suffix to filter on
     * @param newAcceptDirectories <code>true</code> if the file chooser view
     * should present directories, <code>false</code> if not
     * @param newDescription The description of the file type
     */
    public SuffixFileFilter(String newSuffix, boolean newAcceptDirectories, String newDescription) {
        acceptDirectories = newAcceptDirectories;
        suffix = newSuffix;
        // An empty suffix is refused because endsWith("") is true for every name, which would
        // accept all files.
        if ( (suffix == null) || (suffix.length() == 0) ) {
            throw new IllegalArgumentException("Null or empty suffix.");
        }
        description = newDescription;
        // getDescription returns this value as given, so it must be present for the file chooser
        // to show.
        if ( (description == null) || (description.length() == 0) ) {
            throw new IllegalArgumentException("Null or empty description.");
        }
    }

    /**
     * Overridden from superclass.
     */
    @Override
    public boolean accept(File file) {

        boolean isAccepted = false;

        // deal with directories.
        if (file.isDirectory()) {
            // Directories are judged only by the constructor flag, never by suffix.
            isAccepted = acceptDirectories;
        } else {

            // deal with files.
            if (file.getName().endsWith(suffix)
                || file.getName().endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
                // The name must end with the suffix as given or in its lower-case form. Suffix
                // "TXT" matches "a.TXT" and "a.txt", but suffix "txt" does not match "a.TXT".
                isAccepted = true;
            }
        }

        return isAccepted;
    }

    /**
     * Overridden from superclass.
     */
    @Override
    public String getDescription() {
        return description;
    }
}
