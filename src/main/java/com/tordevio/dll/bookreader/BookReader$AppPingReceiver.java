package com.tordevio.dll.bookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.Timer;

/**
 * Handles the framework's APP_PING reply. It unregisters itself after a success, so it runs only
 * once per registration.
 */
public class BookReader$AppPingReceiver extends BroadcastReceiver {
	final BookReader reader;

	public BookReader$AppPingReceiver(BookReader reader)
	{
		super();
		this.reader = reader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("MSG");
		boolean success = intent.getBooleanExtra("SUCCESS", false);
		if (success)
		{
			if (System.getProperty("z") != null)
				Log.i("WKAPP", "Receive App Ping Broadcast: success: " + msg);
			reader.unregisterAppPingReceiver();
			long elapsed = System.currentTimeMillis() - reader.startTime;
			// the follow-up task runs no sooner than five seconds after the page was created
			if (elapsed > 5000L)
			{
				reader.activity.runOnUiThread(new PingTimeoutTask(this));
			}
			else 
			{
				// The overlay is hidden now, while the task is still waiting on the timer.
				reader.loadingView.setVisibility(View.GONE);
				Timer timer = new Timer();
				// TimerTask runs on a background thread, so PingTimeoutPoster is expected to hand
				// the work back to the UI thread.
				timer.schedule(new PingTimeoutPoster(this), 5000L - elapsed);
			}
		}
		else 
		{
			if (System.getProperty("z") != null)
				Log.i("WKAPP", "Receive App Ping Broadcast: failed: " + msg);
			// On a failed ping the receiver stays registered, so a later successful reply is still
			// handled.
			reader.activity.runOnUiThread(new LoadFailedToast(this));
		}
	}
}
