/*
 * Starts an embedded Tomcat with one web application that holds two servlets loaded at startup.
 * One servlet's initialize blocks on a latch; the other's initialize throws. The tests check the
 * HttpServlet base class from outside, over HTTP. A context parameter keyed by the CallTimer class
 * name selects CallTimerDefault, which the timer test then finds as the default timer. The static
 * latch is shared by the slow servlet and the tests: the first test releases it, and stop releases
 * it again so shutdown cannot hang if that test did not run.
 */
package com.ca.sam.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servlet base class in a servlet container: initialisation runs in the background and
 * requests wait for it; a servlet whose initialisation failed answers 503. The call timer named
 * in the web application's parameters is registered at the first servlet's start, times calls
 * and reports them; the thread dump goes to Tomcat's log directory.
 */
@Timeout(60)
class HttpServletTest {

    /**
     * It has a count of one. After one countDown it stays open, so later awaits return at once and
     * further countDowns do nothing.
     */
    static final CountDownLatch release = new CountDownLatch(1);

    /** Its initialisation waits until the test releases it. */
    public static class SlowStartServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void initialize(ServletApplicationContext context) throws ServletException {
            try {
                // Only the tests count the latch down. If initialize ran on Tomcat's startup
                // thread, tomcat.start() in @BeforeAll would never return.
                release.await();
            } catch (InterruptedException e) {
                throw new ServletException(e);
            }
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("started");
        }
    }

    /** Its initialisation fails: its back end is not there. */
    public static class FailingStartServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        public void initialize(ServletApplicationContext context) throws ServletException {
            throw new ServletException("back end not reachable");
        }
    }

    @TempDir
    static Path base;

    static Tomcat tomcat;

    @BeforeAll
    static void start() throws Exception {
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.toString());
        // Port 0 lets the connector take any free port; get reads the real one through
        // getLocalPort.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addContext("/sam", base.toString());
        // The parameter name is the CallTimer class name and the value is the implementation class
        // name. The overview says the first servlet's start registers it.
        ctx.addParameter(CallTimer.class.getName(), CallTimerDefault.class.getName());
        // Load-on-startup makes Tomcat initialise both servlets during start() rather than at
        // their first request.
        Tomcat.addServlet(ctx, "slow", new SlowStartServlet()).setLoadOnStartup(1);
        ctx.addServletMappingDecoded("/slow", "slow");
        Tomcat.addServlet(ctx, "failing", new FailingStartServlet()).setLoadOnStartup(1);
        ctx.addServletMappingDecoded("/failing", "failing");
        tomcat.start();
    }

    @AfterAll
    static void stop() throws Exception {
        release.countDown();
        tomcat.stop();
        tomcat.destroy();
        // Removes the timer that the servlets' start put into ContextFactory, so it does not
        // outlive this class.
        ContextFactory.removeContextObject(CallTimer.ATTRIBUTE_NAME, CallTimer.ATTRIBUTE_SCOPE, new DefaultApplicationContext());
    }

    /**
     * Returns the status code and body as strings. The body is read only on 200, because
     * HttpURLConnection.getInputStream throws IOException for error statuses such as 503.
     */
    private static String[] get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/sam" + path)
            .openConnection();
        int status = c.getResponseCode();
        String body = status == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        return new String[] {String.valueOf(status), body};
    }

    @Test
    void requestsWaitForTheBackgroundStartAndAFailedStartAnswers503() throws Exception {
        CompletableFuture<String[]> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return get("/slow");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // After a second the request is still unanswered, which shows it is held while initialize
        // waits on the latch.
        Thread.sleep(1000);
        assertFalse(waiting.isDone());
        release.countDown();
        // Releasing the latch lets initialize finish; the held request must then be answered
        // within 20 seconds.
        String[] answer = waiting.get(20, TimeUnit.SECONDS);
        assertEquals("200", answer[0]);
        assertEquals("started", answer[1]);

        // The failing servlet's initialize threw, and it answers every request with 503.
        assertEquals("503", get("/failing")[0]);
    }

    @Test
    void callTimerOfTheWebApplicationTimesCalls() throws Exception {
        CallTimer timer = CallTimer.Context.findDefaultTimer();
        assertTrue(timer instanceof CallTimerDefault, String.valueOf(timer));

        // This gives two timed calls in group All and one in group One. Each sleeps 5 ms, so each
        // call lasts at least 5 ms.
        for (String group : new String[] {"All", "One", "All"}) {
            Object marker = timer.callBegin(group);
            Thread.sleep(5);
            timer.callEnd(marker);
        }
        // The begun call is cancelled instead of ended, so it should count as cancelled, not
        // completed.
        timer.callCancel(timer.callBegin("One"));

        java.util.Map<List<String>, Object> bins = new java.util.HashMap<List<String>, Object>();
        // Bins are keyed by the user arguments given to callBegin, so group "All" maps to the list
        // ["All"].
        for (Object bin : timer.getBinKeys(CallTimer.RPT_TYPE.BY_Reqs))
            bins.put(timer.binGetUserArgs(bin), bin);
        // the servlets' background start ran as a timed job of the init queue
        assertTrue(timer.binGetCallCount(bins.get(List.of("JobQueue", HttpServlet.START_QUEUE_NAME))) >= 1);
        // All had two completed calls, each of at least 5 ms, and none still open.
        Object all = bins.get(List.of("All"));
        assertEquals(2, timer.binGetCallCount(all));
        assertTrue(timer.binGetBestMillis(all) >= 5);
        assertEquals(0, timer.binGetOpenCount(all));
        // Adding the cancel counts over all BY_Canc bins must give exactly the one cancelled call.
        int cancelled = 0;
        for (Object bin : timer.getBinKeys(CallTimer.RPT_TYPE.BY_Canc))
            cancelled += timer.binGetCancelCount(bin);
        assertEquals(1, cancelled);
    }

    @Test
    void threadDumpIsWrittenToTomcatsLogDirectory() throws Exception {
        File logs = new File(System.getProperty("catalina.home"), "logs");
        // This makes sure the logs directory exists before the dump is written; expecting one file
        // assumes no earlier dump is there.
        logs.mkdirs();
        DumpThreads.log();
        File[] dumps = logs.listFiles((d, name) -> name.startsWith("thread_dump_"));
        assertNotNull(dumps);
        assertEquals(1, dumps.length);
        String dump = new String(Files.readAllBytes(dumps[0].toPath()), StandardCharsets.UTF_8);
        // The dump lists threads by quoted name, and the test's own main thread must appear.
        assertTrue(dump.contains("\"main\""), dump);
    }
}
