/*
 * Registry of topology actions keyed by command string, which also collects radio-style action
 * controls into RadioGroups by group name. addAction() stores the action and, when its control is
 * a radio, attaches the control to a group created on the first use of that name. clear() disposes
 * every action, clears every radio group and then drops the group map, so no radio work can follow
 * it.
 */
package com.ca.sam.client.topology.action;

import java.util.Enumeration;
import java.util.Hashtable;

public class ActionControlModel extends Hashtable<String, TopoAction>
{
//------------------------------------------------------------------------
// Class Constants
//------------------------------------------------------------------------

    static final long serialVersionUID = 1;

//------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------

    Hashtable<String, RadioGroup> m_grpMap = new Hashtable<>();

//------------------------------------------------------------------------
// clear(): public void
//------------------------------------------------------------------------

    @Override
    public void clear()
    {
        Enumeration<TopoAction> eActions = elements();
        while( eActions.hasMoreElements() )
            eActions.nextElement().dispose();

        super.clear();

        Enumeration<RadioGroup> eGroups = m_grpMap.elements();
        while( eGroups.hasMoreElements() )
        {
            RadioGroup grp = eGroups.nextElement();
            grp.clear();
        }
        // With the map set to null, a later getRadioGroup() or the adding of a radio action throws
        // NullPointerException.
        m_grpMap = null;
    }

//------------------------------------------------------------------------
// addAction( ): public void
//------------------------------------------------------------------------

    public void addAction( TopoAction action )
    {
        // An action whose command is already present replaces the earlier entry; Hashtable rejects
        // a null command with NullPointerException.
        put( action.getCommand(), action );

        ActionControl ac = action.getActionControl();
        if( null != ac )
        {
            if( ac.isRadio() )
            {
                String radioGroupName = ac.getRadioGroupName();
                RadioGroup rg = m_grpMap.get( radioGroupName );
                if( null == rg )
                {
                    rg = new RadioGroup( radioGroupName );
                    m_grpMap.put( radioGroupName, rg );
                }
                // The control is told its group before it joins it; the group map holds one
                // RadioGroup per name.
                ac.setRadioGroup( rg );
                rg.add( ac );
            }
        }
    }

//------------------------------------------------------------------------
// getRadioGroup(): public RadioGroup
//------------------------------------------------------------------------

    public RadioGroup getRadioGroup( String groupName )
    {
        return m_grpMap.get( groupName );
    }
}
