/*
 * Lets the player pick a birthday on a DatePicker and sends it to the Unity object CreateRole. A
 * static Calendar holds the chosen date. The picker's listener writes each change into it and
 * refreshes the label. The Set button re-reads the picker, sends day, month and year as three
 * messages, then finishes; Close finishes without sending. Once the layout is set, the picker's
 * number fields are found by walking its view tree and given larger text.
 */
package com.alterio.lovedance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alterio.lovedance.DK.R;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthdayActivity extends Activity {

	private final static int FIRST_YEAR = 1900;
	private final static int LAST_YEAR = 2012;
	private final static int DEFAULT_YEAR = 1990;
	/**
	 * Static, so the last picked date is kept across openings of this activity within the same
	 * process.
	 */
	private static final Calendar m_Calendar = Calendar.getInstance();

	DatePicker m_DatePicker;
	Button m_BtnSet;
	Button m_BtnClose;
	TextView m_TextView;

	private DatePicker.OnDateChangedListener m_Listener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Years past 2012 wrap to 1900: scrolling from 2012 to 2013 shows 1900, and init
			// re-registers this listener with the corrected year.
			if (year > LAST_YEAR) {
				year = FIRST_YEAR;
				view.init(FIRST_YEAR, month, day, this);
			}

			m_Calendar.set(Calendar.YEAR, year);
			m_Calendar.set(Calendar.MONTH, month);
			m_Calendar.set(Calendar.DAY_OF_MONTH, day);
			setBirthday();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday);

		// A date past the limit resets to 1 January 1990.
		if (isDateAfter(m_Calendar))
			m_Calendar.set(DEFAULT_YEAR, Calendar.JANUARY, 1);

		// The label must be found before setBirthday, which writes into it.
		m_TextView = (TextView) findViewById(R.id.tv0);
		setBirthday();

		m_DatePicker = (DatePicker) findViewById(R.id.dp0);
		m_DatePicker.init(m_Calendar.get(Calendar.YEAR),
				m_Calendar.get(Calendar.MONTH),
				m_Calendar.get(Calendar.DAY_OF_MONTH), m_Listener);

		SetTextSize(m_DatePicker);

		m_BtnSet = (Button) findViewById(R.id.bt0);
		m_BtnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Pushes the picker's current values through the listener so the Calendar matches
				// what is shown before it is sent.
				tryNotifyDateSet();
				
				UnityPlayer.UnitySendMessage("CreateRole", "GetAndroidMsgDay",
						String.valueOf(m_Calendar.get(Calendar.DAY_OF_MONTH)));
				// Calendar months count from 0, so +1 sends 1 to 12; March is 2 and goes out as
				// "3".
				UnityPlayer.UnitySendMessage("CreateRole", "GetAndroidMsgMonth",
						String.valueOf(m_Calendar.get(Calendar.MONTH) + 1));
				UnityPlayer
						.UnitySendMessage("CreateRole", "GetAndroidMsgYear",
								String.valueOf(m_Calendar
										.get(Calendar.YEAR)));


				BirthdayActivity.this.finish();
			}
		});
		m_BtnClose = (Button) findViewById(R.id.bt1);
		m_BtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BirthdayActivity.this.finish();
			}
		});
	}

	private void setBirthday() {
		// The pattern gives a two-digit year and a locale-dependent short weekday, e.g. "90-01-01"
		// plus the weekday name for 1 January 1990.
		SimpleDateFormat m_Format = new SimpleDateFormat("yy-MM-dd EE");
		m_TextView.setText(m_Format.format(m_Calendar.getTime()));
	}

	@SuppressWarnings("deprecation")
	private boolean isDateAfter(Calendar date) {
		Calendar m_maxDate = Calendar.getInstance();
		// The limit is 31 December 2012 at the current time of day.
		m_maxDate.set(LAST_YEAR, Calendar.DECEMBER, 31);

		return date.after(m_maxDate);
	}

	private void tryNotifyDateSet() {
		if (m_Listener != null) {
			m_DatePicker.clearFocus();
			m_Listener.onDateChanged(m_DatePicker, m_DatePicker.getYear(),
					m_DatePicker.getMonth(), m_DatePicker.getDayOfMonth());
		}
	}

	/**
	 * Collects the NumberPicker children of dp. As soon as a nested LinearLayout yields any
	 * pickers, it returns those alone and drops any found so far at this level. The list is empty
	 * when dp is null or holds no pickers, and is never null.
	 */
	private static List<NumberPicker> findNumberPicker(ViewGroup dp) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();

		if (dp != null) {
			for (int i = 0; i < dp.getChildCount(); i++) {
				View child = dp.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> res = findNumberPicker((ViewGroup) child);
					if (res.size() > 0)
						return res;
				}
			}
		}

		return npList;
	}

	/**
	 * Returns the first direct EditText child, or null when there is none.
	 */
	private static EditText findEditText(NumberPicker np) {
		if (np != null) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}

		return null;
	}

	/**
	 * The size is in scaled pixels, the unit setTextSize(float) uses.
	 */
	private static void SetTextSize(ViewGroup dp) {
		List<NumberPicker> npList = findNumberPicker(dp);
		if (npList != null) {
			for (int j = 0; j < npList.size(); j++) {
				NumberPicker np = npList.get(j);
				EditText et = findEditText(np);
				if (et != null) {
					et.setTextSize(22.0f);
				}
			}
		}
	}
}
