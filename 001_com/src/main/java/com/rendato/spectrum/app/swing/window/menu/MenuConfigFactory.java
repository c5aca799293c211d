/*
 * Builds Swing menu bars and context popup menus from XML menu elements gathered from every
 * sub-application's configuration plus an optional custom menu file. The constructor flattens
 * nested menu elements, orders them by item-group-pos, and parses them into menuMap, an ordered
 * map from menu name to entries, filling parentMap, hotKeyMap and attrSetMap alongside. The two
 * addMenus methods then turn those entries into menus for a bar or a popup, cloning each
 * configured action and gating items on privileges, filters and context classes. Privilege changes
 * are forwarded to MenuChangeListeners, and getAttrList reports which attributes a render context
 * must supply.
 */
package com.rendato.spectrum.app.swing.window.menu;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.util.ActionCompleteListener;
import com.rendato.spectrum.app.swing.util.ActionCompleteNotifier;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeFilterParser;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.ExpressionNodeAttrFilterExtractor;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.ConfigFileParser;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.SpectrumCollator;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import org.jdom.Element;

/**
 * The MenuConfigFactory creates menu items from configuration file elements
 */
public class MenuConfigFactory implements ContextObject, GetAttributeListListener,
        UserPrivilegeListener {
    /**
     * All menu elements are gathered first and parsed only after every source is read, so the
     * ordering sort in the last loop sees every contribution to a menu before any item map is
     * filled. Most errors in a single item are printed inside the parse methods and that item is
     * skipped.
     */
    public MenuConfigFactory(ApplicationContext context, String id)
            throws ContextException {
        // get our user security manager
        try {
            // A failed lookup is only printed, leaving userSec null; privilege registration in
            // parseMenuItem and parseDynamicMenu and the later privilege checks all call through
            // this field.
            userSec = (UserSecurityManager)
                    ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                                                    "global", context);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // get menu elements from applications and custom menu config
        String[] subAppNames = context.getSubAppNames();
        // Sorting gives a fixed alphabetical order to elements of the same menu that share an
        // item-group-pos, because the later Collections.sort is stable.
        SpectrumCollator.arraySort(subAppNames);

        // Maps each menu name to the MenuElement entries that contribute to it. LinkedHashMap
        // keeps menus in the order first seen, which becomes the parse order into menuMap and
        // later the order on the bar. Unnamed menus share the null key.
        Map<String, List> menuElemMap = new LinkedHashMap();

        for (int i = 0; i < subAppNames.length; i++) {
            ApplicationContext subAppContext = context.getSubAppContext(subAppNames[i]);
            if (subAppContext != null) {
                ApplicationConfig appConfig =
                        (ApplicationConfig) ContextFactory.getContextObject("com.rendato.util.config.applicationConfig",
                                                                            "sub-application",
                                                                            subAppContext);

                Iterator iter = appConfig.getElementIterator("menu");
                while (iter != null && iter.hasNext()) {
                    Element elem = (Element) iter.next();
                    // The sub-application's name serves as the default privilege scope for
                    // privileges in this element that name no scope of their own.
                    preParseMenu(menuElemMap, elem, subAppContext, subAppNames[i]);
                }
            }
        }

        // get the custom menu configuration
        try {
            ConfigFileParser parser =
                    (ConfigFileParser) ContextFactory.getContextObject("com.rendato.spectrum.app.util.config.configFileParser",
                                                                       "global", context);
            // The custom file is read after all sub-applications, so its elements land after
            // theirs in each list and, at equal item-group-pos, are parsed last.
            Element root = parser.parseRootElement(CUSTOM_CONFIG_NAME, null, context, false);
            if (root != null) {
                List children = root.getChildren("menu");
                for (int i = 0; i < children.size(); i++) {
                    Element child = (Element) children.get(i);
                    preParseMenu(menuElemMap, child, context, "custom");
                }
            }
        } catch (FileNotFoundException fnfe) {
            // A missing custom menu file just means no custom menus; other parse errors are
            // printed below.
            ;   // throw away
        } catch (Throwable t) {
            System.err.println("Error parsing " + CUSTOM_CONFIG_NAME + ": " + t);
        }

        // parse menu elements, sorted by order of "item-group-pos" attribute
        Iterator iter = menuElemMap.values().iterator();
        while (iter.hasNext()) {
            List<MenuElement> list = (List) iter.next();
            // Elements without item-group-pos sort as Integer.MAX_VALUE, after every numbered one;
            // for example positions 20, none and 10 are parsed in the order 10, 20, none.
            Collections.sort(list);

            for (int i = 0; i < list.size(); i++) {
                MenuElement me = list.get(i);
                // Each element is parsed with the context and scope of the configuration it came
                // from, so its classes, filters and privileges resolve against its own
                // sub-application.
                parseMenu(me.elem, me.context, me.defaultPrivScope);
            }
        }

        // Registration comes last, after every map is filled, so the bus only reaches a fully
        // built factory.
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }

    /**
     * Nothing to start: all work happens in the constructor, which is why isStarted reports true
     * from creation on.
     */
    public void start(ApplicationContext context) throws ContextException {
    }

    public boolean isStarted() {
        return true;
    }

    public void stop() {
        // Removes this factory as a privilege listener, so privilegeChanged stops receiving
        // notifications from the security manager.
        userSec.removePrivilegeListener(this);
    }

    /**
     * Flattens a menu element and every nested menu element into menuElemMap, each under its own
     * name attribute, so an inline submenu is later parsed as a menu of its own and parseMenu
     * links it to its parent by name. Nested menus inherit the enclosing element's context and
     * privilege scope but read their own item-group-pos.
     */
    private void preParseMenu(Map<String, List> menuElemMap, Element elem,
                              ApplicationContext context,
                              String defaultPrivScope) {
        String name = elem.getAttributeValue("name");
        List<MenuElement> list = (List<MenuElement>) menuElemMap.get(name);
        if (list == null) {
            list = new ArrayList();
            menuElemMap.put(name, list);
        }

        // The default position sorts missing or unparsable positions after every numbered element.
        int groupPos = Integer.MAX_VALUE;

        String s = elem.getAttributeValue("item-group-pos");
        if (s != null) {
            try {
                groupPos = Integer.parseInt(s);
            } catch (Throwable t) {
                // An unparsable item-group-pos is printed and the element keeps the MAX_VALUE
                // position.
                t.printStackTrace();
            }
        }

        // save off element
        MenuElement me = new MenuElement(elem, groupPos, context, defaultPrivScope);
        // The element is recorded before recursing, so when an inner menu shares the outer name
        // the outer definition comes first in the list.
        list.add(me);

        List children = elem.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element item = (Element) children.get(i);
            if ("menu".equals(item.getName())) {
                preParseMenu(menuElemMap, item, context, defaultPrivScope);
            }
        }
    }

    /**
     * Reads one action element into the item config. Children may come in any order: context names
     * render-context classes, only the first filter and first class element count,
     * requires-context-type adds integer context types, and any other element name is looked up as
     * a factory whose parser builds the action. Class loading, instantiation and number parsing
     * errors are thrown on to parseMenuItem, which prints them and stops parsing the item's
     * remaining actions.
     */
    private void parseAction(Element actionElem, MenuItemConfig ic, ApplicationContext context)
            throws Throwable {
        Collection attrIDs = new HashSet();
        List classList = new ArrayList();
        List<Integer> ctxtTypeList = new ArrayList();
        ExpressionNode filterNode = null;
        CustomizableMenuAction action = null;


        List children = actionElem.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if ("context".equals(child.getName())) {
                String contextStr = child.getTextNormalize();
                if (contextStr != null && contextStr.length() > 0) {
                    // Class.forName throws for an unknown class name, which abandons this action
                    // and every later action of the item.
                    Class c = Class.forName(contextStr);
                    classList.add(c);
                }
            } else if (filterNode == null && "filter".equals(child.getName())) {
                // parse the filter
                List filterChildren = child.getChildren();
                // A filter must wrap exactly one expression element; otherwise it is ignored and
                // the action element has no filter.
                if (filterChildren != null && filterChildren.size() == 1) {
                    // parse the filter expression
                    AttributeFilterParser parser =
                            new AttributeFilterParser((Element) filterChildren.get(0), null);

                    // The attributes the filter reads are collected so getAttrList can request
                    // them before the filter is evaluated.
                    attrIDs.addAll(parser.getRefAttrList());

                    // extract the context node
                    ExpressionNodeAttrFilterExtractor ext = new ExpressionNodeAttrFilterExtractor(parser, context);
                    filterNode = ext.extract();
                }
            } else if (action == null && "class".equals(child.getName())) {
                // parse the action class
                Class c = Class.forName(child.getTextNormalize().trim());
                // A class that does not implement CustomizableMenuAction aborts this item's
                // remaining actions with an exception.
                if (!CustomizableMenuAction.class.isAssignableFrom(c)) {
                    throw new IllegalArgumentException("Action class " + c +
                            " is not a CustomizableMenuAction for menu item " + ic.name);
                }
                // The class needs an accessible no-argument constructor for newInstance to
                // succeed.
                action = (CustomizableMenuAction) c.newInstance();
            } else if ("requires-context-type".equals(child.getName())) {
                // parse contexts that menu item requires, but don't get their attributes
                ctxtTypeList.add(new Integer(child.getTextNormalize()));
            } else if (action == null) {
                // try a customizable menu action parser
                Class actionClass = ContextFactory.getFactoryClass(child.getName());
                if (actionClass != null) {
                    CustomizableMenuActionParser parser =
                            (CustomizableMenuActionParser) actionClass.newInstance();
                    action = parser.fromXML(child, context);
                }
            }
        }

        // Context actions are stored under each named context class so the item can pick the
        // action for the current render context; without context elements they go under the null
        // key, which matches any context. With neither action nor filter the element adds nothing.
        if (action != null) {
            if (action instanceof ContextMenuAction) {
                List attrList = ((ContextMenuAction) action).getAttrList();
                if (attrList != null) {
                    attrIDs.addAll(attrList);
                }
                if (filterNode == null) {
                    // A context action without a filter gets a node that always evaluates to true,
                    // so every matching context passes; addFilter treats this node as replaceable
                    // rather than OR-ing with it.
                    filterNode = new EmptyExpressionNode();
                }

                if (classList.size() == 0) {
                    // A later context action of the same item under the same key replaces this one
                    // in both maps.
                    ic.actionMap.put(null, action);
                    ic.filterMap.put(null, filterNode);
                    addContextAttrs(null, attrIDs);
                } else {
                    for (int i = 0; i < classList.size(); i++) {
                        Class c = (Class) classList.get(i);
                        ic.actionMap.put(c, action);
                        ic.filterMap.put(c, filterNode);
                        addContextAttrs(c, attrIDs);
                    }
                }

                // Context types from all context actions of the item accumulate in one list, which
                // its ContextMenuItem receives.
                ic.ctxtTypeList.addAll(ctxtTypeList);

            } else {
                // its a context free action
                ic.actionMap.put(null, action);
            }
        } else if (filterNode != null) {
            // its a just filter for a set of context free actions
            if (classList.size() == 0) {
                // A filter-only action element adds a condition to the item's actions under that
                // key; several such elements are combined with OR by addFilter.
                ic.addFilter(null, filterNode);
                addContextAttrs(null, attrIDs);
            } else {
                for (int i = 0; i < classList.size(); i++) {
                    Class c = (Class) classList.get(i);
                    ic.addFilter(c, filterNode);
                    addContextAttrs(c, attrIDs);
                }
            }
        }
    }

    /**
     * Parses the item's action elements in document order; an exception from one ends the loop and
     * reaches parseMenuItem.
     */
    private void parseActions(Element elem, MenuItemConfig ic, ApplicationContext context) throws Throwable {
        List children = elem.getChildren("action");
        for (int i = 0; children != null && i < children.size(); i++) {
            Element child = (Element) children.get(i);
            parseAction(child, ic, context);
        }
    }

    /**
     * Adds attribute ids to the set for a context class, the null class standing for any context.
     * Sets only grow, so ids from every item and dynamic menu sharing a class are unioned for
     * getAttrList.
     */
    private void addContextAttrs(Class c, Collection attrs) {
        if (attrs == null) {
            return;
        }

        Set attrSet = (Set) attrSetMap.get(c);
        if (attrSet == null) {
            attrSet = new HashSet();
            attrSetMap.put(c, attrSet);
        }

        attrSet.addAll(attrs);
    }

    /**
     * Resolves a key name as a public static int field of KeyEvent, so "VK_F5" yields
     * KeyEvent.VK_F5. Null, empty or unknown names return Integer.MIN_VALUE, the same no-match
     * value parseAccelerator and parseMnemonic test for.
     */
    private int parseKeyCode(String s) {
        int key = Integer.MIN_VALUE;

        if (s == null || s.length() <= 0) {
            return key;
        }

        // getFields returns public fields including inherited ones; the static check matters
        // because getInt(null) can only read a static field.
        Field[] fields = KeyEvent.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            int mod = fields[i].getModifiers();
            // make sure public & static
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                if (fields[i].getName().equals(s)) {
                    try {
                        // A matching static field whose type cannot be read as int throws here,
                        // and the name then yields the no-match value.
                        key = fields[i].getInt(null);
                    } catch (Throwable t) {
                        ;    // throw away
                    }

                    // Field names are unique, so the search stops at the first match whether or
                    // not its value could be read.
                    break;
                }
            }
        }

        return key;
    }

    /**
     * Reads the accelerator child: its text is resolved first through ResourceManager.getHotKey
     * and, when that returns Integer.MIN_VALUE, as a KeyEvent constant name. Returns null when the
     * element is missing or neither lookup matches.
     */
    private KeyStroke parseAccelerator(Element item) {
        KeyStroke accelerator = null;
        Element accElem = item.getChild("accelerator");
        if (accElem != null) {
            String accStr = accElem.getTextNormalize();
            int key = ResourceManager.getHotKey(accStr);
            if (key == Integer.MIN_VALUE) {
                key = parseKeyCode(accStr);
            }

            if (key > Integer.MIN_VALUE) {
                int modifiers = 0;
                String modStr = accElem.getAttributeValue("modifiers");
                if (modStr != null && modStr.length() > 0) {
                    try {
                        // The modifiers attribute is a numeric modifier mask; if missing or
                        // unparsable the accelerator has no modifiers.
                        modifiers = Integer.parseInt(modStr);
                    } catch (Throwable t) {
                        ;    // throw away
                    }
                }

                // The char cast keeps the low 16 bits of the key and widens back to int, so the
                // key-code and modifier form of getKeyStroke is the one chosen.
                accelerator = KeyStroke.getKeyStroke((char) key, modifiers);
            }
        }

        return accelerator;
    }

    /**
     * Reads the hot-key child by the same two lookups as the accelerator, returning null when it
     * is missing or unresolved; the value becomes a Swing mnemonic and the hot key handed to
     * ResourceManager.getMenuString.
     */
    private Integer parseMnemonic(Element item) {
        Integer mnemonic = null;

        Element mnElem = item.getChild("hot-key");
        if (mnElem != null) {
            int key = ResourceManager.getHotKey(mnElem.getTextNormalize());
            if (key == Integer.MIN_VALUE) {
                key = parseKeyCode(mnElem.getTextNormalize());
                if (key > Integer.MIN_VALUE) {
                    mnemonic = new Integer(key);
                }
            } else {
                mnemonic = new Integer(key);
            }
        }

        return mnemonic;
    }

    /**
     * Builds or extends the MenuItemConfig stored under the item's name in the menu's item map. A
     * second item of the same name in the same menu, from another element or sub-application,
     * reuses the first config: its privilege list replaces the old one, icons, mnemonic and
     * accelerator override only when given, and its actions are added on top. Items without a name
     * are rejected before anything is registered.
     */
    private void parseMenuItem(Element item, ApplicationContext context,
                               String defaultPrivScope, Map<String, Object> itemMap) {
        String name = item.getAttributeValue("name");
        if (name == null || name.length() == 0) {
            System.err.println("Invalid menu item name: " + name);
            return;
        }

        Icon icon,
                iconRollover,
                iconDisabled;

        icon = getToolBarIcon(item.getChildTextNormalize("toolbar-image"));
        iconRollover = getToolBarIcon(item.getChildTextNormalize("toolbar-image-rollover"));
        iconDisabled =
                getToolBarIcon(item.getChildTextNormalize("toolbar-image-disabled"));

        KeyStroke accelerator = parseAccelerator(item);
        Integer mnemonic = parseMnemonic(item);

        // get menu privileges
        List menuPrivs = new ArrayList();
        List privChildren = item.getChildren("privilege");
        for (int i = 0; privChildren != null && i < privChildren.size(); i++) {
            Element privElem = (Element) privChildren.get(i);
            String privName = privElem.getChildTextNormalize("name");
            String privScope = privElem.getChildTextNormalize("scope");
            if (privScope == null) {
                privScope = defaultPrivScope;
            }
            boolean anyAccess = false;
            // any-access is a flag by presence alone, its text ignored; when set, the privilege
            // check skips the render context's security string.
            if (privElem.getChild("any-access") != null) {
                anyAccess = true;
            }
            // Only privileges with a name are kept, and each is registered with the security
            // manager so privilegeChanged hears about it. A missing scope falls back to the name
            // of the configuration the menu came from.
            if (privName != null) {
                menuPrivs.add(new MenuPrivilege(privScope, privName, anyAccess));
                // register to be informed of priv changes
                userSec.addPrivilegeListener(this, privScope, privName);
            }
        }

        // popup-visibility config element
        String popup_visibility = ALWAYS;
        // Values are compared in lower case; an unrecognised value leaves the default always.
        Element visible_elem = item.getChild("popup-visibility");
        if (visible_elem != null) {
            String visible_value = visible_elem.getTextNormalize();
            if (visible_value != null && visible_value.length() > 0) {
                if (visible_value.toLowerCase(Locale.ENGLISH).equals(NEVER)) {
                    popup_visibility = NEVER;
                } else if (visible_value.toLowerCase(Locale.ENGLISH).equals(WHEN_ENABLED)) {
                    popup_visibility = WHEN_ENABLED;
                } else if (visible_value.toLowerCase(Locale.ENGLISH).equals(WHEN_FILTER_PASSED)) {
                    popup_visibility = WHEN_FILTER_PASSED;
                }
            }
        }

        try {
            // The config is put into the item map before actions are parsed, so an item whose
            // actions fail still appears, with whatever actions were read before the failure.
            MenuItemConfig ic = (MenuItemConfig) itemMap.get(name);

            if (ic == null) {
                ic = new MenuItemConfig();
                ic.name = name;
                ic.icon = icon;
                ic.iconRollover = iconRollover;
                ic.iconDisabled = iconDisabled;
                ic.accelerator = accelerator;
                ic.mnemonic = mnemonic;
                ic.popupVisibility = popup_visibility;

                itemMap.put(name, ic);
            }

            // Privileges come only from the latest definition of the item; those of earlier
            // definitions are discarded from the config.
            ic.menuPrivs.clear();
            ic.menuPrivs.addAll(menuPrivs);

            if (icon != null) {
                ic.icon = icon;
            }
            if (iconRollover != null) {
                ic.iconRollover = iconRollover;
            }
            if (iconDisabled != null) {
                ic.iconDisabled = iconDisabled;
            }
            // popup_visibility is never null here, so each later definition resets the popup
            // visibility, to always when it gives none.
            if (popup_visibility != null) {
                ic.popupVisibility = popup_visibility;
            }
            if (mnemonic != null) {
                ic.mnemonic = mnemonic;
            }
            if (accelerator != null) {
                ic.accelerator = accelerator;
            }

            // parse actions
            parseActions(item, ic, context);
        } catch (Throwable t) {
            // Any failure is printed and the item stays as parsed so far; other items continue.
            t.printStackTrace();
        }
    }

    /**
     * Registers a DynamicMenu instance, created from the class child through its no-argument
     * constructor, whose items are generated each time a menu is built. A name, when present,
     * becomes both a submenu heading and the item-map key; unnamed ones get a key from the
     * config's identity hash so several can coexist. Unlike items, a repeated name replaces the
     * earlier entry at its original position instead of merging.
     */
    private void parseDynamicMenu(Element item, ApplicationContext context,
                                  String defaultPrivScope, Map<String, Object> itemMap) {
        String className = item.getChildTextNormalize("class");
        if (className == null || className.length() == 0) {
            System.err.println("Invalid class for dynamic-menu: " + className);
            return;
        }

        Integer mnemonic = parseMnemonic(item);

        // get menu privileges
        List menuPrivs = new ArrayList();
        List privChildren = item.getChildren("privilege");
        for (int i = 0; privChildren != null && i < privChildren.size(); i++) {
            Element privElem = (Element) privChildren.get(i);
            String privName = privElem.getChildTextNormalize("name");
            String privScope = privElem.getChildTextNormalize("scope");
            if (privScope == null) {
                privScope = defaultPrivScope;
            }
            boolean anyAccess = false;
            if (privElem.getChild("any-access") != null) {
                anyAccess = true;
            }
            if (privName != null) {
                menuPrivs.add(new MenuPrivilege(privScope, privName, anyAccess));
                // register to be informed of priv changes
                userSec.addPrivilegeListener(this, privScope, privName);
            }
        }
        Collection attrIDs = new HashSet();

        try {

            DynamicMenuConfig dc = new DynamicMenuConfig();

            Class clazz = Class.forName(className);
            dc.dynamicMenu = (DynamicMenu) clazz.newInstance();
            dc.name = item.getAttributeValue("name");
            dc.mnemonic = mnemonic;

            String key = dc.name;
            if (key == null) {
                key = DynamicMenuConfig.class.getName() + System.identityHashCode(dc);
            }
            itemMap.put(key, dc);

            dc.menuPrivs.addAll(menuPrivs);

            // The attributes the dynamic menu asks for are requested for each of its context
            // classes, or for any context when none is listed.
            List attrList = dc.dynamicMenu.getAttrList();
            if (attrList != null) {
                attrIDs.addAll(attrList);
            }

            Element filter = item.getChild("filter");
            if (filter != null) {
                // parse the filter
                List filterChildren = filter.getChildren();
                // Same single-expression rule as for action filters; only the first filter child
                // is read.
                if (filterChildren != null && filterChildren.size() == 1) {
                    // parse the filter expression
                    AttributeFilterParser parser = new AttributeFilterParser((Element) filterChildren.get(0), null);

                    attrIDs.addAll(parser.getRefAttrList());

                    // extract the context node
                    ExpressionNodeAttrFilterExtractor ext = new ExpressionNodeAttrFilterExtractor(parser, context);
                    dc.filterNode = ext.extract();
                }
            }

            // parse context classes
            List children = item.getChildren("context");
            if (children != null) {
                Iterator i = children.iterator();
                while (i.hasNext()) {
                    Element child = (Element) i.next();
                    String contextStr = child.getTextNormalize();
                    if (contextStr != null && contextStr.length() > 0) {
                        Class c = Class.forName(contextStr);
                        dc.contextTypeList.add(c);
                        addContextAttrs(c, attrIDs);
                    }
                }
            }
            // Without context classes the attributes are needed for every render context.
            if (dc.contextTypeList.size() == 0) {
                addContextAttrs(null, attrIDs);
            }
        } catch (Throwable t) {
            // A failure after the entry is stored leaves it in the map with partial settings; a
            // failure while loading or creating the class leaves no entry.
            t.printStackTrace();
        }
    }

    /**
     * Fills the item map for one menu element. The first item, dynamic menu or submenu of each
     * element is preceded by a separator, so contributions from different elements to the same
     * menu form separated groups, with leading and doubled separators removed when menus are
     * built. A nested menu is stored as its name string and linked in parentMap, its own items
     * coming from its separate pre-parsed entry.
     */
    private void parseMenu(Element elem, ApplicationContext context, String defaultPrivScope) {
        String menuName = elem.getAttributeValue("name");
        List children = elem.getChildren();

        Map itemMap = (Map) menuMap.get(menuName);
        if (itemMap == null) {
            itemMap = new LinkedHashMap();
            menuMap.put(menuName, itemMap);
        }

        // Mnemonics are kept per menu name; a later element of the same name with a hot-key
        // overwrites the earlier one.
        Integer menuMnemonic = parseMnemonic(elem);
        if (menuMnemonic != null) {
            hotKeyMap.put(menuName, menuMnemonic);
        }

        boolean first = true;
        for (int i = 0; i < children.size(); i++) {
            Element item = (Element) children.get(i);

            if ("item".equals(item.getName()) || "dynamic-menu".equals(item.getName())) {
                if (first) {
                    first = false;
                    // separatorCount makes every separator key unique across all menus, so
                    // separators never replace one another in the LinkedHashMap.
                    itemMap.put(Separator.class.getName() + separatorCount++, new Separator());
                }

                if ("item".equals(item.getName())) {
                    parseMenuItem(item, context, defaultPrivScope, itemMap);
                } else {
                    parseDynamicMenu(item, context, defaultPrivScope, itemMap);
                }
            } else if ("menu".equals(item.getName())) {
                String subMenuName = item.getAttributeValue("name");
                // A submenu already linked in this menu is not added twice, and an unnamed nested
                // menu cannot be linked at all.
                if (subMenuName == null || itemMap.containsKey(subMenuName)) {
                    continue;
                }

                if (first) {
                    first = false;
                    itemMap.put(Separator.class.getName() + separatorCount++, new Separator());
                }

                itemMap.put(subMenuName, subMenuName);
                if (menuName != null) {
                    parentMap.put(subMenuName, menuName);
                } else {
                    // Submenus of an unnamed menu are recorded as their own parent, which keeps
                    // them out of the top-level menus in both addMenus methods.
                    parentMap.put(subMenuName, subMenuName);
                }
            } else if ("separator".equals(item.getName())) {
                itemMap.put(Separator.class.getName() + separatorCount++, new Separator());
            }
        }
    }

    /**
     * All listed privileges must pass and an empty list grants access; the shared userSec is
     * passed so the static check does not look one up.
     */
    private boolean hasPrivilege(List<MenuPrivilege> menuPrivs, RenderContext renderContext) {
        boolean result = true;
        for (int i = 0; i < menuPrivs.size(); i++) {
            MenuPrivilege mp = menuPrivs.get(i);
            if (!hasPrivilege(mp.privScope, mp.privName,
                              mp.anyAccess, renderContext, userSec)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a menu-bar submenu from the item map of the named menu, returning null when no
     * element defined that name; its entries go through addItems, so deeper submenus are built
     * recursively.
     */
    private JMenu createSubMenu(String name) {
        JMenu subMenu = null;
        Map<String, Object> subItemMap = (Map) menuMap.get(name);
        if (subItemMap != null) {
            Integer hotKey = hotKeyMap.get(name);
            if (hotKey != null) {
                subMenu = new JMenu(ResourceManager.getMenuString(name, hotKey.intValue()));
            } else {
                subMenu = new JMenu(ResourceManager.getMenuString(name));
            }

            if (hotKey != null) {
                subMenu.setMnemonic(hotKey.intValue());
            }

            addItems(subMenu, subItemMap);
        }

        return subMenu;
    }

    /**
     * Adds the items a DynamicMenu generates to the given container, under a named JMenu heading
     * when the config has a name. Privileges are checked without the render context.
     */
    private void createDynamicSubMenu(DynamicMenuConfig dmc, RenderContext context,
                                      Container menu) {
        if (!hasPrivilege(dmc.menuPrivs, null)) {
            return;
        }

        /*
         * Create the menu items if one of the following is true:
         *   The render context is null
         *   The context type list is empty
         *   The render context's class matches one contained in the
         *   context type list
         */
        boolean create = true;
        // With no render context or no listed classes the items are always built; otherwise some
        // listed class must be assignable from the context's class.
        if (context != null && dmc.contextTypeList.size() > 0) {
            create = false;
            for (Iterator i = dmc.contextTypeList.iterator(); i.hasNext(); ) {
                Class c = (Class) i.next();
                if (c != null && c.isAssignableFrom(context.getClass())) {
                    create = true;
                    break;
                }
            }
        }

        // see if the filter matches
        if (create && context != null && dmc.filterNode != null) {
            create = false;
            // The filter is evaluated only for a single selected context; any other count, a null
            // result or an evaluation error leaves the dynamic items out.
            if (context.getContextCount() == 1) {
                try {
                    // evaluate the filter node for this context
                    Boolean b = (Boolean) dmc.filterNode.evaluate(context.getEvaluationContext());
                    if (b != null) {
                        create = b.booleanValue();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        if (create) {
            // From the menu bar this receives a null context, because addItems builds dynamic
            // menus without one.
            List<JComponent> itemList = dmc.dynamicMenu.createMenuItems(context);
            // A null or empty list adds nothing, not even the heading.
            if (itemList != null && itemList.size() > 0) {
                // if name was set, create a sub menu heading for these items
                if (dmc.name != null) {
                    JMenu subMenu;
                    Integer hotKey = hotKeyMap.get(dmc.name);
                    if (hotKey != null) {
                        subMenu =
                                new JMenu(ResourceManager.getMenuString(dmc.name, hotKey.intValue()));
                        subMenu.setMnemonic(hotKey.intValue());
                    } else {
                        subMenu = new JMenu(ResourceManager.getMenuString(dmc.name));
                    }

                    menu.add(subMenu);
                    // Reassigning the parameter makes the loop below put the generated items
                    // inside the heading submenu instead of the outer container.
                    menu = subMenu;
                }

                Iterator<JComponent> i = itemList.iterator();
                while (i.hasNext()) {
                    JComponent item = i.next();
                    menu.add(item);
                }
            }
        }
    }

    /**
     * Builds menu-bar entries from an item map in insertion order. Separator is tested before
     * MenuItemConfig because it is a subclass of it. Items that fail their privileges are still
     * added but hidden, and separators are tidied once all entries are in.
     */
    private void addItems(JMenu menu, Map<String, Object> itemMap) {
        Iterator i = itemMap.values().iterator();
        while (i.hasNext()) {
            Object item = i.next();
            if (item instanceof Separator) {
                menu.addSeparator();
            } else if (item instanceof String) {
                JMenu subMenu = createSubMenu((String) item);
                // A submenu whose items are all hidden is added but hidden as well; an undefined
                // or empty submenu is not added.
                if (subMenu != null && subMenu.getItemCount() > 0) {
                    // check to see if all sub menu items are invisible
                    int invisible_menu_item_counter = 0;
                    for (int j = 0; j < subMenu.getItemCount(); j++) {
                        JMenuItem m = subMenu.getItem(j);
                        if (m != null) {
                            if (!m.isVisible()) {
                                invisible_menu_item_counter++;
                            }
                        }
                    }

                    if (invisible_menu_item_counter == subMenu.getItemCount()) {
                        subMenu.setVisible(false);
                        menu.add(subMenu);
                    } else {
                        menu.add(subMenu);
                    }
                }
            } else if (item instanceof DynamicMenuConfig) {
                // Dynamic menus get no render context here, so their context-class and filter
                // checks are skipped.
                createDynamicSubMenu((DynamicMenuConfig) item, null, menu);
            } else if (item instanceof MenuItemConfig) {
                MenuItemConfig ic = (MenuItemConfig) item;

                // create context free menu action
                if (ic.actionMap.size() == 0) {
                    // An item with no actions gets a NullAction placeholder stored in its config,
                    // so later builds of the item reuse it and clicking the item does nothing.
                    NullAction action = new NullAction();
                    if (ic.mnemonic != null) {
                        action.putValue("MenuName",
                                        ResourceManager.getMenuString(ic.name, ic.mnemonic.intValue()));
                    } else {
                        action.putValue("MenuName", ResourceManager.getMenuString(ic.name));
                    }
                    action.putValue("Name", "");
                    ic.actionMap.put(null, action);
                }

                boolean supportsContext = false;
                Map actionMap = new HashMap();
                Iterator iterator = ic.actionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Class, CustomizableMenuAction> e =
                            (Map.Entry<Class, CustomizableMenuAction>) iterator.next();
                    Class c = e.getKey();
                    CustomizableMenuAction a = e.getValue();
                    // Only the clone is decorated with the item's icons, keys and labels and
                    // placed in the menu; a null clone is reported and that context key is dropped
                    // from this build.
                    CustomizableMenuAction na = (CustomizableMenuAction) a.clone();
                    if (na != null) {
                        na.putValue(Action.SMALL_ICON, ic.icon);
                        na.putValue("RolloverIcon", ic.iconRollover);
                        na.putValue("DisabledIcon", ic.iconDisabled);
                        na.putValue(Action.ACCELERATOR_KEY, ic.accelerator);
                        na.putValue(Action.MNEMONIC_KEY, ic.mnemonic);
                        if (ic.mnemonic != null) {
                            na.putValue("MenuName", ResourceManager.getMenuString(ic.name,
                                                                                  ic.mnemonic.intValue()));
                        } else {
                            na.putValue("MenuName", ResourceManager.getMenuString(ic.name));
                        }
                        // The visible label is carried under MenuName while Name is set empty; the
                        // plain-item branch below sets Name again on its chosen action.
                        na.putValue("Name", "");

                        actionMap.put(c, na);

                        if (na instanceof ContextMenuAction) {
                            supportsContext = true;
                            // Marks the clone as belonging to the menu bar; popup clones get the
                            // same key set to false.
                            na.putValue("com.rendato.action.InMenuBar", Boolean.TRUE);
                        }
                    } else {
                        System.err.println("CustomizableMenuAction " + a.getClass() +
                                " could not be cloned.");
                    }
                }

                JMenuItem menuItem = null;
                if (supportsContext) {
                    // One context-aware action makes the whole item a ContextMenuItem, which
                    // receives all clones keyed by context class together with the item's filters,
                    // context types and privileges.
                    menuItem = new ContextMenuItem(ic.filterMap, ic.ctxtTypeList, actionMap, ic.menuPrivs);
                    if (hasPrivilege(ic.menuPrivs, null)) {
                        menu.add(menuItem);
                    } else {
                        menuItem.setVisible(false);
                        menu.add(menuItem);
                    }
                } else {
                    // create a standard menu item
                    Action action = (Action) actionMap.values().iterator().next();
                    if (ic.mnemonic != null) {
                        action.putValue("Name", ResourceManager.getMenuString(ic.name, ic.mnemonic.intValue()));
                    } else {
                        action.putValue("Name", ResourceManager.getMenuString(ic.name));
                    }

                    menuItem = new JMenuItem(action);

                    if (hasPrivilege(ic.menuPrivs, null)) {
                        menu.add(menuItem);
                    } else {
                        menuItem.setVisible(false);
                        menu.add(menuItem);
                    }
                }
            }
        }

        // Tidying runs after all entries are in, since the visibility of neighbouring items
        // decides which separators to hide.
        collapseSeparators(menu);
    }

    /**
     * Removes separators at the top and directly after another separator, hides separators that
     * follow only hidden items since the last visible one, removes a final separator and hides
     * separators trailing the last visible item. For example Sep, A, Sep, Sep, B hidden, Sep, C
     * becomes A, Sep, B hidden, Sep hidden, C.
     */
    public void collapseSeparators(JMenu menu) {
        // reset all separators to be visible
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component item = menu.getMenuComponent(i);
            if (item instanceof javax.swing.JPopupMenu.Separator) {
                // Resetting first makes the hide decisions depend only on current item visibility,
                // not on a previous pass over the same menu.
                item.setVisible(true);
            }
        }

        // collapse separators if more than one in a row
        Component last = null;
        Component lastVisible = null;
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            Component item = menu.getMenuComponent(i);
            if (item instanceof javax.swing.JPopupMenu.Separator &&
                    (last == null || last instanceof javax.swing.JPopupMenu.Separator)) {
                // remove
                menu.remove(i);
                // The index steps back after a removal so the component that moved into this slot
                // is examined too.
                i--;
            } else if (item instanceof javax.swing.JPopupMenu.Separator &&
                    (lastVisible == null ||
                            lastVisible instanceof javax.swing.JPopupMenu.Separator)) {
                // hide
                item.setVisible(false);
                // A hidden separator still counts as last, so a separator right after it is
                // removed, but it never becomes lastVisible.
                last = item;
            } else {
                last = item;
                if (item.isVisible()) {
                    lastVisible = item;
                }
            }
        }

        // remove last if separator
        if (menu.getMenuComponentCount() > 0 &&
                menu.getMenuComponent(menu.getMenuComponentCount() - 1) instanceof javax.swing.JPopupMenu.Separator) {
            // Only the final component is removed here; other trailing separators before it are
            // hidden by the loop below.
            menu.remove(menu.getMenuComponentCount() - 1);
        }

        // hide all trailing separators
        for (int i = menu.getMenuComponentCount() - 1; i >= 0; i--) {
            Component item = menu.getMenuComponent(i);
            if (item instanceof javax.swing.JPopupMenu.Separator) {
                item.setVisible(false);
            } else if (item.isVisible()) {
                // The scan stops at the last visible item, leaving everything above it unchanged.
                break;
            }
        }
    }


    /**
     * Adds every named top-level menu to the bar, merging into an existing bar menu whose text
     * equals the resolved label. New menus are inserted at pos, which advances after each so they
     * keep menuMap order; a pos of -1 appends, since Container.add treats -1 as the end.
     */
    public void addMenus(JMenuBar menuBar, int pos) {
        Set<Map.Entry<String, Map<String, Object>>> menus = menuMap.entrySet();
        Iterator<Map.Entry<String, Map<String, Object>>> i = menus.iterator();
        while (i.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = i.next();

            String key = entry.getKey();
            // Unnamed menus and submenus are skipped; submenus are built inside their parent
            // instead.
            if (key != null && parentMap.get(key) == null) {
                String name;
                // check for mnemonic, to strip from name
                Integer hotKey = hotKeyMap.get(key);
                if (hotKey != null) {
                    name = ResourceManager.getMenuString(key, hotKey.intValue());
                } else {
                    name = ResourceManager.getMenuString(key, null);
                }

                Map itemMap = entry.getValue();

                // search for menu with same name
                JMenu menu = null;
                // Matching is by displayed text, so a menu already on the bar under the same label
                // receives these items.
                for (int j = 0; j < menuBar.getMenuCount(); j++) {
                    JMenu m = menuBar.getMenu(j);
                    if (m.getText().equals(name)) {
                        menu = m;
                        break;
                    }
                }

                boolean addMenu = false;
                // For an existing menu a separator is added before the new items;
                // collapseSeparators removes it if it ends up first or doubled.
                if (menu == null) {
                    menu = new JMenu(name);
                    if (hotKey != null) {
                        menu.setMnemonic(hotKey.intValue());
                    }

                    // this is a new menu, so we need to add it
                    addMenu = true;
                } else {
                    // add a separator before adding this menu's items
                    menu.addSeparator();
                }

                // add the menu items
                addItems(menu, itemMap);

                // Hides the menu when none of its items is visible, for example when every item
                // failed its privilege check.
                setVisibility(menu);

                // An existing bar menu is never added again; a new menu with no items is dropped
                // and pos does not advance.
                if (addMenu && menu.getItemCount() > 0) {
                    menuBar.add(menu, pos);
                    if (pos >= 0) {
                        pos++;
                    }
                }
            }
        }
    }


    private void setVisibility(JMenu menu) {
        //check to see if the menu has any visible items
        boolean visible = false;
        // JMenu.getItem returns null for separators, so separators alone never make the menu
        // visible.
        for (int j = 0; j < menu.getItemCount(); j++) {
            JMenuItem m = menu.getItem(j);
            if (m != null && m.isVisible()) {
                visible = true;
                break;
            }
        }

        menu.setVisible(visible);
    }

    /**
     * Popup counterpart of createSubMenu: same label and mnemonic, but its entries are built for
     * the given render context through addSubMenuItems.
     */
    private JMenu createPopupSubMenu(String name, Component parent, RenderContext context) {
        JMenu subMenu = null;
        Map subItemMap = (Map) menuMap.get(name);
        if (subItemMap != null) {
            Integer hotKey = hotKeyMap.get(name);
            if (hotKey != null) {
                subMenu = new JMenu(ResourceManager.getMenuString(name, hotKey.intValue()));
            } else {
                subMenu = new JMenu(ResourceManager.getMenuString(name));
            }

            if (hotKey != null) {
                subMenu.setMnemonic(hotKey.intValue());
            }

            addSubMenuItems(subMenu, subItemMap, parent, context);

        }

        return subMenu;
    }

    /**
     * Builds a popup item from the first context action whose key is null or assignable from the
     * render context's class, or returns null. Non-context actions are ignored, so items without
     * context actions never appear in popups. popupVisibility is then applied: never drops the
     * item, when-enabled keeps it only while enabled, and when-filter-passed only while it reports
     * it is not filtered.
     */
    private ContextMenuItem createContextMenuItem(MenuItemConfig ic, Component parent, RenderContext context) {
        ContextMenuItem mi = null;
        // Privileges are checked here without the render context; ContextMenuItem also receives
        // the privilege list.
        if (hasPrivilege(ic.menuPrivs, null)) {
            Map actionMap = new HashMap();
            Iterator iterator = ic.actionMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Class, CustomizableMenuAction> e =
                        (Map.Entry<Class, CustomizableMenuAction>) iterator.next();
                Class c = e.getKey();
                CustomizableMenuAction a = e.getValue();
                CustomizableMenuAction na = (CustomizableMenuAction) a.clone();
                if (na != null && na instanceof ContextMenuAction) {
                    // check if action matches context
                    if ((c == null || c.isAssignableFrom(context.getClass()))) {
                        na.putValue(Action.SMALL_ICON, ic.icon);
                        na.putValue("RolloverIcon", ic.iconRollover);
                        na.putValue("DisabledIcon", ic.iconDisabled);
                        na.putValue(Action.ACCELERATOR_KEY, ic.accelerator);
                        na.putValue(Action.MNEMONIC_KEY, ic.mnemonic);
                        if (ic.mnemonic != null) {
                            na.putValue("MenuName", ResourceManager.getMenuString(ic.name,
                                                                                  ic.mnemonic.intValue()));
                        } else {
                            na.putValue("MenuName", ResourceManager.getMenuString(ic.name, null));
                        }
                        na.putValue("Name", "");

                        if (na instanceof ActionCompleteNotifier) {
                            // The nearest ancestor of the popup's parent that implements
                            // ActionCompleteListener is registered on the action; with none found,
                            // nothing is registered.
                            Component comp = ComponentUtils.getFirstParentComponentOfClass(parent,
                                                                                           ActionCompleteListener.class);
                            if (comp != null) {
                                ((ActionCompleteNotifier) na).addActionCompleteListener((ActionCompleteListener) comp);
                            }
                        }

                        actionMap.put(c, na);

                        // The item carries only the single matching clone, unlike the menu-bar
                        // item, which gets every clone.
                        mi = new ContextMenuItem(ic.filterMap, ic.ctxtTypeList, actionMap, ic.menuPrivs);

                        // The context is set before the visibility checks below, which read the
                        // item's enabled and filtered state.
                        mi.setContext(context);
                        // Set ToolTip text to an empty string
                        mi.setToolTipText("");

                        // check for visibility criteria
                        if (!ic.popupVisibility.equals(ALWAYS)) {
                            if (!(ic.popupVisibility.equals(WHEN_ENABLED) && mi.isEnabled())) {
                                if (!(ic.popupVisibility.equals(WHEN_FILTER_PASSED) && !mi.isFiltered())) {
                                    mi = null;
                                }
                            }
                        }

                        na.putValue("com.rendato.action.InMenuBar", Boolean.FALSE);

                        // The loop stops at the first matching context action, so when several
                        // keys match, HashMap iteration order decides which one is used.
                        break;
                    }
                }
            }
        }

        return mi;
    }

    /**
     * Fills a popup submenu for the render context like the popup addItems, then removes leading
     * and repeated separators and a trailing one. JMenu.getItem returns null for a separator,
     * which is how separators are recognised here.
     */
    private void addSubMenuItems(JMenu menu, Map itemMap, Component parent, RenderContext context) {
        Iterator i = itemMap.values().iterator();
        while (i.hasNext()) {
            Object item = i.next();
            if (item instanceof Separator) {
                menu.addSeparator();
            } else if (item instanceof String) {
                JMenu subMenu = createPopupSubMenu((String) item, parent, context);
                // Undefined or empty submenus are left out of the popup.
                if (subMenu != null && subMenu.getItemCount() > 0) {
                    menu.add(subMenu);
                }
            } else if (item instanceof DynamicMenuConfig) {
                createDynamicSubMenu((DynamicMenuConfig) item, context, menu);
            } else if (item instanceof MenuItemConfig) {
                MenuItemConfig ic = (MenuItemConfig) item;
                ContextMenuItem mi = createContextMenuItem(ic, parent, context);
                if (mi != null) {
                    menu.add(mi);
                }
            }
        }

        // collapse separators
        Object last = null;
        for (int j = 0; j < menu.getItemCount(); j++) {
            Object item = menu.getItem(j);
            // last starts null, so a separator at the top is removed; after that, a separator
            // directly after another separator is removed.
            if (item == null && last == null) {
                menu.remove(j);
                j--;
            } else {
                last = item;
            }
        }

        // remove last if separator
        if (menu.getItemCount() > 0 && menu.getItem(menu.getItemCount() - 1) == null) {
            menu.remove(menu.getItemCount() - 1);
        }
    }

    /**
     * Popup version of addItems: each entry is built against the render context and only passing
     * items are added; separators are left for addMenus to tidy.
     */
    private void addItems(JPopupMenu popup, Map itemMap, Component parent, RenderContext context) {
        Iterator i = itemMap.values().iterator();
        while (i.hasNext()) {
            Object item = i.next();
            if (item instanceof Separator) {
                popup.addSeparator();
            } else if (item instanceof String) {
                JMenu subMenu = createPopupSubMenu((String) item, parent, context);
                if (subMenu != null && subMenu.getItemCount() > 0) {
                    popup.add(subMenu);
                }
            } else if (item instanceof DynamicMenuConfig) {
                createDynamicSubMenu((DynamicMenuConfig) item, context, popup);
            } else if (item instanceof MenuItemConfig) {
                MenuItemConfig ic = (MenuItemConfig) item;
                ContextMenuItem mi = createContextMenuItem(ic, parent, context);
                if (mi != null) {
                    popup.add(mi);
                }
            }
        }
    }


    /**
     * Appends the context items of every menu not linked as a submenu, then tidies separators in
     * the appended part only. For example, on a popup with two items firstIndex is 2 and a
     * separator goes at index 2; it stays because an item precedes it, while the separator
     * parseMenu put before the first menu's first entry now follows it and is removed.
     */
    public void addMenus(JPopupMenu popup, Component parent, RenderContext context) {
        int firstIndex = popup.getComponentCount();

        // add a separator first
        if (popup.getComponentCount() > 0) {
            popup.addSeparator();
        }

        Set<Map.Entry<String, Map<String, Object>>> menus = menuMap.entrySet();
        Iterator<Map.Entry<String, Map<String, Object>>> i = menus.iterator();
        while (i.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = i.next();
            Map itemMap = entry.getValue();

            // parentMap has no entry for the null key, so items of unnamed menus appear in popups
            // even though the bar skips them.
            if (parentMap.get(entry.getKey()) == null) {
                addItems(popup, itemMap, parent, context);
            }
        }

        // collapse separators
        Component last = firstIndex > 0 ? popup.getComponent(firstIndex - 1) : null;
        // firstIndex doubles as the loop cursor and steps back after each removal; last starts at
        // the component before the appended part, or null when the popup was empty so a leading
        // separator goes.
        for (; firstIndex < popup.getComponentCount(); firstIndex++) {
            Component c = popup.getComponent(firstIndex);
            if ((c == null || c instanceof javax.swing.JPopupMenu.Separator) &&
                    (last == null || last instanceof javax.swing.JPopupMenu.Separator)) {
                popup.remove(firstIndex);
                firstIndex--;
            } else {
                last = c;
            }
        }

        // remove last if separator
        if (popup.getComponentCount() > 0 &&
                (last == null || last instanceof javax.swing.JPopupMenu.Separator)) {
            // last is the final remaining component, so a trailing separator is removed, including
            // the one added before a contribution in which nothing passed.
            popup.remove(popup.getComponentCount() - 1);
        }
    }

    /**
     * @param context A RenderContext that will be acted upon
     * @return the attribute ids required by the menu items for
     * the specified RenderContext.
     */
    public List getAttrList(RenderContext context) {

        if (context == null) {
            // we don't need any attributes
            return null;
        }

        // Unions the attribute sets stored under the null key and under every class the context's
        // class is assignable to; the result stays null when nothing matches, for example when no
        // item or dynamic menu requested attributes.
        List attrList = null;
        Iterator<Map.Entry<Class, Set<Number>>> i = attrSetMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Class, Set<Number>> entry = i.next();
            Class c = entry.getKey();
            Set attrSet = entry.getValue();

            if (c == null || c.isAssignableFrom(context.getClass())) {
                if (attrList == null) {
                    attrList = new ArrayList(attrSet);
                } else {
                    attrList.addAll(attrSet);
                }
            }
        }

        // Whenever attributes are requested the security string is included, since the privilege
        // check reads it from the render context.
        final Integer secStringID = new Integer(AttributeID.SECURITY_STRING);
        if (attrList != null && !attrList.contains(secStringID)) {
            attrList.add(secStringID);
        }

        return attrList;
    }

    /**
     * Returns the toolbar icon for the given image name, or null
     */
    public static Icon getToolBarIcon(String tbIconStr) {
        // Null or empty names return null without a lookup; lookup errors are printed and also
        // give null.
        ImageIcon icon = null;

        try {
            if (tbIconStr != null && tbIconStr.length() > 0) {
                icon = ImageMap.getImage(tbIconStr);
            }
        } catch (Throwable t) {
            System.err.println("Error getting toolbar image " + tbIconStr);
        }

        return icon;
    }

    /**
     * Informs the MenuChangeListeners of privilege changes to
     * the menu items that depend on the given privilege.
     */
    public void privilegeChanged(String group, String privilege) {
        // For every MenuItemConfig listing the changed scope and privilege pair, each
        // MenuChangeListener gets the menu's label, the item's label and whether the user now
        // holds all the item's privileges, checked without a render context. Dynamic menus are not
        // reported, and separators, though MenuItemConfig instances, carry no privileges and never
        // match.
        EventListener[] l = listenerList.getListeners(MenuChangeListener.class);
        Iterator<Map.Entry<String, Map<String, Object>>> menus =
                menuMap.entrySet().iterator();
        while (menus.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = menus.next();
            String menuName = ResourceManager.getMenuString(entry.getKey(), null);
            Map itemMap = entry.getValue();
            Iterator i = itemMap.values().iterator();
            while (i.hasNext()) {
                Object item = i.next();
                if (item instanceof MenuItemConfig) {
                    MenuItemConfig ic = (MenuItemConfig) item;

                    for (int k = 0; k < ic.menuPrivs.size(); k++) {
                        MenuPrivilege mp = ic.menuPrivs.get(k);
                        // An item listing the same pair twice notifies each listener twice.
                        if (mp.privName.equals(privilege) &&
                                mp.privScope.equals(group)) {
                            for (int j = 0; j < l.length; j++) {
                                if (ic.mnemonic != null) {
                                    ((MenuChangeListener) l[j]).itemPrivilegeChanged(menuName,
                                                                                     ResourceManager.getMenuString(ic.name, ic.mnemonic.intValue()),
                                                                                     hasPrivilege(ic.menuPrivs, null));
                                } else {
                                    ((MenuChangeListener) l[j]).itemPrivilegeChanged(menuName,
                                                                                     ResourceManager.getMenuString(ic.name, null),
                                                                                     hasPrivilege(ic.menuPrivs, null));

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add a menu change listener
     */
    public void addMenuChangeListener(MenuChangeListener l) {
        listenerList.add(MenuChangeListener.class, l);
    }

    /**
     * Remove a menu change listener
     */
    public void removeMenuChangeListener(MenuChangeListener l) {
        listenerList.remove(MenuChangeListener.class, l);
    }

    // Checks a single privilege for the given render context
    static boolean hasPrivilege(String privScope, String privName,
                                boolean anyAccess, RenderContext renderContext, UserSecurityManager userSec) {
        // Without a passed security manager one is fetched from the render context's application
        // context; any failure there, including a null render context, denies access.
        if (userSec == null) {
            try {
                userSec = (UserSecurityManager)
                        ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                                                        "global",
                                                        renderContext.getApplicationContext());
            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }

        Boolean userRestricted = null;
        if (renderContext != null) {
            userRestricted = (Boolean)
                    renderContext.getAttrValue(AttributeID.USER_RESTRICTED_ACCESS);
        }
        // Access is denied when the context flags the user as restricted; a missing flag or no
        // render context counts as unrestricted, and with no scope or name this flag alone
        // decides.
        boolean result = (userRestricted == null || !userRestricted.booleanValue());

        if (result && privName != null &&
                privScope != null) {
            result = false;
            // any-access privileges and checks without a render context use the plain test, as do
            // unmanaged sites; other checks are tied to the context's security string, and a
            // missing security string leaves access denied.
            if (anyAccess || renderContext == null) {
                result = userSec.hasPrivilege(privScope, privName);
            } else {
                // special case for unmanaged sites
                Boolean isUnmanaged = (Boolean) renderContext.getAttrValue(AlarmAttrID.UNMANAGED_FLAG);
                if (isUnmanaged != null && isUnmanaged.booleanValue()) {
                    result = userSec.hasPrivilege(privScope, privName);
                } else {
                    String secString = (String) renderContext.getAttrValue(AttributeID.SECURITY_STRING);
                    if (secString != null) {
                        result = userSec.hasPrivilege(privScope, privName, secString);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Filter that always evaluates to Boolean.TRUE, used as the default filter of context actions;
     * addFilter replaces it rather than OR-ing with it, so a later filter-only element narrows the
     * item instead of being absorbed by an always-true branch.
     */
    public static class EmptyExpressionNode extends ExpressionNode {
        public EmptyExpressionNode() {
            resultType = BooleanType.TYPE;
        }

        public Object evaluate(EvaluationContext context) {
            return Boolean.TRUE;
        }

        public boolean traverseDepthFirst(ExpressionVisitor visitor)
                throws ExpressionException {
            // A leaf with no children, so traversal visits only this node.
            return visitor.visitNode(this);
        }
    }

    /**
     * Placeholder action for items configured without actions; it does nothing when performed, and
     * clone returns a fresh instance, so values set on an earlier clone are not carried over.
     */
    public static class NullAction extends AbstractAction implements CustomizableMenuAction {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
        }

        public Object clone() {
            return new NullAction();
        }
    }

    /**
     * One required privilege of an item or dynamic menu; anyAccess makes the check ignore the
     * render context's security string.
     */
    static class MenuPrivilege {
        public String privScope;
        public String privName;
        public boolean anyAccess;

        MenuPrivilege(String privScope, String privName, boolean anyAccess) {
            this.privScope = privScope;
            this.privName = privName;
            this.anyAccess = anyAccess;
        }
    }

    /**
     * A menu element with the context and default privilege scope of the configuration it came
     * from, ordered by item-group-pos for the constructor's sort.
     */
    private static class MenuElement implements Comparable<MenuElement> {
        Element elem;
        int groupPos = Integer.MAX_VALUE;
        ApplicationContext context;
        String defaultPrivScope;

        MenuElement(Element elem, int groupPos, ApplicationContext context,
                    String defaultPrivScope) {
            this.elem = elem;
            this.groupPos = groupPos;
            this.context = context;
            this.defaultPrivScope = defaultPrivScope;
        }

        public int compareTo(MenuElement o) {
            // Explicit comparison avoids the overflow that subtraction would hit with the
            // Integer.MAX_VALUE default, for example MAX_VALUE minus -1 wrapping negative.
            return groupPos < o.groupPos ? -1 : (groupPos == o.groupPos ? 0 : 1);
        }
    }

    /**
     * Settings for one dynamic menu entry; contextTypeList holds classes the render context must
     * be assignable to, an empty list meaning any context.
     */
    private static class DynamicMenuConfig {
        String name;
        DynamicMenu dynamicMenu;
        ExpressionNode filterNode;
        List<Class> contextTypeList = new ArrayList();
        Integer mnemonic;
        List<MenuPrivilege> menuPrivs = new ArrayList();
    }

    /**
     * Merged settings for one named item of a menu; filterMap and actionMap are keyed by
     * render-context class, null meaning any context, and ctxtTypeList collects
     * requires-context-type values.
     */
    private static class MenuItemConfig {
        String name;
        Map<Class, ExpressionNode> filterMap = new HashMap();
        List<Integer> ctxtTypeList = new ArrayList();
        Map<Class, CustomizableMenuAction> actionMap = new HashMap();
        Icon icon,
                iconRollover,
                iconDisabled;
        KeyStroke accelerator;
        Integer mnemonic;
        List<MenuPrivilege> menuPrivs = new ArrayList();

        // display menu items on popup menu according to visible conditions
        String popupVisibility = ALWAYS;

        /**
         * Combining example: a first filter F under key K is stored as is; a second filter G under
         * K becomes an OR node of F and G, so the item passes when either does. If only the
         * always-true default is present, G replaces it.
         */
        void addFilter(Class c, ExpressionNode newFilter) throws Throwable {
            if (newFilter == null) {
                return;
            }

            // check if a filter node is already set
            ExpressionNode currentFilter = filterMap.get(c);
            if (currentFilter != null && !(currentFilter instanceof EmptyExpressionNode)) {
                // chain the filter, using an or node
                DefaultParseContext pc = new DefaultParseContext();
                newFilter = pc.generateConditionOrNode(currentFilter, newFilter);
            }

            filterMap.put(c, newFilter);
        }
    }

    /**
     * Marker entry in item maps; because it extends MenuItemConfig, type tests must check
     * Separator first.
     */
    private static class Separator extends MenuItemConfig {
    }

    /**
     * Menu name, null for unnamed menus, to its ordered entries keyed by item name or a generated
     * key; values are Separator, a submenu name String, MenuItemConfig or DynamicMenuConfig.
     */
    private Map<String, Map<String, Object>> menuMap = new LinkedHashMap();
    /**
     * Submenu name to its parent menu name, or to itself under an unnamed menu; any name present
     * here is never shown as a top-level menu.
     */
    private Map<String, String> parentMap = new HashMap();
    /**
     * Menu name to the mnemonic from its hot-key child, used for the labels of bar menus, submenus
     * and named dynamic menus.
     */
    private Map<String, Integer> hotKeyMap = new HashMap();
    /**
     * Counter appended to separator keys; it only grows while menus are parsed.
     */
    private int separatorCount = 0;

    /**
     * Render-context class, or null for any, to the attribute ids that filters and actions need;
     * read by getAttrList.
     */
    private Map<Class, Set<Number>> attrSetMap = new HashMap();
    private UserSecurityManager userSec;

    private EventListenerList listenerList = new EventListenerList();

    /**
     * Read through the configuration file parser after all sub-application menus.
     */
    private static final String CUSTOM_CONFIG_NAME = "custom-menu-config.xml";

    /**
     * Accepted values of the popup-visibility element, matched in lower case.
     */
    public static final String ALWAYS = "always";
    public static final String NEVER = "never";
    public static final String WHEN_ENABLED = "when-enabled";
    public static final String WHEN_FILTER_PASSED = "when-filter-passed";


    /**
     * Defines name as an attribute
     */
    public static final String ATTRIBUTE_NAME =
            "com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory";

    /**
     * Defines the scope for this attribute
     */
    public static final String ATTRIBUTE_SCOPE = "global";
}
