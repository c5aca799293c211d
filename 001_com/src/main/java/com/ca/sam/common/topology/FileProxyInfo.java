/*
 * Serializable metadata for a remote file: the File, its length and last-modified time, which
 * FileProxy reports instead of local values. Serialization writes the three fields explicitly, in
 * a fixed order.
 */
package com.ca.sam.common.topology;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileProxyInfo implements Serializable {
    static final long serialVersionUID = 1L;
    
    File remoteFile;
    /**
     * Both stay 0 until their setters are called.
     */
    long length;
    long lastMod;
    
    public FileProxyInfo(File f) {
        remoteFile = f;
    }
    
    private void writeObject( ObjectOutputStream out) throws IOException  {
        out.writeObject(remoteFile);
        out.writeLong(length);
        out.writeLong(lastMod);
    }
    
    /**
     * Must read in the exact order writeObject wrote: File, length, lastMod; changing one side
     * alone misreads the stream.
     */
    private void readObject(  ObjectInputStream in)  throws IOException, ClassNotFoundException {
        remoteFile = (File) in.readObject();
        length = in.readLong();
        lastMod = in.readLong();
    }

    public File getRemoteFile() {
        return remoteFile;
    }

    public void setRemoteFile(File remoteFile) {
        this.remoteFile = remoteFile;
    }
    
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLastMod() {
        return lastMod;
    }

    public void setLastMod(long lastMod) {
        this.lastMod = lastMod;
    }

}
