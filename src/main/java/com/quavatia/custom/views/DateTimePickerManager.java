/*
 * Keeps one Calendar per text box between openings of the picker: show fills it from the box's
 * text the first time, or after resetSelectedDate, and the dialog callbacks change only the fields
 * they pick. One SimpleDateFormat both parses the text and formats the result, so both use the
 * same mask. setValue writes the text and raises CTRL_MODIFY through TextBoxHandler only when the
 * text really changes.
 */
package com.quavatia.custom.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.unipaas.gui.low.TextBoxHandler;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.unipaas.management.gui.PIC;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick the value of a date or time text box. The box's text is read and written in
 * the format of its picture, and the change goes to the runtime like a typed value.
 */
public class DateTimePickerManager
{
	private MgTextBox _textBox;
	private Calendar _selectedDate;

	public DateTimePickerManager(MgTextBox textBox)
	{
		_textBox = textBox;
	}

	/**
	 * the value changed: the picker starts again from the box's text
	 */
	public void resetSelectedDate()
	{
		_selectedDate = null;
	}

	public void show(final StorageAttribute dataType)
	{
		final SimpleDateFormat format = getFormat(dataType);
		if (_selectedDate == null)
		{
			_selectedDate = Calendar.getInstance();
			try
			{
				// The format is not lenient, so an out-of-range field such as day 32 also fails
				// here and falls back to now.
				_selectedDate.setTime(format.parse(_textBox.getText().toString()));
			}
			catch (ParseException e)
			{
				// an empty or partial value starts from now
			}
		}

		// Any type other than DATE gets the time dialog.
		if (dataType == StorageAttribute.DATE)
			new DatePickerDialog(_textBox.getContext(), new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
				{
					// The month arrives 0-based like Calendar's, so it is stored unchanged; the
					// time fields keep their parsed values.
					_selectedDate.set(year, month, dayOfMonth);
					setValue(format);
				}
			}, _selectedDate.get(Calendar.YEAR), _selectedDate.get(Calendar.MONTH), _selectedDate.get(Calendar.DAY_OF_MONTH)).show();
		else
			new TimePickerDialog(_textBox.getContext(), new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute)
				{
					// Seconds are zeroed because the dialog picks only hours and minutes.
					_selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
					_selectedDate.set(Calendar.MINUTE, minute);
					_selectedDate.set(Calendar.SECOND, 0);
					setValue(format);
				}
			}, _selectedDate.get(Calendar.HOUR_OF_DAY), _selectedDate.get(Calendar.MINUTE), true).show();
	}

	private void setValue(SimpleDateFormat format)
	{
		String text = format.format(_selectedDate.getTime());
		// Reselecting the value the box already shows sends no event.
		if (text.equals(_textBox.getText().toString()))
			return;
		_textBox.setText(text);
		TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.CTRL_MODIFY, _textBox, null);
	}

	/**
	 * The picture's mask (e.g. DD/MM/YYYY, HH:MM:SS) as a date format.
	 */
	SimpleDateFormat getFormat(StorageAttribute dataType)
	{
		String mask = null;
		MapData mapData = ControlsMap.getInstance().getMapData(_textBox);
		// Only a mapped MgControlBase whose picture is a pattern supplies a mask.
		if (mapData != null && mapData.getControl() instanceof MgControlBase)
		{
			PIC pic = ((MgControlBase) mapData.getControl()).getPIC();
			if (pic != null && pic.isPattern())
				mask = pic.getMask();
		}
		// without a pattern the runtime shows DD/MM/YYYY and HH:MM:SS
		if (dataType == StorageAttribute.DATE)
			mask = (mask == null) ? "dd/MM/yyyy" : mask.replace("YYYY", "yyyy").replace("YY", "yy").replace("DD", "dd");
		else
			mask = (mask == null) ? "HH:mm:ss" : mask.replace("MM", "mm").replace("SS", "ss");
		// Mask letters become SimpleDateFormat letters: DD/MM/YYYY becomes dd/MM/yyyy, since
		// upper-case D and Y mean day of year and week year, and in times MM and SS become mm and
		// ss; Locale.US keeps the output independent of the device locale.
		SimpleDateFormat format = new SimpleDateFormat(mask, Locale.US);
		format.setLenient(false);
		return format;
	}
}
