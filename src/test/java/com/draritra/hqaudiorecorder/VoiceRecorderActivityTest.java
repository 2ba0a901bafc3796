/*
 * Tests the main screen and supplies static helpers that the other test classes import.
 * mountEmptyFolder and launchMain prepare storage and the screen, idle runs posted work, rowTexts
 * reads what the rows show, and longPress and longPressItem open a row's menu. As used here, that
 * menu's items are 0 share, 1 rename, 2 delete and 3 set as ringtone; AudioTasksTest uses the
 * editing items after them. Tests cover the listing, missing storage, playback with the seek bar
 * and timer, reloading off the UI thread, and the help and about menus.
 */
package com.draritra.hqaudiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draritra.hqaudiorecorder.activities.HelpActivity;
import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderActivityTest {

	private final File dir = new File(VoiceRecorderActivity.FILE_PATH);
	private VoiceRecorderActivity activity;

	@Before
	public void setUp() {
		mountEmptyFolder();
	}

	/** Mounted storage with an empty recordings folder, and AsyncTasks that run at once. */
	static void mountEmptyFolder() {
		File dir = new File(VoiceRecorderActivity.FILE_PATH);
		// Every test starts with storage mounted; a test that needs another state sets it again
		// before launching.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask work now runs inline on the calling thread, while results posted to the main
		// looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		dir.mkdirs();
		// Only files are removed, so each test starts from an empty listing.
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	static void idle() {
		// Runs everything queued on the paused main looper, including posted results and click
		// handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File file(String name, int bytes) throws Exception {
		File f = new File(dir, name);
		// Zero bytes of the given length; only the size matters to the list.
		Files.write(f.toPath(), new byte[bytes]);
		return f;
	}

	private void launch() {
		activity = launchMain();
	}

	/** Starts the launcher activity and lets its first listing finish. */
	static VoiceRecorderActivity launchMain() {
		VoiceRecorderActivity main = Robolectric.buildActivity(VoiceRecorderActivity.class).setup().get();
		idle();
		return main;
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listRecordings);
	}

	static List<String> rowTexts(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		// The list creates row views only once it is measured and laid out; 480 × 2000 leaves room
		// for every row these tests make.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return names;
	}

	/** Long-presses a row of the main screen's list, which opens its menu. */
	static void longPress(VoiceRecorderActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.listRecordings);
		// Calls the listener directly with no view and an id equal to the position, skipping any
		// touch handling.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
	}

	/** Long-presses a row and picks an item of the menu that opens. */
	static void longPressItem(VoiceRecorderActivity main, int row, int item) {
		longPress(main, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Depth-first, each TextView's text plus a newline; a TextView's own children are never
	 * visited, and other views that are not groups add nothing.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return s.toString();
	}

	@Test
	public void mainScreenListsRecordingsSortedWithSizeAndDate() throws Exception {
		// The older file also has the earlier name, so name order and date order alike put a.aac
		// first.
		file("b.wav", 800_000).setLastModified(1_700_000_000_000L);
		file("a.aac", 2_500_000).setLastModified(1_600_000_000_000L);
		launch();

		assertEquals(List.of("a.aac", "b.wav"), rowTexts(list(), R.id.fileName));
		// 800_000 bytes must read 800 KB and 2_500_000 must read 2 MB: units of 1000 bytes, shown
		// with no fraction.
		assertEquals(List.of("2 MB", "800 KB"), rowTexts(list(), R.id.fileSize));
		assertEquals(List.of(new Date(1_600_000_000_000L).toString(), new Date(1_700_000_000_000L).toString()),
				rowTexts(list(), R.id.fileDate));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lblTv).getVisibility());
		// The action bar shows a custom TextView as its title.
		assertTrue(activity.getSupportActionBar().getCustomView() instanceof TextView);
		// Proves that the view-tree face was applied to the Record button.
		assertEquals(Typeface.create("sans-serif", Typeface.NORMAL),
				((TextView) activity.findViewById(R.id.btnRecord)).getTypeface());
	}

	@Test
	public void unmountedStorageShowsAnErrorThatFinishesTheScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_sdcard), shadowOf(alert).getMessage().toString());
		// The error stays up until OK is pressed; only then does the screen finish.
		assertFalse(activity.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingRowsPlaysThemAndStopPlayResets() throws Exception {
		String first = file("a.wav", 1000).getAbsolutePath(), second = file("b.wav", 1000).getAbsolutePath();
		// Durations of 5000 and 7000 ms, which the seek bar's maximum must reflect.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(7000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE makes calls in a wrong state fail as on a device instead of being ignored.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		ActivityController<VoiceRecorderActivity> controller = Robolectric.buildActivity(VoiceRecorderActivity.class).setup();
		activity = controller.get();
		idle();
		// The screen makes one player during setup and reuses it for every file tapped.
		ShadowMediaPlayer player = players.get(0);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		View stopPlay = activity.findViewById(R.id.btnStopPlay);

		shadowOf(list()).performItemClick(0);
		assertTrue(player.isReallyPlaying());
		assertEquals(DataSource.toDataSource(first), player.getDataSource());
		assertEquals(View.VISIBLE, stopPlay.getVisibility());
		assertEquals(5000, seekBar.getMax());

		shadowOf(list()).performItemClick(1);
		assertTrue(player.isReallyPlaying());
		assertEquals(DataSource.toDataSource(second), player.getDataSource());
		assertEquals(7000, seekBar.getMax());

		// Runs 2100 ms of queued timer updates: progress reaches at least 2000 and the label shows
		// 2 whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals("00:02", ((TextView) activity.findViewById(R.id.lblTimer)).getText().toString());

		// Stop Play halts the player, hides itself, and resets both the bar and the label to zero.
		stopPlay.performClick();
		assertFalse(player.isReallyPlaying());
		assertEquals(View.INVISIBLE, stopPlay.getVisibility());
		assertEquals(0, seekBar.getProgress());
		assertEquals("00:00", ((TextView) activity.findViewById(R.id.lblTimer)).getText().toString());

		shadowOf(list()).performItemClick(0);
		// After the screen is paused and resumed, tapping another row must still play through the
		// same player.
		controller.pause().resume();
		idle();
		shadowOf(list()).performItemClick(1);
		assertTrue(player.isReallyPlaying());
		assertEquals(DataSource.toDataSource(second), player.getDataSource());
	}

	@Test
	public void reloadChangesTheListOnlyOnTheUiThread() throws Exception {
		file("a.wav", 10);
		launch();
		file("b.wav", 10);
		// Tasks now run on a thread of their own that is joined before returning, so the work is
		// done but its result is only posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread background = new Thread(task);
			background.start();
			try {
				background.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		activity.refreshAdapterData();
		// Before idle() the new file must not show, proving that the adapter changes only on the
		// UI thread.
		assertEquals(List.of("a.wav"), rowTexts(list(), R.id.fileName));
		idle();
		assertEquals(List.of("a.wav", "b.wav"), rowTexts(list(), R.id.fileName));
	}

	@Test
	public void shareStartsAChooserWithTheFileUri() throws Exception {
		File f = file("a.aac", 10);
		launch();
		longPressItem(activity, 0, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The send intent carries the file's URI as its stream.
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameKeepsTheExtensionAndRefusesAnEmptyName() throws Exception {
		file("a.aac", 10);
		launch();
		longPressItem(activity, 0, 1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("");
		// An empty name is refused with a toast, and the file keeps its name.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.no_text_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("a.aac"), rowTexts(list(), R.id.fileName));

		longPressItem(activity, 0, 1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("talk");
		click(AlertDialog.BUTTON_POSITIVE);
		// Only the base name changes; the .aac extension is kept.
		assertEquals(List.of("talk.aac"), List.of(dir.list()));
		assertEquals(List.of("talk.aac"), rowTexts(list(), R.id.fileName));
	}

	@Test
	public void deleteYesRemovesTheFileAndNoKeepsIt() throws Exception {
		file("a.aac", 10);
		file("b.wav", 10);
		launch();
		// Row 1 is b.wav; No on the delete confirmation keeps it.
		longPressItem(activity, 1, 2);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(dir, "b.wav").exists());

		longPressItem(activity, 1, 2);
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(dir, "b.wav").exists());
		assertEquals(List.of("a.aac"), rowTexts(list(), R.id.fileName));
	}

	@Test
	public void setAsRingtoneMakesAMediaStoreRowTheDefaultRingtone() throws Exception {
		File f = file("a.wav", 10);
		launch();
		longPressItem(activity, 0, 3);
		// The positive button confirms setting the ringtone.
		click(AlertDialog.BUTTON_POSITIVE);

		assertEquals(activity.getString(R.string.ringtone_saved), ShadowToast.getTextOfLatestToast());
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
		// The default ringtone points at the row inserted last, under the URI it was inserted
		// into.
		assertTrue(ringtone.toString().startsWith(last.getUri() + "/"));
		ContentValues row = last.getContentValues();
		assertEquals(f.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		// That row names the file's path and marks it as a ringtone.
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
	}

	@Test
	public void helpMenuOpensTheHelpList() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.help);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ListView helpList = (ListView) help.findViewById(R.id.helpList);
		String[] lines = help.getResources().getStringArray(R.array.help_menu);
		// There is one help row for each entry of the help_menu array, and the first row shows its
		// first line.
		assertEquals(lines.length, helpList.getAdapter().getCount());
		assertEquals(lines[0], rowTexts(helpList, R.id.hlp_item).get(0));
	}

	@Test
	public void aboutMenuShowsTheCopyrightAndLink() {
		launch();
		shadowOf(activity).clickMenuItem(R.id.about);
		String shown = text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
		assertEquals(activity.getString(R.string.copyrights) + "\n" + activity.getString(R.string.draritra_labs_url) + "\n",
				shown);
	}
}
