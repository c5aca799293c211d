package com.rendato.spectrum.app.admin.client.render;

import com.rendato.spectrum.app.swing.table.render.TextAreaCellEditor;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.IntegerInputVerifier;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Cell editor for the maximum logins value, with a link to set it to unlimited.
 *
 */
public class MaxLoginsCellEditor extends TextAreaCellEditor
{

	private static final long serialVersionUID = 1L;
	public static final String UNLIMITED_HREF = "unlimited";
	/**
	 * isUnlimited compares lower-cased input against this value. Text typed in any case matches
	 * only if the resource value itself is all lower case.
	 */
	public static final String UNLIMITED_VALUE = ResourceManager.getString(MaxLoginsCellEditor.class, UNLIMITED_HREF, null);
	public static final String UNLIMITED_LABEL = ResourceManager.getString(MaxLoginsCellEditor.class, "Unlimited", null);
	/**
	 * The hrefs "ok", "cancel" and UNLIMITED_HREF must stay identical to the descriptions tested
	 * in UnlimButtonHyperlinkListener. Any other link does nothing.
	 */
	protected static final String UNLIM_BTN_HTML =
	    "<html><table>" +
	      "<tr><td>" + 
	        "<a href='" + "ok" + "'>" + ResourceManager.getString(StandardLabels.class, "save") + "</a></td><td>" +
	        "<a href='" + "cancel" + "'>" + ResourceManager.getString(StandardLabels.class, "cancel") + "</a></td><td>" +
	        "<a href='" + UNLIMITED_HREF + "'>" + UNLIMITED_LABEL + "</a></td></tr>" +
	        "</table></html>";
	

    /**
     * CellEditor's HyperlinkListener to detect
     * button clicks from the embedded button bar.
     */
	private static class UnlimButtonHyperlinkListener implements HyperlinkListener {
		CellEditor editor;
        
		UnlimButtonHyperlinkListener(CellEditor editor) {
			this.editor = editor;
		}

		/**
		 * Only ACTIVATED events, meaning clicks, act; entering or leaving a link is ignored.
		 */
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if ("ok".equals(e.getDescription())) {
					editor.stopCellEditing();
				} else if("cancel".equals(e.getDescription())) {
					editor.cancelCellEditing();
				} else if (UNLIMITED_HREF.equals(e.getDescription())) {
					// The text is set before stopping, so the value then read by
					// getCellEditorValue is the unlimited text, which it turns into -1. An editor
					// of another class is only stopped.
					if (editor instanceof MaxLoginsCellEditor) {
						((MaxLoginsCellEditor)editor).setCellEditorValue(UNLIMITED_VALUE);
					}
					editor.stopCellEditing();
				}
			}
		}
	}

	
	/**
	 * t must not be null.
	 */
	public boolean isUnlimited(String t) {
		return t.toLowerCase(LocaleManager.getUserLocale()).equals(UNLIMITED_VALUE);
	}
    /**
     * Return the current value of the text area.
     * @return -1 if the text means unlimited, otherwise the trimmed text.
     */
    public Object getCellEditorValue() {
    	// The result type varies: Integer -1 for the unlimited text, for example " Unlimited "
    	// trimmed and lower-cased, and the trimmed String for anything else. Callers must accept
    	// both.
    	String text = textArea.getText().trim();
    	Object ret = null;
    	if (isUnlimited(text)) {
    		ret = new Integer(-1);
        } else {
        	ret = text;
        }
        return ret;
    }

    public void setCellEditorValue(String text) {
    	textArea.setText(text);
    }

    /**
     * Get the cell editor display component for an editable value.
     * It creates a panel containing a text area and a button bar with
     * save, cancel and unlimited links. A negative value is shown as unlimited.
     * @param fc the field component whose font is used.
     * @param context the render context.
     * @param value the value to be edited and displayed.
     * @param isSelected whether the cell is selected.
     * @return a component for interactively editing the given value.
     */
	public Component getFieldCellEditorComponent(FieldComponent fc, RenderContext context, Object value, boolean isSelected) {
    	// A null value yields a null component, but the text-area setup below still runs.
    	Component comp = null;
        if (value != null) {
            JTextArea ta = createJTextArea(value);
            ta.setFont(fc.getFont());

            // create a panel to contain the text area and button bar
            JPanel panel = new JPanel();
            panel.setBackground(ta.getBackground());
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            ta.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            panel.add(ta);
            addHTMLButtonPanel(panel, this, fc.getFont(), ta.getBackground(), UNLIM_BTN_HTML, new UnlimButtonHyperlinkListener(this));
            comp = panel;
        }
        // A stored negative count, for example -1, is shown as the unlimited text. Non-numeric
        // text, including the unlimited text itself, is left unchanged.
        if (textArea!=null) {
        	textArea.setInputVerifier(new IntegerInputVerifier());
        	String text = textArea.getText();
        	try {
        		if (Integer.parseInt(text) < 0) {
        			textArea.setText(UNLIMITED_VALUE);
        		}
        	} catch (NumberFormatException e) {
        		// not a number, leave text as is
        	}
        }
        return comp;
    }
	
}
