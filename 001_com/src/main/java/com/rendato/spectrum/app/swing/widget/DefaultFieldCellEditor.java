package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeEditor;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.util.net.IPAddress;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * This class provides a default editor for table cells that delegates to a
 * specific editor based on the value.
 */
public class DefaultFieldCellEditor extends AbstractCellEditor
    implements FieldCellEditor, Disposable {

    private static final long serialVersionUID = 1L;
    /**
     * This class provides a default editor for a table cell that
     * provides a text field checked by its input verifier.
     */
    private static class JCellTextFieldEditor
	extends AbstractCellEditor
	implements TableCellEditor, ActionListener, Disposable {

        private static final long serialVersionUID = 1L;
        /**
	 * Create a JCellTextField editor
	 */
	public JCellTextFieldEditor(JTextField tf) {
	    this.tf = tf;
	    // Pressing Enter in the field tries to stop editing, which succeeds only if the verifier
	    // accepts the text.
	    tf.addActionListener(this);
	}

	// Implementation of the TableCellEditor interface

	public Component getTableCellEditorComponent(JTable table,
						     Object value,
						     boolean isSelected,
						     int row,
						     int column) {
		tf.setText(value != null ? value.toString() : "");
	    return tf;
	}


	/**
	 * Return the value contained in the text field.
	 *
	 * @return the value contained in the text field.
	 */
	public Object getCellEditorValue() {
		InputVerifier v = tf.getInputVerifier();
		// Whitespace is trimmed only for a TrimmableInputVerifier that asks for it; otherwise the
		// raw text is returned.
		return v instanceof TrimmableInputVerifier && ((TrimmableInputVerifier) v).trimWhiteSpace() ?
		                     tf.getText().trim() : tf.getText();
	}

	public void actionPerformed(ActionEvent e) {
	    stopCellEditing();
	}

	public boolean stopCellEditing() {
	    // editing only stops if the input verifier accepts the text
	    InputVerifier v = tf.getInputVerifier();
	    boolean result = true;
	    if (v != null) {
		result = v.verify(tf);
	    }
	    // A rejected value keeps the editor active and no editing-stopped event fires.
	    return result ? super.stopCellEditing():false;
	} // stopCellEditing

	public void cancelCellEditing() {
	    // Removing the verifier lets focus leave the field without the cancelled text being
	    // checked again.
	    tf.setInputVerifier(null);
	    super.cancelCellEditing();

	}

        public void dispose() {
            tf.removeActionListener(this);
            Disposer.dispose(tf);
        }

	private JTextField tf;

    } // JCellTextFieldEditor

    /**
     * Create a default editor that delegates to new instances of the given editor
     */
    public DefaultFieldCellEditor(TableCellEditor editor,
                                  Map editorParamMap) {
        // editor acts only as a template. Each edit builds a fresh instance of its class through
        // the no-argument constructor and then applies editorParamMap.
        this.delegateEditor = editor;
        this.editorParamMap = editorParamMap;
    }

    public DefaultFieldCellEditor(InputVerifier verifier) {
	this.verifier = verifier;
    } // constructor

    /**
     * This method returns the appropriate cell editor according to
     * the given value and attribute ID.  The correct cell editor will
     * be used to handle verification of edited values.
     *
     * @param value the value to base the cell editor selection on.
     *
     * @param attrID the ID of the attribute the cell editor will be
     * used for, if the cell is editing an attribute in a table.
     *
     * @param attrConfig the attribute configuration the cell editor
     * will be used for, if the cell is editing an attribute in a
     * table.
     *
     * @return the new appropriate cell editor according to the given
     * value and attribute ID.
     */
    private TableCellEditor getCellEditor(Object value,
					  int attrID,
					  AttributeConfig attrConfig) {
	// The order of choice is: a copy of the delegate, then the attribute's own editor, then an
	// editor picked by value type. A failure at one step falls through to the next.
	TableCellEditor editor = null;
	if (delegateEditor != null) {
	    // create a new instance of the requested editor
	    try {
		editor = (TableCellEditor)
		    delegateEditor.getClass().newInstance();
                ParamConfig.setParameters(editor, editorParamMap);
	    } catch (Throwable e) {
		// if we couldn't instantiate the delegate editor
		e.printStackTrace();
	    }
	}
	// An attrID of 0 means no attribute.
	if (editor == null && attrID != 0 && attrConfig != null) {
	    AttributeEditor ae = attrConfig.getAttributeEditor(attrID);
	    if (ae instanceof TableCellEditor) {
		editor = (TableCellEditor) ae;
	    }
	}
	if (editor == null) {
	    // default: based on what type of value this is
	    if (value instanceof List) {
		// the value is a list, so use a combo box
		editor = new JCellComboBoxEditor(((List) value).toArray());
	    } else if (value instanceof IPAddress) {
		// the value is an IP address object
		editor = new JIPTextFieldCellEditor();
	    } else if (value instanceof Boolean) {
			editor = new CheckBoxEditor();    //default boolean editor
		} else if (value instanceof JTristateCheckBox.State) {
			editor = new TriCheckBoxEditor();
		} else if (value != null) {
			// Default it to a JTextField, and set the verifier if we have one
			JCellTextField tf = new JCellTextField();
			//use default verifier
			InputVerifier v = verifier;
			// The attribute verifier is looked up only for positive IDs.
			if (v == null && attrID > 0 && attrConfig != null){
				v = attrConfig.getAttributeVerifier(attrID);
			}
			// Other value types get no verifier, and then stopCellEditing accepts any text.
			if(v == null){
				if(value instanceof Integer){
					v = new UnsignedIntInputVerifier();
				}
				else if(value instanceof Long){
					v = new LongInputVerifier();
				}
				else if(value instanceof Double){
					v = new DoubleInputVerifier();
				}
				else if (value instanceof String){
				    v = new TrimmableInputVerifier();
				}
			}
			tf.setInputVerifier(v);
			editor = new JCellTextFieldEditor(tf);
		}
	}

	return editor;
    } // getCellEditor

    /**
     * This method returns the component for rendering the edit
     * component.
     *
     * @return the component for rendering the edit component.
     */
    public Component getTableCellEditorComponent(JTable table,
						 Object value,
						 boolean isSelected,
						 int row,
						 int column) {
	// A null value gives no editor component, so the cell cannot be edited.
	if (value == null) {
	    return null;
	}

	// get the render context for this model
	AttributeTableModel tableModel =
	    (AttributeTableModel) table.getModel();
	RenderContext renderContext = (RenderContext)
	    tableModel.getRenderContext();

	// get the attribute configuration for this model
	AttributeConfig attrConfig = null;
	// If the attribute configuration cannot be looked up, the failure is ignored and the editor is
	// chosen from the delegate or the value type.
	try {
	    attrConfig = (AttributeConfig)
		ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application",
						renderContext.getApplicationContext());
	} catch (Throwable e) {
	}

	// get the ID of the attribute being edited
	int attrID = 0;
	if (table instanceof FieldComponent) {
	    attrID = ((FieldComponent) table).getEditableAttrID(renderContext);
	}
	// The editor type is chosen from the editable value, while the component is filled from the
	// displayed value.
	Object editableValue = tableModel.getEditableValueAt(row, column);
	// Every later listener, stop, cancel and value call goes to the editor built here, replacing
	// the previous one.
	editor = getCellEditor(editableValue, attrID, attrConfig);

	Component comp = editor == null ? null :
	    editor.getTableCellEditorComponent(table, value,
					       isSelected, row, column);
	// set the border and font of the returned component to match the table's
	if (comp != null) {
	    ((JComponent)comp).setBorder(new LineBorder(Color.black));
	    comp.setFont(table.getFont());
	}

	return comp;
    } // getTableCellEditorComponent

    /**
     * This method returns the component for rendering the edit
     * component.
     *
     * @return the component for rendering the edit component.
     */

    public Component getFieldCellEditorComponent(FieldComponent fc,
						 RenderContext context,
						 Object value,
						 boolean isSelected) {
	if (value == null) {
	    return null;
	}

	// get the attribute configuration from the render context
	AttributeConfig attrConfig = null;
	try {
	    attrConfig = (AttributeConfig)
		ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application",
						context.getApplicationContext());
	} catch (Throwable e) {
	}

	Object editableValue = fc.getEditableValue(context);
	editor = getCellEditor(editableValue,
			       fc.getEditableAttrID(context),
			       attrConfig);

	Component comp = null;
	if (editor instanceof FieldCellEditor) {
	    comp = ((FieldCellEditor) editor).
		getFieldCellEditorComponent(fc, context, value, isSelected);
	} else if (editor != null) {
	    // Plain table editors get a null table and row and column of -1 here, so they must handle
	    // both.
	    comp = editor.getTableCellEditorComponent(null, value,
						      isSelected, -1, -1);
	}

	// set the border and font of the returned component to match the field's
	if (comp != null) {
	    // A field keeps any border the component already has, while a table cell always gets a
	    // black line.
	    if (((JComponent)comp).getBorder() == null) {
		((JComponent)comp).setBorder(new LineBorder(Color.black));
	    }
	    comp.setFont(fc.getFont());
	}

	return comp;
    } // getFieldCellEditorComponent

    // AbstractCellEditor overrides

    public boolean isCellEditable(EventObject e) {
	// only mouse events on an edit component, or no event at all, start editing
	boolean edit = false;
	if (e instanceof MouseEvent &&
	    e.getSource() instanceof FieldComponent) {
	    MouseEvent me = (MouseEvent) e;
	    FieldComponent fc = (FieldComponent) e.getSource();
	    Rectangle cellRect = null;
	    Point mp = me.getPoint();
	    // point is static and shared by all instances, so this method must not run on two threads
	    // at once.
	    point.x = mp.x;
	    point.y = mp.y;
	    Object renderer = fc.getCellRendererAtPoint(point);
	    if (renderer instanceof FieldCellEditRenderer &&
		(cellRect = fc.getCellRectAtPoint(point)) != null) {
		// The renderer expects coordinates relative to its cell.
		point.translate(-cellRect.x, -cellRect.y);
		edit = ((FieldCellEditRenderer) renderer).
		    isPointInEditComponent(point);
		if (edit) {
		    ((Component) fc).setCursor
			(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	    }
	} else if (e == null) {
	    // this allows this model to get the editing component
	    // before any mouse actions occur
	    edit = true;
	}

	return edit;
    } // isCellEditable

    /**
     * A listener added before any editor has been built is dropped.
     */
    public void addCellEditorListener(CellEditorListener l) {
	if (editor != null) {
	    editor.addCellEditorListener(l);
	}
    } // addCellEditorListener

    public boolean shouldSelectCell(EventObject e) {
	// With no editor, selection and stopping are both allowed.
	return editor != null ? editor.shouldSelectCell(e) : true;
    } // shouldSelectCell

    public void cancelCellEditing() {
	if (editor != null) {
	    editor.cancelCellEditing();
	}
    } // cancelCellEditing

    public Object getCellEditorValue() {
	return editor != null ? editor.getCellEditorValue() : null;
    } // getCellEditorValue

    public void removeCellEditorListener(CellEditorListener l) {
	if (editor != null) {
	    editor.removeCellEditorListener(l);
	}
    } // removeCellEditorListener

    public boolean stopCellEditing() {
	return editor != null ? editor.stopCellEditing() : true;
    } // stopCellEditing

    public void dispose() {
        // Components are disposed through Disposer, and other Disposable editors dispose
        // themselves. editor is cleared either way.
        if (editor instanceof Component) {
            Disposer.dispose((Component) editor);
        } else if (editor instanceof Disposable) {
            ((Disposable) editor).dispose();
        }
        editor = null;
    }

    protected TableCellEditor editor;
    protected TableCellEditor delegateEditor;
    protected Map editorParamMap;
   protected InputVerifier verifier;

    // makes the isCellEditable method allocator friendly
    protected static Point point = new Point(0, 0);
} // DefaultFieldCellEditor
