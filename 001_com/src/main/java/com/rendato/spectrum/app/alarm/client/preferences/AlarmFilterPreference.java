/*
 * Holds a list of complex filters, each a list of simple alarm filter nodes with an optional name,
 * plus an optional current filter name, and converts both to and from preference XML. fromXml
 * accepts either a lone complex-filter element or a container whose children are complex-filter
 * and current elements, and toXml writes the container form. setCurrentFilterName and
 * setCurrentFilter keep the two modes apart: a non-null current name empties the list.
 * getComplexFilter resolves a current name through the preference manager's named-alarm-filters
 * object, otherwise takes the first listed filter, and falls back to a default filter.
 * migrateNamedFilters moves named filters into that separate preference and saves it.
 */
package com.rendato.spectrum.app.alarm.client.preferences;

import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParserContext;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class is responsible for managing a single named filter or a list of
 * "complex" filters.  A "complex" filter is made up of a list of simple filters.
 * <p>
 * This class deals with and needs to deal with 2 major
 * cases. One is that it is needed for migrating an old filter preference
 * into the new named alarm filters. The other is getting and saving
 * a named filter.
 * <p>
 */

public class AlarmFilterPreference implements AlarmFilterDefs,
													XmlValueObject,
													Cloneable {

  public static final String ATTRIBUTE_NAME = "alarm-filter";                          
  
  /**
   * A list of SimpleAlarmFilterLogicalNode elements, matched in getComplexFilter and
   * getFilterByName by name only: equals and hashCode ignore the contents, so two filters with the
   * same name are equal, and so are any two unnamed ones.
   */
  public static class ComplexFilter extends ArrayList {

	  public String name;

	private static final long serialVersionUID = 1L;
	
	public String getName() {
			return name;
	}
    
  public String toString() {
    return name;
  }
  
  public int hashCode() {
	  return name == null ? 0 : name.hashCode();
  }
  
  public boolean equals(Object obj) {
	  return obj instanceof ComplexFilter && (name == null ? ((ComplexFilter)obj).name == null : name.equals(((ComplexFilter)obj).name));
  }
  
  /**
   * Adds the result of each node's own clone rather than the node itself, so adding, removing or
   * renaming on the copy leaves this filter untouched.
   */
  public Object clone() {
	  ComplexFilter f = new ComplexFilter();
	  
	  f.name = this.name;
	  for(int i = 0; i < this.size(); i++) {
		  SimpleAlarmFilterLogicalNode node = (SimpleAlarmFilterLogicalNode) this.get(i);
		  f.add((SimpleAlarmFilterLogicalNode) node.clone());
	  }
	  
	  
	  return f;
  }
	
  }
  
  /**
   * Holds ComplexFilter elements; the setters empty it whenever a non-null current name is set.
   */
  private List complexFilterList  = new ArrayList();
  private String currentFilterName;
  
  private PreferenceManager prefManager;
  /**
   * Shared by parsing and writing; parseComplexFilter points it at each new node before that node
   * reads its XML.
   */
  private AlarmFilterParserContext parserContext = new AlarmFilterParserContext();
  
	/**
	 * The filter list is copied through getAllFilters, so each ComplexFilter is cloned, while the
	 * preference manager reference is shared and the parser context is a fresh one.
	 */
	public Object clone() {
		AlarmFilterPreference f = new AlarmFilterPreference();
		
		f.complexFilterList = getAllFilters();
		f.currentFilterName = this.currentFilterName;
		f.prefManager = this.prefManager;
		
		return f;
	}
	
	// parse the content and organize it for the GUI.
	protected void parseFilters(Element e) {

		// Clearing first makes repeated calls replace rather than append, but currentFilterName is
		// not reset, so an earlier value survives when the new element has no current child.
		complexFilterList.clear();
		if (e.getName().equals("complex-filter")) {
			parseComplexFilter(e);
		} else {

			Iterator iter = e.getChildren().iterator();

			while (iter.hasNext()) {

				e = (Element) iter.next();
				String attrName = e.getName();

				if ("complex-filter".equals(attrName)) {
					parseComplexFilter(e);
				} else if ("current".equals(attrName)) {
					// If several current elements appear, the last one wins.
					currentFilterName = e.getTextNormalize();
				}
			}
		}
	}
    
  /**
   * The result is unnamed and holds one newly constructed simple filter.
   */
  public ComplexFilter createDefaultFilter() {
	ComplexFilter complexFilter = new ComplexFilter();
	SimpleAlarmFilterLogicalNode simpleFilter = new SimpleAlarmFilterLogicalNode();

	complexFilter.add(simpleFilter);
	
	return complexFilter;
  }
  
	public void fromXml(Element e) {
		
		parseFilters(e);
		
		// Only when the XML yielded neither a filter nor a current name is a default added, so
		// toXml then writes at least one complex-filter.
		if( complexFilterList.size() == 0 && currentFilterName == null ) {
			ComplexFilter complexFilter = createDefaultFilter();
			complexFilterList.add(complexFilter);
		}
	}
	
	private void parseComplexFilter(Element e) {

		ComplexFilter filter = new ComplexFilter();

		Iterator iter = e.getChildren().iterator();

		while (iter.hasNext()) {

			e = (Element) iter.next();
			String attrName = e.getName();

			if ("simple-filter".equals(attrName)) {
				SimpleAlarmFilterLogicalNode simpleFilter = new SimpleAlarmFilterLogicalNode();
				// The context must hold the node before fromXML runs, so the parsed content goes
				// into this node.
				parserContext.setSimpleAlarmFilterLogicalNode(simpleFilter);
				try {
					simpleFilter.fromXML(e, parserContext);
					filter.add(simpleFilter);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if ("name".equals(attrName)) {
				filter.name = e.getTextNormalize();
			}

		}
		// A complex-filter with no name child is stored with a null name.
		complexFilterList.add(filter);
		
	}
	
	/**
	 * Writes a pref root with one complex-filter per list entry, each holding its name first and
	 * then its simple filters, followed by a current element if set; this is the container form
	 * that parseFilters reads back.
	 */
	public Element toXml() {
	    Element root = new Element("pref"); 
	    
	    for( int i = 0; i < complexFilterList.size(); i++) {
	    	Element element = new Element("complex-filter");
	    	ComplexFilter filter = (ComplexFilter)complexFilterList.get(i);
	  	
	    	if( filter.name != null ) {
	  			Element name = new Element("name");
	  			name.setText(filter.name);
	  			element.addContent(name);
	    	}	  	
	    	
	    	for( int j = 0; j < filter.size(); j++ ) {
	    		SimpleAlarmFilterLogicalNode node = (SimpleAlarmFilterLogicalNode)filter.get(j);
	    		Element childElem = parserContext.getPreferenceXMLElement(node);
	    		element.addContent(childElem);
	    	}
	    	root.addContent(element);
	    }
	   
	    if( currentFilterName != null ) {
	  		Element current = new Element("current");
	  		current.setText(currentFilterName);
	  		root.addContent(current);
	    }
	    
	    return root;
	}
	
	public void setPreferenceManager(PreferenceManager prefManager) {
	  this.prefManager = prefManager;
	}

	/**
	 * Looks up the global preference manager once and caches it; if the lookup throws, the trace
	 * is printed and null is returned, and migrateNamedFilters and getComplexFilter then use the
	 * null field directly.
	 */
	private PreferenceManager getPreferenceManager() {
		  
	    if(prefManager == null) {
	    	ApplicationContext c = new DefaultApplicationContext();
		    try {
		      prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", c);
		    }
		    catch(Throwable e) {
		      e.printStackTrace();
		    }
	    }
	    return prefManager;
	}

	  
	/**
	 * Example: a list of filter A named "x" and unnamed filter B gives namedList [A]; the whole
	 * list is then cleared, B included, and [A] is stored under alarm-manager /
	 * named-alarm-filters and saved. With no named filter nothing changes.
	 */
	public void migrateNamedFilters() {
		getPreferenceManager();
		ArrayList namedList = new ArrayList(complexFilterList.size());
		
		for( int i = 0; i < complexFilterList.size();i++ ) {
			ComplexFilter filter = (ComplexFilter)complexFilterList.get(i);
			if(filter.name != null ) {
				namedList.add(filter);
			}
		}

		if( namedList.size() > 0) {
			complexFilterList.clear();
			NamedAlarmFiltersPreference namedFilters = new NamedAlarmFiltersPreference();
			namedFilters.setFilterList(namedList);
			prefManager.setXmlValueObject("alarm-manager", "named-alarm-filters", (XmlValueObject)namedFilters);
			prefManager.saveUserPreferences("alarm-manager");
		}
	}

	public ComplexFilter getComplexFilter() {
		getPreferenceManager();
		ComplexFilter filter = null;
		if( currentFilterName != null ) {
			// The stored named-alarm-filters object is cast to this class and searched by name.
			AlarmFilterPreference namedFilters = (AlarmFilterPreference)prefManager.getXmlValueObject("alarm-manager", "named-alarm-filters", null);
			if( namedFilters != null ) {
				filter = namedFilters.getFilterByName(currentFilterName);
			}
		} else if( complexFilterList.size() > 0 ) {
			filter = (ComplexFilter)complexFilterList.get(0);
		}
		
		// Reached when the name is not found, the named filters are absent, or the list is empty.
		if( filter == null )
			filter = createDefaultFilter();
		
		return filter;
	}
	
	/**
	 * One simple filter is serialized alone; any other count, zero included, is wrapped in an "or"
	 * node, so the string matches when any member matches. Output is indented four spaces per
	 * level.
	 */
	public String getFilterString()  {
		ComplexFilter complexFilter = getComplexFilter();
		XMLOutputter outputter = new XMLOutputter();
	    Format f = outputter.getFormat();
	    f.setIndent("    ");
	    outputter.setFormat(f);
	    AttributeFilterNode topNode = null;

	    if( complexFilter.size() == 1 ) {
		    topNode = (AttributeFilterNode)complexFilter.get(0);	
	    } else {
	    	AttributeFilterLogicalNode or = new AttributeFilterLogicalNode("or");
	    	or.getFilterNodeList().addAll(complexFilter);
	    	topNode = or;
	    }
	    
	    return outputter.outputString(topNode.toXML(new AttributeFilterParserContext()));		
	}

	/**
	 * Returns the first filter whose name equals the argument, or null when none does or the
	 * argument is null.
	 */
	ComplexFilter getFilterByName(String name) {
		if( name == null ) {
			return null;
		}
		ComplexFilter retFilter = null;
		for(int i = 0; i < complexFilterList.size() ;i++) {
			ComplexFilter filter = (ComplexFilter)complexFilterList.get(i);

			if( filter.name != null && filter.name.equals(name) ) {
				retFilter = filter;
				break;
			}
		}
		return retFilter;
	}
	
	/**
	 * Returns clones, so adding to, removing from or renaming filters in the returned list does
	 * not change this object.
	 */
	public List getAllFilters() {
		ArrayList list = new ArrayList();
		
		for(int i = 0; i < complexFilterList.size() ;i++) {
			ComplexFilter filter = (ComplexFilter)complexFilterList.get(i);
			list.add((ComplexFilter)filter.clone());
		}
		return list;
	}
	
	public String getCurrentFilterName() {
		return currentFilterName;
	}
	
	/**
	 * A null name keeps the existing list.
	 */
	public void setCurrentFilterName(String name) {
		this.currentFilterName = name;
		if( this.currentFilterName != null ) {
			complexFilterList.clear();
		}
	}
	
	/**
	 * Stores the caller's filter objects as they are, without cloning.
	 */
	void setFilterList(List list) {
		complexFilterList.clear();
		complexFilterList.addAll(list);
	}
	
	/**
	 * A named filter is kept only by its name and later resolved through the named filters; an
	 * unnamed one is stored itself. The argument must not be null.
	 */
	public void setCurrentFilter(ComplexFilter filter) {
		complexFilterList.clear();
		currentFilterName = filter.name;
		if( this.currentFilterName == null ) {
			complexFilterList.add(filter);
		}
	}

	/**
	 * True as soon as any simple filter of the resolved filter reports it, false for none.
	 */
	public boolean getServiceOnlyOrAllCIFilter() {
		ComplexFilter complexFilter = getComplexFilter();
		boolean result = false;
		for (int i = 0; i < complexFilter.size(); i++) {
			SimpleAlarmFilterLogicalNode node = (SimpleAlarmFilterLogicalNode)complexFilter.get(i);
			if ( node.getServiceOnlyOrAllCIFilter() ) {
				result = true;
				break;
			}
		}
		return result;
	}
}
