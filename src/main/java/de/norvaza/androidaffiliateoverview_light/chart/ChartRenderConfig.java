/*
 * An unchangeable set of drawing settings. Each chart tab holds one as a static constant, and the
 * renderers read it through the getters.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

/**
 * Colours and scale that the renderers draw with, set once at construction.
 */
public class ChartRenderConfig {
	
	/**
	 * The number of labelled y steps; with 5 and a maximum of 730, ChartTest expects the labels
	 * 200 to 1000.
	 */
	private int yAxisScaleCount;
	private int axisColor;
	private int backgroundColor;
	/**
	 * The statistics tab passes true and the report tab passes false.
	 */
	private boolean drawGrid;
	private int gridColor;
	private int textColor;
	
	public ChartRenderConfig(int yAxisScaleCount, int axisColor, int backgroundColor,
			boolean drawGrid, int gridColor, int textColor) {
		this.yAxisScaleCount = yAxisScaleCount;
		this.axisColor = axisColor;
		this.backgroundColor = backgroundColor;
		this.drawGrid = drawGrid;
		this.gridColor = gridColor;
		this.textColor = textColor;
	}

	public int getyAxisScaleCount() {
		return yAxisScaleCount;
	}

	public int getAxisColor() {
		return axisColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean isDrawGrid() {
		return drawGrid;
	}

	public int getGridColor() {
		return gridColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
