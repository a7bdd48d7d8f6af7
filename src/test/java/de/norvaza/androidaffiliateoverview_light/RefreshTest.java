/*
 * Robolectric tests of the refresh menu item from end to end. A local HTTP server, started by
 * AdsenseStandIn, answers the login and serves a report file, and the preferences point the app at
 * it. Each refresh writes the report, clicks the menu item, waits for the loading thread and then
 * the main looper, and checks the stored rows, the overview or the error dialog.
 */
package de.norvaza.androidaffiliateoverview_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import adsense.AdsenseStandIn;
import com.sun.net.httpserver.HttpServer;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The header line that loadData skips.
	 */
	private static final String HEADER = "Datum;Kanal;Seitenaufrufe;Klicks;Einnahmen\n";

	private Path report;
	private HttpServer server;
	private AndroidAffiliateOverviewTabHost host;
	private OverviewActivity overview;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		report = folder.newFile("report.csv").toPath();
		// configure reads the server's actual port back through getAddress.
		server = AdsenseStandIn.start(0, "anna", "geheim", report);
		// The credentials must match the ones given to the server for the login to succeed.
		configure("geheim");
		host = TestData.startHost();
		overview = TestData.startTab(host, "einnahme", OverviewActivity.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void configure(String password) {
		// commit writes at once, so the loading thread reads the new values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("account_1_username", "anna")
				.putString("account_1_password", password)
				.putString("adsense_server", "http://127.0.0.1:" + server.getAddress().getPort())
				.commit();
	}

	private void refresh(String... rows) throws Exception {
		// The rows are joined by newlines after the header, with a trailing newline.
		Files.write(report, (HEADER + String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
		shadowOf(host).clickMenuItem(R.id.refresh);
		// Taken right after the click, while the progress dialog is the latest dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits for the thread named UpdatingEarnings; if it has already ended, it is not listed
		// and nothing is joined.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("UpdatingEarnings"))
				thread.join();
		// Runs what the thread posted to the main thread, such as closing the dialog and updating
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	private String errorMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void refreshStoresReportAndUpdatesOverview() throws Exception {
		String today = TestData.day(0), yesterday = TestData.day(-1);
		// Today is 1.50 + 0.25 = 1.75, and all four rows make a total of 4.50.
		refresh(today + ";web;1000;10;1.50", today + ";app;500;5;0.25",
				yesterday + ";web;800;8;2.00", yesterday + ";app;200;1;0.75");

		assertEquals(1.75, DataFactory.earningAdapter.getItem(0).getEarning(), 1e-9);
		assertTrue(((TextView) overview.findViewById(R.id.total)).getText().toString().startsWith("Gesamt: 4,50 €"));

		// Same keys with today's web row changed to 2.50: today becomes 2.75 and the total 5.50,
		// and the row count stays 4.
		refresh(today + ";web;1200;12;2.50", today + ";app;500;5;0.25",
				yesterday + ";web;800;8;2.00", yesterday + ";app;200;1;0.75");
		assertEquals(4, DataFactory.getAffiliateData().size());
		assertEquals(2.75, DataFactory.earningAdapter.getItem(0).getEarning(), 1e-9);
		assertTrue(((TextView) overview.findViewById(R.id.total)).getText().toString().startsWith("Gesamt: 5,50 €"));
	}

	@Test
	public void failedRefreshesTellWhy() throws Exception {
		String today = TestData.day(0);
		// A wrong password gives the login problem message.
		configure("falsch");
		refresh(today + ";web;1000;10;1.50");
		assertEquals(host.getString(R.string.problem_during_request) + "\n" + host.getString(R.string.problem_login), errorMessage());

		configure("geheim");
		// The second row's impressions field is not a number, so the whole report is refused;
		// after reloading, no row was stored.
		refresh(today + ";web;1000;10;1.50", today + ";app;viele;5;0.25");
		assertEquals(host.getString(R.string.problem_during_request) + "\n" + host.getString(R.string.problem_process), errorMessage());
		DataFactory.resetAffiliateData();
		assertEquals(0, DataFactory.getAffiliateData().size());

		// With the server stopped there is no answer, and the message asks to try again.
		server.stop(0);
		refresh(today + ";web;1000;10;1.50");
		assertEquals(host.getString(R.string.problem_during_request) + "\n" + host.getString(R.string.please_try_again), errorMessage());
	}
}
