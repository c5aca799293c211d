package com.rendato.spectrum.app.swing.widget;

import com.rendato.util.DateTimeUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.UIManager;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

/**
 * This class is a JSpinner for only entering time.
 */
public class JTimeEditor extends JSpinner {

    private static final long serialVersionUID = 1L;
    public static final DateFormat FULL_FORMAT = 
            DateTimeUtils.getTimeInstance(DateFormat.FULL);
    public static final DateFormat MEDIUM_FORMAT = 
            DateTimeUtils.getTimeInstance(DateFormat.MEDIUM);
    public static final DateFormat SHORT_FORMAT =
            DateTimeUtils.getTimeInstance(DateFormat.SHORT);
    
    private DateFormat timeFormat = null;

    /**
     * Construct a date editor with current time spinner and default format.
     */
    public JTimeEditor() {
        this((DateFormat)null);
    }
    
    /**
     * Construct a date editor for date time in user entered format.
     * 
     * @param userSpecifiedTimeFormat Either one of the JTimeEditor.FULL_FORMAT, JTimeEditor.MEDIUM_FORMAT,
     * JTimeEditor.SHORT_FORMAT or a custom format will be used to format
     * the date and time in the spinner.  If null, JTimeEditor.MEDIUM_FORMAT
     * is used.
     */
    public JTimeEditor(DateFormat userSpecifiedTimeFormat) {
        this(new SpinnerDateModel(new Date(), null, null, 
                                          Calendar.MINUTE), userSpecifiedTimeFormat);
    }
    
    /**
     * Construct a date editor with a user specified time and default format.
     * 
     * @param time The time desired in the editor, in milliseconds.
     */
    public JTimeEditor(long time) {
        this(time, null);
    }
    
    /**
     * Construct a date editor with a user specified time and format.
     * 
     * @param time The time desired in the editor, in milliseconds.
     * 
     * @param userSpecifiedTimeFormat Either one of the JTimeEditor.FULL_FORMAT, JTimeEditor.MEDIUM_FORMAT,
     * JTimeEditor.SHORT_FORMAT or a custom format will be used to format
     * the date and time in the spinner.  If null, JTimeEditor.MEDIUM_FORMAT
     * is used.
     */
    public JTimeEditor(long time, DateFormat userSpecifiedTimeFormat) {
        this(new SpinnerDateModel(new Date(time), null, null, 
                                          Calendar.MINUTE), userSpecifiedTimeFormat);
    }
    
    /**
     * Construct a date editor with the given model and format.
     * 
     * @param model The model holding the date/time.
     * @param userSpecifiedTimeFormat The format to use; if null,
     * JTimeEditor.MEDIUM_FORMAT is used.
     */
    public JTimeEditor(SpinnerDateModel model, DateFormat userSpecifiedTimeFormat) {
        // The JSpinner constructor calls createEditor before timeFormat is assigned, and the
        // field's "= null" initializer runs after super() returns anyway, so the first editor
        // always uses MEDIUM_FORMAT. With a custom format a throwaway model goes to super, and the
        // real model is set once the format is known.
        super(userSpecifiedTimeFormat == null ? model : new SpinnerDateModel());
        timeFormat = userSpecifiedTimeFormat;
        // Re-create the editor now that the format is known
        if (timeFormat != null)
            setModel(model);
        // The width is fixed at preferred size plus the left and right insets, so layouts cannot
        // stretch or shrink it. For example, a width of 80 with insets of 2 and 2 becomes 84.
        if (getEditor() instanceof TimeEditor) {
            Dimension ps = getPreferredSize();
            Insets insets = getInsets();
            ps.width += insets.left + insets.right;
            setMinimumSize(ps);
            setMaximumSize(ps);
            setPreferredSize(ps);
        }
    }

    /**
     * Set the time for this field.
     * @param newTime new time.
     */
    public void setTime(long newTime) {
        // This replaces the model instead of setting a value, so the editor is rebuilt, the spin
        // field resets to MINUTE, and listeners on the previous model stay behind.
        setModel(new SpinnerDateModel(new Date(newTime), null, null, 
                Calendar.MINUTE));
        
    }
    
    /**{@inheritDoc}*/
    protected void fireStateChanged() {
        super.fireStateChanged();
        // This re-highlights the active calendar field after every value change, so the selection
        // follows the spin.
        if (getEditor() instanceof TimeEditor)
            ((TimeEditor)getEditor()).setHighlightedSelection();
    }
    
    /**{@inheritDoc}*/
    protected JComponent createEditor(SpinnerModel model) {
        JComponent newEditor = null;
        
        // A null model gets no editor. Non-date models fall back to the standard JSpinner editor.
        if (model instanceof SpinnerDateModel) {
            if (timeFormat != null)
                newEditor = new TimeEditor(this, timeFormat);
            else
                newEditor = new TimeEditor(this, MEDIUM_FORMAT);
        } else if (model == null) {
            newEditor = null;
        } else {
            newEditor = super.createEditor(model);
        }
        
        return newEditor;
    }
    
    /**
     * @return Returns the user set or current date/time.
     */
    public Date getDate() {
        // This throws ClassCastException if the model has been replaced by one that is not a
        // SpinnerDateModel.
        return ((SpinnerDateModel)getModel()).getDate();
    }
    
    /**
     * A TimeEditorFormatter is the date formatter used in the
     * JFormattedTextField; its minimum and maximum are those of the model.
     */
    private static class TimeEditorFormatter extends DateFormatter {
     
        private static final long serialVersionUID = 1L;
        private final SpinnerDateModel model;
        
        /**
         * Minimum and maximum are stored in the spinner model, so the text field's valid range and
         * the spinner bounds cannot drift apart. Null means unbounded.
         */
        TimeEditorFormatter(SpinnerDateModel model, DateFormat format) {
            super(format);
            this.model = model;
        }
        
        /**{@inheritDoc}*/
        public void setMinimum(Comparable min) {
            model.setStart(min);
        }
        
        /**{@inheritDoc}*/
        public Comparable getMinimum() {
            return model.getStart();
        }
        
        /**{@inheritDoc}*/
        public void setMaximum(Comparable max) {
            model.setEnd(max);
        }
        
        /**{@inheritDoc}*/
        public Comparable getMaximum() {
            return model.getEnd();
        }
    }
    
    /**
     * A TimeEditor is a JSpinner DefaultEditor which edits the time in a
     * TimeFormattedTextField. 
     */
    public static class TimeEditor extends JSpinner.DefaultEditor {
        private static final long serialVersionUID = 1L;
        
        private TimeFormattedTextField tftf;
        
        //Creates a new time editor
        private TimeEditor(JSpinner spinner, DateFormat format) {
            super(spinner);
    
            // The spinner must already hold a SpinnerDateModel, or this cast fails.
            SpinnerDateModel model = (SpinnerDateModel)spinner.getModel();
            DateFormatter formatter = new TimeEditorFormatter(model, format);
            DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
            
            // DefaultEditor creates its own text field. It is removed and unhooked so only the
            // replacement drives the spinner value.
            JFormattedTextField oldFtf = getTextField();
            remove(oldFtf);
            oldFtf.removePropertyChangeListener(this);
            
            tftf = new TimeFormattedTextField(model, format);
            tftf.setEditable(true);
            tftf.setBackground(UIManager.getColor("TextField.background"));
            tftf.setFormatterFactory(factory);
            // The value is set before the listener is added, so loading the initial value is not
            // pushed back into the spinner.
            tftf.setValue(spinner.getValue());
            tftf.addPropertyChangeListener(this);
            add(tftf, 0);
            
            ActionMap tftfMap = tftf.getActionMap();
            ActionMap oldFtfMap = oldFtf.getActionMap();
            // Any "increment" and "decrement" actions on the replaced field are carried over, so
            // key bindings that name them still work on the new field.
            if (tftfMap != null && oldFtfMap != null) {
                tftfMap.put("increment", oldFtfMap.get("increment"));
                tftfMap.put("decrement", oldFtfMap.get("decrement"));
            }
        }
        
        /**
         * Get the preferred width for this editor's format
         * @return width of the formatted text.
         */
        int getPreferredWidth() {
            
            int width = 0;
            FontMetrics fm = tftf.getFontMetrics(getFont());
            DateFormat format = getFormat();
            // Formats are matched by equals against the shared constants. "M" serves as a wide
            // sample character per position. A custom SimpleDateFormat is measured by its pattern
            // text plus 4 pixels. Any other format yields 0.
            if (format.equals(SHORT_FORMAT))
                width = fm.stringWidth("MM:MM MM");
            else if (format.equals(MEDIUM_FORMAT))
                width = fm.stringWidth("MM:MM:MM MM");
            else if (format.equals(FULL_FORMAT))
                width = fm.stringWidth("MM:MM:MM MM MMM");
            else if (format instanceof SimpleDateFormat)
                width = fm.stringWidth(((SimpleDateFormat)format).toPattern()) + 4;

            return width;
        }

        /**
         * Highlight the currently selected calendar field in the text field.
         */
        void setHighlightedSelection() {
            tftf.setHighlightedSelection();
        }

        /**
         * @param calField The calendar field, e.g. java.util.Calendar.MONTH
         */
        public void setSelectedField(int calField) {
            tftf.setSelectedField(calField);
        }
        
        /**
         * @return the format used by the text field's formatter.
         */
        public DateFormat getFormat() {
            // This assumes the current formatter is a DateFormatter, which the factory installed
            // in the TimeEditor constructor guarantees.
            return (DateFormat)((DateFormatter)getTextField().getFormatter()).getFormat();
        }
        
        /**
         * @return the spinner's date model.
         */
        public SpinnerDateModel getModel() {
            return (SpinnerDateModel)getSpinner().getModel();
        }
    }
    
    /**
     * Extends javax.swing.JFormattedTextField so that a mouse press selects
     * the calendar field under the pointer.
     */
    public static class TimeFormattedTextField extends JFormattedTextField
            implements MouseListener {
        private static final long serialVersionUID = 1L;
        private SpinnerDateModel dateModel;
        private DateFormat dateFormat;
        
        /**
         * Constructs a new TimeFormattedTextField 
         * @param dateModel The date model of the spinner
         * @param dateFormat The format used to display the time
         */
        public TimeFormattedTextField(SpinnerDateModel dateModel, DateFormat dateFormat) {
            this.dateModel = dateModel;
            this.dateFormat = dateFormat;
            addMouseListener(this);
        }
        
        /**{@inheritDoc}*/
        public void setCaretPosition(int s) {
            // Do nothing. setHighlightedSelection() should be the
            // only place that manipulates caret position/selection.
        }
        
        /**{@inheritDoc}*/
        public void moveCaretPosition(int s) {
            // Do nothing. setHighlightedSelection() should be the
            // only place that manipulates caret position/selection.
        }
        
        /**
         * Select the run of the given field in the text.
         * @return true if the field was found in the iterator
         */
        private boolean select(AttributedCharacterIterator iterator,
                               DateFormat.Field field) {
            // The run is checked against the document length because the freshly formatted text
            // can differ from what the field currently holds. The method returns true whenever the
            // field is found, even if nothing could be selected.
            int max = getDocument().getLength();
            iterator.first();
            do {
                Map attrs = iterator.getAttributes();

                if (attrs != null && attrs.containsKey(field)) {
                    int start = iterator.getRunStart(field);
                    int end = iterator.getRunLimit(field);
                    if (start != -1 && end != -1 && start <= max &&
                            end <= max) {
                        super.setCaretPosition(start);
                        super.moveCaretPosition(end);
                    }
                    return true;
                }
            } while (iterator.next() != CharacterIterator.DONE);
            return false;
        }
        
        /**
         * Set the highlighted selection for this model
         */
        void setHighlightedSelection() {
            Object value = dateModel.getValue();
            if (value != null) {
                // Calendar.HOUR maps to HOUR0, but patterns such as "h" emit HOUR1 runs. When no
                // HOUR0 run exists, HOUR1 is tried instead.
                DateFormat.Field field = DateFormat.Field.ofCalendarField(
                        dateModel.getCalendarField());
                if (field != null) {
                    try {
                        AttributedCharacterIterator iterator = dateFormat.
                                formatToCharacterIterator(value);
                        if (!select(iterator, field) && field == DateFormat.
                                Field.HOUR0) {
                            select(iterator, DateFormat.Field.HOUR1);
                        }
                    }
                    catch (IllegalArgumentException iae) {}
                }
            }
        }

        /**
         * Set selected field
         * @param calField The calendar field, e.g. java.util.Calendar.MONTH
         */
        public void setSelectedField(int calField) {

            // -1 means no calendar field was found, and the current field is kept.
            if (calField != -1) {
                dateModel.setCalendarField(calField);
                setHighlightedSelection();
            }
        }

        /**
         * Set the current text field
         * @param value This time unit's current value 
         */
        public void setValue(String value) {
            // This overload runs only for String-typed arguments. Calls through setValue(Object),
            // such as the one in TimeEditor, do not re-highlight here.
            super.setValue(value);
            setHighlightedSelection();
        }

        /**{@inheritDoc}*/
        protected void processFocusEvent(FocusEvent e) {
            super.processFocusEvent(e);
            // The field is highlighted on focus gain only. Losing focus leaves the selection
            // alone.
            if (e.getID() != FocusEvent.FOCUS_LOST) {
                setHighlightedSelection();
            }
        }
        
        /**{@inheritDoc}*/
        public void mouseClicked(MouseEvent e) { }

        /**{@inheritDoc}*/
        public void mouseReleased(MouseEvent e) { }

        /**{@inheritDoc}*/
        public void mouseEntered(MouseEvent e) { }

        /**{@inheritDoc}*/
        public void mouseExited(MouseEvent e) { }

        /**{@inheritDoc}*/
        public void mousePressed(MouseEvent e) { 
            int newSelectedField = -1;
            int pos = viewToModel(e.getPoint());
            JFormattedTextField.AbstractFormatter formatter = getFormatter();
            // This assumes an InternationalFormatter, which DateFormatter is. getFields lists
            // every format field covering the clicked offset.
            Format.Field[] fields = ((InternationalFormatter)formatter).
                    getFields(pos);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] instanceof DateFormat.Field) {
                    // HOUR1 carries no calendar field of its own, so it is mapped to
                    // Calendar.HOUR. If several date fields overlap, the last one wins.
                    if (fields[i] == DateFormat.Field.HOUR1) {
                        newSelectedField = Calendar.HOUR;
                    } else {
                    newSelectedField = ((DateFormat.Field)fields[i]).
                            getCalendarField();
                    }
                }
            }
            if (newSelectedField != -1) {
                setSelectedField(newSelectedField);
            }
            repaint();
        }
    };
}
