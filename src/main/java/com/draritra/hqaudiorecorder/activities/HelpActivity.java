/*
 * Shows the help entries from the help_menu string array in a list. It applies the Roboto font in
 * onPostCreate, after onCreate has built the views.
 */
package com.draritra.hqaudiorecorder.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.draritra.hqaudiorecorder.adapters.HelpItemsAdapter;
import com.draritra.hqaudiorecorder.model.FontUtils;

public class HelpActivity extends Activity {

	private ListView mHelpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_layout);
		initViews();
		String[] items = getResources().getStringArray(R.array.help_menu);
		mHelpList.setAdapter(new HelpItemsAdapter(this, items));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs after onCreate, so mHelpList is already found and has its adapter.
		FontUtils.setRobotoFont(this, mHelpList);
	}

	private void initViews() {
		mHelpList = (ListView) findViewById(R.id.helpList);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
