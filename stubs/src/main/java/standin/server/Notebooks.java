/*
 * Server stand-in: the notebooks of CIs (topo/getNotebook) and the server's dynamic notebook table
 * configs ("dyn-cfg--table-notebook-<class>", the template of DynamicConfigConstants with a column
 * for each property of the class). A CI's notebook is the data file's
 * <notebook model instance><sheet id name type><property name value/></sheet></notebook>; its
 * instance is the model's instance ID (attribute 65584). The reconciled sheet is made from
 * its sheets.
 */
package standin.server;

import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.catalyst.PropertyData;
import com.ca.sam.common.catalyst.SheetData;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.DynamicConfigConstants;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

class Notebooks
{
    private static final String RECONCILED = "reconciledSheet";
    private static final String TABLE = DynamicConfigConstants.DYNAMIC_CFG_PREFIX + DynamicConfigConstants.TABLE_NOTEBOOK_CORE;

    private final Map<CsModelHandle, String> instances = new HashMap<>();
    private final Map<String, Element> notebooks = new HashMap<>();

    void load(Element root)
    {
        for (Object o : root.getChildren("notebook"))
        {
            Element n = (Element)o;
            instances.put(new CsModelHandle(Long.decode(n.getAttributeValue("model"))), n.getAttributeValue("instance"));
            notebooks.put(n.getAttributeValue("instance"), n);
        }
    }

    /** The model's instance ID; null for a model without a notebook. */
    String instance(CsModelHandle mh)
    {
        return instances.get(mh);
    }

    /**
     * The request's instance's sheets, each property with its class's property id; with the filter
     * "reconciledSheet" one sheet of that name reconciling them (of the first sheet's class, each
     * property's first value). Null without a notebook.
     */
    NotebookData get(Store store, NotebookRequest request)
    {
        Element n = notebooks.get(request.getInstance());
        if (n == null)
            return null;
        boolean reconcile = RECONCILED.equals(request.getFilter());
        NotebookData data = new NotebookData();
        data.setId(request.getInstance());
        SheetData reconciled = null;
        for (Object o : n.getChildren("sheet"))
        {
            Element s = (Element)o;
            SheetData sheet = new SheetData();
            sheet.setId(reconcile ? RECONCILED : s.getAttributeValue("id"));
            sheet.setName(reconcile ? RECONCILED : s.getAttributeValue("name"));
            sheet.setType(s.getAttributeValue("type"));
            if (reconciled != null)
                sheet = reconciled;
            USMType type = type(store, sheet.getType());
            for (Object p : s.getChildren("property"))
            {
                String name = ((Element)p).getAttributeValue("name");
                PropertyInfo info = property(type, name);
                if (sheet.getProperty(name) == null)
                    sheet.addProperty(new PropertyData<String>(info == null ? 0 : info.getId(), name, "string",
                        info == null ? 0 : info.getId(), ((Element)p).getAttributeValue("value")));
            }
            if (sheet != reconciled)
                data.addSheet(sheet);
            if (reconcile)
                reconciled = sheet;
        }
        return data;
    }

    /** The config files with each notebook table config asked for and not found made from its class. */
    static Map<String, Object> withTables(Store store, Map<String, Object> files)
    {
        for (Map.Entry<String, Object> e : files.entrySet())
        {
            String name = e.getKey().substring(0, e.getKey().lastIndexOf('@')).replaceFirst("\\.xml$", "");
            USMType type = name.startsWith(TABLE) ? type(store, name.substring(TABLE.length())) : null;
            if (!(e.getValue() instanceof FileNotFoundException) || type == null)
                continue;
            StringBuilder columns = new StringBuilder();
            for (PropertyInfo p : type.getProperties())
                columns.append("<column>\n<name>").append(p.getName()).append("</name>\n<content>\n<attribute>").append(p.getId())
                    .append("</attribute>\n</content>\n</column>\n");
            e.setValue(DynamicConfigConstants.TABLE_XML.replace("<column idref=\"column-row-summary-config\"/>\n", "")
                .replace(DynamicConfigConstants.TOK_XML_NAME, type.getTypeTag()).replace(DynamicConfigConstants.TOK_COL_LIST, columns));
        }
        return files;
    }

    private static USMType type(Store store, String tag)
    {
        for (USMType t : store.getClasses())
            if (t.getTypeTag().equals(tag))
                return t;
        return null;
    }

    private static PropertyInfo property(USMType type, String name)
    {
        if (type != null)
            for (PropertyInfo p : type.getProperties())
                if (p.getName().equals(name))
                    return p;
        return null;
    }
}
