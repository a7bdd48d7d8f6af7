/*
 * Robolectric tests of the app's start. They cover the intro screen and its timed switch, the five
 * tabs of the tab host, the radio buttons and DataFactory's tab bookkeeping, the options menu, a
 * refresh without an account, and the settings screen's account entries and their effect on stored
 * rows.
 */
package de.norvaza.androidaffiliateoverview_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.method.PasswordTransformationMethod;
import android.widget.RadioButton;
import android.widget.TabHost;

import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Every test starts from cleared data.
		TestData.reset();
	}

	@Test
	public void introOpensTabHostOnTap() {
		// setup runs the activity through create, start and resume.
		AndroidAffiliateOverview intro = Robolectric.buildActivity(AndroidAffiliateOverview.class).setup().get();
		intro.findViewById(R.id.introLayout).performClick();

		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(AndroidAffiliateOverviewTabHost.class.getName(), next.getComponent().getClassName());
		// After starting the tab host, the intro finishes itself.
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introOpensTabHostAfterSevenSeconds() throws InterruptedException {
		AndroidAffiliateOverview intro = Robolectric.buildActivity(AndroidAffiliateOverview.class).setup().get();
		// The switcher thread posts the delayed switch; wait until it has.
		while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO))
			Thread.sleep(10);

		// Nothing is started at 6900 ms; the next 100 ms reaches 7000 ms, and the switch happens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
		assertNull(shadowOf(intro).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(AndroidAffiliateOverviewTabHost.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void tabHostHasFiveTabsAndRadioButtonsSwitchThem() {
		AndroidAffiliateOverviewTabHost host = TestData.startHost();
		// The tag and the activity class are checked for each index from 0 to 4.
		String[] tags = { "einnahme", "statistik", "reports", "detail", "reportdetail" };
		Class<?>[] types = { OverviewActivity.class, StatisticActivity.class, ReportActivity.class,
				DetailActivity.class, ReportDetailActivity.class };
		for (int i = 0; i < tags.length; i++) {
			host.getTabHost().setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
			assertEquals(tags[i], spec.getTag());
			assertEquals(types[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		host.getTabHost().setCurrentTab(0);
		// After the direct switches, currentTab follows the tab host but lastTab is still -1; each
		// radio click below moves the old currentTab into lastTab.
		assertEquals(0, DataFactory.currentTab);
		assertEquals(-1, DataFactory.lastTab);

		((RadioButton) host.findViewById(R.id.third)).performClick();
		assertEquals(2, host.getTabHost().getCurrentTab());
		assertEquals(2, DataFactory.currentTab);
		assertEquals(0, DataFactory.lastTab);

		((RadioButton) host.findViewById(R.id.second)).performClick();
		assertEquals(1, host.getTabHost().getCurrentTab());
		assertEquals(1, DataFactory.currentTab);
		assertEquals(2, DataFactory.lastTab);

		((RadioButton) host.findViewById(R.id.first)).performClick();
		assertEquals(0, host.getTabHost().getCurrentTab());
		assertEquals(0, DataFactory.currentTab);
		assertEquals(1, DataFactory.lastTab);
	}

	@Test
	public void optionsMenuOpensSettingsAndQuits() {
		AndroidAffiliateOverviewTabHost host = TestData.startHost();
		// Building the menu on a RoboMenu checks that the three items exist.
		RoboMenu menu = new RoboMenu(host);
		host.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.option));
		assertNotNull(menu.findItem(R.id.quit));

		shadowOf(host).clickMenuItem(R.id.option);
		assertEquals(AndroidAffiliateOverviewUserPreferences.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// Quit finishes the tab host.
		shadowOf(host).clickMenuItem(R.id.quit);
		assertTrue(host.isFinishing());
	}

	@Test
	public void refreshWithoutUsernameAsksForSettings() {
		AndroidAffiliateOverviewTabHost host = TestData.startHost();
		// No username is set after the reset, so the refresh asks for settings.
		shadowOf(host).clickMenuItem(R.id.refresh);

		assertEquals(host.getString(R.string.please_configure), ShadowToast.getTextOfLatestToast());
		// No progress dialog: nothing is loaded.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsShowAccountAndRenameStoredRows() {
		// One stored row to check renaming against.
		TestData.store(new Object[] { "web", 0, 100, 1, 2.0 });
		AndroidAffiliateOverviewTabHost host = TestData.startHost();
		TestData.startTab(host, "einnahme", OverviewActivity.class);
		AndroidAffiliateOverviewUserPreferences settings =
				Robolectric.buildActivity(AndroidAffiliateOverviewUserPreferences.class).setup().get();

		PreferenceCategory accounts = (PreferenceCategory) settings.getPreferenceManager().findPreference("accounts");
		// With one account there is one account screen, whose entries are keyed account_1_title,
		// _username and _password.
		assertEquals(1, accounts.getPreferenceCount());
		PreferenceScreen account = (PreferenceScreen) accounts.getPreference(0);
		assertEquals("Account 1", account.getTitle());
		assertEquals("account_1_title", account.getPreference(0).getKey());
		assertEquals("account_1_username", account.getPreference(1).getKey());
		EditTextPreference password = (EditTextPreference) account.getPreference(2);
		assertEquals("account_1_password", password.getKey());
		// The password field masks what is typed.
		assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		prefs.edit().putString("account_1_title", "Blog").commit();

		// The renamed title shows both in the already loaded row and, after resetAffiliateData
		// reloads, in the row read again from the database.
		AffiliateData row = DataFactory.getAffiliateData().get(0);
		assertEquals("Blog", row.getAccountname());
		DataFactory.resetAffiliateData();
		assertEquals("Blog", DataFactory.getAffiliateData().get(0).getAccountname());
	}
}
