package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.tooltip.JMaxWidthToolTip;
import com.rendato.spectrum.app.swing.util.DefaultHyperlinkListener;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EventListener;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A class to implement a label view that displays HTML and links within a label
 * wrapping the multi-line text. It can not be editable.
 */
public class JHTMLLabel extends SelectableJLabel {
    /**
     * Public and mutable. Both values are searched for as literal strings in the generated markup,
     * so they must match the color text exactly as it appears there.
     */
    public static String COLOR_LINK_NORMAL = "#0000ff";
    public static String COLOR_LINK_SELECT = "#b0e0ff";

    /** Use serialVersionUID for interoperability. */
    private final static long serialVersionUID = 1L;
    /**
     * These four are used only by getToolTipText, so tooltip layout never overwrites iconR, textR
     * and viewR, which hit-testing and sizing use.
     */
    private static Rectangle paintIconR = new Rectangle();
    private static Rectangle paintTextR = new Rectangle();
    private static Rectangle paintViewR = new Rectangle();
    private static Insets paintViewInsets = new Insets(0, 0, 0, 0);
    
	/**
	 * Casts every event source to JHTMLLabel, so install it only on a JHTMLLabel. It keeps hover
	 * state (curElem, href) between events, so each label needs its own instance.
	 */
	public static class LinkController extends MouseAdapter implements MouseMotionListener {
	    private Element curElem = null;
	    private String href = null;
		private HTMLDocument lastDoc = null;

	    public LinkController() {
	    }
	    
	    /**
	     * Clears the hover state without firing EXITED. The next move over a link then fires
	     * ENTERED again.
	     */
	    public void reset() {
	    	this.curElem = null; this.href = null;
	    }

		@Override
	    public void mouseClicked(MouseEvent e) {
	        JHTMLLabel label = (JHTMLLabel)e.getSource();
	        // Locks the label, the same monitor used by mouseMoved and by the synchronized methods
	        // of the label.
	        synchronized (label) {
		        View view = (View) label.getClientProperty(BasicHTML.propertyKey);
		
		        if (view != null) {
		        	Rectangle bounds = label.getVisibleTextRect();
		        	int pos = -1;
		        	// The bounds check runs first, so a point outside the text is never mapped to
		        	// a model position.
		        	if (bounds.contains(e.getPoint()) && (pos = label.viewToModel(view, bounds, e.getPoint())) >= 0) {
		        		activateLink(pos, label, view, e.getX(), e.getY());
		        	}
		        }
	        }
	    }
	
	    private void activateLink(int pos, JHTMLLabel html, View view, int x, int y) {
	        Document doc = view.getDocument();
	        if (doc instanceof HTMLDocument) {
	            HTMLDocument hdoc = (HTMLDocument) doc;
	            Element e = hdoc.getCharacterElement(pos);
	            AttributeSet a = e.getAttributes();
	            AttributeSet anchor = (AttributeSet)a.getAttribute(HTML.Tag.A);
	            if (anchor != null) {
	                // Storing into href also updates the hover state, so a following move over the
	                // same link fires no ENTERED.
	                this.href = (String)anchor.getAttribute(HTML.Attribute.HREF);
	                if (this.href != null) {
	                    URL u = null;
	                    try {
	                        URL base = hdoc.getBase();
	                        // Relative hrefs are resolved against the document base. If the URL is
	                        // malformed, u stays null and the event is still fired, carrying the
	                        // raw href as its description.
	                        u = new URL(base, href);
	                    } catch (MalformedURLException m) {
	                    }
	                    HyperlinkEvent linkEvent = new HyperlinkEvent(html,
	                            HyperlinkEvent.EventType.ACTIVATED, u, this.href, e);
	                    html.fireHyperlinkUpdate(linkEvent);
	                }
	            }
	        }
	    }
	    
	    /**
	     * If the component is an instance of JHTMLLabel,
	     * this will potentially toggle the cursor and fire HyperlinkEvents
	     */

		@Override
		public void mouseMoved(MouseEvent e) {
	        synchronized(e.getSource()) {
		        handleMouseMove(e);
	        }
		}
		
		private void handleMouseMove(MouseEvent e) {
	        JHTMLLabel label = (JHTMLLabel)e.getSource();
	        boolean adjustCursor = true;
	        Cursor newCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	        View view = (View) label.getClientProperty(BasicHTML.propertyKey);
	        
	        if (view != null) {
	        	Rectangle bounds = label.getVisibleTextRect();
	        	int pos = label.viewToModel(view, bounds, e.getPoint());
	        	
	        	// viewToModel fills the shared bias array. A backward bias means the hit belongs
	        	// to the character before pos, and pos > 0 keeps the result non-negative.
	        	if (bias[0] == Position.Bias.Backward && pos > 0)
	        		pos--;
	        	// Assumes the view of an HTML label always holds an HTMLDocument.
	        	HTMLDocument hdoc = (HTMLDocument) view.getDocument();
	        	// Kept so EXITED can still be fired after the view is gone.
	        	lastDoc = hdoc;

	        	if (pos >= 0 && bounds.contains(e.getPoint())) {
	        		Element elem = hdoc.getCharacterElement(pos);
	        		// The element is dropped when the point lies outside its painted area, so no
	        		// hover is reported there.
	        		if (!doesElementContainLocation(view, bounds, elem, pos, e.getX(), e.getY()))
	        			elem = null;
	        		if (curElem != elem) {
	        			Element lastElem = curElem;
	        			curElem = elem;
	        			String hrefA = null;
	        			if (elem != null) {
	        				AttributeSet a = elem.getAttributes();
	        				AttributeSet anchor = (AttributeSet)a.getAttribute(HTML.Tag.A);
	        				if (anchor != null) {
	        					hrefA = (String)anchor.getAttribute(HTML.Attribute.HREF);
	        				}
	        			}
	
		                // Events fire only when the href changes. Moving between two elements with
		                // the same href fires nothing and leaves the cursor alone.
		                if ((hrefA == null && href != null) || (hrefA != null && href == null) || (hrefA != null && href != null && !hrefA.equals(href))) {    
	        				// Must run before href is updated, because fireEvents reads the old
	        				// href to build EXITED.
	        				fireEvents(label, hdoc, hrefA, lastElem);
	                        href = hrefA;
	        				if (href != null) {
	        					newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	        				}
	                    } else {
	                    	adjustCursor = false;
	                    }
	                } else {
	                    adjustCursor = false;
	                }
	            } else {
	            	// The pointer left the text area, so any current link is exited.
	            	fireEvents(label, hdoc, null, curElem);
	                curElem = null;
	            	href = null;
	            }

	            if (adjustCursor && label.getCursor() != newCursor) {
	                label.setCursor(newCursor);
	            }
	        } else {
	        	// The label no longer has an HTML view, so the last document is used to resolve
	        	// the exited link.
	        	fireEvents(label, this.lastDoc, null, curElem);
	        	label.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        	curElem = null; href = null; this.lastDoc = null;
	        }
		}

		@Override
		public void mouseDragged(MouseEvent e) {
		}
	
		/**
		 * Checks only when offset is a non-zero element start. The hit area is the union of the
		 * caret rectangles at the element start (forward bias) and end (backward bias). Every
		 * other case, including a BadLocationException, counts as contained.
		 */
		private boolean doesElementContainLocation(View view, Rectangle bounds, Element e, int offset, int x, int y) {
		    if (e != null && offset > 0 && e.getStartOffset() == offset) {
		        try {
		            Shape s1 = view.modelToView(offset, bounds, Position.Bias.Forward);
		            Rectangle r1 = (s1 instanceof Rectangle) ? (Rectangle) s1 : s1.getBounds();
		            Shape s2 = view.modelToView(e.getEndOffset(), bounds, Position.Bias.Backward);
		            Rectangle r2 = (s2 instanceof Rectangle) ? (Rectangle) s2 : s2.getBounds();
		            r1.add(r2);
		            return  r1.contains(x,y);
		        } catch (BadLocationException e1) {
		        }
		    }
		    return true;
		}
		
		/**
		 * EXITED uses the field href (the old link) with lastElem. ENTERED uses hrefParam with
		 * curElem, which the caller has already set to the new element. A malformed URL yields a
		 * null URL, but the event still fires.
		 */
		private void fireEvents(JHTMLLabel label, HTMLDocument doc, String hrefParam, Element lastElem) {
			URL u;
			if (href != null) {
				try {
					u = new URL(doc.getBase(), href);
				} catch (MalformedURLException m) {
					u = null;
				}
				HyperlinkEvent exit = new HyperlinkEvent(label, HyperlinkEvent.EventType.EXITED, u, href, lastElem);
				label.fireHyperlinkUpdate(exit);
			}
			if (hrefParam != null) {
				try {
					u = new URL(doc.getBase(), hrefParam);
				} catch (MalformedURLException m) {
					u = null;
				}
				HyperlinkEvent entered = new HyperlinkEvent(label, HyperlinkEvent.EventType.ENTERED, u, hrefParam, curElem);
				label.fireHyperlinkUpdate(entered);
			}
		}
	}

    private static Rectangle iconR = new Rectangle();
    private static Rectangle textR = new Rectangle();
    private static Rectangle viewR = new Rectangle();
    private static Insets lInsets = new Insets(0, 0, 0, 0);
    private static Point point = new Point(0, 0);
    /**
     * Holds the bias of the most recent viewToModel call. handleMouseMove reads it right after
     * that call.
     */
    private static Position.Bias[] bias = new Position.Bias[1];

    private LinkController linkController;
    private DefaultHyperlinkListener defaultListener;
    private boolean hasCustomListener = false;
    private boolean disableDefaultListener = false;
    private int maxTTLineChars;
	private String rawText;

    /**
     * Creates an empty <code>JLabel</code>.  You can specify
     * the horizontal alignment of the label's content, using one
     * of the <code>LEFT</code>, <code>CENTER</code>, or
     * <code>RIGHT</code> constants defined in the
     * <code>SwingConstants</code> interface.
     */
    public JHTMLLabel() {
    	// Text is null, so checkHTML installs nothing until HTML text is set.
    	this(null, null, LEADING);
    }

    public JHTMLLabel(boolean disableDefaultListener, boolean isSelectable) {
    	this(null, null, LEADING, isSelectable);
    	// Set after this(...) runs checkHTML with null text. No default listener exists yet, so
    	// the flag takes effect on the first HTML setText.
    	this.disableDefaultListener = disableDefaultListener;
    }
    
    /**
     * Creates a <code>JLabel</code> instance with the specified text. You can
     * specify the horizontal alignment of the label's content, using one of the
     * <code>LEFT</code>, <code>CENTER</code>, or <code>RIGHT</code> constants
     * defined in the <code>SwingConstants</code> interface.
     * 
     * @param text -
     *            The text of the label. Pass in valid HTML to make the label
     *            have multiple lines.
     */
    public JHTMLLabel(String text) {
        this(text, null, LEADING);
    }
    
    /**
     * Creates a <code>JLabel</code> instance with the specified image. You can
     * specify the horizontal alignment of the label's content, using one of the
     * <code>LEFT</code>, <code>CENTER</code>, or <code>RIGHT</code> constants
     * defined in the <code>SwingConstants</code> interface.
     * 
     * @param icon -
     *            The image to be displayed by the label.
     */
    public JHTMLLabel(Icon icon) {
        this(null, icon, CENTER);
    }

    /**
     * Creates a <code>JLabel</code> instance with the specified text and image. You can
     * specify the horizontal alignment of the label's content, using one of the
     * <code>LEFT</code>, <code>CENTER</code>, or <code>RIGHT</code> constants
     * defined in the <code>SwingConstants</code> interface.
     * 
     * @param text -
     *            The text to be displayed by the label. Pass in valid HTML to
     *            make the label have multiple lines.
     * @param icon -
     *            The image to be displayed by the label.
     */
    public JHTMLLabel(String text, Icon icon) {
        this(text, icon, LEADING);
    }
    
    /**
     * Creates a <code>JLabel</code> instance with the specified
     * text, image, and horizontal alignment.
     * You can specify the horizontal alignment of the label's content, using
     * one of the <code>LEFT</code>, <code>CENTER</code>, or
     * <code>RIGHT</code> constants defined in the
     * <code>SwingConstants</code> interface.
     *
     * @param text  The text to be displayed by the label. Pass in valid HTML to
     *              make the label have multiple lines.
     * @param icon  The image to be displayed by the label.
     * @param horizontalAlignment An integer specifying one of the
     *              following constants:
     *              <code>LEFT</code>,
     *              <code>CENTER</code>,
     *              <code>RIGHT</code>,
     *              <code>LEADING</code> or
     *              <code>TRAILING</code>.
     * @see SwingConstants
     */
    public JHTMLLabel(String text, Icon icon,
                      int horizontalAlignment) {
    	this(text, icon, horizontalAlignment, false);
    }
    
    /**
     * Creates a <code>JLabel</code> instance with the specified
     * text, image, and horizontal alignment.
     * You can specify the horizontal alignment of the label's content, using
     * one of the <code>LEFT</code>, <code>CENTER</code>, or
     * <code>RIGHT</code> constants defined in the
     * <code>SwingConstants</code> interface.
     *
     * @param text  The text to be displayed by the label. Pass in valid HTML to
     *              make the label have multiple lines.
     * @param icon  The image to be displayed by the label.
     * @param horizontalAlignment An integer specifying one of the
     *              following constants:
     *              <code>LEFT</code>,
     *              <code>CENTER</code>,
     *              <code>RIGHT</code>,
     *              <code>LEADING</code> or
     *              <code>TRAILING</code>.
     * @see SwingConstants
     */
    public JHTMLLabel(String text, Icon icon,
                      int horizontalAlignment, boolean isSelectable) {
        super(text, icon, horizontalAlignment, isSelectable);
        checkHTML();
    }

    private void checkHTML() {
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        // BasicHTML sets the view property only for HTML text. The controller is installed once,
        // on the first HTML text.
        if (view != null && linkController == null) {
        	/* Install the link controller only once */
        	setLinkController(new LinkController());
			// The default listener is added only if no custom listener exists, none is installed
			// yet, and it is not disabled.
			if (!hasCustomListener && defaultListener == null && !disableDefaultListener) {
				defaultListener = new DefaultHyperlinkListener();
				listenerList.add(HyperlinkListener.class, defaultListener);
			}
        }
    }

	/**
	 * @see javax.swing.JLabel#setText(java.lang.String)
	 */
	@Override
	public void setText(String t) {
		setText(t, true);
	}

	public void setText(String t, boolean makeAnchorsFromLinks) {
		if (true == makeAnchorsFromLinks) {
			t = makeAnchorsFromLinks(t);
		}
		super.setText(t);

		checkHTML();
	}
	
	private String makeAnchorsFromLinks(String t) {
		// The unconverted text is kept for setFont.
		this.rawText = t;

		boolean isHtml = BasicHTML.isHTMLString(t);
		t = JHTMLPane.makeAnchorsFromLinks(t, !isHtml, !isHtml, this.getFont() == null ? null : getFont().getFontName());

		if((null != t) && BasicHTML.isHTMLString(t)) {
			Color clrFg = getForeground();
			if(null != clrFg) {
				// A white foreground swaps the normal link color for COLOR_LINK_SELECT, and any
				// other foreground swaps it back. A later setText after a foreground change
				// therefore recolors the links.
				if(clrFg.equals(Color.white)) {
					t = t.replace(COLOR_LINK_NORMAL, COLOR_LINK_SELECT);
				} else {
					t = t.replace(COLOR_LINK_SELECT, COLOR_LINK_NORMAL);
				}
			}					
		}
		return t;
	}

    @Override
	public void setFont(Font font) {
    	Font prevFont = getFont();
    	super.setFont(font);
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        // Compares fonts by identity. Without a view the text is plain and needs no rebuild.
        if (font != null && font != prevFont && view != null) {
        	// oldText is read first because setText("") overwrites rawText. Setting "" first
        	// forces the label to rebuild its view with the new font, since setting the same text
        	// again would not.
        	String oldText = rawText; setText(""); setText(oldText);
        }
    }

	/**
	 * Installs the given link controller as mouse and mouse motion listener,
	 * unless a link controller is already installed.
	 * @param lc
	 */
	protected void setLinkController(LinkController lc) {
		if (linkController == null && lc != null) {
			linkController = lc;
			addMouseListener(linkController);
			addMouseMotionListener(linkController);
		}
	}

    /**
     * The listener list stores pairs of (class, listener), so it is walked from the end in steps
     * of 2. The default listener is skipped while a custom one is registered.
     */
    public void fireHyperlinkUpdate(HyperlinkEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == HyperlinkListener.class) {
                if (listeners[i+1] == defaultListener && hasCustomListener) {
                	continue;
                }
            	((HyperlinkListener) listeners[i + 1]).hyperlinkUpdate(e);
            }
        }
    }

    /**
     * Adds a listener to track hyperlink events. While such a listener is
     * registered, the default listener is not notified.
     *
     * @param l the listener
     */
    public synchronized void addHyperlinkListener(HyperlinkListener l) {
    	hasCustomListener = true;
        listenerList.add(HyperlinkListener.class, l);
    }

    public boolean hasHyperlinkListener() {
    	return hasCustomListener;
    }

    /**
     * Removes a hyperlink listener.  If the result is an empty set of
     * listeners, the default listener is installed unless it is disabled.
     *
     * @param l the listener.
     */
    public synchronized void removeHyperlinkListener(HyperlinkListener l) {
        listenerList.remove(HyperlinkListener.class, l);
        EventListener[] list = getListeners(HyperlinkListener.class);
        // Runs only when no hyperlink listener other than the default one is left.
        if (list == null || list.length == 0 || (list.length == 1 && list[0] == defaultListener)) {
        	hasCustomListener = false;
			if (!disableDefaultListener && defaultListener == null) {
				defaultListener = new DefaultHyperlinkListener();
				listenerList.add(HyperlinkListener.class, defaultListener);
			}
        }
    }

    /**
     * @return an array containing the hyperlink listeners
     * added to this label
     */
    public synchronized HyperlinkListener[] getHyperlinkListeners() {
        return listenerList.getListeners(
                HyperlinkListener.class);
    }

	/**
	 * Calculate and set the preferred size of this label for the given width.
	 * 
	 * @param parentWidth -
	 *            The width of the parent container of this label.
	 * @see #getPreferredSize()
	 */
	public void setPreferredSize(int parentWidth) {
		Insets insets = getInsets(lInsets);

		viewR.x = insets.left;
		viewR.y = insets.top;
		viewR.width = parentWidth - (insets.left + insets.right);
		// An unbounded height lets the layout report the full wrapped height.
		viewR.height = Integer.MAX_VALUE;

		iconR.x = iconR.y = iconR.width = iconR.height = 0;
		textR.x = textR.y = textR.width = textR.height = 0;

		View v = (View) getClientProperty(BasicHTML.propertyKey);
		if (v != null) {
			// Sizing the view to parentWidth makes the HTML wrap at that width before the layout
			// measures it.
			v.setSize((float)parentWidth, Integer.MAX_VALUE);
		}

		SwingUtilities.layoutCompoundLabel(
				this,
				getFontMetrics(getFont()),
				getText(),
				getIcon(),
				getVerticalAlignment(),
				getHorizontalAlignment(),
				getVerticalTextPosition(),
				getHorizontalTextPosition(),
				viewR, iconR, textR,
				getIconTextGap());
		
		// Chinese locales get 2 extra pixels of height.
		if (LocaleManager.getUserLocale().getLanguage().equals(Locale.CHINESE.getLanguage())) {
			DebugLog.log(null, "Adjusting JHtmlLabel height for chinese locale");
			setPreferredSize(new Dimension(textR.width, textR.height + 2));
		}
		else {
			setPreferredSize(new Dimension(textR.width, textR.height));
		}
	}

    /**
     * Returns the shared textR, which the next call here or in setPreferredSize overwrites.
     */
    private Rectangle getVisibleTextRect() {

		Insets insets = getInsets(lInsets);

		viewR.x = insets.left;
		viewR.y = insets.top;
		viewR.width = getWidth() - (insets.left + insets.right);
		viewR.height = getHeight() - (insets.top + insets.bottom);

		iconR.x = iconR.y = iconR.width = iconR.height = 0;
		textR.x = textR.y = textR.width = textR.height = 0;

		SwingUtilities.layoutCompoundLabel(
				this,
				getFontMetrics(getFont()),
				getText(),
				getIcon(),
				getVerticalAlignment(),
				getHorizontalAlignment(),
				getVerticalTextPosition(),
				getHorizontalTextPosition(),
				viewR, iconR, textR,
				getIconTextGap());

		return textR;
    }

    private int viewToModel(View view, Rectangle bounds, Point p) {
        int pos = -1;

        point.x = p.x;
        point.y = p.y;
        if (bounds != null) {
            // The view is sized to bounds before the point is mapped. With null bounds the result
            // is -1.
            view.setSize(bounds.width, bounds.height);
            pos = view.viewToModel(point.x, point.y, bounds, bias);
        }

        return pos;
    }
    
    public Element getElementAtPoint(Point p) {
    	Element elem = null;
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        
        if (view != null) {
        	Rectangle bounds = getVisibleTextRect();
        	int pos = -1;
        	if (bounds.contains(p) && (pos = viewToModel(view, bounds, p)) >= 0) {
        		HTMLDocument hdoc = (HTMLDocument) view.getDocument();
        		elem = hdoc.getCharacterElement(pos);
        	}
        }
        
        return elem;
    }

    public Rectangle modelToView(int pos) throws BadLocationException {
        Rectangle rect = null;
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        
        if (view != null) {
        	Rectangle bounds = getVisibleTextRect();
        	view.setSize(bounds.width, bounds.height);
        	Shape s = view.modelToView(pos, bounds, Position.Bias.Forward);
        	if (s != null)
        		rect = s.getBounds();
        }
        
        return rect;
    }

    public void resetLinkController() {
    	if (this.linkController != null)
    		this.linkController.reset();
    }
    
    /**
     * {@inheritDoc}
     */
	@Override
	public synchronized String getToolTipText(MouseEvent event) {
		String toolTipText = getToolTipText();
		
		if(toolTipText != null)
		{
			/* An explicit tool tip was already provided - use it */
			return toolTipText;
		}
		
		/* Attempt to determine the tool tip from the view, html or simple labels */
		
		String ourText = null;
		View v = (View) getClientProperty(BasicHTML.propertyKey);
		if (v != null) {
			Document doc = v.getDocument();
			try {
				ourText = doc.getText(0, doc.getLength());
			} catch (BadLocationException e) {
			}
		} else {
			ourText = getText();
		}
		
		if (ourText != null && ourText.length() > 0) {
			/* Show the full text only if the label clips it */
			
			Insets insets = getInsets(paintViewInsets);

			paintViewR.x = insets.left;
			paintViewR.y = insets.top;
			paintViewR.width = getWidth() - (insets.left + insets.right);
			paintViewR.height = getHeight() - (insets.top + insets.bottom);

			paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
			paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

			int hAlign = getHorizontalAlignment();
			int hTextPos = getHorizontalTextPosition();
			boolean orientationIsLeftToRight = getComponentOrientation().isLeftToRight();

			// This layoutCompoundLabel overload takes no component, so LEADING and TRAILING are
			// resolved against the orientation here.
			if (hAlign == LEADING || hAlign == TRAILING) {
				hAlign = orientationIsLeftToRight ? LEFT : RIGHT;
			}

			if (hTextPos == LEADING || hTextPos == TRAILING) {
				hTextPos = orientationIsLeftToRight ? LEFT : RIGHT;
			}

			String newText = SwingUtilities.layoutCompoundLabel(
					getFontMetrics(getFont()),
					ourText,
					getIcon(),
					getVerticalAlignment(),
					hAlign,
					getVerticalTextPosition(),
					hTextPos,
					paintViewR, paintIconR, paintTextR,
					getIconTextGap());

			// The layout returns a shortened text when the label clips it, so any difference means
			// the full text is hidden.
			if (!ourText.equals(newText)) {
				/* Escape the markup for the tool tip view (which processes entities) */
				toolTipText = ourText.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("(?<!@)@@(?!@)", "@");
			}
		} else {
			/* Not text, check for an icon in the image map */
			if (getIcon() != null) {
				// With no text, the tooltip comes from the icon.
				toolTipText = ImageMap.getToolTipText(getIcon());
			}
		}

		return JHTMLPane.convertToHTML(toolTipText, true);
	}
	
	/**
	 * Used to define the maximum number of characters to take up when generating
	 * the html wrapper for the native tool tip. The value is passed to the
	 * JMaxWidthToolTip created by createToolTip.
	 * 
	 * @param maxLineChars
	 */
	public void setMaxToolTipLineChars(int maxLineChars) {
		this.maxTTLineChars = maxLineChars;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JToolTip createToolTip() {
		// With no setMaxToolTipLineChars call, maxTTLineChars is 0.
		return new JMaxWidthToolTip(this.maxTTLineChars);
	}
	
}
