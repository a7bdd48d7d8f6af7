/*
 * One chart series. The legend text and colour are fixed at construction, and callers fill the
 * public list of points after ChartData.addHeader returns the series; the list keeps the order in
 * which points are added.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * One series of a chart: its legend text, its colour and its points.
 */
public class ChartDataHeader {
	
	private String description;
	private int color;
	public List<ChartDataElement> data = new ArrayList<ChartDataElement>();
	
	public ChartDataHeader(String description, int color) {
		this.description = description;
		this.color = color;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getColor() {
		return color;
	}
}
