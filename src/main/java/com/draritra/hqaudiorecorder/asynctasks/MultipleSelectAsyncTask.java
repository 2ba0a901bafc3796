/*
 * Reads recordings from disk for the multi-select screen on a background thread. After loading
 * completes, it tells the activity to refresh its adapter on the main thread.
 */
package com.draritra.hqaudiorecorder.asynctasks;

import android.os.AsyncTask;

import com.draritra.hqaudiorecorder.activities.SelectMultipleActivity;

public class MultipleSelectAsyncTask extends AsyncTask<Void, Void, Void> {

    private SelectMultipleActivity mSelectMultipleActivity;

    /**
     * Constructor to get Activity object.
     */
    public MultipleSelectAsyncTask(SelectMultipleActivity activity) {
        this.mSelectMultipleActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mSelectMultipleActivity.getRecordingsFromDisk();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mSelectMultipleActivity.notifyAdapter();
    }
}
