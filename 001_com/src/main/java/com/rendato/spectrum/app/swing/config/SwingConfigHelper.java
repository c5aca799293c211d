package com.rendato.spectrum.app.swing.config;

import com.rendato.spectrum.app.awt.stroke.PenStroke;
import com.rendato.spectrum.app.awt.stroke.PenStrokeManager;
import com.rendato.spectrum.app.util.config.AbstractBaseConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Static helpers that turn one XML element into a config object, AWT shape, point or pen stroke.
 * Element names are matched case-sensitively. An unrecognised name gives null and is logged only
 * when debug output is on.
 */
public class SwingConfigHelper {

    /**

     Read the given XML element which contains one of the elements that can be
     interprested as a "CellColorConfig".

     @param  child          The XML element to be parsed into a "CellColorConfig".
     @param  parse_context  Parse context (may be null).
     @param  refConfigFactory  Factory to get IDREF objects from.
     @param  imposedSubAppName the subapp that is doing the parsing, to be
     added to the subapp name list if different from the
     default (pass in null to accept the default).
     If null is passed in, the parser will
     default to the top of the subapp list.  This would
     be appropriate for the toppest of top level elements,
     but not for IDREFed things in a mixed static/local
     config.

     @return  The "CellColorConfig" as parsed from the given XML element,
     or null if the XML element cannot be parsed into a
     "CellColorConfig".

     @throws  ConfigException
     If XML element parsed to indicate a valid static XML
     reference AND the reference does not exist.

     */
    public static CellColorConfig parseCellColorConfig (Element child,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException {
        // Stays null for any tag other than the two below, so callers must handle a null result.
        CellColorConfig colorConfig=null;
        String childName=child.getName();
        if ("enumerated-color".equals(childName)) {
            // The lookup goes through the factory so that IDREFs are resolved. A ConfigException
            // from a missing reference leaves this method unchanged.
            colorConfig=(CellColorConfig)refConfigFactory.getConfigObject(child,
                    parse_context,
                    EnumeratedCellColorConfig.class,
                    imposedSubAppName);
        }
        else if ("static-color".equals(childName)) {
            colorConfig=(CellColorConfig)refConfigFactory.getConfigObject(child,
                    parse_context,
                    StaticCellColorConfig.class,
                    imposedSubAppName);
        }
        else {
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log ("SwingConfigHelper.parseCellColorConfig: Unknown tag: \"" +
                        childName + "\"");
            }
        }

        return colorConfig;
    }

    /**
     * Uses the same tag-to-class table as getCellIconConfigClass. For an unknown tag the factory
     * is never called and null is returned.
     */
    public static CellIconConfig parseCellIconConfig (Element child,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException {
        CellIconConfig iconConfig=null;
        Class clazz=getCellIconConfigClass(child);
        if (clazz!=null)
            iconConfig=(CellIconConfig)refConfigFactory.getConfigObject(child,
                    parse_context,
                    clazz,
                    imposedSubAppName);
        return iconConfig;
    }

    /**
     * Returns null for unknown names, so callers can test an element before parsing it. The log
     * text names parseCellIconConfig because both paths share this check.
     */
    public static Class getCellIconConfigClass (Element child) {
        Class clazz=null;
        String childName=child.getName();

        if ("enumerated-cellicon".equals(childName)) {
            clazz=EnumeratedCellIconConfig.class;
        }
        else if ("static-cellicon".equals(childName)) {
            clazz=StaticCellIconConfig.class;
        }
        else if ("dynamic-cellicon".equals(childName)) {
            clazz=DynamicCellIconConfig.class;
        }

        else {
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log ("SwingConfigHelper.parseCellIconConfig: Unknown tag: \"" +
                        childName + "\"");
            }
        }
        return clazz;
    }
    /**

     Read the given XML element which contains an element that can be
     interprested as a Shape.

     @param  child          The XML element to be parsed into a "Shape".
     @param  parse_context  Parse context (may be null).
     @param  refConfigFactory  Factory to get IDREF objects from.
     @param  imposedSubAppName the subapp that is doing the parsing, to be
     added to the subapp name list if different from the
     default (pass in null to accept the default).
     If null is passed in, the parser will
     default to the top of the subapp list.  This would
     be appropriate for the toppest of top level elements,
     but not for IDREFed things in a mixed static/local
     config.

     @return  The "Shape" as parsed from the given XML element,
     or null if the XML element cannot be parsed into a
     "Shape".

     */
    public static Shape parseShape (Element child,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException {
        Shape retShape=null;
        String childName=child.getName();

        // Each branch builds a new shape, so no two calls return the same object.
        if ("shape-rectangle".equals(childName)) {
            retShape=parseRectangularShape(new Rectangle2D.Double(),
                    child);
        }

        else if ("shape-ellipse".equals(childName)) {
            retShape=parseRectangularShape(new Ellipse2D.Double(),
                    child);
        }

        else if ("shape-roundrectangle".equals(childName)) {
            // parseRoundRectShape casts its argument to RoundRectangle2D, so only a
            // RoundRectangle2D may be passed here.
            retShape=parseRoundRectShape(new RoundRectangle2D.Double(),
                    child);
        }

        else if ("shape-polygon".equals(childName)) {
            // Polygon vertices are integers, while every other shape here takes doubles.
            retShape=parsePolygon(child);
        }

        else if ("shape-line".equals(childName)) {
            retShape=parseLine(child);
        }

        else {
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log ("SwingConfigHelper.parseShape: Unknown tag: \"" +
                        childName + "\"");
            }
        }
        return retShape;
    }

    /**
     * Fills x, y, width and height from child elements in any order. A missing child leaves 0.0,
     * and a repeated child keeps its last value. An empty or non-numeric child makes
     * Double.parseDouble throw NumberFormatException, which is unchecked and leaves this method.
     */
    private static RectangularShape parseRectangularShape(RectangularShape rectShape,
            Element element) {

        double x=0.0, y=0.0, width=0.0, height=0.0;
        List children=element.getChildren();
        Iterator childIter=children.iterator();
        while (childIter.hasNext()) {
            Element child = (Element)childIter.next();
            String childName=child.getName();
            if ("x".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    x=Double.parseDouble(numberStr);
                }
            }
            else if ("y".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    y=Double.parseDouble(numberStr);
                }
            }
            else if ("width".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    width=Double.parseDouble(numberStr);
                }
            }
            else if ("height".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    height=Double.parseDouble(numberStr);
                }
            }
            else {
                if (AbstractBaseConfig.debugOn()) {
                    AbstractBaseConfig.log ("SwingConfigHelper.parseRectangularShape: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }

        // The frame is set once, after all children are read, so the order of the children does
        // not matter.
        rectShape.setFrame(x, y, width, height);

        return(rectShape);
    }

    /**
     * Same rules as parseRectangularShape, plus arcwidth and archeight. rectShape must be a
     * RoundRectangle2D or the cast below throws ClassCastException. With no arc children both arcs
     * stay 0.0, which gives square corners.
     */
    private static RectangularShape parseRoundRectShape(RectangularShape rectShape,
            Element element) {

        double x=0.0, y=0.0, width=0.0, height=0.0;
        double arcWidth=0.0, arcHeight=0.0;
        List children=element.getChildren();
        Iterator childIter=children.iterator();
        while (childIter.hasNext()) {
            Element child = (Element)childIter.next();
            String childName=child.getName();
            if ("x".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    x=Double.parseDouble(numberStr);
                }
            }
            else if ("y".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    y=Double.parseDouble(numberStr);
                }
            }
            else if ("width".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    width=Double.parseDouble(numberStr);
                }
            }
            else if ("height".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    height=Double.parseDouble(numberStr);
                }
            }
            else if ("arcwidth".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    arcWidth=Double.parseDouble(numberStr);
                }
            }
            else if ("archeight".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    arcHeight=Double.parseDouble(numberStr);
                }
            }
            else {
                if (AbstractBaseConfig.debugOn()) {
                    AbstractBaseConfig.log ("SwingConfigHelper.parseRoundRectShape: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }

        ((RoundRectangle2D) rectShape).setRoundRect(x, y, width, height,
                arcWidth, arcHeight);

      return(rectShape);
    }

    /**
     * Each point child carries x and y as attributes, not as child elements like the other shapes.
     * Points are added in document order, and that order is the vertex order. With no point
     * children the polygon has no vertices.
     */
    private static Polygon parsePolygon(Element element) {

        Polygon poly=new Polygon();
        String numberStr=null;
        List children=element.getChildren();
        Iterator childIter=children.iterator();
        while (childIter.hasNext()) {
            // Reset on every pass, so a point missing an attribute gets 0 and not the previous
            // point's value.
            int x=0,y=0;
            Element child = (Element)childIter.next();
            String childName=child.getName();
            if ("point".equals(childName)) {
                // Integer.parseInt rejects fractional text such as "1.5" with
                // NumberFormatException.
                numberStr=child.getAttributeValue("x");
                if (numberStr!=null) {
                    x=Integer.parseInt(numberStr);
                }

                numberStr=child.getAttributeValue("y");
                if (numberStr!=null) {
                    y=Integer.parseInt(numberStr);
                }

                poly.addPoint(x,y);
            }
            else {
                if (AbstractBaseConfig.debugOn()) {
                    AbstractBaseConfig.log ("SwingConfigHelper.parsePolygon: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }

      return(poly);
    }

    /**
     * Missing endpoint children default to 0.0. With no children at all the result is a
     * zero-length line at the origin.
     */
    private static Line2D parseLine(Element element) {

        double x1=0.0, y1=0.0, x2=0.0, y2=0.0;
        List children=element.getChildren();
        Iterator childIter=children.iterator();
        while (childIter.hasNext()) {
            Element child = (Element)childIter.next();
            String childName=child.getName();
            if ("x1".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    x1=Double.parseDouble(numberStr);
                }
            }
            else if ("y1".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    y1=Double.parseDouble(numberStr);
                }
            }
            else if ("x2".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    x2=Double.parseDouble(numberStr);
                }
            }
            else if ("y2".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    y2=Double.parseDouble(numberStr);
                }
            }
            else {
                if (AbstractBaseConfig.debugOn()) {
                    AbstractBaseConfig.log ("SwingConfigHelper.parseLineShape: Unknown tag: \"" +
                            childName + "\"");
                }
            }
        }

        Line2D line=new Line2D.Double(x1,y1,x2,y2);

        return(line);
    }

    /**

     Read the given XML element which contains an element that can be
     interprested as a Point.

     @param  element        The XML element to be parsed into a "Point".
     @param  parse_context  Parse context (may be null).
     @param  refConfigFactory  Factory to get IDREF objects from.
     @param  imposedSubAppName the subapp that is doing the parsing, to be
     added to the subapp name list if different from the
     default (pass in null to accept the default).
     If null is passed in, the parser will
     default to the top of the subapp list.  This would
     be appropriate for the toppest of top level elements,
     but not for IDREFed things in a mixed static/local
     config.

     @return  The "Point" as parsed from the given XML element.

     */
    public static Point2D parsePoint (Element element,
            ParseContext parse_context,
            RefConfigFactory refConfigFactory,
            String imposedSubAppName) throws ConfigException {

        // Never returns null. Absent coordinates give (0.0, 0.0).
        Point2D point=null;

        double x=0.0,y=0.0;

        List children=element.getChildren();
        Iterator childIter=children.iterator();
        while (childIter.hasNext()) {
            Element child = (Element)childIter.next();
            String childName=child.getName();
            if ("x".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    x=Double.parseDouble(numberStr);
                }
            }
            else if ("y".equals(childName)) {
                String numberStr=child.getTextNormalize();
                if (numberStr!=null) {
                    y=Double.parseDouble(numberStr);
                }
            }
            else {
                // Unlike the other parsers here, this logs unknown tags even when debug output is
                // off.
                AbstractBaseConfig.log ("SwingConfigHelper.parsePoint: Unknown tag: \"" +
                        childName + "\"");
            }
        }

        point=new Point2D.Double(x,y);
        return(point);
    }

    /**
     Read the given XML element which contains a pen ID String. The String can
     be interprested as a PenStroke.

     @param  element        The XML element to be parsed into a "PenStroke".
     @param  parse_context  Parse context (may be null).
     @param  refConfigFactory  Factory to get IDREF objects from.
     @param  imposedSubAppName the subapp that is doing the parsing, to be
     added to the subapp name list if different from the
     default (pass in null to accept the default).
     If null is passed in, the parser will
     default to the top of the subapp list.

     @return  The "PenStroke" as parsed from the given XML element,
     or null if the XML element cannot be parsed into a
     "PenStroke".
     */
    public static PenStroke parsePenStroke (Element element,
                                            ParseContext parse_context,
                                            RefConfigFactory refConfigFactory,
                                            String imposedSubAppName)
            throws ConfigException {

        PenStroke penStroke=null;
        // Normalised text, so surrounding whitespace does not affect the match below.
        String type=element.getTextNormalize();
        if (type==null){
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log ("SwingConfigHelper.parsePenStroke: null type: \"" +
                     element + "\"");
            }
            return(null);
        }

        // Stroke names are matched ignoring case, unlike the element names in this class. For
        // example "Solid1" and "SOLID1" both select Solid1.
        if ("invisible".equalsIgnoreCase(type)){
            // Returns the shared PenStrokeManager field, so every element naming the same stroke
            // gets the identical object.
            penStroke = PenStrokeManager.Invisible;
        }
        else if ("solid1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Solid1;
        }
        else if ("solid2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Solid2;
        }
        else if ("solid3".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Solid3;
        }
        else if ("bump1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Bump1;
        }
        else if ("bump2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Bump2;
        }
        else if ("hole1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Hole1;
        }
        else if ("hole2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Hole2;
        }
        else if ("ditch1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Ditch1;
        }
        else if ("ditch2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Ditch2;
        }
        else if ("ditch4".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Ditch4;
        }
        else if ("ridge2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Ridge2;
        }
        else if ("ridge4".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Ridge4;
        }
        else if ("stepbump1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.StepBump1;
        }
        else if ("stepbump2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.StepBump2;
        }
        else if ("stephole2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.StepHole2;
        }
        else if ("dash1x1x1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash1x1x1;
        }
        else if ("dash1x1x3".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash1x1x3;
        }
        else if ("dash1x2x2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash1x2x2;
        }
        else if ("dash1x3x1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash1x3x1;
        }
        else if ("dash2x1x1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash2x1x1;
        }
        else if ("dash2x1x3".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash2x1x3;
        }
        else if ("dash2x2x2".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash2x2x2;
        }
        else if ("dash2x3x1".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.Dash2x3x1;
        }
        else if ("dashDot".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.DashDot;
        }
        else if ("dashDotDot".equalsIgnoreCase(type)){
            penStroke = PenStrokeManager.DashDotDot;
        }
        else {
            // Unknown or blank names fall through to here, and the method returns null.
            if (AbstractBaseConfig.debugOn()) {
                AbstractBaseConfig.log ("SwingConfigHelper.parsePenStroke: Unknown type: \"" +
                     type + "\"");
            }
        }
        return(penStroke);
    }
}
