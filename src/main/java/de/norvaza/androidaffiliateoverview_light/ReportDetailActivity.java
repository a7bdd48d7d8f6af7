/*
 * Draws a pie chart of one range's earnings, split by channel. onCreate installs a plain View
 * whose onDraw hands the current chartData to PieChartRenderer, and it registers the activity in
 * DataFactory. updateView sums the stored rows of the chosen range per channel, replaces chartData
 * and invalidates the view so it draws again. The range windows are shared with DetailActivity
 * through its static rangeStart and isInRange.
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
import de.norvaza.androidaffiliateoverview_light.chart.PieChartRenderer;
import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab 4: a pie chart of one range's earnings per channel.
 */
public class ReportDetailActivity extends Activity {
	/**
	 * Five y-axis steps, grey axis, black background and no grid.
	 */
	private static final ChartRenderConfig CONFIG = new ChartRenderConfig(5, Color.GRAY, Color.BLACK, false, Color.DKGRAY, Color.LTGRAY);
	
	// Empty, so nothing is drawn, until updateView picks a range.
	private ChartData chartData = new ChartData("");
	/**
	 * Set in onCreate; updateView uses it, so it must not run before the activity is created.
	 */
	private View chart;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDraw reads the chartData field only when it draws, so replacing the field and
		// invalidating the view is enough to show new data.
		chart = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				PieChartRenderer.render(CONFIG, chartData, canvas, getResources());
			}
		};
		setContentView(chart);
		DataFactory.reportDetailActivity = this;
	}
	
	/**
	 * imageType is the range, by the positions DetailActivity uses.
	 */
	public void updateView(int imageType) {
		// Also kept in DataFactory; ChartTest checks it after a tap on the report list.
		DataFactory.imageType = imageType;
		
		// The range start is worked out once, and every row's date is tested against it.
		Date date = DetailActivity.rangeStart(imageType);
		// A LinkedHashMap keeps channels in the order they first appear, which fixes the slice
		// order and their colours. In ChartTest the week holds web 1.0 and app 3.0, while the web
		// row of 20 days ago stays out.
		Map<String, Double> channels = new LinkedHashMap<String, Double>();
		for (AffiliateData data : DataFactory.getAffiliateData()) {
			if (DetailActivity.isInRange(imageType, date, data.getEarningdateAsDate())) {
				Double sum = channels.get(data.getChannel());
				// A channel's first row starts its sum from 0; later rows of the same channel add
				// to it.
				channels.put(data.getChannel(), (sum == null ? 0 : sum) + data.getEarnings());
			}
		}
		
		// The chart title is the range name; an imageType outside the array throws
		// ArrayIndexOutOfBoundsException.
		chartData = new ChartData(getResources().getStringArray(R.array.ranges)[imageType]);
		for (Map.Entry<String, Double> channel : channels.entrySet()) {
			// One series per channel, holding a single point, so every slice gets its own colour
			// from ChartData.addHeader; 1.0 and 3.0 give arcs of 90 and 270 degrees.
			ChartDataHeader header = chartData.addHeader(channel.getKey());
			header.data.add(new ChartDataElement(channel.getKey(), channel.getValue()));
		}
		// Only schedules a redraw; onDraw then renders the new chartData.
		chart.invalidate();
	}
}
