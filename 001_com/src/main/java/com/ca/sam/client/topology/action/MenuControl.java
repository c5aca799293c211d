package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.JCommonCheckBoxMenuItem;
import com.rendato.spectrum.app.swing.JCommonMenuItem;
import com.rendato.spectrum.app.swing.JMenuDropShadow;
import com.rendato.spectrum.app.swing.JPopupMenuDropShadow;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.LocaleManager;
import com.ca.sam.client.topology.TopologyToolbar;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * The MenuControl class defines the menu structures for <i>popup menus </i> used by the topology
 * canvas. Menu structures are defined via sequences of {@link MenuControl} objects, each
 * identifying a <i>sub-menu</i>, an <i>item</i>, a <i>group of items</i>, a <i>separator</i> or the
 * <i>end </i> of a group.<br/>
 * For each of the different menu types the order of items is manually defined. A special item type
 * <tt>LST</tt>
 * indicates that a group of action-related menu items shall be inserted at that place (e.g.,
 * relationship edge estimation tools).<br/>
 * Given a specific {@link MenuType} a corresponding menu structure is selected and the menu is
 * filled with the respective menu items.
 * Each item is enabled or disabled according to the state of its associated {@link TopoAction}.
 */
public class MenuControl
    implements TopoActionNames
{
    /**
     * Defines the menu types used by the topology view.
     */
    public enum MenuType
    {
        /**
         * The overall chart canvas was hit.
         */
        GRAPH,
        /**
         * One or more nodes were hit.
         */
        NODE,
        /**
         * One or more edges were hit.
         */
        EDGE,
        /**
         * The Policy band was hit.
         */
        POLICY,
        /**
         * The Debug mode menu.
         */
        DEBUG,
        /**
         * The node, edge and graph menus combined.
         */
        ALL,

    }

    /**
     * This enum is used to identify the type of <tt>MenuControl</tt> object.
     */
    private static enum MET
    {
        /**
         * A basic or super menu (e.g., "Layout mode").
         */
        SUB,
        /**
         * A basic menu item.
         */
        ITM,
        /**
         * A group of menu items.
         */
        LST,
        /**
         * A termination sentinel.
         */
        END,
        /**
         * A menu separator.
         */
        SEP,
    }


    /**
     * This array defines the basic menu structure for the <b>Graph</b> context menus (i.e.,
     * right-click on the canvas, but
     * no drawing elements).
     */
    private static final MenuControl[] s_graphMenu = {new MenuControl(MET.ITM, "action.edit.del_sel", true),
                                                      new MenuControl(MET.ITM, "action.layout.rout", true),
                                                      new MenuControl(MET.ITM, "action.fold.unhall", true),
                                                      new MenuControl(MET.SUB, "action.layout.mode."),
                                                      new MenuControl(MET.ITM, "action.layout.mode.auto", true),
                                                      new MenuControl(MET.ITM, "action.layout.mode.incr", true),
                                                      new MenuControl(MET.ITM, "action.layout.mode.manu", true),
                                                      new MenuControl(MET.SEP),
                                                      new MenuControl(MET.ITM, "action.layout.use_bends", true),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.SUB, "action.graph.bgmap."),
                                                      new MenuControl(MET.ITM, "action.graph.bgmap.select", true),
                                                      new MenuControl(MET.ITM, "action.graph.bgmap.remove", true),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.SUB, "action.group."),
                                                      new MenuControl(MET.ITM, "action.group.cre", true),
                                                      new MenuControl(MET.SEP),
                                                      new MenuControl(MET.ITM, "action.group.howto", true),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.SUB, "action.grid."),
                                                      new MenuControl(MET.SUB, "action.grid.type."),
                                                      new MenuControl(MET.ITM, "action.grid.type.none", true),
                                                      new MenuControl(MET.ITM, "action.grid.type.line", true),
                                                      new MenuControl(MET.ITM, "action.grid.type.point", true),
                                                      new MenuControl(MET.ITM, "action.grid.type.inv", true),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.SUB, "action.grid.size."),
                                                      new MenuControl(MET.ITM, "action.grid.size.5", true),
                                                      new MenuControl(MET.ITM, "action.grid.size.10", true),
                                                      new MenuControl(MET.ITM, "action.grid.size.15", true),
                                                      new MenuControl(MET.ITM, "action.grid.size.20", true),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.END),
                                                      new MenuControl(MET.SUB, "action.verify."),
                                                      new MenuControl(MET.ITM, "action.verify.refr", true),
                                                      new MenuControl(MET.ITM, "action.verify.force", true),
                                                      new MenuControl(MET.END)};

    /**
     * This array defines the basic menu structure for the <b>Node</b> context menus (i.e.,
     * right-click on the canvas, but
     * nodes hit).
     */
    private static final MenuControl[] s_nodeMenu = {new MenuControl(MET.ITM, "action.edit.del_nodes", true),
                                                     new MenuControl(MET.SUB, "action.fold."),
                                                     new MenuControl(MET.ITM, "action.fold.hide", true),
                                                     new MenuControl(MET.ITM, "action.fold.unhide", true),
                                                     new MenuControl(MET.ITM, "action.fold.unhinc", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.fold.howto", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.rel.est.-1"),
                                                     new MenuControl(MET.LST, "action.rel.est.-1", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.rel.est.-100", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.group."),
                                                     new MenuControl(MET.ITM, "action.group.cre", true),
                                                     new MenuControl(MET.ITM, "action.group.del", true),
                                                     new MenuControl(MET.ITM, "action.group.add", true),
                                                     new MenuControl(MET.ITM, "action.group.mov", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.group.howto", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.policy.sub."),
                                                     new MenuControl(MET.SUB, "action.policy."),
                                                     new MenuControl(MET.ITM, "action.policy.edit", true),
                                                     new MenuControl(MET.ITM, "action.policy.delete", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.policy.howto", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.policyop."),
                                                     new MenuControl(MET.ITM, "action.policyop.edit", true),
                                                     new MenuControl(MET.ITM, "action.policyop.delete", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.policyop.howto", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.signif."),
                                                     new MenuControl(MET.ITM, "action.signif.value.-1", true),
                                                     new MenuControl(MET.SUB, "action.signif.value.0"),
                                                     new MenuControl(MET.ITM, "action.signif.value.1", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.2", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.3", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.4", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.5", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.6", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.7", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.8", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.9", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.10", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.signif.value.-100", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.granul."),
                                                     new MenuControl(MET.ITM, "action.granul.set.0", true),
                                                     new MenuControl(MET.ITM, "action.granul.set.1", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.granul.set.howto", true),
                                                     new MenuControl(MET.END)};

    /**
     * This array defines the basic menu structure for the <b>Edge</b> context menus (i.e.,
     * right-click on the canvas, but
     * no nodes hit, edges hit).
     */
    private static final MenuControl[] s_edgeMenu = {new MenuControl(MET.ITM, "action.edit.del_edges", true),
                                                     new MenuControl(MET.ITM, "action.edit.del_bends", true),
                                                     new MenuControl(MET.SUB, "action.signif."),
                                                     new MenuControl(MET.ITM, "action.signif.value.-1", true),
                                                     new MenuControl(MET.SUB, "action.signif.value.0"),
                                                     new MenuControl(MET.ITM, "action.signif.value.1", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.2", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.3", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.4", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.5", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.6", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.7", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.8", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.9", true),
                                                     new MenuControl(MET.ITM, "action.signif.value.10", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.signif.value.-100", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.policyop."),
                                                     new MenuControl(MET.ITM, "action.policyop.edit", true),
                                                     new MenuControl(MET.ITM, "action.policyop.delete", true),
                                                     new MenuControl(MET.SEP),
                                                     new MenuControl(MET.ITM, "action.policyop.howto", true),
                                                     new MenuControl(MET.END),
                                                     new MenuControl(MET.SUB, "action.rel.est.-2"),
                                                     new MenuControl(MET.LST, "action.rel.est.-2", true),
                                                     new MenuControl(MET.END)};

    /**
     * This array defines the basic menu structure for the <b>Policy</b> context menus (i.e.,
     * right-click on a
     * combined service/policy).
     */
    private static final MenuControl[] s_policyMenu = {new MenuControl(MET.SUB, "action.policy."),
                                                       new MenuControl(MET.ITM, "action.policy.edit", true),
                                                       new MenuControl(MET.ITM, "action.policy.delete", true),
                                                       new MenuControl(MET.SEP),
                                                       new MenuControl(MET.ITM, "action.policy.howto", true),
                                                       new MenuControl(MET.END),
                                                       new MenuControl(MET.SUB, "action.policyop."),
                                                       new MenuControl(MET.ITM, "action.policyop.edit", true),
                                                       new MenuControl(MET.ITM, "action.policyop.delete", true),
                                                       new MenuControl(MET.SEP),
                                                       new MenuControl(MET.ITM, "action.policyop.howto", true),
                                                       new MenuControl(MET.END)};

    /**
     * This array defines the basic menu structure for the debug context menus. It is appended to
     * the context menu when
     * {@link DebugHelper#isChartDebugOn()} is set.
     */
    private static final MenuControl[] s_debugMenu = {new MenuControl(MET.SUB, "action.debug."),
                                                      new MenuControl(MET.ITM, "action.debug.dump", true),
                                                      new MenuControl(MET.ITM, "action.verify.test", true),
                                                      new MenuControl(MET.ITM, "action.debug.ping", true),
                                                      new MenuControl(MET.ITM, "action.debug.test", true),
                                                      new MenuControl(MET.END)
                                                      };

    /**
     * The type of this menu control entry.
     */
    MET m_type;

    /**
     * The action identifier of this entry.
     */
    String m_action;


    /**
     * Pre-parses the item entries defined and handles the specific list types.
     *
     * @param menu
     *            The <tt>JPopupMenu</tt> to be filled.
     * @param menuItems
     *            The menu structure definition.
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     */
    private static void buildPopup(JPopupMenu menu,
                                   MenuControl[] menuItems,
                                   TopoChart chart)
    {
        // Process the menu tree.
        List<MenuControl> arrItems = new ArrayList<MenuControl>(menuItems.length);
        // The array is copied into a list so that one iterator can be shared by every recursion
        // level of parseItems.
        for (MenuControl mc : menuItems)
        {
            arrItems.add(mc);
        }
        Iterator<MenuControl> itemIter = arrItems.iterator();
        // Each nested parseItems call consumes entries up to and including its own END, so the
        // caller resumes right after the sub-menu. Every SUB in a structure therefore needs a
        // matching END, and an END at the top level stops the rest of the array from being read.
        parseItems(menu, itemIter, chart);
    }

    /**
     * Parses the implied menu items.
     * <p>
     * This method calls itself recursively to add sub-menus to the specified <tt>menu</tt>.
     * </p>
     *
     * @param menu
     *            The <tt>JMenu</tt> or <tt>JPopupMenu</tt> to be filled.
     * @param itemIter
     *            The pre-parsed item definitions.
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     */
    private static void parseItems(Object menu,
                                   Iterator<MenuControl> itemIter,
                                   TopoChart chart)
    {
        // The separator counter is local to one menu level, so a separator is governed only by
        // members added to that same menu. A fresh level starts at zero, which drops a leading
        // separator.
        MutableInt sepCount = new MutableInt(0);
        boolean bDoNext = true;
        while (bDoNext && itemIter.hasNext())
        {
            MenuControl itemControl = itemIter.next();
            switch (itemControl.m_type)
            {
                case ITM:
                    // A null menu means the enclosing sub-menu is hidden. The entry is still
                    // consumed but nothing is created, which keeps the shared iterator aligned.
                    if (null != menu)
                    {
                        TopoAction ta =
                                chart.getActionAdapter().findAction(itemControl.m_action);
                        // Invisible actions are left out entirely and do not count toward the
                        // separator rule.
                        if (ta.isVisible())
                        {
                            JMenuItem actionItem = addToMenu(menu, ta, sepCount);
                            // Null only when menu is neither a JMenu nor a JPopupMenu.
                            if (null != actionItem)
                            {
                                // The state is read when the popup is built, so it reflects the
                                // action at the moment the menu was requested.
                                actionItem.setEnabled(ta.checkCanTry());
                                // This shows the radio or toggle state on check-box items.
                                actionItem.setSelected(ta.isSelected());
                            }
                        }
                    }
                    break;
                case LST:
                    // Only these two names have a list expansion; any other LST entry adds
                    // nothing. With a null menu, addToMenu ignores the tool sub-menus.
                    if ("action.rel.est.-1".equals(itemControl.m_action) ||
                        "action.rel.est.-2".equals(itemControl.m_action))
                    {
                        // Add radio menu item list of rel edge estimation tools.
                        List<JMenu> relEstTools =
                                TopologyToolbar.getRelEdgeTools(chart,
                                        "action.rel.est.",
                                        LocaleManager.getApplicationLocale());
                        for (JMenu subMenu : relEstTools)
                        {
                            // Each tool sub-menu counts as one member for the separator rule.
                            addToMenu(menu, subMenu, sepCount);
                        }
                    }
                    break;
                case SEP:
                    // A null item requests a separator. It is dropped when nothing was added since
                    // the previous separator or since the start of this menu.
                    addToMenu(menu, null, sepCount);
                    break;
                case SUB:
                    // This stays null when the parent is hidden or the action is not visible. The
                    // children are still parsed below so that their entries are skipped.
                    JMenu subMenu = null;
                    if (null != menu)
                    {
                        String strActionName = itemControl.m_action;
                        // Note: creating new sub-menu!
                        TopoAction topoAction =
                                chart.getActionAdapter().findAction(strActionName);
                        // Sub-menu headers without a real action take their visibility and enabled
                        // state from ActionControl, keyed by the current work mode.
                        if (topoAction instanceof UnimplementedAction)
                        {
                            ActionControl actCtrl = ActionControl.getInfo(strActionName);
                            if (null == actCtrl)
                            {
                                // Without control info the sub-menu is always shown.
                                subMenu = new JMenuDropShadow(topoAction);
                            }
                            else
                            {
                                // The work mode's ordinal is used as the state index, so
                                // reordering the work mode constants changes which headers are
                                // shown or enabled.
                                int iState = chart.getGraph().getWorkMode().ordinal();
                                if (actCtrl.isVisible(iState))
                                {
                                    subMenu = new JMenuDropShadow(topoAction);
                                    subMenu.setEnabled(actCtrl.isEnabled(iState));
                                }
                            }
                        }
                        else if (topoAction.isVisible())
                        {
                            subMenu = new JMenuDropShadow(topoAction);
                            subMenu.setEnabled(topoAction.checkCanTry());
                        }
                        if (null != subMenu)
                        {
                            // The mnemonic is set only on a sub-menu that was actually created.
                            subMenu.setMnemonic(topoAction.getHotKey());
                        }
                    }
                    // This also runs with a null subMenu, so all its entries, including nested
                    // SUB/END pairs, are consumed without creating anything.
                    parseItems(subMenu, itemIter, chart);
                    if (null != subMenu)
                    {
                        // The sub-menu is attached only after its children were added, and it
                        // counts as one member toward the parent's separator rule.
                        addToMenu(menu, subMenu, sepCount);
                    }
                    break;
                case END:
                    // END closes this level; returning lets the caller continue after it.
                    bDoNext = false;
                    break;
            }
        }
    }

    /**
     * Adds a sub-menu list, menu item action, or separator to the appropriate menu type. The
     * composition principles are:
     * <ul>
     * <li>A separator is only inserted when at least one member was added since the last
     * separator.
     * <li>The sub-menu list and item separators can be arbitrarily mixed.
     * <li><i>null </i>object sends separator command.
     * </ul>
     *
     * @param menuObj
     *            A JMenu or a JPopupMenu.
     * @param item
     *            A sub-menu list, a menu item action, or null.
     * @param sepCount
     *            A reference to the internal separator counter.
     * @return The created <tt>JMenuItem</tt> when <tt>item</tt> is an action, otherwise
     *         <tt>null</tt>
     */
    private static JMenuItem addToMenu(Object menuObj,
                                Object item,
                                MutableInt sepCount)
    {
        JMenuItem addedItem = null;
        // This is a snapshot. Every branch that adds something writes back either sepValue + 1 or
        // 0.
        int sepValue = sepCount.intValue();
        // A null menu (a hidden sub-menu) adds nothing, leaves the counter unchanged and returns
        // null.
        if (null != menuObj)
        {
            if (menuObj instanceof JMenu )
            {
                JMenu menu = (JMenu)menuObj;
                if( item instanceof JMenu )
                {
                    menu.add((JMenu)item);
                    sepCount.setValue(sepValue + 1);
                }
                else if( item instanceof Action )
                {
                    Action actionItem = (Action)item;
                    if ( actionItem instanceof TopoAction )
                    {
                        // Inside a JMenu, radio or toggle TopoActions become check-box items.
                        ActionControl ac = ((TopoAction)actionItem).getActionControl();
                        // Radio and toggle actions get a check box item.
                        if (ac.isRadio() || ac.isToggle())
                        {
                            addedItem = menu.add( new JCommonCheckBoxMenuItem(actionItem));
                            addedItem.setMnemonic(((TopoAction)actionItem).getHotKey());
                        }
                    }
                    // This is the fallback for actions that are not TopoActions and for
                    // TopoActions that are neither radio nor toggle.
                    if ( addedItem == null )
                    {
                        JMenuItem menuItem = new JCommonMenuItem(actionItem);
                        addedItem = menu.add( menuItem );
                        if ( item instanceof TopoAction )
                        {
                            addedItem.setMnemonic(((TopoAction)item).getHotKey());
                        }
                    }
                    sepCount.setValue(sepValue + 1);
                }
                else
                {
                    // Any item that is neither a JMenu nor an Action is treated as a separator
                    // request. It is added only when at least one member came since the last
                    // separator. For example, ITM, SEP, SEP, ITM yields a single separator.
                    if (sepValue > 0)
                    {
                        menu.add(new JSeparator());
                        sepCount.setValue(0);
                    }
                }
            }
            else if ( menuObj instanceof JPopupMenu )
            {
                JPopupMenu popup = (JPopupMenu)menuObj;
                if ( item instanceof JMenu )
                {
                    popup.add((JMenu)item);
                    sepCount.setValue(sepValue + 1);
                }
                else if( item instanceof Action )
                {
                    // In the top-level popup, actions always get a plain JCommonMenuItem, even
                    // radio or toggle actions.
                    JMenuItem menuItem = new JCommonMenuItem( (Action)item );
                    addedItem = popup.add( menuItem );
                    if ( item instanceof TopoAction )
                    {
                        addedItem.setMnemonic(((TopoAction)item).getHotKey());
                    }
                    sepCount.setValue(sepValue + 1);
                }
                else
                {
                    if (sepValue > 0)
                    {
                        popup.add(new JSeparator());
                        sepCount.setValue(0);
                    }
                }
            }
        }
        // Non-null only when an action item was added.
        return addedItem;
    }

    /**
     * Static interface method to create a menu for the specified <i>Context </i> menu type. Each of
     * the context menu items is
     * enabled or disabled according to the current state of the associated {@link TopoAction} and
     * the specific {@link MenuControl} definition.
     *
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     * @param type
     *            The menu type to be returned. {@link MenuType#ALL} combines the node, edge and
     *            graph menus.
     * @return The <tt>JPopupMenu</tt> selected.
     */
    public static JPopupMenu getMenuType(TopoChart chart,
                                         MenuType type)
    {
        JPopupMenu popupMenu = new JPopupMenuDropShadow();
        getMenuType(popupMenu, chart, type);

        return popupMenu;
    }

    /**
     * Appends the menu structure of the specified type to the given popup menu.
     *
     * @param popupMenu
     *            The <tt>JPopupMenu</tt> to be filled.
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     * @param type
     *            The menu type to be added.
     */
    public static void getMenuType(JPopupMenu popupMenu,
                                   TopoChart chart,
                                   MenuType type)
    {
        // ALL enters at NODE and falls through EDGE and GRAPH, so the node, edge and graph
        // structures are appended to the same popup in that order. Each buildPopup call starts a
        // new separator count, so no separator is placed between the parts.
        switch (type)
        {
            case POLICY:
                buildPopup(popupMenu, s_policyMenu, chart);
                break;
            case DEBUG:
                buildPopup(popupMenu, s_debugMenu, chart);
                break;
            case ALL:
            case NODE:
                buildPopup(popupMenu, s_nodeMenu, chart);
                // NODE stops here; ALL falls through to the edge menu.
                if (MenuType.ALL != type)
                {
                    break;
                }
            case EDGE:
                buildPopup(popupMenu, s_edgeMenu, chart);
                // EDGE stops here; ALL falls through to the graph menu.
                if (MenuType.ALL != type)
                {
                    break;
                }
            case GRAPH:
                // This is reached directly by GRAPH, or as the last part of ALL.
                buildPopup(popupMenu, s_graphMenu, chart);
                break;
            default:
                break;
        }
    }

    /**
     * Static interface method to create a menu for the "current" context-dependent type. Each of
     * the context menu items is enabled
     * or disabled according to the current state of the associated {@link TopoAction} and the menu
     * definitions
     * specified by {@link ActionControl}.
     *
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     * @return The <tt>JPopupMenu</tt> selected.
     */
    public static JPopupMenu getMenu(TopoChart chart)
    {
        JPopupMenu popupMenu = new JPopupMenuDropShadow();
        ActionContext actionContext = chart.getActionContext();
        MenuType menuType = actionContext.getMenuType();
        getMenuType(popupMenu, chart, menuType);
        // The debug structure is appended to the same popup after the context entries. It starts
        // with a fresh separator count, so no separator is inserted between the two parts.
        if (DebugHelper.isChartDebugOn())
        {
            // Make sure we have that menu too.
            getMenuType(popupMenu, chart, MenuType.DEBUG);
        }

        return popupMenu;
    }

    /**
     * Constructor for a menu control member. The first object is the action name; further objects
     * are ignored.
     *
     * @param type
     *            The entry type.
     * @param objects
     *            The action name and optional further data.
     */
    private MenuControl(MET type,
                        Object... objects)
    {
        m_type = type;
        // A varargs call with no extra arguments, such as for SEP and END entries, passes an empty
        // array rather than null. Those entries keep a null m_action.
        if (null == objects)
        {
            return;
        }
        if (objects.length >= 1 && null != objects[0])
        {
            // The first argument must be a String; otherwise the cast throws a ClassCastException.
            m_action = (String)objects[0];
            // The second value, such as the true flags in the structure tables, is not stored or
            // used.
            if (objects.length >= 2 && null != objects[1])
            {
            }
        }
    }
}
