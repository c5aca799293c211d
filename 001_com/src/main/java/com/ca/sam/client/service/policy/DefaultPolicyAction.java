/*
 * Menu and context-menu action that opens a DefaultPolicyDialog over the window holding the
 * clicked component. Its putValue override makes the name shown in menus end in an ellipsis. It
 * keeps no context: setContext ignores its argument, clone builds a fresh instance, and it reports
 * no attributes and no support for multiple contexts.
 */
package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.menu.ContextMenuAction;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;

/*
 * An action that pops up the DefaultPolicyDialog
*/
public class DefaultPolicyAction extends AbstractAction implements CustomizableMenuAction, ContextMenuAction
{
   private static final long serialVersionUID = 1L;

   public DefaultPolicyAction()
   {
      this.putValue(NAME,ResourceManager.getString(this.getClass(),"Title"));
      this.putValue(LONG_DESCRIPTION,ResourceManager.getString(this.getClass(),"TitleTT"));

   }
   
   @Override
   public void putValue( String key,
                         Object newValue)
   {
      // Only the two name keys are changed, for example "Policies" becomes "Policies...", while a
      // value already ending in "..." is stored as is.
      if ("MenuName".equals(key) || NAME.equals(key))
      {
         String name = (String) newValue;
         if (!name.endsWith("..."))
         {
            newValue = name + "...";
         }
      }
      super.putValue(key,newValue);
   }

   @Override
   public void actionPerformed( ActionEvent e)
   {
      // The event source is cast to Component to find the window that becomes the dialog's parent.
      Component parent = WindowUtils.windowForComponent((Component)e.getSource());
      try
      {
         new DefaultPolicyDialog(parent);
      }
      catch (Exception e1)
      {
         // Any exception from building the dialog is logged with its stack and not thrown back
         // into the event handler.
         ErrorLog.logExceptionWithStack(e1);
      }
   }

   @Override
   public void setContext(RenderContext context)
   {
   }

   @Override
   public Object clone()
   {
      // The clone re-reads its name and description from resources, so values set later on this
      // instance are not carried over.
      return new DefaultPolicyAction();
   }

   @Override
   public List<Integer> getAttrList()
   {
      return Collections.emptyList();
   }

   @Override
   public boolean supportsMultipleContexts()
   {
      return false;
   }

}
