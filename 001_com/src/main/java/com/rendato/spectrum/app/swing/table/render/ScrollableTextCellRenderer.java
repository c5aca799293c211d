package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.panel.JSearchableTextArea;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.FieldCellRenderer;
import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.swing.widget.ImportButton;
import com.rendato.spectrum.app.swing.widget.JHTMLLabel;
import com.rendato.spectrum.app.swing.widget.JSaveAsFileChooser;
import com.rendato.spectrum.app.swing.widget.TextExportButton;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A renderer for HO text fields with scrolling to support multiple lines and optional editing capabilities. When editing
 * is enabled, it puts up a dialog providing a way to edit the value in a scrolling text area.
 * <p>
 * The field also allows the text to be exported via the JSaveAsFileChooser and JSearchableTextArea.
 */
public class ScrollableTextCellRenderer extends JPanel implements FieldCellRenderer, HyperlinkListener {
    private static final long serialVersionUID = 1L;
    /** The layout preferred sizes */
    private static final double[][] SIZES = {
        {TableLayout.PREFERRED}, // columns
        {TableLayout.PREFERRED, 5, TableLayout.PREFERRED} // rows
    };

    /** Border around elements */
    private static final int BORDER = 10;

    /** The layout sizes */
    private static final double[][] EDIT_SIZES = {
        {BORDER, TableLayout.FILL, BORDER}, // columns
        {BORDER, TableLayout.FILL, BORDER, TableLayout.PREFERRED, BORDER} // rows
    };

    /** String Constant for the edit button href. */
    private static final String EDIT_HREF = "edit";

    /** String Constant for the export button href. */
    private static final String EXPORT_HREF = "export";


    /**
     * A specialized dialog for editing the value in.
     */

    private static class EditDialog extends DDialog implements ActionListener {
        private static final long serialVersionUID = 1L;

        /** Button to commit and save the edited value */
        private JButton okBtn;

        /** Button to cancel editing the value. */
        private JButton cancelBtn;

        /** The component used to edit the value in. */
        private JSearchableTextArea textArea;

        /**
         * The edited text. If null, cancel was hit. Note, if empty text has been entered this will be a zero length
         * string.
         */
        String editedText;


        EditDialog(Component parent, ApplicationContext context, String text, String title, List<JSaveAsFileChooser.SaveType> fileTypes) {
            super(JOptionPane.getFrameForComponent(parent), title, true);

            getContentPane().setLayout(new TableLayout(EDIT_SIZES));

            textArea = new JSearchableTextArea(context, true);
            textArea.setText(text);
            textArea.setCaretPosition(0);
            ComponentUtils.setPreferredSize(textArea, textArea.getTextComponent(), 30, 70);
            getContentPane().add(textArea, "1,1");

            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, BORDER));

            okBtn = new JButton(StandardLabels.OK);
            okBtn.addActionListener(this);
            btnPanel.add(okBtn);

            cancelBtn = new JButton(StandardLabels.CANCEL);
            cancelBtn.addActionListener(this);
            btnPanel.add(cancelBtn);

            ImportButton importBtn = new ImportButton(textArea.getTextComponent(), fileTypes);
            importBtn.setText(StandardLabels.IMPORT + "...");
            btnPanel.add(importBtn);

            getContentPane().add(btnPanel, "1,3");

            pack();
            setSize(getPreferredSize());
            setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == okBtn) {
                editedText = textArea.getText();
                Disposer.dispose(this);
            } else if (e.getSource() == cancelBtn) {
                Disposer.dispose(this);
            }
        }
    }


    /** The panel contains the text area scroll pane. */
    protected JScrollPane scrollPane;

    /** The non-editable text field. */
    protected JTextPane textPane;

    /** The label for the edit button. */
    protected JHTMLLabel btnLabel;

    /** The current render context. */
    protected RenderContext renderContext;

    /** The label to use if editing. */
    protected String editLabel = "";

    /** Determines whether the field allows exporting of the text. Defaults to true. */
    protected boolean allowExport = true;

    /** Max rows to display. */
    protected int maxRows = 10;

    /** Max columns to display. */
    protected int maxCols = 30;

    /** if not 0 the attrID to edit. if 0, the field is not editable. */
    protected int attrID = 0;

    /** The name to use for exported files. */
    protected String exportFileName;

    /** A list of SaveTypes to use when saving and importing. */
    protected List<JSaveAsFileChooser.SaveType> exportFileTypes;


    public ScrollableTextCellRenderer() {
        super(new TableLayout(SIZES));

        textPane = new JTextPane();
        textPane.setEditable(false);

        scrollPane = new JScrollPane(textPane);
        add(scrollPane, "0,0");
    }

    /**
     * Sets the label for text field and dialog title.
     *
     * @param s the resource name.
     */
    public void setEditLabel(String s) {
        editLabel = ResourceManager.getString(s);
    }

    /**
     * Returns the edit label.
     *
     * @return The edit label.
     */
    public String getEditLabel() {
        return editLabel;
    }

    /**
     * Sets the maximum rows to display.
     *
     * @param s the number of rows to display.
     */
    public void setMaxRowsToDisplay(String s) {
        try {
            maxRows = Integer.parseInt(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the max number of rows to display.
     *
     * @return the max rows to display.
     */
    public String getMaxRowsToDisplay() {
        return Integer.toString(maxRows);
    }

    /**
     * Sets the maxuimum columns to display.
     *
     * @param s the number of columns to display.
     */
    public void setMaxColsToDisplay(String s) {
        try {
            maxCols = Integer.parseInt(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the max columns to display.
     *
     * @return the max cols to display.
     */
    public String getMaxColsToDisplay() {
        return Integer.toString(maxCols);
    }

    /**
     * Sets the AttrID of the attribute value to modify.
     *
     * @param s the attribute name. If empty or null no attribute is modified.
     */
    public void setAttrID(String s) {
        try {
            attrID = Attribute.parseAttrID(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the AttrID of the attribute value to edit.
     *
     * @return the AttrID
     */
    public String getAttrID() {
        return Attribute.toString(attrID);
    }

    /**
     * Sets whether the value can be exported or not.
     *
     * @param s true or false.
     */
    public void setAllowExport(String s) {
        allowExport = Boolean.valueOf(s);
    }

    /**
     * Returns whether the the value can be exported.
     *
     * @return true or false.
     */
    public String getAllowExport() {
        return Boolean.toString(allowExport);
    }

    /**
     * Sets the save types that will be available when exporting the contents of the text field. This will override the
     * system default types provided by the SaveAsFileChooser. The string is composed of "[name];[extension]" entries
     * separated by commas, one per file type. See the JSaveAsFileChooser for information about what the strings mean.
     *
     * @param s the save type specification.
     *
     * @see JSaveAsFileChooser.SaveType
     */
    public void setExportSpec(String s) {
        if (null != s && s.length() > 0) {
            exportFileTypes = new ArrayList<JSaveAsFileChooser.SaveType>();

            String[] text = s.split(",");
            int ti = 0;

            for (int i = 0; i < text.length; i++) {
                String[] ta = text[i].split(";");
                if (ta.length >= 2) {
                    exportFileTypes.add(new JSaveAsFileChooser.SaveType(ta[0], ta[1], ti++));
                }
            }
        }
    }

    /**
     * Returns an empty string
     *
     * @return the empty string
     */
    public String getExportSpec() {
        return "";
    }

    /**
     * Sets the name which will be used when exporting the text.
     *
     * @param s the name.
     */
    public void setExportFileName(String s) {
        exportFileName = s;
    }

    /**
     * Returns the export file name.
     *
     * @return the export file name.
     */
    public String getExportFileName() {
        return exportFileName;
    }


    /**
     * @see FieldCellRenderer#getFieldCellRendererComponent
     *
     * @return the rendered object.
     */
    public Component getFieldCellRendererComponent(FieldComponent fc, RenderContext context, Object value, boolean isSelected,
            boolean hasFocus) {
        boolean viewable = fc.isCellViewable(context);
        String text = null;
        if (viewable) {
            text = null != value ? value.toString() : "";
        } else {
            text = StandardLabels.NO_ACCESS;
        }
        textPane.setText(text);
        textPane.setCaretPosition(0);
        textPane.setFont(fc.getFont());
        ComponentUtils.setPreferredSize(scrollPane, textPane, maxRows, maxCols);

        boolean isEditable = 0 != attrID && viewable && value != null && fc.isCellEditable(context);

        if (isEditable) {
            renderContext = context;
        }
        if (isEditable && null == btnLabel) {
            // make the components
            String htmlBtnText = "<html><a href='" + EDIT_HREF + "'>" + StandardLabels.EDIT + "</a>";
            if (allowExport) {
                htmlBtnText += "&nbsp;&nbsp;<a href='" + EXPORT_HREF + "'>" + StandardLabels.EXPORT + "</a>";
            }
            htmlBtnText += "</html>";

            btnLabel = new JHTMLLabel("", null, 2);
            btnLabel.addHyperlinkListener(this);
            btnLabel.setBorder(BorderFactory.createEmptyBorder());
            btnLabel.setFont(fc.getFont());
            btnLabel.setText(htmlBtnText);

            add(btnLabel, "0,2");

        } else if (!isEditable && null != btnLabel) {
            remove(btnLabel);
            btnLabel = null;
        }

        return this;
    }

    /**
     * Dispatches the editing of the text in the edit dialog.
     */
    private void editText() {
        EditDialog d = new EditDialog(this, this.renderContext.getApplicationContext(),
                this.textPane.getText(), StandardLabels.EDIT + " " + editLabel, this.exportFileTypes);
        d.setVisible(true);
        if (null != d.editedText) {
            try {
                this.renderContext.setAttrValue(d.editedText, attrID);
            } catch (Throwable e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.toString(), StandardLabels.EDIT + " " + editLabel,
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Exports the contents of the text field.
     */
    private void exportText() {
        TextExportButton btn = new TextExportButton(this.textPane, false, exportFileName);
        if (null != this.exportFileTypes && this.exportFileTypes.size() > 0) { // if null the default formats are used.
            btn.setSaveAsTypes(this.exportFileTypes);
        }
        btn.actionPerformed(new ActionEvent(btn, 0, ""));
        Disposer.dispose(btn);
    }

    /**
     * Handles either of the two link clicks.
     *
     * @param e the link events which has been clicked.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            if (EDIT_HREF.equals(e.getDescription())) {
                editText();
            } else if (EXPORT_HREF.equals(e.getDescription())) {
                exportText();
            }
        }
    }


    /** @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent */
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return null;
    }
}
