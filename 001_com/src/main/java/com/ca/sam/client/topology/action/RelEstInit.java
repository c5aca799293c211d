package com.ca.sam.client.topology.action;

import javax.swing.Icon;

/**
 * Struct used to hold initialization for each dependency type.
 */
class RelEstInit
{
   /**
    * Fields are package-visible and set only by the constructor.
    */
   int         type;
   String      action;
   Icon        icon;
   
   RelEstInit(int type, String action, Icon icon)
   {
      this.type = type;
      this.action = action;
      this.icon = icon;
   }
}
