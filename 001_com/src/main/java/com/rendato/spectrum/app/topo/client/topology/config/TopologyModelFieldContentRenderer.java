/*
 * Turns a field component's column configuration into a flat list of label and value pairs for a
 * topology node, and measures the space those values need. Each getIconFields overload resolves
 * the underlying Model, wraps it in a ModelRenderContext, and ends in the overload that takes that
 * context. That overload keeps the fields whose display condition holds and for which the user is
 * privileged, then renders each one's value. It stores the field group, context and column list in
 * fields, so each call replaces the previous call's state. getFieldExtent builds the list again
 * and sizes it with font metrics and the component's spacing settings.
 */
package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.swing.config.SwingTemplateConfig;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.topo.client.topology.JIconPanel;
import com.rendato.spectrum.app.topo.client.topology.render.TopologyModelRenderContext;
import com.rendato.spectrum.app.topo.common.topology.TopologyModel;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.FieldGroupConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class computes the label/value fields shown by a field component of a topology icon.
 */
public class TopologyModelFieldContentRenderer implements Disposable {
    /**
     * Horizontal padding in pixels, added on each side of the widest value.
     */
    private static final int LEFT_RIGHT_BORDER = 5;

    /**
     * Per-field record kept between filtering and rendering: the column label, its attribute IDs
     * and the renderer looked up once in advance.
     */
    public static class ComputedIconField {
        private Renderer contentRenderer = null;
        private String labelName = null;
        private List attrIDList = null;

        public ComputedIconField(ColumnConfig columnConfig, Renderer contentRenderer) {
            this.contentRenderer = contentRenderer;
            this.labelName = columnConfig.getName();
            this.attrIDList = columnConfig.getAttributeList(); // Keep a reference to the constructed
                                                               // list for post processing
        }

        /**
         * Drops all three references, so the getters return null afterwards.
         */
        public void clear() {
            this.contentRenderer = null;
            this.labelName = null;
            this.attrIDList = null;
        }

        public String getLabelName() {
            return this.labelName;
        }

        public List getAttributeList() {
            return this.attrIDList;
        }

        public Renderer getContentRenderer() {
            return this.contentRenderer;
        }
    }

    private ArrayList columnList;
    private Locale locale;
    private ApplicationContext appContext;
    private FieldGroupConfig fieldGroupConfig = null;
    private ModelRenderContext modelRenderContext = null;

    public TopologyModelFieldContentRenderer(ApplicationContext context, Locale locale) {
        this.locale = locale;
        this.appContext = context;
    }

    /**
     * Returns null when either argument is null. A MutableTopologyModel is unwrapped to its Model;
     * any other topology model must itself be a Model, or the cast fails.
     */
    public List getIconFields(FieldCompConfig fieldCompConfig, TopologyModel topoModel) {
        // Is there a Model Object behind the JIcon. The Renderer might need it.
        if (topoModel == null || fieldCompConfig == null) return null;
        Model model = null;
        if (topoModel instanceof JIconPanel.MutableTopologyModel) {
            model = ((JIconPanel.MutableTopologyModel) topoModel).getModel();
        } else {
            model = (Model) topoModel;
        }
        ModelRenderContext mrc = new ModelRenderContext(appContext);
        mrc.setModel(model);
        return getIconFields(fieldCompConfig, mrc);
    }

    /**
     * Same model resolution as the overload above, with the topology model taken from the render
     * context.
     */
    public List getIconFields(FieldCompConfig fieldCompConfig,
                              TopologyModelRenderContext topoModelRenderContext) {
        TopologyModel topoModel = topoModelRenderContext.getTopologyModel();
        // Is there a Model Object behind the JIcon. The Renderer might need it.
        Model model = null;
        if (topoModel instanceof JIconPanel.MutableTopologyModel) {
            model = ((JIconPanel.MutableTopologyModel) topoModel).getModel();
        } else {
            model = (Model) topoModel;
        }
        ModelRenderContext mrc = new ModelRenderContext(appContext);
        mrc.setModel(model);
        return getIconFields(fieldCompConfig, mrc);
    }

    /**
     * Works in two passes. The first filters each column's configs, dropping nulls, fields whose
     * display condition fails and fields the user is not privileged for. The second renders each
     * kept field in column order. With columns [A, B] and [C] where B's condition fails, the
     * result is A then C.
     */
    public List getIconFields(FieldCompConfig fieldCompConfig, ModelRenderContext mrc) {
        List topoFieldList = new ArrayList();
        this.fieldGroupConfig = fieldCompConfig.getFieldGroupConfig();
        this.modelRenderContext = mrc;
        int columns = this.fieldGroupConfig.getColumnCount();
        this.columnList = new ArrayList(columns);

        for (int i = 0; i < columns; i++) {
            List configList = this.fieldGroupConfig.getColumnList(i);
            ArrayList myFieldList = new ArrayList(configList.size());

            for (Iterator configIter = configList.iterator(); configIter.hasNext();) {
                ColumnConfig columnConfig = (ColumnConfig) configIter.next();

                // Check against the condition.
                if (columnConfig != null

                        && columnConfig.evaluateDisplayCondition(this.modelRenderContext)) {
                    SwingTemplateConfig cellTemplate = (SwingTemplateConfig) columnConfig
                            .getCellTemplate();
                    boolean privileged = columnConfig.isUserPrivilegedFor();

                    // Get the renderer now, too. This should prevent lookups later.
                    Renderer contentRenderer = null;
                    ParamConfig contentConfig = columnConfig.getContent();
                    if (contentConfig != null) {
                        contentRenderer = contentConfig.getRenderer();
                    }

                    if (privileged) {
                        ComputedIconField computedField = new ComputedIconField(columnConfig,
                                                                                contentRenderer);
                        myFieldList.add(computedField);
                    }
                }
            }

            myFieldList.trimToSize(); // preserve some memory
            // A column whose fields were all filtered out is dropped rather than kept empty.
            if (myFieldList.size() > 0) {
                this.columnList.add(myFieldList);
            }
        }
        this.columnList.trimToSize(); // preserve some memory

        // populate data
        for (Iterator columnIter = this.columnList.iterator(); columnIter.hasNext();) {
            List myFieldList = (List) columnIter.next();
            for (Iterator fieldIter = myFieldList.iterator(); fieldIter.hasNext();) {
                ComputedIconField computedField = (ComputedIconField) fieldIter.next();
                Object value = null;
                // Rendering starts from a null value, so the renderer must derive the value from
                // the context; a missing renderer or a failed render yields an empty string.
                value = getValue(computedField.getContentRenderer(), this.modelRenderContext, value);
                String valueStr = null;
                if (value != null) {
                    valueStr = value.toString();
                } else {
                    valueStr = "";
                }
                topoFieldList.add(new TopologyIconField(computedField.getLabelName(), valueStr));
            }
        }
        return topoFieldList;
    }

    /**
     * Returns value unchanged when there is no renderer, the context is invalid or rendering
     * throws; the exception is printed, not rethrown.
     */
    private Object getValue(Renderer renderer, RenderContext renderContext, Object value) {
        Object newValue = value;
        try {
            if (renderer != null && renderContext.isValid())
                newValue = renderer.render(value, renderContext);
        } catch (RenderException e) {
            // Return the original value.
            e.printStackTrace();
        }

        return newValue;
    }

    /**
     * Sizes the field box from the widest rendered value and the sum of their heights. The widest
     * value is clamped to the configured minimum and then the maximum, each defaulting to 100 when
     * -1, so if the minimum exceeds the maximum, the maximum wins.
     */
    public Dimension getFieldExtent(FieldCompConfig fieldCompConfig, TopologyModel topoModel,
                                    Graphics g) {
        if (g == null) return new Dimension(50, 900); // fallback for when the graphics object
                                                      // has not been created yet.
        ArrayList valueList = (ArrayList) getIconFields(fieldCompConfig, topoModel);
        Font valueFont = fieldCompConfig.getValueFont();
        FontMetrics fm = g.getFontMetrics(valueFont);
        int maxWidth = 0;
        int totalHeight = 0;
        for (int j = 0; j < valueList.size(); j++) {
            TopologyIconField tif = (TopologyIconField) valueList.get(j);
            String value = tif.getFieldValue();
            if (value == null) value = "";
            Rectangle2D stringBounds = fm.getStringBounds(value, g);
            if (stringBounds != null) {
                int stringWidth = (int) stringBounds.getWidth();
                int stringHeight = (int) stringBounds.getHeight();
                if (stringWidth > maxWidth) {
                    maxWidth = stringWidth;
                }
                totalHeight += stringHeight;
            }
        }
        int preferredMaxWidth = fieldCompConfig.getMaximumFieldWidth();
        if (preferredMaxWidth == -1) {
            preferredMaxWidth = 100;
        }
        int preferredMinWidth = fieldCompConfig.getMinimumFieldWidth();
        if (preferredMinWidth == -1) {
            preferredMinWidth = 100;
        }

        if (maxWidth < preferredMinWidth) maxWidth = preferredMinWidth;
        if (maxWidth > preferredMaxWidth) maxWidth = preferredMaxWidth;
        double topBottomBorderSize = fieldCompConfig.getBorderSpacing();
        double spacing = fieldCompConfig.getVerticalSpacing();
        // Adds a border at top and bottom plus one gap between each pair of lines: three 15 px
        // lines with border 2 and spacing 3 give 4 + 6 + 45 = 55.
        int finalHeight = (int) (2 * topBottomBorderSize + (valueList.size() - 1) * spacing + totalHeight);
        // A widest value of 80 with default limits is raised to 100, giving a width of 110.
        int finalWidth = (int) (maxWidth + LEFT_RIGHT_BORDER * 2.0);
        return new Dimension(finalWidth, finalHeight);
    }

    public void clear() {}

    public void dispose() {}
}
