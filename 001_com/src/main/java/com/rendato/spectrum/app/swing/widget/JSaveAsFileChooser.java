package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Extension of the standard JFileChooser that has a "Save As" button group 
 * as an accessory to the JFileChooser.  For example, if the Save As button 
 * group has a list containing .cat, .csv, and .html, these file files "types" 
 * are added to the JFileChooser when it is opened.
 *
 */
public class JSaveAsFileChooser extends JFileChooser implements ActionListener {

   private static final long serialVersionUID = 1L;
   
   //retry count controls how many times we attempt to create a file chooser 
   //before giving up.
   private static  int SUPER_RETRY_COUNT = 5;
   
   //button group used to contain Save As buttons.  
   private ButtonGroup typeGroup = new ButtonGroup();
   //A "save" is considered a save to disk or it could be a "print" -
   //in which case, the file to disk will later be run through another
   //conversion process later.  If this flag is true, a "Over Write"
   //or a "Exists, do you wish to replace" message appears.
   private boolean saveOption;
   //GUI Panel containing the Save As items.  Created with the first
   //"Save As" item.
   private JPanel chooserPanel = null;
   //label in the panel displaying the selected save as type.
   private String saveAsTypeTitle;
   //the confirm message
   private String confirm;
   //extension appended when the entered file name has none
   private String defaultExtension = null;
   //contains the current selected save as type
   private int currentSaveType;
   //contains the current selected save as extension
   private String currentSaveExtension;
   //Flag siginifies the first time a Save As Button is created
   private boolean first;
   
   
   /*
    * Factory method; returns null if the chooser cannot be created.
    */
   public static JSaveAsFileChooser createChooser() {
      return createChooser(null);   
   }
   
   /*
    * Factory method; returns null if the chooser cannot be created.
    */
   public static JSaveAsFileChooser createChooser(String path) {
      return createChooser(path, true);
   }
   
   /*
    * Factory method; returns null if the chooser cannot be created.
    */   
   public static JSaveAsFileChooser createChooser(boolean saveOption) {
      return createChooser(null, saveOption);   
   }
   
   /*
    * Factory method; returns null if the chooser cannot be created.
    */   
   public static JSaveAsFileChooser createChooser(String path, boolean saveOption) {
      //incept the field, return null if fails.
      JSaveAsFileChooser chooser = null;
      // Construction is tried up to SUPER_RETRY_COUNT (5) times and is retried only on
      // NullPointerException. If every attempt fails, null is returned.
      int count = 1;
      //retry before failing.
      while(count <= SUPER_RETRY_COUNT && chooser == null){
         try {
            chooser = new JSaveAsFileChooser(path, saveOption);
         } catch (NullPointerException e) {
            ++count;
            // count starts at 1, so only the fifth failure prints its stack trace; earlier
            // failures are silent.
            if( count > SUPER_RETRY_COUNT ) {
               e.printStackTrace();
            }
         }
      }
      return chooser;
   }
   
   /*
    * Constructor - private
    */
   private JSaveAsFileChooser( String path, boolean saveOption )  {  
      //creates a new JFileChooser pointing at the given path, or the
      //default directory if the path is null.
      super(path);
      // The accessory title label shows this text with ": " appended.
      this.saveAsTypeTitle = ResourceManager.getString(JSaveAsFileChooser.class, "saveAsType") + ": ";
      this.confirm = ResourceManager.getString(JSaveAsFileChooser.class, "confirm");
      this.defaultExtension = null;
      // No type is current (-1, empty extension) until the first Save As type is added.
      this.currentSaveType = -1;
      this.currentSaveExtension = "";
      this.first = true;
      this.saveOption = saveOption;
    }
   
   /**
     * Adds a Save As button to the Save As button group.  The first button
     * added is selected and becomes the current save type.
     */
   public void addSaveAsType(String descr, String ext, int tag){
      addSaveAsType(new SaveType(descr, ext, tag));
   }
   
   public void addSaveAsType (SaveType type) {   
      JSaveAsRadioButton rButton = new JSaveAsRadioButton( type );   
      rButton.addActionListener(this);   
      // Only the first button added starts selected, so the initial current type matches the
      // selected radio button.
      if (first) {
         rButton.setSelected(true);
         this.currentSaveType = type.tag;
         this.currentSaveExtension = type.ext;
         this.first = false;
      }
      typeGroup.add(rButton);
      // The panel is built and set as the accessory once, on the first type. The title label
      // therefore sits above every button.
      if (chooserPanel == null) {
         chooserPanel = new JPanel();
         chooserPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
         chooserPanel.setLayout(new BoxLayout(chooserPanel, BoxLayout.Y_AXIS));
         //title label above the Save As buttons
         chooserPanel.add(new JLabel(saveAsTypeTitle));
         setAccessory(chooserPanel);
      }
      chooserPanel.add(rButton);
   }
      
   /**
    * Save As Type could be a file like Comma Seperated Values (".csv") or Cat 
    * File (".cat").
    */
   public static class  SaveType {
      public String descr = null;
      public String ext = null;
      public int tag = -1;  //stored tag to prevent need for string comparisons.

      public SaveType(String descr, String ext, int tag) {
         this.descr = descr;
         this.ext = ext;
         this.tag = tag;
      }
   }
   
   /**
    * This class implements a Swing RadioButton, as an accessory PopUp list 
    * in the setup of the file chooser.  
    */ 
   private class JSaveAsRadioButton extends JRadioButton {
      private static final long serialVersionUID = 1L;
      
      SaveType type = null;
      
      public JSaveAsRadioButton( SaveType type ){
         //button label is the save type description.
         super (type.descr);
         this.type = type;
      }
      
      public SaveType getSaveType(){
         return type;
      }
   }
   
   
   /**
     * Method sets the Save As type by interrogating the RadioButton 
     * based on event.
     */   
   public void actionPerformed(ActionEvent  evt) {
      // This listener is registered only on JSaveAsRadioButtons by addSaveAsType, so the source
      // cast holds for those events.
      JSaveAsRadioButton rb = (JSaveAsRadioButton)evt.getSource();
      SaveType saveType = rb.getSaveType();
      FileChooserUI ui = getUI();
         // The typed name is rewritten only with a BasicFileChooserUI. With other UIs only the
         // current type changes.
         if (ui instanceof BasicFileChooserUI) {
             BasicFileChooserUI bui = (BasicFileChooserUI) ui;
             String name = bui.getFileName();
             String ext = saveType.ext;
             if ((name != null) && (ext != null)) {
               // Everything from the last dot onward is replaced. For example, "report.old.csv"
               // with ext ".html" becomes "report.old.html", and "report" becomes "report.html".
               // ext is appended as is, so it must carry its own dot.
               if (name.indexOf(".") > -1) {
                  int length = name.length() - 1;
                  name = name.substring(0, name.lastIndexOf(".", length));
               }
               name += ext;
               bui.setFileName(name);
             }
         }
         // The current type follows the clicked button even when the file name was not rewritten.
         currentSaveType = saveType.tag;
         currentSaveExtension = saveType.ext;
   }
   
   /**
    * Returns the value of the default extension.
    * 
    * @return String
    */
   public String getDefaultExtension() {
       return defaultExtension;
   }
   
   /**
    * Sets the default extension.  If no extension was selected, the  
    * default file extension that will take on.
    * 
    * @param defExt
    * 
    */
   public void setDefaultExtension(String defExt) {
      defaultExtension = defExt;
   }   
   
   /*
    * returns the extension for a file.
    */
   public static String getExtension (File f) {
      return getExtension(f.getName());
   }
   
   public static String getExtension(String name) {
      String extension = null;
      if (name.indexOf(".")>-1) {
         int length = name.length() - 1;
         // The result includes the dot: "data.csv" gives ".csv" and "archive.tar.gz" gives ".gz".
         // A name with no dot gives null.
         extension = name.substring(name.lastIndexOf(".", length));
      }
      return extension;
   }

   /**
    * Appends the default extension if the entered file name has none and,
    * for saves, asks for confirmation before replacing an existing file.
    * The JFileChooser Dialog is closed only if the selection is approved.
    */
   public void approveSelection() {
      //initialize flag that indicates if the JFileChooser will be closed.
      boolean approved = true;
      File saveFile = this.getSelectedFile();
      // Only the file name is examined, so dots in directory names do not count as an extension.
      String extension = getExtension(saveFile);
      if (extension == null ) {
         if (defaultExtension != null ) {
            // A dot is inserted here, so the default extension is given without one: "report" plus
            // "csv" gives "report.csv".
            saveFile = new File(saveFile.getPath()+"."+defaultExtension);
            this.setSelectedFile(saveFile);
         }
      }
      // Existence is checked after the default extension is applied, so the prompt refers to the
      // name actually saved. It only appears when saveOption is true.
      if ( saveFile.exists() && saveOption) {
         Object[] objs = {saveFile.getName()};
         String question = ResourceManager.formatString(
            JSaveAsFileChooser.class, "fileExists", objs, null);
         // Only an explicit Yes approves; any other answer keeps the chooser open.
         approved = (confirmDialog(question) == JOptionPane.YES_OPTION);  
      }
      
      if ( approved ) {
         super.approveSelection();   
      }
   }
   
   /*
    * shows a yes/no confirmation dialog and returns the chosen option.
    */
   private int confirmDialog(String question) {  
      return WindowUtils.showConfirmDialog(this, question, 
            this.confirm, JOptionPane.YES_NO_OPTION, 
            JOptionPane.QUESTION_MESSAGE);
   }
   
   /**
    * returns the current selected Save Type
    * @return int
    */
   public int getSaveType(){
      return this.currentSaveType;
   }

   /**
    * Returns the current selected file extension.
    * 
    * @return String
    */
   public String getSaveExtension() {
      return this.currentSaveExtension;
   }
}
