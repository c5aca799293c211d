/*
 * Runs StandInServer on the data in sample-data.xml and talks to it only through the client
 * classes. HttpMethod's URL base points at the server's /sam/ path, a default Authenticator
 * answers every challenge with USER, and the global user.name parameter is set to USER. Most tests
 * build a client context with clientContext, which registers each sub-application's context
 * objects, then take repositories, the preference manager or the ClientUpdatePoller from
 * ContextFactory. Changes are made through the API classes rather than the repositories, and
 * pollNow forces the poll feed; a blocking queue with a 20-second wait carries each event from the
 * listener to the test. All tests share one server and one set of global context objects, so a
 * change one test makes, such as a cleared alarm or a saved preference, is still there in later
 * tests.
 */
package standin.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.RefreshRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;
import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.alarm.common.ClientAlarmConfiguration;
import com.rendato.spectrum.app.alarm.common.ClientAlarmUpdate;
import com.rendato.spectrum.app.client.config.RemoteConfigFileParser;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ThreePanelConsoleView;
import com.rendato.spectrum.app.client.preferences.ClientPreferenceManager;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.topo.client.relation.RelationAPI;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.RelationListener;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.io.File;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Drives the server stand-in through the console's own client classes, as the console does at
 * start: log-in, sub-applications, config files, preferences, the poll feed, a hosted servlet and
 * the licence check.
 */
@Timeout(60)
class StandInServerTest
{
    /**
     * Serves as the user name, the password and the user.name parameter alike.
     */
    static final String USER = "admin";
    /**
     * Ids passed to the server as they stand; SEVERITY_ATTR's value also appears as the attribute
     * id in the alarm test's XML filter.
     */
    static final int NAME_ATTR = 0x1006e;
    static final int RELATION = 0x4;
    static final int SEVERITY_ATTR = 0x11f56;

    /**
     * One server for the whole class, started in start and stopped in stop.
     */
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // The data is read through a URI from the test class path, so the resource must be a plain
        // file for new File to accept it.
        File data = new File(StandInServerTest.class.getResource("/standin/sample-data.xml").toURI());
        server = new StandInServer(0, Store.load(data));
        server.start();
        // The URL base is built from getPort after start, and every relative path in the tests,
        // such as 'index.jsp', resolves under /sam/.
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getPort() + "/sam/"));
        // Every challenge gets USER as both name and password, whatever the realm or host.
        Authenticator.setDefault(new Authenticator()
        {
            @Override
            protected PasswordAuthentication getPasswordAuthentication()
            {
                return new PasswordAuthentication(USER, USER.toCharArray());
            }
        });
        // Set as a global parameter before any test builds a client context.
        DefaultApplicationContext.setGlobalParameter("user.name", USER);
    }

    /** Stops the client objects this class started (the poller above all), then the stand-in. */
    @AfterAll
    static void stop() throws Exception
    {
        ApplicationContext global = new DefaultApplicationContext();
        // Names are read from a fresh DefaultApplicationContext, and each object is removed
        // through ContextFactory, the same way the preference test removes its manager.
        for (String id : global.getContextObjectNames(ApplicationContext.GLOBAL_SCOPE))
            ContextFactory.removeContextObject(id, ApplicationContext.GLOBAL_SCOPE, global);
        server.stop();
    }

    /** The sub-applications' context registrations, installed as ClientAppBase installs them. */
    static ApplicationContext clientContext()
    {
        ClientApplicationContext ctx = new ClientApplicationContext();
        // Each sub-application names its registrations in a parameter at sub-application scope;
        // registering them all lets the later getContextObject calls find the objects the tests
        // ask for.
        for (String sub : ctx.getSubAppNames())
            ContextFactory.registerContextObjects(ctx.getSubAppContext(sub)
                .getParameter("com.rendato.spectrum.client.context.registrations", ApplicationContext.SUB_APPLICATION_SCOPE));
        return ctx;
    }

    @Test
    void logInCheckIsAnsweredAfterTheChallenge() throws Exception
    {
        // With the URL base and the default Authenticator set, a plain execute with no connection
        // passed is expected to end in 200.
        assertEquals(200, new GetMethod("index.jsp?client=t&authUser=x").execute());
    }

    @Test
    void subApplicationsComeFromTheServer()
    {
        // Only two names are checked; the list may hold others.
        List<String> names = Arrays.asList(new ClientApplicationContext().getSubAppNames());
        assertTrue(names.contains("console"), names.toString());
        assertTrue(names.contains("topo"), names.toString());
    }

    @Test
    void configFileIsLoadedFromTheServer() throws Exception
    {
        ApplicationContext ctx = clientContext();
        RemoteConfigFileParser parser = new RemoteConfigFileParser(ctx, "com.rendato.spectrum.app.util.config.configFileParser");
        // The parser is started with the same context it was built with before any file is parsed.
        parser.start(ctx);
        // A known file yields a root element, and an unknown name yields null rather than an
        // exception.
        Element root = parser.parseRootElement("console-config.xml", "console", ctx, false);
        assertNotNull(root);
        assertNull(parser.parseRootElement("no-such-config.xml", "console", ctx, false));
    }

    @Test
    void savedPreferenceIsThereAfterReloading() throws Exception
    {
        ApplicationContext ctx = clientContext();
        // The preference manager is found under the user's context name at global scope.
        String id = ClientPreferenceManager.getUserContextName(USER);
        ClientPreferenceManager prefs = (ClientPreferenceManager)ContextFactory.getContextObject(id, ApplicationContext.GLOBAL_SCOPE, ctx);
        // The value starts out true, and the test turns it false and saves it.
        assertTrue(prefs.getBoolean("console", "show-status-bar", false));
        prefs.setBoolean("console", "show-status-bar", false);
        assertTrue(prefs.saveUserPreferences("console"));

        // Removing the object and fetching it again gives a new manager, so the false read back
        // did not come from the one that set it.
        ContextFactory.removeContextObject(id, ApplicationContext.GLOBAL_SCOPE, ctx);
        ClientPreferenceManager reloaded = (ClientPreferenceManager)ContextFactory.getContextObject(id, ApplicationContext.GLOBAL_SCOPE, ctx);
        assertFalse(reloaded.getBoolean("console", "show-status-bar", true));
    }

    @Test
    void createdModelsWrittenAttributeArrivesThroughThePoller() throws Exception
    {
        ApplicationContext ctx = clientContext();
        ModelRepository repo = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", ApplicationContext.GLOBAL_SCOPE, ctx);
        ClientUpdatePoller poller = (ClientUpdatePoller)ContextFactory.getContextObject(ClientUpdatePoller.ATTRIBUTE_NAME, ClientUpdatePoller.ATTRIBUTE_SCOPE, ctx);

        // The request carries a model type and a single NAME_ATTR attribute; the result is
        // expected to hold no error message and a handle.
        ModelActionResults created = repo.createModel(new ModelCreateRequest(0x10001, 0L,
            Collections.singletonList(new Attribute<Object>(NAME_ATTR, "Mail"))), null);
        assertNull(created.errorMsg);
        CsModelHandle mh = created.getMH();
        assertNotNull(mh);

        final BlockingQueue<Object> changes = new ArrayBlockingQueue<>(10);
        // Only non-null NAME_ATTR values are queued, so the queue ends up with the names written
        // later.
        ModelListener listener = new ModelListener()
        {
            public void attributeChanged(CsModelHandle modelHandle, int attrID, Object oldValue, Object newValue)
            {
                if (attrID == NAME_ATTR && newValue != null)
                    changes.add(newValue);
            }

            public boolean areYouInterested(CsModelHandle modelHandle, Integer attrID)
            {
                return true;
            }
        };
        // read[0].getAt(0) is the first attribute asked for, NAME_ATTR; enableListener comes after
        // the read, and the queue is cleared so that only the later write counts.
        com.rendato.spectrum.app.util.common.Model[] read = repo.refreshModels(Collections.singletonList(mh), new int[] {NAME_ATTR}, listener, false);
        assertEquals("Mail", read[0].getAt(0));
        repo.enableListener(listener);
        changes.clear();

        // written past the repository, as another console would: only the poll feed can tell it
        assertNull(ModelAPI.write(mh, NAME_ATTR, "Mail relay", null, null).errorMsg);
        // pollNow asks for the feed at once; the callback may arrive on another thread, hence the
        // blocking wait.
        poller.pollNow();
        assertEquals("Mail relay", changes.poll(20, TimeUnit.SECONDS));
    }

    @Test
    void relationsOfAModelAndANewAssociationArriveThroughThePoller() throws Throwable
    {
        ApplicationContext ctx = clientContext();
        RelationRepository relations = (RelationRepository)ContextFactory.getContextObject("com.rendato.topo.RelationRepository", ApplicationContext.GLOBAL_SCOPE, ctx);
        ClientUpdatePoller poller = (ClientUpdatePoller)ContextFactory.getContextObject(ClientUpdatePoller.ATTRIBUTE_NAME, ClientUpdatePoller.ATTRIBUTE_SCOPE, ctx);
        CsModelHandle webShop = new CsModelHandle(0x10000000000001L);
        CsModelHandle database = new CsModelHandle(0x10000000000002L);

        final BlockingQueue<Association> added = new ArrayBlockingQueue<>(10);
        RelationListener listener = new RelationListener()
        {
            public void associationAdded(Association assoc)
            {
                added.add(assoc);
            }

            public void associationRemoved(Association assoc)
            {
            }

            public boolean areYouInterestedInRelation(int relationID, CsModelHandle mh, Side side)
            {
                return true;
            }
        };
        // Two RELATION associations touch webShop on either side, one of them with database on the
        // right; their order is not fixed, hence the either-or check.
        Association[] found = relations.getAssociations(RELATION, webShop, Side.EITHER_SIDE, listener);
        assertEquals(2, found.length);
        assertTrue(database.equals(found[0].getRightMH()) || database.equals(found[1].getRightMH()));
        relations.enableListener(listener);
        added.clear();

        // made past the repository, as another console would: only the poll feed can tell it
        assertTrue(RelationAPI.create(new Association(RELATION, database, webShop), null, null).wasSuccessful());
        poller.pollNow();
        Association arrived = added.poll(20, TimeUnit.SECONDS);
        assertNotNull(arrived);
        // The association arrives the way round it was created, with database on the left.
        assertEquals(database, arrived.getLeftMH());
        // Creating the same association a second time is refused.
        assertFalse(RelationAPI.create(new Association(RELATION, database, webShop), null, null).wasSuccessful());
    }

    @Test
    void clearedAlarmLeavesTheAlarmFeed() throws Throwable
    {
        ApplicationContext ctx = clientContext();
        ClientUpdatePoller poller = (ClientUpdatePoller)ContextFactory.getContextObject(ClientUpdatePoller.ATTRIBUTE_NAME, ClientUpdatePoller.ATTRIBUTE_SCOPE, ctx);
        // ClientAlarmUpdate reads its attribute configuration from a static field, so that field
        // is set from the context before any update arrives.
        ClientAlarmUpdate.staticAttrConfig = (AttributeConfig)ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", ApplicationContext.APPLICATION_SCOPE, ctx);

        final BlockingQueue<ClientAlarmUpdate> updates = new ArrayBlockingQueue<>(10);
        ClientUpdateListener listener = new ClientUpdateListener()
        {
            public void dataUpdated(ClientDataUpdate update)
            {
                updates.add((ClientAlarmUpdate)update);
            }

            public void dataError(String error)
            {
            }
        };
        ClientAlarmConfiguration config = new ClientAlarmConfiguration(1);
        config.addRequestedAttrID(SEVERITY_ATTR);
        // The first update comes back from addDataListenerAndWait itself and is expected to list
        // two alarms, with getAt(0) being SEVERITY_ATTR, the one attribute asked for.
        ClientAlarmUpdate initial = (ClientAlarmUpdate)poller.addDataListenerAndWait(listener, config, true);
        assertEquals(2, initial.getNewAlarmList().size());
        Alarm alarm = initial.getNewAlarmList().get(0);
        assertEquals(3, alarm.getAt(0));

        // The clear succeeds, and after pollNow the next update is expected to list exactly this
        // alarm's id among the removed ones.
        assertEquals(AlarmOperationResult.SUCCESS, ClientAlarmAPI.clearAlarm(alarm.getAlarmID()).getStatus());
        poller.pollNow();
        ClientAlarmUpdate cleared = updates.poll(20, TimeUnit.SECONDS);
        assertNotNull(cleared);
        assertEquals(Collections.singletonList(alarm.getAlarmID()), cleared.getRemovedAlarmList());
        // gone from the store: a second clear is refused
        assertEquals(AlarmOperationResult.FAILURE, ClientAlarmAPI.clearAlarm(alarm.getAlarmID()).getStatus());

        // a filter no alarm passes, then the filter dropped (request 2 with none): the alarm left is listed again
        ClientAlarmConfiguration filter = new ClientAlarmConfiguration();
        filter.setRequest(ClientConfiguration.SET_FILTER);
        // The filter passes only a SEVERITY_ATTR value of 99, which no alarm has, so the update
        // lists no alarms.
        filter.setXMLFilter("<equals><attribute id=\"0x11f56\"><value>99</value></attribute></equals>");
        assertTrue(((ClientAlarmUpdate)poller.updateConfigurationAndWait(filter, true)).getNewAlarmList().isEmpty());
        ClientAlarmConfiguration noFilter = new ClientAlarmConfiguration();
        noFilter.setRequest(ClientConfiguration.SET_FILTER);
        // A SET_FILTER request with no filter set lists the single alarm left after the clear.
        assertEquals(1, ((ClientAlarmUpdate)poller.updateConfigurationAndWait(noFilter, true)).getNewAlarmList().size());
        // The listener is removed so the shared poller stops calling it after this test.
        poller.removeDataListener(listener, ClientAlarmConfiguration.ALARM_DATA_MODEL_NAME);
    }

    @Test
    void topoUtilRequestIsAnsweredByTheHostedServlet() throws Throwable
    {
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        // The servlet is expected to answer (isOK) but to report failure, with the handle's hex
        // digits named in the message.
        RefreshRes res = handler.refreshTopology(0x10000000000099L, RefreshReq.REFRESH_OPTION.values()[0]);
        assertTrue(handler.isOK(), "status " + handler.getHttpStatus());
        assertFalse(res.isSuccess());
        assertTrue(res.getMessage().contains("10000000000099"), res.getMessage());
    }

    @Test
    void licenceCheckIsRefused() throws Exception
    {
        ApplicationContext ctx = clientContext();
        ClientUpdatePoller poller = (ClientUpdatePoller)ContextFactory.getContextObject(ClientUpdatePoller.ATTRIBUTE_NAME, ClientUpdatePoller.ATTRIBUTE_SCOPE, ctx);
        // isUserLicensedFor returns the refusal text rather than a flag, and for USER the check is
        // expected to come back refused.
        String refusal = poller.isUserLicensedFor(new String[] {"Operator", "Administrator"}, USER);
        // the "no valid licences" refusal, naming the licences asked for
        assertEquals(ResourceManager.formatString(ThreePanelConsoleView.class, "noLicense", new Object[] {"Operator or Administrator"}, null), refusal);
    }
}
