/*
 * Runs the main recorder screen, which records through a background service and plays and manages
 * the saved files. The Record and Stop buttons start and stop BackgroundRecordingService and drive
 * a chronometer. The path of the finished file is read back from the service's static outPath and
 * offered for renaming. The list is filled from the recordings directory: getRecordingsFromDisk
 * sorts the file names into strArray and posts changes to mRecordingList to the UI thread, and a
 * list position is turned back into a file path through strArray. One MediaPlayer is reused for
 * every playback and must be reset to Idle before each new data source. The recording format
 * chosen in the menu is stored in SharedPreferences under "key".
 */
package com.draritra.hqaudiorecorder.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.draritra.hqaudiorecorder.R;
import com.draritra.hqaudiorecorder.adapters.RecordingsAdapter;
import com.draritra.hqaudiorecorder.asynctasks.AudioTasks;
import com.draritra.hqaudiorecorder.asynctasks.LoadRecordingsFromDiskTask;
import com.draritra.hqaudiorecorder.enums.AudioOperations;
import com.draritra.hqaudiorecorder.model.FontUtils;
import com.draritra.hqaudiorecorder.model.Recording;
import com.draritra.hqaudiorecorder.model.SampleList;
import com.draritra.hqaudiorecorder.services.BackgroundRecordingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VoiceRecorderActivity extends SherlockActivity implements OnClickListener, OnItemClickListener,
		OnCompletionListener, OnItemLongClickListener, OnErrorListener, OnSeekBarChangeListener {

	/**
	 * Ends with a slash so a bare file name can be appended with "%s%s"; the value is fixed once,
	 * when the class loads.
	 */
	public static final String FILE_PATH = String.format("%s%s", Environment.getExternalStorageDirectory()
			.getAbsolutePath(), "/voicerecorder/recordings/");

	private static final String TAG = "VoiceRecorderActivity";

	/**
	 * Name of the private preferences file; the chosen format string lives in it under "key".
	 */
	private static final String PREFS_NAME = "RECORDING_FORMAT";

	private SharedPreferences audio_Settings;

	private SharedPreferences.Editor editor;

	/**
	 * Captured in onCreate and compared in onPostCreate to pick a chronometer font for old
	 * platform levels.
	 */
	private int BUILD_VERSION_NUMBER;

	private Chronometer mTimer_chrono;

	private Button mRecorder_start, mRecorder_stop, mRecorderPause;

	private TextView mTvTimer, mTvInstructions;

	private Button mPlayerStopBtn;

	/**
	 * The adapter is built on this same list instance, so it shows changes to it once
	 * notifyAdapter is called.
	 */
	private List<Recording> mRecordingList;

	public RecordingsAdapter mRecAdapter;

	public ProgressDialog mAudioOperationsProgress;

	private MediaPlayer mMediaPlayer;

	private String mRecFormatPref;

	private ListView mlistRecordings;

	private SeekBar mPlaySeekBar;

	/**
	 * Dialog labels whose order must match the case numbers in showAlertDialogAAC and
	 * showAlertDialogPCM.
	 */
	private CharSequence[] items_pcm, items_aac;

	public String outPath;

	/**
	 * Sorted file names from the last directory load, or null before the first load runs on the UI
	 * thread; onItemClick and onItemLongClick index it by list position, so it must follow the
	 * list's order.
	 */
	String[] strArray = null;

	/**
	 * Drives the seek bar refresh every 200 ms; mTimerHandler drives the time label every 500 ms,
	 * and both chains repost only while the player is playing.
	 */
	private final Handler handler = new Handler();

	private final Handler mTimerHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the layout inflated below.
		setTheme(SampleList.THEME);
		BUILD_VERSION_NUMBER = Build.VERSION.SDK_INT;
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		// On phones the default title is swapped for a custom title_bar view; tablets keep the
		// standard action bar.
		if (!tabletSize) {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			View customNav = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
			getSupportActionBar().setCustomView(customNav);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
		setContentView(R.layout.voice_recorder_layout);
		// initUI runs before mRecFormatPref is read in onResume, so on first creation the pause
		// button is hidden.
		initUI();
		mMediaPlayer = new MediaPlayer();
		mRecordingList = new ArrayList<Recording>();
		items_aac = this.getResources().getStringArray(R.array.long_press_options_aac);
		items_pcm = this.getResources().getStringArray(R.array.long_press_options_pcm);
		audio_Settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mRecAdapter = new RecordingsAdapter(VoiceRecorderActivity.this, mRecordingList);
		mlistRecordings.setAdapter(mRecAdapter);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// At API 10 or lower the chronometer is given sans-serif at 60sp explicitly, and after
		// that Roboto is applied across the whole view tree.
		if (BUILD_VERSION_NUMBER <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mTimer_chrono.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			mTimer_chrono.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
		}

		FontUtils.setRobotoFont(this, getWindow().getDecorView());

	}

	/*
	 * Method to initialise all the UI elements
	 */
	private void initUI() {

		// The state comes from the running services rather than a field, so the buttons match a
		// recording that kept going while the activity was recreated.
		boolean isRecordingOn = isServiceRunning();

		mTimer_chrono = (Chronometer) findViewById(R.id.tvTimer);
		mRecorder_start = (Button) findViewById(R.id.btnRecord);

		// Each toggle call needs its button looked up first, so the lookups and toggles are
		// interleaved.
		toggleRecordButtonVisibility(isRecordingOn);

		mRecorder_stop = (Button) findViewById(R.id.btnStop);

		toggleStopButtonVissibility(isRecordingOn);

		mRecorderPause = (Button) findViewById(R.id.btnPause);

		togglePauseButtonVisibility(isRecordingOn);

		mlistRecordings = (ListView) findViewById(R.id.listRecordings);
		mlistRecordings.setOnItemClickListener(this);
		mlistRecordings.setOnItemLongClickListener(this);
		mPlaySeekBar = (SeekBar) findViewById(R.id.seekBar);
		mPlaySeekBar.setEnabled(false);
		mTvInstructions = (TextView) findViewById(R.id.lblTv);
		mTvTimer = (TextView) findViewById(R.id.lblTimer);
		mPlayerStopBtn = (Button) findViewById(R.id.btnStopPlay);
		mPlayerStopBtn.setOnClickListener(this);
		mPlayerStopBtn.setVisibility(View.INVISIBLE);
		mRecorder_start.setOnClickListener(this);
		mRecorder_stop.setOnClickListener(this);
	}

	/**
	 * Visible only while recording with the PCM format string stored; AAC, not recording or a null
	 * preference hides it. Any other stored string while recording leaves the visibility
	 * unchanged.
	 */
	private void togglePauseButtonVisibility(boolean isRecordingOn) {
		if (mRecFormatPref != null) {
			if (isRecordingOn && mRecFormatPref.equalsIgnoreCase(getResources().getString(R.string.format_pcm))) {
				mRecorderPause.setVisibility(View.VISIBLE);
			}
			if (isRecordingOn && mRecFormatPref.equalsIgnoreCase(getResources().getString(R.string.format_aac))) {
				mRecorderPause.setVisibility(View.INVISIBLE);
			}
			if (!isRecordingOn) {
				mRecorderPause.setVisibility(View.INVISIBLE);
			}
		} else if (mRecFormatPref == null) {
			mRecorderPause.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The stop button is shown only while recording, the opposite of the record button below.
	 */
	private void toggleStopButtonVissibility(boolean isRecordingOn) {
		if (!isRecordingOn) {
			mRecorder_stop.setVisibility(View.INVISIBLE);
		} if(isRecordingOn){
			mRecorder_stop.setVisibility(View.VISIBLE);
		}
	}

	private void toggleRecordButtonVisibility(boolean isRecordingOn) {
		if (isRecordingOn) {
			mRecorder_start.setVisibility(View.INVISIBLE);
		}if(!isRecordingOn){
			mRecorder_start.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnRecord:

			startRecording();

			break;

		case R.id.btnStopPlay:
			stopPlayingAudio();
			break;

		case R.id.btnStop:

			stopRecording();

			break;
		}
	}

	/*
	 * Method to start recording
	 */
	private void startRecording() {

		// The button swap happens at once, and the chronometer starts from zero just before the
		// service is asked to start.
		mRecorder_start.setVisibility(View.INVISIBLE);
		mRecorder_stop.setVisibility(View.VISIBLE);
		startChronometer(SystemClock.elapsedRealtime());
		startRecordingService();
	}

	/*
	 * Method for setting chronometer base time
	 */
	private void startChronometer(long time) {
		// The chronometer shows elapsedRealtime minus this base, so a base of "now" counts up from
		// 00:00; the screen is kept on while it runs.
		mTimer_chrono.setBase(time);
		mTimer_chrono.start();
		mTimer_chrono.setKeepScreenOn(true);
	}

	/*
	 * Method for setting buttons on stop and showing rename dialog
	 */
	private void stopRecording() {

		mRecorder_start.setVisibility(View.VISIBLE);
		mRecorder_stop.setVisibility(View.INVISIBLE);
		// The service is stopped before its static outPath is read, so the rename dialog gets the
		// path of the file just finished.
		stopRecordingService();
		mTimer_chrono.stop();
		// Resetting the base to "now" after stop makes the halted display read 00:00 again.
		mTimer_chrono.setBase(SystemClock.elapsedRealtime());
		mTimer_chrono.setKeepScreenOn(false);
		outPath = BackgroundRecordingService.outPath;
		// fromAudioTask is false, so the rename keeps the recording's own .wav or .aac extension.
		showRenameAlert(outPath, false);
	}

	/*
	 * Starting the service for recording in background
	 */
	private void startRecordingService() {
		Intent intent = new Intent(VoiceRecorderActivity.this, BackgroundRecordingService.class);
		startService(intent);
	}

	/*
	 * Stopping the service
	 */
	private void stopRecordingService() {
		Log.v(TAG, "Stopping service...");
		// stopService returns true only when a running instance was actually stopped, which is
		// what the two log lines tell apart.
		if (stopService(new Intent(VoiceRecorderActivity.this, BackgroundRecordingService.class))) {
			Log.v(TAG, "stopService was successful");
		} else {
			Log.v(TAG, "stopService was unsuccessful");
		}
	}

	/*
	 * Method for refreshing the recordings list
	 */
	public void refreshAdapterData() {
		// Rename, delete, cancel and resume all re-read the directory through a fresh task rather
		// than editing the list in place.
		new LoadRecordingsFromDiskTask(VoiceRecorderActivity.this).execute();
	}

	/*
	 * Method to stop the audio player if playing
	 */
	private void stopPlayingAudio() {
		// stop is called only while playing, but reset always runs so the player is back in Idle
		// and ready for the next setDataSource.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.reset();
		mPlaySeekBar.setProgress(0);
		mPlayerStopBtn.setVisibility(View.INVISIBLE);
		mTvTimer.setText(R.string.initial_time);
		mPlaySeekBar.setKeepScreenOn(false);
	}

	/*
	 * Method for showing an error alert that closes the activity
	 */
	private void showFinalAlert(CharSequence message) {
		// Not cancelable, so OK is the only way out, and it finishes the activity;
		// checkSDCardStatus uses this when storage is unusable.
		new AlertDialog.Builder(this).setTitle(getResources().getText(R.string.error)).setMessage(message)
				.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Expects the player in Idle. Failures from setDataSource or the synchronous prepare are only
	 * logged and execution continues. The seek bar max is set to the duration in milliseconds so
	 * progress and seekTo share units; a 90 s file gives a max of 90000.
	 */
	private void initializeRecordingPlayer(String path) {
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			mTvTimer.setText(R.string.initial_time);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
			mTvTimer.setText(R.string.initial_time);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mPlaySeekBar.setMax(mMediaPlayer.getDuration());

		mPlaySeekBar.setOnSeekBarChangeListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A position past the loaded names, such as a row added before strArray caught up, only
		// shows a toast.
		if (position >= strArray.length) {
			showShortToast(R.string.file_does_not_exist);
		} else {
			String rec_path = String.format("%s%s", FILE_PATH, strArray[position]);
			// A tap during playback stops and resets the player so the new file can be loaded into
			// it.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mPlaySeekBar.setKeepScreenOn(false);
			}
			// Playback starts only when no recording service is running, so a tap during recording
			// does nothing to the player.
			if (!isServiceRunning()) {
				if (rec_path != null) {
					initializeRecordingPlayer(rec_path);
					mMediaPlayer.start();
					mPlaySeekBar.setEnabled(true);
					mPlayerStopBtn.setVisibility(View.VISIBLE);
				} else {
					showShortToast(R.string.file_does_not_exist);
				}

			}
			if (mMediaPlayer.isPlaying()) {
				mPlaySeekBar.setKeepScreenOn(true);
			}

			// Both refresh chains check isPlaying, so if playback did not start they run once and
			// stop.
			setTimerTicker();
			setSeekBarUpdater();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		}

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Out-of-range positions give a null path; a .wav path gets the PCM menu with edit
		// operations, and any other name gets the shorter AAC menu.
		String rec_path = position < strArray.length ? String.format("%s%s", FILE_PATH, strArray[position]) : null;
		if (rec_path != null) {

			if (rec_path.endsWith(".wav")) {
				showAlertDialogPCM(rec_path);
			} else {
				showAlertDialogAAC(rec_path);
			}
		} else {
			showShortToast(R.string.file_does_not_exist);
		}
		return false;
	}

	/*
	 * Method to show AlertDialog on long click of list items for LOSSY formats
	 */
	private void showAlertDialogAAC(String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(VoiceRecorderActivity.this);
		builder.setTitle(R.string.select_option);
		builder.setItems(items_aac, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The case numbers are positions in items_aac, so the string array and this switch
				// must stay in the same order.
				switch (item) {

				case 0:
					shareRecordedFile(path);
					break;

				case 1:
					showRenameAlert(path, false);
					break;

				case 2:
					showDeleteAlert(path);
					break;

				case 3:
					showRingtoneAlert(path);
					break;
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Method to show AlertDialog on long click of list items for LOSSLESS
	 * formats
	 */
	private void showAlertDialogPCM(String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(VoiceRecorderActivity.this);
		builder.setTitle(R.string.select_option);
		builder.setItems(items_pcm, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {

				case 0:
					shareRecordedFile(path);
					break;

				case 1:
					showRenameAlert(path, false);
					break;

				case 2:
					showDeleteAlert(path);
					break;

				case 3:
					showRingtoneAlert(path);
					break;

				// Cases 4 to 8 exist only in the PCM menu and each hands the file to AudioTasks
				// with one edit operation.
				case 4:
					executeAudioTask(path, AudioOperations.INCREASE_VOLUME);
					break;

				case 5:
					executeAudioTask(path, AudioOperations.INCREASE_SPEED);
					break;

				case 6:
					executeAudioTask(path, AudioOperations.INCREASE_AUDIO_GAIN);
					break;

				case 7:

					executeAudioTask(path, AudioOperations.NORMALIZE_AUDIO);
					break;

				case 8:
					executeAudioTask(path, AudioOperations.REMOVE_NOISE);
					break;

				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Method to execute the audio edit operation task & updating the audio
	 * operation progress
	 */
	private void executeAudioTask(String path, AudioOperations audioOp) {
		// The AudioTasks constructor can throw file errors; these are only logged, and no task
		// runs.
		try {
			new AudioTasks(VoiceRecorderActivity.this, path).execute(audioOp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Method to share recorded file to other applications
	 */
	private void shareRecordedFile(String path) {

		if (path != null) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(String.format("%s%s", "file://", path)));
			startActivity(Intent.createChooser(share, getResources().getString(R.string.send_file)));
		} else {
			showShortToast(R.string.file_does_not_exist);
		}
	}

	/*
	 * Method to show the alert for deleting a file from the SD card
	 */
	private void showDeleteAlert(final String path) {
		AlertDialog.Builder builder = new AlertDialog.Builder(VoiceRecorderActivity.this);
		builder.setMessage(R.string.delete_file).setCancelable(true)
				.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (path != null) {
							File f = new File(path);
							// The result of delete is ignored; the refresh shows whatever is
							// actually left on disk.
							f.delete();
							refreshAdapterData();
						} else {
							showShortToast(R.string.file_does_not_exist);
						}

					}
				}).setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Method to show rename dialog for both after recording completes and if
	 * user long clicks in the list
	 */
	public void showRenameAlert(final String path, final boolean fromAudioTask) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.rename_prompt);

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (path != null) {
					File from = new File(path);
					String fileExtension = "";
					if (from.getAbsolutePath().endsWith(".wav")) {
						fileExtension = ".wav";
					} else if (from.getAbsolutePath().endsWith(".aac")) {
						fileExtension = ".aac";
					}
					File to = new File(VoiceRecorderActivity.FILE_PATH, String.format("%s%s", value,
							fromAudioTask ? ".wav" : fileExtension));
					if (value.trim().length() > 0 && !to.exists()) {

						from.renameTo(to);
						refreshAdapterData();
					} else {
						refreshAdapterData();
						showShortToast(value.trim().length() == 0 ? R.string.no_text_alert : R.string.file_exists);
					}
				} else {
					showShortToast(R.string.file_does_not_exist);
				}
			}
		});
		alert.setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				refreshAdapterData();
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/*
	 * Method to show the alert for setting a file as ringtone
	 */
	private void showRingtoneAlert(final String path) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.ringtone_prompt);
		alert.setPositiveButton(R.string.option_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The chosen recording is registered with the media store and made the default
				// ringtone.
				saveAsRingtone(path);
			}
		});
		alert.setNegativeButton(R.string.option_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/*
	 * Method for showing the about link
	 */
	private void showAboutAlert() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.draritra_labs);

		// The dialog body is built in code as a scroll view holding a vertical layout with two
		// centered text views.
		ScrollView scrlView = new ScrollView(VoiceRecorderActivity.this);
		scrlView.setFillViewport(true);
		LinearLayout layout = new LinearLayout(VoiceRecorderActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(VoiceRecorderActivity.this);
		message.setGravity(Gravity.CENTER);
		TextView tvURL = new TextView(VoiceRecorderActivity.this);
		tvURL.setGravity(Gravity.CENTER);
		SpannableString s = new SpannableString(getResources().getString(R.string.draritra_labs_url));
		// Linkify turns the URL text into clickable spans, and the LinkMovementMethod below makes
		// those spans react to taps.
		Linkify.addLinks(s, Linkify.ALL);
		message.setText(getResources().getString(R.string.copyrights));
		tvURL.setText(s);

		tvURL.setMovementMethod(LinkMovementMethod.getInstance());
		layout.addView(message);
		layout.addView(tvURL);
		scrlView.addView(layout);
		alert.setView(scrlView);

		alert.setPositiveButton(R.string.option_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	// Audio player on completion regain the play seek bar
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Resetting here returns the player to Idle for the next tap, and the seek bar stays
		// disabled until playback starts again.
		mp.reset();
		mPlaySeekBar.setProgress(0);
		mPlaySeekBar.setEnabled(false);
		mPlayerStopBtn.setVisibility(View.INVISIBLE);
		mPlaySeekBar.setKeepScreenOn(false);
	}

	/*
	 * Method used to show SHORT toasts
	 */
	private void showShortToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Method for updating SeekBar
	 */

	private void setSeekBarUpdater() {
		// Progress is read twice through isPlaying; each pass reposts itself after 200 ms, so the
		// chain ends by itself once playback stops or the player is reset.
		if (mMediaPlayer.isPlaying()) {
			mPlaySeekBar.setProgress(mMediaPlayer.getCurrentPosition());
		}
		if (mMediaPlayer.isPlaying()) {
			Runnable seekBarUpdate = new Runnable() {
				public void run() {
					setSeekBarUpdater();
				}
			};
			handler.postDelayed(seekBarUpdate, 200);
		}
	}

	/*
	 * Method for updating a ticker for timer in the SeekBarView
	 */

	private void setTimerTicker() {

		// Stays 0 when not playing, so the label then reads 00:00.
		long currentTimeMillis = 0;

		if (mMediaPlayer.isPlaying()) {
			currentTimeMillis = mMediaPlayer.getCurrentPosition();
		}

		// Whole minutes, then the seconds left over; 125000 ms gives 2 minutes and 125 - 120 = 5
		// seconds, shown as "02:05". Minutes are not capped at 59.
		String currentTick = String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(currentTimeMillis),
				TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTimeMillis)));

		mTvTimer.setText(currentTick);

		if (mMediaPlayer.isPlaying()) {
			Runnable timerTick = new Runnable() {
				public void run() {
					setTimerTicker();
				}
			};
			mTimerHandler.postDelayed(timerTick, 500);
		}
	}

	/*
	 * Method for setting a selected file as Ringtone
	 */
	private void saveAsRingtone(String path) {

		// Asks the media scanner to index the file before its media store row is written below.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(String.format("%s%s", "file://",
				path))));
		if (path != null) {
			File file = new File(path);
			ContentValues values = new ContentValues();
			// The row marks the file as usable for ringtone, notification and alarm, but not as
			// music.
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, file.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			// Insert it into the database
			getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

			Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			// Deleting every row with this path, including one the first insert may have made,
			// leaves newUri pointing at a single fresh row.
			getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
					new String[] { file.getAbsolutePath() });
			Uri newUri = getContentResolver().insert(uri, values);

			try {
				// Any exception from setting the system default, such as a missing permission,
				// becomes a failure toast.
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
				showShortToast(R.string.ringtone_saved);
			} catch (Exception exception) {
				showShortToast(R.string.operation_failed);
			}
		} else {
			showShortToast(R.string.file_does_not_exist);
		}
	}

	/*
	 * Listener for onErrror while playing
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning false makes the player also call onCompletion, which resets the seek bar and
		// stop button.
		mp.reset();
		mTvTimer.setText(R.string.initial_time);

		return false;
	}

	/*
	 * Method to toggle visibility of instructions on the list
	 */
	public void toggleTvVisibility() {
		// The label is shown when there are recordings and hidden when the folder is empty; while
		// strArray is still null nothing changes.
		if (strArray != null) {
			if (strArray.length > 0) {
				mTvInstructions.setVisibility(View.VISIBLE);
			} else if (strArray.length == 0) {
				mTvInstructions.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*
	 * Method for checking SDcard status
	 */
	private void checkSDCardStatus() {

		// Read-only, shared and every other state except MEDIA_MOUNTED each end the activity
		// through showFinalAlert.
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showFinalAlert(getResources().getText(R.string.no_sdcard));
		}

	}

	/*
	 * Method to load recordings from the SD card
	 */
	public void getRecordingsFromDisk() {

		// File access runs on the calling thread, while every change to the shared list is handed
		// to the UI thread. Posted runnables run in order, so the clear and the strArray swap
		// happen before the adds.
		if (FILE_PATH != null) {
			File f = new File(VoiceRecorderActivity.FILE_PATH);
			if (f.isDirectory()) {
				final String[] names = f.list();
				// Sorting gives strArray alphabetical order, the order in which the list items are
				// added below.
				Arrays.sort(names);
				// Like the adds below, clearing the list and replacing the names run on the UI
				// thread, which reads them.
				runOnUiThread(new Runnable() {
					public void run() {
						mRecordingList.removeAll(mRecordingList);
						strArray = names;
					}
				});

				for (int fileNo = 0; fileNo < names.length; fileNo++) {

					File file = new File(String.format("%s%s", FILE_PATH, names[fileNo]));
					final Recording rec = new Recording();
					rec.mRecName = names[fileNo];
					// Sizes use 1000-based units with integer division: 800000 bytes gives "800
					// KB", and 2500000 bytes gives 2500 KB, which becomes "2 MB".
					long lengthInKbs = file.length() / 1000;
					final String formattedSize = String.format("%d %s", (lengthInKbs <= 1000 ? lengthInKbs
							: lengthInKbs / 1000), (lengthInKbs <= 1000 ? "KB" : "MB"));
					rec.mRecSize = formattedSize;
					// The last-modified time stands in for the creation date and is shown in
					// Date's default text form.
					final long fileCreatedOn = file.lastModified();
					Date dateOfFileCreation = new Date(fileCreatedOn);
					String date = dateOfFileCreation.toString();
					rec.mRecDate = date;
					runOnUiThread(new Runnable() {
						public void run() {
							mRecordingList.add(rec);
						}
					});
				}
			}

		} else {
			System.out.println(R.string.file_does_not_exist);
		}
	}

	/*
	 * Method for notifying the adapter of data set changes
	 */
	public void notifyAdapter() {
		// The adapter shares mRecordingList, and the ListView redraws only after it is notified
		// that the list changed.
		mRecAdapter.notifyDataSetChanged();
	}

	/*
	 * Seek bar change callbacks
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the updater's setProgress calls arrive with fromUser false,
		// so they do not loop back into seekTo.
		if (fromUser) {
			mMediaPlayer.seekTo(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@SuppressLint("NewApi")
	private void createRecPrefAsAAC() {

		// Written synchronously with commit under the same "key" that onResume and
		// togglePauseButtonVisibility rely on.
		editor = audio_Settings.edit();
		editor.putString("key", getResources().getString(R.string.format_aac));
		editor.commit();

	}

	@SuppressLint("NewApi")
	private void createRecPrefAsPCM() {

		editor = audio_Settings.edit();
		editor.putString("key", getResources().getString(R.string.format_pcm));
		editor.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The storage check and the list reload run on every return to the foreground, so changes
		// made on other screens appear here.
		checkSDCardStatus();
		refreshAdapterData();

		/*
		 * To set media stream to current stream of volume control getting the
		 * default audio control set as
		 */
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/*
		 * Checking the preferences for each time on start of activity
		 */

		mRecFormatPref = audio_Settings.getString("key", "");

		// A missing preference, as on first launch, is stored as PCM.
		if (mRecFormatPref.length() == 0) {
			createRecPrefAsPCM();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		// Back during a recording only moves the task to the background, so the service and this
		// activity stay alive; otherwise the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isServiceRunning()) {

				moveTaskToBack(true);
			} else {
				moveTaskToBack(false);
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops when the activity leaves the foreground; reset lets the next tap set a new
		// data source.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
		// Recording may go on in the service, but the screen is no longer kept on once the
		// activity is paused.
		mTimer_chrono.setKeepScreenOn(false);
	}

	/*
	 * Check if recording service is running
	 */
	private boolean isServiceRunning() {

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for all running services, and the match is made on the recording
		// service's fully qualified class name.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.draritra.hqaudiorecorder.services.BackgroundRecordingService".equals(service.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			// Frees the player's native resources; the player cannot be used after this.
			mMediaPlayer.release();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		com.actionbarsherlock.view.MenuInflater inflater = getSherlock().getMenuInflater();
		inflater.inflate(R.menu.menu_voice_recorder_activity, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Switch to AAC stream
		if (item.getItemId() == R.id.aac) {
			// The new format is stored at once, but mRecFormatPref is read again only in onResume.
			createRecPrefAsAAC();
			showShortToast(R.string.aac_selected);

		}
		// Switch to PCM stream
		if (item.getItemId() == R.id.pcm) {
			createRecPrefAsPCM();
			showShortToast(R.string.pcm_selected);

		}

		// For sending the help intent
		if (item.getItemId() == R.id.help) {

			Intent goToHelpActivity = new Intent(VoiceRecorderActivity.this, HelpActivity.class);
			startActivity(goToHelpActivity);
		}

        if (item.getItemId() == R.id.delete_multiple) {

            // Opens the screen for choosing several recordings at once; the list reloads in
            // onResume when the user returns.
            Intent goToDeletMultipleActivity = new Intent(VoiceRecorderActivity.this, SelectMultipleActivity.class);
            startActivity(goToDeletMultipleActivity);
        }

		// For showing the about link
		if (item.getItemId() == R.id.about) {
			showAboutAlert();
		}

		return super.onOptionsItemSelected(item);
	}

}
