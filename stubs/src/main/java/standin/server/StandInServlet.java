/*
 * Server stand-in: shared request and reply handling of the stand-in servlets. Bodies and replies
 * are single Java-serialized objects, as the console writes and reads them at compression level 0.
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract class StandInServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected final Store store;

    StandInServlet(Store store)
    {
        this.store = store;
    }

    /** The request body as one object, or null for an empty body. */
    protected static Object readBody(HttpServletRequest req) throws IOException
    {
        InputStream in = req.getInputStream();
        if (req.getContentLength() == 0)
            return null;
        try (ObjectInputStream ois = new ObjectInputStream(in))
        {
            return ois.readObject();
        }
        catch (java.io.EOFException e)
        {
            return null;
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e);
        }
    }

    protected static void reply(HttpServletResponse resp, Object obj) throws IOException
    {
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("application/octet-stream");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        out.writeObject(obj);
        out.flush();
    }

    /** A status whose reason phrase the console URL-decodes and shows. */
    @SuppressWarnings("deprecation")
    protected static void fail(HttpServletResponse resp, int status, String reason) throws IOException
    {
        resp.setStatus(status, URLEncoder.encode(reason, "UTF-8"));
        resp.setContentLength(0);
    }

    /** The part of the path after the servlet's mapping, without the leading slash. */
    protected static String op(HttpServletRequest req)
    {
        String path = req.getPathInfo();
        return path == null ? "" : path.substring(1);
    }
}
