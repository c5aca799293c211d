/*
 * Tests the service editor's jobs that run through its topology chart against one console, which
 * is started once and shared by every test. open creates four schedules through the model
 * repository, and their handles are kept in static fields for the SLO and overlap checks. Each
 * test opens an editor (from New Service... or the explorer's Edit Service...), and chart then
 * builds the chart into the editor's Topology tab. The test drives the editor's controls on the
 * EDT and reads the results back through the model and relation repositories, via value and
 * contained. Answers are matched by taking console.messages' size before a click and reading the
 * entries added after it.
 */
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.service.AlarmEscalationPanel;
import com.ca.sam.client.service.SLATabPanel;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.client.service.ServiceModelTree;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.service.TopoTabPanel;
import com.ca.sam.client.topology.TopologyToolbar;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.model.TemplateManager;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;
import com.rendato.spectrum.app.client.util.ScheduleAPI;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JDateTimeWidget;
import com.rendato.spectrum.app.swing.widget.JInputTextField;
import com.rendato.spectrum.app.topo.client.util.ScheduleLeftRightList;
import com.rendato.spectrum.app.topo.client.util.ScheduleSelectionDialog;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.relation.Side;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ScheduleDefs;
import com.rendato.util.resource.ResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.InflaterInputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The service editor's jobs that go through its topology chart (its save, "Add to Service",
 * policies and properties), behind the console's licence check. The chart is behind the graph
 * library's licence check: the test builds it into the editor's Topology tab as TopologyPanel builds
 * it once TopoChart.checkTSLicensing() has passed; the rest is the editor the program opens.
 */
@Timeout(300)
class ServiceEditorSaveJobsTest {

    /**
     * Used as the parent of the schedules created in open and as the first argument of the overlap
     * checks.
     */
    private static final long LANDSCAPE = 0x10000000000000L;
    private static CsModelHandle period;
    private static CsModelHandle office;
    private static CsModelHandle evening;
    private static CsModelHandle weekend;
    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void open() throws Exception {
        // The console is started and opened before the schedules are made, because schedule looks
        // up the model repository in console.context.
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
        // a period and business hours (weekdays 08:00-18:00, 17:00-20:00; weekends 10:00-14:00 GMT)
        period = schedule("Calendar month", 1, 0, 0, 0);
        // The duration is given in seconds: 36000 s is 10 h, so a start at 8 ends at 18:00.
        office = schedule("Office hours", 2, 8, 36000, 62);
        // 10800 s is 3 h, giving 17:00-20:00, with the same day mask as Office hours, so the two
        // share the hour from 17:00 to 18:00 on the days they both cover.
        evening = schedule("Evening support", 2, 17, 10800, 62);
        // 14400 s is 4 h, giving 10:00-14:00, on a day mask that differs from the one Office hours
        // uses.
        weekend = schedule("Weekend support", 2, 10, 14400, 65);
    }

    /** A schedule of the type made through the model repository (business hours recur daily): start hour, duration (s), day mask. */
    private static CsModelHandle schedule(String name, int type, int hour, int duration, int days) throws Exception {
        // ids[i] is paired with values[i]; both arrays have 18 entries, and if values were shorter
        // the loop would throw ArrayIndexOutOfBoundsException.
        int[] ids = { 0x1006e, 0x12001, 0x12002, 0x12003, 0x4820000, 0x12005, 0x12006, 0x12007, 0x12008, 0x12009, 0x1200a,
                      0x1200b, 0x1200c, 0x1200d, 0x1200e, 0x1200f, 0x12010, 0x12011 };
        // Only three slots vary with the arguments besides the name: the type itself, one slot
        // that is 3 for type 1 and 2 otherwise, and the start hour, duration and day mask.
        Object[] values = { name, name, type, 0, 0, 127, 0, 4, hour, 0, 4, 1, 0, type == 1 ? 3 : 2, duration, 1, days, 1 };
        List<Attribute> attrs = new ArrayList<Attribute>();
        for (int i = 0; i < ids.length; i++) {
            attrs.add(new Attribute<Object>(ids[i], values[i]));
        }
        // These three attributes are added after the loop with a fixed long, the zone "GMT" and a
        // zero long; GMT is the zone in which the hours in open's comment are read.
        attrs.add(new Attribute<Object>(0x12012, 1799049600000L));
        attrs.add(new Attribute<Object>(0x12013, "GMT"));
        attrs.add(new Attribute<Object>(0x12014, 0L));
        ModelRepository models = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        // A single request is made under LANDSCAPE, so the batch's first result is the schedule
        // that was just made.
        ModelActionResults<?> made = models.createModels(List.of(new ModelCreateRequest(0x10000000, LANDSCAPE, attrs)), null);
        // That first result is itself a ModelActionResults, and it carries the new model's handle.
        return ((ModelActionResults<?>) made.get(0)).getMH();
    }

    @AfterAll
    static void close() throws Exception {
        // The console is closed only once, after all tests, since every test shares it.
        console.close();
    }

    /** A new service gets Orders App and Payroll from the Browse tab and is saved. */
    @Test
    void aNewServiceIsBuiltFromTheBrowsedCIsAndSaved() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        // Passing a null service loads the default new-service chart.
        TopoChart chart = chart(editor, null);
        // A new chart starts with a single node, so after the two additions below the graph should
        // hold nodes + 2, that is 3.
        int nodes = onEdt(() -> chart.getGraph().numberOfNodes());
        JTree tree = onEdt(() -> search(editor, ServiceModelTree.class));
        // Browse rows load after the editor opens, so the test waits for both rows before
        // right-clicking them.
        waitFor(() -> ServiceModelerJobsTest.treeRows(tree).containsAll(List.of("Payroll", "Orders App")), () -> "browse rows: " + onEdt(() -> ServiceModelerJobsTest.treeRows(tree)));
        popupItem(tree, "Orders App", "Add to Service");
        popupItem(tree, "Payroll", "Add to Service");
        // Each Add to Service adds its node to the graph later, so the count is polled rather than
        // asserted.
        waitFor(() -> chart.getGraph().numberOfNodes() == nodes + 2, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);

        // An SLO "Gold" of 99.5 percent without a period: the chart is saved, the SLO refused
        select(editor, "Service Levels");
        // fields returns the name field at index 0 and the threshold field at index 1.
        SwingUtilities.invokeAndWait(() -> {
            fields(editor).get(0).setText("Gold");
            fields(editor).get(1).setText("99.5");
        });
        // The size is taken before Save, so the first answer to Save is the entry at index before.
        int before = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > before, () -> "no answer");
        // The SLO is refused for having no period, while the service and its contents are stored
        // anyway, as the next assertions check.
        assertTrue(console.messages.get(before).startsWith("Save: The service level objective has errors:"), console.messages.toString());
        // Once Save has stored the service, the editor's tab lookup holds its handle.
        CsModelHandle service = (CsModelHandle) editor.getTabLookup().get("SERVICE_MODEL_HANDLE");
        assertEquals("New Service", value(service, 0x1006e));
        assertEquals("Service", value(service, 0x10000), "its Type");
        List<CsModelHandle> contained = contained(service, 0x6);
        // There are two right ends, one for each of Orders App and Payroll added above.
        assertEquals(2, contained.size(), contained.toString());
        assertTrue(contained(service, 0x10000000).isEmpty(), "an SLO without a period");

        // a period made with the dialog's Create..., listed under the name of its stored model: the SLO
        // saved with its period, the threshold kept as its complement
        clickLater(button(editor, StandardLabels.SELECT + "..."));
        ScheduleSelectionDialog periods = waitForWindow(ScheduleSelectionDialog.class);
        JList<?> list = periods.getScheduleList();
        // More than one entry shows that the period list has been filled.
        waitFor(() -> list.getModel().getSize() > 1, () -> "no periods");
        clickLater(button(periods, StandardLabels.CREATE + "..."));
        ScheduleDialog create = waitForWindow(ScheduleDialog.class);
        // The description's text field sits inside a JInputTextField, which is why find is nested.
        JTextField description = ConsoleUnderTest.find(ConsoleUnderTest.find(create, JInputTextField.class), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            description.setText("Quay quarter");
            // The date is set 86400000 ms, or 24 h, after now.
            search(create, JDateTimeWidget.class).setDate(new Date(System.currentTimeMillis() + 86400000L));
        });
        clickLater(onEdt(() -> button(create, StandardLabels.OK)));
        waitFor(() -> !create.isShowing(), () -> "create dialog still open: " + console.messages);
        // The handle of the schedule model that Create stored is read from the dialog.
        CsModelHandle quarter = create.getScheduleMHList().get(0);
        ModelRepository models = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        // The expected list text is built from the stored model by the same
        // ScheduleAPI.generateScheduleName call that names list entries, so the check does not
        // hard-code the name.
        String name = ScheduleAPI.generateScheduleName(models.getModel(quarter, ScheduleDefs.ALL_ATTRS, null));
        // The period list selects the newly created entry, and the poll waits for that to happen.
        waitFor(() -> name.equals(String.valueOf(list.getSelectedValue())), () -> "selected: " + onEdt(list::getSelectedValue) + ", stored: " + name);
        click(periods, "OK");

        int saved = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > saved, () -> "no answer");
        // The second Save's answer only has to contain "saved", since the SLO now has a period.
        assertTrue(console.messages.get(saved).contains("saved"), console.messages.toString());
        List<CsModelHandle> slos = contained(service, 0x10000000);
        assertEquals(1, slos.size());
        assertEquals("Gold", value(slos.get(0), 0x20030));
        // 99.5 percent is stored as 100 - 99.5 = 0.5, and the comparison allows a tolerance of
        // 0.001.
        assertEquals(0.5f, (Float) value(slos.get(0), 0x20036), 0.001f);
        // The SLO's period link must point to the schedule created above and to nothing else.
        assertEquals(List.of(quarter), contained(slos.get(0), 0xc000000));

        // Clear SLA, confirmed: the service keeps no SLO
        console.answer = 0;
        click(editor, "Clear SLA");
        waitFor(() -> contained(service, 0x10000000).isEmpty(), () -> "SLO still linked");
        // Setting the answer to -1 stops later prompts, including any prompt raised by Cancel,
        // from being answered 0, and the editor must still close.
        console.answer = -1;
        click(editor, "Cancel");
        waitFor(() -> !editor.isShowing(), () -> "editor still open");
    }

    /**
     * The Templates tab's "Application template" extends a new service's chart by its node;
     * until the user relates it to the service (a chart job) the save's check refuses the service
     * as not connected, and nothing is stored; closing then asks to save.
     */
    @Test
    void aServiceIsExtendedFromATemplate() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        TopoChart chart = chart(editor, null);
        int nodes = onEdt(() -> chart.getGraph().numberOfNodes());
        // Selecting Templates waits until a ServiceModelTree is found; the templates tree is the
        // second one, at index 1, after the Browse tab's tree.
        select(editor, "Templates", ServiceModelTree.class);
        JTree templates = onEdt(() -> all(editor, ServiceModelTree.class).get(1));
        waitFor(() -> ServiceModelerJobsTest.treeRows(templates).containsAll(List.of("Blank service", "Application template")), () -> "templates: " + onEdt(() -> ServiceModelerJobsTest.treeRows(templates)));
        popupItem(templates, "Application template", "Add to Service");
        // A template adds one node.
        waitFor(() -> chart.getGraph().numberOfNodes() == nodes + 1, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        int before = console.messages.size();
        click(editor, "Save");
        // Save produces two answers, the critical-problems question and then the refusal, so the
        // poll waits for before + 2 entries.
        waitFor(() -> console.messages.size() > before + 1, () -> "no answer");
        assertEquals(List.of("Check Service: The service has critical problems. Save it anyway?", "Save Service: The service could not be saved."),
                     console.messages.subList(before, before + 2));
        // No handle in the lookup shows that nothing was stored.
        assertEquals(null, editor.getTabLookup().get("SERVICE_MODEL_HANDLE"));
        // closing asks to save the changed chart (the dialog closer answers Cancel: it stays open)
        click(editor, "Cancel");
        // Cancel on the changed chart adds a third message, which is the save question.
        waitFor(() -> console.messages.size() > before + 2, () -> "no question");
        assertEquals("Save Service: The service is not saved.", console.messages.get(before + 2));
        assertTrue(onEdt(editor::isShowing));
        // exit is called on the EDT to shut the editor, which Cancel left open.
        onEdt(editor::exit);
    }

    /**
     * A new service started from the "Application template": its node related to the
     * service with the chart's pop-up menu (Relate), as the user does, then saved and stored.
     */
    @Test
    void aServiceFromATemplateIsRelatedAndSaved() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        TopoChart chart = chart(editor, null);
        select(editor, "Templates", ServiceModelTree.class);
        JTree templates = onEdt(() -> all(editor, ServiceModelTree.class).get(1));
        waitFor(() -> ServiceModelerJobsTest.treeRows(templates).contains("Application template"), () -> "templates: " + onEdt(() -> ServiceModelerJobsTest.treeRows(templates)));
        // The node count is read only after the templates have loaded, as the baseline for the
        // single node the template adds.
        int nodes = onEdt(() -> chart.getGraph().numberOfNodes());
        popupItem(templates, "Application template", "Add to Service");
        waitFor(() -> chart.getGraph().numberOfNodes() == nodes + 1, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        long service = onEdt(() -> chart.getGraph().getServiceCiID());
        // The added node is the first node whose id is not the service's; getAsLong throws if
        // there is no such node.
        long added = onEdt(() -> chart.getGraph().nodes().stream().mapToLong(n -> n.getCiID()).filter(id -> id != service).findFirst().getAsLong());
        // choose selects the template node and right-clicks the service node, then follows Relate,
        // Impact and Runs on through the sub-menus.
        choose(chart, added, service, "Relate", "Impact", "Runs on"); // from the service to the template
        // Only the relation just made is present, so the edge count is 1.
        waitFor(() -> chart.getGraph().numberOfEdges() == 1, () -> "edges " + chart.getGraph().numberOfEdges() + console.messages);
        int before = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > before, () -> "no answer");
        assertTrue(console.messages.get(before).startsWith("Save Service: The service is saved."), console.messages.toString());
        CsModelHandle mh = (CsModelHandle) editor.getTabLookup().get("SERVICE_MODEL_HANDLE");
        assertEquals("New Service", value(mh, 0x1006e));
        // stored in the service's layout: the template's node and the relation; a template node is no CI
        String layout = new String(new InflaterInputStream(new ByteArrayInputStream((byte[]) value(mh, 0x12ac0))).readAllBytes(), "UTF-8");
        // The node entry is matched by its id as "0x" plus lowercase hex, and the relation entry
        // by the service's handle text as its s attribute and the template node's hex id as its t
        // attribute.
        assertTrue(layout.contains("id=\"0x" + Long.toHexString(added) + "\" cl=\"3\" tm=\"1\"") && layout.contains("tg=\"New Service\"")
                   && layout.contains("r=\"6\" u=\"102\" s=\"" + mh + "\" t=\"0x" + Long.toHexString(added) + "\""), layout);
        // The template node is stored only in the layout, so it adds no right ends to the service.
        assertTrue(contained(mh, 0x6).isEmpty());
        onEdt(editor::exit);
    }

    /**
     * The business hours of a new service's SLO picked under "Other" on the Service Levels
     * tab: Office hours with Evening support overlap, and Save refuses them; with Weekend support
     * instead, the SLO is saved with its period and business hours.
     */
    @Test
    void businessHoursArePickedAndCheckedOnSave() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "New Service..."));
        ServiceMainFrame editor = waitForWindow(ServiceMainFrame.class);
        TopoChart chart = chart(editor, null);
        JTree tree = onEdt(() -> search(editor, ServiceModelTree.class));
        waitFor(() -> ServiceModelerJobsTest.treeRows(tree).contains("Orders App"), () -> "browse rows: " + onEdt(() -> ServiceModelerJobsTest.treeRows(tree)));
        popupItem(tree, "Orders App", "Add to Service");
        // Two nodes means the service node plus Orders App.
        waitFor(() -> chart.getGraph().numberOfNodes() == 2, () -> "nodes: " + chart.getGraph().numberOfNodes());
        // Office hours and Evening support overlap from 17:00 to 18:00, so the first Save must
        // reject them.
        ScheduleLeftRightList hours = serviceLevel(editor, "Silver", "99", "Calendar month", "Office hours", "Evening support");
        int before = console.messages.size();
        List<String> errors = new ArrayList<String>();
        // The listener is added before Save and removed once the answer has arrived, so it records
        // only the error windows this Save opens.
        AWTEventListener listener = listed(errors);
        click(editor, "Save");
        waitFor(() -> console.messages.size() > before, () -> "no answer");
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        assertTrue(console.messages.get(before).startsWith("Save: The service level objective has errors:"), console.messages.toString());
        assertEquals(List.of("The business hours overlap each other."), errors);
        CsModelHandle service = (CsModelHandle) editor.getTabLookup().get("SERVICE_MODEL_HANDLE");
        assertTrue(contained(service, 0x10000000).isEmpty(), "an SLO with overlapping business hours");

        // Evening support is moved back to the available list and Weekend support is picked
        // instead, leaving Office hours and Weekend support, which do not overlap.
        onEdt(() -> {
            hours.moveLeft(pick(hours.getRightJList(), "Evening support"));
            hours.moveRight(pick(hours.getLeftJList(), "Weekend support"));
            return null;
        });
        int saved = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > saved, () -> "no answer");
        assertTrue(console.messages.get(saved).contains("saved"), console.messages.toString());
        List<CsModelHandle> slos = contained(service, 0x10000000);
        assertEquals(1, slos.size());
        assertEquals("Silver", value(slos.get(0), 0x20030));
        // The SLO's schedules are polled until there are three: the period Calendar month and the
        // two business-hours schedules.
        waitFor(() -> contained(slos.get(0), 0xc000000).size() == 3, () -> "schedules: " + contained(slos.get(0), 0xc000000));
        assertTrue(contained(slos.get(0), 0xc000000).containsAll(List.of(period, office, weekend)));
        onEdt(editor::exit);
    }

    /**
     * The explorer's "Edit Service..." on Payroll, which has no stored layout:
     * its chart shows the service; an SLO with a period and business hours (refused first, with a
     * threshold that is no number) and an escalation policy are saved; the editor opened again reads
     * them back.
     */
    @Test
    void aServiceWithoutLayoutIsEditedSavedAndReadBack() throws Exception {
        ServiceMainFrame editor = edit("Payroll");
        // The handle text is the same one that is used for Payroll at the assertion after the
        // second Save.
        TopoChart chart = chart(editor, "0x10000000000012");
        // Payroll has no stored layout, so the loaded chart holds only the service node.
        waitFor(() -> chart.getGraph().numberOfNodes() == 1, () -> "nodes: " + chart.getGraph().numberOfNodes() + " " + console.messages);
        // "99.5%" is not a number, so the first Save refuses the SLO; the threshold is corrected
        // to "99.5" further down.
        serviceLevel(editor, "Payroll uptime", "99.5%", "Quay month", "Office hours", "Weekend support");
        select(editor, "Escalation", AlarmEscalationPanel.class);
        // The first JList of the escalation panel lists the available policies, and the second
        // lists the assigned ones, which is read later.
        JList<?> available = onEdt(() -> all(search(editor, AlarmEscalationPanel.class), JList.class).get(0));
        waitFor(() -> items(available).stream().anyMatch(i -> i.startsWith("Page the on-call team")), () -> "policies: " + onEdt(() -> items(available)));
        SwingUtilities.invokeAndWait(() -> available.setSelectedIndex(0));
        // The Add button is found by the text stored under JLeftRightList's resource key AddTT.
        click(search(editor, AlarmEscalationPanel.class), ResourceManager.getString(JLeftRightList.class, "AddTT"));
        int before = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > before, () -> "no answer");
        assertTrue(console.messages.get(before).startsWith("Save: The service level objective has errors:"), console.messages.toString());
        select(editor, "Service Levels");
        // Only the threshold is replaced; the name, period, hours and policy stay as they were
        // entered.
        SwingUtilities.invokeAndWait(() -> fields(editor).get(1).setText("99.5"));
        int saved = console.messages.size();
        click(editor, "Save");
        waitFor(() -> console.messages.size() > saved, () -> "no answer");
        assertTrue(console.messages.get(saved).startsWith("Save Service: The service is saved."), console.messages.toString());
        CsModelHandle payroll = new CsModelHandle(0x10000000000012L);
        assertEquals(1, contained(payroll, 0x10000000).size());
        click(editor, "Cancel");
        waitFor(() -> !editor.isShowing(), () -> "editor still open");

        // Opening a new editor makes every value below come from the store rather than from the
        // earlier editor's fields.
        ServiceMainFrame again = edit("Payroll");
        select(again, "Service Levels");
        waitFor(() -> "Payroll uptime".equals(fields(again).get(0).getText()), () -> "SLO: " + fields(again).get(0).getText());
        assertEquals(99.5f, Float.parseFloat(fields(again).get(1).getText()));
        assertTrue(onEdt(() -> button(again, "Clear SLA").isEnabled()));
        // the period written by hand in the data file (its handle without the schedule type's bits) and the business hours
        assertTrue(onEdt(() -> all(search(again, SLATabPanel.class), JLabel.class)).stream().anyMatch(l -> l.getText().endsWith("(Quay month)")), "no period");
        ScheduleLeftRightList current = onEdt(() -> search(search(again, SLATabPanel.class), ScheduleLeftRightList.class));
        // the schedules panel reads its associations on a pool thread of its own
        waitFor(() -> items(current.getRightJList()).size() == 2, () -> "business hours: " + onEdt(() -> items(current.getRightJList())));
        // pick fails unless each description matches exactly one item, which checks that both
        // schedules are present.
        assertEquals(2, pick(current.getRightJList(), "Office hours", "Weekend support").size());
        select(again, "Escalation", AlarmEscalationPanel.class);
        JList<?> assigned = onEdt(() -> all(search(again, AlarmEscalationPanel.class), JList.class).get(1));
        waitFor(() -> items(assigned).size() == 1 && items(assigned).get(0).startsWith("Page the on-call team"), () -> "assigned: " + onEdt(() -> items(assigned)));
        click(again, "Cancel");
        waitFor(() -> !again.isShowing(), () -> "editor still open");
    }

    /** The editor opened on the service by the explorer's pop-up item "Edit Service...". */
    private static ServiceMainFrame edit(String service) throws Exception {
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        JTreeTable explorer = ConsoleUnderTest.find(navigation, JTreeTable.class);
        // Rows and the pop-up are handled by ServiceModelerJobsTest's helpers for the explorer
        // table.
        waitFor(() -> ServiceModelerJobsTest.rows(explorer).contains(service), () -> "explorer rows: " + onEdt(() -> ServiceModelerJobsTest.rows(explorer)));
        ServiceModelerJobsTest.popupItem(explorer, service, "Edit Service...");
        return waitForWindow(ServiceMainFrame.class);
    }

    /**
     * The business hours of an SLO checked as the Service Levels tab checks them before a
     * save (topoutil/scheduleOverlap): Office hours and Evening support overlap on weekdays, Office
     * hours and Weekend support do not, and neither lies outside the period Calendar month.
     */
    @Test
    void businessHoursAreCheckedForOverlaps() throws Throwable {
        // The handler is called directly in the test's process, not through the console.
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        // The overlap pair comes back as a successful call whose error message names both
        // schedules, joined by " / ".
        CheckScheduleOverlapRes res = handler.checkScheduleOverlap(LANDSCAPE, 2, new CsModelHandle[] { office, evening }, 0L, 0, 0, Locale.US, TimeZone.getDefault());
        assertTrue(handler.isOK() && res.isSuccess());
        assertEquals("Office hours / Evening support", res.getErrorMsg());
        res = handler.checkScheduleOverlap(LANDSCAPE, 2, new CsModelHandle[] { office, weekend }, 0L, 0, 0, Locale.US, TimeZone.getDefault());
        assertEquals("", res.getErrorMsg());
        // The call is repeated with the period's handle, and it must report neither an overlap nor
        // hours outside the period.
        res = handler.checkScheduleOverlap(LANDSCAPE, 2, new CsModelHandle[] { office, weekend }, period.getModelHandle(), 0, 1, Locale.US, TimeZone.getDefault());
        assertTrue(res.isSuccess() && res.getErrorMsg().isEmpty(), res.getErrorMsg());
    }

    /** The right ends of the model's associations of the relation, as the relation repository reads them. */
    private static List<CsModelHandle> contained(CsModelHandle left, int relation) throws Exception {
        RelationRepository relations = (RelationRepository) ContextFactory.getContextObject("com.rendato.topo.RelationRepository", "global", console.context);
        List<CsModelHandle> rights = new ArrayList<CsModelHandle>();
        // Only associations whose left side is the given model are read, and their right-side
        // handles are collected into fresh CsModelHandles built from the raw long.
        for (Association a : relations.getAssociations(relation, left, Side.LEFT_SIDE, null)) {
            rights.add(new CsModelHandle(a.getRightMH().getModelHandle()));
        }
        return rights;
    }

    /** The model's value of the attribute, as the model repository reads it. */
    private static Object value(CsModelHandle mh, int attrID) throws Exception {
        ModelRepository models = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        // Only the one requested attribute is read, so its value is at index 0.
        return models.getModel(mh, new int[] { attrID }, null).getAt(0);
    }

    private static void select(ServiceMainFrame editor, String tab) throws Exception {
        // The one-argument form waits for SLATabPanel, the panel that holds the Service Levels
        // fields.
        select(editor, tab, SLATabPanel.class);
    }

    private static void select(ServiceMainFrame editor, String tab, Class<?> panel) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every tabbed pane in the editor that has a tab with this title switches to it, which
            // covers tabs nested in an inner pane.
            for (JTabbedPane pane : all(editor, JTabbedPane.class)) {
                if (pane.indexOfTab(tab) >= 0) {
                    pane.setSelectedIndex(pane.indexOfTab(tab));
                }
            }
        });
        // The panel is awaited because it may only be added after its tab has been selected.
        waitFor(() -> search(editor, panel) != null, () -> "no " + tab);
    }

    /** The Service Levels tab's text fields: the SLO name, then the threshold. */
    private static List<JTextField> fields(ServiceMainFrame editor) {
        // The order follows the panel's component order; the callers rely on the name coming
        // before the threshold.
        return all(search(editor, SLATabPanel.class), JTextField.class);
    }

    /** The chart in the editor's Topology tab, built as TopologyPanel builds it, with the service (null: a new one) loaded. */
    private static TopoChart chart(ServiceMainFrame editor, String service) throws Exception {
        // The chart is only built once the Topology tab's panel exists to hold it.
        waitFor(() -> search(editor, TopoTabPanel.class) != null, () -> "no Topology tab");
        return onEdt(() -> {
            TabLookup lookup = editor.getTabLookup();
            TopoChart chart = new TopoChart(lookup, TopoChart.Role.EDITOR_SERVICE, console.context);
            // The graph GUI is initialised for the editor's domain before the chart is added or
            // loaded.
            chart.initGraphGUI(editor.domainID, null);
            chart.setVisible(true);
            TopologyToolbar toolbar = new TopologyToolbar(chart);
            toolbar.init(Locale.getDefault());
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(toolbar, BorderLayout.NORTH);
            panel.add(chart, BorderLayout.CENTER);
            // A fixed preferred size keeps the canvas from having no size when nodes are placed
            // and later located by their bounds.
            panel.setPreferredSize(new Dimension(590, 440)); // its share of the tab, as in TopoChartJobsTest's frame
            // The panel is added to the editor's own TopoTabPanel, so the editor shows the built
            // chart in its Topology tab.
            search(editor, TopoTabPanel.class).add(panel);
            search(editor, TopoTabPanel.class).revalidate();
            // Edit mode is switched on before loading, so the editor's jobs can change the graph.
            chart.performAction("action.mode.edit");
            toolbar.setChart(chart);
            // Putting the chart in the tab lookup under TopoChart.OBJECT_NAME means code reading
            // the lookup under that name gets this chart.
            lookup.put(TopoChart.OBJECT_NAME, chart);
            // A null service loads the default new-service handle and passes true for the second
            // argument; an existing service passes false.
            chart.loadChart(service != null ? service : TemplateManager.getDefaultNewServiceMH().toString(), service == null, false);
            return chart;
        });
    }

    /**
     * With the node selected, right-clicks the chart's other node (again until its menu, not the
     * background's, opens: the node may still be placed) and clicks the item found by the texts in
     * turn (sub-menus), as TopoChartJobsTest does.
     */
    private static void choose(TopoChart chart, long selected, long nodeID, String... texts) throws Exception {
        List<MenuElement> path = new ArrayList<MenuElement>();
        List<String> seen = new ArrayList<String>();
        // The whole attempt is redone on every poll: the menu is cleared, the node is selected
        // again, and the other node is right-clicked at the centre of its device bounds, until the
        // item path is found.
        waitFor(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            chart.getGraph().deselectAll();
            chart.getGraph().getNodeByID(selected, false).setSelected(true);
            JComponent inner = chart.getCanvas().getInnerCanvas();
            Rectangle r = chart.getCanvas().toDevice(chart.getGraph().getNodeByID(nodeID, false).getBounds());
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                inner.dispatchEvent(new MouseEvent(inner, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                                   r.x + r.width / 2, r.y + r.height / 2, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
            }
            path.clear();
            path.addAll(List.of(MenuSelectionManager.defaultManager().getSelectedPath()));
            for (String text : texts) {
                // At each level the search continues from the item matched on the previous level;
                // with an empty path the level has no items and the poll returns false.
                MenuElement[] items = path.isEmpty() ? new MenuElement[0] : path.get(path.size() - 1).getSubElements();
                path.add(null);
                seen.clear();
                // A sub-menu's sub-elements are one JPopupMenu, so a single popup is unwrapped to
                // reach its items.
                for (MenuElement item : items.length == 1 && items[0] instanceof JPopupMenu ? items[0].getSubElements() : items) {
                    seen.add(((JMenuItem) item).getText());
                    path.set(path.size() - 1, text.equals(((JMenuItem) item).getText()) ? item : path.get(path.size() - 1));
                }
                // A null in the last slot means no item at this level had the text, so the menu is
                // opened again on the next poll.
                if (path.get(path.size() - 1) == null) {
                    return false;
                }
            }
            return true;
        }, () -> "no " + List.of(texts) + " on the node's menu: " + seen);
        onEdt(() -> {
            // The selected path is cleared before the click so that the open menu does not stay
            // behind.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            ((JMenuItem) path.get(path.size() - 1)).doClick(0);
            return null;
        });
    }

    /** Records from now on the texts listed in each message window the program opens (its list of errors). */
    private static AWTEventListener listed(List<String> texts) {
        // Hierarchy events fire many times for the same window; seen keeps each pane from being
        // read twice, and it also holds null, so events from other sources are skipped after the
        // first one.
        List<Object> seen = new ArrayList<Object>();
        AWTEventListener l = e -> {
            JOptionPane pane = e.getSource() instanceof JOptionPane && ((JOptionPane) e.getSource()).isShowing() ? (JOptionPane) e.getSource() : null;
            if (seen.contains(pane)) {
                return;
            }
            seen.add(pane);
            // Only a message given as an Object[] is searched, and only the JLabels inside a
            // JScrollPane element are read, with their HTML tags stripped.
            for (Object o : pane != null && pane.getMessage() instanceof Object[] ? (Object[]) pane.getMessage() : new Object[0]) {
                for (JLabel label : o instanceof JScrollPane ? all((JScrollPane) o, JLabel.class) : List.<JLabel>of()) {
                    texts.add(label.getText().replaceAll("<[^>]*>", ""));
                }
            }
        };
        // The listener is added to the default toolkit, so the caller must remove it.
        Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.HIERARCHY_EVENT_MASK);
        return l;
    }

    /**
     * The Service Levels tab filled in: the SLO's name and threshold, the period of the description, and
     * the business hours of the descriptions picked under Other; returns the business hours' list.
     */
    private static ScheduleLeftRightList serviceLevel(ServiceMainFrame editor, String name, String threshold, String period, String... businessHours) throws Exception {
        select(editor, "Service Levels");
        SwingUtilities.invokeAndWait(() -> {
            fields(editor).get(0).setText(name);
            fields(editor).get(1).setText(threshold);
        });
        // The period's dialog is opened through clickLater, and its selection is made directly on
        // the list and not by a click.
        clickLater(button(editor, StandardLabels.SELECT + "..."));
        ScheduleSelectionDialog periods = waitForWindow(ScheduleSelectionDialog.class);
        // More than one entry shows that the period list has been filled.
        waitFor(() -> periods.getScheduleList().getModel().getSize() > 1, () -> "no periods");
        SwingUtilities.invokeAndWait(() -> periods.getScheduleList().setSelectedValue(pick(periods.getScheduleList(), period).get(0), false));
        click(periods, "OK");
        // Choosing Other enables the business-hours list.
        click(editor, "Other");
        ScheduleLeftRightList hours = onEdt(() -> search(search(editor, SLATabPanel.class), ScheduleLeftRightList.class));
        // The three available entries are the business-hours schedules made in open, so the picks
        // below find them.
        waitFor(() -> hours.isEnabled() && hours.getLeftJList().getModel().getSize() == 3, () -> "available: " + onEdt(() -> items(hours.getLeftJList())));
        onEdt(() -> {
            hours.moveRight(pick(hours.getLeftJList(), businessHours));
            return null;
        });
        return hours;
    }

    /** The list's items. */
    private static List<String> items(JList<?> list) {
        // Items are turned into text with String.valueOf, which gives "null" for a null element.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return items;
    }

    /** The list's schedules of the descriptions (shown at the end of each item, in brackets). */
    private static List<Object> pick(JList<?> list, String... descriptions) {
        List<Object> picked = new ArrayList<Object>();
        for (String description : descriptions) {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Each description is matched against the end of the item's text in brackets, so
                // an item whose text only contains the description elsewhere does not match.
                if (items(list).get(i).endsWith("(" + description + ")")) {
                    picked.add(list.getModel().getElementAt(i));
                }
            }
        }
        // The count check fails when a description matches no item or more than one.
        assertEquals(descriptions.length, picked.size(), items(list).toString());
        return picked;
    }

    /** Selects the tree's row, right-clicks it and clicks the pop-up menu's item. */
    private static void popupItem(JTree tree, String row, String item) throws Exception {
        JPopupMenu popup = onEdt(() -> {
            int index = ServiceModelerJobsTest.treeRows(tree).indexOf(row);
            tree.setSelectionRow(index);
            Rectangle r = tree.getRowBounds(index);
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
                // The right-click lands 5 px inside the row's bounds, as a pressed and released
                // pair, and the pressed event carries the pop-up trigger flag.
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                                  r.x + 5, r.y + 5, 1, id == MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3));
            }
            // The pop-up is searched in any showing window, and then under the tree's root,
            // because it may have its own window or sit in the root's layers.
            for (Window w : Window.getWindows()) {
                JPopupMenu p = w.isShowing() ? search(w, JPopupMenu.class) : null;
                if (p != null) {
                    return p;
                }
            }
            return search(SwingUtilities.getRoot(tree), JPopupMenu.class);
        });
        assertTrue(popup != null, "no pop-up menu on " + row);
        onEdt(() -> {
            for (JMenuItem i : all(popup, JMenuItem.class)) {
                if (item.equals(i.getText())) {
                    // The pop-up is hidden before the item is clicked, and an item missing from
                    // the menu fails the test with its text.
                    popup.setVisible(false);
                    i.doClick(0);
                    return null;
                }
            }
            throw new AssertionError("no pop-up item " + item);
        });
    }
}
