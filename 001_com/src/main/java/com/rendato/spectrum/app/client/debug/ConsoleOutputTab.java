/*
 * Swing status tab that shows captured System.out and System.err lines in a read-only text area.
 * It registers with the singleton ConsoleLogBuffer, which calls bufferWritten with each completed
 * line; bufferWritten moves onto the event thread, appends the text and trims the oldest lines
 * once the text passes a size limit. The toolbar offers copy, clear, size limit, font size, line
 * wrap and a toggle that switches console capture on or off for the whole process. Display
 * settings are static, so a tab created later starts with the choices last made in any tab;
 * dispose must be called to unregister the listener.
 */
package com.rendato.spectrum.app.client.debug;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.JCommonCheckBox;
import com.rendato.spectrum.app.swing.JCommonComboBox;
import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A jnlp tab that renders <code>System.err</code> and <code>System.out</code>.
 */
public class ConsoleOutputTab extends ServiceStatusTabPanel
    implements ConsoleLogBufferListener, Disposable
{      
    /**
     * Line wrap setting, shared by all tabs.
     */
    protected static boolean     s_bWrap = false;
    /**
     * Index into s_lengthValues for the size limit, shared by all tabs.
     */
    protected static int         s_lengthIndex = 0;   
    /**
     * Size limit choices in units of 1024 characters.
     */
    protected static int[]       s_lengthValues = {100, 200, 500};
    /**
     * Index into s_fontSizes; the default 2 selects 12 point.
     */
    protected static int         s_fontIndex = 2;   
    protected static int[]       s_fontSizes = {8, 10, 12, 14, 16};

    /**
     * Size limit in characters: s_lengthValues[s_lengthIndex] * 1024, so 102400 with the default
     * index 0.
     */
    protected int                maxTextLen;
    
    protected JToolBar           toolbar; 
    protected JTextArea          textArea;
    protected JScrollPane        scrollPane;
    
    /**
     * The same buffer instance for every tab, since getBuffer returns a singleton.
     */
    protected ConsoleLogBuffer logBuffer = ConsoleLogBuffer.getBuffer();

    /**
     *  
     * @param           context
     */   
    public ConsoleOutputTab(ApplicationContext context)
    {
        super(context, ConsoleOutputTab.class.getName(), ServiceStatusItem.LANDSCAPE_SERVICE);
         
        // Must run before the first write, because bufferWritten compares against maxTextLen.
        setMaxTextLen();
                
        initUI();
         
        // From here on each completed console line is delivered to bufferWritten, possibly from a
        // non-event thread.
        logBuffer.addListener(this);   
        
        if(logBuffer.isEnabled())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                    public void run()
                    {
                        // getHistory drains the circular buffer, so lines captured before this tab
                        // existed are shown here and then no longer held by the buffer.
                        bufferWritten(logBuffer.getHistory());                                           
                    }            
                });
        }                   
    } // ConsoleOutputTab()         

    /**
     * Initialize UI components
     * 
     */
    private void initUI()
    {
        // Incremented after each add so the toolbar items appear in the order they are added.
        int            panelPos = 0;             // position to add panels
        
        setLayout(new BorderLayout());

        toolbar = new JToolBar();
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        add(toolbar, BorderLayout.NORTH);
        
        JButton         btnCopy = new JCommonButton();
        
        btnCopy.setIcon(StandardLabels.COPY_ICON);
        btnCopy.setDisabledIcon(StandardLabels.COPY_DISABLED_ICON);
        btnCopy.setRolloverEnabled(true);
        btnCopy.setRolloverIcon(StandardLabels.COPY_ROLLOVER_ICON);            
        btnCopy.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "CopyLogTT"));
        btnCopy.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    copyToBuffer();
                }
            });
        
        toolbar.add(btnCopy, panelPos++);
          
        JButton         btnClear = new JCommonButton();

        btnClear.setIcon(StandardLabels.DELETE_ICON);
        btnClear.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        btnClear.setRolloverEnabled(true);
        btnClear.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);  
        
        btnClear.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "ClearLogTT"));
        btnClear.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    clearDisplay();
                }
            });
        
        toolbar.add(btnClear, panelPos++);

        // Empty left-aligned panel placed between the buttons and the size controls.
        JPanel                  localePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        toolbar.add(localePanel, panelPos++);
        
        JLabel      lblLength = new JCommonLabel(
                ResourceManager.getString(ConsoleOutputTab.class, "BufLen") + " ");
        
        toolbar.add(lblLength, panelPos++);
        
        Object[]    lengths = new Object[s_lengthValues.length];
        
        for (int i = 0; i < s_lengthValues.length; ++i)
        {
            lengths[i] = String.valueOf(s_lengthValues[i]);
        }
        
        JComboBox cboxLength = new JCommonComboBox(lengths);

        cboxLength.setSelectedIndex(s_lengthIndex);
        cboxLength.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "BufLenTT"));
        cboxLength.setMaximumSize(new Dimension(70, 21));        
        cboxLength.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only the limit changes here; existing text is trimmed on the next write,
                        // not now.
                        s_lengthIndex = ((JComboBox)e.getSource()).getSelectedIndex();
                        setMaxTextLen();                        
                    }
                }
        );

        toolbar.add(cboxLength, panelPos++);
        
        JLabel      lblSize = new JCommonLabel(
                ResourceManager.getString(ConsoleOutputTab.class, "FontSize") + " ");
        
        toolbar.add(lblSize, panelPos++);
        
        Object[]    sizes = new Object[s_fontSizes.length];
        
        for (int i = 0; i < s_fontSizes.length; ++i)
        {
            sizes[i] = String.valueOf(s_fontSizes[i]);
        }
        
        JComboBox cboxSize = new JCommonComboBox(sizes);

        cboxSize.setSelectedIndex(s_fontIndex);
        cboxSize.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "FontSizeTT"));
        cboxSize.setMaximumSize(new Dimension(50, 21));        
        cboxSize.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        s_fontIndex = ((JComboBox)e.getSource()).getSelectedIndex();
                        if (null != textArea)
                        {
                            Font    f = textArea.getFont();
                            // deriveFont keeps the family and style and changes only the size.
                            textArea.setFont(
                                    f.deriveFont((float)s_fontSizes[s_fontIndex])
                                );
                        }
                    }
                }
        );

        toolbar.add(cboxSize, panelPos++);
        
        final JCheckBox     cbWrap = new JCommonCheckBox(
                ResourceManager.getString(ConsoleOutputTab.class, "Wrap"));
                 
        cbWrap.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "WrapTT"));
        cbWrap.setSelected(s_bWrap);
        cbWrap.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Stored statically so new tabs start with the same wrap setting.
                        s_bWrap = ((JCheckBox)e.getSource()).isSelected();
                        textArea.setLineWrap(s_bWrap);
                    }
                }
        );

        toolbar.add(cbWrap, panelPos++);
        
        JCheckBox cbEnabled = new JCommonCheckBox(ResourceManager.getString(ConsoleOutputTab.class, "Enabled"));

        cbEnabled.setToolTipText(ResourceManager.getString(ConsoleOutputTab.class, "EnabledTT"));
        cbEnabled.setSelected(logBuffer.isEnabled());
        cbEnabled.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        boolean    bEnable = ((JCheckBox)e.getSource()).isSelected();
                        
                        // Switches capture for the whole process, which swaps System.out and
                        // System.err and affects every open tab, then marks the change in this
                        // tab's log.
                        logBuffer.setEnabled(bEnable);
                        enableDisplay(bEnable);
                    }
                }
        );

        toolbar.add(cbEnabled, panelPos++);
        
        
        textArea = new JTextArea();
        
        // Style 0 is Font.PLAIN.
        textArea.setFont(new Font("Monospaced", 0, s_fontSizes[s_fontIndex]));
        textArea.setEditable(false);
        textArea.setLineWrap(s_bWrap);
        // The text area starts greyed out while capture is off.
        textArea.setEnabled(logBuffer.isEnabled());
        
        scrollPane = new JScrollPane(textArea);
        scrollPane.setAlignmentX(0.5F);
        
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * 
     * @return <code>textArea</code> has an active selection
     */
    public boolean hasSelection()
    {
        // Equal start and end mean only a caret and no selected text.
        return textArea.getSelectionEnd() != textArea.getSelectionStart();
    }

    /**
     * Copy the selection, or the whole text, to the system clipboard
     */
    public void copyToBuffer()
    {
        // Copies the selected text when there is a selection, otherwise the whole log.
        String strText = hasSelection() 
                         ? textArea.getSelectedText() 
                         : textArea.getText();
        StringSelection    stringSelection = new StringSelection(strText);    
        Clipboard          clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        // The StringSelection serves as both the contents and its clipboard owner.
        clipboard.setContents(stringSelection, stringSelection);
    }

    /**
     *  Clear the displayed log
     */
    public void clearDisplay()
    {
        textArea.setText("");                
    }  
    
    /**
     * Enable or disable the display and log a time stamp for it
     */
    public void enableDisplay(boolean enabled)
    {
        // The stamp goes through bufferWritten, so it is trimmed and scrolled like any captured
        // line.
        textArea.setEnabled(enabled);
        
        // Insert an informational entry in the history
        bufferWritten(new String [] {ResourceManager.formatString(ConsoleOutputTab.class
                            , "LogStamp"
                            , new Object [] {DateFormat.getTimeInstance().format(new Date())
                            , ResourceManager.getString(ConsoleOutputTab.class
                                                        , enabled ? "LogEnabled" : "LogDisabled")})});        
    } 
    
    /**
     * Unregisters so the buffer stops calling this tab; clearing the field makes a second call do
     * nothing.
     */
    public void dispose()
    {
        if(null != logBuffer)
        {
            logBuffer.removeListener(this);
            logBuffer = null;
        } 
    }
    
    /**
     * Nothing to do; the text is fed by the log buffer listener
     */
    public void update(TabRenderContext rndrCtxt)
    {
        
    } // update

    /**
     * Nothing to do
     */
    public void clear()
    {
        
    } // clear   

    /**
     *  Re-calculate <code>maxTextLen</code>
     */
    void setMaxTextLen()
    {
        // Example: index 1 gives 200 * 1024 = 204800 characters.
        maxTextLen = s_lengthValues[s_lengthIndex] * 1024;
    } 
    
    public void bufferWritten(String[] strings)
    {
        // Swing components must be touched on the event thread, so other threads repost the call
        // there.
        if (!SwingUtilities.isEventDispatchThread())
        {
            // Copies the array so the later run does not depend on the caller's array staying
            // unchanged.
            final String[] lines = strings.clone();
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        bufferWritten(lines);
                    }
                });
            return;
        }
        
        // Lines are joined as given; each captured line already ends with its newline.
        StringBuilder buf = new StringBuilder();
        
        for(String s : strings)
        {
            buf.append(s);
        }
        
        // Is text area too small to handle this write?
        String logText = textArea.getText();
        
        int bufLen = buf.length();
        
        int newLen = logText.length() + bufLen;
        
        // Example with a limit of 102400: a 100000-character log plus 5000 new characters gives
        // 105000, so the cut starts at 105000 - 102400 + 16384 = 18984.
        if (newLen > maxTextLen) 
        {
            // Chop an extra 16K off the top to avoid trimming again soon
            int iStartPos = (newLen - maxTextLen + 16 * 1024);            
            int i = iStartPos;                     
            
            // Cut after the first newline from there, or the whole log
            while(i < logText.length() 
                  && '\n' != logText.charAt(i))
            {
                // Stops at the first newline at or after the start point.
                i++;
            }
            
            // Cuts through that newline; if none was found, or the start point lay past the end,
            // the whole log is removed.
            iStartPos = Math.min(i + 1, logText.length());                    
                
            // Replacing the range with null deletes it.
            textArea.replaceRange(null, 0, iStartPos);
        }        
        
        textArea.append(buf.toString());
        
        // Moves the caret to the end so the scroll pane follows the newest output.
        textArea.setCaretPosition(textArea.getText().length());
    }    
} // ConsoleOutputTab class
