/*
 * Extends a Swing label so the user can select part of its text with the mouse, see that part
 * highlighted and copy it. A SelectionAdapter turns presses, drags and double or triple clicks
 * into two points, p1 and p2, in component pixels; a highlight is drawn only while p2 lies right
 * of p1. paint draws the normal label into an offscreen image and recolors the pixels between
 * those points through SelectionInvertor. To get text back, the points are mapped to offsets in
 * the label's HTML view, which is built on a shared scratch label when the text is plain. The text
 * then goes to the system clipboard or the platform's selection clipboard. Selection stays off
 * until enableSelectionIntel runs, and dispose removes the listeners again.
 */
package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;
import com.rendato.util.MutableInt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.text.BreakIterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * User selectable JLabel
 */
public class SelectableJLabel extends JLabel implements FocusListener, KeyListener, Disposable {

    private static final long serialVersionUID = 1L;

    /**
     * Created once by enableSelectionIntel; null means selection is off, and dispose sets it back
     * to null.
     */
    private SelectionAdapter selectionAdapter = null;

    /**
     * These scratch objects are static and shared by every instance, so their uses must not
     * overlap; each use of scratchRectangle first resets it to the current component bounds before
     * passing it to the view.
     */
    private static final Rectangle scratchRectangle = new Rectangle();
    private static final JLabel scratchLabel = new JLabel();

    // return value for view to model conversion
    private static final Position.Bias[] positionBias = new Position.Bias[1];

    /**
     * Sentinel for no selection. p1 and p2 can both refer to this one instance, so code must
     * assign new points instead of calling setLocation on it.
     */
    private static final Point INVALID_POINT = new Point(-1, -1);

    /**
     * Left and right ends of the highlighted run, in component pixels with a shared y; paint
     * highlights only when p2.x exceeds p1.x.
     */
    private Point p1 = INVALID_POINT;
    private Point p2 = INVALID_POINT;

    // most recently created copy popup menu
    private JPopupMenu copyPopupMenu = null;

    /**
     * Turns mouse input into selection points and supplies the right-click copy menu. Handlers
     * first subtract the text rectangle's x through adjustForAlignments, so view lookups work in
     * the text's own coordinates. Those that map points through the view add the same amount back
     * before storing p1 and p2.
     */
    private class SelectionAdapter extends AbstractPopupMenu
    {

        // anchor location - where first mouse click occurred
        Point anchor;

        // most recent mouse coords
        Point last;

        /**
         * Construct a SelectionAdapter for the given component.
         * @param owner owner component
         */
        public SelectionAdapter(Component owner)
        {
            super(owner);
        }

        /**
         * Builds a new menu on each call and keeps it in copyPopupMenu, so focusLost can see that
         * it is open and keep the highlight while the user picks Copy.
         */
        protected JPopupMenu createPopup(MouseEvent me) {

            copyPopupMenu = new JPopupMenu();


            // add copy menu item
            Action doAction1 = new AbstractAction(StandardLabels.COPY) {
                private static final long serialVersionUID = 1L;

                @Override
				public void actionPerformed(ActionEvent e)
                {
                    // disabled on invalid case, so do not worry about it here
                    extractTextFromView(true);
                }

				// Because the menu is rebuilt for every popup, this is read fresh each time; equal
				// points, including the no-selection sentinel, grey Copy out.
				@Override
				public boolean isEnabled() {
					
					// disable if the user has not selected
					return (!p1.equals(p2));
				}
            };

            // Ctrl+C with the menu closed is handled separately by keyPressed.
            doAction1.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(StandardLabels.COPY_HOTKEY, InputEvent.CTRL_MASK));            

            copyPopupMenu.add(new JMenuItem(doAction1));

            return copyPopupMenu;
        }

        /**
         * Handles mouse click
         */
        public void mouseClicked(MouseEvent me)
        {
            // Only the left button selects. A single click changes nothing here, because
            // mousePressed has already collapsed the selection at that point.
            if (!SwingUtilities.isLeftMouseButton(me))
            {
                return;
            }

            Point clickedPoint = me.getPoint();

            boolean changed = false;

            // A click outside the text band clears the selection.
            if (!isPointOnText(clickedPoint))
            {
                p1 = p2 = INVALID_POINT;
                return;
            }

            requestFocus();  // request the focus

            // Mutates clickedPoint into text coordinates; the returned shift is added back to p1
            // and p2 below.
            int translationAmount = adjustForAlignments(clickedPoint);

            // Double click: map the point to a model offset, widen it to word boundaries and turn
            // those back into pixel ends. Clicking inside "hello" in "hello world" gives offsets 0
            // and 5.
            if (me.getClickCount() == 2)
            {
                View view = getView();

                scratchRectangle.setBounds(0, 0, getWidth(), getHeight());

                int pos = view.viewToModel((int)clickedPoint.getX(), (int)clickedPoint.getY(), scratchRectangle, positionBias);

                int modelXP1 = getWordStart(pos);
                int modelXP2 = getWordEnd(pos);

                try
                {
                    Point[] pts = getPoints(view, modelXP1, modelXP2, null, null);
                    p1 = pts[0];
                    p2 = pts[1];
                    changed = true;
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }

            }
            else if (me.getClickCount() == 3)
            {
                // Triple click: select the clicked row from x 0 to the pixel position of the end
                // of the last word.
                try
                {
                    // select entire row
                    int y = (int)clickedPoint.getY();
                    p1 = new Point(0, y);

                    // A model offset, which modelToView below turns into a pixel x.
                    int x = getEndOfLastWord();

                    scratchRectangle.setBounds(0, 0, getWidth(), getHeight());

                    Shape s = getView().modelToView(x, scratchRectangle, null);

                    x = Math.round((float)s.getBounds().getX());
                    p2 = new Point(x, y);
                    changed = true;
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }

            // Only a successful double or triple click lands here; if a view lookup threw, the old
            // points stay and nothing is repainted.
            if (changed)
            {
                // update points for offset
                p1.setLocation(p1.getX()+translationAmount, p1.getY());
                p2.setLocation(p2.getX()+translationAmount, p2.getY());

                repaint();
                // The selection clipboard is filled from the new points, so this must follow the
                // assignments above.
                updateSystemSelection();
            }

        }

        /**
         * Starts a drag. Other buttons are passed unchanged to the base class.
         */
        public void mousePressed(MouseEvent me) {

            if (!SwingUtilities.isLeftMouseButton(me))
            {
                super.mousePressed(me);
                return;
            }

            Point clickedPoint = me.getPoint();

            if (!isPointOnText(clickedPoint))
            {
                p1 = p2 = INVALID_POINT;
                repaint();
                return;
            }

            requestFocus();  // request the focus

            // The returned shift is not needed here; the anchor and the collapsed selection stay
            // in text coordinates, which is the frame mouseDragged compares against.
            adjustForAlignments(clickedPoint);

            // clear position
            anchor = clickedPoint;
            // Both ends share this point, so the selection is empty until the mouse moves, and
            // paint draws no highlight at zero width.
            p1 = p2 = clickedPoint;
            
            repaint();
            updateSystemSelection();

        } // mouse pressed

        public void mouseDragged(MouseEvent me)
        {

            if (!SwingUtilities.isLeftMouseButton(me))
            {
                return;
            }

            Point clickedPoint = me.getPoint();

            // Ignore drags that began off the text, which left both points on the sentinel.
            if (p1.equals(p2) && p2.equals(INVALID_POINT))
            {
                return;
            }

            int translationAmount = adjustForAlignments(clickedPoint);

            Point last = clickedPoint;
            // Keep the y of the current right end, so the selection stays on one row.
            last.setLocation(last.getX(),p2.getY());
            
            // Order the ends around the anchor so that p1 is the left one; dragging to x 40 from
            // an anchor at 60 gives p1 at 40 and p2 at 60.
            if (last.getX() > anchor.getX()) 
            {
            	// user dragged mouse to right
                p1 = anchor;
                p2 = last;
            }
            else
            {
            	// user dragged mouse to left or didn't move cursor
                p1 = last;
                p2 = anchor;
            }           
            
            try
            {

                View view = getView();

                scratchRectangle.setBounds(0, 0, getWidth(), getHeight());

                // Each viewToModel call overwrites the shared bias slot, so the bias is copied out
                // before the second lookup.
                int pos1 = view.viewToModel(p1.x, p1.y, scratchRectangle, positionBias);
                Position.Bias leftPB = positionBias[0];

                int pos2 = view.viewToModel(p2.x, p2.y, scratchRectangle, positionBias);
                Position.Bias rightPB = positionBias[0];


                // Snaps both ends to character edges by asking the view for the bounds of the
                // whole run.
                Point[] pts = getPoints(view, pos1, pos2, leftPB, rightPB);

                p1 = pts[0];
                p2 = pts[1];
                
                // update points for offset
                p1.setLocation(p1.getX()+translationAmount, p1.getY());
                p2.setLocation(p2.getX()+translationAmount, p2.getY());
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }

            repaint();
            updateSystemSelection();
        }

        /**
         * Returns the left and right pixel edges of the model range p1 to p2, both at the top y of
         * the run. The int parameters hide the outer fields with the same names.
         */
        private Point[] getPoints(View view, int p1, int p2,
                                  Position.Bias leftPB, Position.Bias rightPB) throws Throwable
        {
            scratchRectangle.setBounds(0, 0, getWidth(), getHeight());
            Shape s = view.modelToView(p1, leftPB, p2, rightPB, scratchRectangle);

            // make the shape an actual rectangle
            Rectangle r = s.getBounds();

            int x = (int)Math.round(r.getX());
            int y = (int)Math.round(r.getY());
            int w = (int)Math.round(r.getX()+r.getWidth());

            return new Point[] {new Point(x, y), new Point(w, y)};
        }

        // remove alignment offsets from starting point
        // this allows logical text alignments to work
        private int adjustForAlignments(Point p)
        {

            // The text rectangle's x already covers alignment, insets, icon and leading spaces;
            // with text starting at x 30, a click at 45 becomes 15 and 30 is returned.
            Rectangle r = getTextRectangle();

            int translationAmount = (int)r.getX();

            p.setLocation(p.getX() - translationAmount, p.getY());

            return translationAmount;
        }

        private boolean isPointOnText(Point p)
        {

            // Accepts a point within 3 pixels left or right of the text rectangle, clipped to the
            // component; only x is checked. For text at x 10 and 50 wide on a 100 pixel label, x
            // from 7 to 63 counts.
            final int BOUNDRY_THRESHOLD = 3;

            // determine what we sort of text we are on
            Rectangle rec = getTextRectangle();

            double x1 = rec.getX();
            double x2 = x1+rec.getWidth();

            x1 -= BOUNDRY_THRESHOLD;

            if (x1 < 0)
            {
                x1 = 0;
            }

            x2 += BOUNDRY_THRESHOLD;

            if (x2 > getWidth())
            {
                x2 = getWidth();
            }

            return (p.getX() >= x1 && p.getX() <= x2);
        }

    }

    // rgb color filter implementation
    // recolors pixels within the selection
    private static class SelectionInvertor extends RGBImageFilter {

        /**
         * A pixel counts as background when its red, green and blue each lie within 25 of the
         * background's.
         */
        private static final int COLOR_THRESHOLD = 25;
        private int x1, x2, y1, y2;
        private Color background;

        private static final int DEFAULT_SELECTION_COLOR = 0x0A246A;
        private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xffffff;
        private static final int RGB_MASK = 0xffffff;
        private static final int ALPHA_MASK = 0xff000000;

        /**
         * Shared by all filters and filled once from a JEditorPane; -1 marks them as unset, a
         * value that a color masked to 24 bits can never take.
         */
        private static int selectionColor = -1;
        private static int selectedTextColor = -1;

        /**
         * With canFilterIndexColorModel false, RGBImageFilter filters real pixels instead of an
         * indexed palette, so filterRGB gets the x and y it needs to test against the selection
         * box.
         */
        public SelectionInvertor() {
            // default to true
            canFilterIndexColorModel = false;

            initColors();
        }

        public void setValues(int x1, int x2, int y1, int y2, Color background)
        {
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
            this.background = background;
        }

        private void initColors()
        {
            if (selectionColor == -1 || selectedTextColor == -1)
            {
                // JEditorPane has colors I want
                Color c = null;
                JEditorPane ep = new JEditorPane();

                c = ep.getSelectionColor();
                // Alpha is masked off so that filterRGB can merge in each pixel's own alpha.
                selectionColor = (c != null) ? (c.getRGB()&0x00ffffff) : DEFAULT_SELECTION_COLOR;

                c = ep.getSelectedTextColor();
                selectedTextColor = (c != null) ? (c.getRGB()&0x00ffffff) : DEFAULT_SELECTED_TEXT_COLOR;
            }
        }

        // within the selection, set pixels close to the background color to the
        // selection color and all others to the selected text color, keeping the alpha
        public int filterRGB(int x, int y, int rgb) {

            int color = (rgb & RGB_MASK);
            int returnValue = color;

            int alphaBits = (rgb & ALPHA_MASK);

            // x1 != x2 skips empty selections, and the box is inclusive on all sides. For
            // background (238,238,238), a pixel (220,230,250) is within 25 on every channel and
            // becomes the selection color, while black text becomes the selected text color.
            if (x1 != x2 &&
                    x >= x1 && x <= x2 &&
                    y >= y1 && y <= y2)
            {
                int r = (color & 0X00FF0000) >> 16;
                int g = (color & 0X0000FF00) >> 8;
                int b = (color & 0X000000FF);

                if (isRGBWithinBackgroundThreshold(r, g, b))
                {
                    returnValue = selectionColor;
                } else
                {
                    returnValue = selectedTextColor;
                }
            }

            return (alphaBits | returnValue);
        }

        private boolean isRGBWithinBackgroundThreshold(int r, int g, int b)
        {
            int testR = background.getRed();
            int testG = background.getGreen();
            int testB = background.getBlue();

            return (r >= testR - COLOR_THRESHOLD && r <= testR + COLOR_THRESHOLD &&
                    g >= testG - COLOR_THRESHOLD && g <= testG + COLOR_THRESHOLD &&
                    b >= testB - COLOR_THRESHOLD && b <= testB + COLOR_THRESHOLD);
        }

        /**
         * Uses the single shared SI, so each call overwrites the box and background set by the
         * previous one. FilteredImageSource applies the filter when the returned image is
         * produced, not during this call.
         */
        public static Image createSelectionImage(Image i, int x1, int x2, int y1, int y2, Color background)
        {

            SI.setValues(x1, x2, y1, y2, background);

            ImageProducer prod = new FilteredImageSource(i.getSource(), SI);

            return Toolkit.getDefaultToolkit().createImage(prod);
        }
        
        // one instance
        private static final SelectionInvertor SI = new SelectionInvertor();
    }

    /**
     * Every constructor except the four-argument one given true leaves selection off until
     * enableSelectionIntel is called.
     */
    public SelectableJLabel(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    public SelectableJLabel(String text) {
        this(text, null, LEADING);
    }

    public SelectableJLabel(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    public SelectableJLabel(Icon image) {
        this(null, image, CENTER);
    }

    public SelectableJLabel() {
        this("", null, LEADING);
    }

    public SelectableJLabel(String text, Icon icon, int horizontalAlignment) {
       this(text, icon, horizontalAlignment, false);
    }

    /**
     * Put everything together here
     * @param text label to show
     * @param icon icon to show
     * @param horizontalAlignment alignment of the label
     * @param isSelectable is selectable if true
     */
    public SelectableJLabel(String text, Icon icon, int horizontalAlignment, boolean isSelectable) {
        
    	super(text, icon, horizontalAlignment);

        if (isSelectable)
        {
            // add the magic
            enableSelectionIntel();
        }
    }

    /**
     * Turn on the selection text listeners
     */
    public void enableSelectionIntel()
    {
        // The null check means repeated calls add the listeners only once. The focus and key
        // listeners let the label drop its highlight when focus leaves and copy on Ctrl+C or
        // Ctrl+Insert.
        if (selectionAdapter == null)
        {

            // it doesn't take much to create one of these
            selectionAdapter = new SelectionAdapter(this);
            addMouseMotionListener(selectionAdapter);

            setFocusable(true);
            addFocusListener(this);
            addKeyListener(this);
        }
    }


    /**
     * Paint the label with selection highlighting
     * @param g Graphics
     */
    public void paint(Graphics g) {

        // Highlight only when p2 lies right of p1; the sentinel and collapsed selections fall
        // through to a plain paint.
        if (p2.getX() - p1.getX() > 0)
        {

            Graphics2D g2d = null;

            try {

                // Paints the ordinary label into an offscreen image cleared to the background, so
                // the filter can tell text pixels from background pixels.
                Image labelImage = createImage(getWidth(), getHeight());
                g2d = (Graphics2D)labelImage.getGraphics();

                Color backgroundColor = getBackground();

                g2d.setFont(getFont());

                g2d.setBackground(backgroundColor);

                g2d.clearRect(0, 0, getWidth(), getHeight());

                super.paint(g2d);

                Rectangle textRectangle = getTextRectangle();

                int x1 = (int)p1.getX();
                int x2 = (int)p2.getX();
                // The recolored box spans the selected x range and the full height of the text
                // rectangle.
                int y1 = (int)textRectangle.getY();
                int y2 = (int)(y1+textRectangle.getHeight());

                Image selectedLabelImage = SelectionInvertor.createSelectionImage(labelImage, x1, x2, y1, y2, backgroundColor);

                g.drawImage(selectedLabelImage, 0, 0, null);

            } catch (Throwable e) {
                // just paint
                return;
            } finally
            {
                if (g2d != null)
                {
                    g2d.dispose();
                }
            }
        } else
        {
            super.paint(g);
        }

    }

    // returns the swing level html view
    private View getView()
    {
        // JLabel keeps an HTML view in this client property when its text is HTML. Plain text has
        // none, so a view is built on the shared scratch label.
        View view = (javax.swing.text.View)getClientProperty("html");  // NOI18N

        if (view == null) {
            Font font = getFont();

            // A static label is used so less objects are created.
            scratchLabel.setHorizontalAlignment(getHorizontalAlignment());
            scratchLabel.setHorizontalTextPosition(getHorizontalTextPosition());
            scratchLabel.setIconTextGap(getIconTextGap());
            scratchLabel.setLocale(getLocale());
            scratchLabel.setFont(font);
            scratchLabel.setIcon(isEnabled() ? getIcon() : getDisabledIcon());

            // Bold and italic are inferred from the font name and added back as tags, so the HTML
            // view measures the text in a matching style.
            String fontName = font.getFontName();
            boolean bold = false;
            boolean italic = false;

            if (fontName != null) {
                fontName = fontName.toLowerCase(Locale.ENGLISH);
                bold = fontName.contains("bold");  // NOI18N
                italic = fontName.contains("italic"); // NOI18N
            }

            // html wrap - add styling back in
            String text = "<html>" +  // NOI18N
                    ((bold) ? "<b>" : "") + // NOI18N
                    ((italic) ? "<i>" : "") + // NOI18N
                    getText() +
                    ((italic) ? "</i>" : "") + // NOI18N
                    ((bold) ? "</b>" : "") +
                    "</html>";
            
            scratchLabel.setText(text);
            // This view belongs to the shared scratch label and matches this label only until
            // another instance calls getView.
            view = (View)scratchLabel.getClientProperty("html"); // NOI18N

        }

        return view;

    }

    // handle copy to clipboard
    // returns the selected text
    private String extractTextFromView(boolean copyToClipboard)
    {
        String returnText = null;

        View view = getView();

        if (view != null)
        {
            scratchRectangle.setBounds(0, 0, getWidth(), getHeight());

            // p1 and p2 are stored with the text x added back, so it is removed again before
            // mapping them to offsets.
            int transX = (int)getTextRectangle().getX();

            int pos1 = view.viewToModel(p1.x-transX, p1.y, scratchRectangle, positionBias);
            int pos2 = view.viewToModel(p2.x-transX, p2.y, scratchRectangle, positionBias);

            Document doc = view.getDocument();
            try
            {
                // Takes p1 as the left end. If getText throws, for example on a negative length,
                // the label's whole text is returned instead.
                returnText = doc.getText(pos1, pos2-pos1);
            }
            catch (Throwable t)
            {
                returnText = getText();
            }
        }

        if (copyToClipboard && returnText != null)
        {
            // The selection is passed as its own clipboard owner.
            StringSelection ss = new StringSelection(returnText);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
        }

        return returnText;
    }

    // handle selection clipboard
    private void updateSystemSelection()
    {

        // getSystemSelection returns null on platforms without a selection clipboard, and then
        // nothing happens.
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemSelection();

        if (cb != null)
        {
            String sel = extractTextFromView(false); // no copy

            if (sel != null)
            {
                StringSelection ss = new StringSelection(sel);
                cb.setContents(ss, ss);
            }
        }

    }

    // handle double click on words
    private int getWordStart(int index) {

        // Finds the start of the word around a model offset. Segment positions run from
        // segment.offset, so the offset is shifted into that frame. The iterator moves past the
        // word, steps back one boundary, and the result is shifted back. For "hello world" on a
        // line at 0, offset 2 gives following 5, previous 0, so the result is 0.
        MutableInt lineStart = new MutableInt(0);

        Segment segment = setupSegment(index, lineStart);

        if (segment != null && segment.count > 0) {

            BreakIterator iter = BreakIterator.getWordInstance(getLocale());
            iter.setText(segment);
            int wordPosition = segment.offset + index - lineStart.intValue();

            // Clamping below the last boundary keeps following from returning DONE, so a click at
            // the very end still selects the final word.
            if (wordPosition >= (iter.last() - 1)) {
                wordPosition = iter.last() - 1;
            }
            iter.following(wordPosition);

            index = lineStart.intValue() + iter.previous() - segment.offset;
        }
        return index;
    }

    private int getWordEnd(int index) {

        // Uses the same frame shifts as getWordStart but returns the next boundary after the
        // offset; offset 2 in "hello world" gives 5.
        MutableInt lineStart = new MutableInt(0);

        Segment segment = setupSegment(index, lineStart);

        if (segment != null && segment.count > 0) {

            BreakIterator iter = BreakIterator.getWordInstance(getLocale());

            iter.setText(segment);
            int wordPosition = index - lineStart.intValue() + segment.offset;

            if (wordPosition >= iter.last()) {
                wordPosition = iter.last() - 1;
            }

            index = lineStart.intValue() + iter.following(wordPosition) - segment.offset;
        }

        return index;
    }

    private int getEndOfLastWord() {

        // Reads the paragraph holding the offset equal to the text length and asks getWordEnd
        // about that segment's last boundary.
        Segment segment = setupSegment(getText().length(), null);

        int last = getWidth();

        if (segment != null && segment.count > 0) {
            BreakIterator iter = BreakIterator.getWordInstance(getLocale());
            iter.setText(segment);

            last = getWordEnd(iter.last());
        }

        return last;
    }

    /**
     * Returns the element that contains the given model position.
     */
    private Element getElement(Document doc, int offset) {

        Element element = null;

        // Styled documents can look up the paragraph directly.
        if (doc instanceof javax.swing.text.StyledDocument) {
            element = ((javax.swing.text.StyledDocument)doc).getParagraphElement(offset);
        } else {
            // mimic the behavior of StyledDocument.getParagraphElement() for the default case
            // returns a leaf element for the paragraph containing offset if offset is not at
            // an element boundary
            Element map = doc.getDefaultRootElement();
            int i = map.getElementIndex(offset);
            Element e = map.getElement(i);
            // Stays null when the offset is not inside that child, such as past the document end;
            // setupSegment then returns null.
            if (offset >= e.getStartOffset() && offset < e.getEndOffset()) {
                element = e;
            }
        }

        return element;
    }

    private Segment setupSegment(int index, MutableInt ls) {

        // Fills a Segment with the text of the paragraph holding index and stores the paragraph's
        // start offset into ls when one is given.
        Document doc = getView().getDocument();
        Element line = getElement(doc, index);

        Segment seg = null;

        if (line != null) {
            int lineStart = line.getStartOffset();
            // A paragraph element can end one past the document length, so the end is capped to
            // keep getText in range.
            int lineEnd = Math.min(line.getEndOffset(), doc.getLength()); 

            seg = new Segment();
            
            try {
                doc.getText(lineStart, lineEnd-lineStart, seg);

                if (ls != null) {
                    ls.setValue(lineStart);
                }

            } catch (Throwable t) {
                // On failure the segment stays empty and ls keeps its value; callers skip segments
                // with a count of 0.
                t.printStackTrace();
            }
        }

        return seg;
    }

    // get the rectangle where the text and icon sits
    private Rectangle getTextRectangle()
    {
        String text = getText();
        Icon icon = (isEnabled()) ? getIcon() : getDisabledIcon();

        Rectangle paintIconR = new Rectangle();
        Rectangle paintTextR = new Rectangle();
        Rectangle paintViewR = new Rectangle();
        Insets paintViewInsets = new Insets(0, 0, 0, 0);

        paintViewInsets = getInsets(paintViewInsets);

        paintViewR.x = paintViewInsets.left;
        paintViewR.y = paintViewInsets.top;
        paintViewR.width = getWidth() - (paintViewInsets.left + paintViewInsets.right);
        paintViewR.height = getHeight() - (paintViewInsets.top + paintViewInsets.bottom);


        // Lays out icon and text from the label's own settings, so paintTextR holds where the text
        // is drawn.
        SwingUtilities.layoutCompoundLabel(this,
                getFontMetrics(getFont()),
                text,
                icon,
                getVerticalAlignment(),
                getHorizontalAlignment(),
                getVerticalTextPosition(),
                getHorizontalTextPosition(),
                paintViewR,
                paintIconR,
                paintTextR,
                getIconTextGap());

        // adjust for leading spaces

        String thisText = getText(); // demand get of text instead of reference

        int adjustment = 0;

        if (thisText != null && thisText.length() > 0)
        {
            int index;
            // Counts leading spaces; their width is added to x, so three spaces at 4 pixels each
            // move the rectangle 12 pixels right.
            for (index = 0; (index < thisText.length()) && thisText.charAt(index) == ' '; index++) ;

            int fontWidth = this.getFontMetrics(getFont()).charWidth(' ');

            adjustment = fontWidth * index;
        }

        paintTextR.x += adjustment;

        return paintTextR;
    }

    // FocusListener
    public void focusGained(FocusEvent fe)
    {
    }

    // FocusListener
    // remove highlight unless the copy popup is showing
    public void focusLost(FocusEvent fe)
    {
        // The highlight is kept while the copy popup shows, because Copy still needs p1 and p2.
        if (copyPopupMenu == null || !copyPopupMenu.isShowing())
        {
            p1 = p2 = INVALID_POINT;
            repaint();
        }
    }

    // KeyListener
    public void keyTyped(KeyEvent ke)
    {
    }

    // KeyListener
    public void keyReleased(KeyEvent ke)
    {
    }

    // KeyListener
    // handle user copy keys
    public void keyPressed(KeyEvent ke)
    {
        int ch = ke.getKeyCode();

        // Key codes for C and Insert, each needing Control held.
        if ((ch == 'c' || ch == KeyEvent.VK_C || ch == KeyEvent.VK_INSERT) &&
            ke.isControlDown())
        {
            extractTextFromView(true);
        }
    }

    public void dispose()
    {

        // The null check makes repeated calls skip the adapter; the label's own focus and key
        // listeners are removed below.
        if (selectionAdapter != null)
        {
            removeMouseListener(selectionAdapter);
            removeMouseMotionListener(selectionAdapter);

            // help GC
            selectionAdapter = null;
        }

        removeFocusListener(this);
        removeKeyListener(this);

        Disposer.defaultDispose(this);
    }

}
