/*
 * Static state shared between screens: a cached list of earnings rows, the overview adapter and
 * references to the open activities. updateOverview reloads every row from the database and sums
 * earnings for today, yesterday and two longer windows. It writes those sums into adapter items 0
 * to 3 and then asks any open detail, report and statistic screens to redraw. earningAdapter and
 * overviewActivity must be assigned before updateOverview is called. getAffiliateData uses
 * overviewActivity as the database context.
 */
package de.norvaza.androidaffiliateoverview_light.helper;

import android.content.Context;

import de.norvaza.androidaffiliateoverview_light.AndroidAffiliateOverviewTabHost;
import de.norvaza.androidaffiliateoverview_light.DetailActivity;
import de.norvaza.androidaffiliateoverview_light.OverviewActivity;
import de.norvaza.androidaffiliateoverview_light.ReportDetailActivity;
import de.norvaza.androidaffiliateoverview_light.StatisticActivity;
import de.norvaza.androidaffiliateoverview_light.db.AffiliateData;
import de.norvaza.androidaffiliateoverview_light.db.DataBaseFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataFactory {
	
	private static List<AffiliateData> affiliateData = null;
	public static OverviewActivity.EarningAdapter earningAdapter;
	public static int currentTab = 0;
	public static int lastTab = 0;
	public static int imageType;
	
    public static OverviewActivity overviewActivity;
	public static AndroidAffiliateOverviewTabHost tabHost = null;
	public static DetailActivity detailActivity = null;
	public static ReportDetailActivity reportDetailActivity = null;
	public static StatisticActivity statisticActivity = null;
	
	public static void updateOverview(Context ctx) {
		// While the adapter is empty the whole refresh is skipped, including the cache reload.
		if(earningAdapter.getCount()<=0) {
			return;
		}
		
		DataBaseFactory dbf = new DataBaseFactory(ctx);
		
		affiliateData = dbf.selectAllAffiliateData();
		
		Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);

		Date today = cal.getTime();
		
		// The steps below put yesterday at today minus 1 day, lastWeek at today minus 7 and
		// last30Days at today minus 30. A row counts toward a window when its date is on or after
		// that cutoff.
		cal.add(Calendar.DATE, -1);

		Date yesterday = cal.getTime();
        
		cal.add(Calendar.DATE, -6);

		Date lastWeek = cal.getTime();
		
		cal.add(Calendar.DATE, -23);
		
		Date last30Days = cal.getTime();
		
		double incomingToday = 0;
		double incomingYesterday = 0;
		double incomingLastWeek = 0;
		double incomingLast30Days = 0;
		double incomingTotal = 0;

		for (int i = 0; i < affiliateData.size(); i++) {
			// Rows with zero earnings are skipped; they would add nothing to any sum.
			if (affiliateData.get(i).getEarnings() != 0) {
				// equals matches because both Dates are built as local midnight with the time
				// fields cleared.
				if (affiliateData.get(i).getEarningdateAsDate().equals(today)) {
					incomingToday += affiliateData.get(i).getEarnings();
				}
				if (affiliateData.get(i).getEarningdateAsDate().equals(yesterday)) {
					incomingYesterday += affiliateData.get(i).getEarnings();
				}
				if (!affiliateData.get(i).getEarningdateAsDate().before(lastWeek)) {
					incomingLastWeek += affiliateData.get(i).getEarnings();
				}
				if (!affiliateData.get(i).getEarningdateAsDate().before(last30Days)) {
					incomingLast30Days += affiliateData.get(i).getEarnings();
				}
				incomingTotal += affiliateData.get(i).getEarnings();
			}
		}
		earningAdapter.getItem(0).setEarning(incomingToday);
		earningAdapter.getItem(1).setEarning(incomingYesterday);
		earningAdapter.getItem(2).setEarning(incomingLastWeek);
		earningAdapter.getItem(3).setEarning(incomingLast30Days);
		earningAdapter.notifyDataSetChanged();
		overviewActivity.updateView();
		
		// refresh the other open views
		int previousImageType = imageType;
		imageType = -1;
		if(reportDetailActivity != null)
			reportDetailActivity.updateView(previousImageType);
		if(detailActivity != null)
			detailActivity.updateView(detailActivity.curPosition);
		
		if(statisticActivity != null)
			statisticActivity.invalidate();
		
		dbf.close();
	}

	/**
	 * Clearing the cache makes the next getAffiliateData call read the database again.
	 */
	public static void resetAffiliateData() {
		affiliateData = null;
	}

	public static List<AffiliateData> getAffiliateData() {
		if (affiliateData == null) {
			DataBaseFactory dbf = new DataBaseFactory(overviewActivity);
			affiliateData = dbf.selectAllAffiliateData();
			dbf.close();
		}
		return affiliateData;

	}
}
