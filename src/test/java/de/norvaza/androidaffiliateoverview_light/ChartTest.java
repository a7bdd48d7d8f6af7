/*
 * Robolectric tests of the two chart tabs and of the line chart's y scale. Each test starts from
 * cleared data and a new tab host, stores rows through TestData by day offset, opens the tabs, and
 * reads back what the chart drew from Robolectric's recording canvas: texts, point circles and pie
 * arcs. Point values are worked back from pixel heights, so the canvas size and the scale settings
 * are part of every expectation.
 */
package de.norvaza.androidaffiliateoverview_light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListView;

import de.norvaza.androidaffiliateoverview_light.chart.ChartData;
import de.norvaza.androidaffiliateoverview_light.chart.ChartDataElement;
import de.norvaza.androidaffiliateoverview_light.chart.ChartRenderConfig;
import de.norvaza.androidaffiliateoverview_light.chart.LineChartRenderer;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	private AndroidAffiliateOverviewTabHost host;

	@Before
	public void setUp() {
		// Cleared before the host starts, so no tab loads rows left over from an earlier test.
		TestData.reset();
		host = TestData.startHost();
	}

	/** Draws the tab's chart view as the screen would, on a 480x400 canvas whose drawing Robolectric records. */
	private static ShadowLegacyCanvas draw(Activity tab) {
		// The 480x400 size is what the pixel arithmetic in points assumes.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
		((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0).draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/**
	 * An x below 0 returns every drawn text; otherwise it returns only the texts drawn at exactly
	 * that x.
	 */
	private static List<String> texts(ShadowLegacyCanvas canvas, float x) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			if (x < 0 || canvas.getDrawnTextEvent(i).x == x)
				texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	/** The values of the line points, from their heights: on 480x400 with 5 steps of 1 the axis is at 320, a step 54 px. */
	private static List<Double> points(ShadowLegacyCanvas canvas) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
			ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
			// Only circles of radius 1 count as line points.
			if (circle.radius == 1)
				values.add(Math.round((320 - circle.centerY) / 54 * 10) / 10.0);
		}
		return values;
	}

	@Test
	public void statisticsDrawOneLinePerChannelOverSevenDays() {
		// As the assertions show, each row is channel, day offset, page impressions, clicks and
		// earnings.
		TestData.store(new Object[] { "web", 0, 100, 1, 2.0 }, new Object[] { "web", -2, 100, 1, 1.0 },
				new Object[] { "app", -2, 100, 1, 4.0 }, new Object[] { "app", -6, 100, 1, 3.0 },
				new Object[] { "app", -7, 100, 1, 9.0 });
		OverviewActivity overview = TestData.startTab(host, "einnahme", OverviewActivity.class);
		StatisticActivity statistic = TestData.startTab(host, "statistik", StatisticActivity.class);

		ShadowLegacyCanvas canvas = draw(statistic);
		// Both channel names and today's "dd.MM." label must appear somewhere among the drawn
		// texts.
		assertEquals(true, texts(canvas, -1).containsAll(Arrays.asList("web", "app", TestData.day(0).substring(8) + "."
				+ TestData.day(0).substring(5, 7) + ".")));
		// web comes first: days -6 to 0 map to points 0 to 6, so 1.0 at day -2 is point 4 and 2.0
		// today is point 6. app follows with 3.0 at day -6 and 4.0 at day -2; its row of day -7 is
		// dropped.
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 2.0, 3.0, 0.0, 0.0, 0.0, 4.0, 0.0, 0.0), points(canvas));
		// Circles 0 and 7 are the first points of the two series, so their colours must differ.
		assertNotEquals(canvas.getDrawnCircle(0).paint.getColor(), canvas.getDrawnCircle(7).paint.getColor());

		// A refresh reloads the rows and has the open statistics tab draw them.
		TestData.store(new Object[] { "web", -1, 100, 1, 3.0 });
		DataFactory.updateOverview(overview);
		// The new web row of day -1 fills point 5 with 3.0; the rest of web stays as before.
		assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 1.0, 3.0, 2.0), points(draw(statistic)).subList(0, 7));
	}

	@Test
	public void reportOfLastWeekShowsPieOfChannels() {
		// The web row of day -1 and the app row of day -3 fall in the week; the row of 20 days ago
		// does not.
		TestData.store(new Object[] { "web", -1, 100, 1, 1.0 }, new Object[] { "app", -3, 100, 1, 3.0 },
				new Object[] { "web", -20, 100, 1, 5.0 });
		TestData.startTab(host, "einnahme", OverviewActivity.class);
		ReportActivity reports = TestData.startTab(host, "reports", ReportActivity.class);
		ReportDetailActivity reportDetail = TestData.startTab(host, "reportdetail", ReportDetailActivity.class);

		ListView list = reports.getListView();
		// Position 2 is the week range.
		assertEquals("Letzte 7 Tage", list.getItemAtPosition(2));
		list.performItemClick(list.getChildAt(2), 2, 2);

		assertEquals(4, host.getTabHost().getCurrentTab());
		assertEquals(2, DataFactory.imageType);
		ShadowLegacyCanvas canvas = draw(reportDetail);
		// 1.0 and 3.0 out of 4.0 give a sweep of 90 and one of 270 degrees; the second arc starts
		// where the first ends, at 90 + 90 = 180.
		assertEquals(2, canvas.getArcPaintHistoryCount());
		assertEquals(90, canvas.getDrawnArc(0).startAngle, 0.001);
		assertEquals(90, canvas.getDrawnArc(0).sweepAngle, 0.001);
		assertEquals(180, canvas.getDrawnArc(1).startAngle, 0.001);
		assertEquals(270, canvas.getDrawnArc(1).sweepAngle, 0.001);
		assertNotEquals(canvas.getDrawnArc(0).paint.getColor(), canvas.getDrawnArc(1).paint.getColor());

		// Today holds no rows, so the chart has no series and draws no arc.
		reportDetail.updateView(0);
		assertEquals(0, draw(reportDetail).getArcPaintHistoryCount());
	}

	@Test
	public void lineChartRoundsItsScaleStep() {
		ChartRenderConfig config = new ChartRenderConfig(5, Color.GRAY, Color.BLACK, true, Color.DKGRAY, Color.LTGRAY);
		List<List<String>> labels = new ArrayList<List<String>>();
		// The y step is rounded up to a round value: 730 / 5 = 146 gives steps of 200, 2 / 5 = 0.4
		// gives 0.5, and 1500 / 5 = 300 gives 500.
		for (double max : new double[] { 730, 2, 1500 }) {
			ChartData data = new ChartData("Test");
			data.addHeader("web").data.add(new ChartDataElement("01.12.", max));
			Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
			LineChartRenderer.render(config, data, canvas);
			// The y labels stand at x 15.
			labels.add(texts((ShadowLegacyCanvas) shadowOf(canvas), 15));
		}
		assertEquals(Arrays.asList("200", "400", "600", "800", "1000"), labels.get(0));
		// Steps below 1 are labelled with two decimals and a decimal comma.
		assertEquals(Arrays.asList("0,50", "1,00", "1,50", "2,00", "2,50"), labels.get(1));
		assertEquals(Arrays.asList("500", "1000", "1500", "2000", "2500"), labels.get(2));
	}
}
