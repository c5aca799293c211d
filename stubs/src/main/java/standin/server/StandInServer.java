/*
 * Server stand-in: the console's monitoring server is not part of this repository and is not
 * rebuilt. This embedded Tomcat answers the requests the console sends, from an in-memory store
 * loaded from a data file, and hosts the project's own servlets (TopologyUtilServlet,
 * EventManagementServlet) under the context /sam, with the handlers they look up.
 *
 * Usage: java standin.server.StandInServer <port> <data file>
 * With -Dstandin.sso=<dir>, the authenticator valve logs users in (see SSOSignIn).
 * It listens on 127.0.0.1 only.
 */
package standin.server;

import com.ca.sam.common.CommonServletUtil;
import com.ca.sam.common.event.EventManagementServlet;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.policy.PolicyHandler;
import com.ca.sam.common.topology.servlet.TopologyUtilServlet;
import com.ca.sam.common.topology.servlet.TopologyUtilityHandler;
import com.rendato.spectrum.app.topo.common.repository.ClientModelUpdate;
import com.rendato.spectrum.app.topo.common.search.SearchServletUtil;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.ClientUserSecurityUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.context.PrefixContextFilter;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

public class StandInServer
{
    /** The server version the landscapes report. */
    static final String VERSION = "stand-in";

    /** The paths of the hosted TopologyUtilServlet, which dispatches on its servlet path. */
    private static final String[] TOPOUTIL_PATHS = {TopologyUtilServlet.REFRESH, TopologyUtilServlet.FILE_GET,
        TopologyUtilServlet.FILE_LIST, TopologyUtilServlet.HANDLER_PING, TopologyUtilServlet.POLICY_TYPES,
        TopologyUtilServlet.POLICY_TYPES_UPD, TopologyUtilServlet.POLICY_LIST, TopologyUtilServlet.POLICY_GROUP,
        TopologyUtilServlet.POLICY_GROUP_DEL, TopologyUtilServlet.POLICY_GROUP_ADD, TopologyUtilServlet.POLICY_GROUP_UPD,
        TopologyUtilServlet.SCHEDULE_OVERLAP, TopologyUtilServlet.RECONCILED_DATA};

    /** The paths of the hosted EventManagementServlet, which dispatches on its servlet path. */
    private static final String[] EVENT_PATHS = {EventUtil.GETALLCONNECTORS, EventUtil.GETEVENTS, EventUtil.GETDEPLOYEDPOLICY,
        EventUtil.DEPLOYEXISTINGPOLICY, EventUtil.DEPLOYPOLICY, EventUtil.DEPLOYSCRIPT, EventUtil.GETSAVEDPOLICY,
        EventUtil.GETALLSAVEDPOLICIES, EventUtil.GETALLEXTERNALPOLICIES, EventUtil.STOPREQUEST, EventUtil.GETFUNCTIONLIST,
        EventUtil.GETPREVIEWSTRING, EventUtil.DELETESAVEDPOLICY, EventUtil.TESTENRICHMENTCONN, EventUtil.GETPREDEFINEDENRICH,
        EventUtil.GETENRICHVALUES, EventUtil.VALIDATERAWPATTERN, EventUtil.EXPORTPOLICY, EventUtil.SERVALERTPROP,
        EventUtil.IMPORTPOLICY, EventUtil.GETKPIINFO};

    /** The handlers the hosted servlets look up in global scope, by context id. */
    private static final String[] HANDLER_IDS = {TopologyUtilityHandler.ATTRIBUTE_NAME, EventUtil.ATTRIBUTE_NAME,
        SearchServletUtil.ATTRIBUTE_NAME, CommonServletUtil.ATTRIBUTE_NAME, PolicyHandler.ATTRIBUTE_NAME};

    static
    {
        // the console reads its reasons (the licence refusal "7", error texts) from the reason phrase
        System.setProperty("org.apache.coyote.USE_CUSTOM_STATUS_MSG_IN_HEADER", "true");
        register(TopologyUtilityHandler.ATTRIBUTE_NAME, StandInTopologyUtilityHandler.class);
        register(PolicyHandler.ATTRIBUTE_NAME, StandInPolicyHandler.class);
        register(EventUtil.ATTRIBUTE_NAME, StandInEventUtil.class);
        register(SearchServletUtil.ATTRIBUTE_NAME, StandInSearchServletUtil.class);
        register(CommonServletUtil.ATTRIBUTE_NAME, StandInCommonServletUtil.class);
        register(ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.class);
        for (String name : Feed.NAMES)
            register(name, FrontEnd.class);
        ContextFactory.registerContextObject(new PrefixContextFilter(ClientUserSecurityUpdate.DATA_MODEL_PREFIX + "@", UserSecurityFrontEnd.class));
        ContextFactory.registerContextObject(new PrefixContextFilter(BackEnd.PREFIX + BackEnd.SEPARATOR, BackEnd.class));
    }

    /** Registers a class for an id; a class the VM's client already registered for it stays. */
    private static void register(String id, Class<? extends ContextObject> c)
    {
        if (ContextFactory.getFactoryClass(id) == null)
            ContextFactory.registerContextObject(id, c);
    }

    private final Tomcat tomcat = new Tomcat();
    private final Store store;

    public StandInServer(int port, final Store store) throws Exception
    {
        this.store = store;
        File base = Files.createTempDirectory("standin-server").toFile();
        tomcat.setBaseDir(base.getPath());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // the console shows the reason phrases of failed replies
        tomcat.getConnector().setProperty("sendReasonPhrase", "true");
        // values on the feed are packed through the attribute configuration of the update classes;
        // a console in the same VM has set its own
        StandInAttributeConfig attrConfig = new StandInAttributeConfig(store);
        if (ClientModelUpdate.staticAttrConfig == null)
            ClientModelUpdate.staticAttrConfig = attrConfig;
        String sso = System.getProperty(SSOSignIn.PROPERTY);
        Context ctx = tomcat.addContext("/sam", sso != null ? sso : base.getPath());
        // the store is the web application's; the data models and handlers find it there, and the
        // feeds' alarm filters (ServerClientConfiguration) the attribute configuration of its definitions
        ctx.addServletContainerInitializer((classes, servletContext) -> {
            servletContext.setAttribute(Store.class.getName(), store);
            servletContext.setAttribute(AttributeConfig.ATTRIBUTE_NAME, attrConfig);
        }, null);

        FilterDef auth = new FilterDef();
        auth.setFilterName("auth");
        auth.setFilter(new AuthFilter(store));
        ctx.addFilterDef(auth);
        FilterMap authMap = new FilterMap();
        authMap.setFilterName("auth");
        authMap.addURLPattern("/*");
        if (sso == null)
            ctx.addFilterMap(authMap);
        else
            SSOSignIn.install(ctx, store);

        map(ctx, new LoginServlet(store), "/index.jsp", "/console/client-error.jsp");
        map(ctx, new CommonServlet(store), "/common/*");
        map(ctx, new PollServlet(store), "/common/poll");
        map(ctx, new LaunchHandler.SSORedirect(store), "/sso/redirect");
        map(ctx, new ConnectorLogPage(store), "/debug/launchconnectorlog.jsp");
        map(ctx, new SearchServlet(), "/common/searchManager/*");
        map(ctx, new TopoServlet(store), "/topo/*");
        map(ctx, new AlarmServlet(store), "/alarm/*");
        map(ctx, new TopologyUtilServlet(), prefixed(TOPOUTIL_PATHS));
        map(ctx, new EventManagementServlet(), prefixed(EVENT_PATHS));
        map(ctx, new CMDBVisualizerPage(store), "/cmdb/visualizer");
    }

    private static String[] prefixed(String[] paths)
    {
        String[] patterns = new String[paths.length];
        for (int i = 0; i < paths.length; i++)
            patterns[i] = "/" + paths[i];
        return patterns;
    }

    private static void map(Context ctx, Servlet servlet, String... patterns)
    {
        String name = servlet.getClass().getSimpleName();
        Tomcat.addServlet(ctx, name, servlet).setLoadOnStartup(1);
        for (String pattern : patterns)
            ctx.addServletMappingDecoded(pattern, name);
    }

    /** The store of the web application an application context belongs to. */
    static Store store(ApplicationContext context)
    {
        return (Store)context.getObject(Store.class.getName(), ApplicationContext.APPLICATION_SCOPE);
    }

    public Store getStore()
    {
        return store;
    }

    public void start() throws LifecycleException
    {
        tomcat.start();
        store.modelConnectors.serveAt(getPort());
    }

    /** The port actually bound, useful when 0 was asked for. */
    public int getPort()
    {
        return tomcat.getConnector().getLocalPort();
    }

    /** Stops the server and drops its handlers and back end from the VM's global scope. */
    public void stop() throws LifecycleException
    {
        tomcat.stop();
        tomcat.destroy();
        ApplicationContext global = new DefaultApplicationContext();
        for (String id : HANDLER_IDS)
            ContextFactory.removeContextObject(id, ApplicationContext.GLOBAL_SCOPE, global);
        ContextFactory.removeContextObject(BackEnd.PREFIX + BackEnd.SEPARATOR + store.storeID, ApplicationContext.GLOBAL_SCOPE, global);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.err.println("usage: StandInServer <port> <data file>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Store.load(new File(args[1])));
        server.start();
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.getPort() + "/sam/");
        server.tomcat.getServer().await();
    }
}
