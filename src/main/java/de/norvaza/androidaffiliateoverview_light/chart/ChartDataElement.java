/*
 * One chart point; value is public and mutable, so StatisticActivity adds earnings to it in place
 * after the series is filled with zeros.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

/**
 * One point of a series: its x label and its value.
 */
public class ChartDataElement {
	
	public String name;
	public double value;
	
	public ChartDataElement(String name, double value) {
		this.name = name;
		this.value = value;
	}
}
