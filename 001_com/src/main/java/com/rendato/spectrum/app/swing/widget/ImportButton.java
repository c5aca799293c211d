/*
 * Puts the text of a user-chosen file into a text component. Pressing the button opens a file
 * chooser, starting in the directory that the static dirSaver holds; readFile reads the chosen
 * file, its text replaces the component's content, and the chooser's directory is stored for next
 * time. Because dirSaver is static, every ImportButton shares one last directory. The filters
 * offered come from the given file types, or else a single filter that accepts every file.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Button that loads the contents of a text file into a text component.
 */
public class ImportButton extends JButton implements ActionListener, Disposable
{
	private static final long serialVersionUID = 1L;
    public static final String EXT = ".txt";
    protected static String TXTDescr = ResourceManager.getString(TextExportButton.class, "TXT", null);
    protected JSaveAsFileChooser chooser = null;
    private JTextComponent textComp;
    /**
     * Shared by all instances and created by the first constructor call; actionPerformed needs it
     * to exist.
     */
    private static SaveAsOpenDirectorySaver dirSaver;
    private static String filterDescr 
       = ResourceManager.getString(ImportButton.class, "textFormat", null);
    private static String dialogTitle 
       = ResourceManager.getString(ImportButton.class, "loadDialogTitle", null);
    
   /**
     * Constructor.
     *
     * @param  text text component that receives the loaded text
     */
    public ImportButton(JTextComponent text)
    {
      this(text, null);
    }
    
    /**
     * Constructor.
     *
     * @param  text      text component that receives the loaded text
     * @param  fileTypes file types offered in the chooser
     */
    public ImportButton(JTextComponent text, List<JSaveAsFileChooser.SaveType> fileTypes)
    {
        super();
        this.textComp = text;
        this.chooser = JSaveAsFileChooser.createChooser(false);
        this.chooser.setDialogTitle(dialogTitle);
        // Drops the chooser's built-in all-files filter, so only the filters added below are
        // offered.
        this.chooser.setAcceptAllFileFilterUsed(false);
        if(fileTypes != null && fileTypes.size() != 0) {
            for(int i = 0; i < fileTypes.size(); i++) {
                JSaveAsFileChooser.SaveType type = fileTypes.get(i);
                  // Each SaveType becomes an ExportFilter for its one extension and description.
                  this.chooser.addChoosableFileFilter(
                     new ExportButton.ExportFilter(new String[]{ type.ext }, type.descr));
            }
        }
        else {
           chooser.addChoosableFileFilter(new DefaultImportFilter());
        }
        this.addActionListener(this);
        this.setText(StandardLabels.OPEN + "...");
        this.setToolTipText(ResourceManager.getString(ImportButton.class, "toolTip"));
        if(dirSaver == null) {
           dirSaver = new SaveAsOpenDirectorySaver();          
        }             
    }

    /**
     * Reads the whole file one character at a time through FileReader, which uses the platform
     * default charset; the reader is closed by try-with-resources. An empty file gives "", while
     * an IOException shows an error dialog on parent and returns null.
     */
    public static String readFile(File file, Component parent) {
        String text = null;
        try {
           StringBuffer buf = new StringBuffer();
           try (BufferedReader br = new BufferedReader(new FileReader(file))) {
           int ch;
           while ((ch = br.read()) > -1) {
              buf.append((char)ch);
           }
           }
           text = buf.toString();
        }
        catch(IOException ioe) {
           WindowUtils.showMessageDialog(parent, 
              ioe,
              StandardLabels.ERROR, 
              JOptionPane.ERROR_MESSAGE);
        }
        return text;
     }
    
   public void actionPerformed(final ActionEvent evt) 
   {      
      File lastDirectory = dirSaver.getCurrentDirectory();
      this.chooser.setCurrentDirectory(lastDirectory);
      final int returnValue 
         = this.chooser.showOpenDialog(JOptionPane.getFrameForComponent(this));
      if (returnValue == JFileChooser.APPROVE_OPTION) 
      {
         File file = chooser.getSelectedFile();
         String text = readFile(file, this);
         // A null from a failed read leaves the component's text unchanged.
         if(text != null) {
            textComp.setText(text);
            // Moves the caret to the start, so the view shows the top of the loaded text.
            textComp.setCaretPosition(0);
         }
         // The directory is stored after any approved choice, even when reading failed.
         dirSaver.setCurrentDirectory(this.chooser.getCurrentDirectory());                                                                                                       
      }            
   }
   
   /**
    * The fallback filter: accept returns true for every file and directory, under the "textFormat"
    * description.
    */
   private static class DefaultImportFilter extends FileFilter 
   {
      public DefaultImportFilter() 
      {
         super();
      }
      /**
       * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
       */
      public boolean accept(final File f) 
      {
         return true;
      }

      /**
       * @see javax.swing.filechooser.FileFilter#getDescription()
       */
      public String getDescription() 
      {
         return filterDescr;
      }
   }

@Override
public void dispose() {
   // Unhooks the button from itself, so later clicks no longer open the chooser.
   removeActionListener(this);
}         
}
