/*
 * Shows an intro screen and moves on to the tab host when the intro layout is tapped or after a
 * seven-second delay, whichever comes first. onCreate starts a thread that runs Switcher, whose
 * only job is to post this activity, as a Runnable, to the main-thread handler with a delay. When
 * the post fires, run calls next, the same method a tap calls.
 */
package de.norvaza.androidaffiliateoverview_light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

public class AndroidAffiliateOverview extends Activity implements View.OnClickListener, Runnable {
    
	private Thread thread;
	private Handler handler;
	private Switcher switcher;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        LinearLayout intro = (LinearLayout) findViewById(R.id.introLayout);
        intro.setOnClickListener(this);
        
        handler = new Handler();
        switcher = new Switcher(this, handler);
        thread = new Thread(switcher);
        thread.start();
    }

	public void onClick(View v) {
		next();
	}

	private void next() {
		// Dropping the pending post means a tap before the delay ends does not launch the tab host
		// a second time when the timer fires.
		handler.removeCallbacks(this);
        thread.interrupt();
        
		Intent intent = new Intent(this, AndroidAffiliateOverviewTabHost.class);
		startActivity(intent);
		finish();
	}

	public void run() {
		next();
	}

	@Override
	protected void onDestroy() {
		// Without this, a still-pending post could call next on an activity that is already
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}
	
	class Switcher implements Runnable {
		
		private Runnable _runnable;
		private Handler _handler;
		
		public Switcher(Runnable runnable, Handler handler) {
			_runnable = runnable;
			_handler = handler;
		}
		
		public void run() {
			// Runs on the background thread but only schedules the call, so the 7000 ms wait and
			// the later run of this activity both happen on the handler's main thread.
			_handler.postDelayed(_runnable, 7000);
		}
		
	}
    
}
