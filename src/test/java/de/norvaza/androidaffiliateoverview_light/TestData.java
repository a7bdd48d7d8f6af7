/*
 * Helpers for Robolectric tests that write affiliate rows dated relative to today into the app's
 * database, clear the static state DataFactory keeps between tests, and start the tab host and one
 * of its tab activities from the intent the host built for that tab.
 */
package de.norvaza.androidaffiliateoverview_light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.db.DataBaseFactory;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Rows with dates made from today, the tab host's part of starting a tab, and a clean DataFactory. */
class TestData {

	/**
	 * Gives today moved by offset days as yyyy-MM-dd; Calendar.add rolls over month and year ends,
	 * so -1 on the first of a month gives the last day of the month before.
	 */
	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** Each row: channel, day offset, page impressions, clicks, earnings. */
	static void store(Object[]... rows) {
		DataBaseFactory dbf = new DataBaseFactory(RuntimeEnvironment.getApplication());
		for (Object[] row : rows) {
			// Row items 1 to 3 must be Integer or the cast throws ClassCastException, while
			// earnings may be any Number: the row {"Channel", -1, 100, 5, 2} stores yesterday with
			// earnings 2.0.
			AffiliateData data = new AffiliateData("Account 1", (String) row[0], day((Integer) row[1]),
					(Integer) row[2], (Integer) row[3], ((Number) row[4]).doubleValue());
			// The row gives no eCPM or CTR, so these come from AffiliateData's getters.
			dbf.insertAffiliateData(data.getAccountname(), data.getChannel(), data.getEarningdate(),
					data.getPageimpressions(), data.getClicks(), data.getEcpm(), data.getCtr(), data.getEarnings());
		}
		// Closes the one DataBaseFactory only after every row is written.
		dbf.close();
	}

	/** DataFactory's statics outlive a test; a new app starts with none. */
	static void reset() {
		DataFactory.resetAffiliateData();
		DataFactory.earningAdapter = null;
		DataFactory.overviewActivity = null;
		DataFactory.tabHost = null;
		DataFactory.detailActivity = null;
		DataFactory.reportDetailActivity = null;
		DataFactory.statisticActivity = null;
		DataFactory.imageType = 0;
	}

	static AndroidAffiliateOverviewTabHost startHost() {
		// setup() drives the activity through create, start and resume, so its tabs exist before
		// startTab looks one up by tag.
		return Robolectric.buildActivity(AndroidAffiliateOverviewTabHost.class).setup().get();
	}

	/** The tab host's part: starts the activity of a tab from the intent the tab host gave it. */
	static <T extends Activity> T startTab(AndroidAffiliateOverviewTabHost host, String tag, Class<T> type) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the tasks waiting on the main looper, so work the activity posted during setup has
		// finished before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
