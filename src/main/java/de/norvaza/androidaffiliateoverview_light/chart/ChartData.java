/*
 * Holds a chart's title and its series. Series are created through addHeader, which gives each one
 * a colour by its position; the renderers read the public dataHeader list directly.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled chart: one ChartDataHeader per series, each with its own colour.
 */
public class ChartData {
	
	// One colour per series, in the order the series are added.
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW, Color.MAGENTA, Color.BLUE };
	
	/**
	 * Fixed at construction; ReportDetailActivity starts with an empty title and no series.
	 */
	private String title;
	public List<ChartDataHeader> dataHeader = new ArrayList<ChartDataHeader>();
	
	public ChartData(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Adds an empty series with the next colour and returns it.
	 */
	public ChartDataHeader addHeader(String description) {
		// Colours repeat after six series: the seventh series, at size 6, gets 6 % 6 = 0, red
		// again.
		ChartDataHeader header = new ChartDataHeader(description, COLORS[dataHeader.size() % COLORS.length]);
		dataHeader.add(header);
		return header;
	}
}
