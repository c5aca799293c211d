/*
 * Checks JIPTextField input, accepting text the field itself reports as valid, or an empty field
 * when empty input is allowed. A failed check shows an error dialog titled with the field title,
 * while the verifying flag makes any nested verify call during that dialog return true.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class IPAddressInputVerifier extends TrimmableInputVerifier 
{
   protected String fieldTitle;
   protected boolean allowEmptyString = true;
   protected boolean verifying = false;
   
   public IPAddressInputVerifier() 
   {
      this(null, true);
   }
      
   public IPAddressInputVerifier(
      String  field_title, 
      final boolean allow_empty_string) 
   {
      // A null or empty title is replaced by the resource text under this class's "input" key.
      if (field_title == null || field_title.equals("")) 
      {
         field_title = ResourceManager.getString(
            IPAddressInputVerifier.class, "input", null);
      }
      this.fieldTitle = field_title;
      this.allowEmptyString = allow_empty_string;
   }

   public void setAllowEmptyString(final boolean b) 
   {
      allowEmptyString = b;
   }
      
   /**
    * The runtime class, so a subclass looks up its own "invalid" message.
    */
   protected Class getErrorClass() 
   {
      return this.getClass();
   }

   /**
    * Always yields, so focus can leave the field; verify only runs when called directly.
    */
   public boolean shouldYieldFocus(final JComponent input) 
   {
      return true;
   }
   
   public boolean verify(final JComponent input) 
   {
      // True while the error dialog is open, so a verify triggered by focus changes around the
      // dialog neither fails nor shows a second dialog.
      if(this.verifying == true)
         return true;
      boolean result = false;
      if (input instanceof JIPTextField) 
      {
         JIPTextField ip_field = (JIPTextField)input;
         final boolean valid = ip_field.isInputValid();
         final boolean empty = ip_field.isEmpty();
         // && binds tighter: this reads valid || (allowEmptyString && empty).
         if (valid || allowEmptyString && empty) 
            result = true;
         if (!result) 
         {
            this.verifying = true;
            final String errMsg = ResourceManager.formatString(
               getErrorClass(), "invalid", null, null);
            WindowUtils.showMessageDialog(
               ip_field, 
               errMsg,
               ResourceManager.formatString(
                  IPAddressInputVerifier.class, 
                  "title", 
                  new Object[] { this.fieldTitle }, 
                  null), 
               JOptionPane.ERROR_MESSAGE);
            this.verifying = false;
         }
      }
      // Input that is not a JIPTextField returns false without showing a message.
      return result;
   }
   
}
