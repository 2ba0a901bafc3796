/*
 * Lists recordings with multi-select through an action bar action mode. Tapping a row starts the
 * mode and adds or removes that row's file name in mFilesToDelete, keeping mCount in step. Every
 * change rebuilds the share intent given to the mode's ShareActionProvider. Delete asks first,
 * removes the files, reloads the list and ends the mode. Ending the mode, including through
 * onPause, clears all checks and resets the selection.
 */
package com.draritra.hqaudiorecorder.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.draritra.hqaudiorecorder.adapters.SelectMultipleFilesAdapter;
import com.draritra.hqaudiorecorder.asynctasks.MultipleSelectAsyncTask;
import com.draritra.hqaudiorecorder.model.FontUtils;
import com.draritra.hqaudiorecorder.model.Recording;
import com.draritra.hqaudiorecorder.model.SampleList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SelectMultipleActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Number of checked rows; the action mode title shows it, and reaching zero ends the mode.
	 */
	private int mCount;
	private List<Recording> mRecList;
	/**
	 * Names of the selected files, used for both sharing and deleting; it is cleared when the mode
	 * ends.
	 */
	private List<String> mFilesToDelete;
	private ActionMode mActionMode;
	/**
	 * Null until the action mode menu is created; setShareIntent skips the update while it is
	 * null.
	 */
	private ShareActionProvider actionProvider;
	private SelectMultipleFilesAdapter mMultipleFilesAdapter;
	String[] strArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(SampleList.THEME);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.title_bar, null);
		getSupportActionBar().setCustomView(customNav);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setContentView(R.layout.activity_select_multiple);
		initLists();
		listView = (ListView) findViewById(R.id.multipleList);
		// The adapter wraps the same mRecList object that later scans fill, so notifying it is
		// enough to show new rows.
		mMultipleFilesAdapter = new SelectMultipleFilesAdapter(this, mRecList);
		listView.setAdapter(mMultipleFilesAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Read-only, shared or missing storage each shows a blocking alert that closes the screen; a
	 * mounted card passes silently.
	 */
	private void checkSDCardStatus() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else if (!status.equals(Environment.MEDIA_MOUNTED)) {
			showFinalAlert(getResources().getText(R.string.no_sdcard));
		}
	}

	/**
	 * Not cancelable, so the only way out is OK, which finishes the activity.
	 */
	private void showFinalAlert(CharSequence message) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.error))
				.setMessage(message)
				.setPositiveButton(R.string.option_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).setCancelable(false).show();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		FontUtils.setRobotoFont(this, getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkSDCardStatus();
		refreshAdapter();
		// Makes the volume keys change media volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void initLists() {
		mRecList = new ArrayList<Recording>();
		mFilesToDelete = new ArrayList<String>();
	}

	private void refreshAdapter() {
		new MultipleSelectAsyncTask(this).execute();
	}

	private void showShortToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works like the scan in the delete screen, with the same sorted order and KB/MB rule. Here
	 * each added record also notifies the adapter, so rows appear one at a time.
	 */
	public void getRecordingsFromDisk() {
		if (VoiceRecorderActivity.FILE_PATH != null) {
			File f = new File(VoiceRecorderActivity.FILE_PATH);
			if (f.isDirectory()) {
				final String[] names = f.list();
				Arrays.sort(names);
				// The list and the names that the screen reads change on the UI thread only.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mRecList.removeAll(mRecList);
						strArray = names;
					}
				});
				for (int fileNo = 0; fileNo < names.length; fileNo++) {
					File file = new File(String.format("%s%s",
							VoiceRecorderActivity.FILE_PATH, names[fileNo]));
					final Recording rec = new Recording();
					rec.mRecName = names[fileNo];
					// Then we get the size of the file
					// We have a condition here. If the size is more than
					// 1000kb, we
					// change the measurement from KB to MB.
					long lengthInKbs = file.length() / 1000;
					String formattedSize = String.format("%d %s", lengthInKbs <= 1000 ? lengthInKbs
							: lengthInKbs / 1000,
							lengthInKbs <= 1000 ? "KB" : "MB");
					rec.mRecSize = formattedSize;

					// Then get the file modified date
					long fileCreatedOn = file.lastModified();
					Date dateOfFileCreation = new Date(fileCreatedOn);
					String date = dateOfFileCreation.toString();
					rec.mRecDate = date;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mRecList.add(rec);
							mMultipleFilesAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		} else {
			System.out.println(R.string.file_does_not_exist);
		}
	}

	public void notifyAdapter() {
		mMultipleFilesAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the selection kept by onItemClick rather than rereading checked positions. An empty
	 * selection gives an intent with an empty stream list.
	 */
	private Intent shareRecordedFiles() {
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("audio/*");
		ArrayList<Uri> filesToBeSharedUris = new ArrayList<Uri>();
		for (String path : mFilesToDelete) {
			String filePath = String.format("%s%s",
					VoiceRecorderActivity.FILE_PATH, path);
			if (filePath != null) {
				File fileToShare = new File(filePath);
				Uri u = Uri.fromFile(fileToShare);
				filesToBeSharedUris.add(u);
			} else {
				showShortToast(R.string.file_does_not_exist);
			}
		}
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				filesToBeSharedUris);
		return share;
	}

	private void setShareIntent(Intent shareIntent) {
		if (actionProvider != null) {
			actionProvider.setShareIntent(shareIntent);
		}
	}

	private void showDeleteAlert(final ActionMode mode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				checkedItemsCount() > 1 ? R.string.delete_multiple_files
						: R.string.delete_file)
				.setCancelable(true)
				.setPositiveButton(R.string.option_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteSelectedFiles(mode);
							}
						})
				.setNegativeButton(R.string.option_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes before ending the mode, because onDestroyActionMode clears mFilesToDelete; finishing
	 * first would delete nothing.
	 */
	private void deleteSelectedFiles(ActionMode mode) {
		for (String path : mFilesToDelete) {
			String filePath = String.format("%s%s",
					VoiceRecorderActivity.FILE_PATH, path);
			if (filePath != null) {
				File f = new File(filePath);
				f.delete();
			} else {
				showShortToast(R.string.file_does_not_exist);
			}
		}
		refreshAdapter();
		mode.finish();
	}

	private int checkedItemsCount() {
		SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
		int checkedItemsCount = checkedItems.size();
		int tempCount = 0;
		for (int i = 0; i < checkedItemsCount; i++) {
			boolean isChecked = checkedItems.valueAt(i);
			if (isChecked) {
				tempCount++;
			}
		}
		return tempCount;
	}

	/**
	 * isItemChecked reads the checked state for the tapped row. For example, the first tap on a
	 * row starts the mode and checks it, giving "1 Selected". Tapping it again unchecks it, the
	 * count drops to 0, and the mode ends.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mActionMode == null) {
			mActionMode = startActionMode(new ModeCallback());
		}
		if (listView.isItemChecked(position) && mActionMode != null) {
			mCount++;
			mFilesToDelete.add(strArray[position]);
			setShareIntent(shareRecordedFiles());
		} else {
			mCount--;
			mFilesToDelete.remove(strArray[position]);
			setShareIntent(shareRecordedFiles());
		}
		mActionMode.setTitle(mCount + " Selected");
		if(mCount == 0 && mActionMode != null) {
			mActionMode.finish();
		}
	}

	/**
	 * Builds the share and delete menu for the selection mode and resets all selection state when
	 * the mode ends.
	 */
	private final class ModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getSupportMenuInflater().inflate(
					R.menu.menu_multiple_selection_activity, menu);
			// Set file with share history to the provider and set the share intent
			MenuItem actionItem = menu
					.findItem(R.id.menu_item_share_action_provider_action_bar);
			actionProvider = (ShareActionProvider) actionItem
					.getActionProvider();
			// Share history goes to the provider's default history file.
			actionProvider.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
			setShareIntent(shareRecordedFiles());
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean result = true;
			switch (item.getItemId()) {
			case R.id.delete_all:
				// The count stays while the dialog is open; ending the mode after a delete zeroes it.
				showDeleteAlert(mode);
				break;
			case R.id.cancel:
				// Cancel ends the mode first, clearing the selection, and then closes the screen.
				mode.finish();
				finish();
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Unchecks every row so the list and mCount agree again at zero.
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				listView.setItemChecked(i, false);
			}
			mCount = 0;
			mFilesToDelete.clear();
			// Only clears the reference when this is the current mode, so a newer mode is not
			// forgotten.
			if (mode == mActionMode) {
				mActionMode = null;
			}

		}
	}

	@Override
	protected void onPause() {
		// Ending the mode here clears the selection, so after a resume the list reloads with no
		// rows checked.
		if(mActionMode != null) {
			mActionMode.finish();
		}
		super.onPause();
	}
}
