/*
 * Checks how MachineAdapter's status rows and LocationAdapter's room-view child rows turn a
 * machine's status and completion time into the time-left text. machines() builds one machine per
 * case, with a UTC completion time relative to now. Each test matches every position's tvTimeLeft
 * against a pattern, then checks that a row recycled from another case's view looks like a freshly
 * built one.
 */
package com.bellalin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.entities.Machine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeLeftTest {
	private Activity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A machine with the status whose cycle ends after the given seconds */
	private static Machine machine(int _status, long _secondsLeft) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Machine machine = new Machine();
		machine.Status = _status;
		// The format drops milliseconds, so the extra 500 ms keeps a fraction of a second from
		// being lost. For example, 125 s shows as 02:05, or 02:04 a moment later, and the pattern
		// 02:0\d accepts both.
		machine.EstimatedCompletionTime = format.format(new Date(System.currentTimeMillis() + _secondsLeft * 1000 + 500));
		return machine;
	}

	/** Pending, done, 2 minutes 5 seconds, 3 hours 5 minutes, 45 seconds left, and a free machine */
	private static ArrayList<Machine> machines() {
		// android.text.format.Time reads Robolectric's clock: set it to the wall clock
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The hours case is 3*3600+5*60+30 = 11130 s. The extra 30 s keeps it at 3:05 while the
		// test runs.
		return new ArrayList<Machine>(Arrays.asList(machine(Machine.CARDPRESENT, 600), machine(Machine.NOTAVAILABLE, -60), machine(Machine.NOTAVAILABLE, 125),
				machine(Machine.NOTAVAILABLE, 3 * 3600 + 5 * 60 + 30), machine(Machine.NOTAVAILABLE, 45), machine(Machine.AVAILABLE, 0)));
	}

	/** A row recycled for a machine with hours left looks like a new row: plain colour, busy image */
	private static void assertLooksNew(View _new, View _recycled, int _image) {
		// Compares against a fresh row's colour rather than a fixed value, so the check holds
		// whatever plain colour the layout sets.
		assertEquals(((TextView) _new.findViewById(R.id.tvTimeLeft)).getCurrentTextColor(), ((TextView) _recycled.findViewById(R.id.tvTimeLeft)).getCurrentTextColor());
		// _image is ibDelete for status rows and ivStatus for room rows.
		assertEquals(R.drawable.off, shadowOf(((ImageView) _recycled.findViewById(_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void statusRowsShowPendingDoneMinutesOrHoursLeft() {
		MachineAdapter adapter = new MachineAdapter(mActivity, null, R.layout.machine_row, machines());
		ListView list = new ListView(mActivity);
		// Status rows cover five cases: the free machine is left out here and checked in the room
		// view.
		String[] expected = { "Pending", "Done", "02:0\\d", "3:05 hours remaining", "00:4\\d" };
		for (int i = 0; i < expected.length; i++) {
			String timeLeft = ((TextView) adapter.getView(i, null, list).findViewById(R.id.tvTimeLeft)).getText().toString();
			assertTrue(timeLeft, timeLeft.matches(expected[i]));
		}
		// Row 3, with hours left, is drawn into the view made for row 1 ("Done") and must not keep
		// that row's look.
		assertLooksNew(adapter.getView(3, null, list), adapter.getView(3, adapter.getView(1, null, list), list), R.id.ibDelete);
	}

	@Test
	public void roomViewRowsShowAvailablePendingDoneMinutesOrHoursLeft() {
		HashMap<String, ArrayList<Machine>> locations = new HashMap<String, ArrayList<Machine>>();
		locations.put("Hall", machines());
		LocationAdapter adapter = new LocationAdapter(mActivity, R.layout.expandable_list_header, Arrays.asList("Hall"), locations);
		ExpandableListView list = new ExpandableListView(mActivity);
		String[] expected = { "Pending", "Done", "02:0\\d", "3:05 hours remaining", "00:4\\d", "Available" };
		for (int i = 0; i < expected.length; i++) {
			String timeLeft = ((TextView) adapter.getChildView(0, i, false, null, list).findViewById(R.id.tvTimeLeft)).getText().toString();
			assertTrue(timeLeft, timeLeft.matches(expected[i]));
		}
		// Here row 3 reuses the view of row 5, the free machine, whose look must likewise be
		// reset.
		assertLooksNew(adapter.getChildView(0, 3, false, null, list), adapter.getChildView(0, 3, false, adapter.getChildView(0, 5, false, null, list), list), R.id.ivStatus);
	}
}
