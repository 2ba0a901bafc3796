/*
 * Tests the two screens that act on several recordings at once, over a folder holding a.wav, b.aac
 * and c.wav. SelectMultipleActivity, opened from the main screen's menu, starts an
 * ActionBarSherlock action mode when a row is checked. That mode's title counts the checked rows,
 * its share provider holds a SEND_MULTIPLE intent, and its delete item asks before deleting.
 * DeleteMultipleFilesActivity offers share and delete buttons instead. The helpers tap rows and
 * press dialog buttons, each followed by idle() so that posted work runs before the asserts.
 */
package com.draritra.hqaudiorecorder;

import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.idle;
import static com.draritra.hqaudiorecorder.VoiceRecorderActivityTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.draritra.hqaudiorecorder.activities.DeleteMultipleFilesActivity;
import com.draritra.hqaudiorecorder.activities.R;
import com.draritra.hqaudiorecorder.activities.SelectMultipleActivity;
import com.draritra.hqaudiorecorder.activities.VoiceRecorderActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SelectMultipleTest {

	private final File dir = new File(VoiceRecorderActivity.FILE_PATH);
	private SelectMultipleActivity select;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		VoiceRecorderActivityTest.mountEmptyFolder();
		// Rows follow name order, so rows 0, 1 and 2 are a.wav, b.aac and c.wav.
		for (String name : new String[] { "a.wav", "b.aac", "c.wav" }) {
			new File(dir, name).createNewFile();
		}
	}

	private void openFromMainMenu() {
		VoiceRecorderActivity main = VoiceRecorderActivityTest.launchMain();
		shadowOf(main).clickMenuItem(R.id.delete_multiple);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectMultipleActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the very intent that the main screen started, as Android would.
		select = Robolectric.buildActivity(SelectMultipleActivity.class, intent).setup().get();
		idle();
		list = (ListView) select.findViewById(R.id.multipleList);
		// Laying the list out once creates its row views before any tap.
		rowTexts(list, R.id.fileName);
	}

	private ActionMode mode() {
		// Null whenever no action mode is active.
		return ReflectionHelpers.getField(select, "mActionMode");
	}

	private void tap(int row) {
		shadowOf(list).performItemClick(row);
		idle();
	}

	private static void pressYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static List<Uri> sharedUris(Intent share) {
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void actionModeSharesAndDeletesTheCheckedFiles() throws Exception {
		openFromMainMenu();
		tap(0);
		tap(2);
		assertEquals("2 Selected", mode().getTitle().toString());
		// Reaches the chooser model keyed by the default share history file, whose intent is what
		// Share would send.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Object chooser = ReflectionHelpers.callStaticMethod(model, "get", ClassParameter.from(Context.class, select),
				ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(chooser, "getIntent");
		// Only the checked rows 0 and 2 are shared, in row order.
		assertEquals(List.of(Uri.fromFile(new File(dir, "a.wav")), Uri.fromFile(new File(dir, "c.wav"))), sharedUris(share));

		mode().getMenu().performIdentifierAction(R.id.delete_all, 0);
		// Yes confirms: the files go, the list reloads and the mode ends.
		pressYes();
		assertEquals(List.of("b.aac"), List.of(dir.list()));
		assertEquals(List.of("b.aac"), rowTexts(list, R.id.fileName));
		assertNull(mode());
	}

	@Test
	public void deletingEveryFileLeavesAnEmptyList() {
		openFromMainMenu();
		tap(0);
		tap(1);
		tap(2);
		mode().getMenu().performIdentifierAction(R.id.delete_all, 0);
		pressYes();
		assertEquals(0, dir.list().length);
		assertEquals(List.of(), rowTexts(list, R.id.fileName));
	}

	@Test
	public void uncheckingTheLastRowEndsTheModeAndCancelClosesTheScreen() {
		openFromMainMenu();
		tap(1);
		// A second tap unchecks the row; with none checked, the mode ends.
		tap(1);
		assertNull(mode());
		tap(1);
		// Cancel finishes the screen and deletes nothing.
		mode().getMenu().performIdentifierAction(R.id.cancel, 0);
		assertTrue(select.isFinishing());
		assertEquals(3, dir.list().length);
	}

	@Test
	public void answeringNoToDeleteKeepsTheSelectionCounted() {
		openFromMainMenu();
		tap(0);
		tap(2);
		mode().getMenu().performIdentifierAction(R.id.delete_all, 0);
		// No leaves both rows checked: tapping row 0 drops the count from 2 to 1, and tapping row
		// 2 brings it to 0 and ends the mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tap(0);
		assertEquals("1 Selected", mode().getTitle().toString());
		tap(2);
		assertNull(mode());
		assertEquals(3, dir.list().length);
	}

	@Test
	public void deleteMultipleScreenSharesAndDeletesTheCheckedFiles() {
		// An explicit ACTION_VIEW intent that names the screen within the app's package.
		DeleteMultipleFilesActivity screen = Robolectric.buildActivity(DeleteMultipleFilesActivity.class,
				new Intent(Intent.ACTION_VIEW).setClassName(VoiceRecorderActivity.class.getPackage().getName(),
						DeleteMultipleFilesActivity.class.getName())).setup().get();
		idle();
		list = screen.getListView();
		assertEquals(List.of("a.wav", "b.aac", "c.wav"), rowTexts(list, R.id.fileName));
		screen.findViewById(R.id.deleteAll).performClick();
		// With nothing checked, Delete shows no confirmation at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(0);
		tap(2);
		screen.findViewById(R.id.shareAll).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Share wraps a SEND_MULTIPLE intent for the checked rows in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(List.of(Uri.fromFile(new File(dir, "a.wav")), Uri.fromFile(new File(dir, "c.wav"))),
				sharedUris(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));

		screen.findViewById(R.id.deleteAll).performClick();
		pressYes();
		assertEquals(List.of("b.aac"), List.of(dir.list()));
	}
}
