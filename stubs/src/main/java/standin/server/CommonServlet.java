/*
 * Server stand-in: the common/* requests of the console. Sub-application definitions and config
 * files are the console's own settings, read from the classpath (config/subapps.xml and
 * config/<sub-application>/<file>); preferences and users come from the store. The licence
 * request is always refused.
 */
package standin.server;

import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.util.attribute.MtypeAttr;
import com.rendato.spectrum.app.util.attribute.MtypeAttrProperties;
import com.rendato.spectrum.app.util.attribute.MtypeProperties;
import com.rendato.spectrum.app.util.attribute.RelProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

class CommonServlet extends StandInServlet
{
    private static final long serialVersionUID = 1L;

    /** The sub-application searched after the requested ones, as the console's parser does. */
    static final String COMMON_SUB_APP = "common";
    /** The reason of the 402 reply that the console reads as "no valid licences". */
    static final String NO_VALID_LICENSES = "7";

    CommonServlet(Store store)
    {
        super(store);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String op = op(req);
        try
        {
            if (op.equals("getSubApps"))
                reply(resp, getSubApps());
            else if (op.equals("loadConfigs"))
                reply(resp, store.searches.withSaved(loadConfigs(readBody(req))));
            else if (op.equals("findConfig"))
                reply(resp, Notebooks.withTables(store, store.searches.withSaved(findConfig(req.getParameter("app"), (String[])readBody(req)))));
            else if (op.startsWith("preferenceManager/"))
                preferences(op.substring("preferenceManager/".length()), req, resp);
            else if (op.equals("isLicensedFor"))
                fail(resp, 402, NO_VALID_LICENSES);
            else if (EscalationActionHandler.handles(op))
                reply(resp, EscalationActionHandler.handle(store, op, req.getParameter("actionId"), readBody(req), req.getRemoteUser()));
            else if (op.equals("getUserRoles"))
                reply(resp, new String[] {store.getGroup(req.getRemoteUser())});
            else if (op.startsWith("attrConfig/"))
                reply(resp, attrConfig(op.substring("attrConfig/".length()), req));
            else if (op.equals("email"))
                MailOutbox.send(store, req);
            else if (UserAdmin.REQUESTS.contains(op))
                reply(resp, store.admin.handle(op, req, readBody(req)));
            else if (EscalationHandler.handles(op))
                reply(resp, EscalationHandler.data(store, op, readBody(req)));
            else if (LaunchHandler.handles(op))
                store.launches.handle(op, req, resp);
            else if (AuditLog.handles(op))
                reply(resp, store.audit.handle(op, readBody(req)));
            else if (ScheduleHandler.handles(op))
                reply(resp, ScheduleHandler.handle(store, op, req, readBody(req)));
            else
                fail(resp, HttpServletResponse.SC_NOT_FOUND, "Unknown request common/" + op);
        }
        catch (Exception e)
        {
            fail(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e));
        }
    }

    /**
     * The attribute, model type and relation definitions of the store. No attribute is pooled and
     * none is read from outside the models.
     */
    private Object attrConfig(String op, HttpServletRequest req) throws IOException
    {
        String idParam = req.getParameter("id");
        int id = idParam == null ? 0 : Long.decode(idParam).intValue();
        switch (op)
        {
            case "poolable":
                return new HashSet<Object>();
            case "props":
                // an attribute the store does not define: null, which the client reads as "no properties"
                return idParam != null ? store.getAttribute(id) : new ArrayList<>(store.getAttributes());
            case "enum":
                return enumLabels(store, id);
            case "derived":
                return mtypes(store.getDerivedTypes(id));
            case "instantiable":
                return mtypes(store.getInstantiableTypes());
            case "mtype":
                Store.ModelType type = store.getModelType(id);
                return type == null ? null : mtypes(Collections.singletonList(type))[0];
            case "mtypeattrs":
                return mtypeAttrs(store.getModelType(id));
            case "rules":
                // a defined relation relates every pair of types
                return store.getRelation(id) == null ? null : new HashMap<Object, Object>();
            case "rel":
                return store.getRelation(id) == null ? null : new RelProperties();
            case "getClassRelMap":
                return new HashMap<Object, Object>();
            case "getExtAttrMap":
                Map<Integer, Boolean> external = new HashMap<>();
                for (int attrID : (int[])readBody(req))
                    external.put(attrID, Boolean.FALSE);
                return external;
            default:
                return null;
        }
    }

    /** The labels of an enumerated attribute: the values of the enum element its definition names. */
    static Map<Number, String> enumLabels(Store store, int attrID)
    {
        Map<Number, String> labels = new LinkedHashMap<>();
        String name = store.getAttributeEnum(attrID);
        for (EnumType e : store.getEnums())
            if (e.getName().equals(name))
                for (int i = 0; i < e.getValues().size(); i++)
                    labels.put(i, e.getValues().get(i));
        return labels;
    }

    static MtypeProperties[] mtypes(List<Store.ModelType> types)
    {
        MtypeProperties[] props = new MtypeProperties[types.size()];
        for (int i = 0; i < props.length; i++)
        {
            props[i] = new MtypeProperties();
            props[i].mtypeID = types.get(i).id;
            props[i].instantiable = types.get(i).instantiable;
        }
        return props;
    }

    /** One entry per attribute of the type (none for a type the store does not define). */
    static MtypeAttr[] mtypeAttrs(Store.ModelType type)
    {
        MtypeAttr[] attrs = new MtypeAttr[type == null ? 0 : type.attrIDs.size()];
        for (int i = 0; i < attrs.length; i++)
            attrs[i] = new MtypeAttrProperties();
        return attrs;
    }

    /** [0] sub-application parameters by name, [1] application parameters, [2] global parameters. */
    static Map<?, ?>[] getSubApps() throws Exception
    {
        Map<String, Map<String, String>> subApps = new LinkedHashMap<>();
        Map<String, String> appParams = new HashMap<>();
        try (InputStream in = CommonServlet.class.getResourceAsStream("/config/subapps.xml"))
        {
            Element root = new SAXBuilder().build(in).getRootElement();
            readParameters(root, appParams);
            for (Object o : root.getChildren("sub-application"))
            {
                Element sub = (Element)o;
                Map<String, String> params = new HashMap<>();
                readParameters(sub, params);
                subApps.put(sub.getAttributeValue("name"), params);
            }
        }
        return new Map<?, ?>[] {subApps, appParams, new HashMap<String, String>()};
    }

    private static void readParameters(Element parent, Map<String, String> params)
    {
        for (Object o : parent.getChildren("parameter"))
        {
            Element p = (Element)o;
            params.put(p.getAttributeValue("name"), p.getTextTrim().isEmpty() ? p.getAttributeValue("value") : p.getTextTrim());
        }
    }

    /** Every file asked for by each sub-application, keyed "file@sub-application". */
    static Map<String, Object> loadConfigs(Object body)
    {
        Map<String, Object> files = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>)body).entrySet())
            for (Object file : (List<?>)e.getValue())
                addConfig(files, (String)file, null, (String)e.getKey());
        return files;
    }

    /** Each "name[@imposed]" looked up in the imposed sub-application, then in app, then in common. */
    static Map<String, Object> findConfig(String app, String[] names)
    {
        Map<String, Object> files = new LinkedHashMap<>();
        for (String name : names)
        {
            int at = name.indexOf('@');
            addConfig(files, at < 0 ? name : name.substring(0, at), at < 0 ? null : name.substring(at + 1), app);
        }
        return files;
    }

    private static void addConfig(Map<String, Object> files, String file, String imposed, String app)
    {
        for (String sub : new String[] {imposed, app, COMMON_SUB_APP})
        {
            if (sub == null)
                continue;
            String text = readConfig(sub, file);
            if (text != null)
            {
                files.put(file + "@" + sub, text);
                return;
            }
        }
        files.put(file + "@" + (imposed != null ? imposed : app), new FileNotFoundException(file));
    }

    private static String readConfig(String subApp, String file)
    {
        if (file.contains("..") || subApp.contains(".."))
            return null;
        try (InputStream in = CommonServlet.class.getResourceAsStream("/config/" + subApp + "/" + file))
        {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private void preferences(String op, HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        String level = op.replaceFirst("^(get|save|getDefault)", "");
        String key;
        if (level.equals("User"))
            key = level + ":" + unescape(req.getParameter("user.name"));
        else if (level.equals("UserGroup"))
            key = level + ":" + unescape(req.getParameter("group"));
        else if (level.equals("System"))
            key = level;
        else
        {
            fail(resp, HttpServletResponse.SC_NOT_FOUND, "Unknown preference request " + op);
            return;
        }
        if (op.startsWith("getDefault"))
            reply(resp, store.getPreferenceDefaults());
        else if (op.startsWith("get"))
            reply(resp, store.getPreferences(key));
        else
        {
            store.savePreferences(key, (Element)readBody(req));
            reply(resp, null);
        }
    }

    /** Undoes the console's escaping of backslashes and quotes in names. */
    private static String unescape(String name)
    {
        return name == null ? "" : name.replaceAll("\\\\(.)", "$1");
    }
}
