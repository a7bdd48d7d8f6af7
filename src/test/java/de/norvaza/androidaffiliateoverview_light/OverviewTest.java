/*
 * Robolectric tests of the overview tab, the detail tab reached from it, and DetailActivity's
 * number format and range windows. setUp moves the default time zone so the local hour is 15
 * during the test, and tearDown puts the old zone back. Each test stores rows by day offset,
 * starts tabs, and reads the texts from their views.
 */
package de.norvaza.androidaffiliateoverview_light;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

	private AndroidAffiliateOverviewTabHost host;
	private TimeZone zone;

	/** Runs in a zone where it is now 15 o'clock, so clearing the 12-hour field would give noon. */
	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// With UTC hour 3 the offset is +12; with UTC hour 0 it would be 15, which the next line
		// turns into -9, a zone where it is 15 o'clock the day before.
		int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// "%+03d" gives texts like "GMT+05:00" or "GMT-09:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
		// Runs after the zone change, so the host and its stored dates see the new zone.
		TestData.reset();
		host = TestData.startHost();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Joins both text lines with a space, such as the range name followed by "1,75 €".
	 */
	private static String row(ListView list, int position) {
		TextView name = (TextView) list.getChildAt(position).findViewById(android.R.id.text1);
		TextView value = (TextView) list.getChildAt(position).findViewById(android.R.id.text2);
		return name.getText() + " " + value.getText();
	}

	private static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewShowsEarningsOfEachRangeAndTotal() {
		// Today is 1.25 + 0.5 = 1.75 and yesterday 2.0; the week adds 3.0 to reach 6.75, and the
		// 30 days add the row of day -20 to reach 10.75.
		TestData.store(new Object[] { "web", 0, 1000, 10, 1.25 }, new Object[] { "app", 0, 500, 5, 0.5 },
				new Object[] { "web", -1, 800, 8, 2.0 }, new Object[] { "web", -5, 100, 1, 3.0 },
				new Object[] { "app", -20, 100, 1, 4.0 });
		OverviewActivity overview = TestData.startTab(host, "einnahme", OverviewActivity.class);

		ListView list = (ListView) overview.findViewById(R.id.earnings);
		assertEquals("Heute 1,75 €", row(list, 0));
		assertEquals("Gestern 2,00 €", row(list, 1));
		assertEquals("Letzte 7 Tage 6,75 €", row(list, 2));
		assertEquals("Letzte 30 Tage 10,75 €", row(list, 3));
		String first = TestData.day(-20);
		assertEquals("Gesamt: 10,75 € seit " + first.substring(8) + "." + first.substring(5, 7) + "." + first.substring(0, 4),
				((TextView) overview.findViewById(R.id.total)).getText().toString());
		Calendar date = Calendar.getInstance();
		// Even at 15 o'clock local time, a stored day starts at hour 0.
		date.setTime(DataFactory.getAffiliateData().get(0).getEarningdateAsDate());
		assertEquals(0, date.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void overviewOfEmptyDatabaseShowsZeros() {
		OverviewActivity overview = TestData.startTab(host, "einnahme", OverviewActivity.class);

		ListView list = (ListView) overview.findViewById(R.id.earnings);
		assertEquals("Heute 0,00 €", row(list, 0));
		assertEquals("Letzte 30 Tage 0,00 €", row(list, 3));
		// On an empty database the total line has no "since" part.
		assertEquals("Gesamt: 0,00 €", ((TextView) overview.findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void tappingYesterdayShowsItsDetailAndBackReturns() {
		// Yesterday sums to 2000 views, 30 clicks and 3.0 earnings, so CTR is 30 / 2000 = 1.5 %
		// and eCPM is 3.0 / 2000 × 1000 = 1.50 €; today's 9.0 row must not mix in.
		TestData.store(new Object[] { "web", -1, 1500, 20, 1.0 }, new Object[] { "app", -1, 500, 10, 2.0 },
				new Object[] { "web", 0, 999, 99, 9.0 });
		OverviewActivity overview = TestData.startTab(host, "einnahme", OverviewActivity.class);
		DetailActivity detail = TestData.startTab(host, "detail", DetailActivity.class);

		ListView list = (ListView) overview.findViewById(R.id.earnings);
		list.performItemClick(list.getChildAt(1), 1, 1);

		assertEquals(3, host.getTabHost().getCurrentTab());
		assertEquals("2000", text(detail, R.id.valueviews));
		assertEquals("30", text(detail, R.id.valueclicks));
		assertEquals("1,50 %", text(detail, R.id.valuectr));
		assertEquals("1,50 €", text(detail, R.id.valueecpm));
		assertEquals("3,00 €", text(detail, R.id.valueearnings));

		// Back from the detail tab returns to tab 0, where the tap came from.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, host.getTabHost().getCurrentTab());
	}

	@Test
	public void figuresRoundPadAndKeepTheirWindows() {
		assertEquals("12,50", DetailActivity.format(12.5));
		// 0.125 gives 0,13, so halves round up.
		assertEquals("0,13", DetailActivity.format(0.125));
		assertEquals("3,00", DetailActivity.format(3));

		// A row of 7 days ago counts in the week, one of 8 days ago only in the 30 days; a row
		// without views gets CTR and eCPM 0.
		TestData.store(new Object[] { "web", -7, 0, 0, 1.0 }, new Object[] { "web", -8, 0, 0, 2.0 });
		OverviewActivity overview = TestData.startTab(host, "einnahme", OverviewActivity.class);
		DetailActivity detail = TestData.startTab(host, "detail", DetailActivity.class);
		// Item 2, the week, holds only the row of day -7; item 3 also counts the row of day -8,
		// giving 3.0.
		assertEquals(1.0, DataFactory.earningAdapter.getItem(2).getEarning(), 0);
		assertEquals(3.0, DataFactory.earningAdapter.getItem(3).getEarning(), 0);

		ListView list = (ListView) overview.findViewById(R.id.earnings);
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("1,00 €", text(detail, R.id.valueearnings));
		// With zero views, CTR and eCPM show 0 rather than a division result.
		assertEquals("0,00 %", text(detail, R.id.valuectr));
		assertEquals("0,00 €", text(detail, R.id.valueecpm));
	}
}
