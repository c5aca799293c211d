/*
 * Server stand-in: the files of the manager's directories (ProxyFSV.SamMgrDir, e.g. the IMAGES a
 * chart takes its background from), listed by topoutil/fileList and read by topoutil/fileGet.
 * Data-file elements: <server-file dir="IMAGES" name="campus.png">base64 contents</server-file>.
 */
package standin.server;

import com.ca.sam.common.topology.FileProxyInfo;
import com.ca.sam.common.topology.servlet.GetFileListReq;
import com.ca.sam.common.topology.servlet.GetFileListRes;
import com.ca.sam.common.topology.servlet.GetFileReq;
import com.ca.sam.common.topology.servlet.GetFileRes;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

class ServerFiles
{
    /** "dir/name" to the file's contents */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final long loadedAt = System.currentTimeMillis();

    void load(Element root)
    {
        for (Object o : root.getChildren("server-file"))
        {
            Element f = (Element)o;
            files.put(f.getAttributeValue("dir") + "/" + f.getAttributeValue("name"), Base64.getMimeDecoder().decode(f.getTextTrim()));
        }
    }

    /** The directory's files whose extension is one of the filter's (all without a filter). */
    synchronized GetFileListRes list(GetFileListReq req)
    {
        ArrayList<FileProxyInfo> list = new ArrayList<>();
        String prefix = req.getManagerDir() + "/";
        for (Map.Entry<String, byte[]> e : files.entrySet())
        {
            String name = e.getKey().substring(e.getKey().indexOf('/') + 1);
            if (!e.getKey().startsWith(prefix) || !matches(name, req.getFileFilter()))
                continue;
            FileProxyInfo info = new FileProxyInfo(new File(name));
            info.setLength(e.getValue().length);
            info.setLastMod(loadedAt);
            list.add(info);
        }
        GetFileListRes res = new GetFileListRes();
        res.setFileList(list);
        res.setSuccess(Boolean.TRUE);
        return res;
    }

    synchronized GetFileRes get(GetFileReq req)
    {
        byte[] bytes = files.get(req.getManagerDir() + "/" + req.getFileName());
        GetFileRes res = new GetFileRes();
        res.setFileBytes(bytes);
        res.setSuccess(null != bytes);
        return res;
    }

    private static boolean matches(String name, String[] extensions)
    {
        if (null == extensions || 0 == extensions.length)
            return true;
        for (String ext : extensions)
            if (name.toLowerCase().endsWith("." + ext.toLowerCase()))
                return true;
        return false;
    }
}
