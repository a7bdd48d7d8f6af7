/*
 * Shows the earnings tab: a four-row list with one earning per range, and a total line under it.
 * onCreate fills the adapter with four zero placeholders and puts the activity and the adapter
 * into DataFactory's static fields, so that DataFactory.updateOverview can fill those items in
 * place. updateView reads the sum and the first date straight from the database. Tapping a row
 * switches the tab host to tab 3 and has the detail tab show the range at that position.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.norvaza.androidaffiliateoverview_light.db.DataBaseFactory;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0: the earnings of today, yesterday, the last week and the last 30 days, and the total.
 */
public class OverviewActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview);
		DataFactory.overviewActivity = this;
		
		// One item per range, in the order DataFactory.updateOverview fills them.
		List<Earning> earnings = new ArrayList<Earning>();
		// Exactly four placeholders, one per row; getView looks up row names by the same position,
		// so R.array.ranges needs at least four entries.
		for (int i=0;i<4;i++)
			earnings.add(new Earning(null, null, 0, 0, 0));
		// Other code reaches the items through DataFactory.earningAdapter; the refresh tests read
		// getItem(0) there to check today's sum.
		DataFactory.earningAdapter = new EarningAdapter(this, earnings);
		
		ListView list = (ListView) findViewById(R.id.earnings);
		list.setAdapter(DataFactory.earningAdapter);
		list.setOnItemClickListener(this);
		
		// Fills the placeholders from the stored rows; in the tests, the rows and the total are
		// already set once this returns.
		DataFactory.updateOverview(this);
	}
	
	/**
	 * Shows the sum of all stored earnings and the first day it counts from.
	 */
	public void updateView() {
		// The database is opened for this one query and closed before any text is built.
		DataBaseFactory dbf = new DataBaseFactory(this);
		// total[0] is the first date and total[1] the sum as a string; both are null on an empty
		// database, as OverviewTest expects.
		String[] total = dbf.getTotal();
		dbf.close();
		
		// A null sum counts as 0, so an empty database shows a total of 0,00 € and no "since"
		// part; a sum of "10.75" is shown as 10,75.
		String text = getString(R.string.total, DetailActivity.format(total[1] == null ? 0 : Double.parseDouble(total[1])));
		// The date comes as yyyy-MM-dd and is shown as dd.MM.yyyy.
		if (total[0] != null)
			text += " " + getString(R.string.since, total[0].substring(8) + "." + total[0].substring(5, 7) + "." + total[0].substring(0, 4));
		((TextView) findViewById(R.id.total)).setText(text);
	}

	/**
	 * position is the row index, 0 to 3, and is passed unchanged as the range that
	 * DetailActivity.updateView shows.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Switching first creates the detail tab, which registers itself in DataFactory.
		DataFactory.tabHost.getTabHost().setCurrentTab(3);
		DataFactory.detailActivity.updateView(position);
	}
	
	/**
	 * One row a range: its name and its earning.
	 */
	public static class EarningAdapter extends ArrayAdapter<Earning> {
		
		/**
		 * Row names taken from R.array.ranges by position; the number of rows comes from the
		 * earnings list, not from this array.
		 */
		private String[] ranges;
		
		public EarningAdapter(Context context, List<Earning> earnings) {
			// simple_list_item_2 has two text lines; ArrayAdapter fills text1 from the item, and
			// getView then overwrites both lines.
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, earnings);
			ranges = context.getResources().getStringArray(R.array.ranges);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView reuses convertView when one is given, so both texts must be set again
			// every time, never only once.
			View row = super.getView(position, convertView, parent);
			((TextView) row.findViewById(android.R.id.text1)).setText(ranges[position]);
			((TextView) row.findViewById(android.R.id.text2)).setText(DetailActivity.format(getItem(position).getEarning()) + " €");
			// An earning of 1.75 ends up as "1,75 €" in the second line.
			return row;
		}
	}
}
