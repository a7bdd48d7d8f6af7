/*
 * Hosts five tabs, each backed by its own activity, and switches among the first three through a
 * radio group that also records the current and previous tab index in DataFactory's static fields.
 * onCreate publishes this activity as DataFactory.tabHost, so other screens can switch tabs
 * through it. The options menu quits, opens the preferences, or refreshes. A refresh reads account
 * 1's credentials, loads data through GoogleAdsense on a background thread while a progress dialog
 * is shown, then posts either finishAffiliateUpdate or finishAffiliateUpdateError back to the UI
 * thread.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import de.norvaza.androidaffiliateoverview_light.datacatcher.GoogleAdsense;
import de.norvaza.androidaffiliateoverview_light.helper.DataFactory;

public class AndroidAffiliateOverviewTabHost extends TabActivity {
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * The error code from the last refresh. The background thread writes it just before posting
	 * finishAffiliateUpdateError, which reads it to choose the alert text.
	 */
	private int requestResult = -1;
	
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    setContentView(R.layout.main);
	
	    TabHost tabHost = getTabHost();
	
	    tabHost.addTab(tabHost.newTabSpec("einnahme")
						.setIndicator("einnahmen")
	    				.setContent(new Intent(this, OverviewActivity.class))
					);
	    
	    tabHost.addTab(tabHost.newTabSpec("statistik")
						.setIndicator("statistik")
	    				.setContent(new Intent(this, StatisticActivity.class))
					);
	    
	    tabHost.addTab(tabHost.newTabSpec("reports")
						.setIndicator("reports")
	    				.setContent(new Intent(this, ReportActivity.class))
					);
	    
	    tabHost.addTab(tabHost.newTabSpec("detail")
						.setIndicator("detail")
	    				.setContent(new Intent(this, DetailActivity.class))
					);
	    
	    tabHost.addTab(tabHost.newTabSpec("reportdetail")
						.setIndicator("reportdetail")
	    				.setContent(new Intent(this, ReportDetailActivity.class))
					);
	    
	    setupUI();
	    
	    context = this;
	    DataFactory.currentTab = 0;
	    // lastTab starts at -1 because no switch has yet recorded a previous tab.
	    DataFactory.lastTab = -1;
	    DataFactory.tabHost = this;
	}

	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
			
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.quit:
			finish();
			break;
		case R.id.option:
			Intent intent = new Intent(this,AndroidAffiliateOverviewUserPreferences.class);
			startActivity(intent);
			break;
		case R.id.refresh:
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final String accountname = prefs.getString("account_1_title", "Account 1");
			final String username = prefs.getString("account_1_username", "<username>");
			final String password = prefs.getString("account_1_password", "<password>");
			
			// Only the username is compared with its placeholder default, which getString returns
			// when the key was never saved. A saved username with an unsaved password still goes
			// on to the request.
			if (username.equals("<username>")){
				Toast.makeText(this, R.string.please_configure, Toast.LENGTH_LONG).show();
				
			} else {
				
				Runnable earningsThread = new Runnable(){
					@Override
					public void run() {
						
		    			GoogleAdsense adsenseLoader = new GoogleAdsense(AndroidAffiliateOverviewTabHost.this, accountname, username, password);
						int result = adsenseLoader.loadData();
						
						// Any result of 0 or more is treated as an error code, and anything below
						// 0 as success. For example, PROBLEM_LOGIN selects the login message, and
						// an unlisted code falls to the "try again" default.
						if (result>-1){
							requestResult = result;
							runOnUiThread(finishAffiliateUpdateError);
						} else {
							runOnUiThread(finishAffiliateUpdate);
						}
					}
				};
				
				// The thread starts before progressDialog is assigned on the next line. This still
				// works because runOnUiThread from this thread only queues the finish runnable,
				// and that runnable cannot run until this UI-thread method has returned and the
				// dialog exists.
				Thread thread = new Thread(null,earningsThread,"UpdatingEarnings");
				thread.start();
				progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.refresh_data), true);
			} 
			break;
		}
	        
		return true;
	}
	
	
	private void setupUI(){
		RadioButton rbFirst = (RadioButton) findViewById(R.id.first);
		RadioButton rbSecond = (RadioButton) findViewById(R.id.second);
		RadioButton rbThird = (RadioButton) findViewById(R.id.third);
		
		rbFirst.setButtonDrawable(R.drawable.icon_einnahmen_tab);
		rbSecond.setButtonDrawable(R.drawable.icon_statistik_tab);
		rbThird.setButtonDrawable(R.drawable.icon_reports_tab);
		
		RadioGroup rg = (RadioGroup) findViewById(R.id.states);
		rg.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.first:
				// lastTab changes only when the selection actually changes, so reselecting the
				// same tab keeps the earlier previous tab.
				if (DataFactory.currentTab != 0){
					DataFactory.lastTab=DataFactory.currentTab;
					DataFactory.currentTab=0;
				}
	    		// Only tabs 0 to 2 have radio buttons. The detail and reportdetail tabs (3 and 4)
	    		// are not reachable from this group.
	    		getTabHost().setCurrentTab(0);
	    		break;
	        case R.id.second:
	        	if (DataFactory.currentTab != 1){
	        		DataFactory.lastTab=DataFactory.currentTab;
	        		DataFactory.currentTab=1;
				}
	    		getTabHost().setCurrentTab(1);
	            break;
	        case R.id.third:
	        	if (DataFactory.currentTab != 2){
	        		DataFactory.lastTab=DataFactory.currentTab;
	        		DataFactory.currentTab=2;
				}
	        	getTabHost().setCurrentTab(2);
	            break;
	        }
			}
	    });
	}
	
	private Runnable finishAffiliateUpdate = new Runnable(){
		public void run() {
	    	progressDialog.dismiss();
	    	// Runs on the UI thread after a successful load. It closes the dialog first and then
	    	// lets DataFactory refresh the overview with this activity as context.
	    	DataFactory.updateOverview(context);
		}
	  };
	  
	  private Runnable finishAffiliateUpdateError = new Runnable(){
		public void run() {
		    progressDialog.dismiss();
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(R.string.error);
			
			// The case labels must be compile-time constants, so GoogleAdsense's PROBLEM_ codes
			// are matched directly against the stored result.
			switch (requestResult){
				case GoogleAdsense.PROBLEM_LOGIN:
					alertDialog.setMessage(getString(R.string.problem_during_request)+"\n"+getString(R.string.problem_login));
					break;
				case GoogleAdsense.PROBLEM_PROCESS:
					alertDialog.setMessage(getString(R.string.problem_during_request)+"\n"+getString(R.string.problem_process));
					break;
				default:
					alertDialog.setMessage(getString(R.string.problem_during_request)+"\n"+getString(R.string.please_try_again));
			}
			
	
		    // The listener does nothing; pressing the button just closes the dialog.
		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
		      public void onClick(DialogInterface dialog, int which) { 
		               
		              } 
		          }); 
		    alertDialog.show();
		}
	  };
}
