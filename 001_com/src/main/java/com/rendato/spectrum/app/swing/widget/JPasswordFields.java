package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.global.CsSHACertificate;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

/**
 * Two JPasswordFields for typing in a password and confirming it.
 *
 */
public class JPasswordFields extends JPanel
      implements Disposable, ActionListener {

   /**
    * Unique serial identifier
    */
   private static final long serialVersionUID = 1L;

   /**
    * Subclasses may use these fields directly; dispose sets all three to null.
    */
   protected JPasswordField inputPasswd;
   protected JPasswordField confirmPasswd;
   /**
    * Null unless built with promptForOld.
    */
   protected JPasswordField oldPasswd; // optional
   
   /**
    * Only getText sets this to true, on a match; nothing here resets it except setPasswordsMatch.
    */
   private boolean passwordsMatch = false;

   /**
    * Prefix for resource keys such as NewPassword and NoMatch.
    */
   private static String packageName = JPasswordFields.class.getName() + ".";

   /**
    * Preferred size shared by all password fields.
    */
   private static final int TEXT_WIDTH = 160;
   private static final int TEXT_HEIGHT = 20;

   /**
    * Constructs two JPasswordFields
    * 
    * @param passwdText
    *           Label for the password text
    * @param required
    *           If the fields are required
    */
   public JPasswordFields(String passwdText, boolean required) {
      this(passwdText, required, false);
   }

   /**
    * Constructs three JPasswordFields: 1 optional for the old password, then
    * two for typing in a new password and confirming it
    * 
    * @param passwdText
    *           Label for the password text
    * @param required
    *           If the fields are required
    * @param promptForOld
    *           If we have an "oldPasswd" field
    */
   public JPasswordFields(String passwdText, boolean required,
         boolean promptForOld)   {
      super();

      setBorder(BorderFactory.createEmptyBorder());

      // Columns: label, gap, field
      // Rows: password, gap, confirm password
      // -2.0 is the preferred-size value of TableLayout
      double[][] initialColumnRowLayout = {
            { -2.0, 10, -2.0},
            { -2.0, 10, -2.0}};
      TableLayout layout = new TableLayout(initialColumnRowLayout);

      // do we have an old password field?
      if (promptForOld) {
         // Row 0: old password
         // Row 1: gap
         layout.insertRow(0, -2.0);
         // Both inserts go above the existing rows, giving old, gap, new, gap, confirm; this is
         // why row advances by 2.
         layout.insertRow(1, 10);
      }

      setLayout(layout);

      // A null label falls back to the resource string, which the confirm label below also uses.
      if (passwdText == null) {
         passwdText = ResourceManager.getString(packageName + "NewPassword");
      }

      JLabel inputLabel = new JLabel(passwdText, SwingConstants.RIGHT);
      // Only set when required, and only read under the same condition.
      Font boldFont = null;

      if (required) {
         boldFont = inputLabel.getFont().deriveFont(Font.BOLD);
         inputLabel.setFont(boldFont);
         // Required fields get a bold label ending in "*".
         inputLabel.setText(inputLabel.getText() + "*");
      }

      Dimension textDim = new Dimension(TEXT_WIDTH, TEXT_HEIGHT);

      int row = 0;
      // put in the optional old password field
      if (promptForOld) {
         JLabel oldLabel = new JLabel(
               ResourceManager.getString(packageName + "OldPassword"),
               SwingConstants.RIGHT);

         if (required) {
            oldLabel.setFont(boldFont);
            oldLabel.setText(oldLabel.getText() + "*");
         }

         // Constraint strings are "column,row"; column 1 is the fixed gap.
         add(oldLabel, "0," + row);

         oldPasswd = new JPasswordField();
         oldPasswd.setEchoChar('*');
         oldPasswd.setPreferredSize(textDim);
         oldPasswd.addActionListener(this);
         add(oldPasswd, "2," + row);

         // next row
         row += 2;
      }

      add(inputLabel, "0," + row);

      inputPasswd = new JPasswordField();
      inputPasswd.setEchoChar('*');
      inputPasswd.setPreferredSize(textDim);
      inputPasswd.addActionListener(this);
      add(inputPasswd, "2," + row);

      // next row
      row += 2;
      // Formatted after any default substitution, so passwdText is never null here.
      inputLabel = new JLabel(
            ResourceManager.formatString(packageName + "Confirm",
                  new Object[] { passwdText }),
            SwingConstants.RIGHT);

      if (required) {
         inputLabel.setFont(boldFont);
         inputLabel.setText(inputLabel.getText() + "*");
      }

      add(inputLabel, "0," + row);

      confirmPasswd = new JPasswordField();
      confirmPasswd.setEchoChar('*');
      confirmPasswd.setPreferredSize(textDim);
      confirmPasswd.addActionListener(this);
      add(confirmPasswd, "2," + row);
   }

   /** {@inheritDoc} */
   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      inputPasswd.setEnabled(enabled);
      confirmPasswd.setEnabled(enabled);

      // The old field exists only when prompting for it.
      if (oldPasswd != null) {
         oldPasswd.setEnabled(enabled);
      }
   }

   /**
    * Determine whether the password and the confirm password are valid
    * 
    * @return True if valid, false otherwise
    */
   public boolean verify() {
      boolean result = false;

      char[] passwd = inputPasswd.getPassword();
      char[] passwd2 = confirmPasswd.getPassword();
      char[] passwd3 = null;

      if (oldPasswd != null) {
         passwd3 = oldPasswd.getPassword();
      }

      // Checks run old, new, confirm, then equality; the first failure shows one dialog, focuses
      // that field and leaves the result false.
      if ((passwd3 != null) && (passwd3.length == 0)) {
         showNoPasswordErrorDialog(this);
         oldPasswd.requestFocus();
      } else if (passwd.length == 0) {
         showNoPasswordErrorDialog(this);
         inputPasswd.requestFocus();
      } else if (passwd2.length == 0) {
         showNoPasswordErrorDialog(this);
         confirmPasswd.requestFocus();
      } else if (!Arrays.equals(passwd, passwd2)) {
         showPasswordErrorDialog(this);
         confirmPasswd.requestFocus();
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Get the old password we previously prompted for
    * 
    * @return the old password if we prompted for it, null otherwise
    */
   public String getOldPassword() {
      String passwdStr = null;

      if (oldPasswd != null) {
         char[] passwd = oldPasswd.getPassword();
         passwdStr = new String(passwd);
      }

      return passwdStr;
   }

   /**
    * Get the password that was typed in the confirm password
    * 
    * @return The typed in password
    */
   public String getConfirmPassword() {
      return new String(confirmPasswd.getPassword());
   }

   /**
    * Get the password that was typed in the input new password
    * 
    * @return The typed in password
    */
   public String getNewPassword() {
      return new String(inputPasswd.getPassword());
   }

   /**
    * Get the new password if both fields match.
    * 
    * @return the password, an empty string if either field is empty, or
    *         null if they don't match
    */
   public String getText() {
      String retval = null;

      char[] passwd = inputPasswd.getPassword();
      String passwdStr = new String(passwd);
      char[] passwd2 = confirmPasswd.getPassword();
      String passwd2Str = new String(passwd2);

      // Either field empty gives "", not null; null means both are filled but differ.
      if ((passwdStr == null || passwd2Str == null)
            || ((passwdStr.length() <= 0) || (passwd2Str.length() <= 0))) {
         retval = "";
      } else if (passwdStr.equals(passwd2Str)) {
         retval = passwdStr;
         // Only a match sets the flag; a later mismatch leaves it true.
         passwordsMatch = true;
      }

      return retval;
   }

   /**
    * Get the password that was typed in the JPasswordFields, encrypted.
    * Performs security-sensitive operations.
    * 
    * @return The encrypted, typed in password (or an empty array if the
    *         passwords don't match or an exception occurred during
    *         encryption).
    */
   public byte[] getEncryptedPassword() {
      String password = getText();
      // Have to use ByteArrayOutputStream because want to return
      // a byte array.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      // An empty string is still packed; only a mismatch yields an empty array.
      if (password != null) {
         CsSHACertificate certificate = new CsSHACertificate(
               password.toCharArray());
         try {
            // If packing throws, whatever bytes were written before that are returned.
            certificate.pack_for_database(bos);
         } catch (IOException e) {
            // There shouldn't be an error... So don't print an error
         }
      }

      return bos.toByteArray();
   }

   /** {@inheritDoc} */
   public void dispose() {
      if (inputPasswd != null) {
         // The listener is removed first so the fields no longer call back into this panel.
         inputPasswd.removeActionListener(this);
         Disposer.dispose(inputPasswd);
      }

      // Methods that use these fields without a null check, such as verify and setEnabled, must
      // not be called after dispose.
      inputPasswd = null;

      if (confirmPasswd != null) {
         confirmPasswd.removeActionListener(this);
         Disposer.dispose(confirmPasswd);
      }

      confirmPasswd = null;

      if (oldPasswd != null) {
         oldPasswd.removeActionListener(this);
         Disposer.dispose(oldPasswd);
      }

      oldPasswd = null;

      // dispose all components in this container
      Disposer.defaultDispose(this);
   }

   /**
    * Don't actually allow the password fields to be set to anything else
    * 
    * @param text
    *           ignored
    */
   public void setText(String text) {
      // Don't actually allow the password fields
      // to be set to anything else
   }

   /**
    * Returns the passwordMatches member
    * 
    * @return passwordMatches
    */
   public boolean getPasswordsMatch() {
      return passwordsMatch;
   }

   /**
    * Sets the passwordMatches member
    * 
    * @param passwordsMatch
    *           password flag
    */
   public void setPasswordsMatch(boolean passwordsMatch) {
      this.passwordsMatch = passwordsMatch;
   }

   /**
    * Show an error dialog when two passwords don't match
    * 
    * @param component
    *           the focused component
    */
   public void showPasswordErrorDialog(Component component) {
      WindowUtils.showMessageDialog(component,
            ResourceManager.getString(packageName + "NoMatch"),
            StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Show an error dialog when one or more passwords are empty
    * 
    * @param component
    *           the focused component
    */
   public void showNoPasswordErrorDialog(Component component) {
      WindowUtils.showMessageDialog(component,
            ResourceManager.getString(packageName + "NoPassword"),
            StandardLabels.ERROR, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Set the caret position in the new password field.
    * 
    * @param position
    *           the caret position
    */
   public void setCaretPosition(int position) {
      // Affects only the new password field.
      inputPasswd.setCaretPosition(position);
   }

   /**
    * Add a listener to respond to actions.
    * 
    * @param l
    *           listener
    * @see #removeActionListener
    */
   public void addActionListener(ActionListener l) {
      // Uses the listenerList inherited from JComponent; actionPerformed forwards to these.
      listenerList.add(ActionListener.class, l);
   }

   /**
    * Remove a listener that responds to actions.
    * 
    * @param l
    * @see #addActionListener
    */
   public void removeActionListener(ActionListener l) {
      listenerList.remove(ActionListener.class, l);
   }

   /**
    * Fire an action event in case any of the JPasswordFields get one
    * 
    * @param e
    */
   public void actionPerformed(ActionEvent e) {
      Object[] listeners = listenerList.getListenerList();
      // Re-created with this panel as the source, so listeners see the panel rather than the inner
      // field.
      ActionEvent newEvent = new ActionEvent(this, e.getID(),
            e.getActionCommand(), e.getWhen(), e.getModifiers());

      // The list holds class and listener pairs; walking back from the end notifies the most
      // recently added listener first.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ActionListener.class) {
            ((ActionListener) listeners[i + 1]).actionPerformed(newEvent);
         }
      }
   }

   /**
    * Set the focus on the old password box, or if there is none, then on
    * the new password box
    */
   public void grabFocus() {
      // Focus goes to the topmost field shown.
      if (oldPasswd != null) {
         oldPasswd.grabFocus();
      } else {
         inputPasswd.grabFocus();
      }
   }

   /**
    * Request the focus for the old password box, or if there is none, then
    * for the new password box
    */
   public void requestFocus() {
      if (oldPasswd != null) {
         oldPasswd.requestFocus();
      } else {
         inputPasswd.requestFocus();
      }
   }

   /** {@inheritDoc} */
   public boolean requestFocusInWindow() {
      // Same order as requestFocus.
      if (oldPasswd != null) {
         return oldPasswd.requestFocusInWindow();
      }
      return inputPasswd.requestFocusInWindow();
   }
}
