/*
 * Shows totals of page impressions, clicks and earnings, plus derived CTR and eCPM, for a time
 * range chosen by position. onCreate registers the activity as DataFactory.detailActivity.
 * updateView then scans DataFactory.getAffiliateData(), keeps the entries that isInRange accepts
 * against the start date from rangeStart, and sums them into the text views. The back key switches
 * the host to tab 0 instead of leaving.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class DetailActivity extends Activity implements View.OnKeyListener{
	public int curPosition;
	
	/** Called when the activity is first created. */
	@Override
  	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	setContentView(R.layout.detail);
    	DataFactory.detailActivity = this;
	}

	public void updateView(int position){
		// Stored so the last shown range can be looked up later.
		curPosition = position;

		Date date = rangeStart(position);
		
		int views = 0;
		int clicks = 0;
		double earnings = 0;
		
		for (int i=0;i<DataFactory.getAffiliateData().size();i++){
			AffiliateData data = DataFactory.getAffiliateData().get(i);
			
			if (isInRange(position, date, data.getEarningdateAsDate())){
				views+=data.getPageimpressions();
				clicks+=data.getClicks();
				earnings+=data.getEarnings();
			}
		}
		
		TextView vv = (TextView) findViewById(R.id.valueviews);
		TextView vclicks = (TextView) findViewById(R.id.valueclicks); 
		TextView vctr = (TextView) findViewById(R.id.valuectr);
		TextView vecpm = (TextView) findViewById(R.id.valueecpm);
		TextView vearnings = (TextView) findViewById(R.id.valueearnings);

		vv.setText(""+views);
		vclicks.setText(""+clicks);
		
		double	ctr = 0;
		double ecpm = 0;
		
		if (views>0){
			// CTR is a percentage of views. For example, 200 views and 5 clicks give 100.0 / 200 *
			// 5 = 2.5 %.
			ctr = 100.0/views * clicks;
			// eCPM is earnings per thousand views, passed through float. For example, 3.0 € over
			// 200 views gives 15.0 €. With zero views both values stay 0.
			ecpm = (float)(earnings / views) * 1000.0f;
		}
		
		vearnings.setText(format(earnings) + " €");
		vctr.setText(format(ctr) + " %");
		vecpm.setText(format(ecpm) + " €");
	}
	
	/**
	 * The day the range at position is measured from; isInRange tells which days count.
	 */
	public static Date rangeStart(int position){
		Calendar cal = Calendar.getInstance();
		
        // The time is cut to midnight so equals in isInRange can match entry dates stored at the
        // start of a day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        // Position 0, or any unlisted value, keeps today. Position 1 gives yesterday, 2 gives
        // eight days back and 3 gives 31 days back.
        switch (position){
	        case 1:
	        	cal.add(Calendar.DATE, -1);
	        	break;
	        case 2:
	        	cal.add(Calendar.DATE, -8);
	        	break;
	        case 3:
	        	cal.add(Calendar.DATE, -31);
	        	break;
        }
        
        Date date = cal.getTime();
        cal.add(Calendar.DATE, -6);
        return date;
	}
	
	public static boolean isInRange(int position, Date date, Date day){
		switch (position){
			case 0:
			case 1:
				// Positions 0 and 1 count only entries whose date equals the start exactly.
				return date.equals(day);
			case 2:
			case 3:
				// Positions 2 and 3 count entries strictly after the start, so the start day
				// itself is excluded. For example, with today the 10th, position 2 starts at the
				// 2nd and sums the 3rd through the 10th.
				return date.before(day);
		}
		// Any other position accepts no entry, so updateView shows all zeros.
		return false;
	}
	
	/**
	 * Rounds half up to two places in the German form, e.g. 12.5 gives "12,50".
	 */
	public static String format(double number){
		// Going through Double.toString keeps the decimal digits as printed, so 0.005 rounds half
		// up to 0.01 instead of carrying binary error.
		BigDecimal bd = new BigDecimal(Double.toString(number));
		bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		String value = ""+bd.doubleValue();
		
		value = value.replace(".", ",");
		
		// Pads to two decimals. For example, 2.0 prints as "2,0", whose comma is only two
		// characters from the end, so one "0" is appended to give "2,00".
		while (value.length() - value.lastIndexOf(",")<3)
			value = value + "0";
		
		return value;
	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back returns to the first tab rather than closing this tab's activity.
            	DataFactory.tabHost.getTabHost().setCurrentTab(0);
                return true;
        }
   
        return super.onKeyDown(keycode, e);
    }

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		return false;
	}
}
