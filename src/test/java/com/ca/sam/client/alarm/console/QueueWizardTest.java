/*
 * Tests the queue wizard end to end in Swing. The static setup starts a StandInServer from the
 * sample data file and points the HTTP layer and default authenticator at it. It then registers
 * the client's context objects, creates the connection status listener, waits for landscapes, and
 * looks up the QueueManager last, which every test shares. Each test calls show to build a fresh
 * wizard in its own host panel and drives it with click and type, which run on the event dispatch
 * thread. It reads state back through find, the wizard's data map, and the result or cancelled
 * fields that the result receiver fills.
 */
package com.ca.sam.client.alarm.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.common.queue.AlertQueue;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ClientAppBase;
import com.rendato.spectrum.app.client.jnlp.ServerStatusDialog;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusListener;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.topo.client.landscape.LandscapeUtils;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeProperties;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.net.http.Authenticator;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The alert-queue wizard with QueueManager's four pages and QueueManager as its result producer,
 * against the server stand-in: driven through Next, Back and Finish, the new queue made on the
 * server; and an edited queue's data filling the first page and handed back on Cancel.
 */
@Timeout(60)
class QueueWizardTest {

    /**
     * Serves as both the user name and the password in the authenticator, and as the prefix before
     * "@" that the created-by check expects.
     */
    private static final String USER = "admin";

    /**
     * Started on port 0, so the system picks a free port, read back through getPort for the URL
     * base.
     */
    private static StandInServer server;
    private static ApplicationContext ctx;
    private static QueueManager manager;

    /**
     * JUnit Jupiter makes a new instance per test by default, so each test's wizard lands in its
     * own panel and find never meets an earlier test's components.
     */
    private final JPanel host = new JPanel(new BorderLayout());
    /**
     * Filled by the receiver's cancelled callback with the wizard's settings as they stood at
     * Cancel.
     */
    private final Map<String, Object> cancelled = new HashMap<String, Object>();
    private Wizard wizard;
    /**
     * Set only by the receiver's finished callback; it stays null until Finish succeeds.
     */
    private Object result;

    @BeforeAll
    static void start() throws Exception {
        // Converting the resource URL to a File needs a file: URL; File(URI) throws
        // IllegalArgumentException for any other scheme, such as a resource inside a jar.
        File data = new File(QueueWizardTest.class.getResource("/standin/sample-data.xml").toURI());
        server = new StandInServer(0, Store.load(data));
        server.start();
        // The base ends in "/sam/", so request paths relative to it resolve under that prefix on
        // the server's chosen port.
        HttpMethod.setURLBase(new URL("http://127.0.0.1:" + server.getPort() + "/sam/"));
        // Answers every authentication challenge with USER as both name and password.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(USER, USER.toCharArray());
            }
        });
        DefaultApplicationContext.setGlobalParameter("user.name", USER);
        // what the client loads at log-in; no attribute is filterable here
        AlarmAttrID.addAlarmSpecAttrs(new ArrayList<AttributeProperties>());
        // the sub-applications' context registrations, installed as ClientAppBase installs them
        ClientApplicationContext client = new ClientApplicationContext();
        for (String sub : client.getSubAppNames()) {
            ContextFactory.registerContextObjects(client.getSubAppContext(sub).getParameter(
                    "com.rendato.spectrum.client.context.registrations", ApplicationContext.SUB_APPLICATION_SCOPE));
        }
        // The console's connection status, whose connected landscapes a new queue is made in. The
        // status window takes the icon ClientAppBase sets at start.
        Field appImage = ClientAppBase.class.getDeclaredField("appImage");
        appImage.setAccessible(true);
        appImage.set(null, new ImageIcon());
        ServerStatusDialog.registerContextObject();
        ServiceStatusListener.registerContextObject();
        // The returned object is discarded: the call is made so that the listener exists in
        // application scope before the landscape wait below.
        ContextFactory.getContextObject(ServiceStatusListener.ATTRIBUTE_NAME, "application", client);
        // Polls at most 100 times at 100 ms, about 10 seconds, until a landscape is known; if none
        // appears, the loop simply ends and setup carries on.
        for (int i = 0; i < 100 && LandscapeUtils.getAllLandscapes().length == 0; i++) {
            Thread.sleep(100);
        }
        ctx = client;
        // Looked up only after the registrations and the status listener are in place, and shared
        // by all tests.
        manager = (QueueManager) ContextFactory.getContextObject(QueueManager.ATTRIBUTE_NAME,
                QueueManager.ATTRIBUTE_SCOPE, ctx);
    }

    @AfterAll
    static void stop() throws Exception {
        ApplicationContext global = new DefaultApplicationContext();
        // Each name in the global scope is removed through a fresh DefaultApplicationContext
        // before the server is stopped.
        for (String id : global.getContextObjectNames(ApplicationContext.GLOBAL_SCOPE)) {
            ContextFactory.removeContextObject(id, ApplicationContext.GLOBAL_SCOPE, global);
        }
        server.stop();
    }

    private void show(Map<String, Object> initialData) {
        // The page order fixes the indexes the tests check: 0 criteria, 1 policies, 2 user groups,
        // 3 summary.
        wizard = WizardPage.createWizard("New queue", new Class[] { QueueCriteria.class, AssignPolicies.class,
                AssignUserGroups.class, CreateSummary.class }, manager);
        // initialData is null for a new queue or a map of an existing queue's values; the receiver
        // routes Finish to result and Cancel to cancelled.
        WizardDisplayer.installInContainer(host, BorderLayout.CENTER, wizard, null, initialData,
                new WizardResultReceiver() {
                    public void finished(Object r) {
                        result = r;
                    }

                    public void cancelled(Map settings) {
                        cancelled.putAll(settings);
                    }
                });
    }

    /**
     * Matches the exact button text; returns null if there is none, so a following doClick would
     * throw NullPointerException.
     */
    private AbstractButton button(String text) {
        return find(host, AbstractButton.class, text);
    }

    /**
     * invokeAndWait runs the click on the event dispatch thread and blocks until it is done, so
     * the assertions that follow see its effects.
     */
    private void click(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button(text).doClick();
            }
        });
    }

    private void type(final JTextField field, final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    /**
     * Searches depth first in component order and returns the first match. For example, find(host,
     * JTextField.class, null) yields the first text field, which the tests treat as the queue name
     * field.
     */
    private <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // When text is given, the match is cast to AbstractButton, so text may only be passed
            // with a button type.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            // A container that did not match is still searched, since the wanted component may be
            // nested inside it.
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void newQueueIsDrivenThroughThePagesAndMadeOnTheServer() throws Exception {
        show(null);

        // the criteria page refuses Next while the queue name is missing or too long
        JTextField name = find(host, JTextField.class, null);
        // Before anything is typed, the criteria page reports the missing name as the wizard's
        // problem.
        assertEquals(ResourceManager.getString(QueueCriteria.class, "QueueNameRequired"), wizard.getProblem());
        assertFalse(button("Next >").isEnabled());
        // Builds 257 NUL characters and replaces each with 'q', giving a 257-character name.
        type(name, new String(new char[257]).replace('\0', 'q'));
        assertEquals(ResourceManager.getString(QueueCriteria.class, "QueueNameTooLong"), wizard.getProblem());
        assertFalse(button("Next >").isEnabled());
        type(name, "Core routers");
        assertNull(wizard.getProblem());
        assertFalse(button("Finish").isEnabled(), "the first page is not the last");

        click("Next >");
        assertEquals(1, wizard.getCurrentIndex());
        assertEquals("Core routers", wizard.getData().get("QUEUE_NAME"));
        // The priority arrives as 5 without the slider being touched, read from the data after
        // Next.
        assertEquals(5, wizard.getData().get("QUEUE_PRIORITY"));
        click("Next >");
        assertEquals(2, wizard.getCurrentIndex());
        // Kept so the check after Back and Next can compare it by identity.
        Object policies = wizard.getData().get("POLICY_ASSIGNMENT_PANEL");
        assertNotNull(policies);
        click("< Back");
        assertEquals(1, wizard.getCurrentIndex());
        click("Next >");
        assertSame(policies, wizard.getData().get("POLICY_ASSIGNMENT_PANEL"), "the policy page kept its panel");
        click("Next >");
        // the summary page; the user groups page listed the server's groups without access to every
        // queue (Administrators have), none given access
        assertEquals(3, wizard.getCurrentIndex());
        // The stored value is the list's string form: only Operators is listed as not given
        // access.
        assertEquals("[Operators]", wizard.getData().get("QUEUE_USER_GROUPS_NOTASSIGNED"));
        assertEquals("Core routers", find(wizard.getCurrentPanel(), JTextField.class, null).getText());

        // the queues the manager knows, watched from here on: the data file's two
        final BlockingQueue<AlertQueue> created = new ArrayBlockingQueue<AlertQueue>(10);
        // Registers the listener and returns the queues known now; the data file holds two. Only
        // creations are recorded, into a queue bounded at 10.
        assertEquals(2, manager.getAllQueues(new AlertQueueListener() {
            public void queueCreated(AlertQueue queue) {
                created.add(queue);
            }

            public void queueDestroyed(AlertQueue queue) {
            }

            public void queueChanged(AlertQueue queue) {
            }
        }).size());

        click("Finish");
        // assertSame shows that the wizard handed its own data map to finished as the result.
        assertSame(wizard.getData(), result);
        assertFalse(button("Finish").isEnabled());

        // made on the server in its one landscape, and back to the manager through the poll feed
        AlertQueue queue = created.poll(20, TimeUnit.SECONDS);
        // poll returns null after 20 seconds without a creation, which fails this check.
        assertNotNull(queue);
        assertEquals("Core routers", queue.getQueueName());
        assertEquals(5, queue.getPriority());
        // The value itself is passed as the failure message, so it shows up if the prefix check
        // fails.
        assertTrue(queue.getCreatedBy().startsWith(USER + "@"), queue.getCreatedBy());
    }

    /** The criteria's Add is on as the page opens, and puts the condition chosen in the tree. */
    @Test
    void criteriaAddIsOnAtTheStartAndAddsTheCondition() throws Exception {
        show(null);
        // Located by its label text through StandardLabels.ADD.
        assertTrue(button(StandardLabels.ADD).isEnabled(), "Add as the page opens");
        AttributeFilterInputWidget criteria = find(host, AttributeFilterInputWidget.class, null);
        JComboBox<?> attribute = find(criteria, JComboBox.class, null);
        // Selection runs on the event dispatch thread; each item equal to "Model Name" by its
        // string form is selected, so the last such item wins.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < attribute.getItemCount(); i++) {
                if ("Model Name".equals(String.valueOf(attribute.getItemAt(i)))) {
                    attribute.setSelectedIndex(i);
                }
            }
        });
        // The first text field inside the criteria widget takes the value to compare.
        type(find(criteria, JTextField.class, null), "Web");
        click(StandardLabels.ADD);
        AttributeFilterLogicalNode filter = (AttributeFilterLogicalNode) criteria.getFilterNode();
        // The logical node's child list prints as the single condition that was added.
        assertEquals("[Model Name equals-ignore-case Web]", filter.getFilterNodeList().toString());
    }

    /**
     * The user groups page hands on only what it shows as the user leaves it: a group given
     * access on a second visit is no longer listed as left without it (which would take the access
     * away again), and one left out on a third visit is no longer listed as given it.
     */
    @Test
    void theUserGroupsPageHandsOnItsListsAsTheyStandOnEachVisit() throws Exception {
        show(null);
        type(find(host, JTextField.class, null), "Core routers");
        click("Next >");
        click("Next >");
        // The three Next clicks reach the summary page, whose entry stores the user groups page's
        // lists.
        click("Next >");
        assertEquals("[Operators]", wizard.getData().get("QUEUE_USER_GROUPS_NOTASSIGNED"));
        click("< Back");
        // Looked up once on the user groups page; the later steps reuse this reference after going
        // Back, so the test expects the page to keep the same list component across visits.
        JLeftRightList groups = find(host, JLeftRightList.class, null);
        // Moving Operators to the right side gives the group access.
        SwingUtilities.invokeAndWait(() -> groups.moveRight(List.of("Operators")));
        click("Next >");
        assertEquals("[Operators]", wizard.getData().get("QUEUE_USER_GROUPS"));
        // The not-assigned entry is removed outright rather than left as an empty list.
        assertNull(wizard.getData().get("QUEUE_USER_GROUPS_NOTASSIGNED"));
        click("< Back");
        SwingUtilities.invokeAndWait(() -> groups.moveLeft(List.of("Operators")));
        click("Next >");
        assertNull(wizard.getData().get("QUEUE_USER_GROUPS"));
        assertEquals("[Operators]", wizard.getData().get("QUEUE_USER_GROUPS_NOTASSIGNED"));
    }

    @Test
    void editingAQueueFillsThePageFromTheWizardDataAndCancelHandsItBack() {
        // The map holds name, id and priority and is given as initial data, the way an edited
        // queue's data is.
        Map<String, Object> queue = new HashMap<String, Object>();
        queue.put("QUEUE_NAME", "Core routers");
        queue.put("QUEUE_ID", "1f");
        queue.put("QUEUE_PRIORITY", 8);
        show(queue);
        JTextField name = find(host, JTextField.class, null);

        assertEquals("Core routers", name.getText());
        assertFalse(name.isEnabled(), "an existing queue keeps its name");
        // The slider shows the given priority of 8 instead of the default 5.
        assertEquals(8, find(host, JSlider.class, null).getValue());
        assertTrue(button("Next >").isEnabled());

        // Unlike click, this doClick runs on the test thread itself.
        button("Cancel").doClick();
        assertEquals("Core routers", cancelled.get("QUEUE_NAME"));
        // Checked by identity: the settings handed back hold the same priority object that was
        // passed in.
        assertSame(queue.get("QUEUE_PRIORITY"), cancelled.get("QUEUE_PRIORITY"));
    }
}
