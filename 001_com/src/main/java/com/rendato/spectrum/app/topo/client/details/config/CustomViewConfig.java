package com.rendato.spectrum.app.topo.client.details.config;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.expression.parse.ParseContext;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Configures a subview backed by a custom model table panel and a referenced table specification.
 * It contributes no attributes.
 */
public class CustomViewConfig extends ExtensibleViewConfig
        implements ReferenceConfig, TitledConfig {
    private String titleTag = null;

    // The table config name
    private String tableConfigName;
    /**
     * Stays null unless a table element was parsed.
     */
    private TableConfig tableConfig;

    private String modelTablePanelClassName = null;

    /**
     * Unused; the attribute set of this config is always empty.
     */
    private Set attributeSet = null;


    /**
     * Create a CustomViewConfig.
     */
    public CustomViewConfig() {
    }

    /**
     * Duplicate information about the given CustomViewConfig in this
     * CustomViewConfig.
     *
     * @param from The CustomViewConfig from which information
     *             is copied to form this CustomViewConfig.
     */
    private CustomViewConfig(CustomViewConfig from) {
        super(from);
        // The title tag, table name, panel class name and superclass state are copied. The table
        // config is shared with the clone, not duplicated.
        titleTag = from.titleTag;
        tableConfigName = from.tableConfigName;
        tableConfig = from.tableConfig;
        modelTablePanelClassName = from.modelTablePanelClassName;
    }

    /**
     * Duplicate information about this ViewConfig object.
     *
     * @return The duplicated information in a new ViewConfig object.
     */
    public Object clone() {
        return new CustomViewConfig(this);
    }

    /**
     * Returns the tag that identifies the title for this
     * <code>ViewConfig</code> object.
     *
     * @return The tag used to find a localized title
     *         string.
     */
    public String getTitleTag() {
        return titleTag;
    }

    /**
     * Sets the tag that identifies the title for this
     * <code>ViewConfig</code> object.
     *
     * @param titleTag The tag used to find a localized title
     *                 string.
     */
    public void setTitleTag(String titleTag) {
        this.titleTag = titleTag;
    }

    /**
     * Copy the information from the given element containing a field-view.
     *
     * @param element          The element containing subview information.
     * @param parseContext     The parseContext that handles expressions.
     * @param refConfigFactory config factory
     * @throws ConfigException If the class can not be found.
     */
    public void updateFromXML(Element element, ParseContext parseContext,
                              RefConfigFactory refConfigFactory,
                              String imposedSubAppName)
            throws ConfigException {
        // Get the (hopefully unique) name
        name = element.getAttributeValue("id");

        // now walk over each element.
        for (Iterator children = element.getChildren().iterator(); children.hasNext(); ) {
            Element child = (Element) children.next();
            String childName = child.getName();

            // Child order matters. A title seen before table wins, while a title after table
            // overwrites the table's title.
            if ("title".equals(childName)) {
                titleTag = child.getTextNormalize();
            } else if ("custom-model-table-panel".equals(childName)) {
                modelTablePanelClassName = child.getTextNormalize();
            } else if ("table".equals(childName)) {
                tableConfigName = child.getTextNormalize();

                // The cast throws ClassCastException if the factory returns anything other than a
                // TableSpecification for this name.
                TableSpecification tableSpec =
                        (TableSpecification) refConfigFactory.getReferencedObject
                                (tableConfigName,
                                        parseContext,
                                        TableSpecification.class,
                                        imposedSubAppName);

                tableConfig = new TableConfig(tableSpec,
                        refConfigFactory.getAppContext());

                // The table's title is a fallback, used only when no title element came earlier.
                if (titleTag == null && tableConfig.getTitleTag() != null) {
                    titleTag = tableConfig.getTitleTag();
                }
            } else if (!updateFromExtendedXML(child, parseContext,
                    refConfigFactory, imposedSubAppName)) {
                if (debugOn()) {
                    log("CustomViewConfig.updateFromXML: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }
    }

    /**
     * Return a reference to the list of attributeTags in this action.
     * This list is not used for CustomViewConfigs.
     *
     * @return An empty list.
     */
    public List getAttributeList() {
        // The shared immutable empty list. Callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    /**
     * Return a reference to the set of attributeTags in this action.
     * This set is not used for CustomViewConfigs.
     *
     * @return An empty set.
     */
    public Set getAttributeSet() {
        return Collections.EMPTY_SET;
    }

    public String getCustomModelTablePanelClassName() {
        return modelTablePanelClassName;
    }

    public String getTableConfigName() {
        return tableConfigName;
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    /**
     * The table reference is not written, so this text does not reproduce the full configuration.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("<custom-model-table-subview>\n");
        sb.append("    <title>").append(titleTag).append("</title>\n");
        sb.append("    <custom-model-table-panel>").
                append(modelTablePanelClassName).
                append("</custom-model-table-panel>\n");
        sb.append("    <privilege>").append(privilegeTag).append(
                "</privilege>\n");
        sb.append("</custom-model-table-subview>");

        return sb.toString();
    }
}
