/*
 * Lists the names of the ranges as a fixed list, built once from R.array.ranges. A tap switches
 * the tab host to tab 4 and has the report detail tab draw the pie chart for the tapped range.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

/**
 * Tab 2: the four ranges; a tap shows the pie chart of that range in tab 4.
 */
public class ReportActivity extends ListActivity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.ranges)));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Switching first creates the report detail tab, which registers itself in DataFactory.
		DataFactory.tabHost.getTabHost().setCurrentTab(4);
		// The list position doubles as the range index that updateView passes on to
		// DetailActivity.rangeStart and isInRange.
		DataFactory.reportDetailActivity.updateView(position);
	}
}
