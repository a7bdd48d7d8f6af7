/*
 * Draws a line chart of the earnings of the last seven days, with one series per channel. onCreate
 * installs a View whose onDraw passes chartData to LineChartRenderer, registers the activity in
 * DataFactory and builds the data once. invalidate rebuilds chartData from
 * DataFactory.getAffiliateData and asks the view to redraw; ChartTest shows a refresh calling it
 * while the tab is open. The seven day starts are derived from DetailActivity.rangeStart(0).
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import de.norvaza.androidaffiliateoverview_light.chart.ChartData;
import de.norvaza.androidaffiliateoverview_light.chart.ChartDataElement;
import de.norvaza.androidaffiliateoverview_light.chart.ChartDataHeader;
import de.norvaza.androidaffiliateoverview_light.chart.ChartRenderConfig;
import de.norvaza.androidaffiliateoverview_light.chart.LineChartRenderer;
import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab 1: a line chart of the earnings of the last 7 days, one line per channel.
 */
public class StatisticActivity extends Activity {
	/**
	 * Five y-axis steps, light grey axis, black background and a grid.
	 */
	private static final ChartRenderConfig CONFIG = new ChartRenderConfig(5, Color.LTGRAY, Color.BLACK, true, Color.DKGRAY, Color.LTGRAY);
	
	/**
	 * Null until invalidate first runs, which onCreate does before the view is ever drawn.
	 */
	private ChartData chartData;
	private View chart;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chart = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				LineChartRenderer.render(CONFIG, chartData, canvas);
			}
		};
		setContentView(chart);
		DataFactory.statisticActivity = this;
		// Must come after chart is assigned, since invalidate ends with chart.invalidate().
		invalidate();
	}
	
	/**
	 * Rebuilds the chart from the current data and draws it again.
	 */
	public void invalidate() {
		// days[0] is 6 days ago, days[6] today, cleared like the stored dates.
		Date[] days = new Date[7];
		Calendar cal = Calendar.getInstance();
		// Starts from the start of today and goes back six days; the loop then steps one day at a
		// time, so days[6] is today.
		cal.setTime(DetailActivity.rangeStart(0));
		cal.add(Calendar.DATE, -6);
		for (int i=0;i<days.length;i++) {
			days[i] = cal.getTime();
			cal.add(Calendar.DATE, 1);
		}
		
		chartData = new ChartData(getString(R.string.statistic_title));
		Map<String, ChartDataHeader> channels = new LinkedHashMap<String, ChartDataHeader>();
		// Gives labels such as "05.12.", in the default locale and time zone.
		SimpleDateFormat label = new SimpleDateFormat("dd.MM.");
		for (AffiliateData data : DataFactory.getAffiliateData()) {
			for (int i=0;i<days.length;i++) {
				// Exact Date equality: a row counts only when its stored date is one of these
				// seven day starts, so a row of 7 days ago falls out, as ChartTest checks.
				if (days[i].equals(data.getEarningdateAsDate())) {
					ChartDataHeader header = channels.get(data.getChannel());
					// A series is made on a channel's first matching row, with seven zero points,
					// so a channel whose rows all lie outside the week draws no line.
					if (header == null) {
						header = chartData.addHeader(data.getChannel());
						for (Date day : days)
							header.data.add(new ChartDataElement(label.format(day), 0));
						channels.put(data.getChannel(), header);
					}
					// Index i ties the point to its day; several rows of one channel and day add
					// up.
					header.data.get(i).value += data.getEarnings();
				}
			}
		}
		chart.invalidate();
	}
}
