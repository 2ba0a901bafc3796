/*
 * Checks the editing items of the main screen's long-press menu on a WAV file. setUp writes a.wav
 * from a tone plus an empty b.aac. edit() picks one item for row 0, moves the file it wrote to a
 * temp file, dismisses the rename prompt, and reads the result back for comparison with the input.
 */
package com.draritra.hqaudiorecorder;

import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.idle;
import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.launchMain;
import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.longPress;
import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.longPressItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioTasksTest {

	private final File dir = new File(VoiceRecorderActivity.FILE_PATH);
	private VoiceRecorderActivity activity;
	private Wav input;

	@Before
	public void setUp() throws Exception {
		VoiceRecorderActivityTest.mountEmptyFolder();
		// a.wav sorts before b.aac, so it is row 0 in every edit.
		input = Wav.read(Wav.write(new File(dir, "a.wav"), Wav.tone(44100, 8000)));
		new File(dir, "b.aac").createNewFile();
		activity = launchMain();
	}

	/** Picks an editing item for a.wav and moves away the file that it made, named with the word. */
	private Wav edit(int item, String word) throws Exception {
		longPressItem(activity, 0, item);
		File made = null;
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith(word + ".wav")) {
				made = f;
			}
		}
		// Moving the output out of the folder keeps only a.wav and b.aac listed for the next edit.
		File out = File.createTempFile(word, ".wav");
		assertTrue(made.renameTo(out));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rename_prompt), shadowOf(prompt).getTitle().toString());
		// The negative button closes the rename prompt without renaming.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		return Wav.read(out);
	}

	@Test
	public void editingItemsWriteChangedWavFiles() throws Exception {
		// Doubling the volume should double the peak, within 2 for rounding.
		assertEquals(2 * input.peak(), edit(4, "increasedvol").peak(), 2);
		// A 1.2× speed-up leaves about length / 1.2 samples, within 50.
		assertEquals(input.samples.length / 1.2, edit(5, "increasedspeed").samples.length, 50);
		Wav gain = edit(6, "gainincreased");
		assertTrue(gain.peak() > input.peak() * 1.5);
		assertEquals(44100, gain.rate);
		assertTrue(edit(7, "normalized").peak() > 32000);
		assertTrue(edit(8, "noiseremoved").energy() < input.energy());
		// The gain and normalize steps must leave no scratch files behind in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tmpGain").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tmpNorm").exists());
	}

	@Test
	public void onlyWavFilesGetTheEditingItems() {
		longPress(activity, 1);
		// b.aac (row 1) gets 4 items and a.wav gets 9; the extra five are the edits at items 4 to
		// 8.
		assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		longPress(activity, 0);
		assertEquals(9, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}
}
