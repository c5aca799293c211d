package com.ca.sam.util;

/**
 * A configuration file holding a password: where it is, and the text that marks the line the
 * password sits on.
 */
public class SAMObjs {

    private String fileLoc;

    private String marker;

    /**
     * @param fileLoc the path of the file
     * @param marker text found only on the line that holds the password
     */
    public SAMObjs(String fileLoc, String marker) {
        this.fileLoc = fileLoc;
        this.marker = marker;
    }

    public String getFileLoc() {
        return fileLoc;
    }

    public void setFileLoc(String fileLoc) {
        this.fileLoc = fileLoc;
    }

    public String getMarker() {
        return marker;
    }
}
