package com.rendato.spectrum.app.swing.widget;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.util.DateTimeUtils;
import com.rendato.util.LenientTimeFormatter;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JFormattedTimeEditor extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	public final static DateFormat FULL_FORMAT = DateTimeUtils.getTimeInstance(DateFormat.FULL);

	public final static DateFormat MEDIUM_FORMAT = DateTimeUtils.getTimeInstance(DateFormat.MEDIUM);

	public final static DateFormat SHORT_FORMAT = DateTimeUtils.getTimeInstance(DateFormat.SHORT);

	// -2.0 is the table layout's "preferred size" marker
	private final static double[][] SIZES = { { -2.0, 5, -2.0 }, { -2.0 } };

	private JFormattedTextField formattedTF;

	private FormattedComboBoxEditor formattedComboBoxEditor;

	private DefaultComboBoxModel hourComboBoxModel;

	private JComboBox timeCB;

	private class FormattedComboBoxEditor implements ComboBoxEditor
	{
		JFormattedTextField formattedTextField;

		TimeItem timeItem;

		FormattedComboBoxEditor(JFormattedTextField formattedTextField)
		{
			setEditorComponent(formattedTextField);
		}

		public Component getEditorComponent()
		{
			return formattedTextField;
		}

		public Object getItem()
		{
			String text = formattedTextField.getText();
			// Recommits only when the text differs from the last item's name; if parsing fails,
			// the previous item is returned, which is null if none was ever set.
			if (timeItem == null || !timeItem.name.equals(text))
			{
				try
				{
					formattedTextField.commitEdit();
					java.util.Date time = (java.util.Date) formattedTextField.getValue();
					timeItem = new TimeItem(time);
				}
				catch (Throwable e)
				{
					// not a valid time value, keep the previous item.
				}
			}
			return timeItem;
		}

		public void setEditorComponent(JFormattedTextField formattedTextField)
		{
			this.formattedTextField = formattedTextField;
		}

		public void setItem(Object obj)
		{
			timeItem = (TimeItem) obj;
			formattedTextField.setValue(timeItem.dateTime);
		}

		public void selectAll()
		{
			formattedTextField.selectAll();
			formattedTextField.requestFocus();
		}

		/**
		 * Editor listeners are ignored, so this editor never fires action events; the combo's
		 * events come only from selection changes.
		 */
		public void addActionListener(ActionListener l)
		{
		}

		public void removeActionListener(ActionListener l)
		{
		}
	}

	private final static int HOURS_PER_DAY = 24;

	private static class TimeItem
	{
		java.util.Date dateTime;

		String name;

		DateFormat dateFormat = SHORT_FORMAT;

		TimeItem(java.util.Date time)
		{
			this(time, SHORT_FORMAT);
		}

		TimeItem(java.util.Date time, DateFormat dateFormat)
		{
			setTime(time);
			setFormat(dateFormat);
		}

		public void setTime(java.util.Date time)
		{
			this.dateTime = time;
			// Reformats the name so it always matches the new time.
			setFormat(dateFormat);
		}

		public void setFormat(DateFormat dateFormat)
		{
			this.dateFormat = dateFormat;
			name = dateFormat.format(dateTime);
		}

		/**
		 * Items compare by formatted name only, so the same hour on different days counts as equal
		 * and the combo matches entries by their shown text.
		 */
		public boolean equals(Object o)
		{
			TimeItem other = (TimeItem) o;
			return name.equals(other.name);
		}

		public String toString()
		{
			return name;
		}
	}

	/**
	 * Concludes an NOC view of the date, time and timezone.
	 * <p>
	 * This component is an editable combo box with a drop down list of
	 * hours in the specified DAY. The exact time can also be entered in the box
	 * or by selecting a predefined hour. The date, time and time zone is
	 * displayed and can be retrieved.
	 * </p>
	 */
	public JFormattedTimeEditor()
	{
		this((DateFormat) null);
	}

	/**
	 * Concludes an NOC view of the date, time and timezone.
	 * <p>
	 * This component is an editable combo box with a drop down list of
	 * hours in the specified DAY. The exact time can also be entered in the box
	 * or by selecting a predefined hour. The date, time and time zone is
	 * displayed and can be retrieved. Also allows the user to specify the time
	 * format
	 * </p>
	 * 
	 * @param userSpecifiedTimeFormat
	 *            format to use for the time display.
	 */
	public JFormattedTimeEditor(DateFormat userSpecifiedTimeFormat)
	{
		this(System.currentTimeMillis(), userSpecifiedTimeFormat);
	}

	/**
	 * Concludes an NOC view of the date, time and timezone.
	 * <p>
	 * This component is an editable combo box with a drop down list of
	 * hours in the specified DAY. The exact time can also be entered in the box
	 * or by selecting a predefined hour. The date, time and time zone is
	 * displayed and can be retrieved.
	 * </p>
	 * 
	 * @param initialDateTime
	 *            the starting date/time
	 */
	public JFormattedTimeEditor(long initialDateTime)
	{
		this(initialDateTime, null);
	}

	/**
	 * Concludes an NOC view of the date, time and timezone.
	 * <p>
	 * This component is an editable combo box with a drop down list of
	 * hours in the specified DAY. The exact time can also be entered in the box
	 * or by selecting a predefined hour. The date, time and time zone is
	 * displayed and can be retrieved. Also allows the user to specify the time
	 * format
	 * </p>
	 * 
	 * @param initialDateTime
	 *            the starting date/time
	 * @param userSpecifiedTimeFormat
	 *            format to use for the time display.
	 */
	public JFormattedTimeEditor(long initialDateTime, DateFormat userSpecifiedTimeFormat)
	{
		super(new TableLayout(SIZES));
		timeFormat = userSpecifiedTimeFormat != null ? userSpecifiedTimeFormat : SHORT_FORMAT;
		formattedTF = new JFormattedTextField(new LenientTimeFormatter(timeFormat));

		// On focus loss valid text is committed to the value.
		formattedTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
		FontMetrics fm = formattedTF.getFontMetrics(formattedTF.getFont());
		Dimension ps = formattedTF.getPreferredSize();
		int width = ps.width; // arbitrary

		// the width is determined by the longest possible time string.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		String ts = timeFormat.format(calendar.getTime());

		// use only the longest characters.
		// replace every letter and digit with M
		char[] ca = ts.toCharArray();
		// Every letter and digit becomes 'M', so the width does not depend on which digits the
		// sample time shows, e.g. "11:59 PM" is measured as "MM:MM MM".
		for (int i = 0; i < ca.length; i++)
			if (Character.isLetterOrDigit(ca[i]))
				ca[i] = 'M';
		// The extra 4 pixels match the 2-pixel left and right empty border set on the next line.
		width = fm.stringWidth(new String(ca)) + 4;
		formattedTF.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// Hours are built for today; setTime below shifts them in place if the initial day
		// differs.
		hourComboBoxModel = new DefaultComboBoxModel(generateHourComboBoxItems(new Date(System.currentTimeMillis())));
		formattedComboBoxEditor = new FormattedComboBoxEditor(formattedTF);
		timeCB = new JComboBox(hourComboBoxModel);

		timeCB.setEditable(true);

		timeCB.setEditor(formattedComboBoxEditor);
		ps = timeCB.getPreferredSize();
		Dimension tfps = formattedTF.getPreferredSize();
		// Keep the arrow button and insets of the combo and swap the text field's own width for
		// the measured one, e.g. combo 120, field 80, text 60 gives 100.
		width = ps.width - tfps.width + width;
		Dimension d = new Dimension(width, (int) ps.getHeight());
		// Minimum, maximum and preferred are all set to the same size so the layout cannot stretch
		// or shrink the combo.
		timeCB.setMinimumSize(d);
		timeCB.setMaximumSize(d);
		timeCB.setPreferredSize(d);
		add(timeCB, "0,0");
		timeCB.addPopupMenuListener(new javax.swing.event.PopupMenuListener()
		{
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e)
			{
			}

			// Select the matching list entry for the entered time, if the
			// list contains it
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e)
			{
				FormattedComboBoxEditor editor = (FormattedComboBoxEditor) timeCB.getEditor();
				TimeItem item = (TimeItem) editor.getItem();
				if (!timeFormat.equals(SHORT_FORMAT))
					item = new TimeItem(item.dateTime, timeFormat);
				DefaultComboBoxModel cm = (DefaultComboBoxModel) timeCB.getModel();
				Object sel = cm.getSelectedItem();
				// getIndexOf uses TimeItem.equals, so only a time whose text equals an hour entry
				// gets selected.
				if (!sel.equals(item) && cm.getIndexOf(item) >= 0)
					timeCB.setSelectedItem(item);

			}
		});
		// The label must exist before setTime, because adjustTimeForDate writes the zone name into
		// it.
		timeZoneLabel = new JLabel(""); //$NON-NLS-1$
		// recalculateHourComboBoxItems reads the field's current value, so the field must already
		// hold a Date here.
		setTime(initialDateTime);
		add(timeZoneLabel, "2,0"); //$NON-NLS-1$
	}

	// Create one item for each full hour of the given day.
	private TimeItem[] generateHourComboBoxItems(Date date_time)
	{
		// Always 24 items, index equal to hour of day; recalculateHourComboBoxItems relies on that
		// mapping.
		TimeItem[] hour_items = new TimeItem[HOURS_PER_DAY];

		GregorianCalendar gregorian_calendar = new GregorianCalendar();
		gregorian_calendar.setTime(date_time);

		// Start each hour at zero minutes and seconds.
		gregorian_calendar.set(Calendar.SECOND, 0);
		gregorian_calendar.set(Calendar.MINUTE, 0);

		for (int hour_of_day = 0; hour_of_day < HOURS_PER_DAY; hour_of_day++)
		{
			gregorian_calendar.set(Calendar.HOUR_OF_DAY, hour_of_day);
			Date hour_time = new Date(gregorian_calendar.getTimeInMillis());
			hour_items[hour_of_day] = new TimeItem(hour_time, timeFormat);
		}

		return hour_items;
	}

	private void recalculateHourComboBoxItems(Date date_time)
	{
		// only update the value and the hour items when the day differs from
		// the one currently shown.
		Date current_date_time = (Date) formattedTF.getValue();
		GregorianCalendar current_calendar = new GregorianCalendar();
		current_calendar.setTimeInMillis(current_date_time.getTime());
		current_calendar.set(Calendar.HOUR_OF_DAY, 0);
		current_calendar.set(Calendar.MINUTE, 0);
		current_calendar.set(Calendar.SECOND, 0);

		GregorianCalendar new_calendar = new GregorianCalendar();
		new_calendar.setTimeInMillis(date_time.getTime());
		new_calendar.set(Calendar.HOUR_OF_DAY, 0);
		new_calendar.set(Calendar.MINUTE, 0);
		new_calendar.set(Calendar.SECOND, 0);

		// Only a different day updates the field and the hours, and they are changed in place so
		// the model keeps the same item objects.
		if (!current_calendar.equals(new_calendar))
		{
			formattedTF.setValue(date_time);
			// Now update all the hour item's date/time in place.
			new_calendar.setTime(date_time);
			new_calendar.set(Calendar.SECOND, 0);
			new_calendar.set(Calendar.MINUTE, 0);

			for (int hour_of_day = 0; hour_of_day < HOURS_PER_DAY; hour_of_day++)
			{
				new_calendar.set(Calendar.HOUR_OF_DAY, hour_of_day);
				Date hour_time = new Date(new_calendar.getTimeInMillis());
				TimeItem hour_item = (TimeItem)hourComboBoxModel.getElementAt(hour_of_day);
				hour_item.setTime(hour_time);
			}
		}
	}

	public void setTime(long new_time)
	{
		// dateTime is set first, so setDate keeps this time of day rather than the previous one.
		dateTime = new Date(new_time);
		setDate(new Date(new_time));
	}

	public void setDate(Date new_date_time)
	{
		// when the date changes regenerate all of the hours in the combo box
		// based on that day or midnight.
		recalculateHourComboBoxItems(new_date_time);

		// The day comes from new_date_time and the time of day from dateTime.
		adjustTimeForDate(new_date_time, dateTime);
	}

	public void adjustTimeForDate(Date new_date)
	{
		// getDate commits the field; an invalid entry shows an error dialog and returns null, so
		// nothing changes.
		adjustTimeForDate(new_date, getDate());
	}

	private void adjustTimeForDate(Date new_date, Date current_date_time)
	{
		// A null date or time leaves the editor unchanged.
		if (new_date != null && current_date_time != null)
		{
			GregorianCalendar new_calendar_date = new GregorianCalendar();
			new_calendar_date.setTime(new_date);
			GregorianCalendar current_calendar_date = new GregorianCalendar();
			current_calendar_date.setTime(current_date_time);
			// Day and milliseconds come from new_date, hour, minute and second from the current
			// value, e.g. new 2nd 08:00 and current 1st 14:30:15 give 2nd 14:30:15.
			new_calendar_date.set(Calendar.HOUR_OF_DAY, current_calendar_date.get(Calendar.HOUR_OF_DAY));
			new_calendar_date.set(Calendar.MINUTE, current_calendar_date.get(Calendar.MINUTE));
			new_calendar_date.set(Calendar.SECOND, current_calendar_date.get(Calendar.SECOND));
			current_date_time = new_calendar_date.getTime();
			formattedTF.setValue(current_date_time);
			if (timeCB != null)
				timeCB.setSelectedItem(new TimeItem(current_date_time));

			// Update the time zone
			timeZoneLabel.setText(TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(current_date_time), TimeZone.SHORT));

			dateTime = current_date_time;
		}
	}

	public Date getDate()
	{
		Date date_time = null;
		try
		{
			formattedTF.commitEdit();

			date_time = (Date) formattedTF.getValue();
		}
		catch (Throwable e)
		{
			WindowUtils.showMessageDialog(formattedTF, ResourceManager.getString(JFormattedTimeEditor.class, "invalid"), StandardLabels.ERROR, //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			timeCB.requestFocus(); // put the focus back to the time field
		}
		// Reached with null when the text could not be parsed, after the error dialog.
		if (date_time == null)
			return null;
		// check if the time field was changed. if so change the date of the
		// dateTime variable.
		GregorianCalendar new_calendar = new GregorianCalendar();
		new_calendar.setTime(date_time);
		// The field supplies the time of day and dateTime the day and milliseconds; the result is
		// also stored as dateTime.
		if (dateTime != null)
		{
			GregorianCalendar current_calendar = new GregorianCalendar();
			current_calendar.setTime(dateTime);
			current_calendar.set(Calendar.HOUR_OF_DAY, new_calendar.get(Calendar.HOUR_OF_DAY));
			current_calendar.set(Calendar.MINUTE, new_calendar.get(Calendar.MINUTE));
			current_calendar.set(Calendar.SECOND, new_calendar.get(Calendar.SECOND));
			dateTime = new Date(current_calendar.getTimeInMillis());
		}
		else
			dateTime = new Date(new_calendar.getTimeInMillis());
		return dateTime;
	}

	public void setEnabled(final boolean b)
	{
		WindowUtils.traverseChildren(this, new WindowUtils.Traverser()
		{
			public void processComponent(Component c)
			{
				// The panel itself is skipped and super.setEnabled is never called, so only the
				// children change state.
				if (c != JFormattedTimeEditor.this)
					c.setEnabled(b);
			}

		}, true);
	}

	private JLabel timeZoneLabel;

	private Date dateTime = new Date();

	private final DateFormat timeFormat;

	private boolean registeredActioListener = false;

	public void actionPerformed(ActionEvent e)
	{
		// Only selection changes are forwarded, with this editor as source and
		// "JFormattedTimeEditor" as command.
		if (e.getActionCommand().equals("comboBoxChanged")) // this catches a
															// combo box's
															// selection change
															// event
		{
			ActionEvent newEvent = new ActionEvent(this, e.getID(), "JFormattedTimeEditor", e.getWhen(), e.getModifiers()); //$NON-NLS-1$
	        Object[] listeners = listenerList.getListenerList();

	        // Process the listeners last to first, notifying
	        // those that are interested in this event
	        for (int i = listeners.length-2; i>=0; i-=2)
	        {
	            if (listeners[i]==ActionListener.class)
	                ((ActionListener)listeners[i+1]).actionPerformed(newEvent);
	        }
		}
	}

	public void addActionListener(ActionListener l) {
		// The editor registers on the combo only once, on the first listener; removing listeners
		// leaves that registration in place.
		if( !registeredActioListener ) 
		{
			registeredActioListener = true;
			timeCB.addActionListener(this);
		}
        listenerList.add(ActionListener.class, l);
    }
	
	public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
}
