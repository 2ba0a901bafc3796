/*
 * Lists the recordings in the recording folder as a checkable list and lets the user delete or
 * share the checked ones. Each resume starts MultipleDeleteActivityAsyncTask, and the list is
 * filled through getRecordingsFromDisk. The screen gets its adapter from finalizeUI. A checked row
 * position maps to a file name through strArray, which holds the same sorted order as mRecList.
 * Delete asks for confirmation, removes the files and starts a fresh reload; share hands file URIs
 * to a chooser.
 */
package com.draritra.hqaudiorecorder.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.draritra.hqaudiorecorder.adapters.SelectMultipleFilesAdapter;
import com.draritra.hqaudiorecorder.asynctasks.MultipleDeleteActivityAsyncTask;
import com.draritra.hqaudiorecorder.model.Recording;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DeleteMultipleFilesActivity extends ListActivity implements
		View.OnClickListener {

	private Button mDeleteAll, mCancel, mShareAll;
	private List<Recording> mRecList;
	private List<String> mFilesToDelete;
	private ListView mListview;

	/**
	 * Left null until finalizeUI builds it; deleteSelectedFiles drops it again before reloading.
	 */
	private SelectMultipleFilesAdapter mMultipleFilesAdapter;

	/**
	 * Sorted file names from the last disk scan, indexed by list position; it stays null until a
	 * scan has posted its names.
	 */
	String[] strArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_multiple);
		initUI();
		initLists();
	}

	private void initUI() {
		mListview = getListView();
		mDeleteAll = (Button) findViewById(R.id.deleteAll);
		mCancel = (Button) findViewById(R.id.cancel);
		mShareAll = (Button) findViewById(R.id.shareAll);
		mDeleteAll.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mShareAll.setOnClickListener(this);
	}

	private void initLists() {
		mRecList = new ArrayList<Recording>();
		mFilesToDelete = new ArrayList<String>();
	}

	private void setListAdapter() {
		new MultipleDeleteActivityAsyncTask(this).execute();
	}

	/**
	 * Builds one Recording per entry in FILE_PATH, in sorted name order, so list positions match
	 * strArray. FILE_PATH is joined to each name with no separator added, so it must end with one.
	 * If FILE_PATH is not a directory, nothing changes.
	 */
	public void getRecordingsFromDisk() {
		File f = new File(VoiceRecorderActivity.FILE_PATH);
		if (f.isDirectory()) {
			final String[] names = f.list();
			Arrays.sort(names);
			// The list and the names that the screen reads change on the UI thread only.
			runOnUiThread(new Runnable() {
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
				// We have a condition here. If the size is more than 1000kb, we
				// change the measurement from KB to MB.
				long lengthInKbs = file.length() / 1000;
				// Sizes use 1000 as the unit step and integer division: 900,000 bytes gives 900
				// KB, 2,500,000 bytes gives 2500 KB and then 2 MB, and exactly 1000 KB still shows
				// as KB.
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
					public void run() {
						mRecList.add(rec);
					}
				});
			}
		}
	}

	/**
	 * Attaches the adapter only once a scan has set strArray, so the checked positions always have
	 * names to map to.
	 */
	public void finalizeUI() {
		if (strArray != null) {
			mMultipleFilesAdapter = new SelectMultipleFilesAdapter(this,
					mRecList);
			mListview.setAdapter(mMultipleFilesAdapter);
		}
	}

	/**
	 * Rebuilds the selection from the list's checked positions, then sends every selected file as
	 * a file URI in one ACTION_SEND_MULTIPLE intent. The chooser title is plural when more than
	 * one row is checked.
	 */
	private void shareRecordedFiles() {
		mFilesToDelete.removeAll(mFilesToDelete);
		loadSelectedItems();
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("audio/*");
		ArrayList<Uri> filesToBeSharedUris = new ArrayList<Uri>();
		for (String path : mFilesToDelete) {
			String filePath = String.format("%s%s",
					VoiceRecorderActivity.FILE_PATH, path);
			File fileToShare = new File(filePath);
			Uri u = Uri.fromFile(fileToShare);
			filesToBeSharedUris.add(u);
		}
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				filesToBeSharedUris);
		startActivity(Intent.createChooser(
				share,
				getResources().getString(
						checkedItemsCount() > 1 ? R.string.send_files
								: R.string.send_file)));
	}

	private void showDeleteAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				checkedItemsCount() > 1 ? R.string.delete_multiple_files
						: R.string.delete_file)
				.setCancelable(true)
				.setPositiveButton(R.string.option_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteSelectedFiles();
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
	 * The checked-position array can hold false entries for rows that were unchecked, so only true
	 * values are kept. For example, {0:true, 2:true, 3:false} adds strArray[0] and strArray[2].
	 */
	private void loadSelectedItems() {
		SparseBooleanArray checkedItems = mListview.getCheckedItemPositions();
		// A null array means the list reports no checked positions, so the selection stays empty.
		if (checkedItems == null) {
			Toast.makeText(this, "No selection info available",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			int checkedItemsCount = checkedItems.size();
			for (int i = 0; i < checkedItemsCount; i++) {
				int position = checkedItems.keyAt(i);
				boolean isChecked = checkedItems.valueAt(i);
				if (isChecked) {
					mFilesToDelete.add(strArray[position]);
				}
			}
		}
	}

	/**
	 * Counts only true entries for the same reason as loadSelectedItems: 0:true and 3:false counts
	 * as 1.
	 */
	private int checkedItemsCount() {
		SparseBooleanArray checkedItems = mListview.getCheckedItemPositions();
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
	 * Runs only after the dialog's Yes button. The result of each delete is not checked. Clearing
	 * the adapter and restarting the task reloads the folder, so removed files leave the list.
	 */
	private void deleteSelectedFiles() {
		mFilesToDelete.removeAll(mFilesToDelete);
		loadSelectedItems();
		for (String path : mFilesToDelete) {
			String filePath = String.format("%s%s",
					VoiceRecorderActivity.FILE_PATH, path);
			File f = new File(filePath);
			f.delete();
		}
		mMultipleFilesAdapter = null;
		setListAdapter();
	}

	private boolean isAtleastOneItemChecked() {
		return checkedItemsCount() > 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteAll:
			// Delete and share act only when rows are shown and at least one is checked; otherwise
			// the tap does nothing.
			if (mListview != null && mListview.getChildCount() > 0
					&& isAtleastOneItemChecked()) {
				showDeleteAlert();
			}
			break;
		case R.id.shareAll:
			if (mListview != null && mListview.getChildCount() > 0
					&& isAtleastOneItemChecked()) {
				shareRecordedFiles();
			}
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The folder is scanned again on every resume, so files changed while the screen was
		// hidden show up.
		setListAdapter();
	}

}
