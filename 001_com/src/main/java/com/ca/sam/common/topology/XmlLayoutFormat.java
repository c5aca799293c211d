/*
 * Holds the constants shared by the layout XML writer and reader: the short attribute names, the
 * file version value, single-letter layout type codes, indentation strings, and a pair of model
 * attribute IDs. Classes that implement this interface, such as TopoLayoutParser, use them without
 * qualification, so the same name serves for both writing and reading an attribute.
 */
package com.ca.sam.common.topology;

import com.rendato.spectrum.app.util.attribute.AttributeID;

public interface XmlLayoutFormat {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public final static int MODEL_ATTRIBUTE_REFS[] = {AttributeID.MODEL_NAME, AttributeID.MODEL_CLASS};
    /**
     * Single-letter layout codes; the comment beside each one gives the full layout name.
     */
    public final static String L_CIRCULAR        				= "C";      				// "Circular"				circular Layout
    public final static String L_GRID            				= "G";      				// "Grid"   				grid Layout
    public final static String L_HIERACHICAL     				= "H";      				// "Hierarchic"				hierarchic Layout
    public final static String L_ORTHOGONAL      				= "O";      				// "Orthogonal"				orthogonal Layout
    public final static String L_SYMMETRIC       				= "S";						// "Symmetric"				symetric layout
    /**
     * Service graphs use the symmetric code "S", matching the tp="S" example in the parser's
     * format notes.
     */
    public final static String GRAPH_TYPE_SVC    					= L_SYMMETRIC;
    ////////////////////////////////////////////////////////////////////////////////
    public final static String NL = "\n";
    /**
     * The parser keeps its own copies of these strings, which it can blank out for compact output.
     */
    public final static String TAB1 = "\t"; 
    public final static String TAB2 = "\t\t"; 
    public final static String TAB3 = "\t\t\t";
    public final static String TAB4 = "\t\t\t\t";
    ////////////////////////////////////////////////////////////////////////////////
    public final static String XML_LAYOUT_VERSION               = "fv";
    /**
     * The value written to fv by buildXmlOutput; on reading, the fv actually found in the text is
     * copied into the graph attributes.
     */
    public final static String XML_LAYOUT_VERSION_10            = "2.5";
    public final static String XML_GRAPH_PROP_TYPE            	= "tp";
    public final static String XML_GRAPH_PROP_DO_LAYOUT      	= "dl";
    public final static String XML_GRAPH_PROP_LAY_TYPE        	= "lt";
    public final static String XML_GRAPH_PROP_IS_TEMPL        	= "it";
    /**
     * The root id is written and read as a hex long, the same way as node ids.
     */
    public final static String XML_GRAPH_PROP_ROOT_ID 			= "rootID";			// root model ID
    public final static String XML_GRAPH_BGI_NAME              	= "bi";				// background image
    public final static String XML_GRAPH_BGI_TILE              	= "bt";
    public final static String XML_GRAPH_BGI_STYLE            	= "bs";
    public final static String XML_GRAPH_ANCHOR_X              	= "ax";
    public final static String XML_GRAPH_ANCHOR_Y             	= "ay";
    public final static String XML_GRAPH_ZOOM                  	= "zm";
    public final static String XML_GRAPH_FIT              	 	= "ft";
    ////////////////////////////////////////////////////////////////////////////////
    public final static String XML_OBJECT_HIDDEN            	= "h";
    ////////////////////////////////////////////////////////////////////////////////
    public final static String XML_NODE_PROP_TAG            	= "tg";
    /**
     * Written as a hex long; edge source and target attributes refer to nodes through this id.
     */
    public final static String XML_NODE_PROP_ID             	= "id";        
    public final static String XML_NODE_PROP_CLASS          	= "cl";        
    public final static String XML_NODE_PROP_TEMPL        		= "tm";
    /**
     * The names x and y are shared with the point attributes; the parser tells them apart by
     * element name.
     */
    public final static String XML_NODE_PROP_POS_X         		= "x";         
    public final static String XML_NODE_PROP_POS_Y           	= "y";         
    public final static String XML_NODE_PROP_POS_DX         	= "dx";        
    public final static String XML_NODE_PROP_POS_DY       		= "dy";        
    ////////////////////////////////////////////////////////////////////////////////
    public final static String XML_EDGE_PROP_ASSOC_TYPE    		= "r";
    public final static String XML_EDGE_PROP_RELAT_TYPE       	= "u";
    /**
     * Source and target hold the CI ids of the end nodes in the same hex form as node ids.
     */
    public final static String XML_EDGE_PROP_SOURCE            	= "s";
    public final static String XML_EDGE_PROP_TARGET       		= "t";
    ////////////////////////////////////////////////////////////////////////////////
    public final static String XML_POINT_PROP_POS_X         	= "x";
    public final static String XML_POINT_PROP_POS_Y         	= "y";
}
