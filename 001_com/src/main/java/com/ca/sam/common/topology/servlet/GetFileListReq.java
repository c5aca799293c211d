/*
 * Asks the "topoutil/fileList" servlet path for files, carrying a domain ID, a ProxyFSV.SamMgrDir
 * value and an array of filter strings. The serialized form is the domain ID as a primitive long,
 * then the filter array and the directory as objects, read back in that order.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.topology.ProxyFSV;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GetFileListReq implements Serializable, HttpBouncedRequest {
    static final long serialVersionUID = 1L;

    /**
     * Stored boxed as Long although the constructor takes a primitive, so setDomainID can assign
     * null.
     */
    Long domainID;
    String[] fileFilter;
    ProxyFSV.SamMgrDir managerDir;

    public GetFileListReq(long lDomainID, ProxyFSV.SamMgrDir dir, String[] filter) {
        domainID = lDomainID;
        fileFilter = filter;
        managerDir = dir;
    }

    @Override
    public String getTargetServletPath() {
        return "topoutil/fileList";
    }

    @Override
    public long getTargetDomainID() {
        // Unlike the policy group requests, this returns the full domain ID with no bit mask; a
        // null domainID throws NullPointerException on unboxing.
        return domainID;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(domainID);
        // The array is written as one object, so null or an empty array comes back as it was.
        out.writeObject(fileFilter);
        out.writeObject(managerDir);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        domainID = in.readLong();
        fileFilter = (String[])in.readObject();
        managerDir = (ProxyFSV.SamMgrDir)in.readObject();
    }
    
    public Long getDomainID() {
        return domainID;
    }

    public void setDomainID(Long domainID) {
        this.domainID = domainID;
    }

    public String[] getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(String[] fileFilter) {
        this.fileFilter = fileFilter;
    }

    public ProxyFSV.SamMgrDir getManagerDir() {
        return managerDir;
    }

    public void setManagerDir(ProxyFSV.SamMgrDir managerDir) {
        this.managerDir = managerDir;
    }
}
