package com.ca.sam.common.topology;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.topology.servlet.GetFileListRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A FileSystemView for the file chooser that proxies a SAM Manager directory.
 * File lists are fetched from the manager of the given domain through
 * TopoUtilRequestHandler.
 */
public class ProxyFSV extends FileSystemView {
    /**
     * Only IMAGES exists. The constructor and getRoots() assert on any other value.
     */
    public enum SamMgrDir {
        IMAGES,
        ;
    }

    protected static void implemented() {
    }

    protected static void patched() {
        System.out.println("   PATCH  >> " + getCaller());
    }

    protected static void notSupported() {
        System.out.println("NOT IMPL >>> " + getCaller());
    }

    protected static String getCaller() {
        // stack[0] is getCaller, stack[1] the helper (patched or notSupported), and stack[2] the
        // overriding method. Call it only directly from such a helper, or the wrong frame is
        // named.
        StackTraceElement[] stack = new Exception().fillInStackTrace()
                .getStackTrace();
        String strCallerClass = stack[2].getClassName();
        // For a class in the default package, lastIndexOf gives -1, so substring(0) keeps the
        // whole name.
        strCallerClass = strCallerClass.substring(1 + strCallerClass
                .lastIndexOf("."));
        return stack[2].getMethodName() + " in " + strCallerClass;
    }

    /**
     * These instances are shared by every ProxyFSV. isComputerNode() and getSystemIcon() compare
     * by identity, so only these exact objects match.
     */
    private final static DirProxy s_dirManager = new DirProxy("SAM Manager");

    private final static DirProxy s_dirImages = new DirProxy("Images");

    private long m_lDomainID;

    private FileNameExtensionFilter m_filter;

    /**
     * Filled only by getFiles() and keyed by bare file name. The first proxy for a name is kept
     * and never replaced, so getChild() and createFileObject() return null for names not yet
     * listed.
     */
    Hashtable<String, FileProxy> m_fileMap = new Hashtable<String, FileProxy>();

    DirProxy m_dirDefault;

    private SamMgrDir m_managerDir;

    public ProxyFSV(long lDomainID, SamMgrDir dir,
            FileNameExtensionFilter filter) {
        super();
        m_lDomainID = lDomainID;
        m_managerDir = dir;
        m_filter = filter;
        switch (m_managerDir) {
        case IMAGES:
            m_dirDefault = s_dirImages;
            break;
        default:
            // With assertions off, m_dirDefault stays null here.
            assert false; // not reached or invalid dir requested
        }
    }

    /** Not supported by the proxy. */
    @Override
    public File createNewFolder(File containingDir) throws IOException {
        notSupported();
        return null;
    }

    /** This static method has no meaning for the proxy */
    public static FileSystemView getFileSystemView() {
        notSupported();
        return null;
    }

    /** Returns true if <code>f</code> is one of the roots, otherwise false */
    @Override
    public boolean isRoot(File f) {
        if (f == null) {
            return false;
        }
        
        // look through roots to see if a file equals this one
        File[] roots = getRoots();  // should be just one file
        for (int i = 0; i < roots.length; i++) {
            if (roots[i].equals(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the file (directory) can be visited.
     * Returns false if the directory cannot be traversed.
     */
    @Override
    public Boolean isTraversable(File f) {
        // A null file throws here, unlike isRoot().
        return f.isDirectory();
    }

    //
    // File operations
    //
    /** @return The name used to display a file in the UI */
    @Override
    public String getSystemDisplayName(File f) {
        implemented();
        return null == f ? "null" : f.getName();
    }

    /**
     * @return an text description of a file's type. For SAM Manager
     * proxy, the return value is the same regardless of the specific file.
     */
    @Override
    public String getSystemTypeDescription(File f) {
        
        patched();
        return "SAM Manager Directory Proxy";
    }

    /** @return a computer, directory or file icon for the given file. */
    @Override
    public Icon getSystemIcon(File f) {
        
        implemented();
        String strPath = f.getPath();
        // The manager directory, and any path ending in its name, get the computer icon.
        if (f != s_dirManager && false == strPath.endsWith(s_dirManager.getName())) {
            boolean bIsDir = f.isDirectory();
            boolean bAbs = f.isAbsolute();
            if (bAbs && false == bIsDir) {
                // HACK to make (relative paths)==SAM Manager directory
                // (the FSV might peek at the full paths, sometimes)
                int iPos = strPath.lastIndexOf("\\");
                if (-1 != iPos) {
                    strPath = strPath.substring(iPos + 1);
                }
                if (strPath.equals(m_dirDefault.getName())) {
                    bIsDir = true;
                }
            }
            return UIManager.getIcon(bIsDir ? "FileView.directoryIcon"
                    : "FileView.fileIcon");
        }
        return UIManager.getIcon("FileView.computerIcon");
    }

    @Override
    public boolean isParent(File folder, File file) {
        notSupported();
        return false;
    }

    /** This only works if the file argument has been returned in the past. */
    @Override
    public File getChild(File parent, String fileName) {
        implemented();
        File f = m_fileMap.get(fileName);
        if (null == f) {
            ErrorLog.log("CANNOT getChild() for fileName=" + fileName);
        }
        return f;
    }

    @Override
    public boolean isFileSystem(File f) {
        implemented();
        return isRoot(f);
    }

    @Override
    public boolean isHiddenFile(File f) {
        return f.isHidden();
    }

    /** Returns true if <code>f</code> is a root of the filesystem, otherwise false */
    @Override
    public boolean isFileSystemRoot(File dir) {
        implemented();
        return isRoot(dir);
    }

    /** Always false; the proxy has no drives. */
    @Override
    public boolean isDrive(File dir) {
        return false; // no drive-buttons
    }

    /** @return boolean true if the passed <code>File</code> is a floppy drive. Always false */
    @Override
    public boolean isFloppyDrive(File dir) {
        return false;
    }

    @Override
    public boolean isComputerNode(File dir) {
        patched();
        return dir == s_dirManager;
    }

    /** @return an array of FileProxies, one for each of the SAM Manager images directories. */
    @Override
    public File[] getRoots() {
        implemented();
        // Stays empty for an unknown directory when assertions are off.
        File[] arrRoots = new File[0];
        switch (m_managerDir) {
        case IMAGES:
            arrRoots = new File[1];
            arrRoots[0] = s_dirImages;
            break;
        default:
            assert false;
        }
        return arrRoots;
    }

    @Override
    public File getHomeDirectory() {
        notSupported();
        return null;
    }

    @Override
    public File getDefaultDirectory() {
        implemented();
        return m_dirDefault;
    }

    @Override
    public File createFileObject(File dir, String filename) {
        notSupported();
        return null;
    }

    @Override
    public File createFileObject(String path) {
        implemented();
        File f = m_fileMap.get(path);
        if (null == f) {
            ErrorLog.log("CANNOT createFileObject() for path=" + path);
        }
        return f;
    }

    @Override
    public File[] getFiles(File dir, boolean useFileHiding) {
        implemented();
        // Each call is a fresh remote request. dir is used only in the failure message.
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        File[] arrFiles = new File[0];
        try {
            GetFileListRes listRes = handler.getFileList(m_lDomainID, m_managerDir,
                    m_filter.getExtensions());
            
            // On any failure the result is an empty array, never null.
            if (handler.isOK() && null != listRes && listRes.getSuccess()) {
                ArrayList<FileProxyInfo> fileList = listRes.getFileList();
                arrFiles = new File[fileList.size()];
                int iFile = 0;
                for ( FileProxyInfo info : fileList) {
                    FileProxy fileProxy = new FileProxy(info);
                    arrFiles[ iFile++] = fileProxy;
                    String strFileName = fileProxy.getName();
                    if (false == m_fileMap.containsKey(strFileName)) {
                        m_fileMap.put(strFileName, fileProxy);
                    }
                }
            } else {
                ErrorLog.log( "CANNOT getFiles for file=" + dir.getName());
            }
        } catch (Throwable th) {
            ErrorLog.log( "Failed to getFiles( ) " + th);
        }
        return arrFiles;
    }

    /** Always return SAM Manager directory */
    @Override
    public File getParentDirectory(File dir) {
        patched();
        // Every non-null directory, the Images root included, gets the manager directory as
        // parent.
        return null == dir ? null : s_dirManager;
    }
    
    /** Not supported by the proxy. */
    @Override
    protected File createFileSystemRoot(File f) {
        notSupported();
        return null;
    }
}
