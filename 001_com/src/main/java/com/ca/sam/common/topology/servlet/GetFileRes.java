/*
 * Carries a success flag and raw file contents, serialized as a boolean, a length and the bytes.
 * readObject fills its buffer in chunks, so memory grows with the bytes actually present rather
 * than with the declared length.
 */
package com.ca.sam.common.topology.servlet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Arrays;

public class GetFileRes implements Serializable {
    static final long serialVersionUID = 1L;


    boolean success;
    byte[] fileBytes;
    
    public GetFileRes() 
    {
    }

    /**
     * Writes the success flag followed by the file bytes as a length-prefixed array;
     * a null array is written as length 0.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(success);
        int nLen = null == fileBytes ? 0 : fileBytes.length;
        out.writeInt(nLen);
        if(nLen > 0) {
            out.write(fileBytes);
        }
    }

    /**
     * A length of 0 yields an empty byte array.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        success = in.readBoolean();
        int bufLen = in.readInt();
        if (bufLen < 0) {
            throw new StreamCorruptedException("Invalid array length: " + bufLen);
        }
        // The first chunk is at most 8192 bytes. For bufLen 20000 it reads 8192, grows to 16384
        // and reads 8192 more, then grows to 20000 and reads the last 3616.
        byte[] buf = new byte[Math.min(bufLen, 8192)];
        int nRead = 0;
        while (nRead < bufLen) {
            if (nRead == buf.length) {
                buf = Arrays.copyOf(buf, (int)Math.min((long)bufLen, 2L * buf.length));
            }
            // readFully throws EOFException if the stream ends before the declared length, so a
            // short stream fails instead of yielding a partial array.
            in.readFully(buf, nRead, buf.length - nRead);
            // After readFully the buffer is full, so nRead jumps straight to its length.
            nRead = buf.length;
        }
        fileBytes = buf;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
