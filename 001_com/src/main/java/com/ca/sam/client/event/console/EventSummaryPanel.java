/*
 * Renders an event policy as a read-only summary panel: its sources, scope, query, action and
 * assignments appear as HTML (scope as plain text) in stacked editor panes. The constructor builds
 * the panes and then calls setPolicy, which fills every pane but the sources pane from keys of the
 * policy map, and setSources, which fills the sources pane and seeds the print buffer. Order
 * matters: createQueryText sets multiplePatterns and createActionType sets the action flags, and
 * createAssignText reads both. getPrintable appends the query, action and assignment text to the
 * buffered sources section, renders the whole in an offscreen pane and then trims the buffer back.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class EventSummaryPanel extends JCommonPanel implements PrintableComponent 
{
	/**
	 * Appended to BEGIN_PATTERN in convertPattern to find tokens that name a query pattern.
	 */
	private static String	PATTERN			= "pattern";
	/**
	 * HTML fragments used to build the text of the panes and the print page.
	 */
	private static String	BREAK			= "<br/>";
	private static String	BOLD			= "<b>";
    private static String	ENDBOLD			= "</b>";
    private static String	ITALICS			= "<i>";
    private static String	ENDITALICS		= "</i>";
    private static String	SPACES			= "      ";
	
	/**
	 * Gap between cells in TableLayout units; in SIZES, column 1 fills the width, every odd row
	 * holds a component at preferred height, and row 15 (the assignment pane) takes the leftover
	 * height.
	 */
	private static final int BORDER = 10;
    // -1.0 fills the remaining space, -2.0 uses the preferred size
    final double[][] SIZES = { 
    		{BORDER, -1.0, BORDER}, 
    		{BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, 
    						BORDER, -2.0, BORDER, -2.0, BORDER, 
    						-2.0, BORDER, -2.0, BORDER, -1.0, 
    						BORDER, -2.0,  BORDER}
    };
    
    /**
     * Shared by all instances and derived once from the first source label's font, so every bold
     * label matches that first font.
     */
    private static Font	boldFont = null;
    private final JLabel actionValue;
   
	/**
	 * Resource keys for the source heading and the empty-source message; they depend on whether
	 * the panel was built with a policy map.
	 */
	private String labelSrc;
    private String noSrc;
    
	/**
	 * Taken from "sourcetype" in setPolicy and read by setSources to add a required-type line, so
	 * the policy must be set before the sources for that line to appear.
	 */
	private String connType	= null;

    private final JLabel sourceLabel;
    private final JLabel queryLabel;
    private final JLabel actionLabel;
    
    /**
     * Holds only the HTML of the sources section between print calls; it is created only when a
     * policy map is given.
     */
    private StringBuffer printBuffer		= null;
	/**
	 * Kept so getPrintable can rebuild the print page without reading the panes back.
	 */
	private String queryText				= null;
	private String assignText				= null;
    
    private final	JEditorPane		sourcePane;
    private final	JEditorPane		scopePane;
    private final	JEditorPane		queryPane;
    private final	JEditorPane		assignPane;
	  
    private String policyName							= null;
    /**
     * Reloaded by each createAssignText call and read by getPropInfo; every getPropInfo call
     * happens after it is loaded.
     */
    private SortedMap<String, EventAlertPropertyInfo> USMPropertyMap 	= null;
    /**
     * True when the query joins a nonblank second or third pattern; it decides whether action
     * values go through convertPattern or removeSinglePattern.
     */
    private boolean	multiplePatterns	= false;
    /**
     * At most one of these five flags is true at a time, and which one depends on the action name
     * in createActionType.
     */
    private boolean	enrich				= false;
    private boolean	checkOptions		= false;
    private boolean	maps				= false;
    private boolean	filter				= false;
    private boolean exempt				= false;
    
    
    /**
     * With no policy and no sources, the panel shows the "Selections" heading, the "NoSelections"
     * message, empty policy panes, and no print section.
     */
    public EventSummaryPanel()
    {
        this(null, null);
    }
    
    public EventSummaryPanel(HashMap<String, String> policyMap)
    {
    	this(policyMap, null);
    }

	/**
	 * Builds every label and pane in column 1, then fills them through setPolicy and setSources in
	 * that order, so connType is known when the sources text is built.
	 */
	public EventSummaryPanel(HashMap<String, String> policyMap, ArrayList<String> conns)
    {
    	
    	setLayout(new TableLayout(SIZES));

    	// The panel's own background is captured so the read-only panes look like part of the
    	// panel rather than like input fields.
    	Color useBackground = getBackground();
		
		if(policyMap == null)
		{
			labelSrc = "Selections";
			noSrc = "NoSelections";
		}
		else
		{
			labelSrc = "Sources";
			noSrc = "NoSources";
		}

        sourceLabel = new JLabel(ResourceManager.getString(getClass(), labelSrc));
        // Only the first instance ever constructed derives the font; later instances reuse it.
        if(boldFont == null)
    		boldFont = sourceLabel.getFont().deriveFont(Font.BOLD);
        sourceLabel.setFont(boldFont);
        add(sourceLabel, "1,1");
        
        sourcePane = new JEditorPane();
        sourcePane.setEditable(false);
        sourcePane.setBackground(useBackground);
        sourcePane.setContentType("text/html");
        JScrollPane scrollPane = new JScrollPane(sourcePane, 
        												JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        												JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(scrollPane, sourcePane, 4, 60);
        add(scrollPane, "1,3");
        
        JLabel scopeLabel = new JLabel(ResourceManager.getString(getClass(), "Scope"));
        scopeLabel.setFont(boldFont);
        add(scopeLabel, "1,5");

        // No HTML content type is set here, so the scope text is shown as plain text, unlike the
        // other panes.
        scopePane = new JEditorPane();
        scopePane.setEditable(false);
        scopePane.setBackground(useBackground);
        JScrollPane scopeJSP = new JScrollPane(scopePane, 
														JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
														JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		ComponentUtils.setPreferredSize(scopeJSP, scopePane, 2, 60);
        add(scopeJSP, "1,7" );
        

        queryLabel = new JLabel(ResourceManager.getString(getClass(), "Query"));
        queryLabel.setFont(boldFont);
        add(queryLabel, "1,9");

        queryPane = new JEditorPane();
        queryPane.setEditable(false);
        queryPane.setBackground(useBackground);
        queryPane.setContentType("text/html");
        JScrollPane queryJSP = new JScrollPane(queryPane, 
														JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
														JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(queryJSP, queryPane, 6, 60);
        add(queryJSP, "1,11");

        actionLabel = new JLabel(ResourceManager.getString(getClass(), "Action"));
        actionLabel.setFont(boldFont);
        
    	// Places the action heading and its italic value on one row, 8 pixels apart, in row 13.
    	Box actionBox = Box.createHorizontalBox();
	    actionBox.add(actionLabel);
	    actionBox.add(Box.createHorizontalStrut(8));
	        
        actionValue = new JLabel("");
        actionValue.setFont(actionValue.getFont().deriveFont(Font.ITALIC));
        actionBox.add(actionValue);
        add(actionBox, "1,13");

        assignPane = new JEditorPane();
        assignPane.setEditable(false);
        assignPane.setBackground(useBackground);
        assignPane.setContentType("text/html");
        JScrollPane assignJSP = new JScrollPane(assignPane, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        ComponentUtils.setPreferredSize(assignJSP, assignPane, 16, 60);
        add(assignJSP, "1,15");
        
        // The print hint label and the print buffer exist only for a policy view, and setSources
        // fills the buffer only when it is non-null.
        if(policyMap != null)
        {
        	JLabel printLabel = new JLabel(ResourceManager.getString(getClass(), "print"));
        	printLabel.setHorizontalAlignment(JLabel.CENTER);
            printLabel.setFont(boldFont);
            add(printLabel, "1,17");
            
            printBuffer = new StringBuffer();
        }
        
        setPolicy(policyMap);
        setSources(conns);
    }
    
	/**
	 * A null map changes nothing; otherwise it rebuilds the scope, query, action and assignment
	 * panes and resets each pane's caret to 0 so its text shows from the top.
	 */
	public void setPolicy(HashMap<String, String> policyMap)
    {
    	if(policyMap != null)
    	{
    		connType = policyMap.get("sourcetype");
    		policyName = policyMap.get("PolicyName");
    		scopePane.setText(createScopeText(policyMap));
    		
    		queryText = createQueryText(policyMap);
    		queryPane.setText(queryText);
    		queryPane.setCaretPosition(0);
    		// Must run before createAssignText, because it sets the action flags that choose which
    		// assignment sections are written.
    		actionValue.setText(createActionType(policyMap));
    		assignText = createAssignText(policyMap);
    		assignPane.setText(assignText);
    		assignPane.setCaretPosition(0);
    	}
    }
    
	/**
	 * Example: connType "x" and connectors ["a","b"] give the formatted "RequiredType" line for
	 * x's label, then "a<br/>b<br/>"; a null or empty list appends the noSrc message in place of
	 * the names.
	 */
	public void setSources(ArrayList<String> connectors)
    {
    	StringBuffer strBuff = new StringBuffer();
    	
		if(connType != null && connType.trim().length()>0)
		{
			String label = EventManagementUtil.getUSMLabel(connType);
			strBuff.append(ResourceManager.formatString(getClass(), "RequiredType", new Object[]{label}));
			strBuff.append(BREAK);
		}
		
		if(connectors != null && connectors.size()>0)
		{
			for (String conn : connectors)
			{
				strBuff.append(conn);
				strBuff.append(BREAK);
			}
		}
		else
		{
			strBuff.append(ResourceManager.getString(getClass(), noSrc));
		}
		String temp = strBuff.toString();
        sourcePane.setText(temp);
        sourcePane.setCaretPosition(0);
        // Rebuilds the sources print section: bold heading, two breaks, the pane text, three
        // breaks. It replaces the buffer's contents entirely, so repeated calls never stack up
        // sections.
        if (printBuffer != null)
        {
        	StringBuffer sb = new StringBuffer();
        	sb.append(BOLD);
        	sb.append(sourceLabel.getText());
        	sb.append(ENDBOLD);
        	sb.append(BREAK);
        	sb.append(BREAK);
        	sb.append(temp);
        	sb.append(BREAK);
        	sb.append(BREAK);
        	sb.append(BREAK);
        	printBuffer.setLength(0);
        	printBuffer.insert(0, sb.toString());
        }
    }
    

	
	/***** PrintableComponent related methods *****/
    /**
     * Return the name of this printable component.
     *
     * @return The printable component name is returned.
     */
    @Override
	public String getPrintableName()
    {
        return ResourceManager.getString(getClass(), "PrintName");
    }

    /**
     * Return the print orientation (always portrait).
     *
     * @return The printing orientation is returned.
     */
    @Override
	public int getPrintOrientation()
    {
        return 1;
    }

    /**
     * Returns a map of default page options keyed by the names
     * associated with the options.
     *
     * @return The default page options keyed by their names are
     *          returned.
     */
    @Override
	public Map<String, Boolean> getPrintOptions()
    {
        return null;
    }

    /**
     * Return a printable object that can print this component onto
     * the specified graphics context (when scaled to fit) within the
     * specified printable area.
     *
     */
    @Override
	public Printable getPrintable(Map<String, Boolean> options)
    {
    	//must create title here since policy name is known now
    	String title = ResourceManager.formatString(getClass(), "PrintTitle", new Object[]{policyName});
    	
    	//make sure background is changed to white before printing
    	options.put(PrintableComponent.FORCE_BG_TO_WHITE, true);
    	options.put(PrintableComponent.SCALE_WIDTH_TO_FIT, true);
    	
    	// Records where the sources section ends, so the query, action and assignment text added
    	// below can be cut off again once the page is rendered.
    	int sourceEnd = printBuffer.length();
    	printBuffer.append(BOLD);
    	printBuffer.append(queryLabel.getText());
    	printBuffer.append(ENDBOLD);
    	printBuffer.append(BREAK);
    	printBuffer.append(BREAK);
    	printBuffer.append(queryText);
    	printBuffer.append(BREAK);
    	printBuffer.append(BREAK);
    	printBuffer.append(BREAK);
    	printBuffer.append(BOLD);
    	printBuffer.append(actionLabel.getText());
    	printBuffer.append(ENDBOLD);
    	printBuffer.append(SPACES);
    	printBuffer.append(ITALICS);
    	printBuffer.append(actionValue.getText());
    	printBuffer.append(ENDITALICS);
    	printBuffer.append(BREAK);
    	printBuffer.append(BREAK);
    	printBuffer.append(assignText);
    	
    	// An offscreen HTML pane renders the combined buffer, and the Printer builds its page from
    	// that pane.
    	JEditorPane printPane = new JEditorPane();
    	printPane.setContentType("text/html");
    	printPane.setText(printBuffer.toString());
    	// Restores the buffer to just the sources section, so a second print call or a setSources
    	// call starts again from that section.
    	printBuffer.setLength(sourceEnd);
        
        return Printer.getJEditorPanePrintable(printPane, title, options, false);
    }
    
    /**
     * Ignores the map and always returns the fixed "TimeDefault" text.
     */
    private String createScopeText(HashMap<String, String> policyMap)
    {
    	return ResourceManager.getString(getClass(), "TimeDefault");
    }
    
    /**
     * A null, blank or "*" first pattern yields the "AllQuery" text. OCCURRENCE gives the pattern
     * and an italic "Occurs" line with freq and timespan. Other operators join the nonblank
     * pattern2 and pattern3 with a conjunction. Example: AND with p1 "A", p2 "B" and p3 blank
     * gives "A", an indented italic And, "B", then an indented italic Within line for timespan.
     */
    private String createQueryText(HashMap<String, String> policyMap)
    {
    	// Reset on every call, so a flag left over from an earlier policy cannot carry into this
    	// one.
    	multiplePatterns = false;
    	StringBuffer sb = new StringBuffer();
    	
    	String p1 = policyMap.get("pattern1");
    	
    	if(p1 == null)
    	{
    		sb.append(ResourceManager.getString(getClass(), "AllQuery"));
    	}
    	else if(p1.trim().length() == 0 || p1.equals("*"))
    	{
    		sb.append(ResourceManager.getString(getClass(), "AllQuery"));
    	}
    	else
    	{
    		String tmpSpan  = policyMap.get("timespan");
	      	String temp = policyMap.get("operator");
	       	if(EventUtil.OPERATOR_ENUM.OCCURRENCE.toString().equals(temp))
	       	{
	       		sb.append(p1);
	       		sb.append(BREAK);
	       		sb.append(ITALICS);
	       		String tmpFreq = policyMap.get("freq");
	       		String tempStr = ResourceManager.formatString(getClass(), "Occurs", new Object[]{tmpFreq, tmpSpan});
	       		sb.append(tempStr);
	       		sb.append(ENDITALICS);
	       	}
	       	else
	       	{
		       	String p2 = policyMap.get("pattern2");
							 			   	
		       	String p3 = policyMap.get("pattern3");
		       	
		       	String conjunction = null;
		       	
		       	boolean withIn = true;
				if(EventUtil.OPERATOR_ENUM.AND.toString().equals(temp))
		       	{
		       		conjunction = ResourceManager.getString(getClass(), "And");
		       	}
			    else if(EventUtil.OPERATOR_ENUM.FOLLOWEDBY.toString().equals(temp))
		       	{
			    	conjunction = ResourceManager.getString(getClass(), "FollowedBy");
		       	}
			    else//OR
			    {
			    	withIn = false;
			    	conjunction = ResourceManager.getString(getClass(), "Or");
			    }
		       	
		       	sb.append(p1);
				if(p2 != null && p2.trim().length()>0)
				{
					multiplePatterns = true;
		       		sb.append(BREAK);
		       		sb.append(SPACES);
		       		sb.append(ITALICS);
		       		sb.append(conjunction); 
		       		sb.append(ENDITALICS);
		       		sb.append(BREAK);
		       		sb.append(p2);
				}
				if(p3 != null && p3.trim().length()>0)
				{
					multiplePatterns = true;
		       		sb.append(BREAK);
		       		sb.append(SPACES);
		       		sb.append(ITALICS);
		       		sb.append(conjunction); 
		       		sb.append(ENDITALICS);
		       		sb.append(BREAK);
		       		sb.append(p3);
				}
				if(withIn)
				{
		       		sb.append(BREAK);
		       		sb.append(SPACES);
		       		sb.append(ITALICS);
		       		sb.append(ResourceManager.formatString(getClass(), "Within", new Object[]{tmpSpan})); 
		       		sb.append(ENDITALICS);
				}
	       	}

    	}
    	return sb.toString();
    }
    
    /**
     * Reads only actionname_1. Any unrecognized or missing value counts as a filter action, and
     * "filterRawEvent" picks the "FilterRaw" label. All action flags are cleared on entry.
     */
    private String createActionType(HashMap<String, String> policyMap)
    {
    	filter = maps = enrich = exempt = checkOptions = false;
    	String tagStr = "";
    	String type = policyMap.get("actionname_1");
    	if("normalizeEvent".equals(type))
    	{
    		maps = true;
    		tagStr = "Normalize";
    	}
    	else if("createEvent".equals(type))
    	{
    		checkOptions = true;
    		tagStr = "Create";
    	}
    	else if("exemptEvent".equals(type))
    	{
    		exempt = true;
    		tagStr = "Exempt";
    	}
    	else if("enrichEvent".equals(type))
    	{
    		enrich = true;
    		tagStr = "Enrich";
    	}
    	else
    	{
    		filter = true;
    		if("filterRawEvent".equals(type))
    		{
    			tagStr = "FilterRaw";
    		}
    		else
    		{
    			tagStr = "Filter";
    		}
    	}
    	
    	return ResourceManager.getString(getClass(), tagStr);
    }
    
    /**
     * Writes the section for the current action flag first, then the actionproperty_1_i
     * assignments that every action type shares, then, for normalize actions, the property maps.
     */
    private String createAssignText(HashMap<String, String>  policyMap)
    {
    	USMPropertyMap = EventManagementUtil.getUSMAlertProperties(true);
    	
    	StringBuffer retStr = new StringBuffer();
    	if(filter)
    	{
    		// The stored filter type is itself the resource key for its description; an absent
    		// value shows "MissingFilter".
    		String inc = policyMap.get("actiontype_1");
    		if(inc != null)
    		{
    			retStr.append(ResourceManager.getString(getClass(), inc));
    			retStr.append(BREAK);
    			retStr.append(BREAK);
    		}
    		else
    		{
    			retStr.append(ResourceManager.getString(getClass(), "MissingFilter"));
    			retStr.append(BREAK);
    			retStr.append(BREAK);
    		}
    	}
    	// Exempt actions add only spacing before the shared assignments.
    	if(exempt)
    	{
    		retStr.append(BREAK);
			retStr.append(BREAK);
    	}
    	if(checkOptions)
    	{
    		String eval = policyMap.get("evaluate");
    		if("true".equals(eval))
    		{
    			retStr.append(ResourceManager.getString(getClass(), "Evaluate"));
    			retStr.append(BREAK);
    		}
    		// This local shadows the boolean field filter within this block and holds the map's
    		// "filter" string.
    		String filter = policyMap.get("filter");
    		if("true".equals(filter))
    		{
    			retStr.append(ResourceManager.getString(getClass(), "FilterInput"));
    			retStr.append(BREAK);
    		}
    		String clear = policyMap.get("clear");
    		if("true".equals(clear))
    		{
    			retStr.append(ResourceManager.getString(getClass(), "Clear"));
    			retStr.append(BREAK);
    		}
    		
    		retStr.append(BREAK);
    	}
    	
    	if(enrich)
    	{
    		 String temp = policyMap.get("evaluate");
    		if("true".equals(temp))
    		{
    			retStr.append(ResourceManager.getString(getClass(), "Evaluate"));
    			retStr.append(BREAK);
    			retStr.append(BREAK);
    		}
    		
    		retStr.append(ResourceManager.getString(EnrichPolicy.class, "Type"));
    		retStr.append(SPACES);
    		
    		temp = policyMap.get("type");
    		// The type name is both the label key and the prefix of the field keys; for example
    		// "jdbc" gives "JDBC", and then "JDBCPath" labels the path. Missing or unknown types
    		// count as Map.
    		String type = "";
    		if("jdbc".equalsIgnoreCase(temp))
    			type = "JDBC";
    		else if("jmethod".equalsIgnoreCase(temp))
    			type = "Java";
    		else if("script".equalsIgnoreCase(temp))
    			type = "Script";
    		else //map
    			type = "Map";
    		retStr.append(ITALICS);
    		retStr.append(ResourceManager.getString(EnrichPolicy.class, type));
    		retStr.append(ENDITALICS);
    		retStr.append(BREAK);
    	
    		temp = policyMap.get("path");
    		if(temp != null && temp.trim().length()>0)
    		{
    			retStr.append(getLabel(type + "Path"));
    			retStr.append(SPACES);
    			retStr.append(ITALICS);
    			retStr.append(temp);
    			retStr.append(ENDITALICS);
    			retStr.append(BREAK);
    		}
    		
    		temp = policyMap.get("class");
    		if(temp != null && temp.trim().length()>0)
    		{
    			retStr.append(getLabel(type + "Class"));
    			retStr.append(SPACES);
    			retStr.append(ITALICS);
    			retStr.append(temp);
    			retStr.append(ENDITALICS);
    			retStr.append(BREAK);
    		}
    		
    		temp = policyMap.get("connection");
    		if(temp != null && temp.trim().length()>0)
    		{
    			retStr.append(getLabel(type + "Connection"));
    			retStr.append(SPACES);
    			retStr.append(ITALICS);
    			retStr.append(temp);
    			retStr.append(ENDITALICS);
    			retStr.append(BREAK);
    		}
    		
    		temp = policyMap.get("user");
    		if(temp != null && temp.trim().length()>0)
    		{
    			retStr.append(getLabel(type + "User"));
    			retStr.append(SPACES);
    			retStr.append(ITALICS);
    			retStr.append(temp);
    			retStr.append(ENDITALICS);
    			
    			// The password value itself is never shown: it appears only as a masked marker,
    			// and only when a user is also present.
    			temp = policyMap.get("password");
    			if(temp != null && temp.trim().length()>0)
    			{
    				retStr.append(BREAK);
    				retStr.append(getLabel(type + "Password"));
    				retStr.append(SPACES);
    				retStr.append("[****]");
    			}
    			
    			retStr.append(BREAK);
    		}
    		
    		temp = policyMap.get("invoke");
    		if(temp != null && temp.trim().length()>0)
    		{
    			retStr.append(getLabel(type + "Invoke"));
    			retStr.append(SPACES);
    			retStr.append(ITALICS);
    			retStr.append(temp);
    			retStr.append(ENDITALICS);
    			retStr.append(BREAK);
    		}
    		
    		// Only non-Map enrichments list inputs. Keys attribute_1, attribute_2, and so on are
    		// read in order until the first missing or empty one, so a gap ends the list.
    		if(!type.equals("Map"))
    		{
    			retStr.append(BREAK);
    			retStr.append(ResourceManager.getString(getClass(), "EnrichInputs"));
    			retStr.append(BREAK);
	    		int j = 1;
	    		String buff1 = policyMap.get("attribute_" + j);	    		
	    		while(buff1 != null && buff1.length()>0)
	    		{
	    			// Each entry must be "name=value" and is split at the first '='. For example
	    			// "host=a=b" gives name "host" and value "a=b".
	    			int idx = buff1.indexOf("=");
	    			String attr = buff1.substring(0, idx);
	    			String val = buff1.substring(idx+1);
	    			val = removeSinglePattern(val);
	    			retStr.append(BREAK);
	    			retStr.append(SPACES);
	    			retStr.append(ResourceManager.formatString(getClass(), "Assign", new Object[]{val, attr}));
	    			j++;
	    			buff1 = policyMap.get("attribute_" + j);	    		
	    		}
	    		retStr.append(BREAK);
    		}
    		
    		retStr.append(BREAK);
    		retStr.append(ResourceManager.getString(getClass(), "EnrichOutputs"));
    		retStr.append(BREAK);
    		// Result keys follow the same numbering and splitting. The name is shown as its USM
    		// display name when it is known, and as it stands otherwise.
    		int k = 1;
    		String buff2 = policyMap.get("result_" + k);	    		
    		while(buff2 != null && buff2.length()>0)
    		{
    			int ind = buff2.indexOf("=");
    			String attr = buff2.substring(0, ind);
    			EventAlertPropertyInfo prop = getPropInfo(attr);
    			
    			String val = buff2.substring(ind+1);
    			retStr.append(BREAK);
    			retStr.append(SPACES);
    			retStr.append(ResourceManager.formatString(getClass(), "Assign", new Object[]{val, prop != null ? prop.displayName : attr}));
    			k++;
    			buff2 = policyMap.get("result_" + k);	    		
    		}
    	}

    	
    	// Entries actionproperty_1_1 and up are read until the first missing or empty key. A break
    	// goes between entries but not before the first one.
    	int i = 1;
    	String buff = policyMap.get("actionproperty_1_" + i);	    		
	    while(buff != null && buff.length()>0)
	    {
	    	int idx = buff.indexOf("=");
	    	String attr = buff.substring(0, idx);
	    	EventAlertPropertyInfo prop = getPropInfo(attr);
	    			
	    	String val = buff.substring(idx+1);
			if(multiplePatterns)
	    	{
				val = convertPattern(val);
	    	}
	    	else
	    		val = removeSinglePattern(val);
			if(i>1)
				retStr.append(BREAK);
			
			retStr.append(ResourceManager.formatString(getClass(), "Assign", new Object[]{val, prop != null ? prop.displayName : attr}));
	    	i++;
	    	buff = policyMap.get("actionproperty_1_" + i);	    						
	    }
	    // Each propertymap_1_i entry is "raw=usm", and its value mappings follow as
	    // propertymap_1_i_j entries of the form "value=result", indented under it.
	    if(maps)
	    {
	    	i = 1;
	    	buff = policyMap.get("propertymap_1_" + i);
	    	while(buff != null && buff.length()>0)
	    	{
	    		retStr.append(BREAK);
	    		retStr.append(BREAK);
	    		int ind = buff.indexOf("=");
	    		String raw = buff.substring(0, ind);
	    		String usm = buff.substring(ind+1);
	    		EventAlertPropertyInfo prop = getPropInfo(usm);
	    		 
	    		retStr.append(ResourceManager.formatString(getClass(), "Map", new Object[]{raw, prop != null ? prop.displayName : usm}));
	    		int j = 1;
	    		String temp = policyMap.get("propertymap_1_" + i + "_" + j);
	    		while(temp != null && temp.length()>0)
	    		{
	    			retStr.append(BREAK);
	    			retStr.append(SPACES);
	    			int indx = temp.indexOf("=");
	    			String val = temp.substring(0, indx);
	    			String res = temp.substring(indx+1);
	    			retStr.append(ResourceManager.formatString(getClass(), "To", new Object[]{val, res}));
	    			j++;
	    			temp = policyMap.get("propertymap_1_" + i + "_" + j); 
	    		}
	    		i++;
	    		buff = policyMap.get("propertymap_1_" + i);
	    	}
	    }

    	return retStr.toString();
    }
    
    /**
     * Strips one trailing '*' from an enrichment label, so a label "Path*" is shown as "Path".
     */
    private String getLabel(String key)
    {
    	String retStr = ResourceManager.getString(EnrichPolicy.class, key);
    	if(retStr.endsWith("*"))
    		retStr = retStr.substring(0, retStr.length()-1);
    	return retStr;
    }
    
    /**
     * Finds each token that starts with BEGIN_PATTERN, DEFAULT_PATTERN and PATTERN_SEPARATOR and
     * ends at END_PATTERN. The token is replaced by the property's display name, or by the bare
     * name when the name is unknown.
     */
    private String removeSinglePattern(String buff)
    {
    	String singlePattern = EventWizardOutputTablePanel.BEGIN_PATTERN + EventWizardOutputTablePanel.DEFAULT_PATTERN
    			+ EventWizardOutputTablePanel.PATTERN_SEPARATOR;
    	
    	String val = buff;
	    int idx = val.indexOf(singlePattern);
	    while(idx > -1)
	    {
   			String before = "";
			if(idx>0)
	    		before = val.substring(0, idx);
			
    		int end = val.indexOf(EventWizardOutputTablePanel.END_PATTERN, idx);
    		
    		// The text after the token resumes one character past where END_PATTERN starts.
    		String after = val.substring(end+1);
    		String middle = val.substring(idx + singlePattern.length(), end);
    		EventAlertPropertyInfo prop = getPropInfo(middle);

    		if(prop != null)
    			middle = prop.displayName;
    		
    		val = before + middle + after;
    		// The search restarts from the start of the rewritten string, because the replacement
    		// shifts every later index.
    		idx = val.indexOf(singlePattern);
    	}
    	
    	return val;
    }
    
    /**
     * Rewrites each token that begins with BEGIN_PATTERN plus "pattern" as " [label name] ". The
     * text between that prefix and PATTERN_SEPARATOR is looked up as a resource key to get the
     * label, and the part before END_PATTERN becomes the property's display name when it is known.
     */
    private String convertPattern(String buff)
    {
    	String p = EventWizardOutputTablePanel.BEGIN_PATTERN + PATTERN;
    	String val = buff;
    	int idx = val.indexOf(p);
	    while(idx  > -1)
	    {
	    	String before = "";
	    	if(idx>0)
	    		before = val.substring(0, idx);

	    	int sep = val.indexOf(EventWizardOutputTablePanel.PATTERN_SEPARATOR, idx);
	    	
	    	String pattern = val.substring(idx + p.length(), sep);
			pattern = ResourceManager.getString(getClass(), pattern);
				
    		int end = val.indexOf(EventWizardOutputTablePanel.END_PATTERN, idx);
	    	String after = val.substring(end+1);
	    	String middle = val.substring(sep+1, end);
	    	EventAlertPropertyInfo prop = getPropInfo(middle);
	    	
	       	if(prop != null)
	       		middle = prop.displayName;
	       		
	       	val = before + " [" + pattern + " " + middle + "] " + after;
    		idx = val.indexOf(p);
    	}
    	return val;
    }
  
    /**
     * Drops a leading "usm-core2:" before the lookup, so prefixed and bare names find the same
     * entry. It returns null for unknown names, and callers then show the raw name.
     */
    private EventAlertPropertyInfo getPropInfo(String name)
    {
    	String attr = "";
    	if(name.startsWith("usm-core2:"))
    	{
    		attr = name.substring("usm-core2:".length());
    	}
    	else
    		attr = name;
    	
    	EventAlertPropertyInfo prop = USMPropertyMap.get(attr);
    	
    	return prop;
    }
    
}
