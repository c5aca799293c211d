/*
 * Shows two texts side by side with their differences aligned and colored, plus a legend with
 * counts and next/previous buttons. The constructor loads both texts into read-only maskable
 * panes, then showDiffs walks the Difference array once. It inserts blank lines so that matching
 * content lines up, adds per-line highlights, and records in diffShifts how far later entries have
 * moved. The four scrollbars are cross-linked so that scrolling one side scrolls the other.
 * moveToDiff cycles through the differences and moves both viewports together with mirroring
 * suspended, and dispose detaches the listeners the constructor registered.
 */
package com.rendato.spectrum.app.swing.panel;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.SingleLineHighlighterPainter;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JMaskableTextPane;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.diff.Difference;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Acts as its own listener for the four scrollbars and the two navigation buttons; dispose removes
 * exactly these registrations.
 */
public class JDiffPanel extends JPanel implements Disposable, AdjustmentListener, ActionListener {
    private static final long serialVersionUID = 1L;

    private static final int BORDER = 0;
    private static final int VERTICAL_GAP = 2;
    private static final int HORIZONTAL_GAP = 5;
    private static final int PADDING = 5;

    /**
     * Set only while moveToDiff positions both viewports itself, so adjustmentValueChanged does
     * not copy one side's scrollbar value onto the other in the middle of that move.
     */
    private boolean ignoreMovement = false;

    private static final Color missingColor = new Color(255, 160, 180);
    private static final Color addedColor = new Color(180, 255, 180);
    private static final Color changedColor = new Color(160, 200, 255);
    private static final Color grayColor = ColorMap.getColor("navigation_row_color"); //NON-NLS-1$

    /**
     * Gray marks the pane that received blank padding lines for an added or removed block; the
     * other three colors match the legend labels.
     */
    private SingleLineHighlighterPainter highlightMissing = new SingleLineHighlighterPainter(missingColor);
    private SingleLineHighlighterPainter highlightAdded = new SingleLineHighlighterPainter(addedColor);
    private SingleLineHighlighterPainter highlightChanged = new SingleLineHighlighterPainter(changedColor);
    private SingleLineHighlighterPainter highlightGray = new SingleLineHighlighterPainter(grayColor);

    // -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] SIZES = {{BORDER, -1.0, VERTICAL_GAP, -1.0, BORDER}, // columns
            {BORDER, -2.0, VERTICAL_GAP, -1.0, HORIZONTAL_GAP, -2.0, BORDER}}; // rows

    /**
     * Two preferred-size columns at 1 and 3 hold the next and previous buttons, and four
     * stretching columns at 5, 7, 9 and 11 hold the Added, Removed, Changed and Masked labels, all
     * in row 1.
     */
    private static final double[][] LEGEND_SIZES = {
            {BORDER, -2.0, HORIZONTAL_GAP, -2.0, HORIZONTAL_GAP, -1.0, HORIZONTAL_GAP, -1.0, HORIZONTAL_GAP, -1.0,
                    HORIZONTAL_GAP, -1.0, BORDER}, // columns
            {BORDER, -1.0, BORDER}}; // rows

    private JMaskableTextPane leftTextPane = null;
    private JMaskableTextPane rightTextPane = null;
    private JLabel leftHeading = null;
    private JLabel rightHeading = null;

    private JViewport leftViewport = null;
    private JViewport rightViewport = null;

    private JScrollBar leftHorScroll;
    private JScrollBar leftVertScroll;
    private JScrollBar rightHorScroll;
    private JScrollBar rightVertScroll;

    /**
     * Index into diffs of the difference last navigated to; it is -1 before the first move, so the
     * constructor's moveToDiff(true) lands on index 0.
     */
    private int currentDiffLine = -1;
    private Difference[] diffs = null;
    /**
     * diffShifts[i] is the number of blank lines that earlier entries inserted into the right
     * pane; it is added to diffs[i].getStart() to find that entry's line in the padded documents.
     * It is filled by showDiffs and read by moveToDiff.
     */
    private int[] diffShifts;

    private JButton next = null;
    private JButton prev = null;

    public JDiffPanel(final ApplicationContext context, final String leftLabel, final String leftText,
            final String rightLabel, final String rightText, final Difference[] in_diffs,
            final List<String> maskList) {

        // diffs must be non-null, because its length sizes diffShifts and is read by showDiffs,
        // isDifferent and moveToDiff.
        diffs = in_diffs;

        setLayout(new TableLayout(SIZES));

        if (leftLabel != null) {
            leftHeading = new JLabel(leftLabel);
            add(leftHeading, "1,1"); //$NON-NLS-1$
        }
        if (rightLabel != null) {
            rightHeading = new JLabel(rightLabel);
            add(rightHeading, "3,1"); //$NON-NLS-1$
        }

        // Create left and right text panels

        leftTextPane = new JMaskableTextPane();
        leftTextPane.setMask(maskList);
        rightTextPane = new JMaskableTextPane();
        rightTextPane.setMask(maskList);

        DefaultHighlighter hilite = (DefaultHighlighter) leftTextPane.getHighlighter();
        // Non-layered mode makes the highlighter call each painter with the component's bounds,
        // which suits the zero-width start-of-line highlights added in setHighlight.
        hilite.setDrawsLayeredHighlights(false);

        hilite = (DefaultHighlighter) rightTextPane.getHighlighter();
        hilite.setDrawsLayeredHighlights(false);

        // Text is loaded before showDiffs runs, because the padding and highlights are computed
        // against the line elements of these documents.
        rightTextPane.setText(rightText);
        leftTextPane.setText(leftText);

        rightTextPane.setCaretPosition(0);
        rightTextPane.setEditable(false);
        leftTextPane.setCaretPosition(0);
        leftTextPane.setEditable(false);

        // Every shift starts at zero; showDiffs propagates and grows the shifts in index order.
        diffShifts = new int[diffs.length];

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(leftTextPane);

        JScrollPane scroll = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        leftHorScroll = scroll.getHorizontalScrollBar();
        // Each scrollbar reports to adjustmentValueChanged, which copies its value to the matching
        // bar on the other side.
        leftHorScroll.addAdjustmentListener(this);
        leftVertScroll = scroll.getVerticalScrollBar();
        leftVertScroll.addAdjustmentListener(this);
        leftViewport = scroll.getViewport();

        add(scroll, "1,3"); //$NON-NLS-1$

        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(rightTextPane);

        scroll = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        rightVertScroll = scroll.getVerticalScrollBar();
        rightVertScroll.addAdjustmentListener(this);
        rightHorScroll = scroll.getHorizontalScrollBar();
        rightHorScroll.addAdjustmentListener(this);
        rightViewport = scroll.getViewport();

        add(scroll, "3,3"); //$NON-NLS-1$

        //
        // Create legend pane
        //
        JPanel legend = new JPanel();
        legend.setLayout(new TableLayout(LEGEND_SIZES));

        next = new JButton(StandardLabels.NEXT);
        next.addActionListener(this);
        legend.add(next, "1,1");

        prev = new JButton(StandardLabels.PREVIOUS);
        prev.addActionListener(this);
        legend.add(prev, "3,1");

        // This must run after the panes hold their text and diffShifts exists, because it pads and
        // highlights the documents and adds the count labels to the legend.
        showDiffs(legend);

        // Starting from currentDiffLine -1, this selects and scrolls to the first difference, or
        // does nothing when there are none.
        moveToDiff(true);
        // The legend spans columns 1 to 3 of the bottom, preferred-height row.
        add(legend, "1,5,3,5"); //$NON-NLS-1$
    }

    /**
     * The label text comes from ResourceManager for this class under the key text, with count as
     * the single format argument; setOpaque is needed for the background color to be painted.
     */
    public JLabel createLegendLabel(final String text, final int count, final Color color) {
        JLabel label = new JLabel(
                ResourceManager.formatString(JDiffPanel.class, text, new Object[] { Integer.valueOf(count) }));
        label.setBackground(color);
        label.setOpaque(true);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEtchedBorder());
        return label;
    }

    public boolean isDifferent() {
        // True when at least one Difference was supplied; masked lines play no part in this test.
        return diffs.length != 0;
    }

    /**
     * Converts the 1-based range line1..line2 to 0-based lines and adds one zero-width highlight
     * at the start offset of each line, drawn with the given painter.
     */
    private void setHighlight(final JMaskableTextPane textPane, final int line1, final int line2,
            final DefaultHighlighter.DefaultHighlightPainter highlighter) {
        StyledDocument doc = (StyledDocument) textPane.getDocument();
        DefaultHighlighter hlite = (DefaultHighlighter) textPane.getHighlighter();
        int line, offset;
        int lastOffset = doc.getEndPosition().getOffset();
        // Index of the line holding the end position; getOffset uses it to decide when a line lies
        // past the end.
        int totLines = doc.getDefaultRootElement().getElementIndex(lastOffset);

        // In diffs vector, first line is numbered '1', whereas JTextArea
        // line number starts from zero
        int linePosn1;
        int linePosn2;
        if (line1 == 0) {
            linePosn1 = line1 + 1;
            linePosn2 = line2 + 1;
        } else {
            linePosn1 = line1;
            linePosn2 = line2;
        }
        for (line = linePosn1 - 1; line < linePosn2; line++) {
            // Negative indices are skipped; lines past the end map to the document end through
            // getOffset.
            if (line >= 0) {
                offset = getOffset(doc, line, lastOffset, totLines);
                if (offset >= 0) {
                    try {
                        // A failure is printed, and the loop goes on with the next line.
                        hlite.addHighlight(offset, offset, highlighter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    repaint();
                }
            }
        }
    }

    private void highlightRegion1(final int line1, final int line2,
            final DefaultHighlighter.DefaultHighlightPainter highlighter) {
        setHighlight(leftTextPane, line1, line2, highlighter);
    }

    private void highlightRegion2(final int line1, final int line2,
            final DefaultHighlighter.DefaultHighlightPainter highlighter) {
        setHighlight(rightTextPane, line1, line2, highlighter);
    }

    private void showDiffs(final JPanel legend) {
        int added = 0;
        int removed = 0;
        int changed = 0;
        int n = diffs.length;
        int end, start, num_lines;
        int lorig_lines, rorig_lines;
        int empty_lines;

        for (int i = 0; i < n; i++) {
            Difference action = diffs[i];
            // This is the entry's position in the already padded documents. For example, if
            // diffs[0] adds 2 lines, diffShifts[1] becomes 2, so a diffs[1] starting at 10 is
            // treated as starting at 12.
            start = action.getStart() + diffShifts[i];
            end = start + action.getLength() - 1;
            num_lines = action.getLength();
            lorig_lines = action.getLeftOrigLength();
            rorig_lines = action.getRightOrigLength();

            // The next entry inherits this shift before the switch adds any right-side padding
            // made here.
            if (i < n - 1) {
                diffShifts[i + 1] = diffShifts[i];
            }

            switch (action.getType()) {
                // Removed lines: the left pane gets num_lines blank lines inserted before 1-based
                // line start, so they occupy lines start..end opposite the right's removed lines.
                // Left padding does not change later shifts.
                case 0: // removed
                    addEmptyLines1(start - 1, num_lines);
                    highlightRegion1(start, end, highlightGray);
                    highlightRegion2(start, end, highlightMissing);
                    removed += num_lines;
                    break;

                // Added lines: blank lines go into the right pane at 0-based line start, that is,
                // after 1-based line start. Both sides are therefore highlighted one line lower,
                // start+1..end+1, and later entries shift by num_lines.
                case 1: // added
                    addEmptyLines2(start, num_lines);
                    if (i < n - 1) {
                        diffShifts[i + 1] += num_lines;
                    }
                    highlightRegion1(start + 1, end + 1, highlightAdded);
                    highlightRegion2(start + 1, end + 1, highlightGray);
                    added += num_lines;
                    break;

                case 2: // changed
                    if (lorig_lines < num_lines) {
                        empty_lines = num_lines - lorig_lines;
                        int new_start = start + lorig_lines - 1;
                        addEmptyLines1(new_start, empty_lines);
                    }
                    if (rorig_lines < num_lines) {
                        empty_lines = num_lines - rorig_lines;
                        int new_start = start + rorig_lines - 1;
                        addEmptyLines2(new_start, empty_lines);
                        if (i < n - 1) {
                            diffShifts[i + 1] += empty_lines;
                        }
                    }
                    highlightRegion1(start, end, highlightChanged);
                    highlightRegion2(start, end, highlightChanged);
                    changed += num_lines;
                    break;
            }
        }

        // Add legend labels
        JLabel label = createLegendLabel("Added", added, addedColor);
        legend.add(label, "5,1");

        label = createLegendLabel("Removed", removed, missingColor);
        legend.add(label, "7,1");

        label = createLegendLabel("Changed", changed, changedColor);
        legend.add(label, "9,1");

        int masked1 = leftTextPane.getNumMaskedLines();
        int masked2 = rightTextPane.getNumMaskedLines();
        // The masked count is the larger of the two panes' counts, shown in the mask highlight
        // color.
        label = createLegendLabel("Masked", (masked1 > masked2) ? masked1 : masked2, leftTextPane.getMaskHiliteColor());
        label.setForeground(Color.white);

        legend.add(label, "11,1");
    }

    /**
     * Inserts numLines newline characters at the start offset of the 0-based line, pushing that
     * line down; a line past the end inserts at the document end, and a count of zero inserts an
     * empty string.
     */
    private void addEmptyLines(final StyledDocument doc, final int line, final int numLines) {
        int offset = getOffset(doc, line);

        String insStr = strCharacters('\n', numLines);

        try {
            doc.insertString(offset, insStr, null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private int getOffset(final StyledDocument doc, final int line) {
        return getOffset(doc, line, -1, -1);
    }

    /**
     * Returns the start offset of the 0-based line, or the document length when the line is past
     * totLines or has no element; passing -1 for last or total makes the method compute that value
     * from doc.
     */
    private int getOffset(final StyledDocument doc, final int line, final int last, final int total) {
        int offset;
        int lastOffset = last;
        if (last == -1) // not set
        {
            lastOffset = doc.getEndPosition().getOffset();
        }

        int totLines = total;
        if (total == -1) // not set
        {
            totLines = doc.getDefaultRootElement().getElementIndex(lastOffset);
        }

        // getEndPosition sits one past the last character, so this fallback is the document
        // length.
        offset = lastOffset - 1;
        if (line <= totLines) {
            Element e = doc.getDefaultRootElement().getElement(line);
            if (e != null) {
                offset = e.getStartOffset();
            }
        }
        return offset;
    }

    /**
     * Builds num copies of c; a zero or negative num gives an empty string.
     */
    private String strCharacters(final char c, final int num) {
        StringBuffer s = new StringBuffer();
        int j = num;

        while (j-- > 0) {
            s.append(c);
        }

        return s.toString();
    }

    private void addEmptyLines1(final int line, final int numLines) {
        StyledDocument doc = (StyledDocument) leftTextPane.getDocument();
        addEmptyLines(doc, line, numLines);
    }

    private void addEmptyLines2(final int line, final int numLines) {
        StyledDocument doc = (StyledDocument) rightTextPane.getDocument();
        addEmptyLines(doc, line, numLines);
    }

    @Override
    public void dispose() {
        next.removeActionListener(this);
        prev.removeActionListener(this);
        leftHorScroll.removeAdjustmentListener(this);
        leftVertScroll.removeAdjustmentListener(this);
        rightVertScroll.removeAdjustmentListener(this);
        rightHorScroll.removeAdjustmentListener(this);
    }

    @Override
    public void adjustmentValueChanged(final AdjustmentEvent e) {
        // Setting the other bar fires its own event, which sets this bar to the value it already
        // has; an unchanged value fires nothing, so the exchange stops after one round.
        if (!ignoreMovement) {
            if (leftVertScroll == e.getSource()) // left side vertical scroll
            {
                rightVertScroll.setValue(leftVertScroll.getValue());
            } else if (leftHorScroll == e.getSource()) // left side horizontal scroll
            {
                rightHorScroll.setValue(leftHorScroll.getValue());
            } else if (rightVertScroll == e.getSource()) // right side vertical scroll
            {
                leftVertScroll.setValue(rightVertScroll.getValue());
            } else if (rightHorScroll == e.getSource()) // right side horizontal scroll
            {
                leftHorScroll.setValue(rightHorScroll.getValue());
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (next == e.getSource()) {
            moveToDiff(true);
        } else if (prev == e.getSource()) {
            moveToDiff(false);
        }
    }

    /**
     * Cycles through diffs with wrap-around, puts the left caret on the target line, and scrolls
     * both viewports to the same position unless the difference is already in view. With three
     * differences, forward from index 2 goes to 0 and backward from 0 goes to 2.
     */
    public void moveToDiff(boolean forward) {
        if (forward) // forward
        {
            if (diffs.length == 0) {
                return;
            }
            currentDiffLine++;
            if (currentDiffLine >= diffs.length) {
                currentDiffLine = 0;
            }
            forward = true;
        } else // backward
        {
            if (diffs.length == 0) {
                return;
            }
            currentDiffLine--;
            if (currentDiffLine < 0) {
                currentDiffLine = diffs.length - 1;
            }
        }

        Difference diff = diffs[currentDiffLine];
        int ypos;
        int viewSize;
        int length;
        // This is the same shifted start that showDiffs used.
        int line = diff.getStart() + diffShifts[currentDiffLine];
        // Added differences are highlighted one line below their start. This correction is applied
        // in both directions.
        if (diff.getType() == 1) {
            line++;
        }
        StyledDocument doc = (StyledDocument) leftTextPane.getDocument();
        int totalLines = doc.getDefaultRootElement().getElementCount();
        // Here total is the element count rather than the last element's index, so a line equal to
        // the count gets a null element and falls back to the document end.
        int offset = getOffset(doc, line, -1, totalLines);

        leftTextPane.setCaretPosition(offset);

        int padding = PADDING;
        if (line <= PADDING) {
            padding = line / 2;
        }

        // Guards the divisions below against a zero line count.
        if (totalLines < 1) {
            totalLines = 1;
        }

        int totalHeight = leftTextPane.getSize().height;

        Point current_pos = leftViewport.getViewPosition();

        int viewHeight = leftViewport.getExtentSize().height;

        ypos = totalHeight * (line - padding - 1) / (totalLines + 1);
        viewSize = leftViewport.getViewRect().y;
        length = diff.getLength();
        // Scrolls only when the estimated block starts above the visible top or ends below the
        // visible bottom. With the view at y 0 and height 200, the end at 220 forces a move to
        // 140.
        if (ypos < current_pos.y || ypos + (length + padding) * totalHeight / totalLines > current_pos.y + viewHeight) {
            current_pos.y = ypos;

            // Both viewports are moved directly, so mirroring is switched off meanwhile to keep
            // their scrollbar events from echoing to each other.
            ignoreMovement = true;
            leftViewport.setViewPosition(current_pos);
            rightViewport.setViewPosition(current_pos);
            ignoreMovement = false;
            repaint();
        }
    }
}
