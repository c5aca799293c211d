package com.ca.sam.client.topology.util.pref;

import com.rendato.spectrum.app.swing.config.FontPreference;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.DefaultPreferenceManager;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.TopoResources;
import com.tomsawyer.graphicaldrawing.awt.TSEFont;

import java.util.Locale;

/**
 * static access to the topology user preference values
 */

public class TopoPref
{

    //
    // application tag under which the preferences are stored
    //
    public static final String SAM_APP_TAG = "sam".toLowerCase(Locale.ENGLISH);

    //
    // list of supported per-view-type preferences
    //
    public enum Item {
        /**
         * getTag builds the stored preference key from these constant names. Renaming a constant
         * leaves values saved under the old name unreachable.
         */
        show_lists,
        divloc,
        chart_complexity,
        model_complexity,
        show_overview,
        chart_tool,
        layout_style,
        layout_mode,
        grid_style,
        grid_size,
        dnd_subitems,
        pg_automaint_on,
        pg_automaint_aggregate,
        layout_edge_bends,
        lofi_decal,
        conf_edge_replace,
        conf_layout_saved,
        conf_service_saved,
        conf_validation_ok,
        conf_policy_del,
        conf_rel_establ,
        conf_sig_set,
        qry_del_root,
        qry_del_objs,
        qry_del_collapsed,
        qry_del_pnodes,
        qry_del_bg_image,
        qry_group_del_assoc,
        qry_policy_clear,
        qry_dnd_undo,
        qry_dnd_undo_thresh,
        qry_change_gran,
        qry_automaint_switch,
        conf_disc_rules_saved,
        query_disc_rule_delete,
        query_disc_rule_topo_warn,
        query_disc_rule_warn_save,
        query_filter_init,
        explorer_service_dnd_qry,
    };

    /**
     * getEnumPref and setEnumPref store the ordinal, not the name. Reordering or inserting
     * constants therefore changes the meaning of values already saved.
     */
    private enum ChartComplexEnum {
    BASIC,
    ADVANCED,
    ADV_LBLS
    };

    private enum ModelComplexEnum {
    ADVANCED,
    ADV_LBLS
    };


    /**
     * These strings are both the stored action values and parts of resource keys. Changing one
     * breaks saved preferences and label lookup together.
     */
    private static String[] chart_complex_actions = {
        "action.cplx.lo",
        "action.cplx.hi",
        "action.cplx.lb"
        };

    private static String[] model_complex_actions = {
        "action.cplx.hi",
        "action.cplx.lb",
        "action.cplx.ts"
        };


    private static String[] layout_mode_actions =  {
            "action.layout.mode.auto",
            "action.layout.mode.incr",
            "action.layout.mode.manu"
            };

    private static String[] layout_style_actions =  {
        "action.layout.circ",
        "action.layout.grid",
        "action.layout.hier",
        "action.layout.orth",
        "action.layout.symm"
        };

    private static String[] grid_style_actions =  {
        "action.grid.type.line",
        "action.grid.type.point",
        "action.grid.type.inv",
        "action.grid.type.none"
        };

    private static String[] grid_size_actions =  {
        "action.grid.size.5",
        "action.grid.size.10",
        "action.grid.size.15",
        "action.grid.size.20"
        };


    //
    // map between the list of all available preferences and
    // any associated type or list information
    //
    private static PrefInfo[] s_prefInfo = {
        new PrefInfo(Item.show_lists,           true,null, null),
        new PrefInfo(Item.layout_edge_bends,    true,null, null),
        new PrefInfo(Item.divloc,               true,null, null),
        new PrefInfo(Item.chart_complexity,     true,ChartComplexEnum.class, chart_complex_actions),
        new PrefInfo(Item.model_complexity,     true,ModelComplexEnum.class, model_complex_actions),
        new PrefInfo(Item.show_overview,        true,null, null),
        new PrefInfo(Item.chart_tool,           true,ChartComplexEnum.class, null),
        new PrefInfo(Item.layout_style,         true,null, layout_style_actions),
        new PrefInfo(Item.layout_mode,          true,null, layout_mode_actions),
        new PrefInfo(Item.grid_style,           true,null, grid_style_actions),
        new PrefInfo(Item.grid_size,            true,null, grid_size_actions),
    };

    /**
     * These are indexes into s_stateSuffix: 5 selects "_mdlr" and 6 selects "_topo". They must
     * stay in step with that array's order.
     */
    public static final int STATE_MODELER      = 5;
    public static final int STATE_TOPO         = 6;

    // For modeler and topo hybrid...
    private static final String[] s_stateSuffix = {
            "_v",
            "_a",
            "_e",
            "_m",
            "_t",
            "_mdlr",
            "_topo",
            };

    //=========================================================================
    // static vars
    //=========================================================================
    private static PreferenceManager s_pm;

    static {
        try {
            // The manager is looked up per application tag, so every key here lives under "sam".
            s_pm = (PreferenceManager) ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", new DefaultApplicationContext(SAM_APP_TAG));
        } catch (Throwable e) {
            // not what would normally expect - this is a safety to stop UI from exploding at startup
            ErrorLog.logExceptionWithStack(e);
            // This fallback keeps s_pm non-null after a failed lookup, so the static getters do
            // not throw at class load.
            s_pm = new DefaultPreferenceManager(null, "DummyManager");
        }
    }

    //
    // boolean - are preferences enabled?
    //
    static boolean isAvailable()
    {
        // After the fallback this is false only if the context factory itself returned null.
        return (null != s_pm);
    }

    //
    // tag the given preference value appropriately
    //
    private static String  getTag(Item item, int state)
    {
        // A negative state means no suffix. Otherwise state indexes s_stateSuffix and must be 0 to
        // 6, or the array access throws. For example, grid_size with STATE_TOPO gives
        // "grid_size_topo".
        return (state < 0) ? item.toString()
               : (item.toString() + s_stateSuffix[state]);
    }

    // strip our blade/top-level suffix
    private static String stripStateSuffix(String prefNameWithSuffix)
    {

        // Only the first suffix that matches, in array order, is removed, and only once. A name
        // without a suffix that happens to end in one of these strings is cut as well.
        for( String suffix : s_stateSuffix )
        if( prefNameWithSuffix.endsWith(suffix) )
        {
            return prefNameWithSuffix.substring(0, prefNameWithSuffix.length() - suffix.length());
        }

        return prefNameWithSuffix;
    }


    // return the enumeration class for the prefix / display names
    public static Class<?> getEnumClass(String prefName)
    {
        for( PrefInfo prefInfo : s_prefInfo )
        {
        // The comparison uses the unsuffixed item name, so callers must strip the state suffix
        // first. Items not listed here return null.
        if( prefInfo.item.name().equals(prefName) )
            {
            return prefInfo.enumClass;
            }
        }
        return null;
    }

    // return the action names for the given preference item
    public static String[] getActionList(String prefName)
    {
        for( PrefInfo prefInfo : s_prefInfo )
        {
        if( prefInfo.item.name().equals(prefName) )
            {
            return prefInfo.actionArray;
            }
        }
        return null;
    }

    // return a list of enum choices in display-name form
    public static String[] getEnumLabels(String prefNameWithSuffix)
    {
        String prefName = stripStateSuffix(prefNameWithSuffix);

        String[] arrLabels = null;
        Class<?> eClass = getEnumClass(prefName);

        // Only chart_complexity, model_complexity and chart_tool have an enum class in s_prefInfo.
        // getEnumClass returns null for every other name.
        if( null != eClass && eClass.isEnum() )
        {
        try
        {
            Enum<?>[] enumVals = (Enum<?>[])eClass.getEnumConstants();
            arrLabels = new String[enumVals.length];

            for (int i = 0; i < enumVals.length; i++) {
            // Resource key example: "chart_complexity.enum.BASIC.label". The name must have its
            // suffix stripped first, or no key would match.
            arrLabels[i] = TopoResources.getStr(prefName + ".enum." +  enumVals[i].name() + ".label");
            }

        }
        catch( Exception ex )
        {
            ErrorLog.log(ex.toString());
        }
        }

        return arrLabels;

    }

    // return a list of command action names (based on resource strings), and with select index set...
    public static String[] getActionNamesAndSelection(String prefNameWithSuffix, String currPref, MutableInt selectedIndex)
    {
        String prefName = stripStateSuffix(prefNameWithSuffix);

        String[] actions = getActionList(prefName);
        String[] arrLabels = null;

        // Names that have no action array give null rather than an empty array.
        if( null != actions )
        {
            arrLabels = new String[actions.length];

            for (int i = 0; i < actions.length; i++)
            {
                // Example key: "sam.grid_size.action.grid.size.10.label".
                arrLabels[i] = ResourceManager.getString( SAM_APP_TAG + "." + prefName  + "." + actions[i] + ".label" );

                // selectedIndex is left untouched when currPref matches no action. The action list
                // does not depend on the state suffix, so every state shares it.
                if( null != selectedIndex && actions[i].equals(currPref) )
                {
                    selectedIndex.setValue(i);
                }

            }
        }

        return arrLabels;

    }

    // return the action command string for the given index
    public static String getActionByIndex(String prefNameWithSuffix, int iSelIndex)
    {
        String prefName = stripStateSuffix(prefNameWithSuffix);
        String[] actions = getActionList(prefName);
        // iSelIndex must be within the action array, and the name must have one. Otherwise this
        // throws.
        return actions[iSelIndex];
    }

    //
    // boolean - a basic, lower capability, preference type?
    //
    static boolean isNotLastType(Item item) {


    // Items missing from s_prefInfo fall through to true and use the plain typed getters and
    // setters. Listed items return the inverse of their lastType flag.
    for( PrefInfo prefInfo : s_prefInfo )
    {
        if( prefInfo.item == item ) {
        return (!prefInfo.lastType);
        }
    }

        return true;
    }

    //
    // isLockedOrSame - is this preference locked?
    //
    public static boolean isLockedOrSame(Item item, int state)
    {
        boolean bLocked = false;

        // do we only support the last used preference style?
        if( isNotLastType(item) )
        {
            bLocked = s_pm.isLocked(SAM_APP_TAG, getTag(item, state) );
        }
        else
        {
            // For last-used preferences, locking is read from the stored object's use-last flag.
            // If nothing is stored the item counts as unlocked.
            PrefLast prefLast = (PrefLast)s_pm.getValue(SAM_APP_TAG, getTag(item, state), null);
            if( null != prefLast )
            {
                bLocked = !(prefLast.getUseLast());
            }
        }

        return bLocked;
    }

    //
    // getBooleanPref - access a user-settable boolean preference
    //
    public static boolean getBooleanPref(Item item, int state, boolean defaultValue)
    {
        boolean boolVal = false;

        // do we only support the last used preference style?
        if( isNotLastType(item) )
        {
            boolVal = s_pm.getBoolean(SAM_APP_TAG, getTag(item, state), defaultValue);
        }
        else
        {
            PrefLastBoolean dflt = new PrefLastBoolean(true,defaultValue);

            // The default is wrapped with use-last set to true, so an absent value returns
            // defaultValue. A stored object of another class fails the cast.
            PrefLastBoolean pref = (PrefLastBoolean)s_pm.getXmlValueObject(SAM_APP_TAG, getTag(item, state), dflt);

            boolVal = pref.getBoolean();

        }
        return boolVal;
    }

    //
    // setBooleanPref - save the given boolean preference
    //
    public static boolean setBooleanPref(Item item, int state, boolean value )
    {
        // will return true on all error case so won't rattle ui...
        // if user cannot modify
        boolean bRes = true;

        // is this item locked?
        if( !isLockedOrSame(item, state) )
        {
            boolean bPrefModded = false;
            String strPrefTag = getTag(item, state);

            // do we only support the last used preference style?
            if( isNotLastType(item) )
            {
                bPrefModded = s_pm.setBoolean(SAM_APP_TAG, strPrefTag, value);
            }
            else
            {
                PrefLastBoolean intLast = new PrefLastBoolean(true, value);

                bPrefModded = s_pm.setXmlValueObject(SAM_APP_TAG, strPrefTag, intLast);

            }

            // save if modified
            if( bPrefModded ) {
                // The save is keyed to this one tag. Its result becomes the method's return value.
                bRes = s_pm.saveUserPreferencesAsync( SAM_APP_TAG, strPrefTag );
            }
        }

        return bRes;

    }

    //
    // getIntegerPref - access a user-settable integer preference
    //
    public static int getIntegerPref(Item item, int state, int defaultValue)
    {
        int intVal = 0;

        // do we only support the last used preference style?
        if( isNotLastType(item) )
        {
            intVal = s_pm.getInteger(SAM_APP_TAG, getTag(item, state), defaultValue);
        }
        else
        {
            PrefLastInteger dflt = new PrefLastInteger(true, defaultValue);

            PrefLastInteger pref = (PrefLastInteger)s_pm.getXmlValueObject(SAM_APP_TAG, getTag(item, state), dflt);

            // The stored object must be a PrefLastInteger, or the cast throws.
            intVal = pref.getInt();

        }
        return intVal;
    }

    //
    // setIntegerPref - save the given integer preference
    //
    public static boolean setIntegerPref(Item item, int state, int value )
    {
        // will return true on all error case so won't rattle ui...
        // if user cannot modify
        boolean bRes = true;

        // is this item locked?
        if( !isLockedOrSame(item, state) )
        {
            boolean bPrefModded = false;
            String strPrefTag = getTag(item, state);

            // do we only support the last used preference style?
            if( isNotLastType(item) )
            {
                bPrefModded = s_pm.setInteger(SAM_APP_TAG, strPrefTag, value);
            }
            else
            {
                PrefLastInteger intLast = new PrefLastInteger(true, value);

                bPrefModded = s_pm.setXmlValueObject(SAM_APP_TAG, strPrefTag, intLast);

            }

            // save if modified
            if( bPrefModded ) {
                bRes = s_pm.saveUserPreferencesAsync( SAM_APP_TAG, strPrefTag );
            }
        }

        return bRes;

    }

    //
    // getEnumPref - access a user-settable enum preference
    //
    public static int getEnumPref(Item item, int state, int defaultValue)
    {
        int intVal = 0;

        // do we only support the last used preference style?
        // WORK-AROUND - if identified type is a basic enum...
        // will always just pass the integer value from the given enum type
        if( isNotLastType(item) )
        {
            // On this path the enum is kept as a plain integer, its ordinal, under the same tag.
            intVal = s_pm.getInteger(SAM_APP_TAG, getTag(item, state), defaultValue);
        }
        else
        {
            PrefLastEnum dflt = new PrefLastEnum(true, defaultValue);

            PrefLastEnum pref = (PrefLastEnum)s_pm.getXmlValueObject(SAM_APP_TAG, getTag(item, state), dflt);

            // The stored object must be a PrefLastEnum. The ordinal is returned without a range
            // check against any enum class.
            intVal = pref.getOrdinal();

        }
        return intVal;
    }

    //
    // setEnumPref - save the given enum preference
    //
    public static boolean setEnumPref(Item item, int state, int value )
    {
        // will return true on all error case so won't rattle ui...
        // if user cannot modify
        boolean bRes = true;

        // is this item locked?
        if( !isLockedOrSame(item, state) )
        {
            boolean bPrefModded = false;
            String strPrefTag = getTag(item, state);

            // do we only support the last used preference style?
            // WORK-AROUND - if identified type is a basic enum...
            // will always just pass the integer value from the given enum type
            if( isNotLastType(item) )
            {
                bPrefModded = s_pm.setInteger(SAM_APP_TAG, strPrefTag, value);
            }
            else
            {
                PrefLastEnum intLast = new PrefLastEnum(true, value);

                bPrefModded = s_pm.setXmlValueObject(SAM_APP_TAG, strPrefTag, intLast);

            }

            // save if modified
            if( bPrefModded ) {
                bRes = s_pm.saveUserPreferencesAsync( SAM_APP_TAG, strPrefTag );
            }
        }

        return bRes;

    }

    //
    // getActionPref - access a user-settable action preference
    //
    public static String getActionPref(Item item, int state, String defaultValue)
    {
        String actionName = "";

        // do we only support the last used preference style?
        if( isNotLastType(item) )
        {
            actionName = s_pm.getString(SAM_APP_TAG, getTag(item, state), defaultValue);
        }
        else
        {
            PrefLastAction dflt = new PrefLastAction(true, defaultValue);

            PrefLastAction pref = (PrefLastAction)s_pm.getXmlValueObject(SAM_APP_TAG, getTag(item, state), dflt);

            actionName = pref.getActionName();

        }
        return actionName;
    }

    //
    // setActionPref - save the given action preference
    //
    public static boolean setActionPref(Item item, int state, String value )
    {
        // will return true on all error case so won't rattle ui...
        // if user cannot modify
        boolean bRes = true;

        // is this item locked?
        if( !isLockedOrSame(item, state) )
        {
            boolean bPrefModded = false;
            String strPrefTag = getTag(item, state);

            // do we only support the last used preference style?
            if( isNotLastType(item) )
            {
                bPrefModded = s_pm.setString(SAM_APP_TAG, strPrefTag, value);
            }
            else
            {
                PrefLastAction actionLast = new PrefLastAction(true, value);

                bPrefModded = s_pm.setXmlValueObject(SAM_APP_TAG, strPrefTag, actionLast);

            }

            // save if modified
            if( bPrefModded ) {
                bRes = s_pm.saveUserPreferencesAsync( SAM_APP_TAG, strPrefTag );
            }
        }

        return bRes;

    }


    //
    // getOptionPaneResponsePref - access a saved option pane response preference
    //
    public static OptionPaneResponse getOptionPaneResponsePref(Item item, int state, int defaultResponse)
    {
        // The default carries only the response code. There is no lock or last-used handling on
        // read.
        OptionPaneResponse oprDefault =  new OptionPaneResponse();
        oprDefault.setResp(defaultResponse);

        return (OptionPaneResponse)
            s_pm.getXmlValueObject(SAM_APP_TAG, getTag(item, state), oprDefault);
    }

    //
    // setOptionPaneResponsePref - save an option pane response preference
    //
    public static boolean setOptionPaneResponsePref(Item item, int state, OptionPaneResponse opr )
    {

        // will return true on all error case so won't rattle ui...
        // if user cannot modify
        boolean bRes = true;

        // is this item locked?
        if( !isLockedOrSame(item, state) )
        {
            String strPrefTag = getTag(item, state);

            // save if modified
            if( s_pm.setXmlValueObject(SAM_APP_TAG, strPrefTag, opr) ) {
                bRes = s_pm.saveUserPreferencesAsync( SAM_APP_TAG, strPrefTag );
            }
        }

        return bRes;

    }


    public enum EFont {
    font_node_label,
    font_edge_label,
    font_impact_label,

    }

    public static TSEFont getFont( EFont eFont )
    {
        // The "_topo" suffix matches s_stateSuffix[STATE_TOPO] but is added directly, so font keys
        // are always topology-scoped.
        FontPreference pref = (FontPreference)s_pm.getXmlValueObject(SAM_APP_TAG, eFont.name()+ "_topo", null);
        // A missing font preference falls back to a fixed 10-point plain font.
        return (null == pref) ? new TSEFont("Tahoma-plain-10") : new TSEFont(pref.getFont());
    }



    //
    // no public constructor - access via static methods only
    //
    private TopoPref() {

    }

}
