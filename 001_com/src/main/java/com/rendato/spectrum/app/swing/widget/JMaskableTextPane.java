package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.SingleLineHighlighterPainter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Like a JTextPane, but with an extra hilite for masking, and a Document to
 * make sure masked characters don't get colored.
 *
 */
public class JMaskableTextPane extends JTextPane {

   /**
    * Unique serial identifier
    */
   private static final long serialVersionUID = 1L;

   /**
    * List of Patterns used to determine if a line should be masked
    */
   private List<Pattern> maskPatterns;

   /**
    * Highlighter painter for masking the text
    */
   private SingleLineHighlighterPainter maskPainter;

   /**
    * List of mask highlights, in start-offset order
    */
   private List<Highlighter.Highlight> maskHilites;

   /**
    * An instances of this painter class is used to mark masked text
    */
   private static class MaskPainter extends SingleLineHighlighterPainter {
      /**
       * Mask highlighters only need a color
       * 
       * @param color
       *           the color to use for the painter
       */
      public MaskPainter(Color color) {
         // The painter's class, not its color, is what marks a highlight as a mask throughout this
         // pane.
         super(color);
      }
   }

   /**
    * Used to sort the mask highlights in increasing start char offset order.
    */
   private static class HighlightComparator implements Comparator {
      /** {@inheritDoc} */
      @Override
      public int compare(Object o1, Object o2) {
         // Only start offsets are compared; end offsets play no part in ordering or searching.
         int s1 = ((Highlighter.Highlight) o1).getStartOffset();
         int s2 = ((Highlighter.Highlight) o2).getStartOffset();

         // Equal starts compare as equal, so searching for a mask's exact start offset is a direct
         // hit.
         return s1 == s2 ? 0 : (s1 < s2 ? -1 : 1);
      }
   }

   // Used to create a Highlight for list searching - only the start
   // offset is set in the object, and it's set before every search.
   private static class HighlightKey implements Highlighter.Highlight {
      /**
       * One shared key is rewritten before each search, so searches must not run concurrently.
       */
      int pos;

      /** {@inheritDoc} */
      @Override
      public int getStartOffset() {
         return pos;
      }

      /** {@inheritDoc} */
      @Override
      public int getEndOffset() {
         // The comparator reads only the start offset, so this value is never used.
         return 0; // never called, so don't bother
      }

      /** {@inheritDoc} */
      @Override
      public Highlighter.HighlightPainter getPainter() {
         return null; // never called, so don't bother
      }
   }

   /**
    * Special Highlighter that makes sure the masked text always has a mask
    * highlight
    */
   private class MaskHighlighter extends DefaultHighlighter {
      /**
       * Used when the Highlighter detects that the highlight is being added
       * to or moved around within the mask.
       * 
       * @param start
       *           the starting index of the text to be replaced
       * @param end
       *           the ending index of the text to be replaced
       * @throws BadLocationException
       */
      void replaceMaskHilites(int start, int end) throws BadLocationException {
         // maskHilites is null until the first scan finishes, and again while masks are rebuilt,
         // so nothing is re-added then.
         if (maskHilites == null || maskHilites.size() == 0) {
            return;
         }

         for (int i = 0; i < maskHilites.size(); i++) {
            // A mask counts as touched if either end of the range falls inside it, ends inclusive,
            // or if the range encloses it.
            Highlighter.Highlight h = maskHilites.get(i);

            // some of the highlight is within the replaced text
            if ((start >= h.getStartOffset() && start <= h.getEndOffset())
                  || (end >= h.getStartOffset() && end <= h.getEndOffset())
                  || (start < h.getStartOffset() && end > h.getEndOffset())) {

               // remove the old hilite and replace it with a new one
               removeHighlight(h);
               // Re-adding puts the mask after the new highlight in the highlighter's list, so it
               // is painted later and stays on top. Its start offset is unchanged, so storing it
               // back at index i keeps the list sorted.
               h = (Highlighter.Highlight) super.addHighlight(h.getStartOffset(), h.getEndOffset(), h.getPainter());
               maskHilites.set(i, h);
            }
         }
      }

      /** {@inheritDoc} */
      @Override
      public Object addHighlight(int start, int end, Highlighter.HighlightPainter painter) throws BadLocationException {
         Object ret = super.addHighlight(start, end, painter);
         // Mask highlights are skipped; maskText adds them and rebuilds maskHilites itself.
         if (!(painter instanceof MaskPainter)) {
            replaceMaskHilites(start, end);
         }
         return ret;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void changeHighlight(Object tag, int start, int end) throws BadLocationException {
         super.changeHighlight(tag, start, end);
         // A moved highlight, such as a changing selection, can newly overlap a mask, so masks are
         // re-added here too.
         replaceMaskHilites(start, end);
      }
   }

   /**
    * Special Document that makes sure masked characters can't be given other
    * character attributes.
    */
   private class MaskStyledDocument extends DefaultStyledDocument {
      /**
       * Unique serial identifier
       */
      private static final long serialVersionUID = 1L;

      /**
       * Moves the start offset past the mask highlight containing it, if any.
       * 
       * @param start
       * @return the adjusted start offset
       */
      private int adjustStart(int start) {

         // This may be the nearest mask before start rather than one containing it, hence the
         // range check.
         Highlighter.Highlight h = getMaskedHilite(start);

         if (h != null && (start >= h.getStartOffset() && start <= h.getEndOffset())) {

            // Example: a mask over 10..20 moves start 15 to 21.
            start = h.getEndOffset() + 1;
         }

         return start;
      }

      /**
       * Moves the end offset before the mask highlight containing it, if any.
       * 
       * @param end
       * @return the adjusted end offset
       */
      private int adjustEnd(int end) {

         Highlighter.Highlight h = getMaskedHilite(end);

         if (h != null && (end >= h.getStartOffset() && end <= h.getEndOffset())) {

            // Example: a mask over 10..20 moves end 15 to 9; a mask starting at 0 gives -1.
            end = h.getStartOffset() - 1;
         }

         return end;
      }

      /** {@inheritDoc} */
      @Override
      public void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) {
         // compute the end offset
         int end = offset + length - 1;

         // adjust the start
         offset = adjustStart(offset);

         // if there's no more text to process, exit
         if (offset >= getLength() || offset > end) {
            // end is inclusive, so offset 5 with length 10 gives end 14. Nothing is left once the
            // start has moved past the document or past that end.
            return;
         }

         // adjust the end
         end = adjustEnd(end);

         // exit if we have reached the end
         if (end < 0 || offset > end) {
            // end is -1 when the range ended inside a mask that starts at offset 0.
            return;
         }

         // split the range around a mask lying wholly inside it
         Highlighter.Highlight h = getMaskedHilite(end);
         if (h != null && h.getStartOffset() > offset) {
            setCharacterAttributes(offset, h.getStartOffset() - offset, s, replace);
            setCharacterAttributes(h.getEndOffset() + 1, end - h.getEndOffset(), s, replace);
            return;
         }

         // apply the attributes to the adjusted range
         super.setCharacterAttributes(offset, end - offset + 1, s, replace);
      }
   }

   /**
    * Used to sort the mask highlights in increasing start char offset order.
    */
   private HighlightComparator hiliteComparator = new HighlightComparator();

   // Used to create a Highlight for list searching - only the start
   // offset is set in the object, and it's set before every search.
   private HighlightKey hiliteKey = new HighlightKey();

   /** Number of lines currently masked */
   private int numMaskedLines;

   /**
    * Creates an empty JMaskableTextPane that masks in black.
    */
   public JMaskableTextPane() {
      // setDocument ignores any document that is not a MaskStyledDocument, so the one the
      // superclass constructor sets up does not take; the call below installs ours.
      super();

      // Set our StyledDocument first, before we do anything else.
      setStyledDocument(new MaskStyledDocument());

      // create the painter
      maskPainter = new MaskPainter(Color.black);

      // switch the Highlighter out
      setHighlighter(new MaskHighlighter());

      // draw the highlights unlayered
      DefaultHighlighter hiliter = (DefaultHighlighter) getHighlighter();
      // Non-layered highlights are painted by the highlighter in list order, which the re-adding
      // in MaskHighlighter relies on to keep masks on top.
      hiliter.setDrawsLayeredHighlights(false);
   }

   /**
    * Returns the number of masked lines
    * 
    * @return the number of masked lines
    */
   public int getNumMaskedLines() {
      return numMaskedLines;
   }

   /**
    * Returns the mask hilite color in use.
    * 
    * @return the mask hilite color in use
    */
   public Color getMaskHiliteColor() {
      return maskPainter.getColor();
   }

   // Scan through the text and apply the patterns to the lines. All mask
   // hilites are cleared first; each matched line then gets a new hilite.
   private void maskText() {

      Highlighter hiliter = getHighlighter();
      // setForeground can reach here from the superclass constructor, before maskPainter exists.
      if (hiliter == null || maskPainter == null) {
         return;
      }

      // Remove the mask hilites if any
      numMaskedLines = 0;
      // While this is null, MaskHighlighter and getMaskedHilite treat the pane as having no masks.
      maskHilites = null;
      // Every mask highlight is removed, including ones not listed in maskHilites.
      Highlighter.Highlight[] hilites = hiliter.getHighlights();
      for (int i = 0; i < hilites.length; i++) {
         if (hilites[i].getPainter() instanceof MaskPainter) {
            hiliter.removeHighlight(hilites[i]);
         }
      }

      // If there are no mask patterns, we're done
      if (maskPatterns == null || maskPatterns.size() == 0) {
         return;
      }

      // fetch the text. There won't be any if the document is empty, but the
      // following will handle null.
      String text = getText();
      if (text == null || text.length() == 0) {
         return;
      }

      // compute the starting offset of the line in the doc
      String[] lines = text.split("\n");
      // split drops trailing empty lines; empty lines are never masked, so none is missed.
      int lineStart = 0;
      for (int i = 0; i < lines.length; i++) {
         // Split removes the '\n' characters. Figure out the length of the
         // line,
         // not including any "\r\n".
         String line = lines[i];
         if (line == null) {
            continue;
         }
         int len = line.length();
         // Offsets count one '\n' per line, as in the document model; a trailing '\r' is left out
         // of len so lineStart keeps matching model offsets.
         if (len > 0 && line.charAt(len - 1) == '\r') {
            len--;
         }

         // Scan the patterns for this line until we get a match.
         // If we get one, add a mask hilite
         for (int j = 0; len > 0 && j < maskPatterns.size(); j++) {
            // check for a match
            Matcher matcher = maskPatterns.get(j).matcher(line);
            if (matcher.find()) {
               try {
                  // replace the text
                  replaceText(lineStart, len);

                  // replaceText put in exactly len spaces, so this span and all later offsets are
                  // unchanged. Example: a 5-character line at offset 12 gets a mask over 12..17.
                  hiliter.addHighlight(lineStart, lineStart + len, maskPainter);

                  // increase the number of masked lines
                  numMaskedLines++;
               } catch (BadLocationException e) {
                  // SNH
                  e.printStackTrace();
               }
               // The first matching pattern wins, so each line gets at most one mask and is
               // counted once.
               break;
            }
         }

         // compute the starting offset of the next line
         lineStart += len + 1;
      }

      // save the Masks in a separate list for quick access
      maskHilites = new ArrayList<Highlighter.Highlight>();
      hilites = hiliter.getHighlights();
      for (int i = 0; i < hilites.length; i++) {
         if (hilites[i].getPainter() instanceof MaskPainter) {
            maskHilites.add(hilites[i]);
         }
      }
      // getMaskedHilite binary-searches this list by start offset, so it must stay sorted.
      Collections.sort(maskHilites, hiliteComparator);
   }

   /**
    * Method used to replace the text with appropriate masking style
    * attributes.
    * 
    * @param start
    *           the starting index of the text to be replaced
    * @param length
    *           the number of characters to be replaced
    */
   private void replaceText(int start, int length) {
      // replace the given text with spaces
      MaskStyledDocument sd = (MaskStyledDocument) getStyledDocument();
      SimpleAttributeSet sas = null;
      // The paragraph's logical style is copied so the spaces keep its font; only the colors are
      // overridden.
      Style style = sd.getLogicalStyle(start);
      if (style != null) {
         sas = new SimpleAttributeSet(style.copyAttributes());
      } else {
         sas = new SimpleAttributeSet();
      }
      // Foreground equal to background leaves the spaces invisible even where no highlight is
      // painted.
      StyleConstants.setForeground(sas, maskPainter.getColor());
      StyleConstants.setBackground(sas, maskPainter.getColor());
      char[] spaces = new char[length];
      Arrays.fill(spaces, ' ');
      try {
         // The original characters are replaced in the model, so getText and any later re-scan see
         // spaces on this line.
         sd.replace(start, length, new String(spaces), sas);
      } catch (BadLocationException e) {
         // SNH
      }
   }

   /** {@inheritDoc} */
   @Override
   public void setDocument(Document doc) {
      // only accept our own document type
      if (doc instanceof MaskStyledDocument) {
         // Any other document, including the one the superclass sets up, is ignored without error.
         super.setDocument(doc);
      }
   }

   /** {@inheritDoc} */
   @Override
   public void setForeground(Color c) {
      super.setForeground(c);
      // Every foreground change clears and rebuilds all masks.
      maskText();
   }

   /**
    * Sets the mask patterns. A non-null mask forces a re-scan of the text.
    * The strings are compiled as regular expressions; invalid ones are
    * reported and skipped.
    * 
    * @param maskList
    *           the mask list
    */
   public void setMask(List<String> maskList) {
      if (maskList == null) {
         // Clearing the patterns leaves current masks in place until the next re-scan.
         maskPatterns = null;
         // don't bother calling maskText
         return;
      } else {
         maskPatterns = new ArrayList<Pattern>();
         for (int i = 0; i < maskList.size(); i++) {
            String mask = maskList.get(i);
            // Entries must not be null; empty strings are skipped.
            if (mask.length() > 0) {
               try {
                  maskPatterns.add(Pattern.compile(mask));
               } catch (PatternSyntaxException e) {
                  // The bad pattern is skipped and the rest still apply.
                  System.err.println("JMaskableTextPane: invalid mask: " + e);
               }
            }
         }
      }
      // An empty or all-invalid list clears every mask.
      maskText();
   }

   /** {@inheritDoc} */
   @Override
   public void setText(String text) {
      // set the text, then re-scan and mask
      super.setText(text);
      maskText();
   }

   /**
    * Returns either the mask within which this position lies, or the last
    * mask before this position, or null, in that order.
    * 
    * @param position
    *           the position
    * @return the Highlighter.Highlight of the position if found, else null
    */
   private Highlighter.Highlight getMaskedHilite(int position) {
      Highlighter.Highlight h = null;
      if (maskHilites != null && maskHilites.size() > 0) {
         // search for the position
         hiliteKey.pos = position;
         // Example: masks starting at 0, 10 and 30 with position 15 give insertion point 2, so the
         // mask at 10 is returned.
         int index = Collections.binarySearch(maskHilites, hiliteKey, hiliteComparator);
         if (index >= 0) {
            h = maskHilites.get(index);
         } else {
            index = -index - 1;
            // Insertion point 0 means the position lies before the first mask.
            if (index > 0) {
               // return the previous hilite - it may or may not contain the
               // position
               index--;
               h = maskHilites.get(index);
            }
         }
      }
      return h;
   }

   /**
    * Is the text at this position masked?
    * 
    * @param position
    *           the position
    * @return whether or not the text is masked
    */
   public boolean isMasked(int position) {
      boolean result = false;

      Highlighter.Highlight h = getMaskedHilite(position);

      if (h != null) {
         // Both ends are inclusive; the end offset is the line break just after a masked line.
         result = (position >= h.getStartOffset() && position <= h.getEndOffset());
      }
      return result;
   }

   /**
    * Does the given range of text overlap with a masked area?
    * 
    * @param start
    *           the start position
    * @param end
    *           the end position
    * @return whether or not the text is within a mask
    */
   public boolean isMasked(int start, int end) {
      // The two endpoints are tested, then the last mask starting at or before end.
      Highlighter.Highlight h = getMaskedHilite(end);
      return isMasked(start) || isMasked(end) || (h != null && h.getEndOffset() >= start);
   }
}
