/*
 * Holds one day's earning, views and clicks for an affiliate. Every field is set in the
 * constructor, and only the earning can be changed later, through setEarning.
 */
package de.norvaza.androidaffiliateoverview_light;

import java.util.Date;

public class Earning {
	
	private String affiliate;
	private Date day;
	private double earning;
	private int views;
	private int clicks;
	
	public Earning(String affiliate, Date day, double earning, int views, int clicks){
		this.affiliate = affiliate;
		this.day = day;
		this.earning = earning;
		this.views = views;
		this.clicks = clicks;
	}
	
	public String getAffiliate(){
		return affiliate;
	}
	
	public double getEarning(){
		return earning;
	}
	
	public Date getDay(){
		return day;
	}
	
	public int getViews(){
		return views;
	}
	
	public int getClicks(){
		return clicks;
	}

	public void setEarning(double earning) {
		this.earning = earning;
	}
}
