/*
 * Turns a topology graph's layout into a compact XML text and reads such text back. In save mode,
 * doCapture collects the graph's nodes and edges and builds the document in a string buffer using
 * the static attribute formatters; getCapturedBytes then returns that buffer as UTF-8. In read
 * mode, readLayout runs a SAX parser with this object as the content handler, and startElement
 * passes graph attributes, nodes, edges and bend points to a LayoutReader. The fields
 * m_lastEdgeData and m_bParsingBends carry state between SAX events, so each point is attached to
 * the edge it follows.
 */
package com.ca.sam.common.topology;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.model.GraphAttributes;
import com.ca.sam.client.topology.tsgraph.DefaultTopoEdge;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNode;
import com.tomsawyer.drawing.geometry.TSPoint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Read or write topological service layout data in XML format.
 *
 * XML Format documentation:
 *   <?xml version="1.0" encoding="UTF-8"?>
 *   <service_layout fv="2.5">      <-- file version
 *     <graph
 *       tp="S"                     <-- type of graph
 *       it="0"                     <-- is template (1) or CI-specific (0)?
 *       rootID="0x490d1e"          <-- root id as a hex long literal
 *       dl="0"                     <-- do initial layout flag
 *       lt="reserved for layout"   <-- type of layout
 *       h="0"                      <-- hidden flag
 *       bi="map1.gif"              <-- background image
 *       bt="1"                     <-- tile background
 *       bs="0"                     <-- background image style
 *       ax="0"                     <-- anchor point coordinates
 *       ay="0"
 *       zm="0"                     <-- zoom level
 *       ft="0"                     <-- autofit flag
 *       >
 *       <nodes>
 *         <node
 *           h="0"                  <-- hidden flag
 *           id="0x6e9100"          <-- CI id in a hex long literal
 *           cl="1960"              <-- CI class
 *           tm="0"                 <-- template data flag
 *           x="443"                <-- x-position
 *           y="29"                 <-- y-position
 *           dx="40"                <-- node width
 *           dy="25"                <-- node height
 *           tg="Network" />        <-- on-shape tag text
 *       </nodes>
 *       <edges>
 *         <edge
 *           h="0"                  <-- edge not to be drawn if 1
 *           r="2"                  <-- association type
 *           u="14"                 <-- relationship type
 *           s="0x47c164"           <-- source node id
 *           t="0x6e9100"           <-- target node id
 *         >
 *           <bends>
 *             <point               <-- bend point position
 *               x="443"
 *               y="29"
 *             />
 *           </bends>
 *         </edge>
 *         <edge
 *           h="1"
 *           r="1"
 *           u="3"
 *           s="0x47c15a"
 *           t="0x46706a"
 *         />                       <-- straight edge without bends
 *       </edges>
 *     </graph>
 *   </service_layout>
 */
public class TopoLayoutParser extends DefaultHandler
    implements XmlLayoutFormat
{
    /**
     * READ_MODEL makes startElement forward graph, node and edge elements to the reader;
     * SAVE_MODEL makes it ignore them.
     */
    public enum ParseMode { READ_MODEL, SAVE_MODEL }

    /**
     * Tried first by readLayout; the last fallback also uses it as the org.xml.sax.driver system
     * property.
     */
    private static final String PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
    private static final String PARSER_VERSION = "2.5";
    private ParseMode m_mode;
    /**
     * Source of the nodes and edges that doCapture writes; it must be set before capture.
     */
    private DefaultTopoGraph m_graph;
    /**
     * Receives parsed layout data in read mode; it stays null when the graph constructor is used.
     */
    private LayoutReader m_reader;

    /**
     * Creates the XMLOutputter that formatGraphTag and dumpNode use to escape string values; the
     * reader stays null.
     */
    public TopoLayoutParser(ParseMode mode, DefaultTopoGraph graph)
    {
        m_xmlo = new XMLOutputter();
        m_mode = mode;
        m_graph = graph;
        m_reader = null;
    }

    /**
     * After this, doCapture has no graph and the read handlers have no reader to call.
     */
    public void dispose()
    {
        this.m_graph = null;
        this.m_reader = null;
    }

    /**
     * Fixes read mode, so startElement forwards every graph, node, edge and bend point element to
     * the given reader.
     */
    public TopoLayoutParser(LayoutReader reader)
    {
        m_mode = ParseMode.READ_MODEL;
        m_graph = null;
        m_reader = reader;
    }

    /**
     * If doCapture has not run, m_out is null; the resulting exception is caught and an empty
     * array is returned.
     */
    public byte[] getCapturedBytes()
    {
        // return [UTF8 form] of content.
        try
        {
            return m_out.toString().getBytes("UTF8");
        }
        catch (Exception x)
        {
            // never
        }

        return new byte[0];
    }

    ////////////////////////////////////////////////////////////////////////////////
    // CAPTURE + DUMP XML
    ////////////////////////////////////////////////////////////////////////////////

    private boolean    m_bWritePretty = true;
    /**
     * Escapes string attribute values; only the graph constructor sets it.
     */
    XMLOutputter       m_xmlo;
    private StringBuffer m_out;
    /**
     * Indentation prefixes for nesting depths one to four, plus the line end; doCapture resets all
     * of them to empty in compact mode.
     */
    private String m_t1 = "\t"; 
    private String m_t2 = "\t\t"; 
    private String m_t3 = "\t\t\t";
    private String m_t4 = "\t\t\t\t";
    private String m_nl = "\n";

    /**
     * Returns false when the graph cannot list its elements or when a node or edge has an
     * unhandled class. In the second case the buffer holds a partial, unclosed document. With
     * bDump set, whatever was built is printed to standard output.
     */
    public boolean doCapture(boolean bReadable, boolean bDump, GraphAttributes graphAttrs)
    {

        m_bWritePretty = bReadable;

        if (m_bWritePretty)
        {
            m_t1 = "\t";
            m_t2 = "\t\t";
            m_t3 = "\t\t\t";
            m_t4 = "\t\t\t\t";
            m_nl = "\n";
        }
        else
        {
            // do not "pretty print" = use just empty tabstops and
            // newlines : .faster, but hard to read by a user.
            m_t1 = "";
            m_t2 = "";
            m_t3 = "";
            m_t4 = "";
            m_nl = "";
        }

        // A fresh buffer on each call means getCapturedBytes only ever returns the latest capture.
        m_out = new StringBuffer();

        ArrayList<DefaultTopoNode> allNodes = new ArrayList<DefaultTopoNode>();
        ArrayList<DefaultTopoEdge> allEdges = new ArrayList<DefaultTopoEdge>();

        // If this fails, buildXmlOutput is skipped, the buffer stays empty and false is returned.
        boolean bRes = m_graph.findAllNodesAndEdges(allNodes, allEdges);            

        if (bRes)
        {
            bRes = buildXmlOutput(graphAttrs, allNodes, allEdges);
        }

        if (bDump)
        {
            System.out.println(m_out.toString() + "\n");
        }

        return bRes;
    }


    /**
     * Builds only the opening graph tag, with every attribute in a fixed order; the caller appends
     * the children and the closing tag. Strings are escaped with xo, booleans become 1 or 0, and
     * the root id is written as hex, so 4787486 gives rootID="0x490d1e".
     */
    public static String formatGraphTag(GraphAttributes graphAttrs, XMLOutputter xo)
    {
        String strTag = "";

        strTag += "<graph";
        strTag += formatStringProp(XML_GRAPH_PROP_TYPE, graphAttrs.m_strGraphType, xo);
        strTag += formatBoolProp(XML_GRAPH_PROP_IS_TEMPL, graphAttrs.m_bIsTemplate);
        strTag += formatLongProp(XML_GRAPH_PROP_ROOT_ID, graphAttrs.m_lRootID);
        strTag += formatBoolProp(XML_GRAPH_PROP_DO_LAYOUT, graphAttrs.m_bDoInitLayout);
        strTag += formatStringProp(XML_GRAPH_PROP_LAY_TYPE, graphAttrs.m_strLayout, xo);
        strTag += formatBoolProp(XML_OBJECT_HIDDEN, graphAttrs.m_bHidden);

        strTag += formatStringProp(XML_GRAPH_BGI_NAME, graphAttrs.m_strImageName, xo);
        strTag += formatBoolProp(XML_GRAPH_BGI_TILE, graphAttrs.m_bIsTile);
        strTag += formatIntProp(XML_GRAPH_BGI_STYLE, graphAttrs.m_iImageStyle);
        strTag += formatIntProp(XML_GRAPH_ANCHOR_X, graphAttrs.m_iAnchorX);
        strTag += formatIntProp(XML_GRAPH_ANCHOR_Y, graphAttrs.m_iAnchorY);
        strTag += formatIntProp(XML_GRAPH_ZOOM, graphAttrs.m_iZoomLevel);
        strTag += formatBoolProp(XML_GRAPH_FIT, graphAttrs.m_bAutofit);

        strTag += ">";

        return strTag;
    }

    /**
     * Writes the declaration, the service_layout root carrying the fv version, the graph tag, then
     * nodes and edges. It stops at the first element that dumpNode or dumpEdge rejects, leaving
     * the document unclosed. Compact output keeps the lists' order; readable output sorts copies
     * of them.
     */
    private boolean buildXmlOutput(GraphAttributes graphAttrs, List<DefaultTopoNode> nodes, List<DefaultTopoEdge> edges)
    {
        m_out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + m_nl);
        // The version written here is the constant XML_LAYOUT_VERSION_10, not anything taken from
        // graphAttrs.
        m_out.append("<service_layout " + XML_LAYOUT_VERSION + "=\"" + XML_LAYOUT_VERSION_10 + "\">" + m_nl);
        m_out.append(m_t1 + formatGraphTag(graphAttrs, m_xmlo) + m_nl);

        m_out.append(m_t2 + "<nodes>" + m_nl);

        if (false == m_bWritePretty)
        {
            for (DefaultTopoNode node : nodes)
            {
                if (false == dumpNode(node)) return false;
            }
        }
        else
        {
            // readable output is written in sorted order
            DefaultTopoNode[] pnodes = new DefaultTopoNode[nodes.size()];
            nodes.toArray(pnodes);
            // Uses the nodes' natural ordering, so the node class must be Comparable; only the
            // copied array is reordered.
            Arrays.sort(pnodes);

            for (DefaultTopoNode node : pnodes)
            {
                if (false == dumpNode(node)) return false;
            }
        }

        m_out.append(m_t2 + "</nodes>" + m_nl);
        m_out.append(m_t2 + "<edges>" + m_nl);

        if (false == m_bWritePretty)
        {
            // Iterating as Object lets dumpEdge's own type check decide which edges are accepted.
            for (Object edge : edges)
            {
                if (false == dumpEdge(edge)) return false;
            }
        }
        else
        {
            DefaultTopoEdge[] pe = new DefaultTopoEdge[edges.size()];
            edges.toArray(pe);
            // Sorts by the edges' natural ordering, so the edge class must be Comparable.
            Arrays.sort(pe);

            for (DefaultTopoEdge edge : pe)
            {
                if (false == dumpEdge(edge)) return false;
            }
        }

        m_out.append(m_t2 + "</edges>" + m_nl);
        m_out.append(m_t1 + "</graph>" + m_nl);
        m_out.append("</service_layout>"); 

        return true;
    }
    
    /**
     * Writes one self-closing node element. The hidden flag is the inverse of isViewable, and tm
     * is 1 only for template data.
     */
    private boolean dumpNode(Object node)
    {
        boolean bRes = true;

        if (node instanceof DefaultTopoNode)
        {
            DefaultTopoNode dtNode = (DefaultTopoNode)node;

            int iTemplate = 0;

            if (dtNode.getNodeData().isTemplateData()) iTemplate = 1;

            // <node h="0" id="0x03626c" cl="2003" tm="0"
            //   x="318" y="164" dx="30" dy="30" tg="..." />

           // NODE HEADER
            m_out.append(m_t3 + "<node");
            m_out.append(formatBoolProp(XML_OBJECT_HIDDEN, !dtNode.isViewable()));
            m_out.append(formatLongProp(XML_NODE_PROP_ID, dtNode.getCiID()));
            m_out.append(formatIntProp(XML_NODE_PROP_CLASS, dtNode.getCiClassID()));
            m_out.append(formatIntProp(XML_NODE_PROP_TEMPL, iTemplate));
            // The int cast drops fractions toward zero, so a centre of 443.9 is written as 443 and
            // -2.5 as -2; width and height are truncated the same way.
            m_out.append(formatIntProp(XML_NODE_PROP_POS_X, (int)dtNode.getCenter().getX()));
            m_out.append(formatIntProp(XML_NODE_PROP_POS_Y, (int)dtNode.getCenter().getY()));
            m_out.append(formatIntProp(XML_NODE_PROP_POS_DX, (int)dtNode.getSize().getWidth()));
            m_out.append(formatIntProp(XML_NODE_PROP_POS_DY, (int)dtNode.getSize().getHeight()));
            // Tag text is escaped, so quotes or ampersands in it cannot break the attribute.
            m_out.append(formatStringProp(XML_NODE_PROP_TAG, dtNode.getFormattedTagText(true), m_xmlo));
            m_out.append("/>" + m_nl);
        }
        else
        {
            bRes = false;
            System.out.println("Node class not handled in layout parser.  Class=" + node.getClass().getName());
        }

        return bRes;
    }

    /**
     * Writes one edge element. The source and target are identified by the CI ids of their end
     * nodes, so the reader can match them to node elements.
     */
    private boolean dumpEdge(Object edge)
    {
        boolean bRes = true;

        if (edge instanceof DefaultTopoEdge)
        {
            DefaultTopoEdge dtEdge = (DefaultTopoEdge)edge;

            // <edge h="0" r="6" u="1" s="0x300151" t="0x102fbc">
            //   <bends>

            m_out.append(m_t3 + "<edge");
            // Writes 1 when the edge is either not viewable or not reachable, so both cases read
            // back as a single hidden flag.
            m_out.append(formatBoolProp(XML_OBJECT_HIDDEN, !dtEdge.isViewable() || !dtEdge.isReachable()));
            m_out.append(formatIntProp(XML_EDGE_PROP_ASSOC_TYPE, dtEdge.getAssocType()));
            m_out.append(formatIntProp(XML_EDGE_PROP_RELAT_TYPE, dtEdge.getRelatType()));
            // The cast assumes both endpoints are DefaultTopoNode; any other class raises
            // ClassCastException out of doCapture.
            m_out.append(formatLongProp(XML_EDGE_PROP_SOURCE, ((DefaultTopoNode)dtEdge.getSourceNode()).getCiID()));
            m_out.append(formatLongProp(XML_EDGE_PROP_TARGET, ((DefaultTopoNode)dtEdge.getTargetNode()).getCiID()));

            // A straight edge gets no bends element, so the reader sees no point elements for it.
            if (dtEdge.isStraight()) // AN EDGE WITHN0 BENDPOINT IS A "STRAIGHT" EDGE
            {
                m_out.append("/>" + m_nl);
            }
            else
            {
                m_out.append(">" + m_nl); // EDGE
                m_out.append(m_t4 + "<bends>" + m_nl); // BENDS

                Iterator<TSPoint> bendPoints = dtEdge.bendPoints().iterator();
                while (bendPoints.hasNext())
                {
                    // In readable mode m_t4 plus m_t2 gives six tabs, which places points below
                    // the bends tag.
                    m_out.append(m_t4 + m_t2 + formatPoint(bendPoints.next()) 
                                            + m_nl);
                }

                m_out.append(m_t4 + "</bends>" + m_nl); 
                m_out.append(m_t3 + "</edge>" + m_nl);
            }
        }
        else
        {
            bRes = false;
            System.out.println("Edge class not handled in layout parser.  Class=" + edge.getClass().getName());
        }

        return bRes;
    }

    /**
     * Coordinates are truncated by the int cast, just like node positions.
     */
    private static String formatPoint(TSPoint point)
    {
        String strPoint = "";

        strPoint += "<point";
        strPoint += formatIntProp(XML_POINT_PROP_POS_X, (int)point.getX());
        strPoint += formatIntProp(XML_POINT_PROP_POS_Y, (int)point.getY());
        strPoint += " />";

        return strPoint;
    }

    /**
     * Characters such as quotes, ampersands and angle brackets in the value are turned into
     * entities.
     */
    private static String formatStringProp(String strName, String strVal, XMLOutputter xo)
    {
        return " " + strName + "=\"" + xo.escapeAttributeEntities(strVal) + "\"";
    }

    private static String formatIntProp(String strName, int intVal)
    {
        return " " + strName + "=\"" + String.valueOf(intVal) + "\"";
    }

    /**
     * Writes 1 or 0; getBoolProp reads back only the exact value 1 as true.
     */
    private static String formatBoolProp(String strName, boolean boolVal)
    {
        return " " + strName + "=\"" + (boolVal ? "1" : "0") + "\"";
    }

    /**
     * Long.toHexString writes lowercase hex with no sign, so 4787486 becomes "0x490d1e".
     */
    private static String formatLongProp(String strName, long lngVal)
    {
        // written as a hex literal, read back with Long.decode()
        return " " + strName + "=\"0x" + Long.toHexString(lngVal) + "\"";
    }

    ////////////////////////////////////////////////////////////////////////////////
    // PARSING-XML
    ////////////////////////////////////////////////////////////////////////////////
    private String getStrProp(String attrVal) {
        // A missing attribute becomes an empty string.
        return (null == attrVal ? "" : attrVal);
    }

    private boolean getBoolProp(String attrVal) {
        // A missing attribute is false. A non-numeric value throws NumberFormatException, which
        // the graph branch of startElement catches.
        return (null == attrVal ? false : (1 == Integer.parseInt(attrVal)));
    }

    private int getIntProp(String attrVal) {
        // A missing attribute becomes 0.
        return (null == attrVal ? 0 : Integer.parseInt(attrVal));
    }

    private long getLongProp(String attrVal) {
        // Long.decode accepts the "0x" form written by formatLongProp, so "0x490d1e" gives
        // 4787486; it also accepts "#", octal with a leading 0, and decimal.
        return (null == attrVal ? 0L : Long.decode(attrVal).longValue());
    }

    ///////////////////////////////////////////////////////////////////////////////

    private boolean m_bParsingBends = false;
    /**
     * Handle that the reader returned for the most recent edge. It is not cleared when the edge
     * ends; point elements are accepted only while m_bParsingBends is true.
     */
    private Object m_lastEdgeData = null;
    /**
     * Attributes of the latest graph element; a new object is made for each one.
     */
    private GraphAttributes m_graphAttrs = null;

    /**
     * Parses the string synchronously, and startElement and endElement fire during the parse. It
     * returns true only if parsing completes without SAXException or IOException; runtime
     * exceptions from the reader callbacks propagate. State fields keep their values from an
     * earlier call on the same instance.
     */
    public boolean readLayout(String strLayout)
    {
        boolean bRes = false;

        try
        {
            XMLReader parser = null;

            String errMsg = null;

            try
            {
                // Three attempts follow in order: the named parser class, then the factory
                // default, then the default again with the driver property set; errMsg keeps the
                // message of the latest failure.
                parser = XMLReaderFactory.createXMLReader(PARSER_NAME);
            }
            catch (SAXException se1)
            {
                errMsg = "TopoLayoutParser(A): " + se1.getMessage();

                try
                {
                    parser = XMLReaderFactory.createXMLReader();
                }
                catch (SAXException se2)
                {
                    errMsg = "TopoLayoutParser(B): " + se2.getMessage();

                    try
                    {
                        // This sets a system-wide property that affects later XMLReaderFactory
                        // calls in the same JVM.
                        System.setProperty("org.xml.sax.driver", PARSER_NAME);
                        parser = XMLReaderFactory.createXMLReader();
                    }
                    catch (SAXException se3)
                    {
                        errMsg = "TopoLayoutParser(C): " + se3.getMessage();
                    }
                }
            }

            if (null == parser)
            {
                // Reached only when all three attempts failed; the catch below turns this into a
                // false result.
                throw new SAXException(errMsg);
            }

            // do not resolve external entities or load external DTDs
            try
            {
                // If the parser rejects one feature, the features after it in this block are not
                // set, and parsing still continues.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (SAXException seFeature)
            {
                // parser does not support one of these features
            }

            // Registering this object routes the parse events to startElement and endElement.
            parser.setContentHandler(this);

            InputSource encodedIS = null;

            try
            {
                // If construction fails, the error is logged and encodedIS stays null.
                StringReader sr = new java.io.StringReader(strLayout);
                
                encodedIS = new InputSource(sr);
            }
            catch (Throwable th)
            {
                ErrorLog.logExceptionWithStack(th);
            }

            parser.parse(encodedIS); 

            // Reached only when parse returned normally.
            bRes = true;
        }
        catch (SAXException se)
        {
            // The message includes the full layout text that failed.
            System.out.println("TopoLayoutParser - unable to parse layout:\n\"" + strLayout + "\"\n" + "Error message: " + se.getMessage());
        }
        catch (IOException iox)
        {
            System.out.println("TopoLayoutParser - unable to read layout:\n\"" + strLayout + "\"\n" + "Error message: " + iox.getMessage());
        }

        return bRes;
    }

    /**
     * Holds the fv value of service_layout so the graph element can copy it; this relies on
     * service_layout coming before graph, as the writer produces it.
     */
    String m_layoutVersion = "";

    /**
     * Elements are matched on the local name. The mode decides whether graph, node and edge
     * elements reach the reader; bends and points are tracked in either mode.
     */
    @Override
    public void startElement(String uri, String name, String qualifiedName, Attributes attributes)
    {
        if (name.equals("service_layout"))
        {
            m_layoutVersion = getStrProp(attributes.getValue(XML_LAYOUT_VERSION));
        }

        if (name.equals("graph"))
        {
            switch (m_mode)
            {
            case READ_MODEL:
                // If a value fails to parse, the remaining fields keep the values the constructor
                // gave them, and the object is still handed to the reader.
                m_graphAttrs = new GraphAttributes(0L);
                try
                {
                    m_graphAttrs.m_strVersion = m_layoutVersion;
                    m_graphAttrs.m_strGraphType = getStrProp(attributes.getValue(XML_GRAPH_PROP_TYPE));
                    m_graphAttrs.m_bIsTemplate = getBoolProp(attributes.getValue(XML_GRAPH_PROP_IS_TEMPL));
                    m_graphAttrs.m_lRootID = getLongProp(attributes.getValue(XML_GRAPH_PROP_ROOT_ID));
                    m_graphAttrs.m_bDoInitLayout = getBoolProp(attributes.getValue(XML_GRAPH_PROP_DO_LAYOUT));

                    m_graphAttrs.m_strLayout = getStrProp(attributes.getValue(XML_GRAPH_PROP_LAY_TYPE));
                    m_graphAttrs.m_bHidden = getBoolProp(attributes.getValue(XML_OBJECT_HIDDEN));

                    m_graphAttrs.m_strImageName = getStrProp(attributes.getValue(XML_GRAPH_BGI_NAME));
                    m_graphAttrs.m_bIsTile = getBoolProp(attributes.getValue(XML_GRAPH_BGI_TILE));
                    m_graphAttrs.m_iImageStyle = getIntProp(attributes.getValue(XML_GRAPH_BGI_STYLE));
                    m_graphAttrs.m_iAnchorX = getIntProp(attributes.getValue(XML_GRAPH_ANCHOR_X));
                    m_graphAttrs.m_iAnchorY = getIntProp(attributes.getValue(XML_GRAPH_ANCHOR_Y));
                    m_graphAttrs.m_iZoomLevel = getIntProp(attributes.getValue(XML_GRAPH_ZOOM));
                    m_graphAttrs.m_bAutofit = getBoolProp(attributes.getValue(XML_GRAPH_FIT));
                }
                catch (Exception ex)
                {
                    System.out.println("startElement() - failed to parse GraphAttrs().\n" + ex);
                }

                // hand the graph attributes to the reader
                m_reader.setLayoutAttrs(m_graphAttrs);
                break;
            case SAVE_MODEL:
                // not to use in save mode.
                break;
            }
        }
        else if (name.equals("node"))
        {
            switch (m_mode)
            {
            case READ_MODEL:
                // Raw attributes are passed on, and the reader interprets the node values itself.
                m_reader.addNodeFromXML(attributes);
                break;

            case SAVE_MODEL:
                // no use atm.
                break;
            } // select
        }
        else if (name.equals("edge"))
        {
            // remember the edge so that following bend points can be attached to it
            switch (m_mode)
            {
            case READ_MODEL:
                // The returned handle becomes the target for the point elements that follow.
                m_lastEdgeData = m_reader.addEdgeFromXML(attributes);
                break;

            case SAVE_MODEL:
                // no use atm.
                break;
            } // select
        }
        // process edge-bendpoint attributes as long as a bend was detected
        else if (name.equals("bends"))
        {
            m_bParsingBends = true;
        }
        else if (name.equals("point"))
        {
            // Points are forwarded only inside a bends element and only after an edge whose handle
            // was not null.
            if (m_bParsingBends && null != m_lastEdgeData)
            {
                m_reader.addEdgeBendPointFromXML(m_lastEdgeData, attributes);
            }
        }
    }

    /**
     * Only the end of bends is tracked; the end of an edge leaves m_lastEdgeData unchanged.
     */
    @Override
    public void endElement(String uri, String name, String qualifiedName)
    {
        if (name.equals("bends"))
        {
            m_bParsingBends = false;
        }
    }
}
