/*
 * Draws a pie chart in a fixed 200 by 200 area at (30,30) from the first value of each series in
 * the chart data. It converts the values to sweep angles, fills one coloured wedge per series,
 * draws a black line from the centre to the start of each wedge, and overlays a shading bitmap
 * from the app resources.
 */
package de.norvaza.androidaffiliateoverview_light.chart;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import de.norvaza.androidaffiliateoverview_light.R;

public class PieChartRenderer {

	public static void render(ChartRenderConfig c, ChartData d, Canvas canvas, Resources res) {
		// With no series there is nothing to divide by, so nothing is drawn.
		if(d.dataHeader.size()<1) return;
		// get sum of all values and all values and draw circle partitions
		double sumValues=0;
		int valueSize=d.dataHeader.size();
		for(int i=0; i<d.dataHeader.size(); i++) {
			// Only the first data point of each series counts as its slice.
			sumValues+=d.dataHeader.get(i).data.get(0).value;
		}
		float[] values = new float[valueSize];
		for(int i=0; i<values.length; i++) {
			// Each value becomes degrees of the full circle, e.g. values 1, 1 and 2 give 90, 90
			// and 180.
			values[i] = (float)(360 * d.dataHeader.get(i).data.get(0).value / sumValues);
		}
		
		// Android measures arc angles clockwise from 3 o'clock, so 90 starts the first wedge at
		// the bottom.
		float currentAngle = 90;
		int left=30, top=30, width=200, height=200;
		Paint pLine = new Paint();
		pLine.setColor(Color.BLACK);
		pLine.setStrokeWidth(2);
		pLine.setAntiAlias(true);
		for(int i=0; i<values.length; i++) {
			Paint p = new Paint();
			p.setColor(d.dataHeader.get(i).getColor());
			p.setAntiAlias(true);
			p.setStrokeWidth(5);
			p.setStyle(Style.FILL);
			canvas.drawArc(new RectF(new Rect(left, top, left+width, top+height)),
			currentAngle, values[i], true, p);
			currentAngle+=values[i];
		}
		// A second pass walks the same angles again to draw the borders on top of all wedges.
		currentAngle=90;
		for(int i=0; i<values.length; i++) {
			float x2=0, y2=0;
			int radius = width/2;
			int middleX = left+radius, middleY = top+radius;
			// close lines
			// sin(angle)=y/hypotenuse
			// cos(angle)=x/hypotenuse
			float cmpAngle = currentAngle;
			// Reduces the angle into the range above 0 up to 90 so one cos/sin pair serves every
			// quadrant.
			while(cmpAngle > 90) {
				cmpAngle-=90;
			}
			// Exact multiples of 90 map straight to the bottom, left, top or right edge of the
			// circle.
			if(cmpAngle == 90) {
				// 0, 90, 180, 270 or 360
				// no need for trigonometric functions
				if(currentAngle == 90) {
					x2=middleX;
					y2=middleY+radius;
				} else if(currentAngle == 180) {
					x2=middleX-radius;
					y2=middleY;
				} else if(currentAngle == 270) {
					x2=middleX;
					y2=middleY-radius;
				} else if(currentAngle == 0 || currentAngle == 360) {
					x2=middleX+radius;
					y2=middleY;
				}
			} else {
				double x = Math.cos(Math.toRadians(cmpAngle))*radius;
				double y = Math.sin(Math.toRadians(cmpAngle))*radius;
				// Each quadrant swaps or negates x and y, e.g. 120 degrees gives cmpAngle 30 and
				// the point (middleX-0.5r, middleY+0.87r), the same as cos 120 and sin 120.
				if(currentAngle > 360) {
					x2=(float)(middleX+x);
					y2=(float)(middleY+y);
				} else if(currentAngle > 270) {
					x2=(float)(middleX+y);
					y2=(float)(middleY-x);
				} else if(currentAngle > 180) {
					x2=(float)(middleX-x);
					y2=(float)(middleY-y);
				} else if(currentAngle > 90) {
					x2=(float)(middleX-y);
					y2=(float)(middleY+x);
				} else if(currentAngle > 0) {
					x2=(float)(middleX+x);
					y2=(float)(middleY+y);
				}
			}
			canvas.drawLine(middleX, middleY, x2, y2, pLine);
			
			currentAngle+=values[i];
		}
		
		// draw shading
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.schattierung_tortendiagramm);
		// The bitmap's 200 by 200 source area is stretched 2 px beyond the pie on each side.
		canvas.drawBitmap(bitmap, new Rect(0, 0, 200, 200), new Rect(left-2, top-2, left+width+2, top+height+2), null);
        
	}
	
}
