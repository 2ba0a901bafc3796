/*
 * Loads recordings for the multi-delete screen on a background thread. Once loading is done, the
 * activity finishes its UI on the main thread, so getRecordingsFromDisk always completes before
 * finalizeUI runs.
 */
package com.draritra.hqaudiorecorder.asynctasks;

import android.os.AsyncTask;

import com.draritra.hqaudiorecorder.activities.DeleteMultipleFilesActivity;

public class MultipleDeleteActivityAsyncTask extends AsyncTask<Void, Void, Void> {

    private DeleteMultipleFilesActivity mDeleteVoiceRecActivity;

    /**
     * Constructor to get Activity object.
     */
    public MultipleDeleteActivityAsyncTask(DeleteMultipleFilesActivity activity) {
        this.mDeleteVoiceRecActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mDeleteVoiceRecActivity.getRecordingsFromDisk();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mDeleteVoiceRecActivity.finalizeUI();
    }
}
