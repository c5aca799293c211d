package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JMaskableTextPane;
import com.rendato.util.resource.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Panel with buttons used to navigate an unbounded number of highlighted lines
 * of a given textarea.
 * 
 */
public class HighlightNavigator extends JPanel implements ActionListener {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The text area.
     */
    private JMaskableTextPane textArea = null;

    /**
     * The button that advances to the next line with same attribute match.
     */
    private JButton nextButton = null;

    /**
     * the button that brings use back to previously viewed line.
     */
    private JButton prevButton = null;

    /**
     * The label holding the odometer.
     */
    private JLabel lineLabel = null;

    /**
     * Label for if we wrapped during navigation.
     */
    private JLabel wrapLabel = null;

    /**
     * The lines currently highlighted (red).
     */
    private int[] linesToHighlight = null;

    /**
     * Index into the highlighted lines of the line currently in "focus", the one that moves via the
     * nav buttons.
     */
    private int index = 0;

    private enum Movement {
        NEXT, PREVIOUS, NO_USER_ACTION
    };

    /**
     * The last direction we moved to - either next line or prev line in list. Used to determine
     * whether we are headed for a wrap around.
     */
    private Movement lastAdvance = Movement.NO_USER_ACTION;

    /**
     * A way to change the arrow painter behavior based on whether it's current.
     */
    private CurrentLineHighlighterPainter currentLinePainter = null;

    /**
     * Table of line number to painters.
     */
    private Map<Integer, CurrentLineHighlighterPainter> lineToPainters = new HashMap<Integer, CurrentLineHighlighterPainter>();

    /**
     * indicates where the arrow currently is.
     */
    public class CurrentLineHighlighterPainter extends
            DefaultHighlighter.DefaultHighlightPainter {

        /**
         * We give at most one painter the arrow at any given time.
         */
        private boolean currentLine = false;

        /**
         * The line number used to re-color the line when currentLine changes to false.
         */
        private int line = -1;

        /**
         * Default constructor.
         */
        public CurrentLineHighlighterPainter() {
            // DEFAULT_COLOR is only the highlight color; this painter never fills the line
            // background with it.
            this(DEFAULT_COLOR);
        }

        /**
         * Constructor for a given color.
         * 
         * @param color The color of the highlight.
         */
        public CurrentLineHighlighterPainter(final Color color) {
            super(color);
        }

        /**
         * Paint the arrow.
         * 
         * @param graphics The graphics to be used for drawing.
         * @param startOffset The starting offset in the document.
         * @param endOffset The ending offset in the document.
         * @param bounds The component bounds.
        */
        public void paint(final Graphics graphics, final int startOffset, final int endOffset,
                          final Shape bounds,
                          final JTextComponent component) {
            // The default painter's fill is not called, so no background is painted. A line is
            // marked only by its red text and, when current, by the arrow.
            bounds.getBounds();
            try {
                final TextUI ui = component.getUI();
                final Rectangle startRect = ui.modelToView(component, startOffset);
                final Color color = getColor();

                // A null color falls back to the text component's selection color.
                if (color == null) {
                    graphics.setColor(component.getSelectionColor());
                } else {
                    graphics.setColor(color);
                }

                // Only the current painter draws the arrow. x = 3 places it inside the 10 pixel
                // left margin. It is centred on the line, e.g. startRect.y 40 and height 16 give y
                // 48.
                if (currentLine) {
                    final int x = 3;
                    final int y = startRect.y + (startRect.height / 2);
                    final int size = 5;
                    ARROW_PAINTER.paintTriangle(graphics, x, y, size, SwingConstants.EAST, true);
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }

        /**
         * Set this instance as being current.
         * 
         * @param current True for current line, false otherwise.
         */
        public void setCurrentLine(final boolean current) {
            // Passing -1 means turning current on makes no line bold. Turning current off still
            // restores the line remembered earlier.
            setCurrentLine(current, -1);
        }

        /**
         * Set this instance to be the current line in the TextArea which will in turn affect the
         * visual cue.
         * 
         * @param current True if current, false otherwise.
         * @param lineNumber The line number to render bold red when becoming current; it is
         *        remembered so the line can be re-rendered when no longer current.
         */
        public void setCurrentLine(final boolean current, final int lineNumber) {
            int[] offsets = null;
            boolean boldTheLine = false;

            // Only state changes touch the text. Turning off re-renders the remembered line red
            // without bold. Turning on with a line of 0 or more makes that line bold red. In both
            // cases the line is then replaced by lineNumber, even if it is -1.
            if (currentLine && !current) {
                offsets = getOffsetsForLine(line);
                boldTheLine = false;
            } else if (!currentLine && current && lineNumber >= 0) {
                offsets = getOffsetsForLine(lineNumber);
                boldTheLine = true;
            }

            if ((offsets != null) && (offsets.length >= 2)) {
                setLineRed(offsets[0], offsets[1], boldTheLine);
            }

            currentLine = current;
            line = lineNumber;
        }

    }

    /**
     * The left margin.
     */
    private static final int LEFT_MARGIN = 10;

    /**
     * The current line label.
     */
    private static final String CURRENT_LINE_LABEL =
        ResourceManager.getString(HighlightNavigator.class, "curLine") + ": ";

    /**
     * The total line label.
     */
    private static final String TOTAL_LINE_LABEL =
        ResourceManager.getString(HighlightNavigator.class, "totlines") + ": ";

    /**
     * The total lines highlighted label.
     */
    private static final String HIGHLIGHTED_LINE_LABEL =
        ResourceManager.getString(HighlightNavigator.class, "highltd") + ": ";

    /**
     * The wrap around message shown after moving forward past the last line.
     */
    private static final String WRAP_TEXT = ResourceManager.getString(HighlightNavigator.class,
                                                                      "wrapped");

    /**
     * The wrap around message shown after moving back past the first line.
     */
    private static final String PREV_WRAP_TEXT = ResourceManager.getString(HighlightNavigator.class,
                                                                           "prevwrapped");

    /**
     * Default highlight color.
     */
    private static final Color DEFAULT_COLOR = new Color(255, 160, 180);

    /**
     * The arrow used on a pointer to indicate on which line currently positioned.
     */
    private final static BasicArrowButton ARROW_PAINTER =
        new BasicArrowButton(SwingConstants.EAST, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);

    /**
     * label with the count of lines that are highlighted. 
     */
    private String highlightLabel = null;
    
    /**
     * Constructor to supply a text area for this helper to use.
     * 
     * @param borderTitle The title of the panel.
     * @param linesInRed The label for the number of lines in red. 
     * @param height The height to use for the text area row.
     */
    public HighlightNavigator(final String borderTitle, final String linesInRed, final int height) {
        // A null label falls back to the resource label. A label already ending in ":" or ": " is
        // kept as is; otherwise ": " is appended, e.g. "Errors" becomes "Errors: ".
        highlightLabel = linesInRed != null ? linesInRed : HIGHLIGHTED_LINE_LABEL;   
        if(!highlightLabel.endsWith(":") && !highlightLabel.endsWith(": ")) {
            highlightLabel = highlightLabel + ": ";
        }        
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        if (borderTitle != null) {
            setBorder(BorderFactory.createTitledBorder(borderTitle));
        }

        // height sets the third row, the one holding the text area. The add constraints below
        // refer to column and row positions in these arrays.
        final double SPACE = 5;
        final double[][] layout = {
                { SPACE, -2.0, -1.0, -2.0, SPACE, -2.0, SPACE },
                { SPACE, -2.0, height, -2.0, SPACE, -2.0 } };

        setLayout(new TableLayout(layout));

        // add widgets to the panel.
        this.textArea = new JMaskableTextPane();
        // The left margin leaves room for the arrow, which painters draw at x = 3.
        textArea.setMargin(new Insets(0, LEFT_MARGIN, 0, 0));
        this.textArea.setEditable(false);
        add(new JScrollPane(this.textArea), "1,1,5,3");

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        nextButton = new JButton(StandardLabels.NEXT);
        nextButton.addActionListener(this);
        prevButton = new JButton(StandardLabels.PREVIOUS);
        prevButton.addActionListener(this);
        buttonPanel.add(nextButton);
        buttonPanel.add(prevButton);

        final JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        lineLabel = new JHTMLLabel();
        infoPanel.add(lineLabel);
        wrapLabel = new JHTMLLabel();
        infoPanel.add(wrapLabel);

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.add(infoPanel);
        southPanel.add(buttonPanel);
        add(southPanel, "5, 5");
    }

    /**
     * Reset the text area given new pre-formatted text and array of lines to highlight.
     * 
     * @param text The new text consisting of \n separated lines.
     * @param lines The array of lines to highlight - 1 based.
     * @param maskList The list of attributes to mask/replace (may be null). 
     */
    public void setTextAndHighlightLines(final String text, final int[] lines, final List<String> maskList) {
        linesToHighlight = lines;
        final Highlighter highlighter = textArea.getHighlighter();

        // this removes our highlights and with them the arrow.
        highlighter.removeAllHighlights();

        textArea.setMask(maskList);
        textArea.setText(text != null ? text : "");
        // Starting at offset 0 keeps the view at the top until updateScrollView moves it.
        textArea.setCaretPosition(0);
        // Shows current line 0. This is the final state of the label when there is nothing to
        // highlight.
        setStatsLabel(0);

        // Without lines the method ends here, with both buttons disabled and no painter marked
        // current.
        if ((linesToHighlight == null) || (linesToHighlight.length == 0)) {
            // no highlights for this text.
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            return;
        }

        // eliminate duplicates.
        final Set<Integer> set = new HashSet<Integer>();
        for (int line : linesToHighlight) {
            set.add(line);
        }

        final Integer[] temp = set.toArray(new Integer[0]);
        linesToHighlight = new int[temp.length];

        for (int i = 0; i < temp.length; i++) {
            linesToHighlight[i] = temp[i];
        }

        Arrays.sort(linesToHighlight);
        // A single highlighted line leaves nowhere to move, so the buttons are enabled only for
        // two or more lines.
        final boolean enableButtons = linesToHighlight.length > 1;
        nextButton.setEnabled(enableButtons);
        prevButton.setEnabled(enableButtons);

        for (int line : linesToHighlight) {
            // Each line must lie between 1 and the number of lines in the new text.
            final int[] offsets = getOffsetsForLine(line);
            final CurrentLineHighlighterPainter painter = new CurrentLineHighlighterPainter();
            this.lineToPainters.put(line, painter);

            try {
                // don't move the arrow, just position the painter.
                setLineRed(offsets[0], offsets[1], false);
                highlighter.addHighlight(offsets[0], offsets[1], painter);
            } catch (Throwable t) {
                // nothing to do.
                t.printStackTrace();
            }
        }

        // the previous text may have had more highlighted lines.
        if (index >= linesToHighlight.length) {
            index = 0;
        }

        final int currentLine = linesToHighlight[index];
        currentLinePainter = this.lineToPainters.get(currentLine);

        // The painter was just created and is not yet current, so this call makes its line bold
        // red and gives it the arrow.
        if (currentLinePainter != null) {
            currentLinePainter.setCurrentLine(true, currentLine);
        }

        // update the labels
        setStatsLabel(currentLine);
        updateScrollView(currentLine);
    }

    /**
     * Moves to the next or previous highlighted line when the user presses a navigation button.
     * 
     * @param e The event fired.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(final ActionEvent e) {
        // Any other event source leaves line at -1, which updateCurrentLine ignores apart from a
        // repaint.
        final Object source = e.getSource();
        int line = -1;
        if (source == nextButton) {
            line = getLineMovement(true);
        } else if (source == prevButton) {
            line = getLineMovement(false);
        }

        updateCurrentLine(line);
    }

    /**
     * Given a line (index into text) that is the current line. Set its arrow, make its row bold red,
     * make any other previously set red line black and change the current line label at the bottom to
     * this line number.
     * 
     * @param line A 1 based line number, -1 means do nothing.
     */
    private void updateCurrentLine(final int line) {
        if (line != -1) {
            final CurrentLineHighlighterPainter painter = this.lineToPainters.get(line);

            if (painter != null) {
                // The new line is turned on before the old one is turned off. Choosing the painter
                // that is already current leaves its bold text untouched.
                if (painter != currentLinePainter) {
                    painter.setCurrentLine(true, line);
                    currentLinePainter.setCurrentLine(false);
                    currentLinePainter = painter;
                }

                setStatsLabel(line);
            }

            updateScrollView(line);
        }

        // The arrow is drawn by the highlight painters, so a repaint is needed to move it to the
        // new line.
        repaint();
    }

    /**
     * Make sure the view shows the current line in question.
     * 
     * @param line 1 based line number to scroll into view.
     */
    private void updateScrollView(final int line) {
        // -1 means nothing to do.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (line != -1) {
                    final int[] offsets = getOffsetsForLine(line);

                    try {
                        Rectangle rec = textArea.modelToView(offsets[0]);

                        if (getParent() != null) {
                            textArea.scrollRectToVisible(rec);
                        }
                    } catch (Throwable t) {
                        // nothing to do.
                        t.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * perform the move to the next/prev line.
     * 
     * @param isNext true if next, false otherwise.
     * @return 1 based number of line to move the arrow to.
     */
    private int getLineMovement(final boolean isNext) {
        // lastAdvance is read by setStatsLabel to decide whether a wrap message is shown.
        this.lastAdvance = isNext ? Movement.NEXT : Movement.PREVIOUS;

        if (isNext) {
            // Both directions wrap. With 3 lines, Next from index 2 goes to 0, and Previous from
            // index 0 goes to 2.
            this.index = index + 1 < this.linesToHighlight.length ? index + 1 : 0;
        } else {
            // wrap to the last line when at the top of the list.
            this.index = index == 0 ? this.linesToHighlight.length - 1 : index - 1;
        }

        return linesToHighlight[this.index];
    }

    /**
     * Return start and end offsets for a given line number.
     * 
     * @param line The line number to get offsets for. 1 based.
     * @return The offsets where x = start, y = end.
     */
    private int[] getOffsetsForLine(final int line) {
        final Document document = textArea.getDocument();
        // Root elements are 0 based paragraphs, hence line - 1. The end offset includes the line's
        // newline. For the last line it is one beyond the document length.
        final Element elem = document.getDefaultRootElement().getElement(line - 1);
        final int[] startend = { elem.getStartOffset(), elem.getEndOffset() };

        return startend;
    }

    /**
     * Based on the text in the textarea set the line label with the stats.
     * 
     * @param current The line number shown as current; values outside the text show 0.
     */
    private void setStatsLabel(final int current) {
        final int highlighted = (this.linesToHighlight != null) ? this.linesToHighlight.length : 0;
        final int total = textArea.getDocument().getDefaultRootElement().getElementCount();
        String html;

        // Out-of-range values show as 0, e.g. current 12 in a 10 line text.
        final int passedLine = current >= 0 && current <= total ? current : 0;

        html = "<html><p>" + "<b>" + TOTAL_LINE_LABEL + "</b>" + total + "&nbsp&nbsp&nbsp" + "<b>"
               + highlightLabel + "</b>"
               + highlighted + "&nbsp&nbsp&nbsp" + "<b>" + CURRENT_LINE_LABEL + "</b>" + passedLine
               + "</p></html>";
        lineLabel.setText(html);

        // The wrap message needs at least two lines. It appears only when the last move wrapped:
        // Next landing on index 0 or Previous landing on the last index.
        if ((linesToHighlight != null) && (linesToHighlight.length > 1)) {
            String text = "";

            if ((lastAdvance == Movement.NEXT) && (index == 0)) {
                text = WRAP_TEXT;
            } else if ((lastAdvance == Movement.PREVIOUS) && (index == (linesToHighlight.length - 1))) {
                text = PREV_WRAP_TEXT;
            }

            html = "<html><font color='#FF0000'><p>" + "<b>" + text + "</b>" + "</p></font></html>";
        } else {
            html = "";
        }

        wrapLabel.setText(html);
    }

    /**
     * Given start and ending offsets, make the corresponding line red font. This is used for lines
     * that have is highlight (not necessarily current movement highlight but does correspond
     * visually.)
     * 
     * @param start The starting position of the line {@link #getOffsetsForLine(int)}.
     * @param end The ending position of the line.
     * @param bold true to make the line bold.
     */
    private void setLineRed(final int start, final int end, boolean bold) {
        final StyledDocument sd = textArea.getStyledDocument();

        if (sd != null) {
            // The paragraph's logical style is copied, so the shared Style itself is not modified.
            final Style style = sd.getLogicalStyle(start);

            if (style != null) {
                final AttributeSet attributeSet = style.copyAttributes();
                final SimpleAttributeSet sas = new SimpleAttributeSet(attributeSet);
                StyleConstants.setForeground(sas, Color.RED);
                
                if(bold) {
                    StyleConstants.setBold(sas, true);
                }
                
                // Replace mode discards the line's earlier character attributes. Calling this with
                // bold false therefore also removes bold set by an earlier call.
                sd.setCharacterAttributes(start, end - start, sas, true);
            }
        }
    }
}
