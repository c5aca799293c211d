package com.ca.sam.common.escalation;

import java.io.File;

/**
 * Simple class to monitor if a file has been modified or not. 
 * 
 *
 */
public class FileManager extends File {
	
	private long SaveLastModDate = 0;

    /** 
     * Maintain the lastModified date of a File Path in case its changed.
     * @param filePathName Path and name of file to check
     */
	public FileManager(String filePathName) {
		super(filePathName);
        // Records the time at construction; File.lastModified gives 0 for a missing file.
        if (this.SaveLastModDate == 0) {this.setSaveLastModDate(super.lastModified());}
	}

	/**
	 * Determine if the File has been modified.   If true, update the last date modified.
	 * @return boolean if the File has been modified
	 */
	public boolean isModified() {
		
		// Any change counts, including the file being deleted. The new time is saved, so the next
		// call returns false until the time changes again.
		long LastModDate = super.lastModified();
		if (LastModDate == this.getSaveLastModDate()) {
			return false;
		} else {
			this.setSaveLastModDate(LastModDate);
			return true;			
		}
	}

	public long getSaveLastModDate() {
		return SaveLastModDate;
	}

	public void setSaveLastModDate(long saveLastModDate) {
		SaveLastModDate = saveLastModDate;
	}
	
}
