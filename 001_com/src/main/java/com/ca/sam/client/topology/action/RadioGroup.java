/*
 * Holds ActionControls in which, for a given integer state, selecting one member unselects every
 * other member, like a radio button group. clear also detaches every member from the group.
 */
package com.ca.sam.client.topology.action;

import java.util.ArrayList;

public class RadioGroup extends ArrayList<ActionControl>
{
   static final long serialVersionUID = 1L;
   
   String   m_strGroupName;
   
   public RadioGroup(String strGroupName)
   {
      super();
      m_strGroupName = strGroupName;
   }
   
   
   /**
    * Resets each member's radio group to null before emptying the list, because afterwards the
    * members can no longer be reached from here.
    */
   public void clear()
   {
      for (ActionControl ac : this)
         ac.setRadioGroup(null);
      
      super.clear();
   }
   
   
   public void unselectAll(int iState)
   {
      for (ActionControl ac : this)
         ac.setNotSelected(iState);
   }


   /**
    * Only unselects the other members. Unlike the other overloads, it never calls setSelected on
    * acSelected.
    */
   public void select(ActionControl acSelected, int iState)
   {
      for (ActionControl ac : this)
      {
         if (ac != acSelected)
            ac.setNotSelected(iState);
      }
   }


   /**
    * Matches members by identity with the action's control. If none matches, every member ends
    * unselected.
    */
   public void select(TopoAction action, int iState)
   {
      for (ActionControl ac : this)
      {
         if (ac != action.getActionControl())
            ac.setNotSelected(iState);
         else
            ac.setSelected(iState, true);
      }
   }


   /**
    * Matches by name, so every member with that name is selected. A member whose name is null
    * throws.
    */
   public void select(String actionName, int iState)
   {
      for (ActionControl ac : this)
      {
         if (false == ac.getActionName().equals(actionName))
            ac.setNotSelected(iState);
         else
            ac.setSelected(iState, true);
      }
   }


   /**
    * Returns the first selected member in list order, or null when no member is selected.
    */
   public ActionControl getSelected(int iState)
   {
      for (ActionControl ac : this)
      {
         if (ac.isSelected(iState))
            return ac;
      }
      
      return null;
   }
}
