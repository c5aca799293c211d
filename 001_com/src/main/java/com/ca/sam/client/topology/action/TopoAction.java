package com.ca.sam.client.topology.action;

import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.tsgraph.DefaultTopoGraph;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.plaf.basic.BasicIconFactory;

/**
 * Parent of all actions for Topology viewer.
 * Sets the action name, icon, hot-key and tool tips from resources
 * and tracks enabled/selected state per graph work mode.
 */
public abstract class TopoAction
    extends AbstractAction
 {
     /**
      * AdjustHint
      */
     private static final long serialVersionUID = 1;

     /**
      * HINT_ABRT returned by doPreAction skips the selection update and doAction, but listeners
      * are still notified with it. HINT_NOOP is the default pre-action result.
      */
     public static enum AdjustHint
     {
         HINT_NOOP,
         HINT_ABRT,
         HINT_NONE
	  };
     /**
      * Used when a constructor is given a null icon.
      */
     private static Icon s_icon = TopoResources.RED_SQUARE;
     /**
      * Compared by identity in init. Passing this exact instance leaves the action with no small
      * icon at all.
      */
     public static Icon s_noIcon = BasicIconFactory.createEmptyFrameIcon();
     protected TopoChart m_chart;
     // !!! Convert to 'id'
    protected String m_strCommand;
    protected ActionControl m_actionControl;
    /**
     * Stays -1 when a tag with embedded values has none to give.
     */
    protected int m_iHotKey = -1;

    /**
     * @param chart owning chart
     * @param strActionAndTag command string/action name and i18n/tool-tip prefix tag
     * @param icon action icon
     */
    public TopoAction(
        TopoChart   chart,
        String      strActionAndTag,
        Icon        icon)
    {
        // One tag serves as both the name tag and the command string.
        this(chart, strActionAndTag, strActionAndTag, icon);
    }

    /**
     * @param chart owning chart
     * @param strNameTag menu/tool name tag
     * @param strActionCmd action command string
     * @param icon action icon
     */
    public TopoAction(
        TopoChart   chart,
        String      strNameTag,
        String      strActionCmd,
        Icon        icon)
    {
        // The raw tag is set as NAME here, and init replaces it with the resolved text. Tip tags
        // are derived from the name tag, e.g. "action.zoom.fit" gives "action.zoom.fit_long" and
        // "action.zoom.fit_short".
        super(strNameTag, icon);
        init(
            chart,
            strNameTag,
            strActionCmd,
            icon,
            strNameTag + "_long",
            strNameTag + "_short",
            true);
    }

    /**
     * @param chart owning chart
     * @param strNameTag menu/tool name tag
     * @param strActionCmd action command string
     * @param icon action icon
     * @param bPrefixTags true - strNameTag and strDescrTag are prefixed,
     *                    else they are direct tags
     */
    public TopoAction(
        TopoChart   chart,
        String      strNameTag,
        String      strActionCmd,
        Icon        icon,
        boolean     bPrefixTags)
    {
        // With bPrefixTags false, the name tag goes to ResourceManager unchanged and the tips are
        // read through ResourceManager.getString.
        super(strNameTag, icon);
        init(
            chart,
            strNameTag,
            strActionCmd,
            icon,
            strNameTag + "_long",
            strNameTag + "_short",
            bPrefixTags);
    }

    /**
     * @param chart owning chart
     * @param strNameTag menu/tool name tag
     * @param strActionCmd action command string
     * @param icon action icon
     * @param strTipLong Long Description tag
     * @param strTipShort Short Description tag
     */
    public TopoAction(
        TopoChart   chart,
        String      strNameTag,
        String      strActionCmd,
        Icon        icon,
        String      strTipLong,
        String      strTipShort)
    {
        super(strNameTag, icon);
        init(
            chart,
            strNameTag,
            strActionCmd,
            icon,
            strTipLong,
            strTipShort,
            true);
    }

    /**
     * Dispose state such that the action can be garbage collected as soon as possible.
     */
    public void dispose()
    {
        // After this, isEnabled and isVisible report true and isSelected reports false without
        // touching the chart. getContext, getGraph and getActionAdapter throw
        // NullPointerException.
        m_chart = null;
        m_actionControl = null;
    }

    /**
     * Override to perform a 'do prior to entering the action'-type work/check.
     * <p>
     * Default implementation returns HINT_NOOP.
     *
     * @param event action event
     * @return hint about what is needed/should be done next
     */
    protected TopoAction.AdjustHint doPreAction(
        ActionEvent event)
    {
        return AdjustHint.HINT_NOOP;
    }

    /**
     * Override to perform a 'do entering the action'-type work/check.
     *
     * @param event action event
     * @return hint about what is needed/should be done next
     */
    public abstract TopoAction.AdjustHint doAction(
        ActionEvent event);

    /**
     * Resolves name, hot key, icon and tooltips. For tags with embedded values the name ignores
     * bPrefixTags, but the tips still follow it.
     */
    private void init(
        TopoChart   chart,
        String      strNameTag,
        String      strActionCmd,
        Icon        icon,
        String      strTipLong,
        String      strTipShort,
        boolean     bPrefixTags)
    {
        m_chart = chart;
        m_strCommand = strActionCmd;
        // Per-mode enabled, visible and selected state lives in this control, created from the
        // command string.
        m_actionControl = new ActionControl(m_strCommand);
        String strWorkTag = null;
        boolean bHasEmbeddedValues = TopoResources.hasEmbeddedValue(strNameTag);
        String strName;
        if (bHasEmbeddedValues)
        {
            strName = stripSortPrefix(TopoResources.getStr(strNameTag));
            putValue(Action.NAME, strName);
            String[] vals = TopoResources.getEmbeddedValues(strNameTag);
            if (null != vals &&
                vals.length > 0)
            {
                // The hot key is the char code of the first character of the first embedded value,
                // e.g. "F" gives 70.
                m_iHotKey = vals[0].charAt(0);
            }
         }
         else
         {
            strWorkTag = bPrefixTags
                ? TopoResources.getKeyWithPrefix(strNameTag)
                : strNameTag;
            strName = stripSortPrefix(ResourceManager.getMenuString(strWorkTag));
            putValue(Action.NAME, strName);
            m_iHotKey = ResourceManager.getHotKey(strWorkTag);
        }
        // A non-null icon other than s_noIcon was already set by the super constructor, so nothing
        // is done for it here.
        if (null == icon)
        {
            putValue(Action.SMALL_ICON, s_icon);
        }
        else if (s_noIcon == icon)
        {
            putValue(Action.SMALL_ICON, null);
        }
        // A null tip tag leaves the description unset.
        if (null != strTipLong)
        {
            String strText =
                bPrefixTags
                ? TopoResources.getStr(strTipLong)
                : ResourceManager.getString(strTipLong);
            // If no match, fall back to short name.
            if (strText.endsWith(strTipLong))
            {
                strText = strName;
            }
            putValue(Action.LONG_DESCRIPTION, strText);
        }
        if (null != strTipShort)
        {
            String strText =
                bPrefixTags
                ? TopoResources.getStr(strTipShort)
                : ResourceManager.getString(strTipShort);
            // If no match, fall back to short name.
            if (strText.endsWith(strTipShort))
            {
                strText = strName;
            }
            putValue(Action.SHORT_DESCRIPTION, strText);
        }
    }

    private static final String SORT_PREFIX_SIG = "-->";
    
    /**
     * Drops everything up to and including the first "-->", e.g. "10-->Fit" gives "Fit". Null or
     * unmarked text is returned unchanged.
     */
    private String stripSortPrefix(String str)
    {
        return
            null != str && -1 != str.indexOf(SORT_PREFIX_SIG)
            ? str.substring(str.indexOf(SORT_PREFIX_SIG) + SORT_PREFIX_SIG.length())
            : str;
    }

    /**
     * Returns the unique action control command string
     * used for this action.
     */
    public String getCommand()
    {
        return m_strCommand;
    }

    /**
     * Returns hot-key (keyboard accelerator).
     */
    public int getHotKey()
    {
        return m_iHotKey;
    }

    /**
     * Sets/resets hot-key (keyboard accelerator).
     */
    public void setHotKey(int iHotKey)
    {
        m_iHotKey = iHotKey;
    }
    
    public ActionControl getActionControl()
    {
        return m_actionControl;
    }

    /**
     * Returns the action context stored in the chart.
     */
    public ActionContext getContext()
    {
        // Valid only before dispose.
        return m_chart.getActionContext();
    }

    /**
     * Returns the chart the action will be applied to.
     */
    protected TopoChart getChart()
    {
        return m_chart;
    }

    /**
     * Returns the graph the action will be applied to.
     */
    protected DefaultTopoGraph getGraph()
    {
        return m_chart.getGraph();
    }

    /**
     * Returns action adapter for the graph
     * the action will be applied to.
     */
    protected GraphActionAdapter getActionAdapter()
    {
        return m_chart.getActionAdapter();
    }

    /**
     * Returns a nice string representation of the action.
     * @return the action command
     */
    public String toString()
    {
        return getCommand();
    }

    /**
     * Processes the action by sub-classes.
     * @param event action event
     */
    public void actionPerformed(
        ActionEvent     event)
    {
        // Order matters. Selection is flipped before doAction, so doAction sees the new state, and
        // listeners are notified before the context is reset. Both notification and reset also run
        // after HINT_ABRT, but not when an exception is thrown first.
        try
        {
            TopoAction.AdjustHint hint = doPreAction(event);
            if (AdjustHint.HINT_ABRT != hint)
            {
                if (null != m_actionControl)
                {
                    int iState = getGraphMode();
                    // A toggle flips only the current mode's selection. A radio is only ever set,
                    // so clicking it again leaves it selected.
                    if (m_actionControl.isToggle())
                    {
                        m_actionControl.setSelected(
                            iState,
                            !m_actionControl.isSelected(iState));
                    }
                    else if (
                        m_actionControl.isRadio() &&
                        !m_actionControl.isSelected(iState))
                    {
                        m_actionControl.setIsSelected(iState);
                    }
                }
                hint = doAction(event);
            }

            m_chart.getActionAdapter().fireTopoActionChange(
                this,
                hint);

            m_chart.resetActionContext();
        }
        // Log any failure rather than propagating it.
        catch (final Throwable th)
        {
            ErrorLog.log("Failed to perform action: " + getCommand());
            ErrorLog.logException(
                "Problem: ",
                th,
                true);
        }
    }

    /**
     * Returns the result of canTry(), or false if it fails.
     * @return true - enabled, AND in a state where the requested action is 'likely enabled'
     *  ... effectively used for GUI display of enabled state.
     */
    public boolean checkCanTry()
    {
        // Any exception from canTry reads as false.
        boolean bCanTry = false;
        try
        {
            bCanTry = canTry();
        }
        catch (final Throwable th)
        {
        }
        return bCanTry;
    }

    /**
     * Determines if an action can be applied given enablement / 'likely' app state.
     * <p>
     * Default implementation returns isEnabled().
     */
    protected boolean canTry()
    {
        return isEnabled();
    }

    /**
     * Determines if an action can be applied given enablement / actual state constraints.
     * <p>
     * Default implementation returns canTry().
     */
    protected boolean canDo()
    {
        return canTry();
    }

    /**
     * Override to adjust action state post-apply.
     */
    public void adjustState(AdjustHint hint)
    {
        // Copies the control's enabled value for the current mode into the Swing flag.
        // super.setEnabled avoids writing the value back into the control.
        if (null != m_actionControl)
        {
            int iState = getGraphMode();
            boolean bEnabled = null == m_actionControl ? true : m_actionControl.isEnabled(iState);
                super.setEnabled(bEnabled);
        }
    }

    /**
     * Processes the set enabled by sub-classes.
     * @param newValue new enabled state
     */
    public void setEnabled(
        boolean newValue)
    {
        // Records the value only for the current work mode, then fires the Swing property change.
        if (null != m_actionControl)
        {
            int iState = getGraphMode();
            if (newValue)
            {
                m_actionControl.setEnabled(iState);
            }
            else
            {
                m_actionControl.setDisabled(iState);
            }
        }
        super.setEnabled(newValue);
    }

    /**
     * Returns true - if selected/set, else false as per action control map.
     */
    public boolean isSelected()
    {
        // Without a control the action is never selected, but is always visible and enabled.
        return
            null != m_actionControl &&
            m_actionControl.isSelected(getGraphMode());
    }

    /**
     * Returns true - if visible, else false as per action control map.
     */
    public boolean isVisible()
    {
        return
            null == m_actionControl ||
            m_actionControl.isVisible(getGraphMode());
    }

    /**
     * Returns true - if enabled, else false as per action control map.
     */
    public boolean isEnabled()
    {
        return
            null == m_actionControl ||
            m_actionControl.isEnabled(getGraphMode());
    }

    /**
     * Returns true - if part of a mode-tool 'radio button group', else false.
     */
    public boolean isRadio()
    {
        return
            null != m_actionControl &&
            m_actionControl.isRadio();
    }

    /**
     * The control looks state up by this number, so reordering WorkMode changes which state a mode
     * reads. With no graph, VIEW is used.
     */
    private int getGraphMode()
    {
        ActionControl.WorkMode mode = ActionControl.WorkMode.VIEW;
        if (null != getGraph())
        {
            mode = getGraph().getWorkMode();
        }
        return mode.ordinal();
    }
}
