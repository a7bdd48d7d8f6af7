/*
 * Holds one day's earnings row for an account and channel. The constructor derives click-through
 * rate and eCPM from the raw counts and rounds both to two decimals. It also turns the yyyy-MM-dd
 * date text into a midnight Date in the default time zone, which date-window comparisons elsewhere
 * rely on.
 */
package de.norvaza.androidaffiliateoverview_light.db;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class AffiliateData {
	private String accountname;
	private String channel;
	private String earningdate;
	private int pageimpressions;
	private int clicks;
	private double ctr;
	private double ecpm;
	private double earnings;
	private Date earningdateAsDate;
	
	public AffiliateData(String accountname, String channel, String earningdate, 
			int pageimpressions, int clicks, double earnings){
		this.accountname = accountname;
		this.channel = channel;
		this.earningdate = earningdate;
		this.pageimpressions = pageimpressions;
		this.clicks = clicks;
		this.earnings = earnings;
		
		// Both rates stay 0 when there are no impressions, avoiding a division by zero. Example:
		// 2000 impressions, 30 clicks and earnings 5.0 give ctr = 100/2000*30 = 1.5 and ecpm =
		// 5/2000*1000 = 2.5.
		double ctr = 0, ecpm = 0;
    	if(pageimpressions > 0) {
    		ctr = (double)100/pageimpressions * clicks;
    		ecpm = (float)(earnings / pageimpressions) * 1000.0F;
    	} 
    	// Going through Double.toString rounds the printed decimal value rather than the binary
    	// one. So 1.005 becomes 1.01 with half-up rounding instead of 1.00.
    	this.ctr = new BigDecimal(Double.toString(ctr)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    	this.ecpm = new BigDecimal(Double.toString(ecpm)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    	
    	// Clearing the time fields makes two rows with the same date yield equal Date values,
    	// which exact equals checks depend on.
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	// earningdate is expected as yyyy-MM-dd
    	cal.set(Calendar.YEAR, Integer.parseInt(earningdate.substring(0, 4)));
		// Calendar months are zero-based, so a month text of "03" is stored as 2.
		cal.set(Calendar.MONTH, Integer.parseInt(earningdate.substring(5, 7))-1);
		// substring(8) takes everything after the second dash, so any trailing text makes parseInt
		// throw. A string shorter than eight characters throws before this line.
		cal.set(Calendar.DATE, Integer.parseInt(earningdate.substring(8)));
		
    	this.earningdateAsDate = cal.getTime();
	}
	
	public String getAccountname() {
		return accountname;
	}

	public String getChannel() {
		return channel;
	}

	public String getEarningdate() {
		return earningdate;
	}

	public int getPageimpressions() {
		return pageimpressions;
	}

	public int getClicks() {
		return clicks;
	}

	public double getCtr() {
		return ctr;
	}

	public double getEcpm() {
		return ecpm;
	}

	public double getEarnings() {
		return earnings;
	}

	public Date getEarningdateAsDate() {
		return earningdateAsDate;
	}
}
