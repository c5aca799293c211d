/*
 * Returns a success flag and a list of FileProxyInfo entries, serialized as a boolean followed by
 * the whole ArrayList as a single object.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.topology.FileProxyInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GetFileListRes implements Serializable {
    static final long serialVersionUID = 1L;

    boolean success;
    ArrayList<FileProxyInfo> fileList;
    
    /**
     * Leaves fileList null until setFileList is called; writeObject then writes a null object.
     */
    public GetFileListRes() 
    {
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(success);
        out.writeObject(fileList);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        success = in.readBoolean();
        ArrayList<FileProxyInfo> list = (ArrayList<FileProxyInfo>)in.readObject();
        // A null list in the stream becomes an empty list, so a deserialized instance never has a
        // null fileList. The unchecked cast does not verify element types.
        fileList = null == list ? new ArrayList<FileProxyInfo>() : list;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public ArrayList<FileProxyInfo> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<FileProxyInfo> fileList) {
        this.fileList = fileList;
    }    
}
