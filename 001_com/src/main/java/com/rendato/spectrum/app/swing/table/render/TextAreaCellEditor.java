/*
 * Edits a table or field cell's value as plain text in a JTextArea and hands back the area's text
 * as the edited value. In a JTable the area sits in a scroll pane that grows to at least its
 * content's preferred size and a minimum of 200 by 100, then moves back inside the table. A
 * container listener redoes that sizing when the table adds the pane, and removes itself when the
 * pane leaves. In a field, the area is stacked above a separator and an HTML label whose ok and
 * cancel links stop or cancel editing through ButtonHyperlinkListener.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldCellEditor;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.util.render.RenderContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A TextAreaCellEditor is a cell editor that uses JTextArea to 
 * display larger pieces of text. The JTextArea can be optionally
 * wrapped to support multiple lines of text. A JScrollPane is
 * used to provide simple scrolling support for the text editor.
 */
public class TextAreaCellEditor extends AbstractCellEditor
	implements FieldCellEditor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Lower bounds that calculateBounds applies even when the cell and the text are both smaller.
	 */
	protected static final int MIN_WIDTH = 200;
	protected static final int MIN_HEIGHT = 100;

	public static final String HTML_TAG = "<html>";

	public static final String OK_HREF = "ok";
	public static final String CANCEL_HREF = "cancel";
	public static final String DEFAULT_BTN_HTML =
			"<a href='" + OK_HREF + "'>" + StandardLabels.SAVE + "</a>&nbsp;&nbsp;" +
					"<a href='" + CANCEL_HREF + "'>" + StandardLabels.CANCEL + "</a>";
	/**
	 * The default ok and cancel links wrapped in html tags, so the label shows them as links.
	 */
	private static final String BTN_HTML = HTML_TAG + DEFAULT_BTN_HTML + "</html>";

	protected JTextArea textArea;

	/**
	 * Acts only on ACTIVATED events: the link's href, read as the event description, picks stop or
	 * cancel, and any other href is ignored.
	 */
	public static class ButtonHyperlinkListener implements HyperlinkListener
	{
		protected CellEditor editor;

		public ButtonHyperlinkListener(CellEditor editor){
			this.editor = editor;
		}

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			if (e.getEventType() ==
					HyperlinkEvent.EventType.ACTIVATED){
				if (OK_HREF.equals(e.getDescription())){
					editor.stopCellEditing();
				}else if (CANCEL_HREF.equals(e.getDescription())){
					editor.cancelCellEditing();
				}
			}
		}
	}

	protected static class TextAreaScrollPane extends JScrollPane
	{
		private static final long serialVersionUID = 1L;

		TextAreaScrollPane(Component v)
		{
			super(v);
		}

		/**
		 * While unparented the bounds apply as given, and once inside the table they pass through
		 * calculateBounds.
		 */
		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			if (getParent() != null){
				calculateBounds(x, y, width, height);
			}else{
				super.setBounds(x, y, width, height);
			}
		}

		/**
		 * Worked example with a table 500 wide, a cell at x 400 and width 150, and text preferring
		 * 250: width becomes 250 and overflows to 650, so x moves to 250. With a preferred width
		 * of 600, x would go to -100, so it is clamped to parent.x (0 here) and width is cut to
		 * 500.
		 */
		void calculateBounds(int x, int y, int width, int height) {
			int oldWidth = width;
			int oldHeight = height;
			Dimension d = getComponent(0).getPreferredSize();
			if (d.width >= width){
				width = d.width;
			}
			if (width < MIN_WIDTH){
				width = MIN_WIDTH;
			}
			if (d.height >= height){
				height = d.height;
			}
			if (height < MIN_HEIGHT){
				height = MIN_HEIGHT;
			}
			if (getParent() != null){
				Rectangle parent = getParent().getBounds();
				if (x + width > parent.width){
					x -= (x + width) - parent.width;
					if (x < parent.x){
						width -= parent.x - x;
						x = parent.x;
					}
				}
				if (y + height > parent.height){
					y -= (y + height) - parent.height;
					if (y < parent.y){
						height -= parent.y - y;
						y = parent.y;
					}
				}
			}
			// super.setBounds is reached when the width or height changed, or when the result
			// differs from the current bounds, including position.
			if ((oldWidth != width) || (oldHeight != height)
					|| !getBounds().equals(new Rectangle(x, y, width, height))){
				super.setBounds(x, y, width, height);
			}
		}
	}

	/**
	 * Stores the new area in the textArea field that getCellEditorValue reads, so an editor
	 * component must be created before the value is asked for. The caret at 0 keeps the view at
	 * the start of the text.
	 */
	protected JTextArea createJTextArea(Object value)
	{
		textArea = new JTextArea(value.toString());
		textArea.setForeground(Color.black);
		textArea.setBackground(Color.white);
		textArea.setCaretPosition(0);
		return textArea;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column)
	{
		if (value != null){
			final javax.swing.JTextArea textArea = createJTextArea(value);
			textArea.setFont(table.getFont());
			// A plain JTextArea does not wrap, so this runs only when createJTextArea is
			// overridden to turn wrapping on. Giving the area a fixed width of 200 lets wrapped
			// text be laid out against that width.
			if (textArea.getLineWrap()){
				textArea.setSize(200, 2000);
			}
			final TextAreaScrollPane scrollPane =
					new TextAreaScrollPane(textArea);
			// The table adds the returned pane only after this method returns, so the pane is
			// resized when the add event arrives. On removal the table is repainted, and the
			// listener is detached so that listeners do not pile up across edits.
			table.addContainerListener(
					new ContainerListener(){

						@Override
						public void componentAdded(ContainerEvent e)
						{
							if (e.getChild() == scrollPane){
								Rectangle bounds = scrollPane.getBounds();
								scrollPane.calculateBounds(
										bounds.x, bounds.y, bounds.width,
										bounds.height);
							}
						}

						@Override
						public void componentRemoved(ContainerEvent e)
						{
							if (e.getChild() == scrollPane){
								table.repaint();
								table.removeContainerListener(this);
							}
						}
					});
			return scrollPane;
		}
		// A null value yields no editor component.
		return null;
	}

	@Override
	public Component getFieldCellEditorComponent(FieldComponent fc,
			RenderContext context, Object value,
			boolean isSelected)
	{
		if (value != null){
			JTextArea textArea = createJTextArea(value);
			textArea.setFont(fc.getFont());

			JPanel panel = new JPanel();
			panel.setBackground(textArea.getBackground());
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			textArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			panel.add(textArea);

			// Places the Save and Cancel links under the text, wired to this editor's stop and
			// cancel.
			addHTMLButtonPanel(
					panel, this, fc.getFont(),
					textArea.getBackground());

			return panel;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject e)
	{
		return true;
	}

	@Override
	public void cancelCellEditing(){
		fireEditingCanceled();
	}

	/**
	 * Returns the text of the most recently created area, whichever of the two editor methods
	 * created it.
	 */
	@Override
	public Object getCellEditorValue()
	{
		return textArea.getText();
	}

	@Override
	public boolean stopCellEditing()
	{
		fireEditingStopped();
		return true;
	}

	public static void addHTMLButtonPanel(
			Container panel, CellEditor editor, Font font, Color bgColor)
	{
		addHTMLButtonPanel(
				panel, editor, font, bgColor, BTN_HTML,
				new TextAreaCellEditor.ButtonHyperlinkListener(editor));
	}

	public static void addHTMLButtonPanel(
			Container panel, CellEditor editor, Font font, Color bgColor,
			String buttonText, HyperlinkListener listener)
	{
		// The check is a case-sensitive prefix test, so text that already starts with the exact
		// lowercase tag is left unwrapped.
		if (!buttonText.startsWith(HTML_TAG)){
			buttonText = HTML_TAG + buttonText + "</html>";
		}

		JHTMLLabel btnLabel =
				new JHTMLLabel("", null, SwingConstants.LEFT);
		btnLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		btnLabel.setFont(font);
		btnLabel.setText(buttonText);
		btnLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		btnLabel.addHyperlinkListener(listener);
		
		JSeparator sep = new JSeparator();
		sep.setForeground(Color.black);
		sep.setBackground(bgColor);
		// A zero-width, one-pixel-tall preferred size makes the separator a thin rule between the
		// text and the links.
		sep.setPreferredSize(new Dimension(0, 1));
		panel.add(sep);
		
		// The horizontal box keeps the link label left-aligned inside the vertical panel.
		Box box = Box.createHorizontalBox();
		box.add(btnLabel);
		panel.add(box);
	}

}
