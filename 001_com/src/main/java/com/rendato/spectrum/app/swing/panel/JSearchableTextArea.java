package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.MultiPrintableComponent;
import com.rendato.spectrum.app.swing.print.Printer;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JMaskableTextPane;
import com.rendato.spectrum.app.swing.widget.JTextComponentPopupMenu;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A scrollable and searchable text panel.
 */
public class JSearchableTextArea extends JPanel implements ActionListener, Disposable, DocumentListener, KeyListener, MultiPrintableComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * This is the delay in milliseconds between the last edit of the search field and the search.
	 */
	private int searchDelay = 500;
	private Timer searchTimer = null;
	
	private static final int BORDER = 0;
	
	//Widget metrics 
	private static final int HORIZONTAL_GAP = 5;
	private static final int VERTICAL_GAP = 5;
	private Color highlightColor;
	private Color searchColor;
	
	/**
	 * Odd indices are content cells and even indices are gaps or borders. All constraints use odd
	 * indices only, and row 7 is filled only by enableGoToLine.
	 */
	private static final double[][] SIZES = {
		{ BORDER, -2.0, 
		  HORIZONTAL_GAP, -1.0, 
		  HORIZONTAL_GAP, -2.0,
		  HORIZONTAL_GAP, -2.0,
		  HORIZONTAL_GAP, -2.0,  
		  HORIZONTAL_GAP, -2.0,  
		  BORDER },
		{ BORDER, -2.0, 
	      VERTICAL_GAP, -1.0, 
	      VERTICAL_GAP, -2.0,
	      VERTICAL_GAP, -2.0,
		  BORDER }
		};
	
	private JMaskableTextPane textArea = null;
	private JButton prevButton = null;
	private JButton nextButton = null;
	private JCheckBox highlightButton = null;
	private JCheckBox ignoreCase = null;
	private JTextField findField = null;
	
	private JButton goButton = null;
	private JTextField lineNumberText = null;
	
	private MutableAttributeSet found;
	private MutableAttributeSet normal;
	private PreferenceManager prefManager;
	/*
	 * Search needs to know whether it's the first search in the 
	 * current document so that it can display "not found" 
	 * message with different messages depending on whether
	 * it has searched the entire document or not.
	 */
	private boolean firstTime = true;
	/*
	 * We use this flag to keep track of whether we have
	 * had a highlight for a search term.  We need to do this
	 * in order to manage the highlights.
	 */
	private boolean searchHighlighted = false;
  
    //Window heading 
    private JLabel heading = null;
    
    /**
     * These are used when no context is given or the stored preference cannot be read.
     */
    private static final boolean defaultHighlight = true;
    private static final boolean defaultCase = true;
    
    private static final String HIGHLIGHT_PREF = "highlight-search-pref";
    private static final String CASE_PREF = "case-search-pref";
    
    /*
     * If set to non-null, then getPrintableName() will
     * return its value. Otherwise, null will be returned.
     */
    private String printableName = null;
  
    private Highlighter.HighlightPainter searchPainter;
    private Highlighter.HighlightPainter highlightPainter;
    
    private JTextComponentPopupMenu popup;
    private JScrollPane scrollPane;

    /**
     * Constructs a new <code>JSearchableTextArea</code> with no label.
     * @param context the application context.
     */
    public JSearchableTextArea(ApplicationContext context)
    {
        this(context, null);
    }

    /**
     * Constructs a new <code>JSearchableTextArea</code> with the given label.
     * @param context the application context.
     * @param label the label for this text area.
     */
    public JSearchableTextArea(ApplicationContext context, String label)
    {
        this(context, label, false);
    }

    public JSearchableTextArea(ApplicationContext context, boolean editable)
    {
    	this(context, null, editable);
    }
    
    public JSearchableTextArea(String label, boolean editable, Color highlight, Color search)
    {
    	this(null, label, editable, highlight, search);
    }

    /**
     * Constructs a new <code>JSearchableTextArea</code> with the given label.
     * @param context the application context.
     * @param label the label for this text area.
     */
    public JSearchableTextArea(ApplicationContext context, String label, boolean editable)
    {
    	this(context, label, editable, null, null);
    }
    
    public JSearchableTextArea(ApplicationContext context, String label, boolean editable, Color highlight, Color search)
    {
    	super();
    	
    	highlightColor = highlight;
    	searchColor = search;
    	if (highlightColor == null) {
    		highlightColor = ColorMap.getColor("nonfocus_selected_background");
    	}
    	if (searchColor == null) {
	        searchColor = ColorMap.getColor("selected_background");
    	}
    	// Painters read the colors when created, so create them once the colors are set
    	searchPainter = new SearchPainter();
    	highlightPainter = new HighlightPainter();
    	
    	found = new SimpleAttributeSet();
    	StyleConstants.setForeground(found, Color.white);
    	normal = new SimpleAttributeSet();
    	StyleConstants.setForeground(normal, Color.black);
    	
        this.setLayout(new TableLayout(SIZES));
        
        boolean highlightPref = defaultHighlight;
        boolean casePref= defaultCase;
        // Without a context there is no preference manager. The defaults are used, and
        // savePreferences does nothing.
        if (context != null) {
            try
            {
                prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager",
                														"global",
                														context);
                
                highlightPref = prefManager.getBoolean("common", HIGHLIGHT_PREF,
                								defaultHighlight);
                
                casePref = prefManager.getBoolean("common", CASE_PREF,
												defaultCase);
            }
            catch (Throwable e)
            {
               e.printStackTrace();
            }
        }

        heading = new JLabel();
        // Columns 1 to 11 span the full width, above the text and the search row.
        this.add(heading, "1,1,11,1");
        if (label != null) {
            setLabel(label);
        }
        
        textArea = new JMaskableTextPane();
        textArea.setEditable(editable);
        // Only an editable pane gets the F3 and Ctrl+F handling. The search field always has it.
        if (editable) {
        	textArea.addKeyListener(this);
        }
        ((AbstractDocument)textArea.getDocument()).setDocumentFilter(new TextFilter());
        
        popup = new JTextComponentPopupMenu(textArea);
        
        scrollPane = new JScrollPane(textArea);
        DefaultHighlighter hilite =  (DefaultHighlighter)textArea.getHighlighter();
        hilite.setDrawsLayeredHighlights(false);
		this.add(scrollPane, "1,3,11,3");
		
		JLabel searchLbl = new JLabel(StandardLabels.SEARCH + ": ");
		this.add(searchLbl, "1,5");
		
		String search_text_tt = ResourceManager.getString(JSearchableTextArea.class, "SearchTextTT");
		findField = new JTextField();
		findField.addKeyListener(this);
		findField.getDocument().addDocumentListener(this);
		findField.setToolTipText(search_text_tt);
		this.add(findField, "3,5");
		
		nextButton = new JButton(StandardLabels.NEXT);
        nextButton.setToolTipText(ResourceManager.getString(JSearchableTextArea.class, "nextTip"));
        nextButton.setEnabled(false);
        nextButton.addActionListener(this);
        this.add(nextButton, "5,5");
        
        prevButton = new JButton(StandardLabels.PREVIOUS);
        prevButton.setToolTipText(ResourceManager.getString(JSearchableTextArea.class, "backTip"));
        prevButton.setEnabled(false);
        prevButton.addActionListener(this);
        this.add(prevButton, "7,5");
        
        String highlightAllStr = ResourceManager.getString(JSearchableTextArea.class, "HighlightAll");
        highlightButton = new JCheckBox(highlightAllStr);
        highlightButton.setSelected(highlightPref);
        highlightButton.setToolTipText(ResourceManager.getString(JSearchableTextArea.class, "highlightTip"));
        highlightButton.addActionListener(this);
        this.add(highlightButton, "9,5");
        
        ignoreCase = new JCheckBox(ResourceManager.getString(JSearchableTextArea.class, "ignoreCase"));
        ignoreCase.setSelected(casePref);
        ignoreCase.setToolTipText(ResourceManager.getString(JSearchableTextArea.class, "ignoreCaseTip"));
        ignoreCase.addActionListener(this);
        this.add(ignoreCase, "11,5");
    }
    
    
    
    /**
	 * @param maskList the masks passed on to the text pane.
	 */
	public void setMask(List<String> maskList)
	{
		textArea.setMask(maskList);
	}



	/**
     * Adds a line number field and a "Go" button that moves the caret
     * to the start of the entered line.
     * 
     * The line number text field uses a DocumentListener to update the 
     * enabled/disabled state of the "GO" button.
     */
    public void enableGoToLine()
    {
        //=========================
        // Set up the line number GUI
        //=========================
        JLabel line_number_label =
            new JLabel(ResourceManager.getString(JSearchableTextArea.class, "LineNumber"));
        line_number_label.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Wrap the text field and button in a FlowLayout
        // so that we prevent the field from becoming too big
        JPanel line_number_panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        line_number_panel.setBorder(BorderFactory.createEmptyBorder());
        
        // Text field for entry of the line number
        // that the user wishes to go to.
        String go_text_tt = ResourceManager.getString(JSearchableTextArea.class, "GoTextTT");
        lineNumberText = new JTextField(5);
        lineNumberText.getDocument().addDocumentListener(this);
        lineNumberText.setToolTipText(go_text_tt);
        
        //Button to take the user to a line number in the file.
        String go_btn_tt = ResourceManager.getString(JSearchableTextArea.class, "GoButtonTT");
        goButton = new JButton(ResourceManager.getString(JSearchableTextArea.class, "Go"));
        goButton.setEnabled(false);
        goButton.addActionListener(this);
        goButton.setToolTipText(go_btn_tt);
        
        JPanel go_panel = new JPanel(new BorderLayout(HORIZONTAL_GAP, 0));
        go_panel.setBorder(BorderFactory.createEmptyBorder());
        go_panel.add(lineNumberText, BorderLayout.CENTER);
        go_panel.add(goButton, BorderLayout.EAST);
        line_number_panel.add(go_panel);
        
        add(line_number_label, "1,7");
		add(line_number_panel, "3,7");
    }
	
    
    /**
     * @param text the default text shown in the text area.
     */
    public void setText(String text)
    {
        textArea.setText(text);
        
        determineLineNumberState();
    }

    
    public JTextComponent getTextComponent()
    {
    	return textArea;
    }

    
    public JScrollPane getScrollPane()
    {
    	return scrollPane;
    }


    /**
     * Sets the text of the heading label.
     * 
     * @param text the desired text for the heading.
     */
    public void setLabel(String text)
    {
        heading.setText(text);
    }

    /**
     * Moves the caret of the text area.
     *
     * @param pos of type int
     */
    public void setCaretPosition(int pos){
    	textArea.setCaretPosition(pos);
    }
    
    /**
     * Moves the caret to one before the start of the current match, or back by the length of the
     * search term plus one when no match ends at the caret.
     */
    public void adjustCaretPositionBack(){
	    String find_text = findField.getText();

	    // An empty term leaves the caret where it is. The result is clamped at 0 near the top of
	    // the document.
	    if(find_text != null && find_text.length() > 0){
		    int adjustment = find_text.length()+1;  // space past end of search term

		    int start = currentMatchStart();
		    int caret = start >= 0 ? start-1 : textArea.getCaretPosition()-adjustment;
		    caret = caret<0? 0 : caret;
		    textArea.setCaretPosition(caret);
	    }
    }

    /**
     * appends the specified string to the currently existing
     * text in the text area.
     * @param text the text to be appended.
     */
    public void append(String text)
    {
        String  oldtext = textArea.getText();

        // Rebuilding the whole text through setText also clears the search selection and rechecks
        // the Go button.
        setText(oldtext + text);
    }


    /**
     * @return the text in the text area.
     */
    public String getText()
    {
        return textArea.getText();
    }


    public JTextComponentPopupMenu getPopup() {
    	return popup;
    }
    
    /**
     * Adds mouse listener to the text area and itself.
     * @param l the <code>MouseListener</code> to add.
     */
    public void addMouseListener(MouseListener l)
    {
    	textArea.addMouseListener(l);
    	super.addMouseListener(l);
    }


    /**
     * Removes mouse listener from the text area and itself.
     * @param l the <code>MouseListener</code> to remove.
     */
    public void removeMouseListener(MouseListener l)
    {
    	textArea.removeMouseListener(l);
    	super.removeMouseListener(l);
    }


    /**
     * Highlights all instances of a pattern in a TextArea
     * @param pattern to match
     */
    public void highlightText(String pattern)
    {	
        //remove any existing highlights
        this.removeHighlights();

        // A null or empty pattern only clears the existing marks.
        if (pattern != null && pattern.length() > 0){
        	try {
        		StyledDocument doc = textArea.getStyledDocument();
	            int doc_length = doc.getLength();
	            String text = doc.getText(0, doc_length);
	            // The search text is compiled as a regular expression, not taken literally, so
	            // "a.c" also matches "abc". A pattern that fails to compile yields no matcher, and
	            // nothing is highlighted.
	            Matcher m = getMatcher(text, pattern);
	            if (m != null) {
		            Highlighter hiliter = textArea.getHighlighter();

		            // Perform the match and highlight the text
		            while(m.find()){
		                //highlight the match but ensure it does not overlap masked text
		            	int start = m.start();
		            	int end = m.end();
		            	// A match that overlaps a range for which isMasked is true is skipped
		            	// rather than trimmed.
		            	if (!textArea.isMasked(start, end)) {
		            		hiliter.addHighlight(start, end, highlightPainter);
		            	}
		            }
	            }
	        } catch (IllegalStateException e){
	        	// ignored
	        } catch (Exception e){
	        	e.printStackTrace();
	        }
        }
    }


    /**
     * Removes all instances of highlights in the TextArea that were
     * done with a HighlightPainter.
     */
    public void removeHighlights()
    {
        //remove any existing highlights
        Highlighter hilite = textArea.getHighlighter ();
        Highlighter.Highlight[] hilites = hilite.getHighlights ();
        for (int i = 0; i < hilites.length; i++) { //iterate through highlights and remove matching ones
            // The painter class is what separates "highlight all" marks from the current search
            // match. Neither painter class extends the other, so this leaves SearchPainter
            // highlights in place.
            if  (hilites [i].getPainter () instanceof HighlightPainter) {
                hilite.removeHighlight(hilites [i]);
            }
        }
    }
    

    /**
     * A class to support styling of highlighted text
     */
    class HighlightPainter extends DefaultHighlighter.DefaultHighlightPainter
    {
    	public HighlightPainter ()
        {
            // The outer color field is read when the painter is built, so the painter must be
            // created after the color is set.
            super(highlightColor);
        }
    }
    

    /**
     * A class to support styling of searched text
     */
    class SearchPainter extends DefaultHighlighter.DefaultHighlightPainter
    {
        public SearchPainter ()
        {
            super(searchColor);
        }
    }
    
    private Matcher getMatcher(String input, String find) {
    	Pattern p = null;
    	try {
	        if(ignoreCase.isSelected()){
	        	p = Pattern.compile(find, Pattern.CASE_INSENSITIVE);
	        }else{
	        	p = Pattern.compile(find);
	        }
    	} catch (Exception e) {
    		// invalid pattern: no matcher
    	}
    	
        Matcher m = null;
        if (p != null) {
        	m = p.matcher (input);
        }
        return m;
    }

    /**
     * Finds the first unmasked match.
     * 
     * @param input the text to search
     * @param find the pattern to find
     * @param offset the position of input within the document
     * @return the start of the match within input, or -1
     */
    private int findText(String input, String find, int offset)
    {
        // This returns -1 when the pattern is invalid or every match is masked.
        int position = -1;

        Matcher m = getMatcher(input, find);
        
        if (m != null) {
            try {
				while(m.find ()) {
					// Matcher positions are relative to the suffix that starts at the caret, so
					// the offset is added before asking the pane whether the range is masked.
					if (!textArea.isMasked(m.start()+offset, m.end()+offset)) {	// Don't find a mask region
				    	position = m.start();
				    	break;
					}
				}
			} catch (Exception e) {
				// do nothing
			}
        }

        return position;
    }

    /**
     * Finds the last unmasked match.
     * 
     * @param input the text to search
     * @param find the pattern to find
     * @return the start of the match, or -1
     */
    private int findLastText(String input, String find)
    {
        int position = -1;

        Matcher m = getMatcher(input, find);

        if (m != null) {
            try {
				// Matches come left to right and do not overlap. The last one that is not masked
				// wins.
				while(m.find ()){	// We're interested in the last one
					if (!textArea.isMasked(m.start(), m.end())) {	// Don't find a mask region
				    	position = m.start();
					}
				}
			} catch (Exception e) {
				// do nothing
			}
        }
        
        return position;
    }

    /**
     * 
     * @param find_string the pattern to search for
     * @param show_not_found_dlg whether to show a dialog when nothing is found
     */
    private void searchForward(String find_string, boolean show_not_found_dlg)
    {
        try{
        	int caret = textArea.getCaretPosition();
        	//make sure the caret is in valid position
        	caret = caret < 0? 0 : caret;
        	
        	StyledDocument doc = textArea.getStyledDocument();
        	int doc_length = doc.getLength();
        	
        	// Only the text from the caret to the end is searched. The returned index is relative
        	// to the caret and is shifted back further down.
        	String searchText = textArea.getText(caret, (doc_length-caret));
        	
        	//the index describes where the pattern was found relative to the caret
        	int index = findText(searchText, find_string, caret);
        	
        	// Previous "highlight all" marks are kept only while that box is checked.
        	if (index >= 0) { // Match found
        		// If not highlighting all, clear the highlights
        		if (!highlightButton.isSelected()) {
       				removeHighlights();
        		}
        		// Clear the previous search selection
        		removeSearch();
        		
        		// The match end comes from the matcher, as its length can differ from the term's.
        		Matcher m = getMatcher(searchText, find_string);
        		m.find(index);
        		// The index now counts from the start of the document.
        		index += caret; // Reset index relative to caret
	        	int end_pos = caret + m.end();
	        	select(index, end_pos);
	        	setCaretPosition(end_pos);
	        	
	        	firstTime = false;
	        } else {
	        	if (show_not_found_dlg) {
	                // On the first search nothing was skipped before the caret, so a plain "not
	                // found" message is shown. Later misses ask whether to wrap.
	                if(firstTime){
	                    WindowUtils.showMessageDialog(this,
	                                                       ResourceManager.getString(JSearchableTextArea.class, "notFoundEnd"),
	                                                       ResourceManager.getString(JSearchableTextArea.class, "notFoundTitle"),
	                                                       JOptionPane.WARNING_MESSAGE);
	                } else {
	                    int response = WindowUtils.showConfirmDialog(this,
	                                                                      ResourceManager.getString(JSearchableTextArea.class, "end"),
	                                                                      ResourceManager.getString(JSearchableTextArea.class, "endTitle"),
	                                                                      JOptionPane.YES_NO_OPTION,
	                                                                      JOptionPane.WARNING_MESSAGE);
	
	                    if(response == JOptionPane.YES_OPTION){
	                        // Wrapping restarts from offset 0 and searches again with the dialog
	                        // enabled. Every further miss asks the user again.
	                        setCaretPosition(0);
	                        searchForward(find_string, true);
	                    }
	                }
	        	}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	    

    /**
     * 
     * @param find_string the pattern to search for
     * @param show_not_found_dlg whether to show a dialog when nothing is found
     */
    private void searchBackward(String find_string, boolean show_not_found_dlg)
    {
        try{
	    	// Stopping at the start of the match selected now keeps it from being found again. With
	    	// "ab+" matching 17 to 21 and the caret at 21, only [0, 17) is searched. Without a match
	    	// ending at the caret, the caret backs up by the term's length.
	    	int start = currentMatchStart();
	    	int caret = start >= 0 ? start : textArea.getCaretPosition()-find_string.length();
	    	
        	//make sure the caret is in valid position
	    	caret = caret < 0? 0 : caret;
	    	
			String searchText = textArea.getText(0, caret);
		
			// The search text starts at document offset 0, so positions in it are already document
			// positions and no offset is passed on.
			int index = findLastText(searchText, find_string);
			
	        if(index >= 0){
        		// If not highlighting all, clear the highlights
        		if (!highlightButton.isSelected()) {
        			removeHighlights();
        		}
        		// Clear the previous search selection
        		removeSearch();

        		// The match end comes from the matcher, as its length can differ from the term's.
        		Matcher m = getMatcher(searchText, find_string);
        		m.find(index);
        		int newcaret = m.end();
	            select(index, newcaret);
	            setCaretPosition(newcaret);
	            
	            firstTime = false;
			}else if(show_not_found_dlg){
                if(firstTime){
                    WindowUtils.showMessageDialog(this,
                                                       ResourceManager.getString(JSearchableTextArea.class, "notFoundTop"),
                                                       ResourceManager.getString(JSearchableTextArea.class, "notFoundTitle"),
                                                       JOptionPane.WARNING_MESSAGE);
                }else{
                    int response = WindowUtils.showConfirmDialog(this,
                                                                      ResourceManager.getString(JSearchableTextArea.class, "top"),
                                                                      ResourceManager.getString(JSearchableTextArea.class, "topTitle"),
                                                                      JOptionPane.YES_NO_OPTION,
                                                                      JOptionPane.WARNING_MESSAGE);
                    if(response == JOptionPane.YES_OPTION){
                        StyledDocument doc = textArea.getStyledDocument();
                        // Wrapping backward restarts from the end of the document.
                        setCaretPosition(doc.getLength());
                        searchBackward(find_string, true);
                    }
    		    }
	        }
	    } catch (Exception e){
	    	e.printStackTrace();
        }
    }

    /**
     * The start of the current search match when the caret sits at its end, else -1.
     */
    private int currentMatchStart()
    {
        for (Highlighter.Highlight h : textArea.getHighlighter().getHighlights()) {
            if (h.getPainter() instanceof SearchPainter && h.getEndOffset() == textArea.getCaretPosition()) {
                return h.getStartOffset();
            }
        }
        return -1;
    }

    /**
     * Marks the given range as the current search match.
     *
     * @param start of type int
     * @param end of type int
     */
    private void select(int start, int end)
    {
        try{
            Highlighter hilite = textArea.getHighlighter();
            StyledDocument doc = textArea.getStyledDocument();
            hilite.addHighlight(start, end, searchPainter);
            // The matched text is turned white so it stays readable on the search color. With
            // false, the attributes are merged rather than replaced.
            doc.setCharacterAttributes (start,end-start,found,false);
    		searchHighlighted = true;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes all instances of highlights in the TextArea that were
     * done with a SearchPainter and restores the normal text style.
     */
    private void removeSearch()
    {
    	// Without a search selection there is nothing to remove, and the full-document restyle is
    	// skipped.
    	if (searchHighlighted) {
	        Highlighter hilite = textArea.getHighlighter ();
	        Highlighter.Highlight[] hilites = hilite.getHighlights();
	        for (int i = 0; i < hilites.length; i++) { //iterate through highlights and remove matching ones
	            // Only the current search match is removed here. HighlightPainter marks stay.
	            if  (hilites[i].getPainter() instanceof SearchPainter) {
	                hilite.removeHighlight(hilites[i]);
	            }
	        }
	        
	        StyledDocument doc = textArea.getStyledDocument();
	        // This resets the foreground of the whole document to black, not just the old match,
	        // so any other foreground colors set on the text are lost.
	        doc.setCharacterAttributes(0,doc.getLength(),normal,false);
	        // This applies to the selection, or to the input attributes when nothing is selected,
	        // so text typed next is not white.
	        textArea.setCharacterAttributes(normal,false);
	        
	        searchHighlighted = false;
    	}
    }
    
    /**
     * Handles the buttons, check boxes and the search timer.
     *
     * @param e of type ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
    	if (nextButton == e.getSource()) {
    		searchForward(findField.getText(), true);
    	} else if (prevButton == e.getSource()) {
    		searchBackward(findField.getText(), true);
    	} else if (goButton == e.getSource()) {
            String line_str = lineNumberText.getText().trim();
            if (line_str != null && line_str.length() > 0) {
                try {
                    // A value that is not an integer, or does not fit in an int, goes to the error
                    // dialog below. The line count in the dialog follows the same split rules as
                    // goToLine.
                    Integer line_num = new Integer(line_str);
                    goToLine(line_num);
                }
                catch(NumberFormatException ex) {
                    String text_contents = this.getText();
                    String[] text_lines = text_contents.split("\n");
                    int line_count = text_lines.length;
                    
                    String err_msg = ResourceManager.formatString(JSearchableTextArea.class, "InvalidLineNumber",
                                                    new Object[] {new String(line_str), new Integer(line_count)});
                    String title = ResourceManager.getString(JSearchableTextArea.class, "InvalidLineNumberTitle");
                    WindowUtils.showMessageDialog(this, err_msg, title, JOptionPane.ERROR_MESSAGE);
                }
            }
    	} else if (highlightButton == e.getSource() || ignoreCase == e.getSource()) {
    		String find_text = findField.getText();
    		if (find_text != null && find_text.length() > 0) {
	    		if (highlightButton.isSelected()) {		// If highlight changed to checked
	    			highlightText(find_text);
	    		}
				// Regardless of whether we are highlighting or not, we must redo the search
				adjustCaretPositionBack();
				searchForward(find_text, false);
			}
			
			//placed after search so the search will not be affected by thread
			savePreferences();
    	} else if (searchTimer == e.getSource()) {
    		findChange();
    	}
    }

    public void goToLine(int line_num) {
        String text_contents = this.getText();
        // split drops trailing empty strings, so "a\n\n" counts as one line. Empty text gives one
        // line, which makes the caret 0.
        String[] text_lines = text_contents.split("\n");
        int line_count = text_lines.length;
        // The line number is clamped to the range 1 to line_count, so out-of-range input moves to
        // the first or last line.
        if (line_num > line_count)
            line_num = line_count;
        if (line_num < 1)
            line_num = 1;
        try {
            int caret_pos = 0;
            int stop_at_line = line_num-1;
            for (int i=0; i < stop_at_line; ++i) {
                String a_line = text_lines[i];
                if (a_line != null) {
                    // The extra 1 counts the "\n" removed by split. For lines "ab", "cde" and "f",
                    // line 3 starts at 2+1+3+1 = 6.
                    caret_pos += a_line.length() + 1;
                }
            }
            
            setCaretPosition(caret_pos);
            textArea.grabFocus();
        }
        catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the check box states and saves the preferences asynchronously.
     */
	private void savePreferences()
    {
		if (prefManager != null) {
	        // The flags are stored on the calling thread. Only the write-out of the preferences
	        // runs in the global thread pool.
	        prefManager.setBoolean("common", HIGHLIGHT_PREF, highlightButton.isSelected());
	        prefManager.setBoolean("common", CASE_PREF, 
	        					ignoreCase.isSelected());
	        
	        ThreadPool.addToGlobalQueue(new ThreadTask()
	        {
	            public void performTask()
	            {
	                prefManager.saveUserPreferences("common");
	            }
	
	            public String getName()
	            {
	                return "JSearchableTextArea.savePreferences";
	            }
	        });
		}
    }

	public void dispose()
	{
		// Preferences are saved one last time before the listeners are detached.
		savePreferences();
		
		findField.removeKeyListener(this);
		textArea.removeKeyListener(this);
		findField.getDocument().removeDocumentListener(this);
		prevButton.removeActionListener(this);
		nextButton.removeActionListener(this);
		highlightButton.removeActionListener(this);
		
		// Defined if goto line option is configured
		if (lineNumberText != null){
			lineNumberText.getDocument().removeDocumentListener(this);
		}
		if (goButton != null){
			goButton.removeActionListener(this);
		}
	}

    /**
     * Starts or restarts the delayed search.
     */
    private void waitToSearch()
    {
		try{
			// This is a single non-repeating timer, restarted on every change. The search
			// therefore runs once, searchDelay ms after the last edit of the search field.
			if(searchTimer != null && searchTimer.isRunning()){
				searchTimer.restart();
			}else{
				if(searchTimer == null){
					// The timer is created lazily with this panel as its listener. Its firing
					// arrives in actionPerformed and is routed to findChange.
					searchTimer = new Timer(searchDelay,this);
					searchTimer.setRepeats(false);
				}
				searchTimer.start();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
    
    private void findChange(){
    	//erase any prior search selection
    	removeSearch();	// Clear search terms
    	
    	String text = findField.getText();
		if (text != null && text.length() > 0) {
		    // Next and Previous stay enabled exactly while the search field has text. F3 checks
		    // this too.
		    nextButton.setEnabled(true);
        	prevButton.setEnabled(true);
        	if (highlightButton.isSelected()) {		// If highlight changed to checked
    			highlightText(findField.getText());
        	} else {
        		removeHighlights();
        	}
    		searchForward(findField.getText(), false);
    		// This is set even when nothing was found, so the next failed Next or Previous offers
    		// to wrap around instead of reporting "not found".
    		firstTime = false;		// Always searching for next occurrence here
		}else{
		    // Clearing the term also clears all marks and resets the first-search state.
		    nextButton.setEnabled(false);
        	prevButton.setEnabled(false);
        	removeHighlights();
    		firstTime = true;		// We must have just cleared search criteria
		}
    }

	/**
	 * Document filter that redoes the search highlighting after
	 * every change to the text area's document.
	**/
	private class TextFilter extends DocumentFilter {

		/**
		 * Inserts the text, then redoes the search.
		 *
		 * @param fb of type DocumentFilter.FilterBypass
		 * @param offset of type int
		 * @param string of type String
		 * @param attr of type AttributeSet
		 * @throws BadLocationException when the offset is invalid
		 */
		public void insertString(FilterBypass fb, int offset,
								 String string, AttributeSet attr)
		throws BadLocationException {
			// Every edit of the text area, including setText and append, clears the current search
			// selection and redraws "highlight all" marks for the current term.
			super.insertString(fb,offset,string,attr);
			redoSearch();
		}

		/**
		 * Removes the text, then redoes the search.
		 *
		 * @param fb of type DocumentFilter.FilterBypass
		 * @param offset of type int
		 * @param length of type int
		 * @throws BadLocationException when the range is invalid
		 */
		public void remove(FilterBypass fb, int offset, int length)
		throws BadLocationException {
			super.remove(fb,offset,length);
			redoSearch();
		}

		/**
		 * Replaces the text, then redoes the search.
		 *
		 * @param fb of type DocumentFilter.FilterBypass
		 * @param offset of type int
		 * @param length of type int
		 * @param text of type String
		 * @param attrs of type AttributeSet
		 * @throws BadLocationException when the range is invalid
		 */
		public void replace(FilterBypass fb, int offset, int length,
							String text, AttributeSet attrs)
		throws BadLocationException {
			super.replace(fb,offset,length,text,attrs);
			redoSearch();
		}

	}

    /**
     * Clears the search selection and redoes the highlighting.
     */
    private void redoSearch(){
    	//erase any existing search
		removeSearch();
		
		//redo the highlighting if enabled
		if (highlightButton.isSelected()) {
			// With an empty search field, highlightText only removes the old marks.
			highlightText(findField.getText());
		}
    }

    /**
     * This method should be called anytime a condition changes that might affect
     * being able to jump to a specific line in the text.
     */
    private void determineLineNumberState() {
        // Both fields exist only after enableGoToLine, so before that call this does nothing.
        if ((goButton != null) && (lineNumberText != null)) {
            boolean go_enabled = false;
            String line_str = lineNumberText.getText().trim();
            int line_length = line_str.length();
            // Go is enabled only when the line field is not blank and the text area holds text.
            // This runs from setText and from edits of the line field, not from edits in the text
            // area.
            if (line_length > 0) {
                String file_contents = getText();
                if (file_contents != null && ((file_contents.equals("") == false))) {
                    go_enabled = true;
                }
            }
            goButton.setEnabled(go_enabled);
        }
    }


	/* --------------- DocumentListener for search/find functionality ------------
	 * Implemented in order to get search/find box updated on each change to field
	 */
    public void changedUpdate(DocumentEvent e){
    	if(findField.getDocument() == e.getDocument()){
		    // Edits of the search field are debounced through the timer. Edits of the line field
		    // only update the Go button.
		    waitToSearch();
    	} else if ((lineNumberText != null) && (lineNumberText.getDocument() == e.getDocument())) {
            determineLineNumberState();
        }
    }
    public void insertUpdate(DocumentEvent e){
    	if(findField.getDocument() == e.getDocument()){
		    waitToSearch();
    	} else if ((lineNumberText != null) && (lineNumberText.getDocument() == e.getDocument())) {
            determineLineNumberState();
        }
    }
	/*
	 * Removing text from the search field restarts the search
	 * from the top of the document.
	 */
    public void removeUpdate(DocumentEvent e){
    	if(findField.getDocument() == e.getDocument()){
		    setCaretPosition(0);
		    waitToSearch();
    	} else if ((lineNumberText != null) && (lineNumberText.getDocument() == e.getDocument())) {
            determineLineNumberState();
        }
    }
    // --------------- End of DocumentListener --------------------------
    
    
    /**
	 * Sets the name returned by getPrintableName().
	 *
	 * @param print of type String
	 */
	public void setPrintableName(String print)
	{
		printableName = print;
	}
		
	public String getPrintableName()
	{
		return printableName;
	}

	/**
	 * @return the portrait orientation
	 */
	public int getPrintOrientation()
	{
		return PageFormat.PORTRAIT;
	}

	/**
	 * @return the white background print options
	 */
	public Map getPrintOptions()
	{
		return Printer.WHITE_BG_OPTION_MAP;
	}
  
	/**
	 * @param options of type Map
	 *
	 * @return null
	 */
	public Printable getPrintable(Map options)
	{
		return null;
	}
  
	/**
	 * @return the available views, including the selection if there is one
	 */
	public String[] getViewNames()
	{
		// The selected-text view is offered only while text is selected.
		return textArea.getSelectedText() != null ? ALL_AND_SELECTED : ALL_ONLY;
	}
  
	/**
	 * @param viewName of type String
	 * @param options of type Map
	 *
	 * @return Printable
	 */
	public Printable getPrintable(String viewName, Map options)
	{
		String label = null;
		
		if(heading != null){
			label = heading.getText();
		}
		
		// viewName must not be null. Only SELECTED restricts printing to the current selection.
		return Printer.getJTextPanePrintable(textArea, label, options, viewName.equals(SELECTED));
	}

	/**
	 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
	 * 
	 * F3 and Ctrl+F support.
	 */
	public void keyPressed(KeyEvent e)
	{
		// If F3 and next button is enabled, trigger search.
		if (KeyEvent.VK_F3 == e.getKeyCode() && nextButton.isEnabled())
		{
			// F3 works only while the search field has text and the key reaches a component with
			// this listener, which is the search field or an editable pane.
			findField.requestFocus();
			searchForward(findField.getText(), true);
		}
		
		if (e.isControlDown() && KeyEvent.VK_F == e.getKeyCode())
		{
			findField.requestFocus();
		}
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
	 */
	public void keyTyped(KeyEvent e)
	{
	}
}
