/*
 * Drives a home-screen widget whose record and stop buttons broadcast back to this provider with a
 * "key" extra. onReceive starts or stops BackgroundRecordingService for that extra. It then swaps
 * which enabled and disabled buttons are visible and pushes the new views to every instance of the
 * widget. The service is started with a plain intent and stopped through stopService, so the
 * service's own start and stop commands are not used from here.
 */
package com.draritra.hqaudiorecorder.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draritra.hqaudiorecorder.activities.R;

public class HDAudioWidgetProvider extends AppWidgetProvider {

	private static final String START_RECORDING = "start recording";
	private static final String STOP_RECORDING = "stop recording";
	private static final String TAG = "VoiceRecorderWidget";
	/**
	 * Both pending intents use request code 0 and flags 0; they stay separate only because their
	 * actions differ, which is why setAction is called on each.
	 */
	private final int INTENT_FLAGS = 0;
	private final int REQUEST_CODE = 0;

	public HDAudioWidgetProvider() {
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Every listed widget instance gets the same freshly built views.
		appWidgetManager.updateAppWidget(appWidgetIds, newControlButtons(context));
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/*
	 * The widget's views with the record and stop buttons bound to this provider. Each update
	 * replaces the widget's views, so every update starts from these.
	 */
	private RemoteViews newControlButtons(Context context) {
		RemoteViews controlButtons = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		// creating pending intent to start the service of the app
		Intent startRecordingIntent = new Intent(context,
				HDAudioWidgetProvider.class);
		startRecordingIntent.setAction(START_RECORDING);
		startRecordingIntent.putExtra("key", START_RECORDING);
		// creating pending intent to stop the service of the app
		Intent stopRecordingIntent = new Intent(context,
				HDAudioWidgetProvider.class);
		stopRecordingIntent.setAction(STOP_RECORDING);
		stopRecordingIntent.putExtra("key", STOP_RECORDING);

		PendingIntent recordPendingIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, startRecordingIntent, INTENT_FLAGS);
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, stopRecordingIntent, INTENT_FLAGS);

		// binding the pending intents to the button in widget
		controlButtons.setOnClickPendingIntent(R.id.btnRecordWidget,
				recordPendingIntent);
		controlButtons.setOnClickPendingIntent(R.id.btnStopWidget,
				stopPendingIntent);
		return controlButtons;
	}

	private void startRecordingService(Context cxt) {
		Log.v(TAG, "Starting service...");
		// startService returns the service's component name, or null if no such service could be
		// found.
		if (cxt.startService(new Intent(cxt, BackgroundRecordingService.class)) != null) {
			Log.v(TAG, "startService was successful");
		} else {
			Log.v(TAG, "startService was unsuccessful");
		}
	}

	private void stopRecordingService(Context cxt) {
		Log.v(TAG, "Stopping service...");
		// stopService returns true only if a running instance was stopped; that triggers the
		// service's onDestroy, which ends the recording.
		if (cxt.stopService(new Intent(cxt, BackgroundRecordingService.class))) {
			Log.v(TAG, "stopService was successful");
		} else {
			Log.v(TAG, "stopService was unsuccessful");
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Built fresh on each broadcast, so the visibility changes below start from the layout's
		// own defaults.
		RemoteViews remoteView = newControlButtons(context);
		// Broadcasts without this extra, such as the system's widget update, skip straight to
		// super.onReceive.
		String extra = intent.getStringExtra("key");
		if (extra != null) {
			System.out.println(extra);
			if (extra.equalsIgnoreCase(START_RECORDING)) {
				makeShortToast(extra, context);
				System.out.println("start extra: " + extra);
				startRecordingService(context);
				// widget view adjustment
				remoteView.setViewVisibility(R.id.btnRecordWidget, View.GONE);
				remoteView.setViewVisibility(R.id.startbutton_disabled,
						View.VISIBLE);
				remoteView.setViewVisibility(R.id.btnStopWidget, View.VISIBLE);
				remoteView.setViewVisibility(R.id.stopbutton_disabled,
						View.GONE);
				// Updating by component name applies the views to every instance of this widget.
				ComponentName componentName = new ComponentName(context,
						HDAudioWidgetProvider.class);
				AppWidgetManager.getInstance(context).updateAppWidget(
						componentName, remoteView);
			} else if (extra.equalsIgnoreCase(STOP_RECORDING)) {
				makeShortToast(extra, context);
				System.out.println("stop extra: " + extra);
				stopRecordingService(context);
				// widget view adjustment
				remoteView.setViewVisibility(R.id.btnRecordWidget, View.VISIBLE);
				remoteView.setViewVisibility(R.id.startbutton_disabled,
						View.GONE);
				remoteView.setViewVisibility(R.id.btnStopWidget, View.GONE);
				remoteView.setViewVisibility(R.id.stopbutton_disabled,
						View.VISIBLE);
				ComponentName componentName = new ComponentName(context,
						HDAudioWidgetProvider.class);
				AppWidgetManager.getInstance(context).updateAppWidget(
						componentName, remoteView);
			}
		}
		// The superclass dispatches standard widget broadcasts to onUpdate, onDeleted, onEnabled
		// and onDisabled.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	private void makeShortToast(String msg, Context cxt) {
		Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();

	}
}
