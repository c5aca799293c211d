/*
 * Server stand-in: the server side of the console's launch-in-context items and of the
 * server-status dialog's connector logs. common/sso/tokengenerator gives the signed-in
 * user a sign-on token; sso/redirect (opened in the browser, without a log-in) takes a token it
 * gave and sends the browser on to the destination (destURL, encrypted as the console encrypts
 * it, or reqURL), signed in as the token's user. common/launch runs a script's command on the server and hands its output on as
 * the console polls for it. common/serviceDesk/ticket opens a service-desk ticket in the store;
 * common/announce puts a server message for every console into the store.
 */
package standin.server;

import com.rendato.spectrum.app.util.common.LaunchResults;
import com.rendato.util.AESEncryption;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class LaunchHandler
{
    /** the session attribute naming the user a browser signed on as through sso/redirect */
    static final String SIGNED_ON = "standin.signedOn";
    private final Store store;
    /** sign-on token to user */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** process id to the process a launch started and still reports on */
    private final Map<String, Process> processes = new ConcurrentHashMap<>();
    private final AtomicInteger nextID = new AtomicInteger(1);
    /** the service-desk tickets opened: id, user, summary */
    final List<String[]> tickets = new CopyOnWriteArrayList<>();

    LaunchHandler(Store store)
    {
        this.store = store;
    }

    static boolean handles(String op)
    {
        return op.equals("sso/tokengenerator") || op.equals("launch") || op.equals("serviceDesk/ticket") || op.equals("announce");
    }

    void handle(String op, HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String user = req.getRemoteUser();
        if (op.equals("sso/tokengenerator"))
        {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.put(token, user);
            resp.setContentType("text/plain");
            resp.getOutputStream().write(token.getBytes(StandardCharsets.UTF_8));
        }
        else if (op.equals("serviceDesk/ticket"))
        {
            String summary = req.getParameter("summary");
            if (summary == null || summary.trim().isEmpty())
            {
                status(resp, HttpServletResponse.SC_BAD_REQUEST, "A ticket needs a summary");
                return;
            }
            String id = "SD-" + (tickets.size() + 1);
            tickets.add(new String[] {id, user, summary});
            status(resp, HttpServletResponse.SC_OK, "ticket " + id);
        }
        else if (op.equals("announce"))
        {
            String text = req.getParameter("text");
            if (text == null || text.trim().isEmpty())
            {
                status(resp, HttpServletResponse.SC_BAD_REQUEST, "An announcement needs a text");
                return;
            }
            store.sendClientMessage(user, text);
        }
        else if (req.getParameter("id") != null)
            StandInServlet.reply(resp, poll(req.getParameter("id"), req.getParameter("stop") != null, req.getParameter("rel") != null));
        else
            StandInServlet.reply(resp, launch((String[])StandInServlet.readBody(req), req));
    }

    /** The status with a reason phrase the launch actions show as it is. */
    @SuppressWarnings("deprecation")
    private static void status(HttpServletResponse resp, int status, String reason)
    {
        resp.setStatus(status, reason);
        resp.setContentLength(0);
    }

    /**
     * Starts the command. With output asked for, the reply carries the process id to poll by;
     * with wait=t, the exit status once the command has ended; otherwise only that it started.
     */
    private LaunchResults launch(String[] command, HttpServletRequest req)
    {
        boolean stdout = req.getParameter("stdout") != null, stderr = req.getParameter("stderr") != null;
        ProcessBuilder builder = new ProcessBuilder(command);
        if (!stdout)
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        if (!stderr)
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        LaunchResults r = new LaunchResults();
        try
        {
            Process p = builder.start();
            if (stdout || stderr)
            {
                r.processObj = String.valueOf(nextID.getAndIncrement());
                processes.put((String)r.processObj, p);
            }
            else if (req.getParameter("wait") != null)
            {
                r.returnCode = p.waitFor();
                r.processComplete = true;
            }
            else
                r.processComplete = true;
        }
        catch (IOException | InterruptedException e)
        {
            r.error = "The server could not run " + String.join(" ", command) + ": " + e.getMessage();
        }
        return r;
    }

    /** The output written since the last poll; complete, with its exit status, once the process has ended. */
    private LaunchResults poll(String id, boolean stop, boolean release) throws IOException
    {
        Process p = processes.get(id);
        LaunchResults r = new LaunchResults();
        if (p == null)
        {
            r.error = "No process " + id + " on the server.";
            return r;
        }
        if (stop || release)
        {
            processes.remove(id);
            if (stop)
                p.destroy();
            return r;
        }
        try
        {
            r.processComplete = p.waitFor(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        r.stdout = available(p.getInputStream(), r.processComplete);
        r.stderr = available(p.getErrorStream(), r.processComplete);
        if (r.processComplete)
        {
            r.returnCode = p.exitValue();
            processes.remove(id);
        }
        return r;
    }

    private static String available(InputStream in, boolean all) throws IOException
    {
        byte[] bytes = all ? in.readAllBytes() : in.readNBytes(in.available());
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** sso/redirect, opened in the browser. */
    static class SSORedirect extends StandInServlet
    {
        private static final long serialVersionUID = 1L;

        SSORedirect(Store store)
        {
            super(store);
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
        {
            store.launches.redirect(req, resp);
        }
    }

    /**
     * sso/redirect: with a token this handler gave (under any parameter name), the browser is sent
     * on to the decrypted destURL, or to reqURL; without one it is refused.
     */
    void redirect(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String user = null;
        for (String[] values : req.getParameterMap().values())
            for (String v : values)
                if (user == null && tokens.containsKey(v))
                    user = tokens.get(v);
        if (user == null)
        {
            StandInServlet.fail(resp, HttpServletResponse.SC_FORBIDDEN, "No valid sign-on token.");
            return;
        }
        // the browser is signed in as the token's user for the pages it is sent on to
        req.getSession().setAttribute(SIGNED_ON, user);
        String dest = req.getParameter("destURL");
        resp.sendRedirect(dest != null ? new AESEncryption().decrypt(dest) : req.getParameter("reqURL"));
    }
}
