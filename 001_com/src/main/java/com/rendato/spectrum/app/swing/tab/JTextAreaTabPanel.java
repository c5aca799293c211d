package com.rendato.spectrum.app.swing.tab;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.context.ApplicationContext;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is an extension of TabPanel which lays a JTextArea in a ScrollPane.
 */
public class JTextAreaTabPanel extends TabPanel implements ChangeListener, Disposable
{
   private static final long serialVersionUID = 1L;

   private JTextArea textArea = null;
   private JScrollPane scrollPane = null;

   /**
    * Passes an empty id to TabPanel and swaps its BoxLayout for a BorderLayout, so the inner panel
    * fills this panel.
    */
   public JTextAreaTabPanel(ApplicationContext app_ctx){
      super(app_ctx, "");
      setLayout(new java.awt.BorderLayout());
      createContents();
   }

   /**
    * Detaches from the viewport before dropping the reference, so stateChanged is no longer
    * called. Afterwards setPreferredSizeToCurrent must not be called, because scrollPane is null.
    */
   public void dispose(){
      if (scrollPane != null){
         scrollPane.getViewport().removeChangeListener(this);
         scrollPane = null;
      }
      Disposer.defaultDispose(this);
   }

   public void setPreferredSizeToCurrent(){
      JViewport scroll_pane_view_port = scrollPane.getViewport();
      scrollPane.setPreferredSize(scroll_pane_view_port.getSize());
   }

   private void createContents(){
      JPanel main_panel = new JPanel();
      main_panel.setBorder(BorderFactory.createEmptyBorder());

      //Set the layout for the main panel
      main_panel.setLayout(new javax.swing.BoxLayout(main_panel, javax.swing.BoxLayout.Y_AXIS));

      textArea = new JTextArea(7, 60);
      textArea.setFont(UIManager.getFont("Label.font"));

      scrollPane = new JScrollPane(textArea);
      scrollPane.setAlignmentX(0.5f);
      // Every viewport change, such as scrolling or resizing, resets the preferred size through
      // stateChanged.
      scrollPane.getViewport().addChangeListener(this);
      main_panel.add(scrollPane);
      add(main_panel);
   }

   /**
    * Set the line wrapping policy of the text area.  If set to true the lines
    * will be wrapped if they are too long to fit within the allocated width.
    * If set to false, the lines will always be unwrapped.
    * The default is false to mirror the default of JTextArea
    * @param line_wrap - true for line wrapping, false for no line wrapping
    */
   public void setLineWrap(boolean line_wrap){
      textArea.setLineWrap(line_wrap);
      // Word wrapping is switched on together with line wrapping. Turning wrapping off leaves it
      // set, which has no effect while line wrapping is off.
      if (line_wrap){
         textArea.setWrapStyleWord(true);
      }
   }

   public void setEditable(boolean editable){
      textArea.setEditable(editable);
   }

   public void setEnabled(boolean enabled){
      textArea.setEnabled(enabled);
   }

    public void setToolTipText(String tooltip) {
        super.setToolTipText(tooltip);
        // Also set on the text area, which covers the panel, so the tip appears on hover.
        textArea.setToolTipText(tooltip);
    }
    public void setText(String text_str){
      textArea.setText(text_str);
      // In order to show the first line of text, set the caret 
      // (insertion point) to the first position, which is 0.
      textArea.setCaretPosition(0);
   }

   public String getText(){
      return textArea.getText();
   }

   public JTextArea getTextArea() {
      return textArea;
   }

   public void stateChanged(ChangeEvent change_event){
      setPreferredSizeToCurrent();
   }

   public void update(TabRenderContext render_context){
   }

   public void clear(){
      setText("");    
   }
}
