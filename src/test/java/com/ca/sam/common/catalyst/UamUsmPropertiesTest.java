/*
 * Fills staging tables in an in-memory H2 database, registers SamModelRepository, AlarmRepository
 * and UamUsmProperties with ContextFactory, and asks for the properties of the CI behind each
 * alarm id. The fixture links each alarm to a model handle, each model handle to an INSTANCE_ID
 * value, and each instance id to CIStaging rows, and the assertions depend on that whole chain.
 * The class's KeyNames are paired in order with a row's KeyValues, and a row without a tenant
 * takes one from a row with the same instance id under another MDR. The static getPropertiesFromPS
 * flag is switched off for the class and restored afterwards.
 */
package com.ca.sam.common.catalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ca.sam.manager.alarm.AlarmRepository;
import com.ca.sam.manager.repository.SamModelRepository;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The USM properties of an alerted CI, read from the staging records through Hibernate (an
 * in-memory H2 database named by hibernate.properties on the test class path): all properties
 * with the class's correlation keys, a chosen few, the tenant of a "CA SOI" alert taken from
 * another connector's record, and an alert the repository does not know.
 */
class UamUsmPropertiesTest {

    /**
     * Attribute ids used as the alarm's columns and as the model attribute that holds the instance
     * id.
     */
    static final int MODEL_HANDLE = 73555, CONNECTOR_ID = 73557, EVENT_SOURCE = 73627, INSTANCE_ID = 65584;

    static ApplicationContext context = new DefaultApplicationContext();
    static AlarmRepository alarms;
    static boolean fromPS;

    @BeforeAll
    static void staging() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // connections opened later still see these tables and rows.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:staging;DB_CLOSE_DELAY=-1", "sa", "");
             Statement s = c.createStatement()) {
            s.execute("create table Clazz (ClassID int primary key, ClassName varchar(64), KeyNames varchar(255))");
            s.execute("create table CIStaging (CIID bigint primary key, InstanceID varchar(64), Label varchar(64), Description varchar(255),"
                + " Category varchar(64), Vendor varchar(64), DeviceID varchar(64), IPAddress varchar(64), TenantID varchar(64),"
                + " CILicURL varchar(255), CINamespaceMapID varchar(64), SiloResourceID varchar(64), ClassID int, ConnectorID int,"
                + " AdminStatus int, ModificationTime timestamp, KeyValues varchar(1024))");
            s.execute("create table ConnectorConfiguration (ConnectorID int primary key, MDRName varchar(64))");
            // KeyNames is a comma list matched by position with KeyValues split on newlines: row
            // 1's 'web01' char(10) '00:11:22:33:44:55' gives HostName=web01 and
            // PrimaryMacAddress=00:11:22:33:44:55.
            s.execute("insert into Clazz values (42, 'ComputerSystem', 'HostName,PrimaryMacAddress')");
            s.execute("insert into CIStaging values (1, 'ci-web', 'web01', 'Web server', 'Server', 'Acme', 'dev-1', '10.0.0.1', 't-east',"
                + " null, null, null, 42, 7, 1, null, 'web01' || char(10) || '00:11:22:33:44:55')");
            // Row 2 has no tenant and a single key value, so PrimaryMacAddress comes back null for
            // it.
            s.execute("insert into CIStaging values (2, 'ci-db', 'db01', 'Database', 'Server', 'Acme', 'dev-2', '10.0.0.2', null,"
                + " null, null, null, 42, 8, null, null, 'db01')");
            // Same instance id as row 2, but under connector 9 and with tenant t-west, which is
            // the value the a-2 alert is expected to get.
            s.execute("insert into CIStaging values (3, 'ci-db', 'db01', 'Database', 'Server', 'Acme', 'dev-2', '10.0.0.2', 't-west',"
                + " null, null, null, 42, 9, null, null, 'db01')");
            // Connectors 7 and 8 share one MDR name and 9 has a different one; this difference
            // decides which row lends row 2 its tenant.
            s.execute("insert into ConnectorConfiguration values (7, 'CA:00030 Spectrum'), (8, 'CA:00030 Spectrum'), (9, 'CA:00045 SCOM')");
        }
        // Keeps the previous value so restore can put it back after the class's tests.
        fromPS = UamUsmProperties.getPropertiesFromPS;
        UamUsmProperties.getPropertiesFromPS = false;
        // the type repository the host has loaded at its start; only its presence matters here
        context.setObject("com.rendato.topo.TypeHierarchyRepository", "global", Proxy.newProxyInstance(TypeRepository.class.getClassLoader(),
            new Class<?>[] {TypeRepository.class, ContextObject.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
    }

    @AfterAll
    static void restore() {
        UamUsmProperties.getPropertiesFromPS = fromPS;
    }

    /**
     * The column map's order must match the append order: model handle, connector id, then event
     * source.
     */
    private static Alarm alarm(String id, long model, int connector, String source) {
        Alarm alarm = new Alarm();
        AttributeColumnMap columns = new AttributeColumnMap();
        columns.add(MODEL_HANDLE);
        columns.add(CONNECTOR_ID);
        columns.add(EVENT_SOURCE);
        alarm.setAttrColumnMap(columns);
        alarm.append(new CsModelHandle(model));
        alarm.append(connector);
        alarm.append(source);
        alarm.setAlarmID(id);
        return alarm;
    }

    @Test
    void propertiesOfTheAlertedCiComeFromStaging() throws Exception {
        // Registers each class under its name so the getContextObject calls below create it inside
        // the shared context.
        ContextFactory.registerContextObject("com.rendato.topo.ModelRepository", SamModelRepository.class);
        ContextFactory.registerContextObject("com.rendato.BackEndAlarmDataModel", AlarmRepository.class);
        ContextFactory.registerContextObject(UamUsmProperties.ATTRIBUTE_NAME, UamUsmProperties.class);
        SamModelRepository models = (SamModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
        // The model handle links to an instance id, which is matched against CIStaging.InstanceID.
        models.updateAttribute(new CsModelHandle(0x10000000000001L), INSTANCE_ID, "ci-web");
        models.updateAttribute(new CsModelHandle(0x10000000000002L), INSTANCE_ID, "ci-db");
        alarms = (AlarmRepository) ContextFactory.getContextObject("com.rendato.BackEndAlarmDataModel", "global", context);
        alarms.putAlarm(alarm("a-1", 0x10000000000001L, 7, "Spectrum"));
        alarms.putAlarm(alarm("a-2", 0x10000000000002L, 8, "CA SOI"));
        UamUsmProperties props = (UamUsmProperties) ContextFactory.getContextObject(UamUsmProperties.ATTRIBUTE_NAME,
            UamUsmProperties.ATTRIBUTE_SCOPE, context);

        Map<String, String> web = props.getUSMPropertiesForAlertedCI("a-1", null, context);
        assertEquals("web01", web.get("Label"));
        assertEquals("t-east", web.get("TenantID"));
        assertEquals("42", web.get("ClassID"));
        assertEquals("7", web.get("ConnectorID"));
        assertEquals("1", web.get("AdminStatus"));
        assertEquals("web01", web.get("HostName"));
        assertEquals("00:11:22:33:44:55", web.get("PrimaryMacAddress"));

        // Owner has no value and is left out entirely, and hostname is returned under the name as
        // requested, even though the full map spells it HostName.
        assertEquals(Map.of("IPAddress", "10.0.0.1", "hostname", "web01"),
            props.getUSMPropertiesForAlertedCI("a-1", Arrays.asList("IPAddress", "hostname", "Owner"), context));

        // the CA SOI alert's own record has no tenant: the one of the CI's record from a connector
        // other than CA:00030 is taken
        Map<String, String> db = props.getUSMPropertiesForAlertedCI("a-2", null, context);
        assertEquals("db01", db.get("Label"));
        assertEquals("t-west", db.get("TenantID"));
        assertNull(db.get("PrimaryMacAddress"));

        // An alarm id the repository lacks gives null, not an empty map.
        assertNull(props.getUSMPropertiesForAlertedCI("a-9", null, context));

        // an alert without an event source still gets its CI's properties
        alarms.putAlarm(alarm("a-3", 0x10000000000001L, 7, null));
        assertEquals("web01", props.getUSMPropertiesForAlertedCI("a-3", null, context).get("Label"));
    }
}
