package com.ca.sam.client.topology.action;

import javax.swing.Icon;

/**
 * One row of the tool table: type, action name, optional TSViewingToolHelper getter name, and
 * icon.
 */
class ToolActionInit
{
    ToolActions.ToolType m_type;
    String m_action;
    String m_getMethodName;   // method to get the proper tool, null if none
    Icon m_icon;
    
    ToolActionInit( ToolActions.ToolType type, String action, String getMethodName, Icon icon )
    {
        m_type = type;
        m_action = action;
        m_getMethodName = getMethodName;
        m_icon = icon;
    }
}
