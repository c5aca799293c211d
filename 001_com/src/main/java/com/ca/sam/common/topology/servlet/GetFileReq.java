/*
 * Requests one named file from the "topoutil/fileGet" servlet path, identified by a domain ID, a
 * ProxyFSV.SamMgrDir value and a file name. Serialization writes the domain ID as a primitive
 * long, the directory as an object and the name with writeUTF, and readObject reads them back in
 * that order.
 */
package com.ca.sam.common.topology.servlet;

import com.ca.sam.common.topology.ProxyFSV;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GetFileReq implements Serializable, HttpBouncedRequest {
    static final long serialVersionUID = 1L;

    Long domainID;
    ProxyFSV.SamMgrDir managerDir;
    String fileName;

    public GetFileReq(long lDomainID, ProxyFSV.SamMgrDir dir, String strFileName) {
        domainID = lDomainID;
        managerDir = dir;
        fileName = strFileName;
    }

    @Override
    public String getTargetServletPath() {
        return "topoutil/fileGet";
    }

    @Override
    public long getTargetDomainID() {
        // Returns the unmasked domain ID unboxed from Long, so a null value throws
        // NullPointerException.
        return domainID;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(domainID);
        out.writeObject(managerDir);
        // writeUTF needs a non-null name and limits its encoded form to 65535 bytes.
        out.writeUTF(fileName);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        domainID = in.readLong();
        managerDir = (ProxyFSV.SamMgrDir)in.readObject();
        fileName = in.readUTF();
    }

    public Long getDomainID() {
        return domainID;
    }

    public void setDomainID(Long domainID) {
        this.domainID = domainID;
    }

    public ProxyFSV.SamMgrDir getManagerDir() {
        return managerDir;
    }

    public void setManagerDir(ProxyFSV.SamMgrDir managerDir) {
        this.managerDir = managerDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
