/*
 * Draws a multi-series line chart onto a Canvas, using the colours and y-axis step count from the
 * render config and the series from the chart data. It first lays out margins from the canvas
 * shape, scans every series for the longest length and the largest value, and rounds the per-step
 * value up to a fixed step size. Axes, optional grid, y labels, rotated x labels (from the first
 * series) and the series lines are then drawn in one shared coordinate scheme. A legend sized to
 * the widest description and a centred title are drawn last.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class LineChartRenderer {

	public static void render(ChartRenderConfig c, ChartData d, Canvas canvas) {
		int marginTop=0, marginLeft=20, marginBottom=0, marginRight=10;
		int marginYTitle = 30; // space for the y axis labels
		if(canvas.getWidth()>canvas.getHeight()) marginTop = 50;
		else marginTop = 50;
		// Portrait gets a taller bottom margin because the rotated x labels and the legend rows
		// are both drawn below the plot area.
		if(canvas.getWidth()>canvas.getHeight()) marginBottom = 80;
		else marginBottom = 150;
		
		int chartHeight = canvas.getHeight() - marginTop - marginBottom;
		int chartWidth = canvas.getWidth() - marginLeft - marginRight;
		
		
		// find and save min, max values
		double min=-1, max=-1;
		// The x axis is split into as many equal slots as the longest series has points, so
		// shorter series fill only the first slots.
		int numberElements = 0; // number of x axis elements
		for(int ii=0; ii<d.dataHeader.size(); ii++) {
			if(d.dataHeader.get(ii).data.size() > numberElements) numberElements=d.dataHeader.get(ii).data.size();
			for(int i=0; i<d.dataHeader.get(ii).data.size(); i++) {
				// -1 marks "not yet set", so the first value seen always replaces it; only max is
				// used afterwards.
				if(min > d.dataHeader.get(ii).data.get(i).value || min==-1) {
					min=d.dataHeader.get(ii).data.get(i).value;
				}
				if(max < d.dataHeader.get(ii).data.get(i).value || max == -1) {
					max = d.dataHeader.get(ii).data.get(i).value;
				}
			}
		}
		// The raw step is rounded up to the next size in the ladder, e.g. max 730 with 5 steps
		// gives 146, which becomes 200, so the axis runs to 1000.
		double scaleUnit = max/c.getyAxisScaleCount();
        if(scaleUnit > 1000) scaleUnit=2000;
        else if(scaleUnit > 500) scaleUnit=1000;
        else if(scaleUnit > 200) scaleUnit=500;
        else if(scaleUnit > 100) scaleUnit=200;
        else if(scaleUnit > 50) scaleUnit=100;
        else if(scaleUnit > 25) scaleUnit=50;
        else if(scaleUnit > 10) scaleUnit=25;
        else if(scaleUnit > 5) scaleUnit=10;
        else if(scaleUnit > 3) scaleUnit=5;
        else if(scaleUnit > 1) scaleUnit=2;
        else if(scaleUnit > 0.5) scaleUnit=1;
        else if(scaleUnit > 0.25) scaleUnit=0.5;
        else if(scaleUnit > 0.1) scaleUnit=0.25;
        else scaleUnit=0.1;
		
		Paint p = new Paint();
		p.setColor(Color.RED);
		Paint pAxis = new Paint(); // Paint for x and y axis
		pAxis.setAntiAlias(true);
		pAxis.setStrokeWidth(1);
		pAxis.setColor(c.getAxisColor());
		int beginGrid = marginTop;
		canvas.drawColor(c.getBackgroundColor());
        canvas.drawLine(marginLeft+marginYTitle, marginTop, marginLeft+marginYTitle, marginTop+chartHeight, pAxis); // y-axis
        // The x axis ends at chartWidth itself, not at marginLeft plus chartWidth.
        canvas.drawLine(marginLeft+marginYTitle, marginTop+chartHeight, chartWidth, marginTop+chartHeight, pAxis); // x-axis
        
        // draw grid
        if(c.isDrawGrid()) {
        	Paint pGrid = new Paint(); // Paint for grid lines
        	pGrid.setAntiAlias(true);
        	pGrid.setStrokeWidth(1);
        	pGrid.setColor(c.getGridColor());
        	for(int i=0; i<=c.getyAxisScaleCount(); i++) {
        		// The step is integer division of chartHeight, so the top line can sit a few
        		// pixels below marginTop.
        		canvas.drawLine(marginLeft+marginYTitle, marginTop+chartHeight-(chartHeight/c.getyAxisScaleCount())*i,
        				chartWidth, 
        				marginTop+chartHeight-(chartHeight/c.getyAxisScaleCount())*i, pGrid);
        	}
        	for(int i=0; i<=numberElements; i++) {
        		// The line for i lies at the same x as data point i-1 in the point formula below,
        		// so each element column gets one vertical line; i=0 draws nothing.
        		if(i>0) {
        			// line between element
        			canvas.drawLine(marginLeft+marginYTitle+5+(chartWidth-(marginLeft+marginYTitle))/numberElements*i
        					-(chartWidth-(marginLeft+marginYTitle))/numberElements/2, 
        					beginGrid,
            				marginLeft+marginYTitle+5+(chartWidth-(marginLeft+marginYTitle))/numberElements*i
            				-(chartWidth-(marginLeft+marginYTitle))/numberElements/2, 
            				marginTop+chartHeight, pGrid);
        		}
        	}
        }
        
        Paint pText = new Paint(); // Paint for strings and y text

        pText.setAntiAlias(true);
        pText.setStrokeWidth(1);
        pText.setColor(c.getTextColor());
        pText.setTextSize(12);
        
        // draw y axis values
        for(int i=1; i<=c.getyAxisScaleCount(); i++) {
        	String value;
        	if(scaleUnit<1) {
        		// Steps below 1 are rounded to two decimals, e.g. i=3 with step 0.25 gives "0.75";
        		// larger steps use Math.round, whose long result has no decimal point.
        		value = ""+Math.round((i*scaleUnit)*100)/100.0;
        	} else {
        		value = ""+Math.round((i*scaleUnit));
        	}
        	// Decimal labels are padded to two digits and given a comma separator, e.g. "1.0"
        	// becomes "1,00".
        	if(value.indexOf(".")>-1) {
        		while(value.length()-value.indexOf(".")-1<2) {
        			value += "0";
        		}
        		value = value.replace(".", ",");
        	}
        
        	// The +5 moves the text baseline down so the label sits roughly centred on its grid
        	// line.
        	canvas.drawText(value,
        			marginYTitle-15 ,marginTop+chartHeight-(chartHeight/c.getyAxisScaleCount())*i+5, pText);
        	
        }
        
        // draw x axis text
        if(d.dataHeader.size()>0) {
        	pText.setTextSize(13);
            // Only the first series supplies x labels, placed under the same slot centres as the
            // data points.
            for(int ii=0; ii<d.dataHeader.get(0).data.size(); ii++) {
            	int widthText = (int)pText.measureText(d.dataHeader.get(0).data.get(ii).name);
            	
            	// The canvas is turned -60 degrees about a point just below the slot centre, and
            	// the matching +60 rotation after drawing restores it for the next label.
            	canvas.rotate(-60, marginLeft+marginYTitle+5+(chartWidth-(marginLeft+marginYTitle))/numberElements*(ii+1)
        				-(chartWidth-(marginLeft+marginYTitle))/numberElements/2, 
        				marginTop+chartHeight+Math.abs(pText.ascent())+pText.descent()+3);
            	
            	canvas.drawText(d.dataHeader.get(0).data.get(ii).name, marginLeft+marginYTitle+5
        				+(chartWidth-(marginLeft+marginYTitle))/numberElements*(ii+1)-(chartWidth-(marginLeft+marginYTitle))/numberElements/2
        				-widthText/2-5,
        				marginTop + chartHeight+Math.abs(pText.ascent())+pText.descent()+5, pText);

            	canvas.rotate(60, marginLeft+marginYTitle+5+(chartWidth-(marginLeft+marginYTitle))/numberElements*(ii+1)
        				-(chartWidth-(marginLeft+marginYTitle))/numberElements/2, 
        				marginTop+chartHeight+Math.abs(pText.ascent())+pText.descent()+3);
            	
            }
        }
        
        // maxValue is the value at the top y label, so the plot is scaled to the rounded axis and
        // not to the raw maximum.
        double maxValue = scaleUnit*(c.getyAxisScaleCount());
        
        int minY = marginTop+chartHeight-(chartHeight/c.getyAxisScaleCount())*0;
        // maxY is the top grid line and minY the baseline; maxY is the smaller pixel value.
        int maxY = marginTop+chartHeight-(chartHeight/c.getyAxisScaleCount())*c.getyAxisScaleCount();
        
        for(int yy=0; yy<d.dataHeader.size(); yy++) {
        	
        	Paint pChart = new Paint(); // Paint for chart line
        	pChart.setColor(d.dataHeader.get(yy).getColor());
        	pChart.setStrokeWidth(2);
        	pChart.setAntiAlias(true);

            int tmpX=-1, tmpY=-1;
            for(int i=0; i<d.dataHeader.get(yy).data.size(); i++) {
            	int x=marginLeft+marginYTitle+5+(chartWidth-(marginLeft+marginYTitle))/numberElements*(i+1)
        				-(chartWidth-(marginLeft+marginYTitle))/numberElements/2;
            	// Because maxY - minY is negative, larger values move up, e.g. value 500, maxValue
            	// 1000, minY 400, maxY 50 gives 400 - 175 = 225.
            	int y = minY + (int)((1/maxValue * d.dataHeader.get(yy).data.get(i).value) * (maxY - minY));
            	canvas.drawCircle(x, y, 1, pChart);
            	// tmpX of -1 marks the first point, which gets a dot but no connecting line.
            	if(tmpX>-1 && tmpY>-1) {
                	canvas.drawLine(tmpX, tmpY, x, y, pChart);
            	}
            	tmpX=x; tmpY=y;            	
            }
        }
        
        // draw legend
        int widthText=-1;
        pText.setTextSize(13);
        for(int ii=0; ii<d.dataHeader.size(); ii++) {
        	// Finds the widest description so every legend column can fit it.
        	int elementWidth = (int)pText.measureText(d.dataHeader.get(ii).getDescription());
        	if(elementWidth > widthText) {
        		widthText=elementWidth;
        	}
        }
        // reduce the number of legend columns until the widest description fits
        int cols=0;
        // If even one column of widthText+15 does not fit, cols drops to 0 and the legend is
        // skipped by the cols check below.
        if(canvas.getWidth()>canvas.getHeight()) cols=5;
        else cols=2;
        while(((chartWidth-marginYTitle)/(widthText+15)) < cols) cols--;
        for(int i=0; i<d.dataHeader.size(); i++) {
        	if(cols>0) {
        		pText.setColor(d.dataHeader.get(i).getColor());
            	// Item i goes to column i%cols and row i/cols; the row height comes from the text
            	// size of p, not pText.
            	canvas.drawCircle(marginLeft+marginYTitle+5+i%cols*((chartWidth-marginYTitle)/cols), 
        			marginTop+chartHeight+60+i/cols*((int)p.getTextSize()+10)-5, 6, pText);
	        	canvas.drawText(d.dataHeader.get(i).getDescription(), marginLeft+marginYTitle+5+i%cols*((chartWidth-marginYTitle)/cols)+10, 
    				marginTop+chartHeight+60+i/cols*((int)p.getTextSize()+10)-1, pText);
        	}
        }
        
        // display title
        pText.setColor(Color.WHITE);
        pText.setTextSize(20);
        int titleLen =  (int)pText.measureText(d.getTitle());
        // Centres the title between the y label area and chartWidth, with its baseline 30 px from
        // the top.
        canvas.drawText(d.getTitle(), (chartWidth-marginYTitle)/2-titleLen/2+marginYTitle, 30, pText);
        
	}
	
}
