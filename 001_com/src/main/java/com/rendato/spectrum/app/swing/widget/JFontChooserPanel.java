package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for choosing a font family, style, size and optionally its colors, with a preview.
 *
 */
public class JFontChooserPanel extends JPanel implements ActionListener, ChangeListener
{
	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_MIN_FONT_SIZE = 6;

	/** Default maximum font size that can be chosen. */
	private static final int DEFAULT_MAX_FONT_SIZE = 36;

	private static final int BORDER = 1;

	private static final int VERTICAL_GAP = 10;

	private static final int HORIZONTAL_GAP = 10;

	/**
	 * This preview also holds the current selection. The outer panel reads and writes its fields
	 * directly as the chosen font and colors.
	 */
	private static class FontPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		Font font;

		Color fgColor = Color.BLACK; // default color

		Color bgColor = Color.WHITE; // default color
		
		boolean showBackgroundColor = false;
		
		public FontPanel(Font font)
		{
			this(font, null, null, false);
		}

		public FontPanel(Font font, Color fgColor, Color bgColor, boolean showBackgroundColor)
		{
			super();
			this.font = font;
			// Colors are stored as given, nulls included, replacing the field defaults. Painting
			// skips the fill for a null background and keeps the graphics color for a null
			// foreground.
			this.fgColor = fgColor;
			this.bgColor = bgColor;
			this.showBackgroundColor = showBackgroundColor;
		}

		/**
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			if (font != null)
			{
				// Render the name of the font as a sample, using the chosen font, size, and style.
				Graphics2D g2 = (Graphics2D)g;
				int w = getWidth();
				g2.setFont(font);
				FontMetrics fm = g2.getFontMetrics();
				String name = font.getFamily();
				int width = fm.stringWidth(name);

				if(bgColor != null && showBackgroundColor) {
					Color origColor = g2.getColor();
					g2.setColor(bgColor);
					g2.fill(new Rectangle(0, 0, getWidth(), getHeight()));
					g2.setColor(origColor);
				}
				if(fgColor != null) {
					g2.setColor(fgColor);
				}
				
				Rectangle2D stringBounds = fm.getStringBounds(name, g2);
				// This centers the family name. x is half the width minus half the text width, and
				// the baseline sits half the bounds height below the middle, raised by half the
				// descent. With height 40, bounds height 16 and descent 4, the baseline is 20 + 8
				// - 2 = 26.
				g2.drawString(name, w / 2 - width / 2, getHeight()
					/ 2
					+ (int)stringBounds.getHeight()
					/ 2
					- fm.getDescent()
					/ 2);
			}
		}
	}

	/** The table layout sizes for the main panel (-2 is a preferred size, -1 fills the rest) */
	private static final double[][] SIZES =
		{
			{
				BORDER,
				-2.0,
				5,
				-2.0,
				-1.0,
				BORDER },
			{
				BORDER,
				-2.0,
				VERTICAL_GAP,
				-2.0,
				VERTICAL_GAP,
				-2.0,
				VERTICAL_GAP,
				-2.0,
				VERTICAL_GAP,
				-1.0,
				BORDER }};
				
	/** The table layout sizes for the color panel (-2 is a preferred size) */
	private static final double[][] COLOR_SIZES =
		{
			{
				BORDER,
				-2.0,
				HORIZONTAL_GAP,
				-2.0,
				HORIZONTAL_GAP,
				-2.0,
				BORDER },
			{
				-2.0,
				HORIZONTAL_GAP,
				-2.0,
				HORIZONTAL_GAP,
				-2.0,
				BORDER }};

	/**
	 * Labels are loaded once per class. Style matching compares these strings, so the four must
	 * differ.
	 */
	private static final String plainLabel = ResourceManager.getString(JFontChooserPanel.class, "plain", null);

	private static final String boldLabel = ResourceManager.getString(JFontChooserPanel.class, "bold", null);
	
	private static final String italicLabel = ResourceManager.getString(JFontChooserPanel.class, "italic", null);
	
	private static final String boldItalicLabel = ResourceManager.getString(JFontChooserPanel.class, "bolditalic", null);

	private ColorSelectionDialog colorSelector;

	private JComboBox fontCB;

	private JComboBox styleCB;

	private JSpinner fontSizeSp;

	private FontPanel fontPanel;
	
	private JPanel fgColorPanel;

	private JButton fgBrowseColorBtn;

	private JPanel bgColorPanel;

	private JButton bgBrowseColorBtn;
	
	private JCheckBox showBgCheckBox;

	public JFontChooserPanel(Font initialFont)
	{
		this(initialFont, DEFAULT_MIN_FONT_SIZE, DEFAULT_MAX_FONT_SIZE, null, null, false, false);
	}

	public JFontChooserPanel(Font initialFont, int minFontSize, int maxFontSize)
	{
		this(initialFont, minFontSize, maxFontSize, null, null, false, false);
	}
	
	public JFontChooserPanel(Font initialFont, int minFontSize, int maxFontSize, Color initialFgColor, Color initialBgColor, boolean initialShowBgColor, boolean showFontColors)
	{
		super();

		// One color dialog serves both colors, and its title is replaced before each use.
		colorSelector = new ColorSelectionDialog(this, ResourceManager.getString(
				JFontChooserPanel.class, "selectFGColor", null), null);

		setLayout(new TableLayout(SIZES));

		// Get the table font family - dont add it to the list if it is already there
		Font tableFont = UIManager.getFont("Table.font");
		boolean addTableFont = true;
		
		// Create the font list model for the font combo box. Find the current font - default the font
		// to the first one in the list.
		int selected = -1;
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fonts = env.getAvailableFontFamilyNames();
		// This leaves room for the system families plus the initial family, the table family and
		// the blank entry.
		ArrayList fontList = new ArrayList(fonts.length + 3);
		for (int i = 0; i < fonts.length; i++)
		{
			fontList.add(fonts[i]);

			if(initialFont != null && initialFont.getFamily().equals(fonts[i])) {
				selected = i;
			}
			if(tableFont != null && tableFont.getFamily().equals(fonts[i])) {
				addTableFont = false;
			}
		}

		// if the current font is not found, add it to the list
		if(selected == -1) {
			if(initialFont != null) {
				if(tableFont != null && tableFont.getName().equals(initialFont.getName())) {
					addTableFont = false;
				}
				fontList.add(initialFont.getFamily());
				Collections.sort(fontList);
				selected = fontList.indexOf(initialFont.getFamily());
			}
		}

		// if the current font still not found, add a blank entry to the list.
		if(selected == -1) {
			// This is reached only when initialFont is null. The list gets a leading blank, which
			// becomes the selection below, and the table font is not added.
			fontList.add(0, "");
		}
		else {
			// add the table font to the list if missing, then a blank first entry
			Object cs = fontList.get(selected);
			if(addTableFont && tableFont != null) {
				fontList.add(tableFont.getFamily());
				Collections.sort(fontList);
			}
			// Index 0 is always a blank entry. setSelectedFont uses it for a null font and
			// searches only from index 1, assuming the rest is in ascending order.
			fontList.add(0, "");
			selected = fontList.indexOf(cs);
		}

		// default to the first entry in the list
		if(selected == -1) {
			selected = 0;
		}

		fontCB = new JComboBox(fontList.toArray());
		// The selection is made before the listener is attached, so construction fires no change
		// and the preview keeps initialFont as given.
		fontCB.setSelectedIndex(selected);
		fontCB.addActionListener(this);

		add(new JLabel(ResourceManager.getString(JFontChooserPanel.class, "font", null)), "1, 1");
		add(fontCB, "3, 1, 4, 1");

		int fontSize = 12;
		if(initialFont != null) {
			fontSize = initialFont.getSize();
		}
		int fontStyle = Font.PLAIN;
		if(initialFont != null) {
			fontStyle = initialFont.getStyle();
		}
		
		String[] fontStyleList = new String[] { plainLabel, boldLabel, italicLabel, boldItalicLabel };
		styleCB = new JComboBox(fontStyleList);

		// A style outside these four leaves the combo on its first item, plain.
		if(fontStyle == Font.PLAIN) {
			styleCB.setSelectedItem(plainLabel);
		}
		else if(fontStyle == Font.BOLD) {
			styleCB.setSelectedItem(boldLabel);
		}
		else if(fontStyle == Font.ITALIC) {
			styleCB.setSelectedItem(italicLabel);
		}
		else if(fontStyle == (Font.BOLD | Font.ITALIC)) {
			styleCB.setSelectedItem(boldItalicLabel);
		}
		styleCB.addActionListener(this);

		add(new JLabel(ResourceManager.getString(JFontChooserPanel.class, "style", null)), "1, 3");
		add(styleCB, "3, 3, 4, 3");

		// keep the font size within the allowed range
		if(fontSize > maxFontSize) {
			// The spinner model rejects an initial value outside its bounds, so the size is
			// clamped first, and minFontSize must not exceed maxFontSize. For example, 48 with a
			// maximum of 36 becomes 36. The preview keeps the unclamped initialFont until a
			// control changes.
			fontSize = maxFontSize;
		}
		else if(fontSize < minFontSize) {
			fontSize = minFontSize;
		}
		
		fontSizeSp =
			new JSpinner(new SpinnerNumberModel(fontSize, minFontSize, maxFontSize, 1));
		fontSizeSp.addChangeListener(this);
		add(new JLabel(ResourceManager.getString(JFontChooserPanel.class, "size", null)), "1, 5");
		add(fontSizeSp, "3, 5");

		if(showFontColors)
		{
			// add panels to select font foreground and background colors
			JPanel colorPanel = createColorPanel(initialFgColor, initialBgColor, initialShowBgColor);
			// The color panel takes row 7, pushing the preview to row 9.
			add(colorPanel, "1,7,4,7");
		}
		
		// Create the font preview.
		fontPanel = new FontPanel(initialFont, initialFgColor, initialBgColor, initialShowBgColor);
		fontPanel.setAlignmentX(0.5f);
		fontPanel.setAlignmentY(0.5f);
		
		if(showFontColors) {
			add(fontPanel, "1, 9, 4, 9");
		}
		else {
			add(fontPanel, "1, 7, 4, 7");
		}
		
		// save off the perferred size to be used just below...
		Dimension ps = getPreferredSize();

		// Now set the preferred size of the font panel to be the height of the
		// maximum font size and the width of the rest of the panel.  This tries 
		// to ensure that when the font size is changed, the dialog does not resize. 
		if(fontList.size() > 1 && fontPanel.font != null)
		{
			// Sizing uses maxFontSize plus 10 points, for example 46 points for a maximum of 36,
			// so the tallest selectable size fits without the dialog resizing.
			FontMetrics fm = fontPanel.getFontMetrics(
					fontPanel.font.deriveFont((float)(maxFontSize+10)));
			fontPanel.setPreferredSize(new Dimension(ps.width, fm.getHeight()));
		}
	}

	private JPanel createColorPanel(Color fgColor, Color bgColor, boolean showBgColor)
	{
		JPanel colorPanel = new JPanel(new TableLayout(COLOR_SIZES));

		String colorPanelLabel = ResourceManager.getString(JFontChooserPanel.class, "colorPanelTitle", null) + " ";
		Border colorPanelBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), colorPanelLabel);
		colorPanel.setBorder(colorPanelBorder);
		JLabel fgColorLabel = new JLabel(ResourceManager.getString(JFontChooserPanel.class, "foreground", null) + ":");
		colorPanel.add(fgColorLabel, "1, 0");
		fgColorPanel = new JPanel();
		fgColorPanel.setPreferredSize(new Dimension(50, 20));
		fgColorPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		fgColorPanel.setBackground(fgColor);
		colorPanel.add(fgColorPanel, "3, 0");
		fgBrowseColorBtn =
			new JButton(ResourceManager.getString(JFontChooserPanel.class, "browse", null)
					+ "...");
		fgBrowseColorBtn.addActionListener(this);
		colorPanel.add(fgBrowseColorBtn, "5, 0");
		JLabel bgColorLabel = new JLabel(ResourceManager.getString(JFontChooserPanel.class, "background", null) + ":");
		colorPanel.add(bgColorLabel, "1, 2");
		bgColorPanel = new JPanel();
		bgColorPanel.setPreferredSize(new Dimension(50, 20));
		bgColorPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		bgColorPanel.setBackground(bgColor);
		colorPanel.add(bgColorPanel, "3, 2");
		bgBrowseColorBtn =
			new JButton(ResourceManager.getString(JFontChooserPanel.class, "browse", null)
					+ "...");
		bgBrowseColorBtn.addActionListener(this);
		colorPanel.add(bgBrowseColorBtn, "5, 2");
		showBgCheckBox = new JCheckBox();
		showBgCheckBox.addActionListener(this);
		showBgCheckBox.setSelected(showBgColor);
		showBgCheckBox.setText(ResourceManager.getString(JFontChooserPanel.class, "showBackground", null));
		colorPanel.add(showBgCheckBox, "1, 4, 5, 4");
		
		return colorPanel;
	}
	
	/** @return the font selected in the panel */
	public Font getSelectedFont()
	{
		return fontPanel.font;
	}

	/** @return the font foreground color selected in the panel */
	public Color getSelectedForegroundColor()
	{
		return fontPanel.fgColor;
	}

	/** @return the font background color selected in the panel */
	public Color getSelectedBackgroundColor()
	{
		return fontPanel.bgColor;
	}

	/**
	 * @return the state of the text background visibility. If true, the text should be displayed with a background.
	 */
	public boolean isBackgroundColorVisible()
	{
		return fontPanel.showBackgroundColor;
	}

	/** @param font the font to select in the panel */
	public void setSelectedFont(Font font)
	{
		setSelectedFont(font, null, null, false);
	}
	
	/** @param font the font to select in the panel */
	public void setSelectedFont(Font font, Color fgColor, Color bgColor, boolean showTextBackground)
	{
		// A null font only selects the blank entry. Size, style, colors and preview fields are
		// left as they are.
		if(font == null) {
			fontCB.setSelectedIndex(0);
			return;
		}
		
		int selected = 0;
		int index = -1;
		DefaultComboBoxModel m = (DefaultComboBoxModel)fontCB.getModel();
		// This walks the sorted entries after the blank. A match sets index to -2, the first
		// larger name gives the insertion point, and -1 means append. With "", "Arial", "Serif"
		// and family "Monospaced", the family is inserted at 2.
		for (int i = 1; i < m.getSize(); i++)
		{
			String f = (String)m.getElementAt(i);
			if (f.equals(font.getFamily()))
			{
				selected = i;
				index = -2;
				break;
			}
			else if (font.getFamily().compareTo(f) < 0)
			{
				index = i;
				break;
			}
		}

		if (index == -1)
		{
			m.addElement(font.getFamily());
			selected = m.getSize() - 1; // index of the new font
		}
		else if (index > 0)
		{
			m.insertElementAt(font.getFamily(), index);
			selected = index;
		}

		// Changing the spinner and the combos can fire the listeners, which rebuild the preview
		// font from the controls, so the style is set last.
		fontSizeSp.setValue(new Integer(font.getSize()));
		fontCB.setSelectedIndex(selected);

		int fontStyle = font.getStyle();
		if(fontStyle == Font.PLAIN) {
			styleCB.setSelectedItem(plainLabel);
		}
		else if(fontStyle == Font.BOLD) {
			styleCB.setSelectedItem(boldLabel);
		}
		else if(fontStyle == Font.ITALIC) {
			styleCB.setSelectedItem(italicLabel);
		}
		else if(fontStyle == (Font.BOLD | Font.ITALIC)) {
			styleCB.setSelectedItem(boldItalicLabel);
		}
		// Null colors are stored as-is, while the swatches keep their previous color.
		fontPanel.fgColor = fgColor;
		fontPanel.bgColor = bgColor;
		if(fgColor != null && fgColorPanel != null) {
			fgColorPanel.setBackground(fgColor);
		}
		if(bgColor != null && bgColorPanel != null) {
			bgColorPanel.setBackground(bgColor);
		}
		if(showBgCheckBox != null) {
			showBgCheckBox.setSelected(showTextBackground);
		}
		fontPanel.showBackgroundColor = showTextBackground;

		repaint();
	}

	/**
	 * Handles the events from the panels' components.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// pick a new foreground color
		if (e.getSource() == fgBrowseColorBtn)
		{
			colorSelector.setTitle(ResourceManager.getString(JFontChooserPanel.class, "selectFGColor", null));
			colorSelector.show(fgColorPanel.getBackground());
			fontPanel.fgColor = colorSelector.getColor();
			fgColorPanel.setBackground(colorSelector.getColor());
			fgColorPanel.repaint();
		}
		else if (e.getSource() == bgBrowseColorBtn)
		{
			colorSelector.setTitle(ResourceManager.getString(JFontChooserPanel.class, "selectBGColor", null));
			colorSelector.show(bgColorPanel.getBackground());
			fontPanel.bgColor = colorSelector.getColor();
			bgColorPanel.setBackground(colorSelector.getColor());
			bgColorPanel.repaint();
			// when the background color changes, set to show the background
			showBgCheckBox.setSelected(true);
			fontPanel.showBackgroundColor = showBgCheckBox.isSelected();
		}
		// change the show background property
		else if (e.getSource() == showBgCheckBox)
		{
			fontPanel.showBackgroundColor = showBgCheckBox.isSelected();
		}

		// update to the new font
		setFontLabel();
	}

	/**
	 * Handles the state changed event for the font size spinner.
	 * 
	 * @param e The ChangeEvent to be handled.
	 */
	public void stateChanged(ChangeEvent e)
	{
		setFontLabel();
	}

	private void setFontLabel()
	{
		// The blank entry yields an empty family name, and Font then falls back to its default
		// logical font.
		String family = (String)fontCB.getSelectedItem();
		int size = ((Number)fontSizeSp.getValue()).intValue();

		String styleStr = (String)styleCB.getSelectedItem();
		int style = Font.PLAIN;

		// A null or unmatched label gives plain.
		if(styleStr == null || styleStr.equals(plainLabel)) {
			style = Font.PLAIN;
		}
		else if(styleStr.equals(boldLabel)) {
			style = Font.BOLD;
		}
		else if(styleStr.equals(italicLabel)) {
			style = Font.ITALIC;
		}
		else if(styleStr.equals(boldItalicLabel)) {
			style = (Font.BOLD | Font.ITALIC);
		}

		fontPanel.font = new Font(family, style, size);
		fontPanel.repaint();
	}
}
