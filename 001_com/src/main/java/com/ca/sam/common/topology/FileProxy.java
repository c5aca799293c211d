package com.ca.sam.common.topology;

import java.io.File;

/*
 *  Use this class's parent/ancestors: File, FileSystemView
 */
class FileProxy extends File {
    static final long serialVersionUID = 1L;
    /**
     * The info object is held, not copied, so later setter calls change what length() and
     * lastModified() return.
     */
    FileProxyInfo proxyInfo;

    public FileProxy(FileProxyInfo proxyInfo) {
        // Only the remote file's name reaches File. getName() and getPath() both give that bare
        // name, which ProxyFSV uses as its map key.
        super(proxyInfo.getRemoteFile().getName());
        this.proxyInfo = proxyInfo;
    }

    /**
     * Always true: the proxy stands for a remote file that is assumed to exist.
     * @see java.io.File#exists()
     */
    @Override
    public boolean exists() {
        return true;
    }
    
    /**
     * Does not return File length, but remote File length
     * @see java.io.File#length()
     */
    @Override
    public long length() {
        return proxyInfo.getLength();
    }
    
    /**
     * Does not return File lastModified, but remote File lastModified
     * @see java.io.File#lastModified()
     */
    @Override
    public long lastModified() {
        return proxyInfo.getLastMod();
    }
}
