/*
 * Records microphone audio in the background, either to an MPEG-4 AAC file through MediaRecorder
 * or to a WAV file through ExtAudioRecorder, chosen by the "key" value in the RECORDING_FORMAT
 * preferences. A start request calls startRecording, which sets up one recorder and a time-named
 * output path, then prepares and starts it on a worker thread. Destroying the service stops and
 * releases that recorder. The chosen format string is compared again at each of these steps, and
 * an ongoing notification reports status throughout.
 */
package com.draritra.hqaudiorecorder.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;
import com.draritra.hqaudiorecorder.model.ExtAudioRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.ffmpeg.android.R;

public class BackgroundRecordingService extends Service {
	/**
	 * Set in onCreate from the app_name string and used as the notification title.
	 */
	private static String TAG = null;
	private NotificationManager notificationMgr = null;
	private MediaRecorder mRecorder = null;
	
	/**
	 * Non-null while a recording is running; startRecording returns early while it is set, and
	 * stopRecordingThread clears it.
	 */
	private Thread mRecordingThread = null;
	/**
	 * Preparing, starting and stopping each compare this against the AAC and PCM format strings,
	 * so all three must see the same value.
	 */
	private String mRecFormatPref = null;
	private static final String PREFS_NAME = "RECORDING_FORMAT";
	/**
	 * Path of the file most recently set up for recording, reachable from other classes because it
	 * is public and static.
	 */
	public static String outPath = null;
	private SharedPreferences audio_Settings;
	private ExtAudioRecorder extRecorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		notificationMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		/** loading the user preferences from shared preference **/
		audio_Settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		TAG = getApplicationContext().getResources().getString(R.string.app_name);
		/**
		 * getting the format option so as to branch between AAC and PCM
		 * recording
		 **/
		mRecFormatPref = audio_Settings.getString("key", "");
		displayNotificationMessage("Recording in Progress");
	}

	/**
	 * on every start request the service receives an intent. Its "key" extra
	 * tells whether recording was asked to start or stop
	 **/

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			// Intents without this extra, such as the plain one the widget sends, leave it null
			// and fall through to startRecording.
			String mServiceStart = intent.getStringExtra("key");
			if (mServiceStart != null) {
				if (mServiceStart.equalsIgnoreCase("start recording")) {
					Toast.makeText(getApplicationContext(), "rec started", Toast.LENGTH_SHORT)
							.show();
				} else if (mServiceStart.equalsIgnoreCase("stop recording")) {
					Toast.makeText(getApplicationContext(), "rec stopped", Toast.LENGTH_SHORT)
							.show();
					// Ending the service stops the recording in onDestroy; none is started.
					stopSelf();
					return START_NOT_STICKY;
				}
			}
			// Reached for "start recording" and for any other or missing value.
			startRecording();
		} else {
			// The system passes a null intent when it recreates a sticky service after killing its
			// process; no recording is restarted then.
			displayNotificationMessage("Unfortunately your service was stopped explictly by some other app..");
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public void onDestroy() {
		try {
			// Stopping runs first so the recorder is stopped before the releases below.
			stopRecording();
			displayNotificationMessage("Recording Stopped");
			// Removes every notification this app posted, including the one just shown.
			notificationMgr.cancelAll();
			/**
			 * To remove ghost instances of MediaRecorder and Ext Audio
			 * Recorder,release each of the instance
			 **/
			if (mRecorder != null) {
				mRecorder.release();
			}

			if (extRecorder != null) {
				extRecorder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Every call uses notification id 0, so each message replaces the previous one; the ongoing
	 * flag keeps the user from clearing it, and tapping it opens VoiceRecorderActivity.
	 */
	private void displayNotificationMessage(String message) {
		Notification notification = new Notification(com.draritra.hqaudiorecorder.activities.R.drawable.hd_best,
				message, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, VoiceRecorderActivity.class), 0);
		notification.setLatestEventInfo(this, TAG, message, contentIntent);
		notificationMgr.notify(0, notification);
	}

	public void startRecording() {
		// A recording already running keeps its recorder and file.
		if (mRecordingThread != null) {
			return;
		}
		mRecFormatPref = audio_Settings.getString("key", "");
		// Case-insensitive match against the format string resources; if neither matches, no
		// recorder is made and the thread started below does nothing.
		if (mRecFormatPref.equalsIgnoreCase(getResources().getString(
				com.draritra.hqaudiorecorder.activities.R.string.format_aac))) {
			initializeAACAudioParameters();
		} else if (mRecFormatPref.equalsIgnoreCase(getResources().getString(
				com.draritra.hqaudiorecorder.activities.R.string.format_pcm))) {
			initializePCMAudioParameters();
		}

		startRecordingThread();
	}

	private void initializeAACAudioParameters() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		/*
		 * AAC encoding is not available for devices running pre level 10
		 * versions of Android, so the default encoder is used there.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		}
		mRecorder.setAudioSamplingRate(44100);
		outPath = makeUniqueFilename(".aac");
		mRecorder.setOutputFile(outPath);
	}

	private void initializePCMAudioParameters() {
		/**
		 * isStereoOn is set false for recording audio in mono mode.
		 **/
		extRecorder = ExtAudioRecorder.getInstanse(false);
		outPath = makeUniqueFilename(".wav");
		extRecorder.setOutputFile(outPath);
	}

	private void startRecordingThread() {
		// Prepare and start run on this worker thread rather than on the thread that called
		// startRecording.
		mRecordingThread = new Thread() {
			public void run() {
				try {
					try {
						if (mRecFormatPref
								.equalsIgnoreCase(getResources().getString(
										com.draritra.hqaudiorecorder.activities.R.string.format_aac))) {
							mRecorder.prepare();
						} else if (mRecFormatPref.equalsIgnoreCase(getResources().getString(
										com.draritra.hqaudiorecorder.activities.R.string.format_pcm))) {
							extRecorder.prepare();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						stopSelf();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						stopSelf();
						return;
					}

					if (mRecFormatPref.equalsIgnoreCase(getResources().getString(com.draritra.hqaudiorecorder.activities.R.string.format_aac))) {
						mRecorder.start();
					} else if (mRecFormatPref.equalsIgnoreCase(getResources().getString(com.draritra.hqaudiorecorder.activities.R.string.format_pcm))) {
						extRecorder.start();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mRecordingThread.start();
	}

	/**
	 * Exceptions from stopping are logged so that onDestroy can go on to release the recorders.
	 */
	public void stopRecording() {
		try {
			stopRecordingThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecordingThread() {
		if (mRecordingThread != null) {
			// The field is cleared before the interrupt so a later startRecording can run; nothing
			// in run checks the interrupt, so the recorder is stopped explicitly below.
			Thread sacrificialThread = mRecordingThread;
			mRecordingThread = null;
			sacrificialThread.interrupt();
		}

		if (mRecFormatPref.equalsIgnoreCase(getResources().getString(
				com.draritra.hqaudiorecorder.activities.R.string.format_aac))) {
			try {
				// MediaRecorder.stop throws a RuntimeException if the recorder was never started
				// or captured no audio; that lands in the catch and shows the notification.
				mRecorder.stop();
				mRecorder.release();
			} catch (Exception e) {
				e.printStackTrace();
				displayNotificationMessage("No instance of recorder exists, hence cannot stop the service now");

			}
		} else if (mRecFormatPref.equalsIgnoreCase(getResources().getString(
				com.draritra.hqaudiorecorder.activities.R.string.format_pcm))) {
			try {
				extRecorder.stop();
				extRecorder.release();
			} catch (Exception e) {
				displayNotificationMessage("No instance of recorder exists, hence cannot stop the service now");
			}
		}
	}

	/**
	 * Builds a path in VoiceRecorderActivity.FILE_PATH named from the local date-time text with
	 * everything but letters and digits dropped, e.g. a time of 3:07:09 PM contributes 30709PM;
	 * names resolve only to the second, so two recordings in the same second share a path.
	 */
	private String makeUniqueFilename(String extension) {
		File parentDirectory = new File(VoiceRecorderActivity.FILE_PATH);
		parentDirectory.mkdirs();
		String parentdir = parentDirectory.getAbsolutePath();
		Date date = new Date();
		CharSequence title = date.toLocaleString();
		// If mkdirs could not create the directory, the external storage root is used instead.
		if (!parentDirectory.isDirectory()) {
			parentdir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		String filename = "";
		for (int i = 0; i < title.length(); i++) {
			if (Character.isLetterOrDigit(title.charAt(i))) {
				filename = filename + title.charAt(i);
			}
		}
		String testPath = String.format("%s%s%s%s", parentdir, "/", filename,
				extension);
		return testPath;
	}

}
