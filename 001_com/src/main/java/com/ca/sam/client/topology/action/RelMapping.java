/*
 * Holds an action name, an integer mask and an icon, each set once by the constructor.
 */
package com.ca.sam.client.topology.action;

import javax.swing.Icon;

class RelMapping
{
   String   action;
   int      mask;
   Icon     icon;
   
   public RelMapping(String action, int mask, Icon icon)
   {
      this.action = action;
      this.mask = mask;
      this.icon = icon;
   }
}
