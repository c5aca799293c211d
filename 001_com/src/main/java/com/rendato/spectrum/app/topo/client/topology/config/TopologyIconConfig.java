/*
 * Holds the parsed rendering settings for one topology resource icon: a background shape with an
 * optional border stroke and colors, points for pipe connection and center of gravity, and an
 * ordered list of component configs. updateFromXML walks an element's children and fills these
 * fields, passing nested components to parseComponentList, which places each component by its
 * 1-based index and widens the icon's bounding box. The bounding box only grows, and getBounds
 * later uses it to place the icon around a center point. The attribute set and list are built
 * lazily from the components and reset whenever a component is added. For an instance built by the
 * public constructor, getScaledBGShape returns null until setZoomScale has run with a background
 * shape present.
 */
package com.rendato.spectrum.app.topo.client.topology.config;

import com.rendato.spectrum.app.awt.stroke.PenStroke;
import com.rendato.spectrum.app.swing.config.CellColorConfig;
import com.rendato.spectrum.app.swing.config.SwingConfigHelper;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.ConfigUtils;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.config.ReferenceConfig;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This class provides a set of routines for storing and accessing configuration data for rendering
 * Resource Icons in a Topology View.
 */
public class TopologyIconConfig extends AbstractBaseConfig implements AttributeListConfig, ReferenceConfig {
    private CellColorConfig colorConfig = null;
    private Shape bgShape = null;
    /**
     * Zoomed copy of bgShape, rebuilt by setZoomScale; it stays null until that call.
     */
    private Shape scaledBGShape = null;
    private Point2D pipeConnection = null;
    private Point2D centerOfGravity = null;
    private PenStroke bgShapeBorder = null;
    /**
     * Components in display order; it may hold null placeholders where an index skipped ahead, so
     * readers must check for null.
     */
    private List compConfigList = null;
    /**
     * This field and attributeSet are caches derived from the components; null means stale, and
     * they are rebuilt on next access.
     */
    private List attributeList = null;
    private Set attributeSet = null;
    /**
     * Extent measured from the icon's origin that covers the background shape and the text and
     * image components; updateFromXML and ensureBounds grow it and never shrink it.
     */
    private int boundingWidth = 0;
    private int boundingHeight = 0;

    public TopologyIconConfig() {
        compConfigList = new ArrayList();
    }

    /**
     * Copies every field except the two attribute caches, which stay null so the copy rebuilds
     * them on first use; the ArrayList cast holds because the list is always created as an
     * ArrayList.
     */
    protected TopologyIconConfig(TopologyIconConfig other) {
        super(other);
        colorConfig = other.colorConfig;
        bgShape = other.bgShape;
        pipeConnection = other.pipeConnection;
        scaledBGShape = other.scaledBGShape;
        bgShapeBorder = other.bgShapeBorder;
        boundingWidth = other.boundingWidth;
        boundingHeight = other.boundingHeight;
        centerOfGravity = other.centerOfGravity;
        compConfigList = (List) ((ArrayList) other.compConfigList).clone(); // shallow copy of the component list
    }

    public Object clone() {
        return new TopologyIconConfig(this);
    }

    /**
     * Populate this <I>IconConfig</I> object with configuration parameters from the
     * XML element <I>element.</I>
     * @param element XML row element
     * @param parse_context parse_context used to perform XML value subsitutions
     * @param refConfigFactory ConfigFactory used to parse XML elements representing subelements of
     *            _view config element
     * @param imposedSubAppName this is passed in by a view config parsing routine. The view config
     *            can impose a particular subapp that its contained elements should come from
     * @throws ConfigException when unable to parse a required parameter
     */
    public void updateFromXML(Element element, ParseContext parse_context,
                              RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException {
        Element child;
        String elem_name = element.getAttributeValue("id");
        // A missing id leaves the current name unchanged.
        if (elem_name != null) name = elem_name;
        for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
            child = (Element) i.next();
            String childName = child.getName();
            // The color test runs first, so a tag that both starts with shape- and ends with
            // -color is read as a color.
            if (childName != null && childName.endsWith("-color")) {
                colorConfig = SwingConfigHelper.parseCellColorConfig(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if (childName != null && childName.startsWith("shape-")) {
                // A later shape tag replaces the earlier shape, but the bounding box keeps any
                // size the earlier one gave it.
                bgShape = SwingConfigHelper.parseShape(child, parse_context, refConfigFactory, imposedSubAppName);
                // Align the parent's view of bounding box behavior with the node view for bounding box
                // behavior
                if (bgShape != null) {
                    Rectangle2D bounds = bgShape.getBounds();
                    // Uses the far edge, not just the width: a shape at x=10 with width 30 raises
                    // boundingWidth to at least 40.
                    if (bounds.getX() + bounds.getWidth() > boundingWidth) {
                        boundingWidth = (int) (bounds.getX() + bounds.getWidth());
                    }
                    if (bounds.getY() + bounds.getHeight() > boundingHeight) {
                        boundingHeight = (int) (bounds.getY() + bounds.getHeight());
                    }
                }
            } else if ("stroke".equals(childName)) {
                bgShapeBorder = SwingConfigHelper.parsePenStroke(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if ("pipe-connection".equals(childName)) {
                pipeConnection = SwingConfigHelper.parsePoint(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if ("center-of-gravity".equals(childName)) {
                centerOfGravity = SwingConfigHelper.parsePoint(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if ("components".equals(childName)) {
                parseComponentList(child, parse_context, refConfigFactory, imposedSubAppName);
            } else if (debugOn()) {
                log("TopologyIconConfig.updateFromXML: Unknown tag: \"" + childName + "\"");
            }
        }
    }

    /**
     * Reads each text, image and label component through the factory and stores it by its index.
     * Text and image components widen the bounding box by their far corner and their own
     * background shape; label components leave the box unchanged.
     */
    protected void parseComponentList(Element element, ParseContext parse_context,
                                      RefConfigFactory refConfigFactory, String imposedSubAppName) throws ConfigException {
        TextCompConfig compConfig;
        ImageCompConfig imgConfig;
        FieldCompConfig fieldConfig;
        for (Iterator i = element.getChildren().iterator(); i.hasNext();) {
            Element child = (Element) i.next();
            String childName = child.getName();
            if ("text-component".equals(childName)) {
                compConfig = (TextCompConfig) refConfigFactory.getConfigObject(child, parse_context,
                                                                               TextCompConfig.class,
                                                                               imposedSubAppName);
                addComponentConfig(this.compConfigList, compConfig);
                ensureBounds(compConfig.getX() + compConfig.getWidth(),
                             compConfig.getY() + compConfig.getHeight(), compConfig.getBGShape());
            } else if ("image-component".equals(childName)) {
                imgConfig = (ImageCompConfig) refConfigFactory.getConfigObject(child, parse_context,
                                                                               ImageCompConfig.class,
                                                                               imposedSubAppName);
                addComponentConfig(this.compConfigList, imgConfig);
                ensureBounds(imgConfig.getX() + imgConfig.getWidth(),
                             imgConfig.getY() + imgConfig.getHeight(), imgConfig.getBGShape());
            } else if ("label-component".equals(childName)) {
                fieldConfig = (FieldCompConfig) refConfigFactory.getConfigObject(child, parse_context,
                                                                                 FieldCompConfig.class,
                                                                                 imposedSubAppName);
                addComponentConfig(this.compConfigList, fieldConfig);
            } else if (debugOn()) {
                log("TopologyIconConfig.parseComponentList: Unknown tag: \"" + childName + "\"");
            }
        }
    }

    /**
     * Raises the bounding box to cover the point (Xmax, Ymax) and the bounds of an optional shape,
     * never shrinking it. For example, a component at x=10 with width 40 gives Xmax 50, so a
     * boundingWidth of 30 becomes 50.
     */
    private void ensureBounds(int Xmax, int Ymax, Shape bgShape) {
        if (boundingWidth < Xmax) {
            boundingWidth = Xmax;
        }
        if (boundingHeight < Ymax) {
            boundingHeight = Ymax;
        }
        if (bgShape != null) {
            // Align the parent's view of bounding box behavior with the node view for bounding box
            // behavior
            Rectangle2D bounds = bgShape.getBounds();
            if (bounds.getX() + bounds.getWidth() > boundingWidth) {
                boundingWidth = (int) (bounds.getX() + bounds.getWidth());
            }
            if (bounds.getY() + bounds.getHeight() > boundingHeight) {
                boundingHeight = (int) (bounds.getY() + bounds.getHeight());
            }
        }
    }

    /**
     * Places a component by its 1-based getIndex: -1 or one past the end appends, an index inside
     * the list replaces that slot, and a larger index pads with nulls. With two entries, index 5
     * becomes slot 4, nulls fill slots 2 to 4, and then slot 4 is set. Index 0 is kept as slot 0.
     */
    private void addComponentConfig(List configList, AbstractIconCompConfig config) {
        int index = config.getIndex();
        if (index > 0) {
            index--; // convert the index to 0-based notation
        }
        if (index == -1 || index == configList.size()) {
            configList.add(config); // append
        } else if (index < configList.size()) {
            configList.set(index, config); // overwrite the old one
        } else {
            // Put some nulls between the new and what's in the list.
            while (index >= configList.size()) {
                configList.add(null);
            }
            configList.set(index, config); // overwrite the old one
        }
        // A new component can change the attributes, so both caches are dropped.
        this.attributeSet = null;
        this.attributeList = null;
    }

    /**
     * Built once from the cached set, so its order is the set's iteration order; an empty list
     * stands in if the set is null.
     */
    public List getAttributeList() {
        if (this.attributeList == null) {
            Set attribute_set = getAttributeSet();
            if (attribute_set != null)
                this.attributeList = new ArrayList(attribute_set);
            else
                this.attributeList = new ArrayList();
        }
        return attributeList;
    }

    public Set getAttributeSet() {
        if (attributeSet == null) {
            attributeSet = calculateAttributeSet();
        }
        return attributeSet;
    }

    /**
     * Merges each component's attribute set in list order, skipping the null placeholders left by
     * addComponentConfig.
     */
    private Set calculateAttributeSet() {
        Set attrSet = new HashSet();
        Set subCompSet = null;
        for (int i = 0; i < this.compConfigList.size(); i++) {
            if (this.compConfigList.get(i) != null) {
                subCompSet = ((AbstractIconCompConfig) this.compConfigList.get(i)).getAttributeSet();
                attrSet = ConfigUtils.mergeSets(attrSet, subCompSet);
            }
        }
        return attrSet;
    }

    protected void addAttributes(Set collectiveAttrSet, Set attrSetToAdd) {
        if (attrSetToAdd != null) {
            try {
                collectiveAttrSet.addAll(attrSetToAdd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calculate the bounds of the node--such a calculation is dependent on the current placement of
     * the node in graphical space. Note that the incoming x, y
     * parameters represent the center of the node, so half the bounding area needs to be removed in
     * order to find the true upper left hand corner of the bounding area.
     */
    public Rectangle2D getBounds(int centerX, int centerY) {
        // Integer halving drops the odd pixel: center 100 with width 51 gives a left edge of 75,
        // so the box spans 75 to 126.
        int upperLeftX = centerX - this.boundingWidth / 2;
        int upperLeftY = centerY - this.boundingHeight / 2;
        return new Rectangle(upperLeftX, upperLeftY, this.boundingWidth, this.boundingHeight);
    }

    public Shape getBGShape() {
        return this.bgShape;
    }

    public Shape getScaledBGShape() {
        return this.scaledBGShape;
    }

    public Point2D getPipeConnectionLocation() {
        return this.pipeConnection;
    }

    public Point2D getCenterOfGravity() {
        return this.centerOfGravity;
    }

    /**
     * Scales the background shape about the origin by the same factor on both axes; for example,
     * 2.0 turns a 20x10 shape into 40x20. Without a background shape, any earlier scaled shape is
     * kept.
     */
    public void setZoomScale(double zoomScale) {
        if (this.bgShape != null) {
            AffineTransform affineTrans = new AffineTransform();
            affineTrans.scale(zoomScale, zoomScale);
            this.scaledBGShape = affineTrans.createTransformedShape(this.bgShape);
        }
    }

    public CellColorConfig getColorConfig() {
        return colorConfig;
    }

    public PenStroke getBGShapeBorder() {
        return this.bgShapeBorder;
    }

    public int getComponentConfigCount() {
        return this.compConfigList.size();
    }

    public AbstractIconCompConfig getComponentConfig(int index) {
        return (AbstractIconCompConfig) this.compConfigList.get(index);
    }

    /**
     * Provides a human readable representation of the icon config
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("<icon-config id=\"");
        sb.append(this.name).append("\">");
        sb.append(this.ls).append("  bgShape = " + this.bgShape);
        sb.append(this.ls).append("  bgScaledShape = " + this.scaledBGShape);
        sb.append(this.ls).append("  bgShapeBorder = " + this.bgShapeBorder);
        sb.append(this.ls).append("  colorConfig = " + this.colorConfig);
        AbstractIconCompConfig config;
        // The loop's update clause appends each component after it is fetched, so every entry gets
        // its own line, and null placeholders print as null.
        for (Iterator li = this.compConfigList.iterator(); li.hasNext(); sb.append(this.ls).append(
                                                                                                   String.valueOf(config))) {
            config = (AbstractIconCompConfig) li.next();
        }

        sb.append(this.ls + "</icon-config>");
        return sb.toString();
    }
}
