/*
 * Builds, once at construction, a map from parent name to sorted lists of TabPanelProperties by
 * reading every "tab-panel" element from each sub-application's config. addTab parses one element,
 * merges it into a properties object keyed by parent plus name, re-sorts that parent's list, and
 * loads and registers the renderer class with ContextFactory. After the first preread-attribute is
 * parsed, the factory listens on the WindowBus and getAttrList returns the attribute ids declared
 * for the render context's class together with those declared without a context-class. stop()
 * unregisters it from the bus, and getTabList serves the grouped lists.
 */
package com.rendato.spectrum.app.swing.tab.render;

import com.rendato.spectrum.app.swing.window.bus.GetAttributeListListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * The TabPanelFactory reads the tab panel definitions from the config files
 * of the sub-applications and returns them grouped by parent.
 */
public class TabPanelFactory implements ContextObject, GetAttributeListListener {
    public static final String ATTRIBUTE_NAME = "com.rendato.util.config.TabPanelFactory";
    public static final String ATTRIBUTE_SCOPE = "global";

    /**
     * Keys are parent names resolved through getMessage, and null when an element has no parent
     * child or the lookup throws; values are ArrayLists kept sorted after each add.
     */
    private Map tabbedPaneMap;
    /**
     * Keyed by parent concatenated with name, e.g. "Main" and "Info" give "MainInfo": the same
     * name under another parent gets its own properties, while a repeat under the same parent
     * updates the first.
     */
    private Map tabPropMap = new HashMap();
    private Locale locale;
    /**
     * Stays null until a preread-attribute parses; keys are context-class attribute values, with
     * null for entries that have none.
     */
    private Map<String, List<Number>> preReadAttrsMap;

    private class IntegerComparator implements Comparator {
        public int compare(Object object1, Object object2) {
            Integer int1 = (Integer) object1;
            Integer int2 = (Integer) object2;

            return int1.compareTo(int2);
        }
    }

    public TabPanelFactory(ApplicationContext context, String id) throws ContextException {
        locale = LocaleManager.getApplicationLocale();
        tabbedPaneMap = new HashMap();
        String[] subAppNames = context.getSubAppNames();
        for (int i = 0; i < subAppNames.length; i++) {
            ApplicationContext subAppContext = context.getSubAppContext(subAppNames[i]);
            if (subAppContext != null) {
                ApplicationConfig appConfig = (ApplicationConfig)ContextFactory.getContextObject("com.rendato.util.config.applicationConfig",
                                                                                               "sub-application",
                                                                                               subAppContext);
                Iterator iter = appConfig.getElementIterator("tab-panel");
                // A null iterator is treated as having no tab-panel elements.
                while (iter != null && iter.hasNext()) {
                    Element elem = (Element)iter.next();
                    // The sub-application name is passed as the default privilege scope for tabs
                    // it defines.
                    addTab(elem, context, subAppNames[i]);
                }
            }
        }
    }

    public void start(ApplicationContext context) throws ContextException {
    }

    public boolean isStarted() {
        return true;
    }

    public void stop() {
        // Counterpart to the registration that addTab makes when the first preread-attribute is
        // seen.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
    }

    /**
     * When a child kind appears more than once, the later value overwrites the earlier one; every
     * unrecognised child is parsed as an attribute filter, and the last one that parses becomes
     * filterNode.
     */
    private void addTab(Element elem, ApplicationContext context, String privScope) {
   		List contextList = new ArrayList();
   		String renderer = null;
   		String name = null;
   		String parent = null;
   		String tip = null;
   		// Stays -1 when the element has no position child.
   		int position = -1;
   		ExpressionNode filterNode = null;
   		ExpressionNode displayIfNode = null;
   		int contextDelay = 1000;
   		String privName = null;
   		boolean anyAccess = false;
   		List toHideOnSelect = new ArrayList();

   		Iterator children = elem.getChildren().iterator();
   		while (children.hasNext()) {
   			Element child = (Element)children.next();
   			String childName = child.getName();
   			if ("renderer".equals(childName)) {
   				renderer = child.getTextNormalize();
   			} else if ("name".equals(childName)) {
    			name = child.getTextNormalize();          
   			} else if ("tip".equals(childName)) {
   				// tip, parent and context-tab texts are resource keys resolved through getMessage;
   				// renderer and name are used as written.
   				tip = getMessage(child.getTextNormalize());

   			} else if ("position".equals(childName)) {
   				String posStr = child.getTextNormalize();
   				// A non-numeric position throws NumberFormatException, which is not caught here
   				// and so leaves addTab and the constructor.
   				position = Integer.parseInt(posStr);
   			} else if ("parent".equals(childName)) {
   				parent = getMessage(child.getTextNormalize());
   			} else if ("context-tab".equals(childName)) {
   				Iterator grandChildren = child.getChildren().iterator();
   				while (grandChildren.hasNext()) {
   					Element grandChild = (Element)grandChildren.next();
   					String grandChildName = grandChild.getName();
   					if ("tab-panel".equals(grandChildName)) {
   						String contextTab = getMessage(grandChild.getTextNormalize());
   						contextList.add(contextTab);
   					}
   				}
   			} else if ("context-delay".equals(childName)) {
   				String delayAsStr = child.getTextNormalize();
   				// Converts seconds to milliseconds, truncating: "1.5" gives 1500 and "0.0004"
   				// gives 0.
   				contextDelay = (int) (Float.parseFloat(delayAsStr) * 1000.0);
   			} else if ("privilege".equals(childName)) {
   				privName = child.getChildTextNormalize("name");
   				String scope = child.getChildTextNormalize("scope");
   				if (scope != null && scope.length() > 0) {
   				    // A non-empty scope replaces the sub-application name passed in.
   				    privScope = scope;
   				}
   				if (child.getChild("any-access") != null) {
   				    // Only the presence of any-access counts; its content is ignored.
   				    anyAccess = true;
   				}
   			} else if ("hide-on-select".equals(childName)) {
   				Iterator grandChildren = child.getChildren().iterator();
   				while (grandChildren.hasNext()) {
   					Element grandChild = (Element)grandChildren.next();
   					String grandChildName = grandChild.getName();
   					if ("name".equals(grandChildName)) {
   						toHideOnSelect.add(grandChild.getTextNormalize());
   					}
   				}
   			} else if ("preread-attribute".equals(childName)) {
   			    try {
    			    String attrStr = child.getTextNormalize();
    			    // The id is parsed before anything is registered, so a bad value is only
    			    // logged and the attribute is skipped.
    			    Number attr = new Integer(Attribute.parseAttrID(attrStr));
                    String contextClass = child.getAttributeValue("context-class");
                    
                	// The first successful preread-attribute creates the map and registers this
                	// factory on the bus; later ones reuse both.
                	if (preReadAttrsMap == null) {
                	    preReadAttrsMap = new HashMap();
                	    WindowBus bus = WindowBus.getBus(null);
                	    bus.registerMessageListener(this);
                	}
                	// HashMap accepts a null key, so attributes without a context-class are
                	// grouped under null and getAttrList applies them to every context.
                	List<Number> prAttrList = preReadAttrsMap.get(contextClass);
                	if (prAttrList == null) {
                	    prAttrList = new ArrayList<Number>();
                	    preReadAttrsMap.put(contextClass, prAttrList);
                	}
                	prAttrList.add(attr);                
   			    } catch (Exception e) {
   			        ErrorLog.log("TabPanelFactory ERROR Unable to parse preread attribute with error: "+e.getMessage());
   			    }
            } else if ("display-if".equals(childName)) {
            	try{	
            		String s = child.getTextNormalize();
            		displayIfNode = ExpressionParser.parse(s, new DefaultParseContext());
            	}catch(Exception e){
            		// On a parse failure the trace is printed and displayIfNode keeps any earlier
            		// value, or null.
            		e.printStackTrace();
            	}
   			} else {
   			try {
    				                    
   			    AttributeFilterParser parser = new AttributeFilterParser(child, null);
   				ExpressionNodeAttrFilterExtractor ext =
   					new ExpressionNodeAttrFilterExtractor(parser, context);
   				filterNode = ext.extract();
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		}
   	}

   	// A definition without a name is reported on stderr and dropped before any map changes or the
   	// renderer class is loaded.
   	if (name == null) {
   		System.err.println("tab-panel does not have a name tag");
   		return;
   	}

   	List tabList = (List)tabbedPaneMap.get(parent);
   	if (tabList == null) {
    	tabList = new ArrayList();
    	tabbedPaneMap.put(parent, tabList);
   	}
   	String tabPropKey = parent + name;
   	TabPanelProperties tabPanelProp = (TabPanelProperties)tabPropMap.get(tabPropKey);
   	if(tabPanelProp == null){
    	tabPanelProp = new TabPanelProperties(name, tip, renderer, contextList, filterNode, position);
    	tabPropMap.put(tabPropKey, tabPanelProp);
    } else {
    	// An existing entry takes the values of this newer definition.
    	tabPanelProp.update(tip, renderer, contextList, filterNode, position);
   	}
   	// These setters run for both new and existing entries, so a later definition replaces the
   	// privilege, scope, hide list and display-if of an earlier one, null values included.
   	tabPanelProp.setPrivName(privName);
   	tabPanelProp.setPrivScope(privScope);
   	tabPanelProp.setAnyAccess(anyAccess);
   	tabPanelProp.setHideOnSelect(toHideOnSelect);
   	tabPanelProp.setDisplayIfNode(displayIfNode);

   	// Add panel to current tab list
   	if (!tabList.contains(tabPanelProp)) {
    	tabList.add(tabPanelProp);
   	}

   	// Sort the panels
   	Collections.sort(tabList);

   	tabPanelProp.setContextDelay(contextDelay);

   	// force the registry to load the named class
   	try {
    	// With no renderer element, renderer is null and Class.forName throws; that is caught and
    	// printed, and the tab stays in the lists.
    	Class cls = Class.forName(renderer);
    	ContextFactory.registerContextObject(renderer, cls);
       } catch (Exception e) {
    	e.printStackTrace();
       }
    }

    /**
     * Returns the stored list itself, not a copy; an unknown parent gets a new empty list that is
     * not stored.
     */
    public Collection getTabList(String parent) {
        Collection returnValues = (Collection)tabbedPaneMap.get(parent);

        if (returnValues == null) {
            System.out.println("no tabs found for " + parent);
            returnValues = new ArrayList();
        }

        return returnValues;
    }

    /**
     * Returns null when the resource lookup throws, after logging the exception.
     */
    private String getMessage(String tag) {
        String message = null;
        try {
            message = ResourceManager.getString(tag, locale);
        } catch (Exception except) {
            // Write out the error
            ErrorLog.logException("Error reading resource.", except, true);
        }

        return message;
    }
    /**
     * Groups the output by parent key, printing each tab through its own toString.
     */
    public String toString() {
        StringBuffer retval = new StringBuffer();
        Set groups = tabbedPaneMap.keySet();
        Iterator iter = groups.iterator();
        while (iter.hasNext()) {
            String parent = (String)iter.next();
            Collection tabs = (Collection)tabbedPaneMap.get(parent);
            if (tabs != null) {
                retval.append("\n==== tabs for ");
                retval.append(parent);
                retval.append("\n");

                Iterator tab_iter = tabs.iterator();
                while (tab_iter.hasNext()) {
                    retval.append("\n");
                    retval.append(tab_iter.next());
                    retval.append("\n");
                }
            }
        }

        return retval.toString();
    }

	/**
	 * Returns null when no preread attribute was ever declared, and otherwise a new list with the
	 * class-specific ids first and then those stored under null. With {"a.B": [5], null: [7]}, a
	 * context of class a.B gets [5, 7] and any other class gets [7].
	 */
	public List getAttrList(RenderContext context) {
		List attrList = null;
		if (preReadAttrsMap != null) {
		    attrList = new ArrayList();
		    List<Number> l = preReadAttrsMap.get(context.getClass().getName());
		    if (l != null) {
		        attrList.addAll(l);
		    }
		    l = preReadAttrsMap.get(null);
		    if (l != null) {
		        attrList.addAll(l);
		    }
		}
		return attrList;
	}

}
