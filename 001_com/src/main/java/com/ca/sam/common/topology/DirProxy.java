/*
 * A FileProxy that always reports itself as a directory, built from a name or existing metadata.
 */
package com.ca.sam.common.topology;

import java.io.File;

class DirProxy extends FileProxy {
    static final long serialVersionUID = 1L;

    protected DirProxy(String strName) {
        super(new FileProxyInfo(new File(strName)));
        // Without this, lastModified() would read the default 0.
        proxyInfo.setLastMod(System.currentTimeMillis());
    }

    protected DirProxy(FileProxyInfo proxyInfo) {
        super(proxyInfo);
    }

    /**
     * Always returns true, since this is a directory.
     */
    @Override
    public boolean isDirectory() {
        return true;
    }


}
