/*
 * Holds XML templates with brace-delimited tokens, plus width data, for generating column and
 * table-notebook configurations at runtime. Each TOK_ constant appears literally inside the
 * templates, so a caller replaces it with a real value to produce a document. Generated ids are
 * built as DYNAMIC_CFG_PREFIX followed by a core string and the name token, and COL_REF_XML uses
 * the same id form as COLUMN_XML so that a reference and its column match after substitution.
 */
package com.rendato.spectrum.app.util.config;

/**
 * Templates and tokens for dynamically generated table and column configurations.
 *
 */
public interface DynamicConfigConstants
{    
    // Tokens used to produce dynamic table-notebook and column configurations.
    public static final String DYNAMIC_CFG_PREFIX = "dyn-cfg--";
    /**
     * Placed after the prefix in table ids, giving "dyn-cfg--table-notebook-{col-name}" before
     * substitution.
     */
    public static final String TABLE_NOTEBOOK_CORE = "table-notebook-";
    /**
     * Placed after the prefix in column ids, giving "dyn-cfg--column-usm-{col-name}" before
     * substitution.
     */
    public static final String COLUMN_USM_CORE = "column-usm-" ;
    /**
     * Used in the column ids, the table id and COL_REF_XML, so substituting one name ties a column
     * reference to its column definition.
     */
    public static final String TOK_XML_NAME = "{col-name}" ;
    /**
     * Appears only in COLUMN_XML_ENUM, after the "USM:" prefix inside the renderer's
     * usmPropertyQName parameter.
     */
    public static final String TOK_COL_QNAM = "{col-qnam}" ;
    /**
     * Fills the column's name element.
     */
    public static final String TOK_COL_I18N = "{col-i18n}" ;
    /**
     * Fills the attribute element inside the column content.
     */
    public static final String TOK_COL_ATTR = "{col-attr}" ;
    /**
     * Fills default-width; DEFAULT_COL_WIDTH and the COL_WIDTHS pairs supply values for it.
     */
    public static final String TOK_COL_WIDE = "{col-wide}" ;
    /**
     * Fills the hidden-by-default element.
     */
    public static final String TOK_COL_HIDE = "{col-hide}";
    /**
     * Appears only in TABLE_XML, inside column-list after the two fixed name and type columns,
     * where a sequence of COL_REF_XML lines can go.
     */
    public static final String TOK_COL_LIST = "{col-list}";
    /**
     * A fixed "\n", independent of the platform line separator.
     */
    public static final String NEWLINE = "\n" ;
    /**
     * Expands to a column element whose idref is "dyn-cfg--column-usm-{col-name}", followed by a
     * newline; this matches the id written by COLUMN_XML and COLUMN_XML_ENUM.
     */
    public static final String COL_REF_XML = "<column idref=\"" + DYNAMIC_CFG_PREFIX + COLUMN_USM_CORE + TOK_XML_NAME + "\"/>\n" ;

    // Column XML body template
    public static final String COLUMN_XML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
            "<column id=\"" + DYNAMIC_CFG_PREFIX + COLUMN_USM_CORE + TOK_XML_NAME + "\"" + NEWLINE + 
            "xmlns =\"http://www.rendato.com\"" + NEWLINE + 
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + NEWLINE + 
            "xsi:schemaLocation=\"http://www.rendato.com ../../common/schema/column-config.xsd\">" + 
            NEWLINE + 
            "<name>" + TOK_COL_I18N + "</name>" + NEWLINE + 
            "<content>\n" + 
            "<attribute>" + TOK_COL_ATTR + "</attribute>\n" + 
            "</content>" + NEWLINE + 
            "<default-width>" + TOK_COL_WIDE + "</default-width>" + NEWLINE + 
            "<hidden-by-default>" + TOK_COL_HIDE + "</hidden-by-default>" + NEWLINE + 
            "</column>" + NEWLINE ;

    // XML for enumerated properties
    public static final String COLUMN_XML_ENUM =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
    "<column id=\"" + DYNAMIC_CFG_PREFIX + COLUMN_USM_CORE + TOK_XML_NAME + "\"" + NEWLINE + 
    "xmlns =\"http://www.rendato.com\"" + NEWLINE + 
    "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + NEWLINE + 
    "xsi:schemaLocation=\"http://www.rendato.com ../../common/schema/column-config.xsd\">" + 
    NEWLINE + 
    "<name>" + TOK_COL_I18N + "</name>" + NEWLINE + 
    "<content>\n" + 
    "<attribute>" + TOK_COL_ATTR + "</attribute>\n" + 
    "<renderer>\n" + 
    "<param name=\"usmPropertyQName\">USM:" + TOK_COL_QNAM + "</param>\n" +
    "com.rendato.spectrum.app.util.render.EnumeratedUSMPropertyRenderer" + "\n" +
    "</renderer>\n" + 
    "<localize/>\n" +
    "</content>" + NEWLINE + 
    "<default-width>" + TOK_COL_WIDE + "</default-width>" + NEWLINE + 
    "<hidden-by-default>" + TOK_COL_HIDE + "</hidden-by-default>" + NEWLINE + 
    "</column>" + NEWLINE ;


    /*
     The default table-notebook XML body template
     */
	public static final String TABLE_XML =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
	"<table id=\"" + DYNAMIC_CFG_PREFIX + TABLE_NOTEBOOK_CORE + TOK_XML_NAME + "\"" + NEWLINE + 
	"xmlns =\"http://www.rendato.com\"" + NEWLINE + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + NEWLINE + 
	"xsi:schemaLocation=\"http://www.rendato.com ../../common/schema/table-config.xsd\">" + 
	NEWLINE + 
	"<orientation>horizontal</orientation>\n<swing-table-template>\n<show-vertical-lines>true</show-vertical-lines>\n" + 
	"<show-horizontal-lines>false</show-horizontal-lines>\n</swing-table-template>\n" + 
	"<swing-header-row-template>\n" +
	"<static-color idref=\"row-header-color-config\"/>\n" +
	"</swing-header-row-template>\n" +
	"<swing-row-template>\n" + 
	"<enumerated-color idref=\"alternatingrow-color-config\"/>\n" +
	"</swing-row-template>\n" +
	"<column-list>\n" +
	"<column idref=\"column-row-summary-config\"/>\n" +
	"<column>\n" +
	"<name>com.rendato.spectrum.app.util.render.NotebookSheetNameColumn</name>\n" +
	"<content>\n" +
	"<attribute>AttributeID.MODEL_NAME</attribute>\n" +
	"</content>\n" +
	"<tooltip>\n" +
	"com.rendato.spectrum.app.util.render.NotebookSheetNameColumnTip\n" +
	"</tooltip>\n" +
	"<default-width>100</default-width>\n" +
	"</column>\n" +
	"<column>\n" +
	"<name>com.rendato.spectrum.app.util.render.NotebookSheetTypeColumn</name>\n" +
	"<content>\n" +
	"<attribute>AttributeID.MTYPE_NAME</attribute>\n" +
	"</content>\n" +
	"<tooltip>\n" +
	"com.rendato.spectrum.app.util.render.NotebookSheetTypeColumnTip\n" +
	"</tooltip>\n" +
	"</column>\n" +
	TOK_COL_LIST + NEWLINE +
	"</column-list>\n" +
	"<default-sort>\n" +
	"<sort-column-list>\n" +
	"<sort-column>\n" +
	"<name>\n" +
	"com.rendato.spectrum.app.util.render.NotebookSheetNameColumn\n" +
	"</name>\n" +
	"<direction>ascending</direction>\n" +
	"<fixed-order>reconciledSheet</fixed-order>\n" +
	"</sort-column>\n" +
	"</sort-column-list>\n" +
	"</default-sort>\n" + 	"</table>\n";


    // Default column width: some Swing-appropriate string.
    public static final String DEFAULT_COL_WIDTH = "50";
   

    /**
     * These are the data types that have a configured column width information, specify
     * their desired width.
     */
    public static final String []COL_WIDTHS  = new String[] {
        "string",   "150" ,
        "anyURI",   "150" ,
        "dateTime", "150" ,
        "int",      "100" ,
        "float",    "100" 
    };
}
