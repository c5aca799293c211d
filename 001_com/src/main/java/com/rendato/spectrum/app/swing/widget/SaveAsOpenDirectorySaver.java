/*
 * Stores one directory in a static field, so every instance reads and replaces the same value.
 */
package com.rendato.spectrum.app.swing.widget;

import java.io.File;

public class SaveAsOpenDirectorySaver {
    
	private static File currentDirectory = null;
	
	public File getCurrentDirectory() {
        return currentDirectory;
    }
	
	public void setCurrentDirectory(File dir) {
	    currentDirectory = dir;
	}
	
}
